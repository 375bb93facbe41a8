/*
 * Views or edits the finding charts attached to one observation block. A large panel in the centre
 * shows the selected chart, and a scrolling row of thumbnail slots below holds one chart each, up
 * to a configured maximum. The widgets are built once, on the first init, and then reused; each
 * init rebinds the block, clears every slot and refills the slots from the block's charts.
 * Thumbnails call back into select, attach and detach. Attach and detach change the block through
 * ObsBlockService, reload it by id, rebuild the slots and pass a new summary to the interactor, so
 * both services must be set before these are used.
 */
package org.renvivel.ohs.findingchart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.phase2.service.FindingChartAttachReport;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;

public class UIFindingChartBrowser extends JFrame {
	private final static String VIEW_EDIT_TITLE = "View/Edit Finding Charts";
	private final static String VIEW_TITLE = "View Finding Charts";

	private static final long serialVersionUID = 1L;

	/**
	 * Block currently shown; set by init and set to null when the window is closed.
	 */
	private ObsBlock ob = null;
	
	
	private ObsBlockService obsBlockService;
	
	private Phase2Service phase2Service;
	
	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}
	
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}
	

	/**
	 * Slot of the last clicked or selected thumbnail. It also indexes the array from
	 * getFindingCharts, which lines up with the slots because init fills slot i with chart i.
	 */
	int selectedIndex = 0;

	boolean editable;
	UIFindingChartThumbnail[] chartThumbnails;
	UIJpegPanel main;
	JPanel south;
	JPanel clearPanel;

	private JMenu menu;

	private JMenuItem clearFCs;

	/**
	 * Static flag marking that initUI has run; init builds the widgets only while it is false.
	 */
	static boolean uiInitialized = false;

	/**
	 * Public static flag, set while the window is open and cleared when it is closed.
	 */
	public static boolean viewFCActive = false;
	
	SchedJXTreeTableInteractor interactor;
	

	/**
	 * @throws HeadlessException
	 */
	public UIFindingChartBrowser() throws HeadlessException {

	}

	private void initUI() {
		setTitle(VIEW_EDIT_TITLE);
		// Number of thumbnail slots, read from configuration with a default of 5; charts beyond
		// this count are not shown.
		int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();
		chartThumbnails = new UIFindingChartThumbnail[maxFCharts];

		main = new UIJpegPanel(true, null);

		getContentPane().setLayout(new BorderLayout());
		main.setPreferredSize(new Dimension(800, 600));

		getContentPane().add(main, BorderLayout.CENTER);

		south = new JPanel(true);
		south.setName("south");
		south.setLayout(new BoxLayout(south, BoxLayout.X_AXIS));
		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i] = new UIFindingChartThumbnail(this);
			south.add(chartThumbnails[i]);
		}
		JScrollPane scrollPane = new JScrollPane(south);
		scrollPane.setName("jScrollPane");
		// The thumbnails sit in one horizontal row, so only a horizontal scroll bar is offered.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(800, 200));
		getContentPane().add(scrollPane, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				// The frame is only hidden here, so the block and the flag are reset here rather
				// than left to windowClosed.
				ob = null;
				viewFCActive = false;
				setVisible(false);
			}

			public void windowClosed(WindowEvent e) {
				viewFCActive = false;
			}

			public void windowOpened(WindowEvent e) {
				viewFCActive = true;
			}
		
		});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				invalidate();
			}
		});

		JMenuBar mb = new JMenuBar();
		mb.setName("menuBar");
		String menuName = "File";
		menu = new JMenu(menuName);
		menu.setName("nemiFile");

		JMenuItem close = new JMenuItem("Close");
		close.setName("menuClose");
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// as closing the window: the viewer is no longer open
				ob = null;
				viewFCActive = false;
				setVisible(false);
			}
		});
		
		clearFCs = new JMenuItem("Detach All Finding Charts");
		clearFCs.setName("clearFcsmenu");
		clearFCs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
		clearFCs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing runs as a later event-queue task, after the menu event has finished.
				Runnable r = new Runnable() {
					public void run()
					{
						clearFindingCharts();
					}
				};
				SwingUtilities.invokeLater(r);
				
			}
		});
		menu.add(clearFCs);
		
		
		
		menu.add(close);
		mb.add(menu);
		setJMenuBar(mb);

		setSize(800, 600);
		pack();
		uiInitialized = true;
		viewFCActive = true;
	}

	/**
	 * init runs first because setEditable uses the menu and thumbnails that initUI creates.
	 */
	public void show(final ObsBlock ob, boolean editable, SchedJXTreeTableInteractor interactor) {
		init(ob, interactor);
		if (editable) {
			setEditable(true);
		} else {
			setEditable(false);
		}
		setVisible(true);

	}

	private void init(ObsBlock ob,  SchedJXTreeTableInteractor interactor) {
		
		this.interactor = interactor;

		this.ob = ob;

		if (!uiInitialized) {
			initUI();
		}

		FindingChart fcCharts[] = getFindingCharts();
		setVisible(true);
		pack();
		// Every slot is emptied before refilling, so slots left from a block with more charts do
		// not keep old images.
		clear();
		if (fcCharts.length == 0) {
			return;
		}

		for (int i = 0; i < fcCharts.length; i++) {
			// Charts beyond the number of slots are skipped.
			if (i < chartThumbnails.length) {
				chartThumbnails[i].setImage(fcCharts[i]);
			}
		}

	}

	public void clear() {
		main.setImage(null);

		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i].setSelected(false);
			// Reapplies the current mode so each slot shows or hides its button to match.
			chartThumbnails[i].setEditable(editable);
			chartThumbnails[i].clear();
		}
	}

	public void displayCurrentFindingChart(FindingChart fcChart) {
		main.setImage(fcChart.getFcData());
		main.revalidate();
	}

	/**
	 * Adds or removes the detach-all menu item and, through each thumbnail, its Attach/Detach
	 * button, then repacks the frame.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editable) {
			menu.add(clearFCs);
			setTitle(VIEW_EDIT_TITLE);
		} else {
			menu.remove(clearFCs);
			setTitle(VIEW_TITLE);
		}
		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i].setEditable(editable);
		}
		
		pack();
	}

	/**
	 * The index must address both a slot and a chart. Other slots are not deselected here.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;

		this.chartThumbnails[selectedIndex].setSelected(true);
		FindingChart fcs[] = getFindingCharts();
		displayCurrentFindingChart(fcs[selectedIndex]);
	}

	/**
	 * Empty slots are ignored. The loop deselects every slot and records the clicked slot's
	 * position, which then picks the chart shown in the main panel.
	 */
	public void select(UIFindingChartThumbnail panel) {
		if (panel.fc == null)
			return;

		FindingChart fcs[] = getFindingCharts();
		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i].setSelected(false);

			if (chartThumbnails[i] == panel) {
				selectedIndex = i;
			}
		}
		chartThumbnails[selectedIndex].setSelected(true);
		displayCurrentFindingChart(fcs[selectedIndex]);

	}

	/**
	 * Records the clicked slot, then asks the user for JPEG files. If any are chosen, it passes
	 * them with the block to createAllowedFindingChartsArray and attaches the returned charts. The
	 * block is then reloaded and init replaces ob. The report is shown only when it is non-empty
	 * and an interactor is set, and any failure is shown through ErrorMessages.
	 */
	public void attach(UIFindingChartThumbnail panel) {

		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i].setSelected(false);

			if (chartThumbnails[i] == panel) {
				selectedIndex = i;
			}
		}

		File[] files = UiUtils.chooseJpegFiles(this);
		FindingChartAttachReport attachReport = new FindingChartAttachReport();
		if (files.length > 0) {
			try {
				FindingChart[] checkedFindingCharts = obsBlockService.createAllowedFindingChartsArray(ob, files,attachReport);
				obsBlockService.attachFindingCharts(ob,checkedFindingCharts);
				ObsBlock refresh = obsBlockService.findById(ob.getObId());
				init(refresh,interactor);
				// Uses the id of the block just reloaded, because init has already replaced ob.
				SummaryObsBlock summaryObsBlock = obsBlockService.findSummaryObsBlock(ob.getObId(),true);
				if(interactor != null) {
					interactor.updateObsBlockSummary(summaryObsBlock);
				if (attachReport.getReport().length() > 0)
					interactor.displayTextDialog("Attach Finding Chart Report", attachReport.getReport());
				}
			} catch (Exception e) {
				ErrorMessages.announceError(e.getMessage(), e);
			}

		}

	}

	/**
	 * Detaches the chart held by the clicked slot, reloads the block and rebuilds the slots. It
	 * then empties the main panel, which may still have shown the removed chart.
	 */
	public void detach(UIFindingChartThumbnail panel) {
		for (int i = 0; i < chartThumbnails.length; i++) {
			chartThumbnails[i].setSelected(false);

			if (chartThumbnails[i] == panel) {
				selectedIndex = i;
			}
		}

		try {
			FindingChart toDetach = panel.fc;
			obsBlockService.detachFindingCharts(ob, new FindingChart[] {toDetach});
			ObsBlock refresh = obsBlockService.findById(ob.getObId());
			init(refresh,interactor);
			SummaryObsBlock summaryObsBlock = obsBlockService.findSummaryObsBlock(ob.getObId(), true);
			if(interactor != null) {
				interactor.updateObsBlockSummary(summaryObsBlock);
			}
			main.setImage(null);
		} catch(Exception e) {
			ErrorMessages.announceError("", e);
		}
	}
		
	public FindingChart[] getFindingCharts() {
		FindingChart[] fcs = ob.getFindingCharts().toArray(new FindingChart[ob.getFindingCharts().size()]);
		return fcs;
	}

	
	/**
	 * Asks for yes/no confirmation, then removes every chart from the stored block and saves it
	 * through Phase2Service. It then refreshes the summary and the slots the same way attach and
	 * detach do. With no charts it only shows a warning, and with ob null it does nothing.
	 */
	private void clearFindingCharts() {
		try {
			if (ob != null) {
				if (ob.getFindingCharts().size() <= 0) {
					UiUtils.displayTitledWarning(null, "Finding Charts not found", "There are no Finding Charts to be detached.");
				} else {
					if (UiUtils.confirmYesNo(this, "Are you sure you wish to clear the Finding Charts for this OB ?")) {
						UiUtils.waitCursor(this);
						ob.getFindingCharts().clear();
						phase2Service.saveOrUpdate(ob);
						SummaryObsBlock summary = obsBlockService.findSummaryObsBlock(ob.getObId(),true);
						interactor.updateObsBlockSummary(summary);
						ObsBlock refresh = obsBlockService.findById(ob.getObId());
						init(refresh, interactor);
						main.setImage(null);
					}
					// Runs whether or not the user confirmed, restoring the normal cursor.
					UiUtils.normalCursor(this);
				}
			}
		} catch (Exception e) {
			ErrorMessages.announceError("", e);
		}
		
	}
	
}
