/*
 * Builds a Swing frame for browsing observing runs from the Phase-1 database, filtered by panel,
 * subpanel, telescope, programme type and a fixed period. From the browser the user can sort runs,
 * view one run in a detail pane, update or reassign ranks, mark a cutoff line, check that every
 * run is rated, and print the table. The constructor must run its steps in order: tables, then the
 * SQL engine (which also creates the RankUpdater on the same session and records the default
 * column positions in static indices), then the view, the menu, the column, selection and sort
 * panels, and the cutoff manager that needs both the view and the updater. At run time a query
 * started through refreshData ends in queryTerminatedAction, which computes subtotals and, when
 * requested, marks the cutoff. Selecting a row reaches displayDetailView through ListListener, and
 * any change to a selection widget clears the table through dbbWidgetAction.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.BorderLayout;
import java.awt.Color;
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

import org.apache.log4j.Category;
import org.renvivel.ohs.config.PanelToolVersion;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTable;
import org.renvivel.ohs.dbb.client.DbbTableModel;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.DecimalType;
import org.renvivel.ohs.phrs.common.PhrsPrint;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The SQL listener callbacks are implemented here, but only sqlStartAction does any work; the
 * query-terminated callback drives subtotals and the cutoff line, and the widget callback clears
 * stale results when a selection criterion changes.
 */
public class PanelBrowser extends JFrame implements DbbSqlListener, DbbQueryTerminatedListener, DbbWidgetListener {
    static final int
		DEF_PERIOD      = 67;

    /**
     * Starts at DEF_PERIOD, but the constructor overwrites it from configuration with the same
     * fallback. It feeds the hidden period filter, the telescope lists, subtotals, verification
     * and rank updates.
     */
    int                     period_ = DEF_PERIOD;
    private static Category stdlog_ = Category.getInstance(PanelBrowser.class);
    /**
     * These table handles are created in buildTables and then shared by every chunk and join
     * condition, so they must exist before setSqlDefaults, buildColumns, buildRows and buildSort
     * run.
     */
    DbbSqlTable             progsTable;
    DbbSqlTable             runsTable;
    DbbSqlTable             usersTable;
    DbbSqlTable             avgsTable;
    DbbSqlTable             telescopeTable;
    DbbSqlTable             propTable;

    public static String    RMI_SERVER_URL = "";
    DbbSqlEngine            engine_;
    DbbView                 view_;
    private
    DbbSpinnerInt           periodWidget_ = null;
    private
    DbbCheckBox             largeWidget_ = null;
    private
    DbbComboBox             typeWidget_ = null;

    private
    RankUpdater             rankUpdater_;
    private
    CutoffLineManager       cutoffMgr_;

    private
    JButton                 rankUpdateButton_;
    private
    JButton                 cutoffButton_;
    private
    DbbWidget               panelWidget_;
    private
    DbbWidget               obsCodeW_;
    private
    DbbWidget               opcSubpanelWidget_;
    private
    DbbComboBox             telescopeWidget_;
    private
    ListListener            listListener_;


    /**
     * Cleared by the programme-type combo for the Large and ToO choices, so a cutoff is only
     * marked for the Normal + GTO selection.
     */
    private boolean doCutoffLine_ = true;

    /**
     * One-shot request set by showCutoffLine and consumed by the next queryTerminatedAction, so
     * only the query it triggers marks the cutoff.
     */
    private boolean showCutoff_ = false;
    private String noCutoffMsg = "No cutoff line defined in this mode";


    protected static boolean REMOTE = false;

    /**
     * Guards the error dialog in displayRun. The flag is false while the dialog is open and the
     * selection is being cleared, so a failure reached during that window does not open a second
     * dialog.
     */
    private
    boolean                 notifyErr_ = true;
    /**
     * Positions in the result table of the default columns, assigned in setSqlDefaults in the
     * order the chunks are registered: ID 0, RANK 1, GRADE 2, TIME 3, OBSMODE 4, SUBTOTAL 5,
     * PROPOSALID 6, RUNDESC 7, TYPE 8, TELESCOPE 9, INSTRUMENT 10. Being static, they are shared
     * by every instance.
     */
    public static int       ID_COLUMN;
    public static int       PROPOSALID_COLUMN;
    public static int       RUNDESC_COLUMN;
    public static int       TYPE_COLUMN;
    public static int       TELESCOPE_COLUMN;
    public static int       INSTRUMENT_COLUMN;
    public static int       RANK_COLUMN;
    public static int       GRADE_COLUMN;
    public static int       TIME_COLUMN;
    public static int       OBSMODE_COLUMN;
    public static int       SUBTOTAL_COLUMN;
    public static final String
				    PERIOD = "period";
    /**
     * These labels are used both as column titles and as the lookup names for columns, as in
     * getColIdFromName(SIGMA), so renaming one changes both.
     */
    public static final String
				    PROGRAM_ID = "Prog. ID";
    public static final String
				    TELESCOPE = "Tel";
    public static final String
				    PROG_TYPE = "Prog. Type";
    public static final String
				    AVG_GRADE = "Avg. Grade";
    public static final String
				    AVG_TIME = "Avg. Time";
    public static final String
				    SIGMA = "Sigma";

    /**
     * Used only by printTable to stamp the printed header with the current time.
     */
    private final static SimpleDateFormat dateFmt_ =
		new SimpleDateFormat("dd MMM yyyy - HH:mm:ss (zzzz)");

    private
    PanelObsRunDetailView   detail_view_;
    private
    JMenuBar                menuBar_;

    private
    DbbCheckBox             rankSort_ = null;
    private
    DbbCheckBox             gradeSort_ = null;

    private
    DbbCheckBox             ignoredCheckBox_ = null;

    private
    DbbPanel                sortPanel_ = null;

    /**
     * Set together with doCutoffLine_ by the programme-type listener and passed to the rank
     * updater in updateRank and reassignRank.
     */
    private boolean keyProgrammes_ = false;
    private boolean tooProgrammes_ = false;




