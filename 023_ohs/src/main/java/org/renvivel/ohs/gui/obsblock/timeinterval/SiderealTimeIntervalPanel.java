/*
 * Shows the sidereal time intervals of an ObsBlockDocument as a one-row Gantt chart and lets the
 * user add, edit and delete them. The document is wrapped in an ObTimeIntervalModel for the
 * sidereal type. That model's parent task, whose subtasks are the intervals, is the only task ever
 * left in the chart series. Clicking a bar finds its subtask by matching the bar's x position
 * among the chart entities, stores it as selectedSubtask, and switches the buttons and instruction
 * text between add mode and edit mode. Adding and editing share one editor dialogue, and a range
 * that wraps past midnight is split into two intervals.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.ui.RectangleInsets;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.control.GradientPanel;
import org.springframework.richclient.image.IconSource;

public class SiderealTimeIntervalPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds at most the model's parent task. It stays empty while there are no intervals, so the
	 * plot shows its no-data message.
	 */
	private TaskSeries series = new TaskSeries("Time Intervals");

	private ChartPanel chartPanel;

	private JFreeChart chart;

	private SubtaskSelectingRenderer renderer;

	private ObTimeIntervalModel document;

	/**
	 * The interval currently selected in the chart, or null when nothing is selected; Edit and
	 * Delete act on it.
	 */
	private Task selectedSubtask;

	private JButton addButton;

	private JButton updateButton;

	private JButton deleteButton;
	
	private JTextArea instructionsTa;

	/**
	 * One editor dialogue shared by the New TI and Edit actions; only a user choice of 0 applies
	 * the dates entered in it.
	 */
	private SiderealTimeIntervalEditorDialogue tiDialogue;


	/**
	 * Finds the hovered interval from the x position last passed to setCurrentSubtaskPosition, and
	 * ignores the dataset, row and column arguments.
	 */
	private TaskAwareTooltipGenerator tooltipGenerator = new TaskAwareTooltipGenerator() {

		private double currentHotspotStartX;

		/**
		 * Generates a tooltip for an item hotspot within the chart displayed by this panel.
		 */
		public String generateToolTip(CategoryDataset dataset, int row, int column) {

			Task task = getSelectedSubtask(currentHotspotStartX);

			// Whole hours by integer division of milliseconds, so a 90-minute interval (5,400,000
			// ms) shows as 1 hrs.
			long duration = (task.getDuration().getEnd().getTime() - task
					.getDuration().getStart().getTime()) / 3600000;

			StringBuilder builder = new StringBuilder();
			builder.append("<html>");
			builder.append("<b>from: </b>").append(
					shortTime.format(task.getDuration().getStart())).append(
					"<br/>");
			builder.append("<b>to: </b>").append(
					shortTime.format(task.getDuration().getEnd())).append(
					"<br/>");
			builder.append("<b>duration: </b>").append(duration).append("hrs");
			builder.append("</html>");

			return builder.toString();

		}

		// remembers the position of the hotspot the next tooltip is generated for
		public void setCurrentSubtaskPosition(double currentHotspotStartX) {
			this.currentHotspotStartX = currentHotspotStartX;
		}

	};

	/** this listener tells you which Subtask was selected. */
	private ChartMouseListener mouseListener = new ChartMouseListener() {
		/**
		 * @param chartMouseEvent
		 */
		public void chartMouseClicked(ChartMouseEvent chartMouseEvent) {

			int clickCount = chartMouseEvent.getTrigger().getClickCount();

			// Selection is updated before the double-click check. Swing reports the second click
			// of a double-click with a count of 2. The first click selects the bar; the second
			// finds it already selected and, because the count isn't 1, keeps it, so the edit
			// dialogue opens for that bar.
			chartEntitySelected(chartMouseEvent.getEntity(), clickCount);

			if (clickCount == 2) {
				if (selectedSubtask != null) {
					popupEditDialogue();
				}
			}

		}

		public void chartMouseMoved(ChartMouseEvent event) {
			// nothing yet
		}
	};

	public SiderealTimeIntervalPanel(ObsBlockDocument document) {

		super(new BorderLayout());

		this.document = new ObTimeIntervalModel(document,
				TimeInterval.SIDEREAL_TI_TYPE);

		// createComponents must run first because the later steps use the buttons, chart and text
		// area it builds; addMode runs last to set the starting button states and instructions.
		createComponents();
		// order matters
		
		addActions();
		layOutComponents();
		
		addKeyBindings();
		addMode();

	}

	@SuppressWarnings("serial")
	private void addKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW lets ESCAPE clear the selection while focus is anywhere in the
		// window, not only on this panel.
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap
				.put(KeyStroke.getKeyStroke("ESCAPE"),
						"ESCAPE");
		getActionMap().put("ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				deselectSubtask();
				chart.fireChartChanged();
			}

		});
	}




	private void createComponents() {
		
		this.renderer = new SubtaskSelectingRenderer(tooltipGenerator);

		TaskSeriesCollection tsc = new TaskSeriesCollection();
		tsc.add(series);

		// The parent task goes into the series only when it already has intervals; otherwise the
		// plot keeps its no-data message.
		if (document.getTask().getSubtaskCount() > 0) {
			series.add(document.getTask());
		}

		// No title, category axis "Time Intervals", value axis "Sidereal time", no legend,
		// tooltips on, no URLs.
		chart = ChartFactory.createGanttChart(null, "Time Intervals",
				"Sidereal time", tsc, false, true, false);

		chart.getCategoryPlot().setNoDataMessage(
				"Click the \"New TI\" button to add a Time Interval");

		chart.getCategoryPlot().setRenderer(renderer);

		chart.setPadding(new RectangleInsets(10, 20, 0, 10));

		chartPanel = new ChartPanel(chart,
				// size and drawing limits
				680, 200, 300, 200, 1024, 768,
				// buffered, properties, copy, save, print, zoom, tooltips
				true, false, false, false, false, false, true);

		chartPanel.addChartMouseListener(mouseListener);

		chartPanel.setDomainZoomable(false);
		chartPanel.setRangeZoomable(false);
		chartPanel.setName("intervalsChartPanel");

		// This runs from the constructor, before the panel can be inside any container, so
		// getParentFrame returns null here and the dialogue gets no owner frame.
		tiDialogue = new SiderealTimeIntervalEditorDialogue(getParentFrame(),
				this.document);

		final IconSource iconSource = (IconSource) Application.services()
			.getService(IconSource.class);

		addButton = new JButton("New TI");
		addButton.setIcon(iconSource.getIcon("timeInterval.add"));
		addButton.setName("btnAddNewTI");
		
		updateButton = new JButton("Edit");
		updateButton.setEnabled(false);
		updateButton.setIcon(iconSource.getIcon("timeInterval.update"));
		updateButton.setName("btnEditTI");

		deleteButton = new JButton("Delete");
		deleteButton.setEnabled(false);
		deleteButton.setIcon(iconSource.getIcon("timeInterval.delete"));
		deleteButton.setName("btnDeleteTI");
		
		instructionsTa = new JTextArea(5,5);
		
		// to set the width of the text area for the longest line of text
		
		int width = instructionsTa.getFontMetrics(instructionsTa.getFont())
				.stringWidth(
						"\n- click on the selected Time Interval or press ESCAPE to deselect it");
		
		instructionsTa.setPreferredSize(new Dimension(width, instructionsTa.getPreferredSize().height));
		instructionsTa.setEditable(false);
		instructionsTa.setOpaque(false);
		instructionsTa.setForeground(new Color(150,150,150));
		
	}

	/**
	 * get a pointer to the frame in which this panel resides.
	 * 
	 * @return the panels parent frame.
	 */
	JFrame getParentFrame() {

		Component p = this;

		// Climbs the parent chain until it reaches a JFrame or the top; the loop body is empty
		// because the condition does the work.
		while ((p = p.getParent()) != null && !(p instanceof JFrame)) {
			// nothing to do.
		}
		return p instanceof JFrame ? (JFrame) p : null;
	}

	/**
	 * Parsing is lenient, as SimpleDateFormat is by default, so "24:00" rolls over to 00:00 of the
	 * next day and rightLimit is exactly 24 hours after leftLimit.
	 */
	private static final SimpleDateFormat shortTime = new SimpleDateFormat(
			"HH:mm");
	
	private void addActions() {
		
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {

					// The dialogue is primed with the end of the parent task's overall duration.
					tiDialogue.setNewTi(document.getTask().getDuration().getEnd());
					tiDialogue.setVisible(true);
					
					if (0 == tiDialogue.getUserChoice()) {

						Date from = tiDialogue.getFromDate();
						Date to = tiDialogue.getToDate();

						// The range is taken as lying within one day: leftLimit is 00:00 and
						// rightLimit is 24:00, both parsed with the "HH:mm" pattern, so they
						// compare equal to dialogue dates built the same way.
						Date leftLimit = 
							shortTime.parse("00:00");

						Date rightLimit = 
							shortTime.parse("24:00");
						
						// An end of 00:00 means midnight at the end of the range, so 18:00 to
						// 00:00 becomes one interval, 18:00–24:00, instead of being split.
						if (to.equals(leftLimit)) {
							to = rightLimit;
						}

						// Example: 22:00 to 02:00 has from after to, so it is added as two
						// separate intervals, 22:00–24:00 and 00:00–02:00.
						if (from.after(to)) {
							// circular range, so chop it into two pieces

							addTask(from, rightLimit);
							addTask(leftLimit, to);

						} else {


							addTask(from, to);
						}

					}

				} catch (ParseException e1) {
					// A parse failure is only logged, and no interval is added.
					LOG.error(e1, e1);
				}
			}
		});

		updateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				popupEditDialogue();

			}

		});

		deleteButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				deleteTask();

			}
		});

	}

	private void layOutComponents() {
		
		JPanel panel = new GradientPanel();
		
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_END;
		constraints.insets = new Insets(20,0,0,20);
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		
		// One row with as many columns as there are buttons, and a 25-pixel gap between them.
		JPanel buttonPanel = new JPanel(new GridLayout(1,0,25,0));
		buttonPanel.setOpaque(false);
		buttonPanel.add(addButton);
		buttonPanel.add(updateButton);
		buttonPanel.add(deleteButton);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		// The empty label in column 0 takes all the spare width (weightx 1), which pushes the
		// buttons and instructions into the right-hand column.
		panel.add(new JLabel(""), constraints);
		constraints.gridx = 1;

		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		panel.add(buttonPanel, constraints);
		constraints.gridy = 1;
		panel.add(instructionsTa, constraints);
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.VERTICAL;

		constraints.gridy = 2;
		// This filler takes all the spare height, which keeps the buttons and instructions at the
		// top.
		panel.add(new JLabel(""), constraints);
		
		
		this.add(chartPanel, BorderLayout.NORTH);
		this.add(panel, BorderLayout.CENTER);
		
	}

	public void deleteTask() {

		// The model's return value says whether any interval remains. The series is emptied and
		// the parent task is re-added only in that case, so deleting the last interval brings back
		// the no-data message.
		boolean subtasksExist = document.removeSubtask(selectedSubtask);

		deselectSubtask();

		series.removeAll();

		if (subtasksExist) {
			series.add(document.getTask());
		}

		chart.fireChartChanged();
	}

	public void updateTask(Date from, Date to) {

		// Does nothing when no interval is selected.
		if (selectedSubtask != null) {
			selectedSubtask.setDuration(new SimpleTimePeriod(from, to));

			document.updated(selectedSubtask);

			// a really bad way of causing the chart to refresh
			series.add(selectedSubtask);
			series.remove(selectedSubtask);

			chart.fireChartChanged();

			// Deselection comes last because it clears selectedSubtask, which the lines above
			// still use.
			deselectSubtask();
		}

	}

	public void addTask(Date from, Date to) {

		Task newSubtask = document.addSubtask(from, to);

		// The first interval added also puts the parent task into the series, which replaces the
		// no-data message.
		if (series.getTasks().isEmpty()) {
			series.add(document.getTask());
		}

		// a really bad way of causing the chart to refresh
		series.add(newSubtask);
		series.remove(newSubtask);

		// another really bad way to force the chart to redraw!?
		chartPanel.repaint();

		// Returns to add mode, so the instructions gain the select hint once an interval exists.
		addMode();
	}

	private static final Logger LOG = Logger
			.getLogger(SiderealTimeIntervalPanel.class);

	private void chartEntitySelected(ChartEntity clickedOnEntity, int clickCount) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> chartEntitySelected(" + clickCount + ")");
		}
		// Both debug lines are written on entry, before any selection work is done.
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- chartEntitySelected");
		}
		// if a subtask is clicked on, then it is either selected or deselected
		if (clickedOnEntity instanceof CategoryItemEntity) {

			double clickEntityPosition = clickedOnEntity.getArea()
					.getBounds().getX();

			Task newSelection = getSelectedSubtask(clickEntityPosition);

			// This is an identity comparison, so it relies on the model returning the same Task
			// object for the same interval.
			if (newSelection == selectedSubtask) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("deselected");
				}

				// deselect
				if (clickCount == 1) {
					deselectSubtask();
				}

			} else {
				
				if (LOG.isDebugEnabled()) {
					LOG.debug("selected");
				}
	
				// select
				selectedSubtask = newSelection;
				// The model, the renderer and the panel each learn of the new selection; the
				// renderer is given the bar's x position, not the task.
				document.setSelectedTask(selectedSubtask);
				renderer.setPositionOfSelectedSubtask(
						clickEntityPosition);
	
				editMode();

			}

		} else {

			if (LOG.isDebugEnabled()) {
				LOG.debug("selected");
			}

			// clicked outside of the subtask bars
			
			deselectSubtask();
			
		}

	}

	/**
	 * Clears the selection in the panel, the model and the renderer, then returns to add mode.
	 */
	private void deselectSubtask() {
		selectedSubtask = null;
		document.setSelectedTask(null);
		renderer.noSubtaskSelected();
		addMode();
	}

	private Task getSelectedSubtask(
			double selectedEntityXpos) {
		
		int selectedSubtaskIndex = getIndexOfSelectedSubtask(selectedEntityXpos);
		Task selectedSubtask = document
				.getSubtask(selectedSubtaskIndex);
		return selectedSubtask;
	}

	/**
	 * Iterates through the Chart's entities until the item in the series
	 * with the matching x position is found. The index of that item in the
	 * series is returned.
	 * 
	 * @param selectedEntityXpos
	 * @return index of the item in the series.
	 */
	private int getIndexOfSelectedSubtask(double selectedEntityXpos) {

		// Counts only CategoryItemEntity objects, in entity-collection order; getSelectedSubtask
		// uses that count as the model's subtask index.
		int selectedSubtaskIndex = 0;

		EntityCollection allEntites = chartPanel.getChartRenderingInfo()
				.getEntityCollection();

		for (int i = 0; i < allEntites.getEntityCount(); i++) {

			ChartEntity nextEntity = allEntites.getEntity(i);

			if (nextEntity instanceof CategoryItemEntity) {

				// Positions within one pixel of each other count as a match.
				if (Math.abs(nextEntity.getArea().getBounds()
						.getX()
						- selectedEntityXpos) < 1.0) {
					return selectedSubtaskIndex;
				}
				selectedSubtaskIndex++;

			}
		}

		// With no match, the result is the number of item entities, which is one past the last.
		return selectedSubtaskIndex;

	}

	public void setReadOnly(Boolean isReadOnly) {

		// Only a true value changes anything; false leaves the buttons and the listener as they
		// are. Removing the mouse listener stops both selection and the double-click editor.
		if (isReadOnly) {
			addButton.setEnabled(false);
			updateButton.setEnabled(false);
			deleteButton.setEnabled(false);
			chartPanel.removeChartMouseListener(mouseListener);
		}

	}

	/**
	 * Put the panel into adding mode.
	 */
	private void addMode() {
		addButton.setEnabled(true);
		updateButton.setEnabled(false);
		deleteButton.setEnabled(false);
		
		instructionsTa.setText("- click \"New TI\" to add a new Time Interval");		
		// The select hint is shown only when at least one interval exists.
		if (document.getTask().getSubtaskCount() > 0) {
			instructionsTa.setText(instructionsTa.getText() 
					+ "\n- click on a Time Interval to select it");
		}
		
	}

	/**
	 * Put the panel into editing mode.
	 */
	private void editMode() {
		addButton.setEnabled(false);
		updateButton.setEnabled(true);
		deleteButton.setEnabled(true);

		instructionsTa.setText("- click \"Delete\" to remove the selected Time Interval");
		instructionsTa.setText(instructionsTa.getText() 
				+ "\n- click \"Edit\" to edit the selected Time Interval");
		instructionsTa.setText(instructionsTa.getText()
				+ "\n- click on the selected Time Interval or press ESCAPE to deselect it");
		
	}

	private void popupEditDialogue() {
		try {
			
			// The dialogue is primed with the selected interval.
			tiDialogue.setTask(selectedSubtask);
			tiDialogue.setVisible(true);

			if (0 == tiDialogue.getUserChoice()) {

				Date from = tiDialogue.getFromDate();
				Date to = tiDialogue.getToDate();

				Date leftLimit = shortTime.parse("00:00");

				Date rightLimit = shortTime.parse("24:00");
				
				if (to.equals(leftLimit)) {
					to = rightLimit;
				}

				// A wrapped range keeps the edited interval for the part up to 24:00 and adds a
				// new interval from 00:00 to the end; for example, 23:00–01:00 gives 23:00–24:00
				// and 00:00–01:00.
				if (from.after(to)) {
					// circular range, so chop it into two pieces

					updateTask(from,
							rightLimit);
					addTask(leftLimit,
							to);

				} else {


					updateTask(from, to);
				}

			}

		} catch (ParseException e1) {
			// A parse failure is only logged, and the selected interval is left unchanged.
			LOG.error(e1, e1);
		}
	}
}
