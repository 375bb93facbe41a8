package org.renvivel.ohs.instruments;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Validates and unpacks instrument package zip files. Instances are stateful: counters, report
 * text and temp dirs belong to one verifyIP run on one zip, so use a new instance per file.
 */
public class ZipUtils {
    
    public final static String cvsID_ = "$Id: ZipUtils.java 152164 2013-10-28 16:23:24Z jdoe $";

    // logging
    private static Logger stdlog_ = 
        Logger.getLogger(ZipUtils.class);
    
    // file seperator used on this platform
    private static final String sep = System.getProperty("file.separator");

    // file seperator used in zip file
    private static final String [] sepList = { "/", "\\" };

    // base temp dir for processing zip files
    private static String baseTmpDir_;

    // level 1 tmp file, e.g. /tmp/IPacMan1234
    private File tmpDirL1_;
    
    // top level directory in zip file
    private File rootDir_;
    
    // name of input zip file containing instrument package
    private String zipFile_;
    
    // parent dir, extracted from filename
    private String dir1_;

    // instrument inside current ip
    private Instrument instrument_;
    
    // number of tsf files
    private int numTSFs_;
    
    // number of files with warnings
    private int numWarnings_;
    
    // number of files with critical errors
    private int numCritical_;
    
    // string containing report
    private String report_;
    
    // header string
    private String reportHead_;
    
    // make a report or return an exception if error
    private boolean makeReport_;
    
    // true if all files in ip in correct dir structure
    private boolean dirStructureOk_;
    
    // true if dir1 name is correct
    private boolean dir1NameOk_;

    /**
     * Constructor.
     * 
     * @param zipFile name of input zip file containing instrument package
     */
    public ZipUtils (String zipFile) {
        zipFile_ = zipFile;
        numWarnings_ = 0;
        numCritical_ = 0;
        dirStructureOk_ = true;
        dir1NameOk_ = true;
        
        // Extract dir1 name from filename
        int startPos = zipFile_.lastIndexOf(sep) + 1;
        int dashPos = zipFile_.lastIndexOf("-");
        // Takes the text between the last platform separator and the last dash, e.g.
        // "/data/IRCS-1.01-pkg.zip" gives "IRCS-1.01". A name with no dash, or a dash before the
        // last separator, makes substring throw.
        dir1_ = zipFile_.substring(startPos, dashPos);
    }

    /**
     * Verifies an Instrument Package contained in an input zip file.
     * If the makeReport flag is set, any errors or warnings are recorded
     * in the instance variable 'report_'.
     * If the makeReport flag is not set, an exception is thrown on errors.
     * Returns the number of files with warnings.
     * 
     * @return the number of files with warnings
     */
    public int verifyIP (boolean makeReport) throws ZipUtilsException {
    	reportHead_ = "\nVerify Instrument Package\n\nFilename: " + zipFile_;
    	report_ = "\n\n\n";
    	makeReport_ = makeReport;
    	ZipFile zf = null;
		try {
			// A file that cannot be opened as a zip is always fatal, whatever makeReport says.
			zf = new ZipFile(zipFile_);
		} catch (IOException e) {
 		    stdlog_.error("Zip file error: " + e.getMessage());
		    String mesg = 
		    	"Error Verfying IP" + 
		    	"\n" + "Invalid Zip File";
		    throw new ZipUtilsException(mesg);
		}
		
		try {
		Enumeration<? extends ZipEntry> enu = zf.entries();
		
		// The entries are scanned twice, first for structure checks and then for TSFs, because an
		// Enumeration cannot be rewound.
		ZipEntry defaultISF_ze = basicChecks(enu);
		// A missing default.isf means a null entry here. That only happens in report mode if
		// basicChecks has turned reporting off, so err has already thrown.
		handleDefaultISF(zf, defaultISF_ze);
	
		enu = zf.entries();
		while (enu.hasMoreElements()) {
			ZipEntry ze = enu.nextElement();
			if (ze.getName().endsWith(".tsf")) {
				// verifyTSF needs instrument_ from handleDefaultISF, so every TSF is checked after
				// the ISF has been loaded.
				verifyTSF(zf, ze);
			}
		}
	
		// This is reached only when nothing threw. Every throwing path through err or
		// writeZipEntryToFile clears the temp dirs itself.
		removeTmpDirs();
		return numWarnings_;
		} finally {
			try {
				zf.close();
			} catch (IOException e) {
				stdlog_.error("Zip file error: " + e.getMessage());
			}
		}
	}
    
