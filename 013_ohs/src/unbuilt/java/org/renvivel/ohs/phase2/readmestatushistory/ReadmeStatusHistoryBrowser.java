package org.renvivel.ohs.phase2.readmestatushistory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The Browser window showing the "readme_status_history" entries of an OB.
 * This class extends JFrame.
 */
public class ReadmeStatusHistoryBrowser extends JFrame {
  /**
   * Version for CVS
   */
  public static final String cvsID_ =
          "$Id: ReadmeStatusHistoryBrowser.java,v 1.8 2005/04/11 13:53:46 devuser Exp $";
  /**
   * Standard logging interface - logfile.
   */
  private static Logger stdlog_ =
          Logger.getLogger(ReadmeStatusHistoryBrowser.class);
  /**
   * The view provided for this top level browser window.
   */
  private DbbView view_;
  /**
   * Database engine for the browser.
   */
  private DbbSqlEngine engine_;
  /**
   * The OBId to selelect on.
   */
  private final int nullOB = -1;
  /**
   * -1 means no OB selected; negative ids are normalised to it.
   */
  private int obId = nullOB;
  /**
   * The readme status history table.
   */
  private DbbSqlTable readmeStsTbl;
  /**
   * The obs_blocks table.
   */
  private DbbSqlTable obTbl;
  /**
   * The Schedule table.
   */
  private DbbSqlTable schTbl;
  /**
   * The OBID integer text field.
   */
  private DbbIntegerTextField obITF;
  private DbbTextField lTF;

  // Constants
  /**
   * Constants for the OB_ID, OB NAME, telescope, TIMESTAMP
   */
  private static final String OBID_ = "OB ID";
  private static final String OBNAME_ = "OB Name";
  private static final String SITE_ = "Site";
  private static final String HOSTNAME_ = "Hostname";
  private static final String TIME_STAMP_ = "Time Stamp";
  /**
   * The application name.
   */
  private static final String appName_ = "Readme History";
  /**
   * Size of the screen.  Used to make sure the DbbView is smaller than the screen.
   */
  private static final Dimension screen_ =
          Toolkit.getDefaultToolkit().getScreenSize();
  /**
   * Singleton
   */
  private static ReadmeStatusHistoryBrowser dbWin = null;

  /**
   * Returns the singleton browser, refreshing it for the given OB ID.
   */
  public static ReadmeStatusHistoryBrowser getInstance(int obId) {
    // The first call builds the window, and addNotify runs the query when it is shown. Later calls
    // reuse the same window and rerun the query for the new id.
    if (dbWin == null) {
      dbWin = new ReadmeStatusHistoryBrowser(obId);
    } else {
      dbWin.initOBID(obId);
      dbWin.setOBID(obId);
      dbWin.resetDbbView();
    }
    return dbWin;
  }

  /**
   * Creates the browser for the given OB ID.
   */
  public ReadmeStatusHistoryBrowser(int obId) {
    super();
    init(obId);
  }

  /**
   * Set the OBID.
   */
  private void initOBID(int obId) {
    this.obId = (obId >= 0) ? obId : nullOB;
  }

