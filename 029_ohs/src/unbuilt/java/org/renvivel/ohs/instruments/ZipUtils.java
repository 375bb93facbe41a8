/*
 * Checks an instrument package zip before it goes into a database, and offers static helpers to
 * unpack a stream and to strip summary.idx entries. verifyIP first scans entry names in
 * basicChecks. It then writes default.isf to a scratch folder to build an Instrument and compares
 * its version with the zip file name. After that it writes each .tsf entry there and builds its
 * metadata against that Instrument. Findings pile up in report_ through err, which in report mode
 * only records them and otherwise deletes the scratch tree and throws on the first one. The
 * scratch tree lives under the static base folder that setTmpDir sets for all instances.
 */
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
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

public class ZipUtils {
    public static final String cvsID_ = "$Id: ZipUtils.java,v 1.19 2003/07/02 17:23:25 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(ZipUtils.class);

    private static final String sep = File.separator;
    /**
     * Set only by setTmpDir and always ends in the separator, so makeNewTmpDir can append names
     * straight onto it.
     */
    private static String baseTmpDir_;

    /**
     * Numbered scratch folder for one verification; holds copies of entries until removeTmpDirs
     * deletes it.
     */
    private File tmpDirL1_;
    private File rootDir_;

    private String zipFile_;
    /**
     * Expected first-level directory name, taken from the zip file name; the text after its last
     * "-" is the expected version.
     */
    private String dir1_;
    private Instrument instrument_;

    private int numTSFs_;
    private int numWarnings_;
    private int numCritical_;
    private int numInvalidTemplateNames_;
    private String report_;
    private String reportHead_;
    /**
     * When true, err records problems and carries on; when false, the first problem aborts with
     * ZipUtilsException. basicChecks and handleDefaultISF can switch it off.
     */
    private boolean makeReport_;

    /**
     * These flags make each kind of layout problem be reported once, however many entries share
     * it.
     */
    private boolean dirStructureOk_;
    private boolean dir1NameOk_;
 
