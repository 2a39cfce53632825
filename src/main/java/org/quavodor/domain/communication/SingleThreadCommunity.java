/*
 * A community whose messages live in exactly one Thread. Storing a new community, or an existing
 * one for which the DAO finds no thread, creates a Thread with the community's overview, owner and
 * access controls and links it through the community DAO. Reads and posts are passed on to that
 * thread, which retrieveThread loads once and caches. getEntries, getCount, post and getThreadId
 * use the cached field directly, so a retrieve call must come first.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.List;

import org.quavodor.domain.accesscontrol.AccessControl;

public class SingleThreadCommunity extends AbstractCommunity implements
		Serializable {

	private static final long serialVersionUID = -1131508329939121582L;

	/**
	 * Transient, so it is null after deserialization and has to be reloaded through
	 * retrieveThread.
	 */
	private transient Thread thread;
	
	public SingleThreadCommunity() {
	}

	public SingleThreadCommunity(Integer id, String code, Message overview,
			Integer ownerId, AccessControl readAccessControl,
			AccessControl writeAccessControl, AccessControl postAccessControl) {
		super(id, code, overview, ownerId, readAccessControl, writeAccessControl,
				postAccessControl);
	}

	public SingleThreadCommunity(String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl postAccessControl) {
		super(code, overview, ownerId, readAccessControl, writeAccessControl,
				postAccessControl);
	}

	@Override
	public boolean isDeletable() {
		// Loads the thread and refreshes its count from the DAO, so the answer reflects stored
		// entries rather than a stale cache.
		retrieveThread();
		retrieveCount();
		return getCount() == 0;
	}

	@Override
	public void store() throws CommunityCodeUsedByOtherException {
		// registerThread runs after super.store because it passes getId() when linking the thread
		// to this community.
		if (getId() == null) {
			super.store();
			registerThread();
		} else {
			super.store();
			// An existing community gets a thread only when the DAO returns none, so repeated
			// stores do not add more threads.
			List<Thread> threads = getCommunityDao().findThreads(getId());
			if (threads.isEmpty()) {
				registerThread();
			}
		}
	}

	/**
	 * The new thread copies this community's overview, owner and all three access controls, and is
	 * stored before it is linked.
	 */
	private void registerThread() {
		Thread t = getDomainFactory().prototype(Thread.class);
		t.setOverview(getOverview());
		t.setOwnerId(getOwnerId());
		t.setReadAccessControl(getReadAccessControl());
		t.setWriteAccessControl(getWriteAccessControl());
		t.setPostAccessControl(getPostAccessControl());
		t.store();
		getCommunityDao().registerThread(getId(), t.getId());
		thread = t;
	}

	@Override
	public void delete() throws CannotDeleteCommunityException {
		// Thread.delete refuses while entries exist; the exception is wrapped and super.delete is
		// skipped, so the community row stays.
		retrieveThread();
		try {
			thread.delete();
		} catch (EntryExistException e) {
			throw new CannotDeleteCommunityException(e);
		}
		super.delete();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <C extends Community> boolean canChangeTo(Class<C> clazz) {
		// Unsupported types are logged and rejected with an exception rather than returning false.
		if (clazz == SingleThreadCommunity.class) {
			return true;
		} else if (clazz == MultiThreadCommunity.class) {
			return true;
		} else {
			String message = "The community type '" + clazz.getName() + "' not supported.";
			logger.error(message);
			throw new UnsupportedOperationException(message);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected <C extends Community> C doChangeTo(Class<C> clazz) {
		// The same type returns this object; MultiThreadCommunity gets a new object with the same
		// id, code, overview, owner and access controls, and the thread link is not touched here.
		if (clazz == SingleThreadCommunity.class) {
			return (C) this;
		} else if (clazz == MultiThreadCommunity.class) {
			return (C) getDomainFactory().prototype(new MultiThreadCommunity(
					getId(),
					getCode(),
					getOverview(),
					getOwnerId(),
					getReadAccessControl(),
					getWriteAccessControl(),
					getPostAccessControl()));
		}
		String message = "The community type '" + clazz.getName() + "' not supported.";
		logger.error(message);
		throw new UnsupportedOperationException(message);
	}

	@Override
	public void retrieveLastUpdateDate() {
		retrieveThread();
		// Only one entry is fetched (start 0, count 1); with no entries the overview's last update
		// date is used instead.
		retrieveEntries(0, 1);
		if (thread.getEntries().isEmpty()) {
			setLastUpdateDate(getOverview().getLastUpdateDate());
		} else {
			setLastUpdateDate(thread.getEntries().get(0).getRegistrationDate());
		}
	}

	public void retrieveThread() {
		// Exactly one linked thread is accepted: zero or two or more both end in
		// IllegalStateException.
		if (thread == null) {
			List<Thread> threads = getCommunityDao().findThreads(getId());
			if (threads.isEmpty()) {
				String message = "Thread not found.";
				logger.error(message);
				throw new IllegalStateException(message);
			} else if (threads.size() != 1) {
				String message = "This community is multi thread.";
				logger.error(message);
				throw new IllegalStateException(message);
			} else {
				thread = threads.get(0);
			}
		}
	}

	/**
	 * Needs entries loaded first; entries without an author are skipped for the profile lookup.
	 */
	public void retrieveEntryAuthors() {
		for (Message e : getEntries()) {
			e.retrieveAuthor();
			if (e.getAuthor() != null) {
				e.getAuthor().retrieveProfile();
			}
		}
	}

	public int getThreadId() {
		return thread.getId();
	}

	public List<Message> getEntries() {
		return thread.getEntries();
	}

	public void post(Message message) {
		thread.post(message);
	}

	public int getCount() {
		return thread.getCount();
	}

	public void retrieveCount() {
		// Unlike the plain getters, these two load the thread themselves when it is missing.
		if (thread == null) {
			retrieveThread();
		}
		thread.retrieveCount();
	}

	public void retrieveEntries(int no, int num) {
		if (thread == null) {
			retrieveThread();
		}
		thread.retrieveEntries(no, num);
	}

	public Thread getThread() {
		return thread;
	}

}
