/*
 * Refreshes the paramfile-derived target and constraint data of the selected observation blocks
 * and reports the outcome for each block. The action reads the selected ids from its container and
 * hands them to an inner incremental action, which an automaton drives one id per step.
 * startOfAction creates the shared log, each step may append a line for its block, and endOfAction
 * shows the whole log in one dialog, so the log must exist before any step runs. Checked-in blocks
 * and blocks without a template signature are only logged. Other object types, and blocks whose
 * template is not acquisition, are loaded and then neither changed nor logged.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 *
 * Refreshes the target data for the Observation Block
 *
 */
public class RefreshTargetDataAction extends ActionSuperclass
{
	/**
	 * Supplies the selection and the dialog parent. It is cast to JComponent for the superclass,
	 * and its top-level ancestor is cast to JFrame for the automaton, so both casts must hold.
	 */
	private ObjectContainer folderView_;

	/**
	 * Storage media every object is read from during the refresh.
	 */
	private Media device_;
	
	/**
	 * Log msg refresh status
	 */
	protected StringBuffer msgLog_ = null;
    
	
    public RefreshTargetDataAction(Media device, ObjectContainer folderView)
	{
	    super( (JComponent) folderView,
	        	"Refresh Object Target Data");
		
	    device_ = device;
	    folderView_ = folderView;
	}
    
    
    /**
     * Invokes the refresh for a window
     * Will display error messages to user in case there is no 
     * selected object.
     *
     */
    public void actionPerformedImpl(ActionEvent evt)
    {
        // Get all selected ids from folder
        Long[] idLongs = folderView_.getAllSelected();
        
        // An empty selection shows an error and starts no refresh.
        if (idLongs.length == 0)
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
										new Object[] {  "There is no selected object to display.",
                        								"Which object should be displayed?" },
										"Nothing selected",
										JOptionPane.ERROR_MESSAGE);
			return;
        }
      
        // One IncrementalRefresh per invocation; it writes into the outer msgLog_ field, which is
        // replaced at each start.
        new IncrementalActionAutomaton(new IncrementalRefresh(idLongs),
        			(JFrame) folderView_.getTopLevelAncestor(),"Refreshing...");
    }
    
    
    /**
     * 
     * An incremental action, that does the refreshing.
     * 
     *
     */
    public class IncrementalRefresh implements IncrementalAction
    {
        private ObjectManager objMgr = ObjectManager.getObjectManager();    
        private Long[] idLongs_;
        private Class  objType_;
        
        public IncrementalRefresh(Long[] ids)
        {
            idLongs_ = ids;
        }
        
        /**
    	 * Ask the IA how many more steps are to be done.
    	 */
    	public int getNumStepsRemaining(int counter)
    	{
    		// Remaining work is counted by ObjUtils.howManyNotNull over the ids from counter; null
    		// ids do nothing in performStep.
    		return ObjUtils.howManyNotNull(idLongs_,counter);
    	}
        
        /**
         * This method creates the message string buffer.
         */
        public void startOfAction()
        {
            // A fresh buffer per run, so repeated refreshes do not carry lines from earlier runs
            // into the final dialog.
            msgLog_ = new StringBuffer();
            msgLog_.append("\nTarget Data Refresh\n");
            msgLog_.append("------------------- \n");
        }
        
        /**
         * Ends the IA and pops up the message dialog box.
         */
        public void endOfAction()
        {
            // All per-block lines appear together here, after the last step.
            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
					    	msgLog_.toString(),
							"Refresh Complete",
							JOptionPane.PLAIN_MESSAGE );
        }
    
		/**
		 * Refreshes the object selected at the given step.
		 */
		public void performStep(int counter)
		{
			// Null ids are skipped.
			if (idLongs_[counter] != null)
			{
				doRefresh(idLongs_[counter]);
			}
		}
        
	
		/**
	     * Command method to Refresh the parameters original values
	     * but corresponding to the Target Data only
	     */
	    public void doRefresh(Long id)
	    {
	    	try 
	    	{
				Persistence objMgr = Persistence.getInstance();
	    		// The class is looked up from the id through the configuration, then used both to
	    		// load the object and to decide whether it is an observation block.
	    		Class objType = Config.getCfg().getClassFromId(id); 
				BusinessObject bo = (BusinessObject) objMgr.getBusObj(device_,id,objType);		
		    	
		    	if (objType.equals(ObservationBlock.class))
	    		{
	    			ObservationBlock obsBlock = (ObservationBlock) bo;
	    			String obsName = "";
	    			try 
	    			{	
	    				// Any NullPointerException here ends this block's step with a
	    				// missing-object dialog and no log line.
	    				obsName = ((ObservationBlock) bo).getObsRun().getName();
	    			}
	    			catch (NullPointerException e)
	    			{
	    				// The OB has no observing run
			   	        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(),e);
			   			return;
	    			}
	    			String obsId = bo.getName();
	    			TemplateSignature tsig = null;
	    			
	    			// A checked-in block is only logged, for example "RunA / OB1 - Cannot refresh
	    			// a checked-in Obs Block".
	    			if (obsBlock.isCheckedIn())
	    			{
	                	msgLog_.append("\n" + obsName+ " / " + obsId + " - " + 
	                			"Cannot refresh a checked-in Obs Block\n");
	    				return;
	    			}
	    			
	    			if ((tsig = obsBlock.getTemplateSignature()) == null)
	            	{
	                	msgLog_.append("\n" + obsName+ " / " + obsId + " -  No Target Data found\n");
	    				return;
	            	}
	            	// Only acquisition templates are refreshed; other template types pass through
	            	// with no change and no log line.
	            	if (tsig.getTemplateType().equals("acquisition"))
	            	{
	            		// Update just the paramfile parameters with fresh information
	            		// from the underlying paramfiles
	            		Parameter[] plist = tsig.getParamList();
	    		  		for (int i = 0; i < plist.length ; i++)
	    		  		{
	    		  			// Only parameters of type paramfile are used; each one updates the
	    		  			// block's target and then its constraint set, if the block has one.
	    		  			if (plist[i].getType().equals("paramfile"))
	    		  			{
	    		  				ParamFileParameter pfp = (ParamFileParameter) plist[i];
	    		  				// The two updates have separate try blocks, so a failed target
	    		  				// update still lets the constraint set update run, and each
	    		  				// failure gets its own dialog naming the parameter.
	    		  				try 
	    		  				{
	    		  					obsBlock.getTarget().updateFromParamFileParameter(pfp); 	
	    		  				} 
	    		  				catch (Exception e) 
	    		  				{
	    		  					String name = pfp.getParameterName();
	    		  					String msg = "Error while refreshing paramfile\n"+
	    		  									name+":\n"+
	    		  									e.getMessage()+
	    		  									"\nTarget info was not updated.";
	    		  					JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),msg,
	    			  							"Error in paramfile",
					    		    	    		JOptionPane.ERROR_MESSAGE );
	    		  				}
	    		  				try
	    		  				{
	    		  					ConstraintSet cs = obsBlock.getConstraintSet();
	    		  					if (cs != null)
	    		  					{
	    		  						cs.updateFromParamFileParameter(pfp);
	    		  					}
	    		  				}
	    		  				catch (Exception e) 
	    		  				{
	    		  					String name = pfp.getParameterName();
	    		  					String msg = "Error while refreshing paramfile\n"+
	    		  									name+":\n"+
	    		  									e.getMessage()+
	    		  									"\nConstraint Set info was not updated.";
	    		  					JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),msg,
	    			  							"Error in paramfile",
					    		    	    		JOptionPane.ERROR_MESSAGE );
	    		  				}
	    		  			}
	    		    	}	
	    		  		
	    		  		// Logged once the loop ends, even if some paramfile updates failed and
	    		  		// were reported by dialog.
	    		  		msgLog_.append("\n" + obsName+ " / " + obsId + " - " +
	                			"Refresh successfully\n");
					}
	           }  // end if instance of ObsBlock
	 		}
	    	catch (ObjectNotFoundException e)
	    	{
		        // Load failures show a dialog and add nothing to the log.
		        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(),e);
				return;
	    	}
	    	catch (ObjectIOException e)
	    	{
		        ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(),e);
				return;
	    	}
	    }
    }
}
