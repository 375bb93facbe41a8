package org.renvivel.ohs.dbb.examples;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.xml.DbbFactory;
import org.jdom.JDOMException;

/**
 * This program shows you how you can define a simple, abbreviated DBB Browser
 * with DBB XML configuration.
 * 
 * Usage: DbbXmlBrowser db_login db_password
 */
class DbbXmlBrowser extends JFrame {
	private static final String path = "src/org/renvivel/ohs/dbb/examples/";

	// Constructor.

	public DbbXmlBrowser(JFrame frame, String login, String password) {
		DbbFactory f = DbbFactory.getInstance();

		try {
			java.net.URL configFile;

			configFile = null;
			// The factory reads the literal path given here, relative to the working directory;
			// the path field and configFile are not used. A parse or read failure is only printed,
			// and the later calls then run on whatever state the factory holds.
			f.fireSAXEvents( "src/org/renvivel/ohs/dbb/examples/dbbxmlbrowser.xml", f );
		} catch(JDOMException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		DbbView view = f.getDbbView();

		// The account is set after the view is obtained and before the view is shown.
		f.getDbbSession().setAccount(login, password);

		frame.getContentPane().add(view);

		// change attributes

		Iterator i = f.getWidgets();
		DbbWidget w;

		while(i.hasNext()) {
			w = (DbbWidget)i.next();
			w.getLabel().setForeground(Color.blue);
		}
		// change the color of chunk2 (as example)
		w = f.getWidget("chunk2");
		w.getWidget().setBackground(Color.yellow);
	}

	// Main program

	public static void main(String [] args) {

		int nArgs = args.length;
		String usage = "Usage: ExampleBrowser4 db_login db_password";

		if(nArgs < 2) {
			System.err.println(usage);
			System.exit(1);
		}
		JFrame frame = new JFrame("Example 4: XML");

		// The constructor adds the view to the frame passed in; the DbbXmlBrowser frame itself is
		// never shown.
		new DbbXmlBrowser(frame, args[0], args[1]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

}
