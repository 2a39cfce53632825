package org.quavodor.dao.jdbc;

import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.core.simple.SimpleJdbcOperations;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.quavodor.dao.Dao;

/**
 * Base of the JDBC DAOs: holds the templates made from the injected data source once its
 * properties are set.
 */
public abstract class DaoSupport implements Dao, InitializingBean {

    protected final Log logger = LogFactory.getLog(getClass());

    private DataSource dataSource;

    private SimpleJdbcTemplate simpleJdbcTemplate;

    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    private SimpleJdbcInsert simpleJdbcInsert;

    public void afterPropertiesSet() throws Exception {
        simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
        namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
        simpleJdbcInsert = createSimpleJdbcInsert(dataSource);
    }

    /**
     * The database's clock, so dates stamped by domain objects agree with NOW() in SQL.
     */
    public Date getCurrentDate() {
        return simpleJdbcTemplate.queryForObject("SELECT NOW()", Date.class);
    }

    protected SimpleJdbcInsert createSimpleJdbcInsert(DataSource dataSource) {
        return new SimpleJdbcInsert(dataSource);
    }

    protected SimpleJdbcTemplate getSimpleJdbcTemplate() {
        return simpleJdbcTemplate;
    }

    /**
     * The varargs operations; Spring 2.5's JdbcTemplate takes only arrays.
     */
    protected SimpleJdbcOperations getJdbcTemplate() {
        return simpleJdbcTemplate;
    }

    protected NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
        return namedParameterJdbcTemplate;
    }

    protected SimpleJdbcInsert getSimpleJdbcInsert() {
        return simpleJdbcInsert;
    }

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
