/*
 * Stores, loads and tracks the readme of an observing run in a group of tables of one database,
 * each named as database..table from the static name fields. Check-in (write) turns the run's
 * readme attributes into XML and either inserts a new row at version 1 or compares it with the
 * stored XML, logging each changed attribute to readme_history and raising the version. Check-out,
 * status changes and check-in also log to readme_status_history, and accepting statuses copy the
 * current XML into readme_replicate. The read methods rebuild a Readme from the stored XML through
 * the run's instrument package, while write, updateReadme and setReadmeFileStatus turn auto-commit
 * off and never commit themselves.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CommentDetails;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.ReadmeHistory;
import org.renvivel.ohs.instruments.AttribComparison;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribComparison;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * A class that can read, create update and delete Readme files in the persistent store.
 */
public class ReadmeFileDBIO {

    /**
     * One logger for the class; the generated SQL is logged at debug level.
     */
    private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);
    /**
     * Taken from the configuration at class load; every query below builds its table names from
     * this value when it runs, so setObrepDbName changes them all.
     */
    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	/**
	 * Fully qualified name of the readme table, in the database..table form used in all the SQL
	 * here; public and non-final, so setObrepDbName can replace it.
	 */
	public static String README_FILE = obrepDbName + ".." + "readme";
	/**
	 * Holds one row per status change of a readme, with its version and the short name of the
	 * running application.
	 */
	private static String README_STATUS_HISTORY=obrepDbName+".."+"readme_status_history";
	/**
	 * Holds one row per changed attribute for each check-in that altered the readme.
	 */
	private static String README_HISTORY=obrepDbName+".."+"readme_history";
	/**
	 * Holds a copy of the readme XML and IP version, kept only while the status is "+" or "!" (see
	 * setReadmeFileStatus).
	 */
	public static String README_REPLICATE=obrepDbName+".."+"readme_replicate";
	private static String OBS_BLOCKS=obrepDbName+".."+"obs_blocks";
    public static String USG_FILE = obrepDbName + ".." + "usg_file";

				
	/**
	 * Reads a readme object
	 * @param conn The Connection to the persistent store
	 * @param obsRun  The observing run that the readme file belongs to.
	 * @exception SQLException 
	 * @exception ObjectIOException 
	 * @exception JDOMException
	 * @exception IOException
	 */

	public static Readme read(Connection conn,ObservingRun obsRun)throws SQLException,ObjectIOException,JDOMException,IOException{		
		// The readme XML is a text column; raising TEXTSIZE lets the server return values of up to
		// 1000000 bytes so the XML is not cut short.
		setTextSize(conn);
		Readme readme=null;
		// Run ids from the object model are converted to the table id before any query.
		long runId=Config.getCfg().uniqueToTableId(obsRun.getId());
		String sqlText="SELECT "+obrepDbName+".."+"readme.readme_data, "+
			obrepDbName+".."+"readme.last_mod_date, "+
			obrepDbName+".."+"readme.status, "+
			obrepDbName+".."+"readme.version, "+
			obrepDbName+".."+"readme.ip_version "+
			"from "+obrepDbName+".."+"readme where "+
			obrepDbName+".."+"readme.run_id = ?";
		stdlog_.debug( sqlText);
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runId);

		ResultSet rs=pstmt.executeQuery();
		boolean found=false;
		String readmeText =null;
		String status=null;
		float ipVersion=-1;
		int version = -1;
		// If several rows match, the values of the last row read are kept; found becomes true on
		// the first row.
		while (rs.next()) {			
			readmeText = rs.getString("readme_data");
			status=rs.getString("status");			
			ipVersion=rs.getFloat("ip_version");
			long dbTime=rs.getLong("last_mod_date");
			version=rs.getInt("version");
			
 			found=true;
		}		
		rs.close();
		pstmt.close();		

		// No row for the run means no readme has been checked in, so the call fails before any
		// object is built.
		if(!found){
			throw new ObjectIOException("No readme file has been checked in for this ObservingRun");
		}
		// The Readme is built for the IP version stored with the row, not for the run's current IP
		// version.
		Readme readmefile=new org.renvivel.ohs.dfs.Readme(ipVersion);
		readmefile.setStatus(status);
		readmefile.setVersion(version);

		// The instrument is looked up by the run's instrument code and the stored IP version;
		// without it the XML cannot be turned into attributes, so a missing package is an error.
		Instrument inst=InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), ipVersion);
		if(inst==null){
			throw new ObjectIOException("Instrument package not available for this observing run "+ipVersion);
		}
		
		readmefile.setRedmeAttributes(ReadmeAttributesFactory.creteReadmeAttribFromXMLString(inst,readmeText));
		
		// Fills in the attribute change history; the comment and USD steps below then complete the
		// object, all using the same table run id.
		processReadmeHistoryAttributes(conn,readmefile,runId);		

		//Set the comments
		readmefile.setCommentArray(getCommentDetails(conn, runId));

		//Get the USD readme details
		readmefile.setUsdReadmeFileDetails(USDFileDBIO.read(conn, runId));
		

		return readmefile;
	}	

	
	/**
	 * Reads the replication version of a  readme object
	 * @param conn The Connection to the persistent store
	 * @param obsRun  The observing run that the readme file belongs to.
	 * @exception SQLException 
	 * @exception ObjectIOException 
	 * @exception JDOMException
	 * @exception IOException
	 */
	public static Readme readReadmeReplicate(Connection conn,ObservingRun obsRun)throws SQLException,ObjectIOException,JDOMException,IOException{		
		// Same TEXTSIZE setting as in read, as readme_data is read here too.
		setTextSize(conn);
		Readme readme=null;
		long runId=Config.getCfg().uniqueToTableId(obsRun.getId());
		

		// Only the XML and IP version are stored in the replicate table, so status, version and
		// history stay unset on the result.
		String sqlText =
		    "SELECT " + 
		    README_REPLICATE + ".readme_data, " +
		    README_REPLICATE + ".ip_version " +
		    
		    " FROM " + README_REPLICATE +
		    
		    " WHERE " +
		    README_REPLICATE + ".run_id = ?";
		
		stdlog_.debug( sqlText);
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runId);

		ResultSet rs=pstmt.executeQuery();
		boolean found=false;
		String readmeText =null;
		String status=null;
		float ipVersion=-1;
		int version = -1;
		while (rs.next()) {			
			readmeText = rs.getString("readme_data");
			ipVersion=rs.getFloat("ip_version");
			
 			found=true;
		}		
		rs.close();
		pstmt.close();		

		// No replicate row exists unless setReadmeFileStatus has copied the readme for an
		// accepting status.
		if(!found){
			throw new ObjectIOException("Accepted Readme file not available");
		}
		Readme readmefile=new org.renvivel.ohs.dfs.Readme(ipVersion);

		Instrument inst=InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), ipVersion);
		if(inst==null){
			throw new ObjectIOException("Instrument package not available for this observing run "+ipVersion);
		}
		
		readmefile.setRedmeAttributes(ReadmeAttributesFactory.creteReadmeAttribFromXMLString(inst,readmeText));
		
		//Set the comments
		readmefile.setCommentArray(getCommentDetails(conn,runId));		

		//Get the USD readme details
		readmefile.setUsdReadmeFileDetails(USDFileDBIO.readReplicate(conn, runId ));

		return readmefile;
		
		
	}
	

	/**
	 * Must run on the same connection before any query that reads readme_data, since the setting
	 * applies to that connection.
	 */
	private static void setTextSize(Connection conn)throws SQLException{
		Statement stmt=conn.createStatement();
		stmt.execute("set TEXTSIZE 1000000");
		stmt.close();
	}


	/**
	 * Joins readme_history with readme_attribute_name so each row carries the attribute's name and
	 * label, and stores all rows for the run on the readme as an array, in the order the database
	 * returns them.
	 */
	private static void processReadmeHistoryAttributes(Connection conn, Readme readme,long runId)throws SQLException{

		String sqlText="SELECT "+obrepDbName+".."+"readme_history.event_time, "+
		    obrepDbName+".."+"readme_history.version,"+
		    obrepDbName+".."+"readme_history.change_status,"+
		    obrepDbName+".."+"readme_history.data_value_old,"+
		    obrepDbName+".."+"readme_history.data_value_new,"+
		    obrepDbName+".."+"readme_history.data_type, "+

		    obrepDbName+".."+"readme_attribute_name.readme_attribute_name,"+
		    obrepDbName+".."+"readme_attribute_name.readme_attribute_label"+

		    " FROM "+obrepDbName+".."+"readme_history,"+
		    obrepDbName+".."+"readme_attribute_name"+
		    
		    " WHERE "+
		    obrepDbName + ".." + "readme_history.run_id = ?" +
		    " AND " +
		    obrepDbName + ".." + "readme_history.readme_attribute_name_id = " +
		    obrepDbName + ".." + "readme_attribute_name.readme_attribute_name_id";		

		 stdlog_.debug( sqlText);
		 PreparedStatement pstmt=conn.prepareStatement(sqlText);
		 pstmt.setLong(1,runId);
		 ResultSet rs=pstmt.executeQuery();
		 Vector<ReadmeHistory> historyList =new Vector<ReadmeHistory>();		

		 while (rs.next()) {			
			 ReadmeHistory history=new ReadmeHistory();

			 
			 // Null old or new values become empty strings before trimming, so the history never
			 // holds null values.
			 String dataValueOld = rs.getString("data_value_old");
			 if (dataValueOld == null)
			     dataValueOld = "";			 
			 history.setOldValue(dataValueOld.trim());

			 String dataValueNew = rs.getString("data_value_new");
			 if (dataValueNew == null)
			     dataValueNew = "";			 
			 history.setNewValue(dataValueNew.trim());

			 // change_status, attribute name and label are trimmed without a null check, so these
			 // columns must be non-null.
			 history.setStatus(rs.getString("change_status").trim());
			 history.setVersion(rs.getInt("version"));
			 
			 history.setName(rs.getString("readme_attribute_name").trim());
			 history.setLabel(rs.getString("readme_attribute_label").trim());

			 history.setEventTime(rs.getLong("event_time"));
			 
			 historyList.addElement(history);
		 }		
		 rs.close();
		 pstmt.close();
		 stdlog_.debug("Historyt list "+ historyList.size());
		 // An empty result still yields an empty array, never null.
		 ReadmeHistory[] readmeHistoryArray = new ReadmeHistory[historyList.size()];
		 historyList.copyInto(readmeHistoryArray);
		 readme.setReadmeHistoryItems(readmeHistoryArray);
	}
	
	

	/**
	 * Check a readme file out. Marks the DB entry with a status of "P".
	 * @param conn The connection to the persistent store
	 * @param runId the run_id of the readme to be checked out
	 * @exception java.sql.SQLException
	 * @exception ObjectIOException
	 */
	public static String checkOut(Connection conn,long runId)throws SQLException,ObjectIOException{
		// The id for the status history row is taken before any reads.
		long newId=DbaseIOHandler.getDbId(conn);
		setTextSize(conn);
		String readme="";
		int version=-1;

		String sqlText="SELECT "+obrepDbName+".."+"readme.readme_data,"+obrepDbName+".."+"readme.version from "+obrepDbName+".."+"readme where "+
			obrepDbName+".."+"readme.run_id = ?";
		stdlog_.debug( sqlText);
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runId);

		ResultSet rs=pstmt.executeQuery();
		boolean found=false;
		while (rs.next()) {			
			readme = rs.getString(1);		
			version=rs.getInt(2);
			found=true;
		}
		rs.close();
		pstmt.close();

		// Fails before touching the status if the run has no readme row.
		if(!found){
			throw new ObjectIOException("No readme file has been checked in for this ObservingRun");
		}		
		// Sets status "P" on the readme row and then logs the same status with the unchanged
		// version; the raw XML is returned to the caller.
		updateStatusHistory(conn,runId,"P");		
		insertStatusHistory(conn,runId,"P",newId,version);
		return readme;				
	}

	/**
	 * Returns the number of readme rows for the table run id; -1 remains only if the query returns
	 * no row at all.
	 */
	public static int getReadmeExists(Connection conn, long runId)throws SQLException{
		String sqlText="SELECT count(*) from "+obrepDbName+".."+"readme where "+
			obrepDbName+".."+"readme.run_id = ?";		
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runId);
		ResultSet rs=pstmt.executeQuery();		
		int count=-1;	
		while (rs.next()) {			
			count=rs.getInt(1);		
		}
		rs.close();
		pstmt.close();			
		return count;		
	}	
	/**
	 * True only when the run has never had a "+" status in its history and the readme row
	 * currently has status "P".
	 */
	public static boolean notAcceptedAndCheckedOut(Connection conn, long runId)throws SQLException{
		boolean accepted=hasBeenAccepted(conn,runId);
		boolean isCheckedOut=isCheckedOut(conn,runId);
		if(!accepted&&isCheckedOut){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Has there been an "accepted" status in the history table
	 * @param conn The connection to the persistent store
	 * @param runId the run_id to be checked for "accepted"
	 * @exception java.sql.SQLException
	 */
	public static boolean hasBeenAccepted(Connection conn, long runId)throws SQLException{
		// Counts status history rows with status "+" for the run; any count above zero means
		// accepted at some time, even if a later status replaced it.
		String sqlText="SELECT count(*) from "+README_STATUS_HISTORY+" where "+
			README_STATUS_HISTORY+".readme_status = ?"+
			" AND "+
			README_STATUS_HISTORY+".run_id = ?";
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setString(1,"+");
		pstmt.setLong(2,runId);
		ResultSet rs=pstmt.executeQuery();		
		int count=0;	
		while (rs.next()) {			
			count=rs.getInt(1);		
		}
		rs.close();
		pstmt.close();	
		if(count==0){
			return false;
		}
		return true;
	}

	/**
	 * Is the readme checked out by any application
	 * @param conn The connection to the persistent store
	 * @param runId the run_id to be checked as to whether checked out
	 * @exception java.sql.SQLException
	 */
	public static boolean isCheckedOut(Connection conn,long runId)throws SQLException{
		// Reads the current status column; the last returned row decides, and only the exact value
		// "P" counts as checked out.
		String sqlText="SELECT "+README_FILE+".status from "+README_FILE+" where "+
			README_FILE+".run_id = ?";
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runId);
		ResultSet rs=pstmt.executeQuery();		
		String status=null;	
		while (rs.next()) {			
			status=rs.getString(1);				
		}		
		
		rs.close();
		pstmt.close();			
		if(status.equals("P")){	
			return true;
		}
		return false;
	}
	
/**
 * Counts the observation blocks stored for the table run id; -1 remains only if the query returns
 * no row.
 */
public static int getHasObs(Connection conn, long runId)throws SQLException{
	String sqlText="SELECT count(*) from "+obrepDbName+".."+"obs_blocks where "+
	obrepDbName+".."+"obs_blocks.run_id = ?";		
	PreparedStatement pstmt=conn.prepareStatement(sqlText);
	pstmt.setLong(1,runId);
	ResultSet rs=pstmt.executeQuery();		
	int count=-1;	
	while (rs.next()) {			
		count=rs.getInt(1);		
	}		
	rs.close();
	pstmt.close();			
	return count;
								
}



    /**
     * Checks the readme of obsRun in and returns the email address of the USD staff member for the
     * run, or null if none is found.
     */
    public static String write(Connection conn,
	    ObservingRun obsRun) throws ObjectIOException, SQLException, IOException,ObjectNotFoundException {

	stdlog_.debug( "CLASS ReadmeFileDBIO - write:");
	String emailaddress=null;
	//Check to make sure instrument package is OK 
	checkIPPackage(obsRun);

	StringBuffer selList =new StringBuffer();
	Statement stmt = conn.createStatement();

	long readmeId=-1;
	long runDbId = Config.getCfg().uniqueToTableId(obsRun.getId());
	String readmeData =null;
	int version =-1;

	//Compare the IP version in the DB with that of this observing run
	float latestIPVersion=InstrumentPackageDBIO.getIPVFromObsRun(stmt,runDbId);
	stmt.close();
	stdlog_.debug("Latest DB IPVersion "+latestIPVersion);
	stdlog_.debug("Observing Run IPVersion "+obsRun.getIPVersion());
	
	// The IP version stored for the run must equal the run's own exactly (float comparison); for
	// example 2.1 in the database against 2.0 in the run aborts the check-in.
	if(latestIPVersion!=obsRun.getIPVersion()){
		throw new ObjectIOException(
		"The instrument package you are using is out of date\n "+
		"Please select download refresh observing runs and try checking in the readme again");
	}	
	
	// Needed before reading the stored readme_data below.
	setTextSize(conn);
	
	stmt= conn.createStatement();

		String sql = "SELECT "+
		 obrepDbName+".."+"readme.run_id"+","+
		 obrepDbName+".."+"readme.readme_data"+","+
		 obrepDbName+".."+"readme.version"+","+
		 obrepDbName+".."+"readme.status"+
		 " from "+obrepDbName+".."+"readme"+
		 " WHERE "+obrepDbName+".."+"readme.run_id = "+runDbId;


		ResultSet rs = stmt.executeQuery(sql);
		// readmeId stays -1 when the run has no readme row, which later chooses the insert branch
		// over the update branch.
		while (rs.next()) {			
			readmeId=rs.getLong("run_id");
			readmeData=rs.getString("readme_data");
			version=rs.getInt("version");			
		}		
		rs.close();	
		stmt.close();

		org.renvivel.ohs.dfs.Readme readme=obsRun.getReadme();	
		
		if(readme==null){
			throw new ObjectIOException("Readme Not Defined for this Observing Run");
		}
		stdlog_.debug("Readme IP VERSION "+readme.getIpVersion());
		// The attributes' configurations are not serialized (a readme checked in through the
		// AppServer comes without them): join them again from the run's instrument package.
		readme.setRedmeAttributes(ReadmeAttributesFactory.refreshReadmeAttributes(InstrumentList.getInstance().
			getInstrument(obsRun.getInstCode(), obsRun.getIPVersion()), readme.getRedmeAttributes()));
		
		String isPreImagingStr = "false";
		
		boolean isPreImaging = false;
		
		ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
		
		// The last attribute with each name wins; isPreImaging becomes true only for the exact
		// value "true", any other value or a missing attribute gives false.
		for (int i = 0; i < readmeAttributes.length; i++) {
			if (readmeAttributes[i].getName().equals("emailaddress")) {
				emailaddress = readmeAttributes[i].getValue(); 
			}
			if (readmeAttributes[i].getName().equals("IsPreImaging")) {
				isPreImagingStr = readmeAttributes[i].getValue();
			}
		}		

		
		if (isPreImagingStr.equals("true")) {
			isPreImaging = true;
		}		
		
		// The XML written to the table comes from the refreshed attributes.
		String xmlString=readme.toAttributesXMLString();

		// One id is reserved for the status history row, used by either branch.
		long newId=DbaseIOHandler.getDbId(conn);
		if(readmeId!=-1){	
			SAXBuilder builder=new SAXBuilder();
			StringReader rdr=new StringReader(readmeData.trim());
			try{		    	
				Document doc=builder.build(new InputSource(rdr));			    	
				Element element=doc.getRootElement();
				List list=element.getChildren();
				// Compares the new attributes with the children of the stored XML's root; an empty
				// result means nothing changed.
				AttribComparison[] comps=ReadmeAttribComparison.compareAttributes(readme.getRedmeAttributes(),list);
				// With no changes, only the status is set to the readme's own status and logged
				// with the unchanged version, so no history rows are written and the version does
				// not rise.
				if(comps.length==0){
					conn.setAutoCommit(false);
					updateStatusHistory(conn,runDbId,readme.getStatus());
					insertStatusHistory(conn,runDbId,readme.getStatus(), newId, version);
					//Return the email address of the USD
					return getUSDEmailAddress(conn, runDbId);
				}
				// One new id per changed attribute, in the same order as comps, as addCompHistory
				// pairs them by index.
				long[] compIds=new long[comps.length];
				for(int i=0;i<comps.length;i++){						
					compIds[i]=DbaseIOHandler.getDbId(conn);	
				}					

					
				// Maps each changed attribute name to its readme_attribute_name id, adding names
				// not yet in that table.
				HashMap<String, Long> attribIds=extractIds(conn,comps);
				updateReadme(conn,emailaddress,runDbId,version,readme,isPreImaging,xmlString,newId,comps,compIds,attribIds);
				
			}catch(JDOMException e){
				throw new ObjectIOException("Error Reading Readme File");
			}				
		}else{	
			// First check-in for the run: nothing to compare, so the readme is inserted at version
			// 1.
			conn.setAutoCommit(false);						
			insertReadme(conn,emailaddress,runDbId,readme,isPreImaging,xmlString,newId);
		}
		//Return the email address of the USD
		return getUSDEmailAddress(conn, runDbId);								
	}

	
    /**
     * Writes a changed readme: history rows for each difference, the new XML with status "D" and a
     * version one higher, the pre-imaging flag on usg_file, and a status history row.
     */
    private static void updateReadme(
	    Connection conn, 
	    String emailaddress, 
	    long runDbId, 
	    int version, 
	    org.renvivel.ohs.dfs.Readme readme, 
	    boolean isPreImaging, 
	    String xmlString, 
	    long newId,
	    AttribComparison[] comps, long[] compIds, 
	    HashMap<String, Long> attribIds)
		throws SQLException {

	conn.setAutoCommit(false);

	// History rows are written before the increment, so they carry the version being replaced; for
	// a stored version 3 the history rows get 3 and the readme row and status row get 4.
	addCompHistory(conn,comps, runDbId,version, compIds,attribIds);
	
	String sqlText = "UPDATE "+obrepDbName+".."+"readme SET "+				
		"status = ? , "+
		"version = ? , "+
		"readme_data = ? , "+
			"email_address = ?,"+
			"ip_version = ?,"+
			"last_mod_date = ?"+
		" WHERE run_id=?";	
	
	stdlog_.debug( sqlText);
	PreparedStatement pstmt=conn.prepareStatement(sqlText);
	pstmt.setString(1,"D");
	version++;
	pstmt.setInt(2,version);
	pstmt.setString(3,xmlString);
	pstmt.setString(4,emailaddress);	
	pstmt.setFloat(5,readme.getIpVersion());
	pstmt.setLong(6, Convert.getCurrentTime());
	pstmt.setLong(7,runDbId);
	pstmt.execute();					
	pstmt.close();
	
	//Update the usg_file table with the pre-imaging value
	sqlText = "UPDATE " + obrepDbName +".." + "usg_file SET " +
	    "pre_imaging = ? " + 	    
	    " WHERE run_id = ?";

	pstmt=conn.prepareStatement(sqlText);				    
	pstmt.setBoolean(1, isPreImaging);
	pstmt.setLong(2,runDbId);

	pstmt.execute();
	pstmt.close();
	
	//Add Status Entry
	insertStatusHistory(conn,runDbId,"D",newId,version);

    }

    /**
     * Inserts the first readme for a run with status "D" and version 1, together with its usg_file
     * row and the first status history row.
     */
    private static void insertReadme(Connection conn, 
	    String emailaddress, 
	    long runDbId, 
	    Readme readme, 
	    boolean isPreImaging,
	    String xmlString, 
	    long newId) 
	throws SQLException {

	String sqlText = "INSERT INTO "+obrepDbName+".."+"readme "+
		" (run_id,status,version,readme_data,email_address,ip_version,last_mod_date)"+
		" VALUES (?,?,?,?,?,?,?)";
	stdlog_.debug( sqlText);
	PreparedStatement pstmt=conn.prepareStatement(sqlText);		


	pstmt.setLong(1,runDbId);
	pstmt.setString(2,"D");
	pstmt.setInt(3,1);
	pstmt.setString(4,xmlString);
	pstmt.setString(5,emailaddress);
	pstmt.setFloat(6,readme.getIpVersion());
	pstmt.setLong(7, Convert.getCurrentTime());

	pstmt.execute();					
	pstmt.close();

	//insert the pre imaging boolean into the usg_file table
	sqlText = "INSERT INTO "+obrepDbName+".."+"usg_file "+
	    " (run_id,pre_imaging)"+
	    " VALUES (?,?)";

	pstmt=conn.prepareStatement(sqlText);				    
	pstmt.setLong(1,runDbId);
	pstmt.setBoolean(2,isPreImaging);

	pstmt.execute();
	pstmt.close();
	
	//Add Status Entry
	insertStatusHistory(conn,runDbId,"D",newId,1);

    }

    /** Sets the readme status and its modification time
     */
    public static void updateStatusHistory(Connection conn, 
	    long runDbId, String status)throws SQLException{
	// Despite the name this changes the readme row itself, setting its status and last
	// modification time to now; callers pair it with insertStatusHistory to log the change.
	String sqlText="UPDATE "+obrepDbName+".."+"readme SET status = ?,last_mod_date = ?"+
	" WHERE run_id = ?";
	
	stdlog_.debug( sqlText);
	PreparedStatement pstmt=conn.prepareStatement(sqlText);
	pstmt.setString(1,status);
	pstmt.setLong(2,Convert.getCurrentTime());
	pstmt.setLong(3,runDbId);
	pstmt.execute();
	pstmt.close();
}



	/** Adds an entry to the readme status history
	 */
	public static void insertStatusHistory(Connection conn, 
		long runDbId,String status, long newId,int version)throws SQLException{
		// newId must be an unused id for readme_status_history; callers take it from
		// DbaseIOHandler.getDbId.
		String sqlText="INSERT INTO "+obrepDbName+".."+"readme_status_history "+
			"(run_id,readme_status_history_id,readme_status,event_time,version,application_name) "+
			" VALUES (?,?,?,?,?,?)";
		PreparedStatement pstmt=conn.prepareStatement(sqlText);
		pstmt.setLong(1,runDbId);
		pstmt.setLong(2,newId);		
		pstmt.setString(3,status);		
		pstmt.setLong(4,Convert.getCurrentTime());
		pstmt.setLong(5,version);	
		pstmt.setString(6,OHSApplication.getShortDesc());
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * Inserts one readme_history row per comparison, all with the same time base call per row and
	 * the same version; compIds must be at least as long as comps and attribIds must hold every
	 * comparison name.
	 */
	private static void addCompHistory(Connection conn,
		AttribComparison[] comps, 
		long runDbId,int version,long[] compIds, 
		HashMap<String,Long> attribIds) throws SQLException{
		
		String sqlText = null;
		
		PreparedStatement pstmt = null;
		
		for(int i=0;i<comps.length;i++){
			// attribIds comes from extractIds, which puts every comparison name into the map, so
			// the lookup finds an id.
			Long attribId=attribIds.get(comps[i].getName());	
			sqlText="INSERT INTO "+obrepDbName+".."+"readme_history "+
					" (run_id,readme_history_id,readme_attribute_name_id,event_time, "+
					" version,data_type,change_status, "+
					" data_value_new,data_value_old)"+
					" VALUES (?,?,?,?,?,?,?,?,?)";	
			pstmt=conn.prepareStatement(sqlText);
			pstmt.setLong(1,runDbId);
			pstmt.setLong(2,compIds[i]);		
			pstmt.setLong(3,attribId);	
			pstmt.setLong(4,Convert.getCurrentTime());
			pstmt.setInt(5,version);
			pstmt.setString(6, comps[i].getDBType());
			pstmt.setString(7,comps[i].getStatus());
			
			pstmt.setString(8,comps[i].getNewValue());
			pstmt.setString(9,comps[i].getOldValue());			
			pstmt.execute();
			pstmt.close();
			
		}		
	}

	/**
	 * Returns the extract of the unique_ids for the comps. If no id is found a new one is added to the table and returned.    
	 */
	private static HashMap<String,Long> extractIds(Connection conn,
		AttribComparison[] comps)throws SQLException,ObjectIOException{
			

			HashMap<String,Long> attribIds=new HashMap<String,Long>();
			
			String sqlText = null;
			PreparedStatement pstmt = null;
			
			// Names are looked up one by one; a name absent from readme_attribute_name leaves
			// readAttribId at -1 and is added with a fresh id and the comparison's label.
			for(int i=0;i<comps.length;i++){
				long readAttribId=-1;				
				sqlText="SELECT "+obrepDbName+".."+"readme_attribute_name.readme_attribute_name_id "+					
					" from "+obrepDbName+".."+"readme_attribute_name "+					
					" WHERE "+obrepDbName+".."+"readme_attribute_name.readme_attribute_name = ?";	
				
				stdlog_.debug( sqlText);
				pstmt = conn.prepareStatement(sqlText);
				pstmt.setString(1,comps[i].getName());
				stdlog_.debug( comps[i].getName());
				ResultSet rs = pstmt.executeQuery();
				
				while (rs.next()) {						
					readAttribId=rs.getLong(1);									
				}		
				rs.close();	
				pstmt.close();
				
				if(readAttribId==-1){										
					// The new name row is written on the same connection, so it is part of the
					// same uncommitted work as the history rows that refer to it.
					readAttribId=DbaseIOHandler.getDbId();						
					//insert into attribute name
					sqlText="INSERT INTO "+obrepDbName+".."+"readme_attribute_name "+
						"(readme_attribute_name_id,readme_attribute_name,readme_attribute_label) VALUES (?,?,?)";
					pstmt=conn.prepareStatement(sqlText);
					pstmt.setLong(1,readAttribId);
					pstmt.setString(2,comps[i].getName());
					pstmt.setString(3,comps[i].getLabel());
					pstmt.execute();
				}				
				attribIds.put(comps[i].getName(),new Long(readAttribId));
			}	
			return attribIds;
	}	
	
	/**
	 * Checks in memory for instrument package;
	 */
	 private static void checkIPPackage(ObservingRun obsRun) throws IOException{
	 	// The exception text leaves out the version when the instrument list runs in single IP
	 	// mode.
	 	Instrument inst = InstrumentList.getInstance().
			getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());		 	
	 	inst = InstrumentList.getInstance().
			getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());
		 if (inst == null) {
			stdlog_.debug( "IP Template Not Found: " + obsRun .getInstCode()
				+ " version: " + obsRun.getIPVersion());
			
			
			String versionMessage =
			 InstrumentList.isInSingleIPMode() ? "" :  " version " + obsRun.getIPVersion();
			
			throw new IOException("Instrument Package for " + obsRun .getInstCode()
				+ versionMessage+ " could not be found.");
			}
	 }
	/**
	 * returns the email address of the USD who is in charge of the dbRunId 
	 * @param dbRunId the long relating to the run_id in the DB
	 */
	public static String getUSDEmailAddress(Connection conn, long dbRunId) throws SQLException{

		// Joins run_states to usg_staff on cs_acronym; if several staff rows match, the last email
		// returned is kept, and null is returned when none match.
		String sql ="SELECT "+obrepDbName+".."+"usg_staff.email "+     

		" from "+obrepDbName+".."+"run_states,"+obrepDbName+".."+"usg_staff"+
		" WHERE "+obrepDbName+".."+"run_states.run_id = ?"+
		" AND "+obrepDbName+".."+"run_states.cs_acronym"+" = "+obrepDbName+".."+"usg_staff.cs_acronym";


		stdlog_.debug( sql);

		PreparedStatement pstmt=conn.prepareStatement(sql);

		pstmt.setLong(1,dbRunId);
		ResultSet rs=pstmt.executeQuery();		
		String emailaddress=null;
		while (rs.next()) {					
			emailaddress=rs.getString(1);						
		}
		
		rs.close();	
		pstmt.close();

		return emailaddress;
		
	}
	
	public static void setReadmeFileStatus(Connection con,String status, long runId) throws SQLException,ObjectIOException{
		
		// Converts the run id to the table id and reserves the status history id before any reads.
		long runDbId = Config.getCfg().uniqueToTableId(runId);
		long newId=DbaseIOHandler.getDbId(con);
		
		setTextSize(con);
		String sql ="SELECT "+
		README_FILE+".readme_data,"+
		README_FILE+".version,"+
		README_FILE+".status,"+
		README_FILE+".ip_version "+
		" from "+README_FILE+
		" WHERE "+README_FILE+".run_id = ?";
		PreparedStatement pstmt=con.prepareStatement(sql);
		pstmt.setLong(1,runDbId);
		ResultSet rs=pstmt.executeQuery();
		int count=-1;
		String readmeData=null;
		String dbStatus=null;
		boolean hasReadme=false;
		int version=-1;
		float ip_version=-1;

		while (rs.next()) {			
		readmeData=rs.getString("readme_data");
		dbStatus=rs.getString("status");
		version=rs.getInt("version");
		ip_version=rs.getFloat("ip_version");

		hasReadme=true;
		}		
		rs.close();
		pstmt.close();
		
		// Missing readme rows and a status equal to the current one are both reported as
		// SQLException, so setting "+" twice in a row fails the second time.
		if(!hasReadme){
			throw new SQLException("No Readme file available for this Observong Run");
		}
		if(status.equals(dbStatus)){
			throw new SQLException("Readme has already status "+dbStatus);
		}
		// The status update, the history row and the replicate change below are left uncommitted
		// on the connection.
		con.setAutoCommit(false);
		

		updateStatusHistory(con,runDbId,status);
		// The status history row keeps the current version; only a check-in with changes raises
		// it.
		insertStatusHistory(con,runDbId,status,newId,version);

		// count tells whether a replicate row already exists, to choose between insert and update.
		sql="SELECT count(*) from "+
		 README_REPLICATE+
		" WHERE "+ README_REPLICATE+".run_id = ?";
		pstmt=con.prepareStatement(sql);
		pstmt.setLong(1,runDbId);
		rs=pstmt.executeQuery();
		 count=-1;

		while (rs.next()) {			
		count=rs.getInt(1);		
		}		
		rs.close();
		pstmt.close();

		// For "+" or "!" the current XML and IP version are copied to readme_replicate, inserted
		// if absent and updated otherwise; "-" deletes the copy; any other status leaves the
		// replicate table as it is.
		if(status.equals("+")||status.equals("!")){
			if(count==0){
				//INSERT INTO WITH readme data
				sql = 
				    "INSERT INTO " + 	    
					README_REPLICATE+
				" (run_id,readme_data,ip_version) "+
				" VALUES (?,?,?)";

				pstmt=con.prepareStatement(sql);				    
				pstmt.setLong(1,runDbId);
				pstmt.setString(2,readmeData);
				pstmt.setFloat(3,ip_version);

				pstmt.execute();
				pstmt.close();
				

			}else{
				//UPDATE FILE WITH readme file
				sql = 
					"UPDATE "+ 	    
					README_REPLICATE+
				" SET "+
				"readme_data = ?,"+
				"ip_version = ? "+
				" WHERE run_id = ?";
				pstmt=con.prepareStatement(sql);				    				
				pstmt.setString(1,readmeData);				
				pstmt.setFloat(2,ip_version);
				pstmt.setLong(3,runDbId);
				pstmt.execute();
				rs.close();
				pstmt.close();
				
			}

		}else if(status.equals("-")){					
			//Remove the replicated readme
			sql = 
			"DELETE FROM "+
			README_REPLICATE+
			" WHERE run_id = ?";
			pstmt=con.prepareStatement(sql);
			pstmt.setLong(1,runDbId);
			pstmt.execute();
			pstmt.close();				
		}		
	}
	
	
	
	/**
	 * Removes all readme records of the Observing Run
	 */	

	public static void delete(Connection con, long runId) throws SQLException{
		
		// Rows are removed from the dependent tables first and from the readme table last, all
		// through one Statement with the table run id placed in the SQL text.
		Statement stmt=con.createStatement();
		long dbId = Config.getCfg().uniqueToTableId(runId);
		String sql="delete "+README_STATUS_HISTORY+" where "+
		README_STATUS_HISTORY+".run_id = "+dbId;
		stmt.executeUpdate(sql);
		
		sql="delete  "+README_HISTORY+" where "+
		README_HISTORY+".run_id = "+dbId;
		stmt.executeUpdate(sql);

		sql="delete  "+README_REPLICATE+" where "+
		README_REPLICATE+".run_id = "+dbId;
		stmt.executeUpdate(sql);

		sql="delete  "+USDFileDBIO.usgSupportNotes+" where "+
		USDFileDBIO.usgSupportNotes +".run_id = "+dbId;
		stmt.executeUpdate(sql);

        sql = "delete  " + USG_FILE + " where " + USG_FILE + ".run_id = " + dbId;
        stmt.executeUpdate(sql);
		
		sql="delete  "+README_FILE+" where "+
		README_FILE+".run_id = "+dbId;
		stmt.executeUpdate(sql);				

		stmt.close();
		
	}	


	/**
	 * 	GETS the comment details for the observing run
	 */
	public static CommentDetails[] getCommentDetails(Connection con, long dbId) throws SQLException{
		
			// Reads every observation block of the run in ob_id order and keeps only those that
			// carry an instrument or user comment.
			String sql = "SELECT "+
			OBS_BLOCKS+".ob_id,"+
			OBS_BLOCKS+".item_name,"+
			OBS_BLOCKS+".inst_comments,"+
			OBS_BLOCKS+".userComments,"+
			OBS_BLOCKS+".userPriority,"+
			OBS_BLOCKS+".status"+
			" FROM "+OBS_BLOCKS+
			" WHERE "+OBS_BLOCKS+".run_id = ? "+				
			" order by "+OBS_BLOCKS+".ob_id";

			
		stdlog_.debug( sql);
		
		PreparedStatement pstmt=con.prepareStatement(sql);
		pstmt.setLong(1,dbId);
		ResultSet rs=pstmt.executeQuery();
		Vector<CommentDetails> vec=new Vector<CommentDetails>();
		
		while(rs.next()){
			//need to handle that null is stored as whitespace 
			boolean hasComments = false;
			CommentDetails commentDetails=new CommentDetails();
			commentDetails.setObId(rs.getLong("ob_id"));
			commentDetails.setName(rs.getString("item_name"));
			
			String instComments = rs.getString("inst_comments");
			// The length test comes before trimming, so an instrument comment of only spaces still
			// counts and is stored as an empty string.
			if ( (instComments != null) && (instComments.length() > 0)) {
				commentDetails.setInstSpecificComment(instComments.trim());
				hasComments = true;

			}
			
			// userComments is trimmed before the test, so a whitespace-only value counts as no
			// comment. userPriority must be non-null.
			String userObComment = rs.getString("userComments");
			if (userObComment != null)
				userObComment = userObComment.trim();
			if ( (userObComment != null) && (userObComment.length() > 0)) {
				hasComments = true;
			}
			
			commentDetails.setUserComment(userObComment);
			// The priority is set for each block whether or not the block is kept.
			commentDetails.setUserPriority(rs.getString("userPriority").trim());
			
			if (hasComments) {
			  vec.addElement(commentDetails);	
			}
		
		
		}
		rs.close();
		pstmt.close();
		
		// With no commented blocks the result is an empty array, not null.
		CommentDetails[] commentDetails= new CommentDetails[vec.size()];
		vec.copyInto(commentDetails);
		
		return commentDetails;
		
	}

    

	/** Sets the name of the obrep database, and with it the names of the obrep tables used here. */
	public static void setObrepDbName(String dbName) {
		// Rebuilds every table name field from the new database name; queries that append
		// obrepDbName directly pick up the new name as well.
		obrepDbName = dbName;
		README_FILE = obrepDbName + ".." + "readme";
		README_STATUS_HISTORY = obrepDbName + ".." + "readme_status_history";
		README_HISTORY = obrepDbName + ".." + "readme_history";
		README_REPLICATE = obrepDbName + ".." + "readme_replicate";
		OBS_BLOCKS = obrepDbName + ".." + "obs_blocks";
		USG_FILE = obrepDbName + ".." + "usg_file";
	}
}
