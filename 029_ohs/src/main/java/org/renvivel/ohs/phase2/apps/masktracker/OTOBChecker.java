package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * The OTOBChecker class verifies each selected OB and queues it with
 * status "I".  If there are errors in the OB, then a window is displayed
 * telling that the OB has errors and asking whether the OB should be
 * sent to the telescope software despite the errors or not.
 */

public class OTOBChecker implements Runnable
{
  private Queue queue;
  private CalibrationBlock approvedBO_ = null;
  /**
   * Stays null until run() starts, so getOBs() before that throws NullPointerException.
   */
  private Vector approvedBOs = null;

  private int num;

  private boolean offline_ = false;

  private String status_;
  private Vector obIdErrorList_ = new Vector();

  /**
   * Constructor
   * @param  num   index of the selection whose OBs are to be checked
   */
  public OTOBChecker(int num)
  {
    this.num = num;
  }

  /**
   * Constructor
   * @param  num      index of the selection whose OBs are to be checked
   * @param  offline  whether the OBs are refreshed from the database first
   * @param  status   status value kept by the checker
   */
  public OTOBChecker(int num, boolean offline, String status)
  {
    this.offline_ = offline;
    this.num = num;
    this.status_ = status;
  }

  public long[] getOBIDErrorList()
  {
    long[] errorList = new long[obIdErrorList_.size()];

    for (int i = 0; i < obIdErrorList_.size(); i++)
      errorList[i] = ((Long)obIdErrorList_.elementAt(i)).longValue();

    return errorList;
  }

  public CalibrationBlock getOB()
  {
    return approvedBO_;
  }

  public CalibrationBlock[] getOBs()
  {
    CalibrationBlock[] obarray = new CalibrationBlock[approvedBOs.size()];

    for (int i = 0; i<approvedBOs.size(); i++)
      obarray[i] = (CalibrationBlock)approvedBOs.elementAt(i);

    return obarray;
  }

  /**
   * Returns the live Vector, so changes made by the caller show up in this checker.
   */
  public Vector getErrorList()
  {
    return obIdErrorList_;
  }



  /**
   * Verifies and queues the selected OBs
   */
  public void run()
  {
    try{
    ObjectManager obm = ObjectManager.getObjectManager();
    IcdVcsCfg cfg = IcdVcsCfg.getCfg();
    
    Component container = cfg.getContainer();

    long[] listOfSelectedOB;

    approvedBOs = new Vector() ;
    CalibrationBlock ob = null;
    CalibrationBlock obr = null;
    CalibrationBlock mbOb = null; 

    //Get all the selected ids or throw an error
    char[] selStatus = new char[0];

    try {
      try {
	// A NullPointerException here means nothing is selected. showErrorMsg ignores the message and
	// shows fixed text.
	listOfSelectedOB = cfg.getSelections(num);
      }
      catch (NullPointerException e) {
	showErrorMsg(e.getMessage());
	// Nothing else to do
	return;
      }
      
      if (listOfSelectedOB != null && listOfSelectedOB.length !=0)
      {
	//Step through the selected object ids, verify each object and
	//queue it unless the user rejects it because of errors.
        for (int i = 0;i < listOfSelectedOB.length; i++)
        {
	  long id = listOfSelectedOB[i];
	  Class objClass = Config.getCfg().getClassFromId(id);
	  // Offline runs reload the object and its children from the database before reading it.
	  if (offline_)
	    obm.refreshBusObjRecursive( Media.DBASE, id, objClass);
	  CalibrationBlock curOB = (CalibrationBlock)obm.getBusObj(Media.DBASE,id, objClass);

	  // Here: Check all objects...
	  {
	    String errs =curOB.verify();

	    // An empty string from verify() means the OB has no errors.
	    if(errs.length() != 0) {
	      int res = showErrorMsg2(errs);
		      
	      // 1 is "No" and -1 means the dialog was closed; both skip this OB. Only "Yes" (0) lets
	      // it through.
	      if(res == 1 || res == -1) {
		continue;
	      }
	    }
	  }
          if(offline_)
          {
	  }

	  // The status is set before queueing so the queued object carries "I".
	  curOB.setStatus("I") ;
	  obm.queueObject(curOB) ;
	  // Holds only the OBs actually queued, in selection order.
	  approvedBOs.addElement(curOB);
        }
      }
      else{
	// A null or empty selection only warns; nothing is queued.
	showWarningMsg1("The Execution Sequence is empty");
      }
    } catch (ObjectNotFoundException ex) {
      // A missing object or an I/O error ends the whole loop. OBs queued before it stay queued.
      ex.printStackTrace();
      ErrorMessages.announceNoObject (container, ex);
    } catch (ObjectIOException ex) {
      ex.printStackTrace();
      ErrorMessages.announceIOError (container, ex);
    }
    }
    catch(OutOfMemoryError e) {
	e.printStackTrace();
	OutOfMemoryReport.showMessage();
	// Rethrown after the report so the thread still ends with the error.
	throw e;
    }
  }

  ///////////////
  // Private methods

  private void showErrorMsg1(String msg)
  {
       JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE); 
  }
  private void showWarningMsg1(String msg)
  {
       JOptionPane.showMessageDialog(null, msg, "Warning", JOptionPane.WARNING_MESSAGE); 
  }
  private void showErrorMsg(String msg)
  {
    JOptionPane.showMessageDialog(IcdVcsCfg.getCfg().getContainer(),
	 new Object[] {"There is no queue selected  You must first select a Queue from the Open Queues Tab Pane"},
	 "Nothing selected",
	 JOptionPane.ERROR_MESSAGE);

  }

  /**
   * Returns 0 for Yes, 1 for No and -1 when the dialog is closed.
   */
  private int showErrorMsg2(String msg)
  {
    return JOptionPane.showOptionDialog(IcdVcsCfg.getCfg().getContainer(),
					    new String[] {	   "One or more errors were found:",
								   msg, " ",
								   "Should the object be sent to the telescope software",
								   "despite the errors?"
					    },
					    "Error",
					    JOptionPane.YES_NO_OPTION,
					    JOptionPane.ERROR_MESSAGE,
					    null,    //do not use a custom Icon
					    new Object[] {"Yes", "No"},    //the titles of buttons
					    "No");   //default button's title

  }

  private int showStatusMsg(String status)
  {
    return JOptionPane.showOptionDialog(IcdVcsCfg.getCfg().getContainer(),
					new String[] {status
					},
					"Error",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,   //do not use a custom Icon
					null,   //the titles of buttons
					"No");  //default button's title

  }
}
