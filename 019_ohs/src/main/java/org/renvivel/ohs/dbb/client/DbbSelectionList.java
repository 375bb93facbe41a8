package org.renvivel.ohs.dbb.client;

import java.awt.Dimension;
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
 * Multi-choice list shown in a popup under a button. get() renders the selected data objects as a
 * parenthesized, comma separated list.
 */
public class DbbSelectionList extends DbbWidget implements ListSelectionListener {
    // -------------------------------------------------------------------------
    // Private: data members.
    // -------------------------------------------------------------------------
    protected JList jlist_;
    protected JPopupMenu jlistButton_;
    private Object[] dataObjects_;
    private Object[] displayObjects_;
    
    /**
     * When true, display rows and dataObjects_ are parallel arrays mapped by index. When false,
     * the data objects themselves are displayed.
     */
    private boolean conversionFlag_;
    private boolean popupFlag_;

    // -------------------------------------------------------------------------
    // Private: constants.
    // -------------------------------------------------------------------------
    private static Category stdlog_ = Category.getInstance(DbbSelectionList.class);
    /**
     * DbbRadioList copies this value into its own constant.
     */
    protected static String CLEAR_SELECTION = "[clear]";
    private static int BUTTON_WIDTH = 145;
    private static int BUTTON_HIGH = 30;    
    private static final int LIST_SIZE = 10;    


    // -------------------------------------------------------------------------
    // DbbSelectionList()
    // -------------------------------------------------------------------------

