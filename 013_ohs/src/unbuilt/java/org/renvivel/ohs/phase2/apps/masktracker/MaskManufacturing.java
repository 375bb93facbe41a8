/*
 * Builds manufacturing orders for instrument masks from the blocks waiting for manufacture, and
 * records returned manufacturing reports in the database. generateOrder fetches blocks through
 * OTOBChecker on the Swing event thread and keeps one block per distinct list of mask naids. It
 * runs optimiseMaskManufacturing first as a trial to show a summary, and after confirmation runs
 * it again to set mask statuses, write the OBD text to a timestamped .mmo file and return that
 * text. During each pass, ADP parameters whose masks will not be made are swapped for the
 * instrument's dummy ADM, and the finally block puts the saved template signatures back.
 * receiveReport parses a report PAF and marks the listed bar codes as manufactured. The singleton
 * keeps naidAdpList_, cannotMan_ and selectedNaidList_ between calls, and every query goes through
 * the shared ConnectionPool.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.OTOBChecker;

/**
*   <p> Organises and controls physical manipulation of masks for the mask instruments 
* <ul> 
* <li> Checks the database to determine whcih masks have been  manufactured, are currently in the proccess of manufacture or are to  manufactured after the current queue has been manufactured. 
* <li> Compiles a list of masks to be manufactured 
* <li> Optimises the manufacture of the masks for the maximum amount of identical masks
* <li> Saves the order for the produced list of  masks
* <li> Receives the report from the external manufacturing object
* <li> Updates the database with the reported manufactured masks 
* </ul>
*
*/
public class MaskManufacturing extends MaskActionGenerator{

    /**
     * Observation block database name, resolved once at class load; every SQL statement here
     * prefixes its tables with it in the form name..table.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    
    /** List of Identifiers that have a value */
    private PafData[] identifierList_;
    /**
     * Created on the first getInstance call; because there is one object, the naid lists below
     * persist from one call to the next.
     */
    private static MaskManufacturing instance_ = null;

    // Maximum number of storage cabinets
    private int MAX_CABINETS = 10;

    /**
     * Registered under the ConnectionPool class, so its output appears in that logger category,
     * not this one.
     */
    private static Logger stdlog_ = Logger.getLogger( org.renvivel.ohs.core.utilities.ConnectionPool.class);

    /** If debug is set to true a report run also updates the mask status and builds 
     * the order, the same as the generation of the order does.
     **/

    private boolean debug_ = false;
    
      /**
       * Static display titled "Report", created at class load and shared across all uses of the
       * class.
       */
      private static TextDisplayWidget log_ = new TextDisplayWidget("Report");

    /*
     *  Dummy paf data for the ADM information
     */
    
    private String defaultAdpData_ = "PAF.HDR.START\n"
                        +"PAF.TYPE \"paramfile\" ;\n"
                        +"PAF.ID \"3277996668361\" ;\n"
                        +"PAF.NAME \"ThisIsADummyAdm.adm\" ;\n"
                        +"PAF.DESC \"ADM:\" ;\n"
                        +"PAF.CRTE.NAME \"gbr2adm.awk\" ;\n"
                        +"PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n"
                        +"PAF.LCHG.NAME \" ;\" ;\n"
                        +"PAF.LCHG.DAYTIM \" ;\" ;\n"
			+"PAF.CHCK.NAME \" ;\" ;\n"
			+"PAF.CHCK.DAYTIM\" ;\" ;\n"
			+"PAF.CHCK.CHECKSUM \"00000\" ;\n"
			+"PAF.HDR.END\n"
			+"TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n";

	/**
	 * Read only when isSingleSelect() is true, through inSelectedNaidList, which needs it to be
	 * set and non-null.
	 */
	private  String[] selectedNaidList_;

        /**
         * MaskQueueManager.NaidAdp entries accepted by the last optimiseMaskManufacturing run;
         * cleared at the start of each run and listed by reportString.
         */
        private Vector naidAdpList_ = new Vector();
        /**
         * Naids rejected by the last optimiseMaskManufacturing run; cleared at the start of each
         * run.
         */
        private Vector cannotMan_  = new Vector();
        private Vector naidList_  = new Vector();

	private String[] buttons_ = {"Yes", "No","Report"};

    
  /**
   * A private singleton constructor
   */      
  private MaskManufacturing() {
  }
  
