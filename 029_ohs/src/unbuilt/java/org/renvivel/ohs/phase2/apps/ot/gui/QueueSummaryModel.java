package org.renvivel.ohs.phase2.apps.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * A TableModel that represents a list of queues on the server.
 **/

public class QueueSummaryModel extends AbstractTableModel
                                implements ObjectTableListener, PropertyChangeListener

{
  /**
   * Log category for this model.
   */
  private static Category stdlog_ = Category.getInstance(QueueSummaryModel.class);
    /** CVS revision details */
  public static final String cvsID_ = "$Id: QueueSummaryModel.java,v 1.7 2003/07/03 08:49:49 jdoe Exp $";
  /**
   * Holds one Summary per table row, in display order.
   */
  private Vector contents_ = new Vector();

  private String[] colProps_;
  private String[] colNames_;
/**
 * QueueSummaryModel default constructor.
 */

  public QueueSummaryModel() {
     colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
     colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
  }

/**
 * QueueSummaryModel constructor.
 * @param summs Summary[] the queue summaries shown in the table
 */

public QueueSummaryModel(Summary[] summs)
{
     // get the column properties and names
     // from the configuration file.
     colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
     // Column names and properties come from the same configuration, so index i describes the same
     // column in both.
     colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);

    // copy all the elements from the array into this vector
     for(int i=0;i<summs.length;i++)
         contents_.addElement(summs[i]);
}

/**
 * indexOrder[i] is the old row shown at new row i; for example {2,0,1} moves the third row to the
 * top.
 */
public void reorderContents(int[] indexOrder) {
      Vector tempContents = new Vector();

      for (int i=0; i<indexOrder.length; i++) {
           Summary qsumm = (Summary)contents_.elementAt(indexOrder[i]);
           tempContents.addElement(qsumm);
       }

      contents_.removeAllElements();
      contents_ = tempContents;
      fireTableDataChanged();
}

/**
 *
 * Return the value of a property of a summary queue
 * @param row int
 * @param col int
 * @return Object it depends on the property associated to
 * the column <code> col </code>
 */

   public Object getValueAt(int row, int col)
    {
      // Column 0 holds the unique id, which is turned into the table id for display.
      Summary sum = (Summary) contents_.elementAt(row);
      if (col == 0) {
          Long id = (Long)sum.getPropertyValue(colProps_[col]);
           return new Long(Config.getCfg().uniqueToTableId(id.longValue()));
      }

      return sum.getPropertyValue(colProps_[col]);
    }

    /**
     * getQueueId method.
     * Return the unique identifier of the queue at the row
     * <code> row </code>
     * @param row int
     * @return id long
     */

    public long getQueueId(int row) {
           // Reverses the conversion done in getValueAt, using the row's class.
           Long id = (Long)getValueAt(row, 0);
           return Config.getCfg().tableToUniqueId(id.longValue(), this.getObjectClass(row));
    }

      /**
       * getDbaseId method.
       * Return the id shown in the table for the queue at the row
       * <code> row </code>
       * @param row int
       * @return id long
       */

      public long getDbaseId(int row) {
             Long id = (Long)getValueAt(row, 0);
             return id.longValue();
      }

   /**
    * getQueueName method.
    * Return the name of the queue with the identifier
    * <code> queueId </code>
    * @param queueId long
    * @return String the name, empty if the queue is not in the table
    */

   public String getQueueName(long queueId) {
       // Column 1 holds the name; -1 means the queue is not in the table.
       int row = getRowFromQueueId(queueId);
       if (row != -1)
          return (String)getValueAt(row, 1);

       return "";
   }

 /**
  * getQueueClass method.
  * Return the  class assciated to the queue at the row
  * <code> row </code>
  * @param row int
  * @return clz Class
  */

 public Class getQueueClass(int row) {
       // Column 4 holds the class sign; "M" means MaskQueue and any other value means Queue.
       String qClassSign = (String)getValueAt(row, 4);
       Class clz = null;

       if (qClassSign.equals("M"))
           clz = MaskQueue.class;
       else
           clz = Queue.class;

       return clz;
 }

 /**
  * getRowFromQueueId method.
  * Get the row, counting the first row is 0, assicated to the queue with id
  * <code> queueId </code>
  * @param queueId long
  * @return int the row, -1 if not found
  */

 public int getRowFromQueueId(long queueId) {
     // Compares against the QueueId property itself, not the table id shown in column 0.
     int index = 0;

     while (index < contents_.size()) {
            Summary qsumm = (Summary)contents_.elementAt(index);
            Long qid = (Long)qsumm.getPropertyValue("QueueId");

            if (qid.longValue() == queueId)
                return index;

           index++;
     }

     return -1;
 }

