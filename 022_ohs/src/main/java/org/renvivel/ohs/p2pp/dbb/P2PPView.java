package org.renvivel.ohs.p2pp.dbb;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.p2pp.ObjectSelector;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The P2PP's view of a database browser table: a Dbb view whose rows stand for business objects
 * of one media; a subclass says which object a row is. Picking a row tells the object selection
 * listeners, and the view hands out the object picked.
 */
public abstract class P2PPView extends DbbView implements ObjectSelector {

  private Media device_;

  private EventListenerList listenerList_ = new EventListenerList();

  public P2PPView(Media device, DbbSqlEngine engine) {
    super(engine);
    device_ = device;
    addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        Long id = getSelected();
        fireObjectSelectionEvent(id == null ? -1 : id.longValue());
      }
    });
  }

  public Media getMedia() {
    return device_;
  }

  /** Returns the id of the object of the first picked row, or null. */
  public abstract Long getSelected();

  /** Returns the class of the objects the rows stand for. */
  public abstract Class getDisplayedObjectClass();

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
    ObjectSelectionEvent event = new ObjectSelectionEvent(this, device_, id,
        getDisplayedObjectClass(), false, true, getRows());
    Object[] listeners = listenerList_.getListenerList();
    for (int i = 0; i < listeners.length; i += 2)
      ((ObjectSelectionListener) listeners[i + 1]).objectSelected(event);
  }
}
