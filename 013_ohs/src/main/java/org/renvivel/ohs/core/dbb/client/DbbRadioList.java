package org.renvivel.ohs.core.dbb.client;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * The <code>DbbRadioList</code> implements the radio list widget. 
 *
 * The radio list shows its values in a popup list opened by a button;
 * only a single interval of values may be selected in the list box at a time.
 *
 * \imageview class_dbb_radio_list.gif
 * 
 */

public class DbbRadioList extends DbbWidget implements ListSelectionListener  {

  private final static String rcsid = "$Id: DbbRadioList.java,v 1.5 2005/06/24 16:22:04 devuser Exp $";

  private static Logger stdlog_ = Logger.getLogger( DbbRadioList.class );

  
  private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;
  private static int BUTTON_WIDTH       = 145;
  private static int BUTTON_HIGH        = 30;  
  
  // The list box
  protected JList jlist_         = null;
  
  protected JPopupMenu jlistButton_ = null;

  // One chunk for each selectable value in the list box
  protected DbbSqlChunk [] sqlChunkList_;
  
  // One object for each selectable value in the list box
  private Object [] displayObjects_ = null;

  // Flag indicating if the popup is active
  private boolean popupFlag_ = false;  
  
  private static final int LIST_SIZE = 10; 
  
	/**
	 * Constructor
	 * @param labeltext	 The label text
	 * @param sqlChunkList The list of <code>DbbSqlChunk</code> 
	 * (one for each object in the display list)
	 * @param listDisplayData List of objects to display, in each list cell
	 */ 
  public DbbRadioList(String labeltext, DbbSqlChunk[] sqlChunkList, 
        Object[] listDisplayData) {
	        
    // The first chunk goes to the superclass, so the chunk array must hold at least one element.
    super(labeltext, sqlChunkList[0]);
    initializeDbbRadioList(labeltext,sqlChunkList, listDisplayData);
  }


  private void initializeDbbRadioList(String labeltext,DbbSqlChunk[] listData, 
						Object[] listDisplayData) {

    default_ = "         ";		// 9 spaces to default format
    widget_ = new JButton(default_);
    // Preferred and minimum sizes are both fixed so the button does not shrink with long or empty
    // text.
    Dimension bDim = new Dimension(BUTTON_WIDTH, BUTTON_HIGH);
	widget_.setPreferredSize( bDim );
	widget_.setMinimumSize( bDim );
	
    jlist_ = new JList();
    // A prototype value sets the cell width without measuring each item; setMaxListWidth replaces
    // it.
    jlist_.setPrototypeCellValue("12345");
    
    jlistButton_ = new JPopupMenu();
    
	((JButton)widget_).addMouseListener( new MouseListener() 
	{
		/**
		* Function to handle Mouse Clicked Events: toggles the
		* popup with the list
		*/
		public void mouseClicked(MouseEvent event) {
			
			// Each click toggles the popup, which opens directly below the button.
			if (jlistButton_.isVisible()) {
				jlistButton_.setVisible(false);
			} else {
				jlistButton_.show( widget_, 0, widget_.getSize().height );
				jlistButton_.setVisible(true);
			}

		}

		// The following functions are required in order to implement MouseListener
		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

	});
	
	// Set the scroll pane for the new jlist (with limited 
	// number of rows visibles)
	JScrollPane jlist_scroll = new JScrollPane(jlist_);
	jlistButton_.add(jlist_scroll);
	
    label_.setLabelFor(widget_);

    jlist_.addListSelectionListener(this);
    jlist_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    // numRow counts the added clear entry too.
    int numRow = setListDisplayData(listDisplayData);
      
    setListData(listData);

    // At most LIST_SIZE rows are shown before scrolling. Four values plus the clear entry show 5
    // rows; fifteen show 10.
    if(numRow <LIST_SIZE )
    {
    	jlist_.setVisibleRowCount(numRow);
    }else {
    	jlist_.setVisibleRowCount(LIST_SIZE);
    }
    
  }

  //
  // Function to set the widget text from the list values
  //
  private void setButtonText() {
  
    String ret_str = default_;
    
    Object [] objects = jlist_.getSelectedValues();
    int len = objects.length;
    
    // One selection shows its text; more show the first followed by ", ...".
    if(len > 0) {
      ret_str = objects[0].toString();
      if(len > 1) {
         ret_str = ret_str + ", ...";
      }
    }
    
    ((JButton)widget_).setText(ret_str);

  }          
  
  
  /**
   *  Sets the list prototype cell value from the longest display string.
   */
  protected void setMaxListWidth() {
    
    String max_str = "12345";
    int max_len = 0;
    Object tmp_obj;
    String tmp_str;
    
    // The clear entry at index 0 is measured too. "12345" stays only if every string is empty,
    // since max_len starts at 0.
    for(int i=0; i<displayObjects_.length; i++) {
      tmp_obj = displayObjects_[i];
      tmp_str = tmp_obj.toString();
      int len = tmp_str.length();
      if(len > max_len) {
        max_len = len;
        max_str = tmp_str;
      }
    }
    
    // Extra wide padding keeps the longest entry from being cut.
    max_str = max_str + "wwww";
    
    jlist_.setPrototypeCellValue(max_str);

  }          
      
