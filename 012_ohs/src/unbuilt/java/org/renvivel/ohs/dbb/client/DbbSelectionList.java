package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Multi-select list shown in a popup under a button. Display values and query values may differ
 * and are matched by position.
 */
public class DbbSelectionList extends DbbWidget
  implements ListSelectionListener
 {
  protected JList jlist_;
  protected JPopupMenu jlistButton_;

  private Object[] dataObjects_;
  private Object[] displayObjects_;

  /**
   * True when separate data and display arrays are used; the three-argument constructor clears it.
   */
  private boolean conversionFlag = true;

  /**
   * Tracks whether the button opened the popup, so the next button click hides it instead.
   */
  private boolean popupFlag_ = false;
  
  /**
   * Create a data entry panel consisting of one or more values
   * selectable from a JList. There are two sets of values, the 
   * values seen in the sql query, and the values seen on the screen.
   * @param label the label on the left side of the panel
   * @param dbbChunk an sql chunk
   * @param dataObjects an array of values to be passed to the query.
   * @param displayObjects an array of values displayed in the JList.
   */
  public DbbSelectionList(String label, DbbSqlChunk dbbChunk, 
						Object[] dataObjects,
						Object[] displayObjects)
   {
    super(label, dbbChunk);

    // Button text shown while nothing is selected.
    default_ = "None";
    widget_ = new JButton(default_);

    jlist_ = new JList();
    // Provisional prototype so the list sizes from one value instead of measuring each entry;
    // setMaxListWidth replaces it.
    jlist_.setPrototypeCellValue("12345");
    
    // Use a popup menu to display the jlist.
    jlistButton_ = new JPopupMenu();
    ((JButton) widget_).addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent event)
       {
	if (popupFlag_)
	 {
	  jlistButton_.setVisible(false);
	  popupFlag_ = false;
	  return;
	 }
	
	popupFlag_ = true;
	jlistButton_.show(widget_, 0, widget_.getSize().height);
       }
     });    
   
    JScrollPane jscroll = new JScrollPane(jlist_);
    jlistButton_.add(jscroll);
    
    label_.setLabelFor(widget_);
    
    jlist_.addListSelectionListener(this);
    jlist_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jlist_.setVisibleRowCount(10);

    // Display values go first; setListData only refreshes the visible list once conversionFlag is
    // false.
    setListDisplayData(displayObjects);
    setListData(dataObjects);
   }

  /**
   * Create a data entry panel consisting of one or more values
   * selectable from a JList. 
   * @param label the label on the left side of the panel
   * @param dbbChunk an sql chunk
   * @param stringsList an array of strings to be passed to the query
   * and the values displayed in the JList.
   */
  public DbbSelectionList(String label, DbbSqlChunk dbbChunk, Object[] stringsList)
   {
    this(label, dbbChunk, stringsList, stringsList);
    // Cleared after this(...) returns, so only later setListData calls also replace the displayed
    // list.
    conversionFlag = false;
   }

  // Set the button label with the selected elements.
  private void setButtonText()
   {
    // Example: with "A" and "B" selected the button reads "A, ...".
    String label = default_;
    Object[] selectedValues = jlist_.getSelectedValues();
    int len = selectedValues.length;
    if (len > 0)
     {
      label = selectedValues[0].toString();
      if (len > 1)
       {
	label += ", ...";
       }
     }
    
    ((JButton) widget_).setText(label);
   }

  // Size the list by its longest display value so that it roughly
  // matches the width of the corresponding button.
  protected void setMaxListWidth()
   {
    int maxLength = 0;
    // "12345" remains only when there are no values or all are empty; any non-empty value replaces
    // it, even a shorter one, e.g. "ab" gives "abwwww".
    String maxString = "12345";
    
    for (int i = 0; i < displayObjects_.length; i++)
     {
      String val = displayObjects_[i].toString();
      int size = val.length();
      if (size > maxLength)
       {
	maxLength = size;
	maxString = val;
       }
     }

    // Add on 4 letters to compensate for the scroll bar.
    maxString += "wwww";

    jlist_.setPrototypeCellValue(maxString);
  }
   
  /**
   * Retrieve the displayed values selected in the JList.
   * Returns the externalized data value. Initially this corresponds to the
   * data value displayed on the screen, but this does not have to be the case
   * if the user overrides this method.
   */
  protected Object[] getSelectedDataObjects()
   {
    // Maps selected list positions to dataObjects_ by index; e.g. display {"Low","High"}, data
    // {1,2}, selecting "High" yields 2. Positions past the data array give null.
    if (dataObjects_ != null && conversionFlag == true)
     {
      int[] selectedIndices = jlist_.getSelectedIndices();
      int len = selectedIndices.length;
      Object[] selectedElements = new Object[len];
      for (int i = 0; i < len; i++)
       {
	int index = selectedIndices[i];
	if (index < dataObjects_.length)
	 {
	  selectedElements[i] = dataObjects_[index];
	 }
	else
	 {
	  selectedElements[i] = null;
	 }
       }

      return selectedElements;
     }
    else
     {
      return jlist_.getSelectedValues();
     }
   }

  /**
   * Convert the display object to the corresponding data object. This
   * returns the data value if a matching display value exists, and null
   * otherwise. If the user just displays the actual data (there are no
   * separate data and display values), this method just returns the value.
   */
  protected Object displayObjectToDataObject(Object displayValue)
   {
    // Matches on toString; the first equal display entry wins and no match gives null.
    if (dataObjects_ != null && conversionFlag == true)
     {
      // Convert the display value to a 'data' value. Note these
      // 'data' values are or can be different to the display values.
      int index = -1;
      String valStr = displayValue.toString();
      int displayLen = 0;

      ListModel model = jlist_.getModel();
      displayLen = model.getSize();
      for (int i = 0; i < displayLen; i++)
       {
	Object displayObj = model.getElementAt(i);
	String displayStr = displayObj.toString();
	if (valStr.equals(displayStr))
	 {
	  index = i;
	  break;
	 }
       }

      Object dataObject = null;
      if (index != -1 && index < dataObjects_.length)
       {
	dataObject = dataObjects_[index];
       }

      return dataObject;
     }
    else
     {
      return displayValue;
     }
   }
    
  /**
   * Convert the data object to the corresponding display object. This
   * returns the display value if a matching data value exists, and null
   * otherwise. If the user just displays the actual data (there are no
   * separate data and display values), this method just returns the value.
   */
  protected Object DataObjectToDisplayObject(Object dataValue)
   {
    // Matches on toString; with duplicate data strings the first one decides the display entry.
    if (dataObjects_ != null && conversionFlag == true)
     {
      // Convert the 'data' value to a display value. Note these
      // 'data' values are or can be different to the display values.
      int index = -1;
      String valStr = dataValue.toString();
      int dataLen = 0;

      dataLen = dataObjects_.length;
      for (int i = 0; i < dataLen; i++)
       {
	Object dataObj = dataObjects_[i];
	String dataStr = dataObj.toString();
	if (valStr.equals(dataStr))
	 {
	  index = i;
	  break;
	 }
       }

      ListModel model = jlist_.getModel();
      Object displayObject = null;
      if (index != -1 && index < model.getSize())
       {
	displayObject = model.getElementAt(index);
       }

      return displayObject;
     }
    else
     {
      return dataValue;
     }
   }

  /**
   * Set the JList with new list of display values.
   */
  public void setListDisplayData(Object[] listData)
   {
    // Replacing the list model drops the current selection, so the button text is refreshed.
    // displayObjects_ is kept for setMaxListWidth.
    jlist_.setListData(listData);
    displayObjects_ = listData;
    setMaxListWidth();
    setButtonText();
   }

  /**
   * Set the JList with new list data values.
   */
  public void setListData(Object[] listData)
   {
    // With conversion on, only the data array changes, so it must stay aligned by position with
    // the displayed list.
    dataObjects_ = listData;
    if (conversionFlag == false)
     {
      setListDisplayData(listData);
     }
   }

  /**
   * Get the state of the widget as an sql query string.
   * The value of the widget is placed between parentheses and 
   * each list element is quoted using single quotes if the 
   * sql chunk datatype is a string, with each element separated 
   * by a comma. Note, this also uses the externalized data values not
   * the display values.
   */
  public String get()
   {
    // Example: selected data "A" and "B" with a String chunk give "('A', 'B')"; numbers give "(1,
    // 2)"; no selection gives "".
    String valStr = "";
    Object[] selectedElements = getSelectedDataObjects();
    int len = selectedElements.length;
    Class dataType = sqlChunk_.getDataType();
    
    if (len > 0)
     {
      for (int i = 0; i < len; i++)
       {
	Object selectedObj = selectedElements[i];
	String selectedStr = selectedObj.toString();
	
	String quoteStr = DbbSqlChunk.quoteSqlString(selectedStr);
	if (i > 0)
	 {
	  valStr += ", ";
	 }

	if (dataType == String.class)
	 {
	  valStr += "'" + quoteStr + "'";
	 }
	else
	 {
	  valStr += quoteStr;
	 }
       }
      valStr = "(" + valStr + ")";
     }

    return valStr;
   }
  
  /**
   * Set the state of the widget from a single sql query value string.
   * Note, this operation uses the data value from the data set and not the
   * displayed value.
   */
  public void set(String valStr)
   {
    // Convert the 'SQL' data value to a display value. Note these
    // SQL 'data' values are or can be different to the real display values.
    Object displayValue = DataObjectToDisplayObject(valStr);
    
    // Selects at most one entry, replacing any earlier multiple selection; a value not in the list
    // clears the selection.
    int index = -1;
    valStr = (displayValue == null) ? null : displayValue.toString();
    int dataLen = 0;
    ListModel model = jlist_.getModel();
    dataLen = (displayValue == null) ? 0 : model.getSize();
    for (int i = 0; i < dataLen; i++)
     {
      Object dataObj = model.getElementAt(i);
      String dataStr = dataObj.toString();
      if (valStr.equals(dataStr))
       {
	index = i;
	break;
       }
     }
    
    if (index != -1)
     {
      jlist_.setSelectedIndex(index);
     }
    else
     {
      jlist_.clearSelection();
     }

    setButtonText();
   }
   
  /**
   * Determine whether the widget has been defined.
   * @return boolean True if the list contains no selected elements.
   */
  public boolean isEmpty()
   {
    int len = jlist_.getSelectedValues().length;
    if (len != 0)
     {
      return false;
     }
    else
     {
      return true;
     }
   }

  /**
   * Reset the selection list elements to be deselected.
   */
  public void reset()
   {
    // Clearing a non-empty selection also triggers valueChanged, so listeners are notified.
    jlist_.clearSelection();
    setButtonText();
   }

  /**
   * Process the list selection.
   * @param event The triggering action event.
   */
  public void valueChanged(ListSelectionEvent event)
   {
    // Fires on every selection event, including intermediate ones while the user is still
    // dragging.
    fireDbbWidgetAction();
    setButtonText();
   }
 }
