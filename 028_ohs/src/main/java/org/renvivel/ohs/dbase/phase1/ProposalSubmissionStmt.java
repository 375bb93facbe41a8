/*
 * Builds SQL text for the proposal submission tables: summaries, programmes, proposed users, user
 * roles, text fields, run scheduling requirements, run timing constraints, run links, instrument
 * configuration, the summary log and figures. Each public static method appends literals, column
 * names and argument values to a StringBuffer and returns the finished string; none of them runs a
 * query. Table names come from descriptor fields not declared in this class, read through get() or
 * getTable(). String values pass through TextUtils.quoteSqlString and are wrapped in single
 * quotes, while numbers are appended as decimal text.
 */
package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Class encapsulating the SQL statements for the Phase1 Proposal Submission
 * tool.
 *
 */

public class ProposalSubmissionStmt extends Phase1SelectStmt {

    /**
     * Lists summaries with the given status whose cycle_label matches a cycles row with step_id 1,
     * in ascending date_received order. DISTINCT collapses rows that would repeat when several
     * cycle rows share a label, since only summary columns are selected. For status 2 the WHERE
     * clause reads "S.status = 2 AND S.cycle_label = C.label AND C.step_id = 1", where S and C are
     * the two table names.
     */
    public static String selProposalSummaryList(int status) {
        StringBuffer stmt = new StringBuffer();


        stmt.append("SELECT DISTINCT ").append(
                proposalSummaryTable.get() + ".id, ").append(
                        proposalSummaryTable.get() + ".cycle_label, ").append(
                                proposalSummaryTable.get() + ".submitter_email, ").append(
                                        proposalSummaryTable.get() + ".pi_email, ").append(
                                                proposalSummaryTable.get() + ".prog_id, ").append(
                                                        proposalSummaryTable.get() + ".date_received, ").append(
                                                                proposalSummaryTable.get() + ".proposal_code ").append(
                                                                        " FROM ").append(

                                                                                proposalSummaryTable.get())
        .append(", ").append(cyclesTable.get()).append(" WHERE ").append(
                proposalSummaryTable.get() + ".status = ").append(
                        status).append(
                                "\n AND ").append(
                                        proposalSummaryTable.get() + ".cycle_label = ").append(
                                                cyclesTable.get()).append(".label ").append(
                                                        "\n AND " + cyclesTable.get() + ".step_id = 1 ").append(" ORDER BY ").append(proposalSummaryTable.get() + ".date_received ");

        return stmt.toString();
    }

    /**
     * Add a check of the proposal status to the where clause.
     * @param status Acceptable status of the objects to return (e.g. new stored)
     * @return An updated where clause.
     */

    public static String wcProposalSummary(int status) {
        StringBuffer stmt = new StringBuffer();

        // The fragment ends with ORDER BY, so it must be the last part of any WHERE clause it is
        // placed into; a condition appended after it would follow the ordering and the statement
        // would not parse. For status 3 it yields "S.status = 3 ORDER BY S.date_received ".
        stmt.append(proposalSummaryTable.get() + ".status = ").append(status).append(" ORDER BY ").append(proposalSummaryTable.get() + ".date_received ");

        return stmt.toString();
    }

    /**
     * Sets the status of the summary rows whose id equals id; for status 4 and id 42 the text is
     * "UPDATE S SET S.status = 4 WHERE S.id = 42", with S the summary table name.
     */
    public static String updateStatusProposalSummaryList(int status, long id) {
        StringBuffer stmt = new StringBuffer();

        stmt.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ").append(proposalSummaryTable.get() + ".status = ").append(status).append(" WHERE ").append(proposalSummaryTable.get() + ".id = ").append(id);

        return stmt.toString();
    }

