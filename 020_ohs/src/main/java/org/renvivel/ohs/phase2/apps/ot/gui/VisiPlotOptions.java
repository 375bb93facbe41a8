/*
 * Gathers every setting of the visibility plot in one object. A VisicalcOptions holds the time
 * window, the step, the constraints to compute and the sun limit. Plain fields hold the constraint
 * values as text, the report column flags, sorting, the printer, and a line, area and label colour
 * for each of seven chart items. The constructor only calls setDefaults(), which can be called
 * again to reset everything except the wind flag. Static helpers check user text against a range,
 * and getSiderealStartTime() derives the local sidereal time of the start from the configured
 * longitude.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import com.mhuss.AstroLib.AstroOps;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.visibility.JulianDate;
import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * The settings of the visibility plot: the visibility calculation options (time span,
 * precision, which constraints are plotted), the constraint values, the report header
 * fields, the sort order, the printer and the chart colours. Read from and written to
 * file by {@link VisiplotOptionsHandler}.
 */
public class VisiPlotOptions {

    /**
     * 12 × 3600 × 1000 = 43 200 000 ms. It is used both to step back from the current time and as
     * the length of the night.
     */
    private static final long TwelveHoursInMilliseconds = 1000L * 3600L * 12L;

    /** label colour given to every chart item by default */
    private static final Color defaultLabelColor = new Color(10, 10, 80);

    /**
     * Created by the field initialiser, which runs before the constructor body, so setDefaults()
     * finds it in place.
     */
    private VisicalcOptions visicalcOptions = new VisicalcOptions();

    /**
     * Each constraint value is either the handler's read-from-OB marker or a number kept as text;
     * isReadFromOB tells them apart.
     */
    private String airmassValue;
    private String moonDistanceValue;
    private String fliValue;
    private boolean groupOBs;
    /**
     * The sort key handed in through the setter, stored without any check.
     */
    private String sortPlot;
    private String reportPrinter;
    private boolean reportShowSeeing;
    private boolean reportShowFLI;
    private boolean reportShowMoonDist;
    private boolean reportShowSkyTrans;
    private boolean reportShowAirMass;
    private boolean reportShowRank;
    private boolean reportShowProgId;
    private boolean reportShowOBId;
    private boolean reportShowRA;
    private boolean reportShowDec;
    private boolean reportShowExecTime;
    private boolean reportShowStartTime;
    private boolean reportShowWind;
    private Color airMassLineColor;
    private Color airMassAreaColor;
    private Color airMassLabelColor;
    private Color moonDistLineColor;
    private Color moonDistAreaColor;
    private Color moonDistLabelColor;
    private Color fliLineColor;
    private Color fliAreaColor;
    private Color fliLabelColor;
    private Color obexecLineColor;
    private Color obexecAreaColor;
    private Color obexecLabelColor;
    private Color sunLineColor;
    private Color sunAreaColor;
    private Color sunLabelColor;
    private Color obTimeIntervalLineColor;
    private Color obTimeIntervalAreaColor;
    private Color obTimeIntervalLabelColor;
    private Color obSiderealTimeIntervalLineColor;
    private Color obSiderealTimeIntervalAreaColor;
    private Color obSiderealTimeIntervalLabelColor;

    /**
     * Options with the default values: the night from 22:00 to 10:00 of the day twelve
     * hours ago, constraints read from the OBs, sun below the default twilight.
     */
    public VisiPlotOptions() {
        setDefaults();
    }

    /**
     * Whether a constraint value means "take the value from each OB".
     */
    public static boolean isReadFromOB(String value) {
        // Case is ignored, and a null value gives false because equalsIgnoreCase returns false for
        // null.
        return VisiplotOptionsHandler.useOBValue.equalsIgnoreCase(value);
    }

