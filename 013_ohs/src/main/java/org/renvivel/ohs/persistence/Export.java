/*
 * Writes business objects as PAF keyword files into a chosen directory, along with any finding
 * charts, parameter files and ephemeris files they carry. export stores the directory, format flag
 * and media in fields that every later step reads, then dispatches through an inner visitor to the
 * per-type method for the object. The visitor hands exceptions back as return values, and export
 * rethrows them. Each per-type method opens a PafFile, writes the reflected properties through
 * exportInternal, appends its own sections and closes the file. Version 2 inlines the target,
 * constraint set, description and template signatures into the block file; version 1 writes less
 * inline and puts a calibration block's description in its own file.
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
	 * Created on the first export call and reused afterwards; it keeps no state of its own, and
	 * all per-call settings live in the fields below.
	 */
	private ExportVisitor exportVisitor_;
	/**
	 * Target directory for every file written; set by export and read by each per-type method and
	 * by exportFile.
	 */
	private String currentDir_;
    /**
     * Selects between the IMPEX.VERSION 2.0 layout and the older one in exportOB, exportCB and
     * exportTS.
     */
    private boolean version2_ = false; //use version 1 by default;
    /**
     * Where the object is stored; exportOB uses it to choose the source of finding chart data, so
     * export must set it before exportOB runs.
     */
    private Media device_;
    
    /**
     * Export a business object to the given directory
     * @param currentDir directory to export to
     * @param obj object contributing the data
     * @param version true to write the version 2 format
     * @param device media the object is stored on
     * @exception Exception if object cannot be exported
     */
    public void export(String currentDir, BusinessObject obj, boolean version, Media device) throws Exception{
        currentDir_ = currentDir;
        version2_ = version;
        device_ = device;
        if(exportVisitor_ == null){
            exportVisitor_ = new ExportVisitor();
        }
        // accept routes to the visit overload for the object's runtime type; each overload returns
        // null on success or the exception it caught, so failures surface here.
        Exception exc =  (Exception)obj.accept(exportVisitor_, null);
        if(exc != null){
            throw exc;
        }
    }
	
	/**
	 * Generic function to export a business object
	 * using introspection
	 * @param f the PafFile to write to
	 * @param obj the object producing the data to write
	 * @param exclude  Hashtable with key = property name, value = property name
	 *         of the properties to exclude from the export. Used for sub-objects
	 * @param map Hashtable  key = propertyName value = def'n to use. Used to map some
	 *        property names to other names when writing them to the file.
	 * @exception NoSuchMethodException
	 * @exception IllegalAccessException
	 * @exception IllegalArgumentException
	 * @exception InvocationTargetException
	 */
	 private void exportInternal(PafFile f, BusinessObject obj, Hashtable exclude, Hashtable map) 
	        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException{
		
		Object data;
		Hashtable dataHash = new Hashtable();
	    
	    Class cls = obj.getClass();
	    String[] props = obj.propertyNames();
	    // The pad width is the longest name that may head a line, counting both raw property names
	    // and their mapped names, so all values line up in one column; it is computed over every
	    // property, including those excluded below. Example: names Name and Instrument give 10,
	    // plus one is 11, so Name is followed by 7 spaces.
	    int maxLen = 0;
	    for(int j = 0;j<props.length;j++) {
	        String oldValue = (String)map.get(props[j]);
	        if (props[j].length()>maxLen)
	            maxLen = props[j].length();
	        if ((oldValue!=null) && (oldValue.length()>maxLen))
	            maxLen = oldValue.length();
	    }
	   
	    maxLen++;
	    for(int i = 0; i<props.length;i++) {
	        // A property is skipped if either the caller's table or the common BO_EXCLUDE table
	        // holds its name as a key.
	        if ((!exclude.containsKey(props[i])) &&
	        		!ImpexConstants.BO_EXCLUDE.containsKey(props[i])){
	        	// The getter is looked up as "get" plus the property name with no arguments; a
	        	// property without such a public method throws NoSuchMethodException and ends the
	        	// export of this object.
	        	Method get = cls.getMethod(new StringBuffer().append("get").append(props[i]).toString());
	            data = get.invoke(obj);
	            ObjectAdaptor oa = AdaptorFactory.getAdaptor(obj,props[i]);
	            String keyword;
	            // A mapped name replaces the property name on the written line only; the getter
	            // and adaptor lookups still use the property name.
	            if(map.containsKey(props[i])) {
	                keyword = (String)map.get(props[i]);
	            } else {
	                keyword = props[i];
	            }
	            String value;
	            if(data != null) {
	                value = new String(data.toString());
	            }else {
	                value = "";
	            }
	            int padlen = maxLen - keyword.length();
	            StringBuffer buf = new StringBuffer();
	            for(int k = 0; k<padlen;k++) {
	                buf.append(' ');
	            }
	            // The quoted text is the adaptor's value for this property, escaped by TextUtils,
	            // so each line reads keyword, padding, then the value in double quotes.
	            String escapedValue = TextUtils.escapedString(oa.getValue());
	            f.writeLine(new StringBuffer().append(keyword).append(buf.toString()).append("\"").append(escapedValue).append("\"").toString());
	        }
	    }
	    
	}	
	 
	 /**
	  * Build the file for the given name inside the export directory
	  * @param name the file name
	  * @return the file in the export directory
	  * @exception IOException if the name points outside the export directory
	  */
	 private File exportFile(String name) throws IOException {
		 File outFile = new File(new StringBuffer().append(currentDir_).append(File.separator).append(name).toString());
		 String basePath = new File(new StringBuffer().append(currentDir_).append(File.separator).toString()).getCanonicalPath();
		 // The trailing separator keeps a directory such as /out from matching a sibling such as
		 // /outside in the prefix test below.
		 if (!basePath.endsWith(File.separator)) {
			 basePath = basePath + File.separator;
		 }
		 // Refuses any name whose canonical path is not under the export directory. Example:
		 // directory /out and name ../x resolve to /x, which does not start with /out/, so an
		 // IOException is thrown.
		 if (!outFile.getCanonicalPath().startsWith(basePath)) {
			 throw new IOException("File name outside export directory: " + name);
		 }
		 return outFile;
	 }

	 /**
	  * Builds directory/name.obx with spaces in the block name turned into underscores, so Flat
	  * field becomes Flat_field.obx; exportOB and exportCB both use it.
	  */
	 public String exportPathname(String directory, CalibrationBlock ob) {
		 String filename = ob.getName().replace(' ', '_');
		 String ret = new StringBuffer().append(directory).append(File.separator).append(filename).append(".obx").toString();
		 return ret;
	 }
	 /**
	 * export Target
	 * @param tg the target
	 * @exception  NoSuchMethodException
     * @exception  IllegalAccessException
     * @exception  IllegalArgumentException
     * @exception  InvocationTargetException
	 * @exception  IOException
	 */
	public void  exportTG(Target tg) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException{
		
		// Spaces become underscores in the file name; the .tpx file holds only the target's
		// reflected properties.
		String filename = tg.getName().replace(' ', '_');
		PafFile f = new PafFile(new StringBuffer().append(currentDir_).append(File.separator).append(filename).append(".tpx").toString(),true);
	    exportInternal(f, tg, ImpexConstants.TG_EXCLUDE,ImpexConstants.TG_MAP);
	    f.closeWriter();
	}
	
	/**
	 * export ObservationDescription
	 * @param od the observation description
	 * @exception  NoSuchMethodException
	 * @exception  IllegalAccessException
	 * @exception  IllegalArgumentException
	 * @exception  InvocationTargetException
	 * @exception  IOException
	 */
	public void exportOD(ObservationDescription od)
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException{
			
		String filename = od.getName().replace(' ', '_');
		// The description's properties come first, followed by one template block per signature in
		// array order.
		PafFile f = new PafFile(new StringBuffer().append(currentDir_).append(File.separator).append(filename).append(".odx").toString(),true);
		exportInternal(f, od, ImpexConstants.OD_EXCLUDE,ImpexConstants.OD_MAP);
		TemplateSignature[] tsfs = od.getSignatures();	
		for(int i=0;i<tsfs.length;i++) {
			exportTS(tsfs[i],f);
		}
		f.closeWriter();
	}
	/**
	 * export ObservationBlock
	 * @param ob the block
	 * @exception  NoSuchMethodException
	 * @exception  IllegalAccessException
	 * @exception  IllegalArgumentException
	 * @exception  InvocationTargetException
	 * @exception  IOException
	 * @exception  ObjectIOException
	 * @exception  ObjectNotFoundException
	 */
	public void exportOB(ObservationBlock ob) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException, ObjectNotFoundException, ObjectIOException{
			      	
	    // The .obx layout depends on order: version marker, block properties, time intervals,
	    // finding charts, then either the version 2 sections or the single version 1 template, and
	    // last the ephemeris reference.
	    PafFile f = new PafFile(exportPathname(currentDir_, ob),true);
	    FindingChart[] fcs = null; 
	    
	    if(version2_) f.writeLine("IMPEX.VERSION \"2.0\"");
	    exportInternal(f, ob, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);
	    
	    //export the time intervals
	    TimeInterval[] timeIntervals = ob.getTimeIntervals();
	    if(timeIntervals != null && timeIntervals.length > 0) {
	    	// Start and end times are held in seconds and scaled to milliseconds for Date, and
	    	// formatting uses the JVM default time zone. Example: a start of 86400 under UTC gives
	    	// 1970-01-02T00:00:00, and each interval adds {start end preference} to the quoted
	    	// list.
	    	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    	StringBuffer buf = new StringBuffer("absolute_times_list ");
	    	buf.append("\"");
	        for(int i = 0; i<timeIntervals.length;i++) {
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
	    
	    //export the finding charts
	    OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
	    // Blocks held in the database load their charts through persistence by block id; blocks on
	    // other media use the charts attached to the block.
	    if(device_.equals(Media.DBASE)){
            fcs = persistence.populateFindingCharts(Media.DBASE, ob.getId());
        } else {
	    fcs  = ob.getFindingCharts();
        }
	    if(fcs != null && fcs.length > 0) {
	    	
	    	StringBuffer buf = new StringBuffer("finding_chart_list ");
	    	buf.append("\"");
	        for(int i = 0; i < fcs.length; i++) {
	        	buf.append(fcs[i].getFcName());
	        	if (i < fcs.length) {
	        	 buf.append(" ");
	        	}
	        	
	        	//save the finding chart as files on disk
	        	File outFile =  exportFile(fcs[i].getFcName());
            // Local media read chart data relative to the observing run's root folder.
            if(device_.equals(Media.LOCAL)) {
                String rootPath=persistence.getRootFolderPath(ob.getObsRun());
                FileIOUtils.writeBinaryFile(fcs[i].getFcDataLocal(rootPath), outFile);
            }else{
	        	FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
            }
	      }
	        buf.append("\"");
	        f.writeLine(buf.toString());
	    }
	   
        if (version2_) f.writeLine("\n");
	    
	    //export target group 
        if(version2_ && ob.getTarget() != null)exportInternal(f, ob.getTarget(), ImpexConstants.TG_EXCLUDE,ImpexConstants.TG_MAP_VERSION2);
        
        //export constraint set
        if(version2_ && ob.getConstraintSet() != null && ob.getOd() != null){
            f.writeLine("\n");
            
            String instrument = ob.getOd().getInstrument();
            Instrument instObj = InstrumentList.getInstance().getInstrument(instrument,ob.fetchIPVersionFromOd());
            InstrumentConstraintConfig[] instConfList = instObj.getCsConfList();
            
            ConstraintSet cs=ob.getConstraintSet();
            Class cls = cs.getClass();
            String[] props = cs.propertyNames();

            //exclude constraints the instrument does not have
            boolean found=false;
            // Collects every constraint property other than Name that no entry in the instrument's
            // constraint list names, and resets found after each property. Example: properties
            // Name, Airmass and Seeing with only Airmass configured exclude just Seeing.
            Hashtable excMap = new Hashtable();
            for(int i = 0; i<props.length;i++) {
                if (!props[i].equals("Name")) {
                    for(int j=0;j<instConfList.length;j++) { 
                        if(props[i].equals(instConfList[j].getName()))found=true;
                    }
                    if (!found)excMap.put(props[i],props[i]);
                    found=false;
                }
            }
        
            //write constraint set
            exportInternal(f, ob.getConstraintSet(), excMap, ImpexConstants.CS_MAP_VERSION2);
            f.writeLine("\n");
            
            
        }
	    
        if(version2_){
	        // Version 2 appends the description, then the block's own template signature followed
	        // by a blank line, then every signature of the description.
	        if (ob.getOd() != null) exportInternal(f, ob.getOd(), ImpexConstants.OD_EXCLUDE,ImpexConstants.OD_MAP_VERSION2);
	        
	        if (ob.getTemplateSignature()!=null) {
	            exportTS(ob.getTemplateSignature(),f);
	            f.writeLine("\n");
	        }
	        
	        TemplateSignature[] tsfs = ob.getOd() != null ? ob.getOd().getSignatures() : new TemplateSignature[0];
	        for(int i=0;i<tsfs.length;i++) {
	            exportTS(tsfs[i],f);
	        }
	        
	        f.writeLine("\n");
        }
                
	    // Version 1 writes only the block's own template signature inline.
	    if(!version2_) {
	        TemplateSignature ts = ob.getTemplateSignature();
	        if(ts != null){
	            exportTS(ob.getTemplateSignature(),f);
	        }
	    }
	    
	    // The ephemeris file name goes on a keyword line, and its text is written beside the .obx
	    // using the platform default charset.
	    EphemerisFile file = ob.getEphemerisFile();
	    if (file!=null) {
	        String filename = file.getFilename();
	        if ((filename!=null) && (filename.length()>0)) {
	            f.writeLine(new StringBuffer().append("ephemeris_file \"").append(TextUtils.escapedString(filename)).append("\"").toString());
	            File outFile =  exportFile(filename);
	    	    
	    	    FileOutputStream writeStream = new FileOutputStream(outFile);
	    	    writeStream.write(file.getFileString().getBytes());
	    	    writeStream.close();
	        }
	    }
	    f.closeWriter();
	}
	
	
	/**
	 * export calibration block
	 * @param cb the calibration block
	 * @exception  NoSuchMethodException
	 * @exception  IllegalAccessException
	 * @exception  IllegalArgumentException
	 * @exception  InvocationTargetException
	 * @exception  IOException
	 */
	public void exportCB(CalibrationBlock cb) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException{
		
	    // Calibration blocks share the exclude and keyword tables used for observation blocks.
	    PafFile f = new PafFile(exportPathname(currentDir_, cb),true);
	    
	    if(version2_)f.writeLine("IMPEX.VERSION \"2.0\"");
        
	    exportInternal(f, cb, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);
	    
	    if(version2_)f.writeLine("\n");
        
	    if (version2_) {
	        if (cb.getOd() != null) exportInternal(f, cb.getOd(), ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP_VERSION2); //export od
	        
	        TemplateSignature[] tsfs = cb.getOd() != null ? cb.getOd().getSignatures() : new TemplateSignature[0];
	        
	        for(int i=0;i<tsfs.length;i++) {
	            exportTS(tsfs[i],f);
	        }
	        
	        f.writeLine("\n");
	        
	    } else {
	        //export observation description to its own file
	        if(cb.getOd() != null){
	            exportOD(cb.getOd());
	            String odFilename = cb.getOd().getName().replace(' ', '_');
	            f.writeLine(new StringBuffer().append("observationDescription \"").append(odFilename).append(".odx").append("\"").toString());
	      }
	    }
	    
	    f.closeWriter();
	}
	
	/**
	 * export ConstraintSet
	 * @param cs the constraint set
	 * @exception  NoSuchMethodException
	 * @exception  IllegalAccessException
	 * @exception  IllegalArgumentException
	 * @exception  InvocationTargetException
	 * @exception  IOException
	 */
	public void exportCS(ConstraintSet cs) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException{
			
		// Same naming rule as for targets, with a .csx extension.
		String filename = cs.getName().replace(' ', '_');
		PafFile f = new PafFile(new StringBuffer().append(currentDir_).append(File.separator).append(filename).append(".csx").toString(),true);
	    exportInternal(f, cs, ImpexConstants.CS_EXCLUDE,ImpexConstants.CS_MAP);
	    f.closeWriter();
	}
    
	
	/**
	 * export TemplateSignature
	 * @param ts the template signature
	 * @param f the PafFile to write to
	 * @exception  IOException
	 */
	 private void exportTS(TemplateSignature ts, PafFile f) 
	 	throws IOException{
			
		// The pad width is the longest of the template name and the parameter names, plus one, so
		// each parameter's value starts in the same column.
		Parameter[] plist = ts.getDisplayParamList();
		int maxLen = ts.getTemplateName().length();
		for(int i=0;i<plist.length;i++) {
		    if (plist[i].getParameterName().length()>maxLen)
		        maxLen = plist[i].getParameterName().length();
		}
		maxLen ++;
		// A blank line separates each signature from what precedes it in the file.
		f.writeLine("\n");
        
        // Version 2 gives acquisition templates their own keyword and uses TEMPLATE.NAME for any
        // other type; version 1 uses template for all.
        if(version2_) {
            //version 2 TS is being written out
            //check if we are dealing with acq block 
            if(ts.getTemplateType().equals("acquisition")){
                f.writeLine(new StringBuffer().append("ACQUISITION.TEMPLATE.NAME \"").append(ts.getTemplateName()).append("\"").toString());
            }else {
                f.writeLine(new StringBuffer().append("TEMPLATE.NAME \"").append(ts.getTemplateName()).append("\"").toString());
            }
        } else {
		f.writeLine(new StringBuffer().append("template \"").append(ts.getTemplateName()).append("\"").toString());
        }
		for(int i=0;i<plist.length;i++) {
		    // A null parameter value is written as an empty string.
		    String value = plist[i].getValue();
		    if (plist[i].getValue() == null) {
		        value = "";
		    }
		    int padlen = maxLen - plist[i].getParameterName().length();
		    StringBuffer buf = new StringBuffer();
		    for(int k = 0; k<padlen;k++) {
		        buf.append(' ');
		    }
		    // For paramfile parameters the PAF line carries the file name, and the parameter's
		    // value becomes that file's contents in the export directory; with no file name the
		    // line reads NODEFAULT. The cast requires every parameter typed paramfile to be a
		    // ParamFileParameter.
		    if (plist[i].getType().equals("paramfile")) {
		        String filename = ((ParamFileParameter)plist[i]).getFilename();
		        if ((filename!=null) && (filename.length()>0)) {
		            f.writeLine(new StringBuffer().append(plist[i].getParameterName()).append(buf.toString()).append("\"").append(TextUtils.escapedString(filename)).append("\"").toString());
		            File outFile =  exportFile(filename);
		    	    
		    	    FileOutputStream writeStream = new FileOutputStream(outFile);
		    	    writeStream.write(value.getBytes());
		    	    writeStream.close();
		        }else {
                    f.writeLine(new StringBuffer().append(plist[i].getParameterName()).append(buf.toString()).append("\"").append("NODEFAULT").append("\"").toString());
		        }
		    } else {
		        f.writeLine(new StringBuffer().append(plist[i].getParameterName()).append(buf.toString()).append("\"").append(TextUtils.escapedString(value)).append("\"").toString());
		    }
		}
	}	
	 /**
	  * Maps each business type to its export method. Because visit returns an Object, exceptions
	  * are returned rather than thrown and export rethrows them; observing runs and queues get a
	  * returned IllegalArgumentException.
	  */
	 private class ExportVisitor implements BusinessVisitor{
	     
	     public Object visit(ObservationDescription od, Object arg){
	         try {
                 Export.this.exportOD(od);
                 return null;
             } catch (Exception e) {
                 return e;
             }
	     }
	     public Object visit(ObservingRun run, Object arg){
	         return new IllegalArgumentException("Observing runs not supported");
	     }
	     public Object visit(Target tg, Object arg){
	         try {
                 Export.this.exportTG(tg);
                 return null;
             } catch (Exception e) {
                 return e;
             }
	     }
	     public Object visit(CalibrationBlock cb, Object arg){
	         try {
                 Export.this.exportCB(cb);
                 return null;
             } catch (Exception e) {
                 return e;
             }
	     }
	     public Object visit(ConstraintSet cs, Object arg){
	         try {
                 Export.this.exportCS(cs);
                 return null;
             } catch (Exception e) {
                 return e;
             }
	     }
	     public Object visit(Queue dbQ, Object arg){
	         return new IllegalArgumentException("Queues not supported");
	     }
	     public Object visit(ObservationBlock ob, Object arg){
	         try {
                 Export.this.exportOB(ob);
                 return null;
             } catch (Exception e) {
                 return e;
             }
	     }
	     
	 }
	
}
