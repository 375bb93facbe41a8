/*
 * Builds the text of SQL statements for the phase 1 proposal tables, returning each as a String
 * for callers to run. Each static method fills a StringBuffer with table names taken from the
 * table handles of the parent class, plus its arguments. Strings go through
 * TextUtils.quoteSqlString and are placed inside single quotes, while numbers are appended as they
 * are. Some methods return only fragments, either extra FROM entries or WHERE conditions, that
 * must be spliced into a larger statement. The count methods share their key columns with the
 * matching insert and update methods, so a caller can choose between the two from the count.
 */
package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Holds only static builders and keeps no state apart from the truncation constant;
 * proposalSummaryTable, cyclesTable, the other table handles and getQuestionMark all come from
 * Phase1SelectStmt.
 */
public class WriterStmt extends Phase1SelectStmt
{

    // maximum length of the text columns that hold up to 255 characters
    private static final int TRUNCATE_TEXT_LENGTH=255;

    /* 
     * this method selects from the proposal summary and cycles tables, for which there is no generalized method
     */
    public static String selProposalSummaryList()
    {
        StringBuffer SQL = new StringBuffer();

        // The comma in FROM is an implicit join, tied by cycle_label = label and limited to cycle
        // rows with step_id 1 and summaries with the fixed status 3; DISTINCT drops duplicate
        // result rows and the ORDER BY returns the oldest date_received first.
        SQL.append("SELECT DISTINCT ").append(proposalSummaryTable.get()).append(".id, ")
           .append(proposalSummaryTable.get()).append(".cycle_label, ")
           .append(proposalSummaryTable.get()).append(".submitter_email, ")
           .append(proposalSummaryTable.get()).append(".pi_email, ")
           .append(proposalSummaryTable.get()).append(".prog_id, ")
           .append(proposalSummaryTable.get()).append(".date_received, ")
           .append(proposalSummaryTable.get()).append(".proposal_code ")
           .append(" FROM ").append(proposalSummaryTable.get())
           .append(", ").append(cyclesTable.get())
           .append(" WHERE ").append(proposalSummaryTable.get()).append(".status = ").append(3)
           .append("\n AND ").append(proposalSummaryTable.get()).append(".cycle_label = ").append(cyclesTable.get()).append(".label ")
           .append("\n AND ").append(cyclesTable.get()).append(".step_id = 1 ")
           .append(" ORDER BY ").append(proposalSummaryTable.get()).append(".date_received ");

        return SQL.toString();
    }

    /**
     * Update the status on a proposal by the id
     * 
     * @param status the new status
     * @param id the proposal summary id
     * @return the SQL statement
     */
    public static String updateStatusProposalSummaryList(int status, long id)
    {
        StringBuffer SQL = new StringBuffer();

        // Both values are numeric and so unquoted; every row whose id equals the argument gets the
        // new status.
        SQL.append("UPDATE ").append(proposalSummaryTable.get())
           .append(" SET ").append(proposalSummaryTable.get()).append(".status = ").append(status)
           .append(" WHERE ").append(proposalSummaryTable.get()).append(".id = ").append(id);

        return SQL.toString();
    }

    public static String insertProgramme( int    period,    String panel,    String subpanel,
                                   long   number,    long   id,       String title,
                                   String proposalID,  String emailAdd, long   dateReceived,
                                   int    keyProg,   int   gto,       String flags,
                                   int    cycle_id,  String proposalCode, String category)
    {
        StringBuffer SQL = new StringBuffer();

        // The column list has 21 names and the VALUES list has 21 entries in the same order, so
        // adding or moving a column means editing both lists in step. Six columns get constants
        // rather than arguments: attachments 0, post_address as an empty string, date_processed
        // -1, and printed, ignored and obs_runs_num 0.
        SQL.append("INSERT INTO ").append(programmesTable.getTable())
           .append("\n ( period, panel, subpanel, number, id, title, attachments,\n")
           .append("proposalID, post_address, email_address, date_received,\n")
           .append(" date_processed, printed, ignored, obs_runs_num, key_prog,\n")
           .append(" gto, flags, cycle_id, proposal_code, category)\n")
           .append(" VALUES ( ").append(period).append(",'").append(TextUtils.quoteSqlString(panel)).append("','").append(TextUtils.quoteSqlString(subpanel)).append("',")
           .append(number).append(",").append(id).append(",'").append(TextUtils.quoteSqlString(title)).append("',0,'")
           .append(TextUtils.quoteSqlString(proposalID)).append("','',\n'").append(TextUtils.quoteSqlString(emailAdd)).append("',").append(dateReceived)
           .append(",-1,0,0,0,").append(keyProg).append(",")
           .append(gto).append(",'").append(TextUtils.quoteSqlString(flags)).append("',")
           .append(cycle_id).append(",'").append(TextUtils.quoteSqlString(proposalCode))
           .append("','").append(TextUtils.quoteSqlString(category)).append("')");

        return SQL.toString();
    }

