/*
 * Loads the instrument list on its own thread and lets other threads block until loading ends. run
 * calls InstrumentList.setupInstrumentList while holding this object's lock; it records any
 * InstrumentException message in errorList_ and always sets finished and wakes waiters in finally.
 * getList waits for finished and returns result, which stays null after a failure. Both check
 * methods call getList first, so the thread must have been started or they wait forever.
 */
package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class InstrumentInitialiser extends Thread
{
  private static Logger stdlog_ =
    Logger.getLogger(InstrumentInitialiser.class);
  /**
   * Package-private and set only by run; it remains null if loading failed.
   */
  InstrumentList result = null;
  private boolean finished = false;
  private String instDir_ = "";
  private String instCacheDir_ = "";
  private boolean ipMode_ = false;
  private StringBuffer errorList_ = new StringBuffer();
  
  /**
   * Takes the IP mode and the instrument and IP cache folders from the application's
   * configuration.
   */
  public InstrumentInitialiser()
  {
    // Reads the mode and both folders from AppConfig once, at construction.
    this(org.renvivel.ohs.apps.AppConfig.getAppConfig().isIPVersioningSingleIPMode(),
         org.renvivel.ohs.apps.AppConfig.getAppConfig().getInstrumDir(),
         org.renvivel.ohs.apps.AppConfig.getAppConfig().getIPVersionIPCache());
  }

  public InstrumentInitialiser(boolean ipMode,String instDir,String instCacheDir)
  {
    instDir_ = instDir;
    ipMode_ = ipMode;
    instCacheDir_ = instCacheDir;
            
   
  }
  /**
   * Holding the lock for the whole load keeps getList callers out until run finishes or they are
   * waiting in wait(), which releases the lock.
   */
  @Override
    public synchronized void run()
    {     
	  try
	  {
          result = InstrumentList.setupInstrumentList(ipMode_, instDir_,instCacheDir_); 
	  }
	  catch (InstrumentException e){
		  errorList_.append(e.getMessage()+"\n");
		  stdlog_.debug(e.getMessage());
		  // The return still runs the finally block, so waiters are woken even after a failure.
		  return;
	  }
	  finally
	  {
		  finished = true;
		  notifyAll();
	  }
	  
	 
  }

  public synchronized InstrumentList getList()
  {
      // The loop rechecks finished after every wake-up, and interrupts are swallowed, so the
      // caller keeps waiting until run completes.
      while (!finished) {
          try {
              wait();
          } catch (InterruptedException e) {
              // do nothing
          }
      }
      return result;

  }
  
  public boolean checkInstrumentsLoaded() throws IOException 
  {
    InstrumentList instrList = this.getList();
    Instrument []instList=null;
    
    if (instrList != null)
    		instList=instrList.getInstrumentList();
    
    // A recorded load error returns false before any index check.
    if (errorList_.length() > 0){
      return false;
    }
  
       
    if (instList==null)
    {
    	return false;
    }
    else 
    {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < instList.length; i++){
        // Collects every instrument whose index is out of date, one name per line, and reports
        // them all in a single IOException instead of returning false.
        if (instList[i].isIndexOutOfDate()){
          buf.append(instList[i].getInstrumentName()+"\n"); 
        }
      }
      if (buf.length() > 0){
        buf.insert(0,"Insufficient access rights to create index file(s) for \n");
        buf.append("Using read only versions of index files(s)\n");
        throw new IOException(buf.toString());
      } else {
        return true;
      }     
    }

  }
  
  public boolean checkInstrumentsVersion() throws IOException 
  {
    InstrumentList instrList = this.getList(); 
   
    if (instrList != null){
      // Any ignored instrument name makes this throw; when loading failed and the list is null it
      // returns true.
      List<String> listIgnored = instrList.getIgnoredInstruments();     
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < listIgnored.size(); i++)
      {
        buf.append(listIgnored.get(i).toString()+"\n");          
      }
      if (buf.length() > 0)
      {
        buf.insert(0,"The following instruments have been assigned an invalid version number. ");        
        throw new IOException(buf.toString());
      } else {
        return true;
      }
    }else {
      return true;
    }   
  }
}
