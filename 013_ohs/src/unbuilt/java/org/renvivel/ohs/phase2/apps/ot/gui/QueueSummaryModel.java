package org.renvivel.ohs.phase2.apps.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;

/**
 * A table model for the Summary objects that stand for Queues.
 * The data for each column is taken from the summary property named
 * by the application config's folder column properties for Queue.
 * This implementation stores the contents of the table in a Vector.
 */
public class QueueSummaryModel extends AbstractTableModel implements ObjectTableListener, PropertyChangeListener
{
  public final static String cvsID_ = "$Id: QueueSummaryModel.java,v 1.11 2005/02/11 11:00:27 jdoe Exp $";
  private static Logger stdlog_ = Logger.getLogger(QueueSummaryModel.class);
  
  /** holds the Summary objects */
  private Vector contents_ = new Vector();
  
  /** 
   * The search criteria properties that correspond to 
   * the columns of the table.
   */
  private String[] colProps_;

  /** The headers for each column in the table. */
  private String[] colNames_;

  /** Blank constructor */
  public QueueSummaryModel() {
    super();
    colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
    colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
  }
   
  /**
   * Column properties and headers are read once from the application config for Queue. The array's
   * elements are copied into the vector; the array itself is not kept.
   */
  public QueueSummaryModel(Summary[] contents) {
    super();
    colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
    colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
    for (int i=0;i<contents.length;i++) contents_.addElement(contents[i]);
  }
  
  /** change order of vector */
  public void reorderContents(int[] indexes)
  {
    // New row i takes old row indexes[i]. For example, {2,0,1} moves old row 2 to the top. A
    // shorter array drops rows, and a repeated index repeats a row.
    Vector contents = new Vector();
    for (int i=0; i<indexes.length; i++)
    {
      Summary summ = (Summary) contents_.elementAt(indexes[i]);
      contents.addElement(summ);
    }
    contents_.removeAllElements();
    contents_ = contents;
    fireTableDataChanged();
  }
  
  public Object getValueAt(int row, int column) {
    Summary queueSumm = (Summary)contents_.elementAt(row);
    
    // Column 0 holds the app-wide unique id. It is shown as the shorter table id, so callers
    // reading column 0 get the table form.
    if (column == 0)
    { 
      // For the id, it is displayed as just a small dbase id,
      // so convert it back from the unique id, used everywhere else in the app
      Long id = (Long)queueSumm.getPropertyValue(colProps_[column]);
      Long dbId = new Long(Config.getCfg().uniqueToTableId(id.longValue()));
      return dbId;
    } else
      return queueSumm.getPropertyValue(colProps_[column]);
     
  }
  
  /**
   * Return the queue id of the queue object represented by the 
   * row passed in.
   */
  public long getQueueId(int row)
  {
    Long id = (Long)getValueAt(row,0);
    // Turns the displayed table id back into a unique id, using the class of the row's object.
    return Config.getCfg().tableToUniqueId(id,getObjectClass(row));
  }
  /**
   * Return the dbase id of the queue object represented by the 
   * row passed in.
   */
  public long getDbaseId(int row)
  {
    Long id = (Long)getValueAt(row,0);
    return id.longValue();
  }
  
  /**
   * Return the name of the queue that has the id passed in.
   * Return the empty string if there is no queue with this id in the summary.
   */
  public String getQueueName(long queueId)
  {
    int row = getRowFromQueueId(queueId);
    if (row != -1) 
      return (String)getValueAt(row,1);
    else 
      return "";
  }
  
  public Class getQueueClass(int row)
  {
    // Column 4 is taken as the type code. "M" maps to MaskQueue and any other value maps to Queue.
    // Both classes are looked up once and cached in the static fields.
    String type = (String)getValueAt(row,4);
    if (type.equals("M")) 
      return (maskQueueClass_ == null ? (maskQueueClass_ = classForName("org.renvivel.ohs.dfs.MaskQueue")) : maskQueueClass_);
    else
      return (queueClass_ == null ? (queueClass_ = classForName("org.renvivel.ohs.dfs.Queue")) : queueClass_);
  }
  
  /**
   * Return the index of the element in the vector that represents the queue
   * with the id passed in.
   * If there is no queue with this id, then return -1
   */
  public int getRowFromQueueId(long queueId)
  {
    for(int i=0;i<contents_.size();i++) {
      Summary queueSumm = (Summary) contents_.elementAt(i);
      // Matches on the unique "QueueId" property, not on the table id shown in column 0.
      if (((Long)queueSumm.getPropertyValue("QueueId")).longValue() == queueId) return i;
    }
    
    return -1;
  }
  
