package org.renvivel.calselector.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.CalSelectorMode;
import org.renvivel.calselector.service.CalSelectorService;
import org.renvivel.util.configuration.MetaConfigurationError;
import org.renvivel.util.dal.NgasFileDAO;
import org.renvivel.util.dal.NgasFileDAOSyb;

/**
 * This class implements an interface to the CalSelector application configuration.
 * <p>The configuration of the application can be done either by the command line
 * or from a configuration file or a combination of both. The methods
 * {@link CSConfiguration#initConfig(String[] arguments)} should be called before any other method.
 * </p> 
 */
public class CSConfiguration extends DBConfiguration  {

	/* Logging related constants */
	static final Logger logger = Logger
	.getLogger(CSConfiguration.class);

	private static final String classLogName = "CSConfiguration";

	/** Path of the meta configuration file */
	private static final String META_CONFIGURATION_PATH =
		"CSMetaConfiguration.properties";
	
	private CalSelectorMode mode;
	private List<String> inputFiles;
	private Boolean useRequestHandler;
	private String rhUrl;
	private String rhCredentials;
	private String rhstagingDir;
	private NgasFileDAO ngasFileDAO;
	private boolean usePublicTable;
	private CalSelectorService.AssociationMode associationMode;
	
   /**
     * Public constructor 
     * 
     * @throws MetaConfigurationError
     * @throws NullPointerException
     */
    public CSConfiguration() throws NullPointerException, MetaConfigurationError {   
	super(META_CONFIGURATION_PATH);
    }
    
    
	/** Initializes the application configuration.
	 * @param arguments - the set of command line arguments 
	 * @return 0 if the configuration was successful
	 * @throws Exception 
	 */
	public int initConfig(String[] arguments) throws Exception {
		int retStatus = 0;
		String methodLogName = classLogName + "::initConfig()"; 
		// configure all the parameters from the command line
		if(!parseCommandLine(arguments)) {
			// NOTE: this method will log errors
			String message = classLogName + 
			"::initConfig()- command line parsing failed.";
			this.printCommandLineHelpMessage();
			throw new Exception(message);
		};
		logger.info(classLogName + 
			"::initConfig() - command line parsing complete.");

		// check if help string needs to be printed
		if (getBoolean("calselector.help")) { 
	        this.printCommandLineHelpMessage();
	        System.exit(0);
	    }
		
		// check if version string needs to be printed
		if (getBoolean("calselector.version")) { 
	        this.printVersionMessage();
	        System.exit(0);
	    }
		
		// load configuration file if provided
		if ( valueAvailable("calselector.configuration.file.path") ) {
	        File configurationFile = 
	        	new File(getString("calselector.configuration.file.path"));
	        if (!this.loadApplicationProperties(configurationFile)) {
	        	// NOTE: this method will log errors
	            String message = classLogName + 
	            	"::initConfig() - unable to configure from file [" +
	            	configurationFile + "].";
				throw new Exception(message);
	        }
	        logger.info(classLogName +
	        		"::initConfig() - configuration file [" + 
	        		configurationFile + "] loaded.");

	        // Internal configuration runs before the configuration check, so mode, database and
	        // input files are set first.
	        if (!this.performInternalConfiguration()) {
	        	String message = classLogName + 
	        		"::initConfig() - unable to perform internal configuration.";
	        	this.printCommandLineHelpMessage();
	        	throw new Exception(message);
	        }
	        
			// check configuration
	        if(!this.checkConfiguration()) {
	        	// NOTE: this method will log errors
	        	String message = classLogName + 
	        		"::initConfig() - configuration check failed."; 
				this.printCommandLineHelpMessage();
				throw new Exception(message);
	        }
			logger.info(classLogName +
					"::initConfig() - configuration check passed.");
			this.logConfiguration(Level.INFO);
			
			logger.info(classLogName + 
					"::initConfig() - configuration complete.");
			return retStatus;
		} else { // configuration file not specified
			String message = classLogName + 
			"::initConfig() - no configuration file was specified.";
			this.printCommandLineHelpMessage();
			throw new Exception(message);
		}
	}
	
	private boolean performInternalConfiguration() {
		boolean retStatus = true;
		// valueOf throws for an unknown mode name rather than returning false.
		this.mode = CalSelectorMode.valueOf(getString("calselector.mode"));
		if (!configureDB()) {
			return false;
		}
		
		useRequestHandler = false;
		String iFiles = getString("calselector.input.files");
		// "NGRH" fetches inputs through the request handler and leaves inputFiles null; NGAS file
		// lookups use the same database credentials.
		if (iFiles.equals("NGRH")) {
			useRequestHandler = true;
			this.rhUrl = getString("calselector.rh.url");
			this.rhCredentials = getString("calselector.rh.credentials");
			this.rhstagingDir = getString("calselector.rh.staging.dir");
			this.ngasFileDAO = new NgasFileDAOSyb(getDbUrl(), getDbUsername(),
					getDbPassword(), "ngas..ngas_files");		
		} else if (iFiles.equals("FILE")) {
			try {
				final String iFile = getString("calselector.input.file");
				String content = FileUtils.readFileToString(new File(iFile));
				// One input file name per line; a "\r\n" file leaves the carriage returns in the
				// names.
				inputFiles = Arrays.asList(content.split("\n"));
			} catch (IOException e) {
				logger.error(e);
				return false;
			}
		} else if (iFiles.equals(getDefaultString("calselector.input.files"))) {
			inputFiles = new ArrayList<String>();
		} else {
			inputFiles = new ArrayList<String>();
			// Any other value is taken as a ';'-separated list of file names.
			for (String f : iFiles.split(";")) {
				inputFiles.add(f);
			}
		}
		
		String assocMode = getString("calselector.association.mode");
		// An invalid association mode is logged and reported as failure, yet the remaining
		// settings are still read.
		try {
			associationMode = CalSelectorService.AssociationMode.valueOf(assocMode);
		} catch (IllegalArgumentException e) {
			logger.error(assocMode + " is not a valid mode");
			retStatus = false;
		}
		usePublicTable = getBoolean("calselector.use.public.table");

		return retStatus;
	}


	public List<String> getInputFiles() {
		return inputFiles;
	}
	
	public String getRhUrl() {
		return rhUrl;
	}
	
	public String getRhCredentials() {
		return rhCredentials;
	}
	
	public String getRhStagingDir() {
		return rhstagingDir;
	}
	
	public Boolean getUseRequestHandler() {
		return useRequestHandler;
	}

	public NgasFileDAO getNgasFileDAO() {
		return ngasFileDAO;
	}
	
	/** Returns the application mode.
	 * @return application mode
	 */
	public CalSelectorMode getMode() {
		return mode;
	}
	
	/** Check the debug mode
	 * 
	 * @return TRUE if debugging is enabled, FALSE otherwise
	 */
	public Boolean isDebug() {
		return getBoolean("calselector.debug");
	}
	
	public boolean isUsePublicTable() {	
		return usePublicTable;
	}

	public boolean isStoreAssociations() {
		return getBoolean("calselector.store.associations");
	}

	public int getMaxFiles() {
		return getInteger("calselector.max.files");
	}

	public int getSearchFactor() {
		return getInteger("calselector.search.factor");
	}
	
	public boolean isNightlogsRequested() {
		return getBoolean("calselector.nightlogs.requested");
	}
	
	/** Returns the association mode */
	public CalSelectorService.AssociationMode getAssociationMode() {
		return this.associationMode;
	}


}
