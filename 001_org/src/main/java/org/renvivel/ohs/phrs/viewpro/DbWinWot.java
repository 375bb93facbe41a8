package org.renvivel.ohs.phrs.viewpro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.SendCCNotifyToReferees;
import org.renvivel.ohs.phrs.actions.SendRCNotifyToReferees;

/**
 * This class extends the <code>JFrame</code> class and will display the
 * browser window with the results of the query and permit to browse through
 * those results.
 * 
 */
public class DbWinWot extends JFrame {

    /**
     * Name in users table for Username
     */
    private static final String USER_ID = "id";

    /**
     * The cycle whose referees are shown.
     */
    private Cycle cycle_;

    
    /** The name of the surname column in the users table */
    private static final String SURNAME_DL = "surname_dl";
    /**
     * CVS id
     */
    public static final String cvsID_ = "$Id: DbWinWot.java,v 1.12 2004/05/26 09:07:26 jdoe Exp $";

    /**
     * This is the standard error and information logger.
     */
    private static Logger stdlog_ = Logger.getLogger(DbWinWot.class);

    /**
     * The browser view.
     */
    private DbbView view_;

    /**
     * The engine which carries out the sql lookups.
     */
    private DbbSqlEngine engine_;

    /**
     * Column label for user surname
     */
    private static final String USER_SURNAME = "Surname";

    /**
     * Column label for user name
     */
    private static final String USER_NAME = "Initial";

    /**
     * Column label for user login
     */
    public static final String LOGIN = "Login";

    /**
     * Column label for user password
     */
    private static final String PASSWORD = "Password";

    /**
     * Column label for user email
     */
    public static final String EMAIL = "Email";

    /**
     * this is the name of the application
     */
    private static final String appName_ = "Letters";

    /**
     * the screen dimension
     */
    private static final Dimension screen_ = Toolkit.getDefaultToolkit()
            .getScreenSize();

    /**
     * Constructor. Builds the browser window listing the referees of the
     * given cycle.
     * 
     * @param cycle
     *            the cycle whose referees are shown.
     */
    public DbWinWot(Cycle cycle) {
        init(cycle);
    }

