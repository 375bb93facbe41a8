/*
 * Holds one target entry of a run through getter and setter pairs. The fields are a run
 * description, target name and id, programme and run ids, and magnitudes and wavelengths as
 * BigDecimal. There are also a resolution, a wave size, a baseline, a visibility, a time and a
 * Phase1Target link.
 */
package org.renvivel.ohs.dfs;

import java.math.BigDecimal;

public class VltiTarget extends BusinessObject {
	
	/**
	 * Text fields start as empty strings except visibility_ and mag_, which start null, so callers
	 * reading these getters must handle both empty and null.
	 */
	private String runDesc_ = "";
	private String targetName_ = "";
	private int targetId_ = 0;
	private long programmeId_ = 0;
	/**
	 * Decimal values start null rather than zero, so their getters return null until a setter
	 * runs.
	 */
	private BigDecimal magVisual_ = null;
	private int resolution_ = 0;
	private BigDecimal magWave_ = null;
	private BigDecimal obsWave_ = null;
	private int sizeWave_ = 0;
	private String baseline_ = "";
	private String visibility_ = null;
	private String mag_ = null;
	private int timeTarget_ = 0;
	private long runId_ = 0;
	private Phase1Target target_ = null;
	
	
	@Override
	public Object accept(BusinessVisitor v, Object context) {
		return null;
	}

	@Override
	public void postProecess() {
	}

	
	//GETTERS and SETTERS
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
	public String getBaseline() {
		return baseline_;
	}
	public void setBaseline(String baseline) {
		this.baseline_ = baseline;
	}
	
	public String getMag() {
		return mag_;
	}
	public void setMag(String mag) {
		this.mag_ = mag;
	}
	
	
	public BigDecimal getMagVisual() {
		return magVisual_;
	}
	public void setMagVisual(BigDecimal magVisual) {
		this.magVisual_ = magVisual;
	}
	public BigDecimal getMagWave() {
		return magWave_;
	}
	public void setMagWave(BigDecimal magWave) {
		this.magWave_ = magWave;
	}
	public BigDecimal getObsWave() {
		return obsWave_;
	}
	public void setObsWave(BigDecimal obsWave) {
		this.obsWave_ = obsWave;
	}
	public long getProgrammeId() {
		return programmeId_;
	}
	public void setProgrammeId(long programmeId) {
		this.programmeId_ = programmeId;
	}
	public int getResolution() {
		return resolution_;
	}
	public void setResolution(int resolution) {
		this.resolution_ = resolution;
	}
	public int getSizeWave() {
		return sizeWave_;
	}
	public void setSizeWave(int sizeWave) {
		this.sizeWave_ = sizeWave;
	}
	public int getTargetId() {
		return targetId_;
	}
	public void setTargetId(int targetId) {
		this.targetId_ = targetId;
	}
	public String getVisibility() {
		return visibility_;
	}
	public void setVisibility(String visibility) {
		this.visibility_ = visibility;
	}


	/**
	 * The parameter shares the field's name, so this. is needed. Without it the parameter would be
	 * assigned to itself and the field would stay at 0.
	 */
	public void setRunId(long runId_) {
		this.runId_ = runId_;
	}


	public long getRunId() {
		return runId_;
	}


	/**
	 * Same naming as in setRunId: this.timeTarget_ names the field and the bare name is the
	 * parameter.
	 */
	public void setTimeTarget(int timeTarget_) {
		this.timeTarget_ = timeTarget_;
	}


	public int getTimeTarget() {
		return timeTarget_;
	}
	
	
}