  /**
   * Initialise the new class.
   */
  private void init(int obId) {
    // Initialize application database browser.
    try {
      // Set before anything else, because addNotify reads this field to decide whether to query.
      this.obId = (obId >= 0) ? obId : nullOB;
      // Must run before the table fields are read, since getEngine assigns them.
      engine_ = BrowserConfig.getEngine();
      view_ = new DbbView(engine_);

      readmeStsTbl = BrowserConfig.readme_status_history;
      obTbl = BrowserConfig.obs_blocks;
      schTbl = BrowserConfig.sch_table;

      // Order matters: buildRows creates obITF, which setOBID fills in. The column and sort panels
      // need engine_ and view_.
      createFileMenu();
      buildRows();
      buildColumns();
      buildSort();
      setOBID(obId);

      // hide the "result count" button
      view_.hideCountButton();

    } catch (ObjectIOException e) {
      throw new RuntimeException("Cannot initialise " + appName_, e);
    } catch (RemoteException e) {
      throw new RuntimeException("Cannot initialise " + appName_, e);
    } catch (java.net.MalformedURLException e) {
      throw new RuntimeException("Cannot initialise " + appName_, e);
    } catch (java.rmi.NotBoundException e) {
      throw new RuntimeException("Cannot initialise " + appName_, e);
    } catch (java.sql.SQLException e) {
      throw new RuntimeException("Cannot initialise " + appName_, e);
    }

    // closing the window only hides it, via the WindowListener
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Closing only hides the window, so the singleton can be shown again with its state kept.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
        closeWindow();
      }
    });
    getContentPane().add(view_);
    setTitle("Readme Status History");
    this.pack();

    // Set the appropriate size and location for this window
    setSizeAndLocation();
  }

  /**
   * Build the "where" panel.
   */
  private void buildRows() {
    DbbSqlOperator opEquals = (DbbSqlOperator) null;
    try {
      opEquals = new DbbSqlOperator("=");
    } catch (DbbInvalidSqlOperatorType e) {
      e.printStackTrace();
    }

    // Select by OB Id
    String column = "ob_id";
    String label = OBID_;
    DbbSqlChunk sqlChunk = new DbbSqlChunk(obTbl, column, label, opEquals,
            Integer.class);
    obITF = new DbbIntegerTextField(label, sqlChunk);

    // Add obITF to a new DbbPanel for row widgets.
    DbbPanel panel = new DbbPanel("Selection Criteria", 5);
    panel.addWidget(obITF);
    // The OB id field is the only selection criterion, and it is filled in by code.
    view_.setWherePanel(panel, "North", true, 1, 1);

    // wherePanel should be invisible on start
    panel.setVisible(false);
  }

  /**
   * Set the approriate size and location for this window.
   */
  private void setSizeAndLocation() {
    // Make sure the Dbb window is smaller than the screen
    final int maxWid = 1200;
    // Example: on a 1920x1080 screen, maxScr = 1728, so wid = 1200 and ht = 648. On 1024x768, wid
    // = 921 and ht = 460.
    final int maxScr = screen_.width * 9 / 10;
    int wid = maxWid > maxScr ? maxScr : maxWid;
    final int ht = screen_.height * 3 / 5;
    setSize(wid, ht);

    // Locate this element on the screen
    int posX = (int) (screen_.width - wid) / 4;
    int posY = (int) (screen_.height - ht) / 4;
    setLocation(posX, posY);
  }

  /**
   * Build the "columns" panel.
   *
   * @throws NotBoundException
   * @throws MalformedURLException
   * @throws SQLException
   * @throws RemoteException
   */
  private void buildColumns() throws NotBoundException, MalformedURLException,
          SQLException, RemoteException {
    // build up a panel displaying the default columns
    DbbSqlChunk c;

    c = new DbbSqlChunk(schTbl, "progid", "ProgId");
    engine_.addDefaultColumnsChunk(c);

    c = new DbbSqlChunk(readmeStsTbl, "readme_status", "Readme Status");
    engine_.addDefaultColumnsChunk(c);

    c = new DbbSqlChunk(readmeStsTbl, "version", "Readme Version");
    engine_.addDefaultColumnsChunk(c);

    c = new DbbSqlChunk(readmeStsTbl, "application_name", "Application Name");
    engine_.addDefaultColumnsChunk(c);

    c = new DbbSqlChunk(readmeStsTbl, "event_time", TIME_STAMP_,
            DbbISODateTime.class);
    engine_.addDefaultColumnsChunk(c);

    // empty place holder panel used to denote the "columns" panel
    DbbPanel panel = new DbbPanel("cols");

    // set the default columns panel in the DbbView
    view_.setColumnsPanel(panel, "North", false);
  }

  /**
   * Add the event time to the "order by" panel.
   */
  private void buildSort() {
    // Add the event time to the sort panel.
    String column = "event_time";
    String label = TIME_STAMP_;
    DbbSqlChunk c = new DbbSqlChunk(readmeStsTbl, column, label, DbbISODateTime.class);

    // by default, sort by event time
    DbbWidget timeWgt = new DbbArrowButton(label, c, 1);
    DbbPanel sortPanel = new DbbPanel("Order By", 1);
    sortPanel.addWidget(timeWgt);

    view_.setSortPanel(sortPanel, "West", true, 1, 1);

    // trigger the sorting by running the action associated with the
    // arrow button
    timeWgt.set("1");
    timeWgt.fireDbbWidgetAction();
  }

  /**
   * Setting OBID.
   */
  private void setOBID(int obId) {
    this.obId = (obId >= 0) ? obId : nullOB;
    if (obId != nullOB) {
      stdlog_.debug("Setting OB ID " + obId);
      // Fills the hidden where-panel field that restricts the query to this OB.
      obITF.set(new Integer(obId).toString());
    }
  }

  /**
   * Creates the "File" menu.
   */
  private void createFileMenu() throws ObjectIOException {
    // now, create the actual menuBar
    JMenuBar menubar = new JMenuBar();
    setJMenuBar(menubar);

    // add "File" menu
    JMenu menu = new JMenu("File");
    menubar.add(menu);

    // add a separator before the last item - Close
    menu.addSeparator();
    JMenuItem mnItem = menu.add(new CloseAction(this, "Close"));
    // Ctrl+W hides the window, like closing it.
    mnItem.setAccelerator(KeyStroke.getKeyStroke('W',
            java.awt.event.InputEvent.CTRL_MASK, false));
  }

  /**
   * Invoked when the window is added to the screen.
   */
  public void addNotify() {
    super.addNotify();
    // The query runs on first display only when an OB id was supplied.
    if (obId != nullOB) {
      resetDbbView();
    }
  }

  /**
   * Activates a query.
   */
  public void resetDbbView() {
    Utilities.waitCursor(this);
    view_.sqlStartAction(
            (ActionEvent) null);
    // Moves focus to the results table so keyboard navigation starts there.
    view_.getTable().getTable().requestFocusInWindow();
  }

  /**
   * Closes the browser window.
   */
  private void closeWindow() {
    setVisible(false);
  }

  /**
   * A class for the Close action.
   */
  class CloseAction extends ActionSuperclass {
    /**
     * Constructor.
     */
    public CloseAction(JFrame frm, String closeStr) {
      super(frm, closeStr);
    }

    /**
     * Actual action to be done.
     */
    public void actionPerformedImpl(ActionEvent ae) {
      closeWindow();
    }
  }
}
