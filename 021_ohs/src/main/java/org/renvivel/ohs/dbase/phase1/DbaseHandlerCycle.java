package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Database handler reading and updating Cycle objects together with their
 * properties, baselines, lambda couples and offered telescopes/instruments.
 */
public class DbaseHandlerCycle extends DbaseIOHandler {

    // Step in the submission process
    public static int PROPOSAL_SUBMISSION_PHASE = 1;

    /** a pragmatic limit on the number of cycles managed */
    private static final int MAX_PHASE1_CYCLES = 100000;

    private static Logger stdlog_ = 
		Logger.getLogger(
			DbaseHandlerCycle.class
		);
    
    /**
     * These four tables hold the state of the cycle most recently read or updated by this
     * instance. read() and update() overwrite them, so one instance must not serve two cycles at
     * the same time.
     */
    private Hashtable cycleProperties_ = null;
    private Hashtable baselines_ = null;
    private Hashtable lambdacouples_ = null;
    private Hashtable telescopesInstruments_ = null;    

    public static final String CYCLE_LABEL = "label";
    public static final String CYCLE_ID = "id";
    public static final String PERIOD = "period";
    public static final String DESCRIPTION = "description";
    public static final String STEP_ID = "step_id";    
    
    public static final String CYCLE_PROP_ID = "cycle_id";
    public static final String CYCLE_PROP_KEY = "cycle_key";
    public static final String CYCLE_PROP_VALUES = "cycle_values";
    
    public static final String COUNTRIES = "countries";
    public static final String RUN_CODES = "runCodeValues";
    public static final String ALT_RUN_CODES = "altRunCodeValues";
    public static final String PERIOD_LIST = "periodList";
    public static final String OBS_MODE_VALUES = "obsModeValues";    
    public static final String MOON_LIST = "moonList";
    public static final String SEEING_VALUES = "seeingValues";
    public static final String SKY_TRANSPARENCY_VALUES = "skyTransparencyValues";
    public static final String SUB_CATEGORY_CODES = "subCategoryCodes";
    public static final String EQUINOX = "equinox";
    public static final String VALID_MONTHS = "validMonths";    
    public static final String SPECIAL_INSTRUMENTS = "specialInstruments";
    public static final String INTERF_INSTRUMENTS = "interf_instruments";
        
    public static final String BASELINES_ROOTNAME = "baselines.";
    public static final String LAMBDACOUPLES_ROOTNAME = "lambdacouples.";    
    
    public static final String OFFERED_ID = "cycle_id"; 
    public static final String OFFERED_INSTRUMENT = "instrument_code";
    public static final String OFFERED_TELESCOPE = "telescope_code";    
    
    public static final String INSTRUMENTS_CODE = "code";
    public static final String INSTRUMENTS_TEL = "tel";
    public static final String INSTRUMENTS_ID = "id";

    public static final String TELESCOPES_CODE = "code";
    public static final String TELESCOPES_ITEM_NAME = "item_name";


    protected static String cycle_fields = null;

    protected static String cycle_select_sql = null;

    protected static String cycle_sql = null;
    
    protected static String cycle_properties_fields = null;

    protected static String cycle_properties_select_sql = null;

    protected static String cycle_properties_sql = null;
    
	/**
	 * Returns the Class associated with that handler
	 */
	 public Class getManagedClass() {
		return Cycle.class;
	}  
	
     //	--------------- Constructor ------------------

    public DbaseHandlerCycle() {
 		// The SQL fragments are static but are rebuilt by every constructor call from the current
 		// table names. Each new instance therefore overwrites the strings used by all instances.
 		cycle_fields = 
		    Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL + ","
		    + Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_ID + ","
		    + Phase1SelectStmt.cyclesTable.get() + "." + PERIOD + ","
		    + Phase1SelectStmt.cyclesTable.get() + "." + DESCRIPTION + ","
		    + Phase1SelectStmt.cyclesTable.get() + "." + STEP_ID;
		
		
		// DISTINCT plus the cycle columns. The FROM part is appended separately so read(stmt,
		// where, limits) can put its limits between the table name and the WHERE.
		cycle_select_sql = 
		    "SELECT DISTINCT " + cycle_fields;
		
		cycle_sql = 
		    cycle_select_sql + 
		    " FROM " + Phase1SelectStmt.cyclesTable.get();
		
		
		cycle_properties_fields = 
		    Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_ID + ","
		    + Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_KEY + ","
		    + Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_VALUES;
		
		cycle_properties_select_sql = 
		    "SELECT DISTINCT " + cycle_properties_fields;
		
		cycle_properties_sql = 
		    cycle_properties_select_sql + 
		    " FROM " + Phase1SelectStmt.cyclePropertiesTable.get();
		    
    }

