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
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Build the Dbb objects from an XML file. This class uses the DOM (with JDOM) to 
 * parse an XML file and build objects like DbbSqlTable, DbbSqlChunk, DbbSqlOperators,
 * DbbPanel and DbbWidget.
 */

public class DbbFactory extends DefaultHandler 
{
    // These fields are set from the last <DbbPanel> element.
    
     String type_;
     String position_;
     boolean visible_;
     int x_;
     int y_;

  /*-------------------------------------------------------------------------------
   | Private members
   -------------------------------------------------------------------------------*/

  // singleton
  private static DbbFactory factory = null;

  // main DbbView: create. 
  private DbbView dbbView = null;

  // a list of DbbSqlChunk for default columns.
  private List defcols = null;

  // a registry for created elements
  private HashMap elementRegistry = null;

  // a locator for error reporting
  private Locator locator = null;

  // session for the main DbbView
  private DbbSession session = null;

  // a registry for created widgets
  private HashMap widgetRegistry = null;

  // a temporary list of widgets
  private List widgetsTMP = null;

 /*-------------------------------------------------------------------------------
  | Private constructors and methods.
  -------------------------------------------------------------------------------*/

  /**
   *  The singleton constructor does nothing. 
   */

  private DbbFactory() { }

  /**
   * Clear this factory so that it can be used for a new <tt>parse</tt>.
   */

  private void clear() 
  {
    defcols = new LinkedList();
    elementRegistry = new HashMap();
    widgetRegistry = new HashMap();

    dbbView = null;
    session = null;
  }

  // Line numbers are not tracked; a fixed placeholder is returned.
  private int currentLine()
  {
    return -99;
  }

  /*
   * Return a 'line number: ' formatted error message.
   */

  private String errmsg(String text)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("line ");
    // For example, text "Empty chunk id" yields "line -99: Empty chunk id".
    sb.append(currentLine());
    sb.append(": ");
    sb.append(text);