  /** 
   * Each queue in the table fires a PropertyChange event when it changes
   * one of its attributes. If the name, QIListSize, Size or telescope
   * changed, the Summary of that queue's row is updated from the queue.
   */
  public void propertyChange(PropertyChangeEvent ev) {
    // An event without a property name cannot be matched to a column, so it is ignored.
    if (ev.getPropertyName() == null) return;
    Queue eventQueue = (Queue)ev.getSource();
    int row = getRowFromQueueId(eventQueue.getId());
    // Events from queues that are no longer in the table are dropped.
    if (row == -1) return;
    
    if ((ev.getPropertyName() != null) && 
        (ev.getPropertyName().equals("name") ||
         ev.getPropertyName().equals("QIListSize") ||
         ev.getPropertyName().equals("Size") ||
         ev.getPropertyName().equals("telescope")
        ))
    {
      Summary queueSumm = (Summary)contents_.elementAt(row);

      Integer size = (Integer)queueSumm.getPropertyValue("Size");

      /** 
       * Only update the table if one of the attributes
       * has really changed, otherwise we cause a redraw
       * unnessesarily.
       */
      if ((!queueSumm.getPropertyValue("Name").equals(eventQueue.getName())) ||
          (size.intValue() != eventQueue.getSize()) ||
          (!eventQueue.getTelescope().equals(queueSumm.getPropertyValue("Telescope")))
         )
      {
        queueSumm.setPropertyValue("Name",eventQueue.getName());
        queueSumm.setPropertyValue("Size",new Integer(eventQueue.getSize()));
        queueSumm.setPropertyValue("Telescope",eventQueue.getTelescope());
        
        // Refreshes the whole table rather than just this row.
        fireTableDataChanged();
      }
    }
    
  }
  
  /**
   * Return the object that's represented by the row at 
   * the index passed in.
   */
  public Summary getObjectAt(int row) {
    return (Summary)contents_.elementAt(row);
  }
  
  /**
   * Return the class of the row passed in.
   */
  public Class getObjectClass(int row) {
    return getObjectAt(row).getObjectClass();
  }
  
  public String getColumnName(int col) {
    return colNames_[col];
  }
  
  public int getColumnCount()
  {
    // We use the Queue class for these properties.
    String[] colProps = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
    return colProps.length;
  }

  public int getRowCount() {
    return contents_.size();
  }
  
  public boolean isCellEditable(int row, int column) {
    return false;
  }
  
  public void removeElementAt(int row) {
    contents_.removeElementAt(row);
    // A structure change makes an attached JTable rebuild its columns as well as its rows.
    fireTableStructureChanged();
  } 
  
  public void insertElementAt(Summary summ, int row) {
    // Fires no event; callers must notify listeners themselves.
    contents_.insertElementAt(summ,row);
  }
  
  public void tableObjectAdded(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long)summ.getPropertyValue("QueueId");
    int row = getRowFromQueueId(lid);
    long id = lid.longValue();
    // A new queue goes to the top; a queue already in the table is not inserted again.
    if (row == -1) {
      insertElementAt(summ,0);
      fireTableStructureChanged();
    }
    
    /** 
     * Listen to the queue itself, so that its row can be updated
     * when one of its attributes changes.
     */
    ObjectManager objMgr_ = ObjectManager.getObjectManager();
    // The listener is registered even when the row already existed. If loading fails, the error is
    // only logged and the row stays.
    try {
      Class c = Config.getCfg().getClassFromId(id);
      Queue queue = (Queue)objMgr_.getBusObj(Media.DBASE,id,c);
      queue.addPropertyChangeListener(this);
    } catch(ObjectNotFoundException e) {
      stdlog_.error(e);
    } catch(ObjectIOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * If the row with this id is in the summary then set 
   * it to the new values in this Summary.
   * Otherwise do nothing.
   */
  public void tableObjectChanged(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long)summ.getPropertyValue("QueueId");
    int row = getRowFromQueueId(lid);
    if (row != -1) {
      // Replaces the whole Summary object, not just selected properties.
      contents_.setElementAt(summ,row);
      fireTableDataChanged();
    }
  }
  
  public void tableObjectRemoved(SummaryTableEvent ev) {
    Summary summ = ev.getQueueSummary();
    Long lid = (Long)summ.getPropertyValue("QueueId");
    int row = getRowFromQueueId(lid);
    if (row != -1) removeElementAt(row);
  }
  

  static Class queueClass_;
  static Class maskQueueClass_;
  /**
   * A missing class is rethrown as an Error, so callers need no checked exception.
   */
  static Class classForName(String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
