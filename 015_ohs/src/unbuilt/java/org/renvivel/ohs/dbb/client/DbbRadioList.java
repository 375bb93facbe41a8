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

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Shows a JButton that opens a popup holding a scrolling JList; the selected row index picks the
 * matching DbbSqlChunk.
 */
public class DbbRadioList extends DbbWidget implements ListSelectionListener
{
	private static Category stdlog_ = Category.getInstance(DbbRadioList.class);

  /** The JList that forms the basis of this widget. The JList that appears
   * in a scrollable JPopupMenu */
      
  protected JList jlist_;
  protected JPopupMenu jlistButton_;

  /** A list of the SQL chunks that this list generates when it's selected
   * value changes. Each element of this list corresponds to the toplevel 
   * DbbSqlChunk object corresponding to the element of the same index in the
   * list data model of the JList.
   */
  protected DbbSqlChunk[] sqlChunkList_ ;
  
  /** A list of the Objects in the JList.
   */
  private Object[] displayObjects_ ;

  /**
   * Never read in this class.
   */
  private boolean conversionFlag = true;
  
  /** Is the this JButton's popup list showing?.
   * To keep track, we have to do our own controlling because we want to have a combo like
   * popup without the ajoining "shrunk" button. So cannot be a JComboBox..
   */
  private boolean popupFlag_ = false;
  
  private static final int LIST_SIZE = 10;

  /**
   * Constructor. This all that is required to make this DbbRadioList function
   * as a widget. After creating this instance, all that then needs to
   * be done is to add the widget to a panel. The selection listener on the
   * underlying JList calls fireDbbWidgetAction when the user changes the selection.
   *
   * @param name  name to be attached to the generated DbbSqlChunk object(s)
   * @param sqlChunkList list of SQL chunks corresponding to the GUI list. See above.
   * @param listData data to put into the list.
   */
  public DbbRadioList(String name, DbbSqlChunk[] sqlChunkList, Object[] listData)
  {
    // sqlChunkList must be non-empty, because element 0 is given to the superclass.
    super(name, sqlChunkList[0]);
    initializeDbbRadioList(name, sqlChunkList, listData);
  }

