package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * The <code>DbbSelectionList</code> class is simple
 * multiple or single list selection box.
 * The standard is multiple selection.
 * It appears as a button on which the selected values will be displayed.
 * Pressing the button shows a popup with the selection list.
 *
 * @see DbbChoice
 *
 */

public class DbbSelectionList extends DbbWidget implements ListSelectionListener{
    private static Category stdlog_ = Category.getInstance(DbbSelectionList.class);
/**
 * List with user data entries
 */
    protected JList jlist_;
   
    protected JPopupMenu jlistButton_;
  /**
   * Store all items dataObjects.
   * Note that dataObjects may or may not have same
   * value as displayObjects_
   */
    private Object [] dataObjects_;

  /**
   * Store all items displayObjects.
   * Note that dataObjects may or may not have same
   * value as displayObjects_
   */

    private Object [] displayObjects_;

  /**
   * False only when data and display values are the same array, so no index mapping is needed.
   */
  private boolean conversionFlag = true;
  private boolean popupFlag_ = false;

  private static final int  LIST_SIZE = 10;  

  /**
   * Create a new <code>DbbSelectionList</code>.
   * Data and display objects can be the same.
   * @param label the selection list's name
   * @param sqlArgs sql field and operator associated with selection list
   * @param data the database values
   * @param displayData the displayed values
   * @see DbbChoice
   * @see DbbWidget
   */
  public DbbSelectionList(String label,
			  DbbSqlChunk sqlArgs,
			  Object [] data, 
			  Object [] displayData) {
    super(label, sqlArgs);
    initializeDbbSelectionList (label, sqlArgs, data, displayData);
  } // End of method "public DbbSelectionList(....)"

  /**
   * Create a new <code>DbbSelectionList</code>.
   * Note that the choice fields and it's database values are retrieved using
   * JDBC from database. The sql data object statement represent
   * the raw coded data for your database. The sql display object is the
   * decoded values of your database.
   * Data and display objects can be the same.
   * @param label the selection list's name
   * @param sqlArgs sql field and operator associated with selection list
   * @param connect connection to database
   * @param sqlDataObjects sql statement how to find the database values who
   * <code>DbbSelectionList</code> will contain.
   * @param sqlDisplayObjects sql statement how to find the displayed
   * values. Note that sqlDisplayObjects and sqlDataObjects
   * should return an equal number of result items.
   * @see DbbChoice
   * @see DbbWidget
   */
  public DbbSelectionList(String label,
			  DbbSqlChunk sqlArgs,
			  Connection connect, 
			  String sqlDataObjects, 
			  String sqlDisplayObjects) {
    super(label, sqlArgs);
    initializeDbbSelectionList (label, sqlArgs,
				getDataFromSql (connect, sqlDataObjects), 
				getDataFromSql (connect, sqlDisplayObjects));

  } // End of method "public DbbSelectionList(....)"
   

