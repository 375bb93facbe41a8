/*
 * Produces the mask insertion order and handles insertion reports for the single MaskInsertion
 * instance. generateOrder reads the selected observation blocks, asks the user to confirm with a
 * per-mask report, and builds the order text, which embeds one INS.MASKn.ID line per distinct mask
 * id. getMaskIds sorts each block's masks into insertable and rejected, counts manufactured and
 * already-inserted ones, and throws ICCabinetFullException when the cabinets would overflow. Its
 * counters and vectors are shared fields that each call resets, so the report, the order text and
 * the later status update all depend on the most recent call. receiveReport passes a returned
 * report to VIMOSReportImp and tells listeners that mask status changed.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;
import org.renvivel.ohs.persistence.dbase.phase2.MaskReport;
import org.renvivel.ohs.persistence.dbase.phase2.VIMOSReportImp;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * MaskInsertion is a singleton class that produces an insertion order.
 * 
 */
public class MaskInsertion extends MaskActionGenerator {

    private static String obrepDbName_ = 
        Config.getCfg().getDbName(ObservationBlock.getSuffix());

    // singleton instance
    private static MaskInsertion instance_ = null;
    /**
     * Declared but not assigned here; dates in this class come from TextUtils.currentISODateTime.
     */
    SimpleDateFormat isoTimeFormat_;
	
        private static TextDisplayWidget log_ =
        new TextDisplayWidget("Report");

    private MaskInsertion()
    {
     
    }

    public static MaskInsertion getInstance() 
    {
        if (instance_ == null) {
            instance_ = new MaskInsertion();
        }
	return instance_;
    }

    //keeps track of total number of insertion masks and MaskInserted Masks

    private int maskManExecCount=0;
    /**
     * Counts of distinct MASK_MANUFACTURED and MASK_INSERTED masks from the latest getMaskIds
     * call; getMaskReport reads them after that call to word its summary.
     */
    private int maskInsertExecCount=0;
    /**
     * Masks rejected by the latest getMaskIds call, listed by reportString; cleared at the start
     * of every getMaskIds call.
     */
    private Vector cannotIns_ = new Vector();
    /**
     * Distinct mask ids written into the latest order text; generateOrder then marks exactly these
     * rows PENDING_INSERTION.
     */
    private Vector maskIdVec_ = new Vector();

    /**
     * generateOrder builds the insertion order text, marks the masks of the
     * order as pending insertion and saves the order to a file.
     */
    public String generateOrder(int maxNumOBs) 
    {
        String pafText = "";
        int maxMaskCount=0;
        try {
            // Get Observation Blocks
            IcdVcsCfg cfg = IcdVcsCfg.getCfg(); 
            // Selected block ids; in this file an empty array yields an order with no SEQ.MIO
            // entry and a summary saying blank cabinets will be unloaded.
            long[] obIdList = cfg.getSelections(maxNumOBs);
            QueueView queueView = MTViewManager.getInstance().getSelectedQueueView();
            // Without a selected queue view the method returns before any dialog, file or status
            // change.
            if(queueView==null) return "";
            String question = "Are you sure you to send an insertion order for "+
                queueView.getQueue().getName()+" ?";
            SelectionDialog d = new SelectionDialog(this,queueView,question,
                                                    "Mask Insertion",
                                                    true,
                                                    getMaskReport(obIdList),
                                                    "Insertion Report Statistics");
            d.show();
            int value = d.getValue();
            // Results 0 and 2 close the dialog here; only 2 also ends the request, and any other
            // value leaves the dialog as it is and goes on.
            if(value==0 || value==2) {
                d.setVisible(false);
                d.dispose();
            }
            if(value==2) {
                return "";
            }
            // Get Mask Ids   
            MaskInstrument inst = 
                (MaskInstrument)InstrumentList.getInstance().
                getInstrument("VIMOS");
            maxMaskCount = inst.getMaxMaskCount();
            // getOrderText refills maskIdVec_ through getMaskIdsString, so it must run before
            // setMaskRowStatus or the previous ids would be marked.
            pafText = getOrderText(obIdList);

            MaskQueueManager.setMaskRowStatus(maskIdVec_,Mask.PENDING_INSERTION,
                                              inst.getDummyNaid());
        }catch(ICCabinetFullException e) {
            e.printStackTrace();
            // Shows the overflow message to the user; pafText keeps its value, empty when the
            // throw came before the order text was built, and that is what gets saved and
            // returned.
            JOptionPane.showMessageDialog(null,e.getMessage(),"Too many masks Error",
                                          JOptionPane.WARNING_MESSAGE);
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
            OutOfMemoryReport.showMessage();
            // Out-of-memory is reported and rethrown, so neither the file save nor the return
            // below runs.
            throw e;
        }catch(Exception e) {
            e.printStackTrace();
            pafText = "";
        }
        // Saved under the current ISO date-time with a ".mio" extension, even when pafText is
        // empty after a failure.
        saveFile(TextUtils.currentISODateTime()+".mio",pafText);
        return pafText; 
    }
    /**
     * Builds the observation description; the insertion PAF goes inside it as one escaped SEQ.MIO
     * string only when idList is non-empty.
     */
    public String getOrderText(long[] idList)
        throws java.sql.SQLException,ICCabinetFullException {
        StringBuffer paf = new StringBuffer();
        // Null or empty idList leaves the PAF empty, so getMaskIds is not called and the shared
        // counters keep their earlier values.
        if(idList!=null && idList.length>0) {
        // Create paf text   
            paf.append(ReportHeaders.generateInsertionOrderHeader());
            paf.append(getMaskIdsString(idList));
            paf.append("\n");
            paf.append("TPL.FILE.DIRNAME   \"\"");
            paf.append("\n");
        }
        //  Compose Obs.descr  
        StringBuffer obd = new StringBuffer();
        obd.append(ReportHeaders.generateObdHeader());
        String body =
            ReportHeaders.getObdBody("MMU_Insertion_Order");
        obd.append(body);
        obd.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Insertion_order"));
        String pafStr = paf.toString();
        if(pafStr.length()>0) {
            obd.append("SEQ.MIO\t\t\""+TextUtils.escapedString(pafStr)+"\"");
        }

        return obd.toString();
        
    }
    
