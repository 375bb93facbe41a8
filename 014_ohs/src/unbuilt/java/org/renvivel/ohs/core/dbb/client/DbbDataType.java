package org.renvivel.ohs.core.dbb.client;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * The interface for all data type classes, that supply additional database and
 * display functionality.
 */
public interface DbbDataType extends Serializable {

  /**
   * Interface fields are implicitly static and final, so every implementer shares this logger. Its
   * output appears under the AbstractDbbDataType category, whichever class logs.
   */
  public static Logger stdlog_ = Logger.getLogger(AbstractDbbDataType.class);

  /**
   * Specifie the datalength for columns, in cases with limited space
   * defined by this length value (i.e. PrintTable)
   *
   * @return <code>int</code>
   */
  public int getDataTypeLength();

  /**
   * Returns the data type that the attribute this data type
   * represents should have in the user easing meta level.
   *
   *
   * @return The data type that the attribute this data type
   *         represents should have in the user easing meta level.
   */
  public Class<?> getDataType();

  /**
   * Returns the data type that the attribute this data type
   * represents should have in the database.
   *
   * @return The data type that the attribute this data type
   *         represents should have in the database.
   */
  public Class<?> getDatabaseType();

  /**
   * Converts a database type, for use by the database driver,
   * into a user type.
   *
   * @param data the database data.
   * @return The user representation of the database data.
   */
  public String fromDatabaseData(Object data);

  /**
   * Converts a user type chunk data into a database type,
   * for use by the database driver.
   *
   * @param data the user chunk representation.
   * @return The database data.
   */
  public Object toDatabaseData(String data);

}