	/**
	 * Builds the frame for one cycle; the menu actions and the cycle filters read cycle_, so it
	 * must be set before createFileMenu and makeFilterPanel run.
	 */
	private void init(Cycle cycle) {
		try {
            cycle_ = null;

            cycle_ = cycle;
            
            // The engine must exist before the view is built, because buildColumns, the filter
            // panel and the sort panel all register their chunks through engine_ and view_.
            engine_ = BrowserConfig.getWotEngine();
            
            view_ = new DbbView(engine_);
            
            // The menu is built before the columns, so the send actions receive the view while it
            // is still empty; they reach its rows only when invoked.
            createFileMenu();

            // Columns, filters and sort widgets are only registered here; no query runs until
            // addNotify calls resetDbbView.
            buildColumns();

            makeFilterPanel();

            makeSortPanel();

            JButton buttTV = new JButton("Text View");

            buttTV.addActionListener(new DisplayTextAction(this, view_,
                    appName_, "Text View"));

            view_.addSummaryButton(buttTV);

            // Creates an action listener
            ActionListener aListener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    view_.selectAllRows();
                }
            };
            JButton buttSelectAll = new JButton("Select All");
            buttSelectAll.addActionListener(aListener);
            view_.addSummaryButton(buttSelectAll);

        } catch (ObjectIOException e) {
            stdlog_.error("DbWinWot.init(): " + e);
            throw new RuntimeException("Cannot build the referees browser", e);
        } catch (java.rmi.RemoteException e) {
            stdlog_.error("DbWinWot.init(): " + e);
            throw new RuntimeException("Cannot build the referees browser", e);
        } catch (java.net.MalformedURLException e) {
            stdlog_.error("DbWinWot.init(): " + e);
            throw new RuntimeException("Cannot build the referees browser", e);
        } catch (java.rmi.NotBoundException e) {
            stdlog_.error("DbWinWot.init(): " + e);
            throw new RuntimeException("Cannot build the referees browser", e);
        } catch (java.sql.SQLException e) {
            stdlog_.error("DbWinWot.init(): " + e);
            throw new RuntimeException("Cannot build the referees browser", e);
        }
        // Closing is handled by the window listener below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // With DO_NOTHING_ON_CLOSE, this listener is the only path by which the window manager's
        // close button hides and disposes the frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });

        // Any of the checked exceptions above ends construction, so view_ is assigned at this
        // point.
        getContentPane().add(view_);

        // cycle_ is the constructor argument, so a null cycle fails here with a
        // NullPointerException rather than earlier.
        setTitle("Referees in cycle " + cycle_.getLabel());
        pack();
        setSizeAndLocation();
	}

    /**
     * Sizes the frame relative to the screen and places it up and to the left of centre.
     */
    private void setSizeAndLocation() {
        
        // Width is 90% of the screen, capped at 1200; on a 1600x1200 screen, 1440 becomes 1200 and
        // the height is 720.
        int width = screen_.width * 9 / 10;
        width = 1200 > width ? width : 1200;
        int height = screen_.height * 3 / 5;
        setSize(width, height);
        // Dividing the free space by 4 rather than 2 leaves a quarter of the margin above and to
        // the left; the example gives (100, 120).
        setLocation((screen_.width - width) / 4, (screen_.height - height) / 4);
    }

    /**
     * Adds the columns to be selected to the query.
     * 
     * @exception NotBoundException
     *                If there is a problem with the RMI registry.
     * @exception MalformedURLException
     *                If a remote URL is malformed.
     * @exception SQLException
     *                If there is a problem with the query.
     * @exception RemoteException
     *                If there is some RMI related exception.
     */
    private void buildColumns() throws NotBoundException, MalformedURLException,
            SQLException, RemoteException {
        // The order of these default chunks sets the order of the result columns.
        DbbSqlChunk p = new DbbSqlChunk(BrowserConfig.usersTable_, SURNAME_DL, USER_SURNAME);
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.usersTable_, "item_name", USER_NAME);
        engine_.addDefaultColumnsChunk(p);
        
        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "acronym", "Acronym");
        engine_.addDefaultColumnsChunk(p);
        
        p = new DbbSqlChunk(BrowserConfig.usersTable_, USER_ID, LOGIN);
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.usersTable_, "item_password", PASSWORD);
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "email", EMAIL);
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "panel", "Panel");
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "opc_subpanel", "subpanel");
        engine_.addDefaultColumnsChunk(p);
        
        // The trailing Boolean.class types the chair and opc_member values as booleans.
        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "chair", "Chair", Boolean.class);
        engine_.addDefaultColumnsChunk(p);

        p = new DbbSqlChunk(BrowserConfig.refereesTable_, "opc_member", "opc_member", Boolean.class);
        engine_.addDefaultColumnsChunk(p);
        
        // The columns panel is empty and passed with false, so the user sees the fixed default
        // columns only.
        DbbPanel columnsPanel_ = new DbbPanel("cols");

        view_.setColumnsPanel(columnsPanel_, BorderLayout.NORTH, false);
    }

    /**
     * Initialises the filter panel. This panel contains those items which are
     * used as filter clauses in the sql where statement. An assumption here is
     * that a maximum of 1 filter is allowed for any one column. If more than 1
     * is required then a <code>DbbComposite</code> should be used.
     */
    private void makeFilterPanel() {
        try {
            // Define sql operators
            DbbSqlOperator opIn = new DbbSqlOperator("in");
            DbbSqlOperator opLike = new DbbSqlOperator("like");
            DbbSqlOperator opIs = new DbbSqlOperator("is");
            DbbSqlOperator opEq = new DbbSqlOperator("=");

            // The filter panel holds five visible text fields plus two hidden cycle filters.
            DbbPanel whereEditPanel_ = new DbbPanel("Selection Criteria", 5);

            // Now add the actual widgets
            {
                String label = USER_SURNAME;
                String colName = SURNAME_DL;

                DbbSqlTable table = BrowserConfig.usersTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opLike);
                DbbTextFieldPattern f = new DbbTextFieldPattern(label, p);
                whereEditPanel_.addWidget(f);
            }

            {
                String label = "Acronym";
                String colName = "acronym";

                // The Acronym filter refers to refereesTable_, like the Acronym result column.
                DbbSqlTable table = BrowserConfig.refereesTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opLike, String.class);
                DbbTextFieldPattern f = new DbbTextFieldPattern(label, p);
                whereEditPanel_.addWidget(f);
            }

            {
                String label = LOGIN;
                String colName = USER_ID;

                DbbSqlTable table = BrowserConfig.usersTable_;
                // Login is matched with "=" on the integer id column, so a DbbIntegerTextField is
                // used instead of a pattern field.
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opEq, Integer.class);
                DbbIntegerTextField f = new DbbIntegerTextField(label, p);
                whereEditPanel_.addWidget(f);
            }

            {
                String label = PASSWORD;
                String colName = "item_password";

                DbbSqlTable table = BrowserConfig.usersTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opLike, String.class);
                DbbTextFieldPattern f = new DbbTextFieldPattern(label, p);
                whereEditPanel_.addWidget(f);
            }

            {
                String label = EMAIL;
                String colName = "email";

                DbbSqlTable table = BrowserConfig.refereesTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opLike, String.class);
                DbbTextFieldPattern f = new DbbTextFieldPattern(label, p);
                whereEditPanel_.addWidget(f);
            }

            {
                // The cycle filters are hidden combo boxes holding one value, the current cycle
                // id. They always restrict both the referees and the affiliation tables to this
                // cycle.
                String label = "cycleProg";
                String colName = "cycle_id";

                DbbSqlTable table = BrowserConfig.refereesTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opEq, Integer.class);
                String[] rawvals = new String[1];
                rawvals[0] = String.valueOf(cycle_.getCycleId());
                DbbComboBox f = new DbbComboBox(label, p, rawvals, true);
                whereEditPanel_.addWidget(f);

                // The value is selected, the panel is registered as a listener, and a state change
                // is fired by hand, so the panel holds the clause before it is hidden.
                f.set(String.valueOf(cycle_.getCycleId()));
                f.addListener(whereEditPanel_);
                f.itemStateChanged(null);
                f.setVisible(false);
            }
            {
                // The label must differ from "cycleProg" because the column name cycle_id is
                // shared; only the table tells the two filters apart.
                String label = "cycleAffil";
                String colName = "cycle_id";

                DbbSqlTable table = BrowserConfig.affiliationTable_;
                DbbSqlChunk p = new DbbSqlChunk(table, colName, label, opEq, Integer.class);
                String[] rawvals = new String[1];
                rawvals[0] = String.valueOf(cycle_.getCycleId());
                DbbComboBox f = new DbbComboBox(label, p, rawvals, true);
                whereEditPanel_.addWidget(f);

                f.set(String.valueOf(cycle_.getCycleId()));
                f.addListener(whereEditPanel_);
                f.itemStateChanged(null);
                f.setVisible(false);
            }

            view_.setWherePanel(whereEditPanel_, BorderLayout.NORTH, true, 1, 1);

        } catch (DbbInvalidSqlOperatorType e) {
            // Only the operator-type failure is logged; after it, setWherePanel is skipped and the
            // view has no filter panel.
            stdlog_.error("dbWin.makeFilterPanel(): " + e);
        }
    }

    /**
     * Initialises the sort panel. This panel contains those items which are
     * used as sort items in the sql order by statement.
     */
    private void makeSortPanel() {

        // Each arrow button adds its column to the ORDER BY clause.
        DbbPanel sortEditPanel = new DbbPanel("Order By", 1);

        {
            String label = "Panel";
            String colName = "panel";

            DbbSqlTable table = BrowserConfig.refereesTable_;
            DbbSqlChunk p = new DbbSqlChunk(table, colName, label);
            DbbArrowButton f = new DbbArrowButton(label, p);
            sortEditPanel.addWidget(f);
        }
        {
            String label = "Subpanel";
            String colName = "opc_subpanel";

            DbbSqlTable table = BrowserConfig.refereesTable_;
            DbbSqlChunk p = new DbbSqlChunk(table, colName, label);
            DbbArrowButton f = new DbbArrowButton(label, p);
            sortEditPanel.addWidget(f);
        }
        {
            String label = "Chair";
            String colName = "chair";

            DbbSqlTable table = BrowserConfig.refereesTable_;
            DbbSqlChunk p = new DbbSqlChunk(table, colName, label);
            DbbArrowButton f = new DbbArrowButton(label, p);
            sortEditPanel.addWidget(f);
        }
        {
            String label = "Opc";
            String colName = "opc_member";

            DbbSqlTable table = BrowserConfig.refereesTable_;
            DbbSqlChunk p = new DbbSqlChunk(table, colName, label);
            DbbArrowButton f = new DbbArrowButton(label, p);
            sortEditPanel.addWidget(f);
        }

        view_.setSortPanel(sortEditPanel, BorderLayout.WEST, true, 1, 1);

    }

    /**
     * The method creates the File menu.  Items in the menu:
     * Send Report Card
     * Send Comment Card
     * Close
     * 
     * @exception ObjectIOException
     *              if a menu action cannot be created.
     */
    private void createFileMenu()
        throws ObjectIOException                                   
    {
      JMenuBar menubar = new JMenuBar();
      setJMenuBar(menubar);

      JMenu fileMenu = new JMenu("File");
      menubar.add(fileMenu);

      // The menu begins with a separator placed before its first item.
      fileMenu.addSeparator();

      JMenuItem SendRCAction = fileMenu.add(new SendRCNotifyToReferees(cycle_,
              this, view_, "Send Report Card", "phrs.viewpro.reportCard.mail.body"));
      // Both send items register Ctrl+S as their accelerator.
      SendRCAction.setAccelerator(KeyStroke.getKeyStroke(
                  KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));

      JMenuItem SendCCAction = fileMenu.add(new SendCCNotifyToReferees(cycle_,
              this, view_, "Send Comment Card", "phrs.viewpro.commentCard.mail.body"));
      SendCCAction.setAccelerator(KeyStroke.getKeyStroke(
                  KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));

      fileMenu.addSeparator();

      JMenuItem closeAction = fileMenu.add(new CloseAction(this, this, "Close"));
      closeAction.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
    }

    /**
     * Runs the query once the frame becomes displayable.
     */
    public void addNotify() {
        // super.addNotify must run first so that the frame is displayable before the query starts
        // and the table requests focus.
        super.addNotify();
        resetDbbView();

    }

    /**
     * Starts the query in the DbbView and focuses its table.
     */
    public void resetDbbView() {
        // The wait cursor is set here; the query started by sqlStartAction with a null event is
        // expected to restore it.
        Utilities.waitCursor(this);
        view_.sqlStartAction(null);
		// Focus goes to the inner JTable so that the keyboard works on the rows at once.
		view_.getTable().getTable().requestFocusInWindow();
    }

    /**
     * Closes the Window.
     */
    final void closeWindow() {
        // Hides the frame, then disposes it to release its native resources; both the menu and the
        // close button end here.
        this.setVisible(false);
        this.dispose();
    }
     
    /**
     * The Close menu action; it keeps the window so it can call the package-private closeWindow.
     */
    static class CloseAction extends ActionSuperclass {
        
        private final DbWinWot window;

        /**
         * Constructor.
         */
        public CloseAction(DbWinWot win, JFrame s, String name) {
            // s is the frame passed to ActionSuperclass; win is the window that gets closed, and
            // here both refer to the same frame.
            super(s, name);
            window = win;
        }
        
        public void actionPerformedImpl(ActionEvent e) {
            window.closeWindow();
        }

    }

}
