/*
 * Calls USDFileDBIO.read against a database built from dynamic proxies, whose query returns a
 * single usg_file row with every column null. The review status must come back null instead of the
 * read failing. The global Config and AppConfig are captured when the test instance is created and
 * restored after each test, because the test replaces both.
 */
package org.renvivel.ohs.dbase.phase2;

import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;

public class USDFileDBIOTest {

    /**
     * Captured at construction, which JUnit does once per test method, before the test swaps them
     * out.
     */
    private final Config saved = Config.getCfg();
    private final AppConfig savedApp = AppConfig.getAppConfig();

    @After
    public void restore() {
        Config.setCfg(saved);
        AppConfig.setAppConfig(savedApp);
    }

    /**
     * Creates a proxy implementing the single given interface, with every call going to h.
     */
    private static Object stub(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
    }

    /** A database whose usg_file row for the run has every column NULL and no other rows. */
    private static Connection usgFileRowWithNulls() {
        // Only the first prepared statement gets a row; a one-element array lets the anonymous
        // handler change the flag.
        final boolean[] first = {true};
        return (Connection) stub(Connection.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                // Plain statements answer false to boolean methods and null to everything else.
                if (m.getName().equals("createStatement")) {
                    return stub(Statement.class, new InvocationHandler() {
                        public Object invoke(Object p2, Method m2, Object[] a2) {
                            return m2.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                    });
                }
                // Each prepareStatement call takes the current flag and clears it, so the first
                // query sees one row and every later query sees none.
                final boolean[] rows = {first[0]};
                first[0] = false;
                final ResultSet rs = (ResultSet) stub(ResultSet.class, new InvocationHandler() {
                    public Object invoke(Object p3, Method m3, Object[] a3) {
                        // next returns true at most once and false from then on, giving a result
                        // set of at most one row.
                        if (m3.getName().equals("next")) {
                            boolean more = rows[0];
                            rows[0] = false;
                            return Boolean.valueOf(more);
                        }
                        // Primitive getters must get a value of their own type, because a proxy
                        // returning null for a primitive result throws; getters of objects, such
                        // as getString, return null, like an SQL NULL column.
                        Class<?> t = m3.getReturnType();
                        if (t == boolean.class) {
                            return Boolean.FALSE;
                        }
                        if (t == int.class) {
                            return Integer.valueOf(0);
                        }
                        return t == long.class ? (Object) Long.valueOf(0) : null;
                    }
                });
                return stub(PreparedStatement.class, new InvocationHandler() {
                    public Object invoke(Object p4, Method m4, Object[] a4) {
                        // executeQuery returns this statement's result set; other calls, such as
                        // setting parameters, get false or null.
                        if (m4.getName().equals("executeQuery")) {
                            return rs;
                        }
                        return m4.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
            }
        });
    }

    @Test
    public void runWithoutReviewStatusIsRead() throws Exception {
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new DefaultPersistConfig());

        // The stubs ignore parameters, so the run id 4207 reaches the same all-null row as any
        // other id would.
        assertNull(USDFileDBIO.read(usgFileRowWithNulls(), 4207).getReviewStatus());
    }
}
