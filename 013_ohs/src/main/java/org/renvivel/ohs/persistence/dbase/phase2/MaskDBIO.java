/*
 * Stores and reads the masks that belong to an observation block's template signatures, using the
 * masks table and the obsblk_masks link table of the obrep database. write takes the parameters
 * whose names contain INS.ADP, parses each value as PAF text, inserts a link row for it, reuses or
 * inserts a masks row matched by NAID, and then points the link row at that mask. read rebuilds
 * the same ADP entries and fills the INS.ADM, mask slot and mask ID parameters in place from the
 * joined tables. write, read and delete run on the caller's Statement, so the caller controls the
 * transaction, while the other public methods each take and release their own pooled connection.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Class which writes and reads the mask files associated with an OB.
 */
public class MaskDBIO
{
  /**
   * Only delete logs through this logger; the other methods print their SQL to standard output.
   */
  private static Logger stdlog_ = Logger.getLogger(MaskDBIO.class);

  /**
   * Resolved once, when the class loads, for the ObservationBlock suffix, then used as the
   * "name..table" prefix in most queries; delete and the obsblk_masks INSERT in writeMaskData use
   * bare table names, so they depend on the connection's current database.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Writes the masks given by the ADP parameters of a template signature.
   */
  public static void write(Statement stmt, TemplateSignature ts, int tsNo, long boId)
    throws SQLException, ObjectIOException
  {
    Parameter[] params = ts.getParamList();
    ts.getInstrumentName();
    // Every AdpData carries tsNo and boId, so every row written for this signature is keyed by OB
    // id, template signature index and ADP index.
    Vector adpList = initAdpList(tsNo, boId,params);
    writeMaskData(stmt, adpList);
  }
  
  /**
   * Builds one AdpData for each parameter whose name contains "INS.ADP", in parameter order, keyed
   * by the last digit of the name and holding the raw value; if two names give the same digit,
   * both entries are kept, but lookups only ever return the first.
   */
  private static  Vector initAdpList(int tsNo,  long boId,Parameter[] params)
  {
  
    Vector adpList = new Vector();
    for (int i = 0; i < params.length; i++)
    {
      String paramName = params[i].getParameterName();
      // This is a substring match, so "INS.ADP1" qualifies, and so does any longer name that
      // contains it.
      if (paramName.indexOf("INS.ADP") != -1)
      {
        AdpData adpData = new AdpData(boId, tsNo, getKeywordIndex(paramName), params[i]
          .getValue());
          adpList.addElement(adpData);
      }
    }
    return adpList;
  }
  /**
   * Overwrites parameter values in place; a parameter with no matching ADP entry, or with no
   * database row, keeps the value it had.
   */
  public static void read(Statement stmt, TemplateSignature ts, int tsNo, long boId)
    throws SQLException
  {
    Parameter[] params = ts.getParamList();
    // Entries come from the INS.ADP parameters now in ts, so only indices that still have such a
    // parameter are looked up; their adpData text is not used here.
    Vector adpList = initAdpList(tsNo, boId,params);
    //
    // Look for the ADM file, slot number and the name of the mask
    // for all combinations of ADP index.
    //
    for (int j = 0; j < params.length; j++)
    {
      String paramName = params[j].getParameterName();
      if (paramName.indexOf("INS.ADM") != -1)
      {
        setADMData(stmt, adpList, paramName, params[j]);
      }
      // The three checks are independent, so a name that matches more than one pattern runs more
      // than one query on the same parameter.
      if (paramName.indexOf("INS.MASK") != -1 && paramName.indexOf(".NO") != -1)
      {
        setSlotNumber(stmt, adpList, paramName, params[j]);
      }
      if (paramName.indexOf("INS.MASK") != -1 && paramName.indexOf(".ID") != -1)
      {
        setMaskId(stmt, adpList, paramName, params[j]);
      }
    }
  }

