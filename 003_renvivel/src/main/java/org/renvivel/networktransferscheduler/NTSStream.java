package org.renvivel.networktransferscheduler;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.StatsAccumulatorTask;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**
 * A stream for the NTS; the tasks <i>FileSenderTask</i>, <i>FilePackerTask</i>, and 
 * <i>FileReceiverTask</i> have been instantiated and arranged into a stream.
 */

public class NTSStream extends Stream {
    
    /**
     * Static logger.
     */
    static final Logger logger = Logger.getLogger(NTSStream.class);

    private static final String classLogName = "NTSStream";


    /**
     * Creates a new instance of NTSStream. The configuration object
     * passed in contains all the configuration properties.
     * 
     * @param config the configuration object.
     */
    NTSStream(NTSConfiguration config){
        String methodLogName = classLogName + "::NTSStream()";
        logger.debug(classLogName + "::NTSStream() - initialising NTS stream.");

        // Checked before any module is built, since every task below reads its settings from
        // config.
        if (config == null) {
            String message =
                classLogName + "::NTSStream() - config must not be null.";
            logger.fatal(classLogName + "::NTSStream() - config must not be null.");
            throw new IllegalArgumentException(
                classLogName + "::NTSStream() - config must not be null."
            );
        }

        // 1. Pushes the CrossOverTask, paired with a SystemPassThroughTask.
        push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
        // Modules are pushed in this order and the stream keeps that order, so the CrossOverTask
        // is pushed first and the FileReceiverTask last.
        logger.debug(classLogName + "::NTSStream() - pushed " + "CrossOverTask");

        // 2. Pushes the StatsAccumulatorTask, collecting statistics about transferred frames.
        push(
              new Module(
                        new StatsAccumulatorTask(
                            config.getInteger("nts.stats.polling.interval"),
                            config.statsComputingIntervals,
                            50000
                        ),
                        null
              )
        );
        // The third argument, 50000, is passed as given; its meaning belongs to
        // StatsAccumulatorTask.
        logger.debug(classLogName + "::NTSStream() - pushed " + "StatsAccumulatorTask");

        // Pushes the FileSenderTask, to transmit the frames.
        push(
              new Module(
                        new FileSenderTask(config),
                        null
              )
        );
            
        logger.debug(classLogName + "::NTSStream() - pushed " + "FileSenderTask");

        // Pushes the FilePackerTask, to pack the frames.
        push(
              new Module(
                        new FilePackerTask(config),
                        null
              )
        );
            
        logger.debug(classLogName + "::NTSStream() - pushed " + "FilePackerTask");
        
        // Pushes the FileReceiverTask, to receive the incoming transfer requests.
        push(
              new Module(
                        new FileReceiverTask(config),
                        new HoldingTask()
              )
        );
            
        // Only this module and the first one carry a second task; the others pass null.
        logger.debug(classLogName + "::NTSStream() - pushed " + "FileReceiverTask");
    }

    public static void main(String[] args) {
        // Standalone entry point: unlike NetworkTransferScheduler.main it skips recovery and
        // cleanup, ignores the result of configure, and never reads messages back from the stream.
        BasicConfigurator.configure();
        Logger ntsLogger = Logger.getLogger("org.renvivel.util");
        ntsLogger.setLevel(Level.INFO);
        Logger fsLogger = Logger.getLogger("org.renvivel.util.filesystem");
        // TRACE here overrides the INFO level set on the parent org.renvivel.util logger for the
        // filesystem package only.
        fsLogger.setLevel(Level.TRACE);

        NTSConfiguration config = new NTSConfiguration();
        config.configure(args);
        
        NTSStream stream = new NTSStream(config);
        stream.open();
    }
}