    /**
     * Returns the report containing errors and warnings from the
     * verifyIP() method.
     * 
     * @return The report
     */
    public String getReport () {
    	// numTSFs_ counts every ".tsf" entry from basicChecks, including any whose verification
    	// stopped the run early.
    	String summary = 
    		"\n\nNumber of TSF Files:        " + numTSFs_ + "\n" +
    		"Files with Warnings:        " + numWarnings_ + "\n" +
    		"Files with Critical Errors: " + numCritical_;
    	return reportHead_ + summary + report_;
    }
    
    /**
     * Extract files from InputStream and save locally.
     * If unzip is true, the zip entries are extracted into dir,
     * otherwise the stream is written unchanged to dir/zipFile.
     * 
     * @param is The input stream containing the files to be extracted
     * @param dir The directory where the extracted files are placed 
     * @param zipFile The filename
     * @param unzip If true, unzip the file
     * @throws IOException
     */
    public static void extract (
    		InputStream is, 
    		String dir, String zipFile, boolean unzip) throws IOException {
    	
    	if (unzip) {
        	File baseDir = new File(dir, "");
        	ZipInputStream zis = new ZipInputStream(is);
        	ZipEntry nextZipEntry;
        	while ((nextZipEntry = zis.getNextEntry()) != null) {
        		String fileName = nextZipEntry.getName();
        	    stdlog_.debug("next zipfile entry: " + fileName);

        	    // Directory and file names both go through entryFile, so a name like "../x" is
        	    // rejected with IOException and nothing is written outside dir.
        	    if (nextZipEntry.isDirectory()) {
    	    	    // create directory
        	    	File nextDir = entryFile(baseDir, fileName);
    	    	    if (!nextDir.exists()) {
    	    	        nextDir.mkdirs();
    	    	    }
        	    } else {
        	    	File nextFile = entryFile(baseDir, fileName);
        	    	File parentDir = nextFile.getParentFile();
        	    	if (!parentDir.exists()) {
        	    	    parentDir.mkdirs();
        	    	}
                    writeFileFromStream(zis, nextFile.toString());
        	    }
	    		// Closing each entry positions the stream at the next header even if
	    		// writeFileFromStream did not read it all.
	    		zis.closeEntry();
        	}
    		zis.close();
    	} else {
            // In the non-unzip branch the zipFile name is joined to dir without a containment
            // check.
            String f = dir + sep + zipFile;
    		writeFileFromStream(is, f);
        	is.close();
    	}
    }

