package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.AttribComparison;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribComparison;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** The ReadmeFileDBIO is the DatabaseIO object that handles the IO to/from
 * <code>Readme</code>
 */
public class ReadmeFileDBIO
{
    // Private attributes
    private static Logger stdlog_
        = Logger.getLogger(ReadmeFileDBIO.class);
    /**
     * The readme, usg_file, readme_history and obs_blocks tables are read from this database.
     * opcDB_ below holds run_states and usg_staff.
     */
    private static String obrepDbName
        = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static String opcDB_
        = Config.getCfg().getDbName(ObservingRun.getSuffix());
	

    /** Checks that a readme has been checked in for an observing run and
     * records a checked-out status for it.
     * @param con The connection to lookup with
     * @param obRunID The run id to lookup with in the table.
     * @return always null
     * @throws ObjectIOException if no readme has been checked in for the
     *            observing run
     * @throws SQLException if the database reports an SQL error
     */
    public static  Readme read(Connection con, long obRunID)
        throws
            ObjectIOException,
            SQLException,
            IOException,
            ObjectNotFoundException
    {
	Readme rm = null;
		
	String sqlRdm= 
            "SELECT "+obrepDbName+"..readme.readme_data"+
            " from " +obrepDbName+"..readme"+
            " where "+obrepDbName+"..readme.run_id = ?";

	
	PreparedStatement ps = null;
	Statement st = null;
	ResultSet rs = null;
	//Determine the largest file in the table
	String selectLargest = 
	"SELECT max(datalength(readme_data)) from " +obrepDbName+"..readme";
	st=con.createStatement();
	
 	rs = st.executeQuery(selectLargest);
 	int textSize=0;
 	while (rs.next()) {
 	    textSize = rs.getInt(1);
 		}

 	rs.close();
 	//Set the size of the buffer to catter for the latgest file in the db	   
 	st.execute("set TEXTSIZE "+textSize);
 	
	stdlog_.debug(sqlRdm);
	ps = con.prepareStatement(sqlRdm);
	ps.setLong(1,obRunID);
	rs = ps.executeQuery();
	boolean found=false;
	// Only the existence of a row matters here; the data is fetched and dropped.
	while (rs.next()) {
	    rs.getString(1);
	    found=true;
	}
	rs.close();
	
	ps.close();
	
	if (!found) {
	    throw new ObjectIOException("No redme file has been checked in for this ObservingRun");
	}

	// Every successful read records status "0" in the history, repeated reads included.
	insertStatusHistory(con,obRunID,"0");

	
	return rm;
    }
        
