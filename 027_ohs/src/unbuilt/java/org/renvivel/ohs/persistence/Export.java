/*
 * Writes business objects as keyword/value flat files into one directory, choosing the writer for
 * each object type through a visitor. export stores the directory, the version flag and the media
 * in fields, then obj.accept hands the object to the inner visitor, which calls exportOD,
 * exportTG, exportCB, exportCS or exportOB. The visitor returns any exception those methods throw,
 * and export rethrows it. exportInternal writes the reflected properties of an object as padded,
 * quoted lines, and exportTS writes template signature parameters. In the 2.0 format, OB and CB
 * files start with a version header and carry their target, constraint set, description and
 * signatures inline; in the older format a CB points to a separate .odx file.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

public class Export {
	/**
	 * Created on the first export call and reused after that; its visit methods read the three
	 * fields below, so export must set them before calling accept.
	 */
	private ExportVisitor exportVisitor_;

	/**
	 * Directory that receives every output file, including finding charts, ephemeris files and
	 * parameter files.
	 */
	private String currentDir_;

	/**
	 * True selects the 2.0 layout: an IMPEX.VERSION header, embedded sections separated by blank
	 * lines, and different keywords for template names.
	 */
	private boolean version2_ = false;

	/**
	 * Chooses the finding chart source in exportOB: DBASE loads charts through persistence by OB
	 * id, and LOCAL reads chart data relative to the run's root folder.
	 */
	private Media device_;

	/**
	 * The fields are overwritten on every call, so each export uses only its own settings. A
	 * non-null visitor result means failure and is rethrown as it is, including the
	 * IllegalArgumentException returned for runs and queues.
	 */
	public void export(String currentDir, BusinessObject obj, boolean version, Media device) throws Exception {
		currentDir_ = currentDir;
		version2_ = version;
		device_ = device;

		if (exportVisitor_ == null) {
			exportVisitor_ = new ExportVisitor();
		}
		Exception exc = (Exception) obj.accept(exportVisitor_, null);
		if (exc != null) {
			throw exc;
		}
	}

	/**
	 * Each property named by obj needs a public no-argument getter called "get" plus the name,
	 * found by reflection; without one this throws NoSuchMethodException. Names in exclude or in
	 * BO_EXCLUDE are skipped, and map renames a property to its output keyword.
	 */
	private void exportInternal(PafFile f, BusinessObject obj, Hashtable exclude, Hashtable map) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {

		Class cls = obj.getClass();
		String props[] = obj.propertyNames();

		// calculate max len
		int maxLen = 0;
		// The width is the longest raw name or mapped keyword, plus one, and it counts excluded
		// properties too. Example: if the longest is 10 characters, maxLen is 11 and the keyword
		// "name" gets 7 blanks.
		for (int j = 0; j < props.length; j++) {
			String oldValue = (String) map.get(props[j]);
			if (props[j].length() > maxLen) {
				maxLen = props[j].length();
			}
			if (oldValue != null) {
				if (oldValue.length() > maxLen) {
					maxLen = oldValue.length();
				}
			}
		}
		maxLen++;

		for (int i = 0; i < props.length; i++) {

			if (exclude.containsKey(props[i]) || ImpexConstants.BO_EXCLUDE.containsKey(props[i])) {
				continue;
			}

			Method get = cls.getMethod("get" + props[i]);
			Object data = get.invoke(obj);

			// get the adaptor
			ObjectAdaptor oa = AdaptorFactory.getAdaptor(obj, props[i]);

			String keyword;
			if (map.containsKey(props[i])) {
				keyword = (String) map.get(props[i]);
			} else {
				keyword = props[i];
			}
			String value = null;
			if (data != null) {
				value = new String(data.toString());
			} else {
				value = new String("");
			}
			// calculate number of blanks to pad
			int padlen = maxLen - keyword.length();
			// maxLen counts every mapped keyword and every raw name, so padlen is at least one and
			// a blank always separates keyword and value.
			StringBuffer buf = new StringBuffer();
			for (int k = 0; k < padlen; k++) {
				buf.append(' ');
			}

			// escape special chars from value
			String escapedValue = TextUtils.escapedString(oa.getValue());
			// The written value is the adaptor's string form, escaped and quoted, giving for
			// example: name       "M31".
			f.writeLine(keyword + buf.toString() + "\"" + escapedValue + "\"");
		}
	}

	/**
	 * get the exported file path name of a calibration block.
	 * 
	 * @param directory
	 *            The directory name to which the export file is to be written.
	 * @param ob
	 *            The Calibration Block object to be exported.
	 * @return The pathname of the exported file.
	 */
	public String exportPathname(String directory, CalibrationBlock ob) {
		// Used for both observation and calibration blocks, so both write .obx files; name "My
		// block" in directory d gives d/My_block.obx.
		String filename = ob.getName().replace(' ', '_');
		String ret = directory + File.separator + filename + ".obx";
		return ret;
	}

	/**
	 * Each export method opens its own PafFile for the object, named after it with spaces turned
	 * into underscores, and closes it once writing is done.
	 */
	public void exportTG(Target tg) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException {
		String filename = tg.getName().replace(' ', '_');
		PafFile f = new PafFile(currentDir_ + File.separator + filename + ".tpx", true);
		exportInternal(f, tg, ImpexConstants.TG_EXCLUDE, ImpexConstants.TG_MAP);
		f.closeWriter();
	}

	public void exportOD(ObservationDescription od) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			IOException {
		// The description's template signatures follow its properties in the same .odx file.
		String filename = od.getName().replace(' ', '_');
		PafFile f = new PafFile(currentDir_ + File.separator + filename + ".odx", true);
		exportInternal(f, od, ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP);

		// export template signature, if any.
		TemplateSignature[] tsfs = od.getSignatures();
		for (int i = 0; i < tsfs.length; i++) {
			exportTS(tsfs[i], f);
		}

		f.closeWriter();
	}

	public void exportOB(ObservationBlock ob) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			IOException, ObjectNotFoundException, ObjectIOException {
		PafFile f = new PafFile(exportPathname(currentDir_, ob), true);

		// The version header has to come first, ahead of all property lines.
		if (version2_) {
			f.writeLine("IMPEX.VERSION \"2.0\"");
		}
		exportInternal(f, ob, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);

		// export absolute time intervals
		TimeInterval[] timeIntervals = ob.getTimeIntervals();
		// A null or empty interval array leaves out the absolute_times_list line entirely.
		if (timeIntervals != null) {
			if (timeIntervals.length > 0) {

				// Times are formatted in UTC. Stored times are
				// seconds, hence the factor 1000: 0 becomes 1970-01-01T00:00:00 in UTC.
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				// Each interval becomes "{start end preference} " with a trailing blank. Start 0
				// and end 3600 give {1970-01-01T00:00:00 1970-01-01T01:00:00 p}, where p is the
				// interval's preference.
				StringBuffer buf = new StringBuffer("absolute_times_list ");
				buf.append("\"");
				for (int i = 0; i < timeIntervals.length; i++) {
					// <{start_time} {end_time} {preference}>
					buf.append("{");

					Date dt = new Date(timeIntervals[i].getStartTime() * 1000L);
					String minTime = timeFormat.format(dt);
					buf.append(minTime);

					buf.append(" ");

					dt = new Date(timeIntervals[i].getEndTime() * 1000L);
					String maxTime = timeFormat.format(dt);
					buf.append(maxTime);

					buf.append(" ");
					buf.append(timeIntervals[i].getPreference());
					buf.append("} ");
				}

				buf.append("\"");
				f.writeLine(buf.toString());
			}
		}

		// export finding charts
		OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
		FindingChart[] fcs = null;
		if(device_.equals(Media.DBASE)){
			fcs = persistence.populateFindingCharts(Media.DBASE, ob.getId());
		}else{
			fcs = ob.getFindingCharts();
		}
		
		if (fcs != null) {
			if (fcs.length > 0) {

				// Chart names go inside one quoted, blank-separated value, and each chart's bytes
				// are also written to a file of the same name in currentDir_.
				StringBuffer buf = new StringBuffer("finding_chart_list ");
				buf.append("\"");
				for (int i = 0; i < fcs.length; i++) {
					buf.append(fcs[i].getFcName());
					if (i < fcs.length) {
						buf.append(" ");
					}

					File outFile = new File(currentDir_ + File.separator + fcs[i].getFcName());
					
					// LOCAL charts resolve their data against the run's root folder; charts from
					// any other media supply the data they hold.
					if(device_.equals(Media.LOCAL)){
						String rootName = persistence.getRootFolderPath(ob.getObsRun());
						FileIOUtils.writeBinaryFile(fcs[i].getFcDataLocal(rootName), outFile);
					}else{
						FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
					}
				}

				buf.append("\"");
				f.writeLine(buf.toString());
			}
		}

		// write TG details if version2
		if (version2_) {
			// Blank lines separate the embedded sections in the 2.0 layout.
			f.writeLine("\n");
			if (ob.getTarget() != null) {
				exportInternal(f, ob.getTarget(), ImpexConstants.TG_EXCLUDE, ImpexConstants.TG_MAP_VERSION2);
			}
		}

		// write CS details if version2
		if (version2_ && ob.getConstraintSet() != null && ob.getOd() != null) {
			f.writeLine("\n");
			// filter the setup + conf
			// 1. retreive the instrument from OD
			String instrument = ob.getOd().getInstrument();
			// The instrument is looked up by the name held in the OD and by the IP version the OB
			// takes from that OD.
			Instrument instObj = InstrumentList.getInstance().getInstrument(instrument, ob.fetchIPVersionFromOd());
			InstrumentConstraintConfig[] instConfList = instObj.getCsConfList();
			ConstraintSet cs = ob.getConstraintSet();
			String prop[] = cs.propertyNames();
			// Only constraint properties that the description's instrument lists in its constraint
			// config are written. Every other property except Name goes into excMap so that
			// exportInternal skips it. found is reset after each property.
			boolean found = false;
			Hashtable<String, String> excMap = new Hashtable<String, String>();
			// compare the attributes
			for (int i = 0; i < prop.length; ++i) {
				if (prop[i].equals("Name")) {
					continue;
				}
				for (int j = 0; j < instConfList.length; ++j) {
					if (prop[i].equals(instConfList[j].getName())) {
						found = true;
					}
				}
				if (!found) {
					excMap.put(prop[i], prop[i]);
				}
				found = false;
			}

			exportInternal(f, ob.getConstraintSet(), excMap, ImpexConstants.CS_MAP_VERSION2);
			f.writeLine("\n");
		}

		// write OD + TS details if version2
		if (version2_) {
			if (ob.getOd() != null) {
				exportInternal(f, ob.getOd(), ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP_VERSION2);
			}

			// export OB TS, if any.
			if (ob.getTemplateSignature() != null) {
				// The OB's own signature is written before the description's signatures.
				exportTS(ob.getTemplateSignature(), f);
				f.writeLine("\n");
			}

			// export OD TS, if any.
			TemplateSignature[] tsfs = ob.getOd() != null ? ob.getOd().getSignatures() : new TemplateSignature[0];
			for (int i = 0; i < tsfs.length; i++) {
				exportTS(tsfs[i], f);
			}

			f.writeLine("\n");
		}

		// if !version2
		if (!version2_) {
			// export template signature, if any.
			if (ob.getTemplateSignature() != null) {
				exportTS(ob.getTemplateSignature(), f);
			}
		}

		// export ephemeris file
		EphemerisFile file = ob.getEphemerisFile();
		if (file != null) {
			String filename = file.getFilename();
			if (filename != null) {
				if (filename.length() > 0) {
					// Written only for a non-empty filename. The file content is stored under that
					// name in currentDir_, encoded with the platform default charset by
					// getBytes().
					f.writeLine("ephemeris_file \"" + TextUtils.escapedString(filename) + "\"");
					File outFile = new File(currentDir_ + File.separator + filename);
					FileOutputStream writeStream = new FileOutputStream(outFile);
					writeStream.write(file.getFileString().getBytes());
					writeStream.close();
				}
			}
		}

		f.closeWriter();
	}

	public void exportCB(CalibrationBlock cb) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			IOException {
		// Calibration blocks share the OB exclude and map tables and the .obx naming, but have no
		// times, charts, target or constraint sections.
		PafFile f = new PafFile(exportPathname(currentDir_, cb), true);

		if (version2_) {
			f.writeLine("IMPEX.VERSION \"2.0\"");
		}
		exportInternal(f, cb, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);

		if (version2_) {
			f.writeLine("\n");
		}

		if (version2_) {
			// export OD
			if (cb.getOd() != null) {
				exportInternal(f, cb.getOd(), ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP_VERSION2);
			}

			TemplateSignature[] tsfs = cb.getOd() != null ? cb.getOd().getSignatures() : new TemplateSignature[0];
			for (int i = 0; i < tsfs.length; i++) {
				exportTS(tsfs[i], f);
			}
			f.writeLine("\n");
		} else {

			// update od pointer
			if (cb.getOd() != null) {
				// export flat file
				exportOD(cb.getOd());
				// exportOD names its file the same way, so this reference matches the .odx file it
				// just wrote.
				String odFilename = cb.getOd().getName().replace(' ', '_');
				f.writeLine("observationDescription " + "\"" + odFilename + ".odx" + "\"");
			}
		}

		f.closeWriter();
	}

	/**
	 * Constraint sets go to their own .csx file.
	 */
	public void exportCS(ConstraintSet cs) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException {
		String filename = cs.getName().replace(' ', '_');
		PafFile f = new PafFile(currentDir_ + File.separator + filename + ".csx", true);
		exportInternal(f, cs, ImpexConstants.CS_EXCLUDE, ImpexConstants.CS_MAP);
		f.closeWriter();
	}

	/**
	 * Writes a blank line, a template name line, and one padded line per display parameter. The
	 * width is the longest of the template name and the parameter names, plus one.
	 */
	private void exportTS(TemplateSignature ts, PafFile f) throws IOException {
		String value;

		Parameter[] plist = ts.getDisplayParamList();

		// calculate max len
		int maxLen = ts.getTemplateName().length();
		for (int i = 0; i < plist.length; i++) {
			if (plist[i].getParameterName().length() > maxLen) {
				maxLen = plist[i].getParameterName().length();
			}
		}
		maxLen++;

		// write empty line
		f.writeLine("\n");

		if (version2_) {
			// In the 2.0 layout, acquisition templates use their own keyword to keep them apart
			// from other templates.
			if (ts.getTemplateType().equals("acquisition")) {
				f.writeLine("ACQUISITION.TEMPLATE.NAME " + "\"" + ts.getTemplateName() + "\"");
			} else {
				f.writeLine("TEMPLATE.NAME " + "\"" + ts.getTemplateName() + "\"");
			}
		} else {
			f.writeLine("template " + "\"" + ts.getTemplateName() + "\"");
		}

		// write parameters now
		for (int i = 0; i < plist.length; i++) {

			value = plist[i].getValue();
			// A null value is written as an empty quoted string, or as empty file content for
			// paramfile parameters.
			if (plist[i].getValue() == null) {
				value = "";
			}
			int padlen = maxLen - plist[i].getParameterName().length();
			StringBuffer buf = new StringBuffer();
			for (int k = 0; k < padlen; k++) {
				buf.append(' ');
			}

			// A paramfile line records the filename, and the parameter value becomes the content
			// of a separate file with that name. A missing or empty filename writes NODEFAULT and
			// creates no file.
			if (plist[i].getType().equals("paramfile")) {

				String filename = ((ParamFileParameter) plist[i]).getFilename();
				if (filename != null) {
					if (filename.length() > 0) {
						f.writeLine(plist[i].getParameterName() + buf.toString() + "\"" + TextUtils.escapedString(filename) + "\"");

						File outFile = new File(currentDir_ + File.separator + filename);
						FileOutputStream writeStream = new FileOutputStream(outFile);
						writeStream.write(value.getBytes());
						writeStream.close();
					} else {
						// name property empty! --> NODEFAULT
						f.writeLine(plist[i].getParameterName() + buf.toString() + "\"" + "NODEFAULT" + "\"");
					}
				} else {
					// name property does not exist! --> NODEFAULT
					f.writeLine(plist[i].getParameterName() + buf.toString() + "\"" + "NODEFAULT" + "\"");
				}
			} else {
				// escape special chars from value
				f.writeLine(plist[i].getParameterName() + buf.toString() + "\"" + TextUtils.escapedString(value) + "\"");
			}
		}
	}

	/**
	 * Every visit catches any exception and returns it, or returns null on success. Runs and
	 * queues produce an IllegalArgumentException without writing anything, so export reports them
	 * the same way as a failed write.
	 */
	private class ExportVisitor implements BusinessVisitor {
		public Object visit(ObservationDescription od, Object arg) {
			try {
				exportOD(od);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		public Object visit(Target tg, Object arg) {
			try {
				exportTG(tg);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		public Object visit(CalibrationBlock cb, Object arg) {
			try {
				exportCB(cb);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		public Object visit(ConstraintSet cs, Object arg) {
			try {
				exportCS(cs);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		public Object visit(ObservationBlock ob, Object arg) {
			try {
				exportOB(ob);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		public Object visit(ObservingRun run, Object arg) {
			return new IllegalArgumentException("Observing runs not supported");
		}

		public Object visit(Queue dbQ, Object arg) {
			return new IllegalArgumentException("Queues not supported");
		}
	}
}
