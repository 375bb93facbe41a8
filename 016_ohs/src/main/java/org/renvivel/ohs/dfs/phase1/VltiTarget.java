package org.renvivel.ohs.dfs.phase1;

import java.math.BigDecimal;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class VltiTarget extends BusinessObject {
	private static final long serialVersionUID = 1L;
	private String runDesc_ = "";
	private String targetName_ = "";
	/**
	 * targetId_ is an int, while the programme and run ids are long.
	 */
	private int targetId_ = 0;
	private long programmeId_ = 0;
	/**
	 * The BigDecimal fields start null, not zero, so callers must allow for no value being set.
	 */
	private BigDecimal magVisual_ = null;
	private int resolution_ = 0;
	private BigDecimal magWave_ = null;
	private BigDecimal obsWave_ = null;
	private int sizeWave_ = 0;
	private String baseline_ = "";
	/**
	 * visibility and mag start null, while the other string fields start as "".
	 */
	private String visibility_ = null;
	private String mag_ = null;
	/**
	 * Defaults to 0 until setTimeTarget is called.
	 */
	private int timeTarget_ =0;
	
	
	
	/**
	 * The run id is separate from programmeId_. Both are set only through their own setters.
	 */
	private long runId_ = 0;
	
	@Override
	public Object accept(BusinessVisitor visitor, Object arg) {
		return null;
	}
	
	public void postProecess() {
		
		
	}

	
	  /**
	   * @return the runDesc
	   */
	  public String getRunDesc() {
		  return runDesc_;
	  }
	  
	  /**
	   * @param runDesc the runDesc to set
	   */
	  public void setRunDesc(String runDesc) {
		  runDesc_ = runDesc;
	  }

	/**
	 * @return the targetName
	 */
	public String getTargetName() {
		return targetName_;
	}

	/**
	 * @param targetName
	 *            the targetName to set
	 */
	public void setTargetName(String targetName) {
		targetName_ = targetName;
	}
	
	/**
	 * @return the baseline
	 */
	public String getBaseline() {
		return baseline_;
	}

	/**
	 * @param baseline
	 *            the baseline to set
	 */
	public void setBaseline(String baseline) {
		baseline_ = baseline;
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
		 mag_ = mag;
	 }
	
	/**
	 * @return the magVisual
	 */
	public BigDecimal getMagVisual() {
		return magVisual_;
	}

	/**
	 * @param magVisual
	 *            the magVisual to set
	 */
	public void setMagVisual(BigDecimal magVisual) {
		magVisual_ = magVisual;
	}

	/**
	 * @return the magWave
	 */
	public BigDecimal getMagWave() {
		return magWave_;
	}

	/**
	 * @param magWave
	 *            the magWave to set
	 */
	public void setMagWave(BigDecimal magWave) {
		magWave_ = magWave;
	}
	
	/**
	 * @return the obsWave
	 */
	public BigDecimal getObsWave() {
		return obsWave_;
	}

	/**
	 * @param obsWave
	 *            the obsWave to set
	 */
	public void setObsWave(BigDecimal obsWave) {
		obsWave_ = obsWave;
	}

	/**
	 * @return the programmeId
	 */
	public long getProgrammeId() {
		return programmeId_;
	}

	/**
	 * @param programmeId
	 *            the programmeId to set
	 */
	public void setProgrammeId(long programmeId) {
		programmeId_ = programmeId;
	}

	/**
	 * @return the resolution
	 */
	public int getResolution() {
		return resolution_;
	}

	/**
	 * @param resolution
	 *            the resolution to set
	 */
	public void setResolution(int resolution) {
		resolution_ = resolution;
	}

	/**
	 * @return the sizeWave
	 */
	public int getSizeWave() {
		return sizeWave_;
	}

	/**
	 * @param sizeWave
	 *            the sizeWave to set
	 */
	public void setSizeWave(int sizeWave) {
		sizeWave_ = sizeWave;
	}

	/**
	 * @return the targetId
	 */
	public int getTargetId() {
		return targetId_;
	}

	/**
	 * @param targetId
	 *            the targetId to set
	 */
	public void setTargetId(int targetId) {
		targetId_ = targetId;
	}

	/**
	 * @return the visibility
	 */
	public String getVisibility() {
		return visibility_;
	}

	/**
	 * @param visibility
	 *            the visibility to set
	 */
	public void setVisibility(String visibility) {
		visibility_ = visibility;
	}
	
	/**
	 * @param runId_
	 *            the runId to set
	 */
	public void setRunId(long runId_) {
		this.runId_ = runId_;
	}

	/**
	 * @return the runId
	 */
	public long getRunId() {
		return runId_;
	}
	
	/**
	 * @param timeTarget_
	 *            the timeTarget to set
	 */
	public void setTimeTarget(int timeTarget_) {
		this.timeTarget_ = timeTarget_;
	}

	/**
	 * @return the timeTarget
	 */
	public int getTimeTarget() {
		return timeTarget_;
	}
}
