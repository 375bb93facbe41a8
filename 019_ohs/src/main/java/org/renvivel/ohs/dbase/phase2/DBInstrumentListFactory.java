/*
 * Stores a cache directory and database credentials and passes them unchanged to a new
 * DBInstrumentList on every getInstrumentList call, so every list it makes downloads into the same
 * cache with the same account.
 */
package org.renvivel.ohs.dbase.phase2;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;

/**
 * This class makes DBInstrumentList instances.
 */
public class DBInstrumentListFactory
implements InstrumentListFactory
{
	private String ipCacheDir_;
	private String dbUserName_;
	private String dbPassword_;
	/**
	 * Creates a new DBInstrumentList.
	 */
	public InstrumentList getInstrumentList()
	{
		// Path normalisation and the empty-directory check happen in the list's constructor, not
		// here.
		return new DBInstrumentList(ipCacheDir_,dbUserName_,dbPassword_);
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
	public DBInstrumentListFactory(final String ipCacheDir, 
				final String userName, final String password){
		initFields();
		ipCacheDir_= ipCacheDir;
		dbUserName_= userName;
		dbPassword_= password;
	}
}
