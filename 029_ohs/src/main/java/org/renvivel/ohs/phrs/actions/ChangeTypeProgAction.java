/*
 * Changes a programme's proposal type and updates its runs to match. modProgDataDialog shows a
 * combo box of ProposalType labels, starting at the programme's current gto code, and stores the
 * chosen code in gto_. changeValue then applies gto_ to the programme and rewrites the first
 * character of every run code from the new proposal code. Because gto_ carries the choice from one
 * method to the other, changeValue applies whatever value the last dialog left there.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;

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
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.ProposalType;

import java.awt.event.ActionEvent;

/*******************************************************************************
 * Class definition
 */

public class ChangeTypeProgAction extends ModPropertyProgrammeAction
{
  /**
   * Class constants
   */
  private static final java.lang.String rcsid = "$Id: ChangeTypeProgAction.java,v 1.6 2003/07/03 08:49:49 jdoe Exp $";
  static Category stdlog_ = Category.getInstance (ChangeTypeProgAction.class);

  /**
   * Member variable declarations
   */
  private JFrame parentFrame_;
  /**
   * The proposal type in its integer database form, as converted by ProposalType.toDatabaseData.
   */
  int gto_;

  /**
   * Constructor - inherit the GUI stuff and organisation of the superclass
   */

  public ChangeTypeProgAction (JFrame parentFrame, DbbView view,
                               String actionName)
  {
    super (parentFrame, view, actionName);
    // A local copy of the frame, kept as the owner of the dialog built in modProgDataDialog.
    parentFrame_ = parentFrame;
  }

  /**
   * Constructor for a view of the core.dbb browsers; the subclasses provide the programme data
   */
  public ChangeTypeProgAction (JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view,
                               String command, String entityDescription)
  {
    super (parentFrame, view, command, entityDescription);
    parentFrame_ = parentFrame;
  }



  protected void changeValue (ObsProgramme prog)
  throws Exception
  {
    // setGtoAndPropCode must run before the loop, because each run code is rebuilt from the
    // programme's proposal code as it is after this call.
    prog.setGtoAndPropCode (gto_);

    // now change the run types accordingly
    PhrsObjectManager objmgr = PhrsObjectManager.getObjectManager();
    OpcDbaseMgr opcdb = OpcDbaseMgr.getInstance();

    StringBuffer whereConditions = new StringBuffer ();

    // get all the runs of this programme
    whereConditions.append (Phase1SelectStmt.wcRuns (prog.getTableId()));
    // The runs are fetched with the programme's wcRuns condition and registered with the object
    // manager, so putBusObjNoRecursive can store them afterwards.
    StorableObject [] objs = objmgr.registerPersistence (opcdb.getObj (null, whereConditions.toString(), ObsRun.class));

    for (int i = 0; i < objs.length; i++)
      {
        ObsRun run = (ObsRun) objs [i];
        StringBuffer newRunCode = new StringBuffer (run.getRunCode());
        // Only the first character is replaced: run code "X123" under a proposal code starting
        // with "Y" becomes "Y123". An empty run code makes setCharAt throw, and changeValue passes
        // that exception on to its caller.
        newRunCode.setCharAt (0, prog.getProposalCode().charAt (0));
        run.setRunCode (newRunCode.toString());
        objmgr.putBusObjNoRecursive (run);
      }
  }


  /**
   * modProgDataDialog - modify the programme data
   */

  protected int modProgDataDialog (ObsProgramme progdesc)
  {
    // Starts at 1, so any dialog result other than confirmation is reported to the caller as a
    // cancel.
    int retval = 1;
    gto_ = progdesc.getGto ();

    JButton cancelButton = new JButton ("Cancel");
    JButton okButton = new JButton ("OK");
    JPanel tmpPanel = new JPanel ();

    JPanel buttonPanel = new JPanel ();

    // Components placed within the main panel

    tmpPanel.setBorder(new EtchedBorder());
    tmpPanel.setLayout(new GridLayout(3, 2));
    buttonPanel.add (okButton);
    buttonPanel.add (cancelButton);

    //--------------------------------------------------------------------------------------
    // define the type box and its items
    final ProposalType type = new ProposalType ();
    final String [] type_items = ProposalType.PROPOSAL_TYPES;
    final JComboBox typeBox = new JComboBox (type_items);

    // The selection is set before the listener is attached, so it fires no event. gto_ already
    // holds the starting value from above.
    typeBox.setSelectedItem (type.fromDatabaseData (new Integer (gto_)));
    typeBox.setEditable (false);
    typeBox.addActionListener (new AbstractAction()
    {
      public final void actionPerformed (ActionEvent e)
      {
        // This maps the chosen label back to its database code. gto_ keeps this value even if the
        // user then cancels; only the returned 0 or 1 tells the caller whether to use it.
        gto_ =  ((Integer) type.toDatabaseData ((String) typeBox.getSelectedItem())).intValue();
        stdlog_.debug ("THE " + typeBox.getSelectedItem() + " TYPE IS: " + gto_);
      }
    });



    tmpPanel.add (new JLabel ("Type"));
    tmpPanel.add (typeBox);
    // The grid is 3 by 2, so the buttons share a row with an empty label and the third row stays
    // empty.
    tmpPanel.add (buttonPanel);
    tmpPanel.add (new JLabel (" "));

    //------------------------------------------------------------



    SimpleInputDialog dialog = new SimpleInputDialog
                               (parentFrame_, "Enter Type",
                                "Enter new type: ",
                                null, new Component [] {tmpPanel}, cancelButton, okButton);

    dialog.show();
    if (dialog.getUserChoice() == 0)
      {
        // 0 tells the caller that the user confirmed and gto_ holds the type to apply.
        retval = 0;
      }


    return retval;
  }
}
