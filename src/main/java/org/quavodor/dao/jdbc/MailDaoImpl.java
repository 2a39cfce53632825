/*
 * Stores mails as threads in a singly linked list: each Mail row points to the following mail
 * through NextId, and the newest mail of a thread has NextId NULL. The row mapper turns a NextId
 * into a placeholder Mail holding only the id. findThread fills the chain forward through
 * setChild, then walks back through getParent to the first mail, which it returns. register(mail,
 * parentId) inserts a mail and links it after the thread's tail, and the counting and paging
 * queries count one NULL-NextId row per thread.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.MailDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.communication.Mail;

@Repository("mailDao")
public class MailDaoImpl extends SimpleDaoSupport<Mail> implements MailDao {
    
    private static class MailRowMapper implements ParameterizedRowMapper<Mail> {

        private DomainFactory domainFactory;
        
        public MailRowMapper(DomainFactory domainFactory) {
            this.domainFactory = domainFactory;
        }
        
        public Mail mapRow(ResultSet rs, int rowNum) throws SQLException {
            Mail mail = domainFactory.prototype(Mail.class);
            mail.setId(rs.getInt("Id"));
            mail.setCode(rs.getString("Code"));
            mail.setToId(rs.getInt("ToId"));
            int fromId = rs.getInt("FromId");
            // getInt returns 0 for SQL NULL, so a missing sender becomes null rather than 0.
            if (fromId == 0) {
                mail.setFromId(null);
            } else {
                mail.setFromId(fromId);
            }
            mail.setSentDate(rs.getTimestamp("SentDate"));
            mail.setSubject(rs.getString("Subject"));
            mail.setBody(rs.getString("Body"));
            mail.setRead(rs.getBoolean("IsRead"));

            // A nonzero NextId yields a Mail carrying only its id; setChild later replaces it with
            // the fully loaded row.
            int nextId = rs.getInt("NextId");
            if (nextId != 0) {
                Mail next = domainFactory.prototype(Mail.class);
                next.setId(nextId);
                mail.setNext(next);
            }
            
            return mail;
        }
        
    }

    public ParameterizedRowMapper<Mail> createRowMapper() {
        return new MailRowMapper(getDomainFactory());
    }
    
    protected Class<Mail> getDomainClass() {
        return Mail.class;
    }
    
    protected Map<String, Object> toColumnValueMap(Mail mail) {
        Map<String, Object> map = super.toColumnValueMap(mail);
        // The flag from mail.isRead() is put under the IsRead column, replacing any value the base
        // put there.
        map.put("IsRead", mail.isRead());
        return map;
    }

    /**
     * The mail is inserted first so it has a generated id, then the tail row's NextId is pointed
     * at it. Example: thread 5 -> 8 and new mail 12 becomes 5 -> 8 -> 12 if getTail returns 8.
     * parentId must name an existing mail, since findThread returns null for an unknown id.
     */
    public void register(Mail mail, int parentId) {
        register(mail);
        Mail thread = findThread(parentId);
        Mail tail = thread.getTail();
        getJdbcTemplate().update(
                "UPDATE Mail SET NextId = ? WHERE Id = ?",
                mail.getId(), tail.getId());
    }
    
    public void updateRead(int id, boolean read) {
        getJdbcTemplate().update(
                "UPDATE Mail SET IsRead = ? WHERE Id = ?",
                read, id);
    }
    
    /**
     * Counts one row per thread, its newest mail, where the owner is the sender or the recipient.
     */
    public int countThreads(int ownerId) {
        return getJdbcTemplate().queryForInt(
                "SELECT COUNT(*) FROM Mail WHERE (ToId = ? OR FromId = ?) AND NextId IS NULL",
                ownerId, ownerId);
    }
    
    public int countUnreadMail(int ownerId) {
        return getJdbcTemplate().queryForInt(
                "SELECT COUNT(*) FROM Mail WHERE ToId = ? AND IsRead = FALSE",
                ownerId);
    }
    
    /**
     * Loads the chain in both directions, so the returned head links through next to the newest
     * mail; an unknown id gives null.
     */
    public Mail findThread(int id) {
        Mail mail = super.find(id);
        if (mail == null) return null;

        setChild(mail);
        return getParent(mail);
    }
    
    public Mail findThreadByCode(String code) {
        Mail mail = findByCode(code);
        if (mail == null) return null;

        setChild(mail);
        return getParent(mail);
    }
    
    public Mail findByCode(String code) {
        try {
            return getSimpleJdbcTemplate().queryForObject(
                    "SELECT * FROM Mail WHERE Code = ?",
                    createRowMapper(), code);
        } catch (EmptyResultDataAccessException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }
    
    /**
     * Follows NextId recursively with one query per step; queryForObject requires each referenced
     * row to exist.
     */
    private void setChild(Mail mail) {
        if (mail.getNext() == null || mail.getNext().getId() == null) {
            // There isn't a child
            return;
        }
        
        Mail child = getSimpleJdbcTemplate().queryForObject(
                "SELECT * From Mail WHERE Id = ?",
                createRowMapper(), mail.getNext().getId());
        mail.setNext(child);

        // Recursive call
        setChild(child);
    }
    
    /**
     * Finds the row whose NextId is this mail's id, links it in front and recurses until no such
     * row exists; that mail is the head. Each Id must be the NextId of at most one row, since
     * queryForObject expects a single result.
     */
    private Mail getParent(Mail mail) {
        Mail parent;
        try {
            parent = getSimpleJdbcTemplate().queryForObject(
                    "SELECT * From Mail WHERE NextId = ?",
                    createRowMapper(), mail.getId());
        } catch (EmptyResultDataAccessException e) {
            // There isn't a parent
            logger.debug(e.getMessage());
            return mail;
        }
        parent.setNext(mail);
        
        return getParent(parent);
    }
    
    /**
     * no is the offset and num the count of MySQL-style LIMIT; e.g. no=10, num=5 takes the 11th to
     * 15th newest thread tails by Id. Each tail is rebuilt into its full thread from the head.
     */
    public List<Mail> findThreads(int ownerId, int no, int num) {
        List<Mail> mails = getSimpleJdbcTemplate().query(
                "SELECT * From Mail WHERE (ToId = ? OR FromId = ?) AND NextId IS NULL ORDER BY Id DESC LIMIT ?, ?", 
                createRowMapper(), ownerId, ownerId, no, num);

        List<Mail> threads = new ArrayList<Mail>(mails.size());
        for (Mail mail: mails) {
            threads.add(findThread(mail.getId()));
        }
        return threads;
    }
    
}
