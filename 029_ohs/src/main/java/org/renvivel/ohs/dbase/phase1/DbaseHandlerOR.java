/*
 * Loads read-only ObservingRun objects from the OPC database by joining four tables: the runs,
 * schedule, programme and proposal tables. read fetches one run by table id and fills the object
 * from a single row. It also builds the run name from the progid, mode and instrument. listObjects
 * returns one Summary per run visible to the current user. Both queries are assembled from the
 * shared fromClause and joinConditions pieces, so the join logic lives in one place. An optional
 * period threshold from Config narrows the list. write, update and delete do nothing.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * @todo separate the object creation part from the low-level interaction with
 *    the database
 * 
 * <p>
 * Handles the interaction with the OPC database
 * to load <code>ObservingRun</code> objects.
 *
 * @see org.renvivel.ohs.dfs.ObservingRun
 * @see org.renvivel.ohs.persistence.StorageManager
 */

public class DbaseHandlerOR extends DbaseIOHandler{

  private static Category stdlog_ = 
    Category.getInstance(DbaseHandlerOR.class);

  private static final String rcsid = 
        "$Id: DbaseHandlerOR.java,v 1.23 2003/07/03 08:49:48 jdoe Exp $";

  //  holds the fully qualified db name
  private static String opcDB_ = Config.getCfg().
                                    getDbName(ObservingRun.getSuffix());

  //this is set to a valid IP value only if IP-specific support is enabled
  private int ipVersioningStartPeriod_ = 0;

  /**
   * Reads the IP versioning start period once per handler, so a Config change after construction
   * does not affect listObjects on this instance; a value of 0 or less leaves the period filter
   * off.
   */
  public DbaseHandlerOR(){
    super();
    // check if we need IP-specific behaviour
    this.ipVersioningStartPeriod_ = ((Config.getCfg()).
                             getStartPeriodForIPVersioning());
  }
    
  public Class getManagedClass() {
    return org.renvivel.ohs.dfs.ObservingRun.class;
  }
    
  /**
   * Executes a <code>read</code> query that retrieves 
   * values for an <code>ObservingRun</code> from a DB.
   * Returns an "unpacked" object. See <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * It is assumed that <code>statement</code> is not null
   * and the connection is open. 
   *
   * @param statement The SQL statement to use for the read
   * @param objid The Id specifying which object(s)
   * @return Object which contains loaded data
   */
  public StorageManager.UnpackedStorableObject read(Statement statement, long objid) 
        throws ObjectIOException, ObjectNotFoundException,
        SQLException {
    
    Vector parIds = new Vector();
    ObservingRun curobj = (ObservingRun) newInstance();
    StorageManager.UnpackedStorableObject retUso = new StorageManager.UnpackedStorableObject(curobj);

    // link ObservingRun to DB
    Config cfg = Config.getCfg();
    // Selects the distinct combinations of the listed columns for this run; joinConditions must
    // come after the WHERE term because it begins with AND. If the joins match several schedule
    // rows, only the first row returned is used below.
    String query = "SELECT DISTINCT "+
        "runs.id, runs.rank, runs.assigned_time, schd.rank_class, "+
        "runs.programme_id, runs.run_desc, schd.inst AS inst_code, "+
        "schd.ipversion, schd.obs_mode, "+
        "schd.tel AS tel_code, schd.progid, prog.title, schd.period "+ 
        fromClause()+
        " WHERE runs.id = "+objid+
         joinConditions();

    stdlog_.debug(query);
    ResultSet r = statement.executeQuery(query);

    //  set the ObservingRun attributes
    if (r.next()) {
      // Each loaded run gets the full set of instrument names known to InstrumentList.
      curobj.setInstrumentList(InstrumentList.getInstance().getInstrumentNames());
      // The table id from the row is turned into a unique id with tableToUniqueId, keyed by the
      // ObservingRun class.
      curobj.setId(cfg.tableToUniqueId(r.getInt("id"),ObservingRun.class));
      curobj.setRank(r.getShort("rank"));
      curobj.setHours(r.getInt("assigned_time"));
      curobj.setRankClass(r.getString("rank_class"));
      curobj.setInstCode(r.getString("inst_code"));
      //a missing or non-positive IP version defaults to 0
      float ipversion = r.getFloat("ipversion");

      // JDBC getFloat already returns 0 for SQL NULL, so this check only changes negative values,
      // e.g. -1 becomes 0 while 2.5 is kept.
      if (ipversion <= 0){
        ipversion = 0;
      }
      curobj.setIPVersion(ipversion);
      curobj.setObsMode(r.getString("obs_mode"));
      curobj.setTelescope(r.getString("tel_code"));
      curobj.setTitle(r.getString("title"));
      curobj.setPeriod(r.getInt("period"));
      curobj.setProgrammeId(r.getInt("programme_id"));
      curobj.setRunDescription(r.getString("run_desc"));
      // The progid set here feeds the run name built below, e.g. progid P1, obs mode v and
      // instrument X give the name P1/VM/X.
      curobj.setProgId(r.getString("progid"));
      //the obs_mode has to be configured
      if (curobj.getObsMode() == null){
        // Checked before the name is built because toUpperCase on a null mode would throw a
        // NullPointerException; the half-filled object is dropped with this exception.
        throw new ObjectIOException("CONTACT ESO: bad Observing Run in database"
                                    +": no mode: "+ objid);
      }
      //build the run name from progid, mode and instrument
      curobj.setName(curobj.getProgId()+"/"+
          (curobj.getObsMode()).toUpperCase()+
          "M"+
          "/"+
          curobj.getInstCode());
      // The result set is closed once the row has been consumed; the Statement itself stays open
      // for the caller.
      r.close();
      
      stdlog_.debug("ObservingRun Created id:"+objid+
                    " Period:"+curobj.getPeriod()+
                    " Inst:"+curobj.getInstCode()+
                    " IPVersion:"+curobj.getIPVersion());

    }else {
      // No row for this id, either because the runs table lacks it or because it has no matching
      // schedule, programme or proposal row, since the comma joins are inner joins.
      throw new ObjectNotFoundException("Object not found in database");
    }         

    return new StorageManager.UnpackedStorableObject(curobj);
  }

