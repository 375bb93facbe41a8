/*
 * Maps Phase 1 targets to rows of a targets table, with one linked reference-star row each. It
 * builds SQL text by string concatenation and runs it through a JDBC Statement the caller
 * supplies. A target's table id packs its programme id and local target id into one long, and the
 * static helpers split and rebuild that id. Reads select the matching target rows and fill a new
 * Phase1Target from each. Once the first result set is closed, a second query per target loads its
 * reference star. Inserts and updates return one command string that carries the target statement
 * together with the reference-star statement.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
* Reads and writes Phase 1 targets to the database.
*/
public class DbaseHandlerPhase1Target extends DbaseIOHandler {
	/**
	 * Class objects resolved lazily through loadClass; the static block sets handlerClass for the
	 * logger category, and the first getManagedClass call sets phase1TargetClass.
	 */
	static Class handlerClass;
	static Class phase1TargetClass;
	static Class esoUserClass;
	
	/**
	 * Multiplier for packed ids: the table id is programmeId * 10000 + targetId, so a local target
	 * id only round-trips if it lies in 0..9999.
	 */
	private static long MAX_PHASE1_TARGET = 10000;

    private static Category stdlog_;
    private static DbaseHandlerPhase1Target singleton_ = null;
    
// Database fields
    private static String PROG_ID    = "programme_id";
    public static final String ID           = "id";
    public static final String ITEM_NAME    = "item_name";
    public static final String R_A          = "r_a"; 
    public static final String DEC          = "dec";
    public static final String MAGNITUDE    = "magnitude";
    public static final String DIAMETER     = "angular_diam";
    public static final String COMMENT      = "comments";
    public static final String EQUINOX      = "equinox";
    public static final String RUN_REFERENCES      = "run_references";
    
     public static final String REF_STARS_NAME 		= "item_name";
     public static final String REF_STARS_TARGET_ID ="target_id";
    private static String REF_STARS_PROG_ID = "programme_id";
    
    /**
     * Column list shared by the SELECT built in initSql and the INSERT built in buildInsertStmt;
     * the INSERT value order must follow this column order exactly.
     */
    protected static final String target_fields = 
	Phase1SelectStmt.targetsTable.get() + ".id," +
	Phase1SelectStmt.targetsTable.get() + "." + PROG_ID + "," +
	Phase1SelectStmt.targetsTable.get() + ".item_name," +
	Phase1SelectStmt.targetsTable.get() + ".r_a," +
	Phase1SelectStmt.targetsTable.get() + ".dec," +
	Phase1SelectStmt.targetsTable.get() + ".magnitude," +
	Phase1SelectStmt.targetsTable.get() + ".angular_diam," +
	Phase1SelectStmt.targetsTable.get() + ".comments,\n" +
	Phase1SelectStmt.targetsTable.get() + ".equinox," +
	Phase1SelectStmt.targetsTable.get() + ".run_references";

    /**
     * Reference-star columns, used both as the SELECT list in loadReferenceStars and as the INSERT
     * column list in insertStarsStmt, in the order target id, programme id, name.
     */
    protected static final String star_fields = 
	Phase1SelectStmt.refStarTable.get() + ".target_id," +
	Phase1SelectStmt.refStarTable.get() + "." + REF_STARS_PROG_ID + "," +
	Phase1SelectStmt.refStarTable.get() + ".item_name";

    protected static final String ref_stars_fields = 
	Phase1SelectStmt.affiliationsTable.get() + ".item_name" ;

    protected String target_select_sql;
    protected String target_sql;

    public Class getManagedClass() 
	{
	// Resolves the element type of the Phase1Target array descriptor once and caches it in the
	// static field.
	if (phase1TargetClass == null)
	   phase1TargetClass = loadClass("[Lorg.renvivel.ohs.dfs.Phase1Target;", false); 
	return phase1TargetClass; 
	}
        
    public static int targetIdFromId(long objId) 
	{
	// Example: objId 420007 gives 420007 % 10000 = 7; the remainder is always under 10000 in
	// magnitude, so the int cast loses nothing.
	return (int)(objId%MAX_PHASE1_TARGET);
	}
    
    public static long programmeIdFromId(long objId) 
	{
	// Integer division drops the local part: 420007 / 10000 = 42.
	return objId/MAX_PHASE1_TARGET;
	}
    
