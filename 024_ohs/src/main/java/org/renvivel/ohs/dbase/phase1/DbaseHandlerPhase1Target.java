/*
 * Maps Phase1Target objects to rows of a targets table and a reference star table by building SQL
 * text and running it on a Statement the caller supplies. Reads split a combined long id into
 * target and programme keys, fill the object from the row through setTargetFields, and then run a
 * second query on the same Statement for the reference star name. Inserts and updates build one
 * SQL string holding a targets statement and a reference star statement, sent together in a single
 * executeUpdate call. The column list target_fields, built once in a static block, serves both the
 * SELECT and the INSERT column list. Delete always fails.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Handle read/write requests for target objects
 */

public class DbaseHandlerPhase1Target extends DbaseIOHandler {
	
	// Combined ids are encoded as progId * MAX_PHASE1_TARGET + targetId
	private static long MAX_PHASE1_TARGET = 10000l;

	/**
	 * Receives the generated SQL at debug level and SQL errors at error level.
	 */
	private static Logger stdlog_ = Logger.
		getLogger(DbaseHandlerPhase1Target.class);

	/**
	 * Created on the first call to getDbaseHandlerEsoUser and returned by every later call.
	 */
	private static DbaseHandlerPhase1Target singleton_ = null;

	private static String PROG_ID = "programme_id";
	public static final String ID = "id";
	public static final String ITEM_NAME = "item_name";
	public static final String R_A = "r_a";
	public static final String DEC = "dec";
	public static final String MAGNITUDE = "magnitude";
	public static final String DIAMETER = "angular_diam";
	public static final String COMMENT = "comments";
	public static final String EQUINOX = "equinox";
	public static final String TIME_ON_TARGET = "time_targets";
	public static final String RUN_REFERENCES = "run_references";

	/**
	 * Same column text as ITEM_NAME, which is why updateRefStarStmt can use ITEM_NAME for the
	 * reference star table.
	 */
	public static final String REF_STARS_NAME  = "item_name";
	public static final String REF_STARS_TARGET_ID  = "target_id";
	private static String REF_STARS_PROG_ID = "programme_id";

