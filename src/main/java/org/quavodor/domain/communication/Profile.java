package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.quavodor.dao.FootmarkDao;
import org.quavodor.dao.FriendDao;
import org.quavodor.dao.FriendSubscriptionDao;
import org.quavodor.dao.SelfIntroductionDao;
import org.quavodor.domain.Domain;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.User;
import org.quavodor.domain.accesscontrol.AbstractResource;

/**
 * Profile of a user. Retrieves the information related to the user, such as
 * the self introduction, friends, friend subscriptions, footmarks and blogs.
 *
 */
public class Profile extends AbstractResource implements Serializable, Domain {
	/**
	 * 60 * 60 * 24 * 31 = 2,678,400 seconds.
	 */
	public static final int DEFAULT_FOOTMARK_LIFETIME = 60 * 60 * 24 * 31; // 31days
	/**
	 * 86,400 seconds, which is one day.
	 */
	public static final int DEFAULT_FOOTMARK_MERGE_SECONDS = 60 * 60 * 24;
	private static final long serialVersionUID = 6164839823617344324L;
	private transient Message selfIntroduction;
	private transient Set<SimpleUser> subscriptingUsers;
	private transient List<SimpleUser> friends;
	private transient List<Footmark> footmarks;
	private transient List<Blog> blogs;
	private transient SelfIntroductionDao selfIntroductionDao;
	private transient MessageTable messageTable;
	private transient BlogTable blogTable;
	private transient FootmarkDao footmarkDao;
	private transient FriendDao friendDao;
	private transient FriendSubscriptionDao friendSubscriptionDao;
	/**
	 * These are transient, so after deserialization both are 0, not the defaults, until the
	 * setters are called again.
	 */
	private transient int footmarkLifetime = DEFAULT_FOOTMARK_LIFETIME;
	private transient int footmarkMergeSeconds = DEFAULT_FOOTMARK_MERGE_SECONDS;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		if (!(other instanceof Profile)) {
			return false;
		}

