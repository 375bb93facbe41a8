/*
 * Reads the observing runs of the current user from a schedule database whose name comes from the
 * configuration. It joins the runs, schedule report, programme and proposal tables. read fills one
 * ObservingRun by id. listObjects returns one Summary per matching run. Both queries share
 * fromClause and joinConditions; write, update and delete do nothing.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;

/*******************************************************************************
 * * File DbaseHandlerOR.java
 */

public class DbaseHandlerOR extends DbaseIOHandler
{

  /**
   * define Log4j Logger
   */
  private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOR.class.getName());

  //Id string for cvs.
  private static final String rcsid = "$Id: DbaseHandlerOR.java,v 1.26 2004/11/16 12:34:17 jdoe Exp $";
  /**
   * Resolved once when the class loads, from the ObservingRun suffix; every table in both queries
   * is written as this name followed by ".." and the table name.
   */
  private static String opcDB_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

  /**
   * start period override versioning if SD (new phase 1) only
   *
   */
  private int ipVersioningStartPeriod_ = 0;

  /**
   * A start period of 0 or less leaves the IP versioning filter out of listObjects.
   */
  public DbaseHandlerOR()
  {
      // set start period for versioning IP
      ipVersioningStartPeriod_ = Config.getCfg().getStartPeriodForIPVersioning();
  }

  public Class getManagedClass()
  {
    return (ObservingRun.class);
  }

  /**
   * The query adds the users table, restricted to getUserId(), to the shared joins to get the PI
   * name. Only the first row is used. No row gives ObjectNotFoundException, and a missing
   * observing mode gives ObjectIOException. The result wraps obj in a new UnpackedStorableObject
   * rather than returning uso.
   */
  public UnpackedStorableObject read(Statement stmt, long id) throws ObjectIOException,
    ObjectNotFoundException, SQLException
  {
    Vector v = new Vector();
    ResultSet rs = null;
    ObservingRun obj = (ObservingRun) newInstance();

    UnpackedStorableObject uso = new UnpackedStorableObject(obj);

    Config config = Config.getCfg();

    StringBuffer sqlcmd = new StringBuffer()
      .append("SELECT DISTINCT ").append("runs.id, ")
      .append("runs.rank, ").append("schd.nights, ")
      .append("prog.gto, ").append("schd.rank_class, ")
      .append("runs.programme_id, ").append("runs.run_desc, ")
      .append("schd.inst AS inst_code, ")
      .append("schd.ipversion, ")
      .append("schd.obs_mode, ")
      .append("schd.tel AS tel_code, ").append("schd.progid, ")
      .append("usrs.item_name AS firstname, ")
      .append("usrs.surname AS surname, ").append("prog.title, ")
      .append("schd.period ")
      .append(fromClause())
      .append(",").append(opcDB_).append("..eso_users usrs ")
      .append(" WHERE ").append("runs.id = ").append(id)
      .append(" AND ").append("usrs.id = ")
      .append(getUserId())
      .append(joinConditions());

    stdlog_.debug(sqlcmd.toString());
    rs = stmt.executeQuery(sqlcmd.toString());

    if (rs.next())
    {
      obj.setInstrumentList(InstrumentList.getInstance().getInstrumentNames());

      // Set the internal attributes using data retrieved from the DB.
      obj.setId(config.tableToUniqueId(rs.getInt("id"), ObservingRun.class));
      obj.setRank(rs.getShort("rank"));
      obj.setGto(rs.getShort("gto"));
      obj.setRankClass(rs.getString("rank_class"));
      obj.setInstCode(rs.getString("inst_code"));
      // concatenate name
      StringBuffer concatName = new StringBuffer();
      concatName.append(rs.getString("firstname")).append(" ")
      .append(rs.getString("surname"));

      obj.setPIName(concatName.toString());
      // getFloat returns 0 for SQL NULL, so a NULL or negative ipversion is stored as 0.
      float ipVersion = rs.getFloat("ipversion");

      // handle null value correctly
      if (ipVersion <= 0.0f)
      {
        ipVersion = 0.0f;
      }

      obj.setIPVersion(ipVersion);
      obj.setObsMode(rs.getString("obs_mode"));
      obj.setTelescope(rs.getString("tel_code"));
      obj.setHours(rs.getInt("nights"));

      // The nights column is stored as hours for service-mode runs and as nights otherwise.
      if (obj.isServiceMode())
      {
        obj.setHours(rs.getInt("nights"));
      }
      else
      {
        obj.setNights(rs.getInt("nights"));
      }

      obj.setTitle(rs.getString("title"));
      obj.setPeriod(rs.getInt("period"));
      obj.setProgrammeId(rs.getInt("programme_id"));
      obj.setRunDescription(rs.getString("run_desc"));
      obj.setProgId(rs.getString("progid"));

      // The mode is checked here because the name built next upper-cases it. For example, progid
      // "P1", mode "v" and instrument "I2" give the name "P1/VM/I2".
      if (obj.getObsMode() == null)
      {
        throw new ObjectIOException("CONTACT ESO: bad Observing Run in "
          + "database: no mode: " + id);
      }

      // compute name
      obj.setName(new StringBuffer().append(obj.getProgId())
        .append("/")
        .append(obj.getObsMode().toUpperCase())
        .append("M").append("/")
        .append(obj.getInstCode())
        .toString());
    }
    else
    {
      throw new ObjectNotFoundException("Object not found in database");
    }

    rs.close();

    stdlog_.debug("ObservingRun Created id:" + id + " Period:" + obj.getPeriod() + " Inst:" +
    obj.getInstCode() + " IPVersion:" + obj.getIPVersion());
    return new UnpackedStorableObject(obj);
  }

  public void write(Statement stmt, long id, UnpackedStorableObject uso) throws SQLException
  {}

  public void update(Statement stmt, long id, UnpackedStorableObject uso) throws SQLException
  {}

  public void delete(Statement stmt, long id) throws SQLException
  {}

  /**
   * Selects rows where prop.pi_flag is 0 and schd.published is 1, and returns one Summary per run
   * with its unique id, period and title.
   */
  public Summary[] listObjects(Statement stmt) throws ObjectIOException
  {
    Vector v = new Vector();

    // Build the SQL command
    String ipVersioningClause = "";

      // add iPVersioning start Period, if > 0
    if ( ipVersioningStartPeriod_ > 0 )
    {
        ipVersioningClause = " AND (schd.period < "
                            + ipVersioningStartPeriod_
                            + " OR schd.ipversion IS NOT NULL ) ";
    }

    String sqlcmd =
      new StringBuffer().append("SELECT DISTINCT ").append("runs.id, ")
      .append("prog.period, ").append("prog.title ").append(fromClause())
      .append(" WHERE ")
      .append("prop.user_id = ").append(getUserId())
      .append(" AND ")
      .append("prop.pi_flag = 0 ")
      .append(" AND ")
      .append("schd.published = 1 ")
      .append(ipVersioningClause)
      .append(joinConditions()).toString();

    System.out.println(sqlcmd);
    stdlog_.debug(sqlcmd);

    // Try and execute the SQL command
    try
    {
      ResultSet rs = stmt.executeQuery(sqlcmd);

      // The database id is converted with tableToUniqueId so that summaries carry the same unique
      // id as objects returned by read.
      while (rs.next())
      {
        Summary summ = new Summary();

        summ.setObjectClass(ObservingRun.class);
        summ.setId(Config.getCfg()
          .tableToUniqueId(
          rs.getLong("id"), ObservingRun.class));
        summ.setPropertyValue("Id", new Long(summ.getId()));
        summ.setPropertyValue("period", rs.getObject("period"));
        summ.setPropertyValue("title", rs.getObject("title"));

        v.addElement(summ);
      }

      rs.close();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      // Any SQL failure reaches the caller as an ObjectIOException.
      throw new ObjectIOException(e);
    }

    // If no rows match, the result is a zero-length array, not null.
    Summary[] runSummArray = new Summary[v.size()];
    v.copyInto(runSummArray);

    return runSummArray;
  }

  /**
   * Lists four comma-separated tables with no trailing comma, so read can append ",<db>..eso_users
   * usrs" directly after it.
   */
  private String fromClause()
  {
    return (new StringBuffer()
      .append(" FROM ").append(opcDB_).append("..obs_runs runs, ")
      .append(opcDB_).append("..sched_rep schd, ")
      .append(opcDB_).append("..obs_programmes prog, ")
      .append(opcDB_).append("..proposed prop")
      .toString());
  }

  /**
   * Starts with AND, so it must come after at least one condition that follows WHERE.
   */
  private String joinConditions()
  {
    return (" AND runs.id = schd.run_id AND runs.programme_id = "
          + "prog.id " + " AND prog.id = prop.programme_id ");
  }
}
