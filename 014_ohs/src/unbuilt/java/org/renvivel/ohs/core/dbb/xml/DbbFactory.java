/*
 * Builds a query view from an XML description. parse reads the document with JDOM, and visit walks
 * the root's children in document order, dispatching on each element name to a make method.
 * Tables, operators, chunks and titled panels go into an element registry, and widgets go into a
 * widget registry keyed by chunk id. Later elements look earlier ones up there, so every
 * definition must come before its uses and the session must come before the view. getInstance
 * hands out the one shared factory with all of this state cleared, and results are read through
 * getDbbView, getDbbSession and the registry getters.
 */
package org.renvivel.ohs.core.dbb.xml;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbChoice;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.helpers.DefaultHandler;

// ----------------------------------------------------------------------------
// C l a s s   D e f i n i t i o n
// ----------------------------------------------------------------------------
public class DbbFactory extends DefaultHandler 
{

	/**
	 * member variables
	 */
	String type_;
	/**
	 * These fields hold the attributes of the most recently built panel. makeDbbView reads them
	 * right after visiting each child to choose the slot and placement of the panel just returned.
	 */
	String position_;
	boolean visible_;
	int x_,y_;
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static DbbFactory factory = null ;
	private DbbView dbbView = null ;
	/**
	 * Chunks flagged default="true", in document order, waiting for makeDbbView to hand them to
	 * the SQL engine.
	 */
	private List<DbbSqlChunk> defcols = null ;
	/**
	 * Keys are a table's rendered name, an operator's value, a chunk id or a panel title. Values
	 * are of mixed types, and lookups cast them, so a key that names the wrong kind of object ends
	 * in a ClassCastException.
	 */
	private HashMap<Object,Object> elementRegistry = null ;
	private DbbSession session = null ;
	private HashMap<Object,Object> widgetRegistry = null ;

	private DbbFactory() 
	{
	}

	/**
	 * New collections are created instead of emptying the old ones, so maps handed out earlier by
	 * the registry getters keep their contents.
	 */
	private void clear()
	{
		defcols = new LinkedList<DbbSqlChunk>() ;
		elementRegistry = new HashMap<Object,Object>() ;
		widgetRegistry  = new HashMap<Object,Object>() ;
		dbbView = null ;
		session = null ;
	}

	private int currentLine()
	{
	    return -99;
	}

	private String errmsg( String text )
	{
		StringBuffer sb = new StringBuffer() ;
		sb.append( "line " ) ;
		sb.append( currentLine() ) ;
		sb.append( ": " ) ;
		sb.append( text ) ;
		return sb.toString() ;
	}

	/**
	 * Keeps only Element nodes, skipping text and comments, and copies them into a new Vector so
	 * that iteration does not run over the element's own content list.
	 */
	private Iterator<Element> getChildElements( Element element )
	{
		Vector<Element> children = new Vector<Element>() ; 
		Element child = null ;

		List<?> content = element.getContent() ;
		Iterator<?> iterator = content.iterator() ;  
		while ( iterator.hasNext() ) {
			Object o = iterator.next() ;

			if ( o instanceof Element ) {
				child = (Element) o ;                         
				children.add( child ) ;
			}
		}
		return children.iterator() ; 
	}

	public DbbSession getDbbSession()
	{
		return session ;
	}

	public DbbView getDbbView()
	{
		return dbbView ;
	}

	/**
	 * Returns null for an id not registered yet; every make method treats that as "not defined".
	 */
	public Object getElement( String id )
	{
		return elementRegistry.get( id ) ;
	}

	public HashMap<Object,Object> getElementRegistry()
	{
		return elementRegistry ;
	}

	public Iterator<Object> getElements()
	{
		Collection<Object> values = elementRegistry.values() ;
		Iterator<Object>  iterator = 
				values.iterator() ;
		return iterator ;
	}

	public DbbWidget getWidget( Object id )
	{
		return ( DbbWidget ) widgetRegistry.get( id ) ;
	}

	public HashMap<Object,Object> getWidgetRegistry()
	{
		return widgetRegistry ;
	}

