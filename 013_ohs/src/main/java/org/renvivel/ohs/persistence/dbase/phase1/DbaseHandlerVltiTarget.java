/*
 * Maps VltiTarget objects to a targets table keyed by target id and programme id, plus a link
 * table that holds each target's run id. A read runs a SELECT on the targets table and fills each
 * object from its row. It then runs a second query on the same Statement to get the run id, so the
 * targets ResultSet is closed before that query starts. Writes and updates build one SQL string
 * holding two statements, one per table, and send it in a single executeUpdate call. Delete is
 * refused with an ObjectIOException.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.VltiTarget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

public class DbaseHandlerVltiTarget extends DbaseIOHandler {

	private static long MAX_PHASE1_TARGET = 10000;

	private static Logger stdlog_ = Logger.getLogger(DbaseHandlerVltiTarget.class);

	private static DbaseHandlerVltiTarget singleton_ = null;

	// database field names for vlti target entity
	private static String PROG_ID = "programme_id";
	public static final String ID = "target_id";

	public static final String MAG_VISUAL = "mag_visual";
	public static final String RESOLUTION = "resolution";
	public static final String MAG_WAVE   = "mag_wave";
	public static final String OBS_WAVE   = "obs_wave";
    public static final String SIZE_WAVE   = "size_wave";
	public static final String BASELINE = "baseline";
	public static final String TIME_ON_TARGET = "time_targets";
	public static final String VISIBILITY = "visibility";
	public static final String MAG_C  = "mag_c";
	/**
	 * RUN_ID names a column of the link table, not of the targets table, so it is absent from
	 * target_fields and is read only through getRunId.
	 */
	public static final String RUN_ID = "run_id";


	// database field names for the target to run link table

	public static final String RUN_TARGET_ID = "target_id";
	private static String RUN_PROG_ID = "programme_id";


	// string for select: fields of the vlti targets table

	protected static final String target_fields = 
			Phase1SelectStmt.vltiTargetsTable.get()+"."+ID+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+PROG_ID+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_VISUAL+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+RESOLUTION+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_WAVE+"\n,"
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+OBS_WAVE+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+SIZE_WAVE+",\n"
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+BASELINE+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+VISIBILITY+"\n,"
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_C+","
			+Phase1SelectStmt.vltiTargetsTable.get()+"."+TIME_ON_TARGET;


	// string for select: fields of the target to run link table

	protected static final String run_target_fields = 
			Phase1SelectStmt.runTargetsTable.get()+"."+ RUN_TARGET_ID+","
			+Phase1SelectStmt.runTargetsTable.get()+"."+RUN_PROG_ID+","
			+Phase1SelectStmt.runTargetsTable.get()+"."+RUN_ID;


	// string select fields . user code should add the WHERE clause
	protected final String target_select_sql = "SELECT DISTINCT "
		                           + target_fields;


	/**
	 * Selects target_id, programme_id and run_id from the link table; getRunId appends its own
	 * FROM and WHERE, and insertRunLinkStmt reuses the same column list, so its VALUES must keep
	 * that order.
	 */
	protected final String run_target_select_sql = "SELECT DISTINCT "
	                                                + run_target_fields;
	
	// gathers select and tables and joins
	protected final String target_sql    = target_select_sql +"\n"
					                      + " FROM "
					                      + Phase1SelectStmt.vltiTargetsTable.get()
					                      + " ";

	// end of sql string


	/**
    get the class type of this handler

    @return the type of this class
	 */
	public Class getManagedClass() {
		return VltiTarget.class;
	}

	/**
	 * Finds one target by a composite objId, which DbaseHandlerPhase1Target splits into target id
	 * and programme id for the WHERE clause. Throws ObjectNotFoundException when no targets row
	 * matches, and also when getRunId finds no link row.
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt,
			long objId)
	throws ObjectIOException, ObjectNotFoundException, SQLException {

		VltiTarget target = (VltiTarget) newInstance();
		StorageManager.UnpackedStorableObject upack_elt =  new StorageManager.UnpackedStorableObject(target);

		// build databse query
		String sql= target_sql + " WHERE "
		+ ID+" = "+DbaseHandlerPhase1Target.targetIdFromId(objId)+" AND "
		+ PROG_ID+" = "+DbaseHandlerPhase1Target.programmeIdFromId(objId);

		stdlog_.debug(sql);
		ResultSet rs = stmt.executeQuery(sql);


		// if nothing in database, then throw
		if (!rs.next())
		{
			throw new ObjectNotFoundException("Object not found in database");
		}

		target.setId (Config.getCfg().tableToUniqueId(objId, VltiTarget.class));
		setTargetFields (target, rs);
		// Closed before getRunId because that method runs a new query on the same Statement, and a
		// JDBC Statement keeps only one open ResultSet, so this row must be fully read first.
		rs.close();
		getRunId(stmt, target);
		
		return new StorageManager.UnpackedStorableObject(target);
	}

	public StorageManager.UnpackedStorableObject[] read(Statement stmt,
			                                   String whereClause,
			                                   String otherTables)
	throws ObjectIOException, ObjectNotFoundException, SQLException {
		
	       // A null otherTables means no extra tables. Otherwise its text is placed right after
	       // the targets table name, so it must begin with a comma or a JOIN. whereClause is
	       // inserted as is and is required.
	       if(otherTables == null)otherTables ="";

	       
		StorageManager.UnpackedStorableObject[] target_array =null;
		VltiTarget target = null;
		String sql;
		
		sql= target_sql 
		           +otherTables
		           +"\n WHERE "+ whereClause;

		stdlog_.debug(sql);
		ResultSet rs = stmt.executeQuery(sql);
	    
		try {

			// Keeps targets in result order; a row is dropped only if VltiTarget's equality judges
			// it equal to one already added.
			Set targets = new LinkedHashSet();

			while (rs.next()) {
			
				target = (VltiTarget) newInstance();
				// The two key columns are read as ints and recombined by idForPhase1Target into
				// the same composite id that the single-object read splits apart.
				long targetId = rs.getInt(ID);
				long progId =rs.getInt(PROG_ID);
				target.setId(Config.getCfg().tableToUniqueId(DbaseHandlerPhase1Target.idForPhase1Target(targetId, progId), VltiTarget.class));

				setTargetFields (target, rs);
				targets.add(target);
			}
			
			// Every row is gathered and the ResultSet closed before any getRunId call, since that
			// call reuses stmt and would close this ResultSet partway through the loop.
			rs.close();
			VltiTarget[] targetList = (VltiTarget[])targets.toArray(new VltiTarget[targets.size()]);
			target_array = new StorageManager.UnpackedStorableObject[targetList.length];
			for (int i = 0; i < target_array.length; i++) {
			   target = targetList[i];
			   getRunId(stmt, target);			
			   target_array[i] = new StorageManager.UnpackedStorableObject(target); 
			}
			return target_array;
		
		} catch (SQLException e) {
			// Only SQLExceptions raised while walking rows or inside getRunId are wrapped here. A
			// failing first executeQuery still throws SQLException, and ObjectNotFoundException
			// from getRunId passes through.
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
		
	}


	/**
	 * Copies the current row into the target by column name, so the caller must already have moved
	 * rs onto a row. Per JDBC, SQL NULL comes back as 0 from getInt and as null from getBigDecimal
	 * and getString.
	 */
	protected void setTargetFields(VltiTarget target, ResultSet rs)
	throws SQLException {

        target.setTargetId(rs.getInt(ID));
		target.setProgrammeId(rs.getInt(PROG_ID));
		target.setMagVisual(rs.getBigDecimal(MAG_VISUAL));
		target.setResolution(rs.getInt(RESOLUTION));
		target.setMagWave(rs.getBigDecimal(MAG_WAVE));
		target.setObsWave(rs.getBigDecimal(OBS_WAVE));
		target.setSizeWave(rs.getInt(SIZE_WAVE));
		target.setBaseline(rs.getString(BASELINE));
		target.setVisibility(rs.getString(VISIBILITY));
		target.setMag(rs.getString(MAG_C));
		target.setTimeTarget(rs.getInt(TIME_ON_TARGET));

	}


	/**
	 * Looks up run_id in the link table by the target id and programme id that setTargetFields
	 * filled in. Only the first matching row is used. With no row it throws
	 * ObjectNotFoundException, so a target with no link row fails the whole read.
	 */
	protected void getRunId( Statement stmt, VltiTarget target )
	throws ObjectIOException, ObjectNotFoundException,SQLException {

	
		final  Vector target_obj = new Vector();


		// build databse query
		String star_sql= run_target_select_sql
		                    + "\n FROM " + Phase1SelectStmt.runTargetsTable.get()
		                    + " WHERE "
		                    + RUN_TARGET_ID+" = "+target.getTargetId()+" AND "
				            + RUN_PROG_ID+" = "+target.getProgrammeId();

		stdlog_.debug(star_sql);
		final ResultSet rs = stmt.executeQuery(star_sql);

		if (!rs.next())
		{
			throw new ObjectNotFoundException("Object not found in database");
		}

		long runId = rs.getLong(RUN_ID);
		target.setRunId(runId);

		rs.close();

	}

	public void write(Statement stmt,
			long id,
			StorageManager.UnpackedStorableObject obj)
	throws ObjectIOException {

		// The id argument is not used; both INSERTs take their keys from the target itself. On
		// SQLException the cause is only logged, and the thrown ObjectIOException carries the SQL
		// text.
		VltiTarget target = (VltiTarget)obj.getObject();


		// build the query
		final String sqlText = buildInsertStmt(target);

		/**  execute the statement  **/
		try {
			stmt.executeUpdate( sqlText );
		} 
		catch(SQLException e) {
			stdlog_.error("INSERT error", e);
			throw new ObjectIOException ("Error executing write: "+sqlText);
		}

	}

	/**
	 * The values must follow the column order of target_fields. The three text columns are quoted,
	 * or written as NULL when missing, and a null decimal is appended as the word null, which SQL
	 * reads as NULL.
	 */
	public static String buildInsertStmt(VltiTarget target) {

		// Example for target 5 of programme 12 with run 7: the result is an INSERT into the
		// targets table with eleven values starting 5,12. A second INSERT on a new line puts
		// VALUES (5,12,7) into the link table.
		StringBuffer sb = new StringBuffer();
		StringBuffer runtargetStmt;
		String sqlText;


		//    target_id , programme_id
		sb.append(target.getTargetId() ).append(",")
		.append(target.getProgrammeId()).append(",");

		//  magVisual,resolution,magWave
		sb.append(target.getMagVisual()).append(",")
		.append(target.getResolution()).append("\n,")
		.append(target.getMagWave()).append(",");

		//   obsWave,sizeWave,baseline,visibility
		sb.append(target.getObsWave()).append(",")
		.append(target.getSizeWave()).append(",")
		.append(sqlString(target.getBaseline())).append(",")
		.append(sqlString(target.getVisibility())).append("\n,")

		//mag_c, timetarget
		.append(sqlString(target.getMag())).append(",")
		.append(target.getTimeTarget()).append("");

		// insert link 
      	runtargetStmt = insertRunLinkStmt(target);

		// inserts to main table and next to link table
		sqlText = "INSERT INTO " + Phase1SelectStmt.vltiTargetsTable.get() 
		+"\n ("+target_fields+" ) \n"
		+" VALUES ("+sb.toString()+" )\n "
		+runtargetStmt.toString();

		stdlog_.debug(sqlText);

		return sqlText;
	}
	
	
	/**
	 * Values follow run_target_fields order: target id, programme id and run id, all written as
	 * unquoted numbers.
	 */
	private static StringBuffer insertRunLinkStmt(VltiTarget target){
		
		StringBuffer Stmt = new StringBuffer();
	
			Stmt.append("\n ")
			.append(" INSERT INTO ") 
			.append(Phase1SelectStmt.runTargetsTable.get())
			.append(" (")
			.append(run_target_fields)
			.append(" ) ")
			.append(" VALUES (")
			.append(target.getTargetId()).append(",")
			.append(target.getProgrammeId()).append(",")
			.append(target.getRunId())
			.append(")");

			return Stmt;
	}
	

	public void update(Statement stmt,
			long id,
			StorageManager.UnpackedStorableObject obj)
	throws ObjectIOException {

		VltiTarget user = (VltiTarget)obj.getObject();
		// The id argument is ignored; the rows to change are found by the target's own target id
		// and programme id.
		update(stmt,user);

	}

	public void update(Statement stmt,
			StorableObject obj)
	throws ObjectIOException {

		VltiTarget target = (VltiTarget)obj;


		// build the query
		final String sqlText = buildUpdateStmt(target);

		/**  execute the statement  **/

		try {
			// Both UPDATEs run in one executeUpdate call, and its row count is not checked. An
			// UPDATE that matches no row raises no SQLException, so a missing row changes nothing
			// and produces no error.
			stmt.executeUpdate( sqlText );
		}
		catch(SQLException e) {
			stdlog_.error("INSERT error", e);
			throw new ObjectIOException ("Error executing write: "+sqlText);
		}

	}


	/**
	 * The link-table UPDATE comes first, then the targets-table UPDATE, joined in one string.
	 * Example: target 5, programme 12, run 7 gives UPDATE link SET run_id = '7' WHERE target_id =
	 * 5 AND programme_id = 12, followed by the targets UPDATE with the same WHERE. A null decimal
	 * is appended as null, which sets that column to NULL.
	 */
	public static String buildUpdateStmt(VltiTarget target) {

		StringBuffer sb = new StringBuffer();

		// target_id , programme_id is primary key for update and should remain untouched
		// mag_visual
		sb.append(MAG_VISUAL).append(" = ").append(target.getMagVisual()).append(",")

		//resolution
		.append(RESOLUTION).append(" = ").append(target.getResolution()).append(",")

		//time_target
		.append(TIME_ON_TARGET).append(" = ").append(target.getTimeTarget()).append(",")

		// magWave
		.append(MAG_WAVE).append(" = ").append(target.getMagWave()).append(",")

		// obsWave
		.append(OBS_WAVE).append(" = ").append(target.getObsWave()).append(",")

		// baseline
		.append(BASELINE).append(" = ").append(sqlString(target.getBaseline())).append(",")

		// sizeWave
		.append(SIZE_WAVE).append(" = ").append(target.getSizeWave()).append(",")

		// visibility
		.append(VISIBILITY).append(" = ").append(sqlString(target.getVisibility())).append(",")
		
		//mag_C
		.append(MAG_C).append(" = ").append(sqlString(target.getMag())).append(" ");
		
		
		
		String runUpdateStmt= updateRunStmt( target );

		String sqlText = runUpdateStmt +" \n "+"UPDATE " + Phase1SelectStmt.vltiTargetsTable.get() 
		+ " SET "+sb.toString() 
		+ " WHERE "+ ID+" = "+target.getTargetId()
		+ " AND "+ PROG_ID+" = "+target.getProgrammeId();

		stdlog_.debug (sqlText);
		return sqlText;

	}

	// quoted sql string literal, or NULL for a missing value
	private static String sqlString(String value) {
		if (value == null) {
			return "NULL";
		}
		// Escaping the text is left to TextUtils.quoteSqlString; this method adds only the
		// surrounding single quotes.
		return "'" + TextUtils.quoteSqlString(value) + "'";
	}

	
	private static String updateRunStmt(VltiTarget target){
		
		// Here the run id is written inside quotes, while insertRunLinkStmt writes it as a bare
		// number.
		String sqlText = "UPDATE " + Phase1SelectStmt.runTargetsTable.get() 
		+ " SET "+ RUN_ID+" = '"+target.getRunId()+"'"
		+ " WHERE "+ RUN_TARGET_ID+" = "+target.getTargetId()
		+ " AND "+ RUN_PROG_ID+" = "+target.getProgrammeId();
		return sqlText;
	}
	
	
	public void delete(Statement stmt,
			long id)
	throws ObjectIOException {
		// Rows of this type cannot be removed through this handler; every call throws.
		throw new ObjectIOException ("Operation not supported for this object");
	}


	public Object accept(BusinessVisitor v, Object arg) {
		// Returns null without calling the visitor.
		return null;
	}


	/**
	 * Get the singleton DbaseHandlerVltiTarget Object
	 * @return DbaseHandlerVltiTarget
	 */
	public static DbaseHandlerVltiTarget getDbaseHandlerEsoUser() {
		// Created on the first call; every later call returns that same instance.
		if (singleton_ == null) {
			singleton_ = new DbaseHandlerVltiTarget();
		}
		return singleton_;
	}


}
