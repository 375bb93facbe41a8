/*
 * Loads an instrument summary (.isf) file through PafFile and splits its identifiers into
 * telescope, version, modes, an ordered data array and a lookup table, then reads a constraints
 * XML schema with Castor into an array of InstrumentConstraintConfig. Separately, initIndexFile
 * keeps a serialized index of the template (.tsf) files in the same directory. It rebuilds the
 * index when it is stale and the directory is writable, then reads it back into the template
 * summary list and name array. The constructors run init, which stops early when PafFile reports a
 * compile error or missing PAF lines. refreshRequired compares the file timestamp with the one
 * init captured, and refreshInstrument reruns init. The validation methods fill vectors that
 * getCriticalStatus and toEngString report on, so they must be called before those two give a full
 * report.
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

/*
 * Instrument is the main class in the xml config package.
 * It queries either all the .tsf files, or an index file (if it exists)
 * in order to obtain a list of available templates.
 * It is also created from the .isf file
 * for a given instrument and provides access to the constituent data
 *
 */
public class Instrument {

	/**
	 * 
	 * Main class constructor
	 * Uses the default.isf file inside the given directory
	 * @param tsfDirectory  the directory in which the .tsf files reside that are to
	 * be loaded into the Template Summary List
	 */
	public Instrument(String tsfDirectory) throws IOException, IllegalArgumentException {
		// Uses default.isf inside the given directory, so "/tsf" on Unix gives "/tsf/default.isf".
		this(tsfDirectory, tsfDirectory+File.separator+"default.isf");
	}
	
	/**
	 * Both paths are stored before init because init reads them. Throws IOException when the
	 * directory is unreadable and IllegalArgumentException when it is not a directory.
	 */
	public Instrument(String tsfDirectory_, String instrumentFile_) throws IOException, IllegalArgumentException {
		this.instrumentFile_ = instrumentFile_;
		this.tsfDirectory_ = tsfDirectory_;
		init();
	}
	
	/**
	 * Each call rebuilds instrumentValues_ but reuses pafFile_ state from a fresh PafFile. An
	 * early return is not an exception, so callers learn of a PAF failure only through
	 * getCriticalStatus or toEngString.
	 */
	private void init() throws IOException, IllegalArgumentException {
		File instr = new File(instrumentFile_);
		// The timestamp is taken before parsing, so refreshRequired measures against the moment of
		// load. File.lastModified gives 0 for a missing file.
		lastModified_ = instr.lastModified();
		pafFile_ = new PafFile(instrumentFile_);
		instrumentValues_ = new Hashtable();
		
		compileErrorMsg_ = pafFile_.getCompileErrorMsg();
		// On a compile error or missing lines, instrumentName_, fileType_, instrumentData_ and
		// csConfList keep their previous values, or stay null on a first load.
		if( compileErrorMsg_ != null && compileErrorMsg_.length() > 0 )
			return;
		pafLinesMissing_ = pafFile_.getPafLinesMissing();
    if( pafLinesMissing_ != null && pafLinesMissing_.length > 0 )
			return;
		instrumentName_ = pafFile_.getPafName();
		fileType_ = pafFile_.getPafType();
		// This runs before the directory checks, so telescope, version and modes are set even when
		// the directory check then throws.
		setValuesFromIdentifierList();
		// The directory must exist and be readable before the constraints are loaded. Otherwise
		// the exception leaves the constructor or is swallowed by refreshInstrument.
		File tsf = new File(tsfDirectory_);
		if( tsf != null && tsf.isDirectory() ) {
			if( !tsf.canRead() )
				throw new IOException("No read access righs to directory "+tsfDirectory_);
			// generate the constraints from the constraints.xsd schema file
			initConstraints();
		}
		else {
			throw new IllegalArgumentException("No Such Directory "+tsfDirectory_);
		}

	}
	
