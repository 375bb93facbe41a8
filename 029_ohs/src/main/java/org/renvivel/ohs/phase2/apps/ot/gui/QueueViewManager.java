/*
 * Acts as the controller between one Queue and its window, a QueueView that holds a properties
 * panel above a vertical split of the queue items list and an observation-block tree. The
 * constructor records the queue size and builds, sizes and shows the window at once. The revert
 * and close flows find this manager's position in the OTViewManager list, then ask ObjectManager
 * to refresh, store or forget the queue's DBASE copy. The queue's update flag and oldQueueSize_
 * decide whether the user is prompted and whether a change by another user is reported.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The QueueViewManager is the class acting as controller between the
 * QueueView and the Queue it displays.
 */

public class QueueViewManager {
  /**
   * Log entries from this manager are filed under QueueView's category, not this class's.
   */
  private static Category stdlog_ = Category.getInstance(QueueView.class);

  private OBTreeView obTreeView_=null;
  
  private QueueItemsBView  queueItemsView_=null;
  
  private Queue queue_=null;

  private QueueView queueView_=null;
  
  private QueuePropertiesView queuePropertiesView_=null;
  private CommentDialog        commentDialog_= null;
    /**
     * Queue size recorded at the last sync; reloadQueue compares it with the size after a refresh
     * to detect edits made by another user.
     */
    private int oldQueueSize_;
    JSplitPane splitPane2;
    JSplitPane splitPane;

  /**
   * Smallest gap in pixels kept between the window and the left screen edge when the window is
   * placed.
   */
  private static final int BORDER_WIDTH_       = 30;

  private static final int BORDER_HEIGHT_      = 30;
  
  /**
   * The file chooser
   */  
  private static SwingFileChooser fileChooser_ = new SwingFileChooser();

  /*
   * Determines the default file name and directory.
   */
  static {
    // Points the shared chooser at the parent of the configured dump directory, with the dump
    // directory itself preselected; this runs once, when the class is loaded.
    File appDefaultFile = new File(AppConfig.getAppConfig().getDumpDir());
    fileChooser_.setCurrentDirectory(new File(appDefaultFile.getParent()));
    fileChooser_.setSelectedFile(appDefaultFile);
  }

  /**
   * @param queue The queue to display
   */
  public QueueViewManager(Queue queue) {
      // queue_ must be set before createView, because every view is built from it.
      queue_ = queue;
      oldQueueSize_ = queue_.getSize();
      createView();
  }

  /**
   * Return the QueueItemsBView corresponding to this QueueViewManager
   *
   * @return The QueueItemsBView
   */
  public QueueItemsBView getQueueItemsBView() {
    return queueItemsView_;
  }

  /**
   * Currently does nothing.
   *
   * @param id Id of the OB
   * @param eventType Status of the OB
   */
  public void refreshViewsStatus(long id, String eventType) {
  }

  /**
   * Append observation or calibration blocks to the queue
   *
   * @param ids The list of observation blocks to be appended
   */
  public void appendOB(long ids[]) {
    // The items view does the appending; nothing here checks the ids.
    queueItemsView_.appendOBs(ids);
  }

  /**
   * Prints a trace when the manager is garbage collected.
   */
  public void finalize() throws Throwable {
		// Runs only if the garbage collector finalizes this object, so the trace may never appear.
		System.out.println("FINALIZE - - ot.gui.QueueViewManager - - FINALIZE");
    super.finalize();
  }

  /**
   * User interface method.  Creates and renders the components on the JSplitPane
   */
  private void createView () {
    
    // The tree view is built first because the items view takes it as a constructor argument.
    obTreeView_ = new OBTreeView();
    
    queueItemsView_ = new QueueItemsBView(queue_,obTreeView_);
    
    queuePropertiesView_ = new QueuePropertiesView(queue_);
    commentDialog_  = new CommentDialog();
    queueView_ =new QueueView(queue_,queueItemsView_,queuePropertiesView_);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
      
    // Items list on top and OB tree below; one-touch buttons let the user collapse either side.
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				 queueItemsView_, obTreeView_);
    splitPane.setOneTouchExpandable(true);
    
    panel.add(queuePropertiesView_, BorderLayout.NORTH);
    panel.add(splitPane, BorderLayout.CENTER);
   
    queueView_.getContentPane().add( panel, BorderLayout.CENTER);
    queueView_.pack();
    stdlog_.debug("!!!!!!!!!!!!!! >>>>>>>>>>>>> Preferred Size = "+queuePropertiesView_.getMinimumSize());
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    queuePropertiesView_.setMinimumSize(new Dimension(0,10));
    
