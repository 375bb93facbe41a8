/*
 * Adapts a database browser table to the P2PP's object selection model, turning rows into object
 * ids, classes and loaded objects. A list selection listener, registered at construction, turns
 * each settled row pick into an ObjectSelectionEvent for the listeners added through
 * addObjectSelectionListener. Ids are built by rowId from the first two columns and the
 * persistence Config. getDisplayedObject reads the picked object from the view's media through the
 * ObjectManager.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.CellEditor;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.ObjectSelector;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The P2PP's view of a database browser table: a Dbb view whose rows stand for business objects
 * of one media. Unless a subclass says otherwise, the rows are those of the database window: the
 * table id of an observation or calibration block in the first column, its type ("O" or "C") in
 * the second. Picking a row tells the object selection listeners, and the view hands out the
 * object picked.
 */
public class P2PPView extends DbbView implements ObjectSelector, ObjectContainer {

  /**
   * The media this view's objects are read from, also named in each selection event.
   */
  private Media device_;

  /**
   * Holds listeners as class and listener pairs, which is why the firing loop steps by two.
   */
  private EventListenerList listenerList_ = new EventListenerList();

  /** Tells the object selection listeners of each row picked. */
  private ListSelectionListener listListener_ = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      // Nothing is sent while a drag is still adjusting, so one pick sends one event; when no row
      // is picked, id -1 is sent.
      if (e.getValueIsAdjusting())
        return;
      Long id = getSelected();
      fireObjectSelectionEvent(id == null ? -1 : id.longValue());
    }
  };

  public P2PPView(Media device, DbbSqlEngine engine) {
    super(engine);
    device_ = device;
    createDefaultListListener();
  }

  /** Registers the listener that tells the object selection listeners of the rows picked, once. */
  public void createDefaultListListener() {
    // Removing first keeps a repeated call from registering the listener twice and firing two
    // events per pick.
    removeListSelectionListener(listListener_);
    addListSelectionListener(listListener_);
  }

  public Media getMedia() {
    return device_;
  }

  /** Returns the id of the object of the first picked row, or null. */
  public Long getSelected() {
    int row = getSelectedRow();
    // The bounds check gives null when the picked index lies outside the rows the view has.
    return row < 0 || row >= getRows() ? null : rowId(row);
  }

  /** Returns the class of the object of the first picked row, or null. */
  public Class getDisplayedObjectClass() {
    int row = getSelectedRow();
    return row < 0 || row >= getRows() ? null : rowClass(row);
  }

  public Long[] getAll() {
    Long[] ids = new Long[getRows()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = rowId(i);
    return ids;
  }

  public Long[] getAllSelected() {
    // Gives one id per picked row, in the order getSelectedRows returns them, and an empty array
    // when nothing is picked.
    int[] rows = getSelectedRows();
    Long[] ids = new Long[rows.length];
    for (int i = 0; i < rows.length; i++)
      ids[i] = rowId(rows[i]);
    return ids;
  }

  /** Picks every row, a pending cell edit committed first. */
  public void selectAllObjects() {
    CellEditor ce = getTable().getTable().getCellEditor();
    if (ce != null)
      ce.stopCellEditing();
    selectAllRows();
  }

  /** Returns the class of the row whose table id is the one given; null when no row has it. */
  public Class getClassForId(long tableId) {
    for (int row = 0; row < getRows(); row++)
      if (((Integer) getValueAt(row, 0)).longValue() == tableId)
        return rowClass(row);
    return null;
  }

  /** The database view's objects stand in no folder. */
  public Folder getFolder() {
    return null;
  }

  /** The unique id of the block of the row: its table id with its class. */
  private Long rowId(int row) {
    // For example, a row holding 17 and "O" gives tableToUniqueId(17, ObservationBlock.class);
    // column 0 must hold an Integer for the cast.
    return new Long(Config.getCfg().tableToUniqueId(((Integer) getValueAt(row, 0)).longValue(), rowClass(row)));
  }

  private Class rowClass(int row) {
    // Only "O", in either case, gives ObservationBlock; every other value, null included, gives
    // CalibrationBlock.
    return "O".equalsIgnoreCase((String) getValueAt(row, 1)) ? ObservationBlock.class : CalibrationBlock.class;
  }

  /** Returns the object picked, read from the view's media; null when none is picked. */
  public BusinessObject getDisplayedObject() {
    Long id = getSelected();
    if (id == null)
      return null;
    try {
      return (BusinessObject) ObjectManager.getObjectManager().getBusObj(device_, id.longValue(),
          getDisplayedObjectClass());
    }
    catch (ObjectNotFoundException e) {
      // Both failures are announced to the user over this view and then end as null, just as
      // having no pick does.
      ErrorMessages.announceNoObject(this, e);
    }
    catch (ObjectIOException e) {
      ErrorMessages.announceIOError(this, e);
    }
    return null;
  }

  public void addObjectSelectionListener(ObjectSelectionListener l) {
    listenerList_.add(ObjectSelectionListener.class, l);
  }

  private void fireObjectSelectionEvent(long id) {
    // Each event carries the view, its media, the id, the picked row's class and the current row
    // count.
    ObjectSelectionEvent event = new ObjectSelectionEvent(this, device_, id,
        getDisplayedObjectClass(), false, true, getRows());
    Object[] listeners = listenerList_.getListenerList();
    for (int i = 0; i < listeners.length; i += 2)
      ((ObjectSelectionListener) listeners[i + 1]).objectSelected(event);
  }
}
