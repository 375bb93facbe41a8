/*
 * Loads an instrument summary file in PAF format together with the metadata files kept beside it
 * in a template directory, and answers queries about the instrument and its templates.
 * Construction runs init, which parses the file and stops early on a compile error or missing
 * lines. Otherwise it sorts the identifiers into telescope, version, modes and a lookup table,
 * then reads constraint, readme, comment and default-config data from fixed subdirectories. A
 * separate call to initIndexFile rebuilds or reads a serialized index of the directory's .tsf
 * templates, which fills the template list and the sorted name list. Each validateX method looks
 * up a constraint config by name and returns null when the value passes or the constraint is
 * absent, or else a message; refreshRequired and refreshInstrument compare the file's timestamp
 * and rerun init.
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
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.domain.phase2.Baseline;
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
 * Most instance fields are declared at the end of the class; init overwrites them in place, so a
 * refresh changes what the getters return.
 */
public class Instrument 

{

	private static Logger stdlog_ = Logger.getLogger(Instrument.class);
	
	/**
	 * Lines the PAF parser reports as missing; a non-empty array makes init return before any
	 * identifier is read and makes getCriticalStatus report true.
	 */
	private String[] pafLinesMissing_;
	/**
	 * Set from the INST.LABEL keyword of comments/comments.cf.
	 */
	private String labelInstComment;
	/**
	 * init only ever sets this to true, never back to false, so once a non-empty label has been
	 * seen it stays true across refreshInstrument calls unless the setter is used.
	 */
	private boolean instComments = false;

	/**
	 * The default instrument file is default.isf directly inside the directory, so "dir" becomes
	 * "dir" + separator + "default.isf".
	 */
	public Instrument (String tsfDirectory)
		throws IOException, IllegalArgumentException

	{
		this (tsfDirectory, tsfDirectory + File.separator + "default.isf");
	}

	public Instrument (String tsfDirectory, String instrumentFile)
		throws IOException, IllegalArgumentException
		 
	{
		// Both fields must be assigned before init, which reads them to find the file and the
		// metadata subdirectories.
		instrumentFile_ = instrumentFile;
		tsfDirectory_ = tsfDirectory;

		init();
	}

	/**
	 * Steps run in a fixed order: timestamp, parse, early return on PAF errors, identifier split,
	 * directory checks, then the metadata files. On an early return the name, version, type and
	 * constraint lists keep their previous values (null on first load). A missing or non-directory
	 * path raises IllegalArgumentException and an unreadable one IOException, but only after the
	 * identifiers have been stored.
	 */
	private void init() 
			throws IOException, IllegalArgumentException
	{
		// Recorded first so refreshRequired compares against the time of this load;
		// File.lastModified gives 0 for a file that does not exist.
		lastModified_ = new File ( instrumentFile_ ).lastModified();

		pafFile_ = new PafFile ( instrumentFile_ );
		
		// A new table on every init, so a refresh drops keys that vanished from the file;
		// instrumentData_ is rebuilt likewise by setValuesFromIdentifierList.
		instrumentValues_ = new Hashtable<String, PafData>();

		// A compile error leaves the rest of the instance unparsed; getCriticalStatus and
		// toEngString then report the message.
		compileErrorMsg_ = pafFile_.getCompileErrorMsg();
		if ( compileErrorMsg_ != null && compileErrorMsg_.length() > 0 )
			return;

		pafLinesMissing_ = pafFile_.getPafLinesMissing();
		if ( pafLinesMissing_ != null && pafLinesMissing_.length > 0 )
			return;

		instrumentName_ = pafFile_.getPafName();

		fileType_ = pafFile_.getPafType();

		setValuesFromIdentifierList();
		
		File dir = new File ( tsfDirectory_ );

		if ( dir == null || dir.isDirectory() == false )
		{
			throw new IllegalArgumentException ("No Such Directory " + tsfDirectory_);
		}

		if ( dir.canRead() == false )
		{
			throw new IOException ("No read access righs to directory " + tsfDirectory_);
		}
		
		// The constraint schema is required: initConstraintMeta throws FileNotFoundException when
		// no copy is found anywhere. Readme and comments files are optional, and the default
		// config runs last because it needs the instrument name set above.
		initConstraintMetaData();
		
		initReadmeMetaData();

		initCommentsMetaFile();

		initDefaultConfigFile();

	}
	
	/**
	 * True when readme.xsd existed at some init and parsed; initMetaData returns null on a schema
	 * read error, which also yields false.
	 */
	public boolean hasReadmeData ()
	
	{
		if ( readmeConfList != null )
			return true;
		
		return false;
		
	}
	
	private void initReadmeMetaData ()
	
	throws IOException
	
	{
		// Only the path is built; existence is checked here, so a missing readme file leaves
		// readmeConfList as it was.
		File f = initReadmeMetaFile ();
		
		if ( f.exists ()  == false )
			return;
		
		readmeConfList = initMetaData ( f, "Readme" );
		
	}
	
	private void initConstraintMetaData ()
		
		throws IOException
		
	{
		File f = initConstraintMeta ();
		
		// The result can be null when the schema fails to read, in which case every constraint
		// lookup needs csConfList to be non-null and fails.
		csConfList = initMetaData ( f, "Constraints" );
		
	}
	
	/**
	 * Parses the XML Schema with Castor, maps every named simple type by name, then walks each
	 * model group of the root element's complex type. Each child element with a complex type
	 * becomes one config: its TypeInfo child supplies base type and default, the facets of
	 * TypeInfo's named simple type supply ranges, pattern and allowed values, and setInstConfig
	 * reads the fixed-value fields. Configs come back in schema order. For example a child with
	 * TypeInfo restricting decimal with minInclusive 0.4 and maxInclusive 2.0 gives base type
	 * "decimal", min 0.4, max 2.0.
	 */
	private InstrumentConstraintConfig[] initMetaData ( File f, String rootElementName )
	
			throws IOException
	
	{

		// The absolute path becomes the system id from which SchemaReader loads the schema.
		SchemaReader reader = new SchemaReader (new InputSource ( f.getAbsolutePath() ));

		Schema s = null;
		try {
			// Only IOException is caught and turned into a null result; any other exception from
			// reading propagates out of init.
			s = reader.read();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println ( "Exception loading config from " + f.getAbsoluteFile() + "\n\n" + e.getMessage() );
			return null;
		}
		// document root
		ElementDecl rootElement = s.getElementDecl ( rootElementName );

		// Lets each TypeInfo type be resolved to its facets by name; a later simple type with the
		// same name replaces an earlier one in the map.
		Enumeration<?> simpleTypes = java.util.Collections.enumeration(s.getSimpleTypes());

		HashMap<String,SimpleType> map = new HashMap<String,SimpleType>();

		while ( simpleTypes.hasMoreElements() )
		{
			SimpleType sType = (SimpleType) simpleTypes.nextElement();
			map.put ( sType.getName(), sType );
		}

		//document elements
		Vector<InstrumentConstraintConfig> vec = new Vector<InstrumentConstraintConfig>();

		// The named root element must be declared in the schema; when its type is not complex the
		// method returns an empty array.
		XMLType type = rootElement.getType();

		if ( type instanceof ComplexType )
		{
			ComplexType ct = (ComplexType) type;

			Enumeration<?> groups = ct.enumerate();

			while ( groups.hasMoreElements() )
			{
				Group grp = (Group) groups.nextElement();

				Enumeration<?> elements = grp.enumerate();

				while ( elements.hasMoreElements() )
				{
					
					InstrumentConstraintConfig insConfig = new InstrumentConstraintConfig();
					
					ElementDecl decl = (ElementDecl) elements.nextElement();
					
					XMLType declType = decl.getType();
					
					// Children with simple types carry no TypeInfo or labels, so they yield no
					// config.
					if ( declType instanceof ComplexType == false)
						continue;
					
					ComplexType ctProp = (ComplexType) declType;
										
					insConfig.setName( decl.getName() );
					
					// Metadata.
					
					ElementDecl elemProp = ctProp.getElementDecl( "TypeInfo" );					
					// Every complex child must declare a TypeInfo element whose type is a named
					// simple type present in the map, otherwise the lookups below have no object
					// to work on.
					XMLType propType = elemProp.getType();
				
					if( propType.getBaseType() != null )
					{
						String baseName = propType.getBaseType().getName(); 
						insConfig.getMetaData().setBaseType( baseName );
					}
					// Taken from the TypeInfo element's default attribute; null when the schema
					// gives none.
					insConfig.getMetaData().setDefaultValue( elemProp.getDefaultValue() );
					
					String typeName = propType.getName();	
					SimpleType simpleType = map.get ( typeName );

					Enumeration<?> facets = simpleType.getFacets();
					
					Vector<String> allowedValues = new Vector<String>();
					
					while ( facets.hasMoreElements() )
					{
						Facet facet = (Facet)facets.nextElement();
						
						setMetaInfo ( insConfig, facet, allowedValues );
						
					}
					
					// With no enumeration facets this array is empty, and the isAllowedX checks
					// then reject every input.
					String[] setValues = new String[allowedValues.size()];
					
					allowedValues.copyInto ( setValues );
					
					insConfig.getMetaData().setAllowedValues( setValues );
					
					// End of meta data
					
					setInstConfig ( insConfig, ctProp );
					
					// Appended in the order the elements appear, which is the order getCsProps
					// later reports.
					vec.addElement ( insConfig );
						
				}

			}

		}

		InstrumentConstraintConfig[] confList = 
			new InstrumentConstraintConfig[vec.size()];
		
		vec.copyInto ( confList );
		
		return confList;

	}

