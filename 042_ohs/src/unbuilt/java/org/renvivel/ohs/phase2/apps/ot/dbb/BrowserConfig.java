/*
 * Describes a fixed set of tables and views in two databases and wires them into a query engine
 * with preset join conditions. getEngine opens a session and creates the engine, then calls
 * generateTables to fill the public static table fields, then calls buildDefaultJoins to link
 * those fields. Every field is shared static state, so buildDefaultJoins must run after
 * generateTables, or it will pass null tables. Each getEngine call replaces all the table objects,
 * so code that read a field earlier keeps the older object.
 */
package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * Holds the database tables used by the browser and builds the engine with
 * the default join conditions between them.
 */
public class BrowserConfig {

  /**
   * Dbb table observation block list
   */
   public static DbbSqlTable ob;

  /**
   * Dbb table observation description list
   */
   public static DbbSqlTable od;

  /**
   * Dbb table template signature
   */
   public static DbbSqlTable ts;

  /**
   * Dbb table target package list
   */
   public static DbbSqlTable tp;

  /**
   * Dbb table parameter
   */
   public static DbbSqlTable pa;

  /**
   * Dbb table time intervals
   */
   public static DbbSqlTable ti;

  /**
   * Dbb table constraint set
   */
   public static DbbSqlTable cs;

  /**
   * Dbb table sched rep
   */
   public static DbbSqlTable sr;

  /**
   * Dbb table parameters
   */
   public static DbbSqlTable pm;

  /**
   * Dbb table schedules
   */
  public static  DbbSqlTable sc;

  /**
   * Dbb table schedule items
   */
   public static DbbSqlTable si;

  /**
   * Dbb table Exec Sequences
   */
   public static DbbSqlTable es;

  /**
   * Dbb table Online Exec Sequences
   */
   public static DbbSqlTable oes;

  /**
   * Dbb table Temporary Schedule Items
   */
   public static DbbSqlTable si_tmp;

  /**
   * Dbb table Temporary Exec Sequences
   */
  public static  DbbSqlTable es_tmp;

  /**
   * Dbb table Temporary Config Report
   */
  public static  DbbSqlTable cr_tmp;

  /**
   * Dbb table Masks
   */
  public static  DbbSqlTable masks;

  /**
   * Dbb table Obs block - Masks
   */
  public static  DbbSqlTable obs_masks;

  /**
   * Both database names are read once, when the class is initialised, from the configuration keyed
   * by each business class's suffix. Most tables live in this database.
   */
  protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
  /**
   * Holds the tables for runs, users and sched_rep. This name is never set again after the class
   * loads.
   */
  private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

  /**
   * Filled from the second database (opcDbName_), not from the one that holds the observation
   * blocks, yet still joined to ob.
   */
  public static DbbSqlTable or;
  public static DbbSqlTable eu;

  /**
   * Views in the observation block database. They are joined to ob like plain tables.
   */
  public static DbbSqlTable finds_view;
  public static DbbSqlTable standard_time_intervals_view;
  public static DbbSqlTable sidereal_time_intervals_view;



  /**
   * Builds a new session and engine on every call and throws SQLException when the session cannot
   * be set up. The order below matters: the joins read the static table fields that generateTables
   * has just assigned.
   */
  public static DbbSqlEngine getEngine() throws SQLException {
     DbbSqlEngine res;

     // The URL comes from the observation block suffix and the database name from obrepDbName_.
     // The user name and password are the shared configured ones.
     DbbSession session = new DbbSession( Config.getCfg().getUrl( ObservationBlock.getSuffix()
                                                                  ),
                                          obrepDbName_,
                                          Config.getCfg().getDbUserName(),
                                          Config.getCfg().getDbPassword()
                                          );
     // Declared as the interface, but created as DbbSqlEngineImpl, so the cast passed to
     // buildDefaultJoins always succeeds.
     res =new DbbSqlEngineImpl( session, false );

    // Build the list of tables there are accessible through this
    // session.
    generateTables();

    // Build the default join condition for this session.
    buildDefaultJoins( (DbbSqlEngineImpl) res);

    return res;
  }

  /**
   * Reassigns every static table field with a new object each time it runs. Each object names a
   * database, a schema and a table or view.
   */
  public static void generateTables() {
    ob = new DbbSqlTable(obrepDbName_,
                                      "dbo",
                                      "obs_blocks"
                                      );

    od= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "obs_descriptions"
                                    );


