/*
 * Swing window that lists schedule report rows, joined to their runs and proposals, lets the user
 * filter them with a selection panel, and offers a push/pull factor action on the selected rows.
 * The constructor first configures the shared SQL engine with join conditions and default result
 * columns. It then wraps the engine in a DbbView, installs the filter panel, hides the id column
 * and attaches a right-click popup. The order matters: the engine must exist before the view is
 * built, and the view must exist before the panel is installed into it. Every filter widget also
 * carries a condition that restricts rows to published reports.
 */
package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dfs.phase1.ProposalType;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.IsChileanType;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.PushPullfactor;

public class SchedRepView extends JFrame {

	private static final long serialVersionUID = 1L;

	public static final String CATEGORY = "Category";
	
	public static final String DATE = "Date";
	
	public static final String DESCRIPTION = "description";

	private static final String PROG_ID_COL = "progid";

	private static final String PROG_ID = "Program Id";

	private static final String PERIOD_COL = "period";

	private static final String PERIOD = "period";

	private static final String RANK_CLASS = "Rank";
	
	private static final String RANK_CLASS_COL = "rank_class";
	
	private static final String TELESCOPE_COL = "tel";

	private static final String TELESCOPE = "Telescope";

	private static final String INSTRUMENT_COL = "inst";

	private static final String INSTRUMENT = "Instrument";

	private static final String PROG_TYPE_COL = "proposal_type";

	private static final String PROG_TYPE = "Type";

	private static final String MODE_COL = "obs_mode";
	
	private static final String MODE = "mode";
	
	public static final String PUSH_PULL_COL = "push_pull_rank_class";
		
	public static final String PUSH_PULL = "P/P factor";

	private static final String SCHED_REP_ID_COL = "id";
	
	private static final String RUN_PROPOSAL_ID_COL = "programme_id";
	
	private static final String PROPOSAL_ID_COL = "proposal_id";
	
	private static final String CHILEAN = "Chilean";
	
	private static final String CHILEAN_COL = "flags";

	/**
	 * Built and configured once in buildSqlEngine, then handed to dbbView.
	 */
	private DbbSqlEngine engine;
		
	private DbbView dbbView;
			
