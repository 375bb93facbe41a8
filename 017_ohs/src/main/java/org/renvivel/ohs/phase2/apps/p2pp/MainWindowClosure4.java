/*
 * Reports observing-run download messages: info text goes to the shared standard log, while error
 * text opens a modal error dialog.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import javax.swing.JOptionPane;

class MainWindowClosure4 implements Phase1Information.MessageListener {
   private final MainWindow.ObsRunRefresherAction obsRunRefresherAction;
   
   MainWindowClosure4(MainWindow.ObsRunRefresherAction obsRunRefresherAction) {
       this.obsRunRefresherAction = obsRunRefresherAction;
   }

   /*
    * (non-Javadoc)
    * 
    * @see Phase1Information.MessageListener#infoMessage(java.lang.String)
    */
   public void infoMessage(String s) {
        MainWindow.stdlog_.info(s);
    }

    /*
     * (non-Javadoc)
     * 
     * @see Phase1Information.MessageListener#errorMessage(java.lang.String)
     */
    public void errorMessage(String s) {
        // With a null parent the dialog is centred on screen, and each array entry is shown on its
        // own line, so the empty string leaves a gap before the error text.
        JOptionPane.showMessageDialog(null, new Object[] { "Error downloading Observing Runs", "", s,
                "Please contact ESO User Support Group." }, "Download Error", JOptionPane.ERROR_MESSAGE);
    }
}
