/*
 * Builds the list of OBs to send. It asks IcdVcsCfg for up to num selected OB ids, loads each OB
 * with its masks, runs a simple verification and marks accepted OBs INITIATED. run fills
 * approvedBOs, which getOBs copies into an array, so getOBs gives a result only after run has
 * created that list. An empty selection, verification errors and any failure are reported through
 * dialogs.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.awt.Component;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.wizard.StructuredMsg;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class OTOBChecker implements Runnable
{
	private ObsBlock approvedBO_ = null;
	private Vector<ObsBlock> approvedBOs = null;	
	/**
	 * Maximum number of OB ids requested from getSelections.
	 */
	private int num;
	
	private static Logger LOG = Logger.getLogger( OTOBChecker.class);
    
	/**
	 * @param maxNumOBs maximum number of OBs to read from ES
	 */
	public OTOBChecker(int maxNumOBs){
		num = maxNumOBs;
		
	}
	
	public OTOBChecker(int maxNumObs, String status)
	{
		num = maxNumObs;
	}

	public ObsBlock getOB(){
		return this.approvedBO_;
	}
	
	/**
	 * Returns a new array in list order. approvedBOs stays null until run gets past getCfg, so
	 * calling this earlier throws NullPointerException.
	 */
	public ObsBlock[] getOBs(){
		ObsBlock[] returnList = new ObsBlock[approvedBOs.size()];
		for(int i=0;i<approvedBOs.size();i++){
			returnList[i] = (ObsBlock)approvedBOs.elementAt(i);
		}
		return returnList;
	}

	public void run()
	{
		IcdVcsCfg cfg;		
        
		try
		{
			cfg = IcdVcsCfg.getCfg();

			// Recreated on each run, so a second run discards the OBs approved by the first.
			approvedBOs = new Vector<ObsBlock>();
			
			int obIdList[] = null;
			ObsBlock ob = null;
			
			obIdList = cfg.getSelections(this.num);
			LOG.debug("run exec sequence");
				
			// A null or empty selection shows a warning and returns, leaving approvedBOs empty
			// rather than null.
			if(obIdList == null || obIdList.length == 0){
                String message = "The Execution Sequence is empty";
                showWarningMsg1( message);
                return;
			}				

			// Each id is followed by ", ": ids 12 and 34 give "Fetched OBs: 12, 34, ", which is
			// shown as an info message in the OB detail view bar.
			StringBuffer obIdsList = new StringBuffer("Fetched OBs: ");
			for (int i : obIdList){
				obIdsList.append(i).append(", ");
			}
			StructuredMsg msg = new StructuredMsg(obIdsList.toString(), StructuredMsg.SEVERITY_INFO);
			QueueManager.getOT().getObDetailView().setBarValue(msg);
			
			for(int i=0; i < obIdList.length; i++)
			{				
				long obId = (long)obIdList[i];
				
				ob = QueueManager.getObController().loadOB( obId);							
				
		        // Masks are loaded and attached to the OB's description before verification and
		        // before the OB is added to the list.
		        Map<Integer,Mask> masks = QueueManager.getObController().getPhase2Service().loadMasks( ob);   
		        ob.getObsDescription().setMasks( masks);
				
				//simple validation of OB
				String errs = QueueManager.getObController().simpleVerify(ob);
				// An empty error string means the OB passed. Otherwise the user decides: Yes keeps
				// the OB despite the errors, while No or closing the dialog skips it and moves to
				// the next id.
				if(errs.length() != 0)
				{
					LOG.error("OB id verification error: obId: "+ obId);
					int result = notifyVerifyError(errs);
					if(result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION){
						continue;
					}
				}
				ob.setStatus( OBStatus.Status.INITIATED);
				approvedBOs.addElement(ob);
				
			}
		}
		catch (OutOfMemoryError ex)
		{
			// Any error ends the whole loop. OBs approved before it stay in approvedBOs, and the
			// user sees a dialog.
			ex.printStackTrace();
	        OutOfMemoryReport.showMessage();            
	        Thread.interrupted();
	        return ;
		} 
		catch (Exception ex)
		{
			LOG.error("error" + ex.getMessage(), ex);
	        showErrorMsg(ex.getMessage());                       
	        Thread.interrupted();
	        return ;
		}
	}
    private void showWarningMsg1(String message)
    {
        SimpleInputDialog info = new SimpleInputDialog( null, "Warning", message);
        info.setAlwaysOnTop(true);
        info.setVisible(true);        
    }

	private void showErrorMsg(String message)
    {
        SimpleInputDialog info = new SimpleInputDialog( null, "Error in OTOBChecker",
                			"ot ob checker error: " + message);
        info.setAlwaysOnTop(true);
        info.setVisible(true);        
    }	

	/**
	 * Shows a Yes/No error dialog over the container from IcdVcsCfg, with No as the default
	 * button, and returns the JOptionPane result code.
	 */
	private int notifyVerifyError(String errs)
	{
		IcdVcsCfg cfg =  IcdVcsCfg.getCfg();
		Component comp = cfg.getContainer(); 
		LOG.warn("Errors in simple verification: " + errs);
		return
			JOptionPane.showOptionDialog(
				comp,
				new Object[]{"Error :\n", errs," ","Should the object be sent to the telescope software","despite the errors?"},
				"Error",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				new Object[]{"Yes", "No"},
				"No");

	}

}
