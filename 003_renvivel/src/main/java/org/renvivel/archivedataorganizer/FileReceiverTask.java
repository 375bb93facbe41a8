package org.renvivel.archivedataorganizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.OCAFileFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * The FileReceiverTask is responsible for managing the internal directory 
 * operations and for polling the incoming directory for new files.
 */
public class FileReceiverTask extends ProcessingTask
{
	// The task logger
	private static final Logger logger = Logger.getLogger(FileReceiverTask.class);
	
	// The configuration
	private final ADOConfiguration config;
	
	// The next polling time
	private final Date nextPollingTime;
	
	// For debug
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	// The keywords requested by the OCA parser
	private final String [] keywordsFromOCARulesFile;
	
	// The meta keywords from the OCA parser
	private final String [] metaKeywordsFromOCARulesFile;
	
	// The list of directories to be ignored (not links, just dirs).
	// A directory found in the incoming directory is ignored.
	// Only the first time such a dir is found a warning is 
	// issued in the logs. All subsequent times, the directory is silently 
	// ignored. This list contains such directories.
	private ArrayList<String> directoriesToIgnore = new ArrayList<String>();
	
	/**
	 * Constructor.
	 * @param config The configuration. Cannot be null.
	 * @param incomingDirPollingInterval The polling interval.
	 * @throws NullPointerException If config is null.
	 */
	
	public FileReceiverTask(ADOConfiguration config, 
			                int incomingDirPollingInterval)
		throws NullPointerException
	{
		// Invoke the parent's constructor and set the thread name
		// The task which is responsible to poll the directories
		super("FileReceiverTask",1,incomingDirPollingInterval);
		
		// The log prefix names pollIncomingDirectory although this is the constructor.
		String logHead = "FileReceiverTask::pollIncomingDirectory() - ";
		
		if (config == null) {
			throw new NullPointerException("Configuration cannot be null.");
		}
		// Save the configuration
		this.config = config;
		
		// Save the keywords names requested by the rules file so that they
		// need not be retrieved at every poll
		this.keywordsFromOCARulesFile = 
				config.getOCAParseTree().getRequestedData();
		
		// Save also the meta keywords requested from the rules file
		this.metaKeywordsFromOCARulesFile = 
									new String[config.getOCAParseTree().getMetaKeywordCorpus().size()];
		// The meta keywords are copied once, so UNDEFINED placeholders can be built for non-FITS
		// files without querying the parse tree on every poll.
		config.getOCAParseTree().getMetaKeywordCorpus().toArray(
				metaKeywordsFromOCARulesFile);
		
		// Set the first polling time
		nextPollingTime = new Date();
		
		/*
		 * At startup, the processing directory is checked for existing 
		 * files (links) and if such files are present, they are moved into 
		 * the incoming directory. This happens if the ADO (and in particular 
		 * the FileReceiverTask) dies and files/links were in the processing 
		 * directory. If such files were not moved back to the incoming 
		 * directory, they would be lost forever.
		 */
		
		// Retrieve the existing contents of the processing directory
		
		// Remember: the processing directory only contains links
		
		ArrayList<File> sourcePaths = new ArrayList<File>(
								Arrays.asList(new File(config.getProcessingDir()).listFiles()));
		
		// listFiles() returns null if the processing directory is missing or unreadable, and
		// Arrays.asList would then throw, so the directory must exist at startup.
		if (sourcePaths.size() > 0)
		{
			logger.info(logHead + "Found " + 
			sourcePaths.size() + " files in the processing directory " +
			"(probably left by the previously running ADO). " +
			"These files will be processed now."
			);
			
			// Finally, move these links back to the incoming dir
			File destPath = new File(config.getIncomingDir());
			// Links left in processing/ by an earlier run are sent back to incoming/ to be polled
			// again; without this they would never be processed.
			if (FileSystemOperations.moveAllToDir(sourcePaths, destPath)) {
				logger.debug(logHead + "All files in the processing directory moved to incoming directory.");
			}else {
				// An error occured while moving one or more of the links 
				// from the processing dir to the incoming dir:
				// only a message is logged
				logger.error(logHead + "One or more links in the processing directory could not be moved to the incoming directory. " +
				"Please check the [" + config.getProcessingDir()+"] directory and move the links to the incoming directory ["+
				config.getIncomingDir()+"]."
				);
			}		
		}
		
		// Save the processing, processed and reject dirs in the list of 
		// directories to be ignored
		directoriesToIgnore.add(new File(config.getProcessingDir()).getAbsolutePath());
		// The internal directories are pre-registered so finding them in incoming/ does not log a
		// warning.
		directoriesToIgnore.add(new File(config.getProcessedDir()).getAbsolutePath());
		directoriesToIgnore.add(new File(config.getRejectedDir()).getAbsolutePath());
	}

