package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Loads the InstrumentList on its own thread. Callers of getList block until run has ended,
 * whether loading succeeded or failed.
 */
public class InstrumentInitialiser extends Thread {

  private static Logger stdlog_ = Logger.getLogger(InstrumentInitialiser.class);

  // The initialised InstrumentList
  InstrumentList result = null;

  // Finished is used to flag when the InstrumentList is ready
  private boolean finished = false;

  private String instDir_ = "";
  private String instCacheDir_ = "";
  private boolean ipMode_ = false;

  private StringBuffer errorList_ = new StringBuffer();
  /** 
   * constructor
   */
  public InstrumentInitialiser(boolean ipMode, String instDir, String instCacheDir) {
    instDir_ = instDir;
    ipMode_ = ipMode;
    instCacheDir_ = instCacheDir;
  }

  /** 
   * begin initialising the InstrumentList, continue until finished
   * whereupon call notifyAll() in the case that another Thread has
   * registered interest in the initialising operation
   */
  @Override
  public synchronized void run() {
    try {
      // run holds this object's monitor for the whole load. Waiters in getList still make progress
      // because wait() releases that monitor.
      result = InstrumentList.setupInstrumentList(ipMode_, instDir_, instCacheDir_);
    } catch (InstrumentException e1) {
      errorList_.append(e1.getMessage() + "\n");
      stdlog_.debug(e1.getMessage());
    } finally {
      // Setting finished and calling notifyAll in finally wakes waiters even when loading throws.
      // On failure, result stays null.
      finished = true;
      notifyAll();
    }
  }

  /** 
   * If the InstrumentList is already loaded it is returned, otherwise
   * block until it is ready and return it.
   */
  public synchronized InstrumentList getList() {
    //make thread safe by blocking until loaded
    while (!finished) {
      // The loop re-checks finished after every wakeup. An interrupt is swallowed and waiting
      // resumes, so calling getList on a thread that was never started blocks forever.
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }

    return result;
  }

  /**
   * Checks if instruments have been properly loaded and indices
   * have been created.
   * @return true if instrument list is not empty and indices have been created without any problem
   * false otherwise
   * @throws IOException if indices cannot be created; message includes the names of 
   * the failing instruments
   */

  public boolean checkInstrumentsLoaded() throws IOException
  {

    InstrumentList instrList = null;
    instrList = getList();
    Instrument[] instList = null;

    if (instrList != null) {
      instList = instrList.getInstrumentList();
    }
    // Instruments could not be loaded properly

    if (errorList_.length() > 0) {
      return false;
    }

    // Instruments could not be loaded properly

    if (instList == null) {
      return false;

      // no specific error thrown
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < instList.length; i++) {
      // An out-of-date index is reported by throwing IOException, not by returning false.
      if (instList[i].isIndexOutOfDate()) {
        buf.append(instList[i].getInstrumentName() + "\n");
      }
    }

    if (buf.length() > 0) {

      buf.insert(0, "Insufficient access rights to create index file(s) for \n");
      buf.append("Using read only versions of index files(s)\n");

      throw new IOException(buf.toString());
    }

    return true;
  }

  /**
   * Checks if any instruments have an illegal version number
   * @return true if no instrument has an illegal version number
   * @throws IOException if an instrument has an illegal version; the message
   * lists the names of the failing instruments
   */
  public boolean checkInstrumentsVersion() throws IOException {

    InstrumentList instrList = getList();
    List<String> listIgnored = null;
    // When the list is null, this method returns true and lists no ignored instruments.
    if (instrList != null) {
      listIgnored = instrList.getIgnoredInstruments();
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < listIgnored.size(); i++) {
        buf.append(listIgnored.get(i).toString() + "\n");
      }

      if (buf.length() > 0) {
        buf.insert(0, "The following instruments have been assigned an invalid version number. ");

        throw new IOException(buf.toString());
      }
    }

    return true;
  }

}
