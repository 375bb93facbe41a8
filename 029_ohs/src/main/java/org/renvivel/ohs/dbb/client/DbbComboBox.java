package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Shows a display list in a combo box while get() can return a matching database value taken from
 * dbArray_ at the same index.
 */
public class DbbComboBox extends DbbWidget implements ItemListener {

  private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;

  protected JComboBox widget_;

  private Object[] dbArray_;

  /** Add a default value in the list which will correspond to a reset. */
  private final Object[] addDefault(Object[] input) {

    Vector tmp = new Vector();

    for (int i = 0; i < input.length; i++)
      tmp.addElement(input[i]);

    // Both lists always get the same two trailing entries, so indexes stay aligned: 3 inputs give
    // 5 entries, with the clear entry at index 3 and "" at index 4.
    tmp.addElement(CLEAR_SELECTION);
    tmp.addElement("");

    Object[] out = new Object[tmp.size()];

    tmp.copyInto(out);

    return out;
  }

  /**
   * Sets the value to be displayed. It is possible to have the list
   * displayed differ from the value stored in the database. In this case,
   * the two lists must match.
   *
   * @param displayValue
   *          the value to be displayed.
   * @param dbValue
   *          the value used in the database.
   */
  public void setListDisplayData(Object[] displayValue, Object[] dbValue) {

    // Null or different-length lists are ignored silently, and the combo box keeps its previous
    // items.
    if ((displayValue == null) || (dbValue == null))
      return;

    if (displayValue.length != dbValue.length)
      return;

    widget_.removeAllItems();

    dbArray_ = addDefault(dbValue);

    Object[] out = displayValue;

    // add a further empty line to enable the reset

    out = addDefault(out);

    for (int i = 0; i < out.length; i++ ) {
      widget_.addItem(out[i]);
    }
  }

  public void addItem(int item) {
    widget_.addItem(String.valueOf(item));
  }

  public void addItem(String item) {
    widget_.addItem(item);
  }

  public void addItemList(int[] list) {
    for (int i = 0; i < list.length; i++) {
      widget_.addItem(String.valueOf(list[i]));
    }
  }

  public void addItemList(String[] list) {
    for (int i = 0; i < list.length; i++) {
      widget_.addItem(list[i]);
    }
  }

  public void removeAll() {
    widget_.removeAllItems();
  }

  /** Returns the current state of the widget.*/
  public String get() {

    if ((dbArray_ != null) && (dbArray_.length > 0)) {

      if (widget_.getSelectedIndex() == -1)
        return "";

      // Selected items may be Strings or another type such as Integer, and dbArray_ must be at
      // least as long as the item list.
      if (!widget_.getSelectedItem().equals(CLEAR_SELECTION)) {

        Object dbValue = dbArray_[widget_.getSelectedIndex()];
        return dbValue == null ? null : dbValue.toString();
      } else {

        // Choosing the clear entry moves the selection to the trailing "" entry, so the code below
        // returns "".
        setDefault("");
        widget_.setSelectedItem(String.valueOf(""));
      }
    }

    Object obj = widget_.getSelectedItem();

    String out;

    // Integer items are turned into text; any other non-String item fails the cast.
    if (obj instanceof Integer) out = obj.toString(); else
      out = (String) widget_.getSelectedItem();

    return out;
  }

  /**
   * Selects the given value in the list.
   *
   * @param target
   *          the value to be displayed.
   * @see #setListDisplayData
   */
  public void set(String target) {

    if (sqlChunk_.getDataType() == Integer.class) {
      // integer values are selected as given
    }

    // With database values, the target is mapped back to its display entry; otherwise it is
    // selected as given, and a non-editable JComboBox ignores a value that is not in its list.
    if (dbArray_ != null) {
      for (int i = 0; i < dbArray_.length; i++) {
        if (dbArray_[i] != null && dbArray_[i].toString().equals(target)) {
          widget_.setSelectedIndex(i);
          return;
        }
      }
    }
    widget_.setSelectedItem(target);
  }

  /** Returns a reference to the GUI widget associated. */
  public Component getWidget() {
    return widget_;
  }

  /** Returns and indication if the widget is populated with data.*/
  public boolean isEmpty() {

    // Because this calls get(), asking about emptiness while the clear entry is selected also
    // resets the selection.
    String data = get();
    boolean out = false;

    if ((data == null) || data.equals("")) out = true;

    return out;
  }

  // EVENT HANDLING

  /** Handles an item selected. */
  public void itemStateChanged(ItemEvent e) {
    // Swing sends a deselect and a select event for each change, so listeners are notified twice.
    fireDbbWidgetAction();
  }

  /**
   * Construct a combo box to handle user interaction.
   *
   * @param label
   *          the label associated with this widget.
   * @param sqlChunk
   *          the SQL chunk with the information about the function.
   */
  public DbbComboBox(String label, DbbSqlChunk sqlChunk) {

    super(label, sqlChunk);

    widget_ = new JComboBox();

    // The parent's widget_ is hidden by this field; assigning it lets the base class work on the
    // same combo box.
    super.widget_ = widget_;

    label_.setLabelFor(widget_);
    widget_.addItemListener(this);

    // sets the empty string as default value

    setDefault("");
  }

  /**
   * Construct a combo box to handle user interaction.
   *
   * @param label    the label associated with this widget.
   * @param sqlChunk the SQL chunk with the information about the function.
   * @param list     the list to be dosplayed in the combo box.
   * @param addDefault if this flag is on then a default value representing reset
   *        will be automatically inserted into the list.
   */
  public DbbComboBox(String label, DbbSqlChunk sqlChunk, Object[] list, boolean addDefault) {

    this(label, sqlChunk);

    if (addDefault) {

      Object[] newList = addDefault(list);

      widget_.setModel(new DefaultComboBoxModel(newList));
    }
    else {
    widget_.setModel(new DefaultComboBoxModel(list));
    }

    // With addDefault on, this selects the blank trailing entry; otherwise it only takes effect if
    // "" is in the list.
    widget_.setSelectedItem("");

  }


  /**
   * Construct a combo box to handle user interaction. It has listes of the
   * values to be used in the database and the list to
   * be displayed.
   *
   * @param label    the label associated with this widget.
   * @param sqlChunk the SQL chunk with the information about the function.
   * @param list     the list to be dosplayed in the combo box.
   * @param addDefault
   *                 if this flag is on then a default value representing reset
   *                 will be automatically inserted into the list.
   * @param defdbArray
   *                 list of default values which corresponds to the correct values in the db
   */
  public DbbComboBox(String label, DbbSqlChunk sqlChunk, Object[] list, Object[] defdbArray, boolean addDefault) {

    this(label, sqlChunk, list, addDefault);

    // Padding is applied exactly as for the display list so indexes match; without it, defdbArray
    // must line up with list one to one.
    if (addDefault) {
     dbArray_ = addDefault(defdbArray);
    } else {
      dbArray_ = defdbArray;
    }
  }

}
