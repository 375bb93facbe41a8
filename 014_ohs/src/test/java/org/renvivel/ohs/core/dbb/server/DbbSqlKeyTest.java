/*
 * Builds a DbbSqlKey from a fake getImportedKeys row whose foreign key name is null, made with a
 * dynamic proxy. It checks that equals against a named key answers false instead of throwing.
 */
package org.renvivel.ohs.core.dbb.server;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbSqlKeyTest {

    /** One row of getImportedKeys whose FK_NAME (column 12) the driver leaves null. */
    private static ResultSet importedKeyWithoutName() {
        // The row is indexed by JDBC column number, so index 0 is unused: entries 1 to 4 are the
        // primary key's catalog, schema, table and column, and 5 to 8 are the foreign key's.
        final String[] row = {null, "opc63", "dbo", "obs_programmes", "id",
                              "opc63", "dbo", "obs_runs", "programme_id"};
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(),
            new Class[] {ResultSet.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    // Every call is answered as a getter by column index, so args[0] must be an
                    // Integer.
                    int i = ((Integer) args[0]).intValue();
                    // Columns past 8, FK_NAME among them, read as null.
                    return i < row.length ? row[i] : null;
                }
            });
    }

    @Test
    public void keyWithoutDriverNameComparesWithOtherKeys() throws Exception {
        DbbSqlKey read = new DbbSqlKey(importedKeyWithoutName());
        DbbSqlKey other = new DbbSqlKey("k", new DbbSqlTable("opc63", "dbo", "eso_users"), "id",
                                        new DbbSqlTable("opc63", "dbo", "proposed"), "user_id");

        assertFalse(read.equals(other));
    }
}
