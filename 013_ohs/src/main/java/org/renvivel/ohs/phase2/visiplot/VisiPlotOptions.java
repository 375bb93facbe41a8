package org.renvivel.ohs.phase2.visiplot;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Paramfile;

/**
 * Key/value store of visibility plot preferences. Keys are kept uppercase and values as strings;
 * start and end time are always computed in setDefaults and are neither read from nor written to a
 * file.
 */
public class VisiPlotOptions
{
    /** Logging */
    private static Logger stdlog_ = Logger.getLogger(VisiPlotOptions.class);

    /**
     * Maps uppercase keyword to its string value. Booleans are held as "T"/"F" and dates in
     * yyyy-MM-dd'T'HH:mm:ss form.
     */
    private Hashtable store_ = new Hashtable();
    
    /** Header * */
    private static final String header_ = "OHS software Visibility Plot configuration preferences";

    /**
     * 1000 * 3600 * 12 = 43,200,000 ms. The long literals keep the product in long arithmetic.
     */
    private static final long TwelveHoursInMilliseconds = 1000L * 3600L * 12L;

    /* The keywords */
    /** Start time of plot */
    public static String startTimeKey = "VISIPLOT.START.TIME";

    /** End time of plot */
    public static String endTimeKey = "VISIPLOT.END.TIME";

    /** Group OBs together */
    public static String groupPlotKey = "VISIPLOT.PLOT.GROUP.OBS";

    /** Sort plot by */
    public static String sortPlotKey = "VISIPLOT.PLOT.SORTBY";

    /** Printer name */
    public static String printerName = "VISIPLOT.PRINTER";

    /** Air mass constraint */
    public static String airMassConKey = "VISIPLOT.AIR.MASS";
    
    /** Air mass constraint enabled? */
    public static String airMassConEnabledKey = "VISIPLOT.AIR.MASS.ENABLED";

    /** Moon distance constraint */
    public static String moonDistConKey = "VISIPLOT.MOON.DIST";
    
    /** Moon distance constraint enabled? */
    public static String moonDistConEnabledKey = "VISIPLOT.MOON.DIST.ENABLED";

    /** Fraction of lunar illumination constraint */
    public static String fliConKey = "VISIPLOT.FLI";
    
    /** Fraction of lunar illumination constraint enabled? */
    public static String fliConEnabledKey = "VISIPLOT.FLI.ENABLED";

    /** Allowed Execution time */
    public static String obexecConKey = "VISIPLOT.OBEXEC.TIME.ENABLED";

    /** OB time interval time */
    public static String obtimeIntervalConKey = "VISIPLOT.OBTIME.INTERVAL.ENABLED";

    /** OB sidereal time interval time */
    public static String obSiderealTimeIntervalConKey = "VISIPLOT.OB.ST.TIME.INTERVAL.ENABLED";

    /** Sun distance constraint */
    public static String sunConKey = "VISIPLOT.SUN";

    /** Sun distance constraint enabled? */
    public static String sunConEnabledKey = "VISIPLOT.SUN.ENABLED";
    
    /** Zenith distance constraint enabled? */
    public static String zenithConKey = "VISIPLOT.ZENITH.ENABLED";

    /** Airmass plot line color */
    public static String airMassLineColor= "VISIPLOT.AIR.MASS.LINE.COLOR";
    /** Airmass plot area color */
    public static String airMassAreaColor= "VISIPLOT.AIR.MASS.AREA.COLOR";
    /** Airmass plot labels color */
    public static String airMassLabelsColor= "VISIPLOT.AIR.MASS.LABELS.COLOR";

    /** moon distance plot line color */
    public static String moonDistLineColor ="VISIPLOT.MOON.DIST.LINE.COLOR";
    /** moon distance plot area color */
    public static String moonDistAreaColor ="VISIPLOT.MOON.DIST.AREA.COLOR";
    /** moon distance plot labels color */
    public static String moonDistLabelsColor ="VISIPLOT.MOON.DIST.LABELS.COLOR";
    
