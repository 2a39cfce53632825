/*
 * Reads and writes threads through the generic SimpleDaoSupport base, and also manages the Entry
 * table that links messages to a thread. Reading goes through ThreadRowMapper, which turns each
 * stored id column into a domain object by looking it up in the access-control and message tables.
 * Before calling the base class, register and update run storeProperties to store the three access
 * controls and the overview message. toColumnValueMap then reads the ids of those objects. delete
 * loads the thread, removes its row, then deletes each access control in turn; integrity
 * violations from those deletes are only logged.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.ThreadDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.AccessControlTable;
import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.MessageCodeUsedByOtherException;
import org.quavodor.domain.communication.MessageTable;
import org.quavodor.domain.communication.Thread;

@Repository("threadDao")
public class ThreadDaoImpl extends SimpleDaoSupport<Thread> implements
        ThreadDao {

    /**
     * Builds one Thread per result row. Each row costs three access-control lookups and one
     * message lookup on top of the query itself.
     */
    private static class ThreadRowMapper implements
            ParameterizedRowMapper<Thread> {

        private DomainFactory domainFactory;

        private AccessControlTable accessControlTable;

        private MessageTable messageTable;

        public ThreadRowMapper(DomainFactory domainFactory,
                AccessControlTable accessControlTable, MessageTable messageTable) {
            super();
            this.domainFactory = domainFactory;
            this.accessControlTable = accessControlTable;
            this.messageTable = messageTable;
        }

        public Thread mapRow(ResultSet rs, int rowNum) throws SQLException {
            Thread t = domainFactory.prototype(Thread.class);

            t.setId(rs.getInt("Id"));

            // Enum.valueOf throws IllegalArgumentException when the stored text is not a Status
            // constant name, and NullPointerException when the column is null.
            t.setStatus(Thread.Status.valueOf(rs.getString("Status")));

            // The overview is a full Message resolved by its id, not just the id.
            t.setOverview(messageTable.find(rs.getInt("OverviewId")));

            t.setOwnerId(rs.getInt("OwnerId"));

            t.setReadAccessControl(accessControlTable.find(rs
                    .getInt("ReadAccessControlId")));

            t.setWriteAccessControl(accessControlTable.find(rs
                    .getInt("WriteAccessControlId")));

            t.setPostAccessControl(accessControlTable.find(rs
                    .getInt("PostAccessControlId")));

            return t;
        }

    }

    /*
     * アクセス制御
     */

    @Autowired
    private AccessControlTable accessControlTable;

    @Autowired
    private MessageTable messageTable;

    /**
     * The message DAO bean serves as the row-mapper source for the Message rows that the entry
     * queries below return.
     */
    @Resource(name = "messageDao")
    private RowMapperFactory<Message> messageRowMapperFactory;

    /**
     * Returns a new mapper on every call, bound to the current domain factory and tables.
     */
    @Override
    public ParameterizedRowMapper<Thread> createRowMapper() {
        return new ThreadRowMapper(super.getDomainFactory(), accessControlTable,
                messageTable);
    }

    /**
     * Adds the foreign-key ids to the base column map. The overview and all three access controls
     * must be non-null here, and register and update store them first so they have been saved
     * before their ids are read.
     */
    @Override
    protected Map<String, Object> toColumnValueMap(Thread thread) {
        Map<String, Object> args = super.toColumnValueMap(thread);

        args.put("OverviewId", thread.getOverview().getId());
        args.put("ReadAccessControlId", thread.getReadAccessControl().getId());
        args.put("WriteAccessControlId", thread.getWriteAccessControl()
                .getId());
        args.put("PostAccessControlId", thread.getPostAccessControl().getId());

        return args;
    }

    @Override
    protected Class<Thread> getDomainClass() {
        return Thread.class;
    }

    @Override
    public void register(Thread thread) {
        // Dependent objects are stored before the thread row so that toColumnValueMap can take
        // their ids.
        this.storeProperties(thread);
        super.register(thread);
    }

    /**
     * Links the message with id entryId to the thread with the given id. The argument array is
     * ordered entryId, id to match the columns (Id, ThreadId).
     */
    public void registerEntry(final int id, int entryId) {
        this.getSimpleJdbcTemplate().update(
                "INSERT INTO Entry(Id, ThreadId) VALUES(?, ?)",
                new Object[] { entryId, id });
    }

    /**
     * Returns the message only if it is registered as an entry of that thread. queryForObject
     * reports no match as EmptyResultDataAccessException, which becomes null here.
     */
    public Message findEntry(int threadId, int entryId) {
        try {
            return this
                    .getSimpleJdbcTemplate()
                    .queryForObject(
                            "SELECT m.* "
                                    + "FROM Message m, Entry e "
                                    + "WHERE e.Id = ? AND e.ThreadId = ? AND e.Id = m.Id",
                            messageRowMapperFactory.createRowMapper(),
                            new Object[] { entryId, threadId });
        } catch (EmptyResultDataAccessException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * All entries of the thread, newest first by descending message id.
     */
    public List<Message> findEntries(int id) {
        return this
                .getSimpleJdbcTemplate()
                .query(
                        "SELECT * "
                                + "FROM Message, Entry "
                                + "WHERE Entry.ThreadId = ? AND Entry.Id = Message.Id "
                                + "ORDER BY Message.Id DESC",
                        messageRowMapperFactory.createRowMapper(),
                        new Object[] { id });
    }

    /**
     * Same ordering as the unpaged version, using the LIMIT offset, count form: no rows are
     * skipped and at most num are returned. For example, no=20 and num=10 gives the 21st to 30th
     * newest entries.
     */
    public List<Message> findEntries(int id, int no, int num) {
        return this
                .getSimpleJdbcTemplate()
                .query(
                        "SELECT * "
                                + "FROM Message, Entry "
                                + "WHERE Entry.ThreadId = ? AND Entry.Id = Message.Id "
                                + "ORDER BY Message.Id DESC "
                                + "LIMIT ?, ?",
                        messageRowMapperFactory.createRowMapper(),
                        new Object[] { id, no, num });
    }

    /**
     * The join with Message means only entries whose message row exists are counted, which matches
     * what findEntries can return.
     */
    public int countEntry(int id) {
        return this
                .getSimpleJdbcTemplate()
                .queryForInt(
                        "SELECT COUNT(Entry.Id) FROM Message, Entry WHERE Entry.ThreadId = ? AND Entry.Id = Message.Id",
                        new Object[] { id });
    }

    @Override
    public void update(Thread thread) {
        this.storeProperties(thread);
        super.update(thread);
    }

    /**
     * The thread is loaded before its row is removed, because its access controls are reachable
     * only through it. An unknown id is a silent no-op.
     */
    @Override
    public void delete(int id) {
        Thread t = this.find(id);
        if (t == null) {
            return;
        }

        super.delete(id);

        // Each access control is deleted in its own try block, so an integrity violation on one is
        // logged at debug level and the others are still attempted.
        try {
            t.getReadAccessControl().delete();
        } catch (DataIntegrityViolationException e) {
            logger.debug(e.getMessage());
        }

        try {
            t.getWriteAccessControl().delete();
        } catch (DataIntegrityViolationException e) {
            logger.debug(e.getMessage());
        }

        try {
            t.getPostAccessControl().delete();
        } catch (DataIntegrityViolationException e) {
            logger.debug(e.getMessage());
        }

    }

    /**
     * Stores the read, write and post access controls. It then gives the overview message the
     * thread owner as both owner and author, plus the thread's read and write controls, and stores
     * the message. A message-code clash is logged and rethrown as unchecked
     * IllegalArgumentException, with the original exception as cause.
     */
    private void storeProperties(Thread thread) {
        thread.getReadAccessControl().store();
        thread.getWriteAccessControl().store();
        thread.getPostAccessControl().store();

        thread.getOverview().setOwnerId(thread.getOwnerId());
        thread.getOverview().setAuthorId(thread.getOwnerId());
        thread.getOverview().setReadAccessControl(
                thread.getReadAccessControl());
        thread.getOverview().setWriteAccessControl(
                thread.getWriteAccessControl());

        try {
            thread.getOverview().store();
        } catch (MessageCodeUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
    }

}
