/*
 * Uses the application that WebTestCase starts on an emptied database. It checks what the first
 * start installed, then drives the site over HTTP with Browser to test login, account locking,
 * public pages and the status codes flows end on.
 */
package org.quavodor.web;

import static org.junit.Assert.*;

import javax.servlet.ServletContextEvent;

import org.junit.Test;

public class ApplicationTest extends WebTestCase {

    @Test
    public void firstStartInstalls() throws Exception {
        // The first start created one available administrator account with role ROLE_ADMIN, whose
        // stored password is the MD5 of "password", and a user with code admin.
        assertEquals("ROLE_ADMIN", jdbc.queryForObject(
                "SELECT r.Role FROM Account a, AccountRole r WHERE a.MailAddr = 'administrator@example.com'"
                        + " AND r.AccountId = a.Id AND a.Password = MD5('password') AND a.Status = 'AVAILABLE'",
                String.class));
        assertEquals("Administrator", jdbc.queryForObject("SELECT u.Name FROM User u, Account a "
                + "WHERE u.Code = 'admin' AND u.Id = a.Id", String.class));
        // It also created two coded messages, the admin blog, one widget and two forwarding rows.
        assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM Message WHERE Code IN ('info', 'top')"));
        assertEquals("Quavodor", jdbc.queryForObject("SELECT e.Subject FROM Message m, MessageEntry e "
                + "WHERE m.Code = 'top' AND e.MessageId = m.Id AND e.Locale = 'en'", String.class));
        assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM Blog WHERE Code = 'admin'"));
        assertEquals("GOOGLE_SEARCH", jdbc.queryForObject("SELECT Widget FROM Widget", String.class));
        assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM EmailForwarding"));

        // Running the install listener a second time adds no account and no message.
        int messages = jdbc.queryForInt("SELECT COUNT(*) FROM Message");
        new ApplicationInstallListener().contextInitialized(new ServletContextEvent(webapp.getServletContext()));
        assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM Account"));
        assertEquals(messages, jdbc.queryForInt("SELECT COUNT(*) FROM Message"));
    }

    @Test
    public void loginAndLogout() throws Exception {
        Browser browser = new Browser();
        assertFalse(browser.get("/index.htm").loggedIn());
        browser.login("administrator@example.com", "wrong");
        // A failed login shows the error, fills the mail address back into the form and does not
        // mention locking.
        assertTrue(browser.body, browser.body.contains("The mail address or the password is wrong."));
        assertTrue(browser.body.contains("value=\"administrator@example.com\""));
        assertFalse(browser.body.contains("locked"));

        browser.login("administrator@example.com", "password");
        assertTrue(browser.loggedIn());
        assertTrue(browser.body.contains("Administrator"));
        browser.get("/logout.htm");
        assertTrue(browser.body.contains("You have logged out."));
        assertFalse(browser.loggedIn());
    }

    @Test
    public void lockedAccountIsRefused() throws Exception {
        // Restored in finally because the server and database are shared by every test in the
        // class.
        jdbc.update("UPDATE Account SET Status = 'LOCKED'");
        try {
            Browser browser = new Browser().login("administrator@example.com", "password");
            assertTrue(browser.body.contains("This account is locked."));
            assertFalse(browser.loggedIn());
        } finally {
            jdbc.update("UPDATE Account SET Status = 'AVAILABLE'");
        }
    }

    @Test
    public void publicPagesAndLocalConfiguration() throws Exception {
        // Gives every user a profile so the public profile page lists the administrator.
        jdbc.update("INSERT INTO Profile(OwnerId, ReadAccessControlId, WriteAccessControlId) "
                + "SELECT Id, 1, 2 FROM User");
        Browser browser = new Browser();
        assertTrue(browser.get("/flows/profile-public").body.contains("<li>admin: Administrator</li>"));
        assertTrue(browser.body.contains("<title>Quavodor: Public profiles</title>"));
        browser.get("/index.htm");
        assertTrue(browser.body.contains("<ul id=\"publicCommunities\">"));
    }

    @Test
    public void flowsEndOnStatusPages() throws Exception {
        Browser browser = new Browser();
        // An unknown blog gives 404, the admin blog opened without login gives 403, and a missing
        // blogCode gives 400.
        assertEquals(404, browser.get("/flows/blog-update?blogCode=unknown").status);
        assertTrue(browser.body.contains("Page not found"));
        assertEquals(403, browser.get("/flows/blog-update?blogCode=admin").status);
        assertEquals(400, browser.get("/flows/blog-update").status);
    }
}
