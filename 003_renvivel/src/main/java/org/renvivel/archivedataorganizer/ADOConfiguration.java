package org.renvivel.archivedataorganizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;
import org.renvivel.oca.parser.ParseException;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * This class is responsible for keeping track of all ADO configuration options.
 * <p>
 * In detail the following tasks are performed:
 * <ul>
 * <li>parse the command line and load the application properties file.</li>
 * <li>verify the correctness of all options.</li>
 * <li>parse the OCA rules file so that other classes can use it.
 * </ul>
 */
public class ADOConfiguration extends Configuration {

    /**
     * Backup disk transfer requests are written only when the mode is other than NONE; its name
     * must match the ado.backup.mode value exactly, since Enum.valueOf is case sensitive.
     */
    public enum BackupMode {
        NONE, DISK, NETWORK, ALL
    }

    private final static Logger logger = Logger.getLogger(ADOConfiguration.class);
    
    /** Placeholder for the INPUTFILE name in generic command (compression ...). */
    public final static String INPUTFILE_PLACEHOLDER = "\\$INPUTFILE";
    
    /** Placeholder for the OUTPUTFILE name in generic command (compression ...). */
    public final static String OUTPUTFILE_PLACEHOLDER = "\\$OUTPUTFILE";

    /** File extension for the file containing the transfer request. */
    public final static String TRQ_EXT = ".trq";
    
    /** File extension for the file containing the temporary transfer request. */
    public final static String TEMP_TRQ_EXT = TRQ_EXT+".tmp";

    /**
     * Keys of the transfer request and OCA meta-data; the dotted names are literal keyword
     * strings, not property paths.
     */
    public final static String FILEID = "FILEID";
    public final static String FILENAME = "FILENAME";
    public final static String UNCOMPRESSED_FILENAME = "UNCOMPRESSED.FILENAME";
    public final static String TRANSFER_METHOD = "TRANSFER.METHOD";
    public final static String TRANSFER_PRIORITY = "TRANSFER.PRIORITY";
    public final static String COMPRESSION_METHOD = "COMPRESSION.METHOD";
    public final static String SIZE = "SIZE";
    public final static String UNCOMPRESSED_SIZE = "UNCOMPRESSED.SIZE";
    public final static String CHECKSUM = "CHECKSUM";
    public final static String TRANSFER_CATG = "TRANSFER.CATG";
    public final static String USER = "USER";
    public final static String DESTDIR = "DESTDIR";
    public final static String MULTI_FILE_COMPONENTS = "MULTI.FILE.COMPONENTS";
    public final static String FORMAT = "FORMAT";

    
    private boolean displayVersion;
    private boolean displayHelp;
    /** Input file containing the OCA classification rules. */
    private String ocaRulesFile;
    /** Root directory of the tree where all raw files will be placed by the ADO. */
    private String dataRootDir;
    /** Directory where the ADO receives incoming files. */
    private String incomingDir;
    /** Directory where files are moved while being processed by the ADO. */
    private String processingDir;
    /** Directory where files are moved after successful processing. */
    private String processedDir;
    /** Directory where files are moved after failed processing. */
    private String rejectedDir;
    /** Directory where the NTS will find the transfer request for each file needing network transfer. */
    private String networkTransfSchedDir;
    /**
     * Set from ado.backup.mode; an unknown value makes valueOf throw, which fails verification.
     */
    private BackupMode backupMode;
    /** Directory where the DTS will find the transfer request for each file needing disk transfer. */
    private String diskTransfSchedDir;
    /**
     * Stays null when the backup mode is NONE, because the directory is then neither read nor
     * checked.
     */
    private String diskTransfSchedBackupDir;
    /** Interval between polls of the incoming directory. */
    private int incomingDirPollingInterval;
    
    /**
     * Always at least 1 after successful verification; 1 is the highest priority.
     */
    private int defaultTransferPriority;
    private String defaultTransferMethod;
    private String defaultCompressionMethod;
    private String defaultTransferCatg;
    private String defaultUser;
    private String defaultDestDir;
    private String defaultFormat;

    /** Flag enabling/disabling the ingestion into the archive. */
    private boolean ingestionEnabled;
    private String ngasDataBaseUrl;

    /**
     * Shell command for computing the checksum. A place-holder $INPUTFILE denotes the input and $OUTPUTFILE the output of the command.
     */
    private String checkCommand;
    /**
     * Shell command for verifying the format of FITS files. A place-holder $INPUTFILE denotes the input of the command.
     */
    private String fitsVerifierCommand;
    private boolean fitsVerifierCommandEnabled;
    private boolean fitsVerifierCompressedFITS;
    
