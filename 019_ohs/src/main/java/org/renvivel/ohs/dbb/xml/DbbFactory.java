/*
 * Turns a DBB XML configuration into a session, SQL tables, operators, chunks and a view of panels
 * and widgets. Each build is driven by SAX events: startElement creates one object per element and
 * endElement attaches a finished panel to the view. Tables, operators, chunks and titled panels
 * share the elements_ map, and widgets go in widgets_, keyed by their chunk id. Order matters: a
 * session and the default chunks must come before DbbView, tables before chunks, and chunks before
 * the widgets that name them. One shared instance is reused, and it is emptied on every
 * getInstance call.
 */
package org.renvivel.ohs.dbb.xml;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.SAXOutputter;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a DBB browser from a DBB XML configuration. The document is read
 * and its SAX events are handed to a handler, normally the factory itself,
 * which makes one object per element:
 * <ul>
 * <li><code>DbbSession url defdb</code>: the session (account set later);
 * <li><code>DbbSqlTable db_name owner_name table_name</code>, registered as
 *     <code>db.owner.table</code>;
 * <li><code>DbbSqlOperator value</code>, registered under its value;
 * <li><code>DbbSqlChunk id table column label operator data_type default</code>
 *     (<code>default="true"</code>: a column shown by default);
 * <li><code>DbbView</code>, holding <code>DbbPanel type title colnumber
 *     position</code> (type COLS, ROWS or SORT), holding the widgets
 *     <code>DbbTextField</code>, <code>DbbCheckBox</code>,
 *     <code>DbbArrowButton</code> (<code>chunk labeltext width init</code>).
 * </ul>
 * Definitions come before their use; widgets are registered under the id of
 * their chunk.
 */
public class DbbFactory extends DefaultHandler {

    private static DbbFactory factory_ = null;

    private DbbSession session_;
    private DbbView view_;
    private DbbPanel panel_;
    /**
     * Type and position of the currently open panel, kept until its end tag decides where the
     * panel goes.
     */
    private String panelType_;
    private String panelPosition_;
    /**
     * Chunks marked default since the last DbbView; makeView hands them to the engine and then
     * empties this list.
     */
    private Vector defaultColumns_;
    /**
     * One key space for every kind of element, so a chunk id equal to a panel title or a table
     * string is rejected as a duplicate.
     */
    private HashMap elements_;
    private HashMap widgets_;

    private DbbFactory() {
    }

    /**
     * Returns the factory, emptied of what an earlier configuration built.
     */
    public static DbbFactory getInstance() {
        if (factory_ == null) {
            factory_ = new DbbFactory();
        }
        // Clearing happens on every call, so a second caller resets the session, view and maps the
        // first caller's parse left in the factory.
        factory_.clear();
        return factory_;
    }

    private void clear() {
        session_ = null;
        view_ = null;
        panel_ = null;
        defaultColumns_ = new Vector();
        elements_ = new HashMap();
        widgets_ = new HashMap();
    }