  /**
   * Adds one to the exec count of each mask whose bar code appears in an INS.MASK…ID parameter,
   * all in one transaction; any SQLException rolls back and is rethrown as an ObjectIOException
   * once the connection is back in the pool.
   */
  public static void incExecCount(TemplateSignature ts) throws ObjectIOException
  {
    
    Connection con = null;
    Statement stmt = null;
    SQLException error = null;
    try
    {
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
          cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();
      // Turning auto-commit off makes every increment below commit together or not at all.
      con.setAutoCommit(false);
      Parameter[] params = ts.getParamList();
      for (int j = 0; j < params.length; j++)
      {
        String paramName = params[j].getParameterName();
        if (paramName.indexOf("INS.MASK") != -1 && paramName.indexOf(".ID") != -1)
        {
          setExecCount(stmt,params[j].getValue());
        }
      }
      con.commit();
      // The finally block still runs after this return; error is null at that point, so nothing is
      // thrown.
      return;
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      error = e;
      // A failed rollback is swallowed so that the first error is the one reported.
      try {con.rollback();}
      catch(SQLException ex1){}
    }
    finally
    {
      if (stmt != null)
       try{stmt.close();}
       catch(SQLException e){if(error == null)error = e;}
      if (con != null)
      {
        // Auto-commit is turned back on before the connection returns to the pool, so the next
        // borrower gets the default mode.
        try{con.setAutoCommit(true);}catch(SQLException e){}
        ConnectionPool.getPool().releaseConnection(con);
      }
      if (error != null) 
        throw new ObjectIOException(error);
    }
  }
  
  /**
   * Adds one to exec_count on every masks row whose bar_code equals barCode. Rows with bar code
   * '-99' are excluded, so passing "-99" changes nothing, and an unknown bar code updates no rows
   * without raising an error.
   */
  private static void setExecCount(Statement stmt,String barCode) throws SQLException
  {
    
    String sql = new StringBuffer().append("UPDATE ").append(obrepDbName).append("..masks SET ")
    .append(obrepDbName).append("..masks.exec_count = ")
    .append("((").append(obrepDbName).append("..masks.exec_count)+1)").append(" where ").append(
        obrepDbName).append("..masks.bar_code = ").append(SqlUtils.sqlEscapedString(barCode))
    .append(" AND  ").append(obrepDbName).append("..masks.bar_code != '-99'")
    .toString();

    System.out.println(new StringBuffer().append("Increment Exec count ").append(sql).toString());
    stmt.executeUpdate(sql);


  }
  /**
   * Returns the numeric value of the last digit character in the keyword; e.g. "INS.ADP3" gives 3
   * and "INS.MASK2.NO" gives 2, but "INS.ADM12" gives 2, because each later digit overwrites
   * startIndex.
   */
  private static int getKeywordIndex(String keyword)
  {
    int index = -1;
    int startIndex = -1;
    int endIndex = -1;
    // We assume there is only one digit in the keyword
    // In general it will be INS.ADPX where X is the index
    for (int k = 0; k < keyword.length(); k++)
    {
      if (Character.isDigit(keyword.charAt(k)))
        startIndex = k;
    }

    // The keyword must hold at least one digit; if it holds none, startIndex stays -1 and this
    // substring call throws.
    String idxStr = keyword.substring(startIndex, startIndex + 1);
    try
    {
      // If parsing fails, index keeps its starting value of -1, and getAdpDataFromKeywordIndex
      // then matches nothing.
      index = new Integer(idxStr).intValue();
    }
    catch (NumberFormatException e)
    {}
    return index;
  }