    public static long idForPhase1Target(long targetId, long programmeId) 
	{
	// Inverse of the two splitters: programme 42 and target 7 give 42 * 10000 + 7 = 420007.
	return (programmeId*MAX_PHASE1_TARGET) + targetId;
	}
    
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
        throws ObjectIOException, ObjectNotFoundException, SQLException 
    {
	// The cast throws ClassCastException if newInstance does not return a Phase1Target.
	Phase1Target phase1Target = (Phase1Target)newInstance();
	StorageManager.UnpackedStorableObject unpackedObj =
	    new StorageManager.UnpackedStorableObject(phase1Target);

	// objId is the packed table id; both halves go into the WHERE so the row is matched on id and
	// programme_id together.
	String cmd = target_sql + " WHERE id = " + targetIdFromId(objId) + " AND " +
	               PROG_ID + " = " + programmeIdFromId(objId);
	stdlog_.debug(cmd);
	    
	ResultSet rs = stmt.executeQuery(cmd);
	// Only the first matching row is used; no row at all means the object is reported as not
	// found.
	if (!rs.next()) 
	    throw new ObjectNotFoundException("Object not found in database");
	    
	// The object gets the unique id that Config maps from the packed table id, not the raw table
	// id.
	phase1Target.setId(Config.getCfg().tableToUniqueId(objId, getManagedClass()));
	setTargetFields(phase1Target, rs);
	// The result set is closed before loadReferenceStars reuses the same Statement for its own
	// query.
	rs.close();

	// Throws ObjectNotFoundException when the target has no reference-star row, so the whole read
	// fails in that case.
	loadReferenceStars(stmt, phase1Target);
	
	return new StorageManager.UnpackedStorableObject(phase1Target);
    }

    public StorageManager.UnpackedStorableObject[] read(
	Statement stmt, String predicates, String joinClause) 
	throws ObjectIOException, ObjectNotFoundException, SQLException 
    {
	    // A null join is treated as empty so the concatenation does not insert the text null.
	    if (joinClause == null)
	      joinClause = "";

	    ResultSet rs = null;
	    // predicates is appended as is after WHERE and must be a complete SQL condition; an empty
	    // one leaves a bare WHERE.
	    String cmd = target_sql + joinClause + "\n" +
		   " WHERE " + predicates;
	    stdlog_.debug(cmd);
	    // A SQLException thrown here, before the try, reaches the caller unwrapped; later ones are
	    // wrapped in ObjectIOException.
	    rs = stmt.executeQuery(cmd);
	    Phase1Target[] phase1Targets = null; 
	    StorageManager.UnpackedStorableObject[] unpackedObjects = null;
	    
	    try 
	    {
	      // Insertion order keeps the results in row order; objects that are equal under
	      // Phase1Target's equals are kept only once.
	      Set setOfIds = new LinkedHashSet();        // need order
	      
	      while (rs.next()) 
	      {
		Phase1Target phase1Target = (Phase1Target)newInstance();

		// Read the local target id and the programme id
         	long localId = rs.getInt("id");
         	// Both columns are read as int and widened to long for idForPhase1Target.
         	long progId = rs.getInt(PROG_ID);
         	
// Convert the local id to unique id
		// The local id and programme id are recombined into the composite id before mapping to a
		// unique id.
		phase1Target.setId(Config.getCfg().
		    tableToUniqueId(idForPhase1Target(localId, progId), getManagedClass()));
		setTargetFields(phase1Target, rs);
		    		    
		setOfIds.add(phase1Target);
	      }
	      rs.close();
	   
	      // We have to populate the phase1Target objects outside the previous resultset. 
	      // Otherwise, we can't run new queries using the same statement objects.
	    
	      phase1Targets = (Phase1Target[])setOfIds.toArray(new Phase1Target[setOfIds.size()]);
	      // An empty result yields a zero-length array rather than null.
	      unpackedObjects = new StorageManager.UnpackedStorableObject[phase1Targets.length];
	      for (int i = 0; i < unpackedObjects.length; i++) {
		Phase1Target phase1Target = phase1Targets[i];

		// One extra query per target; ObjectNotFoundException is not caught here, so a single
		// target lacking a reference star ends the whole read.
		loadReferenceStars(stmt, phase1Target);
		
		unpackedObjects[i] = new StorageManager.UnpackedStorableObject(phase1Target);
		  }

		} catch (SQLException se) 
	    	{
		    stdlog_.error(se);
		throw new ObjectIOException(se);
		} 
	    
	    return unpackedObjects;
	}

    /**
     * Copies columns by name from the current row, so the caller must already have positioned rs
     * with next(). RA and declination are read as ints, equinox as a double, and the remaining
     * fields as strings.
     */
    protected void setTargetFields(Phase1Target phase1Target, ResultSet rs)
	    throws SQLException {
	phase1Target.setTargetId(rs.getInt("id")); 
	phase1Target.setProgId(rs.getInt(PROG_ID)); 
	phase1Target.setItemName(rs.getString("item_name")); 
	phase1Target.setRa(rs.getInt("r_a")); 
	phase1Target.setDeclination(rs.getInt("dec"));
	phase1Target.setMagnitude(rs.getString("magnitude"));
	phase1Target.setDiameter(rs.getString("angular_diam"));
	phase1Target.setUserComment(rs.getString("comments"));   
	phase1Target.setEquinox(rs.getDouble("equinox")); 
	phase1Target.setRunReferences(rs.getString(RUN_REFERENCES));
	phase1Target.setMagnitude(rs.getString("magnitude")); 
  }

