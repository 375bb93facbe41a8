package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
*
* Class to act as an interface between finding charts and the
* database.
*
*/

public class FindingChartsDBIO {


  private static Logger stdlog_ = Logger.getLogger(FindingChartsDBIO.class);
  /**
   * Database names are looked up once, when the class loads. They are used as "db..table"
   * qualifiers for tables in other databases.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
  private static String opcDB_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

/**
* Static method to read all finding charts for a given observation block id.
*
*
*/

  public static FindingChart[] read(Connection conn,long boId,boolean includingImage) throws ObjectIOException,SQLException,IOException,ObjectNotFoundException {

    Statement stmt = conn.createStatement();
    // Adjust text length
    int textLenMax = AppConfig.getAppConfig().getMaxFindingChartSize();
    // TEXTSIZE limits how many bytes of text and image columns this connection returns. An fc_data
    // value longer than the configured maximum comes back cut to that size.
    stmt.execute(new StringBuffer().append("set TEXTSIZE ").append(textLenMax).toString());
    stmt.close();

    // Make a list of IDs of finding charts for this OB
    String sqlText = new StringBuffer().append("SELECT ").append(obrepDbName).append("..finds.fc_id from ").append(obrepDbName).append("..finds where ").append(obrepDbName).append("..finds.ob_id = ?").toString();
    
    stdlog_.debug(sqlText);
    PreparedStatement pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1,boId);

    ResultSet rs = pstmt.executeQuery();
    Vector vec = new Vector();
    // Several finds rows for one OB may name the same chart. Each id is kept once, in the order it
    // was first seen.
    while (rs.next()) {

      Integer fcId = new Integer(rs.getInt(1));

      // Add the id to the vector only if the id is not already in the vector

      if (!vec.contains(fcId)) {
	vec.addElement(fcId);
      }
    }
    rs.close();
    pstmt.close();

    // Now read the charts found above

    // If not reading the entire image in then omit the fc_data column

    if (!includingImage) {
      // Without the image, only name, notes and checksum are selected, and fc_data is never read.
      sqlText = new StringBuffer().append("SELECT ").append(obrepDbName).append("..finding_charts.fc_name,").append(obrepDbName).append("..finding_charts.fc_notes,").append(obrepDbName).append("..finding_charts.fc_checksum from ").append(obrepDbName).append("..finding_charts where ").append(obrepDbName).append("..finding_charts.fc_id = ?").toString();
    }
    else
      {
      sqlText = new StringBuffer().append("SELECT * from ").append(obrepDbName).append("..finding_charts where ").append(obrepDbName).append("..finding_charts.fc_id  = ?").toString();
    }

    stdlog_.debug(sqlText);
    pstmt = conn.prepareStatement(sqlText);

    Vector newVec = new Vector(); 
    for (int i=0; i < vec.size(); i++) {

      int fcId = (((Integer)vec.elementAt(i)).intValue());
      pstmt.setInt(1,fcId);

      rs = pstmt.executeQuery();
      while (rs.next()) {

        FindingChart fcChart = new FindingChart();
        // The name is trimmed, which assumes fc_name is never null.
        fcChart.setFcName(rs.getString("fc_name").trim());
	// Check for null before setting the notes

	String notes = rs.getString("fc_notes");
	if (notes != null) {
          fcChart.setFcNotes(notes.trim());
	}
	else
	  {
	    fcChart.setFcNotes("");
	  }
        fcChart.setCheckSum(rs.getLong("fc_checksum"));

        if (includingImage) {
          InputStream is = rs.getBinaryStream("fc_data");
          fcChart.setFcData(FileIOUtils.convertInputStreamToBinary(is));
        }
        newVec.addElement(fcChart);
      }

      // Close the result set as we don't want too many kept open

      rs.close();
    }
    pstmt.close();

    // Charts come back grouped by the order of their ids in the finds rows.
    FindingChart[] fcs = new FindingChart[newVec.size()];
    newVec.copyInto(fcs);

    return fcs;

  }

