package org.renvivel.disktransferscheduler;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasDiskDAOXML;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;

/**
 * High-level configuration class for DTS client. It is able to check the
 * consistency of the loaded configuration. It adds functionality to
 * {@linkplain org.renvivel.util.configuration.Configuration Configuration}.
 * 
 * Specifically, it also contains private HashMaps that guarantee there is only one Dao
 * per kind per key per DTS instance
 */
public class DTSConfiguration extends Configuration {
	/**
	 * Log4j logger for this class.
	 */
	final static Logger logger = Logger.getLogger(DTSConfiguration.class);

	/**
	 * Class name to be used in trace messages issued by this class.
	 */
	private static final String classLogName = "DTSConfiguration";

	/**
	 * Meta-configuration file path.
	 */
	private static final String META_CONFIGURATION_PATH = "org/renvivel/disktransferscheduler/DTSMetaConfiguration.properties";
	
    /**
     * A map holding the TransferRequestDAOs instances needed in DTS
     * one per disk/processor. The disk/processor is identified by the disk-id
     */
	private static HashMap<String, TransferRequestDAO> d_trqDAOs = new HashMap<String, TransferRequestDAO>();
	
    /**
     * A map holding the NgasDiskDAOXMLs instances needed in DTS
     * one per disk. The disk is identified by its directory
     */
	private static HashMap<String, NgasDiskDAOXML> d_diskDAOs = new HashMap<String, NgasDiskDAOXML>();

	/**
	 * Constructor.
	 * 
	 * Creates a new DTSConfiguration object.
	 */
	public DTSConfiguration() {
		super(META_CONFIGURATION_PATH);
		final String methodLogName = classLogName + "::" + "DTSConfiguration()";
		logger.trace(methodLogName);
	}

	/**
	 * Configure the object by loading the content of the application property
	 * file specified in the property <code>dts.configuration.file.path</code>
	 * which is set either from the command line or from the system property
	 * hash table. If version management features have been requested (through
	 * the dts.version or dts.help command line options) the requested action is
	 * performed and execution is halted.
	 * 
	 * @param commandLineParameters
	 *            arguments from the command line.
	 * @return <code>true</code> if configuration is complete, correct and
	 *         consistent, else <code>false</code>.
	 */
	public boolean configure(String[] commandLineParameters) {
		final String methodLogName = classLogName + "::" + "configure()";
		logger.trace(methodLogName);

		// Log version message (for automated tracking of log files).
		logVersionMessage(Level.INFO);

		// Load the properties from the command line.
		if (!parseCommandLine(commandLineParameters)) {
			logger.error(methodLogName
					+ " - command line parsing failed.");
			printCommandLineHelpMessage();
			return false;
		} else {
			logger.info(methodLogName
					+ " - command line parsing complete.");
		}

		// Check for "version" and/or "help" requests. Process requests and
		// then halt execution insofar as no further processing is needed.
		boolean exitNow = false;
		if (getBoolean("dts.version")) {
			logger.info(methodLogName
					+ " - version message requested.");
			exitNow = true;
			printVersionMessage();
		}
		if (getBoolean("dts.help")) {
			logger
					.info(methodLogName
							+ " - command line help message requested.");
			exitNow = true;
			printCommandLineHelpMessage();
		}
		if (exitNow) {
			logger.info("Disk Transfer Scheduler: exiting normally.");
			// Exits the JVM here, so a version or help request never returns from configure() and
			// never reaches the configuration file loading; both messages are printed first when
			// both options are given.
			System.exit(0);
		}

		// Load the application property file.
		// If no value exists for 'dts.configuration.file.path' fail.
		if (valueAvailable("dts.configuration.file.path")) {
			File configurationFile = new File(
					getString("dts.configuration.file.path"));
			if (loadApplicationProperties(configurationFile)) {
				logger.info(methodLogName
						+ " - configuration file ["
						+ configurationFile + "] loaded.");
				// The order matters: system properties are loaded after the application file, then
				// internal values are set, then checks run, so each step sees the values produced
				// by the previous ones.
				if (loadSystemProperties()) {
					logger
							.info(methodLogName
									+ " - system properties loaded.");
					if (performInternalConfiguration()) {
						logger.info(methodLogName
								+ " - internal configuration complete.");
						if (checkConfiguration()) {
							logger
									.info(methodLogName
											+ " - configuration check passed.");
							logConfiguration(Level.INFO);
							// Directories are checked only after the configuration check has
							// passed, because the paths come from properties that must first be
							// present.
							if (checkRequiredDirectories()) {
								logger
										.info(methodLogName
												+ " - all required directories are in place.");
								logger.info(methodLogName
										+ " - configuration complete.");
								// The configuration is logged a second time here, after the
								// directory check; the first log at the check step also appears
								// when a directory turns out to be missing.
								logConfiguration(Level.INFO);
								return true;
							} else {
								logger
										.error(methodLogName
												+ " - required directory not available.");
								return false;
							}
						} else {
							logger
									.error(methodLogName
											+ " - configuration check failed.");
							return false;
						}
					} else {
						logger
								.error(methodLogName
										+ " - unable to perform internal configuration.");
						return false;
					}
				} else {
					logger.error(methodLogName
							+ " - unable to configure from system properties.");
					return false;
				}
			} else {
				logger.error(methodLogName
						+ " - unable to configure from file ["
						+ configurationFile + "].");
				return false;
			}
		} else {
			logger
					.error(methodLogName
							+ " - no configuration file was specified.");
			return false;
		}
	}