	/**
	 * The FileReceiverTask can process nothing.
	 */
	
	@Override
	protected boolean canProcessMessage(Message message)
	{
		String logHead = "FileReceiverTask::canProcessMessage() - ";
		logger.debug(logHead+" - rejected message [" + 
				message.getMessageTypeString() + "].");
		// This task only produces messages; it accepts none.
		return false;
	}
	
	/**
	 * The method is invoked every time the monitoring thread wakes up.
	 * This method triggers the incoming directory polling at every polling 
	 * interval.
	 */
	
	@Override
	protected void process(List<Message> msgList)
	{
		String logHead = "FileReceiverTask::process() - ";

		// Since no messages are expected in input, just log if there is any
		if (msgList.size() != 0) {
			logger.warn(logHead + msgList.size() + 
					" unexpected message" + (msgList.size()!=1?"s":"") + 
					" will be forwarded to the next task."
			);
		}
	
		// Check if it's the time and then poll the directory for new files
		if (System.currentTimeMillis() > nextPollingTime.getTime()) {
			// nextPollingTime starts as the construction time, so the first call after
			// construction polls straight away.
			pollIncomingDirectory(msgList);
		}else {
			logger.debug(logHead + "Nothing to do yet.");
		}
	}
	
	/**
	 * This method locates the new files in the incoming directory (links to 
	 * FITS files or to non-FITS files). The links are moved to the processing 
	 * directory and an ADOMessage per file/link is appended to the list.
	 * Unknown files are moved to the rejected directory.
	 * 
	 * The polling is performed by listing the directory content.
	 * 
	 * @param msgList The list where the new ADOMessages are to be stored.
	 */
	
