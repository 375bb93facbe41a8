/*
 * Checks that the storage manager keeps no rows when a handler throws after running one of its
 * statements, on both the write path and the update path. It also checks that a multi-object store
 * of plain objects runs to completion. Each test builds an anonymous DbaseMgr whose registry holds
 * a single test handler and whose connection hooks always return one in-memory H2 connection, so
 * the test can count rows on that same connection afterwards. Where a call needs the global
 * Config, it is swapped for a default one and put back in a finally block.
 */
package org.renvivel.ohs.dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;
import org.renvivel.ohs.persistence.StorageManager.MultiObjSpec;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;

/**
 * A write whose handler fails part way, after one of its statements has run.
 */
public class DbaseStorageMgrTest {

    /** Inserts one row, then fails with a runtime error before the object is complete. */
    static class HalfWritingHandler extends DbaseIOHandler {
        public Class getManagedClass() { return Object.class; }
        public UnpackedStorableObject read(Statement stmt, long id) { return null; }
        public void delete(Statement stmt, long id) { }
        public void update(Statement stmt, long id, UnpackedStorableObject obj) { }
        public void write(Statement stmt, long id, UnpackedStorableObject obj) throws SQLException {
            // This insert runs before the throw, so a row exists unless the manager undoes the
            // statement; the row count at the end of each test tells which happened.
            stmt.executeUpdate("INSERT INTO half_written VALUES (" + id + ")");
            throw new IllegalStateException("handler failed");
        }
        /**
         * The object-based update path does the same insert and throw, so the update test fails at
         * the same point as the write test.
         */
        protected void update(Statement stmt, StorableObject obj) throws SQLException {
            stmt.executeUpdate("INSERT INTO half_written VALUES (" + obj.getId() + ")");
            throw new IllegalStateException("handler failed");
        }
    }

    /** Writes nothing; the stored objects are neither calibration nor observation blocks. */
    static class QuietHandler extends DbaseIOHandler {
        public Class getManagedClass() { return Object.class; }
        public UnpackedStorableObject read(Statement stmt, long id) { return null; }
        public void delete(Statement stmt, long id) { }
        public void update(Statement stmt, long id, UnpackedStorableObject obj) { }
        public void write(Statement stmt, long id, UnpackedStorableObject obj) { }
    }

    /** The object handed to the write; only its presence matters. */
    static class Item implements StorableObject {
        public void addPropertyChangeListener(PropertyChangeListener l) { }
        public void removePropertyChangeListener(PropertyChangeListener l) { }
        /**
         * Matches the id 4207 passed to the write, so both paths insert the same value.
         */
        public long getId() { return 4207; }
        public String getName() { return "item"; }
        public void setId(long id) { }
        public void setName(String name) { }
    }

    @Test
    public void aWriteWhoseHandlerFailsHalfwayStoresNothing() throws Exception {
        // Each test uses its own in-memory database name, so a table created here cannot clash
        // with another test's while this connection stays open.
        final Connection con = DriverManager.getConnection("jdbc:h2:mem:dbaseStorageMgrTest");
        con.createStatement().execute("CREATE TABLE half_written (id INT)");
        DbaseStorageMgr mgr = new DbaseMgr() {
            protected void createRegistry() {
                registry_ = new HandlerRegistry() {
                    protected void initialiseRegistry() { register(new HalfWritingHandler()); }
                };
            }
            // Every acquire returns the one connection and release does nothing, so the connection
            // is still open for the row count after the call.
            protected Connection acquireConnection() { return con; }
            protected void releaseConnection(Connection conn) { }
        };
        // Kept so the global configuration can be restored whether the write throws or not.
        Config saved = Config.getCfg();
        Config.setCfg(new DefaultPersistConfig());
        try {
            // Object.class is the class both handlers report from getManagedClass.
            mgr.write(null, 4207, Object.class, new UnpackedStorableObject(new Item()));
            // Reached only if write returns normally; any exception other than
            // IllegalStateException is not caught and also fails the test.
            fail("the handler's failure was not passed on");
        } catch (IllegalStateException expected) {
        } finally {
            Config.setCfg(saved);
        }
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM half_written");
        rs.next();
        // Zero means the insert made before the failure was not kept.
        assertEquals(0, rs.getInt(1));
        con.close();
    }

    @Test
    public void anUpdateWhoseHandlerFailsHalfwayStoresNothing() throws Exception {
        final Connection con = DriverManager.getConnection("jdbc:h2:mem:dbaseStorageMgrUpdateTest");
        con.createStatement().execute("CREATE TABLE half_written (id INT)");
        DbaseStorageMgr mgr = new DbaseMgr() {
            protected void createRegistry() {
                registry_ = new HandlerRegistry() {
                    protected void initialiseRegistry() { register(new HalfWritingHandler()); }
                };
            }
            protected Connection acquireConnection() { return con; }
            protected void releaseConnection(Connection conn) { }
        };
        // Unlike the write test, this one leaves Config as it is.
        try {
            mgr.update(new Item(), Object.class);
            fail("the handler's failure was not passed on");
        } catch (IllegalStateException expected) {
        }
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM half_written");
        rs.next();
        assertEquals(0, rs.getInt(1));
        con.close();
    }

    @Test
    public void aMultiStoreWithoutBlocksCompletes() throws Exception {
        final Connection con = DriverManager.getConnection("jdbc:h2:mem:dbaseStorageMgrMultiTest");
        DbaseStorageMgr mgr = new DbaseMgr() {
            protected void createRegistry() {
                registry_ = new HandlerRegistry() {
                    protected void initialiseRegistry() { register(new QuietHandler()); }
                };
            }
            protected Connection acquireConnection() { return con; }
            protected void releaseConnection(Connection conn) { }
        };
        // A single spec for a new object handled by QuietHandler; the test passes if multiStore
        // returns without throwing.
        MultiObjSpec spec = new MultiObjSpec();
        spec.obj = new UnpackedStorableObject(new Item());
        spec.setCls(Object.class);
        spec.setNew(true);
        Config saved = Config.getCfg();
        Config.setCfg(new DefaultPersistConfig());
        try {
            mgr.multiStore(new MultiObjSpec[] {spec});
        } finally {
            Config.setCfg(saved);
            // Closed here because no row check follows.
            con.close();
        }
    }
}
