/*
 * Runs the association-block builder for one instrument node. It packs the node's science,
 * calibration and AB directories, a fixed /tmp product directory and the configured rules path for
 * the node's instrument into a flag/value argument array, then passes that array to CreateAB2.run.
 */
package org.renvivel.calselectordisk;

import org.apache.log4j.Logger;
import org.renvivel.createab.CreateAB2;

public class ABBuilderExecuter {

	final static Logger logger = Logger.getLogger (ABBuilderWorkingTree.class);

	private CSDConfiguration d_config;
	private InstrumentNode d_instruNode;

	public ABBuilderExecuter (
		final CSDConfiguration config,
		final InstrumentNode instruNode)
	{
		d_config = config;
		d_instruNode = instruNode;
	}

	public void run ()
	{
		logger.debug ("ABBuilderExecuter::run() <<");

		// Entries alternate flag and value. The rules value is null when the instrument has no
		// entry in the configured rules map.
		String[] args = new String[10];
        args[0] = "--raw-dir";
        args[1] = d_instruNode.getScienceDir ();
        args[2] = "--cal-dir";
        args[3] = d_instruNode.getCalibDir ();
        args[4] = "--ab-dir";
        args[5] = d_instruNode.getABDir ();
        args[6] = "--pro-dir";
        args[7] = "/tmp"; // must be writeable...
        args[8] = "--oca-rules";
        args[9] = d_config.getInstrumentRules (d_instruNode.getInstrument ());

        CreateAB2 createAB = new CreateAB2 ();
        createAB.run (args);

		logger.debug ("ABBuilderExecuter::run() >>");
	}
}
