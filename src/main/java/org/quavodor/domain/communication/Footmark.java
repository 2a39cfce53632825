/*
 * Serializable record pairing a visiting user with the date of the visit. Both fields are final
 * and set once in the constructor, and the getters return those same objects, not copies.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.Date;

import org.quavodor.domain.User;

/**
 * A visit to a profile: who came, and when.
 */
public class Footmark implements Serializable {

	private static final long serialVersionUID = -2416716286713839178L;

	private final User user;

	private final Date date;

	public Footmark(User user, Date date) {
		this.user = user;
		this.date = date;
	}

	public User getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}
}
