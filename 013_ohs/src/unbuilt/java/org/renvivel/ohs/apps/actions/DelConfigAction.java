package org.renvivel.ohs.apps.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
 * This class handles the deletion of desired configurations
 * from the clients configuration file from persistent storage. <br>
 *
 *  Note the deletion of a configuration is not useable until
 *  re-start of this client application.
 *
 */

 public class DelConfigAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbPanel rowPanel_;
    private DbbPanel colPanel_;
    private DbbPanel sortPanel_;
    private String menuRoot_;
    private String helperConfFile_;

    private static Category stdlog_ =
        Category.getInstance(DelConfigAction.class);

    /**
     *  Constructor note the following: <br>
     *     <ul> <li> The menu root is the base of the DbbWidgets entries
     *               in the menuFile. </li>
     *    <li> The config file passed is the help configFile. </li>
     *    </ul>
     * @parm parentFrame_ = client parent frame
     * @parm menuRoot_    = client menu root
     * @parm configFile   = helper config file i.e. client config
     * @parm title        = title name
     */
    public DelConfigAction( JFrame parentFrame_,
                            String menuRoot_,
                            String configFile,
                            String title) {
         super( parentFrame_, title );
         this.parentFrame_ = parentFrame_;
         // The root is stored with its trailing dot, so prefix tests do not match roots that only
         // share the leading text.
         this.menuRoot_ = menuRoot_+".";
         this.helperConfFile_ = configFile;
     }

    /*
    ** Pre Condition:  anEvent is the menu selected.
    ** Description:    Asks the user for a configuration name and,
    **                 after confirmation, removes it from the
    **                 config file.
    */
    public void actionPerformedImpl(ActionEvent anEvent) {

        //! Set the wait cursor
        Cursor oldCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //! Get the current selection and get its string rep.
        String menuDelete = getMenuViaDialog();

        // null means the dialog was cancelled. OK with an empty field gives "" and still reaches
        // the confirmation.
        if ( menuDelete != null  ) {

            // Delete only if user is almost positive
            if ( JOptionPane.showConfirmDialog(null,
                "Are you sure you want to delete the configuration " +
                "\""+menuDelete+ "\"" + " ?",
                "Confirm delete ",
                JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION ) {
                // Reached on "Yes", because JOptionPane.YES_OPTION and OK_OPTION are both 0.
                StringBuffer buff = parseConfigFile(menuDelete);
                // A null buffer (name not found) returns false, so the file is left untouched and
                // no success message is shown.
                if ( writeConfigFile(buff) ) {
                    JOptionPane.showMessageDialog(parentFrame_, "The configuration \""+
                                                menuDelete + "\""+
                                                " will be removed when you restart this application."
                                                );
                }
            }
        }

        //! Restore the original cursor
        parentFrame_.setCursor(oldCursor);

    }

    private boolean writeConfigFile(StringBuffer buff) {
          boolean didSave = true;
          try {
            if ( buff != null ) {
                // FileWriter truncates the file first, so whatever is in buff replaces the whole
                // file.
                PrintWriter pout = new PrintWriter( new FileWriter( helperConfFile_ ) );
                // buff already ends in "\n", so println adds one more blank line at the end on
                // every rewrite.
                pout.println( buff.toString() );
                pout.close();
            } else {
                didSave = false;
            }
        } catch(IOException io) {
            stdlog_.error("File \""+
                          helperConfFile_+"\" not writed",io);
            didSave = false;
        }
        return didSave;
    }

    /**
     *  Parses the user configuration file helperConfFile_ and
     *  returns the contents of it w/o the configuration cfgToRemove.
     *  @param cfgToRemove
     *  @return the remaining contents, or null if the configuration was not found
     */
    private StringBuffer parseConfigFile(String cfgToRemove) {
        String menuNodeToDelete = null;
        StringBuffer stuff_ = new StringBuffer();
        try {
            BufferedReader in = new BufferedReader(new FileReader(helperConfFile_));
            // With an empty name this becomes "\"\"", which matches any menu line whose value is
            // an empty quoted string.
            String delCfg = "\"" + cfgToRemove + "\"";
            String svae = "";
            String buff;
            while((buff = in.readLine()) != null) {
                if ( buff.endsWith(delCfg) && (buff.startsWith(menuRoot_)) ) {
                    StringTokenizer id_parse =
                        new StringTokenizer(buff.substring(menuRoot_.length()),".");
                        stdlog_.debug(" Menu line found: "+buff);
                        // This takes the node index, for example "3" from "3.NAME \"old\"".
                        menuNodeToDelete = id_parse.nextToken();
                        // The trailing dot keeps node "3" from also removing lines of node "30".
                        menuNodeToDelete = menuRoot_+menuNodeToDelete+".";
                }

                //! if null, we will call indexOf on a null pointer so
                //! we only call it if the variable is set
                if ( menuNodeToDelete == null || (menuNodeToDelete != null && !buff.startsWith( menuNodeToDelete) )  ) {
                    stuff_.append(buff);
                    stuff_.append("\n");
                }

            }
            in.close();
        } catch(IOException io) {
            stdlog_.error("File \""+
                          helperConfFile_+"\" not read",
                          io);
            return null;
        }
        /*2 If the menu delete is null, then  a difficult problem
            has occured. Report it and do not write a result. */
        if ( menuNodeToDelete == null ) {
            // The dialog is shown here, so the caller only has to check for null.
            JOptionPane.showMessageDialog(parentFrame_, "The configuration \""
                             +cfgToRemove
                             + "\" was not found in \""
                             + helperConfFile_
                             + "\" configuration file."
                             + "\n\nPlease re-enter the name of the configuration to delete.",
                                      "Delete failed",
                                      JOptionPane.WARNING_MESSAGE);
            stuff_ = null;
        }
        return stuff_;

    }

    /**
     *  The configuration to delete is chosen by the user
     *
     *  @return the entered configuration name, or null if cancelled
     */
    public String getMenuViaDialog() {
        final JTextComponent te = new JTextField();
        SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
                                                   "Enter details:\n",
                                                   "Enter Settings Name: ",
                                                new String[] {"Setting name:" },
                                                new Component[] {te});
        dialog.show();
        if ( dialog.getUserChoice () == JOptionPane.OK_OPTION ) {
            // This can be the empty string when OK is pressed with no text.
            return te.getText();
        } else {
            return null;
        }
    }
}