    private String ngasFileFileStatus;
    private String ngasFileChecksumPlugin;
    private int ngasFileFileVersion;
    private int ngasFileIgnore;
    private String ngasFileTableName;
    private String ngasDataBaseUserPassword;
    private String ngasDataBaseUserName;
    /** The id of the disk hosting the files. */
    private String ngasFileDiskId;

    /** Timeout to be applied after processing each error file. */
    private int timeoutAfterError;
    /** Timeout to be applied when system commands are executed. */
    private int systemCommandsTimeout;

    /**
     * Stays null until initConfig has parsed the rules file, and also when only version or help
     * was requested.
     */
    private ASTStart ocaParseTree = null;

    /**
     * Constructor.
     * 
     * @param metaConfigurationFilePath the file containing default configuration values.
     * @throws NullPointerException
     * @throws MetaConfigurationError
     */
    protected ADOConfiguration(String metaConfigurationFilePath) throws NullPointerException, MetaConfigurationError {
	super(metaConfigurationFilePath);
    }

    /**
     * Initializes the ADO configuration with the information found from command line and application properties file.
     * 
     * @return true in case of successful initialization, false otherwise.
     */
    public boolean initConfig(String[] arguments) {
	// The version and help flags are read from the command line only, so the properties file is
	// loaded just when neither was requested.
	final String logHead = "ADOConfiguration::initConfig() - ";

	if (!parseCommandLine(arguments)) {
	    logger.error(logHead + "command line parsing failed.");
	    printCommandLineHelpMessage();
	    return false;
	} else {
	    logger.debug(logHead + "command line parsing successful.");
	}

	displayVersion = getBoolean("ado.version");
	displayHelp = getBoolean("ado.help");

	// With version or help requested, no file is loaded and no option is verified, yet the method
	// still returns true.
	if (!displayVersion && !displayHelp) {

	    if (!valueAvailable("ado.configuration.file.path")) {
		logger.error(logHead + " - no configuration file was specified.");
		return false;
	    }

	    File configurationFile = new File(getString("ado.configuration.file.path"));

	    // Loading must come before verifyAndLoadParameters, which reads every option from this
	    // file.
	    if (!loadApplicationProperties(configurationFile)) {
		logger.error(logHead + "unable to configure from file [" + configurationFile + "].");
		return false;
	    }

	    logger.debug(logHead + " - configuration file [" + configurationFile + "] loaded.");

	    if (!verifyAndLoadParameters()) {
		return false;
	    }

	    // Read and parse the OCA rules file
	    InputStream inStream = null;
	    // The rules file path comes from verifyAndLoadParameters, so this step must follow it.
	    try {
		inStream = new FileInputStream(getOcaRulesFile());
	    } catch (FileNotFoundException e) {
		logger.fatal("Cannot find OCA rules file \"" + getOcaRulesFile() + "\" : " + e.getMessage());
		return false;
	    }

	    try {
		// The stream is not closed here, on success or on a parse error.
		ocaParseTree = new OcaParser(inStream).Start();
	    } catch (ParseException e) {
		logger.fatal("Error while parsing OCA rules file \"" + getOcaRulesFile() + "\" : " + e.getMessage());
		return false;
	    }
	    logger.info("ADOConfiguration::initConfig() - OCA rules file [" + getOcaRulesFile() + "] successfully parsed.");
	    return true;
	}
	return true;
    }

    /**
     * Prints a description of the ADO software to standard output stream.
     */
    @Override
    public void printVersionMessage() {
	super.printVersionMessage();
    }

    /**
     * Prints a description of command line options available for the ADO to standard output stream.
     */
    @Override
    public void printCommandLineHelpMessage() {
	super.printCommandLineHelpMessage();
    }

    /**
     * Verifies if the option specified in the optionName parameter stores a valid file path. The file should exist and be a file.
     * 
     * @param optionName the option to check the value for.
     * @return the option value if the parameter check was successful, an exception will be thrown otherwise.
     * @throws Exception
     */
    private String verifyFileOpt(String optionName) throws Exception {
	// The value is reported as missing when empty; the path is then checked to exist and to be a
	// regular file, not a directory.
	String path = "";

	path = getString(optionName);

	if (path.length() == 0) {
	    throw new Exception(optionName + " not specified. This is a mandatory option.");
	}

	if (path.length() > 0) {
	    File file = new File(path);

	    if (!file.exists()) {
		throw new Exception("The file " + path + " does not exist.");
	    }

	    if (!file.isFile()) {
		throw new Exception(path + "is not a file.");
	    }

	}

	logger.debug("Option \"" + optionName + "\" specifies a valid file: " + path);

	return path;
    }

