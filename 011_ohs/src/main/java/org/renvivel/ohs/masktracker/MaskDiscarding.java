package org.renvivel.ohs.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.ot.util.DBUtil;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**  Class to handle mask discarding */
public class MaskDiscarding extends MaskActionGenerator
{
 /**
  * Resolved once when the class loads. Every statement built here prefixes the table as
  * "<name>..masks".
  */
 private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix()); 

 private static MaskDiscarding instance_ = null;

 private MaskDiscarding() 
 {}

/**
 * Creates the single instance on the first call. Later calls return that same object.
 */
public static MaskDiscarding getInstance()
{
   if (instance_ == null)
   {
      instance_ = new MaskDiscarding();
   }
   return instance_;
}

 /** Method to create an ObservationDescription for the Scripting
    * Environment. */
   public String generateOrder(int runId)
   {
      System.out.println("$$$$$$$$$ Mask Discarding Order requested");
      try {
	  //get the latest mask status
	  Updater.propagateMaskInfo(); 
	  // Call OTOB. Return what the user has checked 
	  OTOBChecker checker = new OTOBChecker(runId);
	  // Blocks this thread until the checker has run on the Swing event thread, so getOBs below
	  // sees the user's selection.
	  SwingUtilities.invokeAndWait(checker);
	  CalibrationBlock[] obs = checker.getOBs();
	  // Now handle the list of OBs returned from OTOB
	  if (obs != null && obs.length > 0)
	  {
	     // The instrument comes from the first OB only. It is later cast to MaskInstrument to get
	     // the dummy naid.
	     Instrument ins = InstrumentList
		.getInstance().getInstrument(obs[0].getOd().getInstrument());
	     StringBuffer body = new StringBuffer();
	     // Create the PAF file
	     body.append(ReportHeaders.generateDiscardingOrderHeader());
	     // Read through the OBs and get the masks used.
	     // Only want one instance of each mask
	     Vector maskIds = new Vector();
	     for (int i = 0; i < obs.length; i++)
	     {
		MaskActionGenerator.IdInfo idInfo[] = null;
		idInfo = getMaskIdsForOB(obs[i].getId());
		for (int k = 0; k < idInfo.length; k++)
		{
		   // Each mask id is written once, even when several OBs share it. The first OB listing an
		   // id decides its INS.MASKn index.
		   if (!maskIds.contains(idInfo[k].maskId_))
		   {
		      maskIds.addElement(idInfo[k].maskId_);
		      int maskNo = getIndexString(idInfo[k].paramName_);
		      // For a parameter index of 3 this writes INS.MASK3.ID, two tabs, then the quoted id.
		      body.append(new StringBuffer("INS.MASK").append(maskNo).append(".ID")
			 .toString());
		      body.append("\t\t\"");
		      body.append(idInfo[k].maskId_);
		      body.append("\"");
		      body.append("\n");
		   }
		}
	     }
	     //Add a termination
	     body.append("\n");
	     body.append("TPL.FILE.DIRNAME   \"\"");
	     body.append("\n");
	     StringBuffer xmlReport = new StringBuffer();;
	     xmlReport.append(ReportHeaders.generateObdHeader());
	     xmlReport.append(ReportHeaders.getObdBody("Mask Discarding OB"));
	     xmlReport.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Discarding_order"));
	     String pafString = body.toString();
	     // The whole PAF text is escaped and embedded as the quoted value of SEQ.MDO in the OBD.
	     xmlReport.append("SEQ.MDO\t\t\"")
		.append(TextUtils.escapedString(pafString)).append("\"");
	     System.out.println("String = " + xmlReport.toString());
	     // Mark the ordered masks as pending discarding
	     DBUtil.setMaskRowStatus(maskIds, Mask.PENDING_DISCARDED,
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
	   // Unlike the other failures, which are only logged, this one is shown to the user and
	   // rethrown.
	   er.printStackTrace();
	   OutOfMemoryReport.showMessage();
	   throw er;
	}
	// Returned when nothing was selected or any exception was caught.
	return "";
    }

   /**
    *  Method to update the database after the discarding PAF is returned. 
    *  Remove specified slots from the masks table
    */    
   public void receiveReport(String paf)
   {
      System.out.println("$$$$$$$$$ Mask Discarding Report sent " + paf);
      Updater.propagateMaskInfo();
      //Extract the mask ids and remove those masks from the
      // masks table.
      try {
	  // Only identifiers starting with INS.MASK and ending with .ID are used. Their values are
	  // escaped and joined with commas into an IN list, e.g. 'a','b'.
	  PafFile reportFile = new PafFile(new StringReader(paf));
	  PafData[] data = reportFile.getIdentifierList();
	  StringBuffer maskIdString = new StringBuffer();
	  Vector maskids = new Vector();
	  for (int i = 0; i < data.length; i++)
	  {
	     String item = data[i].getIdentifier();
	     System.out.println("Name = " + item);
	     if (item.startsWith("INS.MASK") && item.endsWith(".ID"))
	     {
		// get the mask id
		if (maskIdString.length() > 0)
		{
		   maskIdString.append(',');
		}
		maskIdString.append(DbbSqlUtils.sqlEscapedString(data[i].getValue()));
	     }
	  }
	  //If there were no mask ids then don't
	  // try and do a deletion
	  if (maskIdString.length() == 0)
	  {
	     return;
	  }
	  // Remove the rows from the database
	  String removeRows = new StringBuffer("DELETE FROM ").append(obrepDbName_)
	     .append("..masks WHERE ").append(obrepDbName_)
	     .append("..masks.mask_id IN (").append(maskIdString.toString())
	     .append(")").append(" AND ").append(obrepDbName_)
	     .append("..masks.mask_slot_num = ").append((-99))
	     .toString();
	  executeUpdate(removeRows);

      }
      catch (SQLException e1)
      {
	   e1.printStackTrace();
      }			
      catch (IOException e2)
      {
	  e2.printStackTrace();
      }
   }

    /** Method to execute the given SQL */
   private void executeUpdate(String sql)
   throws SQLException
   {
      // The connection goes back to the pool in finally, even when the update throws. Errors from
      // the update reach the caller. Errors from closing the statement are ignored.
      ConnectionPool cp = ConnectionPool.getPool();
      Statement st = null;
      Connection obrepQueryConn = null;
      try {
	   obrepQueryConn = cp.acquireConnection(Config.getCfg()
	      .getUrl(ObservationBlock.getSuffix()), Config.getCfg()
	      .getDbUserName(), Config.getCfg().getDbPassword());
	  st = obrepQueryConn.createStatement();
	  System.out.println(new StringBuffer("sql = ").append(sql).toString());
	  st.executeUpdate(sql);
      }
      finally {
	   if (obrepQueryConn != null)
	   {
	      try {
		  st.close();
	      }
	      catch (SQLException ce)
	      {
		  /*do nothing*/}
	      cp.releaseConnection(obrepQueryConn);
	   }
      }
   }
}
