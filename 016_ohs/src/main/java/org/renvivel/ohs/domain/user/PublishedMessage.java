/*
 * Holds a message text with a publication date and an optional target Account as a serializable
 * bean. Equality is by identity.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A message published to users, either to all or to one account, from a given date.
 */
public class PublishedMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String message;

	/**
	 * The setter stores the Date object it is given, so a caller that changes that Date later also
	 * changes this message's date.
	 */
	private Date publicationDate;

	private Account account;

	public PublishedMessage() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getPublicationDate() {
		return publicationDate;
	}

	public void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