  /**
   * Looks up the adm_file text of the mask linked to this OB, signature and ADP index, and stores
   * it as the parameter's value.
   */
  private static void setADMData(Statement stmt, Vector adpList, String paramName, Parameter p)
    throws SQLException
  {
    int index = getKeywordIndex(paramName);
    // Raises the session's limit on returned text size, so a large adm_file is not cut short; it
    // is set even when no ADP entry matches below.
    stmt.execute("set TEXTSIZE 1000000");

    AdpData adpData = getAdpDataFromKeywordIndex(adpList, index);
    if (adpData == null)
      return;

    String sql = new StringBuffer().append("SELECT ").append(obrepDbName).append("..masks.adm_file from ").append(obrepDbName).append("..masks").append(
        ", ").append(obrepDbName).append("..obsblk_masks").append(" WHERE  ").append(obrepDbName).append("..obsblk_masks.ts_index = ").append(
        adpData.tsIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.adp_index = ").append(
        adpData.adpIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.ob_id = ").append(
        adpData.obId).append(" AND    ").append(obrepDbName).append("..obsblk_masks.mask_id = ").append(obrepDbName).append(
        "..masks.mask_id").toString();
    System.out.println(sql);
    ResultSet rs = stmt.executeQuery(sql);
    String admFile = null;
    // If several rows match, the last one read wins.
    while (rs.next())
    {
      admFile = rs.getString("adm_file");
    }
    if (admFile != null)
    {
      p.setValue(admFile);
    }
    else
    {
      // With no row, or a NULL adm_file, the parameter keeps its previous value and only a message
      // is printed.
      System.out.println("ERROR adm files is corrupt");
    }
  }

  /**
   * Copies mask_slot_num from the linked mask into the parameter as a decimal string.
   */
  private static void setSlotNumber(Statement stmt, Vector adpList, String paramName, Parameter p)
    throws SQLException
  {
    int index = getKeywordIndex(paramName);
    AdpData adpData = getAdpDataFromKeywordIndex(adpList, index);
    if (adpData == null)
      return;
    String sql = new StringBuffer().append("SELECT ").append(obrepDbName).append("..masks.mask_slot_num from ").append(obrepDbName).append("..masks").append(
        ", ").append(obrepDbName).append("..obsblk_masks").append(" WHERE  ").append(obrepDbName).append("..obsblk_masks.ts_index = ").append(
        adpData.tsIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.adp_index = ").append(
        adpData.adpIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.ob_id = ").append(
        adpData.obId).append(" AND ").append(obrepDbName).append("..obsblk_masks.mask_id = ").append(obrepDbName).append(
        "..masks.mask_id").toString();
    
    System.out.println(sql);
    ResultSet rs = stmt.executeQuery(sql);
    // -1 marks "no row": the parameter is left unchanged when no row exists or the stored slot is
    // -1, while a SQL NULL reads as 0 from getInt and is written as "0".
    int slotNo = -1;
    while (rs.next())
    {
      slotNo = rs.getInt("mask_slot_num");
    }
    if (slotNo != -1)
    {
      p.setValue(new Integer(slotNo).toString());
    }
  }

  /**
   * Copies the linked mask's bar_code into the parameter, so the mask ID parameter holds the bar
   * code, not the numeric mask_id.
   */
  private static void setMaskId(Statement stmt, Vector adpList, String paramName, Parameter p)
    throws SQLException
  {
    int index = getKeywordIndex(paramName);
    AdpData adpData = getAdpDataFromKeywordIndex(adpList, index);
    if (adpData == null)
      return;

    String sql = new StringBuffer().append("SELECT ").append(obrepDbName).append("..masks.bar_code from ").append(obrepDbName).append("..masks").append(
        ", ").append(obrepDbName).append("..obsblk_masks").append(" WHERE  ").append(obrepDbName).append("..obsblk_masks.ts_index = ").append(
        adpData.tsIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.adp_index = ").append(
        adpData.adpIndex).append(" AND    ").append(obrepDbName).append("..obsblk_masks.ob_id = ").append(
        adpData.obId).append(" AND ").append(obrepDbName).append("..obsblk_masks.mask_id = ").append(obrepDbName).append(
        "..masks.mask_id").toString();
    System.out.println(sql);
    ResultSet rs = stmt.executeQuery(sql);
    String maskId = null;
    while (rs.next())
    {
      maskId = rs.getString("bar_code");
    }
    if (maskId != null)
    {
      p.setValue(maskId);
    }
  }

