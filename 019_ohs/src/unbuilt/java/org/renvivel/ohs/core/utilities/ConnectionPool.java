package org.renvivel.ohs.core.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This implementation of ConnectionPool pools connections.
 * <p>
 * The physical connections themselves are pooled, so clients must release
 * every connection they acquire; otherwise the pool may be exhausted.
 */
public class ConnectionPool
{
   private static final String rcsid = "$Id: ConnectionPool.java,v 1.6 2005/03/01 10:53:29 jdoe Exp $";
   private static Logger stdlog_ = Logger.getLogger(ConnectionPool.class);

   /**
    *  Initialization properties
    */
   public static final String PoolSize = "conn.pool.size";
   public static final String Timeout = "conn.pool.timeout";
   public static final String ReopenAllowed = "conn.pool.reopen";

   /**
     * This static member variable determines the maximum number
     * of connections the pool will support.
     */
   protected static int MAX_CONNECTIONS = 20;

   /**
    * This is the number of milliseconds the reaper thread waits
    * between checks.
    */
   protected static long REAPER_SLEEPTIME = 5000; // 5 seconds

   /**
    * The number of milliseconds in a connection can remain idle.
    * If the time since last release is longer then this, then
    * the connection will be reaped (ie. closed and removed from
    * the pool). This prevents problems with connections which have
    * lost contact with the database server and become stale.
    */
   protected static long MAX_IDLE_LIFETIME = 60 * 1000; // 60 seconds

   /**
    * The number of milliseconds in which a connection can be used.
    * If the lifetime is longer then this, then
    * the connection will be reaped (ie. closed and removed from
    * the pool). This prevents problems with connections which have
    * lost contact with the database server and become stale.
    */
   protected static int MAX_LIFETIME = 10*60 * 1000; // 10 minutes
   protected static boolean reopenAllowed_ = true;

   /**
    * This is the vector which holds the pool elements
    */
   protected Vector pool_ = new Vector();

   /**
    * This is the only instance of this pool
    */
   private static ConnectionPool conPool_;

   /**
    * This stores the maximum allowed number of entries in pool
    */
   private int maxPoolSize_;

   /**
    * This is the reference to the background deamon thread which prunes
    * dead connections.
    */
   private Reaper reaper_;

   /**
    * This is the username and password passed in through run-time
    * parameters and used to log into the database.
    */
   private String userName_;
   private String password_;

   /**
    * Returns the max number of ms a connection can wait to be reaped
    */
   public static long getMaxIdleLifetime()
   {
      return MAX_IDLE_LIFETIME;
   }

   /**
    * Returns milliseconds looked upon by a reaper for stale connections
    */
   public static long getReaperSleepTime()
   {
      return REAPER_SLEEPTIME;
   }

   /**
    * This should be called before getPool() is called if you want to set
    * some init parameters. This is useful for servlets for example
    * @return true if the pool has not been create yet. If false is returned
    * then the init parameters won't be change anymore
    */
   public static synchronized boolean setInitProperties(Properties properties)
   {
      String value = properties.getProperty(PoolSize);
      if (value != null)
      {
         try
         {
            // An unparsable value leaves the previous limit in place; the info line below still
            // logs it.
            MAX_CONNECTIONS = Integer.parseInt(value);
         }
         catch (final NumberFormatException e)
         {
            e.printStackTrace();
         }
         stdlog_.info("MAX_CONNECTIONS set to: " + MAX_CONNECTIONS);
      }

      value = properties.getProperty(Timeout);
      if (value != null)
      {
         try
         {
            // Parsed as an int in milliseconds, e.g. "30000" gives a 30 second idle limit.
            MAX_IDLE_LIFETIME = Integer.parseInt(value);
         }
         catch (final NumberFormatException e)
         {
            e.printStackTrace();
         }
         stdlog_.info("MAX_IDLE_LIFETIME set to: " + MAX_IDLE_LIFETIME);
      }

      value = properties.getProperty(ReopenAllowed);
      if (value != null)
      {
         // Any value other than "T" or "t", including "true", disables reopening.
         if (value.equalsIgnoreCase("T"))
            reopenAllowed_ = true;
         else
            reopenAllowed_ = false;
         stdlog_.info("reopenAllowed_ set to: " + reopenAllowed_);
      }

      // Values are still stored when false is returned; MAX_IDLE_LIFETIME and reopenAllowed_ are
      // static and read by the existing pool and reaper.
      return (conPool_ == null);
   }

