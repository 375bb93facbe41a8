/*
 * Finds names that occur for more than one user among the rows of a ViewUsrView table and lists
 * them in a frame, from which each name can be opened in its own DbWin. A search compares either
 * the surname column alone or the first character of the initials column joined to the surname,
 * chosen by whether the title equals Surnames_. findMatchingNames fills matches_ and numMatches_,
 * and displayResults, the list, its titled border and openNewDbb all read these. Update reloads
 * dbWin_ and reruns the search once its query has ended. piStr_ is captured on each action run and
 * passed to every window that is reset or created.
 */
package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.phrs.viewUSR.DbWin;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrException;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;

/**
 * User Search Results Viewer - View Duplicate Surnames / Names Action
 *
 *
 */

public class FindDupsAction extends ActionSuperclass {

/**
 * Constructor
 *
 * @param dbWin the DbWin
 * @param view the ViewUsrView
 * @param title if search should be for Surnames_ or Names_
 */
  public FindDupsAction(DbWin dbWin, ViewUsrView view, String title) {
    super(view, "Find Duplicate " + title);
    view_ = view;
    dbWin_ = dbWin;
    title_ = title;
    // Any title other than Surnames_, including Names_, selects the initial-plus-surname
    // comparison.
    surnameSearch_ = title_.equals(Surnames_);
  }

  /**
   * Search for duplicate names or surnames in the investigators table.
   *
   * @param e ActionEvent
   */
  @Override
  public void actionPerformedImpl(ActionEvent e) {

    // Captured once per run; Update and openNewDbb pass this value rather than reading dbWin_
    // again.
    piStr_ = dbWin_.getLastPiSetting();

    findMatchingNames();
    // With no matches, findMatchingNames has already informed the user, so no frame is opened.
    if (numMatches_ > 0) {
      displayResults();
    }

  }

  /**
   * Read the surname / name data and find matches for each surname / name.
   */

  private void findMatchingNames() {

// Read all of the rows of the main table display

    numRows_ = view_.getRows();
    // A fresh Vector is made on each run; an open list shows it only after setListData is called
    // with it.
    matches_ = new Vector();

    for (int ii = 0; ii < numRows_; ii++) {

      // As read here, column 0 holds the user ID, column 1 the initials and column 2 the surname.
      int userID = ( (Integer) view_.getValueAt(ii, 0)).intValue();

      String testName = (String) view_.getValueAt(ii, 2);
      if (!surnameSearch_) {
        // The appended space keeps charAt(0) valid when the initials are empty; for initials
        // "J.R." and surname "Smith" the key becomes "J Smith".
        String initStr = (String) view_.getValueAt(ii, 1) + " ";
        testName = initStr.charAt(0) + " " + testName;
      }

// Check if surname already in matches vec

      boolean matchFound = true;
      // matchFound stays true while the key is not yet listed; a key already in matches_ was found
      // from an earlier row, so this row is skipped and each duplicate is listed once.
      for (int kk = 0; kk < matches_.size(); kk++) {
        if (testName.equals( (String) matches_.elementAt(kk))) {
          matchFound = false;
          break;
        }
      }

      if (!matchFound) {
        continue;
      }

// Search for test name in all rows after current row UNLESS it is
// the same user.

      for (int jj = ii + 1; jj < numRows_; jj++) {
        // The scan ends at the first later row with this row's user ID, so rows beyond it are not
        // compared.
        if (userID == ( (Integer) view_.getValueAt(jj, 0)).intValue()) {
          break;
        }

        String matchName = (String) view_.getValueAt(jj, 2);
        if (!surnameSearch_) {
          String initStr = (String) view_.getValueAt(jj, 1) + " ";
          matchName = initStr.charAt(0) + " " + matchName;
        }

        // Example: with rows (1, Smith), (2, Jones), (3, Smith), row 0 passes Jones, matches row 2
        // and adds Smith; row 2 is later skipped because Smith is already listed.
        if (testName.equals(matchName)) {
          matches_.addElement(testName);
          break;
        }
      }
    }

    // numMatches_ decides whether a frame opens and feeds the visible row count and the border
    // title.
    numMatches_ = matches_.size();
    if (numMatches_ == 0) {
      JOptionPane.showMessageDialog(view_, "No duplicate " + title_ + " were found",
                                    "No Duplicates Found",
                                    JOptionPane.INFORMATION_MESSAGE);
// Update list if already opened, perform update
      if (mainPanel_ != null && surnameList_ != null) {
        // Both exist only after createMainPanel has run, so this refreshes an already shown frame,
        // emptying its list and setting its count to 0.
        setBorderText();
        surnameList_.setListData(matches_);
      }
    }

  }

  private void displayResults() {

                  JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new BorderLayout());
    panel.add(createMainPanel(), BorderLayout.CENTER);
    panel.add(createButtonPanel(), BorderLayout.SOUTH);

// Register ESC key action
    panel.registerKeyboardAction(new java.awt.event.ActionListener() {
      // Escape acts as a Cancel click shown pressed for 200 ms; the field is read when the key is
      // pressed, after createButtonPanel has set it.
      public void actionPerformed(java.awt.event.ActionEvent e) {
        cancelButton_.doClick(200);
      }
    },
                                 KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);

    // One result frame is kept per action, and the previous one is closed before a new one
    // replaces it.
    if (dlg_ != null) {
      dlg_.dispose();
    }

    dlg_ = new JFrame();
    dlg_.getContentPane().add(panel);

    // Placed at the left screen edge, level with the top of dbWin_.
    dlg_.setLocation(1, (int)dbWin_.getLocation().getY());

