/*
 * Worker that repeatedly borrows and returns connections from the shared ConnectionPool singleton
 * with growing hold times, then adds itself to a shared Vector so a controlling thread can count
 * finished workers. The caller gives the upper delay bound, the number of rounds and the Vector.
 */
package org.renvivel.ohs.core.utilities;

import java.sql.Connection;
import java.util.Vector;

/**
 * Test thread that repeatedly acquires and releases pooled database
 * connections, then registers itself as finished.
 */
class SomeThread implements Runnable {
    private Vector finished_;
    /**
     * The defaults of maxIndex_ and loops_ are always replaced by the constructor; only incr_
     * keeps its value of 100 ms.
     */
    private int maxIndex_ = 2000;
    private int incr_ = 100;

    private int loops_ = 5;

    private String dbUrl = "jdbc:sybase:Tds:dbhost.example:55500/obrep2";
    private String user  = "ot";
    private String password = "<password>";

    protected SomeThread(int maxIndex, int loops, Vector finished) {
        this.maxIndex_ = maxIndex;
        this.loops_ = loops;
        this.finished_ = finished;
    }

    /**
     * Holds a connection for increasing delays until maxIndex_ is reached.
     */
    public void run() {
   	    // Per round, timeout grows by 100 ms from 100 until it reaches maxIndex_; with 2000 that
   	    // is 20 steps, each sleeping twice its timeout, or 42 s per round. A maxIndex_ of 250
   	    // stops after 100, 200 and 300.
   	    for (int k=0; k<loops_; k++) {
           for (int timeout=0; ; ) {
              timeout += incr_;
              Connection c = null;
              try {
                  // The thread sleeps before acquiring and again while holding the connection, so
                  // workers overlap and hold connections for different lengths of time.
                  Thread.sleep (timeout);
                  c = ConnectionPool.getPool().acquireConnection(dbUrl,user,password);
                  Thread.sleep (timeout);
              } catch (Exception e) { e.printStackTrace(); }
              finally {
                  // The finally block returns the connection even if the second sleep throws; the
                  // null check skips release when acquiring failed.
                  if (c!= null) ConnectionPool.getPool().releaseConnection(c);
              }
              if (timeout >= maxIndex_) break;
           }
        }
        
		// The Vector is shared by all workers; adding under its lock records completion once per
		// run.
		synchronized (finished_) {
           finished_.addElement(this);
        }
    }

  
}