  /**
   * Linear search that returns the first entry with this ADP index, or null, in which case the
   * set… callers skip the parameter.
   */
  private static AdpData getAdpDataFromKeywordIndex(Vector adpList, int index)
  {
    for (int i = 0; i < adpList.size(); i++)
    {
      AdpData adpData = (AdpData) adpList.elementAt(i);
      if (adpData.adpIndex == index)
      {
        return adpData;
      }
    }
    return null;
  }

  /**
   * For each ADP entry: parse its text, insert a link row with no mask yet, find or create the
   * mask by NAID, then set the link's mask_id. The link row must exist before updateObsBlk runs,
   * because that method only updates rows.
   */
  private static void writeMaskData(Statement stmt, Vector adpList) 
    throws SQLException, ObjectIOException
  {
    for (int i = 0; i < adpList.size(); i++)
    {
      AdpData adpData = (AdpData) adpList.elementAt(i);
      PafFile paf;
      //
      // Convert the adp data into a PafFile.
      //
      try
      {
        StringReader rdr = new StringReader(adpData.adpData);
        paf = new PafFile(rdr);
      }
      catch (IOException e)
      {
        // Rows written for earlier entries through stmt stay in place; undoing them is the
        // caller's transaction's job.
        throw new ObjectIOException(e);
      }
      String sql = new StringBuffer().append("INSERT INTO obsblk_masks (ob_id, ts_index, adp_index) VALUES (").append(
          adpData.obId).append(",").append(adpData.tsIndex).append(",").append(adpData.adpIndex).append(
          ")").toString();
      stmt.executeUpdate(sql);
      

        String naid = getMaskNAID(paf);
        boolean found = false;
        long mskDbId = -1;
        sql = new StringBuffer().append("SELECT mask_id from ").append(obrepDbName).append("..masks").append(
            "  where ").append(obrepDbName).append("..masks.mask_naid = ").append(SqlUtils.sqlEscapedString(naid)).toString();

        ResultSet rs = stmt.executeQuery(sql);
        // If several masks share the NAID, the last mask_id read is used.
        while (rs.next())
        {
          mskDbId = rs.getLong(1);
          found = true;
        }
        rs.close();
        // 
        // All masks are written for each OB.
        // Here we make sure we don't write 
        // the same mask twice.
        //
        if (!found)
        {
          // Get unique identifier appropriate for the masks table
          mskDbId = DbaseIOHandler.getDbId();
          sql = new StringBuffer().append("INSERT INTO ").append(obrepDbName).append(
              "..masks (mask_id,mask_naid,mask_name) ").append("VALUES (").append(
              mskDbId).append(",").append(SqlUtils.sqlEscapedString(getMaskNAID(paf))).append(
              ",").append(SqlUtils.sqlEscapedString(paf.getPafName())).append(")").toString();
          System.out.println(sql);
          stmt.executeUpdate(sql);
        }
        updateObsBlk(stmt, mskDbId, adpData.obId, adpData.tsIndex, adpData.adpIndex);
    }
  }

  /**
   * Sets mask_id on the link rows keyed by this OB, template signature index and ADP index.
   */
  private static void updateObsBlk(Statement stmt, long mskDbId, long obId, int tsIndex,
      int adpIndex) throws SQLException
  {
    String sql = new StringBuffer().append("UPDATE ").append(obrepDbName).append("..obsblk_masks ").append(
        " SET ").append(obrepDbName).append("..obsblk_masks.mask_id = ").append(mskDbId).append(
        " WHERE ").append(obrepDbName).append("..obsblk_masks.ob_id = ").append(obId).append(
        " AND ").append(obrepDbName).append("..obsblk_masks.ts_index = ").append(tsIndex).append(
        " AND ").append(obrepDbName).append("..obsblk_masks.adp_index = ").append(adpIndex).toString();
    System.out.println(sql);
    stmt.executeUpdate(sql);
  }