    /**
     * Returns an empty string when the latest getMaskIds call rejected no mask.
     */
    public String reportString() {
        StringBuffer naidReport = new StringBuffer();
        if(cannotIns_.size()>0) {
            naidReport.append("The following Masks could not be inserted\n");
            naidReport.append("Mask Status must be MaskStored and have a valid mask id \n");
            for(int i =0;i<cannotIns_.size();i++) {
                naidReport.append(cannotIns_.elementAt(i).toString());
                naidReport.append("\n");
            }
            
        }
        return naidReport.toString();
    }
    /**
     * Lines up one row per insertable mask (padded display status, INS.MASKn.ID key, mask id, mask
     * name) and then a summary based on the counts that getMaskIds has just set.
     */
    public String getMaskReport(long[] idList)throws java.sql.SQLException,ICCabinetFullException {
        Instrument inst = 
            InstrumentList.getInstance().
            getInstrument("VIMOS");

        int maskInserted = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED);
        int pendingInsertion = MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
        int maskCount = maskInserted+pendingInsertion;
        int maxMaskCount = ((MaskInstrument)inst).getMaxMaskCount();
        StringBuffer paf = new StringBuffer();
        MaskDBIO.IdInfo[] maskIds = getMaskIds(idList);
        for(int j=0;j<maskIds.length;j++) {
            String status =
                TextUtils.padString(Mask.getDisplayStatusValue(maskIds[j].getMaskStatus()),12);
            paf.append(status);
            paf.append(" ");
            paf.append("INS.MASK"+maskIds[j].getAdpIndex()+".ID");
            paf.append("\t");
            paf.append(maskIds[j].getMaskId());
            paf.append("\t");
            paf.append(maskIds[j].getMaskName());
            paf.append("\n");
        }
        // Example: 0 manufactured and 0 inserted gives the blank-cabinet line; 0 and 3 gives "No
        // masks will be inserted" plus "3 masks already inserted"; 2 and 0 gives "2 masks will be
        // inserted".
        if(maskManExecCount==0) {
            if(maskInsertExecCount==0) {
                paf.append("Blank insertion report cabinets will be unloaded\n");
             }else {
                paf.append("No masks will be inserted\n");
                paf.append(
                           maskInsertExecCount+" masks already inserted will stay in the instrument cabinets\n");
            }
        }else {
            paf.append(
                       maskManExecCount+" masks will be inserted into the instrument cabinets\n");
            if(maskInsertExecCount>0) {
                paf.append(maskInsertExecCount+" masks already inserted will stay in the instrument cabinets\n");
            }
        }
           