    /**
     * Reads the cycle with the given table id, including all its properties.
     */
    public StorageManager.UnpackedStorableObject read(
        Statement stmt, long stringId)
        throws ObjectIOException,  ObjectNotFoundException, SQLException{

        // The stringId is used directly as the numeric CYCLE table id. It is turned into the
        // unique object id only when it is set on the cycle.
        Cycle cycle = (Cycle) newInstance();
        
       	long cycleId = stringId;

       	// Reads from the CYCLE table.
        ResultSet rs = getResultSet(stmt, cycle_sql + " WHERE " + CYCLE_ID + " = " + cycleId);
		// The cursor must sit on the first row before setCyclesFields reads the columns.
		rs.next();

        // The table id is converted to the application-wide unique id for the Cycle class.
        // uniqueToTableId in updateCycleFields reverses this conversion.
        cycle.setId(
            Config.getCfg().tableToUniqueId(
                cycleId,  Cycle.class));


        setCyclesFields(cycle, rs);
        rs.close();

		
		// Reads from the CYCLE_PROPERTY table to get general properties of the cycle
		retrieveCycleProperties(stmt,cycleId);
		
		// Reads info on baselines
		retrieveBaselines(stmt,cycleId);
		
		// Reads info on lambda couples
		retrieveLambdacouples(stmt,cycleId);
		
		// Reads info on instruments and telescope
		retrieveTelescopesInstruments(stmt,cycleId);
		
        // Makes an object with the information retrieved in the relations above
		setCyclePropertiesFields(cycle);


        // Gets the initialized object

		return new StorageManager.UnpackedStorableObject(cycle);
    }

	
	/** 
	 *  Retrieves from the Cycle_property table the  cycle properties for the given cycleId passed in parameter
	 */
	 private void retrieveCycleProperties(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {
	 	// Only the plain keys are kept here. Keys containing a dot belong to the prefixed groups,
	 	// such as "baselines.X", which retrieveBaselines and retrieveLambdacouples read on their
	 	// own.
	 	String key;
	 	String values;
	 	
 		// A new table is made on every call, so a cycle read earlier keeps its own table and no
 		// keys carry over between cycles. Values are stored as raw space-separated strings and are
 		// split later in setCyclePropertiesFields.
 		cycleProperties_ = new Hashtable();       
        String queryString = cycle_properties_sql + " WHERE " + CYCLE_PROP_ID + " = " + cycleId;
        System.out.println("Getting cycle properties using the following query: " + queryString);

        ResultSet rs = getResultSet(stmt, queryString);
		while (rs.next()){
		 	key = rs.getString(CYCLE_PROP_KEY);
		 	values = rs.getString(CYCLE_PROP_VALUES);
		 	// the keys containing the '.' will be treated separately; Hashtable rejects null
		 	// values, so a NULL value is left out and treated like a missing key
            if(key.indexOf(".") == -1 && values != null) 
        		cycleProperties_.put(key,values);    
		}
	
		rs.close();
		
	}
	
	 /**
	  * Retrieves the baselines for the given cycleId
	  */
	private void retrieveBaselines(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {
		String key;
	 	String[] values;
	 	
 		baselines_ = new Hashtable();       
        // Selects only the rows whose key starts with BASELINES_ROOTNAME. SQL LIKE treats the "."
        // in the prefix as a literal character.
        String queryString = "SELECT " + CYCLE_PROP_KEY + "," + CYCLE_PROP_VALUES
			+ " FROM " + Phase1SelectStmt.cyclePropertiesTable.get() 
			+ " WHERE " + CYCLE_PROP_ID + " = " + cycleId
			+ " AND " + CYCLE_PROP_KEY + " like " + "'" + DbaseHandlerCycle.BASELINES_ROOTNAME + "%'";

		stdlog_.info(" Baselines: " + queryString);

        ResultSet rs = getResultSet(stmt, queryString);
  
		while (rs.next()){
		 	// Strips the prefix, so the stored key "baselines.X" becomes "X". updateBaselines adds
		 	// the prefix back when writing.
		 	key = rs.getString(CYCLE_PROP_KEY).substring(DbaseHandlerCycle.BASELINES_ROOTNAME.length());
		 	// The stored value is a space-separated list that is split into a String[].
		 	// buildUpdateQuery joins it back with the same separator.
		 	values = TextUtils.stringToStringArray(rs.getString(CYCLE_PROP_VALUES)," ",true);
		 	
        	baselines_.put(key,values);    

			stdlog_.debug("baseline Key: " + key + " gets value: " + values);
		}
	
		rs.close();
	
	}


	/**
	  * Retrieves the lambda couples for the given cycleId
	  */
	private void retrieveLambdacouples(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {
		String key;
	 	String[] values;
	 	
 		lambdacouples_ = new Hashtable();       
        // Same layout as the baselines query, but with the LAMBDACOUPLES_ROOTNAME prefix.
        String queryString = "SELECT " + CYCLE_PROP_KEY + "," + CYCLE_PROP_VALUES
			+ " FROM " + Phase1SelectStmt.cyclePropertiesTable.get() 
			+ " WHERE " + CYCLE_PROP_ID + " = " + cycleId
			+ " AND " + CYCLE_PROP_KEY + " like " + "'" + DbaseHandlerCycle.LAMBDACOUPLES_ROOTNAME + "%'";

        ResultSet rs = getResultSet(stmt, queryString);
  
		while (rs.next()){
		 	// Strips the prefix: "lambdacouples.X" becomes "X".
		 	key = rs.getString(CYCLE_PROP_KEY).substring(DbaseHandlerCycle.LAMBDACOUPLES_ROOTNAME.length());
		 	values = TextUtils.stringToStringArray(rs.getString(CYCLE_PROP_VALUES)," ",true);
		 	
        	lambdacouples_.put(key,values);    

			stdlog_.debug("lambdacouples Key: " + key + " gets value: " + values);
		}
	
		rs.close();

	}
	
	
	/**
	  * Retrieves the instruments and telscope for the given cycleId
	  *  fills in the telescopesInstruments
	  */
	private void retrieveTelescopesInstruments(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {


		final String offeredInstr = Phase1SelectStmt.offeredTable.get() + "." + OFFERED_INSTRUMENT;
		final String offeredTel = Phase1SelectStmt.offeredTable.get() + "." + OFFERED_TELESCOPE;

		String[] instruments;
		String tel, instr;
		
		// This array is not used in this method. A telescope always gets at least one instrument
		// here, because an entry is only created when a row for it exists.
		final String[] noInstr = {};
									
		// Built in two passes. First each telescope collects its instruments in a Vector, then
		// each Vector is replaced by a String[], which is the type buildUpdateTelInstQuery and the
		// Cycle table expect.
		telescopesInstruments_= new Hashtable();

		Vector tempInstruments = new Vector();
				
        String queryString = "SELECT " + offeredInstr + "," + offeredTel
		  					 + " FROM " + Phase1SelectStmt.offeredTable.get() 
							 + " WHERE " + Phase1SelectStmt.offeredTable.get() + "." + OFFERED_ID + " = " + cycleId;
		
		stdlog_.info("Telescopes: " + queryString);
	
        ResultSet rs = getResultSet(stmt, queryString);

		while (rs.next()){
		 	// Codes are trimmed, so values with trailing padding from fixed-width columns group
		 	// under one key. For example, "UT1 " and "UT1" map to the same telescope.
		 	tel = rs.getString(OFFERED_TELESCOPE).trim();
		 	instr = rs.getString(OFFERED_INSTRUMENT).trim();

			stdlog_.debug("Telescope in the vector: " + tel);

			stdlog_.debug("Inserting the instruments in the vector: " + instr);
		 	// get the existing vector for this telescope
		 	// if it exists, otherwise create a new one
		 	Vector fetchInstr = null;
		 	
			// Rows may come in any order. Each row is appended to its telescope's list, so
			// duplicate rows produce duplicate instrument entries.
			if(telescopesInstruments_.containsKey(tel))
				fetchInstr= (Vector)telescopesInstruments_.get(tel);	
				
			else fetchInstr= new Vector();
							 	
			fetchInstr.add(instr);		// add the instrument string to the vector
			
			// now store the vector with the new item added in the hashtable
			telescopesInstruments_.put(tel,fetchInstr);
		
		}
	
		rs.close();

		// convert the vector into an array of instruments in the vector for the given telescope
		Enumeration t = telescopesInstruments_.keys();
		// Replacing the value of a key that already exists does not add or remove keys. That makes
		// it workable to overwrite entries while enumerating the keys.
		while(t.hasMoreElements()) {
			tel = (String) t.nextElement();

			stdlog_.debug("Inserting the telescope in the array: " + tel);
			
			Vector v = (Vector)telescopesInstruments_.get(tel);
			instruments = (String[])v.toArray(new String[v.size()]);
			telescopesInstruments_.put(tel,instruments);

		}


	}

	/**
	 * Flattens a collection of String[] into one array in iteration order. For example, {"a","b"}
	 * and {"c"} give {"a","b","c"}. Every element must be a String[], otherwise the cast throws a
	 * ClassCastException.
	 */
	private String[] getArrayFromCollection(Collection col) {
		Vector v = new Vector();
		Iterator iter = col.iterator();
		String[] next;	
		while (iter.hasNext()) {
			// cast the next element to array of String
			next = (String[])iter.next();	
			for(int i=0;i<next.length;i++) { 
				v.add(next[i]);
			}
		}
		return (String[])v.toArray(new String[v.size()]);
	}

    /**
     * Executes the query and returns its result set, or throws
     * ObjectNotFoundException when the query yields no result set.
     */
    private ResultSet getResultSet(
        Statement stmt, String queryString)
        throws SQLException, ObjectNotFoundException{
        boolean status;

        stdlog_.debug(queryString);

        // execute returns true only when the first result is a ResultSet. The query then runs a
        // second time through executeQuery to get that set, so each lookup reaches the database
        // twice.
        status = stmt.execute(queryString);
        if (status){
            return stmt.executeQuery(queryString);
        } else{
            throw new ObjectNotFoundException("Object not found in database");
        }
    }

    /**
     * Reads all cycles matching the given where clause.
     */
    public StorageManager.UnpackedStorableObject[] read(
        Statement stmt, String sqlWhere, String sqlLimits)
        throws ObjectIOException, ObjectNotFoundException, SQLException{
        //		 Reads the cycles from the database.
        StorageManager.UnpackedStorableObject[] uso = null;

		Vector cyclesList = null;
       	long cycleId;
        Cycle cycle = null;
        
        // A null limit is treated as no limit. A non-null value is placed between the table name
        // and WHERE, so it must be valid SQL in that position.
        if (sqlLimits == null){
            sqlLimits = "";
        }

        // sqlWhere is appended as it is, without escaping. The caller must pass a complete,
        // well-formed condition.
        String query = cycle_sql + sqlLimits + " WHERE " + sqlWhere;
        stdlog_.info(query);
        ResultSet rs = stmt.executeQuery(query);

		try {

			// All cycle rows are collected first and the follow-up queries run in a second loop.
			// Each of those queries reuses stmt, and executing on a Statement closes its open
			// ResultSet, so they cannot run inside the first loop.
			cyclesList = new Vector();

			while (rs.next()){

				cycle = (Cycle) newInstance();
				cyclesList.addElement(cycle);

				// Set up cycle return value and read data into it.

				setCyclesFields(cycle, rs);

				// CYCLE_ID is read as an int and converted to the unique id, the same way as in
				// the single-cycle read.
				cycle.setId(
					Config.getCfg().tableToUniqueId(
						rs.getInt(CYCLE_ID),                                                                                                                                
						Cycle.class));
			}
			rs.close();
		  
			uso = new StorageManager.UnpackedStorableObject[cyclesList.size()];

			for (int i = 0; i < cyclesList.size(); i++){
				cycle = (Cycle) cyclesList.elementAt(i);

				// The table id comes back from the cycle so the property queries use the same key
				// that was read from CYCLE_ID.
				cycleId = cycle.getCycleId();
				
				// Reads from the CYCLE_PROPERTY table to get general properties of the cycle
				retrieveCycleProperties(stmt,cycleId);
				
				// Reads info on baselines
				retrieveBaselines(stmt,cycleId);
				
				// Reads info on lambda couples
				retrieveLambdacouples(stmt,cycleId);
				
				// Reads info on instruments and telescope
				retrieveTelescopesInstruments(stmt,cycleId);
				
				// Makes an object with the information retrieved in the relations above
				setCyclePropertiesFields(cycle);

				uso[i] = new StorageManager.UnpackedStorableObject(cycle);
		
			}

		} catch (SQLException e) {
			// The exception is printed and rethrown, so the caller never gets a partial array.
			e.printStackTrace();
			throw e;
		}
        return uso;
    }

    /**
     * Not supported for cycles.
     * 
     * @throws ObjectIOException always
     */
    public void write(
        Statement stmt, long intoId, StorageManager.UnpackedStorableObject uso)
        throws ObjectIOException{
    	throw new ObjectIOException("no such method implemented");


    }


    /**
     * Has an empty body. Writes go through update(Statement, StorableObject).
     */
    public void update(
        Statement stmt, long id, StorageManager.UnpackedStorableObject uso)
        throws ObjectIOException{
        // needed for inherited abstract method

    }


    /**
     * Each step issues its own executeUpdate. updateCycleProperties relies on cycleProperties_
     * having been filled by an earlier read on this instance, because refreshCyclePropertiesTable
     * puts into that table.
     */
    public void update(Statement stmt, StorableObject so) throws ObjectIOException,SQLException {
        
		Cycle cycle = (Cycle) so;

        updateCycleFields(stmt, cycle);
        updateCycleProperties(stmt, cycle);
        updateBaselines(stmt, cycle);
        updateLambdacouples(stmt, cycle);
        updateTelescopesInstruments(stmt, cycle);

    }

   
	/**
	 * Executes the query that updates the fields from the cycle table, 
	 * with the values of the given Cycle object
	 */
	private void updateCycleFields(Statement stmt, Cycle cycle) throws SQLException {
        // Label and description are quoted and have their quotes escaped. Period and step id are
        // written as bare numbers. A null label or description is appended as the text null inside
        // the quotes.
        StringBuffer values = new StringBuffer();

        values.append(CYCLE_LABEL);
        values.append(" = ");
        values.append("'");
        values.append(escapeSql(cycle.getLabel()));
        values.append("',");
        values.append(PERIOD);
        values.append(" = ");
        values.append(cycle.getPeriod());
        values.append(",");
        values.append(DESCRIPTION);
        values.append(" = ");
        values.append("'");
        values.append(escapeSql(cycle.getDescription()));
        values.append("',");
        values.append(STEP_ID);
        values.append(" = ");
        values.append(cycle.getStepId());
        
        String query =
            	  "  \n UPDATE  "
                + Phase1SelectStmt.cyclesTable.get()
                + " SET "
                + values.toString()
                + " WHERE "
                + CYCLE_ID
                + " = "
                + Config.getCfg().uniqueToTableId(cycle.getId());
        
        stdlog_.debug(query);
 
		stmt.executeUpdate(query);
		
		
	}
	
		
    /**
     * Executes the query to update all the properties of this cycle
     * 
     */
    private void updateCycleProperties(Statement stmt, Cycle cycle) throws SQLException {
		// the id of the Cycle object is the cycle_id of the cycle_Property table
		long cycleId = cycle.getCycleId();


        // Copy the Cycle values into the properties table.
        refreshCyclePropertiesTable(cycle);
        
        StringBuffer values = new StringBuffer();

		// One UPDATE is emitted per property key, separated by newlines, and all of them are sent
		// in a single executeUpdate. The driver must accept several statements in one call.
		values.append(" ");
		values.append("\n");		
		Enumeration Eprop = cycleProperties_.keys();
		String key,strvalues;
		
		while(Eprop.hasMoreElements())
		{
			// Only rows that already exist are changed. A key with no row for this cycle updates
			// nothing and is not inserted.
			key = (String)Eprop.nextElement();
			Object rawValue = cycleProperties_.get(key);
		
			// Values placed by refreshCyclePropertiesTable are String[] and are joined here. Keys
			// read from the database but not refreshed are still raw Strings, written as they are.
			strvalues = (rawValue instanceof String[])
				? TextUtils.arrayToString((String[])rawValue," ",true) : (String)rawValue;
			
			values.append("UPDATE ");
			values.append(Phase1SelectStmt.cyclePropertiesTable.get());
			values.append(" SET ");
			values.append(CYCLE_PROP_VALUES);
			values.append(" = ");
			values.append("'");
			values.append(escapeSql(strvalues));
			values.append("'");
			values.append(" WHERE ");
			values.append(CYCLE_PROP_ID);
			values.append(" = ");
			values.append(cycleId);
			values.append(" AND ");
			values.append(CYCLE_PROP_KEY);
			values.append(" = ");
			values.append("'");
			values.append(escapeSql(key));
			values.append("'");
			values.append("\n");		

		}
		
        String query = values.toString();
        stdlog_.debug(query);
        stmt.executeUpdate(query);
    }


 	/**
 	 * Rewrites the fields in the cycleProperties_ table with the Cycle values
 	 * passed in parameter
 	 *
 	 */
	private void refreshCyclePropertiesTable(Cycle cycle) {
		// Overwrites the known property keys with the cycle's current values. Any other plain keys
		// loaded by retrieveCycleProperties stay in the table.
		cycleProperties_.put(COUNTRIES, cycle.getCountries());	
		cycleProperties_.put(RUN_CODES, cycle.getRuncodeValues());
		cycleProperties_.put(ALT_RUN_CODES, cycle.getAltcodeValues());
		cycleProperties_.put(OBS_MODE_VALUES, cycle.getObsModeValues());
		cycleProperties_.put(PERIOD_LIST, cycle.getPeriodListString());
		cycleProperties_.put(MOON_LIST,cycle.getMoonList());
		cycleProperties_.put(SEEING_VALUES,cycle.getSeeingValues());
		cycleProperties_.put(SKY_TRANSPARENCY_VALUES,cycle.getSkyTransparencyValues());
		cycleProperties_.put(SUB_CATEGORY_CODES, cycle.getSubCategoryCodes());
		cycleProperties_.put(EQUINOX,cycle.getEquinox());
		cycleProperties_.put(VALID_MONTHS,cycle.getValidMonths());
		cycleProperties_.put(SPECIAL_INSTRUMENTS,cycle.getSpecialInstruments());
		cycleProperties_.put(INTERF_INSTRUMENTS,cycle.getInterferometricInstruments());
	}
	
	
    /**
     * Executes the query to update all the baselines of this cycle
     * 
     */
    private void updateBaselines(Statement stmt, Cycle cycle) throws SQLException {
		
		int cycleId;
		
		// The cycle's own table is used for writing and also becomes this instance's current
		// baselines table.
		baselines_ = cycle.getBaselinesTable();

		// the id of the Cycle object is the cycle_id of the cycle_Property table
		cycleId = cycle.getCycleId();
        
		// All baseline rows for the cycle are deleted, then one INSERT is written per entry. The
		// delete must come first, or the old rows would stay next to the new ones. An empty table
		// leaves the cycle with no baselines.
		StringBuffer deleteQuery = new StringBuffer();
		deleteQuery.append(" ");
		deleteQuery.append("\n");
		deleteQuery.append("DELETE FROM ");
		deleteQuery.append(Phase1SelectStmt.cyclePropertiesTable.get());
		deleteQuery.append(" WHERE ");
		deleteQuery.append(CYCLE_PROP_ID);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleId);
		deleteQuery.append(" AND ");
		deleteQuery.append(CYCLE_PROP_KEY);
		deleteQuery.append(" like ");
		deleteQuery.append("'");
		deleteQuery.append(DbaseHandlerCycle.BASELINES_ROOTNAME);
		deleteQuery.append("%'");
		deleteQuery.append(" \n");
        
		// The prefix is added back to each key, so the next read finds these rows with the LIKE
		// query.
		StringBuffer insertQuery = buildUpdateQuery(cycleId, baselines_.keys(), baselines_, DbaseHandlerCycle.BASELINES_ROOTNAME);

		// create the query string from the construction of the
		// delete + all inserts with a constant key prefix
    	String query = deleteQuery.toString() + insertQuery.toString();
        stdlog_.debug(query);

		//	Execute the query to remove then rewrite all baselines for this cycle
        stmt.executeUpdate(query);
    }

	
    /**
     * Executes the query to update all the lambda couples of this cycle
     * 
     */
    private void updateLambdacouples(Statement stmt, Cycle cycle) throws SQLException {
		
		int cycleId;
		
		// Same delete-then-insert pattern as updateBaselines, using the lambda-couple prefix.
		lambdacouples_ = cycle.getLambdacouplesTable();

		// the id of the Cycle object is the cycle_id of the cycle_Property table
		cycleId = cycle.getCycleId();
        
		StringBuffer deleteQuery = new StringBuffer();
		deleteQuery.append(" ");
		deleteQuery.append("\n");
		deleteQuery.append("DELETE FROM ");
		deleteQuery.append(Phase1SelectStmt.cyclePropertiesTable.get());
		deleteQuery.append(" WHERE ");
		deleteQuery.append(CYCLE_PROP_ID);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleId);
		deleteQuery.append(" AND ");
		deleteQuery.append(CYCLE_PROP_KEY);
		deleteQuery.append(" like ");
		deleteQuery.append("'");
		deleteQuery.append(DbaseHandlerCycle.LAMBDACOUPLES_ROOTNAME);
		deleteQuery.append("%'");
		deleteQuery.append(" \n");
        
		StringBuffer insertQuery = buildUpdateQuery(cycleId, lambdacouples_.keys(), lambdacouples_, DbaseHandlerCycle.LAMBDACOUPLES_ROOTNAME);

		// create the query string from the construction of the
		// delete + all inserts with a constant key prefix
    	String query = deleteQuery.toString() + insertQuery.toString();
        stdlog_.debug(query);

		//	Execute the query to remove then rewrite all lambda couples for this cycle
        stmt.executeUpdate(query);
    }


	/**
	 * Executes the query to update all Telescope/Instrument combinations
	 * for this cycle
	 */
	private void updateTelescopesInstruments(Statement stmt, Cycle cycle) throws SQLException {
		
		int cycleId;
		// All offered rows for the cycle are deleted and then rebuilt from the cycle's telescope
		// table. A telescope with an empty instrument array ends up with no rows.
		telescopesInstruments_ = cycle.getTelescopesInstrumentsTable();

		// the id of the Cycle object is the cycle_id of the offered table
		cycleId = cycle.getCycleId();
        
		StringBuffer deleteQuery = new StringBuffer();
		deleteQuery.append(" ");
		deleteQuery.append("\n");
		deleteQuery.append("DELETE FROM ");
		deleteQuery.append(Phase1SelectStmt.offeredTable.get());
		deleteQuery.append(" WHERE ");
		deleteQuery.append(OFFERED_ID);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleId);
		deleteQuery.append(" \n");
        
		StringBuffer insertQuery 
			= buildUpdateTelInstQuery(cycleId, telescopesInstruments_.keys(), telescopesInstruments_);

		// create the 
		// delete + all the insert statement to fill the new mapping of telescopes/instruments
    	String query = deleteQuery.toString() + insertQuery.toString();
        stdlog_.debug(query);

		//	Execute the query to remove then rewrite all the telescopes and instruments 
		// for this cycle
        stmt.executeUpdate(query);

    }

	/**
	 * builds the StringBuffer necessary to rewrite all keys+value
	 * to the CYCLE_PROPERTY_TABLE, belonging to the cycleId passed in parameter
	 */
	private StringBuffer buildUpdateQuery(int cycleId, Enumeration keys, Hashtable values, String keyPrefix) {

		// Produces one INSERT line per key, with the key prefixed and the values joined by spaces.
		// For example, key "X" with {"1","2"} becomes cycle_key "baselines.X" and cycle_values "1
		// 2". No keys gives an empty buffer.
		StringBuffer insertQuery = new StringBuffer(), nextInsert;
	 	String strvalue, key;
	 	Enumeration enum1 = keys; 
        while (enum1.hasMoreElements()) {
			
			key = (String)enum1.nextElement();
		 	nextInsert = new StringBuffer();

		 	strvalue = TextUtils.arrayToString((String[])values.get(key)," ",true);
			nextInsert.append("INSERT INTO ");
			nextInsert.append(Phase1SelectStmt.cyclePropertiesTable.get());
			nextInsert.append("(");
			nextInsert.append(CYCLE_PROP_ID);
			nextInsert.append(",");
			nextInsert.append(CYCLE_PROP_KEY);
			nextInsert.append(",");
			nextInsert.append(CYCLE_PROP_VALUES);
			nextInsert.append(")");
			nextInsert.append(" VALUES(");
			nextInsert.append(cycleId);
			nextInsert.append(",'");
			// The prefix is a constant of this class and is not escaped. Only the key and the
			// values come from the cycle.
			nextInsert.append(keyPrefix);
			nextInsert.append(escapeSql(key));
			nextInsert.append("'");
			nextInsert.append(",'");
			nextInsert.append(escapeSql(strvalue));
			nextInsert.append("') \n ");

			insertQuery.append(nextInsert.toString());			

		}

		return insertQuery;
	}


	/**
	 * builds the StringBuffer necessary to rewrite all telescope/instrument combinations 
	 * to the OFFERED_TABLE, belonging to the cycleId passed in parameter
	 */
	private StringBuffer buildUpdateTelInstQuery(int cycleId, Enumeration keys, Hashtable values) {

		StringBuffer insertQuery = new StringBuffer(), nextInsert;
	 	String telescope, instrument;
	 	String[] instruments;
	 	
	 	Enumeration enum1 = keys; 
        while (enum1.hasMoreElements()) {
			
			telescope = (String)enum1.nextElement();
		 	instruments = (String[])values.get(telescope);

			// Writes one row per instrument. A telescope with n instruments produces n INSERT
			// statements.
			for(int i=0;i<instruments.length;i++) {
				instrument = instruments[i];
				nextInsert = new StringBuffer();
				nextInsert.append("INSERT INTO ");
				nextInsert.append(Phase1SelectStmt.offeredTable.get());
				nextInsert.append("(");
				nextInsert.append(OFFERED_ID);
				nextInsert.append(",");
				nextInsert.append(OFFERED_TELESCOPE);
				nextInsert.append(",");
				nextInsert.append(OFFERED_INSTRUMENT);
				nextInsert.append(")");
				nextInsert.append(" VALUES(");
				nextInsert.append(cycleId);
				nextInsert.append(",'");
				nextInsert.append(escapeSql(telescope));
				nextInsert.append("','");
				nextInsert.append(escapeSql(instrument));
				nextInsert.append("') \n ");
	
				insertQuery.append(nextInsert.toString());			
			}
			

		}

		return insertQuery;
	}

	/**
	 * Doubles single quotes so the value can be used inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes, so O'Neil becomes O''Neil. A null input stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	
    /**
     * Has an empty body. No rows are removed.
     */
    public void delete(
        Statement stmt, long instrumentId)
        throws ObjectIOException{
        // Doesn't do anything yet
    }


	/**
	 * Sets the correct values of the passed Cycle parameter with the fields contained in 
	 * the ResultSet.
	 */
    protected void setCyclesFields(Cycle cycle, ResultSet rs)
        throws SQLException{
        	
        cycle.setLabel(rs.getString(CYCLE_LABEL));
        cycle.setPeriod(rs.getInt(PERIOD));
        cycle.setDescription(rs.getString(DESCRIPTION));
        cycle.setStepId(rs.getInt(STEP_ID));

    }
    

	/**
	 * Sets the correct values of the passed Cycle parameter with the properties,
	 * baselines, lambda couples and telescopes/instruments previously retrieved.
	 */
    protected void setCyclePropertiesFields(Cycle cycle)
        throws SQLException{        	
		
		// Each property string is split on spaces into an array. PERIOD_LIST is split into Integer
		// objects instead of Strings.
		cycle.setCountries(TextUtils.stringToStringArray((String)cycleProperties_.get(COUNTRIES)," ",true));
		cycle.setRuncodeValues(TextUtils.stringToStringArray((String)cycleProperties_.get(RUN_CODES)," ",true));
		cycle.setAltcodeValues(TextUtils.stringToStringArray((String)cycleProperties_.get(ALT_RUN_CODES)," ",true));
		cycle.setObsModeValues(TextUtils.stringToStringArray((String)cycleProperties_.get(OBS_MODE_VALUES)," ",true));
		cycle.setPeriodList(TextUtils.stringToIntObjArray((String)cycleProperties_.get(PERIOD_LIST)," "));
		cycle.setMoonList(TextUtils.stringToStringArray((String)cycleProperties_.get(MOON_LIST)," ",true));
		cycle.setSeeingValues(TextUtils.stringToStringArray((String)cycleProperties_.get(SEEING_VALUES)," ",true));
		cycle.setSkyTransparencyValues(TextUtils.stringToStringArray((String)cycleProperties_.get(SKY_TRANSPARENCY_VALUES)," ",true));
		cycle.setSubCategoryCodes(TextUtils.stringToStringArray((String)cycleProperties_.get(SUB_CATEGORY_CODES)," ",true));
		cycle.setEquinox(TextUtils.stringToStringArray((String)cycleProperties_.get(EQUINOX)," ",true));
		cycle.setValidMonths(TextUtils.stringToStringArray((String)cycleProperties_.get(VALID_MONTHS)," ",true));
		cycle.setSpecialInstruments(TextUtils.stringToStringArray((String)cycleProperties_.get(SPECIAL_INSTRUMENTS)," ",true));
		cycle.setInterferometricInstruments(TextUtils.stringToStringArray((String)cycleProperties_.get(INTERF_INSTRUMENTS)," ",true));
		
		// tables of string arrays keyed by name
		cycle.setBaselinesTable(baselines_);
		cycle.setLambdaCouplesTable(lambdacouples_);
		cycle.setTelescopesInstrumentsTable(telescopesInstruments_);

    }

}
