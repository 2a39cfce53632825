/*
 * Mutable bean holding one subject and body pair, with value equality: two entries are equal and
 * hash alike when both subject and body match, null fields included.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The subject and body of a message in one locale.
 */
public class MessageEntry implements Serializable {

	private static final long serialVersionUID = 3506927330372424123L;

	private String subject;

	private String body;

	/**
	 * Leaves both fields null until the setters run.
	 */
	public MessageEntry() {
	}

	public MessageEntry(String subject, String body) {
		this.subject = subject;
		this.body = body;
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof test also rejects null, so equals(null) is false; a subclass instance
		// passes it, and only the two fields decide the result.
		if (!(other instanceof MessageEntry)) {
			return false;
		}
		MessageEntry castOther = (MessageEntry) other;
		return new EqualsBuilder().append(subject, castOther.subject).append(body, castOther.body).isEquals();
	}

	@Override
	public int hashCode() {
		// hashCode is built from the same two fields as equals, so calling setSubject or setBody
		// on an entry already in a hash-based collection changes its hash.
		return new HashCodeBuilder().append(subject).append(body).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("subject", subject).append("body", body).toString();
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
