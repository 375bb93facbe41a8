package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Manages persistence for OPC referees. It was necessary to write a special
 * handler for opc referees since the referees don't have a usual db id.
 */
public class DbaseHandlerOpcReferee extends DbaseIOHandler {
	
	/**
	 * Cycle ids must stay below this value, or the cycle part spills into the user part of the
	 * combined referee id.
	 */
	private final static int MAX_PHASE1_CYCLES = 100000;
	// shift to make room for the user_id in the id
	/**
	 * For opc referees the long integer id number consists of the actual cycle
	 * database id plus the actual user id (shifted to the left so that there is
	 * no overlap).
	 * 
	 * @param long id
	 *            Incoming id.
	 * @return int
	 *            Actual cycle database id.
	 * 
	 */ 
	public static int cycleIndexFromId(long id) {
		// Low part of the combined id; for example 4200000017 gives cycle 17. A negative id gives
		// a negative remainder.
		return (int) (id % MAX_PHASE1_CYCLES);
	}
	/**
	 * For opc referees the long integer id number consists of the actual cycle
	 * database id plus the actual user id (shifted to the left so that there is
	 * no overlap).
	 * 
	 * @param long id
	 *            Incoming id.
	 * @return long
	 *            User database id.
	 * 
	 */
	public static long userIdFromId(long id) {
		// High part of the combined id; for example 4200000017 gives user 42000.
		return id / MAX_PHASE1_CYCLES;
	}
	

	/**
	 * Create the OPC referees unique identifier for persistence.
	 * 
	 * @param long userId
	 *            User identifier for the OPC referee.
	 * @param int cycleId
	 *            Cycle identifier for the OPC referee.
	 * @return long
	 *            Identifier for persistence of the OPC referee.
	 * 
	 */	
	public static long idForPhase1Referee(long userId, int cycleId) {
		// Inverse of cycleIndexFromId and userIdFromId; user 42000 and cycle 17 give 4200000017.
		// This only round-trips when cycleId is between 0 and MAX_PHASE1_CYCLES - 1.
		return userId * MAX_PHASE1_CYCLES + cycleId;
	}
	
	DbaseHandlerEsoUser esoUserHandler = null;
	
	private static Logger  		stdlog_     = Logger.getLogger(DbaseHandlerOpcReferee.class); 
	private static DbaseHandlerOpcReferee singleton_ = new DbaseHandlerOpcReferee();
	
	
	public static final String CYCLE_LABEL = "label";
	public static final String CYCLE_ID = "cycle_id";
	public static final String USER_ID = "user_id";
	public static final String PANEL = "panel";
	public static final String EMAIL = "email";
	public static final String CHAIR = "chair";
	public static final String OPC_MEMBER = "opc_member";
	public static final String SUBPANEL = "opc_subpanel";
	public static final String ACRONYM = "acronym";

	/**
	 * Column order here must match the value order built in write, because the INSERT uses this
	 * list as its column list.
	 */
	protected static final String ref_fields = Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID +
											"," + Phase1SelectStmt.refereesTable.get() + "." + USER_ID + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + PANEL + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + SUBPANEL + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + EMAIL + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + ACRONYM + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + OPC_MEMBER + 
											"," + Phase1SelectStmt.refereesTable.get() + "." + CHAIR ; 

	/**
	 * DISTINCT keeps a referee from showing up more than once when the join with the cycles table
	 * yields duplicate rows.
	 */
	protected static final String ref_select_sql = "SELECT DISTINCT " + ref_fields + "," +
		Phase1SelectStmt.cyclesTable.get()+ "." + CYCLE_LABEL;
	
	/**
	 * The referees and cycles tables are listed with a comma in FROM, so every query must AND this
	 * condition in to keep it from becoming a cross product.
	 */
	protected static final String cycle_join = Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + " = " +
				Phase1SelectStmt.cyclesTable.get()+ ".id " ;

	 protected static final String referee_sql = ref_select_sql +
												" FROM " + Phase1SelectStmt.refereesTable.get() + ", " + Phase1SelectStmt.cyclesTable.get() + " ";
	
