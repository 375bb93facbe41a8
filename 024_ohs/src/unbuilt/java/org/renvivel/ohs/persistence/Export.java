package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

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
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Class to export Business Objects to a disk directory. Currently exports to rxf file format.
 * 
 */
public class Export {

	/** Visitor used for exporting handed in instances */
	private ExportVisitor exportVisitor_;
	
	/** Current directory to place the files */
	private String currentDir_;

	/**
	 * Chooses the RXF2 layout: a version header, the target, constraint set and observation
	 * description written into the OB or CB file, and upper-case template keys.
	 */
	private boolean version2_=false;
	
	/**
	 * Source of the finding charts. DBASE asks persistence for them, LOCAL reads chart data under
	 * the run's root folder, and any other media uses what the OB holds. Must be non-null when an
	 * OB is exported.
	 */
	private Media device_;
	
	/**
	 * Utility no args constructor - does nothing at construction time.
	 */
	public Export() {}
	
	/**
	 * Export a BusinessObject to the given directory. Observing runs and queues are not supported.
	 * @param currentDir directory in which the files are placed
	 * @param obj the object to export
	 * @param version2 indicates whether an RXF2 format shall be used, i.e. IMPEX 2-like (true means RXF2 should be exported)
	 * @param device media from which the finding charts are fetched
	 * @exception Exception any error raised while exporting the object
	 */
	public void export( String currentDir,BusinessObject obj,boolean version2,Media device) throws Exception {

        // The export methods read these fields instead of taking parameters, so each call replaces
        // the settings of the previous one. One instance must not run two exports at the same
        // time.
        this.currentDir_=currentDir;
        this.version2_=version2;
        this.device_=device;
        
		// Created on first use and reused for later calls.
		if ( null == exportVisitor_ ){ 
			exportVisitor_ = new ExportVisitor();
		}
		  
		// Visit methods return an exception as their result instead of throwing it, and null means
		// success. It is rethrown here unchanged, so observing runs and queues end in
		// IllegalArgumentException.
		Exception result = (Exception) obj.accept(exportVisitor_, null);
		if ( null != result ) {
			throw result;
		}
		
	}
	
	/**
	 * Internal exporting method, called from concrete export methods. Uses reflection to derive
	 * and invoke entity partner methods. Based on hashtables of BO names and RXF file names
	 * @param impexOutput RXF file to write parameters to
	 * @param obj object for which parameters should be written
	 * @param exclude hashtable with names of BO fields not to be written
	 * @param map hashtable with mapping from field name to field name in RXF
	 */
	private void exportInternal(PafFile impexOutput,BusinessObject obj,Hashtable exclude,Hashtable map)
								throws NoSuchMethodException,IllegalAccessException,InvocationTargetException {
								
		Hashtable fields = new Hashtable();
		
		Class objClass = obj.getClass();
		String[] properties = obj.propertyNames();

		// first find out what the longest entry in denominator is
		int max=0;
		// The width covers every property, excluded or not, and both the BO name and the mapped
		// name. Example: "Name"→"name" and "UserComments"→"longDescription" give 15, then 16
		// below, so "name" gets 12 spaces of padding.
		for ( int i=0;i<properties.length;i++ ) {
			String definitive = (String ) map.get(properties[i]);
			if (properties[i].length()>max) max=properties[i].length();
			if (definitive!=null && definitive.length()>max) max=definitive.length();
		}
		// The extra column guarantees at least one space between the key and the opening quote.
		max++;
		
		for ( int i=0;i<properties.length;i++ ) {
			// A property is skipped if the type-specific table or the table common to all objects
			// lists it. Only the keys are checked.
			if ( !exclude.containsKey(properties[i]) && !ImpexConstants.BO_EXCLUDE.containsKey(properties[i]) ) {
				
				// invoke the java-bean access method 
				Method accessMeth = objClass.getMethod("get" + properties[i] );
				Object propertyObj=accessMeth.invoke(obj);

				ObjectAdaptor adaptor = AdaptorFactory.getAdaptor(obj,properties[i]);
				
				String value;
				String key;
				
				// A property with no mapping is written under its BO name unchanged.
				if (map.containsKey(properties[i])) 
					key=(String)map.get(properties[i]);
				else
					key = properties[i];
	
				if (propertyObj!=null) {
					value=new String(propertyObj.toString());
				} else {
					value="";
				}

				int spaces = max-key.length();
				StringBuffer sb = new StringBuffer();
				for (int j=0;j<spaces;j++) {
					sb.append(' ');
				}
				
				// the written value is the one delivered by the adaptor
				value=TextUtils.escapedString(adaptor.getValue());
				// Produces lines such as: name<padding>"escaped value". A null property is still
				// written, with the adaptor's value.
				String str = key+sb.toString()+"\""+value+"\"";
				
				impexOutput.writeLine(str);
				
			}

		}

	}

