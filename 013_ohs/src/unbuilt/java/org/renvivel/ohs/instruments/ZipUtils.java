/*
 * Verifies an instrument package zip, and also unpacks or rewrites such archives. verifyIP drives
 * the check: basicChecks counts the entries and checks where they sit, handleDefaultISF extracts
 * default.isf into a fresh temp folder and builds the Instrument, and verifyTSF parses each .tsf
 * against that Instrument. Every failure passes through err, which appends to the report text;
 * when makeReport_ is false it also deletes the temp folder and throws, so the first error ends
 * the run. setTmpDir must run first, because it sets the static base folder under which every
 * instance makes its temp folders. The static extract and removeSummaryIDX methods work on
 * archives without any instance state.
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

public class ZipUtils
{
    public static final String cvsID_ =
            "$Id: ZipUtils.java,v 1.20 2004/04/08 12:09:52 jdoe Exp $"; // CVS ID tag added to the compiled class

    private static Logger stdlog_ = Logger.getLogger(ZipUtils.class);    // Log4j variable

    private static final String sep = File.separator;
    private static String baseTmpDir_; // base folder for temp dirs
    private File tmpDirL1_;        // new tmp dir
    private File rootDir_;         // new root dir (inside tmpDirL1_)
    private String zipFile_;
    private String dir1_;    // name of root dir in zip file

    /**
     * Built from default.isf by handleDefaultISF and handed to every TemplateSignatureMetaData, so
     * each TSF is checked against it.
     */
    private Instrument instrument_;

    /**
     * These counters feed getReport's summary. basicChecks resets numTSFs_, but the others start
     * at zero only in the constructor, so a second verifyIP on the same instance adds to the
     * earlier counts.
     */
    private int numTSFs_, numWarnings_, numCritical_, numInvalidTemplateNames_;
    /**
     * Report body: error messages, the instrument description and each TSF description, in the
     * order they occur. verifyIP sets reportHead_.
     */
    private String report_;
    private String reportHead_;

    private boolean makeReport_;    // true: create a full report, whether errors or not
    // false: don't create report, throw exception when 1st error found
    private boolean dirStructureOk_, dir1NameOk_;

    public ZipUtils(String zipFile)
    {
        zipFile_ = zipFile;

        numWarnings_ = 0;
        numCritical_ = 0;
        numInvalidTemplateNames_ = 0;
        dirStructureOk_ = true;
        dir1NameOk_ = true;

        // dir1_ is the text between the last separator and the last '-', so "/ips/UVES-2.05-3.zip"
        // gives "UVES-2.05". The file name needs a '-' after the last separator, or substring
        // throws.
        int p1 = zipFile_.lastIndexOf(sep) + 1;
        int p2 = zipFile_.lastIndexOf("-");
        dir1_ = zipFile_.substring(p1, p2);
    }

    /**
     * Verify Instrument Package
     */
    public int verifyIP(boolean makeReport) throws ZipUtilsException
    {
        // Returns the number of TSF files with warnings. With makeReport false the first error
        // throws ZipUtilsException. With true, errors only go into the report, read afterwards
        // through getReport, except those that switch makeReport_ off.
        reportHead_ = "\nVerify Instrument Package\n\nFilename: " + zipFile_;
        report_ = "\n\n\n";
        makeReport_ = makeReport;

        ZipFile zf = null;

        try
        {
            zf = new ZipFile(zipFile_);
        }
        catch (IOException e)
        {
            stdlog_.error("Zip file error: " + e.getMessage());
            String mesg = "Error Verfying IP\n" + "Invalid Zip File";
            // An unreadable archive is fatal in both modes, before any report text exists.
            throw new ZipUtilsException(mesg);
        }

        try
        {
        Enumeration enu = zf.entries();

        // basicChecks uses up this enumeration, so the TSF pass below asks the ZipFile for a fresh
        // one.
        ZipEntry defaultISF_ze = basicChecks(enu);

        // This must run before any verifyTSF, since it creates the temp folder that TSFs are
        // written into and the Instrument they are checked against. The entry is never null here:
        // with no default.isf, basicChecks turns makeReport_ off and err throws.
        handleDefaultISF(zf, defaultISF_ze);

        enu = zf.entries();
        while (enu.hasMoreElements())
        {
            ZipEntry ze = (ZipEntry) enu.nextElement();

            if (ze.getName().endsWith(".tsf"))
                verifyTSF(zf, ze);
        }

        // Reached only when nothing threw; when err throws, it removes the temp folder itself
        // first.
        removeTmpDirs();

        return numWarnings_;
        }
        finally
        {
            try
            {
                // Closes the archive on every exit, including when a check throws.
                zf.close();
            }
            catch (IOException e)
            {
                stdlog_.error("Zip file error: " + e.getMessage());
            }
        }
    }

    /**
     * Return Verification Report for Instrument Package
     */
    public String getReport()
    {
        // The figures come from the last verifyIP run, so the report is meaningful only after
        // verifyIP.
        String summary = "\n\nNumber of TSF Files:        "
                + numTSFs_ + "\n"
                + "Files with Warnings:        "
                + numWarnings_ + "\n"
                + "Files with Critical Errors: "
                + numCritical_;

        return reportHead_ + summary + report_;
    }

    /**
     * extract IP Zip file to dir
     */
    public static void extract(InputStream is, String dir, String zipFile,
                               boolean unzip) throws IOException
    {
        // With unzip, each entry is written under dir with its path kept. Otherwise the whole
        // stream is stored as the single file dir/zipFile.
        if (unzip)
        {
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry nextEntry;

            while ((nextEntry = zis.getNextEntry()) != null)
            {
                String fileName = nextEntry.getName();

                // Rejects names such as "../x" that resolve outside dir, before anything is
                // created.
                checkInside(dir, fileName);

                if (nextEntry.isDirectory())
                {
                    makeDirs(dir + sep + fileName);
                }
                else
                {
                    // Zip entry names use '/', so the parent folder is everything before the last
                    // '/'. For "A/b.tsf" that is "A"; for a top-level name it is "", which makes
                    // just dir.
                    int pos = fileName.lastIndexOf('/');
                    String d = (pos == -1) ? "" : fileName.substring(0, pos);
                    makeDirs(dir + sep + d);

                    String f = dir + sep + fileName;
                    // writeFileFromStream reads only to the end of this entry and leaves zis open,
                    // so the loop can move on to the next entry.
                    writeFileFromStream(zis, f);

                }
                zis.closeEntry();
            }

            zis.close();
        }
        else
        {
            String f = dir + sep + zipFile;
            writeFileFromStream(is, f);
            is.close();
        }
    }

    public static File removeSummaryIDX(File zip) throws ZipUtilsException
    {
        // Copies every file entry except those ending in summary.idx into a new temp zip. The copy
        // is returned only if such an entry was skipped; otherwise it is deleted and the input is
        // returned unchanged.
        File f = null;
        ZipFile zipFileIn = null;
        ZipOutputStream zipFileOut = null;

        try
        {
            zipFileIn = new ZipFile(zip);

            boolean found = false;
            int BUFFER;

            f = File.createTempFile("ipacman", "zip");

            zipFileOut = new ZipOutputStream
                    (new BufferedOutputStream(new FileOutputStream(f)));

            Enumeration enu = zipFileIn.entries();

            while (enu.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) enu.nextElement();

                if (ze.getName().endsWith("summary.idx"))
                {
                    found = true;

                }
                else
                {
                    // Directory entries are not copied; the copied files keep their full names, so
                    // the folders are still implied by the paths.
                    if (ze.isDirectory())
                    {
                    }
                    else
                    {
                        // The original entry object is reused, so name and metadata carry over.
                        // Its compressed size is dropped, as the output stream compresses afresh.
                        ze.setCompressedSize(-1);
                        zipFileOut.putNextEntry(ze);

                        InputStream inStr = zipFileIn.getInputStream(ze);
                        BufferedInputStream bis = new BufferedInputStream(inStr);

                        int read;
                        BUFFER = 1024;
                        byte[] data = new byte[BUFFER];

                        while ((read = bis.read(data, 0, BUFFER)) != -1)
                        {
                            zipFileOut.write(data, 0, read);
                        }

                        bis.close();

                        zipFileOut.closeEntry();
                    }
                }
            }

            zipFileOut.close();

            if (found) return f;
            else
            {
                f.delete();
                return zip;
            }
        }
        catch (FileNotFoundException e)
        {
            throw new ZipUtilsException(e.getMessage());
        }
        catch (IOException e)
        {
            // On a read or write failure, the partial copy is closed and deleted before the error
            // is passed on.
            stdlog_.error(e.getMessage());
            if (zipFileOut != null)
            {
                try
                {
                    zipFileOut.close();
                }
                catch (IOException e2)
                {
                    stdlog_.error(e2.getMessage());
                }
            }
            if ((f != null) && f.exists()) f.delete();
            throw new ZipUtilsException(e.getMessage());
        }
        finally
        {
            // The input archive is closed on every path.
            if (zipFileIn != null)
            {
                try
                {
                    zipFileIn.close();
                }
                catch (IOException e)
                {
                    stdlog_.error(e.getMessage());
                }
            }
        }
    }

    private static void checkInside(String base, String name)
            throws IOException
    {
        // Both paths are made canonical, so ".." and links are resolved before comparing. With
        // base "/tmp/a" and name "../b", the target is "/tmp/b" and is rejected.
        String basePath = new File(base + sep).getCanonicalPath();
        String target = new File(base + sep + name).getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/ab" from passing as inside
        // "/tmp/a". The base itself is also accepted.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        if (!target.equals(basePath) && !target.startsWith(prefix))
            throw new IOException("Zip entry is outside of the target directory: " + name);
    }

    private static void writeFileFromStream(InputStream is, String f)
            throws IOException
    {
        FileOutputStream fos = new FileOutputStream(f);
        // Copies is to file f one byte at a time. is is wrapped but never closed here, so closing
        // it is left to the caller.
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        int count = 0;

        int read;
        while ((read = bis.read()) != -1)
        {
            bos.write(read);
            ++count;
        }

        bos.flush();
        bos.close();
        fos.flush();
        fos.close();
    }

    private static void makeDirs(String newDir)
    {
        File newDirFile = new File(newDir);

        if (newDirFile.exists()) return;

        // The path is made absolute so that the walk below starts at the filesystem root.
        newDir = newDirFile.getAbsolutePath();

        String dirName;
        String base = "";

        // Creates each missing level from the root down: for "/tmp/a/b" it checks "/tmp", then
        // "/tmp/a", then "/tmp/a/b".
        StringTokenizer st = new StringTokenizer(newDir, sep);

        while (st.hasMoreTokens())
        {
            dirName = base + sep + st.nextToken();
            File tmpDir = new File(dirName);
            if (!tmpDir.exists()) tmpDir.mkdir();

            base = dirName;
        }
    }

    /*
     * Perform basic (non-file-specific) checks on zip file.
     */
    public ZipEntry basicChecks(Enumeration enu) throws ZipUtilsException
    {
        int numDirs = 0;
        int numDefISF = 0;
        int numEntries = 0;
        int numOthers = 0;
        numTSFs_ = 0;


        ZipEntry defaultISF_ze = null;

        while (enu.hasMoreElements())
        {
            ZipEntry ze = (ZipEntry) enu.nextElement();
            ++numEntries;

            String name = ze.getName();

            stdlog_.debug("filename=" + name);

            // Marks entries whose location goes through checkDirStructure: .tsf, default.isf and
            // summary.idx. Directories and other files are only counted.
            boolean tsfOrIsf = true;

            if (ze.isDirectory())
            {
                ++numDirs;
                tsfOrIsf = false;

            }
            else
            {
                if (name.endsWith(".tsf"))
                {
                    ++numTSFs_;

                }
                else
                {
                    if (name.endsWith("/default.isf"))
                    {
                        defaultISF_ze = ze;
                        ++numDefISF;

                        // Once the first-level name has been reported wrong, this location error
                        // is not repeated.
                        if (dir1NameOk_)
                        {
                            // With dir1_ "UVES-2.05", only "UVES-2.05/default.isf" passes.
                            if (!name.equals(dir1_ + "/default.isf"))
                                err("default.isf must be in directory " + dir1_);
                        }

                    }
                    else
                    {
                        if (name.endsWith("summary.idx"))
                        {
                            // In report mode this is recorded and the scan continues.
                            err("Instrument Package contains 'summary.idx'\n" +
                                    "Please remove it to insert the IP in the database");

                        }
                        else
                        {
                            ++numOthers;
                            tsfOrIsf = false;
                        }
                    }
                }
            }

            if (tsfOrIsf) checkDirStructure(name);
        }

        stdlog_.debug("entries in Zip     = " + numEntries);
        stdlog_.debug("directories in Zip = " + numDirs);
        stdlog_.debug("isf files in Zip   = " + numDefISF);
        stdlog_.debug("tsf files in Zip   = " + numTSFs_);
        stdlog_.debug("other files in Zip = " + numOthers);

        // A missing or duplicate default.isf switches makeReport_ off first, so err throws even in
        // report mode; the later steps need exactly one instrument file.
        if (numDefISF < 1)
        {
            makeReport_ = false;
            err("default.isf not present in zip file");

        }
        else
        {
            if (numDefISF > 1)
            {
                makeReport_ = false;
                err("More than 1 default.isf found in zip file");
            }
            else
            {
                // Zero TSFs is an ordinary error, fatal only when makeReport_ is false.
                if (numTSFs_ == 0)
                {
                    err("No tsf's present in zip file");
                }
            }
        }

        return defaultISF_ze;
    }

    private void handleDefaultISF(ZipFile zf, ZipEntry ze)
            throws ZipUtilsException
    {
        // The first path segment of the ISF name becomes the root folder inside a new temp folder,
        // so the ISF lands at IPacManN/UVES-2.05/default.isf under the base folder.
        String filename = ze.getName();
        makeTmpDir(filename);

        String ISFfile = writeZipEntryToFile(zf, ze);

        String ISFdir = ISFfile.substring(0, ISFfile.lastIndexOf("/"));

        try
        {
            instrument_ = new Instrument(ISFdir, ISFfile);

            String instrVerNumStr = instrument_.getVersion();
            float instrVerNum = instrument_.getVersionNumber();

            stdlog_.debug("instrument_=" + instrument_.getInstrumentName());
            stdlog_.debug("versionS=" + instrVerNumStr);
            stdlog_.debug("versionF=" + instrVerNum);

            // verS is the text after the last '-' of dir1_. For "UVES-2.05" it is "2.05". A
            // non-numeric verS is reported as an illegal version number.
            String verS = dir1_.substring(dir1_.lastIndexOf("-") + 1);
            // Parsed only as a check: a non-number jumps to the NumberFormatException handler and
            // skips both version checks below.
            float verF = Float.valueOf(verS).floatValue();

            stdlog_.debug("dir1_=" + dir1_);
            stdlog_.debug("verS=" + verS);
            stdlog_.debug("verF=" + verF);

            if (instrVerNumStr == null)
            {
                err("Version number missing in default.isf file");

            }
            else
            {
                // Accepts 0, or one to four digits with no leading zero, then a dot and exactly
                // two decimals. "2.05" and "1234.00" pass; "02.05", "2.5" and "2.050" fail.
                RE regExp = new RE("^(0|[1-9][0-9]{0,3})\\.[0-9]{2}$");
                if (!regExp.isMatch(instrVerNumStr))
                    err("Illegal version number in default.isf file (" +
                            instrVerNumStr + ")\n" +
                            "Version number in default.isf should be " + verS);

                // Compared as text, so "2.50" and "2.5" count as different.
                if (!verS.equals(instrVerNumStr))
                    err("Version number error:\nThe version number in the default.isf file (" +
                            instrVerNumStr + ") and\n" +
                            "the version number of the first level directory (" + verS + ")\n" +
                            "should be exactly the same");
            }
        }
        catch (NumberFormatException e)
        {
            err("Illegal version number in first level directory name: " + dir1_);
        }
        catch (IOException e)
        {
            deleteFile(ISFfile);

            // Without an Instrument the TSF checks cannot run, so this error is always fatal.
            makeReport_ = false;
            err("default.isf error: " + e.getMessage());
        }
        catch (REException e)
        {
            stdlog_.error("RegExp error: " + e.getMessage());
            err("An error occurred while checking version number in default.isf");
        }
        // Reached only when no err call threw; the temp ISF is needed only while the Instrument is
        // built.
        deleteFile(ISFfile);

        if (instrument_ != null)
            report_ = report_
                    + instrument_.toEngString()
                    + "\n\n\n";
    }

    private void verifyTSF(ZipFile zf, ZipEntry ze) throws ZipUtilsException
    {
        String tsfName = ze.getName();

        // Each TSF is written out, parsed against instrument_ and deleted straight after parsing.
        // Its description is appended whether or not it has problems.
        String TSFfile = writeZipEntryToFile(zf, ze);

        try
        {
            TemplateSignatureMetaData tsmd =
                    new TemplateSignatureMetaData(TSFfile, instrument_);

            deleteFile(TSFfile);

            report_ = report_ + tsmd.toEngString() + "\n";

            if (tsmd.getWarningStatus()) ++numWarnings_;

            // In report mode, critical and invalid-name files are only counted; in strict mode the
            // first one throws.
            if (tsmd.getCriticalStatus())
            {
                ++numCritical_;
                if (!makeReport_) err("Critical status: " + tsfName);
            }

            if (!tsmd.isValidTemplateName())
            {
                ++numInvalidTemplateNames_;
                if (!makeReport_) err("Invalid template name: " + tsfName);
            }
        }
        catch (IOException e)
        {
            // The written file is not deleted on this path; it stays until removeTmpDirs clears
            // the temp folder.
            err("File IO error: " + e.getMessage());
        }
    }

    public void makeTmpDir(String filename)
    {
        // Sets tmpDirL1_ and rootDir_, which writeZipEntryToFile and removeTmpDirs rely on.
        // filename must contain '/'; default.isf names do, since basicChecks matches
        // "/default.isf".
        tmpDirL1_ = makeNewTmpDir();

        String newDir = filename.substring(0, filename.indexOf("/"));

        String dirName = tmpDirL1_ + sep + newDir;
        rootDir_ = new File(dirName);

        rootDir_.mkdir();
    }

    public static File makeNewTmpDir()
    {
        int count = 0;
        File newDirF;

        do
        {
            // Tries IPacMan0, IPacMan1 and so on under baseTmpDir_, taking the first name that
            // does not exist. setTmpDir leaves a trailing separator, so the names join directly.
            String newDir = baseTmpDir_ + "IPacMan" + count++;

            newDirF = new File(newDir);
        }
        while (newDirF.exists());

        newDirF.mkdir();

        return newDirF;
    }

    private int checkDirStructure(String filename) throws ZipUtilsException
    {
        // A name passes only with at most one '/': "A/b.tsf" passes, while "A/b/c.tsf" has slashes
        // at 1 and 3 and fails. A name with no slash passes this test but fails the first-level
        // check.
        int slashPos = filename.indexOf("/");

        // Each flag latches, so each kind of error is reported only once per run, even in report
        // mode.
        if (dirStructureOk_ && (slashPos != filename.lastIndexOf("/")))
        {
            dirStructureOk_ = false;
            err("Illegal directory structure in zip file");
        }

        if (dir1NameOk_)
            if (!filename.startsWith(dir1_ + "/"))
            {
                stdlog_.error("dir1_=" + dir1_);
                stdlog_.error("file=" + filename);
                dir1NameOk_ = false;
                // The folder reported is the text before the first '/', or the whole name if there
                // is none.
                err("Illegal name for first level directory: " +
                        (slashPos == -1 ? filename : filename.substring(0, slashPos)) + "\n" +
                        "First level directory should be called: " + dir1_ + "\n" +
                        "for all 'tsf' and 'isf' files in this Instrument Package");
            }

        return slashPos;
    }

    public String writeZipEntryToFile(ZipFile zf, ZipEntry ze)
            throws ZipUtilsException
    {
        // The entry keeps its path below tmpDirL1_, but only the default.isf root folder exists
        // there, so entries from any other folder fail to open and are reported.
        String tmpFile = tmpDirL1_ + sep + ze.getName();

        try
        {
            // A failed path check is fatal in both modes: err1 throws whatever makeReport_ is,
            // after the temp folder is cleared.
            checkInside(tmpDirL1_.toString(), ze.getName());
        }
        catch (IOException e)
        {
            removeTmpDirs();
            err1("File IO error: " + e.getMessage());
        }

        try
        {
            BufferedOutputStream buffW = new BufferedOutputStream(new FileOutputStream(tmpFile));
            InputStream is = zf.getInputStream(ze);
            BufferedInputStream bis = new BufferedInputStream(is);

            int count = 0;

            int read;
            while ((read = bis.read()) != -1)
            {
                buffW.write(read);
                ++count;
            }

            bis.close();
            buffW.close();

            stdlog_.debug("wrote " + count + " bytes to " + tmpFile);

            return tmpFile;
        }
        catch (IOException e)
        {
            // The partial file is removed. The return below is reached only in report mode, where
            // err does not throw.
            deleteFile(tmpFile);

            err("File IO error: " + e.getMessage());
        }

        return tmpFile;
    }

    public void deleteFile(String file_)
    {
        File f = new File(file_);

        if (f.exists())
        {
            if (f.delete());
            else
                stdlog_.error("file IO error: can't delete " + file_);
        }
        else
            stdlog_.debug("can't delete: file doesn't exist: " + file_);
    }

    public void removeTmpDirs()
    {
        // Deletes the whole folder from makeNewTmpDir, with the root folder and any extracted
        // files; it does nothing while tmpDirL1_ is null.
        delTree(tmpDirL1_);
    }

    private void delTree(File file)
    {
        if (file == null) return;

        if (file.isDirectory())
        {
            stdlog_.debug("deleting directory: " + file.toString());

            File[] dir = file.listFiles();

            // Contents go first because File.delete does not remove a non-empty directory.
            for (int i = 0; i < dir.length; ++i)
                delTree(dir[i]);

            file.delete();

        }
        else
        {
            if (file.exists()) file.delete();
        }
    }

    private void err(String message) throws ZipUtilsException
    {
        // Every error is logged and appended to report_. Only strict mode cleans up and throws, so
        // in report mode the caller carries on after this.
        stdlog_.error(message);

        report_ = report_
                + message
                + "\n\n\n";

        if (!makeReport_)
        {
            removeTmpDirs();
            throw new ZipUtilsException(message);
        }
    }

    private static void err1(String message) throws ZipUtilsException
    {
        // Unlike err, this throws in every mode and leaves report_ untouched.
        stdlog_.error(message);
        throw new ZipUtilsException(message);
    }

    public static void setTmpDir(String newDir) throws ZipUtilsException
    {
        // err1 throws, so a null name never reaches trim.
        if ((newDir == null) || (newDir.trim().equals("")))
            err1("Folder name was not given");

        newDir = newDir.trim();

        // The trailing separator lets makeNewTmpDir append folder names directly.
        if (!newDir.endsWith(sep))
            newDir = newDir + sep;

        File f = new File(newDir);

        if (!f.exists())
        {
            err1("Temp folder [" + newDir + "] does not exist");
        }

        String dirName = newDir + "IPacMan-temp-test-dir";

        stdlog_.debug("creating & deleting directory: " + dirName);
        File testDir = new File(dirName);

        // Creating and deleting a probe folder proves that folders can be made there before the
        // path is accepted.
        if (testDir.mkdir() && testDir.delete())
            stdlog_.debug(dirName + " created & deleted ok");
        else
        {
            stdlog_.error("failed to create and delete " + dirName);
            err1("Could not create files in temp folder " + newDir);
        }

        // Static, so one setting is shared by every instance and by makeNewTmpDir.
        baseTmpDir_ = newDir;

        stdlog_.debug("baseTmpDir_=[" + baseTmpDir_ + "]");
    }
}
