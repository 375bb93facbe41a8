/*
 * Keeps a process-wide pool of JDBC connections, at most 20, keyed by the database name taken from
 * the URL and by the user and password. acquireConnection hands out an idle connection with a
 * matching name and credentials, or else reopens any other idle one, or else opens a new one, or
 * else waits for releaseConnection to notify it. A daemon Reaper thread locks the same pool object
 * every five seconds and closes idle connections that have been idle too long or are too old. The
 * acquire, release and reaper steps all run under the pool's monitor, and that shared lock
 * protects the element vector and its flags.
 */
package org.renvivel.ohs.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class ConnectionPool
{
	public static final int MAX_CONNECTIONS = 20;
	public static final long REAPER_SLEEPTIME = 5000L;
	public static final long MAX_IDLE_LIFETIME = 60000L;
	public static final int MAX_LIFETIME = 600000;

	/**
	 * Both pool references given to this thread are the same ConnectionPool, so synchronizing on
	 * pool_ excludes acquireConnection and releaseConnection.
	 */
	private static class Reaper extends Thread
	{

		private ConnectionPool owner;
		private ConnectionPool pool_;
		private Vector poolVec_;
		private boolean finished_;

		/**
		 * Blocks until run leaves its loop, which can take up to one sleep period of five seconds.
		 */
		public void shutdown()
		{
			finished_ = true;
			synchronized(this)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e) {}
			}
		}

		public void run()
		{
			Object o = null;
			while(!finished_)
			{
				long now = System.currentTimeMillis();
				synchronized(pool_)
				{
					// Walks backwards so that removing element i does not shift the elements still
					// to be checked.
					for(int i = poolVec_.size() - 1; i >= 0; i--)
					{
						Element e = (Element)poolVec_.elementAt(i);
						if(!e.available)
							continue;
						// A connection that is idle and was released more than 60 s ago, or was
						// created more than 600 s ago, is removed and closed, whichever limit it
						// hits first.
						boolean tooOld = e.last_released + 60000L < now;
						boolean tooBig = e.creationTime + 600000L < now;
						if(!tooOld && !tooBig)
							continue;
						poolVec_.removeElementAt(i);
						forciblyCloseConnection(e);
					}

				}
				try
				{
					sleep(5000L);
				}
				catch (InterruptedException e) {}
			}
			// Wakes the thread waiting in shutdown.
			synchronized(this)
			{
				notifyAll();
			}
		}

		public void forciblyCloseConnection(Element e)
		{
			try
			{
				owner.closeConnection(e.connection);
				e.connection = null;
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
		}

		public Reaper(ConnectionPool owner, ConnectionPool pool, Vector poolv)
		{
			super("ConnectionPool - Dead Connection Reaper");
			this.owner = null;
			this.owner = owner;
			finished_ = false;
			pool_ = pool;
			poolVec_ = poolv;
			setDaemon(true);
		}
	}

	protected static class Element
	{

		public String dbaseName;
		public String userName;
		public String password;
		public boolean available;
		public Connection connection;
		public long last_released;
		public long creationTime;

		public String toString()
		{
			StringBuffer buff = new StringBuffer(100);
			buff.append("Element[");
			buff.append("dbaseName=");
			buff.append(dbaseName);
			buff.append(",available=");
			buff.append(available);
			buff.append(",last_released=");
			buff.append(last_released);
			buff.append(",creationTime=");
			buff.append(creationTime);
			buff.append("]");
			return buff.toString();
		}

		public Element()
		{
			dbaseName = null;
			available = false;
			connection = null;
			last_released = 0L;
			creationTime = 0L;
		}
	}

	protected Vector pool_;
	private static ConnectionPool conPool_;
	private int maxPoolSize_;
	private Reaper reaper_;
	private String userName_;
	private String password_;
	protected static final boolean debugging_ = false;

	protected ConnectionPool(int maxPoolSize)
	{
		pool_ = new Vector();
		maxPoolSize_ = maxPoolSize;
		reaper_ = new Reaper(this, this, pool_);
		reaper_.start();
	}

	/**
	 * The credentials are kept in fields because openConnection and reuseConnection read them from
	 * there rather than from parameters.
	 */
	public synchronized Connection acquireConnection(String dbaseURL, String userName, String password)
	throws SQLException
	{
		Object o = null;
		userName_ = userName;
		password_ = password;
		// The pool key is the tail of the URL after the last separator character passed to
		// lastIndexOf.
		String dbaseName = dbaseURL.substring(dbaseURL.lastIndexOf(47) + 1, dbaseURL.length());
		do
		{
			int n = pool_.size();
			for(int i = 0; i < n; i++)
			{
				Element e = (Element)pool_.elementAt(i);
				if(e.available && dbaseName.equals(e.dbaseName) && sameCredentials(e, userName, password))
				{
					e.available = false;
					return e.connection;
				}
			}

			for(int i = 0; i < n; i++)
			{
				Element e = (Element)pool_.elementAt(i);
				if(e.available)
				{
					e.available = false;
					try
					{
						// On failure the element is dropped and one waiter is woken, since the
						// pool now has room for a new connection.
						reuseConnection(e, dbaseURL, dbaseName);
					}
					catch (SQLException ex)
					{
						pool_.removeElement(e);
						notify();
						throw ex;
					}
					return e.connection;
				}
			}

			if(pool_.size() < maxPoolSize_)
			{
				Element e = new Element();
				e.available = false;
				e.creationTime = System.currentTimeMillis();
				// If opening throws, nothing has been added yet, so the pool size is unchanged.
				e.connection = openConnection(dbaseURL);
				e.dbaseName = dbaseName;
				e.userName = userName;
				e.password = password;
				pool_.addElement(e);
				return e.connection;
			}
			try
			{
				// Releases the monitor until releaseConnection or a failed reuse calls notify.
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Another caller may have overwritten the shared credential fields during the wait, so
			// they are restored before retrying.
			userName_ = userName;
			password_ = password;
		} while(true);
	}

	public synchronized void releaseConnection(Connection con)
	{
		if(con == null)
		{
			return;
		}
		int n = pool_.size();
		for(int i = 0; i < n; i++)
		{
			Element e = (Element)pool_.elementAt(i);
			if(e.connection != con)
				continue;
			e.available = true;
			e.last_released = System.currentTimeMillis();
			notify();
			return;
		}

		throw new IllegalArgumentException("internal error: unknown connection");
	}

	/**
	 * Closes and reopens in place, picking up the credentials last stored by acquireConnection, so
	 * it must run under the pool lock.
	 */
	protected void reuseConnection(Element e, String dbaseURL, String dbaseName)
	throws SQLException
	{
		closeConnection(e.connection);
		e.connection = openConnection(dbaseURL);
		e.dbaseName = dbaseName;
		e.userName = userName_;
		e.password = password_;
	}

	/**
	 * Two nulls count as equal, and a null compared with a value does not.
	 */
	private static boolean sameCredentials(Element e, String un, String pw)
	{
		boolean sameUser = (e.userName == null) ? (un == null) : e.userName.equals(un);
		boolean samePw = (e.password == null) ? (pw == null) : e.password.equals(pw);
		return sameUser && samePw;
	}

	protected Connection openConnection(String dbaseURL)
	throws SQLException
	{
		Connection c = DriverManager.getConnection(dbaseURL, userName_, password_);
		return c;
	}

	protected void closeConnection(Connection con)
	throws SQLException
	{
		con.close();
	}

	public static synchronized ConnectionPool getPool()
	{
		if(conPool_ == null)
			conPool_ = new ConnectionPool(20);
		return conPool_;
	}

	public static synchronized void shutdown()
	{
		if(conPool_ != null)
		{
			conPool_.reaper_.shutdown();
			conPool_ = null;
		}
	}

	/**
	 * Prefixes any existing jdbc.drivers value with a colon, for example "a.B" becomes ":a.B".
	 */
	static
	{
		Properties props = System.getProperties();
		StringBuffer drivers_prepend = new StringBuffer("");
		String drivers = props.getProperty("jdbc.drivers");
		if(drivers != null)
			drivers_prepend.append((new StringBuffer(":")).append(drivers).toString());
		props.put("jdbc.drivers", drivers_prepend.toString());
	}
}