    /** fli plot line color */
    public static String fliLineColor ="VISIPLOT.FLI.LINE.COLOR";
    /** fli plot area color */
    public static String fliAreaColor = "VISIPLOT.FLI.AREA.COLOR";
    /** fli plot labels color */
    public static String fliLabelsColor = "VISIPLOT.FLI.LABELS.COLOR";
    
    /** Execution Time Plot line color */
    public static String obexecLineColor ="VISIPLOT.OBEXEC.LINE.COLOR";
    /** Execution Time Plot area color */
    public static String obexecAreaColor ="VISIPLOT.OBEXEC.AREA.COLOR";
    /** Execution Time Plot labels color */
    public static String obexecLabelsColor ="VISIPLOT.OBEXEC.LABELS.COLOR";
    
    /** OB Sidereal Time Interval Plot line color */
    public static String obSiderealTimeIntervalLineColor="VISIPLOT.OB.ST.TIME.INTERVAl.LINE.COLOR";
    /** OB Sidereal Time Interval Plot area color */
    public static String obSiderealTimeIntervalAreaColor="VISIPLOT.OB.ST.TIME.INTERVAl.AREA.COLOR";
    /** OB Sidereal Time Interval Plot labels color */
    public static String obSiderealTimeIntervalLabelsColor="VISIPLOT.OB.ST.TIME.INTERVAl.LABELS.COLOR";
    
    /** Sun altitude line color  */
    public static String sunLineColor = "VISIPLOT.SUN.LINE.COLOR";
    /** Sun altitude area color */
    public static String sunAreaColor = "VISIPLOT.SUN.AREA.COLOR";
    /** Sun altitude labels color */
    public static String sunLabelsColor = "VISIPLOT.SUN.LABELS.COLOR";
    
    /** Start/End time plot line colors */
    public static String timeLineColor = "VISIPLOT.TIME.LINE.COLOR";
    /** Start/End time plot area colors */
    public static String timeAreaColor = "VISIPLOT.TIME.AREA.COLOR";
    /** Start/End time plot labels colors */
    public static String timeLabelsColor = "VISIPLOT.TIME.LABELS.COLOR";
    
    /** Precision of visibility plot */
    public static String dataQueryIntKey= "VISIPLOT.QUERY.INTERVAL";

    /** Report Seeing */
    public static String reportSeeingKey= "VISIPLOT.REPORT.SEEING";
    /** Report Fraction of Lunar Illumination */
    public static String reportFLIKey= "VISIPLOT.REPORT.FLI";
    /** Report Moon Distance */
    public static String reportMoonDistKey= "VISIPLOT.REPORT.MOONDIST";
    /** Report Sky Transparency */
    public static String reportSkyTransKey= "VISIPLOT.REPORT.SKY";
    /** Report Air Mass */
    public static String reportAirMassKey= "VISIPLOT.REPORT.AIRMASS";
    /** Report Rank */
    public static String reportRankKey= "VISIPLOT.REPORT.RANK";
    /** Report P2PP prog id */
    public static String reportProgIdKey= "VISIPLOT.REPORT.PROGID";
    /** Report OB id */
    public static String reportOBIdKey= "VISIPLOT.REPORT.OBID";
    /** Report RA */
    public static String reportRAKey= "VISIPLOT.REPORT.RA";
    /** Report Dec */
    public static String reportDecKey= "VISIPLOT.REPORT.DEC";
    /** Report Exec Time */
    public static String reportExecTimeKey= "VISIPLOT.REPORT.EXECTIME";
    /** Report Start Time */
    public static String reportStartTimeKey= "VISIPLOT.REPORT.STARTTIME";

