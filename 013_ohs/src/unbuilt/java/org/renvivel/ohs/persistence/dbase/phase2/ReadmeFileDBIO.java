/*
 * Reads and writes an observing run's readme and its related rows: the readme table, the status
 * and attribute-change history tables, the accepted replicate copy, the usg_file row and the run's
 * comments. Every table name is fixed once, at class load, from the configured repository
 * database, and all methods are static helpers that take the caller's Connection. read rebuilds a
 * Readme from its stored XML using the instrument package matching the stored IP version. write
 * either inserts a new readme or compares the stored XML with the new attributes, logging one
 * history row per changed attribute and bumping the version. Status changes pair an update of
 * readme.status with a new status-history row, and an accepted status also upserts the replicate
 * copy.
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
* Class created to add support to read from and write to the readme and related 
* tables.  
*/

public class ReadmeFileDBIO
{

    private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

    /**
     * Resolved once during class initialisation, so every table name below is fixed for the life
     * of the JVM. The names use the db..table form, which leaves the owner at its default.
     */
    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Public so that code outside this class can build queries against the same table. The private
     * names below serve only this class's SQL.
     */
    public static String readmeFile = obrepDbName + "..readme";

    private static String readmeStatusHistory = obrepDbName +"..readme_status_history";

    private static String readmeHistory = obrepDbName +"..readme_history";

    public static String RP = obrepDbName + "..readme_replicate";

    private static String OB = obrepDbName + "..obs_blocks";

    public static String usgFile = obrepDbName + "..usg_file";

    /**
    *Reads the readme file from the database and populates 
    *the Readme object
    */
    public static Readme read(Connection conn,ObservingRun obsRun)
            throws SQLException,ObjectIOException,JDOMException,IOException
    {
        ResultSet rs;

        // Must run before the SELECT so that the long readme_data text column is not cut off at
        // the server's default text size.
        setTextSize( conn);

        Readme readme = null;

        // Callers pass the run's unique id, but the readme tables are keyed by the table id that
        // uniqueToTableId derives from it.
        long runId = Config.getCfg().uniqueToTableId( obsRun.getId() );

        String sqlText = new StringBuffer()
                    .append("SELECT ")
                    .append(obrepDbName).append("..readme.readme_data, ")
                    .append(obrepDbName).append("..readme.last_mod_date, ")
                    .append(obrepDbName).append("..readme.status, ")
                    .append(obrepDbName).append("..readme.version, ")
                    .append(obrepDbName).append("..readme.ip_version ")
                    .append("from ").append(obrepDbName).append("..readme ")
                    .append("where ")
                    .append(obrepDbName).append("..readme.run_id = ?")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement( sqlText );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        boolean found = false;
        String readmeText = null;
        String status = null;
        float ipVersion = -1.0F;
        int version = -1;
        // run_id is expected to match at most one row. If several match, each field keeps the
        // value from the last row read, and found turns true on the first.
        while( rs.next() )
        {
            readmeText = rs.getString("readme_data");
            status = rs.getString("status");
            ipVersion = rs.getFloat("ip_version");

            rs.getLong("last_mod_date");
            version = rs.getInt("version");
            found = true;
        }

        rs.close();
        pstmt.close();


        /*
        *Throw exception here if no readme file
        */
        if (!found)
        {
            // Thrown before any Readme is built, so a caller never receives a half-filled object
            // for a run that has no readme.
            throw(new ObjectIOException("No readme file has been checked in for this ObservingRun"));
        }

        // The IP version comes from the stored row, not from obsRun, so the XML is parsed with the
        // instrument package it was written under even if the run has since moved to a newer
        // package.
        Readme readmefile = new Readme(ipVersion);
        readmefile.setStatus( status );
        readmefile.setVersion( version );

        Instrument inst =  InstrumentList.getInstance().getInstrument( obsRun.getInstCode()
                , ipVersion);

        if (inst == null)
        {
            // A missing package is reported as an ObjectIOException here, whereas write reports
            // the same condition as an IOException from checkIPPackage.
            throw new ObjectIOException( "Instrument package not available for this observing run "
                                + ipVersion);
        }
        // The attributes must be set before the history is attached, because both are stored on
        // the same Readme built just above.
        readmefile.setRedmeAttributes( ReadmeAttributesFactory.creteReadmeAttribFromXMLString( inst, readmeText ) );
        processReadmeHistoryAttributes( conn,readmefile, runId );

        /*
        *Now read the comment details from the obRep database
        */
        readmefile.setCommentArray(getCommentDetails( conn, runId));

        // The USD details are read by table id, the same key used for every query above.
        readmefile.setUsdReadmeFileDetails( USDFileDBIO.read(conn, runId ) );
        return readmefile;
    }

