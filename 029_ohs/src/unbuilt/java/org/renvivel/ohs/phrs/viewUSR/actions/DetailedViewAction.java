/*
 * Shows details of one investigator chosen from the rows of a ViewUsrView: basic data, the first
 * affiliation, the observation-block and referee flags, and the proposals in which they are
 * principal or co-investigator for the row's cycle. actionPerformedImpl reads this data through
 * EsoUsersDBIO into fields, then builds a dialog whose top grid, scrollable proposal list and
 * buttons all read those fields. The Text View button renders the same data as plain text in a
 * TextDisplayWidget. Because a later run overwrites the fields, that button keeps its own copies
 * and restores them before rendering.
 */
package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.EsoUsersDBIO;
import org.renvivel.ohs.dbase.phase1.Investigator;
import org.renvivel.ohs.dbase.phase1.Proposal;
import org.renvivel.ohs.dbase.phase1.UserAffiliation;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;

/**
 * User Search Results Viewer - View Detailed Information Action
 *
 *
 */

public class DetailedViewAction extends ActionSuperclass {

  public DetailedViewAction(ViewUsrView view) {
    super(view, dtlView_);
    view_ = view;
  }

  @Override
  public void actionPerformedImpl(ActionEvent e) {

// Get the selection

    int sels[] = view_.getSelectedRows();
    // Only the first selected row is used; its column 0 gives the user ID and column 4 the cycle.
    if (sels.length == 0) {
      JOptionPane.showMessageDialog(view_, "Please select a row to perform this operation", "No Row Selected",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    int userID = ((Integer)view_.getValueAt(sels[0], 0)).intValue();
    cycle_ = (String)view_.getValueAt(sels[0], 4);

    JPanel topPanel;
    try {
      invInfo_ = EsoUsersDBIO.getBasicInvestigatorInfo(userID, cycle_);
      // Called with true for the Vector shown as principal-investigator proposals and with false
      // for the co-investigator ones.
      priVec_ = EsoUsersDBIO.getInvestigatorInfo(userID, cycle_, true);
      secVec_ = EsoUsersDBIO.getInvestigatorInfo(userID, cycle_, false);
      // Inside the try because it also calls EsoUsersDBIO and can throw SQLException.
      topPanel = createBasicInfoPanel();
    }
    catch (SQLException ex) {
      String exStr = ex.toString();
      stdlog_.error("error reading database: " + exStr);
      // Drops the text before the first space; SQLException.toString() begins with the class name
      // and a colon, so "java.sql.SQLException: timeout" becomes " timeout".
      String errMsg = "A database error has occured\n" +
          exStr.substring(exStr.indexOf(' '), exStr.length());
      stdlog_.error(errMsg);
      JOptionPane.showMessageDialog(view_, errMsg,
                                    "Database Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

// Register ESC key action
    topPanel.registerKeyboardAction(new java.awt.event.ActionListener() {
      // Escape clicks Cancel; cancelButton_ is read when the key is pressed, by which time
      // createButtonPanel has set it.
      public void actionPerformed(java.awt.event.ActionEvent e) {
        cancelButton_.doClick(200);
      }
    },
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
    // dlg_ must be assigned before createButtonPanel runs, because that method captures it as the
    // dialog that Cancel disposes.
    dlg_ = new JDialog();

    dlg_.getContentPane().add(topPanel, BorderLayout.NORTH);
    dlg_.getContentPane().add(createMidPanel(), BorderLayout.CENTER);
    dlg_.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

    // Text View rebuilds the same suffix from its own copies.
    title_ = " of User " + invInfo_.userID_ + " in Cycle " + cycle_;
    dlg_.setTitle(dtlView_ + title_);
    dlg_.getRootPane().setDefaultButton(cancelButton_);
    dlg_.pack();
// Center dialog in middle of screen
    Dimension dlgSize = dlg_.getPreferredSize();
    // Centred using the packed size, then set to dlgWidth_ wide and given extraHt_ more height;
    // for example, a 350x300 pack on a 1280x1024 screen is placed at (465, 362) and sized 400x320.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    dlg_.setLocation( (screenSize.width - dlgSize.width) / 2, (screenSize.height - dlgSize.height) / 2);
    dlg_.setSize(dlgWidth_, dlgSize.height + extraHt_);
    dlg_.setVisible(true);
    cancelButton_.requestFocusInWindow();
  }

  private JPanel createBasicInfoPanel() throws java.sql.SQLException{
    // Information panel at top of dialog
    JPanel panel = new JPanel();
    // Zero rows and two columns, so each pair of adds forms one label and value line.
    panel.setLayout(new GridLayout(0, 2, 5, 5));

    panel.add(new JLabel("Name"));
    panel.add(new JLabel(invInfo_.initials_ + " " + invInfo_.surnameDL_));

    panel.add(new JLabel("LaTeX name"));
    panel.add(new JLabel(invInfo_.surnameL_));

    panel.add(new JLabel("Ignored"));
    panel.add(new JLabel(invInfo_.ignored_ + ""));

    UserAffiliation ua = (UserAffiliation)invInfo_.affils_.elementAt(0);
    panel.add(new JLabel("Affiliation"));
    panel.add(new JLabel(ua.affiliation_));

    panel.add(new JLabel("Country"));
    panel.add(new JLabel(ua.country_));

    // Both flags are queried here and stored on invInfo_, so showTextView can print them without
    // another query.
    invInfo_.hasOBs_ = EsoUsersDBIO.hasObsBlocks(invInfo_.userID_);
    panel.add(new JLabel("has Obs Blocks"));
    panel.add(new JLabel(booleanToYN(invInfo_.hasOBs_)));

    invInfo_.isRef_ = EsoUsersDBIO.isReferee(invInfo_.userID_);
    panel.add(new JLabel("Referee"));
    panel.add(new JLabel(booleanToYN(invInfo_.isRef_)));

    return panel;

  }

  private String booleanToYN(boolean flag) {
    return flag ? "yes" : "no";
  }

  private JScrollPane createMidPanel() {

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    addObsInfoToPanel(panel, priVec_, "Principal ");
    addObsInfoToPanel(panel, secVec_, "Co- ");

    return new JScrollPane(panel);

  }

  /**
   * An empty Vector adds nothing; otherwise it adds a separator, a header with the count and
   * cycle, and one blue label per proposal that Swing renders as HTML.
   */
  private void addObsInfoToPanel(JPanel panel, Vector vec, String type) {
    if (vec.size() > 0) {
      panel.add(new JSeparator());
      String title = type + "Investigator (" + vec.size() + "x) Cycle " + cycle_;
      JLabel lab = new JLabel(title);
      panel.add(lab);
      for (int ii = 0; ii < vec.size(); ii++) {
        Proposal prop = (Proposal)vec.elementAt(ii);
        String str = "<html><font color=blue>" + prop.proposalID_ + " " + prop.title_;
        JLabel label = new JLabel(str);
        panel.add(label);
      }
    }
  }

  private JPanel createButtonPanel() {

    JButton button1 = new JButton();
    button1.setText("Text View");
    // Copies of the current fields are captured so this button shows its own dialog's data even
    // after a later run has replaced the fields.
    final Investigator inv = invInfo_;
    final Vector pri = priVec_;
    final Vector sec = secVec_;
    final String cyc = cycle_;
    button1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        invInfo_ = inv;
        priVec_ = pri;
        secVec_ = sec;
        cycle_ = cyc;
        title_ = " of User " + inv.userID_ + " in Cycle " + cyc;
        showTextView();
      }
    });

    cancelButton_ = new JButton();
    cancelButton_.setText("Cancel");
    // Captured so that Cancel closes this dialog and not one opened by a later run.
    final JDialog infoDlg = dlg_;
    cancelButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        infoDlg.dispose();
      }
    });

