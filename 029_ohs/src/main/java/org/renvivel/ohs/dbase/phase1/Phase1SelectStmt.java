/*
 * Builds SQL text for the proposal, referee, cycle and schedule tables from static DbbSqlTable
 * objects that every caller shares. The define...TableDb methods set database and owner on those
 * objects, so they must run before statements for those tables are built. The sel, insert, update,
 * delete and move methods return whole statements, and some return several statements in one
 * string, to be sent together as a batch. The wc methods return WHERE-clause bodies without the
 * keyword, often ending in ORDER BY, and each ...Tables companion returns a comma-led list to
 * append to the caller's FROM. Strings are inlined in quotes after escapeQuotes, and a few
 * statements carry a ? marker to bind.
 */
package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class provides some commonly used SQL strings.
 */

public class Phase1SelectStmt {

    /**
     * The table fields from here down to propSummaryLogTable are static but not final, so their
     * references can be reassigned; the ones further down are final. Either way the objects
     * themselves are shared by all callers, and defineTableDb changes several of them in place.
     */
    public static DbbSqlTable refStarTable = new
	DbbSqlTable("reference_stars");

    public static DbbSqlTable runSchedReqTable = new
	DbbSqlTable("run_sched_requirements");
    public static DbbSqlTable runTimingConstrTable = new
	DbbSqlTable("run_timing_constraints");
    public static DbbSqlTable runLinksTable = new
	DbbSqlTable("run_links");
    public static DbbSqlTable instConfTable = new
	DbbSqlTable("ins_setup");
    /**
     * Only insertWriterProposalLogEntry uses this table, and it names it through getTable() rather
     * than get().
     */
    public static DbbSqlTable propSummaryLogTable = new
	DbbSqlTable("proposal_log");

    public static String[] USER_ROLE = {"user"};


    /**
     * Table names.
     */
    public static final DbbSqlTable ratedTable = new
	DbbSqlTable("rated");
    /**
     * Holds both card kinds: the statements below treat comment_flag 1 as a comment card and
     * comment_flag 0 as a report card.
     */
    public static final DbbSqlTable commentsTable = new
	DbbSqlTable("comments");

    /**
     * Table proposal summary.
     */
    public static final DbbSqlTable proposalSummaryTable = new
	DbbSqlTable("proposal_summary");

    /**
     * Table of the pictures of a proposal summary.
     */
    public static final DbbSqlTable figureSummaryTable = new
	DbbSqlTable("proposal_pictures");

    /**
     * The parameter marker of a prepared statement.
     */
    public static String getQuestionMark() {
	// The surrounding spaces let the marker be appended straight after a keyword or an equals sign
	// without gluing tokens together; insertFigureSource appends it this way.
	return " ? ";
    }

    /**
     * Table that connects proposal with its summary text fields.
     */
    public static final DbbSqlTable textFieldsTable = new
	DbbSqlTable("text_fields");

    public static final DbbSqlTable runCommentTable = new
	DbbSqlTable("run_comment");

    public static final DbbSqlTable programmesTable = new
	DbbSqlTable("obs_programmes");
 
    /**
     * Observation runs table.
     */
    public static final DbbSqlTable runsTable = new
	DbbSqlTable("obs_runs");
 
    /**
     * Telescope table.
     */
    public static final DbbSqlTable telescopeTable = new
	DbbSqlTable("opc_telescopes");
    /**
     * Instruments table.
     */
    public static final DbbSqlTable instrumentTable = new
	DbbSqlTable("opc_instruments");
    /**
     * Users table.
     */
    public static final DbbSqlTable usersTable = new
	DbbSqlTable("eso_users");
 
    /**
     * Users roles table.
     */
    public static final DbbSqlTable esoUsersRolesTable = new 
	DbbSqlTable("eso_users_roles");

    /**
     * Schedule rows are keyed by their own id and carry run_id, period, tel, inst, dates, observer
     * fields and a published flag that the statements below read and write.
     */
    public static final DbbSqlTable schedRepTable = new
	DbbSqlTable("sched_rep");

    /**
     * Links users to programmes; several statements filter it on pi_flag, which is mostly tested
     * against 0.
     */
    public static final DbbSqlTable proposedTable = new
	DbbSqlTable("proposed");

    public static final DbbSqlTable affiliationsTable = new
	DbbSqlTable("user_affiliations");

    /**
     * table containing all defined targets.
     */
    public static final DbbSqlTable targetsTable = new 
	DbbSqlTable("targets");
  
    public static final DbbSqlTable figuresTable = new 
	DbbSqlTable("figures");
    /**
     * Keyed by programme_id, with a data column and a format column read separately by
     * getProposalOut and getProposalOutFormat.
     */
    public static final DbbSqlTable proposalOutputTable = new
	DbbSqlTable("proposalOut");
    public static final DbbSqlTable vltiTargetsTable = new DbbSqlTable("vlti_targets");
    public static final DbbSqlTable runTargetsTable = new DbbSqlTable("vlti_target_runs");
    public static final DbbSqlTable latexTable = new 
	DbbSqlTable("latex_source");
    public static final DbbSqlTable cutoffTable = new 
	DbbSqlTable("opc_cutoff");

    public static final DbbSqlTable cyclesTable = new
	DbbSqlTable("cycles");

    public static final DbbSqlTable refereesTable = new
	DbbSqlTable("referees");

    /**
     * Tables of the cycle definitions: steps, offered telescopes and
     * instruments, cycle properties; the observation blocks of phase 2.
     */
    public static final DbbSqlTable stepsTable = new
	DbbSqlTable("steps");
    public static final DbbSqlTable offeredTable = new
	DbbSqlTable("offered");
    public static final DbbSqlTable cyclePropertiesTable = new
	DbbSqlTable("cycle_prop");
    public static final DbbSqlTable obsBlocksTable = new
	DbbSqlTable("obs_blocks");

    /**
     * Read only by selRefereeAvgPeriods.
     */
    public static final DbbSqlTable refAvgView = new
	DbbSqlTable("referee_avg");

    public static final DbbSqlTable htmlFragTable = new
	DbbSqlTable("html_fragment");

    /**
     * The only table built with two names. None of the define methods here touches it.
     */
    public static final DbbSqlTable ipPeriodsTable = new
	DbbSqlTable("obrep2", "ip_periods");


    /**
     * Transaction delimiters.
     */
    public static final String beginTransaction = " ";

    /**
     * beginTransaction contributes only whitespace; this constant is the text that ends a batch
     * with COMMIT.
     */
    public static final String commitTransaction = " COMMIT ";

    /**
     * Doubles every single quote so that the value can sit inside '...' in SQL text; for example
     * it's becomes it''s. Any Object is accepted, and String.valueOf turns null into the
     * four-character text null.
     */
    private static String escapeQuotes(Object value) {
	return String.valueOf(value).replace("'", "''");
    }

    /**
     * Escapes element by element into a new array of the same length, so the caller's array is
     * left as it was. Null elements stay null instead of becoming the text null, as they would
     * through escapeQuotes.
     */
    private static String[] escapeQuotesAll(String[] values) {
	String[] ret = new String[values.length];
	for (int i = 0; i < values.length; i++) {
	    ret[i] = (values[i] == null) ? null : escapeQuotes(values[i]);
	}
	return ret;
    }


    /**
     * Lists each non-blank panel of the programmes table once, in ascending order; a panel holding
     * a single space is excluded by the != ' ' test. No period filter applies here, unlike the
     * overload that follows.
     */
    public static String selProgrammePanels() {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" panel ");
	ret.append(" FROM ").append(programmesTable.get()).append(" ");
	ret.append(" WHERE panel != ' ' ");
        ret.append(" ORDER by panel");

