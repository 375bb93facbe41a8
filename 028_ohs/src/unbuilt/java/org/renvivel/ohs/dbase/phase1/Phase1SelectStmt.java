/*
 * Builds SQL text for the proposal, referee, scheduling, figure and user-role tables and returns
 * it as plain strings; nothing here opens a connection or runs a statement. All members are static
 * and read shared DbbSqlTable objects through get() when called, so definePhase1TableDb and
 * definePhase2TableDb, which set database and owner on those objects, can only affect statements
 * built after they run. Three kinds of output exist: complete statements, bare where-clause bodies
 * prefixed wc that carry no WHERE keyword, and table-list fragments ending in Tables that start
 * with a comma for appending to a FROM list. Several builders return multi-statement batches
 * separated only by whitespace, and a few leave the shared placeholder from getQuestionMark for
 * the caller to supply at execution.
 */
package org.renvivel.ohs.dbase.phase1;

import java.util.Calendar;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Affiliation;

/**
 * This Class provide methods for generating  
 * Select statment for A & L database.
 *
 */
public class Phase1SelectStmt {
  protected static final int TRUNCATE_TEXT_LENGTH = 255;
  /* Remplace questionmark ? by another symbol like _**_ */
  private static String QUESTION_MARK = " ? ";
  
  /**
   * Replaces the shared placeholder text that getQuestionMark returns; because the field is
   * static, the change reaches every later call to updatePicture, insertLatexSource,
   * insertFigureSource and updateProposalOutput in the process, while strings already built keep
   * the old text.
   */
  public static void setQuestionMark(String tempQUESTION_MARK) {
    QUESTION_MARK = tempQUESTION_MARK;
  }
  
  /**
   * Returns the current placeholder, " ? " by default, with a space on each side so it can sit
   * between keywords without extra padding; the builders that append it leave the column value out
   * of the text, so the caller has to supply that value when the statement runs.
   */
  public static String getQuestionMark() {
    return QUESTION_MARK;
  }
  //
  // define A & L table names.
  //
  public static DbbSqlTable refStarTable = new DbbSqlTable("reference_stars");
  public static DbbSqlTable runSchedReqTable = new DbbSqlTable("run_sched_requirements");
  public static DbbSqlTable runTimingConstrTable = new DbbSqlTable("run_timing_constraints");
  public static DbbSqlTable runLinksTable = new DbbSqlTable("run_links");
  public static DbbSqlTable instConfTable = new DbbSqlTable("ins_setup");
  /**
   * Not listed in either define method, so its database and owner are never set here;
   * insertWriterProposalLogEntry reads it through getTable() rather than get().
   */
  public static DbbSqlTable propSummaryLogTable = new DbbSqlTable("proposal_log");
  public static String[] USER_ROLE = {"user"};
  /**
   * One row per referee and run; builders read user_id, run_id, pr_flag, grade, nights, conflicts,
   * card_id and comment_card_id from it, and pr_flag = 1 is the primary-referee marker used
   * throughout the class.
   */
  public static final DbbSqlTable ratedTable = new DbbSqlTable("rated");
  public static final DbbSqlTable commentsTable = new DbbSqlTable("comments");
  /**
   * The only table that definePhase2TableDb configures; countObsBlocks and countSchedObsBlocks
   * read it.
   */
  public static final DbbSqlTable obsBlocksTable = new DbbSqlTable("obs_blocks");
  // two tables for the proposal summary cache:
  // the summary itself and its pictures
  public static final DbbSqlTable proposalSummaryTable = new DbbSqlTable("proposal_summary");
  /**
   * Cached pictures keyed by summary_id and picture_name with a status column;
   * selReceivedFiguresInCache, selEmptyFiguresInCache and getFigureBinaryInCache read it, and like
   * proposalSummaryTable it is outside both define methods.
   */
  public static final DbbSqlTable figureSummaryTable = new DbbSqlTable("proposal_pictures");
  public static final DbbSqlTable textFieldsTable = new DbbSqlTable("text_fields");
  public static final DbbSqlTable runCommentTable = new DbbSqlTable("run_comment");
  /**
   * Programmes are joined to runs by matching the run's programme_id to the programme's id in most
   * builders, and the ignored = 0 condition recurs wherever programmes marked as ignored must drop
   * out of counts and lists.
   */
  public static final DbbSqlTable programmesTable = new DbbSqlTable("obs_programmes");
  public static final DbbSqlTable runsTable = new DbbSqlTable("obs_runs"); 
  public static final DbbSqlTable telescopeTable = new DbbSqlTable("opc_telescopes");
  public static final DbbSqlTable instrumentTable = new DbbSqlTable("opc_instruments");
  public static final DbbSqlTable offeredTable = new DbbSqlTable("offered");
  public static final DbbSqlTable usersTable = new DbbSqlTable("eso_users");
  /**
   * Same table name as esoUsersRolesTable but a separate object; only esoUsersRolesTable is in
   * definePhase1TableDb, so this one keeps whatever database and owner it was constructed with.
   * getUserRole, getRoles and deleteRole use this object, the other role builders use
   * esoUsersRolesTable.
   */
  public static final DbbSqlTable usersRolesTable = new DbbSqlTable("eso_users_roles");
  /**
   * Read for the login and password checks in getUserRole and getCountUser; neither define method
   * configures it.
   */
  public static final DbbSqlTable usersViewTable = new DbbSqlTable("users_view");
  /**
   * Rows pair a login string with a letters_role; the role names written and tested in this class
   * are editComment, editReport, viewComment, viewReport and refDdt, plus any value passed to
   * addRole or wcUserRole.
   */
  public static final DbbSqlTable esoUsersRolesTable = new DbbSqlTable("eso_users_roles");
  /**
   * Sched report rows keyed by id and linked to runs through run_id, carrying period, tel, inst,
   * published, from_date and to_date; published = 1 and published = 0 separate the public and
   * private forms of the scheduled-run clauses.
   */
  public static final DbbSqlTable schedRepTable = new DbbSqlTable("sched_rep");
  /* link table between eso_user and obs_progrmmes */
  public static final DbbSqlTable proposedTable = new DbbSqlTable("proposed");
  /**
   * Written by insertProposalOutput and updateProposalOutput, read by getProposalOut and
   * getProposalOutFormat; it is outside both define methods.
   */
  public static final DbbSqlTable proposalOutputTable = new DbbSqlTable("proposalOut");
  public static final DbbSqlTable affiliationsTable = new DbbSqlTable("user_affiliations");
  /* targets linked to obs_runs*/
  public static final DbbSqlTable targetsTable = new DbbSqlTable("targets");
  /* vltiTargets */
  public static final DbbSqlTable vltiTargetsTable = new DbbSqlTable("vlti_targets");
  /*run_vlti_target*/
  public static final DbbSqlTable runTargetsTable = new DbbSqlTable("vlti_target_runs");
  /**
   * received_flag divides its rows: insertRowPicture creates them with 0 and an empty
   * postscript_text, insertPicture and updateReceivedFiguresFlag produce 1, and the select
   * builders filter on that value.
   */
  public static final DbbSqlTable figuresTable = new DbbSqlTable("figures");
  /**
   * Holds abstract_text and latex_text per programme_id; insertLatexSourceRow creates the row and
   * insertLatexSource fills latex_text later. Neither define method configures it.
   */
  public static final DbbSqlTable latexTable = new DbbSqlTable("latex_source");
  public static final DbbSqlTable cutoffTable = new DbbSqlTable("opc_cutoff");
  /**
   * Cycles carry id, label, period and step_id; many builders accept a cycle label and reach the
   * cycle through a join on its id instead of taking the id directly.
   */
  public static final DbbSqlTable cyclesTable = new DbbSqlTable("cycles");
  public static final DbbSqlTable cyclePropertiesTable = new DbbSqlTable("cycle_prop");
  public static final DbbSqlTable stepsTable = new DbbSqlTable("steps");
  public static final DbbSqlTable refereesTable = new DbbSqlTable("referees");
  /**
   * Read only by selRefereeAvgPeriods and not configured by either define method.
   */
  public static final DbbSqlTable refAvgView = new DbbSqlTable("referee_avg");
  
  public static final DbbSqlTable htmlFragTable = new DbbSqlTable("html_fragment");
  /**
   * Built with two constructor arguments unlike every other table here; only selIPVersion reads
   * it, and neither define method touches it.
   */
  public static final DbbSqlTable ipPeriodsTable = new DbbSqlTable("obrep2", "ip_periods");

  /**
   * A single space, so splicing it into a batch adds only a separator, whereas commitTransaction
   * adds a COMMIT keyword padded with spaces on both sides.
   */
  public static final String beginTransaction = " ";
  public static final String commitTransaction = " COMMIT ";

