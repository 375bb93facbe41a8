/*
 * Modal dialog that wraps a SiderealTimeIntervalEditorPanel for adding or editing one interval of
 * an ObTimeIntervalModel, with the panel's validity reports switching the OK button on and off.
 * Callers prepare it with setNewTi or setTask, and after OK read the result through getFromDate
 * and getToDate.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.util.Date;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.PhrsDialogue;
import org.jfree.data.gantt.Task;

public class SiderealTimeIntervalEditorDialogue extends PhrsDialogue {

   private static final long serialVersionUID = 1L;

   private SiderealTimeIntervalEditorPanel editorPanel;

   public SiderealTimeIntervalEditorDialogue(JFrame frame,
         ObTimeIntervalModel document) {

      super(frame, "", true);
      editorPanel = new SiderealTimeIntervalEditorPanel(document);
      
      editorPanel.addValidityListener(new ValidityListener() {

		@Override
		public void validityChanged(boolean isValid) {
			enableOkButton(isValid);
		}
     });

      setContent(editorPanel);

      
      pack();
      
      setLocationRelativeTo(frame);

   }

   @Override
   protected void okButtonPressed() {
	   // The dialog closes only when the panel finds no overlap and a non-degenerate range; edits
	   // are committed to the fields before the parent handles OK.
	   boolean isValid = editorPanel.isValidInterval();
	   
	   if (isValid) {
		   editorPanel.commitAll();
		   super.okButtonPressed();
	   }
	   
   }

   public Date getFromDate() {
      return editorPanel.getFromDate();
   }

   public Date getToDate() {
      return editorPanel.getToDate();
   }

   /**
    * Set the dialog title, name and text fields
    * 
    * @param after
    */
   public void setNewTi(Date after) {

      String title = "Add Time Interval";

      setTitle(title);
      setName("dialog" + title.replace(" ", ""));

		// extrapolate start and end from the end of the last time interval
		Date from = new Date(after.getTime() + (12 * 60 * 60 * 1000)); // 12 hours after
		Date to = new Date(from.getTime() + (11 * 60 * 60 * 1000)); // 11 hours after the start date

		// Example: a previous end of 06:00 proposes 18:00 and 05:00, which the panel treats as an
		// interval wrapping midnight.
		editorPanel.setDates(from, to);
		
		enableOkButton(true);
		
   }

   /**
    * Set the dialog title, name and text fields
    * 
    * @param selectedSubtask
    */
   public void setTask(Task selectedSubtask) {
      String title = "Edit Time Interval";
      setTitle(title);
      setName("dialog" + title.replace(" ", ""));
      // With no subtask or no description, the fields keep their previous text.
      if (selectedSubtask != null
            && selectedSubtask.getDescription() != null) {
         editorPanel.setDates(selectedSubtask.getDuration().getStart(),
               selectedSubtask.getDuration().getEnd());
      }
      enableOkButton(true);
   }
}
