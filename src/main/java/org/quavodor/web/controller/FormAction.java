/*
 * Spring Web Flow form action that extends the standard FormAction with project conventions: form
 * errors kept in flow scope, Domain form objects built by the DomainFactory, the validator exposed
 * to views, binding limited to an allow-list, and mail sent from named templates. Mail settings
 * are read from the formActionConfig properties in initAction and pushed into each
 * XmlTemplateSpringMailSender, one of which setMailTemplateNames builds per template name. At send
 * time the request scope becomes the template model, the sender is chosen by template name, and
 * the request's locale is passed along.
 */
package org.quavodor.web.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailSender;
import org.springframework.validation.DataBinder;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.context.ServletContextAware;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;
import org.quavodor.domain.Domain;
import org.quavodor.domain.DomainFactory;
import org.quavodor.validation.SpringValidator;
import org.quavodor.web.WebUtils;
import org.quavodor.web.mail.MailSendException;
import org.quavodor.web.mail.SimpleMailMessageValidator;
import org.quavodor.web.mail.WebXmlTemplateSpringMailSender;
import org.quavodor.web.mail.XmlTemplateSpringMailSender;

public class FormAction extends org.springframework.webflow.action.FormAction implements ServletContextAware {

    /**
     * The name of the validator parameter.
     */
    public static final String VALIDATOR_PARAM_NAME = "validator";

    /**
     * The name of the system mail address parameter.
     */
    public static final String SYSTEM_MAIL_ADDR_PARAM_NAME = "_systemMailAddr";

    /**
     * The name of the system url parameter.
     */
    public static final String SYSTEM_URL_PARAM_NAME = "_systemUrl";

    /**
     * The name of the executing mail sending parameter.
     */
    public static final String SEND_MAIL_PARAM_NAME = "sendMail";

    /**
     * The name of the local configuration bean.
     */
    public static final String LOCAL_CONFIGURATION_BEAN_NAME = "localConfiguration";

    /**
     * createFormObject checks this for null and then falls back to the superclass.
     */
    @Autowired
    protected DomainFactory domainFactory;

    @Resource(name = "mailSender")
    private MailSender mailSenderTarget;

    @Resource(name = "simpleMailMessageValidator")
    private SimpleMailMessageValidator simpleMailMessageValidator;

    /**
     * One sender per configured template name, in the order given; selectMailSender takes the
     * first that supports a name, so this order decides which sender wins.
     */
    private final List<XmlTemplateSpringMailSender> mailSenders = new ArrayList<XmlTemplateSpringMailSender>();

    @Resource(name = "formActionConfig")
    private Properties config;

    /**
     * If true, send mail.
     */
    private boolean sendMail;

    private String systemMailAddr;

    private String systemUrl;

    /**
     * The subject prefix of the mail.
     */
    private String subjectPrefix;

    /**
     * The signature of the mail.
     */
    private String signature;

    private ServletContext servletContext;

    /**
     * The fields a form may bind; all when null.
     */
    private String[] allowedFields;

    /**
     * Constructs an instance.
     */
    public FormAction() {
        // Keeps form errors in flow scope, so they stay available for the whole flow execution.
        setFormErrorsScope(ScopeType.FLOW);
    }

    @Override
    protected void initAction() {
        super.initAction();
        // Boolean.valueOf gives true only for the text "true" in any letter case; a missing key
        // means "false", and values such as "yes" or "1" also give false.
        sendMail = Boolean.valueOf(config.getProperty("mail.sendMail", "false"));
        systemMailAddr = config.getProperty("mail.systemMailAddr");
        systemUrl = config.getProperty("mail.systemUrl");
        // A missing prefix or signature becomes an empty string, but a missing system address or
        // URL stays null and reaches the mail model as null.
        subjectPrefix = config.getProperty("mail.subjectPrefix", "");
        signature = config.getProperty("mail.signature", "");
        // Senders may have been configured before these fields were read from the properties, so
        // each one is configured again with the values just read.
        for (final XmlTemplateSpringMailSender mailSender : mailSenders) {
            initMailSender(mailSender);
        }
    }

    /**
     * Called both when a sender is created and again from initAction, so it only overwrites
     * settings and keeps no state of its own.
     */
    private void initMailSender(final XmlTemplateSpringMailSender mailSender) {
        mailSender.setMailSender(mailSenderTarget);
        mailSender.setSubjectPrefix(subjectPrefix);
        mailSender.setSignature(signature);
        mailSender.setSimpleMailMessageValidator(simpleMailMessageValidator);

    }

