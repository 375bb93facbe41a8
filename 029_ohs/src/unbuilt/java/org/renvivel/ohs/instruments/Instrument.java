/*
 * Loads an instrument summary parameter file through PafFile, pulls out the telescope, version,
 * modes and other keyword entries, and keeps a serialized index of summaries for the .tsf
 * templates in the instrument's directory. The constructor runs initFields and then init, which
 * parses the file and checks the directory. initIndexFile compares timestamps and either rebuilds
 * the index with writeIndexFile, which asks TemplateSignatureFactory for each template's metadata,
 * or reads the existing one with readIndexFile. Parse errors, missing PAF lines, missing keywords
 * and values, and the file type feed getCriticalStatus and toEngString. refreshRequired and
 * refreshInstrument re-parse the file when its timestamp changes.
 */
package org.renvivel.ohs.instruments;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 *  The Instrument class uses the PafFile class and other information to hold
 *  the relevant data for the instrument <P>
 *  Template Signature Meta information can only be created with the TSF
 *  directory <P>
 *  A template signature summmary index file is maintained in the directory
 *  summary.idx
 *
 */
public class Instrument
{
    private static final String rcsid =
            "$Id: Instrument.java,v 1.32 2003/06/30 12:32:42 jdoe Exp $";


    // These are the paf values which MUST be present in a valid isf file

    private final static String [] mandatoryInstrumentValues =
    { "PAF.TYPE", "PAF.NAME" };

    /**
     * Logger category, set once in the static block below.
     */
    private static Category stdlog_;
    public final static String [] instrumentTypes =
            { "science", "calib", "test" };
    /**
     * Parsed form of the instrument file; init replaces it on every call, including refreshes.
     */
    protected PafFile pafFile_;
    /**
     * Record count read from the head of the index file; it is still logged when the read stops
     * early.
     */
    private int numRecords;

    private String instrumentFile_;
    private long   lastModified_;
    private String instrumentName_;
    private String version_;
    private float versionNumber_;
    private String telescopeName_;
    private String tsfDirectory_;
    private String [] modes_;
    private String [] templateNames_;

    /**
     * Starts as an empty array from initFields and is replaced only when readIndexFile finds a
     * non-zero record count, or through setTemplateSummaryList.
     */
    private TemplateSignatureSummary [] templateSummaryList_;
    /**
     * Non-PAF entries other than TELESCOPE and VERSION, kept in file order. Unlike
     * instrumentValues_, this array also holds ALIAS entries.
     */
    private PafData [] instrumentData_;
    private String fileType_;

    // hashtable used to hold paf data by identifier
    private Hashtable instrumentValues_;
    /**
     * Set by init from the PafFile. A non-empty array makes init stop before any values are
     * extracted.
     */
    private String [] pafLinesMissing_;
    
    // Set when the index file has to be re-created but the TSF directory
    // is not writable
    private boolean indexOutOfDate_;

    private String  [] tmplErrList_;  /* List of template errors */
    /**
     * Both vectors are filled only by the two public set methods below. They are created once in
     * initFields and never cleared, so a second call appends duplicate names.
     */
    private Vector mandatoryKeywordsMissing_;
    private Vector mandatoryValuesMissing_;
    private String compileErrorMsg_;

    /* Methods */

    private final void init() throws IOException, IllegalArgumentException {
        // The timestamp is recorded before parsing, so refreshRequired compares against the file
        // as it was when this pass began.
        lastModified_ = ((new File(instrumentFile_)).lastModified());
	    pafFile_= new PafFile(instrumentFile_);
        instrumentValues_ = new Hashtable();

        compileErrorMsg_ = pafFile_.getCompileErrorMsg();
        // On a compile error, init returns without throwing. Name, type and values keep their
        // earlier contents, and the directory is not checked, so refreshInstrument still reports
        // success.
        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0)
            return;
    
