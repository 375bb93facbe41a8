/*
 * Periodically touches every entry under the destination directory by reading its disk info file
 * and writing a dot-prefixed backup copy beside it. Work happens only inside process, and only
 * once the current time has reached nextComputingTime; that time is then moved forward by period
 * seconds. canProcessMessage rejects every message. main configures log4j at DEBUG for the
 * package, chains the task to a TerminatingTask, opens it and keeps the main thread sleeping for
 * about 2000 seconds.
 */
package org.renvivel.disktransferscheduler;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

public class WakeupDisksTask extends ProcessingTask {

    static final Logger logger = Logger.getLogger(WakeupDisksTask.class);

    private static final String classLogName = "WakeupDisksTask";

    private final DTSConfiguration config;

    private Date nextComputingTime;
    private int period;

    public WakeupDisksTask(DTSConfiguration config) {
        super(WakeupDisksTask.classLogName, 1, config
            .getInteger("dts.diskwakeup.interval").intValue());
        final String methodLogName = classLogName + "::init()";
        logger.trace(methodLogName);
        this.config = config;
        // Starting at the construction time makes the first process call do a pass straight away.
        nextComputingTime = new Date();
    }

    @Override
    protected boolean canProcessMessage(Message message) {
        return false;
    }

    @Override
    protected void process(List<Message> msgList) {
        final String methodLogName = classLogName + "::process()";
        logger.trace(methodLogName);

        if (System.currentTimeMillis() >= nextComputingTime.getTime()) {

            String destination = config
                .getString("dts.directories.destination");
            String fs = System.getProperty("file.separator");

            logger.debug(methodLogName + " - waking up disks in " + destination);
            File dir = new File(destination);
            String[] disks = dir.list();
            if (disks == null) {
                logger.error(methodLogName + " - Cannot list directory " + destination);
                // list returns null when the path is not a readable directory; the empty array
                // lets the pass finish and still set the next time.
                disks = new String[0];
            }

            for (String name : disks) {

                String infoFile = destination + fs + name + fs
                    + config.getString("dts.disk.infofile");
                // The backup sits next to the info file with a leading dot and a .bck suffix, e.g.
                // destination/d1/.<infofile>.bck for entry d1.
                String infoFileBck = destination + fs + name + fs + "."
                    + config.getString("dts.disk.infofile")
                    + ".bck";

                File info = new File(infoFile);
                File infoBck = new File(infoFileBck);

                logger.debug(methodLogName + " - touching " + infoFile);
                // reading the info file and writing a backup copy accesses the disk
                try {
                    String f = FileUtils.readFileToString(info);
                    logger.debug(f);
                    FileUtils.writeStringToFile(infoBck, f);
                } catch (IOException e) {
                    // A failure on one entry, such as a plain file where a disk directory was
                    // expected, is logged and the loop goes on to the next entry.
                    logger.error(methodLogName + " - Error waking up disk "
                        + name + ": " + e.getMessage());
                }
            }
            // period is in seconds, hence the factor 1000 to reach milliseconds.
            nextComputingTime.setTime(System.currentTimeMillis() + period * 1000);

        }
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger utilLogger = Logger.getLogger("org.renvivel.disktransferscheduler");
        utilLogger.setLevel(Level.DEBUG);

        WakeupDisksTask task = new WakeupDisksTask(new DTSConfiguration());
        task.setNextTask(new TerminatingTask());
        task.open();

        // Keeps main from returning for about 2000 seconds, one second per iteration; an
        // interruption is printed and the loop continues.
        for (int i = 0; i < 2000; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
