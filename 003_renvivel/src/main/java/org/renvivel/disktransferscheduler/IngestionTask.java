/*
 * Copies a file's database record onto the disk a transfer wrote it to. For each DTSMessage, it
 * loads the file's rows by file id and rewrites the first row's disk id with that of the first
 * disk recorded at the message's mount point. It then ingests the result through
 * FileIngestionService, unless a row with that file id, disk id and version already exists; in
 * that case the request is marked REJECTED and the message leaves the batch. A DAOException pauses
 * the thread for dts.timeout.after.error seconds, then requeues the message and drops it from the
 * batch. canProcessMessage answers with the dts.database.ingestion.enabled flag alone, whatever
 * the message.
 */
package org.renvivel.disktransferscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.FileIngestionService;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasFile;
import org.renvivel.util.dal.NgasFileDAO;
import org.renvivel.util.dal.NgasFileDAOSyb;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class IngestionTask extends ProcessingTask {
    private static final Logger logger = Logger.getLogger(IngestionTask.class);

    private final DTSConfiguration config;

    @Override
    protected boolean canProcessMessage(Message message) {
        return config.getBoolean("dts.database.ingestion.enabled");
    }

    public IngestionTask(DTSConfiguration config) throws NullPointerException {
        super("IngestionTask", 1, 0);
        this.config = config;
    }

    @Override
    protected void process(List<Message> msgList) {
        final String methodLogName = "IngestionTask::process()";
        logger.trace(methodLogName);

        Iterator<Message> msgIter = msgList.iterator();

        while (msgIter.hasNext()) {
            DTSMessage currentMessage = null;
            try {
                currentMessage = (DTSMessage) msgIter.next();
            } catch (ClassCastException e) {
                // messages of other types are skipped
                continue;
            }
            try {
                // A new file DAO is built for every message from the database URL, credentials and
                // files table settings.
                NgasFileDAO fileDao = new NgasFileDAOSyb(
                    config.getString("dts.database.url"),
                    config.getString("dts.database.username"),
                    config.getString("dts.database.password"),
                    config.getString("dts.database.files.table"));

                NgasDiskDAO diskDao = config
                    .getNgasDiskDAOXML(currentMessage.getDiskMountPoint());
                // Only the first disk entry is used; an empty list takes the retry path below.
                List<?> disks = diskDao.findAll();
                if (disks.isEmpty()) {
                    throw new DAOException("No disk found for mount point "
                        + currentMessage.getDiskMountPoint());
                }
                NgasDisk ngasDisk = (NgasDisk) disks.get(0);

                TransferRequest trq = currentMessage.transferRequest;
                NgasFile ngasFile = null;
                // The lookup is by file id only, so it can return rows for several disks; the
                // first serves as the template for the new row.
                List<NgasFile> res = fileDao.findByFileId(trq.getFileId());
                if (res.size() == 0) {
                    throw new DAOException("File " + trq.getFileId()
                        + " not found in db");
                }

                ngasFile = res.get(0);
                // Pointing the template at the target disk turns the next find into an existence
                // check for exactly the row that would be ingested.
                ngasFile.setDiskId(ngasDisk.getDiskId());
                if (fileDao.find(ngasFile.getFileId(), ngasFile.getDiskId(), ngasFile.getFileVersion()).size() <= 0) {
                    FileIngestionService srv = new FileIngestionService(
                        config.getString("dts.database.url"),
                        config.getString("dts.database.username"),
                        config.getString("dts.database.password"),
                        config.getString("dts.database.disks.table"),
                        config.getString("dts.database.files.table"));
                    srv.ingestIntoDb(ngasFile, ngasDisk);
                    logger.info(methodLogName + " - Database entry for [" + trq.getFileName() + "] ingested");
                } else {
                    // The status update uses the store for logical name ".", not the disk's
                    // logical name as FinalizingTask does.
                    config.getTransferRequestDAO(".").updateStatus(trq, TransferRequest.Status.REJECTED);
                    logger.error(methodLogName + " - File [" + trq.getFileId() + "] on disk [" + ngasDisk.getDiskId() + "/" + ngasDisk.getLogicalName() + "] already present in the db");
                    // The rejected message is dropped from the batch; later messages in this
                    // batch are still processed in this pass.
                    msgIter.remove();
                }
            } catch (DAOException e) {
                // Both the missing-disk and missing-file cases thrown above end here, as does any
                // other DAOException; exceptions of other types leave process.
                final int timeout = config.getInteger("dts.timeout.after.error");
                logger.error(methodLogName + " - " + e.getMessage());
                logger.info(methodLogName + " - Suspending thread execution for " + timeout + " seconds.");
                try {
                    // Seconds to milliseconds: a setting of 10 blocks this thread for 10000 ms
                    // before the message is requeued.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException ex) {
                    logger.error(methodLogName + " - " + ex.getMessage());
                }
                // requeue the message for a later retry
                this.put(currentMessage);
                // Removal goes through the iterator, so iteration over the rest of the batch is
                // not disturbed.
                msgIter.remove();
            }
        }
    }
}
