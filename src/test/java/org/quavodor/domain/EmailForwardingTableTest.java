/*
 * Tests per-user email forwarding settings. install gives a user MAIL and BLOG_COMMENT both set to
 * true, update changes only the kinds in the passed map, and MailTable.isForwarding follows that
 * user's MAIL setting.
 */
package org.quavodor.domain;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.communication.MailTable;

public class EmailForwardingTableTest extends ContextTestCase {

    @Test
    public void installReadAndUpdate() throws Exception {
        EmailForwardingTable forwardings = bean("emailForwardingTable");
        SimpleUser alice = user("alice");
        forwardings.install(alice.getId());
        // EnumMap orders keys by declaration, but Map.equals compares entries only, so find may
        // return any Map implementation.
        Map<EmailForwarding, Boolean> all = new EnumMap<EmailForwarding, Boolean>(EmailForwarding.class);
        all.put(EmailForwarding.MAIL, true);
        all.put(EmailForwarding.BLOG_COMMENT, true);
        assertEquals(all, forwardings.find(alice.getId()));
        // A one-entry map updates just MAIL for this user.
        forwardings.update(alice.getId(), Collections.singletonMap(EmailForwarding.MAIL, false));
        assertFalse(forwardings.find(alice.getId(), EmailForwarding.MAIL));
    }

    @Test
    public void settingsArePerKindAndAccount() throws Exception {
        EmailForwardingTable forwardings = bean("emailForwardingTable");
        MailTable mails = bean("mailTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        forwardings.install(alice.getId());
        forwardings.install(bob.getId());
        forwardings.update(alice.getId(), Collections.singletonMap(EmailForwarding.BLOG_COMMENT, false));
        assertFalse(forwardings.find(alice.getId(), EmailForwarding.BLOG_COMMENT));
        // Turning off BLOG_COMMENT leaves MAIL on, so MailTable still reports forwarding for
        // alice.
        assertTrue(mails.isForwarding(alice.getId()));
        // Bob's settings stay at their installed values after alice's update, so rows are kept per
        // user.
        assertTrue(forwardings.find(bob.getId(), EmailForwarding.BLOG_COMMENT));
        forwardings.update(bob.getId(), Collections.singletonMap(EmailForwarding.MAIL, false));
        // Turning off MAIL for bob is what makes isForwarding false.
        assertFalse(mails.isForwarding(bob.getId()));
    }
}
