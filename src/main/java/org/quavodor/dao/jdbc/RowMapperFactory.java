/*
 * Supplies a row mapper for type D, so other DAOs can map joined rows.
 */
package org.quavodor.dao.jdbc;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public interface RowMapperFactory<D> {
    
    public ParameterizedRowMapper<D> createRowMapper();
    
}
