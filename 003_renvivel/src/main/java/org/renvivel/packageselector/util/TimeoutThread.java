package org.renvivel.packageselector.util;

import org.apache.log4j.Logger;

/**
 * TimeoutThread is a class used by the pkgRetrieve so there is a timer running
 * in background: when pkgRetrieve does not manage to complete the request
 * inside a specified timeout it is killed, which avoids leaving a hanging retrieve.
 * 
 */

public class TimeoutThread extends Thread
{
    /**
     * The log of this class.
     */
     static final Logger logger = Logger.getLogger(TimeoutThread.class);
     
     private int timeoutSecs;
     
     public TimeoutThread(int timeout)
     {
       this.timeoutSecs = timeout;
     }
       
     /**
      * Terminates the whole JVM once the timeout elapses; the work must finish first and exit on
      * its own.
      */
     public void run()
     {
    	 
  	 try
	 {
  		 // The timeout is in seconds, e.g. 600 waits ten minutes.
  		 sleep(1000L * this.timeoutSecs);
	 }
	 catch (InterruptedException e)
	 {
		logger.error(e.getMessage()); 
	 }	
	 // An interrupt also falls through to here, so interrupting this thread ends the process early
	 // instead of cancelling the timer.
	 logger.fatal("pkgRetrieve is taking more than expected, terminating it (timeout is " + this.timeoutSecs + " seconds)");
	 System.exit(-1);
     }
 }
