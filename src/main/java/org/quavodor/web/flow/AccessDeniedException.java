/*
 * Web Flow action failure for denied access. Every constructor fills the base exception from the
 * RequestContext: the active flow id, the current state id, the failing action and the context
 * attributes. A message, a cause, both or neither can be added.
 */
package org.quavodor.web.flow;

import org.springframework.webflow.engine.ActionExecutionException;
import org.springframework.webflow.execution.Action;
import org.springframework.webflow.execution.RequestContext;

public class AccessDeniedException extends ActionExecutionException {

    private static final long serialVersionUID = -5844842902839531413L;

    public AccessDeniedException(final RequestContext context, final Action action) {
        // Only the cause argument is passed, and it is null, so the base class builds its own
        // message from the flow, state and action.
        super(context.getActiveFlow().getId(), ActionExecutionExceptionUtils.getId(context), action, context.getAttributes(), null);
    }

    public AccessDeniedException(final RequestContext context, final Action action, final Throwable cause) {
        super(context.getActiveFlow().getId(), ActionExecutionExceptionUtils.getId(context), action, context.getAttributes(), cause);
    }

    public AccessDeniedException(final RequestContext context, final Action action, final String message) {
        super(context.getActiveFlow().getId(), ActionExecutionExceptionUtils.getId(context), action, context.getAttributes(), message, null);
    }

    public AccessDeniedException(final RequestContext context, final Action action, final String message, final Throwable cause) {
        super(context.getActiveFlow().getId(), ActionExecutionExceptionUtils.getId(context), action, context.getAttributes(), message, cause);
    }

}
