/*
 * Sends mail built from a per-locale XML template on the classpath. send parses the template into
 * a SimpleMailMessage with the shared Digester rules, then adds the optional subject prefix and
 * signature. It replaces each ${...} placeholder with the JEXL value from the model, validates the
 * result and hands it to the Spring mail sender. Before send is called, mailTemplateName,
 * mailSender and simpleMailMessageValidator must all be set. Template or rule errors surface as
 * IllegalStateException or IllegalArgumentException. Only delivery failures become this package's
 * MailSendException.
 */
package org.quavodor.web.mail;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.jexl.Expression;
import org.apache.commons.jexl.ExpressionFactory;
import org.apache.commons.jexl.JexlContext;
import org.apache.commons.jexl.JexlHelper;
import org.apache.commons.jexl.parser.ParseException;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.SimpleMailMessage;
import org.xml.sax.SAXException;

public class XmlTemplateSpringMailSender implements MailSender {

    /**
     * Digester rule set shared by all instances. parseMailTemplate loads a new Digester from it on
     * each parse.
     */
    private static final URL RULES;
    
    static {
        final Log logger = LogFactory.getLog(XmlTemplateSpringMailSender.class);
        // The rule file sits beside this class on the classpath, giving
        // "/org/quavodor/web/mail/email-rules.xml". RULES is null if the file is not found.
        final String ruleFilePath = '/' + XmlTemplateSpringMailSender.class.getPackage().getName().replace('.', '/') + "/email-rules.xml";
        if (logger.isInfoEnabled()) {
            logger.info("Set rules [" + ruleFilePath + "]");
        }
        RULES = XmlTemplateSpringMailSender.class.getResource(ruleFilePath);
    }

    /**
     * Uses getClass(), so subclasses log under their own name.
     */
    protected final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Dotted template name. getUrl turns it into a classpath path, and supports compares against
     * it.
     */
    private String mailTemplateName;

    private org.springframework.mail.MailSender mailSender;

    /**
     * Prepended to the template subject before placeholders are evaluated, so the prefix may
     * contain ${...} too.
     */
    private String subjectPrefix;

    /**
     * Appended to the template text before evaluation, so placeholders in it are also filled from
     * the model.
     */
    private String signature;

    /**
     * Required, because send always validates.
     */
    private SimpleMailMessageValidator simpleMailMessageValidator;

    /**
     * With this constructor, setMailTemplateName must be called before send or supports.
     */
    public XmlTemplateSpringMailSender() {
        super();
    }

    public XmlTemplateSpringMailSender(final String mailTemplateName) {
        super();
        this.mailTemplateName = mailTemplateName;
    }

    /**
     * Exact, case-sensitive match against the configured template name.
     */
    public boolean supports(final String mailTemplateName) {
        return this.mailTemplateName.equals(mailTemplateName);
    }

    @Override
    public void send(final Map<String, Object> model, final Locale locale) throws MailSendException {
        SimpleMailMessage message;
        // A null locale falls back to the JVM default, so a template for its language must exist.
        if (locale != null) {
            message = this.parseMailTemplate(locale);
        } else {
            message = this.parseMailTemplate(Locale.getDefault());
        }
        if (this.subjectPrefix != null) {
            // A null subject counts as empty, so a prefix "[Info] " with no subject gives "[Info]
            // ".
            message.setSubject(this.subjectPrefix + StringUtils.defaultString(message.getSubject()));
        }
        if (this.signature != null) {
            message.setText(StringUtils.defaultString(message.getText()) + this.signature);
        }
        // Placeholders are evaluated after the prefix and signature are added. Validation comes
        // after evaluation, so addresses are checked in their final form.
        message = this.evaluate(message, model);
        this.simpleMailMessageValidator.validate(message);
        this.logger.debug(message);
        // メールの送信
        try {
            this.mailSender.send(message);
        } catch (final org.springframework.mail.MailSendException e) {
            this.logger.error(e.getMessage(), e);
            throw new MailSendException(e);
        }
    }

