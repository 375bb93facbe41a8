/*
 * Builds and runs a Swing dialog that merges two or more selected rows of the users table into one
 * user. actionPerformedImpl first collects the distinct users from the selected rows. It rejects
 * the merge when fewer than two remain, or when more than one of them owns observing blocks or is
 * a referee, and then builds the dialog. The dialog offers radio buttons to pick the kept ID,
 * initials and surname, plus one button group for each cycle in which two or more users have
 * affiliations. The main panel must be built before the conflict panel, because it loads each
 * user's affiliations into userAffilsHT_ and sets preSelectedID_, both of which the conflict panel
 * reads; Merge then passes the kept user, the IDs to delete and the unselected affiliations to the
 * database layer and logs the result.
 */
package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.EsoUsersDBIO;
import org.renvivel.ohs.dbase.phase1.Investigator;
import org.renvivel.ohs.dbase.phase1.UserAffiliation;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.phrs.viewUSR.DbWin;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrException;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrLog;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;

/**
 * Action that opens the non-modal merge dialog; one instance keeps its dialog and all selection
 * state in fields between clicks.
 */
public class MergeUsersAction extends ActionSuperclass {
  private static Category stdlog_ = Category.getInstance(MergeUsersAction.class);

  /* container apps */
  private DbWin        dbWin_;
  private ViewUsrView  view_;

  /* program data 
   uniqUsers_: the unique users that have been selected
   radioBtnUserAffilsHT_: hashtable of (key: JRadioButton item 
                                        value: user affil)
   userAffilsHT_: hashtable of (key: user ID
                                value: list of user affils)
   conflictsHT_: hashtable of (key: cycle
                               value: list of conflicting user affils) */
  private Vector       uniqUsers_;
  /**
   * Size of uniqUsers_, stored once after selection; every loop over users and the row count of
   * radioBtns_ use it.
   */
  private int          numUniqUsers_;
  /**
   * All cycles in the order the database returns them; createUApanel lays out conflict groups in
   * this order.
   */
  private String[]     cycles_;
  /**
   * userAffilsHT_ is keyed by the user ID turned into a String, so every lookup must build the key
   * the same way.
   */
  private Hashtable    radioBtnUserAffilsHT_, userAffilsHT_, conflictsHT_;
  /**
   * ID whose buttons start selected: a user who owns observing blocks or is a referee, or else the
   * lowest ID among affiliations of the highest period; set in createMainPanel and read by
   * createUApanel.
   */
  private int          preSelectedID_;

  /* display items */
  private JDialog      dlg_;  
  /**
   * Indexed [user row][column], with columns given by colUserID_, colInitials_ and colSurname_;
   * each column shares one ButtonGroup, so one user is picked per column.
   */
  private JRadioButton[][] radioBtns_;
  private JButton      okButton_, cancelButton_;

  /* Constants */
  private final String[] columnTitles_ = {
    "User ID",                       //0
    "Initials",                      //1
    "Surname"                        //2
  };
  private final int    numCols_      = columnTitles_.length;
  private final int    colUserID_    = 0,
                       colInitials_  = 1,
                       colSurname_   = 2;
  private final String select2_      = "Please select 2 or more unique users to perform this operation";  
  private final String lsep_         = System.getProperty("line.separator");
  private final Dimension screen_    = Toolkit.getDefaultToolkit().getScreenSize();
  /**
   * Height cap for the dialog, four fifths of the screen height, e.g. 800 pixels on a 1000-pixel
   * screen.
   */
  private final int    maxHt_        = screen_.height * 4 / 5;


  /*===================================================================
   * constructor
   *=================================================================*/
  public MergeUsersAction(DbWin       dbWin,
                          ViewUsrView view,
                          String      name) {
    super(view, name);
    view_ = view;
    dbWin_ = dbWin;
  }

