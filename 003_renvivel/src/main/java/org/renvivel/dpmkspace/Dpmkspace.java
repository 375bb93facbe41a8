package org.renvivel.dpmkspace;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;

/**
 * Main class.
 */
public class Dpmkspace {
	
	/** Logger for this class. */    
    private static final Logger logger = Logger.getLogger("org.renvivel");

    /** Configuration. */
	private static DPMSConfiguration config = null;
		
	
	/**
	 * Get the configuration for this application.
	 */
	public static DPMSConfiguration getConfig() {
		// This is null until main has built the configuration; environments and the safe-archive
		// check read it through here.
		return config;
	}
    
	
	/**
	 * Set defaults for logger.
	 */
	private static void setLoggerDefaults() {
		ConsoleAppender consoleAppender = new ConsoleAppender(
		                                      new SimpleLayout());
		logger.addAppender(consoleAppender);
		logger.setLevel(Level.INFO);   	
	}
	

	/**
	 * Customize the logger based on application properties.
	 * <p>
	 * This method should only be called after the configuration file has been
	 * successfully read. 
	 */
	private static void customizeLogger() throws IOException {
		
		// set the logging level to DEBUG if requested
		if (config.isDebugEnabled()) {
			// This must run after the configuration is loaded, so any debug output produced before
			// that point is dropped at INFO level.
			logger.setLevel(Level.DEBUG);
		}

		// if the log name is defined, add a Rolling File Appender as well
		if (config.getLogname().length()>0) {
	    	RollingFileAppender logFileAppender = new RollingFileAppender(
	    			                                   new PatternLayout("%d %-5p - %C.%M - %m%n"),
	                                                   config.getLogname(), true);
			logger.addAppender(logFileAppender);
		}
	
	}


	/**
	 * Execute the application logic
	 * 
	 */
	private static void execute() throws DPMSException {

		logger.debug("Running on [" + config.getEnvironment() + "] environment.");
		
		FileSystemScan scan = null;
		try {
			scan = new FileSystemScan(config.getPathList(), 
					                  config.isRecursiveEnabled(), 
					                  config.getMaxSize(), 
					                  config.getFileType());
		} catch (Exception e) {
			throw new DPMSException(e.getMessage());
		}
		
		if (config.isDeleteEnabled()) {
		
			// Files are deleted first, then links, then directories, so directories emptied by the
			// earlier steps can also be removed.
			deleteFiles(scan.getFileList());
			deleteSymLinks(scan.getSymLinkList());
			deleteEmptyDirectories(scan.getDirList());
			
		} else {
		
			listFiles(scan.getFileList());
			logger.info(scan.toString());
			
		}
		
	}
	
	
   /**
	 * List the files.
	 * 
	 * @param fileList list of files to be listed
	 */
	private static void listFiles(List<File> fileList) {
	   	
		int numSafelyArc = 0;
		int numFailedCheck = 0;
		int numNotArc = 0;
		
		for (File file: fileList) {
	   		boolean safelyArchived = false;
			try {
				// The absolute path is passed, but only its last component is used to build the
				// file id.
				safelyArchived = Environment.isSafelyArchived(file.getAbsolutePath());
				if (safelyArchived) {
					numSafelyArc++;
				} else {
					numNotArc++;
				}
			} catch (DPMSException e) {
				logger.warn("Cannot check whether file [" + 
						    file + 
						    "] is safely archived. Reason: " + e.getMessage());
				
				numFailedCheck++;
					// A file whose check failed is counted but not printed.
					continue;
			}
			logger.info((safelyArchived?"[archived]    ":"[not_archived]") + " " + file.getAbsolutePath());   			
	   	}	   	
	   	
	   	logger.info(numSafelyArc + " safely archived, " +
	   			numNotArc + " not yet archived, " +
	   			numFailedCheck + " could not be checked.");
		
	}	
	

