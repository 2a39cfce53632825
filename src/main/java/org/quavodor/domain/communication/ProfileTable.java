/*
 * Hands the table-module base its profile data access object and adds one query returning the
 * owners of public profiles. The query's order and size are whatever ProfileDao returns.
 */
package org.quavodor.domain.communication;

import java.util.List;

import org.quavodor.dao.ProfileDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;
import org.quavodor.domain.SimpleUser;

/**
 * Table module for profiles, which are found by their owner's id.
 */
public class ProfileTable extends SimpleTableModule<Profile> {

	private ProfileDao profileDao;

	@Override
	protected SimpleFindable<Profile> getSimpleDao() {
		return profileDao;
	}

	/**
	 * Takes no count, unlike the community lookup, so the length of the list is left entirely to
	 * the data access object.
	 */
	public List<SimpleUser> getPublicProfileOwnersRandomly() {
		return profileDao.findPublicProfileOwnersRandomly();
	}

	public void setProfileDao(ProfileDao profileDao) {
		this.profileDao = profileDao;
	}

}
