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

import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlCheckBox;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlComboBox;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlMultiBox;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlPanel;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlTextField;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlThreeState;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlView;
import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlWidget;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.helpers.DefaultHandler;

/**
 * These four fields carry the placement of the most recently built DbbPanel. makeDbbPanel sets
 * them and makeDbbView reads them right after visit(child) returns. A DbbPanel nested inside
 * another panel overwrites them before the outer panel is placed.
 */
public class DbbHtmlFactory extends DefaultHandler {

  String type_;
  String position_;
  boolean visible_;
  int x_;
  int y_;

  private static DbbHtmlFactory factory = null;

  private DbbHtmlFactory() {
  }

  private void clear() {
    defcols            = new LinkedList<DbbSqlChunk>();
    elementRegistry    = new HashMap<String, Object>();
    widgetRegistry     = new HashMap<Object, DbbHtmlWidget>();
    dbbView = null;
    session = null;
  }

  /**
   * Always -99, so every message carries the same placeholder.
   */
  private int currentLine() {
    // Line numbers are not tracked
    return -99;
  }

  /**
   * No space follows "Number". For example, errmsg("x") gives "XML Input Line Number-99: x".
   */
  private String errmsg(String text) {
    StringBuffer sb = new StringBuffer();
    sb.append("XML Input Line Number");
    sb.append(currentLine());
    sb.append(": ");
    sb.append(text);
    return sb.toString();
  }

