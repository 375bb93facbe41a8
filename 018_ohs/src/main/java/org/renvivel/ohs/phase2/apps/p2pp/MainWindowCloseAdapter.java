package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseAdapter extends WindowAdapter  {

		// A back pointer is created to the main window 
		private final MainWindow window;
		
		
		MainWindowCloseAdapter(MainWindow w) {
			
			window  = w;
		}
		
		/**
		 * Closing the main window only disposes it; no confirmation is asked here.
		 */
		public void windowClosing(WindowEvent ev) {
			window.dispose();
		}
	}