 /** Gets the readme data of an observing run.
     * @param con The connection to lookup with
     * @param obRunID The run id to lookup with in the table.
     * @throws ObjectIOException if no readme has been checked in for the
     *            observing run
     * @throws SQLException if the database reports an SQL error
     */
    public static String checkOut(Connection con, long obRunID)
        throws
            ObjectIOException,
            SQLException,
            IOException,
            ObjectNotFoundException
    {
	String result = null;

	String sqlRdm= 
            "SELECT "+obrepDbName+"..readme.readme_data"+
            " from " +obrepDbName+"..readme"+
            " where "+obrepDbName+"..readme.run_id = ?";

	
	PreparedStatement ps = null;
	Statement st = null;
	ResultSet rs = null;

	//Determine the largest file in the table
	String selectLargest = 
	"SELECT max(datalength(readme_data)) from " +obrepDbName+"..readme";
	st=con.createStatement();
 	rs = st.executeQuery(selectLargest);
 	int textSize=0;
 	while (rs.next()) {
 	    textSize = rs.getInt(1);
 		}
 	rs.close();
 	//Set the size of the buffer to catter for the latgest file in the db	   
 	st.execute("set TEXTSIZE "+textSize);
 	
	stdlog_.debug(sqlRdm);
	ps = con.prepareStatement(sqlRdm);
	ps.setLong(1,obRunID);
	rs = ps.executeQuery();
	boolean found=false;
	while (rs.next()) {
	    // If the run has several rows, the last one read is returned.
	    result=rs.getString(1);
	    found=true;
	}
	rs.close();
	ps.close();
	if (!found) {
	    throw new ObjectIOException("No redme file has been checked in for this ObservingRun");
	}
	insertStatusHistory(con,obRunID,"0");
	
	return result;
    }

public static int getReadmeExists(Connection con, long run_id)
        throws
            SQLException
    {
        // count(*) always returns one row, so the result is the count. -1 remains only if no row
        // comes back.
        int result=-1;

        String sqlRdm=
            "SELECT count(*) from "+
        	        obrepDbName+"..readme where "+
                	obrepDbName+"..readme.run_id = ?";
	PreparedStatement ps = null;
	ResultSet rs = null;
	ps = con.prepareStatement(sqlRdm);
	ps.setLong(1,run_id);
	rs = ps.executeQuery();
	while (rs.next()) {
	    result=rs.getInt(1);
	}
	rs.close();
	ps.close();
	return result;
}

public static int getHasObs(Connection con, long run_id)
        throws
            SQLException
    {
        // Same pattern as getReadmeExists, counting the run's observation blocks.
        int result=-1;

        String sqlRdm=
            "SELECT count(*) from "+
        	        obrepDbName+"..obs_blocks where "+
                	obrepDbName+"..obs_blocks.run_id = ?";
	PreparedStatement ps = null;
	ResultSet rs = null;
	ps = con.prepareStatement(sqlRdm);
	ps.setLong(1,run_id);
	rs = ps.executeQuery();
	while (rs.next()) {
	    result=rs.getInt(1);
	}
	rs.close();
	ps.close();
	return result;
}
    /** Writes the <code>Readme</code> of an observing run to the database
     * @param con The connection to write with
     * @param obRun The observing run whose <code>Readme</code> is written.
     * @throws ObjectIOException if there is a runtime error writing the object
     * @throws SQLException if the database reports an SQL error
     * @return the USD staff email address for the run
     */
    public static String write(
        Connection con,ObservingRun obRun)
        throws
            ObjectIOException,
            SQLException,
            IOException,
            ObjectNotFoundException
    {
	stdlog_.debug("CLASS ReadmeFileDBIO - write:");
	String opcEmailAddress = null;
	ResultSet rs = null;

	// check that the instrument package is available
	checkIPPackage(obRun);
      
	Statement st = con.createStatement();
    long obRunID=-1;
    long obRunIDconfig=Config.getCfg().uniqueToTableId(obRun.getId());
    float ipv=-1;
    String readmeFileTable=null;
    int readmeVersion=-1;
    float ipvObservingRun=-1;
    //make sure that the inst package is in sync
    float  ipvFromObsRun = InstrumentPackageDBIO.getIPVFromObsRun(st,obRunIDconfig);
    st.close();
    if (ipvFromObsRun != obRun.getIPVersion()){
    	//throw an exception
    	throw new ObjectIOException("The instrument package you are using "+
		"is out of date\n Please select download refresh observing runs "+
		"and try checking in the readme again");
    }
    
	st = con.createStatement();
	       	
	String selectReadme = 
	    "SELECT " + obrepDbName + "..readme.run_id,"
	    + obrepDbName + "..readme.readme_data,"
	    + obrepDbName + "..readme.version,"
		+ obrepDbName + "..readme.ip_version,"  
	    + obrepDbName + "..readme.status" +
	    " from " + obrepDbName + "..readme" +
	    " WHERE " + obrepDbName + "..readme.run_id = "
	    + obRunIDconfig;

 	// If no row is found, obRunID stays at -1, which selects the first check-in branch below.
 	rs = st.executeQuery(selectReadme);
 	while (rs.next()) {
	    obRunID = rs.getLong("run_id");
	    readmeFileTable = rs.getString("readme_data");
	    readmeVersion = rs.getInt("version");
	    ipvObservingRun = rs.getFloat("ip_version");
	}
	rs.close();
	st.close();



	Readme readme = obRun.getReadme();
	if (readme==null) {
	    throw new ObjectIOException("Readme Not Defined for this Observing Run");
	}
	ReadmeAttribute[] atrib = readme.getRedmeAttributes();
	String isPreImaging="false";
	boolean isPreImagingB=false;
	// The last matching attribute wins. Without "emailaddress" a null email is stored, and
	// PreImaging is true only for the exact string "true".
	for (int i=0; i < atrib.length;i++){
	    	if (atrib[i].getName().equals("emailaddress"))
	    		{
			opcEmailAddress=atrib[i].getValue();
	    		}
		if (atrib[i].getName().equals("PreImaging"))
	    		{
			isPreImaging=atrib[i].getValue();
			}
	}
	if (isPreImaging.equals("true")) {isPreImagingB=true;}
	String readmeDataXML = readme.toAttributesXMLString();
				
	// On first check-in the readme row gets status "D", version 1 and the readme's own IP version,
	// and a usg_file row is created alongside it.
	if (obRunID==-1)
	{//If this is the first time the readme file attributes are checked in then
	  	//insert into the tables readme and usg_file

			PreparedStatement COMP_STATEMENT_TABLE_usg=null;
		PreparedStatement COMP_STATEMENT_TABLE = null;
		String sqlReadme =
		    "INSERT INTO readme  "
		    + "(run_id,status,version,readme_data,email_address,ip_version,last_mod_date)"
		    + " VALUES (?,?,?,?,?,?,?)";
			stdlog_.debug(sqlReadme);
		
		COMP_STATEMENT_TABLE = con.prepareStatement(sqlReadme);
		//Insert into readme table
		COMP_STATEMENT_TABLE.setLong(
		    1,obRunIDconfig);
		COMP_STATEMENT_TABLE.setString(2,"D");
		COMP_STATEMENT_TABLE.setInt(3,1);
		COMP_STATEMENT_TABLE.setString(4,readmeDataXML);
		COMP_STATEMENT_TABLE.setString(5,opcEmailAddress);
		ipv=readme.getIpVersion();
		COMP_STATEMENT_TABLE.setFloat(6,ipv);
		long obRunIDmod=Convert.getCurrentTime();
		COMP_STATEMENT_TABLE.setLong(7,obRunIDmod);
		COMP_STATEMENT_TABLE.execute();
		COMP_STATEMENT_TABLE.close();

		String sqlReadmeUsg =
		    "INSERT INTO usg_file  "
		    + "(run_id,pre_imaging)"
		    + " VALUES (?,?)";
		COMP_STATEMENT_TABLE_usg = con.prepareStatement(sqlReadmeUsg);
		COMP_STATEMENT_TABLE_usg.setLong(
		    1,obRunIDconfig);
		COMP_STATEMENT_TABLE_usg.setBoolean(2,isPreImagingB);
		COMP_STATEMENT_TABLE_usg.execute();
		COMP_STATEMENT_TABLE_usg.close();

		insertStatusHistory( con,obRunIDconfig,"D");
		
	} else {	//Otherwise update it with the new dataXML
		
		//compare the data 
		//files in the db and the ones added
		PreparedStatement COMP_STATEMENT_TABLE =null;
		
		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		// External entities resolve to nothing
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Trimmed because whitespace before an XML declaration makes the document unparsable.
		StringReader strIO = new StringReader((String)readmeFileTable.trim());
		
		try {
			doc = builder.build(new InputSource(strIO));
			Element rootElement = doc.getRootElement();
			List attribElementVec2 =  rootElement.getChildren();
			//do the comparison
			
			AttribComparison[] acomp= ReadmeAttribComparison.compareAttributes (readme.getRedmeAttributes(),attribElementVec2);
			//write the comparison to the readme_history table
			addCompHistory(con, acomp,obRunIDconfig,readmeVersion);
	
	
			stdlog_.debug("RUN ID "+obRunIDconfig);
			String sqlUpdate = "UPDATE readme "
			    + "SET "
			    + "status = ? , "
			    + "version = ? , "
			    + "readme_data = ? , "
			    + "email_address = ?,"
			    + "ip_version = ?,"
			    + "last_mod_date = ? "
			    + "WHERE run_id=?";
				
			stdlog_.debug(sqlUpdate);
			COMP_STATEMENT_TABLE = con.prepareStatement(sqlUpdate);

			COMP_STATEMENT_TABLE.setString(1,"D");
			// The version counts check-ins, so a stored 3 becomes 4. The IP version column is
			// rewritten with the stored value, not the readme's.
			readmeVersion=readmeVersion+1;
			COMP_STATEMENT_TABLE.setInt(2,readmeVersion);
			COMP_STATEMENT_TABLE.setString(3,readmeDataXML);
			COMP_STATEMENT_TABLE.setString(4,opcEmailAddress);
			COMP_STATEMENT_TABLE.setFloat(5,ipvObservingRun);
			long obRunIDmod=Convert.getCurrentTime();
			COMP_STATEMENT_TABLE.setLong(6,obRunIDmod);
			COMP_STATEMENT_TABLE.setLong(7,obRunIDconfig);
			COMP_STATEMENT_TABLE.execute();
			COMP_STATEMENT_TABLE.close();

			//UPDATE IS PRE IMAGING IN USG
			PreparedStatement COMP_STATEMENT_TABLE_usg=null;
			String sqlUSG = null;
			System.out.println();
			sqlUSG = "UPDATE usg_file "
    				+ "SET "
    				+ "pre_imaging = ?  "
		    	 	+ "WHERE run_id = ?";

			System.out.println("SQL TEXT"+sqlUSG);
			COMP_STATEMENT_TABLE_usg = con.prepareStatement(sqlUSG);

			COMP_STATEMENT_TABLE_usg.setBoolean(1, isPreImagingB);
			COMP_STATEMENT_TABLE_usg.setLong(2, obRunIDconfig);
			COMP_STATEMENT_TABLE_usg.execute();
			COMP_STATEMENT_TABLE_usg.close();


			insertStatusHistory( con,obRunIDconfig,"D");
			
		}catch(JDOMException jdome) {throw new ObjectIOException("Error Reading Readme File");}
	}
	// The returned address comes from usg_staff for the run, not from the readme's emailaddress
	// attribute. It is null when no staff row matches.
	opcEmailAddress = getUSDEmailAddress(con,obRunIDconfig);

	return opcEmailAddress;
    }
    
    
    