   /**
    * Constructs a new ConnectionPool
    */
   protected ConnectionPool(int maxPoolSize)
   {
      super();
      maxPoolSize_ = maxPoolSize;

      // No reaper runs when the idle timeout is zero or negative, so connections then live until
      // released closed.
      if(MAX_IDLE_LIFETIME > 0)
      {
         reaper_ = new Reaper(this, pool_);
         reaper_.start();
      }
      else
         reaper_ = null;

      stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
      stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
      stdlog_.debug("reopenAllowed_: " + reopenAllowed_);
   }

   /**
    * This method should be called to set user name
    * @param ident  db user name
    */
   public void setUserName(String ident)
   {
      userName_ = ident;
   }

   /**
    * This method should be called to set db password
    * @param text  db password
    */
   public void setPassword(String text)
   {
      password_ = text;
   }

   /**
    * This method is the only way that clients of this pool should get connections.
    * All clients should call this method when they need a connection and then
    * free it using a call to releaseConnection()
    *
    * @param url        JDBC url of the database
    * @param username   database username
    * @param password   database password
    * @return  valid connection
    * @exception SQLException  Couldn't open connection
    */
   public synchronized Connection acquireConnection(String url, String username, String password)
         throws SQLException
   {
      int i = -1, size;
      Element elmt = null;
      // Stored for later opens by openConnection(jdbcUrl), which falls back to these when user or
      // password is null.
      userName_ = username;
      setPassword(password);

      // database name is the part of the url after the last '/'
      final String dbaseName = url.substring(url.lastIndexOf('/') + 1, url.length());

      // Every branch either returns or waits; the loop rescans after each wake-up because another
      // waiter may have taken the released connection, or the reaper may have shrunk the pool.
      while (true)
      {
         //
         // 0 - Look for a pool connection to the correct database
         //
         size = pool_.size();
         for (i = 0; i < size; i++)
         {
            elmt = (Element) pool_.elementAt(i);
            if(!elmt.available)
               continue;
            // With reopening disabled the database name is ignored, so any free connection is
            // handed out whatever URL was requested; with reopening, the credentials must match.
            if(!reopenAllowed_ || (dbaseName.equals(elmt.dbaseName) && sameCredentials(elmt, username, password)))
            {
               elmt.available = false;
               stdlog_.debug("@@ acquireConnection: found " + i);
               return elmt.connection;
            }
         }

         //
         // 1 - Reuse a connection to the wrong database
         //
         if (reopenAllowed_)
          for (i = 0; i < size; i++)
          {
            elmt = (Element) pool_.elementAt(i);
            if(!elmt.available)
               continue;
            elmt.available = false;
            stdlog_.debug("@@ acquireConnection: found " + i);
            // Closes the connection and opens a new one to the requested URL; if the open fails
            // the element is dropped from the pool.
            try
            {
               reuseConnection(elmt, url, dbaseName);
            }
            catch (final SQLException e)
            {
               pool_.removeElement(elmt);
               notify();
               throw e;
            }
            return elmt.connection;
          }

         //
         // 2 - Create a new connection
         //
         if (pool_.size() < maxPoolSize_)
         {
            stdlog_.debug("@@ acquireConnection: adding conn " + pool_.size());
            elmt = new Element();
            elmt.available = false;
            elmt.creationTime = System.currentTimeMillis();
            // If opening throws, nothing is added to the pool and the exception reaches the
            // caller.
            elmt.connection = openConnection(url);
            elmt.dbaseName = dbaseName;
            elmt.userName = username;
            elmt.password = password;
            pool_.addElement(elmt);
            return elmt.connection;
         }

         //
         //    3 - Wait for a connection
         //
         try
         {
            stdlog_.debug("@@ acquireConnection: waiting");
            // Woken by the notify() in releaseConnection; an interrupt is only printed and the
            // loop keeps waiting, so this call never gives up on its own.
            wait(); // wait for a connection
         }
         catch (final InterruptedException e)
         {
            e.printStackTrace();
         }
         userName_ = username;
         setPassword(password);

      } // while(true)
   }

