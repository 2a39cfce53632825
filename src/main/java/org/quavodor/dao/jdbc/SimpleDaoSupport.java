/*
 * Generic JDBC base for DAOs whose table is named after the domain class's simple name and whose
 * columns match bean properties once the first letter is lowered. Column names are loaded once in
 * afterPropertiesSet, and both toColumnValueMap and the default row mapper iterate them, so no
 * read or write works before that call. find, register, update and delete build their SQL from the
 * table and key names. Subclasses may override these names, the column-value map and the row
 * mapper.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.quavodor.dao.Registerable;
import org.quavodor.dao.SimpleDeletable;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.dao.Updatable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.DomainFactory;
import org.quavodor.util.PropertyUtils;
import org.quavodor.util.UnsupportedBeanOperationException;

abstract
class SimpleDaoSupport<D extends Domain>
        extends DaoSupport
        implements Registerable<D>, SimpleFindable<D>, Updatable<D>, SimpleDeletable, RowMapperFactory<D> {
    
    /**
     * Used unless a subclass overrides getPrimaryKeyColumnName.
     */
    public static final String DEFAULT_PRIMARY_KEY_COLUMN_NAME = "Id";
    
    @Autowired
    private DomainFactory domainFactory;
    
    private List<String> columnNames;
    
    @Override
    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();
        
        // SHOW COLUMNS is MySQL syntax; its first result column is the field name, so the list
        // follows the table's column order.
        columnNames = getSimpleJdbcTemplate().query(
                "SHOW COLUMNS FROM " + getTableName(),
                new ParameterizedRowMapper<String>() {
                    public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return rs.getString(1);
                    }
                });
    }

    /**
     * Returns null when no row has the id.
     */
    public D find(int id) {
        try {
            return getSimpleJdbcTemplate().queryForObject(
                    "SELECT * FROM " + getTableName() + " WHERE " + getPrimaryKeyColumnName() + " = ?",
                    createRowMapper(), id);
        } catch (EmptyResultDataAccessException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * The key is removed so the database generates it; the returned key goes into the property
     * named after the key column, e.g. Id into id.
     */
    public void register(D domain) {
        Map<String, Object> args = toColumnValueMap(domain);
        args.remove(getPrimaryKeyColumnName());
        int id = getSimpleJdbcInsert().executeAndReturnKey(args).intValue();
        String keyPropertyName = toPropertyName(getPrimaryKeyColumnName());
        PropertyUtils.setProperty(domain, keyPropertyName, id);
    }

    protected void registerNoReturnKey(D domain) {
        Map<String, Object> args = toColumnValueMap(domain);
        // Used when the caller supplies the key, which stays in the inserted values, so the insert
        // declares no generated key column.
        new SimpleJdbcInsert((JdbcTemplate) getSimpleJdbcTemplate().getJdbcOperations())
                .withTableName(getTableName()).execute(args);
    }

    /**
     * The key is also added under its property name to bind the WHERE parameter. For Mail with
     * columns Id and Subject, the map holds Id, Subject and id; the loop skips only id, giving
     * UPDATE Mail SET Id = :Id, Subject = :Subject WHERE Id = :id, with SET order following
     * HashMap iteration.
     */
    public void update(D domain) {
        Map<String, Object> beanMap = toColumnValueMap(domain);
        String primaryKeyPropertyName = toPropertyName(getPrimaryKeyColumnName());
        beanMap.put(primaryKeyPropertyName, PropertyUtils.getProperty(domain, primaryKeyPropertyName));

        // Make SQL statement
        StringBuffer sb = new StringBuffer(29);
        sb.append("UPDATE ").append(getTableName()).append(" SET ");

        // i counts written assignments so commas go only between them.
        int i = 0;
        for (String key: beanMap.keySet()) {
            if (key.equals(primaryKeyPropertyName)) continue;
            if (i != 0) sb.append(", ");
            sb.append(toColumnName(key)).append(" = :").append(key);
            i++;
        }
        sb.append(" WHERE ").append(getPrimaryKeyColumnName()).append(" = :").append(primaryKeyPropertyName);
        String sql = sb.toString();

        getNamedParameterJdbcTemplate().update(sql, beanMap);
    }

    public void delete(int id) {
        getSimpleJdbcTemplate().update(
                "DELETE FROM " + getTableName() + " WHERE " + getPrimaryKeyColumnName() + " = ?",
                id);
    }
    
    /**
     * Columns whose property PropertyUtils can't reach are left out, so inserts and updates touch
     * only mapped columns; enum values become their toString text.
     */
    protected Map<String, Object> toColumnValueMap(D domain) {
        Map<String, Object> args = new HashMap<String, Object>(columnNames.size());
        for (String columnName: columnNames) {
            Object value;
            try {
                value = PropertyUtils.getProperty(domain, toPropertyName(columnName));
            } catch (UnsupportedBeanOperationException e) {
                // The domain class doesn't have the property
                if (logger.isInfoEnabled())
                    logger.info(e.getMessage());
                continue;
            }
            
            // Translate an enum value into a string
            if (value instanceof Enum) {
                value = value.toString();
            }
            
            args.put(columnName, value);
        }
        return args;
    }

    /**
     * Throws IllegalStateException while domainFactory is null; otherwise e.g. Mail gives table
     * Mail.
     */
    protected String getTableName() {
        if (domainFactory == null) {
            String message = "The domain factory is null. You have to override 'getTableName()' method.";
            logger.error(message);
            throw new IllegalStateException(message);
        }
        
        return getDomainClass().getSimpleName();
    }

    /**
     * Returns the name of the primary key column of the table.
     * The column must be named perfectly.
     * 
     * @return the name of the primary key column of the table
     */
    protected String getPrimaryKeyColumnName() {
        return DEFAULT_PRIMARY_KEY_COLUMN_NAME;
    }
    
    /**
     * Declares the key column as generated so executeAndReturnKey in register can return it.
     */
    @Override
    protected SimpleJdbcInsert createSimpleJdbcInsert(DataSource dataSource) {
        return new SimpleJdbcInsert(dataSource).withTableName(getTableName())
            .usingGeneratedKeyColumns(getPrimaryKeyColumnName());
    }

    /**
     * Builds a fresh domain object per row from the factory and copies each listed column onto its
     * property. Enum properties get Enum.valueOf of the stored text, which must equal a constant's
     * name. Only this branch tolerates UnsupportedBeanOperationException; other setProperty
     * failures propagate.
     */
    public ParameterizedRowMapper<D> createRowMapper() {
        return new ParameterizedRowMapper<D>() {
            public D mapRow(ResultSet rs, int rowNum) throws SQLException {
                D domainObject = domainFactory.prototype(getDomainClass());
                for (String columnName: columnNames) {
                    Object value = rs.getObject(columnName);
                    
                    // Convert column name into property name.
                    String propertyName = toPropertyName(columnName);

                    // Translate a string value into an enum.
                    if (PropertyUtils.isEnum(domainObject, propertyName)) {
                        try {
                        PropertyUtils.setProperty(domainObject, propertyName, Enum.valueOf(
                                PropertyUtils.getType(domainObject, propertyName),
                                value.toString()));
                        } catch (UnsupportedBeanOperationException e) {
                            // If the query returned result of which the bean doesn't have its property.
                            if (logger.isInfoEnabled())
                                logger.info(e.getMessage());
                        }
                        continue;
                    }
                    PropertyUtils.setProperty(domainObject, propertyName, value);
                }
                return domainObject;
            }
        };
    }
    
    protected abstract Class<D> getDomainClass();
    
    /**
     * Upper-cases only the first letter, e.g. sentDate to SentDate; an empty name throws
     * StringIndexOutOfBoundsException from charAt.
     */
    private String toColumnName(String propertyName) {
        StringBuffer sb = new StringBuffer(String.valueOf(propertyName.charAt(0)).toUpperCase(Locale.ENGLISH));
        if (propertyName.length() > 1) sb.append(propertyName.substring(1));
        return sb.toString();
    }
    
    /**
     * Inverse of toColumnName, e.g. IsRead to isRead and Id to id.
     */
    private String toPropertyName(String columnName) {
        StringBuffer sb = new StringBuffer(String.valueOf(columnName.charAt(0)).toLowerCase(Locale.ENGLISH));
        if (columnName.length() > 1) sb.append(columnName.substring(1));
        return sb.toString();
    }

    protected DomainFactory getDomainFactory() {
        return domainFactory;
    }
}