    /*
	Creates a new PanelBrowser object.
    */
    public
    PanelBrowser (Object[]        panelChoices,
		    Object[]        subpanelChoices) {

	OHSConfig config = OHSConfig.getInstance();

	// The config key falls back to the same value as DEF_PERIOD. It must be read before buildRows,
	// which uses period_ for the telescope list and the hidden period filter.
	period_=config.getInteger("phrs.paneltool.period",67);

	// The tables must exist before buildSqlEngine, whose setSqlDefaults builds chunks and joins on
	// them.
	buildTables();

	// Creates engine_ and rankUpdater_. Any failure here is only logged, so both can stay null and
	// the later steps that use them would then fail.
	buildSqlEngine();

	// The view wraps engine_, so it has to be created after buildSqlEngine.
	view_ = new DbbView(engine_);

	view_.hideResetButton();

	view_.hideSortButton();

	// The menu is installed on view_, so this must follow the view's creation.
	createMenuBar();


	buildColumns();

	// buildRows assigns panelWidget_, opcSubpanelWidget_, telescopeWidget_, typeWidget_ and
	// ignoredCheckBox_, which later code in this constructor and the action methods dereference.
	buildRows(panelChoices, subpanelChoices);

	buildSort();


	// Needs rankUpdater_ from buildSqlEngine as well as the view, so it comes after both.
	cutoffMgr_ = new CutoffLineManager(view_, rankUpdater_);


	//DETAIL VIEW -------------
	detail_view_ = new PanelObsRunDetailView("Observing Run",
						 new PanelObsRunView());
	// The detail view gets references to both the view and this browser. The view then shows it in
	// its south area and returns it through getDetailView.
	detail_view_.setDbbView(view_);
	detail_view_.setBrowser(this);
	view_.setDetailView(detail_view_, "South");


	// One listener instance is kept so that disableSelection can detach and reattach the same
	// object.
	listListener_ = new ListListener(this);
	view_.addListSelectionListener(listListener_);

	getContentPane().add(view_);


	//PRINT FRONTEND
	JButton printButton = new JButton("Print");
	printButton.setMnemonic('P');


	// The same listener instance serves the button and the Ctrl-P shortcut, so both paths run
	// printTable.
	ActionListener Pl =
	     new ActionListener() {
	     public void actionPerformed(ActionEvent ae) {printTable();}
	};

	printButton.addActionListener(Pl);


	view_.addSummaryButton(printButton);

	printButton.setMnemonic(KeyEvent.VK_P);


        //keyboard ctrl-P
        view_.registerKeyboardAction(
              Pl,
              KeyStroke.getKeyStroke(KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK),
              JComponent.WHEN_IN_FOCUSED_WINDOW);


	//UPDATE RANK FRONTEND

	rankUpdateButton_ = new JButton("Update Rank");


	ActionListener ur =
	     new ActionListener() {
	     public void actionPerformed(ActionEvent ae){updateRank();}
	};

	rankUpdateButton_.addActionListener(ur);

	view_.addSummaryButton(rankUpdateButton_);

	rankUpdateButton_.setMnemonic(KeyEvent.VK_U);

	//keyboard ctrl-U
        view_.registerKeyboardAction(
              ur,
              KeyStroke.getKeyStroke(KeyEvent.VK_U, java.awt.event.InputEvent.CTRL_MASK),
              JComponent.WHEN_IN_FOCUSED_WINDOW);



	//CUTOFF LINE FRONTEND

	cutoffButton_ = new JButton("Cutoff Line");

	ActionListener cl =
	    new ActionListener() {
	    public void actionPerformed(ActionEvent ae){showCutoffLine();}
	};

	cutoffButton_.addActionListener(cl);

	view_.addSummaryButton(cutoffButton_);

	cutoffButton_.setMnemonic(KeyEvent.VK_L);


	//keyboard ctrl-L
	view_.registerKeyboardAction(
	      cl,
	      KeyStroke.getKeyStroke(KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_MASK),
	      JComponent.WHEN_IN_FOCUSED_WINDOW);



	//VERIFY FRONTEND
	JButton verifyButton = new JButton("Verify");

	ActionListener vl =
	    new ActionListener() {
	    public void actionPerformed(ActionEvent ae){verify();}
	};



	verifyButton.addActionListener(vl);

	view_.addSummaryButton(verifyButton);

	verifyButton.setMnemonic(KeyEvent.VK_V);


	//keyboard ctrl-V
	view_.registerKeyboardAction(
	      vl,
	      KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_MASK),
	      JComponent.WHEN_IN_FOCUSED_WINDOW);


	// The title shows the tool version, the database server, the Phase-1 database name and the
	// active period.
	setTitle("Panel Tool V."+PanelToolVersion.getVersion()+
		" - "+
		config.getValue("phrs.database.server")+
		":"+
		config.getValue("phrs.phase1.database")+
		" Period: "+period_);

	// Hides the column titled "period", the title given to the hidden period filter chunk in
	// buildRows; its value is fixed by that filter.
	view_.getTable().hideColumn("period");

	// pack sizes the frame to its components before it is shown.
	pack();

	setVisible(true);

        stdlog_.debug("ID column: "+ID_COLUMN);

        stdlog_.debug("PROPOSALID column: "+PROPOSALID_COLUMN);
        stdlog_.debug("RUNDESC column: "+RUNDESC_COLUMN);

	stdlog_.debug("TIME column: "+TIME_COLUMN);
	stdlog_.debug("OBSMODE column: "+OBSMODE_COLUMN);
	stdlog_.debug("SUBTOTAL column: "+SUBTOTAL_COLUMN);


	// Keeps the on-screen column order fixed, matching the static column indices used by
	// reassignRank and displayDetailView.
	view_.getTable().setReorderingAllowed(false);


	// Registers for query completion, which is where subtotals and the cutoff line are computed.
	view_.addQueryTerminatedListener(this);

	// Events from the summary buttons also reach dbbWidgetAction.
	view_.getSummaryButtons().addListener(this);

	// Setting the value and then firing actionPerformed is the pattern used throughout to make a
	// Dbb checkbox apply its chunk; this re-applies the hidden "leave out ignored" filter once the
	// view is complete.
	ignoredCheckBox_.set("true");

	ignoredCheckBox_.actionPerformed(new ActionEvent(this,0,null));


	// Header clicks cannot reorder rows, so ordering comes only from the sort panel, where rank
	// and grade are re-enabled on each refresh.
	view_.getTable().enableHeaderSorting(false);


	addWindowListener(new PanelBrowserClosure5(this));

    }


//---------------------------------------------------------------------------

    /*
         Refresh data and all the components of the Panel Tool GUI
    */

    public synchronized void refreshData() {

	// Resets every sort widget, then re-enables rank and grade, so each refresh restores the
	// default ordering whatever the user chose before.
	sortPanel_.reset();

	rankSort_.set("true");

	rankSort_.actionPerformed(new ActionEvent(this,0,null));

	gradeSort_.set("true");

	gradeSort_.actionPerformed(new ActionEvent(this,0,null));


	// Starts the query with a null event; its completion is reported through
	// queryTerminatedAction.
	view_.sqlStartAction(null);

    }