    private final void initializeDbbSelectionList( 
        String labelStr,
        DbbSqlChunk sqlChunk,
        Object[]    dataObjects,
        Object[]    displayObjects ) {

        // Note: these calls must take place in the following order:      
        this.default_ = "         ";
        this.widget_ = new JButton( this.default_ );
        Dimension spinnerSize = new Dimension( BUTTON_WIDTH, BUTTON_HIGH );
        this.widget_.setPreferredSize( spinnerSize );
        this.widget_.setMinimumSize( spinnerSize );
         
        this.jlist_ = new JList();
        this.jlist_.setPrototypeCellValue("12345");
        this.jlistButton_ = new JPopupMenu();

        ((JButton)this.widget_).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {   
             if (DbbSelectionList.this.popupFlag_ == true) {       
                DbbSelectionList.this.jlistButton_.setVisible(false);               
                DbbSelectionList.this.popupFlag_ = false;
             } else {                           
                DbbSelectionList.this.popupFlag_ = true;
                DbbSelectionList.this.jlistButton_.show(DbbSelectionList.this.widget_, 0, 
                     DbbSelectionList.this.widget_.getSize().height);
             } 
            }
       });

        JScrollPane spane = new JScrollPane( this.jlist_ );

         this.jlistButton_.add( spane );   // Allow for the scrollbars.

        // Associate the label with the widget and set up the scrolling lists.
        this.label_.setLabelFor( this.widget_ );
         this.jlist_.addListSelectionListener( this );
         // Any set of rows may be selected, so get() can return several values.
         this.jlist_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Add the data to the list.
        setListDisplayData( displayObjects );
        setListData( dataObjects );
    }


    public JList getList() {
        return ( this.jlist_ );
    }

    // -------------------------------------------------------------------------
    // getDataFromSql()
    // -------------------------------------------------------------------------

    /**
     * Query the database and return the results of this query. The
     * results are returned in an Object[].
     *
     * @param connection
     * @param sql        The SQL to be issued against the database.
     * @return           Zero or more rows having the result of column(1) 
     *                   - the value from the first column of the SQL.
     */
    private final Object[] getDataFromSql( 
        Connection connection, String sql ) {

        // Returns only the first column of each row. On SQLException it returns a single empty
        // string, so the list shows one blank row instead of failing.
        Vector vectorData = new Vector();
        ResultSet result = null;
        Statement statement = null;

        try {
            statement = connection.createStatement();

            result = statement.executeQuery( sql );

            while ( result.next() != false ) {
                // JDBC column indices start at 1. SQL NULL becomes an empty string.
                Object value = result.getObject( 1 );
                vectorData.addElement( value == null ? "" : value );
            }

            Object[] objects = new Object[ vectorData.size() ];
            vectorData.copyInto( objects );

            return objects;
        } catch( SQLException exception ) {
            Object[] objects = new String[] { "" };

            return objects;
        } finally {
            if ( result != null ) {
                try { result.close(); } catch ( SQLException e ) { stdlog_.debug( "close result set", e ); }
            }
            if ( statement != null ) {
                try { statement.close(); } catch ( SQLException e ) { stdlog_.debug( "close statement", e ); }
            }
        }
    }

    /**
     * Joins every selected value, for example "a, b, c", or shows default_ when none is selected.
     */
    private final void setButtonText() {
        StringBuffer sb = new StringBuffer();
        Object[] os = this.jlist_.getSelectedValues();
        int size = os.length;

        if ( size > 0 ) {
            sb.append( os[0].toString() );

            for ( int i = 1; i < size; i++ ) {
                sb.append( ", " );
                sb.append( os[i].toString() );
            }
        } else {
            sb.append( this.default_ );
        }

        ((JButton) this.widget_).setText( sb.toString() );
    }   

    /**
     * Sizes the list from its longest display string plus padding. If every entry is empty, the
     * "12345" prototype stays.
     */
    protected void setMaxListWidth() {
        int maxStrLen = 0;
        String longestString = "12345";
        
        for ( int i = 0; i < this.displayObjects_.length; i++ ) { 
           if ( this.displayObjects_[i] == null ) {
               continue;
           }
           String thisString = this.displayObjects_[i].toString();
           int strLen = thisString.length();
           
           if ( strLen > maxStrLen ) {
               maxStrLen = strLen;
               longestString  = thisString;
           }  
        }
  
        longestString += "wwww";    // Padding!!
        
        this.jlist_.setPrototypeCellValue(longestString);
    }
   


    // -------------------------------------------------------------------------
    // getSelectedDataObjects()
    // -------------------------------------------------------------------------
    
    /**
     * This method returns the current list of data objects.
     *   
     * @return      The list of data objects currently selected.
     *              Do not assume that this array will be of the same length
     *              as that of the display list provided by {@link #setListDisplayData}.
     */
    public Object[] getSelectedDataObjects() {
        // Selected row indices are mapped into dataObjects_. A row beyond that array, such as the
        // trailing CLEAR_SELECTION row, yields null.
        if ( this.dataObjects_ != null && this.conversionFlag_ == true ) {
            int[] selectedIndices = this.jlist_.getSelectedIndices();
            int size = selectedIndices.length;
            Object[] selectedObjects = new Object[ size ];

            for ( int i = 0; i < size; i++ ) {
                int index = selectedIndices[i];
                if ( index < this.dataObjects_.length ) {
                    selectedObjects[i] = this.dataObjects_[index];
                }
                else {
                    selectedObjects[i] = null;
                }
            }
            return ( selectedObjects );
        }
        else {
            // If the CLEAR_SELECTION menu item has been selected, then
            // clear the selection set.
            Object[] os = this.jlist_.getSelectedValues();

            for ( int i = 0; i < os.length; i++ ) {
                if ( os[i].equals(DbbSelectionList.CLEAR_SELECTION) ) {
                    this.jlist_.clearSelection();
                    break;
                }
            }
            return ( this.jlist_.getSelectedValues() );
        }
    }
    
    // -------------------------------------------------------------------------
    // displayObjectToDataObject()
    // -------------------------------------------------------------------------
    
    /**
     * Conversion between the DataObject and DisplayObject forms.
     *
     * @param displayObj  Example: "a345a_ix[1]   (specbin: 2)"
     * @return            Example: "a345a_ix[1]"
     */
    protected Object displayObjectToDataObject( Object displayObj ) {
        // Finds the first display row with an equal string and returns the data object at the same
        // index, or null when there is none.
        if ( this.dataObjects_ != null && this.conversionFlag_ == true ) {
            String displayStr = displayObj.toString();
            int dispIndex = -1;
            ListModel lm = this.jlist_.getModel();
            int listSize = lm.getSize();
            
            for ( int i = 0; i < listSize; i++ ) {
                String thisDispStr = lm.getElementAt(i).toString();
    
                if ( displayStr.equals(thisDispStr) == true ) {
                    dispIndex = i;
                    break;
                }
            }
            
            if ( dispIndex != -1 && dispIndex < this.dataObjects_.length ) {
                return ( this.dataObjects_[dispIndex] );
            }
            else {
                return ( null );
            }
        }
        else {
            // Do no conversion.
            return ( displayObj );
        }
    }

    /**
     * Conversion between the DataObject and DisplayObject forms.
     *
     * @param dataObj  Example: "a345a_ix[1]"
     * @return         The matching display object, or null if none matches.
     */
    protected Object DataObjectToDisplayObject( Object dataObj ) {
        // Reverse lookup: the first data object with an equal string gives the index of the
        // display row.
        if ( this.dataObjects_ != null && this.conversionFlag_ == true ) {
            String objString = dataObj.toString();
            int size = this.dataObjects_.length;
            int dataIndex = -1;
            
            for ( int i = 0; i < size; i++ ) {
                String str = this.dataObjects_[i].toString();
                if ( objString.equals(str) == true ) {
                    dataIndex = i;
                    break;
                }
            }
            
            ListModel lm = this.jlist_.getModel();

            if ( dataIndex != -1 && dataIndex < lm.getSize() ) {
                return ( lm.getElementAt(dataIndex) );
            }
            else {
                return ( null );
            }
        }
        else {
            return ( dataObj );
        }
    }

    /**
     * Conversion from a list of data objects to their list indices.
     *
     * @param objectList  Example: "(a345a_ix[1], a345a_ix[57], a345a_ix[58])"
     * @return            The indices of the matching data objects.
     */
    protected Integer[] ObjectListToDisplayObject( String objectList ) {
        // Turns "(a, b)" into "a, b", splits on commas, trims each token and collects every
        // dataObjects_ index whose string matches. Duplicate data values therefore add several
        // indices. A null dataObjects_ or an input of "()" gives an empty array.
        Vector dispVec = new Vector();
        
        if ( this.dataObjects_ != null ) {
            String objListStr = "";
            
            // The first and last characters, taken to be the parentheses, are stripped only when
            // the input is longer than two characters.
            if (objectList.length()>2){
              objListStr = objectList.substring(1, objectList.length()-1);
            }
            // Tokens are comma separated and may be enclosed in single quotes.
            StringTokenizer st = new StringTokenizer(objListStr, ",");
        
            String token = "";
            
            while ( st.hasMoreTokens() ) {
                token = st.nextToken();
                 
                StringTokenizer stSep = new StringTokenizer(token.trim(), "'");
                
                String objString = stSep.hasMoreTokens() ? stSep.nextToken().trim() : "";
                
            
                            
                for ( int j = 0; j < this.dataObjects_.length; j++ ) {
                    String dataStr = this.dataObjects_[j].toString();
    
                    if ( objString.equals(dataStr) == true ) {
                        dispVec.addElement( new Integer(j) );
                    }
                    
                }
            }
        }
        
        Integer[] displayObjs = new Integer[ dispVec.size() ];
        dispVec.copyInto( displayObjs );
    
        return ( displayObjs );
    }
    
    // -------------------------------------------------------------------------
    // setListDisplayData()
    // -------------------------------------------------------------------------
    
    /**
     * Set the list of display data for the JList component.
     */
    public int setListDisplayData( Object[] newData ) {
        // Create a new array with CLEAR_SELECTION at the end.
        Object[] theData = newData;
        
        // A null array is passed through without the clear row, and setMaxListWidth then
        // dereferences it.
        if ( newData != null ) {
            theData = new Object[ newData.length + 1 ];
            for ( int i = 0; i < newData.length; i++ ) {
                theData[i] = newData[i];
            }
            // CLEAR_SELECTION goes last so real rows keep the same indices as dataObjects_.
            theData[newData.length] = DbbSelectionList.CLEAR_SELECTION;
        }
       
        this.jlist_.setListData( theData );
        this.displayObjects_ = theData;
        
        setMaxListWidth();
        setButtonText();
        int size = theData.length;        
        // Visible rows are capped at LIST_SIZE, so 4 rows show 4 and 15 rows show 10.
        int visibleNum = (size < LIST_SIZE) ? size : LIST_SIZE;           
        this.jlist_.setVisibleRowCount(visibleNum);
		return theData.length;
    }   
    
    // -------------------------------------------------------------------------
    // setListData()
    // -------------------------------------------------------------------------
    
    /**
     * Set the data objects for the JList component.
     * 
     * Since an Object can be a String, this call can be used to feed in
     * a known String[] to the JList component.
     */
    public void setListData( Object[] newData ) {
        // Stored as given. Without conversion the data is also the display, so the model is
        // rebuilt with the clear row appended.
        this.dataObjects_ = newData;
        if ( this.conversionFlag_ == false ) {
            setListDisplayData( newData );
        }
    } 
    
    // -------------------------------------------------------------------------
    // get()
    // -------------------------------------------------------------------------
    
    /**
     * get()
     * 
     * This method overloads the parent's method.
     * 
     * @return    - The selected data objects as a parenthesized, comma separated list.
     */
    public String get() {
        String ss = "";
        
        Object[] dataObjects = getSelectedDataObjects();
        int numSelected = dataObjects.length;
        // The chunk's data type decides whether values are wrapped in single quotes.
        Class classType = this.sqlChunk_.getDataType();
            
        // Strings give "('a', 'b')", other types give "(1, 2)", and no selection gives "()".
        if ( numSelected > 0 ) {
            for ( int i = 0; i < numSelected; i++ ) {
                String sl = dataObjects[i].toString();
                String value = TextUtils.quoteSqlString( sl );
                
                if ( i > 0 ) {
                    ss = ss + ", ";
                }
                
                if ( classType == String.class ) {
                    ss = ss + '\'' + value + '\'';                  
                }
                else {
                    ss = ss + value;
                }
            }
            
            // A joined result equal to CLEAR_SELECTION is reported as an empty list.
            if ( DbbSelectionList.CLEAR_SELECTION.equals(ss) == true ) {
                ss = "";
            }
        }
        ss = "(" + ss + ')';
    
        return ( ss );
    }   
    
    // -------------------------------------------------------------------------
    // set()
    // -------------------------------------------------------------------------
    
    /**
     * set the selection values.
     *
     * @param objectList -  String objects list.  Example: "(a123a_ix[0], a123a_ix[91], a123a_ix[49])".
     */
    public void set( String objectList ) {
        // Set the selection-list and set the button text.
        Integer[] displayObjects = ObjectListToDisplayObject( objectList );
        ListModel lm = this.jlist_.getModel();
        int listSize = lm.getSize();
        int[] indices = new int[ displayObjects.length ];

        for ( int i = 0; i < displayObjects.length; i++ ) {
            int dispInt = displayObjects[i].intValue();
            // Indices past the model are replaced by 0, so an unknown value selects the first row.
            if ( dispInt < listSize ) {
                indices[i] = dispInt;              
            }
            else {
                indices[i] = 0;
            }
        }

        // setSelectedIndices fires valueChanged before the button text is refreshed below.
        this.jlist_.setSelectedIndices( indices );
        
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
    public void valueChanged( ListSelectionEvent lse ) {
        // Issue the dbbWidgetAction.
        fireDbbWidgetAction();
            
        // If the CLEAR_SELECTION menu item has been selected, then
        // clear the selection set.
        Object[] os = this.jlist_.getSelectedValues();

        for ( int i = 0; i < os.length; i++ ) {
            if ( os[i].equals(DbbSelectionList.CLEAR_SELECTION) ) {
                this.jlist_.clearSelection();
                break;
            }
        }

        setButtonText();
    }
    
    // -------------------------------------------------------------------------
    // Static data members.
    // -------------------------------------------------------------------------
    private static final String rcsid = "$Id: DbbSelectionList.java,v 1.33 2003/07/03 08:49:48 devuser Exp $";
    
    /**
     * Conversion starts enabled. Only the single-array constructor turns it off, and it does so
     * after the list is built.
     */
    private final void initializeFields() {
        this.jlist_ = null;
        this.jlistButton_ = null;
        this.dataObjects_ = null;
        this.displayObjects_ = null;
        this.conversionFlag_ = true;
        this.popupFlag_ = false;
    }
    
    /**
     * Constructs a DbbSelectionList widget.
     *  
     * @param label   When this widget is placed on a GUI, this text
     *                identifies this widget.
     * @param sqlChunk  The SqlChunk to be used by this widget.
     * @param dataObjects
     *                An array providing the same number of elements as the
     *                size of "displayObjects". The method {@link #getSelectedDataObjects}
     *                will be used to return a subset of the elements of this array.
     * @param displayObjects
     *                An array providing the same number of elements as the
     *                size of "dataObjects". 
     */
    public DbbSelectionList( String label, 
                             DbbSqlChunk sqlChunk,
                             Object[]    dataObjects,
                             Object[]    displayObjects ) {
        super( label, sqlChunk );  
        
        initializeFields();
        initializeDbbSelectionList( label, sqlChunk, dataObjects, displayObjects );
    }


    /**
     * Constructs a DbbSelectionList widget.
     *  
     * @param label   When this widget is placed on a GUI, this text
     *                identifies this widget.
     * @param sqlChunk  The SqlChunk to be used by this widget.
     * @param connection
     *                The database connection.
     * @param sqlDataString
     *                     Example: "select a_term_data from a_term where a_term='a123a'"
     *                     The width of the popup window associated with the button is
     *                     adjusted to match the width of the longest String obtained.
     */
    public DbbSelectionList( String label, 
                             DbbSqlChunk sqlChunk,
                             Connection connection, 
                             String sqlDataString, 
                             String sqlDisplayString ) {
        super( label, sqlChunk );  
        
        initializeFields();
        // Runs two separate queries whose rows must pair up by order. A failing query becomes a
        // single empty string.
        initializeDbbSelectionList( label, sqlChunk, getDataFromSql(connection,sqlDataString), getDataFromSql(connection,sqlDisplayString) );
    }
    
    /**
     * Constructs a DbbSelectionList widget. This variant permits
     * the specification of the chunks data and the display text via
     * the same SQL query.
     * 
     * @param label   When this widget is placed on a GUI, this text
     *                identifies this widget.
     * @param sqlChunk  The SqlChunk to be used by this widget.
     * @param connection
     *                The database connection.
     * @param sqlString
     *                     Example: "select a_term_data from a_term where a_term='a123a'"
     *                     This SQL query provides both the chunk data and the display text.
     */
    public DbbSelectionList( String label, 
                             DbbSqlChunk sqlChunk,
                             Connection connection, 
                             String sqlString ) {
        super( label, sqlChunk );  
        
        initializeFields();
        Object[] objects = getDataFromSql(connection,sqlString);
        // The same array serves as data and display, so each row maps to itself.
        initializeDbbSelectionList( label, sqlChunk, objects, objects );
    } 
    
    /**
     * Constructs a DbbSelectionList widget.
     *  
     * @param label   When this widget is placed on a GUI, this text
     *                identifies this widget.
     * @param sqlChunk  The SqlChunk to be used by this widget.
     * @param stringList
     *                A list of value to be used as the chunk value and
     *                it's associated text description.
     */
    public DbbSelectionList( String label, 
                             DbbSqlChunk sqlChunk,
                             Object[]    stringList ) {
        // stringList must not be null, because building the display rows reads its length.
        this( label, sqlChunk, stringList, stringList );
        // Cleared after construction, so it affects later setListData calls and makes selections
        // return the displayed values directly.
        this.conversionFlag_ = false;
    }   

} // class DbbSelectionList
