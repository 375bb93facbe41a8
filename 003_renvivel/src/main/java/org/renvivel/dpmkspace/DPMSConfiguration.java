package org.renvivel.dpmkspace;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * Configuration parameters and parsing.
 * 
 * <p>
 * The command line must specify a configuration file and an environment
 * (DISK, DT or OLAS), unless version or help is requested. The remaining
 * command line arguments are the files or directories to process.
 */
public class DPMSConfiguration extends Configuration {
	
	/** Logger for this class. */
    private static final Logger logger = Logger.getLogger(DPMSConfiguration.class);

	/** Disk info file name. */
    private String diskInfoFileName;

    /** Debug option. */
    private boolean debugEnabled;
	
    /** Debug log file name. */
    private String logname;

	/** Environment. */  	  	 	 		
    private EnvironmentType environment;    
    
	/** Engage recursive scan. */
    private boolean recursiveEnabled;

	/** Delete option. */              	    	    	  
    private boolean deleteEnabled;    

    /** Max file size to consider for deletion/listing in bytes (configured in MBytes, 0 = no limit).*/
    private long maxSize;	
    
    /** Type of files to consider for deletion/listing. */
    private FileType fileType;
  		
	/** Database server URL. */
    private String dbServerUrl;	
    
	/** Database server user name. */
    private String dbServerUserName;	    
    
	/** Database server password. */
    private String dbServerPassword;
        
	/** MDFILES (metadata) table name. */
    private String mdfilesTableName;

	/** NGASFILES (local file system DB) table name. */
    private String ngasfilesTableName;
    
	/** NGASFILESSAFE table name. */
    private String ngasfilessafeTableName;    
      	    
	/** Paths list. */        
    private String[] pathList;

    /** Display version. */
    private boolean displayVersion = false;
    
    /** Display help. */
    private boolean displayHelp = false;
        
   /**
    * Protected constructor.
    *
    * @param metaConfigurationFilePath meta-configuration file
    * @param arguments command line arguments
    */
    protected DPMSConfiguration(String metaConfigurationFilePath, String[] arguments) throws NullPointerException, 
	                                                                                         MetaConfigurationError,                                                              
	                                                                                         DPMSException {
    	
		super(metaConfigurationFilePath);
		
		if (!parseCommandLine(arguments)) {			
			printCommandLineHelpMessage(); 
	    	throw new DPMSException("Command line parsing failed.");        	
		}
		
		logger.debug("Command line successfully parsed.");
		
		displayVersion = this.getBoolean("dpms.version");
		displayHelp = this.getBoolean("dpms.help");
		// Version and help requests skip all further validation and leave the configuration file
		// unloaded, so the other getters return null or defaults.
		if (displayVersion || displayHelp) return;
		
		
		if (!valueAvailable("dpms.configuration.file.path")) {
			printCommandLineHelpMessage();
			throw new DPMSException("Mandatory option \"configuration file\" not specified.");
		}

		if (!valueAvailable("dpms.environment")) {
			printCommandLineHelpMessage();
			throw new DPMSException("Mandatory option \"environment\" not specified.");
		}

		// The environment and configuration file checks above only test presence;
		// loadConfigurationFile validates their content.
		loadConfigurationFile();
				
    }
        
    /**
     * Print message with version number.
     */
	@Override
	public void printVersionMessage() {
		super.printVersionMessage();
	}

    /**
     * Print message with command line options.
     */
	@Override
	public void printCommandLineHelpMessage() {
		super.printCommandLineHelpMessage();
	}
	
	
    /**
     * Print the configuration details to the log at debug level.
     */
	public void logConfiguration() {
		super.logConfiguration(Level.DEBUG);
	}

