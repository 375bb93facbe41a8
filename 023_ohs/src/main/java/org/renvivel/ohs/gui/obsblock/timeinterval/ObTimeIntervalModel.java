/*
 * Keeps a document's time intervals of one type as subtasks of a single JFreeChart Gantt master
 * task, and writes every change back to the document. The constructor reads either the standard
 * list or the other list, depending on tiType, and turns each interval into a labelled subtask.
 * addSubtask, removeSubtask and updated change the subtasks and then call updateTimeIntervals to
 * rebuild the document's edited list. addSubTask keeps the master task's duration covering its
 * subtasks. checkForOverlaps, which skips the task given to setSelectedTask, lets an editor test a
 * candidate range before it is committed.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.jfree.data.gantt.Task;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;

public class ObTimeIntervalModel {


	private ObsBlockDocument obDocument;
	/**
	 * Starts with an empty-labelled range of now..now; the first subtask added through addSubTask
	 * replaces that range with its own.
	 */
	private Task masterTask = new Task("", new Date(), new Date());
	private Task selectedTask;
	/**
	 * Chooses which document list is read and which edited list and modified flag
	 * updateTimeIntervals writes; it is also stamped on each TimeInterval written back.
	 */
	private String tiType;
	
	public ObTimeIntervalModel(ObsBlockDocument document, String tiType) {
		this.obDocument = document;
		this.tiType = tiType;
		
		TimeInterval timeIntervals[];
		if (tiType.equals(TimeInterval.STANDARD_TI_TYPE)) {
			timeIntervals = obDocument.getTimeIntervals();
		} else {
			timeIntervals = obDocument.getSTTimeIntervals();
		}
		
		for (TimeInterval timeInterval : timeIntervals) {
			
			Date from = timeInterval.getStartIntervalAsDate();
			Date to = timeInterval.getEndIntervalAsDate();
			// Labels count from one in load order, so the third interval read becomes ti3.
			String label = "ti" + (masterTask.getSubtaskCount() + 1);
			
			Task newSubtask = new Task(label, from, to);
			addSubTask(masterTask, newSubtask);
			
		}
		
	}

	public List<Task> getSubtasks() {
		
		List<Task> subtasks = new ArrayList<Task>();
		
		for(int i = 0; i < masterTask.getSubtaskCount(); i++) {
			
			Task masterTaskSubTask = masterTask.getSubtask(i);
			subtasks.add(masterTaskSubTask);
		}

		return subtasks;
	}

	/**
	 * Returns the {@link Task} managed by this model
	 * 
	 * @return {@link Task}
	 */
	public Task getTask() {
		return masterTask;
	}

	/**
	 * Write the current subtasks back to the document as time intervals
	 */
	private void updateTimeIntervals() {
		
		// The document list is rebuilt from scratch in subtask order on every change rather than
		// patched.
		List<TimeInterval> tis = new ArrayList<TimeInterval>();
		
		for(int i = 0; i < masterTask.getSubtaskCount(); i++) {
			Task nextSubtask = masterTask.getSubtask(i);
			TimeInterval t = new TimeInterval();
			t.setTiType(tiType);
			t.setStartIntervalAsDate(nextSubtask.getDuration().getStart());
			t.setEndIntervalAsDate(nextSubtask.getDuration().getEnd());
			tis.add(t);
		}

		if (tiType.equals(TimeInterval.STANDARD_TI_TYPE)) {
			obDocument.setEditedTimeIntervals(tis);
			obDocument.setTimeIntervalsModified();
		} else {
			obDocument.setEditedSidTimeIntervals(tis);
			obDocument.setSidTimeIntervalsModified();
			
		}
		

	}

	
	/**
	 * Writes the shortened list to the document before recomputing the master range; returns false
	 * once the last subtask is gone, so a caller can tell the chart is empty.
	 */
	public boolean removeSubtask(Task selectedSubtask) {
		
		masterTask.removeSubtask(selectedSubtask);
		updateTimeIntervals();
		shrinkMasterTaskRange();
		
		return (masterTask.getSubtaskCount() > 0);
	}
	

	/**
	 * Recomputes the master range by detaching every subtask and re-adding them in their original
	 * order: the first re-add finds no subtasks and resets the range to its own, and later ones
	 * only extend it. With no subtasks left, the old range stays.
	 */
	private void shrinkMasterTaskRange() {
		
		List<Task> subtasks = new ArrayList<Task>();
		
		while (masterTask.getSubtaskCount() > 0) {
			subtasks.add(masterTask.getSubtask(0));
			masterTask.removeSubtask(masterTask.getSubtask(0));
		}
		
		if (!subtasks.isEmpty()) {
			for (Task nextSubtask : subtasks) {
				addSubTask(masterTask, nextSubtask);
			}
		}
		
	}

	/**
	 * The label uses the count before adding, e.g. with two subtasks the new one is ti3.
	 */
	public Task addSubtask(Date from, Date to) {
		String label = "ti" + (masterTask.getSubtaskCount() + 1);
		
		Task newSubtask = new Task(label, from, to);
		
		addSubTask(masterTask, newSubtask);
		updateTimeIntervals();
		return newSubtask;
	}

	private static void addSubTask(Task task, Task subtask) {
		Date subtaskStart = subtask.getDuration().getStart();
		Date subtaskEnd = subtask.getDuration().getEnd();

		// extend range of the master task if necessary
		if (task.getSubtaskCount() == 0) {
			// if this is the first subtask, set masterTask range to the subtask range
			task.setDuration(new SimpleTimePeriod(subtaskStart, subtaskEnd));
		} else {
			TimePeriod masterDuration = task.getDuration();
			if (subtaskStart.before(masterDuration.getStart())) {
				task.setDuration(new SimpleTimePeriod(subtaskStart, masterDuration.getEnd()));
			}
			// The end check reads the start back from task so a start widened just above is kept,
			// e.g. master 08:00..10:00 with subtask 07:00..12:00 becomes 07:00..12:00.
			if (subtaskEnd.after(masterDuration.getEnd())) {
				task.setDuration(new SimpleTimePeriod(task.getDuration().getStart(), subtaskEnd));
			}
		}
				
		// add node after updating its range
	    task.addSubtask(subtask);
	}

	/**
	 * Removing and re-adding lets addSubTask widen the master range to the edited dates; the
	 * subtask moves to the end of the list, so its position in the written document changes.
	 */
	public void updated(Task selectedSubtask) {
		// remove and add to update time interval in the document
		masterTask.removeSubtask(selectedSubtask);
		addSubTask(masterTask, selectedSubtask);
		
		updateTimeIntervals();
	}

	/**
	 * Returns every subtask other than selectedTask whose range meets from..to with endpoints
	 * included: from or to falls inside it, or from..to encloses it. Touching counts, e.g.
	 * existing 10:00..12:00 and candidate 12:00..14:00 overlap because from equals the end; an
	 * empty list means no conflict.
	 */
	public List<Task> checkForOverlaps(Date from, Date to) {
		
		List<Task> overlappers = new ArrayList<Task>();
		
		for (int i = 0; i < masterTask.getSubtaskCount(); i++) {
			
			Task nextSubtask = masterTask.getSubtask(i);

			// the selected task never conflicts with itself
			if (nextSubtask != selectedTask) {
				TimePeriod existingTime = nextSubtask.getDuration();
				
				Date nextSubtaskStart = existingTime.getStart();
				Date nextSubtaskEnd = existingTime.getEnd();
				
				boolean overlaps = 
						
						between(from, existingTime.getStart(), existingTime.getEnd()) ||
						between(to, nextSubtaskStart, nextSubtaskEnd) ||
						((from.before(nextSubtaskStart) || from.equals(nextSubtaskStart)) &&
								(to.after(nextSubtaskEnd) || to.equals(nextSubtaskEnd)));
				
				if (overlaps) {
					overlappers.add(nextSubtask);
				}
				
			}
			
		}

		return overlappers;

	}

	/**
	 * Inclusive on both ends.
	 */
	private static boolean between(Date t1, Date start2, Date end2) {
		return (t1.after(start2) || t1.equals(start2)) && (t1.before(end2) || t1.equals(end2));
	}

	public Task getSubtask(int i) {
		return masterTask.getSubtask(i);
	}

	/**
	 * Compared by identity in checkForOverlaps; pass the subtask being edited so it is not
	 * reported against itself, or null so every subtask is checked.
	 */
	public void setSelectedTask(Task selectedTask) {
		this.selectedTask = selectedTask;
	}
}