    public ZipUtils(String zipFile) {
        zipFile_ = zipFile;
	numWarnings_ = 0;
	numCritical_ = 0;
	numInvalidTemplateNames_ = 0;
	dirStructureOk_ = true;
	dir1NameOk_ = true;
   	// With "/" as separator, "/data/INST-1.23-ip.zip" gives start 6, the last "-" at 15, and dir1_
   	// "INST-1.23". A name with no "-" after its last separator makes substring throw
   	// StringIndexOutOfBoundsException.
   	int start = zipFile_.lastIndexOf(sep) + 1;
 	int end = zipFile_.lastIndexOf("-");
	dir1_ =  zipFile_.substring(start, end);
    }
 
 
    /**
     * Returns the number of template files with warnings. In report mode errors are only collected
     * for getReport; otherwise any error throws. The zip is closed in finally on every path.
     */
    public int verifyIP(boolean makeReport) throws ZipUtilsException {
	reportHead_ =  "\nVerify Instrument Package\n\n" +
                       "Filename: " + zipFile_;
	report_ = "\n\n\n";
	makeReport_ = makeReport;

        ZipEntry ZEisf = null;
	ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile_);
        } catch (IOException e) {
            stdlog_.error("Zip file error: " + e.getMessage());
            throw new ZipUtilsException("Error Verfying IP\n" + 
                                        "Invalid Zip File");
        }
	try {
	ZEisf = basicChecks(zf.entries());
	// basicChecks clears makeReport_ and throws unless there is exactly one default.isf, so ZEisf
	// is not null here.
	handleDefaultISF(zf, ZEisf);
        // A fresh enumeration is needed because basicChecks used up the first one.
        Enumeration z = zf.entries();
        while (z.hasMoreElements()) {
            ZipEntry tsf = (ZipEntry)z.nextElement();
	    if (!tsf.getName().endsWith(".tsf")) continue;
	    verifyTSF(zf, tsf);
        }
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
     * Meant for after verifyIP: the counts and report text come from the last verification.
     */
    public String getReport() {
	String head = "\n\n" +
		      "Number of TSF Files:        " + numTSFs_   + "\n" +	
	  	      "Files with Warnings:        " + numWarnings_   + "\n" +	
		      "Files with Critical Errors: " + numCritical_;
	return reportHead_ + head + report_;
    }


    /**
     * With isZipFile each entry is written under baseTmpDir at its relative path; otherwise the
     * whole stream becomes one file named fileName. The input stream is closed in both cases.
     */
    public static void extract(InputStream is, String baseTmpDir,
                               String fileName, boolean isZipFile)
                               throws IOException {

        if (isZipFile) {
	   ZipInputStream zipis = new ZipInputStream(is);
	   ZipEntry entry;
	   while((entry = zipis.getNextEntry()) != null) {
	      String name = entry.getName();
	      // Names such as "../x" that resolve outside the base folder are refused, and the stream
	      // is closed before throwing.
	      if (!isInside(baseTmpDir + sep, baseTmpDir + sep + name)) {
		 zipis.close();
		 throw new IOException("Illegal file name in zip file: " + name);
	      }
	      if (entry.isDirectory()) {
		 makeDirs(baseTmpDir + sep + name);
	      } else {
		// Entry names use "/" whatever the platform, so they are split on it.
		int i = name.lastIndexOf('/');
		// Archives need not list folder entries, so the parent is made first: "a/b/c.tsf" gives
		// "a/b", a bare "c.tsf" gives "" and so just the base.
		String d = (i == -1) ? "" : name.substring(0, i);
		makeDirs(baseTmpDir + sep + d);
		// writeFileFromStream leaves its input open, so zipis survives for the next entry; reads
		// end with -1 at the end of the current entry.
		writeFileFromStream(zipis, baseTmpDir + sep + name);
	      }
	      zipis.closeEntry();
	   }
	   zipis.close();
        } else {
	   writeFileFromStream(is, baseTmpDir + sep + fileName);
	   is.close();
        }
    }

    /**
     * Copies every file entry except those ending in summary.idx into a new temporary zip;
     * directory entries are not copied. The copy is returned only if something was dropped;
     * otherwise it is deleted and f itself is returned.
     */
    public static File removeSummaryIDX(File f) throws ZipUtilsException {
	File tmpFile = null;
	ZipFile inZip = null;
	ZipOutputStream outZip = null;
	try {
	    inZip = new ZipFile(f);
	    boolean hasSummaryIDX = false;
	    tmpFile = File.createTempFile("ipacman", "zip");
	    outZip = 
		new ZipOutputStream(new BufferedOutputStream(
				    new FileOutputStream(tmpFile)));
	    Enumeration files = inZip.entries();
	    while (files.hasMoreElements()) {
	       ZipEntry ze = (ZipEntry)files.nextElement();
	       if (ze.getName().endsWith("summary.idx")) {
		   hasSummaryIDX = true;
		   continue;
	       }
	       if (ze.isDirectory()) continue;
	       // The input entry is reused, so its name and metadata go with it into the new archive.
	       // Its compressed size is dropped, as the output stream compresses afresh.
	       ze.setCompressedSize(-1);
	       outZip.putNextEntry(ze);
	       InputStream fis = inZip.getInputStream(ze);
	       BufferedInputStream bis = new BufferedInputStream(fis);
	       // The last read may fill less than the buffer, so only the n bytes read are written.
	       final int max = 1024;
	       byte[] buf = new byte[max];
	       int n;
	       while ((n = bis.read(buf, 0, max)) != -1) {
			outZip.write(buf, 0, n);
	       }
	       bis.close();
	       outZip.closeEntry();
	    }
	    outZip.close();
	    if (hasSummaryIDX) return tmpFile;
	    tmpFile.delete();
	    return f;
	} catch (FileNotFoundException e) {
	   throw new ZipUtilsException(e.getMessage());
	} catch (IOException e) {
	    stdlog_.error(e.getMessage());
	    // The output is closed before the temp file is deleted.
	    if (outZip != null) {
		try {
		    outZip.close();
		} catch (IOException e2) {
		    stdlog_.error(e2.getMessage());
		}
	    }
	    if (tmpFile != null && tmpFile.exists()) {
		tmpFile.delete();
	    }
	    throw new ZipUtilsException(e.getMessage());
	} finally {
	    if (inZip != null) {
		try {
		    inZip.close();
		} catch (IOException e) {
		    stdlog_.error(e.getMessage());
		}
	    }
	}
    }
	
    /**
     * Copies byte by byte until -1 and closes only the output side; the caller keeps ownership of
     * is.
     */
    private static final void writeFileFromStream(InputStream is,
					    String fileName)
					    throws IOException {
	FileOutputStream fos =  new FileOutputStream(fileName);
	BufferedInputStream bin = new BufferedInputStream(is);
	BufferedOutputStream bos = new BufferedOutputStream(fos);

	int i;
	int b;
	for (i = 0; (b = bin.read()) != -1; i++) {
	   bos.write(b);
	}
	bos.flush();
	bos.close();
	fos.flush();
	fos.close();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing: base "/tmp/a" with
     * "/tmp/a/../b" gives "/tmp/b", so false. The trailing separator on the prefix keeps "/tmp/ab"
     * from counting as inside "/tmp/a".
     */
    private static boolean isInside(String baseDir, String path)
				    throws IOException {
	String base = new File(baseDir).getCanonicalPath();
	String target = new File(path).getCanonicalPath();
	String prefix = base.endsWith(sep) ? base : base + sep;
	return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Makes each missing folder along the absolute path, top down: "/x/y/z" tries "/x", "/x/y",
     * then "/x/y/z". Returns at once if the whole path exists.
     */
    private static final void makeDirs(String dirName) {
	File dir = new File(dirName);
	if (dir.exists()) return;
	String absDirName = dir.getAbsolutePath();
	StringTokenizer st = new StringTokenizer(absDirName, sep);
	String pathName = "";
	while (st.hasMoreTokens()) {
	   String token = st.nextToken();
	   pathName += sep + token;
	   File f = new File(pathName);
	   if (!f.exists()) {
	      f.mkdir();
	   }
	}
    }

    /**
     * Looks only at entry names, not data, and returns the last default.isf entry seen. numTSFs_
     * is reset and recounted here for the report.
     */
    public ZipEntry basicChecks(Enumeration z) throws ZipUtilsException {
        int countDIRs = 0;    // number of directories
        int countISFs = 0;    // number of isf files found
        int countEnties = 0;  // number of entries in zip file
        int countRest = 0;    // number of entries not 'dir', 'tsf', 'isf'
	numTSFs_ = 0;	  // number of tsf files found

        ZipEntry ZEisf = null;
        while (z.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)z.nextElement();
	    countEnties++;
            String name = ze.getName();
	    stdlog_.debug("filename=" + name);
	    // Only .tsf, default.isf and summary.idx entries have their place in the tree checked;
	    // folders and other files do not.
	    boolean checkDir = true;
            if (ze.isDirectory()) {
                countDIRs++;
		checkDir = false;
	    } else if (name.endsWith(".tsf")) {
                numTSFs_++;
            } else if (name.endsWith("/default.isf")) {
                ZEisf = ze;
                countISFs++;
		// Skipped once a wrong first-level name has already been reported.
		if (dir1NameOk_ &&
                    !name.equals(dir1_ + "/default.isf")) {
		         err("default.isf must be in directory " + dir1_);
		}
            } else if (name.endsWith("summary.idx")) {
                // summary.idx is always an error here; removeSummaryIDX can strip it from an
                // archive.
                err("Instrument Package contains 'summary.idx'\n" +
                    "Please remove it to insert the IP in the database");
            } else {
                countRest++;
		checkDir = false;
            }
	    if (checkDir) {
              checkDirStructure(name);
	    }
        }
        stdlog_.debug("entries in Zip     = " + countEnties);
        stdlog_.debug("directories in Zip = " + countDIRs);
        stdlog_.debug("isf files in Zip   = " + countISFs);
        stdlog_.debug("tsf files in Zip   = " + numTSFs_);
        stdlog_.debug("other files in Zip = " + countRest);

        // check for valid contents:
        //    there must be 1 default.isf file
        //    there must be 1 or more template (tsf) files
        if (countISFs < 1) {
            // With zero or several isf files there is no single Instrument to check against, so
            // err is made to throw even in report mode.
            makeReport_ = false;
	    err("default.isf not present in zip file");
        } else if (countISFs > 1) {
            makeReport_ = false;
	    err("More than 1 default.isf found in zip file");
        } else if (numTSFs_ == 0) {
	    err("No tsf's present in zip file");
        }

        return ZEisf;
    }


    /**
     * Writes default.isf into scratch, builds instrument_ from it and checks its version text
     * against the one in dir1_. It then deletes the copy and appends the instrument's description
     * to the report.
     */
    private final void handleDefaultISF(ZipFile zf, ZipEntry isf)
					throws ZipUtilsException {

	// Makes the scratch root plus the entry's first-level folder so the copy can be written at its
	// zip path.
	makeTmpDir(isf.getName());
	String isfName = writeZipEntryToFile(zf, isf);
	String dir = isfName.substring(0, isfName.lastIndexOf("/"));
	try {
	    instrument_ = new Instrument(dir, isfName);

	    String versionS = instrument_.getVersion();
	    float versionF = instrument_.getVersionNumber();
	    stdlog_.debug("instrument_=" + instrument_.getInstrumentName());
	    stdlog_.debug("versionS=" + versionS);
	    stdlog_.debug("versionF=" + versionF);

	    // The expected version is the text after the last "-" of the directory name, so
	    // "INST-1.23" gives "1.23". Text that is not a number is reported as an illegal version
	    // number.
	    int start = dir1_.lastIndexOf("-") + 1;
	    String verS = dir1_.substring(start);
	    // verF only rejects non-numbers: NumberFormatException jumps past the checks below. The
	    // comparison itself is by text, so "1.2" in the isf does not match "1.20" from the
	    // directory.
	    float verF  = Float.valueOf(verS).floatValue();
	    stdlog_.debug("dir1_=" + dir1_);
	    stdlog_.debug("verS=" + verS);
	    stdlog_.debug("verF=" + verF);

            if (versionS == null) {
                err("Version number missing in default.isf file");
            } else {
	      // Accepts 0 or one to four digits with no leading zero, then a dot and exactly two
	      // digits: "1.23" and "1000.00" pass; "01.23", "1.2" and "12345.00" fail.
	      RE pattern = new RE("^(0|[1-9][0-9]{0,3})\\.[0-9]{2}$");
              if (!pattern.isMatch(versionS)) {
                err("Illegal version number in default.isf file (" + 
                            versionS + ")\n" +
                    "Version number in default.isf should be " + verS);
              }
              if (!verS.equals(versionS)) {
                err("Version number error:\n" +
                        "The version number in the default.isf file (" + 
                        versionS + ") and\nthe version number of the " +
                        "first level directory (" + verS + ")\n" +
                        "should be exactly the same");
              }
	    }
	} catch (NumberFormatException e) {
	    err("Illegal version number in first level directory name: " + dir1_);
	} catch (IOException e) {
	    deleteFile(isfName);
	    // Without an Instrument the TSF checks cannot run, so this error is always fatal.
	    makeReport_ = false;
	    err("default.isf error: " + e.getMessage());
	} catch (REException e) {
            stdlog_.error("RegExp error: " + e.getMessage());
            err("An error occurred while checking version number in " +
                "default.isf");
        }
	deleteFile(isfName);
	if (instrument_ != null)
	    report_ = report_ + instrument_.toEngString() + "\n\n\n";
    }

    /**
     * Writes the tsf into scratch, builds its metadata against instrument_ and appends its
     * description, then tallies warnings, critical status and invalid names. Without report mode,
     * a critical status or an invalid name aborts through err.
     */
    private final void verifyTSF(ZipFile zf, ZipEntry tsf) 
				 throws ZipUtilsException {
	String tsfName = tsf.getName();
	String fileName = writeZipEntryToFile(zf, tsf);
	try {
	    TemplateSignatureMetaData tsfmd = 
		new TemplateSignatureMetaData(fileName, instrument_);
	    // On IOException this line is skipped and the copy stays until removeTmpDirs.
	    deleteFile(fileName);
	    report_ = report_ + tsfmd.toEngString() + '\n';
	    if (tsfmd.getWarningStatus()) numWarnings_++;
	    if (tsfmd.getCriticalStatus()) {
		numCritical_++;
		if (!makeReport_)  {
		    err("Critical status: " + tsfName);
		}
	    }
	    if (!tsfmd.isValidTemplateName()) {
		numInvalidTemplateNames_++;
		if (!makeReport_)  {
		    err("Invalid template name: " + tsfName);
		}
	    }
	} catch (IOException e) {
	    err("File IO error: " + e.getMessage());
	}
    }

    /**
     * Each call makes a new numbered scratch root. The subfolder is the text before the first "/",
     * so pathName must contain one, as the "/default.isf" names passed here do.
     */
    public void makeTmpDir(String pathName) {
        tmpDirL1_ = makeNewTmpDir();
	String L2 = pathName.substring(0, pathName.indexOf("/"));
	String name = tmpDirL1_ + sep + L2;
	rootDir_ = new File(name);
	rootDir_.mkdir();
    }

    /**
     * Tries baseTmpDir_ + "IPacMan0", then "IPacMan1", and so on, and creates the first that does
     * not exist.
     */
    public static File makeNewTmpDir() {
	int i = 0;
	File tmpDir;
	do { 
	    String tmpDirName = baseTmpDir_ + "IPacMan" + i++;
	    tmpDir = new File(tmpDirName);
	} while (tmpDir.exists());
	tmpDir.mkdir();
	return tmpDir;
    }

    // Returns the position of the first separator in the entry name.
    private final int checkDirStructure(String tsf) throws ZipUtilsException {

	int i = tsf.indexOf("/");
        // The first and last "/" differ only when there are two or more, as in
        // "INST-1.23/sub/a.tsf" (9 against 13). A name with no "/" gives -1 for both and passes.
        if (dirStructureOk_ && i != tsf.lastIndexOf("/")) {
	    // first directory has subdirectories
	    dirStructureOk_ = false;
	    err("Illegal directory structure in zip file");
        }
        if (dir1NameOk_ && !tsf.startsWith(dir1_ + "/")) {
	    stdlog_.error("dir1_=" + dir1_);
	    stdlog_.error("file=" + tsf);
	    dir1NameOk_ = false;
	    err("Illegal name for first level directory: " +
                tsf.substring(0, Math.max(i, 0)) + "\n" + 
                "First level directory should be called: " + dir1_ +
                "\nfor all 'tsf' and 'isf' files in this Instrument Package");
        }
	return i;
    }


    /**
     * Copies the entry to the same relative path under tmpDirL1_ and returns that path. In report
     * mode a failed copy is logged, the partial file is deleted, and the path is still returned.
     */
    public String writeZipEntryToFile(ZipFile zf, ZipEntry ze)
				      throws ZipUtilsException {

    	    String name = tmpDirL1_ + sep + ze.getName();
	    BufferedOutputStream out;
	    try {
		// err1 throws in every mode, so a path escaping the scratch root always aborts, after the
		// tree is removed.
		if (!isInside(String.valueOf(tmpDirL1_), name)) {
		    removeTmpDirs();
		    err1("Illegal file name in zip file: " + ze.getName());
		}
		out = new BufferedOutputStream( new FileOutputStream(name));
		InputStream is = zf.getInputStream(ze);
		BufferedInputStream bin = new BufferedInputStream(is);
		int i;
		int b;
		// Each byte is copied as it is.
		for (i = 0; (b = bin.read()) != -1; i++) {
		    out.write(b);
		}
		bin.close();
		out.close();
		stdlog_.debug("wrote "+ i + " bytes to " + name);
	    } catch (IOException e) {
		deleteFile(name);
		err("File IO error: " + e.getMessage());
	    }
	    return name;
    }

    public void deleteFile(String fileName) {
	File f = new File(fileName);
	if (!f.exists()) {
	   stdlog_.debug("can't delete: file doesn't exist: " + fileName);
	   return;
	}
	if (!f.delete()) {
	    stdlog_.error("file IO error: can't delete " + fileName);
	}
    }

    public void removeTmpDirs() {
	delTree(tmpDirL1_);
    }

    /**
     * Children go first, because File.delete fails on a non-empty folder.
     */
    private final void delTree(File f) {
	if (f == null) return;
	if (f.isDirectory()) {
	    stdlog_.debug("deleting directory: " + f.toString());
	    File[] files = f.listFiles();
	    for(int i = 0; i < files.length; i++) {
		delTree(files[i]);
	    }
	    f.delete();
	} else {
	    if (f.exists()) f.delete();
	}
    }

    /**
     * Each error is logged and appended, three newlines apart. In report mode control returns to
     * the caller, which carries on with the next check.
     */
    private final void err(String errString) throws ZipUtilsException {
	stdlog_.error(errString);
	report_ = report_ + errString + "\n\n\n";
	if (!makeReport_) {
	    removeTmpDirs();
	    throw new ZipUtilsException(errString);
	}
    }
	
    /**
     * Static, so static methods can use it; always throws and leaves report_ unchanged.
     */
    private static final void err1(String errString) throws ZipUtilsException {
	stdlog_.error(errString);
	throw new ZipUtilsException(errString);
    }

    /**
     * The folder must be non-blank, must exist, and must let a folder be made and removed in it.
     * The stored value is trimmed and ends in the separator.
     */
    public static void setTmpDir(String tmpDir) throws ZipUtilsException {
	// err1 always throws, so trim below never runs on null.
	if (tmpDir == null || tmpDir.trim().equals("")) {
	    err1("Folder name was not given");
	}
        String tmpD = tmpDir.trim();
        if (!tmpD.endsWith(sep)) tmpD = tmpD + sep;
	if (!new File(tmpD).exists()) {
	    err1("Temp folder [" + tmpD + "] does not exist");
	}

	// Test creating/deleting a directory in this folder.
	String testDir = tmpD + "IPacMan-temp-test-dir";
	stdlog_.debug("creating & deleting directory: " + testDir);
	File d = new File(testDir);
	// With &&, delete is only tried when mkdir succeeded.
	if (d.mkdir() && d.delete()) {
	    stdlog_.debug(testDir + " created & deleted ok");
	} else {
	    stdlog_.error("failed to create and delete " + testDir);
	    err1("Could not create files in temp folder " + tmpD);
	}

	baseTmpDir_ = tmpD;
	stdlog_.debug("baseTmpDir_=[" + baseTmpDir_ + "]"); 
    }

}
