/*
 * Tests the blog, community, system-information and error-report update flows by driving them
 * through a logged-in or anonymous Browser and then checking both the returned page and the
 * database rows. Before each test, bobWithBlogAndCommunity seeds account 2 with a blog and a
 * community. Once the User row exists it returns early, so the seed data is shared by later tests
 * against the same database. The blog and community tests share assertOwnerUpdates, which has the
 * owner edit the English overview entry and then checks that the administrator is refused.
 */
package org.quavodor.web.controller;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;
import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.Mail;
import org.quavodor.domain.communication.MailTable;
import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.MultiThreadCommunity;
import org.quavodor.web.WebTestCase;

public class UpdateFlowTest extends WebTestCase {

    /**
     * Id used for the seeded Account, AccountRole and User rows and as the owner of the blog and
     * community, so the assertions can compare stored owner ids against it.
     */
    private static final int BOB = 2;

    /**
     * The subject is stored under Locale.ENGLISH because entry() reads back only the 'en'
     * MessageEntry row.
     */
    private Message overview(DomainFactory factory, String subject) {
        Message overview = factory.prototype(new Message(BOB, BOB, factory.prototype(Public.class),
                factory.prototype(OwnerOnly.class)));
        overview.setSubject(subject, Locale.ENGLISH);
        return overview;
    }

    @Before
    public void bobWithBlogAndCommunity() throws Exception {
        // Makes seeding idempotent: a second run would otherwise try to insert the same ids again.
        if (jdbc.queryForInt("SELECT COUNT(*) FROM User WHERE Id = ?", BOB) > 0) {
            return;
        }
        jdbc.update("INSERT INTO Account(Id, MailAddr, Password, Status) VALUES(?, 'bob@example.com', MD5('bob'), 'AVAILABLE')", BOB);
        jdbc.update("INSERT INTO AccountRole(AccountId, Role) VALUES(?, 'ROLE_USER')", BOB);
        jdbc.update("INSERT INTO User(Id, Code, Name) VALUES(?, 'bob', 'Bob')", BOB);
        DomainFactory factory = (DomainFactory) application().getBean("domainFactory");
        // The blog gets code "bobs" and the community gets code "club"; these codes are what the
        // flow URLs and entry() look up.
        factory.prototype(new Blog("bobs", overview(factory, "Bob's blog"), BOB, factory.prototype(Public.class),
                factory.prototype(OwnerOnly.class), factory.prototype(UserOnly.class))).store();
        factory.prototype(new MultiThreadCommunity("club", overview(factory, "Bob's club"), BOB,
                factory.prototype(Public.class), null, factory.prototype(UserOnly.class))).store();
    }

    /**
     * Only the code is a bound parameter; table and column are concatenated into the SQL. For
     * example, entry("Blog", "bobs", "Subject") selects e.Subject joined on MessageId = OverviewId
     * with Locale 'en'.
     */
    private String entry(String table, String code, String column) {
        return jdbc.queryForObject("SELECT e." + column + " FROM " + table + " t, MessageEntry e WHERE t.Code = ? "
                + "AND e.MessageId = t.OverviewId AND e.Locale = 'en'", String.class, code);
    }

    private void assertOwnerUpdates(String flow, String table, String code) throws Exception {
        Browser bob = new Browser().login("bob@example.com", "bob");
        bob.get(flow + code);
        // The edit form must be pre-filled with the seeded subject, whose apostrophe is rendered
        // escaped as &#039;.
        assertTrue(bob.body, bob.body.contains("name=\"entryMap[en].subject\" value=\"Bob&#039;s "));
        // Posts to the flow path without its query, e.g. "/flows/blog-update?blogCode=" becomes
        // "/flows/blog-update"; an ownerId of 1 is posted as well.
        bob.submit(flow.substring(0, flow.indexOf('?')), "entryMap[en].subject", "New subject",
                "entryMap[en].body", "New body", "ownerId", "1");
        assertTrue(bob.body.contains("The change is stored."));
        assertEquals("New subject", entry(table, code, "Subject"));
        assertEquals("New body", entry(table, code, "Body"));
        // Despite the posted ownerId of 1, the owner is expected to stay 2.
        assertEquals(BOB, jdbc.queryForInt("SELECT OwnerId FROM " + table + " WHERE Code = ?", code));

        Browser admin = new Browser().login("administrator@example.com", "password");
        // The administrator is expected to get 403 on an existing item owned by someone else and
        // 404 on a code that does not exist.
        assertEquals(403, admin.get(flow + code).status);
        assertEquals(404, admin.get(flow + "unknown").status);
    }

    @Test
    public void updateBlog() throws Exception {
        assertOwnerUpdates("/flows/blog-update?blogCode=", "Blog", "bobs");
    }

    @Test
    public void updateCommunity() throws Exception {
        assertOwnerUpdates("/flows/community-update?communityCode=", "Community", "club");
    }

    @Test
    public void updateSystemInformation() throws Exception {
        Browser admin = new Browser().login("administrator@example.com", "password");
        admin.get("/flows/admin-information");
        assertTrue(admin.body.contains("<title>Quavodor: System information</title>"));
        // The page is expected to contain at least one input rendered as disabled.
        assertTrue(admin.body.contains("disabled=\"disabled\""));
        admin.submit("/flows/admin-information", "entryMap[en].body", "Maintenance tonight");
        assertTrue(admin.body.contains("The change is stored."));
        assertEquals("Maintenance tonight", jdbc.queryForObject("SELECT e.Body FROM Message m, MessageEntry e "
                + "WHERE m.Code = 'info' AND e.MessageId = m.Id AND e.Locale = 'en'", String.class));

        // A plain ROLE_USER account must be refused the admin page.
        assertEquals(403, new Browser().login("bob@example.com", "bob").get("/flows/admin-information").status);
    }

    @Test
    public void reportErrorToAdmin() throws Exception {
        // No login: the error-report flow is expected to be reachable anonymously.
        Browser browser = new Browser().get("/flows/error-report");
        assertTrue(browser.body.contains("value=\"Error report\""));
        browser.submit("/flows/error-report", "subject", "Error report: 500", "body", "The page broke.", "toId",
                String.valueOf(BOB));
        assertTrue(browser.body.contains("Your report has been sent to the administrator."));
        Mail mail = ((MailTable) application().getBean("mailTable")).getThreads(1, 0, 10).get(0);
        assertEquals("Error report: 500", mail.getSubject());
        assertEquals("The page broke.", mail.getBody());
        // Although toId was posted as 2, the stored mail is expected to be addressed to id 1.
        assertEquals(Integer.valueOf(1), mail.getToId());
    }
}
