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
 * A combo box for use within the Dbb system. It is possible to
 * associate database values with the displayed values in the combo box.
 * <p>
 * Basically, you provide display values and database values, and when you do
 * a get (<i>get()</i>) you get back the <i>database</i> value of the
 * item that was selected. Without database values, the selected display
 * value is returned.
 * <p>
 *
 * <b>Fundamental API:</b><br>
 *  <br>
 * <b><code>public DbbComboBox (String, DbbSqlChunk)</code></b><br>
 * <br>
 * <b><code>public DbbComboBox (String label, DbbSqlChunk chunk, Object[] items,
 *                                boolean editable)</code></b><br>
 * <br>
 * <b><code>public DbbComboBox (String label, DbbSqlChunk chunk, Object[] items,
 *                                Object databaseValues[], boolean editable)</code></b><br>
 * <br>
 * <b><code>public void addItem (String item)</code></b>
 *
 *        Adds an item to the combo box.
 * <br>
 * <b><code>public void addItemList (String[] items)</code></b>
 *
 *        Adds a list of items to the combo box.
 *
 * <br>
 * <b><code>public void removeAll ()</code></b>
 *
 *        Removes all listed items from the comboBox.
 */
public class DbbComboBox extends DbbWidget implements ItemListener
{
  
  /* --------------- Private Members ------------------- */

  protected JComboBox widget_ = new JComboBox();
  /**
   * When set, this is indexed in parallel with the combo model, so its length and order must match
   * the displayed items.
   */
  private Object[] dbArray_;                          // The list of actual database values that appear in DB
  /**
   * The clear-selection item shares its string with DbbSelectionList, so both widgets recognise
   * the same entry.
   */
  private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;   // The 'no item selected' string 


  /* --------------- Constructors ------------------- */

  /**
   * Constructor used when the ComboBox is empty/not setup.
   * When setting up, you should use <i>addItem ()</i>.
   *
   * @param label    text of the label accompanying the combo box (if any).
   * @param dbbSqlChunk chunk of the combo box.
   *
   */
  public DbbComboBox(String label, DbbSqlChunk dbbSqlChunk)
  {
    super(label, dbbSqlChunk);
    // The subclass field hides the inherited widget_, so the superclass field is pointed at the
    // same JComboBox to keep the base class working.
    super.widget_ = widget_;
    label_.setLabelFor(widget_);
    widget_.addItemListener(this);
    // The default is set after the listener is attached.
    setDefault("");
  }

  /**
   * Constructor used when the ComboBox has a pre-defined list of items
   * but you do not know the corresponding database items.
   *
   * @param label    text of the label accompanying the combo box (if any).
   * @param chunk    chunk of the combo box.
   * @param items    list of predefined items.
   * @param editable if <i>true</i>, the clear-selection and blank items are appended.
   *
   */
  public DbbComboBox(String label, DbbSqlChunk chunk, Object[] items, boolean editable)
  {
    this(label, chunk);
    Object itemsAndBlank[];
    if (editable)
    {
      // In editable mode the model gets CLEAR_SELECTION and "" appended after the items; for
      // example, 3 items give 5 entries.
      itemsAndBlank = addDefault(items);
      widget_.setModel(new DefaultComboBoxModel(itemsAndBlank));
    }
    else
      widget_.setModel(new DefaultComboBoxModel(items));
    // Selects the blank entry. In non-editable mode no "" entry exists, and for a non-editable
    // JComboBox setSelectedItem with a value not in the list leaves the selection unchanged.
    widget_.setSelectedItem("");
  }

  /**
   * Constructor used when the ComboBox has a pre-defined list of items and
   * their corresponding database items.
   *
   * @param label          text of the label accompanying the combo box (if any).
   * @param chunk          chunk of the combo box.
   * @param items          list of predefined items.
   * @param databaseValues list of predefined database items.
   * @param editable       if <i>true</i>, the clear-selection and blank items are appended.
   *
   */
  public DbbComboBox(String label, DbbSqlChunk chunk, Object[] items, Object[] databaseValues, boolean editable)
  {
    // The database array is padded exactly like the display list, so index i refers to the same
    // entry in both.
    this(label, chunk, items, editable);
    if (editable)
      dbArray_ = addDefault(databaseValues);               // keep in step with the display items
    else   
      dbArray_ = databaseValues;
  }
    

  /**
   *  Add the default values to the pre-defined selection array, and
   *  return a copy.
   *
   */
  private Object[] addDefault(Object[] items)
  {
    // copy
    Vector tr = new Vector();
    // A null items array throws NullPointerException here.
    for (int i=0; i<items.length; i++)
      tr.addElement(items[i]);
    
    tr.addElement(CLEAR_SELECTION);
    tr.addElement("");
    // The result is a new array, so the caller's array is never modified.
    Object itemsAndBlank[] = new Object[tr.size()];
    tr.copyInto(itemsAndBlank);
    return itemsAndBlank;
  }


  /**
   * Set up the display options for an *existing* combo box by providing a complete new
   * set of arrays with the display values and the array with their corresponding
   * values that will be saved in the database.
   *
   * <b>NOTE:</b> we do *not* call setDefault("") here.<br><br>
   *
   * @param display an array object containing all the of the values that are to be displayed.
   * @param database an array object containing the corresponding database values.
   *
   */
  public void setListDisplayData(Object display[], Object database[])
  {
    // Check validity of input
    if( (display == null) || (database == null) || (display.length != database.length) ) return;

    // Remove old list of items
    widget_.removeAllItems();

    // Mismatched or null arrays are ignored silently above, leaving the old items in place.
    Object itemsAndBlank[];

    // Update database array. Save original list and add 'hint' to it.
    dbArray_ =  addDefault(database);

    // Update display array.
    itemsAndBlank =  addDefault(display);
    // Each addItem can fire item events, and the first item added to an empty model becomes
    // selected.
    for(int j=0; j<itemsAndBlank.length; j++)
    {    
      widget_.addItem(itemsAndBlank[j]);
    }
  }


