package org.renvivel.ohs.apps.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * Saves the current row, column and sort panel layouts as a named menu entry, appending them to
 * the helper conf file and registering the name in the live OHSConfig tree.
 */
public class SaveConfigAction extends ActionSuperclass{
  
  private static Category stdlog_ = Category.getInstance(SaveConfigAction.class);

  //root node on the graphical menu - runs as string.
  private String menuRoot_;
  
  //a name used to access the menu name set on the resource file.
  private String menuNameKey_;
  
  //a name used to access the menu root key - the "folder key" that the menu.
  //should be placed in - set on the resource file.
  private String menuRootKey_;
  
  //the key value of the menu root key - ie if the RootKey is "man-root" and the 
  //menu item should appear as manRoot>father>son then the Key Value is "manRoot".
  private String menuRootKeyValue_;
  
  //the name of the helper conf file. This name is normally passed to this class
  //via the constructor.
  private String helperConfFile_;
  
  // all the frames and panels from which we will derive out configuration. All may be null
  private JFrame parentFrame_;
  private DbbPanel rowPanel_;
  private DbbPanel  colPanel_;
  private DbbPanel  sortPanel_;
  
  private boolean singleMenu_ = false;
  
  /**
   * The three panels may each be null and are then skipped; essoreMenu selects the one-field
   * dialog with no folder name.
   */
  public SaveConfigAction( 
    JFrame frame, 
    DbbPanel rowPanel, DbbPanel colPanel, DbbPanel sortPanel, 
    String menuRoot,
    String menuNameKey, String menuRootKey,
    String helperConfFile,
    String description,
    boolean essoreMenu)
  {
    super(frame, description);
    
    parentFrame_ = frame;
    rowPanel_ = rowPanel;
    colPanel_ = colPanel;
    sortPanel_ = sortPanel;
    
    menuRoot_ = menuRoot;
    menuNameKey_ = menuNameKey;
    menuRootKey_ = menuRootKey;
    helperConfFile_ = helperConfFile;
    singleMenu_=essoreMenu;
  }
  
  public void actionPerformedImpl(ActionEvent e) {
    
    String newMenuName = null;
    
    // Both dialogs reset menuRootKeyValue_ first, so a folder from an earlier save never leaks
    // into this one.
    if (!singleMenu_)
      newMenuName = getMenuViaDialog();
    else
      newMenuName = getSingleMenuViaDialog();
    
    //user pressed cancel
    if (newMenuName == null) return;
    
    // The null case already returned above, so only an empty name reaches this check.
    if ((newMenuName == null) || (newMenuName.length() == 0)) {
      JOptionPane.showMessageDialog( parentFrame_ , "Please enter a filename.");
      return;
    }
    
    OHSConfig config = OHSConfig.getInstance();
    
    //make an hourglass for the duration of the save settings process...
    
    Cursor currentCursor =  parentFrame_.getCursor();
    // Every path after this point reaches the cursor restore below, because the failures inside
    // the parse and write calls are caught there.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Returns null on a read error or a duplicate name; the user has already been told, so nothing
    // is saved.
    StringBuffer helperConf = parseConfigFile(newMenuName);
    
    //parse went ok
    if (helperConf != null) {
      //get the last configured node on the graphical menu
      int menuIndex = 0; // num of existing configs
      // Finds the first free index under menuRoot_; with entries 0, 1 and 2 present, the new one
      // becomes menuRoot_.3.
      while (config.getNode(menuRoot_ + "." + menuIndex) != null)
        menuIndex ++;
      
      String menuIndexStr = menuRoot_ + "." + menuIndex;
      
      // Registering the name in memory lets menuAlreadyIn reject the same name again in this
      // session, even though the menu shows it only after a restart.
      config.setValue(menuIndexStr + "." + menuNameKey_, newMenuName);
      
      //the new menu configuration to our buffer (that will be the 
      //client conf file for this app):
      
      helperConf.append("\n######### Next menu: " + newMenuName  + " ###\n" );
      
      // display menu name
      helperConf.append(menuIndexStr + "." + menuNameKey_ +" \"" + newMenuName + "\"\n");

      //append menu root key, only if is a filled string
      if ( (menuRootKeyValue_ != null) && (menuRootKeyValue_.length() > 0 ) )
      {
        helperConf.append(menuIndexStr +"."+menuRootKey_ +" \""+menuRootKeyValue_+ "\"\n");
      }
      
      if (rowPanel_ != null)
        appendWidgetConf(helperConf, menuIndexStr, rowPanel_, "rows");
      
      if (colPanel_ != null)
        appendWidgetConf(helperConf, menuIndexStr, colPanel_, "cols");
      
      if (sortPanel_ != null)
        appendWidgetConf(helperConf, menuIndexStr, sortPanel_, "sort");
      
      // The file is rewritten in full from the buffer, which holds the old contents plus the new
      // block.
      if (writeConfigFile(helperConf))
        JOptionPane.showMessageDialog( parentFrame_ , "The settings configuration \"" +  newMenuName + "\" " + "\n" + "will be available when you restart this application." );
      
    }
    
    //restore the cursor
    parentFrame_.setCursor(currentCursor);
  }
  
  //writeConfigFile
  private boolean writeConfigFile(StringBuffer helperConf) {
    // Only an IOException turns this false; a null buffer writes nothing and still reports
    // success.
    boolean rc = true;
    PrintWriter out = null;
    
    try {
      if (helperConf != null) {
        // FileWriter truncates the file, so a failure partway through can leave it shorter than
        // before.
        out = new PrintWriter(new FileWriter(helperConfFile_));
        out.println(helperConf.toString());
        out.close();
      }
      
    }
    catch ( IOException ioe ) {
      stdlog_.error("File \"" + helperConfFile_ +  "\" not writed" , ioe);
      rc = false;
    }
    
    return rc;
  }
  
