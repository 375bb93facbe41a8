/*
 * Handles mask reports: on an insertion report it rewrites mask slot numbers and statuses in the
 * OB repository database from a PAF document, then rebuilds the mask queue from the OBs whose
 * masks are now inserted. receiveInsertionReport runs initSlotNums, resetToMaskManufactured,
 * updateSlots and getOBs on one Statement inside one transaction, in that order. So every mask
 * first loses its slot and inserted status, and only masks whose bar codes appear in the report
 * regain them. getOBs groups inserted masks by OB and drops any OB whose mask set equals one
 * already kept. The remaining OB ids become the queue's items once the transaction has committed.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

public class VIMOSReportImp implements MaskReport {


   private static Category stdlog_ = Category.getInstance(VIMOSReportImp.class);

    /**
     * Database name used as the "name..table" prefix in every query here, looked up once from the
     * configuration for the ObservationBlock suffix.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    public VIMOSReportImp(){}

    /** this gets called when a discarding report is received;
     *  it currently does nothing
     *
     * params:
     * report-document in the form of a string that describes masks which could not be made
     */
   public void receiveDiscardingReport(String report) throws SQLException {

   }

    /**
     *  this gets called when an insertion report is received,
     *  report-PAF document in the form of a string that describes
     *  masks at a specific slot
     */
   public void receiveInsertionReport(String report) throws SQLException,
        ObjectIOException, ObjectNotFoundException, IOException {

       ConnectionPool pool=ConnectionPool.getPool();
       Connection     conn=null;
       Statement      stmt=null;
      QueueItem[] queueItems;

       Vector obVec=new Vector();
       Long[] obIds=new Long[0];

       try {
          PafFile paf = new PafFile(new StringReader(report));
          PafData[] data = paf.getIdentifierList();

          conn=pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
             Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
          // With auto-commit off, the slot reset, status reset and slot updates form one
          // transaction, so a failure in any step leaves the masks as they were before the report.
          conn.setAutoCommit(false);
          stmt=conn.createStatement();

          //all masks in the db now get their slots initialzed with  an invalid slot
          // num
          initSlotNums(stmt);

          //all masks marked as inserted are reset to manufactured
          resetToMaskManufactured(stmt);

          //update the masks with these slot numbers
          updateSlots(stmt,data);

	       // Runs before the commit on the same statement, so it sees this report's uncommitted
	       // status changes.
	       obIds=getOBs(stmt);

          //commit the changes
          conn.commit();
       } catch(SQLException err) {
          try {
             if(conn!=null) conn.rollback();
	  } catch(SQLException sqlerr) {
                  sqlerr.printStackTrace();
          }
	        // The error is rethrown, so the queue below is left as it was.
	        err.printStackTrace();
	        throw err;
       } finally {
          // After a successful commit this rollback has nothing left to undo; it only matters when
          // a non-SQL exception escaped the try block.
          if(conn!=null) {
             try {
                // Uncommitted work is rolled back and auto-commit is restored before the
                // connection goes back to the pool.
                conn.rollback();
                conn.setAutoCommit(true);
	        stmt.close();
	     } catch(SQLException sqlerr) {}
	     pool.releaseConnection(conn);
 	  }
       }

      ObjectManager objMan = ObjectManager.getObjectManager();
      boolean queueExists = true;
      // Whether the queue was already registered is recorded before it is fetched and stored, so
      // that it can be forgotten again at the end if it was not.
      if( !objMan.isInRegistry(Config.getCfg().tableToUniqueId(1L,
                                                               org.renvivel.ohs.dfs.MaskQueue.class))) {
         queueExists = false;
      }

      Queue qu = (Queue) objMan.getBusObj(Media.DBASE,
                                          Config.getCfg().tableToUniqueId(1L,
                                                                          org.renvivel.ohs.dfs.MaskQueue.class), org.renvivel.ohs.dfs.MaskQueue.class);
      objMan.putBusObj(qu);

      Vector qItems = new Vector();
      // Items keep the order returned by getOBs, which is ascending OB id, with the loop index as
      // the third argument; for OBs [5, 9] this gives (5,1,0) and (9,1,1).
      for (int i=0; i < obIds.length; i++) {
	 qItems.addElement(new QueueItem(obIds[i].longValue(),
					  1L, i));
      }

      queueItems = new QueueItem[qItems.size()];
      qItems.copyInto(queueItems);

      // The whole list is replaced, so OBs that no longer have inserted masks drop out of the
      // queue.
      qu.setQueueList(queueItems);
      objMan.putBusObj(qu);

      // The queue is re-read from the database and fetched again, so the flags below are set on
      // the refreshed object.
      objMan.refreshBusObj(Media.DBASE, qu.getId(), org.renvivel.ohs.dfs.MaskQueue.class);

      qu =
         (Queue) objMan.getBusObj(Media.DBASE, Config.getCfg().
                                  tableToUniqueId(1L,
                                                  org.renvivel.ohs.dfs.MaskQueue.class), org.renvivel.ohs.dfs.MaskQueue.class);

      qu.setIsNew(false);

      if(!queueExists) {
         objMan.forgetBusObj(Media.DBASE, qu.getId(), org.renvivel.ohs.dfs.MaskQueue.class);
      }
      qu.setUpdate(false);
   }

   public Long [] getOBs(Statement stmt)
             throws SQLException {

       // Only masks with inserted status are joined to their OBs; the ob_id ordering keeps each
       // OB's rows together, which the grouping loop below relies on.
       String query = "SELECT "+obrepDbName_+"..obsblk_masks.ob_id,"+
                                obrepDbName_+"..masks.mask_id from "+
                                obrepDbName_+"..obsblk_masks,"+
                                obrepDbName_+"..masks"+
                                " WHERE "+
                                obrepDbName_+"..obsblk_masks.mask_id"+
                                " = "+
                                obrepDbName_+"..masks.mask_id"+
                                " AND "+
                                obrepDbName_+"..masks.mask_status = "+
                                SqlUtils.sqlEscapedString(Mask.MASK_INSERTED)+
                                " order by "+
                                obrepDbName_+"..obsblk_masks.ob_id";

     stdlog_.info("Get OB's "+query);
     ResultSet rs=stmt.executeQuery(query);
     Vector maskIds=new Vector();
     Vector obIds=new Vector();


     HashMap obMaskIds=new HashMap();
     // -1 means no row has been read yet; with an empty result it stays -1 and an empty array is
     // returned.
     long previousOb=-1;

      while(rs.next()) {

       Long obId=new Long(rs.getLong("ob_id"));
       boolean newOb=false;

         if(!obIds.contains(obId)) {
             obIds.addElement(obId);
             newOb=true;

             // A new OB id means the previous OB's rows are complete, so its collected mask ids
             // are frozen into a MaskIdsForOB and the buffer is cleared for the next OB.
             if(previousOb!=-1) {
                obMaskIds.put(new Long(previousOb),createMaskOB(maskIds,previousOb));
                maskIds.removeAllElements();
             }

         }

         maskIds.addElement(new Long(rs.getLong("mask_id")));
         previousOb=obId.longValue();
      }

      // The last OB has no following row to trigger the flush above, so it is flushed here.
      if(previousOb!=-1) {
         obMaskIds.put(new Long(previousOb),createMaskOB(maskIds,previousOb));
         maskIds.removeAllElements();
      }

      Vector tempOb=new Vector();
      Vector obsToReport=new Vector();

      for(int i=0;i<obIds.size();i++) {
         MaskIdsForOB currentMaskOb=(MaskIdsForOB)obMaskIds.get(obIds.elementAt(i));

         // Vector.contains compares with MaskIdsForOB.equals, which ignores the OB id, so OB 5
         // with masks {10,11} is kept and a later OB 7 with masks {11,10} is skipped.
         if(!tempOb.contains(currentMaskOb)) {
            tempOb.addElement(currentMaskOb);
            obsToReport.addElement(new Long(currentMaskOb.getObId()));
         }

      }


      Long[] obRep=new Long[obsToReport.size()];
      obsToReport.copyInto(obRep);

      return obRep;
 }

   /**
    * The ids are copied into a new array because the caller clears and reuses the same Vector
    * right after this call.
    */
   private MaskIdsForOB createMaskOB(Vector tmpIds,long oId) {

     long[] maskIds=new long[tmpIds.size()];

     for(int i=0;i<tmpIds.size();i++) {
        maskIds[i]=((Long)tmpIds.elementAt(i)).longValue();
     }

     // MaskIdsForOB is an inner class, so it is created against this enclosing instance.
     MaskIdsForOB maskOb=(this).new MaskIdsForOB(oId,maskIds);

     return maskOb;
  }

   private void updateSlots(Statement stmt,PafData[] data) throws SQLException {
     //go through the data and parse out the info you need
     //for filling these tables
     // namely the mask ids
     // iterate through this data
     // parse out the barcode
     for(int i=0;i<data.length;i++) {
       String currentIden=data[i].getIdentifier();

        // For each matching entry, its value is used as a bar code and the value of the next entry
        // as the slot number; the next entry must exist and hold an integer, otherwise an
        // unchecked exception ends the report.
        if((currentIden.startsWith("INS.MASK"))&&
          (currentIden.endsWith(".ID"))) {

           // the index string runs from the last digit up to the ".ID" suffix
           int start=-1;
           int end=-1;
           // Leaves start at the last digit in the identifier; "INS.MASK3.ID" gives start 8 and
           // end 9, so the index string is "3". With no digit, start stays -1 and substring
           // throws.
           for(int j=0;j<currentIden.length();j++) {

             if(Character.isDigit(currentIden.charAt(j)))
                 start=j;

          }

           end=currentIden.lastIndexOf('.');

           String str=currentIden.substring(start,end);
           Integer i_slot=null;
           stdlog_.info("Idx String "+str);

           // A non-numeric index string is only printed; the update below still runs.
           try {
              i_slot=new Integer(str);
              int num=i_slot.intValue();

           }catch (NumberFormatException e) {
              e.printStackTrace();
           }

             //Update the table entry with the slot number from the following entry
             updateSlot(stmt,data[i].getValue(),
                (new Integer(data[i+1].getValue())).intValue());
         }
       }
    }

    /**
     * Runs before updateSlots, so only masks named in the current report end up inserted.
     */
    private void resetToMaskManufactured(Statement stmt)
        throws SQLException {

        //Reset the status of all inserted masks to manufactured
        String query="UPDATE "+obrepDbName_+"..masks "+
                     "SET mask_status = "+
                     SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED)+
                     " WHERE "+
                     obrepDbName_+"..masks.mask_status = "+
                     SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);
        stmt.executeUpdate(query);
     }


    /**
     * Sets every mask row to slot -99, since the query has no WHERE clause, so masks not in the
     * report end up with no valid slot.
     */
    private void initSlotNums(Statement stmt)
        throws SQLException {

        String query="UPDATE "+obrepDbName_+"..masks "+
                     "SET mask_slot_num =  "+
                     -99;

        stmt.executeUpdate(query);

    }

    /**
     * Both updates match rows by bar code; a bar code with no row changes nothing, and several
     * matching rows are all updated.
     */
    private void updateSlot(Statement stmt,
                            String barCode,
                            int currentSlot)
       throws SQLException {

      String sql="UPDATE "+obrepDbName_+"..masks"+
                 " SET mask_slot_num = "+
                  currentSlot+" WHERE "+
                 obrepDbName_+"..masks.bar_code = "+
                  SqlUtils.sqlEscapedString(barCode);

      stdlog_.info("sql = "+sql);
      stmt.executeUpdate(sql);

      sql="UPDATE "+obrepDbName_+"..masks"+
                 " SET mask_status = 'I' "+" WHERE "+
                 obrepDbName_+"..masks.bar_code = "+
                  SqlUtils.sqlEscapedString(barCode);

      stdlog_.info("sql = "+sql);
      // The status is set from the literal 'I' rather than from a Mask constant.
      stmt.executeUpdate(sql);

   }


  /**
   * Manufacturing reports are accepted and ignored.
   */
  public void receiveManufacturingReport(String report) throws SQLException {}

    /**
     * Pairs an OB id with the ids of its inserted masks, so getOBs can compare OBs by their mask
     * sets.
     */
    private class MaskIdsForOB {

       private long obId_;
       private long[] maskIds_;

       public MaskIdsForOB(long oId,long[] mIds) {
          obId_=oId;
          maskIds_=mIds;
       }

       public long[] getMaskIds() {
          return maskIds_;
       }

       public long getObId() {
          return obId_;
       }

       public void setMaskIds(long[] mIds) {
          maskIds_=mIds;
       }

       public void setObId(long oId) {
          obId_=oId;
       }

       /**
        * The hash comes from the OB id alone; getOBs only uses these objects in a Vector, which
        * relies on equals.
        */
       public int hashCode() {
          Long obId=new Long(obId_);
          return obId.hashCode();
       }


       /**
        * Two objects are equal when their mask arrays have the same length and each mask id of
        * this one occurs in the other, in any order; the OB ids are not compared, and an argument
        * of another type throws ClassCastException.
        */
       public boolean equals(Object obj) {

          long[] mIds=((MaskIdsForOB)obj).getMaskIds();

          if(mIds.length==maskIds_.length)

             for (int i=0; i < maskIds_.length; i++) {
                boolean foundMask=false;

                for (int j=0; j < mIds.length; j++) {

                   if(maskIds_[i] == mIds[j]) {
                      foundMask=true;
                            break;
                   }
                }

                if(!foundMask) {
                   return false;
                }

             }

          else
             return false;

          return true;
       }
    }
}