//---------------------------------------------------------------------------

    public void sqlStartAction(DbbQueryStarted event){

        stdlog_.debug("**********\n|||||||\n********");

	// A new query replaces the rows, so the run shown in the detail pane is dismissed when a query
	// starts.
	detail_view_.dismissPanelObsRun();

    }


//---------------------------------------------------------------------------
    public void sqlCountAction(DbbCountStarted event){
    }

    public void sqlStopAction(DbbQueryStopped event){
    }

    public void sqlResetAction(DbbQueryReset event){
    }

//---------------------------------------------------------------------------

    public void queryTerminatedAction(DbbQueryTerminated event){


	// The current panel, subpanel and telescope selections are passed to the cutoff manager before
	// it computes anything, because the user may have changed them since the last query.
	String panel = panelWidget_.get();

	String subpanel = opcSubpanelWidget_.get();

	String tel = telescopeWidget_.get();

	cutoffMgr_.setPanel(panel,subpanel,tel);

	stdlog_.debug("query terminated action");

        // Subtotals are computed for the configured period over the rows the query just returned.
        cutoffMgr_.calculateSubtotal(period_);


	cutoffMgr_.addTimeUnit();

	// A cutoff is marked only when showCutoffLine asked for it and the programme type is Normal +
	// GTO, since doCutoffLine_ is false for Large and ToO.
	if (showCutoff_ && doCutoffLine_) {

		// the selection listener is detached while the cutoff is marked
		disableSelection(true);

		cutoffMgr_.mark();

		disableSelection(false);

		// Clears the one-shot request so that later refreshes, such as the one after a rank
		// update, do not mark again unless asked.
		showCutoff_ = false;

	}

	// Dismisses the detail pane again once the results are in.
	detail_view_.dismissPanelObsRun();

    }

//---------------------------------------------------------------------------
    private void disableSelection(boolean enable) {

	// The parameter is reversed from its name: true detaches listListener_ and false reattaches
	// it. Calls must be paired, because an unpaired false would register the listener a second
	// time.
	ListSelectionModel selectionModel =
	     view_.getTable().getTable().getSelectionModel();

	if (enable)
		selectionModel.removeListSelectionListener(listListener_);
	else
		selectionModel.addListSelectionListener(listListener_);
    }



//---------------------------------------------------------------------------
    public void verify() {



	String panel = panelWidget_.get();

	String  opcSubpanelStr = opcSubpanelWidget_.get();

	int  opcSubpanel = 0;

	// The subpanel combo holds text. If nothing usable is selected (for example an empty value),
	// parseInt throws, the user is warned, and verification stops.
	try{

	    opcSubpanel = Integer.parseInt(opcSubpanelStr);

	} catch(Exception e) {

	    String mes = "Subpanel wrong selection: "+
			 "value is \""+opcSubpanelStr+"\" ";

	    JOptionPane.showMessageDialog(null, mes, "Warning", JOptionPane.WARNING_MESSAGE);

	    return;
	}


	// The updater returns a text listing the runs still unrated for this panel, subpanel and
	// period; an empty string means every run has a grade.
	String result = rankUpdater_.verify(panel, opcSubpanel, period_);

	// For example, a non-empty result is shown in a warning dialog after the panel and subpanel,
	// while "" takes the informational branch.
	if (result.length()>0) {
	   String mess = "Panel:"+panel+" OpcSubpanel:"+opcSubpanel+"; "+
			"All types of Observing Runs \n"+
			 "Observing Runs still to be rated:\n\n"+
			 result;
	   JOptionPane.showMessageDialog(null, mess, "Verify Result",
					 JOptionPane.WARNING_MESSAGE);
	} else {

	    String mess = "All the Observing Runs have been rated";
	    JOptionPane.showMessageDialog(null, mess, "Verify Result",
					   JOptionPane.INFORMATION_MESSAGE);

	}

    }


//---------------------------------------------------------------------------

    public
    void                  showCutoffLine(){

        // A cutoff line provided the user has selected panel, subpanel and telescope

	String panel = panelWidget_.get();

	// The panel, subpanel and telescope are pushed to the cutoff manager before the check, so the
	// check sees the current choices.
	String subpanel = opcSubpanelWidget_.get();

	String telescope = telescopeWidget_.get();

	cutoffMgr_.setPanel(panel,subpanel,telescope);

	String mess="Cannot display Cutoff Line:Select PANEL, OPC SUBPANEL and TELESCOPE ";


	// checkCutoffConditions receives the message text and returns false when the selection is
	// incomplete; in that case nothing is requested or refreshed.
	if(!(cutoffMgr_.checkCutoffConditions(mess)))
		 return;

	// The cutoff is not drawn here: the flag is read when the query started by refreshData
	// terminates.
	showCutoff_ = true;

	refreshData();

    }


