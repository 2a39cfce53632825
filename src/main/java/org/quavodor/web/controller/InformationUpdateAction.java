package org.quavodor.web.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.webflow.action.MultiAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.MessageCodeUsedByOtherException;
import org.quavodor.domain.communication.MessageTable;
import org.quavodor.web.WebUtils;

/**
 * Edits the system information message through the shared message form.
 */
@Repository("informationUpdateAction")
public class InformationUpdateAction extends MultiAction {

    @Autowired
    private MessageTable messageTable;

    /**
     * Puts the system information message and its form settings into the flow scope.
     * 
     * @param context the request context.
     * @return the result event.
     */
    public Event init(RequestContext context) {
        // The page title and button codes and the disabled subject field adapt the shared message
        // form to updating this one fixed message. SubflowUtils reads pageTitleCode and
        // formSubmitCode from flow scope.
        final Message information = messageTable.getByCode(WebUtils.SYSTEM_INFORMATION_MESSAGE_CODE);
        context.getFlowScope().put("message", information);
        context.getFlowScope().put(SubflowUtils.PAGE_TITLE_CODE_PARAM_NAME, "InformationUpdateForm");
        context.getFlowScope().put(SubflowUtils.FORM_SUBMIT_CODE_PARAM_NAME, "doUpdate");
        context.getFlowScope().put("subjectDisabled", true);
        return success();
    }

    /**
     * The update of a message.
     * 
     * @param context the request context.
     * @return the result event.
     * @throws IllegalStateException if the message code is used by another message.
     */
    public Event update(RequestContext context) {
        // Stores the message object held in flow scope, including the form's edits. A code clash
        // is rethrown unchecked after logging.
        final Message message = (Message) context.getFlowScope().get("message");
        try {
            message.store();
        } catch (final MessageCodeUsedByOtherException e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }
        return success();
    }

}