	private void pollIncomingDirectory(List<Message> msgList)
	{
		String logHead = "FileReceiverTask::pollIncomingDirectory() - ";
		logger.trace(logHead + "Polling incoming directory...");
		
		// Retrieve the OCA files from the incoming directory: all the new OCA 
		// files will be directly put into a list.

		ArrayList<OCAFile> validOCAFiles = new ArrayList<OCAFile>();
		ArrayList<File>  rejectedLinks = new ArrayList<File>();
		OCAFileFactory rawFileFactory = new OCAFileFactory(config.getIncomingDir());
		OCAFileFilter filter = ADOLinkFileFilter.instance();
		// Files the factory cannot turn into valid FITS OCA files land in rejectedLinks and are
		// sorted out below.
		rawFileFactory.createOCAFiles(0, 
					                  keywordsFromOCARulesFile, 
					                  filter,
					                  validOCAFiles,
					                  rejectedLinks
		);
		
		// We may have links that are not links to FITS files, but pointers 
		// to (possibly non FITS) ancillary data.
		// These links cannot be managed by the OCAFileFactory, since they 
		// are not valid links to valid FITS files. 
		// Therefore, for such files an OCA file is created with 
		// the keywords of the OCA rules initialized to UNDEFINED.
		
		logger.debug(logHead + "Found " + (validOCAFiles.size() + rejectedLinks.size()) +
						" files in [" + config.getIncomingDir() + "].");
		
		logger.debug(logHead + "Found " + validOCAFiles.size() +
						" valid FITS files.");
		
		// Entries to take off the reject list: directories and valid non-FITS links.
		ArrayList<File> linksToIgnore = new ArrayList<File>();
		
		for (File f : rejectedLinks)
		{
			
			// A vanished link is not added to linksToIgnore, so the move to rejected/ below is
			// still attempted and may fail.
			if (!f.exists()) 
			{
				// A link that, after having been detected as a new link/file, 
				// is found not to exist any more.
				logger.error(logHead + "The link [" + f.getName() + 
						"] points to a file that does not exist any more. "+
						"The link will be rejected."
				);
				continue;
			}
			
			// Each directory is warned about only once; afterwards it is skipped silently on every
			// poll.
			if (f.isDirectory()) 
			{
				// Ignore directories
				linksToIgnore.add(f);
				// Log a warning if it the first time the directory is seen
				if (!directoriesToIgnore.contains(f.getAbsolutePath()))
				{
					logger.warn(logHead + "Directory [" + f.getAbsolutePath() + "] is not a valid link "+
							    "and will be ignored."
					);
					// Append the directory to the list of directories to be 
					// ignored
					directoriesToIgnore.add(f.getAbsolutePath());
				}
				continue;
			}
			
			// The file to be processed is not a directory
			
			if (f.getName().toLowerCase().endsWith(".link") && 
				!f.getName().toLowerCase().endsWith(".fits.link"))
			{
				// The link points to a raw data file that is not
				// a FITS file (e.g. a525805.wav.link).
				
				// Look if the file in the link is in the data root dir
				    				
				String rawDataFullPath = OCAFile.
											getCanonicalPath(f.getAbsolutePath());
				// Canonicalising resolves the link, so the test checks the link's target. It is a
				// plain string-prefix test, so a sibling such as "/data2" also matches root
				// "/data".
				if (!rawDataFullPath.startsWith(OCAFile.
											getCanonicalPath(config.getDataRootDir()))) 
				{
					// Reject the file in any case
					logger.error(logHead + "Raw data file [" +
							rawDataFullPath + "] is not in the data root directory [" +
							config.getDataRootDir() + "] and will therefore be rejected."
					);
					// Without linksToIgnore.add, this link stays on the reject list and is moved
					// to rejected/.
					continue;
				}
				
				// Create a new empty OCA file initializing
				// all the keywords corresponding to the ones of the rule file
				Hashtable<String,String> keywords = new Hashtable<String,String>();
				// Every rule keyword starts as UNDEFINED, which retrieveKeyword later replaces
				// with configured defaults.
				for (String s : keywordsFromOCARulesFile) {
					keywords.put(s, "UNDEFINED");
				}
				
				// Also initialize all the meta keywords
				for (String s : metaKeywordsFromOCARulesFile) {
					keywords.put(s, "UNDEFINED");
				}
				
				// The name of the link is saved in the OCAFile
				keywords.put("LINKNAME", f.getAbsolutePath());
				// The name filename is saved in the OCAFile
				keywords.put("FILENAME", rawDataFullPath);
				// Add the keywords to an empty OCAFile
				OCAFile ocaFile = new OCAFile(keywords);
				// Set and DP.ID
				ocaFile.setDpId(new File(rawDataFullPath).getName());
				
				// These "not-FITS" OCA files are appended directly to the 
				// valid OCA files retrieved in the first place so that they
				// can be easily sorted later on.
				validOCAFiles.add(ocaFile);
				
				// File rejected by the file factory, but actually
				// a valid pointer to a raw data file
				// (i.e. not FITS).
				
				linksToIgnore.add(f);
				
				// Non-FITS files join validOCAFiles so they are sorted by time together with FITS
				// files.
				logger.info(logHead + "Found valid non-FITS file [" + f.getAbsolutePath() + "].");
				
			}else{
				// In principle this should never happen since the
				// incoming directory should only contain either links
				// or directories (that are ignored)
				logger.error(logHead + "Unknown file [" + f.getName() + 
							 "]. The file will be rejected."
				);
			}
		}
		
		// Remove from the list of files/links to reject the directories and 
		// the links determined to point to non-FITS raw data.
		// These files must not be moved to the rejected directory.
		
		for (File f : linksToIgnore) 
		{
			// Remove by equality of File paths, which works because the same File objects are
			// used.
			rejectedLinks.remove(f);
		}
		
		// Reject the remaining files in the incoming directory (if any)
		// one by one.

		for (File rejectedFile : rejectedLinks)
		{
			// Move the file into the rejected/ directory
			File destDirectory = new File(config.getRejectedDir());
			// A failed move leaves the file in incoming/, so it is offered again on the next poll.
			if (FileSystemOperations.moveToDir(rejectedFile, destDirectory)) 
			{
				logger.info(logHead + "Rejected file [" + rejectedFile + 
				"]. File moved to [" + destDirectory + "].");
			}else {
				// The file could not be moved to the rejected/ directory
				// NOTE: this file will be proposed again for rejection
				logger.error(logHead + "Cannot reject file [" + rejectedFile +
											"]. The file cannot be moved to [" + destDirectory + 
											"]. The file will be polled again in " + 
											config.getIncomingDirPollingInterval() +
											" seconds."
				);
			}
		}
		
		// Sort the valid OCA files with respect to their time stamp.
		
		Collections.sort(validOCAFiles, new OCAFilesComparator());
		
		// Wrap the sorted OCA files and create the ADOMessages
		
		for (OCAFile ocaFile : validOCAFiles)
		{
			
			// Retrieve the link name
			
			String ocaFileLinkName = OCAFileWrappers.getValueString(ocaFile,
			                                                  "LINKNAME");
			
			// Each message owns its link, which it moves between the incoming, processing,
			// rejected and processed directories.
			ADOLink adoLink = new ADOLink(
					ocaFileLinkName, 
					config.getIncomingDir(), 
					config.getProcessingDir(), 
					config.getRejectedDir(), 
					config.getProcessedDir()
			);
			
			ADOMessage newADOMessage = new ADOMessage(
					ocaFile,
					adoLink
			);
			
			// Move such file to the processing dir
			
			try {
				// Save the Dp.ID
				
				newADOMessage.getTR().setFileId(ocaFile.getDpId());
				
				// Relative path: the data root plus one separator is stripped. A file outside the
				// root makes substring fail or give a wrong path.
				String dataFileFullPath = ADOUtils.getFilename(newADOMessage);
				String dataFileRelativePath =
					dataFileFullPath.substring(
							OCAFile.getCanonicalPath(config.getDataRootDir()).length()+1);

				// Get information about the transfer
				long dataFileSize = new File(dataFileFullPath).length();
				
				// Update the ADO message
				newADOMessage.getTR().setFileName(dataFileRelativePath);
				// Uncompressed file name
				newADOMessage.getTR().setUncompressedFileName(
						dataFileRelativePath);
				// Size and uncompressed size start equal; FileCompressorTask later overwrites only
				// the size.
				newADOMessage.getTR().setSize(dataFileSize);
				newADOMessage.getTR().setUncompressedSize(dataFileSize);
				
				// Now move the file/link to the processing directory
				newADOMessage.getAdoLink().moveTo(ADOLink.SubDirs.processing);
				
				// Append the ADOMessage to the list of new messages
				msgList.add(newADOMessage);
				logger.info(logHead + "File ["+dataFileFullPath+"] successfully polled.");
			
			}catch (Exception e) {
				logger.error(logHead + "Error while processing link [" + 
						ocaFileLinkName + "]. Reason: " + e.getMessage() + 
				        " The link will be rejected.");								

				try {
					// Move to the reject/ directory

					newADOMessage.getAdoLink().moveTo(ADOLink.SubDirs.rejected);

				} catch (ADOException adoEx) {
					// This exception as raised by the moveTo
					logger.error(logHead + "Cannot reject link [" + 
							ocaFileLinkName + "]. Reason: " + adoEx.getMessage() + 
							" The link will be polled again in " + 
							config.getIncomingDirPollingInterval() + " seconds.");
				}
			}
		}

		// The count includes any unexpected messages that arrived as input.
		logger.debug(logHead + msgList.size() + " files to process.");

		// Update the next polling time
		nextPollingTime.setTime(
				System.currentTimeMillis() + 
				config.getIncomingDirPollingInterval()*
				1000
		);
		// The next poll is timed from the end of this poll, so a long poll pushes back the
		// following one.
		logger.debug(logHead+"Next polling time: "+dateFormat.format(nextPollingTime)+".");
	}
	
