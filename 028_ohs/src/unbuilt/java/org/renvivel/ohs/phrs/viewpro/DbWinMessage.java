/*
 * Builds a Swing frame that browses proposal log rows alongside proposal summary columns, through
 * a DbbView wrapping an SQL engine obtained from BrowserMsgConfig. The constructor runs init,
 * which creates engine_ and view_ and then fills the view with the menu, the column check boxes,
 * the filter widgets and the sort buttons, in that order. Each widget is bound to a DbbSqlChunk
 * naming a table, a column and a display label, and the view builds its queries from these chunks.
 * The Id sort button is kept in idSort_ so init can apply it as the default order. The first query
 * starts from addNotify, which runs when pack makes the frame displayable.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbFormatterDateTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DisplayTextAction;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.actions.DeletePdfSummary;
import org.renvivel.ohs.phrs.actions.GetLatexFromScratchArea;
import org.renvivel.ohs.phrs.actions.GetLatexSummary;
import org.renvivel.ohs.phrs.actions.GetProposalResult;
import org.renvivel.ohs.phrs.actions.GetXmlFromScratchArea;
import org.renvivel.ohs.phrs.actions.GetXmlSummary;
import org.renvivel.ohs.phrs.actions.InsertLatexIntoScratchArea;
import org.renvivel.ohs.phrs.actions.InsertXmlIntoScratchArea;
import org.renvivel.ohs.phrs.actions.ProposalViewCacheAction;
import org.renvivel.ohs.phrs.actions.SetProposalStatusToSubmit;
import org.renvivel.ohs.phrs.common.CalendarDate;
import org.renvivel.ohs.phrs.common.CycleConvertType;
import org.renvivel.ohs.phrs.common.ProposalLogCategory;
import org.renvivel.ohs.phrs.common.ProposalSummaryStatus;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.viewpro.actions.GetPictureListSummary;

/**
* Frame to browse <a LongName('Proposal Log Table')>Proposal Log</a> table.
*
* @see DbbView
*/
public class DbWinMessage extends JFrame {
    /** ArrowButton to sort by Id. */
    private DbbArrowButton idSort_ = null;

    // /////////////////////////////////
    // Fields: Labels && DB names
    // //////////////////////////////////
    private static final String DATE_LOG = "Log Date";
    /**
     * Each pair couples a display label with a database column; the label names both the widget
     * and the chunk, while the _COL value is the column read from the chosen table.
     */
    private static final String DATE_LOG_COL = "creation_date";

    private static final String TYPE = "Type";
    private static final String TYPE_COL = "proposal_type";

    private static final String PANEL = "Panel";
    private static final String PANEL_COL = "panel";

    private static final String PROPOSAL_ID = "Proposal Id";
    private static final String PROPOSAL_ID_COL = "prog_id";

    private static final String PROPOSAL_CODE = "Proposal Code";
    private static final String PROPOSAL_CODE_COL = "proposal_code";

    private static final String CATEGORY_COL = "category";
    private static final String CATEGORY = "Log Category";

    private static final String DESCRIPTION_COL = "event_desc";
    private static final String DESCRIPTION = "Log Description";

    private static final String LOG_SOURCE_COL = "originator";
    private static final String LOG_SOURCE = "Log Source";

    private static final String EMAIL_FLAG = "mail source";
    private static final String EMAIL_FLAG_COL = "email_flag";

    /**
     * Unlike its neighbours, this pair is per-instance and not final, but nothing in this class
     * reassigns it, so it is read the same way as the constants.
     */
    private String STATUS_SUMMARY = "Status";
    private String STATUS_SUMMARY_COL = "status";

    private static final String DATE_REC = "Received Date";
    private static final String DATE_REC_COL = "date_received";

    /**
     * Pairs with the CYCLE label further down; both are used by the default columns and by the
     * cycle filter.
     */
    private static final String CYCLE_LABEL_COL = "cycle_label";

    private static final String SUBMITTER_EMAIL = "Submitter Email";
    private static final String SUBMITTER_EMAIL_COL = "submitter_email";

    private static final String PI_EMAIL = "PI Email";
    private static final String PI_EMAIL_COL = "pi_email";

    /**
     * Public, and used three times: for the default Id column, for the Id text filter and for the
     * Id sort button held in idSort_.
     */
    public static final String ID_COL = "id";
    public static final String ID = "Id";

    private static final String CYCLE = "Cycle";

    // //////////////////////////////////////////////////////////////////
    // ATTRIBUTES
    // ///////////////////////////////////////////////////////////////
    /**
    * Static CVS association for CVS files associated with this class.
    */

