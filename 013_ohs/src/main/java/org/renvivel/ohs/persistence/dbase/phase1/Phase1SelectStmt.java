/*
 * Builds SQL text as Java strings for the proposal, run, referee, scheduling, figure, output and
 * role tables, one static method per statement or fragment, and never touches a database itself.
 * Each method appends literals and arguments into a StringBuffer around names read through get()
 * from the shared static DbbSqlTable fields. definePhase1TableDb and definePhase2TableDb set the
 * database and owner on those shared objects, so they change the objects every later builder
 * reads. Methods named sel, insert, update, delete and count yield whole statements, some of them
 * batches of several statements separated only by whitespace. The wc methods yield WHERE
 * conditions, and the matching methods ending in Table or Tables yield comma-led FROM fragments; a
 * caller must splice each pair in together.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.util.Calendar;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Affiliation;

/**
 *         This class contains the SQL statements specific to PHASE I.
 */

public class Phase1SelectStmt {

    // Statics

    /**
     * Maximum length of a truncated text field.
     */
    protected static final int TRUNCATE_TEXT_LENGTH = 255;

    /**
     * Placeholder text put where a value is bound later (figure postscript, latex text, proposal
     * output data). It is static and mutable, so one setQuestionMark call changes every statement
     * built afterwards by any caller of this class.
     */
    private static String QUESTION_MARK = " ? ";

    /**
     * Replaces the placeholder for all later builds only; strings already returned keep the text
     * they were built with, because each builder copies the current value into its own buffer at
     * build time.
     */
    public static void setQuestionMark(String q) {
        QUESTION_MARK = q;
    }

    /**
     * Read by updatePicture, insertLatexSource, insertFigureSource and updateProposalOutput each
     * time they build, so each statement carries whatever value is current at that moment.
     */
    public static String getQuestionMark() {
        return QUESTION_MARK;
    }

    // Main statements
    //
    public static DbbSqlTable refStarTable = new DbbSqlTable("reference_stars");
    /**
     * These tables, together with refStarTable above, are not final, so unlike the final tables
     * further down the object itself can be replaced by assignment from another class.
     */
    public static DbbSqlTable runSchedReqTable = new DbbSqlTable("run_sched_requirements");
    public static DbbSqlTable runTimingConstrTable = new DbbSqlTable("run_timing_constraints");
    public static DbbSqlTable runLinksTable = new DbbSqlTable("run_links");
    public static DbbSqlTable instConfTable = new DbbSqlTable("ins_setup");
    // the users' accounts and profiles, as the OT's browsers join them
    public static DbbSqlTable accountsTable = new DbbSqlTable("accounts");
    public static DbbSqlTable profilesTable = new DbbSqlTable("profiles");
    /**
     * Read through getTable() by insertWriterProposalLogEntry instead of get(), and not part of
     * the definePhase1TableDb list.
     */
    public static DbbSqlTable propSummaryLogTable = new DbbSqlTable("proposal_log");
    /**
     * Neither the reference nor the single element is final, so any caller can replace the array
     * or change its role name for every later reader.
     */
    static public String[] USER_ROLE = {"user"};

    /**
     * One row per referee and run, carrying pr_flag, grade, nights, conflicts and the card ids;
     * most referee statements below join it with referees on user_id and with obs_runs on run_id.
     */
    public static final DbbSqlTable ratedTable = new DbbSqlTable("rated");

    /**
     * Rows are keyed by user_id and run_id and split by comment_flag: 1 marks a comment card and 0
     * a report card, as selCountCommentCards and selCountReportCards count them.
     */
    public static final DbbSqlTable commentsTable = new DbbSqlTable("comments");

    public static final DbbSqlTable obsBlocksTable = new DbbSqlTable("obs_blocks");
    public static final DbbSqlTable proposalSummaryTable = new DbbSqlTable("proposal_summary"); // latex
    public static final DbbSqlTable figureSummaryTable = new DbbSqlTable("proposal_pictures"); // pictures
    public static final DbbSqlTable textFieldsTable = new DbbSqlTable("text_fields");
    public static final DbbSqlTable runCommentTable = new DbbSqlTable("run_comment");
    public static final DbbSqlTable programmesTable = new DbbSqlTable("obs_programmes");

    /**
     * Read only by the two selProgrammePanels builders and absent from the definePhase1TableDb
     * list, so the database and owner calls never touch it.
     */
    public static final DbbSqlTable programmesTableView = new DbbSqlTable("obs_programmes_view");

    public static final DbbSqlTable runsTable = new DbbSqlTable("obs_runs");

    public static final DbbSqlTable telescopeTable = new DbbSqlTable("opc_telescopes");

    public static final DbbSqlTable instrumentTable = new DbbSqlTable("opc_instruments");

    public static final DbbSqlTable offeredTable = new DbbSqlTable("offered");

    public static final DbbSqlTable gtoInstrTable = new DbbSqlTable("gto_instruments");

    public static final DbbSqlTable gtoInstrConfigTable = new DbbSqlTable("gto_instr_configs");

    /**
     * Joined with proposed and referees on its id column; deleteUser removes rows from it by id.
     */
    public static final DbbSqlTable usersTable = new DbbSqlTable("eso_users");

    /**
     * usersRolesTable and esoUsersRolesTable below name the same eso_users_roles table through two
     * separate objects; only esoUsersRolesTable is in the definePhase1TableDb list, so only that
     * one receives the database and owner.
     */
    public static final DbbSqlTable usersRolesTable = new DbbSqlTable("eso_users_roles");

    /**
     * Source of the password and login columns that getUserRole and getCountUser check; neither
     * define method changes it.
     */
    public static final DbbSqlTable usersViewTable = new DbbSqlTable("users_view");

    public static final DbbSqlTable esoUsersRolesTable = new DbbSqlTable("eso_users_roles");

    /**
     * Scheduling rows link a run_id to a period, telescope, instrument, from and to dates,
     * observer and a published flag, as the scheduling builders below read them; one run may have
     * several rows.
     */
    public static final DbbSqlTable schedRepTable = new DbbSqlTable("sched_rep");

    public static final DbbSqlTable proposalsTable = new DbbSqlTable("proposals");

    public static final DbbSqlTable proposedTable = new DbbSqlTable("proposed");
    /**
     * One output row per programme_id with a format and a data column; not part of the
     * definePhase1TableDb list.
     */
    public static final DbbSqlTable proposalOutputTable = new DbbSqlTable("proposalOut");
    /**
     * Rows carry user_id, period, country_code, affiliation, cycle_id and accessed_letter, the
     * column list insertAffiliation names; insertCyclesMissingUser inserts into it without a
     * column list, relying on that order.
     */
    public static final DbbSqlTable affiliationsTable = new DbbSqlTable("user_affiliations");
    public static final DbbSqlTable targetsTable = new DbbSqlTable("targets");
    public static final DbbSqlTable vltiTargetsTable = new DbbSqlTable("vlti_targets");
    public static final DbbSqlTable runTargetsTable = new DbbSqlTable("vlti_target_runs");
    /**
     * Figure rows per programme_id and file_name, with postscript_text and a received_flag of 0 or
     * 1 that separates placeholder rows from delivered figures.
     */
    public static final DbbSqlTable figuresTable = new DbbSqlTable("figures"); // postscript_text
    /**
     * Holds abstract_text and latex_text per programme_id; neither define method changes it.
     */
    public static final DbbSqlTable latexTable = new DbbSqlTable("latex_source");
    /**
     * Cut-off rows are keyed by telescope code, a one-letter category and opc_subpanel, and hold
     * the cutoff value that selAllocatedValue reads and updateAllocationTime writes.
     */
    public static final DbbSqlTable cutoffTable = new DbbSqlTable("opc_cutoff");
    /**
     * Cycle rows carry id, label, period and step_id; many builders join on cycle_id and filter on
     * label.
     */
    public static final DbbSqlTable cyclesTable = new DbbSqlTable("cycles");
    public static final DbbSqlTable cyclePropertiesTable = new DbbSqlTable("cycle_properties");
    public static final DbbSqlTable stepsTable = new DbbSqlTable("steps");
    /**
     * Referee rows are per user and cycle, with panel, opc_subpanel, acronym, chair, opc_member
     * and email columns read below.
     */
    public static final DbbSqlTable refereesTable = new DbbSqlTable("referees");
    public static final DbbSqlTable refAvgView = new DbbSqlTable("referee_avg");
    public static final DbbSqlTable htmlFragTable = new DbbSqlTable("html_fragment");
    /**
     * Built with two strings, unlike every other table here, and read only by selIPVersion;
     * neither define method changes it.
     */
    public static final DbbSqlTable ipPeriodsTable = new DbbSqlTable("obrep2", "ip_periods");
    public static final DbbSqlTable proposalOutputVerifyTable =
            new DbbSqlTable("proposalOutVerify");

    /**
     * beginTransaction is only a blank, so prefixing it adds no statement; commitTransaction
     * carries the COMMIT keyword padded with spaces so it can be concatenated directly.
     */
    public static final String beginTransaction = " ";
    public static final String commitTransaction = " COMMIT ";
    /**
     * Same ORDER BY text that the wcReferees builders append inline, putting rows with the highest
     * chair value first.
     */
    private static final String orderByReferee = "ORDER BY chair desc\n";

    /**
     * query all of the programme panels
     */
    public static String selProgrammePanels() {
        // Blank panels are left out by comparing with a single space; the distinct panels come
        // back in ascending order and span every period, read from the view object rather than
        // programmesTable.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  panel ").append(" FROM ").append(programmesTableView.get()).append(" ")
                .append(" WHERE panel != ' ' ").append(" ORDER by panel");
        return stmt.toString();
    }

    /**
     * query the programme ids of a cycle
     */
    public static String selProgrammeIdFromCycle(int cycleId) {
        // cycleId is an int appended as a plain number, so it needs no quotes; DISTINCT keeps each
        // programme id once.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  id ").append(" FROM ").append(programmesTable.get()).append(" ")
                .append(" WHERE cycle_id = ").append(cycleId);
        return stmt.toString();
    }

