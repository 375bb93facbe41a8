package org.renvivel.replicationagent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.ReplicationRequestDAO;
import org.renvivel.util.dal.ReplicationRequestDAOSyb;

/**
 * The ReplicationAgent configuration.<br>
 * <br>
 * The configuration first applies comand line arguments and then loads application properties from
 * a file pointed at by the command line.<br>
 * <br>
 * These properties may be overriden by system properties.<br>
 * <br>
 * Once all the relevant properties have been set, the configuration is checked and the required
 * directories are verified.
 *
 */
public class RAConfiguration extends Configuration
{
  static final Logger logger = Logger.getLogger (RAConfiguration.class);

  /**
   * The name under which this entity reports in the logs.
   */
  private static final String classLogName = "RAConfiguration";

  /**
   * The resource path of the meta configuration.
   */
  private static final String META_CONFIGURATION_PATH = "org/renvivel/replicationagent/RAMetaConfiguration.properties";

  /**
   * An instance of ReplicationRequestDAO to be used to interract with the DB.
   */
  private static ReplicationRequestDAO d_rrDAO = null;
  
  /**
   * The uncompression commands to be applied for different file extensions.
   */
  private Map<String, String> d_uncompressCommands;

  /**
   * The list of tasks to execute to replicate files.
   */
  private List<String> d_tasks;

  /**
   * Creates a new ReplicationAgent configuration.
   */
  public RAConfiguration()
  {
    super(META_CONFIGURATION_PATH);
    String methodLogName = "RAConfiguration::RAConfiguration()";
    logger.trace("RAConfiguration::RAConfiguration()");
  }

  /**
   * Parse the command line and initialize configuration.
   * Parsing order is: command line arguments, application properties, system properties.
   * Each step overrides previous ones.
   * @param arguments the command line arguments to be used.
   * @return true if all went well, false otherwise.
     */
  public boolean configure(String[] arguments)
  {
    String methodLogName = "RAConfiguration::configure()";
    logger.trace("RAConfiguration::configure()");

    // Log version message
    logVersionMessage(Level.INFO);

    // ====================================================================
    // Parse the command line.
    // ====================================================================
    if(!parseCommandLine(arguments))
    {
      logger.error("RAConfiguration::configure() - command line parsing failed.");

      // Print help
      printCommandLineHelpMessage();

      return false;
    }
    else
    {
      logger.info("RAConfiguration::configure() - command line parsing complete.");
    }
    
    // ====================================================================
    // Check whether we only have to print something.
    // ====================================================================
    boolean exitNow = false;

    // Do we have to print version message?
    if(getBoolean("ra.version") == true)
    {
      logger.info("RAConfiguration::configure() - version message requested.");

      exitNow = true;

      // Print version message
      printVersionMessage();
    }

    // Do we have to print help message?
    if(getBoolean("ra.help") == true)
    {
      logger.info("RAConfiguration::configure() - command line help message requested.");

      exitNow = true;

      // Print help message
      printCommandLineHelpMessage();
    }

    // Did we have to exit now?
    if(exitNow)
    {
      logger.info("ReplicationAgent: exiting normally.");

      // Printing version or help ends the JVM here, before any configuration file is required.
      System.exit(0);
    }

    // ====================================================================
    // Apply application properties.
    // ====================================================================
    // Did we specify a configuration file?
    if(valueAvailable("ra.configuration.file.path") == true)
    {
      // Load the configuration file
      File configurationFile = new File(getString("ra.configuration.file.path"));
      if(!loadApplicationProperties(configurationFile))
      {
        logger.error("RAConfiguration::configure() - unable to configure from file ["
          + configurationFile + "].");

        return false;
      }
      else
      {
        logger.info("RAConfiguration::configure() - configuration file ["
          + configurationFile + "] loaded.");
      }
    }
    else
    {
      logger.error("RAConfiguration::configure() - no configuration file was specified.");

      return false;
    }
    
    // ====================================================================
    // Apply system properties.
    // ====================================================================
    if(!loadSystemProperties())
    {
      logger.error("RAConfiguration::configure() - unable to configure from system properties.");

      return false;
    }
    else
    {
      logger.info("RAConfiguration::configure() - system properties loaded.");
    }

    // ====================================================================
    // Do internal configuration if needed.
    // ====================================================================
    if(!performInternalConfiguration())
    {
      logger.error("RAConfiguration::configure() - unable to perform internal configuration.");

      return false;
    }
    else
    {
          logger.info("RAConfiguration::configure() - internal configuration complete.");
    }

    // ====================================================================
    // Check the resulting configuration.
    // ====================================================================
    if(!checkConfiguration())
    {
      logger.error("RAConfiguration::configure() - configuration check failed.");

      return false;
    }
    else
    {
      logger.info("RAConfiguration::configure() - configuration check passed.");
    }

    // ====================================================================
    // If we made it this far, then we may log the resulting configuration.
    // ====================================================================
    logConfiguration(Level.INFO);

    // ====================================================================
    // Make sure the required directories are available.
    // ====================================================================
    if(!checkRequiredDirectories())
    {
      logger.error("RAConfiguration::configure() - required directory not available.");

      return false;
    }
    else
    {
      logger.info("RAConfiguration::configure() - all required directories are in place.");
    }

    // ====================================================================
    // Report success.
    // ====================================================================
    logger.info("RAConfiguration::configure() - configuration complete.");

    // Print it
    logConfiguration(Level.INFO);

    return true;
  }

