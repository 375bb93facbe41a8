/*
 * Opens a shared comment dialog for the OBs or CBs selected in a queue-items view and stores what
 * the user enters for all of them. commentOBs checks that every selected id maps to the same
 * class. It then loads the first object to prefill the dialog and passes the ids and the dialog's
 * values to Persistence.commentOBs. The dialog is static, so every instance of this action shares
 * it.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * OpenCommentsAction class. <BR>
 * This class implements the AbstractAction class. It takes a user command 
 * and opens the comment dialog for the selected OBs/CBs.
 *
 */
public class OpenCommentsAction extends AbstractAction
{
	private static Logger stdlog_ = Logger.getLogger(OpenCommentsAction.class);
	private QueueItemsBView queueItemView_;
	private static CommentDialog dialog_ = new CommentDialog();
	private JTable table_;
	
	/**
	 * Construct this action.
	 */
	public OpenCommentsAction(QueueItemsBView queueItemView)
	{
		super("Comment...");
		queueItemView_ = queueItemView;
		// The table is fetched once at construction and is used only as the parent for error
		// dialogs.
		table_ = queueItemView_.getView().getTable().getTable();
	}
	
	/**
	 * Show the comment dialog for the selected OBs/CBs and store 
	 * the entered status, comment and QC grade.
	 */
	private void commentOBs()
	{
		long OBIDs[] = queueItemView_.getSelectedOBIDs(false);
		// An empty selection returns without touching the dialog.
		if (OBIDs.length == 0)
			return;
		int j = 0;
		try
		{
			ObjectManager objMgr = ObjectManager.getObjectManager();
		
			// The first id decides the class, and each later id must match it. A mix of OBs and
			// CBs stops here with an error before any dialog opens.
			Class c = queueItemView_.getView().getClassForId(Config.getCfg().uniqueToTableId(OBIDs[0]));
			stdlog_.debug("Class " + c);
			if(OBIDs.length > 1)
			{
				for(j=1; j<OBIDs.length; j++)
					if(c.equals(Config.getCfg().getClassFromId(OBIDs[j])) == false)
					{
						String message = "The list of OB's/CB's you wish to comment contain " + 
										"\nCalibration Blocks and Observation Blocks " + 
										"\nPlease select only OB's or CB's ";
						JOptionPane.showMessageDialog(table_.getTopLevelAncestor(),
														message,
														"ERROR",
														JOptionPane.ERROR_MESSAGE);
						return;
					}

			}
							
			// Only the first selected object prefills the dialog. For example, with three OBs
			// selected, the first OB's comment is shown and the result is written to all three.
			CalibrationBlock cb = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, OBIDs[0], c);
			// Finds the index whose status code equals the loaded block's status and shows the
			// markLabels entry at that index. If none matches, the shared dialog keeps the status
			// it showed last time.
			for (int i=0; i<CalibrationBlock.getStatusValues().size(); i++)
			{
				if (CalibrationBlock.getStatusCode(i).equals(cb.getStatus()))
				{
					dialog_.setStatus(CalibrationBlock.markLabels[i]);
					break;
				}
			}
			if(c.equals(ObservationBlock.class))
				dialog_.setQCVisible(true);
			else
				dialog_.setQCVisible(false);

			dialog_.setObsComment(cb.getObsComments());			
			if (cb instanceof ObservationBlock)
				dialog_.setQcGrade(((ObservationBlock)cb).getObsGrade());
				// The dialog is shown for both OBs and CBs; only the grade line above depends on
				// the instanceof test.
				dialog_.setVisible(true);
			int returnValue = dialog_.getUserChoice();
			// Only CANCEL_OPTION aborts; any other choice stores the dialog's values for every
			// selected id.
			if (returnValue == JOptionPane.CANCEL_OPTION)
				return;
			Persistence persistence = Persistence.getInstance();
			persistence.commentOBs(OBIDs, dialog_.getStatus(), dialog_.getObsComment(), dialog_.getQcGrade());

		}
		catch(ObjectIOException ex)
		{
			ErrorMessages.announceIOError(table_, ex);
		} 
		catch (ObjectNotFoundException ex) 
		{
			ErrorMessages.announceNoObject(table_, ex);
		} 
		catch(SQLException e)
		{
			String message = "Error: " + e.getMessage();
			JOptionPane.showMessageDialog( table_.getTopLevelAncestor(), 
										   message, 
										   "ERROR", 
										   JOptionPane.ERROR_MESSAGE );
			stdlog_.error(e);
		}
	}

	/**
	 * 	Opens the comment dialog.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		commentOBs();
	}

}
