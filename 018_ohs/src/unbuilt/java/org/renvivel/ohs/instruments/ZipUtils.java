/*
 * Checks an instrument package zip and builds a text report of what it finds. The constructor
 * works out the expected first-level directory from the file name. verifyIP then runs basicChecks
 * over all entries and extracts default.isf into a fresh temp directory to build an Instrument. It
 * then extracts each .tsf and checks it against that Instrument, adding to report_ as it goes. err
 * records each problem and, when reporting is off, removes the temp directories and throws;
 * makeNewTmpDir builds its names from the static base folder that setTmpDir stores. extract is a
 * separate static helper that unpacks a zip stream, or copies a plain stream, into a directory.
 */
package org.renvivel.ohs.instruments;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;

public class ZipUtils {

    private static Category stdlog_ = Category.getInstance(ZipUtils.class);

    private static final String sep = File.separator;
    private static String baseTmpDir_; // will be set with setTmpDir()
    /**
     * The per-run temp directory; rootDir_ is its subdirectory named after the zip's first-level
     * directory.
     */
    private File tmpDirL1_;
    private File rootDir_;
    private String zipFile_;
    private String dir1_;
    private Instrument instrument_;
    /**
     * numTSFs_ is reset in basicChecks, but the other counters are zeroed only in the constructor,
     * so they add up across verifyIP calls on one instance.
     */
    private int numTSFs_, numWarnings_, numCritical_, numInvalidTemplateNames_;
    private String report_, reportHead_;
    /**
     * When makeReport_ is true, err records the problem and carries on; when false, it throws. The
     * two Ok flags latch to false, so each structure problem is reported once.
     */
    private boolean makeReport_, dirStructureOk_, dir1NameOk_;

    public ZipUtils(String zipFile) {
        stdlog_.debug("ZipUtils ctor: " + zipFile);
        zipFile_ = zipFile;
        numWarnings_ = 0;
        numCritical_ = 0;
        numInvalidTemplateNames_ = 0;
        dirStructureOk_ = true;
        dir1NameOk_ = true;
        // expected first level directory: file name up to the last '-'
        int i = zipFile_.lastIndexOf(sep) + 1;
        int j = zipFile_.lastIndexOf("-");
        // Example: "/pkgs/foo-1.2-7.zip" gives i just past the last separator and j at the last
        // '-', so dir1_ is "foo-1.2". A name with no '-' after the separator makes substring throw
        // StringIndexOutOfBoundsException.
        dir1_ = zipFile_.substring(i, j);
    }

    /**
     * Returns how many TSF files raised warnings; mR chooses report mode rather than
     * stop-at-first-error mode.
     */
    public int verifyIP(boolean mR)
            throws ZipUtilsException {
        stdlog_.debug("ZipUtils.verifyIP: mR=" + mR);
        reportHead_ = "\n" + "Verify Instrument Package\n" + "\n" + "Filename: " + zipFile_;

        // The report is rebuilt on each call; getReport joins it with reportHead_ and the
        // counters.
        report_ = "\n" + "\n" + "\n";
        makeReport_ = mR;

        ZipEntry defZipEntry = null;
        ZipFile zFile;
        try {
            zFile = new ZipFile(zipFile_);
        } catch (IOException e) {
            stdlog_.error("Zip file error: " + e.getMessage());
            throw new ZipUtilsException("Error Verfying IP\n"
                    + "Invalid Zip File");
        }

        try {
        // A missing or duplicate default.isf makes basicChecks throw, so handleDefaultISF only
        // ever gets a non-null entry.
        defZipEntry = basicChecks(zFile.entries());

        handleDefaultISF(zFile, defZipEntry);

        // entries() returns a fresh enumeration, so this second pass starts again from the first
        // entry.
        for (Enumeration e = zFile.entries(); e.hasMoreElements();) {
            ZipEntry target = (ZipEntry) e.nextElement();
            if (target.getName().endsWith(".tsf")) {
                verifyTSF(zFile, target);
            }
        } // end loop through each tsf

        // Only the two directories are removed here; the extracted files were already deleted one
        // by one, because a directory must be empty before File.delete can remove it.
        removeTmpDirs();

        return numWarnings_;
        } finally {
            try {
                zFile.close();
            } catch (IOException e) {
                stdlog_.error("Zip file error: " + e.getMessage());
            }
        }
    } // end verifyIP