	public Iterator<Object> getWidgets()
	{
		Collection<Object> values = widgetRegistry.values() ;
		Iterator<Object>  iterator = 
				values.iterator() ;
		return iterator ;
	}


	/**
	 * Every widget maker follows the same steps: the chunk attribute must name a chunk registered
	 * earlier, the label falls back to a default, and the widget is registered under the chunk id,
	 * so a second widget on the same chunk fails as a duplicate.
	 */
	private DbbChoice makeDbbChoice( HashMap<String,String> attrs )
			throws DbbXMLException 
	{
		if ( attrs == null ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aLabeltext = attrs.get( "labeltext" ) ;
		String aChunk = attrs.get( "chunk" ) ;

		if ( aChunk == null || aChunk.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty chunk id" ) ) ;
		}

		DbbSqlChunk c = ( DbbSqlChunk ) getElement( aChunk ) ;
		if ( c == null ) {
			throw new DbbXMLException( errmsg( "Chunk id '" + aChunk + 
					"' not found" ) ) ;
		}

		if ( aLabeltext == null || aLabeltext.length() == 0 ) {
			// Default label is the bare table name plus the column, e.g. table "eso_users" and
			// column "name" give "eso_users.name", without database or owner.
			aLabeltext = c.getTable().getTable() + "." + c.getColumn() ; 
		}

		DbbChoice choice = new DbbChoice( aLabeltext, c ) ;

		putWidget( aChunk, choice ) ;
		return choice ;
	}

	private DbbArrowButton makeDbbArrowButton( HashMap<String,String> attrs )
			throws DbbXMLException
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aLabeltext = attrs.get( "labeltext" ) ;
		String aChunk = attrs.get( "chunk" ) ;
		String aInitial = attrs.get( "init" ) ;

		if ( aChunk == null || aChunk.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty chunk id" ) ) ;
		}

		DbbSqlChunk c = ( DbbSqlChunk ) getElement( aChunk ) ;
		if ( c == null ) {
			throw new DbbXMLException( errmsg( "Chunk id '" + aChunk + 
					"' not found" ) ) ;
		}

		if ( aLabeltext == null || aLabeltext.length() == 0 ) {
			aLabeltext = c.getTable().getTable() + "." + c.getColumn() ; 
		}

		// A missing or empty "init" gives 0; non-numeric text throws NumberFormatException rather
		// than DbbXMLException.
		int initial = 0 ;
		if ( !( aInitial == null || aInitial.length() == 0 ) ) {
			initial = Integer.parseInt( aInitial ) ;
		}

		DbbArrowButton ab = new DbbArrowButton( aLabeltext, c, initial ) ;
		putWidget( aChunk, ab ) ;

		return ab ;
	}

	private DbbComboBox makeDbbComboBox ( 
			HashMap<String,String> attrs ) throws DbbXMLException
	{
		if ( attrs == null ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aLabeltext = attrs.get( "labeltext" ) ;
		String aChunk = attrs.get( "chunk" ) ;
		String aItems = attrs.get( "items" ) ;
		String aDelim = attrs.get( "delim" ) ;

		if ( aChunk == null || aChunk.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty chunk id" ) ) ;
		}

		DbbSqlChunk c = ( DbbSqlChunk ) getElement( aChunk ) ;
		if ( c == null ) {
			throw new DbbXMLException( errmsg( "Chunk id '" + aChunk + 
					"' not found" ) ) ;
		}

		if ( aLabeltext == null || aLabeltext.length() == 0 ) {
			aLabeltext = c.getTable().getTable() + "." + c.getColumn() ; 
		}

		// Both "items" and "delim" are required; the combo box has no other source of entries.
		if ( aItems == null || aItems.length() == 0 || 
				aDelim == null || aDelim.length() == 0 ) {
			throw new DbbXMLException( "Empty Items list" ) ;
		}

		// Each character of delim separates items and empty tokens are skipped, e.g. items
		// "A,B,,C" with delim "," gives A, B and C.
		StringTokenizer st = new StringTokenizer( aItems, aDelim ) ;
		Vector<String> v = new Vector<String>() ;
		while ( st.hasMoreElements() ) {
			v.addElement( st.nextToken() ) ;
		}
		// convert Vector to an array of Object. 
		Object [] obj = v.toArray() ;

		// The same array is passed for both item arguments.
		DbbComboBox cb = new DbbComboBox( 
				aLabeltext, c, obj, obj, true ) ;
		putWidget( aChunk, cb ) ;

		return cb ;
	}

	private DbbCheckBox makeDbbCheckBox( HashMap<String,String> attrs )
			throws DbbXMLException
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aLabeltext = attrs.get( "labeltext" ) ;
		String aChunk = attrs.get( "chunk" ) ;

		if ( aChunk == null || aChunk.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty chunk id" ) ) ;
		}

		DbbSqlChunk c = ( DbbSqlChunk ) getElement( aChunk ) ;
		if ( c == null ) {
			throw new DbbXMLException( errmsg( "Chunk id '" + 
					aChunk + "' not found" ) ) ;
		}

		if ( aLabeltext == null || aLabeltext.length() == 0 ) {
			aLabeltext = c.getTable().getTable() + "." + c.getColumn() ; 
		}

		DbbCheckBox cb = new DbbCheckBox( aLabeltext, c ) ;
		putWidget( aChunk, cb ) ;

		return cb ;
	}