    ts= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "template_signatures"
                                    );

    tp= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "target_packages"
                                    );

    pa= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "parameters"
                                    );

    ti= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "time_intervals"
                                    );

    cs= new DbbSqlTable(obrepDbName_,
                                    "dbo",
                                    "constraint_sets"
                                    );

    // Names the same "parameters" table as pa, but as a separate object, so pa and pm are two
    // handles on one table.
    pm = new DbbSqlTable(obrepDbName_,
                                     "dbo",
                                     "parameters"
                                     );

    sc = new DbbSqlTable(obrepDbName_,
                                     "dbo",
                                     "schedules"
                                     );

    oes= new DbbSqlTable(obrepDbName_,
                                     "dbo",
                                     "online_execution_sequence"
                                     );

    masks = new DbbSqlTable( obrepDbName_,
                                         "dbo",
                                         "masks"
                                         );

    obs_masks = new DbbSqlTable( obrepDbName_,
                                             "dbo",
                                             "obsblk_masks"
                                             );

    si = new DbbSqlTable(obrepDbName_,
                                     "dbo",
                                     "schedule_items"
                                     );

    es = new DbbSqlTable(obrepDbName_,
                                     "dbo",
                                     "exec_sequences"
                                     );

      // or and eu point at obs_runs and eso_users in the second database.
      or = new DbbSqlTable(opcDbName_,
                                       "dbo",
                                       "obs_runs"
                                       );

      eu = new DbbSqlTable(opcDbName_,
                                       "dbo",
                                       "eso_users"
                                       );

      // The temporary tables use database "tempdb", an empty schema and names that begin with "#".
      // No other table in this method is set up this way.
      si_tmp = new DbbSqlTable("tempdb",
                                           "",
                                           "#tmp_schedule_items"
                                           );

      es_tmp = new DbbSqlTable("tempdb",
                                           "",
                                           "#tmp_exec_sequences"
                                           );

      cr_tmp = new DbbSqlTable("tempdb",
                                           "",
                                           "#tmp_config_report"
                                           );

      // sched_rep also comes from the second database and is linked to ob by run_id below.
      sr = new DbbSqlTable(opcDbName_,
                                       "dbo",
                                       "sched_rep"
                                       );

      finds_view = new DbbSqlTable( obrepDbName_,
                                    "dbo",
                                    "finds_view"
                                    );
      // Both time-interval views are keyed by ti_id. The joins below match that column to
      // ob.ob_id.
      standard_time_intervals_view = new DbbSqlTable( obrepDbName_,
                                                      "dbo",
                                                      "standard_time_intervals_view"
                                                      );

      sidereal_time_intervals_view = new DbbSqlTable( obrepDbName_,
                                                      "dbo",
                                                      "sidereal_time_intervals_view"
                                                      );

      finds_view = new DbbSqlTable( obrepDbName_,
                                    "dbo",
                                    "finds_view"
                                    );

  }

  /**
   * add the join conditions to the passed DbbSqlEngine
   */
  protected static void buildDefaultJoins( DbbSqlEngineImpl engine )
  {
    // Each call gives a left table and column, then a right table and column, then the same two
    // tables again. ob reaches sr and or through the same run_id column, with id as the column on
    // the or side.
    engine.addJoinCondition( ob, "run_id",
                             sr, "run_id",
                             ob, sr
                             );

    engine.addJoinCondition( ob, "run_id",
                             or, "id",
                             ob, or
                             );

    // Links on ob.ob_id = od.od_id, so an observation description shares its id value with its
    // block.
    engine.addJoinCondition( ob, "ob_id",
                             od, "od_id",
                             ob, od
                             );

    engine.addJoinCondition( ob, "tp_id",
                             tp, "tp_id",
                             ob, tp
                             );

    engine.addJoinCondition( ob, "cs_id",
                             cs, "cs_id",
                             ob, cs
                             );

    // Both views join to ob by the same rule (ob_id = ti_id), so a query can reach interval data
    // through either view.
    engine.addJoinCondition( ob, "ob_id",
                             standard_time_intervals_view, "ti_id",
                             ob, standard_time_intervals_view
                             );

    engine.addJoinCondition( ob, "ob_id",
                             sidereal_time_intervals_view, "ti_id",
                             ob, sidereal_time_intervals_view
                             );

    // ts and pa reach ob only through od. Each hop is a separate condition, so a query on ts and
    // ob needs od as well.
    engine.addJoinCondition( ts, "od_id",
                             od, "od_id",
                             ts, od
                             );

    engine.addJoinCondition( pa, "od_id",
                             od, "od_id",
                             pa, od
                             );

    // Schedule items link to blocks by ob_id and to schedules by sch_id. Together these give the
    // path sc to si to ob.
    engine.addJoinCondition( si, "ob_id",
                             ob, "ob_id",
                             si, ob
                             );

    // sc also joins to es and to si_tmp on sch_id. This lets the same schedule be combined with
    // stored or temporary items.
    engine.addJoinCondition( sc, "sch_id",
                             si, "sch_id",
                             sc, si
                             );


    engine.addJoinCondition( sc, "sch_id",
                             es, "sch_id",
                             sc, es
                             );

    // Joins ob.user_id to eu.id, which crosses into the second database in the same way as the run
    // join.
    engine.addJoinCondition( ob, "user_id",
                             eu, "id",
                             ob, eu
                             );

    // The temporary tables si_tmp and es_tmp join to ob by ob_id, the same way as their stored
    // forms si and es.
    engine.addJoinCondition( si_tmp, "ob_id",
                             ob, "ob_id",
                             si_tmp, ob
                             );

    engine.addJoinCondition( sc, "sch_id",
                             si_tmp, "sch_id",
                             sc, si_tmp
                             );

    engine.addJoinCondition( oes, "ob_id",
                             ob, "ob_id",
                             oes, ob
                             );
    // obs_masks is the link table: it matches masks by mask_id and ob by ob_id, so blocks reach
    // masks only through it.
    engine.addJoinCondition( obs_masks, "mask_id",
                             masks, "mask_id",
                             obs_masks, masks
                             );
    engine.addJoinCondition( ob, "ob_id",
                             obs_masks, "ob_id",
                             ob, obs_masks
                             );

    engine.addJoinCondition( es_tmp, "ob_id",
                             ob, "ob_id",
                             es_tmp, ob
                             );

      // Composite join on the ob_id column of both sides
     String[] ob_cols = { "ob_id"};

     // The only composite join. It matches the one-column list {"ob_id"} on both ob and
     // finds_view, and passes true as the last argument.
     engine.addCompositeJoinCondition( ob, ob_cols,
                                       finds_view, ob_cols,
                                       true);

  }
}
