/*
 * Builds SQL statement text for proposal summaries, their figures, programme submission, users,
 * free-text fields, run scheduling, timing and link constraints, instrument settings and the
 * summary log. Each static method concatenates table names taken from the Phase1SelectStmt holders
 * with the caller's values and returns the text for the caller to run. Numbers are appended as
 * they are, while strings pass through TextUtils.quoteSqlString and are wrapped in single quotes.
 * The count methods check for an existing row on the same key that the matching update methods
 * use, so a caller can pick insert or update. No state is kept between calls.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * A class that builds the SQL statements which have to do with handling of
 * proposals.
 */

public class WriterStmt extends ProposalSubmissionStmt {

	// Update the status of a specific proposal summary

	public static String updateStatusProposalSummaryList(int status, long currentId) {
		// For status 3 and id 42 this yields "UPDATE t SET t.status = 3 WHERE t.id = 42", where t
		// is the proposal summary table name.
		StringBuffer stmt = new StringBuffer();
		stmt.append("UPDATE ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(" SET ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".status")
				.append(" = ").append(status).append(" WHERE ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".id").append(" = ").append(currentId);
		return stmt.toString();
	}

	// Select Figure for a specific summary

	public static String selFiguresSummay(long summaryId) {

		StringBuffer stmt = new StringBuffer();
		// The summary id is a long and is appended without quotes, so only the picture names
		// linked to that one summary are returned.
		stmt.append("SELECT   picture_name ").append(" FROM ").append(Phase1SelectStmt.figureSummaryTable.get()).append(" ").append(" WHERE summary_id = ").append(summaryId);
		return stmt.toString();
	}

	// Select the binary source of a picture of a specific summary

	public static String selPictureSummary(long summaryId, String figureName) {
		StringBuffer stmt = new StringBuffer();
		// The picture is chosen by summary id plus quoted picture name, the same key that
		// updateStatusFigure uses to find one figure row.
		stmt.append("SELECT  picture ").append(" FROM ").append(Phase1SelectStmt.figureSummaryTable.get()).append("\n WHERE ").append(Phase1SelectStmt.figureSummaryTable.get())
				.append(".summary_id").append(" = ").append(summaryId).append(" AND picture_name = ").append("'").append(TextUtils.quoteSqlString(figureName)).append("' ");
		return stmt.toString();

	}

	// ****************************************************************************************
	// Block for the Proposal Submission Area
	// ****************************************************************************************

	public static String insertProgramme(int period, String panel, String subpanel, long messageId, long id, String title, String proposalName, String email, long date, int runNum,
			int gto, String flags, int cycleId, String proposalCode, String category) {
		// The VALUES list must stay in step with the 21-column list. messageId goes into number
		// and proposalName into proposalID. attachments, printed, ignored and key_prog are fixed
		// at 0, post_address is an empty string, and date_processed is -1.
		StringBuffer stmt = new StringBuffer();
		// Adding or moving a column means changing both the column list and the value chain in the
		// same position, or values land in the wrong columns.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.programmesTable.getTable()).append("\n ( period, panel, subpanel, number, id, title, attachments,\n").append(
				"proposalID, post_address, email_address, date_received,\n").append(
				" date_processed, printed, ignored, obs_runs_num, key_prog,\n").append(" gto, flags, cycle_id, proposal_code, category)\n").append(" VALUES ( ").append(period)
				.append(",'").append(TextUtils.quoteSqlString(panel)).append("','").append(TextUtils.quoteSqlString(subpanel)).append("',").append(messageId).append(",").append(
				id).append(",'").append(TextUtils.quoteSqlString(title)).append("',0,'").append(TextUtils.quoteSqlString(proposalName)).append("','',\n'").append(
				TextUtils.quoteSqlString(email)).append("',").append(date).append(",-1,0,0,").append(runNum).append(",0,").append(gto).append(",'").append(
				TextUtils.quoteSqlString(flags)).append("',").append(cycleId).append(",'").append(TextUtils.quoteSqlString(proposalCode)).append("','").append(
				TextUtils.quoteSqlString(category)).append("')");
		return stmt.toString();

	}

