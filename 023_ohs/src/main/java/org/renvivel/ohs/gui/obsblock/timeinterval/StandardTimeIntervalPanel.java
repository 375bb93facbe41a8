/*
 * Shows the time intervals of one observation block as bars of a Gantt chart, above a list of the
 * same intervals sorted by start time, and keeps chart, list, buttons and instructions in step. A
 * click on a bar or on a list row selects that interval. Selection state lives in three places:
 * selectedSubtask, the renderer's highlighted x position and the model's selected task;
 * deselectSubtask clears all three. Adding and editing go through a modal editor dialogue and then
 * into addTask or updateTask, which change the model, notify the chart and rebuild the list. Bars
 * and list rows are matched through the x position of rendered chart entities and through indexes
 * into tiItems.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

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

/**
 * this class is responsible for displaying the observational block Time Intervals.
 * 
 */
public class StandardTimeIntervalPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds at most the model's parent task, whose subtasks are the bars drawn; it is left empty
	 * when there are none, so the plot's no-data message appears.
	 */
	private TaskSeries series = new TaskSeries("Time Intervals");
	private ChartPanel chartPanel;
	private JFreeChart chart;
	private SubtaskSelectingRenderer renderer;
	private ObTimeIntervalModel document;
	/**
	 * Interval currently selected in the chart or the list, or null; Edit and Delete act on it.
	 */
	private Task selectedSubtask;
	private JButton addButton;
	private JButton updateButton;
	private JButton deleteButton;
	private JTextArea instructionsTa;
	private TimeIntervalEditorDialogue tiDialogue;
	private JList tiList;
	/**
	 * False while the panel itself changes the list selection, so the list listener does not echo
	 * that change back into the chart.
	 */
	private boolean updateList = true;
	
	/**
	 * Builds each bar's tooltip; the renderer passes the bar's x position just before asking for
	 * the text, and that position picks the subtask.
	 */
	private TaskAwareTooltipGenerator tooltipGenerator = new TaskAwareTooltipGenerator() {
		private double currentHotspotStartX;

		public String generateToolTip(CategoryDataset dataset, int row, int column) {
			Task task = getSelectedSubtask(currentHotspotStartX);
			// Whole hours, truncated: an interval of 11.5 hours (41,400,000 ms) shows as 11.
			long duration = (task.getDuration().getEnd().getTime() - task.getDuration().getStart().getTime()) / 3600000;
			StringBuilder builder = new StringBuilder();
			builder.append("<html>");
			builder.append("<b>from: </b>").append(task.getDuration().getStart()).append("<br/>");
			builder.append("<b>to: </b>").append(task.getDuration().getEnd()).append("<br/>");
			builder.append("<b>duration: </b>").append(duration).append("hrs");
			builder.append("</html>");
			return builder.toString();
		}

		public void setCurrentSubtaskPosition(double currentHotspotStartX) {
			this.currentHotspotStartX = currentHotspotStartX;
		}
	};
	
	
	private ChartMouseListener mouseListener = new ChartMouseListener() {
		
		public void chartMouseMoved(ChartMouseEvent event) {
			// Does not respond to chart mouse movements.
		}
		
		public void chartMouseClicked(ChartMouseEvent chartMouseEvent) {
			int clickCount = chartMouseEvent.getTrigger().getClickCount();
						
			// Runs before the double-click check. The first click of a double click selects the
			// bar; the second, with clickCount 2 on the same bar, keeps it selected so the editor
			// opens.
			chartEntitySelected(chartMouseEvent.getEntity(), clickCount);
			
			if (clickCount == 2 && selectedSubtask != null) {
				popupEditDialogue();
			}
		}
	};


	/**
	 * tiItems is in model order, which matches the order of bars in the chart; sortedTiItems holds
	 * the same tasks sorted by start, and list row i is sortedTiItems.get(i).
	 */
	private List<Task> tiItems;
	private List<Task> sortedTiItems;

	public StandardTimeIntervalPanel(ObsBlockDocument document) {
		super(new BorderLayout());
		this.document = new ObTimeIntervalModel(document, TimeInterval.STANDARD_TI_TYPE);

		// Components must exist before actions and layout use them; addMode then sets the buttons
		// and instructions for the no-selection state.
		createComponents();
		addActions();
		layOutComponents();
		
		addKeyBindings();
		addMode();
	}

	private void addKeyBindings() {
        // WHEN_IN_FOCUSED_WINDOW lets Escape deselect from anywhere in the window, not only when
        // this panel has focus.
        InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");

        getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				deselectSubtask();
				chart.fireChartChanged();
			}
        });
	}

	private void createComponents() {
		renderer = new SubtaskSelectingRenderer(tooltipGenerator);
		TaskSeriesCollection tsc = new TaskSeriesCollection();
		tsc.add(series);
		
		if (document.getTask().getSubtaskCount() > 0)
			series.add(document.getTask());

		// Legend and URLs are off; tooltips are on, so the renderer's tooltip generator is used.
		chart = ChartFactory.createGanttChart(null, 
				"Time Intervals","Date", tsc, false, true, false);
		chart.getCategoryPlot().setNoDataMessage("Click the \"New TI\" button to add a Time Interval");
		chart.getCategoryPlot().setRenderer(renderer);
		chart.setPadding(new RectangleInsets(10.0, 20.0, 0, 10.0));
				
		// Preferred size 680x200, drawn at 300x200 up to 1024x768. Of the flags, only buffering
		// and tooltips are on, and zooming is turned off so clicks select bars instead.
		chartPanel = new ChartPanel(chart, 680, 200, 300, 200, 1024, 768, true, false, false, false, false, false, true);
		chartPanel.addChartMouseListener(mouseListener);
		chartPanel.setDomainZoomable(false);
		chartPanel.setRangeZoomable(false);
		chartPanel.setName("intervalsChartPanel");
				
		// This runs during construction, before the panel has a parent, so getParentFrame yields
		// null here.
		tiDialogue = new TimeIntervalEditorDialogue(getParentFrame(), document);
		tiDialogue.setName("tiDialogue");
		
		IconSource iconSource = (IconSource) Application.services().getService(IconSource.class);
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
		
		
		instructionsTa = new JTextArea(5, 5);
		// Width is measured from the longest instruction line, so the text area does not change
		// size when the instructions switch between modes.
		int width = instructionsTa.getFontMetrics(instructionsTa.getFont()).stringWidth(
				"\n- click on the selected Time Interval or press ESCAPE to deselect it");
		instructionsTa.setPreferredSize(new Dimension(width, instructionsTa.getPreferredSize().height));
		instructionsTa.setEditable(false);
		instructionsTa.setOpaque(false);
		instructionsTa.setForeground(new Color(150,150,150));
		
		tiList = new JList();
		tiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		refreshTIList();
	}
	
	/**
	 * Walks up the containers to the first JFrame; returns null when there is none.
	 */
	JFrame getParentFrame() {
		Component p = this;
		while ((p=p.getParent())!=null) { if (p instanceof JFrame) break; }
		return (p instanceof JFrame ? (JFrame)p : null);
	}

	private void addActions() {
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popupAddDialogue();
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

		tiList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// updateList is reset after each change, so only the single change made by the
				// panel itself is ignored.
				selectChartItem();
				updateList = true;
			}
		});
	}

	private void layOutComponents() {
		JPanel panel = new GradientPanel();
		panel.setLayout(new GridBagLayout());
		

		JScrollPane jScrollPane = new JScrollPane(tiList);
		jScrollPane.setBorder(BorderFactory.createTitledBorder("Time Intervals"));
		jScrollPane.setOpaque(false);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(20,65,0,20);
		constraints.weightx = 1;
		constraints.weighty = 0;

		JPanel buttonPanel = new JPanel(new GridLayout(1,0, 25,0));
		buttonPanel.setOpaque(false);
		buttonPanel.add(addButton);
		buttonPanel.add(updateButton);
		buttonPanel.add(deleteButton);
		
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.gridx = 0;
		constraints.gridy = 0;
		
		jScrollPane.setMinimumSize(new Dimension(320, 200));
		jScrollPane.setPreferredSize(new Dimension(320, 200));
		// An empty label fills the top-left cell, so the list sits in row 1, beside the
		// instructions and below the buttons.
		panel.add(new JLabel(""), constraints);
		
		constraints.gridy = 1;
		panel.add(jScrollPane, constraints);

		constraints.anchor = GridBagConstraints.FIRST_LINE_END;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.left = 0;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		panel.add(buttonPanel, constraints);

		constraints.gridy = 1;
		panel.add(instructionsTa, constraints);
		
		// A filler row with all the vertical weight keeps the other rows at the top.
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridy = 2;
		panel.add(new JLabel(""), constraints);
		

		add(chartPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
	}
	
	public void refreshTIList() {
		// Clearing a non-empty selection also runs the list listener, which deselects the selected
		// interval.
		tiList.clearSelection();
		updateList = false;
		
		tiItems = document.getSubtasks();
		sortedTiItems = new ArrayList(tiItems);
		Collections.copy(sortedTiItems, tiItems);
		// Sort the list items according to the TI start time.
		Collections.sort(sortedTiItems, new Comparator<Task>() {
			public int compare(Task o1, Task o2) {
				if (o1.getDuration().getStart().before(o2.getDuration().getStart())){
					return -1;
				} else if(o2.getDuration().getStart().before(o1.getDuration().getStart())) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		Vector<String> tiList = new Vector<String>();
		for (Task subtask : sortedTiItems) {
			tiList.add(getFormattedSubTaskDuration(subtask));
		}
		// updateList is false here, so any selection event fired while the data is replaced is
		// ignored.
		this.tiList.setListData(tiList);
		updateList = true;
	}
		
	/**
	 * Formats the interval as start .. end with the pattern below, in the default time zone; a new
	 * SimpleDateFormat is made on each call.
	 */
	public String getFormattedSubTaskDuration(Task subtask) {
		String duration = "";
		String pattern = "yyyy-MM-dd'T'HH:mm:ss";
		DateFormat df = new SimpleDateFormat(pattern);
		
		String start = df.format(subtask.getDuration().getStart());
		String end = df.format(subtask.getDuration().getEnd());
		duration = start + " .. " + end;
		return duration;
	}
	public void deleteTask() {
		// removeSubtask reports whether any intervals remain; when none do, the parent task's
		// duration collapses to the current instant.
		boolean subtasksExist = document.removeSubtask(selectedSubtask);
		if (!subtasksExist) {
			document.getTask().setDuration(new SimpleTimePeriod(new Date(), new Date()));
		}
		deselectSubtask();
		// The series is rebuilt rather than edited. The parent task is put back only when it still
		// has intervals, so an empty model shows the no-data message.
		series.removeAll();
		if (subtasksExist) {
			series.add(document.getTask());
		}
		
		chart.fireChartChanged();
		refreshTIList();
	}
	
	public void updateTask(Date from, Date to) {
		selectedSubtask.setDuration(new SimpleTimePeriod(from, to));
		document.updated(selectedSubtask);
		// Adding and then removing the edited subtask leaves the series as it was, but each call
		// makes the series notify its listeners of a change.
		series.add(selectedSubtask);
		series.remove(selectedSubtask);
		
		chart.fireChartChanged();
		deselectSubtask();
		refreshTIList();
	}
	
	public void selectChartItem() {
		// An empty selection always clears the chart selection, even while updateList is false.
		if (tiList.isSelectionEmpty()) {
			if (selectedSubtask != null) {
				deselectSubtask();
				// Redraw the panel
				chart.fireChartChanged();
			}
			return;
		}
	    // Ignore selection changes made by the panel itself
		if (!updateList)
			return;
		
		int newSelectedIndex = tiList.getSelectedIndex();
		// The row index maps through sortedTiItems to the task, and then through tiItems to that
		// task's bar position in the chart.
		selectedSubtask = sortedTiItems.get(newSelectedIndex);
		document.setSelectedTask(selectedSubtask);
		int index = tiItems.indexOf(selectedSubtask);
		// The position comes from the last rendering. It is -1 when no bar was found, and -1
		// highlights nothing.
		double entityPosition = getPositionOfSubtask(index);
		renderer.setPositionOfSelectedSubtask(entityPosition);
		// Redraw the panel
		chart.fireChartChanged();
		editMode();
		
	}
	
	public void selectTIListItem() {
		int subtaskIndex = sortedTiItems.indexOf(selectedSubtask);
		tiList.setSelectedIndex(subtaskIndex);
	}
	
	/**
	 * Counts only CategoryItemEntity objects, in rendering order, so the n-th bar is the n-th
	 * subtask in model order. Returns that bar's left x, or -1 when there are fewer bars.
	 */
	private double getPositionOfSubtask(int selectedSubtaskIndex) {
		EntityCollection allEntites = chartPanel.getChartRenderingInfo().getEntityCollection();
		int index = 0;
		for (int i = 0; i < allEntites.getEntityCount(); i++) {
			ChartEntity nextEntity = allEntites.getEntity(i);
			if (nextEntity instanceof CategoryItemEntity) {
				if (selectedSubtaskIndex == index) {
					return nextEntity.getArea().getBounds().getX();
				}
				index ++;
			}
		}
		return -1;
	}
	
	public void addTask(Date from, Date to) {
		Task newSubtask = document.addSubtask(from, to);
		
		// The first interval also puts the parent task into the series, so the chart has something
		// to draw.
		if (series.getTasks().isEmpty())
			series.add(document.getTask());
		
		// Same add-then-remove notification as in updateTask.
		series.add(newSubtask);
		series.remove(newSubtask);
		
		chartPanel.repaint();
		refreshTIList();
		// Returns to add mode; the new interval is not selected.
		addMode();
	}
	
	
	private static final Logger LOG = Logger.getLogger(StandardTimeIntervalPanel.class);
	
	private void chartEntitySelected(ChartEntity clickedOnEntity, int clickCount) {
		if (LOG.isDebugEnabled()) LOG.debug("-> chartEntitySelected(" + clickCount + ")");
		if (LOG.isDebugEnabled()) LOG.debug("<- chartEntitySelected");

		if (clickedOnEntity instanceof CategoryItemEntity) {
			
			// Bars are told apart by their left x, since every interval is a subtask of the same
			// task and shares its row and column.
			double clickEntityPosition = clickedOnEntity.getArea().getBounds().getX();
			Task newSelection = getSelectedSubtask(clickEntityPosition);
			
			if (newSelection == selectedSubtask) {
				// Unselecting.
				if (LOG.isDebugEnabled()) LOG.debug("deselected");
				
				// On the second click of a double click on the selected bar, the bar stays
				// selected so the editor can open.
				if (clickCount == 1) {
					deselectSubtask();
				}
			} else {
				// New selection.
				if (LOG.isDebugEnabled()) LOG.debug("selected");
				selectedSubtask = newSelection;
				document.setSelectedTask(selectedSubtask);
				renderer.setPositionOfSelectedSubtask(clickEntityPosition);
				// Stops the list listener from selecting again what the chart has just selected.
				updateList = false;
				selectTIListItem();
				editMode();
			}
		} else {
			// The user clicked somewhere else on the canvas. Deselect if required.
			if (LOG.isDebugEnabled()) LOG.debug("selected");
			deselectSubtask();
		}
	}

	private void deselectSubtask() {
		selectedSubtask = null;
		document.setSelectedTask(selectedSubtask);
		renderer.noSubtaskSelected();
		// Clearing the list fires the list listener. It finds the selection empty and, since
		// selectedSubtask is already null, does nothing more.
		tiList.clearSelection();
		addMode();
	}

	private Task getSelectedSubtask(double selectedEntityXpos) {
		int selectedSubtaskIndex = getIndexOfSelectedSubtask(selectedEntityXpos);
		Task selectedSubtask = document.getSubtask(selectedSubtaskIndex);
		return selectedSubtask;
	}

	@SuppressWarnings("unchecked")
	private int getIndexOfSelectedSubtask(double selectedEntityXpos) {
		// Counts bars until one lies within 1 pixel of the given x; with no match, it returns the
		// number of bars.
		int selectedSubtaskIndex = 0;
		EntityCollection allEntites = chartPanel.getChartRenderingInfo().getEntityCollection();
		for (int i = 0; i < allEntites.getEntityCount(); i++) {
			ChartEntity nextEntity = allEntites.getEntity(i);
			if (nextEntity instanceof CategoryItemEntity) {
				if (Math.abs(nextEntity.getArea().getBounds().getX() - selectedEntityXpos) < 1.0) {
					return selectedSubtaskIndex;
				}
				selectedSubtaskIndex ++;
			}
		}
		return selectedSubtaskIndex;
	}

	public void setReadOnly(Boolean isReadOnly) {
		// Only disables; passing false leaves everything as it was.
		if (isReadOnly) {
			addButton.setEnabled(false);
			updateButton.setEnabled(false);
			deleteButton.setEnabled(false);
			tiList.setEnabled(false);
			// Without the listener, chart clicks do nothing.
			chartPanel.removeChartMouseListener(mouseListener);
		}
	}
	
	private void addMode() {
		addButton.setEnabled(true);
		updateButton.setEnabled(false);
		deleteButton.setEnabled(false);
		instructionsTa.setText("- click \"New TI\" to add a new Time Interval");
		// The selection hint is added only once there is an interval to select.
		if (document.getTask().getSubtaskCount() > 0)
			instructionsTa.setText(instructionsTa.getText() + "\n- click on a Time Interval to select it");
	}
	
	private void editMode() {
		addButton.setEnabled(false);
		updateButton.setEnabled(true);
		deleteButton.setEnabled(true);
		instructionsTa.setText("- click \"Delete\" to remove the selected Time Interval");
		instructionsTa.setText(instructionsTa.getText() + "\n- click \"Edit\" to edit the selected Time Interval");
		instructionsTa.setText(instructionsTa.getText() + "\n- click on the selected Time Interval or press ESCAPE to deselect it");        
	}

	private void popupEditDialogue() {
		// The dialogue is modal, so setVisible blocks until it closes, and the choice can be read
		// right after.
		tiDialogue.setTask(selectedSubtask);
		tiDialogue.setVisible(true);
		
		// A choice of 0 applies the dialogue's dates to the selected interval.
		if (0 == tiDialogue.getUserChoice()) {
			updateTask(tiDialogue.getFromDate(), tiDialogue.getToDate());
		}
	}
	
	private void popupAddDialogue() {
		// The new interval's default dates follow the end of the parent task's duration (see
		// setNewTi).
		tiDialogue.setNewTi(this.document.getTask().getDuration().getEnd());
		tiDialogue.setVisible(true);
		tiDialogue.setPreferredSize(new Dimension(40, 20));
		if (0 == tiDialogue.getUserChoice()) {
			addTask(tiDialogue.getFromDate(), tiDialogue.getToDate());
		}
	}
}
