package org.renvivel.archivedataorganizer;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 * This class represents a link to an OCA file which must be archived.
 * After being put in the incoming directory, the link will be moved from
 * one folder to another (see {@link ADOLink#moveTo(SubDirs)}).
 * <br>
 * An instance of this class will keep track internally of the current
 * directory in which it is present.
 * This class is not thread safe.
 */
public class ADOLink {
	
	private static final Logger logger = Logger.getLogger(ADOLink.class);
	
	/**
	 * The order of the constants is not used; each maps to one directory through subDirToString.
	 */
	public enum SubDirs {incoming, processing, rejected, processed}; /* Different sub-directories in which the link can be located */
	
	/** The directory where new link will be put into */
	private final String incomingDir;
	
	/** The directory where file will be put while being processed */
	private final String processingDir; 
	
	/** The directory where link will be put after being processed if ingestion failed */
	private final String rejectedDir;
	
	/** The directory where link will be put after having been archived */
	private final String processedDir;
	
	
	/** Name of the OCA link file (without the path) */
	private final String linkName;
	
	/** 
	 * Current position of this object in the operation cycle.
	 * Its associated value is the path of the directory in which
	 * this link is currently situated */
	private String currentDir; 
	
	
	/**
	 * Constructor.
	 * First it checks if all the arguments satisfy some validation criteria (see {@link ADOLink#testFileArg(String, String)}
	 * and {@link ADOLink#testDirArg(String, String)}),
	 * then it transforms the <code>linkName</code> argument so that only the linkname itself
	 * (i.e. without the path of the directory to which it belongs)
	 * is retained (see {@link File#getName()}).
	 * Subsequently, it performs another check on this last result to validate 
	 * that the linkName in the incoming directory actually exists.
	 * Finally, this object current position is configured and set to
	 * incoming. 
	 * @param linkName 	Path and filename of the link
	 * @param incomingDir the directory where new link are put into
	 * @param processingDir the directory where file will be put while being processed 
	 * @param rejectedDir the directory where link will be put after being processed if ingestion failed
	 * @param processedDir the directory where link will be put after having been archived
	 * @throws IllegalArgumentException thrown if any of the arguments checks or the transformed
	 * link name cannot be validate.
	 */
	public ADOLink(String linkName, String incomingDir, String processingDir, String rejectedDir, String processedDir) throws IllegalArgumentException{
		super();
		
		// The link is checked as a full path here and then checked again by its bare name inside
		// the incoming directory.
		testFileArg(linkName, "The link name");
		testDirArg(incomingDir, "The incoming directory");
		testDirArg(processingDir, "The processing directory");
		testDirArg(rejectedDir, "The rejected directory");
		testDirArg(processedDir, "The processed directory");

		this.incomingDir = incomingDir;
		this.processingDir = processingDir;
		this.rejectedDir = rejectedDir;
		this.processedDir = processedDir;
		
		// Only the last path part is kept, so a link given from any directory is looked up in the
		// incoming directory by name.
		this.linkName = new File(linkName).getName();
		
		// A link outside the incoming directory is rejected, because all moves start from there.
		if (!new File(this.incomingDir+File.separator+this.linkName).exists()){
			throw new IllegalArgumentException("The link ["+linkName+"] must be in the incoming directory ["+incomingDir+"].");									
		}

		// Every new link starts in incoming; moveTo updates this only after a move succeeds.
		currentDir = this.incomingDir;
			
	}
	
	/**
	 * It moves ADOLink from the current subdirectory to the one specified by the
	 * <code>subDir</code> argument
	 * 
	 * @param subDir 	The sub-directory to which the link will be moved. 
	 * @throws ADOException	in case of failures
	 */
	public void moveTo(SubDirs subDir) throws ADOException{				
		String destDirName = subDirToString(subDir); 
						
		// On a failed move an exception is thrown before currentDir changes, so it still names the
		// directory that holds the link.
		moveLink(currentDir, destDirName);
		
		currentDir = destDirName;									
	}
	
	/**
	 * 
	 * @return	The last portion of the path of the link filename
	 * in other words the filename with no other information as pathname.
	 */
	public String getLinkName(){
		return linkName;
	}
	
	/**
	 * Moves the link from a subdirectory to another one.
	 * 
	 * @param sourceDirName The actual name of the directory containing the link. 
	 * @param destDirName	The destination directory to which the link will be moved.
	 * @throws ADOException	If the API fails to move the link to the destination directory.
	 */
	private void moveLink(String sourceDirName, String destDirName) throws ADOException{
		final String logHead = "ADOLink::moveLink() - ";
		
		File source = new File(sourceDirName+File.separator+getLinkName());
		File dest = new File(destDirName+File.separator+getLinkName());
				
		// An existing file at the destination is overwritten; only a warning is logged.
		if (dest.exists()){
			//If a file with the link name exists in the destination directory
			//we just give a warning: it will be overwritten.
			logger.warn(logHead+"Link ["+getLinkName()+"] already present in destination directory ["+destDirName+"]. "+
					"The link will be overwritten.");
		} 
		
		if (!FileSystemOperations.move(source, dest)){
			throw new ADOException("Cannot move link ["+linkName+"] from directory ["+sourceDirName+"] to directory "+
					"["+destDirName+"].");
		}
		
	}
	
				
	/**
	 * Converts the SubDir enum type into the value associated with it.
	 * 
	 * @param subDir The sub-directory to be considered.
	 * @return the path of the directory associated with the specified sub-directory
	 * @throws ADOException thrown if the specified subdirectory is not incoming, processing, rejected or processed.
	 */
	private String subDirToString(SubDirs subDir) throws ADOException{
		String dir = ""; 
		
		switch(subDir){
			case incoming: 
				dir = incomingDir;
				break;
			case processing:
				dir = processingDir;
				break;
			case rejected:
				dir = rejectedDir;
				break;
			case processed:
				dir = processedDir;
				break;
			// Reached only when a constant is added to SubDirs without a matching case here.
			default:
				throw new ADOException("Subdir ["+subDir.toString()+"] does not exist.");				
		}
		
		return dir;
	}
	
	/**
	 * This function performs some checks on the String passed in input:
	 * <ul>
	 * <li> It must not be null.</li>
	 * <li> It must not be empty.</li>	 
	 * </ul>
	 * 
	 * @param theDirName The string to check
	 * @param description description of the string to be used in messages.
	 * @throws IllegalArgumentException thrown if any of the constraints is not satisfied.
	 */
	private void testStringArg(String theDirName, String description) throws IllegalArgumentException {
		
		if (theDirName == null){
			throw new IllegalArgumentException(description+" cannot be null.");
		}
		
		if (theDirName.length() == 0){
			throw new IllegalArgumentException(description+" cannot be empty.");
		}
		
	}
	
	/**
	 * This method performs some tests on the specified file.
	 * After validating the string argument, it checks if the argument represents a valid file.
	 * This means the file exists and that it is a normal file.
	 * 
	 * @param directory name of the file to validate.
	 * @param description Description of the string to be used in messages.
	 * @throws IllegalArgumentException thrown if any errors are found.
	 */
	private void testFileArg(String directory, String description) throws IllegalArgumentException {
		testStringArg(directory, description);
		
		File f = new File(directory);
		
		if (!f.exists()){
			throw new IllegalArgumentException(description+" does not exist.");
		}
		
		if (!f.isFile()){
			throw new IllegalArgumentException(description+" is not a file.");
		}
	}
	
	/**
	 * This method performs some tests on the specified directory.
	 * After validating the string argument, it checks if the argument represents a valid directory.
	 * This means the directory exists and that it is a directory.
	 * 
	 * @param file name of the directory to validate.
	 * @param description Description of the string to be used in messages.
	 * @throws IllegalArgumentException thrown if any errors are found.
	 */
	private void testDirArg(String file, String description) throws IllegalArgumentException{
		testStringArg(file, description);
		
		File f = new File(file);
		
		if (!f.exists()){
			throw new IllegalArgumentException(description+" does not exist.");
		}
		
		if (!f.isDirectory()){
			throw new IllegalArgumentException(description+" is not a directory.");
		}
	}
	
	

}