  /**
   * Initialize the  <code>DbbSelectionList</code>
   * with the given data and display values.
   * @param label the selection list's name
   * @param sqlArgs sql field and operator associated with selection list
   * @param data the database values
   * @param displayData the displayed values
   * @see DbbChoice
   * @see DbbWidget
   */
  private void initializeDbbSelectionList (String label,
					   DbbSqlChunk sqlArgs,
					   Object [] data, 
					   Object [] displayData) {
     default_="None";
     widget_  = new JButton(default_);
    jlist_  = new JList(); 
    // A provisional width, replaced by setMaxListWidth once the display data is known.
    jlist_.setPrototypeCellValue("12345");
    jlistButton_ = new JPopupMenu();
    ((JButton)widget_).addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
	// popupFlag_ toggles the popup open and closed on each button press. A popup closed some other
	// way leaves the flag set, so the next press only hides it.
	if(popupFlag_){
	  jlistButton_.setVisible(false);
	  popupFlag_ = false;
	}//End of if (popupFlag_)
	else{ 
	  popupFlag_ = true;
	  jlistButton_.show(widget_, 0, widget_.getSize().height);
	}//End of if (popupFlag_)
      }// End of method "public void actionPerformed(ActionEvent)"
    }); // end of  addActionListener ("widget_.addActionListener(new ActionListener(){"
    JScrollPane jsp_ = new JScrollPane(jlist_);
    jlistButton_.add(jsp_);
    label_.setLabelFor (widget_);
    
    jlist_.addListSelectionListener (this);
    //Default is multiple
    jlist_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The visible height is capped at LIST_SIZE rows; shorter lists show all their rows.
    int lineNum = displayData.length;
    if(lineNum < LIST_SIZE){

      jlist_.setVisibleRowCount(lineNum);
    }  else{

      jlist_.setVisibleRowCount(LIST_SIZE);

    } // End of if (lineNum < LIST_SIZE)
    // Display data must be set before data. For the unconverted case, setListData then resets the
    // display to the same array.
    setListDisplayData (displayData);
    
    setListData (data);
  }

  /**
   * Create a new <code>DbbSelectionList</code>.
   * Note that the choice fields and it's database values are retrieved using
   * JDBC from database. The sql data statment represent both
   * the raw coded data in the database and the displayed data.
   * @param label the selection list's name
   * @param sqlArgs sql field and operator associated with selection list
   * @param connect connection to database
   * @param sqlData sql statement how to find the database values who
   * <code>DbbSelectionList</code> will contain
   * @see DbbChoice
   * @see DbbWidget
   */
  public DbbSelectionList(String label,
			  DbbSqlChunk sqlArgs,
			  Connection connect, 
			  String sqlData) {
    super(label, sqlArgs);
    Object [] data = getDataFromSql (connect, sqlData);
    initializeDbbSelectionList (label, sqlArgs, data, data);
  } // End of method "public DbbSelectionList(....)"

  /**
   * Runs the query and returns the first column of all rows,
   * or a single empty string if the query fails.
   */
    private Object [] getDataFromSql (Connection connect, String sql) {
    Vector vData = new Vector();
    Statement stmt = null;
    ResultSet rs = null;
    try {
	stmt = connect.createStatement();
	rs = stmt.executeQuery(sql);
	while(rs.next()) {
	    Object o = rs.getObject (1);
	    vData.addElement(o == null ? "" : o); 
	} // End of while(rs.next())
	Object [] levels = new Object [vData.size()];
	vData.copyInto(levels);
	return levels;
    } // End of try
	catch(SQLException err) {
	  String [] levels = { "" };
	  return levels;
	} // End of catch(SQLException err) 
	finally {
	  if (rs != null) {
	    try { rs.close(); } catch (SQLException e) { stdlog_.debug("close result set", e); }
	  }
	  if (stmt != null) {
	    try { stmt.close(); } catch (SQLException e) { stdlog_.debug("close statement", e); }
	  }
	}
    } // End of method "private Object [] getDataFromSql (Connection,String)"

  /**
   * Create a new <code>DbbSelectionList</code>.
   * Using this method the selection field in the frontend
   * have the same values as in the database.
   * @param label the selection list's name
   * @param sqlArgs sql field and operator associated with selection list
   * @param data the data to be associated with the selections
   * @see DbbChoice
   * @see DbbWidget
   */
  public DbbSelectionList(String label,
			  DbbSqlChunk sqlArgs,
			  Object [] data) {
    // conversionFlag is cleared after construction. setListData has already run with the flag
    // still true, but because data and display are the same array, the result is the same.
    this (label, sqlArgs, data, data);
    conversionFlag = false;
  } // End of method "public DbbSelectionList(String label,"

  /**
 * display the selection list choice on the bouton
 */