    public String getReport() {

        String tail = "\n\n" + "Number of TSF Files:        " + numTSFs_ + "\n"
                + "Files with Warnings:        " + numWarnings_ + "\n"
                + "Files with Critical Errors: " + numCritical_;

        return reportHead_ + tail + report_;
    }

    /**
     * When isZipFile is true, each entry is written below dir; otherwise the whole stream is
     * copied to dir/filename. The stream is closed in both branches.
     */
    public static void extract(InputStream targetFile, String dir,
            String filename, boolean isZipFile) throws IOException {

        if (isZipFile) {

            ZipInputStream archive = new ZipInputStream(targetFile);
            for (ZipEntry z; (z = archive.getNextEntry()) != null;) {

                String entryName = z.getName();
                // Checked before anything is written, so an entry that resolves outside dir aborts
                // the whole extraction with an IOException.
                String entryPath = entryPath(dir, entryName);
                if (z.isDirectory()) {

                    // Assure directory exists
                    makeDirs(entryPath);
                } else {
                    // Zip entry names always use '/', so the parent is split on '/' whatever the
                    // platform; "a/b/c.tsf" gives "a/b", and "c.tsf" gives "".
                    int l = entryName.lastIndexOf('/');
                    String dirName = (l == -1 ? "" : entryName.substring(0, l));
                    // Assure directory exists
                    makeDirs(dir + sep + dirName);
                    writeFileFromStream(archive, entryPath);
                }
                // Ends the current entry before getNextEntry moves on to the next one.
                archive.closeEntry();
            }
            archive.close();
        } else {
            // Not a zip file: copy the stream as is
            writeFileFromStream(targetFile, dir + sep + filename);
            targetFile.close();
        }

    } // end extract()

