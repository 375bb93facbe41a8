package org.renvivel.disktransferscheduler;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.StatsAccumulatorTask;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**
 * A functional processing stream that fits the requirements of
 * the Disk Transfer System
 *
 */
public class DTSStream extends Stream {
	/**
	 * Log4j logger for this class.
	 */

	final static Logger logger = Logger.getLogger(DTSStream.class);
	/**
	 * Class name to be used in trace messages issued by this class.
	 */
	private static final String classLogName = "DTSStream";

	/**
	 * Creates a new DTSStream, composed of following tasks, pushed in this order:
	 * 
	 * CrossOverTask,
	 * StatsAccumulatorTask,
	 * FinalizingTask,
	 * IngestionTask,
	 * FileCopierTask,
	 * FileReceiverTask,
	 * WakeupDisksTask
	 */

	DTSStream(DTSConfiguration config) {

		final String methodLogName = classLogName + "::" + "DTSStream()";
		logger.debug(methodLogName + " - initialising DTS stream.");

		if (config == null) {
			String message = methodLogName
					+ " - config must not be null.";
			logger.fatal(methodLogName
					+ " - config must not be null.");
			throw new IllegalArgumentException(methodLogName
					+ " - config must not be null.");
		}
		
		// Final node of all the message flows
		push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
		logger.debug(methodLogName + " - pushed TerminatingTask");

		// Accumulates the stats over the polling interval, one hour and one day
		List<Integer> intervals = new ArrayList<Integer>();
		// The polling interval appears both as the accumulation period and as the first reporting
		// interval, beside one hour (3600 s) and one day (86400 s).
		intervals.add(config.getInteger("dts.stats.polling.interval"));
		intervals.add(Integer.valueOf(3600));
		intervals.add(Integer.valueOf(24*3600));
		push(new Module(new StatsAccumulatorTask(
				config.getInteger("dts.stats.polling.interval").intValue(), intervals ), null));
		logger.debug(methodLogName + " - pushed StatsAccumulatorTask");
		
		push(new Module(new FinalizingTask(config), null));
		logger.debug(methodLogName + " - pushed FinalizingTask");

		push(new Module(new IngestionTask(config), null));
		logger.debug(methodLogName + " - pushed IngestionTask");

		push(new Module(new FileCopierTask(config), null));
		logger.debug(methodLogName + " - pushed FileCopierTask");

		push(new Module(new FileReceiverTask(config), null));
		logger.debug(methodLogName + " - pushed FileReceiverTask");

		// Only the first module, WakeupDisksTask, gets a HoldingTask as its second task; all
		// middle modules pass null.
		push(new Module(new WakeupDisksTask(config), new HoldingTask()));
		logger.debug(methodLogName + " - pushed WakeupDisksTask");
	}
}
