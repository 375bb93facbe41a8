/*
 * Builds mask manufacturing orders for observation and calibration blocks that use mask
 * instruments, and records the manufacturing results reported back. generateOrder checks the
 * blocks on the Swing thread and keeps one block per distinct mask naid set. It then runs
 * optimiseMaskManufacturing once as a dry run to fill naidAdpList_ for the confirmation report,
 * and runs it again after confirmation to mark masks pending and build OBD text. Mask status comes
 * from the masks and obsblk_masks tables through pooled connections. receiveReport sets the
 * manufactured status by bar code from a returned PAF report. One shared instance holds the user's
 * selection and the last run's results, so each run overwrites what the previous one left.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;
import org.renvivel.ohs.utilities.TextUtils;

public class MaskManufacturing extends MaskActionGenerator
{
  /**
   * Database name used as the prefix of every table in this class's SQL, in the form name..table;
   * it is resolved once, when the class loads.
   */
  private static String obrepDbName_ = Config.getCfg().
      getDbName(ObservationBlock.getSuffix());
  private PafData[]  identifierList_;
  private static MaskManufacturing instance_ = null;
  private int MAX_CABINETS = 10;
  private static Category stdlog_ = Category.getInstance(ConnectionPool.class);
  private boolean debug_ = false;
  private static TextDisplayWidget log_ = new TextDisplayWidget("Report");   
    
  private String    defaultAdpData_ = 
  "PAF.HDR.START\n"+
      "PAF.TYPE \"paramfile\" ;\n"+
      "PAF.ID \"3277996668361\" ;\n"+
      "PAF.NAME \"ThisIsADummyAdm.adm\" ;\n"+
      "PAF.DESC \"ADM:\" ;\n"+
      "PAF.CRTE.NAME \"gbr2adm.awk\" ;\n"+
      "PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n"+
      "PAF.LCHG.NAME \" ;\" ;\n"+
      "PAF.LCHG.DAYTIM \" ;\" ;\n"+
      "PAF.CHCK.NAME \" ;\" ;\n"+
      "PAF.CHCK.DAYTIM\" ;\" ;\n"+
      "PAF.CHCK.CHECKSUM \"00000\" ;\n"+
      "PAF.HDR.END\n"+
      "TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n";


  /**
   * Naids chosen by the user; consulted only while the inherited isSingleSelect() is true, and
   * null until setSelectedNaidList is called.
   */
  private String[] selectedNaidList_;

  /**
   * list of naid-adp entries to be manufactured
   */
  private Vector naidAdpList_ = new Vector();
  /**
   * Naids whose status kept them out of the last optimiseMaskManufacturing run; cleared at the
   * start of each run, like naidAdpList_.
   */
  private Vector  cannotMan_ = new Vector(); 
  private Vector naidList_ = new Vector();

  private String buttons_[] =  
                    {"Yes", 
                    "No", 
                     "Report"  };


  /**
   * Private so that getInstance is the only way to obtain the object.
   */
  private MaskManufacturing()
  {
  }

  /**
   * Keeps the caller's array itself rather than a copy; it must be set before any single-select
   * run, because inSelectedNaidList reads its length.
   */
  public void setSelectedNaidList(String[] naids)
  {
      selectedNaidList_ = naids;
  }

  /**
   * Linear search for an exact string match in selectedNaidList_; returns false when no entry
   * matches.
   */
  public boolean inSelectedNaidList(String naid)
  {
      System.out.println(">>>>>>>>>>>>> Selected Naid List"+selectedNaidList_.length);
      for(int i=0; i<selectedNaidList_.length; i++)
      {
          System.out.println(">>>>>>>>>>>>> Selected Naid List"+selectedNaidList_[i]);
          if(selectedNaidList_[i].equals(naid))
              return true;
      }
      return false;

  }

  /**
   * Creates the instance on the first call and returns that same object afterwards, so the lists
   * held in its fields are shared by every caller.
   */
  public static MaskManufacturing getInstance()
  {
    if(instance_ == null)
      instance_ = new MaskManufacturing();
    return instance_;
  }


  /**
   * Returns the OBD text of the order, or "" when no queue view is selected, the user cancels, or
   * any handled failure occurs.
   */
  public String generateOrder(int ob_id)
  {
      int stored=0;
      try {
          //Ensure that the ob has reached the correct state
          OTOBChecker checker = new OTOBChecker(ob_id,
                                                true,
                                                Mask.PENDING_MANUFACTURED);

          // invokeAndWait blocks until the checker has run on the event dispatch thread, so this
          // method must not be called from that thread (Swing throws an Error in that case), and
          // getOBs below sees the checker's finished result.
          SwingUtilities.invokeAndWait(checker);

          CalibrationBlock[] obs = checker.getOBs();
          
          //If we don't discard identical masks we will count the total per ob 
          //i.e. if an ob has N quadrants with identical masks they will count as N masks per ob     
          
          CalibrationBlock[] identicalMaskObs = getIdenticalMaskObs(obs);
          // Read here only so that the storage-cabinet warning can show the current total.
          stored  = MaskDBIO.getMaskStoredCount();
   
          StringBuffer reportBuf = new StringBuffer();
          // Dry run with report=true: it refills naidAdpList_ and changes no mask status unless
          // debug_ is set; if the cabinet limit is exceeded, the report text is empty.
          reportBuf.append(getNaidsForMasks(obs));
          QueueView selQView = MTViewManager.getInstance().getSelectedQueueView();

  	      // Returns before any dialog is shown or order is made when no queue is selected.
  	      if(selQView == null)
              return "";

       
  	      String msg =  "Are you sure you to send a manufacturing order for "+
                        selQView.getQueue().getName()+" ?";

  	      SelectionDialog dialog = 
          new SelectionDialog(this,
                              selQView,
                              msg,
                              "Mask Manufacturing",
		                      true,
                              reportBuf.toString(),
                              "Manufacturing Report Statistics");

  	 
      
          dialog.show();
          int selected_button = dialog.getValue();
          // Both the Yes and Cancel results close and dispose of the dialog; only Cancel leaves
          // without ordering.
          if(selected_button == JOptionPane.YES_OPTION ||
             selected_button == JOptionPane.CANCEL_OPTION   )
          {
              dialog.setVisible(false);
              dialog.dispose();
          }
          
          
          if(selected_button == JOptionPane.CANCEL_OPTION)
          {
              return "";
          }
        // The dialog's No button gives CANCEL_OPTION, so only Yes reaches the order.
        return optimiseMaskManufacturing(identicalMaskObs,false);
      }
      catch(InterruptedException ie)
      {
          ie.printStackTrace();
      }
      catch(InvocationTargetException ive)
      {
          ive.printStackTrace();
      }
      catch(StorageCabinetFullException cfe)
      {
          JOptionPane.showMessageDialog(null,
                                        " Too many masks to fit in the storage cabinet "
                                        +"\nThe total that is currently stored is "
                                        +stored+"\n"
                                        +" Total number of maks stored and inserted and the number "+"\n"
                                        +" you wish to manufacture exceed the storage space "+" in the MMU room", 
                                        "Too many masks Error",
                                        JOptionPane.WARNING_MESSAGE);
      }
      catch(SQLException sqe)
      {
              sqe.printStackTrace();
          }
          catch(IOException ioe)
          {
              ioe.printStackTrace();
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }
          catch(OutOfMemoryError oe)
          {
              // The message is shown first, and the error is then rethrown so that it still
              // reaches the callers.
              oe.printStackTrace();
              OutOfMemoryReport.showMessage();
              throw oe;
          }
          // Reached after every caught exception except OutOfMemoryError.
          return "";
      }
    
      
      /**
       * Obs can match to 1 or more obs since each observation can have more than quadrant
       * 
       * @param obs
       * @return the obs whose set of mask naids has not been seen before
       */
      private CalibrationBlock[] getIdenticalMaskObs(CalibrationBlock[] obs)
      {
          // Keeps the first block for each distinct MaskNaidInfo, in input order. For example,
          // blocks A, B and C with naid arrays [n1,n2], [n1,n2] and [n3] give A and C.
          Vector retvec = new Vector(); 
          Vector naidInfoVec = new Vector();
          for(int index=0; index<obs.length; index++)
          {
        	  // uniqueToTableId turns the block id into the ob_id key used by obsblk_masks.
        	  MaskNaidInfo mni = getNaidInfo(Config.getCfg().uniqueToTableId(obs[index].getId()));
        	  boolean found = false;
        	  // A manual loop is used because MaskNaidInfo.equals(MaskNaidInfo) overloads
        	  // Object.equals rather than overriding it, so Vector.contains would compare by
        	  // identity only.
        	  for(int j=0; j<naidInfoVec.size(); j++)
        	  {
        		  if(((MaskNaidInfo)naidInfoVec.elementAt(j)).equals(mni))
        		  {
        			  found = true;
        			  break;
        		  }
        	  }
        	  if(!found)
              {
        		  retvec.addElement(obs[index]);
        		  naidInfoVec.addElement(mni);
              }
          }
              
          obs = new CalibrationBlock[retvec.size()];
          retvec.copyInto(obs);
 
          return obs;
      }


      /**
       * Fetch the list of naids for an observation
       *
       * return a list of naids that require masks to be manufactured
       */
      private String[] getNaidList(CalibrationBlock[] obs) throws IOException
      {
          // Works on the deduplicated blocks and collects each qualifying naid once, in the order
          // it is first met.
          CalibrationBlock[] nObs =  getIdenticalMaskObs(obs);
          Parameter[] pList = null;
          Vector maskList = new Vector();
          if(nObs != null && nObs.length > 0)
          {
              for(int i=0; i<nObs.length; i++)
              {
                  ObservationBlock ob= null;
                  CalibrationBlock cb = null;
                  int tsIndex = 0;
                  // An ObservationBlock uses its own template signature with ts_index 0; any other
                  // block uses the first signature of its Od with ts_index 1.
                  if(nObs[i] instanceof ObservationBlock)
                  {
                      ob = ((ObservationBlock)nObs[i]);
                      pList = ob.getTemplateSignature().getParamList();
                      tsIndex = 0;

                  }
                  else if(nObs[i] instanceof CalibrationBlock)
                  {
                      cb = nObs[i];
                      TemplateSignature[] tsArray = cb.getOd().getSignatures();
                      pList = tsArray[0].getParamList();
                      tsIndex = 1;
                  }

                  String instrument = nObs[i].getOd().getInstrument();
                  Instrument instr = InstrumentList.getInstance().
                                                   getInstrument(instrument);
                   // Only instruments that report hasMasks() are scanned, for parameters whose
                   // name contains INS.ADP.
                   if(instr.hasMasks())
                  {
                      for(int j=0; j<pList.length; j++)
                      {
                          // Look for an ADP String
                          if(pList[j].getName().indexOf("INS.ADP") != -1)
                          {
                              PafFile adpFile = new PafFile(new StringReader(pList[j].getValue()));
                              String naid = adpFile.getPafIdentifier();
                              String name = adpFile.getPafName();
                              System.out.println("Naid from files "+naid);

                             // The index comes from the inherited getIndexString and is used as
                             // adp_index in getStatus.
                             int ind = getIndexString(pList[j].getParameterName());
                            
                            // Because && binds tighter than ||, a naid qualifies when it is new,
                            // not the dummy naid and has status NO_MASK, or whenever its status is
                            // MASK_REMANUFACTURE, even if it is already listed.
                            if( ((! maskList.contains(naid)) &&
                              (!naid.equals(((MaskInstrument)instr).getDummyNaid())) && 
                              getStatus(nObs[i].getDbaseId(),
                                          tsIndex,
                                          ind).equals(Mask.NO_MASK)) ||
                                getStatus(nObs[i].getDbaseId(),
                                          tsIndex,
                                          ind).equals(Mask.MASK_REMANUFACTURE))
                            {
                                if(isSingleSelect())
                                {
                                    if(inSelectedNaidList(naid))
                                    {
                                        System.out.println("Adding to selected list "+naid);
                                        maskList.addElement(naid);
                                    }
                                }
                                else
                                    maskList.addElement(naid);

                            }
                            else
                            {
                                System.out.println("Status = "+getStatus(nObs[i].getDbaseId(),
                                                                          tsIndex,
                                                                          j)+" "+
                                            Mask.NO_MASK);
                            }

                        }

                     }
                 }
              }

          }
          String[] retval = new String[maskList.size()];
          maskList.copyInto(retval);
          return retval;
      }

       
      /**
       * Fetch the list of naids for an observation and generate a Manufacturing report
       */
      public String getNaidsForMasks(CalibrationBlock[] obs) throws IOException
      {
          // Deduplicates and then runs the dry run; the report is taken from naidAdpList_ even
          // after an SQLException, so it may list only part of the masks.
          CalibrationBlock[] nObs =  getIdenticalMaskObs(obs);
          try
          {
              optimiseMaskManufacturing(nObs,true);
          }
          catch(SQLException sqe)
          {
   
              sqe.printStackTrace();
          }
          catch(StorageCabinetFullException cfe)
          {
              JOptionPane.showMessageDialog(null,
                                            " Too many masks to fit in the storage cabinet "
                                            +"\n"                
                                            +"\n"+
                                            " Total number of maks stored and inserted and the number "+"\n"
                                            +" you wish to manufacture exceed the storage space "+" in the MMU room", 
                                            "Too many masks Error",
                                            JOptionPane.WARNING_MESSAGE);
              // The capacity case returns an empty report after the warning dialog.
              return "";
          }
          

          String retVal = reportString();        
          return retVal;
      }
 
      /**
       * Lists the mask names from the last optimiseMaskManufacturing run, one per line. For
       * example, three entries give three names followed by "A total of 3 will be manufactured for
       * these ob's".
       */
      public String reportString()
      {
          StringBuffer sb = new StringBuffer();
          if(naidAdpList_.size() == 0)
              sb.append("No Masks will be generared for this order");

          for(int i=0; i<naidAdpList_.size(); i++)
          {
              NaidAdp naidAdp = (NaidAdp)naidAdpList_.elementAt(i);
              sb.append(naidAdp.getMaskName()+"\n");
          } 
          if(naidAdpList_.size() > 0)
          {
              sb.append("A total of "+naidAdpList_.size()+" will be manufactured for these ob's\n");
          }      
          return sb.toString();
      }
 

       /**
        * Returns the mask_status of the last row matching ob, template index and ADP index, or
        * null when no row matches or the query fails.
        */
       public String getStatus(long ob_id, int ind, int quad)
       {
           // Should only be 1 column
           String SQL = null;
           // A connection is taken from the shared pool and released at the end, whatever the
           // query's outcome.
           ConnectionPool pool = ConnectionPool.getPool();
           Connection conn = null;
           Statement stmt = null;
           ResultSet rset = null;
           String status = null;

           try
           {
               conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                             Config.getCfg().getDbUserName(),
                                             Config.getCfg().getDbPassword());
              
               // Joins the two tables on mask_id and filters by ob, template index and ADP index;
               // every value concatenated here is numeric apart from the database name.
               SQL = "select  mask_status "+
                     "from "+obrepDbName_+"..masks,"+
                        obrepDbName_+"..obsblk_masks"+
                     " where "+obrepDbName_+"..obsblk_masks.ob_id = "+ob_id+
                     " AND "+obrepDbName_+"..obsblk_masks.ts_index = "+ind+
                     " AND "+obrepDbName_+"..obsblk_masks.adp_index = "+quad+
                     " AND "+obrepDbName_+"..obsblk_masks.mask_id = "+
                     obrepDbName_+"..masks.mask_id";
              
               System.out.println("SQL "+SQL); 
              
              stmt = conn.createStatement();
              rset = stmt.executeQuery(SQL);
              // Each row overwrites status, so the last row wins when several match.
              while ( rset.next() ) 
              {
                    status = rset.getString("mask_status"); 
              }
             System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!Status  = "+status);
           }
           catch(SQLException sqe)
           {
               sqe.printStackTrace();
           }
           if (stmt != null)
           {
               try
               {
                   stmt.close();
               }
               catch(SQLException sqe)
               {
               }
           }
          
           // Called even when acquisition failed and conn is null.
           pool.releaseConnection(conn);
           return status;
      }
	  
	    private MaskNaidInfo getNaidInfo(long ob_id)
      {
          String SQL = null;
          ConnectionPool pool = ConnectionPool.getPool();
          Connection conn = null;
          Statement stmt = null;
          ResultSet rset = null;
		  Vector naidVec = new Vector();
		  Vector statusVec = new Vector();
          try
          {
              conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                            Config.getCfg().getDbUserName(),
                                            Config.getCfg().getDbPassword());

              stmt = conn.createStatement();
             
              // DISTINCT applies to the naid/status pair, so a naid with two different statuses
              // across the block's rows appears twice.
              SQL = "SELECT DISTINCT  mask_naid,mask_status from "+
                 obrepDbName_+"..masks, "+
                 obrepDbName_+"..obsblk_masks"+
                 " WHERE "+obrepDbName_+"..obsblk_masks.ob_id = "+ob_id+
                 " AND "+obrepDbName_+"..obsblk_masks.mask_id = "+
                 obrepDbName_+"..masks.mask_id";
              System.out.println("SQL "+SQL);

              rset = stmt.executeQuery(SQL);
              while ( rset.next() )
              {
                 naidVec.addElement(rset.getString("mask_naid"));
                 statusVec.addElement(rset.getString("mask_status"));
              }
          }
          catch(SQLException sqe)
          {
              // ignored: the naids read so far are returned
          }
          finally
          {
              try
              {
                  // The result set and statement are closed before the connection goes back to the
                  // pool; close failures are ignored so that the release still happens.
                  if (rset != null)
                      rset.close();
                  if (stmt != null)
                      stmt.close();
              }
              catch(SQLException sqe)
              {
              }
        	  pool.releaseConnection(conn);
          }
          String[] s = new String[naidVec.size()];
          naidVec.copyInto(s);
          // Naids keep the row order the query returned, and this order matters because
          // MaskNaidInfo.equals compares position by position.
          MaskNaidInfo mni = new MaskNaidInfo(s);
          return mni;
      }
	  
	  /**
	   * This object holds the naid(s) for an observation block.
	   * Obviously a mask can appear more than once in the array
	   */
	  public class MaskNaidInfo
	  {
	      /**
	       * Holds the naid array passed in, not a copy; the empty default is replaced by the
	       * constructor.
	       */
	      public String[] maskNaids_ = new String[0];
		
		  public MaskNaidInfo(String[] naid)
		  {
		      maskNaids_ = naid;
		  }
		  
		  public String toString()
		  {
		      StringBuffer sb = new StringBuffer();
			  for(int i=0; i<maskNaids_.length; i++)
			      sb.append("NAID = "+maskNaids_[i]);
		      return sb.toString();
		  }
		  
		  /**
		   * Order-sensitive comparison: arrays of different lengths differ, [a,b] does not equal
		   * [b,a], and two empty arrays are equal because retVal starts as true.
		   */
		  public boolean equals(MaskNaidInfo mni2)
		  {
		      boolean retVal = true;
		      String[] naids2 = mni2.maskNaids_;
		      if(maskNaids_.length != naids2.length)
			      return false;
		      for(int i=0; i<naids2.length; i++)
			  {
			      retVal = naids2[i].equals(maskNaids_[i]);
				  if(!retVal)
				      break;
			  }
		      return retVal;
		  }
	  }


 /**
     * Collects the masks of the given obs that need to be manufactured and,
     * unless only a report is wanted, marks them pending and returns the
     * obs in OBD format with the other ADP strings replaced by the dummy ADM.
     *
     * NB will not order masks whose status is neither no mask nor remanufacture
     *
     */
    private String optimiseMaskManufacturing(CalibrationBlock[] obs,
                                             boolean report) 
                                             throws IOException,
						     SQLException,
                                                                   StorageCabinetFullException
    {
        // Holds the ADP file parsed most recently; each NaidAdp keeps its own reference to it.
        PafFile adp = null;
        StringBuffer retbuff = new StringBuffer();
        MaskInstrument instrument = null;
        // Both lists are cleared so that reportString and cannotMan_ reflect only this call.
        naidAdpList_.removeAllElements();
        cannotMan_.removeAllElements();
        Vector naidVec = new Vector();
        int storage_count = 0; 
        Vector tsVec = new Vector();
        // The count starts from the masks already stored, and each mask added for manufacture
        // raises it by one before the capacity check.
        storage_count  =  MaskDBIO.getMaskStoredCount();       
    
        if(obs != null && obs.length > 0)
        {
            for(int i=0; i<obs.length; i++)
            {
		
                ObservationBlock ob= null;
                Parameter[] pList;
                CalibrationBlock cb = null;
                TemplateSignature[] tsArray;
		// Value 0 for an ObservationBlock and 1 otherwise; it is passed as ts_index to getStatus.
		int ob_index; 
		TemplateSignature ts;
                if(obs[i] instanceof ObservationBlock)
                {
                    ob_index = 0;
                    ob = ((ObservationBlock)obs[i]);
                    ts = new TemplateSignature(ob.getTemplateSignature());
                    pList = ob.getTemplateSignature().getParamList();
                }
                else
                { 
		    ob_index = 1;
                    cb = obs[i];
                    tsArray = cb.getOd().getSignatures();
		    ts = new TemplateSignature(tsArray[0]);
                    pList = tsArray[0].getParamList();

                }
		// Keep a copy so the original signature can be restored afterwards
		tsVec.addElement(ts);
                String instrument_name= obs[i].getOd().getInstrument();
                Instrument obInstrument = InstrumentList.getInstance().getInstrument(instrument_name);
                // instrument keeps the last mask instrument seen, and the capacity check and
                // status update below use only that one.
                if(obInstrument.hasMasks())
                {
                    instrument = (MaskInstrument)obInstrument;
                    for(int j=0; j<pList.length; j++)
                    {
                        if(pList[j].getName().indexOf("INS.ADP") != -1)
                        {
                            // The ADP parameter value is parsed as a PAF file, and its identifier
                            // is the mask naid.
                            adp = new PafFile(new StringReader(pList[j].getValue()));
			    String aid = adp.getPafIdentifier();
                          
                            int ind  = getIndexString(pList[j].getParameterName());
                            // Same precedence as in getNaidList: a MASK_REMANUFACTURE status
                            // qualifies even for a repeated or dummy naid.
                            if( (! naidVec.contains(aid)) &&
                                (!aid.equals(instrument.getDummyNaid())) && 
                                (getStatus(obs[i].getDbaseId(),ob_index,ind).equals(Mask.NO_MASK)) ||
			        getStatus(obs[i].getDbaseId(),
                                          ob_index,ind).equals(Mask.MASK_REMANUFACTURE))
                            {
                                // In single-select mode, a qualifying naid that the user did not
                                // select has its ADP replaced with the dummy ADM instead of being
                                // ordered.
                                if(isSingleSelect())
                                {
                                    if(inSelectedNaidList(aid))
                                    {
                                        System.out.println("Adding to selected list "+aid);
                                        naidVec.addElement(aid);
                                        naidAdpList_.addElement(new NaidAdp(aid,adp, ind,obs[i].getId(),pList));
                                        storage_count = storage_count + 1;
                                    }
                                    else //Change the adp string
                                        
                                        pList[j].setValue(TextUtils.revertEscapedString(instrument.getDummyAdm()));
                                }
                                else
                                {
                                    naidVec.addElement(aid);
                                    System.out.println("Adding to selected list "+ind);
                                    naidAdpList_.addElement(new NaidAdp(aid,adp,ind, obs[i].getId(),pList));
                                    storage_count = storage_count + 1;
                                }
                            }
			    else
			    {
				// A blocked naid is recorded as not manufacturable only if it was selected, or
				// always when not in single-select mode; in both cases its ADP is replaced with
				// the dummy ADM.
				if(isSingleSelect())
				{
					if(inSelectedNaidList(aid))
					{
						cannotMan_.addElement(aid);
					}
				}
				else
					cannotMan_.addElement(aid);

				 pList[j].setValue(TextUtils.revertEscapedString(instrument.getDummyAdm()));
			    }
                        }
		    }
                }
            }
             System.out.println("Total Count "+storage_count);      
            try
            {
            if(instrument != null)
                System.out.println("Total storage Count "+instrument.getCabinetCount()*100);
            // Each cabinet counts as 100 slots. For example, 180 stored plus 25 new masks gives
            // 205, which exceeds 200 for two cabinets and throws before any status changes.
            if(instrument != null && storage_count > (instrument.getCabinetCount()*100))
            {
                throw new StorageCabinetFullException(this,"Stoarage Cabinet Full");
            }

            // Masks are marked PENDING_MANUFACTURED only on a real order, or in debug mode, and
            // only when at least one mask was collected.
            if((!report || debug_)&&instrument != null && instrument.hasMasks() && naidAdpList_.size() > 0)
            {
                DBUtil.setMaskStatusFromNaid(naidAdpList_,
                                             Mask.PENDING_MANUFACTURED,
                                             instrument.getCabinetCount());
            }
            if(!report || debug_)
	    {
                for(int i=0; i<obs.length; i++)
            {
                // Only the first block is rendered with the true argument; every later block uses
                // false.
                if(i == 0)
                    retbuff.append(obs[i].toOBDFormat(true));
                else
                    retbuff.append(obs[i].toOBDFormat(false));
            }
       
	    }
            }
            finally
            {
	    	// Restore the original template signatures
	    	for(int i=0; i<obs.length; i++)
		{
			// Runs even when the capacity exception is thrown, putting the saved signatures back
			// onto each block; a calibration block gets its saved copy in slot 0 of its signature
			// array.
			if(obs[i] instanceof ObservationBlock)
			{
				((ObservationBlock)obs[i]).setTemplateSignature((TemplateSignature)tsVec.elementAt(i));
			}
			else
			if(obs[i] instanceof CalibrationBlock)
			{
				obs[i].getOd().getSignatures()[0] = (TemplateSignature)tsVec.elementAt(i);
			}
		}
            }
	}
	System.out.println("PAF STRING = "+retbuff.toString());
	// A dry run returns the literal "report"; callers read the actual report through reportString.
	if(!report)
            return retbuff.toString();
	else
	    return "report";
           
      }
    

     /**
      * receive the report from the mask manufacturing program
      */
     public void receiveReport(String report)
     {
         try
         {
             // The instrument is looked up by the fixed name VIMOS.
             MaskInstrument instrument = (MaskInstrument) InstrumentList.getInstance().getInstrument("VIMOS");
             //Extract the Barcodes tht were successfuly created and update masks
             PafData[]    pList = null;
             PafFile pafFile = new PafFile(new StringReader(report));
             pList = pafFile.getIdentifierList();
             StringBuffer bufSql = new StringBuffer();
             
             // Keeps only keywords that start with INS.MASK and end with .ID. For example,
             // INS.MASK1.ID and INS.MASK2.ID give two escaped values joined by a comma, while
             // INS.MASK1.NAME is skipped.
             for(int i=0; i<pList.length; i++)
             {
                 String kw = pList[i].getIdentifier();
                 System.out.println("Name = "+kw);
                 if(kw.startsWith("INS.MASK") && kw.endsWith(".ID"))
                 {
                      if(bufSql.length() > 0)
                          bufSql.append(',');
                     bufSql.append(SqlUtils.sqlEscapedString(pList[i].getValue()));
                 }
             }//for
            // With no barcodes there is nothing to update, and no mask event is fired.
            if(bufSql.length() == 0) return;
            String barcodeList = bufSql.toString();
            String sqlCmd = "UPDATE " +obrepDbName_+ "..masks set " +
                            obrepDbName_+ "..masks.mask_status = "+
                            SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED)+
                            " WHERE "+ obrepDbName_ + "..masks.bar_code in ("+barcodeList+")";
            // Every mask whose bar_code is in the list is set to MASK_MANUFACTURED; listeners are
            // then told through a MaskStatus event.
            executeUpdate(sqlCmd);
            DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus", 
				     	                                Mask.MASK_MANUFACTURED));
         }//try 
         catch(IOException ioe)
         {
             ioe.printStackTrace();
         }
         catch(SQLException sqe)
         {
             sqe.printStackTrace();
         }
    }
    
    /**
     * Runs one update statement on a pooled connection; an SQLException propagates to the caller
     * after the statement is closed and the connection released.
     */
    private void executeUpdate(String  sql)
    throws SQLException
    {
	ConnectionPool pool = ConnectionPool.getPool();
        Connection     conn = null;
        Statement      stmt = null;
        try
        {
            conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                          Config.getCfg().getDbUserName(),
                                          Config.getCfg().getDbPassword());
            stmt = conn.createStatement();
            System.out.println("sql = "+sql);
	    stmt.executeUpdate(sql);
        }
        finally
        {
            // The release happens only when a connection was actually acquired.
            if( conn != null )
            {
                try
                {
                    if( stmt != null )
                        stmt.close();
                }
                catch( SQLException stmte ) {}
                pool.releaseConnection(conn);
            }
        }
    }
    /**
     * Returns the value of the first entry in identifierList_ whose identifier equals kw exactly,
     * or null when none does.
     */
    private String findKeywordValue(String kw)
    {
	for(int i=0; i<identifierList_.length; i++)
	{
	    if(identifierList_[i].getIdentifier().equals(kw))
		return identifierList_[i].getValue();
	}
	return null;
    }

    /**
     * Thrown by optimiseMaskManufacturing when the stored count plus new masks exceeds the cabinet
     * space; generateOrder and getNaidsForMasks turn it into a warning dialog.
     */
    private class StorageCabinetFullException extends Exception
    {
        private final MaskManufacturing owner;

        public StorageCabinetFullException(MaskManufacturing owner)
        {
            this.owner = owner;
        }

        public StorageCabinetFullException(
            MaskManufacturing owner, String msg)
        {
            super(msg);
            this.owner = owner;
        }
    }

    /**
     * One mask to manufacture: its naid, its parsed ADP file, its ADP index, its block id and the
     * parameter array it was found in.
     */
    public class NaidAdp
    {
        public String 		naid;
        public PafFile		adpFile;
        /**
         * The -1 default is always replaced by the constructor argument.
         */
        public int	        quad = -1; 
	public long		ob_id;
        public Parameter[]	pList;

        public NaidAdp(String naid_, PafFile adpFile_, int quad, long ob_id,Parameter[] pList_)
        {
            naid = naid_;
            adpFile = adpFile_;
            this.quad = quad;
	    this.ob_id = ob_id;
            pList = pList_;
         }
		
		 
        /**
         * The mask name is the PAF name of the ADP file; reportString prints it.
         */
        public String  getMaskName()
		{
			return  adpFile.getPafName();
		}
    }

}
