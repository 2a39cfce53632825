/*
 * Checks mail sending, reply threading, per-user unread counts and forwarding status through
 * MailTable. The mail helper builds an unsent Mail with a fixed body, and sending it either starts
 * a thread or joins one by head id.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.EmailForwardingTable;
import org.quavodor.domain.SimpleUser;

public class MailTest extends ContextTestCase {

    /**
     * Recipient comes first and sender second, so mail(bob, alice, ...) is a mail from alice to
     * bob.
     */
    private Mail mail(SimpleUser to, SimpleUser from, String subject) {
        return domainFactory.prototype(new Mail(to.getId(), from.getId(), subject, "body"));
    }

    @Test
    public void sendReplyAndReadThreads() throws Exception {
        MailTable mails = bean("mailTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        SimpleUser carol = user("carol");
        Mail first = mail(bob, alice, "hello");
        // Sending assigns a 32-character lowercase alphanumeric code and a sent date.
        first.send();
        assertTrue(first.getCode().matches("[a-z0-9]{32}"));
        assertNotNull(first.getSentDate());
        // send with an id replies into the thread headed by that mail. Plain send starts a new
        // thread.
        mail(alice, bob, "re: hello").send(first.getId());
        mail(alice, carol, "hi").send();

        // alice takes part in two threads: "hello" with its reply, and "hi". Page 0 of size 1
        // holds "hi", and page 1 holds the hello thread, whose head code is first's and whose next
        // mail is the reply.
        assertEquals(2, mails.countThreads(alice.getId()));
        assertEquals("hi", mails.getThreads(alice.getId(), 0, 1).get(0).getSubject());
        Mail thread = mails.getThreads(alice.getId(), 1, 1).get(0);
        assertEquals(first.getCode(), thread.getCode());
        assertEquals("re: hello", thread.getNext().getSubject());
        // alice has two unread mails, the reply and "hi". readAll on the hello thread clears the
        // reply, leaving 1.
        assertEquals(2, mails.countUnreadMail(alice.getId()));
        thread.readAll(alice.getId());
        assertEquals(1, mails.countUnreadMail(alice.getId()));
        assertFalse(mails.getThreadByCode(first.getCode()).hasUnread(alice.getId()));

        ((EmailForwardingTable) bean("emailForwardingTable")).install(alice.getId());
        assertTrue(mails.isForwarding(alice.getId()));
    }

    /**
     * Two replies sent with the head's id make one thread of 3 mails whose tail is the last sent.
     * bob both sent and received in it, yet it counts as one thread for him.
     */
    @Test
    public void replyJoinsTheEndOfItsThread() throws Exception {
        MailTable mails = bean("mailTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        Mail head = mail(bob, alice, "1");
        head.send();
        mail(alice, bob, "2").send(head.getId());
        mail(bob, alice, "3").send(head.getId());
        Mail thread = mails.getThread(head.getId());
        assertEquals(3, thread.getCount());
        assertEquals("3", thread.getTail().getSubject());
        assertEquals(1, mails.countThreads(bob.getId()));
    }

    /**
     * Reading by the sender leaves the recipient's unread count at 1. Reading by the recipient
     * drops it to 0, and unread restores 1. The sender's own count stays 0 throughout.
     */
    @Test
    public void onlyTheRecipientChangesTheUnreadCount() throws Exception {
        MailTable mails = bean("mailTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        Mail mail = mail(bob, alice, "hello");
        mail.send();
        assertTrue(mails.hasUnreadMail(bob.getId()));
        mail.read(alice.getId());
        assertEquals(1, mails.countUnreadMail(bob.getId()));
        mail.read(bob.getId());
        assertEquals(0, mails.countUnreadMail(bob.getId()));
        assertTrue(mails.get(mail.getId()).isRead());
        mails.get(mail.getId()).unread(bob.getId());
        assertEquals(1, mails.countUnreadMail(bob.getId()));
        assertEquals(0, mails.countUnreadMail(alice.getId()));
    }
}
