package org.renvivel.ohs.persistence.dbase.phase1;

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
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
* Database I/O handler for <tt>Cycle</tt> objects.
*
*
*/
public class DbaseHandlerCycle extends DbaseIOHandler {

  /** define the phase1 proposalSubmission phase */
  public static int PROPOSAL_SUBMISSION_PHASE = 1;

  private final static int MAX_PHASE1_CYCLES = 100000;

  static private Logger stdlog_ = Logger.getLogger(DbaseHandlerCycle.class);
  
  /**
   * Cycle properties read from the database, keyed by property name.
   * Keys containing a dot are not stored here.
   */
  private Hashtable cycleProperties_ = new Hashtable();

  /**
   * Hashtable of String arrays read from Database, keyed by the
   * property key without the baselines root name.
   */
  private Hashtable baselines_ = null;

  /**
   * Hashtable of String arrays read from Database, keyed by the
   * property key without the lambdacouples root name.
   */
  private Hashtable lambdacouples_ = null;

  /**
   * Hashtable of String arrays read from Database: the instruments
   * offered in this cycle, keyed by telescope.
   */
  private Hashtable telescopesInstruments_ = null;

  public final static String CYCLE_LABEL = "label";
  public final static String CYCLE_ID = "id";
  public final static String PERIOD = "period";
  public final static String DESCRIPTION =  "description";
  public final static String STEP_ID =     "step_id";

  public final static String CYCLE_PROP_ID = "cycle_id";
  public final static String CYCLE_PROP_KEY = "cycle_key";
  public final static String CYCLE_PROP_VALUES = "cycle_values";

  public final static String COUNTRIES = "countries";
  public final static String RUN_CODES = "runCodeValues";
  public final static String ALT_RUN_CODES = "altRunCodeValues";
  public final static String PERIOD_LIST = "periodList";
  public final static String OBS_MODE_VALUES = "obsModeValues";
  public final static String MOON_LIST = "moonList";
  public final static String SEEING_VALUES = "seeingValues";
  public final static String SKY_TRANSPARENCY_VALUES = "skyTransparencyValues";
  public final static String SUB_CATEGORY_CODES = "subCategoryCodes";
  public final static String EQUINOX = "equinox";
  public final static String VALID_MONTHS = "validMonths";
  public final static String SPECIAL_INSTRUMENTS = "specialInstruments";
  public final static String INTERF_INSTRUMENTS = "interf_instruments";
  public final static String BASELINES_ROOTNAME = "baselines.";
  public final static String LAMBDACOUPLES_ROOTNAME = "lambdacouples.";

  public final static String OFFERED_ID = "cycle_id";
  public final static String OFFERED_INSTRUMENT = "instrument_code";
  public final static String OFFERED_TELESCOPE = "telescope_code";

  public final static String INSTRUMENTS_CODE = "code";
  public final static String INSTRUMENTS_TEL = "tel";
  public final static String INSTRUMENTS_ID = "id";

  public final static String TELESCOPES_CODE = "code";
  public final static String TELESCOPES_ITEM_NAME = "item_name";

  public final static String PROPRIETARY_TIME = "proprietaryTimes";

  public static final String MOON_REQUIREMENTS = "tableMoonRequirements";
  public static final String TRANSPARENCY_REQUIREMENTS = "tableTransparencyRequirements";
  public static final String NATIONS = "tableNations";

  /**
   * Returns the class managed by this handler
   * @return Class the managed class
   */
  public Class getManagedClass() {
    // Loaded on first use and cached in the static field that both read methods also use.
    return cycleClass == null ? (cycleClass = classForName("org.renvivel.ohs.dfs.Cycle")) : cycleClass;
  }

  protected static String cycle_fields = null;

  protected static String cycle_select_sql = null;

  protected static String cycle_sql = null;

  protected static String cycle_properties_fields = null;

  protected static String cycle_properties_select_sql = null;

  protected static String cycle_properties_sql = null;

