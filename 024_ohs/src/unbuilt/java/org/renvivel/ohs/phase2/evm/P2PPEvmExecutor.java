/*
 * Provides one shared EVMExecutor, configured from OHSConfig with a P2PPScriptFinder, plus
 * single-block verify and calculateETCS helpers that gather the implementation's messages.
 * evmConfigured and getInstance both call setup. setup builds the instance once drivers are found
 * in the configuration, applies the timeout and runs the setup scripts. With no driver configured,
 * getInstance returns null. Each helper registers a fresh P2PPEvmMessageListener, calls the
 * inherited array method on a one-element array, copies what the listener collected and removes it
 * again.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dfs.CalibrationBlock;

public class P2PPEvmExecutor extends EVMExecutor {
  protected static Logger stdlog_ = Logger
      .getLogger( P2PPEvmExecutor.class );

  /**
   * Created by setup and then kept. It stays null while no driver is configured.
   */
  private static P2PPEvmExecutor instance_;

  /**
   * setup clears this when no driver key is set, after which setup does nothing on later calls.
   */
  private static boolean evmConfigured_ = true;

  /**
   * Prefix of numbered keys such as SCRIPTING.DRIVER.1 and SCRIPTING.DRIVER.2, read until the
   * first empty value.
   */
  public static final String driverKeyword = "SCRIPTING.DRIVER.";

  public static final String initScriptKeyword = "SCRIPTING.SETUP.";

  /**
   * Value in seconds; setup multiplies it by 1000.
   */
  public static final String timeoutKeyword = "SCRIPTING.TIMEOUT";

  public static final String evmScriptPrefix = "evm";
  
  public static final String execScriptPrefix = "exec";

  public static final String evmDir = "evm";

  public static final String execDir = "exectime";

  private P2PPEvmExecutor( String[] drivers ) {
    // The driver list becomes the args passed to initImpl.
    super( drivers, new P2PPScriptFinder() );

  }

  public static boolean evmConfigured() {
    setup();
    return evmConfigured_;
  }

  public static P2PPEvmExecutor getInstance() {
    setup();
    return instance_;
  }

  private static void setup() {

    if ( instance_ == null && evmConfigured_ ) {
      OHSConfig config = OHSConfig.getInstance();
      String drivers[] = extractDrivers( config );
      if ( drivers.length > 0 ) {
        String scripts[] = extractScripts( config );
        long timeout = extractTimeout( config );
        // The instance is kept even when initialisation failed. It then wraps a DummyEVMImpl and
        // isInitialized returns false.
        instance_ = new P2PPEvmExecutor( drivers );

        if ( instance_.isInitialized() ) {
          // A missing, invalid or non-positive value leaves the implementation's own timeout. For
          // example, "30" becomes 30000 ms.
          if ( timeout > 0 )
            instance_.setScriptTimeout( timeout * 1000 );
          try {
            // Runs the scripts in key order. The first one that throws stops the rest and disables
            // the executor, with the script error as its status.
            for ( int i = 0; i < scripts.length; i++ ) {
              String script = scripts[ i ];
              instance_.runScript( new File( script ) );
            }
          } catch ( EVMException ee ) {
            stdlog_.debug( "EVM Init Script execution error: " + ee.getMessage() );
            instance_.disable( "Init script execution error: " + ee.getMessage() );
          }
        } else
          stdlog_.debug( "EVM Initialition error: " + instance_.getStatusString() );
      }
      else
        evmConfigured_ = false;
    }
  }

  /**
   * Reads SCRIPTING.SETUP.1, .2 and so on in order. A gap ends the list, so with .1, .2 and .4
   * set, two scripts are returned.
   */
  private static String[] extractScripts( OHSConfig config ) {
    Vector v = new Vector();
    int i = 1;
    while ( true ) {
      String s = config.getValue( initScriptKeyword + i );
      if ( s.length() != 0 ) {
        v.addElement( s );
        i++;
      }
      else
        break;
    }

    String[] scripts = new String[ v.size() ];
    for ( i = 0; i < scripts.length; i++ )
      scripts[ i ] = ( String ) v.elementAt( i );
    return scripts;
  }

  /**
   * Same scan over the driver keys. An empty result marks the EVM as not configured.
   */
  private static String[] extractDrivers( OHSConfig config ) {
    Vector v = new Vector();
    int i = 1;
    while ( true ) {
      String s = config.getValue( driverKeyword + i );
      if ( s.length() != 0 ) {
        v.addElement( s );
        i++;
      }
      else
        break;
    }

    String[] drivers = new String[ v.size() ];
    for ( i = 0; i < drivers.length; i++ )
      drivers[ i ] = ( String ) v.elementAt( i );
    return drivers;
  }

  /**
   * Returns seconds, or -1 when the key is empty or not a whole number.
   */
  private static long extractTimeout( OHSConfig config ) {
    long timeout = -1;
    String s = config.getValue( timeoutKeyword );
    if ( s.length() != 0 ) {
      try {
        timeout = Long.parseLong( s );
      } catch ( NumberFormatException nfe ) {
        timeout = -1;
      }
    }
    return timeout;
  }

  /**
   * Appends messages, warnings and errors to separate buffers, plus the header and footer when the
   * listener has them. Nothing is appended when the executor is not initialized. An EVMException
   * is not rethrown; a newline and its message are added to the error buffer.
   */
  public synchronized void verify( CalibrationBlock cb,
                                   StringBuffer verifyBuffer,
                                   StringBuffer warningBuffer,
                                   StringBuffer errorBuffer,
                                   StringBuffer headerBuffer,
                                   StringBuffer footerBuffer ) {

    if ( isInitialized() ) {
      P2PPEvmMessageListener recv = new P2PPEvmMessageListener();
      /* add the listener */
      this.addEVMMessageListener( recv );

      try {
        CalibrationBlock[] cbs = new CalibrationBlock[ 1 ];
        cbs[ 0 ] = cb;
        // This resolves to the inherited array verify. The lock on this executor is already held,
        // and since it is reentrant the call does not block.
        this.verify( cbs );
        verifyBuffer.append( recv.getMessages() );
        warningBuffer.append( recv.getWarnings() );
        errorBuffer.append( recv.getErrors() );

      } catch ( EVMException e ) {
        verifyBuffer.append( recv.getMessages() );
        warningBuffer.append( recv.getWarnings() );
        errorBuffer.append( recv.getErrors()+"\n" );
        errorBuffer.append( "Exception in verification: " + e.getMessage() );
      }

      String header = recv.getHeader();
      if ( header != null )
        headerBuffer.append( header );
      String footer = recv.getFooter();
      if ( footer != null )
        footerBuffer.append( footer );

      /* remove the listener */
      this.removeEVMMessageListener( recv );
    }
  }

  /**
   * Returns false when the listener reports non-blank error text or verification throws. It
   * returns true otherwise, including when the executor is not initialized. All messages go into
   * the one verify buffer.
   */
  public synchronized boolean verify( CalibrationBlock cb,
                                   StringBuffer verifyBuffer, 
                                   StringBuffer headerBuffer,
                                   StringBuffer footerBuffer ) {
    StringBuffer errorBuffer = new StringBuffer();
    boolean verified = true;

    if ( isInitialized() ) {
      P2PPEvmMessageListener recv = new P2PPEvmMessageListener();
      /* add the listener */
      this.addEVMMessageListener( recv );

      try {
        CalibrationBlock[] cbs = new CalibrationBlock[ 1 ];
        cbs[ 0 ] = cb;
        this.verify( cbs );
        
        String header = recv.getHeader();
        if ( header != null )
          headerBuffer.append( header );
        verifyBuffer.append(recv.getAllMessages());
        String footer = recv.getFooter();
        if ( footer != null )
          footerBuffer.append( footer );
        errorBuffer.append(recv.getErrors());
        
        String err = errorBuffer.toString();
        if (err.trim().length()>0)
          verified = false;

      } catch ( EVMException e ) {
        String header = recv.getHeader();
        if ( header != null )
          headerBuffer.append( header );
        verifyBuffer.append(recv.getAllMessages());
        verifyBuffer.append("Exception in verification: " + e.getMessage() );
        
        errorBuffer.append(recv.getErrors());
        errorBuffer.append( "Exception in verification: " + e.getMessage() );

        String footer = recv.getFooter();
        if ( footer != null )
          footerBuffer.append( footer );
        // The listener is removed before the early return so it does not stay registered with the
        // implementation.
        this.removeEVMMessageListener( recv );
        return false;

      }

      /* remove the listener */
      this.removeEVMMessageListener( recv );
    }
    return verified;
  }
  /**
   * Gives the same result as the four-buffer variant without copying any messages out.
   */
  public synchronized boolean verify( CalibrationBlock cb) {

    StringBuffer errorBuffer = new StringBuffer();
    boolean verified = true;

    if ( isInitialized() ) {
      P2PPEvmMessageListener recv = new P2PPEvmMessageListener();
      /* add the listener */
      this.addEVMMessageListener( recv );

      try {
        CalibrationBlock[] cbs = new CalibrationBlock[ 1 ];
        cbs[ 0 ] = cb;
        this.verify( cbs );
        
        errorBuffer.append(recv.getErrors());
        
        String err = errorBuffer.toString();
        if (err.trim().length()>0)
          verified = false;

      } catch ( EVMException e ) {
        errorBuffer.append(recv.getErrors());
        errorBuffer.append( "Exception in verification: " + e.getMessage() );
        this.removeEVMMessageListener( recv );
        return false;

      }

      /* remove the listener */
      this.removeEVMMessageListener( recv );
    }
    return verified;
  }
  /**
   * Runs the execution-time scripts for one block. Failures are rethrown with only the message.
   */
  public synchronized void calculateETCS( CalibrationBlock cb) throws EVMException {

    StringBuffer errorBuffer = new StringBuffer();
    boolean verified = true;

    // Does nothing when the executor is not initialized.
    if ( isInitialized() ) {
      P2PPEvmMessageListener recv = new P2PPEvmMessageListener();
      /* add the listener */
      this.addEVMMessageListener( recv );

        CalibrationBlock[] cbs = new CalibrationBlock[ 1 ];
        cbs[ 0 ] = cb;
        try{
        this.calculateETCS( cbs );
        errorBuffer.append(recv.getErrors());
        
        String err = errorBuffer.toString();
        if (err.trim().length()>0)
          verified = false;
        }
        catch(EVMException ee){
        	// The listener is removed before the exception leaves the method, as in the verify
        	// variants.
        	ee.printStackTrace();
        	this.removeEVMMessageListener( recv );
        	throw new EVMException(ee.getMessage());
        }
     
      

      /* remove the listener */
      this.removeEVMMessageListener( recv );
    }
  }
 
}