		return super.buildEqualsBuilder(eb, other);
	}

	/**
	 * Retrieves the self introduction.
	 */
	public void retrieveSelfIntroduction() {
		int messageId = selfIntroductionDao.findMessageId(getOwnerId());
		this.selfIntroduction = messageTable.find(messageId);
	}

	/**
	 * Retrieves all the friends.
	 */
	public void retrieveFriends() {
		// Copied into a list because findByUserId returns a Set.
		friends = new ArrayList<SimpleUser>(friendDao.findByUserId(getOwnerId()));
	}

	/**
	 * Retrieve a certain number of friends at random.
	 *
	 * @param max
	 *            the maximum to retrieve
	 */
	public void retrieveFriends(int max) {
		friends = friendDao.findRandomly(getOwnerId(), max);
	}

	/**
	 * Checks whether you are in the friend list.
	 *
	 * @param friendId
	 *            the id of friend
	 * @return true if the id contains in the friend list
	 */
	public boolean isFriend(int friendId) {
		return friendDao.find(getOwnerId(), friendId) != null;
	}

	/**
	 * Registers a friend subscription from the owner to the user.
	 *
	 * @param userId
	 *            the user id
	 */
	public void subscribe(int userId) {
		// The target user comes first and the owner second, the same order that
		// existFriendSubscription uses.
		friendSubscriptionDao.register(userId, getOwnerId());
	}

	/**
	 * Checks whether the user has been registered in the subscription list.
	 *
	 * @param userId
	 *            the user id
	 * @return
	 *         true if the user id contains in the friend subscription list.
	 */
	public boolean existFriendSubscription(int userId) {
		return friendSubscriptionDao.find(userId, getOwnerId()) != null;
	}

	/**
	 * Retrieve all the users that pre-registered for the mutual approved as a friend.
	 */
	public void retrieveSubscriptingUsers() {
		subscriptingUsers = friendSubscriptionDao.findByFromId(getOwnerId());
	}

	/**
	 * Approval of mutual add friends.
	 *
	 * @param userId
	 *            the id of the user
	 */
	public void allowFriendSubscription(int userId) {
		// Delete that subscription
		friendSubscriptionDao.delete(getOwnerId(), userId);
		// Subscriptions in both directions are cleared. Friendship is then registered both ways,
		// so each user appears in the other's list.
		friendSubscriptionDao.delete(userId, getOwnerId());
		// Register each other as friends
		friendDao.register(getOwnerId(), userId);
		friendDao.register(userId, getOwnerId());
	}

	/**
	 * Against the approval of an application for friendship. Be deleted from the subscription list just.
	 *
	 * @param userId
	 *            the id of application sender
	 */
	public void denyFriendSubscription(int userId) {
		friendSubscriptionDao.delete(getOwnerId(), userId);
		friendSubscriptionDao.delete(userId, getOwnerId());
	}

	/**
	 * Delete the accredited friends. Removed from the friend list of each other.
	 *
	 * @param friendId
	 *            the id of friend
	 */
	public void removeFriend(int friendId) {
		friendDao.delete(getOwnerId(), friendId);
		// Both directions are deleted, the reverse of allowFriendSubscription.
		friendDao.delete(friendId, getOwnerId());
	}

	/**
	 *
	 * @return
	 */
	public Set<SimpleUser> getFriendsOfFriends() {
		Set<SimpleUser> myFriends = friendDao.findByUserId(getOwnerId());
		// The result holds the direct friends plus their friends. When friendships are registered
		// both ways, the owner is also included as a friend of each friend.
		Set<SimpleUser> set = new HashSet<SimpleUser>(myFriends);
		for (SimpleUser friend : myFriends) {
			set.addAll(friendDao.findByUserId(friend.getId()));
		}
		return set;
	}

	/**
	 * Retrieve the Profile of a friend.
	 */
	public void retrieveProfileOfFriends() {
		// All friends are loaded only when none are loaded yet. A list from retrieveFriends(max)
		// is used as it is.
		if (friends == null) {
			retrieveFriends();
		}
		for (SimpleUser u : friends) {
			u.retrieveProfile();
		}
	}

	/**
	 * Leave a footmark.
	 *
	 * @param userId
	 *            the id of user who leaved the footmark
	 */
	public void footmark(int userId) {
		// Visits to one's own profile are not recorded.
		if (getOwnerId() == userId) {
			return;
		}
		footmarkDao.register(getOwnerId(), userId);
		// Each new footmark also prunes footmarks older than footmarkLifetime seconds, which is 31
		// days by default.
		footmarkDao.deleteOld(footmarkLifetime);
	}

	/**
	 * Retrieve all footmarks.
	 */
	public void retrieveFootmarks() {
		footmarks = merge(footmarkDao.findByOwnerId(getOwnerId()));
	}

	// Drops a footmark when an earlier one of the same user lies within the merge period.
	private List<Footmark> merge(List<Footmark> footmarks) {
		List<Footmark> newFootmarks = new ArrayList<Footmark>();
		for (int i = 0; i < footmarks.size(); i++) {
			User user = footmarks.get(i).getUser();
			boolean merged = false;
			for (int j = 0; j < i; j++) {
				if (user.identify(footmarks.get(j).getUser())) {
					// The times are calculated in milliseconds
					long timeI = footmarks.get(i).getDate().getTime();
					long timeJ = footmarks.get(j).getDate().getTime();
					// Footmark i is compared with every earlier footmark, whether kept or dropped.
					// With a newest-first list at 0, 20 and 40 hours, the second is dropped
					// because it is 20h from the first. The third is dropped too because it is 20h
					// from the second, even though the one kept is 40h away. 1000L keeps the
					// product in long. For example, 31 days * 1000 = 2,678,400,000 would exceed
					// the int range.
					if (timeJ - timeI < footmarkMergeSeconds * 1000L) {
						merged = true;
						break;
					}
				}
			}
			if (!merged) {
				newFootmarks.add(footmarks.get(i));
			}
		}
		return newFootmarks;
	}

	/**
	 * Retrieve all blogs.
	 */
	public void retrieveBlogs() {
		blogs = blogTable.findByOwnerId(getOwnerId());
	}

	/**
	 * Retrieve the blogs the user can read.
	 *
	 * @param user
	 *            user
	 */
	public void retrieveBlogs(User user) {
		blogs = blogTable.findByOwnerId(getOwnerId());
		// Blogs are collected first and removed afterwards to avoid
		// ConcurrentModificationException. The list from findByOwnerId must be modifiable.
		Set<Blog> dels = new HashSet<Blog>();
		for (Blog b : blogs) {
			if (!b.canRead(user)) {
				dels.add(b);
			}
		}
		for (Blog b : dels) {
			blogs.remove(b);
		}
	}

	/**
	 * Retrieve entries. The starting point and number of retrieved.
	 *
	 * @param no
	 *            The starting point
	 * @param num
	 *            The number to retrieve
	 */
	public void retrieveBlogEntries(int no, int num) {
		// retrieveBlogs must be called first, otherwise blogs is null.
		for (Blog b : blogs) {
			b.retrieveEntries(no, num);
		}
	}

	/**
	 *
	 * @return
	 */
	public Message getSelfIntroduction() {
		return selfIntroduction;
	}

	/**
	 *
	 * @return
	 */
	public Set<SimpleUser> getSubscriptingUsers() {
		return subscriptingUsers;
	}

	/**
	 *
	 * @return
	 */
	public List<SimpleUser> getFriends() {
		return friends;
	}

	/**
	 *
	 * @return
	 */
	public List<Footmark> getFootmarks() {
		return footmarks;
	}

	/**
	 *
	 * @return
	 */
	public List<Blog> getBlogs() {
		return blogs;
	}

	/**
	 *
	 * @param blogs
	 */
	public void setBlogs(List<Blog> blogs) {
		this.blogs = blogs;
	}

	/**
	 *
	 * @param selfIntroductionDao
	 */
	public void setSelfIntroductionDao(SelfIntroductionDao selfIntroductionDao) {
		this.selfIntroductionDao = selfIntroductionDao;
	}

	/**
	 *
	 * @param messageTable
	 */
	public void setMessageTable(MessageTable messageTable) {
		this.messageTable = messageTable;
	}

	/**
	 *
	 * @param blogTable
	 */
	public void setBlogTable(BlogTable blogTable) {
		this.blogTable = blogTable;
	}

	/**
	 *
	 * @param footmarkDao
	 */
	public void setFootmarkDao(FootmarkDao footmarkDao) {
		this.footmarkDao = footmarkDao;
	}

	/**
	 *
	 * @param friendDao
	 */
	public void setFriendDao(FriendDao friendDao) {
		this.friendDao = friendDao;
	}

	/**
	 *
	 * @param friendSubscriptionDao
	 */
	public void setFriendSubscriptionDao(FriendSubscriptionDao friendSubscriptionDao) {
		this.friendSubscriptionDao = friendSubscriptionDao;
	}

	/**
	 *
	 * @param footmarkLifetime
	 */
	public void setFootmarkLifetime(int footmarkLifetime) {
		this.footmarkLifetime = footmarkLifetime;
	}

	/**
	 *
	 * @param footmarkMergeSeconds
	 */
	public void setFootmarkMergeSeconds(int footmarkMergeSeconds) {
		this.footmarkMergeSeconds = footmarkMergeSeconds;
	}
}