        pafLinesMissing_ = pafFile_.getPafLinesMissing();
        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0)
            return;
        instrumentName_ = pafFile_.getPafName();
        fileType_ = pafFile_.getPafType();
        
        // Values are extracted before the directory check. When the directory is missing or
        // unreadable, the fields are already filled even though init throws.
        setValuesFromIdentifierList();
        
        File file = new File(tsfDirectory_);
        // The file reference is never null here, so only isDirectory and canRead decide. A missing
        // directory throws IllegalArgumentException, and an unreadable one throws IOException.
        if (file != null && file.isDirectory()) {
	        if (file.canRead() == false)  {
	            throw new IOException("No read access righs to directory " +
	        			                 tsfDirectory_);
            }
	    }
        else
            throw new IllegalArgumentException("No Such Directory "+tsfDirectory_);
    }

    /**
     *   Has the instrument file been modified since the Instrument
     *   was created
     */
    public boolean refreshRequired() {
         // File.lastModified returns 0 for a missing file, so deleting the file also counts as a
         // change. Any difference triggers a refresh, whether the time moved earlier or later.
         long lastModified = (new File(instrumentFile_)).lastModified();
         boolean changed = false;
         if (lastModified != lastModified_) {
             changed = true;
         }
         return changed;
    } 
     
    /**
     *  Update the instrument object by rereading the instrument data
     */
     
    public boolean refreshInstrument() {
         // Name and version are captured before init overwrites them, because they are the key
         // used to drop this instrument from the InstrumentList singleton when re-reading fails.
         String instrument = getInstrumentName();
         float version = getVersionNumber();
         boolean refreshed = true;
         try {
            init();
         }
         catch (IOException exc) {
             refreshed = false;
         }
         catch (IllegalArgumentException exc) {
             refreshed = false;
         }
         if (!refreshed)
             InstrumentList.getInstance().removeInstrument(instrument,version);
         return refreshed;
    } 
               
    /**
     * Is the Instrument file Index out of date
     */
     public boolean isIndexOutOfDate() {
         return indexOutOfDate_;
     } 

    /**
     * Reports invalid templates when writeIndexFile recorded any template errors, or when no
     * summaries were loaded at all. An instrument whose index has not been read therefore counts
     * as invalid.
     */
    public boolean hasInvalidTemplates()
    {                    
        for (int ii=0; ii< tmplErrList_.length; ii++) {
            stdlog_.debug("MIPS error: "+ii+ " "+tmplErrList_[ii]);
        }
        if ((tmplErrList_.length > 0) || (templateSummaryList_.length <=0))
               return true;
        return false;
    }

    public boolean hasExecTimeCalc() {
        // Execution-time support is present only when an exectime subdirectory exists and holds at
        // least one .tcl file.
        File etdir = new File(tsfDirectory_+File.separator+"exectime");
 
        // is the execution time directory present?
        if (etdir.exists() && etdir.isDirectory()) {
           stdlog_.debug("Directory  " + etdir);
           ExtFileList exl = new ExtFileList(etdir.getAbsolutePath(),".tcl");
           String [] tcl_files = exl.getFileList();
           if (tcl_files.length > 0) {
              stdlog_.debug("Filelist > 0");
              return true;
           }
        }
       return false;
    }

    /**
     * Rebuilds summary.idx when it is missing, when it is older than the directory itself, or when
     * any .tsf file is newer than it. If the directory cannot be written, indexOutOfDate_ is set
     * and the old index is read anyway. The constructor does not call this, so the summary list
     * stays empty until a caller does.
     */
    public void initIndexFile() throws IOException {
        File tsfDirFile = new File(tsfDirectory_);
        String indexFilePath = tsfDirectory_+File.separator+"summary.idx";
        boolean needToCreate = false;
        File indexFile = new File(indexFilePath);
        if (indexFile.exists()) {
            if ( indexFile.lastModified() >= tsfDirFile.lastModified() ) {
  	            ExtFileList exl = new ExtFileList(tsfDirectory_,".tsf");
                File [] tsfFiles= exl.getFileHandles();
                for (int ii=0; ii<tsfFiles.length; ii++) {
                    if (tsfFiles[ii].lastModified() > indexFile.lastModified()) {
                        needToCreate = true;
                    }
                }
            } // treamplates have changed
            else
              needToCreate = true;
        } // no index file
        else
            needToCreate =true;

        if (needToCreate) {
            if (tsfDirFile.canWrite()) {
               writeIndexFile(indexFilePath);
            }   
            else
               indexOutOfDate_ = true;
	    }
        // The read runs on every path. When writeIndexFile returned early without writing, this
        // reads whatever index already exists, and readIndexFile logs an absent file rather than
        // throwing.
        readIndexFile(tsfDirectory_+File.separator+"summary.idx");
    }

    /**
     * Create a list of the mandatory keywords missing TELESCOPE, VERSION
     */
    public void setMandatoryKeywordsMissing() {
        // Checks identifiers only, not values. An entry TELESCOPE with an empty value still counts
        // as present.
        Vector idList = pafFile_.getIdVector();
        if (!containsIdentifier(idList, "TELESCOPE"))
            mandatoryKeywordsMissing_.addElement("TELESCOPE");
        if (!containsIdentifier(idList, "VERSION"))
            mandatoryKeywordsMissing_.addElement("VERSION");
    }

    /**
     *  Determine whether the file has a valid type == Instrument Summary
     */
    public boolean isValidFileType() {
        // A null type is rejected here. Both accepted spellings are matched exactly and are
        // case-sensitive.
        if  (fileType_!=null && fileType_.length() >=0  ) {
            if (fileType_.equals("Instrument Summary") ||
			fileType_.equals("Instrument Summmary"))   /* misspelt type is accepted too */
                  return true;
        }
        return false;
    }

    /**
     * Only PAF.TYPE and PAF.NAME are checked. Missing names are appended to
     * mandatoryValuesMissing_, which toEngString reports and getCriticalStatus counts.
     */
    public void setManadatoryValues() {
        Vector idVec = pafFile_.getIdVector();
        for (int ii=0; ii< mandatoryInstrumentValues.length; ii++) {
            if (!(containsIdentifier(idVec, mandatoryInstrumentValues[ii])))
                mandatoryValuesMissing_.addElement(mandatoryInstrumentValues[ii]);
        }
    }

    /**
     * Linear scan that skips null entries. The id argument must be non-null, because equals is
     * called on it.
     */
    private static boolean containsIdentifier(Vector idList, String id) {
        for (int i = 0; i < idList.size(); i++) {
            PafData data = (PafData) idList.elementAt(i);
            if (data != null && id.equals(data.getIdentifier()))
                return true;
        }
        return false;
    }

    /**
     * Compile errors and missing PAF lines are critical on their own. Otherwise, an instrument is
     * non-critical only when both missing lists are empty and the file type is accepted. The
     * missing lists are empty until the set methods have run.
     */
    public boolean getCriticalStatus() {  
          if (  (compileErrorMsg_ != null) && (compileErrorMsg_.length() > 0))
              return true;
          if (  (pafLinesMissing_ != null) && (pafLinesMissing_.length > 0))
              return true;  
          if (  (mandatoryValuesMissing_.size() <= 0)
             && (mandatoryKeywordsMissing_.size() <= 0) 
             && isValidFileType()
             && (pafLinesMissing_.length <= 0) )
               return false;
          else
              return true;
    }

    /**
     * @return false if any mandatory values are missing, true otherwise
     */
    public boolean mandatoryValuesMissing() {
        // The result is inverted compared with the method name: true means nothing is missing.
        if (mandatoryValuesMissing_.size() > 0) 
              return false;
        else
              return true;
    }

    /**
     * @return false if any mandatory keywords are missing, true otherwise
     */
    public boolean mandatoryKeywordsMissing() {
        if (mandatoryKeywordsMissing_.size() > 0) 
              return false;
        else 
              return true;
    }
    
    public boolean isValidInstrumentName() {
        // Compares the name taken from PAF.NAME with the same literal used for the file type. It
        // is case-sensitive.
        if (instrumentName_.equals("Instrument Summary")  )
               return true;
        else
               return false;
    }
    public PafFile getPafFile() 
    {
        return pafFile_;
    }           
                 
    /**
     * Asks the PafFile again rather than returning the array that init stored.
     */
    public String [] getPafLinesMissing() {
       return pafFile_.getPafLinesMissing();
    }             
    
    public boolean hasMasks() {
        return false; 
    }
    
    /**
     * @return the value for an instrument component based on the component id
     */
    public String queryComponent(String identifier) {
        pafFile_.getIdentifierList();
        // Returns the value of the first instrumentData_ entry whose identifier matches, or null.
        // PAF entries and TELESCOPE and VERSION are not in that array, so they are never found
        // here.
        for (int ii = 0; ii< instrumentData_.length; ii++) {
            if (instrumentData_[ii].getIdentifier().equals(identifier))
                return instrumentData_[ii].getValue();
        }
        return null;    
    }
    /**
     * return the instrument files range value
     */
     public String getInstrumentRange(String key, String param) {
	  	// A row matches when its identifier equals key, or when its value equals key, or when its
	  	// value equals "key param" (only when param is non-empty). For example, with key "FAST"
	  	// and a row DET.MODE.ALIAS=FAST, id is cut to DET.MODE and the value of the DET.MODE entry
	  	// is returned.
	  	boolean found = false;
        String val = null;	
		String id = null;
		String rangeStr = null;
		int len = instrumentData_.length;
        
		if (param != null && param.length() > 0) {
		   rangeStr = key+" "+param;
		}
		for (int ii = 0; ii < len; ii++) {
		   val = instrumentData_[ii].getValue();
		   id =  instrumentData_[ii].getIdentifier();
		   // A direct identifier match keeps the full id. If key itself ends with ALIAS, the
		   // hashtable lookup below finds nothing, because ALIAS entries are not stored there.
		   if (id.equals(key)) {
		     found = true;  
			 break;
		   }	 
		   else {  // check to see if value = key
		      if ( (val != null) && (val.length() > 0)) {       
		         if (val.equals(key)) {
				    found = true;
				 }
				 else
				    if (rangeStr != null) {	
					   if (val.equals(rangeStr)) {
						  found = true;
					   }	
					}	
				// The identifier is trimmed at its last dot even when the row did not match. This
				// is harmless, because id is reassigned at the start of each row.
				if (id.endsWith("ALIAS"))	{
				   id = id.substring(0,id.lastIndexOf('.'));
				}   
				if (found) break;
          }
		}
	 }
	 if (found) {
	    // The returned value comes from the hashtable, not from the matched row. If an identifier
	    // appears twice, the later entry wins.
	    PafData pafData = (PafData) instrumentValues_.get(id);
		if (pafData != null)
 		   return pafData.getValue();
	 }
        return null;
    }


   public String [] getModes() {
        return modes_;
   }

   public String getInstrumentName() {
      return instrumentName_;
   }

   public String getTSFDirectory() {
       return tsfDirectory_;
   }
 /**
  * @param mode the instrument mode
  */
   public String getCCDWindow(String mode) {
       // Returns the value of the last entry whose identifier ends in CCD.WINDOW, or null if there
       // is none. Entries with a null value are logged and skipped.
       String ccdWindow=null;
       boolean match = false;
       if (instrumentData_ == null)
           stdlog_.debug("No instrument data");

       for (int ii=0; ii<instrumentData_.length;ii++) {
           if (instrumentData_[ii].getIdentifier().endsWith("CCD.WINDOW")) {
              ccdWindow = instrumentData_[ii].getValue();
           }
           String val = instrumentData_[ii].getValue();

           if (val != null) {
             if (val.startsWith("getCCDWINDOW")) {
                if (val.endsWith(mode)) {
                   match = true;
                   
                }
             }
          }
          else {
             stdlog_.debug("Error no data for id "+instrumentData_[ii].getIdentifier());
          }
       }

         return ccdWindow;
    }


    public String getTelescopeName() {
        return telescopeName_;
     }

    public TemplateSignatureSummary [] getTemplateSummaryList() {
        return templateSummaryList_;
    }


    /**
     * The array is stored as given, not copied. A null argument fails in the log call before
     * anything is assigned.
     */
    public void setTemplateSummaryList(TemplateSignatureSummary [] tempList) {

        stdlog_.debug("MIPS ("+getInstrumentName()+") "
	                  +"setTemplateSummaryList: "+tempList.length);
	
        templateSummaryList_ = tempList;

    }

    // Return the description for the specified template name...

    public String getTemplateDesc(String templateName)
    {
      // Returns the first summary's description for an exact, case-sensitive name match, or null.
      for (int ii=0; ii<templateSummaryList_.length; ii++) {
        if (templateName.equals(templateSummaryList_[ii].getTemplateName()))
          return templateSummaryList_[ii].getTemplateDesc();
      }
      return null;
    }


    // Return template summaries filtered by type...

    public TemplateSignatureSummary [] getTemplateSummaryList(String type)
    {

      // If there is no type specification, don't filter...

      if (type.length() == 0) {
        // With an empty type, the stored array itself is returned, so callers share it. A null
        // type throws on the length call.
        return templateSummaryList_;
      } else {

        TemplateSignatureSummary [] tList = null;

        // Allocate memory for largest list and fill it...

        tList = 
        new TemplateSignatureSummary[templateSummaryList_.length];

        // The first pass packs matches into a full-size scratch array, and jj counts them. For
        // example, 5 summaries with 2 of type "science" give jj=2, and the second pass copies
        // those 2 into an exact-size result.
        int jj = 0;
  
        for (int ii=0; ii<templateSummaryList_.length; ii++) {
          TemplateSignatureSummary t = templateSummaryList_[ii];

          if (t == null) {
            stdlog_.debug("Null value found");
            continue;
          }

          if (type.equals(t.getTemplateType())) {
            tList[jj] = t;
            jj++;
          }
        }

        // Allocate memory for required length of list and fill it...
       
        TemplateSignatureSummary [] tList2 =
        new TemplateSignatureSummary[jj];

        for (int ii=0; ii<jj; ii++) {
          tList2[ii] = tList[ii];
        }

        return tList2;
      }
    }


    // Return template names filtered by type...

    public String [] getTemplateNames(String type) {
        int ii, jj = 0;
        // The filtered list is never null when a type is given, so the else branch can only be
        // reached when templateSummaryList_ is null.
        TemplateSignatureSummary []  tList = getTemplateSummaryList(type);
        String [] names = null;

        if (tList != null) {
          names = new String[tList.length];
          for (ii = 0; ii < tList.length; ii++) {
             names[ii] = tList[ii].getTemplateName();
          }
          return names;
        } else
          return null;
    }


    public String[] getTemplateNames() {
        return templateNames_;
    }

    private final void setInstrumentFile(String isFile) {
        instrumentFile_ = isFile;
     }

     public long getLastModified() {
         return lastModified_;
     }
      
     public String getInstrumentFile() {
        return instrumentFile_;
     }

    private final void setTelescopeName(String name) {
       telescopeName_ = name;
    }

    private final void setInstrumentName(String name) {
        instrumentName_ = name;
    }

    /**
     * Splits on whitespace, so "IMG SPEC" becomes {"IMG","SPEC"}. An empty or blank string gives a
     * zero-length array.
     */
    private final void setModes(String modesStr) {
        Vector modeVec = new Vector();
        StringTokenizer st = new StringTokenizer(modesStr);
        while (st.hasMoreElements()) {
                modeVec.addElement(new String(st.nextToken()));
        }
        modes_ = new String[modeVec.size()];
        modeVec.copyInto(modes_);
    }

    public String getVersion() {
        return version_;
    }
    /**
     * @return version number if version string is valid float else -1.0
     */
    public float getVersionNumber() {
        return versionNumber_;
    }

    private final void setVersion(String ver) {
        version_ = ver;
        if (version_ !=null) {
           // "1.2" gives 1.2. A non-numeric string such as "v2" gives -1.0, which hasValidVersion
           // treats as invalid. A null string leaves the number at its earlier value, -1.0 after
           // initFields.
           try { versionNumber_ = (new Float(ver)).floatValue(); }
           catch ( NumberFormatException exc) { versionNumber_=(float) -1.0;
           }
         }
    }

    /**
     * @return true if version is valid
     */
    public boolean hasValidVersion() {
        boolean stat = false;
        if (versionNumber_ >= 0)
           stat = true;
        return stat;
    }

    /**
     * Extract the telescope name, version and modes templates
     */

    protected void setValuesFromIdentifierList() {
                // Sorts each entry by identifier. TELESCOPE and VERSION go to their fields,
                // anything starting with PAF is dropped, and the rest go into instrumentData_. All
                // but ALIAS entries are also put in instrumentValues_ by identifier. MODES is both
                // parsed into modes_ and kept as a plain entry.
                PafData [] idList = pafFile_.getIdentifierList();

                Vector valVec = new Vector();
                for (int ii=0; ii<idList.length; ii++) {
                        String id = idList[ii].getIdentifier();
                        idList[ii].getValue();
                        if (id.equals("TELESCOPE"))
                                setTelescopeName(idList[ii].getValue());
                        else if (id.equals("VERSION"))
                                setVersion(idList[ii].getValue());
                        else if (!id.startsWith("PAF")) {
                                if (id.equals("MODES")) {
                                        setModes(idList[ii].getValue());
                                }
                                valVec.addElement(idList[ii]);
                                if ( !id.endsWith("ALIAS") )
                                    instrumentValues_.put(id,idList[ii]);
                        }
                }
                // instrumentData_ is rebuilt on every parse, and instrumentValues_ is a new table
                // created in init. Neither keeps entries from a previous parse.
                instrumentData_ = new PafData[valVec.size()];
                valVec.copyInto(instrumentData_);
    }

 /**
  *  Read the template summary index file
  */

    private final void readIndexFile(String fileName) throws IOException {
            // Reads the layout that writeIndexFile produces: an int count followed by that many
            // serialized TemplateSignatureSummary objects.
            FileInputStream fis=null;
            ObjectInputStream ois;
            Object obj;
            try {
                    fis = new FileInputStream(fileName);
                    ois = new ObjectInputStream(fis);
                    numRecords = ois.readInt();


                    // A zero count leaves the summary list and names as they were, which after
                    // initFields is an empty list and null names.
                    if (numRecords == 0) {
                            return;
                    }

                    // Both arrays are allocated before reading. If the stream ends early, the EOF
                    // handler leaves the trailing slots null, which the type filter skips and
                    // logs.
                    templateSummaryList_ = new TemplateSignatureSummary[numRecords];
                    templateNames_ = new String[numRecords];

                    for (int ii=0; ii<numRecords;ii++) {
                            obj = ois.readObject();
                            TemplateSignatureSummary tss = (TemplateSignatureSummary) obj;
                            templateSummaryList_[ii] = tss;
                            templateNames_[ii] = tss.getTemplateName();
                    }
            }
             catch (EOFException eof) {
                     stdlog_.debug("Num Records = "+numRecords);
             }
             catch (IOException exc) {
                    // Open, read and class errors are logged but not rethrown, so initIndexFile
                    // completes even when the index is unreadable.
                    stdlog_.error("Error opening index file:"+fileName+" "+exc.getMessage());
                    exc.printStackTrace();
            }
            catch (ClassNotFoundException exc) {
                    stdlog_.debug("Class definition not found in index file");
                    exc.printStackTrace();
            }
    }

    /**
     *   Write the contents of the template summary index file
     *   Invokes the TemplateSignatureFactory to create the meta data
     */
    public void writeIndexFile(String fileName) throws IOException {
            FileOutputStream fos;
            ObjectOutputStream oos;
            TemplateSignatureSummary tss;
            TemplateSignatureMetaData tsmd;
            Vector summaryVec = new Vector();
            Vector errorVec = new Vector();
            String [] templates;
            int ii,kk;
            ExtFileList exf;
            File dfile = new File(tsfDirectory_);
            // A missing directory or a null file list returns without writing and leaves
            // tmplErrList_ unchanged.
            if (dfile.isDirectory() == false) {
                stdlog_.debug("No Such Directory "+tsfDirectory_);
                return;
            }
            exf = new ExtFileList(tsfDirectory_,".tsf");
            templates = exf.getFileList();
            if (templates == null){
                stdlog_.debug(" No tsf files in the directory "+tsfDirectory_);
                return;
            }
            try {
                    fos = new FileOutputStream(fileName);
                    oos = new ObjectOutputStream(fos);

                    for (ii=0; ii<templates.length; ii++) {
                            // The template name is the file name up to its first dot, so
                            // "acq.img.tsf" gives "acq".
                            String templateName = templates[ii].substring(0, templates[ii].indexOf('.'));
                            stdlog_.debug("Instrument "+dfile.getName()+" Template "+templateName);
                            /* Get meta data */
                            tsmd = TemplateSignatureFactory.
                                                                createTemplateMetaData(this,templateName);

                            // Only templates whose metadata exists and is not critical get a
                            // summary. The rest are listed by file name in tmplErrList_, which
                            // hasInvalidTemplates checks.
                            if (tsmd != null && tsmd.getCriticalStatus() == false) {
                                    tss = new TemplateSignatureSummary();
                                    tss.setTemplateName(tsmd.getTemplateName());
                                    tss.setTemplateDesc(tsmd.getTemplateDesc());
                                    tss.setTemplateType(tsmd.getTemplateType());
                                    tss.setTemplateMode(tsmd.getMode());
                                    summaryVec.addElement(tss);
                            }
                            else {
                                    errorVec.addElement(templates[ii]);
                                    stdlog_.debug("Critical Error in template "+templates[ii]);
                            }
                    }
                    /* TEMPLATE ERROR LIST */
                    tmplErrList_ = new String[errorVec.size()];
                    errorVec.copyInto(tmplErrList_);

                    /* Write number of records, then the summaries */
                    stdlog_.debug("!!!!!!!!!!!!!!! Writing out integer of size "+summaryVec.size());
                    // The count is written first, so readIndexFile can size its arrays before
                    // reading the objects.
                    oos.writeInt(summaryVec.size());
                    for (kk=0; kk<summaryVec.size(); kk++) {
                            tss = (TemplateSignatureSummary)summaryVec.elementAt(kk);
                            oos.writeObject(tss);
                    }
                    oos.close();
            }
            catch (IOException exc) {
                    exc.printStackTrace();
                    stdlog_.debug("Invalid output file "+exc.getMessage());
            }
    }

    /**
     * Returns an error description if any critical errors in the file
     */
    public String toEngString() {
        StringBuffer sbuf = new StringBuffer();
        // Uses the text after the last separator, so "/a/b/default.isf" gives "default.isf". With
        // no separator, lastIndexOf returns -1 and the whole path is used.
        int slashPos = instrumentFile_.lastIndexOf(File.separator);
        int startPos = slashPos+1;

        String fileName  = instrumentFile_.substring(startPos);
        sbuf.append("Processing instrument: "+fileName+'\n');

        if (getCriticalStatus()) {
            sbuf.append("A critical error has been found in the .isf file\n");
            // Only a non-null compile message ends the report here. An empty message falls through
            // to the later checks.
            if (compileErrorMsg_ != null) {
                 sbuf.append(compileErrorMsg_+'\n');
                 return sbuf.toString();
            }
            // Missing PAF lines also end the report, so missing keywords and values are listed
            // only when the PAF header is complete.
            if ((pafLinesMissing_ != null) && (pafLinesMissing_.length > 0 )) {
                for (int ii=0; ii < pafLinesMissing_.length; ii++)
                   sbuf.append("Mandatory Paf keyword missing "+pafLinesMissing_[ii]+'\n');
                return sbuf.toString();
            }

            if (mandatoryKeywordsMissing_.size() > 0 ) {
                  for (int ii=0; ii<mandatoryKeywordsMissing_.size(); ii++) {
                       sbuf.append("Mandatory keyword missing "+
				                     (String)mandatoryKeywordsMissing_.elementAt(ii)+'\n');
                  }
            }
            if (mandatoryValuesMissing_.size() > 0 ) {
                  for (int ii=0; ii<mandatoryValuesMissing_.size(); ii++) {
                       sbuf.append("Mandatory value missing for keyword "+
                                      (String)mandatoryValuesMissing_.elementAt(ii)+'\n');
                  }
            }
            if (isValidFileType() == false)
                sbuf.append("Set PAF.TYPE to Instrument Summary\n "+fileType_);

        }
        else {
            sbuf.append("No critical errors in this instrument file");
        }
        return sbuf.toString();
    }

    public String toString() {
      StringBuffer sbuf = new StringBuffer();

      sbuf.append("Class Instrument\n");
      sbuf.append("Instrument name="+instrumentName_+'\n');
      sbuf.append("Telescope="+telescopeName_+'\n');
      sbuf.append("Version="+version_+'\n');
      sbuf.append("Instrument filename="+instrumentFile_+'\n');

      String [] modes = getModes();
      if (modes != null && modes.length != 0) {
         for (int ii=0; ii<modes.length; ii++)
        sbuf.append("Mode="+modes[ii]+'\n');
      }
      else
        sbuf.append("<ERROR Instrument Class> No modes set for instrument\n");

       // Appends each summary's own text. A null slot left by a short index read would throw here.
       for (int ii=0; ii<templateSummaryList_.length; ii++) {
         sbuf.append(templateSummaryList_[ii].toString());
       }

      return sbuf.toString();
    }


    /**   
     * Load the named class, returning its component type unless withInit is set
     */     
    static Class loadClass(String name, boolean withInit) {
        // Class.forName loads and initializes the named class. Unless withInit is set, the
        // component type is returned, which for an array class name is its element class.
        try {
            Class probablyArrayClass = Class.forName(name);
            return  (withInit)? probablyArrayClass : probablyArrayClass.getComponentType() ;
        } 
        catch(ClassNotFoundException e) {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }

     
    }
    private static Class cachedClass;

    static { Class cap = cachedClass;
         if(cap == null) {
             // The name denotes an array of Instrument, so with withInit false the component type
             // returned is Instrument itself, and that class becomes the logger category.
             cap = loadClass("[Lorg.renvivel.ohs.instruments.Instrument;", false);

             cachedClass = cap;
         }

        stdlog_ = Category.getInstance(cap);
	  }


    /**
     * Runs only from the constructor. init can run again through refreshInstrument, so template
     * lists, error lists and missing-item vectors keep their contents across refreshes.
     */
    private final void initFields() {
        versionNumber_ =(float) -1.0;
        modes_ = null;
        templateNames_ = null;
        templateSummaryList_ = new TemplateSignatureSummary[0];

        /* Index file has been modified, neww templates written? */
        indexOutOfDate_ = false;

        /* Template error list */
        tmplErrList_ = new String[0];
        mandatoryKeywordsMissing_ = new Vector();
        mandatoryValuesMissing_ = new Vector();
    }

    /**
     *  Create an instrument object with a directory name.
     *  This uses the default instrument file name
     */
    public Instrument(String directoryName)
         throws IOException, IllegalArgumentException {
         // The instrument file defaults to default.isf inside the same directory that holds the
         // templates.
         this(directoryName,directoryName+File.separator+"default.isf");
    }
    
    /**
     *  Create an instrument object with a directory name and .ISF file
     */
    public Instrument(String dr, String fl)
                    throws IOException, IllegalArgumentException
    {

        // initFields must come before init so that the version sentinel and the empty lists exist
        // before parsing. The file path and directory must be set before init reads them.
        initFields();

        setInstrumentFile(fl);
        tsfDirectory_ = dr;
    
        init();
            
    }          


};
