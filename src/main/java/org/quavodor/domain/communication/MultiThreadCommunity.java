package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.quavodor.domain.accesscontrol.AccessControl;

/**
 *
 *
 */
public class MultiThreadCommunity extends AbstractCommunity implements Serializable {
	/** Serial version UID */
	private static final long serialVersionUID = -5904029361837475679L;
	/**
	 * The threads are loaded once and then cached. They stay null while the community has no id,
	 * and registerThread drops this list.
	 */
	private transient List<Thread> threads;

	/**
	 *
	 */
	public MultiThreadCommunity() {
	}

	/**
	 *
	 * @param id
	 * @param code
	 * @param overview
	 * @param ownerId
	 * @param readAccessControl
	 * @param writeAccessControl
	 * @param postAccessControl
	 */
	public MultiThreadCommunity(Integer id, String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl, AccessControl postAccessControl) {
		super(id, code, overview, ownerId, readAccessControl, writeAccessControl, postAccessControl);
	}

	/**
	 *
	 * @param code
	 * @param overview
	 * @param ownerId
	 * @param readAccessControl
	 * @param writeAccessControl
	 * @param postAccessControl
	 */
	public MultiThreadCommunity(String code, Message overview, Integer ownerId, AccessControl readAccessControl,
			AccessControl writeAccessControl, AccessControl postAccessControl) {
		super(code, overview, ownerId, readAccessControl, writeAccessControl, postAccessControl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDeletable() {
		// Without an id, threads stays null: an unsaved community has no threads.
		retrieveThreads();
		return threads == null || threads.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <C extends Community> boolean canChangeTo(Class<C> clazz) {
		if (clazz == SingleThreadCommunity.class) {
			// An unsaved community has no threads, so it may always change. A stored one may
			// change only while it has at most one thread.
			if (getId() == null) {
				return true;
			}
			retrieveThreads();
			return threads.size() <= 1;

		}
		if (clazz == MultiThreadCommunity.class) {
			return true;
		}
		String message = "The community type '" + clazz.getName() + "' not supported.";
		logger.error(message);
		throw new UnsupportedOperationException(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <C extends Community> C doChangeTo(Class<C> clazz) {
		if (clazz == SingleThreadCommunity.class) {
			// The single-thread community keeps this id, code, overview, owner and access
			// controls. Changing to the same type returns this object unchanged.
			return (C) getDomainFactory().prototype(
					new SingleThreadCommunity(getId(), getCode(), getOverview(), getOwnerId(), getReadAccessControl(),
							getWriteAccessControl(), getPostAccessControl()));
		}
		if (clazz == MultiThreadCommunity.class) {
			return (C) this;
		}
		String message = "The community type '" + clazz.getName() + "' not supported.";
		logger.error(message);
		throw new UnsupportedOperationException(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void retrieveLastUpdateDate() {
		retrieveThreads();
		if (threads.isEmpty()) {
			// With no threads, the overview's registration date serves as the last update date.
			setLastUpdateDate(getOverview().getRegistrationDate());
		} else {
			Thread.retrieveLastUpdateDate(threads);
			for (Thread t : threads) {
				t.retrieveEntries(0, 1);
			}
			Thread t = Collections.max(threads, new Comparator<Thread>() {
				public int compare(Thread t1, Thread t2) {
					// Every thread must have a non-null last update date, or the comparison fails.
					return t1.getLastUpdateDate().compareTo(t2.getLastUpdateDate());
				}
			});
			setLastUpdateDate(t.getLastUpdateDate());
		}
	}

	/**
	 *
	 * @param thread
	 */
	public void registerThread(Thread thread) {
		// The thread is stored first so that it has an id to link. The cached threads list is
		// dropped, so the next retrieveThreads reads it again.
		thread.store();
		getCommunityDao().registerThread(getId(), thread.getId());
		threads = null;
	}

	/**
	 *
	 */
	public void retrieveThreads() {
		if (threads == null && getId() != null) {
			this.threads = getCommunityDao().findThreads(getId());
		}
	}

	/**
	 *
	 * @return
	 */
	public List<Thread> getThreads() {
		return threads;
	}

}
