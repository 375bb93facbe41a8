/*
 * Builds, for every proposal row selected in a DbbView, a text report of the figures recorded as
 * received, and shows it in a text window. actionPerformedImpl reads each row's "DB ID" cell and
 * loads the ObsProgramme through the PhrsObjectManager without recursion. It passes the programme
 * to getPropAllFigMsg, which queries that programme's figure names and formats one block for the
 * proposal. All blocks are joined under a header into a single TextDisplayWidget, and a wait
 * cursor covers the whole loop.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Provides a window showing if all figures have been received 
 *
 *
 */
public class AllFigPropAction extends ActionSuperclass
{
  private JFrame parentFrame_;
  private DbbView view_;
  private static Category stdlog_ = 
    Category.getInstance(AllFigPropAction.class);


  public void actionPerformedImpl (ActionEvent e)
  {
    int[] selRows;
    Cursor cursor;
    PhrsObjectManager objectManager;
    int i;
    long id = -1;
    TextDisplayWidget txtDspWdg;
    StringBuffer allProposalsMsg;
    String errMsg;

    selRows = view_.getSelectedRows();

    if (selRows == null
	|| selRows.length == 0
	|| selRows[0] > view_.getRows())
    {
      JOptionPane.showMessageDialog (parentFrame_, "No rows selected");
      return;
    }

    cursor = parentFrame_.getCursor ();
    // The wait cursor is set outside the try, and the finally block restores the saved cursor
    // whether the report succeeds or an exception stops it.
    parentFrame_.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));;

    objectManager = PhrsObjectManager.getObjectManager ();
    allProposalsMsg = new StringBuffer ();

    try
    {
      allProposalsMsg.append ("Title: Figures status\n");
      allProposalsMsg.append ("Num proposals: ").append(selRows.length).append("\n***********\n");

      for (i = 0; i < selRows.length; i++)
      {
	// id is kept outside the loop so the error message can name the proposal whose lookup or query
	// failed. It stays -1 only if reading the first row's cell fails.
	id = ((Integer) view_.getValueAt (selRows[i], "DB ID")).longValue ();

	stdlog_.debug (" id " + id);

	allProposalsMsg.append (getPropAllFigMsg ((ObsProgramme) 	objectManager.getBusObjNoRecursive (id, ObsProgramme.class)));
      }

      txtDspWdg = new TextDisplayWidget("Show All Figures", true, false,true);
      txtDspWdg.setCurrentPathAsLast ();
      txtDspWdg.setTextArea (allProposalsMsg.toString ());
      txtDspWdg.setSize(new Dimension (600, 400));
      txtDspWdg.setVisible (true);
    }
    catch (Exception ex)
    {
      errMsg = "Error while showing proposal all figure: id " + id;
      JOptionPane.showMessageDialog (parentFrame_, errMsg + "\n message: " + ex.getMessage ());
      stdlog_.error (errMsg, ex);
    }
    finally
    {
      parentFrame_.setCursor (cursor);
    }
  }

  protected String getPropAllFigMsg (ObsProgramme programme)
    throws ObjectNotFoundException, ObjectIOException
  {
    StringBuffer msg;
    String allFigMsg = null;
    long    cycleId;
    String wc;
    String[] figures;
    int i;

    // The figure query is keyed by the table id that Config derives from the programme's unique
    // id, not by the unique id itself.
    cycleId =  Config.getCfg ().uniqueToTableId (programme.getId ());

    wc = Phase1SelectStmt.selReceivedFigures (cycleId);

    figures = DBdataHelper.getInstance ().readStringArray (wc);

    // An empty result yields a one-line "has no all figures" message instead of an empty list. For
    // example, two names give a header with the count 2, followed by the lines "  1) " and "  2)
    // ", each with its name.
    if (figures.length != 0)
    {
      msg = new StringBuffer ();

      msg.append("Proposal \"").append(programme.getProposalID ()).append("\" has ").append(figures.length).append("  all figures: \n");

      for (i = 0; i < figures.length; i++)
      {
	msg.append("  ").append(i + 1).append(") ").append(figures[i]).append('\n');
      }

      allFigMsg = msg.toString ();
    }
    else
    {
      allFigMsg = "Proposal \"" + programme.getProposalID () + "\" has no all figures \n";
    }

    return allFigMsg;
 }


  /**
   *
   * creates the action
   *
   */
  public AllFigPropAction (JFrame parentFrame, 
			   DbbView view, 
			   String name)
  {
    super (parentFrame, name);

    this.parentFrame_ = parentFrame;
    this.view_ = view;
  }
}