    /**
     * Reads the copy held in readme_replicate, which setReadmeFileStatus writes only when a readme
     * is set to the "+" status. Only the data and IP version are read, so the returned Readme
     * carries no status, version or attribute history; its comments still come from the live
     * obs_blocks table.
     */
    public static Readme readReadmeReplicate(Connection conn,ObservingRun obsRun)
            throws SQLException,ObjectIOException,JDOMException,IOException
    {
        ResultSet rs;

        setTextSize( conn);

        Readme readme = null;

        long runId = Config.getCfg().uniqueToTableId( obsRun.getId() );

        String sqlText = new StringBuffer()
                    .append("SELECT ")
                    .append(RP).append(".readme_data, ")
                     .append(RP).append(".ip_version ")
                    .append(" FROM ").append(RP)
                    .append(" WHERE ")
                    .append(RP).append(".run_id = ?")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement( sqlText );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        boolean found = false;
        String readmeText = null;
        String status = null;
        float ipVersion = -1.0F;
        int version = -1;
        while( rs.next() )
        {
            readmeText = rs.getString("readme_data");
            ipVersion = rs.getFloat("ip_version");
            found = true;
        }

        rs.close();
        pstmt.close();


        /*
        *Throw exception here if no readme file
        */
        if (!found)
        {
            // The message differs from read's because a run can have a readme that was never
            // accepted and so has no replicate row.
            throw(new ObjectIOException("Accepted Readme file not available"));
        }

        Readme readmefile = new Readme(ipVersion);


        Instrument inst =  InstrumentList.getInstance().getInstrument( obsRun.getInstCode()
                , ipVersion);

        if (inst == null)
        {
            throw new ObjectIOException( "Instrument package not available for this observing run "
                                + ipVersion);
        }

        readmefile.setRedmeAttributes( ReadmeAttributesFactory.creteReadmeAttribFromXMLString( inst, readmeText ) );

        /*
        *Now read the comment details from the obRep database
        */
        readmefile.setCommentArray(getCommentDetails( conn, runId));

        // readReplicate is used instead of read so the USD details also come from the accepted
        // copy.
        readmefile.setUsdReadmeFileDetails( USDFileDBIO.readReplicate(conn, runId ) );

        return readmefile;
    }

    /**
     * Issues the session-level TEXTSIZE command with a cap of 1000000, which raises the limit on
     * how much of a text column the server returns. The setting stays on the connection, so it
     * also covers any later queries on it.
     */
    private static void setTextSize( Connection conn)
            throws SQLException
    {
        Statement stmt = conn.createStatement();
        stmt.execute("set TEXTSIZE 1000000");
        stmt.close();
    }

    /**
    *Function to read the readme history attributes from
    *the obRep database
    */
    private static void processReadmeHistoryAttributes( Connection conn,Readme readme, long runId)
            throws SQLException
    {
        // Joins readme_history to readme_attribute_name on the attribute id to get each change's
        // name and label. Because this is an inner join, a history row whose attribute id has no
        // name row is dropped.
        ResultSet rs;

        /**
        *Select all readme history items matching the runId
        */
        String sqlText = new StringBuffer()
                    .append("SELECT ")
                    .append(obrepDbName).append("..readme_history.event_time, ")
                    .append(obrepDbName).append("..readme_history.version,")
                    .append(obrepDbName).append("..readme_history.change_status,")
                    .append(obrepDbName).append("..readme_history.data_value_old,")
                    .append(obrepDbName).append("..readme_history.data_value_new,")
                    .append(obrepDbName).append("..readme_history.data_type, ")
                    .append(obrepDbName).append("..readme_attribute_name.readme_attribute_name,")
                    .append(obrepDbName).append("..readme_attribute_name.readme_attribute_label")
                    .append(" FROM ")
                    .append(obrepDbName).append("..readme_history,")
                    .append(obrepDbName).append("..readme_attribute_name")
                    .append(" WHERE ")
                    .append(obrepDbName).append("..readme_history.run_id = ?")
                    .append(" AND ")
                    .append(obrepDbName).append("..readme_history.readme_attribute_name_id = ")
                    .append(obrepDbName).append("..readme_attribute_name.readme_attribute_name_id")
                    .toString();



        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();

        // The query has no ORDER BY, so the items keep whatever order the server returns them in.
        Vector historyList = new Vector();
        while( rs.next() )
        {
            ReadmeHistory history = new ReadmeHistory();
            String dataValueOld = rs.getString("data_value_old");
            // A null old or new value is stored as an empty string. A value first added has no old
            // value, and a removed one has no new value.
            if (dataValueOld == null) dataValueOld = "";
            history.setOldValue( dataValueOld.trim() );
            String dataValueNew = rs.getString("data_value_new");
            if (dataValueNew == null) dataValueNew = "";
            history.setNewValue( dataValueNew.trim() );
            history.setStatus( rs.getString("change_status").trim() );
            history.setVersion( rs.getInt("version") );
            history.setName( rs.getString("readme_attribute_name").trim() );
            history.setLabel( rs.getString("readme_attribute_label").trim() );
            // event_time is held as a long, in the same form that Convert.getCurrentTime writes
            // elsewhere in this class.
            history.setEventTime( rs.getLong("event_time") );
            historyList.addElement( history );
        }
        rs.close();
        pstmt.close();

        stdlog_.debug( "Historyt list " + historyList.size());
        // When no rows match, this produces a zero-length array, not null, so readers of the
        // Readme can iterate without a null check.
        ReadmeHistory[] readmeHistoryArray = new ReadmeHistory[historyList.size()];
        historyList.copyInto( readmeHistoryArray );

        readme.setReadmeHistoryItems( readmeHistoryArray );

    }

