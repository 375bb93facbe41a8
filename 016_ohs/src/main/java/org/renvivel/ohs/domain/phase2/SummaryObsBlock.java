/*
 * Carries a light view of an observation block for display. Its codes are kept as strings, and
 * getStatusObj converts the status code to an OBStatus.Status on each call. Finding charts are a
 * list of names that only grows through addFindingChart, and only its size is exposed. The
 * interval counter starts at 0 and the flags at false, so an unfilled summary shows no intervals,
 * no charts and not verified.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.core.utilities.OBStatus;

/**
 * The few fields of an observation block the scheduling tree shows for it, read without
 * loading the whole block: id, name, type and status, the verification result, the number of
 * time intervals, the ephemeris file and the names of the finding charts.
 */
public class SummaryObsBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer obId;

	private String name;

	/** The block type code, as ObsBlock.Type gives it. */
	private String type;

	/** The status code, as OBStatus.Status gives it. */
	private String status;

	private Integer remoteId;

	private boolean readOnly;

	private boolean verified;

	private String simpleVerificationReport;

	/**
	 * Boxed but set to 0, so it reads 0 until set, though setNumTimeIntervals can still store
	 * null.
	 */
	private Integer numTimeIntervals = 0;

	private String ephemerisFile;

	/**
	 * Set here and with no setter, so the list is never null and addFindingChart needs no null
	 * check.
	 */
	private List<String> findingCharts = new ArrayList<String>();

	public SummaryObsBlock() {
	}

	public Integer getObId() {
		return obId;
	}

	public void setObId(Integer obId) {
		this.obId = obId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** The status, as an OBStatus.Status. */
	public OBStatus.Status getStatusObj() {
		// Converts on every call rather than caching, so the result always follows the current
		// status string.
		return OBStatus.Status.fromCode(status);
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean getVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getSimpleVerificationReport() {
		return simpleVerificationReport;
	}

	public void setSimpleVerificationReport(String simpleVerificationReport) {
		this.simpleVerificationReport = simpleVerificationReport;
	}

	public Integer getNumTimeIntervals() {
		return numTimeIntervals;
	}

	public void setNumTimeIntervals(Integer numTimeIntervals) {
		this.numTimeIntervals = numTimeIntervals;
	}

	public String getEphemerisFile() {
		return ephemerisFile;
	}

	public void setEphemerisFile(String ephemerisFile) {
		this.ephemerisFile = ephemerisFile;
	}

	/** Adds the name of a finding chart attached to the block. */
	public void addFindingChart(String fcName) {
		// Duplicates are kept, so adding the same name twice counts as two charts in
		// getNumFindingCharts.
		findingCharts.add(fcName);
	}

	public Integer getNumFindingCharts() {
		return findingCharts.size();
	}

	@Override
	public String toString() {
		return "SummaryObsBlock ( obId = " + obId + "    name = " + name + "    status = " + status
				+ " )";
	}
}
