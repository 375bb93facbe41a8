package org.renvivel.ohs.instruments;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.xml.sax.InputSource;

public class Instrument {

    private final static String rcsid = "$Id: Instrument.java,v 1.49 2005/01/12 09:41:59 jdoe Exp $";
    private static final String[] mandatoryInstrumentValues = {"PAF.TYPE", "PAF.NAME"};
    
    private static Logger stdlog_ = Logger.getLogger(Instrument.class);
    public static final String[] instrumentTypes = {"science", "calib", "test"};
    protected PafFile pafFile_; //!< The data from the instrument .isf file
    private int numRecords; //!< No records read from the index file
    private String instrumentFile_; //!< The name of .isf file being read
    private long lastModified_; //!< Date file was last modified.
    private String instrumentName_; //!<  Instrument name
    private String version_; //!<  Instrument version e.g. SV 1.0, P1.1 etc.
    private float versionNumber_ = -1; //!< Version number, used for comparison of versions
    private String telescopeName_; //!< Telescope being used
    private String tsfDirectory_; //!< Directory this file was read from, include package metadata 
    private String[] modes_ = null; //!< Array of legal modes for the templates

    //Templates
    private String[] templateNames_ = null; //!< Array of all the template names in the instrument
    private TemplateSignatureSummary[] templateSummaryList_ = new TemplateSignatureSummary[0]; //!< TSF file summaries if they exist in the instrument directory.
    private PafData[] instrumentData_; //<! Instrument file data in a  set of PafData instances
    private String fileType_; //! Type of file provided, this should be Instrument Summmary
    private Hashtable instrumentValues_; //!< Hash table representation of isf file
    private String[] pafLinesMissing_; //!< List of Mandatory Paf lines missing
    private boolean indexOutOfDate_ = false; //<! Does an index file exist and it is newer/older than the .tsf files in the directory
    private String labelInstComment;
    private boolean instComments = false;
    //Error information 
    private String[] tmplErrList_ = new String[0]; //!< List of templates with errors
    private Vector mandatoryKeywordsMissing_ = new Vector(); //!< Mandatory keywords missing, e.g. version etc.
    private Vector mandatoryValuesMissing_ = new Vector(); //!< Mandatory keyword values missing. See mandatory array at top of file
    private String compileErrorMsg_; //!< String from the compiler if unable to compile the file
    
    //meta data for the instrument constraint file
    private InstrumentConstraintConfig[] csConfList; //!<meta data for isf constraints
    private InstrumentConstraintConfig[] readmeConfList; //!< readme meta data

    /**
     * Constructor; examines a directory and reads the instrument file
     * default.isf in that directory.
     * @param tsfDirectory the directory holding all files associated with the instrument.
     * @throws IOException
     *@throws IllegalArgumentException If the directory does not exist, this exception is thrown
     */
    public Instrument(String tsfDirectory)
            throws IOException, IllegalArgumentException {

        this(tsfDirectory, tsfDirectory + File.separator + "default.isf");
    }

    public Instrument(String tsfDirectory, String instrumentFile)
            throws IOException, IllegalArgumentException {
        instrumentFile_ = instrumentFile;
        tsfDirectory_ = tsfDirectory;

        init();
    }

