package org.renvivel.ohs.apps.actions;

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

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * User Defined Configuration Action.
 *
 */

public class DefaultConfigAction extends ActionSuperclass
{

  private JFrame parentFrame_;

  private DbbPanel rowPanel_;
  private DbbPanel colPanel_;
  private DbbPanel sortPanel_;

  private String menuDelRoot_;
  private String menuRoot_;
  private String menuNameKey_;
  private String menuRootKey_;
  private String menuRootKeyValue_;
  private String helperConfFile_;

  // Name of the configuration saved by this action
  private final String DEFAULT = "default";
  // Set once the restart message has been shown
  private boolean msgSent_ = false;


  private static Category stdlog_ = Category.getInstance(DefaultConfigAction.class);

  /**
   * Constructor
   */
  public DefaultConfigAction(JFrame parentFrame,
                             String menuRootName,
                             String menuNameKey,
                             String menuRootKey,
                             String helperConfFile,
                             DbbPanel rowPanel, DbbPanel colPanel, DbbPanel sortPanel,
                             String actionText)
  {
    super(parentFrame,actionText);

    parentFrame_ = parentFrame;
    menuDelRoot_ = menuRootName + ".";
    menuRoot_    = menuRootName;
    helperConfFile_ = helperConfFile;

    rowPanel_ = rowPanel;
    colPanel_ = colPanel;
    sortPanel_ = sortPanel;

    menuNameKey_ = menuNameKey;
    menuRootKey_ = menuRootKey;
  }

  /**
   * Replaces the default configuration in the helper configuration file
   * with the current panel settings.
   */
  public void actionPerformedImpl(ActionEvent evt)
  {
    // Order matters: doSave rereads the file that doDelete just rewrote, so the old "default"
    // block is gone before the new one is appended. The other way round, the delete would also
    // strip the freshly appended block, because its name line matches too.
    doDelete();
    doSave();
  }

  private void doDelete()
  {
    Cursor prevCur = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    StringBuffer sb = parseDeleteConfigFile(DEFAULT);
    // When no "default" block exists, the buffer is null and nothing is written, so no message is
    // shown here.
    if( writeConfigFile(sb) ) {
      JOptionPane.showMessageDialog(parentFrame_,
        "The default configuration will be reset when you restart this application.");
      // This flag is never reset, so the restart message appears at most once per action instance,
      // even across later invocations.
      msgSent_ = true;
    }
    parentFrame_.setCursor(prevCur);
  }


  /**
   * Appends the current panel settings as the default configuration.
   */
  private void doSave()
  {
    String configName = DEFAULT;

    OHSConfig db = OHSConfig.getInstance();

    Cursor prevCur = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    StringBuffer sb = parseConfigFile(configName);
    if( sb != null )
    {
      // Check to see what the next menu item should be
      int i = 0;
      while( db.getNode( menuRoot_+"."+i ) != null ) i++;
      String menuKey = menuRoot_+"."+i;
      // Registering the name in memory makes a later save in the same session skip this index.
      // Deleting from the file does not free it.
      db.setValue( menuKey+"."+menuNameKey_, configName );

      sb.append("\n######### Next menu: "+configName+" ###\n");
      sb.append( menuKey+ "."+menuNameKey_+ " \"" + configName + "\"\n") ;
      if( menuRootKeyValue_ != null && menuRootKeyValue_.length() > 0 ) {
        // The root key line is written only when a non-empty value is set.
        sb.append( menuKey+ "."+menuRootKey_+ " \"" + menuRootKeyValue_ + "\"\n") ;
      }

      if( rowPanel_ != null ) appendWidgetConf( sb, menuKey, rowPanel_, "rows" );
      if( colPanel_ != null ) appendWidgetConf( sb, menuKey, colPanel_, "cols" );
      if( sortPanel_ != null ) appendWidgetConf( sb, menuKey, sortPanel_, "sort" );

      // Short-circuit: the message needs a successful write, and is skipped if doDelete already
      // showed it.
      if ( writeConfigFile(sb) && !msgSent_ )
        JOptionPane.showMessageDialog(parentFrame_,
           "The default configuration will be reset when you restart this application.");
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
      // A null buffer means there is nothing to write. Returning false keeps callers from
      // announcing a change.
      if( sb != null ) {
        // FileWriter truncates, so the whole file is replaced by the buffer contents.
        PrintWriter pw = new PrintWriter(new FileWriter(helperConfFile_));
        pw.println(sb.toString());
        pw.close();
      }
      else
        val = false;
    }
    catch (IOException iOEx)
    {
      stdlog_.error("File \""+helperConfFile_+"\" not written", iOEx);
      val = false;
    }
    return val;
  }

