package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Category;

/**
 * Object renderer used to render data stored in Dbb data format into
 * human data format.
 * <p>
 * This class extends
 * <tt>javax.swing.table.DefaultTableCellRenderer</tt>.
 * The actual data type must be specified by using the
 * {@link #DbbDataTypeRenderer(Class) constructor}.
 * 
 * @see org.renvivel.ohs.dbb.client.DbbDataType      DbbDataType
 * @see javax.swing.table.TableCellRenderer     TableCellRenderer
 * 
 */
public class DbbDataTypeRenderer
    extends DefaultTableCellRenderer
{

  /** Standard log. */
  private static Category stdlog_ = Category.getInstance(DbbDataTypeRenderer.class);
 
  

  /** Local data type stored as the {@link org.renvivel.ohs.dbb.client.DbbDataType DbbDataType} class. */
  protected Class cls_;
  
  
  


  /**
   * Get the local {@link org.renvivel.ohs.dbb.client.DbbDataType DbbDataType}.
   */
  public Class getDbbDataTypeRenderer() {
  
    return cls_;
  }
  

  /**
   * Implement the TableCellRenderer interface. This method actually loads
   * the {@link org.renvivel.ohs.dbb.client.DbbDataType DbbDataType} class preserved locally, then
   * {@link org.renvivel.ohs.dbb.client.DbbDataType#fromDatabaseData fromDatabaseData}
   * is used to get the human readable format.
   */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
  
    // The superclass sets the colours and border for selection and focus. Only the text is
    // replaced afterwards.
    Component aComponent = super.getTableCellRendererComponent(table,
                                                               value,
                                                               isSelected,
                                                               hasFocus,
                                                               row,
                                                               column);
    
    try {
    
      // A null value keeps the default rendering.
      if (value != null) {
      
        // A new DbbDataType is built for every painted cell. The class needs a public no-argument
        // constructor and must be a DbbDataType. Otherwise the exception is caught below and the
        // cell shows the default text.
        DbbDataType dataType = (DbbDataType)cls_.newInstance();
        String embody = dataType.fromDatabaseData(value);
        
        ((JLabel)aComponent).setText(embody);
      }
      
    } catch (Exception ex) {
      // The warning has an empty message and repeats on every repaint of a failing cell.
      stdlog_.warn("", ex);
    }

    return aComponent;
  }


  /**
   * Standard constructor. The local {@link org.renvivel.ohs.dbb.client.DbbDataType DbbDataType}
   * must be provided at this moment.
   * 
   * @param   dataType  the local data type.
   */
  public DbbDataTypeRenderer(Class dataType) {
  
    // The class is not checked here. A wrong type shows up only when a cell is painted.
    cls_ = dataType;
  }

}
