/*
 * Builds the execution sequence view: command buttons on top, and below them a vertical split
 * between the scrollable table and a details area. The details area holds a progress monitor above
 * tabs for collision details and the OB tree. The constructor creates only the tree and collision
 * views; the layout is built in afterPropertiesSet. The table, commands and progress monitor must
 * therefore be set before that call, and lookups of commands by id work only after it. The context
 * menu is created lazily, and lockGUI and releaseGUI toggle the enclosing frame's glass pane.
 */
package org.renvivel.ohs.executionsequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.gui.CollisionDetailsView;
import org.renvivel.ohs.gui.OBTreeView;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;

public class ExecutionSequencePanel extends JPanel implements InitializingBean {
		
	private static final long serialVersionUID = -4337500088729262229L;

	private static final String EXEC_SEQ_MAINPANEL_NAME = "panelExecutionSequence";
	private static final String EXEC_SEQ_SCROLLPANE_NAME = "executionSequenceScrollPane";
	private static final String EXEC_SEQ_TABBEDPANEL_NAME = "executionSequenceTabbedPanel";
	private static final String EXEC_SEQ_SPLITPANE_NAME = "executionSequenceSplitPane";
	private static final String SHOW_HIDE_LABEL = "Show/hide columns";
	
	private ExecutionSequenceTable execSeqTable;

	private JPopupMenu popupMenu;

	private List<ActionCommand> commands;

	private List<String> popupMenuCommandList;

	private OBTreeView treeview;
	
	private CollisionDetailsView collisionDetailsView;

	/**
	 * Filled from commands in buildGUI, keyed by command id; a later command with the same id
	 * replaces an earlier one.
	 */
	private Map<String, ActionCommand> commandMap = new HashMap<String, ActionCommand>();

	private ProgressMon progressMonitor;

	public ExecutionSequencePanel() {
		super(new BorderLayout());
		treeview = new OBTreeView();
		collisionDetailsView = new CollisionDetailsView();
	}
	
	public void setExecSeqTable(ExecutionSequenceTable execSeqTable) {
		this.execSeqTable = execSeqTable;
	}
	
	
	/**
	 * Returns null for an unknown id, or for any id before afterPropertiesSet has run.
	 */
	protected ActionCommand getCommand(String id) {
		return commandMap.get(id);
	}
	
	protected ActionCommand getDisplayCollisionsCommand() {
		return getCommand("displayCollisionExecSeqCommand");
	}
	
	public void setCommands(List<ActionCommand> commands) {
		this.commands = commands;
	}
	
	public List<ActionCommand> getCommands() {
		return commands;
	}
	
	
	public void setPopupMenuCommandList(List<String> popupMenuCommandList) {
		this.popupMenuCommandList = popupMenuCommandList;
	}
	
	private void buildGUI() {
		
		this.setName(EXEC_SEQ_MAINPANEL_NAME);

		JPanel commandsPanel = new JPanel();
		
		for (ActionCommand command : commands) {
			// createButton casts the command's component to AbstractButton and adds the rollover
			// border behaviour.
			commandsPanel.add(createButton(command.createButton()));
			commandMap.put(command.getId(), command);
		}
		
		add(commandsPanel, BorderLayout.NORTH);
		
		JScrollPane tableScrollPane = new JScrollPane(execSeqTable);
		tableScrollPane.setPreferredSize(new Dimension(1000, 400));
		tableScrollPane.setName(EXEC_SEQ_SCROLLPANE_NAME);
		// Always showing the vertical bar keeps room for the upper right corner, where the column
		// chooser button sits.
		tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		//create corner button
		JButton cornerButton = new JButton("...");
		cornerButton.setToolTipText(SHOW_HIDE_LABEL);
		tableScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerButton);
		
		JPopupMenu popup = execSeqTable.getColumnSelectorMenu();
		cornerButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A popup-trigger press is ignored; any other press opens the table's column
				// selector menu at the click point.
				if (e.isPopupTrigger())
					return;
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
		
		JPanel detailsPanel = new JPanel(new BorderLayout());
		
		detailsPanel.add(progressMonitor.getComponent(), BorderLayout.NORTH);
		
		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.setName(EXEC_SEQ_TABBEDPANEL_NAME);
		tabbedPanel.setMaximumSize(new Dimension(650, 300));
		tabbedPanel.addTab("Collision Details", collisionDetailsView.getPanel());
		tabbedPanel.addTab("Ob Tree View", treeview);
		detailsPanel.add(tabbedPanel, BorderLayout.CENTER);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScrollPane, detailsPanel);
		splitPane.setName(EXEC_SEQ_SPLITPANE_NAME);
		splitPane.setDividerLocation(300);
		add(splitPane, BorderLayout.CENTER);
		
	}

	public JPopupMenu getPopupMenu() {
		
		// Built on the first call and reused after that; that first call needs
		// popupMenuCommandList set and an active application window.
		if (popupMenu==null) {
			final Object[] commands = popupMenuCommandList.toArray();
			final CommandGroup group = Application.instance().getWindowManager().getActiveWindow().getCommandManager()
					.createCommandGroup("execSeqContextMenu", commands);
			popupMenu = group.createPopupMenu();
		}
		
		return popupMenu;
	}

	private AbstractButton createButton(final Component comp) {
		final Border rolloverBorder = BorderFactory.createEtchedBorder();
		// The rollover border is an etched border of 2 pixels per side plus 3 pixels of padding,
		// which matches this 5 pixel empty border, so the button keeps its size on hover.
		final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		final Border rolloverCompoundBorder = BorderFactory.createCompoundBorder(rolloverBorder, BorderFactory.createEmptyBorder(3,3,3,3));
		final AbstractButton button = (AbstractButton)comp;
		button.setBorder(emptyBorder);
		button.setRolloverEnabled(true);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				super.mouseEntered(e);
				button.setBorder(rolloverCompoundBorder);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				super.mouseExited(e);
				button.setBorder(emptyBorder);
			}
		});

		return button;
	}

	public void lockGUI() {
		final JFrame parent = (JFrame) this.getTopLevelAncestor();
		// Without a frame ancestor the panel is not yet shown, so locking does nothing.
		if (parent != null && parent.getGlassPane() != null) {
			// The visible glass pane lies over the frame content and takes focus, with a wait
			// cursor shown over it.
			parent.getGlassPane().setVisible(true);
			parent.getGlassPane().requestFocusInWindow();
			parent.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public void releaseGUI() {

		final JFrame parent = (JFrame) this.getTopLevelAncestor();
		if (parent != null && parent.getGlassPane() != null) {
			parent.getGlassPane().setVisible(false);
			// Hiding the glass pane and resetting its cursor undoes lockGUI; focus is not moved
			// back.
			parent.getGlassPane().setCursor(Cursor.getDefaultCursor());
		}
	}

	public ExecutionSequenceTableModel getExecSeqModel() {
		// The cast requires the table to be given an ExecutionSequenceTableModel.
		return (ExecutionSequenceTableModel) execSeqTable.getModel();
	}

	public ExecutionSequenceTable getExecSeqTable() {
		return execSeqTable;
	}

	public OBTreeView getOBTreeView() {
		return treeview;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after injecting properties, which is why buildGUI can rely on the
		// table, commands and progress monitor being set.
		buildGUI();
	}

	public void displayCollisionReport(CollisionReport report) {
		collisionDetailsView.setCollisionReport(report);
	}

	public void setProgressMonitor(ProgressMon progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public ProgressMon getProgressMonitor() {
		return progressMonitor;
	}

	public void clearCollisionReport() {
		collisionDetailsView.clear();
	}
}
