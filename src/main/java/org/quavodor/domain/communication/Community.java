/*
 * Common contract that lets every kind of community be handled the same way: it combines resource,
 * identity, storage and deletion roles and adds membership, posting permission and conversion to
 * another community type. Most user-related operations come in pairs taking either an integer user
 * ID or a User object. The no-argument postAccess and canPost variants take no user at all.
 */
package org.quavodor.domain.communication;

import java.util.Date;

import org.quavodor.domain.Deletable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.Storable;
import org.quavodor.domain.User;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.AccessDeniedException;
import org.quavodor.domain.accesscontrol.Resource;

/**
 * コミュニティ概念アクセス用。<br/>
 * コミュニティ間で統一的にアクセスするための共通のメソッドを用意する。<br/>
 */
public interface Community extends Resource, Identifiable<Community>, Storable, Deletable, Domain {

    /**
     * Narrowed so that the only checked failure of store is CommunityCodeUsedByOtherException.
     */
    @Override
    public void store() throws CommunityCodeUsedByOtherException;

    @Override
    public void delete() throws CannotDeleteCommunityException;

    // コミュニティを別種のコミュニティオブジェクトに変形する。
    public <C extends Community> C changeTo(Class<C> type) throws CannotChangeCommunityException;

    /**
     * changeTo(Class&lt;C&gt; type)がこのコミュニティから、typeへ変化可能かを返す。<br/>
     * @param type 変化したい型
     * @return 実装クラスに依存するが、typeにより変化可能かを返す<br/>
     * @see org.quavodor.domain.communication.Community#changeTo(Class)
     */
    public <C extends Community> boolean canChangeTo(Class<C> type);

    public boolean isMyCommunity();

    public void retrieveMyCommunity(User user);

    public void retrieveOwner();

    public void entry(int userId) throws CannotEntryCommunityException;

    public void entry(User user) throws CannotEntryCommunityException;

    public void cancel(int userId) throws CannotCancelCommunityException;

    public void cancel(User user) throws CannotCancelCommunityException;

    public boolean isDeletable();

    /**
     * postAccess signals refusal by throwing AccessDeniedException, whereas the canPost overloads
     * return a boolean instead of throwing.
     */
    public void postAccess() throws AccessDeniedException;

    public void postAccess(int userId) throws AccessDeniedException;

    public void postAccess(User user) throws AccessDeniedException;

    public boolean canPost();

    public boolean canPost(int userId);

    public boolean canPost(User user);

    public void retrieveLastUpdateDate();

    /**
     * The ID is a nullable Integer, unlike the plain int user IDs taken by entry, cancel,
     * postAccess and canPost.
     */
    public Integer getId();

    public void setId(Integer id);

    public String getCode();

    public void setCode(String code);

    public Message getOverview();

    public void setOverview(Message overview);

    @Override
    public Integer getOwnerId();

    public void setOwnerId(Integer ownerId);

    /**
     * Three separate access controls are held, for reading, writing and posting, each with its own
     * getter and setter.
     */
    public AccessControl getReadAccessControl();

    public void setReadAccessControl(AccessControl accessControl);

    public AccessControl getWriteAccessControl();

    public void setWriteAccessControl(AccessControl accessControl);

    public AccessControl getPostAccessControl();

    public void setPostAccessControl(AccessControl accessControl);

    /**
     * 最終更新日
     */
    public Date getLastUpdateDate();

    public void setLastUpdateDate(Date lastUpdateDate);
}
