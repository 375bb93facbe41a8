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

/**
 * A factory class to feed the DbbView with DbbWidgets and build it from XML
 * 
 * 
 */
public class DbbJdomFactory {

    /**
     * Type of the most recently built DbbPanel; makeDbbView reads it right after visiting each
     * child, so it must be set before any nested visit can overwrite it.
     */
    String type_;

    /**
     * Position, visibility and coordinates of the last DbbPanel built, shared the same way as
     * type_; a nested DbbPanel inside a panel overwrites them before the outer panel is attached.
     */
    String position_;

    boolean visible_;

    int x_;

    int y_;

    /**
     * Single shared instance; getInstance clears it, so results of an earlier parse are lost once
     * another caller asks for the factory.
     */
    private static DbbJdomFactory factory = null;

    private DbbView dbbView = null;

    /**
     * Chunks marked default="true", held until makeDbbView hands them to the SQL engine; chunks
     * declared after the DbbView element are never handed over.
     */
    private List<DbbSqlChunk> defcols = null;

    /**
     * Keyed by table string, chunk id, operator value or panel title; all share one namespace, so
     * a chunk id equal to an operator value is rejected as a duplicate.
     */
    private HashMap<Object, Object> elementRegistry = null;

    private DbbSession session = null;

    /**
     * Keyed by chunk id, so at most one widget can be built per chunk.
     */
    private HashMap<Object, Object> widgetRegistry = null;

    /**
     * construct a new DbbJdomFactory
     */
    private DbbJdomFactory() {
        super();
    }

    /**
     * clear the contents of the factory
     */
    private void clear() {
        // Fresh collections on every clear, so maps returned earlier by getElementRegistry or
        // getWidgetRegistry keep the previous parse's contents.
        defcols = new LinkedList<DbbSqlChunk>();
        elementRegistry = new HashMap<Object, Object>();
        widgetRegistry = new HashMap<Object, Object>();
        dbbView = null;
        session = null;
    }

    /**
     * placeholder for the current line in the XML file; line numbers are
     * not tracked, so a fixed value is returned
     * 
     * @return always -99
     */
    private int currentLine() {
        return -99;
    }

    /**
     * prepend the current file line before the given text string
     * 
     * @param text
     *            the string to modify
     *            
     * @return the modified string containing the line number prepended
     */
    private String errmsg(String text) {
        StringBuffer sb = new StringBuffer();
        sb.append("line ");
        sb.append(currentLine());
        sb.append(": ");
        sb.append(text);
        return sb.toString();
    }