    /**
     * Values are positional, so their order must match the 21 listed columns. Six of them are
     * fixed here rather than taken from arguments: attachments 0, proposalID as empty text,
     * date_processed -1, printed 0, ignored 0 and key_prog 0. Adding a column means adding its
     * value at the same position in both lists.
     */
    public static String insertProgramme(int period,
                                         String panel,
                                         String subpanel,
                                         long number,
                                         long id,
                                         String title,
                                         String postAddress,
                                         String emailAdd,
                                         long dateReceived,
                                         int obsRunsNum,
                                         int gto,
                                         String flags,
                                         int cycleId,
                                         String proposalCode,
                                         String category) {

        StringBuffer sb = new StringBuffer();

        sb.append("INSERT INTO ").append(programmesTable.getTable())
        .append("\n ( period, panel, subpanel, number, id, title, attachments,\n")
        .append("proposalID, post_address, email_address, date_received,\n")
        .append(" date_processed, printed, ignored, obs_runs_num, key_prog,\n")
        .append(" gto, flags, cycle_id, proposal_code, category)\n")
        .append(" VALUES ( ").append(period).append(",'").append(TextUtils.quoteSqlString(panel))
        .append("','").append(TextUtils.quoteSqlString(subpanel)).append("',").append(number).append(",")
        .append(id).append(",'").append(TextUtils.quoteSqlString(title)).append("',0,'','")
        .append(TextUtils.quoteSqlString(postAddress)).append("',\n")
        .append("'").append(TextUtils.quoteSqlString(emailAdd)).append("',").append(dateReceived).append(",").
        append( "-1,0,0,")
        .append(obsRunsNum).append(",")
        .append( "0,").append(gto).append(",'")
        .append(TextUtils.quoteSqlString(flags)).append("',").append(cycleId).append(",'")
        .append(TextUtils.quoteSqlString(proposalCode))
        .append("','").append(TextUtils.quoteSqlString(category)).append("')");

        return sb.toString();
    }

    public static String getXmlSummary(long id) {

        StringBuffer sb = new StringBuffer();

        // Reads the summary column of one summary row; insertXmlIntoScratchArea writes that same
        // column, so the two form a store-and-read pair keyed by id.
        sb.append("SELECT ").append(proposalSummaryTable.get() + ".summary").
        append(" FROM ").append(proposalSummaryTable.get()).
        append(" WHERE ").append(proposalSummaryTable.get() + ".id =  ").append(id);

        return sb.toString();
    }

    public static String getProposalResult(long id) {

        StringBuffer sb = new StringBuffer();

        // Same shape as getXmlSummary, but it returns the proposal_result column instead.
        sb.append("SELECT ").append(proposalSummaryTable.get() + ".proposal_result").
        append(" FROM ").append(proposalSummaryTable.get()).
        append(" WHERE ").append(proposalSummaryTable.get() + ".id =  ").append(id);

        return sb.toString();
    }


    public static String insertLatexSourceIntoScratchArea(long code) {
        //sql statement
        StringBuffer sb = new StringBuffer();
        // The latex_source value is not taken from the arguments: it is whatever text
        // getQuestionMark() returns, so the content has to be supplied by the caller in the way
        // that text requires. The row is chosen by id equal to code.
        sb.append("UPDATE ").append( proposalSummaryTable.get()).append(" set latex_source = ").append(getQuestionMark()).append(" WHERE id = ").append(code);
        return sb.toString();
    }


    public static String insertXmlIntoScratchArea(long id, String xmlstring) {
        //sql statement
        StringBuffer sb = new StringBuffer();
        // String.valueOf turns a null xmlstring into the four letters null, so a null argument
        // stores that text instead of failing. Unlike latex_source, the XML is written inline
        // between quotes.
        sb.append("UPDATE ").append(proposalSummaryTable.get()).append(" set summary = ").append("'").append(TextUtils.quoteSqlString(String.valueOf(xmlstring))).append("'").append(" WHERE id = ").append(id);
        return sb.toString();
    }

    /**
     * Returns a leading comma plus the proposed table name, to be appended to a FROM list so that
     * the join condition built by wcUsersFromName can refer to that table.
     */
    public static String wcUserFromNameTables() {
        StringBuffer stmt = new StringBuffer();

        stmt.append(" ,").append(proposedTable.get());

        return stmt.toString();
    }