    /**
     * Whether <code>val</code> is an integer in [min, max].
     */
    public static boolean validInteger(String val, int min, int max) {
        try {
            // Whitespace is trimmed first. For example, " 5 " in [1, 10] is valid, but "5.0" is
            // not, because parseInt rejects a decimal point.
            int i = Integer.parseInt(val.trim());
            return i >= min && i <= max;
        } catch (Exception e) {
            // Catching Exception covers both NumberFormatException and the NullPointerException
            // from trimming null, so either input gives false.
            return false;
        }
    }

    /**
     * Whether <code>val</code> is a number in [min, max].
     */
    public static boolean validDouble(String val, double min, double max) {
        try {
            // "NaN" parses but fails both comparisons, so it is rejected. For example, "1.5" in
            // [1, 3] is accepted.
            double d = Double.parseDouble(val.trim());
            return d >= min && d <= max;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the default values.
     */
    public void setDefaults() {
        Calendar today = Calendar.getInstance();
        // Stepping back twelve hours picks the night in progress. At 03:00 the date becomes the
        // previous day, so the start is 22:00 of that day. At 23:00 the date stays today, so the
        // start is 22:00 today.
        today.setTime(new Date(System.currentTimeMillis() - TwelveHoursInMilliseconds));
        // Calendar works in the JVM's default time zone, so 22:00 is local time.
        today.set(Calendar.HOUR_OF_DAY, 22);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date startTime = today.getTime();
        visicalcOptions.setStartTime(startTime);
        // The end is twelve hours after the start, i.e. 10:00 on the next day.
        visicalcOptions.setEndTime(new Date(startTime.getTime() + TwelveHoursInMilliseconds));
        visicalcOptions.setInterval(VisiplotOptionsHandler.defaultPrecision);

        visicalcOptions.setCalcAirmass(true);
        visicalcOptions.setCalcMoonDist(true);
        visicalcOptions.setCalcFli(true);
        visicalcOptions.setCalcExecTime(true);
        // Of the computed constraints, only the two time-interval ones start switched off.
        visicalcOptions.setCalcTimeInterval(false);
        visicalcOptions.setCalcSiderealTimeInterval(false);
        visicalcOptions.setCalcSun(true);
        // parseDouble throws NumberFormatException if the handler's default text is not a number.
        visicalcOptions.setSunConstraint(Double.parseDouble(VisiplotOptionsHandler.defaultSunCon));

        // The three constraint values start as the read-from-OB marker.
        airmassValue = VisiplotOptionsHandler.useOBValue;
        moonDistanceValue = VisiplotOptionsHandler.useOBValue;
        fliValue = VisiplotOptionsHandler.useOBValue;
        groupOBs = true;
        sortPlot = VisiplotOptionsHandler.defaultSortOrder;
        reportPrinter = "";

        reportShowSeeing = true;
        // The FLI and moon distance report columns start hidden. The wind flag is not assigned
        // here and keeps its field value, false.
        reportShowFLI = false;
        reportShowMoonDist = false;
        reportShowSkyTrans = true;
        reportShowAirMass = true;
        reportShowRank = true;
        reportShowProgId = true;
        reportShowOBId = true;
        reportShowRA = true;
        reportShowDec = true;
        reportShowExecTime = true;
        reportShowStartTime = true;

        airMassAreaColor = new Color(180, 210, 240);
        moonDistAreaColor = new Color(240, 230, 170);
        fliAreaColor = new Color(240, 200, 150);
        obexecAreaColor = new Color(190, 230, 190);
        sunAreaColor = new Color(200, 200, 200);
        obTimeIntervalAreaColor = new Color(230, 190, 230);
        obSiderealTimeIntervalAreaColor = new Color(190, 230, 230);
        // Each line colour is a darker shade of its area colour, computed once here. A later
        // change to an area colour leaves the line colour as it was.
        airMassLineColor = airMassAreaColor.darker();
        // All seven items share one label colour instance, which is possible because
        // java.awt.Color is immutable.
        airMassLabelColor = defaultLabelColor;
        moonDistLineColor = moonDistAreaColor.darker();
        moonDistLabelColor = defaultLabelColor;
        fliLineColor = fliAreaColor.darker();
        fliLabelColor = defaultLabelColor;
        obexecLineColor = obexecAreaColor.darker();
        obexecLabelColor = defaultLabelColor;
        sunLineColor = sunAreaColor.darker();
        sunLabelColor = defaultLabelColor;
        obTimeIntervalLineColor = obTimeIntervalAreaColor.darker();
        obTimeIntervalLabelColor = defaultLabelColor;
        obSiderealTimeIntervalLineColor = obSiderealTimeIntervalAreaColor.darker();
        obSiderealTimeIntervalLabelColor = defaultLabelColor;
    }

    /**
     * Returns the held object itself, so changes made through it change these options too.
     */
    public VisicalcOptions getVisicalcOptions() {
        return visicalcOptions;
    }

    public Date getStartTime() {
        // Start and end times live only in the VisicalcOptions; this class has no fields for them.
        return visicalcOptions.getStartTime();
    }

    public Date getEndTime() {
        return visicalcOptions.getEndTime();
    }

    /** the start time, <code>YYYY-MM-DDTHH:MM:SS</code> */
    public String getStartTimeISO() {
        return Convert.dateToIsoDate(getStartTime());
    }

    /** the end time, <code>YYYY-MM-DDTHH:MM:SS</code> */
    public String getEndTimeISO() {
        return Convert.dateToIsoDate(getEndTime());
    }

    /** the sun constraint, degrees below the horizon, e.g. "-18" */
    public void setSunConstraint(String sunConstraint) {
        // Non-numeric text throws NumberFormatException, and validDouble can check the text first.
        visicalcOptions.setSunConstraint(Double.parseDouble(sunConstraint));
    }

    /** the time step of the calculation, minutes */
    public int getInterval() {
        return visicalcOptions.getInterval();
    }

    public String getAirmassValue() {
        return airmassValue;
    }

    /**
     * Stored as given with no check; isReadFromOB and validDouble are the checks this class
     * offers.
     */
    public void setAirmassValue(String airmassValue) {
        this.airmassValue = airmassValue;
    }

    public String getMoonDistanceValue() {
        return moonDistanceValue;
    }

    public void setMoonDistanceValue(String moonDistanceValue) {
        this.moonDistanceValue = moonDistanceValue;
    }

    public String getFliValue() {
        return fliValue;
    }

    public void setFliValue(String fliValue) {
        this.fliValue = fliValue;
    }

    public boolean isGroupOBs() {
        return groupOBs;
    }

    /**
     * Starts true after setDefaults().
     */
    public void setGroupOBs(boolean groupOBs) {
        this.groupOBs = groupOBs;
    }

    public String getSortPlot() {
        return sortPlot;
    }

    public void setSortPlot(String sortPlot) {
        this.sortPlot = sortPlot;
    }

    public String getReportPrinter() {
        return reportPrinter;
    }

    public void setReportPrinter(String reportPrinter) {
        this.reportPrinter = reportPrinter;
    }

    public boolean reportShowSeeing() {
        return reportShowSeeing;
    }

    public void setReportShowSeeing(boolean reportShowSeeing) {
        this.reportShowSeeing = reportShowSeeing;
    }

    public boolean reportShowFLI() {
        return reportShowFLI;
    }

    public void setReportShowFLI(boolean reportShowFLI) {
        this.reportShowFLI = reportShowFLI;
    }

    public boolean reportShowMoonDist() {
        return reportShowMoonDist;
    }

    public void setReportShowMoonDist(boolean reportShowMoonDist) {
        this.reportShowMoonDist = reportShowMoonDist;
    }

    public boolean reportShowSkyTrans() {
        return reportShowSkyTrans;
    }

    public void setReportShowSkyTrans(boolean reportShowSkyTrans) {
        this.reportShowSkyTrans = reportShowSkyTrans;
    }

    public boolean reportShowAirMass() {
        return reportShowAirMass;
    }

    public void setReportShowAirMass(boolean reportShowAirMass) {
        this.reportShowAirMass = reportShowAirMass;
    }

    public boolean reportShowRank() {
        return reportShowRank;
    }

    public void setReportShowRank(boolean reportShowRank) {
        this.reportShowRank = reportShowRank;
    }

    public boolean reportShowProgId() {
        return reportShowProgId;
    }

    public void setReportShowProgId(boolean reportShowProgId) {
        this.reportShowProgId = reportShowProgId;
    }

    public boolean reportShowOBId() {
        return reportShowOBId;
    }

    public void setReportShowOBId(boolean reportShowOBId) {
        this.reportShowOBId = reportShowOBId;
    }

    public boolean reportShowRA() {
        return reportShowRA;
    }

    public void setReportShowRA(boolean reportShowRA) {
        this.reportShowRA = reportShowRA;
    }

    public boolean reportShowDec() {
        return reportShowDec;
    }

    public void setReportShowDec(boolean reportShowDec) {
        this.reportShowDec = reportShowDec;
    }

    public boolean reportShowExecTime() {
        return reportShowExecTime;
    }

    public void setReportShowExecTime(boolean reportShowExecTime) {
        this.reportShowExecTime = reportShowExecTime;
    }

    public boolean reportShowStartTime() {
        return reportShowStartTime;
    }

    public void setReportShowStartTime(boolean reportShowStartTime) {
        this.reportShowStartTime = reportShowStartTime;
    }

    /**
     * No setter exists and setDefaults does not assign the field, so this always returns false.
     */
    public boolean reportShowWind() {
        return reportShowWind;
    }

    /** the local sidereal time at the observatory at the start time, <code>HH:MM:SS</code> */
    public String getSiderealStartTime() {
        // Greenwich sidereal time at the start, in radians, reduced by normalizeRadians.
        double gmst = AstroOps.normalizeRadians(
                AstroOps.greenwichSiderealTime(JulianDate.getJDC(getStartTime())));
        // the longitude is positive westward, as VisibilityJCalc.getLst takes it
        double lst = AstroOps.normalizeRadians(gmst - OTAppConfig.getAppConfig().getLongitude());
        // Subtracting the westward longitude can take the angle below zero, e.g. 0.2 − 0.5 = −0.3
        // rad, which is why it is normalized again before conversion. A full turn of 2π radians is
        // 24 hours, so π/2 becomes 06:00:00.
        return Convert.radiansToHHMMSS(lst);
    }

    public Color getAirMassLineColor() {
        return airMassLineColor;
    }

    /**
     * Replaces the darker default and leaves the area colour untouched.
     */
    public void setAirMassLineColor(Color airMassLineColor) {
        this.airMassLineColor = airMassLineColor;
    }

    public Color getAirMassAreaColor() {
        return airMassAreaColor;
    }

    /**
     * Does not recompute the air mass line colour derived from the old area colour.
     */
    public void setAirMassAreaColor(Color airMassAreaColor) {
        this.airMassAreaColor = airMassAreaColor;
    }

    public Color getAirMassLabelColor() {
        return airMassLabelColor;
    }

    /**
     * Every label colour starts as the same shared default; setting one affects only this item.
     */
    public void setAirMassLabelColor(Color airMassLabelColor) {
        this.airMassLabelColor = airMassLabelColor;
    }

    public Color getMoonDistLineColor() {
        return moonDistLineColor;
    }

    public void setMoonDistLineColor(Color moonDistLineColor) {
        this.moonDistLineColor = moonDistLineColor;
    }

    public Color getMoonDistAreaColor() {
        return moonDistAreaColor;
    }

    /**
     * As with air mass, the moon distance line colour keeps its old value.
     */
    public void setMoonDistAreaColor(Color moonDistAreaColor) {
        this.moonDistAreaColor = moonDistAreaColor;
    }

    public Color getMoonDistLabelColor() {
        return moonDistLabelColor;
    }

    public void setMoonDistLabelColor(Color moonDistLabelColor) {
        this.moonDistLabelColor = moonDistLabelColor;
    }

    public Color getFliLineColor() {
        return fliLineColor;
    }

    public void setFliLineColor(Color fliLineColor) {
        this.fliLineColor = fliLineColor;
    }

    public Color getFliAreaColor() {
        return fliAreaColor;
    }

    /**
     * The FLI line colour is not derived again from the new area colour.
     */
    public void setFliAreaColor(Color fliAreaColor) {
        this.fliAreaColor = fliAreaColor;
    }

    public Color getFliLabelColor() {
        return fliLabelColor;
    }

    public void setFliLabelColor(Color fliLabelColor) {
        this.fliLabelColor = fliLabelColor;
    }

    public Color getObexecLineColor() {
        return obexecLineColor;
    }

    public void setObexecLineColor(Color obexecLineColor) {
        this.obexecLineColor = obexecLineColor;
    }

    public Color getObexecAreaColor() {
        return obexecAreaColor;
    }

    /**
     * The execution-time line colour keeps whatever was set before.
     */
    public void setObexecAreaColor(Color obexecAreaColor) {
        this.obexecAreaColor = obexecAreaColor;
    }

    public Color getObexecLabelColor() {
        return obexecLabelColor;
    }

    public void setObexecLabelColor(Color obexecLabelColor) {
        this.obexecLabelColor = obexecLabelColor;
    }

    public Color getSunLineColor() {
        return sunLineColor;
    }

    public void setSunLineColor(Color sunLineColor) {
        this.sunLineColor = sunLineColor;
    }

    public Color getSunAreaColor() {
        return sunAreaColor;
    }

    /**
     * The sun line colour is not updated by this setter.
     */
    public void setSunAreaColor(Color sunAreaColor) {
        this.sunAreaColor = sunAreaColor;
    }

    public Color getSunLabelColor() {
        return sunLabelColor;
    }

    public void setSunLabelColor(Color sunLabelColor) {
        this.sunLabelColor = sunLabelColor;
    }

    public Color getObTimeIntervalLineColor() {
        return obTimeIntervalLineColor;
    }

    public void setObTimeIntervalLineColor(Color obTimeIntervalLineColor) {
        this.obTimeIntervalLineColor = obTimeIntervalLineColor;
    }

    public Color getObTimeIntervalAreaColor() {
        return obTimeIntervalAreaColor;
    }

    /**
     * The time-interval line colour keeps its old value.
     */
    public void setObTimeIntervalAreaColor(Color obTimeIntervalAreaColor) {
        this.obTimeIntervalAreaColor = obTimeIntervalAreaColor;
    }

    public Color getObTimeIntervalLabelColor() {
        return obTimeIntervalLabelColor;
    }

    public void setObTimeIntervalLabelColor(Color obTimeIntervalLabelColor) {
        this.obTimeIntervalLabelColor = obTimeIntervalLabelColor;
    }

    public Color getObSiderealTimeIntervalLineColor() {
        return obSiderealTimeIntervalLineColor;
    }

    public void setObSiderealTimeIntervalLineColor(Color obSiderealTimeIntervalLineColor) {
        this.obSiderealTimeIntervalLineColor = obSiderealTimeIntervalLineColor;
    }

    public Color getObSiderealTimeIntervalAreaColor() {
        return obSiderealTimeIntervalAreaColor;
    }

    /**
     * The sidereal time-interval line colour is not derived again here.
     */
    public void setObSiderealTimeIntervalAreaColor(Color obSiderealTimeIntervalAreaColor) {
        this.obSiderealTimeIntervalAreaColor = obSiderealTimeIntervalAreaColor;
    }

    public Color getObSiderealTimeIntervalLabelColor() {
        return obSiderealTimeIntervalLabelColor;
    }

    /**
     * Like every colour setter here, stores the colour as given with no null check.
     */
    public void setObSiderealTimeIntervalLabelColor(Color obSiderealTimeIntervalLabelColor) {
        this.obSiderealTimeIntervalLabelColor = obSiderealTimeIntervalLabelColor;
    }
}