  /**
   * Delete the masks associated with tis OB. The masks may be associated with different instrument configurations
   * ie the OB has more than one template signature. 
   */
  public static void delete(Statement stmt,long id) throws SQLException
  {
    
    // Collects the ids of every mask linked to this OB; the tables are joined, so a link row with
    // no matching mask is not counted.
    String sql = new StringBuffer().append("SELECT masks.mask_id from masks,obsblk_masks where obsblk_masks.ob_id = ").append(id).append(" AND obsblk_masks.mask_id = masks.mask_id").toString();
    stdlog_.debug(sql);
    ResultSet rs = stmt.executeQuery(sql);
    Vector mskIdVec = new Vector();
    StringBuffer buf = new StringBuffer();
    while(rs.next())
     mskIdVec.addElement(new Integer(rs.getInt(1)).toString());
    rs.close();

    // With no linked masks the method returns early and deletes nothing.
    if(mskIdVec.size() == 0)
      return;
    // Builds an IN list, e.g. ids 5 and 8 give "(5,8)".
    buf.append("(");
    for(int i = 0;i < mskIdVec.size();i++)
    {
      buf.append((String) mskIdVec.elementAt(i));
      if(i < (mskIdVec.size() -1))
         buf.append(",");
    }
    buf.append(")");
    //
    // Make sure that the masks haven't been made for other OB's that can share this
    // mask.
    //
    String sqlStatus = 
      new StringBuffer().append("SELECT  status from obs_blocks where obs_blocks.ob_id in (select ob_id from obsblk_masks where mask_id in ")
      .append(buf.toString()).append(")").toString();
    stdlog_.debug(sqlStatus);
    rs = stmt.executeQuery(sqlStatus);
    boolean  alreadyAccepted = false;
    while(rs.next())
    {
      String status = rs.getString("status");
      if(status.equals("D") || status.equals("-"))
        continue;
      alreadyAccepted = true;
    }
    rs.close();
    if(alreadyAccepted)
     throw new SQLException(new StringBuffer().append("Cannot checkout OB ").append(id).append("\n Other OB's that share the same masks as OB ").append(id).append("\n have already had their masks manufactured ").toString());

    // Link rows are removed before the counts below, so each count sees only other OBs' links.
    sql = new StringBuffer().append("DELETE FROM obsblk_masks where ob_id = ").append(id).toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);

    Vector maskDelVec = new Vector();
    for(int i = 0;i < mskIdVec.size();i++)
    {
      // A mask with no remaining link rows is no longer used by any OB and is queued for deletion;
      // a shared mask is kept.
      sql = new StringBuffer().append("select count(*) from obsblk_masks WHERE obsblk_masks.mask_id = ").append((String) mskIdVec.elementAt(i)).toString();
              stdlog_.debug(sql);
      rs = stmt.executeQuery(sql);
      while(rs.next())
      {
        int count = rs.getInt(1);
        if(count == 0)
          maskDelVec.addElement((String) mskIdVec.elementAt(i));
      }
      rs.close();
    }