    /**
     * Appends one row per event with a fresh id and the current time. "D" marks a check-in; "0"
     * marks a read or check-out.
     */
    public static void insertStatusHistory(Connection con,long runId, String status) throws SQLException, ObjectIOException {
    	
    	String sqlRdmStatusHistory =
    	    "INSERT INTO readme_status_history"
    	+ " (run_id,readme_status_history_id,readme_status,event_time) "
    	+ " VALUES (?,?,?,?)";
    	
    	PreparedStatement statustable = null;

    	statustable = con.prepareStatement(sqlRdmStatusHistory);
    	//Insert into readme_status_history table
    	statustable.setLong(1, runId);
    	statustable.setLong(2, DbaseIOHandler.getDbId());
    	statustable.setString(3,status);
    	statustable.setLong(4, Convert.getCurrentTime());
    			
    	statustable.execute();
    	statustable.close();
    }

  
  
    /** Add a comparison to the db
     */
    private static void addCompHistory (Connection con, AttribComparison[] acomp,long runId,int version) 
    throws ObjectIOException, SQLException {
    	AttribComparison act=null;
    	String sqlRdmHistory =
	    "INSERT INTO readme_history "
	    + " (run_id,readme_history_id,readme_attribute_name_id,"
	    +  "component,event_time,  version,data_type,"
	    + "change_status,  data_value_new,data_value_old) "
	    + "VALUES (?,?,?,?,?,?,?,?,?,?)";
    	    
	PreparedStatement rdmhistory = null;
	// Each comparison gets its own history id, taken before the name lookup.
	for (int i=0; i < acomp.length; i++) {
	    act=acomp[i];
	    long id = DbaseIOHandler.getDbId();

	    //If not found in the db add it
	    long attribNameId=-1;
	    
	    String sql = "SELECT "+obrepDbName+"..readme_attribute_name.readme_attribute_name_id "+
			" from " +obrepDbName+"..readme_attribute_name "+
			" WHERE " +obrepDbName+"..readme_attribute_name.readme_attribute_name = ?";
	    
	    stdlog_.debug(sql);
	    PreparedStatement statAddAttrib = con.prepareStatement(sql);
	    statAddAttrib.setString(1, act.getName());
	    stdlog_.debug(act.getName());
	    ResultSet rsAttrib = statAddAttrib.executeQuery();
	    while (rsAttrib.next()) {
	    	attribNameId = rsAttrib.getLong(1);
	    }
	    rsAttrib.close();
	    statAddAttrib.close();
	    // An attribute name not yet known is registered with a new id, so the name table grows as
	    // new attributes appear.
	    if (attribNameId ==-1) {
	    	attribNameId = DbaseIOHandler.getDbId();
	    	
	    	statAddAttrib = con.prepareStatement("INSERT INTO readme_attribute_name (readme_attribute_name_id,readme_attribute_name) VALUES (?,?)");
	    	statAddAttrib.setLong(1,attribNameId);
		    statAddAttrib.setString(2,act.getName());
		    statAddAttrib.execute();
	    }
	    
		
		rdmhistory = con.prepareStatement(sqlRdmHistory);
		//Insert into readme_history table
		rdmhistory.setLong(1,runId);
		rdmhistory.setLong(2,id);
		rdmhistory.setLong(3,attribNameId);
		rdmhistory.setString(4,OHSApplication.getShortDesc());
		rdmhistory.setLong(5,Convert.getCurrentTime());
		rdmhistory.setInt(6,version);
		rdmhistory.setString(7,act.getDBType());
		rdmhistory.setString(8,act.getStatus());
		rdmhistory.setString(9,act.getNewValue());		
		rdmhistory.setString(10,act.getOldValue());
		
		
	
		rdmhistory.execute();
		rdmhistory.close();
	}
    	
    }

