/*
 * Reads one association-block file when constructed. It takes the raw file path from the RAWFILE
 * line and turns each RASSOC line into a map entry of calibration path to the rest of the line.
 * Callers then set the program ID and instrument, which dumpContents needs to lay out the local
 * mirror tree. updateDatabase stores the block with names reduced by stripFilename. An unreadable
 * file surfaces as CSDException from the constructor.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.calselectordisk.dal.AssociationBlockDAO;
import org.renvivel.calselectordisk.dal.AssociationBlockDAOSyb;
import org.renvivel.calselectordisk.dal.ExtendedAssociationBlock;
import org.renvivel.util.dal.DAOException;

public class ABParser {

	final static Logger logger = Logger.getLogger (ABBuilderWorkingTree.class);

	private CSDConfiguration d_config;
	private Util d_util;
	private String d_content = null;
	private String d_rawFile = null;
	/**
	 * Keyed by calibration path, with the remainder of its RASSOC line as value. A path repeated
	 * on several lines keeps only its last value.
	 */
	private Map<String, String> d_calibFiles;

	private String d_progId = null;
	private String d_instrument = null;

	public ABParser (CSDConfiguration config, File file)
		throws CSDException
	{
		d_config = config;
		d_util = new Util (d_config);

		try {
			d_content = FileUtils.readFileToString (file);
			findRawFile ();
			findCalibFiles ();
		} catch (IOException e) {
			throw new CSDException (e.getMessage ());
		}
	}

	private void findRawFile ()
	{
		// The raw path is everything after RAWFILE and its tabs up to the last tab on that line. A
		// RAWFILE line without a trailing tab does not match, which leaves d_rawFile null.
		Pattern rawfilePat = Pattern.compile ("RAWFILE[\t]*(.*)\t");
		Matcher rawfileMatch = rawfilePat.matcher (d_content);
		if (rawfileMatch.find ()) {
			try {
				d_rawFile = rawfileMatch.group (1);
			} catch (Exception e) {
				logger.error (e.getMessage ());
				d_rawFile = null;
			}
		}
	}

	private void findCalibFiles ()
	{
		// The first group stops at the next tab and the second runs to the newline. A final line
		// with no newline is not matched.
		Pattern rassocPat = Pattern.compile ("RASSOC[\t]*([^\t]*)[\t]*(.*)\n");
		Matcher rassocMatch = rassocPat.matcher (d_content);
		d_calibFiles = new HashMap<String, String> ();
		int start = 0;
		while (rassocMatch.find (start)) {
			d_calibFiles.put (
				rassocMatch.group (1), rassocMatch.group (2));
			start = rassocMatch.end ();
		}
	}

	/**
	 * Builds a separate tree rooted at the local mirror directory plus the program's configured
	 * subdirectory. It nests program, instrument and the raw file's parent directory name, then
	 * adds the science file and each calibration file under its FITS name and original name.
	 * Requires setProgId and setInstrument first. Any exception is logged and the remaining files
	 * are skipped.
	 */
	public void dumpContents ()
	{
		try {
			String mirrorDir =
				d_config.getString ("csd.directories.localmirror") +
				File.separator +
				d_config.getTooPrograms ().get (getProgId ());

			Node root = new Node (null, mirrorDir);
			Node progNode = root.addNode (new Node (root, getProgId ()));
			Node instruNode = progNode.addNode (new Node (progNode, getInstrument ()));

			File rawFile = new File (getRawFile ());
			String rawFileDirName = rawFile.getParentFile ().getName ();
			InstrumentNode rawFileDirNode =
				(InstrumentNode) instruNode.addNode (new InstrumentNode (instruNode, rawFileDirName));
			rawFileDirNode.addFile (
				"SCIENCE",
				new File (d_util.hdrToFITSFilename (rawFile)),
				d_util.orignameFromHeader (rawFile));

			for (String calibFilePath : getCalibFiles ().keySet ()) {
				File calibFile = new File (calibFilePath);
				rawFileDirNode.addFile (
					"CALIB",
					new File (d_util.hdrToFITSFilename (calibFile)),
					d_util.orignameFromHeader (calibFile));
			}
		} catch (Exception e) {
			logger.error (e.getMessage ());
		}
	}

	public void updateDatabase ()
		throws CSDException
	{
		AssociationBlockDAO assoDao = new AssociationBlockDAOSyb (
				d_config.getString ("csd.database.url"),
				d_config.getString ("csd.database.username"),
				d_config.getString ("csd.database.password"),
				d_config.getString ("csd.database.table.associations"),
				d_config.getString ("csd.database.table.associated_files"));
		ExtendedAssociationBlock assoBlock = new ExtendedAssociationBlock ();
		assoBlock.init (
			getStrippedRawFile (),
			getStrippedCalibFiles ());
		assoBlock.setABContent (d_content);
		try {
			assoDao.insertAssociationBlock (assoBlock);
		} catch (DAOException e) {
			throw new CSDException (e.getMessage ());
		}
	}

	/**
	 * Returns the part between the last slash and the last ".fits.", e.g. "/a/b/XYZ.fits.Z" gives
	 * "XYZ". Names with no slash or no ".fits." followed by more text come back unchanged.
	 */
	public static String stripFilename (String filename)
	{
		Pattern pat = Pattern.compile (".*/(.*)\\.fits\\..*");
		Matcher mat = pat.matcher (filename);

		if (mat.find ()) {
			return mat.group (1);
		}

		// non-standard filename
		return filename;
	}

	public String getRawFile ()
	{
		return d_rawFile;
	}

	public Map<String, String> getCalibFiles ()
	{
		return d_calibFiles;
	}

	public String getStrippedRawFile ()
	{
		return stripFilename (d_rawFile);
	}

	/**
	 * Two paths with the same stripped name collapse into one entry.
	 */
	public Map<String, String> getStrippedCalibFiles ()
	{
		Map<String, String> stripped = new HashMap<String, String> ();
		for (String name : d_calibFiles.keySet ()) {
			stripped.put (stripFilename (name), d_calibFiles.get (name));
		}
		return stripped;
	}

	public String getProgId ()
	{
		return d_progId;
	}

	public void setProgId (String progId)
	{
		d_progId = progId;
	}

	public String getInstrument ()
	{
		return d_instrument;
	}

	public void setInstrument (String instrument)
	{
		d_instrument = instrument;
	}
}
