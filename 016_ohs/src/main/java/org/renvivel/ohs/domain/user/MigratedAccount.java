/*
 * Records whether an account has been migrated and a verification date held as a Long, with a
 * separate id that is set only through setId.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Migration state of an account and the date it was verified.
 */
public class MigratedAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create an empty migrated account.
	 */
	public MigratedAccount() {
	}

	/**
	 * The date is stored as given in a boxed Long, so it may be null.
	 */
	public MigratedAccount(boolean migrated, Long verificationDate) {
		this.migrated = migrated;
		this.verificationDate = verificationDate;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isMigrated() {
		return migrated;
	}

	public void setMigrated(boolean migrated) {
		this.migrated = migrated;
	}

	public Long getVerificationDate() {
		return verificationDate;
	}

	public void setVerificationDate(Long verificatinoDate) {
		this.verificationDate = verificatinoDate;
	}

	private Integer id;

	private boolean migrated;

	private Long verificationDate;
}
