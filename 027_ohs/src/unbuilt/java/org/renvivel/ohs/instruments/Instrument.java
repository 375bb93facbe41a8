/*
 * Loads an instrument definition from a PAF-format .isf file through PafFile and sorts its
 * keywords into the telescope name, the version, the modes and a general keyword table. It then
 * uses Castor to read the constraint and readme XML schemas from the template directory into
 * InstrumentConstraintConfig arrays, and reads an optional comments config. init() runs these
 * steps in order. It returns early, without throwing, when the PAF file reports a compile error or
 * missing PAF lines, so callers must check getCriticalStatus or toEngString afterwards. Template
 * signature summaries are cached in a serialized summary.idx file: initIndexFile rebuilds the file
 * when it is stale and the directory is writable, then reads it back. refreshRequired and
 * refreshInstrument let a caller reload the instrument when the .isf file changes.
 */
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

/**
 * Instrument provides functionality to read and interpret the contents of the instrument .isf file.
 * 
 */

public class Instrument 
{
    private static final String rcsid = "$Id: Instrument.java,v 1.57 2006-04-27 10:37:43 devuser Exp $";
   
   /**
    * setManadatoryValues checks each of these identifiers against the PAF identifier list and
    * records every one that is absent.
    */
   private static final String[] mandatoryInstrumentValues = { "PAF.TYPE", "PAF.NAME" };

    private static Logger stdlog_ = Logger.getLogger(Instrument.class);
    public static final String[] instrumentTypes = { "science", "calib", "test" };

    /**
     * Replaced by a fresh parse on every init, so a refresh never keeps keywords from the previous
     * file.
     */
    protected PafFile pafFile_;

   /**
    * Record count read from the head of the index file; it keeps that value even if the stream
    * ends before all records are read.
    */
   private int numRecords;
   private String instrumentFile_;
    /**
     * Modification time of the .isf file as seen by init; refreshRequired compares the current
     * time against it.
     */
    private long lastModified_;
    private String instrumentName_;
   private String version_;
   /**
    * -1 means no version was parsed, either because there was no VERSION keyword or because it was
    * not a number; hasValidVersion tests for a negative value.
    */
   private float versionNumber_ = -1.0f;
    private String telescopeName_;
    private String tsfDirectory_;
   /**
    * Stays null until a MODES keyword is read.
    */
   private String[] modes_ = null;
   /**
    * Stays null until the index file is read with at least one record.
    */
   private String[] templateNames_ = null;
    /**
     * Starts empty so that the summary lookups and hasInvalidTemplates can run before any index
     * has been read.
     */
    private TemplateSignatureSummary[] templateSummaryList_ = new TemplateSignatureSummary[0];
    /**
     * Holds every keyword except TELESCOPE, VERSION and those starting with PAF, in file order,
     * including ALIAS entries.
     */
    private PafData[] instrumentData_;
    private String fileType_;
    /**
     * Maps an identifier to its entry, leaving out ALIAS identifiers; getInstrumentRange resolves
     * an alias to its base key before it looks a value up here.
     */
    private Hashtable<String, PafData> instrumentValues_;
    private String[] pafLinesMissing_;
    /**
     * Set when the index is stale but the directory cannot be written, so the old index is read as
     * it is.
     */
    private boolean indexOutOfDate_ = false;
    
    /**
     * INST.LABEL value from comments/comments.cf; instComments becomes true only when this value
     * is non-empty.
     */
    private String labelInstComment;
    private boolean instComments = false;

    /**
     * Names of .tsf files for which writeIndexFile could not build valid metadata; it stays empty
     * when the index is only read.
     */
    private String[] tmplErrList_ = new String[0];

    private Vector<String> mandatoryKeywordsMissing_ = new Vector<String>();
    private Vector<String> mandatoryValuesMissing_ = new Vector<String>();
    private String compileErrorMsg_;
    
    /**
     * Filled on every init that gets past the PAF checks, because the constraint schema is
     * required; readmeConfList stays null when readme.xsd is absent.
     */
    private InstrumentConstraintConfig[] csConfList; 
    private InstrumentConstraintConfig[] readmeConfList;

	/**
	 * Constructor
	 * 
	 * @param tsfDirectory
	 *            Directory of the template signature files; the instrument
	 *            definition file default.isf is read from it.
	 * @exception IOException
	 *                Thrown if the instrument files cannot be read.
	 */

    public Instrument(String tsfDirectory) throws IOException, IllegalArgumentException
    {
        // With "/tsf/inst" as the directory, the instrument file becomes "/tsf/inst/default.isf",
        // built with the platform separator.
        this(tsfDirectory, tsfDirectory + File.separator + "default.isf");
    }
    
