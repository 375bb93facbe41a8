package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * VltiTarget entity
 */
public class VltiTarget implements Serializable {

	private static final long serialVersionUID = 7482657409879338818L;

    private Integer programmeId;
    private Short targetId;
	private BigDecimal magVisual;
	private Integer resolution;
	private BigDecimal magWave;
	private BigDecimal obsWave;
	private Integer sizeWave;
	private String baseline;
	private String visibility;
	private String magC;
	private Integer timeTargets;
	
	
	
	/**
	 * @return the programmeId
	 */
	public Integer getProgrammeId() {
		return programmeId;
	}
	/**
	 * @return the targetId
	 */
	public Short getTargetId() {
		return targetId;
	}
	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(Short targetId) {
		this.targetId = targetId;
	}
	/**
	 * @param programmeId the programmeId to set
	 */
	public void setProgrammeId(Integer programmeId) {
		this.programmeId = programmeId;
	}
	/**
	 * @return the magVisual
	 */
	public BigDecimal getMagVisual() {
		return magVisual;
	}
	/**
	 * @param magVisual the magVisual to set
	 */
	public void setMagVisual(BigDecimal magVisual) {
		this.magVisual = magVisual;
	}
	/**
	 * @return the resolution
	 */
	public Integer getResolution() {
		return resolution;
	}
	/**
	 * @param resolution the resolution to set
	 */
	public void setResolution(Integer resolution) {
		this.resolution = resolution;
	}
	/**
	 * @return the magWave
	 */
	public BigDecimal getMagWave() {
		return magWave;
	}
	/**
	 * @param magWave the magWave to set
	 */
	public void setMagWave(BigDecimal magWave) {
		this.magWave = magWave;
	}
	/**
	 * @return the obsWave
	 */
	public BigDecimal getObsWave() {
		return obsWave;
	}
	/**
	 * @param obsWave the obsWave to set
	 */
	public void setObsWave(BigDecimal obsWave) {
		this.obsWave = obsWave;
	}
	/**
	 * @return the sizeWave
	 */
	public Integer getSizeWave() {
		return sizeWave;
	}
	/**
	 * @param sizeWave the sizeWave to set
	 */
	public void setSizeWave(Integer sizeWave) {
		this.sizeWave = sizeWave;
	}
	/**
	 * @return the baseline
	 */
	public String getBaseline() {
		return baseline;
	}
	/**
	 * @param baseline the baseline to set
	 */
	public void setBaseline(String baseline) {
		this.baseline = baseline;
	}
	/**
	 * @return the visibility
	 */
	public String getVisibility() {
		return visibility;
	}
	/**
	 * @param visibility the visibility to set
	 */
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	/**
	 * @return the magC
	 */
	public String getMagC() {
		return magC;
	}
	/**
	 * @param magC the magC to set
	 */
	public void setMagC(String magC) {
		this.magC = magC;
	}
	/**
	 * @return the timeTargets
	 */
	public Integer getTimeTargets() {
		return timeTargets;
	}
	/**
	 * @param timeTargets the timeTargets to set
	 */
	public void setTimeTargets(Integer timeTargets) {
		this.timeTargets = timeTargets;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only programmeId and targetId feed the hash, matching the fields equals compares; the
		// measurement fields never affect identity.
		result = prime * result + ((programmeId == null) ? 0 : programmeId.hashCode());
		result = prime * result + ((targetId == null) ? 0 : targetId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// VltiTarget even with the same ids.
		if (getClass() != obj.getClass())
			return false;
		VltiTarget other = (VltiTarget) obj;
		// Two null programmeIds count as equal; a null on one side only makes the targets unequal.
		if (programmeId == null) {
			if (other.programmeId != null)
				return false;
		} else if (!programmeId.equals(other.programmeId))
			return false;
		if (targetId == null) {
			if (other.targetId != null)
				return false;
		} else if (!targetId.equals(other.targetId))
			return false;
		// Reached only when both programmeId and targetId match, null or not.
		return true;
	}

	
}
