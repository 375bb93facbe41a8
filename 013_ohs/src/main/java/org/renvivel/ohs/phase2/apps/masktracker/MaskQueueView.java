/*
 * Shows a mask queue in a frame with three tabs (manufacturing, insertion and discarding), each
 * holding a queue items browser above an exec sequence in a vertical split pane. buildMenu creates
 * the sequences and browsers through initLocalVars, and createView lays them out, so buildMenu
 * must run before createView. The selected tab drives shared state: the change listener decides
 * which browser is the queue items view, rebuilds the menus and sets the type of the MaskListener
 * singleton, and getSelectedExecSequenceOBIds reads from the selected tab's sequence. Queue
 * changes, appended OBs and requeries are passed on to all three browsers and all three sequences.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueuePropertiesView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class MaskQueueView extends QueueView
{
	/**
	 * Tab indices. They hold only because createView adds the tabs in this order: manufacturing,
	 * then insertion, then discarding.
	 */
	public static final int TAB_MAN = 0;

	public static final int TAB_INSERTED = 1;

	public static final int TAB_DISCARDED = 2;

	/**
	 * Static, so one report window is shared by every MaskQueueView. checkForDuplicates uses it
	 * only when more than one duplicate is found.
	 */
	private static TextDisplayWidget log_ = new TextDisplayWidget(
			"Append Queue Items Report");

	private static final String CONFIG_KEYWORD = "MTQUEUEVIEW.CONFIG.CONFIGMENU";

	private MaskQueue maskQueue_;

	private JTabbedPane tabPane_;

	private OBTreeView obTreeView_;

	private MaskManQueueBrowser manQueueBrowser_;

	private MaskInsertedQueueBrowser insertQueueBrowser_;

	private MaskDiscardedQueueBrowser discardQueueBrowser_;

	/**
	 * Each sequence is paired with the browser of the same tab and sits below it in that tab's
	 * split pane.
	 */
	private MaskExecSequence maskManSequence_;

	private MaskExecSequence maskInsertSequence_;

	private MaskExecSequence maskDiscardSequence_;


	/**
	 * Creates a view for the given mask queue.
	 */
	public MaskQueueView(MaskQueue newQueue)
	{
		super(newQueue);
	}


	private void initLocalVars()
	{
		// The custom UI paints the selected tab magenta.
		tabPane_ = new JTabbedPane();
		tabPane_.setUI(new MyTabbedPaneUI(this, Color.MAGENTA));

		//create exec sequences before browsers
		maskManSequence_ = new MaskManExecSequence((MaskQueue) queue_, this);
		maskInsertSequence_ = new MaskInsertExecSequence((MaskQueue) queue_, this);
		maskDiscardSequence_ = new MaskDiscardExecSequence((MaskQueue) queue_, this);

		// The sequences must already exist here, because each browser is given its tab's sequence
		// when it is built.
		manQueueBrowser_ = new MaskManQueueBrowser(queue_, obTreeView_, maskManSequence_, this);
		insertQueueBrowser_ =
				new MaskInsertedQueueBrowser(queue_, obTreeView_, maskInsertSequence_, this);
		discardQueueBrowser_ =
				new MaskDiscardedQueueBrowser(queue_, obTreeView_, maskDiscardSequence_, this);
	}


	public void disposeNoSave()
	{
		// Each tab is released in the same order: its sequence's components, then its browser's
		// mask listener, then its browser's components. super.dispose() closes the frame with no
		// save step.
		maskManSequence_.makeComponentsAavailableForGC();
		manQueueBrowser_.removeMaskListener();
		manQueueBrowser_.makeComponentsAavailableForGC();
		maskInsertSequence_.makeComponentsAavailableForGC();
		insertQueueBrowser_.removeMaskListener();
		insertQueueBrowser_.makeComponentsAavailableForGC();
		maskDiscardSequence_.makeComponentsAavailableForGC();
		discardQueueBrowser_.removeMaskListener();
		discardQueueBrowser_.makeComponentsAavailableForGC();
		super.dispose();
	}


	public void finalize() throws Throwable
	{
		System.out.println("Finalising MaskQueueView");
		super.finalize();
	}


	/**
	 * The base class receives this view's options keyword from here.
	 */
	protected String getOptionsKeyword()
	{
		return CONFIG_KEYWORD;
	}


	/**
	 * Constructs and positions the view on the users' screen (this method is responisble only for
	 * instantiating the components)
	 */
	protected void createView()
	{
		// create browsers, and split panes
		JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, manQueueBrowser_,
				maskManSequence_);
		// The add order fixes the tab indices that TAB_MAN, TAB_INSERTED and TAB_DISCARDED rely
		// on.
		tabPane_.add("Mask Manufacturing", splitPane1);

		queuePropertiesView_ = new QueuePropertiesView(queue_);

		JSplitPane splitPane2 =
				new JSplitPane(JSplitPane.VERTICAL_SPLIT, insertQueueBrowser_,
						maskInsertSequence_);
		tabPane_.add("Mask Insertion", splitPane2);
		JSplitPane splitPane3 =
				new JSplitPane(JSplitPane.VERTICAL_SPLIT, discardQueueBrowser_,
						maskDiscardSequence_);
		tabPane_.add("Mask Discarding", splitPane3);
		setQueueItemsView(manQueueBrowser_);

		// create content pane, add queue properties and tabbed panes
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.add(queuePropertiesView_, BorderLayout.NORTH);
		content.add(tabPane_, BorderLayout.CENTER);

		// now add all the panels to the frame
		getContentPane().add(content, BorderLayout.CENTER);

		// pack the frame before setting the size (so that the titlebar & menu are
		// included in the size of the frame)
		this.pack();

		// get screen coords...
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// select frame size (as percentage of screen size)
		int frame_width = (screen.width / 5) * 4;
		// Integer division truncates first. For a 1920x1080 screen this gives 384*4 = 1536 wide
		// and 108*9 = 972 high.
		int frame_height = (screen.height / 10) * 9;
		Dimension window = new Dimension(frame_width, frame_height);

		// Puts the divider at about half the frame height. For 972 this is (972/4)*2 = 243*2 =
		// 486.
		splitPane1.setDividerLocation((frame_height / 4) * 2);
		splitPane2.setDividerLocation((frame_height / 4) * 2);
		splitPane3.setDividerLocation((frame_height / 4) * 2);

		// set the frame size
		this.setSize(frame_width, frame_height);

		// centre the frame at 5/7 of the screen width and 1/3 of the screen height
		int x = (5 * screen.width) / 7 - window.width / 2;

		// check for out of screen coords
		if (x + window.width > screen.width)
		{
			// On 1920 wide, 9600/7 - 768 = 1371 - 768 = 603, and 603 + 1536 > 1920, so x becomes
			// 1920 - 1536 = 384.
			x = screen.width - window.width;
		}

		// This lower bound is applied last, so it wins when the frame is wider than the screen
		// allows.
		if (x < 30)
		{
			x = 30;
		}

		// On 1080 high, 360 - 486 = -126. That passes the bottom check and is then raised to 30 by
		// the next check.
		int y = (screen.height / 3) - window.height / 2;

		// check for out of screen coords
		if (y + window.height > screen.height)
		{
			y = screen.height - window.height;
		}

		if (y < 30)
		{
			y = 30;
		}

		// Registered only after all tabs exist, so the selection change that JTabbedPane fires
		// when its first tab is added never reaches the listener.
		tabPane_.addChangeListener(new TabChangeListener());

		// position the frame and make visible
		this.setLocation(x, y);
		setQueueItemsView(manQueueBrowser_);

		this.setVisible(true);
	}


	public void setQueue(Queue newQueue) throws SQLException
	{
		// The base view is updated first. Then each sequence is handed queue_ and refreshed, and
		// then each browser is refreshed.
		super.updateView(newQueue);
		maskManSequence_.setQueue(queue_);
		maskInsertSequence_.setQueue(queue_);
		maskDiscardSequence_.setQueue(queue_);

		maskManSequence_.updateView(queue_);
		maskInsertSequence_.updateView(queue_);
		maskDiscardSequence_.updateView(queue_);

		manQueueBrowser_.updateView(queue_);
		discardQueueBrowser_.updateView(queue_);
		insertQueueBrowser_.updateView(queue_);
	}


	/**
	 * Collects every given id that is already among the queue items. With no duplicates nothing is
	 * shown.
	 */
	public void checkForDuplicates(long[] obIds)
	{
		Vector vDuplicateIds = new Vector();
		int option = -1;
		StringBuffer messageBuffer = new StringBuffer();

		int numFailed = 0;
		for (int j = 0; j < obIds.length; j++)
		{
			if (queue_.inQueueItems(obIds[j]))
			{
				numFailed++;
				messageBuffer.append("\n");
				// use unique ID
				messageBuffer.append(Config.getCfg().uniqueToTableId(obIds[j]));
			}

		}

		// One duplicate gives a modal warning. Two or more are written into the shared report
		// window, which is cleared first.
		if (numFailed == 1)
		{ /* message for one failed item */
			String message =
					new StringBuffer().append("OB ").append(messageBuffer.toString()).append(
							" already inserted into the Queue").toString();
			JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);

		}
		if (numFailed > 1)
		{ /* message for more than one failed items */
			log_.clearTextArea();
			String message =
					new StringBuffer().append("The following OBS are already inserted into the queue\n").append(
							messageBuffer.toString()).toString();
			log_.setTextArea(message);
			log_.setVisible(true);
		}

	}


	/**
	 * Each browser first appends the ids without its own message, then runs its query again to
	 * show them.
	 */
	public void appendOB(long[] obIds)
	{
		manQueueBrowser_.appendOBsWithoutMessge(obIds);
		manQueueBrowser_.startQuery();

		discardQueueBrowser_.appendOBsWithoutMessge(obIds);
		discardQueueBrowser_.startQuery();

		insertQueueBrowser_.appendOBsWithoutMessge(obIds);
		insertQueueBrowser_.startQuery();
	}


	public void reQueryExecSequence()
	{
		maskManSequence_.startQuery();
		maskInsertSequence_.startQuery();
		maskDiscardSequence_.startQuery();
	}


	/**
	 * All three browsers run their queries first, then all three sequences.
	 */
	public void reQueryView()
	{
		manQueueBrowser_.startQuery();
		discardQueueBrowser_.startQuery();
		insertQueueBrowser_.startQuery();

		maskManSequence_.startQuery();
		maskInsertSequence_.startQuery();
		maskDiscardSequence_.startQuery();
	}


	public int getTabPaneIndex()
	{
		// JTabbedPane returns -1 when no tab is selected.
		return tabPane_.getSelectedIndex();
	}

	/**
	 * Keeps the base view's queue items view, its menus and the mask listener type in step with
	 * the selected tab.
	 */
	public class TabChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent ev)
		{
			MaskListener.getInstance();

			// Only one of these index checks can match. An index outside 0-2 leaves the items view
			// unchanged.
			if (tabPane_.getSelectedIndex() == TAB_MAN)
			{
				setQueueItemsView(manQueueBrowser_);
			}
			if (tabPane_.getSelectedIndex() == TAB_INSERTED)
			{
				setQueueItemsView(insertQueueBrowser_);
			}
			if (tabPane_.getSelectedIndex() == TAB_DISCARDED)
			{
				setQueueItemsView(discardQueueBrowser_);
			}

			// rebuild the menus for the new view
			reinitOBsMenu();
			// Menus are rebuilt only after the new items view is set, because the reports menu
			// takes that view.
			reinitReportsMenu(getQueueItemsBView().getView());
			reinitFCPrintMenu();

			// and set the listener type for this new view !
			setMaskListenerType();
		}
	}


	/**
	 * Set the correct listener type
	 */
	public void setMaskListenerType()
	{
		MaskListener mskLnr = MaskListener.getInstance();
		// Returns early when MTViewManager does not report this queue as selected, so an
		// unselected view never changes the shared listener type.
		if (!MTViewManager.getInstance().isQueueSelected(queue_))
		{
			return;
		}
		// Each tab maps to the singleton of its kind of work. An index outside 0-2 leaves the type
		// as it was.
		if (tabPane_.getSelectedIndex() == TAB_MAN)
		{
			mskLnr.setType(MaskManufacturing.getInstance());
		}
		if (tabPane_.getSelectedIndex() == TAB_INSERTED)
		{
			mskLnr.setType(MaskInsertion.getInstance());
		}
		if (tabPane_.getSelectedIndex() == TAB_DISCARDED)
		{
			mskLnr.setType(MaskDiscarding.getInstance());
		}

	}


	/**
	 * Returns an empty array when no tab matches.
	 */
	public long[] getSelectedExecSequenceOBIds()
	{
		// call exec seq getAllOBids according to selected tab
		long[] obIds = new long[0];
		if (tabPane_.getSelectedIndex() == TAB_MAN)
		{
			obIds = maskManSequence_.getAllOBsId(false);
			// As a side effect, the manufacturing tab stores its selected mask naids in the
			// MaskManufacturing singleton.
			MaskManufacturing.getInstance().setSelectedNaidList(
					maskManSequence_.getSelectedMaskNaids());
		}
		if (tabPane_.getSelectedIndex() == TAB_INSERTED)
		{
			// The insertion tab only returns the ids and stores no selection.
			obIds = maskInsertSequence_.getAllOBsId(false);
		}
		if (tabPane_.getSelectedIndex() == TAB_DISCARDED)
		{
			obIds = maskDiscardSequence_.getAllOBsId(false);
			// As a side effect, the discarding tab stores its selected mask ids in the
			// MaskDiscarding singleton.
			MaskDiscarding.getInstance().setSelectedMaskList(
					maskDiscardSequence_.getSelectedMaskIds());
		}
		return obIds;
	}


	protected void buildMenu()
	{
		// The browsers and sequences are built, and the manufacturing browser is made the items
		// view, before the base menus are built. buildFileMenu reads queueItemsView_ for its
		// export item.
		initLocalVars();
		setQueueItemsView(manQueueBrowser_);
		super.buildMenu();
	}


	/**
	 * The File Menu
	 */
	public void buildFileMenu()
	{
		// File menu
		reloadQueueMenuItem =
				fileMenu.add(new ReloadQueueAction(this, "Revert"));
		// Shortcuts: Ctrl+R reverts, Ctrl+W closes and Ctrl+S saves.
		reloadQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_MASK));
		closeQueueMenuItem = fileMenu.add(new CloseQueueAction(this, "Close"));

		fileMenu.addSeparator();

		saveQueueMenuItem = fileMenu.add(new SaveQueueAction(this, "Save"));
		saveAsQueueMenuItem = fileMenu.add(new SaveAsQueueAction(this, "Save As"));
		// ExportBO Menu item for use with OBs only
		fileMenu.add(new ExportBOAction(Media.DBASE, queueItemsView_.getView(), "Export...",
				true, true));
		fileMenu.addSeparator();

		closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);
		saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
	}

	/** 
	 *  Override for BasicTabbedPaneUI which allows coloring the SELECTED tab.
	 */
	private static class MyTabbedPaneUI extends BasicTabbedPaneUI
	{
		/**
		 * The constructor's color replaces the UIManager default straight away, and
		 * setSelectedTabBgColor can replace it later.
		 */
		Color selectedTabBgColor;

		/**
		 * One pixel at the top and none on the other sides. getContentBorderInsets returns this
		 * for every placement.
		 */
		Insets contentBorderInsets;

		final private MaskQueueView queueView;


		public MyTabbedPaneUI(MaskQueueView queueView, Color color)
		{
			this.queueView = queueView;
			selectedTabBgColor = UIManager.getColor("TabbedPane.lightHighlight");
			contentBorderInsets = new Insets(1, 0, 0, 0);
			this.selectedTabBgColor = color;
		}


		/**
		 * 
		 * @param color
		 */
		public void setSelectedTabBgColor(Color color)
		{
			selectedTabBgColor = color;
		}


		/**
		 * Adjust the location the content area
		 */
		protected Insets getContentBorderInsets(int tabPlacement)
		{
			return contentBorderInsets;
		}


		/**
		 * Paints the background of a tab, using the selected tab colour for the
		 * selected tab.
		 */
		protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y,
				int w, int h, boolean isSelected)
		{
			// Each tab starts from its own background color, and only the selected tab is
			// overpainted.
			g.setColor(tabPane.getBackgroundAt(tabIndex));
			// paint unselected tabs in regular color
			if (isSelected)
			{ // paint selected tab in selected tab colour
				g.setColor(selectedTabBgColor);
			}

			// The rectangle is inset per placement, leaving one or two pixels of the tab border
			// unpainted on the edges the border occupies.
			switch (tabPlacement)
			{
				case LEFT:
					g.fillRect(x + 1, y + 1, w - 2, h - 3);
					break;
				case RIGHT:
					g.fillRect(x, y + 1, w - 2, h - 3);
					break;
				case BOTTOM:
					g.fillRect(x + 1, y, w - 3, h - 1);
					break;
				case TOP:
				default:
					g.fillRect(x + 1, y + 1, w - 3, h - 1);
			}
		}
	}
}
