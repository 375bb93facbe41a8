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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * A Dbb Selection List that implements ListSelectionListener to
 * associate a JList with a JButton.
 *
 * @see javax.swing.event.ListSelectionListener
 *
 */

public class DbbSelectionList
    extends DbbWidget
    implements ListSelectionListener {

    private static final String rcsid = "$Id: DbbSelectionList.java,v 1.15 2005/06/24 16:22:04 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger(DbbSelectionList.class);

    protected static String CLEAR_SELECTION = "[clear]" ;
    public static String EMPTY_SELECTION = "" ;

    private static int DEF_BUTTON_WIDTH = 145;
    private static int DEF_BUTTON_HIGH = 30;
    protected JList            jlist_ = null ;
    protected JPopupMenu       jlistButton_ = null;

    private Object[]           dataObjects_ = null;
    private Object[]           displayObjects_ = null ;
    private boolean            conversionFlag_ = true;
    private boolean            popupFlag_ = false;
    private static final int   LIST_SIZE = 10 ;

    /**
     * Public constructor;
     *
     * @param labeltext         Label for the text field
     * @param chunk             SQL chunk to which this widget is linked
     * @param listData          List object array.
     * @param listDisplayData   Display string array.
     */
    public DbbSelectionList( String labeltext, DbbSqlChunk chunk, Object[] listData, Object[] listDisplayData ) {
        super( labeltext , chunk);
        initializeDbbSelectionList(labeltext, chunk, listData, listDisplayData);
    }

  /**
   * Builds the button, the popup list behind it and fills in the data.
   */
    private void initializeDbbSelectionList( String labeltext, DbbSqlChunk chunk, Object[] listData, Object[] listDisplayData) {
        // Blank button text, shown whenever nothing is selected.
        default_ = "          ";
        widget_ = new JButton(default_);
        applyWidgetDimension(widget_, DEF_BUTTON_WIDTH, DEF_BUTTON_HIGH);

        jlist_ = new JList();
        // Initial sizing only; setMaxListWidth replaces it once display data is set.
        jlist_.setPrototypeCellValue("12345" );
        jlistButton_ = new JPopupMenu();

        ((JButton)widget_).addMouseListener(
            new MouseListener() {
            public void mouseClicked( MouseEvent arg0 ) {
                if (jlistButton_.isVisible()) {
                    jlistButton_.setVisible(false);
                }
                else {
                    // The popup opens just below the button at its left edge; a second click hides
                    // it.
                    jlistButton_.show(widget_, 0, widget_.getSize().height);
                    jlistButton_.setVisible(true);
                }
            }
            public void mousePressed( MouseEvent arg0 ) {}
            public void mouseReleased( MouseEvent arg0 ) {}
            public void mouseEntered( MouseEvent arg0 ) {}
            public void mouseExited( MouseEvent arg0 ) {}
        });

        JScrollPane jlist_scroll = new JScrollPane(jlist_);

        jlistButton_.add(jlist_scroll);

        // using labeltext construct a label for next to the button:
        // setting the component labelled by the Label.
        label_.setLabelFor(widget_);

        // Add a ListSelectionListener
        jlist_.addListSelectionListener(this);

        // Multiple selection lets get() return a set of several values.
        jlist_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Display data must go in first: setListDisplayData builds the model with the clear item,
        // while setListData with conversion on only stores the data.
        setListDisplayData(listDisplayData);
        setListData(listData);
    }


    /**
     * Preferred and minimum sizes are pinned to the same value; the maximum is left alone.
     */
    private void applyWidgetDimension(final JComponent widget, final int button_width, final int button_high) {
        final Dimension bDim = new Dimension(button_width, button_high);
        widget.setPreferredSize(bDim);
        widget.setMinimumSize(bDim);
    }


    /**
     * Recompute the preferred widget width, in characters.
     */
    public void setPreferredCharWidth(final int char_number, final boolean expand) {
        if (widget_ != null) {
            // With expand, the preferred and minimum widths are set; otherwise the width becomes
            // the maximum, minimum and current size. Any exception falls back to setting the
            // current size only.
            final int width = getCharWidth(widget_, char_number);
            final int height = widget_.getPreferredSize().height;
            try {
                if (expand) {
                    widget_.setPreferredSize(new Dimension(width, height));
                    widget_.setMinimumSize(new Dimension(width, height));
                }
                else {
                    widget_.setMaximumSize(new Dimension(width, height));
                    widget_.setMinimumSize(new Dimension(width, height));
                    widget_.setSize(width, height);
                }
            }
            catch (Exception e) {
                widget_.setSize(width, height);
            }
        }
    }


    /**
     * Get the  JList sub component.
     */
    public JList getList() {
        return (jlist_) ;
    }


    /**
     * Constructor with list of data objects derived from a SQL query.
     *
     * @param labeltext         Label for the text field
     * @param chunk             SQL chunk to which this widget is linked
     * @param con               Database connection
     * @param sqlValues         SQL query to generate the data
     * @param sqlDisplay        SQL query to generate the display data
     */
    public DbbSelectionList( final String labeltext, final DbbSqlChunk chunk, final Connection con, final String sqlValues, final String sqlDisplay ) {

        super( labeltext , chunk);
        // Values and display rows come from separate queries and are paired by row position, so
        // both must return rows in the same order and count.
        final Object[] listData = getDataFromSql(con, sqlValues);
        final Object[] listDisplay = getDataFromSql(con, sqlDisplay);
        initializeDbbSelectionList(labeltext, chunk, listData, listDisplay);

    }


    /**
     * Constructor with list of data objects derived from a SQL query.
     *
     * @param labeltext      Label for the text field
     * @param chunk          SQL chunk to which this widget is linked
     * @param con            Database connection
     * @param sqlValues      SQL query to generate the data
     */
    public DbbSelectionList( final String labeltext, final DbbSqlChunk chunk, final Connection con, final String sqlValues ) {

        super( labeltext , chunk);
        final Object[] listData = getDataFromSql(con, sqlValues);
        // The single query's result serves as both data and display, with conversion left on.
        initializeDbbSelectionList(labeltext, chunk, listData, listData);


    }


    /**
     * Returns a list of data objects derived
     * from a SQL query.
     */
    private Object[] getDataFromSql( final Connection con, final String sqlValues ) {
        final Vector result = new Vector();
        ResultSet        rs = null;
        Statement        stmt = null;
        Object[]  listData;

        try {

            //*************** GET DATA FROM DB *****************
            stmt = con.createStatement();
            // Only the first column of each row is used, and SQL NULL becomes an empty string. On
            // SQLException the list holds a single empty string, so the widget still shows one
            // blank entry after the clear item.
            rs = stmt.executeQuery( sqlValues );

            while ( rs.next() ) {
                Object fieldCol = rs.getObject(1);
                if (fieldCol == null) {
                    fieldCol = "";
                }
                result.addElement(fieldCol);
            }


            listData = new Object[ result.size()  ];
            result.copyInto( listData );
            return (listData);
        }
        catch ( SQLException e ) {
            listData = new String[] { "" };

        }
        finally {
            if (rs != null) {
                try { rs.close(); } catch (SQLException e) { stdlog_.debug("close result set", e); }
            }
            if (stmt != null) {
                try { stmt.close(); } catch (SQLException e) { stdlog_.debug("close statement", e); }
            }
        }

        return listData;

    }


    /**
     * Constructor
     *
     * @param labeltext     Label for the text field
     * @param chunk         SQL chunk to which this widget is linked
     * @param listData      List of data objects
     */
    public DbbSelectionList( final String labeltext, final DbbSqlChunk chunk, final Object[] listData ) {
        this ( labeltext, chunk, listData, listData );
        // this(...) runs with conversionFlag_ still true, so setListData only stores the data and
        // the display list is built once from listData; conversion is turned off only afterwards.
        conversionFlag_ = false ;
    }


    /**
     * Set Button model to show the selected item on the button.
     */
    private void setButtonText() {

        final StringBuffer ret_str = new StringBuffer() ;
        final Object[] objects =  jlist_.getSelectedValues() ;

        final int len = objects.length ;
        // Selected display strings are joined with a comma and a space; with nothing selected the
        // text falls back to the blank default_.
        if (len>0) {
            ret_str.append(objects[0].toString()) ;
            for (int i=1;i<len;i++) {
                ret_str.append(", ") ;
                ret_str.append(objects[i].toString()) ;
            }
        }
        else {
            ret_str.append(default_) ;
        }

        ((JButton) widget_).setText(ret_str.toString()) ;
    }


    /**
     * Try to find the longest displayed string.
     */
    protected void setMaxListWidth() {
        // The longest display string, padded with four w characters, becomes the prototype cell so
        // that every row fits it; e.g. abcdefghij gives abcdefghijwwww. Ties keep the first
        // longest entry, and with no display data the default 12345 is padded the same way.
        String max_str = "12345";
        int max_len = 0;


        if (displayObjects_ != null) {
            for (int i = 0; i < displayObjects_.length; i++) {
                if (displayObjects_[i] == null) {
                    continue;
                }
                final String tmp_str = displayObjects_[i].toString();
                final int len = tmp_str.length();
                if (len > max_len) {
                    max_len = len ;
                    max_str = tmp_str;
                }
            }
        }

        max_str = max_str +"wwww";
        jlist_.setPrototypeCellValue(max_str);
    }


    /**
     * Get selected list objects.
     */
    public Object[] getSelectedDataObjects() {
        Object[] objects = new Object[0];
        if (dataObjects_ != null && conversionFlag_) {
            // Selected indices come back in ascending order, so a selected clear item at index 0
            // is seen first and empties the whole result.
            final int[] indices = jlist_.getSelectedIndices() ;
            final int len = indices.length ;
            objects = new Object[len];

            for (int i = 0; i < len; i++) {
                // Display index 0 is the clear item, so display index i maps to dataObjects_[i -
                // 1]; e.g. a selected display index of 3 yields dataObjects_[2].
                final int idx = indices[i];
                // Index 0 of the list is the "clear selection" item
                if (idx <= 0) {
                    objects = new Object[0];
                    return (objects);
                }

                // Conversion
                objects[i] = dataObjects_[idx - 1];
            }
        }

        else {
            objects = jlist_.getSelectedValues();
            // Drop the whole selection if it contains "clear selection"
            for (int i = 0; i < objects.length; i++) {
                if (objects[i].equals(CLEAR_SELECTION)) {
                    // Clearing here fires valueChanged, so listeners are notified even though this
                    // is a getter.
                    jlist_.clearSelection();
                    objects = new Object[0];
                    break;
                }
            }
        }
        return (objects);
    }


    /**
     * Get the dataObjects_ for a particular selected
     * display Data Obejct
     */
    protected Object displayObjectToDataObject( final Object display_obj ) {
        // Matching is by toString and the first equal model entry wins; no match yields null.
        // Without conversion the display object is returned unchanged.
        if (dataObjects_ != null && conversionFlag_) {
            final String value = display_obj.toString() ;


            final ListModel model = jlist_.getModel();
            final int len = model.getSize();
            int idx = -1;
            for (int i = 0; i < len; i++) {
                final Object item = model.getElementAt(i);
                if (value.equals(item.toString())) {
                    idx = i;
                    break;
                }
            }
            if (idx > 0 && idx - 1 < dataObjects_.length) {
                return (dataObjects_[idx - 1]);
            }

            return (null);
        }

        return (display_obj);
    }


    /**
     * Get the display Object for a particular selected
     * dataObject_
     */
    protected Object DataObjectToDisplayObject( final Object data_obj ) {
        // The first data object whose toString equals the value wins; null is returned when
        // nothing matches or the index lies past the model.
        if (dataObjects_ != null && conversionFlag_) {
            final String value = data_obj.toString() ;

            final int len = dataObjects_.length;
            int idx = -1;
            for (int i = 0; i < len; i++) {
                final Object item = dataObjects_[i];
                if (value.equals(item.toString())) {
                    idx = i;
                    break;
                }
            }

            // Get display object
            final ListModel model = jlist_.getModel();
            if (idx != -1 && idx + 1 < model.getSize()) {
                return (model.getElementAt(idx + 1) );
            }

            return (null);
        }
        return (data_obj);
    }


    /**
     * Get the indices in dataObjects_ of the values
     * in a string set.
     */
    protected Integer[] ObjectListToDisplayObject( final String valueList ) {
        // Returns data indices, in input order. Every match is added, so repeated input values or
        // duplicate data values give repeated indices. With no data the result is empty.
        Vector idList = new Vector();
        Integer[] data_int_array = null ;
        if (dataObjects_ != null) {
            final String[] valueArray = convertStringSetToList(valueList);

            // Match between list values in the sql and the
            // data object array in dataObjects_
            for (int j = 0; j < valueArray.length; j++) {
                for (int i = 0; i < dataObjects_.length; i++) {
                    final Object itemDisplay = dataObjects_[i];
                    if (valueArray[j].equals(itemDisplay.toString())) {
                        idList.addElement(new Integer(i));
                    }
                }
            }
        }
        data_int_array = new Integer[idList.size()];
        idList.copyInto(data_int_array);

        return (data_int_array);
    }


    /**
     * Convert a string Set as understood by the OHS
     * to a list of strings.
     */
    public static String[] convertStringSetToList( final String valueList ) {
        // Input shorter than three characters, such as (), gives no values. Otherwise the first
        // and last characters are dropped unchecked, and each comma-separated piece keeps its
        // first quote-delimited token, trimmed; e.g. ('a','b') gives a and b.
        String valueListNoParenthesis = "";

        if (valueList.length() > 2) {
            valueListNoParenthesis = valueList.substring(1, valueList.length() - 1);
        }
        final StringTokenizer st = new StringTokenizer( valueListNoParenthesis, "," );

        final Vector valueVector = new Vector();
        while ( st.hasMoreTokens() ) {
            final String rowValue = st.nextToken();
            final StringTokenizer subst =  new StringTokenizer( rowValue.trim(), "'" );
            // A piece made only of quote characters has no token and gives an empty value.
            String value = subst.hasMoreTokens() ? subst.nextToken() : "";

            value = value.trim();
            valueVector.addElement( value );
        }
        final String valueArray[] = (String[]) valueVector.toArray( new String[ valueVector.size() ] );

        return valueArray ;
    }


    /**
     * Add a display item list to the the JList
     */
    public int setListDisplayData( Object[] listDisplayData ) {
        // A null array gives an empty list with no clear item. Otherwise the clear marker goes at
        // index 0 ahead of the entries, so the returned count is the input length plus one.
        Object[] listDisplayDataClear = new Object[0] ;

        if (listDisplayData !=  null)     {
            // A "clear selection" item is added to the list.
            listDisplayDataClear = listDisplayData ;
            listDisplayDataClear = new Object[listDisplayData.length+1] ;
            listDisplayDataClear[0] = CLEAR_SELECTION ;
            for (int i=0;i<listDisplayData.length;i++) {
                listDisplayDataClear[i+1] = listDisplayData[i] ;
            }
        }
        jlist_.setListData( listDisplayDataClear );
        // displayObjects_ must be set before setMaxListWidth, which sizes from it.
        displayObjects_ = listDisplayDataClear;

        // Force to update the max len of the list.
        setMaxListWidth() ;
        setButtonText();

        // Visible rows follow the item count, capped at LIST_SIZE; e.g. 3 entries give 4 rows with
        // the clear item, and 25 entries give 10.
        int numRows = listDisplayDataClear.length ;
        numRows = (numRows < LIST_SIZE) ? numRows : LIST_SIZE ;
        jlist_.setVisibleRowCount(numRows);

        return listDisplayDataClear.length;
    }


    /**
     * Add a data object list to the the JList
     */
    public void setListData( final Object[] listData ) {
        // With conversion on, only the data array is stored and the display list is left as it is;
        // without it, the data doubles as display data and gains the clear item.
        dataObjects_ = listData;
        if (!conversionFlag_) {
            setListDisplayData( listData );
        }
    }


    /**
     * Get the list value as a LOW List expression including parentheses,
     * commas,and single quotes. If the list is empty returns '()'.
     */
    public String get() {

        String ret = "";

        final Object[] objects = getSelectedDataObjects();
        final int len = objects.length ;

        // String types get each value in single quotes; others are joined bare. E.g. two values
        // give ('x', 'y') with String type and (x, y) otherwise, where x and y are the values
        // after TextUtils.quoteSqlString.
        final Class c = sqlChunk_.getDataType();

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                final String value = TextUtils.quoteSqlString(objects[i].toString());

                if (i > 0) {
                    ret += ", ";
                }

                // If the datatype is string add a quote
                if (c == String.class) {
                    ret += "'" + value + "'";
                }
                else {
                    ret += value;
                }
            }
            // Matches only a lone unquoted value equal to the clear marker; with String type the
            // added quotes prevent a match.
            if (CLEAR_SELECTION.equals(ret)) {
                ret = "";
            }

            ret = "(" + ret + ")";
            return (ret);
        }
        // An empty selection, or one that contains the clear item, yields ().
        ret = "()";

        return (ret);
    }


    /**
     * Set the value
     */
    public void set( final String value ) {

        // Find the display object corresponding
        // to the value.
        final Integer[] idArray = ObjectListToDisplayObject( value );

        // Select the item on the list
        final ListModel model = jlist_.getModel();
        final int len = model.getSize();
        final int idIntArray[] = new int[idArray.length] ;
        int id ;

        for (int i=0;i<idArray.length;i++) {
            id = idArray[i].intValue() ;
            if ( id<len ) {
                // Model index 0 is the clear item, so data index id sits at model index id + 1;
                // e.g. data index 2 is selected as row 3.
                idIntArray[i] = id+1 ;
            }
            else {
                // An index outside the model selects the clear item; valueChanged then drops the
                // whole selection.
                idIntArray[i] = 0 ;
            }

        }

        // This fires valueChanged, and so fireDbbWidgetAction, just as a user selection would.
        jlist_.setSelectedIndices( idIntArray );
        setButtonText();
    }


    /**
     * Return true if the field is empty
     */
    public boolean isEmpty() {
        // Counts displayed selections, so a selected clear item would count as non-empty;
        // valueChanged normally clears it at once.
        final Object[] objects = jlist_.getSelectedValues();
        final int len = objects.length ;
        return (len == 0);
    }


    /**
     * Reset the field
     */
    public void reset() {
        // Update field.
        jlist_.clearSelection();
        // clearSelection fires valueChanged only when something was selected, and that already
        // notifies listeners; this call also refreshes the text for an empty selection.
        setButtonText();
    }


    /**
     * Implement ListSelectionListener
     * valueChanged.
     */
    public void valueChanged( final ListSelectionEvent e ) {

        // Listeners hear about every change, including the one that selects the clear item;
        // clearSelection then calls this method again with an empty selection, which notifies them
        // a second time.
        fireDbbWidgetAction();
        final Object[] objects = jlist_.getSelectedValues();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].equals(CLEAR_SELECTION)) {
                jlist_.clearSelection();
                break ;
            }
        }
        setButtonText();
    }


    /**
     * The only difference with set data is that no listeners
     * are notified.
     */
    public void setListDataNoListeners( final String[] objList ) {
        // Listeners are detached by swapping in an empty EventListenerList and restored
        // afterwards, so any fireDbbWidgetAction during setListData reaches nobody.
        final EventListenerList tmpListenerList = listenerList_;
        listenerList_ = new EventListenerList();
        setListData(objList);
        listenerList_ = tmpListenerList;
    }

}
