/*
 * Applies mask status reports, given as PAF text, to the masks table in the observation-block
 * database and rebuilds the mask insertion queue. Each report is parsed with PafFile, and the
 * values of identifiers that start with INS.MASK and end with .ID are taken as mask bar codes.
 * Discarding and manufacturing reports turn those codes into one UPDATE run through executeUpdate
 * on a pooled connection of its own. An insertion report runs initSlotNums,
 * resetToMaskManufactured, updateSlots and getOBs in that order on one statement inside a single
 * transaction. Only after that commit does it write the resulting OBs as the items of the
 * insertion queue through ObjectManager.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.phase2.Mask;
import org.renvivel.ohs.dfs.phase2.MaskQueue;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class VIMOSReportImpl implements MaskReport
{
    /**
     * Serves both as the table number from which the queue's unique id is derived and as the queue
     * number stored in every QueueItem built from an insertion report.
     */
    private final static int VIMOS_INSERT_QUEUE = 1;

    /** Logger for standard messages. */
    private static Logger stdlog_ = Logger.getLogger( VIMOSReportImpl.class );

    /** Name of the OB_REP database, also used for the masks tables */
    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    
    
    /**
     * Because the field is static, this changes the database name in all SQL built afterwards by
     * every instance; a call already running keeps the string it has built.
     */
    public static void setObrepDbName(String dbName)
    {
      obrepDbName = dbName;
    }

    @Override
    public void receiveDiscardingReport(String report) throws SQLException
    {
    
    
    
    System.out.println("$$$$$$$$$ Mask Discarding Report sent " +  report);
    
    String name;
    String maskIdList,sql;
    PafFile paf;
    try
    {
        paf = new PafFile(new StringReader(report));
        PafData pd[] = paf.getIdentifierList();

        StringBuffer sb = new StringBuffer();

        for(int j=0;j<pd.length;j++)
        {
            // Get the name of the identifier
            name = pd[j].getIdentifier();

            System.out.println("Name = " + name);

            // Only mask identity entries contribute; each value is quoted and any single quote
            // doubled so it stays one SQL string literal, giving for example 'A1','B2'.
            if(name.startsWith("INS.MASK") && name.endsWith(".ID"))
            {
                if(sb.length() > 0)
                {sb.append(',');}

                sb.append("'"+ String.valueOf(pd[j].getValue()).replace("'", "''") +"'");
            }
        }

       // With no matching entries the method returns before any database access, which also avoids
       // an empty IN list.
       if(sb.length() ==0)
        {
            return;
        }
        maskIdList = sb.toString();
        
       // Only masks whose slot number is still -99, the value kept by masks that the last
       // insertion report gave no slot, are marked discarded; masks holding a slot keep their
       // status.
       sql = "UPDATE " + obrepDbName +  
                              "..masks set " + obrepDbName + "..masks.mask_status = "  + 
                              SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED) + " WHERE " + obrepDbName +
                              "..masks.bar_code in (" + maskIdList + ")" + " AND " +
                              obrepDbName + "..masks.mask_slot_num = " + -99;
        executeUpdate(sql);


    }
    catch (SQLException e)
    {
        e.printStackTrace();
        throw e;
    }
    catch (IOException e)
    {
        // An unreadable report is only printed and the method returns normally, while SQL failures
        // above are printed and rethrown to the caller.
        e.printStackTrace();
    }
    return;

    }
    

    @Override
    public void receiveInsertionReport(String report) throws SQLException, ObjectIOException, ObjectNotFoundException, IOException
    {
    PafFile paf;
    ConnectionPool pool = ConnectionPool.getPool();
    Connection conn = null; 
    Statement stmt = null;
    OBIDType queueOBIDs[] = new OBIDType[0];
    

    try
    {
        paf = new PafFile(new StringReader(report));
        PafData pd[] = paf.getIdentifierList();

        conn = pool.acquireConnection(Config.getCfg().getUrl( ObservationBlock.getSuffix() ),
                                      Config.getCfg().getDbUserName(),
                                      Config.getCfg().getDbPassword()   );
        // Auto-commit is switched off so the four steps below commit or roll back together; the
        // finally block switches it back before the connection goes back to the pool.
        conn.setAutoCommit(false);
        stmt = conn.createStatement();

      // The order matters: slots are cleared and inserted masks demoted first, so after
      // updateSlots only masks named in this report hold a slot, and getOBs then reads the updated
      // rows before the commit.
      initSlotNums(stmt);

       resetToMaskManufactured(stmt);

        updateSlots(stmt,pd);

         queueOBIDs = getOBs(stmt);
         
         conn.commit();
    }
    catch (Exception e)
    {
      // If acquiring the connection failed, conn is still null and there is nothing to roll back.
      try
      {
        // If acquiring the connection failed, conn is null here and there is nothing to roll back.
        if(conn != null)
        {conn.rollback();}
  }
  catch (SQLException exc)
  {
    exc.printStackTrace();
  }
      // Any failure, including a malformed report, ends here: the user is told, and the method
      // returns without rethrowing and without touching the queue.
      ErrorMessages.announceError(null,"Error while processing report! No changes will be performed.");
      e.printStackTrace();
      return;
    }
    finally
    {
  if(conn != null)
    {
      try{conn.setAutoCommit(true);stmt.close();}catch(SQLException e){}
      pool.releaseConnection(conn);
    }
  }
    // The queue is rebuilt only after the changes were committed.
    ObjectManager objMgr = ObjectManager.getObjectManager();
    
 

   // Retrieve the insert queue
   
    boolean isInRegistry = false;
  Queue queue;
  
  // Remembers whether the queue was already registered, so that a queue loaded only for this
  // update can be forgotten again at the end.
  if(objMgr.isInRegistry(Config.getCfg().tableToUniqueId(VIMOS_INSERT_QUEUE,MaskQueue.class)))
  {

    isInRegistry = true;
  }
  queue = (Queue)objMgr.getBusObj(Media.DBASE,Config.getCfg().tableToUniqueId(VIMOS_INSERT_QUEUE,MaskQueue.class),MaskQueue.class);
  objMgr.putBusObj(queue);
     List<QueueItem> qVec = new ArrayList<QueueItem>();

   QueueItem newQueueItem;
   // Queue positions follow the order of queueOBIDs, which getOBs sorts by OB id; three OBs, for
   // example, get positions 0, 1 and 2.
   for(int i=0;i < queueOBIDs.length;i++)
   {
     newQueueItem = new QueueItem( queueOBIDs[i].getObId(),
                 VIMOS_INSERT_QUEUE, i, queueOBIDs[i].getType() );

      qVec.add(newQueueItem);

   }
   
 // Add the vector of queue items to the queue
  queue.setQueueList(qVec);

  // Store the queue
  objMgr.putBusObj(queue);
  // The stored queue is refreshed from the database and fetched again, and the new and update
  // flags are then cleared on that fetched object.
  objMgr.refreshBusObj(Media.DBASE,queue.getId(),MaskQueue.class);

  queue = (Queue)objMgr.getBusObj(Media.DBASE,Config.getCfg().tableToUniqueId(VIMOS_INSERT_QUEUE,MaskQueue.class),MaskQueue.class) ;
  queue.setIsNew(false);

  if(!isInRegistry)
  {
   // Forget the queue again if it was not in the registry before
   objMgr.forgetBusObj(Media.DBASE,queue.getId(),MaskQueue.class);
  }
  queue.setUpdate(false);


}

