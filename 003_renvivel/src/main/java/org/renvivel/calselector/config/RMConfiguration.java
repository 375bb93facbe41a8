package org.renvivel.calselector.config;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.RulesManagerMode;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * Specific application configurator for the Rules Manager class
 * 
 * 
 */
public class RMConfiguration extends DBConfiguration {

  /**
   * Shared by all instances, so one logger per class rather than per configuration object.
   */
  final static Logger logger = Logger.getLogger(RMConfiguration.class);

  private static final String classLogName = "RMConfiguration";

  private static final String META_CONFIGURATION_PATH = "RMMetaConfiguration.properties";

  private RulesManagerMode mode;

  private Timestamp startDate;

  private Timestamp stopDate;

  private Timestamp date;

  /**
   * Public and shared: the DAO layer formats dates with it too. SimpleDateFormat is not
   * thread-safe, so concurrent parse or format calls on this one instance can interfere.
   */
  public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  static {
    // Strict parsing rejects values such as "2020-02-30" with a ParseException instead of rolling
    // them over into March.
    DATE_FORMAT.setLenient(false);
  }

  /**
   * Public constructor used to get an instance of the class
   * 
   * @throws NullPointerException
   * @throws MetaConfigurationError
   */
  public RMConfiguration() throws NullPointerException, MetaConfigurationError {
    // All keys, defaults and command line options come from the meta configuration named here; the
    // superclass reads it before anything else.
    super(META_CONFIGURATION_PATH);
  }

  /**
   * Performs all the initial configuration steps.
   * 
   * This method follows the following procedure:
   * <ol>
   * <li>parses command line (using the provided parse handler).
   * <li>locates and loads the configuration file.
   * <li>checks the configuration for consistency.
   * <li>logs the result of the configuration.
   * </ol>
   * If necessary, help messages are displayed.
   * 
   * @param arguments
   *          command line arguments.
   * @return no error or interruption has occured.
   */
  public int initConfig(String[] arguments) throws Exception {

    int retStatus = 0;

    String methodLogName = classLogName + "::initConfig()";

    // The order below matters: help and version flags exist only after parsing, and the
    // configuration file path is itself a command line value.
    if (!parseCommandLine(arguments)) {
      String message = methodLogName + "- command line parsing failed.";
      printCommandLineHelpMessage();
      throw new Exception(message);
    }
    logger.info(methodLogName + " - command line parsing complete.");

    // Help and version end the process with status 0 before any configuration file is required.
    if (getBoolean("rulesmanager.help")) {
      printCommandLineHelpMessage();
      // stop the application...
      System.exit(0);
    }

    if (getBoolean("rulesmanager.version")) {
      printVersionMessage();
      // stop the application...
      System.exit(0);
    }

    // if a configuration file has been defined, then load it...
    File configurationFile;
    // A configuration file is mandatory; running without one is treated as a failure, not as "use
    // defaults".
    if (valueAvailable("rulesmanager.configuration.file.path")) {
      configurationFile = new File(getString("rulesmanager.configuration.file.path"));
      if (!loadApplicationProperties(configurationFile)) {
        String message = methodLogName + " - unable to configure from file ["
            + configurationFile + "].";
        throw new Exception(message);
      }
    } else {
      String message = methodLogName + " - no configuration file was specified.";
      printCommandLineHelpMessage();
      throw new Exception(message);
    }
    logger.info(methodLogName + " - configuration file [" + configurationFile + "] loaded.");

    // Internal configuration needs both the command line and the file values loaded, so it must
    // come after the file is read.
    if (!performInternalConfiguration()) {
      String message = methodLogName + " - unable to perform internal configuration.";
      printCommandLineHelpMessage();
      throw new Exception(message);
    }
    if (!checkConfiguration()) {
      String message = methodLogName + " - configuration check failed.";
      printCommandLineHelpMessage();
      throw new Exception(message);
    }
    logger.info(methodLogName + " - configuration check passed.");

    logConfiguration(Level.INFO);

    logger.info(methodLogName + " - configuration complete.");

    // Always 0 when it returns; every failure is reported by throwing instead.
    return retStatus;
  }

