/*
 * Routes messages about downloading observing runs: info messages go to the main window's log, and
 * error messages appear in a modal error dialog.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import javax.swing.JOptionPane;

class ObsRunRefresherMessages implements Phase1Information.MessageListener {
									
	private final MainWindow.ObsRunRefresherAction refresherAction;
	
	ObsRunRefresherMessages ( MainWindow.ObsRunRefresherAction refresherAction) {	
		this.refresherAction = refresherAction;			
	}

	public void infoMessage(String m) {		
		MainWindow.stdlog_.info(m); 	
	}

	public void errorMessage(String m) {

		// A null parent gives the dialog a default frame, and the empty string puts a blank line
		// between the heading and the message.
		JOptionPane.showMessageDialog(null,
			
			new Object[] {		
				"Error downloading Observing Runs",
				"",
				m
			},
			
			"Download Error",
			JOptionPane.ERROR_MESSAGE
		); 					
	}	
}
