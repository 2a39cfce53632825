/*
 * Helper for the flow exception constructors that returns the current state's id, or null when the
 * request context has no current state.
 */
package org.quavodor.web.flow;

import org.springframework.webflow.execution.RequestContext;

final class ActionExecutionExceptionUtils {

    public static String getId(final RequestContext context) {
        if (context.getCurrentState() != null) {
            return context.getCurrentState().getId();
        }
        return null;
    }

    private ActionExecutionExceptionUtils() {
        super();
    }

}