    dlg_.setTitle("Duplicate " + title_);
    // Enter triggers View for the selected name.
    dlg_.getRootPane().setDefaultButton(viewButton_);
    dlg_.pack();

    dlg_.setVisible(true);

  }

  private JPanel createMainPanel() {

    // The list is built over matches_; a double click opens the clicked name, and locationToIndex
    // gives -1 when there is no item to hit.
    final JList list = new JList(matches_);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          int index = list.locationToIndex(e.getPoint());
          if (index >= 0) {
            openNewDbb(index);
          }
        }
      }
    });

// Show between 10 and 20 rows

    int numRows = 10;
    // The visible height is numMatches_ clamped to the range 10 to 20: 3 matches show 10 rows, 15
    // show 15, and 40 show 20 with scrolling.
    if (numMatches_ < 10) {
      numRows = 10;
    }
    else if (numMatches_ > 20) {
      numRows = 20;
    }
    else {
      numRows = numMatches_;
    }
    list.setVisibleRowCount(numRows);
    JScrollPane pane = new JScrollPane(list);

// Main Panel
    surnameList_ = list;
    // surnameList_ and mainPanel_ are kept so the Update path and the empty-result refresh can
    // replace the data and the title later.
    mainPanel_ = new JPanel();
    mainPanel_.setLayout(new BorderLayout());
    setBorderText();
    mainPanel_.add(pane, BorderLayout.CENTER);

    return mainPanel_;
  }

  private void setBorderText() {
    // The title shows the category and the count, for example "Surnames: 4".
    mainPanel_.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), title_ + ": " + numMatches_));
  }

  private JPanel createButtonPanel() {

    viewButton_ = new JButton();
    viewButton_.setText("View");
    viewButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        viewButtonClick();
      }
    });

    JButton button2 = new JButton();
    button2.setText("Update");
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      // set to wait cursor and open dialog
        Utilities.waitCursor(dlg_);
        // Reloads the main view with a null name and the captured PI setting; the new rows are
        // only there once the query ends, which is why the listener below does the search.
        dbWin_.resetDbbView(null, piStr_);
        dbWin_.setVisible(true);

        view_.addQueryTerminatedListener(new DbbQueryTerminatedListener() {
          public void queryTerminatedAction(DbbQueryTerminated e) {
            // Removes itself first so it runs once per Update click, then rebuilds matches_, swaps
            // the list data to the new Vector, refreshes the count and restores the cursor.
            view_.removeQueryTerminatedListener(this);

            findMatchingNames();
            surnameList_.setListData(matches_);
            setBorderText();
            Utilities.normalCursor(dlg_);
          }
        });

      }
    });

    cancelButton_ = new JButton();
    cancelButton_.setText("Cancel");
    cancelButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Closing the frame leaves resultsWin_ in place, and openNewDbb reuses it next time.
        dlg_.dispose();
      }
    });

    JPanel panel = new JPanel();
    panel.add(viewButton_);
    panel.add(button2);
    panel.add(cancelButton_);

    return panel;

  }

  private void viewButtonClick() {
    // The wait cursor is shown while the results window opens and is reset afterwards, whether or
    // not a row was selected.
    dlg_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    int rowSel = surnameList_.getSelectedIndex();
    if (rowSel >= 0) {
      openNewDbb(rowSel);
    }
    else {
      JOptionPane.showMessageDialog(view_,
                                    "No rows selected.\nPlease select a row to perform this operation",
                                    "Bad Selection", JOptionPane.ERROR_MESSAGE);
    }
    dlg_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  final void openNewDbb(int rowSel) {

// Open or reuse the results DbWin for the selected name

    String surnameSel = (String) matches_.elementAt(rowSel);

    // The first call creates resultsWin_ filtered on the chosen name; later calls clear its
    // filters and reload it with the new name, so one results window is reused.
    try {

      if (resultsWin_ == null) {
        resultsWin_ = new DbWin(surnameSel, piStr_);
      }
      else {
        resultsWin_.resetFilters();
        resultsWin_.resetDbbView(surnameSel, piStr_);
      }
      resultsWin_.setVisible(true);
    }
    catch (ViewUsrException ex) {
      // A failure to build or reload the window is logged and reported, and the list frame stays
      // open.
      errMsg("Error Opening Window",
             "Failed to Open New Window", ex);
    }


  }

  private void errMsg(String title, String msg, Exception ex) {
    // Logs the exception and the message under this class's log4j category before showing the
    // message to the user.
    stdlog_.error("Error: " + ex);
    stdlog_.error(msg);
    JOptionPane.showMessageDialog(view_, msg,
                                  title, JOptionPane.ERROR_MESSAGE);

  }

/**
 * For searching for duplicate names.
 */
  public static final String Names_ = "Names";

/**
 * For searching for duplicate surnames.
 */
  public static final String Surnames_ = "Surnames";

  private static Category stdlog_ = Category.getInstance(FindDupsAction.class);
  private DbWin dbWin_;
  /**
   * The window for a chosen name, created on first use in openNewDbb.
   */
  private DbWin resultsWin_;
  private ViewUsrView view_;
  private JFrame dlg_;
  private JList surnameList_;
  private JButton viewButton_;
  private JButton cancelButton_;
  private JPanel mainPanel_;

  /**
   * The row count of the table at the start of the last search.
   */
  private int numRows_;
  private int numMatches_;
  /**
   * Names found for more than one user in the last search, each listed once, in the order of their
   * first row.
   */
  private Vector matches_;
  private String title_;
  /**
   * The PI setting read from dbWin_ at the last action run.
   */
  private String piStr_;
  private boolean surnameSearch_;

}