    /*
     * 
     * this group of methods provides access to the latex source and the xml summary of the proposals
     * 
     */

    public static String getXmlSummary(long id)
    {
        StringBuffer SQL = new StringBuffer();

        // Reads the summary column that insertXmlIntoScratchArea writes; the extra space after the
        // equals sign only adds whitespace.
        SQL.append("SELECT ").append(proposalSummaryTable.get()).append(".summary")
           .append(" FROM ").append(proposalSummaryTable.get())
           .append(" WHERE ").append(proposalSummaryTable.get()).append(".id = ").append(" ").append(id);

        return SQL.toString();
    }

    public static String getProposalResult(long id)
    {
        StringBuffer SQL = new StringBuffer();

        // Returns the single proposal_result column of the summary row with the given id.
        SQL.append("SELECT ").append(proposalSummaryTable.get()).append(".proposal_result")
                .append(" FROM ").append(proposalSummaryTable.get())
                .append(" WHERE ").append(proposalSummaryTable.get()).append(".id = ").append(" ").append(id);

        return SQL.toString();
    }

    public static String insertLatexSourceIntoScratchArea(long id)
    {
        // The result has exactly one placeholder, so it must be run as a prepared statement with
        // one bound value; the id, by contrast, is written straight into the text.
        StringBuffer SQL = new StringBuffer();

        // the latex source is bound to the placeholder by the caller
        SQL.append("UPDATE ").append(proposalSummaryTable.get())
           .append(" set latex_source = ").append(getQuestionMark())
           .append(" WHERE id = ").append(id);

        return SQL.toString();
    }


    public static String insertXmlIntoScratchArea(long id, String xmlSummary)
    {
        StringBuffer SQL = new StringBuffer();

        // Unlike the latex source, the XML is embedded in the statement text itself, quoted by
        // quoteSqlString, so the whole summary travels inside the SQL string.
        SQL.append("UPDATE ").append(proposalSummaryTable.get())
           .append(" set summary = '").append(TextUtils.quoteSqlString(xmlSummary)).append("'")
           .append(" WHERE id = ").append(id);

        return SQL.toString();
    }

    public static String wcUserFromNameTables()
    {
        StringBuffer SQL = new StringBuffer();

        // Starts with a comma so it can be appended to an existing FROM list; it pairs with
        // wcUsersFromName, whose condition refers to this table, and the users table must already
        // be in that FROM list.
        SQL.append(" ,").append(proposedTable.get());

        return SQL.toString();
    }

    public static String wcUsersFromName(String first_name, String family_name)
    {
        // Both names are lowered, and the columns are lowered too with lower(), so the match
        // ignores case; a null name throws NullPointerException here.
        String lcFirst = first_name.toLowerCase();
        String lcFamily = family_name.toLowerCase();

        // names are matched case-insensitively

        StringBuffer SQL = new StringBuffer();

        // The names go to LIKE, so any % or _ they contain acts as a wildcard. For example "Anna"
        // and "Berg" give lower(item_name) like 'anna' and lower(surname_dl) like 'berg'. Because
        // the fragment ends with ORDER BY, it must come last in the statement it is joined to.
        SQL.append(usersTable.get()).append(".id = ")
           .append(proposedTable.get()).append(".user_id AND ")
           .append(" lower(").append(usersTable.get()).append(".item_name) like '")
           .append(TextUtils.quoteSqlString(lcFirst)).append("' AND ")
           .append(" lower(").append(usersTable.get()).append(".surname_dl) like '")
           .append(TextUtils.quoteSqlString(lcFamily)).append("'\n")
           .append(" order by pi_flag, id");

        return SQL.toString();
    }