/**
 * propertyChange method.
 * @param e PropertyChangeEvent.
 * @undocumented
 */
 public void propertyChange(PropertyChangeEvent e) {
    int index;

    // An event with no property name gets no update.
    if (e.getPropertyName() == null)
        return;

    Queue queue = (Queue)e.getSource();

    // Ignores queues that have no row in this table.
    index =  getRowFromQueueId(queue.getId());

    if (index == -1)
        return;

    Summary qsumm;

    if ((e.getPropertyName() != null && e.getPropertyName().equals("name")) ||
         e.getPropertyName().equals("QIListSize") ||
         e.getPropertyName().equals("Size") ||
         e.getPropertyName().equals("telescope"))
    {
       qsumm = (Summary)contents_.elementAt(index);
       Integer size = (Integer)qsumm.getPropertyValue("Size");

       // The table is refreshed only when name, size or telescope really differ from the summary.
       if (!qsumm.getPropertyValue("Name").equals(queue.getName()) ||
            size.intValue() != queue.getSize() ||
            !queue.getTelescope().equals(qsumm.getPropertyValue("Telescope")))
       {
            qsumm.setPropertyValue("Name", queue.getName());
            qsumm.setPropertyValue("Size", new Integer(queue.getSize()));
            qsumm.setPropertyValue("Telescope", queue.getTelescope());
            fireTableDataChanged();
       }
    }
 }

/**
 * getObjectAt method.
 * @return Summary
 */

    public Summary getObjectAt(int r) {
      return (Summary) contents_.elementAt(r);
    }

/**
 * getObjectClass method.
 * @return Class the class associated to the Queue at the row
 * <code> r </code>
 * @param r int
 */

    public Class getObjectClass(int r) {
      return ((Summary) getObjectAt(r)).getObjectClass();
    }

/**
 * getColumnName method.
 * @return String the name associated to the column
 * <code> col </code>
 * @param col int
 */

    public String getColumnName(int col) {
      return colNames_[col];
    }

/**
 * getColumnCount method.
 * @return int the total number of columns
 */

    public int getColumnCount() {
         // Re-reads the configuration on each call instead of using colProps_.
         return AppConfig.getAppConfig().folderColumnProperties(Queue.class).length;
    }

/**
 * getRowCount method.
 * @return int the total number of rows.
 */

    public int getRowCount() {
      return contents_.size();
    }

/**
 * isCellEditable method.
 * Returns false.  This is the default implementation for all cells.
 * @param row  the row
 * @param col the column
 * @return  false
 */

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void removeElementAt(int row) {
        contents_.removeElementAt(row);
        // Fires a structure change, so listeners rebuild the whole table and not just rows.
        fireTableStructureChanged();
    }

 /**
  * insertElementAt the given row
  * @param sum Summary
  * @param row int
 */

    public void insertElementAt(Summary sum, int row) {
        // Fires no event; the caller must notify listeners itself.
        contents_.insertElementAt(sum, row);
    }

    public void tableObjectAdded(final SummaryTableEvent e) {
        // is it already in the table ?
        Summary summ = e.getQueueSummary();
        Long queueId = (Long)summ.getPropertyValue("QueueId");
        int index = getRowFromQueueId(queueId.longValue());
        long uniqueId = queueId.longValue();

        // Only unknown queues are inserted, at the top; a known queue still gets the listener
        // below.
        if(index == -1) {
            insertElementAt(summ, 0);
            fireTableStructureChanged();
        }

        ObjectManager obm = ObjectManager.getObjectManager();
        try
        {
          Class queueClass = Config.getCfg().getClassFromId(uniqueId);
          // Loads the queue from the database so this model hears its property changes.
          Queue q = (Queue)obm.getBusObj(Media.DBASE, uniqueId, queueClass);
          q.addPropertyChangeListener(this);
        }
        catch(ObjectNotFoundException onfe)
        {
           stdlog_.error(onfe);
        }
        catch(ObjectIOException oioe)
        {
            oioe.printStackTrace();
        }

    }

    public void tableObjectChanged(SummaryTableEvent e) {

        Summary summ = e.getQueueSummary();
        Long queueId = (Long)summ.getPropertyValue("QueueId");
        int index = getRowFromQueueId(queueId.longValue());

        // Updates are ignored for queues not already shown.
        if(index == -1)
            return;

        contents_.setElementAt(summ, index);
        fireTableDataChanged();
    }

    public void tableObjectRemoved(SummaryTableEvent e) {

        Summary summ = e.getQueueSummary();
        Long queueId = (Long)summ.getPropertyValue("QueueId");
        int index = getRowFromQueueId(queueId.longValue());

        if(index != -1)
            removeElementAt(index);
    }
}
