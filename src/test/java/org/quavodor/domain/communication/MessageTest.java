/*
 * Tests Message persistence through MessageTable: generated codes, per-locale subject and body
 * entries, registration and update dates, cascading deletion, code uniqueness and locale checks.
 * The coded helper builds an unstored message with the given code, where null lets store generate
 * one, and with Public read and OwnerOnly write controls.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;

public class MessageTest extends ContextTestCase {

    /**
     * Passes the owner id for both int arguments of the constructor.
     */
    private Message coded(int ownerId, String code) {
        return domainFactory.prototype(new Message(code, ownerId, ownerId, domainFactory.prototype(Public.class),
                domainFactory.prototype(OwnerOnly.class)));
    }

    @Test
    public void storeUpdateAndDelete() throws Exception {
        MessageTable messages = bean("messageTable");
        int owner = user("alice").getId();
        Message message = coded(owner, null);
        // English and Japanese are each set once, so the loaded entry map holds 2 entries.
        message.setSubject("Hello", Locale.ENGLISH);
        message.setBody("こんにちは", Locale.JAPANESE);
        message.store();
        assertTrue(message.getCode().matches("[a-z0-9]{32}"));

        Message found = messages.getByCode(message.getCode());
        assertEquals(message.getId(), found.getId());
        assertEquals("Hello", found.getSubject(Locale.ENGLISH));
        assertEquals("こんにちは", found.getBody(Locale.JAPANESE));
        assertEquals(2, found.getEntryMap().size());

        Date registered = found.getRegistrationDate();
        // Moves the stored registration date back an hour. After the next store it must read
        // registered minus 3600000 ms, which shows that updating keeps the stored registration
        // date, while the last update date moves past it.
        jdbc.update("UPDATE Message SET RegistrationDate = RegistrationDate - INTERVAL 1 HOUR");
        found.setSubject("Changed", Locale.ENGLISH);
        found.store();
        Message updated = messages.get(message.getId());
        assertEquals("Changed", updated.getSubject(Locale.ENGLISH));
        assertEquals(registered.getTime() - 3600000, updated.getRegistrationDate().getTime());
        assertTrue(updated.getLastUpdateDate().after(updated.getRegistrationDate()));

        // Deleting removes the message together with its entry rows and its access-control rows.
        // Both of those counts drop to 0.
        updated.delete();
        assertNull(messages.find(message.getId()));
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM MessageEntry"));
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM AccessControl"));
    }

    /**
     * A used code is refused on insert, and also on update after setCode.
     */
    @Test
    public void codeIsUnique() throws Exception {
        int owner = user("alice").getId();
        coded(owner, "info").store();
        try {
            coded(owner, "info").store();
            fail();
        } catch (MessageCodeUsedByOtherException expected) {
        }
        Message other = coded(owner, "other");
        other.store();
        other.setCode("info");
        try {
            other.store();
            fail();
        } catch (MessageCodeUsedByOtherException expected) {
        }
    }

    /**
     * FRENCH is refused with IllegalArgumentException, while English and Japanese are accepted in
     * storeUpdateAndDelete.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesUnavailableLocale() {
        coded(1, null).setEntryMap(Collections.singletonMap(Locale.FRENCH, new MessageEntry("s", "b")));
    }
}
