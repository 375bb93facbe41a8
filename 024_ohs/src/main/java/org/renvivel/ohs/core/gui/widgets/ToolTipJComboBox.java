package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ToolTipJComboBox extends JComboBox {

  //tooltips for combo box as a String array
  private String[] tooltips_;

  /**
   * JComboBox subclass that supports tooltips for the JComboBox's elements.
   * This implementation uses a custom ListCellRenderer to show the tooltips.
   *
   * The method <CODE>setToolTips</CODE> is used to set the tooltips for the
   * JComboBox's elements.
   */
  public ToolTipJComboBox() {
    super();

    initialise();
  }

  /**
   * Constructs a ToolTipJComboBox object.
   *
   * @param items  array that contains the objects to insert into the item list
   * that is displayed for a drop-down selection
   */
  public ToolTipJComboBox(Object[] items) {
    super(items);
    initialise();
  }

  /**
   * A combo box of the given items, each with the tooltip of the same index.
   */
  public ToolTipJComboBox(Object[] items, String[] tooltips) {
    this(items);
    setToolTips(tooltips);
  }

  /**
    * Initialise ToolTipsJComboBox. Installs the tooltip Renderer
    */
  private void initialise() {
    setRenderer(new Renderer(this));
  }

  /**
    * Renderer subclass of BasicComboBox Renderer.
    * Sets Tool tips
   */
  private static class Renderer extends BasicComboBoxRenderer{
    /**
     * The renderer is static and keeps the combo so it can read tooltips_ as it is when each cell
     * is painted.
     */
    private final ToolTipJComboBox combo;


    private Renderer(ToolTipJComboBox comboBox) {
      super();
      this.combo = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      // The index is -1 when the combo's own display area is painted, so no tooltip is set there.
      // Rows past the array's end leave the list's previous tooltip in place.
      if (index >= 0 && combo.tooltips_ != null && index < combo.tooltips_.length) {//set tool tip using the combo.tooltips_ array
        list.setToolTipText(combo.tooltips_[index]);
      }
      setFont(list.getFont());
      setText( (value == null) ? "" : value.toString());
      return this;
    }
  }

  /**
   * Gets the tooltips for this JComboBox's items.
   */
  public String[] getToolTips() {
    return tooltips_;
  }

  /**
   * Sets the tooltips for this JComboBox's items.
   */
  public void setToolTips(String[] tooltips) {
    // Stores the caller's array itself, so later changes to its elements show up in the tooltips.
    tooltips_ = tooltips;
  }
}
