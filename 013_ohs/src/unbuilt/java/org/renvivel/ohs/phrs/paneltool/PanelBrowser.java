/*
 * Builds a Swing window for browsing, ranking and printing the observing runs of one period, held
 * in the phase-1 database. The constructor opens a database session. It registers the default
 * result columns and join conditions, then the optional columns, the selection criteria and the
 * sort widgets on a DbbView, and finally adds summary buttons and menus. A query runs through the
 * view's engine. When it ends, queryTerminatedAction asks the CutoffLineManager for subtotals and,
 * if a cutoff was requested, marks the cutoff line. Selecting a row loads its PanelObsRun into the
 * detail view, and rank changes go through RankUpdater before the table is refreshed or patched in
 * place.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbTableModel;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.core.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.Print;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.actions.ChangeTelInstrAction;
import org.renvivel.ohs.phrs.actions.ChangeTypeProgActionPanel;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.ShowAbstractAction;
import org.renvivel.ohs.phrs.common.LoginVerify;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * PanelBrowser contains panels for PhaseRS panel tool user interface.
 * 
 */
public class PanelBrowser extends JFrame implements DbbSqlListener, DbbQueryTerminatedListener, DbbWidgetListener {

    /**
     * Header label of the run id column. It is also the label of the id sort arrow and is passed
     * to the Visas menu actions to name the id column.
     */
    private final static String RUN_ID = "ID";

    /**
     * Parenthesised list usable as the operand of the SQL "in" operator used by the program-type
     * criterion. It is built from the ProposalType constant's string form.
     */
    public static final String LARGE_IN = "(" + ProposalType.LARGE_INT.toString() + ")";

    public static final String TOO_IN = "(" + ProposalType.TOO_INT.toString() + ")";

    /**
     * Two-element IN list, separated by a comma and a space, matching the "NORMAL + GTO" display
     * entry.
     */
    public static final String NORM_GTO_IN = "(" + ProposalType.NORMAL_INT.toString() + ", " + ProposalType.GTO_INT.toString() + ")";

    /**
     * Replaced by the constructor argument. Queries, verify, cutoff subtotals, telescope lists and
     * rank updates all use this period.
     */
    int period_ = (new Integer(67)).intValue();

    // Standard logger
    private static Logger stdlog_ = Logger.getLogger(PanelBrowser.class);

    /**
     * Display text of the first proposal-type choice. typeDiay_ and typeDbs_ below are parallel
     * arrays: display entry i maps to SQL IN list i, and updateAllRank walks typeDbs_ to cover
     * each type.
     */
    private static final String normalGtoValue_ = "NORMAL + GTO";

    // visible upstream values for proposal type
    String typeDiay_[] = { normalGtoValue_, "TOO", "LARGE" };

    // sql downstream values for proposal type
    private static String typeDbs_[] = { NORM_GTO_IN, TOO_IN, LARGE_IN };

    /**
     * Table handles created in buildTables. setSqlDefaults ties them together with join
     * conditions, and every SQL chunk names one of them.
     */
    DbbSqlTable progsTable;

    DbbSqlTable runsTable;

    DbbSqlTable usersTable;

    /**
     * Joined to runsTable on run_id. It supplies the av_grade and av_nights columns and sort keys.
     */
    DbbSqlTable avgsTable;

    /**
     * Joined on code = runs.tel_code, so the observatory criterion can filter runs by observatory.
     */
    DbbSqlTable telescopeTable;

    /**
     * Linked to programmes by programme_id and to users by user_id. The PI column reads through
     * it.
     */
    DbbSqlTable propTable;
    
    /** Remote RMI server URL */
    public static String RMI_SERVER_URL = "";
    
    

    /**
     * Created in buildSqlEngine. If building the session throws, the exception is only logged and
     * this field and rankUpdater_ stay null.
     */
    DbbSqlEngine engine_;

    DbbView view_;

    /**
     * Program-type combo. Its item listener keeps doCutoffLine_ in step with the chosen type.
     */
    private DbbComboBox typeWidget_ = null;
    
    /**
     * IN list handed to RankUpdater by updateRank and reassignRank. This class only reads it, so
     * it stays the normal+GTO list.
     */
    private String proposalTypeValues_ = NORM_GTO_IN;

    /**
     * Built from the same DbbSession as engine_, so rank writes and queries go to one database.
     */
    private RankUpdater rankUpdater_;

    /**
     * Created after the view and rankUpdater_ exist, because it is given both.
     */
    private CutoffLineManager cutoffMgr_;

    private JButton rankUpdateButton_;

    /**
     * Created only for users in the visas role; it stays null otherwise.
     */
    private JButton rankUpdateAllPanelButton_;

    private JButton cutoffButton_;

    private DbbWidget panelWidget_;

    private DbbWidget obsCodeW_;

    private DbbWidget opcSubpanelWidget_;

    private DbbComboBox telescopeWidget_;

    /**
     * The same instance is kept so disableSelection can detach and later reattach exactly this
     * listener.
     */
    private ListListener listListener_;

    /**
     * False while the type combo holds the LARGE or TOO list; in that case a requested cutoff line
     * is not marked.
     */
    private boolean doCutoffLine_ = true;

    /**
     * One-shot request set by showCutoffLine and cleared by the next queryTerminatedAction once it
     * has marked the line.
     */
    private boolean showCutoff_ = false;

    protected static boolean REMOTE = false;

    /**
     * Cleared while the "run not found" dialog is open, so further failures during that time log
     * nothing and open no second dialog.
     */
    private boolean notifyErr_ = true;

    // Column indices of the result table, assigned in setSqlDefaults()
    public static int ID_COLUMN;

    public static int PROGRAM_ID_COLUMN;

    public static int RUNDESC_COLUMN;

    public static int TYPE_COLUMN;

    public static int TELESCOPE_COLUMN;

    public static int INSTRUMENT_COLUMN;

    /**
     * These indices are static, so every browser instance shares them. They are rewritten each
     * time setSqlDefaults runs.
     */
    public static int RANK_COLUMN;

    public static int GRADE_COLUMN;

    public static int TIME_COLUMN;

    public static int OBSMODE_COLUMN;

    /**
     * Reserves a result slot that has no SQL chunk behind it.
     */
    public static int SUBTOTAL_COLUMN;

    /**
     * Roles accepted by the login check. The visas role also unlocks the Update All Ranks button,
     * the Visas menu and the panel/subpanel combos.
     */
    private String[] roles_ = { "paneltool", "visas" };