  /**
   * Every member is static, so an instance carries no state of its own.
   */
  public Phase1SelectStmt() {
  }
  /** select all distinct panels
   * @return String
   */
  public static String selProgrammePanels() {
    // panel != ' ' drops rows whose panel is a single blank; DISTINCT with the final ORDER BY
    // yields each remaining panel once, in sorted order.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  panel ")
            .append(" FROM ").append(programmesTable.get())
            .append(" ")
            .append(" WHERE panel != ' ' ")
            .append(" ORDER by panel");
    return stmtSelect.toString();
  }
  /** select all distinct panels of the given periods
   * @param stringBuffer list of periods, "()" for all periods
   * @return String
   */
  public static String selProgrammePanels(String stringBuffer) {
    // Same query as the no-argument form with an optional period filter spliced in before the
    // ORDER BY.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  panel ")
            .append(" FROM ").append(programmesTable.get())
            .append(" ")
            .append(" WHERE panel != ' ' ");
    // The literal "()" is the sentinel for no period filter; any other value is appended verbatim
    // after in, so the caller must pass a parenthesized list such as (75,76), which produces AND
    // <programmes>.period in (75,76).
    if (!stringBuffer.equals("()")) {
      stmtSelect = stmtSelect.append(" AND ").append(programmesTable.get())
                           .append(".period in ").append(stringBuffer);
    }
    // ORDER BY is appended in both branches after the optional filter, so the clause order stays
    // WHERE, filter, ORDER BY.
    return stmtSelect.append(" ORDER by panel").toString();
  }
  /** select all distinct SubPanels
   * @return String
   */
  public static String selAllSubPanels() {
    // Reads the subpanel column of programmes, which is a different column from the opc_subpanel
    // values that selAllOpcSubpanel returns.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  subpanel ")
            .append(" FROM ").append(programmesTable.get())
            .append(" ")
            .append(" WHERE panel != ' ' ")
            .append(" AND subpanel != NULL ")
            .append(" ORDER by subpanel");
    return stmtSelect.toString();
  }
  /** select distinct all different Opc Subpanel.
   * @return String SQL Statement
   */
  public static String selAllOpcSubpanel() {
    // Unlike selAllSubPanels there is no condition on the selected column itself, only the
    // blank-panel filter, so every opc_subpanel value of a programme with a panel appears.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  opc_subpanel ")
            .append(" FROM ").append(programmesTable.get())
            .append(" ")
            .append(" WHERE panel != ' ' ")
            .append(" ORDER by opc_subpanel");
    return stmtSelect.toString();
  }
  /** create SQL Statement to Extract
   * all distinct referee_avg period.
   * @return String SQL Statement
   */
  public static String selRefereeAvgPeriods() {
    StringBuffer stmtSelect = new StringBuffer();
    // The run = run_id/1000000 form names the result column run, and DISTINCT keeps one row per
    // quotient; with an integer run_id, 75012345 and 75098765 both give 75 and produce a single
    // row.
    stmtSelect.append("SELECT DISTINCT run = run_id/1000000 from ")
            .append(refAvgView.get());
    return stmtSelect.toString();
  }
  /** select distinct all different Modes
   * @return String select all instruments Modes.
   */
  public static String selAllModes() {
    StringBuffer stmtSelect = new StringBuffer();
    // Only runs whose id exceeds the fixed threshold 68000000 contribute, and DISTINCT returns
    // each obs_mode once without any ordering.
    stmtSelect.append("SELECT DISTINCT obs_mode from  ")
            .append(runsTable.get())
            .append(" where id > 68000000");
    return stmtSelect.toString();
  }
  /** select distinct all different affiliations
   * @return String SQL Statement
   */
  public static String selAllAffiliations() {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads every affiliation row regardless of user or cycle; only DISTINCT reduces the result to
    // one row per country_code.
    stmtSelect.append("SELECT DISTINCT country_code from ")
            .append(affiliationsTable.get());
    return stmtSelect.toString();
  }
  /** select all cycles in DESC ORDER
   * @return String SQL Statement
   */
  public static String selAllCycles() {
    StringBuffer stmtSelect = new StringBuffer();
    // Descending order puts the highest cycle id first.
    stmtSelect.append("SELECT id ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" ORDER BY id DESC");
    return stmtSelect.toString();
  }
  /* 
   * Select all transactions Cycles labels
   * 
   * @return String SQL Statement
   */
  public static String selAllCyclesLabel() {
    StringBuffer stmtSelect = new StringBuffer();
    // Sorted by label text in descending string order, which is independent of the id order
    // selAllCycles uses.
    stmtSelect.append("SELECT label ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" ORDER BY label DESC");
    return stmtSelect.toString();
  }
  /** define where clause for all transactions Cycles
   * @return String SQL Statement
   */
  public static String wcAllCycles() {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns a clause body, not a statement: it starts with the qualified period column and
    // already ends in ORDER BY, so the caller must place it right after WHERE and append nothing
    // further.
    stmtSelect.append(cyclesTable.get()).append(".period > 0")
            .append(" ORDER BY period DESC, label ASC  ");
    return stmtSelect.toString();
  }
  
  public static String wcAllSteps() {
    StringBuffer stmtSelect = new StringBuffer();
    // Unlike wcAllCycles the text starts with the steps table name itself and carries no condition
    // before its ORDER BY.
    stmtSelect.append(stepsTable.get())
            .append(" ORDER BY id DESC, label ASC  ");
    return stmtSelect.toString();
  }
  /** select all telescope codes
   * @return String SQL Statement
   */
  public static String selAllTelescopes() {
    StringBuffer stmtSelect = new StringBuffer();
    // No DISTINCT and no ORDER BY, so duplicates and row order are whatever the telescope table
    // holds.
    stmtSelect.append("SELECT  code ")
            .append(" FROM ").append(telescopeTable.get());
    return stmtSelect.toString();
  }
  /** select all distinct telescope codes of the runs of a cycle
   * @param p_cycleId 
   * @return String SQL Statement
   */
  public static String selAllCutOffTelescopes(long p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Joins runs to their programmes in one cycle, leaving out ignored programmes, and returns
    // each telescope code once; the cycle id is appended as a number, so 77 yields cycle_id = 77.
    stmtSelect.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ")
            .append(" FROM ").append(runsTable.get())
            .append(", ").append(programmesTable.get())
            .append(" ")
            .append(" WHERE  ").append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ")
            .append(p_cycleId)
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0");
    return stmtSelect.toString();
  }
  /** select all distinct opc subpanel runs Cutoff
   * @param p_cycleID
   * @return String SQL Statement
   */
  public static String selAllCutOffSubPanels(long p_cycleID) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  opc_subpanel ")
            .append(" FROM ").append(cutoffTable.get())
            .append(" ")
            .append(" WHERE opc_subpanel != NULL ");
    return stmtSelect.toString();
  }
  /** select all distinct observatories
   * @return String SQL Statement
   */
  public static String selAllObservatory() {
    StringBuffer stmtSelect = new StringBuffer();
    // One row per observatory value found in the telescope table.
    stmtSelect.append("SELECT DISTINCT  observatory ")
            .append(" FROM ").append(telescopeTable.get());
    return stmtSelect.toString();
  }
  /**
   * These are the tables we want to select from in the ALS database
   */
  public static void definePhase1TableDb(String p_database, String p_owner) {
    // Lists the shared table objects that receive the phase 1 database and owner; tables not in
    // the array, such as obsBlocksTable, latexTable, proposalSummaryTable, usersRolesTable and
    // usersViewTable, are left untouched.
    DbbSqlTable[] tables
            = {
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
              stepsTable,
              refereesTable,
              esoUsersRolesTable,
              schedRepTable,
              /*vlti targets*/
              vltiTargetsTable,
              runTargetsTable,
              offeredTable,
              instrumentTable,
              cyclePropertiesTable
            };
    // Sets both database and owner on each listed object in one pass; calling the method again
    // simply overwrites the previous values on the same shared objects.
    for (int i = 0; i < tables.length; i++) {
      tables[i].setDatabase(p_database);
      tables[i].setOwner(p_owner);
    }
  }
  /** These are the tables we want to select from in the phase 2 database
   * 
   * @param p_database
   * @param p_owner
   */
  public static void definePhase2TableDb(String p_database, String p_owner) {
    // The phase 2 set holds only obsBlocksTable, so the two setup methods configure disjoint
    // groups and may run in either order.
    DbbSqlTable[] tables = {obsBlocksTable
    };
    for (int i = 0; i < tables.length; i++) {
      tables[i].setDatabase(p_database);
      tables[i].setOwner(p_owner);
    }
  }
  /** select distinct periods corresponding to a Label cycle
   * @param p_label String special cycle
   * @return String SQL Statement
   */
  public static final String selPeriodFromCycle(String p_label) {
    StringBuffer stmtSelect = new StringBuffer();
    // The label is placed between single quotes as given; DISTINCT collapses cycles that share the
    // label to one row per period value.
    stmtSelect.append("SELECT DISTINCT  period ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(cyclesTable.get()).append(".label = '")
            .append(p_label)
            .append("' ");
    return stmtSelect.toString();
  }
  /** select distinct cycle_id corresponding to a Label cycle
   * @param label 
   * @return String SQL Statement
   */
  public static final String selCycleIdFromLabel(String label) {
    StringBuffer stmtSelect = new StringBuffer();
    // No DISTINCT here, so every cycle row carrying the label contributes its id and the caller
    // sees all of them.
    stmtSelect.append("SELECT id ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(cyclesTable.get()).append(".label = '")
            .append(label)
            .append("' ");
    return stmtSelect.toString();
  }
  /** select the label of a cycle
   * @param id cycle id
   * @return String SQL Statement
   */
  public static final String selCycleLabel(int id) {
    StringBuffer stmtSelect = new StringBuffer();
    // The int id is appended unquoted, so 12 produces .id = 12.
    stmtSelect.append("SELECT label ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(cyclesTable.get()).append(".id = ")
            .append(id);
    return stmtSelect.toString();
  }
  
  /** select distinct period corresponding to a Cycle Id
   * @param id 
   * @return String SQL Statement
   */
  public static final String selPeriodFromCycleId(int id) {
    StringBuffer stmtSelect = new StringBuffer();
    // DISTINCT over a single id match gives at most one row per distinct period for that cycle id.
    stmtSelect.append("SELECT DISTINCT  period ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(cyclesTable.get()).append(".id = ")
            .append(id);
    return stmtSelect.toString();
  }
  /** select distinct periods starting from a given period
   * @param p_cycleId lowest period
   * @return String SQL Statement
   */
  public static final String selPeriods(int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // The argument is compared with the period column, not the cycle id: passing 75 returns every
    // distinct period from 75 upward, newest first.
    stmtSelect.append("SELECT DISTINCT  period ")
            .append(" FROM ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(cyclesTable.get()).append(".period >= ")
            .append(p_cycleId)
            .append(" ORDER BY period DESC");
    return stmtSelect.toString();
  }
  /** 
   * select all fields necessary processing the rank
   * @param p_period
   * @param p_panel
   * @param p_subPanel
   * @param p_telCode
   * @param p_gtoList list of gto values
   * @return String SQL Statement.
   */
  public static final String selectRunsRankData(int p_period, String p_panel, int p_subPanel, String p_telCode, String p_gtoList) {
    StringBuffer stmtSelect = new StringBuffer();
    // Joins runs to programmes and keeps runs with grade > 0 and assigned_time > 0 for one period,
    // panel and opc_subpanel, skipping ignored programmes. The telescope code goes through LIKE,
    // so a pattern such as '%' matches every telescope, and p_gtoList is appended raw after in, so
    // it must be a parenthesized list like (0,1,3). Rows come back ordered by grade and then by
    // rank, which is the order the rank processing reads them in.
    stmtSelect.append(" SELECT ").append(runsTable.get()).append(".id, ")
            .append(runsTable.get()).append(".programme_id, ")
            .append(runsTable.get()).append(".grade, ")
            .append(runsTable.get()).append(".rank\n")
            .append(" FROM ").append(runsTable.get())
            .append(", ").append(programmesTable.get())
            .append(" WHERE obs_programmes.id = ").append(runsTable.get()).append(".programme_id\n")
            .append(" AND  ").append(programmesTable.get()).append(".period = ").append(p_period)
            .append(" AND  ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("'")
            .append(" AND  ").append(programmesTable.get()).append(".ignored = 0\n")
            .append(" AND  ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_subPanel).append("\n")
            .append(" AND ").append(runsTable.get()).append(".tel_code like '").append(p_telCode).append("'")
            .append(" AND ").append(runsTable.get()).append(".grade > 0\n")
            .append("\n AND ").append(runsTable.get()).append(".assigned_time > 0\n")
            .append(" AND  ").append(programmesTable.get()).append(".gto in ").append(p_gtoList)
            .append("\n ORDER BY ").append(runsTable.get()).append(".grade, ")
            .append(runsTable.get()).append(".rank");
    return stmtSelect.toString();
  }
  /** select the runs of a period, panel and subpanel without grade
   * @param p_period
   * @param p_panel
   * @param p_subPanel
   * @return String SQL STatement
   */
  public static final String selNotRankedRuns(int p_period, String p_panel, int p_subPanel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Complements selectRunsRankData: grade <= 0 picks the runs that query leaves out, here for
    // one period, panel and opc_subpanel of non-ignored programmes, returning run_code with the
    // programme's gto and ordered by gto.
    stmtSelect.append("SELECT ").append(runsTable.get()).append(".run_code, ").append(programmesTable.get()).append(".gto\n")
            .append("FROM ").append(programmesTable.get()).append(", ").append(runsTable.get())
            .append(" WHERE ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("'")
            .append(" AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_subPanel).append("\n")
            .append(" AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0 \n")
            .append("\n AND ").append(runsTable.get()).append(".grade <= 0 \n")
            .append("AND ").append(programmesTable.get()).append(".period = ").append(p_period).append("\n")
            .append("ORDER BY ").append(programmesTable.get()).append(".gto");
    return stmtSelect.toString();
  }
  /** select distinct scheduled from runTable
   * @return String SQL Statement
   */
  public static final String selScheduled() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  scheduled ")
            .append(" FROM ").append(runsTable.get())
            .append(" ").append(" WHERE ")
            .append(" scheduled != null");
    return stmtSelect.toString();
  }
  /** check the value of Accessed letter before displaying proposal for
   * the current user.
   * @param p_userId
   * @param p_labelId cycle id
   * @return String SQL Statement
   */
  public static String selAccessedLetterFlag(long p_userId, long p_labelId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the affiliation rows for one user and cycle under the accessed_letter condition, so a
    // count above zero is the positive answer; updateAccessedLetterFlag writes the same column for
    // the same user and cycle pair.
    stmtSelect.append("SELECT count(*) from ").append(affiliationsTable.get())
            .append(" WHERE user_id = ").append(p_userId)
            .append(" AND   cycle_id = ").append(p_labelId)
            .append(" AND   accessed_letter != NULL");
    return stmtSelect.toString();
  }
  /** check the value of a flag indicating if a user is
   * entitled to edit comment cards.
   * @param p_login
   * @return String SQL Statement
   */
  public static String selWotEditCcFlag(long p_login) {
    StringBuffer stmtSelect = new StringBuffer();
    // The numeric login is wrapped in quotes and so compared as text such as '1234'; a count of
    // one or more means the editComment role row exists, and insertWotEditCcFlag and
    // deleteWotEditCcFlag add and remove that same row.
    stmtSelect.append("SELECT count(*) from ").append(esoUsersRolesTable.get())
            .append(" WHERE login = '").append(p_login)
            .append("' AND   letters_role = 'editComment'");
    return stmtSelect.toString();
  }
  /** select the cutoff value for a category, opc subpanel
   * and telescope code
   * @param p_cutOffCat
   * @param p_cutOffOpcSubpanel
   * @param p_cutOffTel
   * @return String SQL Statement
   */
  public static String selCutoffValues(String p_cutOffCat, int p_cutOffOpcSubpanel, String p_cutOffTel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Matches category, opc_subpanel and the telescope column named code in the cutoff table;
    // selCutOffTelPanSubPan builds the same three-way filter with a panel value placed in
    // category.
    stmtSelect.append("SELECT ").append(cutoffTable.get()).append(".cutoff FROM ").
            append(cutoffTable.get())
            .append(" WHERE ").append(cutoffTable.get()).append(".category = '").append(p_cutOffCat).append("'")
            .append(" AND ").append(cutoffTable.get()).append(".opc_subpanel = ").append(p_cutOffOpcSubpanel).append("\n")
            .append(" AND ").append(cutoffTable.get()).append(".code = '").append(p_cutOffTel).append("' ");
    return stmtSelect.toString();
  }
  /** Check the value of a flag indicating if a user
   * is entitled to edit report cards.
   * @param p_login
   * @return Sting SQL Statement
   */
  public static String selWotEditRcFlag(long p_login) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same shape as selWotEditCcFlag for the editReport role, which insertWotEditRcFlag and
    // deleteWotEditRcFlag write and remove.
    stmtSelect.append("SELECT count(*) from ").append(esoUsersRolesTable.get())
            .append(" WHERE login = '").append(p_login)
            .append("' AND   letters_role = 'editReport'");
    return stmtSelect.toString();
  }
  //
  //IMPORTANT: Since "referees" table now holds ALL non-dummy ESO users,
  //even if they don't have panels and sub-panels, we shall ignore users
  //who have to panel attributed.
  //
  /** select all distinct panel
   * @param p_cycleId Transaction Id
   * @return String ALS SQL Statement
   */
  public static String selAllPanels(int p_cycleId) {
    // Reads panels from referees, not programmes, for one cycle; per the note above, the
    // blank-panel and opc_subpanel conditions are what leave out referee rows that have no panel
    // assignment.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".panel ")
            .append(" FROM ").append(refereesTable.get())
            .append(" WHERE ").append(refereesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ")
            .append(" ORDER by ").append(refereesTable.get()).append(".panel");
    return stmtSelect.toString();
  }
  
  /** select all cycle description's steps
   *@return String ALS SQL Statement
   */
  public static String selAllCycleSteps() {
    // Lists step labels in id order; getStepId maps a label back to the id that updateCycleStep
    // needs.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT  ")
            .append(stepsTable.get()).append(".label ")
            .append(" FROM ").append(stepsTable.get())
            .append(" ORDER BY id");
    return stmtSelect.toString();
  }
  /** get Id of Cycle Steps
   * @param p_step
   * @return String ALS SQL Statement
   */
  public static String getStepId(String p_step) {
    StringBuffer stmtSelect = new StringBuffer();
    // An unknown label yields no row, so the caller gets no id to pass on to updateCycleStep.
    stmtSelect.append("SELECT  ").append(stepsTable.get()).append(".id ")
            .append(" FROM ").append(stepsTable.get())
            .append(" WHERE label= '").append(p_step).append("'");
    return stmtSelect.toString();
  }
  
  /** set the step of a cycle
   * @param p_cycleLabel
   * @param p_stepId
   * @return String SQL Statement
   */
  public static String updateCycleStep(String p_cycleLabel, int p_stepId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Updates every cycle row carrying the label; with a step id of 3 all of them get step_id = 3.
    stmtSelect.append("UPDATE  ").append(cyclesTable.get())
            .append(" SET step_id = ").append(p_stepId)
            .append(" WHERE label= '").append(p_cycleLabel).append("'");
    return stmtSelect.toString();
  }
  
  /** select all distinct panel depending cycle label
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selAllPanels(String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same filter as the int overload, but the cycle is located by label through a join on the
    // referee's cycle_id equal to the cycle's id.
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".panel ")
            .append(" FROM ").append(refereesTable.get()).append(", ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ")
            .append("\n AND ").append(cyclesTable.get()).append(".label =  '").append(p_cycleLabel).append("' ")
            .append(" ORDER by ").append(refereesTable.get()).append(".panel");
    return stmtSelect.toString();
  }
  /** select all subpanel depending cycle label
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selAllSubPanels(String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads programmes rather than referees and joins cycles by id so that a label can be given
    // instead of a cycle id.
    stmtSelect.append("SELECT DISTINCT  ").append(programmesTable.get()).append(".subpanel ")
            .append(" FROM ").append(programmesTable.get()).append(", ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(programmesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(programmesTable.get()).append(".subpanel != NULL ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(cyclesTable.get()).append(".label =  '").append(p_cycleLabel).append("' ")
            .append(" ORDER by ").append(programmesTable.get()).append(".subpanel");
    return stmtSelect.toString();
  }
  
  /** select the url of a telescope
   * @param p_code telescope code
   * @return String SQL Statement
   */
  public static String selTelescopeUrl(String p_code) {
    StringBuffer stmtSelect = new StringBuffer();
    // Looks up the url by exact telescope code; an unknown code yields no row.
    stmtSelect.append("SELECT url ")
            .append(" FROM ").append(telescopeTable.get())
            .append(" WHERE code = '").append(p_code).append("'");
    return stmtSelect.toString();
  }
  
  /** select the url of an instrument
   * @param p_code instrument code
   * @return String SQL Statement
   */
  public static String selInstrumentUrl(String p_code) {
    StringBuffer stmtSelect = new StringBuffer();
    // DISTINCT collapses repeated url values when an instrument code appears on several rows.
    stmtSelect.append("SELECT DISTINCT url ")
            .append(" FROM ").append(instrumentTable.get())
            .append(" WHERE code = '").append(p_code).append("'");
    return stmtSelect.toString();
  }
  
  /** select all distinct opcsubpanel of the programmes depending cycle Id
   * @param p_cyclId
   * @return String SQL Statement
   */
  public static String selOpcSubpanelsFromProgrammes(int p_cyclId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the programmes of the cycle, whereas selAllOpcSubpanels reads referees; no ORDER BY is
    // applied here.
    stmtSelect.append("SELECT DISTINCT  ").append(programmesTable.get()).append(".opc_subpanel ")
            .append(" FROM ").append(programmesTable.get()).append(" ")
            .append(" WHERE ").append(programmesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(p_cyclId)
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel != NULL ");
    return stmtSelect.toString();
  }
  /** select all distinct opc subpanel depending cycle Id
   * @param p_cyclId
   * @return String SQL Statement
   */
  public static String selAllOpcSubpanels(int p_cyclId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Referee-based list of opc_subpanel values for one cycle id, sorted, with the same
    // blank-panel filter as selAllPanels.
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_cyclId)
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ")
            .append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");
    return stmtSelect.toString();
  }
  /** select all distinct opc subpanel depending cycle label AND panel
   * @param p_panel
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selOpcSubpanels(String p_panel, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Unlike selAllOpcSubpanels the panel must equal the given value instead of merely being
    // non-blank, and the cycle comes in as a label.
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
            .append(" FROM ").append(refereesTable.get()).append(", ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ")
            .append("\n AND ").append(cyclesTable.get()).append(".label =  '").append(p_cycleLabel).append("' ")
            .append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");
    return stmtSelect.toString();
  }
  /** select all distinct opc subpanel depending cycle label
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selAllOpcSubpanels(String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Label-based twin of the int overload, reaching the cycle through the join on cycle id.
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
            .append(" FROM ").append(refereesTable.get()).append(", ").append(cyclesTable.get())
            .append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".panel != ' ' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel != NULL ")
            .append("\n AND ").append(cyclesTable.get()).append(".label =  '").append(p_cycleLabel).append("' ")
            .append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");
    return stmtSelect.toString();
  }
  /** select distinct number of proposals attributed to the current user
   * all transaction type theoretical and sched
   * @param p_userId
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selCountProposals(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts distinct proposalID values across a six-table join: the user's referee row for the
    // labelled cycle, that user's rated rows, their runs, non-ignored programmes of the same
    // cycle, and the telescopes of those runs. The telescope join adds no filter here but lets the
    // variants below append an observatory condition. The text ends inside the WHERE list with no
    // ORDER BY, which is what lets those variants append AND clauses.
    stmtSelect.append("SELECT count(distinct ").append(programmesTable.get()).append(".proposalID)")
            .append(" FROM ").append(programmesTable.get()).append(",")
            .append(ratedTable.get()).append(" , ").append(cyclesTable.get()).append(" , ")
            .append(runsTable.get()).append(", ").append(refereesTable.get()).append(", ")
            .append(telescopeTable.get())
            .append("  WHERE ").append(refereesTable.get()).append(".user_id = ").append(p_userId).append(" ")
            .append(" AND  ").append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append(" AND  ").append(telescopeTable.get()).append(".code = ")
            .append(runsTable.get()).append(".tel_code ")
            .append(" AND  ").append(ratedTable.get()).append(".user_id = ").append(refereesTable.get()).append(".user_id ")
            .append(" AND  ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append(" AND  ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append(" AND  ").append(programmesTable.get()).append(".ignored = 0 ")
            .append(" AND  ").append(programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append(" AND  ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel).append("' ");
    return (stmtSelect.toString());
  }
  /** select distinct Primary Referee Comment
   * @param p_runId
   * @return String ALS SQL Statements
   */
  public static String selPrRefereeComment(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the user_id of the rated rows flagged pr_flag = 1 for the run; setPrimaryRef is the
    // builder that moves this flag from one referee to another.
    stmtSelect.append("SELECT  ").append(ratedTable.get()).append(".user_id")
            .append(" FROM ").append(ratedTable.get())
            .append("  WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append(" AND    ").append(ratedTable.get()).append(".pr_flag = 1 ");
    return (stmtSelect.toString());
  }
  /** select the number of runs that have been ACCEPTED
      * by Schedule
      * @param p_progId 
      * @return String ALS SQL Statement
      */
  public static String selAcceptedRuns(long p_progId) {
    StringBuffer stmtSelect = new StringBuffer();
    // status '+' counts accepted runs of the programme; selRejectedRuns counts '-' on the same
    // column.
    stmtSelect.append("SELECT count(*) FROM ").append(runsTable.get())
            .append(" WHERE programme_id = ").append(p_progId).append(" AND status = '+'");
    return (stmtSelect.toString());
  }
  /** select the number of runs that have been rejected by Schedule
    * @param p_progId
    * @return String ALS SQL STatement
    */
  public static String selRejectedRuns(long p_progId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Mirror of selAcceptedRuns for status '-'.
    stmtSelect.append("SELECT count(*) FROM ").append(runsTable.get())
            .append(" WHERE programme_id = ").append(p_progId).append(" AND status = '-'");
    return (stmtSelect.toString());
  }
  /** select distinct number of proposals attributed to the current user
   * all transaction type theoretical and sched
   * observatory P
   * @param p_userId
   * @param p_cycleLabel
   * @return Stingr ALS SQL Statement
   */
  public static String selCountProposalsVlt(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Appends to the finished selCountProposals text, which works only because that statement ends
    // with a WHERE condition; adding an ORDER BY or GROUP BY to the base would break this and the
    // other variants.
    stmtSelect.append(selCountProposals(p_userId, p_cycleLabel))
            .append(" AND  ").append(telescopeTable.get()).append(".observatory = 'P' ");
    return (stmtSelect.toString());
  }
  /** select distinct number of proposals attributed to the current user for
   * La Silla
   * @param p_userId
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String selCountProposalsL(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same append as the P variant with observatory 'L'.
    stmtSelect.append(selCountProposals(p_userId, p_cycleLabel))
            .append(" AND  ").append(telescopeTable.get()).append(".observatory = 'L' ");
    return (stmtSelect.toString());
  }
  /** select distinct number of proposals the user has rated
   * as primary referee
   * @param p_userId
   * @param p_cycleLabel
   * @return String SQL Statements
   */
  public static String selPrCountProposals(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Appending pr_flag = 1 restricts the count to programmes where the user holds a rated row as
    // primary referee.
    stmtSelect.append(selCountProposals(p_userId, p_cycleLabel))
            .append(" AND  ").append(ratedTable.get()).append(".pr_flag = 1 ");
    return (stmtSelect.toString());
  }
  /** select distinct number of proposals the user has rated
   * as primary referee, observatory P
   * @param p_userId
   * @param p_cycleLabel
   * @return String SQL Statements
   */
  public static String selPrCountProposalsVlt(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Two levels of appending: the base count, then observatory 'P' from selCountProposalsVlt,
    // then the pr_flag condition.
    stmtSelect.append(selCountProposalsVlt(p_userId, p_cycleLabel))
            .append(" AND  ").append(ratedTable.get()).append(".pr_flag = 1 ");
    return (stmtSelect.toString());
  }
  /** select distinct number of proposals the user has rated
   * as primary referee La Silla
   * @param p_userId
   * @param p_cycleLabel
   * @return String SQL Statements
   */
  public static String selPrCountProposalsL(long p_userId, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Two levels of appending as in selPrCountProposalsVlt, with observatory 'L'.
    stmtSelect.append(selCountProposalsL(p_userId, p_cycleLabel))
            .append(" AND  ").append(ratedTable.get()).append(".pr_flag = 1 ");
    return (stmtSelect.toString());
  }
  /** count the referees of the panel and subpanel of a programme
   * who are also proposers of that programme
   * @param p_programmeId
   * @param p_subPanel
   * @return String SQL STatements
   */
  public static String selCountReferProposal(long p_programmeId, int p_subPanel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts referees of the given opc_subpanel who share the programme's panel and cycle and also
    // appear in proposed for that programme; a nonzero result means some such referee is on the
    // proposal. The subpanel comes from the argument, not from the programme row.
    stmtSelect.append(" select count(").append(refereesTable.get()).append(".user_id)")
            .append(" from ").append(programmesTable.get()).append(",")
            .append(refereesTable.get()).append(",")
            .append(proposedTable.get())
            .append(" where ").append(programmesTable.get()).append(".id = ").append(p_programmeId)
            .append("\n AND ").append(proposedTable.get()).append(".programme_id = ")
            .append(programmesTable.get()).append(".id ")
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ")
            .append(refereesTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".panel = ")
            .append(programmesTable.get()).append(".panel ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ")
            .append(programmesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel = ")
            .append(p_subPanel);
    return stmtSelect.toString();
  }
  /** get acronym from the referees table for the same
   * cycle Id for a Different user from user Id
   * accept the same acronym and a single cycle Id
   * @param p_cycleId
   * @param p_userId
   * @param p_acronym
   * @return String SQL Statement
   */
  public static String selAcronymOtherUser(int p_cycleId, long p_userId, String p_acronym) {
    StringBuffer stmtSelect = new StringBuffer();
    // Any returned row means another user already holds the acronym in that cycle, because the
    // caller's own referee rows are excluded by the user_id inequality.
    stmtSelect.append("SELECT  ").append(refereesTable.get()).append(".acronym  ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".user_id != ").append(p_userId)
            .append("\n AND ").append(refereesTable.get()).append(".acronym = '")
            .append(p_acronym).append("' ");
    return stmtSelect.toString();
  }
  /** move the rated entries of a cycle from the old user to the new user
   * @param p_oldUserId 
   * @param p_newUserId 
   * @param p_cycleId 
   * @return String ALS SQL Statement
   */
  public static String moveRatedAll(long p_oldUserId, long p_newUserId, int p_cycleId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Uses the UPDATE ... FROM join form to reach the cycle through runs and programmes, so only
    // rated rows of runs whose programme belongs to the cycle change. For old user 12, new user 34
    // and cycle 5, user 12's rated rows on cycle-5 programmes switch to 34, while rows in other
    // cycles keep 12.
    stmtUpdate.append("UPDATE ").append(ratedTable.get())
            .append(" SET  ").append(ratedTable.get()).append(".user_id =  ").append(p_newUserId)
            .append(" FROM ").append(ratedTable.get()).append(", ").append(runsTable.get()).append(", ").append(programmesTable.get())
            .append(" WHERE ").append(programmesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append(" ")
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(p_oldUserId)
            .append(" ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ");
    return stmtUpdate.toString();
  }
  /** select the cut of value depending: telescope, panel and subpanel
   * the table converted is cutoff table
   * @param p_telCode
   * @param p_panel
   * @param p_cutOffOpcSubpanel
   * @return String SQL STatement
   */
  public static String selCutOffTelPanSubPan(String p_telCode, String p_panel, int p_cutOffOpcSubpanel) {
    StringBuffer stmtSelect = new StringBuffer();
    // The panel value is compared against the category column, giving the same filter as
    // selCutoffValues with its arguments in a different order.
    stmtSelect.append("SELECT  cutoff ")
            .append(" FROM ").append(cutoffTable.get())
            .append(" ")
            .append(" WHERE category = '").append(p_panel).append("' ")
            .append(" AND opc_subpanel = ").append(p_cutOffOpcSubpanel)
            .append(" AND code = '").append(p_telCode).append("' ");
    return stmtSelect.toString();
  }
  /** select the user ids from p_fromId (included)
   * to p_toId (excluded)
   * @param p_fromId
   * @param p_toId
   * @return String SQL Statement
   */
  public static String selUsersIds(int p_fromId, int p_toId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Half-open range ordered by id: 1000 and 2000 give ids 1000 to 1999, equal bounds give no
    // rows, and consecutive calls such as (0,1000) then (1000,2000) cover the users table without
    // overlap.
    stmtSelect.append("SELECT id ")
            .append(" FROM ").append(usersTable.get())
            .append(" ")
            .append(" WHERE  id >= ").append(p_fromId)
            .append(" AND  id < ").append(p_toId)
            .append(" ORDER BY id ");
    return stmtSelect.toString();
  }
  /** get all differents panel
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String selAllCutOffPanels(long p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT DISTINCT panel ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE cycle_id = NULL ");
    return stmtSelect.toString();
  }
  /** define the where clause selecting the referees of a cycle
   * @param p_cycleID
   * @return String SQL Statement
   */
  public static String wcAllPanels(long p_cycleID) {
    StringBuffer stmtSelect = new StringBuffer();
    // Bare condition for a caller whose FROM already lists the referees table.
    stmtSelect.append(refereesTable.get()).append(".cycle_id = ").append(p_cycleID);
    return stmtSelect.toString();
  }
  /** where clause selecting the pi(s) considering also
   * the co-i(s) of a programme
   * @param p_programmeId
   * @return String where clause
   */
  public static String wcUsersFormPropIds(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Clause body needing both proposed and users in the caller's FROM; wcUsersFormPropIdsTable
    // supplies the proposed part. Ordering by pi_flag ascending puts pi_flag = 0 rows first, the
    // rows wcPIFormPropIds keeps on their own. The trailing ORDER BY means nothing can be appended
    // after this clause.
    stmtSelect.append(proposedTable.get()).append(".programme_id = ").append(p_programmeId)
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(usersTable.get()).append(".id ")
            .append(" ORDER BY pi_flag ");
    return stmtSelect.toString();
  }
  /** where clause selecting the pi (s) without Co-i(s)
   * @param p_programmeId
   * @return String where clause
   */
  public static String wcPIFormPropIds(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same join as wcUsersFormPropIds, limited to pi_flag = 0 and without ORDER BY, so a caller
    // may still append further conditions.
    stmtSelect.append(proposedTable.get()).append(".programme_id = ").append(p_programmeId)
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(usersTable.get()).append(".id ")
            .append(" AND pi_flag = 0 ");
    return stmtSelect.toString();
  }
  /** get the additional table for the where clauses above
   * @return String table list
   */
  public static String wcUsersFormPropIdsTable() {
    StringBuffer stmtSelect = new StringBuffer();
    // Starts with a comma so it can follow the caller's existing FROM table directly, adding
    // proposed for the two clauses above.
    stmtSelect.append(", ").append(proposedTable.get());
    return stmtSelect.toString();
  }
  
  /** select the id of a user
   * @param p_currUser
   * @return String SQL Statement
   */
  public static String selUser(int p_currUser) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the id back when the user exists, so an empty result means no such user; the ORDER
    // BY has no effect on the single possible row.
    stmtSelect.append("SELECT id ")
            .append(" FROM ").append(usersTable.get())
            .append(" ")
            .append(" WHERE  id = ").append(p_currUser)
            .append(" ORDER BY id ");
    return stmtSelect.toString();
  }
  /** select all distinct telescopes codes table runs
   * using observatory as parameter VLT or La Silla
   * @param p_periods
   * @param p_observatory
   * @return String SQL Statement
   */
  public static final String selAllTelList(String p_periods, String p_observatory) {
    StringBuffer stmtSelect = new StringBuffer();
    // Each of the two filters is skipped when its argument is the "()" sentinel; otherwise the
    // string is appended after in as given, so observatory values arrive quoted, for example
    // ('P','L'), while periods arrive as numbers, for example (75,76).
    stmtSelect.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ").append(telescopeTable.get())
            .append(" , ").append(programmesTable.get()).append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(runsTable.get()).append(".tel_code = ").append(telescopeTable.get())
            .append(".code ");
    if (!p_observatory.equals("()")) {
      stmtSelect.append(" AND ").append(telescopeTable.get()).append(".observatory in ")
              .append(p_observatory);
    }
    if (!p_periods.equals("()")) {
      stmtSelect.append(" AND ").append(programmesTable.get()).append(".period in ")
              .append(p_periods);
    }
    return (stmtSelect.toString());
  }
  
  /** select all distinct telescope codes of the runs of the given periods
   * @param p_periods list of periods, "()" for all periods
   * @return String SQL Statement
   */
  public static final String selAllTelInRun(String p_periods) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same join without the telescope table, with only the period list and its "()" sentinel; the
    // empty string appended after the programmes table adds nothing.
    stmtSelect.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ");
    if (!p_periods.equals("()")) {
      stmtSelect.append(" AND ").append(programmesTable.get()).append(".period in ")
              .append(p_periods);
    }
    return (stmtSelect.toString());
  }
  
  /** select all distinct telescope codes of the runs of one period
   * @param p_period
   * @return String SQL Statement
   */
  public static final String selAllTelInRun(int p_period) {
    StringBuffer stmtSelect = new StringBuffer();
    // Single-period form of the list overload: no sentinel check, the int is compared with = so 75
    // yields period = 75.
    stmtSelect.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".period = ").append(p_period);
    return (stmtSelect.toString());
  }
  
  /** select all distinct instrument codes for the given periods
   * and telescope codes
   * @param p_periods list of periods, "()" for all periods
   * @param p_telCode list of telescope codes, "()" for all telescopes
   * @return String SQL Statement
   */
  public static String selAllInstrsTelList(String p_periods, String p_telCode) {
    StringBuffer stmtSelect = new StringBuffer();
    // The unqualified tel_code filter is applied when its list is not "()" and must then be a
    // parenthesized list of quoted codes. The two filters are independent, so "()" for both
    // returns every instrument code of every run that has a programme.
    stmtSelect.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ");
    if (!p_telCode.equals("()")) {
      stmtSelect.append(" AND tel_code in ").append(p_telCode).append(" ");
    }
    if (!p_periods.equals("()")) {
      stmtSelect.append(" AND ").append(programmesTable.get()).append(".period in ")
              .append(p_periods);
    }
    return (stmtSelect.toString());
  }
  
  /** get Instruments for p_periods and p_telCode
   * @param p_periods list of periods, "()" for all periods
   * @param p_telCode
   * @return String SQL Statement
   */
  public static String selAllInstrs(String p_periods, String p_telCode) {
    StringBuffer stmtSelect = new StringBuffer();
    // Here the telescope is a single code compared with = and always applied; only the period list
    // keeps the "()" sentinel.
    stmtSelect.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ")
            .append(" AND tel_code = '").append(p_telCode).append("' ");
    if (!p_periods.equals("()")) {
      stmtSelect.append(" AND ").append(programmesTable.get()).append(".period in ")
              .append(p_periods);
    }
    return (stmtSelect.toString());
  }
  
  /** get Instruments for one period and p_telCode
   * @param p_period
   * @param p_telCode
   * @return String SQL Statement
   */
  public static String selAllInstrs(int p_period, String p_telCode) {
    StringBuffer stmtSelect = new StringBuffer();
    // Single-period, single-telescope form; both conditions are always present.
    stmtSelect.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ")
            .append(" AND tel_code = '").append(p_telCode).append("' ")
            .append("\n AND ").append(programmesTable.get()).append(".period = ").append(p_period);
    return (stmtSelect.toString());
  }
  
  /** get all different Instruments from SchedRep Table
   * relevant to columns, inst, tel, period
   * @param p_periods
   * @param p_teles
   * @return String SQL Statement
   */
  public static String selAllSchedRepInstrs(String p_periods, String p_teles) {
    StringBuffer stmtSelect = new StringBuffer();
    // No sentinel handling: both lists are always inserted after in, so both must be non-empty
    // parenthesized lists. Blank inst values are dropped and the result is sorted by instrument.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst ")
            .append("FROM ").append(schedRepTable.get()).append("")
            .append(" WHERE ").append(schedRepTable.get()).append(".period in ")
            .append(p_periods)
            .append(" AND tel in ").append(p_teles).append(" ")
            .append(" and inst != ''")
            .append(" order by inst ");
    
    return (stmtSelect.toString());
  }
  
  /** get the Sched Report ids
   * filtered by p_sameRunId
   * @param p_sameRunId
   * @return String SQL Statement
   */
  public static String selSameSchedRunId(int p_sameRunId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns every sched report id linked to the run, one row per sched entry.
    stmtSelect.append("SELECT ").append(schedRepTable.get()).append(".id  FROM ")
            .append(schedRepTable.get()).append(" WHERE ")
            .append(schedRepTable.get()).append(".run_id = ")
            .append(p_sameRunId);
    return (stmtSelect.toString());
  }
  /** where clause on the Sched Report
   * filtered by p_sameRunId
   * @param p_sameRunId
   * @return String where clause
   */
  public static String wcSameSchedRunId(int p_sameRunId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Clause form of the same run_id filter for callers that write their own SELECT and FROM.
    stmtSelect.append(schedRepTable.get())
            .append(".run_id = ")
            .append(p_sameRunId);
    return (stmtSelect.toString());
  }
  /** count the Sched Report entries of a run
   * @param p_sameRunId
   * @return String SQL Statement
   */
  public static String selCountSchedRunId(int p_sameRunId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the sched report rows of a run; countSchedRuns builds the same count with an
    // unqualified run_id column.
    stmtSelect.append("SELECT COUNT(*)").append(" FROM ")
            .append(schedRepTable.get()).append(" WHERE ")
            .append(schedRepTable.get()).append(".run_id = ")
            .append(p_sameRunId);
    return (stmtSelect.toString());
  }
  /** get All Teles from schedRep Table
   * @return String SQL Statement
   */
  public static String selAllSchedRepTeles() {
    StringBuffer stmtSelect = new StringBuffer();
    // Lists every telescope of the sched report, sorted, with no period filter and no blank
    // filter.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".tel ")
            .append("FROM ").append(schedRepTable.get())
            .append(" order by tel ");
    return (stmtSelect.toString());
  }
  /** select the roles of the user matching login and password
   * @param p_login
   * @param p_password
   * @return String SQL Statement
   */
  public static String getUserRole(int p_login, String p_password) {
    StringBuffer stmtSelect = new StringBuffer();
    // Joins the roles table to the users view on login and keeps only the view row whose password
    // and login both match, so a wrong password yields no roles at all. The password passes
    // through TextUtils.quoteSqlString before being wrapped in quotes, and the int login is quoted
    // so it is compared as text. getCountUser builds the same credential test as a count.
    stmtSelect.append("SELECT DISTINCT letters_role FROM ")
            .append(usersRolesTable.get()).append(", ")
            .append(usersViewTable.get())
            .append(" WHERE ").append(usersViewTable.get()).append(".password = ")
            .append("'").append(TextUtils.quoteSqlString(p_password)).append("'")
            .append("\n AND ").append(usersViewTable.get()).append(".login = ")
            .append("'").append(p_login).append("'")
            .append("\n AND ").append(usersRolesTable.get()).append(".login = ")
            .append(usersViewTable.get()).append(".login");
    
    return stmtSelect.toString();
  }
  /** select all distinct Instruments of the sched report
   * @return String SQL Statement
   */
  public static String selAllSchedRepInstrs() {
    StringBuffer stmtSelect = new StringBuffer();
    // No period or telescope filter, unlike the overloads; blank inst values are still excluded.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst")
            .append(" FROM ").append(schedRepTable.get())
            .append(" where inst != ''")
            .append(" order by inst ");
    return (stmtSelect.toString());
  }
  /** select the published flag of a sched report entry
   * @param p_id
   * @return String SQL Statement
   */
  public static String selSchedRepPublished(long p_id) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the published flag that schedRepSetPublishedFlag writes for the same id.
    stmtSelect.append("SELECT ").append(schedRepTable.get()).append(".published")
            .append(" FROM ").append(schedRepTable.get())
            .append(" where id = ").append(p_id);
    return (stmtSelect.toString());
  }
  /** get Instruments of one telescope from the sched report
   * @param p_teles telescope
   * @return String SQL Statement
   */
  public static String selAllSchedRepInstrs(String p_teles) {
    StringBuffer stmtSelect = new StringBuffer();
    // Restricts to one telescope compared by exact value; no blank-inst filter here.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst")
            .append(" FROM ").append(schedRepTable.get())
            .append(" WHERE tel = '").append(p_teles).append("'")
            .append(" order by inst ");
    
    return (stmtSelect.toString());
  }
  
  /** get All Teles from schedRep Table
   * @param p_periods
   * @return String SQL Statement
   */
  public static String selAllSchedRepTeles(String p_periods) {
    StringBuffer stmtSelect = new StringBuffer();
    // The period list must be a parenthesized list; blank tel values are excluded and the result
    // is sorted.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".tel ")
            .append("FROM ").append(schedRepTable.get()).append("")
            .append(" WHERE ").append(schedRepTable.get()).append(".period in ")
            .append(p_periods).append("\n AND ").append(schedRepTable.get()).append(".tel != ''")
            .append(" order by tel ");
    return (stmtSelect.toString());
  }
  /** get Instruments table runs
   * depending period
   * @param p_periods list of periods, "()" for all periods
   * @return String ALS SQL Statement
   */
  public static String selAllInstrs(String p_periods) {
    StringBuffer stmtSelect = new StringBuffer();
    // Instrument list over runs with only the period list and its "()" sentinel.
    stmtSelect.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ")
            .append(" FROM ").append(runsTable.get()).append(" , ")
            .append(programmesTable.get()).append("")
            .append(" WHERE  ")
            .append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id ");
    if (!p_periods.equals("()")) {
      stmtSelect.append(" AND ").append(programmesTable.get()).append(".period in ").append(p_periods);
    }
    return (stmtSelect.toString());
  }
  /** select all Distinct Instruments in SchedRepTable
   * for the given periods
   * @param p_periods
   * @return String SQL Statement
   */
  public static String selAllSchedRepInstrsPeriods(String p_periods) {
    StringBuffer stmtSelect = new StringBuffer();
    // Instrument list from the sched report for a parenthesized period list, without blanks,
    // sorted.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst")
            .append(" FROM ").append(schedRepTable.get())
            .append(" WHERE ").append(schedRepTable.get()).append(".period in ").append(p_periods)
            .append("\n AND ").append(schedRepTable.get()).append(".inst != '' ")
            .append(" order by inst ");
    return (stmtSelect.toString());
  }
  /** retrieve the latex source
   * @param p_progId
   * @return String SQL Statement
   */
  public static String selProgrLatexSource(long p_progId
          ) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the latex_text that insertLatexSource fills through the placeholder.
    stmtSelect.append("SELECT  latex_text ")
            .append(" FROM ").append(latexTable.get())
            .append(" WHERE programme_id = ").append(p_progId);
    return stmtSelect.toString();
  }
  /** Select the acronym for a user
   * @param p_periodId cycle id
   * @param p_acronym
   * @return String ALS SQL Statement
   */
  public static String selRefereeAcronym(int p_periodId, String p_acronym) {
    StringBuffer stmtSelect = new StringBuffer();
    // Unlike selAcronymOtherUser no user is excluded, so a returned row means the acronym exists
    // in the cycle at all.
    stmtSelect.append("SELECT  ").append(refereesTable.get()).append(".acronym  ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").append(p_periodId)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".acronym = '").append(p_acronym)
            .append("' ");
    return stmtSelect.toString();
  }
  /** Select the acronyms of a cycle
   * ordered name
   * @param p_periodId cycle id
   * @return String ALS SQL Statement
   */
  public static String selRefereeAcronym(int p_periodId) {
    StringBuffer stmtSelect = new StringBuffer();
    // All acronyms of one cycle in sorted order, with no panel filter.
    stmtSelect.append("SELECT  ").append(refereesTable.get()).append(".acronym  ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").append(p_periodId)
            .append(" ")
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  /** get all referee acronym of the same proposal Id
   * @param p_proposalId
   * @return String SQL Statement
   */
  public static String selRefAcronymInProposal(long p_proposalId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Finds referees who are also on the proposal: proposed rows of the programme are matched to
    // referee rows with the same user, panel, opc_subpanel and cycle as that programme.
    stmtSelect.append("SELECT DISTINCT ").append(refereesTable.get()).append(".acronym  ")
            .append(" FROM ").append(refereesTable.get()).append(", ").append(programmesTable.get())
            .append(", ").append(proposedTable.get())
            .append(" WHERE ").append(programmesTable.get()).append(".id = ").append(p_proposalId)
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(refereesTable.get()).append(".user_id ")
            .append("\n AND ").append(proposedTable.get()).append(".programme_id = ").append(programmesTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".panel = ").append(refereesTable.get()).append(".panel ")
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(refereesTable.get()).append(".opc_subpanel ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(programmesTable.get()).append(".cycle_id ")
            .append(" order by ").append(programmesTable.get()).append(".panel, ")
            .append(programmesTable.get()).append(".opc_subpanel, ")
            .append(programmesTable.get()).append(".proposal_code");
    return stmtSelect.toString();
  }
  /** select the highest version in ip_periods
   * for an instrument and a period
   * @param p_instName
   * @param p_period
   * @return String SQL Statement
   */
  public static String selIPVersion(String p_instName, int p_period) {
    StringBuffer stmtSelect = new StringBuffer();
    // MAX over the matching rows always returns one row, which holds NULL when the instrument has
    // no entry for that period.
    stmtSelect.append("SELECT MAX (").append(ipPeriodsTable.get()).append(".version) ")
            .append("FROM ").append(ipPeriodsTable.get())
            .append(" WHERE ").append(ipPeriodsTable.get()).append(".inst_name = ")
            .append("'").append(p_instName).append("'")
            .append("\n AND ").append(ipPeriodsTable.get()).append(".period = ")
            .append(p_period);
    
    return stmtSelect.toString();
  }
  /** copy to the new user the affiliations of the user
   * for the given cycle
   * @param p_cycleLabel 
   * @param p_userId 
   * @param p_newUserId 
   * @return String SQL Statement
   */
  public static String insertCyclesMissingUser(String p_cycleLabel, int p_userId, int p_newUserId) {
    
    StringBuffer stmtSelect = new StringBuffer();
    // An INSERT ... SELECT with no column list, so values land positionally: the new user id
    // literal, then period, country_code, affiliation and cycle_id copied from the old user's rows
    // in the labelled cycle. DISTINCT keeps duplicate source rows from producing duplicate copies;
    // selCyclesMissingUser lists labels in the form this method takes.
    stmtSelect.append(" INSERT INTO ").append(affiliationsTable.get())
            .append(" SELECT DISTINCT ").append(p_newUserId).append(", ")
            .append(affiliationsTable.get()).append(".period , ")
            .append(affiliationsTable.get()).append(".country_code , ")
            .append(affiliationsTable.get()).append(".affiliation , ")
            .append(affiliationsTable.get()).append(".cycle_id ")
            .append(" FROM ").append(cyclesTable.get()).append(", ")
            .append(affiliationsTable.get())
            .append(" WHERE ").append(affiliationsTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel)
            .append("' ")
            .append("\n AND ").append(cyclesTable.get()).append(".id = ")
            .append(affiliationsTable.get()).append(".cycle_id \n ");
    
    return stmtSelect.toString();
  }
  /** select all the cycles of the user's programmes
   * without affiliation of the affiliated user
   * @param p_userId
   * @param p_affiliedUserId
   * @return String SQL Statement
   */
  public static String selCyclesMissingUser(int p_userId, int p_affiliedUserId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Lists labels of cycles whose programmes the first user is proposed on and for which the
    // second user has no affiliation row; a second user with no affiliations at all gets every
    // such cycle.
    stmtSelect.append("SELECT DISTINCT ").append(cyclesTable.get()).append(".label ")
            .append(" FROM ").append(cyclesTable.get()).append(", ")
            .append(programmesTable.get()).append(", ")
            .append(proposedTable.get())
            .append(" WHERE ").append(proposedTable.get()).append(".programme_id = ")
            .append(programmesTable.get()).append(".id ")
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(cyclesTable.get()).append(".id = ")
            .append(programmesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id not in ")
            .append(" (SELECT DISTINCT ").append(affiliationsTable.get()).append(".cycle_id ")
            .append(" FROM ").append(affiliationsTable.get())
            .append(" WHERE ").append(affiliationsTable.get()).append(".user_id = ")
            .append(p_affiliedUserId).append(") ");
    return stmtSelect.toString();
  }
  /** get the acronym of a referee in a cycle
   * @param p_cycleId
   * @param p_userId
   * @return String SQL STatement
   */
  public static String selUserRefereeAcronym(int p_cycleId, long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Normally one referee row per user and cycle, but every matching row is returned, sorted by
    // acronym.
    stmtSelect.append("SELECT  ").append(refereesTable.get()).append(".acronym ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(p_userId)
            .append(" ")
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  /** get for the user Id all acronyms ordered,
   * in any cycle.
   * @param p_userId
   * @return String SQL Statement
   */
  public static String selUserReferees(long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Spans every cycle; DISTINCT keeps an acronym reused across cycles to a single row.
    stmtSelect.append(" SELECT DISTINCT ").append(refereesTable.get()).append(".acronym ")
            .append(" FROM ").append(refereesTable.get()).append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".user_id = ").append(p_userId)
            .append(" ")
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  /** get the user id of the pi of a programme
   * @param p_propId
   * @return String SQL Statement
   */
  public static String selUserFromProposed(long p_propId) {
    StringBuffer stmtSelect = new StringBuffer();
    // pi_flag = 0 marks the pi here as in wcPIFormPropIds; if several rows of the programme carry
    // that flag, each user id comes back.
    stmtSelect.append(" SELECT  ").append(proposedTable.get()).append(".user_id ")
            .append(" FROM ").append(proposedTable.get()).append(" ")
            .append(" WHERE ").append(proposedTable.get()).append(".programme_id = ").append(p_propId)
            .append(" AND pi_flag = 0");
    return stmtSelect.toString();
  }
  /** check if the user can be deleted
   * if the user appear in table rated checking every transactions types
   * @param p_login
   * @return String SQL Statement
   */
  public static String selRatedCount(long p_login) {
    StringBuffer stmtSelect = new StringBuffer();
    // A count of zero means the user has no rated rows in any cycle, the condition the doc above
    // describes for deletion; selRatedCycles names the cycles when the count is not zero.
    stmtSelect.append(" SELECT count(*)")
            .append(" FROM ").append(ratedTable.get()).append(" ")
            .append(" WHERE ").append(ratedTable.get()).append(".user_id = ").append(p_login)
            .append(" ");
    return stmtSelect.toString();
  }
  /** get the cycle of the transactions rated by the user
   * @param p_login
   * @return String SQL Statements
   */
  public static String selRatedCycles(long p_login) {
    StringBuffer stmtSelect = new StringBuffer();
    // Follows rated rows through runs and programmes to the cycle and returns each cycle label
    // once.
    stmtSelect.append("SELECT DISTINCT ").append(cyclesTable.get()).append(".label ")
            .append(" FROM ").append(cyclesTable.get()).append(", ")
            .append(ratedTable.get()).append(", ").append(runsTable.get())
            .append(", ").append(programmesTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".user_id = ").append(p_login)
            .append(" ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ");
    return stmtSelect.toString();
  }
  /** get all the RUNs of a cycle and panel not yet rated
   * together with the referee
   * @param p_cycleLabel
   * @param p_panel 
   * @return String SQL Statements
   */
  public static String selRunNotRated(String p_cycleLabel, String p_panel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Each row is one fixed-width text line: every column is converted to char(n) and the pieces
    // are joined with +, using 15 for run_code, 12 panel, 16 opc_subpanel, 12 tel_code, 14
    // inst_code, 12 acronym and 30 email, 111 characters in all. Fixed char widths pad short
    // values and cut long ones, so the columns line up in plain text. grade = -1 is the value
    // insertActiveReferee and updatePrimaryReferee start rows with, so untouched rows count as not
    // rated.
    stmtSelect.append("SELECT DISTINCT convert(char(15),").append(runsTable.get())
            .append(".run_code) + convert(char(12),").append(programmesTable.get())
            .append(".panel) + convert(char(16),").append(programmesTable.get())
            .append(".opc_subpanel) + convert(char(12),").append(runsTable.get())
            .append(".tel_code) + convert(char(14),").append(runsTable.get())
            .append(".inst_code) + convert(char(12),").append(refereesTable.get())
            .append(".acronym) + convert(char(30),").append(refereesTable.get())
            .append(".email) ")
            .append(" FROM ").append(cyclesTable.get()).append(", ")
            .append(ratedTable.get()).append(", ").append(runsTable.get())
            .append(", ").append(programmesTable.get()).append(", ")
            .append(refereesTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".user_id = ")
            .append(refereesTable.get()).append(".user_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0 ")
            .append(" AND ( ").append(ratedTable.get()).append(".grade = -1 ")
            .append(" OR ").append(ratedTable.get()).append(".grade = null) ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel).append("' ")
            .append(" order by ").append(programmesTable.get()).append(".panel, ")
            .append(programmesTable.get()).append(".opc_subpanel,  ")
            .append(refereesTable.get()).append(".acronym  ");
    
    return (stmtSelect.toString());
  }
  /** move the old user_id to the new one
   * updating all proposed Table User_IDs
   * @param p_oldUserId 
   * @param p_newUserId 
   * @return String SQL Statement
   */
  public static String moveProposed(int p_oldUserId, int p_newUserId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // No cycle filter, unlike moveReferee and moveRatedAll: every proposed row of the old user,
    // across all programmes, moves to the new id.
    stmtUpdate
            .append(" UPDATE ").append(proposedTable.get()).append(" ")
            .append(" SET  ").append(proposedTable.get()).append(".user_id =  ").append(p_newUserId)
            .append(" WHERE ").append(proposedTable.get()).append(".user_id = ").append(p_oldUserId)
            .append(" ");
    return (stmtUpdate.toString());
  }
  /** move the referee entry of a cycle from the old user to the new user
   * @param p_oldUserId 
   * @param p_newUserId 
   * @param p_cycleId 
   * @return String ALS SQL Statement
   */
  public static String moveReferee(long p_oldUserId, long p_newUserId, int p_cycleId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Only the referee row of the given cycle moves; the same user's rows in other cycles keep the
    // old id.
    stmtUpdate.append("UPDATE ").append(refereesTable.get())
            .append(" ")
            .append(" SET  ").append(refereesTable.get()).append(".user_id =  ").append(p_newUserId)
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(p_oldUserId)
            .append(" ");
    return stmtUpdate.toString();
  }
  /** delete the user and its affiliations
   * @param p_currUser 
   * @return String SQL Statement
   */
  public static String deleteUser(long p_currUser) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Two DELETE statements in one batch separated by a newline: affiliation rows keyed by the
    // user id go first, then the users row. Rated, proposed and referee rows holding the id are
    // not touched; selRatedCount and countReferee are the counts that look at some of them.
    stmtUpdate.append("\n DELETE FROM ").append(affiliationsTable.get())
            .append(" ")
            .append(" WHERE ").append(affiliationsTable.get()).append(".user_id = ").append(p_currUser)
            .append(" ")
            .append("\n DELETE FROM ").append(usersTable.get()).append(" ")
            .append(" WHERE ").append(usersTable.get()).append(".id = ").append(p_currUser)
            .append(" ");
    return stmtUpdate.toString();

  }
  /** delete a sched report entry
   * @param p_id
   * @return String SQL Statement
   */
  public static String schedRepDbDelete(int p_id) {
    StringBuffer stmtSelect = new StringBuffer();
    // Deletes one sched report row by its id; linked runs are unaffected.
    stmtSelect.append("DELETE ").append("FROM ").append(schedRepTable.get())
            .append(" WHERE ").append(schedRepTable.get()).append(".id = ")
            .append(p_id);
    return stmtSelect.toString();
  }
  /** set the published flag of a sched report entry
   * @param p_id
   * @param p_value
   * @return String SQL Statement
   */
  public static String schedRepSetPublishedFlag(long p_id, int p_value) {
    StringBuffer stmtSelect = new StringBuffer();
    // Sets published on one row; wcSchedRunsPublished and wcSchedRunsPrivate select on the values
    // 1 and 0 of this column.
    stmtSelect.append("UPDATE ").append(schedRepTable.get()).append(" SET published = ")
            .append(p_value)
            .append(" WHERE ").append(schedRepTable.get()).append(".id = ")
            .append(p_id);
    return stmtSelect.toString();
  }
  /** select programme id and run description of a run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String obsRunGetRow(int p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the programme id together with run_desc, the column the card counts compare with
    // 'A'.
    stmtSelect.append("select programme_id, run_desc from ").append(runsTable.get()).
            append(" where id = ").append(p_runId);
    return stmtSelect.toString();
  }
  
  /** count the runs with the given id
   * @param p_runId
   * @return String SQL Statement
   */
  public static String obsRunGetCountRow(int p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counting by id gives 0 when the run is absent, so the caller can test existence without
    // reading columns.
    stmtSelect.append("select count(id) from ").append(runsTable.get()).
            append(" where id = ").append(p_runId);
    return stmtSelect.toString();
  }
  /** select non-Authorized reviewers
   * there are two different roles
   * "viewComment" and "viewReport" roles 
   * @param logins
   * @return String SQL Statement
   */
  public static String selNotAuthorizedReferees(String[] logins) {
    // TextUtils.arrayToString joins the logins with the separator ', ' between them, and the outer
    // quote marks come from the text appended around the list below.
    String loginList = TextUtils.arrayToString(logins, "', '", false);
    StringBuffer stmtSelect = new StringBuffer();
    // Returns listed logins that already have some role row but lack viewComment or lack
    // viewReport: each NOT IN subquery collects the listed logins holding one of the two roles,
    // and the OR makes a missing role of either kind enough.
    stmtSelect.append("\n SELECT DISTINCT ").append(esoUsersRolesTable.get()).append(".login ")
            .append(" FROM ").append(esoUsersRolesTable.get())
            .append(" WHERE ").append(esoUsersRolesTable.get()).append(".login in ( '").append(loginList)
            .append(" ') ")
            .append(" AND (").append(esoUsersRolesTable.get()).append(".login not in ( ")
            .append("\n SELECT DISTINCT ").append(esoUsersRolesTable.get()).append(".login ")
            .append(" FROM ").append(esoUsersRolesTable.get())
            .append(" WHERE ").append(esoUsersRolesTable.get()).append(".letters_role  = 'viewComment' ")
            .append("\n AND ").append(esoUsersRolesTable.get()).append(".login in ( '").append(loginList)
            .append(" ') )  ")
            .append(" OR ").append(esoUsersRolesTable.get()).append(".login not in ( ")
            .append("\n SELECT DISTINCT ").append(esoUsersRolesTable.get()).append(".login ")
            .append(" FROM ").append(esoUsersRolesTable.get())
            .append(" WHERE ").append(esoUsersRolesTable.get()).append(".letters_role  = 'viewReport' ")
            .append("\n AND ").append(esoUsersRolesTable.get()).append(".login in ( '").append(loginList)
            .append(" ') ))  ");
    return (stmtSelect.toString());
  }
  /** grant the viewComment and viewReport roles to the given logins
   * @param logins
   * @return String SQL Statement
   */
  public static String insertWotViewCcRcFlag(String[] logins) {
    // Builds a batch that first clears both view roles for all listed logins and then re-grants
    // them, so calling it twice for the same logins leaves one viewComment and one viewReport row
    // per distinct login.
    String loginList = TextUtils.arrayToString(logins, "', '", false);
    
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("\n DELETE FROM ").append(esoUsersRolesTable.get())
            .append(" ")
            .append("\n WHERE ").append(esoUsersRolesTable.get()).append(".login in ( '")
            .append(loginList).append(" ') ")
            .append("\n AND (").append(esoUsersRolesTable.get()).append(".letters_role = 'viewComment' ")
            .append("\n OR ").append(esoUsersRolesTable.get()).append(".letters_role = 'viewReport' )");
    
    // Each login yields two INSERT statements, so three logins give one DELETE followed by six
    // INSERTs; a login repeated in the array gets its rows inserted twice.
    for (int i = 0; i < logins.length; i++) {
      stmtSelect.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append("(login, letters_role)")
              .append(" VALUES ('").append(logins[i]).append("', 'viewComment')");
      stmtSelect.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append("(login, letters_role)")
              .append(" VALUES ('").append(logins[i]).append("', 'viewReport')");
    }
    return stmtSelect.toString();
  }
  
  /** replace the holders of the refDdt role by the given logins
   * @param logins
   * @return String SQL Statement
   */
  public static String insertRefDdtRole(String[] logins) {
    String loginList = TextUtils.arrayToString(logins, "', '", false);
    
    StringBuffer stmtSelect = new StringBuffer();
    // Unlike insertWotViewCcRcFlag the DELETE is not limited to the listed logins: every refDdt
    // row is removed, so the array becomes the complete set of holders and an empty array leaves
    // nobody with the role.
    stmtSelect
            .append("\n DELETE FROM ").append(esoUsersRolesTable.get())
            .append(" ")
            .append("\n WHERE ").append(esoUsersRolesTable.get()).append(".letters_role = 'refDdt' ");
    
    // Each login passes through TextUtils.quoteSqlString before being placed between quotes in its
    // INSERT.
    for (int i = 0; i < logins.length; i++) {
      stmtSelect.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append("(login, letters_role)")
              .append(" VALUES ('").append(TextUtils.quoteSqlString(logins[i])).append("', 'refDdt')");
    }
    return stmtSelect.toString();
  }
  /** retrieve the postscript encoded figure
   * @param p_programmeId
   * @param p_fileName
   * @return String ALS SQL Statement
   */
  public static String selProgrPicture(long p_programmeId, String p_fileName) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the stored postscript_text only for a row already marked received, matched by
    // programme id and file name.
    stmtSelect.append("SELECT  postscript_text ")
            .append(" FROM ").append(figuresTable.get())
            .append(" ")
            .append(" WHERE programme_id = ").append(p_programmeId)
            .append(" AND file_name = '").append(p_fileName).append("' ")
            .append(" AND received_flag = 1 ");
    return stmtSelect.toString();
  }
  /** 
   * retrieve the postscript encoded figure using the proposal code
   * @param p_proposalCode
   * @param p_fileName
   * @return String SQL Statement
   */
  public static String selProgrPicture(String p_proposalCode, String p_fileName) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same lookup reached through the proposal code by joining figures to programmes on programme
    // id.
    stmtSelect.append("SELECT  postscript_text ")
            .append(" FROM ").append(figuresTable.get()).append(" ").append(",").append(programmesTable.get())
            .append(" WHERE ").append(figuresTable.get()).append(".programme_id = ").append(programmesTable.get()).append(".id")
            .append(" AND ").append(programmesTable.get()).append(".proposal_code = '").append(p_proposalCode).append("'")
            .append(" AND file_name = '").append(p_fileName).append("' ")
            .append(" AND received_flag = 1 ");
    return stmtSelect.toString();
  }
  /** select received postscript figures
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String selReceivedFigures(long p_programmeId) {
    // Starts from the text of selFigures and appends AND received_flag = 1, relying on selFigures
    // ending with its WHERE condition.
    StringBuffer stmtSelect = new StringBuffer(selFigures(p_programmeId));
    stmtSelect.append(" AND received_flag = 1 ");
    return stmtSelect.toString();
  }
  /** select the file names of the figures of a programme
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String selFigures(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Lists every figure file name of the programme whatever its received_flag; selReceivedFigures
    // narrows it.
    stmtSelect.append("SELECT   file_name ")
            .append(" FROM ").append(figuresTable.get())
            .append(" ")
            .append(" WHERE programme_id = ").append(p_programmeId);
    return stmtSelect.toString();
  }
  
  /** select the names of the cached pictures of a summary
   * with status 1 or 3
   * @param job_id summary id
   * @return String SQL Statement
   */
  public static String selReceivedFiguresInCache(long job_id) {
    StringBuffer stmtSelect = new StringBuffer();
    // The two status values are appended as integer literals, giving status in (1, 3).
    stmtSelect.append("SELECT   picture_name ")
            .append(" FROM ").append(figureSummaryTable.get())
            .append(" ")
            .append(" WHERE summary_id = ").append(job_id)
            .append(" AND status in (").append(1)
            .append(", ")
            .append(3).append(")");
    return stmtSelect.toString();
  }
  /** count the cached pictures of a summary still with status 0
   * @param summary_id
   * @return String SQL Statement
   */
  public static String selEmptyFiguresInCache(long summary_id) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the cached pictures of the summary still at status 0, the value outside the set
    // selReceivedFiguresInCache returns.
    stmtSelect.append("SELECT  count(*) ")
            .append(" FROM ").append(figureSummaryTable.get())
            .append(" ")
            .append(" WHERE summary_id = ").append(summary_id)
            .append(" AND status = ").append(0);
    return stmtSelect.toString();
  }
  /** 
   * retrieve one postscript figure name
   * @param p_programmeId 
   * @param p_fileName 
   * @return String SQL Statement
   */
  public static String selReceivedFigure(long p_programmeId, String p_fileName) {
    StringBuffer stmtSelect = new StringBuffer();
    // No received_flag condition is applied, so any registered row for the file name and programme
    // matches.
    stmtSelect.append("SELECT file_name ")
            .append(" FROM ").append(figuresTable.get())
            .append(" ")
            .append(" WHERE programme_id = ").append(p_programmeId)
            .append(" AND file_name = ").append("'").append(p_fileName).append("'");
    return stmtSelect.toString();
  }
  /** count the figures of a programme
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String selAttachedFigures(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts every figure row of the programme, received or not.
    stmtSelect.append("SELECT count(*) ")
            .append(" FROM ").append(figuresTable.get())
            .append(" ")
            .append(" WHERE programme_id = ").append(p_programmeId);
    return stmtSelect.toString();
  }
  /** select received postscript figures
   * @param p_proposalCode
   * @return String SQL Statement StringBuffer
   */
  public static String selReceivedFigures(String p_proposalCode) {
    StringBuffer stmtSelect = new StringBuffer();
    // Proposal-code form of the received-figure list, joining figures to programmes on programme
    // id.
    stmtSelect.append("SELECT   file_name ")
            .append(" FROM ").append(figuresTable.get()).append(" ").append(",").append(programmesTable.get()).
            append(" WHERE ").append(figuresTable.get()).append(".programme_id = ").append(programmesTable.get()).append(".id")
            .append(" AND ").append(programmesTable.get()).append(".proposal_code = '").append(p_proposalCode).append("'")
            .append(" AND received_flag = 1 ");
    return stmtSelect.toString();
  }
  /**
   * retrieve all pictures not yet received
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String selMissingFigures(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // received_flag = 0 rows are those insertRowPicture creates and updateReceivedFiguresFlag has
    // not yet marked.
    stmtSelect.append("SELECT   file_name ")
            .append(" FROM ").append(figuresTable.get())
            .append(" ")
            .append(" WHERE programme_id = ").append(p_programmeId)
            .append(" AND received_flag = 0 ");
    return stmtSelect.toString();
  }
  /** select all distinct referee acronym for the same run
   * @param p_runId Long
   * @return String ALS SQL Statement
   */
  public static String selCardReferee(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Joining rated to comments on both run_id and user_id keeps only referees who rated the run
    // and also have a comments row for it; users link rated to referees, and the referee row must
    // belong to the programme's cycle.
    stmtSelect.append("SELECT  DISTINCT ").append(refereesTable.get()).append(".acronym ")
            .append("FROM ").append(ratedTable.get())
            .append(" , ").append(commentsTable.get())
            .append(" , ").append(usersTable.get())
            .append(", ").append(refereesTable.get()).append(", ").append(programmesTable.get())
            .append(", ").append(runsTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(usersTable.get()).append(".id = ").append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(commentsTable.get()).append(".run_id ")
            .append("\n AND ").append(commentsTable.get()).append(".user_id = ").append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(programmesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(usersTable.get()).append(".id = ").append(refereesTable.get()).append(".user_id ")
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  
  /** get the name of primary referee depending runId
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selPrimaryReferee(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same joins as selCardReferee without the comments table, limited to the rated row with
    // pr_flag = 1.
    stmtSelect.append(" SELECT  DISTINCT ").append(refereesTable.get()).append(".acronym ")
            .append("FROM ").append(ratedTable.get())
            .append(" , ").append(usersTable.get())
            .append(", ").append(refereesTable.get()).append(", ").append(programmesTable.get())
            .append(", ").append(runsTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append(" AND  ").append(ratedTable.get()).append(".pr_flag = 1 ")
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(usersTable.get()).append(".id = ").append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(programmesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(usersTable.get()).append(".id = ").append(refereesTable.get()).append(".user_id ");
    return stmtSelect.toString();
  }
  
  /** Select distinct referee IDs of the panel and subpanel of a run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selSubpanelRefUserId(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Referee ids that share the run's panel, opc_subpanel and cycle, whether or not they have
    // rated the run.
    stmtSelect.append("SELECT DISTINCT ").append(refereesTable.get()).append(".user_id ")
            .append("FROM  ").append(refereesTable.get()).append(", ").append(runsTable.get())
            .append(", ").append(programmesTable.get()).append("")
            .append(" WHERE ").append(runsTable.get()).append(".id = ").append(p_runId)
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".panel = ").append(refereesTable.get()).append(".panel ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(refereesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(refereesTable.get()).append(".opc_subpanel ");
    return stmtSelect.toString();
  }
  /** select the start date of a scheduled run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selDateStart(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // DISTINCT collapses repeated start dates when a run has several sched report rows with the
    // same value.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".from_date ")
            .append("FROM  ").append(schedRepTable.get()).append(" ")
            .append(" WHERE ").append(schedRepTable.get()).append(".run_id = ").append(p_runId);
    return stmtSelect.toString();
  }
  /** select the end date of a scheduled run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selDateEnd(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // End-date counterpart of selDateStart with the same one-row-per-value collapse.
    stmtSelect.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".to_date ")
            .append("FROM  ").append(schedRepTable.get()).append(" ")
            .append(" WHERE ").append(schedRepTable.get()).append(".run_id = ").append(p_runId);
    return stmtSelect.toString();
  }
  /** select the short comment of a run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selCommentShort(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // comment_flag = 1 selects comment cards, the rows insertCommentRow creates; rows with
    // comment_flag = 0 are counted as report cards by selCountReportCards.
    stmtSelect.append("SELECT DISTINCT ").append(commentsTable.get()).append(".comment_short ")
            .append("FROM  ").append(commentsTable.get()).append(" ")
            .append(" WHERE ").append(commentsTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(commentsTable.get()).append(".comment_flag = 1");
    return stmtSelect.toString();
  }
  /** select the long comment of a run
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selCommentLong(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // No DISTINCT here, so each comment card row of the run returns its own comment_long.
    stmtSelect.append("SELECT ").append(commentsTable.get()).append(".comment_long ")
            .append("FROM  ").append(commentsTable.get()).append(" ")
            .append(" WHERE ").append(commentsTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(commentsTable.get()).append(".comment_flag = 1");
    return stmtSelect.toString();
  }
  /**
   * @param p_runId
   * @return String SQL Statement StringBuffer
   */
  public static String selRunComment(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the per-run comment that insertRunComment creates and updateRunComment rewrites.
    stmtSelect.append("SELECT ").append(runCommentTable.get()).append(".comment ")
            .append("FROM ").append(runCommentTable.get())
            .append(" ")
            .append(" WHERE ").append(runCommentTable.get()).append(".run_id = ").append(p_runId);
    return stmtSelect.toString();
  }
  
  /** return HTML Fragment 
   * @param p_keyWord
   * @return String SQL Statement
   */
  public static String selHtlmFragmentText(String p_keyWord) {
    StringBuffer stmtSelect = new StringBuffer();
    // Exact keyword match; selHtlmFragmentTitle reads the title column of the same row.
    stmtSelect.append("SELECT ").append(htmlFragTable.get()).append(".fragment ")
            .append("FROM  ").append(htmlFragTable.get())
            .append(" WHERE ").append(htmlFragTable.get()).append(".keyword = '").append(p_keyWord).append("' ");
    return stmtSelect.toString();
  }
  /** return the Title
   * @param p_keyWord
   * @return String SQL Statement StringBuffer
   */
  public static String selHtlmFragmentTitle(String p_keyWord) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append("SELECT ").append(htmlFragTable.get()).append(".title ")
            .append("FROM  ").append(htmlFragTable.get())
            .append(" WHERE ").append(htmlFragTable.get()).append(".keyword = '").append(p_keyWord).append("' ");
    return stmtSelect.toString();
  }
  /** return all key word
   * @return String SQL Statement
   */
  public static String selHtlmFragmentKeywords() {
    StringBuffer stmtSelect = new StringBuffer();
    // Lists every keyword with no ordering.
    stmtSelect.append("SELECT ").append(htmlFragTable.get()).append(".keyword ")
            .append("FROM  ").append(htmlFragTable.get());
    return stmtSelect.toString();
  }
  /** retrieve the acronyms of the OPC members of a cycle
   * together with the referees of the panel of a run
   * @param p_periodId cycle id
   * @param p_runId
   * @return String SQL Statements
   */
  public static String selLargeRefAcronym(int p_periodId, long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // UNION of two sets: OPC members of the given cycle, and referees sharing the run's panel in
    // the run's cycle with any subpanel. UNION removes duplicates across both halves, and the
    // final ORDER BY sorts the combined result.
    stmtSelect.append("SELECT  ").append(refereesTable.get()).append(".acronym ")
            .append("FROM  ").append(refereesTable.get())
            .append(" ")
            .append(" WHERE ").append(refereesTable.get()).append(".opc_member = 1 ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_periodId)
            .append(" UNION ")
            .append("SELECT DISTINCT ").append(refereesTable.get()).append(".acronym ")
            .append("FROM  ").append(refereesTable.get()).append(", ").append(runsTable.get())
            .append(", ").append(programmesTable.get()).append("")
            .append(" WHERE ").append(runsTable.get()).append(".id = ").append(p_runId)
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".panel = ").append(refereesTable.get()).append(".panel ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(refereesTable.get()).append(".cycle_id ")
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  /** retrieve the referee Id
   * from its acronym in the cycle of a run
   * @param p_runId
   * @param p_acronym
   * @return String SQL Statement
   */
  public static String selRefereeId(long p_runId, String p_acronym) {
    StringBuffer stmtSelect = new StringBuffer();
    // Resolves the acronym to a user id within the cycle of the run's programme, so the same
    // acronym in another cycle is not matched.
    stmtSelect.append("SELECT   ").append(refereesTable.get()).append(".user_id ")
            .append("FROM  ").append(refereesTable.get()).append(", ").
            append(runsTable.get()).append(", ").append(programmesTable.get())
            .append("")
            .append(" WHERE ").append(runsTable.get()).append(".id = ").append(p_runId)
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append(" AND  ").append(refereesTable.get()).append(".acronym =  '")
            .append(p_acronym)
            .append("' ")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(refereesTable.get()).append(".cycle_id ");
    return stmtSelect.toString();
  }
  /** Select all the active referees of a run.
   * @param p_runId
   * @param p_cycleId
   * @return String SQL Statements
   */
  public static String selActiveReferee(long p_runId, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Returns the acronyms of referees holding a rated row for the run in the given cycle; the
    // cycle is taken from the argument rather than from the run.
    stmtSelect.append("SELECT   ").append(refereesTable.get()).append(".acronym ")
            .append("FROM ").append(ratedTable.get()).append(" , ").append(refereesTable.get())
            .append(" ")
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");
    return stmtSelect.toString();
  }
  /** define the where clause for list referees core team
   * @param p_panel
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String wcReferees(String p_panel, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Mentions cycles.label without joining it to referees, so the caller's FROM has to list the
    // cycles table; the trailing order by groups opc_subpanel with higher user ids first and
    // leaves nothing to append.
    stmtSelect.append(refereesTable.get()).append(".acronym != ''  ")
            .append(" AND  ").append(refereesTable.get()).append(".panel = '").append(p_panel)
            .append("' ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel)
            .append("' ")
            .append("   order by ").append(refereesTable.get()).append(".opc_subpanel, ")
            .append(refereesTable.get()).append(".user_id desc ");
    return stmtSelect.toString();
  }
  
  /**
   * Acronym and cycle filter with no ordering, so a caller may still append conditions.
   */
  public static String wcRefereesByCycle(int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(refereesTable.get()).append(".acronym != ''  ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id =").append(p_cycleId)
            .append(" ");
    return stmtSelect.toString();
  }
  
  /**
   * Label form of wcRefereesByCycle; the caller's FROM has to list the cycles table.
   */
  public static String wcRefereesByCycleLabel(String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(refereesTable.get()).append(".acronym != ''  ")
            .append(" AND ").append(cyclesTable.get()).append(".label ='").append(p_cycleLabel).append("' ");
    return stmtSelect.toString();
  }
  
  /** define the where clause selecting the referee entries
   * of a user, chair first
   * @param p_userId
   * @return String SQL Statements
   */
  public static String wcReferees(long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Leading space and unqualified user_id and chair, so the caller's FROM must make those
    // columns unambiguous; chair desc lists chair rows first.
    stmtSelect.append(" user_id = ").append(p_userId).append(" ")
            .append("ORDER BY chair desc\n");
    
    return stmtSelect.toString();
  }
  /** find all the matching referees from the listed parameters
   * @param p_campaignLabel cycle label
   * @param p_panel
   * @param p_subPanel
   * @return String SQL Statement
   */
  public static String wcReferees(String p_campaignLabel, char p_panel, int p_subPanel) {
    StringBuffer stmtSelect = new StringBuffer();
    // The panel char is appended inside quotes, so 'B' yields panel = 'B'; the trailing ORDER BY
    // puts chair rows first and ends the clause.
    stmtSelect.append(refereesTable.get()).append(".acronym != '' ")
            .append(" AND  ").append(refereesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append(" AND  ").append(refereesTable.get()).append(".opc_subpanel = ").append(p_subPanel)
            .append(" ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_campaignLabel)
            .append("' ")
            .append("ORDER BY chair desc\n");
    return stmtSelect.toString();
  }
  /** define where clause which will be used to find out
   * if the referee belong to the cycle.
   * @param p_currentCycleId
   * @param p_refAcro
   * @return String SQL Statement
   */
  public static String wcCurrReferee(int p_currentCycleId, String p_refAcro) {
    StringBuffer stmtSelect = new StringBuffer();
    // A row for this clause means the acronym belongs to a referee of that cycle.
    stmtSelect.append(refereesTable.get()).append(".acronym = '").append(p_refAcro).append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_currentCycleId)
            .append(" ");
    return stmtSelect.toString();
  }
  
  /** method used to retrieve Chair  & Large Members
   * @param p_campaignLabel
   * @param p_panel
   * @param p_subPanel
   * @return String SQL Statement
   */
  public static String wcRefereeOpcMembers(String p_campaignLabel, char p_panel, int p_subPanel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Same panel and subpanel filter as wcReferees with opc_member = 1 added.
    stmtSelect.append(refereesTable.get()).append(".acronym != '' ")
            .append(" AND  ").append(refereesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel = ").append(p_subPanel)
            .append(" ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_campaignLabel)
            .append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_member = 1 ")
            .append("ORDER BY chair desc\n");
    
    return stmtSelect.toString();
  }
  /**
   * Panel-only form without a subpanel condition, chair rows first.
   */
  public static String wcRefereesPanel(String p_campaignLabel, char p_panel) {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(refereesTable.get()).append(".acronym != '' ")
            .append(" AND  ").append(refereesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_campaignLabel)
            .append("' ")
            .append("ORDER BY chair desc\n");
    
    return stmtSelect.toString();
  }
  
  /** method used to retrieve Chair  & Large Members of a cycle
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String wcRefereeOpcMembers(String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Cycle-wide OPC members with no panel condition, chair rows first.
    stmtSelect.append(refereesTable.get()).append(".acronym != '' ")
            .append(" AND ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel)
            .append("' ")
            .append(" AND ").append(refereesTable.get()).append(".opc_member = 1 ")
            .append("ORDER BY chair desc\n");
    return stmtSelect.toString();
  }
  /** where clause selecting the OPC members of a panel and subpanel
   * @param p_cycleLabel
   * @param p_panel
   * @param p_subPanel
   * @return String SQL Statement
   */
  public static String wcOpcReferees(String p_cycleLabel, char p_panel, int p_subPanel) {
    // Produces the same clause as the three-argument wcRefereeOpcMembers for the same arguments.
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(refereesTable.get()).append(".acronym != '' ")
            .append(" AND  ").append(refereesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel = ").append(p_subPanel)
            .append(" ")
            .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(p_cycleLabel)
            .append("' ")
            .append("\n AND ").append(refereesTable.get()).append(".opc_member = 1 ")
            .append("ORDER BY chair desc\n");
    return stmtSelect.toString();
  }
  /** define the where clause for retrieving Referees Only
   * @param p_run
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String wcAssignedReferees(long p_run, long p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Ordering by pr_flag descending puts the primary referee, flagged 1, ahead of the others; the
    // caller adds rated to FROM with wcAssignedRefereesTables.
    stmtSelect.append(ratedTable.get()).append(".run_id = ").append(p_run)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").
            append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_cycleId)

            .append(" ORDER BY ").append(ratedTable.get()).append(".pr_flag desc \n\n");
    
    return stmtSelect.toString();
  }
  /** define the where clause for retrieving the primary referee
   * of a run
   * @param p_run
   * @param p_campaignId
   * @return String SQL Statement
   */
  public static String wcAssignedPrimaryReferees(long p_run, long p_campaignId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Same join as wcAssignedReferees limited to pr_flag = 1 and without ORDER BY.
    stmtSelect.append(ratedTable.get()).append(".run_id = ").append(p_run)
            .append(" ")
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").
            append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(p_campaignId)
            .append("\n AND ").append(ratedTable.get()).append(".pr_flag = 1 ");
    return stmtSelect.toString();
  }
  /** get the List of assigned referees where clause method
   * @return String
   */
  public static String wcAssignedRefereesTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds rated to the caller's FROM for wcAssignedReferees; wcAssignedPrimaryRefereesTables
    // returns the identical text.
    stmtSelect.append(", ").append(ratedTable.get());
    return stmtSelect.toString();
  }
  /** get the table list for this where Clause
   * @return String
   */
  public static String wcAssignedPrimaryRefereesTables() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(", ").append(ratedTable.get());
    return stmtSelect.toString();
  }
  /** where clause selecting the programmes of a panel and cycle
   * by gto and observatory
   * @param p_panel
   * @param p_cycleLabel
   * @param p_gto true for gto = 4, false for gto in (0,1,3)
   * @param p_isObservatoryP true for observatory P, false for L
   * @return String SQL Statement
   */
  public static String
          wcProgrammeTel(char p_panel, String p_cycleLabel, boolean p_gto, boolean p_isObservatoryP) {
    
    // The observatory condition is built first in its own buffer and appended after the body, so
    // it always ends the clause and begins with AND.
    StringBuffer stmtSelect = new StringBuffer();
    
    if (p_isObservatoryP) {
      stmtSelect.append(" AND ").append(telescopeTable.get()).append(".observatory = 'P' ");
    } else {
      stmtSelect.append(" AND ").append(telescopeTable.get()).append(".observatory = 'L' ");
    }
    StringBuffer stmtSelectBody = new StringBuffer();
    // Needs programmes, runs, telescopes and cycles in the caller's FROM; wcProgrammeTableTel adds
    // runs and telescopes.
    stmtSelectBody
            .append(programmesTable.get()).append(".panel = '").append(p_panel)
            .append("' ")
            .append("\n AND ").append(programmesTable.get())
            .append(".ignored = 0")
            .append("\n AND ").append(runsTable.get())
            .append(".programme_id = ").append(programmesTable.get()).append(".id ")
            .append("\n AND ").append(runsTable.get())
            .append(".tel_code = ").append(telescopeTable.get()).append(".code ")
            .append("\n AND ").append(cyclesTable.get())
            .append(".id = ").append(programmesTable.get()).append(".cycle_id ")
            .append("\n AND ").append(cyclesTable.get())
            .append(".label = '").append(p_cycleLabel).append("' ");
    
    // true keeps gto = 4 and false keeps gto in (0,1,3); a programme with any other gto value
    // passes neither branch.
    if (p_gto) {
      stmtSelectBody.append(" AND ").append(programmesTable.get()).append(".gto = 4 ");
    } else {
      stmtSelectBody.append(" AND ").append(programmesTable.get()).append(".gto in (0,1,3) ");
    }
    stmtSelectBody.append(stmtSelect.toString());
    
    return (stmtSelectBody.toString());
  }
  /**  Get the list of proposals using the table programme and the table runs
   * @return String
   */
  public static String wcProgrammeTable() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds runs to the caller's FROM; wcRunTable returns the same text.
    stmtSelect.append(" ,").append(runsTable.get());
    return stmtSelect.toString();
  }
  /** Method wcProgrammeTable with forth table telescopes
   * in this case the Observatory will be joined with telescope
   * @return String SQL Statement
   */
  public static String wcProgrammeTableTel() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds both runs and telescopes, the tables wcProgrammeTel joins besides programmes and
    // cycles.
    stmtSelect.append(" ,").append(runsTable.get())
            .append(" ,").append(telescopeTable.get());
    
    return stmtSelect.toString();
  }
  /**  Get the list of runs using JOIN
   * @return String SQL Statement
   */
  public static String wcRunTable() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" ,").append(runsTable.get());
    return stmtSelect.toString();
  }
  /**  Get a partial list of programmes
   * @param p_panel
   * @param p_subPanel
   * @param p_cycleLabel
   * @return String SQL Statement
   */
  public static String wcProgramme(char p_panel, int p_subPanel, String p_cycleLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    // Needs programmes and cycles in the caller's FROM; the programme is tied to the cycle through
    // its cycle_id and filtered by panel, opc_subpanel and ignored.
    stmtSelect.append(programmesTable.get()).append(".panel = '").append(p_panel)
            .append("' ")
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_subPanel)
            .append(" ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append(" AND ").append(cyclesTable.get()).append(".id = ").append(programmesTable.get())
            .append(".cycle_id ")
            .append("\n AND ").append(cyclesTable.get())
            .append(".label = '").append(p_cycleLabel).append("' ");
    return stmtSelect.toString();
  }
  /**  Get a partial list of programmes
   * @param p_userId
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String wcProgrammeObsRun(long p_userId, int p_cycleId) {
    // Needs proposed and runs in FROM, which wcProgrammeObsRunTable supplies; because runs are
    // joined, a programme with several runs appears once per run, and the final ORDER BY ends the
    // clause.
    return new StringBuffer()
            .append(programmesTable.get()).append(".id = ")
            .append(proposedTable.get()).append(".programme_id")
            .append(" AND ").append(programmesTable.get()).append(".ignored = 0")

            .append(" AND ").append(proposedTable.get()).append(".user_id = ").append(p_userId)
            .append(" AND ").append(proposedTable.get()).append(".pi_flag = 0")
            .append(" AND ").append(runsTable.get())
            .append(".programme_id = ").append(programmesTable.get()).append(".id ")
            .append(" AND ").append(programmesTable.get()).append(".cycle_id = ")
            .append(p_cycleId)
            .append(" ORDER BY ").append(programmesTable.get()).append(".id ")
            .toString();
  }
  /** where clause selecting the scheduled programmes of a pi
   * for a period
   * @param p_userId
   * @param p_period
   * @return String SQL Statement
   */
  public static String
          wcProgrammeSched(long p_userId, int p_period) {
    StringBuffer stmtSelect = new StringBuffer();
    // The period comes from the sched report row, not the programme, so a programme is returned
    // for each period its runs are scheduled in; wcProgrammeSchedTable supplies proposed, runs and
    // the sched report.
    stmtSelect.append(programmesTable.get()).append(".id = ").append(proposedTable.get()).append(".programme_id")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(proposedTable.get()).append(".pi_flag = 0")
            .append("\n AND ").append(runsTable.get())
            .append(".programme_id = ").append(programmesTable.get()).append(".id ")
            .append("\n AND ").append(runsTable.get())
            .append(".id = ").append(schedRepTable.get()).append(".run_id ")
            .append("\n AND ").append(schedRepTable.get())
            .append(".period = ").append(p_period)
            .append(" ORDER BY ").append(programmesTable.get()).append(".id ");
    return stmtSelect.toString();
  }
  /** additional tables rated, programmes and cycles
   * @return String SQL Statement
   */
  public static String wcRunsRatedTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds rated, programmes and cycles to the caller's FROM.
    stmtSelect.append(" ,").append(ratedTable.get())
            .append(" ,").append(programmesTable.get())
            .append(" ,").append(cyclesTable.get());
    return stmtSelect.toString();
  }
  
  /** additional tables for wcProgrammeSched
   * @return String SQL Statement
   */
  public static String wcProgrammeSchedTable() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds proposed, runs and the sched report, the three tables wcProgrammeSched joins besides
    // programmes.
    stmtSelect.append(" ,").append(proposedTable.get()).append(" ,").append(runsTable.get())
            .append(" ,").append(schedRepTable.get());
    
    return stmtSelect.toString();
  }
  
  /** Method wcProgrammeObsRunTable
   * @return String SQL SQlStatement
   */
  public static String wcProgrammeObsRunTable() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds proposed and runs for wcProgrammeObsRun.
    stmtSelect.append(" ,").append(proposedTable.get()).append(" ,").append(runsTable.get());
    
    return stmtSelect.toString();
  }
  /**  Get the list of programmes using JOIN
   * @return String SQL Statement
   */
  public static String wcRatedRefRunsTable() {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Adds rated and programmes for wcRatedRefRuns, whose caller already lists runs.
    stmtSelect.append(" ,").append(ratedTable.get()).append(" ,").append(programmesTable.get());
    
    return stmtSelect.toString();
  }
  /**  Get the list Rated Program table for the same selected proposal Id
   * @param p_programmeId 
   * @param p_userId 
   * @return String SQL Statement
   */
  public static String wcRatedRefRuns(long p_programmeId, long p_userId) {
    
    StringBuffer stmtSelect = new StringBuffer();
    // Selects the user's rated rows on the runs of one non-ignored programme, ordered by run id;
    // the trailing ORDER BY ends the clause.
    stmtSelect
            .append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(runsTable.get())
            .append(".programme_id = ").append(p_programmeId)
            
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(p_userId)
            .append(" ORDER BY ").append(runsTable.get()).append(".id ");
    return stmtSelect.toString();
  }
  /**  Get a partial list of programmes
   * @param p_cycleLabel 
   * @param p_userId 
   * @return String SQL StatementT
   */
  public static String wcProgrammeCommentRef(String p_cycleLabel, long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Ties rated rows to referees by user_id and to the cycle through its label;
    // wcProgrammeCommentRefTable adds runs, rated and referees, leaving programmes and cycles to
    // the caller's FROM.
    stmtSelect.append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ")
            .append(cyclesTable.get()).append(".id ")
            .append("\n AND ").append(cyclesTable.get())
            .append(".label = '").append(p_cycleLabel).append("'")
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(refereesTable.get()).append(".user_id ")
            .append("\n AND ").append(refereesTable.get())
            .append(".cycle_id = ").append(cyclesTable.get()).append(".id ")
            
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(p_userId);
    return stmtSelect.toString();
  }
  /**  Get the additional tables for wcProgrammeCommentRef
   * @return String SQL StatementT
   */
  public static String
          wcProgrammeCommentRefTable() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds runs, rated and referees for wcProgrammeCommentRef.
    stmtSelect.append(" ,").append(runsTable.get())
            .append(" ,").append(ratedTable.get())
            .append(" ,").append(refereesTable.get());
    return stmtSelect.toString();
  }
  /**  where clause selecting the runs of a programme
   * @param p_programmeId
   * @return String SQL StatementT
   */
  public static String wcRuns(long p_programmeId) {

    StringBuffer stringBuffer = new StringBuffer();
    // The runs of one programme in id order; the ORDER BY ends the clause.
    stringBuffer.append(runsTable.get()).append(".programme_id = ").append(p_programmeId)
            .append(" ORDER BY ").append(runsTable.get()).append(".id ");
    return stringBuffer.toString();
  }
  /**  define additional table for table JOIN
   * @return String SQL Statement
   */
  public static String wcRunProgrammesTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds programmes to a FROM that already lists runs.
    stmtSelect.append(" ,").append(programmesTable.get());
    return stmtSelect.toString();
  }
  /**
   * @param p_runId
   * @return String SQL Statement
   */
  public static String wcReportCard(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // All rated rows of the run; ordering by the fixed run_id leaves row order to the database.
    stmtSelect
            .append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append(" ORDER BY ").append(ratedTable.get()).append(".run_id");
    return stmtSelect.toString();
  }
  /**  select all fields concerning comment card
   * @param p_runId
   * @return String SQL Statement
   */
  public static String wcReportAndCommentCard(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // All comments rows of the run, both comment_flag values.
    stmtSelect
            .append(commentsTable.get()).append(".run_id = ").append(p_runId)
            .append(" ORDER BY ").append(commentsTable.get()).append(".run_id");
    return stmtSelect.toString();
  }
  /**  select all fields
   * @param p_runId
   * @return String SQL Statement
   */
  public static String wcCommentCard(long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Only the comment card rows, comment_flag = 1, of the run, with no ORDER BY so more
    // conditions can follow.
    stmtSelect
            .append(commentsTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(commentsTable.get()).append(".comment_flag = 1 ");
    return stmtSelect.toString();
  }
  /**  select all field
   * @param p_panel 
   * @param p_opcSubPanel 
   * @param p_tel 
   * @param p_cycleId 
   * @param p_runID run code suffix
   * @return String
   */
  public static String
          wcRunCutOff(String p_panel, int p_opcSubPanel, String p_tel, int p_cycleId, String p_runID) {
    StringBuffer stmtSelect = new StringBuffer();
    // LIKE '%-' followed by the suffix matches run codes ending in a dash and that suffix, so
    // suffix A matches any code ending in -A; the remaining conditions are the ones
    // selectRunCodeList uses.
    stmtSelect
            .append(runsTable.get()).append(".run_code like '%-").append(p_runID).append("'")
            .append("\n AND ").append(runsTable.get()).append(".tel_code = '").append(p_tel).append("' ")
            .append("AND ").append(programmesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_opcSubPanel)
            .append("\n AND ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("AND ").append(programmesTable.get()).append(".ignored = 0")
            .append(" AND   ").append(programmesTable.get()).append(".id = ").append(runsTable.get())
            .append(".programme_id");
    return stmtSelect.toString();
  }
  /** select the run_code list for this cycle, panel, opcSubpanel
   * and telescope
   * @param p_panel
   * @param p_opcSubPanel
   * @param p_tel
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String selectRunCodeList(String p_panel, int p_opcSubPanel, String p_tel, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Run codes of one telescope, cycle, opc_subpanel and panel among non-ignored programmes, in
    // no particular order.
    stmtSelect
            .append(" SELECT ").append(runsTable.get()).append(".run_code ")
            .append(" FROM ").append(runsTable.get()).append(", ").append(programmesTable.get())
            .append(" WHERE ").append(runsTable.get()).append(".tel_code = '").append(p_tel).append("' ")
            .append("AND ").append(programmesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_opcSubPanel)
            .append("\n AND ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("' ")
            .append("AND ").append(programmesTable.get()).append(".ignored = 0")
            .append(" AND   ").append(programmesTable.get()).append(".id = ").append(runsTable.get())
            .append(".programme_id");
    return stmtSelect.toString();
  }
  
  /** where clause selecting the runs ranked below p_rank
   * @param p_tel
   * @param p_panel
   * @param p_subPanel
   * @param p_rank
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String wcBelowRuns(String p_tel, String p_panel, int p_subPanel, int p_rank, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // With wcAboveRuns it splits the same runs at a rank: for a rank of 5, ranks up to 5 fall in
    // the above set and 6 upward in this one. Both keep only runs with assigned_time > 0 in
    // non-ignored programmes of the given telescope, panel, subpanel and cycle.
    stmtSelect
            .append(runsTable.get()).append(".tel_code = '").append(p_tel).append("' ")
            
            .append(" AND   ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("' ")
            
            .append(" AND   ").append(programmesTable.get()).append(".opc_subpanel = ").
            append(p_subPanel)
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycleId)
            .append(" AND   ").append(runsTable.get()).append(".assigned_time > 0 ")
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append(" AND   ").append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id").append(" AND   ")
            .append(runsTable.get()).append(".rank > ").append(p_rank);
    return stmtSelect.toString();
  }
  /**  where clause selecting the runs ranked up to p_rank
   * @param p_tel 
   * @param p_panel 
   * @param p_subPanel 
   * @param p_rank 
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String wcAboveRuns(String p_tel, String p_panel, int p_subPanel, int p_rank, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counterpart of wcBelowRuns using rank <= the given value, with the same remaining
    // conditions.
    stmtSelect
            .append(runsTable.get()).append(".tel_code = '").append(p_tel).append("' ")
            
            .append(" AND   ").append(programmesTable.get()).append(".panel = '").append(p_panel).append("' ")
            
            .append(" AND   ").append(programmesTable.get()).append(".opc_subpanel = ").append(p_subPanel)
            .append(" AND   ").append(programmesTable.get()).append(".cycle_id = ").append(p_cycleId)
            .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
            .append(" AND   ").append(runsTable.get()).append(".assigned_time > 0 ")
            .append(" AND   ").append(programmesTable.get()).append(".id = ")
            .append(runsTable.get()).append(".programme_id").append(" AND   ")
            .append(runsTable.get()).append(".rank <= ").append(p_rank);
    return stmtSelect.toString();
  }
  
  /**  where clause selecting the scheduled runs of a programme
   * @param p_runId programme id
   * @return String
   */
  public static
          String wcSchedRuns(long p_runId) {
    StringBuffer stringBuffer = new StringBuffer();
    // The argument is compared with programme_id; the join to the sched report drops runs with no
    // sched row and repeats a run once per sched row.
    stringBuffer.append(runsTable.get()).append(".programme_id = ").append(p_runId)
            .append(" AND ").append(runsTable.get()).append(".id = ")
            .append(schedRepTable.get()).append(".run_id").append(" ORDER BY ")
            .append(runsTable.get()).append(".id ");
    return stringBuffer.toString();
  }
  /**  where clause selecting the published scheduled runs of a programme
   * @param p_runId programme id
   * @return String SQL Statement
   */
  public static String wcSchedRunsPublished(long p_runId) {
    
    StringBuffer stringBuffer = new StringBuffer();
    // Same as wcSchedRuns limited to sched rows with published = 1.
    stringBuffer.append(runsTable.get()).append(".programme_id = ").append(p_runId)
            .append("\n AND ").append(runsTable.get()).append(".id = ")
            .append(schedRepTable.get()).append(".run_id")
            .append("\n AND ").append(schedRepTable.get()).append(".published = 1")
            .append(" ORDER BY ")
            .append(runsTable.get()).append(".id ");
    return stringBuffer.toString();
  }
  /**  where clause selecting the unpublished scheduled runs of a programme
   * @param p_runId programme id
   * @return String SQL StringBuffer
   */
  public static String wcSchedRunsPrivate(long p_runId) {
    
    StringBuffer stringBuffer = new StringBuffer();
    // Same as wcSchedRuns limited to sched rows with published = 0.
    stringBuffer.append(runsTable.get()).append(".programme_id = ").append(p_runId)
            .append("\n AND ").append(runsTable.get()).append(".id = ")
            .append(schedRepTable.get()).append(".run_id")
            .append("\n AND ").append(schedRepTable.get()).append(".published = 0")
            .append(" ORDER BY ").append(runsTable.get())
            .append(".id ");
    return stringBuffer.toString();
  }
  /**  Delete existing Row in rated table
   * @param p_runID
   * @return String SQL Statement
   */
  public static String delRated(long p_runID) {
    StringBuffer stmtDelete = new StringBuffer();
    // Removes every rated row of the run, primary or not, for all referees at once.
    stmtDelete.append("DELETE ").append(" FROM ").append(ratedTable.get())
            .append(" ")
            .append("WHERE run_id  = ").append(p_runID)
            .append("\n\n");
    String sqlStmt = stmtDelete.toString();
    return sqlStmt;
  }
  /** update the observer name 
   * @param p_observer
   * @param p_observerEmail
   * @param p_runID
   * @return String ALS SQL Statement
   */
  public static String updateObserver(String p_observer, String p_observerEmail, long p_runID) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Both values pass through TextUtils.quoteSqlString before being quoted, and every sched
    // report row of the run is updated.
    stmtUpdate.append("UPDATE ").append(schedRepTable.get())
            .append("")
            .append(" SET observer = '").append(TextUtils.quoteSqlString(p_observer)).append("' ")
            .append(", observerEmail = '").append(TextUtils.quoteSqlString(p_observerEmail)).append("' ")
            .append(" WHERE run_id  = ").append(p_runID)
            .append(" ");
    
    String sqlStmt = stmtUpdate.toString();
    return sqlStmt;
  }
  /** update the long comments using the p_runID & its p_comment
   * @param p_comment
   * @param p_runID
   * @return String ALS SQL Statement
   */
  public static String updateCommentLong(String p_comment, long p_runID) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Clears comment_short while setting comment_long, so afterwards only the long text remains on
    // the comment card row (comment_flag = 1); the comment passes through
    // TextUtils.quoteSqlString.
    stmtUpdate.append("UPDATE ").append(commentsTable.get())
            .append("")
            .append(" SET comment_short = NULL")
            .append(", comment_long = '").append(TextUtils.quoteSqlString(p_comment)).append("' ")
            .append(" WHERE run_id  = ").append(p_runID)
            .append(" AND comment_flag = 1");
    
    String sqlStmt = stmtUpdate.toString();
    return sqlStmt;
  }
  /** set the printed flag of a programme
   * @param p_id
   * @param p_printed
   * @return String SQL Statement
   */
  public static String updatePrintedFlag(long p_id, int p_printed) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Sets printed on one programme by id; the value is appended unquoted.
    stmtUpdate
            .append("UPDATE ").append(programmesTable.get())
            .append("")
            .append(" SET printed = ").append(p_printed)
            .append(" WHERE id  = ").append(p_id);
    String sqlStmt = stmtUpdate.toString();
    return sqlStmt;
  }
  /** Inserting new comment card
   * @param p_userId 
   * @param p_runId 
   * @return String ALS SQL Statement
   */
  public static String insertCommentRow(long p_userId, long p_runId) {
    StringBuffer stmtInsert = new StringBuffer();
    // comment_flag 1 marks a comment card; the text columns stay at their defaults until
    // updateCommentLong fills them.
    stmtInsert
            .append("INSERT ").append(commentsTable.get())
            .append("")
            .append("(user_id, run_id, comment_flag) ")
            .append(" VALUES (").append(p_userId)
            .append(", ").append(p_runId)
            .append(", 1) ");
    String sqlStmt = stmtInsert.toString();
    return sqlStmt;
  }
  /**  update the comment of a run
   * @param p_comment 
   * @param p_runId 
   * @return String ALS SQL Statement
   */
  public static String updateRunComment(String p_comment, long p_runId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Rewrites the comment of an existing run_comment row; with no such row nothing changes, and
    // insertRunComment creates one.
    stmtUpdate
            .append("UPDATE ").append(runCommentTable.get())
            .append("")
            .append(" SET comment = '").append(TextUtils.quoteSqlString(p_comment)).append("' ")
            .append(" WHERE run_id  = ").append(p_runId);
    String sqlStmt = stmtUpdate.toString();
    return sqlStmt;
  }
  /** insert a non-primary referee entry for a run
   * @param p_runId
   * @param p_userId
   * @return String SQL  Statement
   */
  public static String insertActiveReferee(long p_runId, long p_userId) {
    StringBuffer stmtInsert = new StringBuffer();
    // pr_flag 0 and grade -1 start the row as a non-primary, ungraded entry, the grade
    // selRunNotRated treats as not rated; updatePrimaryReferee writes the same row shape with
    // pr_flag 1.
    stmtInsert
            .append(" INSERT ").append(" INTO ").append(ratedTable.get()).append(" ")
            .append(" (user_id, run_id, pr_flag, card_id, grade, nights, ")
            .append(" strengths, weaknesses, feasibility, overall1, overall2)")
            .append("VALUES (").append(p_userId)
            .append(", ").append(p_runId)
            .append(", 0, 0, -1, 0, '', '', '', '', '') ");
    return stmtInsert.toString();
  }
  /** insert a primary referee entry for a run
   * @param p_runId
   * @param p_userId
   * @return String SQL Statement
   */
  public static String updatePrimaryReferee(long p_runId, long p_userId) {
    StringBuffer stmtInsert = new StringBuffer();
    // Despite the update in its name this inserts a fresh row, identical to insertActiveReferee
    // except for pr_flag 1.
    stmtInsert
            .append(" INSERT ").append(" INTO ").append(ratedTable.get()).append(" ")
            .append(" (user_id, run_id, pr_flag, card_id, grade, nights, ")
            .append(" strengths, weaknesses, feasibility, overall1, overall2)")
            .append("VALUES (").append(p_userId)
            .append(", ").append(p_runId)
            .append(", 1, 0, -1, 0, '', '', '', '', '') ");
    return stmtInsert.toString();
  }
  /** update the postscript encoded figure,
   * the value is bound to the placeholder
   * @param p_programmeId
   * @param p_fileName
   * @return String SQL Statement
   */
  public static String updatePicture(int p_programmeId, String p_fileName) {
    StringBuffer stmtUpdate = new StringBuffer();
    // The postscript_text value is not in the text: getQuestionMark() leaves the placeholder, and
    // the file name passes through TextUtils.quoteSqlString.
    stmtUpdate.append("UPDATE ").append(figuresTable.get()).append(" set postscript_text = ").
            append(getQuestionMark())
            .append(" WHERE file_name = '").append(TextUtils.quoteSqlString(p_fileName)).append("'")
            
            .append(" AND programme_id = ").append(p_programmeId).append("\n\n");
    return stmtUpdate.toString();
  }
  /** mark a figure as received
   * @param p_programmeId
   * @param p_fileName
   * @return String SQL Statement
   */
  public static String updateReceivedFiguresFlag(long p_programmeId, String p_fileName) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Marks one figure as received; selReceivedFigures and selProgrPicture only return rows after
    // this flag is 1.
    stmtUpdate
            .append("UPDATE ").append(figuresTable.get()).append(" set received_flag = 1 ")
            .append(" WHERE file_name = '").append(TextUtils.quoteSqlString(p_fileName)).append("'")
            
            .append(" AND programme_id = ").append(p_programmeId).append("\n\n");
    return stmtUpdate.toString();
  }
  /** select the attachments field of a programme
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String selExpectedFigures(int p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the attachments column of one programme.
    stmtSelect.append("SELECT attachments")
            .append(" FROM ").append(programmesTable.get())
            .append(" WHERE id = ").append(p_programmeId);
    return stmtSelect.toString();
  }
  /** Flag to be passed to Accessed_letter fields
   * @param p_userId
   * @param p_cycleId
   * @param p_letterFlag
   * @return String SQL Statement
   */
  public static String updateAccessedLetterFlag(long p_userId, long p_cycleId, long p_letterFlag) {
    StringBuffer stmtUpdate = new StringBuffer();
    
    // Writes the accessed_letter value that selAccessedLetterFlag tests, for one user and cycle.
    stmtUpdate.append("UPDATE ").append(affiliationsTable.get())
            .append(" SET accessed_letter = ").append(p_letterFlag)
            .append(" WHERE user_id = ").append(p_userId)
            .append(" AND   cycle_id = ").append(p_cycleId);
    return (stmtUpdate.toString());
  }
  /** grant the editComment role
   * @param p_login
   * @return String SQL Statement
   */
  public static String insertWotEditCcFlag(long p_login) {
    StringBuffer stmtInsert = new StringBuffer();
    
    // Adds one editComment row; repeated calls add repeated rows, while
    // insertCommentCardPermissionFlag deletes before inserting.
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'editComment')");
    return (stmtInsert.toString());
  }
  /** grant the editReport role
   * @param p_login
   * @return String SQL Statement
   */
  public static String insertWotEditRcFlag(long p_login) {
    StringBuffer stmtInsert = new StringBuffer();
    
    // Adds one editReport row with the same repeat behaviour as insertWotEditCcFlag.
    stmtInsert.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
            "(login, letters_role)")
            .append(" VALUES('").append(p_login).append("', 'editReport')");
    return (stmtInsert.toString());
  }
  /** delete the editComment role from eso_users_roles
   * @param p_login
   * @return String SQL Statement
   */
  public static String deleteWotEditCcFlag(long p_login) {
    StringBuffer stmtDel = new StringBuffer();
    // Removes the editComment row of one login, leaving its other roles.
    stmtDel.append("DELETE ").append(esoUsersRolesTable.get())
            .append(" WHERE login ='").append(p_login).
            append("' AND letters_role = 'editComment'");
    return (stmtDel.toString());
  }
  /** define the statement which will insert
   * edit Report card and view Report card privileges
   * @param p_login
   * @return String SQL Statement
   */
  public static String insertReportCardPermissionFlag(long p_login) {
    StringBuffer stmtInsert = new StringBuffer();
    // A batch of one DELETE and two INSERTs: both report roles are removed for the login before
    // being re-added, so repeated calls leave one editReport and one viewReport row.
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
  /** define the statement which will insert
   * edit Comment card and view Comment card privileges
   * @param p_login
   * @return String SQL Statement
   */
  public static String insertCommentCardPermissionFlag(long p_login) {
    StringBuffer stmtInsert = new StringBuffer();
    // Comment-card counterpart of insertReportCardPermissionFlag for editComment and viewComment.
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
  /** remove the editReport role of the user
   * @param p_login
   * @return String SQL Statement
   */
  public static String deleteWotEditRcFlag(long p_login) {
    StringBuffer stmtDel = new StringBuffer();
    // Removes the editReport row of one login, leaving its other roles.
    stmtDel.append("DELETE ").append(esoUsersRolesTable.get())
            .append(" WHERE login ='").append(p_login).
            append("' AND letters_role = 'editReport'");
    return (stmtDel.toString());
  }
  /** fill table rated: user_id run_id pr_flag card_id comment_card_id
   * @param p_userId
   * @param p_runId
   * @param p_prFlag
   * @param p_cycleId not used
   * @return String SQL Statement
   */
  public static String insRated(long p_userId, long p_runId, int p_prFlag, int p_cycleId) {
    StringBuffer stmtInsert = new StringBuffer();
    
    // card_id and comment_card_id start at -1, and the cycle id argument never reaches the
    // statement text.
    stmtInsert
            .append("INSERT INTO ").append(ratedTable.get())
            .append(" (user_id, run_id, pr_flag, card_id, comment_card_id) ")
            .append("VALUES (").append(p_userId)
            .append(", ").append(p_runId)
            .append(", ").append(p_prFlag).append(", -1, -1)\n\n");
    
    return stmtInsert.toString();
  }
  /** set the primary referee
   * @param p_userId 
   * @param p_runId 
   * @return String SQL Statement
   */
  public static String setPrimaryRef(long p_userId, long p_runId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Two UPDATEs in order: the first clears pr_flag on every rated row of the run, the second
    // sets it on the chosen user's row. Reversing them would clear the flag just set; if the user
    // has no rated row for the run, the run ends with no primary referee.
    stmtUpdate
            .append(" \n\n UPDATE ").append(ratedTable.get()).append(" SET pr_flag = 0 ")
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            
            .append(" \n\n UPDATE ").append(ratedTable.get()).append(" SET pr_flag = 1 ")
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(p_runId)
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(p_userId);
    return stmtUpdate.toString();
  }
  /** copy the comment card rated of the old referee to the new Update
   * the changes into the RATED and COMMENTS tables.
   * @param p_OldRefUserId
   * @param p_NewRefUserId
   * @param p_runId
   * @return String SQL STatement
   */
  public static String copyRatedComment(long p_OldRefUserId, long p_NewRefUserId, long p_runId) {
    StringBuffer stmtInsert = new StringBuffer();
    // The INSERT ... SELECT copies the old referee's rated row for the run under the new user id
    // with conflicts reset to 0, then the UPDATE moves the comments rows to the new user. The old
    // rated row is left in place; deleteRatedComment removes such a pair for one user.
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
    StringBuffer stmtdel = new StringBuffer();
    // Comments rows are deleted before the rated rows of the same run and user; both statements
    // travel in one batch.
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
  /** insert the comment of a run
   * @param p_abstract comment text
   * @param p_runId 
   * @return String SQL  Statement
   */
  public static String insertRunComment(String p_abstract, long p_runId) {
    StringBuffer stmtInsert = new StringBuffer();
    // No column list, so values map positionally: run id, then the comment text passed through
    // TextUtils.quoteSqlString.
    stmtInsert.append("INSERT INTO ").append(runCommentTable.get()).
            append(" values(").append(p_runId).append(",'").append(TextUtils.quoteSqlString(p_abstract))
            .append("')");
    return stmtInsert.toString();
  }
  /** insert abstract text into database
   * with an empty latex text
   * @param p_programmeId
   * @param p_abstract
   * @return String SQL Statement
   */
  public static String insertLatexSourceRow(long p_programmeId, String p_abstract) {
    StringBuffer stmtInsert = new StringBuffer();
    // The abstract passes through TextUtils.quoteSqlString and latex_text starts empty;
    // insertLatexSource later sets it through the placeholder.
    String truncatedText = TextUtils.quoteSqlString(p_abstract);
    stmtInsert.append("INSERT INTO ").append(latexTable.get())
            .append(" (programme_id, abstract_text, latex_text) ")
            .append(" VALUES (").append(p_programmeId).append(",'").append(truncatedText).append("','')");
    return stmtInsert.toString();
  }
  /**
   * Insert the picture row into database, marked as received
   * @param p_programmeId 
   * @param p_fileName 
   * @return String SQL Statement
   */
  public static String insertPicture(int p_programmeId, String p_fileName) {
    
    StringBuffer stmtInsert = new StringBuffer();
    // Writes the file name into both file_name and postscript_text and marks the row received at
    // once, unlike insertRowPicture, which inserts an unreceived row with empty text.
    stmtInsert
            .append("INSERT INTO ").append(figuresTable.get())
            .append(" (programme_id, file_name, postscript_text , received_flag) ")
            .append("VALUES (").append(p_programmeId).append(",'")
            .append(TextUtils.quoteSqlString(p_fileName)).append("','").append(TextUtils.quoteSqlString(p_fileName))
            .append("',1)\n\n");
    return stmtInsert.toString();
  }
  /** update the latex source of a programme,
   * the value is bound to the placeholder
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String insertLatexSource(long p_programmeId) {
    StringBuffer stmtUpdate = new StringBuffer();
    
    // Fills the latex_text of the row insertLatexSourceRow created, with the value supplied at
    // execution for the placeholder.
    stmtUpdate.append("UPDATE ").append(latexTable.get()).
            append(" set latex_text = ").append(getQuestionMark())
            .append(" WHERE programme_id = ").append(p_programmeId);
    return stmtUpdate.toString();
  }
  /**
   * @param p_programmeId 
   * @param p_fileName 
   * @return String SQL Statement
   */
  public static String insertFigureSource(long p_programmeId, String p_fileName) {
    StringBuffer stmtUpdate = new StringBuffer();
    
    // Same placeholder update as updatePicture with the conditions in the other order.
    stmtUpdate.append("UPDATE ").append(figuresTable.get())
            .append(" set postscript_text = ").append(getQuestionMark())
            .append(" WHERE programme_id = ").append(p_programmeId)
            .append(" AND file_name = '").append(TextUtils.quoteSqlString(p_fileName)).append("'");
    return stmtUpdate.toString();
  }
  /** where clause selecting a cycle by label
   * @param p_campaignLabel
   * @return String SQL Statement
   */
  public static String wcCycleLabel(String p_campaignLabel) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Label condition for callers whose FROM lists the cycles table.
    stmtSelect.append(cyclesTable.get()).append(".label = '")
            .append(p_campaignLabel).append("' ");
    
    return stmtSelect.toString();
  }
  /** where clause selecting the referees of a run with conflicts
   * @param p_runId 
   * @param p_cycle 
   * @return String SQL Statement
   */
  public static String wcRefWithConflicts(long p_runId, int p_cycle) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Needs rated in FROM, which wcRefWithConflictsTables supplies; keeps referees of the cycle
    // whose rated row for the run has conflicts = 1.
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
    // Same join as wcRefWithConflicts without the conflicts condition.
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
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(", ").append(ratedTable.get());
    return stmtSelect.toString();
  }
  /** set where clause regarding users table
   * @param p_cycle 
   * @return wc
   */
  public static String wcRefUsersList(int p_cycle) {
    StringBuffer stmtSelect = new StringBuffer();
    // Chair and OPC members come first within each panel and subpanel because both columns sort
    // descending, then acronyms sort ascending; the ORDER BY ends the clause.
    stmtSelect.append(refereesTable.get()).append(".cycle_id = ").append(p_cycle)
            .append("\n AND ").append(refereesTable.get()).append(".user_id = ").
            append(usersTable.get()).append(".id ")
            .append(" ORDER by ").append(refereesTable.get()).append(".panel, ")
            .append(refereesTable.get()).append(".opc_subpanel, ")
            .append(refereesTable.get()).append(".chair DESC, ")
            .append(refereesTable.get()).append(".opc_member DESC, ")
            .append(refereesTable.get()).append(".acronym ");
    return stmtSelect.toString();
  }
  /** get the correct set of view tables
   * refereesTable
   * @return String
   */
  public static String wcRefUsersListTables() {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Adds referees to a FROM that already lists users.
    stmtSelect.append(", ").append(refereesTable.get());
    return stmtSelect.toString();
  }
  /** select the cycle of the referees who rated a run
   * @param p_userId not used
   * @param p_runId
   * @return String SQL Statement
   */
  public static String selCycleFromReportCard(long p_userId, long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the cycle from the referees who rated the run, so a run no one has rated yields no
    // row; the user id argument is not used in the text.
    stmtSelect.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".cycle_id ")
            
            .append(" FROM ").append(runsTable.get()).append(", ").append(refereesTable.get()).
            append(", ").append(ratedTable.get())
            .append(", ").append(programmesTable.get()).append(" ")
            .append(" WHERE  ").append(refereesTable.get()).
            append(".user_id = ").append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(programmesTable.get()).
            append(".id = ").append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(ratedTable.get()).
            append(".run_id = ").append(runsTable.get()).append(".id ")
            .append("\n AND ").append(runsTable.get()).
            append(".id = ").append(p_runId)
            .append("\n AND ").append(programmesTable.get()).
            append(".cycle_id = ").append(refereesTable.get()).append(".cycle_id ");
    
    return stmtSelect.toString();
  }
  /** count the empty comment cards of a user in a cycle
   * @param p_userId 
   * @param p_cycleId
   * @param p_isReportCardFlag comment_flag 1 when true, 0 otherwise
   * @return String SQL Statement
   */
  public static String selCountEmptyCards(long p_userId, int p_cycleId, boolean p_isReportCardFlag) {
    // The boolean becomes the comment_flag value: true gives 1 and false gives 0.
    int isReportCardFlag = 0;
    if (p_isReportCardFlag) {
      isReportCardFlag = 1;
    }
    
    StringBuffer stmtSelect = new StringBuffer();
    // A card counts as empty only when both the long and the short text are blank or missing, its
    // run has run_desc 'A', and the matching rated row of the same user and run has conflicts = 0.
    stmtSelect.append("SELECT  count(*) ")
            .append(" FROM ").append(commentsTable.get()).append(",").
            append(programmesTable.get()).append(",").
            append(runsTable.get()).append(",").
            append(ratedTable.get())
            .append(" WHERE ")
            .append(commentsTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(commentsTable.get()).append(".run_id = ").
            append(runsTable.get()).append(".id")
            .append("\n AND ").append(runsTable.get()).append(".programme_id = ").append(programmesTable.get()).
            append(".id")
            .append("\n AND ").append(runsTable.get()).append(".run_desc = 'A'")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycleId)
            .append("\n AND ").append(commentsTable.get()).
            append(".comment_flag = ").append(isReportCardFlag)
            .append(" AND (").append(commentsTable.get()).append(".comment_long like '' OR convert(varchar(1), ").append(commentsTable.get()).
            append(".comment_long) = null) AND (")
            .append(commentsTable.get()).append(".comment_short = '' OR  ").append(commentsTable.get()).
            append(".comment_short" + " = null)")
            .append("\n AND ").append(ratedTable.get()).append(".conflicts = 0")
            .append("\n AND ").append(ratedTable.get()).append(".user_id = ").
            append(commentsTable.get()).append(".user_id")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").
            append(commentsTable.get()).append(".run_id");
    
    return (stmtSelect.toString());
  }
  /** count the runs between p_firstRun and p_lastRun (both excluded)
   * the user flagged as conflict
   * @param p_userId 
   * @param p_firstRun 
   * @param p_lastRun 
   * @return String SQL Statement
   */
  public static String selCountConflicts(long p_userId, long p_firstRun, long p_lastRun) {
    StringBuffer stmtSelect = new StringBuffer();
    // Both bounds are exclusive: 100 and 105 count conflict rows on run ids 101 to 104 only.
    stmtSelect.append("SELECT  count(*) ")
            .append(" FROM ").append(ratedTable.get())
            .append(" WHERE ")
            
            .append(ratedTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(ratedTable.get()).append(".conflicts = 1")
            .append("\n AND ").append(ratedTable.get()).append(".run_id > ").append(p_firstRun)
            .append("\n AND ").append(ratedTable.get()).append(".run_id < ").append(p_lastRun);
    return stmtSelect.toString();
  }
  /** count the rated runs of a user in a cycle without conflict,
   * optionally only as Primary Referee
   * @param p_userId
   * @param p_cycle 
   * @param p_isPrimaryRef 
   * @return String SQL Statement
   */
  public static
          String selCountRated(long p_userId, int p_cycle, boolean p_isPrimaryRef) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the user's rated rows without conflict on runs with run_desc 'A' in non-ignored
    // programmes of the cycle.
    stmtSelect
            .append("SELECT count(*) FROM ").append(ratedTable.get()).append(",").
            append(programmesTable.get()).append(",").
            append(runsTable.get()).append(" WHERE ")
            .append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id")
            .append("\n AND ").append(runsTable.get()).append(".run_desc = 'A'")
            .append("\n AND ").append(runsTable.get()).append(".programme_id = ").
            append(programmesTable.get()).append(".id")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycle).append("\n AND ").append(programmesTable.get()).
            append(".ignored = 0")
            .append("\n AND ").append(ratedTable.get()).append(".user_id=").
            append(p_userId)
            .append("\n AND ").append(
            ratedTable.get()).append(".conflicts = 0");
    // The primary-referee restriction is appended only on request, so true counts a subset of the
    // false count.
    if (p_isPrimaryRef) {
      stmtSelect.append(" AND ").append(ratedTable.get()).append(".pr_flag = 1 ");
    }
    return stmtSelect.toString();
  }
  /** count the rated runs of a user in a cycle without conflict,
   * optionally only as Primary Referee
   * @param p_userId 
   * @param p_cycle 
   * @param p_primary 
   * @return String
   */
  public static String selCountRatedProgrammme(long p_userId, int p_cycle, boolean p_primary) {
    StringBuffer stmtSelect = new StringBuffer();
    // Produces the same filter as selCountRated; only a newline before the pr_flag condition
    // differs.
    stmtSelect
            .append("SELECT count(*) FROM ").append(ratedTable.get()).append(",").
            append(programmesTable.get()).append(",").
            append(runsTable.get()).append(" WHERE ")
            .append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(".id")
            .append("\n AND ").append(runsTable.get()).append(".run_desc = 'A'")
            .append("\n AND ").append(runsTable.get()).append(".programme_id = ").
            append(programmesTable.get()).append(".id")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycle).append("\n AND ").append(programmesTable.get()).
            append(".ignored = 0")
            .append("\n AND ").append(ratedTable.get()).append(".user_id=").
            append(p_userId)
            .append("\n AND ").append(
            ratedTable.get()).append(".conflicts = 0");
    if (p_primary) {
      stmtSelect.append("\n AND ").append(ratedTable.get()).
              append(".pr_flag = 1 ");
    }
    
    return (stmtSelect.toString());
  }
  /** update the conflicts flag in table rated
   * @param p_conflict 
   * @param p_runId 
   * @return String sql statement
   */
  public static String updateConflictsRated(int p_conflict, long p_runId) {
    StringBuffer stmtUpdate = new StringBuffer();
    // Sets conflicts on every rated row of the run, for all of its referees at once.
    stmtUpdate
            .append("UPDATE ").append(ratedTable.get()).append(" SET ").
            append(ratedTable.get()).
            append(".conflicts = ").
            append(p_conflict)
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId);
    return stmtUpdate.toString();
  }
  /** count the rows where the user is primary referee of the run
   * @param p_userId 
   * @param p_runId 
   * @return String SQL Statement
   */
  public static String selCountPrimaryRow(long p_userId, long p_runId) {
    StringBuffer stmtSelect = new StringBuffer();
    // A count of one or more means the user holds the primary flag on the run.
    stmtSelect.append("SELECT count(*) FROM ").append(ratedTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
            append(p_runId)
            .append("\n AND ").append(ratedTable.get()).append(".user_id=").
            append(p_userId)
            .append("\n AND ").append(
            ratedTable.get()).append(".pr_flag = 1 ");
    
    return stmtSelect.toString();
  }
  /**  count all referees from cycle id.
   * @param p_cycleId
   * @return String SQL Statement
   */
  public static String selCountReferees(int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts every referee row of the cycle, with or without panel.
    stmtSelect.append("SELECT count(*) FROM ").append(refereesTable.get())
            .append(" WHERE ").append(refereesTable.get()).append(".cycle_id = ").
            append(p_cycleId);
    return (stmtSelect.toString());
  }
  /** count the comment cards of a user in a cycle
   * @param p_userId 
   * @param p_cycleId 
   * @return String SQL Statement
   */
  public static String selCountCommentCards(long p_userId, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Comment cards (comment_flag = 1) on 'A' runs of non-ignored programmes; unlike
    // selCountReportCards there is no rated join, so conflicts are not considered.
    stmtSelect.append("SELECT count(*) FROM ").append(commentsTable.get()).append(",").
            append(programmesTable.get()).append(",").
            append(runsTable.get()).append(" WHERE ")
            .append(commentsTable.get()).append(".run_id = ").append(
            runsTable.get()).append(".id")
            .append("\n AND ").append(runsTable.get()).append(".run_desc = 'A'")
            .append("\n AND ").append(runsTable.get()).append(".programme_id = ").
            append(programmesTable.get()).append(".id")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycleId).append("\n AND ").append(programmesTable.get()).
            append(".ignored = 0")
            .append("\n AND ").append(commentsTable.get()).
            append(".comment_flag=1").append("\n AND ").
            append(commentsTable.get()).append(".user_id=").
            append(p_userId);
    
    return (stmtSelect.toString());
    
  }
  /** select the number of report cards
   * @param p_userId 
   * @param p_cycleId 
   * @return String SQL Statements
   */
  public static String selCountReportCards(long p_userId, int p_cycleId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Report cards (comment_flag = 0) with the rated row of the same user and run required to have
    // conflicts = 0.
    stmtSelect.append("SELECT count(*) FROM ").append(commentsTable.get()).append(",").
            append(programmesTable.get()).append(",").
            append(runsTable.get()).append(",").
            append(ratedTable.get()).append(" WHERE ")
            .append(commentsTable.get()).append(".run_id = ").append(
            runsTable.get()).append(".id")
            .append("\n AND ").append(runsTable.get()).append(".run_desc = 'A'")
            .append("\n AND ").append(runsTable.get()).append(".programme_id = ").
            append(programmesTable.get()).append(".id")
            .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").
            append(p_cycleId).append("\n AND ").append(programmesTable.get()).
            append(".ignored = 0")
            .append("\n AND ").append(commentsTable.get()).
            append(".comment_flag=0").append("\n AND ").
            append(commentsTable.get()).append(".user_id=").append(p_userId)
            .append("\n AND ").append(ratedTable.get()).
            append(".conflicts = 0")
            .append("\n AND ").append(ratedTable.get()).
            append(".user_id = ").append(commentsTable.get()).append(".user_id")
            .append("\n AND ").append(ratedTable.get()).append(".run_id = ").
            append(commentsTable.get()).append(".run_id");
    
    return (stmtSelect.toString());
  }
  /**  select empty observer and observer Email
   * @return String SQL Statement
   */
  public static String wcObserverEmpty() {
    StringBuffer stmtSelect = new StringBuffer();
    // Parenthesized so it can be joined to a larger clause with AND without its ORs binding to
    // neighbouring conditions.
    stmtSelect.append("( observer = '' or observer = NULL ")
            .append(" or observer_email = '' or observer_email = NULL ) ");
    return (stmtSelect.toString());
  }
  /**
   * @param p_aff
   * @return String SQL Statement
   */
  public static String insertAffiliation(Affiliation p_aff) {
    StringBuffer stmtInsert = new StringBuffer();
    // accessed_letter starts null; the country code is quoted as given, while the institution
    // passes through TextUtils.quoteSqlString.
    stmtInsert.append("INSERT INTO ").append(affiliationsTable.get()).
            append(
            " (user_id,period,country_code,affiliation, cycle_id, accessed_letter) ").
            append("VALUES (").append(p_aff.getUserId()).
            append(", ").append(p_aff.getPeriod()).append(", '").
            append(p_aff.getCountryCode()).
            append("', '").append(TextUtils.quoteSqlString(p_aff.getInstitution())).append("', ").
            append(p_aff.getCycleId()).
            append(", null)\n\n");
    return stmtInsert.toString();
  }
  /** from list of run_ids get all cycle_id
   * @param p_in_cycleString comma separated run ids
   * @return String SQL Statement
   */
  public static String selCyclesFromRun(String p_in_cycleString) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // The argument goes inside in ( ... ) as given, so it must be a comma-separated id list such
    // as 101, 102.
    stmtSelect.append("SELECT DISTINCT ").append(programmesTable.get()).
            append(".cycle_id ")
            .append(" FROM ").append(programmesTable.get()).append(", ").
            append(runsTable.get())
            .append(" WHERE ").append(runsTable.get()).
            append(".programme_id = ").append(programmesTable.get()).
            append(".id ")
            .append("\n AND ").append(runsTable.get()).append(".id in ( ").
            append(p_in_cycleString).append(") ");
    
    return stmtSelect.toString();
  }
  /** select the primary flags of the user
   * for the runs of a programme
   * @param p_forcedTransaction programme id
   * @param p_userId
   * @return String SQL Statement
   */
  public static String selPrFlagFromRun(long p_forcedTransaction, long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Distinct pr_flag values of the user across the programme's runs: a single 1 or 0 means the
    // same role on every rated run, two rows mean mixed roles.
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
  /** count the runs of a programme the user has rated and commented
   * @param p_prog_id 
   * @param p_userId 
   * @param p_pr_flag 
   * @return String SQL Statement
   */
  public static String countRatedCommented(long p_prog_id, long p_userId, int p_pr_flag) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the user's rated runs of the programme with the given pr_flag that also have a report
    // card (comment_flag = 0) from the same user.
    stmtSelect.append("SELECT count(*) ")
            .append(" FROM ").append(ratedTable.get()).append(", ").
            append(commentsTable.get()).
            append(", ").
            append(runsTable.get())
            .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").
            append(commentsTable.get()).
            append(".run_id ")
            .append("\n AND ").append(commentsTable.get()).
            append(".user_id = ").
            append(ratedTable.get()).append(".user_id ")
            .append("\n AND ").append(commentsTable.get()).
            append(".comment_flag = 0 ")
            .append("\n AND ").append(runsTable.get()).
            append(".programme_id = ").append(p_prog_id)
            .append("\n AND ").append(ratedTable.get()).
            append(".user_id = ").append(p_userId)
            .append("\n AND ").append(ratedTable.get()).
            append(".pr_flag  = ").append(p_pr_flag)
            .append("\n AND ").append(ratedTable.get()).
            append(".run_id = ").append(runsTable.get()).
            append(".id ");
    return (stmtSelect.toString());
  }
  /** select the abstract text from the current runId
   * @param p_runID
   * @return String SQL Statement
   */
  public static String selAbstractFromRunId(long p_runID) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // Reaches the abstract through the run's programme_id; no row comes back when no latex row
    // exists for that programme.
    stmtSelect.append("SELECT abstract_text FROM ").append(runsTable.get()).
            append(", ").
            append(latexTable.get())
            .append(" WHERE ").append(latexTable.get()).
            append(".programme_id = ").
            append(runsTable.get()).append(".programme_id ")
            .append("\n AND ").append(runsTable.get()).append(".id=").
            append(p_runID);
    return stmtSelect.toString();
  }
  /** define the Tables StringBuffer
   * @return String SQL table names
   */
  public static String wcAllWebLettersUsersTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds sched report, runs, proposed and programmes; the users table the clause below also
    // references must already be in the caller's FROM.
    stmtSelect.append(" ,").append(schedRepTable.get())
            .append(" ,").append(runsTable.get())
            .append(" ,").append(proposedTable.get())
            .append(" ,").append(programmesTable.get());
    return stmtSelect.toString();
  }
  /**  getting the pi users with published scheduled runs in a period
   * @param p_periodId 
   * @return String SQL STATMENT
   */
  public static String wcAllWebLettersUsers(int p_periodId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Selects the pi of each programme with a published sched row in the period; a pi with several
    // such runs appears once per run.
    stmtSelect.append(proposedTable.get()).append(".pi_flag = 0 ")
            .append(" AND  ").append(schedRepTable.get()).append(".period = ").
            append(p_periodId)
            .append(" AND  ").append(schedRepTable.get()).append(".published = 1 ")
            .append(" AND  ").append(schedRepTable.get()).append(".run_id =  ").
            append(runsTable.get()).append(".id ")
            .append(" AND  ").append(programmesTable.get()).append(".id =  ").
            append(runsTable.get()).append(".programme_id ")
            .append(" AND  ").append(programmesTable.get()).append(".id =  ").
            append(proposedTable.get()).append(".programme_id ")
            .append(" AND  ").append(usersTable.get()).append(".id =  ").
            append(proposedTable.get()).append(".user_id ");
    return stmtSelect.toString();
  }
  /** 
   * @return String SQL Statement
   */
  public static String wcUserCycleTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds users, proposed and programmes; wcUserCycle also references cycles, which the caller's
    // FROM must list.
    stmtSelect.append(" ,").append(usersTable.get())
            .append(" ,").append(proposedTable.get())
            .append(" ,").append(programmesTable.get());
    return stmtSelect.toString();
  }
  /** 
   * @param p_userId 
   * @return String SQL Statement
   */
  public static String wcUserCycle(int p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Joins the user to the cycles of their non-ignored programmes through proposed, with no
    // pi_flag condition.
    stmtSelect.append(usersTable.get()).append(".id = ").append(p_userId)
            .append(" AND  ").append(usersTable.get()).append(".id =  ").
            append(proposedTable.get()).append(".user_id ")
            .append(" AND  ").append(programmesTable.get()).append(".id =  ").
            append(proposedTable.get()).append(".programme_id ")
            .append(" AND  ").append(programmesTable.get()).append(".cycle_id =  ").append(
            cyclesTable.get()).append(".id ")
            .append(" AND  ").append(programmesTable.get()).append(".ignored =  0");
    return stmtSelect.toString();
  }
  /**
   * @param p_period step id
   * @return String SQL Statement
   */
  public static String wcCycleList(int p_period) {
    StringBuffer stmtSelect = new StringBuffer();
    // The argument is compared with step_id.
    stmtSelect.append(cyclesTable.get()).append(".step_id = ").append(p_period);
    return stmtSelect.toString();
  }
  /** insert a message to the proposal validation log
   * @param p_propSummaryId
   * @param p_historyCategory
   * @param p_eventDesc
   * @param p_webUserLogin
   * @return String SQL Statement
   */
  public static String insertWriterProposalLogEntry(long p_propSummaryId
          , int p_historyCategory
          , String p_eventDesc, String p_webUserLogin) {
    
    // The creation time is written as milliseconds since the epoch taken when the text is built,
    // not when it runs.
    long objycalCreationTime = Calendar.getInstance().getTimeInMillis();
    
    StringBuffer stmtInsert = new StringBuffer();
    // Uses getTable() instead of get(); reference_obj is always 1, and the description and login
    // pass through TextUtils.quoteSqlString.
    stmtInsert.append("INSERT INTO ").append(Phase1SelectStmt.propSummaryLogTable.getTable()).append("\n").
            append(" (summary_id, reference_obj, creation_date, ").
            append(" category,").
            append("event_desc, originator )\n")
            .append(" VALUES ( ").append(p_propSummaryId)
            .append(",").
            append(1)
            .append(",").append(objycalCreationTime).append(",")
            .append(p_historyCategory)
            .append(",'").append(TextUtils.quoteSqlString(p_eventDesc))
            .append("','").append(TextUtils.quoteSqlString(p_webUserLogin)).append("')");
    
    return stmtInsert.toString();
  }
  
  /**
   * Matches the role table's login to the referee's user_id converted to varchar(32), so logins
   * are compared as text; step_id = 1 needs cycles in the caller's FROM, and wcRefereeDdtTables
   * adds only the roles table.
   */
  public static String wcRefereeDdt(long p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(refereesTable.get()).append(".user_id = ").append(p_userId)
            .append("\n AND ").append(esoUsersRolesTable.get()).
            append(".login = " + "" + "convert(varchar(32), ").
            append(refereesTable.get()).append(".user_id) ")
            .append("\n AND ").append(esoUsersRolesTable.get()).
            append(".letters_role = 'refDdt' ")
            .append("\n AND ").append(cyclesTable.get()).
            append(".step_id = 1 ");
    return stmtSelect.toString();
  }
  
  public static String wcRefereeDdtTables() {
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(" ,").append(esoUsersRolesTable.get());
    return stmtSelect.toString();
  }
  
  /**
   * Same text match of login to user id as wcRefereeDdt, with the role name supplied by the
   * caller; wcUserRoleTables adds the roles table.
   */
  public static String wcUserRole(String p_role) {
    StringBuffer stmtSelect = new StringBuffer();
    
    stmtSelect.append(esoUsersRolesTable.get()).append(".login = " + "" + "convert(varchar(32), ").
            append(usersTable.get()).append(".id) ")
            .append("\n AND ").append(esoUsersRolesTable.get()).
            append(".letters_role = '").append(p_role).append("'");
    return stmtSelect.toString();
  }
  
  public static String wcUserRoleTables() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" ,").append(esoUsersRolesTable.get());
    return stmtSelect.toString();
  }
  /** update the proposal output, the data is bound to the placeholder
   * @param p_programmeId
   * @param p_format not used
   * @return String SQL Statement
   */
  public static String updateProposalOutput(String p_programmeId, String p_format) {
    StringBuffer stmtUpdate = new StringBuffer();
    
    // The programme id arrives as a String and is appended unquoted, and the data column value is
    // left to the placeholder.
    stmtUpdate.append("UPDATE ").append(proposalOutputTable.get()).append(" set data = ").
            append(getQuestionMark())
            .append(" WHERE programme_id = ").append(p_programmeId);
    return stmtUpdate.toString();
  }
  /**
   * @param p_programmeId
   * @return String SQL Statement
   */
  public static String deleteProposalOutput(long p_programmeId) {
    StringBuffer stmtDelete = new StringBuffer();
    // Removes the output row of one programme; countProposalOutEntry can test for it first.
    stmtDelete.append("DELETE ").append(proposalOutputTable.get()).
            append(" WHERE programme_id = ").append(
            p_programmeId);
    
    return stmtDelete.toString();
  }
  /** insert the proposal output row, then update its data
   * @param p_programmeId
   * @param p_format
   * @return String SQL Statement
   */
  public static String insertProposalOutput(String p_programmeId, String p_format) {
    // Inserts the row with programme_id and format before the update below fills its data.
    StringBuffer stmtInsert = new StringBuffer();
    
    stmtInsert.append("INSERT INTO ").append(proposalOutputTable.get()).
            append(
            " (programme_id, format)")
            .append(" VALUES (").append(p_programmeId).
            append(" , '").append(p_format).append("')\n ");
    // The appended placeholder UPDATE follows the INSERT in the same batch, so it finds the row
    // just made and the caller supplies one value at execution.
    stmtInsert.append(updateProposalOutput(p_programmeId, p_format));
    return stmtInsert.toString();
  }
  /**
   * @param p_programmeId 
   * @return String SQL Statement
   */
  public static String getProposalOut(long p_programmeId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the data column that updateProposalOutput fills.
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
    StringBuffer stmtSelect = new StringBuffer();
    
    // A count of zero means no output row yet, so insertProposalOutput applies rather than
    // updateProposalOutput.
    stmtSelect.append("SELECT count(*) ")
            .append(" FROM ").append(proposalOutputTable.get())
            .append(" WHERE ").append(proposalOutputTable.get()).
            append(".programme_id =  ").
            append(p_programmeId);
    return stmtSelect.toString();
  }
  /** increment the ESOUSERS key and select its new value
   * @return String SQL Statement
   */
  public static String getNewUserId() {
    // A two-statement batch: the UPDATE raises keyvalue by one, then the SELECT reads it, so a key
    // holding 41 returns 42. The table name is a literal rather than a DbbSqlTable, so the define
    // methods do not affect it.
    String esoUsersOldTable = "ESOUSERS";
    StringBuffer stmtUpdate = new StringBuffer();
    stmtUpdate
            .append("UPDATE ").append("unique_keys").append(" ")
            .append("SET keyvalue = keyvalue + 1 ")
            .append("WHERE keyname = '").append(esoUsersOldTable).append("' ").append("\n")
            .append("SELECT  keyvalue ")
            .append("FROM ").append("unique_keys").append(" ")
            .append("WHERE keyname = '").append(esoUsersOldTable).append("' ");
    return stmtUpdate.toString();
  }
  /**
   * @param p_programmeId 
   * @param p_fileName 
   * @return String SQL Statements
   */
  public static String insertRowPicture(long p_programmeId, String p_fileName) {
    StringBuffer stmtInsert = new StringBuffer();
    // Uses getTable(); the row starts with empty postscript_text and received_flag 0, to be filled
    // by insertFigureSource or updatePicture and marked by updateReceivedFiguresFlag.
    stmtInsert.append("INSERT INTO ").append(figuresTable.getTable())
            .append("\n ( programme_id, file_name,postscript_text, received_flag )\n")
            .append(" \nVALUES ( ").append(p_programmeId)
            .append(",'")
            .append(TextUtils.quoteSqlString(p_fileName))
            .append("','',0)");
    
    return stmtInsert.toString();
  }
  /**
   * @param p_programmeId 
   * @param p_fileName 
   * @return String SQL Statement
   */
  public static String countPicture(long p_programmeId, String p_fileName) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts rows for one programme and file name through getTable(), with the name passed through
    // TextUtils.quoteSqlString.
    stmtSelect.append("SELECT count(*) FROM ").append(figuresTable.getTable())
            .append(" WHERE ")
            .append(" programme_id = ")
            .append(p_programmeId)
            .append("\n").append(" AND file_name = ").append("'")
            .append(TextUtils.quoteSqlString(p_fileName)).append("'");
    return stmtSelect.toString();
  }
  /** get cycle Label from Proposal Summary Id
   * @param p_summaryId
   * @return String SQL Statement
   */
  public static String selProposalSummaryCycle(long p_summaryId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // DISTINCT over a single id gives at most one label row per summary.
    stmtSelect
            .append("SELECT DISTINCT ").append(proposalSummaryTable.get()).
            append(".cycle_label ")
            .append(" FROM ").append(proposalSummaryTable.get())
            .append(" WHERE ").append(proposalSummaryTable.get()).
            append(".id = ").append(p_summaryId);
    return stmtSelect.toString();
  }
  /** get the proposal summary status using the summary id
   * @param p_summaryId
   * @return String SQL Statement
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
  /** get latex source from the cache
   * @param p_summaryId
   * @return String SQL STatement
   */
  public static String getLatexSourceCache(long p_summaryId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Reads the cached latex source of one summary by id.
    stmtSelect.append("SELECT ").append(proposalSummaryTable.get()).append(".latex_source ")
            .append(" FROM ").append(proposalSummaryTable.get())
            .append(" WHERE ").append(proposalSummaryTable.get()).append(".id =  ")
            .append(p_summaryId);
    return stmtSelect.toString();
  }
  /** Get the BLOB figure in cache
   * for the apropriate summaryId and the correct pictureName
   * @param p_summaryId 
   * @param pictureName 
   * @return String SQL Statement
   */
  public static String getFigureBinaryInCache(long p_summaryId, String pictureName) {
    StringBuffer stmtSelect = new StringBuffer();
    // The picture name passes through TextUtils.quoteSqlString before being quoted; the result is
    // the picture column of that cached row.
    stmtSelect.append("SELECT ").append(figureSummaryTable.get()).append(".picture ")
            .append(" FROM ").append(figureSummaryTable.get())
            .append(" WHERE ").append(figureSummaryTable.get()).append(".summary_id =  ")
            .append(p_summaryId)
            .append("\n AND ").append(figureSummaryTable.get()).append(".picture_name = '")
            .append(TextUtils.quoteSqlString(pictureName)).append("'");
    return stmtSelect.toString();
  }
  /** additional table for wcRunsScheduled
   * @return String SQL Statement
   */
  public static String wcRunsScheduledTables() {
    StringBuffer stmtSelect = new StringBuffer();
    // Adds programmes to a FROM that already lists runs, for wcRunsScheduled.
    stmtSelect.append(" ,").append(programmesTable.get());
    return stmtSelect.toString();
  }
  /** where clause selecting the scheduled runs of a cycle
   * @param p_periodId cycle id
   * @return String SQL Statement
   */
  public static String wcRunsScheduled(int p_periodId) {
    StringBuffer stmtSelect = new StringBuffer();
    // scheduled = 'S' marks scheduled runs; only non-ignored programmes of the cycle id are kept.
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
    // Same count as selCountSchedRunId with an unqualified run_id column and a long argument.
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
    // The text is a procedure call with the key name as its argument rather than a SELECT;
    // getProposalSummaryId differs only in the key name.
    stmtSelect.append(" opc_get_key 'SCHEDREP' ");
    return stmtSelect.toString();
  }
  /** returns an new Id for the Summary
   * @return String SQL Statement
   */
  public static String getProposalSummaryId() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" opc_get_key 'PROPOSAL_SUMMARY' ");
    return stmtSelect.toString();
  }
  /** count referee per user id need to see if the procedure is allowed
   * @param p_userId Integer
   * @return String SQL Statement 
   */
  public static String countReferee(int p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    
    // A count above zero means the user has referee rows, one of the checks the doc above names
    // before a procedure runs.
    stmtSelect.append(" SELECT count(*) FROM ").
            append(refereesTable.get()).append(" WHERE user_id = ").
            append(p_userId);
    return stmtSelect.toString();
  }
  /** count obs blocks per user id need to see if the procedure is allowed
   * @param p_userId Integer
   * @return String SQL Statement 
   */
  public static String countObsBlocks(int p_userId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts obs blocks by user id in the phase 2 table.
    stmtSelect.append(" SELECT count(*) FROM ").
            append(obsBlocksTable.get()).append(" WHERE user_id = ").
            append(p_userId);
    return stmtSelect.toString();
  }
  /** count obs blocks per programme id
   * @param p_prog_id String
   * @return String SQL Statement 
   */
  public static String countSchedObsBlocks(String p_prog_id) {
    StringBuffer stmtSelect = new StringBuffer();
    // The programme id arrives as a String and is appended unquoted.
    stmtSelect.append(" SELECT count(*) FROM ").
            append(obsBlocksTable.get()).append(" WHERE prog_id = ").
            append(p_prog_id);
    return stmtSelect.toString();
  }
  /** 
   * @return always null
   */
  public static String selObsRunProgramme() {
    return null;
  }
  /** select all distinct modes of the sched report
   * @return String SQL Statement
   */
  public static String selAllSchedModes() {
    StringBuffer stmtSelect = new StringBuffer();
    stmtSelect.append(" SELECT distinct obs_mode FROM ").
            append(schedRepTable.get()).append(" WHERE period > 70 ");
    return (stmtSelect.toString());
  }
  /**
   * @param p_login
   * @param p_password
   * @return String
   */
  public static String getCountUser(int p_login, String p_password) {
    
    StringBuffer stmtSelect = new StringBuffer();
    // A count of 1 means the login and password pair matched a row of the users view, the same
    // test getUserRole uses to find roles.
    stmtSelect.append("SELECT count(*) FROM ").append(usersViewTable.get())
            .append(" WHERE ").append(usersViewTable.get()).append(".password = ")
            .append("'").append(TextUtils.quoteSqlString(p_password)).append("'")
            .append("\n AND ").append(usersViewTable.get()).append(".login = ")
            .append("'").append(p_login).append("'");
    return stmtSelect.toString();
  }
  /** select the roles of the given logins
   * @param p_logins 
   * @return String SQL Statement
   */
  public static String getRoles(String[] p_logins) {
    StringBuffer stmtSelect = new StringBuffer();
    // The joined login list sits between the quote marks appended around it to form the in list.
    String loginList = TextUtils.arrayToString(
            p_logins, "', '", true);
    stmtSelect.append("SELECT DISTINCT letters_role FROM ")
            .append(usersRolesTable.get()).append(" WHERE ")
            .append(usersRolesTable.get()).append(".login in ('")
            .append(loginList).append("') ");
    return stmtSelect.toString();
  }
  /** Select all letters role
   * @param p_login
   * @return String SQL Statement
   */
  public static String getRoles(String p_login) {
    StringBuffer stmtSelect = new StringBuffer();
    // The single login passes through TextUtils.quoteSqlString before being quoted.
    stmtSelect.append("SELECT DISTINCT letters_role FROM ")
            .append(usersRolesTable.get()).append(" WHERE ")
            .append(usersRolesTable.get()).append(".login = '")
            .append(TextUtils.quoteSqlString(p_login)).append("' ");
    return stmtSelect.toString();
  }
  /** Delete the user defined access role
   * @param p_logins 
   * @param p_role
   * @return String SQL Statement
   */
  public static String deleteRole(String[] p_logins, String p_role) {
    StringBuffer stmtSelect = new StringBuffer();
    String loginList = TextUtils.arrayToString(
            p_logins, "', '", true);
    // Removes one role from each listed login, leaving their other roles.
    stmtSelect.append("DELETE ").append(usersRolesTable.get()).append(" WHERE ")
            .append(usersRolesTable.get()).append(".login in ('").append(loginList).
            append("')  ")
            .append("\n AND ").append(usersRolesTable.get()).
            append(".letters_role = '").append(p_role).append("' ");
    return stmtSelect.toString();
  }
  /** add role proper to list of eso_user_ids
   * - 1. Delete all of this role
   * - 2. Insert using multi-string method
   * @param p_logins array
   * @param p_role String
   * @return String SQL Statement
   */
  public static String addRole(String[] p_logins, String p_role) {
    // The login list joined with ', ' limits the DELETE below to the listed logins.
    String loginList = TextUtils.arrayToString(p_logins, "', '", false);
    StringBuffer stmtSelect = new StringBuffer();
    // Deletes the role for the listed logins first, so re-adding the same login does not leave a
    // duplicate row.
    stmtSelect.append("\n DELETE FROM ").append(esoUsersRolesTable.get())
            .append(" ")
            .append("\n WHERE ").append(esoUsersRolesTable.get()).append(".login in ( '")
            .append(loginList).append(" ') ")
            .append("\n AND ").append(esoUsersRolesTable.get()).
            append(".letters_role = '").append(p_role).append("'");
    // One INSERT per array entry with the given role, so a login repeated in the array gets its
    // row inserted twice.
    for (int i = 0; i < p_logins.length; i++) {
      stmtSelect.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append(
              "(login, letters_role)")
              .append(" VALUES ('").append(p_logins[i]).append("', '")
              .append(p_role)
              .append("')");
    }
    return stmtSelect.toString();
  }
  /**
   * @param p_cycleId 
   * @param p_instrumentId 
   * @return String SQL Statement
   */
  public static String getTelescope(long p_cycleId, String p_instrumentId) {
    StringBuffer stmtSelect = new StringBuffer();
    // Looks up the telescope code offered for an instrument in a cycle; an instrument offered on
    // several telescopes yields several rows.
    stmtSelect
            .append("SELECT ").append(offeredTable.get()).append(".telescope_code ")
            .append("FROM ")
            .append(offeredTable.get())
            .append(" ")
            .append("WHERE ")
            .append(offeredTable.get())
            .append(".cycle_id =  ")
            .append(p_cycleId)
            .append(" ")
            .append("AND ")
            .append(offeredTable.get())
            .append(".instrument_code =  '")
            .append(p_instrumentId)
            .append("'");
    return stmtSelect.toString();
  }
  /**
   * 
   * @param p_programmeId
   * @param p_fileName
   * @return String SQL Statement
   */
  public static String countReceivedFigures(long p_programmeId, String p_fileName) {
    StringBuffer stmtSelect = new StringBuffer();
    // Counts the rows for the file whatever their received_flag; countPicture builds the same
    // count through getTable() with the file name passed through TextUtils.quoteSqlString.
    stmtSelect
            .append("select count(*)" + " from ").append(figuresTable.get()).
            append(" WHERE file_name = '").
            append(p_fileName).append("'")
            .append(" AND programme_id = ").append(p_programmeId).append("\n\n");
    return stmtSelect.toString();
  }
  
}
