/*
 * Persists messages whose localized subject and body live in a separate MessageEntry table, one
 * row per language. Read and write access controls are referenced by id and resolved through
 * AccessControlTable. Mapping a Message row runs a further query for its entries. register and
 * update store both access controls before writing the message row, then write the entries after
 * it; update replaces the entries by deleting and re-inserting them.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.MessageDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.AccessControlTable;
import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.MessageEntry;

@Repository("messageDao")
public class MessageDaoImpl extends SimpleDaoSupport<Message> implements MessageDao {
    
    /**
     * Turns one MessageEntry row into a locale-entry pair; the Locale is built from the stored
     * language code alone.
     */
    private static class MessageEntryRowMapper
            implements ParameterizedRowMapper<Map.Entry<Locale, MessageEntry>> {

        public Map.Entry<Locale, MessageEntry> mapRow(ResultSet rs, int rowNum) throws SQLException {
            Locale locale = new Locale(rs.getString("Locale"));
            
            MessageEntry entry = new MessageEntry();
            entry.setSubject(rs.getString("Subject"));
            entry.setBody(rs.getString("Body"));
            
            return new AbstractMap.SimpleEntry<Locale, MessageEntry>(locale, entry);
        }
        
    }
    
    /**
     * Holds the template to load entries while mapping, so each mapped message costs one extra
     * query.
     */
    private static class MessageRowMapper implements ParameterizedRowMapper<Message> {

        private AccessControlTable accessControlTable;
        private DomainFactory domainFactory;
        private SimpleJdbcTemplate simpleJdbcTemplate;

        public MessageRowMapper(AccessControlTable accessControlTable, DomainFactory domainFactory, SimpleJdbcTemplate simpleJdbcTemplate) {
            this.accessControlTable = accessControlTable;
            this.domainFactory = domainFactory;
            this.simpleJdbcTemplate = simpleJdbcTemplate;
        }

        public Message mapRow(ResultSet rs, int rowNum) throws SQLException {
            Message message = domainFactory.prototype(Message.class);
            message.setId(rs.getInt("Id"));
            message.setCode(rs.getString("Code"));
            message.setEntryMap(findEntry(message.getId()));
            message.setAuthorId(rs.getInt("AuthorId"));
            message.setOwnerId(rs.getInt("OwnerId"));
            // The ids are resolved one by one through AccessControlTable rather than joined in the
            // query.
            message.setReadAccessControl(accessControlTable.find(rs.getInt("ReadAccessControlId")));
            message.setWriteAccessControl(accessControlTable.find(rs.getInt("WriteAccessControlId")));
            message.setLastUpdateDate(rs.getTimestamp("LastUpdateDate"));
            message.setRegistrationDate(rs.getTimestamp("RegistrationDate"));
            return message;
        }
        
        private Map<Locale, MessageEntry> findEntry(int id) {
            List<Map.Entry<Locale, MessageEntry>> entries =
                    simpleJdbcTemplate.query(
                            "SELECT * FROM MessageEntry WHERE MessageId = ?",
                            new MessageEntryRowMapper(), id);
            // If two rows share a language, the later one in result order replaces the earlier in
            // the map.
            Map<Locale, MessageEntry> entryMap = new HashMap<Locale, MessageEntry>(entries.size());
            for (Map.Entry<Locale, MessageEntry> entry: entries) {
                entryMap.put(entry.getKey(), entry.getValue());
            }
            return entryMap;
        }
        
    }

    /**
     * Passed to each row mapper that createRowMapper builds, to resolve access control ids.
     */
    @Autowired
    private AccessControlTable accessControlTable;

    public ParameterizedRowMapper<Message> createRowMapper() {
        return new MessageRowMapper(accessControlTable, getDomainFactory(), getSimpleJdbcTemplate());
    }

    /**
     * The id columns are filled from the access control objects' getId(), overwriting any value
     * the base put under those keys.
     */
    protected Map<String, Object> toColumnValueMap(Message message) {
        Map<String, Object> args = super.toColumnValueMap(message);
        args.put("ReadAccessControlId", message.getReadAccessControl().getId());
        args.put("WriteAccessControlId", message.getWriteAccessControl().getId());
        return args;
    }

    @Override
    protected Class<Message> getDomainClass() {
        return Message.class;
    }
    
    /**
     * Delegates to the base lookup by Id, returning null when no row matches.
     */
    public Message find(int id) {
        return super.find(id);
    }

    /**
     * store() runs first so toColumnValueMap reads the ids after storing; entries go last because
     * they need the id super.register sets on the message.
     */
    public void register(Message message) {
        message.getReadAccessControl().store();
        message.getWriteAccessControl().store();
        super.register(message);
        registerEntry(message);
    }

    /**
     * Entries are replaced wholesale: every row for the message is deleted and the current map
     * re-inserted, so entries removed from the map disappear.
     */
    public void update(Message message) {
        message.getReadAccessControl().store();
        message.getWriteAccessControl().store();
        super.update(message);
        deleteEntry(message);
        registerEntry(message);
    }
    
    public Message findByCode(String code) {
        try {
            return getSimpleJdbcTemplate().queryForObject(
                    "SELECT * FROM Message WHERE Code = ?",
                    createRowMapper(), code);
        } catch (EmptyResultDataAccessException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * The message is loaded first to reach its access control objects; an unknown id does nothing.
     * The message row goes first, and a DataIntegrityViolationException from deleting either
     * access control, for instance while another row still refers to it, is logged and ignored,
     * leaving that one in place.
     */
    public void delete(int id) {
        Message m = find(id);
        if (m == null) {
            return;
        }
        super.delete(id);
        try {
            m.getReadAccessControl().delete();
        } catch (DataIntegrityViolationException e) {
            logger.debug(e.getMessage());
        }
        try {
            m.getWriteAccessControl().delete();
        } catch (DataIntegrityViolationException e) {
            logger.debug(e.getMessage());
        }
    }
    
    private void registerEntry(Message message) {
        // Only the language of each Locale is stored; e.g. a key en_US is written as en and read
        // back as Locale en. An empty map inserts nothing.
        for (Map.Entry<Locale, MessageEntry> entry: message.getEntryMap().entrySet()) {
            getJdbcTemplate().update(
                    "INSERT INTO MessageEntry(MessageId, Locale, Subject, Body) VALUES(?, ?, ?, ?)",
                    message.getId(), entry.getKey().getLanguage(), entry.getValue().getSubject(), entry.getValue().getBody());
        }
    }

    private void deleteEntry(Message message) {
        getJdbcTemplate().update(
                "DELETE FROM MessageEntry WHERE MessageId = ?",
                message.getId());
    }

}