    /**
     * Label of the hidden period criterion. The constructor also hides the column of this name.
     */
    public static final String PERIOD = "period";

    public static final String PROGRAM_ID = "Prog. ID";

    public static final String TELESCOPE = "Tel";

    public static final String PROG_TYPE = "Prog. Type";

    public static final String AVG_GRADE = "Avg. Grade";

    public static final String AVG_TIME = "Avg. Time";

    /**
     * reassignRank looks this optional column up by name, since it exists only when the Sigma
     * check box is selected.
     */
    public static final String SIGMA = "Sigma";

    /**
     * Print-header timestamp: day, abbreviated month and year, then time and the full time-zone
     * name.
     */
    private static final SimpleDateFormat dateFmt_ = new SimpleDateFormat("dd MMM yyyy - HH:mm:ss (zzzz)");

    private PanelObsRunDetailView detail_view_;

    private JMenuBar menuBar_;

    /**
     * refreshData switches this box and gradeSort_ back on before each query, so results are
     * always ordered by rank and grade.
     */
    private DbbCheckBox rankSort_ = null;

    private DbbCheckBox gradeSort_ = null;

    /**
     * Hidden, disabled filter on programmes.ignored with the "!=" operator. The user cannot turn
     * it off.
     */
    private DbbCheckBox ignoredCheckBox_ = null;

    private DbbPanel sortPanel_ = null;

    /**
     * isVisasRole queries this object, so it must be set before createMenuBar and buildRows run.
     */
    private LoginVerify login_;

