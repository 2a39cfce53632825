/*
 * Persists one profile per user, keyed by the owner's user id in OwnerId rather than by a
 * generated key. Rows hold only the owner and the ids of read and write access controls, which the
 * row mapper resolves through AccessControlTable. Joined queries reuse the row mappers of the
 * beans named accessControlDao and simpleUserDao. The public-profile lists select users whose
 * profile's read access control row names the Public class.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.ProfileDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.AccessControlTable;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.communication.Profile;

@Repository("profileDao")
public class ProfileDaoImpl extends SimpleDaoSupport<Profile> implements ProfileDao {

    /**
     * Only OwnerId and the two access control ids are mapped; other columns in the row are
     * ignored.
     */
    private static class ProfileRowMapper implements ParameterizedRowMapper<Profile> {

        private DomainFactory domainFactory;
        private AccessControlTable accessControlTable;
        
        public ProfileRowMapper(DomainFactory domainFactory, AccessControlTable accessControlTable) {
            this.domainFactory = domainFactory;
            this.accessControlTable = accessControlTable;
        }
        
        public Profile mapRow(ResultSet rs, int rowNum) throws SQLException {
            Profile profile = domainFactory.prototype(Profile.class);
            
            profile.setOwnerId(rs.getInt("OwnerId"));
            
            profile.setReadAccessControl(accessControlTable.find(rs.getInt("ReadAccessControlId")));
            profile.setWriteAccessControl(accessControlTable.find(rs.getInt("WriteAccessControlId")));
            
            return profile;
        }
        
    }

    @Autowired
    private AccessControlTable accessControlTable;
    /**
     * Both beans serve only as row mapper sources, so joined rows map to AccessControl and
     * SimpleUser objects.
     */
    @Resource(name="accessControlDao")
    private RowMapperFactory<AccessControl> accessControlRowMapperFactory;
    @Resource(name="simpleUserDao")
    private RowMapperFactory<SimpleUser> simpleUserRowMapperFactory;
    
    public ParameterizedRowMapper<Profile> createRowMapper() {
        return new ProfileRowMapper(getDomainFactory(), accessControlTable);
    }

    protected Map<String, Object> toColumnValueMap(Profile profile) {
        Map<String, Object> args = super.toColumnValueMap(profile);
        args.put("ReadAccessControlId", profile.getReadAccessControl().getId());
        args.put("WriteAccessControlId", profile.getWriteAccessControl().getId());
        return args;
    }

    /**
     * OwnerId is both the key used by find, delete and update and a value the caller supplies.
     */
    protected String getPrimaryKeyColumnName() {
        return "OwnerId";
    }
    
    /**
     * Unlike the base insert, no generated key column is declared, because OwnerId comes from the
     * profile.
     */
    protected SimpleJdbcInsert createSimpleJdbcInsert(DataSource dataSource) {
        return new SimpleJdbcInsert(dataSource).withTableName(getTableName());
    }

    @Override
    protected Class<Profile> getDomainClass() {
        return Profile.class;
    }
    
    /**
     * registerNoReturnKey keeps OwnerId in the inserted values; store() runs first so the ids
     * written are those after storing.
     */
    public void register(Profile profile) {
        profile.getReadAccessControl().store();
        profile.getWriteAccessControl().store();
        super.registerNoReturnKey(profile);
    }
    
    /**
     * Any DataAccessException, whether no profile, several rows or another failure, is logged at
     * info and returns null.
     */
    public Profile findByOwnerCode(String userCode) {
        try {
            return getSimpleJdbcTemplate().queryForObject(
                "SELECT * FROM Profile p, User u WHERE u.Code = ? AND p.OwnerId = u.Id",
                createRowMapper(),
                userCode);
        } catch (DataAccessException e) {
            if (logger.isInfoEnabled())
                logger.info(e.getMessage());
            return null;
        }
    }
    
    /**
     * Matches the read access control by Public's fully qualified class name in
     * AccessControl.Class; ORDER BY RAND() gives a new order each call.
     */
    public List<SimpleUser> findPublicProfileOwnersRandomly() {
        // TODO Make the sorting depend on the DBMS used (Only MySQL is supported now)
        return getSimpleJdbcTemplate().query("SELECT u.* FROM User u, Profile p, AccessControl a WHERE " +
        		"u.Id = p.OwnerId AND p.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() +
        		"' ORDER BY RAND()",
                simpleUserRowMapperFactory.createRowMapper());
    }

    /**
     * LIMIT 0, ? keeps at most max rows of the shuffled list; e.g. max 3 over ten public profiles
     * returns three random owners.
     */
    public List<SimpleUser> findPublicProfileOwnersRandomly(int max) {
        // TODO Make the sorting depend on the DBMS used (Only MySQL is supported now)
        return getSimpleJdbcTemplate().query("SELECT u.* FROM User u, Profile p, AccessControl a WHERE " +
            "u.Id = p.OwnerId AND p.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() +
            "' ORDER BY RAND() LIMIT 0, ?",
            simpleUserRowMapperFactory.createRowMapper(), max);
    }
    
    /**
     * Joins the profile to its read access control row for the access control mapper; no match or
     * several matches give null.
     */
    public AccessControl findReadAccessControl(int ownerId) {
        try {
            return getSimpleJdbcTemplate().queryForObject(
                    "SELECT * FROM AccessControl, Profile WHERE Profile.OwnerId = ? AND Profile.ReadAccessControlId = AccessControl.Id",
                    accessControlRowMapperFactory.createRowMapper(),
                    ownerId);
        }  catch (DataAccessException e) {
            // The objects can't be found, or there exist more than one objects.
            if (logger.isInfoEnabled())
                logger.info(e.getMessage());
            return null;
        }
    }
    
    /**
     * Stores both access controls before updating so the ids written are those after storing.
     */
    public void update(Profile profile) {
        profile.getReadAccessControl().store();
        profile.getWriteAccessControl().store();
        super.update(profile);
    }

}
