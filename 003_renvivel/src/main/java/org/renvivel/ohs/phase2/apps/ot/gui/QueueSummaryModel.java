/*
 * Keeps a Swing table of queue summaries, one row per Summary in contents_, with columns named and
 * ordered by the application config for Queue. Rows change in two ways. ObjectTableListener
 * callbacks add, replace or remove summaries, matched by their "QueueId" property. Property-change
 * events from the queues copy name, size and telescope into the matching row. Adding a row also
 * subscribes this model to that queue's events, which links the two paths.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;

/**
  * Table model of queue summaries, kept up to date with the property changes of the queues.
  * @see org.renvivel.ohs.dfs.Queue
  */
public class QueueSummaryModel 
     extends AbstractTableModel
  implements ObjectTableListener, PropertyChangeListener 
{

  public static final String cvsID_ = "$Id: QueueSummaryModel.java,v 1.12 2006/04/25 16:39:50 jdoe Exp $";

  private static Logger stdlog_ = Logger.getLogger( QueueSummaryModel.class );

  /**
   * Row order here is the table's row order; every row index taken by this class indexes this
   * vector.
   */
  private Vector<Summary> contents_ = new Vector<Summary>();
  /**
   * Parallel to colNames_: entry i is the Summary property read for column i, and colNames_[i] is
   * its header.
   */
  private String[] colProps_;
  private String[] colNames_;

  public QueueSummaryModel()
  {
      // getColumnCount asks AppConfig for this property list again instead of reading colProps_.
      colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
      colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
  }

  /**
   * Fills colProps_ and colNames_ as the no-argument constructor does, then adds the contents.
   */
  public QueueSummaryModel(Summary[] contents)
  {
      colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
      colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);

      // Copies the given array in order; a null array throws NullPointerException.
      for (int i=0; i<contents.length; i++) {
        contents_.addElement(contents[i]);
      }
  }

  /**
   * New row i is old row indexes[i]. For example, rows A,B,C with {2,0,1} become C,A,B. An index
   * left out drops that row, and a repeated index duplicates it.
   */
  public void reorderContents(int [] indexes) {
      Vector<Summary> contents = new Vector();

      for (int i = 0; i < indexes.length; ++i) {
        Summary summ = contents_.elementAt(indexes[i]);
        contents.addElement(summ);
      }
      contents_.removeAllElements();
      contents_ = contents;
      fireTableDataChanged();
  }

  /**
   * Column 0 must hold a Long. It is shown as a table id through uniqueToTableId, and every other
   * column is returned as stored.
   */
  public Object getValueAt(int row, int column) {
      Summary queueSumm = contents_.elementAt(row);

      if (column == 0) {
        Long id = (Long) queueSumm.getPropertyValue(colProps_[column]);
        Long dbId = new Long(Config.getCfg().uniqueToTableId(id.longValue()));
        return dbId;
      }
      else {
        return queueSumm.getPropertyValue(colProps_[column]);
      }
  }

  public long getQueueId(int row) {
      Long id = (Long) getValueAt(row, 0);
      // Reverses the column 0 mapping, using the row's object class to rebuild the unique id.
      return Config.getCfg().tableToUniqueId(id, getObjectClass(row));
  }

  public long getDbaseId(int row) {
      Long id = (Long) getValueAt(row, 0);
      return id.longValue();
  }

  public String getQueueName(long queueId)
  {
    int row = getRowFromQueueId(queueId);

    // An id not in the table gives the empty string rather than null.
    if (row != -1) {
      return (String) getValueAt(row, 1);
    }
    else {
      return "";
    }
  }

  public Class getQueueClass(int row)
  {
    // Column 4 holds a type code. "M" selects MaskQueue and any other value selects Queue. A null
    // value throws NullPointerException.
    String type = (String) getValueAt(row, 4);

    if (type.equals("M")) {
      return MaskQueue.class;
    }
    else {
      return Queue.class;
    }

  }

  public int getRowFromQueueId(long queueId)
  {
    // Linear scan that returns the first row whose "QueueId" equals the argument. This compares
    // the stored unique id, not the converted column 0 value.
    for (int i = 0; i < contents_.size(); ++i) {
      Summary queueSumm = contents_.elementAt(i);

      if (((Long)queueSumm.getPropertyValue("QueueId")).longValue() == queueId) {
        return i;
      }
    }

    // Not found
    return -1;
  }

  /**
    * Updates the table model from the queue that fired the
    * PropertyChangeEvent, if the queue is still in the table.  */
  public void propertyChange(PropertyChangeEvent ev)
  {
     // Events without a property name are ignored.
     if (ev.getPropertyName() == null)
         return;

     Queue eventQueue = (Queue)ev.getSource();

     int row = getRowFromQueueId(eventQueue.getId());

     if (row == -1)  // The Queue is not in the table any more
        return;

     // Because && binds tighter than ||, the null test guards only the "name" comparison; the
     // return above already rules out null.
     if (ev.getPropertyName() != null && ev.getPropertyName().equals("name")
         || ev.getPropertyName().equals("QIListSize")
         || ev.getPropertyName().equals("Size")
         || ev.getPropertyName().equals("telescope")) {

          Summary queueSumm = contents_.elementAt(row);

          Integer size = (Integer) queueSumm.getPropertyValue("Size");

          // The row is written, and one data change is fired, only when name, size or telescope
          // actually differ from the queue's values.
          if (!queueSumm.getPropertyValue("Name").equals(eventQueue.getName())||
               size.intValue() != eventQueue.getSize() ||
               !eventQueue.getTelescope().equals(queueSumm.getPropertyValue("Telescope"))
              )  {
            queueSumm.setPropertyValue("Name", eventQueue.getName());
            queueSumm.setPropertyValue("Size", new Integer(eventQueue.getSize()));
            queueSumm.setPropertyValue("Telescope", eventQueue.getTelescope());

            fireTableDataChanged();
          }
     }
  }

  public Summary getObjectAt(int row) {
    return contents_.elementAt(row);
  }

  public Class getObjectClass(int row) {
      return getObjectAt(row).getObjectClass();
  }

  public String getColumnName(int col) {
    return colNames_[col];
  }

  public int getColumnCount() {
     String[] colProps = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
     return colProps.length;
  }

  public int getRowCount() {
     return contents_.size();
  }

  public boolean isCellEditable(int row, int column) {
     return false;
  }

  /**
   * Fires a structure change, not a row deletion, so listeners refresh the whole table.
   */
  public void removeElementAt(int row) {
    contents_.removeElementAt(row);
    fireTableStructureChanged();
  }

  /**
   * Fires no event; callers such as tableObjectAdded fire it themselves.
   */
  public void insertElementAt(Summary summ,int row) {
    contents_.insertElementAt(summ, row);
  }

  public void tableObjectAdded(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long) summ.getPropertyValue("QueueId");
    int row = getRowFromQueueId(lid);
    long id = lid.longValue();

    // A summary for a queue not yet listed goes to the top row. The listener registration below
    // runs whether or not the row was new.
    if (row == -1) {  // Queue not in the table
      insertElementAt(summ,0);
      fireTableStructureChanged();
    }

    ObjectManager objMgr_ = ObjectManager.getObjectManager();

    try {
         Class c = Config.getCfg().getClassFromId(id);

         // Loads the queue from the database media with the class derived from its id. If loading
         // fails, the error is only logged or printed and the row stays.
         Queue queue = (Queue) objMgr_.getBusObj(Media.DBASE,id, c);
         queue.addPropertyChangeListener( this );

    } catch (ObjectNotFoundException e) {
         stdlog_.error(e);
    } catch (ObjectIOException e1) {
         e1.printStackTrace();
    }
  }

  public void tableObjectChanged(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long) summ.getPropertyValue("QueueId");
    int row = getRowFromQueueId(lid);

    // Summaries for queues not in the table are ignored, not added.
    if (row != -1) {  // Queue is in the table
      contents_.setElementAt(summ, row);
      fireTableDataChanged();
    }
  }

  public void tableObjectRemoved(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long) summ.getPropertyValue("QueueId");

    int row = getRowFromQueueId(lid);

    if (row != -1) {  // Queue is in the table
      removeElementAt(row);
    }
  }
}
