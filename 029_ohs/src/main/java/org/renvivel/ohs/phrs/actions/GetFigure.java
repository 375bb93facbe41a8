/*
 * Lets the user download a figure stored in the database to a local file. actionPerformedImpl
 * checks the view's selection, then showProposalsAndFigures loads each selected programme and
 * fills the left list of a NestedListBox with proposal codes, with OkAction and CancelAction
 * attached to that box. OkAction reads the chosen proposal code and figure name back from the box,
 * asks for a save file and passes a query built from both to DBdataHelper. The inner actions use
 * the outer parentFrame_ and view_ fields, and the frame shows a wait cursor while loading and
 * downloading.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.NestedListBox;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.SubFigureListModel;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  THIS ACTION CLASS IS USED TO DOWNLOAD A PICTURE FROM THE DATABASE (I.E. THE BINARY FIGURE FILE)
 * IT ALLOWS THE USER TO SELECT THE DESTINATION DIRECTORY AND FILENAME.
 */
public class GetFigure extends ActionSuperclass
{
	/**
	 *  REFERENCES TO THE CURRENT COMPONENTS OF THE GUI.
	 */
	private JFrame parentFrame_;
	/**
	 * Table view whose selected rows pick the programmes; its "DB ID" column holds each
	 * programme's database id, and OkAction reads its selection again.
	 */
	private DbbView view_;

	/**
	 *  VERSION INFORMATION FOR THIS FILE
	 */
	private static final String rcsid =
		"$Id: GetFigure.java,v 1.2 2002/08/28 12:38:59 devuser Exp $";

	/**
	 *  STANDARD LOGGING CATEGORY
	 */
	private static Category stdlog_ = Category.getInstance(GetFigure.class);

	/**
	 *  CONSTRUCTOR
	 */
	public GetFigure(
		JFrame parentFrame,
		DbbView view,
		String lab)
	{
		super(parentFrame, lab);
		parentFrame_ = parentFrame;
		view_ = view;
	}

	/**
	 *  METHOD INVOKED WHEN THE ACTION HAS BEEN CLICKED
	 */
	public void actionPerformedImpl(ActionEvent e)
	{
		//Check if any row is selected in the local table. If none it returns a dialog box 
		// informing the user so.
		int[] rows = view_.getSelectedRows(); // a simple mapping - one remote one local.
		// Only the first selected index is compared with the row count; an empty or null selection
		// returns before the wait cursor is set, so nothing needs restoring.
		if (rows == null
			|| rows.length == 0
			|| rows[0] > view_.getRows())
		{

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}
		// The saved cursor is put back in the finally block, so a failed load does not leave the
		// frame showing the wait cursor.
		Cursor oldCursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// SHOW THE SELECTED PROPOSALS AND THEIR FIGURES
		PhrsObjectManager bom = PhrsObjectManager.getObjectManager();
		long theId = -1;
		ObsProgramme prog = null;
		try
		{

			// Any exception from loading, such as ObjectNotFoundException for an id with no stored
			// programme, is caught below, shown in a dialog and logged.
			showProposalsAndFigures(rows);
		}
		catch (Exception ex)
		{
			String baseMsg =
				"Error while showing proposal missing figure: id " + theId;
			JOptionPane.showMessageDialog(
				parentFrame_,
				baseMsg + "\n message: " + ex.getMessage());
			stdlog_.error(baseMsg, ex);
		}
		finally
		{
			parentFrame_.setCursor(oldCursor);
		}

	} //End actionPerformedImpl()
	/**
	 * Loads the programmes in selection order, one proposal code per selected row, so rows {2, 5}
	 * give two entries; the first id that cannot be loaded throws before any box is shown.
	 */
	protected void showProposalsAndFigures(int[] selectedRows)
		throws ObjectIOException, ObjectNotFoundException
	{
		PhrsObjectManager bom = PhrsObjectManager.getObjectManager();
		long theId = -1;
		ObsProgramme prog = null;
		DefaultListModel mainLeft = new DefaultListModel();
		SubFigureListModel subRight = new SubFigureListModel();

		for (int i = 0; i < selectedRows.length; i++)
		{
			// The "DB ID" cell is cast to Integer and widened to long for the lookup; a
			// non-recursive load is enough, since only the proposal code is read.
			prog =
				(ObsProgramme) bom.getBusObjNoRecursive(
					((Integer) view_.getValueAt(
						selectedRows[i],
						"DB ID")).longValue(),
					ObsProgramme.class);
			mainLeft.addElement(prog.getProposalCode());

		}
		NestedListBox listBox =
			new NestedListBox(parentFrame_, mainLeft, subRight);
		// Each listener keeps the box so it can read the selection or hide it.
		OkAction okAction = new OkAction(listBox);
		CancelAction cancelAction = new CancelAction(listBox);
		listBox.setOkAction(okAction);
		listBox.setCancelAction(cancelAction);

		listBox.show();

	}

