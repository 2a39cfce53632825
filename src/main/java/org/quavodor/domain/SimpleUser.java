/*
 * Holds a user's public identity (id, code and name), with value equality over all three, and can
 * load its profile through an injected ProfileTable. identify compares by id alone, whereas equals
 * needs all three fields to match. The profile and its table are transient, so a deserialized user
 * has neither until the table is set again and retrieveProfile runs.
 */
package org.quavodor.domain;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.domain.communication.Profile;
import org.quavodor.domain.communication.ProfileTable;

/**
 * A user as others see it. Its id is the id of its account.
 */
public class SimpleUser implements User, Domain, Serializable {

    private static final long serialVersionUID = 4475029212957366415L;

    /**
     * The account's id, and the only field identify looks at.
     */
    private Integer id;

    private String code;

    private String name;

    /**
     * Null until retrieveProfile runs, and still null afterwards when the user has no profile.
     */
    private transient Profile profile;

    private transient ProfileTable profileTable;

    public SimpleUser() {
    }

    public SimpleUser(Integer id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", id).append("code", code)
                .append("name", name).toString();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof lets a subclass compare equal to a plain SimpleUser with the same three
        // fields.
        if (!(other instanceof SimpleUser)) {
            return false;
        }
        SimpleUser castOther = (SimpleUser) other;
        return new EqualsBuilder().append(id, castOther.id).append(code, castOther.code)
                .append(name, castOther.name).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal users hash alike.
        return new HashCodeBuilder().append(id).append(code).append(name).toHashCode();
    }

    /**
     * False when either id is null.
     */
    public boolean identify(User other) {
        // For example, two users with id 5 but different names identify as the same user, while
        // equals returns false for them.
        if (id == null || other == null || other.getId() == null) {
            return false;
        }
        return id.equals(other.getId());
    }

    /**
     * Loads this user's profile; it stays null when the user has none.
     */
    public void retrieveProfile() {
        // Requires profileTable to be set first. A user made with new or deserialized has none,
        // and this line would throw NullPointerException.
        profile = profileTable.find(id);
    }

    public Profile getProfile() {
        return profile;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileTable(ProfileTable profileTable) {
        this.profileTable = profileTable;
    }

}
