/*
 * Drives one Thread through posting, newest-first paging, lookup by id and code, and deletion,
 * checking the access controls each post receives.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.accesscontrol.AuthorOnly;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;

public class ThreadTest extends ContextTestCase {

    @Test
    public void postPageFindAndDelete() throws Exception {
        ThreadTable threads = bean("threadTable");
        int alice = user("alice").getId();
        int bob = user("bob").getId();
        Thread thread = domainFactory.prototype(new Thread(message(alice, "topic"), Thread.Status.AVAILABLE, alice,
                control(Public.class), control(OwnerOnly.class), control(UserOnly.class)));
        thread.store();
        // bob can post, while canPost with no user is expected to return false.
        assertTrue(thread.canPost(bob));
        assertFalse(thread.canPost());

        Message first = message(bob, "first");
        thread.post(first);
        thread.post(message(bob, "second"));
        thread.post(message(alice, "third"));
        // Each post gets an AuthorOnly write control and shares the thread's read control, so
        // author bob can edit it and thread owner alice cannot.
        assertEquals(AuthorOnly.class, first.getWriteAccessControl().getType());
        assertEquals(thread.getReadAccessControl(), first.getReadAccessControl());
        assertTrue(first.canWrite(bob));
        assertFalse(first.canWrite(alice));

        // Entries come newest first: page 0 of size 2 holds "third" then "second". "first" is
        // outside the page but is still found by id and by code.
        Thread found = threads.get(thread.getId());
        found.retrieveCount();
        assertEquals(3, found.getCount());
        found.retrieveEntries(0, 2);
        assertEquals("third", found.getEntries().get(0).getSubject());
        assertEquals("second", found.getEntries().get(1).getSubject());
        assertEquals("first", found.findEntry(first.getId()).getSubject());
        assertEquals("first", found.findEntryByEntryCode(first.getCode()).getSubject());
        assertNull(found.findEntryByEntryCode("unknown"));

        // Delete is refused while entries exist. The loop deletes only the two loaded entries, so
        // "first" is deleted separately before the thread can go.
        try {
            found.delete();
            fail();
        } catch (EntryExistException expected) {
        }
        for (Message entry : found.getEntries()) {
            entry.delete();
        }
        found.findEntry(first.getId()).delete();
        found.delete();
        assertNull(threads.find(thread.getId()));
        found.delete(); // a second delete of the same thread does nothing
    }
}
