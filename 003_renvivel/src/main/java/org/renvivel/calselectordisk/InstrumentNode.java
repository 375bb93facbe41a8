/*
 * Manages one instrument's directory with SCIENCE and CALIB subdirectories, plus an AB one created
 * on first request. addFile copies a compressed source and uncompresses it in place, addLink makes
 * a symbolic link, and the remove methods empty the subdirectories. Failures of these shell
 * commands are logged, not thrown.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

public class InstrumentNode extends Node
{
	static final Logger logger = Logger.getLogger(InstrumentNode.class);

	protected String d_instru;

	public static final String CALIB_KEYWORD = "CALIB";
	public static final String SCIENCE_KEYWORD = "SCIENCE";
	public static final String AB_KEYWORD = "AB";

	public InstrumentNode(Node parent, String instru) throws Exception
	{
		// Like each child below, the Node constructor creates its directory when it is missing and
		// throws if mkdir fails.
		super(parent, instru);

		addNode(new Node(this, SCIENCE_KEYWORD));
		addNode(new Node(this, CALIB_KEYWORD));

		d_instru = instru;
	}

	public void addFile(String dirName, File source, String destFilename)
	{
		logger.debug("InstrumentNode::addFile() <<");

		try
		{
			String fsep = File.separator;

			// dirName is not checked against the child nodes; an existing destination makes the
			// call a no-op.
			String dest = getLocation().getCanonicalPath() + fsep + dirName + fsep + destFilename;

			if (new File(dest).exists())
			{
				logger.info(dest + " already exists");
				return;
			}

			SystemCommand scmd = new SystemCommand();
			scmd.setTimeout(10L);

			// The .Z suffix lets uncompress, given dest without it, find dest.Z and replace it
			// with dest.
			String copy_cmd = "/bin/cp " + source.getAbsolutePath() + " " + dest + ".Z";

			scmd.setCommandLine(copy_cmd);

			logger.debug("Executing [" + copy_cmd + "]");

			scmd.execute();

			logger.debug("Execution completed");

			// This exception reaches only the logging catch below, so the method returns normally
			// either way.
			if (scmd.getExitStatus() != 0)
			{
				throw new Exception("Unable to copy file, stderr: [" + scmd.getStandardErrorString() + "]");
			}

			String uncomp_cmd = "/usr/bin/uncompress " + dest + "";

			scmd.setCommandLine(uncomp_cmd);

			logger.debug("Executing [" + uncomp_cmd + "]");

			scmd.execute();

			logger.debug("Execution completed");

			if (scmd.getExitStatus() != 0)
			{
				throw new Exception("Unable to uncompress file, stderr: [" + scmd.getStandardErrorString() + "]");
			}
		}
		catch (TimeoutException ex)
		{
			logger.error(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.error(ex.getMessage());
		}
		catch (InterruptedException ex)
		{
			logger.error(ex.getMessage());
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
		}

		logger.debug("InstrumentNode::addFile() >>");
	}

	public void addLink(String dirName, File file)
	{
		// dirName must be a current child key such as SCIENCE or CALIB, or node is null and the
		// next line throws.
		Node node = getLeaves().get(dirName);
		File dir = node.getLocation();


		File link = new File(dir + File.separator + file.getName());

		if (link.exists())
		{
			logger.info(link.getAbsolutePath() + " already exists");
			return;
		}

		SystemCommand scmd = new SystemCommand();

		// With '.' as target in the working directory, the link takes the source's base name,
		// which is the name the existence check above tests.
		String cmd = "/bin/ln" + " -s " + file.getAbsolutePath() + " .";

		scmd.setCommandLine(cmd);
		scmd.setTimeout(10L);

		scmd.setWorkingDirectory(dir);
		try
		{
			logger.debug("Executing '" + cmd + "'");
			scmd.execute();
			if (scmd.getExitStatus() != 0)
				logger.error("Cannot execute command '" + cmd + "'");
			logger.debug("Execution completed");
		}
		catch (TimeoutException ex)
		{
			logger.error(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.error(ex.getMessage());
		}
		catch (InterruptedException ex)
		{
			logger.error(ex.getMessage());
		}
	}

	public void removeAllLinks()
	{
		// Empties every child directory but keeps the directories themselves; File.delete removes
		// a symbolic link, not its target.
		for (Node node : getLeaves().values())
		{
			// remove all the files
			for (File f : node.getLocation().listFiles())
				if (!f.delete())
					logger.error("Unable to delete " + f.getAbsolutePath());
		}
	}
	
	public void removeScienceLinks()
	{
		// remove all the files
		for (File f : getNode(SCIENCE_KEYWORD).getLocation().listFiles())
			if (!f.delete())
				logger.error("Unable to delete " + f.getAbsolutePath());
	}

	public String getCalibDir()
	{
		return getLocation().getAbsolutePath() + File.separator + CALIB_KEYWORD;
	}

	public String getScienceDir()
	{
		return getLocation().getAbsolutePath() + File.separator + SCIENCE_KEYWORD;
	}
	
	public String getABDir()
	{
		// Creates the AB child, and its directory if missing, on the first call; returns null if
		// that fails.
		if (!getLeaves().containsKey(AB_KEYWORD))
		{
			try
			{
				addNode(new Node(this, AB_KEYWORD));
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage());
				return null;
			}
		}
		return getLocation().getAbsolutePath() + File.separator + AB_KEYWORD;
	}
	
	public String getInstrument()
	{
		return d_instru;
	}
}