  /**
   * Creates a new DbaseHandlerCycle object
   */
  public DbaseHandlerCycle(){
    // initialize the base query
    cycle_fields = new StringBuffer()
           .append(Phase1SelectStmt.cyclesTable.get())
           .append(".")
           .append(CYCLE_LABEL)
           .append(",")
           .append(Phase1SelectStmt.cyclesTable.get())
           .append(".")
           .append(CYCLE_ID)
           .append(",")
           .append(Phase1SelectStmt.cyclesTable.get())
           .append(".")
           .append(PERIOD)
           .append(",")
           .append(Phase1SelectStmt.cyclesTable.get())
           .append(".")
           .append(DESCRIPTION)
           .append(",")
           .append(Phase1SelectStmt.cyclesTable.get())
           .append(".")
           .append(STEP_ID)
           .toString();

    // These static strings are rebuilt at every construction from the current table names, and all
    // instances share the latest values.
    cycle_select_sql = new StringBuffer()
           .append("SELECT  ")
           .append(cycle_fields)
           .toString();

    // cycle_sql ends right after the table name, so callers append further tables or a WHERE
    // clause.
    cycle_sql = new StringBuffer()
           .append(cycle_select_sql)
           .append(" FROM ")
           .append(Phase1SelectStmt.cyclesTable.get())
           .toString();

    cycle_properties_fields = new StringBuffer()
           .append(Phase1SelectStmt.cyclePropertiesTable.get())
           .append(".")
           .append(CYCLE_PROP_ID)
           .append(",")
           .append(Phase1SelectStmt.cyclePropertiesTable.get())
           .append(".")
           .append(CYCLE_PROP_KEY)
           .append(",")
           .append(Phase1SelectStmt.cyclePropertiesTable.get())
           .append(".")
           .append(CYCLE_PROP_VALUES)
           .toString();


    cycle_properties_select_sql = new StringBuffer()
           .append("SELECT  ")
           .append(cycle_properties_fields)
           .toString();

    cycle_properties_sql = new StringBuffer()
           .append(cycle_properties_select_sql)
           .append(" FROM ")
           .append(Phase1SelectStmt.cyclePropertiesTable.get())
           .toString();
    }

