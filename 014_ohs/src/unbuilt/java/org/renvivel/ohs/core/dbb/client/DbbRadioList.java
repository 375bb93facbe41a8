/*
 * Single-choice widget shown as a fixed-size button that opens a popup JList; row 0 of the list is
 * CLEAR_SELECTION, followed by the display data, and choosing that row empties the selection. get
 * and set exchange the selected row index as a decimal string. getSqlChunk maps row i to
 * sqlChunkList_[i-1], so the display data and the chunk array line up entry by entry after the
 * clear row.
 */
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

import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbRadioList extends DbbWidget implements ListSelectionListener
{
	public static final String FID_BTN_DEFAULTSELECTION_FOR_RADIOLIST 
		= new String("btnDefaultSelectionForRadioList_Empty");

	private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;
	private static int BUTTON_WIDTH = 145;
	private static int BUTTON_HIGH= 30;
	
	protected JList jlist_ = null;
	protected JPopupMenu jlistButton_ = null;
	protected DbbSqlChunk[] sqlChunkList_;
	private Object[] displayObjects_ = null;

	
	private final static int LIST_SIZE = 10;

	/**
	 * sqlChunkList needs at least one element, because element 0 is passed to the superclass.
	 */
	public DbbRadioList(String labeltext, DbbSqlChunk[] sqlChunkList, Object[] listDisplayData)
	{
		// Useful only for Label
		// This is why we don't care about the operator
		super(labeltext, sqlChunkList[0]);

		initializeDbbRadioList(labeltext, sqlChunkList, listDisplayData);
	}

	private void initializeDbbRadioList(String labeltext, DbbSqlChunk[] listData, Object[] listDisplayData)
	{
		default_ = "         ";
		widget = new JButton(default_);
		widget.setName(FID_BTN_DEFAULTSELECTION_FOR_RADIOLIST);
		Dimension bDim = new Dimension(BUTTON_WIDTH, BUTTON_HIGH);	
		widget.setPreferredSize(bDim);
		widget.setMinimumSize(bDim);
		widget.setName(labeltext);

		jlist_ = new JList();
		jlist_.setPrototypeCellValue("12345");
		jlistButton_ = new JPopupMenu();
				
		// Clicking the button toggles the popup holding the list
		((JButton)widget).addMouseListener(
		new MouseListener()
		{
		  	@Override
		  	public void mouseClicked(MouseEvent event)
			{
			    if (jlistButton_.isVisible())
			    {
			        jlistButton_.setVisible(false);
			    }
			    else
			    {
			    	jlistButton_.show(widget, 0,widget.getSize().height);
			    	jlistButton_.setVisible(true);
			    }
			}
		    @Override
		    public void mousePressed(MouseEvent event) {}
		    @Override
		    public void mouseReleased(MouseEvent event) {}
		    @Override
		    public void mouseEntered(MouseEvent event) {}
		    @Override
		    public void mouseExited(MouseEvent event) {}
		});
	
		JScrollPane jlist_scroll = new JScrollPane(jlist_);
		jlistButton_.add(jlist_scroll);

		label.setLabelFor(widget);

		jlist_.addListSelectionListener(this);

		// Decide which kind of selections can be done
		jlist_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// The row count includes the clear row, so three display items give 4 visible rows; lists
		// of more than 10 rows scroll, showing 10 at a time.
		int numRow = setListDisplayData(listDisplayData);
		setListData(listData);
		if( numRow < LIST_SIZE )
			jlist_.setVisibleRowCount(numRow);
		else 
			jlist_.setVisibleRowCount(LIST_SIZE);

	}
	/**
	 * Shows the first selected row, adding ", ..." when more than one row is selected, or the
	 * blank default when none is.
	 */
	private void setButtonText()
	{	    
		String ret_str = default_;
		Object[] objects =jlist_.getSelectedValues();
		int len = objects.length; 
		if( len > 0)
		{
			ret_str = objects[0].toString();
		    if( len > 1)
				ret_str += ", ...";
		}
	    ((JButton)widget).setText(ret_str);
   } 
	/**
	 * The prototype cell is the longest display string plus "wwww" as margin; "12345" is kept only
	 * when every entry's text is empty.
	 */
	protected void setMaxListWidth()
	{
		String max_str="12345"; 
		int max_len = 0;
		for (int i = 0 ; i < displayObjects_.length ; i++)
		{
			String tmp_str = displayObjects_[i].toString();
			int len = tmp_str.length();
			if( len > max_len)
			{
				max_len = len;	
				max_str = tmp_str;
			}
		}
		max_str += "wwww";
		jlist_.setPrototypeCellValue(max_str);
	}

	// Returns a DbbSqlChunk using the widget's values
	@Override
	public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType
	{
		// Expects a selection; row 2, the second display item, gives sqlChunkList_[1].
		int selIndex = java.lang.Integer.decode(get()).intValue();
		return this.sqlChunkList_[selIndex-1];		
	}

	protected DbbSqlChunk displayObjectToDataObject(Object display_obj)
	{
		String value = display_obj.toString();
		ListModel model = jlist_.getModel();
		int len = model.getSize();
		int idx = -1;
		for (int i = 0 ; i < len ; i++)
		{
			Object item = model.getElementAt(i);
			if( value.equals(item.toString()) )
			{
				idx = i;
				break;
			}
		}
		// The clear row (0) and an unmatched value (-1) both return null; otherwise row idx maps
		// to chunk idx-1.
		if( idx > 0 && idx - 1 < sqlChunkList_.length)
				return sqlChunkList_[idx - 1];
		return null;
	}

	protected Object DataObjectToDisplayObject(int idx)
	{
		ListModel model = jlist_.getModel();
		
		if( idx >= 0 && idx <  model.getSize())
			return model.getElementAt(idx);

		return null;
	}

	public int setListDisplayData(Object[] listDisplayData)
	{
		Object[] listDisplayDataClear = listDisplayData; 
		if( listDisplayData != null)
		{	
			// Builds a copy one element longer with the clear entry first; a null array reaches
			// the JList unchanged.
			listDisplayDataClear = new Object[listDisplayData.length + 1];
			listDisplayDataClear[0] = CLEAR_SELECTION;
			for(int i = 0 ; i < listDisplayData.length ; i++)
			{
				listDisplayDataClear[i+1] = listDisplayData[i];
			}
		}
		jlist_.setListData(listDisplayDataClear);
		displayObjects_ = listDisplayDataClear;
		setMaxListWidth();
		setButtonText();
		return listDisplayDataClear.length;
	}
	public void setListData(DbbSqlChunk[] sqlChunkList)
	{
		sqlChunkList_ = sqlChunkList;
	}
	
	// Used to get the values
	@Override
	public String get()
	{
		String ret = "";
		
		int i = jlist_.getSelectedIndex();
		if( i >= 0)
		{
			ret =   String.valueOf(i);
		}
		
		return ret;
	}

	// Set the widget to the given value
	@Override
	public void set(String value)
	{
		if( value == null || value.equals(""))
		{
			jlist_.clearSelection();
			return;
		}
		
		ListModel model = jlist_.getModel();
		int len = model.getSize();
		// Integer.decode throws NumberFormatException for text that is not a number. An
		// out-of-range index falls back to row 0, the clear row, whose selection event then clears
		// the selection, so "7" on a 4-row list ends with nothing selected.
		int selIndex =   java.lang.Integer.decode(value).intValue();

		if (selIndex < 0 || selIndex >= len)
		{
			selIndex = 0;
		}
	    
		jlist_.setSelectedIndex(selIndex);
		setButtonText();
	}

	@Override
	public boolean isEmpty()
	{
		Object[] objects =jlist_.getSelectedValues();
		int len = objects.length; 
		return len == 0;
	}

	@Override
	public void reset()
	{
		jlist_.clearSelection();
		setButtonText(); 
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Fires before the clear check; clearing the selection below raises another selection
		// event, so listeners then see the widget as empty.
		fireDbbWidgetAction();
		Object[] objects =jlist_.getSelectedValues();
		for( int i = 0 ; i < objects.length ; i++)
		{	
			if( objects[i].equals(CLEAR_SELECTION))
			{	
				jlist_.clearSelection();
				break;
			}
		}
		setButtonText();
	}
}
