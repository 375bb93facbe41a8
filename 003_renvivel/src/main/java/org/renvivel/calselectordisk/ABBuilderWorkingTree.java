/*
 * Builds a two-level tree of program nodes, each holding instrument nodes, and links header files
 * into the instrument nodes. findTooFiles walks the header directory, keeps files from configured
 * programs that fall in the search window, and records each instrument it sees. findCalibFiles
 * relies on that instrument set and links calibration headers into every program that already has
 * the matching instrument. getInstrumentNodes flattens the tree for the later builder and cleanup
 * steps.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ABBuilderWorkingTree extends Node {

	final static Logger logger = Logger.getLogger (ABBuilderWorkingTree.class);

	private CSDConfiguration d_config;
	/**
	 * Filled by addInstrument. findCalibFiles receives this set through getInstruments to choose
	 * per-instrument search periods.
	 */
	private Set<String> d_instruments = new HashSet<String> ();

	public ABBuilderWorkingTree (
		final CSDConfiguration config,
		final String rootName)
		throws Exception
	{
		super (null, rootName);
		d_config = config;
	}

	public Node addProgram (String progId)
		throws Exception
	{
		logger.info ("Adding program ID " + progId);
		return addNode (new Node (this, progId));
	}

	/**
	 * Returns null and records nothing when progId has no program node yet. Otherwise the
	 * instrument is remembered in d_instruments before its node is added.
	 */
	public Node addInstrument (String progId, String instrument)
		throws Exception
	{
		Node progNode = getNode (progId);

		if (progNode == null) {
			return null;
		} else {
			d_instruments.add (instrument);
			logger.info ("Adding instrument " + instrument + " to program ID " + progId);
			return progNode.addNode (new InstrumentNode (progNode, instrument));
		}
	}

	/**
	 * A null progId fans the link out to every key of the root's leaves, recursing once per
	 * program. For a concrete ID the program node is created on demand, but an instrument node is
	 * created only for non-CALIB types.
	 */
	public void addLink (String progId, String instrument, String type, File file)
		throws Exception
	{
		if (progId == null) {
			Map<String, Node> allProgs = getLeaves ();
			Set<String> progIds = allProgs.keySet ();
			for (String id : progIds) {
				addLink (id, instrument, type, file);
			}

			return;
		}

		Node progNode = getNode (progId);
		if (progNode == null) {
			progNode = addProgram (progId);
		}

		// The cast holds because addInstrument is the only path here that creates children of
		// program nodes, and it creates InstrumentNode.
		InstrumentNode instrumentNode = (InstrumentNode) progNode.getNode (instrument);
		if (instrumentNode == null) {
			if (type.equals ("CALIB")) {
				// skip adding cal observations if there haven't been science obs
				return;
			}
			instrumentNode = (InstrumentNode) addInstrument (progId, instrument);
		}

		logger.info ("Adding file " + file.getName () + ", type " + type + ", to program ID " + progId);
		instrumentNode.addLink (type, file);
	}

	public void removeAllLinks ()
	{
		List<InstrumentNode> instrumentNodes = getInstrumentNodes ();
		for (InstrumentNode instrumentNode : instrumentNodes) {
			instrumentNode.removeAllLinks ();
		}
	}

	public void removeScienceLinks ()
	{
		List<InstrumentNode> instrumentNodes = getInstrumentNodes ();
		for (InstrumentNode instrumentNode : instrumentNodes) {
			instrumentNode.removeScienceLinks ();
		}
	}

	/**
	 * Recurses into accepted subdirectories. Only headers whose program ID is a key of the
	 * configured ToO programs map and whose instrument can be read are linked as SCIENCE.
	 */
	public void findTooFiles (String dir)
	{
		logger.debug ("ABBuilderWorkingTree::findTooFiles(" + dir + ") <<");

		Set<String> targetProgs = d_config.getTooPrograms ().keySet ();

		File headerDir = new File (dir);
		// The window ends at the starting point and reaches back N days. For example, a period of
		// 3 gives start = t0 − 3·86400·1000 = t0 − 259 200 000 ms.
		long start = d_config.getStartingPoint () -
			(long) d_config.getInteger ("csd.raw.files.search.period") * 86400L * 1000L; // ms -> t0 - N days
		long stop = d_config.getStartingPoint ();
		File[] files = headerDir.listFiles (new DateFileFilter (start, stop));

		for (File file : files) {

			if (file.isDirectory ()) {
				findTooFiles (file.getAbsolutePath ());
				continue;
			}

			try {
				String content = FileUtils.readFileToString (file);

				// get program ID and skip file if not a target
				String progId = null;
				// The capture is greedy up to the last quote on the same line, because '.' does
				// not cross line terminators. Headers without a program ID, or with an
				// unconfigured one, are skipped.
				Pattern progIdPat = Pattern.compile ("HIERARCH ESO OBS PROG ID[ ]*= '(.*)'");
				Matcher progIdMatch = progIdPat.matcher (content);
				if (progIdMatch.find ()) {
					progId = progIdMatch.group (1);
					if (targetProgs.contains (progId) == false) {
						continue;
					}
				} else {
					continue;
				}

				// get instrument
				String instrument = null;
				Pattern instruPat = Pattern.compile ("INSTRUME[ ]*= '(.*)'");
				Matcher instruMatch = instruPat.matcher (content);
				if (instruMatch.find ()) {
					// Spaces are removed so that a padded value such as 'XYZ   ' becomes "XYZ".
					// This key is used for the rules and search-period lookups.
					instrument = instruMatch.group (1).replace (" ", "");
				} else {
					continue;
				}

				try {
					// When the check is on, the FITS-name conversion runs first. If it throws, the
					// file is not linked and only the message is logged.
					if (d_config.getBoolean ("csd.check.received.fits.file")) {
						new Util (d_config).hdrToFITSFilename (file);
					}
					addLink (progId, instrument, "SCIENCE", file);
				} catch (Exception e) {
					logger.info (e.getMessage ());
				}
			} catch (IOException e) {
				e.getMessage ();
			}
		}

		logger.debug ("ABBuilderWorkingTree::findTooFiles(" + dir + ") >>");
	}

	/**
	 * Must run after findTooFiles, because addLink drops CALIB files for instruments that no
	 * program has. Any file whose text contains "CALIB" qualifies. Its instrument is the name
	 * before the first dot, e.g. "XYZ.part.hdr" gives "XYZ".
	 */
	public void findCalibFiles (String dir, Set<String> instruments)
	{
		logger.debug ("ABBuilderWorkingTree::findCalibFiles(" + dir + ", " + instruments + ") <<");

		File headerDir = new File (dir);
		long start = d_config.getStartingPoint (); // ms
		Map<String, Integer> periods =
			d_config.getInstrumentCalibSearchPeriods (instruments);
		File[] files = headerDir.listFiles (new InstruFilter (
			start, periods));

		for (File file : files) {

			if (file.isDirectory ()) {
				findCalibFiles (file.getAbsolutePath (), instruments);
				continue;
			}

			try {
				String content = FileUtils.readFileToString (file);

				if (content.contains ("CALIB")) {
					try {
						if (d_config.getBoolean ("csd.check.received.fits.file")) {
							new Util (d_config).hdrToFITSFilename (file);
						}
						addLink (null, file.getName ().split ("\\.")[0], "CALIB", file);
					} catch (Exception e) {
						logger.info (e.getMessage ());
					}
				}
			} catch (IOException e) {
				e.getMessage ();
			}
		}

		logger.debug ("ABBuilderWorkingTree::findCalibFiles(" + dir + ", " + instruments + ") >>");
	}

	/**
	 * Collects every second-level node, cast to InstrumentNode. The order follows the iteration
	 * order of the leaves maps.
	 */
	public List<InstrumentNode> getInstrumentNodes ()
	{
		List<InstrumentNode> instrumentNodes = new ArrayList<InstrumentNode> ();

		Iterator<Node> iter = getLeaves().values ().iterator ();
		while (iter.hasNext ()) {
			Node progNode = iter.next ();
			Collection<Node> instruNodes = progNode.getLeaves ().values ();
			for (Node instruNode : instruNodes) {
				instrumentNodes.add ((InstrumentNode) instruNode);
			}
		}

		return instrumentNodes;
	}

	/**
	 * Returns the field itself, so later additions are visible to the caller.
	 */
	public Set<String> getInstruments ()
	{
		return d_instruments;
	}
}
