/*
 * Builds SQL statement strings for the proposal summary, figure summary and proposal output
 * verification tables. Each static method only returns text and never runs it; the caller hands
 * the string to the database helper, as Phase1Utils does when it counts verification rows with
 * countProposalOutVerifiedEntry and then either inserts one with insertEntryInProposalOutVerify or
 * reads its random string with getProposalOutVerifiedRandom. String ids go through numericId
 * before being spliced in unquoted, and text values go through escapeQuotes before being placed
 * between single quotes. Where a statement contains a question mark, the caller must bind that
 * parameter before executing it.
 */
package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * The summary and figure table references used below come from the superclass; only the
 * verification table is declared here.
 */
public class WaspStmt extends Phase1SelectStmt {


    /** the proposal output verification table */
    public static final DbbSqlTable proposalOutputVerifyTable = new
        DbbSqlTable("proposalOutVerify");


    /** doubles single quotes so the value can sit inside a quoted SQL literal */
    private static String escapeQuotes(String value) {
        // A null value stays null, and StringBuffer.append then writes the text null between the
        // quotes.
        if (value == null) {
            return null;
        }
        // Doubling each quote keeps the SQL literal from ending early, so it's becomes it''s.
        return value.replace("'", "''");
    }

    /** reads a numeric id so it can sit unquoted in an SQL statement */
    private static long numericId(String id) {
        // Trimming allows padding, so " 42 " yields 42. A null, empty or non-numeric id makes
        // Long.parseLong throw NumberFormatException, so the statement is never built from text
        // that is not a long.
        return Long.parseLong(id == null ? null : id.trim());
    }

    /**
     * Produces an UPDATE of an existing summary row rather than an INSERT, with the ? standing for
     * the latex_source value the caller binds; id 7 gives UPDATE <summary table> set latex_source
     * = ?  WHERE id = 7.
     */
    public static String insertLatexSource(long id){
        StringBuffer ret = new StringBuffer();
        ret.append("UPDATE ").append(proposalSummaryTable.get()).append(
            " set latex_source = ? ").append(" WHERE id = ").append(id);
        return ret.toString();
    }

    /**
     * The picture data is bound by the caller through the ?, and the row is picked by both summary
     * id and picture name.
     */
    public static String updatePicture(long summary_id, String picture_name){
        StringBuffer ret = new StringBuffer();
        ret.append("UPDATE ").append(figureSummaryTable.get()).append(
            " set picture = ? ").append(" WHERE summary_id = ").append(
            summary_id).append(" AND picture_name = '").append(escapeQuotes(picture_name)).
            append("'");
        return ret.toString();
    }


    /**
     * The status goes in as a numeric literal, so no parameter needs binding here.
     */
    public static String updatePictureStatus(long summary_id, String picture_name, int status){
        StringBuffer ret = new StringBuffer();
        ret.append("UPDATE ").append(figureSummaryTable.get()).append(
            " set status = ").append((status)).append(" WHERE summary_id = ").append(
            summary_id).append(" AND picture_name = '").append(escapeQuotes(picture_name)).
            append("'");
        return ret.toString();
    }


    /**
     * The new row starts with email_flag 0 and status 0. Status 0 is exactly what
     * getProposalsInQueue selects, so a freshly inserted proposal shows up in the queue for its
     * proposal_type. cycleLabel is quoted, while dateReceived and type go in as bare numbers.
     */
    public static String insertProposalInDatabase(long id, String cycleLabel,
        long dateReceived, int type){
            StringBuffer ret = new StringBuffer();
            ret.append("INSERT INTO ").append(proposalSummaryTable.get()).append(
                "(id, date_received, cycle_label, email_flag, status, " +
                                                    "proposal_type)").append(" VALUES\t(").append(
                id).append(",").append(dateReceived).append(",'").append(
                escapeQuotes(cycleLabel)).append("',0,0,").append(type).append(")");
            return ret.toString();
    }