    public static String wcUsersFromName(String userName, String userSurname) {

        // toLowerCase throws NullPointerException on a null name or surname. Together with lower()
        // on both columns it makes the LIKE match ignore case: "Ann" and "ann" both become ann.
        String uNamel = userName.toLowerCase();
        String uSurnamel = userSurname.toLowerCase();

        StringBuffer stmt = new StringBuffer();

        // Joins users to proposed through user_id and ends with an ORDER BY, so it must close the
        // WHERE clause; the proposed table has to be in FROM, which wcUserFromNameTables supplies.
        stmt.append(usersTable.get() + ".id = ").
        append(proposedTable.get() + ".user_id AND ").
        append(" lower(" + usersTable.get() + ".item_name) like '").
        append(TextUtils.quoteSqlString(uNamel)).append("' AND ").
        append(" lower(" + usersTable.get() + ".surname_dl) like '").
        append(TextUtils.quoteSqlString(uSurnamel)).append("'\n").
        append(" order by pi_flag, id");

        return stmt.toString();
    }

    /**
     * Links one user to one programme; piFlag is stored exactly as given, with no check of its
     * range.
     */
    public static String insertProposedEntry(long userId,
                                             int piFlag,
                                             long proposalId) {

        StringBuffer sb = new StringBuffer();

        sb.append( "INSERT INTO ").append(proposedTable.getTable()).
        append( "\n ( user_id, pi_flag, programme_id)\n").
        append(" VALUES ( ").append(userId).append(",").append(piFlag).
        append(",").append(proposalId).append(")");

        return sb.toString();
    }

    public static String insertUserRoles(long login) {

        StringBuffer sb = new StringBuffer();

        // The numeric login is appended between quotes, so it is stored as text: login 1234
        // becomes '1234'. The role value is always the literal user.
        sb.append( "INSERT INTO ").append(esoUsersRolesTable.getTable()).
        append( "\n ( login, letters_role)\n").
        append(" VALUES ( '").append(login).append("','user')");

        return sb.toString();
    }

    public static String insertWhyPhase(long prog_id,
                                        String value) {

        StringBuffer sb = new StringBuffer();

        // insertWhyPhase and insertWhyNights build the same text-field insert and differ only in
        // macro_type, 1 here and 0 in insertWhyNights, so macro_type is what tells the two kinds
        // of row apart.
        sb.append( "INSERT INTO ").append(textFieldsTable.get()).
        append( "\n ( programme_id,macro_type, value )\n").
        append(" \nVALUES ( ").append(prog_id).append(",1,'").
        append( TextUtils.quoteSqlString(value)+"'").append(")");

        return sb.toString();
    }

    public static String insertWhyNights (long prog_id,
                                          String value) {

        StringBuffer sb = new StringBuffer();

        sb.append( "INSERT INTO ").append(textFieldsTable.get()).
        append( "\n ( programme_id,macro_type, value )\n").
        append(" \nVALUES ( ").append(prog_id).append(",0,'").
        append( TextUtils.quoteSqlString(value)+"'").append(")");

        return sb.toString();
    }

    /**
     * Search RunsSchedulingRequirements table for the row matching the presented
      * runId and requirementType.
     * @param runId run id number
     * @param reqType requirement type (ie scalar table entry)
     * @return SQL statement.
     */

    public static String countRunSchedRows( long runId, String reqType) {
        //sql statement
        StringBuffer sb = new StringBuffer();
        // The count is filtered by the same run_id and requirement_type pair that
        // updateRunSchedRow uses in its WHERE clause, so a count of 0 means that update would
        // change no row, while insertRunSchedRow adds a new one.
        sb.append("SELECT count(*)").
        append(" FROM ").append(runSchedReqTable.getTable()).
        append(" WHERE ").append(" run_id = ").append(runId).
        append("\n AND requirement_type = '").append(TextUtils.quoteSqlString(reqType)).append("'");
        return sb.toString();
    }


    /**
     * Insert a new requirement onto the RunsSchedulingRequirement table.
     * @param runId The idetifier for the run.
     * @param requirementType The name and label of the requirement
     *        (e.g. loadSlider)
          * @param requirementText The value associated with the requirement
     *        (e.g. interim)
     * @return Insert statement.
     */

