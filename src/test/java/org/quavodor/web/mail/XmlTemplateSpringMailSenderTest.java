/*
 * Unit-tests the template mail sender outside the web application. A real JavaMailSenderImpl is
 * aimed at a local GreenMail SMTP server, and the "account.PasswordReissue-mail" template is
 * loaded from src/main/webapp through a MockServletContext. The shared model supplies the system
 * address and URL; each test adds or removes the mailAddrAndPassword entry. Invalid input is
 * expected to raise an exception before anything reaches the SMTP server.
 */
package org.quavodor.web.mail;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quavodor.domain.MailAddrAndPassword;
import org.quavodor.validation.ValidationException;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mock.web.MockServletContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class XmlTemplateSpringMailSenderTest {

    private GreenMail smtp;

    private XmlTemplateSpringMailSender sender;

    /**
     * JUnit 4 creates a new instance for each test method, so entries put here by one test do not
     * leak into another.
     */
    private final Map<String, Object> model = new HashMap<String, Object>();

    @Before
    public void setUp() {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        javaMailSender.setHost("localhost");
        javaMailSender.setPort(ServerSetupTest.SMTP.getPort());
        // UTF-8 lets the Japanese subject survive the round trip through SMTP.
        javaMailSender.setDefaultEncoding("UTF-8");
        sender = new WebXmlTemplateSpringMailSender("account.PasswordReissue-mail",
                new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        sender.setMailSender(javaMailSender);
        sender.setSimpleMailMessageValidator(new SimpleMailMessageValidator());
        sender.setSubjectPrefix("[Q] ");
        sender.setSignature("\n-- ${_systemUrl}");
        model.put("_systemMailAddr", "noreply@example.com");
        model.put("_systemUrl", "http://example.com");
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    @Test
    public void fillsTheTemplateOfTheLocale() throws Exception {
        model.put("mailAddrAndPassword", new MailAddrAndPassword("ann@example.com", "s3cret"));
        // The Japanese locale must select the Japanese template, which the asserted subject after
        // the "[Q] " prefix shows.
        sender.send(model, Locale.JAPANESE);
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("[Q] 新しいパスワード", mail.getSubject());
        assertEquals("ann@example.com", mail.getAllRecipients()[0].toString());
        String text = GreenMailUtil.getBody(mail);
        assertTrue(text, text.contains("s3cret"));
        assertTrue(text, text.endsWith("-- http://example.com"));
    }

    @Test
    public void refusesAnInvalidAddressBeforeSending() throws Exception {
        // An unparseable recipient must fail with the mailAddr validation code.
        model.put("mailAddrAndPassword", new MailAddrAndPassword("not an address", "s3cret"));
        try {
            sender.send(model, Locale.ENGLISH);
            fail();
        } catch (ValidationException e) {
            assertEquals("validation.Validate.mailAddr.error", e.getCode());
        }
        // With the entry gone, the expected error is the notEmpty code instead.
        model.remove("mailAddrAndPassword");
        try {
            sender.send(model, Locale.ENGLISH);
            fail();
        } catch (ValidationException e) {
            assertEquals("validation.Validate.notEmpty.error", e.getCode());
        }
        try {
            // The entry is still absent here, yet IllegalArgumentException is expected rather than
            // a ValidationException, so the French locale is rejected before validation runs.
            sender.send(model, Locale.FRENCH);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // None of the three failed sends may have delivered a message.
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