    /**
     * Verifies if the option specified in the optionName parameter stores a valid directory path. The directory should exist, have read, write and
     * execute access permissions.
     * 
     * @param optionName the option to check the value for.
     * @return the option value if the parameter check was successful, an exception will be thrown otherwise.
     * @throws Exception
     */
    private String verifyDirectoryOpt(String optionName) throws Exception {
	final String logHead = "ADOConfiguration::verifyDirectory() - ";
	String dirName = getString(optionName);

	if (dirName.length() == 0) {
	    throw new Exception(optionName + " not specified. This is a mandatory option.");
	}

	if (dirName.length() > 0) {
	    File dir = new File(dirName);
	    if (!dir.exists()) {
		throw new Exception("The directory [" + dirName + "] does not exist.");
	    }
	    if (!dir.isDirectory()) {
		throw new Exception("[" + dirName + "] is not a directory.");
	    }
	    if (!dir.canRead()){
		throw new Exception("The directory ["+dirName+"] has no read access permission.");		
	    }
	    if (!dir.canWrite()){
		throw new Exception("The directory ["+dirName+"] has no write access permission.");
	    }
	    // Resolving "." inside the directory only succeeds when it can be searched, so this stands
	    // in as the execute permission test.
	    if (!(new File(dirName+File.separatorChar+".").exists())){
		throw new Exception("The directory ["+dirName+"] has no execute access permission.");
	    }
	}

	logger.debug(logHead + "Option \"" + optionName + "\" specifies a valid directory: " + dirName);
	return dirName;
    }

    /**
     * Verifies if the option specified in the optionName parameter stores a non-empty value.
     * 
     * @param optionName the option to check the value for.
     * @return the option value if the parameter check was successful, an exception will be thrown otherwise.
     * @throws Exception
     */
    private String verifyOpt(String optionName) throws Exception {

	String value = getString(optionName);

	if (value.length() == 0) {
	    throw new Exception(optionName + " not specified. This is a mandatory option.");
	}

	return value;
    }

    /**
     * Reads every option in order; the first failing check stops the rest and its message is
     * logged, leaving later fields at their old values.
     */
    private boolean verifyAndLoadParameters() {
	final String logHead = "ADOConfiguration::verifyAndLoadParameters() - ";

	try {
	    int integer = 0;

	    // The file must exist now, because initConfig opens it right after verification.
	    ocaRulesFile = verifyFileOpt("ado.oca.rules"); // The existence of this file has to be checked
	    
	    dataRootDir = verifyDirectoryOpt("ado.directories.data.raw");
	    incomingDir = verifyDirectoryOpt("ado.directories.incoming");
	    processingDir = verifyDirectoryOpt("ado.directories.processing");
	    processedDir = verifyDirectoryOpt("ado.directories.processed");
	    rejectedDir = verifyDirectoryOpt("ado.directories.rejected");
	    networkTransfSchedDir = verifyDirectoryOpt("ado.directories.nts.incoming");
	    diskTransfSchedDir = verifyDirectoryOpt("ado.directories.dts.incoming");
	    // Read before the backup directory, whose check depends on the mode.
	    backupMode = BackupMode.valueOf(getString("ado.backup.mode"));
	    if (backupMode != BackupMode.NONE) {
		diskTransfSchedBackupDir = verifyDirectoryOpt("ado.directories.dts.backup.incoming");
	    }
	    
	    // Zero is accepted, so polling with no pause is allowed; negative values fail.
	    integer = getInteger("ado.polling.interval");
	    if (integer < 0) {
		throw new ADOException("The polling interval must be a number >= 0.");
	    } else {
		incomingDirPollingInterval = integer;
	    }

	    integer = getInteger("ado.defaultvalues.transfer_priority");
	    if (integer < 1) {
		throw new ADOException("The transfer priority must be a number >= 1 (highest priority).");
	    } else {
		defaultTransferPriority = integer;
	    }

	    defaultTransferMethod = verifyOpt("ado.defaultvalues.transfer_method");
	    defaultCompressionMethod = verifyOpt("ado.defaultvalues.compression_method");
	    defaultTransferCatg = verifyOpt("ado.defaultvalues.transfer_catg");
	    defaultUser = verifyOpt("ado.defaultvalues.user");
	    defaultDestDir = verifyOpt("ado.defaultvalues.destdir");
	    defaultFormat = verifyOpt("ado.defaultvalues.format");
	    
	    // The database options are still required even when ingestion is disabled.
	    ingestionEnabled = getBoolean("ado.database.ingestion.enabled");
	    ngasDataBaseUrl = verifyOpt("ado.database.url");
	    
	    checkCommand = verifyOpt("ado.systemcommands.checksum");
	    fitsVerifierCommand = verifyOpt("ado.systemcommands.fitsverify");
	    fitsVerifierCommandEnabled = getBoolean("ado.systemcommands.fitsverify.enabled");
	    fitsVerifierCompressedFITS = getBoolean("ado.systemcommands.fitsverify.compressedFITS");

	    ngasDataBaseUserName = verifyOpt("ado.database.username");
	    ngasDataBaseUserPassword = verifyOpt("ado.database.password");
	    ngasFileTableName = verifyOpt("ado.database.files.table");

	    ngasFileFileVersion = getInteger("ado.database.defaultvalues.fileversion");
	    ngasFileIgnore = getInteger("ado.database.defaultvalues.ignore");

	    ngasFileChecksumPlugin = verifyOpt("ado.database.defaultvalues.checksum_plugin");
	    ngasFileFileStatus = verifyOpt("ado.database.defaultvalues.file_status");
	    
	    // Optional: an empty disk id falls back to the host name, and is rejected only if that is
	    // empty too.
	    ngasFileDiskId = getString("ado.database.defaultvalues.diskid");
	    if (ngasFileDiskId.length() == 0) {
		ngasFileDiskId = ADOUtils.getHostName();
		logger.debug(logHead + "Using the host name [" + ngasFileDiskId + "] as default value for ngas file disk id.");
	    }
	    if (ngasFileDiskId.length() == 0) {
		throw new ADOException("Unable to retrieve a valid ngas file disk id default value.");
	    }
	    
	    // Neither timeout is range checked, so zero or negative values are kept as given.
	    timeoutAfterError = getInteger("ado.timeout.after.error");
	    systemCommandsTimeout = getInteger("ado.systemcommands.timeout");

	} catch (Exception e) {
	    logger.error(logHead + e.getMessage());
	    return false;
	}

	return true;
    }

