/*
 * Finds the masks without a NAID, then updates each one step by step through an
 * IncrementalActionAutomaton. When all steps are done, the mask information is propagated and the
 * view's SQL action is rerun.
 */
package org.renvivel.ohs.masktracker.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.masktracker.Updater;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * Action to update the mask data of masks without a NAID
 */
public class UpdateMaskTableAction extends ActionSuperclass
{
	private static final int DELETION_THRESHOLD = 5;
	
	DbbView dbbView_;
	
	public class IncrementalUpdate implements IncrementalAction
	{
		private Long[] ids_;     
		
		public IncrementalUpdate(long[] ids)
		{
			// The ids are boxed into Long objects so performStep and getNumStepsRemaining can
			// treat null entries as empty steps.
			ids_ = new Long[ids.length];
			for (int i=0; i<ids.length; i++)
				ids_[i] = new Long(ids[i]);
		}
		
		public int getNumStepsRemaining(int currentStepNum)
		{
			return ObjUtils.howManyNotNull(ids_, currentStepNum);
		}

		public void startOfAction()
		{
			
		}
		
		public void endOfAction()
		{
			// Runs after the last step, so propagation sees every updated NAID before the view
			// reruns its query.
			Updater.propagateMaskInfo();			
			dbbView_.sqlStartAction(null);
		}	
		
		public void performStep(int stepNum)
		{
			if(ids_[stepNum] != null) doUpdateNaid(ids_[stepNum]);
		}
		
		public void doUpdateNaid(Long id)
		{
			Updater.updateMaskNaid(id);
		}
	}

	public UpdateMaskTableAction(DbbView dbbView)
	{
		super(dbbView, "Update Mask Data");
		dbbView_ = dbbView;
	}

	public void actionPerformedImpl(ActionEvent ev)
	{
		long[] ids = null;
		try
		{
			System.out.println("Getting Ids");
			ids = Updater.getMasksWithoutNAID();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// ids stays null only when the query threw, and in that case no update is started.
		if (ids == null)
		{
			return;
		}

			new IncrementalActionAutomaton(
					new IncrementalUpdate(ids), 
					(MenuGroups) this.dbbView_.getTopLevelAncestor(), 
			"Updating ...");

	}

}
