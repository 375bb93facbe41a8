/*
 * Maps observing programmes to the programmes table and serves as the entry point for related
 * data. Runs, applicants and referees are fetched by delegating to the ObsRunSql, EsoUserSql and
 * OpcRefereeSql singletons with a clause on the programme id. get_sql joins programmes to their
 * runs, keeps only non-ignored rows that pass its gto filter, and uses DISTINCT to remove repeated
 * rows from that join. updateReferees is the one write that spans tables: it rewrites the rated
 * rows for every run of a programme from the referees the programme already holds.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.renvivel.ohs.phrs.EsoUser;
import org.renvivel.ohs.phrs.ObsProgramme;
import org.renvivel.ohs.phrs.ObsRun;
import org.renvivel.ohs.phrs.ObsRunSql;
import org.renvivel.ohs.phrs.OpcReferee;
import org.renvivel.ohs.dfs.PhrsBusinessObject;

/**
 * ObsProgrammeSql maps ObsProgrammes to database.
 *
 * @see org.renvivel.ohs.dfs.ObsProgramme
 */

public class ObsProgrammeSql extends PhrsBusinessObjectSql {

    // Singleton pattern

    private static ObsProgrammeSql singleton_ = new ObsProgrammeSql();

    // variables used within class

    protected static final String dbTable       = "opc63.dbo.obs_programmes";
    protected static final String dbRunTable     = "opc63.dbo.obs_runs";
    protected static final String dbTableProposed = "opc63.dbo.proposed";
    protected static final String dbTableRated = "opc63.dbo.rated";

    /**
     * Ends inside the WHERE clause with a newline, so clauses passed to getByClause must begin
     * with AND.
     */
    protected static final String get_sql =
      "SELECT DISTINCT " + dbTable + ".id, period, panel, subpanel, "
      + "opc_subpanel, proposalID, title, ignored, key_prog, obs_runs_num "
      + "FROM " + dbTable +", "+ dbRunTable +
      " WHERE ignored = 0 AND " + dbTable + ".id = programme_id "
      + "AND gto != 2 \n" ;

    private ObsProgrammeSql() { // singleton needs private constructor
      // empty
    }

    /**
     * Return a SQL SELECT statement.
     */

    protected String defineSelectStatement()  {
      return get_sql;
    }

    /**
     * Update the database entry corresponding to <code>obj</code>.
     *
     * @param obj the (modified) ObsProgramme to write to the database.
     */

    protected String defineUpdateStatement(PhrsBusinessObject obj)
    {
      ObsProgramme p = (ObsProgramme) obj;
      // ignored and key_prog are written as 1 or 0; panel is stored as a one-character string, and
      // subpanel is inlined inside quotes.
      return "UPDATE "+ dbTable +" SET " +
	      "period = "             + p.getPeriod()            + ", "   +
	      "panel = '"        + quoteSqlString(String.valueOf(p.getPanel())) + "', "  +
	      "subpanel = '"     + p.getSubpanel()      + "', "  +
	      "opc_subpanel = "  + p.getOpcSubpanel()   + ", "  +
	      "proposalID = '"    + quoteSqlString(p.getProposalID()) + "', "  +
	      "title = '"       + quoteSqlString(p.getTitle())
              + "', "  +
              "ignored = "       + ((p.getIgnored()) ? "1, " : "0, ")
              +
              "key_prog = "       + ((p.getLarge()) ? "1 "   : "0 ")
              +
	      "WHERE id = "          + p.getId()
	      + "\n\n" ;
    }

    /**
     * Return ObsProgramme[] represented by <code>rs</code>.
     *
     * @param rs the ResultSet.
     *
     * @return the ObsProgrammes represented by <code>rs</code>.
     */

    protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs){
      ObsProgramme[] programmes = null; int count=0;
      try {
        Vector programmeVector = new Vector();
        ObsProgramme aProgramme = null;
        while (rs.next()) {
          count++;
          aProgramme = new ObsProgramme(rs.getInt(1));
          int period = rs.getInt(2);
          String proposalid = rs.getString(6);
          String pl = rs.getString(3);
          boolean bLarge = rs.getBoolean(9);
          aProgramme.setPeriod(period);
          // Only the first character of the panel column is kept.
          aProgramme.setPanel(pl.charAt(0));
          aProgramme.setProposalID(proposalid);
          aProgramme.setSubpanel(rs.getInt(4));
          aProgramme.setOpcSubpanel(rs.getInt(5));
          aProgramme.setTitle(rs.getString(7));
          aProgramme.setIgnored(rs.getBoolean(8));
          aProgramme.setLarge(bLarge);
          aProgramme.setRunsNumber(rs.getInt(10));
          // Large programmes get a leading 1 and others a leading space, so period 70 and proposal
          // ID 0123 give "170.0123" or " 70.0123".
          aProgramme.setCompleteProposalID( bLarge ?
                                            ( "1"+period+"."+proposalid ):
                                            ( " "+period+"."+proposalid ));
          programmeVector.addElement(aProgramme);
        }
        // count equals the number of rows added to the vector, so the array is filled exactly; a
        // SQLException leaves the result null.
        programmes = new ObsProgramme[count];
        programmeVector.copyInto(programmes);
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
      return programmes;
    }

    /**
     * Return ObsRun[] of <code>programme</code>.
     *
     * @param programme the programme.
     *
     * @return ObsRun[] of <code>programme</code>.
     */

    public ObsRun[] getObsRuns(ObsProgramme programme) {
 	   // Runs are filtered by programme_id through ObsRunSql's own select statement.
 	   String tail = "AND programme_id = " + programme.getId() + " ";
 	   return (ObsRun[]) ObsRunSql.getObsRunSql().getByClause(tail);
    }


    /**
     * Return EsoUser[] of <code>programme</code>.
     *
     * @param programme the programme.
     *
     * @return EsoUser[] of <code>programme</code>.
     */

    public EsoUser[] getApplicants(ObsProgramme programme) {
      return EsoUserSql.getEsoUserSql().getApplicants(programme);
    }

   /**
    * Return OpcReferee[] associated with  <code>programme</code>.
    *
    * @param programme the programme.
    *
    * @return OpcReferee[] associated with  <code>programme</code>.
    */

    public OpcReferee[] getReferees(ObsProgramme programme) {
      return OpcRefereeSql.getOpcRefereeSql().getReferees(programme);
    }

   /**
    * update OpcReferee associated with  <code>programme</code>.
    * The first referee is flagged as primary referee.
    *
    * @param programme the programme.
    */

    public void updateReferees(ObsProgramme programme) {
       // Works from the runs and referees already held by programme, not from fresh database
       // reads, so they must be loaded onto it first.
       ObsRun[] runs = programme.getObsRuns();
       OpcReferee[] refs = programme.getReferees();
       int runNum = 0;
       int refNum = 0;
       int pr = 0;
       // With no runs nothing is deleted or inserted; with no referees each run's rated rows are
       // only deleted.
       if (runs == null) return;
       runNum = runs.length;
       if (refs != null) refNum =  refs.length;
       String ratedQuery = "";
       // For each run, the existing rated rows are deleted before the new ones are inserted, so
       // two runs and three referees yield two DELETEs and six INSERTs.
       for(int i=0; i < runNum; i++) {
         long id            = runs[i].getId();
         String query = "DELETE " + dbTableRated +
           " WHERE run_id  = " + id +
           "\n\n" ;
         ratedQuery += query;
         for(int j=0; j < refNum; j++) {
           long user_id = refs[j].getId();
           // Only the first referee in refs gets pr_flag 1, which getReferees in OpcRefereeSql
           // sorts first.
           pr = (j==0) ? 1 : 0;
           query = "INSERT INTO " + dbTableRated +
             " (user_id, run_id, pr_flag, card_id, comment_card_id) VALUES ("
	     + user_id +
             ", " + id + ", " + pr + ", " + "-1, -1)" + "\n\n";
           ratedQuery += query;
         }
       }
       // The whole batch runs as a single statement string over one connection.
       executeUpdate(ratedQuery);
    }


    /**
     * Return singleton instance.
     */

    public static ObsProgrammeSql getObsProgrammeSql()
    {
	    return singleton_;
    }
}
