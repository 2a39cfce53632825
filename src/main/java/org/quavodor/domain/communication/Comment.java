/*
 * Plain bean for a comment on a blog entry, with no behaviour of its own. It implements Domain so
 * the domain factory can build and wire it, and Serializable so it can be stored or sent.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.Date;

import org.quavodor.domain.Domain;

/**
 * A comment on a blog entry. Its properties are the columns of the Comment table.
 */
public class Comment implements Serializable, Domain {

	private static final long serialVersionUID = 1538411062917360123L;

	private Integer id;

	private Integer authorId;

	private String body;

	/**
	 * The Date is kept and returned as the same object, without copying, so a caller who changes
	 * it changes this comment.
	 */
	private Date registrationDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getAuthorId() {
		return authorId;
	}

	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}
}
