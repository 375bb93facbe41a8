/*
 * Builds a Swing window for sending letters to users for one cycle, on top of a union SQL engine
 * that it gets from BrowserConfig and a DbbUnionView that shows the results. The constructor
 * stores the cycle and then, in a fixed order, creates the menu, the default result columns, the
 * filter panels, the sort panel and a text-view button. Most widgets wrap DbbSqlChunk objects,
 * each naming a table, a column, a label and sometimes an operator and a type, which the engine
 * turns into select, where and order-by parts. Hidden combo boxes fix the where clauses to the
 * current cycle and period. The first query runs when the frame becomes displayable.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbUnionView;
import org.renvivel.ohs.core.dbb.client.DisplayTextAction;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineUnionImpl;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.phrs.actions.SendLetterToUsers;
import org.renvivel.ohs.phrs.actions.UpdateAffiliations;

/**
 * Frame that lists users and their letter status for a single cycle and offers sending letters and
 * updating affiliations through its File menu.
 */
public class DbWinLetters extends JFrame {
    
    private static final String USER_ID = "id";
    /**
     * Cycle whose id and period fill the hidden filters and which the menu actions receive; it
     * must be set before the menu and filters are built.
     */
    private Cycle cycle_;
    private static final String SURNAME_DL = "surname_dl";
    public static final String cvsID_ = "$Id: DbWinLetters.java,v 1.17 2005/03/16 14:19:58 devuser Exp $";
    private static Logger stdlog_ = Logger.getLogger(DbWinLetters.class);
    /**
     * Result view built over engine_; every panel, the summary button and the menu actions are
     * attached to it.
     */
    private DbbUnionView view_;
    private DbbSqlEngineUnionImpl engine_;
    private static final String USER_SURNAME = "Surname";
    private static final String USER_NAME = "Initial";
    public static final String LOGIN = "Login";
    private static final String PASSWORD = "Password";
    public static final String EMAIL = "Email";
    private static final String appName_ = "Letters";
    /**
     * Screen size, read once when the class loads, used to size and place every window of this
     * class.
     */
    private static final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();
    
    /**
     * The cycle must not be null: its id, period and label are read while the window is being
     * built.
     */
    public DbWinLetters(Cycle cycle) {
        init(cycle);
    }
    
    /**
     * The set-up order matters: createFileMenu reads cycle_, and the panel builders need both
     * engine_ and view_, so the cycle is stored and the engine and view are created before
     * anything else.
     */
    private void init(Cycle cycle) {
        try {
            setCycle(null);
            setCycle(cycle);
            // Any checked failure while getting the engine or building the panels is logged and
            // rethrown unchecked, so the constructor either returns a fully built window or
            // throws.
            engine_ = BrowserConfig.getUnionLetterEngine();
            view_ = new DbbUnionView(engine_);
            createFileMenu();
            buildColumns();
            makeFilterPanel();
            makeSortPanel();
            JButton textViewButton = new JButton("Text View");
            textViewButton.addActionListener(
                    new DisplayTextAction(this, view_, appName_, "Text View"));
            view_.addSummaryButton(textViewButton);
        }
        catch (ObjectIOException | RemoteException | MalformedURLException | NotBoundException |
                SQLException exception) {
            stdlog_.error("DbWinLetters.init(): " + exception, exception);
            throw new RuntimeException("Could not set up " + appName_ + " window", exception);
        }
        
        // The default close action is disabled so that closing the window is handled only by the
        // DbWinLettersClosure listener added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new DbWinLettersClosure(this));
        
        getContentPane().add(view_);
        setTitle(new StringBuffer().append("Send Letters for cycle ")
                                   .append(cycle.getLabel())
                                   .toString());
        // pack() makes the frame displayable, which runs addNotify and so the first query; the
        // fixed size set afterwards replaces the packed size.
        pack();
        setSizeAndLocation();
    }
    
    /**
     * Width is nine tenths of the screen, at most 1200 pixels; height is three fifths. On a
     * 1920x1080 screen: w = 1728, capped to 1200, h = 648, and the frame is placed at
     * ((1920-1200)/4, (1080-648)/4) = (180, 108), a quarter of the free space from the top left.
     */
    private void setSizeAndLocation() {
        int w = (screen_.width * 9) / 10;
        w = (1200 > w ? w : 1200);
        int h = (screen_.height * 3) / 5;
        setSize(w, h);
        setLocation((screen_.width - w) / 4, (screen_.height - h) / 4);
    }
    
