/*
 * Reads ObservingRun objects and their summaries from the operational database that Config names
 * for the ObservingRun suffix. It joins the run, schedule, programme, proposer and user tables.
 * Both read and listObjects build SQL from fromClause and joinConditions, which must stay in step:
 * one names five aliased tables and the other links them, starting with AND so it can follow any
 * WHERE condition. listObjects returns the current user's runs as Summary rows, optionally limited
 * by the IP-versioning start period read at construction. write, update and delete do nothing.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

public class DbaseHandlerOR extends DbaseIOHandler {

	/** The standard logging interface */
	private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOR.class);

	/** CVS revision */
	private static final String rcsid = "$Id: DbaseHandlerOR.java,v 1.1 2005/03/30 09:56:11 jdoe Exp $";

	/** the operational database name. */
	private static String opcDB_ = Config.getCfg().getDbName(
			ObservingRun.getSuffix());

	/** the period from which obs runs have IP versions attached. <= 0 means no periods */
	private int ipVersioningStartPeriod_=0;
	/**
	 * Constructs a new DbaseHandlerOR object.
	 */

	public DbaseHandlerOR() {
	      // Read once per instance, so later config changes are not seen. A value of zero or less
	      // turns off the ipversion filter in listObjects.
	      ipVersioningStartPeriod_ = Config.getCfg().getStartPeriodForIPVersioning();
		}

	/**
	 * Returns the class managed by the DbaseHandler Object.
	 */
	public Class getManagedClass() {

		return ObservingRun.class;
	}

	/**
	 * Reads an ObservingRun from the database as identified by it's object id.
	 */

	public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
			throws ObjectIOException, ObjectNotFoundException, SQLException {

		Vector subObjectIds = new Vector();

		ObservingRun or = (ObservingRun) this.newInstance();
		StorageManager.UnpackedStorableObject stObject = new StorageManager.UnpackedStorableObject(or);
		Config cfg = Config.getCfg();

		// runs.id picks the single run, and joinConditions adds the links, so firstname and
		// surname_dl come from the user joined through a prop row with pi_flag 0.
		String sql = new StringBuffer().append("SELECT DISTINCT runs.id, ")
				.append("runs.rank, ").append("schd.nights, ").append(
						"prog.gto, ").append("schd.rank_class, ").append(
						"runs.programme_id, ").append("runs.run_desc, ")
				.append("schd.inst AS inst_code, ").append("schd.ipversion, ")
				.append("schd.obs_mode, ").append("schd.tel AS tel_code, ")
				.append("schd.progid, ").append("usrs.item_name AS firstname, ")
				.append("usrs.surname_dl AS surname_dl, ").append("prog.title, ").append(
				"schd.period ").append(fromClause()).append(" WHERE ").append(
				"runs.id = ").append(objId).append(joinConditions()).toString();

		stdlog_.debug(sql);
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next() == false) {
			throw new ObjectNotFoundException("Object not found in database");
		}

		// Every run read gets the full instrument name list from the global InstrumentList.
		String[] instNames = InstrumentList.getInstance()
				.getInstrumentNames();
		or.setInstrumentList(instNames);

		int obr_id = rs.getInt("id");
		
		// Converts the table id into the unique id used by the storage layer.
		long id = cfg.tableToUniqueId(obr_id, ObservingRun.class);
			
		or.setId(id);
		
		or.setRank(rs.getShort("rank"));
		or.setGto(rs.getShort("gto"));
		or.setRankClass(rs.getString("rank_class"));
		or.setInstCode(rs.getString("inst_code"));
		or.setPIName(rs.getString("firstname") + " "
				+ rs.getString("surname_dl"));
		float ipv = rs.getFloat("ipversion");
		// A non-positive ipversion, including SQL NULL, which getFloat returns as 0, is normalized
		// to 0.
		if(ipv <=0.0F)ipv=0; // used for unversioned runs i.e. older period runs
		or.setIPVersion(ipv);
		or.setObsMode(rs.getString("obs_mode"));
		or.setTelescope(rs.getString("tel_code"));

		// The nights column is read as float hours for service mode and as int nights otherwise.
		// isServiceMode depends on the obs mode set just above, so setObsMode must come first.
		if (or.isServiceMode())
			or.setDecimalHours(rs.getFloat("nights"));
		else
			or.setDecimalNights(rs.getInt("nights"));

		or.setTitle(rs.getString("title"));
		or.setPeriod(rs.getInt("period"));
		or.setProgrammeId(rs.getInt("programme_id"));
		or.setRunDescription(rs.getString("run_desc"));
		or.setProgId(rs.getString("progid"));
		// A null obs mode aborts the read, since the name built below upper-cases it. For example,
		// progid "P1", mode "s" and inst "X" give the name "P1/SM/X".
		if(or.getObsMode()==null)throw new ObjectIOException("CONTACT EXAMPLE ORG: bad Observing Run in database: no mode: "+objId);
		or.setName(or.getProgId() + "/" + or.getObsMode().toUpperCase() + "M" + "/" +or.getInstCode());
		rs.close();

		stdlog_.debug("ObservingRun Created id:" + objId + " Period:"
				+ or.getPeriod() + " Inst:" + or.getInstCode() + " IPVersion:"
				+ or.getIPVersion());
		return new StorageManager.UnpackedStorableObject(or);

	}

	public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
			throws SQLException {

	}

	public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
			throws SQLException {

	}

	public void delete(Statement stmt, long id) throws SQLException {

	}

	/**
	 * Lists runs that the current user (getUserId) is linked to with pi_flag 0 and whose schedule
	 * row is published.
	 */
	public Summary[] listObjects(Statement stmt) throws ObjectIOException {

		Vector sumVec = new Vector();
		
    // With a start period of 100, runs from periods before 100 are always listed, and runs from
    // 100 onward only if ipversion is set; zero or less adds no condition.
    String ipversionFilter=(ipVersioningStartPeriod_ > 0) ?
      new StringBuffer()
      .append(" AND (schd.period < ").append(ipVersioningStartPeriod_)
      .append(" OR schd.ipversion IS NOT NULL ) ")
			.toString(): "";
		String sql = new StringBuffer().append(
				"SELECT DISTINCT runs.id, ").append(
				"prog.period, prog.title ").append(fromClause()).append(
				" WHERE ").append("prop.user_id = ").append(this.getUserId()).append(
				" AND ").append("prop.pi_flag = 0 ").append(" AND ").append(
				"schd.published = 1 ")
				.append(ipversionFilter)
				.append(
				joinConditions()).toString();
    
    System.out.println(sql);

		stdlog_.debug(sql);

		try {
			// SQL errors are printed and then wrapped in ObjectIOException.
			ResultSet rs = stmt.executeQuery(sql);

			while (rs.next()) {
				Summary sum = new Summary();
				sum.setObjectClass(ObservingRun.class);
				sum.setId(Config.getCfg().tableToUniqueId(rs.getLong("id"),
						ObservingRun.class));
				sum.setPropertyValue("Id", new Long(sum.getId()));
				sum.setPropertyValue("period", rs.getObject("period"));
				sum.setPropertyValue("title", rs.getObject("title"));
				sumVec.addElement(sum);
			}

			rs.close();

		} catch (SQLException e) {
			e.printStackTrace();
			throw new ObjectIOException(e);
		}

		Summary[] result = new Summary[sumVec.size()];
		sumVec.copyInto(result);

		return result;
	}

	/**
	 * Tables are qualified as database..table, with opcDB_ fixed when the class loads.
	 */
	private String fromClause() {

		String sql = new StringBuffer().append(" FROM ").append(opcDB_).append(
				"..obs_runs runs, ").append(opcDB_).append("..sched_rep schd, ")
				.append(opcDB_).append("..obs_programmes prog, ").append(opcDB_)
				.append("..proposed prop,").append(opcDB_).append("..eso_users usrs ").toString();

		return sql;
	}
	
	/**
	 * Starts with AND so it can follow the caller's first WHERE condition; listObjects then holds
	 * prop.pi_flag = 0 twice, which only repeats a condition.
	 */
	private String joinConditions() {
		
		String sql =  new StringBuffer().append(
			" AND runs.id = schd.run_id AND runs.programme_id = prog.id ")	
			.append(" AND prog.id = prop.programme_id ")
			.append(" AND prop.pi_flag = 0 ")
			.append(" AND usrs.id = prop.user_id")
			.toString();		
		
		return sql;
	}

}
