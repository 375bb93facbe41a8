/*
 * Passing a delete statement to GenericSQL.getDisplay must throw IllegalArgumentException.
 */
package org.renvivel.ohs.persistence;

import org.junit.Test;

public class GenericSQLTest {

    @Test(expected = IllegalArgumentException.class)
    public void aDisplayQueryIsCheckedLikeAValueQuery() {
        GenericSQL.getDisplay("delete from obs_runs");
    }
}