    /**
     * Reads the configuration <code>name</code> (a file, else a resource of
     * that name on the class path) and fires its SAX events to
     * <code>handler</code>.
     */
    public void fireSAXEvents(String name, ContentHandler handler)
        throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        Document document;
        File file = new File(name);
        URL resource = DbbFactory.class.getClassLoader().getResource(name);
        // A file of that name wins when it exists; when neither exists, the file path is still
        // used, so the build error names the file.
        if (file.exists() || resource == null) {
            document = builder.build(file);
        } else {
            document = builder.build(resource);
        }
        // The document is replayed as SAX events, so handler can be any ContentHandler and not
        // only this factory.
        new SAXOutputter(handler).output(document);
    }

    /**
     * Reads the configuration <code>name</code> and builds its objects in
     * this factory.
     */
    public void parseFile(String name) throws JDOMException, IOException {
        fireSAXEvents(name, this);
    }

    public DbbSession getDbbSession() {
        return session_;
    }

    public DbbView getDbbView() {
        return view_;
    }

    public Object getElement(String id) {
        return elements_.get(id);
    }

    public DbbWidget getWidget(String id) {
        return (DbbWidget) widgets_.get(id);
    }

    public Iterator getWidgets() {
        return widgets_.values().iterator();
    }

    // ----- SAX events ----------------------------------------------------

    public void startElement(String uri, String localName, String qName, Attributes attrs)
        throws SAXException {
        // Element names that match none of the branches below are ignored without error.
        String name = qName;
        if (name.equals("DbbSession")) {
            session_ = new DbbSession(required(attrs, "url"), required(attrs, "defdb"), "", "");
        } else if (name.equals("DbbSqlTable")) {
            DbbSqlTable table = new DbbSqlTable(attrs.getValue("db_name"),
                                                attrs.getValue("owner_name"),
                                                required(attrs, "table_name"));
            // Stored under the table's string form; a chunk's table attribute must equal that same
            // string to find it.
            put(elements_, table.toString(), table);
        } else if (name.equals("DbbSqlOperator")) {
            String value = required(attrs, "value");
            // An invalid operator value surfaces as a SAXException from operator().
            put(elements_, value, operator(value));
        } else if (name.equals("DbbSqlChunk")) {
            makeChunk(attrs);
        } else if (name.equals("DbbView")) {
            makeView();
        } else if (name.equals("DbbPanel")) {
            if (view_ == null) {
                throw new SAXException("DbbPanel outside a DbbView");
            }
            String colnumber = attrs.getValue("colnumber");
            String title = attrs.getValue("title");
            // A missing colnumber gives 0; a non-numeric one throws NumberFormatException rather
            // than SAXException.
            panel_ = new DbbPanel(title == null ? "" : title,
                                  colnumber == null ? 0 : Integer.parseInt(colnumber));
            // The type is only checked against COLS, ROWS and SORT when the end tag arrives.
            panelType_ = required(attrs, "type");
            panelPosition_ = attrs.getValue("position");
            if (panelPosition_ == null) {
                panelPosition_ = "North";
            }
            // Untitled panels are not registered and cannot be looked up with getElement.
            if (title != null) {
                put(elements_, title, panel_);
            }
        } else if (name.equals("DbbTextField")) {
            String width = attrs.getValue("width");
            addWidget(attrs, new DbbTextField(label(attrs), chunk(attrs),
                width == null ? DbbTextField.COLUMNSIZE : Integer.parseInt(width)));
        } else if (name.equals("DbbCheckBox")) {
            addWidget(attrs, new DbbCheckBox(label(attrs), chunk(attrs)));
        } else if (name.equals("DbbArrowButton")) {
            String init = attrs.getValue("init");
            addWidget(attrs, new DbbArrowButton(label(attrs), chunk(attrs),
                init == null ? 0 : Integer.parseInt(init)));
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        if (qName.equals("DbbPanel")) {
            // panelType_ is non-null here because required() enforced it at the start tag. For
            // example, type="ROWS" with no position places the panel as the where panel at
            // "North".
            if (panelType_.equals("COLS")) {
                view_.setColumnsPanel(panel_, panelPosition_);
            } else if (panelType_.equals("ROWS")) {
                view_.setWherePanel(panel_, panelPosition_);
            } else if (panelType_.equals("SORT")) {
                view_.setSortPanel(panel_, panelPosition_);
            } else {
                throw new SAXException("Unknown DbbPanel type " + panelType_
                                       + ": should be one of COLS, ROWS, SORT.");
            }
            // Clearing the panel makes any widget after the closing tag fail with "widget outside
            // a DbbPanel".
            panel_ = null;
        }
    }

    // ----- Makers --------------------------------------------------------

    private void makeChunk(Attributes attrs) throws SAXException {
        String id = attrs.getValue("id");
        String tableName = required(attrs, "table");
        // The table must already be registered, so a DbbSqlTable that appears later in the
        // document is not found.
        DbbSqlTable table = (DbbSqlTable) elements_.get(tableName);
        if (table == null) {
            throw new SAXException("table '" + tableName + "' not found");
        }
        String operatorName = attrs.getValue("operator");
        DbbSqlOperator operator = null;
        if (operatorName != null) {
            // A registered operator is reused; otherwise a new one is built from the name and is
            // not added to the map.
            operator = (DbbSqlOperator) elements_.get(operatorName);
            if (operator == null) {
                operator = operator(operatorName);
            }
        }
        Class dataType = null;
        String typeName = attrs.getValue("data_type");
        if (typeName != null && typeName.length() > 0) {
            try {
                // data_type holds a fully qualified class name such as java.lang.String, loaded
                // through Class.forName.
                dataType = Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                throw new SAXException("class '" + typeName + "' not found");
            }
        }
        DbbSqlChunk chunk = new DbbSqlChunk(table, required(attrs, "column"),
                                            attrs.getValue("label"), operator, dataType);
        // A chunk without an id is still built and can still be a default column, but no widget
        // can refer to it.
        if (id != null) {
            put(elements_, id, chunk);
        }
        // The comparison ignores case, so "TRUE" also marks a default column.
        if ("true".equalsIgnoreCase(attrs.getValue("default"))) {
            defaultColumns_.addElement(chunk);
        }
    }

    private void makeView() throws SAXException {
        if (session_ == null) {
            throw new SAXException("no DbbSession found");
        }
        DbbSqlEngineImpl engine;
        try {
            engine = new DbbSqlEngineImpl(session_, false);
        } catch (SQLException e) {
            throw new SAXException(e);
        }
        // Only the default chunks read before this DbbView reach its engine; because the list is
        // emptied, a later view gets only the chunks that follow.
        for (int i = 0; i < defaultColumns_.size(); i++) {
            engine.addDefaultColumnsChunk((DbbSqlChunk) defaultColumns_.elementAt(i));
        }
        defaultColumns_.removeAllElements();
        view_ = new DbbView(engine);
    }

    private void addWidget(Attributes attrs, DbbWidget widget) throws SAXException {
        // The widget is already built by this point, so a bad chunk reference is reported before
        // the missing-panel check.
        if (panel_ == null) {
            throw new SAXException("widget outside a DbbPanel");
        }
        // Keyed by chunk id, so two widgets on the same chunk raise a duplicate-key SAXException.
        put(widgets_, attrs.getValue("chunk"), widget);
        panel_.addWidget(widget);
    }

    private DbbSqlChunk chunk(Attributes attrs) throws SAXException {
        String id = required(attrs, "chunk");
        Object chunk = elements_.get(id);
        // The instanceof test also rejects ids that name a table, operator or panel instead of a
        // chunk.
        if (!(chunk instanceof DbbSqlChunk)) {
            throw new SAXException("Chunk id '" + id + "' not found");
        }
        return (DbbSqlChunk) chunk;
    }

    private String label(Attributes attrs) throws SAXException {
        String label = attrs.getValue("labeltext");
        if (label == null || label.length() == 0) {
            DbbSqlChunk c = chunk(attrs);
            // Without a labeltext, the label becomes table.column, built from the referenced
            // chunk.
            label = c.getTable().getTable() + "." + c.getColumn();
        }
        return label;
    }

    private static DbbSqlOperator operator(String value) throws SAXException {
        try {
            return new DbbSqlOperator(value);
        } catch (DbbInvalidSqlOperatorType e) {
            throw new SAXException("invalid operator: '" + value + "'");
        }
    }

    private static String required(Attributes attrs, String name) throws SAXException {
        String value = attrs.getValue(name);
        if (value == null || value.length() == 0) {
            throw new SAXException("missing or empty attribute " + name);
        }
        return value;
    }

    private static void put(HashMap map, String key, Object o) throws SAXException {
        // Values put here are never null, so a non-null get means the key is already taken.
        if (map.get(key) != null) {
            throw new SAXException("duplicate key: " + key);
        }
        map.put(key, o);
    }
}
