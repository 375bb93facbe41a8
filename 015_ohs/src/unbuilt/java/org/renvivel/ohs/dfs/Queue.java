package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.renvivel.ohs.persistence.Config;

/**
 * The queue class.
 *
 */
public class Queue extends org.renvivel.ohs.dfs.BusinessObject
{
  /**
   * These final strings are used for firing event using firePropertyChangeEvent().
   */
   public static final String ITEMLIST = "itemlist" ;
   public static final String EXECUTION_SEQUENCE = "executionSequence";
   public static final String TELESCOPE = "telescope";
   public static final String DURATION = "duration";
   public static final String START_TIME = "startTime";
   public static final String DESCRIPTION = "description";
   public static final String NAME = "name";
   public static final String QI_LIST_SIZE = "QIListSize";
   /**
    * Public and non-final, so any caller can change these values.
    */
   public static long OFFSET = 99000;
   public static long TIMEOFFSET = 16200;
   public static String getSuffix()
  {
    return "queue";
  }

  private String description;
  private long startTime ;
  private long duration;
  private String telescope;
  private QueueItem[] queueItems_ = new QueueItem[0] ;
  /**
   * The execution sequence.
   */
  private QueueItem[] execSequeneceQueueItems_;
  /**
   * Set when the queue has been modified.
   */
  private boolean update = false;
  private int size ;
  private boolean  isNew_ ;


