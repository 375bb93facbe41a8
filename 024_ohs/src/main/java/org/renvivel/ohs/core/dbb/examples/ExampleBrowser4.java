package org.renvivel.ohs.core.dbb.examples;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.xml.DbbFactory;

/**
 * This class builds a browser for the <em>eso-users</em> table 
 * using DBB Factory.
 */
class ExampleBrowser4 extends JFrame {

  /**
   * Relative path, so the XML file is found only when running from the project root.
   */
  private static final String path = "src/org/renvivel/ohs/core/dbb/examples/";
  
  /**
   * Fills the given frame instead of this object, which is never shown itself.
   */
  public ExampleBrowser4(JFrame frame, String login, String password) {
    //
    // These lines put everything together from a XML file.
    //
    DbbFactory dbbFactory = DbbFactory.getInstance();
    
    String xmlFile = path+"dbbxmlbrowser.xml";
    try {
      dbbFactory.parse(xmlFile);
    } catch (Exception e) {
      e.printStackTrace();
      // Exits with status 1 if the XML cannot be parsed, because the view below depends on it.
      System.exit(1);
    }
    
    DbbView dbbView = dbbFactory.getDbbView();
    // The account is set after parsing, so the XML file need not hold any credentials.
    dbbFactory.getDbbSession().setAccount(login, password);
    frame.getContentPane().add(dbbView); 
    //
    // Change some colors to corroborate it is working.
    //
    Iterator it = dbbFactory.getWidgets();
    while (it.hasNext()) {
    	((DbbWidget)it.next()).getLabel().setForeground(Color.BLUE);
    }
    // "chunk2" must be a widget name defined in the XML file.
    dbbFactory.getWidget("chunk2")
                          .getWidget().setBackground(Color.YELLOW);
  }

  public static void main(String[] args) {
    //
    // You may create here the G.U.I.
    // Build the frame. Get user and passwd
    //
    int      narg  = args.length;
    String   usage = "Usage: ExampleBrowser4 db_login db_password";
    
    if (narg < 2) { 
      System.err.println(usage);
      System.exit(1);
    }
    // The frame shown is a plain JFrame; ExampleBrowser4 only fills it.
    JFrame frame = new JFrame("Example 4: XML");
    new ExampleBrowser4(frame, args[0], args[1]);
    
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    
    frame.pack();
    frame.setVisible(true);
  } // main
}
