/*
 * Reads and writes a run's USD readme details in two tables: one row of status text and flags in
 * usg_file, and any number of timed support notes in usg_support_notes, both keyed by a table id
 * derived from the run id. read(long) borrows a pooled connection, delegates to
 * read(Connection,long) and hands the connection back. write works on a connection it is given and
 * also releases that connection to the pool when done, so callers must not use it afterwards. Both
 * directions first raise the session TEXTSIZE. Writing replaces the notes as a whole inside one
 * transaction.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.persistence.Config;

public class USDFileDBIO
{
private static Logger stdlog_= Logger.getLogger(ReadmeFileDBIO.class);    
    /**
     * The database name is looked up once, when the class loads, using the ObservationBlock
     * suffix, and every table name below is built from it.
     */
    private static String obrepDbName = 
                    Config.getCfg().getDbName(ObservationBlock.getSuffix());

/**
 * Gives names of the form <db>..usg_file; the empty owner part between the dots leaves the owner
 * to the server default.
 */
public static String usgFile = obrepDbName+".."+"usg_file";    
public static String usgSupportNotes = obrepDbName+".."+"usg_support_notes";    

       
/**
 * Fills the readme from the matching usg_file row and gathers every matching note into the log
 * array; with no usg_file row the readme keeps its defaults.
 */
public static USDReadmeDatails  read(Connection dbcon,long runId)
               throws SQLException
{
    setTextSize(dbcon);
    USDReadmeDatails readme = new USDReadmeDatails();
    // The raw run id is mapped through the configuration to the value stored in the run_id
    // columns, and both queries bind this mapped value.
    long dBrunId=Config.getCfg().uniqueToTableId(runId);
    
    String sql = "SELECT "+usgFile+".review_status, "+
    
                 usgFile+".special_remarks, "+
    usgFile+".mts_abstract, "+
    usgFile+".pre_imaging, "+
    usgFile+".special_cal,"+
    usgFile+".time_criti,"+
    usgFile+".carryover_not_derived from "+
    usgFile+" where "+
    usgFile+".run_id = ?";
    stdlog_.debug(sql);
    PreparedStatement pstmt = 
            dbcon.prepareStatement(sql);
    pstmt.setLong(1,dBrunId);
    ResultSet rs = pstmt.executeQuery();
    // If several rows match, each one overwrites the values of the one before, so the last row
    // returned wins.
    while (rs.next())
    {
        // Like the other text columns, a null review_status leaves the readme value unset.
        String reviewStatus = rs.getString("review_status");
        if(reviewStatus!=null)
        	readme.setReviewStatus(reviewStatus.trim());
        String specComms = rs.getString("special_remarks");
        if(specComms!=null)
        	readme.setSpecialComments(specComms.trim());
        String mtsAbstract= rs.getString("mts_abstract");
        if(mtsAbstract!=null)
			readme.setMtsAbstract(mtsAbstract.trim());
        // JDBC getBoolean returns false for SQL NULL, so a null flag reads as false.
        readme.setPreImaging(rs.getBoolean("pre_imaging"));
        readme.setSpecialCal(rs.getBoolean("special_cal"));
        readme.setTimeCritical(rs.getBoolean("time_criti"));
        readme.setCarryOver(rs.getBoolean("carryover_not_derived"));
    }
    rs.close();
    pstmt.close();

    pstmt = dbcon.prepareStatement("SELECT "+usgSupportNotes+
             ".support_history, "+usgSupportNotes+
             ".log_time"+" from "+ usgSupportNotes+" where "+
             usgSupportNotes+".run_id = ?");       
       
    pstmt.setLong(1,dBrunId);
    rs = pstmt.executeQuery();
    // No ORDER BY is used, so notes keep the server's row order. With no matching rows the readme
    // gets a zero-length array rather than null.
    Vector vec = new Vector();
    while(rs.next())
	{
		USGLog log = new USGLog();
		log.setLogMessage(rs.getString("support_history"));
		log.setLogTime(rs.getLong("log_time"));
		vec.addElement(log);
	}
	rs.close();
	pstmt.close();
	USGLog[] logArray = new USGLog[vec.size()];
	vec.copyInto(logArray);
	readme.setUsgLog(logArray);
       
     
   
    
    return readme;
}

/**
 * Stores the readme under the mapped run id: updates the usg_file row, then deletes and reinserts
 * all notes, committing once at the end. Any failure is turned into an ObjectIOException, which is
 * thrown only after the connection has been released.
 */
