/*
 * Tests access control types through Message read checks and AccessControlTable persistence. The
 * four types form a ladder, Public, UserOnly, OwnerOnly, AuthorOnly, with each one shutting out
 * one more kind of reader. A stored control can change type or be deleted, but deletion fails
 * while a stored message refers to it.
 */
package org.quavodor.domain.accesscontrol;

import static org.junit.Assert.*;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.communication.Message;
import org.springframework.dao.DataIntegrityViolationException;

public class AccessControlTest extends ContextTestCase {

    /**
     * Plain ids, not stored users; the rule checks never store a message, so no rows are needed.
     */
    private static final int OWNER = 1, AUTHOR = 2, USER = 3;

    private Message resource(Class<? extends AccessControl> read) {
        // The first control is built from the given type and decides canRead; the second is always
        // Public.
        return new Message(OWNER, AUTHOR, domainFactory.prototype(read), domainFactory.prototype(Public.class));
    }

    /** Anonymous, user, owner, author. */
    private void assertReaders(Class<? extends AccessControl> read, boolean anonymous, boolean user, boolean owner,
            boolean author) {
        Message m = resource(read);
        // The no-argument canRead stands for an anonymous reader.
        assertEquals(read.getSimpleName(), anonymous, m.canRead());
        assertEquals(read.getSimpleName(), user, m.canRead(USER));
        assertEquals(read.getSimpleName(), owner, m.canRead(OWNER));
        assertEquals(read.getSimpleName(), author, m.canRead(AUTHOR));
    }

    @Test
    public void rules() {
        assertReaders(Public.class, true, true, true, true);
        assertReaders(UserOnly.class, false, true, true, true);
        assertReaders(OwnerOnly.class, false, false, true, true);
        assertReaders(AuthorOnly.class, false, false, false, true);
    }

    @Test
    public void resourceWithoutAuthor() throws Exception {
        Message m = resource(OwnerOnly.class);
        // OwnerOnly normally admits the author as well; once the author id is null, id 2 is
        // refused while the owner still passes.
        m.setAuthorId(null);
        assertTrue(m.canRead(OWNER));
        assertFalse(m.canRead(AUTHOR));
        try {
            // readAccess with a null user throws AccessDeniedException instead of returning false.
            m.readAccess((org.quavodor.domain.User) null);
            fail();
        } catch (AccessDeniedException expected) {
        }
    }

    @Test
    public void storeChangeAndDelete() throws Exception {
        AccessControlTable table = bean("accessControlTable");
        AccessControl control = domainFactory.prototype(UserOnly.class);
        control.store();
        AccessControl found = table.get(control.getId());
        assertEquals(control, found);
        assertEquals(UserOnly.class, found.getType());

        // changeTo takes effect in storage at once: a fresh get sees Public without another store
        // call.
        found.changeTo(Public.class);
        assertEquals(Public.class, table.get(control.getId()).getType());

        found.delete();
        // find gives null for the deleted id.
        assertNull(table.find(control.getId()));
    }

    @Test(expected = DataIntegrityViolationException.class)
    public void referencedControlIsKept() throws Exception {
        // Unlike the fixed ids above, owner and author are real stored users. Deleting the read
        // control that the stored message still refers to breaks a database constraint, which is
        // the exception this test expects.
        Message message = domainFactory.prototype(
                new Message(user("alice").getId(), user("alice2").getId(), domainFactory.prototype(Public.class),
                        domainFactory.prototype(OwnerOnly.class)));
        message.store();
        message.getReadAccessControl().delete();
    }
}
