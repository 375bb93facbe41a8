/*
 * Links an IpPeriodId key to the InstrumentPackage it refers to; it defines no equals or hashCode
 * of its own, so two instances are equal only when they are the same object.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * Links an instrument package to a period.
 */
public class IpPeriod implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private IpPeriodId id;
	
	private InstrumentPackage instrumentPackage;

	
	public IpPeriod() {
	}
	
	public IpPeriod(IpPeriodId id, InstrumentPackage instrumentPackages) {
		this.id = id;
		this.instrumentPackage = instrumentPackages;
	}

	public IpPeriodId getId() {
		return this.id;
	}

	public void setId(IpPeriodId id) {
		this.id = id;
	}

	public InstrumentPackage getInstrumentPackage() {
		return this.instrumentPackage;
	}

	public void setInstrumentPackage(InstrumentPackage instrumentPackages) {
		this.instrumentPackage = instrumentPackages;
	}

}
