package org.quavodor.domain.communication;

import java.io.Serializable;

import org.quavodor.domain.Domain;

/**
 * An entry of a blog: its message, whose id is the entry's id.
 */
public class BlogEntry implements Serializable, Domain {

	private static final long serialVersionUID = -7185062580262416457L;

	private Message entry;

	public BlogEntry() {
	}

	/**
	 * Stores the message. A code clash becomes an unchecked IllegalStateException.
	 */
	public void store() {
		try {
			entry.store();
		} catch (MessageCodeUsedByOtherException e) {
			throw new IllegalStateException(e);
		}
	}

	public Integer getId() {
		return entry.getId();
	}

	public Message getEntry() {
		return entry;
	}

	public void setEntry(Message entry) {
		this.entry = entry;
	}
}
