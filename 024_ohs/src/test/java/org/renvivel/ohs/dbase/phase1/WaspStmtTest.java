/*
 * Checks the SQL text that WaspStmt builds: a single quote inside a value is doubled, ids are
 * trimmed and parsed as numbers, and picture updates target the proposal_pictures table.
 */
package org.renvivel.ohs.dbase.phase1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The proposal-summary statements of the Phase-1 submission: quoted values are escaped,
 * ids must be numbers, pictures live in their own table.
 */
public class WaspStmtTest {

    @Test
    public void emailIsQuotedAndIdTrimmed() {
        // The id has spaces around it and must come out as a bare 42 at the end of the WHERE
        // clause.
        String sql = WaspStmt.updateEmail(" 42 ", "o'neil@example.org");
        assertTrue(sql, sql.contains(".submitter_email = 'o''neil@example.org'"));
        assertTrue(sql, sql.endsWith("WHERE id = 42"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericIdIsRefused() {
        // Text after the digits makes the number parse throw NumberFormatException, so no SQL is
        // returned.
        WaspStmt.getProposalStatus("42; DROP TABLE proposal_summary");
    }

    @Test
    public void picturesAreUpdatedInTheirTable() {
        // The picture name holds a single quote, which must appear doubled in the SET clause.
        String sql = WaspStmt.updatePicture(7L, "fig'1.ps");
        assertTrue(sql, sql.startsWith("UPDATE proposal_pictures "));
        assertTrue(sql, sql.contains("picture_name = 'fig''1.ps'"));
    }
}
