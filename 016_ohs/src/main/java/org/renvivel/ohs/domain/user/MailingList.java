/*
 * Describes a mailing list by id, name, description, administrator email, password and active
 * flag, with a getter and setter for each.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A mailing list with its administrator and active flag.
 */
public class MailingList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create an empty mailing list.
	 */
	public MailingList() {
	}

	/**
	 * Sets only name and description; email, password and active flag stay null.
	 */
	public MailingList(String mailingListName, String description) {
		this.mailingListName = mailingListName;
		this.mailingListDescription = description;
	}

	/**
	 * Sets every field except the id, which stays null until setMailingListId is called.
	 */
	public MailingList(String mailingListName, String mailingListDescription, String administratorEmail, String mailingListPassword, Boolean activeFlag) {
		this.mailingListName = mailingListName;
		this.mailingListDescription = mailingListDescription;
		this.administratorEmail = administratorEmail;
		this.mailingListPassword = mailingListPassword;
		this.activeFlag = activeFlag;
	}

	public Integer getMailingListId() {
		return this.mailingListId;
	}

	public void setMailingListId(Integer id) {
		this.mailingListId = id;
	}

	public String getMailingListName() {
		return this.mailingListName;
	}

	public void setMailingListName(String mailingListName) {
		this.mailingListName = mailingListName;
	}

	public String getMailingListDescription() {
		return this.mailingListDescription;
	}

	public void setMailingListDescription(String description) {
		this.mailingListDescription = description;
	}

	public String getAdministratorEmail() {
		return administratorEmail;
	}

	public void setAdministratorEmail(String administratorEmail) {
		this.administratorEmail = administratorEmail;
	}

	public String getMailingListPassword() {
		return mailingListPassword;
	}

	public void setMailingListPassword(String mailingListPassword) {
		this.mailingListPassword = mailingListPassword;
	}

	public Boolean getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(Boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	private Integer mailingListId;

	private String mailingListName;

	private String mailingListDescription;

	private String administratorEmail;

	private String mailingListPassword;

	/**
	 * Boxed Boolean, so it has three states: true, false, and null when never set.
	 */
	private Boolean activeFlag;
}
