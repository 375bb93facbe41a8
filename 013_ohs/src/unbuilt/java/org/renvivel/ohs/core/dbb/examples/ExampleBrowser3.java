/*
 * Opens a Swing window that browses a single database table through a DbbView whose engine talks
 * to the database directly over JDBC, logging in with the account name and password given as the
 * two command-line arguments. The constructor builds the engine first and passes it to the view.
 * It then installs three panels: checkboxes that choose result columns, text fields that restrict
 * rows, and arrow buttons that choose the sort order. The Ref column appears both as a selectable
 * column and as a row criterion.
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
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * DbbView example.
 * This version connects directly to the database using the provided
 * account username and password.
 *
 */
class ExampleBrowser3 extends JFrame {
      
      private static final String rcsid = "$Id: ExampleBrowser3.java,v 1.4 2005/11/04 10:55:29 asmith Exp $";

      private static Logger stdlog_ = Logger.getLogger(ExampleBrowser3.class);

      /**
       * Stays null if the session or engine cannot be created. The view receives it either way.
       */
      DbbSqlEngine sqle;

      DbbView view;

      DbbSqlTable table;

      String labName = "Name", labID = "UserID", labEmail = "E-mail",
            labRefAcr = "Ref";

      public ExampleBrowser3(String user_id, String user_password){
            /* Here I build the DbbSqlTable objects that form SQL table section;
             * Then I build the DbbSqlEngine object;
             * Finally I create new DbbPanel objects, where I display the
             * DbbWidget; finally I link the DbbPanel objects to the DbbView */
            table = new DbbSqlTable("opc70", "", "eso_users");

            // Order matters: the view needs the engine at construction, and each build method
            // installs its panel in the view.
            buildSqlEngine(user_id, user_password);
            view = new DbbView(sqle);
            buildColumns();
            buildRows();
            buildSort();
            getContentPane().add(view);
      }

      private void buildSqlEngine(String user_id, String user_password){
            try{
                  // The session bundles the JDBC URL, the database name and the credentials that
                  // the constructor received from main.
                  DbbSession session = new DbbSession(
                        "jdbc:sybase:Tds:dbhost.example:6789", "opc70",
                        user_id, user_password);
                  sqle = new DbbSqlEngineImpl(session, false);
                  DbbSqlChunk def = new DbbSqlChunk(table, "id", labID);
                  // Registers id, labelled labID, as a default column chunk. No join is added
                  // because only one table is used.
                  sqle.addDefaultColumnsChunk(def);
            }catch(Exception e){
                  // Failures, including a rejected login, are only logged, so the constructor
                  // carries on with sqle left as it was when the exception was thrown.
                  stdlog_.warn("", e);
            }
      }

      private void buildColumns(){
            // Built with 3 where the other panels use 1. Each checkbox is added through the
            // two-int addWidget overload, with the pairs (0,0), (1,1) and (2,2).
            DbbPanel panel = new DbbPanel("Selected Columns", 3);
            try{
                  DbbSqlOperator op = new DbbSqlOperator("=");
                  DbbSqlChunk c = new DbbSqlChunk(table, "surname_dl", labName, op);
                  DbbCheckBox w = new DbbCheckBox(labName, c);
                  panel.addWidget(w, 0, 0);
                  c = new DbbSqlChunk(table, "email", labEmail, op);
                  w = new DbbCheckBox(labEmail, c);
                  panel.addWidget(w, 1, 1);
                  c = new DbbSqlChunk(table, "referee_acronym", labRefAcr, op);
                  w = new DbbCheckBox(labRefAcr, c);
                  panel.addWidget(w, 2, 2);
            }catch(Exception e){
                  stdlog_.warn("", e);
            }
            view.setColumnsPanel(panel, "West");
      }

      private void buildRows(){
            DbbPanel panel = new DbbPanel("Selection Criteria", 1);
            try{
                  // One LIKE operator is shared by both row criteria, so both text fields match
                  // their columns with LIKE.
                  DbbSqlOperator op = new DbbSqlOperator("LIKE");
                  DbbSqlChunk c = new DbbSqlChunk(table, "surname_dl", labName, op);
                  DbbTextField w = new DbbTextField(labName, c);
                  panel.addWidget(w);
                  c = new DbbSqlChunk(table, "referee_acronym", labRefAcr, op);
                  w = new DbbTextField(labRefAcr, c);
                  panel.addWidget(w);
            }catch(Exception e){
                  stdlog_.warn("", e);
            }
            view.setWherePanel(panel, "West");
      }

      private void buildSort(){
            DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
            try{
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
            String msg = "Usage: ExampleBrowser3 db_login db_password";
            // Fewer than two arguments prints the usage text to standard error and exits with
            // status 1. Any arguments beyond the second are ignored.
            if(len < 2){
                  System.err.println(msg);
                  System.exit(1);
            }

            // args[0] is the login and args[1] the password, and both are passed straight on to
            // the session.
            ExampleBrowser3 dbb = new ExampleBrowser3(args[0], args[1]);
            dbb.setTitle("Example 3");
            WindowListener l = new WindowAdapter(){
                  public void windowClosing(WindowEvent e){
                        System.exit(0);
                  }
            };
            dbb.addWindowListener(l);
            dbb.pack();
            dbb.setVisible(true);
      }
      
}