    private static void checkIPPackage(ObservingRun run) throws  IOException {
        	//check that the i.p. is there
		InstrumentList.getInstance().getInstrument(run.getInstCode(),run.getIPVersion());
		// In single-IP mode the message leaves out the version.
		if (InstrumentList.getInstance().getInstrument(run.getInstCode(),run.getIPVersion())==null) {
			stdlog_.debug("IP Template Not Found: "+run.getInstCode()+" version: "+run.getIPVersion());
	 		String version = InstrumentList.isInSingleIPMode() ? "" : 
	 		     " version " + run.getIPVersion();
	 		throw new IOException("Instrument Package for "+
				run.getInstCode()+ version +
				" could not be found.");
	 	}
    }

    /**
     * Joins run_states to usg_staff on cs_acronym. With several matches, the last one read is
     * returned.
     */
    public static String getUSDEmailAddress (Connection con, long obRunID ) throws SQLException {
    	// retrieve the USD staff email address for the run
    	String sqlOPCEmail =
			"SELECT "+opcDB_+"..usg_staff.email "+
			" from "+  opcDB_+"..run_states,"+  opcDB_+"..usg_staff"+
			" WHERE "+  opcDB_+"..run_states.run_id = ?"+
			" AND "+  opcDB_+"..run_states.cs_acronym"+
			" = "+  opcDB_+"..usg_staff.cs_acronym";

	stdlog_.debug(sqlOPCEmail);
	PreparedStatement statOPC = con.prepareStatement(sqlOPCEmail);
	statOPC.setLong(1,obRunID);
	ResultSet rsOPC = statOPC.executeQuery();
		
	String opcEmailAddress =null;

	while (rsOPC.next()) {
	    opcEmailAddress=rsOPC.getString(1);
	    
	}
	rsOPC.close();
		
	statOPC.close();
	
	return opcEmailAddress;
    }

    /** Call Class.forName with the given String and return the class.
     */
    static Class classForName(String name) {
	// Turns the checked ClassNotFoundException into an unchecked error with the same message.
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
}
