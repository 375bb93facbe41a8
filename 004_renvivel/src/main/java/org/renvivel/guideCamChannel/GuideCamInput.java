/*
 * Holds one observing block's target coordinates, identifiers and instrument settings, plus an
 * optional error message, and is Serializable so it can be passed across the remote channel.
 * Values come in through the eight-argument constructor or the setters. A non-null errorMessage
 * marks the object as failed, and callers check it with hasError before using the other fields.
 */
package org.renvivel.guideCamChannel;

import java.io.Serializable;

/**
 * Defines all the information needed by the coordinate tool.
 */
public class GuideCamInput implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These fields are package-private, so code in the same package can set them directly without
	 * going through the constructor.
	 */
	String runId;
	Double ra;
	Double dec;
	String PI;
	String obName;
	String instrument;
	String instrumentMode;
	private String errorMessage;
	private String raHHMMSS;
	private String decDDMMSS;

	public String toString() {
		// The sexagesimal strings and errorMessage are left out of this text.
		return "GuideCamInput[runId=" + runId + ", ra=" + ra + ", dec="
				+ dec + ", PI=" + PI + ", obName=" + obName
				+ ", instrument=" + instrument + ", instrumentMode="
				+ instrumentMode + "]";
	}

	public void setObName(String obName) {
		this.obName = obName;
	}

	public void setRaHHMMSS(String RA) {
		this.raHHMMSS = RA;
	}

	public void setDecDDMMSS(String DEC) {
		this.decDDMMSS = DEC;
	}

	public String getRaHHMMSS() {
		return raHHMMSS;
	}

	public String getDecDDMMSS() {
		return decDDMMSS;
	}

	public String getRunId() {
		return runId;
	}

	public Double getRa() {
		return ra;
	}

	public Double getDec() {
		return dec;
	}

	public String getPI() {
		return PI;
	}

	public String getObName() {
		return obName;
	}

	public String getInstrument() {
		return instrument;
	}

	public String getInstrumentMode() {
		return instrumentMode;
	}

	public GuideCamInput() {

	}

	/**
	 * The constructor stores both the decimal ra/dec and their string forms as given, with no
	 * cross-check between them; instrumentMode stays null until setInstrumentMode is called.
	 */
	public GuideCamInput(String runId, Double ra, Double dec,
			String RAHHMMSS, String DECDDMMSS, String pI, String obName,
			String instrument) {
			this.raHHMMSS = RAHHMMSS;
			this.decDDMMSS = DECDDMMSS;
			this.runId = runId;
			this.ra = ra;
			this.dec = dec;
			this.PI = pI;
			this.obName = obName;
			this.instrument = instrument;

	}

	public void setInstrumentMode(String mode) {
		this.instrumentMode = mode;
		return;
	}

	/**
	 * Setting the message back to null clears the error state.
	 */
	public boolean hasError() {
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

}