  /**
   * Perform the internal configuration steps.
   * 
   * This method is called after the command line + configuration file have been processed.
   * 
   * This method sets the following fields: mode, startDate, stopDate, date
   * 
   * @return true if the configuration is valid
   */
  private boolean performInternalConfiguration() {

    // The database settings are checked first; a failure here skips all mode validation.
    boolean retStatus = configureDB();
    if (!retStatus) {
      return false;
    }

    // valueOf throws IllegalArgumentException for a name that is not a RulesManagerMode constant,
    // and this runs before the "NULL" check below. A mode of "NULL" therefore only gets past this
    // line if the enum itself has a constant of that name.
    this.mode = RulesManagerMode.valueOf(getString("rulesmanager.mode"));

    String modeString = getString("rulesmanager.mode");
    if (!modeString.equals("NULL")) {
      RulesManagerMode mode = RulesManagerMode.valueOf(modeString);
  
      try {
        if (mode.equals(RulesManagerMode.WRITE)) {
  
          // An option counts as "not given" when its value still equals the default from the meta
          // configuration, so an explicitly typed default value is also rejected.
          if (getString("rulesmanager.file").equals(getDefaultString("rulesmanager.file"))) {
            logger.error("No rules file specified");
            return false;
          }
          if (getString("rulesmanager.start").equals(getDefaultString("rulesmanager.start"))) {
            logger.error("No start date specified");
            return false;
          }
          if (getString("rulesmanager.stop").equals(getDefaultString("rulesmanager.stop"))) {
            logger.error("No stop date specified");
            return false;
          }
          // Dates are parsed at midnight in the JVM default time zone, e.g. "2020-01-01" becomes
          // local 2020-01-01 00:00:00.000.
          startDate = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.start")).getTime());
          stopDate = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.stop")).getTime());
          // Equal dates are rejected too, so the range always spans at least one day; for example
          // start 2020-01-01 with stop 2020-01-01 fails.
          if (startDate.getTime() >= stopDate.getTime()) {
            logger.error("Start date is after stop date");
            return false;
          }
        } else if (mode.equals(RulesManagerMode.CHECK)) {
  
          // CHECK and READ take a single date instead of a start/stop range.
          if (getString("rulesmanager.date").equals(getDefaultString("rulesmanager.date"))) {
            logger.error("No date specified");
            return false;
          }
          date = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.date")).getTime());
  
        } else if (mode.equals(RulesManagerMode.READ)) {
  
          if (getString("rulesmanager.date").equals(getDefaultString("rulesmanager.date"))) {
            logger.error("No date specified");
            return false;
          }
          date = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.date")).getTime());
  
        } else if (mode.equals(RulesManagerMode.REMOVE)) {
  
          if (getString("rulesmanager.start").equals(getDefaultString("rulesmanager.start"))) {
            logger.error("No start date specified");
            return false;
          }
          if (getString("rulesmanager.stop").equals(getDefaultString("rulesmanager.stop"))) {
            logger.error("No stop date specified");
            return false;
          }
          startDate = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.start")).getTime());
          stopDate = new Timestamp(DATE_FORMAT.parse(getString("rulesmanager.stop")).getTime());
          if (startDate.getTime() >= stopDate.getTime()) {
            logger.error("Start date must be before stop date");
            return false;
          }
        }
      } catch (ParseException e) {
        logger.error(e.getMessage() + ". Dates must be in the following format: "
            + DATE_FORMAT.toPattern());
        return false;
      }
  
      // Every mode other than "NULL" also needs an instrument, checked only after the
      // mode-specific fields are valid.
      if (getString("rulesmanager.instrument").equals(getDefaultString("rulesmanager.instrument"))) {
        logger.error("No instrument specified");
        return false;
      }
    }
    // At this point retStatus is always true, because every failure path has already returned
    // false.
    return retStatus;
  }

  /**
   * Returns the boolean value from the rulesmanager.debug parameter
   * 
   * @return the debug boolean true if in debug mode
   */
  public Boolean isDebug() {
    return getBoolean("rulesmanager.debug");
  }

  /**
   * @return the startDate
   */
  public Timestamp getStartDate() {
    return startDate;
  }

  /**
   * @return the stopDate
   */
  public Timestamp getStopDate() {
    return stopDate;
  }

  /**
   * @return the date
   */
  public Timestamp getDate() {
    return date;
  }

  /**
   * Returns the mode for the current run
   * 
   * @return the mode for the run
   */
  public RulesManagerMode getMode() {
    return mode;
  }
}