    /**
     * Spaces become underscores, e.g. "My OB" gives dir/My_OB.obx. Observation blocks are passed
     * here as CalibrationBlock, so OBs and CBs share the ".obx" extension.
     */
    public String exportPathname(String dir,CalibrationBlock calBlock) {
		String filename = calBlock.getName().replace(' ','_');
		return dir+File.separator+filename+".obx";
	}

	/**
	 * Writes the information of a target object into an RXF file
	 * @param tg the target object for which parameters are written
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception IOException if problems writing file itself
	 */
	public void exportTG(Target tg) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException,IOException {
		
		// get BO fields
		String filename = tg.getName().replace(' ','_');
		// The file name is the target name with spaces replaced by underscores, plus ".tpx".
		PafFile impexOutput = new PafFile(currentDir_+File.separator+filename+".tpx",true);
		exportInternal(impexOutput,tg,ImpexConstants.TG_EXCLUDE,ImpexConstants.TG_MAP);
		impexOutput.closeWriter();
			
	}
	
	/**
	 * Writes the information of a observation description object into an RXF file plus all of its
	 * contained template signatures
	 * @param od the observation description for which parameters are written
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception IOException if problems writing file itself
	 */
	public void exportOD(ObservationDescription od) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException,IOException {
		
		String filename = od.getName().replace(' ','_');
		PafFile impexOutput = new PafFile(currentDir_+File.separator+filename+".odx",true);
		// The signatures are appended to the same .odx file after the OD fields, each after a
		// separator line.
		exportInternal(impexOutput,od,ImpexConstants.OD_EXCLUDE,ImpexConstants.OD_MAP);
		
		// get the signatures that belong to the od
		TemplateSignature[] sigs = od.getSignatures();
		
		for (int i=0;i<sigs.length;i++) { 
			exportTS(sigs[i],impexOutput);
		}
		
		impexOutput.closeWriter();
		
	}
	
