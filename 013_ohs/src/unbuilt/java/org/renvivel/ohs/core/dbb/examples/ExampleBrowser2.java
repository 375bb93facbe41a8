/*
 * Opens a Swing window that browses two database tables through a DbbView whose query engine is
 * reached over RMI at the address given as the first command-line argument. main stores that
 * address in a static field before it builds the frame, because the constructor reads the field
 * when it creates the engine. The constructor then hands the engine to the view and fills three
 * panels: checkboxes that choose result columns, a text field and a selection list that restrict
 * rows, and arrow buttons that choose the sort order. The two tables are joined by matching id in
 * the first with user_id in the second.
 */
package org.renvivel.ohs.core.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * DbbView example;
 * this example connects to a remote RMI server and needs an url.
 * 
 */
class ExampleBrowser2 extends JFrame {
      
      private static final String rcsid = "$Id: ExampleBrowser2.java,v 1.3 2004/04/08 12:09:51 jdoe Exp $";

      private static Logger stdlog_ = Logger.getLogger(ExampleBrowser2.class);
      
      /**
       * Empty until main copies args[0] into it. It must be set before the constructor runs, since
       * buildSqlEngine connects with whatever value it holds at that moment.
       */
      public static String RMI_SERVER_URL = "";

      /**
       * Left null if the DbbLocalEngine constructor throws, and the view is still created with it.
       */
      DbbSqlEngine sqle;

      DbbView view;

      DbbSqlTable table;

      DbbSqlTable table2;

      String labName = "Name", labID = "UserID", labEmail = "E-mail";

      public ExampleBrowser2(){
            /* Here I build the DbbSqlTable objects that form SQL table section;
             * Then I build the DbbSqlEngine object;
             * Finally I create new DbbPanel objects, where I display the
             * DbbWidget; finally I link the DbbPanel objects to the DbbView */
            table = new DbbSqlTable("opc70", "", "eso_users");
            table2 = new DbbSqlTable("opc70", "", "user_affiliations");

            // The engine must exist before the view is built around it, and the view must exist
            // before the three build methods install their panels in it through the view's
            // setters.
            buildSqlEngine();
            view = new DbbView(sqle);
            buildColumns();
            buildRows();
            buildSort();
            getContentPane().add(view);
      }

      private void buildSqlEngine(){
            try{
                  stdlog_.debug("DEBUG: Connecting the server via RMI: < " + RMI_SERVER_URL + " >");
                  sqle = new DbbLocalEngine(RMI_SERVER_URL);
                  // Registers the id column of the first table, labelled labID, as a default
                  // column chunk on the engine.
                  DbbSqlChunk def = new DbbSqlChunk(table, "id", labID);
                  sqle.addDefaultColumnsChunk(def);
                  // Join condition between table.id and table2.user_id. The country criterion in
                  // buildRows targets table2 and relies on this link to relate to rows of the
                  // first table.
                  sqle.addJoinCondition(table, "id", table2, "user_id");
                  stdlog_.debug("DEBUG: Server connected: < " + RMI_SERVER_URL + " >");
            }catch(Exception e){
                  // Any failure, including a failed connection, is only logged. sqle keeps
                  // whatever it held when the exception was thrown, which is null if the engine
                  // constructor itself threw.
                  stdlog_.warn("", e);
            }
      }

      private void buildColumns(){
            DbbPanel panel = new DbbPanel("Selected Columns", 1);
            // All three build methods follow one pattern: if building a widget throws, the
            // exception is logged and the panel is still installed with the widgets added before
            // the failure.
            try{
                  // One '=' operator object is shared by both column chunks.
                  DbbSqlOperator op = new DbbSqlOperator("=");
                  DbbSqlChunk c = new DbbSqlChunk(table, "surname_dl", labName, op);
                  DbbCheckBox w = new DbbCheckBox(labName, c);
                  panel.addWidget(w);
                  c = new DbbSqlChunk(table, "email", labEmail, op);
                  w = new DbbCheckBox(labEmail, c);
                  panel.addWidget(w);
            }catch(Exception e){
                  stdlog_.warn("", e);
            }
            view.setColumnsPanel(panel, "West");
      }

      private void buildRows(){
            DbbPanel panel = new DbbPanel("Selection Criteria", 1);
            try{
                  DbbSqlOperator op = new DbbSqlOperator("LIKE");
                  DbbSqlOperator op2 = new DbbSqlOperator("in");
                  DbbSqlChunk c = new DbbSqlChunk(table, "surname_dl", labName, op);
                  DbbTextField w = new DbbTextField(labName, c);
                  panel.addWidget(w);
                  // This chunk points at table2 with the 'in' operator and feeds a selection list
                  // that offers only the fixed values below.
                  c = new DbbSqlChunk(table2, "country_code", "Country", op2);
                  String[] affiliationValues = {"B", "CH", "D", "DK", "F", "I",
                        "P", "S", "ESO", "ESA", "RCH", "UK", "USA", "OTHER"};
                  DbbSelectionList country = new DbbSelectionList("Country", c,
                        affiliationValues);
                  panel.addWidget(country);
            }catch(Exception e){
                  stdlog_.warn("", e);
            }
            view.setWherePanel(panel, "North");
      }

      private void buildSort(){
            DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
            try{
                  // Sort chunks are built without an operator, unlike the column and criteria
                  // chunks.
                  DbbSqlChunk c = new DbbSqlChunk(table, "id", labID);
                  DbbWidget w = new DbbArrowButton(labID, c);
                  panel.addWidget(w);
                  c = new DbbSqlChunk(table, "surname_dl", labName);
                  w = new DbbArrowButton(labName, c);
                  panel.addWidget(w);
            }catch(Exception e){
                  stdlog_.warn("", e);
            }
            view.setSortPanel(panel, "West");
      }

      public static void main(String[] args){

            /* 
             * Parse the arguments
             */

            int len = args.length;
            String msg = "Usage: ExampleBrowser2 rmi_server_url";
            msg += "\n" + " - Example: ExampleBrowser2 //rmi-host.example/DBB";
            // With no argument, the usage text goes only to the debug log and the process exits
            // with status 1. Any arguments beyond the first are ignored.
            if(len < 1){
                  stdlog_.debug(msg);
                  System.exit(1);
            }

            RMI_SERVER_URL = args[0];

            ExampleBrowser2 dbb = new ExampleBrowser2();
            dbb.setTitle("Example 2 - Remote Connection");
            // Closing the window ends the process with status 0.
            WindowListener l = new WindowAdapter(){
                  public void windowClosing(WindowEvent e){
                        System.exit(0);
                  }
            };
            dbb.addWindowListener(l);
            // pack sizes the frame to the view's preferred size before it is shown.
            dbb.pack();
            dbb.setVisible(true);
      }
}
