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

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
 * User Defined Configuration Action.
 *
 */

public class DelConfigAction extends ActionSuperclass
{

  private JFrame parentFrame_;

  private DbbPanel rowPanel_;
  private DbbPanel colPanel_;
  private DbbPanel sortPanel_;

  private String menuRoot_;
  private String helperConfFile_;



  private static Category stdlog_ = Category.getInstance(DelConfigAction.class);

  /**
   * Constructor
   */
  public DelConfigAction(JFrame parentFrame,
                         String menuRootName,
                         String helperConfFile,
                         String actionText)
  {
    super(parentFrame,actionText);

    parentFrame_ = parentFrame;
    // The trailing dot makes prefix tests match only keys under this root, not longer root names.
    menuRoot_    = menuRootName+".";
    helperConfFile_ = helperConfFile;
  }

  /**
   * Asks the user for a configuration name and removes that configuration
   * from the helper configuration file.
   */
  public void actionPerformedImpl(ActionEvent evt)
  {
    Cursor prevCur = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // The wait cursor stays on through both dialogs, and is restored below on every path.
    String name = getMenuViaDialog();
    if( name != null )
    {
      int state = JOptionPane.showConfirmDialog(
              null,
              "Are you sure you want to delete the configuration \"" +
                            name + "\" ?",
                            "Confirm delete ",
                            JOptionPane.YES_NO_OPTION);

      // 0 is YES_OPTION. No, or closing the dialog, leaves the file untouched.
      if( state == 0 ) // yes, delete it
      {
        StringBuffer sb = parseConfigFile(name);
        // A null buffer, meaning the name was not found, makes the write return false, so no
        // success message appears.
        if( writeConfigFile(sb) )
        {
          JOptionPane.showMessageDialog(parentFrame_,
                  "The configuration \"" + name +
                  "\" will be removed when you restart this application.");
        }
      }
    }
    parentFrame_.setCursor(prevCur);

  }

  /**
   * Writes data to disk.
   */
  private boolean writeConfigFile(StringBuffer sb)
  {
    boolean val=true;

    try
    {
      if( sb != null ) {
        PrintWriter pw = new PrintWriter(new FileWriter(helperConfFile_));
        pw.println(sb.toString());
        pw.close();
      }
      else
        val = false;
    }
    catch (IOException iOEx)
    {
      stdlog_.error("File \""+helperConfFile_+"\" not writed", iOEx);
      val = false;
    }
    return val;
  }

  /**
   * Reads a config file, finds the conf and translates it into a StringBuffer
   *
   * @return null if no menu found to delete
   */
  private StringBuffer parseConfigFile(String configName)
  {
    // Start with the menuRoot_ (i.e. "menu") and then we will later append
    // a number and a "." to line up with the menu_8. for instance of which we
    // are to delete.
    String menu = null;
    StringBuffer sb = new StringBuffer();

    try
    {
      BufferedReader in = new BufferedReader( new FileReader(helperConfFile_));
      String line;
      // Matching on the quoted name means "abc" does not match a line ending in "xabc".
      String sMenuName = "\"" + configName +"\"";
      String sMenuRootKeyValue = "";

      while ((line = in.readLine()) != null)
      {
        // If the line we have just read is the name line of the menu to delete
        if( line.endsWith(sMenuName) && line.startsWith(menuRoot_) )
        {
          // this is a menu line, so we only want the prefix  menu_xx
          StringTokenizer st = new StringTokenizer(line.substring(menuRoot_.length()),".");
          // The first token after the root is the menu number; all lines
          // starting with the root, that number and a "." belong to this menu.
          stdlog_.debug(" Menu line found: " + line);
          String menuName = st.nextToken(); // the menu number
          // For line menu.7.name "abc", the prefix becomes "menu.7.", and every later line under
          // it is dropped, including the name line itself.
          menu = menuRoot_+menuName+".";
        }

        if( menu ==null || !line.startsWith(menu) )
        {
           // Write out all the lines
           sb.append(line);
           sb.append("\n");
        }
      }
      in.close();
    }
    catch (IOException egg)
    {
      stdlog_.error("File \"" + helperConfFile_ + "\" not read", egg);
      return null;
    }

    if( menu == null )
    {
      JOptionPane.showMessageDialog(parentFrame_,
                                    "Menu \"" + configName + "\" not found in \"" +
                                    helperConfFile_ + "\" configuration file");
      sb = null;
    }
    return sb;
  }

  /**
   * Utility routine to get a Menu Name string from the user using Dialog Box.
   * Show the input dialog where user specifies the menu name.
   *
   * @return null if the dialog was cancelled.
   */
  public String getMenuViaDialog()
  {
    String name = null;
    JTextField menuName = new JTextField();
    SimpleInputDialog inDialog = new SimpleInputDialog(parentFrame_,
        "Enter details:\n",
        "Enter Settings Name: ",
        new String[]
        {
        "Setting name:"},
        new Component[]
        {
        menuName});
    inDialog.show();
    int retCode = inDialog.getUserChoice();
    if (retCode == JOptionPane.OK_OPTION)
    {
      // Returns the text as typed, possibly empty. Null only when the user did not choose OK.
      name = menuName.getText();
    }
    return name;
  }

}