	/**
	 * Writes the information of an OB object into a RXF file plus the attached finding charts, ephemeris files
	 * and target as well as constraint sets, and all template signatures it is involved with
	 * @param b the OB object to be written
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception ObjectNotFoundException
	 * @exception IOException
	 * @exception ObjectIOException
	 */
	public void exportOB(ObservationBlock b) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException,IOException,ObjectNotFoundException,ObjectIOException {
	
		PafFile impexOutput = new PafFile(exportPathname(currentDir_,b),true);

		// The RXF2 header must be the first line of the file.
		if (version2_)
			impexOutput.writeLine("IMPEX.VERSION \"2.0\"");
				
		// Linked objects, time intervals, finding charts and the ephemeris file are excluded here.
		// The steps below write them in their own formats.
		exportInternal(impexOutput,b,ImpexConstants.OB_EXCLUDE,ImpexConstants.OB_MAP);

		// now for the time intervals

		TimeInterval[] timeIntervals = b.getTimeIntervals();

		// The line is written only when at least one interval exists.
		if (timeIntervals!=null && timeIntervals.length>0) {
			
			// Uses the JVM default time zone. Each interval becomes {start end preference},
			// followed by a space inside the quotes.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			StringBuffer sb = new StringBuffer();
			if (version2_)
				sb.append("absolute_times_list ");
			else
				sb.append("absolute_times_list ");
			
			sb.append("\"");
			
			for (int i=0;i<timeIntervals.length;i++) {
				sb.append("{");
				// Times are in seconds. 1000L forces long arithmetic for the millisecond Date
				// constructor.
				sb.append(formatter.format(new Date(timeIntervals[i].startTime*1000L)));
				sb.append(" ");
				sb.append(formatter.format(new Date(timeIntervals[i].endTime*1000L)));
				sb.append(" ");
				sb.append(timeIntervals[i].preference);				
				sb.append("} ");
			}
				
			sb.append("\"");
			
			impexOutput.writeLine(sb.toString());
		
		}
		
		// export finding charts
		OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
		FindingChart[] charts = null;
		if ( device_.equals( Media.DBASE ) ) {
		    // ask dbase to pull the finding charts
		    charts = persistence.populateFindingCharts(Media.DBASE,b.getId());
		} else {
		    // fetch them from internal memory
		    charts = b.getFindingCharts();
		}

		// Chart names are listed in one quoted line. Each chart's data is also written as a binary
		// file named after the chart in the export directory, overwriting any existing file.
		if (charts!=null && charts.length>0) {
			
			StringBuffer sb = new StringBuffer();

			sb.append("finding_chart_list ");
			sb.append("\"");

			for (int i=0;i<charts.length;i++) {
				sb.append(charts[i].getFcName());
				if (i<charts.length) { 
					sb.append(" ");
				}
				File f=new File(currentDir_+File.separator+charts[i].getFcName());

				if ( device_.equals( Media.LOCAL ) ) {
				    // Local chart data is resolved relative to the root folder of the OB's
				    // observing run.
				    String rootDir = persistence.getRootFolderPath(b.getObsRun());
				    FileIOUtils.writeBinaryFile(charts[i].getFcDataLocal(rootDir),f);
				} else {
				    FileIOUtils.writeBinaryFile(charts[i].getFcData(),f);
				}
			}

			sb.append("\"");
			
			impexOutput.writeLine(sb.toString());

		}
		
		
		// In RXF2 the OB file holds, in order: OB fields, target, constraint set, then the OD with
		// its signatures, separated by blank lines.
		if (version2_) {
			// insert a line that separates the OB object from the target
			impexOutput.writeLine("\n");
			
			// now a target dump follows
			if (b.getTarget()!=null)
				exportInternal(impexOutput,b.getTarget(),ImpexConstants.TG_EXCLUDE,ImpexConstants.TG_MAP_VERSION2);
		}
			
		
		if (version2_ && b.getConstraintSet()!=null && b.getOd()!=null) {
			// insert a line that separates the target from the CS 
			impexOutput.writeLine("\n");

			// now let's find the names of the constraint settings for the instruments
			String instrName = b.getOd().getInstrument();
			// Only constraints that the instrument configures for the OD's IP version are
			// exported. The lookup must find the instrument.
			InstrumentConstraintConfig[] icConfigs=InstrumentList.getInstance().getInstrument(instrName,b.fetchIPVersionFromOd()).getCsConfList();

			// prepare the entries of the CS that won't be exported
			ConstraintSet cs = b.getConstraintSet();
			String[] properties = cs.propertyNames();
			boolean found=false;
			Hashtable notFound=new Hashtable();
			// Builds an exclude table of CS properties that no instrument constraint config names.
			// "Name" is always kept. `found` is reset after each property.
			for (int i=0;i<properties.length;i++) {
				if (!properties[i].equals("Name")) {
					for (int j=0;j<icConfigs.length;j++) {
						if (properties[i].equals(icConfigs[j].getName())) found=true;
					}
					if (found==false) 					
						notFound.put(properties[i],properties[i]);		
					found=false;
				}
			}
			

			// Here exclusion follows the instrument config instead of CS_EXCLUDE. The common BO
			// exclusions still apply.
			exportInternal(impexOutput,b.getConstraintSet(),notFound,ImpexConstants.CS_MAP_VERSION2);
			
			// insert a line that separates the CS from the OD
			impexOutput.writeLine("\n");
		}

		if (version2_) {
			if (b.getOd()!=null)
				exportInternal(impexOutput,b.getOd(),ImpexConstants.OD_EXCLUDE,ImpexConstants.OD_MAP_VERSION2);

			// The OB's own signature is written before the signatures of its OD.
			if (b.getTemplateSignature()!=null) {
				exportTS(b.getTemplateSignature(),impexOutput);
				
				// insert a line that separates the TemplateSignature(s) from the logical block contains
				impexOutput.writeLine("\n");
			}
				
			TemplateSignature[] sigs = b.getOd()!=null ? b.getOd().getSignatures() : new TemplateSignature[0];
		
			for (int i=0;i<sigs.length;i++) { 
				exportTS(sigs[i],impexOutput);
			}
			
			impexOutput.writeLine("\n");
		}
		
		// In the old format only the OB's own signature goes into the file. The target, constraint
		// set and OD are not written.
		if (!version2_) {
			if (b.getTemplateSignature()!=null) {
				exportTS(b.getTemplateSignature(),impexOutput);
			}
		} 
	
		// now treat the ephemeris file, if any
		
		EphemerisFile ef=b.getEphemerisFile();
		if (ef!=null) {
			String ephFile = ef.getFilename();
			// Written only for a non-empty file name. The content is a separate file in the export
			// directory, encoded with the platform default charset.
			if (ephFile!=null && ephFile.length()>0) {
				impexOutput.writeLine("ephemeris_file \""+TextUtils.escapedString(ephFile)+"\"");

				// write the file with the data for the ephemeris file handle
				File fileh=new File(currentDir_+File.separator+ephFile);

				FileOutputStream fw = new FileOutputStream(fileh);
				fw.write(ef.getFileString().getBytes());
				fw.close();
			}
		}

		impexOutput.closeWriter();
		
	}

