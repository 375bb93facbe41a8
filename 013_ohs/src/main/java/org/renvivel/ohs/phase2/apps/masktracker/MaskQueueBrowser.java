package org.renvivel.ohs.phase2.apps.masktracker;

import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * Browser used for mask interactive work.
 * It is derived from {@link MaskBrowser} and is responsible for building the rows
 * needed for the SQL query that fetches the queue items and related masks.
 */
public class MaskQueueBrowser extends MaskBrowser {

	/**
	 * The schedule item table.
	 */
	protected DbbSqlTable schedItemTable;

	/**
	 * The schedules table.
	 */
	protected DbbSqlTable otSchedTable;

	/**
	 * Schedule ID text field.
	 */
	protected DbbTextField queueIdText_;

	/**
	 * The schedule ID.
	 */
	private long queueId_;

	/**
	 * Holds no value inside this class; it is set and read nowhere in the code shown here.
	 */
	String name_;

	/**
	 * Constructor
	 */
	public MaskQueueBrowser() {
	}

	/**
	 * Contructor .This constructor assumes that the queue or schedule ID is
	 * already known
	 * 
	 * @param queueId
	 *            Scheduled for which browser is to be built
	 * @param name
	 *            of schedule
	 */
	public MaskQueueBrowser(long queueId, String name) {
		// The schedule ID is fixed by the caller. The field is disabled so the user cannot change
		// it, and every query stays limited to this schedule.
		queueIdText_.set(new Integer((int) queueId));
		queueIdText_.setEnabled(false);
		setTitle("Masks for Queue " + name);
	}

	/**
	 * Builds the QB rows for the query engine, adding the schedule ID row
	 * to those of the super class.
	 */
	protected void buildRows() {
		// The superclass rows are added first, so the schedule ID field appears after them in the
		// selection panel.
		super.buildRows();

		DbbSqlOperator op_equal = null;
		try {
			op_equal = new DbbSqlOperator("=");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		//construct chunk for editing schedule ID
		String label_name = "Schedule ID";
		String column_name = "sch_id";
		// Rows are matched with "=" on sch_id of schedule_items.
		DbbSqlChunk c = new DbbSqlChunk(schedItemTable, column_name, label_name, op_equal,
				Integer.class);

		queueIdText_ = new DbbTextField(label_name, c);
		selPanel.addWidget(queueIdText_);
	}

	/**
	 * Creates tables. This method can be overridden if other or additional
	 * tables are required for the query.
	 */
	protected void buildTables() {
		super.buildTables();
		// buildRows and setSqlDefaults both read schedItemTable, so it has to be created before
		// either of them runs.
		schedItemTable = new DbbSqlTable(dbNamePhase2, dbOwner, "schedule_items");
		otSchedTable = new DbbSqlTable(dbNamePhase2, dbOwner, "schedules");
	}

	/**
	 * Sets the default sql parameters and joins the schedule items with the
	 * masks table.
	 * 
	 * @throws Exception
	 */
	protected void setSqlDefaults() throws Exception {
		super.setSqlDefaults();

		((DbbSqlEngineImpl) engine_).addJoinCondition(schedItemTable, "ob_id", masksTable, "ob_id", schedItemTable,
				masksTable);
	}

}
