package org.renvivel.archivedataorganizer;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.StatsAccumulatorTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.TerminatingTask;

/**
 * A Stream for the Archive Data Organizer. 
 * It is composed by a series of modules where each 
 * module takes care of a specific task.
 * Modules are pushed into the stream from the last one to the first one in the chain.   
 * 
 *
 */

public class ADOStream extends Stream {
	private static final Logger logger = Logger.getLogger(ADOStream.class);
	
	/**
	 * The ADO stream constructor.
	 * It creates all modules composing the stream (terminator, stats accumulator, ...).
	 * 
	 * @param config A valid configuration object for the ADO task.
	 * @throws Exception in case of failure.
	 */
	public ADOStream(ADOConfiguration config) throws Exception {				
		super();
		
		if (config == null){
			final String message = "Missing configuration.";
			logger.fatal(message);
			throw new NullPointerException(message);
		}
		
		//Pushes the terminating module
		this.push(new Module(new TerminatingTask(), null));
		logger.debug("TerminatingTask added to the stream.");

		//Pushes the statistic module
		final int computingPeriod = 600; //10 minutes in seconds
		final ArrayList<Integer> computingIntervals = new ArrayList<Integer>();
		computingIntervals.add(600);				//10 minutes
		computingIntervals.add(3600);				//1 hour
		computingIntervals.add(86400);				//24 hours (1 day)			
		this.push(new Module(new StatsAccumulatorTask(computingPeriod, computingIntervals), null));
		logger.debug("StatsAccumulatorTask added to the stream.");
		

		//Pushes the enqueuer module
		this.push(new Module(new EnqueuerTask(config), null));
		logger.debug("EnqueuerTask added to the stream.");
		
		//Pushes the ingestion module			
		this.push(new Module(new IngestionTask(config), null));
		logger.debug("IngestionTask added to the stream.");
		
		//Pushes the FITS format verifier module			
		this.push(new Module(new FITSChecksumVerifierTask(config), null));
		logger.debug("FITSChecksumVerifierTask added to the stream.");
		
		//Pushes the checksum module			
		this.push(new Module(new FileCheckerTask(config), null));
		logger.debug("FileCheckerTask added to the stream.");

		//Pushes the file compression module
		this.push(new Module(new FileCompressorTask(config), null));
		logger.debug("FileCompressorTask added to the stream.");
		
		//Pushes the file classifier module
		this.push(new Module(new FileClassifierTask(config), null));
		logger.debug("FileClassifierTask added to the stream.");
		
		//Pushes the receiver module
		this.push(new Module(new FileReceiverTask(config, config.getIncomingDirPollingInterval()), new HoldingTask()));
		logger.debug("FileReceiverTask added to the stream.");
	}	

}
