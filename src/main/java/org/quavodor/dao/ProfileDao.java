/*
 * Declares profile storage with the generic register, find and update, plus lookup by owner code
 * and the read access control of a profile id. It also draws random owners of public profiles,
 * either with a requested count or without one.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.communication.Profile;

/**
 * プロフィールのデータを管理する。
 * 
 *
 */
public interface ProfileDao extends Registerable<Profile>, SimpleFindable<Profile>,
		Updatable<Profile>, Dao {
	
	public void register(Profile profile);
	
	public Profile findByOwnerCode(String ownerCode);
	
	public AccessControl findReadAccessControl(int profileId);
	
	/**
	 * プロフィールを公開しているオーナーをランダムに検索する。
	 * @return オーナーのリスト
	 */
	public List<SimpleUser> findPublicProfileOwnersRandomly();

	/**
	 * プロフィールを公開しているオーナーをランダムに検索する。
	 * @param numberOfOwners オーナーの数
	 * @return オーナーのリスト
	 */
	public List<SimpleUser> findPublicProfileOwnersRandomly(int numberOfOwners);
	
	public void update(Profile profile);
}