        return paf.toString();
    }
 
    /**
     * Resets the shared counters and vectors, then looks at every mask of every block; masks are
     * read only when the VIMOS instrument reports hasMasks.
     */
    public MaskDBIO.IdInfo[] getMaskIds(long[] idList) 
        throws java.sql.SQLException,ICCabinetFullException {
        StringBuffer paf = new StringBuffer();
        Instrument inst = 
            InstrumentList.getInstance().getInstrument("VIMOS");

        int maskInserted = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED);
        int pendingInsertion = MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
        int maskCount = maskInserted+pendingInsertion;
        int maxMaskCount = ((MaskInstrument)inst).getMaxMaskCount();
        maskManExecCount=0;
        maskInsertExecCount=0;

        cannotIns_.removeAllElements();
        maskIdVec_.removeAllElements();
        Vector vecMaskIdsMan = new Vector();
        Vector vecMaskIdsInsert = new Vector();
        Vector vecMaskIds = new Vector();
        MaskDBIO.IdInfo[] tmpMaskIds = null;
        for(int i=0;i<idList.length;i++) {
            if(inst.hasMasks()) {
                System.out.println("Calling Mask Ids");
                tmpMaskIds = MaskDBIO.getMaskIdsForOB(idList[i]); 
                for(int j=0;j<tmpMaskIds.length;j++) {
                    String status = tmpMaskIds[j].getMaskStatus();
                    System.out.println("IN Temp Mask Loop");
                    // Rejected when the mask id is "-99" or the status is neither
                    // MASK_MANUFACTURED nor MASK_INSERTED; rejected masks are collected in
                    // cannotIns_, not thrown.
                    if(tmpMaskIds[j].getMaskId().equals("-99")||
                       (!status.equals(Mask.MASK_MANUFACTURED)&&
                        !status.equals(Mask.MASK_INSERTED))) {
                        cannotIns_.addElement(tmpMaskIds[j]);
                    }else {
                        System.out.println("Mask ID"+tmpMaskIds[j].getMaskId());
                        // Vector.contains relies on IdInfo.equals, so a mask shared by several
                        // blocks is listed and counted once as far as equals treats the entries as
                        // equal.
                        if(!vecMaskIds.contains(tmpMaskIds[j])){
                            vecMaskIds.addElement(tmpMaskIds[j]);
                        }
                        if(status.equals(Mask.MASK_MANUFACTURED)&&
                            !vecMaskIdsMan.contains(tmpMaskIds[j])) {
                            vecMaskIdsMan.addElement(tmpMaskIds[j]);
                            maskManExecCount++;
                        }
                        if(status.equals(Mask.MASK_INSERTED)&&
                            !vecMaskIdsInsert.contains(tmpMaskIds[j])) {
                            vecMaskIdsInsert.addElement(tmpMaskIds[j]);
                            maskInsertExecCount++;
                        }
                    }
                }  
               }
            }
        MaskDBIO.IdInfo[] maskIds = new MaskDBIO.IdInfo[0];
        System.out.println("Mask Man Exec Count "+maskManExecCount);
        System.out.println("Mask Man Exec Count "+maskInsertExecCount);

        System.out.println("Mask Inserted "+maskInserted);
        System.out.println("Max Mask Count "+maxMaskCount);
             String messageStr = "MaskStored = "+
                 maskManExecCount+" MaskInserted = "+maskInsertExecCount+" Pending Insertion = "+pendingInsertion;
            // Example: with 4 manufactured, 3 already inserted and 4 pending insertion against 10
            // slots, 4+3+4 = 11 > 10, so the exception is thrown and no array is returned.
            if(maskManExecCount+maskInsertExecCount+pendingInsertion>maxMaskCount) {
                throw new ICCabinetFullException(this,
                                                 "The total number of masks which are MaskInserted and MaskStored in \n "+
                                                 "this insertion order plus the total numner of masks PendingInsertion \n "
                                                 +" exceed the instrument cabinet space available\n "+
                                                 messageStr+"\n"+
                                                 "The total space in the ICs are "+
                                                 maxMaskCount);
            }
               
            // Copies in first-seen order across the blocks.
            maskIds = new MaskDBIO.IdInfo[vecMaskIds.size()];
            vecMaskIds.copyInto(maskIds);
            
            return maskIds;
    }
    /**
     * Writes one quoted INS.MASKn.ID line per mask id not already in maskIdVec_, so two entries
     * with the same id give only the first one's line.
     */
    public String getMaskIdsString(long[] idList)
        throws java.sql.SQLException,ICCabinetFullException {
        int insert =0;
        int man = 0;
        StringBuffer paf = new StringBuffer();
        MaskDBIO.IdInfo[] maskIds = getMaskIds(idList);
        for(int j=0;j<maskIds.length;j++) {
            if(!maskIdVec_.contains(maskIds[j].getMaskId())) {
                maskIdVec_.addElement(maskIds[j].getMaskId());
                paf.append("INS.MASK"+maskIds[j].getAdpIndex()+".ID");
                paf.append("\t\t\"");
                paf.append(maskIds[j].getMaskId());
                paf.append("\"");
                paf.append("\n");
            }
        }    
        return paf.toString();
    }
    
    public void receiveReport(String report) {
        ConnectionPool pool = ConnectionPool.getPool();
        Connection conn = null;
        Statement stmt = null;
        Vector objectList = new Vector(); 
        try {
           MaskReport maskReport = new VIMOSReportImp();
           // Parsing and database updates are left to VIMOSReportImp; the change event fires only
           // if that call returns without throwing.
           maskReport.receiveInsertionReport(report);
           // update view
           MaskQueueManager.fireMaskPropertyChange(new
                MaskEvent("MaskStatus",Mask.MASK_INSERTED));
        }catch(java.sql.SQLException e) {
            ErrorMessages.sqlError(e,null);
            e.printStackTrace();
        }
        catch(ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
            e.printStackTrace();
         }
        catch(ObjectNotFoundException e) {
            ErrorMessages.announceNoObject(null, e);
            e.printStackTrace();
        }
        catch(IOException e) {
            ErrorMessages.announceIOError(null, e);
            e.printStackTrace();
         }
     }
    /**
     * Carries the MaskInsertion that raised it, along with an optional message shown to the user.
     */
    public static class ICCabinetFullException extends Exception {
        private final MaskInsertion owner;
        public ICCabinetFullException(MaskInsertion owner) 
        { this.owner = owner; }

        public ICCabinetFullException(MaskInsertion owner, String msg)
        { super(msg); this.owner = owner; }
    }
}
