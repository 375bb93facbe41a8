/*
 * Checks that the statement builders double an apostrophe in a picture file name, so the name
 * stays one SQL string literal, in the count, figure-source and received-flag statements.
 */
package org.renvivel.ohs.dbase.phase1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Phase1SelectStmtTest {

    @Test
    public void pictureNameWithAnApostropheIsQuoted() {
        String count = Phase1SelectStmt.countPicture(7, "O'Hara.ps");
        assertTrue(count, count.endsWith("file_name = 'O''Hara.ps'"));
        String source = Phase1SelectStmt.insertFigureSource(7, "O'Hara.ps");
        assertTrue(source, source.endsWith("file_name = 'O''Hara.ps'"));
    }

    @Test
    public void receivedFlagOfAPictureWithAnApostropheIsQuoted() {
        String flag = Phase1SelectStmt.updateReceivedFiguresFlag(7L, "O'Hara.ps");
        assertTrue(flag, flag.contains("file_name = 'O''Hara.ps'"));
    }
}