    public final static String cvsID_ = "$Id: DbWinMessage.java,v 1.18 2005/03/29 11:34:06 devuser Exp $";

    /**
     * Shared by setupFailed and makeFilterPanel.
     */
    private static Logger stdlog_ = Logger.getLogger(DbWinMessage.class);

    /** Dbb view || wrapped SQL table. */
    private DbbView view_;

    /** Engine responsible for SQL access. */
    private DbbSqlEngine engine_;

    /** Name of the application. */
    private static final String appName_ = "Letters";

    /**
     * Read once when the class loads, so a later change of screen resolution does not affect the
     * frame size.
     */
    private static final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();

    // //////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // ///////////////////////////////////////////////////////////////
    /** Creates the frame. */
    public DbWinMessage() {
        // All setup happens here; any checked failure inside init comes out as a RuntimeException,
        // so construction either yields a complete frame or throws.
        init();
    }

    // //////////////////////////////////////////////////////////////////
    // METHODS: Initialisationn
    // ///////////////////////////////////////////////////////////////

    private void init() {
        try {
            // Create the engine && view.

            engine_ = BrowserMsgConfig.getMessageEngine();
            // view_ must exist before the builders run, because every menu action and panel setter
            // below receives or calls it.
            view_ = new DbbView(engine_ );

            // The order of this sequence matters.
            createFileMenu();
            buildColumns();
            makeFilterPanel();
            // makeSortPanel is the only place that assigns idSort_, and init dereferences it after
            // this block; without this call the default sort would throw a NullPointerException.
            makeSortPanel();

            // Create action.
            JButton button = new JButton("Text View");

            // The action gets this frame, the view and the application name "Letters" as well as
            // its own title.
            button.addActionListener(new DisplayTextAction(this, view_, appName_, "Text View"));

            // Add button to dbbview panel.
            view_.addSummaryButton(button);

        } catch (ObjectIOException e) {
            // Each checked exception is logged and rethrown unchecked, so the constructor fails
            // instead of returning a half-built window.
            throw setupFailed(e);
        } catch (RemoteException r) {
            throw setupFailed(r);
        } catch (MalformedURLException m) {
            throw setupFailed(m);
        } catch (java.rmi.NotBoundException n) {
            throw setupFailed(n);
        } catch (SQLException s) {
            throw setupFailed(s);
        }

        // Closing from the title bar does not dispose the frame by itself; the window listener
        // added below receives the event, and closeWindow is the disposal path behind the Close
        // menu item.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Default sort on Id.
        idSort_.set(String.valueOf(2));
        // The button state is set and its action fired here, before pack, so the Id ordering is
        // already in place when the first query starts.
        idSort_.fireDbbWidgetAction();

        addWindowListener(new DbWinMessageClosure(this));

        // The view goes into the content pane before pack, so the frame's peer and layout include
        // it.
        getContentPane().add(view_);
        setTitle("ViewMessage ");
        // pack makes the frame displayable, which calls addNotify and therefore resetDbbView; the
        // sort and the close listener must be set up before this line.
        pack();
        // Runs after pack, so the size computed from the screen replaces the packed preferred
        // size.
        setSizeAndLocation();
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw setupFailed(e)" and
     * the compiler sees that the catch branch ends there; the stack trace is logged before
     * wrapping.
     */
    private static RuntimeException setupFailed(Exception e) {
        stdlog_.error("DbWinMessage.init(): " + e, e);
        return new RuntimeException("Could not set up " + appName_ + " window", e);
    }

    /** Sets global size of the frame. */
    private void setSizeAndLocation() {
        // Width is 90% of the screen, capped at 1200, and height is 60%; on a 1920x1080 screen,
        // 1728 is capped to 1200 and the height becomes 648.
        int width = screen_.width * 9 / 10;
        if (width > 1200)
            width = 1200;
        int height = screen_.height * 3 / 5;
        setSize(width, height);
        // The frame is offset by a quarter of the spare space, not half; on 1920x1080 that gives x
        // = (1920-1200)/4 = 180 and y = (1080-648)/4 = 108, so the left and top margins are
        // smaller than the right and bottom ones.
        setLocation((screen_.width - width) / 4, (screen_.height - height) / 4);
    }

    /** Sets the view's columns panel. */
    private void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
        // Default columns are registered on the engine first; the check boxes below add optional
        // columns on top of them.
        buildDefaultColumns();
        // Variables used to build the various columns.
        DbbSqlChunk chunk;
        DbbCheckBox widget;
        DbbPanel panel = new DbbPanel("cols", 4);

        // The first five chunks read the proposal summary table; the ones that pass a fourth class
        // argument (type, category, log date) tell the chunk what kind of value the column holds.
        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PROPOSAL_CODE_COL, PROPOSAL_CODE);
        widget = new DbbCheckBox(PROPOSAL_CODE, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PROPOSAL_ID_COL, PROPOSAL_ID);
        widget = new DbbCheckBox(PROPOSAL_ID, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PANEL_COL, PANEL);
        widget = new DbbCheckBox(PANEL, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, TYPE_COL, TYPE, ProposalType.class);
        widget = new DbbCheckBox(TYPE, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PI_EMAIL_COL, PI_EMAIL);
        widget = new DbbCheckBox(PI_EMAIL, chunk);
        panel.addWidget(widget);

