/*
 * Tests SimpleUserTable and SimpleUserDao on users made by ContextTestCase.user. It covers lookup
 * by id, code and name, uniqueness of code and name on install, and the last-access queries that
 * count and list users whose access date is after a cutoff.
 */
package org.quavodor.domain;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.dao.SimpleUserDao;

public class SimpleUserTableTest extends ContextTestCase {

    @Test
    public void installAndFind() throws Exception {
        SimpleUserTable users = bean("simpleUserTable");
        SimpleUserDao dao = bean("simpleUserDao");
        SimpleUser alice = user("alice");
        assertEquals(alice, users.get(alice.getId()));
        assertEquals(alice, users.getByCode("alice"));
        // Name lookup uses the upper-cased name that user() gives, ALICE for code alice.
        assertEquals(alice, dao.findByName("ALICE"));
        assertTrue(users.existsByCode("alice"));
        // existsByCode answers false for an unknown code, while getByCode throws
        // IllegalArgumentException.
        assertFalse(users.existsByCode("bob"));
        try {
            users.getByCode("bob");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void codeAndNameAreUnique() throws Exception {
        SimpleUserTable users = bean("simpleUserTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        try {
            // Reusing alice's code under bob's id fails, and the exception reports the code.
            users.install(new SimpleUser(bob.getId(), "alice", "Other"));
            fail();
        } catch (UserCodeUsedByOtherException e) {
            assertEquals("alice", e.getUserCode());
        }
        try {
            // Reusing alice's name with a fresh code fails with a separate exception type.
            users.install(new SimpleUser(bob.getId(), "other", alice.getName()));
            fail();
        } catch (UserNameUsedByOtherException expected) {
        }
    }

    @Test
    public void lastAccessAndActiveUsers() throws Exception {
        SimpleUserDao dao = bean("simpleUserDao");
        SimpleUser alice = user("alice");
        user("bob");
        // A user with no recorded access has a null date, not a default value.
        assertNull(dao.findLastAccessDate(alice.getId()));
        Date now = dao.getCurrentDate();
        dao.updateLastAccessDate(alice.getId(), now);
        assertEquals(now, dao.findLastAccessDate(alice.getId()));
        // Example: a cutoff one minute before now counts only alice, since bob has no access date.
        // A cutoff equal to now counts nobody, so the comparison is strictly after.
        Date before = new Date(now.getTime() - 60000);
        assertEquals(1, dao.countByLastAccessDateAfter(before));
        assertEquals(alice, dao.findByLastAccessDateAfter(before).get(0));
        assertEquals(0, dao.countByLastAccessDateAfter(now));
    }
}
