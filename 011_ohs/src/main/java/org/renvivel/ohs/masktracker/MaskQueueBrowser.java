/*
 * A mask browser limited to one schedule. It adds a schedule_items table and a "Schedule ID" field
 * that filters sch_id by equality, and joins schedule_items to the masks table on ob_id, so the
 * query lists only masks whose OBs appear in the chosen schedule. The queue constructor puts the
 * given id into that field and locks it.
 */
package org.renvivel.ohs.masktracker;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public class MaskQueueBrowser extends MaskBrowser {
  protected DbbSqlTable schedItemTable;
  protected DbbSqlTable otSchedTable;
  protected DbbTextField queueIdText_;
  private long queueId_;
  String name_;



  public MaskQueueBrowser() {
    super();
  }
  
  public MaskQueueBrowser(long queueId, String name) {
    super();
    // The long id is cast to int before display, so ids above Integer.MAX_VALUE wrap around.
    queueIdText_.set(new Integer((int)queueId));
    // make the text field not editable
    queueIdText_.setEnabled(false);
    setTitle("Masks for Queue " + name);
  }

  protected void buildRows() {

    super.buildRows();
    DbbSqlOperator op = null;
    try {
      op = new DbbSqlOperator("=");
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    String title = "Schedule ID";
    
    // The typed value is matched with "=" against schedule_items.sch_id and handled as an Integer.
    DbbSqlChunk idChunk =
      new DbbSqlChunk(schedItemTable,
        "sch_id",
        title,
        op,
         Integer.class);

    queueIdText_ = new DbbTextField(title, idChunk);
    selPanel.addWidget(queueIdText_);


  }

  protected void buildTables() {

    super.buildTables();
    // Both tables live in the database and owner supplied by the superclass.
    schedItemTable =
    new DbbSqlTable(dbNamePhase2, dbOwner, "schedule_items");
    otSchedTable =
        new DbbSqlTable(dbNamePhase2, dbOwner, "schedules");
  }
  
  /**
   * The superclass defaults are applied first, then a join requires schedule_items.ob_id to equal
   * masks.ob_id.
   */
  protected void setSqlDefaults() throws Exception {
    super.setSqlDefaults();
    System.out.println("@@@@@@@@@@@@@@@@ Setting SQL DEFAULTS");
    ((DbbSqlEngineImpl)engine_).addJoinCondition(
            schedItemTable,
            "ob_id",
            masksTable,
            "ob_id",
            schedItemTable,
            masksTable);
  }

 }
