/*
 * Tests Profile friendship requests, friend lists, footmarks, self-introductions and blog
 * visibility. The profile helper registers a Public-read, OwnerOnly-write profile through
 * ProfileDao and returns the copy loaded from ProfileTable. stored and blog persist a message or a
 * blog owned by a user. The footmark test inserts Footmark rows with SQL to control their visit
 * times.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.dao.ProfileDao;
import org.quavodor.dao.SelfIntroductionDao;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;

public class ProfileTest extends ContextTestCase {

    /**
     * 86400, the seconds in a day, passed to the footmark merge and lifetime setters.
     */
    private static final int DAY = 60 * 60 * 24;

    private Profile profile(SimpleUser owner) {
        Profile profile = domainFactory.prototype(Profile.class);
        profile.setOwnerId(owner.getId());
        profile.setReadAccessControl(domainFactory.prototype(Public.class));
        profile.setWriteAccessControl(domainFactory.prototype(OwnerOnly.class));
        ((ProfileDao) bean("profileDao")).register(profile);
        // Returns the profile loaded by owner id, not the object just registered.
        return ((ProfileTable) bean("profileTable")).get(owner.getId());
    }

    private Message stored(SimpleUser owner, String subject) throws Exception {
        Message message = message(owner.getId(), subject);
        message.store();
        return message;
    }

    private void blog(SimpleUser owner, String code, Class<? extends AccessControl> read) throws Exception {
        domainFactory.prototype(new Blog(code, stored(owner, code), owner.getId(), domainFactory.prototype(read),
                domainFactory.prototype(OwnerOnly.class), domainFactory.prototype(UserOnly.class))).store();
    }

    @Test
    public void friendsFootmarksIntroductionAndBlogs() throws Exception {
        SimpleUser a = user("alice"), b = user("bob"), c = user("carol");
        Profile alice = profile(a), bob = profile(b), carol = profile(c);
        // subscribe leaves a pending request from alice to bob, which shows among bob's
        // subscribing users until he answers.
        alice.subscribe(b.getId());
        assertTrue(alice.existFriendSubscription(b.getId()));
        bob.retrieveSubscriptingUsers();
        assertEquals(Collections.singleton(a), bob.getSubscriptingUsers());
        bob.allowFriendSubscription(a.getId());
        carol.subscribe(b.getId());
        bob.allowFriendSubscription(c.getId());
        // Allowing alice and carol makes both of them bob's friends. retrieveFriends(1) limits the
        // list to one.
        bob.retrieveFriends();
        assertEquals(new HashSet<SimpleUser>(Arrays.asList(a, c)), new HashSet<SimpleUser>(bob.getFriends()));
        bob.retrieveFriends(1);
        assertEquals(1, bob.getFriends().size());
        // alice's friends-of-friends set holds bob's friends, including alice herself, plus bob.
        assertEquals(new HashSet<SimpleUser>(Arrays.asList(a, b, c)), alice.getFriendsOfFriends());

        // alice visits bob's profile, and her visit is the first footmark bob sees.
        bob.footmark(a.getId());
        bob.retrieveFootmarks();
        assertEquals(a, bob.getFootmarks().get(0).getUser());

        // Stays null until a self-introduction message is registered through SelfIntroductionDao.
        bob.retrieveSelfIntroduction();
        assertNull(bob.getSelfIntroduction());
        ((SelfIntroductionDao) bean("selfIntroductionDao")).register(b.getId(), stored(b, "I am Bob").getId());
        bob.retrieveSelfIntroduction();
        assertEquals("I am Bob", bob.getSelfIntroduction().getSubject(Locale.ENGLISH));

        blog(b, "open", Public.class);
        blog(b, "closed", OwnerOnly.class);
        // Viewed by alice, only the Public blog is listed. Viewed by bob, the owner, both are
        // listed.
        bob.retrieveBlogs(a);
        assertEquals("open", bob.getBlogs().get(0).getCode());
        assertEquals(1, bob.getBlogs().size());
        bob.retrieveBlogs(b);
        assertEquals(2, bob.getBlogs().size());
        // All three profiles use Public read, so all 3 owners come back.
        assertEquals(3, ((ProfileTable) bean("profileTable")).getPublicProfileOwnersRandomly().size());
    }

    /**
     * Allowing makes friendship hold both ways and clears the pending request. removeFriend from
     * one side ends it for both.
     */
    @Test
    public void friendshipIsBothWaysOnAllowAndRemove() throws Exception {
        SimpleUser a = user("alice"), b = user("bob");
        Profile alice = profile(a), bob = profile(b);
        alice.subscribe(b.getId());
        bob.allowFriendSubscription(a.getId());
        assertTrue(alice.isFriend(b.getId()));
        assertTrue(bob.isFriend(a.getId()));
        assertFalse(alice.existFriendSubscription(b.getId()));
        alice.removeFriend(b.getId());
        assertFalse(alice.isFriend(b.getId()));
        assertFalse(bob.isFriend(a.getId()));
    }

    /**
     * Denying drops the request without creating a friendship.
     */
    @Test
    public void denyDropsTheRequest() throws Exception {
        SimpleUser a = user("alice"), b = user("bob");
        Profile alice = profile(a), bob = profile(b);
        alice.subscribe(b.getId());
        bob.denyFriendSubscription(a.getId());
        assertFalse(alice.existFriendSubscription(b.getId()));
        bob.retrieveSubscriptingUsers();
        assertTrue(bob.getSubscriptingUsers().isEmpty());
        assertFalse(bob.isFriend(a.getId()));
    }

    /**
     * A visit by the profile owner leaves no row.
     */
    @Test
    public void footmarksSkipOwnVisitsMergeAndExpire() throws Exception {
        SimpleUser a = user("alice"), b = user("bob"), c = user("carol");
        Profile bob = profile(b);
        bob.footmark(b.getId());
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM Footmark"));
        // Two visits by alice now, plus one row planted two days back: the default merge window
        // shows 2 footmarks, and a three-day window merges all of them into 1.
        bob.footmark(a.getId());
        bob.footmark(a.getId());
        jdbc.update("INSERT INTO Footmark(OwnerId, TargetId, VisitDate) VALUES(?, ?, NOW() - INTERVAL 2 DAY)",
                b.getId(), a.getId());
        bob.retrieveFootmarks();
        assertEquals(2, bob.getFootmarks().size());
        bob.setFootmarkMergeSeconds(3 * DAY);
        bob.retrieveFootmarks();
        assertEquals(1, bob.getFootmarks().size());

        // After the one-day lifetime is set and carol visits, the table holds 3 rows. Retrieval
        // with the default window shows 2, so the two-day-old visit no longer appears.
        bob.setFootmarkLifetime(DAY);
        bob.footmark(c.getId());
        assertEquals(3, jdbc.queryForInt("SELECT COUNT(*) FROM Footmark"));
        bob.setFootmarkMergeSeconds(Profile.DEFAULT_FOOTMARK_MERGE_SECONDS);
        bob.retrieveFootmarks();
        assertEquals(2, bob.getFootmarks().size());
    }
}
