/*
 * Shows query results as a table of blocks, reports rows as database-wide object ids and tells
 * listeners when the selection changes. Each row carries a numeric table id in the "OB ID" column
 * and a type letter in "Type". "O" rows map to ObservationBlock and other rows to
 * CalibrationBlock, and Config.tableToUniqueId combines the id with that class to give the unique
 * id used elsewhere. ListListener, installed by createDefaultListListener, reads the selection
 * through getSelected and passes an ObjectSelectionEvent to every listener kept in listenerList_.
 * Class objects are looked up by name on first use and cached in static fields.
 */
package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;

public class OTDbbView extends DbbView implements ObjectContainer,
		ObjectSelector {
	private static final long serialVersionUID = 1L;
	/**
	 * Column header names. Cells are read and written by these names, so they must match the
	 * headers the query produces.
	 */
	public final static String OB_ID = "OB ID";
	public final static String TYPE = "Type";
	public final static String STATUS = "Status";
	public final static String QUEUE_ID = "QueueID";
	public final static String ORANG_RANK = "Rank";
	public static final String RUN_ID = "Run Id";
	public static final String ORANG_RANK_HIDE = "RankHide";
	private static Logger stdlog_ = Logger.getLogger(OTDbbView.otDbbViewClass == null ? (otDbbViewClass = classForName("org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView")) : OTDbbView.otDbbViewClass);
	private EventListenerList listenerList_ = new EventListenerList();

	/**
	 * The count and stop buttons are always hidden here, and the sort, reset and query buttons are
	 * hidden when their flag is false. Neither constructor installs the selection listener.
	 */
	public OTDbbView(DbbSqlEngine sqlEngine, boolean clearButton,
			boolean queryButton, boolean sortButton)

	{
		super(sqlEngine);
		if (!sortButton)
			hideSortButton();
		hideCountButton();
		hideStopButton();
		if (!clearButton)
			hideResetButton();
		if (!queryButton)
			hideQueryButton();
	}

	/**
	 * Selections reach object-selection listeners only after this has been called.
	 */
	public void createDefaultListListener() {
		addListSelectionListener(new ListListener(summaryTable_.getTable()));
	}

	/**
	 * Leaves every button of the base view visible.
	 */
	public OTDbbView(DbbSqlEngine sqlEngine) {
		super(sqlEngine);
	}

	public void sqlStartAction() {
		super.sqlStartAction(new DbbQueryStarted(this));
	}

	public void tableSortAction(DbbTableSortEvent event) {
		super.tableSortAction(event);
	}

	public void removeRows(int[] rows) {
		summaryTable_.removeRows(rows);
	}

	public void moveUpRows(int[] rows) {
		summaryTable_.moveUpRows(rows);
	}

	public void moveToTop(int[] rows) {
		summaryTable_.moveToTop(rows);
	}

	/**
	 * The column header is resolved to a model column index before the value is written into the
	 * model.
	 */
	public void setValueAt(Object object, int row, String column) {
		int colIndex = summaryTable_.getColIndex(column);
		summaryTable_.getModel().setValueAt(object, row, colIndex);
	}

	public void moveDownRows(int[] rows) {
		summaryTable_.moveDownRows(rows);
	}

	/**
	 * Scans rows in order, and the first row whose OB ID equals id decides the result. "C" and "O"
	 * are compared ignoring case. If no row matches, or the matching row has another type letter,
	 * null is returned. The cells must hold an Integer and a String.
	 */
	public Class getClassForId(long id) throws NullPointerException {
		int rowCount = summaryTable_.getRows();
		for (int i = 0; i < rowCount; i++) {
			Integer rowid = (Integer) getValueAt(i, OB_ID);
			String type = (String) getValueAt(i, TYPE);
			if (rowid.longValue() == id) {
				if (type.equalsIgnoreCase("O"))
					return observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass;
				else if (type.equalsIgnoreCase("C"))
					return calibrationBlockClass == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass;
			}
		}
		return null;
	}

	/**
	 * Ending any active cell edit first stops the editor from staying open while the selection
	 * changes. The interval then runs from 0 to rowCount - 1, so with 5 rows it selects rows 0 to
	 * 4.
	 */
	public void selectAllObjects() {
		ListSelectionModel lsm = summaryTable_.getTable().getSelectionModel();
		CellEditor ed = summaryTable_.getTable().getCellEditor();
		if (ed != null)
			ed.stopCellEditing();
		lsm.addSelectionInterval(0, summaryTable_.getModel().getRowCount() - 1);

	}

	public Container getTopLevelAncestor() {
		return summaryTable_.getTable().getTopLevelAncestor();
	}

	/**
	 * The result is in the same order as getSelectedRows. Type is matched exactly against "O", so
	 * any other value, including "o", is converted as a CalibrationBlock. For example, a row with
	 * id 42 and type "O" yields tableToUniqueId(42, ObservationBlock).
	 */
	public Long[] getAllSelected() {
		int[] selectedRows = getSelectedRows();
		Long[] selectedOBsId = new Long[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			Integer value = (Integer) getValueAt(selectedRows[i], OB_ID);
			String type = (String) getValueAt(selectedRows[i], TYPE);
			if (type.equals("O"))
				selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(
						value.longValue(),
						observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass));
			else
				selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(
						value.longValue(),
						calibrationBlockClass == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass));
		}
		return selectedOBsId;
	}

	/**
	 * With no selection this returns -1 wrapped in a Long, which getDisplayedObject and
	 * getDisplayedObjectClass test for. Otherwise the type letter, compared ignoring case, picks
	 * the class passed to tableToUniqueId.
	 */
	public Long getSelected() {
		int row = getSelectedRow();
		if (row == -1)
			return new Long(row);
		Integer id = (Integer) getValueAt(row, OB_ID);
		String type = (String) getValueAt(row, TYPE);
		Class objTypeSelected;
		if (type.equalsIgnoreCase("O"))
			objTypeSelected = observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass;
		else
			objTypeSelected = calibrationBlockClass == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass;

		Long dbid = new Long(Config.getCfg().tableToUniqueId(id.longValue(),objTypeSelected));
		return dbid;
	}

	public Media getMedia() {
		return Media.DBASE;
	}

	/**
	 * Uses the same conversion as getAllSelected, but over every row reported by
	 * getTable().getRows(), whether or not it is selected.
	 */
	public Long[] getAll() {
		int selectedRows = getTable().getRows();
		Long[] selectedOBsId = new Long[selectedRows];
		for (int i = 0; i < selectedRows; i++) {
			Integer value = (Integer) getValueAt(i, OB_ID);
			String type = (String) getValueAt(i, TYPE);
			if (type.equals("O"))
				selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(
						value.longValue(),
						observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass));
			else
				selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(
						value.longValue(),
						calibrationBlockClass == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass));
		}
		return selectedOBsId;
	}
	
	/**
	 * Loads the selected object from DBASE media through ObjectManager, using the class Config
	 * derives from the unique id. A missing object or an I/O failure is announced in a message
	 * tied to the table and yields null.
	 */
	public BusinessObject getDisplayedObject() {
		Long selected = getSelected();
		if (selected.longValue()==-1) return null;
		ObjectManager objMgr = ObjectManager.getObjectManager();
		Class c = Config.getCfg().getClassFromId(selected);
		try {
			CalibrationBlock cb  = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, selected, c);
			return cb;
		} catch (ObjectNotFoundException e) {
			ErrorMessages.announceNoObject(summaryTable_.getTable(), e);
			return null;
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError(summaryTable_.getTable(), e);
			return null;
		}
	}

	/**
	 * Here the class comes from the unique id through Config, not from the Type column.
	 */
	public Class getDisplayedObjectClass() {
		Long selected = getSelected();
		if (selected.longValue() == -1)
			return null;
		Class c = Config.getCfg().getClassFromId(selected);
		return c;
	}

	/**
	 * EventListenerList keeps a flat array of class and listener pairs, so listeners sit at odd
	 * indices, which is why the loop steps by 2 and reads i + 1. The event's class comes from
	 * getDisplayedObjectClass, which rereads the current selection.
	 */
	protected void fireObjectSelectionEvent(Media device,
			long id, Class objType,boolean forceShow, boolean forceToFront, int rowCount) {
		Object[] listeners = listenerList_.getListenerList();
		ObjectSelectionListener lnr = null;
		Class visibleObjType = getDisplayedObjectClass();
		ObjectSelectionEvent selnEvt = new ObjectSelectionEvent(this, device,
				id, visibleObjType,forceShow,forceToFront,rowCount);
		for (int i = 0; i < listeners.length; i = i + 2) {
			lnr = (ObjectSelectionListener) listeners[i + 1];
			lnr.objectSelected(selnEvt);
		}
	}
	
	/**
	 * The listener is registered under the ObjectSelectionListener class key, and
	 * fireObjectSelectionEvent relies on this key when it casts each entry.
	 */
	public void addObjectSelectionListener(ObjectSelectionListener lnr) {
		listenerList_.add(objectSelectionListenerClass == null ? (objectSelectionListenerClass = classForName("org.renvivel.ohs.persistence.ObjectSelectionListener")) : objectSelectionListenerClass,
						lnr);
	}

	public void removeObjectSelectionListener(ObjectSelectionListener lnr) {
		listenerList_.remove(
				objectSelectionListenerClass == null ? (objectSelectionListenerClass = classForName("org.renvivel.ohs.persistence.ObjectSelectionListener")) : objectSelectionListenerClass,
						lnr);
	}

	// ---Inner Classes---------------------------------------------------
	public class ListListener implements ListSelectionListener {
		/**
		 * valueChanged reads this table's row count, so a listener made with the no-arg
		 * constructor needs the field set before any selection event arrives.
		 */
		JTable summaryTable_;

		public ListListener() {
			summaryTable_ = null;
		}

		public ListListener(JTable summaryTable) {
			summaryTable_ = summaryTable;
		}

		/**
		 * Returns early while the selection is still adjusting, so listeners get one event per
		 * finished change. The id stays -1 when the selection is empty or its lowest index is
		 * outside the model's rows, and then the event names ObservationBlock. For example,
		 * selecting row 3 of 10 fires the unique id from getSelected with forceShow false,
		 * forceToFront true and rowCount 10.
		 */
		public void valueChanged(ListSelectionEvent ev) {
			stdlog_.debug("List Selection Event " + ev);

			if (ev.getValueIsAdjusting())
				return;

			ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
			int selectedRow = lsm.getMinSelectionIndex();
			Long idObj = getSelected();
			long id = -1;
			if (!lsm.isSelectionEmpty()) {
				if (selectedRow >= 0
						&& selectedRow < summaryTable_.getModel().getRowCount()) {
					id = idObj.longValue();
				}
			}
			if (id != -1) {
				fireObjectSelectionEvent(Media.DBASE, id, Config
						.getCfg().getClassFromId(id),false,true,summaryTable_.getModel().getRowCount());
			}else {
				fireObjectSelectionEvent(Media.DBASE, id, observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass,
						false, true,summaryTable_.getModel().getRowCount());
			}
		}
	}

	// ==============================================================================================
	// Class objects, resolved by name on first use
	static Class otDbbViewClass,observationBlockClass,calibrationBlockClass,objectSelectionListenerClass;
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which is an Error, so
	 * the lazy class lookups need no try blocks.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	// ==============================================================================================
}
