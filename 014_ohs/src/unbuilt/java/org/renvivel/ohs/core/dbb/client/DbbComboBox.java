/*
 * Combo box widget that can show one list of items while get() and set() use a parallel array of
 * database values, dbArray_, matched by index. When an empty option is wanted, addDefault pads
 * both arrays the same way so their indices still line up. Item-state changes call
 * fireDbbWidgetAction.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Combo box wrapper whose displayed items can be mapped to separate
 * database values.
 */
public class DbbComboBox extends DbbWidget implements ItemListener {

  protected JComboBox widget_;
  private Object[] dbArray_;
  private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;

  public DbbComboBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext,chunk);
    widget_ = new JComboBox();
    // The inherited widget field points at the same JComboBox.
    widget = widget_;
    label.setLabelFor(widget_);
    widget_.addItemListener(this);
    widget_.setName(labeltext);
    setDefault("");
    widget_.setName(labeltext);
  }

  public DbbComboBox(String labeltext, DbbSqlChunk chunk, Object[] items,
                     boolean emptyValue) {
    this(labeltext,chunk);
    if (emptyValue) {
      // addDefault puts CLEAR_SELECTION first and "" last, so {"A","B"} becomes
      // {CLEAR_SELECTION,"A","B",""}.
      Object[] newItems = addDefault(items);
      widget_.setModel(new DefaultComboBoxModel(newItems));
    }
    else {
      widget_.setModel(new DefaultComboBoxModel(items));
    }

    //First selected item is empty string.
    widget_.setSelectedItem("");
  }

  public DbbComboBox(String labeltext, DbbSqlChunk chunk, Object[] items,
                     Object[] dbArray, boolean emptyValue) {
    // The chained constructor pads the items, and dbArray is padded the same way here. get() reads
    // dbArray_ at the selected index, so dbArray needs at least as many entries as items.
    this(labeltext,chunk,items,emptyValue);
    if (emptyValue) {
      dbArray_ = addDefault(dbArray);
    }
    else {
      dbArray_ = dbArray;
    }
  }

  private Object[] addDefault(Object[] items) {
    Vector newValues = new Vector();
    //Add default value
    newValues.addElement(CLEAR_SELECTION);
    for (int i = 0; i < items.length; i++) {
      newValues.addElement(items[i]);
    }
    //Add blank to avoid null values
    newValues.addElement("");
    Object[] newValArray = new Object[newValues.size()];
    newValues.copyInto(newValArray);

    return newValArray;

  }

  public void setListDisplayData(Object[] listData, Object[] listDisplayData) {
    if ( (listData != null) && (listDisplayData != null) &&
        (listData.length == listDisplayData.length)) {
      widget_.removeAllItems();
      // Entries of listDisplayData become the database values and entries of listData the shown
      // items. Both are padded so their indices match.
      dbArray_ = addDefault(listDisplayData);
      listData = addDefault(listData);
      for (int i = 0; i < listData.length; i++) {
        widget_.addItem(listData[i]);
      }
    }
  }

  public void addItem(int item) {
    widget_.addItem(String.valueOf(item));
  }

  public void addItem(String item) {
    widget_.addItem(item);
  }

  public void addItemList(int[] item_list) {
    for (int i=0; i<item_list.length; i++)
      widget_.addItem(String.valueOf(item_list[i]));
  }

  public void addItemList(String[] item_list) {
    for (int i=0; i<item_list.length; i++)
      widget_.addItem(item_list[i]);
  }

  public void removeAll(){
    widget_.removeAllItems();
  }

  /**
   * Returns selected item
   */
  public String get() {
    String retValue;
    // The selected index maps the shown item to its database value, and -1 (no selection) gives
    // "". For example, with shown {CLEAR_SELECTION,"Red",""} and values {CLEAR_SELECTION,"R",""},
    // picking "Red" at index 1 returns "R".
    if ( (dbArray_ != null) && (dbArray_.length > 0)) {
      int selectedIndex = widget_.getSelectedIndex();
      if (selectedIndex == -1) {
        return "";
      }
      if (!CLEAR_SELECTION.equals(widget_.getSelectedItem().toString())) {
        return dbArray_[widget_.getSelectedIndex()].toString();
      }
      else {
        // Picking CLEAR_SELECTION resets the selection to the blank item, then falls through to
        // read the selected item.
        setDefault("");
        widget_.setSelectedItem(String.valueOf(""));
      }
    }

    Object obj = widget_.getSelectedItem();
    // Without database values the shown item itself is returned as text, and a null selection
    // becomes "".
    if(obj instanceof Integer){
      retValue = obj.toString();
    }
    else{
      retValue = (obj == null) ? "" : obj.toString();
    }

    return retValue;
  }

  /**
   * Set the item in the combo box
   */
  public void set(String value) {
    if (sqlChunk_.getDataType() == Integer.class) {
    }
    // A value found in dbArray_ selects that index, so callers pass database values; otherwise the
    // value is tried as a shown item.
    if (dbArray_ != null) {
      for (int i = 0; i < dbArray_.length; i++) {
        if (dbArray_[i] != null && dbArray_[i].toString().equals(value)) {
          widget_.setSelectedIndex(i);
          return;
        }
      }
    }
    widget_.setSelectedItem(value);
  }

  public Component getWidget() {
    return widget_;
  }

  /**
   * Returns true if the selected value is null or the empty string
   */
  public boolean isEmpty() {
    // Goes through get(), so a CLEAR_SELECTION pick also resets the box here.
    String sel = get();
    return ( (sel == null) || sel.equals(""));
  }

  public void itemStateChanged(ItemEvent ev) {
    fireDbbWidgetAction();
  }

  /**
   * Check if item is in the combo box.
   */
  public boolean contains(String obj) {
    boolean result = false;
    int numItems = widget_.getItemCount();

    for (int i = 0; i < numItems; i++) {
      Object currObj = widget_.getItemAt(i);
      // Uses equals on each shown item, so an Integer item never matches the String argument.
      if (currObj.equals(obj)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public Object[] getItems() {
    int numItems = widget_.getItemCount();
    Object[] result = new Object[numItems];

    for (int i = 0; i < numItems; i++) {
      result[i] = widget_.getItemAt(i);
    }
    return result;
  }

  /**
   * Set items for this combo box without notifying the widget listeners.
   * The listener list is temporarily replaced by an empty one and restored
   * afterwards.
   *
   * @param objList String[]
   * @param objDisplayList String[]
   */
  public void setListDisplayDataNoListeners(String[] objList,
                                            String[] objDisplayList) {
    EventListenerList tmpListenerList = listenerList_;
    listenerList_ = new EventListenerList();
    setListDisplayData(objList, objDisplayList);
    listenerList_ = tmpListenerList;
  }
}