/**
 * Returns one entry per OB that uses at least one mask in the inserted status, in ascending OB id
 * order. The join is ordered by ob_id, so each OB's rows are consecutive and its mask ids are
 * gathered until the OB id changes. An OB whose mask set equals that of an earlier OB is dropped:
 * for OB 5 with masks 10,11 and OB 7 with masks 11,10, only OB 5 is returned.
 */
public OBIDType[] getOBs(Statement stmt) throws SQLException
{
   // Query returns an ordered set for which the queue number can
   // be just incremented as we go through it
   String getOBs = "SELECT " + obrepDbName + "..obsblk_masks.ob_id," + obrepDbName +
                               "..obs_blocks.type," + obrepDbName +
                               "..masks.mask_id from " +
                               obrepDbName + "..obsblk_masks," + obrepDbName + "..masks," + obrepDbName + "..obs_blocks" + 
                               " WHERE " + obrepDbName + "..obsblk_masks.mask_id" + " = " +
                               obrepDbName + "..masks.mask_id" + " AND " +
                               obrepDbName + "..obsblk_masks.ob_id = " + obrepDbName + "..obs_blocks.ob_id" + " AND " +
                               obrepDbName + "..masks.mask_status = " +
                SqlUtils.sqlEscapedString(Mask.MASK_INSERTED) + " order by " + obrepDbName + "..obsblk_masks.ob_id";
   
   stdlog_.debug("Get OB's " + getOBs);

   ResultSet rs = stmt.executeQuery(getOBs);
   Integer obId;
   Vector<Long> maskIdVec = new Vector<Long>();
   Vector<Integer> obIds = new Vector<Integer>();
   Vector<String> typeVec = new Vector<String>();
   
   
   HashMap<Integer,MaskIdsForOB> listElements = new HashMap<Integer, MaskIdsForOB>();
   

   
   Integer prevId = -1;
   while(rs.next())
   {
     obId = rs.getInt("ob_id");
     
     String type = rs.getString("type");

     // A new OB id ends the previous OB's rows, whose collected mask ids are stored before
     // collection restarts; prevId of -1 means no OB has been seen yet.
     if(!obIds.contains(obId))
     {
       obIds.addElement(obId);
       typeVec.addElement(type);

       if(prevId != -1)
   {
     listElements.put(new Integer(prevId),createMaskOB(maskIdVec,prevId));
     maskIdVec.removeAllElements();

   }

     }

     maskIdVec.addElement(new Long(rs.getLong("mask_id")));
     prevId = obId;

   }

    // Add the last mask, OB combination
  if(prevId != -1)
  {

        listElements.put(new Integer(prevId),createMaskOB(maskIdVec,prevId));
       maskIdVec.removeAllElements();
  }



    Vector<MaskIdsForOB> maskIdsForOBVec = new Vector<MaskIdsForOB>();
    Vector<OBIDType> returnOBIDs = new Vector<OBIDType>();
    String obType;
    int retId;

     for(int i=0;i<obIds.size();i++)
    {
      // Extract all mask Ids for the OB
      MaskIdsForOB maskIdForOB = listElements.get(obIds.elementAt(i));

      // contains compares with MaskIdsForOB.equals, which looks only at mask ids, so this is where
      // OBs sharing an identical mask set are skipped.
      if(!maskIdsForOBVec.contains(maskIdForOB))
      {
        maskIdsForOBVec.addElement(maskIdForOB);
        // typeVec was filled in the same order as obIds, so index i gives this OB's type.
        obType = typeVec.elementAt(i);
        retId = maskIdForOB.getObId();

        returnOBIDs.addElement(new OBIDType(retId,obType));
      }
    }
    
     OBIDType[] returnArray = new OBIDType[returnOBIDs.size()];
     
     returnOBIDs.copyInto(returnArray);

     return returnArray;
     
  }

  /**
   * Copies the collected ids into a new array, which is needed because the caller clears the
   * vector right after storing the result.
   */
  private MaskIdsForOB createMaskOB(Vector<Long> maskIdVec,int prevId)
  {
    long[] maskIds = new long[maskIdVec.size()];

    for(int i=0;i < maskIdVec.size();i++)
    {
      maskIds[i] = maskIdVec.elementAt(i).intValue();

    }

       MaskIdsForOB maskIdsForOB = new MaskIdsForOB(prevId,maskIds);

    return maskIdsForOB;


  }

 /**
  * For each mask identity entry, uses its value as the bar code and the value of the entry right
  * after it as the slot number. Every .ID entry must therefore be followed by a slot entry with an
  * integer value; otherwise an exception ends the insertion transaction.
  */
 private void updateSlots(Statement stmt,PafData pd[]) throws SQLException
 {
     String maskId,name,idxStr;




     for(int i=0;i<pd.length;i++)
    {
       // Get the name of the identifier
        name = pd[i].getIdentifier();

     if(name.startsWith("INS.MASK") && name.endsWith(".ID"))
      {
        // Work out the mask number for this mask box
    int startIndex = -1;
    int endIndex = -1;
    // The loop keeps the position of the last digit in the name, so for INS.MASK3.ID the substring
    // up to the last dot is 3.
    for(int k=0;k < name.length();k++)
    {
      if(Character.isDigit(name.charAt(k)))
      {
        startIndex = k;
      }

    }
    endIndex = name.lastIndexOf('.');

    idxStr = name.substring(startIndex,endIndex);
             int maskNo = -1;
        stdlog_.info("Idx String " + idxStr);

       try
       {

        maskNo = new Integer(idxStr).intValue();

          }
          catch (NumberFormatException e)
          {
              e.printStackTrace();
          }


        // Extract the maskId and the slot number for this identifier
        maskId = pd[i].getValue();

        // The slot entry is expected directly after its .ID entry; a non-numeric value throws
        // NumberFormatException here.
        Integer slotNo = new Integer(pd[i+1].getValue());


        // Update slot number for the mask with the given maskId
        updateSlot(stmt,maskId,slotNo.intValue());

      }

    }

 }



  /**
   * Moves every mask still in the inserted status back to stored, so masks absent from the new
   * report no longer count as inserted.
   */
  private void resetToMaskManufactured(Statement stmt) throws SQLException
  {
   String maskManufactured = "UPDATE " + obrepDbName +
                                 "..masks " + "SET " +
                                 "mask_status = " + SqlUtils.sqlEscapedString(Mask.MASK_STORED) +
                                 " WHERE " + obrepDbName +
                                 "..masks.mask_status = " + SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);
   

    stmt.executeUpdate(maskManufactured);
  }


  /**
   * This method resets all mask slot numbers to be undefined. This is performed as the first
   * step to processing an insertion report.
   * @param stmt The statement to be used by this method
   * @exception SQLException
   */
  private void initSlotNums(Statement stmt) throws SQLException
  {
     // The same -99 marker is what receiveDiscardingReport requires before it discards a mask.
     String initSlotNums = "UPDATE " + obrepDbName + 
   "..masks " + "SET " + 
   "mask_slot_num =  "+ -99 ;

     stmt.executeUpdate(initSlotNums);
   }

 /**
  * Gives the mask with this bar code its slot and then the status 'I', on the caller's statement
  * so both updates belong to the insertion transaction; a bar code matching no row changes
  * nothing.
  */
 private void updateSlot(Statement stmt,String maskId,Integer slotNo) throws SQLException
 {
       String sql;

      sql = "UPDATE " + obrepDbName +  
                           "..masks SET mask_slot_num = " + slotNo +
                           " WHERE " + obrepDbName + 
                           "..masks.bar_code = " + "'" +
                           String.valueOf(maskId).replace("'", "''") + "'";
             stdlog_.info("sql = " + sql);

             stmt.executeUpdate(sql);
             
       sql = "UPDATE " + obrepDbName +  
                           "..masks SET mask_status = 'I' " +  
                           " WHERE " + obrepDbName + 
                           "..masks.bar_code = " + "'" +
                           String.valueOf(maskId).replace("'", "''") + "'";
        stdlog_.info("sql = " + sql);
             
        stmt.executeUpdate(sql);

 }
 
 
  /**
   * Holds the mask ids used by one OB; two instances are equal when their mask ids match,
   * regardless of order and of OB id, which getOBs relies on to drop OBs with identical mask sets.
   */
  private class MaskIdsForOB
  {
    private int obVimosId;
    
    private long maskIds_[];
    
    public MaskIdsForOB(int obId,long maskIds[])
    {
      obVimosId = obId;
      
      maskIds_ = maskIds;
    }
    
    public long[] getMaskIds()
    {
      return maskIds_;
    }
    
    public int getObId()
    { return obVimosId; }
    
    public void setMaskIds(long maskIds[])
    { maskIds_ = maskIds; }
    public void setObId(int obId)
    {obVimosId = obId;}
    
    @Override
    public int hashCode()
    {
      return new Long(obVimosId).hashCode(); 
    }
    @Override
    public boolean equals(Object object)
    {
       // The lengths must agree and each id of this object must occur in the other array; the OB
       // id is not compared.
       long compareMaskIds[] = ((MaskIdsForOB)object).getMaskIds();
      if(compareMaskIds.length == maskIds_.length)
      {
        
        for(int i=0;i < maskIds_.length;i++)
        {
          boolean found  = false;
          for(int j=0;j < compareMaskIds.length;j++)
          {
            if(maskIds_[i] == compareMaskIds[j])
            {
               found = true;
               break;
            }
          }
          if(!found)
          {
            return false;
          }
        }
      
        return true;
        
      }
      else
      { return false; }
      
      
    }
    
    
    
  }

    /**
     * This method is invoked in response to a message being received by the mask reporting
     * system that signals the manufacture of masks with barcodes matching those in the
     * given report. The masks whose barcodes are in the list get their status changed
     * to Mask.MASK_STORED
     * @param report The report containing the barcodes of the masks that are being
     * manufactured
     * @throws SQLException  On a server error condition
     */
    @Override
    public void receiveManufacturingReport(String report) throws SQLException
    {

        String name;
        String maskIdList,sql;

        try
        {
            // Uses the same bar code extraction as receiveDiscardingReport, but the update sets
            // every listed mask to stored whatever its slot number.
            PafFile paf = new PafFile(new StringReader(report));
            PafData pd[] = paf.getIdentifierList();

            StringBuffer sb = new StringBuffer();

            for(int j=0;j<pd.length;j++)
            {
                // Get the name of the identifier
                name = pd[j].getIdentifier();

                if(name.startsWith("INS.MASK") && name.endsWith(".ID"))
                {
                    if(sb.length() > 0)
                    {sb.append(',');}

                    sb.append("'"+ String.valueOf(pd[j].getValue()).replace("'", "''") +"'");
                }
            }

            if(sb.length() ==0)
            {
                return;
            }
            maskIdList = sb.toString();
            
            sql = "UPDATE " + obrepDbName +  
                           "..masks set " + obrepDbName + "..masks.mask_status = "  + 
                           SqlUtils.sqlEscapedString(Mask.MASK_STORED) + " WHERE " + obrepDbName +
                           "..masks.bar_code in (" + maskIdList + ")";
            executeUpdate(sql);

        }
        catch (IOException e)
        {
            // An unreadable report is printed and ignored; only SQL errors reach the caller.
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw e;
        }

        return;
    }

    
    /**
     * Runs one statement on a connection taken from the pool for this call only, and returns that
     * connection to the pool whenever one was acquired, even when the statement fails; exceptions
     * go to the caller.
     */
    private void executeUpdate(String sql) throws SQLException
{
  Connection conn = null; 
  ConnectionPool pool = ConnectionPool.getPool();
  Statement stmt = null;
  try
  {
        conn = pool.acquireConnection(Config.getCfg().getUrl( ObservationBlock.getSuffix() ),
                                      Config.getCfg().getDbUserName(),
                                      Config.getCfg().getDbPassword()   );

        stmt = conn.createStatement();
       System.out.println("sql = " + sql);
        stmt.executeUpdate(sql);
     }
   finally
   {
      if(conn != null)
      {
      try{stmt.close();}catch(SQLException e){}
      pool.releaseConnection(conn);
      }

  }
}


 /**
  * Pairs an OB id with the type read from obs_blocks, the two values each insertion queue item
  * needs.
  */
 private class OBIDType
 {
   private String type;
   private int obId;
   
   public OBIDType(int obId,String type)
   {
    this.obId = obId;
    this.type = type;  
     
   }
   public int getObId()
   {return obId;}
   public void setObId(int obId)
   { this.obId = obId; }
   public String getType()
   {  return type; }
   public void setType(String type)
   { this.type = type; }
     
     
 }
  
  
}