	/**
	 * Writes the information of a calibration block (CB) into a RXF file
	 * @param b the CB object for which parameters are written
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception IOException
	 */
	public void exportCB(CalibrationBlock b) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException,IOException {
		
		// get BO fields
		PafFile impexOutput = new PafFile(exportPathname(currentDir_,b),true);

		if (version2_)
			impexOutput.writeLine("IMPEX.VERSION \"2.0\"");
				
		// CBs reuse the OB exclude and map tables.
		exportInternal(impexOutput,b,ImpexConstants.OB_EXCLUDE,ImpexConstants.OB_MAP);

		if (version2_) {
			impexOutput.writeLine("\n");
		}
		
		if (version2_) {
			if (b.getOd()!=null)
				exportInternal(impexOutput,b.getOd(),ImpexConstants.OD_EXCLUDE,ImpexConstants.OD_MAP_VERSION2);
		
			TemplateSignature[] sigs = b.getOd()!=null ? b.getOd().getSignatures() : new TemplateSignature[0];
		
			for (int i=0;i<sigs.length;i++) { 
				exportTS(sigs[i],impexOutput);
			}
			
			impexOutput.writeLine("\n");
		} else {
			// In the old format the OD goes to its own .odx file. It is referenced by a name built
			// the same way exportOD builds the file name, so the two match.
			if (b.getOd() !=null) {
				// just pull the observation description out as rxf
				exportOD(b.getOd()); 
				// and reference it from the CB rxf file
				String filename = b.getOd().getName().replace(' ','_');
				impexOutput.writeLine("observationDescription \""+filename+".odx"+"\"");
			}			
		}
			
		impexOutput.closeWriter();
	
	}
	
	/**
	 * Writes the information of a constraint set (CS) into a RXF file
	 * @param c the constraint set for which parameters are written
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception IOException
	 */
	public void exportCS(ConstraintSet c) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException,IOException {
		
		// get BO fields
		String filename = c.getName().replace(' ','_');
		PafFile impexOutput = new PafFile(currentDir_+File.separator+filename+".csx",true);
		exportInternal(impexOutput,c,ImpexConstants.CS_EXCLUDE,ImpexConstants.CS_MAP);
		
		impexOutput.closeWriter();
		
	}
	
