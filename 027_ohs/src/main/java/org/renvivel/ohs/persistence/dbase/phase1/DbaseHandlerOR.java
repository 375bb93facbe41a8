/*
 * Reads observing runs from a relational database by joining five tables: runs, schedule entries,
 * programmes, proposal links and users. read() fills one ObservingRun from the single joined row
 * for a given run id. listObjects() returns lightweight Summary rows for the runs of the current
 * user's programmes that are marked published. Both queries are assembled the same way: a select
 * list, then fromClause(), then a WHERE condition, then joinConditions(). The write, update and
 * delete operations do nothing in this handler.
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
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 *  Java class to read ObservingRun objects from the database
 */
public class DbaseHandlerOR extends DbaseIOHandler {

    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOR.class);
    
    private static final String rcsid = 
	    "$Id: DbaseHandlerOR.java,v 1.3 2006-05-29 14:44:25 someuser Exp $";
    // inner runs
    private static String opcDB_ = Config.getCfg().getDbName(ObservingRun.getSuffix());
    /**
     * Read once in the constructor from the configuration. Any value of zero or less turns off the
     * IP-version filter in listObjects().
     */
    private int ipVersioningStartPeriod_ = 0;
    
    /** Creates a new instance of DbaseHandlerOR */
    public  DbaseHandlerOR() {
        super();
        ipVersioningStartPeriod_ = Config.getCfg().getStartPeriodForIPVersioning();
    }
    
    /**
     * Tells the surrounding persistence layer that this handler serves ObservingRun objects.
     */
    public Class getManagedClass() { return ObservingRun.class; }
    
    public UnpackedStorableObject read(Statement stmt, long objId)
    throws ObjectIOException,ObjectNotFoundException,SQLException {
        
        Vector v = new Vector();
        // newInstance() is expected to yield an ObservingRun, because the cast would otherwise
        // fail at run time.
        ObservingRun or = (ObservingRun)newInstance();
        UnpackedStorableObject usObj = new UnpackedStorableObject(or);
        
        // read the ObservingRun Details
        
        Config cfg = Config.getCfg();
        
	// The WHERE clause starts with the run id, so the "AND ..." conditions from joinConditions()
	// can be appended directly. objId is a long, so concatenating it yields only digits.
	String sql = 
		"SELECT DISTINCT runs.id, runs.rank, schd.nights, prog.gto, schd.rank_class, runs.programme_id, runs.run_desc, schd.inst AS inst_code, schd.ipversion, schd.obs_mode, schd.tel AS tel_code, schd.progid, usrs.item_name AS firstname, usrs.surname_dl AS surname_dl, prog.title, schd.period " +
        fromClause() + 
        " WHERE runs.id = " + objId +
            joinConditions();

        
	    stdlog_.debug(sql);
	    ResultSet rs = stmt.executeQuery(sql);
	
            // Only the first row is used. With DISTINCT and the pi_flag = 0 join, more than one
            // row would mean more than one matching PI or schedule row, and the extra rows are
            // ignored.
            if ( rs.next() == false )
                throw new ObjectNotFoundException("Object not found in database");
            
            int obr_id = rs.getInt("id");
            // The database row id is mapped to the store-wide unique id for ObservingRun, so
            // callers never see the raw table id.
            long id = cfg.tableToUniqueId(obr_id,ObservingRun.class);
            or.setId(id);
            
            or.setRank(rs.getShort("rank"));                // rank
            or.setGto(rs.getShort("gto"));                  // GTO flag
            or.setRankClass(rs.getString("rank_class"));    // category
            or.setInstCode(rs.getString("inst_code"));      // instrument code
            // The PI name is built as first name, a space, then surname. A null column shows up as
            // the text "null" in the name.
            or.setPIName( rs.getString("firstname") + " " + rs.getString("surname_dl")); // PI name
            //-- IP Version --
            float ipv = rs.getFloat("ipversion");
            // Negative or zero versions are clamped to 0, so callers can test for 0 to mean that
            // no version is set.
            if ( ipv <= 0 ) ipv = 0;  // change non-positive values to 0 to show that no IPVersion 
            or.setIPVersion( ipv );    
            
            or.setObsMode(rs.getString("obs_mode"));        // observation mode
            or.setTelescope(rs.getString("tel_code"));      // telescope code
            
            // set the number of hours or nights
            if ( or.isServiceMode() )
                or.setDecimalHours(rs.getFloat("nights"));  // observation time
            else
                or.setDecimalNights(rs.getInt("nights"));   // observation time
            
            //-- ObservingRun Programme Details --
            or.setTitle(rs.getString("title"));             // programme title
            or.setPeriod(rs.getInt("period"));              // programme period
            or.setProgrammeId(rs.getInt("programme_id"));   // programme_id
            or.setRunDescription(rs.getString("run_desc")); // run description
            or.setProgId( rs.getString("progid"));          // ESO Ref
            // The mode is checked before the display name is built, because toUpperCase() on a
            // null mode would throw. For example, progid "P1", mode "v" and instrument "I" give
            // the name "P1/VM/I".
            if (or.getObsMode() == null)
            	throw new ObjectIOException("CONTACT ESO: bad Observing Run in database: no mode: " + objId);
            // Name to display as
            or.setName(
                    or.getProgId() + "/" + 
                    or.getObsMode().toUpperCase() + "M" + "/" + 
                    or.getInstCode() );
	    
	    rs.close();

	stdlog_.debug("ObservingRun Created id:" + objId +
			      " Period:" + or.getPeriod() +
			      " Inst:" + or.getInstCode() + 
			      " IPVersion:" + or.getIPVersion() );
        
	    return new UnpackedStorableObject(or);
    }
    
    public void write(Statement stmt, long id, UnpackedStorableObject obj) 
    throws SQLException 
    {
    }
    
    public void update(Statement stmt, long id, UnpackedStorableObject obj)
    throws SQLException {
    }
    
    public void delete(Statement stmt, long id) throws SQLException {
    }
    
    /**
     * Retrieves a summary of the published observing runs
     * of the current user's programmes.
     */ 
    public Summary[] listObjects(Statement stmt)
    throws ObjectIOException {
        
        Vector sumVec = new Vector();
        
        // For example, with a start period of 80 the filter keeps rows whose period is below 80,
        // or rows that have any IP version. With a value of 0 the filter is the empty string.
        String ipversionFilter = (ipVersioningStartPeriod_>0) 
        						? (" AND (schd.period < " + ipVersioningStartPeriod_ + 
        								" OR schd.ipversion IS NOT NULL ) ")
        						: "";
        // The user id comes from getUserId() in the base class. The pi_flag condition repeats the
        // one in joinConditions(), which has no effect on the result.
        String sql = 
            "SELECT DISTINCT runs.id, prog.period, prog.title " + 
            fromClause() + " WHERE prop.user_id = " + getUserId() + " AND prop.pi_flag = 0 " +
            " AND schd.published = 1 " + ipversionFilter +
            joinConditions();
        
        System.out.println(sql);
        
	stdlog_.debug(sql);
	try {
	    ResultSet rs = stmt.executeQuery(sql);
	    while (rs.next()) {
		Summary sum = new Summary();
		sum.setObjectClass(ObservingRun.class);
		// The same table-to-unique id mapping as in read() is used, so a summary id can be passed
		// straight back to read().
		sum.setId(Config.getCfg().tableToUniqueId(
		    rs.getLong("id"), ObservingRun.class));
        // Property values are stored as objects: the id is boxed as a Long, and period and title
        // are kept as whatever objects the JDBC driver returns.
        sum.setPropertyValue("Id", new Long(sum.getId()));
        sum.setPropertyValue("period", rs.getObject("period"));
        sum.setPropertyValue("title", rs.getObject("title"));
		sumVec.addElement(sum);
	    }
	    
	    rs.close();
	} catch (SQLException e) {
	    e.printStackTrace();
	    // Any SQL failure is wrapped in an ObjectIOException, so callers deal with a single
	    // exception type.
	    throw new ObjectIOException(e);
	}
	// If no rows match, the method returns a zero-length array, never null.
	Summary[] result = new Summary[sumVec.size()];
	sumVec.copyInto(result);
	return result;
    
        
    }
    
    /**
     * Every table is qualified with the configured database name followed by "..". The tables are
     * listed with commas, so the actual joins come only from joinConditions().
     */
    private String fromClause() {
        String sql = 
            " FROM "    + opcDB_ + "..obs_runs runs"    +
            ", "        + opcDB_ + "..sched_rep schd"   +
            ", "        + opcDB_ + "..obs_programmes prog" +
            ", "        + opcDB_ + "..proposed prop"    +
            "," + opcDB_ + "..eso_users usrs ";

        return sql;
    }
    
    /**
     * Every condition starts with AND, so this string must come after a WHERE clause that already
     * has at least one condition. Leaving it out would return the cross product of all five
     * tables.
     */
    private String joinConditions() {
        String sql = 
            " AND runs.id = schd.run_id" +
            " AND runs.programme_id = prog.id " +
            " AND prog.id = prop.programme_id " +
            " AND prop.pi_flag = 0 " +
            " AND usrs.id = prop.user_id";
        return sql;
    }
}
