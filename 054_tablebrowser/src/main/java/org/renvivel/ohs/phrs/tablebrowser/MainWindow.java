package org.renvivel.ohs.phrs.tablebrowser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.phrs.tablebrowser.actions.DatabaseAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.NextRowAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.NotImplementedAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.QuitAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.RestartQueryAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.ScanTableAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.StopScanAction;
import org.renvivel.ohs.phrs.tablebrowser.actions.TableAction;

/**
 *  This class is responsible for presenting the top level of the application
 *  interface.
 *
 */
public class MainWindow extends OHSMainWindow {

  private static final String rcsid = "$Id: MainWindow.java,v 1.2 2002/01/08 17:52:27 jdoe Exp $";

  private static Category stdlog_= Category.getInstance( MainWindow.class);


  /** Name of the File menu */
  private static final String FILEMENU_NAME = "File";
  private static final String DATABASESMENU_NAME = "Databases";
  private static final String TABLESMENU_NAME = "Tables";

  /** The File menu */
  private JMenu fileMenu_;
  private JMenu databasesMenu_;
  private JMenu tablesMenu_;

  /** The main work display */
  private TableView tableView_;
  private static final int HGAP = 5;    // horizontal gap for the border layout
  private static final int VGAP = 5;    // vertical gap for the border layout

  /** The tool bar */
  private JToolBar toolbar_;

  /** Message area */
  private JLabel message_;

  /** Menu actions */
  private Action actionDefineQuery_;
  private Action actionRestartQuery_;
  private Action actionClearQuery_;
  private Action actionFindNext_;
  private Action actionScanTable_;
  private Action actionStopScan_;
  private Action actionEditFields_;
  private Action actionClearFields_;
  private Action actionUpdate_;
  private Action actionAppendAsNew_;
  private Action actionDelete_;

  /** Constructor: builds the frame */
  public MainWindow (String   title,
                     OHSApplication app,
                     String[] databases,
                     String   table) {

    super (title, app);
    // The BorderLayout replaces the GridLayout set by the superclass, so the NORTH, CENTER and
    // SOUTH regions used below work.
    getContentPane().setLayout(new BorderLayout(HGAP, VGAP));

    /* Actions must be created before the menus/toolbars, so that everyone
     * can see them
     */
    buildActions();

    buildFileMenu();
    buildMessageArea();
    buildButtonBar();

    // With several databases the user picks from a menu; with one database and no table its tables
    // are listed; with a table given it opens directly. An empty array would fail on databases[0].
    if (databases.length > 1) {
      buildDatabasesMenu();
      buildTablesMenu();
      populateDatabasesMenu(databases);
    }
    else if (table == null) {
      buildTablesMenu();
      // The action is run at once with a null event, so it must not read its event argument.
      new DatabaseAction(this, databases[0]).actionPerformed(null);
    }
    else {
      new TableAction(this, databases[0], table).actionPerformed(null);
    }
  }