	public static String getXmlSummary(long msgId) {
		StringBuffer stmt = new StringBuffer();
		// Reads only the summary column of the one summary row whose id equals msgId.
		stmt.append("SELECT ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".summary FROM ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(" WHERE ")
				.append(Phase1SelectStmt.proposalSummaryTable.get()).append(".id").append(" =  ").append(msgId);
		return stmt.toString();

	}

	public static String getProposalResult(long msgId) {
		StringBuffer stmt = new StringBuffer();
		// Same lookup as getXmlSummary, but it reads the proposal_result column instead.
		stmt.append("SELECT ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".proposal_result FROM ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(" WHERE ")
				.append(Phase1SelectStmt.proposalSummaryTable.get()).append(".id").append(" =  ").append(msgId);
		return stmt.toString();

	}

	// The LaTeX source itself is bound to the statement's parameter placeholder
	public static String insertLatexSourceIntoScratchArea(long summary_id) {
		StringBuffer stmt = new StringBuffer();
		// The value is left as the placeholder from Phase1SelectStmt.getQuestionMark, so the
		// caller must prepare this text and bind the LaTeX source before running it.
		stmt.append("UPDATE ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(" set latex_source = ").append(Phase1SelectStmt.getQuestionMark()).append(" WHERE id")
				.append(" = ").append(summary_id);
		return stmt.toString();
	}

	public static String insertXmlIntoScratchArea(long summary_id, String xmlSummary) {
		StringBuffer stmt = new StringBuffer();
		// Unlike the LaTeX variant, the XML is inlined as a quoted literal, so the whole document
		// becomes part of the statement text.
		stmt.append("UPDATE ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(" set summary = ").append("'").append(TextUtils.quoteSqlString(xmlSummary)).append("' WHERE id").append(" = ")
				.append(summary_id);
		return stmt.toString();
	}

	public static String wcUserFromNameTables() {
		StringBuffer stmt = new StringBuffer();
		// Returns only a fragment beginning with a comma, meant to be appended to an existing FROM
		// list so that the proposed table can be joined by wcUsersFromName.
		stmt.append(" ,").append(Phase1SelectStmt.proposedTable.get());
		return stmt.toString();
	}

	public static String wcUsersFromName(String itemName, String surnameDL) {

		// Both inputs are lowercased here and the columns are lowercased in SQL, so the LIKE match
		// ignores case on both sides. A null argument throws NullPointerException at this point.
		String lowerItemName = itemName.toLowerCase();
		String lowerSurnameDL = surnameDL.toLowerCase();

		StringBuffer stmt = new StringBuffer();
		// The fragment starts with no WHERE or AND and ends with an ORDER BY on pi_flag and id, so
		// it must be the last part of the query it is appended to.
		stmt.append(Phase1SelectStmt.usersTable.get()).append(".id").append(" = ").append(Phase1SelectStmt.proposedTable.get()).append(".user_id AND ").append(" lower").append(
				"(").append(Phase1SelectStmt.usersTable.get()).append(".item_name) like '").append(TextUtils.quoteSqlString(lowerItemName)).append("' AND ").append(" lower(")
				.append(Phase1SelectStmt.usersTable.get()).append(".surname_dl) like '").append(TextUtils.quoteSqlString(lowerSurnameDL)).append("'\n").append(
				" order by pi_flag, id");
		return stmt.toString();

	}

	public static String insertProposedEntry(long newId, int piFlag, long proposalId) {
		StringBuffer stmt = new StringBuffer();
		// Links a user to a programme with the given pi_flag. All three values are numeric and
		// unquoted.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.proposedTable.getTable()).append("\n ( user_id, pi_flag, programme_id)\n").append(" VALUES ( ").append(newId).append(
				",").append(piFlag).append(",").append(proposalId).append(")");
		return stmt.toString();

	}

	public static String insertUserRoles(long newId) {
		StringBuffer stmt = new StringBuffer();
		// The numeric id is written as a quoted string into the login column, and the role is
		// always the literal 'user'.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.esoUsersRolesTable.getTable()).append("\n ( login, letters_role)\n").append(" VALUES ( '").append(newId).append(
				"','user')");
		return stmt.toString();

	}

	public static String insertWhyPhase(long progId, String whyPhase) {
		StringBuffer stmt = new StringBuffer();
		// Same shape as insertWhyNights except that macro_type is 1 here. That number is the only
		// thing that tells the two texts apart in the table.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.textFieldsTable.get()).append("\n ( programme_id,macro_type, value )\n").append(" \nVALUES ( ").append(progId).append(
				",1,'").append(TextUtils.quoteSqlString(whyPhase)).append("')");
		return stmt.toString();

	}

	public static String insertWhyNights(long progId, String whyNights) {
		StringBuffer stmt = new StringBuffer();
		// macro_type 0 marks this row. The text goes into value after quoting.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.textFieldsTable.get()).append("\n ( programme_id,macro_type, value )\n").append(" \nVALUES ( ").append(progId).append(
				",0,'").append(TextUtils.quoteSqlString(whyNights)).append("')");
		return stmt.toString();

	}

