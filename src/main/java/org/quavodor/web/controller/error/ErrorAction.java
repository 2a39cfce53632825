/*
 * Prepares an error report mail to the administrator. init builds a Mail from the domain factory,
 * addresses it to the user looked up by WebUtils.ADMIN_USER_CODE and gives it a localized subject.
 * It then puts the mail, a few flags and the page message codes into flow scope for the later
 * views of the flow. The action holds no state of its own between calls.
 */
package org.quavodor.web.controller.error;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.webflow.action.MultiAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.domain.communication.Mail;
import org.quavodor.web.WebUtils;
import org.quavodor.web.controller.SubflowUtils;

@Repository("error.errorAction")
public class ErrorAction extends MultiAction {

    @Autowired
    private SimpleUserTable simpleUserTable;

    @Autowired
    private DomainFactory domainFactory;

    public Event init(final RequestContext context) {
        final Mail mail = this.domainFactory.prototype(Mail.class);
        final SimpleUser to = this.simpleUserTable.getByCode(WebUtils.ADMIN_USER_CODE);
        // The mail carries the recipient both as an id and as the user object.
        mail.setToId(to.getId());
        mail.setTo(to);
        mail.setSubject(WebUtils.getMessage("error.Error.mailPrefix", null, context));
        context.getFlowScope().put("mail", mail);
        context.getFlowScope().put("ignoreEmailFailure", true);
        // This is the same user object set as the recipient above, exposed on its own under this
        // key.
        context.getFlowScope().put("unmodifiableTo", mail.getTo());
        context.getFlowScope().put(SubflowUtils.PAGE_TITLE_CODE_PARAM_NAME, "error.Error");
        context.getFlowScope().put(SubflowUtils.PAGE_DESCRIPTION_CODE_PARAM_NAME, "error.Error.body");
        context.getFlowScope().put(SubflowUtils.FORM_SUBMIT_CODE_PARAM_NAME, "error.Error.submit");
        return this.success();
    }

}
