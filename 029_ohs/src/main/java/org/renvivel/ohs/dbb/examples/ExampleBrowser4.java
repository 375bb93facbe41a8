package org.renvivel.ohs.dbb.examples;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.xml.DbbFactory;

/**
 *  This example shows how to use XML files to build DbbSqlEngines and DbbViews;
 *  see the example4.xml file inside this directory.
 */
       
class ExampleBrowser4 extends JFrame {
  /**
   * This path is relative to the working directory, so the example must be started from the
   * project root.
   */
  private static final String path = "src/org/renvivel/ohs/dbb/examples/";

  // ----------------------------------------------------------
 
  public static void main(String[] args) {
    JFrame mw;      
    String cmdLineTxt = "Usage: ExampleBrowser4 db_login db_password";
    if (args.length < 2) {
      System.err.println (cmdLineTxt);
      System.exit (1);
    }

    mw = new JFrame("Example 4: XML");
    // The instance itself is never shown; it only fills the frame it is given.
    new ExampleBrowser4(mw, args[0], args[1]);

    mw.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    mw.pack();
    mw.setVisible(true);
  }

  // ----------------------------------------------------------

  public ExampleBrowser4 (JFrame frame, String login, String passwd) {
    DbbWidget wid;
    DbbFactory fac = DbbFactory.getInstance();
    String filename = path+"example4.xml";
    
    try {
      // A parse failure ends the process, because every call below depends on the parsed factory.
      fac.parseFile (filename);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    
    // We have the DbbView, so load it and put it in place
    
    DbbView view = fac.getDbbView();

    // Set the database account of the session

    DbbSession session = fac.getDbbSession();
    // The account is set after parsing and is not stored in the XML file.
    session.setAccount (login, passwd);
    
    frame.getContentPane().add (view);
    
    // loop thru all the widgets and color their labels
    
    for (Iterator i=fac.getWidgets(); i.hasNext(); ) {
      wid = (DbbWidget) i.next();
      wid.getLabel().setForeground(Color.blue);
    }
    
    // Get a specific widget, based on its id
    
    wid = fac.getWidget("chunk2");
    // The call fails with a null dereference if example4.xml defines no widget with the id
    // "chunk2".
    wid.getWidget().setBackground(Color.yellow);
  }

}