  /**
   * If you have a dropdown where the database value == the display value (normal case)
   * then use this method.
   *
   * @param item an integer that will be used as a display and database value.
   */
  public void addItem(int item)
  {
    // Items added this way are not added to dbArray_, so if dbArray_ is set, get() can index past
    // its end or pair items wrongly.
    widget_.addItem(String.valueOf(item));
  }
    
    
  /**
   * Add a single item to the combo-box (normal case).
   *
   * @param item a <i>String</i> that will be used as both a display and
   *             database value.
   */
  public void addItem(String item)
  {
    widget_.addItem(item);
  }

  /**
   * Add a list of items to the combo-box (normal case).
   *
   * @param items  a list of integers to add.
   */
  public void addItemList(int[] items)
  {
    for(int i=0; i<items.length; i++)
    {
      widget_.addItem(String.valueOf(items[i]));
    }
  }

 /**
  * Add a list of items to the combo-box (normal case).
  *
  * @param items a list of <i>String</i> that will be used as a display and
  *              database value.
  */
  public void addItemList(String[] items)
  {
    for(int i=0; i<items.length; i++)
    {
      widget_.addItem(items[i]);
    }
  }

  /**
   * Delete all items from the comboBox.
   */
  public void removeAll()
  {
    widget_.removeAllItems();
  }


  /**
   * Gets the associated database value.
   *
   * @return the value.
   */
  public String get()
  {
    // Without database values, get() returns the displayed item itself.
    if(dbArray_ != null && dbArray_.length > 0)
    {
      // Possiblities are
      // 1. Nothing is selected
      // 2. Database value in list
      // 3. "clear selection" item => reset to blank
      int selectIndex = widget_.getSelectedIndex();
      if (selectIndex == -1) // 1
          return ""; // Could return null here
      // The item may be a String or another type such as Integer; it is only compared here.
      Object selectedItem = widget_.getSelectedItem();
      // Choosing the clear-selection entry resets the selection to blank and falls through to the
      // display-value path below.
      if (! selectedItem.equals(CLEAR_SELECTION)) // not 3
          return dbArray_[selectIndex] == null ? null : dbArray_[selectIndex].toString();
      else             
          setDefault("");
          // Without braces this line runs only in the clear-selection branch; selecting "" fires
          // an item event to listeners.
          widget_.setSelectedItem(String.valueOf("")); 
    }

    String dbString;
    Object item = widget_.getSelectedItem();
    // Integer items are converted with toString; any other non-String item makes the cast below
    // throw.
    if(item instanceof Integer)
      dbString = item.toString();
    else
      dbString = (String)widget_.getSelectedItem();
    return dbString;
  }
  
  /**
   * Set the value currently associated with the widget.
   *
   * @param data  the value to select.
   */
  public void set(String data)
  {
    // do nothing for default 
    if (sqlChunk_.getDataType() == Integer.class) // Integer
    {
    }
    
    // The Integer check above has no effect; with database values, data is mapped back to its
    // display entry, otherwise it is selected as given.
    if (dbArray_ != null)
    {
      for (int i = 0; i < dbArray_.length; i++)
      {
        if (dbArray_[i] != null && dbArray_[i].toString().equals(data))
        {
          widget_.setSelectedIndex(i);
          return;
        }
      }
    }
    widget_.setSelectedItem(data);
  }

  /**
   * Get access to this component's widget.
   *
   * @return the widget as a Component.
   */
  public Component getWidget()
  {
    return widget_;
  }

  /**
   *  Is widget currently has default (empty) value ?
   */
  public boolean isEmpty()
  {
    // Calling get() here can reset the selection as a side effect if the clear-selection item is
    // chosen.
    String s = get();
    return (s == null || s.equals(""));
  }



  /**
   * Method required by the ItemListener interface.
   *
   * @param e the source <i>ItemEvent</i>.
   */
  public void itemStateChanged(ItemEvent e)
  {
    fireDbbWidgetAction();
  }

  // ------------- Utility methods ----------------------------

  /**
   * Finds if the ComboBox contain this item.
   *
   * @param item The item to be searched
   *
   * @return <i>true</i> if the item found, otherwise <i>false</i>.
   */
  public boolean contains(String item)
  {
   int i;
   boolean found=false;
   int size=widget_.getItemCount();
   for (i=0;i<size ;i++ ) {
     // Assumes no null items; a null item throws NullPointerException.
     if(widget_.getItemAt(i).equals(item)) {
       found=true;
       break;
     }
   }
   return  found;
  }

  // ------------- Public "messy" methods ----------------------------

  /**
   * Set up the display options for an existing combo box by providing a complete new
   * set of arrays with the display values and the array with their corresponding
   * values that will be saved in the database.
   * Listeners are disabled so you do not need to worry about chunk value saved -
   * make sure you set it up before you call this method.
   *
   * @param display an array object containing all the of the values that are to be displayed.
   * @param database an array object containing the corresponding database values.
   *
   */
  public void setListDisplayDataNoListeners(String display[], String database[])
  {
    // Remove listeners and remove old list of items
    EventListenerList save = listenerList_;
    // Swapping in an empty listener list stops fireDbbWidgetAction from notifying anyone while the
    // items are rebuilt.
    listenerList_ = new EventListenerList();
    
    setListDisplayData(display, database);

    // Restore listeners
    listenerList_ = save;
  }

}