	public static String countRunSchedRows(long runId, String type) {
		StringBuffer stmt = new StringBuffer();
		// Counts rows for one run and requirement type. This is the same key that
		// updateRunSchedRow matches on, so a count of zero lets a caller insert and a non-zero
		// count lets it update.
		stmt.append("SELECT count(*) FROM ").append(Phase1SelectStmt.runSchedReqTable.getTable()).append(" WHERE ").append(" run_id = ").append(runId).append(
				"\n AND requirement_type = ").append("'").append(TextUtils.quoteSqlString(type)).append("'");
		return stmt.toString();
	}

	public static String insertRunSchedRow(long runId, String type, String text) {
		StringBuffer stmt = new StringBuffer();
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.runSchedReqTable.get()).append("\n ( run_id,requirement_type, requirement_text )\n").append(" \nVALUES ( ").append(runId).append(
				",'").append(TextUtils.quoteSqlString(type)).append("','").append(TextUtils.quoteSqlString(text, 255)).append("')");
		return stmt.toString();
	}

	public static String updateRunSchedRow(long runId, String type, String text) {
		StringBuffer stmt = new StringBuffer();
		// Matches on run_id and requirement_type together, so only the row for that type within
		// the run is changed.
		stmt.append("UPDATE ").append(Phase1SelectStmt.runSchedReqTable.get()).append(" SET ").append(Phase1SelectStmt.runSchedReqTable.get()).append(".requirement_text").append(" = '")
				.append(TextUtils.quoteSqlString(text, 255)).append("' WHERE ").append(Phase1SelectStmt.runSchedReqTable.get()).append(".").append("run_id").append(" = ").append(runId)
				.append(" AND ").append(Phase1SelectStmt.runSchedReqTable.get()).append(".").append("requirement_type").append(" = '").append(TextUtils.quoteSqlString(type)).append(
						"'");
		return stmt.toString();
	}

	public static String countRunTimingRows(long runId, String type) {
		StringBuffer stmt = new StringBuffer();
		// Counts timing constraints for a run and constraint type, in the same way as
		// countRunSchedRows.
		stmt.append("SELECT count(*) FROM ").append(Phase1SelectStmt.runTimingConstrTable.getTable()).append(" WHERE ").append(" run_id = ").append(runId).append(
				"\n AND constraint_type = ").append("'").append(TextUtils.quoteSqlString(type)).append("'");
		return stmt.toString();
	}

	public static String insertRunTimingRow(long runId, String type, long fromDate, long toDate, String comments, int tcIndex) {
		StringBuffer stmt = new StringBuffer();
		// Comments go through the 255 overload of quoteSqlString. The dates and tc_index are
		// appended as raw numbers.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.runTimingConstrTable.get()).append("\n (run_id,constraint_type, from_date, to_date, comments, tc_index )").append(
				"\nVALUES ( ").append(runId).append(",'").append(TextUtils.quoteSqlString(type)).append("',").append(fromDate).append(",").append(toDate).append(",'").append(
				TextUtils.quoteSqlString(comments, 255)).append("',").append(tcIndex).append(")");
		return stmt.toString();
	}

	public static String countRunLinkRows(long firstRunId, long secondRunId) {
		StringBuffer stmt = new StringBuffer();
		// The pair is ordered: links (A, B) and (B, A) are counted separately because run_id1 and
		// run_id2 are each matched exactly.
		stmt.append("SELECT count(*) FROM ").append(Phase1SelectStmt.runLinksTable.getTable()).append("").append(" WHERE ").append(" run_id1 = ").append(firstRunId).append(
				"\n AND run_id2 = ").append(secondRunId).append("");

		return stmt.toString();
	}

	public static String insertRunLinkRow(long firstRunId, long secondRunId, String flag, long delay) {
		StringBuffer stmt = new StringBuffer();
		// The column order is when_delay, when_flag, which is the reverse of the parameter order,
		// so the value chain appends delay before flag.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.runLinksTable.get()).append("\n ( run_id1,run_id2,when_delay, when_flag )\n").append(" \nVALUES ( ").append(firstRunId)
				.append(",").append(secondRunId).append(",").append(delay).append(",'").append(TextUtils.quoteSqlString(flag)).append("')");
		return stmt.toString();

	}

	public static String updateRunLinkRow(long firstRunId, long secondRunId, String flag, long delay) {
		StringBuffer stmt = new StringBuffer();
		// Updates both flag and delay for the exact ordered pair used by countRunLinkRows.
		stmt.append("UPDATE ").append(Phase1SelectStmt.runLinksTable.get()).append(" SET ").append(Phase1SelectStmt.runLinksTable.get()).append(".when_flag").append(" = '").append(
				TextUtils.quoteSqlString(flag)).append("', ").append(Phase1SelectStmt.runLinksTable.get()).append(".when_delay").append(" = ").append(delay).append(" WHERE ").append(
				Phase1SelectStmt.runLinksTable.get()).append(".").append("run_id1").append(" = ").append(firstRunId).append(" AND ").append(Phase1SelectStmt.runLinksTable.get()).append(".")
				.append("run_id2").append(" = ").append(secondRunId).append("");
		return stmt.toString();
	}

	public static String insertInstConfRow(long runId, String filterName, String filterValue) {
		StringBuffer stmt = new StringBuffer();
		// The filter name and value fill the generic param_name and param_value columns for the
		// run.
		stmt.append("INSERT INTO ").append(Phase1SelectStmt.instConfTable.get()).append("\n ( run_id,param_name,param_value )\n").append(" \nVALUES ( ").append(runId).append(
				",'").append(TextUtils.quoteSqlString(filterName)).append("','").append(TextUtils.quoteSqlString(filterValue)).append("')");
		return stmt.toString();
	}

	// **************************************************************************
	// Block for the Proposal Summary Log area
	// **************************************************************************

	public static String getLogOriginators() {
		StringBuffer stmt = new StringBuffer();
		// Returns each distinct originator in the summary log table once.
		stmt.append("SELECT DISTINCT originator FROM ").append(Phase1SelectStmt.propSummaryLogTable.getTable());
		return stmt.toString();
	}

	public static String updateStatusFigure(int status, long id, String name) {
		StringBuffer stmt = new StringBuffer();
		// A figure row is found by summary_id together with picture_name, so every figure of a
		// summary keeps its own status.
		stmt.append("UPDATE ").append(Phase1SelectStmt.figureSummaryTable.get()).append(" SET ").append(Phase1SelectStmt.figureSummaryTable.get()).append(".").append("status").append(
				" = ").append(status).append(" WHERE ").append(Phase1SelectStmt.figureSummaryTable.get()).append(".").append("summary_id").append(" = ").append(id).append(" AND ").append(
				Phase1SelectStmt.figureSummaryTable.get()).append(".").append("picture_name").append(" = '").append(TextUtils.quoteSqlString(name)).append("' ");
		return stmt.toString();
	}

	public static String selFigureList(String[] cycleList) {
		StringBuffer stmt = new StringBuffer();
		// Joins summaries to their figures on id equal to summary_id, keeping summaries with
		// status 5 and figures with status 1. The trailing space lets later clauses be appended.
		stmt.append("SELECT DISTINCT ").append(Phase1SelectStmt.figureSummaryTable.get()).append(".summary_id, ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".prog_id, ")
				.append(Phase1SelectStmt.figureSummaryTable.get()).append(".picture_name ").append(" FROM ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(", ").append(
						Phase1SelectStmt.figureSummaryTable.get()).append(" WHERE ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".").append("status").append(" = ").append(
						5).append("\n AND ").append(Phase1SelectStmt.figureSummaryTable.get()).append(".").append("status").append(" = ").append(1).append("\n AND ").append(
						Phase1SelectStmt.proposalSummaryTable.get()).append(".").append("id").append(" =  ").append(Phase1SelectStmt.figureSummaryTable.get()).append(".").append("summary_id")
						.append(" ");
		// An empty array adds no cycle filter, so figures from every cycle are returned. A null
		// array throws NullPointerException here.
		if (cycleList.length > 0) {
			stmt.append("\n AND ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".").append("cycle_label").append("  in ").append("(");
			// Each label is opened with a quote, and the closing quote is added together with a
			// comma separator or, for the last label, the closing bracket. For labels x and y this
			// gives "in ('x', 'y') ".
			for (int i = 0; i < cycleList.length; i++) {
				stmt.append("'").append(TextUtils.quoteSqlString(cycleList[i]));
				if (i != (cycleList.length - 1))
					stmt.append("', ");
				else
					stmt.append("') ");
			}
		}
		// The ordering is added whether or not a cycle filter was applied, so rows always come
		// back ordered by summary date_received.
		stmt.append("\n ORDER BY ").append(Phase1SelectStmt.proposalSummaryTable.get()).append(".").append("date_received").append(" ");

		return stmt.toString();
	}

}