	/**
	 * This method performs initialisation work for some values.
	 * 
	 * This method is normally invoked by {@link #configure(String[])
	 * configure(String[])} to carry out initialisation work that depends on
	 * values provided by the user or that have been produced by the
	 * <code>configure(String[])</code> method.
	 * 
	 * In this class, this method sets the value for the following
	 * properties:
	 * <ul>
	 * <li><code>dts.directories.destination.data</code></li>
	 * <li><code>dts.directories.destination.message</code></li>
	 * <li><code>dts.daemon.mode</code></li>
	 * </ul>
	 * 
	 * @return <code>true</code> if successful, else <code>false</code>.
	 * @see #configure(String[])
	 * @see #checkConfiguration()
	 */
	private boolean performInternalConfiguration() {
		final String methodLogName = classLogName
				+ "::"
				+ "performInternalConfiguration()";
		logger.trace(methodLogName);

		// These destination paths are fixed relative values and overwrite anything supplied for
		// the same keys in the file or on the command line.
		setValue("dts.directories.destination.data", "data/raw");
		setValue("dts.directories.destination.message", "data/msg");

		// Daemon mode is the inverse of single pass mode: a missing or false dts.single.pass.mode
		// gives dts.daemon.mode true.
		if (! getBoolean("dts.single.pass.mode")) {
			setValue("dts.daemon.mode", new Boolean(true));
		} else {
			setValue("dts.daemon.mode", new Boolean(false));
		}
		return true;
	}

	/**
	 * This method verifies the consistency of the configuration parameters.
	 * <p>
	 * Only the basic checks performed by the superclass {@link
	 * org.renvivel.util.configuration.Configuration#checkConfiguration()
	 * Configuration.checkConfiguration()} are made.
	 * 
	 * @return <code>true</code> if successful, else <code>false</code>.
	 * @see #checkRequiredDirectories()
	 * @see #performInternalConfiguration()
	 */
	protected synchronized boolean checkConfiguration() {
		final String methodLogName = classLogName + "::"
				+ "checkConfiguration()";
		logger.trace(methodLogName);

		logger.debug(methodLogName
				+ " - checking configuration.");

		// Check parameters for availability, syntax and consistency, calling
		// parent class method.
		if (!super.checkConfiguration()) {
			logger.error(methodLogName
					+ " - basic configuration check failed.");
			return false;
		} else {
			logger.debug(methodLogName
					+ " - basic configuration check passed.");
		}

		return true;
	}

