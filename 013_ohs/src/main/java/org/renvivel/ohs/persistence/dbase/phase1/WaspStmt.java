/*
 * Builds SQL statement text for proposal summary rows, figure rows and proposal-output
 * verification rows, and returns it without running it. Each static method gets its table name
 * from one of the inherited holders (proposalSummaryTable, figureSummaryTable or
 * proposalOutputVerifyTable) at call time. Ids passed as strings go through numericId, so only
 * digits reach the SQL. Text values go through escapeLiteral and are wrapped in single quotes.
 * Some statements leave a ? placeholder for large values (LaTeX source, picture bytes, verifier
 * content), which the caller must bind before executing.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

public class WaspStmt extends Phase1SelectStmt
{
 // Doubles single quotes so the value can be embedded in a quoted SQL literal.
 private static String escapeLiteral(String value)
 {
  // A null value stays null. StringBuffer.append then writes the four letters null inside the
  // quotes instead of failing. For example, O'Brien becomes O''Brien.
  return value == null ? null : value.replace("'", "''");
 }

 // Parses an identifier passed as text so that only its numeric value is embedded in SQL.
 private static long numericId(String id)
 {
  // Surrounding whitespace is removed first, so " 42 " gives 42. Text that is not a whole number
  // throws NumberFormatException, and a null id throws NullPointerException, so no statement is
  // built from a malformed id.
  return Long.parseLong(id.trim());
 }

 public static String insertLatexSource(long id)
 {
  StringBuffer stmt = new StringBuffer();
  // The LaTeX source is not embedded. It is the statement's only ? placeholder, so the caller
  // binds it as parameter 1.
  stmt.append("UPDATE ").append(proposalSummaryTable.get()).append(
   " set latex_source = ? ").append(" WHERE id = ").append(id);
  return stmt.toString();
 }

 public static String updatePicture(long id, String fileName)
 {
  StringBuffer stmt = new StringBuffer();
  // The picture data is the single placeholder. The row is picked by the pair of summary id and
  // picture name, so the same file name under another summary id is left alone.
  stmt.append("UPDATE ").append(figureSummaryTable.get()).append(
   " set picture = ? ").append(" WHERE summary_id = ").append(id).append(" AND picture_name = '").append(escapeLiteral(fileName)).append(
   "'");
  return stmt.toString();
 }

 public static String updatePictureStatus(long id, String fileName, int status)
 {
  StringBuffer stmt = new StringBuffer();
  // The status is written as a literal number. The statement has no placeholder and can run as a
  // plain statement.
  stmt.append("UPDATE ").append(figureSummaryTable.get()).append(
   " set status = ").append(status).append(" WHERE summary_id = ").append(
   id).append(" AND picture_name = '").append(escapeLiteral(fileName)).append("'");
  return stmt.toString();
 }

 public static String insertProposalInDatabase(long id, String cycleLabel,
                                               long date_received,
                                               int waspType)
 {
  StringBuffer stmt = new StringBuffer();
  // New rows start with email_flag 0 and status 0. For example, id 7, date 1000, cycle C1 and type
  // 2 give VALUES followed by a tab and (7,1000,'C1',0,0,2).
  stmt.append("INSERT INTO ").append(proposalSummaryTable.get()).append(
   "(id, date_received, cycle_label, email_flag, status, proposal_type)").append(
   " VALUES\t(").append(id).append(",").append(date_received).append(",'").append(
   escapeLiteral(cycleLabel)).append("',0,0,").append(waspType).append(")");
  return stmt.toString();
 }

 public static String getProposalsInQueue(int proposalType)
 {
  StringBuffer stmt = new StringBuffer();
  // Status 0 is the value both insert methods in this class give a new summary row. So a row just
  // inserted with the same type is returned here until its status is changed.
  stmt.append("SELECT id FROM ").append(proposalSummaryTable.get()).append(
   " WHERE status = 0 AND proposal_type = ").append(proposalType);
  return stmt.toString();
 }

 public static String getProposalStatus(String id)
 {
  StringBuffer stmt = new StringBuffer();
  // The string id is reduced to its numeric value before it is appended.
  stmt.append("SELECT status FROM ").append(proposalSummaryTable.get()).append(
   " WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String setProposalStatus(long id, int status)
 {
  StringBuffer stmt = new StringBuffer();
  // Overwrites the status with no check on the current value, so it can move a row back to 0 and
  // return it to the queue query.
  stmt.append("UPDATE ").append(proposalSummaryTable.get()).append(
   " set status = ").append(status).append(" WHERE id = ").append(id);
  return stmt.toString();
 }

 public static String getPdfStatus(String id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT status FROM ").append(proposalOutputVerifyTable.get()).
   append(" WHERE summary_id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String insertEntryInProposalOutVerify(long summary_id,
                                                     String randomId)
 {
  StringBuffer stmt = new StringBuffer();
  // The random text is quoted and escaped, and the entry always starts with status 0.
  stmt.append("INSERT INTO ").append(proposalOutputVerifyTable.get()).append(
   "(summary_id, random, status)").append(" VALUES\t(").append(
   summary_id).append(",'").append(escapeLiteral(randomId)).append("',").append(0).append(
   ")");
  return stmt.toString();
 }

 public static String selProposalOutVerifyStatus(String summaryId)
 {
  StringBuffer stmt = new StringBuffer();
  // DISTINCT collapses repeated statuses. Three entries for one summary with statuses 0, 0 and 2
  // return two rows.
  stmt.append("SELECT DISTINCT ").append(proposalOutputVerifyTable.get()).
   append(".status ").append(" FROM ").append(proposalOutputVerifyTable.get())
   .append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id = ").
   append(numericId(summaryId));
  return stmt.toString();

 }

 public static String countProposalOutVerifiedEntry(String summaryId)
 {
  StringBuffer stmt = new StringBuffer();
  // Counts every entry for the summary, whatever its status or random value.
  stmt.append("SELECT count(*) ").append(" FROM ").append(
   proposalOutputVerifyTable.get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").
   append(numericId(summaryId));
  return stmt.toString();
 }

 public static String getProposalOutVerifyContent(String summaryId)
 {
  StringBuffer stmt = new StringBuffer();
  // Returns content for every entry of the summary. If several random values exist, there is one
  // row per entry.
  stmt.append("SELECT ").append(proposalOutputVerifyTable.get()).append(
   ".content FROM ").append(proposalOutputVerifyTable.get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(
   numericId(summaryId));
  return stmt.toString();
 }

 public static String getProposalOutVerifiedRandom(long summaryId)
 {
  StringBuffer stmt = new StringBuffer();
  // The summary id here is a long, so it is appended directly without numericId.
  stmt.append("SELECT random ").append(" FROM ").append(proposalOutputVerifyTable.
   get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(
   summaryId);
  return stmt.toString();
 }

 public static String countProposalOutVerifiedEntryGenerated(long proposalId)
 {
  StringBuffer stmt = new StringBuffer();
  // Unlike countProposalOutVerifiedEntry, only entries whose status equals 2 are counted.
  stmt.append("SELECT count(*) ").append(" FROM ").append(
   proposalOutputVerifyTable.get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(
   proposalId).append(" AND ").append(proposalOutputVerifyTable.get()).append(
   ".status =  ").append(2);
  return stmt.toString();
 }

 public static String deleteProposalVerifierOutput(long summaryId)
 {
  StringBuffer stmt = new StringBuffer();
  // Acts on every verification entry for the summary id, not on one random value.
  stmt.append("DELETE ").append(proposalOutputVerifyTable.get()).append(
   " WHERE summary_id = ").append(summaryId);
  return stmt.toString();
 }

 public static String updateProposalVerifierOutput(long summaryId, int status)
 {
  StringBuffer stmt = new StringBuffer();
  // Content is bound through whatever placeholder text getQuestionMark supplies. The status is a
  // literal, so content is the only parameter to bind.
  stmt.append("UPDATE ").append(proposalOutputVerifyTable.get()).append(
   " set content = ").append(
   Phase1SelectStmt.getQuestionMark()).append(", status = ").append(status).
   append(" WHERE summary_id = ").append(summaryId);
  return stmt.toString();
 }

 public static String updateProposalVerifierStatus(String summaryId,
                                                   int status)
 {
  StringBuffer stmt = new StringBuffer();
  // Changes the status of all entries for the summary at once.
  stmt.append("UPDATE ").append(proposalOutputVerifyTable.get()).append(
   " set status = ").append(status).append(" WHERE summary_id = ").append(
   numericId(summaryId));
  return stmt.toString();
 }

 public static String getProposalResult(long id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT proposal_result FROM ").append(proposalSummaryTable.get()).
   append(" WHERE id = ").append(id);
  return stmt.toString();
 }

 public static String getPictures(long id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT picture_name FROM ").append(figureSummaryTable.get()).
   append(" WHERE summary_id = ").append(id);
  return stmt.toString();
 }

 public static String updateEmail(String id, String email)
 {
  StringBuffer stmt = new StringBuffer();
  // The column is qualified with the table name. The email is escaped and quoted, so a null email
  // stores the text null.
  stmt.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ")
   .append(proposalSummaryTable.get()).append(".submitter_email = ").
   append("'").append(escapeLiteral(email)).append("'").append(" WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String getProposalPanel(String id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT panel FROM ").append(proposalSummaryTable.get()).
   append(" WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String getProposalCycle(String id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT cycle_label FROM ").append(proposalSummaryTable.get()).
   append(" WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String getProposalType(String id)
 {
  StringBuffer stmt = new StringBuffer();
  stmt.append("SELECT proposal_type FROM ").append(proposalSummaryTable.get()).
   append(" WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String getProposalId(String cycle)
 {
  StringBuffer stmt = new StringBuffer();
  // The escaped cycle is placed after a fixed prefix inside one quoted argument. For example,
  // cycle A yields opc_get_key 'wasp_A' with a space on each side.
  stmt.append(" opc_get_key 'wasp_").append(escapeLiteral(cycle)).append("' ");
  return stmt.toString();
 }

 public static String insertProposalIdInSummary(String id, long progId,
  String proposal_code, int status)
 {
  StringBuffer stmt = new StringBuffer();
  // Sets prog_id, status and proposal_code in one statement. The numbers are literals and only the
  // code is quoted and escaped.
  stmt.append("UPDATE ").append(proposalSummaryTable.get()).append(" SET ")
   .append(proposalSummaryTable.get()).append(".prog_id = ").append(progId).
   append(", ")
   .append(proposalSummaryTable.get()).append(".status = ").append(status).
   append(", ")
   .append(proposalSummaryTable.get()).append(".proposal_code = ").
   append("'").append(escapeLiteral(proposal_code)).append("' ")
   .append(" WHERE id = ").append(numericId(id));
  return stmt.toString();
 }

 public static String getEmailPi(String msgId)
 {
  StringBuffer stmt = new StringBuffer();
  // msgId is used as the summary row id after numeric parsing.
  stmt.append("SELECT ").append(proposalSummaryTable.get()).append(".pi_email")
   .append(" FROM ").append(proposalSummaryTable.get()).append(" WHERE ").
   append(proposalSummaryTable.get())
   .append(".id =  ").append(numericId(msgId));
  return stmt.toString();
 }

 public static String insertLatexProposal(long id, String cycleLabel,
                                          long dateReceived,
                                          int waspType)
 {
  StringBuffer stmt = new StringBuffer();
  // Matches insertProposalInDatabase, but latex_source is added as the last column. Its value is
  // the single placeholder.
  stmt.append("INSERT INTO ").append(proposalSummaryTable.get()).append(
   "(id, date_received, cycle_label, email_flag, status, proposal_type,latex_source)").append(
   " VALUES\t(").append(id).append(",").append(dateReceived).append(",'").append(
   escapeLiteral(cycleLabel)).append("',0,0,").append(waspType).append(",?)");
  return stmt.toString();
 }

 public static String updatePictureAndStatus(long id, String fileName, int status)
 {
  StringBuffer stmt = new StringBuffer();
  // Status is a literal and the picture is the only placeholder, so it is parameter 1 even though
  // it comes second in the SET list.
  stmt.append("UPDATE ").append(figureSummaryTable.get()).append(
   " set status = ").append(status).append(" , picture = ? ").append(" WHERE summary_id = ").append(id).append(" AND picture_name = '").append(escapeLiteral(fileName)).append(
   "'");
  return stmt.toString();
 }

 public static String getPdfCount(String id, String randomId)
 {
  StringBuffer stmt = new StringBuffer();
  // Counts entries that match both the summary id and the exact random text. For one generated
  // entry the result is 0 or 1 unless duplicates were inserted.
  stmt.append("SELECT count(*)").append(" FROM ").append(
   proposalOutputVerifyTable.get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").
   append(
   numericId(id)).append(" AND random = '").append(escapeLiteral(randomId)).append("'");
  return stmt.toString();
 }

 public static String getProposalOutVerify(long proposalId, String randomId)
 {
  StringBuffer stmt = new StringBuffer();
  // Selects content by the same summary id and random pair used in getPdfCount, with the id taken
  // as a long.
  stmt.append("SELECT ").append(proposalOutputVerifyTable.get()).append(
   ".content FROM ").append(proposalOutputVerifyTable.get()).append(" WHERE ")
   .append(proposalOutputVerifyTable.get()).append(".summary_id =  ").append(
   proposalId).append(" AND random= '").append(escapeLiteral(randomId)).append("'");
  return stmt.toString();
 }
}