  /**
   * Reads a config file, translates it into a StringBuffer
   *
   * @return null if the file could not be read
   */
  private StringBuffer parseConfigFile(String configName)
  {
    StringBuffer sb = new StringBuffer();

    try
    {
      BufferedReader in = new BufferedReader( new FileReader(helperConfFile_));
      String line;

      while ((line = in.readLine()) != null)
      {
        // readLine drops line terminators, so every line is re-terminated with "\n".
        sb.append(line);
        sb.append("\n");
      }
      in.close();
    }
    catch (IOException egg)
    {
      // Null tells doSave to append and write nothing.
      sb = null;
      String text = "File \"" + helperConfFile_ + "\" not read ";
      stdlog_.error(text, egg);

      JOptionPane.showMessageDialog(parentFrame_, text+egg.getMessage(),
                                    "Warning", JOptionPane.WARNING_MESSAGE);
    }
    catch (NullPointerException egg2)
    {
      // Reached when helperConfFile_ is null, since FileReader throws NullPointerException for a
      // null name.
      sb = null;
      String text = "File \"" + helperConfFile_ + "\" was not found.";
      stdlog_.error(text, egg2);
      JOptionPane.showMessageDialog(
          parentFrame_, text + "\n\n The following error was detected: \n"
          + egg2.getMessage(),
          "Warning", JOptionPane.WARNING_MESSAGE);
    }
    return sb;
  }

  /**
   * Reads a config file, finds the conf and translates it into a StringBuffer
   *
   * @return null if no menu found to delete
   */
  private StringBuffer parseDeleteConfigFile(String configName)
  {
    // Start with the menuDelRoot_ (i.e. "menu") and then we will later append
    // a number and a "." to line up with the menu_8. for instance of which we
    // are to delete.
    String menu = null;
    StringBuffer sb = new StringBuffer();

    try
    {
      BufferedReader in = new BufferedReader( new FileReader(helperConfFile_));
      String line;
      String sMenuName = "\"" + configName +"\"";
      String sMenuRootKeyValue = "";

      while ((line = in.readLine()) != null)
      {
        // If the line we have just read is the name line of the menu to delete
        if( line.endsWith(sMenuName) && line.startsWith(menuDelRoot_) )
        {
          // this is a menu line, so we only want the prefix  menu_xx
          StringTokenizer st = new StringTokenizer(line.substring(menuDelRoot_.length()),".");
          // The first token after the root is the menu number; all lines
          // starting with the root, that number and a "." belong to this menu.
          stdlog_.debug(" Menu line found: " + line);
          // For root "menu" and line menu.4.name "default", the text after "menu." starts with
          // "4", giving prefix "menu.4.". The trailing dot keeps menu.41 lines from matching.
          String menuName = st.nextToken(); // the menu number
          menu = menuDelRoot_+menuName+".";
        }

        // Lines before the first matching name line are always kept, including that menu's own
        // lines. Each later match replaces the prefix, so every block whose name line matches is
        // dropped from then on.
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
    }

    // Null both when no block has this name and when the file could not be opened.
    if( menu == null ) // nothing to delete
    {
      sb = null;
    }
    return sb;
  }


  /**
   * Appends the widget settings of a panel under the given menu key.
   */
  private void appendWidgetConf(StringBuffer sb,
                                String menu,
                                DbbPanel wp,
                                String key )
  {
    sb.append("##### "+key+" \n");

    // There are two lists - the ones available and the activated.
    DbbWidget[] w = wp.getAllWidgets();
    // Active widgets are numbered first, in their active order. Inactive ones continue the
    // numbering, e.g. 5 widgets with 2 active give active 0 and 1, inactive 2 to 4. Keys look like
    // menu.3.rows.0.name.
    DbbWidget[] aw = wp.getActiveWidgets();
    String nm,vl;

    // Activated ones first
    for( int i=0; i<aw.length; i++ ) {
      nm = aw[i].getLabel().getText();
      vl = aw[i].get();
      sb.append( menu+"."+key+"."+i+".name \""+ nm + "\"\n");
      sb.append( menu+"."+key+"."+i+".value \"" + vl + "\"\n");
      sb.append( menu+"."+key+"."+i+".order \"" + i + "\"\n") ;
    }

    // Now the non activated ones.
    int count = aw.length;
    for( int i=0; i<w.length; i++ ) {
      nm = w[i].getLabel().getText();
      boolean found = false;
      for ( int j=0; j<aw.length; j++ ) {
        // Widgets are matched by label text only, so any widget sharing a label with an active one
        // is left out.
        if( aw[j].getLabel().getText().equals( nm ) ) found=true;
      }

      if( found == false ) {
        vl = w[i].get();
        sb.append( menu+"."+key+"."+count+".name \""+ nm + "\"\n");
        sb.append( menu+"."+key+"."+count+".value \"" + vl + "\"\n");
        sb.append( menu+"."+key+"."+count+".order \"" + count + "\"\n") ;
        count++;
      }
    }
  }

}
