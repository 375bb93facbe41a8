/*
 * Prepares VIMOS mask insertion orders for the observation blocks selected in the interface
 * configuration, and takes in the insertion reports that come back. generateOrder first shows a
 * confirmation dialog whose text comes from getMaskReport. It then builds the order through
 * getOrderText and marks the collected masks as pending insertion. getMaskIds is the step that
 * both the report and the order depend on: it sorts each block's masks, resets and refills the
 * counters and the rejected list held in instance fields, and enforces the cabinet capacity. Each
 * call to getMaskIds clears that state, so reportString and maskIdVec_ reflect only the most
 * recent call, and getOrderText must run before the status update in generateOrder.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dbase.phase2.MaskDBIO.IdInfo;
import org.renvivel.ohs.dbase.phase2.VIMOSReportImp;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.TextUtils;

public class MaskInsertion extends MaskActionGenerator{

   private static String obrepDbName_ =
        Config.getCfg().getDbName(ObservationBlock.getSuffix());
   private static MaskInsertion instance_ = null;
   SimpleDateFormat isoTimeFormat_;
   static TextDisplayWidget log_ = new TextDisplayWidget("Report");
    /**
	 * Constructor for MaskInsertion.
	 */
	private MaskInsertion() {
      super();
	}

   /**
    * Creates the single instance on first use; the constructor is private, so this is the only way
    * to obtain one.
    */
   public static MaskInsertion getInstance(){
      if (instance_ == null)
         instance_ = new MaskInsertion();
      return instance_;
   }



   /**
    * Number of distinct manufactured masks to insert, as found by the last getMaskIds call;
    * getMaskReport reads it to word its summary.
    */
   private int maskManExecCount = 0;
   /**
    * Number of distinct masks in the order that are already inserted, as found by the last
    * getMaskIds call.
    */
   private int maskInsertExecCount = 0;
   /**
    * IdInfo entries that the last getMaskIds call rejected; reportString lists them.
    */
   private Vector cannotIns_ = new Vector();
   /**
    * Mask ids written into the last order by getMaskIdsString; generateOrder uses them to mark
    * those masks pending insertion.
    */
   private Vector maskIdVec_ = new Vector();

   /**
    * index picks the selection set in IcdVcsCfg. Returns the order text, or an empty string when
    * no queue view is selected, when the user cancels, when the cabinet check fails in the report
    * or order step, or when any other exception is raised.
    */
   public String generateOrder(int index) {

     String orderOnString = "";
     int operationStatus = 0;

     try{
      long[] obNaids =
         IcdVcsCfg.getCfg().getSelections(index);
      QueueView qv = MTViewManager.getInstance().getSelectedQueueView();
   	  if (qv == null) return "";

      String dlgString = "Are you sure you to send an insertion order for " +
                              qv.getQueue().getName() + " ?";

      // The dialog body is getMaskReport's per-mask listing, which also runs the cabinet check, so
      // an overflow stops here before any order is built.
      SelectionDialog dlg = new SelectionDialog(this , qv,  dlgString,
                                                "Mask Insertion",
                                                true,
                                                getMaskReport(obNaids),
                                                "Insertion Report Statistics");
      dlg.show();
      int val = dlg.getValue();
      // Only OK and CANCEL close the dialog here; any value other than CANCEL goes on to build the
      // order.
      if (val == JOptionPane.OK_OPTION || val == JOptionPane.CANCEL_OPTION) {
          dlg.setVisible(false);
          dlg.dispose();
      }
      if (val == JOptionPane.CANCEL_OPTION)
         return "";

      MaskInstrument instrument =
         (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");
      int maxMask = instrument.getMaxMaskCount();
      // getOrderText fills maskIdVec_ through getMaskIdsString, so it has to run before the status
      // update below. With no selected blocks the list stays empty, because getMaskReport has just
      // cleared it.
      orderOnString = getOrderText(obNaids);
      // Set the status of all the masks to Pending Insertion
      DBUtil.setMaskRowStatus(maskIdVec_, Mask.PENDING_INSERTION,
                             instrument.getDummyNaid());
   }catch (ICCabinetFullException icc)  {
      icc.printStackTrace();
      JOptionPane.showMessageDialog(null,icc.getMessage(),
                          "Too many masks Error",
                          JOptionPane.WARNING_MESSAGE);
   }catch (OutOfMemoryError ooe){
      ooe.printStackTrace();
      OutOfMemoryReport.showMessage();
      throw ooe;
   }catch(Exception e){e.printStackTrace(); orderOnString = "";}
     return orderOnString;

   }


   /**
    * With a non-empty array, builds the insertion body: a header, one quoted INS.MASKn.ID line per
    * distinct mask id, and an empty TPL.FILE.DIRNAME. That body is embedded, escaped and quoted,
    * as the SEQ.MIO value after the OBD header, body and template. A null or empty array yields
    * the OBD header, body and template with no SEQ.MIO entry.
    */
   public String getOrderText(long[] obNaids)
      throws SQLException,ICCabinetFullException{

      StringBuffer masksToBeInserted = new
         StringBuffer();
      if (obNaids != null && obNaids.length > 0){

        masksToBeInserted.append(ReportHeaders.generateInsertionOrderHeader());
        masksToBeInserted.append(getMaskIdsString(obNaids));
        masksToBeInserted.append("\n");
        masksToBeInserted.append("TPL.FILE.DIRNAME   \"\"");
        masksToBeInserted.append("\n");

      }

      StringBuffer order = new StringBuffer();
      order.append(ReportHeaders.generateObdHeader());
      order.append(ReportHeaders.getObdBody("MMU_Insertion_Order"));
      order.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Insertion_order"));

      String maskIdsToInsert = masksToBeInserted.toString();
      if (maskIdsToInsert.length() > 0)
      order.append("SEQ.MIO" +
               "\t\t" + "\"" +
               TextUtils.escapedString(maskIdsToInsert) + "\"");
      return order.toString();
   }

  /**
   * Lists the masks rejected by the most recent getMaskIds call, one IdInfo per line under a
   * two-line heading; returns an empty string when none were rejected.
   */
  public String reportString(){
  	StringBuffer str = new StringBuffer();
    if (cannotIns_.size() > 0){
    	str.append( "The following Masks could not be inserted" + "\n");
        str.append( "Mask Status must be MaskStored and have a valid mask id " + "\n");
        for (int c=0; c < cannotIns_.size();c++){
          IdInfo idInfo = (IdInfo)cannotIns_.elementAt(c);
          str.append(idInfo.toString());
          str.append("\n");
        }

    }
    return str.toString();
  }



  /**
   * Builds the confirmation text. Each accepted mask gets one line: its display status padded to
   * 12 characters, the INS.MASKn.ID keyword for its adp index, its id and its name. A summary
   * follows, chosen from the counters that getMaskIds has just refreshed.
   */
  public String getMaskReport(long[] obNaids)
                   throws SQLException,ICCabinetFullException{

    Instrument ins = InstrumentList.getInstance().getInstrument("VIMOS");

   int alreadyInst =
         MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +
         MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);

   int maxMask = ((MaskInstrument)ins).getMaxMaskCount();

         StringBuffer masksToBeInserted = new
         StringBuffer();
      IdInfo[] maskIdObArray =  getMaskIds(obNaids);
      for (int c= 0; c < maskIdObArray.length ; c++){
          masksToBeInserted.append(TextUtils.padString(Mask.getDisplayStatusValue(
              maskIdObArray[c].getMaskStatus())
              ,12));
         masksToBeInserted.append(" ");
          masksToBeInserted.append("INS.MASK" + maskIdObArray[c].getAdpIndex()
                                      + ".ID");
         masksToBeInserted.append("\t");
         masksToBeInserted.append(maskIdObArray[c].getMaskId() );
         masksToBeInserted.append("\t");
         masksToBeInserted.append(maskIdObArray[c].getMaskName() );
         masksToBeInserted.append("\n");

      }
      // No masks to insert and none already in gives the unload message. None to insert but, say,
      // 2 already in gives "No masks will be inserted" plus the "2 masks already inserted" line. 3
      // to insert and 2 already in gives both count lines.
      if (maskManExecCount == 0){
        if (maskInsertExecCount == 0){
         masksToBeInserted.append("Blank insertion report cabinets will be unloaded"+ "\n");
        }else{
          masksToBeInserted.append("No masks will be inserted"+ "\n");
          masksToBeInserted.append(maskInsertExecCount +
          		" masks already inserted will stay in the instrument cabinets"+ "\n");

        }
      }else{
          masksToBeInserted.append(maskManExecCount +
             " masks will be inserted into the instrument cabinets" + "\n");
          if (maskInsertExecCount > 0)
            masksToBeInserted.append(maskInsertExecCount +
          		" masks already inserted will stay in the instrument cabinets" + "\n");

      }

     return masksToBeInserted.toString();
   }



     /**
      * Requires a non-null array; a null one fails at obNaids.length. Masks whose id is the string
      * -99, or whose status is neither manufactured nor inserted, go to cannotIns_. The rest are
      * kept once each, in order of first appearance, and counted as to-insert or already-inserted.
      */
     public IdInfo[] getMaskIds(long[] obNaids) throws SQLException, ICCabinetFullException  {

         StringBuffer str = new StringBuffer();
         Instrument ins = InstrumentList.getInstance().getInstrument("VIMOS");
         int numMasksInserted = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED);
         int numMasksPendInserted = MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
         int alreadyInst = numMasksInserted + numMasksPendInserted;

         int maxMask = ((MaskInstrument)ins).getMaxMaskCount();
         maskManExecCount = 0;
         maskInsertExecCount = 0;
         cannotIns_.removeAllElements();
         maskIdVec_.removeAllElements();
         Vector<IdInfo> driftShiftVec = new Vector<IdInfo>();
         Vector<IdInfo> staticVec = new Vector<IdInfo>();
         Vector<IdInfo> validIds = new Vector<IdInfo>();

    	  for (int c=0; c < obNaids.length; c++){
    	  	// When the instrument reports no masks, every block is skipped and the returned array
    	  	// is empty.
    	  	if (!ins.hasMasks())
    	  	  continue;
            System.out.println("Calling Mask Ids");
            IdInfo[] maskIds= MaskDBIO.getMaskIdsForOB(obNaids[c]);
             for (int i=0; i< maskIds.length; i++){
               String status = maskIds[i].getMaskStatus();
               System.out.println("IN Temp Mask Loop");
               if (maskIds[i].getMaskId().equals("-99") ||
                 !(status.equals(Mask.MASK_MANUFACTURED) ||
                   status.equals(Mask.MASK_INSERTED))){
                   cannotIns_.addElement(maskIds[i]);
                   continue;
               }

               System.out.println("Mask ID" + maskIds[i].getMaskId());
                // Duplicates across blocks are dropped with Vector.contains, which compares using
                // IdInfo's equals; the two status vectors below do the same, so each mask is
                // counted once.
                if (!validIds.contains(maskIds[i]))
                  validIds.addElement(maskIds[i]);

                if ( status.equals(Mask.MASK_MANUFACTURED) &&
                     !driftShiftVec.contains(maskIds[i])){
                	  driftShiftVec.addElement(maskIds[i]);
                      maskManExecCount++;
                }
                if (status.equals(Mask.MASK_INSERTED) &&
                        !staticVec.contains(maskIds[i])){
                        staticVec.addElement(maskIds[i]);
                        maskInsertExecCount++;
                }



             }
    	  }


          IdInfo[] retVal = new IdInfo[validIds.size()];

          System.out.println("Mask Man Exec Count " + maskManExecCount);
          System.out.println("Mask Man Exec Count " + maskInsertExecCount);
          System.out.println("Mask Inserted "+ numMasksInserted);
          System.out.println("Max Mask Count " + maxMask );
          String maskCount = "MaskStored = " + maskManExecCount + " MaskInserted = " +
              maskInsertExecCount + " Pending Insertion = " +
              numMasksPendInserted ;
          // Masks in this order that are manufactured or already inserted, plus every mask pending
          // insertion in the database, must fit in the cabinets. Example: 3 manufactured + 2
          // inserted + 4 pending = 9 against a limit of 8 throws.
          if (maskManExecCount + maskInsertExecCount + numMasksPendInserted  > maxMask)
          	throw new ICCabinetFullException(this, "The total number of masks which are MaskInserted and MaskStored in \n "+
           "this insertion order plus the total numner of masks PendingInsertion \n "+
           " exceed the instrument cabinet space available\n " +
           maskCount+ "\n" +
           "The total space in the ICs are " +
            		maxMask);
            validIds.copyInto(retVal);
            return retVal;

      }


    /**
     * Calls getMaskIds, so it resets the shared counters and clears maskIdVec_. It then adds each
     * distinct mask id once as a quoted INS.MASKn.ID line, so two IdInfo entries sharing an id
     * produce one line.
     */
    public String getMaskIdsString(long[] obNaids) throws SQLException, ICCabinetFullException  {

         StringBuffer str = new StringBuffer();
             IdInfo[] maskIds= getMaskIds(obNaids);


             for (int i=0;i< maskIds.length; i++)
             if (!maskIdVec_.contains(maskIds[i].getMaskId())){

                 maskIdVec_.addElement(maskIds[i].getMaskId());
                 str.append("INS.MASK" + (maskIds[i].getAdpIndex())
                                      + ".ID");
                 str.append("\t\t" + "\"");
                 str.append(maskIds[i].getMaskId() + "\"" );
                 str.append("\n");

           }

    	return str.toString();

      }






   // Stores a received insertion report and notifies mask listeners
   public void receiveReport(String reportStr){

   System.out.println("$$$$$$$$$ Mask Insertion Report sent");
    VIMOSReportImp obRep = null;
   ConnectionPool pool = ConnectionPool.getPool();
   Vector vec = new Vector();
   // The MASK_INSERTED event fires only if receiveInsertionReport returns normally; each listed
   // exception is only printed, so the method returns normally either way.
   try{
          obRep = new VIMOSReportImp();
          obRep.receiveInsertionReport(reportStr);
          DBUtil.fireMaskPropertyChange(
             new MaskEvent("MaskStatus",
                             Mask.MASK_INSERTED));


   }catch(SQLException e){
      e.printStackTrace();
   	
   }catch(ObjectIOException oe){
      oe.printStackTrace();
   	
   }catch(ObjectNotFoundException onfe){
      onfe.printStackTrace();
   	
   }catch(IOException ioe){
      ioe.printStackTrace();
   	
   }
   }

   /**
    * Thrown by getMaskIds when an order would overflow the instrument cabinets; generateOrder
    * shows its message as-is in a warning dialog. It keeps a reference to the MaskInsertion that
    * threw it.
    */
   public static class ICCabinetFullException extends Exception{
   	private final MaskInsertion insertion;
   	public ICCabinetFullException(MaskInsertion insert ){
   		super();
   		this.insertion = insert;
   	}
   	public ICCabinetFullException(MaskInsertion mIns,
   	                              String message){

   		super(message);
   		this.insertion =  mIns;
   	}

   }

}