    private SimpleMailMessage parseMailTemplate(final Locale locale) throws IllegalArgumentException {
        // The rules are expected to add parsed messages to this list pushed as the root object.
        // Only the first message is used.
        final Digester digester = DigesterLoader.createDigester(RULES);
        final List<SimpleMailMessage> emails = new ArrayList<SimpleMailMessage>(1);
        digester.push(emails);
        final URL input = this.getUrl(locale);
        try {
            if (this.logger.isInfoEnabled()) {
                this.logger.info("Parse input file [" + input.getPath() + "]");
            }
            digester.parse(input);
        } catch (final IOException e) {
            this.logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        } catch (final SAXException e) {
            this.logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        // Parsing can succeed without the rules adding any message.
        if (emails.isEmpty()) {
            throw new IllegalStateException("This e-Mail is empty.");
        }
        final SimpleMailMessage message = emails.get(0);
        if (!ArrayUtils.isEmpty(message.getTo())) {
            message.setTo(StringUtils.split(message.getTo()[0], " ;"));
        }
        if (!ArrayUtils.isEmpty(message.getBcc())) {
            message.setBcc(StringUtils.split(message.getBcc()[0], " ;"));
        }
        if (!ArrayUtils.isEmpty(message.getCc())) {
            message.setCc(StringUtils.split(message.getCc()[0], " ;"));
        }
        return message;
    }

    protected URL getUrl(final Locale locale) throws IllegalArgumentException {
        // Only the language is used, so the name "mail.welcome" with locale en_US gives
        // "/mail/welcome_en.xml".
        final String path = "/" + this.mailTemplateName.replace(".", "/") + "_" + locale.getLanguage() + ".xml";
        final URL input = XmlTemplateSpringMailSender.class.getResource(path);
        if (input == null) {
            final String message = "The template file '" + path + "' not found.";
            this.logger.error(message);
            throw new IllegalArgumentException(message);
        }
        return input;
    }

    /**
     * To, bcc and cc always come back as non-null arrays, which may be empty. From, subject and
     * text are evaluated only when they are present.
     */
    private SimpleMailMessage evaluate(final SimpleMailMessage message, final Map<String, Object> model) {
        // The model's keys become the JEXL variables that the placeholders can read.
        final JexlContext context = JexlHelper.createContext();
        context.setVars(model);
        message.setTo(this.evaluate(message.getTo(), context));
        message.setBcc(this.evaluate(message.getBcc(), context));
        message.setCc(this.evaluate(message.getCc(), context));
        if (message.getFrom() != null) {
            message.setFrom(this.evaluate(message.getFrom(), context));
        }
        if (message.getSubject() != null) {
            message.setSubject(this.evaluate(message.getSubject(), context));
        }
        // Unlike from and subject, blank text is left as it is rather than evaluated into null.
        if (StringUtils.isNotBlank(message.getText())) {
            message.setText(this.evaluate(message.getText(), context));
        }
        return message;
    }

    /**
     * Entries that evaluate to blank are dropped. A To list left empty this way then fails the
     * non-empty check in validation.
     */
    private String[] evaluate(final String[] values, final JexlContext context) {
        if (values != null) {
            final List<String> list = new ArrayList<String>(values.length);
            for (String v : values) {
                final String result = this.evaluate(v, context);
                if (result != null) {
                    list.add(result);
                }
            }
            return list.toArray(new String[list.size()]);
        }
        return new String[0];
    }

    private String evaluate(final String expression, final JexlContext context) throws IllegalArgumentException {
        // Matches ${expr} where expr contains no braces, so nested braces are not matched.
        final Pattern pattern = Pattern.compile("\\$\\{([^\\{\\}]*)\\}");
        final Matcher matcher = pattern.matcher(expression);
        final StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            final String match = matcher.group(1);
            String replacement;
            try {
                final Expression expr = ExpressionFactory.createExpression(match);
                final Object o = expr.evaluate(context);
                // An expression that evaluates to null contributes an empty string.
                if (o == null) {
                    replacement = "";
                } else {
                    replacement = o.toString();
                }
            } catch (final ParseException e) {
                if (this.logger.isWarnEnabled()) {
                    this.logger.warn(e.getMessage(), e);
                } else if (this.logger.isDebugEnabled()) {
                    this.logger.debug(e.getMessage(), e);
                }
                replacement = "";
            } catch (final Exception e) {
                this.logger.error(e.getMessage(), e);
                throw new IllegalArgumentException(e);
            }
            // Quoting keeps $ or \ in model values from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        final String result = sb.toString();
        // A fully blank result becomes null. For example, a subject of "${title}" with no title
        // removes the subject, and validation then rejects the mail.
        if (StringUtils.isBlank(result)) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * @return the mailSender
     */
    protected org.springframework.mail.MailSender getMailSender() {
        return this.mailSender;
    }

    /**
     * @param mailSender the mailSender to set
     */
    public void setMailSender(final org.springframework.mail.MailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * @return the mailTemplateName
     */
    public String getMailTemplateName() {
        return this.mailTemplateName;
    }

    /**
     * @param mailTemplateName the mailTemplateName to set
     */
    public void setMailTemplateName(final String mailTemplateName) {
        this.mailTemplateName = mailTemplateName;
    }

    public void setSubjectPrefix(final String subjectPrefix) {
        this.subjectPrefix = subjectPrefix;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    /**
     * @param simpleMailMessageValidator the simpleMailMessageValidator to set
     */
    public void setSimpleMailMessageValidator(final SimpleMailMessageValidator simpleMailMessageValidator) {
        this.simpleMailMessageValidator = simpleMailMessageValidator;
    }

}