	/**
	 * Optional file; when present its INST.LABEL value both sets the label and switches
	 * instComments on if non-empty.
	 */
	private void initCommentsMetaFile() 
		throws FileNotFoundException, IOException 

	{
		File f = new File ( tsfDirectory_ + File.separator +
				"comments" + File.separator + "comments.cf" );
		
		if ( f.exists() == false )
			return;
			
		PafFile pfile = new PafFile ( f.getAbsolutePath() );
			
		labelInstComment = pfile.getValueForKeyword( "INST.LABEL" );
		
		if ( labelInstComment != null && labelInstComment.length() > 0 )
			instComments = true;
		
	}
	
	/**
	 * Search order: the directory's constraints/constraints.xsd, the classpath resource in this
	 * package, constraints.xsd at the classpath root, lib/ and config/ relative to the working
	 * directory, then the package path under user.dir. The first hit is returned; if none exists a
	 * FileNotFoundException naming the working directory is thrown.
	 */
	private File initConstraintMeta() 
			throws FileNotFoundException 
	
	{
		File f = new File ( tsfDirectory_ + File.separator + 
				"constraints" + File.separator + "constraints.xsd" );
		
		if ( f.exists() == false )
		{
			String msg = "Constraint file not found: " +f.getAbsolutePath();
			stdlog_.debug(msg);
			// allows the constraint file to be loaded from the classpath,
			// and if it is part of a jar then the path will be converted
			// to a file path if possible
			stdlog_.debug("Trying to load common constraint file from classpath: " + DEFAULT_CONSTRAINTS_INSTRUMENTS);
			ClassLoader cloader = getClass().getClassLoader();
			
			URL url = cloader.getResource(DEFAULT_CONSTRAINTS_INSTRUMENTS);
			if ( url != null ){
				try{
					// Converting the URL to a File only works for file: URLs; a resource packed in
					// a jar gives a jar: URI, new File rejects it with a runtime exception, and
					// the search moves on to the next location.
					URI uri = url.toURI();
					File file = new File( uri );
					return file;
				} catch (URISyntaxException e){
					stdlog_.debug(e);
				} catch (RuntimeException e){
					stdlog_.debug(e);
				}
				
			} else {
				stdlog_.info("couldn't load from classpath \"" + DEFAULT_CONSTRAINTS_INSTRUMENTS + "\"");
			}
			
			stdlog_.debug("Trying to load: " + DEFAULT_CONSTRAINTS_ROOT_CP);
			url = cloader.getResource(DEFAULT_CONSTRAINTS_ROOT_CP);
			if ( url != null ){
				try{
					URI uri = url.toURI();
					File file = new File( uri );
					return file;
				} catch (URISyntaxException e){
					stdlog_.debug(e);
				} catch (RuntimeException e){
					stdlog_.debug(e);
				}
				
			}
			
			// Relative paths resolve against the process's working directory, not the template
			// directory.
			f = new File ("lib/constraints.xsd");
			if (f.exists()){
				return f;
			}

			f = new File ("config/constraints.xsd");
			if (f.exists()){
				return f;
			}
			
			f = new File ( System.getProperty("user.dir") + File.separator + DEFAULT_CONSTRAINTS_INSTRUMENTS );
			if (f.exists()){
				return f;
			}

			msg = "Constraint file unavailable: " + DEFAULT_CONSTRAINTS_INSTRUMENTS;
			msg += "\nCurrent dir using System:"+System.getProperty("user.dir");
			stdlog_.warn( msg );
			throw new FileNotFoundException( msg );
		}
		
		return f;
		
	}

	private File initReadmeMetaFile() 
	
	throws FileNotFoundException 
	
	{
		// Returned without an existence check; initReadmeMetaData checks before parsing.
		File f = new File ( tsfDirectory_ + File.separator + 
				"readme" + File.separator + "readme.xsd" );

		return f;
		
	}
	
	/**
	 * Copies fixed values from the child elements of one constraint's complex type. Labels is
	 * required here, the others are optional. The three flags are set only when the fixed value is
	 * exactly "true", so "TRUE" or "yes" leave the default; a flag element that is present needs a
	 * fixed value for the comparison to run.
	 */
	private void setInstConfig ( InstrumentConstraintConfig insConfig, 
			ComplexType ctProp )
	
	{
		
		ElementDecl decl = ctProp.getElementDecl( "Labels" );
		insConfig.setLabel( decl.getFixedValue() );
		
		// the remaining elements are optional
		
		decl = ctProp.getElementDecl( "ToolTip" );
		
		if ( decl != null )
			insConfig.setToolTip ( decl.getFixedValue() );
		
		// The super type is the name of TypeInfo's type, i.e. the simple type whose facets were
		// read in initMetaData.
		decl = ctProp.getElementDecl( "TypeInfo" );
		if ( decl != null )
			insConfig.setSuperType( decl.getType().getName() );
		
		decl = ctProp.getElementDecl( "DBCOLUMN" );
		if ( decl != null )
			insConfig.setDbColumn( decl.getFixedValue() );

		// hide the telescope property when flagged
		decl = ctProp.getElementDecl ( "HideTelProp" );
		if ( decl != null )
		{
			String boolStr = decl.getFixedValue();
			if ( boolStr.equals( "true") )
				insConfig.setHideTelProperty ( true );
		}

		decl = ctProp.getElementDecl( "FKCOLUMN" );
		if ( decl != null )
			insConfig.setFkColumn( decl.getFixedValue() );
		
		decl = ctProp.getElementDecl( "FKTABLE" );
		if ( decl != null )
			insConfig.setFkTable( decl.getFixedValue() );
		
		decl = ctProp.getElementDecl( "PAFKEYWORD" );
		if ( decl != null )
			insConfig.setPafKeyword( decl.getFixedValue() );
		
		decl = ctProp.getElementDecl( "compulsory" );
		if ( decl != null )
		{
			String boolStr = decl.getFixedValue();
			if ( boolStr.equals( "true") )
				insConfig.setCompulsory ( true );
		}
		
		decl = ctProp.getElementDecl( "isProperty" );
		if ( decl != null )
		{
			String boolStr = decl.getFixedValue();
			if ( boolStr.equals( "true") )
				insConfig.setProperty ( true );
		}
	
	}
	