  /**
   * Read an object from the database.
   *
   * @param stmt a java.sql.Statement object.
   * @param objId a Unique id to be read from the database
   * @return  an object instance, created from the database data
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt,long objId) throws ObjectIOException, ObjectNotFoundException, SQLException {
    Cycle cycle = (Cycle) newInstance();
    ResultSet cyclesSqlRs;

    long cycleId=objId;
    String cyclesSql = new StringBuffer()
      .append(cycle_sql)
      .append(" WHERE ")
      .append(CYCLE_ID)
      .append(" = ")
      .append(cycleId)
      .toString();
    cyclesSqlRs = getResultSet(stmt, cyclesSql);
    cyclesSqlRs.next();
    // The unique id is derived from the table id through the configuration; updateCycleFields maps
    // it back with uniqueToTableId.
    cycle.setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId( objId, cycleClass==null ? (cycleClass = classForName("org.renvivel.ohs.dfs.Cycle")) : cycleClass ));
    cycle.setCycleId(cyclesSqlRs.getInt(CYCLE_ID ) );
    setCyclesFields(cycle,cyclesSqlRs);
    // Closed before the property queries, which run on the same Statement.
    cyclesSqlRs.close();

    // These four calls fill the handler's tables and setCyclePropertiesFields reads them, so they
    // must run first. Any later read or update on this handler replaces those tables.
    retrieveCycleProperties(stmt,cycleId);
    retrieveBaselines(stmt,cycleId);
    retrieveLambdacouples(stmt,cycleId);
    retrieveTelescopesInstruments(stmt,cycleId);

    setCyclePropertiesFields(cycle);

    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(cycle);

    return uso;
  }

  /**
   * Retrieve the cycle properties from the CYCLE_PROPERTIES table.
   *
   * @param stmt the SQL statement
   * @param cycleId the cycle unique ID
   * @exception SQLException if SQL command fails.
   */
  private void retrieveCycleProperties(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {

    cycleProperties_ = new Hashtable();

    String cyclePropertiesSql = new StringBuffer()
      .append(cycle_properties_sql)
      .append(" WHERE ")
      .append(CYCLE_PROP_ID)
      .append(" = ")
      .append(cycleId)
      .toString();
    ResultSet cyclePropRs = getResultSet(stmt, cyclePropertiesSql);

    while( cyclePropRs.next() ) {
      String key = cyclePropRs.getString(CYCLE_PROP_KEY);
      String values = cyclePropRs.getString(CYCLE_PROP_VALUES);
      // Keys containing a dot belong to the baselines and lambdacouples groups, which are read by
      // their own queries; only plain keys are kept here. Values stay raw strings until
      // setCyclePropertiesFields splits them. Hashtable rejects null values, so a NULL value is
      // left out and treated like a missing key.
      if (key.indexOf(".") == -1 && values != null) {
        cycleProperties_.put(key,values);
      }
    }
    cyclePropRs.close();
  }

  /**
   * Retrieve baselines from the CYCLE_PROPERTIES table.
   *
   * @param stmt the SQL statement
   * @param cycleId the cycle unique ID
   * @exception SQLException if SQL command fails.
   */
  private void retrieveBaselines(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {

    baselines_ = new Hashtable();

    String cycleBaselinesSql = new StringBuffer()
      .append("SELECT ")
      .append(CYCLE_PROP_KEY)
      .append(",")
      .append(CYCLE_PROP_VALUES)
      .append(" FROM ")
      .append(Phase1SelectStmt.cyclePropertiesTable.get())
      .append(" WHERE ")
      .append(CYCLE_PROP_ID)
      .append(" = ")
      .append(cycleId)
      .append(" AND ")
      .append(CYCLE_PROP_KEY)
      .append(" like '")
      .append(BASELINES_ROOTNAME)
      .append("%'")
      .toString();

    stdlog_.info(new StringBuffer().append(" Baselines: ").append(cycleBaselinesSql).toString());

    ResultSet cycleBaselinesRs = getResultSet(stmt, cycleBaselinesSql);

    while( cycleBaselinesRs.next() ) {
      String key = cycleBaselinesRs.getString(CYCLE_PROP_KEY);
      // "baselines." is 10 characters, so a stored key "baselines.X1" becomes "X1"; the LIKE
      // pattern guarantees the prefix is present.
      String trimmedKey = key.substring(BASELINES_ROOTNAME.length());
      // Values are split on spaces, and buildUpdateQuery joins them with single spaces, so an
      // element containing a space comes back as several elements.
      String[] values = org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray(cycleBaselinesRs.getString(CYCLE_PROP_VALUES)," ",true);
      baselines_.put(trimmedKey,values);
      stdlog_.debug(new StringBuffer().append("baseline Key: ").append(trimmedKey).append(" gets value: ").append(values).toString());
    }
    cycleBaselinesRs.close();
  }

  /**
   * Retrieve lambdacouples from the CYCLE_PROPERTIES table.
   *
   * @param stmt the SQL statement
   * @param cycleId the cycle unique ID
   * @exception SQLException if SQL command fails.
   */
  private void retrieveLambdacouples(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {

    lambdacouples_ = new Hashtable();

    String cycleLambdacouplesSql = new StringBuffer()
      .append("SELECT ")
      .append(CYCLE_PROP_KEY)
      .append(",")
      .append(CYCLE_PROP_VALUES)
      .append(" FROM ")
      .append(Phase1SelectStmt.cyclePropertiesTable.get())
      .append(" WHERE ")
      .append(CYCLE_PROP_ID)
      .append(" = ")
      .append(cycleId)
      .append(" AND ")
      .append(CYCLE_PROP_KEY)
      .append(" like '")
      .append(LAMBDACOUPLES_ROOTNAME)
      .append("%'")
      .toString();
    ResultSet cycleLambdacouplesRs = getResultSet(stmt, cycleLambdacouplesSql);

    while( cycleLambdacouplesRs.next() ) {
      String key = cycleLambdacouplesRs.getString(CYCLE_PROP_KEY);
      // "lambdacouples." is 14 characters, so "lambdacouples.k" becomes "k".
      String trimmedKey = key.substring(LAMBDACOUPLES_ROOTNAME.length());
      String[] values = org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray(cycleLambdacouplesRs.getString(CYCLE_PROP_VALUES)," ",true);
      lambdacouples_.put(trimmedKey,values);
      stdlog_.debug(new StringBuffer().append("lambdacouples Key: ").append(trimmedKey).append(" gets value: ").append(values).toString());
    }
    cycleLambdacouplesRs.close();
  }

  /**
   * Retrieve the telescopes and instruments scheduled in this cycle.
   *
   * @param stmt the SQL statement
   * @param cycleId the cycle unique ID
   * @exception SQLException if SQL command fails.
   */
  private void retrieveTelescopesInstruments(Statement stmt, long cycleId) throws SQLException, ObjectNotFoundException {

    String offeredTable = Phase1SelectStmt.offeredTable.get();
    String instrumentColumn = new StringBuffer().append(offeredTable).append(".").append(OFFERED_INSTRUMENT).toString();
    String telescopeColumn = new StringBuffer().append(offeredTable).append(".").append(OFFERED_TELESCOPE).toString();

    telescopesInstruments_ = new Hashtable();

    String instrumentsTelescopesSql = new StringBuffer()
      .append("SELECT ")
      .append(instrumentColumn)
      .append(",")
      .append(telescopeColumn)
      .append(" FROM ")
      .append(offeredTable)
      .append(" WHERE ")
      .append(offeredTable)
      .append(".")
      .append(OFFERED_ID)
      .append(" = ")
      .append(cycleId)
      .toString();

    stdlog_.info(new StringBuffer().append("Telescopes: ").append(instrumentsTelescopesSql).toString());

    ResultSet instTelescopesRs = getResultSet(stmt, instrumentsTelescopesSql);

    while( instTelescopesRs.next() ) {
       String [] instrumentArray = new String[0];
       // Both codes are trimmed so that padded values group under one telescope key.
       String telescope  = instTelescopesRs.getString(OFFERED_TELESCOPE).trim();
       String instrument  = instTelescopesRs.getString(OFFERED_INSTRUMENT).trim();
       stdlog_.debug(new StringBuffer().append("Telescope in the vector: ").append(telescope).toString());
       stdlog_.debug(new StringBuffer().append("Inserting the instruments in the vector: ").append(instrument).toString());
       // Rows are grouped by telescope: rows (T1,A), (T1,B), (T2,C) give T1 -> [A, B] and T2 ->
       // [C], in row order. A repeated row repeats the instrument.
       if(telescopesInstruments_.containsKey(telescope)) instrumentArray = (String[]) telescopesInstruments_.get(telescope);
       String[] arrayInst = {instrument};
       instrumentArray = org.renvivel.ohs.core.utilities.TextUtils.concatenateStringArrays(instrumentArray,arrayInst);
       telescopesInstruments_.put(telescope,instrumentArray);
     }
     instTelescopesRs.close();
  }

  /**
   * Return a String array by iterating on a Collection of String arrays
   *
   * @param valuesCollection a collection of String[]
   * @return a String array catenating the content of the collection
   */
  private String[] getArrayFromCollection(Collection valuesCollection) {

    Vector valueVector = new Vector();
    Iterator valuesIterator = valuesCollection.iterator();
    while (valuesIterator.hasNext()) {
      String[] tmpValues = (String[]) valuesIterator.next();
      for (int j=0;j<tmpValues.length;j++) {
        String stringValue = tmpValues[j];
        valueVector.add(stringValue);
      }
    }

    String[] values = (String[]) valueVector.toArray(new String[valueVector.size()]);
    return values;
  }

  /**
   * Return the result set returned by sql.
   *
   * @param stmt the SQL statement
   * @param cycleSql the string representing the SQL query
   * @return the ResultSet object corresponding to the sql
   * @exception SQLException if SQL command fails.
   * @exception ObjectNotFoundException if the statement returns no result set.
   */
  private ResultSet getResultSet(Statement stmt, String cycleSql ) throws SQLException, ObjectNotFoundException {
    ResultSet rs;
    stdlog_.debug(cycleSql);
    boolean isThereAnObject;

    // execute returns true when the first result is a result set, not when that set has rows. A
    // query matching nothing still passes here and the caller just sees no rows. Only a statement
    // that yields an update count throws ObjectNotFoundException.
    isThereAnObject = stmt.execute(cycleSql);
    if (isThereAnObject) {
        // The same SQL is sent a second time, now with executeQuery, to obtain the ResultSet
        // itself.
        rs = stmt.executeQuery(cycleSql);
    } else {
      throw(new ObjectNotFoundException("Object not found in database"));
    }
    return rs;
  }


  /**
   * Read a set of objects satisfying given condition
   *
   * @param stmt a java.sql.Statement object.
   * @param whereClause a string defining a contraint clause to be put in the where clause of the sql statement
   * @param otherTables text appended after the cycles table in the FROM clause, may be null
   * @return  an array of the requested object instances
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String otherTables) throws ObjectIOException, ObjectNotFoundException, SQLException {
      StorageManager.UnpackedStorableObject[] cycle_array = null;
    Cycle cycle = null;

    if (otherTables == null) otherTables = "";
    // otherTables is appended directly after the cycles table name with no separator, so it must
    // supply its own leading comma or space, e.g. ", other_table".
    String sql = new StringBuffer()
      .append(cycle_sql)
      .append(otherTables)
      .append(" WHERE ")
      .append(whereClause)
      .toString();
    stdlog_.info(sql);
    // The whole cycles result set is read and closed before any property query runs. Executing
    // another query on the same Statement closes the ResultSet it has open.
    ResultSet rs = stmt.executeQuery(sql);
    long objId;

    //  create a vector to hold the Cycle instances read from the db
    try {

      Vector cycle_vector = new Vector();
      while( rs.next() ) {
        cycle = (Cycle) newInstance();
        cycle_vector.addElement(cycle);
        setCyclesFields(cycle,rs);
        cycle.setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId( rs.getInt(CYCLE_ID), cycleClass==null ? (cycleClass = classForName("org.renvivel.ohs.dfs.Cycle")) : cycleClass));
        cycle.setCycleId(rs.getInt(CYCLE_ID ));
      }
      rs.close();


      // now copy the vector contents to the array
      cycle_array = new StorageManager.UnpackedStorableObject[cycle_vector.size()];

      // Properties are fetched only in this second loop because each retrieve call reuses stmt.
      // The retrieve calls overwrite the handler's tables, so setCyclePropertiesFields must follow
      // them for the same cycle before the next cycle is handled.
      for (int i = 0; i < cycle_vector.size(); i++) {
		  cycle  = (Cycle) cycle_vector.elementAt(i);

		  objId =  cycle.getCycleId();

		  retrieveCycleProperties(stmt,objId);
		  retrieveBaselines(stmt,objId);
		  retrieveLambdacouples(stmt,objId);
		  retrieveTelescopesInstruments(stmt,objId);

		  setCyclePropertiesFields(cycle);

		  // pack the result
		  cycle_array[i] = new StorageManager.UnpackedStorableObject(cycle);
      }
    }
    catch ( SQLException ex) {
      // The exception is printed and rethrown, so the caller never gets a partial array.
      ex.printStackTrace();
      throw ex;
    }

    return cycle_array;
  }

  /**
   * Writing is not supported by this handler.
   *
   * @param stmt a java.sql.Statement object.
   * @param objId a Unique id to be used in the database
   * @param obj a  StorableObject instance
   * @exception ObjectIOException always.
   */
  public void write(Statement stmt,long objId, StorageManager.UnpackedStorableObject obj) throws ObjectIOException{
    throw( new ObjectIOException("no such method implemented"));
}

  /**
   * Does nothing; use {@link #update(Statement, StorableObject)}.
   *
   * @param stmt a java.sql.Statement object.
   * @param objId a Unique id to be used in the database
   * @param obj a  StorableObject instance
   */
  public void update(Statement stmt,long objId, StorageManager.UnpackedStorableObject obj) throws ObjectIOException{

  }
  /**
   * Update a cycle with the current attributes in the Cycle:
   * the cycle fields, the cycle properties, the baselines,
   * the lambdacouples and the offered telescopes/instruments.
   * @param stmt The statement of the connection
   * @param obj The cycle Object
   */
  public void update(Statement stmt, StorableObject obj) throws ObjectIOException, SQLException{
    Cycle cycle = (Cycle) obj;
    // Each step runs its own executeUpdate and this method does no transaction handling, so a
    // failure in a later step leaves the earlier steps applied.
    updateCycleFields(stmt, cycle);
    updateCycleProperties(stmt,cycle);
    updateBaselines(stmt,cycle);
    updateLambdacouples(stmt,cycle);
    updateTelescopesInstruments(stmt,cycle);
  }

  /**
   * update the cycle fields
   * @param stmt The statement of the db connection
   * @param cycle The cycle of which updating the fields
   */
  private void updateCycleFields(Statement stmt, Cycle cycle) throws SQLException{
    StringBuffer sb = new StringBuffer();
    sb.append(CYCLE_LABEL);
    sb.append(" = '");
    sb.append(escapeSql(cycle.getLabel()));
    sb.append("',");
    // Period and step id are numeric and go in unquoted; label and description are quoted and
    // escaped.
    sb.append(PERIOD);
    sb.append(" = ");
    sb.append(cycle.getPeriod());
    sb.append(",");
    sb.append(DESCRIPTION);
    sb.append(" = '");
    sb.append(escapeSql(cycle.getDescription()));
    sb.append("',");
    sb.append(STEP_ID);
    sb.append(" = ");
    sb.append(cycle.getStepId());
    String sql = new StringBuffer()
          .append("  \n UPDATE  ")
          .append(Phase1SelectStmt.cyclesTable.get())
          .append(" SET ")
          .append(sb.toString())
          .append(" WHERE ")
          .append(CYCLE_ID)
          .append(" = ")
          .append( Config.getCfg().uniqueToTableId( cycle.getId() ) )
          .toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);
  }

  /** 
   * Update the cycle properties
   * @param stmt The database statement
   * @param cycle The cycle of which updating the properties
   */
  private void updateCycleProperties(Statement stmt, Cycle cycle ) throws SQLException{
    long cycleId = cycle.getCycleId();
    // refreshCyclePropertiesTable puts into cycleProperties_, which starts empty when no read has
    // run on this handler. Keys read from the database but not refreshed stay in it and are
    // written back too.
    refreshCyclePropertiesTable(cycle);

    StringBuffer sb = new StringBuffer();
    sb.append(" ");
    sb.append("\n");

    Enumeration propertyKeys = cycleProperties_.keys();
    while (propertyKeys.hasMoreElements()) {
      String key = (String) propertyKeys.nextElement();
      
      // The skipped keys are not written back. Every other key holds a String[], which is joined,
      // or a raw String read from the database and not refreshed, which is written as it is.
      if (!key.equals(TRANSPARENCY_REQUIREMENTS)
      && !key.equals(MOON_REQUIREMENTS)
      && !key.equals(NATIONS)
      && !key.equals("instruments")) {
        Object tmpObj = cycleProperties_.get(key);
        String value = (tmpObj instanceof String[])
          ? org.renvivel.ohs.core.utilities.TextUtils.arrayToString((String[]) tmpObj," ",true) : (String) tmpObj;
        // One UPDATE per key, joined by newlines and sent in a single executeUpdate; this relies
        // on the driver accepting several statements in one call. Only existing rows change: a
        // property with no row for this cycle is not created.
        sb.append("UPDATE ");
        sb.append(Phase1SelectStmt.cyclePropertiesTable.get());
        sb.append(" SET ");
        sb.append(CYCLE_PROP_VALUES);
        sb.append(" = '");
        sb.append(escapeSql(value));
        sb.append("' WHERE ");
        sb.append(CYCLE_PROP_ID);
        sb.append(" = ");
        sb.append(cycleId);
        sb.append(" AND ");
        sb.append(CYCLE_PROP_KEY);
        sb.append(" = '");
        sb.append(escapeSql(key));
        sb.append("'");
        sb.append("\n");
      }
    }

    String sql = sb.toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);
  }

  /**
   * Copy the cycle's property values into the cycle properties table
   * @param cycle The cycle where reading data
   */
  private void refreshCyclePropertiesTable(Cycle cycle){
    // These keys now hold the Cycle's values, replacing the raw strings read from the database.
    cycleProperties_.put(COUNTRIES, cycle.getCountries());
    cycleProperties_.put(RUN_CODES, cycle.getRuncodeValues());
    cycleProperties_.put(ALT_RUN_CODES, cycle.getAltcodeValues());
    cycleProperties_.put(OBS_MODE_VALUES,cycle.getObsModeValues());
    cycleProperties_.put(PERIOD_LIST,cycle.getPeriodListString());
    cycleProperties_.put(MOON_LIST,cycle.getMoonList());
    cycleProperties_.put(SEEING_VALUES,cycle.getSeeingValues());
    cycleProperties_.put(SKY_TRANSPARENCY_VALUES,cycle.getSkyTransparencyValues());
    cycleProperties_.put(SUB_CATEGORY_CODES,cycle.getSubCategoryCodes());
    cycleProperties_.put(EQUINOX,cycle.getEquinox());
    cycleProperties_.put(VALID_MONTHS,cycle.getValidMonths());
    cycleProperties_.put(SPECIAL_INSTRUMENTS,cycle.getSpecialInstruments());
    cycleProperties_.put(INTERF_INSTRUMENTS,cycle.getInterferometricInstruments());
    cycleProperties_.put(PROPRIETARY_TIME,cycle.getProprietaryTimes());
  }
  
  /** update the baselines
   * @param cycle The cycle of which updating the baselines
   * @param stmt The database statement
   */
  private void updateBaselines(Statement stmt, Cycle cycle ) throws SQLException{
    // From here baselines_ refers to the Cycle's own table.
    baselines_ = cycle.getBaselinesTable();
    int cycleId = cycle.getCycleId();

    StringBuffer sb = new StringBuffer();
    sb.append(" ");
    sb.append("\n");
    // All baseline rows for the cycle are deleted and the current table inserted in the same call,
    // so keys removed from the Cycle disappear from the database.
    sb.append("DELETE FROM ");
    sb.append(Phase1SelectStmt.cyclePropertiesTable.get());
    sb.append(" WHERE ");
    sb.append(CYCLE_PROP_ID);
    sb.append(" = ");
    sb.append(cycleId);
    sb.append(" AND ");
    sb.append(CYCLE_PROP_KEY);
    sb.append(" like '");
    sb.append(BASELINES_ROOTNAME);
    sb.append("%' \n");

    Enumeration baselinesEnum = baselines_.keys();
    // buildUpdateQuery puts the root name back in front of each key, the inverse of the substring
    // in retrieveBaselines.
    StringBuffer baselinesQuery = buildUpdateQuery(cycleId,baselinesEnum,
                        baselines_,BASELINES_ROOTNAME);

    String sql = new StringBuffer()
      .append(sb.toString())
      .append(baselinesQuery.toString())
      .toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);

  }

