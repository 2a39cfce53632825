/*
 * Static helpers that let Web Flow actions, Tiles views and plain servlet code reach the same
 * per-request data: locale, theme, localized messages, the signed-in Account, the session's
 * SimpleUser and widget list, and a Terminal. Each RequestContext or TilesRequestContext overload
 * first resolves the HttpServletRequest and then delegates to the HttpSession or
 * HttpServletRequest variant, so each lookup has one real implementation. find methods return null
 * when something is absent, and get methods call them and turn that null into
 * IllegalArgumentException.
 */
package org.quavodor.web;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.tiles.context.TilesRequestContext;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContext;
import org.springframework.ui.context.Theme;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.Account;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.Terminal;
import org.quavodor.domain.User;
import org.quavodor.domain.Widget;

public final class WebUtils {

    /**
     * The account code of administration account.
     */
    public static final String ADMIN_USER_CODE = "admin";

    /**
     * The code of the system information message.
     */
    public static final String SYSTEM_INFORMATION_MESSAGE_CODE = "info";

    /**
     * The code of the top page message.
     */
    public static final String TOP_PAGE_MESSAGE_CODE = "top";

    /**
     * Attribute names shared with other components; within this class only TERMINAL_PARAM_NAME is
     * read, as a session and a request attribute key in findTerminal.
     */
    public static final String AVAILABLE_LOCALES_PARAM_NAME = "_availableLocales";

    public static final String LOCALE_PARAM_NAME = "_locale";

    public static final String THEME_PARAM_NAME = "_theme";

    public static final String TERMINAL_PARAM_NAME = "_terminal";

    public static final String USER_PARAM_NAME = "_user";

    /**
     * Prefixing with the fully qualified class name gives keys such as
     * org.quavodor.web.WebUtils.user, so they do not clash with other session attributes; each set
     * and find pair must use the same key.
     */
    private static final String USER_SESSION_KEY = WebUtils.class.getName() + ".user";

    private static final String WIDGET_SESSION_KEY = WebUtils.class.getName() + ".widget";

    /**
     * RequestContextUtils asks the LocaleResolver bound to the request and falls back to the
     * request's own locale when none is bound; the flow and Tiles overloads differ only in how
     * they reach the request.
     */
    public static Locale getLocale(RequestContext context) {
        return RequestContextUtils.getLocale(getRequest(context));
    }

    public static Locale getLocale(TilesRequestContext context) {
        return RequestContextUtils.getLocale(getRequest(context));
    }

    public static Locale getLocale(HttpServletRequest request) {
        return RequestContextUtils.getLocale(request);
    }

    /**
     * Spring returns null here when the request has no theme resolver or theme source.
     */
    public static Theme getTheme(RequestContext context) {
        return RequestContextUtils.getTheme(getRequest(context));
    }

    public static Theme getTheme(TilesRequestContext context) {
        return RequestContextUtils.getTheme(getRequest(context));
    }

    /**
     * Uses create=false, so a lookup never starts an HTTP session and a request without one gets
     * null; IllegalArgumentException can come from getRequest for a non-servlet flow.
     */
    public static Account findAccount(RequestContext context) throws IllegalArgumentException {
        final HttpSession session = getSession(context, false);
        return findAccount(session);
    }

    public static Account findAccount(TilesRequestContext context) throws IllegalArgumentException {
        final HttpSession session = getSession(context, false);
        return findAccount(session);
    }

    /**
     * Reads the Spring Security context stored under the SPRING_SECURITY_CONTEXT session attribute
     * and returns the principal only if it is an Account; a missing context, a missing
     * Authentication or a principal of another type, such as a String, all yield null. An
     * attribute that is not a SecurityContext fails the cast with ClassCastException.
     */
    public static Account findAccount(HttpSession session) {
        if (session == null) {
            return null;
        }
        final Object securityContext = session.getAttribute("SPRING_SECURITY_CONTEXT");
        if (securityContext == null) {
            return null;
        }
        final Authentication authentication = ((SecurityContext) securityContext).getAuthentication();
        if (authentication == null) {
            return null;
        }
        final Object principal = authentication.getPrincipal();
        if (principal instanceof Account) {
            return (Account) principal;
        }
        return null;
    }