   /**
    * This method should be called in finally clauses to return connections
    * to the pool
    * @param conn
    */
   public synchronized void releaseConnection(Connection conn)
   {
      if (conn == null)
      {
         return;
      }

      for (int i = 0, size = pool_.size(); i < size; i++)
      {
         final Element elmt = (Element) pool_.elementAt(i);
         if (elmt.connection == conn)
         {
            boolean closed = false;
            try
            {
               if (elmt.connection.isClosed())
               {
                  closed = true;
               }
            }
            catch (final SQLException e)
            {  // if ever there is an SQL exception while checking,
               // consider it closed anyway
               closed = true;
            }
            if (closed)
            {
               // A closed connection is dropped rather than marked available, so it is never
               // handed out again.
               pool_.removeElementAt(i);
            }
            else
            {
               elmt.available = true;
               elmt.last_released = System.currentTimeMillis();
            }
            stdlog_.debug("@@ releaseConnection: releasing " + i);
            // Wakes one waiter even when the element was removed, since removal frees a slot for a
            // new connection under maxPoolSize_.
            notify();
            return;
         } // if
      } // for
      stdlog_.warn("@@ releaseConnection: NOT FOUND");
      // Passing a connection the pool did not hand out, or one already reaped, ends here.
      throw new IllegalArgumentException("internal error: unknown connection");

   }

   /**
    * releases all the connections, some of them possibly in use by other
    * threads...
    */
   public synchronized void releaseAllConnections()
   {
      // iterate over a copy: releasing a closed connection removes it from the pool
      for ( final Iterator it = new Vector(pool_).iterator(); it.hasNext(); )
      {
         final Element elmt = (Element) it.next();
         // Connections still used by other threads are marked available too, so they can be handed
         // out twice.
         releaseConnection(elmt.connection);
      }
   }

   /**
    * Reuse the specified connection, or just return it as is
    *
    * @exception SQLException  Couldn't open connection
    */
   protected void reuseConnection(Element elmt, String jdbcUrl, String dbName)
         throws SQLException
   {
      if(reopenAllowed_)
      {
         closeConnection(elmt.connection);
         elmt.connection = openConnection(jdbcUrl);
         elmt.dbaseName = dbName;
         elmt.userName = userName_;
         elmt.password = getPassword();
      }
   }

   /**
    * Opens a connection with the pool's user name and password.
    *
    * @exception SQLException  Couldn't open connection
    */
   protected Connection openConnection(String jdbcUrl)
         throws SQLException
   {
      return openConnection(jdbcUrl, null, null);
   }

   protected Connection openConnection(String jdbcUrl, String user, String password)
         throws SQLException
   {
     // A null user or password falls back to the values last set on the pool.
     if (user == null)
      user = userName_;
     if (password == null)
      password = getPassword();

     try
     {
      return DriverManager.getConnection(jdbcUrl, user, password);
     }
   catch (SQLException e)
   {
     // log the failing url and user before rethrowing
     stdlog_.error("url: "+jdbcUrl+" user: "+user);
     throw e;
   }
   }

   public Connection openExtraPoolConnection(String jdbcUrl, String user, String password)
         throws SQLException
   {
      return openConnection(jdbcUrl, user, password);
   }


   /**
    * This explicitly closes a connection. The connection should
    * now be considered invalid.
    *
    * @exception SQLException  Couldn't close connection
    */
   protected void closeConnection(Connection conn)
         throws SQLException
   {
      conn.close();
   }

   /**
    * This returns the only instance of this pool that can be created
    * @return the only instance of this pool
    */
   public synchronized static ConnectionPool getPool()
   {
      if (conPool_ == null)
      {
         // The pool size is read once here; later setInitProperties calls change MAX_CONNECTIONS
         // but not this instance's maxPoolSize_.
         conPool_ = new ConnectionPool(MAX_CONNECTIONS);
      }
      return conPool_;
   }

   public synchronized static void shutdown()
   {
      if (conPool_ != null)
      {
         if (conPool_.reaper_ != null)
         {
            conPool_.reaper_.shutdown();
         }
         // Only the singleton reference is cleared; open connections are not closed, and the next
         // getPool() builds a new pool.
         conPool_ = null;
      }
   }

   /**
    * This returns the database connection password as a string
    * @return the password
    */
   private String getPassword()
   {
      return password_;
   }

