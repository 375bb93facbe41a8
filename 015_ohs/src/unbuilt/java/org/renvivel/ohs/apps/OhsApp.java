/*
 * Sets process-wide Swing defaults for OHS applications. setDefaultColours writes colours, focus
 * borders and fonts for lists, combo boxes, text fields, password fields, tables and trees into
 * the UIManager defaults, and it tunes the shared tooltip timing. setLookAndFeel installs a look
 * and feel by class name. Both change global state, so they belong before any windows are built,
 * since components already created keep the settings they were given.
 */
package org.renvivel.ohs.apps;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Common base class of all OHS related executables. The
 * main purpose of this class is to provide a common look
 * and feel for all applications.
 */
public class OhsApp {


  /**
   * Sets global default colours and fonts of various GUI elements.
   */
  public void setDefaultColours () {

    UIManager.put("List.background",        Color.white);
    // Lists, tables and trees share the same selection colour, a darker shade of blue, so a change
    // here should be repeated for the other two.
    UIManager.put("List.selectionBackground",Color.blue.darker());
    UIManager.put("List.focusCellHighlightBorder",BorderFactory.createLineBorder(Color.yellow));

    UIManager.put("ComboBox.background",    Color.white);

    UIManager.put("TextField.background",   Color.white);

    UIManager.put("TextArea.background",    Color.white);

    UIManager.put("PasswordField.background",Color.white);

    UIManager.put("Table.background",       Color.white);
    UIManager.put("Table.textBackground",   Color.white);
    UIManager.put("Table.selectionBackground",Color.blue.darker());
    UIManager.put("Table.selectionForeground",Color.white);
    UIManager.put("Table.focusCellHighlightBorder",BorderFactory.createLineBorder(Color.yellow));

    UIManager.put("Tree.background",        Color.white);
    UIManager.put("Tree.textBackground",    Color.white);
    UIManager.put("Tree.selectionBackground",Color.blue.darker());
    UIManager.put("Tree.selectionForeground",Color.white);
    UIManager.put("Tree.selectionBorderColor",Color.yellow);

    // Tooltips appear at once and disappear after 5000 ms.
    ToolTipManager.sharedInstance().setDismissDelay(5000);
    ToolTipManager.sharedInstance().setInitialDelay(0);

    // A single 12-point plain monospaced Font object is shared by all the component types below.
    Font mono = new Font("Monospaced",Font.PLAIN,12);
    UIManager.put("TextField.font",mono);
    UIManager.put("TextArea.font",mono);
    UIManager.put("List.font",mono);
    UIManager.put("ComboBox.font",mono);
    UIManager.put("PasswordField.font",mono);
    UIManager.put("Table.font",mono);
    UIManager.put("Tree.font",mono);

  }


  /**
   * Uses the system look and feel, or Motif on HP-UX and Linux.
   */
  public void setLookAndFeel(){

    try{
      String lf=UIManager.getSystemLookAndFeelClassName();
      // os.name is compared exactly: on HP-UX or Linux, Motif replaces the system look and feel,
      // and on any other system the system class name is kept.
      if(System.getProperty("os.name").equals("HP-UX")){
 	lf="com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      }
      if(System.getProperty("os.name").equals("Linux")){
 	lf="com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      }
      // Any failure to find or instantiate the class is only printed to standard output, so the
      // application carries on with its current look and feel.
      UIManager.setLookAndFeel(lf);
    }catch( UnsupportedLookAndFeelException e){
      System.out.println("Exception: "+e);
    }catch(ClassNotFoundException e){
      System.out.println("Exception: "+e);
    }catch( java.lang.InstantiationException e){
      System.out.println("Exception: "+e);
    }catch( IllegalAccessException e){
      System.out.println("Exception: "+e);
    }

  }


}
