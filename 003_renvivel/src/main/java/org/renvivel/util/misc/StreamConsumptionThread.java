package org.renvivel.util.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * A thread that consumes character streams.<br>
 * Each stream is consumed in its entirety and does not need any further
 * processing, such as in a call to read().<br>
 * <br>
 * The intended use of this class is through the <i>consumeStream()</i> method. A numebr of 
 * package-private methods are also provided for use either locally or by subclasses such as
 * <i>awaitStreamConsumption()</i>, <i>abortStreamConsumption()</i>, etc. If you are not careful, 
 * you can get the object into a deadlock situation by using methods that are not exactly what the 
 * caller needs.<br>
 */
class StreamConsumptionThread extends Thread {
  // logger
  static final Logger logger = Logger.getLogger(
    StreamConsumptionThread.class);

  // log name
  private static final String classLogName = "StreamConsumptionThread";

  /** The new line character(s) of this operating system. */
  private static final String EOL = System.getProperty("line.separator");

  /** The size of the read buffer used when consuming a stream. */
  private static final int READ_BUFFER_SIZE = 1024;

  /** The interval in between the polls on the stream, in ms. */
  private static final int STREAM_POLLING_INTERVAL = 100;

  /** The input stream to consume. This is not final because
   * each time consumeStream() is called, this reference is
   * set to the stream passed in as parameter. After the stream
   * is consumed, this reference becomes null again. */
  private volatile InputStream inputStream = null;

  /** A string buffer in which all the characters are placed as they are consumed. */
  private StringBuffer consumedStringBuffer = null;
  /** The string into which the consumed characters are placed when the stream is finished. 
    * This is safely published to the caller thread by the use of a binary semaphore. */
  private String consumedString = null;
  /** A binary semaphore that protects from a premature access of the <i>consumedString</i> 
    * field and that is used by the <i>caller</i> thread, i.e. the thread that contructed the 
    * stream consumption thread to signal that the read buffer can be used again. */
  private final Semaphore consumedStringPermit = new Semaphore(0);
  /** A binary semaphore used to notify the stream consumption (private) thread that a stream consumption
    * is ready to execute. */
  private final Semaphore streamConsumptionPermit = new Semaphore(0);
  /** A boolean flag to distinguish the case of a new StreamConsumptionThread object
    * hence requiring no acquisition of the <i>consumedStringPermit</i> in <i>consumeStream()</i>. */
  private boolean newStreamConsumptionThread = true;
  /** Used to signal that at a given moment, this thread is consuming a stream. */
  private volatile boolean isConsumingStream = false;
  /** Used to signal that the current stream consumption
   * operation must be aborted.
   */
  private volatile boolean abortStreamConsumption = false;
  /** This flag is set to <i>false</i> if any error occurs from within <i>run()</i>. */
  private volatile boolean good = true;
  /** A binary semaphore used to signal when the thread is operational, i.e.
   * about to start polling for the first time. */
  private final Semaphore activationSemaphore = new Semaphore(0);

  /** This flag is set to <i>true</i> when the thread is
   * to terminate. <i>run()</i> returns usually right after it. */
  private volatile boolean terminate = false;

  /** @param threadName The name to assign to this thread; can be <i>null</i>, in which case the thread name is 
      not set by this newly created thread. */
  StreamConsumptionThread(final String threadName) {
    final String methodLogName =
      classLogName + "::StreamConsumptionThread()";
    logger.trace(methodLogName);

    if (threadName != null) {
      logger.debug(methodLogName
        + " - starting stream consumption thread ["
        + threadName + "].");
      setName(threadName);
    } else {
      logger.debug(methodLogName
        + " - starting stream consumption thread.");
    }

    // Daemon, so an idle consumer never keeps the JVM alive.
    setDaemon(true);
    start();
    // wait until the activation semaphore
    // is acquired thus ensuring that
    // the thread was started by the VM.
    activationSemaphore.acquireUninterruptibly();
  }

