/*
 * Links one account to one mailing list through a separate composite id, with plain getters and
 * setters.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A relation class used to join an account to a mailing list.
 */
public class AccountMailingList implements Serializable {
	private static final long serialVersionUID = 1L;

	public AccountMailingList() {
	}

	/**
	 * Leaves id null; the key has to be set separately through setId.
	 */
	public AccountMailingList(Account account, MailingList mailingList) {
		this.account = account;
		this.mailingList = mailingList;
	}

	public MailingList getMailingList() {
		return this.mailingList;
	}

	public void setMailingList(MailingList mailingList) {
		this.mailingList = mailingList;
	}

	public Account getAccount() {
		return this.account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public AccountMailingListId getId() {
		return this.id;
	}

	public void setId(AccountMailingListId id) {
		this.id = id;
	}

	private AccountMailingListId id;

	private Account account;

	private MailingList mailingList;

}