    /**
     * Registers six default result columns with the engine: surname, initial, login id and
     * password from the users table, email from the programmes table and the web-letter date from
     * the affiliation table.
     */
    private void buildColumns()
            throws NotBoundException, MalformedURLException, SQLException, RemoteException {
        // The panel gets no widgets; it only hands the default column chunks registered below to
        // the view, in a layout that is not editable.
        DbbPanel panel_ = new DbbPanel("cols");
        DbbSqlChunk chunk_ = new DbbSqlChunk(BrowserConfig.usersTable_, SURNAME_DL,
                USER_SURNAME);
        engine_.addDefaultColumnsChunk(chunk_);
        DbbSqlChunk chunk_1_ = new DbbSqlChunk(BrowserConfig.usersTable_, "item_name",
                USER_NAME);
        engine_.addDefaultColumnsChunk(chunk_1_);
        DbbSqlChunk chunk_2_ = new DbbSqlChunk(BrowserConfig.usersTable_, USER_ID, LOGIN);
        engine_.addDefaultColumnsChunk(chunk_2_);
        DbbSqlChunk chunk_3_ = new DbbSqlChunk(BrowserConfig.usersTable_, "item_password",
                PASSWORD);
        engine_.addDefaultColumnsChunk(chunk_3_);
        DbbSqlChunk chunk_4_ = new DbbSqlChunk(BrowserConfig.programmesTable_,
                "email_address", EMAIL);
        engine_.addDefaultColumnsChunk(chunk_4_);
        // This chunk passes an explicit column type, CalendarDate, so the date column is read as a
        // date.
        chunk_4_ = new DbbSqlChunk(BrowserConfig.affiliationTable_, "accessed_letter",
                "WebLetter Date",
                org.renvivel.ohs.phrs.common.CalendarDate.class);
        engine_.addDefaultColumnsChunk(chunk_4_);
        // Called only after all column chunks are registered on the engine.
        view_.setColumnsPanel(panel_, "North", false);
    }
    
