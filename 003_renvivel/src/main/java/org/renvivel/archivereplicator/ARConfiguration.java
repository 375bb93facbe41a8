package org.renvivel.archivereplicator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.dal.TransferRequestDAOSyb;

/**
 * This class holds all the configuration parameters needed by archive
 * replicator.
 * 
 */
public class ARConfiguration extends Configuration {

	/**
	 * The logger
	 */
	static final Logger logger = Logger.getLogger(ARConfiguration.class);

	/**
	 * Class name used by the logger.
	 */
	private static final String classLogName = "ARConfiguration";

	/**
	 * Path of the meta configuration file.
	 */
	private static final String META_CONFIGURATION_PATH = "org/renvivel/archivereplicator/ARMetaConfiguration.properties";

	/**
	 * ModifiablecopyTaskConfigurationList
	 */
	private List<ARCopyTaskConfiguration> modifiableCopyTaskConfigurationList = new ArrayList<ARCopyTaskConfiguration>();

	/**
	 * copyTaskConfigurationList
	 */
	private final List<ARCopyTaskConfiguration> copyTaskConfigurationList = Collections
			.unmodifiableList(modifiableCopyTaskConfigurationList);

	/**
	 * Default constructor.
	 */
	public ARConfiguration() {
		super(META_CONFIGURATION_PATH);
	}

	/**
	 * Initialise the configuration from command line arguments, configuration
	 * file, and meta configuration
	 * 
	 * @param args
	 *            The command line arguments
	 * @return 0 on success, -1 otherwise
	 * @throws ARConfigurationException
	 */
	public int initConfig(String[] args) throws ARConfigurationException {

		int retStatus = 0;

		// Steps run in a fixed order: parse, load file, internal configuration, consistency check,
		// parameter validity, copy tasks. Each later step reads values the earlier ones set. Any
		// failure throws, so the 0 return only signals success.
		String methodLogName = classLogName + "::initConfig()";

		// parse arguments from the command line and read the configuration file

		boolean parsingStatus = parseCommandLine(args);

		if (!parsingStatus) {
			String message = methodLogName
					+ "- command line parsing failed.";
			logger.error(message);
			printCommandLineHelpMessage();
			
			throw new ARConfigurationException(message);
		}

		logger.info(methodLogName + " - command line parsing complete.");

		// Without a configuration file nothing else can be configured, so its absence is treated
		// as an error rather than falling back to defaults.
		if (configFileAvailable()) {
			File configurationFile = new File(getConfigFile());

			boolean configurationStatus = loadApplicationProperties(configurationFile);

			if (!configurationStatus) {
				String message = methodLogName + " - unable to configure from file [" + configurationFile + "].";

				logger.error(message);
				
				throw new ARConfigurationException(message);
			}
			
			logger.info(methodLogName + " - configuration file [" + configurationFile + "] loaded.");


			// perform specific configuration steps for the application:
			// e.g. compute the remaining values

			if (performInternalConfiguration() == -1) {
				String message = methodLogName + " - unable to perform internal configuration.";

				logger.error(message);

				throw new ARConfigurationException(message);
			}

			// validate the configuration
			if (!checkConfiguration()) {
				String message = methodLogName + " - configuration check failed.";

				logger.error(message);
				
				throw new ARConfigurationException(message);
			}

			logger.info(" - configuration check passed.");

			// check the parameter validity

			if (checkParamValidity() != 0) {
				String message = methodLogName + " - Some parameter values are not valid";

				logger.error(message);

				throw new ARConfigurationException(message);
			}

			// configure the copy tasks
			if (configureCopyTask() != 0) {
				String message = methodLogName + " - configuration of copy task failed";

				logger.error(message);

				throw new ARConfigurationException(message);
			}

			// After this point the modifiable list reference is dropped, so no further copy task
			// can be added; the read-only view still wraps the filled list and stays usable.
			modifiableCopyTaskConfigurationList = null;

			// log the configuration for debug purposes
			logConfiguration(Level.INFO);

			logger.info(methodLogName + " - configuration complete.");

		} else {
			String message = methodLogName + " - no configuration file was specified.";

			logger.error(message);
			
			throw new ARConfigurationException(message);
		}

		return retStatus;
	}