  /**
   * Executes a <code>write</code> query that stores the values of 
   * a storable object (whose information is available through the passed
   * <code>UnpackedStorableObject</code>). See 
   * <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * Not implemented for <code>ObservingRun</code>: this method does nothing.
   * @param statement The SQL statement to use for the read
   * @param objid The ID specifying which object(s)
   * @param uso The UnpackedStorableObject containing the 
   *            related data
   */
  public void write(Statement statement,long objid, 
                     StorageManager.UnpackedStorableObject uso)  
                     throws SQLException{
    //not implemented
  }     

  /**
   * Executes a <code>update</code> query that updates the values of 
   * a storable object (whose information is available through the passed
   * <code>UnpackedStorableObject</code>) in the DB. See 
   * <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * Not implemented for <code>ObservingRun</code>: this method does nothing.
   * @param statement The SQL statement to use for the read
   * @param objid The ID specifying which object
   * @param uso The UnpackedStorableObject containing the 
   *            related data
   */
  public void update(Statement statement,long objid, 
                     StorageManager.UnpackedStorableObject uso)  
                     throws SQLException{
    //not implemented
  }     

  /**
   * Executes a SQL <code>delete</code> command. See 
   * <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * Not implemented for <code>ObservingRun</code>: this method does nothing.
   * @param statement The SQL statement to use for the delete
   * @param objid ID specifying which object to delete
   */
  public void delete(Statement statement,long objid) 
            throws SQLException{
   //not implemented
  }

  /**
   * Returns an <code>Summary</code> object for each entry in the DB mirror
   * table for <code>StorableObject</code>s of the class being managed 
   * by the persistence manager.<br>
   *
   * @see org.renvivel.ohs.dfs.Summary
   * @param statement The SQL statement to use for the read
   * @return List of all <code>Summary</code> objects for each object in the 
   *         DB mirror table.
   */
  public Summary[] listObjects(Statement statement) throws ObjectIOException {
    
    // holds the retuned summaries
    Vector v = new Vector();
    
    // Stays empty when IP versioning is off, so the list query then has no period filter at all.
    String periodSelect = "";
    //if IP-dependent selection mode is on
    if (this.ipVersioningStartPeriod_ > 0){
      // With a start period of e.g. 72, runs of period 71 are always listed, while runs of period
      // 72 or later are listed only if their schedule row has a non-null ipversion.
      periodSelect = " AND (schd.period < "+this.ipVersioningStartPeriod_+
                      " OR schd.ipversion IS NOT NULL ) ";
    }

    // Lists distinct runs for the user from getUserId with pi_flag 0 and published 1; the period
    // filter and the join conditions both start with AND, so they are appended after these WHERE
    // terms. The period here comes from the programme table, whereas read takes it from the
    // schedule row.
    String query = "SELECT DISTINCT "+
        "runs.id, prog.period, prog.title "+
        fromClause()+
        " WHERE prop.user_id = "+getUserId()+
        " AND prop.pi_flag = 0 "+
        " AND schd.published = 1 "+
        periodSelect + 
        joinConditions();

    stdlog_.debug(query);
    
    try{
      ResultSet r = statement.executeQuery(query);

      // Each row becomes a Summary holding the unique id derived from the table id plus the Id,
      // period and title properties, so no full ObservingRun is loaded for the list.
      while( r.next() ) {
        Summary summary = new Summary();
        summary.setObjectClass(ObservingRun.class);
        summary.setId(Config.getCfg().tableToUniqueId
                          (r.getLong("id"),ObservingRun.class));
        // The Id property repeats the unique id, not the raw table id from the row.
        summary.setPropertyValue("Id", new Long(summary.getId()));
        summary.setPropertyValue("period", r.getObject("period"));
        summary.setPropertyValue("title", r.getObject("title"));
        v.addElement(summary);
      }
      r.close();
    }catch(SQLException sqle){
      // The SQL error is printed and rethrown wrapped in an ObjectIOException, so callers only see
      // the latter.
      sqle.printStackTrace();
      throw new ObjectIOException(sqle);
    }
    
    // An empty result gives a zero-length array, never null.
    Summary[] summary = new Summary[v.size()];
    v.copyInto(summary);
    return summary;
  }

  /**
   * Returns the from clause for the necessary joins
   * among tables.
   * @return The from clause
   */
  private String fromClause(){
    // Uses the database..table form prefixed with opcDB_, which is read from Config once when the
    // class loads; the aliases runs, schd, prog and prop are the names the select lists and
    // joinConditions refer to.
    return  " FROM "+
            opcDB_+"..obs_runs runs, "+
            opcDB_+"..sched_rep schd, "+
            opcDB_+"..obs_programmes prog, "+
            opcDB_+"..proposed prop";
  }
  
  /**
   * Returns the "join conditions" for the select statements, needed
   * to link together tables
   * @return the condition part of SQL statements
   */
  private String joinConditions(){
    // Links each run to its schedule rows, its programme and that programme's proposal rows. It
    // starts with AND, so it must follow a WHERE clause that already has one condition.
    return " AND runs.id = schd.run_id AND "+ 
           "runs.programme_id = prog.id  AND "+ 
           "prog.id = prop.programme_id ";
  }
    
}
