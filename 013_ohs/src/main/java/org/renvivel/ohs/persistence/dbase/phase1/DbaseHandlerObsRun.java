package org.renvivel.ohs.persistence.dbase.phase1;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.SuspendedRunType;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/** This class collects the specific methods for reading, inserting and updating info about OBsRun
* in the runs table.
*/
public  class DbaseHandlerObsRun extends DbaseIOHandler {

    /** Marker in the requested_time field for a time expressed in nights. */
    public static final String NIGHT_FLAG = "n";


    private static final String HOURS_FLAG = "h";

    /**
     * Seventeen zeros. This class only sets and reads position 0.
     */
    public static final String BASIC_FLAG = "00000000000000000";
    public static final String FLAGS = "flags";

    /** Conversion rate for integer/float fields */
    public static final float INTFLOAT_CONV = 10;

    /** Conversion rate for assigned_time, sigma */
    public static final float TIME_CONV = 10;



    /** the observing mode specified by the user at original submission time. */
    public static final String VISITOR_MODE = "v";
    public static final String SERVICE_MODE = "s";

    /** the run descriptions*/
    public static final String[] RUN_DESC = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                                                         "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
                                                         "Y", "Z"};
    public static final Integer[] RUN_DESC_INT =new Integer[]{new Integer(0),new Integer(1),new Integer(2),new Integer(3),
                                                              new Integer(4),new Integer(5),new Integer(6),new Integer(7),
                                                              new Integer(8),new Integer(9),new Integer(10),new Integer(11),
                                                              new Integer(12),new Integer(13),new Integer(14),new Integer(15),
                                                              new Integer(16),new Integer(17),new Integer(18),new Integer(19),
                                                              new Integer(20),new Integer(21),new Integer(22),new Integer(23),
                                                              new Integer(24),new Integer(25),new Integer(26),new Integer(27)};

    public Class getManagedClass(){
        return ObsRun.class;
    }


    /** Statement for reading runs. */
     static final String run_sql=
                                 "SELECT " + Phase1SelectStmt.runsTable.get() +".id,  " +
                                 Phase1SelectStmt.runsTable.get() + ".run_desc, " +
                                 Phase1SelectStmt.runsTable.get() +
                                 ".note, " + Phase1SelectStmt.runsTable.get() +
                                 ".status, " + Phase1SelectStmt.runsTable.get() + ".run_code, "+
                                 Phase1SelectStmt.runsTable.get() + ".programme_id, "+
                                 "d_grade = " + Phase1SelectStmt.runsTable.get() + ".grade/"+INTFLOAT_CONV+", " +
                                 Phase1SelectStmt.runsTable.get() +".rank, " +
                                 Phase1SelectStmt.runsTable.get() +".scheduled, " +
                                 Phase1SelectStmt.runsTable.get() +".period, " +
                                 Phase1SelectStmt.runsTable.get() +".supersede," +
                                 Phase1SelectStmt.runsTable.get() +".assigned_time," +
                                 "d_assigned_time = " + Phase1SelectStmt.runsTable.get() +".assigned_time/"+INTFLOAT_CONV+", " +
                                 "d_sigma = " + Phase1SelectStmt.runsTable.get() +".sigma/"+INTFLOAT_CONV+", " +
                                 Phase1SelectStmt.runsTable.get() +".obs_mode, " +
                                 Phase1SelectStmt.runsTable.get() +".tel_code, "+
                                 Phase1SelectStmt.runsTable.get() +".inst_code, "+
                                 Phase1SelectStmt.runsTable.get() +".requested_time, " +
                                 Phase1SelectStmt.runsTable.get() +".month, "+
                                 Phase1SelectStmt.runsTable.get() +".moon, "+
                                 Phase1SelectStmt.runsTable.get() +".seeing, "+
                                 Phase1SelectStmt.runsTable.get() +".proprietary_time, "+
                                 Phase1SelectStmt.runsTable.get() +"."+FLAGS+", "+
                                 Phase1SelectStmt.runsTable.get() +".sky_transparency \n" +
                                 "FROM " + Phase1SelectStmt.runsTable.get() + " " ;

    /** Generic error logger for this class.  */
    private static Logger stdlog_=
        Logger.getLogger(DbaseHandlerObsRun.class);


    /** Read method for one run.
    * The grade, sigma and assigned time values are stored as int and a sibling float value is
    * calculated by the query.
    *
    * @param stmt the sql statement.
    * @param id the identifier of the object.
    * @return an object runs details.
    */
     public StorageManager.UnpackedStorableObject read(Statement stmt,long id) throws
			ObjectNotFoundException, java.io.IOException,
			SQLException {
         ResultSet rs = null;


         ObsRun panel_run = (ObsRun) newInstance();
         StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(panel_run);
         String sql = run_sql +
                      "WHERE " + Phase1SelectStmt.runsTable.get() + ".id = " + id + "\n";

         stdlog_.debug(sql);

         rs = stmt.executeQuery(sql);
         // Only the first matching row is used. No row at all raises ObjectNotFoundException.
         if (!rs.next())
             throw new ObjectNotFoundException("Object not found in database");

         // The table id from the query is turned into a unique id tied to the ObsRun class.
         // buildWriteStmt and update convert it back with uniqueToTableId.
         panel_run.setId(Config.getCfg().tableToUniqueId(id,ObsRun.class));
         setRunFields(panel_run,rs);

         rs.close();

         return uso;
    }


    /** Read method for multiple runs with the requested whereClause.
    * The grade, sigma and assigned time values are stored as int and a sibling float value is
    * calculated by the query.
    *
    * @param stmt the sql statement.
    * @param whereClause statement to filter the select.
    * @param otherTables other tables linked to the selection.
    * @return an array of objects of runs, one run corresponds to one object.
    */

    public StorageManager.UnpackedStorableObject[] read(Statement stmt,String whereClause,String otherTables) throws ObjectIOException,
    		ObjectNotFoundException, SQLException {


        // A null list of extra tables is turned into "" so the text "null" is not put into the
        // FROM clause.
        if (otherTables ==null) otherTables = "";

        StorageManager.UnpackedStorableObject[] prog_array =
            (StorageManager.UnpackedStorableObject[])null;
            ObsRun   prog=null;
            String sql =buildSqlQuery(whereClause,otherTables);

            stdlog_.debug(sql);

        ResultSet rs = stmt.executeQuery(sql);
            try {
                Vector prog_vector = new Vector();
                // Each row gets its own fresh ObsRun, so a query with no rows yields a zero-length
                // array.
                while (rs.next()) {


                    prog = (ObsRun) newInstance();
                    prog_vector.addElement(prog);


                    prog.setId(org.renvivel.ohs.persistence.Config.
                               getCfg().tableToUniqueId(rs.getInt("id"),
                                                        ObsRun.class));

                    setRunFields(prog,rs);

                }
                rs.close();
                prog_array =
                new StorageManager.UnpackedStorableObject[prog_vector.size()];
                for (int i = 0; i < prog_vector.size(); i++) {
                    prog = (ObsRun) prog_vector.elementAt(i);
                    prog_array[i] = new StorageManager.UnpackedStorableObject(prog);
                }

            } catch (java.sql.SQLException e) {
                e.printStackTrace();
                throw e;
            }

            return prog_array;
    }


     /** statement for selection of runs details from the DB.
     *  @param whereClause the filter of the selection.
     *  @param otherTables specifies tables which needs do be joint to the run table.
    */
    public static String buildSqlQuery(String whereClause,String otherTables){

    // otherTables is placed straight after "FROM <runs table> ", so it must begin with a comma or
    // a join clause. whereClause must not be empty, because " WHERE " is always appended.
    String sql = run_sql + otherTables + " WHERE "+ whereClause;

    return sql;
    }


     /** Method called in order to set the properties of an ObsRun object
     *  by extracting them from the resultset from the db.
     *  This method can be called to set individual dbs rows or a list of rows.
     * @param run the ObsRun type Object to be populated with details extracted from the resultset.
     * @param rs the ResultSet from the db query.
     */
    protected void setRunFields(ObsRun run, ResultSet rs)
            throws java.sql.SQLException {


        run.setTableId((long)rs.getInt("id"));
        run.setStatus(rs.getString("status"));
        run.setGrade(rs.getFloat("d_grade"));
        run.setScheduled(rs.getString("scheduled"));
        run.setPeriod(rs.getInt("period"));

        // FIXME: This should really be a separate field ...
        run.setShowCommentFlag(rs.getInt("supersede"));

        run.setNote(rs.getString("note"));
        run.setRank(rs.getInt("rank"));
        run.setAssignedTime(rs.getFloat("d_assigned_time"));

        // the integer value is read as well as the calculated d_assigned_time
        run.setIntAssignedTime(rs.getInt("assigned_time"));

        run.setSigma(rs.getFloat("d_sigma"));
        run.setObsMode(rs.getString("obs_mode"));
        run.setTelescope(rs.getString("tel_code"));
        run.setInstrument(rs.getString("inst_code"));
        run.setReqTime(rs.getString("requested_time"));
        run.setMonth(rs.getString("month"));
        run.setMoon(rs.getString("moon"));
        run.setSeeing(rs.getString("seeing"));

        run.setProprietaryTime(rs.getInt("proprietary_time"));
        run.setSkyTransparency(rs.getString("sky_transparency"));
        run.setProgrammeId(rs.getLong("programme_id"));
        run.setRunDesc(rs.getString("run_desc"));
        run.setRunCode(rs.getString("run_code"));

        // Get the flags field from the database.
        // Flags field contains:
        // - DelayedInstrument: true/false
        String flags = rs.getString(FLAGS);


        // buildFlags writes "1" at position 0, while this check compares against
        // SuspendedRunType.DELAYEDINSTRUMENT_FLAG. The two must agree for the delayed-instrument
        // state to survive a write and read. A null or empty flags column reads as false.
        checkDelayedInstrument(run, flags);
    }



    /** write method for inserting one new object;
    *   the operation is performed by creating the insert statement and submitting it to the db.
    * @param stmt statement for submitting the sql statement to the database
    * @param id the identifier of the object.
    * @param obj the object to be inserted.
    */

    public void write(Statement stmt, long id,StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
    	stdlog_.debug("the obj must be saved with id " + id);
    	ObsRun obs = (ObsRun) obj.getObject();
    	String sqlText = buildWriteStmt(obs);
    	try {

    		stmt.executeUpdate(sqlText);
    	}
    	catch (SQLException e) {
    		stdlog_.error("INSERT error",e);
    		// The SQL error is only logged. The exception thrown carries the full statement text
    		// instead.
    		throw new ObjectIOException("Error executing write: " +
    				sqlText);

    	}
	}


    /** creates the sql statement for inserting a new object.
    *
    * @param obs the new object been inserted.
    * @return the sql statement.
    */
    public static String buildWriteStmt(ObsRun obs){
    	// The row id comes from the object's unique id converted back to a table id. The id
    	// parameter of write is only logged.
    	long obsId = Config.getCfg().uniqueToTableId( obs.getId());
    	// Scaling to tenths truncates toward zero: a grade of 2.35 becomes 23. Sigma and assigned
    	// time are treated the same way.
    	Float f = new Float(obs.getGrade() * INTFLOAT_CONV);
    	int grade = f.intValue();
    	Float s = new Float(obs.getSigma() * INTFLOAT_CONV);
    	int sigma = s.intValue();
    	Float t =  new Float(obs.getAssignedTime() * INTFLOAT_CONV);
    	int assTime =t.intValue();
    	String flags=buildFlags(obs);

    	// supersede, rank_class and rated_flag are fixed at 0, 'A' and 0 on insert. Only update
    	// later sets supersede from the show-comment flag.
    	String sqlText =
    		"  \n INSERT INTO " + Phase1SelectStmt.runsTable.get() + " (programme_id, run_desc, status, id, tel_code, \n" +
    		"inst_code, requested_time, grade, assigned_time, \n" +"note, rank, scheduled, period, supersede, obs_mode, \n" +
    		"month, moon, seeing, "+
    		"rank_class, rated_flag, sigma, sky_transparency, \n"+
    		"run_code, proprietary_time, flags) \n" +
    		" VALUES ("+obs.getProgrammeId()+", '"+quoteSql(obs.getRunDesc())+"', '"+quoteSql(obs.getStatus())+"', "+obsId+", '"+quoteSql(obs.getTelescope())+"', \n" +
    		" '"+quoteSql(obs.getInstrument())+"', '"+quoteSql(obs.getReqTime())+"', "+grade+", "+assTime+",\n" +
    		" '"+quoteSql(obs.getNote())+"', "+obs.getRank()+", '"+quoteSql(obs.getScheduled())+"',"+obs.getPeriod()+", 0 , '"+quoteSql(obs.getObsMode())+"', " +
    		"'"+quoteSql(obs.getMonth())+"', '"+quoteSql(obs.getMoon())+"', '"+quoteSql(obs.getSeeing())+"', " +
    		" 'A', 0, "+sigma+", '"+quoteSql(obs.getSkyTransparency())+"',\n " +
    		"'"+ quoteSql(obs.getRunCode())+"', "+obs.getProprietaryTime()+", '"+flags+"')";

    	stdlog_.debug(sqlText);
    	return sqlText;

    }

    /** Escapes a value for a quoted SQL string literal; null stays null. */
    private static String quoteSql(String value) {
        // Because the result is concatenated between quotes, a null field is stored as the quoted
        // text null.
        return value == null ? null : TextUtils.quoteSqlString(value);
    }

    /**
	 * Build the flags field string: a string of 17 characters, all "0"
	 * except the first one, which is "1" when DelayedInstrument is true.
	 * 
	 * @param obs
	 *            the ObsRun type object whose values are written to
	 *            the database.
	 * @return flags string - example "10000000000000000"
	 */
    private static String buildFlags(ObsRun obs){
    	// create the initial string format before setting additional
		// values...
		StringBuffer flags = new StringBuffer(BASIC_FLAG);

		// Overwite the DelayedInstrument value if present...
		if (obs.isDelayedInstrument()) {
			// Only the first character changes, so the string keeps the length of BASIC_FLAG, 17
			// characters.
			flags.replace(0, 1, "1");
		}
		return flags.toString();
    }


    /** Updates the stored fields of a run.
    *
    * @param stm
    * @param obj
    * @throws SQLException
    */
    public void update(Statement stm, StorableObject obj) throws SQLException{

        // Both casts are of the same object. Anything other than an ObsRun throws
        // ClassCastException here.
        ObsRun panel_run = (ObsRun) obj;  // Assume Run is sent.
        ObsRun or = (ObsRun)obj;
		String flags = buildFlags(or);

        StringBuffer sb = new StringBuffer();
        sb.append(" tel_code = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getTelescope()));
        sb.append("', inst_code = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getInstrument()));
        sb.append("', requested_time = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getReqTime()));
        sb.append("', grade = ");
        // The update writes the float product as text, e.g. 7.5 gives "75.0", and it is not
        // truncated to an int the way buildWriteStmt truncates.
        sb.append((panel_run.getGrade() * TIME_CONV));
        sb.append(", assigned_time = ");
        sb.append((panel_run.getAssignedTime() * TIME_CONV));
        sb.append(", rank = ");
        sb.append(panel_run.getRank());
        sb.append(", proprietary_time = ");
        sb.append(panel_run.getProprietaryTime());
        sb.append(", scheduled = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getScheduled()));
        sb.append("', period = ");
        sb.append(panel_run.getPeriod());
        sb.append(", supersede = ");
        sb.append(panel_run.getShowCommentFlag());
        sb.append(", status = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getStatus()));
        sb.append("', obs_mode = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getObsMode()));
        sb.append("', run_code = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getRunCode()));
        sb.append("', sigma = ");
        sb.append((panel_run.getSigma() * INTFLOAT_CONV));
        sb.append(", flags = '");
	    sb.append(TextUtils.quoteSqlString(flags));
        sb.append("', note = '");
        sb.append(TextUtils.quoteSqlString(panel_run.getNote()));
        sb.append("'");
        sb.append("\n");

        String sqlText = "UPDATE " + (Phase1SelectStmt.runsTable.get()) + "" +

                         " SET "
                         + sb + " WHERE id = " +
                         Config.getCfg().uniqueToTableId(
                                          panel_run.getId());




        stdlog_.debug(sqlText);
        stm.executeUpdate(sqlText);


    }


    public void update(Statement stm, long id,
			StorageManager.UnpackedStorableObject objSpec) throws SQLException {

    	stdlog_.debug("update object");
    	StorableObject obj = objSpec.getObject();

    	// The id argument is not used. The row updated is chosen by the object's own id.
    	update ( stm, obj);

    	stdlog_.debug("update object done");



	}

    /** creates the runs id using the programmes details.
    * The id is the programme id times 10 plus the index of the run description,
    * in other words programme id 4567 - run desc A, results in run id = 45670.
    *
    * @param progId
    * @param runDescription
    * @return returns the integer corresponding to the run id of the given program id and desc.
    * @throws ObjectIOException
    */
    public static long buildRunId(long progId,String runDescription) throws ObjectIOException {

        int runIncrInt = -1;
        long runId = 0;

        // Matching is exact and case sensitive, so "a" or "AB" finds nothing and leaves runIncrInt
        // at -1. A null description throws NullPointerException here.
        for (int j=0;j< RUN_DESC.length; j++){

            if (runDescription.equals(RUN_DESC[j])) {
                runIncrInt = RUN_DESC_INT[j].intValue();
                break;
            }
        }

        if (runIncrInt >= 0 ){
            // The run id is the programme id times 10 plus the letter's index, e.g. programme 4567
            // with "C" gives 45672.
            runId = runIncrInt + (progId*10);
            return runId;
        }else {

           throw new ObjectIOException(
                        "run description invalid value must be [A-Z]: \"" +
                runDescription +
                        "\"");
        }

    }

    /**Not supported
        */

   public  void delete(Statement stm,long id) throws ObjectIOException{
       // Deleting runs is always refused.
       throw new ObjectIOException("Operation not supported for this object");

   }

    /** Check if delayed instrument is contained in the flags string.
     *
     * @param run
     * @param flags
     */
    private void checkDelayedInstrument(ObsRun run, String flags) {
    	if (flags != null && flags.length() > 0 &&
                flags.charAt(0) == SuspendedRunType.DELAYEDINSTRUMENT_FLAG) {
                run.setDelayedInstrument(true);
            } else {
                run.setDelayedInstrument(false);
            }
        }


   /**
     * This method converts a string containing the time requested by the user
     * into a BigDecimal.
     * In service mode the time is expressed in hours and must contain 'h'.
     * In visitor mode the time is expressed in nights and must contain 'n';
     * the number of nights is returned without conversion to hours.
     * @param time string
     * @param mode observing mode should be either visitor or service.
     * @return the number contained in the string before the unit marker.
     * @throws ObjectIOException
     */
    public static BigDecimal convertReqTimeToBig(String time, String mode) throws ObjectIOException {
        int hPos = -1;
        int nPos = -1;
        String timeIntString = "";
        BigDecimal timeBig = new BigDecimal("0");
        // Comparing with the constant first means a null mode is not an error here and falls
        // through to the final exception. A null time with a valid mode throws
        // NullPointerException.
        if (SERVICE_MODE.equals(mode)) {
            hPos = time.indexOf(HOURS_FLAG);
            // The test is > 0, not >= 0, so a value starting with the marker, such as "h", is
            // rejected as missing the marker. Text after the first 'h' is dropped: "12.5h" gives
            // 12.5. Text before it that is not a number makes the BigDecimal constructor throw
            // NumberFormatException.
            if (hPos > 0) {
                timeIntString = time.substring(0, hPos);
            } else {
                throw new ObjectIOException(" missing 'h' in time parameter: in service mode time is expressed in hours.");
            }
        timeBig = new BigDecimal(timeIntString);
        } else if (VISITOR_MODE.equals(mode)) {
            nPos = time.indexOf(NIGHT_FLAG);
            if (nPos > 0) {
                // "3n" gives 3, a count of nights. The same > 0 rule as for hours applies.
                timeIntString = time.substring(0, time.indexOf(NIGHT_FLAG)); //conversion from nights to hours is not calculated

            } else {
                throw new ObjectIOException(" missing 'n' in time parameter: in visitor mode time is expressed in nights.");
            }
            timeBig = new BigDecimal(timeIntString);
        } else {
            throw new ObjectIOException("Time cannot be validated: Observing Mode is wrong");
        }
        return timeBig;
    }


}
