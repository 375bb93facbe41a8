/*
 * Builds the scheduler's configuration from the meta-configuration resource, the command line, a
 * properties file and system properties, then validates it and prepares the working directories.
 * configure() drives the sequence. A parse failure or a missing file path returns false, and a
 * version or help request exits the process. Each later stage returns false at the first failure.
 * Between the check and the directory setup, it fills statsComputingIntervals with a day, an hour
 * and the configured stats polling interval. main() only writes a template properties file from
 * the meta-configuration.
 */
package org.renvivel.networktransferscheduler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.filesystem.FileSystemOperations;

class NTSConfiguration extends Configuration
{
   /**
    * Log4j category where all messages of this class will go.
    */
   static final Logger logger = Logger.getLogger(NTSConfiguration.class.getName());

   private static final String classLogName = "NTSConfiguration";

   /**
    * Resource path handed to the base Configuration constructor.
    */
   private static final String META_CONFIGURATION_PATH = "org/renvivel/networktransferscheduler/NTSMetaConfiguration.properties";

   /**
    * Seconds between statistics computations. It stays empty until configure() passes its checks,
    * then holds 86400, 3600 and nts.stats.polling.interval in that order. Each successful
    * configure() call appends three more entries.
    */
   List<Integer> statsComputingIntervals = new LinkedList<Integer>();

   /**
    * Seconds in a day and in an hour, used as fixed statistics intervals.
    */
   static final int SEC_DAY = 86400;

   static final int SEC_HOUR = 3600;

   static final int STATS_HISTORY_DEPTH = 50000;

   NTSConfiguration()
   {
      super(META_CONFIGURATION_PATH);
      String methodLogName = "NTSConfiguration::NTSConfiguration()";
      logger.trace("NTSConfiguration::NTSConfiguration()");
   }

   /**
    * Returns true only when every stage succeeds. On false, the object may hold values from the
    * stages that did run.
    */
   boolean configure(String[] arguments)
   {
      String methodLogName = "NTSConfiguration::configure()";
      logger.trace("NTSConfiguration::configure()");
      logVersionMessage(Level.INFO);
      /*
       * First step : parse command line arguments.
       */
      if (!parseCommandLine(arguments))
      {
         logger.error("NTSConfiguration::configure() - command line parsing failed.");
         printCommandLineHelpMessage();
         return false;
      }
      logger.info("NTSConfiguration::configure() - command line parsing complete.");
      boolean exitNow = false;
      // Version and help are both checked before exiting, so asking for both prints both messages.
      // System.exit(0) then ends the JVM, and configure() never returns in that case.
      if (getBoolean("nts.version").booleanValue())
      {
         logger.info("NTSConfiguration::configure() - version message requested.");
         exitNow = true;
         printVersionMessage();
      }
      if (getBoolean("nts.help").booleanValue())
      {
         logger.info("NTSConfiguration::configure() - command line help message requested.");
         exitNow = true;
         printCommandLineHelpMessage();
      }
      if (exitNow)
      {
         logger.info("Network Transfer Scheduler: exiting normally.");
         System.exit(0);
      }
      // Without nts.configuration.file.path, nothing beyond the command line is loaded and
      // configure() fails.
      if (valueAvailable("nts.configuration.file.path"))
      {
         /*
          * Second step: configure the object using the application configuration file.
          */
         File configurationFile = new File(getString("nts.configuration.file.path"));
         // A load failure returns false before system properties are read.
         if (!loadApplicationProperties(configurationFile))
         {
            logger.error("NTSConfiguration::configure() - unable to configure from file [" + configurationFile + "].");
            return false;
         }
         logger.info("NTSConfiguration::configure() - configuration file [" + configurationFile + "] loaded.");
         /*
          * Third step: override values configured from the configuration file with extrinsic system
          * properties which may be present.
          */
         if (!loadSystemProperties())
         {
            logger.error("NTSConfiguration::configure() - unable to configure from system properties.");
            return false;
         }
         logger.info("NTSConfiguration::configure() - system properties loaded.");
         /*
          * Fourth step: override values configured from the configuration file and system properties
          * with values resulting from the parsing of the command line.
          */
         /*
          * --> Done in step one.
          */
         /*
          * Fifth step: perform internal configuration required by supporting classes.
          */
         if (!performInternalConfiguration())
         {
            logger.error("NTSConfiguration::configure() - unable to perform internal configuration.");
            return false;
         }
         // Internal configuration runs before the check, so checkConfiguration() sees the polling
         // interval forced to 1 in single pass mode.
         logger.info("NTSConfiguration::configure() - internal configuration complete.");
         /*
          * Sixth step: check the configuration.
          */
         if (!checkConfiguration())
         {
            logger.error("NTSConfiguration::configure() - configuration check failed.");
            return false;
         }
         logger.info("NTSConfiguration::configure() - configuration check passed.");
         /*
          * Configure intervals at which statistics will be computed.
          */
         statsComputingIntervals.add(new Integer(SEC_DAY));
         statsComputingIntervals.add(new Integer(SEC_HOUR));
         statsComputingIntervals.add(getInteger("nts.stats.polling.interval"));
         /*
          * Seventh step: display configuration summary.
          */
         logConfiguration(Level.INFO);
         /*
          * Eighth step: make sure all required directories are in place.
          */
         if (!requireDirectories())
         {
            // requireDirectories() runs last, after the configuration summary is logged, so the
            // logged values that name the directories appear before any directory error.
            logger.error("NTSConfiguration::configure() - required directory not available.");
            return false;
         }
         logger.info("NTSConfiguration::configure() - all required directories are in place.");
      }
      else
      {
         logger.error("NTSConfiguration::configure() - no configuration file was specified.");
         return false;
      }
      logger.info("NTSConfiguration::configure() - configuration complete.");
      return true;
   }