	public Instrument(String tsfDirectory, String instrumentFile) throws IOException, IllegalArgumentException
    {
        instrumentFile_ = instrumentFile;
        tsfDirectory_ = tsfDirectory;
        init();
    }
	
	
	private void init()  throws IOException, IllegalArgumentException
	{
	       // The timestamp is taken before parsing, so a change made while the file is being
	       // parsed still makes refreshRequired report a difference.
	       lastModified_ = new File(instrumentFile_).lastModified();
	        pafFile_ = new PafFile(instrumentFile_);
	        // A new table is created on each init so that a refresh drops keys the file no longer
	        // has.
	        instrumentValues_ = new Hashtable<String, PafData>();
	        compileErrorMsg_ = pafFile_.getCompileErrorMsg();
	        // Returns without throwing, leaving the earlier field values in place (null on a first
	        // load); getCriticalStatus and toEngString report the error instead.
	        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) return;
	        pafLinesMissing_ = pafFile_.getPafLinesMissing();
	        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0) return;
	        
	        instrumentName_ = pafFile_.getPafName();
	        fileType_ = pafFile_.getPafType();
	        // Must run before the directory checks, because the name and version captured here are
	        // what refreshInstrument uses to deregister a failed instrument.
	        setValuesFromIdentifierList();
	        
	        // The directory is checked only after the PAF content parses, so a malformed .isf is
	        // reported through the status methods rather than as an exception.
	        File dir = new File(tsfDirectory_);
	        if (dir == null || !dir.isDirectory())
	        {
	           throw new IllegalArgumentException("No Such Directory " + tsfDirectory_);
	        }
	        if (!dir.canRead())
	        {
	           throw  new java.io.IOException("No read access righs to directory " + tsfDirectory_);
	        }

	        // The constraint metadata is mandatory and throws FileNotFoundException when neither
	        // location has the schema; the readme and comments steps are skipped when their files
	        // are missing.
	        initConstraintMetaData();
	        initReadmeMetaData();
	        initCommentsMetaFile();
	}
	
	/**
	 * True once readme.xsd has been read by some init; a later init without the file does not
	 * clear the list.
	 */
	public boolean hasReadmeData() 
	{
	    if (readmeConfList != null) return true;
	    return false;
	}
	
	private void initReadmeMetaData() throws IOException
	{
	    File f = initReadmeMetaFile();
	    if (!f.exists()) return;
	    // The root element of the readme schema must be named "Readme".
	    readmeConfList = initMetaData(f, "Readme");

	}
	
	private void initConstraintMetaData() throws IOException
	{
	    File f = initConstraintMetaFile();
	    // No existence check is needed here because initConstraintMetaFile throws when no schema
	    // file is found.
	    csConfList = initMetaData(f, "Constraints");

	}
	
	/**
	 * Reads the schema file and builds one config entry for each complex
	 * element below the given root element.
	 */
	private InstrumentConstraintConfig[] initMetaData(File f, String rootElementName) throws IOException
	{
	      // Castor parses the schema from the absolute file path.
	      SchemaReader reader = new SchemaReader(new InputSource(f.getAbsolutePath()));
	        
           Schema     schema = reader.read();        

           ElementDecl rootElement = schema.getElementDecl(rootElementName);
           Enumeration simpleTypes = schema.getSimpleTypes();
           // Maps named top-level simple types so that each TypeInfo element's type can be
           // resolved by name further down.
           HashMap<String, SimpleType> map = new HashMap<String, SimpleType>();
           while (simpleTypes.hasMoreElements())
           {
              SimpleType sType = (SimpleType)simpleTypes.nextElement();
              map.put(sType.getName(), sType);
           }
           
           Vector<InstrumentConstraintConfig> vec = new Vector<InstrumentConstraintConfig>();
           rootElement.getName();
           ComplexType ct = null;
           XMLType type = rootElement.getType();
           // Only a complex root type produces entries; otherwise the method returns an empty
           // array.
           if (type instanceof ComplexType)
           {
              ct = (ComplexType)type;
              // Each model group of the root type lists the constraint element declarations as its
              // children.
              Enumeration groups = ct.enumerate();
              while (groups.hasMoreElements())
              {
                 Group grp = (Group)groups.nextElement();
                 Enumeration decls = grp.enumerate();
                 while (decls.hasMoreElements())
                 {
                    InstrumentConstraintConfig insConfig = new InstrumentConstraintConfig();
                    // Each element represents a constraint element...
                    ElementDecl decl = (ElementDecl)decls.nextElement();
                    XMLType type1 = decl.getType();
                    // Declarations whose type is not complex are skipped, so the result can be
                    // shorter than the number of declarations.
                    if (type1 instanceof ComplexType)
                    {
                       // Get information about this type
                       ComplexType ctProp = (ComplexType)type1;
                       insConfig.setName(decl.getName());
                       // Every complex constraint element must have a TypeInfo child; its type
                       // supplies the base type, the default value and the facets.
                       ElementDecl elemProp = (ElementDecl)ctProp.getElementDecl("TypeInfo");
                       XMLType propType = elemProp.getType();
                       if (propType.getBaseType() != null)
                       {
                          String baseName = propType.getBaseType().getName();
                          insConfig.getMetaData().setBaseType(baseName);
                       }
                       insConfig.getMetaData().setDefaultValue(elemProp.getDefaultValue());
                       String typeName = propType.getName();
                       // The TypeInfo type must be a named top-level simple type of the schema,
                       // because it is looked up in the map built above.
                       SimpleType simpleType = (SimpleType)map.get(typeName);
                       Enumeration facets = simpleType.getFacets();
                       Vector<String> allowedValues = new Vector<String>();
                       
                       // Enumeration facets "A" and "B", for example, give allowedValues
                       // ["A","B"], while range, length and pattern facets go straight into the
                       // metadata.
                       while (facets.hasMoreElements())
                       {
                          Facet facet = (Facet)facets.nextElement();
                          setMetaInfo(insConfig, facet, allowedValues);
                       }
                       // The allowed values array has zero length when the type has no enumeration
                       // facets.
                       String[] setValues = new String[allowedValues.size()];
                       allowedValues.copyInto(setValues);
                       insConfig.getMetaData().setAllowedValues(setValues);
                       // Labels, tooltip, database columns and flags come from fixed values on the
                       // sibling child elements.
                       setInstConfig(insConfig,ctProp);
                       vec.addElement(insConfig);
                       
                    }
                    
                 }
              }
           }
           // Entries appear in schema declaration order, which getCsProps keeps.
           InstrumentConstraintConfig[] confList = new InstrumentConstraintConfig[vec.size()];
           vec.copyInto(confList);
	   return confList;
	}
	
	
    private void initCommentsMetaFile() throws FileNotFoundException, IOException
       {
           // The comments config is optional and is read as a PAF file from
           // <tsf>/comments/comments.cf.
           File f = new File(tsfDirectory_ + File.separator + "comments" + File.separator + "comments.cf");
           if (!f.exists()) return;
           PafFile pfile = new PafFile(f.getAbsolutePath());
           labelInstComment = pfile.getValueForKeyword("INST.LABEL");
           if (labelInstComment != null && labelInstComment.length() > 0)
           {
               instComments = true;
           }
       }
	
	private File initConstraintMetaFile() throws FileNotFoundException
	{
        // Looks first inside the template directory, then in "config/constraints.xsd" relative to
        // the working directory.
        File f = new File(tsfDirectory_ + File.separator + "constraints" + File.separator + "constraints.xsd");
      if (!f.exists())
      {
           f = new File("config" + File.separator + "constraints.xsd");
      }
      if (!f.exists())
      {
         // This exception propagates out of init, so an instrument cannot load without a
         // constraint schema.
         throw new FileNotFoundException("Constraint file unavailable");
      }
                
	  return f;
	}
	
    private File initReadmeMetaFile() throws FileNotFoundException
    {
        // No existence check is made here; initReadmeMetaData tests the file before it reads it.
        File f = new File(tsfDirectory_ + File.separator + "readme" + File.separator + "readme.xsd");
                
      return f;
    }
	
	private void setInstConfig(InstrumentConstraintConfig insConfig, ComplexType ctProp)
	{
       // Labels is the only child read without a null check, so every constraint element must
       // declare it.
       ElementDecl decl = (ElementDecl)ctProp.getElementDecl("Labels");
       insConfig.setLabel(decl.getFixedValue());
       decl = (ElementDecl)ctProp.getElementDecl("ToolTip");
       if (decl != null)
       {
          insConfig.setToolTip(decl.getFixedValue());
       }    
       decl = (ElementDecl)ctProp.getElementDecl("TypeInfo");
       if (decl != null)
       {
          // The super type is the name of the TypeInfo element's type, which is the same name used
          // for the facet lookup.
          insConfig.setSuperType(decl.getType().getName());
       }
       decl = (ElementDecl)ctProp.getElementDecl("DBCOLUMN");
       if (decl != null)
       {
          insConfig.setDbColumn(decl.getFixedValue());
       }
       decl = (ElementDecl)ctProp.getElementDecl("HideTelProp");
       if (decl != null)
       {
          // A flag is set only when the fixed value is exactly "true"; any other value leaves the
          // flag as constructed.
          String boolStr = decl.getFixedValue();
          if (boolStr.equals("true")) insConfig.setHideTelProperty(true);
       }
       decl = (ElementDecl)ctProp.getElementDecl("FKCOLUMN");
       if (decl != null)
       {
          insConfig.setFkColumn(decl.getFixedValue());
       }
       decl = (ElementDecl)ctProp.getElementDecl("FKTABLE");
       if (decl != null)
       {
          insConfig.setFkTable(decl.getFixedValue());
       }
       
       decl = (ElementDecl)ctProp.getElementDecl("PAFKEYWORD");
       if (decl != null)
       {
          insConfig.setPafKeyword(decl.getFixedValue());
       }
       
       decl = (ElementDecl)ctProp.getElementDecl("compulsory");
       if (decl != null)
       {
          String boolStr = decl.getFixedValue();
          if (boolStr.equals("true")) insConfig.setCompulsory(true);
       }      
       
       decl = (ElementDecl)ctProp.getElementDecl("isProperty");
       if (decl != null)
       {
          String boolStr = decl.getFixedValue();
          if (boolStr.equals("true")) insConfig.setProperty(true);
       }               
	}
   
    /**
     * Matches each facet by name; facet names not listed below are ignored.
     */
    private void setMetaInfo(InstrumentConstraintConfig insConfig, Facet facet, Vector<String> allowedValues)
    {
       if (facet.getName().equals("minInclusive"))
       {
          insConfig.getMetaData().setMinInclusive(new Double(facet.getValue()));
       }
       if (facet.getName().equals("maxInclusive"))
       {
          insConfig.getMetaData().setMaxInclusive(new Double(facet.getValue()));
       }
       if (facet.getName().equals("maxLength"))
       {
          // Length facets are parsed as a Double and truncated, so "10" becomes 10.0 and then 10.
          insConfig.getMetaData().setMaxLength(new Double(facet.getValue()).intValue());
       }
       if (facet.getName().equals("minLength"))
       {
          insConfig.getMetaData().setMinLength(new Double(facet.getValue()).intValue());
       }
       if (facet.getName().equals("pattern"))
       {
          insConfig.getMetaData().setPattern(facet.getValue());
       }
       if (facet.getName().equals("enumeration"))
       {
          // Enumeration values are collected in facet order; the caller turns them into the
          // allowed values array.
          allowedValues.addElement(facet.getValue());
       }
    }
   
   /**
    * Any difference counts, older or newer; a deleted file gives a lastModified of 0, which also
    * differs.
    */
   public boolean refreshRequired()
   {
      long lastMod = new File(instrumentFile_).lastModified();
      return lastMod != lastModified_;
   }
   
   
   /**
    * reads in instrument file again and reinitialises. 
    * @return boolean indicating whether instrument initialised okay
    */
   public boolean refreshInstrument()
   {
      // Name and version are captured before init, because init may overwrite them before it
      // fails, and the instrument list knows the instrument under the old key.
      String instrument = getInstrumentName();
      float version = getVersionNumber();
      boolean rc = true;
      try
      {
         // FileNotFoundException from a missing constraint schema is an IOException and so also
         // yields false.
         init();
         rc = true;
      } catch (IOException e1)
      {
         rc = false;
      } catch (IllegalArgumentException e2)
      {
         rc = false;
      }
      if (!rc)
      {
         // On failure the instrument is dropped from the shared InstrumentList under its
         // pre-refresh name and version.
         InstrumentList.getInstance().removeInstrument(instrument,version);
      }
      return rc;
   }
   
    public boolean isIndexOutOfDate()
    {
        return indexOutOfDate_;
    }
    
    /**
     * Also true when there are no summaries at all, for example before the index is read or when
     * it holds zero records.
     */
    public boolean hasInvalidTemplates()
    {
       for (int i=0; i<tmplErrList_.length; i++) stdlog_.debug("MIPS error: " + i + " " + tmplErrList_[i]);
       if (tmplErrList_.length > 0 || templateSummaryList_.length == 0) return true;
       return false;
    }
    
    /**
     * True only when an "exectime" subdirectory exists and contains at least one .tcl file.
     */
    public boolean hasExecTimeCalc()
    {
       File execFile = new File(tsfDirectory_ + File.separator + "exectime");
       if (!execFile.exists() || !execFile.isDirectory()) return false;
       stdlog_.debug("Directory  " + execFile);
       final ExtFileList filter = new ExtFileList(execFile.getAbsolutePath(), ".tcl");
       final String[] fileList = filter.getFileList();
       if (fileList.length > 0) 
       {  
          stdlog_.debug("Filelist > 0");
          return true;
       }
       return false;
    }
    
    /**
     * Rebuilds summary.idx when it is missing, older than the directory, or older than any .tsf
     * file; the directory time changes when files are added, removed or renamed.
     */
    public void initIndexFile() throws IOException
	{
	   File dir = new File(tsfDirectory_);
	   boolean reindex = false;
	   String fileName = tsfDirectory_ + File.separator + "summary.idx";
	   File f = new File(fileName);

	   // Does index file exist ? If not make one.
	    if (f.exists())
	    {
	       if (f.lastModified() < dir.lastModified()) reindex = true;
	        else 
	        {
	           final ExtFileList filter = new ExtFileList(tsfDirectory_, ".tsf");
	            File[] fileHandles = filter.getFileHandles();
	            for (int i=0; i<fileHandles.length; i++)
	            {
	                // The loop does not stop at the first newer file; any one newer file is enough
	                // to set reindex.
	                if (fileHandles[i].lastModified() > f.lastModified()) reindex = true;
	            }
	        }
	    } else
	    {
	        reindex = true;
	    }
	 
	   if (reindex)
	   {
	       // Without write access the old index is kept and flagged as out of date, and it is
	       // still read below.
	       if (dir.canWrite())
	       {
	           writeIndexFile(fileName);
	       } else
	       {
	           indexOutOfDate_ = true;
	       }
	   }
		// The summaries are always loaded from the file, even right after writing it, so the
		// in-memory lists match what is stored.
		readIndexFile(tsfDirectory_ + File.separator + "summary.idx");
	}
 
    /*
     * Stores warning message if mandatory keywords are missing.
     */
    public void setMandatoryKeywordsMissing()
    {
        // Each call appends the missing keywords again; neither this method nor init clears the
        // list.
        Vector idList = pafFile_.getIdVector();
        if (!containsIdentifier(idList, "TELESCOPE")) mandatoryKeywordsMissing_.addElement("TELESCOPE");
        if (!containsIdentifier(idList, "VERSION")) mandatoryKeywordsMissing_.addElement("VERSION");
    }
    
    public boolean isValidFileType()
    {

        if (fileType_ == null || fileType_.length() < 0) return false;
        // Accepts only these two exact spellings; case and surrounding spaces matter.
        if (fileType_.equals("Instrument Summary") || 
        	fileType_.equals("Instrument Summmary") )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Like setMandatoryKeywordsMissing, this must be called before getCriticalStatus or
     * toEngString can report the result.
     */
    public void setManadatoryValues()
    {
        Vector idList = pafFile_.getIdVector();
		for (int i = 0; i < mandatoryInstrumentValues.length; i++) 
		{
			if (!containsIdentifier(idList, mandatoryInstrumentValues[i])) 
			{
				mandatoryValuesMissing_.addElement(mandatoryInstrumentValues[i]);
			}
		}
    }

    /**
     * Linear scan of the identifier list; null entries are skipped and the first equal identifier
     * ends the search.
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
     * Critical when the PAF parse failed, PAF lines are missing, a mandatory keyword or value was
     * recorded, or the file type is not accepted.
     */
    public boolean getCriticalStatus()
    {
        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) return true;
        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0) return true;
        if (mandatoryValuesMissing_.size() > 0 ||
           (mandatoryKeywordsMissing_.size() > 0 ||
            !isValidFileType() ||
           pafLinesMissing_.length > 0
        )) return true;
       return false;
    }
    
    /**
     * Returns true when the list is empty, that is, when no mandatory value was recorded as
     * missing.
     */
    public boolean mandatoryValuesMissing()
    {
        if (mandatoryValuesMissing_.size() > 0) return false;
        return true;
    }

    /**
     * Returns true when no mandatory keyword was recorded as missing.
     */
    public boolean mandatoryKeywordsMissing()
    {
        if (mandatoryKeywordsMissing_.size() > 0) return false;
        return true;
    }

	/**
	 * True only when the PAF.NAME value equals "Instrument Summary" exactly.
	 */
	public boolean isValidInstrumentName() 
	{
		if (!instrumentName_.equals("Instrument Summary")) return false;
		return true;
        
	}
	
    public PafFile getPafFile()
    {
        return pafFile_;
    }
    
    /**
     * Asks the PafFile again instead of using the value cached by init.
     */
    public String [] getPafLinesMissing()
    {
        return pafFile_.getPafLinesMissing();
    }
	
	public boolean hasMasks()
	{
		return false;
	}
		
    /**
     * Returns the value of the first entry whose identifier equals componentName, or null; for
     * example "MODES" gives the raw, unsplit mode string.
     */
    public String queryComponent (String componentName)
    {
        String s = "";
        pafFile_.getIdentifierList();
        for (int i=0; i<instrumentData_.length; i++)
        {
            s = instrumentData_[i].getIdentifier();
            if (s.equals(componentName))
            {
                return instrumentData_[i].getValue();
            }
        }
        return null;
    }
    
	/**
	 * Scans the keywords in file order and stops at the first match, by identifier or by a value
	 * equal to rangeFunction or to "rangeFunction mode". For example, with DET.WIN.ALIAS =
	 * "getRange FAST", arguments "getRange" and "FAST" match, the id becomes DET.WIN, and the
	 * method returns DET.WIN's value from instrumentValues_.
	 */
	public String getInstrumentRange(String rangeFunction, String mode)
	{
	    boolean found = false;
	    String value;
	    String id=null;
	    String rangeFuncMode = null;
	    int lastIndex;
	    
	    
	    int size = instrumentData_.length;
	    if (mode != null && mode.length() > 0)
	    {
	        // Function and mode are joined by a single space, so the value must match that form
	        // exactly.
	        rangeFuncMode = rangeFunction + " " + mode;
	    }
	    
	    for (int i=0; i<size; i++)
	    {
	        value = instrumentData_[i].getValue();
	        id = instrumentData_[i].getIdentifier();
	        
	        // A direct identifier match breaks before any alias stripping; it finds a value only
	        // when the identifier is also a key of instrumentValues_.
	        if (id.equals(rangeFunction))
	        {
	            found = true;
	            break;
	        }
	        
	        if (value != null && value.length() > 0)
	        {
		        // Match the plain function name or the function followed by the mode.
		        if (value.equals(rangeFunction)) 
		        {
		            found = true;
		        } else if (rangeFuncMode != null && value.equals(rangeFuncMode))
		        {
		            found = true;
		        }
		   
		        if (id.endsWith("ALIAS"))
		        {
		            // Drops the last dotted component, so "DET.WIN.ALIAS" becomes "DET.WIN", the
		            // key under which the real value is stored.
		            lastIndex = id.lastIndexOf('.');
		            id = id.substring(0, lastIndex);
		        }
		        if (found) break;
	        }
	    }
	    if (found)
	    {
	        // A value match on a key that is not an alias looks up that same key, so the result is
	        // the entry's own value.
	        PafData paf = (PafData)(instrumentValues_.get(id));
	        if (paf != null)
	        {
	            return paf.getValue();
	        }
	    }
	    return null;
	   
	}
	
	/**
	 * Returns an array of strings containing all the modes set in the isf file
	 * 
	 * @return array of strings - each entry representing a mode for the
	 *         instrument
	 */
	public String[] getModes() {
		return modes_;
	}
	/*
	 * Returns the instrument name defined in the isf file
	 */
	public String getInstrumentName() {
		return instrumentName_;
	}
    /*
	 * Returns the TSF Directory pathname for the instrument
	 */
    public String getTSFDirectory() {
        return tsfDirectory_;
    }
	
    /**
     * Returns the value of the keyword ending in CCD.WINDOW, or null if there is none.
     */
    public String getCCDWindow(String mode)
    {
        String id = "";
        String param = null;
        boolean modeSupported = false;
        if (instrumentData_ == null)
        {
            stdlog_.debug("No instrument data");
        }
        for (int i = 0; i < instrumentData_.length; i++) 
		{
		    id = instrumentData_[i].getIdentifier();
		    if (id.endsWith("CCD.WINDOW")) 
		    {
		        param = instrumentData_[i].getValue();
		    }
		    String data = instrumentData_[i].getValue();

		    if (data != null) {
		        if (data.startsWith("getCCDWINDOW") && data.endsWith(mode)) {
		            modeSupported = true;
		        }
		    } else {
		        stdlog_.debug("Error no data for id " + instrumentData_[i].getIdentifier());
		    }
		}
        return param;        
    }
    
    public String getTelescopeName() {
        return telescopeName_;
    }
    
	public TemplateSignatureSummary[] getTemplateSummaryList()
	{
		return templateSummaryList_;
	}
	
	/**
	 * The argument must not be null, because its length is logged before it is stored.
	 */
	public void setTemplateSummaryList(TemplateSignatureSummary[] templateSummaryList)
   {
      stdlog_.debug("MIPS (" + getInstrumentName() + ") setTemplateSummaryList: "+templateSummaryList.length);
      templateSummaryList_ = templateSummaryList;
   }

   /**
    * Used to get a template description given the template name.
    * 
    * @param templateName String
    * @return String description of the template
    */
   public String getTemplateDesc(String templateName)
   {
      // Returns the description of the first summary with this name, or null; templateName must
      // not be null.
      for (int i=0; i<templateSummaryList_.length; i++)
      {
         if (templateName.equals(templateSummaryList_[i].getTemplateName())) return templateSummaryList_[i].getTemplateDesc();
      }
      return null;
   }

   /**
    * getTemplateSummaryList returns a TemplateSignatueSummary[] containing a
    * list of summary objects. The summary contains basic template details
    * without the expense of reading in all the detailed information provided by
    * a template signature.
    * 
    * @param type
    *            the template type to select; if empty then all template
    *            information is returned.
    */
   public TemplateSignatureSummary[] getTemplateSummaryList(String type)
	{
		TemplateSignatureSummary[] templatesFound;
		TemplateSignatureSummary[] templateList;
		TemplateSignatureSummary templateSignatureSummary = null;
		int j = 0;
		
		// An empty type returns the stored array itself rather than a copy; type must not be null.
		if (type.length() == 0) return templateSummaryList_; 
      
		// Two passes: matches go into a scratch array the size of the full list, and then exactly
		// j of them are copied. For example, 5 summaries with 2 of type "science" give an array of
		// length 2 in the original order.
		templateList = new TemplateSignatureSummary[templateSummaryList_.length];
			
			for (int i=0; i<templateSummaryList_.length; i++)
			{
				templateSignatureSummary = templateSummaryList_[i];
				if (templateSignatureSummary == null)
				{
				    stdlog_.debug("Null value found");
				    continue;
				}
				if (type.equals(templateSignatureSummary.getTemplateType()))
				{
					templateList[j] = templateSignatureSummary;
					j++;
				}
			}
				
			templatesFound = new TemplateSignatureSummary[j];
			for (int i=0; i<j; i++)
			{
				templatesFound[i] = templateList[i];
			}

		return templatesFound;
	}
	
	/**
	 * Names are in the same order as the filtered summaries.
	 */
	public String[] getTemplateNames(String type)
	{
		int j=0;
		TemplateSignatureSummary[] templateSummaryList = getTemplateSummaryList(type);
		if (templateSummaryList != null)
		{
			String[] templateNameList = new String[templateSummaryList.length];
			for (int i=0; i<templateSummaryList.length; i++)
			{
				templateNameList[i] = templateSummaryList[i].getTemplateName();
			}
			return templateNameList;
		} else
		{
			return null;
		}
	}
    
	/**
	 * Null until the index has been read with at least one record; after a short read it can
	 * contain null slots.
	 */
	public String[] getTemplateNames()
	{
		return templateNames_;
	}

    public long getLastModified()
    {
        return lastModified_;
    }
	/*
	 * The following methods are used to initialize the instrument info
	 * from the instrument isf file 
	 */
    
	/*
	 * Sets the telescope name defined in the TELESCOPE field of the isf file
	 * 
	 * @param telescope The telescope name.
	 */
    private void setTelescopeName(String telescope)
    {
        telescopeName_ = telescope;
    }

    /**
     * @param instrumentName
     * 
     * Sets the name of the instrument to support by this template set
     */
	private void setInstrumentName(String instrumentName) {
		instrumentName_ = instrumentName;
	}

	/*
	 * Sets the modes defined in the isf file
	 * 
	 * @param mode String containing the mode values.
	 */
	private void setModes(String mode) {
		// Splits on whitespace with StringTokenizer's default delimiters; "FAST SLOW  BIN" gives
		// ["FAST","SLOW","BIN"], and an empty string gives a zero-length array.
		Vector<String> modes = new Vector<String>();
		StringTokenizer tokenString = new StringTokenizer(mode);
		while (tokenString.hasMoreElements()) 
		{
			String modeValue = new String(tokenString.nextToken());
			modes.addElement(modeValue);
		}

		modes_ = new String[modes.size()];
		modes.copyInto(modes_);
	}
	
	public String getVersion()
	{
	    return version_;
	}
	
	public float getVersionNumber()
	{
		return versionNumber_;
	}
	
	/**
	 * "2.5" gives 2.5 and "v2" gives -1; a null version leaves versionNumber_ unchanged.
	 */
	private void setVersion(String version)
	{
	    version_ = version;
		if (version_ != null)
		{
		    try
		    {
		        Float f = new Float(version);
		        versionNumber_ = f.floatValue();
		    } catch (NumberFormatException e)
		    {
		        versionNumber_ = -1.0f;
		    }
		} 
	}
	
	/**
	 * Zero counts as valid; only the -1 marker and other negative numbers are rejected.
	 */
	public boolean hasValidVersion()
	{
		if (versionNumber_ < 0.0) 
		{
		    return false;
		}
	    return true;
	    
	}
	
    /*
     * Read in all the keywords and their values
     */
    protected void setValuesFromIdentifierList() {
        // Sorts each keyword: TELESCOPE and VERSION go only into their fields, identifiers
        // starting with PAF are dropped, and everything else goes into instrumentData_. Non-alias
        // keys are also added to instrumentValues_, where a later duplicate replaces an earlier
        // one. MODES is both stored and split into modes_.
        PafData[] identifierList = pafFile_.getIdentifierList();
        Vector<PafData> instrumentData = new Vector<PafData>();

        for (int i = 0; i < identifierList.length; i++) 
        {
            String id = identifierList[i].getIdentifier();
            identifierList[i].getValue();
            if (id.equals("TELESCOPE")) 
            {
                setTelescopeName(identifierList[i].getValue());
            }
            else if (id.equals("VERSION")) 
                {
                    setVersion(identifierList[i].getValue());
                } else
                {
                // Skip any PAF keywords
                if (id.startsWith("PAF"))
                {
                    
                } else
                {    
                    if (id.equals("MODES"))
                    {
                        setModes(identifierList[i].getValue());
                    }
                    instrumentData.addElement(identifierList[i]);
                    if (!id.endsWith("ALIAS")) instrumentValues_.put(id, identifierList[i]);
                }
            }
        }
        instrumentData_ = new PafData[instrumentData.size()];
        instrumentData.copyInto(instrumentData_);
        
    }
	
   /**
    * The file format is an int count followed by that many serialized TemplateSignatureSummary
    * objects, in the order writeIndexFile writes them.
    */
   private void readIndexFile(String fileName) throws IOException
   	{
	int i;
	FileInputStream istream;
	ObjectInputStream instream;

	try 
	{
	    istream = new FileInputStream(fileName);
	    instream = new ObjectInputStream(istream);
		numRecords = instream.readInt();
		
		// A count of zero leaves the previous summary and name lists as they were.
		if (numRecords == 0) return;
          
		// If the stream ends early, the entries read so far are kept and the remaining slots stay
		// null; the type filter skips null summaries.
		templateSummaryList_ = new TemplateSignatureSummary[numRecords];
		templateNames_ = new String[numRecords];
		for (i = 0; i < numRecords; i++) 
		{
			TemplateSignatureSummary templateSignatureSummary = (TemplateSignatureSummary) instream.readObject();
			templateSummaryList_[i] = templateSignatureSummary;
			templateNames_[i] = templateSignatureSummary.getTemplateName();
		}
	} catch (EOFException e2) 
	  {
		// A premature end of file is not critical. Continue processing.
	      stdlog_.debug("Num Records = " + numRecords);
	  } catch (IOException e) 
	  { 
	      // Read failures are logged and not rethrown, so initIndexFile completes with whatever
	      // was loaded.
	      stdlog_.error("Error opening index file:" + fileName + " " + e.getMessage());
	      e.printStackTrace(); 
	  } catch (ClassNotFoundException e) 
	  {
		stdlog_.debug("Class definition not found in index file");
		e.printStackTrace();
	  }
   }
	
   /**
    * Builds a summary for each .tsf file whose metadata loads without a critical status, writes
    * the count and then the summaries, and records failing file names in tmplErrList_.
    */
   public void writeIndexFile(String fileName) throws IOException {
   	final String[] fileList;
		
	String templateName;
		
        
		File dir = new File(tsfDirectory_);
       if (!dir.isDirectory()) {
			stdlog_.debug("No Such Directory " + tsfDirectory_);
           return;
		}

	final ExtFileList filter = new ExtFileList(tsfDirectory_, ".tsf");
       
		fileList = filter.getFileList();
		
         if (fileList == null) {
            stdlog_.debug(" No tsf files in the directory " + tsfDirectory_);
            return;
        }
		
		
        	 Vector<TemplateSignatureSummary> tmplSummList = new Vector<TemplateSignatureSummary>();
        	 Vector<String> tmplErrList = new Vector<String>();
        	 try
        	 {
        	     FileOutputStream ostream = new FileOutputStream(fileName);
                  ObjectOutputStream summaryStream = new ObjectOutputStream(ostream);
                  
                  for  (int i=0; i<fileList.length; i++)
                 {
                     // The template name is the file name up to its first dot, so "obs.acq.tsf"
                     // gives "obs".
                     templateName = fileList[i].substring(0,fileList[i].indexOf('.'));
                     
                     stdlog_.debug("Instrument " + dir.getName() + " Template " + templateName);
                     // The factory receives this instrument, whose fields init has already filled
                     // by the time initIndexFile runs.
                     TemplateSignatureMetaData tsMet = TemplateSignatureFactory.createTemplateMetaData(this, templateName);
                     if (tsMet != null && !tsMet.getCriticalStatus())
                     {
                        TemplateSignatureSummary tsSummary = new TemplateSignatureSummary();
                        tsSummary.setTemplateName(tsMet.getTemplateName());
                        tsSummary.setTemplateDesc(tsMet.getTemplateDesc());
                        tsSummary.setTemplateType(tsMet.getTemplateType());


                        tsSummary.setTemplateMode(tsMet.getMode());
                        tmplSummList.addElement(tsSummary);
                     } else
                     {
                        tmplErrList.addElement(fileList[i]);
                        stdlog_.debug("Critical Error in template " + fileList[i]);
                     }
                 }
                  // tmplErrList_ is replaced only after every file has been tried; if the output
                  // file cannot be opened, it keeps its previous contents.
                  tmplErrList_ = new String[tmplErrList.size()];
          		tmplErrList.copyInto(tmplErrList_);
        		  stdlog_.debug("!!!!!!!!!!!!!!! Writing out integer of size " + tmplSummList.size());
                  // The count is written after the loop, so it equals the number of good
                  // summaries, not the number of files.
                  summaryStream.writeInt(tmplSummList.size());
                  for (int p = 0; p < tmplSummList.size(); p++)
                  {
                      TemplateSignatureSummary sum = tmplSummList.elementAt(p);
                      summaryStream.writeObject(sum);
                  }
                 summaryStream.close();
			    } catch (IOException e) 
			    {
				e.printStackTrace();
				stdlog_.debug("Invalid output file " + e.getMessage());
			    }
        	 }
	
	/**
	 * Builds a readable report on the .isf file, named by the part after the last separator. A
	 * compile error or missing PAF lines end the report with only that section; otherwise it lists
	 * missing keywords, missing values and an unaccepted file type.
	 */
	public String toEngString()
	{
		StringBuffer buffer = new StringBuffer();
		int i;
		
	    int slashPos = instrumentFile_.lastIndexOf(File.separator) + 1;
	    String isfFile = instrumentFile_.substring(slashPos);
		buffer.append("Processing instrument: " + isfFile + "\n");
		
		if (getCriticalStatus())
		{
			buffer.append("A critical error has been found in the .isf file\n");
	        
	        if (compileErrorMsg_ != null)
	        {
	            buffer.append(compileErrorMsg_+"\n");
	            return buffer.toString();
	        } else if (pafLinesMissing_!= null && pafLinesMissing_.length > 0)
	        {
	            for (i = 0; i < pafLinesMissing_.length; i++) 
	            {
	                buffer.append("Mandatory Paf keyword missing " + pafLinesMissing_[i] + "\n");
	            }
	            return buffer.toString();
	        } else if (mandatoryKeywordsMissing_.size() > 0)
			{
				for(i=0; i<mandatoryKeywordsMissing_.size(); i++)
				{
					buffer.append("Mandatory keyword missing " + mandatoryKeywordsMissing_.elementAt(i) + "\n");
				}
			}	
			if (mandatoryValuesMissing_.size() > 0)
			{
				for(i=0; i<mandatoryValuesMissing_.size(); i++)
				{
					buffer.append("Mandatory value missing for keyword " + mandatoryValuesMissing_.elementAt(i) + "\n");
				}
			}
			if (!isValidFileType()) buffer.append("Set PAF.TYPE to Instrument Summary\n "+ fileType_);
		} else
		{	
			buffer.append("No critical errors in this instrument file");
		}
		return buffer.toString();
		
	}

	/**
	 * Lists name, telescope, version, file, each mode and each summary's own text; every entry in
	 * the summary list must be non-null.
	 */
	public String toString()
	 {
		 StringBuffer sb = new StringBuffer();
		 sb.append("Class Instrument\n");
		 sb.append("Instrument name="+instrumentName_+ "\n");
		 sb.append("Telescope="+telescopeName_+ "\n");
		 sb.append("Version="+version_+ "\n");
		 sb.append("Instrument filename="+instrumentFile_+ "\n");
	   String[] modes = getModes();
	   if (modes == null || modes.length == 0)
	   {
		  sb.append("<ERROR Instrument Class> No modes set for instrument\n");
	   } else
	   {
		  for (int i=0; i<modes.length; i++)
		  {
			  sb.append("Mode="+modes[i]+ "\n");
		  }
	   }
		for (int i=0; i<templateSummaryList_.length; i++)
		{
			TemplateSignatureSummary templateSummary = templateSummaryList_[i];
		 sb.append(templateSummary.toString());
		}
		return sb.toString();
	 }

    public InstrumentConstraintConfig[] getCsConfList()
    {
        return csConfList;
    }
    
    public InstrumentConstraintConfig[] getReadmeConfList()
    {
       return readmeConfList;
    }    

   
   /**
    * Names come in schema declaration order and are read from csConfList, so an init must have
    * filled it, or setCsConfList must have been called.
    */
   public String[] getCsProps() 
   {
      String[] csProps = new String[csConfList.length];
      for (int i=0; i<csConfList.length; i++)
      {
         csProps[i] = new String(csConfList[i].getName());
      }
      return csProps;
   }
   
   
   /**
    * Replaces the constraint list that getCsConfList and getCsProps read; the next init overwrites
    * it from the schema.
    */
   public void setCsConfList(InstrumentConstraintConfig[] configs)
   {
      this.csConfList = configs;
   }

    public String getLabelInstComment()
    {
        return labelInstComment;
    }

    public void setLabelInstComment(String string)
    {
        labelInstComment = string;
    }

    /**
     * True only when the comments file had a non-empty INST.LABEL, unless setInstComments has
     * overridden it.
     */
    public boolean hasInstComments()
    {
        return instComments;
    }

    public void setInstComments(boolean b)
    {
        instComments = b;
    }

 
}