    private static String entryPath(String dir, String entryName)
            throws IOException {
        // Canonical paths resolve "..". With dir "/out", the entry "../x" becomes "/out/../x",
        // which resolves to "/x" and is rejected.
        String base = new File(dir + sep).getCanonicalPath();
        String target = new File(dir + sep + entryName).getCanonicalPath();
        // Adding the separator stops a sibling such as "/outer" from matching the base "/out".
        String prefix = base.endsWith(sep) ? base : base + sep;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: "
                    + entryName);
        }
        // The path is checked in canonical form, but the original joined form is returned.
        return dir + sep + entryName;
    }

    private static void writeFileFromStream(InputStream is, String fileName)
            throws IOException {
        // Does not close is, so the ZipInputStream stays open for its next entry; closing bos also
        // closes fos.
        FileOutputStream fos = new FileOutputStream(fileName);

        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        int numBytes = 0;
        int b;
        while ((b = bis.read()) != -1) {
            bos.write(b);
            ++numBytes;
        }
        bos.flush();
        bos.close();
        fos.flush();
        fos.close();
    }

    /**
     * Rebuilds the absolute path one component at a time, joining each with the separator and
     * creating any that are missing. The results of mkdir are not checked.
     */
    private static void makeDirs(String d) {

        File file = new File(d);
        if (file.exists()) {
            return;
        }

        String tdir = file.getAbsolutePath();

        String newd = "";
        String s;
        StringTokenizer st = new StringTokenizer(tdir, sep);
        while (st.hasMoreTokens()) {
            s = newd + sep + st.nextToken();
            file = new File(s);
            if (!file.exists()) {
                file.mkdir();
            }
            newd = s;
        }
    } // end makeDirs

    /**
     * Sorts each entry into directory, .tsf, default.isf or other, and counts each kind. Only .tsf
     * and default.isf files are checked for structure. Returns the last default.isf entry seen.
     */
    public ZipEntry basicChecks(Enumeration eee)
            throws ZipUtilsException {

        stdlog_.debug("basicChecks");

        int en = 0, d = 0, fi = 0, o = 0;

        ZipEntry defaultZipEntry = null;

        numTSFs_ = 0;
        while (eee.hasMoreElements()) {
            ZipEntry theZipEntry = (ZipEntry) eee.nextElement();
            ++en;

            String filename = theZipEntry.getName();
            stdlog_.debug("filename=" + filename);

            boolean checkStructure = true;

            if (theZipEntry.isDirectory()) {
                ++d;
                checkStructure = false;
            } else if (filename.endsWith(".tsf")) {
                ++numTSFs_;
            } else if (filename.endsWith("/default.isf")) {
                defaultZipEntry = theZipEntry;
                ++fi;

                // Skipped once dir1NameOk_ is false, so a wrong top directory is not reported
                // twice.
                if (dir1NameOk_ && !filename.equals(dir1_ + "/default.isf")) {
                    err("default.isf must be in directory "
                            + dir1_);
                }
            } else {
                checkStructure = false;
                ++o;
            }

            if (checkStructure) {
                checkDirStructure(filename);
            }
        } // end while

        stdlog_.debug("entries in Zip     = " + en);
        stdlog_.debug("directories in Zip = " + d);
        stdlog_.debug("isf files in Zip   = " + fi);
        stdlog_.debug("tsf files in Zip   = " + numTSFs_);
        stdlog_.debug("other files in Zip = " + o);

        // checks
        if (fi < 1) {
            makeReport_ = false;
            err("default.isf not present in zip file");
        } else if (fi > 1) {
            makeReport_ = false;
            err("More than 1 default.isf found in zip file");
        } else if (numTSFs_ == 0) {
            err("No tsf's present in zip file");
        }

        return defaultZipEntry;
    } // end basicChecks

    private void handleDefaultISF(ZipFile zFile, ZipEntry defaultZipEntry)
            throws ZipUtilsException {
        String filename = defaultZipEntry.getName();

        stdlog_.debug("verifying " + filename);

        // create tmp dir
        makeTmpDir(filename);

        // write default file to tmp area
        String defaultFile = writeZipEntryToFile(zFile, defaultZipEntry);

        // Example: with temp directory "/t/IPacMan0" and entry "foo-1.2/default.isf", the file is
        // "/t/IPacMan0/foo-1.2/default.isf" and theDir is "/t/IPacMan0/foo-1.2".
        String theDir = defaultFile.substring(0, defaultFile.lastIndexOf("/"));
        try {
            instrument_ = new Instrument(theDir, defaultFile);

            stdlog_.debug("instrument_=" + instrument_.getInstrumentName());

            stdlog_.debug("version=" + instrument_.getVersionNumber());
        } catch (IOException e) {
            deleteFile(defaultFile);
            // Without an Instrument the later checks cannot run, so this error is always fatal.
            makeReport_ = false;
            // Always throws because makeReport_ was just cleared, so a null instrument_ never
            // reaches the version comparison below.
            err("default.isf error: " + e.getMessage());
        }

        // get version number from parent directory
        String ver = dir1_.substring(dir1_.lastIndexOf("-") + 1);
        float verF = -1;
        try {
            // In report mode a bad number is recorded and verF stays -1, so the mismatch check
            // below reports a second error.
            verF = Float.valueOf(ver).floatValue();
        } catch (NumberFormatException e) {
            err("Illegal version number in first level directory name: " + dir1_);
        }
        stdlog_.debug("dir1_=" + dir1_);
        stdlog_.debug("ver=" + ver);
        stdlog_.debug("verF=" + ver);

        // compare to version number in default.isf
        if (verF != instrument_.getVersionNumber()) {
            err("Version number error:\n"
                    + "Version number in default.isf file ("
                    + instrument_.getVersion() + ") does not match the\n"
                    + "version number in the filename of this Instrument Package ("
                    + ver + ")");
        }

        deleteFile(defaultFile);
        // make report
        if (instrument_ != null)
            report_ = report_ + instrument_.toEngString() + "\n\n\n";
    } // end handleDefaultISF

    private void verifyTSF(ZipFile zFile, ZipEntry targetZipEntry)
            throws ZipUtilsException {

        String filename = targetZipEntry.getName();

        stdlog_.debug("verifyTSF: " + filename);

        // write tsf file to tmp area
        String targetFile = writeZipEntryToFile(zFile, targetZipEntry);

        // check the tsf against the instrument
        try {
            // Reads the extracted TSF and checks it against instrument_; the temp file is deleted
            // only after this succeeds.
            TemplateSignatureMetaData tsmd = new TemplateSignatureMetaData(
                    targetFile, instrument_);

            deleteFile(targetFile);

            // make report
            report_ = report_ + tsmd.toEngString() + "\n";

            if (tsmd.getWarningStatus()) {
                ++numWarnings_;
            }
            if (tsmd.getCriticalStatus()) {
                ++numCritical_;
                // In stop-at-first-error mode, the first critical file aborts the run. In report
                // mode it is only counted and shown in the TSF's own report text.
                if (!makeReport_) {
                    err("Critical status: " + filename);
                }
            }
            if (!tsmd.isValidTemplateName()) {
                ++numInvalidTemplateNames_;
                if (!makeReport_) {
                    err("Invalid template name: " + filename);
                }
            }
        } catch (IOException e) {
            err("File IO error: " + e.getMessage());
        }
    } // end verifyTSF

    /**
     * Takes the entry name's first path component; s must contain '/', which the "/default.isf"
     * suffix test in basicChecks ensures.
     */
    public void makeTmpDir(String s) {

        stdlog_.debug("makTmpDir: " + s);

        // create tmp dir
        tmpDirL1_ = makeNewTmpDir();

        // create level 1 dir
        String tmp = s.substring(0, s.indexOf("/"));
        String dirName = tmpDirL1_ + sep + tmp;
        stdlog_.debug("making directory: " + dirName);
        rootDir_ = new File(dirName);
        rootDir_.mkdir();
    }

    /**
     * Tries IPacMan0, IPacMan1 and so on under the base folder, and creates the first name that
     * does not exist yet.
     */
    public static File makeNewTmpDir() {
        File theDir;
        int i = 0;
        String dName;
        do {
            dName = baseTmpDir_ + "IPacMan" + i++;
            theDir = new File(dName);
        } while (theDir.exists());

        // create dir
        stdlog_.debug("making directory: " + theDir);
        theDir.mkdir();

        return theDir;
    }

    /**
     * Requires exactly one '/': "foo-1.2/a.tsf" passes, and "foo-1.2/sub/a.tsf" fails. "a.tsf"
     * passes the structure test (both indexes are -1) but fails the prefix test. The returned
     * index is not used by the caller.
     */
    private int checkDirStructure(String s)
            throws ZipUtilsException {
        int i = s.indexOf("/");

        if (dirStructureOk_ && i != s.lastIndexOf("/")) {
            dirStructureOk_ = false;
            err("Illegal directory structure in zip file");
        }
        if (dir1NameOk_ && !s.startsWith(dir1_ + "/")) {
            stdlog_.error("dir1_=" + dir1_);
            stdlog_.error("file=" + s);
            dir1NameOk_ = false;
            err("Illegal name for first level directory: "
                    + (i == -1 ? "" : s.substring(0, i)) + "\n"
                    + "First level directory should be called: " + dir1_ + "\n"
                    + "for all 'tsf' and 'isf' files in this Instrument Package");
        }
        return i;
    }

    public String writeZipEntryToFile(ZipFile zFile, ZipEntry zEntry)
            throws ZipUtilsException {
        // Writing here relies on makeTmpDir having created the level-1 subdirectory that the entry
        // names start with.
        String fileName = tmpDirL1_ + sep + zEntry.getName();
        try {
            // Rejects entry names that would resolve outside the temp directory; err1 always
            // throws, whatever the report mode.
            entryPath(String.valueOf(tmpDirL1_), zEntry.getName());
        } catch (IOException e) {
            removeTmpDirs();
            err1("File IO error: " + e.getMessage());
        }

        stdlog_.debug("writeZipEntryToFile: " + fileName);
        try {
            BufferedOutputStream output = new BufferedOutputStream(
                new FileOutputStream(fileName));

            InputStream is = zFile.getInputStream(zEntry);
            BufferedInputStream bis = new BufferedInputStream(is);

            int numBytes = 0, b;

            while ((b = bis.read()) != -1) {
                output.write(b);
                ++numBytes;
            }
            bis.close();
            output.close();

            stdlog_.debug("wrote " + numBytes + " bytes to " + fileName);
        } catch (IOException e) {
            // Removes any partial file. In report mode the error is recorded and the path is still
            // returned.
            deleteFile(fileName);
            err("File IO error: " + e.getMessage());
        }

        return fileName;
    } // end of writeZipEntryToFile

    public void deleteFile(String s) {
        File f = new File(s);
        if (f.exists()) {
            stdlog_.debug("deleting " + s);
            if (!f.delete()) {
                stdlog_.error("file IO error: can't delete " + s);
            }
        } else {
            stdlog_.debug("can't delete: file doesn't exist: " + s);
        }
    } // end of deleteFile

    /**
     * The inner directory is removed before its parent; a delete that fails is only logged.
     */
    public void removeTmpDirs() {

        String msg;

        try {
            if (rootDir_ != null && rootDir_.exists()) {
                msg = rootDir_.delete() ? "Deleted " : "Could not delete ";
                stdlog_.debug(msg + "rootDir_: " + rootDir_);
            }
            if (tmpDirL1_ != null && tmpDirL1_.exists()) {
                msg = tmpDirL1_.delete() ? "Deleted " : "Could not delete ";
                stdlog_.debug(msg + "tempDir: " + tmpDirL1_);
            }
        } catch (NullPointerException e) {
            stdlog_.error("error removing tmp dirs: " + e);
        }
    } // end removeTmpDirs

    /**
     * Every problem goes into the report; it is fatal only when makeReport_ is false.
     */
    private void err(String s)
            throws ZipUtilsException {
        stdlog_.error(s);
        report_ = report_ + s + "\n\n\n";
        if (!makeReport_) {
            removeTmpDirs();
            throw new ZipUtilsException(s);
        }
    }

    /**
     * Static, so it can be used by setTmpDir. It always throws and never touches the report.
     */
    private static void err1(String s)
            throws ZipUtilsException {
        stdlog_.error(s);
        throw new ZipUtilsException(s);
    }

    /**
     * Checks that the folder is given, exists and allows directories to be created. It then stores
     * the folder with a trailing separator so makeNewTmpDir can append names directly.
     */
    public static void setTmpDir(String folderName)
            throws ZipUtilsException {
        // check dir exists
        if (folderName == null || folderName.trim().equals("")) {
            err1("Folder name was not given");
        }

        folderName = folderName.trim();

        if (!folderName.endsWith(sep)) {
            folderName += sep;
        }

        File testDir = new File(folderName);
        if (!testDir.exists()) {
            err1("Temp folder [" + folderName + "] does not exist");
        }

        String testDirName = folderName + "IPacMan-temp-test-dir";
        stdlog_.debug("creating & deleting directory: " + testDirName);

        File d = new File(testDirName);
        // delete is tried only if mkdir succeeds; if the probe directory already exists, mkdir
        // returns false and this fails.
        if (!(d.mkdir() && d.delete())) {
            stdlog_.error("failed to create and delete " + testDirName);
            err1("Could not create files in temp folder " + folderName);
        } else {
            stdlog_.debug(testDirName + " created & deleted ok");
        }

        baseTmpDir_ = folderName;
        stdlog_.debug("baseTmpDir_=[" + baseTmpDir_ + "]");

    }
}