  /** Sets up the File menu */
  private void buildFileMenu() {

    KeyStroke k=null;
    fileMenu_=getMenu(FILEMENU_NAME);

    // The File menu is created just before, so Quit is always the first item.
    JMenuItem menuItem=addMenuItem(FILEMENU_NAME, new QuitAction());
        k=KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false);
        menuItem.setAccelerator(k);
  }



  /** Sets up the databases menu */
  private void buildDatabasesMenu() {
    databasesMenu_ = getMenu(DATABASESMENU_NAME);
  }



  /** Sets up the tables menu */
  private void buildTablesMenu() {
    tablesMenu_ = getMenu(TABLESMENU_NAME);
  }



  /** Fills the databases menu with the given databases */
  public void populateDatabasesMenu(String[] databases) {

    // Rebuilding clears old entries so that repeated calls do not pile up duplicates. Needs
    // buildDatabasesMenu to have run, or databasesMenu_ is null.
    if (databasesMenu_.getItemCount() != 0) {
      databasesMenu_.removeAll();
    }

    for (int i=0; i<databases.length; i++) {
      addMenuItem(DATABASESMENU_NAME, new DatabaseAction(this, databases[i]));
    }
  }



  /** Creates a list of available tables */
  public void populateTablesMenu(String database, String[] tables) {

    // Needs buildTablesMenu to have run; when a table is named at start-up that menu is never
    // built and tablesMenu_ stays null.
    if (tablesMenu_.getItemCount() != 0) {
      tablesMenu_.removeAll();
    }

    for (int i=0; i<tables.length; i++) {
      addMenuItem(TABLESMENU_NAME, new TableAction(this, database, tables[i]));
    }
  }




  /** Put up a title, prefixed by the short description of the app */
  public void setTitle(String DBname) {
    // Shadows JFrame.setTitle, so every title set on this frame gets the application prefix.
    super.setTitle(OHSApplication.getApplication().getShortDesc()+" "+DBname);
  }




  /** Remove a TableView from the GUI */
  public void removeTableView() {

    // Nothing to remove when no view is shown.
    if (tableView_ == null) return;

    getContentPane().remove(tableView_);
    tableView_=null;
  }




  /** Adds a table view to the middle of the screen, removing any previous */
  public void showTableView(TableView t) {

    removeTableView();
    tableView_=t;

    getContentPane().add(tableView_, BorderLayout.CENTER);
    // pack() resizes the frame to the new view's preferred size.
    pack();
  }



  /** Returns the TableView component, if any */
  public TableView getTableView() {
    return tableView_;
  }




  /** Builds the actions that will be used on the button bar */
  private void buildActions() {

    actionDefineQuery_ = new NotImplementedAction (this, "DefineQuery");
    actionRestartQuery_ = new RestartQueryAction (this, "Restart query");
    actionClearQuery_ = new NotImplementedAction (this, "ClearQuery");

    actionFindNext_ = new NextRowAction (this, "Find next");
    actionScanTable_ = new ScanTableAction (this, "Scan table");
    actionStopScan_ = new StopScanAction (this, "Stop scan");

    actionEditFields_ = new NotImplementedAction (this, "EditFields");
    actionClearFields_ = new NotImplementedAction (this, "ClearFields");
    actionUpdate_ = new NotImplementedAction (this, "Update");
    actionAppendAsNew_ = new NotImplementedAction (this, "AppendAsNew");
    actionDelete_ = new NotImplementedAction (this, "Delete");

    // All actions start disabled; callers enable the groups that fit the current state.
    disableAllActions();
  }




  /** Disable all actions */
  public void disableAllActions() {

    actionDefineQuery_.setEnabled(false);
    actionRestartQuery_.setEnabled(false);
    actionClearQuery_.setEnabled(false);

    actionFindNext_.setEnabled(false);
    actionScanTable_.setEnabled(false);
    actionStopScan_.setEnabled(false);

    actionEditFields_.setEnabled(false);
    actionClearFields_.setEnabled(false);
    actionUpdate_.setEnabled(false);
    actionAppendAsNew_.setEnabled(false);
    actionDelete_.setEnabled(false);
  }




  /** Enables only the query actions */
  public void enableQueryActions() {

    // Disabling first makes this an exclusive state: only the query actions are left on.
    disableAllActions();
    actionDefineQuery_.setEnabled(true);
    actionRestartQuery_.setEnabled(true);
    actionClearQuery_.setEnabled(true);
  }




  /** Used to turn off all buttons but the "Stop scan" one, for scans
  * and the like */
  public void enableStopScanAction() {

    disableAllActions();
    actionStopScan_.setEnabled(true);
  }




  /** Enables or disables the browsing actions */
  public void enableBrowsingActions(boolean b) {

    // Only touches the two browsing actions and leaves the rest as they were.
    actionFindNext_.setEnabled(b);
    actionScanTable_.setEnabled(b);
  }




  /** Changes the GUI to show the "scan in progress" status */
  public void enableStopScan() {

    disableAllActions();
    actionStopScan_.setEnabled(true);
  }




  /** Utility method to add an action to a toolbar */
  private void addAction (
                          JToolBar      bar,
                          Action        action,
                          int           gridx,
                          int           gridy,
                          GridBagLayout gridBag,
                          GridBagConstraints c) {
    // The constraints are set after the button is added; GridBagLayout copies them, so reusing c
    // for each button is allowed.
    JButton button = bar.add(action);

    c.gridx = gridx;
    c.gridy = gridy;
    gridBag.setConstraints(button, c);
  }




  /** Create a button bar with the actions that will be available to a user. */
  private void buildButtonBar() {

    JToolBar tb = new JToolBar(JToolBar.HORIZONTAL);
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    tb.setFloatable(false);
    tb.setLayout(gridBag);
    getContentPane().add(tb, java.awt.BorderLayout.SOUTH);
    
    // Layout constraints

    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;

    // Column gridx groups the buttons: query, browsing, field editing, row changes, with rows 0 to
    // 2 inside each group.
    addAction (tb, actionDefineQuery_, 0, 0, gridBag, c);
    addAction (tb, actionRestartQuery_, 0, 1, gridBag, c);
    addAction (tb, actionClearQuery_, 0, 2, gridBag, c);

    addAction (tb, actionFindNext_, 1, 0, gridBag, c);
    addAction (tb, actionScanTable_, 1, 1, gridBag, c);
    addAction (tb, actionStopScan_, 1, 2, gridBag, c);

    addAction (tb, actionClearFields_, 2, 0, gridBag, c);
    addAction (tb, actionEditFields_, 2, 1, gridBag, c);

    addAction (tb, actionUpdate_, 3, 0, gridBag, c);
    addAction (tb, actionAppendAsNew_, 3, 1, gridBag, c);
    addAction (tb, actionDelete_, 3, 2, gridBag, c);
    
    // An empty filler takes up the extra horizontal space
    // when the window is resized.

    c.gridx = 4;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    // Only the filler has weight, so extra width goes to it and the buttons keep their size.
    c.weightx = 1.0;
    Label filler = new Label("");
    gridBag.setConstraints(filler, c);
    tb.add(filler);
  }




  /** Add a message display area to the top of the screen */
  private void buildMessageArea () {

    // A single space instead of an empty text keeps the label height, so the layout does not jump
    // when a message appears.
    message_ = new JLabel(" ");
    getContentPane().add(message_, BorderLayout.NORTH);
  }




  /** Display a message to the user */
  public void displayMessage(String s) {
    message_.setText(s);
  }




  /** Clears up any message on the screen */
  public void clearMessage() {
    displayMessage(" ");
  }
}
