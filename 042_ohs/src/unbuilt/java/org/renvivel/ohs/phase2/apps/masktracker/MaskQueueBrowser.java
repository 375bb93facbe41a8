/*
 * Builds a mask browser narrowed to one schedule by adding a Schedule ID selection field on
 * schedule_items and joining schedule_items to the masks table on ob_id. Each override calls its
 * superclass step first, and buildRows and setSqlDefaults both read schedItemTable, so buildTables
 * must run before them.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class MaskQueueBrowser extends MaskBrowser {
    protected DbbSqlTable schedItemTable;

    protected DbbSqlTable otSchedTable;

    protected DbbTextField queueIdText_;

    private long queueId_;

    String name_;

    public MaskQueueBrowser() {

    }

    /**
     * Fixes the selection field to the given id, cast to int, and disables it so the query stays
     * on that schedule.
     */
    public MaskQueueBrowser(long id, String name) {
        queueIdText_.set(new Integer( (int) id));
        queueIdText_.setEnabled(false);
        setTitle("Masks for Queue " + name);
    }

    protected void buildRows() {
        // initialise selection panel for window

        // we need only one selection widget in this case
        super.buildRows();
        DbbSqlOperator op = null;
        // If the operator can't be built, the stack trace is printed and op stays null when passed
        // into the chunk.
        try {
            op = new DbbSqlOperator("=");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String label = "Schedule ID";
        // Filters sch_id in schedule_items by equality against an Integer value.
        DbbSqlChunk qId = new DbbSqlChunk(schedItemTable, "sch_id", label, op,
                                          Integer.class);
        queueIdText_ = new DbbTextField(label, qId);
        selPanel.addWidget(queueIdText_);
    }

    protected void buildTables() {
        super.buildTables();
        schedItemTable = new DbbSqlTable(dbNamePhase2, dbOwner,
                                            "schedule_items");
        otSchedTable = new DbbSqlTable(dbNamePhase2, dbOwner, "schedules");
    }

    protected void setSqlDefaults() throws Exception {
        super.setSqlDefaults();
        // engine_ must be a DbbSqlEngineImpl, or this cast throws ClassCastException.
        DbbSqlEngineImpl sqlEngine = (DbbSqlEngineImpl) engine_;
        sqlEngine.addJoinCondition(schedItemTable, "ob_id", masksTable,
                                   "ob_id", schedItemTable, masksTable);
    }

}