  /**
   * Parse the uncompression commands and the list of tasks.
   *
   * @return always true.
   */
  private boolean performInternalConfiguration()
  {
    String methodLogName = "RAConfiguration::performInternalConfiguration()";
    logger.trace("RAConfiguration::performInternalConfiguration()");
    
    // Parse 'ra.fileuncompressingtask.uncompress.commands' as extension:command pairs
    String extensions_commands[] = getString("ra.fileuncompressingtask.uncompress.commands").split(",");
    d_uncompressCommands = new HashMap<>();
    for(String ext_comm : extensions_commands)
    {
      String[] tokens = ext_comm.split(":");
      if(tokens.length == 2)
      {
        d_uncompressCommands.put(tokens[0], tokens[1]);
      }
    }

    // Parse tasks list
    d_tasks = Arrays.asList(getString("ra.tasks.list").split(","));

    return true;
  }

  /**
   * Checks the application configuration.
   *
   * @return true if all is OK, false otherwise.
   */
  @Override
  protected synchronized boolean checkConfiguration()
  {
    String methodLogName = "RAConfiguration::checkConfiguration()";
    logger.trace("RAConfiguration::checkConfiguration()");

    logger.debug("RAConfiguration::checkConfiguration() - checking configuration.");

    // Ancestor configuration check
    if(!super.checkConfiguration())
    {
      logger.error("RAConfiguration::checkConfiguration() - basic configuration check failed.");

      return false;
    }

    // Duplicated files are reported as not compatible with files uncompression
    boolean uncompressRequested = 
           d_tasks.contains("FileUncompressingTask") || 
           d_tasks.contains("org.renvivel.replicationagent.FileUncompressingTask");
    
    boolean allowDuplicated = getBoolean("ra.allow.duplicated.files");
    // This conflict is only logged; the check still returns true and configuration continues.
    if(allowDuplicated && uncompressRequested)
    {
      logger.error("RAConfiguration::checkConfiguration() - option ra.allow.duplicated.files is not compatible with uncompression");
    }

    logger.debug("RAConfiguration::checkConfiguration() - basic configuration check passed.");

    return true;
  }

