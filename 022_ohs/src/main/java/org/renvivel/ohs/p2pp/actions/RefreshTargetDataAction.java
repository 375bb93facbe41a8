/*
 * Refreshes the target and constraint-set data of each selected observation block from the
 * paramfile parameters of its acquisition template. actionPerformedImpl collects the selected ids
 * and hands an IncrementalRefresh to an IncrementalActionAutomaton, which drives it under a
 * "Refreshing..." title. Each step loads one object from the device given at construction. For an
 * observation block that is not checked in, the step feeds every paramfile parameter to the
 * block's target and to its constraint set. The outer field msgLog_ holds a text log that
 * startOfAction creates, each block extends, and endOfAction displays.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
*  Refreshes the target and constraint set data of the selected
*  observation blocks from their acquisition paramfiles.
*/

public class RefreshTargetDataAction extends ActionSuperclass {
  /**
   * Supplies the selection and the parent window for every dialog; the constructor casts it to
   * JComponent, so it must be one.
   */
  private ObjectContainer folderView_;
  private Media device_;

  /**
   * Summary text for one refresh run: reset in startOfAction, given at most one line per
   * observation block, and displayed in endOfAction.
   */
  protected StringBuffer msgLog_;

  public RefreshTargetDataAction(Media device, ObjectContainer folderView) {
    super((JComponent)folderView, "Refresh Object Target Data");
    device_ = device;
    folderView_ = folderView;
  }


  public void actionPerformedImpl(ActionEvent ae) {
    Long[] idLongs = folderView_.getAllSelected();

    // An empty selection ends here with an error dialog, and no automaton is created.
    if (idLongs.length == 0) {
      JOptionPane.showMessageDialog(
        folderView_.getTopLevelAncestor(), new Object[] {
        "There is no selected object to display.",
        "Which object should be displayed?"},
        "Nothing selected",
        JOptionPane.ERROR_MESSAGE);
      return;
    }
   
    IncrementalRefresh updatingAction = new IncrementalRefresh(idLongs);
    // The folder view's top-level ancestor is cast to JFrame, so the view must sit inside a
    // JFrame.
    new IncrementalActionAutomaton(
      updatingAction,
      (JFrame)folderView_.getTopLevelAncestor(), "Refreshing...");
  }


  /**
   * Step i of the run handles idLongs_[i]; null entries in the array are skipped rather than
   * treated as errors.
   */
  public class IncrementalRefresh implements IncrementalAction {
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private Long[] idLongs_;
    private Class objType_;

    public IncrementalRefresh(Long[] ll) {
      idLongs_ = ll;
    }


    /**
     * Delegates the count to ObjUtils.howManyNotNull over the id array and the current step
     * number.
     */
    public int getNumStepsRemaining(int stepNumber) {
      return ObjUtils.howManyNotNull(idLongs_, stepNumber);
    }

    public void startOfAction() {
      // A fresh buffer for each run, so a second run does not repeat the first run's lines;
      // doRefresh appends to it and needs it to exist.
      msgLog_ = new StringBuffer();
      msgLog_.append("\nTarget Data Refresh\n");
      msgLog_.append("------------------- \n");
    }


    public void endOfAction() {
      
      JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), 
        msgLog_.toString(), "Refresh Complete", JOptionPane.PLAIN_MESSAGE);
      

    }

    public void performStep(int stepNumber) {
      if (idLongs_[stepNumber] != null)
        doRefresh(idLongs_[stepNumber]);
    }

    /**
     * Only ObservationBlock objects are changed; an object of any other class is loaded and then
     * left untouched, with no log line.
     */
    public void doRefresh(Long id) {
      try {
        ObjectManager objMgr = Persistence.getInstance();
        // The class is derived from the id itself, then used both to load the object and to pick
        // the branch below.
        Class objType = Config.getCfg().getClassFromId(id);

        BusinessObject busObj = 
          (BusinessObject)objMgr.getBusObj(device_, id, objType);
      
        if (objType.equals(ObservationBlock.class)) {
          ObservationBlock ob = (ObservationBlock)busObj;
          String projectName = "";
          String obName =  "";

          try {
	    // If the observing-run lookup throws a NullPointerException, the block is announced as
	    // missing and skipped without a log line.
	    projectName = ((ObservationBlock)busObj).getObsRun().getName();
	  } catch (NullPointerException np) {
            ErrorMessages.announceNoObject(
              (JFrame)folderView_.getTopLevelAncestor(),
              np);
	    return;
	  }
        
          obName = busObj.getName();
          TemplateSignature sig = null;

          // Checked-in blocks are never modified; they only get a log line saying they cannot be
          // refreshed.
          if (ob.isCheckedIn() == false) {

	    // A block with no template signature is logged as having no target data.
	    if ((sig = ob.getTemplateSignature()) != null) {

              String templateType = sig.getTemplateType();
              // Only acquisition templates are scanned; for any other template type the block is
              // left unchanged and no log line is written.
              if (templateType.equals("acquisition")) {
	  
                Parameter[] paramList = sig.getParamList();

                for (int atParam = 0; atParam < paramList.length; atParam++) {
                  // Parameters are matched by their type string, and each match is cast to
                  // ParamFileParameter.
                  if (paramList[atParam].getType().equals("paramfile")) {
                    ParamFileParameter pp = 
                      (ParamFileParameter)paramList[atParam];

                    // Target and constraint updates are tried separately, so a failure in one
                    // still lets the other run; each failure shows its own dialog naming the
                    // parameter.
                    try {
                      // need code here to check that there is sensible info in
                      // the target
                      ob.getTarget().updateFromParamFileParameter(pp);
                    } catch (Exception e) {
                      String paramName = pp.getParameterName();

                      JOptionPane.showMessageDialog(
                        MainWindow.getPrincipalWindow(), 
                        "Error while refreshing paramfile\n"+paramName+":\n"+
                        e.getMessage()+"\n"+
                        "Target info was not updated.", 
                        "Error in paramfile",
                        JOptionPane.ERROR_MESSAGE);
                    }

                    try {
                    // The same mechanism for updating the constraints is 
                    // used as for the targets 
                      ConstraintSet cs = ob.getConstraintSet();
                      // A block without a constraint set skips only this half of the update.
                      if (cs != null) {
                        cs.updateFromParamFileParameter(pp);
                      }
                    } catch (Exception ce) {
                      String paramName = pp.getParameterName();

                      JOptionPane.showMessageDialog(
                        MainWindow.getPrincipalWindow(), 
                        "Error while refreshing paramfile\n"+paramName+":\n"+
                        ce.getMessage()+"\n"+
                        "Constraint Set info was not updated.", 
                        "Error in paramfile",
                        JOptionPane.ERROR_MESSAGE);
                    }
                  }
                }
		// Written once per acquisition block after all its parameters have been tried, whatever
		// the per-parameter dialogs reported.
		msgLog_.append("\n"+projectName+" / "+obName +" - Refresh successfully\n");                
            
              }
            }
	    else {

              msgLog_.append("\n"+projectName+" / "+obName+" -  No Target Data found\n");                
            }
	  }
	  else {

              msgLog_.append("\n" +projectName+" / "+obName+" - Cannot refresh a checked-in Obs Block\n");                
	  }
        }
      } catch (ObjectNotFoundException onfe) {
        ErrorMessages.announceNoObject(
          folderView_.getTopLevelAncestor(),
          onfe);
      } catch (ObjectIOException ioe) {
        ErrorMessages.announceIOError(
          folderView_.getTopLevelAncestor(),
          ioe);
      }
    }
  }

}
