/*
 * Stress-tests ConnectionPool by subclassing it as TestPool, which hands out numbered
 * DummyConnection objects in place of database connections. testExperimentally starts
 * NUM_TEST_THREADS DriverThread instances. Each repeatedly acquires a connection, holds it for a
 * random delay and releases it, while a shared Hashtable maps every held connection id to its
 * holder. A connection found already mapped to another thread is reported through recordError into
 * errors_. After all threads join, the test polls until the pool is empty or a time budget runs
 * out, then asserts a zero pool size and no recorded errors.
 */
package org.renvivel.ohs.core.utilities;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executor;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test the pool with dummy connections acquired and released
 * concurrently by many threads.
 */
public class DriverConnectionPool extends TestCase {

    /**
     * Upper bound, exclusive, of each hold, so a hold lasts 0 to 149 ms.
     */
    public static final int MAX_SLEEP_TIME = 150;	// Millisecs
    /**
     * The loop starts at 1, so each thread runs 99 cycles, which makes 9900 cycles across 100
     * threads.
     */
    public static final int THREAD_MAX_ITERATIONS = 100;
    public static final int NUM_TEST_THREADS = 100;
    /**
     * Passed to the ConnectionPool constructor.
     */
    public static final int MAX_POOL_SIZE = 10;

    // Debug verbosity: messages with a level up to this value
    // are printed to stderr.
    private static int verbosity_ = 2;	// For debugging.
    /**
     * Collects allocation errors from all threads; an empty string at the end means no connection
     * was handed out twice.
     */
    private StringBuffer errors_ = new StringBuffer();
    
    /**
     * A test pool class that only creates and releases dummy
     * connections, logging what it does.
     */
    private static class TestPool extends ConnectionPool {

        /**
         * Pre-incremented in openConnection, so ids start at 1. Each newly opened connection gets
         * a new id, while a reused one keeps its id.
         */
        private int conId = 0;
        
        protected TestPool() {
            super(MAX_POOL_SIZE);
        }
        public int getPoolSize() {
            return pool_.size();
        }
        /**
         * Only logs, and leaves the reused connection unchanged.
         */
        protected void reuseConnection(Element e, String url, String user)
            	throws SQLException {
            
            debug(3, "Reusing element = " + e);
            debug(3, "  for dbase " + user);
        }
        protected Connection openConnection(String url) throws SQLException {

            DummyConnection con = new DummyConnection(++conId);
            debug(3, "@ new " + url + " connection created: " + conId);
            return con;
        }
        /**
         * The cast relies on every connection passed here having come from openConnection; nothing
         * is actually closed.
         */
        protected void closeConnection(Connection con) throws SQLException {
            debug(3, "@ connection released: " + ((DummyConnection)con).id_);
        }
    }

    /**
     * Connection that does nothing but carry an id, so that a connection
     * handed out to two threads at once can be detected.
     */
    private static class DummyConnection implements Connection {
        /**
         * Boxed so it can serve as the Hashtable key; Integer keys compare by value.
         */
        public Integer id_;
        