//---------------------------------------------------------------------------

    public void printTable() {

	// The view supplies the table as plain text, and this method prepends a header to it.
	String tableStr = view_.printTable();

	//Add header text: panel, subpanel, date of printing and cutoff line (if
	//there is one)

	String headerStr;

	String panel = panelWidget_.get();

	String  opcSubpanelStr = opcSubpanelWidget_.get();

	String telescope = telescopeWidget_.get();

	// -1 means no cutoff. It stays that way if the subpanel is not a number or the updater throws,
	// and in both cases the failure is only logged and the cutoff line is left out of the header.
	int  cutoffLine = -1;

	try{

	    int  opcSubpanel = Integer.parseInt(opcSubpanelStr);

	    cutoffLine = rankUpdater_.getCutoffLine(panel, opcSubpanel, telescope);


	} catch(Exception e) {

	    stdlog_.warn("No cutoff");

	}

	Date date = new Date(System.currentTimeMillis());

	String now_str = dateFmt_.format(date);


	// The panel and subpanel are joined without a separator, so panel "A" with subpanel "2" prints
	// as "A2".
	headerStr = "PANEL:     "+panel+opcSubpanelStr+"\n"+
		    "TELESCOPE: "+telescope+"\n"+
		    "DATE:      "+now_str;

	// Only a positive cutoff is printed; 0 and the -1 sentinel are both omitted.
	if(cutoffLine > 0)
	     headerStr += "\nCUTOFF value:      "+cutoffLine+" nights";

	tableStr = headerStr+"\n\n"+tableStr;


	stdlog_.debug(tableStr);

	// A fixed-width 8-point font in landscape keeps the columns of the text table aligned on
	// paper.
	PhrsPrint.setFonts(new Font("courier",  Font.PLAIN, 8));

	PhrsPrint.setPortrait(false);

	PhrsPrint.print(this, tableStr);


    }


    public void updateRank() {

	stdlog_.debug("BEGIN: Update rank");

	// The telescope comes from the run currently in the detail pane, falling back to the telescope
	// combo when the run has none.
	PanelObsRun selected_run =
	     (PanelObsRun)((PanelObsRunDetailView)(view_.getDetailView())).getObject();

	String panel = panelWidget_.get();

	String opcSubpanelStr = opcSubpanelWidget_.get();

	String telescope = selected_run.getTelescope();

	if ((telescope==null)||telescope.equals(""))
		    telescope = telescopeWidget_.get();

	int  opcSubpanel = 0;

	try{

	    // A subpanel that is not a number aborts the update with a warning, before the updater is
	    // configured.
	    opcSubpanel = Integer.parseInt(opcSubpanelStr);

	} catch(Exception e) {

	    String mes = "Subpanel wrong selection: "+
			 "value is \""+opcSubpanelStr+"\" ";

	    JOptionPane.showMessageDialog(null, mes, "Warning", JOptionPane.WARNING_MESSAGE);

	    return;
	}


	// The updater is configured with the current selection and the programme-type flags before the
	// telescope check, so it holds these values even when no update runs.
	rankUpdater_.setRankUpdaterInternal(period_,panel,opcSubpanel, telescope, keyProgrammes_, tooProgrammes_);


	// Without a telescope the user is warned and no ranks are computed, but the refresh below
	// still runs.
	if ((telescope==null)||telescope.equals(""))

	    JOptionPane.showMessageDialog(null, "No telescope selected", "Warning",
						    JOptionPane.WARNING_MESSAGE);
	else {
	    rankUpdater_.startUpdateRank();

	}


	// Re-queries so the table shows the ranks just written.
	refreshData();


	stdlog_.debug("END: Update rank");


    }


    /**
     * Writes the new rank and grade for one run through the updater, then patches the selected row
     * in place instead of re-querying. It resolves the telescope and subpanel the same way as
     * updateRank.
     */
    public void reassignRank(long id, int orig_rank, int new_rank,
			     float orig_grade, float new_grade) {


	PanelObsRun selected_run =
	     (PanelObsRun)((PanelObsRunDetailView)(view_.getDetailView())).getObject();

	String panel = panelWidget_.get();

	String  opcSubpanelStr = opcSubpanelWidget_.get();

	String telescope = selected_run.getTelescope();

	if ((telescope==null)||telescope.equals(""))
		    telescope = telescopeWidget_.get();

	int  opcSubpanel = 0;


	try{

	    opcSubpanel = Integer.parseInt(opcSubpanelStr);

	} catch(Exception e) {

	    String mes = "Subpanel wrong selection: "+
			 "value is \""+opcSubpanelStr+"\" ";

	    JOptionPane.showMessageDialog(null, mes, "Warning", JOptionPane.WARNING_MESSAGE);

	    return;
	}



	rankUpdater_.setRankUpdaterInternal(period_,panel,opcSubpanel, telescope, keyProgrammes_, tooProgrammes_);


	// When no telescope can be resolved, nothing is written and the table is left as it is.
	if ((telescope!=null)&&!telescope.equals("")) {

	    rankUpdater_.reassignRank(id,orig_rank, new_rank, orig_grade, new_grade);
	    stdlog_.debug(" run "+id+" old rank "+orig_rank+" new rank "+new_rank);


	    DbbTable table = view_.getTable();



	    int selectedRow = view_.getSelectedRow();


	    // If no row is selected, the edited row cannot be found, so the whole table is re-queried
	    // instead.
	    if (selectedRow < 0) {

		JOptionPane.showMessageDialog(this, "No rows selected, refresh all table");
		refreshData();

	    } else {


		stdlog_.debug("set new rank "+new_rank+" and new grade "+new_grade+" to table ");

		DbbTableModel tm = (DbbTableModel)table.getTableModel();


		// The row is patched through the model using the fixed column indices from setSqlDefaults.
		tm.setValueAt(new Integer(new_rank),selectedRow,RANK_COLUMN);

		// The grade is shown as an integer ten times its value, so a new grade of 2.5 is stored in
		// the cell as 25.
		int new_intGrade = Math.round(new_grade*10f);

		tm.setValueAt(new Integer(new_intGrade),selectedRow,GRADE_COLUMN);

		int nights = Math.round(selected_run.getNights());

		// The time cell is refreshed from the run object's nights as a Float, unlike rank and
		// grade.
		tm.setValueAt(new Float(selected_run.getNights()),selectedRow,TIME_COLUMN);

		tm.setValueAt(selected_run.getObsMode(),selectedRow,OBSMODE_COLUMN);

		// The Sigma column exists only when its checkbox in the columns panel is ticked; otherwise
		// the lookup gives -1 and the cell is skipped.
		int column = view_.getTable().getColIdFromName(SIGMA);

		if (column!=-1) {
			// Sigma is scaled by ten and rounded like the grade, so 0.8 becomes 8.
			int sigma = Math.round(selected_run.getSigma()*10f);
			tm.setValueAt(new Integer(sigma), selectedRow, column);
		}



	    }


	}

    }


//---------------------------------------------------------------------------

    /**
     *	Sets the panel combo box to be the given panel.
     */
    public
    void                  setPanel(String newPanel){
        // Calling itemStateChanged with null after set makes the combo apply the new value to its
        // chunk, the same way a user selection would.
        panelWidget_.set(newPanel);
        ((DbbComboBox)(panelWidget_)).itemStateChanged(null);
    }

    /**
     *	Sets the subpanel combo box to be the given subpanel.
     */
    public
    void                  setSubPanel(String newSubPanel){
        // Uses the same set-then-notify pattern as setPanel, for the subpanel combo.
        opcSubpanelWidget_.set(newSubPanel);
        ((DbbComboBox)(opcSubpanelWidget_)).itemStateChanged(null);
    }


    /**
     *	Displays a message in the PanelBrowser's status area.
     */
    public
    void                  setMessage(String message){
        view_.setMessage(message);
    }


