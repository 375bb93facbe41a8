/*
 * Narrows a mask browser to the masks of OBs scheduled in one queue. buildTables adds the schedule
 * item and schedule tables. buildRows adds a schedule-ID field matched with "=" against
 * schedule_items.sch_id. setSqlDefaults joins schedule items to masks on ob_id. The two-argument
 * constructor fills that field with the queue id and disables it.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * A MaskBrowser restricted to the masks of the OBs in one queue (schedule).
 * It extends MaskBrowser
 */

public class MaskQueueBrowser extends MaskBrowser {
	protected DbbSqlTable schedItemTable;
    protected DbbSqlTable otSchedTable;
    protected DbbTextField queueIdText_;
    private long queueId_;
    String name_;

	public MaskQueueBrowser() {
		super();
	}
	
	public MaskQueueBrowser(long queueId, String name){
		super();
		// The field holds an Integer, so the long id is narrowed to int; only ids up to
		// Integer.MAX_VALUE carry over unchanged.
		queueIdText_.set(new Integer((int)queueId));
		queueIdText_.setEnabled(false);
		setTitle("Masks for Queue " +  name);
	}
	
	protected void buildRows(){
		super.buildRows();
	 	DbbSqlOperator op = null;
        try {
            // If building the operator throws, the trace is printed and op stays null when it is
            // handed to the chunk below.
            op = new DbbSqlOperator("=");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        String label1 = "Schedule ID";
        DbbSqlChunk chunk3 = new DbbSqlChunk(schedItemTable, "sch_id", label1, op, java.lang.Integer.class);
        queueIdText_ = new DbbTextField(label1, chunk3);
        selPanel.addWidget(queueIdText_);       
        
	}
	
	protected void buildTables() {
        super.buildTables();
        schedItemTable = new DbbSqlTable(dbNamePhase2, dbOwner, "schedule_items");
        otSchedTable = new DbbSqlTable(dbNamePhase2, dbOwner, "schedules");
    }
    protected void setSqlDefaults() throws Exception {
        super.setSqlDefaults();
        // After the inherited defaults, the engine is cast to DbbSqlEngineImpl to join
        // schedule_items.ob_id to the masks table's ob_id, which ties the selected masks to
        // schedule entries.
        System.out.println("@@@@@@@@@@@@@@@@ Setting SQL DEFAULTS");
        ((DbbSqlEngineImpl) engine_).addJoinCondition(schedItemTable, "ob_id", masksTable, "ob_id", schedItemTable, masksTable);
    }

}