        public DummyConnection(int id) {
            id_ = new Integer(id);
        }
        /**
         * Every JDBC operation is a stub that returns null, false, zero or a fixed constant,
         * because the test depends only on the connection's id.
         */
        public Statement createStatement() throws SQLException {
            return null;
        }
        public PreparedStatement prepareStatement(String arg1) throws SQLException {
            return null;
        }
        public CallableStatement prepareCall(String arg1) throws SQLException {
            return null;
        }
        public String nativeSQL(String arg1) throws SQLException {
            return null;
        }
        public void setAutoCommit(boolean arg1) throws SQLException {
        }
        public boolean getAutoCommit() throws SQLException {
            return true;
        }
        public void commit() throws SQLException {
        }
        public void rollback() throws SQLException {
        }
        public void close() throws SQLException {
        }
        public boolean isClosed() throws SQLException {
            // Always reports the connection as open, while isValid always reports false.
            return false;
        }
        public DatabaseMetaData getMetaData() throws SQLException {
            return null;
        }
        public void setReadOnly(boolean arg1) throws SQLException {
        }
        public boolean isReadOnly() throws SQLException {
            return true;
        }
        public void setCatalog(String arg1) throws SQLException {
        }
        public String getCatalog() throws SQLException {
            return null;
        }
        public void setTransactionIsolation(int arg1) throws SQLException {
        }
        public int getTransactionIsolation() throws SQLException {
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        public SQLWarning getWarnings() throws SQLException {
            return null;
        }
        public void clearWarnings() throws SQLException {
        }
        public Statement createStatement(int arg1, int arg2) {
            return null;
        }
        public PreparedStatement prepareStatement(String arg1, int arg2,
                                                  int arg3) {
            return null;
        }
        public CallableStatement prepareCall(String arg1, int arg2, int arg3) {
            return null;
        }
        public Map getTypeMap() {
            return null;
        }
        public void setTypeMap(Map arg1) {
        }
		public Statement createStatement(int arg0, int arg1, int arg2)
				throws SQLException {
			return null;
		}
		public int getHoldability() throws SQLException {
			return 0;
		}
		public CallableStatement prepareCall(String arg0, int arg1,
				int arg2, int arg3) throws SQLException {
			return null;
		}
		public PreparedStatement prepareStatement(String arg0, int arg1)
				throws SQLException {
			return null;
		}
		public PreparedStatement prepareStatement(String arg0, int[] arg1)
				throws SQLException {
			return null;
		}
		public PreparedStatement prepareStatement(String arg0, int arg1,
				int arg2, int arg3) throws SQLException {
			return null;
		}
		public PreparedStatement prepareStatement(String arg0, String[] arg1)
				throws SQLException {
			return null;
		}
		public void releaseSavepoint(Savepoint arg0) throws SQLException {
		}
		public void rollback(Savepoint arg0) throws SQLException {
		}
		public void setHoldability(int arg0) throws SQLException {
		}
		public Savepoint setSavepoint() throws SQLException {
			return null;
		}
		public Savepoint setSavepoint(String arg0) throws SQLException {
			return null;
		}
		public Clob createClob() throws SQLException {
			return null;
		}
		public Blob createBlob() throws SQLException {
			return null;
		}
		public NClob createNClob() throws SQLException {
			return null;
		}
		public SQLXML createSQLXML() throws SQLException {
			return null;
		}
		public boolean isValid(int arg0) throws SQLException {
			return false;
		}
		public void setClientInfo(String arg0, String arg1)
				throws SQLClientInfoException {
			
		}
		public void setClientInfo(Properties arg0)
				throws SQLClientInfoException {
			
		}
		public String getClientInfo(String arg0) throws SQLException {
			return null;
		}
		public Properties getClientInfo() throws SQLException {
			return null;
		}
		public Array createArrayOf(String arg0, Object[] arg1)
				throws SQLException {
			return null;
		}
		public Struct createStruct(String arg0, Object[] arg1)
				throws SQLException {
			return null;
		}
		public boolean isWrapperFor(Class<?> arg0) throws SQLException {
			return false;
		}
		public <T> T unwrap(Class<T> arg0) throws SQLException {
			return null;
		}

		public void setSchema(String schema) {

		}

		public String getSchema() {
			return null;
		}

		public void abort(Executor executor) {
			
		}

		public void setNetworkTimeout(Executor executor, int milliseconds) {
			
		}

		public int getNetworkTimeout() {
			return 0;
		}

    }
    
    /**
     * The test driver acquires connections from the pool and "uses"
     * them -- sleeps for a random time interval. While a connection is
     * held, the table of allocated connections maps its id to the owning
     * thread, so that a connection handed out twice is recorded as an error.
     */
    private static class DriverThread extends Thread {

        private TestPool  pool_;
        private int threadNum_;
        /**
         * Shared by all threads: connection id mapped to the thread currently holding it.
         */
        private Hashtable allocated_;
        /**
         * Back reference used to report errors into the shared errors_ buffer.
         */
        private DriverConnectionPool testCase_;
        
        public DriverThread(TestPool pool,
                              DriverConnectionPool testCase, 
                              Hashtable allocatedElems,
                              int num) {
            
            pool_ = pool;
            testCase_ = testCase;
            allocated_ = allocatedElems;
            threadNum_ = num;
            // Numbered names make stack traces printed by the threads identifiable.
            setName("TestDriver-" + threadNum_);
        }
        
