/*
 * Builds mask insertion orders and applies the returned insertion reports to the masks table.
 * generateOrder runs the OTOB dialog on the Swing thread so the user can pick OBs. It collects
 * each chosen OB's distinct mask ids into a PAF body, limited by the instrument's cabinet
 * capacity, wraps that body in an OBD report and marks those masks pending insertion.
 * receiveReport later works in one transaction: it resets every inserted mask to manufactured with
 * slot -99, then records a slot for each mask the report lists. A single shared instance is handed
 * out by getInstance.
 */
package org.renvivel.ohs.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.ot.util.DBUtil;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *   Class to handle the insertion of masks into the cabinet
 */
public class MaskInsertion extends MaskActionGenerator
{
 /**
  * Database name used as the prefix name..masks in every statement built here; it is read once,
  * when the class loads.
  */
 private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix()); 

 /**
  * Created on the first getInstance call and reused after that.
  */
 private static MaskInsertion instance_ = null;
 SimpleDateFormat isoTimeFormat_;

 /**
  * Private, so instances come only from getInstance.
  */
 private MaskInsertion() {}

public static MaskInsertion getInstance()
{
   if (instance_ == null)
   {
      instance_ = new MaskInsertion();
   }
   return instance_;
}

//   Method to create an ObservationDescription for the Scripting
//   Environment.
   public String generateOrder(int runid)
   {
      try {
	  //Insert the latest maskInfo
	  Updater.propagateMaskInfo(); 
	  // Call OTOB. Return what the user has checked 
	  OTOBChecker checker = new OTOBChecker(runid, true,
	     Mask.PENDING_INSERTION);
	  // invokeAndWait blocks this thread until the OTOB dialog has finished on the event thread,
	  // so getOBs reads the user's final selection; its checked exceptions fall to the catches
	  // below.
	  SwingUtilities.invokeAndWait(checker);
	  CalibrationBlock[] obs = checker.getOBs();
	  // Now handle the list of OBs returned from OTOB
	  if (obs != null && obs.length > 0)
	  {
	     StringBuffer body = new StringBuffer();
	     // Create the PAF file
	     body.append(ReportHeaders.generateInsertionOrderHeader());
	     // Read through the OBs and get the masks used.
	     // Only want one instance of each mask
	     String insno = obs[0].getOd().getInstrument();
	     // The first OB's instrument sets the capacity and the dummy id used when marking rows;
	     // OBs for any other instrument are skipped by the test in the loop.
	     Instrument ins = InstrumentList.getInstance().getInstrument(insno);
	     Vector maskIds = new Vector();
	     int count = 0;
	     int masks = 0;
	     for (int i = 0; i < obs.length; i++)
	     {
		if (ins.hasMasks() && insno.equals(obs[i].getOd().getInstrument()))
		{ //check that the maximum no of masks will fit
		   // Capacity is read again for each OB, but always from the same instrument.
		   count = ((MaskInstrument) ins).getMaxMaskCount();
		   MaskActionGenerator.IdInfo idInfo[] = null;
		   idInfo = getMaskIdsForOB(obs[i].getId());
		   if (idInfo.length > 0)
		   {
		      // The test adds this OB's full id count, duplicates included, to the distinct masks
		      // already ordered. Example: capacity 10, 4 masks so far and an OB with 7 ids gives
		      // 11 > 10. The dialog shows and the loop stops, so this OB and all later ones are
		      // left out while the earlier ones stay in the order.
		      if (masks + idInfo.length > count)
		      {
			 System.out.println("######### Too many masks");
			 javax.swing.JOptionPane.showMessageDialog(null,
			    "too many masks to fit in the cabinet " +
			    "maximum is " + String.valueOf(count), "Too many masks Error",
			    JOptionPane.WARNING_MESSAGE);
			 break;
		      }
                      for(int j =0; j < idInfo.length; j++)
                      { //get the information about the mask
		         // An id shared by several OBs is written once. Its number comes from the
		         // parameter name through getIndexString, giving a line such as INS.MASK2.ID, two
		         // tabs and the quoted id.
		         if (!maskIds.contains(idInfo[j].maskId_))
		         {
			    maskIds.addElement(idInfo[j].maskId_);
			    int maskNo = getIndexString(idInfo[j].paramName_);
			    body.append(new StringBuffer("INS.MASK").append(maskNo)
			       .append(".ID").toString());
			    body.append("\t\t\"");
			    body.append(idInfo[j].maskId_);
			    body.append("\"");
			    body.append("\n");
		         }
		      }
                      // masks counts distinct ids, which the capacity test above relies on; a
                      // blank line closes each OB's block.
                      masks = maskIds.size();
                      body.append("\n");
		   }
		   else
		   {
		      // An OB with no masks only raises a warning, and the loop goes on with the next OB.
		      javax.swing.JOptionPane.showMessageDialog(null,
			 "No masks associated with " + obs[i].getName()
			 , "Read Error", JOptionPane.WARNING_MESSAGE);
		   }
		}
	     }
	     // The PAF ends with a blank line and an empty TPL.FILE.DIRNAME entry.
	     body.append("\n");
	     body.append("TPL.FILE.DIRNAME   \"\"");
	     body.append("\n");
	     StringBuffer xmlReport = new StringBuffer();;
	     xmlReport.append(ReportHeaders.generateObdHeader());
	     xmlReport.append(ReportHeaders.getObdBody("MMU_Insertion_Order"));
	     xmlReport.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Insertion_order"));
	     String pafString = body.toString();
	     // The whole PAF body is escaped and embedded as the single quoted value of SEQ.MIO in the
	     // OBD report.
	     xmlReport.append("SEQ.MIO\t\t\"")
	        .append(TextUtils.escapedString(pafString)).append("\"");
	     System.out.println("@@@@@@@@@@ OBD String " + xmlReport.toString());
	     // Rows are marked only after the report text is complete, so if a step above throws, no
	     // status changes and an empty string is returned.
	     DBUtil.setMaskRowStatus(maskIds, Mask.PENDING_INSERTION,
		((MaskInstrument) ins).getDummyNaid());
	     return xmlReport.toString();
          }
       }
       catch (InterruptedException e2)
       {
	  e2.printStackTrace();
       }
       catch (InvocationTargetException e2)
       {
	  e2.printStackTrace();
       }
       catch (Exception ex)
       {
	  ex.printStackTrace();
       }
       catch (OutOfMemoryError er)
       {
	  er.printStackTrace();
	  // Out of memory is shown to the user and then rethrown, while the other failures are only
	  // printed.
	  OutOfMemoryReport.showMessage();
	  throw er;
       }
       // Reached when OTOB returns no OBs or when an exception was caught above.
       return "";
   }

   /**
    *  Report the results for the mask insertion.
    *  The slots of all masks marked as inserted are reset and their
    *  status set back to Mask.MASK_MANUFACTURED. Each mask listed in the
    *  report then gets its slot number and is marked as inserted.
    */    
   public void receiveReport(String paf)
   {
      Updater.propagateMaskInfo();
      System.out.println("$$$$$$$$$ Mask Insertion Report sent");
      String name = null;
      ConnectionPool cp = ConnectionPool.getPool();
      Connection obrepQueryConn = null;
      Statement st = null;
      try {
          PafFile reportFile = new PafFile(new StringReader(paf));
          PafData[] data = reportFile.getIdentifierList();
          //Start a transaction
          obrepQueryConn = cp.acquireConnection(Config.getCfg()
             .getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), Config
             .getCfg().getDbUserName(), Config.getCfg().getDbPassword());
          // Auto-commit is turned off so that the reset and all slot updates are committed
          // together or rolled back together.
          obrepQueryConn.setAutoCommit(false);
          st = obrepQueryConn.createStatement();
          // Clear the slot of every mask currently marked as inserted
          String sql = new StringBuffer("UPDATE ").append(obrepDbName_)
             .append("..masks ").append("SET mask_slot_num =  ").append((-99))
             .append(" WHERE ").append(obrepDbName_)
             .append("..masks.ob_status = ")
             .append(DbbSqlUtils.sqlEscapedString(Mask.MASK_INSERTED))
             .toString();
          // This statement must run before the status change below, because both select rows by
          // the inserted status; in the reverse order the slot reset would match no rows.
          st.executeUpdate(sql);
          // Set those masks back to manufactured
          sql = new StringBuffer("UPDATE ").append(obrepDbName_)
             .append("..masks ").append("SET ob_status = ")
             .append(DbbSqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED))
             .append(" WHERE ").append(obrepDbName_)
             .append("..masks.ob_status = ")
             .append(DbbSqlUtils.sqlEscapedString(Mask.MASK_INSERTED))
             .toString();
          st.executeUpdate(sql);
          // Each INS.MASKn.ID entry must be followed directly by the entry that holds its slot,
          // read from data[i + 1]. An id entry placed last, or a next value that is not a number,
          // throws a RuntimeException, which rolls the transaction back below.
          for (int i = 0; i < data.length; i++)
          { //update the Masks table with the data
            name = data[i].getIdentifier();
            if (name.startsWith("INS.MASK") && name.endsWith(".ID"))
            { // get the mask id
              int start = -1;
              int end = -1;
              // start ends as the index of the last digit in the name. For INS.MASK3.ID that is 8,
              // and lastIndexOf('.') is 9, so slotStr is 3.
              for (int j = 0; j < name.length(); j++)
              {
                 char y = name.charAt(j);
                 if (java.lang.Character.isDigit(y))
                 {
                    start = j;
                 }
              }
              String slotStr = name.substring(start,
                 name.lastIndexOf('.'));
              int tmp = -1;
              System.out.println("Idx String " + slotStr);
              try {
                 tmp = new Integer(slotStr).intValue();
              }
              catch (NumberFormatException ne)
              {
                 ne.printStackTrace();
              }
              //update the slot no for the mask insertion, taken from the next parameter
              updateSlot(st, data[i].getValue(), new Integer(data[i + 1].getValue()).intValue());
           }
       }
       // Commit the changes
       obrepQueryConn.commit();
      }
      catch (SQLException e1)
      {
	   // Undoes the reset and any slot updates already run before the error is printed.
	   try {
	       obrepQueryConn.rollback();
	   }
	   catch (SQLException e2)
	   {
	      e2.printStackTrace();
	   }
	   e1.printStackTrace();
      }
      catch (IOException e2)
      {}
      catch (RuntimeException e3)
      {
	   // Runtime failures, such as a bad slot value, are rolled back the same way and then passed
	   // on to the caller.
	   if (obrepQueryConn != null)
	   {
	      try {
		  obrepQueryConn.rollback();
	      }
	      catch (SQLException e4)
	      {
		  e4.printStackTrace();
	      }
	   }
	   throw e3;
      }
      finally {
	   if (obrepQueryConn != null)
	   {
	      try {
		  // Auto-commit is restored before the connection goes back to the pool, so the next user
		  // of that pooled connection is not left inside this transaction.
		  obrepQueryConn.setAutoCommit(true);
		  st.close();
	      }
	      catch (SQLException ce)
	      {
		  /*do nothing*/}
	      cp.releaseConnection(obrepQueryConn);
	   }
      }
   }

    /** private method to do the  insertion of the slot information */
   private void updateSlot(Statement st, String maskId, int slot_no)
   throws SQLException
   {
      //Update the Masks table with the slotNo
      String sql = new StringBuffer("UPDATE ").append(obrepDbName_)
	 .append("..masks").append(" SET mask_slot_num = ").append(slot_no)
	 .append(" WHERE ").append(obrepDbName_).append("..masks.mask_id = ")
	 .append(DbbSqlUtils.sqlEscapedString(maskId)).toString();
      // Both updates run on the caller's statement, so they are part of receiveReport's
      // transaction; a mask id that matches no row changes nothing and raises no error.
      System.out.println(new StringBuffer("sql = ").append(sql).toString());
      st.executeUpdate(sql);
      //Set the ob_status to be 'I'
      sql = new StringBuffer("UPDATE ").append(obrepDbName_)
	 .append("..masks").append(" SET ob_status = 'I' ")
	 .append(" WHERE ").append(obrepDbName_).append("..masks.mask_id = ")
	 .append(DbbSqlUtils.sqlEscapedString(maskId)).toString();
      System.out.println(new StringBuffer("sql = ").append(sql).toString());
      st.executeUpdate(sql);
   }

    /** Method to update the parameter associated with the mask when it 
       was used.*/
   private void updateParameter(Statement st, String maskId, int slot_no,
      int param_index)
   throws SQLException,ObjectIOException,ObjectNotFoundException
   {
      //Get the list of od_id/ts_indexes for OBs using a mask
      Vector slots = new Vector();
      // Each masks row names a block, a template signature index and a parameter index where this
      // mask is used; ob_id is converted to the unique id that ObjectManager expects.
      String sql = new StringBuffer("SELECT ob_id, ts_index, param_index FROM masks WHERE mask_id = '")
	 .append(maskId).append("'").toString();
      System.out.println(new StringBuffer("sql = ").append(sql).toString());
      ResultSet rs = st.executeQuery(sql);
      while (rs.next())
      {
	  SlotInfo si = new SlotInfo();
	  si.ob_id = Config.getCfg().tableToUniqueId(rs.getLong("ob_id"),
	     ObservationBlock.class);
	  si.ts_index = rs.getInt("ts_index");
	  si.param_index = rs.getInt("param_index");
	  si.slot_no = slot_no;
	  slots.addElement(si);
      }
      // Load the block each row refers to
      ObjectManager om = ObjectManager.getObjectManager();
      for (int i = 0; i < slots.size(); i++)
      {
	  SlotInfo si = (SlotInfo) slots.elementAt(i);
	  // The block is looked up as a calibration block first and, if that is not found, as an
	  // observation block.
	  try {
	      si.cb = (CalibrationBlock) om.getBusObj(Media.PHASE2_DB,
		 si.ob_id, CalibrationBlock.class);
	  }
	  catch (ObjectNotFoundException e)
	  {
	      si.cb = (CalibrationBlock) om.getBusObj(Media.PHASE2_DB,
		 si.ob_id, ObservationBlock.class);
	  }
      }
      //build up the update for each one and execute it
      for (int i = 0; i < slots.size(); i++)
      {
	  SlotInfo si = (SlotInfo) slots.elementAt(i);
	  Parameter[] params;
	  TemplateSignature ts;

	  // An observation block carries its own signature; for any other block, the first signature
	  // of its description is used.
	  if ( si.cb instanceof ObservationBlock ) {
	      ts = ((ObservationBlock) si.cb).getTemplateSignature();
	  }
	  else {
	      ts = si.cb.getOd().getSignatures()[0];
	  }
	  params = ts.getParamList();
	  for (int j = 0; j < params.length; j++)
	  {
	      // The param_index argument picks the name to match. With 2, any parameter whose name
	      // contains INS.MASK2.NO matches, and the position of the last match replaces the row's
	      // stored index; with no match the stored index is kept.
	      if (params[j].getParameterName()
		 .indexOf(new StringBuffer("INS.MASK").append(param_index)
		 .append(".NO").toString()) != -1)
	      {
		  si.param_index = j;
	      }
	  }
	  // set the value                        
	  sql = new StringBuffer("UPDATE parameters SET value = ")
	     .append(DbbSqlUtils.sqlEscapedString(Integer.toString(si.slot_no)))
	     .append(" WHERE od_id = ")
	     .append(Config.getCfg().uniqueToTableId(si.ob_id))
	     .append(" AND ts_index = ").append(si.ts_index)
	     .append(" AND param_index = ").append(si.param_index)
	     .toString();
	  System.out.println(new StringBuffer("SQL = ").append(sql).toString());
          // The in-memory parameter receives the same slot value as the row, as text.
          params[si.param_index].setValue(Integer.toString(si.slot_no));
          st.executeUpdate(sql);
      }
   }

    /** Class to hold the information about the slot */
   private static class SlotInfo
   {
      /**
       * Unique id of the block, as returned by tableToUniqueId.
       */
      public long ob_id;
      public int ts_index;
      public int param_index;
      public int slot_no;
      /**
       * Block loaded in updateParameter, filled in only after every row has been read.
       */
      public CalibrationBlock cb;
   }
}
