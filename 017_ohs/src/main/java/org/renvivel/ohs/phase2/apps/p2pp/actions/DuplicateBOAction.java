/*
 * Duplicates the business objects selected in a folder grid view. With nothing selected, an error
 * dialog ends the action, and only calibration or observation blocks are duplicated; for any other
 * displayed class it does nothing. The selected ids go into an IncrementalDuplication, which is
 * given to a P2PPIncrementalActionAutomaton along with the view's top-level window and a progress
 * label. Each step deep-copies one object into the directory of its original. Copied calibration
 * blocks get unique names, and copied observation blocks take target and constraint data from
 * their first paramfile parameter.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
 *
 *  This is a class which provides the AbstractAction for the duplication of a BO.
 */
public class DuplicateBOAction extends ActionSuperclass
{

    FolderGridView folderView_;

    public DuplicateBOAction(FolderGridView folderView)
    {

        super(folderView, "Duplicate");
        folderView_ = folderView;

    }			// end of constructor

    public void actionPerformedImpl(ActionEvent e)
    {
        Folder parentFolder = folderView_.getFolder();
        Class objectType = folderView_.getDisplayedObjectClass();
        Long[] allSelected = folderView_.getAllSelected();
        Object[] options = { "Yes", "No", "Cancel" };

        if (allSelected.length == 0)
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                new Object[]{ "There are no selected observation blocks.", 
			    "Which objects should be duplicated?" },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
            return;
        }    // end if (allSelected.length == 0)

        // equals on Class matches exact classes only, so subclasses of the two block types are not
        // duplicated.
        if (objectType.equals(CalibrationBlock.class) || 
            objectType.equals(ObservationBlock.class))
        {
            IncrementalDuplication dupl =
                new IncrementalDuplication(parentFolder.getMedia(), 
                    parentFolder.getNode(), objectType, allSelected);
            // The top-level ancestor must be a MenuGroups, otherwise this cast throws a
            // ClassCastException.
            P2PPIncrementalActionAutomaton automaton =
                new P2PPIncrementalActionAutomaton(dupl,
                    (MenuGroups)folderView_.getTopLevelAncestor(),
                    "Duplicating...");
        }
    }

    /**
     * Performs one duplication per step index into idLongs_, and null ids are skipped in
     * performStep. getNumStepsRemaining passes the array and the current step to
     * ObjUtils.howManyNotNull. startOfAction and endOfAction do nothing.
     */
    public class IncrementalDuplication implements IncrementalAction
    {
        /**
         * device_ and objType_ locate the original for each id; the copy's location comes from the
         * original object, as doDuplication shows.
         */
        private Persistence objMgr_ = Persistence.getInstance();
        private Long[] idLongs_;
        private Class objType_;
        private Media device_;
        private boolean deepCopy_;
        private DirectoryNode dir_;
        private boolean failedCopy_;

        public IncrementalDuplication(
            Media device, DirectoryNode dir, Class objType,
            Long[] idLongs)
        {
            device_ = device;
            dir_ = dir;
            objType_ = objType;
            idLongs_ = idLongs;
        }

        public int getNumStepsRemaining(int currentStep)
        {
            return ObjUtils.howManyNotNull(idLongs_, currentStep);
        }

        public void startOfAction()
        {}

        public void endOfAction()
        {}

        /**
         * An index whose id is null does no work, so such entries act as gaps in the sequence.
         */
        public void performStep(int currentStep)
        {
            if (idLongs_[currentStep] != null)
            {
                doDuplication(idLongs_[currentStep].longValue());
            }
        }

        /**
         * Loads the object for id, copies it deeply, then adjusts the copy according to its type.
         * ObjectNotFoundException and ObjectIOException are reported through the superclass
         * announce methods, and the method then returns normally.
         */
        public void doDuplication(long id)
        {
            try
            {
                BusinessObject obj =
                    (BusinessObject)objMgr_.getBusObj(device_, id, objType_);
                failedCopy_ = false;
                
                // the copy goes into the media and directory of the original
                Media device = objMgr_.getMediaFor(obj);
                DirectoryNode node = objMgr_.getDirectoryFor(obj);
                BusinessObject duplicatedObj = objMgr_.deepCopy(device, node, obj);
                
                // if a calibration block, make the name unique
                if (duplicatedObj instanceof CalibrationBlock)
                {
                    // makeNameUnique is applied to the copy only, never to the loaded original.
                    P2PP.makeNameUnique(duplicatedObj);
                }
                         
                // special for OB - need to get ParamfileParameter and then 
                // transfer target and constraint info into the OB
                if(duplicatedObj instanceof ObservationBlock)
                {
                    // dolly is the copy; the updates below are made on it, not on obj.
                    ObservationBlock dolly = (ObservationBlock) duplicatedObj;
                    ParamFileParameter paramFileParam = null;
                    // A copy without a template signature skips the paramfile handling.
                    TemplateSignature sig = dolly.getTemplateSignature();
                    if (sig != null)
                    {
                        Parameter[] params = sig.getParamList();
                        // Only the first parameter whose type string is exactly "paramfile" is
                        // used, since break ends the loop after it; that parameter must be a
                        // ParamFileParameter or the cast throws.
                        for (int index = 0; index < params.length; index++)
                        {
                            if (params[index].getType().equals("paramfile"))
                            {
                                paramFileParam = (ParamFileParameter)params[index];
                                // The target and constraint updates sit in separate try blocks, so
                                // a failure in one does not skip the other. Each catches any
                                // Exception, including a NullPointerException from a missing
                                // target, and reports it in a dialog on the principal window.
                                try
                                {
                                    dolly.getTarget().updateFromParamFileParameter(
                                        paramFileParam);
                                }
                                catch (Exception e)
                                {
                                    String paramName = 
                                        paramFileParam.getParameterName();
                                    // The message names the parameter and the exception text, and
                                    // says the target was left unchanged.
                                    String errorMessage = 
                                        "Error while duplicating paramfile\n"
                                        + "attached to parameter " + paramName + ":\n" 
                                        + e.getMessage() + "\nTarget info was not updated.";
                                    JOptionPane.showMessageDialog(
                                        MainWindow.getPrincipalWindow(), 
                                        errorMessage, "Error in paramfile", 
                                        JOptionPane.ERROR_MESSAGE);
                                }
                                try
                                {
                                    ConstraintSet cs =
                                        dolly.getConstraintSet();
                                    // An OB without a constraint set skips this update silently.
                                    if (cs != null)
                                    {
                                        cs.updateFromParamFileParameter(
                                            paramFileParam);
                                    }
                                }
                                catch (Exception e)
                                {
                                    String paramName = 
                                        paramFileParam.getParameterName();
                                    String errorMessage = 
                                        "Error while duplicating paramfile\n"
                                        + "attached to parameter " + paramName + ":\n" 
                                        + e.getMessage() + "\nConstraint Set info was not updated.";	
                                    System.out.println(errorMessage);
                                    JOptionPane.showMessageDialog(
                                        MainWindow.getPrincipalWindow(), 
                                        errorMessage, "Error in paramfile",
                                        JOptionPane.ERROR_MESSAGE);
                                }
                                break;
                            }
                        }
                    }
                }

            }
            catch (ObjectNotFoundException err)
            {
                announceNoObject(err);
            }
            catch (ObjectIOException err)
            {
                announceIOError(err);
            }
        }

    }

}			// end of class