    public static String insertProposedEntry(long user_id, int pi_flag, long programme_id)
    {
        StringBuffer SQL = new StringBuffer();

        // All three values are numeric, so they are appended without quotes.
        SQL.append("INSERT INTO ").append(proposedTable.getTable())
           .append("\n ( user_id, pi_flag, programme_id)\n")
           .append(" VALUES ( ").append(user_id).append(",").append(pi_flag).append(",").append(programme_id).append(")");

        return SQL.toString();
    }

    public static String insertUserRoles(long login)
    {
        StringBuffer SQL = new StringBuffer();

        // Adds one row that gives the login the fixed letters_role 'user'.
        SQL.append("INSERT INTO ").append(esoUsersRolesTable.getTable())
           .append("\n ( login, letters_role)\n")
           .append(" VALUES ( '").append(login).append("','user')");

        return SQL.toString();
    }

    public static String insertWhyPhase(long programme_id, String why_phase)
    {
        StringBuffer SQL = new StringBuffer();

        // Writes to the same table and columns as insertWhyNights; the macro_type value, 1 here,
        // is the only thing that tells the two kinds of text apart.
        SQL.append("INSERT INTO ").append(textFieldsTable.get())
           .append("\n ( programme_id,macro_type, value )\n")
           .append(" \nVALUES ( ").append(programme_id).append(",")
           .append(1).append(",'")
           .append(TextUtils.quoteSqlString(why_phase)).append("')");

        return SQL.toString();
    }

    public static String insertWhyNights(long programme_id, String why_nights)
    {
        StringBuffer SQL = new StringBuffer();

        // Uses macro_type 0, against 1 in insertWhyPhase, for the same programme_id and table.
        SQL.append("INSERT INTO ").append(textFieldsTable.get())
           .append("\n ( programme_id,macro_type, value )\n")
           .append(" \nVALUES ( ").append(programme_id).append(",")
           .append(0).append(",'")
           .append(TextUtils.quoteSqlString(why_nights)).append("')");

        return SQL.toString();
    }

    /**
     * countRunSchedRows counts the scheduling requirement rows of a run
     * with the given type, to decide between insert and update.
     */
    public static String countRunSchedRows(long run_id, String reqType)
    {
        StringBuffer SQL = new StringBuffer();
        // The key is run_id plus requirement_type, the same pair that updateRunSchedRow matches
        // on, so a count of zero means the insert path applies.
        SQL.append("SELECT count(*) FROM ")
           .append(runSchedReqTable.getTable()).append(" WHERE ")
           .append(" run_id = ").append(run_id)
           .append("\n AND requirement_type = '").append(TextUtils.quoteSqlString(reqType))
           .append("'");

        return SQL.toString();
    }

    /**
     * insertRunSchedRow inserts a scheduling requirement; the text is truncated to the column length
     * @param run_id the run id
     * @param reqType the requirement type
     * @param reqText the requirement text
     * @return the SQL statement
     */
    public static String insertRunSchedRow(long run_id, String reqType, String reqText)
    {
        StringBuffer SQL = new StringBuffer();

        // Only the requirement text goes through the overload of quoteSqlString that takes a
        // length of TRUNCATE_TEXT_LENGTH; the type is quoted at full length.
        SQL.append("INSERT INTO ").append(runSchedReqTable.get())
           .append("\n ( run_id,requirement_type, requirement_text )\n")
           .append(" \nVALUES ( ").append(run_id).append(",'") 
           .append(TextUtils.quoteSqlString(reqType)).append("','")
           .append(TextUtils.quoteSqlString(reqText, TRUNCATE_TEXT_LENGTH)).append("')");

        return SQL.toString();
    }

    public static String updateRunSchedRow(long run_id, String reqType, String reqText)
    {
        StringBuffer SQL = new StringBuffer();

        // Applies the same length limit as insertRunSchedRow, so the text is stored the same way
        // whichever path a caller takes, and every row matching run_id and type gets the new text.
        SQL.append("UPDATE ").append(runSchedReqTable.get())
           .append(" SET ").append(runSchedReqTable.get()).append(".requirement_text = '").append(TextUtils.quoteSqlString(reqText, TRUNCATE_TEXT_LENGTH)).append("'")
           .append(" WHERE ").append(runSchedReqTable.get()).append(".run_id = ").append(run_id)
           .append(" AND ").append(runSchedReqTable.get()).append(".requirement_type = '").append(TextUtils.quoteSqlString(reqType)).append("'");

        return SQL.toString();
    }