    protected void loadReferenceStars(Statement stmt, Phase1Target target)
        throws ObjectIOException, ObjectNotFoundException, SQLException 
    {
	Vector refStars = new Vector();
	// Selects the reference-star rows that match both the target's local id and its programme id.
	String cmd = "SELECT " + star_fields + " FROM " + Phase1SelectStmt.refStarTable.get() +
	             " WHERE target_id = " + target.getTargetId() + " AND " + REF_STARS_PROG_ID + " = " + target.getProgId();
	 
	stdlog_.debug(cmd);
	    
	ResultSet rs = stmt.executeQuery(cmd);
	if (!rs.next()) 
	    throw new ObjectNotFoundException("Object not found in database");
	
	
	// Only the name from the first row is stored; any further rows are ignored.
	target.setReferenceStar(rs.getString("item_name"));
		
	rs.close();
    }

    public void write(Statement stmt, long objId, StorageManager.UnpackedStorableObject unpackedObj)
        throws ObjectIOException
    {
      // objId is not used; the row keys come from the target's own target and programme ids.
      String cmd = buildInsertStmt((Phase1Target)unpackedObj.getObject());
      try 
      {
        stmt.executeUpdate(cmd);
      }
      catch (SQLException se) 
      {
	stdlog_.error("INSERT error",se);
      // The SQL cause is only logged; the thrown exception carries the command text.
      throw new ObjectIOException("Error executing write: " + cmd);
      }	
  }

    /**
     * Builds one string holding the target INSERT followed by the reference-star INSERT from
     * insertStarsStmt, separated only by a newline. String values pass through
     * TextUtils.quoteSqlString and are wrapped in single quotes, while numbers are appended as
     * text. Value order must match target_fields.
     */
    public static String buildInsertStmt(Phase1Target phase1Target)
    {
      StringBuffer values = new StringBuffer();
    
//      The unpacked values
      values.append(phase1Target.getTargetId());
      values.append(",");
      values.append(phase1Target.getProgId());
      values.append(",'");
      values.append(TextUtils.quoteSqlString(phase1Target.getItemName()));
      values.append("',");
      values.append(phase1Target.getRa());
      values.append(",");
      values.append(phase1Target.getDeclination());   
      values.append(",'");
      values.append(TextUtils.quoteSqlString(phase1Target.getMagnitude()));
      values.append("','");
      values.append(TextUtils.quoteSqlString(phase1Target.getDiameter()));
      values.append("','");
      values.append(TextUtils.quoteSqlString(phase1Target.getUserComment()));
      values.append("',");
      values.append(phase1Target.getEquinox());   
      values.append(",'");
      values.append(TextUtils.quoteSqlString(phase1Target.getRunReferences()));
      values.append("'");
      
      StringBuffer starsObjectsCmds = insertStarsStmt(phase1Target);
      String cmd = "INSERT INTO " + Phase1SelectStmt.targetsTable.get() + " (" + target_fields + " ) \n" +
	   " VALUES (" + values.toString() + " )\n " +	starsObjectsCmds.toString();
      stdlog_.debug(cmd);
      return cmd;
    }

 /**
  * Builds the INSERT for the single reference-star row, keyed by the target's local and programme
  * ids in the column order of star_fields.
  */
 private final static StringBuffer insertStarsStmt(Phase1Target target)
    {
    	StringBuffer refStarsObjectsCmds = new StringBuffer();
    
//      Write referenced objects
    
      target.getReferenceStar();
    
        int targetId= target.getTargetId();
    int progId= target.getProgId();
      refStarsObjectsCmds.append("\n ")
      	.append(" INSERT INTO ")
      	.append(Phase1SelectStmt.refStarTable.get()).append(" (")
        .append(star_fields).append(" ) ")
        .append(" VALUES (")
        .append(targetId).append(",")
        .append(progId).append(",'")
        .append(TextUtils.quoteSqlString(target.getReferenceStar()))
        .append("')");
  
    return refStarsObjectsCmds;
    }

    /**
     * objId is ignored; the update is driven entirely by the target's own ids.
     */
    public void update(Statement stmt, long objId, StorageManager.UnpackedStorableObject unpackedObj)
    throws ObjectIOException {
    
    //    Get the fields to update
	
	    update(stmt, (Phase1Target)unpackedObj.getObject());
	}
	
    public void update(Statement stmt, StorableObject obj) throws ObjectIOException {
      String cmd = buildUpdateStmt((Phase1Target)obj);
      
      try {
	stmt.executeUpdate(cmd);
      }
      catch (SQLException se) {
	stdlog_.error("INSERT error",se);
      throw new ObjectIOException("Error executing write: " + cmd);
      }	
  }

