package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;

/**
Clears the column sorting of a view.
*/


public class CLearColsSortAction extends ActionSuperclass{



  // a frame to use as a parent to dialog boxes
  private JFrame parentFrame_;
  private DbbView view_;
  private String appName_;
  private String title_;

  public CLearColsSortAction(JFrame parentFrame, 
                         DbbView view,
                         String appName,
			 String title) {

    super(parentFrame, title);
    parentFrame_ = parentFrame;
    view_=view;
    appName_=appName;
    title_=title;

  }

  public void actionPerformedImpl(ActionEvent event) {

	// set a busy cursor
	Cursor currentCursor = parentFrame_.getCursor();
	// There is no finally here: if the reset throws, the busy cursor stays on the frame.
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	
	this.clearColsSort();

	// restore cursor
	parentFrame_.setCursor(currentCursor);

  }

  private void clearColsSort()
  {
         // A null argument is passed to the reset; how the view reads it is decided inside
         // DbbView.
         view_.sqlResetColSortAction(null); 
  }
}