    /**
     * Returns the root of the OCA parse tree.
     * 
     * @return the root of the OCA parse tree.
     */
    public final ASTStart getOCAParseTree() {
	return ocaParseTree;
    }

    public String getOcaRulesFile() {
	return ocaRulesFile;
    }

    public String getProcessingDir() {
	return processingDir;
    }

    public String getProcessedDir() {
	return processedDir;
    }

    public String getRejectedDir() {
	return rejectedDir;
    }

    public String getDataRootDir() {
	return dataRootDir;
    }

    public String getIncomingDir() {
	return incomingDir;
    }

    public String getNetworkTransfSchedDir() {
	return networkTransfSchedDir;
    }

    public BackupMode getBackupMode() {
	return backupMode;
    }

    public String getDiskTransfSchedDir() {
	return diskTransfSchedDir;
    }

    public String getDiskTransfSchedBackupDir() {
	return diskTransfSchedBackupDir;
    }

    public int getIncomingDirPollingInterval() {
	return incomingDirPollingInterval;
    }

    public int getDefaultTransferPriority() {
	return defaultTransferPriority;
    }

    public String getDefaultTransferMethod() {
	return defaultTransferMethod;
    }

    public String getDefaultCompressionMethod() {
	return defaultCompressionMethod;
    }

    public String getDefaultTransferCatg() {
	return defaultTransferCatg;
    }

    public String getDefaultUser() {
	return defaultUser;
    }

    public String getDefaultDestDir() {
	return defaultDestDir;
    }

    public String getDefaultFormat() {
	return defaultFormat;
    }

    /**
     * Returns if the ingestion task is enabled.
     * 
     * @return if the ingestion task is enabled.
     */
    public boolean isIngestionEnabled() {
	return ingestionEnabled;
    }

    /**
     * Returns the url of the ngas data base to be used for ingestion.
     * 
     * @return the url of the ngas data base to be used for ingestion.
     */
    public String getNgasDataBaseUrl() {
	return ngasDataBaseUrl;
    }

    /**
     * Returns the name of the shell command to be used for compression.
     * 
     * @param compressionMethod the compression method requested (such as COMPRESS, GNUZIP...).
     * @return the name of the shell command to be used for compression.
     */
    public String getCompressCommand(String compressionMethod) {
	String shellCommand = "";

	try {

	    // The method name is used as a key suffix, e.g. "gzip" reads ado.systemcommands.gzip; a
	    // missing key or lookup failure gives an empty string.
	    shellCommand = getString("ado.systemcommands." + compressionMethod);

	} catch (Exception e) {
	    /* Do nothing */
	}

	return shellCommand;

    }

