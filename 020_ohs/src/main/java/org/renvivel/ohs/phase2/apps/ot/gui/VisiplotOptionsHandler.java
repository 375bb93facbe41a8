/*
 * Converts visibility-plot options to and from a keyword/value parameter file. readFrom starts
 * from a new VisiPlotOptions, whose defaults stand for every absent keyword, and copies each
 * keyword it finds into either the options themselves or the VisicalcOptions they return. writeTo
 * always writes every keyword. Numbers and colours that do not parse abort the read with an
 * IOException whose message starts "Input format error". The public static strings are choices and
 * defaults offered to callers; nothing in this class reads them.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * Reads and writes {@link VisiPlotOptions} as a parameter file (one keyword and its value a
 * line), and holds the choices and defaults of the visibility plot's settings. Start and end
 * time are not kept in the file.
 */
public class VisiplotOptionsHandler {

    /**
     * Passed as the header to Paramfile.writeTo; readFrom never compares a file against it.
     */
    private static final String header_ = "OHS software Visibility Plot configuration preferences";

    /**
     * The sort choices. readFrom stores the VISIPLOT.PLOT.SORTBY value without checking it against
     * these strings, so a file can carry any text there.
     */
    public static String sortByProgid = "program id";
    public static String sortByObid = "OB-Id";
    public static String sortByRank = "rank class";
    public static String sortBySeeing = "seeing";
    public static String sortByFli = "frac lunar illum.";
    public static String sortByMoondist = "moon distance";
    public static String sortBySkytrans = "sky transp.";
    /**
     * These fields are not final, so this copies the reference held at class initialisation;
     * reassigning sortByProgid later leaves defaultSortOrder unchanged.
     */
    public static String defaultSortOrder = sortByProgid;
    /**
     * Kept as text, while the VISIPLOT.SUN value is parsed into a double.
     */
    public static String defaultSunCon = "-18";
    public static int defaultPrecision = 10;
    public static String useOBValue = "read from OB";

