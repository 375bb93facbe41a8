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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Single-choice list shown in a popup under a button. get() returns the selected row index as a
 * string, and getSqlChunk maps that index into sqlChunkList_, so display rows and chunks must line
 * up by position.
 */
public class DbbRadioList extends DbbWidget implements ListSelectionListener {

    // -------------------------------------------------------------------------
    // Private: data members.
    // -------------------------------------------------------------------------
    protected JList jlist_;
    protected JPopupMenu jlistButton_;
    protected DbbSqlChunk[] sqlChunkList_;
    private boolean popupFlag_;

    // -------------------------------------------------------------------------
    // Private: constants.
    // -------------------------------------------------------------------------
    private static Category stdlog_ = Category.getInstance(DbbRadioList.class);
    private static String CLEAR_SELECTION = DbbSelectionList.CLEAR_SELECTION;
    private static int BUTTON_WIDTH = 145;
    private static int BUTTON_HIGH = 30;
    private static final int LIST_SIZE = 10;

    // -------------------------------------------------------------------------
    // DbbRadioList()
    // -------------------------------------------------------------------------

    private final void initializeDbbRadioList(String labelStr,
        DbbSqlChunk[] sqlChunkList, Object[] displayList) {
        // Note: these calls must take place in the following order:
        default_ = "         ";
        // default_ is blank padding, and setButtonText falls back to it when nothing is selected.
        widget_ = new JButton(default_);
        Dimension spinnerSize = new Dimension(BUTTON_WIDTH, BUTTON_HIGH);
        widget_.setPreferredSize(spinnerSize);
        widget_.setMinimumSize(spinnerSize);

        this.jlist_ = new JList();
        // A prototype value fixes the cell width without measuring every element; setMaxListWidth
        // replaces it once data is loaded.
        this.jlist_.setPrototypeCellValue("12345");
        this.jlistButton_ = new JPopupMenu();

        ((JButton) widget_).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Each click toggles the popup, and popupFlag_ records which state the last click
                // left it in.
                if (DbbRadioList.this.popupFlag_ == true) {
                    DbbRadioList.this.jlistButton_.setVisible(false);
                    DbbRadioList.this.popupFlag_ = false;
                } else {
                    DbbRadioList.this.popupFlag_ = true;
                    DbbRadioList.this.jlistButton_.show(
                        DbbRadioList.this.widget_, 0,
                        DbbRadioList.this.widget_.getSize().height);
                }
            }
        });

        JScrollPane spane = new JScrollPane(this.jlist_);
        this.jlistButton_.add(spane);				// Allow for the scrollbars.

        // Associate the label with the widget and set up the scrolling lists.
        label_.setLabelFor(widget_);
        this.jlist_.addListSelectionListener(this);
        // A contiguous range can be selected, but get() uses getSelectedIndex, which is the lowest
        // selected row.
        this.jlist_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Add the data to the list.
        int listSize = setListDisplayData(displayList);
        setListData(sqlChunkList);

        // Visible rows are capped at LIST_SIZE: 4 rows show 4, and 15 rows show 10 with a
        // scrollbar.
        if (listSize < LIST_SIZE) {
            this.jlist_.setVisibleRowCount(listSize);
        } else {
            this.jlist_.setVisibleRowCount(LIST_SIZE);
        }
    }


    /**
     * Shows the first selected value, with ", ..." appended when more rows are selected, or
     * default_ when none is.
     */
    private final void setButtonText() {
        String ss = this.default_;
        Object[] os = this.jlist_.getSelectedValues();
        int size = os.length;

        if (size > 0) {
            ss = os[0].toString();
            if (size > 1) {
                ss = ss + ", " + "...";
            }
        }
        ((JButton) this.widget_).setText(ss);
    }

    /**
     * Sizes the list from its longest display string. Ties keep the earliest entry, and if every
     * entry is empty the "12345" prototype stays.
     */
    protected void setMaxListWidth() {
        int maxStrLen = 0;
        String longestString = "12345";

        for (int i = 0; i < this.displayObjects_.length; i++) {
            String thisString = this.displayObjects_[i].toString();
            int strLen = thisString.length();

            if (strLen > maxStrLen) {
                maxStrLen = strLen;
                longestString = thisString;
            }
        }

        // Extra wide characters leave a margin so the longest entry is not clipped.
        longestString += "wwww"; // Padding!!
        this.jlist_.setPrototypeCellValue(longestString);
    }

    // -------------------------------------------------------------------------
    // getSqlChunk()
    // -------------------------------------------------------------------------

    /**
     * This method returns the SqlChunk of the selected list entry.
     *   
     * @return      DbbSqlChunk - The currently selected SqlChunk.
     * @exception   DbbInvalidSqlOperatorType
     */
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
        // get() returns "" when nothing is selected, and decoding that throws
        // NumberFormatException. A row beyond sqlChunkList_ throws ArrayIndexOutOfBoundsException.
        int listIndex = Integer.decode(get()).intValue();

        return this.sqlChunkList_[listIndex];
    }

    /**
     * Matches by string form and the first equal row wins. Returns null when nothing matches or
     * the row has no chunk, such as the trailing CLEAR_SELECTION row.
     */
    protected DbbSqlChunk displayObjectToDataObject(Object displayObj) {
        String displayStr = displayObj.toString();
        int dispIndex = -1;
        ListModel lm = this.jlist_.getModel();
        int listSize = lm.getSize();

        for (int i = 0; i < listSize; i++) {
            String thisDispStr = lm.getElementAt(i).toString();

            if (displayStr.equals(thisDispStr) == true) {
                dispIndex = i;

                break;
            }
        }

        if ((dispIndex != -1) && (dispIndex < this.sqlChunkList_.length)) {
            return this.sqlChunkList_[dispIndex];
        } else {
            return null;
        }
    }

    /**
     * Conversion between the DataObject and DisplayObject forms.
     *
     * @param listIndex  Example: 0, 1, ...
     * @return           Example: "a345a_ix[1]"
     */
    protected Object DataObjectToDisplayObject(int listIndex) {
        ListModel lm = this.jlist_.getModel();
        // Indices outside the model give null instead of throwing.
        if ((listIndex >= 0) && (listIndex < lm.getSize())) {
            return lm.getElementAt(listIndex);
        } else {
            return null;
        }
    }

    /**
     * Set the list of display data for the JList component.
     */
    public int setListDisplayData(Object[] newData) {
        // Create a new array with CLEAR_SELECTION at the end.
        Object[] theData = newData;

        // A null array is passed through unchanged, and setMaxListWidth and the return value then
        // dereference it.
        if (newData != null) {
            theData = new Object[newData.length + 1];
            for (int i = 0; i < newData.length; i++) {
                theData[i] = newData[i];
            }
            // CLEAR_SELECTION goes last so real rows keep the same indices as sqlChunkList_.
            theData[newData.length] = DbbRadioList.CLEAR_SELECTION;
        }

        this.jlist_.setListData(theData);
        this.displayObjects_ = theData;
        // The width and button text are recomputed after the model is replaced so they follow the
        // new rows.
        setMaxListWidth();
        setButtonText();

        return theData.length;
    }

    /**
     * Set the SqlChunk's used for the JList component.
     */
    public void setListData(DbbSqlChunk[] sqlChunkList) {
        // Stored as given, and it must match the display rows index by index.
        this.sqlChunkList_ = sqlChunkList;
    }

    // -------------------------------------------------------------------------
    // get()
    // -------------------------------------------------------------------------

    /**
     * get()
     * 
     * This method overloads the parent's method.
     * 
     * @return    String  The selected DbbSqlChunk data object index.
     */
    public String get() {
        // An empty string means no selection.
        String listIndex = "";
        int selectedIndex = this.jlist_.getSelectedIndex();

        if (selectedIndex >= 0) {
            listIndex = String.valueOf(selectedIndex);
        }

        return listIndex;
    }

    // -------------------------------------------------------------------------
    // set()
    // -------------------------------------------------------------------------

    /**
     * set the selection values.
     *
     * @param objectStr -  String form of the list index to select.  Example: "1".
     */
    public void set(String objectStr) {
        // When something was selected, clearSelection fires valueChanged, which refreshes the
        // button text.
        if ((objectStr == null) || (objectStr.equals("") == true)) {
            this.jlist_.clearSelection();

            return;
        }

        ListModel lm = this.jlist_.getModel();
        int listSize = lm.getSize();

        // Set the selection-list and set the button text.
        int listIndex = Integer.decode(objectStr).intValue();

        // Out-of-range indices select the first row instead of throwing. In a 5-row list, "-1" or
        // "99" both select row 0.
        if ((listIndex < 0) || (listIndex >= listSize)) {
            listIndex = 0;
        }

        // setSelectedIndex fires valueChanged before setButtonText runs below.
        this.jlist_.setSelectedIndex(listIndex);

        setButtonText();
    }

    // -------------------------------------------------------------------------
    // isEmpty()
    // -------------------------------------------------------------------------

    /**
     * This method overloads the parent's method.
     * 
     * @return boolean True if the component is empty, false otherwise.
     */
    public boolean isEmpty() {
        // valueChanged never leaves CLEAR_SELECTION selected, so empty means no real row is
        // chosen.
        return (this.jlist_.getSelectedValues().length == 0) ? true : false;
    }

    // -------------------------------------------------------------------------
    // reset()
    // -------------------------------------------------------------------------

    /**
     * This method overloads the parent's method.
     * 
     * @return - none.
     */
    public void reset() {
        this.jlist_.clearSelection();

        setButtonText();
    }

    // -------------------------------------------------------------------------
    // valueChanged()
    // -------------------------------------------------------------------------

    /**
     * Overloads the implementation of the ListSelectionListener interface.
     * 
     * @param lse - represents a change in a list's selection.
     * @return    - none
     */
    public void valueChanged(ListSelectionEvent lse) {
        // Listeners are notified before the clear-row check. Choosing CLEAR_SELECTION therefore
        // fires once with it selected and again when clearSelection triggers a second event.
        fireDbbWidgetAction();

        // If the CLEAR_SELECTION menu item has been selected, then
        // clear the selection set.
        Object[] os = this.jlist_.getSelectedValues();

        for (int i = 0; i < os.length; i++) {
            if (os[i].equals(DbbRadioList.CLEAR_SELECTION)) {
                this.jlist_.clearSelection();

                break;
            }
        }

        setButtonText();
    }

    // -------------------------------------------------------------------------
    // Data members.
    // -------------------------------------------------------------------------
    private static final String rcsid = "$Id: DbbRadioList.java,v 1.16 2003/07/03 08:49:48 devuser Exp $";
    private Object[] displayObjects_;


    /**
     * Runs after the superclass constructor and before initializeDbbRadioList, which fills these
     * fields.
     */
    private final void initializeFields() {
        this.jlist_ = null;
        this.jlistButton_ = null;
        this.displayObjects_ = null;
        this.popupFlag_ = false;
    }

    /**
     * Constructs a DbbRadioList widget.
     *  
     * @param label   When this widget is placed on a GUI, this text
     *                identifies this widget.
     * @param sqlChunkList  The SqlChunk list to be used by this widget.
     */
    public DbbRadioList(String label, DbbSqlChunk[] sqlChunkList,
        Object[] displayList) {
        // sqlChunkList must be non-null and non-empty, because its first chunk is handed to the
        // superclass.
        super(label, sqlChunkList[0]);

        initializeFields();
        initializeDbbRadioList(label, sqlChunkList, displayList);
    }



} // class DbbRadioList