	/**
	 * Check for and, where allowed, create the required directories.
	 * 
	 * These are:
	 * <ul>
	 * <li><code>dts.directories.incoming</code></li>
	 * <li><code>dts.directories.processing</code> (created if missing)</li>
	 * <li><code>dts.directories.processed</code> (created if missing)</li>
	 * <li><code>dts.directories.rejected</code> (created if missing)</li>
	 * <li><code>dts.directories.data.raw</code></li>
	 * <li><code>dts.directories.destination</code></li>
	 * </ul>
	 * 
	 * @return <code>true</code> if successful, else <code>false</code>.
	 * @see #configure(String[])
	 */
	private boolean checkRequiredDirectories() {
		final String methodLogName = classLogName + "::"
				+ "checkRequiredDirectories()";
		logger.trace(methodLogName);

		// The 'dts.directories.incoming' must exist.
		if (!checkAndCreateDir(getString("dts.directories.incoming"), false))
			return false;
		// These dirs will be created, if they don't exist
		if (!checkAndCreateDir(getString("dts.directories.processing"), true))
			return false;
		if (!checkAndCreateDir(getString("dts.directories.processed"), true))
			return false;
		if (!checkAndCreateDir(getString("dts.directories.rejected"), true))
			return false;
		if (!checkAndCreateDir(getString("dts.directories.data.raw"), false))
			return false;
		if (!checkAndCreateDir(getString("dts.directories.destination"), false))
			return false;

		return true;
	}

	/**
	 * This method checks if a specific dir exists - optionally creating it if possible
	 * @param dirName      the directory name to check (full path)
	 * @param create       should it be created, if it does not exist ?
	 * @return true if check/creation was succesful, false otherwise
	 */
	public boolean checkAndCreateDir(String dirName, boolean create) {
        final String methodLogName = classLogName + "::" + "checkAndCreateDir()";
        logger.trace(methodLogName);
        logger.debug(methodLogName+" - checking existence of "+dirName);
        File dtsDir = new File(dirName);
        // Appending the separator and "." gives a path that resolves to the directory itself;
        // reading it checks that the directory can be listed, not just that its entry exists.
        File specialFile = new File(dirName + File.separatorChar + ".");

        // For an existing path, create is ignored and only the permission check below applies.
        if (!dtsDir.exists())
        {
            // Try to create it, if requested
            if ( create ) {
                logger.warn(methodLogName + " - " + dirName + "='"
                        + dtsDir.getAbsolutePath()
                        + "' does not exist and will be created.");

                // A SecurityException is only logged: execution falls through to the permission
                // check below rather than returning false.
                try {
                    if (dtsDir.mkdirs()) {
                        logger.info(methodLogName + " - " + dirName +
                                " successfully created");

                    } else {
                        logger.fatal(methodLogName + " - "
                                + "Unable to create " + dirName + "='"
                                + dtsDir.getAbsolutePath());
                        return false;
                    }

                } catch (SecurityException e) {
                    logger.fatal(methodLogName + " - Caught Security Exception:" + e.toString());
                    logger.fatal(methodLogName + " - "
                       + "Unable to create " + dirName + "='"
                       + dtsDir.getAbsolutePath());
                }
            }
            else {
                logger.error(methodLogName + " - " + dirName + "='"
                        + dtsDir.getAbsolutePath() + "' does not exist.");
                return false;
            }
        }

        // Check is called, both because the directory can exist,
        // but not be a directory, and because the directory might be
        // created but still not readable if the default umask is too restrictive
        if ((!dtsDir.isDirectory()) || (!dtsDir.canRead()) || (!specialFile.canRead())) {
            logger.error(dtsDir.getAbsolutePath()
              + " permissions not valid");
        }
        return true;
	}

