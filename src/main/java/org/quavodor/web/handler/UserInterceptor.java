package org.quavodor.web.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.quavodor.domain.Account;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.web.WebUtils;

/**
 * Keeps the SimpleUser of the logged-in account in the session (WebUtils.setUser), where the
 * write-access checks read it.
 */
public class UserInterceptor extends HandlerInterceptorAdapter {

    private SimpleUserTable simpleUserTable;

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
            final Object handler) throws Exception {
        final HttpSession session = request.getSession(false);
        final Account account = WebUtils.findAccount(session);
        if (account != null) {
            final SimpleUser user = WebUtils.findUser(session);
            // A user left from another account of the same session is replaced.
            if (user == null || !user.getId().equals(account.getId())) {
                WebUtils.setUser(session, this.simpleUserTable.find(account.getId()));
            }
        }
        return true;
    }

    public void setSimpleUserTable(final SimpleUserTable simpleUserTable) {
        this.simpleUserTable = simpleUserTable;
    }

}
