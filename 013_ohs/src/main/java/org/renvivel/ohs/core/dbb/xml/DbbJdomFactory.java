/*
 * Builds a database-browsing user interface from an XML description: the document is parsed with
 * JDOM and walked depth-first, and each recognised element name creates a session, SQL table,
 * operator, column chunk, widget, panel or view. Tables, operators, chunks and titled panels go
 * into one element registry under string keys, and widgets go into a second registry keyed by
 * their chunk id. Later elements look up earlier ones by those keys, so a table must come before
 * chunks that use it, a chunk before widgets bound to it, and the session before the view. Panel
 * settings reach the view through instance fields rather than return values, and default-column
 * chunks wait in a list until the view's SQL engine exists. Callers take the shared instance from
 * getInstance, which resets it, call parse, then read the view, session or registries.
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
import org.xml.sax.Locator;

public class DbbJdomFactory {
    /**
     * Layout settings of the panel most recently built by makeDbbPanel; makeDbbView reads them
     * right after a child visit returns a panel to decide where and how to place it.
     */
    String type_;
    String position_;
    boolean visible_;
    int x_;
    int y_;

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static DbbJdomFactory factory = null;

    private DbbView dbbView = null;
    /**
     * Chunks whose default attribute parsed as true, in document order; makeDbbView drains this
     * list into the SQL engine.
     */
    private List defcols = null;
    /**
     * One namespace for tables (keyed by table.toString()), operators (by value), chunks (by id)
     * and titled panels (by title), so a key taken by any one kind blocks all the others.
     */
    private HashMap elementRegistry = null;
    private Locator locator = null;
    private DbbSession session = null;
    /**
     * Widgets keyed by the id of the chunk they are bound to, so each chunk can back at most one
     * widget.
     */
    private HashMap widgetRegistry = null;

    private DbbJdomFactory() {
    }

    /**
     * Assigns new empty collections rather than emptying the old ones, so maps handed out earlier
     * by getElementRegistry or getWidgetRegistry keep the previous parse's contents; the panel
     * layout fields are left as they were.
     */
    private void clear() {
        defcols = new LinkedList();
        elementRegistry = new HashMap();
        widgetRegistry = new HashMap();
        dbbView = null;
        session = null;
    }

    private int currentLine() {
        return -99;
    }

    /**
     * Produces messages of the form "line N: Chunk id 'x' not found", with N taken from
     * currentLine().
     */
    private String errmsg(String txt) {

        StringBuffer sb = new StringBuffer();

        sb.append("line ");
        sb.append(currentLine());
        sb.append(": ");
        sb.append(txt);

        return sb.toString();
    }

    /**
     * Return the child Element(s) of a given Element.
     * Other nodes (e.g. Text node) are ignored.
     */
    private Iterator getChildElements(Element element) {

        // Collects the matching children into a new Vector, so the returned iterator is a snapshot
        // of the element's content at this moment.
        Vector  children    = new Vector();
        List    content     = element.getContent();
        Iterator i          = content.iterator();

        while(i.hasNext()) {

            Object o = i.next();
            if(o instanceof Element) {
                Element e = (Element)o;
                children.add(e);
            }
        }
        return children.iterator();
    }

    public DbbSession getDbbSession() {
        return session;
    }

    public DbbView getDbbView() {
        return dbbView;
    }

    /**
     * Return an element registered under the specified key.
     */
    public Object getElement(String id) {
        // Yields null when the key is absent; putElement relies on that null to detect a free key.
        return elementRegistry.get(id);
    }

    /**
     * Returns the live map, so changes a caller makes to it affect later lookups until the next
     * getInstance call.
     */
    public HashMap getElementRegistry(){
        return elementRegistry;
    }

    public Iterator getElements() {

        Collection  values  = elementRegistry.values();
        Iterator    i       = values.iterator();

        return i;
    }

    /**
     * return the DbbWidget registered under the given key.
     */
    public DbbWidget getWidget(Object id) {
        return (DbbWidget)widgetRegistry.get(id);
    }

    public HashMap getWidgetRegistry(){
        return widgetRegistry;
    }

    public Iterator getWidgets() {

        Collection  values  = widgetRegistry.values();
        Iterator    i       = values.iterator();

        return i;
    }

    /**
     * Like the other widget builders, this needs a non-empty chunk attribute naming a registered
     * DbbSqlChunk, falls back to a label of table name, dot and column, and registers the widget
     * under the chunk id.
     */
    private DbbChoice makeDbbChoice(HashMap attributes)
            throws DbbXMLException {

        String aLabeltext = "";
        String aChunk = "";

        // Only a null map is caught here; toHashMap never returns null, so an element with no
        // attributes gets past this check and fails at the empty chunk id check instead.
        if (attributes == null) {
            throw new DbbXMLException(errmsg("no attributes"));
        }
        aLabeltext = (String) attributes.get("labeltext");
        aChunk = (String) attributes.get("chunk");

        if (aChunk != null && aChunk.length() != 0) {

            // The cast throws ClassCastException when the id names a table, operator or panel
            // rather than a chunk, because all of them share one registry.
            DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);

            if (c == null) {
                throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
            }

            if (aLabeltext == null || aLabeltext.length() == 0) {
                // Example: a chunk whose table name is orders and whose column is id gets the
                // label "orders.id".
                aLabeltext = c.getTable().getTable() + "." + c.getColumn();
            }
            DbbChoice choice = new DbbChoice(aLabeltext, c);
            putWidget(aChunk, choice);
            return choice;
        } else {
            throw new DbbXMLException(errmsg("Empty chunk id"));
        }
    }


    /**
     * Return true if the given Object is an instance of the DbbPanel class. A null argument
     * yields false.
     */
    private boolean isDbbPanel(Object o) {

        boolean b;

        if(o == null) {
            b = false;
        } else {
            Class c = o.getClass();
            Class p = DbbPanel.class;
            // isAssignableFrom also accepts subclasses of DbbPanel.
            b = p.isAssignableFrom(c);
        }

        return b;
    }

    /**
     * Return true if the given Object is an instance of the DbbWidget class.
     */
    private boolean isDbbWidget(Object o) {

        boolean b;

        if(o == null) {
            b = false;
        } else {
            Class c = o.getClass();
            Class w = DbbWidget.class;
            b = w.isAssignableFrom(c);
        }

        return b;
    }

    private DbbArrowButton makeDbbArrowButton(HashMap attributes)
            throws DbbXMLException {

        String  aLabeltext = "";
        String aChunk = "";
        String aInitial = "";
        DbbSqlChunk c;

        // An element with no attributes at all is rejected here; one that has other attributes but
        // lacks chunk reaches the empty chunk id branch.
        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        aLabeltext = (String) attributes.get("labeltext");
        aChunk = (String) attributes.get("chunk");
        aInitial = (String) attributes.get("init");

        if (aChunk != null && aChunk.length() != 0) {
            c = (DbbSqlChunk) getElement(aChunk);

            if (c == null) {
                throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
            }

            if (aLabeltext == null || aLabeltext.length() == 0)
                aLabeltext = c.getTable().getTable() + "." + c.getColumn();

            // check if a default is specified IF NOT USE 0
            int initial = (aInitial == null || aInitial.length() == 0)   ?
                        0 : Integer.parseInt(aInitial);
            // init "5" gives 5, a missing or empty init gives 0, and non-numeric text throws
            // NumberFormatException, which is not wrapped in DbbXMLException.
            DbbArrowButton ab = new DbbArrowButton(aLabeltext, c, initial);
            putWidget(aChunk, ab);
            return ab;
        } else {
            throw new DbbXMLException(errmsg("Empty chunk id"));
        }
    }

    private DbbComboBox makeDbbComboBox(HashMap attributes)
            throws DbbXMLException {

        String  aLabeltext = "";
        String aChunk = "";
        String aItems = "";
        String aDbArray = "";
        String aEmptyValue = "";
        String aDelim = "";
        DbbSqlChunk c;

        if (attributes == null) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        aLabeltext = (String) attributes.get("labeltext");
        aChunk = (String) attributes.get("chunk");
        aItems = (String) attributes.get("items");
        aDbArray = (String) attributes.get("dbArray");
        aEmptyValue = (String) attributes.get("emptyValue");
        aDelim = (String) attributes.get("delim");

        if (aChunk != null && aChunk.length() != 0) {
            c = (DbbSqlChunk) getElement(aChunk);
            if (c == null) {
                throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
            }

            if (aLabeltext == null || aLabeltext.length() == 0) {
                aLabeltext = c.getTable().getTable() + "." + c.getColumn();
            }
            // Items are split at any character found in delim, and StringTokenizer skips empty
            // tokens, so items "a||b" with delim "|" yields exactly the two entries a and b.
            if (aItems != null && aItems.length() != 0 &&
                        aDelim != null && aDelim.length() != 0 ) {
                StringTokenizer st = new StringTokenizer(aItems, aDelim);
                Vector v = new Vector();
                while (st.hasMoreElements()) {
                    v.addElement(st.nextToken());
                }
                Object [] obj = v.toArray();
                // The same token array is passed as both array arguments.
                DbbComboBox cb = new DbbComboBox(aLabeltext, c, obj, obj, true);
                putWidget(aChunk, cb);
                return cb;
            } else {
                throw new DbbXMLException("Empty Items list");
            }
        } else {
            throw new DbbXMLException(errmsg("Empty chunk id"));
        }
    }

    private DbbCheckBox makeDbbCheckBox(HashMap attributes)
            throws DbbXMLException {

        String  aLabeltext = "";
        String aChunk = "";
        DbbSqlChunk c;

        // The same no-attributes rule as the arrow button applies, so an element that has only
        // labeltext fails later with "Empty chunk id".
        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        aLabeltext = (String) attributes.get("labeltext");
        aChunk = (String) attributes.get("chunk");

        if (aChunk != null && aChunk.length() != 0) {
            c = (DbbSqlChunk) getElement(aChunk);
            if (c == null) {
                throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
            }
            if (aLabeltext == null || aLabeltext.length() == 0) {
                aLabeltext = c.getTable().getTable() + "." + c.getColumn();
            }

            DbbCheckBox cb = new DbbCheckBox(aLabeltext, c);
            putWidget(aChunk, cb);
            return cb;
        } else {
            throw new DbbXMLException(errmsg("Empty chunk id"));
        }
    }

    /**
     * Fills the shared layout fields before visiting any children, then builds each child through
     * visit and adds only DbbWidget results to the panel; tables, chunks and other elements nested
     * in the panel are still built and registered.
     */
    private DbbPanel makeDbbPanel(HashMap attributes, Element element)
            throws DbbXMLException {

        String  aTitle = "";
        String aColNum = "";
        String id = "";
        String type = "";
        String pos = "";
        String aVisible = "";
        String aX = "";
        String aY = "";

        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        aTitle = (String) attributes.get("title");
        aColNum = (String) attributes.get("colnumber");
        id = (String) attributes.get("id");
        type = (String) attributes.get("type");
        pos = (String) attributes.get("position");
        aVisible = (String) attributes.get("visible");
        aX = (String) attributes.get ("x");
        aY = (String) attributes.get ("y");

        //set the DbbPanel data fields
        if (type == null) {
            throw new DbbXMLException(errmsg("Missing DbbPanel type."));
        }
        // This is set before the children are visited, so a DbbPanel nested inside this one
        // overwrites type_ and the other layout fields before this panel returns to makeDbbView.
        type_ = type;

        if (aTitle == null) {
            aTitle = "";
        }
        int colNum = 0;
        if (aColNum == null || aColNum.length() == 0) {
            colNum = 0;
        } else {
            // A non-numeric colnumber throws NumberFormatException; a missing or empty one gives
            // 0.
            colNum = Integer.parseInt(aColNum);
        }
        if (pos == null) {
            pos = "N";
        }
        position_ = pos;

        boolean visible = true;
        if (aVisible != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" makes
            // the panel invisible; a missing attribute keeps true.
            visible = Boolean.valueOf(aVisible).booleanValue();
        }
        visible_ = visible;

        // -1 stands for an absent coordinate; a non-numeric x or y throws NumberFormatException.
        int x = -1;
        if (aX != null) {
            x = Integer.valueOf(aX).intValue();
        }
        x_ = x;

        int y = -1;
        if (aY != null) {
            y = Integer.valueOf(aY).intValue();
        }
        y_ = y;

        DbbPanel panel = new DbbPanel(aTitle, colNum);
        // Titled panels are registered under their title, so two panels with the same title
        // collide as duplicate keys; untitled panels are not registered.
        if (aTitle.length() > 0) {
            // Untitled panels are never registered, so they can be reached only through the view
            // they are placed in.
            putElement(aTitle, panel);
        }

        // add the DbbPanel children
        Iterator i1 = getChildElements(element);
        while(i1.hasNext()) {

            Element child = (Element)i1.next();
            Object object = visit(child);
            if(isDbbWidget(object)){
                DbbWidget widget = (DbbWidget)object;
                panel.addWidget(widget);
            }
        }
        return panel;
    }

    private void makeDbbSession(HashMap attributes) throws DbbXMLException {

        String  url = "";
        String defdb = "";

        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        url = (String) attributes.get("url");
        defdb = (String) attributes.get("defdb");

        // Both url and defdb must be non-empty; the last two constructor arguments are always
        // empty strings.
        if (url == null || url.length() == 0) {
            throw new DbbXMLException(errmsg("JDBC URL missing or empty"));
        }

        if (defdb == null || defdb.length() == 0) {
            throw new DbbXMLException(errmsg("Default database missing or empty"));
        }

        // A second DbbSession element replaces the first, and the view uses whichever session is
        // current when DbbView is reached.
        session = new DbbSession(url, defdb, "", "");
    }

    private void makeDbbSqlChunk(HashMap attributes) throws DbbXMLException {

        String id;
        String aTable;
        String column;
        String label;
        String aOperator;
        Class data_type;
        String function;
        String aData_type;
        String aDefault;

        DbbSqlOperator op = null;
        DbbSqlTable table = null;

        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        id = (String) attributes.get("id");
        aTable = (String) attributes.get("table");

        column = (String) attributes.get("column");
        label = (String) attributes.get("label");
        aOperator = (String) attributes.get("operator");

        aData_type = (String) attributes.get("data_type");
        function = (String) attributes.get("function");
        aDefault = (String) attributes.get("default");

        if (aTable == null) {
            throw new DbbXMLException(errmsg("No table specified"));
        }
        // The table attribute must match the key the table was registered under, which is the
        // DbbSqlTable's toString(), so the DbbSqlTable element must come earlier in the document.
        table = (DbbSqlTable) getElement(aTable);
        if (table == null) {
            throw new DbbXMLException(errmsg("table '" + aTable + "' not found"));
        }

        if (column == null || column.length() == 0) {
            throw new DbbXMLException("Column name not found");
        }

        if (aData_type == null || aData_type.length() == 0) {
            data_type = null;
        } else {
            try {
                // The value must be a fully qualified class name loadable here, such as
                // java.lang.Integer; a missing or empty value leaves the type null.
                data_type = Class.forName(aData_type);
            } catch (ClassNotFoundException x) {
                throw new DbbXMLException(errmsg("class '" + aData_type + "' not found"));
            }
        }

        boolean def = false;
        if (aDefault != null && aDefault.length() > 0) {
            def = Boolean.valueOf(aDefault).booleanValue();
        }

        if (aOperator != null) {

            // does the operator namespace pre-exist ?
            op = (DbbSqlOperator) getElement(aOperator);

            // Nope
            if (op == null) {

                try {
                    op = new DbbSqlOperator(aOperator);
                }
                catch (DbbInvalidSqlOperatorType e) {
                    throw new DbbXMLException(errmsg(e.getMessage()));
                }
            }

        }
        DbbSqlChunk chunk = new DbbSqlChunk(table, column, label, op, data_type, function);
        // A chunk without an id cannot be found by widgets, but it can still become a default
        // column.
        if (id != null) {
            putElement(id, chunk);
        }
        if (def) {
            defcols.add(chunk);
        }
    }

    private void makeDbbSqlOperator(HashMap attributes) throws DbbXMLException {

        String value = null;

        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        value = (String) attributes.get("value");
        DbbSqlOperator operator;

        if (value == null || value.length() == 0)
        {
            throw new DbbXMLException(errmsg("empty operator value"));
        }

        try {
            operator = new DbbSqlOperator(value);
        } catch (DbbInvalidSqlOperatorType e) {
            throw new DbbXMLException(errmsg("invalid operator: '"+value+"'"));
        }

        // The key is the operator's own text, which is what a chunk's operator attribute looks up;
        // declaring the same value twice fails as a duplicate key.
        putElement(value, operator);
    }

    private void makeDbbSqlTable(HashMap attributes) throws DbbXMLException {

        if (attributes == null) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        String db_name, owner_name, table_name;

        // db_name and owner_name must be present, since calling toString on a missing attribute
        // throws NullPointerException.
        db_name = attributes.get("db_name").toString();
        owner_name = attributes.get("owner_name").toString();
        table_name = (String) attributes.get("table_name");

        if (table_name == null || table_name.length() == 0) {
            throw new DbbXMLException(errmsg("Empty table name"));
        }
        DbbSqlTable table = new DbbSqlTable(db_name, owner_name, table_name);
        // Chunks must name this table by exactly this toString() value.
        putElement(table.toString(), table);
    }

    private DbbTextField makeDbbTextField(HashMap attributes)
            throws DbbXMLException {

        DbbSqlChunk c;

        String  aLabeltext = "";
        String aChunk = "";
        String aWidth = "";

        if (attributes.size() == 0) {
            throw new DbbXMLException(errmsg("no attributes"));
        }

        aLabeltext = (String) attributes.get("labeltext");
        aChunk = (String) attributes.get("chunk");
        aWidth = (String) attributes.get("width");

        if (aChunk != null && aChunk.length() != 0) {
            c = (DbbSqlChunk) getElement(aChunk);

            if (c == null) {
                throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
            }
            if (aLabeltext == null || aLabeltext.length() == 0) {
                aLabeltext = c.getTable().getTable() + "." + c.getColumn();
            }
            // if no width is given
            // set width to 15 characters
            int width = 0;
            // A missing or empty width gives 15 characters, "40" gives 40, and non-numeric text
            // throws NumberFormatException.
            if ((aWidth == null) || aWidth.length() == 0) {
                width = 15;
            } else {
                width = Integer.parseInt(aWidth);
            }
            DbbTextField tf = new DbbTextField(aLabeltext, c, width);
            putWidget(aChunk, tf);
            return tf;
        } else {
            throw new DbbXMLException(errmsg("Empty chunk id"));
        }
    }

    private void makeDbbView(Element element) throws DbbXMLException {

        // The DbbSession element therefore has to appear before DbbView in the document.
        if (session == null) {
            throw new DbbXMLException(errmsg("no DbbSession found"));
        }

        DbbSqlEngineImpl e = null;
        try {
            // A SQLException from the engine constructor is rethrown as DbbXMLException, carrying
            // its message.
            e = new DbbSqlEngineImpl(session, false);
        } catch(SQLException x) {
            throw new DbbXMLException(errmsg("cannot open DbbSqlEngine: " + x.getMessage()));
        }

        // Drains the list front to back, in document order, and leaves it empty; a chunk marked as
        // default that appears after the view is never added to the engine.
        while(defcols.size() > 0)
            e.addDefaultColumnsChunk((DbbSqlChunk)defcols.remove(0));

        dbbView = new DbbView(e);

        Iterator i = getChildElements(element);

        while(i.hasNext()) {
            Element child = (Element)i.next();
            Object object = visit(child);
            // Results that are not panels are ignored, but their elements were still built.
            // Placement uses the layout fields left by the panel's build, and any type other than
            // exactly COLS, ROWS or SORT (the comparison is case-sensitive) aborts the parse.
            if(isDbbPanel(object)){
                DbbPanel panel = (DbbPanel)object;
                if(type_.equals("COLS")){
                    dbbView.setColumnsPanel(panel, position_, visible_, x_, y_);
                }else if(type_.equals("ROWS")){
                    dbbView.setWherePanel(panel, position_, visible_, x_, y_);
                }else if(type_.equals("SORT")){
                    dbbView.setSortPanel(panel, position_, visible_, x_, y_);
                }else{
                    throw new DbbXMLException(errmsg("Unknown DbbPanel type: "+
                                    "should be one of COLS, ROWS, SORT."));
                }
           }
        }
    }

    //- The Public API --

    /**
     * Parse an XML File that describes the Dbb interface.
     */
    public void parse(Reader reader)
            throws JDOMException, IOException, DbbXMLException {

        SAXBuilder  parser      = new SAXBuilder();
        // The features are set before build so that they apply to this parse.
        disableExternalEntities(parser);
        Document    document    = parser.build(reader);

        // Results accumulate in the factory's state while the tree is walked and are read
        // afterwards through getDbbView, getDbbSession and the registry getters.
        visit(document);
    }

    /**
     * Parse the XML document described by the specified URL.
     */
    public void parse(String url)
            throws JDOMException, IOException, DbbXMLException {

        SAXBuilder  parser      = new SAXBuilder();
        disableExternalEntities(parser);
        // SAXBuilder.build(String) treats the string as a system ID URI.
        Document    document    = parser.build(url);

        visit(document);
    }

    //- private utilities --

    /**
     * Keep the parser from resolving external general and parameter entities.
     */
    private void disableExternalEntities(SAXBuilder parser) {
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    private void putElement(String key, Object element) throws DbbXMLException {

        // Rejects a key already held by any kind of element, not only one of the same kind.
        if (getElement(key) != null) {
            throw new DbbXMLException(errmsg("duplicate key: " + key));
        }

        elementRegistry.put(key, element);
    }

    private void putWidget(Object key, DbbWidget widget) throws DbbXMLException {

        // Keys are chunk ids, so two widgets bound to the same chunk fail here.
        if (getWidget(key) != null) {
            throw new DbbXMLException(errmsg("duplicate key: "+key));
        }

        widgetRegistry.put(key, widget);
    }

    private HashMap toHashMap(List attributes) {

        // Keys are attribute names from getName and values are the raw attribute text; an element
        // with no attributes gives an empty map, never null.
        HashMap map = new HashMap(attributes.size());

        Iterator i = attributes.iterator();
        while(i.hasNext()) {

            Attribute   att = (Attribute)i.next();
            String      val = att.getValue();
            String      key = att.getName();

            map.put(key, val);
        }
        return map;
    }

    //-- Visit methods --

    /**
     * Starts the visit with the root Element of the given document.
     */
    private void visit(Document document) throws DbbXMLException {

        Element root     = document.getRootElement();
        List    content  = root.getContent();

        // start the visit with the root element:
        visit(root);
    }

    /**
     * Builds the object described by the given element. The root element
     * only has its children visited.
     */
    private Object visit(Element element) throws DbbXMLException {

        //remember the element name
        String name     = element.getQualifiedName();
        List   lattrs   = element.getAttributes();

        HashMap attrs   = toHashMap(lattrs);
        Object object   = null;

        // The root element's name is not checked. Its direct children are dispatched and their
        // results dropped, so a widget or panel placed at top level is built and registered but
        // never added to a view.
        if(element.isRootElement()){

            Iterator i = getChildElements(element);
            while(i.hasNext()) {
                Element child = (Element)i.next();
                visit(child);
            }
        }
        else if (name.equals("DbbSqlChunk")) {
             makeDbbSqlChunk(attrs);
        }
        else if (name.equals("DbbView")) {
             makeDbbView(element);
        }
        else if (name.equals("DbbPanel")) {
             object = makeDbbPanel(attrs, element);
        }
        else if (name.equals("DbbSqlTable")) {
             makeDbbSqlTable(attrs);
        }
        else if (name.equals("DbbSqlOperator")) {
             makeDbbSqlOperator(attrs);
        }
        else if (name.equals("DbbTextField")) {
             object = makeDbbTextField(attrs);
        }
        else if (name.equals("DbbCheckBox")) {
             object = makeDbbCheckBox(attrs);
        }
        else if (name.equals("DbbArrowButton")) {
             object = makeDbbArrowButton(attrs);
        }
        else if (name.equals("DbbComboBox")) {
             object = makeDbbComboBox(attrs);
        }
        else if (name.equals("DbbChoice")) {
             object = makeDbbChoice(attrs);
        }
        else if (name.equals("DbbSession")) {
             makeDbbSession(attrs);
        }
        // Null is returned for unknown element names, which are silently skipped, and for elements
        // that only register objects or set state; callers use a non-null result only when it is a
        // widget or panel.
        return object;
    }

    //-------------------------------------------------------------------------
    // Singleton pattern

    public static DbbJdomFactory getInstance() {
        if (factory == null) {
            factory = new DbbJdomFactory();
        }
        // Runs on every call, including on the existing instance, so each getInstance starts with
        // empty registries and no view or session.
        factory.clear();
        return factory;
    }

}