    /** from the flag of the proposal return all the id of that cycle */
    public static String getProposalsInQueue(int cycleType){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT id FROM ").append(proposalSummaryTable.get()).append(
            " WHERE status = 0 AND proposal_type = ").append(cycleType);
        return ret.toString();
    }


    /** get the specified proposal status */
    public static String getProposalStatus(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT status FROM ").append(proposalSummaryTable.get()).append(
            " WHERE id = ").append(numericId(id));
        return ret.toString();
    }


    /** update the specified proposal status */
    public static String setProposalStatus(long id, int status){
        StringBuffer ret = new StringBuffer();
        ret.append("UPDATE ").append(proposalSummaryTable.get()).append(
            " set status = ").append(status).append(" WHERE id = ").append(id);
        return ret.toString();
    }


    /**
     * Reads the integer status of the verification row; those integers are the codes
     * ProposalOutVerifyStatus maps to and from its status strings.
     */
    public static String getPdfStatus(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT status FROM ").append(proposalOutputVerifyTable.get()).append(
            " WHERE summary_id = ").append(numericId(id));
        return ret.toString();
    }

    
    /** insert the entry for the proposal output verifier */
    public static String insertEntryInProposalOutVerify (long id, String random) {
        // The row starts with status 0, the value ProposalOutVerifyStatus names NO_PDF_INT. Id 5
        // with random abc gives INSERT INTO <verify table>(summary_id, random, status) VALUES, a
        // tab, then (5,'abc',0).
        StringBuffer ret=new StringBuffer();
        ret.append("INSERT INTO ").append(proposalOutputVerifyTable.get()).append(
            "(summary_id, random, status)").append(" VALUES\t(").append(
            id).append(",'").append(escapeQuotes(random)).append("',").append(0).append(")");
        return ret.toString();

    }


     public static String selProposalOutVerifyStatus(String summaryId){
        StringBuffer ret = new StringBuffer();
        // DISTINCT collapses repeated status values when several verification rows share one
        // summary id.
        ret.append("SELECT DISTINCT ").append(proposalOutputVerifyTable.get()).append(
            ".status ").append(" FROM ").append(proposalOutputVerifyTable.get()).
            append(" WHERE ").append(proposalOutputVerifyTable.get()).append(
            ".summary_id = ").append(numericId(summaryId));
        return ret.toString();
    }

    /**
     * Query to count the proposal output verification entries of a summary id.
     */
    public static String countProposalOutVerifiedEntry(String id){
        // Phase1Utils treats a count of 0 as no verification row yet and creates one; any other
        // count makes it read the stored random string instead.
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT count(*) ").append(" FROM ").append(proposalOutputVerifyTable.get()).
            append(" WHERE ").append(proposalOutputVerifyTable.get()).append(
                ".summary_id =  ").append(numericId(id));
        return ret.toString();
    }

    /**
     * Query to get the content of the proposal output verification entry.
     */
     public static String getProposalOutVerifyContent(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT ").append(proposalOutputVerifyTable.get()).append(
            ".content FROM ").append(proposalOutputVerifyTable.get()).
            append(" WHERE ").append(proposalOutputVerifyTable.get()).append(
                ".summary_id =  ").append(numericId(id));
        return ret.toString();
    }

    /**
     * Query to get the random string of the proposal output verification entry.
     */
     public static String getProposalOutVerifiedRandom(long id){
        // Takes a long, so unlike the String variants no parsing step can fail here.
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT random ").append(" FROM ").append(proposalOutputVerifyTable.get()).
        append(" WHERE ").append(proposalOutputVerifyTable.get()).append(
        ".summary_id =  ").append(id);
        return ret.toString();
    }


     /**
     * Query to count how many proposla output will have  the status Pdf generated.
     */
     public static String countProposalOutVerifiedEntryGenerated(long id){
        // Counts rows at status 2, PDF_GENERATED_INT, so a result above 0 means the PDF for that
        // summary id is marked generated.
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT count(*) ").append(" FROM ").append(proposalOutputVerifyTable.get()).
            append(" WHERE ").append(proposalOutputVerifyTable.get()).append(
                ".summary_id =  ").append(id).append(
                " AND ").append(proposalOutputVerifyTable.get()).append(
                    ".status =  ").append(ProposalOutVerifyStatus.PDF_GENERATED_INT);
        return ret.toString();
    }


    public static String deleteProposalVerifierOutput(long id) {
        // Removes every verification row for the summary id, not just one.
        StringBuffer ret=new StringBuffer();
        ret.append("DELETE ").append(proposalOutputVerifyTable.get()).append(
            " WHERE summary_id = ").append(id);
        return ret.toString();

    }

  /**
   * Generate the string for the update of the content and status reported by the verifier
   */
    public static String updateProposalVerifierOutput(long id, int status) {
        // The content value comes through the placeholder returned by the inherited
        // getQuestionMark and must be bound by the caller; the status is written as a literal.
        StringBuffer ret=new StringBuffer();
        ret.append("UPDATE ").append(proposalOutputVerifyTable.get()).append(
            " set content = ").append(getQuestionMark()).append(", status = ").
            append(status).append(" WHERE summary_id = ").append(id);
        return ret.toString();

    }

  /**
   * Generate the string for the update of the verifier status
   */
    public static String updateProposalVerifierStatus(String id, int status) {
        // Same status update as the content variant but with no placeholder and a String id that
        // is parsed first.
        StringBuffer ret=new StringBuffer();
        ret.append("UPDATE ").append(proposalOutputVerifyTable.get()).append(
            " set status = ").append(status).append(" WHERE summary_id = ").append(
            numericId(id));
        return ret.toString();

    }


    /**
     * return the result for the specific proposal
     * @param  id     the id of the proposal is checked
      */
    public static String getProposalResult(long id) {
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT proposal_result FROM ").append(proposalSummaryTable.get()).
            append(" WHERE id = ").append(id);
        return ret.toString();
    }

    public static String getPictures(long id) {
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT picture_name FROM ").append(figureSummaryTable.get()).
            append(" WHERE summary_id = ").append(id);
        return ret.toString();
    }

    /**
     * The email is quoted and escaped while the id stays unquoted after parsing.
     */
    public static String updateEmail(String id, String email){
        StringBuffer ret = new StringBuffer();
        ret.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ").
            append(proposalSummaryTable.get()).append(
                ".submitter_email = '").append(escapeQuotes(email)).append("' WHERE id = ").
                append(numericId(id));
        return ret.toString();
    }

    
    public static String getProposalPanel(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT panel FROM ").append(proposalSummaryTable.get()).append(
            " WHERE id = ").append(numericId(id));
        return ret.toString();
    }


    public static String getProposalCycle(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT cycle_label FROM ").append(proposalSummaryTable.get()).append(
            " WHERE id = ").append(numericId(id));
        return ret.toString();
    }


    public static String getProposalType(String id){
        StringBuffer ret = new StringBuffer();
        ret.append("SELECT proposal_type FROM ").append(proposalSummaryTable.get()).append(
            " WHERE id = ").append(numericId(id));
        return ret.toString();
    }




    /** method used for the proposal insertion in the OPC */
    public static String getProposalId(String proposalCode) {
        StringBuffer ret=new StringBuffer();
        // Builds a call naming opc_get_key whose single quoted argument is the code prefixed with
        // wasp_; code P1 gives  opc_get_key 'wasp_P1'  with the surrounding spaces kept in the
        // text.
        ret.append(" opc_get_key 'wasp_" ).append(escapeQuotes(proposalCode)).append("' ");
        return ret.toString();
    }


    /** method used for the summary page: update the relevant Code */
    public static String insertProposalIdInSummary(String id, long progId,
                                                   String proposalCode, int status) {

        // Sets prog_id, status and proposal_code in one statement, so the three columns change
        // together for the row.
        StringBuffer ret=new StringBuffer();
        ret.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ").
            append(proposalSummaryTable.get()).append(
                ".prog_id = ").append(progId).append(", ").
            append(proposalSummaryTable.get()).append(
                ".status = ").append(status).append(", ").
            append(proposalSummaryTable.get()).append(
                ".proposal_code = '").append(escapeQuotes(proposalCode)).append("' ").
            append(" WHERE id = ").append(numericId(id));

        return ret.toString();
    }

    public static String getEmailPi(String piCode){
        StringBuffer ret = new StringBuffer();
        // piCode is parsed as a number and compared with the id column, so it must hold a numeric
        // summary id.
        ret.append("SELECT ").append(proposalSummaryTable.get()).append(
            ".pi_email FROM ").append(proposalSummaryTable.get()).
            append(" WHERE ").append(proposalSummaryTable.get()).append(
                ".id =  ").append(numericId(piCode));

        return ret.toString();
    }


    /** since the latex source is a BLOB field we need to replace the insertion for this */
    public static String insertLatexProposal(long id, String cycleLabel,
         long dateReceived, int type){
            // Same row as insertProposalInDatabase with a seventh column, latex_source, whose
            // value is the trailing ? the caller binds, so the row and its source are written in a
            // single statement.
            StringBuffer ret = new StringBuffer();
            ret.append("INSERT INTO ").append(proposalSummaryTable.get()).append(
                "(id, date_received, cycle_label, email_flag, status, " +
                                            "proposal_type,latex_source)").append(" VALUES\t(").append(
                id).append(",").append(dateReceived).append(",'").append(
                escapeQuotes(cycleLabel)).append("',0,0,").append(type).append(",?)");

            return ret.toString();
    }


    public static String updatePictureAndStatus(long summary_id, String picture_name, int status){
        StringBuffer ret = new StringBuffer();
        // Combines a literal status with a picture placeholder, so one execution changes both for
        // the named picture.
        ret.append("UPDATE ").append(figureSummaryTable.get()).append(
            " set status = ").append((status)).append(" , picture = ? ").append(" WHERE summary_id = ").append(
            summary_id).append(" AND picture_name = '").append(escapeQuotes(picture_name)).
            append("'");
        return ret.toString();
    }

    /** count the verification entries matching the summary id and random string */
    public static String getPdfCount(String id, String random){
        StringBuffer ret = new StringBuffer();
        // Returns 1 or more only when both the summary id and the random string match, otherwise
        // 0. The random string is the one generateProposalOutVerifyRow hands out.
        ret.append("SELECT count(*)").append(" FROM ").append(proposalOutputVerifyTable.get()).append(
            " WHERE ").append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(numericId(id))
            .append(" AND random = '").append(escapeQuotes(random)).append("'");

        return ret.toString();
    }


     /** get the verification content matching the summary id and random string */
    public static String getProposalOutVerify(long id, String random){
        StringBuffer ret = new StringBuffer();
        // Filters on the random string as well as the id, so a wrong random string yields no
        // content row.
        ret.append("SELECT ").append(proposalOutputVerifyTable.get()).append(".content FROM ").append(proposalOutputVerifyTable.get()).append(
            " WHERE ").append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(id)
            .append(" AND random= '").append(escapeQuotes(random)).append("'");
        return ret.toString();
    }

}