	/**
	 * Get a read-only copy of the configuration for each copy task
	 * 
	 * @return
	 */
	List<ARCopyTaskConfiguration> getAllCopyTaskConfiguration() {
		// The view is read-only for callers but shows the entries added during configureCopyTask.
		return copyTaskConfigurationList;
	}

	/**
	 * Indicate if the configuration file name is available. If the configuration file path is
	 * not specified on the command line, does not exist of is not readable this method returns false
	 * 
	 * @return true if the configuration file is available, false otherwise
	 */
	public boolean configFileAvailable() {
		return valueAvailable("ar.configuration.file.path");
	}

	/**
	 * Return the name of the configuration file
	 * 
	 * @return the name of the configuration file
	 */
	public String getConfigFile() {
		return getString("ar.configuration.file.path");
	}

	/**
	 * Get the path for copied raw files.
	 * 
	 * @return Path for copied raw files.
	 */
	public String getDataRawDir() {
		return getString("ar.directories.data.raw");
	}

	/**
	 * Get the path for copied header files.
	 * 
	 * @return Path for copied header files.
	 */
	public String getDataHeaderDir() {
		return getString("ar.directories.data.header");
	}

	/**
	 * Indicate if the value of the flag to remove copied raw files is the one defined in the meta
	 * configuration file
	 * 
	 * @return <code>true</code> if the local value is the default one, <code>false</code> else.
	 */
	public boolean isRemRawFlagDefaultValue() {
		// The source code 1 means the value comes from the meta configuration default rather than
		// from the file or the command line.
		int valueSource = getActualValueSource("ar.raw.data.removal.enabled");
		// source 1: the default value of the meta configuration
		return (valueSource == 1);
	}

	/**
	 * Get the flag indicating whether the copied raw files should be removed or not.
	 * 
	 * @return The flag indicating whether the copied raw files should be deleted or not.
	 */
	public boolean getRemRawFlag() {
		return getBoolean("ar.raw.data.removal.enabled");
	}

	/**
	 * Indicate if the value of the flag to remove packages files is the one defined in the meta
	 * configuration file
	 * 
	 * @return <code>true</code> if the local value is the default one, <code>false</code> else.
	 */
	public boolean isRemPackFlagDefaultValue() {
		int valueSource = getActualValueSource("ar.package.removal.enabled");
		// source 1: the default value of the meta configuration
		return (valueSource == 1);
	}

	/**
	 * Get the flag indicating whether the processed packages (packing file + md5) should be removed
	 * or not.
	 * 
	 * @return The flag indicating whether the processed packages should be deleted or not.
	 */
	public boolean getRemPackFlag() {
		return getBoolean("ar.package.removal.enabled");
	}

	/**
	 * Get the command used to unpack packege files.
	 * 
	 * @return The unpack command.
	 */
	public String getUnpackCmd() {
		return getString("ar.systemcommands.unpack");
	}

	/**
	 * Get the path for packages unpacking.
	 * 
	 * @return Path for unpacking.
	 */
	public String getUnpackDir() {
		return getString("ar.directories.unpacking");
	}

	/**
	 * Get the polling period.
	 * 
	 * @return The polling period.
	 */
	public int getPollingPeriod() {
		return getInteger("ar.polling.interval");
	}

	/**
	 * Indicate if the archive replicator is launched in daemon mode
	 * 
	 * @return The daemon mode
	 */
	public boolean getDaemonModeFlag() {
		return getBoolean("ar.daemon.mode");
	}
	/**
	 * Indicate if the archive replicator is launched in single pass mode
	 * 
	 * @return The single pass mode
	 */
	public boolean getSinglePassModeFlag() {
		return getBoolean("ar.single.pass.mode");
	}

	/**
	 * Get the name of the directory containing the configuration for each copy
	 * task
	 * 
	 * @return the name of the directory containing the configuration for each
	 *         copy task
	 */
	public String getCopyTaskConfDir() {
		return getString("ar.directories.copy.task.configuration");
	}