    /**
     * query the programme panels for a list of periods
     */
    public static String selProgrammePanels(String period) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  panel ").append(" FROM ").append(programmesTableView.get()).append(" ")
                .append(" WHERE panel != ' ' ");
        // period is expected as a ready-made parenthesised list such as (75, 76); the
        // two-character text () marks an empty selection and drops the period filter instead of
        // producing an empty IN list.
        if (!period.equals("()")) {
            stmt = stmt.append(" AND ").append(programmesTableView.get()).append(".period in ").append(period);
        }
        // ORDER BY is added last so it follows the optional AND clause whichever branch ran.
        stmt = stmt.append(" ORDER by panel");
        return stmt.toString();
    }

    /**
     * query all of the programme subpanels
     */
    public static String selAllSubPanels() {
        // Blank panels are excluded and distinct subpanels come back in ascending order; unlike
        // selAllSubPanels(String) it spans every cycle and reads opc_programmes rows directly.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  subpanel ").append(" FROM ").append(programmesTable.get()).append(" ")
                .append(" WHERE panel != ' ' ").append(" AND subpanel != NULL ").append(" ORDER by subpanel");
        return stmt.toString();
    }

    /**
     * query all of the programme OPC subpanels
     */
    public static String selAllOpcSubpanel() {
        // Same blank-panel filter as selAllSubPanels but returns opc_subpanel and adds no test on
        // that column, so it lists every opc_subpanel value that appears, in ascending order.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  opc_subpanel ").append(" FROM ").append(programmesTable.get()).append(" ")
                .append(" WHERE panel != ' ' ").append(" ORDER by opc_subpanel");
        return stmt.toString();
    }

    /**
     * query the periods found in the referee averages
     */
    public static String selRefereeAvgPeriods() {
        // The form run = run_id/1000000 names the computed column run; with integer ids the
        // division drops the last six digits, so a run_id of 75123456 gives 75, and DISTINCT
        // collapses all runs sharing that prefix into one row.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT run = run_id/1000000 from ").append(refAvgView.get());
        return stmt.toString();
    }

    /**
     * query all of the observing modes of runs
     */
    public static String selAllModes() {
        // Only runs whose id is above 68000000 are considered; DISTINCT leaves one row per
        // observing mode, in no requested order.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT obs_mode from  ").append(runsTable.get()).append(" where id > 68000000");
        return stmt.toString();
    }

    /**
     * query all of the affiliation country codes
     */
    public static String selAllAffiliations() {
        StringBuffer stmt = new StringBuffer();
        // Each country code appears once across all users and cycles; no ordering is requested.
        stmt.append("SELECT DISTINCT country_code from ").append(affiliationsTable.get());
        return stmt.toString();
    }

    /**
     * query all of the cycle ids
     */
    public static String selAllCycles() {
        StringBuffer stmt = new StringBuffer();
        // Descending ids put the newest cycle first; selAllCyclesLabel sorts on the label instead.
        stmt.append("SELECT id ").append(" FROM ").append(cyclesTable.get()).append(" ").append(" ORDER BY id DESC");
        return stmt.toString();
    }

    /**
     * query all of the cycle labels
     */
    public static String selAllCyclesLabel() {
        StringBuffer stmt = new StringBuffer();
        // The descending sort is on label text, which is lexical, so it matches the id order only
        // where labels sort the same way.
        stmt.append("SELECT label ").append(" FROM ").append(cyclesTable.get()).append(" ")
                .append(" ORDER BY label DESC");
        return stmt.toString();
    }

    /**
     * condition on all of the cycles with a period
     */
    public static String wcAllCycles() {
        // Yields a condition followed by ORDER BY, so it must be the last text of a WHERE clause;
        // cycles with period 0 or below are excluded, and rows with equal periods are ordered by
        // label ascending.
        StringBuffer stmt = new StringBuffer();
        stmt.append(cyclesTable.get()).append(".period > 0").append(" ORDER BY period DESC, label ASC  ");
        return stmt.toString();
    }

    /**
     * condition on all of the steps
     */
    public static String wcAllSteps() {
        // Output starts with the steps table reference and carries only an ordering, highest id
        // first with label as tie-breaker, so nothing can follow it in the statement.
        StringBuffer stmt = new StringBuffer();
        stmt.append(stepsTable.get()).append(" ORDER BY id DESC, label ASC  ");
        return stmt.toString();
    }

    /**
     * query all of the telescope codes
     */
    public static String selAllTelescopes() {
        StringBuffer stmt = new StringBuffer();
        // Returns every code row of opc_telescopes, without DISTINCT or ordering.
        stmt.append("SELECT  code ").append(" FROM ").append(telescopeTable.get());
        return stmt.toString();
    }

    /**
     * query the telescopes of the schedule reports
     */
    public static String selTelescopes() {
        StringBuffer stmt = new StringBuffer();
        // Telescopes come from the scheduling rows rather than opc_telescopes, so only telescopes
        // that appear in at least one scheduling row are listed, sorted by code.
        stmt.append("SELECT DISTINCT tel ").append(" FROM ").append(schedRepTable.get()).append(" ORDER BY tel");
        return stmt.toString();
    }

    /**
     * query the telescopes of the runs of a cycle
     */
    public static String selAllCutOffTelescopes(long cycleId) {
        StringBuffer stmt = new StringBuffer();
        // Joins runs to their programmes and keeps telescope codes of runs whose programme belongs
        // to the cycle and has ignored = 0; cycleId is a long appended as a number.
        stmt.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ").append(" FROM ")
                .append(runsTable.get()).append(", ").append(programmesTable.get()).append(" ").append(" WHERE  ")
                .append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(".programme_id ")
                .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(cycleId)
                .append("\n AND ").append(programmesTable.get()).append(".ignored = 0");
        return stmt.toString();
    }

    /**
     * query the telescopes of the cut-off table
     */
    public static String selAllAllocatedTelescopes() {
        StringBuffer stmt = new StringBuffer();
        // Lists each telescope code that has at least one cut-off row, whatever its category or
        // subpanel.
        stmt.append("SELECT DISTINCT  ").append(cutoffTable.get()).append(".code ").append(" FROM ")
                .append(cutoffTable.get()).append(" ");
        return stmt.toString();
    }

    /**
     * query the cut-off value for a telescope and a panel, the panel data being the category
     * followed by the OPC subpanel number
     */
    public static String selAllocatedValue(String telescope, String panelData) {
        // panelData is split by position: its first character becomes the category and the rest is
        // parsed as the subpanel number, so A3 gives category 'A' and opc_subpanel 3, and A12
        // gives 'A' and 12.
        StringBuffer stmt = new StringBuffer();
        // An empty panelData makes charAt(0) throw StringIndexOutOfBoundsException, and a tail
        // that is not an integer, such as AB, makes parseInt throw NumberFormatException, in both
        // cases before any SQL text is returned; the parsed number is appended without quotes.
        stmt.append("SELECT DISTINCT  ").append(cutoffTable.get()).append(".cutoff ").append(" FROM ")
                .append(cutoffTable.get()).append(" ").append(" WHERE  ").append(cutoffTable.get()).append(".code = '")
                .append(telescope).append("' ").append("\n AND ").append(cutoffTable.get()).append(".category = '")
                .append(panelData.charAt(0)).append("' \n AND ").append(cutoffTable.get()).append(".opc_subpanel = ")
                .append(Integer.parseInt(panelData.substring(1))).append(" ");
        return stmt.toString();
    }

    /**
     * query the panels of the cut-off table as category followed by OPC subpanel
     */
    public static String selAllAllocatedPanels() {
        StringBuffer stmt = new StringBuffer();
        // The converted category and opc_subpanel are joined with +, so category A and subpanel 3
        // come back as A3, the form selAllocatedValue and updateAllocationTime take apart again;
        // rows with a negative subpanel are left out.
        stmt.append("SELECT DISTINCT  convert(varchar, ").append(cutoffTable.get())
                .append(".category) + convert(varchar,").append(cutoffTable.get()).append(".opc_subpanel) ")
                .append(" FROM ").append(cutoffTable.get()).append(" ").append(" WHERE  ").append(cutoffTable.get())
                .append(".opc_subpanel >=0");
        return stmt.toString();
    }

    /**
     * query the OPC subpanels of the cut-off table
     */
    public static String selAllCutOffSubPanels(long cycleId) {
        // Returns the distinct subpanels of all cut-off rows, compared against NULL in the WHERE
        // clause.
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT DISTINCT  opc_subpanel ").append(" FROM ").append(cutoffTable.get()).append(" ")
                .append(" WHERE opc_subpanel != NULL ");
        return stmt.toString();
    }

    /**
     * query all of the observatories
     */
    public static String selAllObservatory() {
        StringBuffer stmt = new StringBuffer();
        // One row per distinct observatory code in opc_telescopes, including the 'P' and 'L'
        // values that selCountProposalsVlt, selCountProposalsL and wcProgrammeTel test for.
        stmt.append("SELECT DISTINCT  observatory ").append(" FROM ").append(telescopeTable.get());
        return stmt.toString();
    }

    /**
     * set database and owner of the phase 1 tables
     */
    public static void definePhase1TableDb(String dbName, String dbOwner) {

        // Mutates the shared static table objects, so every statement built afterwards, by any
        // caller, reads the new database and owner; tables missing from this list, such as
        // latexTable, usersViewTable, usersRolesTable and htmlFragTable, are left as they were.
        DbbSqlTable[] tables = {runLinksTable, instConfTable, runTimingConstrTable,
                runSchedReqTable, refStarTable, runCommentTable, commentsTable, textFieldsTable,
                ratedTable, programmesTable, runsTable, usersTable, proposedTable, affiliationsTable,
                targetsTable, figuresTable, cutoffTable, telescopeTable, cyclesTable, stepsTable,
                refereesTable, esoUsersRolesTable, schedRepTable, vltiTargetsTable, runTargetsTable,
                offeredTable, instrumentTable, cyclePropertiesTable,proposalOutputVerifyTable,figureSummaryTable,
                proposalsTable};

        // Each table gets both setters; a second call simply overwrites the values of the first.
        for (int i = 0; i < tables.length; i++) {
            tables[i].setDatabase(dbName);
            tables[i].setOwner(dbOwner);
        }

    }

    /**
     * set database and owner of the phase 2 tables
     */
    public static void definePhase2TableDb(String dbName, String dbOwner) {

        // Only obsBlocksTable belongs to this group, so countObsBlocks and countSchedObsBlocks are
        // the statements it affects; this lets it name a different database and owner from the
        // phase 1 tables.
        DbbSqlTable[] tables = {obsBlocksTable};

        for (int i = 0; i < tables.length; i++) {
            tables[i].setDatabase(dbName);
            tables[i].setOwner(dbOwner);
        }

    }


    /**
     * query period of a cycle
     */
    public static final String selPeriodFromCycle(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // cycleLabel is placed between single quotes as given; DISTINCT keeps one period even if
        // several cycle rows share the label.
        stmt.append("SELECT DISTINCT ").append(" period ").append(" FROM ")
                .append(cyclesTable.get()).append(" ").append(" WHERE ")
                .append(cyclesTable.get()).append(".label = '").append(cycleLabel).append("' ");

        return stmt.toString();

    }

    public static final String selCycleIdFromLabel(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Resolves a label to its numeric id; an unknown label gives no row, and repeated labels
        // give several, since no DISTINCT or limit is applied.
        stmt.append("SELECT id ").append(" FROM ").append(cyclesTable.get()).append(" ")
                .append(" WHERE ").append(cyclesTable.get()).append(".label = '")
                .append(cycleLabel).append("' ");

        return stmt.toString();

    }

    public static final String selCycleLabel(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Inverse of selCycleIdFromLabel; an unknown id yields no row.
        stmt.append("SELECT label ").append(" FROM ").append(cyclesTable.get()).append(" ")
                .append(" WHERE ").append(cyclesTable.get()).append(".id = ").append(cycleId);

        return stmt.toString();
    }

    /**
     * query period of a cycle
     */
    public static final String selPeriodFromCycleId(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Numeric counterpart of selPeriodFromCycle, matching on cycles.id instead of the label.
        stmt.append("SELECT DISTINCT ").append(" period ").append(" FROM ")
                .append(cyclesTable.get()).append(" ").append(" WHERE ")
                .append(cyclesTable.get()).append(".id = ").append(cycleId);

        return stmt.toString();

    }

    /**
     * query the periods starting from a minimum period
     */
    public static final String selPeriods(int minPeriod) {

        StringBuffer stmt = new StringBuffer();

        // The lower bound is inclusive, so minPeriod 75 returns 75 and every higher period,
        // highest first, each once.
        stmt.append("SELECT DISTINCT ").append(" period ").append(" FROM ")
                .append(cyclesTable.get()).append(" ").append(" WHERE ")
                .append(cyclesTable.get()).append(".period >= ").append(minPeriod)
                .append(" ORDER BY period DESC");

        return stmt.toString();

    }


    /**
     * return runs ordered by grade and within the grade by rank.
     */
    public static final String selectRunsRankData(int period, String panel, int opcSubpanel,
            String telescope, String proposalTypeValues) {

        // Returns run id, programme id, grade and rank for runs with a positive grade and positive
        // assigned_time from non-ignored programmes of one period, panel and opc_subpanel, so runs
        // still ungraded or without time are never part of the ranking.
        StringBuffer stmt = new StringBuffer();

        // telescope is matched with LIKE, so % or _ in it act as wildcards; proposalTypeValues
        // must be a parenthesised list such as (0,1,3) because it follows IN directly. Ordering by
        // grade then rank lists runs grade by grade, ranked within each grade.
        stmt.append(" SELECT ").append(runsTable.get()).append(".id, ").append(runsTable.get())
                .append(".programme_id, ").append(runsTable.get()).append(".grade, ").append(
                        runsTable.get())
                .append(".rank\n").append(" FROM ").append(runsTable.get()).append(", ").append(
                        programmesTable.get())
                .append(" WHERE obs_programmes.id = ").append(runsTable.get()).append(
                        ".programme_id\n")
                .append(" AND  ").append(programmesTable.get()).append(".period = ").append(
                        period).append(" AND  ")
                .append(programmesTable.get()).append(".panel = '").append(panel).append(
                        "' AND  ")
                .append(programmesTable.get()).append(".ignored = 0\n").append(" AND  ").append(
                        programmesTable.get()).append(".opc_subpanel = ").append(opcSubpanel)
                .append("\n AND ").append(runsTable.get()).append(".tel_code like '").append(
                        telescope).append("' AND ").append(runsTable.get())
                .append(".grade > 0\n").append("\n AND ").append(runsTable.get()).append(
                        ".assigned_time > 0\n").append(" AND  ").append(programmesTable.get())
                .append(".gto in ").append(proposalTypeValues).append("\n ORDER BY ").append(
                        runsTable.get()).append(".grade, ").append(runsTable.get()).append(
                        ".rank");

        return stmt.toString();

    }


    /**
     * return runs that have not been graded
     */
    public static final String selNotRankedRuns(int period, String panel, int opcSubpanel) {

        StringBuffer stmt = new StringBuffer();

        // Complement of selectRunsRankData on grade, taking runs with grade 0 or below; it tests
        // neither assigned_time nor telescope, and sorts by the programme's gto value so rows of
        // one gto value come together.
        stmt.append("SELECT ").append(runsTable.get()).append(".run_code, ").append(
                programmesTable.get()).append(".gto\n").append("FROM ").append(
                programmesTable.get()).append(", ").append(runsTable.get()).append(" WHERE ")
                .append(programmesTable.get()).append(".panel = '").append(panel).append(
                        "' AND ").append(programmesTable.get())
                .append(".opc_subpanel = ").append(opcSubpanel).append("\n AND ").append(
                        programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                        ".programme_id ").append("\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0 \n").append("\n AND ").append(runsTable.get()).append(
                        ".grade <= 0 \n").append("AND ").append(programmesTable.get()).append(
                        ".period = ").append(period).append("\n").append("ORDER BY ").append(
                        programmesTable.get()).append(".gto");

        return stmt.toString();

    }

    /**
     * query the scheduled values of the runs
     */
    public static final String selScheduled() {

        StringBuffer stmt = new StringBuffer();

        // Lists each distinct scheduled value of obs_runs, such as the S that wcRunsScheduled
        // tests for.
        stmt.append("SELECT DISTINCT ").append(" scheduled ").append(" FROM ").append(
                runsTable.get()).append(" ").append(" WHERE ").append(" scheduled != null");

        return stmt.toString();

    }

    /**
     * count the affiliations of a user in a cycle whose letter has been accessed
     */
    public static String selAccessedLetterFlag(long userId, long cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Counts affiliation rows whose accessed_letter has been set; insertAffiliation starts
        // that column at null and updateAccessedLetterFlag fills it, so a count of 0 means no
        // access is recorded for that user and cycle.
        stmt.append("SELECT count(*) from ").append(affiliationsTable.get()).append(" WHERE ")
                .append("user_id = ").append(userId).append(" AND ").append("  cycle_id = ")
                .append(cycleId).append(" AND ").append("  accessed_letter != NULL");

        return stmt.toString();

    }

    /**
     * count the editComment roles of a user
     */
    public static String selWotEditCcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // userId is a long but login is compared as quoted text, so 42 becomes login = '42'; a
        // count of 1 or more means the editComment role is present, the row insertWotEditCcFlag
        // adds and deleteWotEditCcFlag removes.
        stmt.append("SELECT count(*) from ").append(esoUsersRolesTable.get()).append(" WHERE ")
                .append("login = '").append(userId).append("' AND").append("   letters_role = 'editComment'");

        return stmt.toString();

    }

    /**
     * query the cut-off values for a panel, subpanel and telescope
     */
    public static String selCutoffValues(String panel, int opcSubpanel, String telescope) {

        StringBuffer stmt = new StringBuffer();

        // panel is compared with the one-letter category column, so it is expected in that form;
        // selCutOffTelPanSubPan builds the same filter with unqualified column names.
        stmt.append("SELECT ").append(cutoffTable.get()).append(".cutoff FROM ").append(
                cutoffTable.get()).append(" WHERE ").append(cutoffTable.get())
                .append(".category = '").append(panel).append("' AND ").append(
                        cutoffTable.get()).append(".opc_subpanel = ").append(opcSubpanel)
                .append("\n AND ").append(cutoffTable.get()).append(".code = '").append(telescope)
                .append("' ");
        return stmt.toString();

    }


    /**
     * count the editReport roles of a user
     */
    public static String selWotEditRcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // Report-card counterpart of selWotEditCcFlag, matching the row that insertWotEditRcFlag
        // adds and deleteWotEditRcFlag removes.
        stmt.append("SELECT count(*) from ").append(esoUsersRolesTable.get()).append(" WHERE ")
                .append("login = '").append(userId).append("' AND").append("   letters_role = 'editReport'");

        return stmt.toString();

    }

    /**
     * query all of the panels
     */
    public static String selAllPanels(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Panels come from the referee rows of the cycle, not from programmes, so a panel with no
        // referee in that cycle is missing from the result; blank panels are excluded and the list
        // is sorted.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".panel ").append(
                " FROM ").append(refereesTable.get()).append(" WHERE ").append(
                refereesTable.get()).append(".panel != ' ' ").append("\n AND ").append(
                refereesTable.get()).append(".cycle_id = ").append(cycleId).append("\n AND ")
                .append(refereesTable.get()).append(".opc_subpanel != NULL ").append(
                        " ORDER by ").append(refereesTable.get()).append(".panel");

        return stmt.toString();

    }

    /**
     * return a list of all cycle steps
     */
    public static String selAllCycleSteps() {

        StringBuffer stmt = new StringBuffer();

        // Step labels in step id order; getStepId maps a label back to the id that updateCycleStep
        // writes into cycles.step_id.
        stmt.append("SELECT DISTINCT  ").append(stepsTable.get()).append(".label ").append(
                " FROM ").append(stepsTable.get()).append(" ORDER BY id");

        return stmt.toString();

    }

    /**
     * return the id of the cycle step with the given label
     */
    public static String getStepId(String label) {

        StringBuffer stmt = new StringBuffer();

        // Returns the id for an exact label match, or no row for an unknown label.
        stmt.append("SELECT  ").append(stepsTable.get()).append(".id ").append(" FROM ").append(
                stepsTable.get()).append(" WHERE label= '").append(label).append("'");

        return stmt.toString();

    }

    /**
     * update the cycle step
     */
    public static String updateCycleStep(String cycleLabel, int stepId) {

        StringBuffer stmt = new StringBuffer();

        // Sets step_id on every cycle row carrying the label, so repeated labels would all move
        // together; wcCycleList selects cycles by this same step_id.
        stmt.append("UPDATE  ").append(cyclesTable.get()).append(" SET step_id = ").append(stepId)
                .append(" WHERE label= '").append(cycleLabel).append("'");

        return stmt.toString();

    }

    /**
     * query all of the panels
     */
    public static String selAllPanels(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Label-based form of selAllPanels(int): joining referees to cycles on cycle_id lets the
        // caller pass just the label.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".panel ").append(
                " FROM ").append(refereesTable.get()).append(", ").append(
                cyclesTable.get()).append(" ").append(" WHERE ").append(refereesTable.get())
                .append(".panel != ' ' ").append("\n AND ").append(refereesTable.get()).append(
                        ".cycle_id = ").append(cyclesTable.get()).append(".id ").append("\n AND ")
                .append(refereesTable.get()).append(".opc_subpanel != NULL ").append("\n AND ")
                .append(cyclesTable.get()).append(".label =  '").append(cycleLabel).append("' ")
                .append(" ORDER by ").append(refereesTable.get()).append(".panel");

        return stmt.toString();

    }

    /**
     * query all of the subpanels
     */
    public static String selAllSubPanels(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Unlike selAllSubPanels() it reads programmes restricted to one cycle through the label
        // join, returning the subpanel column sorted ascending.
        stmt.append("SELECT DISTINCT  ").append(programmesTable.get()).append(".subpanel ").append(
                " FROM ").append(programmesTable.get()).append(", ").append(
                cyclesTable.get()).append(" ").append(" WHERE ").append(
                programmesTable.get()).append(".panel != ' ' ").append("\n AND ").append(
                programmesTable.get()).append(".subpanel != NULL ").append("\n AND ").append(
                programmesTable.get()).append(".cycle_id = ").append(cyclesTable.get()).append(
                ".id ").append("\n AND ").append(cyclesTable.get()).append(".label =  '").append(
                cycleLabel).append("' ").append(" ORDER by ").append(programmesTable.get())
                .append(".subpanel");

        return stmt.toString();

    }

    /**
     * get the url corresponding to the input telecope code
     */
    public static String selTelescopeUrl(String code) {

        StringBuffer stmt = new StringBuffer();

        // Exact code match; an unknown code gives no row.
        stmt.append("SELECT url ").append(" FROM ").append(telescopeTable.get()).append(
                " WHERE code = '").append(code).append("'");

        return stmt.toString();

    }

    /**
     * get the url corresponding to the input instrument code
     */
    public static String selInstrumentUrl(String code) {

        StringBuffer stmt = new StringBuffer();

        // DISTINCT is used here but not in selTelescopeUrl, so several instrument rows with one
        // code still give one row per distinct URL.
        stmt.append("SELECT DISTINCT url ").append(" FROM ").append(instrumentTable.get()).append(
                " WHERE code = '").append(code).append("'");

        return stmt.toString();

    }

    /**
     * return the OPC subpanels of the programmes of a cycle
     */
    public static String selOpcSubpanelsFromProgrammes(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Draws opc_subpanel values from the programmes of the cycle, whereas
        // selAllOpcSubpanels(int) draws them from referees, so the two differ where a subpanel has
        // programmes but no referee or the reverse; no ordering is applied here.
        stmt.append("SELECT DISTINCT  ").append(programmesTable.get()).append(".opc_subpanel ")
                .append(" FROM ").append(programmesTable.get()).append(" ").append(" WHERE ")
                .append(programmesTable.get()).append(".panel != ' ' ").append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".opc_subpanel != NULL ");

        return stmt.toString();

    }

    /**
     * return the OPC subpanels of the referees of a cycle
     */
    public static String selAllOpcSubpanels(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Referee-based list for a cycle id, sorted ascending unlike
        // selOpcSubpanelsFromProgrammes.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
                .append(" FROM ").append(refereesTable.get()).append(" ").append(" WHERE ").append(
                        refereesTable.get()).append(".panel != ' ' ").append("\n AND ").append(
                        refereesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(refereesTable.get()).append(
                        ".opc_subpanel != NULL ").append(" ORDER by ").append(
                        refereesTable.get()).append(".opc_subpanel");

        return stmt.toString();

    }

    /**
     * return the OPC subpanels of the referees of a panel in a cycle
     */
    public static String selOpcSubpanels(String panel, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // panel is matched exactly rather than merely required to be non-blank, giving the
        // subpanels of one panel in a labelled cycle.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
                .append(" FROM ").append(refereesTable.get()).append(", ").append(
                        cyclesTable.get()).append(" ").append(" WHERE ").append(refereesTable.get())
                .append(".panel = '").append(panel).append("' ").append("\n AND ").append(
                        refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get())
                .append(".id ").append("\n AND ").append(refereesTable.get()).append(
                        ".opc_subpanel != NULL ").append("\n AND ").append(cyclesTable.get())
                .append(".label =  '").append(cycleLabel).append("' ").append(" ORDER by ")
                .append(refereesTable.get()).append(".opc_subpanel");

        return stmt.toString();

    }


    /**
     * return the OPC subpanels of the referees of a cycle
     */
    public static String selAllOpcSubpanels(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Same result as the int form, reached through the cycle label, which needs the extra join
        // with cycles.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".opc_subpanel ")
                .append(" FROM ").append(refereesTable.get()).append(", ").append(
                        cyclesTable.get()).append(" ").append(" WHERE ").append(refereesTable.get())
                .append(".panel != ' ' ").append("\n AND ").append(refereesTable.get()).append(
                        ".cycle_id = ").append(cyclesTable.get()).append(".id ").append("\n AND ")
                .append(refereesTable.get()).append(".opc_subpanel != NULL ").append("\n AND ")
                .append(cyclesTable.get()).append(".label =  '").append(cycleLabel).append("' ")
                .append(" ORDER by ").append(refereesTable.get()).append(".opc_subpanel");

        return stmt.toString();

    }

    /**
     * count the proposals rated by a referee in a cycle
     */
    public static String selCountProposals(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Counts distinct proposalID values over six joined tables, so a proposal with several
        // rated runs counts once; the join with opc_telescopes adds no filter here but lets the
        // observatory variants append their test. The text ends in plain AND conditions with no
        // ORDER BY, which is what lets selCountProposalsVlt, selCountProposalsL and
        // selPrCountProposals append more conditions directly.
        stmt.append("SELECT count(distinct ").append(programmesTable.get()).append(
                ".proposalID)").append(" FROM ").append(programmesTable.get()).append(",").append(
                ratedTable.get()).append(" , ")
                .append(cyclesTable.get()).append(" , ").append(runsTable.get()).append(", ")
                .append(refereesTable.get()).append(", ")
                .append(telescopeTable.get()).append("  WHERE ").append(refereesTable.get())
                .append(".user_id = ").append(userId).append(" ").append(" AND  ").append(
                        refereesTable.get()).append(".cycle_id = ").append(cyclesTable.get())
                .append(".id ")
                .append(" AND  ").append(telescopeTable.get()).append(".code = ").append(
                        runsTable.get())
                .append(".tel_code ")
                .append(" AND  ").append(ratedTable.get()).append(".user_id = ").append(
                        refereesTable.get()).append(".user_id ")
                .append(" AND  ").append(ratedTable.get()).append(".run_id = ").append(
                        runsTable.get()).append(".id ")
                .append(" AND  ").append(programmesTable.get()).append(".id = ").append(
                        runsTable.get()).append(".programme_id ")
                .append(" AND  ").append(programmesTable.get()).append(".ignored = 0 ").append(
                        " AND  ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cyclesTable.get()).append(".id ")
                .append(" AND  ").append(cyclesTable.get()).append(".label = '").append(
                        cycleLabel).append("' ");

        return stmt.toString();

    }


    /**
     * get the user id of the primary referee of a run
     */
    public static String selPrRefereeComment(long runId) {

        StringBuffer stmt = new StringBuffer();

        // pr_flag 1 marks the primary referee of a run; setPrimaryRef clears every flag of the run
        // before setting one user's, so after it only that user's id comes back.
        stmt.append("SELECT  ").append(ratedTable.get()).append(".user_id").append(" FROM ")
                .append(ratedTable.get()).append(" ").append(" WHERE ").append(ratedTable.get())
                .append(".run_id = ").append(runId).append(" AND    ").append(ratedTable.get())
                .append(".pr_flag = 1 ");

        return stmt.toString();

    }

    /**
     * query the number of accepted runs associated to a proposal
     */
    public static String selAcceptedRuns(long progID) {

        StringBuffer stmt = new StringBuffer();

        // Status '+' is counted here and '-' by selRejectedRuns; runs with any other status fall
        // into neither count.
        stmt.append("SELECT count(*) FROM ").append(runsTable.get()).append(
                " WHERE programme_id = ").append(progID).append(" AND status = '+'");

        return stmt.toString();

    }

    /**
     * query the number of rejected runs associated to a proposal
     */
    public static String selRejectedRuns(long progID) {

        StringBuffer stmt = new StringBuffer();

        // Mirror of selAcceptedRuns for status '-'.
        stmt.append("SELECT count(*) FROM ").append(runsTable.get()).append(
                " WHERE programme_id = ").append(progID).append(" AND status = '-'");

        return stmt.toString();

    }

    /**
     * queries the number of rated VLT proposal for a given referee
     */
    public static String selCountProposalsVlt(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Appends to the finished selCountProposals text, so the observatory test joins its WHERE
        // clause; userId and cycleLabel are used exactly as there.
        stmt.append(selCountProposals(userId, cycleLabel)).append(" AND  ").append(
                telescopeTable.get()).append(".observatory = 'P' ");

        return stmt.toString();

    }

    /**
     * queries the number of rated proposals at observatory L for a given referee
     */
    public static String selCountProposalsL(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Same construction as selCountProposalsVlt with observatory 'L' in place of 'P'.
        stmt.append(selCountProposals(userId, cycleLabel)).append(" AND  ").append(
                telescopeTable.get()).append(".observatory = 'L' ");

        return stmt.toString();

    }

    /**
     * queries the number of PR proposal for a given referee
     */
    public static String selPrCountProposals(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Adds pr_flag = 1, so only proposals where this referee is primary on at least one rated
        // run are counted.
        stmt.append(selCountProposals(userId, cycleLabel)).append(" AND  ").append(
                ratedTable.get()).append(".pr_flag = 1 ");

        return stmt.toString();

    }

    /**
     * queries the number of VLT PR proposal for a given referee
     */
    public static String selPrCountProposalsVlt(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Builds on the observatory variant, so the text carries the 'P' test and then the primary
        // test.
        stmt.append(selCountProposalsVlt(userId, cycleLabel)).append(" AND  ").append(
                ratedTable.get()).append(".pr_flag = 1 ");

        return stmt.toString();

    }

    /**
     * queries the number of PR proposal at observatory L for a given referee
     */
    public static String selPrCountProposalsL(long userId, String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Builds on selCountProposalsL, carrying the 'L' test and then the primary test.
        stmt.append(selCountProposalsL(userId, cycleLabel)).append(" AND  ").append(
                ratedTable.get()).append(".pr_flag = 1 ");

        return stmt.toString();

    }


    /**
     * count the referees of a subpanel who are proposers of a given programme
     */
    public static String selCountReferProposal(long id, int opcSubpanel) {

        StringBuffer stmt = new StringBuffer();


        // Counts referees of the programme's own panel and cycle, in the opc_subpanel passed in,
        // who are also listed in proposed for that programme; a result above 0 means such a
        // proposer sits in that subpanel. The subpanel comes from the argument, not from the
        // programme row.
        stmt.append(" select count(").append(refereesTable.get()).append(".user_id)").append(
                " from ").append(programmesTable.get()).append(",").append(refereesTable.get())
                .append(",").append(proposedTable.get()).append(" where ")
                .append(programmesTable.get()).append(".id = ").append(id).append("\n AND ")
                .append(proposedTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ")
                .append("\n AND ").append(proposedTable.get()).append(".user_id = ").append(
                        refereesTable.get()).append(".user_id ")
                .append("\n AND ").append(refereesTable.get()).append(".panel = ").append(
                        programmesTable.get()).append(".panel ")
                .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        programmesTable.get()).append(".cycle_id ")
                .append("\n AND ").append(refereesTable.get()).append(".opc_subpanel = ").append(
                        opcSubpanel);

        return stmt.toString();

    }

    /**
     * find another referee with the given acronym
     */
    public static String selAcronymOtherUser(int cycleId, long userId, String refAcronym) {

        StringBuffer stmt = new StringBuffer();

        // Returns a row only when the acronym is already held by a different user in the same
        // cycle, so an empty result means userId may take it; selRefereeAcronym(int, String)
        // checks without excluding any user.
        stmt.append("SELECT  ").append(refereesTable.get()).append(".acronym  ").append(" FROM ")
                .append(refereesTable.get()).append(" ").append(" WHERE ").append(
                        refereesTable.get()).append(".cycle_id = ").append(cycleId).append(" ")
                .append("\n AND ").append(refereesTable.get()).append(".user_id != ").append(
                        userId).append("\n AND ").append(refereesTable.get()).append(
                        ".acronym = '").append(refAcronym).append("' ");

        return stmt.toString();

    }

    /**
     * query the cut-off value for a given telescope, panel and subpanel
     */
    public static String selCutOffTelPanSubPan(String telescope, String panel, int opcSubpanel) {

        StringBuffer stmt = new StringBuffer();

        // Same filter as selCutoffValues with the column names unqualified and the telescope test
        // last.
        stmt.append("SELECT  cutoff ").append(" FROM ").append(cutoffTable.get()).append(" ")
                .append(" WHERE category = '").append(panel).append("' ").append(" AND ").append(
                        "opc_subpanel = ").append(opcSubpanel).append(" AND code = '").append(
                        telescope).append("' ");

        return stmt.toString();

    }

    /**
     * query the id's of a selection of users
     */
    public static String selUsersIds(int idStart, int idEnd) {

        StringBuffer stmt = new StringBuffer();

        // Half-open range: idStart is included and idEnd is not, so 100 and 200 return ids 100 to
        // 199, and equal bounds return nothing.
        stmt.append("SELECT id ").append(" FROM ").append(usersTable.get()).append(" ").append(
                " WHERE  id >= ").append(idStart).append(" AND ").append(" id < ").append(idEnd)
                .append(" ORDER BY id ");

        return stmt.toString();

    }

    /**
     * query the panels of referees without a cycle
     */
    public static String selAllCutOffPanels(long cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Lists panels of referee rows compared against a NULL cycle_id.
        stmt.append("SELECT DISTINCT panel ").append(" FROM ").append(refereesTable.get()).append(
                " ").append(" WHERE cycle_id = NULL ");

        return stmt.toString();

    }

    /**
     * condition on panels for a given cycle
     */
    public static String wcAllPanels(long cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Bare condition with no leading AND, so the caller supplies the connective and the
        // referees table in FROM.
        stmt.append(refereesTable.get()).append(".cycle_id = ").append(cycleId);

        return stmt.toString();

    }

    /**
     * condition on the users proposing a given programme
     */
    public static String wcUsersFormPropIds(long programme_id) {

        StringBuffer stmt = new StringBuffer();

        // Needs proposed in FROM, which wcUsersFormPropIdsTable supplies, plus the users table
        // from the caller; it ends with ORDER BY pi_flag, so PI rows (flag 0) come first and no
        // condition can follow it.
        stmt.append(proposedTable.get()).append(".programme_id = ").append(programme_id).append(
                "\n AND ").append(proposedTable.get()).append(".user_id = ").append(
                usersTable.get()).append(".id ").append(" ORDER BY pi_flag ");

        return stmt.toString();

    }

    /**
     * condition on the PI of a given programme
     */
    public static String wcPIFormPropIds(long programme_id) {

        StringBuffer stmt = new StringBuffer();

        // pi_flag = 0 marks the PI, the same test selUserFromProposed, wcProgrammeObsRun and
        // wcAllWebLettersUsers use; unlike wcUsersFormPropIds it has no ORDER BY, so more
        // conditions may follow.
        stmt.append(proposedTable.get()).append(".programme_id = ").append(programme_id).append(
                "\n AND ").append(proposedTable.get()).append(".user_id = ").append(
                usersTable.get()).append(".id ").append(" AND pi_flag = 0 ");

        return stmt.toString();

    }


    /**
     * additional tables for wcUsersFormPropIds
     */
    public static String wcUsersFormPropIdsTable() {

        StringBuffer stmt = new StringBuffer();

        // Starts with a comma so it can be appended straight after the caller's last FROM table.
        stmt.append(", ").append(proposedTable.get());

        return stmt.toString();

    }

    /**
     * query the user having the given id
     */
    public static String selUser(int id) {

        StringBuffer stmt = new StringBuffer();

        // Returns the id itself when the user exists, so an empty result doubles as a not-found
        // test; the ORDER BY changes nothing for a single match.
        stmt.append("SELECT id ").append(" FROM ").append(usersTable.get()).append(" ").append(
                " WHERE  id = ").append(id).append(" ORDER BY id ");

        return stmt.toString();

    }

    /**
     * return telescopes list contained in runs
     */
    public static final String selAllTelList(String period, String observatory) {

        StringBuffer stmt = new StringBuffer();

        // Joins runs, telescopes and programmes; period and observatory are parenthesised lists,
        // and () for either drops that filter, so () for both lists every telescope code used by
        // any run.
        stmt.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                telescopeTable.get()).append(" , ").append(programmesTable.get()).append(" WHERE  ")
                .append(programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                        ".programme_id ").append("\n AND ").append(runsTable.get()).append(
                        ".tel_code = ").append(telescopeTable.get()).append(".code ");

        // The observatory list is appended as it stands, so its values must carry their own
        // quotes, for example ('P','L').
        if (!observatory.equals("()")) {
            stmt.append(" AND ").append(telescopeTable.get()).append(".observatory in ").append(
                    observatory);
        }
        if (!period.equals("()")) {
            stmt.append(" AND ").append(programmesTable.get()).append(".period in ").append(period);
        }

        return stmt.toString();

    }

    /**
     * return telescopes list contained in runs
     */
    public static final String selAllTelInRun(String period) {

        StringBuffer stmt = new StringBuffer();

        // Same as selAllTelList without the telescope join and observatory filter; () for period
        // yields telescopes of all periods.
        stmt.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                ".programme_id ");

        if (!period.equals("()")) {
            stmt.append(" AND ").append(programmesTable.get()).append(".period in ").append(period);
        }

        return stmt.toString();

    }

    /**
     * return telescopes list contained in runs
     */
    public static final String selAllTelInRun(int period) {

        StringBuffer stmt = new StringBuffer();

        // Single-period form using equality instead of IN, so no list formatting is needed.
        stmt.append("SELECT DISTINCT  ").append(runsTable.get()).append(".tel_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                ".programme_id ").append("\n AND ").append(programmesTable.get()).append(
                ".period = ").append(period);

        return stmt.toString();

    }

    /**
     * return instruments list contained in runs
     */
    public static String selAllInstrsTelList(String period, String telescope) {

        StringBuffer stmt = new StringBuffer();

        // Here telescope is a parenthesised list like period and is tested on the unqualified
        // tel_code column; () for either skips that filter, so () for both lists every instrument
        // used by any run.
        stmt.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get())
                .append(".programme_id ");
        if (!telescope.equals("()")) {
            stmt.append(" AND tel_code in ").append(telescope).append(" ");
        }

        if (!period.equals("()")) {
            stmt.append(" AND ").append(programmesTable.get()).append(".period in ").append(period);
        }

        return stmt.toString();

    }

    /**
     * return instruments associated to a given telescope
     */
    public static String selAllInstrs(String period, String telescope) {

        StringBuffer stmt = new StringBuffer();

        // telescope is a single code, quoted here and tested with equality, unlike
        // selAllInstrsTelList where it is a list; period still accepts () for all periods.
        stmt.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                ".programme_id ")
                .append(" AND tel_code = '").append(telescope).append("' ");

        if (!period.equals("()")) {
            stmt.append(" AND ").append(programmesTable.get()).append(".period in ").append(period);
        }

        return stmt.toString();

    }

    /**
     * return instruments associated to a given telescope
     */
    public static String selAllInstrs(int period, String telescope) {

        StringBuffer stmt = new StringBuffer();

        // Single period and single telescope, both with equality tests.
        stmt.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                ".programme_id ")
                .append(" AND tel_code = '").append(telescope).append("' ").append(
                        "\n AND ").append(programmesTable.get()).append(".period = ").append(
                        period);

        return stmt.toString();

    }

    /**
     * return instruments associated to a given telescope
     */
    public static String selAllSchedRepInstrs(String period, String telescope) {

        StringBuffer stmt = new StringBuffer();

        // period and telescope are both parenthesised lists with no () shortcut, so they go into
        // IN exactly as passed; rows with a blank instrument are dropped and the rest sorted by
        // instrument.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst ").append("FROM ")
                .append(schedRepTable.get()).append("").append(" WHERE ").append(
                        schedRepTable.get()).append(".period in ").append(period).append(
                        " AND tel in ").append(telescope).append(" ")
                .append(" and inst != ''")
                .append(" order by inst ");

        return stmt.toString();

    }

    /**
     * return the scheduling row ids of a given run
     */
    public static String selSameSchedRunId(int runId) {

        StringBuffer stmt = new StringBuffer();

        // A run may own several scheduling rows, so this can return more than one id;
        // selCountSchedRunId and countSchedRuns count the same rows.
        stmt.append("SELECT ").append(schedRepTable.get()).append(".id ").append(" FROM ").append(
                schedRepTable.get()).append(" WHERE ").append(schedRepTable.get()).append(
                ".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * condition on the run id of a scheduling row
     */
    public static String wcSameSchedRunId(int runId) {

        StringBuffer stmt = new StringBuffer();

        // Condition form of selSameSchedRunId, with no leading AND.
        stmt.append(schedRepTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * count the scheduling rows of a run
     */
    public static String selCountSchedRunId(int runId) {

        StringBuffer stmt = new StringBuffer();

        // Same count as countSchedRuns, with run_id qualified by the table.
        stmt.append("SELECT COUNT(*)").append(" FROM ").append(schedRepTable.get()).append(
                " WHERE ").append(schedRepTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * return the telescopes of the scheduling table
     */
    public static String selAllSchedRepTeles() {

        StringBuffer stmt = new StringBuffer();

        // Covers every period and, unlike the period form, does not drop blank telescope values.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".tel ").append(
                "FROM ").append(schedRepTable.get()).append(" order by tel ");

        return stmt.toString();

    }

    /**
     * return role for a given user
     */
    public static String getUserRole(int login, String password) {

        StringBuffer stmt = new StringBuffer();

        // The password passes through TextUtils.quoteSqlString before it goes between quotes; a
        // null password leaves a null String, which StringBuffer appends as the text null, so the
        // test becomes password = 'null'.
        String quotedPassword = password == null ? null : TextUtils.quoteSqlString(password);

        // login is an int written inside quotes because the view's login column is compared as
        // text; the join on login links the matching view row to all of that user's role rows, and
        // DISTINCT returns each role once. An empty result means the pair did not match or the
        // user has no role.
        stmt.append("SELECT DISTINCT letters_role FROM ").append(usersRolesTable.get()).append(
                ", ").append(usersViewTable.get()).append(" WHERE ").append(
                usersViewTable.get()).append(".password = ").append("'").append(quotedPassword).append(
                "'").append("\n AND ").append(usersViewTable.get()).append(".login = ").append(
                "'").append(login).append("'").append("\n AND ").append(usersRolesTable.get())
                .append(".login = ").append(usersViewTable.get())
                .append(".login");


        return stmt.toString();

    }

    /**
     * return the instruments of the scheduling table
     */
    public static String selAllSchedRepInstrs() {

        StringBuffer stmt = new StringBuffer();

        // All instruments across every period and telescope, blank names removed, sorted.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst").append(
                " FROM ").append(schedRepTable.get())
                .append(" where inst != ''")
                .append(" order by inst ");

        return stmt.toString();

    }

    /**
     * Reads the published flag that schedRepSetPublishedFlag writes for one scheduling row id;
     * wcSchedRunsPublished and wcSchedRunsPrivate test the same column for 1 and 0.
     */
    public static String selSchedRepPublished(long id) {

        StringBuffer stmt = new StringBuffer();

        stmt.append("SELECT ").append(schedRepTable.get()).append(".published").append(
                " FROM ").append(schedRepTable.get())
                .append(" where id = ").append(id);

        return stmt.toString();

    }

    /**
     * return instruments associated with a telescope
     */
    public static String selAllSchedRepInstrs(String telescope) {

        StringBuffer stmt = new StringBuffer();

        // One telescope across all periods; blank instrument names are not filtered out here.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst").append(
                " FROM ").append(schedRepTable.get())
                .append(" WHERE tel = '").append(telescope).append("'")
                .append(" order by inst ");

        return stmt.toString();

    }

    /**
     * return telescopes of the scheduling table for the given periods
     */
    public static String selAllSchedRepTeles(String period) {

        StringBuffer stmt = new StringBuffer();

        // period is a parenthesised list with no () shortcut; blank telescope values are excluded
        // and the rest sorted.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".tel ").append(
                "FROM ").append(schedRepTable.get()).append("").append(" WHERE ").append(
                schedRepTable.get()).append(".period in ").append(period).append(
                "\n AND ").append(schedRepTable.get())
                .append(".tel != ''")
                .append(" order by tel ");

        return stmt.toString();
    }

    /**
     * return instruments associated with a given period
     */
    public static String selAllInstrs(String period) {

        StringBuffer stmt = new StringBuffer();

        // No telescope filter; () for period returns instruments of every run.
        stmt.append("SELECT DISTINCT ").append(runsTable.get()).append(".inst_code ").append(
                " FROM ").append(runsTable.get()).append(" , ").append(
                programmesTable.get()).append("").append(" WHERE  ").append(
                programmesTable.get()).append(".id = ").append(runsTable.get()).append(
                ".programme_id ");

        if (!period.equals("()")) {
            stmt.append(" AND ").append(programmesTable.get()).append(".period in ").append(period);
        }

        return stmt.toString();

    }

    /**
     * return instruments associated with the given periods
     */
    public static String selAllSchedRepInstrsPeriods(String periodList) {

        StringBuffer stmt = new StringBuffer();

        // Same as selAllSchedRepInstrs(String, String) without the telescope list, with the
        // blank-name test qualified by the table.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".inst").append(
                " FROM ").append(schedRepTable.get())
                .append(" WHERE ").append(schedRepTable.get()).append(".period in ").append(
                        periodList)
                .append("\n AND ").append(schedRepTable.get()).append(".inst != '' ").append(
                        " order by inst ");

        return stmt.toString();

    }

    /**
     * query the latex source for a given proposal id.
     */
    public static String selProgrLatexSource(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // The argument is compared with programme_id, so it is a programme id; the text read here
        // is the one insertLatexSource binds through the placeholder.
        stmt.append("SELECT  latex_text ").append(" FROM ").append(latexTable.get()).append(
                " WHERE programme_id = ").append(proposalId);

        return stmt.toString();

    }



    /**
     * get the acronym associated to a given cycle id
     */
    public static String selRefereeAcronym(int cycleId, String refAcronym) {

        StringBuffer stmt = new StringBuffer();

        // Any row back means the acronym is already used in the cycle, by any user including the
        // caller; selAcronymOtherUser excludes the caller.
        stmt.append("SELECT  ").append(refereesTable.get()).append(".acronym  ").append(" FROM ")
                .append(refereesTable.get()).append(" ").append(" WHERE ")

                .append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(" ")
                .append("\n AND ").append(refereesTable.get()).append(".acronym = '").append(
                        refAcronym).append("' ");

        return stmt.toString();

    }

    /**
     * get the acronyms associated to a given cycle id
     */
    public static String selRefereeAcronym(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // All acronyms of the cycle, sorted, including any duplicates since DISTINCT is absent.
        stmt.append("SELECT  ").append(refereesTable.get()).append(".acronym  ").append(" FROM ")
                .append(refereesTable.get()).append(" ").append(" WHERE ")

                .append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(" ")
                .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");

        return stmt.toString();

    }


    /**
     * query the referee acronym associated to a given proposal id
     */
    public static String selRefAcronymInProposal(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // Referees listed among the programme's proposers who also sit in its panel, opc_subpanel
        // and cycle; the ORDER BY columns all come from the one fixed programme, so they do not
        // change the order of its acronyms.
        stmt.append("SELECT DISTINCT ").append(refereesTable.get()).append(".acronym  ").append(
                " FROM ").append(refereesTable.get()).append(", ").append(
                programmesTable.get())
                .append(", ").append(proposedTable.get()).append(" WHERE ").append(
                        programmesTable.get()).append(".id = ").append(proposalId).append(
                        "\n AND ").append(proposedTable.get()).append(".user_id = ").append(
                        refereesTable.get()).append(".user_id ")
                .append("\n AND ").append(proposedTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ")
                .append("\n AND ").append(programmesTable.get()).append(".panel = ").append(
                        refereesTable.get()).append(".panel ")
                .append("\n AND ").append(programmesTable.get()).append(".opc_subpanel = ").append(
                        refereesTable.get()).append(".opc_subpanel ")
                .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        programmesTable.get()).append(".cycle_id ")
                .append(" order by ").append(programmesTable.get()).append(".panel, ").append(
                        programmesTable.get()).append(".opc_subpanel, ").append(
                        programmesTable.get()).append(".proposal_code");


        return stmt.toString();

    }

    /**
     * return the MAX of instrument version
     */
    public static String selIPVersion(String instrument, int period) {

        StringBuffer stmt = new StringBuffer();

        // MAX gives the highest version stored for the instrument and period, or a single null row
        // when none exists, as an aggregate over no rows does.
        stmt.append("SELECT MAX (").append(ipPeriodsTable.get()).append(".version) ").append(
                "FROM ").append(ipPeriodsTable.get()).append(" WHERE ").append(
                ipPeriodsTable.get()).append(".inst_name = '").append(instrument).append("'")
                .append("\n AND ").append(ipPeriodsTable.get()).append(".period = ").append(period);

        return stmt.toString();

    }

    /**
     * copy the affiliation of old_user for a given cycle to new_user
     */
    public static String insertCyclesMissingUser(String cycleLabel, int old_user, int new_user) {

        StringBuffer stmt = new StringBuffer();

        // INSERT from SELECT with no column list, so values go in by position: new_user, period,
        // country_code, affiliation, cycle_id. Rows are copied from old_user's affiliations in the
        // labelled cycle with the user id replaced by the literal new_user, and DISTINCT keeps
        // identical source rows from being inserted twice.
        stmt.append(" INSERT INTO ").append(affiliationsTable.get()).append(" SELECT DISTINCT ")
                .append(
                        new_user).append(", ").append(affiliationsTable.get()).append(
                        ".period ,").append(" ").append(affiliationsTable.get()).append(
                        ".country_code , ").append(
                        affiliationsTable.get()).append(".affiliation , ").append(
                        affiliationsTable.get()).append(
                        ".cycle_id ")
                .append(" FROM ").append(cyclesTable.get()).append(", ").append(
                        affiliationsTable.get()).append(
                        " WHERE ").append(affiliationsTable.get()).append(".user_id = ").append(
                        old_user).append(
                        "\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("' ")
                .append("\n AND ").append(cyclesTable.get()).append(".id = ").append(
                        affiliationsTable.get()).append(
                        ".cycle_id \n ");


        return stmt.toString();

    }

    /**
     * return labels of cycles present for user old_user but missing for user new_user
     */
    public static String selCyclesMissingUser(int old_user, int new_user) {

        StringBuffer stmt = new StringBuffer();

        // Labels of cycles where old_user is listed in proposed for a programme but new_user has
        // no affiliation row; the subquery means the result shrinks as insertCyclesMissingUser
        // fills each label in.
        stmt.append("SELECT DISTINCT ").append(cyclesTable.get()).append(".label ").append(
                " FROM ").append(cyclesTable.get()).append(", ").append(
                programmesTable.get()).append(
                ", ").append(proposedTable.get()).append(" WHERE ").append(
                proposedTable.get()).append(
                ".programme_id = ").append(programmesTable.get()).append(".id ").append(
                "\n AND ").append(proposedTable.get())
                .append(".user_id = ").append(old_user).append("\n AND ").append(
                        cyclesTable.get()).append(".id = ").append(
                        programmesTable.get()).append(
                        ".cycle_id ").append("\n AND ").append(programmesTable.get())
                .append(".cycle_id not in ").append(
                        " (SELECT DISTINCT ").append(affiliationsTable.get()).append(
                        ".cycle_id ").append(
                        " FROM ").append(affiliationsTable.get()).append(" WHERE ").append(
                        affiliationsTable.get()).append(
                        ".user_id = ").append(new_user).append(") ");

        return stmt.toString();

    }

    /**
     * get the acronym associated to a given ref
     */
    public static String selUserRefereeAcronym(int cycleId, long user) {

        StringBuffer stmt = new StringBuffer();

        // Sorted so the output is stable if the user has more than one referee row in the cycle.
        stmt.append("SELECT  ").append(refereesTable.get()).append(".acronym ").append(" FROM ")
                .append(refereesTable.get()).append(" ").append(" WHERE ")

                .append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(" ")
                .append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(
                        user).append(" ")
                .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");

        return stmt.toString();

    }

    /**
     * get the referee acronyms for a given user
     */
    public static String selUserReferees(long user) {

        StringBuffer stmt = new StringBuffer();

        // Spans every cycle, so an acronym the user kept across cycles appears once because of
        // DISTINCT.
        stmt.append(" SELECT DISTINCT ").append(refereesTable.get()).append(".acronym ").append(
                " FROM ").append(refereesTable.get()).append(" ").append(" WHERE ")
                .append(refereesTable.get()).append(".user_id = ").append(user).append(" ")
                .append(" ORDER BY  ").append(
                        refereesTable.get()).append(".acronym");

        return stmt.toString();

    }

    /**
     * get the user_id associated to the proposed table given a programme id
     */
    public static String selUserFromProposed(long programmeId) {

        StringBuffer stmt = new StringBuffer();

        // pi_flag = 0 picks the PI row, so this yields the programme's PI user id, or no row when
        // none is flagged.
        stmt.append(" SELECT  ").append(proposedTable.get()).append(".user_id ").append(" FROM ")
                .append(proposedTable.get()).append(" ").append(" WHERE ").append(
                        proposedTable.get()).append(".programme_id = ").append(programmeId).append(
                        " AND pi_flag = 0");

        return stmt.toString();

    }


    /**
     * count the rated rows of a given user
     */
    public static String selRatedCount(long user) {

        StringBuffer stmt = new StringBuffer();

        // Counts every rated row of the user across all cycles, with no conflict or primary
        // filter.
        stmt.append(" SELECT count(*)").append(" FROM ").append(ratedTable.get()).append(" ").append(
                " WHERE ").append(ratedTable.get()).append(".user_id = ").append(user).append(" ");

        return stmt.toString();

    }

    /**
     * get the labels of the cycles rated by a given user
     */
    public static String selRatedCycles(long user) {

        StringBuffer stmt = new StringBuffer();

        // Labels of cycles containing a run the user has a rated row for, reached through run and
        // programme; DISTINCT gives each label once.
        stmt.append("SELECT DISTINCT ").append(cyclesTable.get()).append(".label ").append(
                " FROM ").append(cyclesTable.get()).append(", ").append(ratedTable.get())
                .append(
                        ", ").append(runsTable.get()).append(", ").append(programmesTable.get())
                .append(
                        " WHERE ").append(ratedTable.get()).append(".user_id = ").append(user)
                .append(" ").append(
                        "\n AND ").append(ratedTable.get()).append(".run_id = ").append(
                        runsTable.get()).append(
                        ".id ").append("\n AND ").append(programmesTable.get()).append(".id = ")
                .append(
                        runsTable.get()).append(".programme_id ").append(
                        "\n AND ").append(programmesTable.get())
                .append(".cycle_id = ").append(cyclesTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * list the runs of a panel not yet graded by their referees
     */
    public static String selRunNotRated(String cycleLabel, String panel) {

        // Lists, for one panel of a labelled cycle, each rated row whose grade is -1 or null, the
        // grade insertActiveReferee and updatePrimaryReferee start with, together with the
        // referee's acronym and email; ignored programmes are skipped.
        StringBuffer stmt = new StringBuffer();

        // Each row is one fixed-width text line: the run code padded or cut to 15 characters,
        // panel 12, subpanel 16, telescope 12, instrument 14, acronym 12 and email 30, joined with
        // +, so the rows print as aligned columns sorted by panel, subpanel and acronym.
        stmt.append("SELECT DISTINCT ").append("convert(char(15),").append(runsTable.get()).append(
                ".run_code) + ")
                .append("convert(char(12),").append(programmesTable.get()).append(".panel) + ")
                .append("convert(char(16),").append(programmesTable.get()).append(
                        ".opc_subpanel) + ")
                .append("convert(char(12),").append(runsTable.get()).append(".tel_code) + ")
                .append("convert(char(14),").append(runsTable.get()).append(".inst_code) + ")
                .append("convert(char(12),").append(refereesTable.get()).append(".acronym) + ")
                .append("convert(char(30),").append(refereesTable.get()).append(".email) ").append(
                        " FROM ").append(cyclesTable.get()).append(", ").append(ratedTable.get())
                .append(
                        ", ").append(runsTable.get()).append(", ").append(programmesTable.get())
                .append(", ").append(refereesTable.get()).append(" WHERE ")
                .append(ratedTable.get()).append(".user_id = ").append(
                        refereesTable.get()).append(".user_id ").append("\n AND ").append(
                        ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(
                        ".id ").append("\n AND ").append(programmesTable.get()).append(".id = ")
                .append(
                        runsTable.get()).append(".programme_id ").append(
                        "\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cyclesTable.get()).append(".id ").append("\n AND ").append(
                        refereesTable.get()).append(".cycle_id = ").append(
                        cyclesTable.get()).append(".id ").append("\n AND ").append(
                        programmesTable.get()).append(".panel = '").append(panel).append("' ")
                .append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0 ").append(" AND ( ").append(ratedTable.get()).append(
                        ".grade = -1 ")
                .append(" OR ").append(ratedTable.get()).append(
                        ".grade = null) ").append(
                        "\n AND ").append(cyclesTable.get()).append(".label = '").append(
                        cycleLabel).append("' ").append(" order by ")
                .append(programmesTable.get()).append(".panel, ").append(
                        programmesTable.get()).append(".opc_subpanel,  ")
                .append(refereesTable.get()).append(".acronym  ");

        return stmt.toString();

    }


    /**
     * move the proposed rows of a user to another user
     */
    public static String moveProposed(int oldUser, int newUser) {

        StringBuffer stmt = new StringBuffer();

        // Reassigns every proposed row of oldUser across all cycles, leaving none under oldUser
        // afterwards.
        stmt.append(" UPDATE ").append(proposedTable.get()).append(" ").append(
                " SET  ").append(proposedTable.get())
                .append(".user_id =  ").append(newUser).append(" WHERE ").append(
                        proposedTable.get()).append(".user_id = ").append(oldUser).append(" ");

        return stmt.toString();

    }

    /**
     * move the referee rows of a user to another user for a given cycle id
     */
    public static String moveReferee(long oldUser, long newUser, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Unlike moveProposed it is limited to one cycle, so oldUser's referee rows in other
        // cycles stay; rated and comment rows are moved separately, for example by
        // moveRatedCommentCycle.
        stmt.append("UPDATE ").append(refereesTable.get()).append(" ").append(
                " SET  ").append(refereesTable.get())
                .append(".user_id =  ").append(newUser).append(" WHERE ").append(
                        refereesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        " ").append("\n AND ").append(
                        refereesTable.get()).append(".user_id = ").append(oldUser).append(" ");

        return stmt.toString();

    }


    /**
     * delete a user and its affiliations
     */
    public static String deleteUser(long user) {

        StringBuffer stmt = new StringBuffer();

        // Two DELETE statements in one string, separated only by whitespace, to run as one batch;
        // affiliations go first so none is left naming a user id that no longer has a row in
        // usersTable.
        stmt.append("\n DELETE FROM ").append(affiliationsTable.get()).append(" ").append(
                " WHERE ").append(affiliationsTable.get()).append(".user_id = ").append(user)
                .append(" ")
                .append("\n DELETE FROM ").append(usersTable.get()).append(" ").append(
                        " WHERE ").append(usersTable.get()).append(".id = ").append(user)
                .append(" ");

        return stmt.toString();

    }

    /**
     * delete a scheduling row using an id as a key
     */
    public static String schedRepDbDelete(int id) {

        StringBuffer stmt = new StringBuffer();

        // Removes only the row with that id; other scheduling rows of the same run remain.
        stmt.append(
                "DELETE ").append("FROM ").append(schedRepTable.get()).append(" WHERE ").append(
                schedRepTable.get()).append(".id = ").append(id);

        return stmt.toString();

    }

    /**
     * set the published flag of a scheduling row using an id as a key
     */
    public static String schedRepSetPublishedFlag(long id, int published) {

        StringBuffer stmt = new StringBuffer();

        // published is written as given; the readers here treat 1 as published and 0 as private,
        // so any other value falls into neither wcSchedRunsPublished nor wcSchedRunsPrivate.
        stmt.append(
                "UPDATE ").append(schedRepTable.get()).append(" SET published = ").append(
                published).append(" WHERE ").append(schedRepTable.get()).append(
                ".id = ").append(id);

        return stmt.toString();

    }

    /**
     * query programme id and description of a run
     */
    public static String obsRunGetRow(int id) {

        StringBuffer stmt = new StringBuffer();

        // Returns the programme and run_desc of one run; run_desc is the column the counters below
        // test for 'A'.
        stmt.append(
                "select programme_id, run_desc from ").append(runsTable.get()).append(
                " where id = ").append(id);

        return stmt.toString();

    }

    /**
     * count the runs having a given id
     */
    public static String obsRunGetCountRow(int id) {

        StringBuffer stmt = new StringBuffer();

        // count(id) on an id match gives 0 when the run does not exist, so it serves as an
        // existence test.
        stmt.append(
                "select count(id) from ").append(runsTable.get()).append(
                " where id = ").append(id);

        return stmt.toString();

    }

    /**
     * get the list of the users that cannot view/edit the comment/report flag cards
     */
    public static String selNotAuthorizedReferees(String[] userIdArray) {

        // The ids are joined with the separator "', '", so once wrapped in the outer quotes added
        // below each id becomes its own string literal, matching the text login column.
        String userList = TextUtils.arrayToString(userIdArray, "', '", false);

        StringBuffer stmt = new StringBuffer();

        // Keeps listed logins that lack viewComment or lack viewReport, so a user counts as
        // authorised only with both roles; insertWotViewCcRcFlag grants exactly that pair.
        stmt.append("\n SELECT DISTINCT ").append(esoUsersRolesTable.get()).append(".login ")
                .append(" FROM ").append(esoUsersRolesTable.get()).append(" WHERE ")
                .append(esoUsersRolesTable.get()).append(".login").append(
                        " in ( '").append(userList).append(" ') ").append(" AND (")
                .append(esoUsersRolesTable.get())
                .append(".login not in ( ").append("\n SELECT DISTINCT ").append(
                        esoUsersRolesTable.get()).append(".login ")
                .append(" FROM ").append(esoUsersRolesTable.get()).append(" WHERE ").append(
                        esoUsersRolesTable.get()).append(".letters_role ").append(
                        " = 'viewComment' ")
                .append("\n AND ").append(esoUsersRolesTable.get()).append(".login in ( '").append(
                        userList).append(" ') )  ")
                .append(" OR ").append(esoUsersRolesTable.get()).append(".login not in ( ").append(
                        "\n SELECT DISTINCT ").append(
                        esoUsersRolesTable.get()).append(".login ")
                .append(" FROM ").append(esoUsersRolesTable.get()).append(" WHERE ").append(
                        esoUsersRolesTable.get()).append(
                        ".letters_role ").append(" = 'viewReport' ")
                .append("\n AND ").append(esoUsersRolesTable.get()).append(".login in ( '").append(
                        userList).append(" ') ))  ");

        return stmt.toString();

    }

    /**
     * insert into the ESO_USERS_ROLES roles view/edit comment/report for all the selected user
     */
    public static String insertWotViewCcRcFlag(String[] userIdArray) {

        String userList = TextUtils.arrayToString(userIdArray, "', '", false);

        StringBuffer stmt = new StringBuffer();

        // The DELETE first removes any viewComment and viewReport rows of the listed users, so the
        // inserts that follow cannot duplicate a role a user already had.
        stmt.append("\n DELETE FROM ").append(esoUsersRolesTable.get()).append(" ").append(
                "\n WHERE ").append(esoUsersRolesTable.get()).append(".login in ( '").append(
                userList).append(" ') ")
                .append("\n AND (").append(esoUsersRolesTable.get()).append(
                        ".letters_role = 'viewComment' ").append("\n OR ").append(
                        esoUsersRolesTable.get()).append(".letters_role = 'viewReport' )");
        // Two INSERT statements per user follow the DELETE in the same batch; an empty array
        // leaves only the DELETE. Ids are written as given here, while insertRefDdtRole passes
        // each through TextUtils.quoteSqlString.
        for (int i = 0; i < userIdArray.length; i++) {

            stmt.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append(
                    "(login, letters_role)")
                    .append(" VALUES ('").append(userIdArray[i]).append("', 'viewComment')");
            stmt.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append(
                    "(login, letters_role)")
                    .append(" VALUES ('").append(userIdArray[i]).append("', 'viewReport')");

        }

        return stmt.toString();

    }

    /**
     * insert into the ESO_USERS_ROLES role refDdt for all the selected user
     */
    public static String insertRefDdtRole(String[] userIdArray) {

        String userList = TextUtils.arrayToString(userIdArray, "', '", false);

        StringBuffer stmt = new StringBuffer();

        // The DELETE has no login filter, so it strips refDdt from every user and the inserts then
        // give it back to the listed users only; the array becomes the complete set of refDdt
        // holders, and an empty array removes the role from everyone.
        stmt.append("\n DELETE FROM ").append(esoUsersRolesTable.get()).append(" ").append(
                "\n WHERE ").append(esoUsersRolesTable.get()).append(".letters_role").append(
                " = 'refDdt' ");

        for (int i = 0; i < userIdArray.length; i++) {

            // Each id passes through TextUtils.quoteSqlString before being placed between quotes.
            stmt.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append(
                    "(login, letters_role)")
                    .append(" VALUES ('").append(TextUtils.quoteSqlString(userIdArray[i])).append("', 'refDdt')");

        }

        return stmt.toString();

    }

    /**
     * query the postscript associated to a figure name for a given proposal
     */
    public static String selProgrPicture(long proposalId, String figureName) {

        StringBuffer stmt = new StringBuffer();

        // Only received figures match, so a row still at received_flag 0, as insertRowPicture
        // creates it, returns nothing.
        stmt.append("SELECT  postscript_text ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(" WHERE programme_id = ").append(proposalId).append(
                " AND file_name = '").append(figureName).append("' ").append(" AND ").append(
                "received_flag = 1 ");

        return stmt.toString();

    }

    /**
     * Same lookup as the id form, reached through the programme's proposal_code, which needs the
     * join with obs_programmes.
     */
    public static String selProgrPicture(String proposalCode, String figureName) {

        StringBuffer stmt = new StringBuffer();

        stmt.append("SELECT  postscript_text ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(",").append(programmesTable.get()).append(" WHERE ").append(
                figuresTable.get()).append(".programme_id = ").append(
                programmesTable.get()).append(".id").append(
                " AND ").append(programmesTable.get()).append(".proposal_code = '").append(
                proposalCode).append("'").append(" AND file_name = '").append(figureName).append(
                "' ").append(" AND ").append(
                "received_flag = 1 ");

        return stmt.toString();

    }



    /**
     * returns all the received figures for a given proposal id
     */
    
    public static String selReceivedFigures(long proposalId) {

        // Reuses selFigures, whose text ends in its WHERE condition, so the received test can be
        // appended with AND.
        StringBuffer stmt = new StringBuffer(selFigures(proposalId));
        stmt.append(" AND ").append("received_flag = 1 ");

        return stmt.toString();

    }
    /**
     * returns all the figures for a given Proposal Id
     */
    
    public static String selFigures(long proposalId){
        StringBuffer stmt = new StringBuffer();
        
        // Every figure name of the programme, received or not; it must stay free of ORDER BY for
        // selReceivedFigures to extend it.
        stmt.append("SELECT   ").append("file_name ").append(" FROM ").append(figuresTable.get()).append(" ").append(
                " WHERE programme_id = ").append(proposalId);

        return stmt.toString();
        
    }

    // status 1 and 3 are the received and queued cached figures
    public static String selReceivedFiguresInCache(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // Reads the pictures table rather than the figures table, comparing the argument with
        // summary_id; the ints are appended as numbers, giving status in (1, 3).
        stmt.append("SELECT   ").append("picture_name ").append(" FROM ").append(figureSummaryTable.get()).append(
                " ").append(" WHERE summary_id = ").append(proposalId).append(
                " AND status in (").append(1).append(", ").append(
                3).append(")");

        return stmt.toString();

    }
    
    // status 0 is a cached figure not yet received
    public static String selEmptyFiguresInCache(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // A count above 0 means the cached pictures of that summary still include rows with status
        // 0.
        stmt.append("SELECT  ").append("count(*) ").append(" FROM ").append(figureSummaryTable.get()).append(
                " ").append(" WHERE summary_id = ").append(proposalId).append(
                " AND status = ").append(0);

        return stmt.toString();

    }

    /**
     * returns a figure for a given proposal id and name
     */
    public static String selReceivedFigure(long proposalId, String figureName) {

        StringBuffer stmt = new StringBuffer();

        // No received_flag test is applied, so a placeholder row with flag 0 matches as well;
        // countReceivedFigures makes the same match as a count.
        stmt.append("SELECT").append(" file_name ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(" WHERE programme_id = ").append(proposalId).append(
                " AND file_name = ").append("'").append(figureName).append("'");

        return stmt.toString();

    }

    /**
     * get the number of attached figures for a given proposal id
     */
    public static String selAttachedFigures(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // Counts every figure row of the programme, received or not.
        stmt.append("SELECT count(*) ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(" WHERE programme_id = ").append(proposalId);

        return stmt.toString();

    }

    /**
     * query the name of all the received figures for a given proposal
     */
    public static String selReceivedFigures(String proposalCode) {

        StringBuffer stmt = new StringBuffer();

        // Name-only form of selProgrPicture(String, String): all received figure names for a
        // proposal_code.
        stmt.append("SELECT  ").append(" file_name ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(",").append(programmesTable.get()).append(" WHERE ").append(
                figuresTable.get()).append(".programme_id = ").append(
                programmesTable.get()).append(".id").append(" AND ").append(
                programmesTable.get()).append(".proposal_code = '").append(
                proposalCode).append("'").append(" AND ").append("received_flag = 1 ");

        return stmt.toString();

    }


    /**
     * query the name of all the non-received figures for a given proposal
     */
    public static String selMissingFigures(long proposalId) {

        StringBuffer stmt = new StringBuffer();

        // Rows made by insertRowPicture with flag 0 appear here until updateReceivedFiguresFlag
        // sets the flag to 1.
        stmt.append("SELECT  ").append(" file_name ").append(" FROM ").append(figuresTable.get()).append(
                " ").append(" WHERE programme_id = ").append(proposalId).append(" AND ").append(
                "received_flag = 0 ");

        return stmt.toString();

    }


    /**
     * query the acronym associated to a card
     */
    public static String selCardReferee(long runId) {


        StringBuffer stmt = new StringBuffer();

        // Acronyms of referees who have both a rated row and a comments row for the run, taking
        // the referee row of the programme's cycle; the users join only ties rated, comments and
        // referees to the same id. Sorted by acronym.
        stmt.append("SELECT  ").append("DISTINCT ").append(refereesTable.get()).append(
                ".acronym ").append("FROM ").append(ratedTable.get()).append(
                " , ").append(commentsTable.get()).append(" , ").append(usersTable.get()).append(
                ", ").append(refereesTable.get()).append(
                ", ").append(programmesTable.get()).append(", ").append(runsTable.get()).append(
                " WHERE ").append(
                ratedTable.get()).append(".run_id = ").append(runId).append(
                "\n AND ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id ").append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(
                runsTable.get()).append(".id ")
                .append("\n AND ").append(usersTable.get()).append(".id = ").append(
                        ratedTable.get()).append(".user_id ").append("\n AND ").append(
                        ratedTable.get()).append(".run_id = ").append(commentsTable.get()).append(
                        ".run_id ")
                .append("\n AND ").append(commentsTable.get()).append(".user_id = ").append(
                        ratedTable.get()).append(".user_id ").append("\n AND ").append(
                        refereesTable.get()).append(".cycle_id = ").append(programmesTable.get())
                .append(".cycle_id ")
                .append("\n AND ").append(usersTable.get()).append(".id = ").append(
                        refereesTable.get()).append(".user_id ")
                .append(" ORDER BY  ").append(refereesTable.get()).append(".acronym");

        return stmt.toString();

    }

    /**
     * query the acronym associated to a primary referee for a given run
     */
    public static String selPrimaryReferee(long runId) {


        StringBuffer stmt = new StringBuffer();

        // Like selCardReferee without the comments join and with pr_flag = 1, so only the primary
        // referee's acronym in the programme's cycle comes back.
        stmt.append(" SELECT  ").append("DISTINCT ").append(refereesTable.get()).append(
                ".acronym ").append("FROM ").append(ratedTable.get()).append(
                " , ").append(usersTable.get()).append(", ").append(refereesTable.get()).append(
                ", ").append(programmesTable.get()).append(", ").append(runsTable.get()).append(
                " WHERE ").append(
                ratedTable.get()).append(".run_id = ").append(runId).append(
                " AND  ").append(ratedTable.get()).append(".pr_flag = 1 ").append(
                "\n AND ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id ").append("\n AND ").append(ratedTable.get()).append(".run_id = ").append(
                runsTable.get()).append(".id ")
                .append("\n AND ").append(usersTable.get()).append(".id = ").append(
                        ratedTable.get()).append(".user_id ").append("\n AND ").append(
                        refereesTable.get()).append(".cycle_id = ").append(programmesTable.get())
                .append(".cycle_id ")
                .append("\n AND ").append(usersTable.get()).append(".id = ").append(
                        refereesTable.get()).append(".user_id ");

        return stmt.toString();

    }

    /**
     * query the user ids of the referees of the subpanel of a run
     */
    public static String selSubpanelRefUserId(long id) {

        StringBuffer stmt = new StringBuffer();

        // Referees whose panel, opc_subpanel and cycle equal those of the run's programme; the run
        // reaches the referees only through its programme.
        stmt.append("SELECT DISTINCT ").append(refereesTable.get()).append(".user_id ").append(
                "FROM  ").append(refereesTable.get()).append(", ").append(runsTable.get()).append(
                ", ").append(programmesTable.get()).append(
                " WHERE ").append(runsTable.get()).append(".id = ").append(id)
                .append("\n AND ").append(
                        programmesTable.get()).append(".id = ").append(
                        runsTable.get()).append(".programme_id ").append(
                        "\n AND ").append(programmesTable.get())
                .append(".panel = ").append(refereesTable.get())
                .append(".panel ").append(
                        "\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        refereesTable.get()).append(".cycle_id ").append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".opc_subpanel = ")
                .append(refereesTable.get()).append(".opc_subpanel ");

        return stmt.toString();

    }


    /**
     * query the starting date for a given run id
     */
    public static String selDateStart(long runId) {

        StringBuffer stmt = new StringBuffer();

        // Distinct start dates over all scheduling rows of the run, so a run split across rows can
        // give several; selDateEnd does the same for to_date.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".from_date ").append(
                "FROM  ").append(schedRepTable.get()).append(" ").append(
                " WHERE ").append(schedRepTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * query the finishing date for a given run id
     */
    public static String selDateEnd(long runId) {

        StringBuffer stmt = new StringBuffer();

        // End-date counterpart of selDateStart, with the same one-or-more row behaviour.
        stmt.append("SELECT DISTINCT ").append(schedRepTable.get()).append(".to_date ").append(
                "FROM  ").append(schedRepTable.get()).append(" ").append(
                " WHERE ").append(schedRepTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * query the comment associated to a card
     */
    public static String selCommentShort(long runId) {

        StringBuffer stmt = new StringBuffer();

        // comment_flag = 1 limits this to comment cards; updateCommentLong sets comment_short to
        // NULL, so after that update this returns null for the run.
        stmt.append("SELECT DISTINCT ").append(commentsTable.get()).append(".comment_short ")
                .append("FROM  ").append(commentsTable.get()).append(" ").append(
                        " WHERE ").append(commentsTable.get()).append(".run_id = ").append(runId)
                .append("\n AND ").append(
                        commentsTable.get()).append(".comment_flag = 1");

        return stmt.toString();

    }

    /**
     * query the comment associated to a card
     */
    public static String selCommentLong(long runId) {

        StringBuffer stmt = new StringBuffer();

        // No DISTINCT, so one value comes back per comment card of the run, one for each referee
        // holding such a card.
        stmt.append("SELECT ").append(commentsTable.get()).append(".comment_long ").append(
                "FROM  ").append(commentsTable.get()).append(" ").append(
                " WHERE ").append(commentsTable.get()).append(".run_id = ").append(runId).append(
                "\n AND ").append(
                commentsTable.get()).append(".comment_flag = 1");

        return stmt.toString();

    }

    /**
     * query the comment associated to a run
     */
    public static String selRunComment(long runId) {

        StringBuffer stmt = new StringBuffer();

        // Reads the comment that insertRunComment creates and updateRunComment changes, matched on
        // run_id alone.
        stmt.append("SELECT ").append(runCommentTable.get()).append(".comment ")
                .append("FROM ").append(runCommentTable.get()).append(" ").append(
                        " WHERE ").append(runCommentTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * query the fragment text  for a given keyword
     */
    public static String selHtlmFragmentText(String keyword) {

        StringBuffer stmt = new StringBuffer();

        // keyword is placed between quotes as given and matched exactly; selHtlmFragmentTitle
        // reads the title of the same row.
        stmt.append("SELECT ").append(htmlFragTable.get()).append(".fragment ").append(
                "FROM  ").append(htmlFragTable.get()).append(" WHERE ")
                .append(htmlFragTable.get()).append(".keyword = '")
                .append(keyword).append("' ");


        return stmt.toString();

    }

    /**
     * query the fragment title for a given keyword
     */
    public static String selHtlmFragmentTitle(String keyword) {

        StringBuffer stmt = new StringBuffer();

        // Title counterpart of selHtlmFragmentText with the same exact keyword match.
        stmt.append("SELECT ").append(htmlFragTable.get()).append(".title ").append(
                "FROM  ").append(htmlFragTable.get()).append(" WHERE ")
                .append(htmlFragTable.get()).append(".keyword = '")
                .append(keyword).append("' ");


        return stmt.toString();

    }
    /**
     * query the fragment keywords
     */
     public static String selHtlmFragmentKeywords() {

        StringBuffer stmt = new StringBuffer();

        // Every keyword of the fragment table, unordered.
        stmt.append("SELECT ").append(htmlFragTable.get()).append(".keyword ").append(
                "FROM  ").append(htmlFragTable.get());
        return stmt.toString();

    }

    /**
     * return the acronyms of the OPC members of a cycle and of the referees of the panel of a run
     */
    public static String selLargeRefAcronym(int cycleId, long run_id) {

        StringBuffer stmt = new StringBuffer();

        // Unions two sets: OPC members of the given cycle, and referees of the run's panel in the
        // run's own cycle. UNION drops duplicates and the closing ORDER BY sorts the combined
        // list; cycleId limits only the first part, while the second uses the programme's cycle.
        stmt.append("SELECT  ").append(refereesTable.get()).append(".acronym ").append(
                "FROM  ").append(refereesTable.get()).append(
                " ").append(" WHERE ").append(refereesTable.get()).append(
                ".opc_member = 1 ").append("\n AND ").append(
                refereesTable.get()).append(".cycle_id = ").append(
                cycleId).append(" UNION ").append("SELECT DISTINCT ").append(
                refereesTable.get()).append(".acronym ").append(
                "FROM  ").append(refereesTable.get()).append(", ").append(runsTable.get()).append(
                ", ").append(programmesTable.get()).append(" WHERE ").append(
                runsTable.get()).append(".id = ").append(run_id)
                .append("\n AND ").append(programmesTable.get()).append(".id = ").append(
                        runsTable.get()).append(".programme_id ").append(
                        "\n AND ").append(programmesTable.get()).append(".panel = ").append(
                        refereesTable.get()).append(".panel ").append(
                        "\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        refereesTable.get()).append(".cycle_id ").append(
                        " ORDER BY  ").append(refereesTable.get()).append(".acronym");
        return stmt.toString();

    }



    /**
     * return id associated to the acronym
     */
    public static String selRefereeId(long id, String acronym) {

        StringBuffer stmt = new StringBuffer();

        // Finds the user id behind an acronym within the cycle of the run's programme; the id
        // parameter is a run id.
        stmt.append("SELECT   ").append(refereesTable.get()).append(".user_id ").append(
                "FROM  ").append(refereesTable.get()).append(", ").append(runsTable.get()).append(
                ", ").append(programmesTable.get()).append(
                "").append(" WHERE ").append(runsTable.get()).append(
                ".id = ").append(id).append(
                "\n AND ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id ").append(" AND  ").append(refereesTable.get()).append(
                ".acronym =  '").append(acronym).append("' ").append(
                "\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                refereesTable.get()).append(".cycle_id ");

        return stmt.toString();

    }

    /**
     * return the acronyms of the referees assigned to a given run
     */
    public static String selActiveReferee(long runId, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Every referee with a rated row for the run, primary or not, limited to referee rows of
        // the given cycle and sorted by acronym.
        stmt.append("SELECT   ").append(refereesTable.get()).append(".acronym ").append(
                "FROM ").append(ratedTable.get()).append(" , ").append(refereesTable.get()).append(
                " ").append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(
                runId).append("\n AND ").append(refereesTable.get()).append(".user_id = ").append(
                ratedTable.get()).append(".user_id ")
                .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        cycleId).append(" ORDER BY  ").append(refereesTable.get()).append(
                ".acronym");

        return stmt.toString();

    }

    /**
     * identify panel and label cycle
     */
    public static String wcReferees(String panel, String cycle) {

        StringBuffer stmt = new StringBuffer();

        // Condition plus ORDER BY on opc_subpanel and user_id descending; it tests cycles.label,
        // so the caller's FROM must include cycles, and nothing may be appended after it. Blank
        // acronyms are excluded.
        stmt.append(refereesTable.get()).append(".acronym != ''  ").append(" AND  ")
                .append(refereesTable.get()).append(".panel = '")
                .append(panel).append(
                        "' ").append("\n AND ").append(cyclesTable.get()).append(".label = '")
                .append(cycle).append("' ")
                .append("   order by ").append(refereesTable.get()).append(
                        ".opc_subpanel, ").append(refereesTable.get()).append(".user_id desc ");

        return stmt.toString();

    }

    /**
     * identify cycle id
     */
    public static String wcRefereesByCycle(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Cycle-id form with no ORDER BY, so further conditions may follow.
        stmt.append(refereesTable.get()).append(".acronym != ''  ").append("\n AND ").append(
                refereesTable.get()).append(".cycle_id =").append(cycleId).append(" ");
        return stmt.toString();

    }

    /**
     * identify cycle label
     */
    public static String wcRefereesByCycleLabel(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Tests the cycle label and adds no link between referees and cycles, so the caller's
        // statement supplies that join.
        stmt.append(refereesTable.get()).append(".acronym != ''  ").append(" AND ").append(
                cyclesTable.get()).append(
                ".label ='").append(cycleLabel).append("' ");
        return stmt.toString();

    }

    /**
     * identify referee 
     */
    public static String wcReferees(long userId) {

        StringBuffer stmt = new StringBuffer();

        // user_id is unqualified, so only one table in the caller's FROM may have that column;
        // referee rows of every cycle come back, highest chair first.
        stmt.append(" user_id = ").append(userId).append(" ")
                .append("ORDER BY chair desc\n");

        return stmt.toString();

    }

    /**
     * identify acronym, panel , subpanel and cycle
     */
    public static String wcReferees(String cycleLabel, char panel, int subpanel) {

        StringBuffer stmt = new StringBuffer();

        // panel is a char, appended as a single character between quotes such as 'A', and subpanel
        // is appended as a number.
        stmt.append(refereesTable.get()).append(".acronym != '' ").append(" AND  ").append(
                refereesTable.get()).append(".panel = '").append(
                panel).append("' ").append(" AND  ").append(refereesTable.get()).append(
                ".opc_subpanel = ")
                .append(subpanel).append(" ").append("\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("' ")
                .append("ORDER BY chair desc\n");

        return stmt.toString();

    }

    /**
     * condition on the referee with a given acronym in a cycle
     */
    public static String wcCurrReferee(int cycleId, String acronym) {

        StringBuffer stmt = new StringBuffer();

        // Identifies one referee row by acronym within a cycle and carries no ORDER BY, so more
        // conditions may follow.
        stmt.append(refereesTable.get()).append(".acronym = '").append(acronym).append(
                "' ").append("\n AND ").append(refereesTable.get())
                .append(".cycle_id = ").append(cycleId).append(" ");


        return stmt.toString();

    }
    /**
     * condition on the OPC member referees of a panel and subpanel in a cycle
     */
    public static String wcRefereeOpcMembers(String cycleLabel, char panel, int subpanel) {

        StringBuffer stmt = new StringBuffer();

        // Same as wcReferees(String, char, int) with the added opc_member = 1 test; wcOpcReferees
        // builds the same conditions.
        stmt.append(refereesTable.get()).append(".acronym != '' ").append(" AND  ").append(
                refereesTable.get()).append(".panel = '").append(
                panel).append("' ").append("\n AND ").append(refereesTable.get()).append(
                ".opc_subpanel = ")
                .append(subpanel).append(" ").append("\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("' ").append("\n AND ").append(
                        refereesTable.get()).append(
                        ".opc_member = 1 ")
                .append("ORDER BY chair desc\n");

        return stmt.toString();

    }
    
    /**
     * identify acronym, panel, cycle 
     */
    public static String wcRefereesPanel(String cycleLabel, char panel) {

        StringBuffer stmt = new StringBuffer();

        // Panel-wide form without a subpanel test, sorted highest chair first.
        stmt.append(refereesTable.get()).append(".acronym != '' ").append(" AND  ").append(
                refereesTable.get()).append(".panel = '").append(
                panel).append("' ").append("\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("' ")
                .append("ORDER BY chair desc\n");

        return stmt.toString();

    }


    /**
     * condition on the OPC member referees of a cycle
     */
    public static String wcRefereeOpcMembers(String cycleLabel) {

        StringBuffer stmt = new StringBuffer();

        // Whole-cycle form: OPC members of every panel in the labelled cycle, highest chair first.
        stmt.append(refereesTable.get()).append(".acronym != '' ").append(" AND ").append(
                cyclesTable.get()).append(
                ".label = '").append(cycleLabel).append("' ").append(" AND ").append(
                refereesTable.get()).append(".opc_member = 1 ").append("ORDER BY chair desc\n");

        return stmt.toString();

    }

    /**
     * condition on the OPC member referees of a panel and subpanel in a cycle
     */
    public static String wcOpcReferees(String cycleLabel, char panel, int subpanel) {

        StringBuffer stmt = new StringBuffer();

        // Produces the same conditions as wcRefereeOpcMembers(String, char, int), differing only
        // in whitespace.
        stmt.append(refereesTable.get()).append(".acronym != '' ").append(" AND  ").append(
                refereesTable.get()).append(".panel = '").append(
                panel).append("' ").append("\n AND ").append(refereesTable.get())
                .append(".opc_subpanel = ").append(subpanel).append(" ").append(
                        "\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("' ").append(
                        "\n AND ").append(refereesTable.get()).append(
                        ".opc_member = 1 ")
                .append("ORDER BY chair desc\n");


        return stmt.toString();

    }


    /**
     * condition on assigned referees for a given cycle and run id
     */
    public static String wcAssignedReferees(long runId, long cycleId) {

        StringBuffer stmt = new StringBuffer();

        // References rated, which wcAssignedRefereesTables adds to FROM; ordered by pr_flag
        // descending so the primary referee, flagged 1, precedes those flagged 0.
        stmt.append(ratedTable.get()).append(".run_id = ").append(runId).append(" ").append(
                "\n AND ").append(
                refereesTable.get()).append(".user_id = ").append(
                ratedTable.get()).append(".user_id ")
                .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        cycleId).append(" ORDER BY ").append(ratedTable.get()).append(
                ".pr_flag desc \n\n");

        return stmt.toString();

    }

    /**
     * condition on pr referees for a given cycle and run id
     */
    public static String wcAssignedPrimaryReferees(long runId, long cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Primary-only form of wcAssignedReferees, with no ORDER BY since at most the flagged rows
        // remain.
        stmt.append(ratedTable.get()).append(".run_id = ").append(runId).append(" ").append(
                "\n AND ").append(
                refereesTable.get()).append(".user_id = ").append(
                ratedTable.get()).append(".user_id ")
                .append("\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        cycleId).append(
                        "\n AND ").append(ratedTable.get()).append(
                        ".pr_flag = 1 ");

        return stmt.toString();

    }


    /**
     * additional tables for wcAssignedReferees
     */
    public static String wcAssignedRefereesTables() {

        StringBuffer stmt = new StringBuffer();

        // Comma-led fragment adding rated to the caller's FROM list.
        stmt.append(", ").append(ratedTable.get());

        return stmt.toString();

    }

    /**
     * additional tables for wcAssignedPrimaryReferees
     */
    public static String wcAssignedPrimaryRefereesTables() {

        StringBuffer stmt = new StringBuffer();

        // Same text as wcAssignedRefereesTables.
        stmt.append(", ").append(ratedTable.get());

        return stmt.toString();

    }

    /**
     * condition on panel and cycle label for a large or non large proposal programmne
     */
    public static String wcProgrammeTel(char panel, String cycle, boolean isLarge, boolean is_vlt) {

        // The observatory test is built first but appended last, after the gto test; is_vlt picks
        // 'P', otherwise 'L'.
        StringBuffer tel_clause = new StringBuffer();
        if (is_vlt) {
            tel_clause.append(" AND ").append(telescopeTable.get()).append(
                    ".observatory = 'P' ");
        } else {
            tel_clause.append(" AND ").append(telescopeTable.get()).append(
                    ".observatory = 'L' ");
        }

        StringBuffer stmt = new StringBuffer();

        // Needs obs_runs, opc_telescopes and cycles in FROM: wcProgrammeTableTel adds runs and
        // telescopes, while cycles must come from the caller.
        stmt.append(programmesTable.get()).append(".panel = '").append(panel).append("' ")
                .append(
                        "\n AND ").append(programmesTable.get()).append(".ignored = 0").append(
                        "\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ")
                .append("\n AND ").append(runsTable.get()).append(".tel_code = ").append(
                        telescopeTable.get()).append(".code ").append(
                        "\n AND ").append(cyclesTable.get())
                .append(".id = ").append(programmesTable.get()).append(
                        ".cycle_id ")
                .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(
                        cycle).append("' ");
        // isLarge keeps gto 4 only; otherwise gto values 0, 1 and 3 are accepted, so other gto
        // values are in neither branch.
        if (isLarge) {
            stmt.append(" AND ").append(programmesTable.get()).append(".gto = 4 ");
        } else {
            stmt.append(" AND ").append(programmesTable.get()).append(".gto in (0,1,3) ");
        }
        stmt.append(tel_clause.toString());

        return stmt.toString();

    }

    /**
     * additional tables for wcProgramme
     */
    public static String wcProgrammeTable() {

        StringBuffer stmt = new StringBuffer();

        // Adds obs_runs to FROM; same text as wcRunTable.
        stmt.append(" ,").append(runsTable.get()).append("");

        return stmt.toString();

    }

    /**
     * additional tables for wcProgrammeTel
     */
    public static String wcProgrammeTableTel() {

        StringBuffer stmt = new StringBuffer();

        // Adds obs_runs and opc_telescopes, the two tables wcProgrammeTel joins beyond the
        // caller's own.
        stmt.append(" ,").append(runsTable.get()).append(" ").append(",").append(
                telescopeTable.get()).append("");

        return stmt.toString();

    }


    /**
     * additional run table
     */
    public static String wcRunTable() {

        StringBuffer stmt = new StringBuffer();

        // Comma-led fragment adding obs_runs to FROM.
        stmt.append(" ,").append(runsTable.get()).append("");

        return stmt.toString();

    }

    /**
     * condition on panel, subpanel and cycle label for a proposal programme
     */
    public static String wcProgramme(char panel, int subpanel, String cycle) {

        StringBuffer stmt = new StringBuffer();

        // The inner StringBuffer only produces AND plus the cycles name, so the text reads
        // cycles.id = obs_programmes.cycle_id like the other builders; the caller's FROM must
        // include cycles.
        stmt.append(programmesTable.get()).append(".panel = '").append(panel).append("' ")
                .append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".opc_subpanel = ")
                .append(subpanel).append(" ").append("\n AND ").append(programmesTable.get())
                .append(".ignored = 0")
                .append(
                        new StringBuffer().append(" AND ").append(cyclesTable.get()).toString())
                .append(".id = ").append(programmesTable.get()).append(
                        ".cycle_id ")
                .append("\n AND ").append(cyclesTable.get()).append(".label = '").append(
                        cycle).append("' ");

        return stmt.toString();

    }

    /**
     * condition on the programmes of a PI in a cycle
     */
    public static String wcProgrammeObsRun(long userID, int cycleId) {


        StringBuffer stmt = new StringBuffer();

        // Programmes where userID is the PI (pi_flag 0) in the cycle, joined to their runs so one
        // row per run results, ordered by programme id; wcProgrammeObsRunTable adds proposed and
        // runs to FROM.
        stmt.append(programmesTable.get()).append(".id = ").append(proposedTable.get()).append(".programme_id").append(" AND ").append(
                programmesTable.get()).append(".ignored = 0").append(
                " AND ").append(proposedTable.get()).append(
                ".user_id = ").append(userID).append(" AND ").append(
                proposedTable.get()).append(".pi_flag = 0")
                .append(" AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ").append(" AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId)
                .append(" ORDER BY ").append(
                        programmesTable.get()).append(".id ");


        return stmt.toString();

    }

    /**
     * condition user and period
     */
    public static String wcProgrammeSched(long userID, int period) {

        StringBuffer stmt = new StringBuffer();

        // Reaches the period through the scheduling rows rather than the cycle, so a run with
        // several scheduling rows in the period appears once per row.
        stmt.append(programmesTable.get()).append(".id = ").append(proposedTable.get()).append(".programme_id").append("\n AND ").append(
                programmesTable.get()).append(".ignored = 0").append(
                "\n AND ").append(proposedTable.get()).append(
                ".user_id = ").append(userID).append("\n AND ").append(
                proposedTable.get()).append(".pi_flag = 0")
                .append("\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ").append("\n AND ").append(
                        runsTable.get()).append(".id = ").append(schedRepTable.get()).append(
                        ".run_id ").append("\n AND ").append(schedRepTable.get()).append(
                        ".period = ").append(period).append(
                        " ORDER BY ").append(programmesTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * additional tables for rated runs
     */
    public static String wcRunsRatedTables() {

        StringBuffer stmt = new StringBuffer();
        // Adds rated, obs_programmes and cycles, each with its own leading comma.
        stmt.append(" ,").append(ratedTable.get()).append(" ,").append(
                programmesTable.get()).append(
                " ,").append(cyclesTable.get());
        return stmt.toString();

    }

    /**
     * additional tables for wcProgrammeSched
     */
    public static String wcProgrammeSchedTable() {

        StringBuffer stmt = new StringBuffer();

        // Adds the three tables wcProgrammeSched references besides obs_programmes.
        stmt.append(" ,").append(proposedTable.get()).append(" ,").append(runsTable.get()).append(
                " ,").append(
                schedRepTable.get());

        return stmt.toString();

    }

    /**
     * additional tables for wcProgrammeObsRun
     */
    public static String wcProgrammeObsRunTable() {

        StringBuffer stmt = new StringBuffer();

        // Adds the two tables wcProgrammeObsRun references besides obs_programmes.
        stmt.append(" ,").append(proposedTable.get()).append(" ,").append(runsTable.get());

        return stmt.toString();

    }

    /**
     * additional tables for wcRatedRefRuns
     */
    public static String wcRatedRefRunsTable() {

        StringBuffer stmt = new StringBuffer();

        // Adds rated and obs_programmes; obs_runs must already be in the caller's FROM.
        stmt.append(" ,").append(ratedTable.get()).append(" ,").append(programmesTable.get());

        return stmt.toString();

    }


    /**
     * condition on the runs of a programme rated by a referee
     */
    public static String wcRatedRefRuns(long progId, long user_id) {

        StringBuffer stmt = new StringBuffer();

        // The runs of one non-ignored programme for which the user has a rated row, sorted by run
        // id; rated and programmes come from wcRatedRefRunsTable and runs from the caller.
        stmt.append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(
                ".id ").append(
                "\n AND ").append(runsTable.get()).append(".programme_id = ").append(progId).append(
                "\n AND ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id ")
                .append("\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0")
                .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(
                        user_id).append(
                        " ORDER BY ").append(runsTable.get()).append(".id ");


        return stmt.toString();

    }


    /**
     * condition on the programmes rated by a referee in a cycle
     */
    public static String wcProgrammeCommentRef(String cycleLabel, long userId) {

        StringBuffer stmt = new StringBuffer();

        // Runs of non-ignored programmes in the labelled cycle that userId rated, joined to that
        // user's referee row of the same cycle; cycles must be in the caller's FROM, while runs,
        // rated and referees come from wcProgrammeCommentRefTable.
        stmt.append(ratedTable.get()).append(".run_id = ").append(runsTable.get()).append(
                ".id ").append("\n AND ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id ")
                .append("\n AND ").append(programmesTable.get()).append(".ignored = 0")
                .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cyclesTable.get()).append(
                        ".id ")
                .append("\n AND ").append(cyclesTable.get()).append(
                        ".label = '").append(cycleLabel).append("'").append(
                        "\n AND ").append(ratedTable.get()).append(
                        ".user_id = ").append(refereesTable.get()).append(".user_id ")
                .append(
                        "\n AND ").append(refereesTable.get()).append(".cycle_id = ").append(
                        cyclesTable.get()).append(".id ").append(
                        "\n AND ").append(refereesTable.get()).append(
                        ".user_id = ").append(userId);

        return stmt.toString();

    }

    /**
     * additional tables for wcProgrammeCommentRef
     */
    public static String wcProgrammeCommentRefTable() {

        StringBuffer stmt = new StringBuffer();

        // Adds the three tables wcProgrammeCommentRef joins besides obs_programmes and cycles.
        stmt.append(" ,").append(runsTable.get()).append(" ,").append(ratedTable.get()).append(
                " ,").append(refereesTable.get());

        return stmt.toString();

    }


    /**
     * condition on programme Id
     */
    public static String wcRuns(long programmeId) {

        StringBuffer stmt = new StringBuffer();

        // All runs of a programme, by ascending run id.
        stmt.append(runsTable.get()).append(".programme_id = ").append(programmeId).append(
                " ORDER BY ").append(runsTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * additional programme table
     */
    public static String wcRunProgrammesTables() {

        StringBuffer stmt = new StringBuffer();

        // Comma-led fragment adding obs_programmes to FROM.
        stmt.append(" ,").append(programmesTable.get());

        return stmt.toString();

    }

    /**
     * condition on a run id, used to query report cards.
     */
    public static String wcReportCard(long runId) {

        StringBuffer stmt = new StringBuffer();

        // Every rated row of the run; the ORDER BY on the fixed run_id leaves row order to the
        // database.
        stmt.append(ratedTable.get()).append(".run_id = ").append(runId).append(
                " ORDER BY ").append(ratedTable.get()).append(".run_id");

        return stmt.toString();

    }

    /**
     * condition on a run id, used to query report and comment cards.
     */
    public static String wcReportAndCommentCard(long runId) {

        StringBuffer stmt = new StringBuffer();

        // No comment_flag test, so both report (0) and comment (1) cards of the run match, unlike
        // wcCommentCard.
        stmt.append(commentsTable.get()).append(".run_id = ").append(runId).append(
                " ORDER BY ").append(commentsTable.get()).append(".run_id");

        return stmt.toString();

    }

    /**
     * condition on a run id, used to query comment cards.
     */
    public static String wcCommentCard(long runId) {

        StringBuffer stmt = new StringBuffer();

        // Comment cards of the run only, with no ORDER BY, so more conditions may follow.
        stmt.append(commentsTable.get()).append(".run_id = ").append(runId).append(
                "\n AND ").append(commentsTable.get()).append(".comment_flag = 1 ");

        return stmt.toString();

    }

    /**
     * The LIKE pattern puts % and a hyphen before run_code, so it matches any run_code ending with
     * a hyphen followed by the argument; B matches every code ending in -B. The other tests pin
     * telescope, cycle, subpanel and panel.
     */
    public static String wcRunCutOff(String panel, int opcSubpanel, String telescope, int cycleId, String run_code) {

        StringBuffer stmt = new StringBuffer();


        stmt.append(runsTable.get()).append(".run_code like '%-").append(run_code).append("'")
                .append("\n AND ")
                .append(runsTable.get()).append(".tel_code = '").append(telescope).append(
                        "' AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cycleId)
                .append("\n AND ").append(programmesTable.get()).append(
                        ".opc_subpanel = ").append(opcSubpanel)
                .append("\n AND ").append(programmesTable.get()).append(".panel = '").append(
                        panel).append("' AND ")
                .append(programmesTable.get()).append(".ignored = 0").append(
                        " AND   ").append(programmesTable.get()).append(
                        ".id = ").append(runsTable.get()).append(
                        ".programme_id");


        return stmt.toString();

    }


    /**
     * Lists run codes for the same filters wcRunCutOff applies, without its run_code pattern; no
     * rank, grade or assigned_time test is made.
     */
    public static String selectRunCodeList(String panel, int opcSubpanel, String telescope,
            int cycleId) {
        StringBuffer stmt = new StringBuffer();
        stmt.append(" SELECT ").append(runsTable.get()).append(".run_code ")
                .append(" FROM ").append(runsTable.get()).append(", ").append(programmesTable.get())
                .append(
                        " WHERE ").append(runsTable.get()).append(
                        ".tel_code = '").append(telescope)
                .append(
                        "' AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cycleId)
                .append("\n AND ").append(programmesTable.get()).append(
                        ".opc_subpanel = ").append(
                        opcSubpanel)
                .append("\n AND ").append(programmesTable.get()).append(".panel = '").append(
                        panel).append("' AND ")
                .append(programmesTable.get()).append(".ignored = 0").append(
                        " AND   ").append(programmesTable.get()).append(".id = ").append(
                        runsTable.get())
                .append(".programme_id");

        return stmt.toString();

    }

    /**
     * Runs ranked strictly after the given rank, with assigned time, in one telescope, panel,
     * subpanel and cycle; with wcAboveRuns, which takes rank <= rank, it splits that set, so rank
     * 5 puts ranks 1 to 5 above and 6 onward below.
     */
    public static String wcBelowRuns(String telCode, String panel, int opcSubpanel, int rank,
            int cycleId) {



        StringBuffer stmt = new StringBuffer();

        stmt.append(runsTable.get()).append(".tel_code = '").append(telCode).append("' ")
                .append(" " + "AND   ").append(
                programmesTable.get()).append(".panel = '").append(panel).append("' ").append(
                " AND   ").append(programmesTable.get()).append(
                ".opc_subpanel = ").append(opcSubpanel).append("\n AND ").append(
                programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                " AND   ").append(runsTable.get()).append(".assigned_time > 0 ").append("" + "\n" +
                "" + " AND ").append(
                programmesTable.get()).append(".ignored = 0").append(
                " AND   ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id").append(" AND   ").append(runsTable.get()).append(".rank > ").append(
                rank);


        return stmt.toString();

    }


    /**
     * condition on the runs ranked at or above a given rank
     */
    public static String wcAboveRuns(String telCode, String panel, int opcSubpanel, int rank,
            int cycleId) {


        StringBuffer stmt = new StringBuffer();


        // Filters match wcBelowRuns except for the rank test, which keeps the two results disjoint
        // and together complete.
        stmt.append(runsTable.get()).append(".tel_code = '").append(telCode).append("' ")
                .append(" " + "AND   ").append(
                programmesTable.get()).append(".panel = '").append(panel).append("' ").append(
                " AND   ").append(programmesTable.get()).append(
                ".opc_subpanel = ").append(opcSubpanel).append(" AND   ").append(
                programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                "\n AND ").append(
                programmesTable.get()).append(".ignored = 0").append(
                " AND   ").append(runsTable.get()).append(".assigned_time > 0 ").append(
                " AND   ").append(programmesTable.get()).append(".id = ").append(
                runsTable.get()).append(
                ".programme_id").append(" AND   ").append(runsTable.get()).append(".rank <= ").append(
                rank);

        return stmt.toString();

    }

    /**
     * condition on scheduling and programmeIds
     */
    public static String wcSchedRuns(long programmeId) {

        StringBuffer stmt = new StringBuffer();

        // Joins runs to scheduling rows, so a run without any is left out and one with several
        // appears several times; sched_rep must be in the caller's FROM.
        stmt.append(runsTable.get()).append(".programme_id = ").append(programmeId).append(
                " AND ").append(
                runsTable.get()).append(".id = ").append(
                schedRepTable.get()).append(".run_id")
                .append(" ORDER BY ").append(runsTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * condition on scheduling published and programmeIds
     */
    public static String wcSchedRunsPublished(long programmeId) {

        StringBuffer stmt = new StringBuffer();

        // Published-only form of wcSchedRuns, testing published = 1.
        stmt.append(runsTable.get()).append(".programme_id = ").append(programmeId).append(
                "\n AND ").append(
                runsTable.get()).append(".id = ").append(
                schedRepTable.get()).append(".run_id")
                .append(
                        "\n AND ").append(schedRepTable.get()).append(".published = 1").append(
                        " ORDER BY ").append(runsTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * condition on scheduling not published and programmeIds
     */
    public static String wcSchedRunsPrivate(long programmeId) {

        StringBuffer stmt = new StringBuffer();

        // Private form of wcSchedRuns, testing published = 0.
        stmt.append(runsTable.get()).append(".programme_id = ").append(programmeId).append(
                "\n AND ").append(
                runsTable.get()).append(".id = ").append(
                schedRepTable.get()).append(".run_id")
                .append(
                        "\n AND ").append(schedRepTable.get()).append(".published = 0").append(
                        " ORDER BY ").append(runsTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * delete the referees of a run from the rated table
     */
    public static String delRated(long run_id) {


        StringBuffer stmt = new StringBuffer();

        // Removes every referee's rated row for the run, primary included; comments rows stay.
        stmt.append("DELETE ").append(" FROM ").append(ratedTable.get()).append(" ").append(
                "WHERE run_id  = ").append(run_id).append("\n\n");

        return stmt.toString();

    }

    /**
     * update the observer name and email of a scheduled run
     */
    public static String updateObserver(String observerName, String observerEmail, long runId) {


        StringBuffer stmt = new StringBuffer();

        // Both values pass through TextUtils.quoteSqlString before being quoted; every scheduling
        // row of the run receives the same observer.
        stmt.append("UPDATE ").append(schedRepTable.get()).append("").append(
                " SET observer = '")
                .append(TextUtils.quoteSqlString(observerName))
                .append("' ")
                .append(", observerEmail = '")
                .append(TextUtils.quoteSqlString(observerEmail))
                .append("' ")
                .append(" WHERE run_id  = ").append(runId).append(" ");


        return stmt.toString();

    }

    /**
     * update the long comment of the comment card of a run
     */
    public static String updateCommentLong(String commentLong, long runId) {


        StringBuffer stmt = new StringBuffer();

        // Writing the long comment clears comment_short in the same statement, so a card holds one
        // form at a time; only comment cards (flag 1) of the run are touched, for every referee
        // who has one.
        stmt.append("UPDATE ").append(commentsTable.get()).append("").append(
                " SET comment_short = NULL")
                .append(", comment_long = '")
                .append(TextUtils.quoteSqlString(commentLong))
                .append("' ")
                .append(" WHERE run_id  = ").append(runId).append(" AND comment_flag = 1");


        return stmt.toString();

    }


    /**
     * update the printed flag of a programme
     */
    public static String updatePrintedFlag(long id, int flag) {


        StringBuffer stmt = new StringBuffer();

        // flag is written as given to the one programme row with that id.
        stmt.append("UPDATE ").append(programmesTable.get()).append("").append(
                " SET printed = ").append(flag).append(" WHERE id  = ").append(id);


        return stmt.toString();

    }

    /**
     * insert a comment card row for a referee and a run
     */

    public static String insertCommentRow(long userId, long runId) {


        StringBuffer stmt = new StringBuffer();

        // Creates a comment card with comment_flag 1, the value selCommentShort, selCommentLong
        // and wcCommentCard filter on; the comment text columns are not set here.
        stmt.append("INSERT ").append(commentsTable.get()).append("").append(
                "(user_id, run_id, comment_flag) ")
                .append(" VALUES (").append(userId).append(", ")
                .append(runId)
                .append(", 1) ");


        return stmt.toString();

    }

    /**
     * update the comment of a run
     */
    public static String updateRunComment(String comment, long runId) {


        StringBuffer stmt = new StringBuffer();

        // Changes the row insertRunComment created; when the run has no such row, nothing is
        // updated.
        stmt.append("UPDATE ").append(runCommentTable.get()).append("").append(
                " SET comment = '")
                .append(TextUtils.quoteSqlString(comment))
                .append("' ")
                 .append(" WHERE run_id  = ").append(runId);


        return stmt.toString();

    }

    /**
     * insert a non primary referee for a run
     */
    public static String insertActiveReferee(long runId, long user_id) {

        StringBuffer stmt = new StringBuffer();


        // Starts the row with pr_flag 0, card_id 0, grade -1 (listed by selRunNotRated as not
        // graded), nights 0 and empty texts; updatePrimaryReferee writes the same row with pr_flag
        // 1.
        stmt.append(" INSERT ").append(" INTO ").append(ratedTable.get()).append(" ").append(
                " (user_id, run_id, pr_flag, card_id, grade, nights, ").append(
                " strengths, weaknesses, feasibility, overall1, overall2)")
                .append("VALUES (").append(user_id).append(
                        ", ").append(runId).append(
                        ", 0, 0, -1, 0, '', '', '', '', '') ");


        return stmt.toString();

    }

    /**
     * insert a primary referee for a run
     */
    public static String updatePrimaryReferee(long id, long user_id) {

        StringBuffer stmt = new StringBuffer();


        // Inserts a new rated row rather than changing an existing one; setPrimaryRef is the
        // builder that moves the flag between rows already present.
        stmt.append(" INSERT ").append(" INTO ").append(ratedTable.get()).append(" ").append(
                " (user_id, run_id, pr_flag, card_id, grade, nights, ").append(
                " strengths, weaknesses, feasibility, overall1, overall2)")
                .append("VALUES (").append(user_id).append(
                        ", ").append(id).append(
                        ", 1, 0, -1, 0, '', '', '', '', '') ");


        return stmt.toString();

    }


    /**
     * update the picture column
     */
    public static String updatePicture(int programme_id, String fileName) {

        StringBuffer stmt = new StringBuffer();

        // postscript_text is set through the placeholder, so the caller binds the figure content
        // as a parameter; the file name passes through TextUtils.quoteSqlString.
        stmt.append("UPDATE ").append(figuresTable.get()).append(" ").append(
                "set postscript_text = ").append(getQuestionMark()).append(" ").append(
                "WHERE file_name = '").append(TextUtils.quoteSqlString(fileName)).append("'").append(" ").append(
                "AND programme_id = ").append(programme_id).append(
                "\n\n");

        return stmt.toString();

    }

    /**
     * set the received_flag column
     */
    public static String updateReceivedFiguresFlag(long programme_id, String fileName) {

        StringBuffer stmt = new StringBuffer();

        // Marks a placeholder row from insertRowPicture as received; the flag is only ever set to
        // 1 here.
        stmt.append("UPDATE ").append(figuresTable.get()).append(" ").append(
                "set received_flag = 1 ").append(
                " WHERE file_name = '").append(TextUtils.quoteSqlString(fileName)).append("'").append(" ").append(
                "AND programme_id = ").append(programme_id).append(
                "\n\n");

        return stmt.toString();

    }

    /**
     * Reads the attachments value of the programme; selAttachedFigures counts the figure rows
     * actually stored.
     */
    public static String selExpectedFigures(int id) {

        StringBuffer stmt = new StringBuffer();

        stmt.append("SELECT attachments FROM ").append(programmesTable.get())
                .append(" WHERE id = ").append(id);

        return stmt.toString();

    }


    /**
     * update the accessed letter flag of a user for a cycle
     */
    public static String updateAccessedLetterFlag(long userId, long cycleId, long time) {

        StringBuffer stmt = new StringBuffer();

        // time is written as a plain number and the char append supplies the space before WHERE;
        // once written, the row counts for selAccessedLetterFlag.
        stmt.append("UPDATE ").append(affiliationsTable.get()).append(" ").append(
                "SET accessed_letter = ").append(time).append(' ').append(
                "WHERE user_id = ").append(userId).append(" AND ").append(
                "  cycle_id = ").append(cycleId);

        return stmt.toString();

    }

    /**
     * insert the edit comment flag in the letter_roles table
     */
    public static String insertWotEditCcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // Inserts without deleting first, so calling it when the user already has editComment adds
        // another row; insertCommentCardPermissionFlag deletes before inserting.
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'editComment')");

        return stmt.toString();

    }

    /**
     * insert the edit report flag in the letter_roles table
     */
    public static String insertWotEditRcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // Report-card counterpart of insertWotEditCcFlag, equally without a prior delete.
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'editReport')");

        return stmt.toString();

    }

    /**
     * delete the edit comment flag from the letter_roles table
     */
    public static String deleteWotEditCcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // DELETE naming the table directly removes every editComment row of that login.
        stmt.append("DELETE ").append(esoUsersRolesTable.get()).append(
                " WHERE login ='").append(userId).append("' AND ")
                .append("letters_role = 'editComment'");

        return stmt.toString();

    }

    /**
     * replace the edit and view report roles of a user
     */
    public static String insertReportCardPermissionFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // A DELETE then two INSERTs in one batch: existing editReport and viewReport rows go
        // first, so calling it twice still leaves exactly one of each.
        stmt.append("DELETE ").append(esoUsersRolesTable.get()).append(
                " WHERE ")
                .append(" login ='").append(userId).append("' AND ")
                .append("(letters_role = 'editReport'").append(" OR ").append(
                        "letters_role = 'viewReport')\n");
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'editReport')\n");
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'viewReport')\n");

        return stmt.toString();

    }

    /**
     * replace the edit and view comment roles of a user
     */
    public static String insertCommentCardPermissionFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // Comment-card counterpart: editComment and viewComment are deleted, then one of each
        // inserted.
        stmt.append("DELETE ").append(esoUsersRolesTable.get()).append(
                " WHERE ")
                .append(" login ='").append(userId).append("' AND ")
                .append("(letters_role = 'editComment'").append(" OR ").append(
                        "letters_role = 'viewComment')\n");
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'editComment')\n");
        stmt.append("INSERT INTO ").append(esoUsersRolesTable.get()).append(
                "(login, letters_role)")
                .append(" VALUES('").append(userId).append("', 'viewComment')\n");

        return stmt.toString();

    }


    /**
     * delete the edit report flag from the letter_roles table
     */
    public static String deleteWotEditRcFlag(long userId) {

        StringBuffer stmt = new StringBuffer();

        // Removes every editReport row of the login.
        stmt.append("DELETE ").append(esoUsersRolesTable.get()).append(
                " WHERE login ='").append(userId).append("' AND ")
                .append("letters_role = 'editReport'");

        return stmt.toString();

    }

    /**
     * insert a new row in the rated table
     */
    public static String insRated(long referee_id, long run_id, int pr_flag, int j) {

        StringBuffer stmt = new StringBuffer();

        // card_id and comment_card_id both start at -1; grade, nights and texts are not given
        // here, unlike insertActiveReferee.
        stmt.append("INSERT INTO ").append(ratedTable.get()).append(
                " (user_id, run_id, pr_flag, card_id, comment_card_id) ")
                .append("VALUES (").append(referee_id).append(", ").append(
                        run_id).append(
                        ", ").append(pr_flag).append(", -1, -1)\n\n");

        return stmt.toString();

    }

    /**
     * set the primary referee of a run
     * 
     * @param userId referee id to become primary
     * @param runId run id of the proposal in question
     * 
     * @return An SQL statement which needs formatting
     */
    public static String setPrimaryRef(long userId, long runId) {
        StringBuffer stmt = new StringBuffer();
        // Clears pr_flag on every rated row of the run before setting it on userId's row;
        // reversed, the first statement would wipe the flag just set. If userId has no rated row
        // for the run, the run ends with no primary referee.
        stmt.append(" \n\n UPDATE ").append(ratedTable.get()).append(" SET pr_flag = 0 ").append(
                " WHERE ").append(ratedTable.get()).append(".run_id = ").append(runId)
                .append(
                        " \n\n UPDATE ").append(ratedTable.get()).append(" SET pr_flag = 1 ")
                .append(" WHERE ").append(ratedTable.get()).append(".run_id = ").append(runId)
                .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(
                        userId);
        return stmt.toString();
    }


    /**
     * move the rated rows and comments of a referee to another referee for a cycle
     * 
     * @param oldRef referee id to be swapped out
     * @param newRef referee ide to be swapped in
     * @param cycleId id of current cycle
     * 
     * @return An SQL statement which needs formatting
     */
    public static String moveRatedCommentCycle(long oldRef, long newRef, int cycleId) {
        // Runs are limited to the cycle through their programme, so oldRef's rows in other cycles
        // stay untouched.
        StringBuffer stmt = new StringBuffer();
        // Three statements run in order: copy oldRef's rated rows of the cycle to newRef with all
        // values kept, move oldRef's comments of the cycle to newRef, then delete oldRef's rated
        // rows. The copy must precede the delete because it reads the very rows the delete
        // removes.
        stmt.append("INSERT INTO ").append(ratedTable.get()).append(" (user_id, run_id, ").append(
                "pr_flag, grade, nights, card_id, comment_card_id, conflicts) ")
                .append("SELECT ").append(newRef).append(", ").append(ratedTable.get()).append(
                        ".run_id,  ")
                .append(ratedTable.get()).append(".pr_flag, ").append(ratedTable.get()).append(
                        ".grade, ")
                .append(ratedTable.get()).append(".nights, ").append(ratedTable.get()).append(
                        ".card_id, ")
                .append(ratedTable.get()).append(".comment_card_id, ").append(ratedTable.get())
                .append(".conflicts ")
                .append(" FROM ").append(ratedTable.get()).append(", ").append(
                        programmesTable.get()).append(", ")
                .append(runsTable.get()).append("\n WHERE ").append(ratedTable.get())
                .append(".run_id = ").append(runsTable.get()).append(".id ")
                .append("\n AND ").append(runsTable.get()).append(".programme_id = ")
                .append(programmesTable.get()).append(".id ")
                .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ")
                .append(cycleId).append("\n AND ").append(ratedTable.get()).append(".user_id = ")
                .append(oldRef).append("  ")
                .append("\n\n UPDATE ").append(commentsTable.get()).append(" SET ").append(
                        commentsTable.get())
                .append(".user_id = ").append(newRef).append(" ")
                .append("\n FROM ").append(commentsTable.get()).append(", ").append(
                        programmesTable.get()).append(", ")
                .append(runsTable.get()).append(" WHERE ").append(commentsTable.get())
                .append(".run_id = ").append(runsTable.get()).append(".id ").append("\n AND ")
                .append(runsTable.get()).append(".programme_id = ").append(programmesTable.get())
                .append(".id ")
                .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cycleId)
                .append("\n AND ").append(commentsTable.get()).append(".user_id = ").append(
                        oldRef).append("  ")
                .append("\n\n DELETE ").append(ratedTable.get()).append(" FROM ").append(
                        ratedTable.get()).append(", ")
                .append(programmesTable.get()).append(", ").append(runsTable.get())
                .append("\n WHERE ").append(ratedTable.get()).append(".run_id = ").append(
                        runsTable.get()).append(".id ")
                .append("\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id ")
                .append("\n AND ").append(programmesTable.get()).append(".cycle_id = ").append(
                        cycleId)
                .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(oldRef);

        return stmt.toString();
    }


    /**
     * (sqlName) copyRatedComment
     * 
     * @param oldRef referee id to be swapped out
     * @param newRef referee ide to be swapped in
     * @param runId run id of the proposal in question
     * 
     * @return An SQL statement which needs formatting
     */
    public static String copyRatedComment(long oldRef, long newRef, long runId) {
        StringBuffer stmt = new StringBuffer();
        // Copies oldRef's rated row for one run to newRef with conflicts reset to 0, then moves
        // oldRef's comments on that run to newRef; oldRef's rated row stays, and
        // deleteRatedComment removes a referee's rated and comment rows for a run.
        stmt.append("INSERT INTO ").append(ratedTable.get()).append(" (user_id, run_id, ").append(
                "pr_flag, grade, nights, card_id, comment_card_id, conflicts) ")
                .append("SELECT ").append(newRef).append(
                        ", run_id,  pr_flag, grade, nights, card_id, comment_card_id, 0 ").append(
                        " FROM ")
                .append(ratedTable.get()).append(" WHERE ").append(ratedTable.get()).append(
                        ".run_id = ").append(runId)
                .append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(oldRef)
                .append("  ")
                .append("\n\n UPDATE ").append(commentsTable.get()).append(" SET user_id = ")
                .append(newRef)
                .append(" WHERE ").append(commentsTable.get()).append(".run_id = ").append(runId)
                .append("\n AND ").append(commentsTable.get()).append(".user_id = ").append(
                        oldRef);
        return stmt.toString();
    }


    /**
     * delete the comment and rated rows of a referee for a run
     */
    public static String deleteRatedComment(long oldRef, long runId) {

        StringBuffer stmt = new StringBuffer();

        // Comments go first and rated rows second, both limited to one run and one referee.
        stmt.append(" \n\n DELETE ").append(commentsTable.get()).append(" ").append(
                "WHERE ").append(commentsTable.get()).append(".run_id = ").append(runId).append(
                "\n AND ").append(commentsTable.get()).append(".user_id = ").append(oldRef)
                .append(" \n\n DELETE ")
                .append(ratedTable.get()).append(" ").append(
                        "WHERE ").append(ratedTable.get()).append(".run_id = ").append(
                        runId).append(
                        "\n AND ").append(ratedTable.get()).append(".user_id = ").append(oldRef);


        return stmt.toString();

    }

    /**
     * insert a new row in the runcomment table
     */
    public static String insertRunComment(String comment, long runId) {
        StringBuffer stmt = new StringBuffer();
        // No column list, so runId and the comment fill the table's columns by position; the
        // comment passes through TextUtils.quoteSqlString.
        stmt.append("INSERT INTO ").append(runCommentTable.get()).append(" values(")
                .append(runId).append(",'").append(TextUtils.quoteSqlString(comment)).append("')");
        return stmt.toString();
    }
    /**
     * insert a latex source row with an abstract and an empty latex text
     */
    public static String insertLatexSourceRow(long programme_id, String abstractText) {

        StringBuffer stmt = new StringBuffer();

        // latex_text starts empty; insertLatexSource fills it later through the placeholder.
        stmt.append("INSERT INTO ").append(latexTable.get()).append(
                " (programme_id, abstract_text, latex_text) ")
                .append(" VALUES (").append(programme_id).append(",'").append(
                        TextUtils.quoteSqlString(abstractText)).append("','')");

        return stmt.toString();

    }

    /**
     * insert the picture
     */
    public static String insertPicture(int programme_id, String fileName) {

        StringBuffer stmt = new StringBuffer();

        // The quoted file name goes into both file_name and postscript_text, and received_flag
        // starts at 1, unlike insertRowPicture's empty text and flag 0.
        stmt.append("INSERT INTO ").append(figuresTable.get()).append(
                " (programme_id, file_name, ").append("postscript_text , received_flag) ")
                .append("VALUES (").append(
                        programme_id).append(",'").append(TextUtils.quoteSqlString(fileName)).append("','").append(
                        TextUtils.quoteSqlString(fileName)).append(
                        "',1)\n\n");

        return stmt.toString();

    }

    /**
     * update the latex source of a programme
     */
    public static String insertLatexSource(long programme_id) {

        StringBuffer stmt = new StringBuffer();

        // Updates an existing row, such as one made by insertLatexSourceRow, binding latex_text
        // through the placeholder; without that row nothing is stored.
        stmt.append("UPDATE ").append(latexTable.get()).append(" ").append(
                "set latex_text = ").append(getQuestionMark()).append(" ").append(
                "WHERE programme_id = ").append(programme_id);

        return stmt.toString();

    }


    /**
     * update the source for a figure
     */
    public static String insertFigureSource(long programme_id, String figureName) {

        StringBuffer stmt = new StringBuffer();

        // Same placeholder update as updatePicture with the WHERE tests in the other order;
        // received_flag is left as it was.
        stmt.append("UPDATE ").append(figuresTable.get()).append(" ").append(
                "set postscript_text = ").append(getQuestionMark()).append(" ").append(
                "WHERE programme_id = ").append(programme_id)
                .append(" ").append(
                        "AND file_name = '").append(TextUtils.quoteSqlString(figureName)).append("'");

        return stmt.toString();

    }


    /**
     * condition on cycle label
     */
    public static String wcCycleLabel(String label) {

        StringBuffer stmt = new StringBuffer();

        // Bare label condition; the caller supplies the connective and the cycles table.
        stmt.append(cyclesTable.get()).append(
                ".label = '").append(label).append(
                "' ");

        return stmt.toString();

    }


    /**
     * condition on referees with conflicts
     */
    public static String wcRefWithConflicts(long runId, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // conflicts = 1 flags a referee's rated row for the run; updateConflictsRated sets that
        // flag for every rated row of the run at once.
        stmt.append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(
                "\n AND ").append(refereesTable.get()).append(".user_id = ").append(
                ratedTable.get()).append(
                ".user_id ").append("\n AND ").append(ratedTable.get()).append(
                ".run_id = ").append(runId)
                .append("\n AND ").append(ratedTable.get()).append(".conflicts = 1 ");

        return stmt.toString();

    }

    /**
     * additional tables for wcRefWithConflicts
     */
    public static String wcRefWithConflictsTables() {

        StringBuffer stmt = new StringBuffer();

        stmt.append(", ").append(ratedTable.get());

        return stmt.toString();

    }



    /**
     * condition on referees that rated the run
     */
    public static String wcRefRated(long runId, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Referees of the cycle having any rated row for the run; rated comes from
        // wcRefRatedTables.
        stmt.append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(
                "\n AND ").append(refereesTable.get()).append(".user_id = ").append(
                ratedTable.get()).append(
                ".user_id ").append("\n AND ").append(ratedTable.get()).append(
                ".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * additional tables for wcRefRated
     */
    public static String wcRefRatedTables() {

        StringBuffer stmt = new StringBuffer();

        stmt.append(", ").append(ratedTable.get());

        return stmt.toString();

    }

    /**
     * condition on the referees of a cycle joined with their users
     */
    public static String wcRefUsersList(int cycleId) {

        StringBuffer stmt = new StringBuffer();


        // The sort groups each panel and subpanel, with chairs and then OPC members first inside
        // each group and acronym last; users must be in the caller's FROM and referees come from
        // wcRefUsersListTables.
        stmt.append(refereesTable.get()).append(".cycle_id = ").append(cycleId).append(
                "\n AND ").append(refereesTable.get()).append(".user_id = ").append(
                usersTable.get()).append(
                ".id ").append(" ORDER by ").append(refereesTable.get()).append(".panel, ").append(
                refereesTable.get()).append(
                ".opc_subpanel, ").append(refereesTable.get()).append(".chair DESC, ").append(
                refereesTable.get()).append(
                ".opc_member DESC, ").append(refereesTable.get()).append(
                ".acronym ");

        return stmt.toString();

    }

    /**
     * additional tables for wcRefUsersList
     */
    public static String wcRefUsersListTables() {

        StringBuffer stmt = new StringBuffer();

        stmt.append(", ").append(refereesTable.get());

        return stmt.toString();

    }

    /**
     * select cycle for a report card
     */
    public static String selCycleFromReportCard(long user, long run) {

        StringBuffer stmt = new StringBuffer();

        // Finds the cycle of the run's programme through the referee rows of users who rated the
        // run.
        stmt.append("SELECT DISTINCT  ").append(refereesTable.get()).append(".cycle_id ").append(
                " FROM ").append(runsTable.get()).append(", ").append(refereesTable.get()).append(
                ", ").append(
                ratedTable.get()).append(", ").append(programmesTable.get()).append(
                " WHERE  ").append(
                refereesTable.get()).append(".user_id = ").append(ratedTable.get()).append(
                ".user_id ")
                .append("\n AND ").append(programmesTable.get()).append(".id = ").append(
                        runsTable.get()).append(
                        ".programme_id ").append("\n AND ").append(ratedTable.get()).append(
                        ".run_id = ").append(runsTable.get()).append(".id ").append(
                        "\n AND ").append(runsTable.get())
                .append(".id = ").append(run).append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(
                        refereesTable.get()).append(".cycle_id ");

        return stmt.toString();

    }

    /**
     * count the empty comment or report cards of a referee in a cycle
     */
    public static String selCountEmptyCards(long userId, int cycleId_, boolean isComment) {

        // isComment true selects comment cards (flag 1), false report cards (flag 0).
        int commentFlag = 0;
        if (isComment) {
            commentFlag = 1;
        }

        StringBuffer stmt = new StringBuffer();

        // A card counts as empty when comment_long matches the empty pattern or its one-character
        // conversion is null, and comment_short is empty or null; only runs with run_desc 'A' in
        // the cycle, and rated rows without conflicts, are counted.
        stmt.append(
                "SELECT  count(*) ")
                .append(" FROM ").append(
                        commentsTable.get()).append(",").append(
                        programmesTable.get()).append(",").append(
                        runsTable.get()).append(",").append(
                        ratedTable.get()).append(" WHERE ").append(
                        commentsTable.get()).append(".user_id = ").append(userId).append(
                        "\n AND ").append(commentsTable.get()).append(".run_id = ")
                .append(runsTable.get()).append(".id").append("\n AND ").append(
                        runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(
                        ".id").append("\n AND ")
                .append(runsTable.get()).append(".run_desc = 'A'").append("\n AND ").append(
                        programmesTable.get()).append(
                        ".cycle_id = ").append(cycleId_).append("\n AND ")
                .append(commentsTable.get()).append(
                        ".comment_flag = ").append(commentFlag).append(
                        " AND (").append(commentsTable.get()).append(
                        ".comment_long like '' OR convert(varchar(1), ")
                .append(commentsTable.get()).append(
                        ".comment_long) = null) AND (")
                .append(commentsTable.get()).append(".comment_short = '' OR  ").append(
                        commentsTable.get()).append(".comment_short = null)")
                .append("\n AND ").append(ratedTable.get()).append(".conflicts = 0").append(
                        "\n AND ").append(
                        ratedTable.get()).append(".user_id = ")
                .append(commentsTable.get()).append(
                        ".user_id").append("\n AND ").append(ratedTable.get()).append(
                        ".run_id = ")
                .append(commentsTable.get()).append(".run_id");

        return stmt.toString();

    }


    /**
     * count the runs with conflicts of a referee within a run id range
     */
    public static String selCountConflicts(long userId, long runIdStart, long runIdEnd) {

        StringBuffer stmt = new StringBuffer();

        // Both run id bounds are exclusive, so 100 and 200 count conflicted rows with run ids 101
        // to 199.
        stmt.append("SELECT  count(*) ")
                .append(" FROM ").append(
                        ratedTable.get()).append(" WHERE ").append(
                        ratedTable.get()).append(".user_id = ").append(userId).append(
                        "\n AND ").append(ratedTable.get()).append(".conflicts = 1").append("\n AND ")
                .append(ratedTable.get()).append(".run_id > ").append(runIdStart).append(
                        "\n AND ").append(ratedTable.get()).append(
                        ".run_id < ").append(runIdEnd);

        return stmt.toString();

    }


    /**
     * count the runs rated by a referee in a cycle
     */
    public static String selCountRated(long userId, int cycleId, boolean primary) {

        StringBuffer stmt = new StringBuffer();

        // Counts rated rows of the user on runs with run_desc 'A' in non-ignored programmes of the
        // cycle, skipping conflicted rows; primary adds pr_flag = 1.
        stmt.append("SELECT count(*)").append(" FROM ").append(
                ratedTable.get()).append(",").append(programmesTable.get()).append(",").append(
                runsTable.get()).append(" WHERE ").append(ratedTable.get()).append(".run_id = ")
                .append(runsTable.get()).append(".id").append(
                        "\n AND ").append(runsTable.get()).append(".run_desc = 'A'").append(
                        "\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id").append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0").append("\n AND ").append(ratedTable.get()).append(
                        ".user_id=").append(
                        userId).append("\n AND ").append(ratedTable.get()).append(
                        ".conflicts = 0");

        if (primary) {
            stmt.append(" AND ").append(ratedTable.get()).append(".pr_flag = 1 ");
        }

        return stmt.toString();

    }


    /**
     * count the runs rated by a referee in a cycle
     */
    public static String selCountRatedProgrammme(long userId, int cycleId, boolean primary) {

        StringBuffer stmt = new StringBuffer();

        // Builds the same statement as selCountRated, differing only in the newline before the
        // primary test, and so counts rated runs.
        stmt.append("SELECT count(*)").append(" FROM ").append(
                ratedTable.get()).append(",").append(programmesTable.get()).append(",").append(
                runsTable.get()).append(" WHERE ").append(ratedTable.get()).append(".run_id = ")
                .append(runsTable.get()).append(".id").append(
                        "\n AND ").append(runsTable.get()).append(".run_desc = 'A'").append(
                        "\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id").append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0").append("\n AND ").append(ratedTable.get()).append(
                        ".user_id=").append(
                        userId).append("\n AND ").append(ratedTable.get()).append(
                        ".conflicts = 0");

        if (primary) {
            stmt.append("\n AND ").append(ratedTable.get()).append(".pr_flag = 1 ");
        }

        return stmt.toString();

    }

    /**
     * set the conflict flag of a run
     */
    public static String updateConflictsRated(int conflicts, long runId) {

        StringBuffer stmt = new StringBuffer();

        // Sets conflicts on every referee's rated row of the run, not on one referee's.
        stmt.append("UPDATE ").append(ratedTable.get()).append(" SET ").append(
                ratedTable.get()).append(".conflicts = ").append(conflicts).append(" WHERE ").append(
                ratedTable.get()).append(".run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * count the primary rows of a referee for a run
     */
    public static String selCountPrimaryRow(long userId, long runId) {

        StringBuffer stmt = new StringBuffer();

        // A count of 1 or more means userId is flagged primary on that run.
        stmt.append("SELECT count(*)").append(" FROM ").append(
                ratedTable.get()).append(" WHERE ").append(ratedTable.get()).append(".run_id = ")
                .append(runId)
                .append("\n AND ").append(ratedTable.get()).append(".user_id=").append(
                        userId).append("\n AND ").append(ratedTable.get()).append(
                        ".pr_flag = 1 ");

        return stmt.toString();

    }

    /**
     * count the referees of a cycle
     */
    public static String selCountReferees(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // All referee rows of the cycle, including those with a blank acronym.
        stmt.append("SELECT count(*)").append(" FROM ").append(refereesTable.get()).append(
                " WHERE ")
                .append(refereesTable.get()).append(".cycle_id = ").append(cycleId);

        return stmt.toString();

    }

    /**
     * count the comment cards of a referee in a cycle
     */
    public static String selCountCommentCards(long userId, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Comment cards (flag 1) of the user on runs with run_desc 'A' in non-ignored programmes
        // of the cycle; no conflict filter applies here.
        stmt.append("SELECT count(*)").append(" FROM ").append(
                commentsTable.get()).append(",").append(programmesTable.get()).append(",").append(
                runsTable.get()).append(" WHERE ").append(commentsTable.get()).append(
                ".run_id = ")
                .append(runsTable.get()).append(".id").append(
                        "\n AND ").append(runsTable.get()).append(".run_desc = 'A'").append(
                        "\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id").append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0").append("\n AND ").append(commentsTable.get()).append(
                        ".comment_flag=1")
                .append("\n AND ").append(commentsTable.get()).append(
                        ".user_id=").append(
                        userId);

        return stmt.toString();

    }


    /**
     * count the report cards of a referee in a cycle
     */
    public static String selCountReportCards(long userId, int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // Report cards are comments rows with flag 0; the join with rated leaves out cards whose
        // rated row has conflicts set.
        stmt.append("SELECT count(*)").append(" FROM ").append(
                commentsTable.get()).append(",").append(programmesTable.get()).append(",").append(
                runsTable.get()).append(",")
                .append(ratedTable.get()).append(" WHERE ").append(commentsTable.get()).append(
                        ".run_id = ")
                .append(runsTable.get()).append(".id").append(
                        "\n AND ").append(runsTable.get()).append(".run_desc = 'A'").append(
                        "\n AND ").append(runsTable.get()).append(".programme_id = ").append(
                        programmesTable.get()).append(".id").append("\n AND ").append(
                        programmesTable.get()).append(".cycle_id = ").append(cycleId).append(
                        "\n AND ").append(programmesTable.get()).append(
                        ".ignored = 0").append("\n AND ").append(commentsTable.get()).append(
                        ".comment_flag=0")
                .append("\n AND ").append(commentsTable.get()).append(".user_id=").append(
                        userId).append("\n AND ")
                .append(ratedTable.get()).append(".conflicts = 0").append(
                        "\n AND ").append(ratedTable.get()).append(
                        ".user_id = ").append(commentsTable.get()).append(".user_id").append(
                        "\n AND ").append(ratedTable.get()).append(".run_id = ").append(
                        commentsTable.get()).append(".run_id");

        return stmt.toString();

    }


    /**
     * condition on a missing observer name or email
     */
    public static String wcObserverEmpty() {

        StringBuffer stmt = new StringBuffer();

        // Parenthesised so it can be joined with AND without its ORs spreading; true when either
        // field is empty or null.
        stmt.append("( observer = '' or observer = NULL ").append(
                " or observer_email = '' or observer_email = NULL ) ");

        return stmt.toString();

    }

    /**
     * insert an affiliation
     */
    public static String insertAffiliation(Affiliation affil) {

        StringBuffer stmt = new StringBuffer();

        // Country code is placed between quotes as given while the institution passes through
        // TextUtils.quoteSqlString; accessed_letter starts null, which selAccessedLetterFlag reads
        // as not yet accessed.
        stmt.append("INSERT INTO ").append(affiliationsTable.get()).append(
                " (user_id,period,country_code,affiliation, cycle_id, accessed_letter) ").append(
                "VALUES (").append(affil.getUserId()).append(
                ", ").append(affil.getPeriod()).append(", '").append(
                affil.getCountryCode()).append("', '").append(TextUtils.quoteSqlString(affil.getInstitution())).append(
                "', ").append(affil.getCycleId()).append(", null)\n\n");

        return stmt.toString();

    }

    /**
     * query the cycles of a list of run ids
     */

    public static String selCyclesFromRun(String listRunId) {

        StringBuffer stmt = new StringBuffer();

        // listRunId is a comma-separated id list without parentheses, since they are added here,
        // for example 101, 102; DISTINCT gives one row per cycle.
        stmt.append("SELECT DISTINCT ").append(programmesTable.get()).append(".cycle_id ").append(
                " FROM ").append(programmesTable.get()).append(", ").append(
                runsTable.get()).append(
                " WHERE ").append(runsTable.get()).append(".programme_id = ").append(
                programmesTable.get()).append(".id ").append(
                "\n AND ").append(runsTable.get()).append(
                ".id in ( ").append(listRunId).append(") ");


        return stmt.toString();

    }

    /**
     * return pr flag of a referee for the runs of a programme
     */
    public static String selPrFlagFromRun(long progId, long userId) {

        StringBuffer stmt = new StringBuffer();

        // Returns both 0 and 1 when the referee is primary on some runs of the programme and
        // secondary on others.
        stmt.append("SELECT DISTINCT ").append(ratedTable.get()).append(".pr_flag ").append(
                " FROM ").append(ratedTable.get()).append(", ").append(runsTable.get()).append(
                " WHERE ").append(runsTable.get()).append(".programme_id = ").append(progId).append(
                " ").append("\n AND ").append(ratedTable.get()).append(".user_id = ").append(
                userId).append("\n AND ").append(ratedTable.get()).append(
                ".run_id = ").append(runsTable.get()).append(".id ");

        return stmt.toString();

    }

    /**
     * count the report cards of a referee for the runs of a programme
     */
    public static String countRatedCommented(long progId, long userId, int prFlag) {

        StringBuffer stmt = new StringBuffer();

        // Counts report cards (flag 0) of the user on the programme's runs; prFlag 1 counts runs
        // where the user is primary, 0 where secondary.
        stmt.append("SELECT count(*) ").append(" FROM ").append(
                ratedTable.get()).append(", ").append(commentsTable.get())
                .append(", ").append(runsTable.get()).append(" WHERE ").append(
                        ratedTable.get()).append(".run_id = ").append(commentsTable.get()).append(
                        ".run_id ").append("\n AND ").append(commentsTable.get()).append(
                        ".user_id = ").append(ratedTable.get()).append(".user_id ").append(
                        "\n AND ").append(commentsTable.get())
                .append(".comment_flag = 0  ").append("\n AND ").append(
                        runsTable.get()).append(".programme_id = ").append(progId).append(
                        "\n AND ").append(ratedTable.get()).append(".user_id = ").append(
                        userId).append(
                        "\n AND ").append(ratedTable.get()).append(
                        ".pr_flag  = ").append(prFlag)
                .append("\n AND ").append(ratedTable.get()).append(
                        ".run_id = ").append(runsTable.get()).append(".id ");


        return stmt.toString();

    }

    /**
     * return abstract_text for a given run id
     */
    public static String selAbstractFromRunId(long id) {

        StringBuffer stmt = new StringBuffer();

        // Joins on the shared programme_id, so every run of a programme yields the same abstract.
        stmt.append("SELECT abstract_text ").append(
                "FROM ").append(runsTable.get()).append(", ").append(latexTable.get()).append(
                " WHERE ").append(latexTable.get()).append(".programme_id = ").append(
                runsTable.get()).append(".programme_id ").append("\n AND ").append(
                runsTable.get()).append(".id=").append(
                id);

        return stmt.toString();

    }

    /**
     * additional tables for wcAllWebLettersUsers
     */
    public static String wcAllWebLettersUsersTables() {

        StringBuffer stmt = new StringBuffer();

        // Adds the four tables wcAllWebLettersUsers joins; usersTable must come from the caller.
        stmt.append(" ,").append(schedRepTable.get()).append(" ,").append(
                runsTable.get()).append(" ,").append(
                proposedTable.get()).append(" ,").append(programmesTable.get());

        return stmt.toString();

    }

    /**
     * condition on the PIs of the published scheduled runs of a period
     */
    public static String wcAllWebLettersUsers(int period) {

        StringBuffer stmt = new StringBuffer();

        // PIs of programmes with a published scheduling row in the period; a PI with several such
        // runs appears once per matching row.
        stmt.append(proposedTable.get()).append(".pi_flag = 0 ").append(
                " AND  ").append(schedRepTable.get()).append(".period = ").append(
                period).append(" AND  ").append(schedRepTable.get()).append(".published = 1 ")
                .append(" AND  ").append(schedRepTable.get()).append(".run_id =  ").append(
                        runsTable.get()).append(".id ").append(
                        " AND  ").append(programmesTable.get()).append(".id =  ").append(
                        runsTable.get()).append(".programme_id ").append(
                        " AND  ").append(programmesTable.get()).append(".id =  ").append(
                        proposedTable.get()).append(".programme_id ").append(
                        " AND  ").append(usersTable.get()).append(
                        ".id =  ").append(
                        proposedTable.get()).append(".user_id ");


        return stmt.toString();

    }


    /**
     * additional tables for wcUserCycle
     */
    public static String wcUserCycleTables() {

        StringBuffer stmt = new StringBuffer();

        // Adds users, proposed and obs_programmes; cycles must come from the caller.
        stmt.append(" ,").append(usersTable.get()).append(" ,")
                .append(proposedTable.get()).append(" ,").append(
                        programmesTable.get());

        return stmt.toString();

    }

    /**
     * condition on the cycles of the programmes of a user
     */
    public static String wcUserCycle(int userId) {

        StringBuffer stmt = new StringBuffer();

        // Cycles of non-ignored programmes in which the user appears in proposed, in any role.
        stmt.append(usersTable.get()).append(".id = ").append(userId).append(" AND  ").append(
                usersTable.get()).append(".id =  ").append(
                proposedTable.get()).append(".user_id ").append(" AND  ")
                .append(
                        programmesTable.get()).append(".id =  ").append(
                        proposedTable.get()).append(".programme_id ").append(" AND  ").append(
                        programmesTable.get()).append(".cycle_id =  ").append(cyclesTable.get())
                .append(".id ").append(
                        " AND  ").append(programmesTable.get()).append(".ignored =  0");

        return stmt.toString();

    }

    /**
     * return cycles for a given step  
     */
    public static String wcCycleList(int step_id) {

        StringBuffer stmt = new StringBuffer();

        // Bare step condition; the caller supplies the connective and the cycles table.
        stmt.append(cyclesTable.get()).append(".step_id = ").append(step_id);

        return stmt.toString();

    }

    /**
     * insert an entry into the proposal log table
     */
    public static String insertWriterProposalLogEntry(long id, int category, String description, 
            String origin) {
        // The creation date is the current time in milliseconds since the epoch, taken when the
        // text is built rather than when it runs.
        long date = Calendar.getInstance().getTimeInMillis();
        StringBuffer stmt = new StringBuffer();

        // Uses getTable() instead of get(); reference_obj is always 1 and both texts pass through
        // TextUtils.quoteSqlString.
        stmt.append("INSERT INTO ").append(propSummaryLogTable.getTable()).append(
                "\n (summary_id, reference_obj, creation_date,  category,event_desc, originator )\n")
                .append(" VALUES ( ").append(id).append(",1,").append(date).append(",").append(category).append(
                        ",'").append(TextUtils.quoteSqlString(description))
                .append("','").append(TextUtils.quoteSqlString(origin)).append("')");

        return stmt.toString();

    }

    /**
     * condition on a referee having the refDdt role
     */
     public static String wcRefereeDdt(long userId) {

        StringBuffer stmt = new StringBuffer();

        // login is text and user_id a number, so the user id is converted to varchar(32) before
        // the comparison; the step_id = 1 test needs cycles in the caller's FROM, which
        // wcRefereeDdtTables does not add.
        stmt.append(refereesTable.get()).append(".user_id = ").append(userId).append(
                "\n AND ").append(esoUsersRolesTable.get()).append(".login = ").append(
                "convert(varchar(32), ").append(refereesTable.get()).append(".user_id) ")
                .append("\n AND ").
                append(esoUsersRolesTable.get()).append(".letters_role = 'refDdt' ").
                append("\n AND ").append(cyclesTable.get()).append(".step_id = 1 ");

        return stmt.toString();

    }

     /**
     * additional tables for wcRefereeDdt
     */   
     
    public static String wcRefereeDdtTables() {

        StringBuffer stmt = new StringBuffer();

        // Adds only the roles table; referees and cycles come from the caller.
        stmt.append(" ,").append(esoUsersRolesTable.get());

        return stmt.toString();

    }


    /**
     * condition on the users having a given role
     */
     
     public static String wcUserRole(String role) {

        StringBuffer stmt = new StringBuffer();

        // Same varchar(32) conversion of the numeric id for the text login column; role is placed
        // between quotes as given.
        stmt.append(esoUsersRolesTable.get()).append(".login = ").append(
                "convert(varchar(32), ").append(usersTable.get()).append(".id) ").
                append("\n AND ").
                append(esoUsersRolesTable.get()).append(".letters_role = '").append(role).
                append("'");

        return stmt.toString();

    }

     /**
     * additional tables for wcUserRole
     */   
     
    public static String wcUserRoleTables() {

        StringBuffer stmt = new StringBuffer();

        // Adds the roles table to pair with wcUserRole.
        stmt.append(" ,").append(esoUsersRolesTable.get());

        return stmt.toString();

    }


    /**
     * update the output data of a proposal
     */
    public static String updateProposalOutput(String proposalId, String extensionFormat) {
        StringBuffer stmt = new StringBuffer();

        // data is written through the placeholder; proposalId is appended as text without quotes,
        // so it must be a numeric string.
        stmt.append("UPDATE ").append(proposalOutputTable.get()).append(" ")
                .append("set data = ").append(getQuestionMark()).append(" ").append(
                        "WHERE programme_id = ").append(proposalId);
        return stmt.toString();

    }

    /**
     * delete the output of a proposal
     */
    public static String deleteProposalOutput(long programmeId) {
        StringBuffer stmt = new StringBuffer();

        // Removes every output row of the programme, whatever its format.
        stmt.append("DELETE ").append(proposalOutputTable.get()).append(" WHERE programme_id = ").append(programmeId);
        return stmt.toString();

    }

    /**
     * insert the output row of a proposal and update its data
     */
    public static String insertProposalOutput(String proposalId, String extensionFormat) {
        StringBuffer stmt = new StringBuffer();

        // Inserts the row with its format, then the appended update fills data through the
        // placeholder, so the batch has exactly one parameter to bind.
        stmt.append("INSERT INTO ").append(proposalOutputTable.get()).append(" (programme_id, format)").
                append(" VALUES (").append(proposalId).append(" , '").
                append(extensionFormat).append("')\n ");
        stmt.append(updateProposalOutput(proposalId, extensionFormat));
        return stmt.toString();

    }

    /**
     * query the output data of a proposal
     */
    public static String getProposalOut(long proposalId) {
        StringBuffer stmt = new StringBuffer();

        // Reads data written through updateProposalOutput for the programme.
        stmt.append("SELECT ").append(proposalOutputTable.get()).append(".data ").
                append("FROM ").append(proposalOutputTable.get()).append(" ").
                append("WHERE ").append(proposalOutputTable.get()).append(".programme_id = ").
                append(" ").append(proposalId);


        return stmt.toString();

    }

    /**
     * query the output format of a proposal
     */
    public static String getProposalOutFormat(long proposalId) {
        StringBuffer stmt = new StringBuffer();

        // Reads the format stored by insertProposalOutput.
        stmt.append("SELECT ").append(proposalOutputTable.get()).append(".format ").
                append("FROM ").append(proposalOutputTable.get()).append(" ").
                append("WHERE ").append(proposalOutputTable.get()).append(".programme_id = ").
                append(" ").append(proposalId);


        return stmt.toString();

    }


    /**
     * count the output rows of a proposal
     */
    public static String countProposalOutEntry(long proposalId) {
        StringBuffer stmt = new StringBuffer();

        // A count of 0 means no output row exists yet for the programme.
        stmt.append("SELECT ").append("count(*) ").
                append(" FROM ").append(proposalOutputTable.get()).append(" ").
                append("WHERE ").append(proposalOutputTable.get()).append(".programme_id = ").
                append(" ").append(proposalId);

        return stmt.toString();

    }


    /**
     * increment and return the user id key
     */
    public static String getNewUserId() {
        StringBuffer stmt = new StringBuffer();

        // Increments first and then selects, so the value read is the new key; both statements sit
        // in one string against unique_keys, a table held by no DbbSqlTable field, so neither
        // define method changes it.
        stmt.append("UPDATE unique_keys ")
                .append("SET keyvalue = keyvalue + 1 ")
                .append("WHERE keyname = 'ESOUSERS' \n")
                .append("SELECT  keyvalue ").
                append("FROM unique_keys ").
                append("WHERE keyname = 'ESOUSERS' ");

        return stmt.toString();

    }

    /**
     * insert a blank row in the picture table
     */
    public static String insertRowPicture(long progId, String pictureName) {
        StringBuffer stmt = new StringBuffer();

        // Placeholder row with empty postscript_text and received_flag 0, later marked received by
        // updateReceivedFiguresFlag; countPicture matches the same programme and name.
        stmt.append("INSERT INTO ")
                .append(figuresTable.getTable())
                .append(
                        "\n ( programme_id, file_name,postscript_text, received_flag )\n")
                .append(" \nVALUES ( ")
                .append(progId)
                .append(",'").append(
                        TextUtils.quoteSqlString(pictureName)).append("','',0)");

        return stmt.toString();

    }


    /**
     * count the pictures with a given name for a programme
     */
    public static String countPicture(long progId, String pictureName) {
        StringBuffer stmt = new StringBuffer();

        // A count above 0 means a figure row with that name already exists for the programme.
        stmt.append("SELECT count(*) ")
                .append("FROM ").append(figuresTable.getTable())
                .append(" WHERE ")
                .append(" programme_id = ").append(progId).append(
                        "\n AND file_name = '").append(TextUtils.quoteSqlString(pictureName)).append("'");

        return stmt.toString();

    }

    /**
     * query the cycle label of a proposal summary
     */
    public static String selProposalSummaryCycle(long summaryId) {
        StringBuffer stmt = new StringBuffer();

        // DISTINCT collapses repeated labels to one row per summary id.
        stmt.append("SELECT DISTINCT ").append(proposalSummaryTable.get()).append(
                ".cycle_label ")
                .append(" FROM ").append(proposalSummaryTable.get())
                .append(" WHERE ").append(proposalSummaryTable.get()).append(
                        ".id = ").append(summaryId);

        return stmt.toString();

    }

    /**
     * query the status of a proposal summary
     */
    public static String selProposalSummaryStatus(long summaryId) {
       
        StringBuffer stmt = new StringBuffer();

        // Status of one summary row, matched by id.
        stmt.append("SELECT  ").append(proposalSummaryTable.get()).append(
                ".status ")
                .append(" FROM ").append(proposalSummaryTable.get())
                .append(" WHERE ").append(proposalSummaryTable.get()).append(
                        ".id = ").append(summaryId);

        return stmt.toString();

    }
    /**
     * retrieve the latex cache for a given proposal
     */
    public static String getLatexSourceCache(long id) {
        StringBuffer stmt = new StringBuffer();

        // Cached latex source of one summary row.
        stmt.append("SELECT ").append(proposalSummaryTable.get()).append(
                ".latex_source ")
                .append("FROM ").append(proposalSummaryTable.get())
                .append(" WHERE ").append(proposalSummaryTable.get()).append(
                        ".id =  ").append(id);

        return stmt.toString();

    }

    /**
     * retrieve a cached figure of a given proposal
     */
    public static String getFigureBinaryInCache(long id, String name) {
        StringBuffer stmt = new StringBuffer();

        // Matches one cached picture by summary id and name, the name passed through
        // TextUtils.quoteSqlString.
        stmt.append("SELECT ").append(figureSummaryTable.get()).append(
                ".picture ")
                .append("FROM ").append(figureSummaryTable.get())
                .append(" WHERE ").append(figureSummaryTable.get()).append(
                        ".summary_id =  ").append(id)
                .append("\n AND ").append(figureSummaryTable.get()).append(
                        ".picture_name = '").append(TextUtils.quoteSqlString(name)).append("'");


        return stmt.toString();

    }

    /**
     * additional tables for wcRunsScheduled
     */
    public static String wcRunsScheduledTables() {

        StringBuffer stmt = new StringBuffer();

        // Adds obs_programmes to pair with wcRunsScheduled.
        stmt.append(" ,").append(programmesTable.get()).append("");

        return stmt.toString();

    }

    /**
     * condition on the scheduled runs of a cycle
     */
    public static String wcRunsScheduled(int cycleId) {

        StringBuffer stmt = new StringBuffer();

        // scheduled = 'S' keeps runs marked so in obs_runs; programmes come from
        // wcRunsScheduledTables.
        stmt.append(runsTable.get()).append(".programme_id = ").
                append(programmesTable.get()).append(".id ").
                append(" \nAND ").append(runsTable.get()).
                append(".scheduled = 'S' ").
                append(" \nAND ").append(programmesTable.get()).
                append(".ignored = 0 ").
                append(" \nAND ").append(programmesTable.get()).
                append(".cycle_id = ").append(cycleId);

        return stmt.toString();
    }



    /**
     * count the scheduling entries for a given run
     */
    public static String countSchedRuns(long runId) {

        StringBuffer stmt = new StringBuffer();

        // Same count as selCountSchedRunId with run_id unqualified.
        stmt.append("SELECT count(*) ").append("FROM ").append(schedRepTable.get()).append(
                " WHERE run_id = ").append(runId);

        return stmt.toString();

    }

    /**
     * get a new scheduling row key
     */
    public static String getSchedRepId() {

        StringBuffer stmt = new StringBuffer();
        // Calls opc_get_key with the key name as its argument; the text names no table, so neither
        // define method affects it.
        stmt.append(" opc_get_key 'SCHEDREP' ");
        return stmt.toString();

    }


    /**
     * get a new proposal summary key
     */
    public static String getProposalSummaryId() {

        StringBuffer stmt = new StringBuffer();
        // Same call as getSchedRepId with the PROPOSAL_SUMMARY key name.
        stmt.append(" opc_get_key 'PROPOSAL_SUMMARY' ");
        return stmt.toString();

    }

    /**
     * reports the number of entries in the referee table for a given user
     */
    public static String countReferee(int userID) {

        StringBuffer stmt = new StringBuffer();

        // Counts referee rows of the user across all cycles.
        stmt.append(" SELECT count(*) FROM ").append(refereesTable.get()).append(
                " WHERE user_id = ").
                append(userID);

        return stmt.toString();

    }

    /**
     * reports the number of observation blocks of a given user
     */
    public static String countObsBlocks(int userID) {

        StringBuffer stmt = new StringBuffer();

        // obsBlocksTable is the one table definePhase2TableDb sets.
        stmt.append(" SELECT count(*) FROM ").append(obsBlocksTable.get()).
                append(" WHERE user_id = ").append(userID);

        return stmt.toString();

    } 
    public static String countSchedObsBlocks(String progId) {
        
        StringBuffer stmt = new StringBuffer();
        // progId is appended without quotes, so the prog_id comparison receives it exactly as
        // written.
        stmt.append(" SELECT count(*) FROM ").append(obsBlocksTable.get()).
                append(" WHERE prog_id = ").append(progId);
        return stmt.toString();
    } 

    public static String selObsRunProgramme() {
        return null;
    }
    
    public static String selAllSchedModes() {
        
        StringBuffer stmt = new StringBuffer();
        
        // Only scheduling rows with a period above 70 are included.
        stmt.append(" SELECT distinct obs_mode FROM ").append(schedRepTable.get()).append(" WHERE period > 70 ");
        
        return stmt.toString();
        
     }

    /**
     * count the users matching a login and a password
     */
   public static String getCountUser(int userID, String passwd) {

        StringBuffer stmt = new StringBuffer();

        // Same password handling as getUserRole, a null password becoming the text null; a count
        // of 1 or more means the login and password match a row of the view.
        String quotedPasswd = passwd == null ? null : TextUtils.quoteSqlString(passwd);

        stmt.append("SELECT count(*) FROM ").append(usersViewTable.get()).append(" WHERE ").
                append(usersViewTable.get()).append(".password = ").append("'").
                append(quotedPasswd).append("'").append("\n AND ").append(usersViewTable.get()).
                append(".login = ").append("'").
                append(userID).append("'");
        return stmt.toString();

   } 

   /**
    * query the roles of a list of users
    */
   public static String getRoles(String[] userId) {
        StringBuffer stmt = new StringBuffer();
        // Passes true to arrayToString, where selNotAuthorizedReferees and addRole pass false; the
        // joined ids sit inside the quotes and parentheses added here.
        String userList = TextUtils.arrayToString(userId, "', '", true);
        stmt.append("SELECT DISTINCT letters_role FROM ").append(usersRolesTable.get()).
                append(" WHERE ").append(usersRolesTable.get()).append(".login in ('").append(userList).append("') ");
        return stmt.toString();
    }
   /**
    * query the roles of a user
    */
   public static String getRoles(String userId) {
        StringBuffer stmt = new StringBuffer();

        // userId is placed between quotes as given; DISTINCT returns each role once.
        stmt.append("SELECT DISTINCT letters_role FROM ").append(usersRolesTable.get()).
                append(" WHERE ").append(usersRolesTable.get()).append(".login").append(" = '").append(userId).append("' ");
        return stmt.toString();
   } 

   /**
    * delete a role from a list of users
    */
   public static String deleteRole(String[] userList, String roleSelected) {
        StringBuffer stmt = new StringBuffer();
        String userListString = TextUtils.arrayToString(userList, "', '", true);

        // Only the chosen role is removed; the listed users keep their other roles.
        stmt.append("DELETE ").append(usersRolesTable.get()).append(" WHERE ").
                append(usersRolesTable.get()).append(".login in ('").append(userListString).append("')  ").
                append("\n AND ").append(usersRolesTable.get()).append(".letters_role").append(" = '").append(roleSelected).append("' ");
        return stmt.toString();

   }
    
    /**
     * insert into the ESO_USERS_ROLES the selected role for all the selected user
     */
    public static String addRole(String[] userIdArray, String roleSelected) {

        String userList = TextUtils.arrayToString(userIdArray, "', '", false);

        StringBuffer stmt = new StringBuffer();

        // Deletes the role for the listed users before inserting it again, so repeating the call
        // leaves one row per user; users not in the array keep the role, unlike insertRefDdtRole.
        stmt.append("\n DELETE FROM ").append(esoUsersRolesTable.get()).append(" ").append(
                "\n WHERE ").append(esoUsersRolesTable.get()).append(".login in ( '").append(
                userList).append(" ') ")
                .append("\n AND ").append(esoUsersRolesTable.get()).append(".letters_role").append(
                        " = '").append(roleSelected).append("'");

        // One INSERT per user follows the DELETE in the same batch; an empty array yields only the
        // DELETE.
        for (int i = 0; i < userIdArray.length; i++) {

            stmt.append("\n INSERT INTO ").append(esoUsersRolesTable.get()).append(
                    "(login, letters_role)")
                    .append(" VALUES ('").append(userIdArray[i]).append("', '").append(roleSelected).append("')");

        }

        return stmt.toString();

    }


    /**
     * return the telescope offering an instrument in a cycle
     */
    public static String getTelescope(long cycleId, String instrument) {

        StringBuffer stmt = new StringBuffer();

        // Telescope offering the instrument in the cycle; several offered rows give several codes,
        // since DISTINCT is absent.
        stmt.append("SELECT ").append(offeredTable.get()).append(".telescope_code ").append(
                "FROM ").append(offeredTable.get()).append(
                " WHERE ").append(offeredTable.get()).append(".cycle_id =  ").append(
                cycleId).append(" AND ").append(offeredTable.get()).append(
                ".instrument_code =  ")
                .append("'").append(instrument).append("'");

        return stmt.toString();

    }

    /**
     * count the figures with a given name for a proposal
     */
    public static String countReceivedFigures(long proposalId, String name) {

        StringBuffer stmt = new StringBuffer();

        // No received_flag test, matching selReceivedFigure; a count above 0 means a figure row
        // with that name exists for the proposal.
        stmt.append("select count(*)" + " from ").append(figuresTable.get()).append(
                " WHERE file_name = '").append(name).append("'")
                .append(" AND programme_id = ").append(proposalId).
                append("\n\n");

        return stmt.toString();

    }

    /**
     * update the cut-off value for a telescope and a panel, the panel data being the category
     * followed by the OPC subpanel number
     */
    public static String updateAllocationTime(String telescope, String panelData, int timeValue) {
        StringBuffer stmt = new StringBuffer();

        // panelData uses the selAllocatedValue layout, so B10 updates category 'B' and
        // opc_subpanel 10; an empty string or a non-integer tail throws before any text is
        // returned.
        stmt.append("UPDATE  ").append(cutoffTable.get()).append(" SET ")
                .append(cutoffTable.get()).append(".cutoff = ").append(timeValue).append(
                        " \n WHERE ")
                .append(cutoffTable.get()).append(".code = '").append(telescope).append("' ")
                .append("\n AND ").append(cutoffTable.get()).append(".category = '").append(
                        panelData.charAt(0)).append("' \n AND ")
                .append(cutoffTable.get()).append(".opc_subpanel = ").append(Integer.parseInt(panelData.substring(1))).append(" ");

        return stmt.toString();

    }
}
