/*
 * Message holds one MessageEntry (subject and body) per locale, plus an id, a code and
 * registration and update dates. store() inserts the message when it has no id and updates it
 * otherwise, going through MessageDao, which must be set first, and keeping codes unique. The
 * optional list of available locales shapes the entry map: setAvailableLocales makes the keys
 * match it exactly, and setEntryMap rejects other locales. The locale-free getters read
 * getRequiredEntry, and the per-locale getters fall back to it.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.dao.MessageDao;
import org.quavodor.domain.Deletable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.Storable;
import org.quavodor.domain.UnsupportedLocaleException;
import org.quavodor.domain.accesscontrol.AbstractCopyrightedResource;
import org.quavodor.domain.accesscontrol.AccessControl;

/**
 * A message with a subject and a body for each locale, identified by an id
 * and a code.
 */
public class Message extends AbstractCopyrightedResource implements Identifiable<Message>, Storable, Serializable,
		Deletable, Domain {
	/**
	 * Generated codes are this many random letters and digits, lowercased, for example 32
	 * characters such as "a9k…".
	 */
	public static final int GENERATED_CODE_LENGTH = 32;
	/** Serial version UID */
	private static final long serialVersionUID = 896369281666966593L;
	/**
	 * generateCode tries this many random codes; if all of them are already taken, it throws
	 * IllegalStateException.
	 */
	private static final int MAX_CHALLENGE_COUNT = 10;
	/**
	 * A null id marks an unsaved message: store() registers it, and identify() matches nothing.
	 */
	private Integer id;
	private String code;
	/**
	 * May be null until fillEntryMap creates it; with available locales set, every available
	 * locale has an entry.
	 */
	private Map<Locale, MessageEntry> entryMap;
	/** Registration Date and Time of Message */
	private Date registrationDate;
	/** Updating Date and Time of Message */
	private Date lastUpdateDate;
	/**
	 * These transient fields are not serialized, so messageDao must be set again after
	 * deserialization before store or delete.
	 */
	private transient String uri;
	private transient MessageDao messageDao;
	/**
	 * When null, setEntryMap accepts any locale and fillEntryMap adds no entries.
	 */
	private transient List<Locale> availableLocales;

	/**
	 * Default constructor.
	 */
	public Message() {
	}

	/**
	 *
	 * @param ownerId
	 * @param authorId
	 * @param readAccessControl
	 * @param writeAccessControl
	 */
	public Message(Integer ownerId, Integer authorId, AccessControl readAccessControl, AccessControl writeAccessControl) {
		super(ownerId, authorId, readAccessControl, writeAccessControl);
	}

	/**
	 *
	 * @param code
	 * @param ownerId
	 * @param authorId
	 * @param readAccessControl
	 * @param writeAccessControl
	 */
	public Message(String code, Integer ownerId, Integer authorId, AccessControl readAccessControl,
			AccessControl writeAccessControl) {
		this(code, null, ownerId, authorId, readAccessControl, writeAccessControl);
	}

	/**
	 *
	 * @param code
	 * @param entryMap
	 * @param ownerId
	 * @param authorId
	 * @param readAccessControl
	 * @param writeAccessControl
	 */
	public Message(String code, Map<Locale, MessageEntry> entryMap, Integer ownerId, Integer authorId, AccessControl readAccessControl,
			AccessControl writeAccessControl) {
		super(ownerId, authorId, readAccessControl, writeAccessControl);
		this.code = code;
		this.entryMap = entryMap;
	}

	/**
	 *
	 * @param id
	 * @param code
	 * @param entryMap
	 * @param ownerId
	 * @param authorId
	 * @param readAccessControl
	 * @param writeAccessControl
	 * @param registrationDate
	 * @param lastUpdateDate
	 */
	public Message(Integer id, String code, Map<Locale, MessageEntry> entryMap, Integer ownerId, Integer authorId,
			AccessControl readAccessControl, AccessControl writeAccessControl, Date registrationDate, Date lastUpdateDate) {
		this(code, entryMap, ownerId, authorId, readAccessControl, writeAccessControl);
		this.id = id;
		// Both dates must be non-null here because they are cloned; the clones keep callers from
		// changing the stored dates.
		this.registrationDate = (Date) registrationDate.clone();
		this.lastUpdateDate = (Date) lastUpdateDate.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		if (!(other instanceof Message)) {
			return false;
		}
		Message castOther = (Message) other;
		eb.append(id, castOther.id).append(code, castOther.code).append(entryMap, castOther.entryMap).append(
				registrationDate, castOther.registrationDate).append(lastUpdateDate, castOther.lastUpdateDate);
		// The field comparison is added to the builder first; the superclass then adds its own
		// fields and gives the result.
		return super.buildEqualsBuilder(eb, other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		hcb.append(id).append(code).append(entryMap).append(registrationDate).append(lastUpdateDate);
		super.buildHashCodeBuilder(hcb);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void buildToStringBuilder(ToStringBuilder tsb) {
		tsb.append("id", id).append("code", code).append("entryMap", entryMap).append("registrationDate", registrationDate)
				.append("lastUpdateDate", lastUpdateDate);
		super.buildToStringBuilder(tsb);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean identify(Message message) {
		// An unsaved message identifies with no message, not even itself.
		if (message == null || id == null) {
			return false;
		}
		return id.equals(message.getId());
	}

	/**
	 * {@inheritDoc}
	 */
	public void store() throws MessageCodeUsedByOtherException {
		if (id == null) {
			if (code == null) {
				// The generated code has already been checked as unused, so the duplicate check
				// below is skipped.
				code = generateCode();
			} else {
				if (messageDao.findByCode(code) != null) {
					String errorMessage = "The message code '" + code + "' already used by other.";
					logger.warn(errorMessage);
					throw new MessageCodeUsedByOtherException(errorMessage);
				}
			}
			// One call stamps both dates, so a new message starts with equal registration and
			// update dates.
			Date currentDate = messageDao.getCurrentDate();
			registrationDate = currentDate;
			lastUpdateDate = currentDate;
			messageDao.register(this);

		} else {
			// On update the code may belong to this message or to none; a record with another id
			// owning it is a conflict.
			Message found = messageDao.findByCode(code);
			if (found != null && !found.identify(this)) {
				String errorMessage = "The message code '" + code + "' already used by other.";
				logger.warn(errorMessage);
				throw new MessageCodeUsedByOtherException(errorMessage);
			}
			Message current;
			// If the code lookup already returned this message's stored record, it is reused
			// instead of loading the record again by id.
			if (identify(found)) {
				current = found;
			} else {
				current = messageDao.find(id);
			}
			// The registration date always comes from the stored record, so any in-memory change
			// to it is not saved.
			registrationDate = current.registrationDate;
			lastUpdateDate = messageDao.getCurrentDate();
			messageDao.update(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		messageDao.delete(id);
	}

	private String generateCode() {
		for (int i = 0; i < MAX_CHALLENGE_COUNT; i++) {
			// Lowercasing with a fixed locale keeps the result independent of the default locale.
			String code = RandomStringUtils.randomAlphanumeric(GENERATED_CODE_LENGTH).toLowerCase(Locale.ENGLISH);
			if (messageDao.findByCode(code) == null) {
				return code;
			}
		}
		String message = "Failed to generate code.";
		logger.error(message);
		throw new IllegalStateException(message);
	}

	/**
	 *
	 * @return
	 */
	public String getSubject() {
		return getRequiredEntry().getSubject();
	}

	/**
	 * The subject of the message matching Locale.
	 *
	 * @param locale
	 * @return
	 */
	public String getSubject(Locale locale) {
		// Falls back to the required entry when the locale has no entry or its subject is blank.
		MessageEntry entry = entryMap.get(locale);
		if (entry == null || StringUtils.isBlank(entry.getSubject())) {
			entry = getRequiredEntry();
		}
		return entry.getSubject();
	}

	/**
	 * The subject of the message matching Locale update.
	 *
	 * @param subject
	 * @param locale
	 */
	public void setSubject(String subject, Locale locale) {
		if (entryMap == null) {
			fillEntryMap();
		}
		// The locale must already be a key; fillEntryMap only adds the available locales, so
		// another locale gives no entry here.
		entryMap.get(locale).setSubject(subject);
	}

	/**
	 *
	 * @return
	 */
	public String getBody() {
		return getRequiredEntry().getBody();
	}

	/**
	 *
	 * @param locale
	 * @return
	 */
	public String getBody(Locale locale) {
		// Unlike getSubject, this falls back only when the entry is missing, so a blank body is
		// returned as is.
		MessageEntry entry = entryMap.get(locale);
		if (entry == null) {
			entry = getRequiredEntry();
		}
		return entry.getBody();
	}

	/**
	 *
	 * @param body
	 * @param locale
	 */
	public void setBody(String body, Locale locale) {
		if (entryMap == null) {
			fillEntryMap();
		}
		entryMap.get(locale).setBody(body);
	}

	/**
	 * Checks if empty.
	 *
	 * @return
	 */
	public boolean isEmptyEntry() {
		// Returns true only when every entry has both subject and body null or ""; whitespace
		// counts as content. An empty map gives true.
		for (MessageEntry entry : entryMap.values()) {
			if (!StringUtils.isNotEmpty(entry.getSubject()) && !StringUtils.isNotEmpty(entry.getBody())) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 *
	 * @return
	 */
	public Integer getId() {
		return id;
	}

	/**
	 *
	 * @param id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 *
	 * @return
	 */
	public String getCode() {
		return code;
	}

	/**
	 *
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 *
	 * @return
	 */
	public Map<Locale, MessageEntry> getEntryMap() {
		// Fills the field first, then returns a copy of the map: changing its keys does not affect
		// the message, but the entries are shared.
		fillEntryMap();
		return new HashMap<Locale, MessageEntry>(entryMap);
	}

	/**
	 * Mandatory bodies take MessageEntry. Returns the first non-blank subject
	 * of the entry if there is. Otherwise it returns any entry.
	 *
	 * @return
	 *      Mandatory bodies of MessageEntry.
	 */
	public MessageEntry getRequiredEntry() {
		// getEntryMap never returns null here, and each call builds a new copy. With no entries, a
		// new unsaved empty entry is returned.
		if (getEntryMap() == null || getEntryMap().size() == 0) {
			return new MessageEntry();
		}

		// Entries are visited in HashMap order. For example, with en having a blank subject and ja
		// the subject "Hi", the ja entry is returned.
		for (MessageEntry entry : getEntryMap().values()) {
			if (StringUtils.isNotBlank(entry.getSubject())) {
				return entry;
			}
		}
		return getEntryMap().values().iterator().next();
	}

	/**
	 * Sets entries of message.
	 *
	 * @param entryMap
	 * @throws IllegalArgumentException
	 *             If not supported locale is included.
	 */
	public void setEntryMap(Map<Locale, MessageEntry> entryMap) throws IllegalArgumentException {
		// Each key is checked before any assignment, so a rejected map leaves the current entries
		// unchanged.
		if (entryMap != null && availableLocales != null) {
			for (Locale l : entryMap.keySet()) {
				if (!availableLocales.contains(l)) {
					String message = "The locale '" + l + "' is not supported.";
					logger.error(message);
					throw new IllegalArgumentException(new UnsupportedLocaleException(message));
				}
			}
		}
		// The caller's map itself is kept, and fillEntryMap adds the blank entries into that same
		// map.
		this.entryMap = entryMap;
		fillEntryMap();
	}

	/**
	 * Only adds entries and never removes any: it creates the map if needed and puts a blank entry
	 * for each missing available locale.
	 */
	private void fillEntryMap() {
		if (entryMap == null) {
			entryMap = new HashMap<Locale, MessageEntry>();
		}
		if (availableLocales != null) {
			for (Locale locale : availableLocales) {
				if (!entryMap.containsKey(locale)) {
					entryMap.put(locale, new MessageEntry());
				}
			}
		}
	}

	/**
	 *
	 * @return
	 */
	public Date getRegistrationDate() {
		// Getters and setters copy dates so outside code cannot change them.
		if (registrationDate != null) {
			return (Date) registrationDate.clone();
		}
		return null;
	}

	/**
	 * @param registrationDate
	 *            registrationDate
	 */
	public void setRegistrationDate(Date registrationDate) {
		if (registrationDate != null) {
			this.registrationDate = (Date) registrationDate.clone();
		} else {
			this.registrationDate = null;
		}
	}

	/**
	 *
	 * @return
	 */
	public Date getLastUpdateDate() {
		if (lastUpdateDate != null) {
			return (Date) lastUpdateDate.clone();
		}
		return null;
	}

	/**
	 * @param lastUpdateDate
	 *            lastUpdateDate
	 */
	public void setLastUpdateDate(Date lastUpdateDate) {
		if (lastUpdateDate != null) {
			this.lastUpdateDate = (Date) lastUpdateDate.clone();
		} else {
			this.lastUpdateDate = null;
		}
	}

	/**
	 * Sets the available locales. Entries are added for missing locales and
	 * removed for unsupported ones.
	 *
	 * @param availableLocales
	 *            availableLocales
	 */
	public void setAvailableLocales(List<Locale> availableLocales) {
		// Filling before deleting makes the keys equal the list. For example, entries {en, fr}
		// with available [en, ja] become {en, ja}, where ja is blank.
		this.availableLocales = availableLocales;
		fillEntryMap();
		deleteUnsupportedLocales();
	}

	private void deleteUnsupportedLocales() {
		if (entryMap != null) {
			// Keys are collected first, because removing them while iterating keySet would throw
			// ConcurrentModificationException.
			Set<Locale> del = new HashSet<Locale>();
			for (Locale l : entryMap.keySet()) {
				if (!availableLocales.contains(l)) {
					del.add(l);
				}
			}
			for (Locale l : del) {
				entryMap.remove(l);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 *
	 * @param messageDao
	 */
	public void setMessageDao(MessageDao messageDao) {
		// Must be set before store or delete; generateCode also uses it.
		this.messageDao = messageDao;
	}

}
