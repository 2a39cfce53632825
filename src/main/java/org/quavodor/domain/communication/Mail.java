/*
 * Represents one private message and, through its next reference, a singly linked chain of
 * messages forming a thread. Sending assigns a fresh random code and the DAO's current date, then
 * registers the mail either on its own or under a parent ID. Read, unread, unread-check and count
 * operations walk the chain from this mail forward. The DAO and table setters must be called
 * before send, read, unread or any retrieve method, and because those references are transient
 * they must be set again after deserialization.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quavodor.dao.MailDao;
import org.quavodor.domain.AccountTable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.domain.Storable;
import org.quavodor.domain.User;

public class Mail implements Identifiable<Mail>, Storable, Serializable, Domain {

    /**
     * Length of each generated code; codes end up as lowercase letters and digits only.
     */
    public static final int GENERATED_CODE_LENGTH = 32;

    private static final long serialVersionUID = -8522418960016784969L;

    /**
     * Number of random codes tried before generateCode gives up.
     */
    private static final int MAX_CHALLENGE_COUNT = 10;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Loads the to and from users only for the listed mails, not for mails reached through next;
     * each mail needs its SimpleUserTable set.
     */
    public static void retrieveUsers(List<Mail> mailList) {
        for (Mail mail : mailList) {
            mail.retrieveTo();
            mail.retrieveFrom();
        }
    }

    protected final transient Log logger = LogFactory.getLog(getClass());

    private Integer id;

    private String code;

    private Integer toId;

    private Integer fromId;

    private Date sentDate;

    private String subject;

    private String body;

    private boolean read;

    private transient SimpleUser to;

    private transient SimpleUser from;

    private transient String toMailAddr;

    /**
     * Next mail in the thread. toString prints it, so printing a head prints the whole rest of the
     * chain, but equals and hashCode leave it out.
     */
    private transient Mail next;

    private transient MailDao mailDao;

    private transient SimpleUserTable simpleUserTable;

    private transient AccountTable accountTable;

    public Mail() {
    }

    public Mail(Integer toId, Integer fromId, String subject, String body) {
        this.toId = toId;
        this.fromId = fromId;
        this.subject = subject;
        this.body = body;
    }

    /**
     * sentDate must be non-null here because it is cloned directly, unlike setSentDate, which
     * accepts null.
     */
    public Mail(Integer id,
                    String code,
                    Integer toId,
                    Integer fromId,
                    String subject,
                    String body,
                    Date sentDate,
                    boolean read) {
        this(toId, fromId, subject, body);
        this.id = id;
        this.code = code;
        this.sentDate = (Date) sentDate.clone();
        this.read = read;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this)
        .append("id", id)
        .append("code", code)
        .append("toId", toId)
        .append("fromId", fromId)
        .append("sentDate", sentDate)
        .append("subject", subject)
        .append("body", body)
        .append("read", read)
        .append("next", next);
        if (to != null) {
            tsb.append("to", to);
        }
        if (from != null) {
            tsb.append("from", from);
        }
        return tsb.toString();
    }

    /**
     * Compares the persisted fields only; next, the loaded users and the mail address are ignored,
     * which matches hashCode. A null argument fails the instanceof test and yields false.
     */
    @Override
    public boolean equals(Object other) {
        if ( !(other instanceof Mail) ) {
            return false;
        }
        Mail castOther = (Mail) other;
        return new EqualsBuilder()
        .append(id, castOther.id)
        .append(code, castOther.code)
        .append(toId, castOther.toId)
        .append(fromId, castOther.fromId)
        .append(sentDate, castOther.sentDate)
        .append(subject, castOther.subject)
        .append(body, castOther.body)
        .append(read, castOther.read)
        .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
        .append( id )
        .append( code )
        .append( toId )
        .append( fromId )
        .append( sentDate )
        .append( subject )
        .append( body )
        .append( read )
        .toHashCode();
    }

    /**
     * Identity rests only on the database id: two mails without ids never identify, even when a
     * mail is compared with itself.
     */
    @Override
    public boolean identify(Mail other) {
        if ( id != null && other.getId() != null ) {
            return id.equals( other.getId() );
        }
        return false;
    }

    @Override
    public void store() {
        send();
    }

    /**
     * Only the recipient is required here, so fromId may be null. Any existing code and sentDate
     * are replaced before the DAO registers the mail.
     */
    public void send() {
        if (toId == null) {
            final String message = "The toId must not be null. Mail[" + this + "]";
            logger.error(message);
            throw new IllegalStateException(message);
        }
        code = generateCode();
        sentDate = mailDao.getCurrentDate();
        mailDao.register(this);
    }

    // 未使用のコードが得られるまで最大MAX_CHALLENGE_COUNT回生成を試みる
    private String generateCode() {
        // Each attempt draws 32 characters from letters and digits and lowercases them; the
        // ENGLISH locale keeps the casing independent of the default locale. If findByCode finds
        // all 10 candidates already in use, an IllegalStateException is thrown.
        for (int i = 0; i < MAX_CHALLENGE_COUNT; i++) {
            String code = RandomStringUtils.random(GENERATED_CODE_LENGTH, 0, 0, true, true, null, RANDOM)
                    .toLowerCase(Locale.ENGLISH);
            if (mailDao.findByCode(code) == null) {
                return code;
            }
        }
        final String message = "Failed to generate code.";
        logger.error(message);
        throw new IllegalStateException(message);
    }

    /**
     * Unlike send(), this variant requires both toId and fromId before registering the mail under
     * the given parent ID.
     */
    public void send(int parentId) {
        if (toId == null) {
            final String message = "The To must not be null. Mail[" + this + "]";
            logger.error(message);
            throw new IllegalStateException(message);
        }
        if (fromId == null) {
            final String message = "The from must not be null. Mail[" + this + "]";
            logger.error(message);
            throw new IllegalStateException(message);
        }
        code = generateCode();
        sentDate = mailDao.getCurrentDate();
        mailDao.register(this, parentId);
    }

    /**
     * Only the recipient can mark the mail read, and any other user ID changes nothing. The flag
     * is set in memory and saved through updateRead using id.
     */
    public void read(int userId) {
        if (userId == toId.intValue()) {
            read = true;
            mailDao.updateRead(id, true);
        }
    }

    /**
     * Applies read to this mail and then to each following one. For example, in a chain A, B, C
     * where userId receives A and C, those two become read and B is left as it is.
     */
    public void readAll(int userId) {
        read(userId);
        if (next != null) next.readAll(userId);
    }

    /**
     * Mirror of read: only the recipient can clear the flag, both in memory and through
     * updateRead.
     */
    public void unread(int userId) {
        if (userId == toId.intValue()) {
            read = false;
            mailDao.updateRead(id, false);
        }
    }

    public void unreadAll(int userId) {
        unread(userId);
        if (next != null) next.unreadAll(userId);
    }

    /**
     * True as soon as any mail from here to the tail is addressed to toId and unread. The
     * parameter shadows the field, so this.toId is the mail's own recipient.
     */
    public boolean hasUnread(int toId) {
        if ( toId == this.toId.intValue() &&  !isRead() ) {
            return true;
        }
        return (next != null) ? next.hasUnread(toId) : false;
    }

    /**
     * Counts this mail plus all that follow it, by recursion; a three-mail chain gives 3, and the
     * recursion depth equals the chain length.
     */
    public int getCount() {
        int count = 1;
        if (next != null) count += next.getCount();
        return count;
    }

    /**
     * Sizes the list with getCount, then appends the mails in chain order with this mail first.
     */
    public List<Mail> asList() {
        List<Mail> list = new ArrayList<Mail>( getCount() );
        addToList(list, this);
        return list;
    }

    private void addToList(List<Mail> list, Mail mail) {
        list.add(mail);
        if (mail.next != null) addToList(list, mail.next);
    }

    public List<Mail> asListDesc() {
        List<Mail> list = asList();
        Collections.reverse(list);
        return list;
    }

    public Mail getTail() {
        Mail mail = this;
        while (mail.getNext() != null) {
            mail = mail.getNext();
        }
        return mail;
    }

    /**
     * Returns the counterpart of the given user, so to and from must have been loaded first. If
     * the user matches both, to is tested first and from is returned. A user matching neither
     * causes IllegalArgumentException.
     */
    public SimpleUser other(User user) {
        if ( user.identify(to) ) {
            return from;
        }
        if ( user.identify(from) ) {
            return to;
        }
        throw new IllegalArgumentException("The user '" + user + "' is neither TO or FROM.");
    }

    public void retrieveTo() {
        if (toId != null) {
            to = simpleUserTable.find(toId);
        }
    }

    /**
     * Loads the recipient first if needed, then reads the address from the recipient's account; it
     * needs toId set and the AccountTable injected.
     */
    public void retrieveToMailAddr() {
        if (to == null) {
            retrieveTo();
        }
        toMailAddr = accountTable.find(to.getId()).getMailAddr();
    }

    public void retrieveFrom() {
        if (fromId != null) {
            from = simpleUserTable.find(fromId);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId( Integer id ) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getToId() {
        return toId;
    }

    public void setToId( Integer toId ) {
        this.toId = toId;
    }

    public Integer getFromId() {
        return fromId;
    }

    public void setFromId( Integer fromId ) {
        this.fromId = fromId;
    }

    /**
     * The getter and setter copy the date so callers cannot alter the stored value, and both
     * accept null.
     */
    public Date getSentDate() {
        if (sentDate == null) {
            return null;
        }
        return (Date) sentDate.clone();
    }

    public void setSentDate( Date sentDate ) {
        if (sentDate == null) {
            this.sentDate = null;
        }
        else {
            this.sentDate = (Date) sentDate.clone();
        }
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody( String body ) {
        this.body = body;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public SimpleUser getTo() {
        return to;
    }

    public void setTo(SimpleUser to) {
        this.to = to;
    }

    public SimpleUser getFrom() {
        return from;
    }

    public void setFrom(SimpleUser from) {
        this.from = from;
    }

    public String getToMailAddr() {
        return toMailAddr;
    }

    public void setToMailAddr(String toMailAddr) {
        this.toMailAddr = toMailAddr;
    }

    public Mail getNext() {
        return next;
    }

    public void setNext(Mail next) {
        this.next = next;
    }

    public void setMailDao(MailDao mailDao) {
        this.mailDao = mailDao;
    }

    public void setSimpleUserTable(SimpleUserTable simpleUserTable) {
        this.simpleUserTable = simpleUserTable;
    }

    public void setAccountTable(AccountTable accountTable) {
        this.accountTable = accountTable;
    }

}
