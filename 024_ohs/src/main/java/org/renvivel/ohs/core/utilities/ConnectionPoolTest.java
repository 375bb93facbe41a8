/*
 * Exercises the static ConnectionPool under concurrent use with two different property sets. Each
 * test calls shutdown, installs its properties through setInitProperties and asserts that the call
 * returned true. launchAndWait then starts five worker threads that share one result vector, and
 * polls until all five have added an entry. Because the pool is shared state, each test calls
 * shutdown before it supplies new properties.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Properties;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Driver for testing the ConnectionPool class
 *
 */
public class ConnectionPoolTest extends TestCase {
    public ConnectionPoolTest(String name) {
        super(name);
    }

    /**
     * Returns a test suite containing all the tests defined in this class
     *
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(ConnectionPoolTest.class));
        return suite;
    }

    /**
     * Runs all the tests defined in this class.
     *
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(ConnectionPoolTest.class));
    }


    public void testP2PPStyleConnectionPool(){
      ConnectionPool.shutdown();
      Properties props = new Properties();
      // This gives the pool three connections, fewer than the five worker threads that
      // launchAndWait starts.
      props.put( "conn.pool.size", "3" );
      props.put( "conn.pool.reopen", "T" );
      Assert.assertTrue("Connection pool already in use",
                        ConnectionPool.setInitProperties(props));
      launchAndWait();
    }

    public void testOTStyleConnectionPool(){
      ConnectionPool.shutdown();
      Properties props2 = new Properties();
      // This gives the pool a single connection, with timeout "0" and reopen "F", for all five
      // threads.
      props2.put( "conn.pool.size", "1" );
      props2.put( "conn.pool.timeout", "0" );
      props2.put( "conn.pool.reopen", "F" );
      Assert.assertTrue("Connection pool already in use",
                        ConnectionPool.setInitProperties(props2));
      launchAndWait();
    }

    /**
     * Starts several worker threads and waits until all of them
     * have reported a result.
     */
    private void launchAndWait(){
      int numThreads = 5;
      boolean waitLonger = true;
      Vector threadResults = new Vector();
      int i;

      for(i=0;i<numThreads;i++){
        // Every thread gets the same threadResults vector, and the wait loop below counts its
        // entries to tell when the threads have finished.
        SomeThread st = new SomeThread(500,4,threadResults);
        Thread t = new Thread(st);
        try{ t.start(); }catch(Exception e){ e.printStackTrace(); }
        // The 100 ms pause between starts staggers the threads so they do not all begin at once.
        try{ Thread.sleep(100); }catch(Exception e){}
      }

      i = 0;
      int timeoutbuffer = 0;
      do {
        try{ Thread.sleep(100); }catch(Exception e){ e.printStackTrace(); }
        // The size is read while holding the vector's lock, and waitLonger becomes false only when
        // the count equals numThreads.
        synchronized(threadResults){
          if (threadResults.size() == numThreads) waitLonger = false;
        }
        if (timeoutbuffer != 10 && waitLonger) timeoutbuffer++;
        else timeoutbuffer = 0;
      }while (waitLonger);
    }
} // class ConnectionPoolTest
