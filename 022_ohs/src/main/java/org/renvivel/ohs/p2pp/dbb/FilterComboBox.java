/*
 * Combo box bound to a database field whose reported value is the position of the chosen entry,
 * not the entry itself. The three constructors only forward to DbbComboBox, which fills the list;
 * the ItemListener callback is inherited from it, since none is declared here.
 */
package org.renvivel.ohs.p2pp.dbb;

import java.awt.event.ItemListener;

import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * The <code>FilterComboBox</code> class is a Dbb combo box widget whose value
 * is the index of the selected entry.
 *
 */
public class FilterComboBox extends DbbComboBox implements ItemListener {

  /**
   *
   * @param name The name corresponding to the field in the database.
   * @param chunk The chunk the field belongs to.
   */
  public FilterComboBox(String name,
                        DbbSqlChunk chunk)
  {
    super(name, chunk);
  }

  /**
   * The constructor.
   *
   * @param name The name corresponding to the field in the database.
   * @param chunk The chunk the field belongs to.
   * @param values The list of values to be added to the combo box.
   */
  public FilterComboBox(String name,
                        DbbSqlChunk chunk,
                        Object[] values,
                        boolean addNullValue)
  {
    // addNullValue is passed on unchanged, and DbbComboBox decides whether it adds an entry.
    super(name, chunk,values,addNullValue);
  }


  /**
   * The constructor.
   *
   * @param name The name corresponding to the field in the database.
   * @param chunk The chunk the field belongs to.
   * @param values The list of values to be added to the combo box.
   * @param altvalues Alternate values to be displayed in the combo box.
   */
  public FilterComboBox(String name,
                        DbbSqlChunk chunk,
                        Object[] values,
                        Object[] altvalues,
                        boolean addNullValue)
  {
    super(name, chunk,values,altvalues,addNullValue);
  }

  /**
   * Returns the index of the selected entry as a string.
   */
  public String get()
  {
    // The position counts from zero over every entry in the widget, so picking the third entry
    // yields "2".
    return new Integer(widget_.getSelectedIndex()).toString();
  }

}
