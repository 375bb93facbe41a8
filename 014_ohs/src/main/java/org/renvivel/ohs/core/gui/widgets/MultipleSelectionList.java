/*
 * Multi-select drop-down. A fixed-size button opens a popup holding a JList that allows multiple
 * selection, and the button text shows the selected items joined by ", ". Optional [clear] and
 * [select all] entries are inserted at the top of the list. valueChanged acts on them: it clears
 * the selection or selects every real item, then rewrites the button text. Selections can also be
 * set from a comma-separated string or from object arrays.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MultipleSelectionList extends JComponent implements ListSelectionListener {

	private static final long serialVersionUID = -3956149933427023138L;
	
	/**
	 * Button text used when nothing is selected.
	 */
	protected static final String DEFAULT = "          ";

	public static final String FID_BTN_DEFAULTSELECTION_FOR_LIST = new String( "btnDefaultSelectionForList_Empty");
	
	/**
	 * These strings are real list entries and are recognised in valueChanged by equals, so a
	 * caller item with the same text behaves the same way.
	 */
	public static String CLEAR_SELECTION = "[clear]";
	public static String SELECT_ALL = "[select all]";

	private static int DEF_BUTTON_WIDTH = 145;
	private static int DEF_BUTTON_HIGH = 30;
	
	private static final int LIST_SIZE = 10;

	protected JList jlist = null;

	protected JPopupMenu jlistButton = null;

	protected JComponent widget;

	private boolean includeClear = false;
	private boolean includeAll = false;

	/**
	 * No pseudo-entries are added here, so the caller's list is not modified.
	 */
	public MultipleSelectionList(List<String> items) {
		initializeSelectionList(items);
	}
	
	public MultipleSelectionList(List<String> items, boolean includeClear, boolean includeAll) {
		this.includeClear = includeClear;
		this.includeAll = includeAll;
		// Copies the list so that inserting the pseudo-entries leaves the caller's list unchanged.
		initializeSelectionList(new ArrayList<String>(items));
	}

	public JComponent getWidget() {
		return widget;
	}

	private void initializeSelectionList(List<String> items) {
		widget = new JButton( DEFAULT);
		widget.setName(FID_BTN_DEFAULTSELECTION_FOR_LIST);
		applyWidgetDimension(widget, DEF_BUTTON_WIDTH, DEF_BUTTON_HIGH);
		// set Jlist
		jlist = new JList();
		jlist.setPrototypeCellValue("12345");

		// set popup for button
		jlistButton = new JPopupMenu();
		jlistButton.setName("listBtn");
		widget.setName("btn");

		((JButton)widget).addMouseListener(new MouseListener(){
			// Each click toggles the popup, which opens just below the button.
			public void mouseClicked( MouseEvent event ) {
				if( jlistButton.isVisible() ) {
					jlistButton.setVisible(false);
				}
				else {
					jlistButton.show( widget, 0, widget.getSize().height );
					jlistButton.setVisible(true);        
				}
			}//mouseClicked

			public void mousePressed( MouseEvent event ) {
			}//mousePressed

			public void mouseReleased( MouseEvent event ) {
			}//mouseReleased

			public void mouseEntered( MouseEvent event ) {
			}//mouseEntered

			public void mouseExited( MouseEvent event ) {
			}//mouseExited
		});

		/* Put the list in a scroll pane inside the popup */
		JScrollPane jlist_scroll = new JScrollPane(jlist);
		jlistButton.add(jlist_scroll);

		/* Attach a listener to the JList so that, when the user selects panels,
		 * event will get triggered.
		 */
		jlist.addListSelectionListener( this );

		/* Allow multiple selection in JList */
		jlist.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);	

		// [clear] goes at index 0 and [select all] at index 0 or 1, depending on whether [clear]
		// is present.
		int startIndex = 0;
		if(includeClear) {//add [clear] at first position
			items.add(startIndex, CLEAR_SELECTION);
			startIndex++;
		}
		if(includeAll) {//add [select all] after [clear], if present
			items.add(startIndex, SELECT_ALL);
		}
		/* Finally attach the list items to JLIst */
		jlist.setListData( items.toArray());

		/* set the largest width for this list.*/
		setMaxListWidth(items);

		/* number of rows to display */
		int numRows = items.size();
		// At most ten rows are visible; longer lists scroll.
		numRows = (numRows<LIST_SIZE)?numRows:LIST_SIZE;
		jlist.setVisibleRowCount(numRows);

	}

	/**
	 * using minimum and preferred size to make sure the widget size is to the limit
	 */
	private void applyWidgetDimension(JComponent widget, int button_width, int button_high) {
		Dimension bDim = new Dimension(button_width, button_high);
		widget.setPreferredSize(bDim);
		widget.setMinimumSize(bDim);
	}

	private void setButtonText() {
		StringBuffer ret_str = new StringBuffer();
		// The selected values come in list order, and the button shows the text of each joined by
		// ", ".
		Object[] objs = jlist.getSelectedValues();
		List<Object> objects = Arrays.asList(objs);

		int len = objects.size();
		if( len > 0) {
			ret_str.append(objects.get(0).toString());
			for( int i=1; i<len; i++ ) {
				ret_str.append(", ");
				ret_str.append(objects.get(i).toString());
			}
		} else {
			ret_str.append("          ");
		}
		((JButton)widget).setText(ret_str.toString());
	}
	
	/**
	 * Returns the button text: the joined selection, or the blank default.
	 */
	public String getSelectionString() {
		return ((JButton)widget).getText();
	}
	
	/**
	 * Splits on commas, and setSelected trims each part, so "A, B" matches A and B. Those matches
	 * are added to any existing selection. A null or empty string instead replaces the selection
	 * with defaultValue.
	 */
	public void setSelectionString(String selectionString, String defaultValue) {
		if(selectionString != null && !selectionString.isEmpty()) {
			String[] instList = selectionString.split(",");
			setSelected(instList);
		} else {
			setSelected(defaultValue);
		}
	}

	/** The width is the width of the longest string plus 4*'w'. 
	*/
	protected void setMaxListWidth(List<String> items) {
		// Starts from "12345" so short items still get at least that width, then pads the longest
		// string by four 'w's.
		String max_str = "12345";
		int max_len = 0;
		if( items != null ) {
			for(String item : items) {
				int len = item.length();
				if( len > max_len ) {
					max_len = len; max_str = item;
				}
			}//for
		}
		max_str += "wwww"; 
		jlist.setPrototypeCellValue( max_str );
	}

	public void valueChanged(ListSelectionEvent e) {
		Object[] objs = jlist.getSelectedValues();
		List<Object> objects = Arrays.asList(objs);
		// Only the first pseudo-entry found is acted on. With both flags set and five entries,
		// [select all] selects indices 2 to 4. That selection fires this method again, and the
		// second call finds no pseudo-entry.
		for( Object object: objects ) {
			if (object.equals(CLEAR_SELECTION)) {
				jlist.clearSelection();
				break;
			}
			if (object.equals(SELECT_ALL)) {
				int startIndex = 0;
				if(includeClear) {
					startIndex++;
				}
				if(includeAll) {
					startIndex++;
				}
				int nrItems = jlist.getModel().getSize();
				jlist.setSelectionInterval(startIndex, nrItems-1);
				break;
			}
		}
		// The button text is rewritten after every change, including the nested ones caused above.
		setButtonText();
	}

	public List<Object> getSelectedValuesList() {
		Object[] objs = jlist.getSelectedValues();
		List<Object> objects = Arrays.asList(objs);
		return objects;
	}

	public void setFont( Font font ) {
		jlist.setFont ( font );
	}
	
	public void setSelected(Object[] objects){
	    for(int i=0; i<objects.length; i++) {
	        for(int j=0; j<jlist.getModel().getSize(); j++) {
	            // Matches by toString against the trimmed input and selects only the first
	            // matching row. An input with no match is skipped.
	            if(jlist.getModel().getElementAt(j).toString().equals(objects[i].toString().trim())) {
	                jlist.addSelectionInterval(j, j);
	                break;
	            }
	        }
	    }
	}
	
	public void setSelected(Object object){
		// Replaces the whole selection without scrolling; a value not in the list just clears it.
		jlist.setSelectedValue(object, false);
	}
	
	public void setSelectedInidices(int[] indices){
		jlist.setSelectedIndices(indices);
	}
	
	public void setToolTipText(String text){
		widget.setToolTipText(text);
	}

	public void setName(String name) {
		widget.setName(name);
	}
}