  /**
   * Make sure to have required directories in place.
   *
   * @return true if all methods exit with a true code, false otherwise.
   */
  private boolean checkRequiredDirectories()
  {
    String methodLogName = "RAConfiguration::checkRequiredDirectories()";
    logger.trace("RAConfiguration::checkRequiredDirectories()");

    // Suppose all will go well
    boolean status = true;

//============================================================================
// FileRetrievingTask
//============================================================================
    // Check for retrieving directory
    if(d_tasks.contains("FileRetrievingTask") ||
       d_tasks.contains("org.renvivel.replicationagent.FileRetrievingTask"))
    {
      // Both directories are checked with create=false, so they must exist beforehand; checks are
      // cumulative so every missing directory is logged.
      status &= checkAndCreateDir(getString("ra.fileretrievingtask.directories.retrieving"), false);
    }

//============================================================================
// FileMovingTask
//============================================================================
    // Same for destination directory
    if(d_tasks.contains("FileMovingTask") ||
       d_tasks.contains("org.renvivel.replicationagent.FileMovingTask"))
    {
      status &= checkAndCreateDir(getString("ra.filemovingtask.directories.destination"), false);
    }

    return status;
  }

  /**
   * Check a directory for existence, validity and permissions.
   * If it does not exist and create is set, try to create it.
   *
   * @param dirName - the directory path
   * @param create - whether a missing directory should be created
   * @return false if the dir is missing and may not or cannot be created, true otherwise.
   */
  public boolean checkAndCreateDir(String dirName, boolean create)
  {
    String methodLogName = "RAConfiguration::checkAndCreateDir()";
    logger.trace("RAConfiguration::checkAndCreateDir()");

    logger.debug("RAConfiguration::checkAndCreateDir() - checking existence of "+dirName);

    File raDir = new File(dirName);
    File specialFile = new File(dirName+File.separatorChar+".");

    // Does the directory exist?
    if(!raDir.exists())
    {
      // A missing directory fails only when creation is not allowed; after a SecurityException
      // during creation the method falls through and still returns true.
      if(!create)
      {
        logger.error("RAConfiguration::checkAndCreateDir() - '"+dirName +"' does not exist.");

        return false;
      }
      else
      {
        logger.warn("RAConfiguration::checkAndCreateDir() - '"+dirName +"' does not exist and will be created.");

        // Try and create the directory
        try
        {
          if(!raDir.mkdirs())
          {
            logger.fatal("RAConfiguration::checkAndCreateDir() - Unable to create "+dirName+"='"
                +raDir.getAbsolutePath());

            return false;
          }
          else
          {
            logger.info("RAConfiguration::checkAndCreateDir() - "+dirName+" successfully created");
          }
        }
        catch(SecurityException e)
        {
          logger.fatal("RAConfiguration::checkAndCreateDir() - Caught Security Exception:"+e.toString());
          logger.fatal("RAConfiguration::checkAndCreateDir() - Unable to create "+dirName+"='"
              +raDir.getAbsolutePath());
        }
      }
    }

    // Is the directory readable
    if(!raDir.isDirectory() || !raDir.canRead() || !specialFile.canRead())
    {
      logger.error(raDir.getAbsolutePath() + " permissions not valid");
    }
    return true;
  }

  /**
   * Provides access to the single instance of ReplicationRequestDAO to be used within the application.
   *
   * @return the single instance of ReplicationRequestDAO, or null if the database is not enabled.
   */
  public synchronized ReplicationRequestDAO getReplicationRequestDAO() throws DAOException
  {
    String methodLogName = "RAConfiguration::getReplicationRequestDAO()";
    logger.trace("RAConfiguration::getReplicationRequestDAO()");

    // Create the DAO if necessary
    if(getBoolean("ra.database.enabled") == true && d_rrDAO == null)
    {
      logger.debug("RAConfiguration::getReplicationRequestDAO() - DAO not existing, creating it");

      String url = getString("ra.database.url");
      String user = getString("ra.database.username");
      String password = getString("ra.database.password");
      String table = getString("ra.database.table");

      d_rrDAO = new ReplicationRequestDAOSyb(url, user, password, table);
    }

    return d_rrDAO;
  }

  public String getUncompressCommand(String extension)
  {
    // Returns null for an extension with no configured command.
    return d_uncompressCommands.get(extension);
  }
}
