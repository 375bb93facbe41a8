/*
 * Serializable carrier for one observation block: run, PI, name and instrument, plus coordinates
 * held both as decimal numbers and as sexagesimal strings. Constructors set the data, and setters
 * later add the instrument mode or an error message. A non-null error marks the object as failed,
 * and callers test hasError before using the other fields.
 */
package org.renvivel.guideCamChannel.rmi;

public class GuideCamInput implements java.io.Serializable {

	String runId;

	Double ra;

	Double dec;

	String PI;

	String obName;

	String instrument;

	String instrumentMode;
	private String errorMessage;

	String raHHMMSS;

	String decDDMMSS;

	@Override
	public String toString() {
		// The printed form leaves out the error message and both sexagesimal coordinate strings.
		return "GuideCamInput [runId=" + runId + ", ra=" + ra + ", dec=" + dec
				+ ", PI=" + PI + ", obName=" + obName + ", instrument="
				+ instrument + ", instrumentMode=" + instrumentMode + "]";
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

	public String getRaHHMMSS() {
		return raHHMMSS;
	}

	public String getDecDDMMSS() {
		return decDDMMSS;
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

	public GuideCamInput(String runId, Double ra, Double dec, String pI,
			String obName, String instrument) {
		super();
		this.runId = runId;
		this.ra = ra;
		this.dec = dec;
		PI = pI;
		this.obName = obName;
		this.instrument = instrument;
	}

	/**
	 * As above, with the coordinates also as sexagesimal strings.
	 */
	public GuideCamInput(String runId, Double ra, Double dec, String raHHMMSS,
			String decDDMMSS, String pI, String obName, String instrument) {
		this(runId, ra, dec, pI, obName, instrument);
		this.raHHMMSS = raHHMMSS;
		this.decDDMMSS = decDDMMSS;
	}

	public void setInstrumentMode(String mode) {
		this.instrumentMode = mode;

	}

	/**
	 * Any non-null message counts as an error, even an empty one; only passing null to
	 * setErrorMessage clears it.
	 */
	public boolean hasError() {
		return this.errorMessage != null;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		
	}

}