/**
* Method to write to the database. The fc_id is generated internally.
* There are some checks that are applied to make sure that no wrong
* information is entered that will cause problems when reading
* things back from the database.
*/

  public static void write(Connection conn,long boId, long runId, FindingChart[] fcList) throws SQLException,ObjectIOException {

    // Get the observatory which relates to the run

    String observatory = getObservatory(conn,runId);

    // For each chart, a chart in the same run with the same checksum is looked for first. Only if
    // none exists is a chart with the same name looked for.
    for (int i=0; i < fcList.length; i++) {
      long checksum = fcList[i].getCheckSum();
      boolean fileContentsExists = false;
      String sqlText = new StringBuffer().append("SELECT fc_id,fc_name,fc_checksum,run_id FROM finding_charts where fc_checksum = ").append(checksum).append(" AND finding_charts.run_id = ").append(runId).toString();
      stdlog_.debug(sqlText);
      Statement selStmt = conn.createStatement();
      ResultSet rs = selStmt.executeQuery(sqlText);
      long fcId = -1;
      long fcRunId = -1;
      String fcName = null;
      long fcChecksum = -1;
      // If several rows match, the values from the last row are the ones used.
      while (rs.next()) {
	fileContentsExists = true;
	fcId = rs.getInt("fc_id");
	fcRunId = rs.getInt("run_id");
	fcName = rs.getString("fc_name").trim();
	fcChecksum = rs.getLong("fc_checksum");
      }
      rs.close();
      selStmt.close();

      // If the contents don't exist then check if the name exits or not

      if (!fileContentsExists) {
	sqlText = new StringBuffer().append("SELECT fc_id,fc_name,fc_checksum,run_id FROM finding_charts where fc_name = ").append(SqlUtils.sqlEscapedString(fcList[i].getFcName())).append(" AND finding_charts.run_id = ").append(runId).toString();
	stdlog_.debug(sqlText);
	selStmt = conn.createStatement();
	rs = selStmt.executeQuery(sqlText);

	// If the name exists then put an error message. Only if the file
	// name is exactly the same.

	boolean fileNameExists = false;
	// The values from the checksum search are reset so they can't leak into the name checks.
	fcId = -1;
	fcName = null;
	fcChecksum = -1;
	fcRunId = -1;

	while (rs.next()) {
	  fileNameExists = true;
	  fcId = rs.getInt("fc_id");
	  fcName = rs.getString("fc_name").trim();
	  fcChecksum = rs.getLong("fc_checksum");
	  fcRunId = rs.getLong("run_id");
	}
	rs.close();
	selStmt.close();

	if (fileNameExists) {

	  // Check if the file name is an exact match with different contents

	  if ((fcList[i].getFcName().trim().equals(fcName))
	      && (fcList[i].getCheckSum() != fcChecksum)){

	    // Join to the finds table and get a list of ob's that use the
	    // chart in question. 

	    Vector vec = getOBIds(conn,fcId);
	    // This runs before this OB's new finds row is added. When called through update, this OB's
	    // old rows were already deleted, so vec lists only other OBs. A chart used by no other OB
	    // is overwritten in place and keeps its fc_id.
	    if (vec.size() > 0) {
	      StringBuffer buf = messageSameName(fcName,vec);
	      throw new SQLException(buf.toString());
	    }
	    else
	      {
		// Treat this as a replace operation.
		// So we will put the new contents in the same file name
		// so the user doesn't see the older one
		updateFindingChartContents(conn,fcId,fcList[i]);
	      }

	  } // End if
	  // Update the finds interface
	  updateFinds(conn,boId,fcId,observatory);
	}
	else
	  {
	    // Name doesn't exist so add the record to the DB and then
	    // to the finds table

	    byte[] fcData = fcList[i].getFcData();
	    // No chart in this run has this name or these contents, so a new row is created with a
	    // fresh id from DbaseIOHandler.
	    ByteArrayInputStream instream = new ByteArrayInputStream(fcData);
	    fcId = DbaseIOHandler.getDbId();
		sqlText = "INSERT INTO finding_charts (fc_id,run_id,fc_name,fc_type,fc_checksum,fc_data,observatory,last_mod_date) VALUES (?,?,?,?,?,?,?,?)";
	    stdlog_.debug(sqlText);
	    PreparedStatement stmt = conn.prepareStatement(sqlText);
	    stmt.setLong(1,fcId);
	    stmt.setLong(2,runId);
	    stmt.setString(3,fcList[i].getFcName());
	    stmt.setString(4,fcList[i].getFcType());
	    stmt.setLong(5,checksum);
	    // On a new ByteArrayInputStream, available() equals the full array length, so the whole
	    // image is sent.
	    stmt.setBinaryStream(6,instream,instream.available());
	    stmt.setString(7,observatory);
	    stmt.setLong(8,Convert.getCurrentTime());
	    stmt.execute();
	    stmt.close();

	    // Add a record to the finds table

	    updateFinds(conn,boId,fcId,observatory);

	  }

      }
      else
	{

	  // Update the existing finding chart as the contents exist

	  if ((!fcList[i].getFcName().trim().equals(fcName.trim()) &&
	       (fcList[i].getCheckSum() == fcChecksum))){

	    // Join to the finds table and get a list of ob's that use the
	    // chart in question. 
	    Vector vec = getOBIds(conn,fcId);

	    // The same contents are stored under another name. If other OBs link to it, the write is
	    // refused. Otherwise the stored chart is renamed, unless the new name is already taken by
	    // a linked chart in this run. If both name and checksum match, the chart is only linked to
	    // the OB.
	    if (vec.size() > 0) {
	      StringBuffer buf = sameContentsMessage(i,fcName,vec);
	      throw new SQLException(buf.toString());
	    }
	    else
	      {

		// If the name of the finding chart exists then put up a message
		// saying you already have a finding chart with this name and that
		// it is different

		if (findingChartNameExists(conn,fcList[i].getFcName(),runId)) {
		  StringBuffer buf = sameNameMessage(fcList[i].getFcName());
		  throw new SQLException(buf.toString());
		}
		else
		  {
		    // Only the name and modification time change; fc_id and data stay the same.
		    updateFindingChartName(conn,fcId,fcList[i].getFcName());
		  }

	      }

	  }
	  // Update the finds interface
	  updateFinds(conn,boId,fcId,observatory);

	}
    } // End for loop
  }