	/**
	 * Frame listing the published schedule report entries
	 */
	public SchedRepView() {
		
		// Must run before the DbbView is created below, because the view is constructed from this
		// engine.
		buildSqlEngine();
		
		setName("SchedRepView");
		
		setTitle( "Program View" );

		setIconImage(OTAppConfig.getAppConfig().getIconEsoLogo().getImage());
		
		dbbView  = new DbbView(engine);
		
		dbbView.getTable().getTable().setName("SchedRepView");
		
		// Must come after dbbView is assigned, since buildRowSelectionPanel ends by calling
		// dbbView.setWherePanel.
		buildRowSelectionPanel();
				
		// The id is fetched as a default column but kept out of sight; the popup listener still
		// reads it by this name to build the list of selected ids.
		dbbView.hideColumn(SCHED_REP_ID_COL);
				
		dbbView
		.getTable()
		.getTable()
		.addMouseListener(new RightClickStatusPopupListener());
		
		add(dbbView);
		
		// Closing is left entirely to the window listener below, whose only action is to dispose
		// this frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				
		WindowAdapter wl = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				
				SchedRepView.this.dispose();
				
			}		
			
		};
		
		addWindowListener(wl);
				
	}

	/**
	 * Builds a fresh popup on each qualifying press, so the action always receives the ids of the
	 * rows selected at that moment.
	 */
	private class RightClickStatusPopupListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {

			// Reacts only to presses where button 3 is reported in the event modifiers.
			if (
					e.getID()==MouseEvent.MOUSE_PRESSED &&
					( (e.getModifiers() & InputEvent.BUTTON3_MASK)!=0) 
			) {

				JPopupMenu popup = new JPopupMenu();

				popup.setName("popupMenuOBHandling");

				// Indexes come from the view's current selection; with nothing selected the id
				// array is empty and the menu entry is still shown.
				int row[] = dbbView.getSelectedRows();

				Integer[] schedRepIdList = new Integer[row.length];
				
				int j = 0;
				
				for (int i : row) {

					// The value is read from the hidden id column, and ids keep the order of the
					// selected rows.
					schedRepIdList[j++] = (Integer)dbbView.getValueAt(i, SCHED_REP_ID_COL);

				}	
				
				Action pushPullFactorAction = new PushPullfactor(
						"Push/Pull Factor...", 
						schedRepIdList, 
						true,
						dbbView);
				
				JMenuItem item = popup.add(pushPullFactorAction);

				item.setName("menuItem_PushPull");

				popup.show(e.getComponent(), e.getX(), e.getY());

			}

		}

	}

	private void buildSqlEngine() {

		try {

			OTAppConfig appConfig = OTAppConfig.getAppConfig();

			String url = appConfig.getUrl();

			DbbSession session = new DbbSession(
					url,
					appConfig.getDbServer(),
					appConfig.getDbUserName(),
					appConfig.getDbPassword() );

			// The two join conditions and the default columns below are all registered on this one
			// engine instance.
			engine = new DbbSqlEngineImpl(session, false);
			// Join conditions
			engine.addJoinCondition(Phase1SelectStmt.runsTable,
									"id",
									Phase1SelectStmt.schedRepTable,
									"run_id");
			
			// Links each run to its proposal (runs.programme_id = proposals.proposal_id), so
			// proposal columns can be selected next to schedule report columns.
			engine.addJoinCondition(Phase1SelectStmt.runsTable,
									RUN_PROPOSAL_ID_COL,
									Phase1SelectStmt.proposalsTable,
									PROPOSAL_ID_COL);
						

			// default values
			setSqlDefaults();

		} catch (Exception e) {

			// The exception is only printed, so the frame still opens with whatever engine state
			// was reached before the failure.
			e.printStackTrace();

		}

	}

	/**
	 * Registers the result columns; each chunk names a table, a column, a display label and the
	 * Java type used for that column's values.
	 */
	private void setSqlDefaults() throws Exception {

		DbbSqlChunk def = null;

		// The label and the column name are both "id", so the name used later by hideColumn and
		// getValueAt matches either one.
		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				SCHED_REP_ID_COL, 
				SCHED_REP_ID_COL,
				String.class);

		engine.addDefaultColumnsChunk(def);

			
		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				PROG_ID_COL, 
				PROG_ID,
				String.class);

		engine.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				PERIOD_COL, 
				PERIOD,
				String.class);

		engine.addDefaultColumnsChunk(def);
		
		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				RANK_CLASS_COL, 
				RANK_CLASS,
				String.class);

		engine.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				TELESCOPE_COL, 
				TELESCOPE,
				String.class);

		engine.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				INSTRUMENT_COL, 
				INSTRUMENT,
				String.class);

		engine.addDefaultColumnsChunk(def);

		// Proposal type and the Chilean flag come from the proposals table, which is reachable
		// only through the runs join set up earlier.
		def = new DbbSqlChunk(
				Phase1SelectStmt.proposalsTable, 
				PROG_TYPE_COL, 
				PROG_TYPE,
				ProposalType.class);

		engine.addDefaultColumnsChunk(def);
		
		def = new DbbSqlChunk(
				Phase1SelectStmt.proposalsTable, 
				CHILEAN_COL, 
				CHILEAN,
				IsChileanType.class);

		engine.addDefaultColumnsChunk(def);
		

		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				MODE_COL, 
				MODE,
				String.class);

		engine.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				PUSH_PULL_COL, 
				PUSH_PULL,
				String.class);

		engine.addDefaultColumnsChunk(def);

		
	}

		
	/**
	 * Build the default row selection panel and install it in the view.
	 * @return the selection panel
	 */
	public DbbPanel buildRowSelectionPanel() {

		// Each widget combines its own criterion with the shared published-only chunk, and the
		// finished panel is placed at the top of the view.
		DbbPanel panel= new DbbPanel("Selection Criteria");
	
		String label_name = PERIOD;
		String column_name = PERIOD_COL;
		DbbSqlChunk c = null;
		
        // An "in" condition, so several periods can be chosen at once from the list built below.
        c = new DbbSqlChunk(
                Phase1SelectStmt.schedRepTable, 
                column_name, 
                label_name, 
                DbbSqlOperator.op_in,
                Integer.class);

		// A single instance is added to all five widgets, so every active filter also requires
		// published = 1.
		DbbSqlChunk publishedOnly = new DbbSqlChunk(
                Phase1SelectStmt.schedRepTable, 
                "published", 
                DbbSqlOperator.op_equal,
                Integer.class);
		
		publishedOnly.setValue("1");
		
		// periods from 60 up to ten past the current one
		int lastPeriod_ = Period.getCurrentPeriod()+10;
		// Example: if the current period is 110, lastPeriod_ is 120 and numPeriods is 61, giving
		// the values 60 through 120.
		int firstPeriod_ = 60;
				
		// A result of zero gives an empty list; a negative result makes the array allocation below
		// throw.
		int numPeriods = (lastPeriod_ - firstPeriod_)+1;
				
        Integer[] periodArr = new Integer[numPeriods];
		for (int i=0;i<numPeriods;i++) {
			periodArr[i] = new Integer(firstPeriod_+i);
		}
	
		DbbSelectionList widget = new DbbSelectionList(
				label_name,
				c,
				periodArr);
		
		widget.addSqlChunk(publishedOnly);
		
		panel.addWidget(widget);
		
		label_name = PROG_ID;
		column_name = PROG_ID_COL;
	
		c = new DbbSqlChunk( 
		         Phase1SelectStmt.schedRepTable, 
		         column_name, 
		         label_name, 
		         DbbSqlOperator.op_like,
		         String.class);
		
		// Uses a "like" condition, so the typed text is matched as a pattern against the program
		// id.
		DbbTextField w = new DbbTextFieldPattern(label_name, c);
		
		w.addSqlChunk(publishedOnly);
		
		panel.addWidget(w);
	
		label_name = MODE;
		column_name = MODE_COL;
	
		c = new DbbSqlChunk( 
				Phase1SelectStmt.schedRepTable, 
		        column_name, 
		        label_name, 
		        DbbSqlOperator.op_equal,
		        String.class);
		
		// Parallel to dispModeValues: choosing "Service" stores "s" in the condition and "Visitor"
		// stores "v".
		Object[] dbModeValues = new Object[]{"s", "v"};
		
		Object[] dispModeValues = new Object[]{"Service", "Visitor"};
	
		DbbComboBox mode = new DbbComboBox(
				label_name, 
				c,
				dispModeValues,
				dbModeValues,
				true);
		
		mode.addSqlChunk(publishedOnly);
		
		panel.addWidget(mode, true);
	
		// Starts empty, so if the read below fails the telescope combo is still built, just with
		// no entries.
		String[] telescopeList = new String[0];
		
		try {
		
			telescopeList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selTelescopes());
			
		} catch (ObjectIOException e) {
			e.printStackTrace();
		}
	
		label_name = TELESCOPE;
		column_name = TELESCOPE_COL;
	
		c = new DbbSqlChunk( 
				Phase1SelectStmt.schedRepTable, 
		        column_name, 
		        label_name, 
		        DbbSqlOperator.op_equal,
		        String.class);
		
		// The same array serves as both display values and database values, so telescope names are
		// shown exactly as stored.
		DbbComboBox telCombo = new DbbComboBox(
				label_name, 
				c,
				telescopeList,
				telescopeList,
				true);
		
		telCombo.addSqlChunk(publishedOnly);
		
		panel.addWidget(telCombo, true);
	
		column_name = RANK_CLASS_COL;
		label_name = RANK_CLASS;
		
		c = new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, 
				column_name, 
				label_name, 
				DbbSqlOperator.op_in,
				String.class);
			
		// The rank filter is an "in" condition, so any combination of classes A, B and C can be
		// selected.
		Object[] rankClassValues = new Object[]{"A", "B", "C"};
		
		DbbSelectionList rankClWidget = new DbbSelectionList(
				label_name,
				c,
				rankClassValues);
		
		rankClWidget.addSqlChunk(publishedOnly);
		
		panel.addWidget(rankClWidget);
		
		dbbView.setWherePanel(panel, BorderLayout.NORTH);
	
		return  panel;
	
	}

}