    /**
     * SET covers every target column except id and programme_id, which form the WHERE clause
     * instead. In the returned string the reference-star UPDATE comes before the target UPDATE,
     * and update sends both in a single executeUpdate call.
     */
    public static String buildUpdateStmt(Phase1Target phase1Target) 
    {
      StringBuffer parts = new StringBuffer();
      parts.append(ITEM_NAME);
      parts.append(" = '");
      parts.append(TextUtils.quoteSqlString(phase1Target.getItemName()));
      parts.append("',");
      parts.append(R_A);
      parts.append(" = ");
      parts.append(phase1Target.getRa());
      parts.append(",");
      parts.append(DEC);
      parts.append(" = ");
      parts.append(phase1Target.getDeclination());
      parts.append(",");
      parts.append(MAGNITUDE);
      parts.append(" = '");
      parts.append(TextUtils.quoteSqlString(phase1Target.getMagnitude()));
      parts.append("',");
      parts.append(DIAMETER);
      parts.append(" = '");
      parts.append(TextUtils.quoteSqlString(phase1Target.getDiameter()));
      parts.append("',");
      parts.append(EQUINOX);
      parts.append(" = ");
      parts.append(phase1Target.getEquinox());   
      parts.append(",");
      parts.append(COMMENT);
      parts.append(" = '");
      parts.append(TextUtils.quoteSqlString(phase1Target.getUserComment()));
      parts.append("',");
      parts.append(RUN_REFERENCES);
      parts.append(" = '");
        parts.append(TextUtils.quoteSqlString(phase1Target.getRunReferences()));
      parts.append("' ");

// Update the reference stars table
      String b = updateRefStarStmt(phase1Target);
      String cmd = b + " \n UPDATE " + Phase1SelectStmt.targetsTable.get() + 
	           " SET " + parts.toString() + 
		   " WHERE id = " + phase1Target.getTargetId() + " AND " + PROG_ID + 
		   " = " + phase1Target.getProgId();
      stdlog_.debug(cmd);
	   return cmd;
    }

    /**
     * Renames the reference star in the row matched by the target's local and programme ids; if no
     * such row exists, nothing is matched.
     */
    private final static String updateRefStarStmt(Phase1Target phase1Target)
    {
    	return "UPDATE " + Phase1SelectStmt.refStarTable.get()
    	+ " SET " + REF_STARS_NAME + " = '" + TextUtils.quoteSqlString(phase1Target.getReferenceStar()) + "'" 
    	+ " WHERE " + REF_STARS_TARGET_ID + " = " + phase1Target.getTargetId() 
    	+ " AND " + REF_STARS_PROG_ID + " = " + phase1Target.getProgId();
    }

    public void delete(Statement stmt, long objId)
	throws ObjectIOException {
	// Deletion is refused for every id.
	throw new ObjectIOException("Operation not supported for this object");
    }
    
     /**
      * Returns null without calling the visitor.
      */
     public Object accept(BusinessVisitor visitor, Object obj){
     return null;
	}
    
    
    /**
     * Creates the shared handler on the first call and returns that same instance afterwards.
     */
    public static DbaseHandlerPhase1Target getDbaseHandlerEsoUser() {
    	if (singleton_ == null)
    		singleton_ = new DbaseHandlerPhase1Target();
    	return singleton_;
    }

	/**
	 * Class.forName on an array descriptor of the form [Lname; yields the array class; with
	 * asClass false the element class is returned instead. A missing class becomes
	 * NoClassDefFoundError carrying the original message.
	 */
	static Class loadClass(String className, boolean asClass) {
	    try 
	    {
		Class aClass = Class.forName(className);
		if (asClass)
		  return aClass;
		else
		  return aClass.getComponentType();
	    }
	    catch (ClassNotFoundException cnfe) 
	    {
                String msg = cnfe.getMessage();
		throw new NoClassDefFoundError(msg);
	    }
}
 
    private final void initSql() 
	{
	// Must run before any read, since both read methods prefix their queries with target_sql. The
	// trailing space after the table name lets a join or WHERE follow directly.
	target_select_sql = 
                   "SELECT DISTINCT " + target_fields;
      
	target_sql = target_select_sql + "\n FROM " + 
	             Phase1SelectStmt.targetsTable.get() + " ";
}

    public DbaseHandlerPhase1Target() {
         initSql();
    }
    
    static {
        // Runs once at class load: resolves this handler's class if it is not yet set and uses it
        // as the log4j category, so stdlog_ is ready before any method logs.
        stdlog_ = Category.getInstance(handlerClass != null? handlerClass : 
        (handlerClass = loadClass("[Lorg.renvivel.ohs.dbase.phase1.DbaseHandlerPhase1Target;", false)));
    }
}