   /**
    * Sets nts.daemon.mode to the opposite of nts.single.pass.mode. In single pass mode it also
    * overwrites nts.polling.interval with 1, whatever was configured. It always returns true.
    */
   private boolean performInternalConfiguration()
   {
      String methodLogName = "NTSConfiguration::performInternalConfiguration()";
      logger.trace("NTSConfiguration::performInternalConfiguration()");
      /*
       * Configure the daemon mode.
       */
      if (!getBoolean("nts.single.pass.mode").booleanValue())
      {
         setValue("nts.daemon.mode", new Boolean(true));
      }
      else
      {
         setValue("nts.daemon.mode", new Boolean(false));
         /*
          * The polling interval should be as small as possible.
          * in the single pass mode.
          */
         setValue("nts.polling.interval", new Integer(1));
      }
      return true;
   }

   /**
    * Runs the base class checks first. It then requires the polling interval, the stats polling
    * interval and the sender count to be at least 1, and the raw data directory to exist and be
    * readable. The raw data directory is checked only here and is never passed to
    * FileSystemOperations.requireDirectory.
    */
   protected synchronized boolean checkConfiguration()
   {
      String methodLogName = "NTSConfiguration::checkConfiguration()";
      logger.trace("NTSConfiguration::checkConfiguration()");
      logger.debug("NTSConfiguration::checkConfiguration() - checking configuration.");
      if (!super.checkConfiguration())
      {
         logger.error("NTSConfiguration::checkConfiguration() - basic configuration check failed.");
         return false;
      }
      logger.debug("NTSConfiguration::checkConfiguration() - basic configuration check passed.");
      /*
       * Check that the nts.polling.interval is positive and non-zero.
       */
      int pollingInterval = getInteger("nts.polling.interval").intValue();
      if (pollingInterval <= 0)
      {
         logger.error("NTSConfiguration::checkConfiguration() - nts.polling.interval must be > 0, not " + pollingInterval);
         return false;
      }
      /*
       * Check that the nts.stats.polling.interval is positive and non-zero.
       */
      int statsPollingInterval = getInteger("nts.stats.polling.interval").intValue();
      if (statsPollingInterval <= 0)
      {
         logger.error("NTSConfiguration::checkConfiguration() - nts.stats.polling.interval must be > 0, not " + statsPollingInterval);
         return false;
      }
      /*
       * Check that the nts.num.file.sender.tasks is positive and non-zero.
       */
      int numFileSenderTasks = getInteger("nts.num.file.sender.tasks").intValue();
      // FileSenderTask passes this count to its base task constructor.
      if (numFileSenderTasks <= 0)
      {
         logger.error("NTSConfiguration::checkConfiguration() - nts.num.file.sender.tasks must be > 0, not " + numFileSenderTasks);
         return false;
      }
      /*
       * Check that the NTS data directory is in place.
       */
      File ntsDataDir = new File(getString("nts.directories.data.raw"));
      if (false == ntsDataDir.exists())
      {
         logger.error("NTSConfiguration::checkConfiguration() - data directory does not exist.");
         return false;
      }
      if (false == ntsDataDir.canRead())
      {
         logger.error("NTSConfiguration::checkConfiguration() - data directory is not readable.");
         return false;
      }
      return true;
   }

