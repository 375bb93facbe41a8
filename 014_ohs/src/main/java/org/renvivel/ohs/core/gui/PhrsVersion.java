/*
 * Reads application.version from version.properties on the classpath once, when the class loads.
 * Any failure is logged and leaves VERSION null, as an absent property does, and getVersion then
 * returns "dev version".
 */
package org.renvivel.ohs.core.gui;

import java.util.Properties;

import org.apache.log4j.Logger;

public class PhrsVersion
{

  private final static Logger     LOG          = Logger.getLogger( PhrsVersion.class );
  private final static String VERSION;
  
  static
  {
    String vString = null;
    try
    {
      final Properties p = new Properties();
      // A missing resource yields a null stream, which load rejects by throwing
      // NullPointerException, caught below.
      p.load( PhrsVersion.class.getClassLoader().getResourceAsStream( "version.properties" ) );
      vString = p.getProperty( "application.version" );
    }
    catch ( Throwable ex )
    {
      LOG.error( ex, ex );
    }
    VERSION = vString;
  }
  
  public static String getVersion()
  {
    return VERSION == null ? "dev version" : VERSION;
  }
  
}