	/**
	 * A small helper class used to compare the OCAFile objects based on
	 * their associated disk file time stamp.
	 */
	
	private class OCAFilesComparator implements Comparator<OCAFile> {

		/**
		 * The time is compared rather than subtracted, so large timestamps cannot overflow.
		 * lastModified() gives 0 for a missing file, which sorts it first.
		 */
		@Override
		public int compare(OCAFile oca1, OCAFile oca2)
		{
			String logHead = "FileReceiverTask::OCAFilesComparator() - ";
			
			String filename = "";
			File f1 = null;
			File f2 = null;
			
			try {
				filename = oca1.getFilename();
				f1 = new File(filename);
			} catch (Exception e) {
				logger.error(logHead + 
						  "Cannot determine when file ["+ filename + 
				          "] was last modified. The file will be processed, but chronological order may not be correct.");
			}
			
			try {
				filename = oca2.getFilename();
				f2 = new File(filename);
			} catch (Exception e) {
				logger.error(logHead + 
						  "Cannot determine when file ["+ filename + 
				          "] was last modified. The file will be processed, but chronological order may not be correct.");
			}
			
			int res = 0;
			// If a filename cannot be read, the pair compares equal and that file ends up in no
			// particular order.
			if (f1 != null && f2 != null)
			{
				if (f1.lastModified() < f2.lastModified()) {
					res = -1;
				}else if (f1.lastModified() > f2.lastModified()) {
					res = 1;
				}
			}
			
			return res;
		}

		
	}
}