//---------------------------------------------------------------------------

    private
    void                  buildSqlEngine(){
	try{

	    OHSConfig config = OHSConfig.getInstance();

	    // The JDBC URL is built as driver:server/database from three config values.
	    String jdbcUrl = config.getValue("phrs.database.driver")+":"+
			     config.getValue("phrs.database.server")+"/"+
			     config.getValue("phrs.phase1.database");

	    // The stored password is passed through Encrypt.deCrypt before the session is opened.
	    DbbSession con = new DbbSession(
				    jdbcUrl,
				    config.getValue("phrs.database.server"),
				    config.getValue("phrs.database.userid"),
				    Encrypt.deCrypt(config.getValue("phrs.database.password")));


	    engine_ = new DbbSqlEngineImpl(con, false);
	    // The rank updater shares the engine's session, so both work against the same connection.
	    rankUpdater_ = new RankUpdater(con);

	    // Registers the default columns and joins; it throws on failure, and that failure lands in
	    // the catch below.
	    setSqlDefaults();

	    stdlog_.debug("DEBUG: After building sql defaults");

	}catch(Exception e){
	    // Errors are only logged, leaving engine_ or rankUpdater_ unset for whatever step failed.
	    stdlog_.warn("", e);
	}
    }


    private
    void                  buildTables(){

	stdlog_.debug("buildTables");

	String dbName = OHSConfig.getInstance().getValue("phrs.phase1.database");

	// All six tables are in the configured Phase-1 database and are built with an empty second
	// argument.
	runsTable   = new DbbSqlTable(
			dbName,
			"",
			"obs_runs");

	progsTable  = new DbbSqlTable(
			dbName,
			"",
                        "obs_programmes");

	usersTable  = new DbbSqlTable(
			dbName,
			"",
			"eso_users");

	avgsTable   = new DbbSqlTable(
			dbName,
			"",
			"referee_avg");


	propTable   = new DbbSqlTable(
			dbName,
			"",
                        "proposed");


	telescopeTable = new DbbSqlTable(
			dbName,
			"",
                        "opc_telescopes");

    }


    private
    void                  setSqlDefaults() throws Exception {

	DbbSqlChunk     chunk     = null;
	// colspec counts the registered columns, so each index constant records the position its chunk
	// takes in the default column list. Reordering these blocks shifts every index after the
	// change.
	int             colspec   = 0;

	//ID
	chunk = new DbbSqlChunk(runsTable,
				"id",
				"ID");

	engine_.addDefaultColumnsChunk(chunk);

	ID_COLUMN = colspec++;



	//RANK

	chunk = new DbbSqlChunk(runsTable,
				"rank",
				"Rank",
				RankType.class);

	engine_.addDefaultColumnsChunk(chunk);

	RANK_COLUMN = colspec++;


	//GRADE
	chunk = new DbbSqlChunk(runsTable,
				"grade",
				"Grade",
				GradeType.class);

	engine_.addDefaultColumnsChunk(chunk);

	GRADE_COLUMN = colspec++;


	//TIME

	chunk = new DbbSqlChunk(runsTable,
				"assigned_time",
				"Time",
				DecimalType.class);

	engine_.addDefaultColumnsChunk(chunk);

	TIME_COLUMN = colspec++;



	//OBSERVATION MODE

	chunk = new DbbSqlChunk(runsTable,
				"obs_mode",
				"");

	engine_.addDefaultColumnsChunk(chunk);

	OBSMODE_COLUMN = colspec++;


	//SUBTOTAL

	//not attached to a column in db
	SUBTOTAL_COLUMN = colspec ++;


	//PROPOSAL_ID

	chunk = new DbbSqlChunk(progsTable,
				"proposalID",
				PROGRAM_ID);

	engine_.addDefaultColumnsChunk(chunk);

	PROPOSALID_COLUMN = colspec++;



	//RUN_DESC
	chunk = new DbbSqlChunk(runsTable,
				"run_desc",
				"-");

	engine_.addDefaultColumnsChunk(chunk);

	RUNDESC_COLUMN = colspec++;


	//GTO

	chunk = new DbbSqlChunk(progsTable,
				"gto",
				PROG_TYPE,
				ProposalType.class);

	engine_.addDefaultColumnsChunk(chunk);

	TYPE_COLUMN = colspec++;



	//TEL (TELESCOPE)

	chunk = new DbbSqlChunk(runsTable,
				"tel_code",
				TELESCOPE);

	engine_.addDefaultColumnsChunk(chunk);

	TELESCOPE_COLUMN = colspec++;


	//INST
	chunk = new DbbSqlChunk(runsTable,
				"inst_code",
				"Inst");

	engine_.addDefaultColumnsChunk(chunk);

	INSTRUMENT_COLUMN = colspec++;



	// Five join conditions tie the tables together: runs and proposed to programmes, telescopes to
	// runs by code, proposed to users, and referee averages to runs by run id.
	engine_.addJoinCondition(runsTable,         "programme_id",
				 progsTable, "id");

	engine_.addJoinCondition(propTable,         "programme_id",
				 progsTable, "id");


	engine_.addJoinCondition(telescopeTable,    "code",
				 runsTable, "tel_code");


	engine_.addJoinCondition(propTable,         "user_id",
				 usersTable, "id");

	engine_.addJoinCondition(avgsTable,         "run_id",
				 runsTable, "id");
    }


//---------------------------------------------------------------------------

    private
    void                  createMenuBar(){

        menuBar_ = new JMenuBar();

        menuBar_.setBorder(new BevelBorder(BevelBorder.RAISED));

	// These defaults stay in place if decoding the configured colour fails, because the exception
	// is only logged.
	Color bgColor = Color.pink;
	Color fgColor = Color.white;

	try {
	    bgColor = Color.decode("#1e90ff");
	}
	catch(Exception e) {

	    stdlog_.warn("",e);
	}

	menuBar_.setBackground(bgColor);
	menuBar_.setForeground(fgColor);

        JMenu   menu    = new JMenu("File");

	menu.setMnemonic('F');

	menu.setBackground(bgColor);
	menu.setForeground(fgColor);


        // The Quit item's action is a separate class that receives this frame; Ctrl-Q is set as
        // its accelerator below.
        JMenuItem  item    = menu.add(new PanelBrowserClosure6(this, "Quit"));

	item.setMnemonic('Q');

	// Ctrl-Q
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				java.awt.event.InputEvent.CTRL_MASK,false));


	menuBar_.add(menu);

    // The menu bar is given to the view rather than to the frame, which is why view_ must exist
    // before this runs.
    view_.setMenuBar(menuBar_);

    }


