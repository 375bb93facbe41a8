/*
 * Reads and writes finding charts held in the observation-block repository and the finds table
 * that links each chart to observation blocks. read gathers the distinct chart ids linked to one
 * OB and loads each chart, with or without its binary image. write decides, chart by chart,
 * whether to insert a new row, reuse an existing one, rename it or overwrite its contents, judged
 * by matching checksum and name within the same run, and then links it to the OB through
 * updateFinds. update clears an OB's links before calling write. Apart from
 * updateFindingChartNotes, which takes and releases its own pooled connection, the database
 * methods work on a connection or statement supplied by the caller and leave it open.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Database I/O for finding charts and their links to observation blocks.
 */
public class FindingChartsDBIO {
    static Class findingChartsDBIOClass;
    /**
     * The logger's class is resolved through classForName the first time and cached in
     * findingChartsDBIOClass.
     */
    private static Logger stdlog_=Logger.getLogger( findingChartsDBIOClass==null?(findingChartsDBIOClass=classForName("org.renvivel.ohs.dbase.phase2.FindingChartsDBIO")):findingChartsDBIOClass);
    /**
     * Both database names are fixed once, at class initialisation, from Config. Queries that
     * qualify tables as name..table use them, while the write-side queries use bare table names
     * and so resolve against the connection's current database.
     */
    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static String opcDB_ = Config.getCfg().getDbName(ObservingRun.getSuffix());



/**
     * Method read.
     * @param obId
     * @param binaryData
     * @return FindingChart[]
     * @throws org.renvivel.ohs.core.utilities.ObjectIOException
     * @throws SQLException
     */
public static FindingChart[] read(Connection conn,long obId,boolean binaryData) throws ObjectIOException,SQLException,IOException,ObjectNotFoundException{
        // The largest fc_data length over all charts becomes the session TEXTSIZE, so that binary
        // reads on this connection are not cut short. If the table has no data the maximum is
        // NULL, which getInt reads as 0.
        String query = new StringBuffer().append("SELECT max(datalength(fc_data)) from ").append(obrepDbName).append("..finding_charts").toString();
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        int maxSize = 0;
        while (rs.next())
            maxSize = (int)rs.getInt(1);
        rs.close();
        stmt.execute(new StringBuffer().append("set TEXTSIZE ").append(maxSize).toString());
        stmt.close();

        // Collects the chart ids linked to this OB.
        query = new StringBuffer().append("SELECT ").append(obrepDbName).append("..finds.fc_id from ").append(obrepDbName).append("..finds where ").append(obrepDbName).append("..finds.ob_id = ?").toString();
        PreparedStatement pstmt = null;
        stdlog_.debug(query);
        pstmt = conn.prepareStatement(query);
        pstmt.setLong(1,obId);
        rs = pstmt.executeQuery();
        Vector fcIds = new Vector();
        while (rs.next()) {
            Integer fcId = new Integer(rs.getInt(1));
            // finds can hold the same link more than once, because updateFinds inserts without
            // checking, so ids are de-duplicated here.
            if (!fcIds.contains(fcId))
                fcIds.addElement(fcId);
        }
        rs.close();
        pstmt.close();
        // With binaryData the whole row, including fc_data, is selected. Otherwise only name,
        // notes and checksum are selected, and the chart's data is left unset.
        if (binaryData)
            query = new StringBuffer().append("SELECT * from ").append(obrepDbName).append("..finding_charts where ").append(obrepDbName).append("..finding_charts.fc_id  = ?").toString();
          else
            query = new StringBuffer().append("SELECT ").append(obrepDbName).append("..finding_charts.fc_name,").append(obrepDbName).append("..finding_charts.fc_notes,").append(obrepDbName).append("..finding_charts.fc_checksum from ").append(obrepDbName).append("..finding_charts where ").append(obrepDbName).append("..finding_charts.fc_id = ?").toString();
        
        stdlog_.debug(query);
        pstmt = conn.prepareStatement(query);
        Vector fcs = new Vector();
        // One query per linked chart id, reusing the single prepared statement.
        for (int a=0; a < fcIds.size(); a++) {
            pstmt.setInt(1,((Integer)fcIds.elementAt(a)).intValue());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                FindingChart fc = new FindingChart();
                fc.setFcName(rs.getString("fc_name").trim());
                // A NULL notes column becomes an empty string, so callers never see null notes.
                String notesTmp = rs.getString("fc_notes");
                if (notesTmp != null)
                    fc.setFcNotes(notesTmp.trim());
                else
                    fc.setFcNotes("");
                fc.setCheckSum(rs.getLong("fc_checksum"));                
                if (binaryData){
                    // The binary stream is fully read into a byte array while the result set is
                    // still open.
                    fc.setFcData(FileIOUtils.convertInputStreamToBinary(rs.getBinaryStream("fc_data")));
                }
                fcs.addElement(fc);
            }
            rs.close();
        }
        pstmt.close();
        // An OB with no links gives an empty array, not null.
        FindingChart[] fcArr = new FindingChart[fcs.size()];
        fcs.copyInto(fcArr);
        return(fcArr);
}

