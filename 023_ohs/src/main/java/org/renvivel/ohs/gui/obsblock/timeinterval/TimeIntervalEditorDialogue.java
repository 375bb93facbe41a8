/*
 * Modal dialogue that wraps a time interval editor panel for both adding and editing; its title
 * and name switch with the mode. The OK button follows the panel's validity reports. Pressing OK
 * commits the panel's fields before the dialogue closes, so getFromDate and getToDate then return
 * the entered values.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.util.Date;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.PhrsDialogue;
import org.jfree.data.gantt.Task;

/**
 * This class is responsible for  editing the Observation block Time intervals
 * 
 */

public class TimeIntervalEditorDialogue extends PhrsDialogue  {
	
	private static final long serialVersionUID = 1L;
	private TimeIntervalEditorPanel editorPanel;
	
	public TimeIntervalEditorDialogue(JFrame frame, ObTimeIntervalModel document) {
		super(frame, "", true);
		editorPanel = new TimeIntervalEditorPanel(document);
		editorPanel.addValidityListener(new ValidityListener() {
			public void validityChanged(boolean isValid) {
				enableOkButton(isValid);
			}
		});
		
		setContent(editorPanel);
		pack();
		setLocationRelativeTo(frame);
	}
	
	/**
	 * The commit comes first, so the dates are current when the caller reads them after the modal
	 * dialogue returns.
	 */
	protected void okButtonPressed() {
		editorPanel.commitAll();
		super.okButtonPressed();
	}
	
	public Date getFromDate() {
		return editorPanel.getFromDate();
	}

	public Date getToDate() {
		return editorPanel.getToDate();
	}

	public void setNewTi(Date after) {
		String title = "Add Time Interval";
		setTitle(title);
		// Gives the name dialogAddTimeInterval.
		setName("dialog" + title.replace(" ", ""));
		// Defaults to a start 12 hours (43,200,000 ms) after the given date and an end 11 hours
		// after that start.
		Date from = new Date(after.getTime() + 12 * 60 * 60 * 1000);
		Date to = new Date(from.getTime() + 11 * 60 * 60 * 1000);
		editorPanel.setDates(from , to);
		enableOkButton(true);
 	}

	public void setTask(Task selectedSubtask) {
		String title = "Edit Time Interval";
		setTitle(title);
		setName("dialog" + title.replace(" ", ""));
		// With no task or no duration, the fields keep their previous dates.
		if (selectedSubtask != null && selectedSubtask.getDuration() != null) {
			editorPanel.setDates(selectedSubtask.getDuration().getStart(), selectedSubtask.getDuration().getEnd());
		}
		enableOkButton(true);
 	}
}
