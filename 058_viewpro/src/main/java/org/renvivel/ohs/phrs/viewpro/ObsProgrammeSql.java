/*
 * A single instance, built when the class loads, serves all callers. The hooks
 * defineSelectStatement, defineUpdateStatement and getObjectsFromResultSet supply the SQL and the
 * row mapping to the inherited database access. The run, applicant and referee lookups are handed
 * to the other handlers' singletons. updateReferees writes the rated rows that
 * OpcRefereeSql.getReferees reads back in pr_flag order, so the primary referee stays first across
 * a save and a reload.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Shared instance, obtained through getObsProgrammeSql, that builds SQL for observing programmes
 * and their rated referee rows.
 */
public class ObsProgrammeSql extends PhrsBusinessObjectSql {

    private static ObsProgrammeSql singleton_ = new ObsProgrammeSql();

    /**
     * Each name carries its database and owner, so every statement of this class names its tables
     * in full.
     */
    protected static final String dbTable = "opc63.dbo.obs_programmes";
    protected static final String dbRunTable = "opc63.dbo.obs_runs";
    protected static final String dbTableProposed = "opc63.dbo.proposed";
    protected static final String dbTableRated = "opc63.dbo.rated";

    /**
     * DISTINCT is needed because the join with the runs table yields one row per run; rows with
     * ignored set or gto equal to 2 are never returned.
     */
    protected static final String get_sql = 
        "SELECT DISTINCT "+dbTable+".id, period, panel, subpanel, opc_subpanel, proposalID, title, " +
        "ignored, key_prog, obs_runs_num " +
        "FROM "+dbTable+", "+dbRunTable+" "+
	"WHERE ignored = 0 AND "+dbTable+".id = programme_id AND gto != 2 \n";


    private ObsProgrammeSql(){
    }
    
    /**
     * getObjectsFromResultSet reads this select by position, so its column order must stay as it
     * is: id, period, panel, subpanel, opc_subpanel, proposalID, title, ignored, key_prog,
     * obs_runs_num.
     */
    protected String defineSelectStatement() { 
	return get_sql;
    }

    //overrides method in parent class
    protected String defineUpdateStatement(PhrsBusinessObject obj) {
	// Booleans are written as 1 or 0. large goes to key_prog, the column that is read back into
	// setLarge. panel, proposalID and title go through quoteSqlString inside quotes. obs_runs_num
	// is never written.
	ObsProgramme o = (ObsProgramme)obj;
	String u = 
	    new StringBuffer("UPDATE "+dbTable+" SET ")
	    .append("period = ").append(o.getPeriod()).append(", ")
	    .append("panel = '").append(quoteSqlString(String.valueOf(o.getPanel()))).append("', ")
	    .append("subpanel = '").append(o.getSubpanel()).append("', ")
	    .append("opc_subpanel = ").append(o.getOpcSubpanel()).append(", ")
	    .append("proposalID = '").append(quoteSqlString(o.getProposalID())).append("', ")
	    .append("title = '").append(quoteSqlString(o.getTitle())).append("', ")
	    .append("ignored = ").append(o.getIgnored()?1:0).append(", ")
	    .append("key_prog = ").append(o.getLarge()?1:0).append(" ")
	    .append("WHERE id = ").append(o.getId())
	    .append("\n\n").toString();

	return u;
    }