    // collect the element children of a JDOM element
    private Iterator<Element> getChildElements(Element element) {
        // Only Element nodes are kept; text, comments and processing instructions are skipped.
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

    /**
     * fetch the DbbSession instance created while parsing the file
     * 
     * @return the DbbSession instance
     */
    public DbbSession getDbbSession() {
        return session;
    }

    /**
     * fetch the DbbView instance created while parsing the file
     * 
     * @return the DbbView instance
     */
    public DbbView getDbbView() {
        return dbbView;
    }

    /**
     * given a key (as a String), fetches an DbbSQL element or null
     * 
     * @param id
     *            the unique key identifying the element
     * 
     * @return the (unqualified) DbbSql instance
     */
    public Object getElement(String id) {
        return elementRegistry.get(id);
    }

    /**
     * fetch a reference to the underlying element registry (a HashMap accessed
     * by a unique text string built while parsing the XML file).
     * 
     * @return the element registry being used by the factory
     */
    public HashMap<Object, Object> getElementRegistry() {
        return elementRegistry;
    }

    /**
     * return the complete list of the elements registered by the parser.
     * Note that these are the SQL elements, not the widgets (which are
     * instead returned as a call to getWidgets)
     * 
     * @return an iterator over the elements registered, in no particular order.
     */
    public Iterator<Object> getElements() {
        Collection<Object> values = elementRegistry.values();
        Iterator<Object> iterator = values.iterator();
        return iterator;
    }

    /**
     * given a key (as a String), fetches a DbbWidget or null
     * 
     * @param id
     *            the unique key identifying the widget
     * 
     * @return a reference to the widget found or null
     */
    public DbbWidget getWidget(Object id) {
        return (DbbWidget) widgetRegistry.get(id);
    }

    /**
     * fetch a reference to the underlying widget registry (a HashMap accessed
     * by a unique text string built while parsing the XML file).
     * 
     * @return the widget registry being used by the factory
     */
    public HashMap<Object, Object> getWidgetRegistry() {
        return widgetRegistry;
    }

    /**
     * return the complete list of the widgets (not the elements!)
     * registered by the parser.
     * 
     * @return an iterator over the widgets registered, in no particular order.
     */
    public Iterator<Object> getWidgets() {
        Collection<Object> values = widgetRegistry.values();
        Iterator<Object> iterator = values.iterator();
        return iterator;
    }

    /**
     * create and register a new DbbChoice from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @return the DbbWidget created: a new DbbChoice instance.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbChoice makeDbbChoice(HashMap<String, String> attrs)
    throws DbbXMLException {
        String aLabeltext = null;
        //optional
        String aChunk = null;
        //mandatory
        if (attrs == null)
            throw new DbbXMLException(errmsg("no attributes"));
        aLabeltext = attrs.get("labeltext");
        //optional
        aChunk = attrs.get("chunk");
        //mandatory
        if (aChunk == null || aChunk.length() == 0)
            throw new DbbXMLException(errmsg("Empty chunk id"));
        // The chunk must already be registered, so DbbSqlChunk elements have to precede the
        // widgets that use them in document order.
        DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
        if (c == null)
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk
            + "' not found"));
        // Without a label the text is table name and column joined by a dot.
        if (aLabeltext == null || aLabeltext.length() == 0)
            aLabeltext = c.getTable().getTable() + "." + c.getColumn();
        DbbChoice choice = new DbbChoice(aLabeltext, c);
        putWidget(aChunk, choice);
        return choice;
    }

    /**
     * check is an object is legal and is a DbbPanel
     * 
     * @param o
     *            the object to verify
     * 
     * @return true if the object is a DbbPanel, false otherwise
     */
    private boolean isDbbPanel(Object o) {
        if (o == null) {
            return false;
        }
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class c = o.getClass();
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class p = DbbPanel.class;
        return p.isAssignableFrom(c);
    }

    /**
     * check is an object is legal and is a DbbWidget
     * 
     * @param o
     *            the object to verify
     * 
     * @return true if the object is a DbbWidget, false otherwise
     */
    private boolean isDbbWidget(Object o) {
        if (o == null) {
            return false;
        }
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class c = o.getClass();
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class w = DbbWidget.class;
        return w.isAssignableFrom(c);
    }

    /**
     * create and register a new DbbArrowButton from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @return a new DbbArrowButton widget.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbArrowButton makeDbbArrowButton(HashMap<String, String> attrs)
    throws DbbXMLException {
        // Unlike makeDbbChoice this checks size, not null; toHashMap never returns null, so an
        // element without attributes fails here with "no attributes".
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String aLabeltext = attrs.get("labeltext");
        //optional
        String aChunk = attrs.get("chunk");
        //mandatory
        String aInitial = attrs.get("init");
        //optional
        if (aChunk == null || aChunk.length() == 0)
            throw new DbbXMLException(errmsg("Empty chunk id"));
        DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
        if (c == null)
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk
            + "' not found"));
        if (aLabeltext == null || aLabeltext.length() == 0)
            aLabeltext = c.getTable().getTable() + "." + c.getColumn();
        int initial = 0;
        // A non-numeric init value makes parseInt throw NumberFormatException, which escapes as an
        // unchecked exception rather than a DbbXMLException.
        if (aInitial != null && aInitial.length() != 0)
            initial = Integer.parseInt(aInitial);
        DbbArrowButton ab = new DbbArrowButton(aLabeltext, c, initial);
        putWidget(aChunk, ab);
        return ab;
    }

    /**
     * create and register a new DbbComboBox from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @return a new DbbComboBox widget.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbComboBox makeDbbComboBox(HashMap<String, String> attrs)
    throws DbbXMLException {
        String aLabeltext = null;
        //optional
        String aChunk = null;
        //mandatory
        String aItems = null;
        //mandatory
        String aDelim = null;
        //mandatory
        if (attrs == null)
            throw new DbbXMLException(errmsg("no attributes"));
        aLabeltext = attrs.get("labeltext");
        //optional
        aChunk = attrs.get("chunk");
        //mandatory
        aItems = attrs.get("items");
        //mandatory
        aDelim = attrs.get("delim");
        //mandatory
        if (aChunk == null || aChunk.length() == 0)
            throw new DbbXMLException(errmsg("Empty chunk id"));
        DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
        if (c == null)
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk
            + "' not found"));
        if (aLabeltext == null || aLabeltext.length() == 0)
            aLabeltext = c.getTable().getTable() + "." + c.getColumn();
        // Both items and delim are required; with items "A,B,,C" and delim "," the tokenizer
        // yields A, B and C, because empty tokens are skipped.
        if (aItems == null || aItems.length() == 0 || aDelim == null
        || aDelim.length() == 0)
            throw new DbbXMLException("Empty Items list");
        StringTokenizer st = new StringTokenizer(aItems, aDelim);
        Vector<String> v = new Vector<String>();
        while (st.hasMoreElements())
            v.addElement(st.nextToken());
        Object[] obj = v.toArray();
        // The same array serves as both display items and values.
        DbbComboBox cb = new DbbComboBox(aLabeltext, c, obj, obj, true);
        putWidget(aChunk, cb);
        return cb;
    }

    /**
     * create and register a new DbbCheckBox from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @return a new DbbCheckBox widget.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbCheckBox makeDbbCheckBox(HashMap<String, String> attrs)
    throws DbbXMLException {
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String aLabeltext = attrs.get("labeltext");
        //optional
        String aChunk = attrs.get("chunk");
        //mandatory
        if (aChunk == null || aChunk.length() == 0)
            throw new DbbXMLException(errmsg("Empty chunk id"));
        DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
        if (c == null)
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk
            + "' not found"));
        if (aLabeltext == null || aLabeltext.length() == 0)
            aLabeltext = c.getTable().getTable() + "." + c.getColumn();

        DbbCheckBox cb = new DbbCheckBox(aLabeltext, c);
        putWidget(aChunk, cb);
        return cb;
    }

    /**
     * create and register a new DbbPanel from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @param element
     *            the corresponding JDOM mapping
     * 
     * @return a new DbbPanel widget.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbPanel makeDbbPanel(HashMap<String, String> attrs, Element element)
    throws DbbXMLException {
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String aTitle = attrs.get("title");
        //optional
        String aColNum = attrs.get("colnumber");
        //optional
        String type = attrs.get("type");
        //mandatory
        String pos = attrs.get("position");
        String aVisible = attrs.get("visible");
        String aX = attrs.get("x");
        String aY = attrs.get("y");
        if (type == null)
            throw new DbbXMLException(errmsg(
            "Missing DbbPanel type."));
        // Stored on the factory, not the panel; makeDbbView reads it after this call returns.
        this.type_ = type;

        // this attribute is optional 
        if (aTitle == null)
            aTitle = "";

        // this attribute defaults to 0 when missing
        int colNum = 0;
        // A non-numeric colnumber makes parseInt throw NumberFormatException.
        if (aColNum != null && aColNum.length() != 0) {
            colNum = Integer.parseInt(aColNum);
        }
        if (pos == null) {
            // Missing position defaults to "N".
            pos = "N";
        }
        this.position_ = pos;

        boolean visible = true;
        // Any value other than "true" (case-insensitive) gives false.
        if (aVisible != null)
            visible = Boolean.valueOf(aVisible).booleanValue();
        this.visible_ = visible;
        // Missing x or y is recorded as -1; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int x = -1;
        if (aX != null)
            x = Integer.valueOf(aX).intValue();
        this.x_ = x;
        int y = -1;
        if (aY != null)
            y = Integer.valueOf(aY).intValue();
        this.y_ = y;

        DbbPanel panel = new DbbPanel(aTitle, colNum);
        // Registered by title; a missing title becomes "" and such a panel is not registered, so
        // panels that lack a title do not collide.
        if (aTitle.length() > 0)
            putElement(aTitle, panel);

        Iterator<Element> iterator = getChildElements(element);
        while (iterator.hasNext()) {
            Element child = iterator.next();
            // Child elements are dispatched like any other, so DbbSqlChunk or other declarations
            // may sit inside a panel; only the results that are widgets are added.
            Object object = visit(child);

            if (isDbbWidget(object)) {
                panel.addWidget((DbbWidget) object);
            }
        }
        return panel;
    }

    /**
     * create a new DbbSession from a XML hashmap.
     * Note: does not return anything, simply update the factory.
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private void makeDbbSession(HashMap<String, String> attrs)
    throws DbbXMLException {
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String url = attrs.get("url");
        //mandatory
        String defdb = attrs.get("defdb");
        //mandatory
        if (url == null || url.length() == 0)
            throw new DbbXMLException(errmsg("JDBC URL missing or empty"));
        if (defdb == null || defdb.length() == 0)
            throw new DbbXMLException(errmsg("Default database missing or empty"));
        // User and password are empty; the two numbers are passed to DbbSession unchanged.
        session = new DbbSession(url, defdb, "", "", 1000, 200);
    }

    /**
     * create and register a new DbbSqlChunk from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private void makeDbbSqlChunk(HashMap<String, String> attrs)
    throws DbbXMLException {
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String id = attrs.get("id");
        //optional
        String aTable = attrs.get("table");
        //mandatory
        String column = attrs.get("column");
        //mandatory
        String label = attrs.get("label");
        //optional
        String aOperator = attrs.get("operator");
        //optional
        String aData_type = attrs.get("data_type");
        //optional
        String function = attrs.get("function");
        //optional
        String aDefault = attrs.get("default");
        //optional 
        DbbSqlOperator op = null;
        DbbSqlTable table = null;
        Class<?> data_type = null;
        if (aTable == null)
            throw new DbbXMLException(errmsg("No table specified"));
        // The key must match DbbSqlTable.toString() of a table declared earlier, since that is the
        // key makeDbbSqlTable registers under.
        table = (DbbSqlTable) getElement(aTable);
        if (table == null)
            throw new DbbXMLException(errmsg("table '" + aTable
            + "' not found"));
        if (column == null || column.length() == 0)
            throw new DbbXMLException("Column name not found");

        if (aData_type == null || aData_type.length() == 0)
            data_type = null;
        else
            try {
                // data_type names a class loaded by reflection, for example "java.lang.String".
                data_type = Class.forName(aData_type);
            } catch (ClassNotFoundException e) {
                throw new DbbXMLException(errmsg("class '" + aData_type
                + "' not found"));
            }
        boolean def = false;
        if (aDefault != null && aDefault.length() > 0)
            def = Boolean.valueOf(aDefault).booleanValue();
        if (aOperator != null) {
            // A previously declared operator is reused; otherwise a new one is built from the raw
            // text, so operators need not be declared first.
            op = (DbbSqlOperator) getElement(aOperator);
            if (op == null)
                try {
                    op = new DbbSqlOperator(aOperator);
                } catch (DbbInvalidSqlOperatorType e) {
                    throw new DbbXMLException(errmsg(e.getMessage()));
                }
        }
        DbbSqlChunk chunk = new DbbSqlChunk(table, column, label, op, data_type, function);
        // A chunk without an id cannot be referenced by widgets, but it still reaches defcols when
        // marked default.
        if (id != null)
            putElement(id, chunk);
        if (def)
            defcols.add(chunk);
    }

    /**
     * create and register a new DbbSqlOperator from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private void makeDbbSqlOperator(HashMap<String, String> attrs)
    throws DbbXMLException {
        String value = null;

        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        value = attrs.get("value");
        if (value == null || value.length() == 0)
            throw new DbbXMLException(errmsg("empty operator value"));
        DbbSqlOperator operator = null;
        try {
            operator = new DbbSqlOperator(value);
        } catch (DbbInvalidSqlOperatorType e) {
            throw new DbbXMLException(errmsg("invalid operator: '" + value
            + "'"));
        }
        // Registered under its own value, which lets chunks refer to it by the operator text.
        putElement(value, operator);
    }

    /**
     * create and register a new DbbSqlTable from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private void makeDbbSqlTable(HashMap<String, String> attrs)
    throws DbbXMLException {
        if (attrs == null)
            throw new DbbXMLException(errmsg("no attributes"));
        // db_name and owner_name are required in practice: if either is absent, toString on null
        // throws NullPointerException.
        String db_name = attrs.get("db_name").toString();
        String owner_name = attrs.get("owner_name").toString();
        String table_name = attrs.get("table_name");
        if (table_name == null || table_name.length() == 0)
            throw new DbbXMLException(errmsg("Empty table name"));
        DbbSqlTable table = new DbbSqlTable(db_name, owner_name, table_name);
        // The registry key is the table's toString(), which chunk "table" attributes must
        // reproduce exactly.
        putElement(table.toString(), table);
    }

    /**
     * create and register a new DbbTextField from a XML hashmap
     * 
     * @param attrs
     *            the attributes collected by scanning the XML file
     * 
     * @return a new DbbTextField widget.
     * 
     * @throws DbbXMLException
     *             in case of errors.
     */
    private DbbTextField makeDbbTextField(HashMap<String, String> attrs)
    throws DbbXMLException {
        if (attrs.size() == 0)
            throw new DbbXMLException(errmsg("no attributes"));
        String aLabeltext = attrs.get("labeltext");
        //optional 
        String aChunk = attrs.get("chunk");
        //mandatory
        String aWidth = attrs.get("width");
        //optional
        if (aChunk == null || aChunk.length() == 0)
            throw new DbbXMLException(errmsg("Empty chunk id"));
        DbbSqlChunk c = (DbbSqlChunk) getElement(aChunk);
        if (c == null)
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk
            + "' not found"));
        if (aLabeltext == null || aLabeltext.length() == 0)
            aLabeltext = c.getTable().getTable() + "." + c.getColumn();
        // Width defaults to 15; a non-numeric value makes parseInt throw NumberFormatException.
        int width = 15;
        if (aWidth != null && aWidth.length() != 0)
            width = Integer.parseInt(aWidth);
        DbbTextField tf = new DbbTextField(aLabeltext, c, width, true);
        putWidget(aChunk, tf);
        return tf;
    }

    /**
     * create the main DbbView instance and attach its panels
     * 
     * @param element
     * 
     *            the corresponding JDOM mapping
     *            
     * @throws DbbXMLException
     *             in case of errors.
     */
    private void makeDbbView(Element element) throws DbbXMLException {
        // DbbSession must appear before DbbView in the document.
        if (session == null) {
            throw new DbbXMLException(errmsg("no DbbSession found"));
        }
        
        DbbSqlEngineImpl e = null;
        try {
            e = new DbbSqlEngineImpl(session, false);
        } catch (SQLException e1) {
            throw new DbbXMLException(errmsg("cannot open DbbSqlEngine: " + e1.getMessage()));
        }
        
        // Draining defcols in order hands each default chunk to the engine once, in the order it
        // was declared.
        while (defcols.size() > 0) {
            e.addDefaultColumnsChunk((DbbSqlChunk) defcols.remove(0));
        }
        
        dbbView = new DbbView(e);
        Iterator<Element> iterator = getChildElements(element);
        while (iterator.hasNext()) {
        	Element child = iterator.next();
        	Object object = visit(child);
        	// type_ and the layout fields belong to the panel just visited, because visit ran
        	// makeDbbPanel immediately before this check.
        	if (isDbbPanel(object)) {
        		if (type_.equals("COLS")) {
        			dbbView.setColumnsPanel((DbbPanel) object, position_, visible_, x_, y_);
        		}
        		else if (type_.equals("ROWS")) {
        			dbbView.setWherePanel((DbbPanel) object, position_, visible_, x_, y_);
        		}
        		else if (type_.equals("SORT")) {
        			dbbView.setSortPanel((DbbPanel) object, position_, visible_, x_, y_);
        		}
        		else {
        			throw new DbbXMLException(errmsg("Unknown DbbPanel type: should " +
        					"be one of COLS, ROWS, SORT."));
        		}
        	}
        }
    }

    /**
     * given a Reader, parse its contents and build the underlying DbbView
     * 
     * @param reader
     *            a reference to the Reader to use
     *            
     * @throws JDOMException --
     *             thrown by the XML JDOM parse.
     * 
     * @throws IOException
     *             I/O related errors
     * 
     * @throws DbbXMLException
     *             in case of application-related errors
     */
    public void parse(Reader reader) throws JDOMException, IOException,
    DbbXMLException {
        SAXBuilder parser = new SAXBuilder();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The caller owns the reader and must close it; it is not closed here.
        Document document = parser.build(reader);
        visit(document);
    }

    /**
     * given a URL, parse its contents and build the underlying DbbView
     * 
     * @param url
     *            the URL of the file to use
     *            
     * @throws JDOMException --
     *             thrown by the XML parse.
     *            
     * @throws IOException
     *             I/O related errors
     * 
     * @throws DbbXMLException
     *             in case of application-related errors
     */
    public void parse(String url) throws JDOMException, IOException,
    DbbXMLException {
        SAXBuilder parser = new SAXBuilder();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = parser.build(url);
        visit(document);
    }

    /**
     * in the Registry, associate the given key with an element
     * 
     * @param key -
     *            the unique string identifying the element
     * 
     * @param o -
     *            the element (created from XML file data) to register
     * 
     * @throws DbbXMLException
     *             in case of application-related errors
     *             
     */
    private void putElement(String key, Object o) throws DbbXMLException {
        // Any duplicate key, across all element kinds, stops the parse with an error.
        if (getElement(key) != null)
            throw new DbbXMLException(errmsg("duplicate key: " + key));
        elementRegistry.put(key, o);
    }

    /**
     * in the Registry, associate the given key with a widget reference
     * 
     * @param key -
     *            the unique string identifying the widget
     * 
     * @param w -
     *            the widget (created from XML file data) to register
     *            
     * @throws DbbXMLException
     *             in case of application-related errors
     *             
     */
    private void putWidget(Object key, DbbWidget w) throws DbbXMLException {
        // A second widget for the same chunk id is rejected.
        if (getWidget(key) != null)
            throw new DbbXMLException(errmsg("duplicate key: " + key));
        widgetRegistry.put(key, w);
    }

    /**
     * massage a JDOM List of attributes into an HashMap
     * 
     * @param attributes
     *            a list of attributes as extracted from the document
     *            
     * @return a HashMap for using easy and fast access to element attributes
     */
    private HashMap<String, String> toHashMap(List<?> attributes) {
        HashMap<String, String> map = new HashMap<String, String>(attributes
        .size());
        Iterator<?> iterator = attributes.iterator();
        while (iterator.hasNext()) {
            // Elements of a JDOM attribute list are Attribute instances, so this cast holds.
            Attribute attr = (Attribute) iterator.next();
            String value = attr.getValue();
            String key = attr.getName();
            map.put(key, value);
        }
        return map;
    }

    /**
     * visit a DOM Document tree and extract top-level element and their
     * attributes. The visit starts from the root element and goes deep
     * from there on.
     * 
     * @param document
     *            the DOM document containing the XML tree
     *            
     * @throws DbbXMLException
     */
    private void visit(Document document) throws DbbXMLException {
        Element root = document.getRootElement();
        visit(root);
    }

    /**
     * visit the DOM Element tree
     * 
     * @param element
     *            the current node in the DOM tree
     *            
     * @return the widget or panel created for the element, or null
     * 
     * @throws DbbXMLException
     *             in case of bad input file or inconsistent attributes
     */
    private Object visit(Element element) throws DbbXMLException {
        // Dispatch uses the qualified name, so a namespace prefix on an element makes it match
        // nothing.
        String name = element.getQualifiedName();
        List<?> lattrs = element.getAttributes();
        HashMap<String, String> attrs = toHashMap(lattrs);
        Object object = null;

        // The root element's own name is never checked; only its children are dispatched.
        if (element.isRootElement()) {
            Iterator<Element> iterator = getChildElements(element);
            while (iterator.hasNext()) {
                Element child = iterator.next();
                visit(child);
            }
        } else if (name.equals("DbbSqlChunk")) {
            makeDbbSqlChunk(attrs);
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
        } else if (name.equals("DbbArrowButton")) {
            object = makeDbbArrowButton(attrs);
        } else if (name.equals("DbbComboBox")) {
            object = makeDbbComboBox(attrs);
        } else if (name.equals("DbbChoice")) {
            object = makeDbbChoice(attrs);
        } else if (name.equals("DbbSession")) {
            makeDbbSession(attrs);
        }
        return object;
    }

    /**
     * Return a reference to the shared DbbJdomFactory instance, after
     * clearing its contents
     * 
     * @return one DbbJdomFactory instance
     */
    public static DbbJdomFactory getInstance() {
        if (factory == null)
            factory = new DbbJdomFactory();
        // Every call wipes the shared state, including state an earlier caller may still be
        // reading.
        factory.clear();
        return factory;
    }

}
