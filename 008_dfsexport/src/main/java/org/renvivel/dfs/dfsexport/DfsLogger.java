package org.renvivel.dfs.dfsexport;

/**
 * Interface to allow classes to indicate that they support
 * a logMessage method which will be invoked by classes using the
 * that class (e.g. FileImporter).
 */
public interface DfsLogger {
  /**
   * Called with one line of text for each event to be logged.
   */
  public void logMessage(String msg);
}