    //overrides method in parent class
    protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet r) {
	PhrsBusinessObject[] o = null;

	try {
	    Vector v = new Vector();
	    int n = 0;

	    while(r.next()) {
		n++;

		// Columns are taken by their position in get_sql, so 1 is id, 9 is key_prog and 10 is
		// obs_runs_num.
		ObsProgramme programme = new ObsProgramme(r.getInt(1));

		int period = r.getInt(2);
		String proposalId = r.getString(6);
		String panel = r.getString(3);
		boolean large = r.getBoolean(9);

		programme.setPeriod(period);
		// Throws if panel is null or empty; only its first character is kept.
		programme.setPanel(panel.charAt(0));
		programme.setProposalID(proposalId);
		programme.setSubpanel(r.getInt(4));
		programme.setOpcSubpanel(r.getInt(5));
		programme.setTitle(r.getString(7));
		programme.setIgnored(r.getBoolean(8));
		programme.setLarge(large);
		programme.setRunsNumber(r.getInt(10));

		if(large) {
		    programme.setCompleteProposalID(new StringBuffer("1").append(period).append(".").append(proposalId).toString());
		} else {
                    
		    // A non-large programme gets a leading space instead of "1", so for period 64 and
		    // proposal "0123" the complete ID is " 64.0123" versus "164.0123" for a large one.
		    programme.setCompleteProposalID(new StringBuffer(" ").append(period).append(".").append(proposalId).toString());
		}

		v.addElement(programme);
	    }

	    
	    // Stays null if an SQLException is thrown, so callers can receive null instead of an empty
	    // array.
	    o = new ObsProgramme[n];
	    // copyInto fills the array in read order, so the programmes come back in the order the
	    // select returned them.
	    v.copyInto(o);

	} catch(SQLException e) {

	    e.printStackTrace();
	}
	return o;
    }

    public ObsRun[] getObsRuns(ObsProgramme p){
	ObsRunSql s = ObsRunSql.getObsRunSql();
	// The clause is appended after the WHERE of the run select, so it must start with AND and end
	// with a space.
	String qual = new StringBuffer("AND programme_id = ").append(p.getId()).append(" ").toString();
	// For programme id 42 the clause reads "AND programme_id = 42 ", which limits the result to
	// that programme's runs.
	return (ObsRun[])s.getByClause(qual);
	
    }

    public EsoUser[] getApplicants(ObsProgramme p){
	// Applicants and referees come from the user handlers' singletons; this class only passes the
	// programme on.
	return EsoUserSql.getEsoUserSql().getApplicants(p);
    }

    public OpcReferee[] getReferees(ObsProgramme p){
	return OpcRefereeSql.getOpcRefereeSql().getReferees(p);
    }

    public void updateReferees(ObsProgramme p){
	// Both arrays come from the programme object itself. The order of its referee array decides
	// who is primary.
	ObsRun[] obsRuns = p.getObsRuns();
	OpcReferee[] opcReferees = p.getReferees();

	int nRun = 0;
	int nReferees = 0;
	if(obsRuns!=null) {
	    nRun = obsRuns.length;    //How many runs does the programmes have?
	    if(opcReferees!=null) {
		nReferees = opcReferees.length;  //How many referees?
	    }
        } else {
	    // With no runs nothing is written; with runs but no referees, each run's rated rows are
	    // only deleted.
	    return;
	}
	

	String runSql = "";

	//loop on runs
	//loop on referees
	//create an insert sql
	//attach to delete sql and previous run inserts
        for(int i=0; i<nRun; i++){
	    long id = obsRuns[i].getId(); //the id of the current run

	    //first delete all in the rated table
	    String del = new StringBuffer("DELETE "+dbTableRated+" ")
		.append("WHERE run_id  = ").append(id)
		.append("\n\n")
		.toString();
	    // Deleting first means a second save replaces a run's rated rows instead of adding to
	    // them.
	    runSql = new StringBuffer(runSql).append(del).toString(); //append delete clause to sql string

	    for(int j=0; j<nReferees; j++){
		long refId = opcReferees[j].getId(); //the id of the current referee

		//primary referee is first in list
		int prFlag = (j==0)?1:0;


		String ins = new StringBuffer("INSERT INTO "+dbTableRated+" (user_id, run_id, pr_flag) ")
		             .append("VALUES (").append(refId).append(", ")
		             .append(id).append(", ")
                             .append(prFlag)
			     .append(")")
		             .append("\n\n")
		             .toString();
		runSql = new StringBuffer(runSql).append(ins).toString();
	    }
	}
	
	// The whole batch is sent in one executeUpdate call, after every run has been added.
	executeUpdate(runSql);
    }

    public static ObsProgrammeSql getObsProgrammeSql(){
	return singleton_;
    }
}
