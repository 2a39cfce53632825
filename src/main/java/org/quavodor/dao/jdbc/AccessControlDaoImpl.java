/*
 * Turns access-control rows into objects of the concrete class each row names, and writes that
 * class name back when a policy is saved. The row mapper loads the named class, has the domain
 * factory build and wire a fresh instance of it, then sets only its Id. The Class column is added
 * to the parent's column map, so reads and writes agree on the name that getClass().getName()
 * produces.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.AccessControlDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.AccessControl;

/**
 * Each row keeps the concrete class name of its access control in column Class.
 */
@Repository("accessControlDao")
public class AccessControlDaoImpl extends SimpleDaoSupport<AccessControl> implements AccessControlDao {

	/**
	 * Holds the factory so each row becomes a wired prototype rather than a bare instance.
	 */
	private static class AccessControlRowMapper implements ParameterizedRowMapper<AccessControl> {

		private DomainFactory domainFactory;

		public AccessControlRowMapper(DomainFactory domainFactory) {
			this.domainFactory = domainFactory;
		}

		@Override
		public AccessControl mapRow(ResultSet rs, int rowNum) throws SQLException {
			AccessControl accessControl;
			try {
				// asSubclass throws ClassCastException when the stored name resolves to a class
				// that is not an AccessControl.
				accessControl = domainFactory.prototype(
						Class.forName(rs.getString("Class")).asSubclass(AccessControl.class));
			} catch (ClassNotFoundException e) {
				// A stored class name that does not resolve is rethrown unchecked, since mapRow
				// may only throw SQLException.
				throw new IllegalStateException(e);
			}
			accessControl.setId(rs.getInt("Id"));
			return accessControl;
		}
	}

	@Override
	public ParameterizedRowMapper<AccessControl> createRowMapper() {
		// A new mapper on each call, holding the factory as it is at that moment.
		return new AccessControlRowMapper(getDomainFactory());
	}

	@Override
	protected Class<AccessControl> getDomainClass() {
		return AccessControl.class;
	}

	@Override
	protected Map<String, Object> toColumnValueMap(AccessControl accessControl) {
		Map<String, Object> map = super.toColumnValueMap(accessControl);
		map.put("Class", accessControl.getClass().getName());
		return map;
	}
}
