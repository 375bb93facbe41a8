/*
 * Checks out the Observation Blocks selected in a database view. After the user confirms, the main
 * window's views are hidden and duplicate selections are reduced to one each. Each object is then
 * loaded from the database with the class the view maps from its id's table. The loaded objects go
 * to IncrementalCheckOut, which checks out one per step and, after the last step, makes a P2PPView
 * fire its query-started action.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.p2pp.dbb.P2PPView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class CheckOutAction extends ActionSuperclass

{
  /**
   * Typed as ObjectContainer but cast to JComponent in the constructor and to P2PPView when
   * loading, so the container must be both.
   */
  private ObjectContainer folderView_;
  
  public CheckOutAction(ObjectContainer folderView)
  {
    super((JComponent) folderView, "Check-out");
    
    folderView_ = folderView; 
  }

  public void actionPerformedImpl(ActionEvent evt)
  {
 
    int result;
    ObjectManager objMgr = Persistence.getInstance();

    Long[] uidArray = folderView_.getAllSelected();
    CalibrationBlock[] bosArray = new CalibrationBlock[uidArray.length];
 
    result = JOptionPane.showConfirmDialog(folderView_.getTopLevelAncestor(),
                        new Object[] 
                        { "Are you sure you want to check-out the selected objects?"},
                          "Continue with Check-Out?", JOptionPane.OK_CANCEL_OPTION);
    
    switch (result) 
    {
      case (JOptionPane.CANCEL_OPTION):
      case (JOptionPane.CLOSED_OPTION):
         return;

      // Any other answer, such as OK, hides the main window's views before loading starts.
      default:
         //Return to normal processing
	 MainWindow.getView().hideViews();
	 break;
    }    
    
    Checker checker = new Checker(folderView_);
    
    // Collect the selected ids, keeping only the last occurrence of duplicates
    Vector vectorX = new Vector();
    boolean copy;
    
    // Example: ids [5, 7, 5] give ii=0 a later match, so it is dropped, while ii=1 and ii=2 are
    // kept, yielding [7, 5].
    for (int ii = 0; ii < uidArray.length; ii++)
    {
      copy = false;
      for (int xx = ii; xx < uidArray.length; xx++)
      {
        if (uidArray[xx].equals(uidArray[ii]))
	{
	  if (xx > ii)
              copy =true;
	}
      }
      if (!copy)
      {
        vectorX.addElement(uidArray[ii]);
      }
    }
    
          
    // newArray can be shorter than uidArray, so bosArray keeps null slots at its end, which the
    // step object skips.
    Long[] newArray = new Long[vectorX.size()];
    
    vectorX.copyInto(newArray);
    
    int kk = 0;
    
    while (kk < newArray.length)
    { 
      try
      { 
	long uidx = newArray[kk].longValue();
	// The class to load comes from mapping the id to its table id and asking the view for that
	// table's class; any missing object or I/O failure ends the whole action.
	bosArray[kk] = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, uidx,
           ((P2PPView)folderView_).getClassForId(Config.getCfg().uniqueToTableId(uidx)));
	kk++;    
      }
      catch(ObjectNotFoundException ex)
      {
        announceNoObject(ex);
        return;
      }
      catch(ObjectIOException ex)
      {
        announceIOError(ex);
        return;
      }
    }   
    
    checker.reportErrors();

    int errorCount = checker.getErrorCount();
    // Proceeds when the array length, which includes any trailing null slots, exceeds the
    // checker's count.
    if(bosArray.length > errorCount)
    {
      ((P2PPView)folderView_).getFolder();

      // Get authentication information if neccessary
      if(!ensureAuthenticated())
      {
        return;
      }
	
      IncrementalCheckOut checkOutAction = new IncrementalCheckOut(folderView_, 
                                                                   bosArray);        
      new P2PPIncrementalActionAutomaton(checkOutAction,
                                         (MenuGroups)folderView_.getTopLevelAncestor(), 
					 "Checking out...");
    }
    else
    {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
        new Object[] {"There are no selected Observation Blocks",
        "after invalid objects have been excluded.", " ",
        "None of the Observation Blocks could be checked-out." },
        "Nothing selected", JOptionPane.ERROR_MESSAGE);    
    }         
  }
    
  /**
   * Holds a count of objects whose status forbids check-out and turns it into at most one dialog;
   * getErrorCount returns the same count.
   */
  private static class Checker
  {
    private ObjectContainer folderView_;
    private int notCheckOutStatus_;
 
    public Checker(ObjectContainer folderView)
    {
      folderView_ = folderView;    
    }     
    
    public void reportErrors()
    {
      String errNoun, errVerb;
 
      // Report "Already Checked-Out" errors 
      if(notCheckOutStatus_>0)
      {
        if(notCheckOutStatus_>1)
        {
          errNoun = ""+notCheckOutStatus_+" Observation Blocks have";
          errVerb = "They will be ignored.";
        }
        else
        {
          errNoun = "One Observation Block has";
          errVerb = "It will be ignored.";
        }
	
        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
            new Object[] {errNoun+" can no longer be checked out ",
                    errVerb, " ",
		    "An Observation Block can only be checked out",
		    "if its status is Defined (D) or Rejected (-)"},
              "Error", JOptionPane.ERROR_MESSAGE);
      }
    }	    
 
    public int getErrorCount()
    {      
      return notCheckOutStatus_;
    } 
  }
      
  /**
   * Step n checks out entry n and skips null entries. Errors are announced per object through
   * ErrorMessages with no parent window, and the remaining steps still run.
   */
  public static class IncrementalCheckOut implements IncrementalAction
  {    
    private ObjectContainer folderView_;
    private Persistence objMgr = Persistence.getInstance();
    private CalibrationBlock[] cbs_;
    private Class objType_;
    
    public IncrementalCheckOut(ObjectContainer folderView, CalibrationBlock[] cbs)
    {      
      folderView_ = folderView;
      cbs_ = cbs;
    }
 
    public int getNumStepsRemaining(int stepNo)
    {
      return ObjUtils.howManyNotNull(cbs_, stepNo);
    }
 
    public void startOfAction()
    {
    }
	
    public void endOfAction()
    {      
      // Only a P2PPView is asked to fire its query-started action once the steps are done.
      if(folderView_ instanceof P2PPView)
      {           
          ((P2PPView)folderView_).fireDbbQueryStartedAction();	  
      }      
    }

   public void performStep(int stepNo)
    {
      if (cbs_[stepNo] != null)
      {
	 Persistence.getInstance();
         doCheckOut(cbs_[stepNo]);
      }
    }

    public void doCheckOut(CalibrationBlock obj)
    {	
      try
      {			
        objMgr.checkOut(obj);
      }   
      catch(ObjectIOException ex)
      {
        ErrorMessages.announceIOError(null, ex);
      }
      catch(ObjectNotFoundException ex)
      {
        ErrorMessages.announceNoObject(null, ex);
      }
    }
  }
}
