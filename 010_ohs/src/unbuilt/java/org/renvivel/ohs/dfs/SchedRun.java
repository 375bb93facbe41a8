package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.utilities.DateConverter;

/**
 * One scheduled run row. Unlike other business objects here, these setters only assign and fire no
 * property change events.
 */
public class SchedRun extends BusinessObject {

    private int period_ = 0;
    /**
     * The column mapping for this value is declared on setTableId, not on the getter.
     */
    private long tableId_ = 0;
    private String progId_ = "";
    private String obsMode_ = "";
    private String telescope_ = "";
    /**
     * Stored as a long. getFromDateString converts it through DateConverter for display.
     */
    private long fromDate_ = 0;
    /**
     * Stored as a long. getToDateString converts it through DateConverter for display.
     */
    private long toDate_ = 0;
    /**
     * The field is named nights but is exposed as getNight and setNight, mapped to the column
     * night.
     */
    private float nights = 0;
    private String piCoi_ = "";
    private String affil_ = "";
    private String instrument_ = "";
    private String remarks_ = "";
    private String title_ = "";
    private String observer_ = "";
    private String observerEmail_ = "";
    private long runId_ = 0;
    private String nightAssistant_ = "";
    private String supportAssistant_ = "";
    private String month_ = "";
    private String moon_ = "";
    /**
     * No initializer, so this is 0 until set.
     */
    private int seeing_;
    /**
     * No initializer, so this is 0 until set.
     */
    private int rank_;
    private String nightFract_ = "";
    private String rankClass_ = "";
    private String lastMod_ = "";
    /**
     * Kept as an int for the column. isPublished treats any non-zero value as published.
     */
    private int published_ = 0;

    /**
     * @param tableId_ The tableId_ to set.
     * @hibernate.property column="etable_ID"
     */
    public void setTableId(long tableId_) {
        this.tableId_ = tableId_;
    }

    public long getTableId() {
        return tableId_;
    }

    /**
     * @return Returns the period.
     * @hibernate.property column="period"
     */
    public int getPeriod() {
        return period_;
    }

    /**
     * @param period The period to set.
     */
    public void setPeriod(int period) {
        this.period_ = period;
    }

    /**
     * @return Returns the progId.
     * @hibernate.property column="progid"
     */
    public String getProgId() {
        return progId_;
    }

    /**
     * @param progId The progId to set.
     */
    public void setProgId(String progId) {
        this.progId_ = progId;
    }

    /**
     * @return Returns the obsMode.
     * @hibernate.property column="obsMode"
     */
    public String getObsMode() {
        return obsMode_;
    }

    /**
     * @param obsMode The obsMode to set.
     */
    public void setObsMode(String obsMode) {
        this.obsMode_ = obsMode;
    }

    /**
     * @return Returns the telescope.
     * @hibernate.property column="telescope"
     */
    public String getTelescope() {
        return telescope_;
    }

    /**
     * @param telescope The telescope to set.
     */
    public void setTelescope(String telescope) {
        this.telescope_ = telescope;
    }

    /**
     * @return Returns the fromDate.
     * @hibernate.property column="fromDate"
     */
    public long getFromDate() {
        return fromDate_;
    }

    /**
     * Utility to return the string representation of the from date.
     *
     * @return The fromDateString value
     */
    public String getFromDateString() {
        // The text form is whatever DateConverter.longToString produces for the stored long.
        return DateConverter.longToString(fromDate_);
    }

    /**
     * @param fromDate The fromDate to set.
     */
    public void setFromDate(long fromDate) {
        this.fromDate_ = fromDate;
    }

    /**
     * @return Returns the toDate.
     * @hibernate.property column="todate"
     */
    public long getToDate() {
        return toDate_;
    }

    /**
     * Utility to return the string representation of the to date.
     *
     * @return The toDateString value
     */
    public String getToDateString() {
        // The text form is whatever DateConverter.longToString produces for the stored long.
        return DateConverter.longToString(toDate_);
    }

    /**
     * @param toDate The toDate to set.
     */
    public void setToDate(long toDate) {
        this.toDate_ = toDate;
    }

    /**
     * @return Returns the night.
     * @hibernate.property column="night"
     */
    public float getNight() {
        return nights;
    }

    /**
     * @param night The night to set.
     */
    public void setNight(float night) {
        this.nights = night;
    }

    /**
     * @return Returns the piCoi.
     * @hibernate.property column="PICOI"
     */
    public String getPiCoi() {
        return piCoi_;
    }

    /**
     * @param piCoi The piCoi to set.
     */
    public void setPiCoi(String piCoi) {
        this.piCoi_ = piCoi;
    }

    /**
     * @return Returns the affil.
     * @hibernate.property column="affil"
     */
    public String getAffil() {
        return affil_;
    }

    /**
     * @param affil The affil to set.
     */
    public void setAffil(String affil) {
        this.affil_ = affil;
    }

    /**
     * @return Returns the instrument.
     * @hibernate.property column="instrument"
     */
    public String getInstrument() {
        return instrument_;
    }

    /**
     * @param instrument The instrument to set.
     */
    public void setInstrument(String instrument) {
        this.instrument_ = instrument;
    }

    /**
     * @return Returns the remarks.
     * @hibernate.property column="remarks"
     */
    public String getRemarks() {
        return remarks_;
    }

    /**
     * @param remarks The remarks to set.
     */
    public void setRemarks(String remarks) {
        this.remarks_ = remarks;
    }

