/*
 * Checks an instrument package zip and builds a text report of what it found. It also has static
 * helpers to unpack a zip and to strip summary.idx entries. verifyIP passes the archive's entry
 * list through basicChecks, which checks names and layout and finds the single default.isf.
 * handleDefaultISF then builds instrument_ from that file, and verifyTSF checks each TSF against
 * it. Entries are extracted into a temp tree under the static baseTmpDir_, which setTmpDir must
 * set first. Every problem goes through err, and makeReport_ decides whether err only records it
 * or aborts.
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

import org.apache.log4j.Logger;

public class ZipUtils {

    public static final String cvsID_ = "$Id: ZipUtils.java,v 1.22 2006-04-26 09:26:49 jdoe Exp $";

    private static Logger           stdlog_    = Logger.getLogger(ZipUtils.class);

    private static final String     sep        = File.separator;
    /**
     * Entry names may use either separator; the first-separator searches try "/" before "\\"
     * because of this order.
     */
    private static final String[]   sepList    = {"/", "\\"} ;
    /**
     * Shared by every instance. setTmpDir stores it with a trailing separator, so makeNewTmpDir
     * can append a folder name directly.
     */
    private static String           baseTmpDir_; /* set by user */

    /**
     * Temp root for one verification, made by makeTmpDir. Extracted default.isf and TSF files go
     * beneath it, and removeTmpDirs deletes it.
     */
    private File                    tmpDirL1_;

    private File                    rootDir_;
    private String                  zipFile_;
    /**
     * Expected first-level directory of the package; its text after the last dash is the version
     * that default.isf must state.
     */
    private String                  dir1_;


    private Instrument              instrument_;
    private int                     numTSFs_;
    /**
     * These counters are zeroed only in the constructor, so a second verifyIP on the same object
     * adds to the earlier counts; numTSFs_ is reset by basicChecks.
     */
    private int                     numWarnings_;
    private int                     numCritical_;
    private int                     numInvalidTemplateNames_;
    private String                  report_;
    private String                  reportHead_;
    /**
     * When true, err records a problem in report_ and checking goes on; when false, the next err
     * throws. basicChecks and handleDefaultISF force it false for errors after which checking
     * cannot continue.
     */
    private boolean                 makeReport_;

    /**
     * Each flag disables its check after the first failure, so a badly laid out package gives one
     * message of each kind instead of one per entry.
     */
    private boolean                 dirStructureOk_;
    private boolean                 dir1NameOk_;


    public ZipUtils(String zipFile) {
        zipFile_          = zipFile;
        numWarnings_      = 0;
        numCritical_      = 0;
        numInvalidTemplateNames_ = 0;

        dirStructureOk_   = true;
        dir1NameOk_       = true;

        // Takes the text between the last path separator and the last dash:
        // "/data/IRAC-1.03-v2.zip" gives "IRAC-1.03". The name must contain a dash after the last
        // separator for substring to succeed.
        int start = zipFile_.lastIndexOf(sep) + 1;
        int dash  = zipFile_.lastIndexOf("-");
        dir1_ = zipFile_.substring(start, dash);
    }


    /**
     * Returns the number of TSFs with warnings; the full text is read afterwards through
     * getReport. The finally block closes the zip on both a normal return and an exception.
     */
    public int verifyIP(boolean makeReport) throws ZipUtilsException {

        reportHead_= "\nVerify Instrument Package" +
                     "\n"+
                     "\nFilename: " + zipFile_ ;
        report_    = "\n\n\n" ;
        makeReport_= makeReport ;

        ZipFile zf   = null;
        try {
            zf    = new ZipFile(zipFile_);
        } catch (IOException e) {
            stdlog_.error("Zip file error: " + e.getMessage());
            String mesg = "Error Verfying IP\n" +
                          "Invalid Zip File";
            throw new ZipUtilsException(mesg);
        }

        try {
        Enumeration<? extends ZipEntry> enu = zf.entries();

        // When this returns, the entry is non-null: zero or several default.isf entries set
        // makeReport_ false, so err throws inside basicChecks.
        ZipEntry defaultISF_ze = basicChecks(enu);
        // Must run before the TSF loop, because it creates tmpDirL1_ where TSFs are extracted and
        // sets instrument_, which each TSF is checked against.
        handleDefaultISF(zf, defaultISF_ze);

        // basicChecks used up the first enumeration, so a fresh one is taken.
        enu = zf.entries();
        while (enu.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)(enu.nextElement());

            if(ze.getName().endsWith(".tsf")) {
                verifyTSF(zf, ze);
            }
        }
        // Reached only on success; when checking aborts, err has already removed the temp tree
        // before throwing.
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


    public String getReport() {

        // Meaningful only after verifyIP, which sets reportHead_, report_ and the counts used
        // here.
        String summary = "\n\n" +
            "Number of TSF Files:        " + numTSFs_    + "\n" +
            "Files with Warnings:        " + numWarnings_+ "\n" +
            "Files with Critical Errors: " + numCritical_;

        return reportHead_ + summary + report_;

    }

    /* ===================================================================

                      static util methods

    ====================================================================== */

    public static void extract(InputStream is, String dir, String zipFile, boolean unzip)
    throws IOException {

        // With unzip false the stream is saved unchanged as dir/zipFile and closed. With unzip
        // true each entry is written below dir, and pathInside checks every target, so an entry
        // like "../x" raises IOException.
        String f;
        if(!unzip) {
            f = dir + sep + zipFile;
            writeFileFromStream(is, f);
            is.close();
        } else {
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry ze;
            // getNextEntry positions zis at the next entry's data. writeFileFromStream reads until
            // that entry ends and does not close zis, so the loop can continue.
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                if (ze.isDirectory()) {
                    makeDirs(pathInside(dir, fileName));
                } else {
                    // =======================================================
                    //     Create directories which are not yet created
                    // =======================================================
                    int pos = fileName.lastIndexOf('/');
                    // The entry's directory part is everything before the last "/", or
                    // "" for a top-level entry. That directory is created before the file is
                    // written.
                    String d = (pos == -1) ? "" : fileName.substring(0,pos);
                    f = pathInside(dir, fileName);
                    // For a top-level entry d is "", and pathInside(dir, "") resolves to dir
                    // itself, which it accepts.
                    makeDirs(pathInside(dir, d));

                    // =======================================================
                    //     Write the file
                    // =======================================================
                    writeFileFromStream(zis, f);
                }
                zis.closeEntry();
            }
            zis.close();
        }
    }


    /**
     * remove any summary.idx file from zip file
     *
     * @param zip is zip file with original name
     * @return temp file without summary.idx, or the original file if it had none
     * @throws ZipUtilsException
     */
    public static File removeSummaryIDX(File zip) throws ZipUtilsException {

        File f = null;
        ZipFile zipFileIn = null;
        ZipOutputStream zipFileOut = null;
        try {
            zipFileIn = new ZipFile(zip);

            boolean found = false;

            /* get temp file */
            f             = File.createTempFile("ipacman", "zip");
            zipFileOut    = new ZipOutputStream (
                              new BufferedOutputStream (
                              new FileOutputStream (f)));




            Enumeration<? extends ZipEntry> enu = zipFileIn.entries();
            while (enu.hasMoreElements()) {
                ZipEntry ze = (ZipEntry)(enu.nextElement());



                /*
                 * skip [xxx]summary.idx file
                 */
                if (ze.getName().endsWith("summary.idx")) {
                   // Any entry whose name ends in summary.idx, in any directory, is dropped, and
                   // found records that the copy differs from the original.
                   found = true;
                   continue;
                }
                // Directory entries are not copied; file entries keep their full paths, so the
                // tree still follows from their names.
                if(ze.isDirectory()) {
                    continue;
                }

                /* copy entry to temp file, compressed afresh */
                ze.setCompressedSize(-1);
                // The compressed size was cleared just before this call so that ZipOutputStream
                // records the size of the newly deflated data. A size carried over from the source
                // archive that does not match would make it throw ZipException.
                zipFileOut.putNextEntry(ze);
                InputStream inStr = zipFileIn.getInputStream(ze);
                BufferedInputStream bis = new BufferedInputStream(inStr);
                final int BUFFER = 1024;
                byte data[]      = new byte[BUFFER];
                int count;

                while ((count = bis.read(data, 0, BUFFER)) != -1) {
                   zipFileOut.write(data, 0, count);
                }
                bis.close();
                zipFileOut.closeEntry();
            }
            // Closed before the found test, so the temp file is complete whether it is returned or
            // deleted.
            zipFileOut.close();

            /*
             * if no summary.idx just return original file
             * & delete temp
             */
            if (!found) {
                f.delete();
                return zip;
            }

            /*
             * return temp file with summary.idx removed
             */

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught ahead of the general IOException handler, so it is
            // rethrown directly without the close-and-delete steps below.
            throw new ZipUtilsException(e.getMessage());
        } catch (IOException e) {
            stdlog_.error(e.getMessage());
            if (zipFileOut != null) {
                try {
                    zipFileOut.close();
                } catch (IOException e2) {
                    stdlog_.error(e2.getMessage());
                }
            }
            /*
             * delete temp file if error occurred
             */
            if (f!=null && f.exists()) {
                f.delete();
            }
            throw new ZipUtilsException(e.getMessage());
        } finally {
            if (zipFileIn != null) {
                try {
                    zipFileIn.close();
                } catch (IOException e) {
                    stdlog_.error(e.getMessage());
                }
            }
        }


        // Reached only when at least one summary.idx entry was skipped; the caller then owns the
        // temp file.
        return f;

    }

    /**
     * Joins dir and name, then compares canonical forms. For example, dir "/tmp/x" with name
     * "../etc/p" resolves to "/etc/p", which is outside "/tmp/x/", so IOException is thrown. The
     * returned path is the joined, non-canonical string.
     */
    private static String pathInside(String dir, String name) throws IOException {
        String path = dir + sep + name;
        File base   = new File(dir + sep).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as "/tmp/xy" from passing the prefix test
        // for base "/tmp/x".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target folder: " + name);
        }
        return path;
    }

    /**
     * Copies one byte at a time until end of stream and closes the output file but not is. In
     * extract, is is the shared ZipInputStream, whose current entry ends the copy.
     */
    private static void writeFileFromStream(InputStream is, String f) throws IOException {
        FileOutputStream fos   = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos= null;

        fos = new FileOutputStream(f);
        bis = new BufferedInputStream(is);
        bos = new BufferedOutputStream(fos);

        int count = 0;
        int byteRead;
        while((byteRead=bis.read()) != -1) {
            bos.write(byteRead);
            count++;
        }
        bos.flush();
        bos.close();
        fos.flush();
        fos.close();

    }

    /**
     * Builds the absolute path one level at a time and creates any level that is missing: "/a/b"
     * gives "/a", then "/a/b". Results of mkdir are not checked.
     */
    private static void makeDirs(String newDir) {
        File newDirFile = new File(newDir);
        if(newDirFile.exists()) {
            return;
        }

        newDir = newDirFile.getAbsolutePath();

        String base  = "";
        StringTokenizer st = new StringTokenizer(newDir, sep);

        while (st.hasMoreTokens()) {
            String dirName = base + sep + st.nextToken();
            File tmpDir = new File(dirName);
            if(!tmpDir.exists()){
                tmpDir.mkdir();
            }
            base = dirName;
        }
    }

    /**
     * Sorts each entry as a directory, TSF, default.isf, summary.idx or other file, and counts
     * each kind. TSF, default.isf and summary.idx paths also go through checkDirStructure. Returns
     * the last default.isf entry seen.
     */
    public ZipEntry basicChecks(Enumeration<? extends ZipEntry> enu) throws ZipUtilsException {

        int numDirs    = 0;
        int numDefISF  = 0;
        int numEntries = 0;
        int numOthers  = 0;
        numTSFs_       = 0;

        ZipEntry defaultISF_ze = null;   // will point to default.isf

        while (enu.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)(enu.nextElement());

            numEntries++;
            String name = ze.getName();
            stdlog_.debug("filename=" + name);
            boolean tsfOrIsf = true;

            if(ze.isDirectory()) {
                numDirs++;
                tsfOrIsf = false;
            } else if (name.endsWith(".tsf")) {
                numTSFs_++;
            } else if(name.endsWith(sepList[0] + "default.isf") ||
                      name.endsWith(sepList[1] + "default.isf")  ) {

                // Only a default.isf below some directory matches; a top-level "default.isf" falls
                // into the other-files branch, so it is not counted.
                defaultISF_ze = ze;
                numDefISF++;
                // Skipped once the first-level name has already been reported wrong, to avoid a
                // duplicate message.
                if (dir1NameOk_ && (!name.equals(dir1_ + sepList[0] + "default.isf") &&
                                    !name.equals(dir1_ + sepList[1] + "default.isf")) ) {
                    err("default.isf must be in directory " + dir1_);
                }

            } else if(name.endsWith("summary.idx")){
                // This branch leaves tsfOrIsf true, so the path of a summary.idx entry is also
                // checked by checkDirStructure.
                err("Instrument Package contains 'summary.idx'\n"+
                    "Please remove it to insert the IP in the database");

            } else {
                numOthers++;
                tsfOrIsf = false;
            }

            if (tsfOrIsf) {
                checkDirStructure(name);
            }
        }

        stdlog_.debug("entries in Zip     = " + numEntries);
        stdlog_.debug("directories in Zip = " + numDirs);
        stdlog_.debug("isf files in Zip   = " + numDefISF);
        stdlog_.debug("tsf files in Zip   = " + numTSFs_);
        stdlog_.debug("other files in Zip = " + numOthers);

        // Zero or several default.isf entries are fatal, since handleDefaultISF needs exactly one.
        // A package with no TSFs aborts only when makeReport_ is already false.
        if(numDefISF < 1) {
            makeReport_ = false;
            err("default.isf not present in zip file");
        } else if(numDefISF > 1)  {
            makeReport_ = false;
            err("More than 1 default.isf found in zip file");
        } else if (numTSFs_ == 0) {
            err("No tsf's present in zip file");
        }
        return defaultISF_ze;
    }

    private void handleDefaultISF (ZipFile zf, ZipEntry ze) throws ZipUtilsException {
        // Extracts default.isf into a fresh temp tree, builds instrument_ from it, and checks the
        // version written in the file against the one in dir1_.
        String filename = ze.getName();
        makeTmpDir(filename);
        String ISFfile = writeZipEntryToFile(zf, ze);
        // Strips the file name from the temp path, e.g. <tmp>/IPacMan0/IRAC-1.03/default.isf gives
        // <tmp>/IPacMan0/IRAC-1.03.
        String ISFdir  = ISFfile.substring(0, ISFfile.lastIndexOf(sep));

        try {
            instrument_       = new Instrument(ISFdir, ISFfile);

            String instrVerNumStr   = instrument_.getVersion();
            float instrVerNum = instrument_.getVersionNumber();
            stdlog_.debug("instrument_=" + instrument_.getInstrumentName());
            stdlog_.debug("versionS="+instrVerNumStr);
            stdlog_.debug("versionF="+instrVerNum);

            // The version is the part of dir1_ after its last dash, e.g. "IRAC-1.03" gives "1.03".
            // A part that is not numeric is reported as an illegal version number.
            String verS = dir1_.substring(dir1_.lastIndexOf("-")+1);
            // verF serves only as a numeric test of verS and for logging; the comparison below
            // uses the strings.
            float  verF = Float.valueOf(verS).floatValue();
            stdlog_.debug("dir1_="+dir1_);
            stdlog_.debug("verS="+verS);
            stdlog_.debug("verF="+verF);

            /*
             * make sure version number is not missing or wrong form
             * and matches 1st-level dir version number
             */
            if (instrVerNumStr == null) {
                err("Version number missing in default.isf file");
            } else {
                // Accepts "0.50", "1.03" and "1234.00"; rejects "01.03", "1.3" and "12345.00" (a
                // leading zero, one decimal, or more than four integer digits).
                RE regExp = new RE("^(0|[1-9][0-9]{0,3})\\.[0-9]{2}$");
                if (!regExp.isMatch(instrVerNumStr)) {
                    err("Illegal version number in default.isf file (" + instrVerNumStr + ")\n"+
                        "Version number in default.isf should be " + verS);
                }
                // This is a string comparison, so "1.3" and "1.30" count as different.
                if (!verS.equals(instrVerNumStr)) {
                    err ("Version number error:\n" +
                         "The version number in the default.isf file (" + instrVerNumStr + ") and\n" +
                         "the version number of the first level directory (" + verS + ")\n" +
                         "should be exactly the same");
                }
            }
        } catch (NumberFormatException e) {
            err("Illegal version number in first level directory name: " + dir1_);
        } catch (IOException e) {
            deleteFile(ISFfile);
            // Without an Instrument the TSF checks cannot run, so this error is always fatal.
            makeReport_ = false;
            err("default.isf error: " + e.getMessage());
        } catch (REException e) {
            stdlog_.error("RegExp error: " + e.getMessage());
            err("An error occurred while checking version number in default.isf");
        }

        // On every path that does not throw, the extracted file is removed here. The instrument
        // description is placed ahead of the TSF entries in the report.
        deleteFile(ISFfile);
        if (instrument_ != null)
            report_  += instrument_.toEngString() + "\n\n\n";

    }


    private void verifyTSF(ZipFile zf, ZipEntry ze)
    throws ZipUtilsException {

        // Writes the TSF into the temp tree, parses it against instrument_, adds its description
        // to the report and counts warnings. A critical status or invalid template name becomes an
        // aborting error only when makeReport_ is false.
        String tsfName = ze.getName();
        String TSFfile = writeZipEntryToFile(zf, ze);

        try {
            TemplateSignatureMetaData tsmd = new TemplateSignatureMetaData(TSFfile, instrument_);
            // Deleted only when parsing succeeds; a file left behind by an IOException goes away
            // later with the temp tree.
            deleteFile(TSFfile);
            report_ += tsmd.toEngString() + "\n";

            if(tsmd.getWarningStatus()){
                numWarnings_++;
            }
            if(tsmd.getCriticalStatus()){
                numCritical_++;
                if (!makeReport_) {
                    err("Critical status: " + tsfName);
                }
            }
            if(!tsmd.isValidTemplateName()){
                numInvalidTemplateNames_++;
                if (!makeReport_) {
                    err("Invalid template name: " + tsfName);
                }
            }

        } catch (IOException e) {
            err("File IO error: " + e.getMessage());
        }

    }

    /*
     * make a new temp dir and, inside it, the zip's first-level directory
     */
    public void makeTmpDir (String filename) {
        // For example, "IRAC-1.03/default.isf" gives slashPos 9 and creates
        // <tmp>/IPacMan0/IRAC-1.03. Only this directory is made, so writeZipEntryToFile can write
        // only entries that sit directly in it.
        tmpDirL1_ = makeNewTmpDir();

        int slashPos = 0;
        for (int i=0; i<sepList.length; i++) {
            slashPos = filename.indexOf(sepList[i]);
            if (slashPos > 0) {
                break;
            }
        }
        // A name with no separator gives -1, reset to 0, so newDir is "" and only the temp root is
        // used.
        if (slashPos < 0) {
            slashPos = 0;
        }
        String newDir  = filename.substring(0, slashPos);
        String dirName = tmpDirL1_ + sep + newDir;

        rootDir_   = new File(dirName);
        rootDir_.mkdir();
    }

    public static File makeNewTmpDir () {

        // Tries baseTmpDir_ + "IPacMan0", then "IPacMan1", and so on, and creates the first one
        // that does not exist yet.
        int    count = 0;
        File newDirF;
        do {
            String newDir = baseTmpDir_ + "IPacMan" + count++;
            newDirF = new File(newDir);
        } while(newDirF.exists());

        newDirF.mkdir();
        return newDirF;

    }

    /**
     * check for proper file directory structure (no subdirs and
     * in directory with name of this IP, like "IRAC-1.03"
     *
     * @param filename, name of file derived from zip
     * @return slashPos, index of position in string that separates
     * filename from rest of path
     *
     * @throws ZipUtilsException
     */
    private int checkDirStructure (String filename) throws ZipUtilsException {
        // "IRAC-1.03/a.tsf" has its first and last "/" both at 9, so it passes;
        // "IRAC-1.03/sub/a.tsf" has 9 against 13, so it is flagged. The same separator found here
        // is used for both checks.
        int slashPos = 0;
        String currSep = sep;
        for (int i=0; i<sepList.length; i++) {
            slashPos = filename.indexOf(sepList[i]);
            if (slashPos > 0) {
                currSep=sepList[i] ;
                break;
            }
        }
        // With no separator, slashPos becomes 0 while lastIndexOf returns -1, so a name with no
        // directory fails the structure check.
        if (slashPos < 0) {
            slashPos = 0;
        }

        /*
         * make sure aren't extra dirs in path
         */
        if (dirStructureOk_ &&
            slashPos != filename.lastIndexOf(currSep)) {
            dirStructureOk_ = false;
            err ("Illegal directory structure in zip file " + filename);
        }

        /*
         * make sure named labeled directory is first level
         * && has proper name
         */
        if (dir1NameOk_ &&
            !filename.startsWith(dir1_ + currSep)) {
            // The name must begin with dir1_ plus the separator found above; for dir1_
            // "IRAC-1.03", "IRAC-1.03/x.tsf" passes and "Other/x.tsf" fails.
            stdlog_.error("dir1_=" + dir1_);
            stdlog_.error("file="  + filename);
            dir1NameOk_ = false;
            err ("Illegal name for first level directory: " + filename.substring(0, slashPos) + "\n" +
                 "First level directory should be called: " + dir1_ + "\n" +
                 "for all 'tsf' and 'isf' files in this Instrument Package");

        }

        return slashPos;
    }

    public String writeZipEntryToFile (ZipFile zf,  ZipEntry ze) throws ZipUtilsException {
        String tmpFile;
        try {
            // The entry keeps its relative path below tmpDirL1_. Its parent directory must already
            // exist (made by makeTmpDir); otherwise FileOutputStream fails and the handler below
            // reports it.
            tmpFile = pathInside(tmpDirL1_.getPath(), ze.getName());
        } catch(IOException e) {
            err ("File IO error: " + e.getMessage());
            // When err does not throw, the returned path is the entry's last name component
            // directly under tmpDirL1_, and nothing has been written there.
            return tmpDirL1_ + sep + new File(ze.getName()).getName();
        }


        try {
            BufferedOutputStream buffW = new BufferedOutputStream(new FileOutputStream(tmpFile));
            InputStream is       = zf.getInputStream(ze);
            BufferedInputStream bis = new BufferedInputStream(is);

            int count = 0;
            int aByte;
            while((aByte=bis.read()) != -1) {
                buffW.write(aByte);
                count++;
            }

            bis.close();
            buffW.close();
            stdlog_.debug("wrote " + count + " bytes to " + tmpFile);

        } catch(IOException e) {
            // Removes a partly written file before reporting the failure.
            deleteFile(tmpFile);
            err ("File IO error: " + e.getMessage());
        }

        return tmpFile;
    }



    /**
     * A missing file is only logged at debug level, so deleting the same file twice causes no
     * error report.
     */
    public void deleteFile(String file_) {
        File f = new File(file_);
        if (f.exists()) {
            if(!f.delete()) {
                stdlog_.error("file IO error: can't delete "+file_);
            }
        } else {
            stdlog_.debug("can't delete: file doesn't exist: "+file_);
        }
    }

    /**
     * delete the temporary directory tree
     */
    public void removeTmpDirs() {
        // tmpDirL1_ is null until makeTmpDir runs; delTree returns at once in that case.
        delTree(tmpDirL1_);
    }

    private void delTree (File file) {

        // Children are deleted before their directory, since File.delete does not remove a
        // directory that still has entries.
        if (file == null) return;

        if (file.isDirectory()) {
            stdlog_.debug("deleting directory: " + file.toString());
            File[] dir = file.listFiles();
            for (int i=0; i<dir.length; i++)
                delTree(dir[i]);
            file.delete();
        }
        else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * In report mode this only records the message. Otherwise it removes the temp tree and throws,
     * so callers may rely on control not returning after a fatal error.
     */
    private void err(String message) throws ZipUtilsException {
        stdlog_.error(message);
        report_ +=message + "\n\n\n";
        if (!makeReport_) {
            removeTmpDirs();
            throw new ZipUtilsException(message);
        }
    }
    /**
     * Static form for setTmpDir, which has no report to add to; it always throws.
     */
    private static void err1(String message) throws ZipUtilsException {
        stdlog_.error(message);
        throw new ZipUtilsException(message);
    }


    /* ===================================================================

                static methods to manage the temp folder

    ====================================================================== */

    /**
     * BaseTmp is base directory used for temporary files
     *
     * @param  newDir
     * @throws ZipUtilsException if can't read/write BaseTmp
     */
    public static void setTmpDir(String newDir) throws ZipUtilsException {
        // Rejects null or blank input, then requires the folder to exist and to allow a directory
        // to be created and removed inside it.
        if (newDir == null || newDir.trim().equals("")) {
            err1 ("Folder name was not given");
        }
        newDir = newDir.trim();

        if (!newDir.endsWith(sep)) {
            newDir += sep;
        }

        File f = new File(newDir);
        if (!f.exists()) {
            err1("Temp folder [" + newDir + "] does not exist");
        }

        String dirName = newDir + "IPacMan-temp-test-dir";
        File   testDir;
        stdlog_.debug("creating & deleting directory: " + dirName);
        testDir = new File(dirName);
        // Both steps must succeed. If a folder with the probe's name already exists, mkdir returns
        // false and the temp folder is rejected.
        if (testDir.mkdir() &&
            testDir.delete()   ) {
            stdlog_.debug(dirName+" created & deleted ok");
        } else {
            stdlog_.error("failed to create and delete " + dirName);
            err1 ("Could not create files in temp folder " + newDir);
        }
        // Set only after every check passes, so a failed call leaves the earlier value in place.
        baseTmpDir_ = newDir;
        stdlog_.debug("baseTmpDir_=[" + baseTmpDir_ + "]");

    }


}