  /**
   * update the lambdacouples
   * @param cycle The cycle of which updating the lambdacouples
   * @param stmt The database statement
   */
  private void updateLambdacouples(Statement stmt, Cycle cycle ) throws SQLException{
    lambdacouples_ = cycle.getLambdacouplesTable();
    int cycleId = cycle.getCycleId();

    StringBuffer sb = new StringBuffer();
    sb.append(" ");
    sb.append("\n");
    // Same delete-then-insert replacement as for baselines, limited to keys under the
    // lambdacouples root.
    sb.append("DELETE FROM ");
    sb.append(Phase1SelectStmt.cyclePropertiesTable.get());
    sb.append(" WHERE ");
    sb.append(CYCLE_PROP_ID);
    sb.append(" = ");
    sb.append(cycleId);
    sb.append(" AND ");
    sb.append(CYCLE_PROP_KEY);
    sb.append(" like '");
    sb.append(LAMBDACOUPLES_ROOTNAME);
    sb.append("%' \n");

    Enumeration lambdacouplesEnum = lambdacouples_.keys();
    StringBuffer lambdacouplesQuery = buildUpdateQuery(cycleId,lambdacouplesEnum,
                        lambdacouples_,LAMBDACOUPLES_ROOTNAME);

    String sql = new StringBuffer()
      .append(sb.toString())
      .append(lambdacouplesQuery.toString())
      .toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);

  }
  
  /**
   * Update the cycle offered telescopes and instruments
   * @param stmt The database statement
   * @param cycle The cycle of which updating the telescopes Instruments
   */
  private void updateTelescopesInstruments(Statement stmt, Cycle cycle ) throws SQLException {
    telescopesInstruments_ = cycle.getTelescopesInstrumentsTable();
    int cycleId = cycle.getCycleId();

    StringBuffer sb = new StringBuffer();
    sb.append(" ");
    sb.append("\n");
    // All offered rows for the cycle are deleted, then one row is inserted per telescope and
    // instrument. A telescope with an empty array gets no rows and is absent after the next read.
    sb.append("DELETE FROM ");
    sb.append(Phase1SelectStmt.offeredTable.get());
    sb.append(" WHERE ");
    sb.append(OFFERED_ID);
    sb.append(" = ");
    sb.append(cycleId);
    sb.append(" \n");

    Enumeration telInstEnum = telescopesInstruments_.keys();
    StringBuffer telInstQuery = buildUpdateTelInstQuery(cycleId,telInstEnum,
                        telescopesInstruments_);

    String sql = new StringBuffer()
      .append(sb.toString())
      .append(telInstQuery.toString())
      .toString();
    stdlog_.debug(sql);
    stmt.executeUpdate(sql);
  }

  /**
   * Build the insert statements for baselines and lambdacouples
   * @param cycleId The cycle of which updating
   * @param enumeration Enumeration of keys in the table
   * @param valuesTable Table from which writing objects
   * @param rootname Root prepended to each inserted key
   */
  private StringBuffer buildUpdateQuery(int cycleId,Enumeration enumeration,
                        Hashtable valuesTable,String rootname) {
    StringBuffer query = new StringBuffer();

    Enumeration propertyKeys = enumeration;
    while (propertyKeys.hasMoreElements()) {
      String key = (String) propertyKeys.nextElement();
      Object tmpObj = valuesTable.get(key);
      
      String[] values = (String[]) tmpObj;
      String value = org.renvivel.ohs.core.utilities.TextUtils.arrayToString(values," ",true);
      query.append("INSERT INTO ");
      query.append(Phase1SelectStmt.cyclePropertiesTable.get());
      query.append("(");
      query.append(CYCLE_PROP_ID);
      query.append(",");
      query.append(CYCLE_PROP_KEY);
      query.append(",");
      query.append(CYCLE_PROP_VALUES);
      query.append(")");
      query.append(" VALUES(");
      query.append(cycleId);
      query.append(",'");
      query.append(rootname);
      query.append(escapeSql(key));
      query.append("','");
      query.append(escapeSql(value));
      query.append("') \n ");
    }
    return query;
  }

  private StringBuffer buildUpdateTelInstQuery(int cycleId,Enumeration enumeration,
                        Hashtable valuesTable) {
    StringBuffer query = new StringBuffer();

    Enumeration propertyKeys = enumeration;
    while (propertyKeys.hasMoreElements()) {
      String key = (String) propertyKeys.nextElement();
      Object tmpObj = valuesTable.get(key);

      String[] values = (String[]) tmpObj;
      // One INSERT per instrument, all sharing the telescope key.
      for (int i  = 0;i < values.length;i++) {
        String instrument = values[i];
        query.append("INSERT INTO ");
        query.append(Phase1SelectStmt.offeredTable.get());
        query.append("(");
        query.append(OFFERED_ID);
        query.append(",");
        query.append(OFFERED_TELESCOPE);
        query.append(",");
        query.append(OFFERED_INSTRUMENT);
        query.append(")");
        query.append(" VALUES(");
        query.append(cycleId);
        query.append(",'");
        query.append(escapeSql(key));
        query.append("','");
        query.append(escapeSql(instrument));
        query.append("') \n ");
      }
    }
    return query;
  }

  /**
   * Escape single quotes so the value can be placed inside an SQL string literal.
   * A null value gives "null", as appending it would.
   */
  private static String escapeSql(Object value) {
    // Doubling each quote keeps the value inside the literal, e.g. "it's" becomes "it''s". A null
    // value is written as the four-character text null.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Does nothing; deleting is not supported by this handler.
   *
   * @param stmt a java.sql.Statement object.
   * @param id a Unique id to be deleted
   */
  public void delete(Statement stmt,long id) throws ObjectIOException {
  }

  /**
    * @param cycle the cycle to fill
    * @param rs the result set positioned on a cycles row
    * @exception SQLException
    */
  protected void setCyclesFields(Cycle cycle, ResultSet rs )
    throws SQLException {
    cycle.setLabel(rs.getString(CYCLE_LABEL));
    cycle.setPeriod(rs.getInt(PERIOD));
    cycle.setDescription(rs.getString(DESCRIPTION));
    cycle.setStepId(rs.getInt(STEP_ID));
  }

  /**
    * @param cycle the cycle to fill from the retrieved properties
    * @exception SQLException
    */
  protected void setCyclePropertiesFields(Cycle cycle )
    throws SQLException {
    // Each value is a space-separated string split into an array; PERIOD_LIST alone is parsed into
    // integer objects.
    cycle.setCountries(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(COUNTRIES)," ",true));
    cycle.setRuncodeValues(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(RUN_CODES)," ",true));
    cycle.setAltcodeValues(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(ALT_RUN_CODES)," ",true));
    cycle.setObsModeValues(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(OBS_MODE_VALUES)," ",true));
    cycle.setPeriodList(org.renvivel.ohs.core.utilities.TextUtils.stringToIntObjArray((String) cycleProperties_.get(PERIOD_LIST)," "));
    cycle.setMoonList(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(MOON_LIST)," ",true));
    cycle.setSeeingValues(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(SEEING_VALUES)," ",true));
    cycle.setSkyTransparencyValues(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(SKY_TRANSPARENCY_VALUES)," ",true));
    cycle.setSubCategoryCodes(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(SUB_CATEGORY_CODES)," ",true));
    cycle.setEquinox(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(EQUINOX)," ",true));
    cycle.setValidMonths(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(VALID_MONTHS)," ",true));
    cycle.setSpecialInstruments(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String)cycleProperties_.get(SPECIAL_INSTRUMENTS)," ",true));
    cycle.setInterferometricInstruments(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String)cycleProperties_.get(INTERF_INSTRUMENTS)," ",true));
    cycle.setBaselinesTable(baselines_);
    cycle.setLambdaCouplesTable(lambdacouples_);
    cycle.setTelescopesInstrumentsTable(telescopesInstruments_);
    cycle.setProprietaryTimes(org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray((String) cycleProperties_.get(PROPRIETARY_TIME)," ",true));
    // These three keys keep the raw string, and updateCycleProperties never writes them back.
    cycle.setMoonRequirements((String) cycleProperties_.get(MOON_REQUIREMENTS));
    cycle.setTransparencyRequirements((String) cycleProperties_.get(TRANSPARENCY_REQUIREMENTS));
    cycle.setNations((String) cycleProperties_.get(NATIONS));
    cycle.setInterfBaselines();
  }

    /* cached class lookup for the managed class */
    static Class cycleClass;
    static Class classForName(String className) {
    	try{
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException e){
    		// Rethrown as an Error, so a missing class surfaces unchecked.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

}
