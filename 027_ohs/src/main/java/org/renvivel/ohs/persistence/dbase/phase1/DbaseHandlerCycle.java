package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Class to handle storing and retrieval of Cycle objects.
 */
public class DbaseHandlerCycle extends DbaseIOHandler {

    /**
     * Defines the class that is managed, should be overriden by all the handlers
     */
    @Override
    public Class getManagedClass() {
        return Cycle.class;
    }
    /**
     * Static and not final, so its value can be changed at runtime.
     */
    public static int PROPOSAL_SUBMISSION_PHASE = 1;
    /**
     * Logger
     */
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerCycle.class);
    /**
     * The Cycle table fields name
     */
    public static final String CYCLE_LABEL = "label";
    public static final String CYCLE_ID = "id";
    public static final String PERIOD = "period";
    public static final String DESCRIPTION = "description";
    public static final String STEP_ID = "step_id";
    /**
     * The Cycle_values table fields name
     */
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
    public static final String PROPRIETARY_TIME = "proprietaryTimes";
    public static final String SKY_TRANSPARENCY_VALUES = "skyTransparencyValues";
    public static final String SUB_CATEGORY_CODES = "subCategoryCodes";
    public static final String EQUINOX = "equinox";
    public static final String VALID_MONTHS = "validMonths";
    public static final String SPECIAL_INSTRUMENTS = "specialInstruments";
    public static final String INTERF_INSTRUMENTS = "interf_instruments";
    /**
     * Entries coming fom the cycle_value table starting with this string are baselines
     */
    public static final String BASELINES_ROOTNAME = "baselines.";
    /**
     * Entries coming fom the cycle_value table starting with this string are lambda couples
     */
    public static final String LAMBDACOUPLES_ROOTNAME = "lambdacouples.";
    /**
     * The name of the entries containing the moon requirements table in cycle_values
     */
    public static final String MOON_REQUIREMENTS = "tableMoonRequirements";
    /**
     * The name of the entries containing the transp requirements table in cycle_values
     */
    public static final String TRANSPARENCY_REQUIREMENTS = "tableTransparencyRequirements";
    /**
     * The name of the entries containing the nations table in cycle_values
     */
    public static final String NATIONS = "tableNations";
    /**
     * The offered instruments table fields name
     */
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
     * Class constructor
     */
    public DbaseHandlerCycle() {
        // Initialize SQL statements
        cycle_fields = Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL + "," +
                Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_ID + "," +
                Phase1SelectStmt.cyclesTable.get() + "." + PERIOD + "," +
                Phase1SelectStmt.cyclesTable.get() + "." + DESCRIPTION + "," +
                Phase1SelectStmt.cyclesTable.get() + "." + STEP_ID;
        cycle_select_sql = "SELECT  " + cycle_fields;
        cycle_sql = cycle_select_sql + " FROM " + Phase1SelectStmt.cyclesTable.get();

        cycle_properties_fields = Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_ID + "," +
                Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_KEY + "," +
                Phase1SelectStmt.cyclePropertiesTable.get() + "." + CYCLE_PROP_VALUES;
        cycle_properties_select_sql = "SELECT  " + cycle_properties_fields;
        cycle_properties_sql = cycle_properties_select_sql + " FROM " + Phase1SelectStmt.cyclePropertiesTable.get();
    }

    /**
     * Reads the unpacked serializable object from the database
     * @return the unpacked serializable object
     * @throws ObjectIOException if the read fails
     * @throws ObjectNotFoundException if the object does not exist in the database
     */
    @Override
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objId) throws ObjectIOException, ObjectNotFoundException, SQLException {
        ResultSet cyclesSqlRs = null;

        // Query the database
        Cycle cycle = (Cycle) newInstance();
        // Read the table id from the unique identifier
        long cycleId = objId;

        // The id is appended into the SQL text; objId is a long, so only digits and a sign can
        // enter the statement.
        String cyclesSql = cycle_sql + " WHERE " + CYCLE_ID + " = " + cycleId;
        cyclesSqlRs = getResultSet(stmt, cyclesSql);

        // The result of next() is not checked: when no row matches, the getInt below throws
        // SQLException rather than ObjectNotFoundException.
        cyclesSqlRs.next();

        cycle.setId(Config.getCfg().tableToUniqueId(objId, Cycle.class));
        //Retrieve the cycle_id table primary key
        cycle.setCycleId(cyclesSqlRs.getInt(CYCLE_ID));
        setCyclesFields(cycle, cyclesSqlRs);
        cyclesSqlRs.close();
        //Retrieve the cycle properties
        retrieveCycleProperties(stmt, cycle);
        retrieveTelescopesInstruments(stmt, cycle);
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(cycle);
        return uso;
    }

    /**
     * Retrieves the cycle properties from the cycle properties table
     *
     * @param stmt Statement to use to execute the database query
     * @param cycle Cycle to fill with the data
     */
    private void retrieveCycleProperties(Statement stmt, Cycle cycle) throws SQLException, ObjectNotFoundException, ObjectIOException {
        ResultSet cyclePropRs = null;

        String cyclePropertiesSql = cycle_properties_sql + " WHERE " + CYCLE_PROP_ID + " = " + cycle.getCycleId();
        cyclePropRs = getResultSet(stmt, cyclePropertiesSql);

        //Setting of the cycle fields
        Hashtable<String, String> cyclePropList = new Hashtable<String, String>();
        String key;
        // Keys starting with a "baselines." or "lambdacouples." prefix are split off per
        // instrument; everything else is kept by its exact key for the lookups below. For
        // "baselines.XYZ" with value "1 2 3", instrument "XYZ" gets {"1","2","3"}.
        while (cyclePropRs.next()) {
            String[] valueList;
            key = cyclePropRs.getString(CYCLE_PROP_KEY);
            //Values may be null but not the key of the record
            String values = cyclePropRs.getString(CYCLE_PROP_VALUES);
            // Is this property a baseline list for an instrument?
            if (key.startsWith(BASELINES_ROOTNAME)) {
                String baselineInstr = key.substring(BASELINES_ROOTNAME.length());
                valueList = TextUtils.stringToStringArray(values, " ", true);
                cycle.setBaselines(baselineInstr, valueList);
            } // Is this property a lambda couple list for an instrument?
            else if (key.startsWith(LAMBDACOUPLES_ROOTNAME)) {
                String lambdaInstr = key.substring(LAMBDACOUPLES_ROOTNAME.length());
                valueList = TextUtils.stringToStringArray(values, " ", true);
                cycle.setLambdacouples(lambdaInstr, valueList);
            } else {
                // Hashtable rejects null values, so a key whose cycle_values column is NULL is
                // left out and treated like a missing key.
                if (values != null) {
                    cyclePropList.put(key, values);
                }
            }
        }
        cyclePropRs.close();

        String[] valueList;

        //Altcode list
        valueList = TextUtils.stringToStringArray(cyclePropList.get(ALT_RUN_CODES), " ", true);
        cycle.setAltcodeValues(valueList);

        //Countries
        valueList = TextUtils.stringToStringArray(cyclePropList.get(COUNTRIES), " ", true);
        cycle.setCountries(valueList);

        //Run codes
        valueList = TextUtils.stringToStringArray(cyclePropList.get(RUN_CODES), " ", true);
        cycle.setRuncodeValues(valueList);

        //Periods
        Integer[] valueIntObjList = TextUtils.stringToIntObjArray(cyclePropList.get(PERIOD_LIST), " ");
        cycle.setPeriodList(valueIntObjList);

        //Modes
        valueList = TextUtils.stringToStringArray(cyclePropList.get(OBS_MODE_VALUES), " ", true);
        cycle.setObsModeValues(valueList);

        //Moons
        valueList = TextUtils.stringToStringArray(cyclePropList.get(MOON_LIST), " ", true);
        cycle.setMoonList(valueList);

        //Seeing
        valueList = TextUtils.stringToStringArray(cyclePropList.get(SEEING_VALUES), " ", true);
        cycle.setSeeingValues(valueList);

        //Proprietary Time
        valueList = TextUtils.stringToStringArray(cyclePropList.get(PROPRIETARY_TIME), " ", true);
        cycle.setProprietaryTimes(valueList);

        //SkyTransparency
        valueList = TextUtils.stringToStringArray(cyclePropList.get(SKY_TRANSPARENCY_VALUES), " ", true);
        cycle.setSkyTransparencyValues(valueList);

        //SubCategoryCodes
        valueList = TextUtils.stringToStringArray(cyclePropList.get(SUB_CATEGORY_CODES), " ", true);
        cycle.setSubCategoryCodes(valueList);

        //Equinox
        valueList = TextUtils.stringToStringArray(cyclePropList.get(EQUINOX), " ", true);
        cycle.setEquinox(valueList);

        //Valid Months
        valueList = TextUtils.stringToStringArray(cyclePropList.get(VALID_MONTHS), " ", true);
        cycle.setValidMonths(valueList);

        //Special Instruments
        valueList = TextUtils.stringToStringArray(cyclePropList.get(SPECIAL_INSTRUMENTS), " ", true);
        cycle.setSpecialInstruments(valueList);

        //Interferometric instruments
        valueList = TextUtils.stringToStringArray(cyclePropList.get(INTERF_INSTRUMENTS), " ", true);
        cycle.setInterferometricInstruments(valueList);

        //Tables in text format
        cycle.setMoonRequirements(cyclePropList.get(MOON_REQUIREMENTS));
        cycle.setTransparencyRequirements(cyclePropList.get(TRANSPARENCY_REQUIREMENTS));
        cycle.setNations(cyclePropList.get(NATIONS));
    }

    /**
     * Retrieves the telescopes and the instruments offered in the cycle
     *
     * @param stmt Statement to use to execute the database query
     * @param cycle Cycle Cycle to fill with the data
     */
    private void retrieveTelescopesInstruments(Statement stmt, Cycle cycle) throws SQLException, ObjectNotFoundException {
        ResultSet instTelescopesRs = null;
        //Variables assigments
        String offeredTable = Phase1SelectStmt.offeredTable.get();
        String instrumentColumn = offeredTable + "." + OFFERED_INSTRUMENT;
        String telescopeColumn = offeredTable + "." + OFFERED_TELESCOPE;

        //Hashtable for the return value
        Hashtable<String, Vector<String>> telescopesInstruments = new Hashtable<String, Vector<String>>();
        StringBuilder instrumentsTelescopesSql = new StringBuilder();
        instrumentsTelescopesSql.append("SELECT ").append(instrumentColumn).append(",").append(telescopeColumn).
                append(" FROM ").append(offeredTable).append(" WHERE ").
                append(offeredTable).append(".").append(OFFERED_ID).append(" = ").append(cycle.getCycleId());
        stdlog_.debug("Telescopes: " + instrumentsTelescopesSql.toString());
        instTelescopesRs = getResultSet(stmt, instrumentsTelescopesSql.toString());
        //Iterate trough the records and create the couples telescope-instrumentVector
        while (instTelescopesRs.next()) {
            // Codes are trimmed, presumably because the columns are fixed width; a NULL code
            // throws NullPointerException here.
            String telescope = instTelescopesRs.getString(OFFERED_TELESCOPE).trim();
            String instrument = instTelescopesRs.getString(OFFERED_INSTRUMENT).trim();
            stdlog_.debug("Telescope in the vector: " + telescope);
            stdlog_.debug("Inserting the instruments in the vector: " + instrument);
            Vector<String> instrumentVector = retrieveInstrumentVector(telescopesInstruments, telescope);
            instrumentVector.add(instrument);
        }

        Hashtable<String, String[]> telInstrArrayTable = new Hashtable<String, String[]>();
        //Generate the set of two based on key (telescope) - value (string[] instrument)list
        Set telSet = telescopesInstruments.keySet();
        Iterator cursorKey = telSet.iterator();
        String[] telList = new String[telSet.size()];
        int j = 0;
        while (cursorKey.hasNext()) {

            telList[j] = (String) cursorKey.next();

            j++;
        }
        //establish the instrument array for each telescope
        for (int i = 0; i < telList.length; i++) {
            Vector instVector = (Vector) telescopesInstruments.get(telList[i]);
            String[] instArray = (String[]) (instVector).toArray(new String[instVector.size()]);
            //put the in the cycle objec
            telInstrArrayTable.put(telList[i], instArray);
        }
        //Set the hash table couple in the cycles instrument

        cycle.setTelescopesInstrumentsTable(telInstrArrayTable);

        instTelescopesRs.close();
    }

    /**
     * Retrieves the right vector instrument fot the current telecopes from the hashtable telescopesInstruments. If no such
     * an vector is found creates a new one, put that in the hashtable and return it.
     *
     * @param telescopesInstruments hashtable keys telescope value instrument Vector
     * @param telescope current telescope
     *
     * @returns Vector for the telescope.
     */
    private Vector<String> retrieveInstrumentVector(Hashtable<String, Vector<String>> telescopesInstruments, String telescope) {
        Vector<String> instrumentVector = null;

        if (telescopesInstruments.containsKey(telescope)) {
            instrumentVector = telescopesInstruments.get(telescope);
        } else {
            instrumentVector = new Vector<String>();
            telescopesInstruments.put(telescope, instrumentVector);
        }
        return instrumentVector;
    }

    private ResultSet getResultSet(Statement stmt, String cycleSql) throws SQLException, ObjectNotFoundException {
        stdlog_.debug(cycleSql);
        // The statement is run twice, once by execute() to learn whether it yields a result set
        // and again by executeQuery() to obtain it. A SELECT returns true even when no rows match,
        // so ObjectNotFoundException is thrown only for statements that produce no result set at
        // all.
        boolean isThereAnObject = stmt.execute(cycleSql);
        if (isThereAnObject) {
            ResultSet rs = stmt.executeQuery(cycleSql);

            return rs;
        } else {
            throw new ObjectNotFoundException("Object not found in database");
        }
    }

    /**
     * Reads the UnpackedStorableObjects from the Database.
     * @return an array of objects matching the spceified condition
     * @throws ObjectIOException If a problem occurs while reading the objects
     * @throws ObjectNotFoundException Is no objects are found
     * @throws SQLException Is an access error occurs
     */
    @Override
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String otherTables) throws ObjectIOException, ObjectNotFoundException, SQLException {
        StorageManager.UnpackedStorableObject[] cycle_array = null;
        Cycle cycle = null;
        if (otherTables == null) {
            otherTables = "";
        }
        // otherTables is concatenated directly after the table name, so when given it has to begin
        // with a separator such as ", other_table".
        String sql = cycle_sql + otherTables + " WHERE " + whereClause;

        stdlog_.info(sql);
             // The query runs before the try; an SQLException from it or from the later queries
             // propagates to the caller.
             ResultSet rs = stmt.executeQuery(sql);
    try {
        Vector<Cycle> cycle_vector = new Vector<Cycle>();
        // All cycle rows are read first and the result set is closed before the per-cycle queries,
        // because those queries reuse the same Statement and would otherwise close this result
        // set.
        while (rs.next()) {
            cycle = (Cycle) newInstance();
            cycle_vector.addElement(cycle);
            //set the field values
            setCyclesFields(cycle, rs);
            // Here the unique id is derived from the row's own id column, whereas read(stmt,
            // objId) derives it from the requested objId.
            cycle.setId(Config.getCfg().tableToUniqueId(rs.getInt(CYCLE_ID), Cycle.class));
            //Retrieve the cycle_id table primary key
            cycle.setCycleId(rs.getInt(CYCLE_ID));

        }
        rs.close();

        cycle_array = new StorageManager.UnpackedStorableObject[cycle_vector.size()];


        for (int i = 0; i < cycle_vector.size(); i++) {
           cycle = cycle_vector.elementAt(i);

           //Retrieve the cycle properties

           retrieveCycleProperties(stmt, cycle);

           retrieveTelescopesInstruments(stmt, cycle);

           cycle_array[i] = new StorageManager.UnpackedStorableObject(cycle);
       }
         }
     catch (SQLException e) {
         e.printStackTrace();
         throw e;
     }
   return cycle_array;
    }

    /**
     * Writes a packed serializable object to the database
     */
    @Override
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
        throw new ObjectIOException("no such method implemented");
    }

    /**
     * Updates an  object in the database
     */
    @Override
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
    }

    /**
     * Updates an  object in the database
     */
    @Override
    public void update(Statement stmt, StorableObject obj) throws ObjectIOException, SQLException {
        Cycle cycle = (Cycle) obj;
        //Update fields
        updateCycleFields(stmt, cycle);
        //Update properties
        updateCycleProperties(stmt, cycle);
        //Update instrument telescope mapping
        updateTelescopesInstruments(stmt, cycle);
    }

    /**
     * Doubles the single quotes of a value put into an SQL string literal.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void updateCycleFields(Statement stmt, Cycle cycle) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append(CYCLE_LABEL);
        sb.append(" = '");
        sb.append(escapeSql(cycle.getLabel()));
        sb.append("',");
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

        // The row is located by converting the unique id back to a table id, while the property
        // and offered updates use getCycleId(); both are expected to refer to the same row.
        String sql = "  \n UPDATE  " + Phase1SelectStmt.cyclesTable.get() + " SET " + sb.toString() + " WHERE " + CYCLE_ID + " = " + Config.getCfg().uniqueToTableId(cycle.getId());

        stdlog_.debug(sql);
        stmt.executeUpdate(sql);
    }

    /**
     * All property updates are concatenated into one batch string and sent with a single
     * executeUpdate, so the driver has to accept several statements in one call. Only rows that
     * already exist are updated; a key missing from the table is not inserted.
     */
    private void updateCycleProperties(Statement stmt, Cycle cycle) throws SQLException {
        long cycleId = cycle.getCycleId();
        StringBuffer sb = new StringBuffer();
        // This leading blank line keeps the first UPDATE separated from the buffer start.
        sb.append(" ");
        sb.append("\n");

        //Nations table
        String nationsTable = cycle.getNations().toString();
        updateCyclePropStmt(cycleId, sb, NATIONS, nationsTable);

        //Moon requirements table
        String moonTable = cycle.getMoonrequirements().toString();
        updateCyclePropStmt(cycleId, sb, MOON_REQUIREMENTS, moonTable);

        //Transparency requirements table
        String skyTable = cycle.getTransparencyRequirements().toString();
        updateCyclePropStmt(cycleId, sb, TRANSPARENCY_REQUIREMENTS, skyTable);

        //Baselines
        String[] baselineInstrList = cycle.getBaselineInstruments();
        for (int i = 0; i < baselineInstrList.length; i++) {
            String currentInstr = baselineInstrList[i];
            String baselineValues = TextUtils.arrayToString(cycle.getBaselines(currentInstr), " ", true);
            updateCyclePropStmt(cycleId, sb, BASELINES_ROOTNAME + currentInstr, baselineValues);
        }

        //lambdacouples
        String[] lambdaInstrList = cycle.getLambdacouplesInstruments();
        for (int i = 0; i < lambdaInstrList.length; i++) {
            String currentInstr = lambdaInstrList[i];
            String lambdaValues = TextUtils.arrayToString(cycle.getLambdacouples(currentInstr), " ", true);
            updateCyclePropStmt(cycleId, sb, LAMBDACOUPLES_ROOTNAME + currentInstr, lambdaValues);
        }
        String countryValues = TextUtils.arrayToString(cycle.getCountries(), " ", true);
        updateCyclePropStmt(cycleId, sb, COUNTRIES, countryValues);

        String runValues = TextUtils.arrayToString(cycle.getRuncodeValues(), " ", true);
        updateCyclePropStmt(cycleId, sb, RUN_CODES, runValues);

        String runAltValues = TextUtils.arrayToString(cycle.getAltcodeValues(), " ", true);
        updateCyclePropStmt(cycleId, sb, ALT_RUN_CODES, runAltValues);

        String modeValues = TextUtils.arrayToString(cycle.getObsModeValues(), " ", true);
        updateCyclePropStmt(cycleId, sb, OBS_MODE_VALUES, modeValues);

        String periodValues = TextUtils.arrayToString(cycle.getPeriodListString(), " ", true);
        updateCyclePropStmt(cycleId, sb, PERIOD_LIST, periodValues);

        String moonValues = TextUtils.arrayToString(cycle.getMoonList(), " ", true);
        updateCyclePropStmt(cycleId, sb, MOON_LIST, moonValues);

        String seeingValues = TextUtils.arrayToString(cycle.getSeeingValues(), " ", true);
        updateCyclePropStmt(cycleId, sb, SEEING_VALUES, seeingValues);

        String skyValues = TextUtils.arrayToString(cycle.getSkyTransparencyValues(), " ", true);
        updateCyclePropStmt(cycleId, sb, SKY_TRANSPARENCY_VALUES, skyValues);

        String categoryValues = TextUtils.arrayToString(cycle.getSubCategoryCodes(), " ", true);
        updateCyclePropStmt(cycleId, sb, SUB_CATEGORY_CODES, categoryValues);

        String equinoxValues = TextUtils.arrayToString(cycle.getEquinox(), " ", true);
        updateCyclePropStmt(cycleId, sb, EQUINOX, equinoxValues);

        String monthsValues = TextUtils.arrayToString(cycle.getValidMonths(), " ", true);
        updateCyclePropStmt(cycleId, sb, VALID_MONTHS, monthsValues);

        String specialInstValues = TextUtils.arrayToString(cycle.getSpecialInstruments(), " ", true);
        updateCyclePropStmt(cycleId, sb, SPECIAL_INSTRUMENTS, specialInstValues);

        String intInstrValues = TextUtils.arrayToString(cycle.getInterferometricInstruments(), " ", true);
        updateCyclePropStmt(cycleId, sb, INTERF_INSTRUMENTS, intInstrValues);

        String propTimeValues = TextUtils.arrayToString(cycle.getProprietaryTimes(), " ", true);
        updateCyclePropStmt(cycleId, sb, PROPRIETARY_TIME, propTimeValues);

        String sql = sb.toString();

        stdlog_.debug(sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Appends one UPDATE per key, terminated by a newline so the next statement starts on its own
     * line.
     */
    private void updateCyclePropStmt(long cycleId, StringBuffer sb, String key, String values) {
        sb.append("\n UPDATE ");
        sb.append(Phase1SelectStmt.cyclePropertiesTable.get());
        sb.append(" SET ");
        sb.append(CYCLE_PROP_VALUES);
        sb.append(" = '");
        sb.append(escapeSql(values));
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

    /**
     * Updates Instrument-Telescope couple in the offered table.
     *
     * <br>Verifies if a change to GTO information is made.
     *
     * @param cycle Cycle to be modified
     *
     * @throws SQLException if some DB problem occur during the read, delete or update operation
     * @throws ObjectIOException if any DB problem occur during access to database
     */
    private void updateTelescopesInstruments(Statement stmt, Cycle cycle) throws SQLException, ObjectIOException {

        // Pairs currently stored in the database are compared with the pairs held by the cycle to
        // build one combined batch of UPDATE, INSERT and DELETE statements.
        Vector<TelInstCouple> telInstrCoupleDBlist = retrievTelInstr(stmt, cycle);
        //transform the cycle Hashtable String [] in a Vector of couple<tel,inst>
        Vector<TelInstCouple> telInstrCoupleCyclelist = new Vector<TelInstCouple>();
        String[] telArray = cycle.getAllTelescopes();
        for (int i = 0; i < telArray.length; i++) {
            String currTel = telArray[i];
            String[] instList = cycle.getInstruments(currTel);
            for (int j = 0; j < instList.length; j++) {
                String currInstr = instList[j];
                TelInstCouple telInst = new TelInstCouple(currTel, currInstr);
                telInstrCoupleCyclelist.add(telInst);
            }
        }

        //search difference and generate one query for all the change request
        StringBuffer query = new StringBuffer();
        String[] instrArray = cycle.getAllInstruments();
        boolean runQuery = false;
        for (int i = 0; i < instrArray.length; i++) {
            String currCycleObjInstr = instrArray[i];

            // Matching is done by instrument only: each instrument is assumed to belong to a
            // single telescope per cycle, and a pair stored with the same instrument causes a
            // telescope change instead of a new row.
            TelInstCouple telInstrDB = getInstrTelCouple(telInstrCoupleDBlist, currCycleObjInstr);
            if (telInstrDB != null) {

                TelInstCouple telInstrCycleObj = getInstrTelCouple(telInstrCoupleCyclelist, currCycleObjInstr);
                // This assumes getAllInstruments returns only instruments listed under some
                // telescope, or getInstrTelCouple yields null here.
                if (!telInstrCycleObj.getTel().equals(telInstrDB.getTel())) {
                    runQuery = true;
                    query.append("\nUPDATE ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(" SET ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_TELESCOPE);
                    query.append("='");
                    query.append(escapeSql(telInstrCycleObj.getTel()));
                    query.append("'");
                    query.append("\n WHERE ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_ID);
                    query.append("=");
                    query.append(cycle.getCycleId());
                    query.append(" AND ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_INSTRUMENT);
                    query.append("='");
                    query.append(escapeSql(telInstrCycleObj.getInst()));
                    query.append("' \n ");
                }

            } else { // insert
                TelInstCouple telInstrCycleObj = getInstrTelCouple(telInstrCoupleCyclelist, currCycleObjInstr);
                runQuery = true;
                query.append("\nINSERT INTO ");
                query.append(Phase1SelectStmt.offeredTable.get());
                query.append("(");
                query.append(OFFERED_ID);
                query.append(",");
                query.append(OFFERED_TELESCOPE);
                query.append(",");
                query.append(OFFERED_INSTRUMENT);
                query.append(")");
                query.append("\n VALUES(");
                query.append(cycle.getCycleId());
                query.append(",'");
                query.append(escapeSql(telInstrCycleObj.getTel()));
                query.append("','");
                query.append(escapeSql(telInstrCycleObj.getInst()));
                query.append("') \n ");
            }
        }

        // verify if some entries in the db exist no more in the Object inst hastable
        for (int i = 0; i < telInstrCoupleDBlist.size(); i++) {
            TelInstCouple currTelInstrDB = telInstrCoupleDBlist.get(i);
            TelInstCouple telInstrCycleObj = getInstrTelCouple(telInstrCoupleCyclelist, currTelInstrDB.getInst());

            if (telInstrCycleObj == null) {
                // set the query for delete only if neccessary

                if (isTelInstrRemovable(stmt, cycle, currTelInstrDB.getInst(), currTelInstrDB.getTel())) {
                    runQuery = true;
                    query.append("\nDELETE ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(" \n WHERE ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_ID);
                    query.append(" =");
                    query.append(cycle.getCycleId());
                    query.append("\nAND ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_INSTRUMENT);
                    query.append(" ='");
                    query.append(escapeSql(currTelInstrDB.getInst()));
                    query.append("'\nAND ");
                    query.append(Phase1SelectStmt.offeredTable.get());
                    query.append(".");
                    query.append(OFFERED_TELESCOPE);
                    query.append(" ='");
                    query.append(escapeSql(currTelInstrDB.getTel()));
                    query.append("' ");
                } else {
                    stdlog_.error("Requested DELETE of instrument " + currTelInstrDB.getInst() + " from telescope " + currTelInstrDB.getTel() + " not possible." +
                            "\nThe instrument has gto information for cycle " + cycle.getLabel() + ".\n Please request the change to the DBO.");
                }
            }
        }
        // Nothing is executed when there are no differences, which avoids sending an empty
        // statement.
        if (runQuery) {
            stdlog_.debug("SQL inst insert query:" + query);
            stmt.executeUpdate(query.toString());
        } else {
            stdlog_.debug("SQL instrument NO update");
        }
    }

    /**
     * Extracts from a Vector the TelInstCouple matching the requested Instrument.
     *
     * @param telInstrCouplelist The Vector from which the TelInstCouple is to be extracted.
     * @param currInstr The instrument used as key search.
     *
     * @return TelInstCouple The couple Instrument telescope matching the requested name, null if none.
     */
    private static TelInstCouple getInstrTelCouple(Vector<TelInstCouple> telInstrCouplelist, String currInstr) {

        // Returns the first match, so duplicate instruments under different telescopes resolve to
        // whichever comes first in the list.
        TelInstCouple resultCouple = null;

        for (int i = 0; i < telInstrCouplelist.size(); i++) {
            TelInstCouple currCouple = telInstrCouplelist.get(i);
            if (currCouple.getInst().equals(currInstr)) {
                resultCouple = currCouple;
                break;
            }
        }
        return resultCouple;
    }

    /**
     * Checks whether the telescope-instrument couples removed from the cycle can be deleted
     * from the offered table without affecting the GTO information.
     *
     * @param cycle Cycle affected
     *
     * @return String result of the check: empty if every removed couple can be deleted, otherwise
     * a message for each couple that cannot be deleted.
     *
     * @throws ObjectIOException in case of any problem related to the database access errors
     */
    public static String checkTelescopesInstrumentsUpdate(Cycle cycle) throws ObjectIOException {
        StringBuffer msg = new StringBuffer();
        try {
            Vector<TelInstCouple> telInstrCoupleDBlist = retrieveTelInstr(cycle);
            //transform the cycle telescopes and instruments in a Vector of couple<tel,inst>
            Vector<TelInstCouple> telInstrCoupleCyclelist = new Vector<TelInstCouple>();
            String[] telArray = cycle.getAllTelescopes();
            for (int i = 0; i < telArray.length; i++) {
                String currTel = telArray[i];
                String[] instList = cycle.getInstruments(currTel);
                for (int j = 0; j < instList.length; j++) {
                    String currInstr = instList[j];
                    TelInstCouple telInst = new TelInstCouple(currTel, currInstr);
                    telInstrCoupleCyclelist.add(telInst);
                }
            }
            for (int i = 0; i < telInstrCoupleDBlist.size(); i++) {
                TelInstCouple currTelInstrDB = telInstrCoupleDBlist.get(i);
                TelInstCouple telInstrCycleObj = getInstrTelCouple(telInstrCoupleCyclelist, currTelInstrDB.getInst());

                if (telInstrCycleObj == null) {
                    if (!isTelInstrRemovable(cycle, currTelInstrDB.getInst(), currTelInstrDB.getTel())) {
                        msg.append("\nRequested DELETE of instrument ").append(currTelInstrDB.getInst()).
                                append(" from telescope ").append(currTelInstrDB.getTel()).
                                append(" not possible.").append("\nThe instrument has gto information for cycle ").append(cycle.getLabel());
                        stdlog_.warn("CANNOT DELETE  instrument " + currTelInstrDB.getInst() + " from telescope " + currTelInstrDB.getTel());
                    }
                }
            }
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
        return msg.toString();
    }

    /**
     * Reads the telescope-instrument couples stored in the offered table for the cycle.
     *
     * @param stmt the db Statement used for the transaction
     * @param cycle Cycle affected
     *
     * @return Vector<TelInstCouple> vector containing the telescope-instrument couples of the cycle.
     */
    private Vector<TelInstCouple> retrievTelInstr(Statement stmt, Cycle cycle) throws SQLException {
        Vector<TelInstCouple> telInstCouple = new Vector<TelInstCouple>();

        ResultSet rs = stmt.executeQuery(" SELECT " + OFFERED_INSTRUMENT + ", " + OFFERED_TELESCOPE +
                " \nFROM " + Phase1SelectStmt.offeredTable.get() + " \n WHERE " + OFFERED_ID + " =" + cycle.getCycleId());
        while (rs.next()) {
            TelInstCouple telInstr = new TelInstCouple(rs.getString(OFFERED_TELESCOPE), rs.getString(OFFERED_INSTRUMENT));
            telInstCouple.add(telInstr);
        }
        return telInstCouple;
    }

    /**
     * Reads the telescope-instrument couples stored in the offered table for the cycle.
     *
     * @param cycle the  Cycle affected
     * @return Vector<TelInstCouple> vector containing the telescope-instrument couples of the cycle.
     */
    private static Vector<TelInstCouple> retrieveTelInstr(Cycle cycle) throws SQLException, ObjectIOException {
        Vector<TelInstCouple> telInstCouple = new Vector<TelInstCouple>();

        // Column 0 holds the instrument and column 1 the telescope, in the order of the SELECT
        // list.
        String[][] telInstrArray = DBdataHelper.getInstance().readDoubleStringArray(
                " SELECT " + OFFERED_INSTRUMENT + ", " + OFFERED_TELESCOPE +
                " \nFROM " + Phase1SelectStmt.offeredTable.get() + " \n WHERE " + OFFERED_ID + " =" + cycle.getCycleId());
        for (int i = 0; i < telInstrArray.length; i++) {
            String instr = telInstrArray[i][0];
            String tel = telInstrArray[i][1];

            TelInstCouple telInstr = new TelInstCouple(tel, instr);
            telInstCouple.add(telInstr);
        }
        return telInstCouple;
    }

    /**
     * Checks if an instrument-telescope couple can be removed from the offered table.
     *
     * @param stmt the db Statement used for the transaction
     * @param cycle the Cycle affected
     * @param instrument the instrument to be checked
     * @param telescope the instrument telescope
     *
     * @return boolean true if a DELETE operation can be performed w/o GTO information loss.false otherwise.
     */
    private boolean isTelInstrRemovable(Statement stmt, Cycle cycle, String instrument, String telescope) throws SQLException, ObjectIOException {
        boolean result = false;
        String selInstrGto = instrGto(cycle, instrument, telescope);
        String selInstrConfigGto = instrConfGto(cycle, instrument, telescope);

        int rowInGtoInstrTable = DBdataHelper.getInstance().readIntValue(selInstrGto, stmt);
        int rowInGtoInstrConfTable = DBdataHelper.getInstance().readIntValue(selInstrConfigGto, stmt);

        //if no record is found in both the table result is true
        if (rowInGtoInstrConfTable == 0 && rowInGtoInstrTable == 0) {
            result = true;
        }
        return result;
    }

    public static boolean isTelInstrRemovable(Cycle cycle, String instrument, String telescope) throws SQLException, ObjectIOException {
        boolean result = false;
        String selInstrGto = instrGto(cycle, instrument, telescope);
        String selInstrConfigGto = instrConfGto(cycle, instrument, telescope);

        int rowInGtoInstrTable = DBdataHelper.getInstance().readIntValue(selInstrGto);
        int rowInGtoInstrConfTable = DBdataHelper.getInstance().readIntValue(selInstrConfigGto);

        //if no record is found in both the table result is true
        if (rowInGtoInstrConfTable == 0 && rowInGtoInstrTable == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Counts GTO instrument-configuration rows joined to the offered row for this cycle,
     * instrument and telescope.
     */
    private static String instrConfGto(Cycle cycle, String instrument, String telescope) {
        String selInstrConfigGto = " SELECT count(*) \nFROM " + Phase1SelectStmt.offeredTable.get() + "," + Phase1SelectStmt.gtoInstrConfigTable.get() +
                " \n WHERE " + Phase1SelectStmt.gtoInstrConfigTable.get() + ".instrument = " + Phase1SelectStmt.offeredTable.get() + ".instrument_code " +
                " \nAND " + Phase1SelectStmt.gtoInstrConfigTable.get() + ".cycle_id = " + Phase1SelectStmt.offeredTable.get() + ".cycle_id " +
                " \nAND " + Phase1SelectStmt.offeredTable.get() + ".cycle_id =" + cycle.getCycleId() + "\nAND " +
                Phase1SelectStmt.offeredTable.get() + ".instrument_code ='" + escapeSql(instrument) + "'\nAND " + Phase1SelectStmt.offeredTable.get() + ".telescope_code ='" + escapeSql(telescope) + "' ";
        return selInstrConfigGto;
    }

    /**
     * Counts GTO instrument rows joined to the offered row for this cycle, instrument and
     * telescope.
     */
    private static String instrGto(Cycle cycle, String instrument, String telescope) {
        String selInstrGto = " SELECT count(*) \nFROM " + Phase1SelectStmt.offeredTable.get() + "," + Phase1SelectStmt.gtoInstrTable.get() +
                " \n WHERE " + Phase1SelectStmt.gtoInstrTable.get() + ".instrument = " + Phase1SelectStmt.offeredTable.get() + ".instrument_code " +
                "\nAND " + Phase1SelectStmt.gtoInstrTable.get() + ".cycle_id = " + Phase1SelectStmt.offeredTable.get() + ".cycle_id " +
                "\nAND " + Phase1SelectStmt.offeredTable.get() + ".cycle_id =" + cycle.getCycleId() + "\nAND " + Phase1SelectStmt.offeredTable.get() +
                ".instrument_code ='" + escapeSql(instrument) + "'\nAND " + Phase1SelectStmt.offeredTable.get() + ".telescope_code ='" + escapeSql(telescope) + "' ";
        return selInstrGto;
    }

    /**
     * Deletes a  object from the database
     * @throws ObjectIOException If a situation occurs in which the object could not be deleted.
     */
    @Override
    public void delete(Statement stmt, long id) throws ObjectIOException {
    }

    /**
     * Column names are resolved by label, so they have to match the unqualified names selected in
     * cycle_fields.
     */
    protected void setCyclesFields(Cycle cycle, ResultSet rs) throws SQLException {
        cycle.setLabel(rs.getString(CYCLE_LABEL));
        cycle.setPeriod(rs.getInt(PERIOD));
        cycle.setDescription(rs.getString(DESCRIPTION));
        cycle.setStepId(rs.getInt(STEP_ID));

    }
}
