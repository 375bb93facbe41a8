/*
 * Keeps one process-wide AppProperties instance in a static field; setAppProperties must be called
 * first, or getAppProperties returns null.
 */
package org.renvivel.ohs.apps;

/**
 * Holds a single, globally shared application properties instance
 * that code can query without referencing the application itself.
 * */

public abstract class AppProperties {

  private static AppProperties instance_ = null;

  public abstract String getPropertyValue(String key);

  public static AppProperties getAppProperties()
  {
  	return instance_;
  }


  public static void setAppProperties(AppProperties instance)
  {
	instance_ = instance;
  }

}
