package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Category;

 /**
  * class used for customized rendering of columns contents on tables.
  * Objects of these class can be used to determine the representation of
  * a particular table column.
  */

class DbbDataTypeRenderer 
   extends DefaultTableCellRenderer {

  /**
   * logging facility.
   */
  private static Category stdlog_ = Category.getInstance( (DbbDataTypeRenderer.dataTypeRendererClass!=null) ? 
							  DbbDataTypeRenderer.dataTypeRendererClass : 
							  (dataTypeRendererClass=
							   classForName("org.renvivel.ohs.dbb.client.DbbDataTypeRenderer")) );

  /**
   * the dataType which is to be used for column rendering in the DbbQueryTable.
   */
  protected Class cls_;
  
  /**
   * constructor. It uses a Class, sub of the DbbDataType class
   * as constructor for the render class.
   */
  public DbbDataTypeRenderer(Class datatype) {
    // datatype must be a DbbDataType with a public no-argument constructor, because an instance is
    // created for every cell painted.
    cls_ = datatype;
  }
  
  /**
   * getter method for the class which is used for cell rendering.
   * @return the class performing the data interpretation.
   */
  public Class getDbbDataTypeRenderer() {
    return cls_;
  }

  /**
   * required implementation of the method adjusting the cell rendering
   * for the DbbQueryTable. In this case the way the cell is rendered
   * is adjusted by the use of the "fromDatabaseData" base member of
   * the DbbDataType which is used in the constructor.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) { 
    // super sets colours, selection look and the default text; the text is replaced below.
    Component s = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    try {
      // Null cells keep the default rendering.
      if (value != null) {
	Object dbbe = cls_.newInstance();
	String cellValue = ((DbbDataType)dbbe).fromDatabaseData(value);
	((JLabel)s).setText(cellValue);
      }
    } catch (Exception e) {
      // Instantiation, cast or conversion failures are only logged, and the cell keeps the text
      // set by super.
      stdlog_.warn("", e); 
    } 
    
    return s;
  }
  
  /**
   * class convenience container
   */
  static Class dataTypeRendererClass;

  /**
   * method allowing to transform a string into its corresponding Class.Only to be used in the 
   * form: <code> classForName("bla.bla.MyClass") </code>
   * @param className the name of the class whose corresponding class is desired.
   * @return the class whose name is passed as a paramater.
   */
  static Class classForName(String className) {
    // Turns the checked exception into an Error so the lookup can run inside the static logger
    // initializer.
    Class cls;
    try {
      cls = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return cls;
  }   

  
}