  /**
   * Keeps the caller's array itself, so later changes to it are seen by inSelectedNaidList.
   */
  public void setSelectedNaidList(String[] selectedNaidList){
      selectedNaidList_ = selectedNaidList;
  }
  
  /**
   * Linear scan with String.equals that prints the length and every entry to standard output; it
   * returns false for an empty array.
   */
  public boolean inSelectedNaidList(String naid){
      System.out.println(">>>>>>>>>>>>> Selected Naid List" + selectedNaidList_.length);
      for (int i=0;i<selectedNaidList_.length;i++){
          System.out.println(">>>>>>>>>>>>> Selected Naid List" + selectedNaidList_[i]);
       if (selectedNaidList_[i].equals(naid))
           return true;
      }
      return false;
  }
      
  

  /**
   *  Get the singleton instance of the Mask Manager
   */ 
        
  public static MaskManufacturing getInstance(){
        
      // The first call creates the instance and every later call returns that same object.
      if (instance_ == null){
          instance_ = new MaskManufacturing();
      }
      return instance_;
        
  }

  /**
   * Returns the order text, or "" when no queue view is selected, when the dialog returns 2, or
   * when a caught exception ends the run; an OutOfMemoryError is shown to the user and rethrown.
   */
  public String generateOrder(int maxNumOBs){
	  int totalCount = 0;


        // Retrieve the complete list of calibration blocks
      try{
                CalibrationBlock[] cbList;
                // The checker gets the cap, a true flag and the PENDING_MANUFACTURED status.
                // invokeAndWait runs it on the event dispatch thread and blocks until it finishes,
                // so generateOrder must not itself be called on that thread, where invokeAndWait
                // throws an Error.
                OTOBChecker chk = new OTOBChecker(maxNumOBs,
                        true,Mask.PENDING_MANUFACTURED);
                SwingUtilities.invokeAndWait(chk);
                // The list may hold several blocks with equal naid sets; getIdenticalMaskObs below
                // reduces it.
                cbList= chk.getOBs();


             // The output from the method above has to be subject to analysis
            // to remove the identical Masks so that only unique masks to be
            // manufactured  are returned.



		CalibrationBlock[] uniqueOBs = getIdenticalMaskObs(cbList);




		// Read before the only call that can throw StorageCabinetFullException out of this try, so
		// the warning shows the current stored count.
		totalCount = MaskDBIO.getMaskStoredCount();

		StringBuffer buf = new StringBuffer();
		// Trial pass with report=true. It fills naidAdpList_ and cannotMan_ and returns the
		// listing text, repeating the duplicate filtering on the full list. If the limit is
		// exceeded there, it shows its own warning and returns "", and this method still goes on
		// to the dialog.
		String report = getNaidsForMasks(cbList);

		buf.append(report);

		QueueView queueView = MTViewManager.getInstance().getSelectedQueueView();
		// With no selected queue nothing is ordered, although the trial pass has already run.
		if (queueView == null)
		    return "";
		String question = "Are you sure you to send a manufacturing order for " +queueView.getQueue().getName() + " ?";
                // The dialog receives this object, the queue view, the question, a title, true,
                // and the trial report text under its own heading.
                MaskActionGenerator.SelectionDialog d = new MaskActionGenerator.SelectionDialog(this,queueView,question,"Mask Manufacturing",true,buf.toString(),"Manufacturing Report Statistics");
                d.show() ;

		int value = d.getValue();
		// Values 0 and 2 hide and dispose the dialog here; any other value skips this cleanup.
		if (value == 0 || value == 2){
		    d.setVisible(false);
		    d.dispose();
		}
		// Only 2 ends the run with ""; every other value, 1 included, goes on to the real order.
		if (value == 2){
		    return "";
		}





		// Second pass with report=false: naidAdpList_ is rebuilt from scratch, statuses are set to
		// PENDING_MANUFACTURED, and the OBD text is saved to a .mmo file and returned.
		return optimiseMaskManufacturing(uniqueOBs,false);  // This is the final output string, the argument makes it the real order rather than a report

	    }
        catch(InterruptedException e){
        
            e.printStackTrace();
        }
        catch(InvocationTargetException e){
            e.printStackTrace();
        }
        catch (StorageCabinetFullException e){
              // Shows the stored count captured before the order pass.
              JOptionPane.showMessageDialog(null," Too many masks to fit in the storage cabinet \n" +
                                             "The total that is currently stored is " + totalCount + "\n" +
			       "" + "" +
			         " Total number of maks stored and inserted and the number " + 
				 "\n you wish to manufacture exceed the storage space "
                                             + " in the MMU room", "Too many masks Error" ,JOptionPane.WARNING_MESSAGE);
       }
       catch(SQLException e){
	   // SQL failures are passed to the shared error dialog with no parent component.
	   ErrorMessages.sqlError(e, null);
       }
       catch(IOException e){
	   e.printStackTrace();
       }
       catch (NumberFormatException e){
            // An unchecked NumberFormatException escaping the order pass is reported to the user
            // as a corrupt ADP file.
            JOptionPane.showMessageDialog(null," ADP File Corrupt \n", "ADP File Corrupt" ,JOptionPane.WARNING_MESSAGE);
       }
       catch (Exception e){
           // Must come after the more specific catch clauses, since Java rejects a subclass catch
           // placed after its superclass.
           e.printStackTrace();
       }
       catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own clause; it is
			// rethrown after the user notice.
			e.printStackTrace();
		    OutOfMemoryReport.showMessage();
		    throw e;
		}
       // Reached only after one of the exception clauses above has handled a failure.
       return "";
    
  }
  
  
  /**
   * Get a set of calibration blocks from an array where entries that point to the same naid
   * regardless of their order in the aaray of CalibrationBlocks.
   * 
   * @return     CalibrationBlock[]  cBlocks 
   */
  private CalibrationBlock[] getIdenticalMaskObs(CalibrationBlock[] cbList){
      
      // Keeps the first block for each distinct naid list, in input order, with one database query
      // per block. Example: A{n1,n2}, B{n1,n2}, C{n3} gives A and C. MaskNaidInfo.equals compares
      // position by position, so two blocks match only when their naids come back in the same
      // order.
      MaskNaidInfo naidInfo = null;
      Vector obVec = new Vector();
      Vector maskSetData  = new Vector();
       boolean found = false;
       for (int i =0;i<cbList.length;i++) {
        // The block's unique id is mapped with uniqueToTableId before getNaidInfo uses it as ob_id
        // in its query.
        naidInfo = getNaidInfo(Config.getCfg().uniqueToTableId(cbList[i].getId()));
	found = false;
	for (int j=0;j<maskSetData.size();j++) {
            MaskNaidInfo temp = (MaskNaidInfo)maskSetData.elementAt(j);
            if (temp.equals(naidInfo)){
	         found = true;
                 break;
	    }
       	}
	// Only the first block with a given naid list is kept, and the order of the input is
	// preserved.
	if (found == false){
	    obVec.addElement( cbList[i]);
            maskSetData.addElement(naidInfo);
	}
       }
       CalibrationBlock[] obList = new CalibrationBlock[obVec.size()];
       obVec.copyInto(obList);
       return obList;
     
  }

 /** Interrigate the Paf files of the calibration blocks and retrieve a list of Naids for
   * the calibration blocks.
   * 
   * @return   String[]  A list of mask naids that are to be manufactured
   */
 private String[] getNaidList(CalibrationBlock[] cbList) throws IOException {
      // Eliminate the identical MaskSets
      CalibrationBlock[] newCBList = getIdenticalMaskObs(cbList);
      // Applies the same acceptance rule as optimiseMaskManufacturing but only collects naids; it
      // neither records NaidAdp entries nor rewrites any parameter.
      Instrument inst = null;
      Vector naidList = new Vector();
      // Becomes 0 for an observation block's own template signature and 1 for the first signature
      // of another block's od; getStatus matches it against obsblk_masks.ts_index.
      int ts_index =  -1;
      StringBuffer adpKeyString = new StringBuffer();
      if ( newCBList != null && newCBList.length >0) {
            for (int i=0;i<newCBList.length;i++) {
                    TemplateSignature[] tsfs =null;
                    Parameter[] pList = null;
                    // The array is typed CalibrationBlock[], so an ObservationBlock is also a
                    // CalibrationBlock. The ObservationBlock test must therefore come first, or
                    // such blocks would take the calibration branch.
                    if (newCBList[i] instanceof ObservationBlock){
                    	pList = ((ObservationBlock)newCBList[i]).getTemplateSignature().getParamList();
			ts_index =0;
		       
                    } else if (newCBList[i] instanceof CalibrationBlock){
		        tsfs = newCBList[i].getOd().getSignatures();
                        pList = tsfs[0].getParamList();
			ts_index =1;
                    }
                    
                    String instCode = newCBList[i].getOd().getInstrument();
                    inst = InstrumentList.getInstance().getInstrument(instCode);
                    // Blocks of instruments without masks are skipped before inst is cast to
                    // MaskInstrument below.
                    if (!inst.hasMasks()){
                        continue;
                    }
                    	  
		    for (int j=0;j<pList.length;j++) {
                    	// A parameter whose name contains INS.ADP holds PAF text, and its PAF
                    	// identifier is taken as the mask naid.
                    	if ((pList[j].getName()).indexOf("INS.ADP") != -1) {
				PafFile f = new  PafFile(new StringReader(pList[j].getValue()));
                    		String id = f.getPafIdentifier();
				f.getPafName();
				System.out.println("Naid from files" + " " + id);
				// The index from the inherited getIndexString is passed to getStatus as the
				// adp_index.
				int keyIndex = getIndexString((pList[j].getParameterName()));

				// Only use the naid for manufacturing if it is not the dummy mask and 
				// has no mask yet, or it has been set for remanufacture
				if  (( !naidList.contains(id) && !id.equals(((MaskInstrument)inst).getDummyNaid()) && 
				    getStatus(newCBList[i].getDbaseId(),ts_index,keyIndex).equals(Mask.NO_MASK)) ||
				    (getStatus(newCBList[i].getDbaseId(),ts_index,keyIndex).equals(Mask.MASK_REMANUFACTURE))){
					// The MASK_REMANUFACTURE branch does not test naidList or the dummy naid, so a
					// naid in that state can be added more than once. In single-select mode an
					// accepted naid is kept only if the user selected it.
					if (isSingleSelect()){
					    if (inSelectedNaidList(id)){
						System.out.println("Adding to selected list "+ id);
				    	        naidList.addElement(id); 
					    }
					}else{
					    naidList.addElement(id); 
					}
				} else{
				    System.out.println("Status = "  + getStatus(newCBList[i].getDbaseId(),ts_index,j) + " " + Mask.NO_MASK);
				}
	                }
		     }
                     
	    }
      }
      // The Vector is copied into an array in acceptance order.
      String[] naidStringList = new String[naidList.size()];
      naidList.copyInto(naidStringList);
      return naidStringList;
			  
  }      
         

   /**
    * Runs the trial pass on the unique blocks and returns the reportString listing. An
    * SQLException is printed and the listing is built from whatever naidAdpList_ then holds, while
    * a full cabinet shows a warning and returns "".
    */
   public String getNaidsForMasks(CalibrationBlock[] cbList) throws IOException {
       String  naidString  = null;
       StringBuffer buf = new StringBuffer();
      // Strip off the duplicate calibartion blocks 
       CalibrationBlock[] uniqueList = getIdenticalMaskObs(cbList);
       String report=null;
       try{
           report = optimiseMaskManufacturing(uniqueList,true);
       }
       catch(SQLException e){
           e.printStackTrace();
       }
       catch(StorageCabinetFullException e){
              JOptionPane.showMessageDialog(null," Too many masks to fit in the storage cabinet \n\n" +
                                       " Total number of maks stored and inserted and the number " +
				       "\n you wish to manufacture exceed the storage space "
                                             + " in the MMU room", "Too many masks Error" ,JOptionPane.WARNING_MESSAGE);
                 return "";
       }
       naidString = reportString();
     
       return naidString;
    }  
      
    /**
     * Lists one mask name per line, then a total line. With two entries the result is name1, name2
     * and "A total of 2 will be manufactured for these ob's". With none, only the no-masks
     * sentence is returned.
     */
    public String reportString(){

            StringBuffer naidReport = new StringBuffer();
	    if (naidAdpList_.size() == 0) {
	        naidReport.append("No Masks will be generared for this order");
	    }
	    for (int i=0;i<naidAdpList_.size();i++){
		    naidReport.append(((MaskQueueManager.NaidAdp)naidAdpList_.elementAt(i)).getMaskName() + "\n");
	    }
            if (naidAdpList_.size() > 0){
                 naidReport.append("A total of " + naidAdpList_.size() + " will be manufactured for these ob's\n");
            }
            return naidReport.toString();
    }
     
     
    /**
     * Joins masks and obsblk_masks on mask_id for one (ob_id, ts_index, adp_index) triple and
     * returns mask_status. The result is null when no row matches or when an SQLException is
     * printed.
     */
    public String getStatus(long ob_id, int ts_index, int adp_index){
                               
        ConnectionPool pool = ConnectionPool.getPool();
        Connection conn = null;
        Statement stmt = null;
        String status = null;
	     
     
     
         try {
            // get a connection form the connection pool
            conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                            Config.getCfg().getDbUserName(),
                                             Config.getCfg().getDbPassword());
                
            
     
            String sql = "select  mask_status from " + obrepDbName_ + "..masks," +
                        obrepDbName_ + "..obsblk_masks" +
                        " where " + obrepDbName_ + "..obsblk_masks.ob_id = " + ob_id + " AND "
                                        + obrepDbName_ + "..obsblk_masks.ts_index = " + ts_index + " AND "
                                 + obrepDbName_ + "..obsblk_masks.adp_index = " + adp_index + " AND "  
      
                                         + obrepDbName_ + "..obsblk_masks.mask_id = "
                                        + obrepDbName_ + "..masks.mask_id";
         
       
               
                System.out.println("SQL " + sql);
                stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                // If several rows match, the value of the last row read is returned.
                while (rs.next()){
                    status  = rs.getString("mask_status");
                }
               System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!Status  = " +status);
            } catch (SQLException e){
    	        e.printStackTrace();
           }
           if (stmt != null) {
               try {
                   stmt.close();
               } catch (SQLException e) {
               }
           }
           // Release happens after the try instead of in a finally, so it runs after both a normal
           // query and a caught SQLException.
           ConnectionPool.getPool().releaseConnection(conn);
	   

          return status;
  }




    /**
     * Returns a list of Naids used for the particular ob 
     */ 
     
     private MaskNaidInfo getNaidInfo(long db_id){
                               
        // Returns the naids joined to one OB through obsblk_masks. Because DISTINCT applies to
        // each (naid, status) pair, a naid with two statuses appears twice. SQL errors are
        // swallowed and give an empty array, so such blocks compare equal to one another during
        // de-duplication.
        ConnectionPool pool = ConnectionPool.getPool();
        Connection conn = null;
        Statement stmt = null;
        Vector naidVec = new Vector();
        Vector statusVec = new Vector();


        try{
            // get a connection form the connection pool
            conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                            Config.getCfg().getDbUserName(),
                                             Config.getCfg().getDbPassword());
                
            stmt = conn.createStatement();
     
         
            String sql = "SELECT DISTINCT  mask_naid,mask_status from "+ obrepDbName_ + "..masks, " + obrepDbName_ + "..obsblk_masks"                  
              +           " WHERE "+ obrepDbName_ + "..obsblk_masks.ob_id = " + db_id + " AND "
                          + obrepDbName_ + "..obsblk_masks.mask_id = " + obrepDbName_ + "..masks.mask_id";
         
       
               
              System.out.println("SQL " + sql);
              ResultSet rs = stmt.executeQuery(sql);
              while (rs.next()){
                 String naid = rs.getString("mask_naid");
                 naidVec.addElement(naid);
                 String status  = rs.getString("mask_status");
                 statusVec.addElement(status);
              }
              rs.close();
        } catch (SQLException e){
        } finally{
             if (stmt != null) {
                 try {
                     stmt.close();
                 } catch (SQLException e) {
                 }
             }
             // Always releases the connection, in the finally block, after the statement is
             // closed.
             pool.releaseConnection(conn);
        }
        String[] naidArray = new String[naidVec.size()];
        naidVec.copyInto(naidArray);   
        return ( new MaskNaidInfo(naidArray));
  }


   
  /**
   *  Generate a list of naids that will be required to be manufactured. 
   *  When report is true only a trial report is built so that the users 
   *  can check that the generation of masks is appropriate. Otherwise the
   *  mask status is updated and the order is saved and returned.
   * 
   *  @param cbList the calibration blocks to process
   *  @param report true for a trial report only
   */
    
  private String optimiseMaskManufacturing(CalibrationBlock[] cbList,boolean report) throws IOException,SQLException,StorageCabinetFullException,NumberFormatException {


      // Clears both result lists and, for each block, saves a copy of its template signature in
      // tsVec. It then walks the INS.ADP parameters, accepting naids into naidAdpList_ and
      // replacing rejected ones with the dummy ADM. After checking the cabinet limit, it updates
      // statuses and builds the OBD text in order mode.
      StringBuffer paf = new StringBuffer();
      MaskInstrument inst = null;
      int ts_index = -1 ;
      naidAdpList_.removeAllElements();

      cannotMan_.removeAllElements();
      boolean processheader = false;  // we only want to process the header once
      Vector obOutList = new Vector();
      Vector tsVec = new Vector();
      MaskQueueManager mgr = null;

      // The count starts at the masks already stored, and each accepted naid adds one. Example:
      // 950 stored and 10 cabinets give a limit of 1000, so 51 new masks reach 1001 and throw.
      int totalCount = MaskDBIO.getMaskStoredCount();
      if (cbList != null && cbList.length >0){ 
              Vector naidList= new Vector();

              for (int i=0;i<cbList.length;i++) {
		  boolean alldumies=true;

                  TemplateSignature ts1 = null;     // copy of the template signature, restored once the order is written
                  TemplateSignature[] tsfs = null;

                  Parameter[] pList=null;           // List of parameters of the template signature that may be re-written
                  if (cbList[i] instanceof ObservationBlock) {
                        // The copy is taken before any parameter is rewritten, so the finally
                        // block can restore the block as it was.
                        ts1 = new TemplateSignature (((ObservationBlock)cbList[i]).getTemplateSignature()); // clone the ts
                        pList =((ObservationBlock)cbList[i]).getTemplateSignature().getParamList();
                        ts_index = 0;
                  } else if (cbList[i] instanceof CalibrationBlock){
                        tsfs = cbList[i].getOd().getSignatures();
                        ts1 = new TemplateSignature (tsfs[0]); // clone the ts
                        pList = tsfs[0].getParamList();
                        ts_index =1;
                  }
                  // Added before the maskless-instrument skip, so tsVec index i always matches
                  // cbList index i in the restore loop.
                  tsVec.addElement(ts1);
                  String instCode = cbList[i].getOd().getInstrument();
                  Instrument blockInst = InstrumentList.getInstance().getInstrument(instCode);
                  if (!blockInst.hasMasks()) {
                        continue;
                  }
                  // inst keeps the last mask instrument seen; that instrument alone sets the
                  // cabinet limit and the status update below.
                  inst = (MaskInstrument)blockInst;

                  for (int j=0;j<pList.length;j++) {
                      if ((pList[j].getName()).indexOf("INS.ADP") != -1)  {
                            PafFile f = new  PafFile(new StringReader(pList[j].getValue()));
                             
                            String id = f.getPafIdentifier();

                            int keyIndex = getIndexString((pList[j].getParameterName()));
                            if ((!naidList.contains(id) && !id.equals(inst.getDummyNaid())&& 
                               		    getStatus(cbList[i].getDbaseId(),ts_index,keyIndex).equals(Mask.NO_MASK)) || 
			                    (getStatus(cbList[i].getDbaseId(),ts_index,keyIndex).equals(Mask.MASK_REMANUFACTURE))  ){
                                if (isSingleSelect()){
                                      if (inSelectedNaidList(id)){
                                                 
						 naidList.addElement(id);
						 alldumies=false;
                                                 mgr = new MaskQueueManager();
                                                 // NaidAdp is an inner class of MaskQueueManager, so
                                                 // a manager instance is created to build each entry.
                                                 // The entry holds the naid, the parsed PAF, the key
                                                 // index, the block id and the parameter list.
                                                 naidAdpList_.addElement(mgr.new NaidAdp(id,f,keyIndex,cbList[i].getId(),pList));
                                                 totalCount++;
                                      }else{
					// In single-select mode an acceptable naid the user did not select is swapped
					// for the dummy ADM and is not recorded in cannotMan_.
					pList[j].setValue(TextUtils.revertEscapedString(inst.getDummyAdm()));
                                      }
                                }else{
                                         naidList.addElement(id);
					 alldumies=false;
                                         mgr = new MaskQueueManager();
                                         naidAdpList_.addElement(mgr.new NaidAdp(id,f,keyIndex,cbList[i].getId(),pList));
                                         totalCount++;     
                                }
                            }else{
                                // A rejected naid is recorded, in single-select mode only if the
                                // user selected it, and its parameter always becomes the dummy
                                // ADM, so the order refers to the dummy instead.
                                if (isSingleSelect()){
                                      if (inSelectedNaidList(id)){
                                         cannotMan_.addElement(id);
                                      }
                                }else{
				    cannotMan_.addElement(id);
                                }
				
				pList[j].setValue(TextUtils.revertEscapedString(inst.getDummyAdm()));
                            }
                      }
                  }
                  
                
              }
              System.out.println("Total Count " + totalCount);
              try {
              if (inst != null)
                  System.out.println("Total storage Count " + 100*inst.getCabinetCount());
      	      // The limit is 100 masks per cabinet of the last mask instrument. Trial passes check
      	      // it too, so the user is warned before any status changes.
      	      if (inst != null && totalCount >  100*inst.getCabinetCount()){
                   throw new StorageCabinetFullException(this,"Stoarage Cabinet Full");
              }

              // Statuses change only in order mode, or when debug_ is set, and only if at least
              // one naid was accepted.
              if ((!report || debug_) && inst != null && inst.hasMasks() && naidAdpList_.size() > 0){
                    // Update the mask status table
                  MaskQueueManager.setMaskStatusFromNaid(naidAdpList_,
                                                       Mask.PENDING_MANUFACTURED,inst.getCabinetCount());                   
              }

              // In order mode the OBD text of every block is concatenated, maskless ones included.
              // Only the first toOBD call gets true.
              if (!report|| debug_ ) {

                  // Build the order from the calibration blocks

                  ObjectManager objMgr = ObjectManager.getObjectManager();
                  for (int i=0;i<cbList.length;i++) {		      
		       if (i == 0)
                          paf.append(cbList[i].toOBD(true,objMgr.getDbaseId(cbList[i]),OHSApplication.getShortDesc()));
		       else
		          paf.append(cbList[i].toOBD(false,objMgr.getDbaseId(cbList[i]),OHSApplication.getShortDesc()));
                   }
              }

              } finally {
              // Restore the original template signatures
              for (int i=0;i<cbList.length;i++) {
                      // A calibration block's copy is written back in place into the array
                      // returned by getSignatures. The finally block runs on a
                      // StorageCabinetFullException as well.
                      if (cbList[i] instanceof ObservationBlock) {
                         ((ObservationBlock)cbList[i]).setTemplateSignature((TemplateSignature)tsVec.elementAt(i));
                      } else if (cbList[i] instanceof CalibrationBlock){
                        TemplateSignature[] tsfs = cbList[i].getOd().getSignatures();
                        tsfs[0] = (TemplateSignature)tsVec.elementAt(i);
                      }
              }
              }

	     
      }
      // In report mode without debug_ this is empty, since nothing was appended.
      String pafText = paf.toString();

      System.out.println("PAF STRING = "+ paf.toString());

      // Order mode saves the text under the current ISO date-time plus .mmo through saveFile and
      // returns it, while report mode returns the literal "report".
      if (!report ) {
          saveFile(TextUtils.currentISODateTime()+ ".mmo",pafText);
          return pafText;
      }
      return  "report";
  }

 
    /**
     * 
     *  Sets the masks listed in a manufacturing report to manufactured
     */
     

    public void receiveReport(String report){

        // Parses the report as PAF and gathers the values of identifiers of the form
        // INS.MASK...ID. One UPDATE then sets the masks with those bar codes to MASK_MANUFACTURED,
        // after which an event is fired. IO and SQL errors are printed.
        try {
            MaskInstrument inst = (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");

            PafFile paf = new PafFile(new StringReader(report));
           
            PafData[] pd= paf.getIdentifierList();

	   
            // Extract a list of masks that muct be set to manufactured and update the database
            StringBuffer  sb = new StringBuffer();

            for (int j=0;j<pd.length;j++) {
     		  String name = pd[j].getIdentifier();
                  System.out.println("Name = " + name);

 		  if (name.startsWith("INS.MASK") && name.endsWith(".ID")) {
			if (sb.length() > 0) {
				sb.append(',');
		    }
    			// Single quotes are doubled so each value stays one SQL string literal; for
    			// example X1 and X'2 give 'X1','X''2'.
    			sb.append("'"+(String.valueOf(pd[j].getValue()).replace("'", "''") + "'"));
            }
            }

       // If the report holds no mask IDs, nothing is written and no event is fired.
       if (sb.length()==0)
            return;

	   String maskIdList = sb.toString();


           String sql = "UPDATE " + obrepDbName_ +  "..masks set " 
	    	              + obrepDbName_ +  "..masks.mask_status = "
	                      + SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED)
                              + " WHERE " + obrepDbName_ +  "..masks.bar_code in (" + maskIdList + ")";

  
            // Any SQLException thrown here skips the event below and is printed by the catch.
            executeUpdate(sql);
             // All masks that can be have been manufactured for this order
            MaskQueueManager.fireMaskPropertyChange(new MaskEvent("MaskStatus",Mask.MASK_MANUFACTURED));

         } catch (IOException e ){
            e.printStackTrace();
         } catch (SQLException e){
             e.printStackTrace();
         }
    }

    /**
     * Runs one update on a pooled connection. Exceptions propagate to the caller, and the finally
     * block closes the statement and releases the connection whenever one was acquired.
     */
    private void executeUpdate(String sql)throws SQLException{
        final ConnectionPool pool = ConnectionPool.getPool();
        
         Connection conn = null;           
         Statement stmt = null;
                
                    try {
                        // get a connection form the connection pool
                         conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                                Config.getCfg().getDbUserName(),
                                                Config.getCfg().getDbPassword());
                
                         stmt = conn.createStatement();
                        
                         System.out.println("sql = " + sql);
                         stmt.executeUpdate(sql);
                       
                        } finally {
                              if (conn != null) {
			           try{
                                    stmt.close();
				   } catch (SQLException sqle) {
                                   // not much to do, so just ignore it
                                    }
                           pool.releaseConnection(conn);
                          }
               }   
    }      

     /**
      * Linear search of identifierList_ that returns the value of the first entry with an equal
      * identifier, or null when none matches.
      */
     private String findKeywordValue(String id) {
         for (int i=0;i<identifierList_.length;i++) {
             if (identifierList_[i].getIdentifier().equals(id))
	           return identifierList_[i].getValue();	
	 }
       return (null);		

     }

	
  /**
   * Checked exception raised when the projected mask count exceeds the cabinet capacity; it keeps
   * a reference to the generating instance.
   */
  private static class StorageCabinetFullException extends Exception{
      final private MaskManufacturing owner;
      public StorageCabinetFullException(MaskManufacturing owner){
          super();
          this.owner = owner;
      }
      public StorageCabinetFullException(MaskManufacturing owner,String msg ){
          super(msg);
          this.owner = owner;
      }

  }
  
  
  /**
   * Holds the list of mask naids used by an OB
   * 
   */
  public class MaskNaidInfo{

      /**
       * Naids in the order the query returned them; the empty default is replaced by the
       * constructor.
       */
      public String[] maskNaids_ = new String[0];

      /**
       * Stores the given array itself, not a copy.
       */
      public  MaskNaidInfo(String[] maskNaids){
          maskNaids_ = maskNaids;
      }

      /**
       * Joins the entries as "NAID = x" with no separator between them.
       */
      public String  toString(){
          StringBuffer buf = new StringBuffer();
          for (int i=0;i<maskNaids_.length;i++){
              buf.append("NAID = " + maskNaids_[i] );
          }
          return buf.toString();
      }

      /**
       * Overloads, not overrides, Object.equals, so it is chosen only when the argument's static
       * type is MaskNaidInfo, as in getIdenticalMaskObs. Arrays of different length differ, and
       * equal-length arrays must match at every position.
       */
      public boolean equals(MaskNaidInfo maskNaidInfo){
          String[] maskNaids = maskNaidInfo.maskNaids_;
          if (maskNaids_.length != maskNaids.length){
              return false;
          }
          for (int i=0;i<maskNaids.length;i++){
              if (!maskNaids[i].equals(maskNaids_[i]))
                return false;
          }

          return (true);
      }
  }

 
}