  synchronized void consumeStream(final InputStream inputStream)
    throws IllegalStateException, NullPointerException {
    final String methodLogName =
      classLogName + "::consumeStream()";
    logger.trace(methodLogName);

    if(inputStream == null) {
      final String message = methodLogName + " - inputStream must not be null.";
      logger.fatal(message);
      throw new NullPointerException(message);
    }

    if(isConsumingStream) {
      final String message = methodLogName + " - this StreamConsumptionThread is"
                             + " currently consuming characters from a stream. It is not ready"
                             + " for a new consumeStream() call.";
      logger.fatal(message);
      throw new IllegalStateException(message);
    }

    // The first call has no earlier consumption to wait for; every later call must take back the
    // permit released at the end of the previous consumption.
    if (newStreamConsumptionThread) {
      logger.debug(methodLogName
        + " - this is a new StreamConsumptionThread.");
      newStreamConsumptionThread = false;
    } else {
      // wait until the previous stream consumption has finished
      consumedStringPermit.acquireUninterruptibly();
    }

    // Both semaphores are used as binary; a second permit would mean a release without a matching
    // acquire.
    if (consumedStringPermit.availablePermits() != 0) {
      final String message = methodLogName + " - [consumedStringPermit] binary semaphore violation detected.";
      logger.fatal(message);
      throw new AssertionError(message);
    }

    logger.debug(methodLogName
      + " - setting new input stream.");

    // this is protected against concurrent modification
    // by the use of the "synchronized" keyword in the
    // method signature and pre-condition that
    // isConsumingStream == false
    this.inputStream = inputStream;
    abortStreamConsumption = false;
    consumedStringBuffer = new StringBuffer();
    consumedString = null;
    isConsumingStream = true;
    good = true;
    // Hands the stream to run(); nothing else releases this permit.
    streamConsumptionPermit.release();
  }

  boolean isConsumingStream() {
    final String methodLogName =
      classLogName + "::isConsumingStream()";
    logger.trace(methodLogName);
    return isConsumingStream;
  }

  InputStream getInputStream() {
    final String methodLogName =
      classLogName + "::getInputStream()";
    logger.trace(methodLogName);
    return inputStream;
  }

  /** Performs the stream consumption. */
  public void run() {
    final String methodLogName =
      classLogName + "::run()";
    logger.trace(methodLogName);

    logger.debug(methodLogName
      + " - stream consumption thread started.");

    // we can now signal that the thread is up
    // and ready to go.
    activationSemaphore.release();
    BufferedReader reader = null;
    char[] currentChars = new char[READ_BUFFER_SIZE];
    int numCharsRead = 0;

    // main execution loop
    mainLoop:
    while (!terminate) {
      // wait until we can require a new stream to be
      // read
      logger.debug(methodLogName
        + " - waiting for a new input stream.");
      // Only termination leaves this wait; interrupts sent for an abort while idle, or for no
      // stated reason, are swallowed and the thread waits again.
      while(true) {
        try {
          // wait for stream consumption permit
          streamConsumptionPermit.acquire();
          break;
        } catch(InterruptedException ie) {
          if(terminate) {
            logger.debug(methodLogName
              + " - stream consumption thread interrupted"
              + " for termination whilst acquiring semaphore.");
            break mainLoop;
          } else if(abortStreamConsumption) {
            // there is no stream being passed in for consumption
            // so there is no point in waiting for any. Continue
            // waiting until work is available.
            continue;
          } else {
            logger.debug(methodLogName
              + " - unexpected interrupt received whilst"
              + " waiting for stream consumption permit.");
            continue;
          }
        }
      }
      if (streamConsumptionPermit.availablePermits() != 0) {
        final String message = methodLogName + " - [streamConsumptionPermit] binary semaphore violation detected.";
        logger.fatal(message);
        throw new AssertionError(message);
      }
      logger.debug(methodLogName
        + " - new input stream set; preparing to consume it.");
      // Uses the platform default charset.
      reader = new BufferedReader(new InputStreamReader(inputStream));

      try {
        // read until the stream ends, the consumption
        // is aborted or the thread terminates
        while (true) {
          // abort and terminate are checked only between reads; a read that blocks delays both
          // until data arrives, the stream ends or it fails.
          if (abortStreamConsumption) {
            logger.debug(methodLogName
              + " - stream consumption aborted.");
            break;
          }

          if (terminate) {
            logger.debug(methodLogName
              + " - terminating stream consumption thread.");
            // Termination still passes through the release at the end of the loop, so threads
            // waiting on consumedStringPermit wake up; the main loop then exits.
            break;
          }

          numCharsRead = reader.read(currentChars, 0, READ_BUFFER_SIZE);

          if (numCharsRead < 0) {
            logger.debug(methodLogName + " - stream consumption complete.");
            break;
          } else if (numCharsRead > 0) {
            consumedStringBuffer.append(currentChars, 0, numCharsRead);
          }

          /* if nothing was consumed,
           * sleep for STREAM_POLLING_INTERVAL ms
           * before trying to consume again.
           */
          if (numCharsRead <= 0) {
            try {
              sleep(STREAM_POLLING_INTERVAL);
            } catch (InterruptedException ie) {
              if (abortStreamConsumption || terminate) {
                logger.debug(methodLogName
                  + " - stream consumption thread interrupted"
                  + (abortStreamConsumption ? " to abort consumption" : " for termination")
                  + " whilst sleeping.");
                // Both paths simply loop; the flags are checked again at the top of the loop.
                continue;
              } else {
                logger.debug(methodLogName
                  + " - unexpected interrupt received"
                  + " whilst waiting to poll stream for data.");
                continue;
              }
            }
          }
        }
      } catch(IOException ioe) {
        logger.error(methodLogName
          + " - error [" + ioe.getMessage()
          + "] whilst reading from input stream.");
        // An I/O error still ends with the permit released below, so waiters wake up with whatever
        // text was read before the failure.
        good = false;
      }

      // so as to be ready to accept the
      // next request
      reader = null;
      // reset initial values
      inputStream = null;

      // signal that the stream
      // consumption is
      // finished
      isConsumingStream = false;
      logger.debug(methodLogName
        + " - finished with input stream.");
      // consumedString must be set before the permit is released; the release is what makes it
      // visible to the thread that acquires the permit.
      consumedString = consumedStringBuffer.toString();
      consumedStringPermit.release();
    }
    logger.debug(methodLogName + " - stream consumption thread terminated.");
  }