    JPanel panel = new JPanel();
    panel.add(button1);
    panel.add(cancelButton_);

    return panel;

  }

  private void showTextView() {

    StringBuffer sb = new StringBuffer();
    // Needs no database access; it reads only the restored fields, including the flags stored by
    // createBasicInfoPanel.
    sb.append("\n" + dtlView_ + title_);

    UserAffiliation ua = (UserAffiliation)invInfo_.affils_.elementAt(0);
    // The same items as the top grid, with labels padded by spaces so the values line up.
    sb.append("\n\nName             " + invInfo_.initials_ + " " + invInfo_.surnameDL_ +
              "\nLaTeX name       " + invInfo_.surnameL_ +
              "\nIgnored          " + invInfo_.ignored_ +
              "\nAffiliation      " + ua.affiliation_ +
              "\nCountry          " + ua.country_ +
              "\nhas Obs Blocks   " + booleanToYN(invInfo_.hasOBs_) +
              "\nReferee          " + booleanToYN(invInfo_.isRef_) + "\n");

    addObsInfoToVec(sb, priVec_, "Principal ");
    addObsInfoToVec(sb, secVec_, "Co-");

    TextDisplayWidget tdw = new TextDisplayWidget("Text View" + title_, true, false, true);
    tdw.setCurrentPathAsLast();
    tdw.setTextArea(sb.toString());
    tdw.setSize(new Dimension(600, 400));
    tdw.setLocation(100, 100);
    tdw.setVisible(true);

  }

  /**
   * The text counterpart of addObsInfoToPanel: it adds nothing for an empty Vector, and otherwise
   * a header and one indented line per proposal.
   */
  private void addObsInfoToVec(StringBuffer sb, Vector vec, String type) {

    if (vec.size() > 0) {
      sb.append("\n\n" + type + "Investigator (" + vec.size() + "x) Cycle " + cycle_ + "\n\n");
      for (int ii = 0; ii < vec.size(); ii++) {
        Proposal prop = (Proposal)vec.elementAt(ii);
        sb.append("   " + prop.proposalID_ + "   " + prop.title_ + "\n");
      }
    }

  }

  private static Category stdlog_ = Category.getInstance(DetailedViewAction.class);
  private ViewUsrView view_;
  private String cycle_;
  private String title_;
  private JDialog dlg_;
  private JButton cancelButton_;
  private Investigator invInfo_;
  private Vector priVec_;
  private Vector secVec_;

  private static final String dtlView_ = "Detailed View";
  /**
   * A fixed dialog width applied after centring.
   */
  private static final int dlgWidth_ = 400;
  /**
   * Height added to the packed height.
   */
  private static final int extraHt_ = 20;

}
