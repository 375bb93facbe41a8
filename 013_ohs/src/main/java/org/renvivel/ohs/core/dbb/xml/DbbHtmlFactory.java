/*
 * Builds an HTML query view and its SQL model from an XML description. parse reads the document
 * with JDOM and visit walks the root's children in document order, sending each element by tag
 * name to a make method. Tables, operators, chunks, item lists and titled panels go into
 * elementRegistry. Widgets go into widgetRegistry under their chunk id, panels collect the widgets
 * among their children, and the view attaches the panels. References are resolved as soon as an
 * element is visited, so tables must precede chunks, chunks must precede widgets and
 * default-column chunks, and the session must precede the view. makeDbbPanel passes panel layout
 * to makeDbbView through instance fields.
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
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

public class DbbHtmlFactory 
   extends DefaultHandler {

   /**
    * Attributes of the panel most recently built by makeDbbPanel. makeDbbView reads them right
    * after visiting each child, so they describe the panel that visit just returned.
    */
   String type_;
   String position_;
   boolean visible_;
   int x_;
   int y_;

   /**
    * Lazily created single instance returned to every getInstance caller.
    */
   private static DbbHtmlFactory factory = null;

   /**
    * The view built from the DbbView element; it stays null until one is visited.
    */
   private DbbHtmlView dbbView = null;
   /**
    * List of the SqlChunks that will be included
    * by default in the query
    */
   private List defcols = null;

   /**
    * Maps ids to model objects: tables by their toString(), operators by value, chunks and item
    * lists by id, and titled panels by title. All of these share one key space, so a chunk id
    * equal to a panel title counts as a duplicate.
    */
   private HashMap elementRegistry = null;
   private Locator  locator = null;


   /**
    * Set by a DbbSession element; makeDbbView fails while it is still null, so the session must be
    * declared before the view.
    */
   private DbbSession session = null;
   
   /**
    * Map the Objects to the correspondent DbbHtmlWidgets
    */
   private HashMap widgetRegistry = null;


   private List widgetsTMP = null;

   /**
    * Clear and reuse the Factory, this avoid building 
    * everything from scratch.
    */
   private DbbHtmlFactory()
   {
   }


   private void clear()
   {
      // Fresh maps are created rather than emptying the old ones, so maps handed out earlier
      // through getElementRegistry or getWidgetRegistry keep their contents. The panel fields
      // type_, position_, visible_, x_ and y_ are not reset here.
      defcols = new LinkedList();      
      elementRegistry = new HashMap();
      widgetRegistry = new HashMap();
      
      dbbView = null;
      session = null;      
   }

   /**
    * Methods to handle error context
    */
   private int currentLine()
   {
      return -99;
   }
     

   private String errmsg(String text)
   {
      // Prefixes the text with the input line label and the value of currentLine(); most builder
      // errors are formatted through here.
      StringBuffer sb = new StringBuffer();
      sb.append("XML Input Line Number");
      sb.append(currentLine());
      sb.append(": ");
      sb.append(text);      
      return sb.toString();
   }


   /**
    * Returns an iterator over the child elements of the given element.
    */
   private Iterator getChildElements(Element element)
   {
      // Keeps only Element nodes from the mixed content and drops text, comments and other node
      // kinds, so callers can cast each item to Element. Order follows the document.
      Vector children = new Vector();      
      List content = element.getContent();      
      Iterator iterator = content.iterator();
      while(iterator.hasNext())
      {
         Object o = iterator.next();         
         if (o instanceof Element)
         {
            Element child = (Element) o;            
            children.add(child);
         }
      }      
      return children.iterator();
   }

   /**
    * Getters  
    */   

   public DbbSession getDbbSession()
   {
      return session;
   }
      
  
   public DbbHtmlView getDbbView()
   {
      return dbbView;
   }
  
   /**
    * Element Registry
    */
   public Object getElement(String id)
   {
      // Returns null for an unknown id. Builders use this to resolve references to elements
      // declared earlier, and putElement uses it to detect duplicates.
      return elementRegistry.get(id);
   }


   /**
    * Returns the live map, not a copy, so callers that change it change the factory's registry.
    */
   public HashMap getElementRegistry()
   {
      return elementRegistry;
   }


   public Iterator getElements()
   {
      Collection values = elementRegistry.values();
      Iterator iterator = values.iterator();
      return iterator;
   }
  

   public DbbHtmlWidget getWidget(Object id)
   {
      // Keys are the chunk id strings passed by the widget builders; an id with no widget gives
      // null.
      return (DbbHtmlWidget) widgetRegistry.get(id);
   }


   public HashMap getWidgetRegistry()
   {
      return widgetRegistry;
   }


   public Iterator getWidgets()
   {
      Collection values = widgetRegistry.values();
      Iterator iterator = values.iterator();
      return iterator;
   }

  
      
   /* DBB methods */   

   private DbbHtmlThreeState makeDbbSortButton(HashMap attrs)
      throws DbbXMLException
   {
      // Needs a chunk attribute naming a registered DbbSqlChunk. Without labeltext the label falls
      // back to table plus column: table "emp" and column "name" give "emp.name". The widget is
      // registered under the chunk id, so a second widget on the same chunk is a duplicate error.
      DbbHtmlThreeState ab;
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));
      String aLabeltext = (String) attrs.get("labeltext");
      String aChunk = (String) attrs.get("chunk");
      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
         // The cast assumes the id names a chunk; if it names another kind of registered element,
         // a ClassCastException escapes instead of a DbbXMLException.
         DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);
         if( c == null )
            throw new DbbXMLException(errmsg("Chunk id '" + aChunk + "' not found"));
      if(aLabeltext == null || aLabeltext.length() == 0)
      {
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      }
      
      ab = new DbbHtmlThreeState(aLabeltext,c);
      this.putWidget(aChunk,ab);
      return ab;
   }


   /**
    * Builds a combo box whose choices come from splitting the items attribute on the characters in
    * delim.
    */
   private DbbHtmlComboBox makeDbbComboBox(HashMap attrs)
      throws DbbXMLException
   {
      DbbHtmlComboBox cb;
      
      if(attrs == null)
         throw new DbbXMLException(errmsg("no attributes"));
         
      String aLabeltext = (String) attrs.get("labeltext");
      String aChunk = (String) attrs.get("chunk");
      String aItems = (String) attrs.get("items");
      String aDelim = (String) attrs.get("delim");

      
      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
      DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);

      if( c == null )
         throw new DbbXMLException(
            errmsg("Chunk id '" + aChunk + "' not found"));
      
      if(aLabeltext == null || aLabeltext.length() == 0)
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      
      // Both items and delim must be non-empty; this error is raised without the errmsg prefix.
      if(aItems == null || aItems.length() == 0 || 
         aDelim == null || aDelim.length() == 0)
         throw new DbbXMLException("Empty Items list");
      
      // StringTokenizer treats each character of delim as a separator and skips empty tokens.
      // Items "A|B||C" with delim "|" give A, B, C, and items with no separator give a single
      // choice.
      StringTokenizer st = new StringTokenizer(aItems,aDelim);
      Vector v = new Vector();
      
      while(st.hasMoreElements())
         v.addElement(st.nextToken());
      
      Object[] obj = v.toArray();
      
      cb = new DbbHtmlComboBox(aLabeltext,c,obj);
      this.putWidget(aChunk,cb);
      return cb;
   } 

   /**
    * Works like makeDbbComboBox, but items names a DbbItemList registered earlier, and that list's
    * String array becomes the choices.
    */
   private DbbHtmlComboBox makeDbbSqlComboBox(HashMap attrs)
      throws DbbXMLException
   {
      DbbHtmlComboBox cb;
      
      if(attrs == null)
         throw new DbbXMLException(errmsg("no attributes"));
         
      String aChunk = (String) attrs.get("chunk");
      String aLabeltext = (String) attrs.get("labeltext");
      String aItems = (String) attrs.get("items");
      
      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
      DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);

      if( c == null )
         throw new DbbXMLException(
            errmsg("Chunk id '" + aChunk + "' not found"));
      
      if(aLabeltext == null || aLabeltext.length() == 0)
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      
      if(aItems == null || aItems.length() == 0)
         throw new DbbXMLException(
            errmsg("Chunk id '" + aChunk + "' not found"));
      
      // If the id names a non-array element such as a chunk, this cast throws ClassCastException.
      String[] items = (String[]) this.getElement(aItems);
      if(items == null)
         throw new DbbXMLException(
            errmsg("Item list id '" + aItems + "' not found"));
      
      cb = new DbbHtmlComboBox(aLabeltext,c,items);
      this.putWidget(aChunk,cb);
      return cb;
   } 

   /**
    * Reads the element's text content as a String array via DbbXmlDataHelper and registers it
    * under id for DbbSqlComboBox to reference. Item lists must appear before the combo boxes that
    * use them.
    */
   private void makeDbbItemList(HashMap attrs,Element element)
      throws DbbXMLException
   {  
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));

      String[] items = null;
      String aId = (String) attrs.get("id");
      String aItems = element.getText();
      
      
      if(aId == null || aId.length() == 0)
         throw new DbbXMLException(errmsg("No id specified"));
      if(aItems == null || aItems.length() == 0)
         throw new DbbXMLException(errmsg("No items specified"));

      try {
         items = DbbXmlDataHelper.getInstance().
                     readStringArray(aItems);
      } catch (ObjectIOException e)
      {
         e.printStackTrace();
      }
      
      this.putElement(aId,items);
   }


   /**
    * Follows the same attribute rules and tokenizing as makeDbbComboBox; only the widget type
    * differs.
    */
   private DbbHtmlMultiBox makeDbbMultiBox(HashMap attrs)
      throws DbbXMLException
   {
      DbbHtmlMultiBox cb;
      
      if(attrs == null)
         throw new DbbXMLException(errmsg("no attributes"));
         
      String aLabeltext = (String) attrs.get("labeltext");
      String aChunk = (String) attrs.get("chunk");
      String aItems = (String) attrs.get("items");
      String aDelim = (String) attrs.get("delim");

      
      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
      DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);

      if( c == null )
         throw new DbbXMLException(
            errmsg("Chunk id '" + aChunk + "' not found"));

      if(aLabeltext == null || aLabeltext.length() == 0)
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      
      if(aItems == null || aItems.length() == 0 || 
         aDelim == null || aDelim.length() == 0)
         throw new DbbXMLException("Empty Items list");
      
      StringTokenizer st = new StringTokenizer(aItems,aDelim);
      Vector v = new Vector();
      
      while(st.hasMoreElements())
         v.addElement(st.nextToken());
      
      Object[] obj = v.toArray();
      cb = new DbbHtmlMultiBox(aLabeltext,c,obj);
      this.putWidget(aChunk,cb);
      return cb;
   } 


   /**
    * Needs a registered chunk; labeltext defaults to table.column as in makeDbbSortButton.
    */
   private DbbHtmlCheckBox makeDbbCheckBox(HashMap attrs)
      throws DbbXMLException
   {
      DbbHtmlCheckBox cb;
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));

      String aLabeltext = (String) attrs.get("labeltext");
      String aChunk = (String) attrs.get("chunk");
      
      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
         DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);
         if( c == null )
            throw new DbbXMLException(
               errmsg("Chunk id '" + aChunk + "' not found"));
      
      if(aLabeltext == null || aLabeltext.length() == 0)
      {
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      }
      
      cb = new DbbHtmlCheckBox(aLabeltext, c);
      this.putWidget(aChunk,cb);
      return cb;
   }
  

   /**
    * Copies the layout attributes into the panel fields, then visits each child element and adds
    * the ones that produce widgets.
    */
   private DbbHtmlPanel makeDbbPanel(HashMap attrs,Element element)
      throws DbbXMLException
   {  
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));

      String aTitle = (String) attrs.get("title");
      String aColNum = (String) attrs.get("colnumber");
      String id = (String) attrs.get("id");
      String type = (String) attrs.get("type");
      String pos = (String) attrs.get("position");
      String aVisible = (String) attrs.get("visible");
      String aX = (String) attrs.get("x");
      String aY = (String) attrs.get("y");

      // Any type string is accepted here; it is checked against COLS, ROWS and SORT only later, in
      // makeDbbView.
      if(type == null)
         throw new DbbXMLException(
            errmsg("Missing DbbPanel type."));
      else
         type_ = type;

      if(aTitle == null)
         aTitle = "";
      
      // colnumber defaults to 0; a non-numeric value throws NumberFormatException from parseInt
      // rather than DbbXMLException.
      int colNum = 0;
      if(aColNum != null && aColNum.length()!=0)
         colNum = Integer.parseInt(aColNum);

      if(pos == null)
         pos = "N";

      position_ = pos;

      // visible property

      boolean visible = true; //default visibility
      // Boolean.valueOf is true only for "true" in any letter case, so visible="yes" hides the
      // panel, while an absent attribute keeps it visible.
      if ( aVisible != null) {
         visible = Boolean.valueOf(aVisible).booleanValue();
      }
      
      visible_ = visible;

      // x property

      int x = -1;
      // x and y default to -1 when absent; a non-numeric value throws NumberFormatException.
      if ( aX != null) {
         x = Integer.valueOf(aX).intValue();
      }

      x_ = x;

      // y property
      int y = -1;
      if ( aY != null) {
         y = Integer.valueOf(aY).intValue();
      }
      y_ = y;
      

      DbbHtmlPanel panel = new DbbHtmlPanel(aTitle,colNum);
      // Titled panels are registered under their title, so two panels with the same title raise a
      // duplicate key error; panels with no title are not registered.
      if(aTitle.length() > 0)
         this.putElement(aTitle,panel);

      //Now Iterate over the children widgets
      Iterator iterator = this.getChildElements(element);
      // Children are built in order. Non-widget children, such as a chunk declared inside the
      // panel, are still processed and registered but are not added to the panel. Widgets must
      // come after their chunks.
      while(iterator.hasNext())
      {
         Element child = (Element) iterator.next();
         
         Object object = visit(child);
         if(isDbbWidget(object))
         {
            panel.addWidget((DbbHtmlWidget) object);
         }
            
      }
    
      return panel;
   }  
   
  
   /**
    * All four attributes must be present and non-empty. No duplicate check is made, so a later
    * DbbSession element replaces the earlier session.
    */
   private void makeDbbSession(HashMap attrs)
      throws DbbXMLException
   {
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));

      String url = (String) attrs.get("url");
      String defdb = (String) attrs.get("defdb");
      String usr = (String) attrs.get("usr");
      String pswd = (String) attrs.get("pswd");

      if(url == null || url.length() == 0)
         throw new DbbXMLException(errmsg("JDBC URL missing or empty"));
      if(defdb == null || defdb.length() == 0)
         throw new DbbXMLException(errmsg("Default database missing or empty"));
      if(usr == null || usr.length() == 0)
         throw new DbbXMLException(errmsg("Default database user missing or empty"));
      if(pswd == null || pswd.length() == 0)
         throw new DbbXMLException(errmsg("Default database password missing or empty"));
      

      this.session = new DbbSession(url,defdb,usr,pswd);
   }  
   
  
   /**
    * Builds a DbbSqlChunk on a registered table. The table attribute is looked up as an element
    * key, and tables are keyed by their toString(), so the attribute must match that form.
    */
   private void makeDbbSqlChunk(HashMap attrs)
      throws DbbXMLException
   {
      if(attrs.size() == 0)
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

      if(aTable == null)
         throw new DbbXMLException(errmsg("No table specified"));
               
      table = (DbbSqlTable) this.getElement(aTable);
      if(table == null)
      {
         throw new DbbXMLException(
            errmsg("table '" + aTable + "' not found"));
      }
      if(column == null || column.length() == 0)
         throw new DbbXMLException("Column name not found");

      // data_type is a fully qualified class name loaded with Class.forName, for example
      // java.lang.String; an absent or empty value leaves it null.
      if(aData_type != null && aData_type.length() != 0)
      {
         try {
            data_type = Class.forName(aData_type);
         } catch (ClassNotFoundException e)
            {  throw new DbbXMLException(errmsg("class '" + aData_type +
               "' not found")) ;}
      }
      else
         data_type = null;

      boolean def = false;
      if(aDefault != null &&
         aDefault.length() > 0) {

         def = Boolean.valueOf(aDefault).booleanValue();
      }
      
      // A registered DbbSqlOperator with that value is reused. Otherwise a new one is made from
      // the string, and an invalid string becomes a DbbXMLException.
      if(aOperator != null)
      {
         op = (DbbSqlOperator) this.getElement(aOperator);
         if(op == null)
         {
            try {
               op = new DbbSqlOperator(aOperator);
            } catch (DbbInvalidSqlOperatorType e)
            {
               throw new DbbXMLException(errmsg(e.getMessage()));
            }
         }
      }
      
      
      DbbSqlChunk chunk = new DbbSqlChunk(
                              table,
                              column,
                              label,
                              op,
                              data_type,
                              function);
      //The Chunk is registered if needed
      if(id != null)
      {
         // Without an id the chunk cannot be referenced by widgets, but a default flag still puts
         // it in defcols.
         this.putElement(id,chunk);
      }

      //chunks flagged as default are temporarily added to a list
      if(def)
          defcols.add(chunk);
   }  


   /**
    * The operator is registered under its own value, so declaring the same operator twice is a
    * duplicate-key error.
    */
   private void makeDbbSqlOperator(HashMap attrs)
      throws DbbXMLException
   {
      DbbSqlOperator operator;
      String value = null;
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));

      value = (String) attrs.get("value");
      if(value == null || value.length() == 0)
         throw new DbbXMLException(errmsg("empty operator value"));
      
      try {
         operator = new DbbSqlOperator(value);
      } catch (DbbInvalidSqlOperatorType e)
      {
         throw new DbbXMLException(
            errmsg("invalid operator: '" + value + "'"));
      }
      this.putElement(value,operator);
   }


   /**
    * Only table_name is required; db_name and owner_name may be null and are passed on as they
    * are.
    */
   private void makeDbbSqlTable(HashMap attrs)
      throws DbbXMLException
   {  
      if(attrs == null)
         throw new DbbXMLException(errmsg("no attributes"));

      String db_name = (String) attrs.get("db_name");
      String owner_name = (String) attrs.get("owner_name");
      String table_name = (String) attrs.get("table_name");
    
      if(table_name == null || table_name.length() == 0)
         throw new DbbXMLException(errmsg("Empty table name"));

      DbbSqlTable table = new DbbSqlTable(
                              db_name,
                              owner_name,
                              table_name);
      // Registered under toString(), which is the key chunks must give in their table attribute.
      this.putElement(table.toString(),table);
   }


  
   private DbbHtmlTextField makeDbbTextField(HashMap attrs)
      throws DbbXMLException
   {
      DbbHtmlTextField tf;
      
      if(attrs.size() == 0)
         throw new DbbXMLException(errmsg("no attributes"));
 
      String aLabeltext = (String) attrs.get("labeltext");
      String aChunk = (String) attrs.get("chunk");
      String aWidth = (String) attrs.get("width");

      if(aChunk == null || aChunk.length() == 0)
         throw new DbbXMLException(errmsg("Empty chunk id"));
      
      DbbSqlChunk c = (DbbSqlChunk) this.getElement(aChunk);
      if( c == null )
         throw new DbbXMLException(
            errmsg("Chunk id '" + aChunk + "' not found"));
      
      if(aLabeltext == null || aLabeltext.length() == 0)
         aLabeltext = c.getTable().getTable() + "." + c.getColumn();
      
      /*
       * The width attribute is now useless.
       */
      int width;
      // A non-numeric width still throws NumberFormatException from parseInt.
      if(aWidth == null || aWidth.length() == 0)
         width = 15;
      else
         width = Integer.parseInt(aWidth);               

      tf = new DbbHtmlTextField(aLabeltext,c);
      this.putWidget(aChunk,tf);
      return tf;
   }
  

   /**
    * Opens a DbbSqlEngineImpl on the session, hands it the default-column chunks, wraps it in the
    * view, then attaches each child panel according to its type.
    */
   private void makeDbbView(Element element)
      throws DbbXMLException
   {
      if(this.session == null)
         throw new DbbXMLException(errmsg("no DbbSession found"));
      DbbSqlEngineImpl e = null;

      try {
         // An SQLException from opening the engine becomes a DbbXMLException that carries the
         // driver's message.
         e = new DbbSqlEngineImpl(session,false);
      } catch (SQLException ex)
      {
         throw new DbbXMLException(errmsg("cannot open database: " + ex.getMessage()));
      }

      // remove(0) drains defcols in declaration order and leaves it empty, so only default chunks
      // declared before this DbbView element reach the engine.
      while(this.defcols.size()>0){
         e.addDefaultColumnsChunk((DbbSqlChunk)this.defcols.remove(0));
      }
      this.dbbView = new DbbHtmlView(e);
      
      //Now Iterate over the children widgets
      Iterator iterator = this.getChildElements(element);
      while(iterator.hasNext())
      {
         Element child = (Element) iterator.next();
         Object object = visit(child);
         // type_ and the other panel fields were just set by the makeDbbPanel call inside visit,
         // so they belong to this object. Matching is case-sensitive, so "cols" throws. A second
         // panel of the same type calls the same setter again.
         if(isDbbPanel(object)) {
            if (type_.equals("COLS"))
               dbbView.setColumnsPanel((DbbHtmlPanel) object,position_,
                                       visible_,x_,y_);
            else if ( type_.equals("ROWS" ) )
               dbbView.setWherePanel((DbbHtmlPanel) object,position_,
                                     visible_,x_,y_);
            else if ( type_.equals("SORT") )
               dbbView.setSortPanel((DbbHtmlPanel) object,position_,
                                    visible_,x_,y_);
            else
               throw new DbbXMLException
                  (errmsg("Unknown DbbPanel type: "
                           +"should be one of COLS, ROWS, SORT."));
         }
      }
   }
   
   /**
    * The methods that actually starts the parsing.
    */
   public void parse(Reader reader)
      throws JDOMException,IOException,DbbXMLException
   {
      // Builds a JDOM tree from the reader and then walks it. External general and parameter
      // entities are switched off, so no outside content is fetched or expanded. A DbbXMLException
      // leaves the registries holding whatever was built before the error.
      SAXBuilder parser = new SAXBuilder();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document document = parser.build(reader);
      visit(document);
   }   
   
   /**
    * the document at the given URL string is parsed
    */
   public void parse(String url)
      throws JDOMException,IOException,DbbXMLException
   {
      // Same as parse(Reader), except that SAXBuilder loads the document from the given URL
      // string.
      SAXBuilder parser = new SAXBuilder();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document document = parser.build(url);
      visit(document);
   }


   /**
    * Rejects any key that already holds a non-null value, whatever kind of element it is.
    */
   private void putElement(String key,Object o)
      throws DbbXMLException
   {
      if(this.getElement(key) != null)
         throw new DbbXMLException(errmsg("duplicate key: " + key));
      this.elementRegistry.put(key,o);
   }

   /**
    * Widgets are keyed by chunk id, so each chunk backs at most one widget.
    */
   private void putWidget(Object key,DbbHtmlWidget w)
      throws DbbXMLException
   {
      if(this.getWidget(key) != null)
         throw new DbbXMLException(errmsg("duplicate key: " + key));
      this.widgetRegistry.put(key,w);
   }


   /**
    * Maps each attribute's local name to its string value; getName leaves out any namespace
    * prefix. The map is never null, and with no attributes it is empty, which builders that check
    * size()==0 reject.
    */
   private HashMap toHashMap(List attributes)
   {
      HashMap map = new HashMap(attributes.size());
      Iterator iterator = attributes.iterator();
      while(iterator.hasNext())
      {
         Attribute attr = (Attribute) iterator.next();
         String value = attr.getValue();
         String key = attr.getName();
         map.put(key,value);
      }
      return map;
   }



   /**
    * Visits the document starting from its root element.
    */
   private void visit(Document document)
      throws DbbXMLException
   {
      // Hands the root element to visit(Element), which skips the root itself and processes its
      // children.
      Element root = document.getRootElement();
      root.getContent();
      visit(root);
   }

   private Object visit(Element e)
      throws DbbXMLException
   {  
      // The qualified name includes any prefix, so a prefixed element such as x:DbbView matches no
      // branch and is ignored.
      String name = e.getQualifiedName();
      List lattrs = e.getAttributes();
      HashMap attrs = toHashMap(lattrs); 
      Object object = null;

      /**
       * If root element then ignore it and call the children
       */
      if(e.isRootElement())
      {
         // The root's own name and attributes are ignored. Only its children are dispatched, and
         // their return values are dropped.
         Iterator iterator = this.getChildElements(e);
         while(iterator.hasNext())
         {
            Element child = (Element) iterator.next();
            visit(child);
         }
         return object;
      }
      /**
       * Else process the element
       * the order is not mandatory, however
       * it is better to insert the
       * more frequent tags at the beginning.
       */
      if(name.equals("DbbSqlChunk"))
         makeDbbSqlChunk(attrs);
      else if(name.equals("DbbItemList"))
         makeDbbItemList(attrs,e);
      else if(name.equals("DbbView"))
         makeDbbView(e);
      else if(name.equals("DbbPanel"))
         object = makeDbbPanel(attrs,e);
      else if(name.equals("DbbSqlTable"))
         makeDbbSqlTable(attrs);
      else if(name.equals("DbbSqlOperator"))
         makeDbbSqlOperator(attrs);
      else if(name.equals("DbbTextField"))
         object = makeDbbTextField(attrs);
      else if(name.equals("DbbCheckBox"))
         object = makeDbbCheckBox(attrs);
      else if(name.equals("DbbSortButton"))
         object = makeDbbSortButton(attrs);
      else if(name.equals("DbbComboBox"))
         object = makeDbbComboBox(attrs);
      else if(name.equals("DbbMultiBox"))
         object = makeDbbMultiBox(attrs);
      else if(name.equals("DbbSqlComboBox"))
         object = makeDbbSqlComboBox(attrs);
      else if(name.equals("DbbSession"))
         makeDbbSession(attrs);

      // Only panels and widgets give a non-null result. Other known tags register elements or set
      // the session or view, and unknown tags return null with no error and their children are not
      // visited.
      return object;
   }
   
  
   /**
    * helper method to speed up introspection.
    */
   private boolean isDbbPanel(Object o)
   {
      // True for DbbHtmlPanel or any subclass and false for null, the same as an instanceof test.
      boolean b;
      
      if(o == null)
         b = false;
      else
      {
         Class c = o.getClass();
         Class p = DbbHtmlPanel.class;
         b =  p.isAssignableFrom(c);
      }
      return b;
   }   


   /**
    * helper method to speed up introspection
    */
   private boolean isDbbWidget(Object o)
   {
     // Same test for DbbHtmlWidget.
     boolean b;
        if(o == null)
         b = false;
      else 
      { 
         Class c = o.getClass();
         Class w = DbbHtmlWidget.class;
         b = w.isAssignableFrom(c);
      }
      return b;
   }


   /** Return a singleton instance of this class. */
   public static DbbHtmlFactory getInstance()
   {
      // Each call clears the shared instance, so a view or registry from an earlier parse is no
      // longer reachable through the factory. A caller still holding the instance sees it reset
      // too, since it is the same object.
      if(factory == null)
         factory = new DbbHtmlFactory();
      factory.clear();
      return factory;
   }


   
}