    /** Constant values ** */
    public static String sortByProgid= "program id";
    public static String sortByObid= "OB-Id";
    public static String sortByRank = "rank class";
    public static String sortBySeeing = "seeing";
    public static String sortByFli = "frac lunar illum.";
    public static String sortByMoondist = "moon distance";
    public static String sortBySkytrans = "sky transp.";
    public static String defaultSortOrder= sortByProgid;
    public static String defaultSunCon = "-18";
    public static int defaultPrecision = 10;
    public static String useOBValue = "read from OB";
    /**
     * Case-insensitive, so "Read From OB" also matches. A null value gives false.
     */
    public static boolean isReadFromOB(String value)
    {
        return (useOBValue.equalsIgnoreCase(value));
    }
    
    /**
     * Constructor, with default values only
     */
    public VisiPlotOptions()
    {
      setDefaults();
    }

    /**
     * Constructor, reading from file.
     * @param in File containing data.
     * @exception IOException In case of erroneous format.
     */
    public VisiPlotOptions(Reader in) throws IOException
    {
      // Defaults go in first, so keys absent from the file keep their default and start/end time
      // stay computed.
      setDefaults();
      readFrom(in);
    }

    /**
     * Read from file.
     * @param in File to read data from.
     * @exception IOException In case of erroneous format.
     */
    public void readFrom(Reader in) throws IOException
    {
        /* Read the parameter file */
        Paramfile paf= null;
        try
        {
            paf= new Paramfile(in, 10000);
        }
        catch(org.renvivel.ohs.core.utilities.NotASCIIException e)
        {
            // Turns the parser's format error into IOException, so callers handle a single
            // exception type.
            throw new IOException("Input format error: " + e.getMessage());
        }

       String[] idList= paf.getKeywords();
       for(int i= 0; i < idList.length; i++)
       {
         String key= idList[i];
         String value= paf.getValue(key);

         // Start and end time are not read from file
         if(key.equals(startTimeKey) || key.equals(endTimeKey))
         {
         }
         else
         {
           // Uppercased so getValue, which also uppercases, finds it. The skip test above compares
           // the key as it was read.
           store_.put(key.toUpperCase(), value);
         }
       }
    }

    /**
     * Write these options to file, in ASCII format.
     * @param out Outputwriter.
     * @exception IOException In case of output error
     */
    public void writeTo(Writer out) throws IOException
    {
        Paramfile paramfile= new Paramfile();

        // Write keys and values, except start and end time
        Enumeration en= store_.keys();
        // Hashtable enumeration order is unspecified, so the order of keys in the written file may
        // vary.
        while(en.hasMoreElements())
        {
            String key= (String) en.nextElement();
            // Stored keys are uppercase and both time keywords are uppercase constants, so a plain
            // equals is enough here.
            if(key.equals(startTimeKey) || key.equals(endTimeKey))
            {
            }
            else
            {
              String value = (String) store_.get(key);
              paramfile.put(key, value);
            }
        }

        paramfile.writeTo(out, this.header_);
    }

    /**
     * <B>Synopsis:</B> Get a value.<BR>
     *
     */
    public String getValue(String key)
    {
      // Lookup is case-insensitive through uppercasing. Returns null for an unknown key.
      return (String) store_.get(key.toUpperCase());
    }

    /**
     * Returns an indicator whether or not a certain option is enabled.
     * Returns true if the key is associated with a T or t value.
     * @param key Key of option
     * @return flag indicating whether or not enabled
     */
    public boolean isEnabled(String key)
    {
    	boolean rc = false;
    	String val = getValue(key);
    	// Only exactly "T" or "t" count; "true", "Y" and "F" all give false.
    	if( (val != null) && (val.equals("T") || val.equals("t")))
    	{
    	    rc = true;
    	}
    	return rc;
    }
    
    /**
     * <B>Synopsis:</B> Get a value as double.<BR>
     *
     */
    public double getDoubleValue(String key) throws NumberFormatException
    {
    	String val = getValue(key);
    	// A missing key is reported as NumberFormatException, so callers catch one exception type
    	// for both missing and malformed values.
    	if(val == null) throw new NumberFormatException("null value");
        Double number= Double.valueOf(val);
        return (number.doubleValue());
    }

