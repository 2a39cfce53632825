package org.quavodor.web.handler;

/**
 * Names the request attribute holding the message code of the page title.
 */
public final class TitleInterceptor {

    /**
     * The request attribute with the page title's message code, which the layout shows.
     */
    public static final String TITLE_CODE_PARAM_NAME = "_titleCode";

    private TitleInterceptor() {
    }

}
