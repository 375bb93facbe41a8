/*
 * Lets the user pick a new panel and OPC subpanel for a proposal, then applies them to the
 * programme and its runs. modProgDataDialog fills two combo boxes from per-cycle database lists,
 * and their listeners copy each user choice into panel_ and opcSubpanel_. It returns 0 when the
 * dialog reports choice 0 and 1 otherwise. changeValue then writes those field values into the
 * programme and rewrites the panel letter inside every run code, so it relies on the dialog having
 * run first for the same programme.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Changes the panel of a proposal
 *
 *
 */
public class ChangePanelAction extends ModPropertyProgrammeAction
{

  private static final String rcsid = "$Id: ChangePanelAction.java,v 1.13 2003/11/17 17:09:07 jdoe Exp $";
  private JFrame parentFrame_;
  /**
   * Shared by the dialog listeners and changeValue. It starts as the programme's current panel and
   * then holds the last combo selection.
   */
  String panel_;
  int opcSubpanel_;
  private static Category stdlog_ = 
    Category.getInstance(ChangePanelAction.class);


  /**
   *
   * changes the programme instance
   *
   */
  protected void changeValue (ObsProgramme programme)
    throws Exception
  {
    int i;
    StorableObject[] runs;
    ObsRun run;
    StringBuffer curRunCode;

    // setPanelAndPropCode receives panel_ as the dialog left it, so if the user never touched the
    // combo, the programme's own panel is written back.
    programme.setPanelAndPropCode (panel_);
    programme.setOpcSubpanel (opcSubpanel_);

    PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager ();
    OpcDbaseMgr opcDbaseManager;

    opcDbaseManager = OpcDbaseMgr.getInstance ();

    // Runs are fetched by the programme's table id and registered with the object manager before
    // each one is modified and stored.
    runs = opcDbaseManager.getObj (null, Phase1SelectStmt.wcRuns (programme.getTableId ()), ObsRun.class);

    runs = objectManager.registerPersistence (runs);

    for (i = 0; i < runs.length; i++)
    {
      run = (ObsRun) runs[i];
      curRunCode = new StringBuffer (run.getRunCode ());
      // The run code's fifth character (index 4) becomes the first character of the programme's
      // panel; for example, panel "B" turns a code "ABCDAxx" into "ABCDBxx". A code shorter than
      // five characters, or an empty panel, makes these calls throw.
      curRunCode.setCharAt (4, programme.getPanel ().charAt (0));
      run.setRunCode (curRunCode.toString ());
      objectManager.putBusObjNoRecursive (run);
    }
  }


  protected int modProgDataDialog (ObsProgramme programme)
  {
    int userChoice = 1;

    JComboBox   combo;
    JComboBox   selOpcSusbp;
    JButton     cancelBut;
    JButton     okBut;
    JPanel      buttonPanel;
    JPanel      borderPanel;
    String[]    validPanels;
    Integer[]   opcSubpanels;
    int cycle;

    panel_ = programme.getPanel ();
    opcSubpanel_ = programme.getOpcSubpanel ();
    cycle = programme.getCycle ();

    cancelBut = new JButton ("Cancel");
    okBut     = new JButton ("OK");

    borderPanel = new JPanel ();
    buttonPanel = new JPanel ();

    borderPanel.setBorder (new EtchedBorder());

    // The grid has three rows of two cells: the panel label and combo, the subpanel label and
    // combo, then the buttons beside an empty label.
    borderPanel.setLayout (new GridLayout (3, 2));
    buttonPanel.add (okBut);
    buttonPanel.add (cancelBut);

    // These one-element defaults keep the combo boxes constructible if reading the per-cycle lists
    // fails; that failure is only logged.
    validPanels = new String[1];
    validPanels[0] = "";

    opcSubpanels = new Integer[1];
    opcSubpanels[0] = new Integer (0);
    try
    {
      validPanels = DBdataHelper.getInstance ().readStringArray (Phase1SelectStmt.selAllPanels (cycle));
      opcSubpanels = DBdataHelper.getInstance ().readIntObjArray (Phase1SelectStmt.selAllOpcSubpanels (cycle));
    }
    catch (ObjectIOException ex)
    {
      // should not happen
      stdlog_.error ("Panel, opc subpanel list not found", ex);
    }
    combo = new JComboBox (validPanels);

    // The initial selection is set before the listener is attached, so it does not fire. panel_
    // keeps the programme's value until the user picks another entry.
    combo.setSelectedItem (panel_);
    combo.setEditable (false);
    combo.addActionListener (new AbstractAction ()
		{
		  public final void actionPerformed (ActionEvent e)
		  {
		    String selection = (String) combo.getSelectedItem ();

		    panel_ = selection;
		  }
		}
		);

    selOpcSusbp = new JComboBox (opcSubpanels);

    selOpcSusbp.setSelectedItem (new Integer (opcSubpanel_));
    selOpcSusbp.setEditable (false);
    selOpcSusbp.addActionListener (new AbstractAction ()
		{
		  public final void actionPerformed (ActionEvent e)
		  {
		    Integer selection = (Integer) selOpcSusbp.getSelectedItem ();

		    opcSubpanel_ = selection.intValue ();
		  }
		});
    borderPanel.add (new JLabel ("Panel"));
    borderPanel.add (combo);
    borderPanel.add (new JLabel ("OPC Subpanel"));
    borderPanel.add (selOpcSusbp);
    borderPanel.add (buttonPanel);
    borderPanel.add (new JLabel (" "));

    SimpleInputDialog modProgDialog = new SimpleInputDialog (parentFrame_,
					    "Enter Panel",
					    "Enter new panel data: ",
					    null,
					    new Component []{borderPanel},
					    cancelBut,
					    okBut);
    modProgDialog.show ();

    userChoice = 1;
    if (modProgDialog.getUserChoice () == 0)
    {
      userChoice = 0;
    }

    return userChoice;
  }


  /**
   *
   * initializes instances fields
   */
  private final void initFields ()
  {
    panel_ = null;
  }

    
  /**
   * creates the action
   */
  public ChangePanelAction (JFrame parentFrame,
			    DbbView view, 
			    String name)
  {
    super (parentFrame, view, name);

    initFields ();

    this.parentFrame_ = parentFrame;
  }
}
