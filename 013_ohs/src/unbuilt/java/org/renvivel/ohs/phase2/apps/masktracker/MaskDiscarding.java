/*
 * Builds mask discarding orders for selected observation blocks and applies the instrument's reply
 * to the database. generateOrder shows the text from getDiscardingReport in a confirmation dialog.
 * It then calls getDiscardingText, whose getMaskIdsString step refills the shared maskIdVec_ and
 * cannotDisc_ vectors; the collected ids are marked pending-discarded and the order is saved to a
 * file. receiveReport later parses a PAF reply, marks the listed bar codes discarded if they have
 * no slot, and fires a mask status change. Callers share one instance through getInstance, and
 * single-select mode limits eligible masks to the list given to setSelectedMaskList.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.MaskDBIO.IdInfo;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class MaskDiscarding extends MaskActionGenerator {
 
 /**
  * Database name for the observation block suffix, used to qualify the masks table in the update
  * SQL.
  */
 private static String obrepDbName_ = 
		Config.getCfg().getDbName(ObservationBlock.getSuffix()); 

 private static TextDisplayWidget log_ = new TextDisplayWidget("Report");
 private static MaskDiscarding instance_ = null;
 /**
  * Mask id strings, without duplicates, placed in the last order built; also the rows set to
  * pending-discarded.
  */
 private Vector maskIdVec_ = new Vector();
 /**
  * IdInfo entries seen while collecting that were not eligible; getMaskIdsString clears it,
  * getDiscardingReport only appends.
  */
 private Vector cannotDisc_ = new Vector();
 private String[] selectedMaskList_;
  
 private MaskDiscarding() {

 }
 
 public void setSelectedMaskList(String[] selectedMaskList) {
	 selectedMaskList_ = selectedMaskList;
 }

 /**
  * Exact string match; expects setSelectedMaskList to have been called first, since the array is
  * read without a null check.
  */
 public boolean inSelectedMaskList(String mask) {
	 for (int i=0; i<selectedMaskList_.length; i++) {
		 if (selectedMaskList_[i].equals(mask)) {
			 return true;
		 }
	 }
	 return false;
 }
 
  /**
   * Lazily creates the shared instance on first call; there is no synchronization.
   */
  public static MaskDiscarding getInstance() {
    if (instance_ == null)
      instance_ =  new MaskDiscarding();
    return instance_;
  }
 
 /**
  * Returns the order text, or "" when no queue view is selected, the user cancels, there are no OB
  * ids, or an ordinary exception occurs.
  */
 public String generateOrder(int maxNumOBs) {
   try {

    IcdVcsCfg cfg = IcdVcsCfg.getCfg();
    long[] obIdList = cfg.getSelections(maxNumOBs);   
    QueueView queueView  = MTViewManager.getInstance().getSelectedQueueView();
    if (queueView == null) return "";
    String question = 
       "Are you sure you to send a discarding order for " 
           + queueView.getQueue().getName() +" ?";
      
	  

   // The dialog body is the preview from getDiscardingReport, computed before the order itself is
   // built.
   SelectionDialog d = this.new SelectionDialog(
        queueView,
        question,
        "Mask Discarding",
        true,
        getDiscardingReport(obIdList),
        "Discarding Report Statistics");
	  
	 d.show();
	 int value = d.getValue();
	 // Only OK and CANCEL close the dialog here; only CANCEL returns early, so any other value
	 // goes on to build the order.
	 if ((value == JOptionPane.OK_OPTION) ||
		(value == JOptionPane.CANCEL_OPTION)) {
		d.setVisible(false);
		d.dispose();
	 }
	 
	 if (value == JOptionPane.CANCEL_OPTION) {
		return "";
	 }
      // This call refills maskIdVec_ and cannotDisc_, so it must run before the status update
      // below. It returns "" only for a null or empty id list, not when no mask is eligible.
      String obd = getDiscardingText(obIdList);
      if (obd.length() == 0) return "";
	   Instrument inst = InstrumentList.getInstance().getInstrument("VIMOS");
      // Marks every collected mask id as pending-discarded, tagged with the VIMOS instrument's
      // dummy naid.
      MaskQueueManager.setMaskRowStatus(
                    maskIdVec_, 
                    Mask.PENDING_DISCARDED,
                    ((MaskInstrument)inst).getDummyNaid() 
                  );
      // File name is the current ISO date-time plus ".mdo".
      saveFile(TextUtils.currentISODateTime()+".mdo", obd.toString());
      return obd.toString()  ;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      OutOfMemoryReport.showMessage();
		throw e;
    } catch (Exception e) {
      e.printStackTrace();
   }
   return "";
 }
 
  /**
   * Summarizes the last getMaskIdsString run: one mask id per line with a total, then any masks
   * that could not be discarded.
   */
  public String reportString() {
   StringBuffer naidReport = new StringBuffer();
   if (maskIdVec_.size() > 0)  {
    for (int i=0; i < maskIdVec_.size(); i++) {
     naidReport.append(maskIdVec_.elementAt(i) + "\n");
    }
    if (maskIdVec_.size() > 0) 
     naidReport.append("A total of " + maskIdVec_.size() +
		               " will be discarded for these ob's\n");
   } else {
    naidReport.append("No masks will be discarded for these ob's");
   }
   
   if (cannotDisc_.size() > 0)  {
     naidReport.append("The following Masks could not be discarded\n");
     naidReport.append("Mask Status must be MaskStored and have a valid mask id \n");
    for (int i=0; i < cannotDisc_.size(); i++) {
     naidReport.append(cannotDisc_.elementAt(i).toString()); 
     naidReport.append("\n");
    }
   }
   
   return naidReport.toString();
 }
 
 /**
  * Wraps a PAF block (header, one INS.MASKn.ID line per eligible mask, an empty TPL.FILE.DIRNAME)
  * inside an OBD built from the mask discarding template.
  */
 public String getDiscardingText(long[] idList) throws SQLException{
   if (idList == null || idList.length <=0) return "";
   StringBuffer paf = new StringBuffer();
   paf.append(ReportHeaders.generateDiscardingOrderHeader());
   paf.append(getMaskIdsString(idList));
   paf.append("\n");
   paf.append("TPL.FILE.DIRNAME" + "   "+ "\"\"");
   paf.append("\n");
   StringBuffer obd = new StringBuffer();
	obd.append(ReportHeaders.generateObdHeader());
   
	String body = ReportHeaders.getObdBody("Mask Discarding OB");
	obd.append(body);
	obd.append(ReportHeaders.generateMaskTemplate(
       "VIMOS_mmu_Discarding_order"));
   
   String pafStr = paf.toString();
   // The whole PAF text is escaped and embedded as one quoted SEQ.MDO value inside the OBD.
   obd.append("SEQ.MDO" + "\t\t" + "\""
                  + TextUtils.escapedString(pafStr) + "\"");

   return obd.toString(); 
 }
  /**
   * Builds a read-only preview. Unlike getMaskIdsString it does not clear the shared vectors, and
   * it removes duplicate IdInfo objects rather than duplicate id strings.
   */
  public String getDiscardingReport(long[] idList) throws SQLException{
   
   StringBuffer paf = new StringBuffer();
   Instrument inst = InstrumentList.getInstance().getInstrument("VIMOS");
   int totMasks = 0;
   Vector vecMaskIds = new Vector();
   for ( int i=0; i < idList.length; i++)  {
     IdInfo[] tmpMaskIds = MaskDBIO.getMaskIdsForOB(idList[i]);
     for (int j=0; j< tmpMaskIds.length; j++) {
       // A mask is eligible only if it is in the manufactured state and its id is not "-99".
       if (tmpMaskIds[j].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
                  !tmpMaskIds[j].getMaskId().equals("-99")) {
        // In single-select mode an eligible mask is kept only if its id is in the selected list.
        if (isSingleSelect()) {
          if (inSelectedMaskList(tmpMaskIds[j].getMaskId())) {
            if (!vecMaskIds.contains(tmpMaskIds[j]))
               vecMaskIds.addElement(tmpMaskIds[j]);
          }
        } else {
          if (!vecMaskIds.contains(tmpMaskIds[j])) {
            vecMaskIds.addElement(tmpMaskIds[j]);
          }
        } 
       } else {
         // Ineligible masks accumulate here across calls until getMaskIdsString clears the vector.
         cannotDisc_.addElement(tmpMaskIds[j]);
       }
    }
   }
   if (vecMaskIds.size() != 0) {
     IdInfo[] maskIds = new IdInfo[vecMaskIds.size()];
     vecMaskIds.copyInto(maskIds);
     for (int j=0; j < maskIds.length; j++) {
                // Each line holds the display status padded to 12 characters, the INS.MASKn.ID key
                // built from the adapter index, then mask id and name, separated by tabs.
                String status = TextUtils.padString(
                          Mask.getDisplayStatusValue(maskIds[j].getMaskStatus()),
                           12);
                paf.append(status);
                paf.append(" ");
		          paf.append("INS.MASK"+ maskIds[j].getAdpIndex()+".ID");
               paf.append("\t");
		         paf.append(maskIds[j].getMaskId());
		          paf.append("\t");
                        paf.append(maskIds[j].getMaskName());
	   
		          paf.append("\n");
        
	   }
      paf.append("A total of " + vecMaskIds.size() +
		               " masks will be discarded\n");   
   } else {
	   paf.append("No Masks will be discarded\n");
      paf.append("Masks need to have a mask status of MaskStored\nand have a valid barcode to be discarded\n");
   }
   return paf.toString();
 }
 
  /**
   * Clears both shared vectors, then for each OB collects the eligible masks by the same rules as
   * getDiscardingReport. Each mask id is emitted once across all OBs.
   */
  public String getMaskIdsString(long[] idList) throws SQLException{
   maskIdVec_.removeAllElements();
   cannotDisc_.removeAllElements();   
   StringBuffer paf = new StringBuffer();
   Instrument inst = InstrumentList.getInstance().getInstrument("VIMOS");
   int maxMaskCount = 0;
   int maxIndex = 0;
   int maskCount = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +
                   MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
   for ( int i=0; i < idList.length; i++)  {
      maxMaskCount = ((MaskInstrument)inst).getMaxMaskCount(); 
      IdInfo[] tmpMaskIds = MaskDBIO.getMaskIdsForOB(idList[i]);
      Vector vecMaskIds = new Vector();
      for (int j=0; j< tmpMaskIds.length; j++) {
			// Same eligibility test and single-select filter as the report, so the order matches
			// the preview.
			if (tmpMaskIds[j].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
                  !tmpMaskIds[j].getMaskId().equals("-99")) {
			  if (isSingleSelect()) {
				  if (inSelectedMaskList(tmpMaskIds[j].getMaskId())) {
 					  vecMaskIds.addElement(tmpMaskIds[j]);
				  }
			  } else {
				  vecMaskIds.addElement(tmpMaskIds[j]);
			  }
		  } else {
				   cannotDisc_.addElement(tmpMaskIds[j]);
		  }
		  
      }
      IdInfo[] maskIds = new IdInfo[vecMaskIds.size()];
      vecMaskIds.copyInto(maskIds);
	   for (int j=0; j < maskIds.length; j++) {
         // Deduplicates by id string, so a mask shared by two OBs appears once; e.g. adapter index
         // 3 and id 12345 give INS.MASK3.ID, two tabs, then "12345" in quotes.
         if (!maskIdVec_.contains(maskIds[j].getMaskId())) {
          maskIdVec_.addElement(maskIds[j].getMaskId());
		    paf.append("INS.MASK"+ maskIds[j].getAdpIndex() + ".ID");
          paf.append("\t\t\"");
		    paf.append(maskIds[j].getMaskId());
		    paf.append("\"");
		    paf.append("\n");
        
       }
	   }
   }
   return paf.toString();
 }
  
  /**
   * Only identifiers shaped INS.MASK*.ID are read; their values are SQL-escaped and joined with
   * commas into an IN list.
   */
  public void receiveReport(String report) {
	  System.out.println("$$$$$$$$$ Mask Discarding Report sent " + report);
    try {
    MaskInstrument inst =
			(MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");

     PafFile paf = new PafFile(new StringReader(report));
     PafData[] pd = paf.getIdentifierList();
     StringBuffer sb = new StringBuffer();
     for (int j=0;j<pd.length;j++) {
       
       String name = pd[j].getIdentifier();
       System.out.println("Name = " + name);
       if (name.startsWith("INS.MASK") && name.endsWith(".ID")) {
				  if (sb.length() > 0) sb.append(',');
				  sb.append(SqlUtils.sqlEscapedString(String.valueOf(pd[j].getValue())));
         
			 }
     }
       
     // With no mask ids the method returns here, so no update runs and no change event is fired.
     if (sb.length() == 0) return; 
     String maskIdList = sb.toString();    

	    // only masks no longer assigned to a slot (-99) are marked as discarded
	    String sql ="UPDATE "+obrepDbName_+"..masks set " +
			        obrepDbName_+"..masks.mask_status = "+
			        SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED)+
			" WHERE "+obrepDbName_+"..masks.bar_code in (" + maskIdList+")"+
			" AND "+obrepDbName_+"..masks.mask_slot_num = "+(-99);
	    // SQL and parse errors are only printed, so execution reaches the event below even when
	    // the update failed.
	    executeUpdate(sql);
	} catch (SQLException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	MaskQueueManager.fireMaskPropertyChange(new MaskEvent(
		"MaskStatus",Mask.MASK_DISCARDED));
   }
  
  /**
   * Runs one update on a pooled connection for the observation block database; the statement is
   * closed quietly so the connection is always returned to the pool.
   */
  private void executeUpdate(String sql) throws SQLException {
	ConnectionPool pool = ConnectionPool.getPool();
	Connection conn = null;
	Statement stmt=null;
	try {
		conn = pool.acquireConnection(
				Config.getCfg().getUrl(ObservationBlock.getSuffix()), 
				Config.getCfg().getDbUserName(), 
				Config.getCfg().getDbPassword());
	    stmt = conn.createStatement();
	    stmt.executeUpdate(sql);
	} finally {
		if (conn != null) {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException e) {}
			}
			pool.releaseConnection(conn);
	    }
	}
  }
}