    for(int i = 0;i < maskDelVec.size();i++)
    {
        sql = new StringBuffer().append("DELETE from masks where masks.mask_id = ").append((String) maskDelVec.elementAt(i)).toString();
        stdlog_.debug(sql);
        stmt.executeUpdate(sql);
    }
  }

  /**
   * This method is used to retrieve all of the mask ids
   * associated with a particular OB. The search is made using
   * the masks table.
   */
  public static IdInfo[] getMaskIdsForOB(long id) throws SQLException
  {
    ConnectionPool pool = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    Vector vec = new Vector();
    // The caller passes a unique id, which is converted to the table's ob_id before the query.
    id = Config.getCfg().uniqueToTableId(id);
    
    try
    {
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), Config
          .getCfg().getDbUserName(), Config.getCfg().getDbPassword());
      stmt = conn.createStatement();
      // Rows are sorted by adp_index, so the returned array follows ADP order.
      String sql = new StringBuffer().append("SELECT ").append(obrepDbName).append("..masks.bar_code , ").append(obrepDbName)
          .append(" ..obsblk_masks.adp_index, ").append(obrepDbName).append("..masks.mask_status, ").append(obrepDbName).append("..masks.mask_name")
          .append(" FROM ").append(obrepDbName).append("..masks ,").append(obrepDbName).append("..obsblk_masks")
          .append(" WHERE ").append(obrepDbName).append("..obsblk_masks.ob_id = ").append(id).append(
              " AND ").append(obrepDbName).append("..obsblk_masks.mask_id = ").append(obrepDbName).append("..masks.mask_id")
          .append(" ORDER BY ").append(obrepDbName).append("..obsblk_masks.adp_index").toString();
      System.out.println(new StringBuffer().append("sql = ").append(sql).toString());
      ResultSet rs = stmt.executeQuery(sql);
      // IdInfo is a non-static inner class, so each instance needs an enclosing MaskDBIO object.
      MaskDBIO mkDBIO = new MaskDBIO();
      while (rs.next())
      {
        IdInfo idInfo = mkDBIO.new IdInfo();
        idInfo.adpIndex = rs.getInt("adp_index");
        idInfo.maskId = rs.getString("bar_code");
        idInfo.maskStatus = rs.getString("mask_status");
        idInfo.maskName = rs.getString("mask_name");
        vec.addElement(idInfo);
      }
      // An OB with no linked masks yields an empty array, not null.
      IdInfo[] result = new IdInfo[vec.size()];
      vec.copyInto(result);
      return result;
    }
    finally
    {
      // The statement is closed, ignoring errors, only when a connection was obtained; the
      // connection always goes back to the pool.
      if (conn != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {}
        pool.releaseConnection(conn);
      }
    }
  }
  
  /**
   * Counts the masks whose mask_status equals status; returns 0 when no row comes back.
   */
  public static int getNumMasksForStatus(String status) throws SQLException
  {
    ConnectionPool pool = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    Vector vec = new Vector();
   
    try
    {
      int count = 0;
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), 
      Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
      stmt = conn.createStatement();
      String sql = new StringBuffer().append("SELECT COUNT(*) FROM ").append(
          obrepDbName).append("..masks ").append(
              " WHERE ").append(obrepDbName).append("..masks.mask_status = ").append(
                  SqlUtils.sqlEscapedString(status)).toString();

      System.out.println(new StringBuffer().append("sql = ").append(sql).toString());
      
      ResultSet rs = stmt.executeQuery(sql);
     
     
      while (rs.next())
      {
        count = rs.getInt(1);
        
      }
     
      return count;
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {}
        pool.releaseConnection(conn);
      }
    }
   
    
  }
  
  /**
   * Counts the masks that are neither discarded nor marked for remanufacture, and whose bar code
   * is not '-99'.
   */
  public static int getMaskStoredCount() throws SQLException
  {
    ConnectionPool pool = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    Vector vec = new Vector();
   
    try
    {
      int count = 0;
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), 
      Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
      stmt = conn.createStatement();
      String sql = new StringBuffer().append("SELECT COUNT(*) FROM ").append(
          obrepDbName).append("..masks ").append(
              " WHERE ").append(obrepDbName).append("..masks.mask_status != ").append(
                  SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED)).append(" AND ")
                  .append(obrepDbName).append("..masks.mask_status != ")
                  .append(SqlUtils.sqlEscapedString(Mask.MASK_REMANUFACTURE))
                  .append(" AND ").append(obrepDbName).append("..masks.bar_code != ")
                  .append(SqlUtils.sqlEscapedString("-99")).toString();
                  

      System.out.println(new StringBuffer().append("sql = ").append(sql).toString());
      
      ResultSet rs = stmt.executeQuery(sql);
     
     
      while (rs.next())
      {
        count = rs.getInt(1);
        
      }
     
      return count;
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {}
        pool.releaseConnection(conn);
      }
    }
   
    
  }
  /*******************  INNER CLASS ************************/
  private static class AdpData
  {
    /**
     * Identifies one ADP parameter's mask slot by template signature index, ADP index and OB id;
     * these three fields form the key of the obsblk_masks row.
     */
    private int tsIndex;
    private int adpIndex;
    private long obId;

    private int keywordIndex;
    /**
     * Raw parameter value that writeMaskData parses as PAF text.
     */
    private String adpData;

    /**
     * Leaves adpData null; initAdpList uses only the four-argument form.
     */
    public AdpData(long obId, int tsIndex, int adpIndex)
    {
      this.tsIndex = tsIndex;
      this.obId = obId;
      this.adpIndex = adpIndex;
    }

    public AdpData(long obId, int tsIndex, int adpIndex, String adpData)
    {
      this.tsIndex = tsIndex;
      this.obId = obId;
      this.adpIndex = adpIndex;
      this.adpData = adpData;
    }

    public String getAdpData()
    {
      return adpData;
    }

    public int getAdpIndex()
    {
      return adpIndex;
    }

    public int getKeywordIndex()
    {
      return keywordIndex;
    }

    public long getObId()
    {
      return obId;
    }

    public int getTsIndex()
    {
      return tsIndex;
    }

    public void setAdpData(String adpData)
    {
      this.adpData = adpData;
    }

    public void setAdpIndex(int adpIndex)
    {
      this.adpIndex = adpIndex;
    }

    public void setKeywordIndex(int keywordIndex)
    {
      this.keywordIndex = keywordIndex;
    }

    public void setObId(long obId)
    {
      this.obId = obId;
    }

    public void setTsIndex(int tsIndex)
    {
      this.tsIndex = tsIndex;
    }
  }
    /**
     * Returns the value of the first identifier named exactly "INS.MASK.NAID"; if there is none,
     * the PAF identifier is used as the NAID.
     */
    private static String getMaskNAID(PafFile paf)
    {
      PafData[] pafData = paf.getIdentifierList();
      for(int j = 0;j < pafData.length;j++)
      {
        if (pafData[j].getIdentifier().equals("INS.MASK.NAID"))
        {
          return pafData[j].getValue();
        }
      }
      return paf.getPafIdentifier();
      
    } 
       /**
        * One mask linked to an OB, as returned by getMaskIdsForOB; maskId holds the bar code.
        */
       public class IdInfo
  {
    private int adpIndex;
    private String maskId;
    private String maskName;
    private String maskStatus;
    public int getAdpIndex()
    {
      return adpIndex;
    }
    public String getMaskId()
    {
      return maskId;
    }
    public String getMaskStatus()
    {
      return maskStatus;
    }
    public void setAdpIndex(int adpIndex)
    {
      this.adpIndex = adpIndex;
    }
    public void setMaskId(String maskId)
    {
      this.maskId = maskId;
    }
    
    public String getMaskName()
    {
      return maskName;
    }
    public void setMaskName(String maskName)
    {
      this.maskName = maskName;
    }
    public void setMaskStatus(String maskStatus)
    {
      this.maskStatus = maskStatus;
    }
    /**
     * Two entries are equal when their mask ids are equal, whatever their ADP index, status or
     * name; obj must be an IdInfo, and the argument's mask id must not be null.
     */
    public boolean equals(Object obj)
    {
      if(((IdInfo) obj).getMaskId().equals(getMaskId()))
        return true;
      else  
        return false;
    }  
  }
}
