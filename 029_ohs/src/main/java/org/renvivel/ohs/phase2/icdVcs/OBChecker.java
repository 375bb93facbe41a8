package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * The OBChecker class reads one or more objects of type 
 * CalibrationBlock, verifies their integrity and marks the
 * first accepted one as approved. All steps are under control
 * of parameters and options in the IcdVcsCfg class.
 * After the checking is done, the resulting CalibrationBlock 
 * (if integrity check was succesful, otherwise null) will
 * be available through the getOB method.
 */
public class OBChecker implements Runnable {

	/**
	 * The logging facility
	 */
    protected static Category stdlog_ = Category.getInstance(OBChecker.class);
	
	/**
	 * Both fields stay null until a run succeeds. When no clone is made, both refer to the same
	 * block.
	 */
	private CalibrationBlock approvedBO_ = null; 
	private CalibrationBlock approvedBOClone_ = null;
	private ObjectManager objMgr=ObjectManager.getObjectManager();
	private IcdVcsCfg cfg=IcdVcsCfg.getCfg();
	private Component comp;
	private Media device_;

  /**
   * The constructor for the class.
   * @param device persistence medium for the handling 
   * of the related objects
   */
	public OBChecker(Media device) {
		device_ = device;
	}
	
	/**
	 * Get the Object block on which the checking is done
	 */
	public CalibrationBlock getOB() {
		return approvedBO_;
	}
	
	/**
	 * Gets the clone OB to the original one
	 */
	public CalibrationBlock getOBClone() {
		return approvedBOClone_;
	}
	
	/**
	 * Check the OB and run through all stages 
	 * of reading from the persistent storage, checking the integrity
	 * and marking it as approved.
	 */	
	public void run() {

		try {

			ObjectManager.getObjectManager();
			comp = cfg.getContainer();

			// These are reset so that a run that ends early leaves getOB returning null, not the
			// previous result.
			approvedBO_ = null;
			approvedBOClone_ = null;

			CalibrationBlock orgApprovedBO[];
			// Returns an empty array when nothing is selected, or null when any selected object
			// fails to load.
			CalibrationBlock[] CBs = grabCBs(1);
			// nothing selected or the selection could not be read
			if( CBs == null || CBs.length == 0 )
				return;
			// Only the first block is used. Its slot is null when it failed verification and the
			// user declined to send it anyway.
			orgApprovedBO = check( CBs );
			if( orgApprovedBO[0] != null )
				cloneCB( orgApprovedBO[0] );
		}
		catch(OutOfMemoryError oome) {
			stdlog_.error(oome);
			OutOfMemoryReport.showMessage();
			// The error is rethrown after the report so it still ends the thread.
			throw oome;
		}
		catch(IOException e) {
			stdlog_.error(e);
			// The block was not queued, so no block is handed back.
			approvedBO_ = null;
			approvedBOClone_ = null;
		}
	}
	
	
	/**
	 * Marks Observatoin Block as Approved (ie status 'I') and queues it for writing out   
	 * Further if Visitors Mode is ON, or Engineering Mode with the clone
	 * feature is ON, a clone of the Observation Block is stored in the
	 * ESO-dbase and marked as approved.
	 * @param originalApprovedOb The Observation Block to be marked approved
	 */
	private void cloneCB(CalibrationBlock originalApprovedOb) throws IOException {

	   CalibrationBlock serverObCopy = null;

		// A server-side copy is made only in visitor mode, or in engineering mode with clone mode
		// on.
		if( ((IcdVcsCfg.getCfg()).isInVisitorMode()) || (((IcdVcsCfg.getCfg().isInEngineeringMode()) && IcdVcsCfg.getCfg().isInCloneMode())) ) {		
		   try {
			    DirectoryNode dbaseRoot =objMgr.getRoot(Media.DBASE);
				serverObCopy = (CalibrationBlock)objMgr.deepCopy(Media.DBASE,
																dbaseRoot,
																originalApprovedOb);
						
				if(serverObCopy != null) {
					approvedBO_ = originalApprovedOb;
					approvedBOClone_ = serverObCopy;
					// The original records the copy's id as its dbase id, which links the two
					// blocks.
					approvedBO_.setDbaseId(approvedBOClone_.getId());
					serverObCopy.setStatus("I");
					objMgr.putObHierarchy(serverObCopy);
				} else {
				    // No copy was made: the original OB is used as its own clone
					approvedBO_ = originalApprovedOb;
				    approvedBOClone_ = originalApprovedOb; 	
				}
			} catch(ObjectIOException oioe) {
				stdlog_.error(oioe);
				 ErrorMessages.announceIOError( comp, oioe );
				approvedBO_ = null;
				approvedBOClone_ = null;
				return;
			}
		} else {
			// Run without the Clone Feature
			approvedBO_ = originalApprovedOb;
			approvedBOClone_ = originalApprovedOb;
		}
		// Both blocks are marked "I", but only the clone is queued. Without cloning they are the
		// same object.
		approvedBO_.setStatus("I");
		approvedBOClone_.setStatus("I");
		objMgr.queueObject(approvedBOClone_);
	}

	
	/**
	 * A single object that fails to load discards the whole selection and is announced to the
	 * user.
	 */
	private CalibrationBlock[] grabCBs(int status) {
		CalibrationBlock[] result;

		long[] dbaseIds = cfg.getSelections(status);
		Vector CBs = new Vector();
		int i;
				
		if(!cfg.hasValidSelection()) {
				JOptionPane.showMessageDialog(comp,
						new String[] {"There is no selected business object",
							"You must first select the observation block to execute."},
						"Nothing selected",
						JOptionPane.ERROR_MESSAGE);
				return new CalibrationBlock[0];
		} else {			
			for(i=0; i < dbaseIds.length; ++i) {
							
				try {
					CBs.addElement(objMgr.getBusObj(device_,
							dbaseIds[i],
							cfg.getObjType(dbaseIds[i])));
				}
				catch( ObjectNotFoundException e )
				{
				    stdlog_.error(e);
				    ErrorMessages.announceNoObject( comp, e );
				    return null;
				}
				catch( ObjectIOException e )
				{
				    ErrorMessages.announceIOError( comp, e );
				    return null;
				}
			}
		}

		result = new CalibrationBlock[CBs.size()];
		CBs.copyInto(result);

		return result;

	}
	
	/**
	 * Returns an array of the same length. Blocks that fail verify() are replaced by null unless
	 * the user answers Yes, in which case the unfiltered input is returned. Any non-empty verify()
	 * text counts as an error.
	 */
	private CalibrationBlock[] check(CalibrationBlock[] CBs) {
		int i;
		int errors=0;
		String errStr;
		CalibrationBlock[] result = new CalibrationBlock[CBs.length];

		// The copy keeps the caller's array intact when failing entries are nulled.
		System.arraycopy(CBs, 0, result, 0, CBs.length);
		for(i=0; i < CBs.length; ++i) {
			errStr = CBs[i].verify();
			if(!errStr.equals("")) {
				result[i] = null;
				++errors;
			}
		}
		if(errors > 0) {
			// The message reads "One error was found:" for 1 error and "3 errors were found:" for
			// 3. Closing the dialog counts as No, which is also the default button.
			i = JOptionPane.showOptionDialog(comp,
				new String[] { 
				((errors==1) ? "One error was found:" : (errors + " errors were found:")),
				" ",
				"Should the observation request(s) with errors",
				"also be sent to the telescope software,",
				"despite any errors?"
				} ,
				"Error",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				null,
				"No");
			if(i == JOptionPane.YES_OPTION)
				return CBs;
			else
				return result;
		} else
			return CBs;
	}
}
