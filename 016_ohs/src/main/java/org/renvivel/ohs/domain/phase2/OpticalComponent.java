/*
 * Pairs an optical component's name with the instrument that holds it, as a serializable bean with
 * no logic whose two fields start null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * An optical component (filter, grism, ...) installed in an instrument.
 */
public class OpticalComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String instrument;

	private String name;

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
