/*
 * Tests Account persistence through AccountTable: storing and updating roles and status, lookup by
 * mail address and by temporary key, refusal of a duplicate address or an unencrypted password,
 * and the lifetime of temporary auth keys. Each test starts from the emptied database that
 * ContextTestCase prepares.
 */
package org.quavodor.domain;

import static org.junit.Assert.*;

import java.util.EnumSet;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.domain.Account.Role;
import org.quavodor.domain.Account.Status;

public class AccountTest extends ContextTestCase {

    /**
     * Encrypted but not yet stored; tests call store when they need a row.
     */
    private Account account(String mailAddr) {
        Account account = domainFactory.prototype(new Account(mailAddr, "secret", Status.AVAILABLE, Role.ROLE_USER));
        account.encrypt();
        return account;
    }

    @Test
    public void storeUpdateAndFindByMailAddr() throws Exception {
        AccountTable accounts = bean("accountTable");
        Account account = account("a@example.com");
        account.store();
        Account found = accounts.findByMailAddr("a@example.com");
        assertEquals(account.getId(), found.getId());
        // The password read back is a fixed string instead of "secret", so the stored value is
        // what encrypt produced; changing the encryption changes this expected value.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", found.getPassword());
        assertEquals(EnumSet.of(Role.ROLE_USER), found.getRoles());

        // setRoles replaces the whole set rather than adding to it, as the ROLE_ADMIN-only
        // assertion below shows.
        found.setRoles(EnumSet.of(Role.ROLE_ADMIN));
        found.setStatus(Status.LOCKED);
        found.store();
        Account updated = accounts.get(account.getId());
        assertEquals(EnumSet.of(Role.ROLE_ADMIN), updated.getRoles());
        assertEquals(Status.LOCKED, updated.getStatus());
        // An unknown address gives null instead of an exception.
        assertNull(accounts.findByMailAddr("nobody@example.com"));

        // An empty role set must survive a store and a reload as empty.
        updated.clearRoles();
        updated.store();
        assertTrue(accounts.get(account.getId()).getRoles().isEmpty());
    }

    @Test
    public void refusesUsedMailAddrAndPlainPassword() throws Exception {
        account("a@example.com").store();
        try {
            // A second new account with the same address fails on store, and the exception names
            // the address.
            account("a@example.com").store();
            fail();
        } catch (MailAddrUsedByOtherException e) {
            assertEquals("a@example.com", e.getMailAddr());
        }
        Account other = account("b@example.com");
        other.store();
        // Moving an already stored account onto another account's address fails the same way on
        // update.
        other.setMailAddr("a@example.com");
        try {
            other.store();
            fail();
        } catch (MailAddrUsedByOtherException expected) {
        }
        // Never passed through encrypt, so store refuses it with IllegalStateException.
        Account plain = domainFactory.prototype(new Account("c@example.com", "x", Status.AVAILABLE, Role.ROLE_USER));
        try {
            plain.store();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void temporaryAuthKeys() throws Exception {
        AccountTable accounts = bean("accountTable");
        Account account = account("a@example.com");
        account.store();
        account.retrieveTemporaryAuthKey();
        String key = account.getTemporaryAuthKey();
        // The key is 32 lowercase letters or digits, and asking again while it is fresh returns
        // the same key.
        assertTrue(key.matches("[a-z0-9]{32}"));
        account.retrieveTemporaryAuthKey();
        assertEquals(key, account.getTemporaryAuthKey());
        assertEquals(account.getId(), accounts.findByTemporaryAuthKey(key).getId());

        // an expired key is replaced on the next request
        jdbc.update("UPDATE TemporaryAuthKey SET GeneratedDate = NOW() - INTERVAL 2 DAY");
        // After the row is backdated by two days, the next request makes a new key and the old one
        // no longer finds the account.
        account.retrieveTemporaryAuthKey();
        assertFalse(key.equals(account.getTemporaryAuthKey()));
        assertNull(accounts.findByTemporaryAuthKey(key));

        // Deleting clears the key on the object and removes its row; the count is zero because
        // only this account had a key.
        account.deleteTemporaryAuthKey();
        assertNull(account.getTemporaryAuthKey());
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM TemporaryAuthKey"));
    }
}