    /**
     * Takes the table id, not the unique id. It returns the stored XML, sets the readme's status
     * to "P" (the value isCheckedOut tests for) and logs a status-history row at the unchanged
     * version. Nothing here changes auto-commit, so the two writes follow whatever commit mode
     * conn is already in.
     */
    public static String checkOut( Connection conn,long runId)
            throws SQLException,ObjectIOException
    {
        /**
        * Make a note of what the readmeFile id was
        * So the corresponding statusHistory items
        * can be created
        */
        long newId = DbaseIOHandler.getDbId( conn );

        ResultSet rs;

        setTextSize( conn);

        String readme = "";
        int version = -1;

        String sqlText = new StringBuffer()
                    .append("SELECT ")
                    .append(obrepDbName).append("..readme.readme_data,")
                    .append(obrepDbName).append("..readme.version ")
                    .append("from ").append(obrepDbName).append("..readme ")
                    .append("where ")
                    .append(obrepDbName).append("..readme.run_id = ?")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        boolean found = false;
        while( rs.next() )
        {
            // The columns are read by position, so they must stay in the same order as the SELECT
            // list above.
            readme = rs.getString( 1 );
            version = rs.getInt( 2 );
            found = true;
        }

        rs.close();
        pstmt.close();

        /*
        *Throw exception here if no readme file
        */
        if (!found)
        {
            throw(new ObjectIOException("No readme file has been checked in for this ObservingRun"));
        }


        // The readme row's status is changed first, then the matching history row is added with
        // the same "P" status and the current version.
        updateStatusHistory( conn,runId,"P" );
        insertStatusHistory( conn,runId,"P",newId,version );

        return readme;
    }

    /**
    *Returns the number of readme records for this run
    */
    public static int getReadmeExists( Connection conn,long runId)
            throws SQLException
    {

        // count(*) always returns exactly one row, so a run with no readme yields 0. The -1 start
        // value would only surface if no row came back.
        ResultSet rs;


        String sqlText = new StringBuffer()
                    .append("SELECT count(*) ")
                    .append("from ").append(obrepDbName).append("..readme ")
                    .append("where ")
                    .append(obrepDbName).append("..readme.run_id = ?")
                    .toString();



        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        int count = -1;
        while( rs.next() )
        {
            count = rs.getInt( 1 );
        }

        rs.close();
        pstmt.close();

        return count;

    }

