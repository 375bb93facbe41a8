/*
 * Serializable value holding an int id and five strings: item password, first name, surnameDl,
 * surname and email address. equals and hashCode cover all six fields. Two instances are therefore
 * equal exactly when every field matches, with null matching only null. There is no other
 * behaviour beyond plain getters and setters.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

public class OpcRefereNotPiId implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String itemPassword;
	private String firstname;
	private String surnameDl;
	private String surname;
	private String emailAddress;

	/**
	 * Leaves id at 0 and every string null until the setters fill them.
	 */
	public OpcRefereNotPiId() {
	}

	public OpcRefereNotPiId(int id, String itemPassword, String firstname, String surnameDl, String surname,
			String emailAddress) {
		this.id = id;
		this.itemPassword = itemPassword;
		this.firstname = firstname;
		this.surnameDl = surnameDl;
		this.surname = surname;
		this.emailAddress = emailAddress;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemPassword() {
		return this.itemPassword;
	}

	public void setItemPassword(String itemPassword) {
		this.itemPassword = itemPassword;
	}

	public String getFirstname() {
		return this.firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getSurnameDl() {
		return this.surnameDl;
	}

	public void setSurnameDl(String surnameDl) {
		this.surnameDl = surnameDl;
	}

	public String getSurname() {
		return this.surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		// Uses instanceof rather than a class check, so an instance of a subclass can compare
		// equal. Each string pair matches when both are null, or when both are non-null and equal.
		if (!(other instanceof OpcRefereNotPiId))
			return false;
		OpcRefereNotPiId castOther = (OpcRefereNotPiId) other;

		return (this.getId() == castOther.getId())
				&& ((this.getItemPassword() == castOther.getItemPassword()) || (this.getItemPassword() != null
						&& castOther.getItemPassword() != null && this.getItemPassword().equals(castOther.getItemPassword())))
				&& ((this.getFirstname() == castOther.getFirstname()) || (this.getFirstname() != null
						&& castOther.getFirstname() != null && this.getFirstname().equals(castOther.getFirstname())))
				&& ((this.getSurnameDl() == castOther.getSurnameDl()) || (this.getSurnameDl() != null
						&& castOther.getSurnameDl() != null && this.getSurnameDl().equals(castOther.getSurnameDl())))
				&& ((this.getSurname() == castOther.getSurname()) || (this.getSurname() != null
						&& castOther.getSurname() != null && this.getSurname().equals(castOther.getSurname())))
				&& ((this.getEmailAddress() == castOther.getEmailAddress()) || (this.getEmailAddress() != null
						&& castOther.getEmailAddress() != null && this.getEmailAddress().equals(castOther.getEmailAddress())));
	}

	public int hashCode() {
		// Seeds with 17 and folds in each field times 37, with null contributing 0. Arithmetic
		// wraps on int overflow. For example, id 1 with every string null gives 630, then 23310,
		// 862470, 31911390 and 1180721430. The last step, 43686692910, wraps to 737019950.
		int result = 17;

		result = 37 * result + this.getId();
		result = 37 * result + (getItemPassword() == null ? 0 : this.getItemPassword().hashCode());
		result = 37 * result + (getFirstname() == null ? 0 : this.getFirstname().hashCode());
		result = 37 * result + (getSurnameDl() == null ? 0 : this.getSurnameDl().hashCode());
		result = 37 * result + (getSurname() == null ? 0 : this.getSurname().hashCode());
		result = 37 * result + (getEmailAddress() == null ? 0 : this.getEmailAddress().hashCode());
		return result;
	}

}