	/**
	 * Converts the programme id to its table id through Config, then reads the received figure
	 * names; for names "a" and "b" the result is a heading giving the count 2, followed by "  1)
	 * a" and "  2) b".
	 */
	protected String getAllFigMsg(ObsProgramme prog)
		throws ObjectNotFoundException, ObjectIOException
	{
		Config config = Config.getCfg();
		long id = config.uniqueToTableId(prog.getId());
		String configQuery = null;
		String[] receivedFig = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selReceivedFigures(id));
		if (receivedFig.length != 0)
		{
			StringBuffer message = new StringBuffer();
			message.append("Proposal \""
				+ prog.getProposalID()
				+ "\" has "
				+ receivedFig.length
				+ " figures: \n");
			for (int i = 0; i < receivedFig.length; i++)
			{

				message.append(
					"  " + (i + 1) + ") " + receivedFig[i] + "\n");
			}
			return message.toString();
		}
		else
		{
			return "Proposal \"" + prog.getProposalID() + "\" has no figures \n";
		}

	}

	/**
	 * Hides the box without downloading anything.
	 */
	public class CancelAction implements ActionListener
	{
		NestedListBox listBox_;

		public CancelAction(NestedListBox listBox)
		{
			listBox_ = listBox;
		}
		public void actionPerformed(ActionEvent evt)
		{
			listBox_.setVisible(false);
		}
	}
	public class OkAction implements ActionListener
	{
		NestedListBox listBox_;

		public OkAction(NestedListBox listBox)
		{
			listBox_ = listBox;
		}
		public void actionPerformed(ActionEvent evt)
		{
			// The view's selection is checked again when OK is pressed, with the same test as
			// actionPerformedImpl.
			int[] rows = view_.getSelectedRows(); // a simple mapping - one remote one local.
			if (rows == null
				|| rows.length == 0
				|| rows[0] > view_.getRows())
			{

				JOptionPane.showMessageDialog(
					parentFrame_,
					"No rows selected");
				return;
			}

			Cursor oldCursor = parentFrame_.getCursor();
			parentFrame_.setCursor(

				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String mainst = listBox_.getSelMain();
			String pictid = listBox_.getSelSub();
			// Both a proposal and a figure must be chosen; otherwise a message asks for them and
			// the box stays open.
			if (mainst != null && pictid != null)
			{
				// continue and choose the save filename
				JFileChooser fC = new JFileChooser();
				// The figure name is offered as the default file name.
				fC.setSelectedFile(new File(pictid));
				int returnVal = fC.showSaveDialog(parentFrame_);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					try
					{

						// The target path joins the chooser's current directory and the chosen
						// file's name with "/".
						DBdataHelper.getInstance().getBinaryFile(
							new File(
								fC.getCurrentDirectory()
									+ "/"
									+ fC.getSelectedFile().getName()),
							Phase1SelectStmt.selProgrPicture(mainst, pictid));

					}
					catch (ObjectIOException ex)
					{
						String msg =
							"Error while retrieving picture from the database";
						JOptionPane.showMessageDialog(parentFrame_, msg);
						stdlog_.error(msg, ex);
					}
					finally
					{
						// The box is hidden only once a save was approved, whether or not the
						// download worked; cancelling the file chooser leaves it open for another
						// choice.
						listBox_.setVisible(false);
					}

				}

			}
			else
			{
				JOptionPane.showMessageDialog(
					parentFrame_,
					"Please select a proposal and a figure");
			}
			// Reached on both the download path and the incomplete-selection path, so the cursor
			// set above is restored.
			parentFrame_.setCursor(oldCursor);

		}
	}

}
