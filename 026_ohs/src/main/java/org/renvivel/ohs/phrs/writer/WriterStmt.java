/*
 * Static builders that assemble SQL statement text for the writer step, each returning a String
 * for a caller to execute; none of them runs a query or opens a connection. Table names come from
 * table objects inherited through Phase1SelectStmt. Numeric arguments are appended as bare digits,
 * and text arguments are passed through TextUtils.quoteSqlString and wrapped in single quotes.
 * Several groups pair a count query with an insert, and sometimes an update, keyed on the same
 * columns, so a caller can count first and then choose which to run. A few methods return only a
 * WHERE or FROM fragment to be spliced into a larger query.
 */
package org.renvivel.ohs.phrs.writer;

import java.util.Calendar;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Every member is static, and the table objects used without qualification, such as
 * proposalSummaryTable and cyclesTable, come from the superclass chain.
 */
public class WriterStmt extends Phase1SelectStmt {

    // Select the proposal summaries with status 3 in step-1 cycles, ordered by reception date
    //------------------------------------------------------------------------------
    public static String selProposalSummaryList() {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The two tables are joined by matching the summary's cycle_label to the cycle's label,
        // and only cycles with step_id 1 qualify. DISTINCT collapses repeated rows if that join
        // produces more than one match per summary. The status literal 3 is appended as a number,
        // so it is compared unquoted.
        query.append("SELECT DISTINCT ").append(proposalSummaryTable.get()).append(".id, ").
                append(proposalSummaryTable.get()).append(".cycle_label, ").
                append(proposalSummaryTable.get()).append(".submitter_email, ").
                append(proposalSummaryTable.get()).append(".pi_email, ").
                append(proposalSummaryTable.get()).append(".prog_id, ").
                append(proposalSummaryTable.get()).append(".date_received, ").
                append(proposalSummaryTable.get()).append(".proposal_code ").
                append(" FROM ").
                append(proposalSummaryTable.get()).append(", ").
                append(cyclesTable.get()).append(" WHERE ").
                append(proposalSummaryTable.get()).append(".status = ").
                append(3).append("\n AND ").
                append(proposalSummaryTable.get()).append(".cycle_label = ").
                append(cyclesTable.get()).append(".label ").
                append("\n AND ").
                append(cyclesTable.get()).append(".step_id = 1 ").
                append(" ORDER BY ").
                append(proposalSummaryTable.get()).append(".date_received ");

        return query.toString();
    }

    /**
     * Returns only a condition, with no leading WHERE or AND, so the caller must supply the
     * keyword and the cycles table in its FROM list. For a cycleId of P2 that quoteSqlString
     * leaves unchanged, the text reads <cycles>.label = 'P2'  AND <cycles>.step_id = 1, the same
     * step-1 restriction used by selProposalSummaryList.
     */
    public static String wcPeriodCycleId(String cycleId) {
        StringBuffer query = new StringBuffer();
        query.append(cyclesTable.get()).append(".label = '").
                append(TextUtils.quoteSqlString(cycleId)).append("'  AND ").
                append(cyclesTable.get()).append(".step_id = 1 ");

        return query.toString();
    }

    //------------------------------------------------------------------------------
    public static String updateStatusProposalSummaryList(int status, long propId) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Both values go in as unquoted numbers, so status 4 and propId 42 give UPDATE <summary>
        // SET <summary>.status = 4 WHERE <summary>.id = 42. Setting any status other than 3 takes
        // the row out of the list that selProposalSummaryList returns.
        query.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ").
                append(proposalSummaryTable.get()).append(".status = ").append(status).append(" WHERE ").
                append(proposalSummaryTable.get()).append(".id = ").append(propId);