  //appendWidgetConf
  private void appendWidgetConf(StringBuffer helperConf, String menuIndexStr, DbbPanel panel, String cfgType )
  {
    helperConf.append("##### " + cfgType +  " \n");
    
    DbbWidget[] widgets = panel.getAllWidgets();
    DbbWidget[] activeWidgets = panel.getActiveWidgets() ;
    int ord = 0;
    for (int i = 0; i < activeWidgets.length ; i++) {
      
      String name = activeWidgets[i].getLabel().getText();
      
      String value = activeWidgets[i].get();
      
      helperConf.append(menuIndexStr + "." + cfgType+ "." + i  + ".name \"" + name + "\"\n");
      helperConf.append(menuIndexStr + "." + cfgType+ "." + i  + ".value \"" + value + "\"\n");
      helperConf.append(menuIndexStr + "." + cfgType+ "." + i  + ".order \"" + i + "\"\n");
    }
    
    //append the inactive widgets after the active ones, checking each name against the active list
    ord = activeWidgets.length;
    // An inactive widget is matched by label text, so two widgets that share a label count as one
    // active widget.
    for (int i = 0; i < widgets.length; i++) {
      
      String name = widgets[i].getLabel().getText();
      boolean found = false;
      
      for (int j = 0; j < activeWidgets.length; j++)
        if (activeWidgets[j].getLabel().getText().equals(name)) {
          found = true;
        }
      
      if (!found) {
        String value = widgets[i].get();
        
        helperConf.append(menuIndexStr + "." + cfgType+ "." +   + ord  + ".name \"" + name + "\"\n");
        helperConf.append(menuIndexStr + "." + cfgType+ "." +  + ord  + ".value \"" + value + "\"\n");
        helperConf.append(menuIndexStr + "." + cfgType+ "." +  + ord  + ".order \"" + ord + "\"\n");
        
        ++ord;
      }
    }
  }
  
  /**
   * Reads the whole helper file into a buffer so the new entry can be appended and the file
   * written back in full.
   */
  private StringBuffer parseConfigFile(String name) {
    StringBuffer helperConf =  new StringBuffer();
    
    try {
      BufferedReader in = new BufferedReader(new FileReader(helperConfFile_));
      //
      // Read the whole file
      //
      String str;
      while( (str = in.readLine()) != null)
      {
        helperConf.append(str);
        helperConf.append("\n");
      }
      in.close();
      
      // This call only fetches the singleton; its result is unused.
      OHSConfig.getInstance();
      
      // Checking happens after the read, so a duplicate name also discards the buffer that was
      // read.
      if (menuAlreadyIn(name)) {
        JOptionPane.showMessageDialog( parentFrame_, 
        "A settings configuration name must be unique: \n" + " \"" + name + "\" is already saved in current session or present in the Options menu"); ;
        helperConf = null;
      }
      
    }
    catch ( IOException ioe ) {
      helperConf = null;
      String msg = "File \"" + helperConfFile_ +  "\" not read ";
      stdlog_.error(msg , ioe);
      JOptionPane.showMessageDialog( parentFrame_,  msg + ioe.getMessage(),
      "Warning", JOptionPane.WARNING_MESSAGE);
    }
    catch (NullPointerException npe) {
      helperConf = null;
      String msg = "File \"" + helperConfFile_ +  "\" was not found.";
      stdlog_.error(msg , npe);
      JOptionPane.showMessageDialog( parentFrame_, msg + "\n\n " +
        "The following error was detected: " + "\n" + npe.getMessage(),
      "Warning", JOptionPane.WARNING_MESSAGE);
    }
    
    return helperConf;
  }
  
  //menuAlreadyIn
  protected boolean menuAlreadyIn(String menuName)
  {
    boolean rc = false;
    
    //search over the menu keys:
    OHSConfig config = OHSConfig.getInstance();
    // A missing menuRoot_ node means nothing is saved yet; children without a menuNameKey_ child
    // are skipped.
    GTreeNode root = config.getNode(menuRoot_);
    if (root == null) return rc;
    
    for ( Enumeration e = root.getChildren(); e.hasMoreElements();) {
      GTreeNode node = (GTreeNode) e.nextElement();
      GTreeNode name  = node.getChild(menuNameKey_);
      if (name != null && menuName.equals(name.getValue())) {
        rc = true;
        break;
      }
    }
    return rc;
  }
  
  public String getSingleMenuViaDialog()
  {
    //menu root key
    menuRootKeyValue_ = null;
    
    JTextField settingsName = new JTextField();
    JTextField settingsFolder = new JTextField();
    
    SimpleInputDialog dlg =
      new SimpleInputDialog( parentFrame_, "Save Settings", "Enter details:\n",
      new String[] {"Settings Name:"},
      new Component[] { settingsName });
    dlg.show();
    
    // 0 means the user confirmed the dialog
    if( dlg.getUserChoice() == 0 ) {
      return settingsName.getText();
    }
    
    return null;
  }
  
  public String getMenuViaDialog()
  {
    //menu root key
    menuRootKeyValue_ = null;
    
    JTextField settingsName = new JTextField();
    JTextField settingsFolder = new JTextField();
    
    SimpleInputDialog dlg =
      new SimpleInputDialog( parentFrame_, "Save Settings", "Enter details:\n",
      new String[] {"Folder Name <optional>:", "Settings Name:"},
      new Component[] { settingsFolder, settingsName });
    dlg.show();
    
    // 0 means the user confirmed the dialog
    if( dlg.getUserChoice() == 0 ) {
      // May be empty; an empty folder is left out of the saved entry.
      menuRootKeyValue_ = settingsFolder.getText();
      return settingsName.getText();
    }
    return null;
  }
}