/**
     * Method write.
     * @param obId
     * @param runId
     * @throws org.renvivel.ohs.core.utilities.ObjectIOException
     * @throws SQLException
     */
public static void write(Connection conn,long obId,long runId,FindingChart[] fcArr) throws SQLException,ObjectIOException {
        // The observatory is looked up once for the run and stored on every finds row written by
        // this call. It is null when the run has no matching schedule row.
        String observatory = getObservatory(conn,runId);
        for (int a=0; a < fcArr.length; a++) {


        // Each chart is handled on its own. The first check is whether a chart with the same
        // checksum already exists for this run.
        long checkSum = fcArr[a].getCheckSum();
        // Check if the checksum is already in use.
        boolean fcExists = false;
        String query = new StringBuffer().append("SELECT fc_id,fc_name,fc_checksum,run_id FROM finding_charts where fc_checksum = ").append(checkSum).append(" AND finding_charts.run_id = ").append(runId).toString();
        Statement stmt = null;
        ResultSet rs = null;
        stdlog_.debug(query);
        stmt = conn.createStatement();
        rs = stmt.executeQuery(query);
        long fcId = -1;
        long rid = -1;
        String fcNameExisting = null;
        long fcChecksum = -1;;
        // If several rows match, the values of the last row are the ones kept.
        while (rs.next()){
            fcExists = true;
            fcId = rs.getInt("fc_id");
            rid = rs.getInt("run_id");
            fcNameExisting = rs.getString("fc_name").trim();
            fcChecksum = rs.getLong("fc_checksum");
        }
        rs.close();
        stmt.close();


        // No chart in this run has this checksum, so the name decides between overwriting an
        // existing chart and inserting a new one.
        if (!fcExists){
            // Checksum does not exist. But if the name does exist for the same run then there is a problem.
            query = new StringBuffer().append("SELECT fc_id,fc_name,fc_checksum,run_id FROM finding_charts where fc_name = ").append(SqlUtils.sqlEscapedString(fcArr[a].getFcName())).append(" AND finding_charts.run_id = ").append(runId).toString();
            stdlog_.debug(query);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            boolean fcNameExists = false;
            long fcNameId = -1;
            String fcName = null;
            long fcNameChksum = -1;
            long fcRunId = -1;
            while (rs.next()){
                fcNameExists = true;
                fcNameId = rs.getInt("fc_id");
                fcName = rs.getString("fc_name").trim();
                fcNameChksum = rs.getLong("fc_checksum");
                fcRunId = rs.getLong("run_id");
            }
            rs.close();
            stmt.close();

            if (fcNameExists){
                // Shouldnt happen but check anyway. Note that the query checks for runId as well.
                if (fcArr[a].getFcName().trim().equals(fcName)){
                    // No chart in this run has the new checksum, so a chart found by name normally
                    // differs here, and its contents would be replaced.
                    if (fcArr[a].getCheckSum() != fcNameChksum){
                        // The checksums are NOT the same so need to do checks before overwriting the contents.
                        Vector obIds = getOBIds(conn,fcNameId);
                        // Overwriting is refused while any OB still links to the chart, since they
                        // would silently get the new image. When called from update, this OB's own
                        // links have already been deleted and do not count.
                        if (obIds.size() > 0){
                            // The name is the same but the contents differ and other OBs still use the chart.
                            StringBuffer buff = messageSameName(fcName,obIds);
                            throw new SQLException(buff.toString());
                        }
                        updateFindingChartContents(conn,fcNameId,fcArr[a]);
                    }
                }
                // The name exists in the db and its associated with another ob so can go ahead.
                updateFinds(conn,obId,fcNameId,observatory);
            } else {
                // Neither the name nor the checksum exist in the database so go ahead and check them in.
                byte[] buffer = fcArr[a].getFcData();
                // A new chart row is inserted under an id from DbaseIOHandler.getDbId. For a
                // ByteArrayInputStream, available() is the full data length, which is the length
                // passed to setBinaryStream.
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(buffer);
                long newFcId = DbaseIOHandler.getDbId();
                String sqlText = "INSERT INTO finding_charts (fc_id,run_id,fc_name,fc_type,fc_checksum,fc_data,observatory,last_mod_date) VALUES (?,?,?,?,?,?,?,?)";
                stdlog_.debug(sqlText);
                PreparedStatement pstmt = conn.prepareStatement(sqlText);
                pstmt.setLong(1,newFcId);
                pstmt.setLong(2,runId);
                pstmt.setString(3,fcArr[a].getFcName());
                pstmt.setString(4,fcArr[a].getFcType());
                pstmt.setLong(5,checkSum);
                pstmt.setBinaryStream(6,bytesIn,bytesIn.available());
                pstmt.setString(7,observatory);
                // last_mod_date is stored as the long returned by Convert.getCurrentTime.
                pstmt.setLong(8,Convert.getCurrentTime());
                pstmt.execute();
                pstmt.close();
                updateFinds(conn,obId,newFcId,observatory);            
            }
        } else {
            // Checksum exists so its the contents which matter here.
			//check if same filename is in the record.
			if (!fcArr[a].getFcName().trim().equals(fcNameExisting.trim())){
				// The names differ but the contents are the same.
				if (fcArr[a].getCheckSum() == fcChecksum ){
					// Do some further checking before you go any further.
					Vector obIds = getOBIds(conn,fcId);
					// The checksum matched but the name differs. For example, if "a.jpg" with
					// checksum 42 in run 7 is linked to OB 5 and another OB sends "b.jpg" with
					// checksum 42, getOBIds returns [5] and the check-in fails. Renaming the chart
					// would change it for those OBs.
					if (obIds.size() > 0){
						// Have to do some checking before it is allowed to go in
						// because the checksum is the same but the name is different.
						StringBuffer buff = sameContentsMessage(a,fcNameExisting,obIds);
						throw(new SQLException(buff.toString()));
					}
					
					// Renaming is also refused when the new name is already used in this run by a
					// chart that has links.
					if (findingChartNameExists(conn,fcArr[a].getFcName(),runId)){
						StringBuffer buff = sameNameMessage(fcArr[a].getFcName());
						throw(new SQLException(buff.toString()));
					}
					// The new name is not in use for this run, so rename the existing chart.
					updateFindingChartName(conn,fcId,fcArr[a].getFcName());
				}
			}
            // Whichever branch was taken, the OB is linked to the existing chart id. A chart sent
            // with the same name and the same checksum reaches this line directly.
            updateFinds(conn,obId,fcId,observatory);            
        }
		}
    }



  /**
   * Maps the run to the observatory of its scheduled telescope by joining sched_rep and
   * opc_telescopes in the OPC database. If several rows match, the last one wins; if none match,
   * it returns null.
   */
  public static String getObservatory(Connection conn,long runId) throws SQLException {
        String query = new StringBuffer().append("SELECT observatory from ").append(opcDB_).append("..opc_telescopes opc_telescopes, ").append(opcDB_).append("..sched_rep sched_rep ").append(" where sched_rep.run_id = ").append(runId).append(" AND sched_rep.tel = opc_telescopes.code").toString();
        stdlog_.debug(query);
        Statement stmt = null;
        ResultSet rs = null;
        stmt = conn.createStatement();
        rs = stmt.executeQuery(query);
        String observatory = null;
        while (rs.next()){
            observatory = rs.getString("observatory");        }
        rs.close();
        stmt.close();
    return(observatory);
    }



  /**
   * Builds the refusal text for a chart that has the same name but new contents, listing each OB
   * id that still uses it on its own line.
   */
  public static StringBuffer messageSameName(String fcName,Vector obIds) {
    StringBuffer buff = new StringBuffer();
            buff.append("You have already checked in a finding chart");
            buff.append("\n");
            buff.append("which has the same name but different contents");
            buff.append("(");
            buff.append(fcName);
            buff.append(")");
            buff.append("\n");
            buff.append("If you wish to checkin your ob choose one of the following options");
            buff.append("\n");
            buff.append("1. Rename the finiding chart to a different name than (");
            buff.append(fcName);
            buff.append(")");
            buff.append("\n");
            buff.append("2. Checkout all of the OB's that are using this finding chart");
            buff.append("\n");
            buff.append("   Attach the new finding chart and checkin. See list below");
            buff.append("\n");
            for (int b=0; b < obIds.size(); b++){
                buff.append(obIds.elementAt(b).toString());
                buff.append("\n");
            }
        return(buff);
  }


  /**
   * The parameter a only controls indentation: when the chart is the first in the array, each
   * listed OB id is preceded by three spaces.
   */
  private static StringBuffer sameContentsMessage(int a,String fcNameExisting,Vector obIds) {
    StringBuffer buff = new StringBuffer();
    buff.append("You have already checked in a finding chart");
    buff.append("\n");
    buff.append("which has a different name but the same contents");
    buff.append("(");
    buff.append(fcNameExisting);
    buff.append(")");
    buff.append("\n");
    buff.append("If you wish to checkin your ob choose one of the following options");
    buff.append("\n");
    buff.append("1. Change the finding chart contents");
    buff.append("\n");
    buff.append("2. Re-attach the orignal finding chart (");
    buff.append(fcNameExisting);
    buff.append(")");
    buff.append("\n");
    buff.append("3. Checkout all of the OB's that are using this finding chart");
    buff.append("\n");
    buff.append("   Attach the new finding chart and checkin. See list below :");
    buff.append("\n");
    
    for (int b=0; b < obIds.size(); b++){
        if (a == 0) buff.append("   ");
        buff.append(obIds.elementAt(b).toString());
        buff.append("\n");
    }        
        return(buff);
  }

  /**
   * Short message for a name that is already in use within the run.
   */
  private static StringBuffer sameNameMessage(String fcName) {
    StringBuffer buff = new StringBuffer();
    buff.append("You have already checked in a finding chart");
    buff.append("\n");
    buff.append("which has the same name"); 
    buff.append("(");
    buff.append(fcName);
    buff.append(") but different contents");
    buff.append("\n");
    return(buff);
  }

  /**
   * Short message naming a checksum that is already in use.
   */
  private static StringBuffer sameChecksumMessage(long checksum) {
    StringBuffer buff = new StringBuffer();
    buff.append("You have already checked in a finding chart");
    buff.append("\n");
    buff.append("which has the same checksum");
    buff.append("("); 
    buff.append(checksum);
    buff.append(")");
    buff.append("\n");
    return(buff);
  }



  /**
   * Inserts a link row unconditionally. Repeated calls for the same pair add duplicate rows, which
   * read and getOBIds tolerate by de-duplicating.
   */
  public static void updateFinds(Connection conn,long obId,long fcId,String observatory) throws SQLException {
    String query = "INSERT INTO finds (fc_id,ob_id,observatory) VALUES (?,?,?)";
    stdlog_.debug(query);
    PreparedStatement pstmt = conn.prepareStatement(query);
    pstmt.setLong(1,fcId);
    pstmt.setLong(2,obId);
    pstmt.setString(3,observatory);
    pstmt.execute();
    pstmt.close();
  }


  /**
   * Replaces the data and checksum in place under the same fc_id, keeping the chart's name, run
   * and links.
   */
  public static void updateFindingChartContents(Connection conn,long fcId,FindingChart fc) throws ObjectIOException,SQLException {
    String query = "UPDATE finding_charts set fc_data = ?,fc_checksum = ?,last_mod_date = ? where fc_id = ?";
    stdlog_.debug(query);
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(fc.getFcData());
    PreparedStatement pstmt = conn.prepareStatement(query);
    pstmt.setBinaryStream(1,bytesIn,bytesIn.available());
    pstmt.setLong(2,fc.getCheckSum());
    pstmt.setLong(3,Convert.getCurrentTime());
    pstmt.setLong(4,fcId);
    pstmt.execute();
    pstmt.close();
  }

  /**
   * Renames a chart in place. Every OB linked to fc_id sees the new name.
   */
  public static void updateFindingChartName(Connection conn,long fcId,String fcName) throws ObjectIOException,SQLException {
    String query = "UPDATE finding_charts set fc_name =  ?,last_mod_date = ? where fc_id  = ?";
    stdlog_.debug(query);
    PreparedStatement  pstmt = conn.prepareStatement(query);
    pstmt.setString(1,fcName);
    pstmt.setLong(2,Convert.getCurrentTime());
    pstmt.setLong(3,fcId);
    pstmt.executeUpdate();
    pstmt.close();
  }

  /**
   * The value passed as fcId is bound to fc_checksum in the WHERE clause, so the notes go to every
   * chart in the repository whose checksum equals it, across all runs.
   */
  public static void updateFindingChartNotes(long fcId,String notes) throws ObjectIOException {
    Config cfg  = Config.getCfg();
    String query = new StringBuffer().append("UPDATE ").append(obrepDbName).append("..finding_charts").append(" set ").append(obrepDbName).append("..finding_charts.fc_notes = ?").append(" where ").append(obrepDbName).append("..finding_charts.fc_checksum = ?").toString();
    Connection conn    = null;
    PreparedStatement pstmt = null;
    SQLException exception = null;
    stdlog_.debug(new StringBuffer().append("FC ID ").append(fcId).toString());
    stdlog_.debug(new StringBuffer().append("Notes ").append(notes).toString());
    try {
        // Unlike the other methods, this one takes its own pooled connection to the OB repository
        // and must release it on every path.
        conn = ConnectionPool.getPool().acquireConnection(
            cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
            cfg.getDbPassword());
        stdlog_.debug(query);
        pstmt = conn.prepareStatement(query);
        pstmt.setString(1, notes);
        pstmt.setLong(2, fcId);
        pstmt.executeUpdate();
        pstmt.close();
    } catch (SQLException exc) {
        exception = exc;
    }

    // pstmt is closed again here so that it is also closed when executeUpdate threw. Under JDBC,
    // closing an already closed statement has no effect. Only the first exception is kept.
    if (pstmt != null){
        try {
            pstmt.close();
        } catch (SQLException exc) {
            if (exception==null)
                exception = exc;
        }
    }    
    // The connection goes back to the pool before any error is rethrown.
    if (conn !=null)
        ConnectionPool.getPool().releaseConnection(conn);
    // SQL failures reach the caller wrapped in ObjectIOException.
    if (exception != null)
        throw new ObjectIOException(exception);
  }


  /**
   * Returns the distinct OB ids linked to a chart, as Integers. An empty Vector means no OB uses
   * the chart, so write may overwrite or rename it.
   */
  private static Vector getOBIds(Connection conn,long fcId) throws SQLException {
      String query = new StringBuffer().append("SELECT DISTINCT ob_id from finds where fc_id = ").append(fcId).toString();
      stdlog_.debug(new StringBuffer().append("Get OB Ids Text ").append(query).toString());
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(query);
      Vector obIds = new Vector();
      while (rs.next()){
          int obId = rs.getInt("ob_id");
          if (!obIds.contains(new Integer(obId)))
              obIds.addElement(new Integer(obId));
      }
      rs.close();
      stmt.close();
      return(obIds);
  }


  private static boolean findingChartNameExists(Connection conn,String fcName,long runId) throws SQLException {
      // The inner join with finds means that only names of charts with at least one link count as
      // existing.
      String query = new StringBuffer().append("SELECT fc_name from finding_charts,finds where fc_name = ").append(SqlUtils.sqlEscapedString(fcName)).append(" AND finding_charts.fc_id = finds.fc_id").append(" AND finding_charts.run_id = ").append(runId).toString();
      stdlog_.debug(new StringBuffer().append("Finding Chart Name Exists ").append(query).toString());
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(query);
      boolean fcExists = false;
      while (rs.next()){
        fcExists = true;
      }
      rs.close();
      stmt.close();
      return(fcExists);
  }


  /**
   * Reports whether any linked chart in any run has this checksum. The run is not part of the
   * query.
   */
  private static boolean findingChartContentsExists(Connection conn,long chkSum) throws SQLException {
      String query = new StringBuffer().append("SELECT fc_checksum from finding_charts,finds where fc_checksum = ").append(chkSum).append(" AND finding_charts.fc_id = finds.fc_id").toString();
      stdlog_.debug(new StringBuffer().append("Finding Chart Contents Exists ").append(query).toString());
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(query);
      boolean fcExists = false;
      while (rs.next()){
          fcExists = true;
      }
      rs.close();
      stmt.close();
      return(fcExists);
  }


 /**
  * Removes every link for the OB but leaves the finding_charts rows themselves untouched.
  */
 public static void delete(Statement stmt,long obId) throws SQLException {
        String str = new StringBuffer().append("delete from finds where ob_id = ").append(obId).toString();
        stdlog_.debug(str);
        stmt.executeUpdate(str);
  }

  /**
   * The order matters: this OB's links are deleted first, so the "still used by other OBs" checks
   * in write only see other OBs, and an OB can replace its own chart.
   */
  public  static void update(Connection conn, long ob_id, long irun_id, FindingChart[] fcs) throws SQLException, ObjectIOException {
        Statement stmt = conn.createStatement();
        delete(stmt,ob_id);
        stmt.close();
        write(conn,ob_id,irun_id,fcs);
  }


    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so the static
     * logger initialiser can call it.
     */
    static Class classForName(String className) {
        try{
            return(Class.forName(className));
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }

}
