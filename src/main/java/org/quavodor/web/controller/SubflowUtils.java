package org.quavodor.web.controller;

import org.springframework.webflow.execution.RequestContext;
import org.quavodor.web.handler.TitleInterceptor;

/**
 * Resolves page title, description and submit-button message codes for shared subflow views.
 */
public final class SubflowUtils {

    /**
     * The name of the page title code parameter.
     */
    public static final String PAGE_TITLE_CODE_PARAM_NAME = "pageTitleCode";

    /**
     * The name of the page description code parameter.
     */
    public static final String PAGE_DESCRIPTION_CODE_PARAM_NAME = "pageDescriptionCode";

    /**
     * The name of the form submit code parameter.
     */
    public static final String FORM_SUBMIT_CODE_PARAM_NAME = "formSubmitCode";

    /**
     * The default value of the {@link #FORM_SUBMIT_CODE_PARAM_NAME}.
     */
    public static final String DEFAULT_FORM_SUBMIT_CODE = "submit";

    /**
     * The utility method for setting some message codes.
     * 
     * @param context the request context.
     * @param defaultTitleCode the default value of the title code.
     * @param defaultDescriptionCode the default value of the description value.
     * @param defaultSubmitCode the default value of the submit code.
     */
    public static void setupMessages(RequestContext context, String defaultTitleCode, String defaultDescriptionCode, String defaultSubmitCode) {
        // A value already present in flow scope, such as one set by a calling action, wins. The
        // default is used only when that value is null.
        Object pageTitleCode = context.getFlowScope().get(PAGE_TITLE_CODE_PARAM_NAME);
        if (pageTitleCode == null) {
            pageTitleCode = defaultTitleCode;
        }
        Object pageDescriptionCode = context.getFlowScope().get(PAGE_DESCRIPTION_CODE_PARAM_NAME);
        if (pageDescriptionCode == null) {
            pageDescriptionCode = defaultDescriptionCode;
        }
        Object formSubmitCode = context.getFlowScope().get(FORM_SUBMIT_CODE_PARAM_NAME);
        if (formSubmitCode == null) {
            formSubmitCode = defaultSubmitCode;
        }
        // Copied into request scope on every call, so views read request scope only. The title
        // code is also placed under the key TitleInterceptor uses.
        context.getRequestScope().put(PAGE_TITLE_CODE_PARAM_NAME, pageTitleCode);
        context.getRequestScope().put(PAGE_DESCRIPTION_CODE_PARAM_NAME, pageDescriptionCode);
        context.getRequestScope().put(FORM_SUBMIT_CODE_PARAM_NAME, formSubmitCode);
        context.getRequestScope().put(TitleInterceptor.TITLE_CODE_PARAM_NAME, pageTitleCode);
    }

    /**
     * The utility method for setting some message codes.
     * 
     * @param context the request context.
     * @param defaultTitleCode the default value of the title code.
     * @param defaultDescriptionCode the default value of the description value.
     */
    public static void setupMessages(RequestContext context, String defaultTitleCode, String defaultDescriptionCode) {
        setupMessages(context, defaultTitleCode, defaultDescriptionCode, DEFAULT_FORM_SUBMIT_CODE);
    }

    /**
     * The utility method for setting some message codes.
     * 
     * @param context the request context.
     * @param defaultTitleCode the default value of the title code.
     */
    public static void setupMessages(RequestContext context, String defaultTitleCode) {
        // The description code falls back to null, so with no flow-scope value the page has no
        // description code.
        setupMessages(context, defaultTitleCode, null, DEFAULT_FORM_SUBMIT_CODE);
    }

    /**
     * The utility method for setting some message codes.
     * 
     * @param context the request context.
     */
    public static void setupMessages(RequestContext context) {
        setupMessages(context, null, null, DEFAULT_FORM_SUBMIT_CODE);
    }

    private SubflowUtils() {
    }
}
