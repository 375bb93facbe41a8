package org.renvivel.packageselector;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;

public class PSConfiguration extends Configuration
{
    final static Logger logger = Logger.getLogger(PSConfiguration.class);
    private static final String classLogName = "PSConfiguration";

    /**
     * Path to the configuration file describing the Package Selector <b>metaConfiguration</b>.
     */
    private static final String META_CONFIGURATION_PATH = "org/renvivel/packageselector/PSMetaConfiguration.properties";


    /**
     * Loads the metaconfiguration from the classpath resource before any command-line or file
     * parameters can be read.
     */
    public PSConfiguration() throws NullPointerException, MetaConfigurationError
    {
        super(META_CONFIGURATION_PATH);
    }

    /**
     * Parses the command line, loads the mandatory configuration file, then checks it. Always
     * returns 0 on success; every failure is reported by throwing, after logging the reason.
     */
    public int initConfig(String[] arguments) throws Exception
    {
    	int retStatus = 0;
        String methodLogName = classLogName + "::initConfig()";

        /* Check the command line arguments and bail out if they cannot be parsed.
         */
        if(false == this.parseCommandLine(arguments))
        {
            String message = methodLogName + "- command line parsing failed.";
            logger.error(message);
            // Help is printed before throwing so the user sees valid options even though the
            // caller only gets the exception.
            printCommandLineHelpMessage();
            throw new Exception(message);
        }
        logger.info(methodLogName + " - command line parsing complete.");

        /*
         * Check that the path to the configuration file is provided. If this is not the case, exit after raising
         * an exception.
         */

        String parameterKey = "ps.configuration.file.path";
        // The configuration file path can only come from the command line, so this test must
        // follow parseCommandLine.
        if(valueAvailable(parameterKey))
        {
        	File configurationFile = new File(getString(parameterKey));

        	/* Attempt to configure from the file specified on the command line.
        	 */
            if(false == loadApplicationProperties(configurationFile))
            {
                String message = methodLogName + " - unable to configure from file [" + configurationFile + "].";
                logger.error(message);
                throw new Exception(message);
            }
            logger.info(methodLogName + " - configuration file [" + configurationFile + "] loaded.");

            /* Perform some internal configuration (these are configuration values that can be set once all the
             * parameters imported from the configuration file are available).
             */
            if(false == this.performInternalConfiguration())
            {
                String message = methodLogName + " - unable to perform internal configuration.";
                logger.error(message);
                throw new Exception(message);
            }

            /* Now that all parameters are set, check that the configuration is consistent.
             */
            if(false == this.checkConfiguration())
            {
                String message = methodLogName + " - configuration check failed.";
                logger.error(message);
                throw new Exception(message);
            }
            logger.info(" - configuration check passed.");

            // Log the configuration at INFO level.
            this.logConfiguration(Level.INFO);

            logger.info(methodLogName + " - configuration complete.");
        }
        /*
         * A configuration file is mandatory. It was not provided so bail out.
         */
        else
        {
            String message = methodLogName + " - no configuration file was specified.";
            logger.error(message);
            throw new Exception(message);

        }

        return retStatus;
    }


	/**
     * Performs the internal configuration based on the parameters that can be
     * set only after all the others have been loaded.
     * 
     * @return true if the internal configuration is successful.
     */
    private boolean performInternalConfiguration()
    {
        boolean retStatus = true;
        
        return retStatus;
	}
}
