/*
 * Marks transfer requests as processed: for each DTSMessage in a batch, it finds the first disk
 * recorded at the message's mount point. It then sets the request's status to PROCESSED in the
 * transfer-request store chosen by that disk's logical name. Messages of other types stay in the
 * list untouched, and canProcessMessage accepts every message. Any exception during the update
 * pauses the thread for dts.timeout.after.error seconds, then puts the message back with put and
 * drops it from the current batch.
 */
package org.renvivel.disktransferscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class FinalizingTask extends ProcessingTask {
    private static final Logger logger = Logger.getLogger(FinalizingTask.class);

    private final DTSConfiguration config;

    @Override
    protected boolean canProcessMessage(Message message) {
        return true;
    }

    public FinalizingTask(DTSConfiguration config)
        throws NullPointerException {
        super("FinalizingTask", 1, 0);
        this.config = config;
    }

    @Override
    protected void process(List<Message> msgList) {
        final String methodLogName = "FinalizingTask::process()";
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
                NgasDiskDAO diskDao = config
                    .getNgasDiskDAOXML(currentMessage.getDiskMountPoint());
                // An empty disk list makes get(0) throw, and the catch below turns that into a
                // retry like any other failure.
                NgasDisk ngasDisk = diskDao.findAll().get(0);

                TransferRequest trq = currentMessage.transferRequest;
                config.getTransferRequestDAO(ngasDisk.getLogicalName())
                    .updateStatus(trq, TransferRequest.Status.PROCESSED);
            } catch (Exception e) {
                final int timeout = config
                    .getInteger("dts.timeout.after.error");
                logger.error(methodLogName + " - " + e.getMessage());
                logger.info(methodLogName
                    + " - Suspending thread execution for " + timeout
                    + " seconds.");
                try {
                    // The setting is in seconds; e.g. a value of 30 becomes a 30000 ms sleep of
                    // the thread running process.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException ex) {
                    logger.error(methodLogName + " - " + ex.getMessage());
                }
                // requeue the message for a later retry
                this.put(currentMessage);
                // Removal goes through the iterator so the loop can go on over the rest of the
                // batch without disturbing iteration.
                msgIter.remove();
            } 
        }
    }
}