    /**
     * Load configuration file.
     */
	@SuppressWarnings("deprecation")
	private void loadConfigurationFile() throws DPMSException {

    	// get the environment
    	String environmentAsString = this.getString("dpms.environment");
    	if (environmentAsString.length()==0) {
    		printCommandLineHelpMessage();
			throw new DPMSException("Missing environment.");        			
    	} else {   		
    		try {
    			// Matching ignores case: the value is upper-cased before lookup in
    			// EnvironmentType.
    			environment = EnvironmentType.valueOf(environmentAsString.toUpperCase());
    		} catch (Exception e) {
    			printCommandLineHelpMessage();
    			throw new DPMSException("Unknown environment [" + environmentAsString + "].");        			    			
    		}
    	}

    	// read the configuration file
    	String configFilePath = this.getString("dpms.configuration.file.path");

		if (configFilePath.length()==0) {
			printCommandLineHelpMessage();
			throw new DPMSException("Missing configuration file.");        			
		}
    	
		// check that the configuration file exists and load application properties
		File configFile = new File(configFilePath);
		if (!configFile.exists()) {
			throw new DPMSException("Cannot find configuration file [" + configFilePath + "].");
		}
		if (!this.loadApplicationProperties(configFile)) {
			throw new DPMSException("Error while reading configuration file [" + configFilePath + "].");
		}
			
		logger.debug("Configuration file [" + configFilePath + "] successfully parsed.");
		
		// read all the remaining options

		this.diskInfoFileName = this.getString("dpms.diskinfo.filename");
		this.debugEnabled = this.getBoolean("dpms.debug");
		this.logname = this.getString("dpms.logname");
		this.recursiveEnabled = this.getBoolean("dpms.recursive");
		this.deleteEnabled = this.getBoolean("dpms.delete");
		// The value is in MBytes at this point and is converted to bytes below.
		this.maxSize = this.getInteger("dpms.size");
		// Unlike the environment, an unknown file type is not caught here, so it escapes as an
		// IllegalArgumentException rather than a DPMSException.
		this.fileType = FileType.valueOf(this.getString("dpms.filetype").toUpperCase());
		this.dbServerUrl = this.getString("dpms.database.url");
		this.dbServerUserName = this.getString("dpms.database.username");
		this.dbServerPassword = this.getString("dpms.database.password");
		this.mdfilesTableName = this.getString("dpms.database.tablenames.mdfiles");				
		this.ngasfilesTableName = this.getString("dpms.database.tablenames.ngasfiles");
		this.ngasfilessafeTableName = this.getString("dpms.database.tablenames.ngasfilessafe");
		this.pathList = this.getRemainingCommandLineArguments();

		// some extra validation for critical parameters

		if ((maxSize<0) || (maxSize>8796093022207L)) {
			// The upper bound is Long.MAX_VALUE / 1048576, so the multiplication below cannot
			// overflow a long.
			throw new DPMSException("Size must be between 0 and 8796093022207 MBytes.");
		}
		
		maxSize = DPMSUtils.ONEMEGABYTE*maxSize;
		// A configured size of 0 means no limit, so it is replaced by the largest long; later size
		// comparisons then never exclude a file.
		if (maxSize==0) maxSize = Long.MAX_VALUE;
		logger.debug("Max size set to " + maxSize + " bytes.");

		if (this.dbServerUrl.length()==0) throw new DPMSException("Database server URL is missing."); 
		if (this.dbServerUserName.length()==0) throw new DPMSException("Database server user name is missing.");
		if (this.dbServerPassword.length()==0) throw new DPMSException("Database server password is missing.");
		
		// The remaining command line arguments are the files or directories to process, and at
		// least one is required.
		if (this.pathList.length == 0) {
			printCommandLineHelpMessage();
			throw new DPMSException("No paths or files specified.");
		}
				
		logger.debug("All options successfully read.");

	}
	
    /**
     * Is version information to be displayed?
     *
     * @return true or false
     */
	public boolean isDisplayVersion() {
		return displayVersion;
	}

    /**
     * Is help to be displayed?
     *
     * @return true or false
     */
	public boolean isDisplayHelp() {
		return displayHelp;
	}
	
	
	public String getDiskInfoFileName() {
		return diskInfoFileName;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public String getLogname() {
		return logname;
	}

	public EnvironmentType getEnvironment() {
		return environment;
	}	

	public boolean isRecursiveEnabled() {
		return recursiveEnabled;
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public FileType getFileType() {
		return fileType;
	}

	public String getDbServerUrl() {
		return dbServerUrl;
	}

	public String getDbServerUserName() {
		return dbServerUserName;
	}

	public String getDbServerPassword() {
		return dbServerPassword;
	}

	public String getMdfilesTableName() {
		return mdfilesTableName;
	}

	public String getNgasfilesTableName() {
		return ngasfilesTableName;
	}	
	
	public String getNgasfilessafeTableName() {
		return ngasfilessafeTableName;
	}
	
	public String[] getPathList() {
		return pathList;
	}


}
