/*
 * Lays out one parsed association block under the root as program, instrument and raw-file parent
 * directory nodes, in the same shape as ABParser.dumpContents. It then adds the science file and
 * each calibration file by FITS name and original name. The parser's program ID and instrument
 * must already be set. Any exception is logged and stops the remaining additions.
 */
package org.renvivel.calselectordisk;

import java.io.File;

import org.apache.log4j.Logger;

public class FTPTree extends Node {

	final static Logger logger = Logger.getLogger (FTPTree.class);

	private CSDConfiguration d_config;

	public FTPTree (
		final CSDConfiguration config,
		final String rootName)
		throws Exception {

		super (null, rootName);
		d_config = config;
	}

	public void addParser (ABParser parser)  {
		try {
			Node progNode = addNode (new Node (this, parser.getProgId ()));
			Node instruNode = progNode.addNode (new Node (progNode, parser.getInstrument ()));

			File rawFile = new File (parser.getRawFile ());
			String rawFileDirName = rawFile.getParentFile ().getName ();
			InstrumentNode rawFileDirNode =
				(InstrumentNode) instruNode.addNode (new InstrumentNode (
					instruNode, rawFileDirName));
			Util util = new Util (d_config);
			rawFileDirNode.addFile (
				"SCIENCE",
				new File (util.hdrToFITSFilename (rawFile)),
				util.orignameFromHeader (rawFile));

			for (String calibFilePath : parser.getCalibFiles ().keySet ()) {
				File calibFile = new File (calibFilePath);
				rawFileDirNode.addFile (
					"CALIB",
					new File (util.hdrToFITSFilename (calibFile)),
					util.orignameFromHeader (calibFile));
			}
		} catch (Exception e) {
			logger.error (e.getMessage ());
		}
	}
}