/**
* Method to get the observatory given a run id
*/

  public static String getObservatory(Connection conn,long runId) throws SQLException {

	// The observatory comes from the run's telescope code joined to opc_telescopes. If there is no
	// match, null is returned and stored with the chart. If there are several matches, the last
	// row wins.
	String sql = new StringBuffer().append("SELECT observatory from ").append(opcDB_).append("..opc_telescopes opc_telescopes, ").append(opcDB_).append("..sched_rep sched_rep ").append(" where sched_rep.run_id = ").append(runId).append(" AND sched_rep.tel = opc_telescopes.code").toString();
    stdlog_.debug(sql);
    Statement observatoryStmt = conn.createStatement();
    ResultSet rs = observatoryStmt.executeQuery(sql);
    String observatory = null;
    while (rs.next()) {
      observatory = rs.getString("observatory");
    }
    rs.close();
    observatoryStmt.close();

    return observatory;
  }

/**
* Method to compose a message telling that a finding chart with the same
* name but different contents is already used by other OB's, so
* changing it now would change it for all of them. You get the option of
* creating a new finding chart with a different name or of
* checking out all the OB's that use this name. 
*/


  public static StringBuffer messageSameName(String fcName,Vector vec) { 

    // If the name of the finding chart exists then put up a message
    // saying you already have a finding chart with this name and that
    // it is different

    StringBuffer buf = new StringBuffer();
    buf.append("You have already checked in a finding chart\n");
    buf.append("which has the same name but different contents");
    buf.append(new StringBuffer().append("(").append(fcName).toString());
    buf.append(")\n");
    buf.append("If you wish to checkin your ob choose one of the following options\n");
    buf.append(new StringBuffer().append("1. Rename the finiding chart to a different name than (").append(fcName).append(")\n").toString());
    buf.append("2. Checkout all of the OB's that are using this finding chart\n");
    buf.append("   Attach the new finding chart and checkin. See list below\n");
    for (int j=0; j < vec.size(); j++) {
      buf.append(new StringBuffer().append(vec.elementAt(j).toString()).append("\n").toString());
    }
    return buf;
  }

/**
* Method to compose a good message for those who want to create a new finding
* chart which has the same contents but a different name than what we already
* have stored for that finding chart.
*/

  private static StringBuffer sameContentsMessage(int i,String fcName,Vector vec) {


    StringBuffer buf = new StringBuffer();
    buf.append("You have already checked in a finding chart\n");
    buf.append("which has a different name but the same contents");
    buf.append(new StringBuffer().append("(").append(fcName).toString());
    buf.append(")\n");
    buf.append("If you wish to checkin your ob choose one of the following options\n");
    buf.append("1. Change the finding chart contents\n");
    buf.append(new StringBuffer().append("2. Re-attach the orignal finding chart (").append(fcName).append(")\n").toString());
    buf.append("3. Checkout all of the OB's that are using this finding chart\n");
    buf.append("   Attach the new finding chart and checkin. See list below :\n");
    for (int j=0; j < vec.size(); j++) {
      // The entries are indented only when the conflicting chart is the first one in the list
      // being written.
      if (i == 0) {
	buf.append("   ");
      }
      buf.append(new StringBuffer().append(vec.elementAt(j).toString()).append("\n").toString());
    }
    return buf;
  }

