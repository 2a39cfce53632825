/*
 * Exercises password reissue by mail, password change and reissue by the administrator. A
 * GreenMail SMTP server is started before and stopped after every test, so each test sees only its
 * own mail. mailedText checks the first received message and then purges it, so consecutive calls
 * read the mails in the order they were sent. Tests that change the administrator password finish
 * by resetting every Account password to MD5('password'), which later logins with "password" rely
 * on.
 */
package org.quavodor.web.controller.account;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quavodor.web.WebTestCase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class PasswordTest extends WebTestCase {

    private static final String ADMIN = "administrator@example.com";

    private GreenMail smtp;

    @Before
    public void startSmtp() {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    private String mailedText(String subject) throws Exception {
        // Waits up to 5000 ms for at least one message; the assertion fails if none arrives in
        // time.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("[Quavodor] " + subject, mail.getSubject());
        assertEquals(ADMIN, mail.getAllRecipients()[0].toString());
        assertEquals("noreply@example.com", mail.getFrom()[0].toString());
        String text = GreenMailUtil.getBody(mail);
        // Every mail must end with the signature block, lines separated by CRLF, ending in the
        // system URL.
        assertTrue(text, text.endsWith("--\r\nQuavodor\r\nhttp://localhost:8080/"));
        // Without the purge, the next call's index 0 would still be this mail instead of the newer
        // one.
        smtp.purgeEmailFromAllMailboxes();
        return text;
    }

    /**
     * Returns capture group 1 of the first match, and fails with the whole text as the message
     * when nothing matches.
     */
    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void reissueByMailThenChange() throws Exception {
        Browser browser = new Browser().get("/flows/account-password-reissue");
        browser.submit("/flows/account-password-reissue", "mailAddr", " ");
        assertTrue(browser.body.contains("<span id=\"mailAddr.errors\" class=\"error\">Enter a value.</span>"));
        browser.submit("/flows/account-password-reissue", "mailAddr", "not-an-address");
        assertTrue(browser.body.contains("Enter a mail address."));
        browser.submit("/flows/account-password-reissue", "mailAddr", ADMIN);
        assertTrue(browser.body.contains("A mail with a link to the new password has been sent."));

        // Captures only the path and key, dropping the host, so the link can be fetched through a
        // new Browser.
        String link = find("http://localhost:8080(/flows/account-password-reissue-key\\?key=[a-z0-9]{32})",
                mailedText("Reissue your password"));
        assertEquals(200, new Browser().get(link).status);
        // Visiting the link consumes the key: the table is emptied and a second visit gets 404.
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM TemporaryAuthKey"));
        assertEquals(404, new Browser().get(link).status);
        // The mailed password is 4 to 8 letters or digits on its own line after "is now:" and a
        // blank line.
        String password = find("is now:\r\n\r\n([0-9A-Za-z]{4,8})\r\n", mailedText("Your new password"));

        // The old password must stop working once the new one is issued.
        assertFalse(new Browser().login(ADMIN, "password").loggedIn());
        browser = new Browser().login(ADMIN, password);
        assertTrue(browser.loggedIn());
        browser.get("/flows/account-password-change").submit("/flows/account-password-change", "password", "");
        assertTrue(browser.body.contains("<span id=\"password.errors\" class=\"error\">Enter a value.</span>"));
        browser.submit("/flows/account-password-change", "password", "changed");
        assertTrue(browser.body.contains("The new password is stored."));
        // After the change, the mailed password must be rejected and only "changed" accepted.
        assertFalse(new Browser().login(ADMIN, password).loggedIn());
        assertTrue(new Browser().login(ADMIN, "changed").loggedIn());
        // No WHERE clause, so every account is reset to the standard password.
        jdbc.update("UPDATE Account SET Password = MD5('password')");
    }

    @Test
    public void unknownAddressOrKey() throws Exception {
        Browser browser = new Browser().get("/flows/account-password-reissue");
        browser.submit("/flows/account-password-reissue", "mailAddr", "nobody@example.com");
        // An unknown address is reported on the page and also sets status 404.
        assertEquals(404, browser.status);
        assertTrue(browser.body.contains("No account has this mail address."));
        // Both a missing key parameter and an unknown key give 404.
        assertEquals(404, browser.get("/flows/account-password-reissue-key").status);
        assertEquals(404, browser.get("/flows/account-password-reissue-key?key=unknown").status);
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void reissueByAdmin() throws Exception {
        Browser browser = new Browser().login(ADMIN, "password");
        browser.get("/flows/admin-password-reissue").submit("/flows/admin-password-reissue", "mailAddr",
                "nobody@example.com");
        assertTrue(browser.body.contains("No account has this mail address."));
        browser.submit("/flows/admin-password-reissue", "mailAddr", ADMIN);
        // In the admin flow the new password is shown on the page in a span, and no mail is sent.
        String password = find("<span id=\"password\">([0-9A-Za-z]{4,8})</span>", browser.body);
        assertTrue(new Browser().login(ADMIN, password).loggedIn());
        assertEquals(0, smtp.getReceivedMessages().length);
        jdbc.update("UPDATE Account SET Password = MD5('password')");

        // A user without the admin role must get 403 on the admin reissue flow.
        assertEquals(403, userBrowser().get("/flows/admin-password-reissue").status);
    }

    /** A logged-in user who is not the administrator. */
    private Browser userBrowser() throws Exception {
        jdbc.update("INSERT INTO Account(Id, MailAddr, Password, Status) VALUES(2, 'bob@example.com', MD5('bob'), 'AVAILABLE')");
        jdbc.update("INSERT INTO AccountRole(AccountId, Role) VALUES(2, 'ROLE_USER')");
        return new Browser().login("bob@example.com", "bob");
    }
}
