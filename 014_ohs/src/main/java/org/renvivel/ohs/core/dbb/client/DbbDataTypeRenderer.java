package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Graphical renderer class.
 * This class can be used to add a DbbDataType cell
 * renderer in a JTable.
 *
 * The fromDataBaseData method of the DbbDataType argument
 * class is used to get the text to be set in the cell.
 */
public class DbbDataTypeRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = -6438513832728510184L;
  private static Logger stdlog_ = Logger.getLogger(DbbDataTypeRenderer.class);
  /**
   * Static and read at render time, so setExtraSpacing affects every renderer, including those
   * already created.
   */
  private static Border defaultBorder = BorderFactory.createEmptyBorder();
  protected Class<?> cls_;
  protected DbbDataType dbbDataType_;

  /**
   * This method sets the border that is placed around all renderers within
   * the whole application.
   * @param extraSpacing the left and right spacing of the border
   */
  public static void setExtraSpacing(int extraSpacing) {
    // For example, an extraSpacing of 4 gives 4 pixels on the left and right and none at the top
    // and bottom.
    defaultBorder = BorderFactory.createEmptyBorder(0, extraSpacing, 0,
        extraSpacing);
  }

  public DbbDataTypeRenderer(Class<?> cls, DbbDataType dbbDataType) {
    super();
    cls_ = cls;
    dbbDataType_ = dbbDataType;
  }

  /**
   * Creates new renderer
   *
   * @param cls a Class implementing the DbbDataType Interface, that will be
   *   used to format the data in the column.
   */

  public DbbDataTypeRenderer(Class<?> cls) {
    this(cls, null);
  }

  public Class<?> getDbbDataTypeRenderer() {
    return cls_;
  }

  /**
   * Returns the rendered version of the object
   * as text.
   */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean isFocused,
                                                 int row,
                                                 int column) {
    // The superclass call sets colours and the default text first; the converted text below
    // overwrites that text.
    Component c = super.getTableCellRendererComponent(table,
        value,
        isSelected,
        isFocused,
        row,
        column);

    try {
      // A null cell value keeps the superclass rendering.
      if (value != null) {

        //Sort through whether we have a DbbDataType or a ImageDataType
        DbbDataType obj;
        if (dbbDataType_ == null) { //it's a plain old DbbDataType instance
          // Without a supplied instance, a new one is created from cls_ on every cell render,
          // which needs an accessible no-argument constructor.
          obj = (DbbDataType) cls_.newInstance();
        }
        else {
          obj = dbbDataType_;
        }

        //These are the 2 possible render methods.
        if (obj instanceof ImageDbbData) {
          ImageDbbData objIcon = (ImageDbbData) obj;
          // Image types return their own component, which replaces the default label.
          c = objIcon.fromDatabaseDisplay(value, table, isSelected, row);
        }
        else {
          String val = obj.fromDatabaseData(value);
          JLabel label = (JLabel) c;
          label.setBorder(defaultBorder);
          label.setText(val);

          ( (JLabel) c).setText(val);

        }
      }
    }

    catch (Exception e) {
      // Any failure here, such as a bad cast, instantiation or conversion, is logged, and the
      // superclass rendering is returned, so one cell cannot stop the table painting.
      stdlog_.warn("", e);
    }

    return c;
  }

}
