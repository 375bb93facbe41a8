/*
 * Ingests a package directory into the database. It builds a Package with OPEN status, collects
 * report text from files with allowed extensions, and adds a PackageFile under its .fits name for
 * each .hdr header not already stored. It parses auxiliary headers for the names they list, then
 * inserts everything in one insertPackage call. The allowed-extension set must be set whenever the
 * tree holds non-header files, and connect and configureTables must have run. Returns 0, or -1 if
 * a header was skipped for an unknown type or unreadable auxiliary content; the package is still
 * inserted in that case.
 */
package org.renvivel.packageselector.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.PackageFile;
import org.renvivel.util.dal.PackageInfo;
import org.renvivel.util.dal.PackageReport;
import org.renvivel.util.dal.PackageReportsDAOSyb;
import org.renvivel.util.dal.PackageService;
import org.renvivel.util.dal.ServiceException;

public class PackageIngester extends PackageActor {
    static final Logger logger = Logger.getLogger(PackageIngester.class);
    
    private static final String classLogName = "PackageIngester";
    
    private Set<String> allowedExtensionsForReports; 
    
    public int ingest(String run_id, String instrument, String rootDirectory, String acqDateStr) throws ServiceException {
        String thisMethod = "PackageIngester::ingest()";
        logger.trace(thisMethod);
        logger.info(thisMethod + " - going to ingest run_id=" + run_id + " and instrument=" + instrument + " from " + rootDirectory);
        
        // The root check runs before getPackageService, so a missing root is reported even on an
        // unconfigured instance.
        if (!new File(rootDirectory).exists())
          throw new ServiceException(thisMethod + " - package root " + rootDirectory + " doesn't exist");
        PackageService pkgService = getPackageService();
        // acqDateStr must be in yyyy-mm-dd form, because the time is appended and
        // Timestamp.valueOf throws IllegalArgumentException on any other form.
        Timestamp acqDate = Timestamp.valueOf(acqDateStr+" 00:00:00");
        int res = 0;
        File root = new File(rootDirectory);

        org.renvivel.util.dal.Package pkg = new org.renvivel.util.dal.Package();
        PackageInfo info = new PackageInfo();
        // One package id tags the info, every report and every file.
        Integer pkgId = pkgService.getPackageId(run_id, instrument);
        info.setPackageId(pkgId);
        info.setRunId(run_id);
        info.setInstrument(instrument);
        info.setStatus(PackageInfo.Status.OPEN);
        pkg.setInfo(info);
        
        // All files in this run share one ingestion time.
        Timestamp ingDate = new Timestamp(System.currentTimeMillis()); 
        
        // scan package directory structure
        logger.debug(thisMethod + " - parsing directory structure");
        List<PackageReport> reports = new ArrayList<PackageReport>();
        List<PackageFile> files = new ArrayList<PackageFile>();
        Map<String, List<String>> auxFiles = new HashMap<String, List<String>>();

        for (File f : listReportFilesRecursively(root)) {
            logger.debug(thisMethod + " - examining file [" + f.getAbsolutePath() + "]");
            // Oversized reports are skipped without changing res.
            if (f.length() > pkgService.getMaxTextSize()) {
                logger.error("Report File " + f.getAbsolutePath() + " greater than " + pkgService.getMaxTextSize() + ": skipping it");
                continue;
            }
            PackageReport report = new PackageReport();
            report.setPackageId(pkgId);
            String relPath = f.getAbsolutePath();
            if (relPath.equals(root.getAbsolutePath())) {
                relPath = "";
            } else {
                relPath = relPath.substring(root.getAbsolutePath().length() + 1, relPath.length());
            }
            report.setFileUrl(relPath);
            try {
                report.setReport(PackageReportsDAOSyb.readAll(new FileInputStream(f)));
                reports.add(report);
            } catch (IOException e) {
                // An unreadable report is logged and left out, and res is not changed.
                logger.error(thisMethod + " - " + e.getMessage());
            }
        }
        // Look for Quality Control files
        for (File f : listFilesRecursively(root)) {
            logger.debug(thisMethod + " - examining file [" + f.getAbsolutePath() + "]");
            PackageFile file = new PackageFile();
            file.setPackageId(pkgId);
            // The path is taken from the parent directory, so headers directly under root get an
            // empty path.
            String relPath = f.getParentFile().getAbsolutePath();
            if (relPath.equals(root.getAbsolutePath())) {
                relPath = "";
            } else {
                relPath = relPath.substring(root.getAbsolutePath().length() + 1, relPath.length());
            }
            file.setFilePath(relPath);
            // a.hdr is stored as a.fits, and that name is used for both the duplicate check and
            // the file id lookup.
            String filename = f.getName().replace(".hdr",".fits");
            file.setFileName(filename);
            // do not insert files already present
            if (pkgService.findByQCFilename(pkgId, relPath, filename)) {
                // Files already stored are skipped without affecting res.
                continue;
            }
            // do not insert files with unknown type
            String fileId = pkgService.fileIdFromFilename(filename);
            if (fileId == null) {
                logger.error(thisMethod + " - file_id not found for file [" + filename + "], skipping it");
                res = -1;
                continue;
            }
            file.setFileId(fileId);
            
            file.setIngestionDate(ingDate);
            file.setAcquisitionDate(acqDate);
            // The file id decides the type, and the type selects the auxiliary branch below.
            PackageFile.Type type = PackageFile.Type.fromName(fileId);
            file.setFileType(type);
            
            // parse the header and retrieve names of auxiliary files (if any) 
            if (type == PackageFile.Type.AUX) {
                logger.debug(thisMethod + " - parsing auxiliary file");
                try {
                    AuxFileParser parser = new AuxFileParser(f.getAbsolutePath());
                    // Keyed by file id, so a later auxiliary header with the same id replaces the
                    // earlier list.
                    auxFiles.put(file.getFileId(), parser.getAuxFiles()); 
                } catch (IOException e) {
                    logger.error(thisMethod + " - " + e.getMessage());
                    res = -1;
                    // After a read failure the file is left out of the package entirely.
                    continue;
                }
            }
            
            files.add(file);
        }

        // insert package into db
        pkg.setReports(reports);
        pkg.setFiles(files);
        pkg.setAuxFiles(auxFiles);
        // This runs even when res is -1, so partial packages are inserted; exceptions from the
        // service propagate to the caller.
        pkgService.insertPackage(pkg);
        logger.info(thisMethod + " - package successfully ingested");
        return res;
    }
    