public static  void  write(Connection dbcon,
        USDReadmeDatails usdReadme,long runId) throws ObjectIOException
{
    ObjectIOException exp=null;
   
    try
    {
        long dBrunId = Config.getCfg().uniqueToTableId(runId); 
    // determine how many usg log items are associated with the readme:-
        
        USGLog[] usgLog = usdReadme.getUsgLog();
        // One id is fetched per log entry before auto-commit is turned off, so these ids are used
        // up even if the later inserts roll back; three entries take three ids.
        long[] usgLogIds = new long [usgLog.length];
        // allocate the database ids of the log entries up front
        for(int j=0;j<usgLogIds.length;j++)
        {
        	long usgLogId  = DbaseIOHandler.getDbId(dbcon);
        	usgLogIds[j] = usgLogId;
        }
        setTextSize(dbcon);
        // With auto-commit off, the update, delete and inserts form one unit, so a failure in any
        // of them can be rolled back together.
        dbcon.setAutoCommit(false);
           
    // Update the required core readme attributes first:-
        USDReadmeDatails readmeOld  = USDReadmeDatails();
        
        StringBuffer sql = new StringBuffer("UPDATE ");
          sql.append(usgFile);
          sql.append(" set ");
          sql.append(usgFile);
          sql.append(".review_status = ?, ");
          sql.append(usgFile);
          sql.append(".special_remarks = ? , ");
          sql.append(usgFile);
          sql.append(".mts_abstract = ? , ");
          sql.append(usgFile);
          sql.append(".pre_imaging = ?, "); 
          sql.append(usgFile);
          sql.append(".special_cal= ? ,"); 
          sql.append(usgFile);
          sql.append(".time_criti = ? ,"); 
          sql.append(usgFile);
          sql.append(".carryover_not_derived = ? ");
          sql.append(" where ");
          sql.append(usgFile);
          sql.append(".run_id = ?");
          stdlog_.debug(sql.toString());
            // Parameters are bound in the order of the placeholders above, and the run id is the
            // eighth.
            PreparedStatement  pstmt = 
                    dbcon.prepareStatement(sql.toString());
            pstmt.setString(1,usdReadme.getReviewStatus());
            pstmt.setString(2, usdReadme.getSpecialComments());
            pstmt.setString(3, usdReadme.getMtsAbstract());
            pstmt.setBoolean(4, usdReadme.isPreImaging());
            pstmt.setBoolean(5, usdReadme.isSpecialCal());
            pstmt.setBoolean(6, usdReadme.isTimeCritical());
            pstmt.setBoolean(7, usdReadme.isCarryOver());
            pstmt.setLong(8, dBrunId);
            pstmt.execute();
            pstmt.close();
                
                   // Delete all the support notes of the run
                pstmt = 
                        dbcon.prepareStatement(" DELETE from "+
                                usgSupportNotes+" where "+usgSupportNotes+".run_id = ?");
                pstmt.setLong(1,dBrunId);
                        pstmt.execute();
                        pstmt.close();
                // Now insert the new log attributes
                    for(int i=0;i<usgLog.length;i++)
                    {
                      pstmt = 
                            dbcon.prepareStatement(" INSERT INTO "+
                                    usgSupportNotes+" (run_id,usg_support_notes_id"+
                                    ",support_history,log_time)"+
                                    " VALUES (?,?,?,?)");
                        pstmt.setLong(1,dBrunId);
                        pstmt.setLong(2,usgLogIds[i]);
                        pstmt.setString(3,usgLog[i].getLogMessage());
                        pstmt.setLong(4,usgLog[i].getLogTime());
                        pstmt.execute();
                        pstmt.close();
                    }
                    dbcon.commit();
              
    }
    catch(SQLException ex)
    {
        try
        {
        // Undoes the changes made since auto-commit was turned off. Failures during the rollback
        // are printed and the original error is reported.
        dbcon.rollback();
        }
        catch(SQLException ex2)
        {
            ex2.printStackTrace();
        }
        // Only the message of the SQLException is carried into the ObjectIOException.
        exp = new ObjectIOException(ex.getMessage());
    }
    catch(ObjectIOException objEx)
    {
        // An ObjectIOException raised inside the try is kept as it is and rethrown after cleanup.
        exp = objEx;    
    }
       
     // Auto-commit is restored before release so the pool gets the connection back in its default
     // mode; this runs on success and failure alike.
     if(dbcon!=null)
    {
    	  try
        {
          dbcon.setAutoCommit(true);
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
       ConnectionPool.getPool().releaseConnection(dbcon);
       
    }
           if(exp!=null)
           {
               throw (exp);
          }
           
}
    /**
     *   Read the USD readme details of a run from the database.
     *   @param dbId  The id of the run.
     */
    public static USDReadmeDatails read(long dbId) throws ObjectIOException
    {
        // The URL is looked up by the same ObservationBlock suffix that names the database.
        String alias=BusinessObject.getSuffix(ObservationBlock.class);
        String url=Config.getCfg().getUrl(alias);
        String user=Config.getCfg().getDbUserName();
        String pwd=Config.getCfg().getDbPassword();
        ObjectIOException exp=null;
         stdlog_.debug("The url: \"" + url +
                 "\" the user \"" + user + "\" " );
    	Connection dbcon=null;
        USDReadmeDatails rmd=null;
        try
        {
            // The pooled connection is released below whether the read succeeds or fails.
            dbcon=ConnectionPool.getPool().acquireConnection(url,user,pwd);
            rmd=read(dbcon,dbId);
            } 
        catch(SQLException ex)
        {
            try
            {
            if(dbcon!=null)
            dbcon.rollback();
            }
            catch(SQLException ex2)
            {
                ex2.printStackTrace();
            }
            // Only the message of the SQLException is kept, and it is thrown after the connection
            // goes back to the pool.
            exp = new ObjectIOException(ex.getMessage());
        }
        if(dbcon!=null)
        {
        	  try
            {
              dbcon.setAutoCommit(true);
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();
            }
           ConnectionPool.getPool().releaseConnection(dbcon);
           
        }
       if(exp!=null)
       throw(exp);
        return rmd;
    }
    /**
     * Sets the session TEXTSIZE option, which caps how many bytes of a text column a SELECT
     * returns; remarks or notes longer than 1000000 bytes come back cut at that length.
     */
    private static void setTextSize(Connection  dbcon) throws SQLException
        {
            Statement stmt = dbcon.createStatement();
         	stmt.execute("set TEXTSIZE 1000000");
            stmt.close();
        }
    private static USDReadmeDatails USDReadmeDatails() {
		return null;
	}

}