	/**
	 * Get the time spent in waiting in case of problem
	 * 
	 * @return The time spent in waiting in case of problem
	 */
	public int getTimeout() {
		return getInteger("ar.timeout.after.error");
	}
	/**
	 * Get the time spent in waiting for a command
	 * 
	 * @return The time spent in waiting for a command
	 */
	public int getCmdTimeout() {
		return getInteger("ar.systemcommands.timeout");
	}

	/**
	 * Instantiate the transfer request data access object.
	 * 
	 * @return A file based implementation of the TRDAO.
	 */
	public TransferRequestDAO getTransferRequestDAO() {
		TransferRequestDAO trDAO = null;


		// Returns null, after logging, if any path is missing or the DAO cannot be built; callers
		// must check for null.
		if (getIncomingDir() != null && getProcessingDir() != null
				&& getProcessedDir() != null && getRejectedDir() != null
				&& getReqExt() != null) {
			try {
			trDAO = new TransferRequestDAOFile(new File(getIncomingDir()),
					new File(getProcessingDir()), new File(getProcessedDir()),
					new File(getRejectedDir()), getReqExt(),
					new ARTransferRequestValidator());
			} catch (DAOException daoe) {
				logger.error("Instantiation of transfer request DAO failed");
			}
		}

		return trDAO;
	}

	/**
	 * Instantiate the transfer request data access object in monitoring mode.
	 * 
	 * @return A database based implementation of the TRDAO.
	 */
	public TransferRequestDAO getMonitoringTransferRequestDAO() {
		TransferRequestDAO trDAO = null;


		// if no database is specified then get back a null TRDAO
		if (getTransferRequestDbUrl() != null
				&& getTransferRequestDbUser() != null
				&& getTransferRequestDbPasswd() != null
				&& getTransferRequestDbTable() != null) trDAO = new TransferRequestDAOSyb(
					getTransferRequestDbUrl(), getTransferRequestDbUser(),
					getTransferRequestDbPasswd(), getTransferRequestDbTable(),
					new ARTransferRequestValidator());

		return trDAO;
	}

	/**
	 * Instantiate the transfer request data access object.
	 * 
	 * @return A file based implementation of the TRDAO.
	 */
	public TransferRequestDAO getPackageTransferRequestDAO() {
		TransferRequestDAO trDAO = null;

		if (getUnpackDir() != null && getProcessingDir() != null
				&& getProcessedDir() != null && getRejectedDir() != null
				&& getReqExt() != null) {
			try {
				// The processed directory is passed twice, for both the second and third directory
				// arguments, and the unpack directory replaces the incoming one. Packages are
				// therefore read from where they were unpacked.
				trDAO = new TransferRequestDAOFile(new File(getUnpackDir()),
						new File(getProcessedDir()), new File(getProcessedDir()),
						new File(getRejectedDir()), 
						getReqExt(),
						new ARTransferRequestValidator());
			} catch (DAOException daoe) {
				logger.error("Instantiation of transfer request DAO failed");
			}
		}

		return trDAO;
	}

	/**
	 * Get the parameter indicating whether checksum computation is enabled or
	 * not.
	 * 
	 * @return the checksum computation flag.
	 */
	public boolean getChecksumFlag() {
		return getBoolean("ar.checksum.enabled");
	}
	
	/**
	 * Return the command to compute the checsums
	 * 
	 * @return the checksum computation command
	 */
	public String getChecksumCmd() {
		return getString("ar.systemcommands.checksum");
	}
	
	/**
	 * Get the flag that indicates if we have to store the transfer request in
	 * the database
	 * 
	 * @return true if the transfer request has to be stored in the database
	 */
	public Boolean getShoudIngestTransferRequests() {
		return getBoolean("ar.database.ingestion.enabled");
	}


	/**
	 * getIncomingDir
	 * 
	 * @return the incoming directory
	 */
	private String getIncomingDir() {
		return getString("ar.directories.incoming");
	}

	/**
	 * getProcessedDir
	 * 
	 * @return the processed directory
	 */
	private String getProcessedDir() {
		return getString("ar.directories.processed");
	}

	/**
	 * getProcessingDir
	 * 
	 * @return the processing directory
	 */
	private String getProcessingDir() {
		return getString("ar.directories.processing");
	}