	/**
	 * Dispatches on the facet name. Range facets parse as Double; length facets parse as Double
	 * and truncate, so "10.0" gives 10. A value that is not numeric throws NumberFormatException,
	 * which propagates out of init. Enumeration values are appended in schema order; other facet
	 * names are ignored.
	 */
	private void setMetaInfo 
		( InstrumentConstraintConfig insConfig, Facet facet, Vector<String> allowedValues )
	
	{
		
		if ( facet.getName().equals ( "minInclusive") )
		{
			insConfig.getMetaData().setMinInclusive( new Double (facet.getValue())); 
		}
		if ( facet.getName().equals ( "maxInclusive") )
		{
			insConfig.getMetaData().setMaxInclusive( new Double (facet.getValue())); 
		}
		
		if ( facet.getName().equals ( "maxLength") )
		{
			insConfig.getMetaData().setMaxLength( new Double (facet.getValue()).intValue()); 
		}
		
		if ( facet.getName().equals ( "minLength") )
		{
			insConfig.getMetaData().setMinLength( new Double (facet.getValue()).intValue()); 
		}
		
		if ( facet.getName().equals ( "pattern") )
		{
			insConfig.getMetaData().setPattern( facet.getValue()); 
		}
		
		// enumerations
		
		if ( facet.getName().equals ( "enumeration") )
		{
			allowedValues.addElement( facet.getValue() );
		}
		
	}
	
	/**
	 * Check if the Instrument definition file has changed since
	 * initialising. This method checks the modification time of the file
	 * containing the instrument definition.
	 */

	public boolean refreshRequired()
	{

		// Any difference counts, so an older timestamp from a restored file also triggers a
		// refresh, as does a deleted file, which reads as 0.
		long lastMod = new File ( instrumentFile_ ).lastModified();

		if ( lastMod != lastModified_ )
			return true;

		return false;

	}

	/**
	 * Name and version are captured before init so the InstrumentList entry can be removed under
	 * the key it was registered with, even after init has replaced them. Only IOException and
	 * IllegalArgumentException mark failure; other runtime exceptions propagate and leave the
	 * entry registered.
	 */
	public boolean refreshInstrument()

	{

		String instrument = getInstrumentName();

		float version = getVersionNumber();

		boolean rc = true;

		try
		{

			init();
			rc = true;

		}
		catch ( IOException ioe )
		{
			rc = false;
		}
		catch ( IllegalArgumentException iae )
		{

			rc = false;

		}

		if ( rc == false)
		{
			InstrumentList.getInstance().removeInstrument( instrument, version );

		}

		return rc;

	}

	public boolean isIndexOutOfDate ()
	{
		return indexOutOfDate_;
	}
	
	/**
	 * Logs every recorded template error and returns true when any exist or no template was
	 * indexed. tmplErrList_ is filled only by writeIndexFile, so after reading an existing index
	 * without rewriting it this reflects the last write in this instance, or nothing.
	 */
	public boolean hasInvalidTemplates()
	