   /**
    * && short-circuits, so the first failure stops the chain. Every directory goes through
    * FileSystemOperations.requireDirectory(dir, true) before any checkDirectory() call, and
    * directories after a failing one are not examined.
    */
   private boolean requireDirectories()
   {
      String methodLogName = "NTSConfiguration::requireDirectories()";
      logger.trace("NTSConfiguration::requireDirectories()");
      File ntsIncomingDir = new File(getString("nts.directories.incoming"));
      File ntsProcessingDir = new File(getString("nts.directories.processing"));
      File ntsPackingDir = new File(getString("nts.directories.packing"));
      File ntsProcessedDir = new File(getString("nts.directories.processed"));
      File ntsRejectedDir = new File(getString("nts.directories.rejected"));
      boolean ret = FileSystemOperations.requireDirectory(ntsIncomingDir, true)
      && FileSystemOperations.requireDirectory(ntsProcessingDir, true)
      && FileSystemOperations.requireDirectory(ntsPackingDir, true)
      && FileSystemOperations.requireDirectory(ntsProcessedDir, true)
      && FileSystemOperations.requireDirectory(ntsRejectedDir, true)
      && checkDirectory(ntsIncomingDir)
      && checkDirectory(ntsProcessingDir)
      && checkDirectory(ntsPackingDir)
      && checkDirectory(ntsProcessedDir)
      && checkDirectory(ntsRejectedDir);
      return ret;
   }

   /**
    * Applies its checks in order and logs only the first that fails: existence, being a directory,
    * read access, write access, then whether path/. can be found, which is reported as the
    * executable check.
    */
   private boolean checkDirectory(File path)
   {
      String methodLogName = "NTSConfiguration::checkDirectory()";
      logger.trace("NTSConfiguration::checkDirectory()");
      if (false == path.exists())
      {
         logger.error("NTSConfiguration::checkDirectory() - directory " + path + " does not exist.");
         return false;
      }
      if (false == path.isDirectory())
      {
         logger.error("NTSConfiguration::checkDirectory() - directory " + path + " is not a directory.");
         return false;
      }
      if (false == path.canRead())
      {
         logger.error("NTSConfiguration::checkDirectory() - directory " + path + " is not readable.");
         return false;
      }
      if (false == path.canWrite())
      {
         logger.error("NTSConfiguration::checkDirectory() - directory " + path + " is not writable.");
         return false;
      }
      if (false == (new File(path.getAbsolutePath() + File.separatorChar + ".").exists()))
      {
         logger.error("NTSConfiguration::checkDirectory() - directory " + path + " is not executable.");
         return false;
      }
      logger.debug("NTSConfiguration::checkDirectory() directory " + path + " was successfully checked.");
      return true;
   }

   /**
    * Stand-alone entry point. It sets up console logging at INFO for the org.renvivel logger
    * hierarchy and writes a template properties file from the meta-configuration without running
    * configure().
    */
   public static void main(String[] args)
   {
      BasicConfigurator.configure();
      Logger topLogger = Logger.getLogger("org.renvivel");
      topLogger.setLevel(Level.INFO);
      String outFileName = "/home/user/workspace/networktransferscheduler/config/NTSConfigurationTemplate.properties";
      NTSConfiguration config = new NTSConfiguration();
      config.createTemplatePropertyFile(new File(outFileName));
   }
}