    /**
     * Resolve a zip entry name against a base directory, making sure
     * the result stays inside that directory.
     *
     * @param base The base directory
     * @param name The zip entry name
     * @return The resolved file
     * @throws IOException if the entry resolves outside the base directory
     */
    private static File entryFile (File base, String name) throws IOException {
        // Both sides are made canonical, so symlinks and "..", "." segments are resolved before
        // the prefix test.
        File baseCanon = base.getCanonicalFile();
        File f = new File(base, name);
        File fCanon = f.getCanonicalFile();
        String basePath = baseCanon.getPath();
        // A trailing separator stops a sibling such as "/tmp/a2" from matching base "/tmp/a".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // An entry that resolves to the base directory itself, e.g. "./", is allowed.
        if (!fCanon.equals(baseCanon) && !fCanon.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        // Returns the non-canonical path; callers only need the check, not the resolved form.
        return f;
    }

    /**
     * If 'summary.idx' is found in 'zip', return a temp copy of the zip
     * without it, otherwise return 'zip' unchanged.
     */
    public static File removeSummaryIDX (File zip) throws ZipUtilsException {
     	
    	File f = null;
    	ZipFile zipFileIn = null;
    	ZipOutputStream zipFileOut = null;

    	try {
    		zipFileIn = new ZipFile(zip);
    		boolean found = false;
    		// The temp copy is made before the scan, so it is deleted again when no summary.idx is
    		// found.
    		f = File.createTempFile("ipacman", "zip");
    	
    		zipFileOut = new ZipOutputStream(
    			new BufferedOutputStream(new FileOutputStream(f)));

    		Enumeration<? extends ZipEntry> enu = zipFileIn.entries();
    		while (enu.hasMoreElements()) {
    			ZipEntry ze = enu.nextElement();
    	    
    			// remove 'summary.idx' from the zip file
    			if (ze.getName().endsWith("summary.idx")) {
    				found = true;
    				continue;
    			}

    			// Directory entries are dropped from the copy; only file entries are rewritten.
    			if (!ze.isDirectory()) {
    				// Reusing the source entry copies its name and metadata into the new archive.
    				// Its compressed size is dropped, as the output stream compresses afresh.
    				ze.setCompressedSize(-1);
    				zipFileOut.putNextEntry(ze);

    				InputStream inStr = zipFileIn.getInputStream(ze);
    				BufferedInputStream bis = new BufferedInputStream(inStr);
    				// read-write-read-write...
    				final int BUFFER = 1024;
    				byte [] data = new byte [BUFFER];
    				int count;
    				while ((count = bis.read(data, 0, BUFFER)) != -1) {
    					zipFileOut.write(data, 0, count);
    				}
    				bis.close();
    		    
    				// flush and close the ids
    				zipFileOut.closeEntry();
    			}
    		}
    		zipFileOut.close();
    		if (found) {
        		return f;
    		}

    		// no 'summary.idx' found	
    		f.delete();
    		return zip;
    	} 

    	catch (FileNotFoundException e) {
    		// A missing input file leaves no temp copy to clean up, because createTempFile has not
    		// yet run.
    		throw new ZipUtilsException(e.getMessage());
    	}
    	catch (IOException e) {
    		stdlog_.error(e.getMessage());
    		if (zipFileOut != null) {
    			try {
    				zipFileOut.close();
    			} catch (IOException e2) {
    				stdlog_.error(e2.getMessage());
    			}
    		}
    		if ((f != null) && f.exists()) {
    			f.delete();
    		}
    		throw new ZipUtilsException(e.getMessage());
    	}
    	finally {
    		if (zipFileIn != null) {
    			try {
    				zipFileIn.close();
    			} catch (IOException e) {
    				stdlog_.error(e.getMessage());
    			}
    		}
    	}
    }

    /**
     * Write content of input to file.
     * 
     * @param is The stream to be written
     * @param f The filename
     * @throws IOException 
     */
    private static void writeFileFromStream (InputStream is, String f) throws IOException {
	    FileOutputStream fos = new FileOutputStream(f);
	
	    BufferedInputStream bis = new BufferedInputStream(is);
	    BufferedOutputStream bos = 
	        new BufferedOutputStream(fos);
	    
	    int byte_read;
	
	    // Copies one byte at a time; the buffered wrappers keep this from being one system call
	    // per byte.
	    while ((byte_read = bis.read()) != -1) {
	        bos.write(byte_read);
	    }
	
	    bos.flush();
	    // Closing bos also closes fos, so the later fos calls act on an already closed stream.
	    bos.close();
	    fos.flush();
	    fos.close();
    }

    /**
     * Perform basic checks on the zip file.
     * An exception is thrown if there is a major problem.
     * 
     * The checks performed are as follows:
     *   
     *   1. Default isf exists
     *   2. Only one default isf exists
     *   3. At least one tsf exists
     *   4. No 'summary.idx' is present
     *   5. The level 1 directory of all tsf and isf files is named as the
     *      zip file name up to its last dash
     *   6. There are no directory levels below the level1 directory
     *      
     *  Warnings will be written to the report if the report option is true.
     *  
     * @throws ZipUtilsException
     */
    public ZipEntry basicChecks (Enumeration<? extends ZipEntry> enu)  throws ZipUtilsException {
		int numDirs = 0;
		int numDefISF = 0;
		int numEntries = 0;
		int numOthers = 0;
	
		numTSFs_ = 0;
		ZipEntry defaultISF_ze = null;
	
		while (enu.hasMoreElements()) {
		    ZipEntry ze = enu.nextElement();
		    numEntries++;
	
		    String name = ze.getName();
		    
		    stdlog_.debug("filename=" + name);

		    // count dirs, tsf and isf files, others
		    boolean tsfOrIsf = true;
		    if (ze.isDirectory()) {
		    	tsfOrIsf = false;
		    	numDirs++;
		    } 
		    else if (name.endsWith(".tsf")) {
		    	numTSFs_++;
		    }
		    else if (name.endsWith(sepList[0] + "default.isf") || 
		    		name.endsWith(sepList[1] + "default.isf")){
		    	defaultISF_ze = ze;
		    	numDefISF++;

		    	// This reports an error when the name is neither dir1_ + "/default.isf" nor the
		    	// same path with a backslash separator.
		    	if (dir1NameOk_ && 
		    			(!(name.equals(dir1_ + sepList[0] + "default.isf")) &&
		    				!(name.equals(dir1_ + sepList[1] + "default.isf")))) {
		    		err("default.isf must be in directory " + dir1_);
		    	}
		    } 
		    else if (name.endsWith("summary.idx")) {
		    	// In report mode this is only recorded, and the entry is not counted as TSF, ISF
		    	// or other.
		    	err(
			    	"Instrument Package contains 'summary.idx'" +
			    	"\n" + 
			    	"Please remove it to insert the IP in the database");
	    	}
		    else {
		    	numOthers++;
		    	tsfOrIsf = false;
		    }
	
		   // check that files are in correct dir naming structure
		   if (tsfOrIsf) {
			   // Only TSF and default.isf entries are held to the one-level dir1_ layout. Other
			   // files may sit anywhere.
			   checkDirStructure(name);
		   }
		}
	
		// summary
		stdlog_.debug("entries in Zip     = " + numEntries);
		stdlog_.debug("directories in Zip = " + numDirs);
		stdlog_.debug("isf files in Zip   = " + numDefISF);
		stdlog_.debug("tsf files in Zip   = " + numTSFs_);
		stdlog_.debug("other files in Zip = " + numOthers);
	
		if (numDefISF < 1) {
			// A zero or duplicate default.isf is always fatal. Turning off reporting makes err
			// throw, because the later steps need exactly one ISF.
			makeReport_ = false;		
			err("default.isf not present in zip file");
		} 
		else if (numDefISF > 1) {
			makeReport_ = false;		
			err("More than 1 default.isf found in zip file");
		} 
		else if (numTSFs_ == 0) {
			// No TSFs is only fatal when reporting is off. In report mode verification goes on
			// with an empty TSF loop.
			err("No tsf's present in zip file");
		}
		return defaultISF_ze;
    }
	
    /**
     * Create default.isf file in temp directory and load into Instrument object.
     * Add the Instrument information to the report.
     * 
     * @param zf
     * @param ze
     * @throws ZipUtilsException
     */
    private void handleDefaultISF (ZipFile zf, ZipEntry ze) throws ZipUtilsException {
		String filename = ze.getName();
		
		// A fresh temp root is created per verify run. TSFs extracted later reuse tmpDirL1_ and
		// rootDir_.
		makeTmpDir(filename);
		String ISFfile = writeZipEntryToFile(zf, ze);
		String ISFdir = 
			ISFfile.substring(0, ISFfile.lastIndexOf(sep));
		
		// create Instrument object
		try {
    		instrument_ = new Instrument(ISFdir, ISFfile);
    		String instrVerNumStr = instrument_.getVersion();
    		float instrVerNum = instrument_.getVersionNumber();
    		
        	// example dir1_: IRCS-1.01
    		stdlog_.debug("instrument_=" + instrument_.getInstrumentName());
    		stdlog_.debug("versionS=" + instrVerNumStr);
    		stdlog_.debug("versionF=" + instrVerNum);
    		
    		// example: 1.01
    		String verS = dir1_.substring(dir1_.lastIndexOf("-") + 1);
        	// A version suffix that is not a number is reported as an illegal version number.
        	float verF = Float.valueOf(verS).floatValue();

    		stdlog_.debug("dir1_=" + dir1_);
    		stdlog_.debug("verS=" + verS);
        	stdlog_.debug("verF=" + verF);
        	
        	if (instrVerNumStr == null) {
        		err("Version number missing in default.isf file");
        	} else {
        		// match 1.02 etc
        		RE regExp = new RE("^(0|[1-9][0-9]{0,3})\\.[0-9]{2}$");

	    		if (!regExp.isMatch(instrVerNumStr)) {
	            	err(
	            		"Illegal version number in default.isf file (" + instrVerNumStr + ")\n" +
	            		"Version number in default.isf should be " + verS);
	    		}
	    		// This is a string comparison, so "1.10" and "1.1" differ even though they are
	    		// equal as numbers.
	    		if (!verS.equals(instrVerNumStr)) {
	            	err(
	            		"Version number error:\nThe version number in the default.isf file (" + 
	            		instrVerNumStr + ") and\n" +
	            		"the version number of the first level directory (" + verS + ")\n" +
	            		"should be exactly the same");
	    		}
        	}
    	} 
		catch (NumberFormatException e) {
    	    err("Illegal version number in first level directory name: " + dir1_);
		}
		catch (IOException e) {
    		// Without an Instrument the TSF checks cannot run, so this error is always fatal.
    		deleteFile(ISFfile);
    		makeReport_ = false;
    	    err("default.isf error: " + e.getMessage());
    	}
    	catch (REException e) {
 		    stdlog_.error("RegExp error: " + e.getMessage());
    	    err("An error occurred while checking version number in default.isf");
    	}
	
		deleteFile(ISFfile);
		if (instrument_ != null)
			report_ += instrument_.toEngString() + "\n\n\n";
	}
	
    /**
     * Verify the meta information in the tsf file. 
     * 
     * @param zf
     * @param ze
     * @throws ZipUtilsException
     */
    private void verifyTSF (ZipFile zf, ZipEntry ze) throws ZipUtilsException {
		String tsfName = ze.getName();
	
		String TSFfile = writeZipEntryToFile(zf, ze);
	
		
		try {
			TemplateSignatureMetaData tsmd = 
		    	new TemplateSignatureMetaData(TSFfile, instrument_);
			// The temp TSF is deleted as soon as it is parsed. If the parse throws IOException,
			// the file is left for removeTmpDirs.
			deleteFile(TSFfile);
			report_ += tsmd.toEngString() + "\n";
			if (tsmd.getWarningStatus()) {
				numWarnings_++;
			}
			if (tsmd.getCriticalStatus()) {
				numCritical_++;
				// In report mode critical and bad-name files are only counted or listed through
				// tsmd's own report text.
				if (!makeReport_) {
					err("Critical status: " + tsfName);
				}
			}
			if (!tsmd.isValidTemplateName()) {
				if (!makeReport_) {
					err("Invalid template name: " + tsfName);
				}
			}
		}
		catch (IOException e) {
		    err("File IO error: " + e.getMessage());
		}
    }
	
	/**
     * Create a temp directory and set the instance variable tmpDirL1_
     * to the current unique name. Also, set rootDir_ to top level 
     * directory found in the zip file.
     *
     * @param filename The file in the input zip file
     */
    public void makeTmpDir (String filename) {
        // Create top level tmp dir
        tmpDirL1_ = makeNewTmpDir();
    
        // Create directory structure from filename
        
        // Extract directory name
        int slashPos = 0;
        for (int i = 0; i < sepList.length; i++) {
        	slashPos = filename.indexOf(sepList[i]);
        	// The test is > 0, so a leading separator at index 0 is skipped and the other
        	// separator is tried. When neither is found, indexOf returns -1, which is clamped
        	// below.
        	if (slashPos > 0) {
        		break;
        	}
        }
        if (slashPos < 0) {
            slashPos = 0;
        }
        // For "IRCS-1.01/default.isf" this gives "IRCS-1.01". A name without a separator gives "",
        // so rootDir_ is tmpDirL1_ itself.
        String newDir =
            filename.substring(0, slashPos);

        // Create new directory
        String dirName = tmpDirL1_ + sep + newDir;
        rootDir_ = new File(dirName);
        rootDir_.mkdir();
    }

    /**
     * Create a new temp directory.
     *
     * @return The new directory File
     */
    public static File makeNewTmpDir () {
    	int count = 0;

    	File newDirF;
    	do {
    		String newDir =
    			baseTmpDir_ + "IPacMan" + (count++);
    		newDirF = new File(newDir);
    	} while (newDirF.exists());
    	newDirF.mkdir();
    	return newDirF;
    }

    /**
     * Check that there are no dir levels below the level 1 directory.
     * Also check that the level 1 dir is called dir1_.
     *
     * Returns first index of separator.
     * 
     * @param filename The current file in the input zip file
     */
    private int checkDirStructure (String filename) throws ZipUtilsException {
        // find file separator in filename
        int slashPos = 0;
        String currSep = sep;
        for (int i = 0; i < sepList.length; i++) {
	        slashPos = filename.indexOf(sepList[i]);
        	if (slashPos > 0) {
        		currSep = sepList[i];
        		break;
        	}
        }
        if (slashPos < 0) {
        	slashPos = 0;
        }
        
        // A file is valid when its first separator is also its last. A bare name with no separator
        // gives 0 against -1 and is flagged.
        if (dirStructureOk_ && (slashPos != filename.lastIndexOf(currSep))) {
        	dirStructureOk_ = false;
            err("Illegal directory structure in zip file " + filename);
        }
        
        // Only the first bad directory name is reported; later files are not checked once the flag
        // is cleared.
        if (dir1NameOk_ && !(filename.startsWith(dir1_ + currSep))) {
 		    stdlog_.error("dir1_=" + dir1_);
 		    stdlog_.error("file=" + filename);
        	dir1NameOk_ = false;
        	err(
               	"Illegal name for first level directory: " + 
               	filename.substring(0, slashPos) +
    		    "\nFirst level directory should be called: " + dir1_ +
    		    "\nfor all 'tsf' and 'isf' files in this Instrument Package");
        }
        
        return slashPos;
    }
    
    /**
     * Read zip entry and write it to a temp file. ZipEntry's can not be reused.
     *
     * @param zf The zip file
     * @param ze The ZipEntry to write
     * @return The filename that the zip entry is written to
     */
    public String writeZipEntryToFile (ZipFile zf, ZipEntry ze) throws ZipUtilsException{
        // Entries are written under tmpDirL1_ with their zip path, so their parent directory must
        // already exist. makeTmpDir creates only the first level.
        String tmpFile = tmpDirL1_ + sep + ze.getName();
        try {
            // Run only for the containment check. An escaping name is always fatal, even in report
            // mode.
            entryFile(tmpDirL1_, ze.getName());
        }
        catch (IOException e) {
            removeTmpDirs();
            err1("File IO error: " + e.getMessage());
        }
        try {
            BufferedOutputStream buffW =
                new BufferedOutputStream(new FileOutputStream(tmpFile));
            InputStream is = zf.getInputStream(ze);
            BufferedInputStream bis = new BufferedInputStream(is);
            int aByte;
            int count = 0;
            while ((aByte = bis.read()) != -1) {
                buffW.write(aByte);
                count++;
            }
            bis.close();
            buffW.close();
            stdlog_.debug(
                "wrote " + count + " bytes to " + tmpFile);
        } 
        catch (IOException e) {
        	deleteFile(tmpFile);
        	err("File IO error: " + e.getMessage());
        }
        return tmpFile;
    }

    /**
     * Delete a file.
     *
     * @param file_ The file to delete
     */
    public void deleteFile (String file_) {
        File f = new File(file_);
        if (f.exists()) {
            if (!f.delete()) {
 		        stdlog_.error(
                    "file IO error: can't delete " + file_);
            }
        } 
        else {
 		    stdlog_.debug(
                    "can't delete: file doesn't exist: " + file_);
        }
    }
 
    /**
     * Recursively delete the tmp directory structure containing the extracted zip files.
     * Call this only after doing all processing on the zip file contents.
     */
    public void removeTmpDirs () {
        delTree(tmpDirL1_);
    }
    
    /**
     * Delete whole file tree.
     *
     * @param file The directory level to delete
     */
    private void delTree(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
        	stdlog_.debug("deleting directory: " + file.toString());
        	File dir[] = file.listFiles();
        	// listFiles can return null if the directory cannot be read.
        	for (int i = 0; i < dir.length; i++) {
        		delTree(dir[i]);
        	}
        	file.delete();
        } 
        else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Log an error message and add it to the report.
     * Throw an exception too, unless the make report option is true.
     * 
     * @param message The error message
     * @throws ZipUtilsException
     */
    private void err (String message) throws ZipUtilsException {
		stdlog_.error(message);
		report_ += message + "\n\n\n";
		// Cleanup happens before throwing, so callers never have to delete temp dirs after an
		// exception from err.
		if (!makeReport_) {
		    removeTmpDirs();
		    throw new ZipUtilsException(message);
		}
    }

    /**
     * Log an error message and throw an exception.
     * 
     * @param message The error message
     * @throws ZipUtilsException
     */
	private static void err1 (String message) throws ZipUtilsException {
		stdlog_.error(message);
		throw new ZipUtilsException(message);
    }
  
	/**
	 * Set the base temp folder used for processing ipacs, after checking
	 * that it exists and that folders can be created and deleted in it.
	 * Throw an exception if problem occurs.
	 * 
	 * @param newDir The folder to use for processing ipacs
	 * @throws ZipUtilsException
	 */
	public static void setTmpDir (String newDir) throws ZipUtilsException {
		// A null or blank name always throws here, before trim would hit null.
		if ((newDir == null) || newDir.trim().equals("")) {
			err1("Folder name was not given");
		} 
		newDir = newDir.trim();
		if (!newDir.endsWith(sep)) {
			newDir += sep;
		}
	
		// test that folder and files can be created and deleted
		File f = new File(newDir);
		if (!f.exists()) {
			err1("Temp folder [" + newDir + "] does not exist");  
		}
		String dirName = newDir + "IPacMan-temp-test-dir";
		stdlog_.debug("creating & deleting directory: " + dirName);
		File testDir = new File(dirName);
    	// The probe must both create and remove a directory, proving that makeNewTmpDir and
    	// delTree can work there.
    	if (testDir.mkdir() && testDir.delete()) {
     		stdlog_.debug(dirName + " created & deleted ok");
     	} else {
     		stdlog_.error("failed to create and delete " + dirName);
     		err1("Could not create files in temp folder " + newDir);
     	}
		// This is a static setting shared by every instance, and it must be set before any
		// verification.
		baseTmpDir_ = newDir;
		stdlog_.debug("baseTmpDir_=[" + baseTmpDir_ + "]");
	}

}