        // From here the optional columns come from the proposal log table.
        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, CATEGORY_COL, CATEGORY, ProposalLogCategory.class);
        widget = new DbbCheckBox(CATEGORY, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, DESCRIPTION_COL, DESCRIPTION);
        widget = new DbbCheckBox(DESCRIPTION, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, LOG_SOURCE_COL, LOG_SOURCE);
        widget = new DbbCheckBox(LOG_SOURCE, chunk);
        panel.addWidget(widget);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, DATE_LOG_COL, DATE_LOG, CalendarDate.class);
        widget = new DbbCheckBox(DATE_LOG, chunk);
        panel.addWidget(widget);

        // Add the panel to the view.

        view_.setColumnsPanel(panel, BorderLayout.NORTH);
    }

    /**
    * Assemble default columns required by DbbView. Columns defined in this
    * method are displayed according to table summary location strategy.
    */
    private void buildDefaultColumns() throws SQLException, RemoteException, MalformedURLException,
            NotBoundException {
        DbbSqlChunk chunk;

        // These chunks go straight to engine_ and not into a widget, so this frame offers no check
        // box for them.
        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, ID_COL, ID);
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, CYCLE_LABEL_COL, CYCLE);
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, SUBMITTER_EMAIL_COL, SUBMITTER_EMAIL);
        engine_.addDefaultColumnsChunk(chunk);

        // Status and the mail flag pass a value class, ProposalSummaryStatus and Boolean, in the
        // same way as the typed optional columns.
        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, STATUS_SUMMARY_COL,
                STATUS_SUMMARY, ProposalSummaryStatus.class);
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, EMAIL_FLAG_COL, EMAIL_FLAG, Boolean.class);
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, DATE_REC_COL, DATE_REC, CalendarDate.class);
        engine_.addDefaultColumnsChunk(chunk);
    }

    /**
     * Builds the where-clause widgets; each chunk carries the operator the view uses for that
     * field. Failures are caught at the end, so init continues even if this panel is never set.
     */
    private void makeFilterPanel() {
        DbbTextFieldPattern widget;
        DbbSqlChunk chunk;
        String dbName, label;
        DbbSqlTable table;
        try {
            // Operators are built once and shared by the chunks below; their construction can
            // throw DbbInvalidSqlOperatorType, which is handled by the catch at the end.
            DbbSqlOperator in = new DbbSqlOperator("in");
            DbbSqlOperator like = new DbbSqlOperator("like");
            DbbSqlOperator is = new DbbSqlOperator("is");
            DbbSqlOperator equal = new DbbSqlOperator("=");
            DbbSqlOperator greater_eq = new DbbSqlOperator(">=");

            // Create the first panel for the criteria.

            DbbPanel panel = new DbbPanel("Selection Criteria", 5);

            dbName = PROPOSAL_CODE_COL;
            label = PROPOSAL_CODE;
            table = BrowserMsgConfig.proposalSummaryTable_;
            chunk = new DbbSqlChunk(table, dbName, label, like);
            widget = new DbbTextFieldPattern(label, chunk);
            panel.addWidget(widget);

            dbName = ID_COL;
            label = ID;
            table = BrowserMsgConfig.proposalSummaryTable_;
            // The Id column is matched with "like" as a String, through a template that wraps the
            // column, marked @column@, in a varchar conversion so a numeric id can take a text
            // pattern.
            chunk = new DbbSqlChunk(table, dbName, label, like, String.class, "convert(varchar(32),@column@)");
            widget = new DbbTextFieldPattern(label, chunk);
            panel.addWidget(widget);

            dbName = SUBMITTER_EMAIL_COL;
            label = SUBMITTER_EMAIL;
            table = BrowserMsgConfig.proposalSummaryTable_;
            chunk = new DbbSqlChunk(table, dbName, label, like);
            widget = new DbbTextFieldPattern(label, chunk);
            panel.addWidget(widget);

            table = BrowserMsgConfig.proposalSummaryTable_;
            dbName = CYCLE_LABEL_COL;
            label = CYCLE;
            chunk = new DbbSqlChunk(table, dbName, label, in);
            // The cycle choices come from the CycleConvertType singleton and are matched with
            // "in", so several cycles can be selected at once.
            String lst[] = CycleConvertType.getInstance().getCycleLabelArray();
            DbbSelectionList lswidget_cycle = new DbbSelectionList(label, chunk, lst);
            panel.addWidget(lswidget_cycle);

            table = BrowserMsgConfig.proposalSummaryTable_;
            dbName = STATUS_SUMMARY_COL;
            label = STATUS_SUMMARY;
            // The status list shows the strings from ProposalSummaryStatus, paired with its int
            // codes; the Integer chunk type means those codes are what the query compares.
            chunk = new DbbSqlChunk(table, dbName, label, in, Integer.class);
            DbbSelectionList lswidget = new DbbSelectionList(label, chunk,
                    ProposalSummaryStatus.summary_array_int, ProposalSummaryStatus.summary_array_string);
            panel.addWidget(lswidget);

            table = BrowserMsgConfig.proposalLogTable_;
            dbName = CATEGORY_COL;
            label = CATEGORY;
            chunk = new DbbSqlChunk(table, dbName, label, in, Integer.class);
            DbbSelectionList lswidget_cat = new DbbSelectionList(label, chunk,
                    ProposalLogCategory.summary_array_int, ProposalLogCategory.summary_array_string);
            panel.addWidget(lswidget_cat);

            table = BrowserMsgConfig.proposalSummaryTable_;
            dbName = DATE_REC_COL;
            label = DATE_REC;
            // With ">=", a date entered here keeps the rows received on or after that day; the
            // tooltip shows the expected input format.
            chunk = new DbbSqlChunk(table, dbName, label, greater_eq, CalendarDate.class);
            DbbFormatterDateTextField dbbdate = new DbbFormatterDateTextField(label, chunk);
            dbbdate.setToolTipText("mmm dd yyyy");
            panel.addWidget(dbbdate);

            table = BrowserMsgConfig.proposalLogTable_;
            dbName = LOG_SOURCE_COL;
            label = LOG_SOURCE;
            chunk = new DbbSqlChunk(table, dbName, label, in);
            // The originator choices are read from the database while the panel is built, so this
            // step can throw ObjectIOException.
            String logoriginator_array[] = DBdataHelper.getInstance().readStringArray(WriterStmt.getLogOriginators());
            DbbSelectionList logsrc = new DbbSelectionList(label, chunk, logoriginator_array);
            panel.addWidget(logsrc);

            // Add the filter panel to the view.

            view_.setWherePanel(panel, BorderLayout.NORTH);

        } catch (DbbInvalidSqlOperatorType io) {
            // Any failure in this block skips the remaining widgets and the setWherePanel call,
            // and the frame opens without a filter panel.
            stdlog_.error("dbWin.makeFilterPanel(): " + io);
        } catch (ObjectIOException ex) {
            // Unlike the operator error, this failure goes to standard error through
            // printStackTrace, not to stdlog_.
            ex.printStackTrace();
        }

    }

    /** Create the sort panel. */
    private void makeSortPanel() {
        DbbArrowButton widget;
        DbbSqlTable table;
        String dbName, label;
        DbbSqlChunk chunk;

        DbbPanel panel = new DbbPanel("Order By", 1);

        table = BrowserMsgConfig.proposalSummaryTable_;
        dbName = ID_COL;
        label = ID;
        chunk = new DbbSqlChunk(table, dbName, label);
        // Kept in a field, unlike the other sort buttons, because init sets and fires it to give
        // the default order.
        idSort_ = new DbbArrowButton(label, chunk);
        panel.addWidget(idSort_);

        table = BrowserMsgConfig.proposalSummaryTable_;
        dbName = SUBMITTER_EMAIL_COL;
        label = SUBMITTER_EMAIL;
        chunk = new DbbSqlChunk(table, dbName, label);
        widget = new DbbArrowButton(label, chunk);
        panel.addWidget(widget);

        table = BrowserMsgConfig.proposalSummaryTable_;
        dbName = DATE_REC_COL;
        label = DATE_REC;
        chunk = new DbbSqlChunk(table, dbName, label, Integer.class);
        widget = new DbbArrowButton(label, chunk);
        panel.addWidget(widget);

        table = BrowserMsgConfig.proposalLogTable_;
        dbName = DATE_LOG_COL;
        label = DATE_LOG;
        chunk = new DbbSqlChunk(table, dbName, label, Integer.class);
        widget = new DbbArrowButton(label, chunk);
        panel.addWidget(widget);

        table = BrowserMsgConfig.proposalLogTable_;
        dbName = LOG_SOURCE_COL;
        label = LOG_SOURCE;
        chunk = new DbbSqlChunk(table, dbName, label, Integer.class);
        widget = new DbbArrowButton(label, chunk);
        panel.addWidget(widget);

        view_.setSortPanel(panel, BorderLayout.WEST, true, 1, 1);
    }
    
    /**
     * Called first among the builders; every action receives this frame and view_, so view_ must
     * already be assigned.
     */
    private void createFileMenu() throws ObjectIOException {
        // The menu bar.
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        // The file menu.
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        // Show the proposal result.
        Action item = new GetProposalResult(this, view_, "Show Proposal Result");
        fileMenu.add(item);

        // Show the proposal PDF.
        item = new ProposalViewCacheAction(this, view_, "Show Proposal Pdf");
        fileMenu.add(item);

        // Show the LaTeX summary.
        item = new GetLatexSummary(this, view_, "Show Latex Summary");
        fileMenu.add(item);
        
        // Get the figures from the summary.
        item = new GetPictureListSummary(this, view_, "Get Figures From Summary");
        fileMenu.add(item);
        
        // Show the XML summary.
        item = new GetXmlSummary(this, view_, "Show Xml Summary");
        fileMenu.add(item);
        
        // The Manage Sources submenu goes in after the view items and before the separator and
        // Close.
        createManageMenu(fileMenu);

        // Close
        fileMenu.addSeparator();
        item = new CloseAction(this, "Close");
        // add returns the created JMenuItem, which carries the Ctrl+W accelerator for Close.
        fileMenu.add(item).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false));
    }


    /*
    * Starts the initial query once the frame becomes displayable.
    */
    public void addNotify() {
        // The superclass call creates the native peer first; only then does resetDbbView start the
        // query and move focus.
        super.addNotify();
        resetDbbView();
    }

    /**
    * Prepare view_ for a new SQL query.
    */
    public void resetDbbView() {
        // The wait cursor is set before the query is started with a null argument; nothing in this
        // method restores it.
        Utilities.waitCursor(this);
        view_.sqlStartAction(null);
        // getTable() is called twice to reach the inner table component, so keyboard focus lands
        // on the result rows.
        view_.getTable().getTable().requestFocusInWindow();
    }

    /**
    * Just to dispose and exit.
    */
    final void closeWindow() {
        // Hides and then disposes the frame; it is package-private, so other classes in this
        // package can call it, and CloseAction uses it.
        setVisible(false);
        dispose();
    }

    /**
     * Adds a submenu of source-management actions to the given File menu; each action gets this
     * frame and view_ as the File menu items do.
     */
    private void createManageMenu(JMenu fileMenu) {
        // The main Manage sources menu.
        JMenu mainMenu = new JMenu("Manage Sources");
        fileMenu.add(mainMenu);

        // Get latex from scratch.
        Action item = new GetLatexFromScratchArea(this, view_, "Get LaTeX");
        mainMenu.add(item);

        // Put latex into scratch.
        item = new InsertLatexIntoScratchArea(this, view_, "Replace LaTeX");
        mainMenu.add(item);

        // Get Xml from scratch.
        item = new GetXmlFromScratchArea(this, view_, "Get XML summary");
        mainMenu.add(item);

        // Put Xml into scratch.
        item = new InsertXmlIntoScratchArea(this, view_, "Replace XML");
        mainMenu.add(item);

        // Delete pdf summary
        item = new DeletePdfSummary(this, view_, "Delete Proposal Pdf Summary");
        mainMenu.add(item);

        // Set the proposal status back to submit.
        item = new SetProposalStatusToSubmit(this, view_, "Submit Again In Process");
        mainMenu.add(item);
    }

    
    /**
     * Action to close the window.
     */
    class CloseAction extends ActionSuperclass {
        /** Just the constructor. */
        public CloseAction(JFrame f, String action) {
            // Passes the frame and the menu text to ActionSuperclass.
            super(f, action);
        }

        /**
        * Exit.
        */
        public void actionPerformedImpl(ActionEvent e) {
            // Takes the same hide-and-dispose path as any other caller of closeWindow.
            closeWindow();
        }
    }


}
