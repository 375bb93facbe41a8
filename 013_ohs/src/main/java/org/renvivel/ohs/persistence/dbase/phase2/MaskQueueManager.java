package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.PixelToMM;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;

public class MaskQueueManager {


  /**
   * The local log4j logger
   */
  static private Logger stdlog_ =
          Logger.getLogger(MaskQueueManager.class);

  /**
   * The cvs id.
   */
  private static final String rcsid = "$Id: MaskQueueManager.java,v 1.3 2005/09/05 15:09:08 asmith Exp $";
  /**
   * Read once at class load, so the configuration must be available before this class is first
   * used.
   */
  protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix()); //OHS


  public static String tmpDB = "tempdb";
  public static String exec_tmp = "#tmp_exec_sequences";
  public static String sch = "schedule_items";
  public static String exec = "exec_sequences";


  private static EventListenerList listenerList = new EventListenerList();


  /**
   * Insert the specified mask listener in the list of listeners.
   *
   * @param l the mask listener to be added
   */
  public static void addMaskListener(MaskStatusListener l) {
    listenerList.add(MaskStatusListener.class, l);
  }


  /**
   * Remove the specified mask listener from the list of listeners.
   *
   * @param l the mask listener to be removed
   */
  public static void removeMaskStatusListener(MaskStatusListener l) {
    listenerList.remove(MaskStatusListener.class, l);
  }


  /**
   * Notifies all registered mask listeners that a mask property changed.
   *
   * @param e the mask event describing the new property
   */
  public static void fireMaskPropertyChange(MaskEvent e) {
    // getListenerList returns class/listener pairs, so even slots hold the class and odd slots the
    // listener. Only MaskStatusListener entries are ever added, which keeps the cast valid.
    Object[] listeners = listenerList.getListenerList();
    MaskStatusListener lnr = null;
    for (int i = 0; i < listeners.length; i += 2) {
      lnr = (MaskStatusListener) listeners[i + 1];
      lnr.maskPropertyChange(e);
    }
  }


  /**
   * Sets the mask status to the specifed one.
   *
   * @param maskIdList  the vector of mask string identifiers
   * @param status      the mask status to be set
   * @param dummyNaid   the string naid of the dummy mask
   */
  public static void setMaskRowStatus(Vector maskIdList, String status, String dummyNaid) {

    // Gives every mask whose bar code is in maskIdList the new status in one transaction, except
    // the mask with dummyNaid. An empty list issues no update, but listeners are still notified.
    ConnectionPool pool = ConnectionPool.getPool();

    Connection conn = null;

    Statement stmt = null;
    try {
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), Config.getCfg().getDbUserName(),
          Config.getCfg().getDbPassword());
      conn.setAutoCommit(false);

      stmt = conn.createStatement();

      /* create the sql string  */
      StringBuffer buf = new StringBuffer();
      // Builds "('a','b')" for the IN clause from the escaped string form of each id. It stays
      // empty for an empty list.
      for (int j = 0; j < maskIdList.size(); j++) {
        if (j == 0) {
          buf.append('(');
        }
        buf.append(SqlUtils.sqlEscapedString(String.valueOf(maskIdList.elementAt(j))));
        if (j == (maskIdList.size() - 1)) {
          buf.append(')');
        } else {
          buf.append(",");
        }
      }
      if (buf.length() > 0) {
        String sql = "UPDATE " + obrepDbName_ + "..masks set mask_status  = " + SqlUtils.sqlEscapedString(String.valueOf(status)) +
                " where " + obrepDbName_ + "..masks.bar_code IN " +
                buf.toString() + " AND  " +
                obrepDbName_ + "..masks.mask_naid != " + SqlUtils.sqlEscapedString(String.valueOf(dummyNaid));
        System.out.println(sql);
        stmt.executeUpdate(sql);
        conn.commit();

      }


    } catch (SQLException e) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException exc) {
        exc.printStackTrace();
      }
      e.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.setAutoCommit(true);
        }
      } catch (SQLException e) {
      }


      if (conn != null) {
        ConnectionPool.getPool().releaseConnection(conn);
      }
    }
    // Fired after the connection is released, whether the update committed or was rolled back.
    fireMaskPropertyChange(new MaskEvent("MaskStatus", status));
  }


  /**
   * Sets the mask bar codes,  mask names, and mask status to from the naid, .adp file , and status
   * specifed in the vector of NaidAdp objects. The method assumes the objects in the
   * NaidAdp vector are sortes so that identical ObsBlock  ids have are such that
   * all masks from the same ob block are together in the vector and for each ob block the masks are ordered so that
   * the first one found corresponds to a swap (if any) of mask 1 with a lower mask elsewhere in the quadrant, the second
   * one is from a mask 2 swap, the third is from a mask 3 swap, ,etc. for that  observation block.
   * Because of this propert, we first query the masks table find the highest availabe mask number , which
   * will be in the range 0 -> 99999, and then we incremented it by one for each distinct (naid,ob_id ) object in the
   * mask vector
   *
   * @param naidAdpList  a Vector of NaidAdp objects which specify the data for making the update
   * @param status       the mask status to be set
   * @param cabinetCount number of cabinets
   * @throws NumberFormatException
   */
  public static void setMaskStatusFromNaid(Vector naidAdpList, String status, int cabinetCount) throws NumberFormatException {

    // Sets the status on all listed masks, then gives each a new bar code and ADM file. Every
    // update belongs to one transaction, committed only at the end.
    ConnectionPool pool = ConnectionPool.getPool();

    Connection conn = null;

    Statement stmt = null;
    try {
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), Config.getCfg().getDbUserName(),
          Config.getCfg().getDbPassword());
      conn.setAutoCommit(false);

      stmt = conn.createStatement();

      StringBuffer buf = new StringBuffer();
      for (int j = 0; j < naidAdpList.size(); j++) {
        if (j == 0) {
          buf.append('(');
        }
        buf.append(SqlUtils.sqlEscapedString(String.valueOf(((NaidAdp) naidAdpList.elementAt(j)).naid)));
        if (j == (naidAdpList.size() - 1)) {
          buf.append(')');
        } else {
          buf.append(",");
        }
      }

      if (buf.length() > 0) {
        String sql = "UPDATE " + obrepDbName_ +
                "..masks set mask_status  = " + SqlUtils.sqlEscapedString(String.valueOf(status)) + " where " +
                obrepDbName_ +
                "..masks.mask_naid IN " + buf.toString();
        System.out.println(sql);
        stmt.executeUpdate(sql);

      }

      /* get the highest mask id*/
      int maskNo = -99;
      // Only the low five digits count, so quadrant prefixes are ignored: bar code 300041 gives
      // 41.
      String sql =  "SELECT  MAX(convert(int,bar_code) % 100000) from " + obrepDbName_ + "..masks";


      ResultSet rs = stmt.executeQuery(sql);

      while (rs.next()) {
        maskNo = rs.getInt(1);
      }

      // With no usable maximum (empty table), numbering starts at 1. Otherwise it continues one
      // above the highest, e.g. 41 gives 42.
      if (maskNo >= 0) {
        maskNo += 1;
      } else {
        maskNo = 1;
      }

      String dateTime = TextUtils.currentISODateTime();
      // The list must not be empty, because element 0 is read unconditionally. Entries of one
      // observation block must be adjacent, since the mask number only advances when ob_id
      // changes.
      long old_obid = ((NaidAdp) naidAdpList.elementAt(0)).ob_id;
      Vector pendingParams = new Vector();

      for (int i = 0; i < naidAdpList.size(); i++) {
        String naid = ((NaidAdp) naidAdpList.elementAt(i)).naid;
        int quad = ((NaidAdp) naidAdpList.elementAt(i)).quad;
        long ob_id = ((NaidAdp) naidAdpList.elementAt(i)).ob_id;
        Parameter[] pList = ((NaidAdp) naidAdpList.elementAt(i)).pList;

        // A new observation block gets the next mask number and a fresh timestamp, so all masks of
        // one block share both.
        if (old_obid != ob_id) {
          old_obid = ob_id;
          maskNo += 1;
          dateTime = TextUtils.currentISODateTime();
        }

        // The quadrant goes in front of the five-digit mask number: quad 3 and maskNo 42 give
        // 300042. Masks of the same observation block differ only in this prefix.
        int maskId = (100000 * quad) + maskNo;

        PafFile adpFile = ((NaidAdp) naidAdpList.elementAt(i)).adpFile;
        PixelToMM pixtoMM = null;
        try {
          pixtoMM = new PixelToMM(adpFile, maskId,dateTime);
        } catch (NumberFormatException e) {
          // An unparsable .adp file rolls back every update of this call, including the status
          // change, before the exception propagates.
          stmt.close();
          conn.rollback();
          conn.setAutoCommit(true);

          ConnectionPool.getPool().releaseConnection(conn);
          conn = null;
          throw e;
        }

        String admString = pixtoMM.createAdmString();

        sql = "UPDATE " + obrepDbName_ +
                "..masks set bar_code = " + SqlUtils.sqlEscapedString( String.valueOf(maskId) ) +
                ", adm_file = " + SqlUtils.sqlEscapedString(admString) +  
                " where " + obrepDbName_ +
                "..masks.mask_naid = " +  SqlUtils.sqlEscapedString(naid);

        System.out.println(" SQL UPDATE " + sql);
        stmt.executeUpdate(sql);
        // Queues the new bar code for the caller's INS.MASK<quad>.ID parameter; the parameter
        // objects are changed in place once the transaction commits.
        for(int j = 0; j < pList.length; j++){
           if(pList[j].getParameterName().equals("INS.MASK" + quad + ".ID")){
               pendingParams.add(pList[j]);
               pendingParams.add((new Integer(maskId)).toString());

           }
        }
      }


      conn.commit();
      for (int k = 0; k < pendingParams.size(); k += 2) {
        ((Parameter) pendingParams.elementAt(k)).setValue((String) pendingParams.elementAt(k + 1));
      }


    } catch (SQLException e) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException exc) {
        exc.printStackTrace();
      }
      e.printStackTrace();
      return;
    } finally {
      try {
        if (conn != null) {
          conn.setAutoCommit(true);
        }
      } catch (SQLException e) {
      }


      if (conn != null) {
        ConnectionPool.getPool().releaseConnection(conn);
      }
    }
    fireMaskPropertyChange(new MaskEvent("MaskStatus", status));
  }


  /**
   * Inner, non-static class, so instances need an enclosing MaskQueueManager.
   */
  public class NaidAdp {
    /* string eso naid */
    private String naid;
    private PafFile adpFile;
    private int quad = -1;
    private long ob_id;
    private Parameter[] pList;

    public NaidAdp(String naid, PafFile adpFile, int quad, long ob_id, Parameter[] pList) {
      this.naid = naid;
      this.adpFile = adpFile;
      this.quad = quad;
      this.ob_id = ob_id;
      this.pList = pList;
    }


    public String getMaskName() {
      return adpFile.getPafName();
    }

  }


}
