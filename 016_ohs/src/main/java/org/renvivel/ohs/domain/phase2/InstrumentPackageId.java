/*
 * Pairs an instrument name with a BigDecimal version as the composite key of an instrument
 * package; equals and hashCode treat versions numerically, so keys behave consistently in
 * hash-based collections.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Primary key class for the entity InstrumentPackage.
 * 
 */
public class InstrumentPackageId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String instName;

	private BigDecimal version;

	public InstrumentPackageId() {
	}

	public InstrumentPackageId(String instName, BigDecimal version) {
		setInstName(instName);
		setVersion(version);
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public BigDecimal getVersion() {
		return version;
	}

	public void setVersion(BigDecimal version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		// The instanceof test lets an instance of a subclass compare equal to an instance of this
		// class.
		if (!(other instanceof InstrumentPackageId))
			return false;
		InstrumentPackageId castOther = (InstrumentPackageId) other;

		// Versions match by compareTo, so 1.0 and 1.00 are equal. hashCode strips
		// trailing zeros before hashing, so equal keys hash alike.
		return ((this.getInstName() == castOther.getInstName()) || (this
				.getInstName() != null
				&& castOther.getInstName() != null && this.getInstName()
				.equals(castOther.getInstName())))
				&& ((this.getVersion() == castOther.getVersion()) || (this
						.getVersion() != null
						&& castOther.getVersion() != null && this.getVersion()
						.compareTo(castOther.getVersion()) == 0));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Starts at 17 and multiplies by 37 for each field, and a null field adds 0.
		result = 37 * result
				+ (getInstName() == null ? 0 : this.getInstName().hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().stripTrailingZeros().hashCode());
		return result;
	}

	@Override
	public String toString(){
		// Prints the version through floatValue, so 2.50 shows as 2.5; a null version throws
		// NullPointerException here.
		return "IP ( instrument = " 
				+ this.instName  + ", version = " 
				+ this.version.floatValue() + " )"; 
	}
}