    /**
     * The constructor.
     */
    public Queue()
    {
      super() ;
      Calendar cal ;
      description = "";
      telescope="UT1";//Default
      cal = Calendar.getInstance();
      cal.setTime(new Date());
      // today at 18:00:00
      cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),18,0,0 );
      // Stored in seconds since the epoch, not milliseconds.
      startTime = cal.getTime().getTime() / 1000;
      // The default duration is one day, 86400 seconds.
      duration = 86400;
      isNew_ = false;
    }

    public void setName( String newName )
    {
      // Compared before super.setName, so a name that is locked and unchanged by the call fires no
      // NAME event.
      boolean updated = !getName().equals( newName );
      super.setName( newName );
      if ( updated )
      {
        PropertyChangeEvent evt =
            new PropertyChangeEvent( this, NAME, null, null );
        update = true;
        firePropertyChangeEvent( evt );
      }
    }

  public int getSize()
  {
    return size;
  }

  public boolean isNew()
  {
    return isNew_;
  }
  public void setIsNew( boolean isNew )
  {
    isNew_ = isNew ;
  }

  /**
   * Every size change fires QI_LIST_SIZE, even when the size is the same.
   */
  public void setSize( int newSize )
  {
    size = newSize;
    firePropertyChangeEvent( new PropertyChangeEvent( this,
        QI_LIST_SIZE, null, null ));
  }

  public void setDescription( String newDescription )
  {
    if( !description.equals(newDescription) )
    {
      description = newDescription;
      setUpdate(true);
    }
  }

  public String getDescription()
  {
    return description;
  }

  public void setStartTime( long newStartTime )
  {
    boolean updated = startTime != newStartTime ;
    startTime = newStartTime;
    if ( updated )
    {
      setUpdate(true);
    }
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setDuration( long newDuration )
  {
    boolean updated = duration != newDuration ;
    duration = newDuration;
    if ( updated )
    {
      setUpdate(true);
    }
  }

  public long getDuration()
  {
    return duration;
  }

  public void setTelescope( String newTelescope )
  {
    boolean updated = !telescope.equals(newTelescope) ;
    telescope = newTelescope;
    if ( updated )
    {
      setUpdate(true);
    }
  }

  public String getTelescope()
  {
    return telescope;
  }

  public Object accept(org.renvivel.ohs.dfs.BusinessVisitor visitor, Object context)
  {
    return visitor.visit( this, context );
  }


  // change the update status
  public boolean isUpdate()
  {
    return update;
  }
  public void setUpdate( boolean mod )
  {
    setUpdate(mod,null);
  }
  public void setUpdateAndFire( boolean mod )
  {
    update = mod;
    firePropertyChangeEvent();
  }
  /**
   * Fires only when the flag actually flips. A null event sends the shared unnamed event.
   */
  public void setUpdate( boolean mod, PropertyChangeEvent evt )
  {
    boolean changed = (update != mod);
    if ( changed )
    {
      update = mod;
      if ( evt == null )
      {
        firePropertyChangeEvent();
      }
      else
      {
        firePropertyChangeEvent( evt );
      }
    }
  }

  /**
   * sets the list of queue items, replacing any existing list
   */
  public void setQueueList( QueueItem[] queueItems )
  {
    // A null list is stored and reported as size 0. removeQueueItems and appendQueueItems iterate
    // the list, so they expect it to be non-null.
    queueItems_ = queueItems;
    update = true;
    boolean changed = true;
    if ( queueItems_ != null )
    {
      setSize(queueItems_.length);
    }
    else
    {
      setSize(0);
    }
    if ( changed )
    {
      firePropertyChangeEvent(new PropertyChangeEvent(this,ITEMLIST,null,null));
    }
  }

  /**
   * Returns the unsorted list of queue items.
   */
  public QueueItem[] getQueueList()
  {
    return queueItems_;
  }
  /**
   * Replaces the same list as setQueueList, but without marking the queue updated or firing
   * events.
   */
  public void setQueueSequenceList( QueueItem[] queueItems )
  {
    queueItems_ = queueItems;
  }
  
  /**
   * removes QueueItems with observing block ids matching those in the uniqueIds,
   * if they can be found in this Queue's queueItems_ list.
   * obIds refer to the UniqueId, which needs to be converted to a TableId before 
   * comparing them with QueueItems.getObId 's value.
   * 
   * @param obIds
   */
  public void removeQueueItems( long[] obIds )
  {
    // construct new QueueItem list excluding any QueueItems referring 
    // to one of the observing blocks in the obIds list.
    Vector v = new Vector();
    for ( int i = 0 ; i < queueItems_.length ; i++ )
    {
      boolean inRemoveList = false;
      for ( int k = 0 ; k < obIds.length ; k++ )
      {
        // The ids passed in are unique ids and are converted to table ids before comparison with
        // QueueItem.getObId.
        if ( queueItems_[i].getObId() == Config.getCfg().uniqueToTableId(obIds[k]) )
        {
          inRemoveList = true;
          break;
        }
      }
      if ( ! inRemoveList )
      {
        v.addElement( queueItems_[i] );
      }
    }
    QueueItem[] newList = new QueueItem[v.size()];
    v.copyInto(newList);
    setQueueList(newList);
  }
  public void appendQueueItems ( long[] obIds )
  {
    // construct new QueueItem list from the existing items plus a new item
    // for each observing block in the obIds list not already in the queue.
    Vector v = new Vector();
    for ( int i = 0 ; i < queueItems_.length ; i++ )
    {
        v.addElement( queueItems_[i] );
    }
    // New items get the current seq. It starts at 0 and grows only when an id is already queued:
    // seq = listLength + seq + 1. With 3 items, the first match makes seq 4 and the second makes
    // it 8.
    int seq = 0;
    for ( int k = 0 ; k < obIds.length ; k++ )
    {
      boolean inAddList = false;
      for ( int i = 0 ; i < queueItems_.length ; i++ )
      {
        if ( queueItems_[i].getObId() == Config.getCfg().uniqueToTableId(obIds[k]) )
        {
          inAddList = true;
          seq = queueItems_.length + seq;
          seq ++ ;
          break;
        }
      }
      if ( ! inAddList )
      {
        // The new item's schedule id is this queue's id.
        v.addElement( new QueueItem(Config.getCfg().uniqueToTableId(obIds[k]),getId(),seq));
      }
    }
    QueueItem[] newList = new QueueItem[v.size()];
    v.copyInto(newList);
    setQueueList(newList);
  }

  /**
   * Returns the list of queue items.
   */
  public QueueItem[] getQueueSequenceList ()
  {
    return queueItems_;
  }

  /**
   * Returns the same array as getQueueList and getQueueSequenceList. No copy is made.
   */
  public QueueItem[] getExecList()
  {
    return queueItems_;
  }

  public void fireNameEvent()
  {
    firePropertyChangeEvent(new PropertyChangeEvent(this,NAME,
        null,null));
  }
}
