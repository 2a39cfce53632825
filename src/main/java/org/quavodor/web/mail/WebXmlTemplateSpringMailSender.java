/*
 * Overrides getUrl to map the template name and a locale to an XML resource under
 * TEMPLATE_DIRECTORY, looked up through the ServletContext. A missing file is logged and reported
 * as IllegalArgumentException.
 */
package org.quavodor.web.mail;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletContext;

/**
 * Finds its templates in the web application, under /WEB-INF/mail/. For example,
 * "account.PasswordReissue-mail" in English is /WEB-INF/mail/account/PasswordReissue-mail_en.xml.
 */
public class WebXmlTemplateSpringMailSender extends XmlTemplateSpringMailSender {

    public static final String TEMPLATE_DIRECTORY = "/WEB-INF/mail/";

    private final ServletContext servletContext;

    public WebXmlTemplateSpringMailSender(final String mailTemplateName, final ServletContext servletContext) {
        super(mailTemplateName);
        this.servletContext = servletContext;
    }

    @Override
    protected URL getUrl(final Locale locale) throws IllegalArgumentException {
        // Dots in the name become directory separators, and only the language part of the locale
        // is used, so en_US resolves to the same _en file as en.
        final String path = TEMPLATE_DIRECTORY + this.getMailTemplateName().replace(".", "/") + "_" + locale.getLanguage() + ".xml";
        URL input;
        try {
            // getResource returns null for a missing resource instead of throwing. Only a
            // malformed path throws, and that is rethrown as IllegalArgumentException.
            input = this.servletContext.getResource(path);
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        // Example: a missing account.PasswordReissue-mail in English logs and throws with The
        // template file '/WEB-INF/mail/account/PasswordReissue-mail_en.xml' not found.
        if (input == null) {
            final String message = "The template file '" + path + "' not found.";
            this.logger.error(message);
            throw new IllegalArgumentException(message);
        }
        return input;
    }

}
