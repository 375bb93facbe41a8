/*
 * Composite key made of an instrument name, a BigDecimal version and a numeric period, with equals
 * and hashCode built over all three fields and tolerating nulls.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Key of an IpPeriod: instrument name, package version and period.
 */
public class IpPeriodId implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String instName;
	
	private BigDecimal version;
	
	private long period;
	

	public IpPeriodId() {
	}
	
	/**
	 * @param instName
	 * @param version
	 * @param period
	 */
	public IpPeriodId(String instName, BigDecimal version, long period) {
		this.instName = instName;
		this.version = version;
		this.period = period;
	}

	public String getInstName() {
		return this.instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public BigDecimal getVersion() {
		return this.version;
	}
	
	public void setVersion(BigDecimal version) {
		this.version = version;
	}
	
	public long getPeriod() {
		return this.period;
	}
	
	public void setPeriod(long period) {
		this.period = period;
	}
	
	@Override
	public boolean equals(Object other) {
		if ( (this == other ) ) return true;
		if ( (other == null ) ) return false;
		if ( !(other instanceof IpPeriodId) ) return false;
		IpPeriodId castOther = (IpPeriodId) other;
		
		// Versions compare with BigDecimal.equals, which counts scale, so 1.0 and 1.00 are
		// different keys here, unlike InstrumentPackageId, which compares versions numerically.
		return ( (this.getInstName()==castOther.getInstName()) || ( this.getInstName()!=null && castOther.getInstName()!=null && this.getInstName().equals(castOther.getInstName()) ) )
		 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) )
		 && (this.getPeriod()==castOther.getPeriod() );
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + ( getInstName() == null ? 0 : this.getInstName().hashCode() );
		// Hashes the version together with its scale, in step with the scale-sensitive check in
		// equals.
		result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
		// The cast keeps only the low 32 bits of the period, so periods that differ only above
		// those bits share a hash but stay unequal.
		result = 37 * result + (int) this.getPeriod();
		return result;
	}
	
}