    /**
    *Returns true if this readme has not been previously accepted
    *and is checked out
    */
    public static boolean notAcceptedAndCheckedOut(Connection conn, long runId)
            throws SQLException
    {

        // Both queries always run. For example, a run whose history holds a "+" row returns false
        // even if its current status is "P".
        boolean accepted = hasBeenAccepted( conn,runId );
        boolean isCheckedOut = isCheckedOut( conn,runId);

        if (accepted || !isCheckedOut)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    /**
    *Tests to see if this Readme has been accepted or not
    */
    public static boolean hasBeenAccepted( Connection conn,long runId)
            throws SQLException
    {
        // Counts status-history rows with status "+" for the run. Any such row ever recorded makes
        // this true, even if the readme's current status has since changed to something else.
        ResultSet rs;


        String sqlText = new StringBuffer()
                    .append("SELECT count(*) ")
                    .append("from ").append(readmeStatusHistory)
                    .append(" where ").append(readmeStatusHistory).append(".readme_status = ?")
                    .append(" AND ")
                    .append(readmeStatusHistory).append(".run_id = ?")
                    .toString();


        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        // The status is bound as a parameter, just like the run id, instead of being written into
        // the SQL text.
        pstmt.setString(1,"+" );
        pstmt.setLong( 2,runId);

        rs = pstmt.executeQuery();
        int count = 0;
        while( rs.next() )
        {
            count = rs.getInt( 1 );
        }

        rs.close();
        pstmt.close();

        if (count == 0)
            return false;
        else
            return true;
    }

    /**
    *Tests to see if this Readme has been checkedout or not
    */
    public static boolean isCheckedOut( Connection conn,long runId)
            throws SQLException
    {
        ResultSet rs;

        String sqlText = new StringBuffer()
                    .append("SELECT ").append(readmeFile).append(".status ")
                    .append("from ").append(readmeFile)
                    .append(" where ").append(readmeFile).append(".run_id = ?")
                    .toString();


        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        // When no readme row exists, status stays null. Putting the constant first in
        // "P".equals(status) then gives false, not a NullPointerException.
        String status = null;
        while( rs.next() )
        {
            status = rs.getString( 1 );
        }

        rs.close();
        pstmt.close();

        if ("P".equals(status))
            return true;
        else
            return false;

    }

    /**
    *Returns the number of OBs for this run
    */
    public static int getHasObs( Connection conn,long runId)
            throws SQLException
    {

        ResultSet rs;


        // Same count pattern as getReadmeExists, applied to obs_blocks, so a run with no blocks
        // returns 0.
        String sqlText = new StringBuffer()
                    .append("SELECT count(*) ")
                    .append("from ").append(obrepDbName).append("..obs_blocks ")
                    .append("where ")
                    .append(obrepDbName).append("..obs_blocks.run_id = ?")
                    .toString();



        PreparedStatement pstmt = conn.prepareStatement(sqlText  );
        pstmt.setLong( 1,runId);

        rs = pstmt.executeQuery();
        int count = -1;
        while( rs.next() )
        {
            count = rs.getInt( 1 );
        }

        rs.close();
        pstmt.close();

        return count;

    }


    /**
    *Writes the readme file to the database
    */
    public static String write(Connection conn,ObservingRun obsRun)
            throws ObjectIOException,SQLException,IOException,ObjectNotFoundException
    {

        // Order of checks: the package must be installed, the run's package version in the
        // database must equal the client's, and the run must carry a Readme. Only then does the
        // method choose between the insert and update paths. It returns the email of the support
        // staff assigned to the run.
        stdlog_.debug( "CLASS ReadmeFileDBIO - write:" );
        String emailaddress = null;

        ResultSet rs;
        // Throws IOException when the package for the run's instrument code and version is
        // missing, before any database access.
        checkIPPackage( obsRun);

        /*
        *Make sure the IP version from the observing run
        *and the DB match
        */

        Statement stmt = conn.createStatement();

        long readmeId = -1;
        long runDbId = Config.getCfg().uniqueToTableId( obsRun.getId() );
        String readmeData = null;
        int version = -1;
        float latestIPVersion = InstrumentPackageDBIO.getIPVFromObsRun( stmt, runDbId);
        stmt.close();
        stdlog_.debug("Latest DB IPVersion " + latestIPVersion  );
        stdlog_.debug("Observing Run IPVersion " + obsRun.getIPVersion() );

        // The float versions are compared exactly. A client whose run still says 1.5 while the
        // database holds 1.6 is rejected before anything is written.
        if (latestIPVersion != obsRun.getIPVersion())
        {
            throw new ObjectIOException("The instrument package you are using is out of date\n" +
                                 " Please select download refresh observing runs and try checking in the readme again");
        }

        setTextSize(  conn);
        stmt = conn.createStatement();
        // The run id is a long, so concatenating it into the SQL text leaves only digits and a
        // minus sign in the query.
        String sql = new StringBuffer()
                        .append("SELECT ")
                        .append(obrepDbName).append("..readme.run_id,")
                        .append(obrepDbName).append("..readme.readme_data,")
                        .append(obrepDbName).append("..readme.version,")
                        .append(obrepDbName).append("..readme.status")
                        .append(" from ").append(obrepDbName).append("..readme")
                        .append(" WHERE ")
                        .append(obrepDbName).append("..readme.run_id = ")
                        .append( runDbId )
                        .toString();



        rs = stmt.executeQuery( sql );
        while(rs.next() )
        {
            // readmeId stays -1 when the run has no readme row, and that sentinel picks the insert
            // branch below.
            readmeId = rs.getLong( "run_id");
            readmeData = rs.getString("readme_data" );
            version = rs.getInt("version");
        }

        rs.close();
        stmt.close();

        Readme readme = obsRun.getReadme();
        if (readme == null)
        {
            throw new ObjectIOException("Readme Not Defined for this Observing Run");
        }
        stdlog_.debug("Readme IP VERSION " + readme.getIpVersion() );

        String isPreImagingStr = "false";
        boolean isPreImaging = false;
        ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
        // Only two attributes are picked out by exact, case-sensitive name. If a name appears
        // twice, the later value wins, and emailaddress stays null if it is absent.
        for (int i = 0; i < readmeAttributes.length;i++)
        {
            if (readmeAttributes[i].getName().equals("emailaddress"))
            {
                emailaddress = readmeAttributes[i].getValue();
            }

            if (readmeAttributes[i].getName().equals("IsPreImaging"))
            {
                isPreImagingStr = readmeAttributes[i].getValue();
            }

        }

        // Only the exact string "true" turns pre-imaging on. "True", "yes" or a missing attribute
        // all leave it false.
        if (isPreImagingStr.equals("true"))
            isPreImaging = true;

        String xmlString = readme.toAttributesXMLString();

        // This one id becomes the readme_status_history_id for whichever status row the chosen
        // path writes.
        long newId = DbaseIOHandler.getDbId( conn );
        /**
        * The runId already exists so these
        * are updates
        */
        if (readmeId != -1)
        {
            /**
            * First Compare the data in the documents
            */
            SAXBuilder builder = new SAXBuilder();
            // The stored XML is trimmed before parsing, because any text before the XML
            // declaration would make the parser reject the document.
            StringReader rdr = new StringReader(readmeData.trim());

            try
            {
                Document doc = builder.build( new InputSource( rdr ) );
                Element element = doc.getRootElement();
                List list = element.getChildren();
                // Each comparison describes one attribute whose value differs between the stored
                // document's child elements and the Readme being checked in. An empty result means
                // nothing changed.
                AttribComparison[] comps
                        = ReadmeAttribComparison.compareAttributes( readme.getRedmeAttributes(), list);


                if (comps.length == 0)
                {
                    /**
                    * There are no changes so just change status
                    */
                    conn.setAutoCommit( false );
                    // With no changes, the version stays as it is and only the status from the
                    // client's Readme is written. Auto-commit was turned off just above, so the
                    // caller must commit.
                    updateStatusHistory( conn,runDbId,readme.getStatus() );
                    insertStatusHistory( conn,runDbId,readme.getStatus(),newId,version );

                    return getUSDEmailAddress(conn,runDbId);
                }

                // One history id is taken per changed attribute, before any writes, so that
                // compIds[i] lines up with comps[i] in addCompHistory.
                long[] compIds = new long[comps.length];
                for (int i = 0; i < comps.length;i++)
                    compIds[i] = DbaseIOHandler.getDbId( conn );

                HashMap attribIds = extractIds( conn,comps);
                updateReadme( conn,emailaddress,runDbId,version,readme,isPreImaging
                        ,xmlString,newId,comps,compIds,attribIds);
            }
            catch (JDOMException e)
            {
                // A stored readme that cannot be parsed is reported as an ObjectIOException, so
                // callers do not need to handle JDOM types.
                throw new ObjectIOException("Error Reading Readme File");
            }
        }
        else
        {
            // Auto-commit is off before the three inserts, so the readme, usg_file and
            // status-history rows are committed or rolled back together by the caller.
            conn.setAutoCommit( false );
            insertReadme( conn,emailaddress,runDbId,readme,isPreImaging,xmlString,newId);
        }

        // This address comes from the staff table for the run, not from the readme's own
        // emailaddress attribute.
        return getUSDEmailAddress(conn,runDbId);
    }

    private static void updateReadme( Connection conn,String emailaddress
                    ,long runDbId, int version,Readme readme,boolean isPreImaging
                    ,String xmlString,long newId,AttribComparison[] comps
                    ,long[] compIds, HashMap attribIds)
                throws SQLException
    {

        /**
        *We need to do the following things
        *1) Update the Readme Table to set status to
        *   downloaded ("D")
        *2) Update the history record to insert record
        */

        conn.setAutoCommit( false );

        // History rows are written first, with the version the stored readme had. For example,
        // stored version 3 gives change rows at version 3, then the readme and its status-history
        // row at version 4.
        addCompHistory( conn,comps,runDbId,version,compIds,attribIds);

        String sqlText = new StringBuffer()
                    .append("UPDATE ")
                    .append(obrepDbName).append("..readme ")
                    .append("SET ")
                    .append("status = ? , version = ? , readme_data = ? , email_address = ?")
                    .append(",ip_version = ?")
                    .append(",last_mod_date = ?")
                    .append(" WHERE run_id=?")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement( sqlText );
        // The status is forced to "D" whatever status the client's Readme carries; only the
        // no-change path in write keeps the client's status.
        pstmt.setString(1,"D" );
        version++;
        pstmt.setInt(2,version);
        pstmt.setString( 3, xmlString);
        pstmt.setString( 4,emailaddress);
        pstmt.setFloat( 5,readme.getIpVersion() );
        pstmt.setLong( 6,Convert.getCurrentTime() );
        pstmt.setLong( 7,runDbId);

        pstmt.execute();
        pstmt.close();


        // Only the pre_imaging flag changes. If the run has no usg_file row, this update affects
        // nothing and no row is created.
        sqlText = new StringBuffer()
                        .append("UPDATE ")
                        .append(obrepDbName).append("..usg_file SET pre_imaging = ? ")
                        .append(" WHERE run_id = ?")
                        .toString();



        pstmt = conn.prepareStatement( sqlText );
        pstmt.setBoolean( 1,isPreImaging );
        pstmt.setLong( 2,runDbId);

        pstmt.execute();
        pstmt.close();

        /**
        * Now add a statusHistory record
        */
        insertStatusHistory( conn, runDbId,"D",newId,version );

    }

    /**
     * A first check-in always starts at version 1 with status "D", and writes the usg_file row and
     * the first status-history row under the same run id.
     */
    private static void insertReadme(Connection conn,String emailaddress,long runDbId
            ,Readme readme,boolean isPreImaging,String xmlString,long newId )
            throws SQLException
    {

        String sqlText = new StringBuffer()
                    .append("INSERT INTO ")
                    .append(obrepDbName).append("..readme ")
                    .append(" (run_id,status,version,readme_data,email_address,ip_version")
                    .append(",last_mod_date)")
                    .append(" VALUES (?,?,?,?,?,?,?)")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement( sqlText );
        pstmt.setLong( 1,runDbId);
        pstmt.setString( 2, "D");
        pstmt.setInt( 3,1 );
        pstmt.setString(4,xmlString );
        pstmt.setString( 5,emailaddress);
        pstmt.setFloat(6,readme.getIpVersion() );
        pstmt.setLong( 7,Convert.getCurrentTime() );

        pstmt.execute();
        pstmt.close();

        // Unlike updateReadme, this inserts the usg_file row, which the update path later expects
        // to exist.
        sqlText = new StringBuffer()
                        .append("INSERT INTO ")
                        .append(obrepDbName).append("..usg_file (run_id,pre_imaging)")
                        .append(" VALUES (?,?)")
                        .toString();


        pstmt = conn.prepareStatement( sqlText );
        pstmt.setLong( 1,runDbId);
        pstmt.setBoolean( 2,isPreImaging );

        pstmt.execute();
        pstmt.close();

        insertStatusHistory( conn,runDbId,"D",newId,1 );

    }

    /**
    *Updates the status of the readme in the database
    */
    public static void updateStatusHistory( Connection conn, long runDbId, String status)
        throws SQLException
    {
        // Only the current status and modification time on the readme row change. Callers pair
        // this with insertStatusHistory to log the change.
        String sqlText = new StringBuffer()
                    .append("UPDATE ")
                    .append(obrepDbName).append("..readme ")
                    .append("SET status = ?,last_mod_date = ?")
                    .append(" WHERE run_id = ?")
                    .toString();


        stdlog_.debug( sqlText );
        PreparedStatement pstmt = conn.prepareStatement(sqlText);
        pstmt.setString( 1, status);
        pstmt.setLong( 2,Convert.getCurrentTime() );
        pstmt.setLong( 3,runDbId);

        pstmt.execute();
        pstmt.close();

    }

    /**
    *Inserts the new status into the database
    */
    public static void insertStatusHistory( Connection conn, long runDbId,String status
            ,long newId ,int version)
            throws SQLException
    {
        // newId is the primary key of the history row, so each call needs a fresh id from the
        // caller. Reusing one would clash with the row it was first used for.
        String sqlText = new StringBuffer()
                    .append("INSERT INTO ")
                    .append(obrepDbName).append("..readme_status_history ")
                    .append("(run_id,readme_status_history_id,readme_status")
                    .append(",event_time,version,application_name) ")
                    .append(" VALUES (?,?,?,?,?,?)")
                    .toString();


        PreparedStatement pstmt = conn.prepareStatement( sqlText );
        pstmt.setLong( 1,runDbId);
        pstmt.setLong( 2,newId);
        pstmt.setString( 3,status );
        pstmt.setLong( 4,Convert.getCurrentTime() );
        // The int version is widened to a long for binding.
        pstmt.setLong( 5,version);
        // Records which application made the change, using the running application's short
        // description.
        pstmt.setString( 6,OHSApplication.getShortDesc() );

        pstmt.execute();
        pstmt.close();

    }

    /**
    *Adds all comparison attributes to the readme history
    */
    private static void addCompHistory( Connection conn,AttribComparison[] comps
            ,long runDbId,int version,long[] compIds,HashMap attribIds)
            throws SQLException
    {
        String sqlText = null;
        PreparedStatement pstmt = null;
        // One INSERT per changed attribute. Each row reads the clock on its own, so rows from one
        // check-in can differ slightly in event_time.
        for (int i = 0; i < comps.length;i++)
        {
            // The name-to-id map comes from extractIds, which adds an entry for every comparison
            // name, so each lookup here finds an id.
            Long attribId = (Long)attribIds.get( comps[i].getName() );


            sqlText = new StringBuffer()
                        .append("INSERT INTO ")
                        .append(obrepDbName).append("..readme_history ")
                        .append(" (run_id,readme_history_id,readme_attribute_name_id,event_time, ")
                        .append(" version,data_type,change_status, ")
                        .append(" data_value_new,data_value_old)")
                        .append(" VALUES (?,?,?,?,?,?,?,?,?)")
                        .toString();

            pstmt = conn.prepareStatement( sqlText );
            pstmt.setLong( 1,runDbId);
            pstmt.setLong( 2,compIds[i]);
            pstmt.setLong( 3,attribId);
            pstmt.setLong( 4,Convert.getCurrentTime() );
            pstmt.setInt( 5,version);
            pstmt.setString( 6,comps[i].getDBType());
            pstmt.setString( 7,comps[i].getStatus());
            // New and old values come straight from the comparison and may be null.
            // processReadmeHistoryAttributes turns null values into empty strings when it reads
            // them back.
            pstmt.setString( 8,comps[i].getNewValue() );
            pstmt.setString( 9,comps[i].getOldValue() );

            pstmt.execute();
            pstmt.close();
        }

    }


    /**
    *Returns a hashmap which contains a list of attributeids
    *Based on the attribute names
    */
    private static HashMap extractIds( Connection conn, AttribComparison[] comps)
                throws SQLException,ObjectIOException
    {

        // Maps each comparison's attribute name to the id of its row in readme_attribute_name,
        // creating that row on first use so the history insert has a valid id to reference.
        HashMap attribIds = new HashMap();
        String sqlText = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        for (int i = 0; i < comps.length;i++)
        {
            long readAttribId = -1;
            sqlText = new StringBuffer()
                        .append("SELECT ")
                        .append(obrepDbName).append("..readme_attribute_name.readme_attribute_name_id ")
                        .append(" from ").append(obrepDbName).append("..readme_attribute_name ")
                        .append(" WHERE ")
                        .append(obrepDbName).append("..readme_attribute_name.readme_attribute_name = ?")
                        .toString();
            stdlog_.debug( sqlText );

            pstmt = conn.prepareStatement( sqlText );
            pstmt.setString( 1,comps[i].getName());
            stdlog_.debug( comps[i].getName());
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                // readme_attribute_name ids are set to -1 until found. If several rows share a
                // name, the last one read is kept.
                readAttribId = rs.getLong( 1);
            }
            rs.close();
            pstmt.close();

            // An attribute name never logged before gets a new name row carrying the comparison's
            // label, and its fresh id goes into the map like a found one.
            if (readAttribId == -1)
            {
                /**
                *Insert a new record and use this id
                */
                readAttribId = DbaseIOHandler.getDbId();

                sqlText = new StringBuffer()
                            .append("INSERT INTO ")
                            .append(obrepDbName).append("..readme_attribute_name ")
                            .append("(readme_attribute_name_id,readme_attribute_name,readme_attribute_label)")
                            .append(" VALUES (?,?,?)")
                            .toString();


                pstmt = conn.prepareStatement( sqlText );
                pstmt.setLong( 1,readAttribId);
                pstmt.setString( 2,comps[i].getName());
                pstmt.setString( 3,comps[i].getLabel() );
                pstmt.execute();

            }

            attribIds.put( comps[i].getName(),new Long( readAttribId ));

        }

        return attribIds;
    }