    /**
     * Reads options from a parameter file; keywords it does not hold keep their default.
     * @exception IOException on a read error or a file that is no parameter file
     */
    public static VisiPlotOptions readFrom(Reader in) throws IOException {
        Paramfile paf;
        try {
            // A NotASCIIException is rewrapped so that callers only handle IOException; its
            // message is kept.
            paf = new Paramfile(in, 10000);
        } catch (NotASCIIException e) {
            throw new IOException("Input format error: " + e.getMessage());
        }
        // Every setter below runs only when its keyword is present, so a missing keyword keeps
        // whatever this new object and its VisicalcOptions hold.
        VisiPlotOptions opts = new VisiPlotOptions();
        VisicalcOptions vc = opts.getVisicalcOptions();
        // Only the interval and the sun constraint are parsed as numbers, after trimming. A value
        // such as "abc" ends the whole read with an IOException, and no options are returned.
        try {
            if (paf.containsKeyword("VISIPLOT.QUERY.INTERVAL")) {
                vc.setInterval(Integer.parseInt(paf.getValue("VISIPLOT.QUERY.INTERVAL").trim()));
            }
            if (paf.containsKeyword("VISIPLOT.SUN")) {
                vc.setSunConstraint(Double.parseDouble(paf.getValue("VISIPLOT.SUN").trim()));
            }
        } catch (NumberFormatException e) {
            throw new IOException("Input format error: " + e.getMessage());
        }
        // The boolean keywords sit outside the try because bool never throws on bad text: any
        // value other than "true" (ignoring case) simply reads as false.
        if (paf.containsKeyword("VISIPLOT.AIR.MASS.ENABLED")) {
            vc.setCalcAirmass(bool(paf, "VISIPLOT.AIR.MASS.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.MOON.DIST.ENABLED")) {
            vc.setCalcMoonDist(bool(paf, "VISIPLOT.MOON.DIST.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.FLI.ENABLED")) {
            vc.setCalcFli(bool(paf, "VISIPLOT.FLI.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.OBEXEC.TIME.ENABLED")) {
            vc.setCalcExecTime(bool(paf, "VISIPLOT.OBEXEC.TIME.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.OBTIME.INTERVAL.ENABLED")) {
            vc.setCalcTimeInterval(bool(paf, "VISIPLOT.OBTIME.INTERVAL.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.OB.ST.TIME.INTERVAL.ENABLED")) {
            vc.setCalcSiderealTimeInterval(bool(paf, "VISIPLOT.OB.ST.TIME.INTERVAL.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.SUN.ENABLED")) {
            vc.setCalcSun(bool(paf, "VISIPLOT.SUN.ENABLED"));
        }
        if (paf.containsKeyword("VISIPLOT.ZENITH.ENABLED")) {
            vc.setCalcZenithInvisibility(bool(paf, "VISIPLOT.ZENITH.ENABLED"));
        }
        // Air mass, moon distance and FLI values are stored as raw strings, neither trimmed nor
        // parsed, so a malformed value is not detected here.
        if (paf.containsKeyword("VISIPLOT.AIR.MASS")) {
            opts.setAirmassValue(paf.getValue("VISIPLOT.AIR.MASS"));
        }
        if (paf.containsKeyword("VISIPLOT.MOON.DIST")) {
            opts.setMoonDistanceValue(paf.getValue("VISIPLOT.MOON.DIST"));
        }
        if (paf.containsKeyword("VISIPLOT.FLI")) {
            opts.setFliValue(paf.getValue("VISIPLOT.FLI"));
        }
        if (paf.containsKeyword("VISIPLOT.PLOT.GROUP.OBS")) {
            opts.setGroupOBs(bool(paf, "VISIPLOT.PLOT.GROUP.OBS"));
        }
        // Stored as given, like the printer below.
        if (paf.containsKeyword("VISIPLOT.PLOT.SORTBY")) {
            opts.setSortPlot(paf.getValue("VISIPLOT.PLOT.SORTBY"));
        }
        if (paf.containsKeyword("VISIPLOT.PRINTER")) {
            opts.setReportPrinter(paf.getValue("VISIPLOT.PRINTER"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.SEEING")) {
            opts.setReportShowSeeing(bool(paf, "VISIPLOT.REPORT.SEEING"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.FLI")) {
            opts.setReportShowFLI(bool(paf, "VISIPLOT.REPORT.FLI"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.MOONDIST")) {
            opts.setReportShowMoonDist(bool(paf, "VISIPLOT.REPORT.MOONDIST"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.SKY")) {
            opts.setReportShowSkyTrans(bool(paf, "VISIPLOT.REPORT.SKY"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.AIRMASS")) {
            opts.setReportShowAirMass(bool(paf, "VISIPLOT.REPORT.AIRMASS"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.RANK")) {
            opts.setReportShowRank(bool(paf, "VISIPLOT.REPORT.RANK"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.PROGID")) {
            opts.setReportShowProgId(bool(paf, "VISIPLOT.REPORT.PROGID"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.OBID")) {
            opts.setReportShowOBId(bool(paf, "VISIPLOT.REPORT.OBID"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.RA")) {
            opts.setReportShowRA(bool(paf, "VISIPLOT.REPORT.RA"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.DEC")) {
            opts.setReportShowDec(bool(paf, "VISIPLOT.REPORT.DEC"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.EXECTIME")) {
            opts.setReportShowExecTime(bool(paf, "VISIPLOT.REPORT.EXECTIME"));
        }
        if (paf.containsKeyword("VISIPLOT.REPORT.STARTTIME")) {
            opts.setReportShowStartTime(bool(paf, "VISIPLOT.REPORT.STARTTIME"));
        }
        // Colours go through stringToColor. One bad colour throws IOException and abandons the
        // read, even when every earlier keyword was fine.
        if (paf.containsKeyword("VISIPLOT.AIR.MASS.LINE.COLOR")) {
            opts.setAirMassLineColor(stringToColor(paf.getValue("VISIPLOT.AIR.MASS.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.AIR.MASS.AREA.COLOR")) {
            opts.setAirMassAreaColor(stringToColor(paf.getValue("VISIPLOT.AIR.MASS.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.AIR.MASS.LABELS.COLOR")) {
            opts.setAirMassLabelColor(stringToColor(paf.getValue("VISIPLOT.AIR.MASS.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.MOON.DIST.LINE.COLOR")) {
            opts.setMoonDistLineColor(stringToColor(paf.getValue("VISIPLOT.MOON.DIST.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.MOON.DIST.AREA.COLOR")) {
            opts.setMoonDistAreaColor(stringToColor(paf.getValue("VISIPLOT.MOON.DIST.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.MOON.DIST.LABELS.COLOR")) {
            opts.setMoonDistLabelColor(stringToColor(paf.getValue("VISIPLOT.MOON.DIST.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.FLI.LINE.COLOR")) {
            opts.setFliLineColor(stringToColor(paf.getValue("VISIPLOT.FLI.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.FLI.AREA.COLOR")) {
            opts.setFliAreaColor(stringToColor(paf.getValue("VISIPLOT.FLI.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.FLI.LABELS.COLOR")) {
            opts.setFliLabelColor(stringToColor(paf.getValue("VISIPLOT.FLI.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OBEXEC.LINE.COLOR")) {
            opts.setObexecLineColor(stringToColor(paf.getValue("VISIPLOT.OBEXEC.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OBEXEC.AREA.COLOR")) {
            opts.setObexecAreaColor(stringToColor(paf.getValue("VISIPLOT.OBEXEC.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OBEXEC.LABELS.COLOR")) {
            opts.setObexecLabelColor(stringToColor(paf.getValue("VISIPLOT.OBEXEC.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.SUN.LINE.COLOR")) {
            opts.setSunLineColor(stringToColor(paf.getValue("VISIPLOT.SUN.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.SUN.AREA.COLOR")) {
            opts.setSunAreaColor(stringToColor(paf.getValue("VISIPLOT.SUN.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.SUN.LABELS.COLOR")) {
            opts.setSunLabelColor(stringToColor(paf.getValue("VISIPLOT.SUN.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.TIME.INTERVAL.LINE.COLOR")) {
            opts.setObTimeIntervalLineColor(stringToColor(paf.getValue("VISIPLOT.OB.TIME.INTERVAL.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.TIME.INTERVAL.AREA.COLOR")) {
            opts.setObTimeIntervalAreaColor(stringToColor(paf.getValue("VISIPLOT.OB.TIME.INTERVAL.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.TIME.INTERVAL.LABELS.COLOR")) {
            opts.setObTimeIntervalLabelColor(stringToColor(paf.getValue("VISIPLOT.OB.TIME.INTERVAL.LABELS.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.ST.TIME.INTERVAL.LINE.COLOR")) {
            opts.setObSiderealTimeIntervalLineColor(stringToColor(paf.getValue("VISIPLOT.OB.ST.TIME.INTERVAL.LINE.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.ST.TIME.INTERVAL.AREA.COLOR")) {
            opts.setObSiderealTimeIntervalAreaColor(stringToColor(paf.getValue("VISIPLOT.OB.ST.TIME.INTERVAL.AREA.COLOR")));
        }
        if (paf.containsKeyword("VISIPLOT.OB.ST.TIME.INTERVAL.LABELS.COLOR")) {
            opts.setObSiderealTimeIntervalLabelColor(stringToColor(paf.getValue("VISIPLOT.OB.ST.TIME.INTERVAL.LABELS.COLOR")));
        }
        return opts;
    }

    /**
     * Writes the options, but start and end time, as a parameter file.
     */
    public static void writeTo(Writer out, VisiPlotOptions opts) throws IOException {
        // Writes every keyword on each call, defaults included. Start and end time have no
        // keyword.
        VisicalcOptions vc = opts.getVisicalcOptions();
        Paramfile paf = new Paramfile();
        // Written as a plain integer, which parseInt in readFrom reads back.
        paf.put("VISIPLOT.QUERY.INTERVAL", String.valueOf(vc.getInterval()));
        paf.put("VISIPLOT.AIR.MASS.ENABLED", String.valueOf(vc.calcAirmass()));
        // The string values are passed through unchanged, matching how readFrom stores them raw.
        paf.put("VISIPLOT.AIR.MASS", opts.getAirmassValue());
        paf.put("VISIPLOT.MOON.DIST.ENABLED", String.valueOf(vc.calcMoonDist()));
        paf.put("VISIPLOT.MOON.DIST", opts.getMoonDistanceValue());
        paf.put("VISIPLOT.FLI.ENABLED", String.valueOf(vc.calcFli()));
        paf.put("VISIPLOT.FLI", opts.getFliValue());
        paf.put("VISIPLOT.OBEXEC.TIME.ENABLED", String.valueOf(vc.calcExecTime()));
        paf.put("VISIPLOT.OBTIME.INTERVAL.ENABLED", String.valueOf(vc.calcTimeInterval()));
        paf.put("VISIPLOT.OB.ST.TIME.INTERVAL.ENABLED", String.valueOf(vc.calcSiderealTimeInterval()));
        paf.put("VISIPLOT.SUN.ENABLED", String.valueOf(vc.calcSun()));
        // String.valueOf of a double gives, for example, "-18.0", which Double.parseDouble reads
        // back to the same value.
        paf.put("VISIPLOT.SUN", String.valueOf(vc.getSunConstraint()));
        paf.put("VISIPLOT.ZENITH.ENABLED", String.valueOf(vc.calcZenithInvisibility()));
        paf.put("VISIPLOT.PLOT.GROUP.OBS", String.valueOf(opts.isGroupOBs()));
        paf.put("VISIPLOT.PLOT.SORTBY", opts.getSortPlot());
        paf.put("VISIPLOT.PRINTER", opts.getReportPrinter());
        paf.put("VISIPLOT.REPORT.SEEING", String.valueOf(opts.reportShowSeeing()));
        paf.put("VISIPLOT.REPORT.FLI", String.valueOf(opts.reportShowFLI()));
        paf.put("VISIPLOT.REPORT.MOONDIST", String.valueOf(opts.reportShowMoonDist()));
        paf.put("VISIPLOT.REPORT.SKY", String.valueOf(opts.reportShowSkyTrans()));
        paf.put("VISIPLOT.REPORT.AIRMASS", String.valueOf(opts.reportShowAirMass()));
        paf.put("VISIPLOT.REPORT.RANK", String.valueOf(opts.reportShowRank()));
        paf.put("VISIPLOT.REPORT.PROGID", String.valueOf(opts.reportShowProgId()));
        paf.put("VISIPLOT.REPORT.OBID", String.valueOf(opts.reportShowOBId()));
        paf.put("VISIPLOT.REPORT.RA", String.valueOf(opts.reportShowRA()));
        paf.put("VISIPLOT.REPORT.DEC", String.valueOf(opts.reportShowDec()));
        paf.put("VISIPLOT.REPORT.EXECTIME", String.valueOf(opts.reportShowExecTime()));
        paf.put("VISIPLOT.REPORT.STARTTIME", String.valueOf(opts.reportShowStartTime()));
        // Only red, green and blue are written. Alpha is dropped, so Color(255,0,0,128) is saved
        // as "255,0,0" and reads back opaque, because the three-argument Color constructor sets
        // alpha to 255.
        paf.put("VISIPLOT.AIR.MASS.LINE.COLOR", colorToString(opts.getAirMassLineColor()));
        paf.put("VISIPLOT.AIR.MASS.AREA.COLOR", colorToString(opts.getAirMassAreaColor()));
        paf.put("VISIPLOT.AIR.MASS.LABELS.COLOR", colorToString(opts.getAirMassLabelColor()));
        paf.put("VISIPLOT.MOON.DIST.LINE.COLOR", colorToString(opts.getMoonDistLineColor()));
        paf.put("VISIPLOT.MOON.DIST.AREA.COLOR", colorToString(opts.getMoonDistAreaColor()));
        paf.put("VISIPLOT.MOON.DIST.LABELS.COLOR", colorToString(opts.getMoonDistLabelColor()));
        paf.put("VISIPLOT.FLI.LINE.COLOR", colorToString(opts.getFliLineColor()));
        paf.put("VISIPLOT.FLI.AREA.COLOR", colorToString(opts.getFliAreaColor()));
        paf.put("VISIPLOT.FLI.LABELS.COLOR", colorToString(opts.getFliLabelColor()));
        paf.put("VISIPLOT.OBEXEC.LINE.COLOR", colorToString(opts.getObexecLineColor()));
        paf.put("VISIPLOT.OBEXEC.AREA.COLOR", colorToString(opts.getObexecAreaColor()));
        paf.put("VISIPLOT.OBEXEC.LABELS.COLOR", colorToString(opts.getObexecLabelColor()));
        paf.put("VISIPLOT.SUN.LINE.COLOR", colorToString(opts.getSunLineColor()));
        paf.put("VISIPLOT.SUN.AREA.COLOR", colorToString(opts.getSunAreaColor()));
        paf.put("VISIPLOT.SUN.LABELS.COLOR", colorToString(opts.getSunLabelColor()));
        paf.put("VISIPLOT.OB.TIME.INTERVAL.LINE.COLOR", colorToString(opts.getObTimeIntervalLineColor()));
        paf.put("VISIPLOT.OB.TIME.INTERVAL.AREA.COLOR", colorToString(opts.getObTimeIntervalAreaColor()));
        paf.put("VISIPLOT.OB.TIME.INTERVAL.LABELS.COLOR", colorToString(opts.getObTimeIntervalLabelColor()));
        paf.put("VISIPLOT.OB.ST.TIME.INTERVAL.LINE.COLOR", colorToString(opts.getObSiderealTimeIntervalLineColor()));
        paf.put("VISIPLOT.OB.ST.TIME.INTERVAL.AREA.COLOR", colorToString(opts.getObSiderealTimeIntervalAreaColor()));
        paf.put("VISIPLOT.OB.ST.TIME.INTERVAL.LABELS.COLOR", colorToString(opts.getObSiderealTimeIntervalLabelColor()));
        paf.writeTo(out, header_);
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so " TRUE " gives true and "yes" or "1"
     * give false. Callers must check containsKeyword first so that getValue has a value to trim.
     */
    private static boolean bool(Paramfile paf, String key) {
        return Boolean.valueOf(paf.getValue(key).trim()).booleanValue();
    }

    /**
     * Format "r,g,b" in decimal, for example "12,34,56". A null colour throws
     * NullPointerException, so every colour getter used by writeTo must return non-null.
     */
    private static String colorToString(Color c) {
        return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
    }

    private static Color stringToColor(String s) throws IOException {
        // Splits on commas with any surrounding spaces. " 12 , 34,56 " trims to "12 , 34,56", then
        // splits into ["12","34","56"], giving Color(12,34,56). Parts after the third are ignored,
        // so "1,2,3,4" gives Color(1,2,3).
        String[] rgb = s.trim().split("\\s*,\\s*");
        try {
            return new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
        } catch (RuntimeException e) {
            throw new IOException("Input format error: colour '" + s + "'");
        }
    }
}