  /**
   * Initialisation code common to constructors.
   */
  private void initializeDbbRadioList(String name, DbbSqlChunk[] sqlChunkList, Object[] listData)
  {
    default_ = "None";
    widget_ = new JButton(default_);
    jlist_ = new JList();
    jlist_.setPrototypeCellValue("12345");
    jlistButton_ = new JPopupMenu();
    
    //
    // Make JList look like a popoup button with an "opener"...
    //
    final JButton actionDockButton =(JButton) widget_;
    
    // popup listener - pops the tiny little piopup menu when clicked
    ActionListener popupListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // Clicking again while the popup is open hides it instead of showing it a second time.
        if (popupFlag_) {
          jlistButton_.setVisible(false);
          popupFlag_ = false;
          
          return;
        }
        
        popupFlag_ = true;
        jlistButton_.show(widget_, 0,  widget_.getSize().height);
      }
    };
    
    actionDockButton.addActionListener(popupListener);
    
    JScrollPane scroller = new JScrollPane(jlist_);
    jlistButton_.add(scroller);
    
    // make the label point to the button.
    label_.setLabelFor(widget_);

    // add the ActionListener to the JList
    jlist_.addListSelectionListener(this);

    // allow a single contiguous interval to be selected in the JList.
    jlist_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    // Shows at most LIST_SIZE rows; for example, 4 entries give 4 visible rows, and 25 entries
    // give 10 rows with a scrollbar.
    if ( listData.length < LIST_SIZE ) {
      int size = listData.length;
      jlist_.setVisibleRowCount(size);
    }
    else {
      jlist_.setVisibleRowCount(LIST_SIZE);
    }

    // The display data has to be set before width sizing and button text, since both read
    // displayObjects_ and the list model.
    setListDisplayData(listData);
    setListData(sqlChunkList);
  }

  /** Format the text on the button showing the peculiarities of having a button
   * only not a combo...(grr!)
   */
  private void setButtonText()
  {
    String selectionStr = default_;
    Object[] selectedObjects = jlist_.getSelectedValues();
    int numSelectedObjects = selectedObjects.length;
    if ( numSelectedObjects > 0 ) {
      selectionStr = selectedObjects[0].toString();
      if (numSelectedObjects > 1)  selectionStr += ", ...";
    }

    JButton actionDockButton =(JButton) widget_;
    actionDockButton.setText(selectionStr);
  }

  /**
   * Calculates the widest element and sets the size of the JList accordingly.
   * Used at startup.
   */
  protected void setMaxListWidth()
  {
    // The width is measured in characters, not pixels, so "wwww" is added below to pad for wide
    // glyphs.
    String widestItem = "12345";
    int maxwidth = 0;
    
    for ( int i = 0;  i < displayObjects_.length ; i++ ) {
      String item = displayObjects_[i].toString();
      int width = item.length();
      if ( width > maxwidth ) {
        maxwidth = width;
        widestItem = item;
      }
    }
    // add a bit more space
    widestItem = widestItem + "wwww";
    jlist_.setPrototypeCellValue(widestItem);
  }

  /**
   * Get a SQL chunk representing the selection made by the user. The SqlChunk
   * is taken from the sqlChunkList, whose elements match up with the list data.  
   * @return A Chunk containing the user's selection..
   */     
  public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
    
    // With no selection, get() returns "" and Integer.decode throws a NumberFormatException.
    int index = Integer.decode( get() ).intValue();
    
    return sqlChunkList_[ index ] ;
  }

  /** Find the DbbSqlChunk corresponding to the displayed object.
   */
  protected DbbSqlChunk displayObjectToDataObject( Object displayObject)
  {
    int foundIndex = -1;
    String foundString = displayObject.toString();
    ListModel listModel = jlist_.getModel();
    int size = listModel.getSize();
    for  (int i = 0; i < size; i++) {
      if ( foundString.equals( listModel.getElementAt(i).toString() )) {
        foundIndex = i;
        break;
      }
    }
    // Returns null when nothing matches or when the display list is longer than the chunk list.
    if ( (foundIndex == -1) || (foundIndex >= sqlChunkList_.length )) return null;
    return sqlChunkList_[ foundIndex ]; 
  }
  
  /** Return the displayObject corresponding to a certain DbbSqlChunk
   * Really this method should take in a DbbSqlChunk and return the corresponding
   * displayObject. But here we have a very simple situation due to the very 
   * simple sqlChunk list behind this.
   */
  protected Object DataObjectToDisplayObject(int dataObjectIndex) 
  {
    ListModel listModel = jlist_.getModel();
    if (( dataObjectIndex  < 0) || (dataObjectIndex >= listModel.getSize() )) return null;
    return listModel.getElementAt(dataObjectIndex);
  }


  /**
   * Set the data that the JList will display
   */
  public void setListDisplayData(Object[] listData)
  {
    jlist_.setListData(listData);
    displayObjects_ = listData;
    setMaxListWidth();
    setButtonText();
  }
  
  /**
   *  Set the list of SqlChunk objects that this DbbRadioList will produce. They
   * are to correspond to the displayed objects obtained from setListDisplayData().
   */
  public void setListData(DbbSqlChunk[] listData)
  {
    sqlChunkList_ = listData;
  }


  /** Read widget's 'value', implementation method required by Dbb framework.
   * @return the index of the selected list entry as a String, or an empty
   * String if nothing is selected
   */
  public String get() {
    String selectionValue = "";
    int selectedIndex = jlist_.getSelectedIndex();
    // Only the first selected index is returned, even though an interval can be selected.
    if (selectedIndex  >= 0) selectionValue = String.valueOf(selectedIndex);
    return selectionValue;
  }

  /** Set widget's 'value', implementation method required by Dbb framework.
   * @param value new value to appear in the GUI
   */
  public void set(String value)
  {
    stdlog_.debug("the selection value \"" + value + "\"" );
    
    if ( (value == null) || value.equals("")){
      jlist_.clearSelection();
    }
    else {
      int listSize =  jlist_.getModel().getSize(); 
      // value format is the index in the list as a String.
      int index;
      // Throws on text that is not a number; an index out of range falls back to the first entry.
      index = Integer.decode(value).intValue();
      if ( (index < 0) || (index >= listSize) ) index = 0;
      jlist_.setSelectedIndex(index);

      //format button text
      setButtonText();
    }
  }

  /** Determine whether user-set a value for this widget (implementation 
   * method required by the Dbb framework
   * @return true if user hasn't set a value, false if they have
   */
  public boolean isEmpty()
  {
    if ( jlist_.getSelectedValues().length != 0) {
      return false;
    }
    else
      return true;
  }
    
  /** Return widget to initial state. Implementation method required by Dbb framework*/
  public void reset()
  {
	  jlist_.clearSelection();
    setButtonText();
  }

  /** This method is called when the JList's internal selection state changes.
   * We call our own fireDbbWidgetAction to notify the Dbb framework and then
   * update the JButton's text to show which items have been selected.
   */
  public void valueChanged( ListSelectionEvent le ) {
    // Fires on every selection change, including changes made by set() and reset(), not only those
    // made by the user.
    fireDbbWidgetAction();
    setButtonText();
  }

}