    /**
     * Returns the extension of the file produced applying a compression method.
     * 
     * @param compressionMethod the compression method requested (such as COMPRESS, GNUZIP...).
     * @return the extension of the file produced by the compression method requested.
     */
    public String getCompressCommandOutputFileExtension(String compressionMethod) {
	String extension = "";

	try {

	    // E.g. "gzip" reads ado.systemcommands.gzip.extension; any failure gives an empty string.
	    extension = getString("ado.systemcommands." + compressionMethod + "." + "extension");

	} catch (Exception e) {
	    /* Do nothing */
	}

	return extension;
    }

    /**
     * Returns the name of the shell command to be used to compute the checksum.
     * 
     * @return the name of the shell command to be used to compute the checksum.
     */
    public String getCheckCommand() {
	return checkCommand;
    }

    /**
     * Returns the name of the shell command to be used to verify the format of FITS files.
     * 
     * @return the name of the shell command to be used to verify the format of FITS files.
     */
    public String getFitsVerifierCommand() {
	return fitsVerifierCommand;
    }
    
    /**
     * Returns if the FITS verifier shell command is enabled or not.
     * 
     * @return if the FITS verifier shell command is enabled or not.
     */
    public boolean isFitsVerifierCommandEnabled() {
	return fitsVerifierCommandEnabled;
    }

    /**
     * Returns if the FITS verifier shell command should work on compressed FITS files.
     * 
     * @return if the FITS verifier shell command should work on compressed FITS files.
     */
    public boolean isFitsVerifierCompressedFITS() {
	return fitsVerifierCompressedFITS;
    }

    /**
     * Returns the value to be assigned to ngas file entries in the file status column.
     * 
     * @return the value to be assigned to file entries in the file status column.
     */
    public String getNgasFileFileStatus() {
	return ngasFileFileStatus;
    }

    /**
     * Returns the name of the ngas file checksum plug-in.
     * 
     * @return the name of the ngas file checksum plug-in.
     */
    public String getNgasFileChecksumPlugin() {
	return ngasFileChecksumPlugin;
    }

    /**
     * Returns the file version of ngas files.
     * 
     * @return the file version of ngas files.
     */
    public int getNgasFileFileVersion() {
	return ngasFileFileVersion;
    }

    /**
     * Returns the value of the ignore flag for ngas files.
     * 
     * @return the value of the ignore flag for ngas file.
     */
    public int getNgasFileIgnore() {
	return ngasFileIgnore;
    }

    /**
     * Returns the value to be used for the ngas file compression column.
     * 
     * @param compressionMethod The compression method used for the resource.
     * @return the value to be used for the compression column for uncompressed or compressed objects. An empty string if the configuration parameter ado.database.defaultvalues.compression.compressionMethod could not be read.
     */
    public String getNgasFileCompression(String compressionMethod) {

	String compression = "";

	try {
	    // E.g. "gzip" reads ado.database.defaultvalues.compression.gzip; any failure gives an
	    // empty string.
	    compression = getString("ado.database.defaultvalues.compression." + compressionMethod);
	} catch (Exception e) {
	    /* Do nothing */
	}

	return compression;
    }

    /**
     * Returns the value of the file table name.
     * 
     * @return the value of the file table name.
     */
    public String getNgasFileTableName() {
	return ngasFileTableName;
    }

    /**
     * Returns the ngas DB password to be used.
     * 
     * @return the ngas DB password to be used.
     */
    public String getNgasDataBaseUserPassword() {
	return ngasDataBaseUserPassword;
    }

    /**
     * Returns the ngas DB user name to be used.
     * 
     * @return the ngas DB user name to be used.
     */
    public String getNgasDataBaseUserName() {
	return ngasDataBaseUserName;
    }

    /**
     * Returns the id of the disk hosting the ngas files.
     * 
     * @return the id of the disk hosting the ngas files.
     */
    public String getNgasFileDiskId() {
	return ngasFileDiskId;
    }

    /**
     * Returns the value of the timeout to be applied after processing each error file.
     * 
     * @return the value of the timeout to be applied after processing each error file.
     */
    public int getTimeoutAfterError() {
	return timeoutAfterError;
    }

    /**
     * Returns the timeout to be used when system command are executed.
     * 
     * @return the timeout to be used when system command are executed.
     */
    public int getSystemCommandsTimeout() {
	return systemCommandsTimeout;
    }

    /**
     * Returns the display version option.
     * 
     * @return the display version option.
     */
    public boolean isDisplayVersion() {
	return displayVersion;
    }

    /**
     * Returns the display help option.
     * 
     * @return the display help option.
     */
    public boolean isDisplayHelp() {
	return displayHelp;
    }

}