   private static boolean sameCredentials(Element elmt, String un, String pw)
   {
      boolean sameUser = (elmt.userName == null) ? (un == null) : elmt.userName.equals(un);
      boolean samePw = (elmt.password == null) ? (pw == null) : elmt.password.equals(pw);
      return sameUser && samePw;
   }

   /**
    * This represents a connection and whether or not it
    * is available to be handed out to clients. A vector
    * of elements is maintained internally by ConnectionPool.
    */
   protected static class Element
   {
      public Connection connection;
      public boolean available;
      public long last_released;
      public long creationTime;
      public String dbaseName;
      public String userName;
      public String password;

      public String toString()
      {
         return "Element[dbaseName=" + dbaseName + ",available=" + available + ",last_released=" + last_released + ",creationTime=" + creationTime + "]";
      }
   }

   /**
    * This inner class is used to clean up stale connections
    */
   private static class Reaper extends Thread
   {
      private ConnectionPool pool_;
      private Vector poolVec_;
      private boolean finished_;

      public Reaper(ConnectionPool pool, Vector vec)
      {
        super("ConnectionPool - Dead Connection Reaper");
        finished_ = false;
        pool_ = pool;
        poolVec_ = vec;
        setDaemon(true);
      }

      /**
    	   * called by pool only
    	   */
      public void shutdown()
      {
         // The flag is only read between sleeps, so shutdown may block up to REAPER_SLEEPTIME plus
         // one pruning pass before run() sends notifyAll.
         finished_ = true;
         synchronized (this)
         {
            try
            {
               // Waits for the notifyAll at the end of run(); if run() has already ended, nothing
               // is left to wake this call.
               wait();
            }
            catch (InterruptedException e)
            {}
         }
      }

      /**
    	   * This is the thread implementation. This will only exit when
    	   * shutdown() has been called.
    	   */
      public void run()
      {
         Element elmt = null;
         while (! finished_)
         {
            long now = System.currentTimeMillis();

            //
            //    Remove stale connections
            //
            synchronized (pool_)
            { // have to synchronize here!
               // Walks backwards so that removeElementAt does not shift the elements still to be
               // visited.
               for (int i = poolVec_.size() - 1; i >= 0; i--)
               {
                  elmt = (Element) poolVec_.elementAt(i);
                  // Connections in use are never reaped, however old.
                  if (!elmt.available)
                  {
                     continue;
                  }
                  // An element is reaped when idle past MAX_IDLE_LIFETIME since its last release,
                  // or older than MAX_LIFETIME since creation; with the defaults an available
                  // connection idle 61 seconds, or created 11 minutes ago, goes.
                  if (((elmt.last_released + MAX_IDLE_LIFETIME) < now) || ((elmt.creationTime + MAX_LIFETIME) < now))
                  {
                     stdlog_.debug("@@ reaper: last release " + elmt.last_released);
                     poolVec_.removeElementAt(i);
                     forciblyCloseConnection(elmt);
                  }
               }
            }

            //
            //    Wait before looking for stale connections
            //
            try
            {
               Thread.sleep(REAPER_SLEEPTIME);
            }
            catch (final InterruptedException e)
            {}
         }
         // notify other thread that we are done (called by shutdown)
         synchronized (this)
         {
            notifyAll();
         }
      }

      public void forciblyCloseConnection(Element elmt)
      {
         stdlog_.debug("@@ reaper: closing " + elmt);
         try
         {
            pool_.closeConnection(elmt.connection);
            // Cleared only after a successful close; the element has already been removed from the
            // vector either way.
            elmt.connection = null;
         }
         catch (SQLException e)
         {
            e.printStackTrace();
         }
      }

   } /* Reaper class */

   /* Static initializer */
   static
   {
      Properties sysProps = System.getProperties();
      // Prepends the Sybase driver to any drivers already listed in jdbc.drivers, colon-separated
      // as DriverManager expects; this only takes effect if it runs before DriverManager first
      // loads its drivers.
      StringBuffer propText = new StringBuffer("com.sybase.jdbc2.jdbc.SybDriver");
      String drivers = sysProps.getProperty("jdbc.drivers");
      if (drivers != null)
      {
         propText.append(":" + drivers);
      }
      sysProps.put("jdbc.drivers", propText.toString());
   }

} /* ConnectionPool class */