	/**
	 * Records the panel's attributes in the shared fields, then visits its children recursively.
	 * Only children that yield widgets are added, in document order, while other children such as
	 * chunk definitions still take effect in the registries.
	 */
	private DbbPanel makeDbbPanel( HashMap<String,String> attrs, 
			Element element ) throws DbbXMLException
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aTitle = attrs.get( "title" ) ;
		String aColNum = attrs.get( "colnumber" ) ;
		String type=attrs.get("type");
		String pos =attrs.get("position");
		String aVisible=attrs.get("visible");
		String aX = attrs.get("x");  
		String aY = attrs.get("y"); 

		// Only the presence of "type" is checked here; its value is checked in makeDbbView.
		if ( type == null) {
			throw new DbbXMLException( errmsg( "Missing DbbPanel type." ) ) ;
		}
		type_ = type;   

		if ( aTitle == null ) {
			aTitle = "" ;
		}

		int colNum = 0 ;
		if ( !( aColNum == null || aColNum.length() == 0 ) ) {
			colNum = Integer.parseInt( aColNum ) ;
		}

		if(pos==null)//default value is "N"
			pos="N";
		position_=pos;

		// Boolean.valueOf yields true only for "true", ignoring case, so any other text hides the
		// panel.
		boolean visible=true;
		if(aVisible!=null)
			visible=Boolean.valueOf(aVisible);
		visible_=visible;
		
		// x and y default to -1 when absent; non-numeric text throws NumberFormatException.
		int x=-1;
		if(aX!=null)
			x=Integer.valueOf(aX);
		x_=x;
		
		int y=-1;
		if(aY!=null)
			y=Integer.valueOf(aY);
		y_=y;

		DbbPanel panel = new DbbPanel( aTitle, colNum ) ;
		// Titled panels are registered under their title, so two panels with the same title fail
		// as duplicates; untitled ones are not registered.
		if ( aTitle.length() > 0 ) {
			putElement( aTitle, panel ) ;
		}

