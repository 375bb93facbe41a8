/*
 * Writes observation blocks and scheduling trees to a directory as text files of padded
 * keyword/quoted-value lines, and writes each attached finding chart, ephemeris file and parameter
 * file as its own file next to them. exportSchedNode is the entry point for trees: it sends
 * observation-block nodes to exportOB or exportCB, flattens folders into their children, and
 * writes a container file for groups, concatenations and time links, whose children are then
 * exported recursively. printKeywordValue and getPadString give most lines a fixed 32-column
 * keyword layout, and every attached file name is resolved through exportFile. The four services
 * are injected through setters and must be set before any export runs.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.Utils;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Writes observation blocks and scheduling nodes in the impex export format,
 * together with their attached finding charts, ephemeris and parameter files.
 */
class ImpexExport {
	private static Logger stdlog = Logger.getLogger(ImpexExport.class);
	/**
	 * Used to look up an instrument definition and to convert stored templates into signatures for
	 * a given instrument and version.
	 */
	private InstrumentService instrumentService;
	private Phase2Service phase2Service;
	private ObsBlockService obsBlockService;
	private OBDService obdService;

	/**
	 * Method exportCB.
	 *  
	 */
	protected void exportCB(String dir,ObsBlock cb,Integer userpriority) throws ServiceException {
		// Writes one file for a block that is not of type OBS_BLOK: header, block properties,
		// observation description and templates only, with no time intervals, charts, ephemeris,
		// target or constraint set. Any IOException is logged and rethrown as a ServiceException.
		try {
			stdlog.debug("Exporting CB: " + cb.getItemName());

			String fileName = this.exportPathname(dir,cb);
			PafFile f = new PafFile(fileName, true);

			stdlog.debug("Exporting file: " + fileName);
			// Every file this class writes with PafFile starts with this version line before any
			// other content.
			f.writeLine("IMPEX.VERSION \"2.0\"");

			this.exportOBProps(f, cb, ImpexConstants.OB_MAP,userpriority);
			ObsDescription od = cb.getObsDescription();

			this.exportObsDescription(f, od, ImpexConstants.OD_MAP);

			String instrName = od.getInstrument();

			Float version = od.getIpversion();
			
			// Template lines come last, after the description, in the order the description lists
			// them.
			exportTemplates(dir,od.getTemplateSignatures(),instrName,version,f);

			f.closeWriter();
			stdlog.debug("Finished exporting file: " + fileName);
		} catch (IOException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Method exportConstraintSet.
	 * 
	 * @param f
	 * @param cs
	 */
	private void exportConstraintSet(
		PafFile f,
		ConstraintSet cs,
		Instrument instr,Hashtable<String, String> map) {

		// Name is always written; every other constraint is written only when the instrument
		// declares it, in the fixed order of the checks below, and the map turns each property
		// name into the file keyword.
		String propertyName = null;
		Object value = null;

		//---- NAME
		propertyName = "Name";
		value = cs.getItemName();
		printKeywordValue(f, map, propertyName, value);

		//---- SEEING
		propertyName = "Seeing";
		if (instr.hasConstraint(propertyName))
		{
		value = cs.getSeeing();
		printKeywordValue(f, map, propertyName, value);
		} 

		//---- SKYTRANSPARENCY
		propertyName = "SkyTransparency";
		if (instr.hasConstraint(propertyName))
		{
		value = cs.getSkyTransparency();
		
		// The stored sky transparency is passed through the instrument to get the text that is
		// written, instead of the raw stored value.
		String skyTranpsViewValue = instr.getSkyTransparencyViewFromValue(value.toString());
		
		printKeywordValue(f, map, propertyName, skyTranpsViewValue);
		}

		//---- AIRMASS
		propertyName = "Airmass";
		if (instr.hasConstraint(propertyName)) {

			value = cs.getAirmass();
			printKeywordValue(f,map, propertyName, value);
		}
		
		
		//---- FRACTIONALLUNARIL
		propertyName = "FractionalLunarIllumination";
		if (instr.hasConstraint(propertyName)) {

			value = cs.getFli();
			printKeywordValue(f,map, propertyName, value);
		}

		//---- MOONDISTANCE
		propertyName = "MoonAngularDistance";
		if (instr.hasConstraint(propertyName)) {

			value = cs.getMoonDistance();
			printKeywordValue(f,map, propertyName, value);
		}
		
		//---- STREHLRATIO
		propertyName = "StrehlRatio";
		if (instr.hasConstraint(propertyName)) {

			value = cs.getStrehlRatio();
			printKeywordValue(f,map, propertyName, value);
		}

		//---- TWILIGHT
		propertyName = "Twilight";
		if (instr.hasConstraint(propertyName)) {

			value = cs.getTwilight();
			printKeywordValue(f,map, propertyName, value);
		}
		
		//---- BASELINE
		propertyName = "Baseline";
		if (instr.hasConstraint(propertyName)) {
			// Unlike the other constraints, a missing baseline writes no line at all, whereas a
			// null value elsewhere is written as an empty quoted string by printKeywordValue.
			if (cs.getBaseline() != null) {
				value = cs.getBaseline().getBaselineName();
				printKeywordValue(f,map, propertyName, value);
			}
		}
		
		//---- WATERVAPOUR
		propertyName = "Watervapour";
		if (instr.hasConstraint(propertyName)) 
		{
			value = cs.getWatervapour();
			printKeywordValue(f,map, propertyName, value);
		}
		//---- ATM
		propertyName = "Atm";
		if (instr.hasConstraint(propertyName)) 
		{
		value = cs.getAtm();
		
		// The stored atmosphere code is turned into its written value by the instrument, as with
		// sky transparency.
		String atmValue = instr.getAtmValueFromCode(value.toString());
		
		printKeywordValue(f,map, propertyName, atmValue);
		}
		//---- CONTRAST
		propertyName = "Contrast";
		if (instr.hasConstraint(propertyName)) 
		{
		value = cs.getContrast();
		printKeywordValue(f,map, propertyName, value);
		}

	}

	/**
	 * Method exportEphemerisFile.
	 * 
	 * @param dir
	 * @param f
	 * @param file
	 */
	private void exportEphemerisFile(String dir,PafFile f, EphemerisFile file)
		throws FileNotFoundException, IOException {

		// A null file or an empty file name writes neither the keyword line nor a data file.
		if (file != null) {

			String filename = file.getFileName();

			String keyword = "ephemeris_file";
			String padString = getPadString(keyword);
			if (filename != null && filename.length() > 0)
				{
				f.writeLine(keyword
					+ padString
					+ " \""
					+ TextUtils.escapedString(filename)
					+ "\"");

				// The ephemeris text is written under its own name in the export directory;
				// exportFile throws an IOException if that name resolves outside it.
				File outFile = exportFile(dir, filename);
				FileOutputStream writeStream =
					new FileOutputStream(outFile);
				writeStream.write(file.getFileData().getBytes());
				writeStream.close();

			}
		}

	}

	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

	/**
	 * Resolves a file name within the export directory.
	 */
	private File exportFile(String dir, String name) throws IOException {
		// Returns the file for a name inside dir, or throws an IOException if the resolved path
		// leaves dir.
		File outFile = new File(dir + "/" + name);
		// The trailing separator matters: for dir "/tmp/exp", the name "../exp2/x" resolves to
		// "/tmp/exp2/x", which starts with "/tmp/exp" but not with "/tmp/exp/", so it is rejected.
		String basePath = new File(dir + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!outFile.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name outside export directory: " + name);
		}
		return outFile;
	}

	private void exportFindingCharts(
		String dir,
		PafFile f,
		Set<FindingChart> fcs) throws ServiceException
	{
		try{
		// A null or empty set writes no line.
		if (fcs != null && fcs.size() > 0)
		{
			String keyword = "finding_chart_list" ;
			String padString = getPadString(keyword);
			
			// All chart names go into one quoted value after the padded keyword, separated by
			// spaces, while the data of each chart is written to a file of the same name.
			StringBuffer buf = new StringBuffer();
			
			buf.append(keyword);
			buf.append(padString);
			buf.append(" \"");
			
			int i = 0;
			for (Iterator<FindingChart> iter = fcs.iterator(); iter.hasNext();)
			{
				FindingChart fc = iter.next();
				buf.append(fc.getFcName());
				if (i < fcs.size())
				{
					buf.append(" ");
				}				
				
				// Each chart name passes through exportFile, so a name resolving outside dir stops
				// the export with a ServiceException.
				File outFile = exportFile(dir, fc.getFcName());
				FileIOUtils.writeBinaryFile(fc.getFcData(),outFile);
				i++;
			}
			buf.append("\"");
				
			f.writeLine(buf.toString());
		}
		}catch(IOException e)
		{
			stdlog.error(e);
			throw new ServiceException(e);		
		}
		
	}

	/**
	 * Method exportOB.
	 *  
	 */
	void exportOB(String dir,ObsBlock ob,Integer userPriority) throws ServiceException {
		// Sections are written in this order, separated by blank lines: header, block properties,
		// absolute time intervals, sidereal time intervals, finding charts, ephemeris file,
		// target, constraint set, observation description, templates.
		try {
			stdlog.debug("Exporting OB: " + ob.getItemName());

			String fileName = this.exportPathname(dir,ob);
			PafFile f = new PafFile(fileName, true);

			stdlog.debug("Exporting file: " + fileName);
			f.writeLine("IMPEX.VERSION \"2.0\"");

			this.exportOBProps(f, ob, ImpexConstants.OB_MAP,userPriority);

			f.writeLine("\n");

			String absoluteKeyword = "absolute_times_list";
			String siderealKeyword = "STTimeIntervals";

			List<TimeInterval> standardTimeInts;
			List<TimeInterval> siderealTimeInts;

			// Absolute intervals are written as ISO dates; sidereal intervals are written as raw
			// numbers.
			standardTimeInts = ob.getListTimeIntervals();
			siderealTimeInts = ob.getListSTTimeIntervals();

			exportStandardTimeIntervals(f, standardTimeInts, absoluteKeyword);
			f.writeLine("\n");
			this.exportSiderealTimeIntervals(f, siderealTimeInts, siderealKeyword);
			f.writeLine("\n");
			
			Set<FindingChart> fcs = ob.getFindingCharts();
			exportFindingCharts(dir,f,fcs);
			
			f.writeLine("\n");

			EphemerisFile file = ob.getEphemerisFile();
			exportEphemerisFile(dir,f,file);
			
			f.writeLine("\n");

			// The target is optional; without one the section and its blank line are both left
			// out.
			if (ob.getTargetPackage() != null)
				{
				exportTarget(f, ob.getTargetPackage(), ImpexConstants.TG_MAP);
				f.writeLine("\n");
				}

			
			ObsDescription od = ob.getObsDescription();

			// Without an observation description the file ends after the target section, so
			// neither constraints nor templates are written.
			if (od != null)
			{
				String instrName = od.getInstrument();

				Float version = od.getIpversion();
				
				// The instrument is looked up by name and version; it decides which constraints
				// apply, and if it is absent the export stops with a ServiceException.
				Instrument instr = instrumentService.getInstrument(instrName,version.floatValue());
				
				if (instr == null)
				{
					throw new ServiceException("instrument:"+instrName + " version: "+ version+" not found.");
				}

				if (ob.getConstraintSet() != null)
					{
					this.exportConstraintSet(f, ob.getConstraintSet(), instr,ImpexConstants.CS_MAP);
					f.writeLine("\n");
					}
				this.exportObsDescription(f, od, ImpexConstants.OD_MAP);

				f.writeLine("\n");

			

				exportTemplates(dir,od.getTemplateSignatures(),instrName,version,f);
				f.writeLine("\n");
			}
			f.closeWriter();
			stdlog.debug("Finished exporting file: " + fileName);
		} catch (IOException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Method exportOBProps.
	 * 
	 * @param f
	 * @param ob
	 */
	private void exportOBProps(PafFile f, ObsBlock ob, Hashtable<String, String> ob_map,Integer userPriority) {

		// Writes five lines in fixed order; the priority comes from the caller, as the scheduling
		// node's value, and not from the block.
		String propertyName = null;
		Object value = null;

		//-------------Name
		propertyName="Name";
		value = ob.getItemName();
		printKeywordValue(f,ob_map,propertyName,value);
		
		//-------------UserComment
		propertyName = "UserComments";
		value = ob.getUserComments();
		printKeywordValue(f,ob_map,propertyName,value);
		
		//-------------InstComment
		propertyName = "InstrumentComments";
		value = ob.getInstComments();
		printKeywordValue(f,ob_map,propertyName,value);

		//-------------UserPriority
		propertyName = "UserPriority";
		printKeywordValue(f,ob_map,propertyName,userPriority);

		
		
		//-----Type
		propertyName = "Type";
		value = ob.getType().toString();
		printKeywordValue(f, ob_map, propertyName, value);
	}

	/**
	 * Method exportObsDescription.
	 * 
	 * @param f
	 * @param od
	 */
	private void exportObsDescription(PafFile f, ObsDescription od, Hashtable<String, String> map) {

		// These two lines are written as keyword, one space, quoted value, without the 32-column
		// padding that printKeywordValue adds.
		String propertyName = null;
		String keyword = null;
		String escapedValue = null;
		Object value = null;
		
		//---------------Name
		propertyName="Name";
		keyword=map.get(propertyName);
		value = od.getItemName();
		
		escapedValue = TextUtils.escapedString((String)value);
		f.writeLine(keyword + " \"" + escapedValue + "\"");
		
		//---------------instrument
		propertyName = "Instrument";
		keyword=map.get(propertyName);
		value = od.getInstrument();
		escapedValue = TextUtils.escapedString((String)value);
		f.writeLine(keyword + " \"" + escapedValue + "\"");
		
	


	}

	/**
	 * Method exportPathname.
	 * 
	 * @param ob
	 * @return String
	 */
	private String exportPathname(String directory,ObsBlock ob) {
		
		// Produces directory, separator, sanitized item name and ".obx", so a block named "M31" in
		// "out" gives "out" + separator + "M31.obx".
		String filename = Utils.removeUnsupportedFileNameChars(ob.getItemName());
		
		String ret = directory + File.separator + filename + ".obx";
		
		return ret;
	}

	/**
	 * Method exportSchedNode.
	 * 
	 * @param dir
	 * @param node
	 */
	void exportSchedNode(String dir, SchedNode node) throws ServiceException
	{
		// Observation-block nodes load their block by id and write one file; folders write nothing
		// themselves; groups, concatenations and time links write a container file; any other node
		// type throws.
		if (node instanceof ObsBlockNode) {
			ObsBlockNode obsBlockNode = (ObsBlockNode) node;
			ObsBlock ob = obsBlockService.findById(obsBlockNode.getObId());

			stdlog.debug("Exporting object to the directory: " + dir);
			// Only OBS_BLOK blocks get the full export; every other block type goes to exportCB.
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				exportOB(dir, ob,obsBlockNode.getUserPriority());
			} else {
				exportCB(dir, ob,obsBlockNode.getUserPriority());
			}
		} else {
			try {
				if (node instanceof FolderNode) {
					exportFolder(dir, node);
				} else if (
					node instanceof Group
						|| node instanceof Concatenation
						|| node instanceof TimeLink) {
					exportContainerNode(dir, node);
				}
				else
				{
					throw new ServiceException("Export not implemented for: "+ 
							node.getClass());
				}
			} catch (IOException e) {
				throw new ServiceException(e);
			}
		}

	}

	/**
	 * Method exportFolder.
	 * 
	 * @param dir
	 * @param node
	 */
	private void exportFolder(String dir, SchedNode node) throws ServiceException {
		
		// A folder creates no subdirectory: its children are exported into the same directory, in
		// the order findChildren returns them.
		List<SchedEdge> children = phase2Service.findChildren(node);

		for (SchedEdge schedEdge : children) {
			exportSchedNode(dir, schedEdge.getSchedNode());
		}

	}

	/**
	 * Method exportChildren.
	 * 
	 * @param dir
	 * @param f
	 * @param node
	 */
	protected void exportChildren(String dir,PafFile f,SchedNode node) throws ServiceException {
	
		// Nothing is written for a node with no children, not even NUMCHILDREN.
		List<SchedEdge> children = phase2Service.findChildren(node);
		Integer numChildren = children.size();

		if (numChildren > 0) {
			String escapedValue = TextUtils.escapedString(numChildren.toString());
			f.writeLine("NUMCHILDREN   \"" + escapedValue + "\"");
			f.writeLine("\n");

			int i = 0;
			for (SchedEdge schedEdge : children){	
				// The zero-based position is used in the CHILD.n keywords, so the first child is
				// CHILD.0.
				this.exportChild(dir,f, schedEdge, i);
				i ++;
			}
		}
	}

	/**
	 * Method exportChild.
	 * 
	 * @param f
	 * @param schedEdge
	 * @param index
	 */
	protected void exportChild(String dir,PafFile f, SchedEdge schedEdge, int index) throws ServiceException {

		// Each edge writes the child's name line and its edge-specific values into the container
		// file, then a blank line, then exports the child into its own file while this container
		// file is still open.
		if (schedEdge instanceof GroupEdge) {

			String name = TextUtils.escapedString(this.getChildName(schedEdge.getSchedNode()));
			// For example, a group edge at index 2 writes CHILD.2.NAME followed by
			// CHILD.2.CONTRIBUTION.
			f.writeLine("CHILD." + index + ".NAME  \"" + name + "\"");

			GroupEdge groupEdge = (GroupEdge) schedEdge;
			String contribution = 
				TextUtils.escapedString(groupEdge.getContribution().toString());
			f.writeLine(
				"CHILD." + index + ".CONTRIBUTION  \"" + contribution + "\"");
			f.writeLine("\n");
			this.exportSchedNode(dir, schedEdge.getSchedNode());
		} else if (schedEdge instanceof ConcatenationEdge) {

			String name = TextUtils.escapedString(this.getChildName(schedEdge.getSchedNode()));
			f.writeLine("CHILD." + index + ".NAME  \"" + name + "\"");

			f.writeLine("\n");
			this.exportSchedNode(dir, schedEdge.getSchedNode());
		} else if (schedEdge instanceof TimeLinkEdge) {

			String name = TextUtils.escapedString(this.getChildName(schedEdge.getSchedNode()));
			f.writeLine("CHILD." + index + ".NAME  \"" + name + "\"");

			TimeLinkEdge timeLinkEdge = (TimeLinkEdge) schedEdge;
			// A time-link edge also writes its earliest and latest offsets after the previous
			// child, each as the toString text of the stored value.
			String earliest = 
				TextUtils.escapedString(timeLinkEdge.getEarliestAfterPrevious().toString());
			f.writeLine(
				"CHILD."
					+ index
					+ ".EARLIESTAFTERPREVIOUS  "
					+ "\""
					+ earliest
					+ "\"");

			String latest = TextUtils.escapedString(timeLinkEdge.getLatestAfterPrevious().toString());
			f.writeLine(
				"CHILD."
					+ index
					+ ".LATESTAFTERPREVIOUS  "
					+ "\""
					+ latest
					+ "\"");

			f.writeLine("\n");
			this.exportSchedNode(dir, schedEdge.getSchedNode());
		}
		else
		{
			// An unknown edge type stops the export; that child is not written.
			throw new ServiceException("Edge type not supported:  "+schedEdge.getClass().getName());
		}
	}

	/**
	 * Method getChildName.
	 * 
	 * @param schedNode
	 * @return String
	 */
	protected String getChildName(SchedNode schedNode) throws ServiceException {
		// The name written in CHILD lines comes from phase2Service, which may not match the
		// sanitized name used for the child's file.
		return phase2Service.getSchedNodeName(schedNode);
	}

	/**
	 * Method exportContainerNode.
	 * 
	 * @param dirName
	 * @param node
	 */
	protected void exportContainerNode(String dirName, SchedNode node)
		throws IOException,ServiceException {

		// Only the last directory level is created; mkdir does not create missing parents.
		File dir = new File(dirName);
		if (dir.exists() == false) {
			dir.mkdir();
		}

		// Uses getExportFilename, so the file name matches the one getExportSimpleFilenames
		// reports for this node.
		String filePath = dirName + File.separator + getExportFilename(node);
		PafFile f = new PafFile(filePath, true);
		stdlog.debug("Exporting file: " + filePath);
		f.writeLine("IMPEX.VERSION \"2.0\"");
		
		String escapedValue = TextUtils.escapedString(node.getName());
		f.writeLine("NAME \"" + escapedValue + "\"");
		f.writeLine("\n");

		escapedValue = TextUtils.escapedString(node.getUserPriority().toString());
		f.writeLine ("USERPRIORITY  \"" + escapedValue + "\"");

		f.writeLine("\n");
		// Children, and through them all descendant files, are written before this file is closed.
		exportChildren(dirName,f,node);
		f.closeWriter();
	}
	

	protected void exportTarget(
		PafFile f,
		TargetPackage tp,
		Hashtable<String, String> map) {
		String propertyName = null;
		Object value = null;

		// Proper motions and differential rates use six decimal places, so 0.5 is written as
		// "0.500000".
		DecimalFormat formater = new DecimalFormat("0.000000");

		// ----------------------Name
		propertyName = "Name";
		value = tp.getItemName();
		printKeywordValue(f, map, propertyName, value);

		// ----------------------PM_Ra
		propertyName = "PropRADouble";
		Double propRa = tp.getPropra();		
		value = formater.format(propRa);
		printKeywordValue(f, map, propertyName, value);

		// ----------------------PM_DEC
		propertyName = "ProperDeclinationDouble";
		Double propDec = tp.getPropdec();
		value = formater.format(propDec);
		printKeywordValue(f, map, propertyName, value);

		// ----------------------DIFF_RA
		propertyName = "DiffRADouble";
		Double diffRa = tp.getDiffra();
		value = formater.format(diffRa);
		printKeywordValue(f, map, propertyName, value);

		// ----------------------DIFF_DEC
		propertyName = "DiffDecDouble";		
		Double diffDec = tp.getDiffdec();
		value = formater.format(diffDec);		
		printKeywordValue(f, map, propertyName, value);

		// ----------------------EQUINOX
		propertyName = "Equinox";
		value = tp.getEquinox();			
		printKeywordValue(f, map, propertyName, value);

		// ----------------------EPOCH
		propertyName = "Epoch";
		value = tp.getEpoch();			
		printKeywordValue(f, map, propertyName, value);

		// ----------------------RA
		// 08:16:00
		propertyName = "RA";
		Integer ra = tp.getRa();		
		// RA and declination are stored as integer milliarcseconds and written as sexagesimal
		// text.
		value = Convert.milliarcsecToHHMMSS(ra.intValue());
		printKeywordValue(f, map, propertyName, value);

		// ----------------------DEC
		// -16:23:00
		propertyName = "Declination";
		Integer dec = tp.getDec();		
		value = Convert.milliarcsecToDDMMSS(dec.intValue());
		printKeywordValue(f, map, propertyName, value);

		// ----------------------OBJECTCLASS
		propertyName = "ObjectClass";		
		value = tp.getObjClass();
		printKeywordValue(f, map, propertyName, value);


	}

	
	
	private void exportTemplates(String dir,List<Template> templates,String instr,Float version,PafFile f) throws ServiceException
	{
		// Each stored template is converted into a signature for the given instrument and version,
		// then written in list order.
		for (Template template : templates)
		{
			TemplateSignature ts = instrumentService.convert(template,instr,version);
			exportTS(dir,ts, f);
		}
	}
	protected void exportStandardTimeIntervals(
		PafFile f,
		List<TimeInterval> timeIntervals,
		String keyword) {

		// All intervals go into one quoted value as "{start end preference} " groups, with start
		// and end as ISO dates; a null or empty list writes nothing.
		if (timeIntervals != null && timeIntervals.size() > 0) {

			String padString = getPadString(keyword);

			StringBuffer buf = new StringBuffer(keyword);
			buf.append(padString);
			buf.append(" \"");
			for (int i = 0; i < timeIntervals.size(); i++) {
				
				buf.append("{");
				
				Date dt = timeIntervals.get(i).getStartIntervalAsDate();
				String minTime = Convert.dateToIsoDate(dt);
				buf.append(minTime);
				buf.append(" ");

				dt = timeIntervals.get(i).getEndIntervalAsDate();
				String maxTime =  Convert.dateToIsoDate(dt);
				buf.append(maxTime);
				buf.append(" ");
				buf.append(timeIntervals.get(i).getPreference());
				buf.append("} ");
			}
			buf.append("\"");
			f.writeLine(buf.toString());
		}
	}

	protected void exportSiderealTimeIntervals(
		PafFile f,
		List<TimeInterval> timeIntervals,
		String keyword) {

		if (timeIntervals != null && timeIntervals.size() > 0) {

			String padString = getPadString(keyword);

			StringBuffer buf = new StringBuffer(keyword);
			buf.append(padString);
			buf.append(" \"");
			for (int i = 0; i < timeIntervals.size(); i++) {
				
				buf.append("{");

				// Sidereal bounds are written as the raw long values, with no date conversion.
				long minTime =	timeIntervals.get(i).getStartInterval();
				buf.append(minTime);
				buf.append(" ");

				long maxTime =	timeIntervals.get(i).getEndInterval();
				buf.append(maxTime);
				buf.append(" ");
				buf.append(timeIntervals.get(i).getPreference());
				buf.append("} ");
			}
			buf.append("\"");
			f.writeLine(buf.toString());
		}
	}

	/**
	 * TS FORMAT template_name primary_template_name [template parameter list]
	 * 
	 * @param ts
	 * @param f
	 */
	private void exportTS(String dir,TemplateSignature ts, PafFile f) throws ServiceException {

		try {

		// Column width is the longest of the template name and the parameter names, plus one. For
		// a 10-character template name with parameters "A" and "DET.WIN", the width is 11, so "A"
		// gets 10 spaces and "DET.WIN" gets 4 before the value.
		Parameter[] plist = ts.getDisplayParamList();
		int maxLen = ts.getTemplateName().length();
		for (int i = 0; i < plist.length; i++)
		{
			if (plist[i].getParameterName().length() > maxLen)
				{
				maxLen = plist[i].getParameterName().length();
				}					
		}
		maxLen=maxLen+1;
		f.writeLine("\n");
		// Acquisition templates use a separate keyword so that they can be told apart from the
		// others.
		if (ts.getTemplateType().equals("acquisition")) {
			f.writeLine("ACQUISITION.TEMPLATE.NAME \"" + ts.getTemplateName() + "\"");
		}
		else
		{
			f.writeLine("TEMPLATE.NAME \"" + ts.getTemplateName() + "\"");
		}
		for (int i = 0; i < plist.length; i++) {

			String value = plist[i].getValue();

			// A null value is written as an empty quoted string.
			if (plist[i].getValue() == null) {
				value = "";
			}

			//build a pad string which will line up the values
			int padlen = maxLen - plist[i].getParameterName().length();
			StringBuffer buf = new StringBuffer();
			for (int k = 0; k < padlen; k++) {
				buf.append(' ');
			}
			
			
			// For a parameter-file parameter, the file name is written on the line and the
			// parameter's value is written as that file's content; without a file name, NODEFAULT
			// is written and no file is created.
			if (plist[i].getType().equals("paramfile"))
			{
				String filename = ((ParamFileParameter) plist[i]).getFilename();		
				if (filename != null && filename.length() > 0)
					{
					f.writeLine(
						plist[i].getParameterName()
							+ buf.toString()
							+ " \"" + TextUtils.escapedString(filename)
							+ "\"");

					File outFile = exportFile(dir, filename);
					FileOutputStream writeStream =
						new FileOutputStream(outFile);
					writeStream.write(plist[i].getValue().getBytes());
					writeStream.close();

					}
				else
					{
					f.writeLine(
							plist[i].getParameterName()
								+ buf.toString()
								+ " \""	+ "NODEFAULT"
								+ "\"");
					}
			}
			else
			{
				f.writeLine(
					plist[i].getParameterName()
						+ buf.toString()
						+ " \""
						+ TextUtils.escapedString(value)
						+ "\"");
			}

		}
		} catch (IOException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		}
	}

	private void printKeywordValue(	PafFile f,	Hashtable<String, String> map, String propertyName, Object value) {
		
		// A null value still produces a line, such as KEYWORD followed by padding and "", so the
		// set of keywords does not depend on which values are present.
		String keyword = map.get(propertyName);
		
		if (value == null)
			{
			value = "";
			}
		
		String escapedValue = TextUtils.escapedString(value.toString());
		
		String padString = getPadString(keyword);
		
		f.writeLine(
			keyword + padString + " \"" + escapedValue + "\"");
	}

	// Pads keywords to a fixed column width of 32 characters.
	private String getPadString(String keyword) {
		// For "ephemeris_file" (14 characters) this returns 18 spaces; a keyword of 32 or more
		// characters gets none, because the loop does not run.
		int padlen = 32 - keyword.length();
		StringBuffer buf = new StringBuffer();
		for (int k = 0; k < padlen; k++) {
			buf.append(' ');
		}
		String padString = buf.toString();
		return padString;
	}
	
	
	
	
	
	
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	List<String> getExportSimpleFilenames(SchedNode node) throws ServiceException
	{
		// Collects, depth-first with each parent before its children, the file names
		// getExportFilename gives for every non-folder node under and including node.
		List<String> filenames = new ArrayList<String>();
	
		recursiveGetFilenames(node,filenames);
		
		return filenames;
		
	}

	private void recursiveGetFilenames(			
			SchedNode node,List<String> filenames) throws ServiceException
	{
					
		// Folders are still traversed, but getExportFilename would throw for them, so they add no
		// name.
		if (!(node instanceof FolderNode))  //Don't need to export/add folder names
		{
			String name = getExportFilename(node);
			filenames.add(name);
		}
					
		List<SchedEdge> children = phase2Service.findChildren(node);

		for (SchedEdge schedEdge : children) {
			SchedNode child = schedEdge.getSchedNode();

			recursiveGetFilenames(child, filenames);
		}		
	}
	
	protected String getExportFilename(SchedNode node) throws ServiceException
	{
		// Block nodes are named after their block's item name and container nodes after their own
		// name, both sanitized and given the node's file extension; any other type, folders
		// included, throws.
		if (node instanceof ObsBlockNode)
		{
			ObsBlockNode obsBlockNode = (ObsBlockNode) node;
			ObsBlock ob = obsBlockService.findById(obsBlockNode.getObId());
			String filename = Utils.removeUnsupportedFileNameChars(ob.getItemName());
			
			return filename + node.getFileExtension();
		}
		else if (node instanceof Group
				|| node instanceof Concatenation
				|| node instanceof TimeLink)
		{
			return Utils.removeUnsupportedFileNameChars(node.getName()) + node.getFileExtension();
		}
		else
		{
			throw new ServiceException ("Export not implemented for: "+node.getClass());
		}
	}
	
	void exportOBD(String dir, ObsBlock ob,String generatingTool) throws ServiceException {
		try {
			stdlog.debug("Exporting OB: " + ob.getItemName());

			// The name goes through exportFile, so an item name resolving outside dir is rejected
			// before any file is created.
			String fileName = exportFile(dir, ob.getItemName() + ".obd").getPath();
			PafFile f = new PafFile(fileName, true);

			stdlog.debug("Exporting file: " + fileName);
			
			// The whole file body comes from obdService as one string, written in a single call.
			String obd = obdService.generateOBD(ob,generatingTool);
			
			f.writeLine(obd);
			
			f.closeWriter();
			stdlog.debug("Finished exporting file: " + fileName);
		} catch (IOException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		}
	}
	


	/**
	 * The block service resolves block ids for nodes both during export and during file-name
	 * listing, so it must be set before either is used.
	 */
	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	public void setObdService(OBDService obdService) {
		this.obdService = obdService;
	}

	
	
	
	
}