	return ret.toString();
    }

    /**
     * periodsWhere must be a parenthesised, comma-separated list ready for IN. For example, (80,
     * 81) adds AND <programmes>.period in (80, 81), while the exact text () leaves the filter out.
     * A null argument throws NullPointerException at the equals call.
     */
    public static String selProgrammePanels(final String periodsWhere) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" panel ");
	ret.append(" FROM ").append(programmesTable.get()).append(" ");
	ret.append(" WHERE panel != ' ' ");
	if (!periodsWhere.equals("()")) {
	    ret = ret.append(" AND ").append(programmesTable.get()).
		append(".period in ").append(periodsWhere);
	}
        ret.append(" ORDER by panel");

	return ret.toString();
    }

    /**
     * Distinct subpanel values from programmes that have a non-blank panel, sorted ascending
     * across all cycles. selAllSubPanels(String) adds a restriction to one cycle label.
     */
    public static String selAllSubPanels() {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" subpanel ");
	ret.append(" FROM ").append(programmesTable.get()).append(" ");
	ret.append(" WHERE panel != ' ' ");
	ret.append(" AND subpanel != NULL ");
        ret.append(" ORDER by subpanel");

	return ret.toString();
    }

    /**
     * Same shape as selAllSubPanels but over the opc_subpanel column, with no test on that column
     * itself.
     */
    public static String selAllOpcSubpanel() {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" opc_subpanel ");
	ret.append(" FROM ").append(programmesTable.get()).append(" ");
	ret.append(" WHERE panel != ' ' ");
        ret.append(" ORDER by opc_subpanel");

	return ret.toString();
    }


    /**
     * Selects run_id integer-divided by 1000000 under the name run, once per distinct result, from
     * the referee_avg view; for example, run_id 81234567 yields 81.
     */
    public static String  selRefereeAvgPeriods() {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT run = run_id/1000000"+
			 " from ").append(refAvgView.get());

	return ret.toString();
    }

    /**
     * Distinct observing modes of runs, limited to runs whose id exceeds the fixed threshold in
     * the query text.
     */
    public static String  selAllModes() {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT obs_mode"+
			 " from  ").append(runsTable.get()).
	    append(" where id > 68000000");

	return ret.toString();
    }

    /**
     * Every distinct country code recorded in user affiliations, across all users and cycles.
     */
    public static String  selAllAffiliations() {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT country_code"+
			 " from ").append(affiliationsTable.get());

	return ret.toString();
    }

    /**
     * Cycle ids in descending numeric order, so the largest id comes first.
     */
    public static String selAllCycles() {

	StringBuffer ret = new 
	    StringBuffer("SELECT id "+" FROM ");
	ret.append(cyclesTable.get()).append(" ");
	ret.append(" ORDER BY id DESC");

	return ret.toString();
    }
    /**
     * Labels are sorted descending as text, so the order follows string comparison of the labels
     * rather than the cycle id.
     */
    public static String selAllCyclesLabel() {

	StringBuffer ret = new 
	    StringBuffer("SELECT label "+" FROM ");
	ret.append(cyclesTable.get()).append(" ");
	ret.append(" ORDER BY label DESC");

	return ret.toString();
    }

    /**
     * Returns a where-clause body, not a full query. It keeps cycles with a positive period and
     * ends with ORDER BY period DESC, label ASC, so the caller must append it last. Within one
     * period, labels sort ascending.
     */
    public static String wcAllCycles() {

	StringBuffer ret = new 
	    StringBuffer(cyclesTable.get()).append(".period > 0");
	ret.append(" ORDER BY period DESC, label ASC  ");

	return ret.toString();
    }

    /**
     * Codes of all telescopes, in no requested order.
     */
    public static String selAllTelescopes() {

	StringBuffer ret = new 
	    StringBuffer("SELECT "+" code "+" FROM ");
	ret.append(telescopeTable.get());
	return ret.toString();
    }

    /**
     * Distinct telescope codes of the runs in cycle pid. Runs are joined to their programme
     * through programme_id, and programmes whose ignored value is not 0 are skipped.
     */
    public static String selAllCutOffTelescopes(long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(runsTable.get()).append(".tel_code ");
	ret.append(" FROM ");
	ret.append(runsTable.get()).append(", ").
	    append(programmesTable.get()).append(" ");
	ret.append(" WHERE "+" ");
	ret.append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ");
	ret.append(" AND ");
	ret.append(programmesTable.get()).append(".cycle_id = ").append(pid);
	ret.append(" AND ");
	ret.append(programmesTable.get()).append(".ignored = 0");

	return ret.toString();
    }

    /**
     * Distinct opc_subpanel values of the cutoff table; the text has no cycle condition.
     */
    public static String selAllCutOffSubPanels(long cycleId) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" opc_subpanel ");
	ret.append(" FROM ").append(cutoffTable.get()).append(" ");
	ret.append(" WHERE opc_subpanel != NULL ");

	return ret.toString();
    }

    /**
     * Distinct observatory codes of the telescopes table.
     */
    public static String selAllObservatory() {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" observatory ");
	ret.append(" FROM ").append(telescopeTable.get());
	return ret.toString();
    }

    /**
     * Sets database and owner on the shared table objects listed below, so every statement built
     * afterwards by any caller uses the reconfigured objects. Tables missing from the list, such
     * as proposalSummaryTable, figureSummaryTable, proposalOutputTable and the cycle tables, are
     * not touched here; definePhase1TableDb covers the cycle tables. Because the objects are
     * static, calling this again with other values reconfigures them for all callers at once.
     */
    public static void defineTableDb(final String database, final String owner)
    {
	DbbSqlTable []dbaseTables = {
	    runLinksTable,
	    instConfTable,
	    runTimingConstrTable,
	    runSchedReqTable,
	    refStarTable,
	    runCommentTable,
	    commentsTable,
	    textFieldsTable,
	    ratedTable,
	    programmesTable,
	    runsTable,
	    usersTable,
	    proposedTable,
	    affiliationsTable,
	    targetsTable,
	    figuresTable,
	    cutoffTable,
	    telescopeTable,
	    cyclesTable,
	    refereesTable,
	    esoUsersRolesTable,
	    schedRepTable
	};

	for (int i=0; i<dbaseTables.length; i++) {
	    dbaseTables[i].setDatabase(database);
	    dbaseTables[i].setOwner(owner);
	}
    }

    /**
     * Sets database and owner of the tables of the phase 1 database,
     * the cycle tables included.
     */
    public static void definePhase1TableDb(final String database, final String owner)
    {
	// Runs the shared list first and then adds the four cycle definition tables, so a phase 1
	// setup configures the union of both lists.
	defineTableDb(database, owner);
	DbbSqlTable []cycleTables = {
	    stepsTable, offeredTable, instrumentTable, cyclePropertiesTable
	};
	for (int i=0; i<cycleTables.length; i++) {
	    cycleTables[i].setDatabase(database);
	    cycleTables[i].setOwner(owner);
	}
    }

    /**
     * Sets database and owner of the tables read from the phase 2 database.
     */
    public static void definePhase2TableDb(final String database, final String owner)
    {
	// Only the observation blocks table is set here; all other tables keep whatever the other
	// define calls gave them.
	obsBlocksTable.setDatabase(database);
	obsBlocksTable.setOwner(owner);
    }

    /*
     * Statements of the referee roles, conflicts, schedule modes and the proposal summary cache.
     */
  public static String insertCommentCardPermissionFlag(long p_login) {
    // Builds three statements in one string, each ending with a newline, to run as one batch. The
    // DELETE first removes any existing editComment and viewComment rows for the login, so the two
    // INSERTs leave no duplicates even when the call is repeated. The numeric login is written
    // inside quotes, for example 42 becomes '42'.
    StringBuffer stmtInsert = new StringBuffer();
    stmtInsert.append("DELETE ").append(esoUsersRolesTable.get())
            .append(" WHERE  login ='").append(p_login)
            .append("' AND (letters_role = 'editComment'").append(" OR letters_role = 'viewComment')\n");
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'editComment')\n");
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'viewComment')\n");
    return (stmtInsert.toString());
  }

  /**
   * Same batch as insertCommentCardPermissionFlag but for the editReport and viewReport roles.
   * Calling both grants all four roles, which insertWotPermissionFlag also does in a single batch.
   */
  public static String insertReportCardPermissionFlag(long p_login) {
    StringBuffer stmtInsert = new StringBuffer();
    stmtInsert.append("DELETE ").append(esoUsersRolesTable.get())
            .append(" WHERE  login ='").append(p_login)
            .append("' AND (letters_role = 'editReport'").append(" OR letters_role = 'viewReport')\n");
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'editReport')\n");
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'viewReport')\n");
    return (stmtInsert.toString());
  }

  /**
   * Replaces the whole set of refDdt holders. The DELETE clears that role for every login, then
   * one INSERT per array element adds it back, with quotes doubled in each login. An empty array
   * yields only the DELETE, which leaves nobody with the role.
   */
  public static String insertRefDdtRole(String[] logins) {
    String loginList = TextUtils.arrayToString(logins, "', '", false);
    
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect
            .append("\n DELETE FROM ").append(esoUsersRolesTable.get())
            .append(" ")
            .append("\n WHERE ").append(esoUsersRolesTable.get()).append(".letters_role = 'refDdt' ");
    
    for (int i = 0; i < logins.length; i++) {
      stmtSelect.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append("(login, letters_role)")
              .append(" VALUES ('").append(escapeQuotes(logins[i])).append("', 'refDdt')");
    }
    return stmtSelect.toString();
  }

  /**
   * Distinct observing modes from the schedule table, limited to rows whose period exceeds the
   * fixed bound in the query text.
   */
  public static String selAllSchedModes() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" SELECT distinct obs_mode FROM ").
            append(schedRepTable.get()).append(" WHERE period > 70 ");
    return (stmtSelect.toString());
  }

  /**
   * Sets the conflicts value on every rated row of the run, for all of its referees at once.
   * wcRefWithConflicts later picks the referees whose value is 1.
   */
  public static String updateConflictsRated(int p_conflict, long p_runId) {
    StringBuffer stmtUpdate = new StringBuffer();
    stmtUpdate
            .append("UPDATE ").append(ratedTable.get()).append(" SET ").
            append(ratedTable.get()).
            append(".conflicts = ").
            append(p_conflict)
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId);
    return stmtUpdate.toString();
  }

  /** where clause selecting the referees of a run with conflicts
   * @param p_runId 
   * @param p_cycle 
   * @return String SQL Statement
   */
  public static String wcRefWithConflicts(long p_runId, int p_cycle) {
    // The clause names both the referees and the rated tables. The caller's FROM must therefore
    // hold referees, with wcRefWithConflictsTables appending rated. It matches referees of cycle
    // p_cycle, joined on user_id to their rated rows for p_runId, whose conflicts value equals 1.
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect
            .append(refereesTable.get()).append(".cycle_id = ").append(p_cycle)
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").
            append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId).append("\n AND ").
            append(ratedTable.get()).append(".conflicts = 1 ");
    
    return stmtSelect.toString();
  }
  /** select referee view table
   * @return String
   */
  public static String wcRefWithConflictsTables() {
    // Returns the text , <rated> for appending to a FROM clause that already names the referees
    // table.
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(", ").append(ratedTable.get());
    return stmtSelect.toString();
  }
  /** set the where clause regarding rated and Referee
   * @param p_runId 
   * @param p_cycle 
   * @return String where clause
   */
  public static String wcRefRated(long p_runId, int p_cycle) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same join as wcRefWithConflicts without the conflicts test, so it matches every referee of
    // the cycle who has a rated row for the run, whatever its conflicts value.
    stmtSelect.append(refereesTable.get()).append(".cycle_id = ").append(p_cycle)
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").
            append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId);
    return stmtSelect.toString();
  }
  /** set the view table
   * @return String table list
   */
  public static String wcRefRatedTables() {
    // Identical text to wcRefWithConflictsTables; pair it with wcRefRated.
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(", ").append(ratedTable.get());
    return stmtSelect.toString();
  }
  /** copy the comment card rated of the old referee to the new Update
   * the changes into the RATED and COMMENTS tables.
   * @param p_OldRefUserId
   * @param p_NewRefUserId
   * @param p_runId
   * @return String SQL STatement
   */
  public static String copyRatedComment(long p_OldRefUserId, long p_NewRefUserId, long p_runId) {
    // Builds two statements in one batch. The INSERT ... SELECT copies the old referee's rated row
    // for the run under the new user id, keeping pr_flag, grade, nights and card ids but setting
    // conflicts to 0. The UPDATE then reassigns that referee's comments rows for the run. The old
    // rated row is kept, whereas transferRatedAndComment deletes it. If the old referee has no
    // rated row, nothing is inserted, but the comments update still runs.
    StringBuffer stmtInsert = new StringBuffer();
    stmtInsert
            .append("INSERT INTO ").append(ratedTable.get())
            .append(" (user_id, run_id, pr_flag, grade, nights, card_id, comment_card_id, conflicts) ")
            .append("SELECT ").append(p_NewRefUserId)
            .append(", run_id,  pr_flag, grade, nights, card_id, comment_card_id, 0 ")
            .append(" FROM ").append(ratedTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(p_OldRefUserId)
            .append("  \n\n UPDATE ").append(commentsTable.get()).append(" SET user_id = ").
            append(p_NewRefUserId)
            .append(" WHERE ").append(commentsTable.get()).append(".run_id = ").
            append(p_runId)
            .append("\n AND ").append(commentsTable.get()).
            append(".user_id = ").append(p_OldRefUserId);
    return stmtInsert.toString();
  }
  /**  delete existing row  from table comments & rated
   * @param p_userId 
   * @param p_runId 
   * @return String SQL Statement
   */
  public static String deleteRatedComment(long p_userId, long p_runId) {
    // Two DELETEs in one batch, comments first and rated second, both keyed on the same run and
    // user. Either one may match zero rows independently of the other.
    StringBuffer stmtdel = new StringBuffer();
    stmtdel
            .append(" \n\n DELETE ").append(commentsTable.get())
            .append(" WHERE ").append(commentsTable.get()).append(".run_id = ").
            append(p_runId)
            .append("\n AND ").append(commentsTable.get()).
            append(".user_id = ").append(p_userId)
            .append(" \n\n DELETE ").append(ratedTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId)
            .append("\n AND ").append(ratedTable.get()).
            append(".user_id = ").append(p_userId);
    return stmtdel.toString();
  }

  /**
   * Counts the proposal_pictures rows of the summary whose status is 0, so a result of zero means
   * no picture of that summary has that status.
   */
  public static String selEmptyFiguresInCache(long summary_id) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT  count(*) ")
            .append(" FROM ").append(figureSummaryTable.get())
            .append(" ")
            .append(" WHERE summary_id = ").append(summary_id)
            .append(" AND status = ").append(0);
    return stmtSelect.toString();
  }

  /**
   * Reads the status column of a single summary row by its id.
   */
  public static String selProposalSummaryStatus(long p_summaryId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect
            .append("SELECT  ").append(proposalSummaryTable.get()).
            append(".status ")
            .append(" FROM ").append(proposalSummaryTable.get())
            .append(" WHERE ").append(proposalSummaryTable.get()).
            append(".id = ").append(p_summaryId);
    return stmtSelect.toString();
  }

  /**
   * Counts the referee rows registered for one cycle.
   */
  public static String selCountReferees(int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT count(*) FROM ").append(refereesTable.get())
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").
            append(p_cycleId);
    return (stmtSelect.toString());
  }

  /**
   * p_forcedTransaction is matched against runs.programme_id. The result is each distinct pr_flag
   * the user holds on any run of that programme, so a row with 1 and a row with 0 can both appear.
   */
  public static String selPrFlagFromRun(long p_forcedTransaction, long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT ").append(ratedTable.get()).
            append(".pr_flag ")
            .append(" FROM ").append(ratedTable.get()).append(", ")
            .append(runsTable.get())
            .append(" WHERE ").append(runsTable.get()).
            append(".programme_id = ").
            append(p_forcedTransaction).append(" ")
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").
            append(p_userId)
            .append("\n AND ").append(
            ratedTable.get()).append(".run_id = ").
            append(runsTable.get()).append(".id ");
    return (stmtSelect.toString());
  }

    /**
     * Looks a cycle up by its label with quotes doubled, so label it's is written as 'it''s'.
     * DISTINCT collapses repeated periods if several rows share the label.
     */
    public static final String selPeriodFromCycle(final String cycle)
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT DISTINCT "+" period ").
	    append(" FROM ").append(cyclesTable.get()).append(" ").
	    append(" WHERE ").append(cyclesTable.get()).
	    append(".label = '").append(escapeQuotes(cycle)).append("' ");

	return ret.toString();
    }


    /**
     * Returns the id of the cycle with the given label, or no row when the label is unknown.
     */
    public static final String selCycleIdFromLabel(final String label)
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT id ").
	    append(" FROM ").append(cyclesTable.get()).append(" ").
	    append(" WHERE ").append(cyclesTable.get()).
	    append(".label = '").append(escapeQuotes(label)).append("' ");

	return ret.toString();
    }


    /**
     * The reverse of selCycleIdFromLabel: returns the label of the cycle with this id.
     */
    public static final String selCycleLabel(int cycle)
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT label ").
	    append(" FROM ").append(cyclesTable.get()).append(" ").
	    append(" WHERE ").append(cyclesTable.get()).
	    append(".id = ").append(cycle);

	return ret.toString();
    }


    /**
     * Period of the cycle with the given id; selPeriodFromCycle does the same by label.
     */
    public static final String selPeriodFromCycleId(int id)
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT DISTINCT "+" period ").
	    append(" FROM ").append(cyclesTable.get()).append(" ").
	    append(" WHERE ").append(cyclesTable.get()).
	    append(".id = ").append(id);

	return ret.toString();
    }

    /**
     * id is compared with the period column. The query returns every distinct period at or above
     * it, highest first; for example, id 80 gives 83, 82, 81, 80 if those periods exist.
     */
    public static final String selPeriods(int id)
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT DISTINCT "+" period ").
	    append(" FROM ").append(cyclesTable.get()).append(" ").
	    append(" WHERE ").append(cyclesTable.get()).
	    append(".period >= ").append(id).
	    append(" ORDER BY period DESC");

	return ret.toString();
    }

    /**
     * Distinct values of the runs' scheduled column; wcRunsScheduled filters on the value S.
     */
    public static final String selScheduled()
    {
	final StringBuffer ret =  new 
		StringBuffer("SELECT DISTINCT "+" scheduled ").
	    append(" FROM ").append(runsTable.get()).append(" ").
	    append(" WHERE ").append(" scheduled != null");
	return ret.toString();
    }

    /**
     * Counts the user's affiliation rows in cycle pid that pass the accessed_letter test.
     * insertAffiliation starts that column at null, and updateAccessedLetterFlag writes it.
     */
    public static String selAccessedLetterFlag(long userId, long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) from ").append(affiliationsTable.get()). 
	    append(" WHERE user_id = ").append(userId).append(" AND  ").
	    append(" cycle_id = ").append(pid).
	    append(" AND  ").append(" accessed_letter != NULL");
	return ret.toString();
    }

    /**
     * A count above zero means the login holds the editComment role, as granted by
     * insertWotEditCcFlag or insertCommentCardPermissionFlag. The numeric login is compared as
     * quoted text.
     */
    public static String selWotEditCcFlag(long login) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) from ").append(esoUsersRolesTable.get()).
	    append(" WHERE login = '").append(login).
	    append("' AND  " ).append(" letters_role = 'editComment'");
	return ret.toString();
    }

    /**
     * The editReport counterpart of selWotEditCcFlag.
     */
    public static String selWotEditRcFlag(long login) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) from ").append(esoUsersRolesTable.get()).
	    append(" WHERE login = '").append(login).
	    append("' AND  " ).append(" letters_role = 'editReport'");
	return ret.toString();
    }

    /**
     * Panels of cycle pid, taken from the referees table rather than from programmes and sorted.
     * Blank panels and rows that fail the opc_subpanel test are left out.
     */
    public static String selAllPanels(int pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(refereesTable.get()).append(".panel ");
	ret.append(" FROM ").append(refereesTable.get());
	ret.append(" WHERE ").append(refereesTable.get()).append(".panel != ' ' ");
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".cycle_id = ").append(pid);
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".opc_subpanel != NULL ");
        ret.append(" ORDER by ").append(refereesTable.get()).append(".panel");

	return ret.toString();
    }

    /**
     * Same as selAllPanels(int), but the cycle is chosen by label through a join with cycles on
     * cycle_id; the label's quotes are doubled.
     */
    public static String selAllPanels(String name) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(refereesTable.get()).append(".panel ");
	ret.append(" FROM ");
	ret.append(refereesTable.get()).append(", ").
	    append(cyclesTable.get()).append(" ");
	ret.append(" WHERE ");
	ret.append(refereesTable.get()).append(".panel != ' ' ");
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ");
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".opc_subpanel != NULL ");
	ret.append(" AND ").append(cyclesTable.get()).append(".label =  '").
	    append(escapeQuotes(name)).append("' ");
        ret.append(" ORDER by ").append(refereesTable.get()).append(".panel");

	return ret.toString();
    }

    /**
     * Subpanels of programmes in the cycle with the given label, joined through cycle_id and
     * sorted. Compare selAllSubPanels(), which spans all cycles.
     */
    public static String selAllSubPanels(String name) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(programmesTable.get()).append(".subpanel ");
	ret.append(" FROM ");
	ret.append(programmesTable.get()).append(", ").
	    append(cyclesTable.get()).append(" ");
	ret.append(" WHERE ");
	ret.append(programmesTable.get()).append(".panel != ' ' ");
	ret.append(" AND ");
	ret.append(programmesTable.get()).append(".subpanel != NULL ");
	ret.append(" AND ");
	ret.append(programmesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ");
	ret.append(" AND ").append(cyclesTable.get()).append(".label =  '").
	    append(escapeQuotes(name)).append("' ");
        ret.append(" ORDER by ").append(programmesTable.get()).append(".subpanel");

	return ret.toString();
    }

    /**
     * URL of one telescope looked up by its code.
     */
    public static String selTelescopeUrl(final String telescope) {
	StringBuffer ret = new 
	    StringBuffer("SELECT url ");
	ret.append(" FROM ").append(telescopeTable.get()).append(" WHERE code = '").append(escapeQuotes(telescope)).append("'");

	return ret.toString();
    }

    /**
     * URL of an instrument looked up by code; DISTINCT merges identical URLs if the code appears
     * in several rows.
     */
    public static String selInstrumentUrl(final String instrument) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT url ");
	ret.append(" FROM ").append(instrumentTable.get()).append(" WHERE code = '").append(escapeQuotes(instrument)).append("'");

	return ret.toString();
    }

    /**
     * opc_subpanel values from the programmes of cycle pid, unordered. selAllOpcSubpanels(int)
     * reads the same column from referees instead and sorts it.
     */
    public static String selOpcSubpanelsFromProgrammes(int pid) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(programmesTable.get()).append(".opc_subpanel ");
	ret.append(" FROM ").append(programmesTable.get()).append(" ");
	ret.append(" WHERE ").append(programmesTable.get()).
	    append(".panel != ' ' ");
	ret.append(" AND ").append(programmesTable.get()).
	    append(".cycle_id = ").append(pid);
	ret.append(" AND ").append(programmesTable.get()).
	    append(".opc_subpanel != NULL ");

	return ret.toString();
    }


    /**
     * The referees' subpanels for cycle pid, in ascending order.
     */
    public static String selAllOpcSubpanels(int pid) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(refereesTable.get()).append(".opc_subpanel ");
	ret.append(" FROM ").append(refereesTable.get()).append(" ");
	ret.append(" WHERE ").append(refereesTable.get()).
	    append(".panel != ' ' ");
	ret.append(" AND ").append(refereesTable.get()).
	    append(".cycle_id = ").append(pid);
	ret.append(" AND ").append(refereesTable.get()).
	    append(".opc_subpanel != NULL ");
        ret.append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");

	return ret.toString();
    }

    /**
     * Subpanels of the referees sitting on one panel in the cycle with the given label. Both
     * strings are quote-escaped, and the panel must match exactly.
     */
    public static String selOpcSubpanels(String panel, String name) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(refereesTable.get()).append(".opc_subpanel ");
	ret.append(" FROM ");
	ret.append(refereesTable.get()).append(", ").
	    append(cyclesTable.get()).append(" ");
	ret.append(" WHERE ");
	ret.append(refereesTable.get()).append(".panel = '").
	    append(escapeQuotes(panel)).append("' ");
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ");
	ret.append(" AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ");
	ret.append(" AND ").append(cyclesTable.get()).append(".label =  '").
	    append(escapeQuotes(name)).append("' ");
        ret.append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");

	return ret.toString();
    }

    /**
     * Same as selOpcSubpanels without the panel restriction, keeping any non-blank panel.
     */
    public static String selAllOpcSubpanels(String name) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(refereesTable.get()).append(".opc_subpanel ");
	ret.append(" FROM ");
	ret.append(refereesTable.get()).append(", ").
	    append(cyclesTable.get()).append(" ");
	ret.append(" WHERE ");
	ret.append(refereesTable.get()).append(".panel != ' ' ");
	ret.append(" AND ");
	ret.append(refereesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ");
	ret.append(" AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ");
	ret.append(" AND ").append(cyclesTable.get()).append(".label =  '").
	    append(escapeQuotes(name)).append("' ");
        ret.append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");

	return ret.toString();
    }
    /**
     * Counts the distinct proposals a referee has rated in the cycle with the given label. The
     * joins run from the referee to rated by user_id, from rated to runs by run_id, and from runs
     * to programmes and telescopes, with programmes and referees both tied to the cycle. The text
     * ends inside the WHERE clause with no ORDER BY, which lets selCountProposalsVlt,
     * selCountProposalsL and the selPrCount methods append further AND conditions.
     */
    public static String selCountProposals(long ref, String cycle) {
	StringBuffer ret = new
	    StringBuffer("SELECT count(distinct ").append(programmesTable.get()).append(".proposalID)");
	ret.append(" FROM ").append(programmesTable.get()).append(",").
	    append(ratedTable.get())
	    .append(" , ").append(cyclesTable.get())
	    .append(" , ").append(runsTable.get())
	    .append(", ").append(refereesTable.get())
	    .append(", ").append(telescopeTable.get()).append("  WHERE ");
	ret.append(refereesTable.get()).append(".user_id = ").append(ref).append(" ").append(" AND  ");
	ret.append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ").append(" AND  ");
	ret.append(telescopeTable.get()).append(".code = ").append(runsTable.get()).append(".tel_code ").append(" AND  ");
	ret.append(ratedTable.get()).append(".user_id = ").append(refereesTable.get()).append(".user_id ").append(" AND  ");
	ret.append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ").append(" AND  ");
	ret.append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ").append(" AND  ");
	// Programmes whose ignored value is anything but 0 are never counted.
	ret.append(programmesTable.get()).append(".ignored = 0 ").append(" AND  ");
	ret.append(programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ").append(" AND  ");
	ret.append(cyclesTable.get()).append(".label = '").append(escapeQuotes(cycle)).append("' ");

	return ret.toString();
    }

    /**
     * User ids of the referees flagged pr_flag 1 for run rid. updatePrimaryReferee creates such a
     * row, and transferRatedFlagCommentRow moves the flag.
     */
    public static String selPrRefereeComment(long rid) {
	StringBuffer ret = new
	    StringBuffer("SELECT  ").append(ratedTable.get()).append(".user_id");
	ret.append(" FROM ").
	    append(ratedTable.get()).
	    append("  WHERE ");
	ret.append(ratedTable.get()).append(".run_id = ").append(rid).append(" AND    ");
	ret.append(ratedTable.get()).append(".pr_flag = 1 ");

	return ret.toString();
    }

    /**
     * Counts the runs of the programme with status '+'. selRejectedRuns counts '-' the same way,
     * so runs with any other status appear in neither count.
     */
    public static String selAcceptedRuns(long rid) {
	StringBuffer ret = new
	    StringBuffer("SELECT count(*) FROM ");
	ret.append(runsTable.get()).append(" WHERE programme_id = ").
	    append(rid).append(" AND status = '+'");
	return ret.toString();
    }


    public static String selRejectedRuns(long rid) {
	StringBuffer ret = new
	    StringBuffer("SELECT count(*) FROM ");
	ret.append(runsTable.get()).append(" WHERE programme_id = ").
	    append(rid).append(" AND status = '-'");
	return ret.toString();
    }

    /**
     * Narrows selCountProposals to telescopes whose observatory is 'P'. This relies on that
     * builder's text ending with a condition.
     */
    public static String  selCountProposalsVlt(long ref, String cycle) {

	StringBuffer ret = new
	    StringBuffer(selCountProposals(ref, cycle)).append(" AND  ");
	ret.append(telescopeTable.get()).append(".observatory = 'P' ");
	return ret.toString();
    }

    /**
     * The same narrowing with observatory 'L'. Together with the 'P' variant, it leaves out
     * telescopes with any other observatory code.
     */
    public static String  selCountProposalsL(long ref, String cycle) {

	StringBuffer ret = new
	    StringBuffer(selCountProposals(ref, cycle)).append(" AND  ");
	ret.append(telescopeTable.get()).append(".observatory = 'L' ");

	return ret.toString();
    }

    /**
     * Counts only the proposals on which the referee is primary, by appending pr_flag = 1 on the
     * rated rows.
     */
    public static String selPrCountProposals(long ref, String cycle) {
	StringBuffer ret = new
	    StringBuffer(selCountProposals(ref, cycle)).append(" AND  ");
	ret.append(ratedTable.get()).append(".pr_flag = 1 ");

	return ret.toString();
    }

    /**
     * Stacks two filters: observatory 'P' from selCountProposalsVlt, then pr_flag = 1. The AND
     * chaining works because each builder ends inside the WHERE clause.
     */
    public static String  selPrCountProposalsVlt(long ref, String cycle) {

	StringBuffer ret = new
	    StringBuffer(selCountProposalsVlt(ref, cycle)).
	    append(" AND  ");
	ret.append(ratedTable.get()).append(".pr_flag = 1 ");

	return ret.toString();
    }

    /**
     * The 'L' counterpart of selPrCountProposalsVlt.
     */
    public static String  selPrCountProposalsL(long ref, String cycle) {

	StringBuffer ret = new
	    StringBuffer(selCountProposalsL(ref, cycle)).
	    append(" AND  ");
	ret.append(ratedTable.get()).append(".pr_flag = 1 ");

	return ret.toString();
    }

    /**
     * Counts the referees who also appear in proposed for programme pid, sit on that programme's
     * panel in its cycle, and belong to the given subpanel number. Any non-zero result means at
     * least one such referee exists.
     */
    public static String selCountReferProposal(long pid, int subpanel)
    {
	final StringBuffer ret =  new StringBuffer(" select count(").
	    append(refereesTable.get()).append(".user_id)").
	    append(" from ").
	    append(programmesTable.get()).append(",").
	    append(refereesTable.get()).append(",").
	    append(proposedTable.get()).
	    append(" where ").
	    append(programmesTable.get()).append(".id = ").append(pid).
	    append(" and ").
	    append(proposedTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" and ").
	    append(proposedTable.get()).append(".user_id = ").
	    append(refereesTable.get()).append(".user_id ").
	    append(" and ").
	    append(refereesTable.get()).append(".panel = ").
	    append(programmesTable.get()).append(".panel ").
	    append(" and ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" and ").
	    append(refereesTable.get()).append(".opc_subpanel = ").
	    append(subpanel);

	return ret.toString();
    }

    /**
     * Returns the acronym if another referee of cycle pid already uses acr. An empty result
     * therefore means acr is free for userId within that cycle. selRefereeAcronym does the same
     * check without excluding a user.
     */
    public static String selAcronymOtherUser(int pid, long userId, String acr) {
	StringBuffer ret = new
	    StringBuffer("SELECT  ").
	    append(refereesTable.get()).append(".acronym  ").
	    append(" FROM ").
	    append(refereesTable.get()).append(" ").
	    append(" WHERE ").
	    append(refereesTable.get()).append(".cycle_id = ").append(pid).append(" ").
	    append(" AND ").
	    append(refereesTable.get()).append(".user_id != ").append(userId).
	    append(" AND ").
	    append(refereesTable.get()).append(".acronym = '").append(escapeQuotes(acr)).append("' ");

	return ret.toString();
    }

    /**
     * Uses the UPDATE ... FROM join form. Every rated row of oldUserId whose run belongs to a
     * programme of cycle pid is reassigned to newUserId. Rows in other cycles keep the old user,
     * and comments rows are not touched.
     */
    public static String moveRated(long oldUserId, long newUserId, int pid) {
	StringBuffer ret = new
	    StringBuffer("UPDATE ").append(ratedTable.get()).append(" SET  ").
	    append(ratedTable.get()).append(".user_id =  ").append(newUserId).
	    append(" FROM ").
	    append(ratedTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get()).
	    append(" WHERE ").
	    append(programmesTable.get()).append(".cycle_id = ").append(pid).append(" ").
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").append(oldUserId).append(" ").
	    append(" AND ").
	    append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ");

	return ret.toString();
    }


    /**
     * Cutoff value for one telescope code, category and subpanel; the panel argument is matched
     * against the category column.
     */
    public static String selCutOffTelPanSubPan(String tel, String panel, int subPanel) {
	StringBuffer ret = new
	    StringBuffer("SELECT  ").
	    append("cutoff ").
	    append(" FROM ").
	    append(cutoffTable.get()).append(" ").
	    append(" WHERE ").
	    append("category = '").append(escapeQuotes(panel)).append("' ").
	    append(" AND ").
	    append("opc_subpanel = ").append(subPanel).
	    append(" AND ").
	    append("code = '").append(escapeQuotes(tel)).append("' ");

	return ret.toString();
    }

    /**
     * User ids at or above minimum, in ascending order.
     */
    public static String selUsersIds(int minimum) {

	StringBuffer ret = new 
	    StringBuffer("SELECT id "+" FROM ");
	ret.append(usersTable.get()).append(" ");
	ret.append(" WHERE  id >= ").append(minimum).append(" ORDER BY id ");

	return ret.toString();
    }

    public static String selAllCutOffPanels(long cycleId) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT panel ");
	ret.append(" FROM ").append(refereesTable.get()).append(" ");
	ret.append(" WHERE cycle_id = NULL ");

	return ret.toString();
    }

    /**
     * Where-clause body limiting referees to one cycle. It has no ORDER BY, so further conditions
     * can follow it.
     */
    public static String wcAllPanels(long cycleId)
    {
	final StringBuffer ret =  new 
		StringBuffer(refereesTable.get()).append(".cycle_id = ").
	    append(cycleId);
       	return ret.toString();
    }

    /**
     * Clause for the users of programme pid, joined through proposed on user_id and ordered by
     * pi_flag with the lowest value first. The caller's FROM must name the users table, with
     * wcUsersFormPropIdsTable adding proposed.
     */
    public static String wcUsersFormPropIds(long pid) {

	StringBuffer ret = new 
	    StringBuffer(proposedTable.get()).append(".programme_id = ").append(pid);
	ret.append(" AND ");
	ret.append(proposedTable.get()).append(".user_id = ").
	    append(usersTable.get()).append(".id ");
	ret.append(" ORDER BY pi_flag ");

	return ret.toString();
    }


    /**
     * Returns , <proposed> for the FROM list used with wcUsersFormPropIds.
     */
    public static String wcUsersFormPropIdsTable() {

	StringBuffer ret = new 
	    StringBuffer(", ");
	ret.append(proposedTable.get());

	return ret.toString();
    }


    /**
     * Returns the id back if user uid exists, so an empty result means no such user.
     */
    public static String selUser(int uid) {

	StringBuffer ret = new 
	    StringBuffer("SELECT id "+" FROM ");
	ret.append(usersTable.get()).append(" ");
	ret.append(" WHERE  id = ").append(uid).append(" ORDER BY id ");

	return ret.toString();
    }

    /**
     * Distinct telescope codes used by runs, optionally limited by two parenthesised IN lists, for
     * example observatoryWhat ('P') and periodsWhere (80, 81). Either list given as () is skipped.
     * Both are inserted verbatim, so callers must pass complete, quoted lists.
     */
    public static final String selAllTelList(final String periodsWhere,
					     final String observatoryWhat) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(runsTable.get()).append(".tel_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(telescopeTable.get()).append(" , ").
	    append(programmesTable.get()).
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(runsTable.get()).append(".tel_code = ").
	    append(telescopeTable.get()).append(".code ");
	if (!observatoryWhat.equals("()")) {
	    ret.append(" AND ").
		append(telescopeTable.get()).append(".observatory in ").
		append(observatoryWhat);
	}
	if (!periodsWhere.equals("()")) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".period in ").
		append(periodsWhere);
	}

	return ret.toString();
    }


    /**
     * The periodsWhere variant without the telescopes join. Passing () drops the period filter and
     * returns the telescopes of all periods.
     */
    public static final String selAllTelInRun(final String periodsWhere) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(runsTable.get()).append(".tel_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ");
	if (!periodsWhere.equals("()")) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".period in ").
		append(periodsWhere);
	}

	return ret.toString();
    }

    /**
     * The single-period form of selAllTelInRun: period is compared with programmes.period using =.
     */
    public static final String selAllTelInRun(final int period) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT "+" ");
	ret.append(runsTable.get()).append(".tel_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".period = ").
	    append(period);

	return ret.toString();
    }

    /**
     * Instruments used in runs, filtered by an IN list of telescope codes and an IN list of
     * periods. Either list given as () is skipped, and both are inserted verbatim.
     */
    public static String selAllInstrsTelList(final String periodsWhere,
					     final String telList) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ");
	ret.append(runsTable.get()).append(".inst_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ");
	if (!telList.equals("()")) {
	    ret.append(" AND tel_code in ").append(telList).append(" ");
	}
	if (!periodsWhere.equals("()")) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".period in ").
		append(periodsWhere);
	}

	return ret.toString();
    }

    /**
     * Instruments used on one telescope, whose code is quote-escaped, optionally limited to the
     * periods in periodsWhere.
     */
    public static String selAllInstrs(final String periodsWhere, String tel) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ");
	ret.append(runsTable.get()).append(".inst_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND tel_code = '").
	    append(escapeQuotes(tel)).append("' ");
	if (!periodsWhere.equals("()")) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".period in ").
		append(periodsWhere);
	}

	return ret.toString();
    }


    /**
     * Same as the periodsWhere form, but with a single period compared by =.
     */
    public static String selAllInstrs(final int period, String tel) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ");
	ret.append(runsTable.get()).append(".inst_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND tel_code = '").
	    append(escapeQuotes(tel)).append("' ").
	    append(" AND ").
	    append(programmesTable.get()).append(".period = ").
	    append(period);
	return ret.toString();
    }

    /**
     * Instruments taken from the schedule table rather than from runs, for one period and
     * telescope, using the schedule table's own inst and tel columns.
     */
    public static String selAllSchedRepInstrs(final int period, String tel) {
	final StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append(schedRepTable.get()).append(".inst ").
	    append("FROM ").append(schedRepTable.get()).append("").
	    append(" WHERE ").
	    append(schedRepTable.get()).append(".period = ").append(period).
	    append(" AND tel = '").append(escapeQuotes(tel)).append("' ");
       return ret.toString();
    }


    /**
     * Telescopes that appear in the schedule table for the period.
     */
    public static String selAllSchedRepTeles(final int period) {
	final StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append(schedRepTable.get()).append(".tel ").
	    append("FROM ").append(schedRepTable.get()).append("").
	    append(" WHERE ").
	    append(schedRepTable.get()).append(".period = ").append(period);
	return ret.toString();
    }

    /**
     * Instruments across all telescopes for the listed periods, or for all periods when given ().
     */
    public static String selAllInstrs(final String periodsWhere) {

	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ");
	ret.append(runsTable.get()).append(".inst_code ");
	ret.append(" FROM ").
	    append(runsTable.get()).append(" , ").
	    append(programmesTable.get()).append("").
	    append(" WHERE "+" ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ");
	if (!periodsWhere.equals("()")) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".period in ").
		append(periodsWhere);
	}

	return ret.toString();
    }

    /**
     * Schedule-table instruments for the period, across all telescopes.
     */
    public static String selAllSchedRepInstrs(final int period) {
	final StringBuffer ret =  new
	    StringBuffer("SELECT DISTINCT ").
	    append(schedRepTable.get()).append(".inst").
	    append(" FROM ").append(schedRepTable.get()).
	    append(" WHERE ").append(schedRepTable.get()).append(".period = ").
	    append(period);
	return ret.toString();
    }

    /**
     * LaTeX text stored for programme pid. insertLatexSourceRow creates the row with empty text,
     * and insertLatexSource fills it through a ? parameter.
     */
    public static String selProgrLatexSource(long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ");
	ret.append(" latex_text ");
	ret.append(" FROM ").
	    append(latexTable.get()).
	    append(" WHERE programme_id = ").
	    append(pid);

	return ret.toString();
    }

    /**
     * Finds acr among the referees of cycle pid, whoever holds it; selAcronymOtherUser is the form
     * that excludes one user.
     */
    public static String selRefereeAcronym(int pid, String acr) {
	StringBuffer ret = new
	    StringBuffer("SELECT  ").
	    append(refereesTable.get()).append(".acronym  ").
	    append(" FROM ").
	    append(refereesTable.get()).
	    append(" ").
	    append(" WHERE ").
	    append(refereesTable.get()).append(".cycle_id = ").append(pid).append(" ").
	    append(" AND ").
	    append(refereesTable.get()).append(".acronym = '").append(escapeQuotes(acr)).append("' ");

	return ret.toString();
    }

    /**
     * Acronyms of referees who appear in proposed for programme pid and share its panel, subpanel
     * and cycle. Results are ordered by that programme's panel, subpanel and proposal code.
     */
    public static String  selRefAcronymInProposal(long pid) {
	StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append(refereesTable.get()).append(".acronym  ").
	    append(" FROM ").
	    append(refereesTable.get()).append(", ").
	    append(programmesTable.get()).append(", ").
	    append(proposedTable.get()).
	    append(" WHERE ").
	    append(programmesTable.get()).append(".id = ").append(pid).
	    append(" AND ").
	    append(proposedTable.get()).append(".user_id = ").
	    append(refereesTable.get()).append(".user_id ").
	    append(" AND ").
	    append(proposedTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".panel = ").
	    append(refereesTable.get()).append(".panel ").
	    append(" AND ").
	    append(programmesTable.get()).append(".opc_subpanel = ").
	    append(refereesTable.get()).append(".opc_subpanel ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" order by ").
	    append(programmesTable.get()).append(".panel, ").
	    append(programmesTable.get()).append(".opc_subpanel, ").
	    append(programmesTable.get()).append(".proposal_code");

	return ret.toString();
    }

    /**
     * Highest version recorded for the instrument in the period. MAX returns one row holding NULL
     * when nothing matches.
     */
    public static String  selIPVersion(final String instrument, int period) {
	return new StringBuffer("SELECT MAX (").
	    append(ipPeriodsTable.get()).append(".version) ").
	    append("FROM ").append(ipPeriodsTable.get()).
	    append(" WHERE ").
	    append(ipPeriodsTable.get()).append(".inst_name = '").
	    append(escapeQuotes(instrument)).append("'").
	    append(" AND ").
	    append(ipPeriodsTable.get()).append(".period = ").
	    append(period).toString();
    }

    /**
     * Copies the affiliation rows that oldUserId has in the cycle labelled name to newUserId,
     * keeping period, country code, affiliation and cycle id. The INSERT has no column list, so
     * the selected values fill the table's columns by position in that order. selCyclesMissingUser
     * finds labels to call this with.
     */
    public static String insertCyclesMissingUser(String name,
						 int oldUserId, 
						 int newUserId) {
	StringBuffer ret = new
	    StringBuffer(" INSERT INTO ").
	    append(affiliationsTable.get()).
	    append(" SELECT DISTINCT ").
	    append(newUserId).append(", ").
	    append(affiliationsTable.get()).append(".period , ").
	    append(affiliationsTable.get()).append(".country_code , ").
	    append(affiliationsTable.get()).append(".affiliation , ").
	    append(affiliationsTable.get()).append(".cycle_id ").
	    append(" FROM ").
	    append(cyclesTable.get()).append(", ").
	    append(affiliationsTable.get()).
	    append(" WHERE ").
	    append(affiliationsTable.get()).append(".user_id = ").append(oldUserId).append(" AND ").
	    append(cyclesTable.get()).append(".label = '").append(escapeQuotes(name)).append("' ").append(" AND ").
	    append(cyclesTable.get()).append(".id = ").
	    append(affiliationsTable.get()).append(".cycle_id \n ");

	return ret.toString();
    }

    /**
     * Labels of cycles in which userId has a proposed row on some programme while user align has
     * no affiliation row for that cycle. For each such label, insertCyclesMissingUser can then
     * copy affiliation rows.
     */
    public static String selCyclesMissingUser(int userId, int align) {
	StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append(cyclesTable.get()).append(".label ").
	    append(" FROM ").
	    append(cyclesTable.get()).append(", ").
	    append(programmesTable.get()).append(", ").
	    append(proposedTable.get()).
	    append(" WHERE ").
	    append(proposedTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").
	    append(proposedTable.get()).append(".user_id = ").append(userId).append(" AND ").
	    append(cyclesTable.get()).append(".id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id not in ").
	    append(" (SELECT DISTINCT ").
	    append(affiliationsTable.get()).append(".cycle_id ").
	    append(" FROM ").
	    append(affiliationsTable.get()).append(" WHERE ").
	    append(affiliationsTable.get()).append(".user_id = ").
	    append(align).append(") ");

	return ret.toString();
    }

    /**
     * Acronym of user uid in cycle pid, or no row if the user has no referee row in that cycle.
     */
    public static String selUserRefereeAcronym(int pid, long uid) {
	StringBuffer ret = new
	    StringBuffer("SELECT  ").
	    append(refereesTable.get()).append(".acronym ").
	    append(" FROM ").
	    append(refereesTable.get()).
	    append(" ").
	    append(" WHERE ").
	    append(refereesTable.get()).append(".cycle_id = ").append(pid).append(" ").
	    append(" AND ").
	    append(refereesTable.get()).append(".user_id = ").append(uid).append(" ");

	return ret.toString();
    }

    /**
     * Every distinct acronym that user uid has held as a referee, across all cycles.
     */
    public static String selUserReferees(long uid) {
	StringBuffer ret = new
	    StringBuffer(" SELECT DISTINCT ").
	    append(refereesTable.get()).append(".acronym ").
	    append(" FROM ").
	    append(refereesTable.get()).append(" ").
	    append(" WHERE ").
	    append(refereesTable.get()).append(".user_id = ").append(uid).append(" ");

	return ret.toString();
    }


    /**
     * Users of programme pid whose proposed row has pi_flag 0.
     */
    public static String selUserFromProposed(long pid) {
	StringBuffer ret = new
	    StringBuffer(" SELECT  ").
	    append(proposedTable.get()).append(".user_id ").
	    append(" FROM ").
	    append(proposedTable.get()).
	    append(" ").
	    append(" WHERE ").
	    append(proposedTable.get()).append(".programme_id = ").append(pid).
	    append(" AND pi_flag = 0");

	return ret.toString();
    }

    /**
     * Counts all rated rows of the user across every cycle; zero means the user holds no rated row
     * at all.
     */
    public static String selRatedCount(long userId) {
	StringBuffer ret = new
	    StringBuffer(" SELECT count(*)").
	    append(" FROM ").
	    append(ratedTable.get()).
	    append(" ").
	    append(" WHERE ").
	    append(ratedTable.get()).append(".user_id = ").append(userId).append(" ");

	return ret.toString();
    }

    /**
     * Labels of every cycle in which the referee has at least one rated run, found through rated,
     * runs, programmes and then cycles.
     */
    public static String selRatedCycles(long ref) {
	StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append(cyclesTable.get()).append(".label ").
	    append(" FROM ").
	    append(cyclesTable.get()).append(", ").
	    append(ratedTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get()).
	    append(" WHERE ").
	    append(ratedTable.get()).append(".user_id = ").
	    append(ref).append(" ").
	    append(" AND ").
	    append(ratedTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ");

	return ret.toString();
    }


    /**
     * Returns one text column per row. Each value is converted to fixed-width char and joined with
     * +: run code 15, panel 12, subpanel 16, telescope 12, instrument 14, acronym 12 and email 30
     * characters, so each line is 15+12+16+12+14+12+30 = 111 characters wide. The rows are rated
     * entries of non-ignored programmes in the given panel and cycle whose grade is -1 or null.
     * updateActiveReferee and updatePrimaryReferee insert grade -1.
     */
    public static String selRunNotRated(String label, String panel) {
	StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT ").
	    append("convert(char(15),").append(runsTable.get()).
	    append(".run_code) + convert(char(12),").append(programmesTable.get()).
	    append(".panel) + convert(char(16),").append(programmesTable.get()).
	    append(".opc_subpanel) + convert(char(12),").append(runsTable.get()).
	    append(".tel_code) + convert(char(14),").append(runsTable.get()).
	    append(".inst_code) + convert(char(12),").append(refereesTable.get()).
	    append(".acronym) + convert(char(30),").append(refereesTable.get()).append(".email) ").
	    append(" FROM ").
	    append(cyclesTable.get()).append(", ").
	    append(ratedTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get()).append(", ").
	    append(refereesTable.get()).
	    append(" WHERE ").
	    append(ratedTable.get()).append(".user_id = ").
	    append(refereesTable.get()).append(".user_id ").
	    append(" AND ").
	    append(ratedTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".panel = '").
	    append(escapeQuotes(panel)).append("' ").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0 ").
	    append(" AND ( ").
	    append(ratedTable.get()).append(".grade = -1 ").
	    append(" OR ").
	    append(ratedTable.get()).append(".grade = null) ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").append(escapeQuotes(label)).append("' ").
	    append(" order by ").
	    append(programmesTable.get()).append(".panel, ").
	    append(programmesTable.get()).append(".opc_subpanel,  ").
	    append(refereesTable.get()).append(".acronym  "); 
	return ret.toString();
    }

    /**
     * Reassigns every proposed row of oldUserId to newUserId in all cycles; unlike moveReferee and
     * moveRated, there is no cycle limit.
     */
    public static String moveProposed(int oldUserId, int newUserId) {
	StringBuffer ret = new
	    StringBuffer(" UPDATE ").
	    append(proposedTable.get()).append(" ").
	    append(" SET  ").
	    append(proposedTable.get()).append(".user_id =  ").append(newUserId).
	    append(" WHERE ").
	    append(proposedTable.get()).append(".user_id = ").append(oldUserId).append(" ");

	return ret.toString();
    }

    /**
     * Moves the referee row of cycle pid from oldUserId to newUserId. Rated rows are moved
     * separately by moveRated with the same arguments.
     */
    public static String moveReferee(long oldUserId, long newUserId, int pid) {
	StringBuffer ret = new
	    StringBuffer("UPDATE ").
	    append(refereesTable.get()).append(" ").
	    append(" SET  ").
	    append(refereesTable.get()).append(".user_id =  ").append(newUserId).
	    append(" WHERE ").
	    append(refereesTable.get()).append(".cycle_id = ").append(pid).append(" ").
	    append(" AND ").
	    append(refereesTable.get()).append(".user_id = ").append(oldUserId).append(" ");

	return ret.toString();
    }

    /**
     * Two DELETEs in one batch: the affiliation rows go first, then the user row. Rows in other
     * tables that name the user are not deleted by this statement.
     */
    public static String deleteUser(long userId) {
	StringBuffer ret = new
	    StringBuffer("\n DELETE FROM ").
	    append(affiliationsTable.get()).append(" ").
	    append(" WHERE ").
	    append(affiliationsTable.get()).append(".user_id = ").append(userId).append(" ").
	    append("\n DELETE FROM ").
	    append(usersTable.get()).append(" ").
	    append(" WHERE ").
	    append(usersTable.get()).append(".id = ").append(userId).append(" ");

	return ret.toString();
    }

    /**
     * Deletes one schedule row by its own id, not by run_id.
     */
    public static String schedRepDbDelete(int id) {
	return new StringBuffer("DELETE FROM ").append(schedRepTable.get()).
	    append(" WHERE ").append(schedRepTable.get()).
	    append(".id = ").append(id).toString();
    }


    /**
     * Highest schedule id; MAX returns NULL on an empty table.
     */
    public static String schedRepMaxId() {
	return new StringBuffer("SELECT MAX (id) FROM ").append(schedRepTable.get()).toString();
    }

    /**
     * flag is written as given. wcSchedRunsPublished selects 1 and wcSchedRunsPrivate selects 0,
     * so any other value falls into neither.
     */
    public static String schedRepSetPublishedFlag(int id, int flag) {
	return new StringBuffer("UPDATE ").append(schedRepTable.get()).
	    append(" SET published = ").append(flag).
	    append(" WHERE ").append(schedRepTable.get()).
	    append(".id = ").append(id).toString();
    }

    /**
     * Programme id and description of one run.
     */
    public static String obsRunGetRow(int runId) {
	return new StringBuffer("select programme_id, run_desc from ").
	    append(runsTable.get()).
	    append(" where id = ").append(runId).toString();
    }


    /**
     * Bare clause runs.programme_id = pid, without ordering, so conditions can follow.
     */
    public static String wcObsRunsProgId(long pid){
	return new StringBuffer(runsTable.get()).append(".programme_id = ").append(pid).toString();
    }

    /**
     * Finds, among the given logins, those lacking viewComment or lacking viewReport: a login is
     * returned when either subquery does not list it. The separator ', ' closes one quoted login
     * and opens the next, and escapeQuotesAll doubles quotes inside each login first. Only logins
     * that already have some row in the roles table can be returned.
     */
    public static String selNotAuthorizedReferees(String []newLogins) {
	String loginList = TextUtils.arrayToString(escapeQuotesAll(newLogins), "', '", false);

	StringBuffer ret = new
	    StringBuffer("\n SELECT DISTINCT ").
	    append(esoUsersRolesTable.get()).append(".login ").
	    append(" FROM ").
	    append(esoUsersRolesTable.get()).
	    append(" WHERE ").
	    append(esoUsersRolesTable.get()).
	    append(".login in ( '").append(loginList).append(" ') ").
	    append(" AND (").
	    append(esoUsersRolesTable.get()).
	    append(".login not in ( ").
	    append("\n SELECT DISTINCT ").
	    append(esoUsersRolesTable.get()).
	    append(".login ").
	    append(" FROM ").
	    append(esoUsersRolesTable.get()).
	    append(" WHERE ").
	    append(esoUsersRolesTable.get()).
	    append(".letters_role  = 'viewComment' ").
	    append(" AND ").
	    append(esoUsersRolesTable.get()).
	    append(".login in ( '").append(loginList).append(" ') )  ").
	    append(" OR ").
	    append(esoUsersRolesTable.get()).
	    append(".login not in ( ").
	    append("\n SELECT DISTINCT ").
	    append(esoUsersRolesTable.get()).
	    append(".login ").
	    append(" FROM ").
	    append(esoUsersRolesTable.get()).
	    append(" WHERE ").
	    append(esoUsersRolesTable.get()).
	    append(".letters_role  = 'viewReport' ").
	    append(" AND ").
	    append(esoUsersRolesTable.get()).
	    append(".login in ( '").append(loginList).append(" ') ))  ");

	return ret.toString();
    }


    /**
     * Resets the view roles for a group of logins. One DELETE removes viewComment and viewReport
     * for all of them, then each login gets both roles back through two INSERTs. The loop indexes
     * the escaped array, whose length equals that of newLogins.
     */
    public static String insertWotViewCcRcFlag(String []newLogins) {
	String[] logins = escapeQuotesAll(newLogins);
	String loginList = TextUtils.arrayToString(logins, "', '", false);

	StringBuffer ret = new
	    StringBuffer("\n DELETE FROM ").
	    append(esoUsersRolesTable.get()).append(" ").
	    append(" WHERE ").
	    append(esoUsersRolesTable.get()).
	    append(".login in ( '").append(loginList).append(" ') ").
	    append(" AND (").
	    append(esoUsersRolesTable.get()).append(".letters_role = 'viewComment' ").
	    append(" OR ").
	    append(esoUsersRolesTable.get()).append(".letters_role = 'viewReport' )");
	for (int i = 0; i < newLogins.length; i++) {
	    ret.append(" INSERT INTO ").
		append(esoUsersRolesTable.get()).
		append("(login, letters_role)").
		append(" VALUES ('").append(logins[i]).append("', 'viewComment')");
	    ret.append(" INSERT INTO ").
		append(esoUsersRolesTable.get()).
		append("(login, letters_role)").
		append(" VALUES ('").append(logins[i]).append("', 'viewReport')");
	}

	return ret.toString();
    }


    /**
     * Figure content of programme pid by file name, returned only once received_flag is 1. A row
     * added by insertRowPicture with flag 0 is not returned until updateReceivedFiguresFlag sets
     * the flag.
     */
    public static String selProgrPicture(long pid, String name) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ");
	ret.append(" postscript_text ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").
	    append(" WHERE ").
	    append("programme_id = ").
	    append(pid).
	    append(" AND ").
	    append("file_name = '").append(escapeQuotes(name)).append("' ").
	    append(" AND ").
	    append("received_flag = 1 ");

	return ret.toString();
    }


    /**
     * Overload taking the proposal code instead of the programme id. Figures are joined to
     * programmes on programme_id, and the code is matched as quoted text.
     */
    public static String selProgrPicture(String pid, String name) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ");
	ret.append(" postscript_text ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").append(",").
	    append(programmesTable.get()).
	    append(" WHERE ").
	    append(figuresTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id").
	    append(" AND ").
	    append(programmesTable.get()).append(".proposal_code = '").
	    append(escapeQuotes(pid)).append("'").
	    append(" AND ").
	    append("file_name = '").append(escapeQuotes(name)).append("' ").
	    append(" AND ").
	    append("received_flag = 1 ");

	return ret.toString();
    }

    /**
     * File names of every received figure of programme pid.
     */
    public static String selReceivedFigures(long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  ");
	ret.append(" file_name ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").
	    append(" WHERE ").
	    append("programme_id = ").
	    append(pid).
	    append(" AND ").
	    append("received_flag = 1 ");

	return ret.toString();
    }


    /**
     * Returns the file name if a figure row exists for programme pid, whether received or not;
     * selReceivedFigures, by contrast, requires received_flag 1.
     */
    public static String selReceivedFigure(long pid, String filename) {
	StringBuffer ret = new 
	    StringBuffer("SELECT");
	ret.append(" file_name ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").
	    append(" WHERE ").
	    append("programme_id = ").
	    append(pid).
	    append(" AND ").
	    append("file_name = ").append("'").append(escapeQuotes(filename)).append("'");

	return ret.toString();
    }

    /**
     * Counts all figure rows of the programme, received or missing; selExpectedFigures reads the
     * programme's attachments column.
     */
    public static String selAttachedFigures(long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT");
	ret.append(" count(*) ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").
	    append(" WHERE ").
	    append("programme_id = ").
	    append(pid);

	return ret.toString();
    }

    /**
     * The by-proposal-code form of selReceivedFigures(long), joining figures to programmes.
     */
    public static String selReceivedFigures(String pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  ");
	ret.append(" file_name ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").append(",").
	    append(programmesTable.get()).
	    append(" WHERE ").
	    append(figuresTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id").
	    append(" AND ").
	    append(programmesTable.get()).append(".proposal_code = '").
	    append(escapeQuotes(pid)).append("'").
	    append(" AND ").
	    append("received_flag = 1 ");

	return ret.toString();
    }


    /**
     * File names whose received_flag is still 0, such as rows added by insertRowPicture that have
     * not yet been flagged received.
     */
    public static String selMissingFigures(long pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  ");
	ret.append(" file_name ");
	ret.append(" FROM ").
	    append(figuresTable.get()).append(" ").
	    append(" WHERE ").
	    append("programme_id = ").
	    append(pid).
	    append(" AND ").
	    append("received_flag = 0 ");

	return ret.toString();
    }

    /**
     * Joins rated, comments, users, referees, programmes and runs. A referee qualifies when its
     * user has a rated row and a comments row for run rid, and its referee row is in the cycle of
     * the run's programme. DISTINCT removes repeats caused by several comments rows.
     */
    public static String selCardReferee(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  DISTINCT ").append(refereesTable.get()).
	    append(".acronym ");
	ret.append("FROM ").
	    append(ratedTable.get()).append(" , ").
	    append(commentsTable.get()).append(" , ").
	    append(usersTable.get()).
	    append(", ").
	    append(refereesTable.get()).
	    append(", ").
	    append(programmesTable.get()).
	    append(", ").
	    append(runsTable.get()).
	    append(" WHERE ");
	ret.append(ratedTable.get()).append(".run_id = ").append(rid).append(" AND ");
	ret.append(programmesTable.get()).
	    append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ");
	ret.append(ratedTable.get()).
	    append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ");
	ret.append(usersTable.get()).
	    append(".id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ");
	ret.append(ratedTable.get()).
	    append(".run_id = ").
	    append(commentsTable.get()).append(".run_id ").
	    append(" AND ").
	    append(commentsTable.get()).
	    append(".user_id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ").
	    append(refereesTable.get()).
	    append(".cycle_id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(usersTable.get()).
	    append(".id = ").
	    append(refereesTable.get()).append(".user_id ");

	return ret.toString();
    }


    /**
     * Like selCardReferee without the comments join and restricted to pr_flag 1, so it yields the
     * acronym of the run's referee flagged primary.
     */
    public static String selPrimaryReferee(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  DISTINCT ").append(refereesTable.get()).
	    append(".acronym ");
	ret.append("FROM ").
	    append(ratedTable.get()).append(" , ").
	    append(usersTable.get()).
	    append(", ").
	    append(refereesTable.get()).
	    append(", ").
	    append(programmesTable.get()).
	    append(", ").
	    append(runsTable.get()).
	    append(" WHERE ");
	ret.append(ratedTable.get()).append(".run_id = ").append(rid).append(" AND  ");
	ret.append(ratedTable.get()).append(".pr_flag = 1 ").
	    append(" AND ");
	ret.append(programmesTable.get()).
	    append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ");
	ret.append(ratedTable.get()).
	    append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ");
	ret.append(usersTable.get()).
	    append(".id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ");
	ret.append(refereesTable.get()).
	    append(".cycle_id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(usersTable.get()).
	    append(".id = ").
	    append(refereesTable.get()).append(".user_id ");

	return ret.toString();
    }


    /**
     * Acronyms of all referees seated on the run's panel and subpanel in its cycle, whether or not
     * they rated the run.
     */
    public static String selSubpanelRefereeAcronym(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(refereesTable.get()).
	    append(".acronym ");
	ret.append("FROM  ").
	    append(refereesTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get()).append(" WHERE ");
	ret.append(runsTable.get()).
	    append(".id = ").append(rid).append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".panel = ").
	    append(refereesTable.get()).append(".panel ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(refereesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".opc_subpanel = ").
	    append(refereesTable.get()).append(".opc_subpanel ");

	return ret.toString();
    }


    /**
     * Start date of the run's schedule entry; DISTINCT gives one row when entries share a date,
     * while differing dates give several rows.
     */
    public static String selDateStart(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(schedRepTable.get()).
	    append(".from_date ");
	ret.append("FROM  ").
	    append(schedRepTable.get()).append(" ").append(" WHERE ");
	ret.append(schedRepTable.get()).
	    append(".run_id = ").append(rid);

	return ret.toString();
    }   

    /**
     * The end-date counterpart of selDateStart.
     */
    public static String selDateEnd(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(schedRepTable.get()).
	    append(".to_date ");
	ret.append("FROM  ").
	    append(schedRepTable.get()).append(" ").append(" WHERE ");
	ret.append(schedRepTable.get()).
	    append(".run_id = ").append(rid);

	return ret.toString();
    }   


    /**
     * Short text of the run's comment card, which has comment_flag 1; report cards with flag 0 are
     * excluded.
     */
    public static String selCommentShort(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(commentsTable.get()).
	    append(".comment_short ");
	ret.append("FROM  ").
	    append(commentsTable.get()).append(" ").append(" WHERE ");
	ret.append(commentsTable.get()).
	    append(".run_id = ").append(rid);
	ret.append(" AND ").
	    append(commentsTable.get()).append(".comment_flag = 1");

	return ret.toString();
    }


    /**
     * Long text of the comment card; updateCommentLong writes it and clears the short text at the
     * same time.
     */
    public static String selCommentLong(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").append(commentsTable.get()).
	    append(".comment_long ");
	ret.append("FROM  ").
	    append(commentsTable.get()).append(" ").append(" WHERE ");
	ret.append(commentsTable.get()).
	    append(".run_id = ").append(rid);
	ret.append(" AND ").
	    append(commentsTable.get()).append(".comment_flag = 1");

	return ret.toString();
    }



    /**
     * Free comment attached to a run in run_comment; insertRunComment creates it and
     * updateRunComment replaces it.
     */
    public static String selRunComment(long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").append(runCommentTable.get()).
	    append(".comment ");
	ret.append("FROM ").
	    append(runCommentTable.get()).append(" ").append(" WHERE ");
	ret.append(runCommentTable.get()).
	    append(".run_id = ").append(rid);

	return ret.toString();
    }



    /**
     * Body of the HTML fragment stored under the quote-escaped keyword.
     */
    public static String selHtlmFragmentText(String keyword) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").append(htmlFragTable.get()).
	    append(".fragment ");
	ret.append("FROM  ").
	    append(htmlFragTable.get()).append(" WHERE ");
	ret.append(htmlFragTable.get()).
	    append(".keyword = '").append(escapeQuotes(keyword)).append("' ");

	return ret.toString();
    }



    /**
     * Title of the same fragment that selHtlmFragmentText reads.
     */
    public static String selHtlmFragmentTitle(String keyword) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").append(htmlFragTable.get()).
	    append(".title ");
	ret.append("FROM  ").
	    append(htmlFragTable.get()).append(" WHERE ");
	ret.append(htmlFragTable.get()).
	    append(".keyword = '").append(escapeQuotes(keyword)).append("' ");

	return ret.toString();
    }

    /**
     * All stored fragment keywords, in no requested order.
     */
    public static String selHtlmFragmentKeywords() {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").append(htmlFragTable.get()).
	    append(".keyword ");
	ret.append("FROM  ").
	    append(htmlFragTable.get());

	return ret.toString();
    }

    /**
     * Union of two acronym sets: referees of cycle cycleId with opc_member 1, and referees sitting
     * on the run's panel in the run's cycle. UNION drops acronyms that appear in both halves, so
     * each appears once.
     */
    public static String selLargeRefAcronym(int cycleId, long rid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT  ").append(refereesTable.get()).
	    append(".acronym ");
	ret.append("FROM  ").
	    append(refereesTable.get()).
	    append(" ").append(" WHERE ");
	ret.append(refereesTable.get()).
	    append(".opc_member = 1 ").append(" AND ");
	ret.append(refereesTable.get()).
	    append(".cycle_id = ").append(cycleId);


	ret.append(" UNION ").
	    append("SELECT DISTINCT ").append(refereesTable.get()).append(".acronym ").
	    append("FROM  ").
	    append(refereesTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get());
	ret.append(" WHERE ").
	    append(runsTable.get()).append(".id = ").append(rid).append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".panel = ").
	    append(refereesTable.get()).append(".panel ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(refereesTable.get()).append(".cycle_id ");

	return ret.toString();
    }

    /**
     * user_id of the referee with the given acronym in the cycle of run rid's programme.
     */
    public static String selRefereeId(long rid, String acronym) {
	StringBuffer ret = new 
	    StringBuffer("SELECT   ").append(refereesTable.get()).
	    append(".user_id ");
	ret.append("FROM  ").
	    append(refereesTable.get()).append(", ").
	    append(runsTable.get()).append(", ").
	    append(programmesTable.get()).append("").
	    append(" WHERE ");
	ret.append(runsTable.get()).
	    append(".id = ").append(rid).append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND  ").append(refereesTable.get()).
	    append(".acronym =  '").append(escapeQuotes(acronym)).append("' ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(refereesTable.get()).append(".cycle_id ");

	return ret.toString();
    }

    /**
     * Acronyms of every referee holding a rated row for run rid, limited to their referee rows of
     * cycle pid.
     */
    public static String selActiveReferee(long rid, int pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT   ").append(refereesTable.get()).
	    append(".acronym ");
	ret.append("FROM ").
	    append(ratedTable.get()).append(" , ").
	    append(refereesTable.get()).append(" ").
	    append(" WHERE ");
	ret.append(ratedTable.get()).
	    append(".run_id = ").append(rid).append(" AND ").
	    append(refereesTable.get()).append(".user_id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(pid);

	return ret.toString();
    }


    /**
     * Clause over referees and cycles: non-empty acronym, the given panel and cycle label, ordered
     * by subpanel and then user_id descending. The caller's FROM must name both tables.
     */
    public static String wcReferees(String panel, String label) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym != ''  ").
	    append(" AND  ").
	    append(refereesTable.get()).append(".panel = '").
	    append(escapeQuotes(panel)).append("' ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(label)).append("' ").
	    append("   order by ").
	    append(refereesTable.get()).append(".opc_subpanel, ").
	    append(refereesTable.get()).append(".user_id desc ");

	return ret.toString();
    }

    /**
     * Non-empty acronyms of one cycle selected by id, with no ordering so that conditions can
     * follow.
     */
    public static String wcRefereesByCycle(int cycleId) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym != ''  ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id =").
	    append(cycleId).append(" ");

	return ret.toString();
    }

    /**
     * Unqualified user_id test ordered by chair descending, so the rows with the largest chair
     * value come first; the caller's table must have both columns.
     */
    public static String wcReferees(long refereeId) {
	StringBuffer ret = new 
	    StringBuffer(" user_id = ").append(refereeId).append(" ").
	    append("ORDER BY chair desc\n");

	return ret.toString();
    }

    /**
     * panel is a single char written between quotes, and subPanel is written as a number. Ordering
     * by chair descending puts the rows with the largest chair value first.
     */
    public static String wcReferees(String name, char panel, int subPanel) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym != '' ").
	    append(" AND  ").
	    append(refereesTable.get()).append(".panel = '").
	    append(panel).append("' ").
	    append(" AND  ").
	    append(refereesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(name)).append("' ").
	    append("ORDER BY chair desc\n");

	return ret.toString();
    }

    /**
     * Selects one referee by quote-escaped acronym in cycle cycleId.
     */
    public static String wcCurrReferee(int cycleId,  String acronym) {

	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym = '").
	    append(escapeQuotes(acronym)).append("' ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(cycleId).append(" ");

	return ret.toString();
    }

    /**
     * wcReferees(name, panel, subPanel) plus opc_member = 1, keeping only those referees.
     */
    public static String wcRefereeOpcMembers(String name, char panel, int subPanel) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym != '' ").
	    append(" AND  ").
	    append(refereesTable.get()).append(".panel = '").
	    append(panel).append("' ").
	    append(" AND ").
	    append(refereesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(name)).append("' ").
	    append(" AND ").
	    append(refereesTable.get()).append(".opc_member = 1 ").
	    append("ORDER BY chair desc\n");

	return ret.toString();
    }


    /**
     * Builds the same text as wcRefereeOpcMembers. cycleId here is a cycle label and is compared
     * with cycles.label.
     */
    public static String wcOpcReferees(String cycleId, char prLabel, int subPanel) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".acronym != '' ").
	    append(" AND  ").
	    append(refereesTable.get()).append(".panel = '").
	    append(prLabel).append("' ").
	    append(" AND ").
	    append(refereesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(cycleId)).append("' ").
	    append(" AND ").
	    append(refereesTable.get()).append(".opc_member = 1 ").
	    append("ORDER BY chair desc\n");
	return ret.toString();
    }

    /**
     * Matches rated rows by integer division of run_id by 10, so run ids 1230 through 1239 all
     * match programmeId 123. It then joins them to referees of cycle pid and lists pr_flag 1 rows
     * first. wcAssignedRefereesTables supplies rated, and the caller's FROM names referees.
     */
    public static String wcAssignedReferees(long programmeId,
							   long pid) {
	StringBuffer ret = new 
	    StringBuffer(ratedTable.get()).append(".run_id/10 = ").
	    append(programmeId).append(" ").
	    append(" AND ").
	    append(refereesTable.get()).append(".user_id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(pid).append(" ").
	    append("ORDER BY ").
	    append(ratedTable.get()).append(".pr_flag desc \n\n");

	return ret.toString();
    }

    /**
     * Comma-led rated table for use with wcAssignedReferees.
     */
    public static String wcAssignedRefereesTables() {
	StringBuffer ret = new 
	    StringBuffer(", ").
	    append(ratedTable.get());


	return ret.toString();
    }

    /**
     * Clause for non-ignored programmes of one panel and cycle label, joined to runs and
     * telescopes. isVlt selects observatory 'P', otherwise 'L'; isGTO selects gto 4, otherwise gto
     * in (0,1,3), so programmes with other gto values never match. The telescope test is appended
     * last. wcProgrammeTableTel adds runs and telescopes, while programmes and cycles must already
     * be in FROM.
     */
    public static String wcProgrammeTel(char panel, String pid,
						  boolean isGTO,
						  boolean isVlt) {
	String telescopeName = null;

	if (isVlt) {
	    telescopeName = new StringBuffer
		(" AND ").append(telescopeTable.get()).append(".observatory = 'P' ").toString();
	} else {
	    telescopeName = new StringBuffer
		(" AND ").append(telescopeTable.get()).append(".observatory = 'L' ").toString();
	}
	StringBuffer ret = new 
	    StringBuffer(programmesTable.get()).append(".panel = '").
	    append(panel).append("' ").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(runsTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").
	    append(runsTable.get()).append(".tel_code = ").
	    append(telescopeTable.get()).append(".code ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(pid)).append("' ");
	if (isGTO) {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".gto = 4 ");
	} else {
	    ret.append(" AND ").
		append(programmesTable.get()).append(".gto in (0,1,3) ");
	}
	ret.append(telescopeName);

	return ret.toString();
    }


    /**
     * Adds runs to a FROM list; the text is identical to wcRunTable.
     */
    public static String wcProgrammeTable() {
	return new StringBuffer(" ,").append(runsTable.get()).toString();
    }

    /**
     * Adds runs and telescopes, both of which wcProgrammeTel refers to.
     */
    public static String wcProgrammeTableTel() {
	return new StringBuffer(" ,").append(runsTable.get()).
	    append(" ,").append(telescopeTable.get()).toString();
    }

    /**
     * Same text as wcProgrammeTable.
     */
    public static String wcRunTable() {
	return new StringBuffer(" ,").append(runsTable.get()).toString();
    }

    /**
     * Non-ignored programmes of one panel and subpanel in the cycle whose label is pid. The inner
     * StringBuffer only yields the text AND <cycles>, which is joined like the other parts.
     */
    public static String wcProgramme(char panel, int subPanel,
				     String pid) {
	StringBuffer ret = new 
	    StringBuffer(programmesTable.get()).append(".panel = '").
	    append(panel).append("' ").
	    append(" AND ").
	    append(programmesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" ").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").

	    append(new StringBuffer(" AND ").append(cyclesTable.get()).
		   toString()).append(".id = ").
	    append(programmesTable.get()).append(".cycle_id ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(pid)).append("' ");

	return ret.toString();
    }



    /**
     * Programmes of cycle pid with gto 4 in which user ref has a proposed row with pi_flag 0,
     * joined to their runs and ordered by programme id. A programme with several runs appears once
     * per run. Pair with wcProgrammeObsRunTable.
     */
    public static String wcProgrammeObsRun(long ref, int pid) {
	StringBuffer ret = new 
	    StringBuffer(programmesTable.get()).append(".id = ").
	    append(proposedTable.get()).append(".programme_id").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(programmesTable.get()).append(".gto = 4").
	    append(" AND ").
	    append(proposedTable.get()).append(".user_id = ").append(ref).
	    append(" AND ").
	    append(proposedTable.get()).append(".pi_flag = 0").
	    append(" AND ").
	    append(runsTable.get()).
	    append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").append(pid).
	    append(" ORDER BY ").
	    append(programmesTable.get()).append(".id ");

	return ret.toString();
    }


    /**
     * Like wcProgrammeObsRun without the gto test. Runs are joined to schedule rows, and pid is
     * compared with the schedule table's period rather than with the programme's cycle.
     */
    public static String wcProgrammeSched(long ref, int pid) {

	StringBuffer ret = new 
	    StringBuffer(programmesTable.get()).append(".id = ").
	    append(proposedTable.get()).append(".programme_id").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(proposedTable.get()).append(".user_id = ").append(ref).
	    append(" AND ").
	    append(proposedTable.get()).append(".pi_flag = 0").
	    append(" AND ").
	    append(runsTable.get()).
	    append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").
	    append(runsTable.get()).append(".id = ").
	    append(schedRepTable.get()).append(".run_id ").
	    append(" AND ").
	    append(schedRepTable.get()).append(".period = ").append(pid).
	    append(" ORDER BY ").
	    append(programmesTable.get()).append(".id ");
	return ret.toString();
    }


    /**
     * Adds rated, programmes and cycles to a FROM list.
     */
    public static String wcRunsRatedTables() {
	return new StringBuffer(" ,").append(ratedTable.get()).
	    append(" ,").
	    append(programmesTable.get()).append(" ,").
	    append(cyclesTable.get()).toString();
    }


    /**
     * FROM additions required by wcProgrammeSched: proposed, runs and the schedule table.
     */
    public static String wcProgrammeSchedTable() {
	return new StringBuffer(" ,").append(proposedTable.get()).
	    append(" ,").
	    append(runsTable.get()).append(" ,").
	    append(schedRepTable.get()).
	    toString();
    }

    /**
     * FROM additions required by wcProgrammeObsRun: proposed and runs.
     */
    public static String wcProgrammeObsRunTable() {
	return new StringBuffer(" ,").append(proposedTable.get()).
	    append(" ,").
	    append(runsTable.get()).
	    toString();
    }

    /**
     * FROM additions for wcRatedRefRuns; the runs table it also names must be the caller's main
     * table.
     */
    public static String wcRatedRefRunsTable() {
	return new StringBuffer(" ,").append(ratedTable.get()).
	    append(" ,").append(programmesTable.get()).toString();
    }

    /**
     * Runs of programme prgmId rated by userId, skipping ignored programmes, ordered by run id.
     */
    public static String wcRatedRefRuns(long prgmId, long userId) {
	StringBuffer ret = new 
	    StringBuffer(ratedTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ").
	    append(runsTable.get()).append(".programme_id = ").
	    append(prgmId).append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(ratedTable.get()).
	    append(".user_id = ").append(userId).
	    append(" ORDER BY ").
	    append(runsTable.get()).append(".id ");

	return ret.toString();
    }

    /**
     * Rated runs of referee ref in the cycle labelled label, on non-ignored programmes only.
     * wcProgrammeCommentRefTable adds runs, rated and referees, so programmes and cycles must come
     * from the caller's FROM.
     */
    public static String wcProgrammeCommentRef(String label, long ref) {
	StringBuffer ret = new 
	    StringBuffer(ratedTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ").
	    append(" AND ").
	    append(cyclesTable.get()).append(".label = ").
	    append("'").append(escapeQuotes(label)).append("'").
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").
	    append(refereesTable.get()).append(".user_id ").
	    append(" AND ").
	    append(refereesTable.get()).append(".cycle_id = ").
	    append(cyclesTable.get()).append(".id ").
	    append(" AND ").
	    append(refereesTable.get()).
	    append(".user_id = ").append(ref);

	return ret.toString();
    }

    /**
     * FROM additions for wcProgrammeCommentRef.
     */
    public static String wcProgrammeCommentRefTable() {
	return new StringBuffer(" ,").append(runsTable.get()).append(" ,").
	    append(ratedTable.get()).
	    append(" ,").append(refereesTable.get()).toString();
    }



    /**
     * Runs of one programme in run id order.
     */
    public static String wcRuns(long pid) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".programme_id = ").
	    append(pid).
	    append(" ORDER BY ").
	    append(runsTable.get()).append(".id ");

	return ret.toString();
    }

    /**
     * Adds programmes to a FROM list.
     */
    public static String wcRunProgrammesTables() {
	return new StringBuffer(" ,").append(programmesTable.get()).
	    toString();
    }


    /**
     * All rated rows of run rid, across every referee of the run.
     */
    public static String wcReportCard(long rid) {
	StringBuffer ret = new 
	    StringBuffer(ratedTable.get()).append(".run_id = ").
	    append(rid).
	    append(" ORDER BY ").
	    append(ratedTable.get()).append(".run_id");
	return ret.toString();
    }


    /**
     * All comments rows of the run, with either comment_flag value.
     */
    public static String wcReportAndCommentCard(long rid) {
	StringBuffer ret = new 
	    StringBuffer(commentsTable.get()).append(".run_id = ").
	    append(rid).
	    append(" ORDER BY ").
	    append(commentsTable.get()).append(".run_id");
	return ret.toString();
    }


    /**
     * Only the comment card rows of the run, those with comment_flag 1.
     */
    public static String wcCommentCard(long rid) {
	StringBuffer ret = new 
	    StringBuffer(commentsTable.get()).append(".run_id = ").
	    append(rid).
	    append(" AND ").
	    append(commentsTable.get()).append(".comment_flag = 1 ");
	return ret.toString();
    }

    /**
     * like '%-' followed by runCode matches run codes that end in a hyphen followed by runCode, so
     * runCode A matches XYZ-A but not XYZ-AB. The other tests fix telescope, cycle, subpanel and
     * panel, the last through category, on non-ignored programmes. Runs and programmes must both
     * be in FROM.
     */
    public static String wcRunCutOff(String category, int subPanel,
				     String code, int cycle, String runCode) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".run_code like '%-").
	    append(escapeQuotes(runCode)).append("'").
	    append(" AND ").
	    append(runsTable.get()).append(".tel_code = '").append(escapeQuotes(code)).
	    append("' AND ").
	    append(programmesTable.get()).append(".cycle_id = ").append(cycle).
	    append(" AND ").
	    append(programmesTable.get()).append(".opc_subpanel = ").append(subPanel).
	    append(" AND ").
	    append(programmesTable.get()).append(".panel = '").append(escapeQuotes(category)).
	    append("' AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND   ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id");

	return ret.toString();
    }


    /**
     * Together with wcAboveRuns, this splits the runs of one telescope, panel, subpanel and cycle
     * with assigned_time above 0 by rank. For rank 5, wcAboveRuns takes ranks up to 5 and this
     * clause takes ranks 6 and above, so every such run falls in exactly one of the two.
     */
    public static String wcBelowRuns(String code, String category, int subPanel,
				     int rank, int pid) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".tel_code = '").
	    append(escapeQuotes(code)).append("' ").
	    append(" AND   ").
	    append(programmesTable.get()).append(".panel = '").
	    append(escapeQuotes(category)).append("' ").append(" AND   ").
	    append(programmesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(pid).append(" AND   ").
	    append(runsTable.get()).append(".assigned_time > 0 ").
	    append(" AND ").append(programmesTable.get()).append(".ignored = 0").
	    append(" AND   ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id").
	    append(" AND   ").
	    append(runsTable.get()).append(".rank > ").
	    append(rank);
	return ret.toString();
    }

    /**
     * The rank <= side of the split described at wcBelowRuns; the same filters apply, written in a
     * different order.
     */
    public static String wcAboveRuns(String code, String category, int subPanel,
				     int rank, int pid) {

	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".tel_code = '").
	    append(escapeQuotes(code)).append("' ").append(" AND   ").
	    append(programmesTable.get()).append(".panel = '").
	    append(escapeQuotes(category)).append("' ").append(" AND   ").
	    append(programmesTable.get()).append(".opc_subpanel = ").
	    append(subPanel).append(" AND   ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(pid).append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND   ").
	    append(runsTable.get()).append(".assigned_time > 0 ").
	    append(" AND   ").
	    append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id").
	    append(" AND   ").
	    append(runsTable.get()).append(".rank <= ").append(rank);

	return ret.toString();
    }

    /**
     * Runs of programme rid that have schedule rows, in run id order; a run with several schedule
     * rows appears once per row.
     */
    public static String wcSchedRuns(long rid) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".programme_id = ").
	    append(rid).
	    append(" AND ").
	    append(runsTable.get()).append(".id = ").
	    append(schedRepTable.get()).append(".run_id").
	    append(" ORDER BY ").
	    append(runsTable.get()).append(".id ");

	return ret.toString();
    }

    /**
     * wcSchedRuns plus published = 1 on the schedule rows.
     */
    public static String wcSchedRunsPublished(long rid) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".programme_id = ").
	    append(rid).
	    append(" AND ").
	    append(runsTable.get()).append(".id = ").
	    append(schedRepTable.get()).append(".run_id").
	    append(" AND ").
	    append(schedRepTable.get()).append(".published = 1").
	    append(" ORDER BY ").
	    append(runsTable.get()).append(".id ");

	return ret.toString();
    }

    /**
     * wcSchedRuns plus published = 0; schedRepSetPublishedFlag moves a row between this clause and
     * the published one.
     */
    public static String wcSchedRunsPrivate(long rid) {
	StringBuffer ret = new 
	    StringBuffer(runsTable.get()).append(".programme_id = ").
	    append(rid).
	    append(" AND ").
	    append(runsTable.get()).append(".id = ").
	    append(schedRepTable.get()).append(".run_id").
	    append(" AND ").
	    append(schedRepTable.get()).append(".published = 0").
	    append(" ORDER BY ").
	    append(runsTable.get()).append(".id ");

	return ret.toString();
    }


    /**
     * Removes every rated row of the run, for all of its referees. The trailing blank lines let
     * further statements follow in the same batch.
     */
    public static String delRated(final long rid) {

	StringBuffer ret = new 
	    StringBuffer("DELETE ").append(" FROM ").append(ratedTable.get()).
	    append(" ").
	    append("WHERE run_id  = ").append(rid).append("\n\n");
	return ret.toString();
    }


    /**
     * Writes the observer name and email on every schedule row of run id, with quotes doubled in
     * both values.
     */
    public static String updateObserver(final String name,
					final String email,
					long id) {

	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(schedRepTable.get()).append("").
	    append(" SET ").
	    append("observer = '").append(escapeQuotes(name)).append("' ").
	    append(", ").
	    append("observerEmail = '").append(escapeQuotes(email)).append("' ").
	    append(" WHERE ").
	    append("run_id  = ").append(id).append(" ");

	return ret.toString();
    }



    /**
     * Puts comment in comment_long and sets comment_short to NULL on the run's comment card rows
     * (flag 1), so a later selCommentShort reads null.
     */
    public static String updateCommentLong(final String comment,
					   long id) {

	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(commentsTable.get()).append("").
	    append(" SET ").
	    append("comment_short = NULL").
	    append(", ").
	    append("comment_long = '").append(escapeQuotes(comment)).append("' ").
	    append(" WHERE ").
	    append("run_id  = ").append(id).
	    append(" AND ").
	    append("comment_flag = 1");

	return ret.toString();
    }


    /**
     * Writes flag into the printed column of programme id.
     */
    public static String updatePrintedFlag(long id, int flag) {
	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(programmesTable.get()).append("").
	    append(" SET ").
	    append("printed = ").append(flag).
	    append(" WHERE ").
	    append("id  = ").append(id);

	return ret.toString();
    }



    /**
     * Creates a comment card row with flag 1 for the user and run comId, giving values only for
     * these three columns.
     */
    public static String insertCommentRow(long userId, long comId) {
	StringBuffer ret = new 
	    StringBuffer("INSERT ").append(commentsTable.get()).append("").
	    append("(user_id, run_id, comment_flag) ").
	    append(" VALUES (").
	    append(userId).append(", ").append(comId).append(", 1) ");

	return ret.toString();
    }




    /**
     * Replaces the run's comment and updates nothing if insertRunComment has not created the row.
     */
    public static String updateRunComment(final String comment,
					  long id) {

	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(runCommentTable.get()).append("").
	    append(" SET ").
	    append("comment = '").append(escapeQuotes(comment)).append("' ").
	    append(" WHERE ").
	    append("run_id  = ").append(id);

	return ret.toString();
    }


    /**
     * Builds an INSERT, not an UPDATE: a new rated row for uid on run rid with pr_flag 0, card_id
     * 0, grade -1, nights 0 and empty text fields. Grade -1 is one of the two values
     * selRunNotRated lists.
     */
    public static String updateActiveReferee(long rid, long uid) {

	StringBuffer ret = new
	    StringBuffer(" INSERT ").
	    append(" INTO ").
	    append(ratedTable.get()).append(" ").
	    append(" (user_id, run_id, pr_flag, card_id, grade, nights, ").
	    append(" strengths, weaknesses, feasibility, overall1, overall2)").
	    append("VALUES (").append(uid).append(", ").append(rid).
	    append(", 0, 0, -1, 0, '', '', '', '', '') ");

	return ret.toString();
    }



    /**
     * The same insert with pr_flag 1, creating the row that selPrimaryReferee and
     * selPrRefereeComment look for.
     */
    public static String updatePrimaryReferee(long rid, long uid) {

	StringBuffer ret = new
	    StringBuffer(" INSERT ").
	    append(" INTO ").
	    append(ratedTable.get()).append(" ").
	    append(" (user_id, run_id, pr_flag, card_id, grade, nights, ").
	    append(" strengths, weaknesses, feasibility, overall1, overall2)").
	    append("VALUES (").append(uid).append(", ").append(rid).
	    append(", 1, 0, -1, 0, '', '', '', '', '') ");

	return ret.toString();
    }


    /**
     * Prepared statement with one ? for postscript_text, which the caller must bind; the file name
     * is inlined, quote-escaped.
     */
    public static String updatePicture(int pid, String name) {
	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(figuresTable.get()).
	    append(" set postscript_text = ? ").
	    append(" WHERE file_name = '").append(escapeQuotes(name)).append("'").
	    append(" AND ").
	    append("programme_id = ").append(pid).append("\n\n");

	return ret.toString();
    }


    /**
     * Marks a figure as received; this is the int form of the long overload further down.
     */
    public static String updateReceivedFiguresFlag(int pid,
						   String name) {
	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(figuresTable.get()).
	    append(" set received_flag = 1 ").
	    append(" WHERE file_name = '").append(escapeQuotes(name)).append("'").
	    append(" AND ").
	    append("programme_id = ").append(pid).append("\n\n");

	return ret.toString();
    }

    /**
     * Reads the attachments column of programme pid.
     */
    public static String selExpectedFigures(int pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT ").
	    append("attachments").append(" FROM ").
	    append(programmesTable.get()).append(" WHERE id = ").
	    append(pid);

	return ret.toString();
    }


    /**
     * Writes condition into accessed_letter for one user and cycle; selAccessedLetterFlag reads it
     * back as a count.
     */
    public static String updateAccessedLetterFlag(long userId, long pid,
						  long condition) {
	StringBuffer ret = new
	    StringBuffer("UPDATE ").append(affiliationsTable.get()).
	    append(" SET ").
	    append("accessed_letter = ").append(condition).
	    append(" WHERE user_id = ").append(userId).append(" AND  ").
	    append(" cycle_id = ").append(pid);

	return ret.toString();
    }


    /**
     * Adds the editComment role alone, with no preceding DELETE, unlike
     * insertCommentCardPermissionFlag.
     */
    public static String  insertWotEditCcFlag(long login) {
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'editComment')");

	return ret.toString();
    }

    /**
     * The editReport counterpart of insertWotEditCcFlag.
     */
    public static String  insertWotEditRcFlag(long login) {
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'editReport')");

	return ret.toString();
    }

    /**
     * Removes every editComment row of the login.
     */
    public static String deleteWotEditCcFlag(long login) {
	StringBuffer ret = new
	    StringBuffer("DELETE ").append(esoUsersRolesTable.get()).
	    append(" WHERE login ='").append(login).
	    append("' AND letters_role = 'editComment'");
	return ret.toString();
    }


    /**
     * Grants all four letter roles as one batch. The DELETE first clears any of the four, then
     * four INSERTs add editReport, viewReport, editComment and viewComment. The login therefore
     * ends with exactly one row of each when the batch completes.
     */
    public static String insertWotPermissionFlag(long login) {
	StringBuffer ret = new
	    StringBuffer("DELETE ").append(esoUsersRolesTable.get()).
	    append(" WHERE  login ='").append(login).
	    append("' AND (letters_role = 'editReport'").
	    append(" OR letters_role = 'viewReport'").
	    append(" OR letters_role = 'editComment'").
	    append(" OR letters_role = 'viewComment')\n");
	ret.append("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'editReport')\n");
	ret.append("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'viewReport')\n");
	ret.append("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'editComment')\n");
	ret.append("INSERT INTO ").append(esoUsersRolesTable.get()).
	    append("(login, letters_role)").
	    append(" VALUES('").append(login).append("', 'viewComment')\n");

	return ret.toString();
    }


    /**
     * Removes every editReport row of the login.
     */
    public static String deleteWotEditRcFlag(long login) {
	StringBuffer ret = new
	    StringBuffer("DELETE ").append(esoUsersRolesTable.get()).
	    append(" WHERE login ='").append(login).
	    append("' AND letters_role = 'editReport'");

	return ret.toString();
    }


    /**
     * Inserts an assignment row for userId on run pid with pr_flag taken from flag and card_id and
     * comment_card_id set to -1. The trailing blank lines let a batch continue.
     */
    public static String insRated(long userId, long pid, int flag,
					    int ccFlag) {

	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(ratedTable.get()).
	    append(" (user_id, run_id, pr_flag, card_id, comment_card_id) ").
	    append("VALUES (").
	    append(userId).append(", ").append(pid).append(", ").
	    append(flag).append(", -1, -1)\n\n");

	return ret.toString();
    }



    /**
     * Moves the primary flag and the comment card in three statements. It clears pr_flag on
     * refOld's rated row, moves refOld's comment card row (flag 1) to refNew, then sets pr_flag on
     * refNew's rated row. prgmId is compared with run_id throughout. The last UPDATE changes
     * nothing unless refNew already has a rated row for the run, for example one created by
     * updateActiveReferee.
     */
    public static String transferRatedFlagCommentRow(long refOld, 
						     long refNew,
						     long prgmId) {

	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(ratedTable.get()).
	    append(" SET ").
	    append("pr_flag = 0 ").
	    append(" WHERE ").
	    append(ratedTable.get()).append(".run_id = ").append(prgmId).
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").append(refOld).
	    append("  \n\n ").

	    append("UPDATE ").append(commentsTable.get()).
	    append(" SET ").
	    append("user_id = ").append(refNew).
	    append(" WHERE ").
	    append(commentsTable.get()).append(".run_id = ").append(prgmId).
	    append(" AND ").
	    append(commentsTable.get()).append(".user_id = ").append(refOld).
	    append(" AND ").
	    append(commentsTable.get()).append(".comment_flag = 1 ").
	    append(" \n\n ").

	    append("UPDATE ").append(ratedTable.get()).
	    append(" SET ").
	    append("pr_flag = 1 ").
	    append(" WHERE ").
	    append(ratedTable.get()).append(".run_id = ").append(prgmId).
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").append(refNew);

	return ret.toString();
    }

    /**
     * Hands the whole assignment from refOld to refNew. It inserts a copy of refOld's rated row
     * under refNew, moves refOld's comments rows, then deletes refOld's rated row. The copy must
     * come before the delete because the INSERT reads the old row; in the reverse order nothing
     * would be inserted.
     */
    public static String transferRatedAndComment(long refOld,
							       long refNew,
							       long prgmId) {
		
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(ratedTable.get()).
	    append(" (user_id, run_id, pr_flag, grade, ").
	    append("nights, card_id, comment_card_id) ").
	    append("SELECT ").append(refNew).
	    append(", ").
	    append("run_id,  pr_flag, grade, nights, card_id, comment_card_id ").
	    append(" FROM ").append(ratedTable.get()).
	    append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
	    append(prgmId).
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").append(refOld).
	    append("  \n\n ").

	    append("UPDATE ").append(commentsTable.get()).
	    append(" SET ").
	    append("user_id = ").append(refNew).
	    append(" WHERE ").
	    append(commentsTable.get()).append(".run_id = ").append(prgmId).
	    append(" AND ").
	    append(commentsTable.get()).append(".user_id = ").append(refOld).
	    append(" \n\n DELETE ").
	    append(ratedTable.get()).append(" WHERE ").
	    append(ratedTable.get()).append(".run_id = ").
	    append(prgmId).
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id = ").append(refOld);

	return ret.toString();
    }


    /**
     * Inserts a received figure whose postscript_text holds the file name itself; insertRowPicture
     * instead starts with empty text and flag 0.
     */
    public static String insertPicture(int pid, String name) {
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(figuresTable.get()).
	    append(" (programme_id, file_name, postscript_text , received_flag) ").
	    append("VALUES (").append(pid).append(",'").append(escapeQuotes(name)).
	    append("','").append(escapeQuotes(name)).
	    append("',1)\n\n");

	return ret.toString();
    }

    /**
     * Builds an UPDATE with one ? for latex_text, so the row from insertLatexSourceRow must
     * already exist.
     */
    public static String insertLatexSource(long pid) {
	StringBuffer ret = new 
	    StringBuffer("UPDATE ").append(latexTable.get()).
	    append(" set latex_text = ? ").
	    append(" WHERE ").
	    append("programme_id = ").append(pid);
	return ret.toString();
    }


    /**
     * Inserts the two values positionally, with no column list: the one named cycle fills the
     * table's first column, and the escaped comment fills the second.
     */
    public static String insertRunComment(final String comment, long cycle) {
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(runCommentTable.get()).append(" values(").
	    append(cycle).append(",'").append(escapeQuotes(comment)).append("')");
	return ret.toString();
    }



    /**
     * Clause selecting a cycle by its quote-escaped label.
     */
    public static String wcCycleLabel(String name) {
	StringBuffer ret = new 
	    StringBuffer(cyclesTable.get()).append(".label = '").
	    append(escapeQuotes(name)).append("' ");

	return ret.toString();
    }

    /**
     * Referees of cycle pid joined to users, ordered by panel, subpanel, chair descending,
     * opc_member descending and then acronym. wcRefUsersListTables adds referees, and users must
     * be the caller's main table.
     */
    public static String wcRefUsersList(int pid) {
	StringBuffer ret = new 
	    StringBuffer(refereesTable.get()).append(".cycle_id = ").append(pid).
	    append(" AND ").
	    append(refereesTable.get()).append(".user_id = ").
	    append(usersTable.get()).append(".id ").
	    append(" ORDER by ").
	    append(refereesTable.get()).append(".panel, ").
	    append(refereesTable.get()).append(".opc_subpanel, ").
	    append(refereesTable.get()).append(".chair DESC, ").
	    append(refereesTable.get()).append(".opc_member DESC, ").
	    append(refereesTable.get()).append(".acronym ");

	return ret.toString();
    }



    public static String wcRefUsersListTables() {
	StringBuffer ret = new 
	    StringBuffer(", ").
	    append(refereesTable.get());


	return ret.toString();
    }

    /**
     * Cycle ids of the referees who rated run pid, limited to rows where the referee's cycle
     * equals the programme's cycle. The result is therefore at most one id, the cycle of the run's
     * programme.
     */
    public static String selCycleFromReportCard(long userId, long pid) {
	StringBuffer ret = new
	    StringBuffer("SELECT DISTINCT  ").
	    append(refereesTable.get()).append(".cycle_id ").
	    append(" FROM ").
	    append(runsTable.get()).append(", ").
	    append(refereesTable.get()).
	    append(", ").append(ratedTable.get()).append(", ").
	    append(programmesTable.get()).append(" WHERE  ").
	    append(refereesTable.get()).append(".user_id = ").
	    append(ratedTable.get()).append(".user_id ").
	    append(" AND ").append(programmesTable.get()).append(".id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").append(ratedTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id ").
	    append(" AND ").append(runsTable.get()).append(".id = ").append(pid).
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").
	    append(refereesTable.get()).append(".cycle_id ");
	return ret.toString();
    }

    /**
     * isCommentCard selects comment_flag 1, otherwise 0, matching selCountCommentCards and
     * selCountReportCards. A card counts as empty when its long text is like '' or converts to
     * null through varchar(1), and its short text is '' or null. Only cards of user ref on runs of
     * cycle pid are counted.
     */
    public static String selCountEmptyCards(long ref,
					    int pid,
					    boolean isCommentCard) {
	int flag = 0;
	if (isCommentCard) {
	    flag = 1;
	}
	StringBuffer ret = new 
	    StringBuffer("SELECT ").
	    append(" count(*) ").
	    append(" FROM ").
	    append(commentsTable.get()).append(",").
	    append(programmesTable.get()).append(",").
	    append(runsTable.get()).
	    append(" WHERE ").
	    append(commentsTable.get()).append(".user_id = ").append(ref).append(" AND ").
	    append(commentsTable.get()).append(".run_id = ").
	    append(runsTable.get()).append(".id").
	    append(" AND ").
	    append(runsTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").append(pid).append(" AND ").
	    append(commentsTable.get()).append(".comment_flag = ").append(flag).append(" AND (").
	    append(commentsTable.get()).
	    append(".comment_long like '' OR convert(varchar(1), ").
	    append(commentsTable.get()).
	    append(".comment_long) = null) AND (").
	    append(commentsTable.get()).append(".comment_short = '' OR  ").
	    append(commentsTable.get()).append(".comment_short = null)");

	return ret.toString();
    }





    /**
     * With isPR true it counts the user's primary rows. With isPR false it counts rows with any
     * grade other than 0, including -1.
     */
    public static String selCountRated(long userId, int pid,
						 boolean isPR) {
	StringBuffer ret = new
	    StringBuffer("SELECT count(*) FROM ").
	    append(ratedTable.get()).append(",").
	    append(programmesTable.get()).append(",").
	    append(runsTable.get()).append(" WHERE ").
	    append(ratedTable.get()).
	    append(".run_id = ").append(runsTable.get()).append(".id").
	    append(" AND ").append(runsTable.get()).
	    append(".programme_id = ").append(programmesTable.get()).append(".id").
	    append(" AND ").append(programmesTable.get()).append(".cycle_id = ").append(pid).
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id=").append(userId);

	if (isPR) {
	    ret = ret.append(" AND ").append(ratedTable.get()).
		append(".pr_flag = 1 ");
	} else {
	    ret = ret.append(" AND ").append(ratedTable.get()).
		append(".grade != 0 ");
	}

	return ret.toString();
    }


    /**
     * pid is compared with run_id: the query counts the user's pr_flag 1 rows on that single run.
     */
    public static String selCountPrimaryRow(long userId, long pid) {

	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) FROM ").
	    append(ratedTable.get()).
	    append(" WHERE ").
	    append(ratedTable.get()).
	    append(".run_id = ").append(pid).
	    append(" AND ").
	    append(ratedTable.get()).append(".user_id=").append(userId).
	    append(" AND ").
	    append(ratedTable.get()).append(".pr_flag = 1 ");
	return ret.toString();
    }

    /**
     * Counts comment cards (flag 1) of the user in cycle pid on non-ignored programmes.
     */
    public static String selCountCommentCards(long userId, int pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) FROM ").
	    append(commentsTable.get()).
	    append(",").
	    append(programmesTable.get()).
	    append(",").
	    append(runsTable.get()).
	    append(" WHERE ").
	    append(commentsTable.get()).
	    append(".run_id = ").append(runsTable.get()).append(".id").
	    append(" AND ").
	    append(runsTable.get()).
	    append(".programme_id = ").
	    append(programmesTable.get()).append(".id").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").append(pid).
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(commentsTable.get()).append(".comment_flag=1").
	    append(" AND ").
	    append(commentsTable.get()).append(".user_id=").append(userId);

	return ret.toString();
    }




    /**
     * The report-card counterpart of selCountCommentCards, counting rows with flag 0.
     */
    public static String selCountReportCards(long userId, int pid) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) FROM ").
	    append(commentsTable.get()).
	    append(",").
	    append(programmesTable.get()).
	    append(",").
	    append(runsTable.get()).
	    append(" WHERE ").
	    append(commentsTable.get()).
	    append(".run_id = ").append(runsTable.get()).append(".id").
	    append(" AND ").
	    append(runsTable.get()).
	    append(".programme_id = ").
	    append(programmesTable.get()).append(".id").
	    append(" AND ").
	    append(programmesTable.get()).append(".cycle_id = ").append(pid).
	    append(" AND ").
	    append(programmesTable.get()).append(".ignored = 0").
	    append(" AND ").
	    append(commentsTable.get()).append(".comment_flag=0").
	    append(" AND ").
	    append(commentsTable.get()).append(".user_id=").append(userId);

	return ret.toString();
    }


    /**
     * Clause over observer and observer_email, each compared with both '' and NULL and joined by
     * OR.
     */
    public static String wcObserverEmpty() {
	return "( observer = '' or observer = NULL  or observer_email = '' or observer_email = NULL ) ";
    }

    /**
     * Writes one affiliation with accessed_letter null. Country code and institution are
     * quote-escaped, while user id, period and cycle id are appended as the getters return them.
     */
    public static String insertAffiliation(final Affiliation aff) {
	StringBuffer ret = new 
	    StringBuffer("INSERT INTO ").append(affiliationsTable.get()).
	    append(" (user_id,period,country_code,affiliation, cycle_id, accessed_letter) ").
	    append("VALUES (").
	    append(aff.getUserId()).append(", ").append(aff.getPeriod()).append(", '").
	    append(escapeQuotes(aff.getCountryCode())).append("', '").
	    append(escapeQuotes(aff.getInstitution())).append("', ").
	    append(aff.getCycleId()).append(", null)\n\n");

	return ret.toString();
    }


    /**
     * Distinct cycle ids of the programmes that own the listed runs; ids is inserted verbatim
     * inside in ( ), for example 101, 102.
     */
    public static String selCyclesFromRun(final String ids) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(programmesTable.get()).
	    append(".cycle_id ").append(" FROM ");
	ret.append(programmesTable.get()).append(", ").
	    append(runsTable.get());
	ret.append(" WHERE ").
	    append(runsTable.get()).append(".programme_id = ").
	    append(programmesTable.get()).append(".id ").
	    append(" AND ").append(runsTable.get()).
	    append(".id in ( ").append(ids).append(") ");

	return ret.toString();
    }


    /**
     * pr_flag values of the user on the listed runs; getting both 0 and 1 means the user is
     * primary on some of those runs but not on all.
     */
    public static String selPrFlagFromRun(final String ids, long userId) {
	StringBuffer ret = new 
	    StringBuffer("SELECT DISTINCT ").append(ratedTable.get()).
	    append(".pr_flag ").append(" FROM ");
	ret.append(ratedTable.get());
	ret.append(" WHERE ").
	    append(ratedTable.get()).append(".run_id in ( ").append(ids).
	    append(") ").append(" AND ").append(ratedTable.get()).
	    append(".user_id = ").append(userId);

	return ret.toString();
    }


    /**
     * Counts the referee's rated rows on the listed runs with pr_flag pr that also have a report
     * card row (flag 0) for the same run and user.
     */
    public static String countRatedCommented(final String ids, long ref, int pr) {
	StringBuffer ret = new 
	    StringBuffer("SELECT count(*) ").append(" FROM ");
	ret.append(ratedTable.get()).append(", ").
	    append(commentsTable.get());
	ret.append(" WHERE ").
	    append(ratedTable.get()).append(".run_id = ").
	    append(commentsTable.get()).append(".run_id ").
	    append(" AND ").append(commentsTable.get()).
	    append(".user_id = ").append(ratedTable.get()).append(".user_id ").
	    append(" AND ").append(commentsTable.get()).
	    append(".comment_flag = 0  ").
	    append(" AND ").append(ratedTable.get()).
	    append(".run_id in ( ").append(ids).append(") ").
	    append(" AND ").append(ratedTable.get()).
	    append(".user_id = ").append(ref).append(" AND ").
	    append(ratedTable.get()).
	    append(".pr_flag  = ").append(pr);

	return ret.toString();
    }

    /**
     * Abstract of the programme that owns run runId, read from latex_source.
     */
    public static String selAbstractFromRunId(long runId) {
	StringBuffer ret = new 
	    StringBuffer("SELECT abstract_text ").
	    append("FROM ").
	    append(runsTable.get()).append(", ").
	    append(latexTable.get()).
	    append(" WHERE ").
	    append(latexTable.get()).append(".programme_id = ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND ").append(runsTable.get()).append(".id=").
	    append(runId);

	return ret.toString();
    }

    /**
     * FROM additions for wcAllWebLettersUsers. Users is not in this list, so it must be the
     * caller's main table.
     */
    public static String wcAllWebLettersUsersTables() {
	StringBuffer ret = new 
	    StringBuffer(" ,").append(schedRepTable.get()).
	    append(" ,").append(runsTable.get()).
	    append(" ,").append(proposedTable.get()).
	    append(" ,").append(programmesTable.get());


	return ret.toString();
    }

    /**
     * Users with pi_flag 0 on programmes that have a published schedule row in the period, one row
     * per matching schedule entry.
     */
    public static String wcAllWebLettersUsers(int period) {
	StringBuffer ret = new 
	    StringBuffer(proposedTable.get()).append(".pi_flag = 0 ").
	    append(" AND  ").append(schedRepTable.get()).
	    append(".period = ").append(period).append(" AND  ").
	    append(schedRepTable.get()).append(".published = 1 ").
	    append(" AND  ").append(schedRepTable.get()).
	    append(".run_id =  ").append(runsTable.get()).
	    append(".id ").
	    append(" AND  ").
	    append(programmesTable.get()).append(".id =  ").
	    append(runsTable.get()).append(".programme_id ").
	    append(" AND  ").
	    append(programmesTable.get()).append(".id =  ").
	    append(proposedTable.get()).append(".programme_id ").
	    append(" AND  ").
	    append(usersTable.get()).append(".id =  ").
	    append(proposedTable.get()).append(".user_id ");


	return ret.toString();
    }


    /**
     * Adds users, proposed and programmes. The cycles table that wcUserCycle also refers to must
     * then be the caller's main table.
     */
    public static String wcUserCycleTables() {
	StringBuffer ret = new 
	    StringBuffer(" ,").append(usersTable.get()).
	    append(" ,").append(proposedTable.get()).
	    append(" ,").append(programmesTable.get());


	return ret.toString();
    }

    /**
     * Non-ignored programmes and their cycles for user uId, reached through proposed.
     */
    public static String wcUserCycle(int uId) {

	StringBuffer ret = new 
	    StringBuffer(usersTable.get()).append(".id = ").
	    append(uId).
	    append(" AND  ").append(usersTable.get()).
	    append(".id =  ").append(proposedTable.get()).
	    append(".user_id ").
	    append(" AND  ").
	    append(programmesTable.get()).append(".id =  ").
	    append(proposedTable.get()).append(".programme_id ").
	    append(" AND  ").
	    append(programmesTable.get()).append(".cycle_id =  ").
	    append(cyclesTable.get()).append(".id ").
	    append(" AND  ").
	    append(programmesTable.get()).append(".ignored =  0");

	return ret.toString();
    }

    /**
     * Sets received_flag 1 on one figure, which moves it from selMissingFigures to
     * selReceivedFigures.
     */
    public static String updateReceivedFiguresFlag(long pid, String name) {
	StringBuffer ret = new StringBuffer("UPDATE ").append(figuresTable.get()).
	    append(" set received_flag = 1 ").
	    append(" WHERE file_name = '").append(escapeQuotes(name)).append("'").
	    append(" AND programme_id = ").append(pid).append("\n\n");
	return ret.toString();
    }

    /**
     * Creates the latex_source row with the abstract, passed through TextUtils.quoteSqlString, and
     * an empty latex_text for insertLatexSource to fill later.
     */
    public static String insertLatexSourceRow(long pid, String abstractText) {
	StringBuffer ret = new StringBuffer("INSERT INTO ").append(latexTable.get()).
	    append(" (programme_id, abstract_text, latex_text) ").
	    append(" VALUES (").append(pid).append(",'").
	    append(TextUtils.quoteSqlString(abstractText)).append("','')");
	return ret.toString();
    }

    /**
     * Prepared UPDATE that binds postscript_text through getQuestionMark; the file name goes
     * through TextUtils.quoteSqlString.
     */
    public static String insertFigureSource(long pid, String fileName) {
	StringBuffer ret = new StringBuffer("UPDATE ").append(figuresTable.get()).
	    append(" set postscript_text = ").append(getQuestionMark()).
	    append(" WHERE programme_id = ").append(pid).
	    append(" AND file_name = '").append(TextUtils.quoteSqlString(fileName)).append("'");
	return ret.toString();
    }

    /**
     * Names the table through getTable() rather than get(). A count of 0 means no row exists yet
     * for this programme and file name.
     */
    public static String countPicture(long pid, String fileName) {
	StringBuffer ret = new StringBuffer("SELECT count(*) FROM ").append(figuresTable.getTable()).
	    append(" WHERE  programme_id = ").append(pid).
	    append("\n AND file_name = '").append(TextUtils.quoteSqlString(fileName)).append("'");
	return ret.toString();
    }

    /**
     * Placeholder figure row with empty postscript text and received_flag 0, later filled by
     * insertFigureSource and flagged by updateReceivedFiguresFlag.
     */
    public static String insertRowPicture(long pid, String fileName) {
	StringBuffer ret = new StringBuffer("INSERT INTO ").append(figuresTable.getTable()).
	    append("\n ( programme_id, file_name,postscript_text, received_flag )\n").
	    append(" \nVALUES ( ").append(pid).append(",'").
	    append(TextUtils.quoteSqlString(fileName)).append("','',0)");
	return ret.toString();
    }

    /**
     * reference_obj is always written as 1. eventDesc goes through TextUtils.quoteSqlString, while
     * the login goes through escapeQuotes.
     */
    public static String insertWriterProposalLogEntry(long summaryId, int historyCategory,
						      String eventDesc, String webUserLogin) {
	// creation_date stores the current time as milliseconds since the epoch, taken from Calendar
	// when the text is built, not when it is executed.
	long creationTime = java.util.Calendar.getInstance().getTimeInMillis();
	StringBuffer ret = new StringBuffer("INSERT INTO ").append(propSummaryLogTable.getTable()).
	    append("\n (summary_id, reference_obj, creation_date, category,event_desc, originator )\n").
	    append(" VALUES ( ").append(summaryId).append(",").append(1).
	    append(",").append(creationTime).append(",").append(historyCategory).
	    append(",'").append(TextUtils.quoteSqlString(eventDesc)).
	    append("','").append(escapeQuotes(webUserLogin)).append("')");
	return ret.toString();
    }

    /**
     * Two statements in one batch, run in this order. The UPDATE first increments keyvalue for the
     * key name held in the local variable, then the SELECT reads it, so the value returned is the
     * incremented one.
     */
    public static String getNewUserId() {
	String esoUsersOldTable = "ESOUSERS";
	StringBuffer ret = new StringBuffer("UPDATE unique_keys ").
	    append("SET keyvalue = keyvalue + 1 ").
	    append("WHERE keyname = '").append(esoUsersOldTable).append("' \n").
	    append("SELECT  keyvalue FROM unique_keys ").
	    append("WHERE keyname = '").append(esoUsersOldTable).append("' ");
	return ret.toString();
    }

    /** Deletes the cached output (PDF, PostScript) of a proposal. */
    public static String deleteProposalOutput(long p_programmeId) {
	// Removes all output rows of the programme, whatever their format.
	StringBuffer stmtDelete = new StringBuffer();
	stmtDelete.append("DELETE ").append(proposalOutputTable.get()).
	    append(" WHERE programme_id = ").append(p_programmeId);
	return stmtDelete.toString();
    }

    /** Selects the LaTeX source of a proposal summary. */
    public static String getLatexSourceCache(long p_summaryId) {
	// Reads the latex_source column of proposal_summary by id, not the separate latex_source
	// table.
	StringBuffer stmtSelect = new StringBuffer();
	stmtSelect.append("SELECT ").append(proposalSummaryTable.get()).append(".latex_source ")
	    .append(" FROM ").append(proposalSummaryTable.get())
	    .append(" WHERE ").append(proposalSummaryTable.get()).append(".id =  ")
	    .append(p_summaryId);
	return stmtSelect.toString();
    }

    /** Selects the file names of the figures of a proposal already received. */
    public static String selAllFigures(long propId) {
	// Built by plain concatenation; DISTINCT collapses repeated file names.
	String qry =  "SELECT DISTINCT  file_name " + " FROM " + figuresTable.get() + " " +
	    " WHERE programme_id = " + propId + " AND received_flag = 1 ";
	return qry;
    }

  /**
   * @param p_programmeId 
   * @return String SQL Statement
   */
  public static String getProposalOut(long p_programmeId) {
    // Reads the data column of the programme's stored output; countProposalOutEntry tells whether
    // a row exists at all.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT ").append(proposalOutputTable.get()).
            append(".data FROM ").append(proposalOutputTable.get()).
            append(" WHERE ").append(proposalOutputTable.get()).append(".programme_id =  ").
            append(p_programmeId);
    return stmtSelect.toString();
  }
  /**
   * @param p_programmeId 
   * @return String SQL Statement
   */
  public static String getProposalOutFormat(long p_programmeId) {
    // Reads the format column of the same output row that getProposalOut reads.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT ").append(proposalOutputTable.get()).
            append(".format FROM ").append(proposalOutputTable.get()).
            append(" WHERE ").append(proposalOutputTable.get()).append(".programme_id =  ").
            append(p_programmeId);
    return stmtSelect.toString();
  }
  /** counting entry in proposal_out table
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String countProposalOutEntry(long p_programmeId) {
    // A count of 0 means no output row is stored for the programme.
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append("SELECT count(*) ")
            .append(" FROM ").append(proposalOutputTable.get())
            .append(" WHERE ").append(proposalOutputTable.get()).
            append(".programme_id =  ").
            append(p_programmeId);
    return stmtSelect.toString();
  }

  /** additional table for wcRunsScheduled
   * @return String SQL Statement
   */
  public static String wcRunsScheduledTables() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" ,").append(programmesTable.get());
    return stmtSelect.toString();
  }
  /** where clause selecting the scheduled runs of a cycle
   * @param p_periodId cycle id
   * @return String SQL Statement
   */
  public static String wcRunsScheduled(int p_periodId) {
    // Only runs whose scheduled value is exactly S, on non-ignored programmes of the cycle.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(runsTable.get()).append(".programme_id = ").
            append(programmesTable.get()).append(".id ")
            .append(" \nAND ").append(runsTable.get()).append(".scheduled = 'S' ")
            .append(" \nAND ").append(programmesTable.get()).
            append(".ignored = 0 ")
            .append(" \nAND ").append(programmesTable.get()).
            append(".cycle_id = ").append(p_periodId);
    return stmtSelect.toString();
  }
  
  /** 
   * @param p_runId
   * @return String SQL Statement
   */
  public static String countSchedRuns(long p_runId) {
    // Counts the schedule rows of one run; more than one means the run has several schedule
    // entries.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT count(*) FROM ").append(schedRepTable.get())
            .append(" WHERE run_id = ")
            .append(p_runId);
    return stmtSelect.toString();
  }
  
  /** call the key procedure returning a new key
   * for the sched report
   * 
   * @return String SQL STatement
   */
  public static String getSchedRepId() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" opc_get_key 'SCHEDREP' ");
    return stmtSelect.toString();
  }
}