    public static String insertRunSchedRow( long runId,
                                            String requirementType,
                                            String requirementText) {

        StringBuffer sb = new StringBuffer();

        // Only requirementText uses the two-argument quoteSqlString with 255; requirementType uses
        // the one-argument form, as it does in updateRunSchedRow.
        sb.append( "INSERT INTO ").append(runSchedReqTable.get()).
        append( "\n ( run_id,requirement_type, requirement_text )\n").
        append(" \nVALUES ( ").append(runId).append(",'").
        append( TextUtils.quoteSqlString(requirementType)).append("','").
        append( TextUtils.quoteSqlString(requirementText,255)).append("')");

        return sb.toString();
    }


    /**
     * Update an existing requirement in the RunSchedulingRequirement table.
     * @param run_id The idetifier for the run.
     * @param req_type The name and label of the requirement
     *        (e.g. loadSlider)
          * @param req_text The new value associated with the requirement
     *        (e.g. interim)
     * @return Update statement.
     */

    public static  String updateRunSchedRow(
    long run_id,
    String req_type,
    String req_text ) {

        StringBuffer sb = new StringBuffer();

        // Changes only requirement_text. Because run_id and requirement_type select the rows, a
        // requirement's type cannot be changed through this method.
        sb.append("UPDATE ").append(runSchedReqTable.get()).
        append(" SET ").append(runSchedReqTable.get() + ".requirement_text = '").append(  TextUtils.quoteSqlString(req_text,255)).append("'").
        append(" WHERE ").append(runSchedReqTable.get() + ".run_id = ").append(run_id).
        append(" AND ").append(runSchedReqTable.get() + ".requirement_type = '").append(TextUtils.quoteSqlString(req_type)).append("'");

        return sb.toString();
    }

    /**
     * Search the run_timing_constraints table for the row matching the presented
      * runId and constrType.
     * @param runId run id number
     * @param constrType constraint type (ie scalar table entry)
     * @return SQL statement.
     */

    public static String countRunTimingRows( long runId, String constrType) {
        //sql statement
        StringBuffer sb = new StringBuffer();
        // Same check as countRunSchedRows, applied to timing constraints and keyed by run_id and
        // constraint_type.
        sb.append("SELECT count(*)").
        append(" FROM ").append(runTimingConstrTable.getTable()).
        append(" WHERE ").append(" run_id = ").append(runId).
        append("\n AND constraint_type = '").append(TextUtils.quoteSqlString(constrType)).append("'");
        return sb.toString();
    }


    public static  String insertRunTimingRow(
    long run_id,
    String constr_type,
    long from_date,
    long to_date,
    String comments,
    int tc_index ) {

        StringBuffer sb = new StringBuffer();

        // from_date and to_date go in as plain numbers, while comments gets the 255 form of
        // quoteSqlString. The six values follow the column list order, with tc_index last.
        sb.append( "INSERT INTO ").append(runTimingConstrTable.get()).
        append("\n (run_id,constraint_type, from_date, to_date, comments, tc_index )").
        append( "\nVALUES ( ").append(run_id).append(",'").
        append( TextUtils.quoteSqlString(constr_type)).append("',").append(from_date).
        append( ",").append(to_date).append(",'").append(TextUtils.quoteSqlString(comments,255)).append("',").
        append(tc_index).append(")");

        return sb.toString();
    }


