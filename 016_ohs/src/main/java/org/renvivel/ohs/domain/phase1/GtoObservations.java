/*
 * A serializable bean for one imported GTO target. It holds references to the target's manager,
 * cycle and instrument configuration, plus plain strings, numbers and flag bytes. All of them are
 * set and read through unchecked getters and setters, so any field may be null.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A GTO target of a cycle as a GTO manager imports it: PI surname, target name and position (in
 * milliarcseconds and as typed), instrument configuration, parameter, exposure time, moving and
 * GTO large programme flags (1 for yes, 0 for no) and comments.
 */
public class GtoObservations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The manager and cycle are held as object references rather than ids, so a loaded observation
     * leads straight to them.
     */
    private GtoManagers gtoManagers;
    private Cycle cycle;
    private String piSurname;
    private String targetName;
    /**
     * ra and dec are whole numbers, while the matching standardFormat strings keep the text form;
     * nothing in this class keeps the two in step.
     */
    private Integer ra;
    private String standardFormatRa;
    private Integer dec;
    private String standardFormatDec;
    /**
     * The configuration is held as a reference to its object, not as an id.
     */
    private InstrumentConfig instrumentConfig;
    private String parameter;
    /**
     * This is an Integer, so a missing exposure time is null rather than 0.
     */
    private Integer exposureTime;
    /**
     * The flags are Byte objects holding 1 or 0, or null when unset; no setter checks the value,
     * so any byte is stored unchanged.
     */
    private Byte movingFlag;
    private Byte gtolpFlag;
    private String comments;

    public GtoManagers getGtoManagers() {
        return gtoManagers;
    }

    public void setGtoManagers(GtoManagers gtoManagers) {
        this.gtoManagers = gtoManagers;
    }

    public Cycle getCycle() {
        return cycle;
    }

    public void setCycle(Cycle cycle) {
        this.cycle = cycle;
    }

    public String getPiSurname() {
        return piSurname;
    }

    public void setPiSurname(String piSurname) {
        this.piSurname = piSurname;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public Integer getRa() {
        return ra;
    }

    public void setRa(Integer ra) {
        this.ra = ra;
    }

    public String getStandardFormatRa() {
        return standardFormatRa;
    }

    public void setStandardFormatRa(String standardFormatRa) {
        this.standardFormatRa = standardFormatRa;
    }

    public Integer getDec() {
        return dec;
    }

    public void setDec(Integer dec) {
        this.dec = dec;
    }

    public String getStandardFormatDec() {
        return standardFormatDec;
    }

    public void setStandardFormatDec(String standardFormatDec) {
        this.standardFormatDec = standardFormatDec;
    }

    public InstrumentConfig getInstrumentConfig() {
        return instrumentConfig;
    }

    public void setInstrumentConfig(InstrumentConfig instrumentConfig) {
        this.instrumentConfig = instrumentConfig;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public Integer getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(Integer exposureTime) {
        this.exposureTime = exposureTime;
    }

    public Byte getMovingFlag() {
        return movingFlag;
    }

    public void setMovingFlag(Byte movingFlag) {
        this.movingFlag = movingFlag;
    }

    public Byte getGtolpFlag() {
        return gtolpFlag;
    }

    public void setGtolpFlag(Byte gtolpFlag) {
        this.gtolpFlag = gtolpFlag;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