    /**
     * @param run_id the run id
     * @param constType the timing constraint type
     * @return the SQL statement counting the matching rows
     */
    public static String countRunTimingRows(long run_id, String constType)
    {
        StringBuffer SQL = new StringBuffer();
        // Counts rows by run_id plus constraint_type; several constraints of one type for a run
        // all add to the count.
        SQL.append("SELECT count(*) FROM ")
           .append(runTimingConstrTable.getTable()).append(" WHERE ")
           .append(" run_id = ").append(run_id)
           .append("\n AND constraint_type = '").append(TextUtils.quoteSqlString(constType))
           .append("'");

        return SQL.toString();
    }

    /**
     *  insertRunTimingRow inserts a timing constraint; the comments are truncated to the column length
     */
    public static String insertRunTimingRow(long run_id, String constType, long fromDate, long toDate,
                                            String comments, int tc_index)
    {
        StringBuffer SQL = new StringBuffer();

        // from_date and to_date are appended as plain numbers and tc_index comes last. Only
        // comments is limited to TRUNCATE_TEXT_LENGTH, while constType is quoted at full length.
        SQL.append("INSERT INTO ").append(runTimingConstrTable.get())
           .append("\n (run_id,constraint_type, from_date, to_date, comments, tc_index )")
                .append("\nVALUES ( ").append(run_id).append(",'").append(TextUtils.quoteSqlString(constType)).append("',")
                .append(fromDate).append(",").append(toDate).append(",'").append(TextUtils.quoteSqlString(comments, TRUNCATE_TEXT_LENGTH)).append("',")
                .append(tc_index).append(")");

        return SQL.toString();
    }


    /**
     * @param run_id1 the first run id
     * @param run_id2 the second run id
     * @return the SQL statement counting the matching rows
     */
    public static String countRunLinkRows(long run_id1, long run_id2)
    {
        StringBuffer SQL = new StringBuffer();
        // The pair is matched in order, so links (5,7) and (7,5) are counted separately;
        // updateRunLinkRow matches on the same ordered pair.
        SQL.append("SELECT count(*) FROM ")
           .append(runLinksTable.getTable()).append(" WHERE ")
           .append(" run_id1 = ").append(run_id1)
           .append("\n AND run_id2 = ").append(run_id2)
           .append("");

        return SQL.toString();
    }

    public static String insertRunLinkRow(long run_id1, long run_id2, String when_flag, long when_delay)
    {
        StringBuffer SQL = new StringBuffer();

        // The column list puts when_delay before when_flag, the reverse of the parameter order, so
        // the values are appended in column order: run_id1, run_id2, delay, then the quoted flag.
        SQL.append("INSERT INTO ").append(runLinksTable.get())
           .append("\n ( run_id1,run_id2,when_delay, when_flag )\n")
           .append(" \nVALUES ( ").append(run_id1).append(",")
           .append(run_id2).append(",").append(when_delay)
           .append(",'").append(TextUtils.quoteSqlString(when_flag)).append("')");

        return SQL.toString();
    }

    public static String updateRunLinkRow(long run_id1, long run_id2, String when_flag, long when_delay)
    {
        StringBuffer SQL = new StringBuffer();

        // Sets both flag and delay together on every row for the ordered pair (run_id1, run_id2).
        SQL.append("UPDATE ").append(runLinksTable.get())
           .append(" SET ").append(runLinksTable.get()).append(".when_flag = '").append(TextUtils.quoteSqlString(when_flag)).append("', ")
                .append(runLinksTable.get()).append(".when_delay = ").append(when_delay)
                .append(" WHERE ").append(runLinksTable.get()).append(".run_id1 = ").append(run_id1)
                .append(" AND ").append(runLinksTable.get()).append(".run_id2 = ").append(run_id2).append("");

        return SQL.toString();
    }