        return query.toString();

    }


    /**
     * Builds a single-row INSERT whose VALUES are matched to the 21 listed columns purely by
     * position, so adding, removing or reordering a column or a value without the other shifts
     * every later value into the wrong column. Several columns get fixed literals instead of
     * parameters: post_address is empty, date_processed is -1, and printed, ignored and
     * obs_runs_num are 0.
     */
    public static String insertProgramme(int period, String panel,
                                         String subPanel, long number,
                                         long id, String title,
                                         String attachments, String email_address,
                                         long dateReceived, int key_prog, int gto,
                                         String flags, int cycle_id, String Proposal_Code,
                                         String category
            ) {
        // Build the query
        StringBuffer query = new StringBuffer();
        query.append("INSERT INTO ").append(programmesTable.getTable()).
                append("\n ( period, panel, subpanel, number, id, title, ").
                append("attachments,\n").
                append("proposalID, post_address, email_address, date_received,\n").
                append(" date_processed, printed, ignored, obs_runs_num, key_prog,\n").
                append(" gto, flags, cycle_id, proposal_code, category)\n").
                append(" VALUES ( ").append(period).append(",'").
                append(TextUtils.quoteSqlString(panel)).append("','").
                append(TextUtils.quoteSqlString(subPanel)).append("',").
                append(number).append(",").
                append(id).append(",'").
                append(TextUtils.quoteSqlString(title)).append("',0,'").
                append(TextUtils.quoteSqlString(attachments)).append("','',\n'").
                append(TextUtils.quoteSqlString(email_address)).append("',").
                append(dateReceived).append(",-1,0,0,0,").
                append(key_prog).append(",").
                append(gto).append(",'").
                append(TextUtils.quoteSqlString(flags)).append("',").
                append(cycle_id).append(",'").
                append(TextUtils.quoteSqlString(Proposal_Code)).append("','").
                append(TextUtils.quoteSqlString(category)).append("')");

        return query.toString();

    }


    public static String getXmlSummary(long proposalId) {
        return null;
    }

    public static String getLatexSource(long proposalId) {
        return null;
    }

    // Return the additional table needed by the user name where clause
    //*****************************************************
    public static String wcUserFromNameTables() {
        // Build a table list fragment
        StringBuffer query = new StringBuffer();
        // The fragment begins with a comma, so it must be appended directly after an existing FROM
        // table list; it adds the proposed table that the condition from wcUsersFromName joins on.
        query.append(" ,").append(proposedTable.get());

        return query.toString();
    }

    // Return the where clause matching users by first and last name
    //*****************************************************
    public static String wcUsersFromName(String firstName, String lastName) {
        // Both names are lowercased here and the columns are wrapped in lower(), so the match
        // ignores case; a null name throws a NullPointerException at this point.
        lastName = lastName.toLowerCase();
        firstName = firstName.toLowerCase();

        // Build a "Where clause" joining users with the proposed table
        StringBuffer query = new StringBuffer();

        // Matching uses LIKE, so any % or _ that reaches the query acts as a wildcard. Because
        // users are joined to the proposed table on user_id, a user with several proposed entries
        // yields one row per entry. The trailing order by clause means this fragment has to end
        // the query.
        query.append(usersTable.get()).append(".id = ").append(proposedTable.get()).append(".user_id AND ").
                append(" lower(").append(usersTable.get()).append(".item_name) like '").
                append(TextUtils.quoteSqlString(firstName)).append("' AND ").
                append(" lower(").
                append(usersTable.get()).append(".surname_dl) like '").
                append(TextUtils.quoteSqlString(lastName)).append("'\n").
                append(" order by pi_flag, id");

        return query.toString();
    }


    public static String insertProposedEntry(long userId, int piFlag,
                                             long programmeId) {
        // Build the query
        StringBuffer query = new StringBuffer();

        // All three values are unquoted numbers; userId 7, piFlag 1 and programmeId 42 give the
        // VALUES list ( 7,1,42).
        query.append("INSERT INTO ").
                append(proposedTable.getTable()).
                append("\n ( user_id, pi_flag, programme_id)\n").
                append(" VALUES ( ").
                append(userId).append(",").
                append(piFlag).append(",").
                append(programmeId).append(")");

        return query.toString();
    }

    public static String insertWriterProposalLogEntry(long propSummaryId,
                                                      int category,
                                                      String eventDesc) {
        // Build the query
        //ID, REFERENCE_OBJ, CREATION_DATE, CATEGORY, EVENT_DESC, ORIGINATOR
        StringBuffer query = new StringBuffer();
        // creation_date is the current time in milliseconds since the epoch, fixed when the
        // statement text is built rather than when it is executed.
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        // The summary id goes into the id column, reference_obj is always 1 and originator is
        // always 'writer', which is one of the values getLogOriginators can return.
        query.append("INSERT INTO ").
                append(propSummaryLogTable.
                        getTable()).
                append(
                        "\n (id, reference_obj, creation_date, "+
                                " category,event_desc, originator )\n").
                append(" VALUES ( ").
                append(propSummaryId).append(",").
                append(1).append(",").
                append(currentTime).append(",").
                append(category).append(",").
                append("'").append(TextUtils.quoteSqlString(eventDesc)).append("'").
                append(",'writer')");

        return query.toString();
    }


    public static String insertUserRoles(long login) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The login is appended as a number, and letters_role is the fixed text 'user', so every
        // row built here gets the same role.
        query.append("INSERT INTO ").
                append(esoUsersRolesTable.getTable()).
                append("\n ( login, letters_role)\n").
                append(" VALUES ( ").
                append(login).append(",").
                append("'user'").append(")");

        return query.toString();
    }

    // Count the pictures with the given file name for a programme
    //*******************************************************************
    public static String countPicture(long programmeId, String fileName) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Pairs with insertRowPicture: both identify a picture row by programme_id and file_name,
        // so a count of 0 means no row exists yet for that pair.
        query.append("SELECT count(*)").append(" FROM ").
                append(figuresTable.getTable()).
                append(" WHERE ").
                append(" programme_id = ").append(programmeId).append("\n AND file_name = '").
                append(TextUtils.quoteSqlString(fileName)).append("'");

        return query.toString();
    }

    // Insert the base row in picture table for a given programme and file name
    //*******************************************************************
    public static String insertRowPicture(long programmeId, String fileName) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The new row starts with an empty postscript_text and received_flag 0; countPicture finds
        // it again by the same two columns.
        query.append("INSERT INTO ").append(figuresTable.getTable()).
                append("\n ( programme_id, file_name,postscript_text, received_flag )\n").
                append(" \nVALUES ( ").
                append(programmeId).append(",'").
                append(TextUtils.quoteSqlString(fileName)).append("','',0)");

        return query.toString();
    }

    // Insert the "why phase" field
    //***********************************************************************
    public static String insertWhyPhase(long programmeId, String whyPhase) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The why-phase text shares the text fields table with insertWhyNights and is told apart
        // only by macro_type, which is 1 here and 0 there.
        query.append(
                "INSERT INTO ").append(
                                       textFieldsTable.get()).
                append("\n ( programme_id,macro_type, value )\n").
                append(" \nVALUES ( ").append(programmeId).append(",1,'").
                append(TextUtils.quoteSqlString(whyPhase)).append("')");

        return query.toString();
    }

    // Insert the "why nights" field
    //***********************************************************************
    public static String insertWhyNights(long programmeId, String whyNights) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Same statement as insertWhyPhase except for macro_type 0, so programme 42 with text abc
        // gives VALUES ( 42,0,'abc') when quoteSqlString leaves abc unchanged.
        query.append(
                "INSERT INTO ").append(
                                       textFieldsTable.get()).
                append("\n ( programme_id,macro_type, value )\n").
                append(" \nVALUES ( ").append(programmeId).append(",0,'").
                append(TextUtils.quoteSqlString(whyNights)).append("')");

        return query.toString();
    }


    // Run Scheduling Requirements
    //*******************************************************************
    public static String countRunSchedRows(long runId, String type) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // A requirement row is keyed by run_id plus requirement_type, so a count of 0 points to
        // insertRunSchedRow and a larger count to updateRunSchedRow.
        query.append("SELECT count(*)").append(" FROM ").
                append(runSchedReqTable.getTable()).
                append(" WHERE ").
                append(" run_id = ").append(runId).append("\n AND requirement_type = '").
                append(TextUtils.quoteSqlString(type)).append("'");

        return query.toString();
    }

    // Insert a run scheduling requirement row for a given run_id and type
    //*******************************************************************
    public static String insertRunSchedRow(long runId, String type, String text) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The type is stored as quoted text, so the same string must be passed to
        // countRunSchedRows and updateRunSchedRow for those statements to find this row.
        query.append("INSERT INTO ").append(runSchedReqTable.get()).
                append("\n ( run_id,requirement_type, requirement_text )\n").
                append(" \nVALUES ( ").
                append(runId).append(",'").
                append(TextUtils.quoteSqlString(type)).append("','").
                append(TextUtils.quoteSqlString(text)).append("')");

        return query.toString();
    }

    // Update the text of the run_scheduling requiremment for a given run_id and type
    //*******************************************************************
    public static String updateRunSchedRow(long runId, String type, String text) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Only requirement_text changes. The WHERE clause uses the same run_id and
        // requirement_type key as the count, so it changes every row with that pair, and none if
        // no row exists yet.
        query.append("UPDATE ").
                append(runSchedReqTable.get()).
                append(" SET ").
                append(runSchedReqTable.get()).
                append(".requirement_text = '").
                append(TextUtils.quoteSqlString(text)).
                append("' WHERE ").
                append(runSchedReqTable.get()).
                append(".run_id = ").
                append(runId).append(" AND ").
                append(runSchedReqTable.get()).
                append(".requirement_type = '").
                append(TextUtils.quoteSqlString(type)).
                append("'");

        return query.toString();
    }

    // Run Timing Constraints
    //*******************************************************************
    public static String countRunTimingRows(long runId, String type) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Counts timing rows by run_id and constraint_type; this table has only an insert builder,
        // insertRunTimingRow, and no update builder.
        query.append("SELECT count(*)").append(" FROM ").
                append(runTimingConstrTable.getTable()).
                append(" WHERE ").
                append(" run_id = ").append(runId).append("\n AND constraint_type = '").
                append(TextUtils.quoteSqlString(type)).append("'");

        return query.toString();
    }

    // Insert a run timing constraint row
    //*******************************************************************
    public static String insertRunTimingRow(long runId,
                                            String type,
                                            long fromDate,
                                            long toDate,
                                            String comments,
                                            int tcIndex) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // fromDate and toDate go in as bare numbers and tcIndex is the last value, so runId 5,
        // type abs, dates 100 and 200, comments x and index 0 give ( 5,'abs',100,200,'x',0) when
        // quoteSqlString leaves the text unchanged.
        query.append("INSERT INTO ").append(runTimingConstrTable.get()).
                append(
                "\n (run_id,constraint_type, from_date, to_date, comments, tc_index )").
                append("\nVALUES ( ").
                append(runId).append(",'").
                append(TextUtils.quoteSqlString(type)).append("',").
                append(fromDate).append(",").
                append(toDate).append(",'").
                append(TextUtils.quoteSqlString(comments)).append("',").
                append(tcIndex).append(")");

        return query.toString();
    }

    // Run Links
    //*******************************************************************
    public static String countRunLinkRows(long runId1, long runId2) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The pair is ordered: runId1 is compared with run_id1 and runId2 with run_id2, so
        // counting (1,2) does not find a row stored as (2,1). The final append of an empty string
        // adds nothing.
        query.append("SELECT count(*)").append(" FROM ").
                append(runLinksTable.getTable()).
                append(" WHERE ").
                append(" run_id1 = ").append(runId1).append("\n AND run_id2 = ").
                append(runId2).append("");

        return query.toString();
    }

    // Insert a run link row for two given runs
    //*******************************************************************
    public static String insertRunLinkRow(long runId1, long runId2, String flag, long delay) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // The parameters arrive as flag then delay, but the columns are when_delay then when_flag,
        // and the values follow the column order: delay as a bare number, flag as quoted text.
        query.append("INSERT INTO ").append(runLinksTable.get()).
                append("\n ( run_id1,run_id2,when_delay, when_flag )\n").
                append(" \nVALUES ( ").
                append(runId1).append(",").
                append(runId2).append(",").
                append(delay).append(",'").
                append(TextUtils.quoteSqlString(flag)).append("')");

        return query.toString();
    }

    // Update the flag and delay of the run link for two given runs
    //*******************************************************************
    public static String updateRunLinkRow(long runId1, long runId2,
                                          String flag, long delay) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Sets both when_flag and when_delay on the rows matching the ordered pair runId1, runId2,
        // the same key that countRunLinkRows uses.
        query.append("UPDATE ").
                append(runLinksTable.get()).
                append(" SET ").
                append(runLinksTable.get()).
                append(".when_flag = '").
                append(TextUtils.quoteSqlString(flag)).
                append("', ").
                append(runLinksTable.get()).
                append(".when_delay = ").
                append(delay).append(" WHERE ").
                append(runLinksTable.get()).
                append(".run_id1 = ").
                append(runId1).append(" AND ").
                append(runLinksTable.get()).
                append(".run_id2 = ").
                append(runId2).append("");

        return query.toString();
    }

// Insert Instruments Configurator
//*******************************************************************
    public static String insertInstConfRow(long runId, String paramName, String paramValue) {
        // Build the query
        StringBuffer query = new StringBuffer();
        // Each parameter name and value becomes its own row for the run. This table has no count
        // or update builder, so two calls with the same name build two separate inserts.
        query.append("INSERT INTO ").append(instConfTable.get()).
                append("\n ( run_id,param_name,param_value )\n").
                append(" \nVALUES ( ").
                append(runId).append(",'").
                append(TextUtils.quoteSqlString(paramName)).append("','").
                append(TextUtils.quoteSqlString(paramValue)).append("')");

        return query.toString();
    }

    /** The originators of the proposal summary log, each once (ViewPro's message window filter). */
    public static String getLogOriginators() {
        StringBuffer query = new StringBuffer();
        // With no WHERE clause every log row is considered; rows built by
        // insertWriterProposalLogEntry contribute the value writer.
        query.append("SELECT DISTINCT originator FROM ").append(propSummaryLogTable.getTable());
        return query.toString();
    }
}
