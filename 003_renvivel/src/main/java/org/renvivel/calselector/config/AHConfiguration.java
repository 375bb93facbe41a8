package org.renvivel.calselector.config;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.AHOutputMode;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * This class implements an interface to the AssociationHarvester application
 * configuration.
 * <p>
 * The configuration of the application can be done either by the command line
 * or from a configuration file or a combination of both. The method
 * {@link AHConfiguration#initConfig(String[] arguments)} should be called before any other method.
 */
public class AHConfiguration extends DBConfiguration {

	/**
	 * Matches the wildcard only against directories, so plain files with matching names are never
	 * returned as science directories.
	 */
	private class WildcardDirFilter extends WildcardFileFilter {

		private static final long serialVersionUID = -5365962942174865870L;

		public WildcardDirFilter(String wildcard) {
			super(wildcard);
		}
		
		public boolean accept(File file) {
			return file.isDirectory() && super.accept(file);
		}
	}
	
	/* Logging related constants */
	static final Logger logger = Logger
			.getLogger(AHConfiguration.class);

	private static final String classLogName = "AHConfiguration";

	/** Path of the meta configuration file */
	private static final String META_CONFIGURATION_PATH = "AHMetaConfiguration.properties";

    private static final String FS = System.getProperty("file.separator");
	
	/** paths to science directories and calibs dir */
	private Collection<File> scienceDirectories;
	private File calibDirectory;
	private String outputDir;
	private AHOutputMode mode;
	private List<String> gencalibs;
	
	/**
	 * Public constructor
	 * 
	 * @throws MetaConfigurationError
	 * @throws NullPointerException
	 */
	public AHConfiguration() throws NullPointerException,
			MetaConfigurationError {
		super(META_CONFIGURATION_PATH);
	}
		
	/**
	 * Initializes the application configuration.
	 * 
	 * @param arguments
	 *            - the set of command line arguments
	 * @return 0 if the configuration was successful
	 * @throws Exception
	 */
	public int initConfig(String[] arguments) throws Exception {
		
		String methodLogName = classLogName + "::initConfig()";
		// configure all the parameters from the command line
		if (!parseCommandLine(arguments)) {
			// NOTE: this method will log errors
			String message = classLogName
					+ "::initConfig()- command line parsing failed.";
			this.printCommandLineHelpMessage();
			throw new Exception(message);
		}
		logger.info(classLogName
				+ "::initConfig() - command line parsing complete.");

		// check if help string needs to be printed
		if (getBoolean("associationsharvester.help")) {
			this.printCommandLineHelpMessage();
			System.exit(0);
		}

		// check if version string needs to be printed
		if (getBoolean("associationsharvester.version")) {
			this.printVersionMessage();
			System.exit(0);
		}

		// load configuration file if provided
		if (valueAvailable("associationsharvester.configuration.file.path")) {
			File configurationFile = new File(
					getString("associationsharvester.configuration.file.path"));
			if (!this.loadApplicationProperties(configurationFile)) {
				// NOTE: this method will log errors
				String message = classLogName
						+ "::initConfig() - unable to configure from file ["
						+ configurationFile + "].";
				throw new Exception(message);
			}
			logger.info(classLogName
					+ "::initConfig() - configuration file ["
					+ configurationFile + "] loaded.");

			// check configuration
			if (!this.checkConfiguration()) {
				// NOTE: this method will log errors
				String message = classLogName
						+ "::initConfig() - configuration check failed.";
				this.printCommandLineHelpMessage();
				throw new Exception(message);
			}
			logger.info(classLogName
					+ "::initConfig() - configuration check passed.");

			// Check science directories
			String[] scienceDirectoriesNames = getString(
					"associationsharvester.science.directories").split(":");
			this.scienceDirectories = this.expandWildcards(scienceDirectoriesNames);
			if (scienceDirectories.size() == 0) {
				throw new Exception("No science directories provided");
			}
			
			// Check calib directory
			this.calibDirectory = new File(
					getString("associationsharvester.calib.directory"));
			
			// Check output mode
			String m = getString("associationsharvester.output.mode");
			if (m.equals("DB")) {
				mode = AHOutputMode.DB;
			} else if (m.equals("FILE")) {
				mode = AHOutputMode.FILE;
				this.outputDir = getString("associationsharvester.output.directory");
				// An output directory still equal to its default counts as not given.
				if (this.outputDir.equals(getDefaultString("associationsharvester.output.directory"))) {
					throw new Exception("Output directory is mandatory if output-mode is FILE or DB+FILE");
				}
			} else if (m.equals("DB+FILE")) {
				mode = AHOutputMode.DB_FILE;
				this.outputDir = getString("associationsharvester.output.directory");
				if (this.outputDir.equals(getDefaultString("associationsharvester.output.directory"))) {
					throw new Exception("Output directory is mandatory if output-mode is FILE or DB+FILE");
				}
			} else {
				throw new Exception("Unrecognized output mode: " + m);
			}
			
			// gen.calibs
			this.gencalibs = new ArrayList<String>();
			String raw_value = getString("associationsharvester.gen.calibs");
			// A value with no commas yields a one-element list; an empty value yields a list
			// holding one empty string.
			for (String val : raw_value.split(",")) {
				gencalibs.add(val);
			}
						
			// A database setup failure ends the process instead of throwing.
			if (!this.configureDB()) {
				System.exit(-1);
			}

			// succeeded
			this.logConfiguration(Level.INFO);
			logger.info(classLogName
					+ "::initConfig() - configuration complete.");
			return 0;
		} else { // configuration file not specified
			String message = classLogName
					+ "::initConfig() - no configuration file was specified.";
			this.printCommandLineHelpMessage();
			throw new Exception(message);
		}
	}

	private Collection<File> expandWildcards(String[] dirNames) {
		List<File> res = new ArrayList<File>();
		for (String dirName : dirNames) {
			
			if (dirName.equals(FS)) {
				res.add(new File(dirName));
				continue;
			}

			String parentDirname;
			String filename;
			
			if (dirName.contains(FS)) {
				int lastSlash = dirName.lastIndexOf(FS); 
				if (lastSlash == dirName.length() -1) {
					dirName = dirName.substring(0, dirName.length()-1);
					lastSlash = dirName.lastIndexOf(FS);
				}
				// Reached when the only separator was the trailing one, so every subdirectory of
				// the remaining name is taken.
				if (lastSlash == -1) {
					parentDirname = dirName;
					filename = "*";
				} else if (lastSlash == 0) {
					parentDirname = FS;
					filename = dirName.substring(1, dirName.length());
				} else {
					parentDirname = dirName.substring(0,lastSlash);
					filename = dirName.substring(lastSlash+1, dirName.length());
				}
			} else {
				parentDirname = ".";
				filename = dirName;
			}
			// listFiles returns null when the parent is not a readable directory, which makes
			// asList fail.
			File coll[] = new File(parentDirname).listFiles((FileFilter) new WildcardDirFilter(filename));
			res.addAll(Arrays.asList(coll));
		}
		return res;
	}
	
	/**
	 * Check the debug mode
	 * 
	 * @return TRUE if debugging is enabled, FALSE otherwise
	 */
	public Boolean isDebug() {
		return getBoolean("associationsharvester.debug");
	}

	public Collection<File> getScienceDirectories() {
		return scienceDirectories;
	}

	public File getCalibDirectory() {
		return calibDirectory;
	}
	
	public AHOutputMode getOutputMode() {
		return mode;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public Boolean isOverwrite() {
		return getBoolean("associationsharvester.overwrite");
	}
	
	public List<String> getGenCalibs() {
		return this.gencalibs;
	}
}