	public DbaseHandlerOpcReferee(){
		esoUserHandler = new DbaseHandlerEsoUser();
	}
	@Override
   	public StorageManager.UnpackedStorableObject read(Statement stmt,long objId) throws ObjectIOException, ObjectNotFoundException, SQLException {
		
		// The first UnpackedStorableObject below is built and dropped; the one returned at the end
		// wraps the same referee.
		OpcReferee ref_user = (OpcReferee) newInstance();		
		new StorageManager.UnpackedStorableObject(ref_user);	
		
		ResultSet rs = null;
		
		// The cycle and user columns are left unqualified, so this depends on the cycles table
		// having no column with the same name.
		String sql = referee_sql + " WHERE " + CYCLE_ID + " = " + cycleIndexFromId(objId) +
						" AND    " + cycle_join + " AND    " + USER_ID + "  = " + userIdFromId(objId);
				
		stdlog_.debug("read referee: "+ sql);
		
		stdlog_.debug(sql);
		
		rs = stmt.executeQuery( sql );
					
		// Only the first row is used. If no row matches, the ResultSet is not closed before the
		// exception is thrown.
		if (rs.next()) {
			
			ref_user.setId(objId);			
			
			setRefFields(ref_user,rs);	
	
		} else
			throw new ObjectNotFoundException("Object not found in database");
		
		rs.close();
		
		return new StorageManager.UnpackedStorableObject(ref_user);
   	}
	
