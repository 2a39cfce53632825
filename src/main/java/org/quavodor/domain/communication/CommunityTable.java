/*
 * Hands the shared table-module base its data access object for communities. Random
 * public-community lookup and lookup by code go to that same injected object.
 */
package org.quavodor.domain.communication;

import java.util.List;

import org.quavodor.dao.CommunityDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;

/**
 * Table module for communities.
 */
public class CommunityTable extends SimpleTableModule<Community> {

	/**
	 * Set only through setCommunityDao. Until then it is null, so getSimpleDao returns null and
	 * both lookup methods here throw NullPointerException.
	 */
	private CommunityDao communityDao;

	@Override
	protected SimpleFindable<Community> getSimpleDao() {
		return communityDao;
	}

	public List<Community> findPublicCommunitiesRandomly(int numberOfCommunities) {
		return communityDao.findPublicCommunitiesRandomly(numberOfCommunities);
	}

	/**
	 * Null when no community has this code.
	 */
	public Community findByCode(String code) {
		return communityDao.findByCode(code);
	}

	public void setCommunityDao(CommunityDao communityDao) {
		this.communityDao = communityDao;
	}

}