	/**
	 * getRejectedDir
	 * 
	 * @return the rejected directory
	 */
	private String getRejectedDir() {
		return getString("ar.directories.rejected");
	}

	/**
	 * getReqExt
	 * 
	 * @return the transfer request extension
	 */
	private String getReqExt() {
		return getString("ar.transfer.request.file.extension");
	}

	/**
	 * getTransferRequestDbUrl
	 * 
	 * @return the transfer request database URL
	 */
	 private String getTransferRequestDbUrl() {
	 return getString("ar.database.url");
	 }
	
	 /**
	 * getTransferRequestDbUser
	 * 
	 * @return the transfer request database user
	 */
	 private String getTransferRequestDbUser() {
	 return getString("ar.database.username");
	 }
	
	 /**
	 * getTransferRequestDbPasswd
	 * 
	 * @return the transfer request database password
	 */
	 private String getTransferRequestDbPasswd() {
	 return getString("ar.database.password");
	 }
	
	 /**
	 * getTransferRequestDbTable
	 * 
	 * @return the transfer request database table name
	 */
	 private String getTransferRequestDbTable() {
	 return getString("ar.database.transfer.requests.table");
	 }

	/**
	 * Perform the configuration steps specific to the archive replicator
	 * 
	 * @return 0 if it completes successfully, -1 otherwise
	 */
	private int performInternalConfiguration() {

		int retStatus = 0;

		// by default the daemon mode is active
		if (!getSinglePassModeFlag())
			setValue("ar.daemon.mode", new Boolean(true));
		else
			setValue("ar.daemon.mode", new Boolean(false));

		return retStatus;
	}