    // Integer division runs before the multiply, so a 1920x1080 screen gives 1920/3*2 = 1280 by
    // 1080/8*7 = 945, and the divider sits at 945/4*2 = 472.
    int frameWidth = screenSize.width/3*2;
    int frameHeight = screenSize.height/8*7;
   Dimension panelSize=new Dimension(frameWidth,frameHeight);
    splitPane.setDividerLocation(frameHeight/4*2);
    queueView_.setSize(panelSize);

    // Place the window on the screen, keeping it inside the borders
    int centerWidth = 5*screenSize.width/7 - panelSize.width/2;
    // For 1920x1080, centerWidth = 9600/7 - 640 = 731; 731 + 1280 overflows, so it becomes 640.
    // The left-border check runs last, so it wins when the window is wider than the screen.
    if (centerWidth + panelSize.width > screenSize.width)
      centerWidth = screenSize.width - panelSize.width;
    if (centerWidth < BORDER_WIDTH_)
      centerWidth = BORDER_WIDTH_;
    // For 1080 high, 360 - 472 = -112, which fits below the bottom edge, so the border check
    // raises it to 30.
    int centerHeight = screenSize.height/3 - panelSize.height/2;
    if (centerHeight + panelSize.height > screenSize.height)
      centerHeight = screenSize.height - panelSize.height;
    if (centerHeight < BORDER_HEIGHT_)
      centerHeight = BORDER_HEIGHT_;
    stdlog_.debug("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> Minimum devider location "+splitPane.getMinimumDividerLocation());
    queueView_.setLocation( centerWidth, centerHeight);
    queueView_.setVisible(true);
  }

 /**
  * Accessor plugin for QueueView
  *
  * @return queueView_ QueueView
  */
  public QueueView getQueueView() {
    return queueView_;
  }

 /**
  * Accessor plugin for Queue
  *
  * @return queue_ the Queue
  */
  public Queue getQueue() {
    return queue_;
  }

   
  /**
   * Set the queue and update the views with it
   *
   * @param queue The queue to display
   * @exception SQLException SQLException encountered while updating the views
   */
  public void setQueue(Queue queue) throws SQLException {
    // queue_ is replaced before the views are updated, so if one update throws, the field already
    // holds the new queue.
    queue_ = queue;
    queueView_.updateView(queue_);
    queueItemsView_.updateView(queue_);
    queuePropertiesView_.setObject(queue);
  }

  /**
   * True when the view reports unsaved changes to the queue.
   */
  public boolean toBeUpdated() {

    return queueView_.toBeUpdated();

  }

  /*
  ** Remove all OBs from the queue view
  */
  public void clearQueue() {
    getQueueItemsBView().removeAllOBs();

  }


  /*
  ** Close the view without saving object's modifications
  */
  public void closeQueueWithoutSaving() {

      // Position in OTViewManager's list, which forgetQueue needs in order to remove this manager.
      OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
	int pos = otViewMgr.getQueueViewManagers().indexOf(this);
	forgetQueue(pos);

  }

  /*
  ** Forget about a queue
  */
  private void forgetQueue(int pos) {
	// Unregisters this manager, closes the window without saving, and drops the queue with this id
	// from ObjectManager's DBASE objects.
	OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
    otViewMgr.getQueueViewManagers().removeElementAt(pos);
    
	getQueueView().disposeNoSave();
    ObjectManager objectMgr = ObjectManager.getObjectManager();
    objectMgr.forgetBusObj(Media.DBASE,getQueue().getId(),
      org.renvivel.ohs.dfs.Queue.class);

  }


  /*
  ** Revert the queue to its stored state
  */
  public Queue reloadQueue() {
      // Returns null when the user declines to lose changes, or when an unmodified queue has the
      // same size after a refresh; otherwise it returns queue_, even after a load error.
      OTViewManager otViewMgr =  OTViewManager.getOTViewMgr();
	int pos = otViewMgr.getQueueViewManagers().indexOf(this);

      boolean reset = toBeUpdated();

	if (pos != -1) {
      if (reset) {
	  
      // Only a registered, modified queue asks for confirmation; a registered, unmodified queue
      // instead snapshots its size so the refresh can be compared with it.
      if (JOptionPane.showConfirmDialog(
	      null,
				  "Queue '" + getQueue().getName() + "' was modified. " +
                  "\nAll changes will be lost." + 
                  " Are you sure?", "Revert",
				  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                      return null;
	  
      }else {
              oldQueueSize_ = queue_.getSize();
              queue_.setUpdate(false);
      }
	}
      
        ObjectManager objectMgr = ObjectManager.getObjectManager();
        try {
            objectMgr.refreshBusObj(Media.DBASE,queue_.getId(), org.renvivel.ohs.dfs.Queue.class);
           // An unmodified queue whose size changed after the refresh is reloaded with a warning;
           // one whose size did not change just clears its update flag, and the views are left as
           // they are.
           if ( !reset && (oldQueueSize_ != queue_.getSize()) ) {
            
            JOptionPane.showMessageDialog(null, 
			      "Queue '" + getQueue().getName() + "' was modified by another user.\n\n" +
                  "The queue will be reverted with those modifications.",
			      "Warning", JOptionPane.WARNING_MESSAGE);
            }else if(!reset){
               queue_.setUpdate(false);
               return null;
            }
            // Pushes the refreshed queue back into all views, then stores the new size as the
            // baseline for the next revert.
            setQueue(queue_);
            queue_.fireNameEvent();
            oldQueueSize_ = queue_.getSize();
            queue_.setSize(oldQueueSize_);
            queue_.setUpdate(false);
        } catch (ObjectNotFoundException e) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue","I/O Error",JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        } catch (ObjectIOException e) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue","I/O Error",JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue","I/O Error",JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    return queue_;
  }


  /**
   * Shows refQueue again, drops corruptedQueue's DBASE copy and reports e. If showing refQueue
   * fails, it reports an inconsistent state, and the log still records e, not the SQL error.
   */
  private void unsetQueue(Queue refQueue, Queue corruptedQueue, Exception e) {
    OTViewManager.getOTViewMgr();
   ObjectManager objectMgr = ObjectManager.getObjectManager();
    try {
      setQueue(refQueue);
      objectMgr.forgetBusObj(Media.DBASE,corruptedQueue.getId(),
        org.renvivel.ohs.dfs.Queue.class);
	  JOptionPane.showMessageDialog(null,
		  "The following error occured while  saving the Queue: " +
		  "\n " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      
      stdlog_.error(e);
    } catch (SQLException sqlEx) {
      JOptionPane.showMessageDialog(null,
		  "You are into an inconsistent state please close "+
          " immediatly the application","Error",
		  JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
  }

    /**
     * Reports an inconsistent state and logs e without changing any view or stored object.
     */
    private void unsetQueue(Exception e) {
        
      JOptionPane.showMessageDialog(null,
		  "You are into an inconsistent state please close "+
          " immediatly the application","Error",
		  JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);

  }

  /*
  ** Set method to close the Queue
  */
    public boolean closeQueue() {
	// Returns false when the user cancels, closes the prompt or the save fails, leaving the window
	// open; otherwise it returns true. A manager missing from the list returns true and changes
	// nothing.
	OTViewManager otViewMgr =  OTViewManager.getOTViewMgr();
	int pos = otViewMgr.getQueueViewManagers().indexOf(this);
	
	if (pos != -1) {
	    if (toBeUpdated()) {
		int response = JOptionPane.showConfirmDialog(
			null,
                        "Queue "+getQueue().getName() + " was modified,\n" +
                        "Do you want to save the changes before closing?",
			"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);

		ObjectManager objectMgr = ObjectManager.getObjectManager();

		try {
		    if (response == JOptionPane.YES_OPTION) {
        // On YES the queue is stored and its update, new and order-dirty flags are cleared before
        // the window is forgotten; control then falls past the other checks to return true.
        objectMgr.putBusObj(queue_);
        queue_.setUpdate(false);
        queue_.setIsNew(false);

        queueItemsView_.setOrderDirtyFlag(false);

		forgetQueue(pos);
		// Save
            }

		// The window stays open and nothing is saved.
		if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
		    // Cancel closing
		    return false;
		}

      if (response == JOptionPane.NO_OPTION) {

         try {
            // On NO the stored copy is reloaded to discard the edits; refresh errors are ignored,
            // so the window closes either way.
            objectMgr.refreshBusObj(Media.DBASE,getQueue().getId(),
                org.renvivel.ohs.dfs.Queue.class);
            queue_.fireNameEvent();
            queue_.setSize(queue_.getSize());
          } catch (ObjectNotFoundException e) {
          } catch (ObjectIOException e) {
          }

          // No save to abort
          forgetQueue(pos);
      }

	    } catch (ObjectNotFoundException e) {
	      // The outer handlers report a failed save; the NO branch handles its own refresh errors.
	      JOptionPane.showMessageDialog(null,
		  "The following error occured while  saving the Queue: " +
		  "\n " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	      stdlog_.error(e);
	      return false;
	    } catch (ObjectIOException e) {
	      JOptionPane.showMessageDialog(null,
		  "The following error occured while  saving the Queue: " +
		  "\n " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	      stdlog_.error(e);
	      return false;
	    }
	  } else{
	    // Just forget the queue
	    forgetQueue(pos);
	  }

	}
      return true;
  }
}