    /**
     * <B>Synopsis:</B> Get a value as int.<BR>
     *
     */
    public int getIntValue(String key) throws NumberFormatException
    {
    	String val = getValue(key);
     	if(val == null) throw new NumberFormatException("null value");
        // parseInt does not trim, so a value such as "10 " fails.
        return (Integer.parseInt(val));
    }

    /**
     * <B>Synopsis:</B> Get an ISO Date from a a value.<BR>
     * It is assumed that the value as a valid date string
     * in the YYYY-MM-DDThh:mm:ss format
     * otherwise, null is returned
     *
     */
    public Date getISODate(String key)
    {
        Date rc = null;
        String dateStr = getValue(key);
        if (dateStr != null)
        {
    	    SimpleDateFormat formatter =
               new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
            // With a ParsePosition, parse returns null on failure instead of throwing. Trailing
            // text after the seconds is ignored, and the formatter is lenient, so
            // "2000-13-01T00:00:00" rolls into the next year. Uses the default time zone.
            rc = formatter.parse(dateStr, new ParsePosition(0));
        }

        return rc;
     }


    /**
     * <B>Synopsis:</B> Set a value (any type).<BR>
     * The key is stored in uppercase.
     * Always returns true
     */
    public boolean setValue(String key, String value)
    {
      // Save new or replacement value
      key= key.toUpperCase();
      // Replaces any earlier value for the same key, whatever its case.
      store_.put(key, value);
      boolean rc = true;
      return rc;
    }

    /**
     * <B>Synopsis:</B> Set a value (boolean).<BR>
     * Always returns true
     */
    public boolean setValue(String key, boolean val)
    {
    	// "T"/"F" is the form isEnabled recognises.
    	String valStr = "T";
    	if(!val) valStr = "F";
        return setValue(key, valStr);
    }

    /**
     * <B>Synopsis:</B> Set a value (int).<BR>
     * Always returns true
     */
    public boolean setValue(String key, int val)
    {
        // E.g. 10 becomes "10", readable by getIntValue.
        String value= new Integer(val).toString();
        return setValue(key, value);
    }

    /**
     * <B>Synopsis:</B> Set a value (double).<BR>
     * Always returns true
     */
    public boolean setValue(String key, double val)
    {
       // E.g. 1.5 becomes "1.5" and 1e10 becomes "1.0E10"; both are readable by getDoubleValue.
       String value= new Double(val).toString();
       return setValue(key, value);
    }

    /**
     * <B>Synopsis:</B> Set a value (Date, stored as ISO-8601 string).<BR>
     * Always returns true
     */
    public boolean setValue(String key, Date val)
    {
       // Same pattern and default time zone as getISODate, so the value round-trips to the second.
       // Milliseconds are dropped.
       SimpleDateFormat formatter =
            new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
       return setValue(key, formatter.format(val));
    }

    /**
     * Check whether string contains an integer within a certain range.
     * @param val String to check
     * @param min Minimum value
     * @param max maximum value
     * @return indicator whether the string is appropriate.
     */
    public static boolean validInteger(String val, int min, int max)
    {
        boolean rc = false;
        try
        {
            int num = Integer.parseInt(val);
            // Both bounds are inclusive.
            rc = ((num >= min) && (num <= max));
        }
        catch(NumberFormatException e)
        {
            // ignore
        }
        return rc;
    }

    /**
     * Check whether string contains an double within a certain range.
     * @param val String to check
     * @param min Minimum value
     * @param max maximum value
     * @return indicator whether the string is appropriate.
     */
    public static boolean validDouble(String val, double min, double max)
    {
        boolean rc = false;
        try
        {
            double num = Double.valueOf(val).doubleValue();
            // Both bounds are inclusive. "NaN" parses but fails both comparisons, giving false.
            rc = ((num >= min) && (num <= max));
        }
        catch(NumberFormatException e)
        {
            // ignore
        }
        return rc;
    }