//---------------------------------------------------------------------------

    private
    void                  buildColumns(){
        String  emptyString = "";
        String  alias = emptyString;

        DbbPanel   columnsPanel = new DbbPanel("Selected Columns", 7);
        DbbWidget  widget;
        DbbSqlChunk     chunk;

	// Although the variable is named inOp, this operator is "=". If creating it fails, the failure
	// is logged and the operator stays null.
	DbbSqlOperator inOp = null;

	try {
	    inOp = new DbbSqlOperator("=");
	}
	catch (Exception e) {
	    stdlog_.warn("sql operator = ", e);
	}

        // Each checkbox adds an optional column to the query; the chunk title doubles as the
        // column name later looked up by title.
        widget = new DbbCheckBox(AVG_GRADE,
				 chunk = new DbbSqlChunk(avgsTable,
							 "av_grade",
							 AVG_GRADE,
							 GradeType.class));

	columnsPanel.addWidget(widget);

        widget = new DbbCheckBox(AVG_TIME,
				 chunk = new DbbSqlChunk(avgsTable,
							 "av_nights",
							 AVG_TIME,
							 DecimalType.class));

	columnsPanel.addWidget(widget);

        widget = new DbbCheckBox("Req.Time",
				 chunk = new DbbSqlChunk(runsTable,
							 "requested_time",
							 "Req.Time"));

  	columnsPanel.addWidget(widget);

	widget = new DbbCheckBox(SIGMA,
				 chunk = new DbbSqlChunk(runsTable,
							 "sigma",
							 SIGMA,
							 DecimalType.class));

  	columnsPanel.addWidget(widget);



        widget = new DbbCheckBox("PI",
				 chunk = new DbbSqlChunk(usersTable,
							 "surname_dl",
							 "PI"));

	// The PI checkbox carries a second chunk comparing proposed.pi_flag with "=" against 0, so
	// ticking it adds this condition together with the surname column.
	chunk = new DbbSqlChunk(propTable,
				"pi_flag",
				"PI",
				inOp,
				Integer.class);

	chunk.setValue("0");

        ((DbbCheckBox) widget).addSqlChunk(chunk);

 	columnsPanel.addWidget(widget);

        widget = new DbbCheckBox("Title",
				 chunk = new DbbSqlChunk(progsTable,
							 "title",
							 "Title"));


	columnsPanel.addWidget(widget);



        view_.setColumnsPanel(columnsPanel, BorderLayout.NORTH);
    }




