/*
 * Asks for a title and shows it, with the row count and the printed table of the current view, in
 * a 600x400 text window. getTitleViaDialog stores its text field in title_, and showText reads
 * that field afterwards, so the dialog must run first. Any exception is logged, and the cursor is
 * restored in the finally block.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Display Text..
 *
 */
public class DisplayTextAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbView view_;
    /**
     * Replaced with a new field each time the dialog opens, so it holds only the latest title.
     */
    JTextField title_;

    private static Category stdlog_ = Category.getInstance(DisplayTextAction.class);


    /**  Constructor of this class  */

    public DisplayTextAction(JFrame parentFrame, DbbView view, 
			   String actionName) {
	
	super(parentFrame, actionName);
	parentFrame_ = parentFrame;
	view_ = view;
    }


    public void actionPerformedImpl(ActionEvent evnt) {

	Cursor cursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	try {
	  if(getTitleViaDialog()){
             showText();
        }
      }
         catch(Exception e){
	   stdlog_.error("error", e);
	 }
         finally {
	    // stop wait cursor
	    parentFrame_.setCursor(cursor); 
         }

    }



  /**
   * The text starts with the title and row count, then a line of asterisks, then the output of
   * view_.printTable().
   */
  private  void showText(){

     TextDisplayWidget textMess = new TextDisplayWidget("Display Text", true, false, true);
     StringBuffer strbuff = new StringBuffer();
     strbuff.append("\nTitle: ");
     strbuff.append(title_.getText());
     strbuff.append("\nNum rows: ");
     strbuff.append(view_.getRows());
     strbuff.append("\n*************\n");
     strbuff.append(view_.printTable());
     textMess.setTextArea(strbuff.toString()); 
     textMess.setSize(new Dimension(600, 400));
     textMess.setVisible(true);
  }


    protected boolean  getTitleViaDialog()throws ObjectIOException, ObjectNotFoundException{
        title_ = new JTextField();
	String title =" Insert Title ";
	String msg = "Insert Title ";
	String[] labels = {"Title: "};
	Component[] entries = {title_};
	SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
                                                         title,
                                                         msg,
                                                         labels,
                                                         entries);
	dialog.show();
	// True only for OK; cancelling shows nothing.
	if  ( dialog.getUserChoice()==JOptionPane.OK_OPTION ) {
	    return true;
	}
	else {
            return false;
        }


    }
}