    public static String insertInstConfRow(long run_id, String param_name, String param_value)
    {
        StringBuffer SQL = new StringBuffer();

        // The parameter name and value are both quoted and neither is limited in length, unlike
        // the scheduling and timing texts.
        SQL.append("INSERT INTO ").append(instConfTable.get())
           .append("\n ( run_id,param_name,param_value )\n")
           .append(" \nVALUES ( ").append(run_id).append(",'")
           .append(TextUtils.quoteSqlString(param_name)).append("','")
           .append(TextUtils.quoteSqlString(param_value)).append("')");

        return SQL.toString();
    }

    public static String getLogOriginators()
    {
        StringBuffer SQL = new StringBuffer();

        // Returns each originator value in the log table once.
        SQL.append("SELECT DISTINCT originator FROM ").append(propSummaryLogTable.getTable());

        return SQL.toString();
    }

    public static String updateStatusFigure(int status, long summary_id, String picture_name)
    {
        StringBuffer SQL = new StringBuffer();

        // The key is summary_id plus picture_name, the same pair used by getFigureBinary and
        // returned by selFigureList.
        SQL.append("UPDATE ").append(figureSummaryTable.get())
                .append(" SET ").append(figureSummaryTable.get()).append(".status = ").append(status)
                .append(" WHERE ").append(figureSummaryTable.get()).append(".summary_id = ").append(summary_id)
                .append(" AND ").append(figureSummaryTable.get()).append(".picture_name = '").append(TextUtils.quoteSqlString(picture_name))
                .append("' ");

        return SQL.toString();
    }

    /**
     * this method selects from the proposal summary and figure summary tables, for which there is no generalized method
     */
    public static String selFigureList()
    {
        StringBuffer SQL = new StringBuffer();

        // Pairs each figure row with its proposal through id = summary_id, keeping figures with
        // the fixed status 1 whose proposal has the fixed status 5, and orders them by the
        // proposal's date_received.
        SQL.append("SELECT DISTINCT ").append(figureSummaryTable.get()).append(".summary_id, ")
                .append(proposalSummaryTable.get()).append(".prog_id, ")
                .append(figureSummaryTable.get()).append(".picture_name ")
                .append(" FROM ").append(proposalSummaryTable.get())
                .append(", ").append(figureSummaryTable.get())
                .append(" WHERE ").append(proposalSummaryTable.get()).append(".status = ").append(5)
                .append("\n AND ").append(figureSummaryTable.get()).append(".status = ").append(1)
                .append("\n AND ").append(proposalSummaryTable.get()).append(".id =  ").append(figureSummaryTable.get()).append(".summary_id ")
                .append(" ORDER BY ").append(proposalSummaryTable.get()).append(".date_received ");

        return SQL.toString();
    }

    public static String getLatexSource(long id)
    {
        StringBuffer SQL = new StringBuffer();

        // Reads the latex_source column that insertLatexSourceIntoScratchArea fills through its
        // placeholder.
        SQL.append("SELECT ").append(proposalSummaryTable.get()).append(".latex_source")
           .append(" FROM ").append(proposalSummaryTable.get())
           .append(" WHERE ").append(proposalSummaryTable.get()).append(".id = ").append(id);

        return SQL.toString();
    }

    public static String getFigureBinary(long summary_id, String picture_name)
    {
        StringBuffer SQL = new StringBuffer();

        // Fetches only the picture column for the figure keyed by summary_id and picture_name.
        SQL.append("SELECT ").append(figureSummaryTable.get()).append(".picture ")
           .append(" FROM ").append(figureSummaryTable.get())
           .append(" WHERE ").append(figureSummaryTable.get()).append(".summary_id = ").append(summary_id)
           .append(" AND ").append(figureSummaryTable.get()).append(".picture_name = '").append(TextUtils.quoteSqlString(picture_name))
           .append("' ");

        return SQL.toString();
    }

    public static String wcCycleFromLabel(String label, int step_id)
    {
        StringBuffer SQL = new StringBuffer();

        // Returns a condition without the WHERE keyword, so the cycles table must already be in
        // the caller's FROM list; for example "P1" with step 2 gives label = 'P1' AND step_id = 2.
        SQL.append(cyclesTable.get()).append(".label = '").append(TextUtils.quoteSqlString(label))
           .append("' AND ").append(cyclesTable.get()).append(".step_id = ").append(step_id);

        return SQL.toString();
    }

}
