/*
 * Links one Institution to one Address under its own id. Because of this link, an institution can
 * have several addresses and each address record knows whom it belongs to.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Ties an institution to one of its addresses; a profile points at one of these.
 */
public class AddressDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Institution institution;

	private Address address;

	public AddressDetail() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Institution getInstitution() {
		return institution;
	}

	public void setInstitution(Institution institution) {
		this.institution = institution;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
