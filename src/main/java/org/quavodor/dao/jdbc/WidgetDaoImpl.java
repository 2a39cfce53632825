package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.WidgetDao;
import org.quavodor.domain.Widget;

/**
 * One row per widget of an account; Position keeps the order of the list.
 */
@Repository("widgetDao")
public class WidgetDaoImpl extends DaoSupport implements WidgetDao {
	
	public void register(int accountId, List<Widget> widgets) {
		for (int i = 0; i < widgets.size(); i++) {
			getJdbcTemplate().update("INSERT INTO Widget(AccountId, Position, Widget) VALUES(?, ?, ?)",
					accountId, i, widgets.get(i).toString());
		}
	}
	
	/**
	 * Replaces the whole layout, so it also works for an account with no rows yet.
	 */
	public void update(int accountId, List<Widget> widgets) {
		getJdbcTemplate().update("DELETE FROM Widget WHERE AccountId = ?", accountId);
		register(accountId, widgets);
	}
	
	public List<Widget> find(int accountId) {
		return getSimpleJdbcTemplate().query("SELECT Widget FROM Widget WHERE AccountId = ? ORDER BY Position",
				new ParameterizedRowMapper<Widget>() {
					public Widget mapRow(ResultSet rs, int rowNum) throws SQLException {
						return Widget.valueOf(rs.getString("Widget"));
					}
				}, accountId);
	}
}
