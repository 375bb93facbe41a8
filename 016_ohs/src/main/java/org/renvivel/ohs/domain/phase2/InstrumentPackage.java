/*
 * Serializable bean pairing an InstrumentPackageId key with the package bytes.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * An instrument package as the repository stores it: the instrument and version it is for, and
 * the zipped package the tools unpack into their instrument directory.
 */
public class InstrumentPackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private InstrumentPackageId id;

	/**
	 * The array is stored and returned as the same reference, so writes into a returned array
	 * change the stored package.
	 */
	private byte[] instPackage;

	public InstrumentPackageId getId() {
		return id;
	}

	public void setId(InstrumentPackageId id) {
		this.id = id;
	}

	public byte[] getInstPackage() {
		return instPackage;
	}

	public void setInstPackage(byte[] instPackage) {
		this.instPackage = instPackage;
	}
}