    /**
     * Builds two where panels: "Selection Criteria" for the main query and "Selection Union
     * Criteria" for the union part. If an operator cannot be created, the error is only logged and
     * neither where panel is set on the view.
     */
    private void makeFilterPanel() {
        try {
            new DbbSqlOperator("in");
            DbbSqlOperator simpleLike = new DbbSqlOperator("like");
            DbbSqlOperator simpleIs = new DbbSqlOperator("is");
            DbbSqlOperator simpleEqual = new DbbSqlOperator("=");
            // Visible filter fields go on panel_; each is also put on clonePanel_ with
            // addWidgetNoGui, so both parts of the union query read the same entered values.
            DbbPanel panel_ = new DbbPanel("Selection Criteria", 5);
            DbbPanel clonePanel_ = new DbbPanel("Selection Union Criteria", 5);
            DbbSqlChunk chunk_;
            DbbTextFieldPattern textField_;
            DbbSqlChunk chunk_1_;
            DbbSqlChunk chunk_2_;
            DbbSqlChunk chunk_3_;
            DbbSqlChunk chunk_4_;
            DbbSqlChunk chunk_5_;
            DbbSqlChunk chunk_6_;
            DbbSqlChunk chunk_7_;
            // Text fields use the "like" operator; the login field uses "=" with an Integer type,
            // so it matches an exact id.
            chunk_ = new DbbSqlChunk(BrowserConfig.usersTable_, SURNAME_DL, USER_SURNAME,
                    simpleLike);
            textField_ = new DbbTextFieldPattern(USER_SURNAME, chunk_);
            panel_.addWidget(textField_);
            clonePanel_.addWidgetNoGui(textField_);
            chunk_1_ = new DbbSqlChunk(BrowserConfig.usersTable_, "item_name",
                    USER_NAME, simpleLike,
                    String.class);
            textField_ = new DbbTextFieldPattern(USER_NAME, chunk_1_);
            panel_.addWidget(textField_);
            clonePanel_.addWidgetNoGui(textField_);
            chunk_2_ = new DbbSqlChunk(BrowserConfig.usersTable_, USER_ID, "Login",
                    simpleEqual,
                    Integer.class);
            DbbIntegerTextField intField_ = new DbbIntegerTextField("Login", chunk_2_);
            panel_.addWidget(intField_);
            clonePanel_.addWidgetNoGui(intField_);
            chunk_3_ = new DbbSqlChunk(BrowserConfig.usersTable_, "item_password",
                    PASSWORD, simpleLike,
                    String.class);
            textField_ = new DbbTextFieldPattern(PASSWORD, chunk_3_);
            panel_.addWidget(textField_);
            clonePanel_.addWidgetNoGui(textField_);
            // The "Missing Users" check box tests accessed_letter with "is"; its two default
            // values, "null" and "not null", complete that clause for each box state.
            chunk_4_ = new DbbSqlChunk(BrowserConfig.affiliationTable_, "accessed_letter",
                    "Missing Users", simpleIs,
                    Boolean.class);
            DbbCheckBox cb_ = new DbbCheckBox("Missing Users", chunk_4_);
            cb_.setDefaultValuesChunk("null", "not null");
            // A second chunk limits the check box to affiliation rows of the current cycle by a
            // fixed cycle_id value.
            chunk_5_ = new DbbSqlChunk(BrowserConfig.affiliationTable_, "cycle_id",
                    "Missing Users", simpleEqual,
                    Integer.class);
            chunk_5_.setValue(String.valueOf(getCycle().getCycleId()));
            cb_.addSqlChunk(chunk_5_);
            cb_.addSqlChunk(chunk_5_);
            panel_.addWidget(cb_);
            clonePanel_.addWidgetNoGui(cb_);
            chunk_6_ = new DbbSqlChunk(BrowserConfig.programmesTable_,
                    "email_address", EMAIL, simpleLike,
                    String.class);
            textField_ = new DbbTextFieldPattern(EMAIL, chunk_6_);
            panel_.addWidget(textField_);
            clonePanel_.addWidgetNoGui(textField_);
            // Hidden combo boxes restrict the query to the current cycle
            chunk_7_ = new DbbSqlChunk(BrowserConfig.programmesTable_, "cycle_id",
                    "cycleProg", simpleEqual,
                    Integer.class);
            // Each hidden combo box offers one value, is set to it, gets the panel as listener,
            // fires itemStateChanged once so the panel picks up the value, and is then hidden.
            // This one limits programmes to the current cycle id and is put only on the main
            // panel.
            DbbComboBox cBox_
                    = new DbbComboBox("cycleProg", chunk_7_, new String[] {String.valueOf(getCycle()
                                                                                                   .getCycleId())},
                            true);
            panel_.addWidget(cBox_);
            cBox_.set(String.valueOf(getCycle().getCycleId()));
            cBox_.addListener(panel_);
            cBox_.itemStateChanged(null);
            cBox_.setVisible(false);
            // chunk_2_ is reused here; the piFlag box fixes pi_flag = 0 on the proposed table and,
            // through an extra chunk, a programmes-table clause with value "0", on both panels.
            chunk_2_ = new DbbSqlChunk(BrowserConfig.proposedTable_, "pi_flag", "piFlag",
                    simpleEqual,
                    Integer.class);
            cBox_ = new DbbComboBox("piFlag", chunk_2_,
                    new String[] {String.valueOf(0)}, true);
            panel_.addWidget(cBox_);
            clonePanel_.addWidgetNoGui(cBox_);
            cBox_.set(String.valueOf(0));
            chunk_7_ = new DbbSqlChunk(BrowserConfig.programmesTable_, "ignored",
                    "piFlag", simpleEqual,
                    Integer.class);
            chunk_7_.setValue("0");
            cBox_.addSqlChunk(chunk_7_);
            cBox_.addListener(panel_);
            cBox_.itemStateChanged(null);
            cBox_.setVisible(false);
            // Current-cycle filter on the affiliation table; the box sits on both panels but only
            // clonePanel_ listens to it.
            chunk_2_ = new DbbSqlChunk(BrowserConfig.affiliationTable_, "cycle_id",
                    "cycleId", simpleEqual,
                    Integer.class);
            DbbComboBox cBoxCycle_
                    = new DbbComboBox("cycleId", chunk_2_, new String[] {String.valueOf(getCycle().getCycleId())},
                            true);
            // Union-only filter: the scheduling-report period must equal the cycle's period, and a
            // chunk added to the same box also requires published = 1.
            chunk_3_ = new DbbSqlChunk(BrowserConfig.schedRepTable_, "period",
                    "periodProg", simpleEqual,
                    Integer.class);
            DbbComboBox pBox_
                    = new DbbComboBox("periodProg", chunk_3_, new String[] {String.valueOf(getCycle().getPeriod())},
                            true);
            chunk_4_ = new DbbSqlChunk(BrowserConfig.schedRepTable_, "published",
                    "published", simpleEqual,
                    Integer.class);
            chunk_4_.setValue("1");
            pBox_.addSqlChunk(chunk_4_);
            clonePanel_.addWidget(pBox_);
            clonePanel_.addWidget(cBoxCycle_);
            panel_.addWidget(cBoxCycle_);
            cBoxCycle_.set(String.valueOf(getCycle().getCycleId()));
            cBoxCycle_.addListener(clonePanel_);
            cBoxCycle_.itemStateChanged(null);
            cBoxCycle_.setVisible(false);
            pBox_.set(String.valueOf(getCycle().getPeriod()));
            pBox_.addListener(clonePanel_);
            pBox_.itemStateChanged(null);
            pBox_.setVisible(false);
            // The main where panel is editable and the union panel is not, so users change only
            // the visible criteria.
            view_.setWherePanel(panel_, "North", true, 1, 1);
            view_.setWhereUnionPanel(clonePanel_, "North", false, 1, 1);
        }
        catch (DbbInvalidSqlOperatorType invalidSqlOperatorType) {
            stdlog_.error(new StringBuffer().append("dbWin.makeFilterPanel(): ")
                                            .append(invalidSqlOperatorType)
                                            .toString());
        }
    }
    