//---------------------------------------------------------------------------

    private
    void                  buildRows(Object[]   panelChoices,
				    Object[]   subpanelChoices){

        DbbWidget       widget = null;
        DbbWidget       panelCombo = null;
        DbbWidget       subpanelCombo = null;
        DbbPanel        wherePanel;
        String          emptyString = "";
        String          alias = emptyString;
        DbbSqlChunk     chunk = null;
        DbbSqlOperator  eqOp = null;
        DbbSqlOperator  likeOp = null;
        DbbSqlOperator  neqOp = null;
        DbbSqlOperator  lteOp = null;
        DbbSqlOperator  gteOp = null;
        DbbSqlOperator  inOp = null;

        wherePanel = new DbbPanel("Selection Criteria", 7);


        // If any operator fails to build, the failure is logged and the operators not yet created
        // stay null.
        try{
	    eqOp = new DbbSqlOperator("=");
	    neqOp = new DbbSqlOperator("!=");
	    likeOp = new DbbSqlOperator("LIKE");
	    inOp= new DbbSqlOperator("in");
	    lteOp = new DbbSqlOperator("<=");
	    gteOp = new DbbSqlOperator(">=");
	}
	catch(Exception e) {
	    stdlog_.warn( "building sql operator  ", e);
	}


        // Panel

        chunk = new DbbSqlChunk(progsTable,
                                "panel",
                                "Panel",
				eqOp,
				String.class);




	//Default panel code setting

        widget = new  DbbComboBox("Panel",
				     chunk,
				     panelChoices,
				     panelChoices,
				     false);



	widget.setPreferredCharWidth(10);

	wherePanel.addWidget(widget);


	panelWidget_ = widget;


	// Registering this frame means a change of panel reaches dbbWidgetAction, which clears the
	// table until the next query.
	panelWidget_.addListener(this);


        // Subpanel

        chunk = new DbbSqlChunk(progsTable,
                                "opc_subpanel",
                                "Subpanel",
				eqOp,
				Integer.class);


        widget = new DbbComboBox("Subpanel",
				     chunk,
				     subpanelChoices,
				     subpanelChoices,
				     false);



	widget.setPreferredCharWidth(10);

	wherePanel.addWidget(widget);

	opcSubpanelWidget_ = widget;

	opcSubpanelWidget_.addListener(this);

        // PROPOSAL_ID

        chunk = new DbbSqlChunk(progsTable,
				"proposalID",
				PROGRAM_ID,
				likeOp,
				String.class);

	// The programme ID field matches with LIKE rather than equality.
	widget = new OHSDbbTextField("Prog. ID", chunk);
	widget.setPreferredCharWidth(10);
	wherePanel.addWidget(widget);

	// Observatory

        chunk = new DbbSqlChunk(telescopeTable,
                                "observatory",
                                "Observatory",
                                likeOp,
				String.class);


	// Falls back to a single empty entry if the observatory query fails.
	Object[] listData = {""};

	try{
	    listData = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllObservatory());

	}catch(Exception e){
	    stdlog_.warn( "observatoryList error ", e);
	}

	widget = new  DbbComboBox("Observatory",
				  chunk,
				  listData,
				  listData,
				  true);

	wherePanel.addWidget(widget);

	obsCodeW_ = widget;



        //TELESCOPE

        chunk = new DbbSqlChunk(runsTable,
                                "tel_code",
                                TELESCOPE,
				likeOp,
				String.class);

	// The same fallback, one empty entry, is used if the telescope query fails.
	listData = new String[1];

	listData[0] = "";

	try{
	    listData = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelInRun(period_));
	}catch(Exception e){
	    stdlog_.warn("telescope list error ",e);
	}

	widget = new  DbbComboBox("Tel", chunk, listData, listData, true);


	((JComboBox)widget.getWidget()).setMaximumRowCount(listData.length);



	widget.setPreferredCharWidth(10);

	wherePanel.addWidget(widget);

	telescopeWidget_ = (DbbComboBox) widget;

	telescopeWidget_.addListener(this);


	// refill the telescope list when the observatory changes
	obsCodeW_.addListener( new DbbWidgetListener() {
	    // When the observatory changes, the telescope list is reloaded for period_: all telescopes
	    // used by runs of the period when the observatory is empty, otherwise those of the chosen
	    // observatory, with both values wrapped in parentheses and quotes.
	    public void dbbWidgetAction(DbbWidgetEvent event) {

		 Object[]    listData = null;

		 int period = period_;

		 String values = null;

		 String oldSelectedTel = telescopeWidget_.get();



		 try{

		     if (obsCodeW_.isEmpty())
			  values = Phase1SelectStmt.selAllTelInRun(period);


		     else
			  values =
			     Phase1SelectStmt.selAllTelList("("+String.valueOf(period)+")",
							    "('"+obsCodeW_.get()+"')");


		     listData = DBdataHelper.getInstance().readStringArray(values);
		     telescopeWidget_.setListDisplayData(listData, listData);
		     // Re-selects the telescope that was chosen before the list was replaced.
		     telescopeWidget_.set(oldSelectedTel);

		 } catch (ObjectIOException objIo) {

		     // Only ObjectIOException is caught here; if it occurs, the old list stays.
		     stdlog_.error("No telescope entry fund", objIo);

		 }

	    }

	});



        // GTO

	chunk = new DbbSqlChunk(progsTable,
				"gto",
				PROG_TYPE,
				inOp,
				Integer.class);

	// Labels and values are parallel arrays: "Normal + GTO" sends "(0,1)", "ToO" sends "(3)" and
	// "Large" sends "(0)", each matched against gto with "in".
	Object[]    typeData = {"(0,1)","(3)","(0)"};

	Object[]  listLabel = {"Normal + GTO","ToO","Large"};

	widget = new  DbbComboBox("Prog. Type",
				  chunk,
				  listLabel,
				  typeData,
				  false);


	typeWidget_ = (DbbComboBox) widget;

	((JComboBox)widget.getWidget()).addItemListener(
		    new ItemListener() {
	     // Keeps the key_prog chunk and the three flags in step with the type. For "(0)", key_prog
	     // = 1 and Large is flagged; for "(3)", key_prog = 0 and ToO is flagged; anything else
	     // gives key_prog = 0 with the cutoff line allowed.
	     public void itemStateChanged(ItemEvent e) {

		 String type = typeWidget_.get();

		 stdlog_.debug("ItemStateChanged: "+type);


		 try{

		     DbbSqlChunk[] chunks = typeWidget_.getAdditionalSqlChunks();

		     // The additional chunk is the key_prog chunk added below; without it, neither the
		     // chunk nor the flags change.
		     if((chunks != null)&&(chunks.length > 0)) {

			 DbbSqlChunk chunk = chunks[0];

			 // the first additional chunk selects large programmes
			 if(type.equals("(0)")) {
			    chunk.setValue("1");
			    doCutoffLine_ = false;
			    keyProgrammes_ = true;
			    tooProgrammes_ = false;
			 }
			 else if(type.equals("(3)")){
			    chunk.setValue("0");
			    doCutoffLine_ = false;
			    keyProgrammes_ = false;
			    tooProgrammes_ = true;
			 }
			 else {
			    chunk.setValue("0");
			    doCutoffLine_ = true;
			    keyProgrammes_ = false;
			    tooProgrammes_ = false;
			 }

		     }

		 } catch (Exception ee) {
			 stdlog_.warn("chunk creation  ", ee);
		 }

	    }

	});



		//set the key value

	chunk = new DbbSqlChunk(progsTable,
                                 "key_prog",
				 "Large",
				 eqOp,
				 Integer.class);


	 // Starts at 0 to match the default "Normal + GTO" selection made below.
	 chunk.setValue("0");


	typeWidget_.addSqlChunk(chunk);

	wherePanel.addWidget(widget);


        // The default type is selected and applied before this frame is added as a listener.
        typeWidget_.set("Normal + GTO");

	   typeWidget_.itemStateChanged(null);

	   typeWidget_.addListener(this);



	//IGNORED

	chunk = new DbbSqlChunk(progsTable,
                                "ignored",
				" Leave out ignored",
				neqOp,
				Integer.class);

	// The "leave out ignored" filter (ignored != true) is switched on, disabled and hidden, so the
	// user cannot change it.
	ignoredCheckBox_ = new DbbCheckBox(" Leave out ignored", chunk);
	ignoredCheckBox_.set("true");
	ignoredCheckBox_.actionPerformed(new ActionEvent(this,0,null));

	//disable the ability of changing this state since it is always ignored (0)
	ignoredCheckBox_.setEnabled(false);

	wherePanel.addWidget(ignoredCheckBox_);

	ignoredCheckBox_.setVisible(false);


	//period

	chunk = new DbbSqlChunk(progsTable,
				"period",
				"period",
				eqOp,
				Integer.class);


	// The period combo has the single value period_ and is hidden, which restricts every query to
	// the configured period.
	Object[] listData_no = {String.valueOf(period_)};

	DbbComboBox periodCombo = new  DbbComboBox("period", chunk, listData_no, true);

	wherePanel.addWidget(periodCombo);

	periodCombo.set(String.valueOf(period_));

	periodCombo.itemStateChanged(null);
	periodCombo.addListener(this);


	periodCombo.setVisible(false);


        view_.setWherePanel(wherePanel, BorderLayout.NORTH);
    }




