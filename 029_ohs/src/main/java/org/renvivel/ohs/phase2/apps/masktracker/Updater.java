package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 *   A static utility class to set the slot numbers of Phase2 Mask Business objects
 */
public class Updater {

  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());


  public static final int MAX_NUM_IDS = 100;

  /**
   *    Update the supplied mask object.
   * @param maskId  The ObjId for the mask to be updated
   */
  public static void updateMaskNaid(long maskId) {
    //The approach used is pretty hacky since the mask uses the composite objId
    //and therefore we don't be able to fetch a mask using its simple objId
    //This routine can be used to update a single mask if required.
    try {
      Mask mask;

      org.renvivel.ohs.persistence.ObjectManager objectManager = ObjectManager.getObjectManager();

      //Find the observtion block the mask comes from
      long uObId = Config.getCfg().uniqueToTableId(maskId);
      long obKey = Mask.extractOBId(uObId);
      long oBlockUid = Config.getCfg().tableToUniqueId(obKey, ObservationBlock.class);
      Class blockClass = Config.getCfg().getClassFromId(oBlockUid);

      //First find the mask object
      int tsIndex = Mask.extractTSIndex(uObId);
      int maskTemplateParamindex = Mask.extractParamIndex(uObId);
      mask = (org.renvivel.ohs.dfs.Mask) objectManager.getBusObj(Media.PHASE2_DB, maskId, Mask.class);

      CalibrationBlock cb = null;

      try {
        cb = (CalibrationBlock) objectManager.getBusObj(Media.PHASE2_DB, oBlockUid, blockClass);
      } catch (ObjectNotFoundException ep) {
        //The mask is probably linked to an ob that has subsequently been deleted
        return;
      }

      //Get the template signature of the block
      TemplateSignature temSig = null;
      // Observation blocks have a single signature; other calibration blocks use the signature
      // of their OD at tsIndex - 1 (ts_index 0 is the acquisition template), and a block without
      // it is left unchanged.
      if (cb instanceof ObservationBlock) {
        temSig = ((ObservationBlock) cb).getTemplateSignature();
      } else {
        TemplateSignature[] tss = cb.getOd().getSignatures();
        if ((tss != null) && (tsIndex > 0) && (tss.length >= tsIndex)) {
          temSig = tss[tsIndex - 1];
        }
      }
      if (temSig == null) {
        return;
      }

      //Get the set the naid of the mask
      Parameter[] params = temSig.getParamList();

      // The parameter value is a PAF text whose INS.MASK.NAID keyword gives the NAID.
      Parameter maskTemplatePar = params[maskTemplateParamindex];

      String paf = maskTemplatePar.getValue();

      StringReader sr = new StringReader(paf);
      PafFile pf = new PafFile(sr);
      String naid = getMaskNAID(pf);

      mask.setMaskNAID(naid);
      // The "-99" id and -99 slot mark this row as a placeholder; propagateMaskInfo later selects
      // rows by mask_id '-99' and slot < 0 and copies real values into them.
      mask.setMaskId("-99");
      mask.setSlotNum(-99);
      mask.setStatus(Mask.NO_MASK);

      String instrument = cb.getOd().getInstrument();
      InstrumentList instrumentList = InstrumentList.getInstance();
      // The instrument of a masked block is expected to be a MaskInstrument, whose dummy ADM file
      // is stored until a real one is copied in.
      MaskInstrument mi = (MaskInstrument) instrumentList.getInstrument(instrument);

      mask.setADMFile(mi.getDummyAdm());


      //now save the modified mask back to the database
      objectManager.putBusObj(mask);

    } catch (ObjectNotFoundException me) {
      //If there isnt an OB of mask for this object then also ignore it - these are probably
      //blocks that have been deleted
      return;
    } catch (ObjectIOException ep) {
      return;

    } catch (IOException ep) {
      return;
    }


  }

  /**
   * Each id is handled by updateMaskNaid, which returns quietly on a missing block or an I/O
   * failure, so one bad mask does not stop the rest.
   */
  private static void updateNAIDs()
     throws SQLException, IOException, ObjectIOException, ObjectNotFoundException {
    //Updates any masks that do not yet have an NAID
    ObjectManager.getObjectManager();

    long ids[] = getMasksWithoutNAID();

    for (int i = 0; i < ids.length; i++) {

      //Fetch the mask and set the NAID
      updateMaskNaid(ids[i]);
    }

  }


  /**
   * Returns unique mask ids for rows with no NAID, rebuilt from ob_id, ts_index and param_index;
   * an empty array when there are none.
   */
  public static long[] getMasksWithoutNAID() throws SQLException {

    ConnectionPool cp = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      conn = cp.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
         Config.getCfg().getDbUserName(),
         Config.getCfg().getDbPassword());

      stmt = conn.createStatement();

      String sql = "SELECT ob_id, ts_index, param_index FROM " +
         obrepDbName_ +
         "..masks" +
         " WHERE " +
         obrepDbName_ +
         "..masks.mask_naid IS NULL " +
         " AND ( " +
         obrepDbName_ +
         "..masks.ob_status != 'D'" +
         " OR " +
         obrepDbName_ +
         "..masks.ob_status = NULL)";
      rs = stmt.executeQuery(sql);
      System.out.println(sql);
      Vector fs = new Vector();
      while (rs.next()) {

        // The three key columns are packed into one table id and then turned into a unique id, the
        // form getBusObj takes in updateMaskNaid.
        long l = Mask.combineIds(rs.getLong("ob_id"),
           rs.getInt("ts_index"),
           rs.getInt("param_index"));
        fs.addElement(new Long(Config.getCfg().tableToUniqueId(l, Mask.class)));

      }

      long[] ids = new long[fs.size()];
      for (int i = 0; i < fs.size(); i++) {
        ids[i] = ((Long) fs.elementAt(i)).longValue();

        System.out.println(ids[i]);
      }

      return ids;

    } finally {
      // stmt is closed only when a connection was acquired; the connection is always handed back
      // to the pool.
      if (conn != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
        }
        cp.releaseConnection(conn);
      }
    }


  }

  /**
   * Fills placeholder masks (mask_id '-99') with the ADM file, id, slot number and status of real
   * masks sharing the same NAID. Any failure ends the run without a report, and steps already done
   * stay in place.
   */
  public static void propagateMaskInfo() {

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    ConnectionPool cp = ConnectionPool.getPool();

    try {

      //Check there are no null MASK NAIDS remaining
      updateNAIDs();

      conn = cp.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
         Config.getCfg().getDbUserName(),
         Config.getCfg().getDbPassword());

      stmt = conn.createStatement();
      // The ADM files are read as text columns, so the size limit is raised before they are
      // fetched.
      stmt.execute("set TEXTSIZE 100000");


      //Find all entries with placeholder masks and take a note of their masks naids
      String sql = "SELECT mask_naid,ob_id,ts_index,param_index FROM " +
         obrepDbName_ +
         "..masks" +
         " WHERE " +
         obrepDbName_ +
         "..masks.mask_id = '" +
         "-99" +
         "'";
      rs = stmt.executeQuery(sql);
      Vector noMasks = new Vector();
      while (rs.next()) {

        MaskInfo maskInfo = new MaskInfo();
        maskInfo.maskNaid = rs.getString("mask_naid");
        maskInfo.ob_id = rs.getInt("ob_id");
        maskInfo.ts_index = rs.getInt("ts_index");
        maskInfo.param_index = rs.getInt("param_index");
        noMasks.addElement(maskInfo);
      }
      rs.close();

      //Now go and fetch the lob data one at a time


      //For each placeholder mask, take a non-empty ADM file from a
      //real mask with the same NAID
      for (int i = 0; i < noMasks.size(); i++) {
        MaskInfo maskInfo = (MaskInfo) noMasks.elementAt(i);
        sql = "SELECT adm_file FROM " +
           obrepDbName_ +
           "..masks " +
           " WHERE " +
           obrepDbName_ +
           "..masks.mask_naid = ?" +
           " AND " +
           obrepDbName_ +
           "..masks.mask_id != '" +
           "-99" +
           "'";

        // The NAID is bound as a parameter, while the id columns are numbers taken from the table.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
          ps.setString(1, maskInfo.maskNaid);
          ResultSet r2 = ps.executeQuery();
          while (r2.next()) {
            String admFile = r2.getString("adm_file");
            if (admFile != null && admFile.trim().length() > 0) {
              maskInfo.adm_file = admFile;
            }
          }
          r2.close();
        } finally {
          ps.close();
        }
      }

      //Build a plain SQL statement for each update

      //First update all the instances that had valid MASK_NAIDS
      for (int i = 0; i < noMasks.size(); i++) {
        MaskInfo maskInfo = (MaskInfo) noMasks.elementAt(i);

        // Only placeholders for which a real ADM file was found are updated; the rest keep the
        // dummy ADM file.
        if (maskInfo.adm_file != null) {

          sql = " UPDATE " +
             obrepDbName_ +
             "..masks " +
             "SET adm_file = " +

             SqlUtils.sqlEscapedString(maskInfo.adm_file) +
             " where " +
             obrepDbName_ +
             "..masks.mask_naid = ?" +
             " and " +
             obrepDbName_ +
             "..masks.ob_id = " +
             maskInfo.ob_id +
             " and " +
             obrepDbName_ +
             "..masks.ts_index = " +
             maskInfo.ts_index +
             " and " +
             obrepDbName_ +
             "..masks.param_index = " +
             maskInfo.param_index;


          PreparedStatement ps = conn.prepareStatement(sql);
          try {
            ps.setString(1, maskInfo.maskNaid);
            ps.executeUpdate();
          } finally {
            ps.close();
          }
        }
      }


      String sql1;

      //Now copy the id as well
      sql1 = "UPDATE " +
         obrepDbName_ +
         "..masks" +
         " SET mask_id = (SELECT  MAX(MT.mask_id) FROM  " +
         obrepDbName_ +
         "..masks MT" +
         "                WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid" +
         ")" +
         " WHERE " +
         obrepDbName_ +
         "..masks.mask_id = '" +
         "-99" +
         "'" +
         " AND EXISTS (SELECT * FROM " +
         obrepDbName_ +
         "..masks MT" +
         "                WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid" +
         "\t\t    AND  MT.mask_id != '" +
         "-99" + "')";


      System.out.println("sql = " + sql1);

      stmt.executeUpdate(sql1);

      //Now copy the mask slot numbers
      sql1 = "UPDATE " +
         obrepDbName_ +
         "..masks" +
         " SET mask_slot_num = (SELECT MAX(MT.mask_slot_num) FROM " +
         obrepDbName_ +
         "..masks MT" +
         "                WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid)" +
         " WHERE " +
         obrepDbName_ +
         "..masks.mask_slot_num < 0" +
         " AND EXISTS (SELECT * FROM " +
         obrepDbName_ +
         "..masks MT " +
         " WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid" +
         " AND  MT.mask_slot_num >= 0)";

      System.out.println("sql1 = " + sql1);

      stmt.executeUpdate(sql1);


      //Finally set the ob_status
      sql1 = "UPDATE " +
         obrepDbName_ +
         "..masks" +
         " SET ob_status = (SELECT MIN(MT.ob_status) FROM " +
         obrepDbName_ +
         "..masks MT" +
         "                WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid)" +
         " WHERE " +
         obrepDbName_ +
         "..masks.ob_status = 'Z'" +
         " AND EXISTS (SELECT * FROM " +
         obrepDbName_ +
         "..masks MT" +
         "                WHERE MT.mask_naid = " +
         obrepDbName_ +
         "..masks.mask_naid" +
         "\t\t   AND  MT.ob_status != 'Z')";

      System.out.println("sql = " + sql1);

      stmt.executeUpdate(sql1);


    } catch (IOException ep) {
    } catch (ObjectIOException ep) {
    } catch (ObjectNotFoundException ep) {
    } catch (SQLException ep) {
    } finally {
      if (conn != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
        }
        cp.releaseConnection(conn);
      }
    }

  }

  //Utilities

  private static String getMaskNAID(PafFile pf) {

    PafData[] identifiers = pf.getIdentifierList();
    for (int i = 0; i < identifiers.length; i++) {

      if (identifiers[i].getIdentifier().equals("INS.MASK.NAID")) {
        return identifiers[i].getValue();
      }

    }

    return pf.getPafIdentifier();



  }

  /**
   * Holds one placeholder row's key and NAID, plus the ADM file found for it, or null.
   */
  private static class MaskInfo {
    public int ob_id;
    public int ts_index;
    public int param_index;
    public String maskNaid;
    public String adm_file;

  }



}
