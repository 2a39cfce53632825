/*
 * Table-level entry point for mail: thread lookups, paging, counts and unread checks go straight
 * to the injected MailDao, and forwarding status comes from the EmailForwardingTable for the MAIL
 * kind. The find methods return whatever the DAO returns, including null, while the get variants
 * turn null into a logged IllegalArgumentException.
 */
package org.quavodor.domain.communication;

import java.util.List;

import org.quavodor.dao.MailDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.EmailForwarding;
import org.quavodor.domain.EmailForwardingTable;
import org.quavodor.domain.SimpleTableModule;

public class MailTable extends SimpleTableModule<Mail> {

    private MailDao mailDao;

    private EmailForwardingTable emailForwardingTable;

    @Override
    protected SimpleFindable<Mail> getSimpleDao() {
        return mailDao;
    }

    public Mail findThread(int id) {
        return mailDao.findThread(id);
    }

    public Mail getThread(int id) throws IllegalArgumentException {
        Mail mail = findThread(id);
        if (mail == null) {
            final String message = "The mail ID '" + id + "' not found.";
            logger.error( message );
            throw new IllegalArgumentException(message);
        }
        return mail;
    }

    public Mail findThreadByCode(String code) {
        return mailDao.findThreadByCode(code);
    }

    public Mail getThreadByCode(String code) {
        Mail mail = mailDao.findThreadByCode(code);
        if (mail == null) {
            final String message = "The mail code '" + code + "' not found.";
            logger.error( message );
            throw new IllegalArgumentException(message);
        }
        return mail;
    }

    /**
     * ownerId, no and num are passed to findThreads unchanged, and no bounds check happens here.
     */
    public List<Mail> getThreads(int ownerId, int no, int num) {
        return mailDao.findThreads(ownerId, no, num);
    }

    public int countThreads(int ownerId) {
        return mailDao.countThreads(ownerId);
    }

    public int countUnreadMail(int ownerId) {
        return mailDao.countUnreadMail(ownerId);
    }

    /**
     * True when countUnreadMail is above zero: 3 unread gives true and 0 gives false.
     */
    public boolean hasUnreadMail(int ownerId) {
        return countUnreadMail(ownerId) > 0;
    }

    /**
     * Asks the forwarding table whether this user has forwarding of the MAIL kind.
     */
    public boolean isForwarding(int userId) {
        return emailForwardingTable.find(userId, EmailForwarding.MAIL);
    }

    public void setMailDao(MailDao mailDao) {
        this.mailDao = mailDao;
    }

    public void setEmailForwardingTable(EmailForwardingTable emailForwardingTable) {
        this.emailForwardingTable = emailForwardingTable;
    }

}