	/**
	 * Looks first in tsfDirectory/constraints/constraints.xsd, then in config/constraints.xsd
	 * relative to the working directory. Throws FileNotFoundException when neither exists.
	 */
	private void initConstraints() throws IOException { 
		stdlog_.debug("Begin Test");
		File file = new File(tsfDirectory_+File.separator+"constraints"+File.separator+"constraints.xsd");
		if( !file.exists() )
			file = new File("config"+File.separator+"constraints.xsd");
		if( !file.exists() ) {
			throw new FileNotFoundException("Constraint file unavaialve");
		}
		stdlog_.debug("Abs Path "+file.getAbsolutePath());
		SchemaReader sr = new SchemaReader(new InputSource(file.getAbsolutePath()));
		Schema schema = sr.read();
		// The complex type of the top-level Constraints element holds the groups whose child
		// elements each become one constraint config.
		ElementDecl element = schema.getElementDecl("Constraints");
		Enumeration simpleTypes = schema.getSimpleTypes();
		// Indexes every top-level simple type by name so that each constraint's TypeInfo type can
		// be resolved to its facets below.
		HashMap map = new HashMap();
		while( simpleTypes.hasMoreElements() ) {
			SimpleType type = (SimpleType)simpleTypes.nextElement();
			map.put(type.getName(), type);
		}
		String name = element.getName();
		Vector iccList = new Vector();
		XMLType xmlType = element.getType();		
		if( xmlType instanceof ComplexType ) {
			ComplexType complexType = (ComplexType)xmlType;
			ElementDecl currentElement = null;
			Enumeration groups = complexType.enumerate();
			while( groups.hasMoreElements() ) {
				Group currentGroup = (Group)groups.nextElement();
				Enumeration elements = currentGroup.enumerate();
				while( elements.hasMoreElements() ) {
					InstrumentConstraintConfig icc = new InstrumentConstraintConfig();
					currentElement = (ElementDecl)elements.nextElement();
					XMLType elementType = currentElement.getType();
					// Only complex-typed children produce a config. Each one must declare
					// TypeInfo, Labels and DBCOLUMN; FKCOLUMN, FKTABLE and PAFKEYWORD are optional
					// and stay unset when absent.
					if(elementType instanceof ComplexType ) {
						ComplexType irec = (ComplexType)elementType;
						icc.setName(currentElement.getName());
						ElementDecl dbType = irec.getElementDecl("TypeInfo");
						elementType = dbType.getType();
						// Records the name of the base the TypeInfo type restricts, for example
						// the name of xs:string when TypeInfo restricts it.
						String name2 = elementType.getBaseType().getName();
						icc.getMetaData().setBaseType(name2);
						icc.getMetaData().setDefaultValue(dbType.getDefaultValue());
						// Facets are taken from the named top-level simple type found in the map,
						// so TypeInfo must refer to a named type declared at schema level.
						SimpleType simpleType = (SimpleType)map.get(elementType.getName());
						Enumeration e = simpleType.getFacets();
						Vector allowedValuesVec = new Vector();
						while( e.hasMoreElements() ) {
							Facet facet = (Facet)e.nextElement();
							// minInclusive and maxInclusive go through the Double constructor, so
							// a non-numeric facet value throws NumberFormatException. A later
							// pattern facet replaces an earlier one, and enumeration values
							// accumulate in schema order.
							if( facet.getName().equals("minInclusive") )
								icc.getMetaData().setMinInclusive(new Double(facet.getValue()));
							if( facet.getName().equals("maxInclusive") )
								icc.getMetaData().setMaxInclusive(new Double(facet.getValue()));
							if( facet.getName().equals("pattern") ) {
								icc.getMetaData().setPattern(facet.getValue());
							}
							if( facet.getName().equals("enumeration") ) {
								allowedValuesVec.addElement(facet.getValue());
							} 
							stdlog_.debug("Instrument configuration "+icc.getMetaData().getMinExclusive());
							// The allowed values are re-set after every facet from the accumulated
							// vector. After the loop they hold all enumeration facets, or an empty
							// array when there are none.
							String [] allowedValues = new String[allowedValuesVec.size()];
							allowedValuesVec.copyInto(allowedValues);
							icc.getMetaData().setAllowedValues(allowedValues);
						}
						stdlog_.debug("Instrument "+icc.getMetaData().getMinExclusive());
						ElementDecl e2 = irec.getElementDecl("Labels");
						icc.setLabel(e2.getFixedValue());
						e2 = irec.getElementDecl("DBCOLUMN");
						icc.setDbColumn(e2.getFixedValue());
						e2 = irec.getElementDecl("FKCOLUMN");
						if( e2 != null )
							icc.setFkColumn(e2.getFixedValue());
						e2 = irec.getElementDecl("FKTABLE");
						if( e2 != null )
							icc.setFkTable(e2.getFixedValue());
						e2 = irec.getElementDecl("PAFKEYWORD");
						if( e2 != null )
							icc.setPafKeyword(e2.getFixedValue());
						iccList.addElement(icc);
					}
				}
			}
		}
		// Replaces the whole list on each successful init. Order follows group order, then element
		// order within each group.
		csConfList = new InstrumentConstraintConfig[iccList.size()];
		iccList.copyInto(csConfList);

	}