    /**
     * The panels and subpanels become the choice lists of the Panel and Subpanel combos, and
     * period fixes the period used by every query.
     */
    public PanelBrowser(Object[] panels, Object[] subpanels, int period) {
        // Get the properties for the current system
        OHSConfig.getInstance();
        period_ = period;
        
        stdlog_.debug("PanelBrowser");

        // Order matters here: the tables must exist before the engine's default chunks refer to
        // them, the view needs the engine, and the login must finish before the role-dependent
        // menu and widgets are built.
        buildTables();
        buildSqlEngine();
        view_ = new DbbView(engine_);
        login_ = LoginVerify.stdLoginCheck("PanelTool login", this, roles_);
        
        // The browser sets up its own sort panel and drives queries through refreshData, so the
        // view's generic reset and sort buttons are hidden.
        view_.hideResetButton();
        view_.hideSortButton();
        createMenuBar();
        buildColumns();
        buildRows(panels, subpanels);
        buildSort();
        
        // Needs the view and rankUpdater_, so it can only be created after buildSqlEngine and the
        // DbbView.
        cutoffMgr_ = new CutoffLineManager(view_, rankUpdater_);

        // The detail view gets both the view and this browser, so its actions can reach the table
        // and call back into methods such as reassignRank.
        detail_view_ = new PanelObsRunDetailView("Observing Run", new PanelObsRunView());
        detail_view_.setDbbView(view_);
        detail_view_.setBrowser(this);

        view_.setDetailView(detail_view_, BorderLayout.SOUTH);

        // diay run detail
        listListener_ = new ListListener(this);
        // Selecting a row loads the run's details through ListListener and diayDetailView.
        view_.addListSelectionListener(listListener_);

        getContentPane().add(view_);

        JButton printButton = new JButton("Print");
        printButton.setMnemonic('P');
        // One listener serves both the button and Ctrl+P, which is registered for the whole
        // focused window.
        final ActionListener pb = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printTable();
            }
        };
        printButton.addActionListener(pb);
        view_.addSummaryButton(printButton);
        view_.registerKeyboardAction(pb, KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JButton displayTextButton = new JButton("Display Text");
        displayTextButton.setMnemonic('D');
        // DisplayTextAction receives the view so it can render the current table as text.
        final ActionListener displayTextAction = new DisplayTextAction(this, view_, "Show Table", "Text View");
        displayTextButton.addActionListener(displayTextAction);
        view_.addSummaryButton(displayTextButton);
        view_.registerKeyboardAction(displayTextAction, KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Create and add button to panel
        rankUpdateButton_ = new JButton("Update Rank");
        // Ctrl+U and the button both run updateRank on the run shown in the detail view.
        final ActionListener rankUpdateAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRank();
            }
        };
        rankUpdateButton_.addActionListener(rankUpdateAction);
        view_.addSummaryButton(rankUpdateButton_);
        rankUpdateButton_.setMnemonic('U');
        view_.registerKeyboardAction(rankUpdateAction, KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Create and add button to panel
        cutoffButton_ = new JButton("Cutoff Line");
        // The line is not drawn here. showCutoffLine requests it, and queryTerminatedAction draws
        // it after the re-query finishes.
        final ActionListener cutoffLineAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCutoffLine();
            }
        };
        cutoffButton_.addActionListener(cutoffLineAction);
        view_.addSummaryButton(cutoffButton_);
        cutoffButton_.setMnemonic('L');
        view_.registerKeyboardAction(cutoffLineAction, KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        
        // Create and add button to panel
        JButton verifyButton = new JButton("Verify");
        // Ctrl+V and the button both run verify for the selected panel and subpanel.
        final ActionListener verifyAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                verify();
            }
        };
        verifyButton.addActionListener(verifyAction);
        view_.addSummaryButton(verifyButton);
        verifyButton.setMnemonic('V');
        view_.registerKeyboardAction(verifyAction, KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
       
        // The all-panels rank update is offered only to visas users.
        if (isVisasRole()) {
        // Create and add button to panel
        rankUpdateAllPanelButton_ = new JButton("Update All Ranks");
        final ActionListener allRankUpdateAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateAllRank();
            }
        };
        rankUpdateAllPanelButton_.addActionListener(allRankUpdateAction);
        view_.addSummaryButton(rankUpdateAllPanelButton_);
        rankUpdateAllPanelButton_.setMnemonic('A');
        view_.registerKeyboardAction(rankUpdateAction, KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        
        // The period criterion is fixed, so its result column carries no information.
        view_.getTable().hideColumn(PERIOD);
        pack();
        setVisible(true);

        // Logs the indices assigned by setSqlDefaults.
        stdlog_.debug("ID column: " + ID_COLUMN);
        stdlog_.debug("PROPOSALID column: " + PROGRAM_ID_COLUMN);
        stdlog_.debug("RUNDESC column: " + RUNDESC_COLUMN);
        stdlog_.debug("TIME column: " + TIME_COLUMN);
        stdlog_.debug("OBSMODE column: " + OBSMODE_COLUMN);
        stdlog_.debug("SUBTOTAL column: " + SUBTOTAL_COLUMN);

        // do not allow columns to be re-organized by drag/drop
        view_.getTable().setReorderingAllowed(false);

        // Without this registration queryTerminatedAction would never run, so no subtotals or
        // cutoff line would be computed.
        view_.addQueryTerminatedListener(this);
        // Summary-button events reach dbbWidgetAction.
        view_.getSummaryButtons().addListener(this);

        // Re-applies the ignored filter after the view and listeners are complete.
        ignoredCheckBox_.set("true");
        ignoredCheckBox_.actionPerformed(new ActionEvent(this, 0, null));

        // Row order comes only from the sort panel, which keeps the rank/grade ordering that
        // subtotals and the cutoff line rely on.
        view_.getTable().enableHeaderSorting(false);

        // Closing the window is handled by PanelBrowserClosure6.
        addWindowListener(new PanelBrowserClosure6(this));

    }

    /**
     * Cerca i dati
     */
    public synchronized void refreshData() {
        // The sort panel is reset first, then rank and grade sorting are switched back on. Each
        // actionPerformed pushes the box's value into its chunk, and the query starts last.
        sortPanel_.reset();
        rankSort_.set("true");
        rankSort_.actionPerformed(new ActionEvent(this, 0, null));
        gradeSort_.set("true");
        gradeSort_.actionPerformed(new ActionEvent(this, 0, null));
        view_.sqlStartAction(null);
    }

    /**
     * Clears the detail view when a query starts, so it never shows a run from the previous result
     * set.
     */
    public void sqlStartAction(DbbQueryStarted e) {
        stdlog_.debug("**********\n|||||||\n********");
        detail_view_.dismissPanelObsRun();
    }

    /**
     * No action needed when counting starts.
     */
    public void sqlCountAction(DbbCountStarted e) {
    }

    /**
     * No action needed when a query is stopped.
     */
    public void sqlStopAction(DbbQueryStopped e) {
    }

    /**
     * No action needed when the query is reset.
     */
    public void sqlResetAction(DbbQueryReset e) {
    }

    /**
     * Runs after each query. It re-reads the panel, subpanel and telescope, because the user may
     * have changed them since the last query.
     */
    public void queryTerminatedAction(DbbQueryTerminated term) {
        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        String telescope = telescopeWidget_.get();

        cutoffMgr_.setPanel(panel, subpanel, telescope);

        stdlog_.debug("query terminated action");
        // Subtotals are computed for the browser's period before time units are added and before
        // any marking.
        cutoffMgr_.calculateSubtotal(period_);

        cutoffMgr_.addTimeUnit();

        // Marking happens only when showCutoffLine asked for it and the type is neither LARGE nor
        // TOO. The selection listener is detached meanwhile, so selection changes made while
        // marking do not load run details.
        if (showCutoff_ && doCutoffLine_) {
            disableSelection(true);
            cutoffMgr_.mark();
            disableSelection(false);
            // Consumes the request, so a later plain refresh does not mark the line again.
            showCutoff_ = false;
        }

        // clean panel runs detail view
        detail_view_.dismissPanelObsRun();

    }

    /**
     * true detaches listListener_ and false reattaches it. Calls must be paired, because two false
     * calls would register the listener twice and load details twice per selection.
     */
    private void disableSelection(boolean val) {
        ListSelectionModel model = view_.getTable().getTable().getSelectionModel();
        if (val) {
            // disable selection
            model.removeListSelectionListener(listListener_);
        } else {
            // reactivate
            model.addListSelectionListener(listListener_);
        }
    }

    /**
     * Asks RankUpdater for the runs of the selected panel and subpanel that still lack a rating. A
     * non-empty result is shown as a list; an empty result means all runs are rated.
     */
    public void verify() {
        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        int s = 0;

        // A subpanel that is not numeric, such as an empty combo, shows a warning and stops before
        // the database is consulted.
        try {
            s = Integer.parseInt(subpanel);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Subpanel wrong selection: value is \"" + subpanel + "\" ", "Warning", JOptionPane.WARNING_MESSAGE);

            return;
        }

        String result = rankUpdater_.verify(panel, s, period_);

        if (result.length() > 0) {
            JOptionPane.showMessageDialog(null, "Panel:" + panel + " OpcSubpanel:" + s + "; All types of Observing Runs \n"
                    + "Observing Runs still to be rated:\n\n" + result, "Verify Result", JOptionPane.WARNING_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "All the Observing Runs have been rated", "Verify Result", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Checks that panel, subpanel and telescope are selected; if not, checkCutoffConditions is
     * given the message and nothing further happens.
     */
    public void showCutoffLine() {
        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        String telescope = telescopeWidget_.get();

         cutoffMgr_.setPanel(panel, subpanel, telescope);
         
         if (!cutoffMgr_.checkCutoffConditions("Cannot diay Cutoff Line:Select PANEL, OPC SUBPANEL and TELESCOPE ")) return;
          
         // calculate cutoff line
         showCutoff_  = true;
         // Sets the request flag, then re-queries with rank/grade sorting restored; the line is
         // drawn when that query terminates.
         refreshData();
    }

    /**
     * Builds a header of panel, telescope, time and, when available, the cutoff, then prints it
     * above the view's text dump in 8-point courier, landscape.
     */
    public void printTable() {
        String res = view_.printTable();
        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        String telescope = telescopeWidget_.get();

        // Stays -1 when the subpanel is not numeric or the cutoff lookup throws. Only positive
        // values reach the header.
        int ct = -1;

        try {
            int s = Integer.parseInt(subpanel);

            ct = rankUpdater_.getCutoffLine(panel, s, telescope);
        } catch (Exception e) {
            stdlog_.warn("No cutoff");
        }

        Date dd = new Date(System.currentTimeMillis());
        String sd = dateFmt_.format(dd);
        // Panel and subpanel are joined with no separator, so panel "A" with subpanel "2" prints
        // as "A2".
        String res1 = "PANEL:     " + panel + subpanel + '\n' + "TELESCOPE: " + telescope + '\n' + "DATE:      " + sd;

        if (ct > 0) {
            res1 += ("\nCUTOFF value:      " + ct + " nights");
        }

        String text = res1 + "\n\n" + res;

        stdlog_.debug(text);
        Print.setFont(new Font("courier", Font.PLAIN, 8));
        Print.setPortrait(false);
        Print.print(this, text);
    }

    /**
     * Recomputes ranks for the panel and subpanel of the run in the detail view, then refreshes
     * the table.
     */
    public void updateRank() {
        stdlog_.debug("BEGIN: Update rank");

        PanelObsRun row = (PanelObsRun) ((PanelObsRunDetailView) view_.getDetailView()).getObject();

        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        // The run's own telescope is preferred; the telescope combo is used only when the run has
        // none.
        String telescope = row.getTelescope();
        if (telescope == null || telescope.equals("")){
            telescope = telescopeWidget_.get();
        }
        int s = 0;

        try {
            s = Integer.parseInt(subpanel);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Subpanel wrong selection: value is \"" + subpanel + "\" ", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The updater is configured before the telescope check. Without a telescope only a warning
        // is shown, but the table is still refreshed.
        rankUpdater_.setRankUpdaterInternal(period_, panel, s, telescope, proposalTypeValues_);
        if (telescope != null && !telescope.equals("")) {
            rankUpdater_.startUpdateRank();
        } else {
            JOptionPane.showMessageDialog(null, "No telescope selected", "Warning", JOptionPane.WARNING_MESSAGE);
        }
        refreshData();

        stdlog_.debug("END: Update rank");

    }


    /**
     * Recomputes ranks for every panel × subpanel × telescope × type combination. For example, 2
     * panels, 3 subpanels, 4 telescopes and the 3 types in typeDbs_ give 72 startUpdateRank calls.
     */
    public void updateAllRank() {
        stdlog_.debug("BEGIN: Update All Rank");
        final Cursor old = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int t=0;
        try {
            for (int p = 0; p < PanelTool.PANELS.length; p++) {
                for (int s = 0; s < PanelTool.SUBPANELS.length; s++) {
                        String panel = (String) PanelTool.PANELS[p];
                        // A subpanel that is not numeric throws NumberFormatException here. The
                        // catch below aborts the remaining combinations and reports the error.
                        int subpanel = Integer.parseInt((String) PanelTool.SUBPANELS[s]);
                        // The telescope list is re-read from the database for each panel/subpanel
                        // pair.
                        String[] telescopes = getTelescopeList();
                        for (int tt = 0; tt < telescopes.length; tt++){
                            String tel = telescopes[tt];
                            for (t = 0; t < typeDbs_.length; t ++){
                                String type = typeDbs_[t];
                                rankUpdater_.setRankUpdaterInternal(period_, panel, subpanel, tel, type);
                                rankUpdater_.startUpdateRank();
                            }
                        }

                }
            }
            refreshData();
            JOptionPane.showMessageDialog(PanelBrowser.this, "Updated  all ranks");
            stdlog_.debug("END: Update all ranks");

        } catch (Exception e) {
            String msg = "error to update all ranks: " + e.getMessage();
            stdlog_.error(msg, e);
            JOptionPane.showMessageDialog(PanelBrowser.this, msg);
        }finally {
            // Restores the previous cursor whether the loop succeeded or failed.
            setCursor(old);
        }
    }

    /**
     * Writes a new rank for run id through RankUpdater. If a row is selected it patches that row
     * in place; otherwise it reloads the whole table.
     */
    public void reassignRank(long id, int rank, int assigned, float nights, float grade) {
        PanelObsRun row = (PanelObsRun) ((PanelObsRunDetailView) view_.getDetailView()).getObject();

        String panel = panelWidget_.get();
        String subpanel = opcSubpanelWidget_.get();
        String telescope = row.getTelescope();
        
        if (telescope == null || telescope.equals("")){
            telescope = telescopeWidget_.get();
        }

        int s = 0;

        try {
            s = Integer.parseInt(subpanel);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Subpanel wrong selection: value is \"" + subpanel + "\" ", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        rankUpdater_.setRankUpdaterInternal(period_, panel, s, telescope, proposalTypeValues_);
        if (telescope != null && !telescope.equals("")) {
            // Nothing happens past the updater setup when no telescope can be found, and no
            // message is shown.
            rankUpdater_.reassignRank(id, rank, assigned, nights, grade);
            stdlog_.debug(" run " + id + " old rank " + rank + " new rank " + assigned);
            DbbTable tbl = view_.getTable();
            int r = view_.getSelectedRow();
            // refresh all
            if (r < 0) {
                JOptionPane.showMessageDialog(PanelBrowser.this, "No rows selected, refresh all table");
                refreshData();
            } else {
                stdlog_.debug("set new rank " + assigned + " and new grade " + grade + " to table ");
                DbbTableModel dbbTableModel = ((DbbTableModel) tbl.getTableModel());
                dbbTableModel.setValueAt(new Integer(assigned), r, RANK_COLUMN);
                // Grade is stored as a rounded tenth-unit integer. Grade 3.45 becomes
                // Math.round(34.5) = 35, matching the GradeType column's scale.
                int valGrade = Math.round(grade*10);
                dbbTableModel.setValueAt(new Integer(valGrade), r, GRADE_COLUMN);
                // Time and observing mode come from the detail-view run, not from the nights
                // parameter.
                dbbTableModel.setValueAt(new Float(row.getNights()), r, TIME_COLUMN);
                dbbTableModel.setValueAt(row.getObsMode(), r, OBSMODE_COLUMN);
                // Sigma is patched only when that optional column is present, scaled by 10 the
                // same way as grade.
                int c = view_.getTable().getColIdFromName(SIGMA);
                if (c != -1){
                    int s10 = Math.round(row.getSigma() * 10);
                    dbbTableModel.setValueAt(new Integer(s10), r, c);
                }
                
            }

        }
    }

    /**
     * Calling itemStateChanged(null) after set pushes the new value into the combo's chunk, as a
     * user choice would.
     */
    public void setPanel(String panel) {
        panelWidget_.set(panel);
        ((DbbComboBox) panelWidget_).itemStateChanged(null);
    }

    /**
     * Same set-then-notify pattern as setPanel, for the subpanel combo.
     */
    public void setSubPanel(String subpanel) {
        opcSubpanelWidget_.set(subpanel);
        ((DbbComboBox) opcSubpanelWidget_).itemStateChanged(null);
    }

    public void setMessage(String text) {
        view_.setMessage(text);
    }

    /**
     * Builds the connection string as driver:server/database from OHSConfig, and decrypts the
     * configured password with Encrypt.
     */
    private void buildSqlEngine() {
        try {

            // Get the properties for the current system
            OHSConfig cfg = OHSConfig.getInstance();

            String server = cfg.getValue("phrs.database.driver") + ":" + cfg.getValue("phrs.database.server") + "/"
                    + cfg.getValue("phrs.phase1.database");

            DbbSession session = new DbbSession(server, cfg.getValue("phrs.database.server"), cfg.getValue("phrs.database.userid"), Encrypt
                    .deCrypt(cfg.getValue("phrs.database.password")));
            // The engine and RankUpdater share this one session.
            engine_ = new DbbSqlEngineImpl(session, false);

            rankUpdater_ = new RankUpdater(session);

            // The default columns are registered here, inside the try, so a failure here is also
            // only logged.
            setSqlDefaults();
            stdlog_.debug("DEBUG: After building sql defaults");

        } catch (Exception ex1) {
            stdlog_.warn("", ex1);
        }
    }

    /**
     * Creates table handles for the configured phase-1 database with an empty owner.
     */
    private void buildTables() {
        stdlog_.debug("buildTables");

        String database = OHSConfig.getInstance().getValue("phrs.phase1.database");

        String owner = "";

        runsTable = new DbbSqlTable(database, owner, "obs_runs");
        progsTable = new DbbSqlTable(database, owner, "obs_programmes");
        usersTable = new DbbSqlTable(database, owner, "eso_users");
        avgsTable = new DbbSqlTable(database, owner, "referee_avg");
        propTable = new DbbSqlTable(database, owner, "proposed");

        telescopeTable = new DbbSqlTable(database, owner, "opc_telescopes");
    }

    /**
     * Each default chunk takes the next index in the order it is added. That gives ID 0, RANK 1,
     * GRADE 2, TIME 3, OBSMODE 4, SUBTOTAL 5, PROGRAM_ID 6, RUNDESC 7, TYPE 8, TELESCOPE 9 and
     * INSTRUMENT 10. Moving a chunk shifts every later index.
     */
    private void setSqlDefaults() throws Exception {
        int i = 0;

        DbbSqlChunk chunk = new DbbSqlChunk(runsTable, "id", RUN_ID);
        engine_.addDefaultColumnsChunk(chunk);
        ID_COLUMN = i++;

        // The class$ lookup loads the RankType class by name on first use and caches it in the
        // static field, so later chunks reuse the same Class.
        chunk = new DbbSqlChunk(runsTable, "rank", "Rank", ((class$org$eso$ohs$phrs$paneltool$RankType == null) ? (class$org$eso$ohs$phrs$paneltool$RankType = class$("org.renvivel.ohs.phrs.paneltool.RankType"))
                : class$org$eso$ohs$phrs$paneltool$RankType));

        engine_.addDefaultColumnsChunk(chunk);
        RANK_COLUMN = i++;

        chunk = new DbbSqlChunk(runsTable, "grade", "Grade", ((class$org$eso$ohs$phrs$paneltool$GradeType == null) ? (class$org$eso$ohs$phrs$paneltool$GradeType = class$("org.renvivel.ohs.phrs.paneltool.GradeType"))
                : class$org$eso$ohs$phrs$paneltool$GradeType));
        engine_.addDefaultColumnsChunk(chunk);
        GRADE_COLUMN = i++;

        chunk = new DbbSqlChunk(runsTable, "assigned_time", "Time", ((class$org$eso$ohs$phrs$common$DecimalType == null) ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType"))
                : class$org$eso$ohs$phrs$common$DecimalType));
        engine_.addDefaultColumnsChunk(chunk);
        TIME_COLUMN = i++;

        // Observing mode gets an empty header label.
        chunk = new DbbSqlChunk(runsTable, "obs_mode", "");
        engine_.addDefaultColumnsChunk(chunk);
        OBSMODE_COLUMN = i++;

        // the subtotal column has no sql chunk
        SUBTOTAL_COLUMN = i++;

        chunk = new DbbSqlChunk(progsTable, "proposalID", PROGRAM_ID);
        engine_.addDefaultColumnsChunk(chunk);
        PROGRAM_ID_COLUMN = i++;

        chunk = new DbbSqlChunk(runsTable, "run_desc", "-");
        engine_.addDefaultColumnsChunk(chunk);
        RUNDESC_COLUMN = i++;

        chunk = new DbbSqlChunk(progsTable, "gto", PROG_TYPE, ((class$org$eso$ohs$phrs$common$ProposalType == null) ? (class$org$eso$ohs$phrs$common$ProposalType = class$("org.renvivel.ohs.phrs.common.ProposalType"))
                : class$org$eso$ohs$phrs$common$ProposalType));

        engine_.addDefaultColumnsChunk(chunk);
        TYPE_COLUMN = i++;

        chunk = new DbbSqlChunk(runsTable, "tel_code", TELESCOPE);
        engine_.addDefaultColumnsChunk(chunk);
        TELESCOPE_COLUMN = i++;

        chunk = new DbbSqlChunk(runsTable, "inst_code", "Inst");
        engine_.addDefaultColumnsChunk(chunk);
        INSTRUMENT_COLUMN = i++;

        // These joins connect runs, programmes, proposers, users, telescopes and averages, so
        // chunks on any of these tables can combine in one query.
        engine_.addJoinCondition(runsTable, "programme_id", progsTable, "id");
        engine_.addJoinCondition(propTable, "programme_id", progsTable, "id");
        engine_.addJoinCondition(telescopeTable, "code", runsTable, "tel_code");
        engine_.addJoinCondition(propTable, "user_id", usersTable, "id");
        engine_.addJoinCondition(avgsTable, "run_id", runsTable, "id");

    }
    
    /**
     * Builds a menu bar in one colour scheme. The background falls back to pink if the colour
     * string cannot be decoded.
     */
    private void createMenuBar() {
        menuBar_ = new JMenuBar();
        menuBar_.setBorder(new BevelBorder(BevelBorder.RAISED));

        //Prepare colors
        Color background = Color.pink;
        Color foreground = Color.white;
        // Get action colour
        try {
            background = Color.decode("#1E90FF");

        } catch (Exception e) {
            stdlog_.warn("", e);
        }
        menuBar_.setBackground(background);
        menuBar_.setForeground(foreground);

        JMenu fileMenu = createFileMenu(background, foreground);
        menuBar_.add(fileMenu);
        // The Visas menu is added only for users in that role.
        if (isVisasRole()){
            JMenu visasMenu = createVisasMenu(background, foreground);
            menuBar_.add(visasMenu);
        }
        view_.setMenuBar(menuBar_);

    }
    
    private boolean isVisasRole(){
        return login_.isUserInRole("visas");
    }

    /**
     * The File menu offers Show Abstract (Ctrl+A), Reset Login and Quit (Ctrl+Q).
     */
    private JMenu createFileMenu(Color background, Color foreground) {
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        menu.setBackground(background);
        menu.setForeground(foreground);

        JMenuItem showAbstractAction = menu.add(new ShowAbstractAction(this, view_, "Show Abstract"));
        showAbstractAction.setMnemonic('A');
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, false);
        showAbstractAction.setAccelerator(keyStroke);
        
        menu.addSeparator();

        // PanelBrowserClosure7 receives this browser twice.
        menu.add(new PanelBrowserClosure7(this, this, "Reset Login"));

        JMenuItem quitAction = menu.add(new PanelBrowserClosure8(this, "Quit"));
        quitAction.setMnemonic('Q');
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK, false);
        quitAction.setAccelerator(keyStroke);

        return menu;
    }
    
    /**
     * The Visas menu holds actions that change a run's telescope/instrument or its program type.
     * Each action receives RUN_ID to find the id column.
     */
    private JMenu createVisasMenu(Color background, Color foreground) {
        JMenu menu = new JMenu("Visas");
        menu.setMnemonic(KeyEvent.VK_V);
        menu.setBackground(background);
        menu.setForeground(foreground);

        JMenuItem changeTelInstrAction = menu.add(new ChangeTelInstrAction(this, view_, "Change Telescope/Instrument", RUN_ID));
        changeTelInstrAction.setMnemonic('I');
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I, Event.CTRL_MASK, false);
        changeTelInstrAction.setAccelerator(keyStroke);

        JMenuItem changeTypeAction = menu.add(new ChangeTypeProgActionPanel(this, view_, "Change Type", RUN_ID));
        changeTypeAction.setMnemonic('T');
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK, false);
        changeTypeAction.setAccelerator(keyStroke);
 

        return menu;
    }

    /**
     * Builds the optional result columns, each driven by a check box that adds its chunk when
     * selected.
     */
    private void buildColumns() {
        DbbSqlOperator op = null;
        String item;
        String label;

        DbbPanel panel2 = new DbbPanel("Selected Columns", 7);

        // If creating the operator fails, op stays null and the PI filter chunk is built without
        // an operator.
        try {
            op = new DbbSqlOperator("=");
        } catch (Exception ex) {
            stdlog_.warn("sql operator = ", ex);
        }

        label = AVG_GRADE;
        item = "av_grade";
        DbbSqlChunk chunk = new DbbSqlChunk(avgsTable, item, label, ((class$org$eso$ohs$phrs$paneltool$GradeType == null) ? (class$org$eso$ohs$phrs$paneltool$GradeType = class$("org.renvivel.ohs.phrs.paneltool.GradeType"))
                : class$org$eso$ohs$phrs$paneltool$GradeType));
        DbbCheckBox check = new DbbCheckBox(label, chunk);
        panel2.addWidget(check);

        label = AVG_TIME;
        item = "av_nights";

        chunk = new DbbSqlChunk(avgsTable, item, label, ((class$org$eso$ohs$phrs$common$DecimalType == null) ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType"))
                : class$org$eso$ohs$phrs$common$DecimalType));

        check = new DbbCheckBox(label, chunk);
        panel2.addWidget(check);

        label = "Req.Time";
        item = "requested_time";

        chunk = new DbbSqlChunk(runsTable, item, label);

        check = new DbbCheckBox(label, chunk);
        panel2.addWidget(check);

        label = SIGMA;
        item = "sigma";
        chunk = new DbbSqlChunk(runsTable, item, label, ((class$org$eso$ohs$phrs$common$DecimalType == null) ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType"))
                : class$org$eso$ohs$phrs$common$DecimalType));
        check = new DbbCheckBox(label, chunk);
        panel2.addWidget(check);

        // The PI check box carries two chunks: the surname column, and a pi_flag condition with
        // the "=" operator and value "0" on the proposers table.
        label = "PI";
        item = "surname_dl";
        chunk = new DbbSqlChunk(usersTable, item, label);
        check = new DbbCheckBox(label, chunk);
        item = "pi_flag";

        DbbSqlChunk piChunk = new DbbSqlChunk(propTable, item, label, op, (class$java$lang$Integer == null) ? (class$java$lang$Integer = class$("java.lang.Integer"))
                : class$java$lang$Integer);
        piChunk.setValue("0");

        check.addSqlChunk(piChunk);

        panel2.addWidget(check);


        label = "Title";
        item = "title";
        chunk = new DbbSqlChunk(progsTable, item, label);
        check = new DbbCheckBox(label, chunk);
        panel2.addWidget(check);

        view_.setColumnsPanel(panel2, BorderLayout.NORTH);

    }

    /**
     * Builds the selection criteria. Panel, subpanel, telescope and type changes notify
     * dbbWidgetAction, which clears stale results.
     */
    private void buildRows(Object[] panels, Object[] subpanels) {
        DbbSqlOperator like_op = null;
        DbbSqlOperator equal_op = null;
        DbbSqlOperator not_equal_op = null;
        DbbSqlOperator in_op = null;
        String item;
        String label;
        DbbSqlChunk chunk;

        DbbPanel panel1 = new DbbPanel("Selection Criteria", 7);

        try {
            equal_op = new DbbSqlOperator("=");
            not_equal_op = new DbbSqlOperator("!=");
            like_op = new DbbSqlOperator("LIKE");
            in_op = new DbbSqlOperator("in");
        } catch (Exception ex) {
            stdlog_.warn("building sql operator  ", ex);
        }

        DbbWidget widget = null;

        label = "Panel";
        item = "panel";
        // Panel is compared with "=", so only one panel is queried at a time.
        chunk = new DbbSqlChunk(progsTable, item, label, equal_op, (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String);

        widget = new DbbComboBox(label, chunk, panels, panels, false);
        widget.setPreferredCharWidth(10);
        panel1.addWidget(widget);
        panelWidget_ = widget;
        panelWidget_.addListener(this);

        label = "Subpanel";
        item = "opc_subpanel";
        chunk = new DbbSqlChunk(progsTable, item, label, equal_op, (class$java$lang$Integer == null) ? (class$java$lang$Integer = class$("java.lang.Integer"))
                : class$java$lang$Integer);

        widget = new DbbComboBox(label, chunk, subpanels, subpanels, false);
        widget.setPreferredCharWidth(10);
        panel1.addWidget(widget);
        opcSubpanelWidget_ = widget;
        opcSubpanelWidget_.addListener(this);

        label = PROGRAM_ID;
        item = "proposalID";
        // Program ID uses LIKE through a pattern text field.
        chunk = new DbbSqlChunk(progsTable, item, label, like_op, (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String);
        widget = new DbbTextFieldPattern(label, chunk);
        widget.setPreferredCharWidth(10);
        panel1.addWidget(widget);

        label = "Observatory";
        item = "observatory";
        String[] tableList = { "" };
        // If the observatory list cannot be read, the combo falls back to a single empty entry.
        try {
            tableList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllObservatory());
        } catch (Exception ex1) {
            stdlog_.warn("observatoryList error ", ex1);
        }

        chunk = new DbbSqlChunk(telescopeTable, item, label, like_op, (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String);
        DbbComboBox cb_observatoryWidget_ = new DbbComboBox(label, chunk, tableList, tableList, true);
        obsCodeW_ = cb_observatoryWidget_;
        panel1.addWidget(obsCodeW_);

        label = "Tel";
        item = "tel_code";
        chunk = new DbbSqlChunk(runsTable, item, label, like_op, (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String);
        
        String[] telescopeList = getTelescopeList();

        telescopeWidget_ = new DbbComboBox(label, chunk, telescopeList, telescopeList, true);
        ((JComboBox) telescopeWidget_.getWidget()).setMaximumRowCount(telescopeList.length);
        telescopeWidget_.setPreferredCharWidth(10);
        panel1.addWidget(telescopeWidget_);
        telescopeWidget_.addListener(this);

        // Listener for observatory
        obsCodeW_.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent e) {
                int period = period_;
                String sql = null;
                String telInstrument = telescopeWidget_.get();
                try {
                    if (obsCodeW_.isEmpty()) {
                        // put all telescopes
                        sql = Phase1SelectStmt.selAllTelInRun(period);
                    } else {
                        // put only telescopes corresponding to selected one
                        sql = Phase1SelectStmt.selAllTelList("(" + String.valueOf(period) + ")", "(" + quoteLiteral(obsCodeW_.get()) + ")");
                    }
                    String[] tableList = DBdataHelper.getInstance().readStringArray(sql);
                    telescopeWidget_.setListDisplayData(tableList, tableList);
                    telescopeWidget_.set(telInstrument);
                } catch (ObjectIOException ex) {
                    stdlog_.error("No telescope entry fund", ex);
                }
            }
        });

        label = PROG_TYPE;
        item = "gto";

        chunk = new DbbSqlChunk(progsTable, item, label, in_op, (class$java$lang$Integer == null) ? (class$java$lang$Integer = class$("java.lang.Integer"))
                : class$java$lang$Integer);

        // The user sees typeDiay_, while the chunk receives the matching typeDbs_ IN list.
        typeWidget_ = new DbbComboBox(label, chunk, typeDiay_, typeDbs_, false);
        ((JComboBox)typeWidget_.getWidget()).addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent event) {
                String value = typeWidget_.get();
                stdlog_.debug("ItemStateChanged: "+value);
                try {
                    // Comparison is against the SQL values, since get returns the stored list, not
                    // the display text.
                    if (value.equals(LARGE_IN) || value.equals(TOO_IN)) doCutoffLine_ = false;
                    else doCutoffLine_ = true;
                } catch (Exception ex2) {
                    stdlog_.warn("chunk creation  ", ex2);
                }
                
            }
            
        });
        panel1.addWidget(typeWidget_);
        
        typeWidget_.set(label);
        typeWidget_.itemStateChanged(null);
        
        
        typeWidget_.addListener(this);

        label = " Leave out ignored";
        item = "ignored";

        chunk = new DbbSqlChunk(progsTable, item, label, not_equal_op, (class$java$lang$Integer == null) ? (class$java$lang$Integer = class$("java.lang.Integer"))
                : class$java$lang$Integer);

        ignoredCheckBox_ = new DbbCheckBox(label, chunk);
        // The filter is applied, then disabled and hidden, so the user can neither see nor clear
        // it.
        ignoredCheckBox_.set("true");
        ignoredCheckBox_.actionPerformed(new ActionEvent(this, 0, null));
        ignoredCheckBox_.setEnabled(false);

        panel1.addWidget(ignoredCheckBox_);
        ignoredCheckBox_.setVisible(false);
        
        label = PERIOD;
        item = "period";

        chunk = new DbbSqlChunk(progsTable, item, label, equal_op, (class$java$lang$Integer == null) ? (class$java$lang$Integer = class$("java.lang.Integer"))
                : class$java$lang$Integer);

        // A single-entry hidden combo fixes the query to period_.
        String labels[] = { String.valueOf(period_) };

        DbbComboBox cb = new DbbComboBox(label, chunk, labels, true);

        panel1.addWidget(cb);
        
        cb.set(String.valueOf(period_));
        cb.itemStateChanged(null);
        
        cb.addListener(this);
        //hide period window
        cb.setVisible(false);

        // Non-visas users cannot see the panel and subpanel combos, but their current values are
        // still used by queries and rank actions.
        if (!isVisasRole()){
            opcSubpanelWidget_.setVisible(false);
            panelWidget_.setVisible(false);
        }
        
        view_.setWherePanel(panel1, BorderLayout.NORTH);
    }

    /**
     * Wraps a value in single quotes and doubles inner quotes, so O'Brien becomes 'O''Brien'. null
     * becomes ''.
     */
    private static String quoteLiteral(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Lists telescopes with runs in period_. On any failure it logs a warning and returns a single
     * empty entry.
     */
    private String[] getTelescopeList(){
        String[] tableList = { "" };

        try {
            tableList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelInRun(period_));

        } catch (Exception ex1) {
            stdlog_.warn("telescope list error ", ex1);

        }
        return tableList;
    }
    
    /**
     * Builds the sort panel. Rank and grade sort by default; id and the two averages are offered
     * as arrow buttons.
     */
    private void buildSort() {
        DbbSqlOperator descending = null;

        // If the operator cannot be created the error is swallowed and the chunks get a null
        // operator.
        try {
            descending = new DbbSqlOperator("descending");
        } catch (Exception ex) {
        }

        String item;
        String label;
        DbbSqlChunk chunk;
        DbbCheckBox check;

        DbbPanel panel = new DbbPanel("Sorting", 1);

        sortPanel_ = panel;
        sortPanel_.setAdjLabelLength(0);

        label = "Rank";
        item = "rank";

        // The rank sort sorts descending on 1/rank, which gives ascending rank for positive
        // values. Ranks 1, 2 and 4 give 1.0, 0.5 and 0.25, so rank 1 comes first.
        chunk = new DbbSqlChunk(runsTable, item, label, descending) {
            /**
             * sorts on the reciprocal of the column value
             */
            public String getColumnSpec() {
                // Produces "1.0/<table>.<column>" from the chunk's table and column.
                return "1.0/" + table_.get() + "." + column_;
            }
        };

        check = new DbbCheckBox(label, chunk);
        rankSort_ = check;
        panel.addWidget(check);

        check.set("true");
        check.actionPerformed(new ActionEvent(this, 0, null));

        label = "Grade";
        item = "grade";
        chunk = new DbbSqlChunk(runsTable, item, label, descending) {
            /**
             * sorts on the reciprocal of the column value
             */
            public String getColumnSpec() {
                // Same reciprocal trick for grade.
                return "1.0/" + table_.get() + "." + column_;
            }
        };

        check = new DbbCheckBox(label, chunk);
        gradeSort_ = check;
        panel.addWidget(check);

        check.set("true");
        check.actionPerformed(new ActionEvent(this, 0, null));

        label = RUN_ID;
        item = "id";

        chunk = new DbbSqlChunk(runsTable, item, label);

        DbbArrowButton arrowButt = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButt);

        label = AVG_GRADE;
        item = "av_grade";

        chunk = new DbbSqlChunk(avgsTable, item, label);

        DbbArrowButton arrowButtGra = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButtGra);

        label = AVG_TIME;
        item = "av_nights";

        chunk = new DbbSqlChunk(avgsTable, item, label);

        DbbArrowButton arrowButt2 = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButt2);

        view_.setSortPanel(panel, BorderLayout.WEST);

    }

    /**
     * Any criterion change clears the detail view and the table, so results of the old criteria
     * are not shown against the new ones.
     */
    public void dbbWidgetAction(DbbWidgetEvent e) {
        // clear detail view
        ((PanelObsRunDetailView) view_.getDetailView()).dismissPanelObsRun();
        view_.getTable().clear();
    }

    /**
     * Loads run details when a row is selected. It skips adjusting events and indices outside the
     * current model.
     */
    private class ListListener implements ListSelectionListener {
        PanelBrowser browser_;

        public ListListener(PanelBrowser b) {
            browser_ = b;
        }

        public void valueChanged(ListSelectionEvent e) {
            stdlog_.debug(" EVENT: " + e);
            // Drag selections fire many adjusting events; only the final one loads details.
            if (e.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            int firstIndex = lsm.getMinSelectionIndex();
            view_.getSelectedRow();
            if (!lsm.isSelectionEmpty()) {
                // Find out which indexes are selected.
                if (firstIndex >= 0) {
                    if (firstIndex < view_.getTable().getModel().getRowCount()) {
                        browser_.diayDetailView();
                    }
                }
            }
        }
    }

    /**
     * Converts the table id into the unique id of a PanelObsRun through Config, fetches the object
     * through OpcDbaseMgr and shows it in the detail view.
     */
    private void diayRun(long runid) {
        PanelObsRun obj = null;
        stdlog_.debug("diay Run " + runid);
        try {
            obj = (PanelObsRun) OpcDbaseMgr.getInstance().getObj(
                    Config.getCfg().tableToUniqueId(runid, (class$org$eso$ohs$dfs$PanelObsRun == null) ? (class$org$eso$ohs$dfs$PanelObsRun = class$("org.renvivel.ohs.dfs.PanelObsRun"))
                            : class$org$eso$ohs$dfs$PanelObsRun), (class$org$eso$ohs$dfs$PanelObsRun == null) ? (class$org$eso$ohs$dfs$PanelObsRun = class$("org.renvivel.ohs.dfs.PanelObsRun"))
                            : class$org$eso$ohs$dfs$PanelObsRun);

            ((PanelObsRunDetailView) view_.getDetailView()).setObject(obj);
            return;

        } catch (Exception ex) {
            // On failure it shows one dialog at a time. The message lists the periods returned by
            // the referee-average query, or says that list could not be read.
            if (notifyErr_) {
                notifyErr_ = false;
                int[] periods = null;
                StringBuffer msg = new StringBuffer();
                msg.append("Run ");
                msg.append(runid);
                msg.append(" not found:");
                try {
                    periods = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selRefereeAvgPeriods());
                    msg.append("\n only rated runs with grade > 0 \n in periods [");
                    for (int k = 0; k < periods.length; k++) {
                        msg.append(periods[k] + " ");
                    }
                    msg.append("] can be retrieved ");
                } catch (Exception exx) {
                    msg.append(" and cannot get period list from DB ");
                }

                stdlog_.warn(msg.toString(), ex);
                JOptionPane.showMessageDialog(null, msg.toString(), "RUN not retrieved", JOptionPane.WARNING_MESSAGE);
                notifyErr_ = true;
            }

        }
    }

    /**
     * Reads the run id from ID_COLUMN of the selected row and loads that run. A negative row means
     * nothing is selected and shows a message.
     */
    public void diayDetailView() {
        long runid;
        int row = view_.getSelectedRow();
        if (row > view_.getRows()) {
            return;
        } else if (row < 0) {
            JOptionPane.showMessageDialog(this, "Row not selected");
            return;
        } else {
            try {
                runid = -1;
                // The cast requires the id cell to be an Integer. Any other value, or null, is
                // caught below and reported as a warning.
                runid = ((Integer) view_.getValueAt(row, ID_COLUMN)).longValue();
                stdlog_.debug("Diaying detail view for run: id = " + runid);
                diayRun(runid);
            } catch (Exception ex) {
                String msg = "Cannot diay detail view from row: " + row;
                JOptionPane.showMessageDialog(null, msg, "Run detail view", JOptionPane.WARNING_MESSAGE);
                stdlog_.warn(msg, ex);
                return;
            }
        }
    }
    
    /**
     * Loads a class by name for the cached Class fields, turning ClassNotFoundException into
     * NoClassDefFoundError.
     */
    static Class class$(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }

    }
    
    /**
     * Class caches filled on first use by the null-check-then-class$ expressions above.
     */
    static Class class$org$eso$ohs$phrs$paneltool$PanelBrowser;

    static Class class$org$eso$ohs$phrs$paneltool$RankType;

    static Class class$org$eso$ohs$phrs$paneltool$GradeType;

    static Class class$org$eso$ohs$phrs$common$DecimalType;

    static Class class$org$eso$ohs$phrs$common$ProposalType;

    static Class class$java$lang$Integer;

    static Class class$java$lang$String;

    static Class class$org$eso$ohs$dfs$PanelObsRun;
}