    /**
     * Reads the instrument file, assigns the instrument values and modes
     * and loads the constraint, readme and comments meta data from the
     * instrument directory.
     * @throws IOException
     *@throws IllegalArgumentException If the directory does not exist, this exception is thrown
     */
    private void init()
            throws IOException, IllegalArgumentException {

        // The timestamp is recorded before parsing; refreshRequired compares against it, so a file
        // changed during the read is still reported as stale next time.
        lastModified_ = new File(instrumentFile_).lastModified();

        //Process the instrument file
        pafFile_ = new PafFile(instrumentFile_);
        instrumentValues_ = new Hashtable();

        compileErrorMsg_ = pafFile_.getCompileErrorMsg();
        // A compile error or missing PAF lines leaves the instance only partly set up: name,
        // values, instrumentData_ and the meta data all stay unset, so callers should check
        // getCriticalStatus first.
        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
            //Not worth doing anything else, have no file to read
            return;
        }
        pafLinesMissing_ = pafFile_.getPafLinesMissing();
        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0)
            return;
            
        instrumentName_ = pafFile_.getPafName();
        fileType_ = pafFile_.getPafType();

        // Values are taken from the file before the directory is validated, so a bad directory
        // still throws after the name and version are set.
        setValuesFromIdentifierList();

        File file = new File(tsfDirectory_);
        if (file == null || file.isDirectory() == false)
            throw new IllegalArgumentException("No Such Directory " + tsfDirectory_);
        else {
            if (file.canRead() == false)
                throw new IOException("No read access righs to directory " + tsfDirectory_);
        }
       // Constraint meta data is mandatory: a missing constraints.xsd throws
       // FileNotFoundException. Readme and comments files are optional and are skipped when
       // absent.
       initConstraintMetaData();
        initReadmeMetaData();
        initCommentsMetaFile();
    }
    
    public boolean hasReadmeData(){
        if(readmeConfList!=null)
            return true;
        else
            return false;
    }
    private void initReadmeMetaData() throws IOException{
        
        File file=initReadmeMetaFile();
        stdlog_.debug(file.getAbsolutePath());
        stdlog_.debug(Boolean.valueOf(file.exists()));
        if(!file.exists())
            return;
        stdlog_.debug("");
        readmeConfList=initMetaData(file,"Readme");
    }
    private void initConstraintMetaData() throws IOException{
        
        csConfList =initMetaData(initConstraintMetaFile(),"Constraints");
    }
    
    /**
     * Builds one config per complex child element of every group under the named top level
     * element. Each child is expected to contain a TypeInfo element whose type is a named simple
     * type declared at the top level of the schema, plus a Labels element; otherwise this method
     * fails with a null reference.
     */
    private InstrumentConstraintConfig[] initMetaData(File file,String elementName) throws IOException{
     Schema constraintSchema =
		    new SchemaReader( new InputSource(file.getAbsolutePath()) ).read();
		
        //starting point allows for any constraint group
         ElementDecl constraintElement=constraintSchema.getElementDecl(elementName);
        //get simpleTypes
        Enumeration enum1=constraintSchema.getSimpleTypes();
        // Simple types are indexed by name so that the TypeInfo type of each child can be resolved
        // to its facets.
        HashMap simpleTypes=new HashMap();
        while(enum1.hasMoreElements()){
            SimpleType st=(SimpleType)enum1.nextElement();
            simpleTypes.put(st.getName(),st);
        }
 
        //populate vector with InstrumentConstraintConfigs
        Vector constraintVector = new Vector();
				
        constraintElement.getName();
		    XMLType t=constraintElement.getType();
	    if (t instanceof ComplexType){
            ComplexType ct=(ComplexType)t;
            Enumeration enumGroup=ct.enumerate();
            while(enumGroup.hasMoreElements()){
                Group g=(Group)enumGroup.nextElement();
                //elements under the group node
                Enumeration childEnum=g.enumerate();
                
                while(childEnum.hasMoreElements()){
                    InstrumentConstraintConfig config=new InstrumentConstraintConfig();
                    ElementDecl childElement=(ElementDecl)childEnum.nextElement();
                    XMLType childType=childElement.getType();
                    // Children that are not complex types are skipped and produce no config.
                    if(childType instanceof ComplexType){
                        ComplexType ct1=(ComplexType)childType;
                        
                    //Element Type
                        config.setName(childElement.getName());
                            
                            ElementDecl TITYpe=ct1.getElementDecl("TypeInfo");
                            //base data type
                            XMLType customType=TITYpe.getType();
                                if(customType.getBaseType()!=null){
                                    String baseType=customType.getBaseType().getName();
                                    config.getMetaData().setBaseType(baseType); 
                                }
                                config.getMetaData().setDefaultValue(TITYpe.getDefaultValue());
                                
                            SimpleType SimpleTITYpe =(SimpleType)simpleTypes.get(customType.getName());
                            Enumeration facetsEnum=SimpleTITYpe.getFacets();
                            
                            //enumeration facet
                            Vector enumerationValues=new Vector();
                            while(facetsEnum.hasMoreElements()){
                                setMetaInfo(config,(Facet)facetsEnum.nextElement(),enumerationValues);
                            }
                            
                            //set up metadata from enumeration
                            String[] values=new String[enumerationValues.size()];
                            enumerationValues.copyInto(values);
                            config.getMetaData().setAllowedValues(values);
                            stdlog_.debug("Instrument "+config.getMetaData().getMinExclusive());

                        //Labels additional information section
                            setInstConfig(config,ct1);
                            constraintVector.addElement(config);
                    }  
                }
            }
        }
        InstrumentConstraintConfig[] constraintConfigArray = new InstrumentConstraintConfig[constraintVector.size()];
        constraintVector.copyInto(constraintConfigArray);
        return constraintConfigArray;
    }
    
    private void initCommentsMetaFile() throws FileNotFoundException,IOException{
        File file=new File(new StringBuffer().append(tsfDirectory_).append(File.separator).append("comments").append(File.separator).append("comments.cf").toString());
        stdlog_.debug(new StringBuffer("Comments ").append(file.getAbsolutePath()).toString());
        if(!file.exists())
            return;
        PafFile pafFile=new PafFile(file.getAbsolutePath());
        labelInstComment=pafFile.getValueForKeyword("INST.LABEL");
        if(labelInstComment!=null && labelInstComment.length()>0)
            instComments=true;
        stdlog_.debug(new StringBuffer("LAbel inst comment ").append(labelInstComment).toString());
    }
    
    private File initConstraintMetaFile() throws FileNotFoundException{
            //first we check for the logic in the tsf or default to the config logic
		    
            File file=new File(tsfDirectory_+File.separator+"constraints"+File.separator+"constraints.xsd");
            if(!file.exists()){
                // The fallback path is relative, so it resolves against the process working
                // directory.
                file=new File("config"+File.separator+"constraints.xsd");
		    }
            if(!file.exists()){
                throw new FileNotFoundException("Constraint file unavaialve");
            }
            return file;  
    }
    
    private File initReadmeMetaFile() throws FileNotFoundException{
         return new File(tsfDirectory_+File.separator+"readme"+File.separator+"readme.xsd");
    }
            
    
    private void setInstConfig(InstrumentConstraintConfig config,ComplexType ct1){
        
        
            //should be only one instance
            ElementDecl labels=ct1.getElementDecl("Labels");
            config.setLabel(labels.getFixedValue());
            ElementDecl toolTip=ct1.getElementDecl("ToolTip");
             if(toolTip!=null){//not needed
                config.setToolTip(toolTip.getFixedValue());
            }
            ElementDecl ti=ct1.getElementDecl("TypeInfo");
            if(ti!=null){
                config.setSuperType(ti.getType().getName());
            }
            
            ElementDecl dbcolumn=ct1.getElementDecl("DBCOLUMN");
            //not needed
            if(dbcolumn!=null)
                config.setDbColumn(dbcolumn.getFixedValue());
            
            ElementDecl fkcolumn=ct1.getElementDecl("FKCOLUMN");
            //not needed
            if(fkcolumn!=null)
                config.setFkColumn(fkcolumn.getFixedValue());
            
            ElementDecl fktable=ct1.getElementDecl("FKTABLE");
            //not needed
            if(fktable!=null)
                config.setFkTable(fktable.getFixedValue());
            
            ElementDecl pafKeyword=ct1.getElementDecl("PAFKEYWORD");
            //not needed
            if(pafKeyword!=null)
                config.setPafKeyword(pafKeyword.getFixedValue());
            
            ElementDecl compulsory=ct1.getElementDecl("compulsory");
            // Only the exact fixed value "true" sets the flag; a declared element without a fixed
            // value causes a null reference here.
            if(compulsory!=null && compulsory.getFixedValue().equals("true")){
                config.setCompulsory(true);
            }
            
            ElementDecl isProperty=ct1.getElementDecl("isProperty");
            if(isProperty!=null && isProperty.getFixedValue().equals("true")){
                config.setProperty(true);
            }  
    }
    
    /**
     * Each facet is matched by name on its own; facets with other names are ignored. Numeric facet
     * values are parsed as doubles, so a value such as "10" is stored as 10.0 and length facets
     * are truncated to int.
     */
    private void setMetaInfo( InstrumentConstraintConfig config,Facet facet,Vector enumValues){
        if(facet.getName().equals("minInclusive"))
            config.getMetaData().setMinInclusive(new Double(facet.getValue()));
        if(facet.getName().equals("maxInclusive"))
            config.getMetaData().setMaxInclusive(new Double(facet.getValue()));
        if(facet.getName().equals("maxLength"))
            config.getMetaData().setMaxLength(new Double(facet.getValue()).intValue());
        if(facet.getName().equals("minLength"))
            config.getMetaData().setMinLength(new Double(facet.getValue()).intValue());
        if(facet.getName().equals("pattern"))
            config.getMetaData().setPattern(facet.getValue());
        if(facet.getName().equals("enumeration")){
             enumValues.addElement(facet.getValue());
        }
        stdlog_.debug("Instrument configuration "+config.getMetaData().getMinExclusive());
    }

    /**
     * Does the actual instrument .isf file need to be updated
     * @return true if the file needs to be re-read
     */
    public boolean refreshRequired() {
        // A file that no longer exists reports a last modified time of 0, which differs from any
        // earlier time, so a refresh is reported.
        boolean refreshRequired = true;
        File file = new File(instrumentFile_);
        long lm = file.lastModified();
        if (lm != lastModified_) {//refresh required
            refreshRequired = true;
        } else
            refreshRequired = false;
        return refreshRequired;
    } //!<refreshRequired

    /**
     * Re-reads the instrument .isf file. If it cannot be read the
     * instrument is removed from the instrument list.
     * @return True if the file was able to be refreshed.
     */
    public boolean refreshInstrument() {

        boolean success = false; //successful read of the instrument file
        //Record current instrument data, used to remove the instrument
        //if it could not be processed cleanly
        String instrumentName = getInstrumentName();
        float versionNumber = getVersionNumber();

        // Any IO or argument failure during re-reading counts as a failed refresh; the exception
        // is dropped, and only the boolean result signals it.
        try {
            init();
            success = true;
        } catch (IOException ioe) {
        } catch (IllegalArgumentException iae) {
        }

        if (success == false) {
            //remove old instrument, will not be in the list
            InstrumentList il = InstrumentList.getInstance();
            il.removeInstrument(instrumentName, versionNumber);
        }
        return success;
    }   //!<refreshInstrument
    
     /**
     * Returns the value of indexOutOfDate_
     * If indexOutOfDate_ is true then
     * to update the instrument the directory must be
     * writable.
     * @return true If the index file is out of date. 
     */
    public boolean isIndexOutOfDate() {
        return indexOutOfDate_;
    }

    /**
     * Returns true if any of the templates have errors or there
     * are no template summaries.
     * @return true if there are invalid templates for this instrument.
     */
    public boolean hasInvalidTemplates() {

        for (int i = 0; i < tmplErrList_.length; i++) {
            stdlog_.debug("MIPS error: " + i + " " + tmplErrList_[i]);
        }
        // An instrument with no template summaries at all is also treated as invalid, not only one
        // with failing templates.
        if (tmplErrList_.length > 0 || templateSummaryList_.length <= 0)
            return true;
        return false;
    }//!< hasInvalidTemplates

    /**
     * Return true if the instrument has execution time calculation scripts that may possibly be run
     * for the actual execution time of the template.
     * @return true if there are calc scripts for the template
     */
    public boolean hasExecTimeCalc() {

        File dir = new File(tsfDirectory_ + File.separator + "exectime");
        if (dir.exists() && dir.isDirectory()) {
            stdlog_.debug("Directory  " + dir);
            ExtFileList extFileList = new ExtFileList(dir.getAbsolutePath(), ".tcl");
            String[] list = extFileList.getFileList();
            if (list.length > 0) {
                stdlog_.debug("Filelist > 0");
                return true;
            }

        }

        return false;


    } //!< hasExecTimeCalc

    /**
     * Initialisation of the index file. If we have the write
     * permissions to the instrument package update the index file
     * if file date comparison tests indicate that this is required,
     * otherwise mark the index as out of date. The index file is then read.
     * @throws IOException
     */
    public void initIndexFile()
            throws IOException {


        File instrumentDir = new File(tsfDirectory_);
        String indexFile = tsfDirectory_ + File.separator + "summary.idx";
        File idxFile = new File(indexFile);
        //true if we need to create a indx file
        boolean createIDxFile = false;
        if (idxFile.exists()) {
            // The index is rebuilt when it is older than the directory, for example after a file
            // was added or removed, or when any .tsf file is newer than it. Equal timestamps count
            // as up to date.
            if (idxFile.lastModified() >= instrumentDir.lastModified()) {
                //Check if any of the files have different dates
                ExtFileList ftList = new ExtFileList(tsfDirectory_, ".tsf");
                File[] fileList = ftList.getFileHandles();

                //If one of the tsf files files has greater date than the
                //summary.idx then update the instrument summary idx file.
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].lastModified() > idxFile.lastModified()) {
                        createIDxFile = true;
                    }

                }

            } else {//Need to refresh the index file, directory date has changed
                createIDxFile = true;
            }
        } else
            createIDxFile = true;

        //If it does not exist or was not up to date create a new index file, this
        //is potentially time consuming.

        if (createIDxFile == true) {
            // Without write access to the directory the stale index is still read, and only the
            // out of date flag records the problem.
            if (instrumentDir.canWrite()) {
                writeIndexFile(indexFile);
            } else {
                indexOutOfDate_ = true;
            }
        }
        // The index is read even when no rebuild was possible. If it does not exist, readIndexFile
        // logs the error and the summaries stay empty.
        readIndexFile(tsfDirectory_ + File.separator + "summary.idx");
    }

    /**
     * Check that mandatory lines are present.
     */
    public void setMandatoryKeywordsMissing() {

        Vector idVector = pafFile_.getIdVector();
        if (!containsIdentifier(idVector, "TELESCOPE")) {
            mandatoryKeywordsMissing_.addElement("TELESCOPE");
        }
        if (!containsIdentifier(idVector, "VERSION")) {
            mandatoryKeywordsMissing_.addElement("VERSION");
        }
    } //!< setMandatoryKeywordsMissing

    /**
     * Does the .isf file have a valid PAF.TYPE?
     * @return true if the PAF.TYPE is the reserved "Instrument Summary"
     */
    public boolean isValidFileType() {
        // The length check always passes once fileType_ is non null. Both spellings are accepted
        // as the file type.
        if (fileType_ != null && fileType_.length() >= 0) {
            if (fileType_.equals("Instrument Summary") || fileType_.equals("Instrument Summmary"))
                return true;
        }
        return false;
    } //!< isValidFileType

    /**
     * Were all the mandatory instrument values specified?
     * Check array of required identifiers in the start of the instrument source
     */
    public void setManadatoryValues() {

        Vector idVector = pafFile_.getIdVector();
        for (int i = 0; i < mandatoryInstrumentValues.length; i++) {
            if (!containsIdentifier(idVector, mandatoryInstrumentValues[i])) {
                mandatoryValuesMissing_.addElement(mandatoryInstrumentValues[i]);
            }
        }
    }

    private static boolean containsIdentifier(Vector idList, String id) {
        for (int i = 0; i < idList.size(); i++) {
            PafData data = (PafData) idList.elementAt(i);
            if (data != null && id.equals(data.getIdentifier()))
                return true;
        }
        return false;
    }

    /**
     * Method to decide whether this instrument has any critical errors
     * relating to the consistency and completeness of the input
     * file.
     * @return true if the instrument has any critical errors such that it should be excluded from
     * the pipeline and reported.
     */
    public boolean getCriticalStatus() {
        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0)
            return true;

        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0)
            return true;

        // Called after init returned early, pafLinesMissing_ may be null; the earlier checks only
        // return when it is non null and non empty, so reaching this line with null would throw.
        if (mandatoryValuesMissing_.size() > 0 || mandatoryKeywordsMissing_.size() > 0 ||
                isValidFileType() == false ||
                pafLinesMissing_.length > 0)
            return true;
        return false;
    } //!< getCriticalStatus

    /**
     * Have all the mandatoryValues var been met?
     * See list at top of file
     * @return true if all goed
     */
    public boolean mandatoryValuesMissing() {
        if (mandatoryValuesMissing_.size() > 0)
            return false;
        return true;
    }

    /**
     * Have all the critical keywords been specified in this instrument file?
     * @return true if no mandatory keyword is missing
     */
    public boolean mandatoryKeywordsMissing() {
        if (mandatoryKeywordsMissing_.size() > 0)
            return false;
        return true;
    }

    /**
     * The PAF.NAME must specify instrument summary to aid in QC
     * @return true if the PAF.NAME specifies Instrument Summary
     */
    public boolean isValidInstrumentName() {
        if (instrumentName_.equals("Instrument Summary") == false)
            return false;
        return true;
    }

    public PafFile getPafFile() {
        return pafFile_;
    } 

     /**
     * Returns an array of mandatory Identifiers that are missing in the input instrument file
     * @return String array of mandatory keywords
     */
    public String[] getPafLinesMissing() {
        return pafFile_.getPafLinesMissing();
    } //!<getPafLinesMissing 

    /**
     * Does the instrument have any specific mask definitions?
     * This is not allowed anymore.
     * @return false
     */
    public boolean hasMasks() {
        return false;
    } 

    /**
     * Method used by tag interpreter to give some of the common key words for
     * a given instrument. This is necessary because the key words change by instrument
     * Labels - components labels
     * Default - default component value
     * Include - keyword to include component in final file
     * Mask - mask to apply to current keyword
     * Limit - limit required
     * @param keyword The keyword to check e.g. Labels
     * @return the keyword value
     */
    public String queryComponent(String keyword) {
        // The returned list is not used; lookups go through instrumentData_, which holds no PAF,
        // TELESCOPE or VERSION entries.
        pafFile_.getIdentifierList();
        for (int i = 0; i < instrumentData_.length; i++) {
            if (instrumentData_[i].getIdentifier().equals(keyword)) {
                return instrumentData_[i].getValue();
            }
        }
        return null;
    }


    /**
     * This method is called to see if input into tag interpreter is a keyword or a value from a keyword.
     * The input can be either a keyword, a value, or a value plus a mask (empty or value string).
     * If it matches, the value stored for the matching keyword is returned.
     * @param instrumentValue the instrumentValue from the input file
     * @param maskValue the mask associated with the instrument value
     * @return the value of the matching keyword, or null if there is none.
     */
    public String getInstrumentRange(String instrumentValue, String maskValue) {
        boolean keywordMaskFound = false;
        String keyword = null;
        String value = null;
        int nElements = instrumentData_.length;
        // Only when a mask is given is the combined form "value mask" built; otherwise value stays
        // null and only the bare instrumentValue is compared.
        if (maskValue != null && maskValue.length() > 0)
            value = instrumentValue + " " + maskValue;
        int i = 0;
        while (i < nElements) {
            String valueCurrent = instrumentData_[i].getValue();
            keyword = instrumentData_[i].getIdentifier();
            //The first case is if we have input the keyword predominantly
            if (keyword.equals(instrumentValue)) {
                keywordMaskFound = true;
                break;
            }
            //Has the user specified just the value (no keyword)
            if (valueCurrent == null || valueCurrent.length() <= 0) {
                i++;
                continue;
            }
            if (valueCurrent.equals(instrumentValue))
                keywordMaskFound = true;
            else if (value != null && valueCurrent.equals(value))
                keywordMaskFound = true;

            int idx = -1;
            // For an ALIAS entry the last dotted segment is dropped, so a match on the alias value
            // is looked up under its base keyword. This runs before the break so the trimmed
            // keyword is the one used for the lookup. Example: "DET.MODE.ALIAS" becomes
            // "DET.MODE".
            if (keyword.endsWith("ALIAS")) {
                idx = keyword.lastIndexOf('.');
                keyword = keyword.substring(0, idx);
            }
            if (keywordMaskFound == true)
                break;
            i++;
        }//!< while 


        //If found return the value stored for the keyword
        if (keywordMaskFound == true) {
            // ALIAS identifiers are never stored in instrumentValues_, so a match can only return
            // a value if the trimmed keyword exists as a plain entry; otherwise null is returned.
            PafData pafData = (PafData) instrumentValues_.get(keyword);
            if (pafData != null)
                return pafData.getValue();
        } else
            return null;

        return null;
    } //!< getInstrumentRange


    public String[] getModes() {
        return modes_;
    } //!< getModes

    /**
     * Returns the general instrument name eg UVES, FORAGE etc. Do not include
     * information like AO, SV and version here.
     * @return the generic instrument name.
     */
    public String getInstrumentName() {
        return instrumentName_;
    }

    /**
     * Returns the original directory specified for this instrument.
     * @return the original directory specified.
     */
    public String getTSFDirectory() {
        return tsfDirectory_;
    } //!< getTSFDirectory

   
     /**
     * Returns the CCD window, the value of the last identifier ending in CCD.WINDOW.
     * @param suffix the suffix tested against instrument specific window values
     * @return The ccd window for this instrument, or null if none is defined.
     */
    public String getCCDWindow(String suffix) {
        String windowName = null; //the ccd window value finally used
        String value; //!< value of the current instrument data entry
        boolean setWindow = false; //true if a value matches the instrument specific window for the input suffix
        // A null instrumentData_ is only logged; the loop below then throws.
        if (instrumentData_ == null)
            stdlog_.debug("No instrument data");
        for (int i = 0; i < instrumentData_.length; i++) {

            // Every identifier ending in CCD.WINDOW overwrites the previous one, so the last one
            // in file order wins.
            if (instrumentData_[i].getIdentifier().endsWith("CCD.WINDOW")) {
                //global window definition
                windowName = instrumentData_[i].getValue();
            }
            value = instrumentData_[i].getValue();
            if (value != null) {
                // setWindow is computed but never changes the result; only the CCD.WINDOW value is
                // returned.
                if (value.startsWith("getCCDWINDOW") && value.endsWith(suffix)) { //instrument specific window e.g. Science mode
                    setWindow = true;
                }

            } else
                stdlog_.debug("Error no data for id " + instrumentData_[i].getIdentifier());
        }//!< for

        return windowName;
    }
   
  
    public String getTelescopeName() {
        return telescopeName_;
    }

    /**
     * Returns an array of the template summaries associated with the instrument
     * @return the template summaries
     */
    public TemplateSignatureSummary[] getTemplateSummaryList() {
        return templateSummaryList_;
    }

    public void setTemplateSummaryList(TemplateSignatureSummary[] summaryList) {

        stdlog_.debug("MIPS (" + getInstrumentName() + ") setTemplateSummaryList: " + summaryList.length);
        templateSummaryList_ = summaryList;
    }

    public String getTemplateDesc(String templateName) {

        for (int i = 0; i < templateSummaryList_.length; i++) {
            if (templateName.equals(templateSummaryList_[i].getTemplateName()))
                return templateSummaryList_[i].getTemplateDesc();
        }

        return null;
    }

    /**
     * Returns array of TemplateSignatureSummary for the input template type
     * @param type the templlate type science calib or test
     * @return TemplateSignatureSummary[] of the templates for that instrument if they are in the instrument
     */
    public TemplateSignatureSummary[] getTemplateSummaryList(String type) {

        TemplateSignatureSummary currentSummary;
        // An empty type returns the shared array itself, not a copy.
        if (type.length() == 0)
            return templateSummaryList_;

        TemplateSignatureSummary[] interImList = null;
        // Sized by numRecords from the index. That equals the summary count only when the index
        // was read in full; a truncated index or a later setTemplateSummaryList with more entries
        // can overflow this array.
        interImList = new TemplateSignatureSummary[numRecords];

        int numTemplates = 0;
        for (int i = 0; i < templateSummaryList_.length; i++) {
            currentSummary = templateSummaryList_[i];
            // A null entry, left by a truncated index, is logged and skipped.
            if (currentSummary == null) {
                stdlog_.debug("Null value found");
                continue;
            }
            if (type.equals(currentSummary.getTemplateType())) {
                interImList[numTemplates] = currentSummary;
                numTemplates++;
            }
        }

        TemplateSignatureSummary[] typeTemplateList = new TemplateSignatureSummary[numTemplates];
        for (int i = 0; i < numTemplates; i++)
            typeTemplateList[i] = interImList[i];
        return typeTemplateList;
    } //!<getTemplateSummaryList 

    /**
     * Returns array of String[] for the input template type
     * @param type the templlate type science calib or test
     * @return String[] of the template names of the given type for that instrument if they are in the instrument
     */
    public String[] getTemplateNames(String type) {
        int numTemplates = 0;
        TemplateSignatureSummary[] summaryList = getTemplateSummaryList(type);
        // getTemplateSummaryList never returns null, so this branch is always taken.
        if (summaryList != null) {
            String[] templateNames = new String[summaryList.length];

            for (int i = 0; i < summaryList.length; i++) {
                templateNames[i] = summaryList[i].getTemplateName();
            }
            return templateNames;
        }
        return null;
    } //!<getTemplateNames 

    //ISF additions
    public String[] getTemplateNames() {
        return templateNames_;
    }

    public long getLastModified() {
        return lastModified_;
    } //!< getLastModified

    private void setTelescopeName(String value) {
        telescopeName_ = value;
    }//!<setTelescopeName

    private void setInstrumentName(String value) {
        instrumentName_ = value;
    }//!<setInstrumentName

    /**
     * Modes are separated by whitespace; an empty value gives an empty array rather than null.
     */
    private void setModes(String value) {
        Vector vector = new Vector();
        StringTokenizer st = new StringTokenizer(value);
        while (st.hasMoreElements()) {
            vector.addElement(new String(st.nextToken()));
        }
        modes_ = new String[vector.size()];
        vector.copyInto(modes_);

    } //!<setModes

    public String getVersion() {
        return version_;
    }

    public float getVersionNumber() {
        return versionNumber_;
    }

    private void setVersion(String value) {
        version_ = value;
        float fv;
        if (version_ != null) {
            // Non numeric versions such as "SV 1.0" become -1, which hasValidVersion treats as
            // invalid. A plain "1.2" gives 1.2.
            try {
                fv = new Float(value).floatValue();
                versionNumber_ = fv;
            } catch (NumberFormatException nfe) {
                versionNumber_ = (float) -1.0;
            }
        }
    }

    /**
     * Does this instrument have a valid version number as a float
     * @return true if the VERSION is a valid non-negative float
     */
    public boolean hasValidVersion() {
        if (versionNumber_ >= 0)
            return true;
        return false;
    }

    protected void setValuesFromIdentifierList() {
        PafData[] list = pafFile_.getIdentifierList();
        Vector paramVector = new Vector();
        for (int i = 0; i < list.length; i++) {
            String id = list[i].getIdentifier();
            String value = list[i].getValue();

            if (id.equals("TELESCOPE")) {
                setTelescopeName(list[i].getValue());
                continue;
            } //!< TELESCOPE
            if (id.equals("VERSION")) {
                setVersion(list[i].getValue());
                continue;
            } //!< VERSION
            // PAF header lines are skipped here, so they are neither searchable through
            // instrumentData_ nor stored in instrumentValues_. TELESCOPE and VERSION are likewise
            // excluded by the continue statements above.
            if (id.startsWith("PAF"))
                continue;
            // MODES is parsed into modes_ but, having no continue, it is also kept as an ordinary
            // parameter.
            if (id.equals("MODES")) {
                setModes(list[i].getValue());
            }
            paramVector.addElement(list[i]);
            // ALIAS entries stay in instrumentData_ for value matching but are kept out of the
            // keyword map, which getInstrumentRange relies on.
            if (!id.endsWith("ALIAS"))
                instrumentValues_.put(id, list[i]);
        }
        instrumentData_ = new PafData[paramVector.size()];
        paramVector.copyInto(instrumentData_);
    } //!< setValuesFromIdentifierList


    private void readIndexFile(String filename)
            throws IOException {
        FileInputStream istream = null;
        ObjectInputStream indexInput;
        TemplateSignatureSummary summary;

        try {
            istream = new FileInputStream(filename);
            indexInput = new ObjectInputStream(istream);
            // The record count is read first and must match the number of serialized summaries
            // that follow, as written by writeIndexFile. A count of 0 leaves the previous summary
            // and name arrays unchanged.
            numRecords = indexInput.readInt();
            if (numRecords == 0) return;
            templateSummaryList_ = new TemplateSignatureSummary[numRecords];
            templateNames_ = new String[numRecords];
            for (int i = 0; i < numRecords; i++) {
                summary = (TemplateSignatureSummary) indexInput.readObject();
                templateSummaryList_[i] = summary;
                //keep names in order
                templateNames_[i] = summary.getTemplateName();
            }

        } catch (EOFException e) {
            stdlog_.debug("Num Records = " + numRecords);
        } catch (IOException ioe) {
            stdlog_.error("Error opening index file:" + filename + " " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            stdlog_.debug("Class definition not found in index file");
            cnfe.printStackTrace();
        }
    } //!< readIndexFile


    /**
     * Writes the index file of template summaries for the .tsf files
     * in the instrument directory. Template meta data is created with
     * TemplateSignatureFactory; templates with critical errors are
     * recorded in the template error list.
     * @param filename the name of the file
     */
    public void writeIndexFile(String filename)
            throws IOException {

        Vector templateSignatureList = new Vector();
        Vector errFileList = new Vector();


        FileOutputStream ostream;
        ObjectOutputStream indexOutput;
        TemplateSignatureMetaData tsmd;
        File instrumentDir = new File(tsfDirectory_);
        if (!instrumentDir.isDirectory()) {
            stdlog_.debug("No Such Directory " + tsfDirectory_);
            return;
        }

        // The template name is the file name up to its first dot, so "a.b.tsf" gives "a".
        ExtFileList ftList = new ExtFileList(tsfDirectory_, ".tsf");
        String[] fileList = ftList.getFileList();
        if (fileList == null) {
            stdlog_.debug(" No tsf files in the directory " + tsfDirectory_);
            return;
        }

        // The stream is closed only when writing succeeds; after an IOException it stays open and
        // the index may be partial.
        try {
            ostream = new FileOutputStream(filename);
            indexOutput = new ObjectOutputStream(ostream);
            for (int i = 0; i < fileList.length; i++) {
                String templateName = fileList[i].substring(0, fileList[i].indexOf('.'));
                stdlog_.debug("Instrument " + instrumentDir.getName() + " Template " + templateName);
                tsmd = TemplateSignatureFactory.createTemplateMetaData(this, templateName);
                if (tsmd != null && tsmd.getCriticalStatus() == false) {
                    TemplateSignatureSummary tss = new TemplateSignatureSummary();
                    //Not null, have created the summary
                    tss.setTemplateName(tsmd.getTemplateName());
                    tss.setTemplateDesc(tsmd.getTemplateDesc());
                    tss.setTemplateType(tsmd.getTemplateType());
                    tss.setTemplateMode(tsmd.getMode());
                    templateSignatureList.addElement(tss);
                } else {
                    //Critical error message
                    errFileList.addElement(fileList[i]);
                    stdlog_.debug("Critical Error in template " + fileList[i]);
                }
            }//!< for
            // The error list is replaced only when the index is rewritten. It stays empty when an
            // up to date index was just read.
            tmplErrList_ = new String[errFileList.size()];
            errFileList.copyInto(tmplErrList_);

            stdlog_.debug("!!!!!!!!!!!!!!! Writing out integer of size " + templateSignatureList.size());
            // The count written here is what readIndexFile reads first and uses to size its
            // arrays.
            indexOutput.writeInt(templateSignatureList.size());
            TemplateSignatureSummary summary;
            for (int i = 0; i < templateSignatureList.size(); i++) {
                summary = (TemplateSignatureSummary) templateSignatureList.elementAt(i);
                indexOutput.writeObject((Object) summary);
            }
            indexOutput.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            stdlog_.debug("Invalid output file " + ioe.getMessage());
        }
    } //!< writeIndexFile


    public String toEngString() {
        StringBuffer p = new StringBuffer();

        int indx = instrumentFile_.lastIndexOf(File.separator);
        indx++;
        String fname = instrumentFile_.substring(indx);
        p.append("Processing instrument: " + fname + "\n");
        if (getCriticalStatus() == true) {

            p.append("A critical error has been found in the .isf file\n");
            // Once a compile error is present, the other checks are not reported, since init
            // stopped before they were set.
            if (compileErrorMsg_ != null) {
                p.append(compileErrorMsg_ + "\n");
                return p.toString();
            }
            //Mandatory keywords without values
            if (pafLinesMissing_ != null && pafLinesMissing_.length > 0) {
                for (int i = 0; i < pafLinesMissing_.length; i++) {
                    p.append("Mandatory Paf keyword missing " + pafLinesMissing_[i] + "\n");
                }
                return p.toString();
            }

            if (mandatoryKeywordsMissing_.size() > 0) {
                for (int i = 0; i < mandatoryKeywordsMissing_.size(); i++) {
                    p.append("Mandatory keyword missing " + (String) mandatoryKeywordsMissing_.elementAt(i) + "\n");
                }
            }
            if (mandatoryValuesMissing_.size() > 0) {
                for (int i = 0; i < mandatoryValuesMissing_.size(); i++) {
                    p.append("Mandatory value missing for keyword " + (String) mandatoryValuesMissing_.elementAt(i) + "\n");
                }
            }
            if (isValidFileType() == false)
                p.append("Set PAF.TYPE to Instrument Summary\n " + fileType_);

        } else { //!< Instrument Complete
            p.append("No critical errors in this instrument file");
        }
        return p.toString();
    }//!< toEngString

    public String toString() {
        StringBuffer p = new StringBuffer();
        p.append("Class Instrument\n");
        p.append("Instrument name=" + instrumentName_ + "\n");
        p.append("Telescope=" + telescopeName_ + "\n");
        p.append("Version=" + version_ + "\n");
        p.append("Instrument filename=" + instrumentFile_ + "\n");
        String[] imodes = getModes();
        // modes_ is null unless the file had a MODES line.
        if (imodes != null && imodes.length != 0) {
            for (int i = 0; i < imodes.length; i++)
                p.append("Mode=" + imodes[i] + "\n");

        } else
            p.append("<ERROR Instrument Class> No modes set for instrument\n");


        for (int i = 0; i < templateSummaryList_.length; i++)
            p.append(templateSummaryList_[i].toString());
        return p.toString();
    }//!< toString


    public InstrumentConstraintConfig[] getCsConfList() {
        return csConfList;
    }
    
    public InstrumentConstraintConfig[] getReadmeConfList() {
        return readmeConfList;
    }

     public String[] getCsProps() {
        // Throws if the constraint meta data was never loaded, for example after an early return
        // from init.
        String props[]=new String[csConfList.length];
        for(int i=0;i<csConfList.length;i++){
            props[i]=new String(csConfList[i].getName());
        }
        return props;
    }

    public void setCsConfList( InstrumentConstraintConfig[] csConfList) {
        this.csConfList = csConfList;
    }

    public String getLabelInstComment() {
        return labelInstComment;
    }

    public void setLabelInstComment(String labelInstComment) {
        this.labelInstComment = labelInstComment;
    }

    public boolean hasInstComments() {
        return instComments;
    }

    public void setInstComments(boolean instComments) {
        this.instComments = instComments;
    }

    
   
}//!< class Instrument