	/**
	 * Method refreshRequired
	 * 
	 * Check to determine whether thes isf file has changed, and therefore needs to be reloaded.
	 */
	public boolean refreshRequired() {
		// Any difference counts as a change, newer or older, including the 0 reported once the
		// file has been deleted.
		File instr = new File(instrumentFile_);
		return instr.lastModified() != lastModified_;
	}
	
	/**
	 * Name and version are read before init because init can overwrite them. A failed reload is
	 * removed from the InstrumentList singleton under the old keys.
	 */
	public boolean refreshInstrument() {
		String instrName = getInstrumentName();
		float version = getVersionNumber();
	  boolean refreshed = false;
		try {
			// An early return inside init for PAF errors throws nothing, so it still counts as
			// refreshed.
			init();
			refreshed = true;
		}
		catch(IOException ioe) { }
    catch(IllegalArgumentException iae) { }

    if( !refreshed ) {
			InstrumentList.getInstance().removeInstrument(instrName, version);
		}
		return refreshed;
	}
	
	/**
	 * Method isIndexOutOfDate
	 * 
	 * Utility method to indicate whether the GUI file index for the instrument needs to
	 * be updated, and cannot be as the user does not have sufficient privileges.
	 * 
	 * @return boolean
	 */
	public boolean isIndexOutOfDate() {
		// Set only by initIndexFile, when a rebuild is needed but the directory is not writable.
		// Once set, it is never reset to false.
		return indexOutOfDate_;
	}
	
	/**
	 * True when the last writeIndexFile rejected any template or the summary list is empty.
	 * tmplErrList_ is filled only by writeIndexFile, so after reading an up-to-date index it stays
	 * empty.
	 */
	public boolean hasInvalidTemplates() {
		for( int i=0; i<tmplErrList_.length; i++ ) {
			stdlog_.debug("MIPS error: "+i+" "+tmplErrList_[i]);
		}
		if( tmplErrList_.length > 0 || templateSummaryList_.length<=0 )
			return true;
		else
			return false;
	}
	