    /**
     * Delete empty directories.
     *
     * @param dirList list of directories to be considered for removal
     */
	private static void deleteEmptyDirectories(List<File> dirList) {
		
		if (dirList.size()==0) {
			logger.info("No empty directories to delete.");
			return;
		}		
		
		int emptyDirCount = 0;
		int deletedDirCount = 0;		
		
		// sort the list so that longest path comes first
		Collections.sort(dirList, new Comparator<File>() {
			@Override
			public int compare(File dir1, File dir2) {
				return dir2.getAbsolutePath().length()-dir1.getAbsolutePath().length();
			}
		});
		
		for (File dir: dirList) {
			
			// The check runs at deletion time, not at scan time, so a directory emptied earlier in
			// this loop is also caught. If the directory cannot be listed, listFiles returns null
			// and this line throws.
			if (dir.listFiles().length==0) {
				emptyDirCount++;
				try {
					if (dir.delete()) {					
						logger.info("Empty directory [" + dir + "] successfully deleted.");
						deletedDirCount++;
					} else {
						logger.warn("Empty directory [" + dir + "] could not be deleted. Reason unknown.");						
					}					
				} catch (Exception e) {
					logger.warn("Empty directory [" + dir + "] could not be deleted. Reason: " + e.getMessage());					
				}				
			}
			
		}
		
		if (emptyDirCount==0) {
			logger.info("No empty directories found.");
		} else {
			logger.info(deletedDirCount + " out of " + emptyDirCount + " empty directories deleted.");
		}
		
	}
	
	
    /**
     * Delete files.
     * 
     * @param fileList list of files to be deleted
     */
	private static void deleteFiles(List<File> fileList) throws DPMSException 
	{

		if (fileList.size()==0) {
			logger.info("No files to delete.");
			return;
		}		
	
		// The environment is created only when there are files to delete, so a DISK run with
		// nothing to delete never needs the disk info file.
		Environment environment = EnvironmentFactory.createEnvironment(config.getEnvironment());
		
		int initialCount = fileList.size();
		int numOfDeletedFiles = 0;
		long sizeOfDeletedFiles = 0;

		try {
			for (File file: fileList) {	
	    		// get the file size before deleting
	    		long fileSize = file.length();
	    		boolean removed = environment.remove(file);
	    		if (removed) {
	    			logger.info("File [" + file + "] successfully removed.");
					numOfDeletedFiles++;
					sizeOfDeletedFiles += fileSize;
	    		}
	    	}
		} catch (DPMSException e) {
    		// The first failing file aborts the whole batch; the finally block still logs the
    		// partial totals.
    		throw e;
    	} finally {
			DecimalFormat df = new DecimalFormat("0.###");
			logger.info(numOfDeletedFiles + " out of " + initialCount + " files deleted, " + 
	    			    df.format(((float)(sizeOfDeletedFiles)/((float)DPMSUtils.ONEMEGABYTE))) + " MB");    		
    	}
	   	
	}
    
    
    /**
     * Delete symbolic links.
     * 
     * @param symLinkList - list of symbolic links to be removed
     */
	private static void deleteSymLinks(List<File> symLinkList) throws DPMSException 
	{

		if (symLinkList.size()==0) {
			logger.info("No symbolic links to delete.");
			return;
		}		
	    	    
		int initialCount = symLinkList.size();
		int count = 0;

		for (File symLink: symLinkList) {	
			if (symLink.delete()) {
				logger.info("Symbolic link [" + symLink + "] successfully deleted.");
				count++;
			} else {
				logger.warn("Symbolic link [" + symLink + "] could not be deleted. Reason unknown.");
			}
		}

		logger.info(count + " out of " + initialCount + " symbolic links deleted.");

	}
    
    	   	
   /**
    * Main method.
    * 
    * @param args list of arguments supplied on the command line
    */
   public static void main(String[] args) {
	   
	   // Set up defaults for logging
	   setLoggerDefaults();
	   logger.debug("Dpmkspace - start.");
	   
	   try {
		   
		   // check hostname
		   if (DPMSUtils.getHostName().length()==0) {
			   // An empty host name is fatal here, before anything else runs, because the DT
			   // environment uses the host name as its disk id.
			   throw new DPMSException("Cannot get the host name.");
		   }
		   
		   // load the configuration
		   config = new DPMSConfiguration("org/renvivel/dpmkspace/DPMSMetaConfiguration.properties", args);
		   
		   if (config.isDisplayVersion()) {
			   config.printVersionMessage();
		   } else if (config.isDisplayHelp()) {
			   config.printCommandLineHelpMessage();
		   } else {
			   // customize the logger 
			   customizeLogger();		   
			   config.logConfiguration();
			   DPMSUtils.databaseTest(config.getDbServerUrl(), 
					                  config.getDbServerUserName(), 
					                  config.getDbServerPassword());
			   // Nothing is scanned or deleted unless the database test above has succeeded.
			   execute();
		   }	   
	   }
	   catch (DPMSException e) {
			logger.error(e.getMessage());			
	   		// Any failure ends the process with exit status -1.
	   		System.exit(-1);
	   }
	   catch (Exception e) {
			logger.error("Unexpected error: " + e.getMessage());				   
	   		System.exit(-1);
	   }
	   
	   logger.debug("Dpmkspace - End.");
   }
}
