package org.renvivel.ohs.domain.phase1;

import org.renvivel.ohs.domain.user.Account;

/**
 * Panel secretary, linked by id to an account and a panel; the account, panel and name fields are
 * filled only through their setters.
 */
public class Secretary {

	private Integer secretaryId;
	private Integer accountId;
	private Integer panelId;

	/*
	 * The account.
	 */
	private Account account;

	private String firstName;
	private String lastName;
	private OpcPanel opcPanel;

	/**
	 * Default constructor.
	 */
	public Secretary() {

	}

	@Override
	public String toString() {
		// Closing bracket is missing, so the text reads "Secretary [firstName=..., lastName=...".
		return "Secretary [firstName=" + firstName + ", lastName=" + lastName;
	}

	/**
	 * Names, account and panel stay null here and must be set separately.
	 */
	public Secretary(Integer secretaryId, Integer accountId, Integer panelId) {
		this.secretaryId = secretaryId;
		this.accountId = accountId;
		this.panelId = panelId;
	}

	/**
	 * Returns the secretaryId.
	 *
	 * @return the secretaryId.
	 */
	public Integer getSecretaryId() {
		return secretaryId;
	}

	/**
	 * Sets the secretaryId
	 *
	 * @param secretaryId
	 *            The secretaryId to set.
	 */
	public void setSecretaryId(Integer secretaryId) {
		this.secretaryId = secretaryId;
	}

	/**
	 * Returns the accountId.
	 *
	 * @return the accountId.
	 */
	public Integer getAccountId() {
		return accountId;
	}

	/**
	 * Sets the accountId
	 *
	 * @param accountId
	 *            The accountId to set.
	 */
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	/**
	 * Returns the panelId.
	 *
	 * @return the panelId.
	 */
	public Integer getPanelId() {
		return panelId;
	}

	/**
	 * Sets the panelId
	 *
	 * @param panelId
	 *            The panelId to set.
	 */
	public void setPanelId(Integer panelId) {
		this.panelId = panelId;
	}

	/**
	 * Returns the account.
	 *
	 * @return the account.
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * Sets the account
	 *
	 * @param account
	 *            The account to set.
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * Returns the opcPanel.
	 *
	 * @return the opcPanel.
	 */
	public OpcPanel getOpcPanel() {
		return opcPanel;
	}

	/**
	 * Sets the opcPanel
	 *
	 * @param opcPanel
	 *            The opcPanel to set.
	 */
	public void setAccount(OpcPanel opcPanel) {
		this.opcPanel = opcPanel;
	}

	/**
	 * Sets the opcPanel
	 *
	 * @param opcPanel
	 *            The opcPanel to set.
	 */
	public void setOpcPanel(OpcPanel opcPanel) {
		this.opcPanel = opcPanel;
	}

	/*
	 * Returns the first name.
	 */
	public String getFirstName() {
		return firstName;
	}

	/*
	 * Sets the first name.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/*
	 * Returns the surname.
	 */
	public String getLastName() {
		return lastName;
	}

	/*
	 * Sets the surname.
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

}