	/**
	 * True only when an "exectime" subdirectory exists and ExtFileList finds at least one .tcl
	 * file in it.
	 */
	public boolean hasExecTimeCalc() {
		File f = new File(tsfDirectory_+File.separator+"exectime");
		if( f.exists() && f.isDirectory() ) {
			stdlog_.debug("Directory  "+f);
			ExtFileList extList = new ExtFileList(f.getAbsolutePath(),".tcl");
			if( extList.getFileList().length > 0 ) {
				stdlog_.debug("Filelist > 0");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method initIndexFile
	 * 
	 * Initialise the summary index used by the GUI for a particular instrument. If the
	 * index is out of date, first rebuild, using the writeIndexFile method.
	 */
	public void initIndexFile() throws IOException {
		// The index is stale when it is missing, older than the directory itself (whose time
		// changes as files are added or removed), or older than any .tsf file. For example, an
		// index written at 100 with a .tsf touched at 150 is rebuilt.
		boolean indexOutOfDate = false;
		File t = new File(tsfDirectory_);
		String indexFile =  tsfDirectory_+File.separator+"summary.idx";
		File f = new File(indexFile);
		if( f.exists() ) {
			if( f.lastModified() < t.lastModified() )
				indexOutOfDate = true;
			else {
				File [] files = new ExtFileList(tsfDirectory_,".tsf").getFileHandles();
				for( int i=0; i<files.length; i++ ) {
					if( files[i].lastModified() > f.lastModified() )
						indexOutOfDate = true;
				}
			}
		}
		else
			indexOutOfDate = true;
		if( indexOutOfDate ) {
			// Rebuilds only when the directory is writable. Otherwise the flag is raised and the
			// stale index is still read.
			if( t.canWrite() )
				writeIndexFile(indexFile);
			else
				indexOutOfDate_ = true;
		}
		// If no index exists, readIndexFile logs the open failure and leaves the summary list and
		// names as they were.
		readIndexFile(tsfDirectory_+File.separator+"summary.idx");
	}
	
	/**
	 * Appends to a vector that nothing in this class clears, not even init, so repeated calls add
	 * duplicate entries.
	 */
	public void setMandatoryKeywordsMissing() {
		Vector idVector = pafFile_.getIdVector();
		if( !containsIdentifier(idVector, "TELESCOPE") )
			mandatoryKeywordsMissing_.addElement("TELESCOPE");
		if( !containsIdentifier(idVector, "VERSION") )
			mandatoryKeywordsMissing_.addElement("VERSION");
	}
	
	/**
	 * Only the two exact, case-sensitive spellings are accepted; a null type is rejected.
	 */
	public boolean isValidFileType() {
		if( fileType_ == null || fileType_.length() < 0 )
			return false;
		if( fileType_.equals("Instrument Summary") || fileType_.equals("Instrument Summmary") )
			return true;
		else
			return false;
	}
	
	/**
	 * Records each of PAF.TYPE and PAF.NAME that is absent from the PAF identifier vector. Entries
	 * accumulate across calls, as in setMandatoryKeywordsMissing.
	 */
	public void setManadatoryValues() {
		Vector idVector = pafFile_.getIdVector();
		for( int i=0; i<mandatoryInstrumentValues.length; i++ ) {
			if( !containsIdentifier(idVector, mandatoryInstrumentValues[i]) )
				mandatoryValuesMissing_.addElement(mandatoryInstrumentValues[i]);
		}
	}

	/**
	 * Linear scan using an exact, case-sensitive identifier match. Null entries are skipped, and
	 * an empty vector gives false.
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
	 * A compile error or missing PAF lines decides at once. Otherwise a recorded missing keyword
	 * or value, or an unaccepted PAF.TYPE, makes the status critical.
	 */
	public boolean getCriticalStatus() {
		
		if( compileErrorMsg_ != null && compileErrorMsg_.length() > 0 )
			return true;
    if( pafLinesMissing_ != null && pafLinesMissing_.length > 0 )
			return true;
		if( mandatoryValuesMissing_.size() > 0 			||
        mandatoryKeywordsMissing_.size() > 0 ||
				!isValidFileType() ||
        pafLinesMissing_.length > 0  ) 
			return true;
		return false;
	}
	
	public boolean mandatoryValuesMissing() {
	  if( mandatoryValuesMissing_.size() > 0 )
			return false;
		return true;
	}
	
	public boolean mandatoryKeywordsMissing() {
		if( mandatoryKeywordsMissing_.size() > 0 )
			return false;
		return true;
	}

	public boolean isValidInstrumentName() {
		if( !instrumentName_.equals("Instrument Summary") )
			return false;
		return true;
	}
	
	public PafFile getPafFile() {
		return pafFile_;
	}
	
	public String[] getPafLinesMissing() {
    return pafFile_.getPafLinesMissing();
  }
	
	public boolean hasMasks() {
		return false;
	}
	
	/**
	 * Linear search over instrumentData_ that returns the first identifier matching exactly, ALIAS
	 * entries included, or null when none matches.
	 */
	public String queryComponent(String identifier) {
		PafData [] data = pafFile_.getIdentifierList();
		for( int i=0; i<instrumentData_.length; i++ ) {
			if( instrumentData_[i].getIdentifier().equals(identifier) )
				return instrumentData_[i].getValue();
		}
		return null;
	}
	
	/**
	 * getInstrumentRange
	 * 
	 * For a given instrument, find how the entry templateName behaves (for those mode or detector
	 * entries)
	 * @param templateName  the name of either an ILS2 button, or a template mode
	 * @param templateType  optional suffix appended to templateName when matching values
	 * @return  the value stored for the matching identifier, or null if none is found
	 */
	public String getInstrumentRange(String templateName, String templateType) {
		boolean foundTemplate = false;
		String id = null;
		String composedTemplateName = null;
		int length = instrumentData_.length;
		// The composed form is built only for a non-empty type, for example "IMG" with "FAST"
		// gives "IMG FAST".
		if( templateType != null && templateType.length() > 0 )
			composedTemplateName = templateName+" "+templateType;
		// Scans in file order. An identifier equal to templateName stops at once. Otherwise a
		// non-empty value equal to templateName or to the composed name matches, and an identifier
		// ending in ALIAS is cut back to the part before its last dot.
		for( int i=0; i < length; i++ ) {
			String currentValue = instrumentData_[i].getValue();
			id = instrumentData_[i].getIdentifier();			
			if( id.equals(templateName) ) {
				foundTemplate = true;
				break;
			}
			else if( currentValue != null && currentValue.length() > 0 ) {
				if( currentValue.equals(templateName) )
					foundTemplate = true;
				else if( composedTemplateName!=null && currentValue.equals(composedTemplateName) )
					foundTemplate = true;
				if( id.endsWith("ALIAS") )
					id = id.substring(0,id.lastIndexOf('.'));
				if( foundTemplate )
					break;
			}
		}
		if( foundTemplate == true  ) {
			// instrumentValues_ holds no ALIAS identifiers, which is why the identifier was
			// trimmed. For example, "INS.M1.ALIAS" with value "IMG" and templateName "IMG" looks
			// up "INS.M1".
			PafData pd = (PafData)instrumentValues_.get(id);
			if( pd != null )
				return pd.getValue();
		}
		return null;
	}
		
	
	/**
	 * Method getModes
	 * 
	 * @return String []
	 */
	public String [] getModes() {
		
		return modes_;
	}

	/**
	 * Method getInstrumentName
	 * 
	 * @return String
	 */
	public String getInstrumentName() {
		return instrumentName_;
	}
	
	public String getTSFDirectory() {
		return tsfDirectory_;
	}
	
	public String getCCDWindow(String windowAlias) {
		
		String value;
		String windowName = null;
		boolean found = false;
		if( instrumentData_ == null )
			stdlog_.debug("No instrument data");
		for( int i=0; i < instrumentData_.length; i++ ) {
			// The result is the value of the last identifier ending in CCD.WINDOW, or null when
			// there is none.
			if( instrumentData_[i].getIdentifier().endsWith("CCD.WINDOW") )
				windowName = instrumentData_[i].getValue();
			value = instrumentData_[i].getValue();
			if( value != null ) {
				if( value.startsWith("getCCDWINDOW") && value.endsWith(windowAlias) ) {
					found = true;
				}
			}
			else
				stdlog_.debug("Error no data for id "+instrumentData_[i].getIdentifier());
		}
		return windowName;
	}

	/**
	 * Method getTelescopeName
	 * 
	 * @return String
	 */
	public String getTelescopeName() {
		return telescopeName_;
	}

	/**
	 * Method getTemplateSummaryList
	 * 
	 * @return TemplateSignatureSummary []
	 */
	
	public TemplateSignatureSummary [] getTemplateSummaryList() {
		return templateSummaryList_;
	}
	
	public void setTemplateSummaryList(TemplateSignatureSummary [] summary) {
		// summary must be non-null, because its length is logged before it is stored.
		stdlog_.debug("MIPS (" +getInstrumentName()+") setTemplateSummaryList: "+ summary.length);
		templateSummaryList_ = summary;
	}
	
	/**
	 * Method getTemplateDesc
	 * 
	 * @return String
	 */
	public String getTemplateDesc(String templateName) {
		// Returns the description of the first summary whose name matches exactly, or null.
		for( int i=0; i<templateSummaryList_.length; i++ ) {
			if( templateName.equals(templateSummaryList_[i].getTemplateName()) ) {
				return templateSummaryList_[i].getTemplateDesc();
			}
		}
		return null;
	}
	
	/**
	 * Method getTemplateSummaryList
	 * 
	 * @return TemplateSignatureSummary []
	 */
	public TemplateSignatureSummary [] getTemplateSummaryList(String templateType) {
		int counter = 0;
		TemplateSignatureSummary [] templateSummary;
		// An empty type returns the stored array itself rather than a filtered array.
		if( templateType.length() == 0 ) {
			return templateSummaryList_;
		}
		templateSummary = null;
		// The scratch array is sized by numRecords from the last index read. Matching entries must
		// not outnumber it; with numRecords 5 and three "science" entries, the result has length
		// 3.
		TemplateSignatureSummary [] summaryList = new TemplateSignatureSummary[numRecords];
		for( int i=0; i < templateSummaryList_.length; i++ ) {
			TemplateSignatureSummary current = templateSummaryList_[i];
			if( current == null ) {
				stdlog_.debug("Null value found");
				continue;
			}
			if( templateType.equals(current.getTemplateType()) ) {
				summaryList[counter] = current;
				counter++;
			}
		}

		templateSummary = new TemplateSignatureSummary[counter];
		for( int i=0; i<counter; i++ ) {
			templateSummary[i] =summaryList[i];
		}

		return templateSummary;
	}
	
	/**
	 * The argument is matched against each summary's template type, not its mode. An empty string
	 * yields the names of all entries.
	 */
	public String [] getTemplateNames(String mode) {
		String []templateNames = null;

		TemplateSignatureSummary [] templateSummaryList = getTemplateSummaryList(mode);
		if( templateSummaryList != null ) {
			templateNames = new String[templateSummaryList.length];
			for( int i=0; i< templateSummaryList.length; i++ ) {
				templateNames[i] = templateSummaryList[i].getTemplateName();
			}
		}
		return templateNames;
	}
	
	public String [] getTemplateNames() {
		// Null until readIndexFile reads a header with a non-zero count.
		return templateNames_;
	}
	
	private void setInstrumentFile(String fileName) {
		instrumentFile_ = fileName;
	}
	
	public long getLastModified() {
		return lastModified_;
	}
	
	/**
	 * Method getInstrumentFile
	 * 
	 * @return String
	 */
	public String getInstrumentFile() {
		return instrumentFile_;
	}

	/**
	 * Method setTelescopeName
	 * 
	 * @param telescopeName_
	 */
	private void setTelescopeName(String telescopeName_) {
		this.telescopeName_ = telescopeName_;
	}

	/**
	 * Method setInstrumentName
	 * 
	 * @param instrumentName_
	 */
	private void setInstrumentName(String instrumentName_) {
		this.instrumentName_ = instrumentName_;
	}

	/**
	 * Method setModes
	 * 
	 * @param modes
	 */
	private void setModes(String modes) {
		Vector tokens = new Vector();
		// Splits on StringTokenizer's default whitespace delimiters, so "IMG SPEC  POL" gives
		// three modes, and an empty string gives a zero-length array.
		StringTokenizer st = new StringTokenizer(modes);
		while( st.hasMoreElements() )
			tokens.addElement(new String(st.nextToken()));
		modes_ = new String[tokens.size()];
		tokens.copyInto(modes_);
	}

	/**
	 * Method getVersion
	 * 
	 * @return String
	 */
	public String getVersion() {
		return version_;
	}
	
	public float getVersionNumber() {
		return versionNumber_;
	}


	/**
	 * Method setVersion
	 * 
	 * @param version
	 */
	private void setVersion(String version) {
		version_ = version;
		// "1.5" gives 1.5 and "v2" gives -1. A null version leaves the previous number unchanged.
		if( version_ != null ) {
		  try {
        Float vNo = new Float(version_);
				versionNumber_ = vNo.floatValue();
		  }
			catch(NumberFormatException nfe) {
			  versionNumber_ = -1;
		  }
		}
	}
	
	public boolean hasValidVersion() {
		// Any negative number is invalid, including the initial -1 kept when no VERSION was read.
		return ( versionNumber_ >= 0 );
	}
	
  /**
   * TELESCOPE and VERSION set fields only, and identifiers starting with PAF are dropped. Every
   * other identifier, MODES included, joins instrumentData_ in file order. All but ALIAS
   * identifiers are also keyed in instrumentValues_, where a later duplicate replaces an earlier
   * one.
   */
  protected void setValuesFromIdentifierList() {
		PafData [] identifierList = pafFile_.getIdentifierList();
		Vector dataVector = new Vector();
		for( int i=0; i<identifierList.length; i++ ) {
			String id = identifierList[i].getIdentifier();
			String value = identifierList[i].getValue();
			if( id.equals("TELESCOPE") ) {
				setTelescopeName(identifierList[i].getValue());
			}
			else if( id.equals("VERSION") )
				setVersion(identifierList[i].getValue());
			else if( !id.startsWith("PAF") ) {
				if( id.equals("MODES") )
					setModes(identifierList[i].getValue());
					
				dataVector.addElement(identifierList[i]);
				if( !id.endsWith("ALIAS") )
					instrumentValues_.put(id,identifierList[i]);
							
			}
		}
		instrumentData_ = new PafData[dataVector.size()];
		dataVector.copyInto(instrumentData_);
	}
	
	/**
	 * Reads the layout writeIndexFile produces: an int count followed by that many serialized
	 * TemplateSignatureSummary objects. IOException and ClassNotFoundException are logged here,
	 * not passed to the caller.
	 */
	private void readIndexFile(String fileName) throws IOException {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Start file read
		try {
			fis = new FileInputStream(fileName);
			ois = new ObjectInputStream(fis);
			numRecords = ois.readInt();
			// A zero count leaves the summary list and names as they were, initially an empty
			// array and null.
			if( numRecords == 0 )
				return;
			templateSummaryList_ = new TemplateSignatureSummary[numRecords];
			templateNames_ = new String[numRecords];
			for( int i=0; i<numRecords; i++ ) {
				TemplateSignatureSummary current = (TemplateSignatureSummary)ois.readObject();
				templateSummaryList_[i] = current;
				templateNames_[i] = current.getTemplateName();
			}
		} catch (EOFException eof) {
			stdlog_.debug("Num Records = "+numRecords);
		} catch (IOException e) {
			stdlog_.error("Error opening index file:"+fileName+" "+e.getMessage());
			e.printStackTrace();
		} catch (ClassNotFoundException cnf) {
			stdlog_.debug("Class definition not found in index file");
			cnf.printStackTrace();
		}
	}
		 
	/**
	 * For each .tsf file, TemplateSignatureFactory builds metadata from the name up to the first
	 * dot, so "IMG_acq.v2.tsf" gives "IMG_acq". A null or critical result goes to the error list
	 * instead of the index.
	 */
	public void writeIndexFile(String outputFile) throws IOException {
		Vector tmplVector = new Vector();
		Vector tmplErrVector = new Vector();
		File t = new File(tsfDirectory_);
		// These early returns write no file and leave tmplErrList_ unchanged.
		if( !t.isDirectory() ) {
			stdlog_.debug("No Such Directory "+tsfDirectory_);
			return;
		}
		ExtFileList extList = new ExtFileList(tsfDirectory_,".tsf");
		String []fileList = extList.getFileList();
		if( fileList == null ) {
			stdlog_.debug(" No tsf files in the directory "+tsfDirectory_);
			return;
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
	 
		/* Write to disk with FileOutputStream */
		try {
			fos = new FileOutputStream(outputFile);
			oos = new ObjectOutputStream(fos);
			// First, open up each TSF file and test for validity.
			// If valid, add to condensed summary file
			for( int i=0; i<fileList.length; i++ ) {
				String tf = fileList[i].substring(0,fileList[i].indexOf('.'));
				stdlog_.debug("Instrument "+t.getName()+" Template "+tf);
				TemplateSignatureMetaData sig = TemplateSignatureFactory.createTemplateMetaData(this,tf);
				if( sig == null || sig.getCriticalStatus() ) {
					tmplErrVector.addElement(fileList[i]);
					stdlog_.debug("Critical Error in template "+ fileList[i]);
					continue;
				}
				TemplateSignatureSummary tss = new TemplateSignatureSummary();
				tss.setTemplateName(sig.getTemplateName());
				tss.setTemplateDesc(sig.getTemplateDesc());
				tss.setTemplateType(sig.getTemplateType());
				tss.setTemplateMode(sig.getMode());
				tmplVector.addElement(tss);
		  }
			// The error list is replaced only when the output stream opened, so an unwritable path
			// keeps the previous list.
			tmplErrList_ = new String[tmplErrVector.size()];
			tmplErrVector.copyInto(tmplErrList_);
			stdlog_.debug("!!!!!!!!!!!!!!! Writing out integer of size "+tmplVector.size());
			// The count must come before the objects, because readIndexFile sizes its arrays from
			// it.
			oos.writeInt(tmplVector.size());
			for( int i=0; i<tmplVector.size(); i++ ) {
				oos.writeObject((TemplateSignatureSummary)tmplVector.elementAt(i));
			}
			oos.close();
		} catch (IOException e) {
		  e.printStackTrace();
			stdlog_.debug("Invalid output file " + e.getMessage());
		}
	
	}
	
	/**
	 * A compile error or missing PAF lines end the report at once. Otherwise every recorded
	 * missing keyword and value is listed, followed by the file type when it is not accepted.
	 */
	public String toEngString() {
		String fileName;
		StringBuffer sb = new StringBuffer();
		int index = instrumentFile_.lastIndexOf(File.separator);
		fileName = instrumentFile_.substring(index+1);
		sb.append("Processing instrument: "+fileName+"\n");
		// Missing keywords and values appear only if setMandatoryKeywordsMissing and
		// setManadatoryValues ran first.
		if( getCriticalStatus() ) {
			sb.append( "A critical error has been found in the .isf file\n" );
			if( compileErrorMsg_ != null ) {
				sb.append(compileErrorMsg_+"\n");
				return sb.toString();
			}
		  else if( pafLinesMissing_ != null && pafLinesMissing_.length > 0 ) {
				for( int i=0; i<pafLinesMissing_.length; i++ )
					sb.append("Mandatory Paf keyword missing "+pafLinesMissing_[i]+"\n");
				return sb.toString();
			}
			if( mandatoryKeywordsMissing_.size() > 0 ) {
				for( int i=0; i<mandatoryKeywordsMissing_.size(); i++ )
					sb.append("Mandatory keyword missing "+(String)mandatoryKeywordsMissing_.elementAt(i)+"\n");
			}
			if( mandatoryValuesMissing_.size() > 0 ) {
				for( int i=0; i<mandatoryValuesMissing_.size(); i++ )
					sb.append("Mandatory value missing for keyword "+(String)mandatoryValuesMissing_.elementAt(i)+"\n");
			}
			if( !isValidFileType() ) {
				sb.append("Set PAF.TYPE to Instrument Summary\n "+fileType_);
			}
		}
		else 
			sb.append("No critical errors in this instrument file");
		return sb.toString();
	}

	/**
	 * Method toString
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Class Instrument\n");
		sb.append("Instrument name="+instrumentName_+"\n");
		sb.append("Telescope="+telescopeName_+"\n");
		sb.append("Version="+version_+"\n");
		sb.append("Instrument filename="+instrumentFile_+"\n");
		// Prints an error line when no MODES identifier was read; otherwise one line per mode,
		// followed by each summary's own text.
		String []modes = getModes();
		if( modes == null || modes.length == 0 )
			sb.append( "<ERROR Instrument Class> No modes set for instrument\n");
		else {
			for( int i=0; i<modes.length; i++ )
				sb.append("Mode="+modes[i]+"\n");
		}
		for( int i=0; i<templateSummaryList_.length; i++ ) {
			sb.append(templateSummaryList_[i].toString());
		}
		
		return sb.toString();
	}
	
	protected PafFile pafFile_;
	
	// Telescope name
	private String telescopeName_;
	
	// ISF version
	private String version_;
	
	/**
	 * -1 means that no VERSION was read or that it did not parse as a float.
	 */
	private float versionNumber_ = -1;
	
	// Instrument name
	private String instrumentName_;
	
	// Path to ISF file
	private String instrumentFile_;
	
	// TSF directory
	private String tsfDirectory_;
	
	// Mode list
	private String []modes_ = null;
	
	/**
	 * After readIndexFile it runs parallel to templateSummaryList_, position by position.
	 */
	private String [] templateNames_= null;
	
	// Summary list
	private TemplateSignatureSummary[] templateSummaryList_ = new TemplateSignatureSummary[0];
	
	/**
	 * The header count from the last index read. It also sizes the scratch array in
	 * getTemplateSummaryList.
	 */
	private int numRecords;
	
	// Instrument Identifier List
	private PafData []instrumentData_;
	
	// PAF type from ISF file
	private String fileType_;
	
	// Hashtable of instrument specific identifiers keyed by identifier
	private Hashtable instrumentValues_;
	
	// Is the index file out of date and unable to be updated
	private boolean indexOutOfDate_ = false;
	
	/**
	 * One log4j logger shared by all instances.
	 */
	private static Logger stdlog_ = Logger.getLogger(Instrument.class);

	private static final String rcsid = "$Id: Instrument.java,v 1.37 2004/07/04 23:52:17 developer Exp $";
	
	// identifiers to be present within a PAF file
	private static final String[] mandatoryInstrumentValues = {"PAF.TYPE", "PAF.NAME" };
	
	// list of template files which have errors, if any
	private String[] tmplErrList_ = new String[0];
    
	/**
	 * Filled only by setMandatoryKeywordsMissing and read by getCriticalStatus and toEngString.
	 */
	private Vector mandatoryKeywordsMissing_ = new Vector();
	
	private Vector mandatoryValuesMissing_ = new Vector();
	
	/**
	 * Replaced by initConstraints on each init that reaches the schema, or by setCsConfList; null
	 * until then.
	 */
	private InstrumentConstraintConfig [] csConfList;
	
	/**
	 * The ISF modification time captured by init, and the value refreshRequired compares against.
	 */
	private long lastModified_;

  /**
   * Copied from PafFile in init. A non-empty array stops init and marks the instrument critical.
   */
  private String [] pafLinesMissing_;

  public static final String [] instrumentTypes = { "science", "calib", "test" };

  /**
   * A non-empty message means PafFile could not parse the ISF, and init returned before reading
   * any identifiers.
   */
  private String compileErrorMsg_;
	
  public InstrumentConstraintConfig[] getCsConfList() {
    return csConfList;
  }

  public void setCsConfList(InstrumentConstraintConfig [] csConfList) {
    this.csConfList = csConfList;
  }

}
