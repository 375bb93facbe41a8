/*
 * Shows a folder's objects in a tabbed panel, with one sortable, editable table for each
 * configured object type. Each table is backed by a model that filters the folder's summaries to
 * that type. The view and every model listen to the folder: the models add, drop or repaint rows,
 * and the view moves the selection. Row selection and tab changes become ObjectSelectionEvents for
 * registered listeners, with id -1 when nothing is selected. Cell edits are written through
 * property adaptors into the full object loaded from persistence, and open edits are committed on
 * tab changes, pointer moves, folder loads and a status event.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.AbstractDbbTableModel;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.ObjectTableEvent;
import org.renvivel.ohs.persistence.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.p2pp.views.ObjectView;

public class FolderGridView extends JPanel implements ObjectTableListener, ObjectContainer, ObjectSelector,
		org.renvivel.ohs.apps.ObjectContainer {
	private static final String PI_TITLE = "Scheduling";
	private static Logger stdlog_ = Logger.getLogger(FolderGridView.class);
	/**
	 * Lower bound for each table's initial viewport size; see calculateInitialViewPortSizes.
	 */
	private static final Dimension MIN_TABLE_SIZE = new Dimension(600, 300);

	private Media device_;
	private Folder folder_;
	private JTabbedPane tabPane_;
	private EventListenerList listenerList_;
	/**
	 * Holds each pane twice, once under its object Class and once under its tab title, so lookups
	 * work from either key. Loops that must visit each pane once keep only the Class keys. Both
	 * key kinds are Serializable, as the key type requires.
	 */
	private Hashtable<Serializable, PaneInfo> paneInfo_ = new Hashtable<Serializable, PaneInfo>();
	/**
	 * Shares the panes map and is registered only between addNotify and removeNotify.
	 */
	private SyncListener syncListener_;

	/**
	 * Everything one tab needs: its title, table, model, object type and selection listener.
	 * addPane sets active to true, and the methods here check it before touching the table.
	 */
	private static class PaneInfo {
		private Ancestor ancestor_;
		private boolean active;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public String title;
		public SummaryTable table;
		public Class objType;
		public SummaryModel model;
		public ListSelectionListener listener;
	}

	/**
	 * Builds one tab: a SummaryModel for the type, wrapped in a FolderGridTableSorter that the
	 * SummaryTable displays, with this type's renderer and editor for all columns. The model is
	 * read-only when the media is Media.DBASE. The selection listener is created here but only
	 * attached in setFolder. Both map entries point at the same PaneInfo.
	 */
	public void addPane(Class objType) {
		PaneInfo pi = new PaneInfo();
		boolean isReadOnly = device_.equals(Media.DBASE);
		pi.title = BusinessObject.getDisplayName(objType);
		pi.objType = objType;
		SummaryModel model = new SummaryModel(objType, isReadOnly);
		pi.model = model;
		FolderGridTableSorter sorter = new FolderGridTableSorter(model);
		pi.table = new SummaryTable(sorter);
		JTableHeader th = pi.table.getTableHeader();
		// Header clicks re-sort the displayed pane; see ColumnSortListener.
		th.addMouseListener(new ColumnSortListener());
		pi.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		if (pi.ancestor_ == null) {
			// Adds window-level mouse handling once the table is placed in a window; see Ancestor.
			pi.ancestor_ = new Ancestor(pi.table);
			pi.table.addAncestorListener(pi.ancestor_);
		}
		pi.listener = new ListListener(pi.model, objType);
		pi.table.setRowSelectionAllowed(true);
		pi.table.setColumnSelectionAllowed(false);
		pi.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		pi.table.setDefaultRenderer(Object.class, new Renderer(objType));
		pi.table.setDefaultEditor(Object.class, new Editor(device_, objType, pi.table));
		ListSelectionModel rowSM = pi.table.getSelectionModel();
		rowSM.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane jsp = new JScrollPane(pi.table);
		jsp.setBorder(BorderFactory.createRaisedBevelBorder());
		tabPane_.addTab(pi.title, jsp);
		pi.setActive(true);
		paneInfo_.put(objType, pi);
		paneInfo_.put(pi.title, pi);
	}

	protected void loadTreeNodeData(long runId) {
	}

	/**
	 * Creates one pane for each configured type, in AppConfig order, so the first configured type
	 * gets the first tab. listenerList_ and syncListener_ must exist before setFolder, because
	 * loading the folder makes default selections that fire selection events.
	 */
	public FolderGridView(Media device, Folder folder) {
		folder_ = folder;
		device_ = device;
		tabPane_ = new JTabbedPane();
		Class objTypes[] = AppConfig.getAppConfig().getDisplayedObjectTypes();
		for (int j = 0; j < objTypes.length; j++) {
			addPane(objTypes[j]);
		}
		setLayout(new BorderLayout());
		add(tabPane_, BorderLayout.CENTER);
		tabPane_.addChangeListener(new TabChangeListener());
		listenerList_ = new EventListenerList();
		syncListener_ = new SyncListener(paneInfo_);
		setFolder(folder);
	}

	public void addTabChangeListener(ChangeListener listener) {
		tabPane_.addChangeListener(listener);
	}

	/**
	 * Runs when the panel joins a displayable hierarchy. Viewport sizes are computed at that
	 * point, and status events are received only while the panel is displayed.
	 */
	public void addNotify() {
		super.addNotify();
		calculateInitialViewPortSizes();
		P2PP.addSystemStatusListener(syncListener_);
	}

	public void removeNotify() {
		super.removeNotify();
		P2PP.removeSystemStatusListener(syncListener_);
	}

	/**
	 * For each pane, clamps the table's preferred size between MIN_TABLE_SIZE and 60% of the
	 * screen in each dimension. Both rectangles sit at the origin, so union takes the larger width
	 * and height, and intersection takes the smaller. On a 1920x1080 screen, a preferred size of
	 * 400x200 becomes 600x300 after the union and stays 600x300 against 1152x648. A preferred size
	 * of 2000x900 becomes 1152x648.
	 */
	private void calculateInitialViewPortSizes() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Enumeration keys = paneInfo_.keys();
		Rectangle r1 = new Rectangle();
		Rectangle r2 = new Rectangle();
		while (keys.hasMoreElements()) {
			Object obj = keys.nextElement();
			if (obj instanceof Class) {
				Class objType = (Class) obj;
				PaneInfo pi = paneInfo_.get(objType);
				if (pi.isActive()) {
					r1.setSize(pi.table.getPreferredSize());
					r2.setSize(MIN_TABLE_SIZE);
					r1 = r1.union(r2);
					r2.setSize(new Dimension(6 * screen.width / 10, 6 * screen.height / 10));
					r1 = r1.intersection(r2);
					pi.table.setPreferredScrollableViewportSize(r1.getSize());
				}
			}
		}
	}

	/**
	 * Commits any cell edit in the displayed pane.
	 */
	public void stopEditing() {
		PaneInfo pi = paneInfo_.get(getDisplayedObjectClass());
		if (pi.isActive()) {
			CellEditor ed = pi.table.getCellEditor();
			if (ed != null)
				ed.stopCellEditing();
		}

	}

	/**
	 * Switches to the tab of the given type; a type with no pane is ignored.
	 */
	public void setDisplayedObjectClass(Class objType) {
		PaneInfo pi = paneInfo_.get(objType);
		if (pi == null)
			return;
		if (pi.isActive()) {
			int index = tabPane_.indexOfTab(pi.title);
			if (index >= 0)
				tabPane_.setSelectedIndex(index);
		}
	}

	/**
	 * Maps the selected tab back to its pane through the title key.
	 */
	public Class getDisplayedObjectClass() {
		int index = tabPane_.getSelectedIndex();
		String title = tabPane_.getTitleAt(index);
		PaneInfo pi = paneInfo_.get(title);
		return pi.objType;
	}

	public Folder getFolder() {
		return folder_;
	}

	public Media getMedia() {
		return device_;
	}

	/**
	 * Moves this view's folder listener and every model's folder listener to the new folder, then
	 * reloads each pane. Each pane's running edit is committed first, since its row may not exist
	 * after the reload. The selection listener is detached while the model reloads, so the rebuild
	 * fires no selection events. It is reattached before the default selection, which then reports
	 * the new state.
	 */
	public void setFolder(Folder folder) {
		if (folder_ != null)
			folder_.removeObjectTableListener(this);
		folder_ = folder;
		if (folder_ != null)
			folder_.addObjectTableListener(this);

		Enumeration keys = paneInfo_.keys();
		while (keys.hasMoreElements()) {
			Object obj = keys.nextElement();
			if (obj instanceof Class) {
				Class objType = (Class) obj;
				PaneInfo pi = paneInfo_.get(objType);
				if (pi.isActive()) {
					CellEditor ed = pi.table.getCellEditor();
					if (ed != null)
						ed.stopCellEditing();
					ListSelectionModel lsm = pi.table.getSelectionModel();
					lsm.removeListSelectionListener(pi.listener);
					pi.model.setFolder(folder_);
					// The "Id" column is hidden from the view only; the model keeps all its
					// columns, and getSelectedId and getBOByName read model column 0. After the
					// first hide the counts differ, so later folders skip this step.
					if (pi.table.getColumnCount() == pi.model.getColumnCount()) {
						TableColumn deletedColumn = pi.table.getColumn("Id");
						pi.table.removeColumn(deletedColumn);
					}
					pi.table.sizeColumnsToFit(-1);
					lsm.addListSelectionListener(pi.listener);
					makeDefaultSelection(pi);
				}
			}
		}
		// The ObservationBlock pane's default selection is made once more, after all panes are
		// loaded.
		PaneInfo pi = paneInfo_.get(ObservationBlock.class);
		makeDefaultSelection(pi);
	}

	public void makeSelection(StorableObject sobj) {
		if (sobj == null)
			return;
		makeSelection(sobj.getId(), sobj.getClass());
	}

	/**
	 * Searches the pane's model from the last row up for the id and selects only that row. If the
	 * id is absent, the pane falls back to its default selection.
	 */
	private void makeSelection(long id, Class objType) {
		PaneInfo pi = paneInfo_.get(objType);
		if (pi == null)
			return;
		if (pi.isActive()) {
			for (int row = pi.model.getRowCount() - 1; row >= 0; row--) {
				StorableObject so = pi.model.getObjectAt(row);
				if (so.getId() == id) {
					pi.table.clearSelection();
					pi.table.addRowSelectionInterval(row, row);
					return;
				}
			}
			makeDefaultSelection(pi);
		}
	}

	/**
	 * Selects the first row, which reaches listeners through ListListener. An empty table has no
	 * selection change to trigger that, so the event is fired here directly with id -1 and a row
	 * count of 0.
	 */
	private void makeDefaultSelection(PaneInfo pi) {
		pi.model.getRowCount();
		pi.table.clearSelection();
		if (pi.table.getRowCount() > 0)
			pi.table.setRowSelectionInterval(0, 0);

		else {
			fireObjectSelectionEvent(device_, -1L, pi.objType, false, true, pi.model.getRowCount());
		}
	}

	/**
	 * Moves the selection to the new object in its type's pane.
	 */
	public void tableObjectAdded(ObjectTableEvent ev) {
		long id = ev.getObjectId();
		Class objType = ev.getObjectClass();
		makeSelection(id, objType);
	}

	public void tableObjectChanged(ObjectTableEvent ev) {
	}

	/**
	 * If the model has already dropped the id, it is not found and the pane falls back to its
	 * default selection.
	 */
	public void tableObjectRemoved(ObjectTableEvent ev) {
		long id = ev.getObjectId();
		Class objType = ev.getObjectClass();
		makeSelection(id, objType);
	}

	/**
	 * Commits any edit first, then adds every row to the current selection.
	 */
	public void selectAllObjects() {
		PaneInfo pi = paneInfo_.get(getDisplayedObjectClass());
		if (pi.isActive()) {
			ListSelectionModel lsm = pi.table.getSelectionModel();
			CellEditor ed = pi.table.getCellEditor();
			if (ed != null)
				ed.stopCellEditing();
			lsm.addSelectionInterval(0, pi.model.getRowCount() - 1);
		}
	}

	/**
	 * Adds the row holding the id to the existing selection; nothing changes if the id is not in
	 * the pane.
	 */
	public void selectObject(Class objType, long id) {
		PaneInfo pi = paneInfo_.get(objType);
		if (pi.isActive()) {
			ListSelectionModel lsm = pi.table.getSelectionModel();
			for (int j = pi.model.getRowCount() - 1; j >= 0; j--) {
				StorableObject sobj = pi.model.getObjectAt(j);
				if (sobj.getId() == id) {
					lsm.addSelectionInterval(j, j);
					return;
				}
			}
		}
	}

	/**
	 * Removes only that row from the selection and leaves other selected rows as they are.
	 */
	public void deselectObject(Class objType, long id) {
		PaneInfo pi = paneInfo_.get(objType);
		if (pi.isActive()) {
			ListSelectionModel lsm = pi.table.getSelectionModel();
			for (int j = pi.model.getRowCount() - 1; j >= 0; j--) {
				StorableObject sobj = pi.model.getObjectAt(j);
				if (sobj.getId() == id) {
					lsm.removeSelectionInterval(j, j);
					return;
				}
			}
		}
	}

	public Long[] getAllSelected() {
		return getAllSelected(getDisplayedObjectClass());
	}

	/**
	 * As getAllSelected(), for the pane of the given class; none where the view has no such pane.
	 */
	public Long[] getAllSelected(Class objType) {
		PaneInfo pi = paneInfo_.get(objType);
		Vector<Long> objVec = new Vector<Long>();
		if (pi != null && pi.isActive()) {
			ListSelectionModel lsm = pi.table.getSelectionModel();
			// Scans only from the lowest to the highest selected index, clamped to the table's
			// rows. With rows 2 and 5 selected out of ten, j runs from 2 to 5, and isSelectedIndex
			// keeps rows 2 and 5. With no selection both indexes are -1, so min becomes 0, max
			// stays -1, the loop does not run, and the array is empty.
			int minSelectedRow = lsm.getMinSelectionIndex();
			int maxSelectedRow = lsm.getMaxSelectionIndex();
			int rowCount = pi.table.getRowCount();
			if (minSelectedRow < 0)
				minSelectedRow = 0;
			if (maxSelectedRow >= rowCount)
				maxSelectedRow = rowCount - 1;
			for (int j = minSelectedRow; j <= maxSelectedRow; j++) {
				if (lsm.isSelectedIndex(j)) {
					StorableObject sobj = pi.model.getObjectAt(j);
					if (sobj != null) {
						objVec.addElement(new Long(sobj.getId()));
					}
				}
			}
		}
		Long objIds[] = new Long[objVec.size()];
		objVec.copyInto(objIds);
		return objIds;
	}

	/**
	 * Ids of every row of the displayed pane in table order, ignoring the selection.
	 */
	public Long[] getAll() {
		Vector<Long> objVec = new Vector<Long>();
		PaneInfo pi = paneInfo_.get(getDisplayedObjectClass());
		if (pi.isActive()) {
			pi.table.getSelectionModel();
			int rowCount = pi.table.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				StorableObject sobj = pi.model.getObjectAt(j);
				if (sobj != null) {
					objVec.addElement(new Long(sobj.getId()));
				}
			}
		}
		Long objIds[] = new Long[objVec.size()];
		objVec.copyInto(objIds);
		return objIds;
	}

	/**
	 * Id of the topmost selected row of the displayed pane, or null.
	 */
	public Long getSelected() {
		return getSelectedInternal(getDisplayedObjectClass());
	}

	public Long getSelectedObsBlocks() {
		return getSelectedInternal(ObservationBlock.class);
	}

	public Long getSelectedCalBlocks() {
		return getSelectedInternal(CalibrationBlock.class);
	}

	/**
	 * Opens the selected object of any ObjectContainer in the main window, resolving its class
	 * from the id through Config. With nothing selected, an error dialog is shown instead. Load
	 * failures are reported against folderView, which must also be a JComponent for that cast.
	 */
	public static void showOb(final ObjectContainer folderView, Media device) {
		Long idLong = folderView.getSelected();
		if (idLong == null) {
			JOptionPane.showMessageDialog(folderView.getTopLevelAncestor(), new Object[] { "There is no selected object to display.",
					"Which object should be displayed?" }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			MainWindow.getView().showObject(device, idLong, Config.getCfg().getClassFromId(idLong), true, true);
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError((JComponent) folderView, e);
		} catch (ObjectNotFoundException e) {
			ErrorMessages.announceNoObject((JComponent) folderView, e);
		}
	}

	/**
	 * Uses the lowest selected index, so when several rows are selected the topmost wins. Returns
	 * null when nothing is selected or the index is past the table's rows.
	 */
	public Long getSelectedInternal(Class objClass) {
		PaneInfo pi = paneInfo_.get(objClass);
		if (pi.isActive()) {
			ListSelectionModel lsm = pi.table.getSelectionModel();
			int selectedRow = lsm.getMinSelectionIndex();
			if (selectedRow < 0 || selectedRow >= pi.table.getRowCount())
				return null;
			StorableObject sobj = pi.model.getObjectAt(selectedRow);
			if (sobj != null) {
				return new Long(sobj.getId());
			}
		}
		return null;
	}

	/**
	 * Type "O" searches the ObservationBlock pane; any other type searches the CalibrationBlock
	 * pane. Returns the first row whose name matches exactly, loaded from persistence on this
	 * view's media by the id in model column 0, or null when no row matches.
	 */
	public BusinessObject getBOByName(String name, String type) throws ObjectIOException, ObjectNotFoundException {

		Persistence objMgr = Persistence.getInstance();
		Class c = org.renvivel.ohs.dfs.CalibrationBlock.class;

		if (type.equals("O")) {
			c = org.renvivel.ohs.dfs.ObservationBlock.class;
		}

		PaneInfo pi = paneInfo_.get(c);
		if (pi.isActive()) {
			for (int i = 0; i < pi.model.getRowCount(); i++) {
				StorableObject sobj = pi.model.getObjectAt(i);
				stdlog_.debug("getBOByName StorableObject: " + sobj.getName());

				if (sobj.getName().equals(name)) {

					Long busId = (Long) pi.model.getValueAt(i, 0);

					return (BusinessObject) objMgr.getBusObj(getMedia(), busId, c);

				}
			}
		}
		return null;
	}

	/**
	 * Loads the displayed pane's selected object. Load errors are logged and give null, as does an
	 * empty selection.
	 */
	public BusinessObject getDisplayedObject() {
		Persistence objMgr = Persistence.getInstance();
		Class objType = getDisplayedObjectClass();
		Long idLong = getSelected();
		BusinessObject bo = null;
		try {
			if (idLong != null)
				bo = (BusinessObject) objMgr.getBusObj(getMedia(), idLong, objType);
		} catch (ObjectIOException e) {
			stdlog_.error(e);
		} catch (ObjectNotFoundException e) {
			stdlog_.error(e);
		}
		return bo;
	}

	public void addObjectSelectionListener(ObjectSelectionListener lnr) {
		listenerList_.add(ObjectSelectionListener.class, lnr);
	}

	public void removeObjectSelectionListener(ObjectSelectionListener lnr) {
		listenerList_.remove(ObjectSelectionListener.class, lnr);
	}

	/**
	 * EventListenerList stores class and listener in alternating slots, so the loop steps by two
	 * and reads the listener at i + 1. Listeners are called in the order they were added, and all
	 * of them share one event object.
	 */
	protected void fireObjectSelectionEvent(Media device, long id, Class objType, boolean forceShow, boolean forceToFront, int rowCount) {
		Object listeners[] = listenerList_.getListenerList();
		ObjectSelectionListener lnr = null;
		ObjectSelectionEvent selnEvt = new ObjectSelectionEvent(this, device_, id, objType, forceShow, forceToFront, rowCount);
		for (int i = 0; i < listeners.length; i += 2) {
			lnr = (ObjectSelectionListener) listeners[i + 1];
			lnr.objectSelected(selnEvt);
		}
	}

	/**
	 * Parses the string form of model column 0 back to a long.
	 */
	private long getSelectedId(TableModel model, int row) {
		return new Long(model.getValueAt(row, 0).toString()).longValue();
	}

	/**
	 * Turns settled row-selection changes into selection events. Events from a pane whose type is
	 * not the displayed one are dropped, so background tabs that reselect during a folder load
	 * stay silent. An empty selection is reported with id -1.
	 */
	private class ListListener implements ListSelectionListener {
		TableModel model_;
		Class objType_;

		public ListListener(TableModel model, Class objType) {
			model_ = model;
			objType_ = objType;
		}

		public void valueChanged(ListSelectionEvent ev) {
			if (ev.getValueIsAdjusting())
				return;
			ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
			int selectedRow = lsm.getMinSelectionIndex();
			long id = -1;
			if (!objType_.equals(getDisplayedObjectClass()))
				return;
			if (!lsm.isSelectionEmpty() && selectedRow >= 0 && selectedRow < model_.getRowCount()) {
				id = getSelectedId(model_, selectedRow);
			}
			fireObjectSelectionEvent(device_, id, objType_, false, objType_.equals(getDisplayedObjectClass()), model_.getRowCount());

		}
	}

	/**
	 * On a tab switch, commits any edit in the newly shown pane and reports that pane's current
	 * selection, or -1, so listeners follow the visible tab.
	 */
	private class TabChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent ev) {
			String tabTitle = tabPane_.getTitleAt(tabPane_.getSelectedIndex());
			PaneInfo pi = paneInfo_.get(tabTitle);
			if (pi != null && pi.isActive()) {
				CellEditor ed = pi.table.getCellEditor();
				if (ed != null)
					ed.stopCellEditing();
				Long idLong = getSelected();
				fireObjectSelectionEvent(device_, (idLong != null) ? idLong.longValue() : -1L, pi.objType, false, true, pi.model.getRowCount());
			}
		}
	}

	/**
	 * One label is shared by every cell of the table, so each call must reset opacity, colors,
	 * border, icon, text and tooltip. Text comes from the column's ObjectAdaptor, chosen by model
	 * column so that reordered columns still match.
	 */
	private class Renderer implements TableCellRenderer {

		private JLabel label_ = new DefaultTableCellRenderer();
		private String colProps_[];
		private ObjectAdaptor propMods_[];

		public Renderer(Class objType) {
			label_.setBackground(Color.blue.darker());
			label_.setFont((Font) UIManager.get("Table.font"));
			colProps_ = AppConfig.getAppConfig().folderColumnProperties(objType);
			propMods_ = new ObjectAdaptor[colProps_.length];
			for (int j = 0; j < colProps_.length; j++) {
				propMods_[j] = AdaptorFactory.getAdaptor(objType, colProps_[j]);
			}
		}

		public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The dark blue background shows only on selected cells; unselected cells stay
			// transparent.
			label_.setOpaque(isSelected);
			if (isSelected && hasFocus) {
				label_.setBorder(BorderFactory.createLineBorder(Color.yellow));
				label_.setForeground(Color.white);
			} else if (isSelected) {
				label_.setForeground(Color.white);
				label_.setBorder(null);
			} else {
				label_.setForeground(Color.black);
				label_.setBorder(null);
			}
			String text = "";
			if (value != null) {
				ObjectAdaptor oa = propMods_[table.convertColumnIndexToModel(column)];
				text = oa.fromMetaLevelObject(value);
			}
			FolderGridTableSorter model = (FolderGridTableSorter) table.getModel();
			StorableObject obj = model.getObjectAt(row);
			Summary summ = (Summary) obj;
			// The first view column carries the row's status icon. Checked-in objects show the
			// lock; otherwise, objects the folder does not find all valid show the invalid icon.
			if (column == 0) {
				boolean allValid = folder_.allValid(summ);
				if (summ.isCheckedIn())
					label_.setIcon(ObjectView.locked_);
				else if (!allValid)
					label_.setIcon(ObjectView.invalidIcon_);
				else
					label_.setIcon(null);
			} else {
				label_.setIcon(null);
			}
			label_.setText(text);

			TableColumn tcol = table.getTableHeader().getColumnModel().getColumn(column);
			String head = (String) tcol.getHeaderValue();
			// Only the FindingCharts column shows its full text as a tooltip.
			if (head.equals("FindingCharts")) {
				label_.setToolTipText(text);
			} else {
				label_.setToolTipText(null);
			}

			return label_;
		}
	}

	/**
	 * Empty focus traversal key sets keep Tab and Shift-Tab inside the field as key events, so the
	 * editor's key listener can pass them to the table.
	 */
	private static class EditorJTextField extends JTextField {
		public EditorJTextField() {
			super();
			setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
			setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
			setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		}
	}

	/**
	 * Text-field editor shared by all columns of one pane. It records the edited row and model
	 * column when editing starts. On commit, it writes the text through that column's adaptor into
	 * the business object loaded from persistence.
	 */
	private static class Editor extends DefaultCellEditor {

		private String colProps_[];
		private ObjectAdaptor propMods_[];
		private Class cls_;
		private Media device_;
		private int modelRow_;
		private int modelColumn_;
		private FolderGridTableSorter model_;
		private SummaryTable table_;
		private EditorJTextField tf_;

		public Editor(Media device, Class objType, SummaryTable table) {
			super(new EditorJTextField());
			cls_ = objType;
			device_ = device;
			table_ = table;
			tf_ = (EditorJTextField) editorComponent;
			tf_.setCaret(new FolderDefaultCaret(tf_));
			addKeyListener();
			addMouseListener();
			colProps_ = AppConfig.getAppConfig().folderColumnProperties(objType);
			propMods_ = new ObjectAdaptor[colProps_.length];
			for (int j = 0; j < colProps_.length; j++) {
				propMods_[j] = AdaptorFactory.getAdaptor(objType, colProps_[j]);
			}
		}

		private void addKeyListener() {
			tf_.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent evt) {

					// Tab, Enter and Escape are handed to the table, whose key bindings then move
					// to another cell, commit the edit or cancel it.
					if ((evt.getKeyCode() == KeyEvent.VK_TAB) || (KeyEvent.getKeyText(evt.getKeyCode()).equals("Shift-Tab"))
							|| (evt.getKeyCode() == KeyEvent.VK_ENTER) || (evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {

						table_.processKeyEvent(evt);
					}
				}

				public void keyReleased(KeyEvent evt) {
				}

				public void keyTyped(KeyEvent evt) {
				}
			});
		}

		private void addMouseListener() {
			tf_.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				// Moving the mouse out of the field commits the edit.
				public void mouseExited(MouseEvent e) {
					table_.stopEditing();
				}
			});
		}

		/**
		 * Replaces DefaultCaret's click handling: a double or higher click selects the whole text,
		 * and no other click selection is done here.
		 */
		private static class FolderDefaultCaret extends DefaultCaret {
			private JTextField textField_;

			public FolderDefaultCaret(JTextField field) {
				super();
				textField_ = field;
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2)
					textField_.selectAll();
			}
		}

		/**
		 * Documents come from DocumentFactory for each class and property, with a PlainDocument
		 * when it has none. The document is set before setText so the text lands in it, and
		 * selectAll lets typing replace the old value.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			tf_ = (EditorJTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			tf_.setOpaque(isSelected);
			if (isSelected) {
				tf_.setBorder(BorderFactory.createLineBorder(Color.red, 1));
				tf_.setForeground(Color.white);
				tf_.setBackground(Color.blue);
			} else {
				tf_.setForeground(Color.black);
				tf_.setBackground(Color.blue.darker());
			}
			tf_.setCaretColor(Color.red);
			String text = "";
			if (value != null) {
				ObjectAdaptor oa = propMods_[table.convertColumnIndexToModel(column)];
				text = oa.fromMetaLevelObject(value);
			}
			modelRow_ = row;
			modelColumn_ = table.convertColumnIndexToModel(column);
			model_ = (FolderGridTableSorter) table.getModel();
			Document doc = DocumentFactory.getDocument(cls_, colProps_[modelColumn_]);
			tf_.setDocument(doc != null ? doc : new PlainDocument());
			tf_.setText(text);
			tf_.selectAll();
			return tf_;
		}

		/**
		 * An edit whose row has gone, for example after a reload, is cancelled and counts as done.
		 * Otherwise the full object is loaded by the summary's id and class. When the column's raw
		 * value is itself a StorableObject, the text renames that object; otherwise it is set as
		 * the property value. A value the adaptor rejects with IllegalArgumentException leaves the
		 * object as it was, and editing still ends. A failed load is logged and returns false,
		 * which keeps the editor open.
		 */
		public boolean stopCellEditing() {
			String value = (String) getCellEditorValue();
			ObjectAdaptor oa = propMods_[modelColumn_];
			if (modelRow_ >= model_.getRowCount()) {
				cancelCellEditing();
				return true;
			}
			try {
				Summary summ = (Summary) model_.getObjectAt(modelRow_);
				Persistence objMgr = Persistence.getInstance();
				StorableObject sobj = objMgr.getBusObj(device_, summ.getId(), summ.getObjectClass());
				oa.setObject(sobj);
				Object oldValue = oa.getRawValue();
				if (oldValue instanceof StorableObject) {
					((StorableObject) oldValue).setName(value);
				} else {
					oa.setReadWrite(true);
					try {
						oa.setValue(value);
					} catch (IllegalArgumentException e) {
					}
				}
			} catch (ObjectNotFoundException e) {
				stdlog_.error(e);
				return false;
			} catch (ObjectIOException e) {
				stdlog_.error(e);
				return false;
			}

			return super.stopCellEditing();
		}

	}

	public class SummaryTable extends JTable {
		public SummaryTable(TableModel model) {
			super(model);
		}

		public boolean editCellAt(int row, int column, java.util.EventObject e) {
			boolean edit = super.editCellAt(row, column, e);
			if (edit)
				editorComp.repaint();
			return edit;
		}

		/**
		 * Made public so Editor can pass key events to the table.
		 */
		public void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
		}

		public void stopEditing() {
			CellEditor ed = getCellEditor();
			if (ed != null)
				ed.stopCellEditing();
		}
	}

	/**
	 * Rows are the folder's summaries of one object type, and columns are the properties AppConfig
	 * lists for that type. The model follows the folder itself: added objects go to the top,
	 * removed ones are dropped, and changed ones are repainted.
	 */
	public static class SummaryModel extends AbstractDbbTableModel implements ObjectTableListener {
		private Folder folder_;
		private Vector<Summary> contents_;
		private Class objType_;
		private String colProps_[];
		private String colNames_[];
		private boolean isReadOnly_;

		public SummaryModel() {
		}

		public SummaryModel(Class objType, boolean isReadOnly) {
			objType_ = objType;
			contents_ = new Vector<Summary>();
			colProps_ = AppConfig.getAppConfig().folderColumnProperties(objType_);
			colNames_ = AppConfig.getAppConfig().folderColumnNames(objType_);
			isReadOnly_ = isReadOnly;

		}

		/**
		 * Rebuilds the rows so that new position i holds old row indexes[i]; rows [a, b, c] with
		 * indexes {2, 0, 1} become [c, a, b]. ColumnSortListener passes the sorter's order, so
		 * this model's rows match the sorted table.
		 */
		public void reorderContents(int indexes[]) {
			Vector<Summary> contents = new Vector<Summary>();
			for (int i = 0; i < indexes.length; i++) {
				Summary summ = contents_.elementAt(indexes[i]);
				contents.addElement(summ);
			}
			contents_.removeAllElements();
			contents_ = contents;
			fireTableDataChanged();

		}

		/**
		 * Moves the listener to the new folder and keeps, in the folder's order, only the
		 * summaries whose class equals this model's type. A null folder leaves the model empty.
		 */
		public void setFolder(Folder folder) {
			if (folder_ != null)
				folder_.removeObjectTableListener(this);
			folder_ = folder;
			contents_.setSize(0);
			if (folder_ != null) {
				Summary summ[] = folder_.getSummaryInformation();
				for (int j = 0; j < summ.length; j++) {
					if (objType_.equals(summ[j].getObjectClass()))
						contents_.addElement(summ[j]);
				}
				folder_.addObjectTableListener(this);
			}
			fireTableDataChanged();
		}

		public Object getValueAt(int row, int column) {
			Summary sum = contents_.elementAt(row);
			return sum.getPropertyValue(colProps_[column]);
		}

		public StorableObject getObjectAt(int row) {
			StorableObject obj = (StorableObject) contents_.elementAt(row);
			return obj;
		}

		public String getColumnName(int col) {
			return colNames_[col];
		}

		/** The position of the column of that name (the first of equal names), or -1. */
		public int getColumnId(String text) {
			for (int i = 0; i < getColumnCount(); i++) {
				if (text.equals(getColumnName(i)))
					return i;
			}
			return -1;
		}

		/**
		 * Read from AppConfig on each call rather than from the stored arrays.
		 */
		public int getColumnCount() {
			String[] colProps = AppConfig.getAppConfig().folderColumnProperties(objType_);
			return colProps.length;
		}

		public int getRowCount() {
			return contents_.size();
		}

		/**
		 * Nothing is editable on read-only media. Otherwise a cell is editable when AppConfig
		 * marks its property editable and the row's object is not checked in.
		 */
		public boolean isCellEditable(int row, int column) {
			if (isReadOnly_)
				return false;
			if (row >= getRowCount() || column > getColumnCount())
				return false;
			AppConfig cfg = AppConfig.getAppConfig();
			if (!cfg.isEditableProperty(objType_, colProps_[column]))
				return false;
			return !((Summary) getObjectAt(row)).isCheckedIn();
		}

		/**
		 * Summaries of other types are ignored; a new one is inserted as row 0.
		 */
		public void tableObjectAdded(ObjectTableEvent ev) {
			long id = ev.getObjectId();
			Class addedObjType = ev.getObjectClass();
			if (!addedObjType.equals(objType_))
				return;

			Summary sum = folder_.findSummary(id);
			contents_.insertElementAt(sum, 0);
			fireTableRowsInserted(0, 0);
		}

		/**
		 * Matches on the table part of the id from Config.uniqueToTableId, not on the class, and
		 * repaints the first match found from the bottom.
		 */
		public void tableObjectChanged(ObjectTableEvent ev) {
			long id = ev.getObjectId();
			ev.getObjectClass();
			int row;
			for (row = contents_.size() - 1; row >= 0; row--) {
				StorableObject sobj = (StorableObject) contents_.elementAt(row);
				if (Config.getCfg().uniqueToTableId(sobj.getId()) == Config.getCfg().uniqueToTableId(id)) {
					fireTableRowsUpdated(row, row);
					return;
				}
			}
		}

		/**
		 * Removes the row with that exact id; if none matches, the whole table is refreshed.
		 */
		public void tableObjectRemoved(ObjectTableEvent ev) {
			long id = ev.getObjectId();
			Class objType = ev.getObjectClass();
			if (!objType.equals(objType_))
				return;
			for (int row = contents_.size() - 1; row >= 0; row--) {
				StorableObject sobj = (StorableObject) contents_.elementAt(row);
				if (sobj.getId() == id) {
					contents_.removeElementAt(row);
					fireTableRowsDeleted(row, row);
					return;
				}
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Commits open edits in every pane when a status event of type 5 arrives; other types are
	 * ignored. It holds the view's own map, so it sees the same panes.
	 */
	public static class SyncListener implements SystemStatusListener {
		private Hashtable<Serializable, PaneInfo> paneInfo_ = new Hashtable<Serializable, PaneInfo>();

		public SyncListener(Hashtable<Serializable, PaneInfo> paneInfo) {
			paneInfo_ = paneInfo;
		}

		public void systemStatusChange(SystemStatusEvent ev) {
			if (ev.getType() == 5) {
				Enumeration keys = paneInfo_.keys();
				while (keys.hasMoreElements()) {
					Object obj = keys.nextElement();
					if (obj instanceof Class) {
						Class objType = (Class) obj;
						PaneInfo pi = paneInfo_.get(objType);
						if (pi.isActive()) {
							CellEditor ed = pi.table.getCellEditor();
							if (ed != null)
								ed.stopCellEditing();
						}
					}
				}
			}

		}

	}

	/**
	 * When the table is added under a hierarchy, walks up its parents and adds a
	 * TableMouseListener to each Window found, so c ends as the last and outermost one. On
	 * removal, the listener is taken off c and the displayed pane's edit is committed.
	 */
	private class Ancestor implements AncestorListener {
		TableMouseListener listener;
		java.awt.Container c;
		private SummaryTable table_;

		public Ancestor(SummaryTable table) {
			super();
			table_ = table;
		}

		public void ancestorAdded(AncestorEvent event) {
			Container p = event.getAncestor();
			while (p != null) {
				if (p instanceof Window) {
					c = p;
					listener = new TableMouseListener(table_);
					c.addMouseListener(listener);
				}
				p = p.getParent();
			}
		}

		public void ancestorMoved(AncestorEvent event) {

		}

		public void ancestorRemoved(AncestorEvent event) {
			if (c != null)
				c.removeMouseListener(listener);
			stopEditing();
		}
	}

	/**
	 * Commits the displayed pane's edit whenever the pointer enters or leaves the window the
	 * listener is attached to.
	 */
	private class TableMouseListener implements MouseListener {
		private SummaryTable table_;

		public TableMouseListener(SummaryTable table) {
			super();
			table_ = table;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
			stopEditing();
		}

		public void mouseExited(MouseEvent e) {
			stopEditing();
		}
	}

	/**
	 * On a header click, sorts the displayed pane through its FolderGridTableSorter, then reorders
	 * its SummaryModel to the sorter's indexes. Row numbers used against pi.model then keep
	 * matching the table rows.
	 */
	public class ColumnSortListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			Class cls = getDisplayedObjectClass();
			PaneInfo pi = paneInfo_.get(cls);
			if (pi.isActive()) {
				SummaryTable table = pi.table;
				FolderGridTableSorter sorter = (FolderGridTableSorter) table.getModel();
				sorter.sortModel(table, e);
				SummaryModel model = pi.model;
				model.reorderContents(sorter.getIndexes());
				stdlog_.debug("@@@@@ Reordered contents ......");
			}
		}

	};
}