	/**
     * Reads all referees matching the given where clause.
     * @param stmt  Statement
     * @param whereClause  String
     * @param otherTables  String
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     * @throws SQLException
     * @return The array of unpacked storable objects
     * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler#read(java.sql.Statement,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
            String otherTables) throws ObjectIOException,
            ObjectNotFoundException, SQLException {

        StorageManager.UnpackedStorableObject[] user_array = null;
        OpcReferee ref_user = null;

        if (otherTables == null)
            otherTables = "";

        // The caller's whereClause is pasted in as raw SQL, and it must be non-empty, or the
        // statement ends in a bare AND. otherTables has to begin with a comma so that it extends
        // the FROM list.
        String sql = referee_sql + otherTables + " WHERE " + cycle_join + " AND " + whereClause;

        stdlog_.debug(sql);

        ResultSet rs = stmt.executeQuery(sql);

        try {
            Vector<OpcReferee> user_vector = new Vector<OpcReferee>();
            while (rs.next()) {
                ref_user = (OpcReferee) newInstance();
                user_vector.addElement(ref_user);
                setRefFields(ref_user,rs);
				// The id is rebuilt from the row because referee rows have no single id column of
				// their own.
				long refId = idForPhase1Referee(rs.getLong(USER_ID), rs.getInt(CYCLE_ID));
				// The combined id is mapped into the global unique-id space, whereas
				// read(Statement,long) stores objId as given.
				ref_user.setId(Config.getCfg().tableToUniqueId(refId, OpcReferee.class));
            }
            rs.close();
            user_array = new StorageManager.UnpackedStorableObject[user_vector
                    .size()];
            for (int i = 0; i < user_vector.size(); i++) {
                ref_user = user_vector
                        .elementAt(i);
                user_array[i] = new StorageManager.UnpackedStorableObject(ref_user);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return user_array;
    }

	@Override
	public  void write(java.sql.Statement stmt,long id, StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
	
		OpcReferee user = (OpcReferee) obj.getObject();

	    StringBuffer sb = new StringBuffer();

	    // The values must follow the column order of ref_fields: cycle, user, panel, subpanel,
	    // email, acronym, opc_member, chair.
	    sb.append(cycleIndexFromId(id));
	    sb.append(",");
	    sb.append(userIdFromId(id));
	    sb.append(",'");
	    sb.append(TextUtils.quoteSqlString(user.getPanel()));
	    sb.append("',");
	    sb.append(user.getOpcSubpanel());
	    sb.append(",'");
	    sb.append(TextUtils.quoteSqlString(user.getEmail()));
	    sb.append("','");
	    sb.append(TextUtils.quoteSqlString(user.getRefereeAcronym()));
	    sb.append("',");
	    // The boolean flags are stored as 1 or 0.
	    sb.append((user.getOpcMember()) ? 1 : 0);
	    sb.append(",");
	    sb.append((user.getChair()) ? 1 : 0);
	    sb.append(" ");
	    
	    String sqlText = "  \n INSERT INTO " + Phase1SelectStmt.refereesTable.get()
	    		 + " (" + ref_fields +  " ) " 
	             +" VALUES (" +  sb.toString() + " ) ";

	    stdlog_.debug(sqlText);
	 
	    try {
	        stmt.executeUpdate(sqlText);
	    } catch (SQLException e) {
	        stdlog_.error("update error", e);
	        throw new ObjectIOException("Error executing write: " + sqlText);
	    }
        
		
	}

	@Override
	public void update(Statement stmt,long id, StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
		
		OpcReferee user = (OpcReferee) obj.getObject();		
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(PANEL);
		sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getPanel()));
		sb.append("',");
		sb.append(SUBPANEL);
		sb.append(" = ");
		sb.append(user.getOpcSubpanel());
		sb.append(",");
		sb.append(EMAIL);
		sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getEmail()));
		sb.append("',");
		sb.append(ACRONYM);
		sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getRefereeAcronym()));
		sb.append("',");		
		sb.append(OPC_MEMBER);
		sb.append(" = ");
		sb.append( (user.getOpcMember()) ? 1 : 0);
		sb.append(",");
		sb.append(CHAIR);
		sb.append(" = ");
		sb.append( (user.getChair()) ? 1 : 0);
		sb.append(" ");
		
		// The referee row is identified by the cycle and user pair taken apart from the combined
		// id.
		String sqlText = "  \n UPDATE  " + Phase1SelectStmt.refereesTable.get()
			+ " SET " + sb.toString() + " WHERE "+ CYCLE_ID + " = " + 
				cycleIndexFromId(id) + " AND    " + USER_ID + "  = " + userIdFromId(id); 		
		
		stdlog_.debug(sqlText);
		
		try {
			stmt.executeUpdate(sqlText);		
		} catch (SQLException e) {
			stdlog_.error("update error",e);
			throw new ObjectIOException("Error executing write: " + sqlText);
		}	
			
		
	}

	@Override
	public void delete(Statement stmt,long id) throws ObjectIOException {
		
		String sqlText = "  \n  \n DELETE  FROM " + Phase1SelectStmt.refereesTable.get()
			+ " WHERE "+ CYCLE_ID + " = " + 
				cycleIndexFromId(id) + " AND    " + USER_ID + "  = " + userIdFromId(id); 		
		
		stdlog_.debug(sqlText);
		
		try {
			stmt.executeUpdate(sqlText);		
		} catch (SQLException e) {
			stdlog_.error("update error",e);
			throw new ObjectIOException("Error executing write: " + sqlText);
		}
	}
	
	/**
	 * Establish OPC referee's attributes.
	 * 
	 * 
	 * @param OpcReferee ref_user
	 * 			Referee to be matched.
	 * @param ResultSet rs
	 *          containing relevant information in order to achieve the match.
	 */
	protected void setRefFields(OpcReferee ref_user, ResultSet rs) throws SQLException {	
		// Columns are read by name, so their order here does not matter. CYCLE_LABEL only comes
		// from the joined cycles table, so the SELECT must include it.
		ref_user.setOpcSubpanel(rs.getInt(SUBPANEL));
		ref_user.setPanel(rs.getString(PANEL));
		ref_user.setEmail(rs.getString(EMAIL));
		ref_user.setRefereeAcronym(rs.getString(ACRONYM));
		ref_user.setChair(rs.getBoolean(CHAIR));
		ref_user.setOpcMember(rs.getBoolean(OPC_MEMBER));		
		ref_user.setUserId(rs.getLong(USER_ID));
		ref_user.setCycleId(rs.getInt(CYCLE_ID));
		ref_user.setCycleLabel(rs.getString(CYCLE_LABEL));
	}

	@Override
	public Class getManagedClass() {
		return OpcReferee.class;
	}
}
