/*
 * Builds the insert statement for an empty VltiTarget and checks that no text column is written as
 * the quoted word null, so unset strings must go in as SQL NULL.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.renvivel.ohs.dfs.VltiTarget;

public class DbaseHandlerVltiTargetTest {

    @Test
    public void missingTextsAreInsertedAsNull() {
        String sql = DbaseHandlerVltiTarget.buildInsertStmt(new VltiTarget());
        assertFalse(sql, sql.contains("'null'"));
    }
}
