package org.renvivel.ohs.core.dbb.client;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * A button that opens a popup list allowing multiple selections. Whenever display data is
 * non-null, row 0 of the list is the clear entry, so list row r pairs with data element r-1. With
 * conversion on, selections map to dataObjects_; with conversion off, the shown values are used
 * directly.
 */
public class DbbSelectionList extends DbbWidget 
                          implements ListSelectionListener{
    /** 
     * Identifier for list with empty selection.
     */
    public static final String FID_BTN_DEFAULTSELECTION_FOR_LIST =
                 new String("btnDefaultSelectionForList_Empty");    
     
    /**
     * Special entry added to the list to be used for clearing the selection
     * (in the GUI).
     */
    protected static String CLEAR_SELECTION = "[clear]";

    /** 
     * The representation in the database of an empty selected in this list.
     */
    public static String EMPTY_LIST_SELECTION = "()";

    /**
     * The representation of an empty selected in the GUI (which is always
     * translated in the database to EMPTY_LIST_SELECTION.
     */
    public static String EMPTY_SELECTION = "";
    
    private static int DEF_BUTTON_WIDTH = 145;
    private static int DEF_BUTTON_HIGH = 30;

    protected JList jlist_ = null;
    
    protected  JPopupMenu jlistButton_ = null;

    private Object[] dataObjects_ = null;

    private Object[] displayObjects_ = null;

    /**
     * Cleared only by the single-array constructor, after initialization has run with it still
     * true.
     */
    private boolean conversionFlag_ = true;
    
    /**
     * Upper bound on visible rows; longer lists scroll.
     */
    private static final int LIST_SIZE=10;

    public DbbSelectionList (String labeltext, DbbSqlChunk chunk,
            Object[] listData, Object[] listDisplayData)
    {
        super(labeltext, chunk);
        initializeDbbSelectionList(labeltext, chunk, listData, listDisplayData);
    }

    /**
     * Shows the selected values on the button joined by ", ", e.g. "A, B". With nothing selected
     * it shows default_.
     */
    private void setButtonText ()
    {
        StringBuffer ret_str = new StringBuffer();

        Object[] objects = jlist_.getSelectedValues();
 
        int len = objects.length;
        if (len > 0)
        {
            ret_str.append(objects[0].toString());
            for (int i=1; i<len; i++)
            {
                ret_str.append(", ");
                ret_str.append(objects[i].toString());
            }
        }
        else
        {
            ret_str.append(default_);
        }
        ((JButton)widget).setText(ret_str.toString()); 
    }
   
    /**
     * Extends the list's width based on the number of characters in the display list.    
     */
    protected void setMaxListWidth()
    {
        String max_str = "12345"; // Default length.
        int max_len = 0;
        
        if (displayObjects_ != null)
        {
            for (int i=0; i<displayObjects_.length; i++)
            {
                if (displayObjects_[i] == null)
                    continue;
                String tmp_str = displayObjects_[i].toString();
                int len = tmp_str.length();
    
                // Only strictly longer strings replace the candidate, so the first of equal-length
                // entries wins. "12345" survives only when there is no display data or every entry
                // is empty.
                if (len > max_len)
                {
                    max_len = len;
                    max_str = tmp_str;
                }
            }
        }
        
        max_str = max_str + "wwww"; // Extra padding for the prototype cell width.
        jlist_.setPrototypeCellValue(max_str);
    }
    
    
    /**
     * Converts the list of selected display objects to a list of data objects.
     * 
     * Only converts objects that match the objects in the list's display array.
     * If the clear entry is among the selected items, an empty array is
     * returned immediately.
     * The organization of the array returned by this method matches the organization
     * of the array returned by JList.getSelectedValues.
     * 
     * @return A possibly empty Object array containing the matching data values.
     */
    public Object[] getSelectedDataObjects()
    {
    	 Object[] objects = new Object[0];
    	 if (dataObjects_ != null && conversionFlag_)
    	 {
	         // Selected indices count the clear row, so each one is shifted down by one to index
	         // dataObjects_.
	         int[] indices = jlist_.getSelectedIndices();
	 
	         int len = indices.length;
	         objects = new Object[len];
	         for (int i=0; i<len; i++)
	         {
	             int idx = indices[i];
	             // Check for invalid selection of the clear option.
	             if (idx <= 0)
	             {
	                 // A selection that includes the clear row yields an empty result even if
	                 // other rows are selected too.
	                 objects = new Object[0];
	                 break;
	             }
	             else
	             {
	                 objects[i] = dataObjects_[idx-1];
	             }
	         }
    	 }
    	 else {
    		// Without conversion the displayed values are returned. Selecting the clear entry also
    		// clears the list selection as a side effect.
    		objects = jlist_.getSelectedValues();
    		for (int i=0; i<objects.length; i++)
            {
                 if (objects[i].equals(CLEAR_SELECTION))
                 {
                     jlist_.clearSelection();
                     objects = new Object[0];
                     break;
                 }
             }
    	 }
         return objects;
       }

    /**
     * Converts a display object to a data object. 
     * 
     * @param display_obj The object to convert.
     * @return The converted object, or null if an invalid object was supplied.
     */
    protected Object displayObjectToDataObject (Object display_obj)
    {
    	 // Matches the argument's toString() against every list model row, clear row included, and
    	 // returns the data element one position earlier, as row 0 is the clear row. The first match
    	 // wins; null means there was no match, the clear row matched or the position is beyond
    	 // dataObjects_.
    	 if (dataObjects_ != null && conversionFlag_)
    	 {
	    	 String value = display_obj.toString();
	    	 ListModel model = jlist_.getModel();
	    	 int len = model.getSize();
	    	 int idx = -1;
	    	 
	    	 for (int i=0; i<len; i++)
	    	 {
	    		 Object item = model.getElementAt(i);
	    		 if (value.equals(item.toString()))
	    		 {
	    			 idx = i;
	    			 break;
	    		 }
	    	 }
	    	 
	    	 if (idx > 0 && idx - 1 < dataObjects_.length)
	    	 {
	    		 return dataObjects_[idx - 1];
	    	 }
	    	 else
	    	 {
	    		 return null;
	    	 }
    	 }
    	 // Without conversion the argument is returned as is.
    	 return display_obj;
    	 }

    /**
     * Tries to return a display object that cooresponds to the item specified by data_obj.
     * 
     * @param data_obj The object to try to convert.
     * @return The converted object, or null if it couldn't be converted.
     */
    protected Object DataObjectToDisplayObject (Object data_obj)
    {
    	 // The first data element whose toString() equals the argument's fixes the position, and
    	 // the list model row one further on, past the clear row, is returned.
    	 if (dataObjects_ != null && conversionFlag_)
    	 {
	    	 String value = data_obj.toString();
	    	 int len = dataObjects_.length;
	    	 int idx = -1;
	    	 
	    	 for (int i=0; i<len; i++)
	    	 {
	    		 Object item = dataObjects_[i];
	    		 if (value.equals(item.toString()))
	    		 {
	    			 idx = i;
	    			 break;
	    		 }
	    	 }
	
	    	 ListModel model = jlist_.getModel();
	    	 
	    	 if (idx != -1 && idx + 1 < model.getSize())
	    	 {
	    		 return model.getElementAt(idx + 1);
	    	 }
	    	 else
	    	 {
	    		 return null;
	    	 }
    	 }
    	 return data_obj;
    	 }

    /**
     * Tries to return a list of integers representing found
     * the indices of the items specified by valueList.
     * 
     * @param valueList List of values to match
     * @return Array of indices representing the position in the data
     * array of matching items.
     */
    protected Integer[] ObjectListToDisplayObject (String valueList)
    {
    	// Every data element whose toString() equals a parsed value adds its index. Duplicates in
    	// dataObjects_ give several indices, and unmatched values give none. Example: "('b')"
    	// against data {a, b, b} gives [1, 2]. The results are positions in dataObjects_, not list
    	// rows.
    	Vector<Integer> idList = new Vector<Integer>();
            
    	Integer[] data_int_array = null;
        
        // With no data array the result is an empty array, not null.
        if (dataObjects_ != null)
        {
        	
        	String[] valueArray = convertStringSetToList(valueList);

        	for (int j=0; j < valueArray.length; j++)
        	{
            	for (int i=0; i<dataObjects_.length; i++)
            	{
            		Object itemDisplay = dataObjects_[i];
            		
            		if (valueArray[j].equals(itemDisplay.toString()))
            		{
            			idList.addElement(new Integer(i));
            		}
            	}
        	}
        }

		//return as an int array
        data_int_array = new Integer[idList.size()];
        idList.copyInto(data_int_array);
        
        return data_int_array;
    }

    /**
     * Parses a parenthesised SQL list into trimmed values with every single quote removed.
     * Example: "('a', 'b')" gives ["a", "b"], and "()" gives an empty array. Parentheses are
     * stripped only when both are present. Empty tokens between commas are skipped, and a value
     * containing a comma is split.
     */
    public static String[] convertStringSetToList(String valueList)
	{
		// Remove opening and closing paranthesis if they exist
		if (valueList != null && 
				valueList.length() > 1 &&
				valueList.charAt(0) == '(' &&
				valueList.charAt(valueList.length()-1) ==')')
		{
			valueList = 
				valueList.substring(1, valueList.length()-1);
		}
		
		// Break up the string into individual components
		StringTokenizer st = new StringTokenizer(valueList, ",");
		Vector<String> valueVector = new Vector<String>();
		while(st.hasMoreTokens())
		{
			String rowValue = st.nextToken();
			//strip the ' characters
			String value = rowValue.replace("'","");
			value = value.trim();
			valueVector.addElement(value);
		}		
		String[] valueArray = valueVector.toArray(new String[valueVector.size()]);
		return valueArray;
	}
    
    /**
     * Replaces the selectable elements in the list, prepending the clear entry.
     * 
     * @param listDisplayData
     * @return Returns the number of items actually added. This will be greater than zero unless
     * the list data is null (on error).
     */
    public int setListDisplayData(Object[] listDisplayData)
    {
    	// A null argument leaves the list empty, without the clear entry, and makes the method
    	// return 0.
    	Object[] listDisplayDataClear = new Object[0];
    	 
    	if (listDisplayData != null)
    	{
	    	listDisplayDataClear = listDisplayData;
	    	listDisplayDataClear = 
	    		new Object[listDisplayData.length+1];
	    	listDisplayDataClear[0] = CLEAR_SELECTION;
	    	for (int i=0; i<listDisplayData.length; i++)
	    	{
	    		listDisplayDataClear[i+1] = listDisplayData[i];
	    	}
    	}

    	// Replacing the list model clears the JList selection, so the button text falls back to
    	// default_. displayObjects_ must be assigned before setMaxListWidth reads it.
    	jlist_.setListData(listDisplayDataClear);
        displayObjects_ = listDisplayDataClear;
        setMaxListWidth();
        setButtonText ();
        // Visible rows follow the entry count up to LIST_SIZE. For example, 3 items plus clear
        // give 4 rows, and 20 items give 10.
        int numRows = listDisplayDataClear.length;
        numRows = (numRows < LIST_SIZE) ? numRows : LIST_SIZE;
        jlist_.setVisibleRowCount(numRows);
        
        return listDisplayDataClear.length;
    }
    
    
    /**
     * Sets the data values of the list. Without conversion, the values are
     * also used as the displayed elements.
     * 
     * @param listData An arbitrary object list, each element of which will be added to the
     * list as a separate element.
     */
    public void setListData(Object[] listData)
    {
        // With conversion on, only the data array is replaced and the displayed rows stay as they
        // were. The two arrays are paired by position, so they must stay in the same order.
        dataObjects_ = listData;
        if (!conversionFlag_)
        {
            setListDisplayData(listData);
        }
    }
   
    /**
     * With expand, the width becomes the preferred and minimum size. Otherwise it becomes the
     * maximum and minimum size and the current size. If setting the sizes throws, only the current
     * size is applied.
     */
    public void setPreferredCharWidth(int char_number, boolean expand)
    {
        if (widget != null)
        {
            int width = getCharWidth (widget, char_number);
            int height = widget.getPreferredSize().height;
            try
            {
              if (expand)
              {
                  // The MinimumSize overrides both the set and preferredsize.
                  widget.setPreferredSize (new Dimension (width, height));
                  widget.setMinimumSize (new Dimension (width, height));
              }
              else
              {
                  // Can't use preferred because its totally erased in the minimum.
                  widget.setMaximumSize (new Dimension (width, height));
                  widget.setMinimumSize (new Dimension (width, height));
                  widget.setSize (width, height);
              }
            }
            catch (Exception e)
            {
            	widget.setSize (width, height);
            }
        }
    }

    public JList getList ()
    {
        return jlist_;
    }

    public DbbSelectionList (String labeltext, DbbSqlChunk chunk, 
                Connection con, String sqlValues, String sqlDisplay)
    {
       super(labeltext, chunk);
       
       // Both queries must return rows in the same order, since data and display values are paired
       // by position.
       Object listData[] = getDataFromSql (con, sqlValues);
       Object listDisplay[] = getDataFromSql (con, sqlDisplay);
       
       initializeDbbSelectionList(labeltext,chunk,listData, listDisplay);
    }

    public DbbSelectionList (String labeltext, DbbSqlChunk chunk,
            Connection con, String sqlValues)
    {
       super(labeltext, chunk);
       
       Object listData[] = getDataFromSql (con, sqlValues);
       
       initializeDbbSelectionList(labeltext,chunk,listData,listData);
    }
    
    /**
     * Only the first column of each row is read, and SQL NULL becomes an empty string. On
     * SQLException the list holds a single empty string instead of query results.
     */
    private Object[] getDataFromSql (Connection con, String sqlValues)
    {
       Vector<Object> result = new Vector<Object>();
       ResultSet rs = null;
       Statement stmt = null;
       Object [] listData;
       
       try
       {
           stmt = con.createStatement();
           rs = stmt.executeQuery(sqlValues);
           while (rs.next()) 
           {
               // only one column is selectable at this time
               Object fieldCol = rs.getObject(1);
               if (fieldCol == null)
               {
                   fieldCol = "";
               }
               
               result.addElement(fieldCol);
           }
           listData = new Object[result.size()];
           result.copyInto(listData);
       }
       catch (SQLException e)
       {
           listData = new String[] {""};
       }
       finally
       {
           try { if (rs != null) rs.close(); } catch (SQLException e) { }
           try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
       }
       
       return listData;
    }
    
    private void initializeDbbSelectionList(String labeltext,DbbSqlChunk chunk, 
            Object[] listData, Object[] listDisplayData)
    {	    
        // Shown on the button whenever nothing is selected.
        default_ = "          ";
        widget = new JButton(default_);
        widget.setName (FID_BTN_DEFAULTSELECTION_FOR_LIST);
        applyWidgetDimension (widget, DEF_BUTTON_WIDTH, DEF_BUTTON_HIGH);

        //Create the list and put it in a scroll pane.
        jlist_  = new JList();

        // The order is important here. We have to set the prototype
        // value before doing the setListData.
        jlist_.setPrototypeCellValue("12345");
        
        jlistButton_ = new JPopupMenu ();
        jlistButton_.setName ("listBtn" + labeltext);
        widget.setName ("btn" + labeltext);
        
        // Toggles the popup holding the list below the button.
        ((JButton)widget).addMouseListener (new MouseListener ()
        {
            public void mouseClicked (MouseEvent event)
            {
                if (jlistButton_.isVisible ())
                {
                    jlistButton_.setVisible(false);
                }
                else
                {
                    // The popup is placed directly under the button, at a y offset equal to the
                    // button height.
                    jlistButton_.show(widget, 0, widget.getSize().height);
                    jlistButton_.setVisible(true);
                }
            }
            
            public void mousePressed (MouseEvent event)
            {
            }
            public void mouseReleased (MouseEvent event)
            {
            }
            public void mouseEntered (MouseEvent event)
            {
            }
            public void mouseExited (MouseEvent event)
            {
            }
        });
        JScrollPane jlist_scroll = new JScrollPane(jlist_);
        jlistButton_.add (jlist_scroll);   
        label.setLabelFor(widget);
        jlist_.addListSelectionListener(this);

        // Several intervals may be selected; get() turns them into one SQL list.
        jlist_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
        // The order is important. We have to set the listDisplayData first
        // so that any of the size and selection set by setListData can be
        // overridde.
        setListDisplayData (listDisplayData);
        
        setListData(listData);
      }

    private void applyWidgetDimension(JComponent widget, int button_width,
            int button_high)
    {
       // Making sure the button keeps its size.
        Dimension bDim = new Dimension(button_width, button_high);
        widget.setPreferredSize(bDim);
        widget.setMinimumSize(bDim);
    }
    
    public DbbSelectionList (String labeltext,DbbSqlChunk chunk, Object[] listData)
    {
         this(labeltext, chunk, listData, listData);
        // Runs only after the delegated constructor has finished, so initialization itself still
        // runs with conversion on. Afterwards the data array equals the displayed values.
        conversionFlag_ = false;
    }

    
    /**
     * Sets the list data without notifying the registered listeners.
     * 
     * @param objList
     */
    public void setListDataNoListeners(String[] objList)
    {
        // Listeners are held in a local and replaced by an empty list for the update, then
        // restored.
        EventListenerList tmpListenerList = listenerList_;
        listenerList_ = new EventListenerList();
        setListData(objList);
        listenerList_ = tmpListenerList;
    }
    
    /**
     * Returns the first display item in the list after the clear entry.
     */
    public Object getFirstDisplayItem ()
    {
        // Index 1 skips the clear entry. It throws ArrayIndexOutOfBoundsException when the list
        // holds no real entries.
        return displayObjects_[1];
    }
    
    /**
     * Returns the first item of the value list.
     */
    public Object getFirstValueItem ()
    {
        // The data array carries no clear entry, so its first element is at index 0.
        return dataObjects_[0];
    }
    
    /**
     * Returns the selected values as a parenthesised, comma separated SQL list.
     */
    public String get() {
    	// Example: selected data A and B with a String column type give "('A', 'B')". Numeric
    	// values 1 and 2 give "(1, 2)". No selection gives EMPTY_LIST_SELECTION.
    	String ret = "";
        
        Object[] objects = getSelectedDataObjects();
        int len = objects.length;
        Class c = sqlChunk_.getDataType();
        
        if (len > 0)
        {
            for (int i=0; i<len; i++)
            {
                // Every value passes through TextUtils.quoteSqlString; the surrounding quotes are
                // added only for String columns.
                String value = TextUtils.quoteSqlString(objects[i].toString());
                if (i > 0)
                	{
                	ret += ", ";
                	}
                if (c == String.class)
                {
                	ret += "'" + value + "'";
                }
                else {
                	ret += value;
                }
            }
        	// Matches only when the whole result is the clear entry without quotes, which then
        	// becomes "()".
        	if (CLEAR_SELECTION.equals(ret)) {
        		ret = "";
        		}
        	ret = "(" + ret + ")";
        }
        else //use an empty pair of braces
        	{
        		ret = EMPTY_LIST_SELECTION;
        	}

        return ret;
    }
    
    /**
     *  This method highlights the choices that are passed in the value parameter.
     */
    public void set(String value) {
    	// value is an SQL list such as "('A', 'B')", matched against the data array.
    	Integer[] idArray = 
    		ObjectListToDisplayObject(value);
    	
        ListModel model = jlist_.getModel();
        int len = model.getSize();

        // The list has a clear setting that is added to the start of
        // the element list. It will not have a database equivalent so
        // the returned array cannot contain any element #0 which corresponds
        // to the clear elt.
        int[] idIntArray = new int[idArray.length];
        for (int i=0; i<idArray.length; i++)
        {
        	int id = idArray[i];
        	// Out-of-range ids select row 0, the clear row, which valueChanged then turns into an
        	// empty selection. An empty value gives no indices and clears the selection.
        	if (id < len)
        	{
        		idIntArray[i] = id+1;
        	}
        	else
        	{
        		idIntArray[i] = 0;
        	}
        }
        
        jlist_.setSelectedIndices(idIntArray);
        setButtonText();
     }

    public boolean isEmpty() {
        Object[] objects = jlist_.getSelectedValues();
        int len = objects.length;
        
        return len == 0;
     }


    public void reset() {
    	jlist_.clearSelection();
        setButtonText();
    }
   
    /**
     * Listeners are notified before the clear entry is handled, so they can see a selection that
     * includes it. The clearSelection call then raises a second event.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        fireDbbWidgetAction(e);
        Object[] objects = jlist_.getSelectedValues();
        for (int i=0; i<objects.length; i++)
        {
            if (objects[i].equals(CLEAR_SELECTION))
            {
            	jlist_.clearSelection();
                break;
            }
        }
        setButtonText ();
    }


}
