package org.renvivel.ohs.dfs;

import java.math.BigDecimal;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerPhase1Target;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Keyed by targetId and programmeId; getTarget loads the linked Phase1Target on demand. Setters
 * store values without firing property change events.
 */
public class VltiTarget extends BusinessObject {
	/**
	 * Accepts a BusinessVisitor.
	 * 
	 * @return Object
	 */

	public Object accept(BusinessVisitor visitor, Object arg) {
		return null;
	}

	/**
	 * Post processor hook
	 * 
	 */
	public void postProecess() {

	}

	/**
	 * Constructor for this class.
	 */

	public VltiTarget() {
	}

	/**
	 * Sets the baseline.
	 * 
	 * @param baseline
	 *            The baseline to set
	 */
	public void setBaseline(String baseline) {
		this.baseline_ = baseline;
	}

	/**
	 * Returns the baseline.
	 * 
	 * @return String
	 */
	public String getBaseline() {
		return baseline_;
	}

	/**
	 * Sets the mag.
	 * 
	 * @param mag
	 *            The mag to set
	 */
	public void setMag(BigDecimal mag) {
		this.mag_ = mag;
	}

	/**
	 * Returns the mag.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getMag() {
		return mag_;
	}

	/**
	 * Sets the magVisual
	 * 
	 * @param magVisual
	 *            target's visual magnitude.
	 */
	public void setMagVisual(BigDecimal magVisual) {
		this.magVisual_ = magVisual;
	}

	/**
	 * Returns the magVisual.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getMagVisual() {
		return magVisual_;
	}

	/**
	 * Sets the magWave.
	 * 
	 * @param magWave
	 *            The magWave to set
	 */
	public void setMagWave(BigDecimal magWave) {
		this.magWave_ = magWave;
	}

	/**
	 * Returns the magWave.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getMagWave() {
		return magWave_;
	}

	/**
	 * Sets the obsWave.
	 * 
	 * @param obsWave
	 *            The obsWave to set
	 */
	public void setObsWave(BigDecimal obsWave) {
		this.obsWave_ = obsWave;
	}

	/**
	 * Returns the obsWave.
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getObsWave() {
		return obsWave_;
	}

	/**
	 * Sets the programme id
	 */
	public void setProgrammeId(long programmeId) {
		this.programmeId_ = programmeId;
	}

	/**
	 * Returns programme id.
	 * 
	 * @return long
	 */
	public long getProgrammeId() {
		return programmeId_;
	}

	/**
	 * Sets the resolution.
	 * 
	 * @param resolution
	 *            The resolution to set
	 */
	public void setResolution(int resolution) {
		this.resolution_ = resolution;
	}

	/**
	 * Returns the resolution.
	 * 
	 * @return int
	 */
	public int getResolution() {
		return resolution_;
	}

	/**
	 * Sets the sizeWave.
	 * 
	 * @param sizeWave
	 *            The sizeWave to set
	 */
	public void setSizeWave(int sizeWave) {
		this.sizeWave_ = sizeWave;
	}

	/**
	 * Returns the sizeWave.
	 * 
	 * @return int
	 */
	public int getSizeWave() {
		return sizeWave_;
	}

	/**
	 * Sets the targetId.
	 * 
	 * @param targetId
	 *            The targetId to set
	 */
	public void setTargetId(int targetId) {
		this.targetId_ = targetId;
	}

	/**
	 * Returns the targetId.
	 * 
	 * @return int
	 */
	public int getTargetId() {
		return targetId_;
	}

	/**
	 * Sets the visibility
	 */
	public void setVisibility(BigDecimal vis) {
		this.visibility_ = vis;
	}

	/**
	 * Returns the visibility
	 * 
	 * @return BigDecimal
	 */
	public BigDecimal getVisibility() {
		return visibility_;
	}

	/**
	 * Sets the run id
	 */
	public void setRunId(long runId) {
		this.runId_ = runId;
	}

	/**
	 * Returns the run id
	 * 
	 * @return long
	 */
	public long getRunId() {
		return runId_;
	}

	/**
	 * Sets the Time on Target
	 */
	public void setTimeTarget(int timeTarget) {
		this.timeTarget_ = timeTarget;
	}

	/**
	 * Returns the Time on Target
	 * 
	 * @return int
	 */
	public int getTimeTarget() {
		return timeTarget_;
	}

	/**
	 * @return the corresponding target for ths object
	 */

	public Phase1Target getTarget() {
		// Loads the Phase1Target once, through OpcDbaseMgr, using the unique id built from
		// targetId and programmeId. The result is cached, so changing either id afterwards does
		// not reload it.
		try {
			if (target_ == null) {
				// Both class arguments resolve through the phase1TargetClass cache: the first
				// evaluation fills it and the second reuses it.
				target_ = (Phase1Target) OpcDbaseMgr
						.getInstance()
						.getObj(
								org.renvivel.ohs.persistence.Config
										.getCfg()
										.tableToUniqueId(
												DbaseHandlerPhase1Target
														.idForPhase1Target(
																getTargetId(),
																getProgrammeId()),
												phase1TargetClass == null
														? (phase1TargetClass = loadClass("org.renvivel.ohs.dfs.Phase1Target"))
														: phase1TargetClass),
								(phase1TargetClass == null
										? (phase1TargetClass = loadClass("org.renvivel.ohs.dfs.Phase1Target"))
										: phase1TargetClass));
			}
		} catch (ObjectIOException aEx) {
			// Failures are logged, not thrown. The method then returns null, and because target_
			// is still null, the next call retries the lookup.
			stdlog_.error(" ObjectIOException ", aEx);
		} catch (ObjectNotFoundException aEx) {
			stdlog_.error(" ObjectNotFoundException ", aEx);
		}
		return target_;
	}

	/*
	 * Store the id of the target
	 */
	private int targetId_ = 0;

	/*
	 * Store the id of the programme
	 */
	private long programmeId_ = 0;

	/*
	 * the visual magnitude of the target
	 */

	private BigDecimal magVisual_ = null;

	/**
	 * The resolution.
	 */
	private int resolution_ = 0;

	/**
	 * The magnitude of the wave
	 */
	private BigDecimal magWave_ = null;

	/**
	 * the Observing wave
	 */
	private BigDecimal obsWave_ = null;

	/**
	 * the size of the wave
	 */
	private int sizeWave_ = 0;

	/**
	 * the baseline
	 */
	private String baseline_ = "";

	/**
	 * the visibility of the star
	 */
	private BigDecimal visibility_ = null;

	/**
	 * the the magnitude to use for calculation
	 */
	private BigDecimal mag_ = null;

	/**
	 * store time on target
	 */
	private int timeTarget_ = 0;

	/**
	 * the id of the run
	 */
	private long runId_ = 0;

	/**
	 * the the corresponding target object
	 */
	private Phase1Target target_ = null;

	// Class lookup helper code

	static Class phase1TargetClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the class
	 * lookup inside getTarget needs no extra handling.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} // end of try-catch
	}

}