	/**
	 * Each column is qualified with the targets table name, and their order fixes the order in
	 * which buildInsertStmt appends values: id, programme_id, item_name, r_a, dec, time_targets,
	 * magnitude, angular_diam, comments, equinox, run_references.
	 */
	protected static final String target_fields;
	static {
		StringBuffer buff = new StringBuffer();
		buff.append( Phase1SelectStmt.targetsTable.get() + "."+ID);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+PROG_ID);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+ITEM_NAME);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+R_A);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+DEC);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+TIME_ON_TARGET);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+MAGNITUDE);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+DIAMETER);
		// The newline only breaks the line in logged SQL; the trailing comma keeps the column list
		// continuous.
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+COMMENT+",\n");
		buff.append( Phase1SelectStmt.targetsTable.get() + "."+EQUINOX);
		buff.append( "," + Phase1SelectStmt.targetsTable.get() + "."+RUN_REFERENCES);
		target_fields = buff.toString();
	}

	/**
	 * The order target_id, programme_id, item_name must match the value order in insertStarsStmt.
	 */
	protected static final String star_fields;
	static {
		StringBuffer buff = new StringBuffer();
		buff.append( Phase1SelectStmt.refStarTable.get() + "."+REF_STARS_TARGET_ID);
		buff.append( "," + Phase1SelectStmt.refStarTable.get() + "."+REF_STARS_PROG_ID);
		buff.append( "," + Phase1SelectStmt.refStarTable.get() + "."+REF_STARS_NAME);
		star_fields = buff.toString();
	}

	protected final String target_select_sql = new StringBuffer().
		append( "SELECT DISTINCT " + target_fields ).toString();

	/**
	 * Ends with a space after the table name, so callers can append a WHERE clause or extra text
	 * directly.
	 */
	protected final String target_sql = new StringBuffer().
		append( target_select_sql ).
		append( "\n FROM " ).
		append( Phase1SelectStmt.targetsTable.get() + " ").
		toString();

	public Class getManagedClass() {
		return Phase1Target.class;
	}
	
	/**
	 * Example: id 1230042 gives 1230042 % 10000 = 42.
	 */
	public static int targetIdFromId(long id){
		return (int) (id % MAX_PHASE1_TARGET) ;
	}
	
	/**
	 * Example: id 1230042 gives 1230042 / 10000 = 123.
	 */
	public static long programmeIdFromId(long id){
		return id / MAX_PHASE1_TARGET ;
	}

	/**
	 * Inverse of the two methods above: targetId 42 and progId 123 give 123 * 10000 + 42 =
	 * 1230042. The round trip holds only while targetId lies in 0..9999.
	 */
	public static long idForPhase1Target(long targetId,
										 long progId){
		long longId = (progId * MAX_PHASE1_TARGET) + targetId;
		return longId;
	}
	
	/**
	 * This method implements the 'read' operation.
	 * Given an id returns a single target
	 */
    public StorageManager.UnpackedStorableObject read(Statement statement, long id)
		throws ObjectIOException, ObjectNotFoundException, SQLException {
		StorableObject obj = newInstance();
		StorageManager.UnpackedStorableObject udata = new StorageManager.UnpackedStorableObject(obj);
		Phase1Target target = (Phase1Target) obj;
		// The WHERE clause uses the unqualified column names and both keys decoded from the
		// combined id.
		StringBuffer buff = new StringBuffer();
		buff.append( target_sql );
		buff.append( " WHERE " + ID + " = " + targetIdFromId(id) +
					 " AND " + PROG_ID + " = " + programmeIdFromId(id));

		String sql = buff.toString();
		
		stdlog_.debug( sql );
		ResultSet rs = statement.executeQuery(sql);
		// Only the first matching row is used; an empty result raises ObjectNotFoundException
		// before any field is set.
		if (rs.next() == false){
			throw new ObjectNotFoundException("Object not found in database");
		}
		// The stored id is the combined table id mapped through Config.tableToUniqueId, not the
		// raw argument.
		target.setId( Config.getCfg().tableToUniqueId(id,
											  Phase1Target.class) );
		setTargetFields(target, rs);
		// Closed before loadReferenceStars runs another query on the same Statement, since under
		// JDBC a new execution on a Statement closes its open ResultSet.
		rs.close();
		// Throws ObjectNotFoundException when no reference star row exists, so the whole read
		// fails for such a target.
		loadReferenceStars(statement, target);
		
		udata = new StorageManager.UnpackedStorableObject(target);
		return udata;
	}
	

	/**
	 * This method implements the 'read' operation.
	 * Given a match condition returns all matching targets
	 */
    public StorageManager.UnpackedStorableObject[] read(Statement statement,
						String matchCondition,
						String topRecordCount)
		throws ObjectIOException, ObjectNotFoundException, SQLException {

		StorageManager.UnpackedStorableObject uvec[] = null ;
		
		// The text is inserted between the table name and WHERE; null means nothing is inserted.
		// matchCondition is appended verbatim.
		if (topRecordCount == null){
			topRecordCount = "";
		}
		
		String rCount = null;
		String rTime = null;

		StringBuffer buff = new StringBuffer();
		buff.append( target_sql);
		buff.append( topRecordCount );
		buff.append( "\n WHERE " + matchCondition );

		String sql = buff.toString();
		
		stdlog_.debug( sql );
		ResultSet rs = statement.executeQuery(sql);
		try {
			// All rows are collected before any reference star query, because those queries reuse
			// the Statement and would close rs mid-loop; LinkedHashSet keeps the query's row
			// order.
			Set ts = new LinkedHashSet();
			while( rs.next() != false ){
				StorableObject obj = newInstance();
				Phase1Target target = (Phase1Target) obj;
				
				// Rebuilds the combined id from the row's two keys, e.g. id 42 and programme_id
				// 123 give 1230042 before mapping to a unique id.
				long tId = rs.getInt(ID);
				long pId = rs.getInt(PROG_ID);
				
				target.setId( Config.getCfg().tableToUniqueId(idForPhase1Target(tId, pId),
													  Phase1Target.class) );
				setTargetFields(target, rs);
				ts.add(target);
			}
			rs.close();
			
			Phase1Target[] ta = (Phase1Target[]) ts.toArray( new Phase1Target[ts.size()] );
			uvec= new StorageManager.UnpackedStorableObject[ta.length];
			for(int j=0; j<uvec.length; j++){
				Phase1Target t = ta[j];
				loadReferenceStars(statement, t);
				uvec[j] = new StorageManager.UnpackedStorableObject(t);
			}
			return uvec;
		} catch( SQLException se ){
			stdlog_.error(se);
			throw new ObjectIOException(se);
		}
	}
	/**
	 * Utility method to save target object fields to the given receiver 
	 * @param target Object receiving data
	 * @param rs Source for extracted data
	 */
	protected void setTargetFields(Phase1Target target,
				    ResultSet rs) throws SQLException {
		
		// Columns are read by name, so the order of target_fields does not matter here.
		target.setTargetId( rs.getInt( ID ) );
		target.setProgId( rs.getInt( PROG_ID ) );
		target.setItemName( rs.getString( ITEM_NAME ));
		target.setRa( rs.getInt( R_A ) );
		target.setDeclination( rs.getInt( DEC ) );
		target.setTimeOnTarget(rs.getInt( TIME_ON_TARGET ) );
		target.setRunReferences( rs.getString( RUN_REFERENCES ) );
		target.setMagnitude( rs.getString( MAGNITUDE) );
		target.setDiameter( rs.getString(DIAMETER ) );
		target.setUserComment( rs.getString( COMMENT ) );
		target.setEquinox( rs.getDouble( EQUINOX ));
		target.setMagnitude( rs.getString( MAGNITUDE ));
	}

	/**
	 * Queries the reference star table by the target's own target and programme ids and stores
	 * only the first row's name. Later rows are ignored, and no row raises
	 * ObjectNotFoundException.
	 */
	protected void loadReferenceStars(Statement statement,
									  Phase1Target target) 
		throws ObjectIOException, ObjectNotFoundException, SQLException {
		Vector records = new Vector();
		StringBuffer buff = new StringBuffer();
		buff.append( "SELECT " + star_fields );
		buff.append( " FROM " + Phase1SelectStmt.refStarTable.get() );
		buff.append( " WHERE " + REF_STARS_TARGET_ID + " = " + target.getTargetId() +
					 " AND " + REF_STARS_PROG_ID + " = " + target.getProgId());

		String sql = buff.toString();
		
		stdlog_.debug( sql );
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next() == false){
			throw new ObjectNotFoundException("Object not found in database");
		}
		target.setReferenceStar( rs.getString(REF_STARS_NAME) );
		
		rs.close();

	}

	/**
	 * This method implements the 'write' operation
	 */
    public void write(Statement statement, long id,
					  StorageManager.UnpackedStorableObject udata)
		throws ObjectIOException {
		
		// The id argument is not used; the row keys come from the target's own getters.
		Phase1Target target = (Phase1Target) udata.getObject();
		
		// The SQL holds the targets INSERT followed by the reference star INSERT.
		String sql = buildInsertStmt(target);
		try {
			statement.executeUpdate(sql);
		} catch(SQLException se ){
			stdlog_.error("INSERT error", se);
			// The SQLException is logged here but not attached to the thrown exception, whose
			// message carries the full SQL.
			throw new ObjectIOException("Error executing write: " + sql );
		}
	}

	/**
	 * Builds the insert statement for the target and its reference star
	 */
	public static String buildInsertStmt(Phase1Target target) {
		
		// Values follow the order of target_fields. Each string is passed through
		// TextUtils.quoteSqlString and wrapped in single quotes, and each number is appended bare.
		StringBuffer buff = new StringBuffer();
		buff.append(target.getTargetId());
		buff.append(",");
		buff.append(target.getProgId());
		buff.append(",'");
		buff.append(TextUtils.quoteSqlString( target.getItemName()));
		buff.append("',");
		buff.append(target.getRa());
		buff.append(",");
		buff.append(target.getDeclination());
		buff.append(",");
		buff.append(target.getTimeOnTarget());
		buff.append(",'");
		buff.append(TextUtils.quoteSqlString(target.getMagnitude()));
		buff.append("','");
		buff.append(TextUtils.quoteSqlString(target.getDiameter()));
		buff.append("','");
		buff.append(TextUtils.quoteSqlString( target.getUserComment()));
		buff.append("',");
		buff.append(target.getEquinox());
		buff.append(",'");
		buff.append(TextUtils.quoteSqlString( target.getRunReferences() ));
		buff.append("'");

		// The star INSERT is appended after the closing parenthesis of the targets INSERT,
		// separated only by whitespace.
		StringBuffer refstars = insertStarsStmt( target );

		StringBuffer buff2 = new StringBuffer();
		buff2.append("INSERT INTO ");
		buff2.append(Phase1SelectStmt.targetsTable.get());
		buff2.append(" (");
		buff2.append(target_fields);
		buff2.append(" ) \n");
		buff2.append(" VALUES (");
		buff2.append(buff.toString());
		buff2.append(" )\n ");
		buff2.append(refstars.toString());
		String sql = buff2.toString();
		stdlog_.debug( sql );
		return sql;
	}

	/**
	 * Builds an INSERT of target id, programme id and reference star name, in the order set by
	 * star_fields.
	 */
	private static StringBuffer insertStarsStmt(Phase1Target target) {
		StringBuffer buff = new StringBuffer();
		
		String refstar = target.getReferenceStar();
		buff.append("\n ");
		buff.append(" INSERT INTO ");
		buff.append(Phase1SelectStmt.refStarTable.get());
		// The column list is star_fields, qualified with the reference star table name.
		buff.append(" (" + star_fields + " ) ");
		buff.append(" VALUES (");
		buff.append(target.getTargetId());
		buff.append(",");
		buff.append(target.getProgId());
		buff.append(",'");
		buff.append(TextUtils.quoteSqlString( target.getReferenceStar() ));
		buff.append("')");
		return buff;
	}

	/**
	 * This method implements the 'update' operation
	 */
    public void update(Statement statement, long id,
					   StorageManager.UnpackedStorableObject udata)
		throws ObjectIOException {
		
		// The id argument is ignored here too; keys come from the target object.
		Phase1Target target = (Phase1Target) udata.getObject();
		update(statement, target );
	}

	public void update(Statement statement, StorableObject obj) 
		throws ObjectIOException {		
		Phase1Target target = (Phase1Target) obj ;
		String sql = buildUpdateStmt( target );
		try {
			statement.executeUpdate( sql );
		} catch( SQLException se ){
			stdlog_.error("INSERT error", se);
			throw new ObjectIOException("Error executing write: " + sql );
		}
	}
	
	/**
	 * The SET list covers every column except id and programme_id, which form the WHERE clause, so
	 * an update never changes a target's keys.
	 */
	public static String buildUpdateStmt(Phase1Target target ){
		
		StringBuffer buff = new StringBuffer();
		buff.append(ITEM_NAME);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString( target.getItemName()));
		buff.append("',");

		buff.append(R_A);
		buff.append(" = ");
		buff.append(target.getRa());
		buff.append(",");
		
		buff.append(DEC);
		buff.append(" = ");
		buff.append(target.getDeclination());
		buff.append(",");
		
		buff.append(TIME_ON_TARGET);
		buff.append(" = ");
		buff.append(target.getTimeOnTarget());
		buff.append(",");
		
		buff.append(MAGNITUDE);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString(target.getMagnitude()));
		buff.append("',");
		
		buff.append(DIAMETER);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString( target.getDiameter()));
		buff.append("',");
		
		buff.append(EQUINOX);
		buff.append(" = ");
		buff.append(target.getEquinox());
		buff.append(",");
		
		buff.append(COMMENT);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString( target.getUserComment()));
		buff.append("',");
		
		buff.append(RUN_REFERENCES);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString( target.getRunReferences() ) );
		buff.append("' ");

		// The reference star UPDATE is placed before the targets UPDATE in the combined string,
		// the reverse of the insert order.
		String refstar = updateRefStarStmt( target );
		
		StringBuffer annule = new StringBuffer();
		annule.append( refstar + " \n ");
		annule.append("UPDATE ");
		annule.append(Phase1SelectStmt.targetsTable.get());
		annule.append(" SET ");
		annule.append(buff.toString());
		annule.append(" WHERE ");
		annule.append(ID);
		annule.append(" = ");
		annule.append(target.getTargetId());
		annule.append(" AND ");
		annule.append(PROG_ID);
		annule.append(" = ");
		annule.append(target.getProgId());
		String sql = annule.toString();
		stdlog_.debug( sql );
		return sql;
	}

	/**
	 * Sets the star name column through ITEM_NAME, whose text equals REF_STARS_NAME.
	 */
	private static String updateRefStarStmt(Phase1Target target) {
		// This statement is aimed at refStarTable and matches rows by target_id and programme_id.
		String sql = new StringBuffer().
			append("UPDATE ").
			append( Phase1SelectStmt.refStarTable.get()).
			append(" SET ").
			append( ITEM_NAME ).
			append(" = '").
			append(TextUtils.quoteSqlString( target.getReferenceStar() )).
			append("' WHERE ").
			append( REF_STARS_TARGET_ID).
			append(" = ").
			append(target.getTargetId()).
			append(" AND ").
			append( REF_STARS_PROG_ID).
			append(" = ").
			append(target.getProgId()).
			toString();
		return sql;
	}
	

	/**
	 * Delete method is not supported for phase 1 targets
	 */
    public void delete(Statement statement, long id)
		throws ObjectIOException {
		// Fails for every id without touching the database.
		throw new ObjectIOException("Operation not supported for this object");
	}


	/**
	 * Ignores the visitor and always returns null.
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
		return null;
	}

	/**
	 * Returns the single shared instance, creating it on the first call.
	 */
	public static DbaseHandlerPhase1Target getDbaseHandlerEsoUser() {
		if (singleton_ == null) {
			singleton_ = new DbaseHandlerPhase1Target();
		}
		return singleton_;
	}
	
}