		Iterator<Element> iterator = getChildElements( element ) ;
		while ( iterator.hasNext() ) {
			Element child = (Element) iterator.next() ;    
			Object object = visit( child ) ;
			if ( isDbbWidget( object ) ) {
				panel.addWidget( (DbbWidget) object ) ;
			}
		}
		return panel ;
	}

	private void makeDbbSession( HashMap<String,String> attrs ) 
			throws DbbXMLException
	{
		// A session element must carry both "url" and "defdb".
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String url = attrs.get( "url" ) ;
		String defdb = attrs.get( "defdb" ) ;

		if ( url == null || url.length() == 0 ) {
			throw new DbbXMLException( errmsg( "JDBC URL missing or empty" ) ) ;
		}

		if ( defdb == null || defdb.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Default database missing or empty" ) ) ;
		}

		// Only the URL and default database come from the XML; the remaining constructor arguments
		// are fixed here.
		session = new DbbSession( url, defdb, "", "", 1000, 200 ) ;
	}

	/**
	 * Builds a column chunk. The "table" attribute must match a registered table's rendered name
	 * exactly, e.g. db_name="opc63" with table_name="eso_users" registers as "opc63..eso_users".
	 */
	private void makeDbbSqlChunk( HashMap<String,String> attrs ) 
			throws DbbXMLException
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String id = attrs.get( "id" ) ;
		String aTable = attrs.get( "table" ) ;
		String column = attrs.get( "column" ) ;
		String label = attrs.get( "label" ) ;
		String aOperator = attrs.get( "operator" ) ;
		String aData_type = attrs.get( "data_type" ) ;
		String function = attrs.get( "function" ) ;
		String aDefault = attrs.get( "default" ) ;

		DbbSqlOperator op = null ;
		DbbSqlTable table = null ;
		Class<?> data_type = null ;

		if ( aTable == null ) {
			throw new DbbXMLException( errmsg( "No table specified" ) ) ;
		}
		table = ( DbbSqlTable ) getElement( aTable ) ;
		if ( table == null ) {
			throw new DbbXMLException( errmsg( "table '" + 
					aTable + "' not found" ) ) ;
		}

		if ( column == null || column.length() == 0 ) {
			throw new DbbXMLException( "Column name not found" ) ;
		}

		// data_type names a class loaded with Class.forName; when absent the chunk gets null.
		if ( !( aData_type == null || aData_type.length() == 0 ) ) {
			try {
				data_type = Class.forName( aData_type ) ;
			} catch ( ClassNotFoundException e ) {
				throw new DbbXMLException( errmsg( "class '" + aData_type + 
						"' not found" ) ) ;
			}
		} else {
			data_type = null ;
		}

		boolean def = false ; 
		if ( aDefault != null && aDefault.length() > 0 ) {
			def = Boolean.valueOf( aDefault ) ; 
		}

		// A registered operator is reused; otherwise a new one is built from the text, and that
		// one is not registered.
		if ( aOperator != null ) {
			op = ( DbbSqlOperator ) getElement( aOperator ) ;
			if ( op == null ) {
				try {
					op = new DbbSqlOperator( aOperator ) ;
				} catch ( DbbInvalidSqlOperatorType e ) {
					throw new DbbXMLException( errmsg( e.getMessage() ) ) ;
				}            
			}
		}
		DbbSqlChunk chunk = new DbbSqlChunk( 
				table, column, label, op, data_type, function ) ;

		// A chunk without an id cannot be found by widgets, but it can still serve as a default
		// column.
		if ( id != null ) {
			putElement( id, chunk ) ;
		}

		if ( def ) {
			defcols.add( chunk ) ;
		}
	}


	private void makeDbbSqlOperator( HashMap<String,String> attrs ) 
			throws DbbXMLException 
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String value = null ;
		value = attrs.get( "value" );
		if ( value == null || value.length() == 0 ) {
			throw new DbbXMLException( errmsg( "empty operator value" ) ) ;
		}

		DbbSqlOperator operator = null ;
		try { 
			operator = new DbbSqlOperator( value ) ;
		} catch ( DbbInvalidSqlOperatorType e ) {
			throw new DbbXMLException( errmsg( "invalid operator: '" + 
					value + "'" ) ) ;
		}

		// Registered under its own value, so the same operator declared twice fails as a
		// duplicate.
		putElement( value, operator ) ;
	}


	private void makeDbbSqlTable( HashMap <String,String> attrs ) 
			throws DbbXMLException 
	{
		if ( attrs == null ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String db_name = attrs.get( "db_name" );
		String owner_name = attrs.get( "owner_name" );
		String table_name = attrs.get( "table_name" );

		if ( table_name == null || table_name.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty table name" ) ) ;
		}

		// Registered under its rendered name, which chunks must use as their "table" value. A
		// whitespace-only name passes the check above but makes the constructor throw
		// IllegalArgumentException.
		DbbSqlTable table = new DbbSqlTable( db_name, owner_name, table_name ) ; 
		putElement( table.toString(), table ) ;
	}

	private DbbTextField makeDbbTextField( HashMap<String,String> attrs )
			throws DbbXMLException
	{
		if ( attrs.size() == 0 ) {
			throw new DbbXMLException( errmsg( "no attributes" ) ) ;
		}

		String aLabeltext = attrs.get( "labeltext" ) ;
		String aChunk = attrs.get( "chunk" ) ;
		String aWidth = attrs.get( "width" ) ;

		if ( aChunk == null || aChunk.length() == 0 ) {
			throw new DbbXMLException( errmsg( "Empty chunk id" ) ) ;
		}

		DbbSqlChunk c = ( DbbSqlChunk ) getElement( aChunk ) ;
		if ( c == null ) {
			throw new DbbXMLException( errmsg( "Chunk id '" + 
					aChunk + "' not found" ) ) ;
		}

		if ( aLabeltext == null || aLabeltext.length() == 0 ) {
			aLabeltext = c.getTable().getTable() + "." + c.getColumn() ; 
		}

		int width ;
		if ( aWidth == null || aWidth.length() == 0 ) {
			// A missing or empty "width" gives 15.
			width = 15 ;
		} else {
			width = Integer.parseInt( aWidth ) ;
		}
		DbbTextField tf = new DbbTextField( aLabeltext, c, width, true ) ;

		putWidget( aChunk, tf ) ;
		return tf ;
	}

	/**
	 * Requires the session to be built already. It creates the SQL engine, hands it every pending
	 * default chunk, then visits the children and places each returned panel according to the type
	 * its element declared.
	 */
	private void makeDbbView( Element element ) throws DbbXMLException
	{
		if ( session == null ) {
			throw new DbbXMLException( errmsg( "no DbbSession found" ) ) ;
		}

		DbbSqlEngineImpl e = null;
		try {
			e = new DbbSqlEngineImpl( session, false ) ;
		} catch (SQLException e1) {
			throw new DbbXMLException( errmsg( "cannot create SQL engine: " + e1.getMessage() ) ) ;
		} 

		// Removing while adding leaves the list empty, so a second view would not receive the same
		// chunks again.
		while ( defcols.size() > 0 ) {
			e.addDefaultColumnsChunk( defcols.remove( 0 ) ) ;
		}

		dbbView = new DbbView( e ) ;

		Iterator<Element> iterator = getChildElements( element ) ;
		while ( iterator.hasNext() ) {
			Element child = (Element) iterator.next() ;
			Object object = visit( child ) ;

			if ( isDbbPanel( object ) ) {
				// Type names are matched case-sensitively; any other value aborts the whole parse.
				if ( type_.equals("COLS")) {
					dbbView.setColumnsPanel((DbbPanel) object,position_,visible_,x_,y_);
				} else if (type_.equals("ROWS")){
					dbbView.setWherePanel((DbbPanel) object,position_,visible_,x_,y_);
				} else if (type_.equals("SORT")){
					dbbView.setSortPanel((DbbPanel) object,position_,visible_,x_,y_);
				} else {
					throw new DbbXMLException( 
							errmsg( "Unknown DbbPanel type: should be one of COLS, ROWS, SORT." )) ;
				}
			}
		}
	}

	public void parse( Reader reader ) 
			throws JDOMException, IOException, DbbXMLException 
	{
		SAXBuilder parser = new SAXBuilder() ;
		// do not resolve external entities
		parser.setFeature( "http://xml.org/sax/features/external-general-entities", false ) ;
		parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ) ;
		Document document = parser.build( reader ) ;
		visit( document ) ;
	}

	/**
	 * The string is handed to SAXBuilder as a URI to read the document from.
	 */
	public void parse( String url ) throws JDOMException, IOException, DbbXMLException 
	{
		SAXBuilder parser = new SAXBuilder() ;
		// do not resolve external entities
		parser.setFeature( "http://xml.org/sax/features/external-general-entities", false ) ;
		parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ) ;
		Document document = parser.build( url ) ;
		visit( document ) ;
	}

	/**
	 * Duplicates are rejected instead of overwritten, so every key in the registry keeps its first
	 * definition.
	 */
	private void putElement( String key, Object o ) throws DbbXMLException
	{
		if ( getElement( key ) != null ) {
			throw new DbbXMLException( errmsg( "duplicate key: " + key ) ) ;
		}
		elementRegistry.put( key, o ) ;
	}

	private void putWidget( Object key, DbbWidget w ) throws DbbXMLException
	{
		if ( getWidget( key ) != null ) {
			throw new DbbXMLException( errmsg( "duplicate key: " + key ) ) ;
		}
		widgetRegistry.put( key, w ) ;
	}

	/**
	 * Keys are attribute names as JDOM reports them, without any namespace prefix.
	 */
	private HashMap<String,String> toHashMap( List<?> attributes )
	{
		HashMap<String,String> map = new HashMap<String,String>( attributes.size() ) ;
		Iterator<?> iterator = attributes.iterator() ;
		while ( iterator.hasNext() ) {
			Attribute attr = (Attribute) iterator.next() ;
			String value = attr.getValue() ;
			String key = attr.getName() ;
			map.put( key, value ) ;
		}
		return map ;
	}

	private void visit( Document document ) throws DbbXMLException
	{
		Element root = document.getRootElement() ;
		visit( root ) ;
	}

	/**
	 * Returns an object only for panels and widgets; every other element returns null. An element
	 * with an unrecognised name is skipped without error, and its children are not visited.
	 */
	private Object visit( Element element ) throws DbbXMLException
	{
		String name = element.getQualifiedName() ;
		List<?> lattrs = element.getAttributes() ;
		HashMap<String,String> attrs = toHashMap( lattrs ) ;
		Object object = null ;

		// The root element is recognised by its position, not its name, and its children's return
		// values are discarded.
		if ( element.isRootElement() ) {
			Iterator<Element> iterator = getChildElements( element ) ;
			while ( iterator.hasNext() ) {
				Element child = (Element) iterator.next() ;
				visit( child ) ;
			}
		} else if ( name.equals( "DbbSqlChunk" ) ) {
			makeDbbSqlChunk( attrs ) ;
		} else if ( name.equals( "DbbView" ) ) {
			makeDbbView( element ) ;
		} else if ( name.equals( "DbbPanel" ) ) {
			object = makeDbbPanel( attrs, element ) ;
		} else if ( name.equals( "DbbSqlTable" ) ) {
			makeDbbSqlTable( attrs ) ;
		} else if ( name.equals( "DbbSqlOperator" ) ) {
			makeDbbSqlOperator( attrs ) ;
		} else if ( name.equals( "DbbTextField" ) ) {
			object = makeDbbTextField( attrs ) ;
		} else if ( name.equals( "DbbCheckBox" ) ) {
			object = makeDbbCheckBox( attrs ) ;
		} else if ( name.equals( "DbbArrowButton" ) ) {
			object = makeDbbArrowButton( attrs ) ;
		} else if ( name.equals( "DbbComboBox" ) ) {
			object = makeDbbComboBox( attrs ) ;
		} else if ( name.equals( "DbbChoice" ) ) {
			object = makeDbbChoice( attrs ) ;
		} else if ( name.equals( "DbbSession" ) ) {
			makeDbbSession( attrs ) ;
		}
		return object ;
	}


	/**
	 * Returns false for null and true for DbbPanel or any subclass.
	 */
	private boolean isDbbPanel( Object o )
	{
		boolean b ;
		if ( o == null ) {
			b = false ;
		} else {
			Class<? extends Object> c = o.getClass() ;
			Class<DbbPanel> p = DbbPanel.class ;
			b = p.isAssignableFrom( c ) ; 
		}
		return b ;
	}


	private boolean isDbbWidget( Object o )
	{
		boolean b ;
		if ( o == null ) {
			b = false ;
		} else {
			Class<? extends Object> c = o.getClass() ;
			Class<DbbWidget> w = DbbWidget.class ;
			b = w.isAssignableFrom( c ) ; 
		}
		return b ;
	}

	/**
	 * Each call clears the registries, session and view held by the factory. Objects returned by
	 * earlier calls stay usable, but the factory no longer refers to them.
	 */
	public static DbbFactory getInstance()
	{
		if ( factory == null ) {
			factory = new DbbFactory() ;
		}
		factory.clear() ;
		return factory ;
	}
}