        public void run() {
            
		    // Each thread has its own Random, so sleep lengths differ between threads.
		    Random r = new Random();
            
            for (int i=1; i<THREAD_MAX_ITERATIONS; i++) {

                try {
                    DummyConnection elem = (DummyConnection)
                            pool_.acquireConnection("http://db.example",
                                    "SomeUser", "SomePass");
                    // The previous owner is read before this thread claims the id. A non-null
                    // owner means another thread has not yet removed its entry, so it still holds
                    // the connection.
                    DriverThread owner = 
                        (DriverThread)allocated_.get(elem.id_);
                    allocated_.put(elem.id_, this);
                    if (owner != null) {
                        testCase_.recordError("Already owned by " +
                            owner.threadNum_ + " but acquired by " 
                            + threadNum_
                            );
                    }
                    debug(3, "acquired: " + elem.id_);
                    
                    // The remainder of a negative int is negative (-149 to 0), so abs brings it
                    // into 0 to 149 ms.
                    Thread.sleep(Math.abs(r.nextInt() % MAX_SLEEP_TIME));
                    // The entry is removed before release. If it were removed after, another
                    // thread could acquire the connection and register itself first, and this
                    // remove would erase that thread's entry and hide a later double allocation.
                    allocated_.remove(elem.id_);
                    pool_.releaseConnection(elem);
                    debug(3, "released: " + elem.id_);

                    // Prints progress at cycles 20, 40, 60 and 80.
                    if (i%20 == 0) {
                        debug(2, "Thread " + threadNum_ + " acquired/released " + i + " connections.");
                    }
                    
                } catch (Exception ex) {
                    // Any exception is printed and the loop moves on to the next cycle; it is not
                    // recorded in errors_.
                    ex.printStackTrace();
                }
            }
            debug(2, "\tThread " + threadNum_ + " exiting.");
        }
       
    }
    
    /**
     * Constructor
     */
    public DriverConnectionPool(String name) {
        
        super(name);   
    }
    /**
     * suite
     */
    public static TestSuite suite() {
    
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(
            DriverConnectionPool.class)
        );
    
        return suite;
    }

    public void testExperimentally() {
        
        // One pool is shared by every driver thread.
        TestPool  pool = new TestPool();
        Thread[] testThreads = new Thread[NUM_TEST_THREADS]; 
        Hashtable allocated = new Hashtable();
        int i;

        // Start the test threads to extract and release connections
        // to and from the pool.
        for (i=0; i<testThreads.length; i++) {
            // All threads get the same allocation table and this test case as the error sink.
            testThreads[i] = new DriverThread(pool,
                    				this, allocated, i);
            testThreads[i].start();
        }

        // Wait for all test threads to complete.
        for (i=0; i<testThreads.length; i++) {
            try {
                // An interrupted join is printed and the loop goes on to join the next thread.
                testThreads[i].join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // Wait for the pool connections to be deleted.
        debug(1, "Waiting for connections to be closed");
        try {
            // The budget is treated as milliseconds, because each one-second sleep subtracts 1000.
            // For example, an idle lifetime of 60000 plus 2 × 15000 gives 90000, which is up to 90
            // checks.
            long timeToWait = pool.getMaxIdleLifetime() + 
            	(2 * pool.getReaperSleepTime());
            
            while (timeToWait > 0) {
                Thread.sleep(1000);
                // Stops waiting as soon as the pool is empty.
                if (pool.getPoolSize() == 0) break;
                timeToWait -= 1000;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        debug(1, "Finished waiting.");

        // Fails if any connection is still pooled once the budget is used up.
        assertEquals("pool size not zero", 0, pool.getPoolSize());
        // Compared with "", so any recorded double allocation fails the test and shows all error
        // lines.
        assertEquals("Allocation errors detected", "", errors_.toString());
        debug(1, "Exiting...");
    }
    
    /**
     * Synchronized so that one thread's message and its newline stay together in the buffer.
     */
    public synchronized void recordError(String error) {
        errors_.append(error);
        errors_.append("\n");
    }

    /**
     * Static so that the nested static classes can log without a test instance.
     */
    public static void debug(int level, String st) {
        
        if (level <= verbosity_) {
            System.err.println("@@ " + st);
        }
    }
    
    /**
     * main method
     */
    public static void main(java.lang.String[] args) {
    
        // Runs this class's tests in the JUnit text runner.
        junit.textui.TestRunner.run(new TestSuite( 
            DriverConnectionPool.class)
        );
    } 

}