/**
* Method to compose a generic message that just tells the user that he
* already has a finding chart in the system with this name
*/

  private static StringBuffer sameNameMessage(String fcName) {
    // If the name of the finding chart exists then put up a message
    // saying you already have a finding chart with this name and that
    // it is different

    StringBuffer buf = new StringBuffer();
    buf.append("You have already checked in a finding chart\n");
    buf.append("which has the same name");
    buf.append(new StringBuffer().append("(").append(fcName).toString());
    buf.append(") but different contents\n");
    return buf;

  }

/**
* Method to compose a message that just tells the user that he
* already has a finding chart in the system with this checksum.
*/

  private static StringBuffer sameChecksumMessage(long checksum) {

    StringBuffer buf = new StringBuffer();
    buf.append("You have already checked in a finding chart\n");
    buf.append("which has the same checksum");
    buf.append(new StringBuffer().append("(").append(checksum).toString());
    buf.append(")\n");
    return buf;
  }


/**
* Method to insert records into the finds table.
*/

  public static void updateFinds(Connection conn,long boId,long fcId,String observatory) throws SQLException {

    // Each call inserts one row and never checks for an existing link. Writing the same chart
    // twice for an OB gives duplicate rows, which is why the readers remove duplicates.
    String sqlText = "INSERT INTO finds (fc_id,ob_id,observatory) VALUES (?,?,?)";
    stdlog_.debug(sqlText);
    PreparedStatement stmt = conn.prepareStatement(sqlText);
    stmt.setLong(1,fcId);
    stmt.setLong(2,boId);
    stmt.setString(3,observatory);
    stmt.execute();
    stmt.close();
  }


/**
* Method to update the finding chart data field in the case where
* it is being replaced by a file of the same name but has different
* contents. 
*/

  public static void updateFindingChartContents(Connection conn,long fcId,FindingChart fcChart) throws ObjectIOException,SQLException {

      String updText = "UPDATE finding_charts set fc_data = ?,fc_checksum = ?,last_mod_date = ? where fc_id = ?";
      stdlog_.debug(updText);

      ByteArrayInputStream instream = new ByteArrayInputStream(fcChart.getFcData());
      PreparedStatement stmt = conn.prepareStatement(updText);
      stmt.setBinaryStream(1,instream,instream.available());
      stmt.setLong(2,fcChart.getCheckSum());
      stmt.setLong(3,Convert.getCurrentTime());
      stmt.setLong(4,fcId);
      stmt.execute();
      stmt.close();
  }

/**
* Method to update the file name in the column fc_name.
*/

  public static void updateFindingChartName(Connection conn,long fc_id,String name) throws ObjectIOException,SQLException {

    String updText = "UPDATE finding_charts set fc_name =  ?,last_mod_date = ? where fc_id  = ?";
    stdlog_.debug(updText);
    PreparedStatement stmt = conn.prepareStatement(updText);
    stmt.setString(1,name);
    stmt.setLong(2,Convert.getCurrentTime());
    stmt.setLong(3,fc_id);
    stmt.executeUpdate();
    stmt.close();
  }

  