	/**
	 * Perform checks needed on parameters: wheter the parameter's value is valid
	 * 
	 * @return 0 if it completes successfully, -1 otherwise
	 */
	private int checkParamValidity() {

		// Every check runs even after a failure, so all invalid values are logged in one pass
		// before -1 is returned.
		int retStatus = 0;

		// check directories
		// for raw data directory
		File dataRawDir = new File(getDataRawDir() + File.separatorChar + ".");
		if (dataRawDir.isDirectory() && dataRawDir.canRead()
				&& dataRawDir.canWrite() && dataRawDir.exists())
			logger.info("Raw data directory is " + dataRawDir.getParent());
		else {
			String message = "Raw data directory " + dataRawDir.getParent()
					+ " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for header data directory
		File dataHeaderDir = new File(getDataHeaderDir() + File.separatorChar
				+ ".");
		if (dataHeaderDir.isDirectory() && dataHeaderDir.canRead()
				&& dataHeaderDir.canWrite() && dataHeaderDir.exists())
			logger.info("Header data directory is " + dataHeaderDir.getParent());
		else {
			String message = "Header data directory "
					+ dataHeaderDir.getParent() + " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for incoming directory
		File incomingDir = new File(getIncomingDir() + File.separatorChar + ".");
		if (incomingDir.isDirectory() && incomingDir.canRead()
				&& incomingDir.canWrite() && incomingDir.exists())
			logger.info("Incoming directory is " + incomingDir.getParent());
		else {
			String message = "Incoming directory " + incomingDir.getParent()
					+ " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for processing directory
		File processingDir = new File(getProcessingDir() + File.separatorChar
				+ ".");
		if (processingDir.isDirectory() && processingDir.canRead()
				&& processingDir.canWrite() && processingDir.exists())
			logger.info("Processing file directory is "
					+ processingDir.getParent());
		else {
			String message = "Processing directory "
					+ processingDir.getParent() + " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for processed directory
		File processedDir = new File(getProcessedDir() + File.separatorChar
				+ ".");
		if (processedDir.isDirectory() && processedDir.canRead()
				&& processedDir.canWrite() && processedDir.exists())
			logger.info("Processed file directory is "
					+ processedDir.getParent());
		else {
			String message = "Processed directory " + processedDir.getParent()
					+ " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for rejected directory
		File rejectedDir = new File(getRejectedDir() + File.separatorChar + ".");
		if (rejectedDir.isDirectory() && rejectedDir.canRead()
				&& rejectedDir.canWrite() && rejectedDir.exists())
			logger.info("Rejected file directory is " + rejectedDir.getParent());
		else {
			String message = "Rejected file directory "
					+ rejectedDir.getParent() + " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// checking Transfer Request DAO
		TransferRequestDAO TRDAO = getTransferRequestDAO();
		// A missing DAO is only logged and does not make the check fail.
		if (TRDAO == null)
			logger.error("No transfer request available");

		// for untar directory
		File untarDir = new File(getUnpackDir() + File.separatorChar + ".");
		if (untarDir.isDirectory() && untarDir.canRead()
				&& untarDir.canWrite() && untarDir.exists())
			logger.info("Untar directory is " + untarDir.getParent());
		else {
			String message = "Untar directory " + untarDir.getParent()
					+ " not valid";
			logger.error(message);
			retStatus = -1;
		}
		
		// for copy task configuration directory
		File copyTaskConfDir = new File(getCopyTaskConfDir() + File.separatorChar
				+ ".");
		// Unlike the other directories, the copy task configuration directory only needs to be
		// readable, not writable.
		if (copyTaskConfDir.isDirectory() && copyTaskConfDir.canRead()
				&& copyTaskConfDir.exists())
			logger.info("Copy task configuration directory is "
					+ copyTaskConfDir.getParent());
		else {
			String message = "Copy task configuration directory "
					+ copyTaskConfDir.getParent() + " not valid";
			logger.error(message);
			retStatus = -1;
		}

		// for the unpacking command
		String unpackCmd = getUnpackCmd();
		// getString is assumed to return non-null for these keys; a null value would throw a
		// NullPointerException on length() here.
		if (unpackCmd.length() == 0) {
			String message = "Unpack command is empty";
			logger.error("Unpack command is empty");
			retStatus = -1;
		} else {
			logger.info("Unpack command is " + getUnpackCmd());
		}

		// Check the removal flags
		if (isRemRawFlagDefaultValue()) 
			logger.warn("Remove Archived files flag set to default value");
		logger.info("Remove Archived files : " + getRemRawFlag());

		if (isRemPackFlagDefaultValue())
			logger.warn("Remove packages flag set to default value");
		logger.info("Remove packages flag : " + getRemPackFlag());

		// for the transfer request extension
		String reqExt = getReqExt();
		if (reqExt.length() == 0) {
			String message = "Transfer request file extension is empty";
			logger.error("Transfer request file extension is empty");
			retStatus = -1;
		} else
			logger.info("Transfer request extension is " + reqExt);

		// check value > 0 for polling period and timeouts and log the values
		long pollingPeriod = getPollingPeriod();
		// The polling period, error timeout and command timeout must all be strictly positive;
		// zero is rejected.
		if (pollingPeriod <= 0) {
			String message = "Polling period not valid";
			logger.error("Polling period not valid");
			retStatus = -1;
		} else {
			logger.info("Polling period is " + String.valueOf(pollingPeriod));
		}
		long timeout = getTimeout();
		if (timeout <= 0) {
			String message = "Timeout value not valid";
			logger.error("Timeout value not valid");
			retStatus = -1;
		} else {
			logger.info("Timeout is " + String.valueOf(timeout));
		}
		long cmdtimeout = getCmdTimeout();
		if (cmdtimeout <= 0) {
			String message = "Command Timeout value not valid";
			logger.error("Command Timeout value not valid");
			retStatus = -1;
		} else {
			logger.info("Command Timeout is " + String.valueOf(cmdtimeout));
		}
		
		//Check the configuration for the Checksum
		if (getChecksumFlag()) {
			logger.info("Raw file Checksum will be computed");
			//Check the Checksum command
			if (getChecksumCmd().length() != 0) {
					logger.info("Checksum computation command is " + getChecksumCmd());
			} else {
					logger.error("Checksum computation command is not valid");
					retStatus = -1;
			}
		} else {
				logger.info("Raw file Checksum will not be computed");
		}

		// Check the configuration for database access

		// for the url
		String transferRequestDbUrl = getTransferRequestDbUrl();
		if (transferRequestDbUrl.length() == 0) {
			String message = "Transfer request database url is empty";
			logger.error("Transfer request database url is empty");
			retStatus = -1;
		} else {
			logger.info("Transfer request database url is "
					+ transferRequestDbUrl);
		}

		// for the user
		String transferRequestDbUser = getTransferRequestDbUser();
		if (transferRequestDbUser.length() == 0) {
			String message = "Transfer request database user is empty";
			logger.error("Transfer request database user is empty");
			retStatus = -1;
		} else {
			logger.info("Transfer request database user is "
					+ transferRequestDbUser);
		}

		// for the table
		String transferRequestDbTable = getTransferRequestDbTable();
		if (transferRequestDbTable.length() == 0) {
			String message = "Transfer request database table is empty";
			logger.error("Transfer request database table is empty");
			retStatus = -1;
		} else {
			logger.info("Transfer request database table is "
					+ transferRequestDbTable);
		}


		// log execution mode
		if (getSinglePassModeFlag()) {
			setValue("ar.daemon.mode", new Boolean(false));
			logger.info("Archive replicator is running in single pass mode");
		} else {
			logger.info("Archive replicator is running in daemon mode");
			setValue("ar.daemon.mode", new Boolean(true));
		}


		return retStatus;

	}

	/**
	 * Configure the copy tasks
	 * 
	 * @return 0 on success, -1 otherwise
	 */
	private int configureCopyTask() {

		int retStatus = 0;
		final String COPY_CONFIG_EXT = ".properties";

		try {

			final String methodLogName = classLogName + "::configureCopyTask()";

			logger.trace(methodLogName);

			// create a filter to get the right files
			FileFilter filter = new FileFilter() {
				// Only names ending in ".properties" are kept, and unreadable ones are skipped
				// with a warning rather than failing the whole configuration. A directory whose
				// name has this ending still passes the filter, which is why the loop checks
				// isFile.
				public boolean accept(File file) {
					boolean accepted = file.getName().endsWith(COPY_CONFIG_EXT);

					if (accepted && !file.canRead()) {
						logger
								.warn("Can not read file "
										+ file.getAbsolutePath());
						accepted = false;
					}

					return accepted;
				}
			};

			File copyTaskConfDirectory = new File(getCopyTaskConfDir());

			// get the list of properties files available in the specified
			// directory
			File[] configFiles = copyTaskConfDirectory.listFiles(filter);

			if (configFiles.length > 0) {

				File currentFile;
				ARCopyTaskConfiguration copyTaskConfig = null;

				String copyTaskName = null;

				for (int i = 0; i < configFiles.length; i++) {

					currentFile = configFiles[i];

					if (!currentFile.isFile()) {

						logger.debug(methodLogName
								+ " - ignoring non-file [" + currentFile + "].");

						continue;
					}

					copyTaskConfig = new ARCopyTaskConfiguration();

					if (copyTaskConfig.initConfig(currentFile) != 0) {
						logger
								.error("Could not perform copy task configuration from "
										+ currentFile);

						retStatus = -1;

						break;
					}

					copyTaskName = copyTaskConfig.getTaskName();

					// contains relies on ARCopyTaskConfiguration.equals, so what counts as a
					// duplicate is decided there rather than by file name. The first duplicate or
					// failing file stops the loop, and the configurations already added stay in
					// the list.
					if (copyTaskConfigurationList.contains(copyTaskConfig)) {
						logger.error(methodLogName
								+ " - duplicate configurations ["
								+ currentFile + "] detected for task ["
								+ copyTaskName + "].");

						retStatus = -1;

						break;
					}

					this.modifiableCopyTaskConfigurationList
							.add(copyTaskConfig);
				}

				// sort the configurations according to their priority
				Collections.sort(this.modifiableCopyTaskConfigurationList);

				// reverse the list to have higher priorities first !!!
				Collections.reverse(this.modifiableCopyTaskConfigurationList);

			} else {
				String message = methodLogName
						+ " - no configuration files available in "
						+ copyTaskConfDirectory.getAbsolutePath();

				logger.error(message);

				retStatus = -1;
			}

		} catch (ARCopyTaskConfigurationException e) {
			logger.error("ARCopyTaskConfigurationException : " + e.getMessage());
			
			retStatus = -1;
			
		}

		return retStatus;
	}

}