  /**
  * Returns a chunk associated to the current widget state.
  * \return The chunk associated to the current widget state.
  */
  public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {

    // Get index of the selected list item
    int selIndex = (Integer.decode(get())).intValue();
    
    // Get the corresponding DbbChunk that is used as an interface to the database
    return sqlChunkList_[selIndex-1];        

  }

  /** 
   * Returns the chunk at the list index of the given display object,
   * or null if it is not found.
   */
  protected DbbSqlChunk displayObjectToDataObject(Object display_obj)  {
    
    // Matches by toString, taking the first equal item; null when there is no match or the index
    // is past the chunk array.
    String value = display_obj.toString();
    ListModel model = jlist_.getModel();
    int len = model.getSize();
    int idx = -1;
    
    for(int i=0; i<len; i++) {
      Object item = model.getElementAt(i);
      if(value.equals(item.toString())) {
        idx = i;
        break;
      }
    }
    
    if(idx > 0 && idx - 1 < sqlChunkList_.length) {
      return sqlChunkList_[idx - 1];
    }
    
	return null;
  }

  /** 
   * Converts an object manged by the meta-data level to the corresponding one
   * located in the presentation level.
   */
  protected Object DataObjectToDisplayObject(int idx)  {
    
    ListModel model = jlist_.getModel();
    
    // Model index 0 is the clear entry; out-of-range indexes give null.
    if(idx >= 0 && idx < model.getSize()) {
      return model.getElementAt(idx);
    }
    
	return null;    
  }


	/**
	 * set the array of display value of the list box
	 * @param listDisplayData Array of data to display on list
	 * the index of the array is the index of the list
	 * the meta/level should be set already 
	 * ( with the function setListData(listDisplayData) )
	 
	 */	
  public int setListDisplayData(Object[] listDisplayData) {
    
    // Build the new array with the clear selection choice
    Object[] listDisplayDataClear = listDisplayData;
    
    if(listDisplayData != null) {
    
      // The clear entry is prepended at index 0, shifting every value by one. Three values give a
      // model of 4.
      listDisplayDataClear = new Object[listDisplayData.length+1];
    
      listDisplayDataClear[0] = CLEAR_SELECTION;
    
      for(int i=0; i<listDisplayData.length; i++) {
        listDisplayDataClear[i+1] = listDisplayData[i];
      }
    }

    jlist_.setListData(listDisplayDataClear);          
    displayObjects_ = listDisplayDataClear;
    setMaxListWidth();
    setButtonText();
    
    return listDisplayDataClear.length;
    
  }

	/**
	 * set the array of objects in the list
	 * @param sqlChunkList The list of <code>DbbSqlChunk</code> 
	 * (one for each object in the display list)
	 */
	  public void setListData(DbbSqlChunk[] sqlChunkList) {
		  sqlChunkList_ = sqlChunkList;
	  }
      
  /**
   * Returns the value of the component, i.e. the index of the
   * currently selected element.
   */
  public String get() {
    
    String ret = "";
  
    // The model index, clear entry included; "" when nothing is selected.
    int i = jlist_.getSelectedIndex();
    
    if(i>=0) {
      ret = String.valueOf(i);
    }
    
    return ret;
  }

	/**
	 * sets the value of the widget .
	 * @param value the new value for the widget
	 */
	 public void set(String value) {
	 
	    if((value == null) || value.equals("")) {
        jlist_.clearSelection();
      } else {
		    ListModel model = jlist_.getModel();
        int len = model.getSize();
		    // The value is a model index. Integer.decode throws NumberFormatException on
		    // non-numeric text.
		    int selIndex = (Integer.decode(value)).intValue();
		    
		    // Out-of-range indexes select the clear entry, which valueChanged then turns into an
		    // empty selection.
		    if( (selIndex < 0) || (selIndex >= len)) {
		      selIndex = 0;
		    }
		    
		    jlist_.setSelectedIndex(selIndex);
        setButtonText();          
      }
	 }


	/**
	 * Returns true if no items are selected in the list, false otherwise.
	 */
	 public boolean isEmpty() {
      
      // Empty only when nothing is selected.
      Object [] objects = jlist_.getSelectedValues();
      int len = objects.length;
      
      return (len == 0);
	 }

  /**
	 * resets the widged object, i.e. null selection
	 */
	public void reset() {
    jlist_.clearSelection();
    setButtonText();    
	}

	/* Function called when an event is fired in the list box.
	 */
	public void valueChanged(ListSelectionEvent e) {
	
     // Fired before the clear check, so clearing below raises a nested event that reports the
     // widget empty.
     fireDbbWidgetAction();

      Object [] objects = jlist_.getSelectedValues();
      
      for(int i=0; i<objects.length; i++) {
        if(objects[i].equals(CLEAR_SELECTION)) {
          jlist_.clearSelection();
          break;
        }
      }

     setButtonText();
	}
 
}