  /*===================================================================
   * Action entry point
   *=================================================================*/
  public void actionPerformedImpl (
    ActionEvent event
  ) {
    // A merge dialog still open keeps its users; it is brought to the front instead.
    if (dlg_ != null && dlg_.isVisible()) {
      dlg_.toFront();
      return;
    }
    // New tables on each run, so buttons and affiliations from an earlier dialog do not carry into
    // this one.
    radioBtnUserAffilsHT_ = new Hashtable();
    userAffilsHT_ = new Hashtable();

    // errMsg always throws after showing its dialog, so any failed check stops here before a
    // dialog is built.
    try {
      checkUserSelection();
      createConfirmScreen();      
    } catch (ViewUsrException e) {
      stdlog_.error("Merge Failed");
    }
  }

  /**-------------------------------------------------------------------
   * checkUserSelection
   *
   * obtain the selected unique users & check for errors
   *------------------------------------------------------------------*/
  private void checkUserSelection()
    throws ViewUsrException {
    // Row indices come from the JTable, but values are read through view_.getValueAt with the same
    // indices.
    JTable table = view_.getTable().getTable();
    // errMsg throws, so nothing below runs with fewer than two selected rows.
    if (table.getSelectedRowCount() < 2) {
      errMsg("Bad Selection", select2_, null);
    }

    uniqUsers_ = new Vector();

    // Counts distinct users who own observing blocks or are referees; at most one such user may
    // take part in a merge.
    int     delAllowed = 0;
    int[]   sel        = table.getSelectedRows();
    for (int i = 0; i < sel.length; i++) {
      Investigator user = new Investigator();
      // Columns 0 to 2 match the column constants; columns 3 and 4 of the view hold the country
      // and the cycle.
      user.setUserId(((Integer) view_.getValueAt(sel[i], colUserID_)).intValue());
      user.setInitials((String) view_.getValueAt(sel[i], colInitials_));
      user.setSurnameDL((String) view_.getValueAt(sel[i], colSurname_));

      // create a new affils vector containing this affil
      UserAffiliation affil = new UserAffiliation();
      affil.setUserId(user.getUserId());
      affil.setCountry((String) view_.getValueAt(sel[i], 3));
      affil.setCycle((String) view_.getValueAt(sel[i], 4));
      // The period is the cycle text without its last character, parsed as an integer, e.g. a
      // cycle text of "12X" gives 12.
      affil.setPeriod(Integer.parseInt(affil.getCycle().substring(0, affil.getCycle().length() - 1)));
      user.affils_ = new Vector();
      user.affils_.addElement(affil);

      // don't allow duplicate users to be listed
      boolean newUser = true;
      // Several selected rows can carry the same user ID; only the first of them is kept, together
      // with its names.
      for (int k = 0; k < uniqUsers_.size(); k++) {
        if (((Investigator) uniqUsers_.elementAt(k)).getUserId() == 
          user.getUserId()) {
          newUser = false;
          break;
        }
      }

      if (newUser) {
        try {
          // see if a user can be deleted
          user.setObsBlockOwner(EsoUsersDBIO.hasObsBlocks(user.getUserId()));
          user.setRef(EsoUsersDBIO.isReferee(user.getUserId()));
          if (user.isObsBlockOwner() || user.isRef()) {
            delAllowed++;
          }
        } catch (SQLException e) {
          errMsg("Database Error", 
            "A Database Error has occured.\n" + 
            "Please inform your system administrator.", e);
        }

        uniqUsers_.addElement(user);
      }
    }

    numUniqUsers_ = uniqUsers_.size();

    // make sure there is more than one unique user
    if (numUniqUsers_ == 1)
      errMsg("Cannot Merge", "Only 1 unique user selected\n" + select2_, null);

    // if more than one user cannot be deleted then the merge cannot be done
    if (delAllowed > 1) {
      // Example: two blocked users give a message starting "2 of the selected users may not be
      // deleted", then one line for each reason of each user.
      StringBuffer buf = new StringBuffer();
      buf.append(delAllowed + " of the selected users may not be deleted\n");
      for (int i = 0; i < numUniqUsers_; i++) {
        Investigator user = (Investigator) uniqUsers_.elementAt(i);
        
        if (user.isObsBlockOwner())
          buf.append("User " + user.getUserId() + " has Observing Blocks\n");

        if (user.isRef())
          buf.append("User " + user.getUserId() + " is a Referee\n");
      }
      buf.append("Please change selection");
      errMsg("Cannot Merge", buf.toString(), null);
    }
  }

