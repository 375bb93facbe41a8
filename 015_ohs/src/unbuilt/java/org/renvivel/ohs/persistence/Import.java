/*
 * Builds observation and calibration blocks from PAF-format ".obx" files. It can create new blocks
 * registered under a directory node, or copy imported values onto existing persistent blocks.
 * Files whose IMPEX.VERSION is "2.0" hold target, description, constraint-set and template data in
 * the one file; other files name separate child files, resolved against currentDir_. Each import
 * fills a fresh hierarchy from ObjectFactory through importInternal, which maps PAF keys to bean
 * properties by reflection, and importTsfs then loads template signatures and their parameter
 * values. Bad values and template problems are mostly recorded in one ImportWarning per instance,
 * which hasWarning and toWarningString report.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;
import org.renvivel.ohs.utilities.XTime;

public class Import
{

	private Hashtable odList_ = new Hashtable();
	private Hashtable tgList_ = new Hashtable();
	private Hashtable csList_ = new Hashtable();

	/**
	 * Base directory for child files and paramfile values. importBO, overwriteOB and overwriteCB
	 * set it; importObsBlock and importCalBlock only read it, so when they are called directly an
	 * earlier call must already have set it.
	 */
	private String currentDir_;

	/**
	 * Shared by every call on this instance and never cleared here, so warnings from several
	 * imports on one instance pile up in the same lists.
	 */
	private ImportWarning impWarning_ = new ImportWarning();

	/**
	 * Set to true when a file's IMPEX.VERSION equals "2.0". Nothing in this class sets it back to
	 * false, so once set it stays true for later files read through the same instance.
	 */
	private boolean version2_ = false;

	/**
	 * Gathers the non-fatal problems found during import. The Hashtables map a template name to a
	 * Vector of parameter names, the template Vectors hold template names, and invalidAttributes_
	 * holds finished message lines.
	 */
	public class ImportWarning
	{

		/**
		 * Template name to the parameters that were not imported because the template marks them
		 * fixed; filled by updateFixedWarningParams.
		 */
		public Hashtable paramFixedList_ = new Hashtable();

		/**
		 * Template name to the parameters that matched no template parameter and are not fixed;
		 * filled by updateWarningParams.
		 */
		public Hashtable paramMissingList_ = new Hashtable();

		/**
		 * Template name to the parameters that appeared more than once after that template; filled
		 * by updateDuplicateParams.
		 */
		public Hashtable paramDuplicateList_ = new Hashtable();

		/**
		 * Templates whose file is absent, whose signature could not be loaded, or whose metadata
		 * is in critical status.
		 */
		public Vector templateMissing_ = new Vector();

		/**
		 * Templates whose file exists but cannot be read; checkFile adds each name at most once.
		 */
		public Vector templateAccess_ = new Vector();

		/**
		 * Complete warning lines: truncated values, rejected values, unreadable param files and
		 * clamped time intervals.
		 */
		public Vector invalidAttributes_ = new Vector();

		public ImportWarning()
		{
		}

		
		/**
		 * True as soon as any of the six collections is non-empty; it gives no count.
		 */
		public boolean hasWarning()
		{
			if (templateAccess_.size() > 0 || invalidAttributes_.size() > 0
					|| templateMissing_.size() > 0
					|| paramMissingList_.size() > 0
					|| paramDuplicateList_.size() > 0
					|| paramFixedList_.size() > 0)
				return true;
			return false;
		}
		
		/**
		 * Builds one text block in a fixed order: unreadable templates, missing templates,
		 * unmatched parameters, fixed parameters, duplicated parameters, then the free-text lines.
		 * Within each Hashtable section the key order is whatever the Hashtable enumeration
		 * yields.
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();

			if (templateAccess_.size() > 0)
			{
				buffer.append("The following templates could not be imported ");
				buffer.append("because associated tsf do not have read permissions\n");
				for (int i = 0; i < templateAccess_.size(); i++)
				{
					buffer.append(templateAccess_.elementAt(i)
							+ " no read permissions\n");
				}
			}

			if (templateMissing_.size() > 0)
			{
				buffer.append("The following templates could not be imported ");
				buffer.append("because associated tsfs no longer exist\n");
				for (int i = 0; i < templateMissing_.size(); i++)
				{
					buffer.append(templateMissing_.elementAt(i) + " not found\n");
				}
			}

			// Each template name starts a block that lists its parameter names one per line.
			Enumeration emiss = paramMissingList_.keys();
			while (emiss.hasMoreElements())
			{
				String key = (String) emiss.nextElement();

				buffer.append("Warning the following parameters were not imported for "
						+ key);
				buffer.append("\n");

				Vector miss = (Vector) paramMissingList_.get(key);
				String param;
				for (int i = 0; i < miss.size(); i++)
				{
					param = (String) miss.elementAt(i);
					buffer.append(param + "\n");
				}
			}

			Enumeration efixed = paramFixedList_.keys();
			while (efixed.hasMoreElements())
			{
				String key = (String) efixed.nextElement();

				buffer.append("Warning the following parameters were not imported for "
						+ key + "\n");
				buffer.append("because their values are fixed and cannot be edited:");
				buffer.append("\n");

				Vector miss = (Vector) paramFixedList_.get(key);
				String param;
				for (int i = 0; i < miss.size(); i++)
				{
					param = (String) miss.elementAt(i);
					buffer.append(param + "\n");
				}
			}

			Enumeration edup = paramDuplicateList_.keys();
			while (edup.hasMoreElements())
			{
				String key = (String) edup.nextElement();

				buffer.append("Warning the following parameters were duplicated in "
						+ key + "\n");
				buffer.append("last value will be used");
				buffer.append("\n");

				Vector miss = (Vector) paramDuplicateList_.get(key);
				String param;
				for (int i = 0; i < miss.size(); i++)
				{
					param = (String) miss.elementAt(i);
					buffer.append(param + "\n");
				}
			}

			for (int i = 0; i < invalidAttributes_.size(); i++)
			{
				buffer.append((String) invalidAttributes_.elementAt(i));
				buffer.append("\n");
			}
			return buffer.toString();
		}

	}

		/**
		 * Reports the warnings gathered so far by this instance, across all imports it has run.
		 */
		public boolean hasWarning()
	{
		return impWarning_.hasWarning();
	}


		public String toWarningString()
	{
		return  impWarning_.toString();
	}

	/**
	 * Checks that the child files named by an ".obx" file exist and are readable, without
	 * importing anything. It returns the problems as newline-separated text, or an empty string
	 * when nothing is wrong.
	 */
	public static String checkLinks(String filePath, String fileName) throws IOException,
			FileNotFoundException

	{
		StringBuffer result = new StringBuffer();
		// Any other file name skips every check and returns an empty string.
		if (fileName.endsWith(".obx"))
		{
			PafFile obFile = new PafFile(fileName);
			// When the file does not parse, the parser's message is the whole result and no links
			// are checked.
			if (obFile.compileError())
			{
				result.append(obFile.getCompileErrorMsg());
				System.out.println("CLASS Import - checkLinks: "+result);
				return result.toString();
			}

			String foundChild = null;
			// The same check is repeated for three keys. An absent or empty key is skipped, and
			// each child is resolved against filePath, not currentDir_.
			foundChild = obFile.readLine("observationDescription");
			if (foundChild != null && foundChild.length() > 0)
			{
				File child = new File(filePath + File.separator + foundChild);
				if (!(child.exists()))
					result.append("File does not exist " + foundChild + "\n");
				else
				{
					if (!(child.canRead()))
						result.append("No permision to read file " + foundChild
								+ "\n");

				}
			}

			foundChild = obFile.readLine("targetPackage");
			if (foundChild != null && foundChild.length() > 0)
			{
				File child = new File(filePath + File.separator + foundChild);
				if (!(child.exists()))
					result.append("File does not exist " + foundChild + "\n");
				else
				{
					if (!(child.canRead()))
						result.append("No permision to read file " + foundChild
								+ "\n");

				}
			}

			foundChild = obFile.readLine("constraintSet");
			if (foundChild != null && foundChild.length() > 0)
			{
				File child = new File(filePath + File.separator + foundChild);
				if (!(child.exists()))
					result.append("File does not exist " + foundChild + "\n");
				else
				{
					if (!(child.canRead()))
						result.append("No permision to read file " + foundChild
								+ "\n");

				}
			}
		}

		// An empty result here means every named child exists and can be read.
		System.out.println("CLASS Import - checkLinks: returning ->"+result);
		return (result.toString());

	}

		/**
		 * Re-imports an ".obx" file onto an existing observation block: it builds a fresh block
		 * from the file, then copies its simple properties into persBo level by level.
		 */
		public void overwriteOB(String dir, String fileName, 
			DirectoryNode dirNode, ObservingRun run,ObservationBlock persBo)
			throws IOException, NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ObjectIOException
	{
		currentDir_ = dir;

		PafFile obxFile = new PafFile(fileName);
		
		// Clears the acquisition template and the description's signatures on the persistent block
		// before anything is read.
		persBo.setTemplateSignature(null);
		persBo.getOd().setSignatures(new TemplateSignature[0]);
		
		// A missing key or any value other than "2.0" leaves version2_ as it was.
		String version = obxFile.readLine("IMPEX.VERSION");
		if (version != null)
		{
			if (version.equals("2.0"))
			{
				version2_ = true;
			}
		}

		// Only ".obx" names are imported. For other names persBo still has its signatures cleared
		// and is still passed to XTime.
		if (fileName.endsWith(".obx"))
		{
			overwriteOBInternal(obxFile, persBo, run);
		}

		XTime.getCalculateXtime(persBo);

	}
	
		/**
		 * Same flow as overwriteOB for calibration blocks, except that the existing signatures of
		 * persBo are not cleared first.
		 */
		public void overwriteCB(String dir, String fileName, 
			DirectoryNode dirNode, ObservingRun run, CalibrationBlock persBo)
			throws IOException, NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ObjectIOException
	{
		currentDir_ = dir;

		PafFile obxFile = new PafFile(fileName);
		
		String version = obxFile.readLine("IMPEX.VERSION");
		if (version != null)
		{
			if (version.equals("2.0"))
			{
				version2_ = true;
			}
		}

		if (fileName.endsWith(".obx"))
		{
			overwriteCBInternal(obxFile, persBo, run);
		}

		XTime.getCalculateXtime(persBo);

	}

	/**
	 * Builds a temporary calibration block from the file and copies it onto persBo. It follows
	 * importCalBlock but does not register the block or set its run.
	 */
	private void overwriteCBInternal(PafFile obxFile, 
	CalibrationBlock persBo, ObservingRun run)
	throws NoSuchMethodException, 	IllegalAccessException,InvocationTargetException, ObjectIOException,
			IOException
	{

		CalibrationBlock importedCb = null;

		ObjectFactory factory_ = ObjectFactory.getFactory();

		// The Class object is loaded on first use and cached in the static field, so later calls
		// skip Class.forName.
		importedCb = (CalibrationBlock) factory_.createRecursive(
					calibrationBlockClass != null ? calibrationBlockClass :
					(calibrationBlockClass = loadClass
							("org.renvivel.ohs.dfs.CalibrationBlock")));

		// Calibration blocks are read with the observation-block key map and exclusion list.
		importInternal(obxFile, importedCb, ImpexConstants.OB_MAP,
					ImpexConstants.OB_EXCLUDE);

		// Pre-2.0 files keep the description in a child file named by observationDescription, and
		// the templates are read from that child.
		if (!version2_)
		{
			String foundChild = null;
			foundChild = obxFile.readLine("observationDescription");
			if (foundChild != null && foundChild.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundChild);
				importInternal(child, importedCb.getOd(),
							ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

				TemplateSignature[] tsfs = importTsfs(child,
							run.getInstCode());

				importedCb.getOd().setSignatures(tsfs);

			}

		}
		else
		{

			String foundOd = obxFile.readLine("OBSERVATION.DESCRIPTION.NAME");
			if (foundOd != null && foundOd.length() > 0)
			{
				importInternal(obxFile, importedCb.getOd(), 
							ImpexConstants.OD_MAP_VERSION2,
							ImpexConstants.OD_EXCLUDE);
			}

			// In 2.0 files the templates are read from the main file even when no description name
			// is present.
			TemplateSignature[] tsfs = importTsfs(obxFile,
						run.getInstCode());

			importedCb.getOd().setSignatures(tsfs);

		}

		// Let's match them one by one in the hierarchy
		// and copy the simple properties into the persistent objects
		
		updateRecursive(importedCb, persBo);
		
		
	}
	
	/**
	 * Copies simple properties from an imported hierarchy onto a persistent one of the same shape.
	 * It walks both trees together with one stack that holds pairs.
	 */
	private void updateRecursive(
		BusinessObject imported,
		BusinessObject persBo) throws IllegalAccessException,
		InvocationTargetException, ObjectIOException,NoSuchMethodException
	{
		BusinessObject[] persChildren;
		BusinessObject[] importedChildren;

		BusinessObject persBoIter;
		BusinessObject importedIter;
		Stack objectStack = new Stack();

		// Pushing the imported object first means each pop yields the persistent object first and
		// its imported partner second.
		objectStack.push(imported);
		objectStack.push(persBo);

		while (!objectStack.isEmpty())
		{

			persBoIter = (BusinessObject) objectStack.pop();
			importedIter = (BusinessObject) objectStack.pop();

			importedChildren = importedIter.getBusObjChildren();
			persChildren = persBoIter.getBusObjChildren();

			// Children are paired by index and the count comes from the persistent side, so the
			// imported object must have at least as many children, in the same order.
			for (int i = 0; i < persChildren.length; i++)
			{
				objectStack.push(importedChildren[i]);
				objectStack.push(persChildren[i]);
			}

			// Only the properties that simpleProperties reports are copied; the child objects are
			// handled by their own pairs on the stack.
			importedIter.copyProperties(importedIter.simpleProperties(),
						persBoIter);

		}
	}

		

	/**
	 * Rebuilds an observation block from the file and copies it onto persBo. It covers the target,
	 * description, constraint set, templates and absolute time intervals, but does not set the run
	 * or register the block.
	 */
	private void overwriteOBInternal(PafFile obxFile, 
		ObservationBlock persBo, ObservingRun run)
		throws NoSuchMethodException, 
			IllegalAccessException,InvocationTargetException, ObjectIOException,
			IOException
	{

		ObservationBlock importedOb = null;

		ObjectFactory factory_ = ObjectFactory.getFactory();

		importedOb = (ObservationBlock) factory_.createRecursive(
					observationBlockClass != null ? observationBlockClass :
					(observationBlockClass = loadClass
							("org.renvivel.ohs.dfs.ObservationBlock")));

		importInternal(obxFile, importedOb, ImpexConstants.OB_MAP,
					ImpexConstants.OB_EXCLUDE);

		if (!version2_)
		{
			// A pre-2.0 target comes from the child file named by targetPackage.
			String foundTg = obxFile.readLine("targetPackage");
			if (foundTg != null && foundTg.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundTg);
				importInternal(child, importedOb.getTarget(),
							ImpexConstants.TG_MAP, ImpexConstants.TG_EXCLUDE);
			}

		}
		else
		{

			// A 2.0 target is read from the main file, and only when TARGET.NAME is present and
			// non-empty.
			String foundTarget = obxFile.readLine("TARGET.NAME");
			if (foundTarget != null && foundTarget.length() > 0)
			{
				importInternal(obxFile, importedOb.getTarget(), 
							ImpexConstants.TG_MAP_VERSION2,
							ImpexConstants.TG_EXCLUDE);
			}
		}

		if (!version2_)
		{
			String foundChild = null;
			foundChild = obxFile.readLine("observationDescription");
			if (foundChild != null && foundChild.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundChild);
				importInternal(child, importedOb.getOd(),
							ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

				TemplateSignature[] tsfs = importTsfs(child,
							run.getInstCode());

				importedOb.getOd().setSignatures(tsfs);

			}

		}
		else
		{

			String foundOd = obxFile.readLine("OBSERVATION.DESCRIPTION.NAME");
			if (foundOd != null && foundOd.length() > 0)
			{
				importInternal(obxFile, importedOb.getOd(), 
							ImpexConstants.OD_MAP_VERSION2,
							ImpexConstants.OD_EXCLUDE);
			}

			// Acquisition templates become the block's own template signature; if several are
			// present, the last one wins. Every other template goes to the description.
			TemplateSignature[] tsfs = importTsfs(obxFile,
						run.getInstCode());
			if (tsfs != null)
			{
				Vector realTemplates = new Vector();
				for (int i = 0; i < tsfs.length; i++)
				{

					if (tsfs[i].getTemplateType().equals("acquisition"))
					{
						importedOb.setTemplateSignature(tsfs[i]);
					}
					else
					{
						realTemplates.addElement(tsfs[i]);
					}
				}

				// The description receives only the non-acquisition templates, while the printed
				// count includes all loaded signatures.
				TemplateSignature[] tsfReal = 
					new TemplateSignature[realTemplates.size()];
				realTemplates.copyInto(tsfReal);
				System.out.println("CLASS Import - overwriteOBInternal: Setting Template Signatures "
						+ tsfs.length);
				importedOb.getOd().setSignatures(tsfReal);
			}

		}

		if (!version2_)
		{
			String foundCs = obxFile.readLine("constraintSet");
			if (foundCs != null && foundCs.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundCs);
				System.out.println("CLASS Import - overwriteOBInternal: Importing Constraint set");
				importInternal(child, importedOb.getConstraintSet(),
							ImpexConstants.CS_MAP, ImpexConstants.CS_EXCLUDE);
			}

		}
		else
		{

			String foundCs = obxFile.readLine("CONSTRAINT.SET.NAME");
			if (foundCs != null && foundCs.length() > 0)
			{
				importInternal(obxFile, importedOb.getConstraintSet(), 
							ImpexConstants.CS_MAP_VERSION2,
							ImpexConstants.CS_EXCLUDE);
			}
		}

			// In pre-2.0 files a template key makes importTsfs rescan the whole main file. The
			// first signature that loads becomes the block's template.
			String foundTemplate = null;

			if (!version2_)
			{
				foundTemplate = obxFile.readLine("template");
				if (foundTemplate != null && foundTemplate.length() > 0)
				{
					TemplateSignature[] tsfs = importTsfs(obxFile,
								run.getInstCode());
					if (tsfs != null && tsfs.length > 0)
					{
						importedOb.setTemplateSignature(tsfs[0]);
					}
				}

			}

			/*
			 * Absolute time intervals, given as {start end} pairs
			 */			
			Vector timeIntervals = new Vector();
			// Expects pairs such as "{start end}", each time written as yyyy-MM-dd'T'HH:mm:ss.
			String time_constraints = obxFile.readLine("absolute_times_list");
			if ((time_constraints != null) && (time_constraints.length() > 0))
			{
				int iterator = 0;
				int preference = 0;
				for (;;)
				{
					// Finds the next opening brace at or after iterator; the text that follows it
					// is parsed.
					int index = time_constraints.indexOf("{", iterator);
					SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
					String token = time_constraints.substring(index + 1);
					ParsePosition elaborate = new ParsePosition(0);
					// Both parses share one ParsePosition, so the end time is parsed from where
					// the start time stopped.
					Date startTime = df.parse(token, elaborate);
					Date endTime = df.parse(token, elaborate);

					// The loop ends on the first pair where either time fails to parse. That
					// includes the search past the last brace, where index is -1 and the token
					// starts with the first brace, which does not parse as a date.
					if (startTime == null || endTime == null)
					{
						break;
					}

					TimeInterval timeInterval = new TimeInterval();
					// Times are stored as whole seconds since the epoch; the milliseconds are
					// dropped by integer division.
					timeInterval.startTime = startTime.getTime() / 1000;
					timeInterval.endTime = endTime.getTime() / 1000;
					// Preferences number the pairs in file order from 1: the first pair gets 1,
					// the second gets 2.
					timeInterval.preference = preference + 1;
					timeIntervals.addElement(timeInterval);
					// Moving one past the brace just used makes the next search find the following
					// pair.
					iterator = index + 1;
					preference++;

				}

				TimeInterval[] timesReal = 
					new TimeInterval[timeIntervals.size()];
				timeIntervals.copyInto(timesReal);
				importedOb.setTimeIntervals(timesReal);
			}


	
		// Let's match them one by one in the hierarchy
		// and copy the simple properties into the persistent objects
		
		updateRecursive(importedOb, persBo);
		
	}

	/**
	 * Checks whether the instrument named in an ".obx" file matches the run's instrument code. Any
	 * non-".obx" name counts as a match.
	 */
	public static boolean checkInstrument(String dir, String fileName,
			ObservingRun run) throws IOException
	{
		boolean version2 = false;

		if (fileName.endsWith(".obx") == false)
			return true;

		if (fileName.endsWith(".obx"))
		{
			PafFile obxFile = new PafFile(fileName);
			if (obxFile.compileError())
			{
				System.out.println("CLASS Import - checkInstrument: "
						+ obxFile.getCompileErrorMsg());
				return false;
			}

			/*
			 * Reading the Instrument
			 */
			String foundChild = null;

			String version = obxFile.readLine("IMPEX.VERSION");
			if (version != null)
			{
				if (version.equals("2.0"))
				{
					version2 = true;
				}
			}

			String foundInstrument = null;

			// Pre-2.0 files name the instrument inside the description child. When there is no
			// description reference the file is accepted without a check.
			if (!version2)
			{

				foundChild = obxFile.readLine("observationDescription");
				if (foundChild != null && foundChild.length() > 0)
				{
					PafFile child = new PafFile(dir + File.separator
							+ foundChild);
					foundInstrument = child.readLine("instrument");
				}
				else
				{
					return true;
				}
			}
			else
			{
				foundInstrument = obxFile.readLine("instrument");
			}

			// A missing or empty instrument, or one that differs from the run's code, rejects the
			// file.
			if (foundInstrument != null && foundInstrument.length() > 0
					&& run.getInstCode().equals(foundInstrument))
			{
				return true;
			}

			return false;
		}
		return false;
	}

	/**
	 * Accepts a file only if it parses and has at least one identifier "name"; a file that does
	 * not parse is rejected.
	 */
	public static boolean checkImport(String dir, String fileName)
			throws IOException
	{
		boolean result = false;

		PafFile obFile = new PafFile(fileName);
		if (obFile.compileError())
		{
			System.out.println("CLASS Import - checkImport: "
					+ obFile.getCompileErrorMsg());
			return false;
		}

		/*
		 * check for the identifiers required
		 */
		PafData[] errorList = obFile.getIdentifierList();

		for (int i = 0; i < errorList.length; i++)
		{

			// Any occurrence of "name" sets the result; later identifiers cannot clear it.
			if (errorList[i].getIdentifier().equals("name"))
				result = true;

		}
		return result;

	}


    /**
     * Accepts a file only if it parses and its type is "C" or "O", in any case.
     */
    public static boolean isValidOBType(String fileName)
	throws IOException
    {

	PafFile obFile = new PafFile(fileName);
	if (obFile.compileError()) {
	    System.out.println("CLASS Import - isValidOBType: " + obFile.getCompileErrorMsg());
	    return false;
	}

	/*
	 * check for the identifiers required
	 */
	PafData[] errorList = obFile.getIdentifierList();
	String type = null;

	for (int i=0; i<errorList.length; i++) {

		// If "type" appears more than once, the last value decides.
		if (errorList[i].getIdentifier().equals("type")) {
		    type = errorList[i].getValue();
		}

    	}

	if ((type != null) && ( type.length() > 0) && 
	    ((type.equalsIgnoreCase("C")) ||
	     (type.equalsIgnoreCase("O")))) {
	    return true;
	}

	return false;

    }



		/**
		 * Imports one ".obx" file as a new block registered under dirNode. It returns an
		 * ObservationBlock or a CalibrationBlock depending on the file's type identifier.
		 */
		public BusinessObject importBO(String dir, String fileName, 
			DirectoryNode dirNode, ObservingRun run)
			throws IOException, NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ObjectIOException
	{

		// Any other extension is rejected before currentDir_ or any other state changes.
		if (!fileName.endsWith(".obx"))
			throw new IOException("Invalid IMPEX filename extension:"
					+ fileName);

		currentDir_ = dir;

		BusinessObject result = null;

		// check for observationType !!!!

		PafFile obFile = new PafFile(fileName);
		
		// A parse error is only printed, and the import goes on with whatever identifiers the
		// parser returns.
		if (obFile.compileError())
		{
			System.out.println("CLASS Import - importBO: "
					+ obFile.getCompileErrorMsg());
		}
		
		// With no type identifier the file is treated as an observation block. The last "type"
		// wins, and any value other than "O" in any case is imported as a calibration block.
		String type = "O";
		PafData[] errorList = obFile.getIdentifierList();
		for (int i = 0; i < errorList.length; i++)
		{
			if (errorList[i].getIdentifier().equals("type"))
				type = errorList[i].getValue();
		}

		/*
		 * Lets parse now based on the item type !!
		 */
		if (type.equalsIgnoreCase("O"))
		{
			result = importObsBlock(obFile, dirNode, run);
		}
		else
		{

			/*
			 * Handling of CalibrationBlock
			 */
			result = importCalBlock(obFile, dirNode, run);
		}

		return result;
	}

		/**
		 * Fills the properties of persBo from a PAF file by reflection. Each property name is
		 * mapped to a PAF key, and the value is converted by the property's adaptor and set
		 * through the matching setter.
		 */
		private void importInternal(PafFile pafFile, BusinessObject persBo,
			Hashtable mapping, Hashtable exclude) throws NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{

		Method setter;

		Method getter;

		String attributeName;

		Class theClass = persBo.getClass();
		String[] properties_Names = persBo.propertyNames();

		for (int i = 0; i < properties_Names.length; i++)
		{

			// Hashtable.contains checks values, not keys, so the exclude table excludes a property
			// when its name appears among the table's values.
			if (!exclude.contains(properties_Names[i]))
			{

				// The mapping is keyed by property name, and its value is the PAF key to read;
				// unmapped properties use their own name as the key.
				if (mapping.containsKey(properties_Names[i]))
				{

					attributeName = (String) mapping.get(properties_Names[i]);

				}
				else
				{

					attributeName = properties_Names[i];
				}

				String value = pafFile.readLine(attributeName);
				// When the key is absent, the property keeps the value the factory gave it.
				if (value != null)
				{

					int line = pafFile.getLineNumber(attributeName);

					// Both "get" and "set" plus the property name must exist, with the setter
					// taking the getter's return type; otherwise NoSuchMethodException leaves this
					// method.
					getter = theClass.getMethod("get" + properties_Names[i],
								new Class[0]);

					setter = theClass.getMethod("set" + properties_Names[i],
								new Class[]
					{ getter.getReturnType() });

					/*
					 * Take care of CR's
					 */
					int position = 0;
					// Pre-2.0 files encode line breaks as "<CR>". Each one is replaced by a
					// backslash and the letter n, so "a<CR>b" becomes a, backslash, n, b before
					// escapes are reverted.
					if (!version2_)
					{
						
					while (true)
					{
						position = value.indexOf("<CR>", position);
						if (position == -1)
							break;
						else
						{
							StringBuffer buf = new StringBuffer();
							int startLine = position;
							// The '>' found here closes the same "<CR>", so the splice removes
							// exactly those four characters.
							int lastLine = value.indexOf('>', startLine);
							buf.append(value.substring(0, position));
							buf.append("\\n");
							buf.append(value.substring(lastLine + 1, value
								.length()));

							value = buf.toString();
						}
					}
					}

					/*
					 * Make sure Escaped chars are reverted
					 */
					value = TextUtils.revertEscapedString(value);

					try
					{
						ObjectAdaptor adaptor = DocViewFactory.getAdaptor(
									persBo, properties_Names[i]);

						// Name values are cut to 32 characters and all other values to 240, each
						// cut recording a warning with the line number; for example a
						// 300-character comment keeps its first 240.
						if (properties_Names[i].equals("Name") && 
							value.length() > 32)
						{
							value = value.substring(0, 32);
						impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " 
													+ 32 + " in size"
													+ " at linenumber " + line + " in file "
													+ pafFile.getShortFilename());

						}
						else 
						if (value.length() > 240)
						{
							

							value = value.substring(0, 240);
							impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " 
													+ 240 + " in size"
													+ " at linenumber " + line + " in file "
													+ pafFile.getShortFilename());

						}

						// The adaptor turns the text into the property's raw type. If it rejects
						// the text with IllegalArgumentException, the setter is not called, the
						// property keeps its default, and a warning is recorded.
						adaptor.setValue(value);
						setter.invoke(persBo,
									new Object[]
						{ adaptor.getRawValue() });

					}
					catch (IllegalArgumentException uvo)
					{
						impWarning_.invalidAttributes_.addElement("Warning Invalid value : " 
								+ value + " at linenumber " + line + " in file "
								+ pafFile.getShortFilename() + " Default will be used");
					}

				}

			}
		}

	}


		/**
		 * Passes each display parameter of type "paramfile" in the template to the target, which
		 * updates itself from it.
		 */
		public void updateTargetFromParamFile(TemplateSignature ts, 
		Target targetBo)
	{
		Parameter[] params = ts.getDisplayParamList();
		for (int i=0; i<params.length; i++)
		{
			if (params[i].getType().equals("paramfile"))
			{
				targetBo.updateFromParamFileParameter((ParamFileParameter) params[i]);
			}
		}
	}

		/**
		 * Builds a new observation block from an already parsed ".obx" file, then links it to the
		 * run, registers it under dirNode and passes it to XTime. Child files are resolved against
		 * currentDir_, so that must already be set.
		 */
		public ObservationBlock importObsBlock(PafFile obFile, 
			DirectoryNode dirNode, ObservingRun run)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ObjectIOException, IOException
	{

		ObservationBlock importedOb = null;

		ObjectFactory factory_ = ObjectFactory.getFactory();

		String version = obFile.readLine("IMPEX.VERSION");
		if (version != null)
		{
			if (version.equals("2.0"))
			{
				version2_ = true;
			}
		}

		importedOb = (ObservationBlock) factory_.createRecursive(
					observationBlockClass != null ? observationBlockClass :
					(observationBlockClass = loadClass
							("org.renvivel.ohs.dfs.ObservationBlock")));

		importInternal(obFile, importedOb, ImpexConstants.OB_MAP,
					ImpexConstants.OB_EXCLUDE);

		if (!version2_)
		{
			String foundTg = obFile.readLine("targetPackage");
			if (foundTg != null && foundTg.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundTg);
				if (child.compileError())
				{
					System.out.println("CLASS Import - importObsBlock: "
							+ child.getCompileErrorMsg());
				}
				importInternal(child, importedOb.getTarget(),
							ImpexConstants.TG_MAP, ImpexConstants.TG_EXCLUDE);

			}

		}
		else
		{

			String foundTarget = obFile.readLine("TARGET.NAME");
			if (foundTarget != null && foundTarget.length() > 0)
			{
				importInternal(obFile, importedOb.getTarget(), 
							ImpexConstants.TG_MAP_VERSION2,
							ImpexConstants.TG_EXCLUDE);
			}
		}

		if (!version2_)
		{
			String foundChild = null;
			foundChild = obFile.readLine("observationDescription");
			if (foundChild != null && foundChild.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundChild);
				if (child.compileError())
				{
					System.out.println("CLASS Import - importObsBlock: "
							+ child.getCompileErrorMsg());
				}

				importInternal(child, importedOb.getOd(),
							ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

				TemplateSignature[] tsfs = importTsfs(child,
							run.getInstCode());

				importedOb.getOd().setSignatures(tsfs);

			}

		}
		else
		{

			String foundOd = obFile.readLine("OBSERVATION.DESCRIPTION.NAME");
			if (foundOd != null && foundOd.length() > 0)
			{
				importInternal(obFile, importedOb.getOd(), 
							ImpexConstants.OD_MAP_VERSION2,
							ImpexConstants.OD_EXCLUDE);
			}

			TemplateSignature[] tsfs = importTsfs(obFile,
						run.getInstCode());
			if (tsfs != null)
			{
				Vector realTemplates = new Vector();
				for (int i = 0; i < tsfs.length; i++)
				{

					if (tsfs[i].getTemplateType().equals("acquisition"))
					{
						importedOb.setTemplateSignature(tsfs[i]);
						// Only this path updates the target from paramfile parameters of the
						// acquisition template.
						updateTargetFromParamFile(tsfs[i], importedOb.getTarget());
					}
					else
					{
						realTemplates.addElement(tsfs[i]);
					}
				}

				TemplateSignature[] tsfReal = 
					new TemplateSignature[realTemplates.size()];
				realTemplates.copyInto(tsfReal);
				System.out.println("CLASS Import - importObsBlock: Setting Template Signatures "
									+ tsfs.length);
				importedOb.getOd().setSignatures(tsfReal);
			}

		}

		if (!version2_)
		{
			String foundCs = obFile.readLine("constraintSet");
			if (foundCs != null && foundCs.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundCs);
				if (child.compileError())
				{
					System.out.println("CLASS Import - importObsBlock: "
							+ child.getCompileErrorMsg());
				}

				importInternal(child, importedOb.getConstraintSet(),
							ImpexConstants.CS_MAP, ImpexConstants.CS_EXCLUDE);
			}

		}
		else
		{

			String foundCs = obFile.readLine("CONSTRAINT.SET.NAME");
			if (foundCs != null && foundCs.length() > 0)
			{
				importInternal(obFile, importedOb.getConstraintSet(), 
							ImpexConstants.CS_MAP_VERSION2,
							ImpexConstants.CS_EXCLUDE);
			}
		}

		
		String foundTemplate = null;

		if (!version2_)
		{
			foundTemplate = obFile.readLine("template");
			if (foundTemplate != null && foundTemplate.length() > 0)
			{
				TemplateSignature[] tsfs = importTsfs(obFile,
								run.getInstCode());
				if (tsfs != null && tsfs.length > 0)
				{
					importedOb.setTemplateSignature(tsfs[0]);
					// For pre-2.0 files the first loaded template also feeds the target's
					// paramfile values.
					updateTargetFromParamFile(tsfs[0], importedOb.getTarget());
				}
			}

		}


		/*
		 * Absolute time intervals, given as {start end} pairs
		 */
		System.out.println("CLASS Import - importObsBlock: TimeIntervals begin ");
		Vector timeIntervals = new Vector();
		String foundAbsTimes = obFile.readLine("absolute_times_list");
		if ((foundAbsTimes != null) && (foundAbsTimes.length() > 0))
		{

			int iterator = 0;
			int preference = 0;

			for (;;)
			{

				int index = foundAbsTimes.indexOf("{", iterator);
				SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
				String token = foundAbsTimes.substring(index + 1);
				ParsePosition elaborate = new ParsePosition(0);
				Date startTime = df.parse(token, elaborate);
				Date endTime = df.parse(token, elaborate);

				if (startTime == null || endTime == null)
				{
					break;
				}

				TimeInterval timeInterval = new TimeInterval();
				timeInterval.startTime = startTime.getTime() / 1000;
				timeInterval.endTime = endTime.getTime() / 1000;
				
				// South END = 2038-01-19T03:14:07
				long southEnd2 = (long) 2147483647;

                                // 2147483647 is the largest signed 32-bit value. A start or end
                                // time above it is clamped to it, and each clamped bound records a
                                // separate warning.
                                if (timeInterval.startTime > southEnd2)
				{
					timeInterval.startTime = southEnd2;
					impWarning_.invalidAttributes_.addElement("Warning time interval exceeds the maximum date/time value of " 
							+ "2038-01-19T03:14:07" + "\n reset time interval to allowed maximum" 
							+ " in file "
							+ obFile.getShortFilename());
				}

				// South End = 2038-01-19T03:14:07
				if (timeInterval.endTime > southEnd2)
				{
					timeInterval.endTime = southEnd2;
					impWarning_.invalidAttributes_.addElement("Warning time interval exceeds the maximum date/time value of " 
							+ "2038-01-19T03:14:07" + "\n reset time interval to allowed maximum" 
							+ " in file "
							+ obFile.getShortFilename());
				}

				timeInterval.preference = preference + 1;
				timeIntervals.addElement(timeInterval);
				iterator = index + 1;
				preference++;

			}

			TimeInterval[] timesReal = 
				new TimeInterval[timeIntervals.size()];
			timeIntervals.copyInto(timesReal);
			importedOb.setTimeIntervals(timesReal);
		}

		System.out.println("CLASS Import - importObsBlock: TimeIntervals end ");

		// The run is set before the block is registered and before XTime runs on it.
		importedOb.setObsRun(run);

		ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, dirNode, importedOb);
		XTime.getCalculateXtime(importedOb);
		return importedOb;
	}

	/**
	 * Builds a new calibration block the same way as importObsBlock, but with only the description
	 * and its templates, then links it to the run and registers it.
	 */
	public CalibrationBlock importCalBlock(PafFile obFile, 
			DirectoryNode dirNode, ObservingRun run)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ObjectIOException, IOException
	{

		CalibrationBlock importedCb = null;

		ObjectFactory factory_ = ObjectFactory.getFactory();

		String version = obFile.readLine("IMPEX.VERSION");
		if (version != null)
		{
			if (version.equals("2.0"))
			{
				version2_ = true;
			}
		}

		importedCb = (CalibrationBlock) factory_.createRecursive(
					calibrationBlockClass != null ? calibrationBlockClass :
					(calibrationBlockClass = loadClass
							("org.renvivel.ohs.dfs.CalibrationBlock")));

		importInternal(obFile, importedCb, ImpexConstants.OB_MAP,
					ImpexConstants.OB_EXCLUDE);

		if (!version2_)
		{
			String foundChild = null;
			foundChild = obFile.readLine("observationDescription");

			if (foundChild != null && foundChild.length() > 0)
			{
				PafFile child = new PafFile(currentDir_ + File.separator
						+ foundChild);
				if (child.compileError())
				{
					System.out.println("CLASS Import - importCalBlock: "
							+ child.getCompileErrorMsg());
				}
				importInternal(child, importedCb.getOd(),
							ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

				TemplateSignature[] tsfs = importTsfs(child,
							run.getInstCode());

				importedCb.getOd().setSignatures(tsfs);

			}

		}
		else
		{

			String foundOd = obFile.readLine("OBSERVATION.DESCRIPTION.NAME");
			if (foundOd != null && foundOd.length() > 0)
			{
				importInternal(obFile, importedCb.getOd(), 
							ImpexConstants.OD_MAP_VERSION2,
							ImpexConstants.OD_EXCLUDE);
			}

			// Unlike the observation path, the templates are not split, so an acquisition template
			// stays in the description list.
			TemplateSignature[] tsfs = importTsfs(obFile,
						run.getInstCode());
			importedCb.getOd().setSignatures(tsfs);
		}

		importedCb.setObsRun(run);

		ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, dirNode, importedCb);
		XTime.getCalculateXtime(importedCb);

		return importedCb;
	}


		/**
		 * Adds a duplicated parameter name under its template, creating the Vector on first use.
		 */
		private void updateDuplicateParams(String key, String value)
	{
		Vector params = null;

		System.out.println("CLASS Import - updateDuplicateParams: Updating duplicate parameters");

		if (!impWarning_.paramDuplicateList_.containsKey(key))
		{
			params = new Vector();
			impWarning_.paramDuplicateList_.put(key, params);
		}
		else
		{
			params = (Vector) impWarning_.paramDuplicateList_.get(key);
		}

		params.addElement(value);
	}

		/**
		 * Adds an unmatched parameter name under its template, creating the Vector on first use.
		 */
		private void updateWarningParams(String key, String value)
	{
		Vector params = null;

		if (!impWarning_.paramMissingList_.containsKey(key))
		{
			params = new Vector();
			impWarning_.paramMissingList_.put(key, params);
		}
		else
		{
			params = (Vector) impWarning_.paramMissingList_.get(key);
		}

		params.addElement(value);
	}

		/**
		 * Adds a fixed parameter name under its template, creating the Vector on first use.
		 */
		private void updateFixedWarningParams(String key, String value)
	{
		Vector params = null;

		if (!impWarning_.paramFixedList_.containsKey(key))
		{
			params = new Vector();
			impWarning_.paramFixedList_.put(key, params);
		}
		else
		{
			params = (Vector) impWarning_.paramFixedList_.get(key);
		}

		params.addElement(value);
	}

	/**
	 * Returns false for a template file that is absent or unreadable and records its name once in
	 * the matching list; an absent file is never also reported as unreadable.
	 */
	private boolean checkFile(File tsfFile, String tsfName)
	{
		// Check for existence of templates
				if (!tsfFile.exists())
				{
					if (!impWarning_.templateMissing_
							.contains(tsfName))
						impWarning_.templateMissing_
								.addElement(tsfName);

					return false;
				}
				else if (!tsfFile.canRead())
				{
					if (!impWarning_.templateAccess_
							.contains(tsfName))
						impWarning_.templateAccess_
								.addElement(tsfName);

					return false;
				}
			return true;
	}

	/**
	 * Classifies a parameter that matched no display parameter. If the template's full parameter
	 * list has it as fixed, it is recorded as fixed; otherwise, including when it is not in the
	 * list at all, it is recorded as missing. Template identifiers are never recorded.
	 */
	private boolean fixedParamWarnings(String paramName, TemplateSignature tplSig)
	{
		boolean fixed = false;

		if (!isTemplate(paramName))
		{
			Parameter[] tplParams = tplSig.getParamList();
			String tplName = tplSig.getTemplateName();
			for (int i = 0; i < tplParams.length; i++)
			{
				if (tplParams[i].getParameterName().equals(
										paramName))
				{
					if (tplParams[i].isFixed())
					{
						fixed = true;
						updateFixedWarningParams(
								tplName, paramName);
						return true;
					}

				}
			}

			if (!fixed)
				updateWarningParams(tplName, paramName);

		}
		return fixed;
	}

	/**
	 * The three identifiers that start a template section, in either file version.
	 */
	private boolean isTemplate(String paramName)
	{
		boolean isTemplate = false;
		if (paramName.equals("template")
				 || paramName.equals("TEMPLATE.NAME")
				 || paramName.equals(
								"ACQUISITION.TEMPLATE.NAME"))
		{
			isTemplate = true;
		}
		return isTemplate;
	}

	/**
	 * Tells whether file lies in dir or below it, after both are made canonical, so ".." segments
	 * and links are resolved first.
	 */
	private static boolean isWithinDir(String dir, File file)
	{
		try
		{
			String base = new File(dir + File.separator).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/obs2" from matching a base of
			// "/data/obs".
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			// Any IOException while resolving either path counts as outside.
			return path.equals(base) || path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Stores one value on a template parameter. A paramfile value is a file name, and the
	 * parameter receives that file's contents.
	 */
	private void processParameter(Parameter tplParam, String paramValue, 
		int lineNumber, PafFile obFile)
	{
		// Escapes are reverted before the value is checked, so verifyValue sees the plain text.
		paramValue = TextUtils.revertEscapedString(paramValue);

		if (tplParam.verifyValue(paramValue))
		{
			if (tplParam.getType().equals("paramfile"))
			{
					((ParamFileParameter) tplParam).setFilename(paramValue);
					// The file name is resolved against currentDir_ and must stay inside it, exist
					// and be readable. Otherwise the value is not set, although the file name is
					// already stored on the parameter.
					File newFile = new File(
									currentDir_
											+ File.separator
											+ paramValue);
					if (isWithinDir(currentDir_, newFile)
							&& newFile.exists() && newFile.canRead())
					{
						String source = TextUtils
								.convertFileToString(newFile);
						tplParam.setValue(source);
					}
					else
					{
						impWarning_.invalidAttributes_
								.addElement("Warning value for parameter "
										+ tplParam.getParameterName()
										+ " at linenumber "
										+ lineNumber
										+ " in  "
										+ obFile.getShortFilename()
										+ " is invalid."
										+ " File does not exist or is not readable " 
										+ paramValue);
					}

			}
			else
			{
					tplParam.setValue(paramValue);
			}

		}
			else
			{
			// A rejected value that equals the parameter's default is dropped without a warning.
			if (!paramValue
					.equals(tplParam.getDefaultValue()))
			{
				impWarning_.invalidAttributes_
						.addElement("Warning value for parameter "
								+ tplParam.getParameterName()
								+ " at linenumber "
								+ lineNumber
								+ " in  "
								+ obFile.getShortFilename()
								+ " is invalid."
								+ " Default will be used");
			}
		}
	}


		/**
		 * Scans a parsed PAF file for template identifiers and loads each signature for instCode.
		 * The parameters that follow each template are applied to it, and the usable signatures
		 * are returned in file order.
		 */
		public TemplateSignature[] importTsfs(PafFile paf, String instCode)
			throws IOException
	{
		Vector tsfs = new Vector();

		PafData[] errorList = paf.getIdentifierList();
		for (int i = 0; i < errorList.length; i++)
		{

			/*
			 * Template - Lets check if it is a correct Template, that we have
			 * read permissions and it exist and is not in CRITICAL status
			 */
			if (isTemplate(errorList[i].getIdentifier()))
			{
				String tsfName = errorList[i].getValue();

					// getAbsPath turns the template name into a file path for this instrument.
					File tsfFile = new File(TemplateSignatureFactory.getAbsPath(
							instCode, tsfName));
					
					if (!checkFile(tsfFile, tsfName))
							continue;
					TemplateSignature tplSig = 
					TemplateSignatureFactory.getTemplate(instCode, tsfName);
					
					// A signature that fails to load or is in critical status counts as missing
					// and is skipped along with its parameters.
					if ((tplSig == null) || 
						(tplSig != null && tplSig.getMetaData().getCriticalStatus()))
					{
						impWarning_.templateMissing_.addElement(tsfName);
						continue;	
					}
					
					/*
					 * Now we need to handle the template parameters
					 */
          			Parameter[] tplParams = tplSig.getDisplayParamList();
					// Parameters are read from the entry right after the template identifier; the
					// outer loop still visits those entries later but ignores them because they
					// are not template identifiers.
					int iterator = i + 1; // Points Parameters
					int j = -1; // Index for tplParam matching
					boolean identifierFound = false;
					Hashtable candidates = new Hashtable();
					Hashtable duplicates = new Hashtable();
					if (tplParams != null && iterator < errorList.length)
					{
						// Scanning stops at the first identifier found in BO_LIST.
						while (iterator < errorList.length && (ImpexConstants.BO_LIST.indexOf(errorList[iterator]
								.getIdentifier()) == -1))
						{
							identifierFound = false;
							for (j = 0; j < tplParams.length; j++)
							{
								if (errorList[iterator].getIdentifier()
										.equals(
												tplParams[j].getParameterName()))
								{

									// A second occurrence of a name marks it as duplicated. Every
									// occurrence is still processed, so the last value in the file
									// is the one kept.
									if (!candidates.contains(tplParams[j].getParameterName()))
									{
										candidates.put(tplParams[j].getParameterName(),tplParams[j].getParameterName()); 
									}
									else
									{
										duplicates.put(tplParams[j].getParameterName(),tplParams[j].getParameterName()); 
									}
									
									processParameter(tplParams[j], 
										errorList[iterator].getValue(), 
										errorList[iterator].getLineNumber(),
										paf);
									identifierFound = true;
									break;
								}

							}

							// Unmatched names go to fixedParamWarnings, which sorts them into
							// fixed or missing.
							if (!identifierFound)
							{
								fixedParamWarnings(errorList[iterator].getIdentifier(), tplSig);
							}

							// Stops at the final entry, so iterator never moves past the end of
							// the list.
							if (iterator >= errorList.length - 1)
							{
								break;
							}
							else
							{
								iterator++;
								// Stops when the next identifier is a template key or has no dot,
								// which ends this template's parameters.
								if (!isValidParamId(errorList, iterator))
									break;
							}
						}
					}

					/*
					 * Show duplicates for this TemplateSignature
					 */
					Enumeration dups = duplicates.keys();
					// Each duplicated name is reported once per template occurrence, however many
					// times it repeated.
					while (dups.hasMoreElements())
					{
						updateDuplicateParams(tsfName, (String) dups.nextElement());
					}


					/*
					 * Ok we are safe to put them into the final list
					 */
					tsfs.addElement(tplSig);
										
			}
		}

		// An empty array is returned when no template loaded.
		TemplateSignature[] allTemplates = new TemplateSignature[tsfs
				.size()];
		tsfs.copyInto(allTemplates);
		return allTemplates;
	}

		/**
		 * True when the identifier contains a dot and is not one of the template keys.
		 */
		private boolean isValidParamId(PafData[] errorList, int index)
	{
		if (!isTemplate(errorList[index].getIdentifier())
				&& (errorList[index].getIdentifier().indexOf('.') != -1))
			return true;
		else
			return false;
	}

		/**
		 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
		 * callers need not handle a checked exception.
		 */
		static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	//------------------------------------------------
	// Class static variables. Initializations
	//------------------------------------------------

	static Class calibrationBlockClass;
	/**
	 * Both fields are set lazily by the create calls above through loadClass, and shared across
	 * all instances.
	 */
	static Class observationBlockClass;

}
