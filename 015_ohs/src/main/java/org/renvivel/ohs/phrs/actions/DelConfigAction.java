/*
 * Removes one menu entry from a plain-text helper configuration file. The action asks for a menu
 * id, asks for confirmation, then rebuilds the file's text without that entry's lines in
 * parseConfigFile. writeConfigFile then writes that text back over the same file. The wait cursor
 * is set at the start and the previous cursor is put back once the dialogs finish.
 */
package org.renvivel.ohs.phrs.actions;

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
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
 * Delete the menu..
 *
 */
public class DelConfigAction extends ActionSuperclass{

    private JFrame parentFrame_;
    private DbbPanel rowPanel_;
    private DbbPanel colPanel_;
    private DbbPanel sortPanel_;
    private String menuRoot_;
    private String helperConfFile_;

    private static Category stdlog_ = Category.getInstance(DelConfigAction.class);


    public DelConfigAction(JFrame parentFrame, String menuRoot, String helperConfFile, String actionName){
	
	super(parentFrame, actionName);
	parentFrame_ = parentFrame;
	// The trailing dot makes the prefix match only lines under this root, e.g. root "menu" matches
	// "menu.3.label" but not "menus.3.label".
	menuRoot_ = menuRoot +".";
	helperConfFile_ = helperConfFile;
    }

    public void actionPerformedImpl(ActionEvent evnt){
	
	Cursor cursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	String menuId = getMenuViaDialog();
	if(menuId != null){
	      if(JOptionPane.showConfirmDialog(null, "Sure to delete configuration menu \""+menuId+"\" ?","Confirm delete ", JOptionPane.YES_NO_OPTION) ==
                  JOptionPane.YES_OPTION){
                // parseConfigFile returns null when the file can't be read or the menu isn't
                // found. writeConfigFile then returns false without touching the file, so no
                // success message appears.
                if(writeConfigFile(parseConfigFile(menuId))){
	              JOptionPane.showMessageDialog(parentFrame_, "Menu \""+menuId+"\" is deleted from the NEXT session");
		}
          }
	}
	parentFrame_.setCursor(cursor);


    }

    //configuration file ( text) : replace original file

    private boolean writeConfigFile(StringBuffer buff){
	 boolean insertOk = true;
	  try{
               
              if(buff != null){
		  // FileWriter truncates the existing file before writing. Each kept line already ends in
		  // "\n", so println adds one extra line break at the end.
		  PrintWriter menuPrint = new PrintWriter(new FileWriter(helperConfFile_));
                  menuPrint.println(buff.toString());
		  menuPrint.close();
	      }
	      else insertOk = false;
	 }
	catch(IOException ie){
	   stdlog_.error("File \""+helperConfFile_+"\" not writed", ie);
	   insertOk =  false;
        }	
       return insertOk;
    }

    /**
     * Matches on a line that starts with the root and ends with the quoted id. For root "menu."
     * and id Tools, the line menu.4.name="Tools" gives tail 4.name="Tools" and first token "4", so
     * menuStart becomes "menu.4.". From then on, every line with that prefix is dropped.
     */
    private StringBuffer parseConfigFile(String menuId){
        String menuStart = null;
	StringBuffer strBuff = new StringBuffer();
	try{
	    BufferedReader menuRead = new BufferedReader( new FileReader(helperConfFile_));
	    String line="";
	    String menuName = "\""+menuId+"\"";
	    while((line = menuRead.readLine()) != null){
		if(line.endsWith(menuName) && line.startsWith(menuRoot_)){
		   String tail = line.substring(menuRoot_.length());
		   StringTokenizer tok = new StringTokenizer(tail, ".");
		   stdlog_.debug(new StringBuffer(" Menu line found: ").append(line).toString());
		   String entryNumb = tok.nextToken();
		   menuStart = menuRoot_+entryNumb+".";
		  }
                 // Lines read before the matching line are kept even if they share the entry
                 // prefix, because menuStart is still null at that point.
                 if(menuStart == null || !line.startsWith(menuStart)){
		    strBuff.append(line);
		    strBuff.append("\n");
	         }

             }
	  menuRead.close();

	}
	catch(IOException io){
	    stdlog_.error("File \""+helperConfFile_+"\" not read", io);
	    return null;
	}
	// An unknown id shows a message and yields null, so nothing is rewritten.
	if(menuStart == null){
              JOptionPane.showMessageDialog(parentFrame_, "Menu \""+menuId+"\" not found in \""+helperConfFile_+"\" configuration file");
	  strBuff = null;
	}

	
         return strBuff;
    }


    
    /**
     * Returns the typed text when the dialog ends with OK, and null otherwise. An empty field
     * gives "", which then only matches lines ending in two quote characters.
     */
    public String getMenuViaDialog(){

      JTextComponent menuField = new JTextField();
      String title="Enter Menu id";
      String msg="Enter Menu id: ";
      String[] labels = new String[1];
      labels[0]="Menu id:";
      
      Component[] entries = new Component[1];
      entries[0] = menuField;
      SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
						       title,
						       msg,
						       labels,
						       entries);
      dialog.show();
      if( dialog.getUserChoice() == JOptionPane.OK_OPTION) {
	 return menuField.getText();
      }  
      return null; 
   }


}