/**
* Method to update the notes field of the charts with the given checksum.
*/

  public static void updateFindingChartNotes(long fcCheckSum, String notes) throws ObjectIOException {

    Config cfg = Config.getCfg();

    // Every chart with this checksum is updated, in every run, not just one chart.
    String updText = new StringBuffer().append("UPDATE ").append(obrepDbName).append("..finding_charts").append(" set ").append(obrepDbName).append("..finding_charts.fc_notes = ?").append(" where ").append(obrepDbName).append("..finding_charts.fc_checksum = ?").toString();
    
    Connection conn = null;
    PreparedStatement stmt = null;
    SQLException error = null;
    stdlog_.debug(new StringBuffer().append("FC ID ").append(fcCheckSum).toString());
    stdlog_.debug(new StringBuffer().append("Notes ").append(notes).toString());
    try {
      // This method uses its own pooled connection rather than one from the caller. The connection
      // is released whether or not the update fails, and an SQLException is rethrown wrapped in
      // ObjectIOException.
      conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),cfg.getDbUserName(),cfg.getDbPassword());
      stdlog_.debug(updText);
      stmt = conn.prepareStatement(updText);
      stmt.setString(1,notes);
      stmt.setLong(2,fcCheckSum);
      stmt.executeUpdate();
      stmt.close();
    }
    catch (SQLException e) {
      error = e;
    }
    if (stmt != null) {
      try {
        stmt.close();
      }
      catch (SQLException e) {
        if (e == null) {
          error = e;
        }
      }
    }
    if (conn != null) {
      ConnectionPool.getPool().releaseConnection(conn);
    }

    if (error != null) {
      throw new ObjectIOException(error);
    }

  }

/**
* Method to return all ob ids that use this finding chart.
*/

  private static Vector getOBIds(Connection conn,long fcId) throws SQLException {

    // Each OB id appears once, as Integer values, in the order the database returns them.
    String sqlText = new StringBuffer().append("SELECT DISTINCT ob_id from finds where fc_id = ").append(fcId).toString();
    stdlog_.debug(new StringBuffer().append("Get OB Ids Text ").append(sqlText).toString());
    Statement selStmt = conn.createStatement();
    ResultSet rs = selStmt.executeQuery(sqlText);
    Vector vec = new Vector();
    while (rs.next()) {
      int obId = rs.getInt("ob_id");
      if (!vec.contains(new Integer(obId))) {
	vec.addElement(new Integer(obId));
      }
    }
    rs.close();
    selStmt.close();
    return vec;
  }


/**
* Method to check if a similar finding chart exists.
*/

  private static boolean findingChartNameExists(Connection conn,String name,long runId) throws SQLException {

    // Only charts in this run that at least one finds row links to are counted. An unlinked chart
    // with this name does not count.
    String sqlText = new StringBuffer().append("SELECT fc_name from finding_charts,finds where fc_name = ").append(SqlUtils.sqlEscapedString(name)).append(" AND finding_charts.fc_id = finds.fc_id").append(" AND finding_charts.run_id = ").append(runId).toString();
    stdlog_.debug(new StringBuffer().append("Finding Chart Name Exists ").append(sqlText).toString());
    Statement selStmt = conn.createStatement();
    ResultSet rs = selStmt.executeQuery(sqlText);
    boolean exists = false;
    while (rs.next()) {
      exists = true;
    }
    rs.close();
    selStmt.close();
    return exists;
  }


/**
* Method to check that a finding chart with the same contents exists in the finding
* charts table and is referenced from the finds table.
*/

  private static boolean findingChartContentsExists(Connection conn,long checksum) throws SQLException {

    // Unlike the name check, this matches the checksum across all runs, but only for charts linked
    // from finds.
    String sqlText = new StringBuffer().append("SELECT fc_checksum from finding_charts,finds where fc_checksum = ").append(checksum).append(" AND finding_charts.fc_id = finds.fc_id").toString();
    stdlog_.debug(new StringBuffer().append("Finding Chart Contents Exists ").append(sqlText).toString());
    Statement selStmt = conn.createStatement();
    ResultSet rs = selStmt.executeQuery(sqlText);
    boolean exists = false;
    while (rs.next()) {
      exists = true;
    }
    rs.close();
    selStmt.close();

    return exists;

  }

/**
* Method to delete an entry from the finds table given an OB id.
*/

  public static void delete(Statement stmt,long id) throws SQLException {

    // Only the links are removed. The finding_charts rows stay and can be reused by checksum or
    // name on a later write.
    String sqlDel = new StringBuffer().append("delete from finds where ob_id = ").append(id).toString();
    stdlog_.debug(sqlDel);
    stmt.executeUpdate(sqlDel);

  }



/**
* Method to update the finds table for an ob. The existing entries are first
* deleted and then the ones in the array are written out.
*/


  public static void update(Connection conn,long boId,long runId,FindingChart[] fcs) throws SQLException,ObjectIOException {

    // The OB's links are removed first so that its old links are not counted as other users while
    // write decides whether to refuse, replace or rename a chart.
    Statement delStmt = conn.createStatement();
    delete(delStmt,boId);
    delStmt.close();
    write(conn,boId,runId,fcs);

  }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName = dbName;
    }
}