    /**
     * The pair is ordered: rows with run_id1 = 7 and run_id2 = 9 are not counted by a call with 9
     * and 7.
     */
    public static String countRunLinkRows( long runId1, long runId2)
    {
        //sql statement
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT " + "count(*)").append(" FROM ").append(runLinksTable.getTable()).append(" WHERE "
                ).append(" run_id1 = ").append(runId1).append("\n AND run_id2 = ").append( runId2 ).append("");
        return sb.toString();
    }

    public static  String insertRunLinkRow(
    long run_id1, long run_id2, String when_flag, long when_delay ) {

        StringBuffer sb = new StringBuffer();

        // The column list puts when_delay before when_flag, the reverse of the parameter order, so
        // the values are appended in column order: run_id1, run_id2, when_delay, then the quoted
        // when_flag.
        sb.append( "INSERT INTO ").append(runLinksTable.get()).
        append( "\n ( run_id1,run_id2,when_delay, when_flag )\n").
        append(" \nVALUES ( ").append(run_id1).append(",").
        append( run_id2 ).append( "," ).append( when_delay ).append( ",'" ).
        append( TextUtils.quoteSqlString(when_flag) ).append( "')" );

        return sb.toString();
    }

    public static  String updateRunLinkRow(
    long run_id1, long run_id2, String when_flag, long when_delay ) {

        StringBuffer sb = new StringBuffer();

        // Rewrites both when_flag and when_delay for the ordered run pair, matching on the same
        // two columns that countRunLinkRows filters on.
        sb.append("UPDATE ").append(runLinksTable.get()).
        append(" SET ").append(runLinksTable.get() + ".when_flag = '").append(  TextUtils.quoteSqlString(when_flag)).append("', ").
        append(runLinksTable.get() + ".when_delay = ").append( when_delay ).
        append(" WHERE ").append(runLinksTable.get() + ".run_id1 = ").append(run_id1).
        append(" AND ").append(runLinksTable.get() + ".run_id2 = ").append( run_id2 ).append("");

        return sb.toString();
    }

    public static  String insertInstConfRow(
    long run_id,
    String param_name,
    String param_value) {

        StringBuffer sb = new StringBuffer();

        // Each call adds one parameter name and value for a run; nothing here checks for an
        // existing row with the same name.
        sb.append( "INSERT INTO ").append(instConfTable.get()).
        append( "\n ( run_id,param_name,param_value )\n").
        append(" \nVALUES ( ").append(run_id).append(",'").
        append( TextUtils.quoteSqlString(param_name)).append("','").
        append( TextUtils.quoteSqlString(param_value)).append("')");

        return sb.toString();
    }


    public static String getLogOriginators() {
        StringBuffer sb = new StringBuffer();
        // Lists each originator in the summary log table once, with no filter and no ordering.
        sb.append("SELECT DISTINCT originator").
        append(" FROM ").append(propSummaryLogTable.getTable());
        return sb.toString();
    }

    /**
     * Updates the status of a given figure.
     * @param status The new status.
     * @param idSummary The programme's Phase1 id.
     * @param figureName The figure name.
     * @return An SQLUpdate statement
     */

    public static String updateStatusFigure(int status, long idSummary,
            String figureName) {
        StringBuffer stmt = new StringBuffer();

        // Matches a figure by both summary_id and picture_name, so only the named figure of that
        // summary changes status. String.valueOf turns a null name into the text null.
        stmt.append("UPDATE ").append(figureSummaryTable.get()).append(" SET ").append(figureSummaryTable.get()
                + ".status = ").append(status).append(
                        " WHERE ").append(
                                figureSummaryTable.get() + ".summary_id = ").append(
                                        idSummary).append(" AND ").append(
                                                figureSummaryTable.get() + ".picture_name = '").append(
                                                        TextUtils.quoteSqlString(String.valueOf(figureName))).append("' ");

        return stmt.toString();
    }

    /**
     * Generate the select statement for an SQL request to
     * return the main information required to identify a figure.
     *
     * @return The required select SQL statement.
     */

    public static String selFigureList() {
        StringBuffer sb = new StringBuffer();

        // Joins figures to their summaries through summary_id and keeps only summaries with status
        // 5 whose figures have status 1; both values are fixed here, not parameters. Each row
        // gives summary_id, prog_id and picture_name, in ascending date_received order of the
        // summary.
        sb.append("SELECT DISTINCT ").append(
                figureSummaryTable.get() + ".summary_id, ").append(
                        proposalSummaryTable.get() + ".prog_id, ").append(figureSummaryTable.get() + ".picture_name ").append(" FROM ").append(proposalSummaryTable.get()).append(", ").append(figureSummaryTable.get()).append(" WHERE ").append(proposalSummaryTable.get() + ".status = ").append(
                                5).append(
                                        "\n AND ").append(figureSummaryTable.get() + ".status = ").append(1).append(
                                                "\n AND ").append(proposalSummaryTable.get() + ".id =  ").append(figureSummaryTable.get() + ".summary_id ").append(" ORDER BY ").append(proposalSummaryTable.get() + ".date_received ");

        return sb.toString();
    }

}
