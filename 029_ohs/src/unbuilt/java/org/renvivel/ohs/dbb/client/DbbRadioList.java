package org.renvivel.ohs.dbb.client;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Single-choice list shown in a popup under a button; the value is the selected row index as a
 * decimal string, mapped to the chunk at that index.
 */
public class DbbRadioList extends DbbWidget 
implements ListSelectionListener {
    
  private static final String rcsid = 
    "$Id: DbbRadioList.java,v 1.15 2003/04/30 06:50:53 jdoe Exp $";
  
  private static Category stdlog_ = 
    Category.getInstance(DbbRadioList.class.getName());
  
  private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;
  
  private static int BUTTON_WIDTH = 145;
  private static int BUTTON_HIGH  = 30;
  
  /** the list showing selectable values */
  protected JList jlist_ = null;
  
  /** hidden window containing the list widget */
  protected JPopupMenu jlistButton_ = null;
  
  /** the chunks associated to the values in the list */
  protected DbbSqlChunk[] sqlChunkList_;
  
  /** data shown to the user: the user inputs are the identifier of the rows */
  private Object[] displayObjects_ = null;
  
  /** show/hide the list */
  private boolean popupFlag_ = false;
  
  /** shown rows */
  private final static int LIST_SIZE = 10;
    
  // ------------- constructor -------------------------
  
  public DbbRadioList(String label, DbbSqlChunk[] chunkList,
		       Object[] namesList) {

    // chunkList must have at least one entry, or this throws.
    super(label, chunkList[0]);
    initializeDbbRadioList(label, chunkList, namesList);
  }

  private void initializeDbbRadioList(String label, 
				      DbbSqlChunk[] chunkList,
				      Object[] namesList) {

    // Blank text gives the button a visible face while nothing is selected.
    default_ = "         ";
    
    widget_ = new JButton(default_);
    Dimension d = new Dimension(BUTTON_WIDTH, BUTTON_HIGH);

    widget_.setPreferredSize(d);
    widget_.setMinimumSize(d);

    jlist_ = new JList();
    jlist_.setPrototypeCellValue("12345");
    jlistButton_ = new JPopupMenu();


    
    ((JButton)widget_).addActionListener( 
      new ActionListener() {
	public void actionPerformed( ActionEvent event ) {
	  // popupFlag_ only tracks clicks on this button, so it can differ from the popup's state if
	  // the popup closes another way.
	  if (popupFlag_)
	  {
	    jlistButton_.setVisible(false);
	    popupFlag_ = false;
	  } else {
	    popupFlag_ = true;
	    jlistButton_.show( widget_,0 , widget_.getSize().height);
	  }
	}
      }
    );

    JScrollPane listWindow = new JScrollPane(jlist_);
    jlistButton_.add(listWindow);
    
    label_.setLabelFor(widget_);

    jlist_.addListSelectionListener(this);
    jlist_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    
    // The display list gets an extra clear entry, so size is names + 1; the popup shows at most
    // LIST_SIZE rows.
    int size = setListDisplayData(namesList);
    setListData(chunkList);
    
    if (size < LIST_SIZE)
      jlist_.setVisibleRowCount(size);
    else 
      jlist_.setVisibleRowCount(LIST_SIZE);
  }
  
  // -------------------- set of methods for setting button text
  
  private void setButtonText() {
    String s = default_;
    
    // More than one selected value shows the first followed by ", ...".
    Object[] oarr = jlist_.getSelectedValues();
    int oarrSize = oarr.length;
    
    if (oarrSize>0) {
      s = oarr[0].toString();
      if (oarrSize>1) s=s+", ...";
    }
    ((JButton)widget_).setText(s);
  }
  
  
  
  // set the prototype cell to the longest displayed string plus some padding
  protected void setMaxListWidth() {
    
    // With no entries, the 5-character string is used as the widest; four "w" are added as
    // padding.
    String artificialString ="12345";
    String maxString = artificialString;
    int maxLength = 0;
    
    for (int i=0; i<displayObjects_.length; i++) {
      
      String s = displayObjects_[i].toString();
      int length = s.length();
      
      if (length>maxLength) {
	maxLength = length;
	maxString = s;
      }
    }
    
    /* 					pad by four wide characters
					*/
    maxString = maxString + "wwww";
  
    jlist_.setPrototypeCellValue(maxString);
  }  
  
  // ------------ side methods for interfacing with gui
  
  /** 
   * This function converts the choice of the user to the correct
   * DbbSqlChunk, using the index of the selected row.
   */
  public DbbSqlChunk getSqlChunk() 
    throws DbbInvalidSqlOperatorType {
    
    // An empty selection gives "" and Integer.decode throws NumberFormatException; the clear row's
    // index has no chunk unless chunkList is longer than the names list.
    int index = Integer.decode(get()).intValue();
    DbbSqlChunk c = sqlChunkList_[index];
    return c;
  }
  
  protected DbbSqlChunk displayObjectToDataObject(Object displayObject) {
    
    String s = displayObject.toString();
    
    int index = -1;
    
    ListModel lm = jlist_.getModel();
    int size = lm.getSize();
    
    for (int i=0; i<size; i++) {
      if (s.equals( lm.getElementAt(i).toString())) {
	index = i;
	break;
      }
    }
    
    DbbSqlChunk chunk = null;
    // Rows without a matching chunk, such as the clear entry, map to null.
    if (index!=-1 && index < sqlChunkList_.length) {
      chunk = sqlChunkList_[index];
    }

    return chunk;
  }
  
  protected Object DataObjectToDisplayObject(int index) {
    
    Object o = null;

    ListModel lm = jlist_.getModel();
    if (index>=0 && index< lm.getSize())
      o = lm.getElementAt(index);
    
    return o;

  }
  
  /** 
   * set the data used by the GUI to propose information to the
   *           user, this is the data that must be human-understandable
   */
  public int setListDisplayData(Object[] o) {

    Object[] dataVector;
    
    if (o!=null) {
      // CLEAR_SELECTION is appended as the last row; choosing it empties the selection.
      dataVector = new Object[o.length+1];
      for (int i=0; i<o.length; i++) {
	dataVector[i] = o[i];
      }
      dataVector[o.length] = CLEAR_SELECTION;
    } else {
      // With null input dataVector is null and the length read below throws.
      dataVector = o;
    }
    
    jlist_.setListData(dataVector);
    
    displayObjects_ = dataVector;
    
    setMaxListWidth();  // set the correct width

    setButtonText();    // set the string in the button

    return dataVector.length;
  }
  
  public void setListData(DbbSqlChunk[] chunkList) {
    sqlChunkList_ = chunkList;
  }
  
  public String get() {
    
    String ret = "";

    int selectedIndex = jlist_.getSelectedIndex();
    
    if (selectedIndex >= 0) {
      ret = String.valueOf(selectedIndex);
    }
    return ret;
  }
  
  public void set(String val) {
    if ( val != null && !val.equals("") ) {
      
      // it may happen that the value doesn't match
      // the list, then the user may create the page and test it and
      // only when going into production the value doesn't respect the
      // list identifier. Instead of raising an exception, it selects
      // tha first index value 
      
      int listSize = jlist_.getModel().getSize();

      // A non-numeric value throws NumberFormatException; an out-of-range index selects row 0
      // instead.
      int index = Integer.decode(val).intValue();
      if (index<0 || index>=listSize) index = 0;

      jlist_.setSelectedIndex(index);
      setButtonText();
    } else {
      jlist_.clearSelection();
    }
  }
  
  public boolean isEmpty() {
    return jlist_.getSelectedValues().length==0;
  }
  
  public void reset() {
    jlist_.clearSelection();
    setButtonText();
  }
  
  // ---------- valueChanged method (generates the list action interface)
  
  public void valueChanged(javax.swing.event.ListSelectionEvent event) {
    
    // propagate to the page
    fireDbbWidgetAction();
    
    Object[] oarr = jlist_.getSelectedValues();
    
    // check if the clear_ selection has been selected
    for (int i=0; i<oarr.length; i++) {
      Object o = oarr[i];
      if (o.equals(CLEAR_SELECTION)) {
	jlist_.clearSelection();
	// you don't need to fire a select_selection
	// bequase it is done by the setSelection
	break;
      }
    }
    
    setButtonText();    // set the string in the button
  } 
}
