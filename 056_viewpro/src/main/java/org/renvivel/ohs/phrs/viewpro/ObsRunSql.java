/*
 * Translates between ObsRun objects and rows of the obs_runs table. It holds a fixed SELECT whose
 * column order getObjectsFromResultSet reads by position, builds an UPDATE text from an object's
 * getters, and looks up referees through the rated table. One instance is created at class load
 * and returned by getObsRunSql; ObsRun keeps it as its shared handler.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ObsRunSql extends PhrsBusinessObjectSql {

    /* The Singleton design pattern is used here to ensure
       that only one instance of this class is created. */
    private static ObsRunSql singleton_ = new ObsRunSql();

    protected static final String dbTable =
	                         "opc63.dbo.obs_runs";

    protected static final String dbTableRated =
	                         "opc63.dbo.rated";

    /**
     * Column order must match the indexes read in getObjectsFromResultSet, so adding or moving a
     * column means changing both. WHERE id = id holds for every non-null id, so clauses beginning
     * with AND, from ObsRun and getReferees, can follow it.
     */
    protected static final String get_sql =
	"SELECT id, "                                +
	"programme_id, "                             +
	"run_desc, "                                 +
	"tel_code, "                                 +
	"inst_code, "                                +
    "obs_mode, "                                   +
	"requested_time, "                           +
	"assigned_time, "                            +
	"month, "                                    +
	"moon, "                                     +
	"seeing, "                                   +
	"grade, "                                    +
	"rank, "                                     +
	"note, "                                     +
	"status, "                                   +
    "scheduled "                                 +
    "FROM "                                      +
    dbTable                                      + " " +
	"WHERE id = id \n"; 

    /* Keep the constructor private in a singleton class */
    private ObsRunSql() {}

    protected String defineSelectStatement(){
        return(get_sql);
    }

    /* Doubles single quotes so a value cannot end its SQL string literal */
    private static String quote(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Any argument that is not an ObsRun throws ClassCastException. Numbers are written bare and
     * strings go inside quotes after quote(), so a description A'B becomes 'A''B'. A null string
     * field becomes the text null inside the quotes. The flag is written as S or N.
     */
    protected String defineUpdateStatement(PhrsBusinessObject obsRun) {

	  ObsRun obsRun_ = (ObsRun) obsRun;

	  String update =
	    "UPDATE " +  dbTable + " SET "                      +
        "programme_id = " + obsRun_.getProgrammeID()        + ", " +
        "run_desc = '" + quote(obsRun_.getRunDesc())        + "', " +
        "status = '" + quote(obsRun_.getStatus())           + "', " +
        "tel_code = '" + quote(obsRun_.getTelescope())      + "', " +
        "inst_code = '" + quote(obsRun_.getInstrument())    + "', " +
        "requested_time = '" + quote(obsRun_.getRequestedTime()) + "', " +
        "assigned_time = " + obsRun_.getAssignedTime()      + ", " +
        "grade = " + obsRun_.getGrade()                     + ", " +
        "note = '" + quote(obsRun_.getNote())               + "', " +
        "rank = " + obsRun_.getRank()                       + ", " +
        "scheduled = '" + (obsRun_.getScheduled()?"S":"N") + "', " +
        "obs_mode = '" + quote(obsRun_.getObsMode())        + "', " +
        "month = '" + quote(obsRun_.getMonth())             + "', " +
        "moon = '" + quote(obsRun_.getMoon())               + "', " +
        "seeing = '" + quote(obsRun_.getSeeing())           + "' " +
	    "WHERE id = " + obsRun_.getId() + "\n\n";

	return(update);
    }

   /**
    * An empty result gives a zero-length array. An SQLException gives null, since retValue is only
    * assigned after the loop. A null or empty scheduled column throws an unchecked exception that
    * is not caught here.
    */
   protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs){
	ObsRun retValue[] = null;

	try {
	    Vector v = new Vector();
	    ObsRun run;
	    int numRuns=0;

	    while (rs.next()) {
		numRuns++;
		// Column 1 is the id, passed to the constructor; the other columns go through setters, so
		// each one fires a change event during loading.
		run = new ObsRun(rs.getInt(1) );
		run.setProgrammeID(rs.getInt(2));
		run.setRunDesc(rs.getString(3));
		run.setTelescope(rs.getString(4));
		run.setInstrument(rs.getString(5));
		run.setObsMode(rs.getString(6));
		run.setRequestedTime(rs.getString(7));
		run.setAssignedTime(rs.getInt(8));
		run.setMonth(rs.getString(9));
		run.setMoon(rs.getString(10));
		run.setSeeing(rs.getString(11));
		run.setGrade(rs.getInt(12));
		run.setRank(rs.getInt(13));
		run.setNote(rs.getString(14));
		run.setStatus(rs.getString(15));
		run.setScheduled(rs.getString(16).charAt(0)=='S');
		v.addElement(run);
		}

		retValue = new ObsRun[numRuns];
		v.copyInto(retValue);

	} catch (SQLException e) {
	    e.printStackTrace();
	}

	    return retValue;
    }

   /**
    * Selects referees whose id appears as user_id in the rated rows for this run; for run id 12
    * the clause is AND id in (SELECT user_id FROM opc63.dbo.rated WHERE run_id = 12).
    */
   public OpcReferee[] getReferees(ObsRun obsRun){

	String insert = "AND id in (SELECT user_id FROM " + dbTableRated +
	                " WHERE run_id = "                +
                        obsRun.getId() +
                        ") ";

        return((OpcReferee[]) OpcRefereeSql.getOpcRefereeSql().getByClause(insert));

    }

    public static ObsRunSql getObsRunSql(){
        return singleton_;
    }


}
