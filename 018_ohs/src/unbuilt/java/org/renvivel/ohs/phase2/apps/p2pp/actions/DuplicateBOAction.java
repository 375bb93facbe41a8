/*
 * Duplicates the business objects selected in a folder grid view. actionPerformedImpl reads the
 * folder, displayed class and selected ids from the view. If nothing is selected it warns;
 * otherwise, for calibration or observation block classes only, it hands an IncrementalDuplication
 * to a P2PPIncrementalActionAutomaton, which runs one step per id. Each step loads the object from
 * persistence and deep-copies it beside its source. A calibration block copy is renamed through
 * P2PP, and an observation block copy has its target and constraint set refreshed from its first
 * paramfile parameter. The two static Class fields are filled lazily on first comparison and
 * shared by all instances.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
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
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Performed when the user wishes to duplicates one or more business objects which are
 * selected that is the red dot is on them. The dot is views are associated with a
 * particular business object.
 */

public class DuplicateBOAction extends ActionSuperclass
{
    FolderGridView folderView_;
	public DuplicateBOAction(FolderGridView view_)
	{
        super(view_,"Duplicate");
        folderView_=view_;
	}

	public void actionPerformedImpl(ActionEvent ev)
	{
        Folder fol=folderView_.getFolder();
        Class clazz=folderView_.getDisplayedObjectClass();
        Long[] idList=folderView_.getAllSelected();

        Object[] options = { "Yes","No","Cancel"};
        // An empty selection only shows a dialog and starts no duplication; message type 0 is
        // JOptionPane.ERROR_MESSAGE.
        if (idList.length==0 )
        {
          JOptionPane
					.showMessageDialog(
						folderView_.getTopLevelAncestor(),
						new Object[]{"There are no selected " +
                        "observation blocks.",
						"Which objects should be duplicated?"},
						"Nothing selected",
						0);
        }
        else
        {
       // Each Class is resolved once by classForName and cached in its static field. Any other
       // displayed class falls through, and the action does nothing.
       if (clazz.equals(calibrationBlockClass==null?(calibrationBlockClass=classForName("org.renvivel.ohs.dfs.CalibrationBlock")):calibrationBlockClass) ||clazz.equals(observationBlockClass==null?(observationBlockClass=classForName("org.renvivel.ohs.dfs.ObservationBlock")):observationBlockClass))
            {
              // The top-level ancestor is cast to MenuGroups, so the view must be hosted in such a
              // window or this throws ClassCastException.
              new P2PPIncrementalActionAutomaton(
                                new IncrementalDuplication(
                                    fol.getMedia(),
                                    fol.getNode(),
                                    clazz,
                                    idList),
                                    (MenuGroups)folderView_.getTopLevelAncestor(),
                                                                "Duplicating...");

            }

        }

	}

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so the call
     * can sit inside the field-caching expression in actionPerformedImpl.
     */
    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class calibrationBlockClass=null;
    static Class observationBlockClass=null;
    /**
     * This is an inner class rather than a static one so that doDuplication can report errors
     * through the enclosing action's announce methods.
     */
    public class IncrementalDuplication implements IncrementalAction
    {
       private Persistence objMgr_;
       private Long[] idLongs_;
       private Class objType_;
       private Media device_;
       private boolean deepCopy_;
       private DirectoryNode dir_;
       private boolean failedCopy_;
       
       public IncrementalDuplication(Media device,
                                     DirectoryNode dir,
                                     Class objType,
                                     Long[] idLongs)
       {
            objMgr_  = Persistence.getInstance();
            device_  = device;
            dir_     = dir;
            objType_ = objType;
            idLongs_ = idLongs;
        }
        
        /**
         * The count is delegated to ObjUtils along with the number of steps done. With ids {5,
         * null, 7}, performStep(1) does nothing, while performStep(0) and performStep(2) each copy
         * one object.
         */
        public int getNumStepsRemaining(int numStepsDone)
        {
           return ObjUtils.howManyNotNull(idLongs_,numStepsDone);
        }
        public void startOfAction()
        {
        }
        
        public void endOfAction()
        {
        }
        
        public void performStep(int index)
        {
         if (idLongs_[index]!=null) doDuplication(idLongs_[index].longValue());
        }
        
       public void doDuplication(long id)
       {
         try {
            // The object is looked up on the view's media by id and the displayed class. The copy
            // is then placed on the media and in the directory that persistence reports for the
            // source object.
            BusinessObject bo=(BusinessObject)objMgr_.getBusObj(device_,id,objType_);
            failedCopy_=false;
            BusinessObject duplicateBusObj;

            Media mySourceDevice=objMgr_.getMediaFor(bo);
            DirectoryNode mySourceDir=objMgr_.getDirectoryFor(bo);
            duplicateBusObj=objMgr_.deepCopy(mySourceDevice,mySourceDir,bo);

            // Calibration block copies get a unique name; observation block copies get the
            // paramfile refresh below instead.
            if (duplicateBusObj instanceof CalibrationBlock) P2PP.makeNameUnique(duplicateBusObj);
            if (duplicateBusObj instanceof ObservationBlock )
            {
                ObservationBlock obsBlock = (ObservationBlock)duplicateBusObj;
        		Parameter parameterMatrix[] = null;
        		TemplateSignature ts = null;
        		if ((ts=obsBlock.getTemplateSignature()) != null )
        		{
        			parameterMatrix = ts.getParamList();
        			// Looks for the first template parameter of type paramfile. The break below
        			// stops after that one, so later paramfile parameters are not applied.
        			for (int i = 0; i < parameterMatrix.length; i++)
        			{
        				if (parameterMatrix[i].getType().equals("paramfile"))
				        {
            				ParamFileParameter pfpar = (ParamFileParameter)parameterMatrix[i];

            				// Update target info
                            try {
				            // Target and constraint set are updated in separate try blocks, so a
				            // failure in one still lets the other run. Each failure is shown in an
				            // error dialog on the principal window.
				            obsBlock.getTarget().updateFromParamFileParameter(pfpar);
                            } catch (Exception e) {
                            		String name = pfpar.getParameterName();
						    String msg = "Error while duplicating paramfile\n" +
							"attached to parameter "+ name + ":\n" +
							e.getMessage() + "\n" +
							"Target info was not updated.";
						    JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), 
								msg, 
								"Error in paramfile", 
								JOptionPane.ERROR_MESSAGE);
				          }   
          
                      try {         
				            // Update constraintset info
 				            ConstraintSet cset = obsBlock.getConstraintSet();
				            if (cset != null)
 				               cset.updateFromParamFileParameter(pfpar);
                      } catch (Exception e) {
                      
                      	
                         String name = pfpar.getParameterName();
					     String msg = "Error while duplicating paramfile\n" +
						   "attached to parameter "+ name + ":\n" +
						   e.getMessage() + "\n" +
						   "Constraint Set info was not updated.";
					     System.out.println(msg);
					     JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), 
						   			        msg, 
							 		        "Error in paramfile", 
							 		        JOptionPane.ERROR_MESSAGE);
                      }         
				            break;
				        }
        			}
        		}
		    }
            } catch (ObjectNotFoundException eee) {
	            DuplicateBOAction.this.announceNoObject(eee);
            } catch (ObjectIOException eee) {
                DuplicateBOAction.this.announceIOError(eee);
            }

        }
    }

    }