    /*
    *Checks that the instrument package of the observing run is available
    */
    private static void checkIPPackage(ObservingRun obsRun)
    throws IOException
    {
        Instrument inst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode()
            ,obsRun.getIPVersion());

        inst =  InstrumentList.getInstance().getInstrument(obsRun.getInstCode()
        	    ,obsRun.getIPVersion());

        if (inst == null)
        {

            stdlog_.debug("IP Template Not Found: " + obsRun.getInstCode()
                 + " version: " + obsRun.getIPVersion());
            // In single-IP mode the version is left out of the message, since then only one
            // package per instrument is loaded.
            String versionMessage = InstrumentList.isInSingleIPMode()?"": " version " + obsRun.getIPVersion();
            throw new IOException("Instrument Package for " + obsRun.getInstCode()+ versionMessage + " could not be found.");
        }
    }

    /**
    *Function which returns the email address of the user support
    *staff member assigned to the run
    */
    public static String getUSDEmailAddress(Connection conn,long dbRunId)
                throws SQLException
    {
        ResultSet rs;
        /*
        *Now get the usd email address from run_states
        *usg_staff data
        */
        String sql = new StringBuffer()
                            .append("SELECT ")
                            .append(obrepDbName).append("..usg_staff.email ")
                            .append(" from ")
                            .append(obrepDbName).append("..run_states,")
                            .append(obrepDbName).append("..usg_staff")
                            .append(" WHERE ")
                            .append(obrepDbName).append("..run_states.run_id = ?")
                            .append(" AND ")
                            .append(obrepDbName).append("..run_states.cs_acronym")
                            .append(" = ")
                            .append(obrepDbName).append("..usg_staff.cs_acronym")
                            .toString();


        stdlog_.debug( sql );
        PreparedStatement pstmt = conn.prepareStatement( sql );
        pstmt.setLong( 1,dbRunId);
        rs = pstmt.executeQuery();
        String emailaddress = null;

        while (rs.next())
        {
            emailaddress = rs.getString( 1 );
        }
        rs.close();
        pstmt.close();

        return emailaddress;

    }

    /**
    *Method to set the status of the readme in the database
    *and insert or update it as readme_replicate if the status is accepted
    */
    public static void setReadmeFileStatus( Connection con,String status,long runId)
            throws SQLException,ObjectIOException
    {
        // Unlike checkOut and getReadmeExists, this method takes the unique run id and converts it
        // itself.
        long runDbId = Config.getCfg().uniqueToTableId( runId );
        long newId = DbaseIOHandler.getDbId( con );
        ResultSet rs;

        setTextSize( con);

        String sql = new StringBuffer()
                            .append("SELECT ")
                            .append(readmeFile).append(".readme_data,")
                            .append(readmeFile).append(".version,")
                            .append(readmeFile).append(".status,")
                            .append(readmeFile).append(".ip_version ")
                            .append(" from ").append(readmeFile)
                            .append(" WHERE ")
                            .append(readmeFile).append(".run_id = ?")
                            .toString();



        PreparedStatement pstmt = con.prepareStatement( sql );
        pstmt.setLong( 1,runDbId);

        rs = pstmt.executeQuery();
        int count = -1;
        String readmeData = null;
        String dbStatus = null;
        boolean hasReadme = false;
        int version = -1;
        float ipVersion = -1.0f;
        while (rs.next())
        {
            readmeData = rs.getString( "readme_data" );
            dbStatus = rs.getString( "status" );
            version = rs.getInt( "version" );
            ipVersion = rs.getFloat( "ip_version");
            hasReadme = true;
        }

        rs.close();
        pstmt.close();

        if (!hasReadme)
        {
            // A missing readme is reported as an SQLException, not the ObjectIOException that read
            // uses.
            throw(new SQLException("No Readme file available for this Observong Run"));
        }

        /* Check the status of the readme. */
        if (status.equals( dbStatus ))
        {
            throw(new SQLException("Readme has already status " +dbStatus));
        }

        // Auto-commit is off before the status update, the history insert and any replicate write,
        // so the caller commits them as one unit.
        con.setAutoCommit( false );
        updateStatusHistory(con,runDbId,status );
        insertStatusHistory(con,runDbId,status,newId,version );

        // For the "+" status, the readme data and IP version just read are copied into
        // readme_replicate, which readReadmeReplicate later serves. Any other status ends after
        // the two status writes.
        if (status.equals("+"))
        {
            //*We need to insert a record in the readme replicate table
            //*First check if the record exists
            sql = new StringBuffer()
                            .append("SELECT count(*) from ")
                            .append(RP).append(" WHERE ")
                            .append(RP).append(".run_id = ?")
                            .toString();



            pstmt = con.prepareStatement( sql );
            pstmt.setLong( 1,runDbId);
            rs = pstmt.executeQuery();
            count = -1;
            while (rs.next())
            {
                count = rs.getInt( 1 );
            }
            rs.close();
            pstmt.close();

            // A missing replicate row is inserted and the method returns. Otherwise the existing
            // row is overwritten below, so repeated acceptances keep one row per run holding the
            // latest data.
            if (count == 0)
            {
                /**
                *Insert a record
                */
                sql = new StringBuffer()
                            .append("INSERT INTO ")
                            .append(RP).append(" (run_id,readme_data,ip_version) ")
                            .append(" VALUES (?,?,?)")
                            .toString();

                pstmt = con.prepareStatement( sql );
                pstmt.setLong( 1,runDbId);
                pstmt.setString( 2,readmeData );
                pstmt.setFloat( 3,ipVersion);
                pstmt.execute();
                pstmt.close();

                return ;
            }

            sql = new StringBuffer()
                        .append("UPDATE ")
                        .append(RP).append(" SET readme_data = ?,ip_version = ?")
                        .append(" WHERE run_id = ?")
                        .toString();


            pstmt = con.prepareStatement( sql );
            pstmt.setString( 1,readmeData);
            pstmt.setFloat( 2,ipVersion);
            pstmt.setLong( 3,runDbId);
            pstmt.execute();

            rs.close();
            pstmt.close();

            return;

        }

    }

    /**
    *Function to delete the readme file from the database
    */
    public static void delete(Connection con, long runId)
        throws SQLException
    {
        // Deletes every per-run row in the related tables before the readme row itself, which is
        // removed last. readme_attribute_name rows are keyed by name rather than run, so they
        // stay. Auto-commit is not changed here, so atomicity depends on the connection's mode.
        Statement stmt = con.createStatement();

        long dbId = Config.getCfg().uniqueToTableId( runId );
        String sql = new StringBuffer()
                            .append("delete ")
                            .append(readmeStatusHistory).append(" where ")
                            .append(readmeStatusHistory).append(".run_id = ").append( dbId)
                            .toString();

        stmt.executeUpdate( sql );

        sql = new StringBuffer()
                    .append("delete ")
                    .append(readmeHistory).append(" where ")
                    .append(readmeHistory).append(".run_id = ").append( dbId)
                    .toString();


        stmt.executeUpdate( sql );

        sql = new StringBuffer()
                    .append("delete ")
                    .append(RP).append(" where ")
                    .append(RP).append(".run_id = ").append( dbId)
                    .toString();



        stmt.executeUpdate( sql );

        // The support-notes table name comes from USDFileDBIO, which owns that table.
        sql = new StringBuffer()
                    .append("delete ")
                    .append(USDFileDBIO.usgSupportNotes).append(" where ")
                    .append(USDFileDBIO.usgSupportNotes).append(".run_id = ").append( dbId)
                    .toString();


        stmt.executeUpdate( sql );

        sql = new StringBuffer()
                    .append("delete ")
                    .append(usgFile).append(" where ")
                    .append(usgFile).append(".run_id = ").append( dbId)
                    .toString();



        stmt.executeUpdate( sql );

        sql = new StringBuffer()
                    .append("delete ")
                    .append(readmeFile).append(" where ")
                    .append(readmeFile).append(".run_id = ").append( dbId)
                    .toString();



        stmt.executeUpdate( sql );

        stmt.close();
    }

    /**
    *Function which gets the comments stored for each observation
    *runId is the id in the database not the unique id
    */
    public static CommentDetails[] getCommentDetails(Connection con,long dbId)
                throws SQLException
    {
        ResultSet rs;

        // Rows come back in ob_id order, so the returned array is sorted by OB id. The status
        // column is selected alongside the comment fields.
        String sql = new StringBuffer()
                        .append("SELECT ")
                        .append(OB).append(".ob_id,")
                        .append(OB).append(".item_name,")
                        .append(OB).append(".inst_comments,")
                        .append(OB).append(".userComments,")
                        .append(OB).append(".userPriority,")
                        .append(OB).append(".status")
                        .append(" FROM ").append(OB)
                        .append(" WHERE ").append(OB).append(".run_id = ? ")
                        .append(" order by ").append(OB).append(".ob_id")
                        .toString();


        stdlog_.debug( sql );
        PreparedStatement pstmt = con.prepareStatement( sql );
        pstmt.setLong( 1,dbId);
        rs = pstmt.executeQuery();

        Vector vec = new Vector();
        while (rs.next())
        {
            boolean hasComments = false;
            CommentDetails commentDetails = new CommentDetails();
            commentDetails.setObId( rs.getLong( "ob_id" ));
            commentDetails.setName( rs.getString( "item_name" ));
            String instComments = rs.getString( "inst_comments" );
            // The instrument comment is checked for length before trimming, so one made only of
            // spaces still counts as a comment and is stored trimmed to empty.
            if ((instComments != null) && (instComments.length() > 0))
            {
                commentDetails.setInstSpecificComment( instComments.trim() );
                hasComments = true;
            }
            String userObComment = rs.getString("userComments");
            // The user comment is trimmed before its check, so a value of "  " counts as no
            // comment. It is still stored here as the empty string.
            if (userObComment != null)
                userObComment = userObComment.trim();

            if ((userObComment != null) && (userObComment.length() > 0))
            {
                commentDetails.setUserComment( rs.getString("userComments").trim() );
                hasComments = true;
            }

            commentDetails.setUserComment( userObComment );
            // The priority is set for every OB read, but the entry is kept only when it has an
            // instrument or user comment.
            commentDetails.setUserPriority( rs.getString("userPriority").trim());

            // OBs with neither comment are dropped. For example, three OBs of which only the
            // second has a comment yield a one-element array.
            if (hasComments)
                vec.addElement( commentDetails );
        }
        rs.close();
        pstmt.close();
        CommentDetails[] commentDetails = new CommentDetails[vec.size()];
        vec.copyInto( commentDetails );

        return commentDetails;
    }


}
