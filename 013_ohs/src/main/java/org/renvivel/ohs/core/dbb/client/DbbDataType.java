package org.renvivel.ohs.core.dbb.client;

import java.io.Serializable;

/*================================================================================
 * This class is not a widget, that is why it
 * does not extend DbbWidget! 
 *================================================================================
 */

/**
 * The interface to a bi-directional converter to Strings that also
 * knows the type of data contained. The two conversion methods allow
 * this class to pre and post-process database data or display data.
 * <p>
 * We provide this layer to enable a semantic layer for the display
 * of attributes. The most basic implementation could simply implement
 * <code>fromDatabaseData</code> to call <code>String.valueOf(data)</code>
 * then combine that with <code>toDatabaseData</code> to also call
 * <code>String.valueOf(display)</code>. However, if the application
 * needs to display the data in quite a different friendly format,
 * <code>toDatabaseData</code> and <code>fromDatabaseData</code> can
 * implement that conversion.
 * <p>
 * There is also the concept of <i>data length</i>, allowing the programmer
 * to specifiy the maximum database datatype length of a widget. 
 *
 */
public interface DbbDataType extends Serializable
{
  /**
   * Defines the data length of the underlying database datatype associated with
   * the widget.
   */
  public int getDataTypeLength();

  /**
   * Defines the data type of the data in string format, e.g.
   * DATE refers to the string "01-JAN-99".
   */
  public Class getDataType();


  /**
   * Defines the data type of the data in its database format, e.g.
   * (if DATE) refers to java.sql.Date etc.
   */
  public Class getDatabaseType();
  

  /**
   *  Converts from the display string to the database format.
   */
  public Object toDatabaseData(String display);


  /**
   *  Converts a database object data to display string.
   */
  public String fromDatabaseData(Object data);

}// DbbDataType