  /**
   * Text, comments and other non-element content are filtered out, so callers see only element
   * children in document order.
   */
  private Iterator<Element> getChildElements(Element element) {
    Vector<Element> children = new Vector<Element>();
    List<?> content = element.getContent();
    Iterator<?> iterator = content.iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      if (o instanceof Element) {
        Element child = (Element) o;
        children.add(child);
      }
    }
    return children.iterator();
  }

  // ==============================================
  //                 P U B L I C
  //     F A C T O R Y   M E T H O D   A P I
  // ==============================================

  /**
   * Returns the database connection.
   * Found by parsing the XML from the &lt;DbbSession&gt; element.
   */
  public DbbSession getDbbSession() {
    return session;
  }

  /**
   * Returns the view.
   * Found by parsing the XML from the &lt;DbbView&gt; element.
   */
  public DbbHtmlView getHtmlDbbView() {
    return dbbView;
  }

  /**
   * Get an element from the <strong>DbbHtmlFactory</strong> by its id value.
   * Returns null if no element is registered under that id.
   */
  public Object getElement(String id) {
    return elementRegistry.get(id);
  }

  /**
   * Get the registry of all the elements of the <strong>DbbHtmlFactory</strong>.
   */
  public HashMap<String,Object> getElementRegistry() {
    // This returns the live map, not a copy. Changes made by callers affect later lookups and the
    // duplicate checks.
    return elementRegistry;
  }

  /**
   * Get all the elements from the <strong>DbbHtmlFactory</strong>.
   */
  public Iterator<Object> getElements() {
    Collection<Object> values = elementRegistry.values();
    Iterator<Object> iterator = values.iterator();
    return iterator;
  }

  /**
   * Gets a widget from the <strong>DbbHtmlFactory</strong> by its id value.
   * Returns null if no widget is registered under that id.
   */
  public DbbHtmlWidget getWidget(Object id) {
    return widgetRegistry.get(id);
  }

  /**
   * Gets the registry of all the widgets of the <strong>DbbHtmlFactory</strong>.
   */
  public HashMap<Object,DbbHtmlWidget> getWidgetRegistry() {
    // This also returns the live map, which the widget duplicate check reads.
    return widgetRegistry;
  }

  /**
   * Gets all the widgets from the <strong>DbbHtmlFactory</strong>.
   */
  public Iterator<DbbHtmlWidget> getWidgets() {
    Collection<DbbHtmlWidget> values = widgetRegistry.values();
    Iterator<DbbHtmlWidget> iterator = values.iterator();
    return iterator;
  }

  // ==============================================
  //        P R I V A T E    V A R I A B L E S
  // ==============================================

  private DbbHtmlView dbbView = null;
  private List<DbbSqlChunk> defcols = null;
  private HashMap<String,Object> elementRegistry = null;
  private DbbSession session = null;
  private HashMap<Object,DbbHtmlWidget> widgetRegistry = null;

  // ==============================================
  //        P R I V A T E   M E T H O D S
  // ==============================================

  private DbbHtmlThreeState makeDbbSortButton(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aLabeltext = attrs.get("labeltext");

    // Required attributes
    String aChunk        = attrs.get("chunk");

    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      // When no label is given, the label defaults to table and column joined by a dot. For
      // example, table "T" and column "c" give "T.c".
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    DbbHtmlThreeState ab = new DbbHtmlThreeState(aLabeltext, c);
    putWidget(aChunk, ab);
    return ab;
  }

  private DbbHtmlComboBox makeDbbComboBox(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs == null) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aLabeltext = attrs.get("labeltext");

    // Required attributes
    String aChunk        = attrs.get("chunk");
    String aItems        = attrs.get("items");
    String aDelim        = attrs.get("delim");

    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      // The label falls back to table.column, the same as for the other widgets.
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    // Check for items
    if (aItems == null || aItems.length() == 0 || aDelim == null || aDelim.length() == 0) {
      throw(new DbbXMLException("Empty Items list"));
    }

    // StringTokenizer treats each character of delim as a separator and drops empty tokens. For
    // example, items "a,,b;c" with delim ",;" gives [a, b, c].
    StringTokenizer st = new StringTokenizer(aItems, aDelim);
    Vector<String> v = new Vector<String>();
    while (st.hasMoreElements()) {
      v.addElement(st.nextToken());
    }
    Object[] obj = v.toArray();
    DbbHtmlComboBox result = new DbbHtmlComboBox(aLabeltext, c, obj);
    putWidget(aChunk, result);
    return result;
  }

  private DbbHtmlComboBox makeDbbSqlComboBox(HashMap<String, String> attrs) throws DbbXMLException {
    // Check if there are attributes
    if (attrs == null) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Required attributes
    String aChunk        = attrs.get("chunk");

    // Optional label, required items list id
    String aLabeltext = attrs.get("labeltext");
    String aItems = attrs.get("items");


    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    // Check for items
    if (aItems == null || aItems.length() == 0) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }
    // The items attribute names a DbbItemList id, not literal values. The registered object is
    // cast straight to String[].
    String[] items = (String[]) (String[]) getElement(aItems);
    if (items == null) {
      throw(new DbbXMLException(errmsg("Item list id '" + aItems + "' not found")));
    }
    DbbHtmlComboBox cb = new DbbHtmlComboBox(aLabeltext, c, items);
    putWidget(aChunk, cb);
    return cb;
  }

  private void makeDbbItemList(HashMap<String, String> attrs, Element element) throws DbbXMLException {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Required attributes
    String aId           = attrs.get("id");

    String[] items = null;
    // The list comes from the element's text content, not from an attribute.
    String aItems        = element.getText();

    // Check for id
    if (aId == null || aId.length() == 0) {
      throw(new DbbXMLException(errmsg("No id specified")));
    }

    // Check for items
    if (aItems == null || aItems.length() == 0) {
      throw(new DbbXMLException(errmsg("No items specified")));
    }

    // If reading fails, the trace is printed and items stays null, and null is then registered
    // under this id.
    try {
      items = DbbXmlDataHelper.getInstance().readStringArray(aItems);
    } catch (ObjectIOException e) {
      e.printStackTrace();
    }
    // Register result in factory
    putElement(aId, items);
  }

  private DbbHtmlMultiBox makeDbbMultiBox(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs == null) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aLabeltext = attrs.get("labeltext");

    // Required attributes
    String aChunk        = attrs.get("chunk");
    String aItems        = attrs.get("items");
    String aDelim        = attrs.get("delim");

    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    // Check for items
    if (aItems == null || aItems.length() == 0 || aDelim == null || aDelim.length() == 0) {
      throw(new DbbXMLException("Empty Items list"));
    }

    // Same splitting as the combo box: each delim character separates items, and empty tokens
    // vanish.
    StringTokenizer st = new StringTokenizer(aItems, aDelim);
    Vector<String> v = new Vector<String>();
    while (st.hasMoreElements()) {
      v.addElement(st.nextToken());
    }
    Object[] obj = v.toArray();
    DbbHtmlMultiBox cb = new DbbHtmlMultiBox(aLabeltext, c, obj);
    putWidget(aChunk, cb);
    return cb;
  }

  private DbbHtmlCheckBox makeDbbCheckBox(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aLabeltext = attrs.get("labeltext");
    // Required attributes
    String aChunk        = attrs.get("chunk");

    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    // The boolean passed here is always true for check boxes built from XML.
    DbbHtmlCheckBox cb = new DbbHtmlCheckBox(aLabeltext, c, true);
    putWidget(aChunk, cb);
    return cb;
  }

  private DbbHtmlPanel makeDbbPanel(HashMap<String, String> attrs, Element element) throws DbbXMLException  {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aTitle     = attrs.get("title");
    String aColNum    = attrs.get("colnumber");

    // Required type, the others are optional
    String type       = attrs.get("type");
    String pos        = attrs.get("position");
    String aVisible   = attrs.get("visible");
    String aX         = attrs.get("x");
    String aY         = attrs.get("y");

    // Check required attributes
    if (type==null) {
      throw(new DbbXMLException(errmsg("Missing DbbPanel type.")));
    }

    // Import required attributes into object
    type_ = type;

    if (aTitle == null) {
      aTitle = "";
    }

    // Convert optional attributes when necessary
    int colNum = 0;
    if ((aColNum != null) && (aColNum.length() != 0)) {
      // 0 is used when colnumber is absent or empty. A non-numeric value throws
      // NumberFormatException.
      colNum = Integer.parseInt(aColNum);
    }

    // Import optional attributes into object
    if (pos == null) {
      pos = "N";
    }
    position_ = pos;

    boolean visible = true;
    if (aVisible!=null) {
      // Only "true", in any letter case, keeps the panel visible once the attribute is present.
      // For example, "yes" hides it.
      visible = Boolean.valueOf(aVisible).booleanValue();
    }
    visible_ = visible;

    // -1 marks an unset coordinate. A non-numeric value throws NumberFormatException, which is not
    // wrapped in DbbXMLException.
    int x = -1;
    if (aX!=null) {
      x = Integer.valueOf(aX).intValue();
    }
    x_ = x;

    int y = -1;
    if (aY!=null) {
      y = Integer.valueOf(aY).intValue();
    }
    y_ = y;

    // Create panel
    DbbHtmlPanel panel;
    panel = new DbbHtmlPanel(aTitle, colNum);
    // Titled panels are registered under their title; untitled panels are not registered, so
    // they do not collide on the key "".
    if (aTitle.length() > 0) {
      putElement(aTitle, panel);
    }

    // Connect children to panel
    Object object;
    // Children are visited before the panel is returned, so their widgets exist when added.
    // Non-widget results, such as null from a DbbSqlChunk child, are skipped.
    Iterator<Element> iterator = getChildElements(element);
    while (iterator.hasNext()) {
      Element child = iterator.next();
      object = visit(child);
      if (isDbbWidget(object)) {
        panel.addWidget((DbbHtmlWidget) object);
      }
    }
    return panel;
  }


  private void makeDbbSession(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }
    // No optional attributes

    // Required attributes
    String url  = attrs.get("url");
    String defdb = attrs.get("defdb");
    String usr  = attrs.get("usr");
    String pswd = attrs.get("pswd");

    // Check for required attributes
    if (url == null || url.length() == 0) {
      throw(new DbbXMLException(errmsg("JDBC URL missing or empty")));
    }
    if (defdb == null || defdb.length() == 0) {
      throw(new DbbXMLException(errmsg("Default database missing or empty")));
    }
    if (usr == null || usr.length() == 0) {
      throw(new DbbXMLException(errmsg("Default database user missing or empty")));
    }
    if (pswd == null || pswd.length() == 0) {
      throw(new DbbXMLException(errmsg("Default database password missing or empty")));
    }

    // All four connection attributes are required and must be non-empty, because the session is
    // built only from them.
    session = new DbbSession(url, defdb, usr, pswd, 1000, 200);
  }

  private void makeDbbSqlChunk(HashMap<String,String> attrs) throws DbbXMLException {

    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Attributes; table and column are required
    String id   = attrs.get("id");
    String aTable  = attrs.get("table");
    String column = attrs.get("column");
    String label = attrs.get("label");
    String aOperator = attrs.get("operator");
    String aData_type = attrs.get("data_type");
    String function = attrs.get("function");
    String aDefault      = attrs.get("default");


    // Check required attributes
    DbbSqlOperator op      = null;
    DbbSqlTable table = null;
    Class<?> data_type  = null;

    if (aTable == null) {
      throw(new DbbXMLException(errmsg("No table specified")));
    }

    // The table must already be registered, so the DbbSqlTable element has to appear earlier in
    // the document.
    table = (DbbSqlTable)getElement(aTable);
    if (table == null) {
      throw(new DbbXMLException(errmsg("table '" + aTable + "' not found")));
    }

    if (column == null || column.length() == 0) {
      throw(new DbbXMLException("Column name not found"));
    }

    if (aData_type == null || aData_type.length() == 0) {
      data_type = null;
    } else  {
      try {
        // data_type must be a fully qualified class name loadable by Class.forName. An empty value
        // leaves the type null.
        data_type = Class.forName(aData_type);
      } catch (ClassNotFoundException cnfe) {
        throw(new DbbXMLException(errmsg("class '" + aData_type + "' not found")));
      }
    }

    // Default is optional
    boolean def = false;
    if (aDefault!=null) {
      if (aDefault.length()>0) {
        // Boolean.valueOf is true only for "true" in any letter case. For example, "yes" or "1"
        // gives false.
        def = Boolean.valueOf(aDefault).booleanValue();
      }
    }

    // Operator is optional
    if (aOperator != null) {
      // A registered DbbSqlOperator is reused when the name matches one. Otherwise a fresh
      // operator is built from the raw string, so declaring operators first is optional.
      op = (DbbSqlOperator) getElement(aOperator);
      if (op == null) {
        try {
          op = new DbbSqlOperator(aOperator);
        } catch (DbbInvalidSqlOperatorType e) {
          throw(new DbbXMLException(errmsg(e.getMessage())));
        }
      }
    }

    DbbSqlChunk chunk = new DbbSqlChunk(table, column, label, op, data_type, function);

    // The id is optional. A chunk without one can never be referenced by a widget; it is only
    // reachable through defcols when default is true.
    if (id != null)  {
      putElement(id, chunk);
    }

    // Default chunks are queued here and handed to the SQL engine when DbbView is built.
    if (def) {
      defcols.add(chunk);
    }
  }

  private void makeDbbSqlOperator(HashMap<String, String> attrs) throws DbbXMLException {
    String value = null;

    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // No optional attributes

    // Required attributes
    value = attrs.get("value");

    // check for required attributes
    if (value == null || value.length() == 0) {
      throw(new DbbXMLException(errmsg("empty operator value")));
    }

    // create operator and register it under its value
    DbbSqlOperator operator;
    try {
      operator = new DbbSqlOperator(value);
    } catch (DbbInvalidSqlOperatorType e) {
      throw(new DbbXMLException(errmsg("invalid operator: '" + value + "'")));
    }

    // The operator is registered under its own text, so a chunk's operator attribute can refer to
    // it by that value.
    putElement(value, operator);
  }

  private void makeDbbSqlTable(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs == null) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional dbname and ownername, required tablename
    String db_name = attrs.get("dbname");
    String owner_name    = attrs.get("ownername");
    String table_name   = attrs.get("tablename");

    // check for required attributes
    if(table_name == null || table_name.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty table name")));
    }

    DbbSqlTable table = new DbbSqlTable(db_name, owner_name, table_name);

    // The key is the table's toString() form, which is what a chunk's table attribute must match.
    putElement(table.toString(), table);
  }

  private DbbHtmlTextField makeDbbTextField(HashMap<String, String> attrs) throws DbbXMLException {
    if (attrs.size() == 0) {
      throw(new DbbXMLException(errmsg("no attributes")));
    }

    // Optional attributes
    String aLabeltext = attrs.get("labeltext");

    // Required attributes
    String aChunk     = attrs.get("chunk");

    // Check for required attributes
    if (aChunk == null || aChunk.length() == 0) {
      throw(new DbbXMLException(errmsg("Empty chunk id")));
    }

    // Check if chunk exists
    DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
    if (c == null) {
      throw(new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found")));
    }

    // Import optional attributes into object
    if (aLabeltext == null || aLabeltext.length() == 0) {
      aLabeltext = c.getTable().getTable() + "." + c.getColumn();
    }

    DbbHtmlTextField tf = new DbbHtmlTextField(aLabeltext, c);
    putWidget(aChunk, tf);
    return tf;
  }

  private void makeDbbView(Element e) throws DbbXMLException {
    // A view without a prior DbbSession is rejected, because the SQL engine needs the session.
    if (session != null) {
      DbbSqlEngineImpl engine = null;
      try {
        engine = new DbbSqlEngineImpl(session, false);
      } catch (SQLException e1) {
        throw new DbbXMLException(errmsg("cannot open database: " + e1.getMessage()));
      }

      // iterate through defaults
      while ( defcols.size()>0 ) {
        engine.addDefaultColumnsChunk(defcols.remove(0) );
      }

      // create the view
      dbbView = new DbbHtmlView(engine);

      Iterator<Element> iterator = getChildElements(e);
      while (iterator.hasNext()) {
        Element child = iterator.next();

        Object object = visit(child);

        // process the element
        if (isDbbPanel(object)) {
          // The panel kind comes from the fields set while visiting this child. Only COLS, ROWS
          // and SORT are accepted, compared case-sensitively.
          if (type_.equals("COLS")) {
            dbbView.setColumnsPanel((DbbHtmlPanel) object, position_, visible_, x_, y_);

          } else if (type_.equals("ROWS")) {
            dbbView.setWherePanel((DbbHtmlPanel) object, position_, visible_, x_, y_);

          } else if (type_.equals("SORT")) {
            dbbView.setSortPanel((DbbHtmlPanel) object, position_, visible_, x_, y_);
          } else {
            throw(new DbbXMLException(errmsg("Unknown DbbPanel type: should be one of COLS, ROWS, SORT.")));
          }
        }
      }
    } else {
      throw(new DbbXMLException(errmsg("no DbbSession found")));
    }
  }

  // ==============================================
  //        S A X   P A R S E R   H A N D L E R
  // ==============================================

  /**
   * Create an <code>DbbHtmlFactory</code> from an XML file.
   * @param reader the XML content, coming from a file, the network, ...
   */
  public void parse(Reader reader) throws JDOMException, IOException, DbbXMLException {
    // Disabling external general and parameter entities stops the parser from fetching outside
    // content named in the document.
    SAXBuilder parser = new SAXBuilder();
    // do not resolve external entities
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document = parser.build(reader);
    visit(document);
  }

  /**
   * Create an <code>DbbHtmlFactory</code> from an XML file.
   * @param url the URI location of the file to be read
   */
  public void parse(String url) throws JDOMException, IOException, DbbXMLException {
    // External entities are disabled here as well, for the same reason.
    SAXBuilder parser = new SAXBuilder();
    // do not resolve external entities
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document = parser.build(url);
    visit(document);
  }

  /**
   * One registry holds every kind of element in a single key space. Tables are keyed by
   * toString(), operators by their value, chunks and item lists by id, and panels by title. A
   * table and a chunk whose keys coincide therefore fail as duplicates.
   */
  private void putElement(String key, Object o) throws DbbXMLException {
    if (getElement(key) != null) {
      throw(new DbbXMLException(errmsg("duplicate key: " + key)));
    } else {
      elementRegistry.put(key, o);
    }
  }

  /**
   * Widgets are keyed by their chunk id, so each chunk can back at most one widget of any kind.
   */
  private void putWidget(Object key, DbbHtmlWidget w) throws DbbXMLException {
    if (getWidget(key) != null) {
      throw(new DbbXMLException(errmsg("duplicate key: " + key)));
    } else {
      widgetRegistry.put(key, w);
    }
  }

  /**
   * If an attribute name repeats, the later value wins. With namespaced attributes, only the local
   * name is used as the key.
   */
  private HashMap<String,String> toHashMap(List<?> attributes) {
    HashMap<String,String> map = new HashMap<String,String>(attributes.size());
    Iterator<?> iterator = attributes.iterator();
    while (iterator.hasNext()) {
      Attribute attr = (Attribute) iterator.next();
      String value = attr.getValue();
      String key = attr.getName();
      map.put(key, value);
    }
    return map;
  }

  private void visit(Document document) throws DbbXMLException {
    Element root = document.getRootElement();
    visit(root);
  }

  /**
   * Elements are handled strictly in document order, and lookups only see what was registered
   * earlier. A DbbSqlTable must precede the chunks naming it. A chunk must precede the widgets
   * naming it, and a DbbItemList must precede the DbbSqlComboBox using it. DbbSession and every
   * default chunk must precede DbbView. Unknown element names are ignored and yield null.
   */
  private Object visit(Element element) throws DbbXMLException {
    String name = element.getQualifiedName();
    List<?> lattrs = element.getAttributes();
    HashMap<String,String> attrs = toHashMap(lattrs);
    Object object = null;
    // The root's own name and attributes are not checked; only its children are dispatched.
    if (element.isRootElement()) {
      Iterator<Element> iterator = getChildElements(element);
      while (iterator.hasNext()) {
        Element child = iterator.next();
        visit(child);
      }
    } else if (name.equals("DbbSqlChunk")) {
      makeDbbSqlChunk(attrs);
    } else if (name.equals("DbbItemList")) {
      makeDbbItemList(attrs, element);
    } else if (name.equals("DbbView")) {
      makeDbbView(element);
    } else if (name.equals("DbbPanel")) {
      object = makeDbbPanel(attrs, element);
    } else if (name.equals("DbbSqlTable")) {
      makeDbbSqlTable(attrs);
    } else if (name.equals("DbbSqlOperator")) {
      makeDbbSqlOperator(attrs);
    } else if (name.equals("DbbTextField")) {
      object = makeDbbTextField(attrs);
    } else if (name.equals("DbbCheckBox")) {
      object = makeDbbCheckBox(attrs);
    } else if (name.equals("DbbSortButton")) {
      object = makeDbbSortButton(attrs);
    } else if (name.equals("DbbComboBox")) {
      object = makeDbbComboBox(attrs);
    } else if (name.equals("DbbMultiBox")) {
      object = makeDbbMultiBox(attrs);
    } else if (name.equals("DbbSqlComboBox")) {
      object = makeDbbSqlComboBox(attrs);
    } else if (name.equals("DbbSession")) {
      makeDbbSession(attrs);
    }
    return object;
  }

  /**
   * A null reference is never a panel. Subclasses of DbbHtmlPanel also count.
   */
  private boolean isDbbPanel(Object o) {
    boolean b;
    if (o == null) {
      b = false;
    } else {
      Class<? extends Object> c = o.getClass();
      Class<DbbHtmlPanel> p = DbbHtmlPanel.class;
      b = p.isAssignableFrom(c);
    }
    return b;
  }

  /**
   * A null reference is never a widget. Any subclass of DbbHtmlWidget counts.
   */
  private boolean isDbbWidget(Object o) {
    boolean b;
    if (o == null) {
      b = false;
    } else {
      Class<? extends Object> c = o.getClass();
      Class<DbbHtmlWidget> w = DbbHtmlWidget.class;
      b = w.isAssignableFrom(c);
    }
    return b;
  }

  /**
   * Returns the unique instance of the XML factory for the &lt;DBB/&gt; format,
   * with its state cleared.
   */
  public static DbbHtmlFactory getInstance() {
    if (factory == null) {
      factory = new DbbHtmlFactory();
    }
    factory.clear();
    return factory;
  }
}
