package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.ot.gui.CommentDialog;
import org.renvivel.ohs.ot.gui.QueueItemsBView;
import org.renvivel.ohs.ot.gui.QueueView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Swing action that shows the shared comment dialog for the selected OBs or CBs and writes the
 * chosen status, comment and grade back through the persistence layer.
 */
public class  OpenCommentsAction extends AbstractAction
	{
	private static Category stdlog_ = Category.getInstance(OpenCommentsAction.class);


	private QueueItemsBView queueItemView_;
	private static CommentDialog dialog_;
	private JTable table_;

	static 
		{
		// A single dialog is created once and shared by every instance, so its fields still hold
		// whatever the previous use left in them.
		dialog_ = new CommentDialog();
		}



	public OpenCommentsAction(final QueueItemsBView queueItemView)
		{
		super("Comment...");
		queueItemView_ = queueItemView;
		// The table is kept only so error dialogs have a parent window to attach to.
		table_ = queueItemView_.getView().getTable().getTable();
		}



	/* this method lets the user comment the selected OB's
	   and stores the OB ID's together with the approperiate
	   status, comment and grade in the database ...
	*/
	private void commentOBs()
		{
		long[] obsID;
		Class clas;

		// With no row selected there is nothing to comment.
		obsID = queueItemView_.getSelectedOBIDs(false);
		if (obsID.length == 0)
			return;

		try
			{
			ObjectManager objectManager = ObjectManager.getObjectManager();
			// The class is taken from the first selected ID; every other ID is checked against it
			// below.
			clas = queueItemView_.getView().getClassForId(Config.getCfg().uniqueToTableId(obsID[0]));

			stdlog_.debug("Class "+ clas);

			// if the selection of OB's contains a mixture of
			// CB's and OB's then inform the user

			if (obsID.length>1)
				{
				// Starts at 1 because element 0 supplied the reference class; one mismatch aborts
				// the whole action without saving anything.
				for(int i=1;i<obsID.length;i++)
					{
					if (!clas.equals(Config.getCfg().getClassFromId(obsID[i])))
						{
						JOptionPane.showMessageDialog(
							table_.getTopLevelAncestor(),
							"The list of OB's/CB's you wish to comment contain \n" +
							"Calibration Blocks and Observation Blocks \n" +
							"Please select only OB's or CB's ",
							"ERROR",
							JOptionPane.ERROR_MESSAGE);
						return;
						}
					}
				}


			// get an OB or CB instance 
			CalibrationBlock calBlock = (CalibrationBlock)objectManager.getBusObj(Media.DBASE,
				                                                      obsID[0], clas);
			//Set the QCG and comment to what is in the database
			//first set the Status
			for(int j=0;j<QueueView.markStatus.length;j++)
				{
				// The status is matched by position: markStatus and markLabels must stay parallel
				// arrays. If nothing matches, the dialog keeps its previous status.
				if(QueueView.markStatus[j].equals(calBlock.getStatus()))
					{
					dialog_.setStatus(QueueView.markLabels[j]);
					break;
					}
				}

			//set the QCG for an OB
			if (clas.equals(ObservationBlock.class))
				{
				// The QC grade is only shown for observation blocks.
				dialog_.setQCVisible(true);
				}
			else
				{
				dialog_.setQCVisible(false);
				}
					
			// Only the first selected block is read, so the dialog opens with its values, but the
			// result is applied to every selected ID.
			dialog_.setObsComment(calBlock.getObsComments());
				
			if (calBlock instanceof ObservationBlock)
				{
				// For non-OB blocks the grade is not reset, so the shared dialog keeps its last
				// value.
				dialog_.setQcGrade(((ObservationBlock)calBlock).getObsGrade());
				}
					
			dialog_.setVisible(true);
			// 2: the user cancelled the dialog
			if (dialog_.getUserChoice() == 2)
				{
				return;
				}

			// call commentOBs in the persistence layer
			Persistence.getInstance().commentOBs(obsID,
											dialog_.getStatus(),
											dialog_.getObsComment(),
											dialog_.getQcGrade());
			}
			catch (ObjectIOException exc)
				{
				ErrorMessages.announceIOError(table_, exc);
				return;
				}
			catch (ObjectNotFoundException exc)
				{
				ErrorMessages.announceNoObject(table_, exc);
				return;
				}
			catch (SQLException exc)
				{
				String message = "Error: " + exc.getMessage();

				JOptionPane.showMessageDialog(
					table_.getTopLevelAncestor(),
					message,
					"ERROR",
					JOptionPane.ERROR_MESSAGE);
				// Unlike the other two catches, this branch also logs the error.
				stdlog_.error(exc);
				}
		}


	//
	// Implementation of the Action interface
	//

	public void actionPerformed(ActionEvent e)
		{
		commentOBs();
		}

}