    /**
     * Adds one arrow button for each of the five text columns, so results can be ordered by
     * surname, initial, login, password or email; the date column has no sort button.
     */
    private void makeSortPanel() {
        DbbPanel panel_ = new DbbPanel("Order By", 1);
        DbbSqlChunk chunk_ = new DbbSqlChunk(BrowserConfig.usersTable_, SURNAME_DL,
                USER_SURNAME);
        panel_.addWidget(new DbbArrowButton(USER_SURNAME, chunk_));
        DbbSqlChunk chunk_1_ = new DbbSqlChunk(BrowserConfig.usersTable_, "item_name",
                USER_NAME);
        panel_.addWidget(new DbbArrowButton(USER_NAME, chunk_1_));
        DbbSqlChunk chunk_2_ = new DbbSqlChunk(BrowserConfig.usersTable_, USER_ID,
                LOGIN);
        panel_.addWidget(new DbbArrowButton(LOGIN, chunk_2_));
        DbbSqlChunk chunk_3_ = new DbbSqlChunk(BrowserConfig.usersTable_,
                "item_password", PASSWORD);
        panel_.addWidget(new DbbArrowButton(PASSWORD, chunk_3_));
        DbbSqlChunk chunk_4_ = new DbbSqlChunk(BrowserConfig.programmesTable_,
                "email_address", EMAIL);
        panel_.addWidget(new DbbArrowButton(EMAIL, chunk_4_));
        view_.setSortPanel(panel_, "West", true, 1, 1);
    }
    
    /**
     * Builds the File menu: send letters, update affiliations and close. It reads cycle_ and
     * view_, so it has to run after both are set.
     */
    private void createFileMenu() throws ObjectIOException {
        JMenuBar jmenubar = new JMenuBar();
        setJMenuBar(jmenubar);
        JMenu jmenu = new JMenu("File");
        jmenubar.add(jmenu);
        jmenu.addSeparator();
        JMenuItem jmenuitem;
        // The send action gets the cycle, this frame, the view and a key for the letter body text.
        jmenuitem = jmenu.add(new SendLetterToUsers(cycle_, this, view_, "Send...",
                "phrs.letters.mail.body.letter"));
        jmenuitem.setAccelerator(
                KeyStroke.getKeyStroke(83, 2, false));
        jmenu.add(new UpdateAffiliations(this, view_, "Update Affiliations", getCycle()));
        jmenuitem = jmenu.add(new CloseAction(this, this, "Close"));
        jmenuitem.setAccelerator(KeyStroke.getKeyStroke(87, 2, false));
    }
    
    /**
     * Runs the first query as soon as the frame becomes displayable, before it is shown.
     */
    public void addNotify() {
        super.addNotify();
        resetDbbView();
    }
    
    /**
     * Sets the wait cursor, restarts the view's SQL query with no triggering event and moves
     * keyboard focus to the result table.
     */
    public void resetDbbView() {
        Utilities.waitCursor(this);
        view_.sqlStartAction(null);
        view_.getTable().getTable().requestFocusInWindow();
    }
    
    /**
     * Hides and then releases the frame; the close menu item calls this.
     */
    final void closeWindow() {
        setVisible(false);
        dispose();
    }
    
    /**
     * Replaces the cycle only; panels and filters built earlier keep the values they were given.
     */
    public void setCycle(Cycle cycle_) {
        this.cycle_ = cycle_;
    }
    
    public Cycle getCycle() {
        return cycle_;
    }
    
    /**
     * Menu action that closes the owning window; the frame and label go to ActionSuperclass, and
     * the owner is kept to call closeWindow.
     */
    static class CloseAction extends ActionSuperclass {
        private final DbWinLetters owner;
        
        public CloseAction(DbWinLetters own, JFrame frame, String string) {
            super(frame, string);
            owner = own;
        }
        
        /**
         * Called by ActionSuperclass when the item is chosen.
         */
        public void actionPerformedImpl(ActionEvent event) {
            owner.closeWindow();
        }
    }
    
}
