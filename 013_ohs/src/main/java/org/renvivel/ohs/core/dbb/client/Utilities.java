package org.renvivel.ohs.core.dbb.client;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.jdom.Element;

/**
 * Dbb utility class for auxiliary static methods.
 * It is a collection of static methods that are used elsewhere in the Browser. 
 * 'Auxiliary' should be considered as a synonym of 'other' here.
 */

public class Utilities {
   private static Logger stdlog_ = Logger.getLogger(Utilities.class);

    // keeps references to queries to be tested and eventually executed at startup
    private static HashMap queriesToBeTested = new HashMap();

   //---------------
   /**
    * Utility for determining if the given object is an instance of DbbPanel 
    */
   static public boolean isDbbPanel(Object obj) {
      if (obj == null) {
         // the class signature was not respected...
         throw new IllegalArgumentException(MsgManager.errContract("null argument"));
      }
      // isSameClass checks both directions, so this is true only for DbbPanel itself, not its
      // subclasses.
      return isSameClass(obj.getClass(), DbbPanel.class );
   }
   //---------------
   /**
    * Utility for determining if the given object is an instance of DbbWidget 
    */
   static public boolean isDbbWidget(Object obj) {
      if (obj == null) {
         // the class signature was not respected...
         throw new IllegalArgumentException(MsgManager.errContract("null argument"));
      }
      // As with DbbPanel, a subclass of DbbWidget gives false here; use isDbbWidgetChild for
      // subclasses.
      return isSameClass(obj.getClass(), DbbWidget.class);
   }
  //---------------
   /**
    * Utility for determining if class1 and class2 are the same class. This
    * accounts for inheritance, and thus one needs to check in both directions.
    */
  static private boolean isSameClass(Class class1, Class class2) {
      // we want null only as a result code, not as a bug      
      assert (class1 != null && class2 != null) : new IllegalArgumentException(MsgManager.errContract("One or both classes are null"));
      // Assignability in both directions holds only when both are the same Class. The assert runs
      // only with -ea; without it, a null class throws NullPointerException here.
      return class1.isAssignableFrom(class2) && class2.isAssignableFrom(class1);
   }
  //---------------
   /**
    * Check if the input object is an instance of the
    * DBBWidget class or one of its derived classes.
    *
    * @param obj a non-null object to be checked
    * @return true if the object is an instance
    * of the DBBWidget class or one of its derived classes. 
    */
   static public boolean isDbbWidgetChild(Object obj) {
      if (obj == null) {
         // the class signature was not respected...
         throw new IllegalArgumentException(MsgManager.errContract("null argument"));
      }

      boolean b;
      if (obj == null) {
         b = false;
      } else {
         Class objClass = obj.getClass();
         Class widgetClass = DbbWidget.class;
         // Unlike isDbbWidget, subclasses of DbbWidget count as a match here.
         b = widgetClass.isAssignableFrom(objClass);
      }
      return b;
   }

  //---------------
   /**
    * Returns an iterator over the child elements of the given element,
    * skipping any non-element content.
    */
    static public Iterator getChildElements(Element element) {
      if (element == null) {
         // the class signature was not respected...
         throw new IllegalArgumentException(MsgManager.errContract("null argument"));
      }
      // getContent() also returns text, comments and other nodes, and only Element instances are
      // kept.
      List widgetElements = element.getContent();
      Vector elements = new Vector();
      for (Iterator i = widgetElements.iterator(); i.hasNext();){
         Object o = i.next();
         if (o instanceof Element) {
            Element elem = (Element) o;
            elements.add(elem);
         }
      }
      // The iterator is over a new Vector, so changing the element's content afterwards does not
      // affect this iteration.
      return elements.iterator();
    }


    //---------------
    /**
     * Registers a query for the corresponding table to be tested for
     * check its existence
     *
     * @param tableName a table of which the existence is needed
     */
    static public void testFor(String tableName){
      String query = new String();
      query = "select * from " + tableName;
      // The query string is both key and value, so registering the same table twice still probes
      // it only once.
      if (queriesToBeTested.get(query) == null) {
         queriesToBeTested.put(query, query);
      }
      
    }


    //---------------
    /**
     * Registers a query for the corresponding table and column to be
     * tested for check its existence
     *
     * @param tableName a table containing the column
     * @param column name of the column of which the existence is needed
     */
    static public void testFor(String tableName, String column){
      String query = new String();
      query = "select " + column + " from " + tableName;
      if (queriesToBeTested.get(query) == null) {
         queriesToBeTested.put(query, query);
      }
      
    }

    //---------------
    /**
     * Ensures that the queries contained in the hashmap of queries
     * to be tested are correct and the corresponding DB object (table, column) 
     * are present in the database. Exits the program if a query fails.
     *
     * @return true if all queries are successful
     */
    static public boolean checkForExistence(DbbSqlEngineImpl engine) {


      boolean result = false;
      // Declared outside the loop so the catch block can log the query that failed.
      String query = "";

      try {
         stdlog_.debug("\n*************************\n  STARTING SANITY CHECK\n*************************\n(query the database to check that the XML file doesn't\n contains any wrong or mispelled table/column name for\ntables and columns name)\n\n");


         // setNoExec("off") is reached only when every query succeeds; a failing query exits the
         // process first.
         engine.setNoExec("on");

         // HashMap iteration order is unspecified, so the order of the probes, and which failure
         // is reported, can vary.
         for (Iterator i = queriesToBeTested.values().iterator(); i.hasNext(); ) {
            query = (String) i.next();
            stdlog_.debug("[probing] " + query);
            engine.execSqlNoResulset(query);
         }
         // Must end with setNoExec("off") to restore the correct state of the 
         // query engine.
         engine.setNoExec("off");
         result = true;
      } catch(SQLException e){
         stdlog_.error("QUERY FAILED: " + query);
         result = false;
         e.printStackTrace();
         // The process exits here, so this method never returns false; it either returns true or
         // terminates.
         System.exit(-1);
      }

      stdlog_.debug("\n*************************\n SANITY CHECK SUCCESFULL\n*************************\n");

      // all ok
      return result;

    }


};