	/**
	 * If not already existing, creates a new TransferRequestDAO from the info contained 
	 * in the instance properties, and puts it in a map (with key the disk-id)
	 * Then retrieves the corresponding TransferRequestDAO from
	 * the map (by disk-id)
	 * 
	 * N.B.: This method gives one DAO instance per disk-id
	 * 
	 * @param diskId  the disk ID to be used as key
	 * @return the retrieved TransferRequestDAO
	 * @throws DAOException if the processed directory cannot be created
	 */
	public synchronized TransferRequestDAO getTransferRequestDAO(String diskId) throws DAOException {
		final String methodLogName = classLogName + "::" + "getTransferRequestDAO()";
        logger.trace(methodLogName);

        logger.debug(methodLogName
        		+ " - Searching TransferRequestDAO for " +diskId);
        // The map is static, so one DAO per disk-id is shared by every DTSConfiguration instance
        // in the JVM; synchronized on this instance alone serialises access only through the same
        // object.
        if (!d_trqDAOs.containsKey(diskId)) {
			logger.debug(methodLogName
					+ " - DAO not existing, creating it");
			File incomingDir = new File(getString("dts.directories.incoming"));
			File processingDir = new File(getString("dts.directories.processing"));
			// Each disk-id gets its own processed subdirectory, e.g. processed "/p" with disk-id
			// "d1" gives "/p/d1"; incoming, processing and rejected are shared by all disk-ids.
			File processedDir = new File(getString("dts.directories.processed")
					+ System.getProperty("file.separator") + diskId);
			// The subdirectory is created only when the DAO is first built; if it disappears
			// later, the cached DAO is returned without recreating it.
			if (! processedDir.exists()) {
			  if (! processedDir.mkdirs()) 
				throw new DAOException("Error creating " +processedDir.getAbsolutePath());
			}
			File rejectedDir = new File(getString("dts.directories.rejected"));
			final String trqExt = getString("dts.transfer.request.file.extension");
			TransferRequestDAO dao = new TransferRequestDAOFile(
					incomingDir, processingDir, processedDir,
					rejectedDir, trqExt, new DefaultTransferRequestValidator());
            d_trqDAOs.put(diskId, dao);
        }
        return d_trqDAOs.get(diskId);
	}
	
    /**
     * If not already existing, creates a new NgasDiskDAOXML from the info contained in the
     * instance properties, and puts it in a map (with key the disk path)
     * Then retrieves the corresponding NgasDiskDAOXML from
     * the map (by disk path) and refreshes its view
     * 
	 * N.B.: This method gives one DAO instance per directory
     * @param directory  the directory (disk) containing the disk info XML file
     * @return the retrieved NgasDiskDAOXML
     * @throws DAOException 
     */
    public synchronized NgasDiskDAO getNgasDiskDAOXML(String directory) throws DAOException {
        // The log name reads "gatNgasDiskDAOXML" and does not match the method name, so searches
        // in logs must use this spelling.
        final String methodLogName = classLogName + "::" + "gatNgasDiskDAOXML()";
        logger.trace(methodLogName);

        logger.debug(methodLogName
        		+ " - Searching NgasDiskDAO for " +directory);
        // The key is the directory string as given, so two spellings of the same path, such as
        // with and without a trailing separator, produce two separate DAOs.
        if (!d_diskDAOs.containsKey(directory)) {
            logger.debug(methodLogName
                            + " - DAO not existing, creating it");
            NgasDiskDAOXML dao = new NgasDiskDAOXML(directory
            		+ System.getProperty("file.separator")
            		+ getString("dts.disk.infofile"));
            d_diskDAOs.put(directory, dao);
        }
        // the retrieved must be updated to re-read the view (retrieve new files, etc)
    	d_diskDAOs.get(directory).refreshView();
        return d_diskDAOs.get(directory);
    }
}
