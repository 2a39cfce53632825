/*
 * Stores the result of profileTable.getPublicProfileOwnersRandomly() in request scope under
 * "users" and signals success. Because request scope is used, every request fetches the list
 * again.
 */
package org.quavodor.web.controller.profile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.webflow.action.AbstractAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.ProfileTable;

@Repository("profile.publicProfileAction")
public class PublicProfileAction extends AbstractAction {

    @Autowired
    private ProfileTable profileTable;

    @Override
    protected Event doExecute(final RequestContext context) throws Exception {
        context.getRequestScope().put("users", this.profileTable.getPublicProfileOwnersRandomly());
        return this.success();
    }

}
