/*
 * Exercises community storage and behaviour against the database prepared by ContextTestCase,
 * using its user, message and control helpers. The community helper fills any AbstractCommunity
 * subtype with a code, an overview message, an owner, a chosen read control and a UserOnly post
 * control, then stores it and returns the instance it was given. The thread helper builds a Thread
 * that is not yet stored. The tests cover posting to and deleting a single-thread community,
 * joining and leaving, member pruning when read access narrows, switching a multi-thread
 * community's kind, and listing public communities.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.dao.CommunityDao;
import org.quavodor.domain.User;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;

public class CommunityTest extends ContextTestCase {

    private <C extends AbstractCommunity> C community(C community, String code, int ownerId,
            Class<? extends AccessControl> read) throws Exception {
        community.setCode(code);
        community.setOverview(message(ownerId, code));
        community.setOwnerId(ownerId);
        community.setReadAccessControl(control(read));
        community.setPostAccessControl(control(UserOnly.class));
        // Stored at once, so each test can look the community up by its code as soon as this
        // helper returns.
        domainFactory.prototype(community).store();
        return community;
    }

    /**
     * Read control is Public, then OwnerOnly, then UserOnly. The thread is not stored here;
     * registerThread receives it as built.
     */
    private Thread thread(int ownerId) {
        return domainFactory.prototype(new Thread(message(ownerId, "topic"), Thread.Status.AVAILABLE, ownerId,
                control(Public.class), control(OwnerOnly.class), control(UserOnly.class)));
    }

    @Test
    public void singleThreadCommunity() throws Exception {
        CommunityTable communities = bean("communityTable");
        int alice = user("alice").getId();
        int bob = user("bob").getId();
        community(new SingleThreadCommunity(), "cats", alice, Public.class);

        SingleThreadCommunity found = (SingleThreadCommunity) communities.findByCode("cats");
        // The helper never sets a write control, so the OwnerOnly type seen here is supplied by
        // the community itself on store or load.
        assertEquals(OwnerOnly.class, found.getWriteAccessControl().getType());
        // Loads the community's thread before canPost and post are used on it.
        found.retrieveThread();
        assertTrue(found.canPost(bob));
        // A null user is refused because the helper always sets UserOnly as the post control.
        assertFalse(found.canPost((User) null));
        found.post(message(bob, "meow"));
        // The last update date is only filled after this explicit retrieve. After bob's post, the
        // DAO's newest-first listing puts cats at index 0.
        found.retrieveLastUpdateDate();
        assertNotNull(found.getLastUpdateDate());
        assertEquals("cats", ((CommunityDao) bean("communityDao")).findOrderByLastUpdateDateDesc(0, 10).get(0).getCode());

        // Delete is refused while the thread still holds bob's entry. Once that one entry is
        // deleted, the community can go, and the Thread count of 0 shows its thread is removed
        // with it.
        try {
            found.delete();
            fail();
        } catch (CannotDeleteCommunityException expected) {
        }
        found.retrieveEntries(0, 1);
        found.getEntries().get(0).delete();
        communities.get(found.getId()).delete();
        assertNull(communities.findByCode("cats"));
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM Thread"));
    }

    /**
     * The owner counts as a member, so after bob joins, the member count is 2.
     */
    @Test
    public void entryAndCancel() throws Exception {
        CommunityDao dao = bean("communityDao");
        int alice = user("alice").getId();
        int bob = user("bob").getId();
        Community cats = community(new MultiThreadCommunity(), "cats", alice, Public.class);
        cats.entry(bob);
        assertEquals(2, dao.findCommunityUserIds(cats.getId()).size());
        assertEquals("cats", dao.findMyCommunities(bob).get(0).getCode());
        // isMyCommunity only holds after retrieveMyCommunity is given the user object loaded from
        // simpleUserTable.
        cats.retrieveMyCommunity(((org.quavodor.domain.SimpleUserTable) bean("simpleUserTable")).get(bob));
        assertTrue(cats.isMyCommunity());
        // Joining twice and joining with a null user both throw CannotEntryCommunityException.
        try {
            cats.entry(bob);
            fail();
        } catch (CannotEntryCommunityException expected) {
        }
        try {
            cats.entry((User) null);
            fail();
        } catch (CannotEntryCommunityException expected) {
        }
        // The owner cannot leave her own community.
        try {
            cats.cancel(alice);
            fail();
        } catch (CannotCancelCommunityException expected) {
        }
        cats.cancel(bob);
        assertTrue(dao.findMyCommunities(bob).isEmpty());
        // Leaving a second time throws, just as joining twice did.
        try {
            cats.cancel(bob);
            fail();
        } catch (CannotCancelCommunityException expected) {
        }
    }

    /**
     * bob joins a Public community. Changing read access to OwnerOnly and storing drops him, so
     * the member count goes from 2 to 1 and only the owner remains.
     */
    @Test
    public void narrowingReadAccessRemovesMembers() throws Exception {
        int alice = user("alice").getId();
        int bob = user("bob").getId();
        Community cats = community(new MultiThreadCommunity(), "cats", alice, Public.class);
        cats.entry(bob);
        cats.setReadAccessControl(control(OwnerOnly.class));
        cats.store();
        assertEquals(1, ((CommunityDao) bean("communityDao")).findCommunityUserIds(cats.getId()).size());
    }

    /**
     * A new community with no threads is deletable, and its last update date equals the overview
     * message's registration date. After two threads are registered, neither changing kind nor
     * deleting is allowed.
     */
    @Test
    public void multiThreadCommunityAndChange() throws Exception {
        CommunityTable communities = bean("communityTable");
        int alice = user("alice").getId();
        MultiThreadCommunity cats = community(new MultiThreadCommunity(), "cats", alice, Public.class);
        assertTrue(cats.isDeletable());
        cats.retrieveLastUpdateDate();
        assertEquals(cats.getOverview().getRegistrationDate(), cats.getLastUpdateDate());
        Thread first = thread(alice);
        cats.registerThread(first);
        cats.registerThread(thread(alice));

        MultiThreadCommunity found = (MultiThreadCommunity) communities.findByCode("cats");
        assertFalse(found.canChangeTo(SingleThreadCommunity.class));
        try {
            found.changeTo(SingleThreadCommunity.class);
            fail();
        } catch (CannotChangeCommunityException expected) {
        }
        assertNotNull(found.findThread(first.getId()));
        try {
            found.delete();
            fail();
        } catch (CannotDeleteCommunityException expected) {
        }

        // dogs has no threads, so changeTo succeeds. It returns a SingleThreadCommunity that must
        // be stored before findByCode reports the new type, and that community then has a thread.
        Community dogs = community(new MultiThreadCommunity(), "dogs", alice, UserOnly.class);
        SingleThreadCommunity single = dogs.changeTo(SingleThreadCommunity.class);
        single.store();
        assertTrue(communities.findByCode("dogs") instanceof SingleThreadCommunity);
        single.retrieveThread();
        assertNotNull(single.getThread());
    }

    /**
     * Only the Public community counts as public. A random pick of up to 10 therefore returns just
     * "open".
     */
    @Test
    public void publicCommunities() throws Exception {
        CommunityDao dao = bean("communityDao");
        int alice = user("alice").getId();
        community(new MultiThreadCommunity(), "open", alice, Public.class);
        community(new SingleThreadCommunity(), "members", alice, UserOnly.class);
        assertEquals(1, dao.findPublicCommunities().size());
        assertEquals("open", ((CommunityTable) bean("communityTable")).findPublicCommunitiesRandomly(10).get(0).getCode());
    }
}
