package org.renvivel.ohs.apps.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * This class sets the supplied set of configuration parameters as
 * the 'default', and re-saves the configuration. Note the the new
 * default configuration is only seen upon application restart.
 *
 */

 public class DefaultConfigAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbPanel rowPanel_;
    private DbbPanel colPanel_;
    private DbbPanel sortPanel_;
    private String menuDelRoot_;
    private String menuRoot_;
    private String menuNameKey_;
    private String menuRootKey_;
    private String menuRootKeyValue_; // not used yet.
    private String helperConfFile_;
    private final String DEFAULT = "default";

    /** save action */
    protected SaveConfigAction saveAction;

    private static Category stdlog_ =
        Category.getInstance(DefaultConfigAction.class);

    /**
     *  Constructor note the following: <br>
     *     <ul> <li> The menu root is the base of the DbbWidgets entries
     *               in the menuFile. </li>
     *          <li> The menu NAME key is a key in the menu file beloning to this
     *               menu that is a name key. For example,
     *               PIANO.Menu.myMenu.NAME is a name key
     *               <code> menuRoot = PIANO.Menu, menuKey=NAME </code>
     *          </li>
     *          <li> The menu ROOT key is a key in the menu file belonging to this
     *               menu that has a additional settings (root dir).
     *               PIANO.Menu.myMenu.FOLDERS <br>
     *               <code> menuRoot = PIANO.Menu,
     *                     menuRootKey=FOLDERS
     *                     menuRootDir = ../.. (must be relative,
     *             use ENV variable to make absolute path for user)
     *          </li>
     *    <li> The config file passed is the help configFile. </li>
     *    </ul>
     * @parm parentFrame_ = client parent frame
     * @parm menuRoot_    = client menu root
     * @parm menuNameKey_ = client menu name key
     * @parm menuRootKey_ = client menu name root
     * @parm helperConfFile_ = helper config file i.e. client config
     * @parm rowPanel_    = which row panel
     * @parm colPanel_    = which col panel
     * @parm sortPanel    = which sort panel
     * @parm title        = title name
     */
    public DefaultConfigAction( JFrame parentFrame_,
                                String menuRoot_,
                                String menuNameKey_,
                                String menuRootKey_,
                                String helperConfFile_,
                                DbbPanel rowPanel_,
                                DbbPanel colPanel_,
                                DbbPanel sortPanel,
                                String title) {
         super( parentFrame_, title );
         this.parentFrame_ = parentFrame_;
         // The trailing dot is needed for prefix matching. Without it, the root "PIANO.Menu" would
         // also match lines of a sibling root such as "PIANO.MenuX".
         menuDelRoot_ = menuRoot_+".";
         this.menuRoot_      = menuRoot_;
         this.helperConfFile_ = helperConfFile_;
         this.rowPanel_      = rowPanel_;
         this.colPanel_      = colPanel_;
         this.sortPanel_     = sortPanel;
         this.menuNameKey_   = menuNameKey_;
         this.menuRootKey_   = menuRootKey_;
     }

    /*
    ** Pre Condition:  anEvent is the menu selected.
    ** Description:    Replaces the 'default' configuration
    **                 with the current settings.
    */
    public void actionPerformedImpl(ActionEvent anEvent) {

        // Assigned but never read in this method.
        Object selectedKey = null;
        String status = null;

        //! Create a save action to service.
        saveAction = new SaveConfigAction( parentFrame_,
                                           null,
                                           colPanel_,
                                           sortPanel_,
                                           this.menuRoot_,
                                           this.menuNameKey_,
                                           this.menuRootKey_,
                                           this.helperConfFile_,
                                           "Save Settings", true );

        //! Delete the 'default' section
        doDelete();

        //! Now save the new 'default' section
        status = doSave();
        // Only the save result picks the message. The string returned by doDelete is discarded, so
        // a failed delete still ends in the restart warning if the save succeeds.
        if (status !=  null)
            JOptionPane.showMessageDialog(parentFrame_, status, "Restart Application",
                        JOptionPane.WARNING_MESSAGE);
        else
            JOptionPane.showMessageDialog(parentFrame_, 
            "Problem writing to config file\n  configuration was not saved.", "Not Saved",
                        JOptionPane.WARNING_MESSAGE);

    }

    /**
     *  Method will attempt to remove the 'default' menu from the
     *  config file.
     *
     *  @return the success message, or null if nothing was written.
     */
    private String doDelete() {

        //! Set the wait cursor
        Cursor oldCursor = parentFrame_.getCursor();
        // The wait cursor stays on while the file is read and rewritten, and is put back just
        // before returning.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //! Get the current selection and get its string rep.
        String menuSelec = DEFAULT;
        String successMsg = null;

        // This is null when no line under the menu root ends with "\"default\"". What gets written
        // then is up to SaveConfigAction.writeConfigFile.
        StringBuffer buff = parseDeleteConfigFile(menuSelec);
        if ( saveAction.writeConfigFile(buff) )
            successMsg = "This application must be restarted for a proper reset of the default configuration.";

        //! Restore the original cursor
        parentFrame_.setCursor(oldCursor);

        // doDelete runs before doSave, and doSave re-reads the file. So the save starts from the
        // content with the old default section already removed.
        return successMsg;

    }

    /**
     *  Method will attempt to write the current menu to file as the
     *  'default' menu.
     *
     *  @return the success message, or null if nothing was written.
     */
    private String doSave() {

        //! Get the current selection and get its string rep.
        String menuSelec = DEFAULT;
        String successMsg = null;

        // The new menu index is found in this in-memory configuration, not in the file just
        // re-read. A section deleted from the file can still occupy an index here.
        OHSConfig config = OHSConfig.getInstance();

        Cursor oldCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //! Write all the components to the config file.
        StringBuffer buff = parseConfigFile(menuSelec);
        if ( buff != null ) {
            //! Now append the current menu to the old menu list

            int count = 0;
            //! get the end ( end amoung the node branch of config file)
            while ( config.getNode( menuRoot_+"."+count ) != null) {
                // This finds the first free index. If PIANO.Menu.0 and PIANO.Menu.1 exist, count
                // ends at 2 and the new base is PIANO.Menu.2.
                count++;
            }

            //! Create the new menu's base key
            String m = menuRoot_+"."+count;
            // This updates the in-memory configuration as well, so the new node is counted by any
            // later search for a free index.
            config.setValue( m+"."+menuNameKey_, menuSelec );

            //! Append this information to the end of client config file.
            StringBuffer buff2 = buff;
            buff2.append("\n" +
                         "######### Next menu: "+menuSelec +" ###\n");
            // The entry is written as key, space, then the quoted value, for example
            // PIANO.Menu.2.NAME "default". This is the form parseDeleteConfigFile looks for with
            // endsWith.
            buff2.append( m+"."+menuNameKey_+" \""+menuSelec+"\"\n");

            // If there are other parameters, note that this is a problem
            // since the default will get some parameters by accident
            if ( menuRootKeyValue_ != null && menuRootKeyValue_.length() > 0 )
                buff2.append( m+"."+menuRootKey_+" \""+menuRootKeyValue_+"\"\n");

            // Write the rest of the config.
            if ( rowPanel_ != null )
                saveAction.appendWidgetConf( buff2, m, rowPanel_, "rows");
            // A null panel is skipped, and its section simply does not appear in the saved menu.
            if ( colPanel_ != null )
                saveAction.appendWidgetConf( buff2, m, colPanel_, "cols");
            if ( sortPanel_ != null )
                saveAction.appendWidgetConf( buff2, m, sortPanel_, "sort");

            // successMsg stays null when writing fails, and the caller then shows "Not Saved".
            if ( saveAction.writeConfigFile(buff2) )
                successMsg = "This application must be restarted for a proper reset of the default configuration.";
        }

        //! Restore the original cursor
        parentFrame_.setCursor(oldCursor);

        return successMsg;

    }

    /**
     *  Reads the whole helper config file.
     *  @param menuSelec
     *  @return the file contents, or null if it could not be read
     */
    private StringBuffer parseConfigFile(String menuSelec) {
        StringBuffer stuff_ = new StringBuffer();
        try {
            // A null file name makes FileReader throw NullPointerException, which the second catch
            // reports as "not found".
            BufferedReader in = new BufferedReader(new FileReader(helperConfFile_));
            String buff;
            while((buff = in.readLine()) != null) {
                // Each line is stored with a single "\n", so any other line ending is normalised
                // and a last line without one gains it.
                stuff_.append(buff);
                stuff_.append("\n");
            }
            in.close();
            return stuff_;
        } catch(IOException io) {
            // A failed read returns null, so doSave appends nothing and writes nothing.
            stuff_ = null;
            String msg = "File \""+helperConfFile_+"\" not read ";
            stdlog_.error(msg, io);
            JOptionPane.showMessageDialog(parentFrame_, msg+io.getMessage(),
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        } catch(NullPointerException np) {
            stuff_ = null;
            String msg = "File \""+helperConfFile_+"\" was not found.";
            stdlog_.error(msg, np);
            JOptionPane.showMessageDialog(parentFrame_, msg
                                          + "\n\n The following error was detected: \n"
                                          + np.getMessage(),
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        }
        return stuff_;
    }

    /**
     *  note menu to delete is the selection the user chose
     *  @param menuDelete
     *  @return the file contents without the menu, or null if the menu was not found
     */
    private StringBuffer parseDeleteConfigFile(String menuDelete) {
        String menuNodeToDelete = null;
        StringBuffer stuff_ = new StringBuffer();
        try {
            BufferedReader in = new BufferedReader(new FileReader(helperConfFile_));
            String menuDeleteNode = "\"" + menuDelete + "\"";
            String svae = "";
            String buff;
            while((buff = in.readLine()) != null) {
                // A line marks the section to drop when it starts with the menu root and ends with
                // the quoted name. For example PIANO.Menu.3.NAME "default" matches, but
                // PIANO.Menu.3.NAME "defaults" does not.
                if ( buff.endsWith(menuDeleteNode) && (buff.startsWith(menuDelRoot_)) ) {
                    StringTokenizer id_parse =
                        new StringTokenizer(buff.substring(menuDelRoot_.length()),".");

                        stdlog_.debug(" Menu line found: "+buff);
                        // NOTE: we cannot use pos2 since one node may use a
                        //       portion of the name of the other
                        menuNodeToDelete = id_parse.nextToken();
                        // The node prefix keeps its trailing dot, so "PIANO.Menu.3." does not also
                        // drop the lines of "PIANO.Menu.30.".
                        menuNodeToDelete = menuDelRoot_+menuNodeToDelete+".";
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
            // A read failure is only logged here. The result depends solely on whether a matching
            // line was seen before the failure.
            stdlog_.error("File \""+
                          helperConfFile_+"\" not read",
                          io);
        }
        /*2 If the menu delete is null, then  a difficult problem
            has occured. Do not write a result. */
        if ( menuNodeToDelete == null ) {
            // null tells the caller that no 'default' section exists.
            stuff_ = null;
        }
        return stuff_;

    }


}
