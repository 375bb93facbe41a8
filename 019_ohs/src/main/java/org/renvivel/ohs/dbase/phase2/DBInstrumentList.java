/*
 * Extends the inherited instrument lookup with a database fallback. When the parent list has no
 * instrument for a name and time, getInstrument downloads the instrument package into a local
 * cache directory over an extra pool connection. It then reloads the shared instrument list and
 * asks the reloaded singleton again. Without a non-empty cache directory, nothing is downloaded
 * and a missing instrument yields null.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * Instrument list that downloads missing instrument packages
 * from the database into a local cache directory.
 */
public class DBInstrumentList 
extends InstrumentList
{
	private static Category stdlog_ = Category.getInstance(DBInstrumentList.class);
	private String ipCacheDir_;
	private String dbUserName_;
	private String dbPassword_;

	/**
	 * @return org.renvivel.ohs.instruments.Instrument
	 */
	public Instrument getInstrument(String instrName, float mjd)
	{
		Instrument ip= super.getInstrument(instrName,mjd);
		if (ip==null) {
			stdlog_.debug("Download in DBInstrumentList.getInstrument().");
			// A negative time is clamped to 0 only for the download; the lookup below keeps the
			// caller's value, so mjd -3.5 downloads with 0.0 but searches with -3.5.
			final float validMjd= mjd<0 ? 0.0F : mjd;
			boolean ipOk= downloadInstrumentPackage(instrName,validMjd);
			if (ipOk){
				try{
					// Reloading lets the new list see the freshly cached package; if the reload
					// throws, the lookup below still runs against whatever list getInstance
					// returns.
					InstrumentList.reloadInstrumentList();
				}
				catch (InstrumentException ie){                
				}
				ip= InstrumentList.getInstance().getInstrument(instrName,mjd);
			}
		}
		stdlog_.debug("Exit DBInstrumentList.getInstrument().");
		return ip;
	}

	/**
	 * @param instrName  instrument name
	 * @param mjd        time
	 * @return boolean
	 */
	final private boolean downloadInstrumentPackage(final String instrName,final float mjd)
	{
		boolean ipOk= false;
		// A null cache directory disables downloads, so false is returned without touching the
		// database.
		if (ipCacheDir_!=null){
			Connection dbConn= null;
			try {
				final Config cfg = Config.getCfg();
				dbConn= 
					ConnectionPool.getPool().openExtraPoolConnection(
						cfg.getUrl(ObservationBlock.getSuffix()),
						dbUserName_,
						dbPassword_);
				InstrumentPackageDBIO.getIP(instrName,mjd,ipCacheDir_,true,dbConn);
				dbConn.close();
				// Clearing the reference after the explicit close keeps the finally block from
				// closing the connection a second time.
				dbConn= null;
				ipOk= true;
			}
			catch (IOException fe){
				stdlog_.error("Failed downloading IP: "+fe.toString(),fe);
				ipOk= false;
			}
			catch (SQLException se){
				stdlog_.error("SQL Error downloading IP: "+se.toString(),se);
				ipOk= false;
			}
			finally {
				if (dbConn!=null){
					try {
						dbConn.close();
					}
					catch (SQLException se){
						stdlog_.error("Failed closing IP DB connection: "+se.toString(),se);
					}
				}
			}
		}
		return ipOk;
	}

	private final void initFields()
	{
		ipCacheDir_= null;
		dbUserName_= null;
		dbPassword_= null;
	}

	/**
	 * Constructor
	 */
	protected DBInstrumentList(final String ipCacheDir, 
			final String userName, final String password)
	{
		initFields();
		ipCacheDir_= ipCacheDir;
		dbUserName_= userName;
		dbPassword_= password;
		// A null or empty directory becomes null, which turns off downloads; any other path is
		// made absolute, so "ipcache" resolves against the working directory.
		if (ipCacheDir_!=null && ipCacheDir_.length()>0){
			final File f= new File(ipCacheDir_);
			ipCacheDir_= f.getAbsolutePath();
		}
		else
			ipCacheDir_= null;
	}
}
