package org.renvivel.calselectordisk;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * CalSelectorDisk configurator.
 */

public class CSDConfiguration extends Configuration {

    // Static member data for customizations...
    static final Logger logger = Logger.getLogger (CSDConfiguration.class);
    private static final String classLogName = "CSDConfiguration";
    private static final String META_CONFIGURATION_PATH =
        "org/renvivel/calselectordisk/CSDMetaConfiguration.properties";

    // Member data
    private Map<String, String> d_tooPrograms = new HashMap<String, String> ();
    private Map<String, String> d_rules = new HashMap<String, String> ();
    /**
     * Calibration search period per instrument, as parsed from "instrument:period" pairs.
     */
    private Map<String, Integer> d_calibSearchPeriod = new HashMap<String, Integer> ();

    /**
     * Constructor.
     *
     * @throws NullPointerException
     * @throws MetaConfigurationError
     */
    public CSDConfiguration ()
        throws NullPointerException, MetaConfigurationError
		{
        super (META_CONFIGURATION_PATH);
    }

    /**
     * Reads in command line args, loads the properties file and
     * checks the resulting configuration.
     *
     * @param args array of command line arguments
     */
    public int initConfig (String[] args)
        throws Exception
    {
        // Always 0; every failure is reported by throwing instead.
        int status = 0;

        if (parseCommandLine (args) == false) {
            String msg = classLogName +
                "::initConfig()- command line parsing failed.";
            logger.error (msg);
            printCommandLineHelpMessage ();
            throw new Exception (msg);
        }
        logger.info (classLogName +
                        "::initConfig() - command line parsing complete.");

        // Get the application's configuration
        if (valueAvailable ("csd.configuration.file.path")) {
            // Get the path and load that file's properties
            File propsFile =
                new File (getString ("csd.configuration.file.path"));
            if (loadApplicationProperties (propsFile) == false) {
                String msg = classLogName +
                    "::initConfig() - unable to configure from file [" +
                    propsFile + "].";
                logger.error (msg);
                throw new Exception (msg);
            }

            logger.info (classLogName +
                            "::initConfig() - configuration file [" + propsFile
                            + "] loaded.");
        }
        else {
            String msg = classLogName +
                "::initConfig() - no configuration file was specified.";
            logger.error (msg);
            throw new Exception (msg);
        }

        if (performInternalConfiguration () == false) {
            String msg = classLogName +
                "::initConfig() - unable to perform internal configuration.";
            logger.error (msg);
            throw new Exception (msg);
        }

        // Check validity of the configuration
        if (checkConfiguration () == false) {
            String msg = classLogName +
                "::initConfig() - configuration check failed.";
            logger.error (msg);
            throw new Exception (msg);
        }
        else {
            logger.info (" - configuration check passed.");
        }

        // Log information re the application configuration
        logConfiguration (Level.INFO);

        logger.info (classLogName + "::initConfig() - configuration complete.");
        return status;
    }

    /**
     * Performs extra configuration based on the properties file.
     *
     * @return boolean indicating whether the configuration was successful
     */
    private boolean performInternalConfiguration ()
    {
        boolean result = true;

        /*** too programs file ***/
        File tooPrgmFile = new File (getString ("csd.too.programs.file"));
        try {
            String tooPrgmFileContent = FileUtils.readFileToString (tooPrgmFile);
            String[] lines = tooPrgmFileContent.split ("\n");
            for (String line : lines) {
                String[] val = line.split (" ");
                if (val.length == 2) {
                    d_tooPrograms.put (val[0], val[1]);
                }
            }
        } catch (IOException e) {
            // An unreadable ToO file is only logged, leaving no target programs, and the method
            // still reports success.
            logger.error (e.getMessage ());
        }

        /*** OCA rules files ***/
        String[] instrumentRuleFile =
            getString ("csd.abbuilder.oca.rules.files").split (",");
        for (String instruRulePair : instrumentRuleFile) {
            // Pairs without exactly one colon are ignored silently.
            String[] instruRule = instruRulePair.split (":");
            if (instruRule.length == 2) {
                d_rules.put (
                    instruRule[0],
                    getString ("csd.abbuilder.oca.rules.directory") +
                    File.separator + instruRule[1]);
            }
        }

        /*** calibration files search periods ***/
        String[] instrumentCalibSearchPeriod =
            getString ("csd.calib.files.search.period").split (",");
        for (String instruCalibSearchPair : instrumentCalibSearchPeriod) {
            String[] instruCalibSearch = instruCalibSearchPair.split (":");
            if (instruCalibSearch.length == 2) {
                d_calibSearchPeriod.put (
                    instruCalibSearch[0],
                    Integer.valueOf (instruCalibSearch[1]));
            }
        }

        return result;
    }

    /**
     * Retrieves ToO program configuration data.
     *
     * @return Map of ToO program IDs to local mirror subdirectory names
     */
    public Map<String, String> getTooPrograms ()
    {
        return d_tooPrograms;
    }

    /**
     * Retrieves the raw header directory.
     *
     * @return raw header directory path
     */
    public String getHeaderDir ()
    {
        return getString ("csd.directories.header");
    }

    /**
     * Retrieves the raw file storage directory.
     *
     * @return raw file storage directory path
     */
    public String getRawDir ()
    {
        return getString ("csd.directories.raw");
    }

    /**
     * Retrieves the OCA rules file for the given instrument.
     *
     * @param instrument instrument
     *
     * @return OCA rules file path
     */
    public String getInstrumentRules (String instrument)
    {
        return d_rules.get (instrument);
    }

    /**
     * Retrieves the calibration files search period for the given instrument.
     *
     * @param instrument instrument
     *
     * @return search period
     */
    public Integer getInstrumentCalibSearchPeriod (String instrument)
    {
        return d_calibSearchPeriod.get (instrument);
    }

    /**
     * Retrieves the calibration files search periods for the given instruments.
     *
     * @param instruments set of instruments
     *
     * @return search period for each considered instrument
     */
    public Map<String, Integer> getInstrumentCalibSearchPeriods (Set<String> instruments)
    {
        Map<String, Integer> periods = new HashMap<String, Integer> ();
        for (String instrument : instruments) {
            // Instruments without a configured period are put with a null value.
            periods.put (instrument,
                         d_calibSearchPeriod.get (instrument));
        }
        return periods;
    }

    /**
     * Retrieves the starting point of the period to take into account.
     *
     * @return starting point in milliseconds
     */
    public long getStartingPoint ()
    {
        // Defaults to now when csd.raw.files.search.latest is true or the configured date cannot
        // be parsed.
        long start = System.currentTimeMillis ();

        if (getBoolean ("csd.raw.files.search.latest") == false) {
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            try {		
                // The configured date is read as "yyyy-MM-dd" and taken at midday, in the default
                // time zone.
                start = sdf.parse (
                    getString ("csd.raw.files.search.starting.point") + " 12:00:00").getTime (); // ms, midday
            } catch (ParseException e) {
                logger.error (e.getMessage ());
            }
        }

        return start;
    }
}
