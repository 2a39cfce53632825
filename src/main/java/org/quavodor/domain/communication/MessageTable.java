/*
 * Supplies the table-module base with the message data access object and adds lookup by code in
 * two forms. findByCode passes null through for an unknown code, while getByCode logs an error and
 * throws.
 */
package org.quavodor.domain.communication;

import org.quavodor.dao.MessageDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;

/**
 * Table module for messages, found by id or by code.
 */
public class MessageTable extends SimpleTableModule<Message> {

	private MessageDao messageDao;

	@Override
	protected SimpleFindable<Message> getSimpleDao() {
		return messageDao;
	}

	public Message findByCode(String code) {
		return messageDao.findByCode(code);
	}

	/**
	 * Unlike findByCode, an unknown code throws IllegalArgumentException.
	 */
	public Message getByCode(String code) throws IllegalArgumentException {
		Message message = findByCode(code);
		// Example: getByCode("x") with no such message logs and throws IllegalArgumentException
		// with the text The message code 'x' not found.
		if (message == null) {
			String errorMessage = "The message code '" + code + "' not found.";
			logger.error(errorMessage);
			throw new IllegalArgumentException(errorMessage);
		}
		return message;
	}

	public void setMessageDao(MessageDao messageDao) {
		this.messageDao = messageDao;
	}

}