    /**
     * Depth-first walk that returns only files ending in .hdr; every other file is left to
     * listReportFilesRecursively.
     */
    private List<File> listFilesRecursively(File dir)
    {
        List<File> result = new ArrayList<File>();
        for (File f : dir.listFiles()) {
            if(f.isDirectory())
            {
                result.addAll(listFilesRecursively(f));
            }
            else if(f.getName().endsWith(".hdr"))
            {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * The same walk for non-header files. A name is kept if it ends with a dot plus any allowed
     * extension, so with {txt}, r.txt is kept and r.log only gets a warning.
     */
    private List<File> listReportFilesRecursively(File dir)
    {
        List<File> result = new ArrayList<File>();
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
            {
                result.addAll(listReportFilesRecursively(f));
            }
            else if(!f.getName().endsWith(".hdr"))
            {
                boolean allowed = false;
                for (String ext : allowedExtensionsForReports) {
                    if (f.getName().endsWith("."+ext)) {
                        allowed = true;
                        break;
                    }
                }
                if (allowed) {
                    result.add(f);
                } else {
                    logger.warn("File [" + dir.getAbsolutePath() + "/" + f.getName()
                            + "] doesn't match any of the allowed extensions: check the configuration");
                }
            }
        }
        return result;
    }
    
    public Set<String> getAllowedExtensionsForReports() {
        return allowedExtensionsForReports;
    }

    public void setAllowedExtensionsForReports(Set<String> allowedExtensionsForReports) {
        this.allowedExtensionsForReports = allowedExtensionsForReports;
    }
}
