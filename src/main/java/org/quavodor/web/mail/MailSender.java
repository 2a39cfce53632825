/*
 * Contract for sending a mail rendered from a model map and a locale.
 */
package org.quavodor.web.mail;

import java.util.Locale;
import java.util.Map;

public interface MailSender {

    public void send(Map<String, Object> model, Locale locale) throws MailSendException;

}