  /**-------------------------------------------------------------------
   * createConfirmScreen
   *
   * create confirmation dialog
   *------------------------------------------------------------------*/
  private void createConfirmScreen()
    throws ViewUsrException {
    /* layout */
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new BorderLayout());
    // Order matters: createMainPanel fills userAffilsHT_ and preSelectedID_, which
    // createUAConflictPanel reads.
    panel.add(createMainPanel(), BorderLayout.NORTH);
    panel.add(createUAConflictPanel(), BorderLayout.CENTER);
    panel.add(createButtonPanel(), BorderLayout.SOUTH);
    
    // cancel dialog by pressing Esc
    panel.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Simulates a 200 ms press of Cancel, whose listener hides the dialog.
          cancelButton_.doClick(200);
        }
      }, 
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
 
    /* dialog */
    dlg_ = new JDialog(dbWin_, false);
    dlg_.getContentPane().add(panel);
    dlg_.pack();
    Dimension size = dlg_.getPreferredSize();
    // Capping the height keeps the dialog on screen, with the conflict scroll pane taking the
    // reduced space; in that case the width grows by 30 pixels.
    if (size.height > maxHt_) {
      size.height = maxHt_;
      size.width += 30;
    }
    dlg_.setSize(size);
    // Placed at one third of the free space, e.g. a 600-wide dialog on a 1200-wide screen gets x =
    // 200.
    dlg_.setLocation((screen_.width - size.width) / 3,
                       (screen_.height - size.height) / 3);

    dlg_.setTitle("Merge Users");
    // Pressing Enter triggers Merge.
    dlg_.getRootPane().setDefaultButton(okButton_);
    dlg_.setVisible(true);
  }

  /**-------------------------------------------------------------------
   * createMainPanel
   *
   * display merge users
   *------------------------------------------------------------------*/
  private JPanel createMainPanel()
    throws ViewUsrException {
    // One ButtonGroup and one titled panel per column, so each column allows a single choice.
    ButtonGroup[] group = new ButtonGroup[numCols_];
    JPanel[] p = new JPanel[numCols_];
    for (int col = 0; col < numCols_; col++) {
      group[col] = new ButtonGroup();
      p[col] = new JPanel();
      p[col].setLayout(new GridLayout(0, 1));
      p[col].setBorder(BorderFactory.createTitledBorder(
                       new EtchedBorder(), columnTitles_[col]));
    }

    radioBtns_ = new JRadioButton[numUniqUsers_][numCols_];

    // determine how the buttons will be preselected:
    //   if possible, preselect based on which users cannot be deleted
    //   if no users cannot be deleted then preselect using the lowest ID
    //   with the highest period affiliation
    int selUniqUser = -1;
    // This call also loads every user's affiliations into userAffilsHT_, which
    // findUserAffilConflicts needs later.
    preSelectedID_  = getLowestUserIdWithHighestPeriod();
    boolean userHasObsBlocksOrIsReferee = false;

    // checkUserSelection lets through at most one user with observing blocks or referee status;
    // when present, that user overrides the computed default, and once found, later rows with the
    // default ID no longer move the selection.
    for (int r = 0; r < numUniqUsers_; r++) {
      Investigator user = (Investigator) uniqUsers_.elementAt(r);

      if (user.isObsBlockOwner() || user.isRef()) {
        userHasObsBlocksOrIsReferee = true;
        selUniqUser = r;
        preSelectedID_  = user.getUserId();
      }
      if (!userHasObsBlocksOrIsReferee && user.getUserId() == preSelectedID_) {
        selUniqUser = r;
      }

      radioBtns_[r][colUserID_]    = 
      new JRadioButton(user.getUserId() + ""); 
      radioBtns_[r][colInitials_]  = 
        new JRadioButton(user.getInitials());
      radioBtns_[r][colSurname_]  = 
        new JRadioButton(user.getSurnameDL());
      // Only the ID button has a listener; its action command falls back to its text, which is the
      // numeric ID.
      radioBtns_[r][0].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          userIdClick(Integer.parseInt(e.getActionCommand()));
        }
      });

      for (int c = 0; c < numCols_; c++) {
        group[c].add(radioBtns_[r][c]);
        p[c].add(radioBtns_[r][c]);
      }
    }

    JPanel mainPanel = new JPanel();

    for (int c = 0; c < numCols_; c++) {
      // The chosen row starts selected in all three columns.
      radioBtns_[selUniqUser][c].setSelected(true);
      mainPanel.add(p[c]);
    }

    // A user who cannot be deleted must be kept, so every other ID button is disabled; initials
    // and surname can still be taken from any row.
    if (userHasObsBlocksOrIsReferee) {
      for (int r = 0; r < numUniqUsers_; r++) {
        radioBtns_[r][colUserID_].setEnabled(r == selUniqUser);
      }
    }

    return mainPanel;
  }

  /**-------------------------------------------------------------------
   * getLowestUserIdWithHighestPeriod
   *
   * return the lowest user ID with the highest period
   *------------------------------------------------------------------*/
  private int getLowestUserIdWithHighestPeriod()
    throws ViewUsrException {
    // Keeps the affiliation with the highest period and breaks ties with the lower ID. Example:
    // (ID 7, period 80), (ID 3, period 80) and (ID 5, period 79) give 3. If no user has an
    // affiliation, Integer.MAX_VALUE is returned.
    int userId = Integer.MAX_VALUE;
    int period = -1;

    for (int r = 0; r < numUniqUsers_; r++) {
      Investigator user = (Investigator) uniqUsers_.elementAt(r);
      
      try {
        Vector v = EsoUsersDBIO.getUserAffils(user.getUserId());
        // Stored under the ID as a String; findUserAffilConflicts looks the list up with the same
        // key form.
        userAffilsHT_.put(user.getUserId() + "", v);

        for (int i = 0; i < v.size(); i++) {
          UserAffiliation a = (UserAffiliation) v.elementAt(i);
          if ((a.getPeriod() > period) || 
              (a.getPeriod() == period && 
               a.getUserId() < userId)) {
            userId = a.getUserId();
            period = a.getPeriod();
          }
        }
      } catch (SQLException e) {
        errMsg("Database Error", 
          "A Database Error has occured.\n" + 
          "Please inform your system administrator.", e);
      }
    }

    return userId;
  }

  /**-------------------------------------------------------------------
   * userIdClick
   *
   * select all buttons for this user ID
   *------------------------------------------------------------------*/
  private void userIdClick(int id) {
    // Selects this user's initials and surname together with the ID.
    for (int r = 0; r < numUniqUsers_; r++) {
      int btnId = Integer.parseInt(radioBtns_[r][colUserID_].getText());

      if (btnId == id) {
        for (int c = colInitials_; c < numCols_; c++) {
          radioBtns_[r][c].setSelected(true);
        }
      }
    }

    // select the buttons for this user ID
    String idstr = "[" + id + "]";
    // Conflict buttons end with "[id]", so each cycle switches to this user's affiliation; the
    // brackets keep ID 3 from matching a label ending in "[13]".
    for (Enumeration e = radioBtnUserAffilsHT_.keys(); e.hasMoreElements();) {
      JRadioButton b = (JRadioButton) e.nextElement();
      b.setSelected(b.getText().endsWith(idstr));
    }
  }

  /**-------------------------------------------------------------------
   * createUAConflictPanel
   *
   * show panel containing user affilation conflicts
   *------------------------------------------------------------------*/
  private JScrollPane createUAConflictPanel()
    throws ViewUsrException {
    try {
      // Rebuilt for each dialog; it maps each cycle to the affiliations that clash in it.
      conflictsHT_ = new Hashtable();
      findUserAffilConflicts();
      return createUApanel();
    } catch (SQLException e) {
      errMsg("Database Error", 
        "A Database Error has occured.\n" + 
        "Please inform your system administrator.", e);
      return null;
    }
  }

  /**-------------------------------------------------------------------
   * findUserAffilConflicts
   *
   * find conflicts between unique users' affiliations
   *------------------------------------------------------------------*/
  private void findUserAffilConflicts() {
    // Compares each pair of distinct users once. For each affiliation of the first user, the first
    // affiliation of the second user in the same cycle marks a conflict, and both are added under
    // that cycle. Example: if users 3 and 7 both have an affiliation in cycle C, then C maps to
    // one affiliation of each.
    for (int k = 0; k < numUniqUsers_ - 1; k++) {
      Investigator user1 = (Investigator) uniqUsers_.elementAt(k);
      Vector affils1     = (Vector) userAffilsHT_.get(user1.getUserId() + "");

      for (int l = k + 1; l < numUniqUsers_; l++) {
        Investigator user2 = (Investigator) uniqUsers_.elementAt(l);
        Vector affils2     = (Vector) userAffilsHT_.get(user2.getUserId() + "");

        for (int i = 0; i < affils1.size(); i++) {
          UserAffiliation a1 = (UserAffiliation) affils1.elementAt(i);
          boolean conflict   = false;
          for (int j = 0; j < affils2.size() && !conflict; j++) {
            UserAffiliation a2 = (UserAffiliation) affils2.elementAt(j);

            if (a1.getCycle().equals(a2.getCycle())) {
              conflict = true;
              Vector v = (Vector) conflictsHT_.get(a1.getCycle());
              if (v == null) {
                v = new Vector();
                conflictsHT_.put(a1.getCycle(), v);
              }
              addToConflictVec(v, a1);
              addToConflictVec(v, a2);
            }
          }
        }
      }
    }
  }

  /**-------------------------------------------------------------------
   * addToConflictVec
   *
   * add a new affliation to the conflicts vector if the user is not
   * already present
   *------------------------------------------------------------------*/
  private void addToConflictVec(Vector v, UserAffiliation a) {
    // Keeps at most one affiliation per user in a cycle, the first one added, so a clash among
    // three users lists each of them once.
    for (int i = 0; i < v.size(); i++) {
      UserAffiliation ua = (UserAffiliation) v.elementAt(i);
      if (ua.getUserId() == a.getUserId())
        return;
    }

    v.addElement(a);
  }

  /**-------------------------------------------------------------------
   * createUApanel
   *
   * show panel containing user affilation conflicts
   *------------------------------------------------------------------*/
  private JScrollPane createUApanel()
    throws SQLException {
    JPanel outPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane(outPanel);
    outPanel.setLayout(new BoxLayout(outPanel, BoxLayout.Y_AXIS));

    // Panels follow the order of this database list; cycles without a conflict are skipped.
    cycles_ = EsoUsersDBIO.getCycles();

    for (int cyc = 0; cyc < cycles_.length; cyc++) {
      Vector affils = (Vector) conflictsHT_.get(cycles_[cyc]);
      if (affils == null) continue;

      // One group per cycle, so at most one affiliation can be chosen for each cycle.
      ButtonGroup buttonGroup = new ButtonGroup();
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(0, 1));
      panel.setBorder(BorderFactory.createTitledBorder(
                      new EtchedBorder(), "Cycle " + cycles_[cyc]));

      for (int k = 0; k < affils.size(); k++) {
        UserAffiliation a = (UserAffiliation) affils.elementAt(k);
        // The label ends with "[userId]"; userIdClick depends on that suffix.
        String s = a.getAffiliation() + " (" + a.getCountry() + 
                   ") [" + a.getUserId() + "]";
        JRadioButton b = new JRadioButton(s);
        // Maps the button to its affiliation so that okButtonClick can split selected affiliations
        // from unselected ones.
        radioBtnUserAffilsHT_.put(b, a);
        // Starts on the preselected user's affiliation; a cycle where that user has none starts
        // with nothing chosen, and okButtonClick rejects the merge until one is picked.
        b.setSelected(a.getUserId() == preSelectedID_);
        buttonGroup.add(b);
        panel.add(b);
      }

      outPanel.add(panel);
    }

    // return scroll pane
    return scrollPane;
  }

  /**-------------------------------------------------------------------
   * createButtonPanel
   *
   * display Merge, Text View & Cancel buttons
   *------------------------------------------------------------------*/
  private JPanel createButtonPanel() {
    // create OK button
    okButton_ = new JButton();
    okButton_.setText("Merge");
    okButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The wait cursor is shown only while okButtonClick runs on the event thread.
        dlg_.setCursor(
          Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // update users
        okButtonClick();

        dlg_.setCursor(Cursor.getDefaultCursor());
      }
    });

    // create Text View button
    JButton txtButton = new JButton();
    txtButton.setText("Text View");
    txtButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // show text view
        showTextView();
      }
    });

    // create cancel button
    cancelButton_ = new JButton();
    cancelButton_.setText("Cancel");
    cancelButton_.addActionListener(new ActionListener() {
      // close dialog
      public void actionPerformed(ActionEvent event) {
        // Hides the dialog rather than disposing of it; the next run of the action builds a new
        // one.
        dlg_.setVisible(false);
      }
    });

    // add buttons to panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton_);
    buttonPanel.add(txtButton);
    buttonPanel.add(cancelButton_);
    return buttonPanel;
  }

  /**-------------------------------------------------------------------
   * okButtonClick
   *
   * respond to OK button click
   *------------------------------------------------------------------*/
  private void okButtonClick() {
    Investigator newUser = new Investigator();

    // initialise newUser with buttons that have been picked
    // get the IDs to delete
    int[] deleteUserIDs = new int[numUniqUsers_ - 1];
    int numDelUsers = 0;
    for (int r = 0; r < numUniqUsers_; r++) {
      // get ID
      JRadioButton b = radioBtns_[r][colUserID_];
      int userID = Integer.parseInt(b.getText());

      if (b.isSelected())  newUser.setUserId(userID);
      else                 deleteUserIDs[numDelUsers++] = userID;

      // get initials
      b = radioBtns_[r][colInitials_];
      if (b.isSelected())  newUser.setInitials(b.getText());

      // get surname
      b = radioBtns_[r][colSurname_];
      if (b.isSelected())  newUser.setSurnameDL(b.getText());
    }

    // create list of cycles from affiliation conflicts
    Vector cycleUnselected = new Vector();
    for (Enumeration e = conflictsHT_.keys(); e.hasMoreElements();) {
      cycleUnselected.addElement(e.nextElement());
    }

    // create list of unselected user affils & check all cycles have affiliations
    Vector affilsToEdit = new Vector();
    for (Enumeration e = radioBtnUserAffilsHT_.keys(); e.hasMoreElements();) {
      JRadioButton    b = (JRadioButton) e.nextElement();
      UserAffiliation a = (UserAffiliation) radioBtnUserAffilsHT_.get(b);

      if (b.isSelected()) {
        cycleUnselected.remove(a.getCycle());
      } else {
        // Affiliations not chosen in their cycle are handed to mergeUsers as the ones to edit.
        affilsToEdit.addElement(a);
      }
    }

    // confirm that an affiliation was picked for each cycle
    if (cycleUnselected.size() > 0) {
      // Sorted so that the message lists the missing cycles in order, comma-separated after the
      // first.
      Collections.sort(cycleUnselected);
      String s =
        "Affiliations were not selected for the following cycles:\n" +
        cycleUnselected.elementAt(0);

      for (int i = 1; i < cycleUnselected.size(); i++) {
        s += ", " + cycleUnselected.elementAt(i);
      }
      JOptionPane.showMessageDialog(dlg_, s, "Incomplete Selection", 
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    // confirm that this is what the user wants to do
    if (JOptionPane.showConfirmDialog(
             dlg_,
             "This operation will make several changes to the database.\n" +
             "Are you sure you wish to merge these users?",
             "Confirmation Dialog",
             JOptionPane.YES_NO_OPTION,
             JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
      return;
    }

    // merge & log what was done
    try {
      // Returns a description of the changes, which is appended to the log.
      StringBuffer s = 
        EsoUsersDBIO.mergeUsers(newUser, deleteUserIDs, affilsToEdit);
      ViewUsrLog.addToLog("Merged Users" + lsep_ + lsep_ +
        s);
    } catch (SQLException e) {
      try {
        // errMsg shows the error and throws; the throw is swallowed and the dialog stays open, so
        // the user can retry or cancel.
        errMsg("Database Error", 
          "Failed to merge users.\n" + 
          "A Database Error has occured.\n" + 
          "Please inform your system administrator.", e);      
      } catch (ViewUsrException e2) {}
      return;
    } catch (ViewUsrException e) {
      // The database was already changed at this point, so only a warning is shown and the flow
      // continues to the display prompt.
      JOptionPane.showMessageDialog(dlg_,
        "The database was updated successfully but\n" +
        "the application was unable to append details\n" +
        "of the database changes to the log file.\n" +
        "This may be important if it is necessary\n" +
        "to manually undo these changes",
        "Failed to Append Log File",
        JOptionPane.WARNING_MESSAGE);
    }

    // update display
    if (JOptionPane.showConfirmDialog(
             dlg_,
             "The users were successfully merged in the database.\n" +
             "Would you like to update the display?",
             "Merge Successful",
             JOptionPane.YES_NO_OPTION,
             JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
      view_.sqlStartAction(null);
    }

    // Reached only after a successful merge, whether or not the display was refreshed.
    dlg_.setVisible(false);
  }

  /**-------------------------------------------------------------------
   * showTextView
   *
   * create a text only view of the merge that will take place
   *------------------------------------------------------------------*/
  private void showTextView() {
    // Builds a plain-text summary of the users and all conflicting affiliations; it lists every
    // candidate, not the current radio selections.
    StringBuffer buf = new StringBuffer();
    buf.append("\nMerge Users\n\n    Eso Users\n\n");

    // add users to buffer
    for (int r = 0; r < numUniqUsers_; r++) {
      Investigator user = (Investigator) uniqUsers_.elementAt(r);

      // Pads by appending spaces and then cutting, so the ID fills 9 characters and the initials
      // fill 5, e.g. ID 42 becomes "42" plus 7 spaces; longer values are cut to those widths.
      buf.append("        " +
        (user.getUserId() + "            ").substring(0, 9) +
        (user.getInitials() + "            ").substring(0, 5) + " " +
        user.getSurnameDL() + "\n");
    }

    // create list of cycles from affiliation conflicts
    Vector cycles = new Vector();
    for (Enumeration e = conflictsHT_.keys(); e.hasMoreElements();) {
      cycles.addElement(e.nextElement());
    }
    // Sorted ascending, then printed from the end, so the last cycle in sort order comes first.
    Collections.sort(cycles);

    buf.append("\n\n    User Affiliations\n");

    // add merged affiliations to buffer in reverse cycle order
    for (int k = cycles.size() - 1; k >= 0; k--) {
      String cycle = (String) cycles.elementAt(k);
      Vector affils = (Vector) conflictsHT_.get(cycle);

      buf.append("\n        Cycle " + cycle + "\n");
      
      for (int i = 0; i < affils.size(); i++) {
        UserAffiliation affil = (UserAffiliation) affils.elementAt(i);

        buf.append("            " + affil.getAffiliation() + 
                   " (" + affil.getCountry() + 
                   ") [" + affil.getUserId() + "]\n");
      }
    }

    // use text display widget to display the buffer
    TextDisplayWidget widget = new TextDisplayWidget(
      "Merge Users - Text View", true, false, true);
    widget.setCurrentPathAsLast();
    widget.setTextArea(buf.toString());
    widget.setSize(new Dimension(600, 400));
    widget.setLocation(100, 100);
    widget.setVisible(true);
  }

  /**-------------------------------------------------------------------
   * errMsg
   *
   * display error message
   *------------------------------------------------------------------*/
  private void errMsg(
    String    title,
    String    msg,
    Exception ex
  ) throws ViewUsrException {
    // log exception
    stdlog_.error("error: ", ex);
    // Both the exception, which is null for selection errors, and the message are logged before
    // the dialog appears.
    stdlog_.error(msg);

    // show message dialog error message
    JOptionPane.showMessageDialog(dbWin_, msg, title, JOptionPane.ERROR_MESSAGE);
    // Always throws, so every call ends its caller; actionPerformedImpl catches the exception and
    // logs that the merge failed.
    throw new ViewUsrException(msg);
  }
}
