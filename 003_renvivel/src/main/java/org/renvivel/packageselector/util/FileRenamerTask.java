/*
 * Moves each processed file into a subdirectory under its own parent, with the path and name taken
 * from the message's PackageFile. For an auxiliary file it then unpacks the archive and checks the
 * listed members. On any failure it logs, sleeps for the configured error timeout, hands the
 * message to put and drops it from the batch list. A failed move of an auxiliary file is only
 * logged, so a retry can still reach the unpack step.
 */
package org.renvivel.packageselector.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.replicationagent.RAConfiguration;
import org.renvivel.util.dal.PackageFile;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class FileRenamerTask extends ProcessingTask {
    private static final Logger logger = Logger.getLogger(FileRenamerTask.class);
    private final RAConfiguration config;

    @Override
    protected boolean canProcessMessage(Message message) {
        // Accepts every message; messages that are not PSMessage are filtered out inside process.
        return true;
    }

    public FileRenamerTask(RAConfiguration config) throws NullPointerException {
        super("FileRenamerTask", 1, 0);
        this.config = config;
    }

    @Override
    protected void process(List<Message> msgList) {
        String methodLogName = "FileRenamerTask::process()";
        logger.trace("FileRenamerTask::process()");

        PSMessage currentMessage;
        Iterator<Message> msgIter = msgList.iterator();
        while (msgIter.hasNext()) {
            currentMessage = null;
            try {
                // A message of another type is skipped and stays in msgList, because continue runs
                // before any removal.
                currentMessage  = (PSMessage)msgIter.next();
            } catch (ClassCastException e) {
                continue;
            }

            try {
                // Make destination directory
                PackageFile pkgFile = currentMessage.getPackageFile();
                String FS = System.getProperty("file.separator");
                File file = new File(currentMessage.getProcessedFilename());
                // The destination is the file's parent plus the package path: /in/abc.fits.fz.tmp
                // with path qc/raw gives /in/qc/raw.
                File destDir = new File(file.getParent() + FS + pkgFile.getFilePath());
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                // Rename file
                String name = destDir + FS + pkgFile.getFileName();
                // The next-to-last dot token decides the suffix. abc.fits.fz.tmp splits into abc,
                // fits, fz and tmp, so fz is picked and the name becomes the package file name
                // plus .fz. A name with no dot gives index -1 and lands in the catch below.
                String[] tokens = file.getName().split("\\.");
                String extension = tokens[tokens.length - 2];
                if (extension.equals("Z") || extension.equals("fz")) {
                    name += "." + extension;
                }
                File destFile = new File(name);
                // A failed move of a data file is treated as an error, so the message is re-queued
                // below. For an auxiliary file it is only logged: on a retry after a failed unpack
                // the file was already moved, and the unpack below fails if it is missing.
                if (FileSystemOperations.move(file, destFile)) {
                    logger.info(methodLogName + " - Successfully renamed " + file.getAbsolutePath()
                            + " to " + destFile.getAbsolutePath());
                } else if (pkgFile.getFileType() == PackageFile.Type.AUX) {
                    logger.error(methodLogName + " - Unable to rename " + file.getAbsolutePath()
                            + " to " + destFile.getAbsolutePath());
                } else {
                    throw new Exception("Unable to rename " + file.getAbsolutePath()
                            + " to " + destFile.getAbsolutePath());
                }

                // If it's an aux file: unpack it and check if the extensions are present
                if (pkgFile.getFileType() == PackageFile.Type.AUX) {
                    FitsUnpack.unpack(destFile.getAbsolutePath(), currentMessage.getAuxFiles(), true);
                }
            } catch (Exception e) {
                // The timeout is in seconds, so 30 sleeps 30000 ms. An interrupt is only logged,
                // and then the message is passed to put and removed through the iterator so the
                // loop can go on.
                int timeout = config.getInteger("ra.timeout.after.error");
                logger.error(methodLogName + " - " + e.getMessage());
                logger.info(methodLogName + " - Suspending thread execution for " + timeout + " seconds.");
                try {
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException ex) {
                    logger.error(methodLogName + " - " + ex.getMessage());
                }

                put(currentMessage);
                msgIter.remove();
            }
        }
    }
}