  /** Returns true if everything went well */
  boolean good() {
    final String methodLogName =
      classLogName + "::good()";
    logger.trace(methodLogName);

    return good;
  }

  /** This method will forced the caller to wait until the current stream 
   * consumption is terminated. When this method returns, 
   * the caller can safely set a new stream for consumption. 
   * This however will be more easily and safely achieved by using the 
   * isConsumingStream() flag. */
  void awaitStreamConsumption() {
    final String methodLogName =
      classLogName + "::awaitStreamConsumption()";
    logger.trace(methodLogName);

    // Takes the permit and gives it straight back, only to wait for the end of the current
    // consumption.
    consumedStringPermit.acquireUninterruptibly();

    if (consumedStringPermit.availablePermits() != 0) {
      final String message = methodLogName + " - [consumedStringPermit] binary semaphore violation detected.";
      logger.fatal(message);
      throw new AssertionError(message);
    }

    consumedStringPermit.release();
  }

  /**
   * Blocks until the current consumption finishes. Before the first consumeStream() call no permit
   * exists, so this waits forever.
   */
  String getConsumedString() {
    final String methodLogName =
      classLogName + "::getConsumedString()";
    logger.trace(methodLogName);

    // this call will wait until the thread
    // running this code has complete the
    // stream consumption.
    consumedStringPermit.acquireUninterruptibly();

    if (consumedStringPermit.availablePermits() != 0) {
      final String message = methodLogName + " - [consumedStringPermit] binary semaphore violation detected.";
      logger.fatal(message);
      throw new AssertionError(message);
    }

    final String result = consumedString;
    // Returns the permit so the next consumeStream() or another getter can proceed.
    consumedStringPermit.release();
    return result;
  }

  synchronized void abortStreamConsumption() {
    final String methodLogName =
      classLogName + "::abortStreamConsumption()";
    logger.trace(methodLogName);

    // Abort is only flagged while a stream is in progress; consumeStream() clears the flag for the
    // next stream.
    if (isConsumingStream) {
      abortStreamConsumption = true;
      // interrupt in case the internal thread is sleeping
      // while waiting for the stream.
      logger.debug(methodLogName
        + " - thread [" + getName()
        + "] aborting stream consumption.");
      // The interrupt cuts short the polling sleep in run(), so the abort takes effect without
      // waiting out STREAM_POLLING_INTERVAL.
      interrupt();
    } else {
      // no stream is being consumed
      logger.debug(methodLogName
        + " - thread [" + getName()
        + "]: no stream is being consumed.");
    }
  }

  synchronized void terminate() {
    final String methodLogName =
      classLogName + "::terminate()";
    logger.trace(methodLogName);

    // this will cause the thread to return
    // from run() as soon as it is woken up.
    terminate = true;
    logger.debug(methodLogName
      + " - terminating; interrupting thread ["
      + getName() + "].");
    // Interrupts the thread so it leaves either the semaphore wait or the polling sleep.
    interrupt();
  }
}