    /**
     * After the superclass setup, puts the validator into request scope under "validator" for the
     * view; a SpringValidator is unwrapped so the view gets the validator it wraps.
     */
    @Override
    public Event setupForm(RequestContext context) throws Exception {
        final Event event = super.setupForm(context);
        final MutableAttributeMap requestScope = context.getRequestScope();
        final Validator validator = getValidator();
        if (validator instanceof SpringValidator) {
            requestScope.put(VALIDATOR_PARAM_NAME, ((SpringValidator) validator).getOriginalValidator());
            if (logger.isDebugEnabled()) {
                logger.debug("Set the validator [" + ((SpringValidator) validator).getOriginalValidator() + "]");
            }
        } else {
            requestScope.put(VALIDATOR_PARAM_NAME, validator);
            if (logger.isDebugEnabled()) {
                logger.debug("Set the validator [" + validator + "]");
            }
        }
        return event;
    }

    /**
     * Logs any failure of the superclass lookup and rethrows it as IllegalArgumentException, so
     * callers need no checked-exception handling.
     */
    @Override
    protected Object getFormObject(RequestContext context) throws IllegalArgumentException {
        try {
            return super.getFormObject(context);
        } catch (final Exception e) {
            logger.error(e);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Domain subclasses come from domainFactory.prototype instead of plain construction; other
     * classes, or any class when no factory is present, use the superclass creation.
     */
    @Override
    protected Object createFormObject(RequestContext context) throws Exception {
        final Class<?> formObjectClass = getFormObjectClass();
        if (domainFactory != null && Domain.class.isAssignableFrom(formObjectClass)) {
            return domainFactory.prototype(getFormObjectClass());
        }
        return super.createFormObject(context);
    }

    @Override
    public Event bindAndValidate(RequestContext context) throws Exception {
        final Event e = super.bindAndValidate(context);
        if (logger.isDebugEnabled()) {
            final Errors errors = getFormErrors(context);
            if (errors.hasErrors()) {
                logger.debug(errors);
            }
        }
        return e;
    }

    /**
     * The initialization method for this form action.
     * 
     * @param context the request context.
     * @return the {@link Event#success()}.
     */
    public Event init(RequestContext context) {
        // Publishes the configured flag as flow attribute "sendMail", so a flow definition can
        // branch on it before calling sendMail, which throws when sending is off.
        context.getFlowScope().put(SEND_MAIL_PARAM_NAME, sendMail);
        return success();
    }

    /**
     * The method for sending mail.
     * 
     * @param context the request context.
     * @return the {@link Event#success()}.
     * @throws Exception the mail send failed.
     */
    public Event sendMail(RequestContext context) throws Exception {
        doSendMail(context);
        return success();
    }

    /**
     * Sends mail.
     * 
     * @param context the request context.
     * @throws MailSendException the send failed.
     * @see #doSendMail(RequestContext, String)
     */
    protected void doSendMail(RequestContext context) throws MailSendException {
        // Works only when exactly one template is configured, for example through
        // setMailTemplateName; with zero senders, or two or more, it throws IllegalStateException.
        if (mailSenders.size() != 1) {
            final String message = "The 'one' mailTemplateName must be set.";
            throw new IllegalStateException(message);
        }
        doSendMail(context, mailSenders.get(0).getMailTemplateName());
    }

    /**
     * Send mail.
     * 
     * @param context the request context.
     * @param mailTemplateName the name of mail template.
     * @throws MailSendException the mail send failed.
     * @throws IllegalArgumentException If no mail sender supports mailTemplateName.
     * @throws IllegalStateException If the sendMail is false.
     */
    protected void doSendMail(RequestContext context, String mailTemplateName) throws MailSendException {
        // Sending is refused unless mail.sendMail is true, so a flow that calls this without
        // checking the flag fails instead of silently skipping.
        if (!sendMail) {
            final String message = "This action has been set No send mail.";
            logger.error(message);
            throw new IllegalStateException(message);
        }
        if (logger.isInfoEnabled()) {
            logger.info("Sending mail.");
        }

        // The request scope attributes form the template model, with the system address and URL
        // added under _systemMailAddr and _systemUrl.
        final Map<String, Object> model = context.getRequestScope().asMap();
        model.put(SYSTEM_MAIL_ADDR_PARAM_NAME, systemMailAddr);
        model.put(SYSTEM_URL_PARAM_NAME, systemUrl);
        final Locale locale = WebUtils.getLocale(context);

        final org.quavodor.web.mail.MailSender mailSender = selectMailSender(mailTemplateName);
        // A template name that no sender supports yields IllegalArgumentException before anything
        // is sent.
        if (mailSender == null) {
            final String message = "The mailTemplateName '" + mailTemplateName + "' is null.";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        mailSender.send(model, locale);

        if (logger.isInfoEnabled()) {
            logger.info("Send mail successfully.");
        }
    }

    private org.quavodor.web.mail.MailSender selectMailSender(String mailTemplateName) {
        for (final XmlTemplateSpringMailSender sender : mailSenders) {
            if (sender.supports(mailTemplateName)) {
                return sender;
            }
        }
        return null;
    }

    /**
     * Builds a binder for formObject and stores its Errors as the form errors in the configured
     * errors scope without binding any request parameters, so code can add its own errors and the
     * view finds them; any failure becomes IllegalStateException.
     */
    protected Errors getBindingErrors(RequestContext context, Object formObject) {
        try {
            final Errors errors = createBinder(context, formObject).getErrors();
            putFormErrors(context, errors);
            return errors;
        } catch (final Exception e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same as above, with errors tied to an explicit object name through the three-argument
     * createBinder below.
     */
    protected Errors getBindingErrors(RequestContext context, Object formObject, String formObjectName) {
        try {
            final Errors errors = createBinder(context, formObject, formObjectName).getErrors();
            putFormErrors(context, errors);
            return errors;
        } catch (final Exception e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }
    }

    private void putFormErrors(RequestContext context, Errors errors) {
        if (logger.isDebugEnabled()) {
            logger.debug("Putting form errors instance in scope " + getFormErrorsScope());
        }
        getFormObjectAccessor(context).putFormErrors(errors, getFormErrorsScope());
    }

    protected void putFormObject(RequestContext context, Object formObject) {
        if (logger.isDebugEnabled()) {
            logger.debug("Putting form object '" + formObject + "' in scope " + getFormObjectScope() + " with name '" + getFormObjectName() + "'");
        }
        getFormObjectAccessor(context).putFormObject(formObject, getFormObjectName(), getFormObjectScope());
    }

    /**
     * Follows the superclass binder setup for a caller-chosen object name: a WebDataBinder, the
     * message codes resolver if one is set, then initBinder, which applies allowedFields, and the
     * property editors, in that order.
     */
    protected DataBinder createBinder(RequestContext context, Object formObject, String formObjectName) throws Exception {
        final DataBinder binder = new WebDataBinder(formObject, formObjectName);
        if (getMessageCodesResolver() != null) {
            binder.setMessageCodesResolver(getMessageCodesResolver());
        }
        initBinder(context, binder);
        registerPropertyEditors(context, binder);
        return binder;
    }

    /**
     * With allowedFields set, only those fields accept bound values; null keeps the superclass
     * behaviour of binding any field.
     */
    @Override
    protected void initBinder(RequestContext context, DataBinder binder) {
        super.initBinder(context, binder);
        if (allowedFields != null) {
            binder.setAllowedFields(allowedFields);
        }
    }

    public void setAllowedFields(String[] allowedFields) {
        this.allowedFields = allowedFields;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    protected boolean isSendMail() {
        return sendMail;
    }

    protected void setMailTemplateNames(List<String> mailTemplateNames) {
        setMailTemplateNames(mailTemplateNames.toArray(new String[mailTemplateNames.size()]));
    }

    /**
     * Each call discards all previously configured senders before building new ones.
     */
    protected void setMailTemplateNames(String[] mailTemplateNames) {
        mailSenders.clear();
        for (final String mailTemplateName : mailTemplateNames) {
            // Each sender receives the servletContext held at this moment, so a sender created
            // before setServletContext runs gets null.
            final XmlTemplateSpringMailSender mailSender = new WebXmlTemplateSpringMailSender(mailTemplateName, servletContext);
            initMailSender(mailSender);
            mailSenders.add(mailSender);
        }
    }

    protected void setMailTemplateName(String mailTemplateName) {
        setMailTemplateNames(new String[] { mailTemplateName });
    }

    protected DomainFactory getDomainFactory() {
        return domainFactory;
    }

}