//---------------------------------------------------------------------------

    private
    void                  buildSort(){

        DbbSqlOperator  dsOp = null;
	DbbSqlOperator  neqOp = null;
	DbbSqlOperator  ascOp = null;

        String          emptyString = "";
        String          alias = emptyString;
        DbbSqlChunk     chunk = null;
        DbbPanel        sortPanel;

	// Any failure here is swallowed, leaving the operators not yet created null.
	try{
	    dsOp  = new DbbSqlOperator("descending");
	    neqOp = new DbbSqlOperator(" != ");
	    ascOp = new DbbSqlOperator("ascending");
	}
	catch(Exception e) {
	}

        DbbWidget       widget;


        sortPanel = new DbbPanel("Sorting", 1);
	sortPanel_ = sortPanel;


	//Rank - sorted on the inverse of the column value

	chunk = new DbbSqlChunk(runsTable,
                                "rank",
				"Rank",
				dsOp) {
			// Sorting descending on the reciprocal is the same as sorting ascending on the value
			// for positive numbers: ranks 1, 2, 4 give 1.0, 0.5, 0.25 and come out as 1, 2, 4. The
			// 1.0 forces floating-point division.
			public
			String getColumnSpec(){
			    return
				"1.0/" + table_.get() +
			    "." + column_;
			};


	};

	// Rank is added to the sort panel before grade, and both are switched on by default and again
	// in refreshData.
	rankSort_ = new  DbbCheckBox("Rank",chunk);

	sortPanel.addWidget(rankSort_);

	rankSort_.set("true");

	rankSort_.actionPerformed(new ActionEvent(this,0,null));




	//Grade - sorted on the inverse of the column value

	chunk = new DbbSqlChunk(runsTable,
                                "grade",
				"Grade",
				dsOp) {
			public
			String getColumnSpec(){
			    // Same reciprocal spec as rank: grades 1.5 and 3.0 give 0.667 and 0.333, so 1.5 is
			    // listed first.
			    return
				"1.0/" + table_.get() +
				"." + column_;
			};


	};

	gradeSort_ = new  DbbCheckBox("Grade", chunk);

	sortPanel.addWidget(gradeSort_);

	gradeSort_.set("true");

	gradeSort_.actionPerformed(new ActionEvent(this,0,null));




        chunk = new DbbSqlChunk(runsTable,
				"id",
				"ID");

	// ID, average grade and average time get arrow buttons for optional sorting, which are not
	// enabled by default.
	widget = new DbbArrowButton("ID", chunk);

        sortPanel.addWidget(widget);


	//Avg. grade

	chunk = new DbbSqlChunk(avgsTable,
                                "av_grade",
				AVG_GRADE);

	widget = new DbbArrowButton(AVG_GRADE, chunk);

        sortPanel.addWidget(widget);


	//Avg. time

	chunk = new DbbSqlChunk(avgsTable,
                                "av_nights",
				AVG_TIME);


	widget = new DbbArrowButton(AVG_TIME, chunk);

        sortPanel.addWidget(widget);

        view_.setSortPanel(sortPanel, BorderLayout.WEST);
    }


//---------------------------------------------------------------------------

    public void dbbWidgetAction(DbbWidgetEvent event) {

	DbbWidget w = (DbbWidget) event.getSource();

	// any selection change dismisses the detail view and clears the table
	((PanelObsRunDetailView)view_.getDetailView()).dismissPanelObsRun();
	view_.getTable().clear();

    }



//---------------------------------------------------------------------------

    private class ListListener implements ListSelectionListener {

	/**
	 * Reference back to the frame whose detail view is shown when a row is selected.
	 */
	PanelBrowser browser_;

	public ListListener(PanelBrowser browser) {
	    browser_ = browser;
	}

	public void valueChanged(ListSelectionEvent e){

	       stdlog_.debug(" EVENT: "+e);

	       // The method returns early while the value is still adjusting, so the detail view is
	       // only updated on the final event, not while the selection is changing; nor when no row
	       // is selected (the table clears its selection as a query's rows come in).
	       if(e.getValueIsAdjusting() || view_.getSelectedRow() < 0){
		       return;
	       }

	       // Reached only for a settled selection of an existing row.
	       browser_.displayDetailView();

	}
    }




    public
    void                  displayDetailView(){


	// getSelectedRow gives a negative value when nothing is selected.
	int selectedRow = view_.getSelectedRow();

	//ad hoc for sorting error
	if (selectedRow > view_.getRows())
			return;

	// A negative row means no selection, and the user is told so.
	if (selectedRow < 0) {

	JOptionPane.showMessageDialog(this, "No rows selected");

	} else {

	Integer                   rowIndexedValue;

	rowIndexedValue = new Integer(-1);

	try{
	    // The ID cell is cast to Integer. A missing or non-Integer value lands in the catch, which
	    // warns the user and logs the row.
	    rowIndexedValue = (Integer) view_.getValueAt(
							   selectedRow,
							   ID_COLUMN);

	    stdlog_.debug("Displaying detail view for run: id = "+rowIndexedValue.longValue());


	    displayRun(rowIndexedValue.longValue());

	}catch(Exception e){

	     String err = "Cannot display detail view from row: "+
			  selectedRow;

	    JOptionPane.showMessageDialog(null,
					      err,
					      "Run detail view",
					      JOptionPane.WARNING_MESSAGE);

	    stdlog_.warn( err, e);

	    return;
	}

      }

    }


    private void displayRun(long id) {

	Integer runid = null;

	PhrsObjectManager objectManager =
	     PhrsObjectManager.getObjectManager();

	stdlog_.debug("display Run "+id);

	long   uniqueId;

	try{
	    // The table id is mapped to the unique id the object manager uses for PanelObsRun objects.
	    uniqueId = Config.getCfg().tableToUniqueId(id,
						       PanelObsRun.class);

	    // A cached run is refreshed from the database first, so the detail pane shows current
	    // values, for instance after a rank reassignment.
	    if(objectManager.isInRegistry(uniqueId))
		objectManager.refreshBusObj(Media.PHASE1_DB,
					    uniqueId,
					    PanelObsRun.class);


            PanelObsRun panelObsRun = (PanelObsRun)
				       objectManager.getBusObj(
					    Media.PHASE1_DB,
					    uniqueId,
					    PanelObsRun.class);


           ((PanelObsRunDetailView)view_.getDetailView()).setObject(panelObsRun);


        }catch(Exception e){

	    if(notifyErr_) {
		notifyErr_ = false;

		StringBuffer errorb = new StringBuffer();

		int[] periods;

		errorb.append("Run ");
		errorb.append(id);
		errorb.append(" not found:");

		try{
		    // The error text lists the periods found in the referee averages, as a hint of which
		    // runs can be retrieved. If that query also fails, a fixed note is appended instead.
		    periods = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selRefereeAvgPeriods());

		    errorb.append("\n only runs for period [");
		    for(int i=0; i < periods.length; i++)
			errorb.append(periods[i]+" ");
		    errorb.append("] can be retrieved ");
		}catch(Exception inte){
		    errorb.append(" and cannot get period list from DB ");
		}

		stdlog_.warn( errorb.toString(), e);

                JOptionPane.showMessageDialog(null,
					      errorb.toString(),
					      "RUN not retrieved",
					      JOptionPane.WARNING_MESSAGE);

		// Clearing the selection does not reopen the detail view, because valueChanged returns
		// when no row is selected.
		view_.clearSelection();

		// Re-enables the dialog once the user has closed it.
		notifyErr_ = true;
	    }

        }

    }
}
