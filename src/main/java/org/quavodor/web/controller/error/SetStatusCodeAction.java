/*
 * Sets the HTTP status of the current servlet response to a configured code and then reports
 * success, so the flow carries on.
 */
package org.quavodor.web.controller.error;

import javax.servlet.http.HttpServletResponse;

import org.springframework.webflow.action.AbstractAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.web.WebUtils;

public class SetStatusCodeAction extends AbstractAction {

    /**
     * The status code applied on every execution, for example 404, supplied through setStatus.
     */
    private int status;

    @Override
    public Event doExecute(final RequestContext context) {
        final HttpServletResponse response = WebUtils.getResponse(context);
        response.setStatus(status);
        return this.success();
    }

    public void setStatus(final int status) {
        this.status = status;
    }

}