	/**
	 * Writes the information of a template signature into a RXF file
	 * @param ts the template signature for which parameters are written
	 * @param impexOutput RXF file to write to
	 * @exception IOException if something went wrong writing to the file
	 */
	private void exportTS(TemplateSignature ts,PafFile impexOutput) throws IOException {
		
		Parameter[] params = ts.getDisplayParamList();
		
		// find longest entry among the template name and the parameter names
		int max = ts.getTemplateName().length();
		for (int i=0;i<params.length;i++) {
			if (params[i].getParameterName().length()>max) { 
				max=params[i].getParameterName().length();
			} 
		}
		max++;

		String value;

		// insert a line break to visually separate the following parameters from the rest 
		impexOutput.writeLine("\n");
			 
		if (version2_) {
				
			// write the template
			if (ts.getTemplateType().equals("acquisition")) {
				impexOutput.writeLine("ACQUISITION.TEMPLATE.NAME \"" +ts.getTemplateName()+"\"");
			} else {
				impexOutput.writeLine("TEMPLATE.NAME \"" +ts.getTemplateName()+"\"");
			}
		} else {
			// write the template
			impexOutput.writeLine("template \"" +ts.getTemplateName()+"\"");
		}			
		
		for (int i=0;i<params.length;i++) {

			value=params[i].getValue();
			// A null value is written as an empty quoted string.
			if (params[i].getValue()==null) {
				value="";
			}

			int spaces = max-params[i].getParameterName().length();
			StringBuffer sb = new StringBuffer();
			for (int j=0;j<spaces;j++) {
				sb.append(' ');
			}

			// For a paramfile the file handle is written as the value, and the parameter value is
			// written to a file of that name. Without a handle the entry reads NODEFAULT.
			if (params[i].getType().equals("paramfile")) {

				String paramFilename = ((ParamFileParameter)params[i]).getFilename();
				// first check whether handle is given at all; if so, export param file content
				// otherwise write NODEFAULT as the entry
				if (paramFilename!=null && paramFilename.length()>0) {
					impexOutput.writeLine(params[i].getParameterName()+sb.toString()+"\""+TextUtils.escapedString(paramFilename)+"\"");

					// write the file with the data for the param file handle
					File fileh=new File(currentDir_+File.separator+paramFilename);
					FileOutputStream fw = new FileOutputStream(fileh);
					fw.write(value.getBytes());
					fw.close();
				} else {
					impexOutput.writeLine(params[i].getParameterName()+sb.toString()+"\""+"NODEFAULT"+"\"");
				}
			} else {
				impexOutput.writeLine(params[i].getParameterName()+sb.toString()+"\""+TextUtils.escapedString(value)+"\"");
			}
				
		}

		
	}
	
	/**
	 * Visitor pattern - enables to export via double method dispatch the filter objects
	 */
	private class ExportVisitor implements BusinessVisitor {

		public Object visit(ObservationDescription od, Object arg) {
			try { 
				exportOD(od);
				return null;
			} catch (Exception e) {
				return e;
			}
		}
		
		public Object visit(Target o, Object arg) {
			try { 
				exportTG(o);
				return null;
			} catch (Exception e) {
				return e;
			}
		}
		
		public Object visit(ObservationBlock b, Object arg) {
			try { 
				exportOB(b);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

        public Object visit(CalibrationBlock b, Object arg) {
			try { 
				exportCB(b);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		public Object visit(ConstraintSet c, Object arg) {
			try { 
				exportCS(c);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		/**
		 * Unsupported types return, not throw, so export() rethrows the result.
		 */
		public Object visit(ObservingRun or, Object arg) {
			return new IllegalArgumentException("Observing runs not supported");
		}

		public Object visit(Queue q, Object arg) {
			return new IllegalArgumentException("Queues not supported");	
		}
	}	
	
}