	{
		
		if ( templateSummaryList_.length == 0 )
		{
			stdlog_.error ( "There are no templates for " + instrumentName_ );
		}
		
		for ( int i=0; i<tmplErrList_.length; i++ )
		{
			stdlog_.error ( "MIPS error: " + i + " " + tmplErrList_[i] );
		}
		
		if ( tmplErrList_.length > 0 || templateSummaryList_.length == 0 )
		{
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Checks for .tcl files in the "exectime" subdirectory.
	 */
	public boolean hasExecTimeCalc ()
	
	{
		
		File execFile = new File ( tsfDirectory_ + File.separator + "exectime" );
		
		// Needs an existing "exectime" directory; true as soon as the .tcl filter yields at least
		// one entry.
		if ( execFile.exists () && execFile.isDirectory() == true )
		{
			
			stdlog_.debug( "Directory  " + execFile );
			
			ExtFileList filter = new ExtFileList( execFile.getAbsolutePath(), ".tcl" );
			
			String[] fileList = filter.getFileList();
			
			if ( fileList.length > 0 )
			{
				
				stdlog_.debug( "Filelist > 0" );
				
				return true;
				
			}
			
		}
		
		return false;
		
	}

	/**
	 * Rebuilds summary.idx when it is missing, when the directory changed after it, or when any
	 * .tsf file is newer than it; otherwise reads it as is. For example index 1000, directory 900
	 * and one .tsf at 1200 means a rebuild. If a rebuild is needed but the directory is not
	 * writable, indexOutOfDate_ is set and the old index is still read.
	 */
	public void initIndexFile() throws IOException

	{

		// initialises the index

		File dir = new File ( tsfDirectory_ );

		String fileName = tsfDirectory_ + File.separator + "summary.idx";

		boolean reindex = false;

		File f = new File ( fileName );

		if ( f.exists() == true )
		{

			// Strict comparison: equal timestamps count as up to date.
			if (f.lastModified() < dir.lastModified() )
			{
				reindex = true;

				stdlog_.debug( dir.toString() +
						" last modified: " + dir.lastModified() );

				stdlog_.debug( f.toString() +
						" last modified: " + f.lastModified() );

			}
			else
			{

				// Check the modified time of each file

				ExtFileList filter = new ExtFileList( tsfDirectory_, ".tsf");

				File fileHandles[] = filter.getFileHandles();

				// The loop does not stop at the first newer file, so every newer file gets logged.
				for ( int i=0; i<fileHandles.length; i++ )
				{

					if ( fileHandles[i].lastModified() > f.lastModified() )
					{

						stdlog_.debug( f.toString() +
								" last modified: " + f.lastModified() );

						stdlog_.debug( fileHandles[i].toString() +
								" handle last modified: " + fileHandles[i].lastModified() );

						reindex = true;

					}

				}
			}
		}
		else
		{
			stdlog_.debug( f.toString() +
					"doesn't exist: reindexing" );
			reindex = true;
		}

		if ( reindex == true )
		{

			stdlog_.debug( "reindexing" );

			if ( dir.canWrite() == true )
			{

				stdlog_.debug( "updating \"" + fileName + "\"" );
            
				writeIndexFile ( fileName );

			}else
				indexOutOfDate_ = true;
		}

		// Always reads, even after a failed or skipped write; when no index exists readIndexFile
		// only logs the error and the template lists stay as they were.
		readIndexFile ( tsfDirectory_ + File.separator + "summary.idx" );

	}

	/**
	 * Initialises the default configuration file. This file is named
	 * the same as the instrument.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	
	private void initDefaultConfigFile() 
		throws FileNotFoundException, IOException 

	{

		// The config file is named after the PAF name, so instrument name N gives N.cf in the
		// template directory.
		String instrumentName = getInstrumentName();

		File f = new File ( tsfDirectory_ + File.separator +
				instrumentName + ".cf" );

		if ( f.exists() == false )
			return;

		PafFile paf = new PafFile ( f.getAbsolutePath() );

		// A compile error here sets compileErrorMsg_ even though init has already gone past its
		// own error check, so getCriticalStatus reports it; instrumentCfg keeps its earlier value.
		if ( paf.compileError() )
		{

			compileErrorMsg_ = paf.getCompileErrorMsg();
			return;

		}
		else
			instrumentCfg = paf;


	}

	public void setMandatoryKeywordsMissing()
	{

		// Entries are appended and never cleared, so each call adds again whatever is still
		// missing; the vector feeds getCriticalStatus and toEngString.
		Vector<PafData> idList = pafFile_.getIdVector();

		if ( containsIdentifier( idList, "TELESCOPE" ) == false )
			mandatoryKeywordsMissing_.addElement( "TELESCOPE" );
		if ( containsIdentifier( idList, "VERSION" ) == false )
			mandatoryKeywordsMissing_.addElement( "VERSION" );

	}

	/**
	 * Linear scan; null entries are skipped and the first matching identifier wins.
	 */
	private static boolean containsIdentifier( Vector<PafData> idList, String id )
	{
		for ( PafData data : idList )
		{
			if ( data != null && id.equals( data.getIdentifier() ) )
				return true;
		}
		return false;
	}

	public boolean isValidFileType()
	{

		// Matches only these two exact, case-sensitive strings; a null type, as after an early
		// return on first load, gives false.
		if ( fileType_ != null && fileType_.length() >= 0 &&
				( fileType_.equals( "Instrument Summary" ) ||
						fileType_.equals( "Instrument Summmary" ) ) )
			return true;

		return false;

	}

	public void setManadatoryValues()
	{

		// Adds PAF.TYPE and/or PAF.NAME when no identifier with that name exists; like the keyword
		// check, the vector only grows.
		Vector<PafData> idList = pafFile_.getIdVector();

		for ( int i=0; i<mandatoryInstrumentValues.length; i++ )
		{
			if ( containsIdentifier( idList, mandatoryInstrumentValues[i] ) == false )
				mandatoryValuesMissing_.addElement( mandatoryInstrumentValues[i] );
		}

	}

	/**
	 * The two missing-lists are filled only when a caller has run setManadatoryValues and
	 * setMandatoryKeywordsMissing, so their checks count only after those calls.
	 */
	public boolean getCriticalStatus()
	{

		if ( compileErrorMsg_ != null && compileErrorMsg_.length() > 0 )
			return true;

		if ( pafLinesMissing_ != null && pafLinesMissing_.length > 0 )
			return true;

		if ( mandatoryValuesMissing_.size() > 0 )
			return true;

		if ( mandatoryKeywordsMissing_.size() > 0 )
			return true;

		if ( isValidFileType() == false )
			return true;

		if ( pafLinesMissing_.length > 0 )
			return true;

		return false;
	}

	public boolean mandatoryValuesMissing()
	{
		if ( mandatoryValuesMissing_.size() > 0 )
			return false;
		else
			return true;
	}

	public boolean mandatoryKeywordsMissing()
	{
		if ( mandatoryKeywordsMissing_.size() > 0 )
			return false;
		else
			return true;
	}

	public boolean isValidInstrumentName()
	{
		if ( instrumentName_.equals( "Instrument Summary" ) == false )
			return false;
		else
			return true;
	}

	public PafFile getPafFile()
	{
		return pafFile_;
	}

	/**
	 * Asks the parsed file again rather than returning the field that init cached from the same
	 * source.
	 */
	public String[] getPafLinesMissing()
	{
		return pafFile_.getPafLinesMissing();
	}

	public boolean hasMasks()

	{
		return false;

	}

	/**
	 * Scans instrumentData_, which keeps ALIAS entries as well, and returns the first exact
	 * identifier match or null; it needs init to have reached setValuesFromIdentifierList.
	 */
	public String queryComponent( String componentName )

	{

		for ( int i=0; i<instrumentData_.length; i++ )

		{
			String identifier = instrumentData_[i].getIdentifier();
			if ( identifier.equals( componentName ) == true )
				return instrumentData_[i].getValue();

		}

		return null;

	}

	/**
	 * Scans instrumentData_ in file order. An identifier equal to rangeFunction stops the scan;
	 * otherwise a value equal to rangeFunction, or to rangeFunction plus a space plus mode, marks
	 * the entry found, and an ALIAS identifier loses its last dotted segment so the lookup targets
	 * the aliased key. The result is the value stored under that key in instrumentValues_, or
	 * null. For example "DET.WIN.ALIAS" with value "getWin FAST", called with "getWin" and "FAST",
	 * returns the value of "DET.WIN".
	 */
	public String getInstrumentRange ( String rangeFunction, String mode )

	{

		boolean found = false;

		String id = null;

		String rangeFuncMode = null;

		int size = instrumentData_.length;

		// Without a mode only the bare function name can match a value.
		if ( mode != null && mode.length() > 0 )
			rangeFuncMode = rangeFunction + " " + mode;

		for ( int i=0; i<size; i++ )

		{

			String value = instrumentData_[i].getValue();

			id = instrumentData_[i].getIdentifier();

			// An identifier match is tested first and ignores the mode.
			if ( id.equals( rangeFunction ) )
			{
				found = true;
				break;
			}

			if ( value != null && value.length() > 0 )
			{
				if ( value.equals( rangeFunction ) )
				{
					found = true;
				}
				else if ( rangeFuncMode != null &&
						value.equals ( rangeFuncMode ) )

				{
					found = true;
				}

				// ALIAS identifiers need at least one dot, since the substring end is the last
				// dot's index.
				if ( id.endsWith( "ALIAS" ) )
				{
					int lastIndex = id.lastIndexOf( '.' );

					id = id.substring( 0, lastIndex );

				}

				if ( found == true )
					break;

			}

		}

		if ( found == true )
		{

			PafData paf = instrumentValues_.get( id );

			if ( paf != null )

				return paf.getValue();

		}

		return null;

	}

	public String[] getModes()

	{

		// Returns the field's own array, null until a MODES identifier has been seen.
		return modes_;

	}

	public String getInstrumentName()

	{

		return instrumentName_;

	}

	public String getTSFDirectory()
	{
		return tsfDirectory_;
	}

	/**
	 * Returns the value of the last entry whose identifier ends with CCD.WINDOW, or null when none
	 * does.
	 */
	public String getCCDWindow( String mode )

	{

		String param = null;

		if ( instrumentData_ == null )
			stdlog_.debug( "No instrument data" );

		for ( int i=0; i<instrumentData_.length; i++ )

		{

			/*
			 * ASSUME that there is only one element called
			 * windows
			 */

			if ( instrumentData_[i].getIdentifier().endsWith( "CCD.WINDOW" ) == true )
			{

				param = instrumentData_[i].getValue();

			}

			String data = instrumentData_[i].getValue();
			if ( data != null )
			{

				if ( data.startsWith( "getCCDWINDOW" ) == true )
				{
					if ( data.endsWith ( mode ) )
					{

					}
				}
			}
			else
				stdlog_.debug( "Error no data for id " + instrumentData_[i].getIdentifier() );

		}

		return param;

	}

	public String getTelescopeName()

	{

		return telescopeName_;

	}

	public TemplateSignatureSummary[] getTemplateSummaryList()

	{

		return templateSummaryList_;

	}
	
	public void setTemplateSummaryList( TemplateSignatureSummary[] templateSummaryList)
	{
		// The argument must be non-null because its length is logged before the assignment.
		stdlog_.debug("MIPS (" + this.getInstrumentName() + ") setTemplateSummaryList: " + templateSummaryList.length );
		templateSummaryList_ = templateSummaryList;
		
	}

	public String getTemplateDesc ( String templateName )

	{

		// First template with the exact name wins; null when none matches.
		for ( int i=0; i<templateSummaryList_.length; i++ )
		{

			if ( templateName.equals ( templateSummaryList_[i].getTemplateName() ) == true )
			{
				return templateSummaryList_[i].getTemplateDesc();
			}
		}

		return null;

	}

	public TemplateSignatureSummary[] getTemplateSummaryList ( String type )
	{
		// An empty type returns the internal array itself, nulls included; the type must be
		// non-null.
		if ( type.length() == 0 )
			return templateSummaryList_;

		TemplateSignatureSummary templateSignatureSummary = null;
		// Two passes: matches go into a scratch array as long as the full list, then are copied
		// into one of exact size. For five summaries typed a, b, a, null entry, c, type "a" yields
		// two elements.
		TemplateSignatureSummary[] templateList = new TemplateSignatureSummary[templateSummaryList_.length];
		int j=0;
		for ( int i=0; i<templateSummaryList_.length; i++ )
		{
			templateSignatureSummary = templateSummaryList_[i];
			if ( templateSignatureSummary == null )
			{
				stdlog_.debug( "Null value found" );
				continue;
			}
			if ( type.equals( templateSignatureSummary.getTemplateType() ) )
			{
				templateList[j] = templateSignatureSummary;
				j++;
			}
		}

		TemplateSignatureSummary[] templatesFound =
			new TemplateSignatureSummary[ j ];

		for ( int i=0; i<j; i++ )
		{
			templatesFound[i] = templateList[i];
		}

		return templatesFound;

	}

	/**
	 * Returns the names of the templates of the given type.
	 * 
	 * @param type
	 */
	
	public String[] getTemplateNames( String type )
	{
		
		TemplateSignatureSummary[] templateSummaryList =
			getTemplateSummaryList( type );
		
		if ( templateSummaryList != null )
		{
			
			String[] templateNameList =
				new String[ templateSummaryList.length ];
			
			for ( int i=0; i<templateSummaryList.length; i++ )
			{
				// Names follow the order of the stored summaries, not the sorted order of
				// getTemplateNames().
				templateNameList[i] = templateSummaryList[i].getTemplateName(); 
			}
			
			return templateNameList;
			
		}
		
		return null;
		
	}
	
	/**
	 * This is an ordered list of template names for ALL types of
	 * templates
	 * 
	 * @return String list of template names
	 */
	
	public String[] getTemplateNames()
	
	{
		
		// Null until readIndexFile has read a non-empty index; sorted by String natural order, so
		// upper-case names come before lower-case ones.
		return templateNames_;
		
	}

	public long getLastModified()
	{
		return lastModified_;
	}

	private void setTelescopeName ( String telescope )

	{

		telescopeName_ = telescope;

	}

	private void setModes ( String mode )

	{

		Vector<String> modes = new Vector<String>();

		// Splits on default whitespace, so "FAST SLOW  WIDE" gives three modes and an empty string
		// gives an empty array.
		StringTokenizer tokenString = new StringTokenizer( mode );

		while ( tokenString.hasMoreElements() )

		{

			String modeValue = new String( tokenString.nextToken() );

			modes.addElement( modeValue );

		}

		modes_ = new String[modes.size()];

		modes.copyInto( modes_ );

	}

	public String getVersion()

	{
		return version_;
	}

	public float getVersionNumber()
	{

		return versionNumber_;

	}


	private void setVersion( String version )

	{

		version_ = version;

		// A null version leaves versionNumber_ at its earlier value, -1 on first load.
		if ( version_ != null )
		{

			try
			{
				// Float parsing trims surrounding whitespace and accepts forms like "1e2"; "2.1"
				// gives 2.1f, "v2" falls to the catch and gives -1.0f, and "NaN" parses but fails
				// hasValidVersion.
				Float f = new Float ( version );
				versionNumber_ = f.floatValue();
			}
			catch ( NumberFormatException e )
			{
				/*
				 *  If the version isn't parsable then
				 *  set to an invalid value
				 */
				versionNumber_ = -1.0f;
			}
		}

	}

	public boolean hasValidVersion()
	{
		// Zero counts as valid; only negatives and NaN fail.
		if ( versionNumber_ >= 0.0 )
			return true;

		return false;

	}

	/**
	 * TELESCOPE and VERSION go only to their setters, and any identifier starting with "PAF" is
	 * dropped. Every other entry is kept in instrumentData_ in file order; MODES is also split
	 * into modes_, and non-ALIAS entries go into instrumentValues_. For a duplicate identifier
	 * both entries stay in the array but the later one wins in the table.
	 */
	protected void setValuesFromIdentifierList()
	{

		PafData[] identifierList = pafFile_.getIdentifierList();

		Vector<PafData> instrumentData = new Vector<PafData>();

		for ( int i=0; i<identifierList.length; i++ )
		{

			String id = identifierList[i].getIdentifier();

			if ( id.equals( "TELESCOPE" ) == true )

				setTelescopeName( identifierList[i].getValue() );

			else if ( id.equals( "VERSION" ) == true )

				setVersion( identifierList[i].getValue() );

			else if ( id.startsWith( "PAF" ) == false )

			{

				if ( id.equals( "MODES" ) == true )

					setModes( identifierList[i].getValue() );

				instrumentData.addElement( identifierList[i] );

				if ( id.endsWith( "ALIAS" ) == false )

					instrumentValues_.put( id, identifierList[i]);

			}

		} // end of for identifer

		instrumentData_ = new PafData[instrumentData.size()];

		instrumentData.copyInto( instrumentData_ );

	}

	/**
	 * Expects an int count followed by that many serialized TemplateSignatureSummary objects, as
	 * writeIndexFile produces. A count of zero returns without touching the existing lists. EOF,
	 * IO and class errors are logged, not rethrown.
	 */
	private void readIndexFile ( String fileName )
	throws IOException

	{

		try

		{

			FileInputStream   istream = new FileInputStream( fileName );
			ObjectInputStream instream = new ObjectInputStream( istream );

			/*
			 * Now read in the digested templates
			 */

			numRecords = instream.readInt();

			if ( numRecords == 0 )
				return;

			templateSummaryList_ = 
				new TemplateSignatureSummary[numRecords];
			
			// Both arrays are replaced before any record is read, so a failure part way leaves
			// trailing nulls, and the name array is then left unsorted because the sort below runs
			// only after a full read.
			templateNames_ = new String[numRecords];

			/*
			 * A record whose class is not on the current search
			 * path aborts the whole read.
			 */

			for (int i=0; i<numRecords; i++)

			{

				TemplateSignatureSummary templateSignatureSummary = (TemplateSignatureSummary) instream.readObject();

				templateSummaryList_[i] = templateSignatureSummary;
				
				// The summaries keep file order; only the name array is sorted afterwards.
				templateNames_[i] = templateSignatureSummary.getTemplateName();

			}
			
			// sort template names
			
			Arrays.sort(  templateNames_ );

		}

		catch (EOFException eof)

		{

			stdlog_.error ( eof, eof );

			stdlog_.warn ( "unexpected EOF while reading \"" + fileName + "\"" );

			if ( stdlog_.isDebugEnabled() )
				stdlog_.debug ( "Num Records = " + numRecords );

		}

		catch (IOException e)

		{

			stdlog_.error ( "Error opening index file:" + fileName + " " + e.getMessage() );
			e.printStackTrace();

		}

		catch (ClassNotFoundException e)

		{

			stdlog_.debug( "Class definition not found in index file" );
			e.printStackTrace();

		}

	}

	/**
	 * For each .tsf file, builds template metadata through TemplateSignatureFactory and writes a
	 * count followed by one summary per template that loaded without a critical status. Templates
	 * whose metadata is null or critical go into tmplErrList_ by file name. An IOException while
	 * writing is logged only, and tmplErrList_ is replaced only when the loop finishes.
	 */
	public void writeIndexFile ( String fileName ) 
	throws IOException
	
	{
		
		String templateName = null;

		Vector<TemplateSignatureSummary> tmplSummList = new Vector<TemplateSignatureSummary>();
		Vector<String> tmplErrList = new Vector<String>();

		File dir = new File ( tsfDirectory_ );

		if ( dir.isDirectory() == false )

		{

			stdlog_.debug( "No Such Directory " + tsfDirectory_ );

		}

		else

		{

			ExtFileList filter = new ExtFileList( tsfDirectory_, ".tsf");

			String fileList[] = filter.getFileList();

			if ( fileList == null )

			{

				stdlog_.debug( " No tsf files in the directory " + tsfDirectory_ );

			}

			else

			{

				ObjectOutputStream summaryStream = null;
				
				try
				{

					stdlog_.debug ( "creating: " + fileName );
					
					summaryStream = new ObjectOutputStream( new FileOutputStream ( fileName ) );
					
					for ( int i=0; i<fileList.length; i++ )

					{

						// The template name is everything before the first dot, so "Acq.tsf" gives
						// "Acq" and "obs.v2.tsf" gives "obs".
						templateName = fileList[i].substring( 0, fileList[i].indexOf( '.' ) );

						stdlog_.debug ( "Instrument " + dir.getName() + " Template " + templateName );
						
						// The factory receives this instance, so the instrument's parsed state
						// must already be set by init.
						TemplateSignatureMetaData tsMet =
							TemplateSignatureFactory.createTemplateMetaData( this, templateName );
						
						
						if ( tsMet == null )
						{
							stdlog_.warn("no template signature metadata could be created");
						}
						else if ( tsMet.getCriticalStatus() )
						{
							stdlog_.warn("template signature metadata is critical");
						}
						
						/*
						 *  Templates with critical errors are
						 *  recorded in the error list instead
						 *  of the summary.
						 */

						if ( tsMet != null && tsMet.getCriticalStatus() == false )
						{
							TemplateSignatureSummary templateSignatureSummary =
								new TemplateSignatureSummary();
							templateSignatureSummary.setTemplateName( tsMet.getTemplateName() );
							templateSignatureSummary.setTemplateDesc( tsMet.getTemplateDesc() );
							templateSignatureSummary.setTemplateType( tsMet.getTemplateType() );
							templateSignatureSummary.setTemplateMode( tsMet.getMode() );
							
							tmplSummList.addElement ( templateSignatureSummary );
							

						}
						else
						{
							tmplErrList.addElement( fileList[i] );
							stdlog_.debug( "Critical Error in template " + fileList[i] );
						}

					}

					tmplErrList_ = new String[ tmplErrList.size() ];
					tmplErrList.copyInto ( tmplErrList_ );

					stdlog_.debug ("Writing template list size: " + tmplSummList.size() );

					// The count comes first because readIndexFile reads it to size its arrays.
					summaryStream.writeInt( tmplSummList.size() );

					/*
					 * Now write the digested templates.
					 */

					for ( int j=0; j<tmplSummList.size(); j++)
					{
						
						TemplateSignatureSummary sum =
							tmplSummList.elementAt ( j );
				
						summaryStream.writeObject( sum );
						
					}

				}

				catch (IOException e)

				{

					e.printStackTrace();
					stdlog_.debug( "Invalid output file " + e.getMessage() );

				}
				finally {
					// Closing can itself throw IOException, which then propagates to the caller of
					// writeIndexFile.
					if ( summaryStream != null )
						summaryStream.close();
					
				}

			}

		}

	}

	public String toEngString()
	
	{
		StringBuffer buffer = new StringBuffer();

		// Keeps only the name after the last separator, e.g. a path ending in "/b/x.isf" gives
		// "x.isf"; with no separator the index is 0 and the whole path is kept.
		int slashPos = instrumentFile_.lastIndexOf( File.separator ) + 1;
		String isfFile = instrumentFile_.substring( slashPos );

		buffer.append( "Processing instrument: " + isfFile + "\n" );

		if ( getCriticalStatus() == true )
		{

			buffer.append( "A critical error has been found in the .isf file\n" );

			if ( compileErrorMsg_ != null )
			{
				buffer.append( compileErrorMsg_ + "\n" );

				// A compile error or missing PAF lines end the report at once, since nothing after
				// them was parsed.
				return buffer.toString();
			}
			else if ( pafLinesMissing_ != null &&
					pafLinesMissing_.length > 0 )
			{
				for ( int i=0; i<pafLinesMissing_.length; i++ )

				{

					buffer.append( "Mandatory Paf keyword missing " +
							pafLinesMissing_[i]+ "\n" );

				}

				return buffer.toString();

			}

			if ( mandatoryKeywordsMissing_.size() > 0 )
			{

				for ( int i=0; i<mandatoryKeywordsMissing_.size(); i++ )
				{

					buffer.append( "Mandatory keyword missing " +
							mandatoryKeywordsMissing_.elementAt( i ) + "\n" );


				}
			}

			if ( mandatoryValuesMissing_.size() > 0 )
			{
				for ( int i=0; i<mandatoryValuesMissing_.size(); i++ )
				{
					buffer.append( "Mandatory value missing for keyword " +
							mandatoryValuesMissing_.elementAt( i ) + "\n" );

				}
			}

			if ( isValidFileType() == false )
			{
				// The current type follows on a new line after a leading space.
				buffer.append( "Set PAF.TYPE to Instrument Summary\n " + fileType_ );
			}

		}
		else
			buffer.append( "No critical errors in this instrument file" );

		return buffer.toString();

	}

	public String toString ()

	{

		StringBuffer sb = new StringBuffer();

		sb.append( "Class Instrument\n" );
		sb.append( "Instrument name=" + instrumentName_ +"\n" );
		sb.append( "Telescope=" + telescopeName_ + "\n" );
		sb.append( "Version=" + version_ + "\n" );
		sb.append( "Instrument filename=" + instrumentFile_ + "\n" );

		String[] modes = getModes();

		if ( modes != null && modes.length != 0 )

			for ( int i=0; i<modes.length; i++ )

				sb.append( "Mode=" + modes[i] + "\n" );

		else

			sb.append( "<ERROR Instrument Class> No modes set for instrument\n" );

		// Every summary's own text is appended after the modes, in stored order.
		for ( int i=0; i<templateSummaryList_.length; i++ )

		{
			TemplateSignatureSummary templateSummary = templateSummaryList_[i];

			sb.append( templateSummary.toString() );

		}

		return sb.toString();

	}


	public InstrumentConstraintConfig[] getCsConfList() {
		return csConfList;
	}


	public InstrumentConstraintConfig[] getReadmeConfList() {
		return readmeConfList;
	}

	public PafFile getInstrumentCfg() {
		return instrumentCfg;
	}

	public String[] getCsProps()
	{
		// One name per constraint config, in schema order; csConfList must be non-null.
		String[] csProps = new String[csConfList.length];
		
		for ( int i=0; i<csConfList.length; i++ )
		{
			csProps[i] = new String( csConfList[i].getName());
		}
		
		return csProps;
	}
	
	public void setCsConfList(InstrumentConstraintConfig[] configs) {
		csConfList = configs;
	}

	public String getLabelInstComment() {
		return labelInstComment;
	}


	public void setLabelInstComment(String string) {
		labelInstComment = string;
	}


	public boolean hasInstComments() {
		return instComments;
	}


	public void setInstComments(boolean b) {
		instComments = b;
	}
	
	// query / access metadata via config
	
	// seeing 
	public Float getMaxSeeing() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_SEEING );
		// Each min/max getter resolves its constraint by name, so a missing constraint throws
		// IllegalStateException; the stored bound is converted through Double to the getter's
		// return type.
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}