    return sb.toString();
  }

  private Iterator getChildElements(Element element)
  {
    // Only Element children are collected, in document order; text, comments and other content are
    // dropped.
    Vector children = new Vector();

    List content = element.getContent();

    for (Iterator iterator = content.iterator();
         iterator.hasNext();
         ) 
    {
      Object o = iterator.next();

      if (!(o instanceof Element)) 
      {
        continue;
      }

      Element child = (Element) o;
      children.add(child);
    }
    return children.iterator();
  }

  /**
   * Get the current DbbSession object.
   *
   * @return The DbbSession object.
   */

  public DbbSession getDbbSession() 
    { return session; }

  /**
   * Get the main DbbView: view for column, order by and where clauses.
   *
   * @return The DbbView object.
   */

  public DbbView getDbbView() 
    { return dbbView; }

  /**
   * Get a reference to a DbbSql object referenced by id.
   *
   * @param id The element id in the XML file.
   * @return The object.
   */

  public Object getElement(String id) 
    { 
      return elementRegistry.get(id);
    }

  /**
   * Get the HashMap of all DbbSql objects referenced by id.
   *
   * @return The HashMap.
   */

  public HashMap getElementRegistry() 
    { 
      return elementRegistry;
    }

  /**
   * Get an iterator to walk through all the DbbSql objects of the parsed XML file.
   *
   * @return The Iterator.
   */

  public Iterator getElements() 
    { 
      Collection values = elementRegistry.values();
      Iterator iterator = values.iterator();
      return iterator;
    }

  /**
   * Get a reference to a DbbWidget referenced by its chunk id.
   *
   * @param id The chunk id in the XML file.
   * @return The widget.
   */

  public DbbWidget getWidget(Object id) 
    { 
      return (DbbWidget) widgetRegistry.get(id);
    }

  /**
   * Get the HashMap of all DbbWidget objects referenced by chunk id.
   *
   * @return The HashMap.
   */

  public HashMap getWidgetRegistry() 
    { 
      return widgetRegistry;
    }

  /**
   * Get an iterator to walk through all the DbbWidgets of the parsed XML file.
   *
   * @return The Iterator.
   */

  public Iterator getWidgets() 
    { 
      Collection values = widgetRegistry.values();
      Iterator iterator = values.iterator();
      return iterator;
    }

  /**
   * Create a new DbbChoice with the specified attributes.
   */

  private DbbChoice makeDbbChoice(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs == null) 
      throw new DbbXMLException(this.errmsg("no attributes"));

    String aLabeltext = (String) attrs.get("labeltext");
    String aChunk = (String) attrs.get("chunk");
        
    if (aChunk == null || aChunk.length() == 0) 
      throw new DbbXMLException(this.errmsg("Empty chunk id"));

    DbbSqlChunk c = (DbbSqlChunk)this.getElement(aChunk);
    
    if (c == null)
      throw new DbbXMLException
        (this.errmsg("Chunk id '" + aChunk + "' not found"));
    
    // Guess the labeltext if not set.
    if (aLabeltext == null || aLabeltext.length() == 0) {
      // The fallback label is the chunk's table name and column joined by a dot. For example,
      // table "T" and column "C" give "T.C".
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }
    
    DbbChoice choice = new DbbChoice(aLabeltext, c);
    // Widgets are keyed by chunk id. A chunk can therefore back only one widget in the whole
    // document, and a second widget of any kind for the same chunk throws a duplicate key error.
    this.putWidget(aChunk, choice);
    
    return choice;
  }

  /**
   * Create a new DbbArrowButton with the specified attributes.
   */

  private DbbArrowButton makeDbbArrowButton(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(errmsg("no attributes"));

    String aLabeltext = (String) attrs.get("labeltext");
    String aChunk = (String) attrs.get("chunk");
    String aInitial = (String) attrs.get("init");

    if (aChunk == null || aChunk.length() == 0) 
      throw new DbbXMLException(this.errmsg("Empty chunk id"));

    DbbSqlChunk c = (DbbSqlChunk)this.getElement(aChunk);

    if (c == null)
      throw new DbbXMLException
        (this.errmsg("Chunk id '" + aChunk + "' not found"));

    // Guess the labeltext if not set.
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    int initial;

    if (aInitial == null || aInitial.length() == 0) {
            // A missing or empty init defaults to 0.
            initial = 0;
    } else {
            initial = Integer.parseInt(aInitial);
    }

    DbbArrowButton ab = new DbbArrowButton(aLabeltext, c, initial);
    this.putWidget(aChunk, ab);

    return ab;
  }

  /**
   * Create a new DbbComboBox with the specified attributes.
   */

  private DbbComboBox makeDbbComboBox(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs == null) 
      throw new DbbXMLException(errmsg("no attributes"));

    String aLabeltext = (String) attrs.get("labeltext");
    String aChunk = (String) attrs.get("chunk");
    String aItems = (String) attrs.get("items");
    String aDbArray = (String) attrs.get("dbArray");
    String aEmptyValue = (String) attrs.get("emptyValue");
    String aDelim = (String) attrs.get("delim");

    if (aChunk == null || aChunk.length() == 0) 
      throw new DbbXMLException(this.errmsg("Empty chunk id"));

    DbbSqlChunk c = (DbbSqlChunk)this.getElement(aChunk);

    if (c == null)
      throw new DbbXMLException
        (this.errmsg("Chunk id '" + aChunk + "' not found"));

    // Guess the labeltext if not set.
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    if (aItems == null || aItems.length() == 0 ||
       aDelim == null || aDelim.length() == 0)
      throw new DbbXMLException("Empty Items list");

    // Every character of delim acts as a separator, and empty tokens are dropped. For example,
    // items "a;;b" with delim ";" give [a, b].
    StringTokenizer st = new StringTokenizer(aItems, aDelim);
    Vector v = new Vector();
    while ( st.hasMoreElements() ) {
		  v.addElement(st.nextToken());
    }
    Object[] obj = v.toArray();
    // The same token array is passed twice, so each entry is used both as the displayed item and
    // as its value.
    DbbComboBox cb = new DbbComboBox(aLabeltext, c, obj, obj, true);
    this.putWidget(aChunk, cb);
    
    return cb;
  }

  /**
   * Create a new DbbCheckBox with the specified attributes.
   */

  private DbbCheckBox makeDbbCheckBox(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(errmsg("no attributes"));

    String aLabeltext = (String) attrs.get("labeltext");
    String aChunk = (String) attrs.get("chunk");

    if (aChunk == null || aChunk.length() == 0) 
      throw new DbbXMLException(this.errmsg("Empty chunk id"));

    DbbSqlChunk c = (DbbSqlChunk)this.getElement(aChunk);

    if (c == null)
      throw new DbbXMLException
        (this.errmsg("Chunk id '" + aChunk + "' not found"));

    // Guess the labeltext if not set.
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    DbbCheckBox cb = new DbbCheckBox(aLabeltext, c);
    this.putWidget(aChunk, cb);
    
    return cb;
  }

  /**
   * Create a new DbbPanel with the specified attributes and add the widgets
   * of its child elements to it.
   */

  private DbbPanel makeDbbPanel(HashMap attrs, Element element) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(errmsg("no attributes"));

    String aTitle = (String) attrs.get("title");
    String aColNum = (String) attrs.get("colnumber");	
    String id = (String)attrs.get("id");
    String type = (String)attrs.get("type");
		String pos = (String)attrs.get("position");
		String aVisible = (String)attrs.get("visible");
		String aX = (String)attrs.get("x");
		String aY = (String)attrs.get("y");

 		if (type == null)
			throw new DbbXMLException(errmsg("Missing DbbPanel type."));

		type_ = type;

    if (aTitle == null) {
      aTitle = "";
   	}

    int colNum = 0;

    if (aColNum == null || aColNum.length() == 0) 
      colNum = 0;
    else
      colNum = Integer.parseInt(aColNum);

    if (pos == null) {
      // A missing position defaults to "N". An empty string is kept as given.
      pos = "N";
    }
    position_ = pos;

    boolean visible = true;
		if (aVisible != null) {
			// Boolean parsing yields true only for "true" in any letter case. Any other text, such
			// as "yes" or "1", gives false rather than an error.
			visible = (new Boolean(aVisible)).booleanValue();
		}
		visible_ = visible;

		int x = -1;
		if (aX != null) {
			// Non-numeric text here throws NumberFormatException, which is not a DbbXMLException.
			// The same holds for colnumber, y, width and init. An absent x or y stays -1.
			x = (new Integer(aX)).intValue();
		}
		x_ = x;

		int y = -1;
		if (aY != null) {
			y = (new Integer(aY)).intValue();
		}
		y_ = y;

    DbbPanel panel = new DbbPanel(aTitle, colNum);
    // A titled panel is registered under its title, which shares one namespace with chunk ids,
    // operator values and table names. Untitled panels are not registered.
    if (aTitle.length() > 0)
      putElement(aTitle, panel);

    // Now, walk through all the child elements
    Iterator iterator = getChildElements(element);
    while (iterator.hasNext()) 
    {
      Element child = (Element) iterator.next();
      // Visiting a child has side effects even when the result is not a widget. For example, a
      // DbbSqlChunk nested here is still registered and then skipped.
      Object object = visit(child);

      if (!isDbbWidget(object)) 
        continue;

      panel.addWidget((DbbWidget) object);
    }

    return panel;
  }

  /**
   * Create a new DbbSession. The new DbbSession is set as the session of this
   * factory and, in turn, for all other objects defined in the XML file.
   */

  private void makeDbbSession(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(this.errmsg("no attributes"));

    String url = (String) attrs.get("url");
    String defdb = (String) attrs.get("defdb");

    if (url == null || url.length() == 0) 
      throw new DbbXMLException(this.errmsg("JDBC URL missing or empty"));

    if (defdb == null || defdb.length() == 0) 
      throw new DbbXMLException(this.errmsg("Default database missing or empty"));

    // The session is built with empty strings for the last two arguments. A later DbbSession
    // element replaces this one.
    session = new DbbSession(url, defdb, "", "");
  }

  /**
   * Create a new DbbSqlChunk and add it in the elementRegistry. Add it to the 
   * default columns list if needed.
   */

  private void makeDbbSqlChunk(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(errmsg("no attributes"));

    String id = (String) attrs.get("id");
    String aTable = (String) attrs.get("table");
    String column = (String) attrs.get("column");
    String label = (String) attrs.get("label");
    String aOperator = (String) attrs.get("operator");
    String aData_type = (String) attrs.get("data_type");
    String function = (String) attrs.get("function");
    String aDefault = (String) attrs.get("default");

    DbbSqlOperator op = null;
    DbbSqlTable table = null;
    Class data_type = null;

    if (aTable == null) 
      throw new DbbXMLException(this.errmsg("No table specified"));

    // A table is registered under its toString() value in makeDbbSqlTable. The "table" attribute
    // must equal that string, and the DbbSqlTable element must appear earlier in the document.
    table = (DbbSqlTable) this.getElement(aTable);

    if (table == null) 
      throw new DbbXMLException
        (this.errmsg("table '" + aTable + "' not found"));

    if (column == null || column.length() == 0) 
      throw new DbbXMLException("Column name not found");

    if (aData_type == null || aData_type.length() == 0) {
      data_type = null;
    } else {
      try
      {
        // data_type must be a fully qualified class name on the classpath, for example
        // "java.lang.Integer". When it is absent, the chunk gets a null data type.
        data_type = Class.forName(aData_type);
      }
      catch (ClassNotFoundException e)
      { 
        throw new DbbXMLException
          (this.errmsg("class '" + aData_type + "' not found"));
      }
    }

    boolean def = false;

    if (aDefault != null && aDefault.length() > 0) {
      // As with "visible", only "true" in any letter case marks the chunk as a default column. Any
      // other text leaves it false.
      def = (new Boolean(aDefault)).booleanValue();
    }

    if (aOperator != null) {
      // Get the operator from the elementRegistry.
      op = (DbbSqlOperator) getElement(aOperator);

      // Maybe it wasn't added yet. Make a new one.
      if (op == null) {
        try
        {
          op = new DbbSqlOperator(aOperator);
        }
        catch (DbbInvalidSqlOperatorType e)
        {
          throw new DbbXMLException(errmsg(e.getMessage()));
        }
      }
    }

    DbbSqlChunk chunk = 
      new DbbSqlChunk(table, column, label, op, data_type, function);

    // add this chunk in the element registry
    if (id != null) {
      putElement(id, chunk);
    }

    // Default-column chunks are handed to the engine when the DbbView is built.
    if (def) {
      defcols.add(chunk);
    }
  }

  private void makeDbbSqlOperator(HashMap attrs) 
    throws DbbXMLException
  {
    String value = null;

    if (attrs.size() == 0) 
      throw new DbbXMLException(this.errmsg("no attributes"));

    value = (String) attrs.get("value");

    if (value == null || value.length() == 0 ) 
      throw new DbbXMLException(this.errmsg("empty operator value"));

    DbbSqlOperator operator;

    try
    {
      operator = new DbbSqlOperator(value);
    }
    catch (DbbInvalidSqlOperatorType e)
    {
      throw new DbbXMLException
        (this.errmsg("invalid operator: '" + value + "'"));
    }

    // Operators are keyed by their value text, so declaring the same operator twice throws a
    // duplicate key error.
    putElement(value, operator);
  }

  private void makeDbbSqlTable(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs == null) 
      throw new DbbXMLException(errmsg("no attributes"));

    String db_name = (String) attrs.get("db_name");
    String owner_name = (String) attrs.get("owner_name");
    String table_name = (String) attrs.get("table_name");

    if (table_name == null ||
       table_name.length() == 0 )
    {
      throw new DbbXMLException(this.errmsg("Empty table name"));
    }

    DbbSqlTable table = new DbbSqlTable(db_name, owner_name, table_name);
    // The table's toString() becomes its registry key and is what chunks must use in their "table"
    // attribute.
    putElement(table.toString(), table);
  }

  private DbbTextField makeDbbTextField(HashMap attrs) 
    throws DbbXMLException
  {
    if (attrs.size() == 0) 
      throw new DbbXMLException(errmsg("no attributes"));

    String aLabeltext = (String) attrs.get("labeltext");
    String aChunk = (String) attrs.get("chunk");
    String aWidth = (String) attrs.get("width");

    if (aChunk == null || aChunk.length() == 0) 
      throw new DbbXMLException(this.errmsg("Empty chunk id"));

    DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);

    if (c == null)
      throw new DbbXMLException
        (this.errmsg("Chunk id '" + aChunk + "' not found"));

    // Guess the labeltext if not set.
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    int width;

    if (aWidth == null || aWidth.length() == 0) {
            // A missing or empty width defaults to 15.
            width = 15;
    } else {
            width = Integer.parseInt(aWidth);
    }

    DbbTextField tf = new DbbTextField(aLabeltext, c, width);
    this.putWidget(aChunk, tf);

    return tf;
   }

	/**
	 * Create the main DbbView and set its panels from the child DbbPanel
	 * elements.
	 */

	private void makeDbbView(Element element)
		throws DbbXMLException
	{
    // The DbbSession element must come before DbbView in document order. Elements are handled one
    // by one as they are visited, and makeDbbSession is what sets the session.
    if (session == null) 
      throw new DbbXMLException(errmsg("no DbbSession found"));

    DbbSqlEngineImpl e = null;
    try {
      e = new DbbSqlEngineImpl(session, false);
    } catch (SQLException sqlex) {
      throw new DbbXMLException(errmsg("cannot create SQL engine: " + sqlex.getMessage()));
    }
    // Only chunks declared with default="true" before this DbbView element are in defcols at this
    // point. Draining the list leaves it empty, so chunks marked default after the view never
    // reach this engine.
    while (defcols.size() > 0) {
      e.addDefaultColumnsChunk((DbbSqlChunk) defcols.remove(0));
    }

		dbbView = new DbbView(e);

		// Now, walk through all the child elements
		Iterator iterator = getChildElements(element); 
		while (iterator.hasNext()) 
		{
			Element child = (Element) iterator.next();
			Object object = visit(child);

			if (!isDbbPanel(object)) 
				continue;

			// type_, position_, visible_, x_ and y_ are read only after visit(child) has returned,
			// because makeDbbPanel sets them while building that panel. Reading them before the
			// visit would place the panel with the previous panel's settings. A DbbPanel nested
			// inside this panel would also overwrite them before they are read here.
			if (type_.equals("COLS")) {
				dbbView.setColumnsPanel((DbbPanel) object, position_, visible_, x_, y_);
			} else if (type_.equals("ROWS")) {
				dbbView.setWherePanel((DbbPanel) object, position_, visible_, x_, y_);
			} else if (type_.equals("SORT")) {
				dbbView.setSortPanel((DbbPanel) object, position_, visible_, x_, y_);
			} else {
				// Type matching is case sensitive. This error is thrown only after the panel and
				// its widgets have been built and registered.
				throw new DbbXMLException
					(errmsg("Unknown DbbPanel type: should be one of COLS, ROWS, SORT."));
			}
		}
	}

	/** 
	 * Call this method when this factory is ready (with a context). Try to parse
	 * the reader and eventually, add all found DbbSql object constructor to the 
	 * elementRegistry (mapped with their id).
	 *
	 * @exception JDOMException
	 * @exception IOException
	 * @exception DbbXMLException
	 */
	 
	public void parse(Reader reader) 
		throws JDOMException, IOException, DbbXMLException
	{
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = parser.build(reader);
		this.visit(document);
	}

	/** 
	 * Call this method when this factory is ready (with a context). Try to parse
	 * the uri and eventually, add all found DbbSql object constructor to the 
	 * elementRegistry (mapped with their id).
	 *
	 * @exception JDOMException
	 * @exception IOException
	 * @exception DbbXMLException
	 */

	public void parse(String url) 
		throws JDOMException, IOException, DbbXMLException
	{
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = parser.build(url);
		this.visit(document);
	}

  /**
   * Add the Object to the mapping this.elementRegistry. If an object is already
   * found for the specified id, a DbbXMLException is thrown: each object should
   * be unique.
   *
   * @param key The element id.
   * @param o The element.
   */

  private void putElement(String key, Object o) 
    throws DbbXMLException 
  {
    if (getElement(key) != null) 
      throw new DbbXMLException(errmsg("duplicate key: " + key));

    // Keys are only ever added, never overwritten. The duplicate check above relies on stored
    // values never being null.
    elementRegistry.put(key, o);
  }

  /**
   * Add the Object to the mapping this.widgetRegistry. If a widget is already
   * found for the specified id, a DbbXMLException is thrown: each widget should
   * be unique.
   *
   * @param key The chunk id (the value of the XML's attribute id - not the 
   * DbbSqlColumn's name!)
   * @param w The DbbWidget for this chunk.
   */

  private void putWidget(Object key, DbbWidget w) 
    throws DbbXMLException 
  {
    if ((getWidget(key)) != null) 
      throw new DbbXMLException(errmsg("duplicate key: " + key));

    widgetRegistry.put(key, w);
  }

  private HashMap toHashMap(List attributes) 
  {
    HashMap map = new HashMap(attributes.size());

    Iterator iterator = attributes.iterator();
    while (iterator.hasNext()) 
    {
      Attribute attr = (Attribute) iterator.next();

      String value = attr.getValue();
      String key = attr.getName();
      // Attribute names become keys, so an attribute absent from the element yields null from
      // get().
      map.put(key, value);
    }

    return map;
  }

 /**
  * Visit a document starting from its root element.
  *
  * @param document the parsed document.
  * @exception DbbXMLException error while creating object
  */

  private void visit(Document document) 
    throws DbbXMLException 
  {
    Element root = document.getRootElement();

    root.getContent();
    visit(root);
  }

  /**
	 * Make the DbbSql objects and widgets corresponding to the element's name,
	 * attributes and content.
   *
   * @param element the JDOM current element.
   * @return  The eventually created object matching the element's name (with various 
   * methods makeDbbX define in this class) or null if not applicable
	 * @exception DbbXMLException error while creating object
	 */
  
  private Object visit(Element element) 
    throws DbbXMLException 
  {
    String name = element.getQualifiedName();
    List lattrs = element.getAttributes();
    HashMap attrs = toHashMap(lattrs);

    Object object = null;

    // The root element's own name and attributes are never checked; only its children are
    // dispatched. Elements with unrecognised names return null, and their children are not
    // visited.
    if (element.isRootElement())
    {
      Iterator iterator = getChildElements(element);
      while (iterator.hasNext()) 
      {
        Element child = (Element) iterator.next();
        this.visit(child);
      }
    }
    else if (name.equals("DbbSqlChunk"))
    {
      this.makeDbbSqlChunk(attrs);
    }
    else if (name.equals("DbbView")) 
    {
			this.makeDbbView(element);
    }
    else if (name.equals("DbbPanel")) 
    {
      object = this.makeDbbPanel(attrs, element);
    }
    else if (name.equals("DbbSqlTable")) 
    {
      this.makeDbbSqlTable(attrs);
    }
    else if (name.equals("DbbSqlOperator"))
    {
      this.makeDbbSqlOperator(attrs);
    }
    else if (name.equals("DbbTextField"))
    {
      object = this.makeDbbTextField(attrs);
    }
    else if (name.equals("DbbCheckBox"))
    {
      object = this.makeDbbCheckBox(attrs);
    }
    else if (name.equals("DbbArrowButton"))
    {
      object = this.makeDbbArrowButton(attrs);
    }
    else if (name.equals("DbbComboBox"))
    {
      object = this.makeDbbComboBox(attrs);
    }
    else if (name.equals("DbbChoice"))
    {
      object = this.makeDbbChoice(attrs);
    }
    else if (name.equals("DbbSession"))
    {
      this.makeDbbSession(attrs);
    }

    return object;
  }

  private boolean isDbbPanel(Object o) 
  {
    boolean b;

    if (o == null) 
		{
      b = false;
    } 
		else 
		{
      Class c = o.getClass();
      // isAssignableFrom also accepts subclasses of DbbPanel.
      Class p = DbbPanel.class;
      b = p.isAssignableFrom(c);
    }
    return b;
  }

  private boolean isDbbWidget(Object o) 
  {
    boolean b;

    if (o == null) 
		{
      b = false;
    } 
		else 
		{
      Class c = o.getClass();
      // As in isDbbPanel, any DbbWidget subclass counts as a widget.
      Class w = DbbWidget.class;
      b = w.isAssignableFrom(c);
    }
    return b;
  }

 /*-------------------------------------------------------------------------------
  | static objects
  -------------------------------------------------------------------------------*/

	/**
	 * Return a single (unique) instance of this class.
	 */

  public static DbbFactory getInstance()
  {
		if (factory == null) {
			factory = new DbbFactory();
		}

		// Every call resets the single shared instance. The registries, view and session from an
		// earlier parse are replaced by new objects, not emptied, so maps already returned to a
		// caller keep their old contents.
		factory.clear();

    return factory;
  }

}
