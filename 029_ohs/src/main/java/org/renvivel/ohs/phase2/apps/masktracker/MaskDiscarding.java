/*
 * Builds, confirms and completes mask discarding orders for the observation blocks selected in the
 * current queue. generateOrder first builds a statistics report with getDiscardingReport and shows
 * it in a confirmation dialog. It then builds the order text with getDiscardingText, whose call to
 * getMaskIdsString refills maskIdVec_ and cannotDisc_, and marks those masks pending discarded.
 * When the order's report comes back, receiveReport reads the mask ids from it and sets the
 * matching masks to discarded through executeUpdate. The shared singleton holds the selected mask
 * list and single-select flag set by the queue view, so both report and order can be limited to
 * the user's chosen masks.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;
import org.renvivel.ohs.utilities.TextUtils;

public class MaskDiscarding extends MaskActionGenerator {

  /**
   * Database name used to qualify the masks table in the UPDATE built by receiveReport; it is read
   * once, when the class loads.
   */
  private static String obrepDbName_ = 
    Config.getCfg().getDbName(ObservationBlock.getSuffix()); 

  private static TextDisplayWidget log_ = 
    new TextDisplayWidget("Report");  

  /**
   * Single shared instance, so the queue view and every caller of getInstance see the same mask
   * list, flags and result vectors.
   */
  private static MaskDiscarding instance_ = null;
  /**
   * Mask ids put into the last order, refilled by getMaskIdsString; generateOrder marks exactly
   * these as pending discarded and reportString lists them.
   */
  private Vector maskIdVec_ = new Vector();
  /**
   * Entries skipped because they are not manufactured or carry the id "-99". Both report builders
   * append here, but only getMaskIdsString clears it, so entries persist until then.
   */
  private Vector cannotDisc_ = new Vector();

  /**
   * Button indices as returned by the dialog, matching buttons_: 0 is Yes and 2 is Report.
   */
  private final static int YES_OPTION = 0;
  private final static int NO_OPTION = 1;
  private final static int CANCEL_OPTION = 1;
  private final static int REPORT_OPTION = 2;

  private String[] buttons_ = 
  {"Yes", "No", "Report"};

  /**
   * Mask ids chosen in the queue table, consulted only when single-select mode is on.
   */
  private String[] selectedMaskList_;
  
  private MaskDiscarding() {
  }

  public void setSelectedMaskList(String[] selectedMaskList) {
    selectedMaskList_ = selectedMaskList;
  }
  
  /**
   * Linear search by string equality, returning false for an empty array; the list must have been
   * set first, as it is iterated without a null check.
   */
  public boolean inSelectedMaskList(String examine) {
    boolean in = false;
    for (int i = 0; i < selectedMaskList_.length; i++) {
      if (selectedMaskList_[i].equals(examine)) {
	in = true;
	break;
      }
    }
    return in;
  }

  public static MaskDiscarding getInstance() {
    if (instance_ == null) 
      instance_ = new MaskDiscarding();
    return instance_;
  }

  /**
   * Returns the order text to send, or an empty string when no queue view is selected, Report was
   * pressed, no order text results, or any exception other than OutOfMemoryError occurs.
   */
  public String generateOrder(int seq) {
    try {
      
      // Observation block ids selected for this sequence number; they drive both the dialog report
      // and the order.
      long[] selections = 
	IcdVcsCfg.getCfg().getSelections(seq);
      
      QueueView maskQueueView = 
	MTViewManager.getInstance().getSelectedQueueView();
      if (maskQueueView == null) 
	return "";
      
      String functionName = "Are you sure you to send a discarding order for "+
	                     maskQueueView.getQueue().getName()+" ?";
      
      SelectionDialog dialog = new SelectionDialog(this, maskQueueView, 
						   functionName, "Mask Discarding", 
						   true, getDiscardingReport(selections),
						   "Discarding Report Statistics");

      dialog.show();

      int val = dialog.getValue();
      if (val == YES_OPTION || val == REPORT_OPTION) {
	dialog.setVisible(false);
	dialog.dispose();
      }

      // Report only shows the statistics, so nothing is sent and no status changes.
      if( val == REPORT_OPTION) 
	return "";

      // Must run before the status update below, since it refills maskIdVec_ with the masks that
      // update touches.
      String textToSend = getDiscardingText(selections);
      if (textToSend.length() == 0)
	return "";
 
      Instrument instrument_ = 
	InstrumentList.getInstance().getInstrument("VIMOS");
      
      // Marks each mask id of the order as pending discarded; the dummy id comes from the
      // instrument, so the lookup must return a MaskInstrument or the cast fails.
      DBUtil.setMaskRowStatus(maskIdVec_, Mask.PENDING_DISCARDED, 
			      ((MaskInstrument)instrument_).getDummyNaid());

      return textToSend.toString();
    } catch (OutOfMemoryError ome) {
      ome.printStackTrace();
      OutOfMemoryReport.showMessage();  
      throw ome;
    } catch (Exception e) {
      e.printStackTrace();
      return ""; 
    }
  }
  
  /**
   * Summarises whatever getMaskIdsString and getDiscardingReport left in maskIdVec_ and
   * cannotDisc_ most recently.
   */
  public String reportString() {
    StringBuffer buf = new StringBuffer();
    if (maskIdVec_.size() > 0) {
      for (int i = 0; i < maskIdVec_.size(); i++) {
	buf.append(maskIdVec_.elementAt(i)+"\n");
      }
      if (maskIdVec_.size() > 0) {
	buf.append("A total of "+maskIdVec_.size()+" will be discarded for these ob's\n");
      }
    }
    else  {
      buf.append("No masks will be discarded for these ob's");
    }
  

    // If any masks couldn't be discarded
    if (cannotDisc_.size() > 0) {
      buf.append("The following Masks could not be discarded\n");
      buf.append("Mask Status must be MaskStored and have a valid mask id \n");
      for (int i = 0; i < cannotDisc_.size(); i++) {
	buf.append(cannotDisc_.elementAt(i).toString());
	buf.append("\n");
      }
    }

    return buf.toString();

  }

  /**
   * The inner sequence text (discarding header, one INS.MASKn.ID line per mask, an empty template
   * directory) is escaped and stored as the single SEQ.MDO value after the OBD header, body and
   * template. Null or empty selections give an empty string, which generateOrder treats as nothing
   * to send.
   */
  public String getDiscardingText(long[] selections) throws SQLException {

    if (selections == null || selections.length <= 0) 
      return "";

    StringBuffer buf = new StringBuffer();
    
    buf.append(ReportHeaders.generateDiscardingOrderHeader());
    
    // Generate values
    String sl = getMaskIdsString(selections);
    buf.append(sl);
    
    buf.append("\n");
    buf.append("TPL.FILE.DIRNAME   \"\"");
    buf.append("\n");

    StringBuffer formatBuf = new StringBuffer();

    formatBuf.append(ReportHeaders.generateObdHeader());
    formatBuf.append(ReportHeaders.getObdBody("Mask Discarding OB"));
    String obsBlockDescriptor = "VIMOS_mmu_Discarding_order";
    formatBuf.append(ReportHeaders.generateMaskTemplate(obsBlockDescriptor));
    
    String seqText = buf.toString();
    formatBuf.append("SEQ.MDO\t\t\""+TextUtils.escapedString(seqText)+"\"");

    return formatBuf.toString();
 
  }

  /**
   * Builds the confirmation dialog text: each kept mask gets one line with its display status
   * padded to 12 characters, then the INS.MASKn.ID keyword, mask id and mask name separated by
   * tabs, followed by a total count.
   */
  public String getDiscardingReport(long[] selections) throws SQLException {
    StringBuffer buf = new StringBuffer();
    int adpIndexCount = 0;

    Instrument instrument_ = 
      InstrumentList.getInstance().getInstrument("VIMOS");

    Vector removeAdpIndexes = new Vector();
    for (int i = 0; i < selections.length; i ++) {
      MaskDBIO.IdInfo[] info =
	MaskDBIO.getMaskIdsForOB(selections[i]);
      for (int j = 0; j < info.length; j++) {
	
	// Only manufactured masks with an id other than "-99" qualify; the rest go to cannotDisc_ for
	// reportString.
	if (!info[j].getMaskStatus().equals(Mask.MASK_MANUFACTURED) || 
	    info[j].getMaskId().equals("-99"))
	  {
	    cannotDisc_.addElement(info[j]);
	    continue;
	  }

	// In single-select mode only masks in selectedMaskList_ are kept; otherwise every qualifying
	// mask is. A mask returned for several blocks is listed once, as contains compares entries
	// with equals.
	if (isSingleSelect()) {
	  if (inSelectedMaskList(info[j].getMaskId())) {
	    if( removeAdpIndexes.contains(info[j]) ) continue;
	    removeAdpIndexes.addElement(info[j]);
	  }
	} else {
	  if( removeAdpIndexes.contains(info[j]) ) continue;
	  removeAdpIndexes.addElement(info[j]);
	}
      }
    }

    if (removeAdpIndexes.size() != 0) {
      MaskDBIO.IdInfo[] selections_ = 
	new MaskDBIO.IdInfo[removeAdpIndexes.size()];
      
      removeAdpIndexes.copyInto(selections_);
      
      for (int i = 0; i < selections_.length; i++) {
	String status = Mask.getDisplayStatusValue(selections_[i].getMaskStatus());
	buf.append(TextUtils.padString(status, 12));
	buf.append(" ");
	buf.append("INS.MASK"+selections_[i].getAdpIndex()+".ID");
	buf.append("\t");
	buf.append(selections_[i].getMaskId());
	buf.append("\t");
	buf.append(selections_[i].getMaskName());
	buf.append("\n");
      }
      buf.append("A total of "+removeAdpIndexes.size()+" masks will be discarded\n");
    }
    else {
      buf.append("No Masks will be discarded\n");
      buf.append("Masks need to have a mask status of MaskStored\n"+
		 "and have a valid barcode to be discarded\n");

    }
    return buf.toString();
  }

  /**
   * Clears both vectors, then writes one order line per qualifying mask of each block, using the
   * same status, id and selection filters as getDiscardingReport. For example, a mask whose
   * getAdpIndex is 2 and id is 4711 yields INS.MASK2.ID, two tabs, then "4711" in quotes.
   */
  public String getMaskIdsString(long[] selections) throws SQLException {
    
    maskIdVec_.removeAllElements();
    cannotDisc_.removeAllElements();
    
    StringBuffer buf = new StringBuffer();
    Instrument instrument_ = 
      InstrumentList.getInstance().getInstrument("VIMOS");
    int i = 0;
    int max = 0;
    
    int numInst = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +
                  MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
    
    for (int p = 0; p < selections.length; p++) {
      max = ((MaskInstrument)instrument_).getMaxMaskCount();
      MaskDBIO.IdInfo[] idInfo = MaskDBIO.getMaskIdsForOB(selections[p]);
      
      
      Vector subVector = new Vector();
      //  Take out all the MaskManufactured removable masks 
      for (int j = 0; j < idInfo.length; j++) {
	
	if (!idInfo[j].getMaskStatus().equals(Mask.MASK_MANUFACTURED) || 
	    idInfo[j].getMaskId().equals("-99"))
	  {
	    cannotDisc_.addElement(idInfo[j]);
	    continue;
	  }
	
	if (isSingleSelect()) {
	  if (inSelectedMaskList(idInfo[j].getMaskId())) {
	    subVector.addElement(idInfo[j]);
	  }
	} else {
	  subVector.addElement(idInfo[j]);
	}

      }

      // Removed all non-MASK_MANUFACTURED from vector
      idInfo = new MaskDBIO.IdInfo[subVector.size()];
      subVector.copyInto(idInfo);
          
      
      for (int j = 0; j < idInfo.length; j++) {

          // Duplicates are dropped by mask id across all blocks, so an id shared by two blocks
          // appears once in the order and in maskIdVec_.
          if (maskIdVec_.contains(idInfo[j].getMaskId()))
            continue;

          maskIdVec_.addElement(idInfo[j].getMaskId());      
          buf.append("INS.MASK"+idInfo[j].getAdpIndex()+".ID");
          buf.append("\t\t\"");
          buf.append(idInfo[j].getMaskId());
          buf.append("\"");
          buf.append("\n");
      }
    }

    return buf.toString();
  }

  /**
   * Parses the returned report as PAF text; the value of every identifier starting INS.MASK and
   * ending .ID is SQL-escaped and joined with commas into the IN list. If no ids are found it
   * returns without firing an event; otherwise the status change event fires even when parsing or
   * the update threw, since those errors are only printed.
   */
  public void receiveReport(String report) {

    System.out.println("$$$$$$$$$ Mask Discarding Report sent "+
		       report );

    try {

      MaskInstrument instrument_ =
	(MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");

      PafFile pafFile = new PafFile(new StringReader(report));
      PafData[] pafParams = pafFile.getIdentifierList();
      StringBuffer barCodesBuf = new StringBuffer();


      for (int i = 0; i < pafParams.length; i++) {
	String name = pafParams[i].getIdentifier();
	System.out.println("Name = "+name );
	if (name.startsWith("INS.MASK") && name.endsWith(".ID") ) {
	  String maskId = pafParams[i].getValue();
	  if (barCodesBuf.length() > 0) {
	    barCodesBuf.append(',');
	  }
	  barCodesBuf.append(SqlUtils.sqlEscapedString(maskId));
	}
      }

      if (barCodesBuf.length() == 0) return;
 
      String barCodeString = barCodesBuf.toString(); 

      StringBuffer updateSql = new StringBuffer();
      // The table is written as database..masks, and only rows whose bar code is in the list and
      // whose slot number is -99 are set to discarded.
      updateSql.append("UPDATE ");
      updateSql.append(obrepDbName_);
      updateSql.append("..masks ");
      updateSql.append("set "+obrepDbName_);
      updateSql.append("..masks.mask_status = ");
      updateSql.append(SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED));
      updateSql.append(" WHERE "+obrepDbName_);
      updateSql.append("..masks.bar_code in (");
      updateSql.append(barCodeString);
      updateSql.append(")");
      updateSql.append(" AND "+obrepDbName_);
      updateSql.append("..masks.mask_slot_num = ");
      updateSql.append(-99);


      // Now Update the Row
      executeUpdate(updateSql.toString());

    } catch (SQLException sqe) {
      sqe.printStackTrace();
    } catch (IOException sqe) {
      sqe.printStackTrace();
    }

    DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus", 
						Mask.MASK_DISCARDED));

  } 

  /**
   * Runs one SQL update on a pooled connection to the observation block database; SQL errors
   * propagate to the caller. Whenever a connection was acquired, the finally block closes the
   * statement, ignoring close errors, and returns the connection to the pool.
   */
  private void executeUpdate(String sql) throws SQLException {
    ConnectionPool cPool = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    try {
      conn = cPool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
				     Config.getCfg().getDbUserName(),
				     Config.getCfg().getDbPassword());

      stmt = conn.createStatement();
      System.out.println("sql = "+sql);
      stmt.executeUpdate(sql);
      
    } finally {
      if (conn != null) {
	try {
          stmt.close();
        } catch (SQLException ex) {
        }
        cPool.releaseConnection(conn);
        
      }
    }
  }

}
