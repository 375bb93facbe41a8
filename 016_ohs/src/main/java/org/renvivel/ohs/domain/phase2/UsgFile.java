/*
 * Stores a file record with a review status character, remark and note texts, several boolean
 * flags and a set of log entries, each reachable through a getter and setter. Unlike the readme
 * transfer object, its getters return stored values unchanged, so unset references come back as
 * null. The static mapSitecode turns a site flag into one of the two site code strings defined
 * here.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Set;

public class UsgFile implements Serializable {
    
    /**
     * Character code for a reviewed-OK status; it matches the "0" code used by the readme details.
     */
    public static final char reviewStatus_OK = '0';
    
	private static final long serialVersionUID = 1L;

	public static final String GARCHING = "GarchingUsgFile";

	public static final String PARANAL = "ParanalUsgFile";
	
	private Integer id;

	/**
	 * Boxed, so it is null until a status is set.
	 */
	private Character reviewStatus;

	private String specialRemarks;

	private String mtsAbstract;

	private boolean preImaging;

	private boolean specialCal;

	private boolean timeCriti;

	private boolean carryoverNotDerived;

	private String paranalNotes;

	private boolean isChilean;

	private boolean runStarted;

	/**
	 * Returned as stored, so it is null when no set was assigned.
	 */
	private Set<UsgLog> usgLogs;

	/**
	 * default constructor.
	 */
	public UsgFile() {
	}

	public Character getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(Character reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getSpecialRemarks() {
		return specialRemarks;
	}

	public void setSpecialRemarks(String specialRemarks) {
		this.specialRemarks = specialRemarks;
	}

	public String getMtsAbstract() {
		return mtsAbstract;
	}

	public void setMtsAbstract(String mtsAbstract) {
		this.mtsAbstract = mtsAbstract;
	}

	public boolean isPreImaging() {
		return preImaging;
	}

	public void setPreImaging(boolean preImaging) {
		this.preImaging = preImaging;
	}

	public boolean isSpecialCal() {
		return specialCal;
	}

	public void setSpecialCal(boolean specialCal) {
		this.specialCal = specialCal;
	}

	public boolean isTimeCriti() {
		return timeCriti;
	}

	public void setTimeCriti(boolean timeCriti) {
		this.timeCriti = timeCriti;
	}

	public boolean isCarryoverNotDerived() {
		return carryoverNotDerived;
	}

	public void setCarryoverNotDerived(boolean carryoverNotDerived) {
		this.carryoverNotDerived = carryoverNotDerived;
	}

	public String getParanalNotes() {
		return paranalNotes;
	}

	public void setParanalNotes(String paranalNotes) {
		this.paranalNotes = paranalNotes;
	}

	public boolean isIsChilean() {
		return isChilean;
	}

	public void setIsChilean(boolean isChilean) {
		this.isChilean = isChilean;
	}

	public boolean isRunStarted() {
		return runStarted;
	}

	public void setRunStarted(boolean runStarted) {
		this.runStarted = runStarted;
	}

	public Set<UsgLog> getUsgLogs() {
		return usgLogs;
	}

	public void setUsgLogs(Set<UsgLog> usgLogs) {
		this.usgLogs = usgLogs;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Maps the site flag from a Boolean to its site code String
	 * 
	 * @param garchingSite
	 *            Boolean
	 * @return String
	 */
	public static String mapSitecode(Boolean garchingSite) {
		String sitecode;
		// booleanValue() is called on the argument, so a null flag throws NullPointerException;
		// true gives GARCHING and false gives PARANAL.
		if (garchingSite.booleanValue() == true) {
			sitecode = GARCHING;
		} else {
			sitecode = PARANAL;
		}
		return sitecode;
	}

}