    /**
     * Strict form for callers that require a signed-in account: a null at any step of the lookup
     * becomes IllegalArgumentException.
     */
    public static Account getAccount(HttpSession session) throws IllegalArgumentException {
        final Account account = findAccount(session);
        if (account == null) {
            throw new IllegalArgumentException("The account is null.");
        }
        return account;
    }

    public static Account getAccount(RequestContext context) throws IllegalArgumentException {
        final Account account = findAccount(context);
        if (account == null) {
            throw new IllegalArgumentException("The account is null.");
        }
        return account;
    }

    public static Account getAccount(TilesRequestContext context) throws IllegalArgumentException {
        final Account account = findAccount(context);
        if (account == null) {
            throw new IllegalArgumentException("The account is null.");
        }
        return account;
    }

    /**
     * Passing null removes the attribute, which findUser relies on to discard incomplete entries;
     * the session must not be null.
     */
    public static void setUser(HttpSession session, User user) {
        session.setAttribute(USER_SESSION_KEY, user);
    }

    /**
     * Returns null when there is no session or no entry; an entry of another type raises
     * IllegalStateException. An entry whose id, code or name is null is removed from the session
     * and reported as absent, so later calls also return null until setUser stores a complete
     * user.
     */
    public static SimpleUser findUser(HttpSession session) {
        if (session == null) {
            return null;
        }
        final Object obj = session.getAttribute(USER_SESSION_KEY);
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof SimpleUser)) {
            final String message = "The obj '" + obj + "' is not SimpleUser.";
            throw new IllegalStateException(message);
        }
        final SimpleUser user = (SimpleUser) obj;
        if (user.getId() == null || user.getCode() == null || user.getName() == null) {
            setUser(session, null);
            return null;
        }
        return user;
    }

    /**
     * Uses only an existing session, so a request without one gets null rather than a new session.
     */
    public static SimpleUser findUser(RequestContext context) {
        return findUser(getSession(context, false));
    }

    public static SimpleUser findUser(TilesRequestContext context) {
        return findUser(getSession(context, false));
    }

    public static SimpleUser getUser(HttpSession session) throws IllegalArgumentException {
        final SimpleUser user = findUser(session);
        if (user == null) {
            throw new IllegalArgumentException("The user is null.");
        }
        return user;
    }

    public static SimpleUser getUser(RequestContext context) throws IllegalArgumentException {
        final SimpleUser user = findUser(context);
        if (user == null) {
            throw new IllegalArgumentException("The user is null.");
        }
        return user;
    }

    public static SimpleUser getUser(TilesRequestContext context) throws IllegalArgumentException {
        final SimpleUser user = findUser(context);
        if (user == null) {
            throw new IllegalArgumentException("The user is null.");
        }
        return user;
    }

    public static void setWidgets(HttpSession session, List<Widget> widgets) {
        session.setAttribute(WIDGET_SESSION_KEY, widgets);
    }

    /**
     * Returns null both when there is no session and when nothing is stored; an empty stored list
     * comes back as is, so callers must tell null apart from empty.
     */
    public static List<Widget> findWidgets(HttpSession session) {
        if (session == null) {
            return null;
        }
        final Object widgets = session.getAttribute(WIDGET_SESSION_KEY);
        if (widgets == null) {
            return null;
        }
        return (List<Widget>) widgets;
    }

    public static List<Widget> findWidgets(RequestContext context) {
        return findWidgets(getSession(context, false));
    }

    public static List<Widget> findWidgets(TilesRequestContext context) {
        return findWidgets(getSession(context, false));
    }

    /**
     * These call getSession() with no flag, which creates a session when the request has none; the
     * find methods use the create=false variants, which return null instead.
     */
    public static HttpSession getSession(RequestContext context) {
        return getRequest(context).getSession();
    }

    public static HttpSession getSession(TilesRequestContext context) {
        return getRequest(context).getSession();
    }

    public static HttpSession getSession(RequestContext context, boolean create) {
        return getRequest(context).getSession(create);
    }

    public static HttpSession getSession(TilesRequestContext context, boolean create) {
        return getRequest(context).getSession(create);
    }

    public static HttpServletRequest getRequest(RequestContext context) throws IllegalArgumentException {
        return getServletExternalContext(context).getRequest();
    }

    /**
     * Tiles exposes the request as a plain Object; a non-servlet request fails here with
     * IllegalArgumentException rather than a ClassCastException.
     */
    public static HttpServletRequest getRequest(TilesRequestContext context) throws IllegalArgumentException {
        final Object request = context.getRequest();
        if (!(request instanceof HttpServletRequest)) {
            throw new IllegalArgumentException("The TilesRequestContext '" + context + "' does not have a HttpServletRequest.");
        }
        return (HttpServletRequest) request;
    }

    public static HttpServletResponse getResponse(RequestContext context) throws IllegalArgumentException {
        return getServletExternalContext(context).getResponse();
    }

    /**
     * Checks TERMINAL_PARAM_NAME first in the existing session, never creating one, and then among
     * request attributes, so a session-held terminal wins. Values of another type are ignored and
     * a null request yields null.
     */
    public static Terminal findTerminal(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        final HttpSession session = request.getSession(false);
        if (session != null) {
            final Object o = session.getAttribute(TERMINAL_PARAM_NAME);
            if (o instanceof Terminal) {
                return (Terminal) o;
            }
        }
        final Object o = request.getAttribute(TERMINAL_PARAM_NAME);
        if (o instanceof Terminal) {
            return (Terminal) o;
        }
        return null;
    }

    public static Terminal findTerminal(RequestContext context) {
        return findTerminal(getRequest(context));
    }

    public static Terminal findTerminal(TilesRequestContext context) {
        return findTerminal(getRequest(context));
    }

    public static Terminal getTerminal(HttpServletRequest request) throws IllegalArgumentException {
        final Terminal terminal = findTerminal(request);
        if (terminal == null) {
            throw new IllegalArgumentException("A terminal not found.");
        }
        return terminal;
    }

    public static Terminal getTerminal(RequestContext context) throws IllegalArgumentException {
        return getTerminal(getRequest(context));
    }

    public static Terminal getTerminal(TilesRequestContext context) throws IllegalArgumentException {
        return getTerminal(getRequest(context));
    }

    /**
     * Web Flow can run over different external contexts; only the servlet one gives access to the
     * request and response, so any other throws IllegalArgumentException.
     */
    public static ServletExternalContext getServletExternalContext(RequestContext context) throws IllegalArgumentException {
        if (!(context.getExternalContext() instanceof ServletExternalContext)) {
            throw new IllegalArgumentException("context.getExternalContext is not instanceof ServletExternalContext.");
        }
        return (ServletExternalContext) context.getExternalContext();
    }

    /**
     * Resolves the code through the WebApplicationContext's MessageSource with the request's
     * locale; args fill placeholders such as {0}, and an unknown code makes Spring throw
     * NoSuchMessageException.
     */
    public static String getMessage(String code, Object[] args, HttpServletRequest request) {
        return RequestContextUtils.getWebApplicationContext(request).getMessage(code, args, getLocale(request));
    }

    public static String getMessage(String code, HttpServletRequest request) {
        return RequestContextUtils.getWebApplicationContext(request).getMessage(code, null, getLocale(request));
    }

    public static String getMessage(String code, Object[] args, RequestContext context) {
        return RequestContextUtils.getWebApplicationContext(getRequest(context)).getMessage(code, args, getLocale(context));
    }

    public static String getMessage(String code, RequestContext context) {
        return RequestContextUtils.getWebApplicationContext(getRequest(context)).getMessage(code, null, getLocale(context));
    }

    public static String getMessage(String code, Object[] args, TilesRequestContext context) {
        return RequestContextUtils.getWebApplicationContext(getRequest(context)).getMessage(code, args, getLocale(context));
    }

    public static String getMessage(String code, TilesRequestContext context) {
        return RequestContextUtils.getWebApplicationContext(getRequest(context)).getMessage(code, null, getLocale(context));
    }

    /**
     * Private so the all-static class is not instantiated.
     */
    private WebUtils() {
    }
}
