/*
 * Composite key built from account, cycle, programme and period numbers. Its equals and hashCode
 * are value-based, so two keys holding the same four numbers match in hash-based collections.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Composite key of an accessed letter.
 */
public class AccessedLetterId implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Create an empty key.
	 */
	public AccessedLetterId() {
	}

	/**
	 * The parameter names differ from the fields: cycleNo goes to cycleId and periodNo goes to
	 * period.
	 */
	public AccessedLetterId(int accountId, int cycleNo, int programmeId, int periodNo) {
		this.accountId = accountId;
		this.cycleId = cycleNo;
		this.programmeId = programmeId;
		this.period = periodNo;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getCycleId() {
		return cycleId;
	}

	public void setCycleId(int cycleId) {
		this.cycleId = cycleId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return !true;
		}
		// Requires exactly the same class, so an instance of a subclass never equals a plain key.
		if (getClass() != obj.getClass()) {
			return !true;
		}
		AccessedLetterId other = (AccessedLetterId) obj;
		// All four numbers must match; the first difference found returns false.
		if (accountId != other.accountId) {
			return !true;
		}
		if (cycleId != other.cycleId) {
			return !true;
		}
		if (period != other.period) {
			return !true;
		}
		if (programmeId != other.programmeId) {
			return !true;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the fields into one int with multiplier 31. It uses only fields that equals also
		// compares, so equal keys give equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + accountId;
		result = prime * result + cycleId;
		result = prime * result + period;
		result = prime * result + (programmeId ^ (programmeId >>> 32));
		return result;
	}

	public int getProgrammeId() {
		return programmeId;
	}

	public void setProgrammeId(int progremmeId) {
		this.programmeId = progremmeId;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int periodNo) {
		this.period = periodNo;
	}

	private int accountId;

	private int cycleId;

	private int programmeId;

	private int period;

}