    /**
     * Set the values to the default ones.
     * Start time is 22:00 on the day of the moment 12 hours ago.
     * <BR> End time will be set to 12 hours afterwards.
     * <BR>Air mass, moon distance and FLI constraints are read from the OB.
     * <BR>Sun Dist. constraint will be set to -18.
     */
    public void setDefaults()
    {
        // Clear hashtable
        store_.clear();
        
        // Calculate start and end time
       Calendar today= Calendar.getInstance();
       Date now= new Date();
       // Going back 12 hours makes the plot night switch at local noon. At 09:00 this gives 21:00
       // the previous day, so start is 22:00 yesterday. At 13:00 it gives 01:00 today, so start is
       // 22:00 today.
       now.setTime(now.getTime() - TwelveHoursInMilliseconds);
       stdlog_.debug("Default plot date is the day of: "+now.toString());
       today.setTime(now);
       // Milliseconds are left as they were. They are lost anyway when the date is stored as a
       // string.
       today.set(Calendar.HOUR_OF_DAY, 22);
       today.set(Calendar.MINUTE, 0);
       today.set(Calendar.SECOND, 0);
       Date startTime= today.getTime();
       // A fixed 43,200,000 ms after start, e.g. 22:00 to 10:00. Across a daylight-saving change
       // the wall-clock end shifts by the offset.
       Date endTime = new Date(startTime.getTime() + TwelveHoursInMilliseconds);
       setValue(this.startTimeKey, startTime);
       setValue(this.endTimeKey, endTime);

       // Set the default constraints
       setValue(this.groupPlotKey, true);
       setValue(this.sortPlotKey, this.defaultSortOrder);
       // "read from OB" tells consumers, via isReadFromOB, to take the constraint from each OB
       // rather than a fixed number.
       setValue(this.airMassConKey, useOBValue);
       this.setValue(this.airMassConEnabledKey, true);
       setValue(this.moonDistConKey,useOBValue);
       this.setValue(this.moonDistConEnabledKey, true);
       setValue(this.fliConKey,useOBValue);
       this.setValue(this.fliConEnabledKey, true);
       setValue(this.obexecConKey,true);
       setValue(this.obtimeIntervalConKey,false);
       setValue(this.obSiderealTimeIntervalConKey,false);
       // Stored as the string "-18", so getDoubleValue yields -18.0.
       setValue(this.sunConKey, defaultSunCon);
       this.setValue(this.sunConEnabledKey, true);

       // Set precision to 10
       setValue(dataQueryIntKey, this.defaultPrecision);

       // Set up report format
       setValue(this.reportSeeingKey, true);
       setValue(this.reportFLIKey, false);
       setValue(this.reportMoonDistKey, false);
       setValue(this.reportSkyTransKey, true);
       setValue(this.reportAirMassKey, true);
       setValue(this.reportRankKey, true);
       setValue(this.reportProgIdKey, true);
       setValue(this.reportOBIdKey, true);
       setValue(this.reportRAKey, true);
       setValue(this.reportDecKey, true);
       setValue(this.reportExecTimeKey, true);
       setValue(this.reportStartTimeKey, true);

       // Set printer name
       setValue(this.printerName, "");
    }


    /** The calculator options of these settings, made from them when first asked for. */
    private org.renvivel.ohs.phase2.visibility.VisicalcOptions visicalcOptions_;

    /**
     * The visibility calculator options of these settings (period, step, constraints to
     * compute); made from the settings' values when first asked for, then kept.
     */
    public org.renvivel.ohs.phase2.visibility.VisicalcOptions getVisicalcOptions() {
        if (visicalcOptions_ == null) {
            visicalcOptions_ = new org.renvivel.ohs.phase2.visibility.VisicalcOptions(this);
        }
        return visicalcOptions_;
    }
}
