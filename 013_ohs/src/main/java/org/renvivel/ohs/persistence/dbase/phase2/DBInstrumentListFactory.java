package org.renvivel.ohs.persistence.dbase.phase2;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;

/**
 * Implements creation of an InstrumentList that will
 * attempt to download an instrument package from the database
 * if required.
 * <p>
 */
public class DBInstrumentListFactory implements InstrumentListFactory
{
   
   private String ipCacheDir_ = null;
   private String instDir_ = null;
   private boolean ipMode_;
   private String dbUserName_ = null;
   private String dbPassword_ = null;
   
   /**
    * Stores the settings so that each getInstrumentList call builds a fresh list from the same
    * values.
    */
   public DBInstrumentListFactory( boolean ipMode, String instDir, String ipc, String dbUserName, String dbPassword)
   {
      ipCacheDir_ = ipc;
      instDir_ = instDir;
      ipMode_ = ipMode;
      dbUserName_ = dbUserName;
      dbPassword_ = dbPassword;   
   }
   
   /**
    * Returns a new instance on every call, so no state is shared between the lists it hands out.
    */
   public InstrumentList getInstrumentList()
   {
      return new DBInstrumentList(ipMode_, instDir_, ipCacheDir_, dbUserName_, dbPassword_);
   }
   
   
}