private void setButtonText (){
    Object[] selValues = jlist_.getSelectedValues();
    int listS = selValues.length;
    String buttonText =  default_;
    // Shows the first selection, followed by ", ..." when more items are selected; with no
    // selection it shows default_.
    if(listS>0){
	buttonText = selValues[0].toString();
	if(listS>1)
	    buttonText = buttonText+", ...";
    }//en of if 
    ((JButton)widget_).setText(buttonText);
}// end of setButtonText


  /**
   * Set the width of the list.
   * This method computes the longest item in the list
   * and uses it as prototype cell value.
   */  
   protected void setMaxListWidth() {
     String max = "12345";
     int maxLen = 0;
     for (int i = 0; i < displayObjects_.length; i++) {
       if (displayObjects_[i] == null)
	 continue;
       String s = displayObjects_[i].toString();
       int sLen = s.length();
       if (sLen > maxLen) {
	 maxLen = sLen;
	 max = s;
       }
      } // End of for (int i = 0; i < displayObjects_.length; i++) 
      // Four extra wide characters are appended as padding for the cell margins.
      max += "wwww";
      jlist_.setPrototypeCellValue(max);
  } // End of method "protected void setMaxListWidth()"

  /**
    * Returns selected objects
    * @return selected objects
    */  
  public Object [] getSelectedDataObjects() {
    Object [] selDataObjs;
    if ((dataObjects_ == null) || !conversionFlag)
	selDataObjs = jlist_.getSelectedValues();
    else {
	int [] selObjectIndex = jlist_.getSelectedIndices();
	int len = selObjectIndex.length;
	selDataObjs = new Object[len];

	for (int i = 0; i < len; i++) {
	  int index = selObjectIndex[i];
	  // An index past the end of dataObjects_ yields null, which happens when the display list is
	  // longer than the data list.
	  if (index < dataObjects_.length)
	    selDataObjs[i] = dataObjects_[index];
	  else
	      selDataObjs[i] = null;
	} // End of for (int i = 0; i < len; i++)
    } // End of if /else (dataObjects_ == null)
    return selDataObjs;
  } // End of method "public Object [] getSelectedDataObjects()"
  
   /**
    * Get corresponding data object (database value) for a display
    * object (displayed value shown to end user). Display object
    * is converted to index and then this index is used to 
    * get the corresponding dataObject for database data.
    * @param displayObj 
    * @return data object 
    */  
   protected Object displayObjectToDataObject(Object displayObj) {
     if ((dataObjects_ == null) || !conversionFlag)
	return displayObj;
     Object dataObj = null;
     String name = displayObj.toString();
     ListModel listModel = jlist_.getModel ();
     int size = listModel.getSize();
     int index = -1;
     for (int j = 0; j < size; j++)
        if (name.equals(listModel.getElementAt(j).toString())) {
             index = j;
             break;
         } /// End of if (name.equals(listModel.getElementAt(j).toString()))
     if (index != -1 && index< dataObjects_.length)
	dataObj = dataObjects_[index];
   return dataObj;
   } // End of method "protected Object displayObjectToDataObject (Object)"

  /**
    * Get corresponding display object (displayed value shown to end user)
    * for a data object (database value). Data object is first
    * converted to index and then index is used to get corresponding
    * display object.
    * @param dataObj 
    * @return display object 
    */  
   protected Object DataObjectToDisplayObject(Object dataObj) {
     if ((dataObjects_ == null) || !conversionFlag)
	return dataObj;
     String name = dataObj.toString();
     int index = -1;
     int size = dataObjects_.length;
     for (int j = 0; j < size; j++)
        if (name.equals(dataObjects_[j].toString())) {
             index = j;
             break;
        } // End of if (name.equals(dataObjects_[j].toString()))
     ListModel listModel = jlist_.getModel ();
     Object dispObj = null;
     if (index != -1 && index < listModel.getSize ())
       dispObj = listModel.getElementAt(index);
     return dispObj;
   } // End of method "protected Object DataObjectToDisplayObject (Object)"

  /**
   * Convert the selected object list to a indice list
   * @param objectList 
   * @return indice list
   */  
   protected Integer  [] ObjectListToDisplayObject(String objectList) {
   Vector  indexList = new Vector();
   Integer [] olOut;
   if ((dataObjects_ != null)){
     String listBody = "";
     // Removes the outer parentheses; a string of two characters or fewer counts as empty. For
     // "('a', 'b')" the tokens are "'a'" and " 'b'", and the text inside the quotes is taken.
     if(objectList.length()>2)
     	listBody = objectList.substring(1, objectList.length()-1);
     StringTokenizer toks = new StringTokenizer(listBody, ",");
     while (toks.hasMoreTokens () ) {
       String objectValue = toks.nextToken();
       StringTokenizer toks1 = new StringTokenizer(objectValue.trim(), "'");
       // A token made only of quote characters gives an empty value.
       objectValue = toks1.hasMoreTokens() ? toks1.nextToken().trim() : ""; 
       stdlog_.debug("the token value \""+objectValue+"\"");
       for (int j = 0; j < dataObjects_.length; j++){
	 Object value = dataObjects_[j];
	 stdlog_.debug("the  value \""+value.toString()+"\"");
	 // Every data entry equal to the token is selected, so duplicate data values select several
	 // rows.
	 if(objectValue.equals(value.toString())){
	   stdlog_.debug("the id value \""+j+"\"");
	   indexList.addElement(new Integer(j));
	 }//end of if
       } // End of for (int j = 0; j < dataObjects_.length; j++)
     } // End of while (toks.hasMoreTokens())
   } // End of if (dataObjects_ != null)
   olOut = new Integer[indexList.size()];
   indexList.copyInto(olOut);
   return olOut;
   } // End of method "protected Integer [] ObjectListToDisplayObject (String)"

  /**
   * Resets the displayed values (sets them to data without any conversion)
   * @param data new display
   */  
  public void setListDisplayData (Object [] data) {
    jlist_.setListData(data);
    
    displayObjects_ = data;
    setMaxListWidth ();
    setButtonText();
  } // End of method "public void setListDisplayData (Object [])

  /**
   * Resets the data
   * @param data new data
   */  
  public void setListData (Object [] data) {
    dataObjects_ = data;
    if (!conversionFlag)
      setListDisplayData (data);
  } // End of method "public void setListData (Object [])


 
  /**
   * Retrieve the SQL format where value to be passed to the database
   * to retrieve the query for the selection list
   * @return a SQL string
   */
  public String get() {
      String sqlArg = "";
      
      Object[] values = getSelectedDataObjects();
      
      int i = 0;
      int stop  = values.length;
      Class datatype = sqlChunk_.getDataType();
      // For example, the String values a and b give "('a', 'b')", the number 3 gives "(3)", and no
      // selection gives an empty string.
      if (stop > 0) {
	  if (stop > 1)
	      for (i = 0; i < stop; i++) {
		  // Values are escaped before quoting; numeric values are escaped too but are not wrapped
		  // in quotes.
		  String quoteValue = TextUtils.quoteSqlString (values[i].toString());
		  if (i > 0)
		      sqlArg += ", ";
		  if (datatype == String.class)
		      sqlArg += "'" + quoteValue + "'";
		  else // for numbers (float, integer, ...)
		      sqlArg += quoteValue;
	      }  // end of for (i = 0; i < stop; i++)
	  else {
	      String quoteValue = TextUtils.quoteSqlString (values[0].toString());
	      if (datatype == String.class)
		  sqlArg = "'" + quoteValue + "'";
	      else  
		  sqlArg = quoteValue;
	  } // end of if (stop > 1)
	  sqlArg = "(" + sqlArg + ")";
      }  // end of if (stop > 0)
      return sqlArg;   

  } // End of method "public String get()"

  /**
   * Select the items given in a SQL list string
   * @param objectList the list of values, eg "('a', 'b')"
   */
    public void set(String objectList) {
    stdlog_.debug("the selection value \""+objectList+"\"");

    Integer[] indexes = ObjectListToDisplayObject(objectList);
    int size = jlist_.getModel ().getSize();
    int indexesI[] = new int[indexes.length];
    for (int j = 0; j < indexes.length; j++) {
      int nextIndex = indexes[j].intValue();
      // Out-of-range indexes fall back to row 0 rather than being dropped.
      if (nextIndex < size)
	indexesI[j] = nextIndex;
      else indexesI[j] = 0;
    }

    jlist_.setSelectedIndices (indexesI);
    setButtonText();
  } // End of method "public void set(String)"
  
  /**
     * Tests whether nothing is selected
     * @return true if no value of the selection list is selected
     */
  public boolean isEmpty() {
      boolean empty = true;
      Object[] values = jlist_.getSelectedValues();
      if (values.length != 0)
	  empty = false;
      return empty;
  } // End of method "public boolean isEmpty")

  /**
   * Reset current selection
   *  clear the selection list
   */
  public void reset() {
      jlist_.clearSelection();
      setButtonText();
  } // End of method "public void reset")

  /**
   * How to response when the selection state is changed.
   */

  public void valueChanged(ListSelectionEvent e) {
     // fire changed Actions for dbbSelectionList
     fireDbbWidgetAction();
     setButtonText();
  } // End of method "public void valueChanged(ListSelectionEvent)"
} // End of "public class DbbSelectionList extends DbbWidget"
