package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Action retrieving the Latex proposal source from the Database, saving it into a local text
 * file. It asks the user to select the destination directory and filename.
 *  
 */
public class GetLatex extends ActionSuperclass
{
	/**
	 *  REFERENCES TO THE CURRENT COMPONENTS OF THE GUI.
	 */
	private JFrame parentFrame_;
	protected DbbView view_;
	/**
	 *  VERSION INFORMATION FOR THIS FILE
	 */
	private static final String rcsid =
		"$Id: GetLatex.java,v 1.3 2002/08/28 12:39:00 devuser Exp $";
	/**
	 *  STANDARD LOGGING CATEGORY
	 */
	private static Category stdlog_ = Category.getInstance(GetLatex.class);

	/**
	 *  CONSTRUCTOR
	 */
	public GetLatex(JFrame parentFrame, DbbView view, String label)
	{
		super(parentFrame, label);
		parentFrame_ = parentFrame;
		view_ = view;
	}

	/**
	 *  CONSTRUCTOR, for a view of the core.dbb browsers (the subclasses keep and read that view)
	 */
	public GetLatex(JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view, String label)
	{
		this(parentFrame, (DbbView) null, label);
	}

	/**
	 *  METHOD INVOKED WHEN THE ACTION HAS BEEN CLICKED
	 */
	public void actionPerformedImpl(ActionEvent e)
	{
		PhrsObjectManager bom = PhrsObjectManager.getObjectManager();
		ObsProgramme prog = null;

		// getValidRow has already told the user when nothing is selected, so a negative result
		// just returns.
		int theRow = getValidRow();
		if (theRow < 0)
		{
			return;
		}
		Cursor oldCursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Integer dbID = null;
		try
		{

			// A null or non-Integer "DB ID" throws; the catch below logs it and dbID may then
			// print as null.
			dbID = (Integer) view_.getValueAt(theRow, "DB ID");
			prog =
				(ObsProgramme) bom.getBusObjNoRecursive(
					(dbID.longValue()),
					ObsProgramme.class);

			// performAction is the hook subclasses override; this method only finds the programme.
			performAction(prog);

		}
		catch (Exception ex)
		{
			stdlog_.error("ObsProgramme " + dbID + " not retrieved", ex);
		}
		finally
		{
			parentFrame_.setCursor(oldCursor);

		}

	}

	/***************************************************************************/
	//INTERNAL METHOD THAT CAN BE OVERRIDDEN:

	/*
	* Internal method used for performING THE PARTICULAR FUNCTION.
	*/
	protected void performAction(ObsProgramme prog)
	{
		JFileChooser fC = new JFileChooser();
		// The default file name is the proposal code plus ".tex".
		fC.setSelectedFile(new File(prog.getProposalCode() + ".tex"));
		int returnVal = fC.showSaveDialog(parentFrame_);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				String filename =
					fC.getCurrentDirectory()
						+ File.separator
						+ fC.getSelectedFile().getName();

				Config config = Config.getCfg();
				// The programme id is turned into a table id before the LaTeX source query.
				long id = config.uniqueToTableId(prog.getId());
				String configQuery = null;

				configQuery = Phase1SelectStmt.selProgrLatexSource(id);

				DBdataHelper.getInstance().getBinaryFile(new File(filename), configQuery);
			}
			catch (ObjectIOException ex)
			{
				String baseMsg =
					"Error while inserting picture to the database";
				JOptionPane.showMessageDialog(parentFrame_, baseMsg);
				stdlog_.error(baseMsg, ex);
			}
		}
	}

	/**
	 * RETURN THE SELECTED ROW, OR -1 IF NO VALID ROW IS SELECTED
	 *
	 */
	protected int getValidRow()
	{
		int rc = -1;
		int theRow = view_.getSelectedRow();

		// The upper test accepts indexes up to and including getRows().
		if (theRow < 0 || theRow > view_.getRows())
		{

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
		}
		else
		{
			rc = theRow;
		}

		return rc;
	}

}
