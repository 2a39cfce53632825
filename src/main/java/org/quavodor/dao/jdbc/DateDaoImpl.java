/*
 * Repository bean dateDao declaring no members; everything is inherited from DaoSupport.
 */
package org.quavodor.dao.jdbc;

import org.springframework.stereotype.Repository;
import org.quavodor.dao.DateDao;

@Repository("dateDao")
public class DateDaoImpl extends DaoSupport implements DateDao {
	
}