	public Float getMinSeeing() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_SEEING );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}
	
	// airmass
	
	public Float getMinAirmass() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_AIRMASS );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}


	public Float getMaxAirmass() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_AIRMASS );
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}

	// FractionalLunarIllumination
	
	public Float getMinFli() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_FRACTIONAL_LUNAR_ILLUMINATION );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}


	public Float getMaxFli() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_FRACTIONAL_LUNAR_ILLUMINATION );
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}
	
	// MoonAngularDistance
	
	public Integer getMinMoonAngularDistance() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_MOON_ANGULAR_DISTANCE );
		// Moon angular distance and twilight bounds are truncated to whole numbers, so 30.7
		// becomes 30.
		return new Double ( conf.getMetaData().getMinInclusive()).intValue();
	}


	public Integer getMaxMoonAngularDistance() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_MOON_ANGULAR_DISTANCE );
		return new Double ( conf.getMetaData().getMaxInclusive()).intValue();
	}
	
	// Twilight
	
	public Integer getMinTwilight() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_TWILIGHT );
		return new Double ( conf.getMetaData().getMinInclusive()).intValue();
	}


	public Integer getMaxTwilight() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_TWILIGHT );
		return new Double ( conf.getMetaData().getMaxInclusive()).intValue();
	}
	
	// StrehlRatio
	
	public Float getMinStrehlRatio() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_STREHL_RATIO );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}


	public Float getMaxStrehlRatio() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_STREHL_RATIO );
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}
	
	// Watervapour
	
	public Float getMinWatervapour() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_WATERVAPOUR );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}


	public Float getMaxWatervapour() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_WATERVAPOUR );
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}
	
	// Contrast
	
	public Float getMinContrast() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_CONTRAST );
		return new Double ( conf.getMetaData().getMinInclusive()).floatValue();
	}


	public Float getMaxContrast() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_CONTRAST );
		return new Double ( conf.getMetaData().getMaxInclusive()).floatValue();
	}
	
	
	/**
	 * Linear, case-sensitive name match; the first config with the name wins. An absent name
	 * throws IllegalStateException, which hasConstraint turns into false; csConfList must be
	 * non-null.
	 */
	private InstrumentConstraintConfig getInstrumentConstraintConfigByName ( String name )
	
	{
		InstrumentConstraintConfig[] confs = getCsConfList();
		for ( InstrumentConstraintConfig instrumentConstraintConfig : confs ) {
			if ( instrumentConstraintConfig.getName().equals( name ) )
				return instrumentConstraintConfig;
		}
		throw new IllegalStateException("Couldn't find constraint:"+name);
	}

	public boolean isAllowedSkyTransparency(String skyTranspView) {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( "SkyTransparency" );
		// Accepts only exact matches against the schema's enumeration values for SkyTransparency.
		String[] allowedValues = conf.getMetaData().getAllowedValues();
		for ( String candidate : allowedValues )
		{
			if ( candidate.equals( skyTranspView ) )
				return true;
		}
		return false;
	}

	/**
	 * Transform view into value
	 */
	public String getSkyTransparencyValueFromView (String skyTransp) {
		// Maps by index across the two parallel arrays, ignoring case, so "clear" gives "2CLR"; an
		// unknown view gives null and the argument must be non-null.
		for ( int i=0; i<validSkyTransparencyViewArray.length; i++ ) {
			String view = validSkyTransparencyViewArray[i];
			if ( skyTransp.equalsIgnoreCase ( view ) )
				return validSkyTransparencyArray[i];
		}
		return null;
	}

	static final String PHOTOMETRIC_VIEW = "Photometric";
	
	static final String CLEAR_VIEW = "Clear";
	
	static final String THIN_CIRRUS_VIEW = "Variable, thin cirrus";
	
	static final String THICK_CIRRUS_VIEW = "Variable, thick cirrus";
	
	static final String PHOTOMETRIC = "1PHO";
	
	static final String CLEAR = "2CLR";
	
	static final String THIN_CLOUDS = "3THN";
	
	static final String THIK_CLOUDS = "4THK";

	/**
	 * The two arrays are parallel: entry i of one corresponds to entry i of the other, so they
	 * must be edited together.
	 */
	public static final String validSkyTransparencyViewArray[] = new String[]
	{ PHOTOMETRIC_VIEW, CLEAR_VIEW, THIN_CIRRUS_VIEW, THICK_CIRRUS_VIEW };
	public static final String validSkyTransparencyArray[] = new String[]
	{ PHOTOMETRIC, CLEAR, THIN_CLOUDS, THIK_CLOUDS };
	
	/**
	 * These names must equal element names in the constraints schema for the lookups to find them.
	 */
	public static final String CONSTRAINT_SEEING = "Seeing";

	public static final String CONSTRAINT_SKYTRANSPARENCY = "SkyTransparency";

	public static final String CONSTRAINT_AIRMASS = "Airmass";

	public static final String CONSTRAINT_FRACTIONAL_LUNAR_ILLUMINATION = "FractionalLunarIllumination";

	public static final String CONSTRAINT_MOON_ANGULAR_DISTANCE = "MoonAngularDistance";

	public static final String CONSTRAINT_TWILIGHT = "Twilight";

	public static final String CONSTRAINT_STREHL_RATIO = "StrehlRatio";

	public static final String CONSTRAINT_BASELINE = "Baseline";

	public static final String CONSTRAINT_WATERVAPOUR = "Watervapour";

	public static final String CONSTRAINT_ATM = "Atm";

	public static final String CONSTRAINT_CONTRAST = "Contrast";
	
	/**
	 * Checks if the Baseline used is one of the allowed.
	 */
	public boolean isAllowedBaseline(String baseline) {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_BASELINE );
		String[] allowedValues = conf.getMetaData().getAllowedValues();
		for ( String candidate : allowedValues )
		{
			if ( candidate.equals( baseline ) )
				return true;
		}
		return false;
	}
	
	/**
	 * A null baseline is never allowed.
	 */
	private boolean isAllowedBaseline(Baseline baseline) {
		if ( baseline != null)
		{
			if ( isAllowedBaseline( baseline.getBaselineName() ) )
				return true;
		}
		return false; 
	}
	
	/**
	 * Gets the default Baseline.
	 */	
	public String getBaselineDefaultValue() {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_BASELINE );
		return conf.getMetaData().getDefaultValue();
	}

	public String validateBaseline(Baseline baseline) {
		if ( hasBaseline() )
		{
			if ( !isAllowedBaseline( baseline ) )
			{
				// The message uses the Baseline object's string form.
				return "Baseline value " + baseline + " is not within allowed Baselines";
			}
		}
		return null;
	}
	
	/**
	 * Transform value into view
	 */
	public String getSkyTransparencyViewFromValue (String skyTransp) {
		for ( int i=0; i<validSkyTransparencyArray.length; i++ ) {
			String value = validSkyTransparencyArray[i];
			if ( skyTransp.equalsIgnoreCase ( value ) )
				return validSkyTransparencyViewArray[i];
		}
		return null;
	}
	
	public String validateSkyTransparency(String skyTransp) {
		// The value is checked as given against the schema enumeration, with no view-to-code
		// translation.
		if ( hasSkyTransparency() )
		{
			if ( isAllowedSkyTransparency( skyTransp ) )
			{
				// is ok
				
			} else {
				return "Sky Transparency value " + skyTransp + " is not within allowed Sky Transparencies";
			}
		}
		return null;
	}
	
	public boolean hasConstraint ( String constrName )
	{
		// The lookup throws rather than returning null when absent, so the null test never decides
		// the result.
		try {
			InstrumentConstraintConfig conf = getInstrumentConstraintConfigByName( constrName );
			if (conf != null)
				return true;
		} catch (IllegalStateException e){}
		return false;
	}
	
	/**
	 * Bounds are inclusive. With min 0.4 and max 2.0, 2.5 returns "Seeing value 2.5 is not within
	 * 0.4 .. 2.0" and 2.0 passes; the other range validators follow the same pattern.
	 */
	public String validateSeeing (float seeing)
	{
		if ( hasSeeing () )
		{
			if ( allowedValueSeeing( seeing ) == false )
			{
				return "Seeing value " + seeing + " is not within " + 
					getMinSeeing() + " .. " + getMaxSeeing();
			}
		} 
		return null;
	}
	
	private boolean allowedValueSeeing ( float seeing )
	{
		if ( seeing >= getMinSeeing() && seeing <= getMaxSeeing() )
		{
			return true;
		}
		return false;
	}
	
	public String validateAirmass (float airMass)
	{
		if ( hasAirmass () )
		{
			if ( allowedValueAirmass ( airMass ) == false )
			{
				return "Airmass value " + airMass + " is not within " + 
				getMinAirmass() + " .. " + getMaxAirmass();
			}
		} 
		return null;
	}
	
	private boolean allowedValueAirmass ( float airMass )
	{
		if ( airMass >= getMinAirmass() && airMass <= getMaxAirmass() )
		{
			return true;
		}
		return false;
	}
	
	public String validateFli (float fli)
	{
		if ( hasFractionalLunarIllumination() )
		{
			if ( allowedValueFli ( fli ) == false )
			{
				return "Franctional Lunar Illumination value " + fli + " is not within " + 
				getMinFli() + " .. " + getMaxFli();
			}
		} 
		return null;
	}
	
	private boolean allowedValueFli ( float fli )
	{
		if ( fli >= getMinFli() && fli <= getMaxFli() )
		{
			return true;
		}
		return false;
	}
	
	public String validateMoonAngularDistance (float moonAngularDistance)
	{
		if ( hasMoonAngularDistance() )
		{
			if ( allowedValueMoonAngularDistance ( moonAngularDistance ) == false )
			{
				return "Moon Angular Distance value " + moonAngularDistance + " is not within " + 
				getMinMoonAngularDistance() + " .. " + getMaxMoonAngularDistance();
			}
		} 
		return null;
	}
	
	private boolean allowedValueMoonAngularDistance ( float moonAngularDistance )
	{
		// Integer
		if ( moonAngularDistance >= getMinMoonAngularDistance().intValue() && 
				moonAngularDistance <= getMaxMoonAngularDistance().intValue() )
		{
			return true;
		}
		return false;
	}
	
	public String validateTwilight (float twilight)
	{
		if ( hasTwilight() )
		{
			if ( allowedValueTwilight ( twilight ) == false )
			{
				return "Twilight value " + twilight + " is not within " + 
				getMinTwilight() + " .. " + getMaxTwilight();
			}
		} 
		return null;
	}
	
	private boolean allowedValueTwilight ( float twilight )
	{
		if ( twilight >= getMinTwilight().intValue() && twilight <= getMaxTwilight().intValue() )
		{
			return true;
		}
		return false;
	}
	
	public String validateStrehlRatio (float strehlRatio)
	{
		if ( hasStrehlRatio() )
		{
			if ( allowedValueStrehlRatio ( strehlRatio ) == false )
			{
				return "Strehl Ratio value " + strehlRatio + " is not within " + 
				getMinStrehlRatio() + " .. " + getMaxStrehlRatio();
			}
		} 
		return null;
	}
	
	private boolean allowedValueStrehlRatio ( float strehlRatio )
	{
		if ( strehlRatio >= getMinStrehlRatio() && strehlRatio <= getMaxStrehlRatio() )
		{
			return true;
		}
		return false;
	}
	
	public String validateWatervapour (float watervapour)
	{
		if ( hasWatervapour() )
		{
			if ( allowedValueWatervapour ( watervapour ) == false )
			{
				return "Watervapour value " + watervapour + " is not within " + 
				getMinWatervapour() + " .. " + getMaxWatervapour();
			}
		} 
		
		return null;
	}
	
	private boolean allowedValueWatervapour ( float watervapour )
	{
		if ( watervapour >= getMinWatervapour() && watervapour <= getMaxWatervapour() )
		{
			return true;
		}
		return false;
	}
	
	public String validateAtm (String atm)
	{
		if ( hasAtm() )
		{
			if ( isAllowedAtm (  atm ) == false )
			{
				return "Atmosphere Turbulence Model " + atm + " is not within the allowed values";
			}
		} 
		return null;
	}
	
	public boolean isAllowedAtm (String atm) {
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_ATM );
		String[] allowedValues = conf.getMetaData().getAllowedValues();
		// Accepts only exact matches against the schema's enumeration values for Atm.
		for ( String value : allowedValues )
		{
			if ( value.equals( atm ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the Atm value from a code.
	 */
	public String getAtmValueFromCode(String atmCode) {
		// Returns the label ATM.getObjByCode gives for the code, but only when that label is one
		// of the schema's allowed values; otherwise null.
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_ATM );
		String[] allowedValues = conf.getMetaData().getAllowedValues();
		for ( String candidate : allowedValues )
		{
			if ( candidate.equals ( ATM.getObjByCode ( atmCode ).getLabel() ) )
				return ATM.getObjByCode ( atmCode ).getLabel();
		}
		return null;
	}
	
	/**
	 * Returns the code for a Atm value.
	 */
	public String getAtmCodeFromValue(String atm) {
		// When atm is one of the allowed values, returns the code of the ATM object found by that
		// label; otherwise null.
		InstrumentConstraintConfig conf = 
			getInstrumentConstraintConfigByName( CONSTRAINT_ATM );
		String[] allowedValues = conf.getMetaData().getAllowedValues();
		for ( String candidate : allowedValues )
		{
			if ( candidate.equals ( atm ) )
				return ATM.getObjByLabel ( candidate ).getCode();
		}
		return null;
	}
		
	public String validateContrast (float contrast)
	{
		if ( hasContrast() )
		{
			if ( allowedValueContrast ( contrast ) == false )
			{
				return "Contrast value " + contrast + " is not within " + 
				getMinContrast() + " .. " + getMaxContrast();
			}
		} 
		return null;
	}
	
	private boolean allowedValueContrast ( float contrast )
	{
		if ( contrast >= getMinContrast() && contrast <= getMaxContrast() )
		{
			return true;
		}
		return false;
	}
	
	public boolean hasSeeing ()
	{
		return hasConstraint ( CONSTRAINT_SEEING );
	}
	
	public boolean hasSkyTransparency()
	{
		return hasConstraint ( CONSTRAINT_SKYTRANSPARENCY );
	}

	public boolean hasAirmass()
	{
		return hasConstraint ( CONSTRAINT_AIRMASS );
	}

	public boolean hasFractionalLunarIllumination()
	{
		return hasConstraint ( CONSTRAINT_FRACTIONAL_LUNAR_ILLUMINATION );
	}

	public boolean hasMoonAngularDistance()
	{
		return hasConstraint ( CONSTRAINT_MOON_ANGULAR_DISTANCE );
	}

	public boolean hasTwilight()
	{
		return hasConstraint ( CONSTRAINT_TWILIGHT );
	}

	public boolean hasStrehlRatio()
	{
		return hasConstraint ( CONSTRAINT_STREHL_RATIO );
	}

	public boolean hasBaseline()
	{
		return hasConstraint ( CONSTRAINT_BASELINE );
	}

	public boolean hasWatervapour()
	{
		return hasConstraint ( CONSTRAINT_WATERVAPOUR );
	}

	public boolean hasAtm()
	{
		return hasConstraint ( CONSTRAINT_ATM );
	}

	public boolean hasContrast()
	{
		return hasConstraint ( CONSTRAINT_CONTRAST );
	}

	/**
	 * Path of the classpath resource tried after the directory's own file; the last fallback also
	 * appends it to user.dir.
	 */
	private static final String DEFAULT_CONSTRAINTS_INSTRUMENTS = "org/renvivel/ohs/instruments/constraints.xsd";

	private static final String DEFAULT_CONSTRAINTS_ROOT_CP = "constraints.xsd";

	/**
	 * Identifiers whose absence setManadatoryValues records.
	 */
	private static final String[] mandatoryInstrumentValues =
	{ "PAF.TYPE", "PAF.NAME" };

	public static final String[] instrumentTypes =
		{ "science", "calib", "test" };

	protected PafFile pafFile_;

	protected PafFile instrumentCfg ;

	/**
	 * Count read by the last readIndexFile, kept for the debug log after an unexpected EOF.
	 */
	private int numRecords;

	private String instrumentFile_;

	private long lastModified_;

	private String instrumentName_;

	private String version_;

	/**
	 * -1 means no parsable version has been seen; hasValidVersion then reports false.
	 */
	private float versionNumber_ = -1.0f;

	private String telescopeName_;

	private String tsfDirectory_;

	private String[] modes_ = null;

	/**
	 * Stores an order-by-name list of template names
	 */

	private String[] templateNames_ = null;

	/**
	 * Stores TemplateSignatureSummary Objects
	 */

	private TemplateSignatureSummary[] templateSummaryList_ =
		new TemplateSignatureSummary[0];

	
	/**
	 * Non-PAF identifiers other than TELESCOPE and VERSION, in file order and including ALIAS
	 * entries.
	 */
	private PafData[] instrumentData_;

	private String fileType_;

	/**
	 * The same entries as instrumentData_ minus ALIAS ones, keyed by identifier;
	 * getInstrumentRange resolves aliases through it.
	 */
	private Hashtable<String,PafData> instrumentValues_;

	/**
	 * Set when a rebuild was needed but the directory was not writable; no code here resets it.
	 */
	private boolean indexOutOfDate_ = false;

	/**
	 * File names of templates that failed during the last writeIndexFile.
	 */
	private String[] tmplErrList_ = new String[0];

	private Vector<String> mandatoryKeywordsMissing_ = new Vector<String>();
	private Vector<String> mandatoryValuesMissing_ = new Vector<String>();

	/**
	 * Comes from the instrument file or from the default .cf file.
	 */
	private String compileErrorMsg_;

	/**
	 * Constraint configs in schema order; null when the schema failed to read, and replaceable
	 * through setCsConfList.
	 */
	private InstrumentConstraintConfig[] csConfList;

	private InstrumentConstraintConfig[] readmeConfList;

}
