package org.renvivel.ohs.dfs;

import java.math.BigDecimal;

/**
 * Plain holder of run, programme and baseline data for one target. Setters store their argument
 * unchanged, with no range or null checks.
 */
public class VltiTarget extends BusinessObject {
	
	//main target attributes
	private String runDesc_ = "";
	private String targetName_ = "";
	private int targetId_ = 0;
	private long programmeId_ = 0;
	/**
	 * Decimal magnitudes and wavelengths stay null until set, so callers must check for null
	 * before doing arithmetic on them.
	 */
	private BigDecimal magVisual_ = null;
	
	//baseline
	private int resolution_ = 0;
	private BigDecimal magWave_ = null;
	private BigDecimal obsWave_ = null;
	private int sizeWave_ = 0;
	private String baseline_ = "";
	
	/**
	 * Unlike the other text fields, visibility and mag start as null.
	 */
	private String visibility_ = null;
	private String mag_ = null;
	private int timeTarget_ = 0;
	
	/**
	 * Numeric ids and counts default to zero, which cannot be told apart from an explicitly stored
	 * zero.
	 */
	private long runId_ = 0;
	
	private Phase1Target target_ = null;
	

	public Object accept(BusinessVisitor visitor, Object o) {
		return null;
	}

	public void postProecess() {
	}

	public String getRunDesc() {
		return runDesc_;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc_ = runDesc;
	}

	public String getTargetName() {
		return targetName_;
	}

	public void setTargetName(String targetName) {
		this.targetName_ = targetName;
	}

	/**
	 * @return the baseline
	 */
	public String getBaseline() {
		return baseline_;
	}

	/**
	 * @param baseline the baseline to set
	 */
	public void setBaseline(String baseline) {
		this.baseline_ = baseline;
	}

	/**
	 * @return the mag
	 */
	public String getMag() {
		return mag_;
	}

	/**
	 * @param mag the mag to set
	 */
	public void setMag(String mag) {
		this.mag_ = mag;
	}

	/** The magnitude as the database column holds it (a number; null for none). */
	public void setMag(BigDecimal mag) {
		this.mag_ = mag == null ? null : mag.toString();
	}

	/**
	 * @return the magVisual
	 */
	public BigDecimal getMagVisual() {
		return magVisual_;
	}

	/**
	 * @param magVisual the magVisual to set
	 */
	public void setMagVisual(BigDecimal magVisual) {
		this.magVisual_ = magVisual;
	}

	/**
	 * @return the magWave
	 */
	public BigDecimal getMagWave() {
		return magWave_;
	}

	/**
	 * @param magWave the magWave to set
	 */
	public void setMagWave(BigDecimal magWave) {
		this.magWave_ = magWave;
	}

	/**
	 * @return the obsWave
	 */
	public BigDecimal getObsWave() {
		return obsWave_;
	}

	/**
	 * @param obsWave the obsWave to set
	 */
	public void setObsWave(BigDecimal obsWave) {
		this.obsWave_ = obsWave;
	}

	/**
	 * @return the programmeId
	 */
	public long getProgrammeId() {
		return programmeId_;
	}

	/**
	 * @param programmeId the programmeId to set
	 */
	public void setProgrammeId(long programmeId) {
		this.programmeId_ = programmeId;
	}

	/**
	 * @return the resolution
	 */
	public int getResolution() {
		return resolution_;
	}

	/**
	 * @param resolution the resolution to set
	 */
	public void setResolution(int resolution) {
		this.resolution_ = resolution;
	}

	/**
	 * @return the sizeWave
	 */
	public int getSizeWave() {
		return sizeWave_;
	}

	/**
	 * @param sizeWave the sizeWave to set
	 */
	public void setSizeWave(int sizeWave) {
		this.sizeWave_ = sizeWave;
	}

	/**
	 * @return the targetId
	 */
	public int getTargetId() {
		return targetId_;
	}

	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(int targetId) {
		this.targetId_ = targetId;
	}

	/**
	 * @return the visibility
	 */
	public String getVisibility() {
		return visibility_;
	}

	/**
	 * @param visibility the visibility to set
	 */
	public void setVisibility(String visibility) {
		this.visibility_ = visibility;
	}

	/** The visibility as the database column holds it (a number; null for none). */
	public void setVisibility(BigDecimal visibility) {
		this.visibility_ = visibility == null ? null : visibility.toString();
	}

	public void setRunId(long runId)
	{
		this.runId_ = runId;
	}
	
	public long getRunId()
	{
		return runId_;
	}

	public void setTimeTarget(int timeTarget) {
		this.timeTarget_ = timeTarget;
	}

	public int getTimeTarget() {
		return timeTarget_;
	}
}