    /**
     * @return Returns the title.
     * @hibernate.property column="title"
     */
    public String getTitle() {
        return title_;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title_ = title;
    }

    /**
     * @return Returns the observer.
     * @hibernate.property column="observer"
     */
    public String getObserver() {
        return observer_;
    }

    /**
     * @param observer The observer to set.
     */
    public void setObserver(String observer) {
        this.observer_ = observer;
    }

    /**
     * @param observerEmail The observerEmail to set.
     */
    public void setObserverEmail(String observerEmail) {
        this.observerEmail_ = observerEmail;
    }

    /**
     * @return Returns the observerEmail.
     * @hibernate.property column="observerEmail"
     */
    public String getObserverEmail() {
        return observerEmail_;
    }

    /**
     * @param id The id to set.
     */
    public void setRunId(long id) {
        this.runId_ = id;
    }

    /**
     * @return Returns the id.
     * @hibernate.property column="run_id"
     */
    public long getRunId() {
        return runId_;
    }

    /**
     * @param nightAssistant_ The nightAssistant_ to set.
     */
    public void setNightAssistant(String nightAssistant_) {
        this.nightAssistant_ = nightAssistant_;
    }

    /**
     * @return Returns the nightAssistant_.
     * @hibernate.property column="nightAssistant"
     */
    public String getNightAssistant() {
        return nightAssistant_;
    }

    /**
     * @return Returns the supportAssistant_.
     * @hibernate.property column="supportAssistant"
     */
    public String getSupportAssistant() {
        return supportAssistant_;
    }

    /**
     * @param supportAssistant_ The supportAssistant_ to set.
     */
    public void setSupportAssistant(String supportAssistant_) {
        this.supportAssistant_ = supportAssistant_;
    }

    /**
     * @param month_ The month_ to set.
     */
    public void setMonth(String month_) {
        this.month_ = month_;
    }

    /**
     * @return Returns the month_.
     * @hibernate.property column="temepmonth"
     */
    public String getMonth() {
        // Mapped to the column temepmonth, spelled exactly that way.
        return month_;
    }

    /**
     * @return Returns the moon_.
     * @hibernate.property column="moon"
     */
    public String getMoon() {
        return moon_;
    }

    /**
     * @param moon_ The moon_ to set.
     */
    public void setMoon(String moon_) {
        this.moon_ = moon_;
    }

    /**
     * @return Returns the seeing_.
     * @hibernate.property column="seeing"
     */
    public int getSeeing() {
        return seeing_;
    }

    /**
     * @param seeing_ The seeing_ to set.
     */
    public void setSeeing(int seeing_) {
        this.seeing_ = seeing_;
    }

    /**
     * @return Returns the rank_.
     * @hibernate.property column="rank"
     */
    public int getRank() {
        return rank_;
    }

    /**
     * @param rank_ The rank_ to set.
     */
    public void setRank(int rank_) {
        this.rank_ = rank_;
    }

    /**
     * @return Returns the nightFract_.
     * @hibernate.property column="nightfract"
     */
    public String getNightFract_() {
        // The trailing underscore is part of the bean property name, which is nightFract_.
        // Renaming the accessor pair changes that property name.
        return nightFract_;
    }

    /**
     * @param nightFract_ The nightFract_ to set.
     */
    public void setNightFract_(String nightFract_) {
        // Must keep the same name as getNightFract_ so both stay one bean property.
        this.nightFract_ = nightFract_;
    }

    /**
     * @return Returns the rankClass_.
     * @hibernate.property column="rankclass"
     */
    public String getRankClass() {
        return rankClass_;
    }

    /**
     * @param rankClass_ The rankClass_ to set.
     */
    public void setRankClass(String rankClass_) {
        this.rankClass_ = rankClass_;
    }

    /**
     * @return Returns the lastMod_.
     * @hibernate.property column="lastmodif"
     */
    public String getLastMod() {
        return lastMod_;
    }

    /**
     * @param lastMod_ The lastMod_ to set.
     */
    public void setLastMod(String lastMod_) {
        this.lastMod_ = lastMod_;
    }

    /**
     * @return Returns the published_.
     * @hibernate.property column="published"
     */
    public int getPublished() {
        return published_;
    }

    /**
     * @param published_ The published_ to set.
     */
    public void setPublished(int published_) {
        this.published_ = published_;
    }

    /**
     * Does not dispatch to the visitor and always returns null.
     */
    public Object accept(BusinessVisitor fileVisitor, Object param) {
        return null;
    }

    /**
     * @return Returns the ipversion_.
     */
    public float getIpversion() {
        // Returns NULL_IPVERSION (-1.0) when no version has been set.
        return ipversion_;
    }

    /**
     * @param ipversion_ The ipversion_ to set
     */
    public void setIpversion(float ipversion_) {
        this.ipversion_ = ipversion_;
    }

    /**
     * Value of the ip version when none is set.
     */
    public static final float NULL_IPVERSION = -1.0F;
    /**
     * Declared below its accessors, but field initializers still run before any constructor body,
     * so the getter never sees 0.0.
     */
    private float ipversion_ = NULL_IPVERSION;

    public boolean isPublished() {
        // Any non-zero value counts as published. For example, 1 and -1 both return true, and only
        // 0 returns false.
        return getPublished() != 0;
    }

    public void postProecess() {
    }

}
