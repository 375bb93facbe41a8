package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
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
 * Owns the queue window and its sub-views for one Queue, and handles revert, close and save
 * against the ObjectManager.
 */
public class QueueViewManager {

    // Main window of the OT
    private QueueView queueView_;
    private OBTreeView obTreeView_;
    private QueueItemsBView queueItemsView_;
    private QueuePropertiesView queuePropertiesView_;
    private CommentDialog commentDialog_;
    private Queue queue_;
    /**
     * Size seen at the last load or revert; reloadQueue compares it after a refresh to detect
     * changes made by another user.
     */
    private int oldQueueSize_;


    /**
     * Shared by every instance; it starts at the parent of the configured dump directory with that
     * directory preselected.
     */
    private static SwingFileChooser fileChooser_ = null;

    // static logger
    private static Category stdlog_ =
            Category.getInstance(QueueView.class);

    public QueueViewManager(Queue queue) {
        queue_ = queue;
        // Must be read before createView so that the first revert compares against the size at
        // open time.
        oldQueueSize_ = queue_.getSize();
        createView();

    }

    public QueueItemsBView getQueueItemsBView() {
        return queueItemsView_;
    }

    public void refreshViewsStatus(long id, String ip) {
    }

    public void appendOB(long[] obId) {
        queueItemsView_.appendOBs(obId);
    }

    public void finalize() throws Throwable {
        System.out.println("FINALIZE - - ot.gui.QueueViewManager - - FINALIZE");
        super.finalize();
    }


    static {
        fileChooser_ = new SwingFileChooser();
        File currentDir = new File(AppConfig.getAppConfig().getDumpDir());
        fileChooser_.setCurrentDirectory(new File(currentDir.getParent()));
        fileChooser_.setSelectedFile(currentDir);

    }

    private void createView() {
        obTreeView_ = new OBTreeView();

        queueItemsView_ = new QueueItemsBView(queue_, obTreeView_);
        queuePropertiesView_ = new QueuePropertiesView(queue_);

        commentDialog_ = new CommentDialog();

        queueView_ = new QueueView(queue_, queueItemsView_, queuePropertiesView_);

        Container frame = new JPanel();
        frame.setLayout(new BorderLayout());


        // splitPane is only assigned here, so it is null until createView runs.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queueItemsView_, obTreeView_);
        splitPane.setOneTouchExpandable(true);
        frame.add(queuePropertiesView_, BorderLayout.NORTH);
        frame.add(splitPane, BorderLayout.CENTER);


        queueView_.getContentPane().add(frame, BorderLayout.CENTER);
        queueView_.pack();

        stdlog_.debug(new StringBuffer("!!!!!!!!!!!!!! >>>>>>>>>>>>> Preferred Size = ").append(queuePropertiesView_.getMinimumSize()).toString());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Lowering the minimum height lets the divider shrink the properties panel down to 10
        // pixels.
        queuePropertiesView_.setMinimumSize(new Dimension(0, 10));

        // Integer division happens first: a 1280x1024 screen gives 1280/3=426, then 852 wide, and
        // 1024/8=128, then 896 high.
        int width = screenSize.width / 3 * 2;
        int height = screenSize.height / 8 * 7;
        Dimension frameSize = new Dimension(width, height);
        // Puts the divider at half the frame height, 448 for the 896 example.
        splitPane.setDividerLocation(height / 4 * 2);
        queueView_.setSize(frameSize);

        // Centres the frame at five sevenths of the screen width, then clamps it to the right edge
        // and to at least BORDER_WIDTH_ from the left.
        int x = 5 * screenSize.width / 7 - frameSize.width / 2;
        if (x + frameSize.width > screenSize.width) x = screenSize.width - frameSize.width;
        if (x < BORDER_WIDTH_) x = BORDER_WIDTH_;

        // The vertical centre is a third of the way down, clamped the same way; the top clamp runs
        // last, so it wins on small screens.
        int y = screenSize.height / 3 - frameSize.height / 2;
        if (y + frameSize.height > screenSize.height) y = screenSize.height - frameSize.height;
        if (y < BORDER_HEIGHT_) y = BORDER_HEIGHT_;


        stdlog_.debug(new StringBuffer("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> Minimum devider location ").append(splitPane.getMinimumDividerLocation()).toString());

        queueView_.setLocation(x, y);

        // show main window
        queueView_.setVisible(true);
    }

    public QueueView getQueueView() {
        return queueView_;
    }

    public Queue getQueue() {
        return queue_;
    }

    /**
     * Swaps the queue and pushes it to all three views; a view's SQLException leaves queue_
     * already replaced.
     */
    public void setQueue(Queue q) throws SQLException {


        queue_ = q;

//      Update the views with these info
        queueView_.updateView(q);
        queueItemsView_.updateView(q);
        queuePropertiesView_.setObject(q);
    }

    public boolean toBeUpdated() {
        return queueView_.toBeUpdated();
    }

    /**
     * Remove all the OBs from the QueueItems object.
     */
    public void clearQueue() {
        queueItemsView_.removeAllOBs();
    }

    /**
     * Close the QueueViewManager without prompting the user to save the queue.
     * Part of the code dispose the queue view and try to delete from the ObjectManager
     * any core busines objects associated with this Queue.
     */
    public void closeQueueWithoutSaving() {

        // The index is -1 if this manager is no longer registered, and forgetQueue would then fail
        // in removeElementAt.
        int QNmgrIndex = OTViewManager.getOTViewMgr().getQueueViewManagers().indexOf(this);
        this.forgetQueue(QNmgrIndex);
    }

    /**
     * Dispose the queue view and try to delete from the ObjectManager any core busines objects
     * associated with this Queue.
     */

    private void forgetQueue(int QNmgrIndex) {
        // This manager is deregistered before disposal, so the index must still be current.
        OTViewManager.getOTViewMgr().getQueueViewManagers().removeElementAt(QNmgrIndex);
        getQueueView().disposeNoSave();
        ObjectManager.getObjectManager().forgetBusObj(Media.DBASE, getQueue().getId(), Queue.class);

    }

    /**
     * Cancel the changes made to the queue since the last put and sets it to its previous state.
     *
     * @return the reverted queue.
     */
    public Queue  reloadQueue() {

        // The modified flag is captured before any refresh, because refreshing changes the queue
        // state.
        int QNmgrIndex = OTViewManager.getOTViewMgr().getQueueViewManagers().indexOf(this);
        boolean toBeUpdate = this.toBeUpdated();

//      If the queue did not change or if it changed get it from the database anyway
//      Confirm changes for if the queue has changed
        if (QNmgrIndex != -1) {

//          Confirm is queue has changed
            if (toBeUpdate) {
                // Returns null when the user declines, and the queue is left untouched.
                if (JOptionPane.showConfirmDialog(null, new StringBuffer("Queue '").append(getQueue().getName()).append("' was modified. \nAll changes will be lost.").append(" Are you sure?").toString(), "Revert", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return null;
                }
            } else {
//              Memorize the size of the queue
                oldQueueSize_ = queue_.getSize();

//              Set the update flag to false
                queue_.setUpdate(false);
            }
        }

//     Re-retrieve the unchanged or changed queue from the DB
        try {
            // Reloads queue_ in place from the database; the rest of the method relies on that
            // same object being updated.
            ObjectManager.getObjectManager().refreshBusObj(Media.DBASE, queue_.getId(), Queue.class);
            // inform the user that the DB changed
            // reset the update flag
            if (!toBeUpdate && (oldQueueSize_ != queue_.getSize())) {
                JOptionPane.showMessageDialog(null, new StringBuffer("Queue '").append(getQueue().getName()).append("' was modified by another user.\n\n").append("The queue will be reverted with those modifications.").toString(), "Warning", JOptionPane.WARNING_MESSAGE);
            } else if (!toBeUpdate) {
                queue_.setUpdate(false);
                return null;
            }
            setQueue(queue_);
            queue_.fireNameEvent();
            oldQueueSize_ = queue_.getSize();
            // Sets the size to its own value, probably to notify size observers.
            queue_.setSize(oldQueueSize_);
            queue_.setUpdate(false);
        } catch (ObjectNotFoundException e1) {
            JOptionPane.showMessageDialog(null, "An error occured while loading the Queue", "I/O Error", JOptionPane.WARNING_MESSAGE);
            e1.printStackTrace();
        } catch (ObjectIOException e2) {
            JOptionPane.showMessageDialog(null, "An error occured while loading the Queue", "I/O Error", JOptionPane.WARNING_MESSAGE);
            e2.printStackTrace();
        } catch (SQLException e3) {
            JOptionPane.showMessageDialog(null, "An error occured while loading the Queue", "I/O Error", JOptionPane.WARNING_MESSAGE);
            e3.printStackTrace();
        }
        return queue_;
    }

    /**
     * Set the views with the data in the queue. If we cannot set the queue, then we cannot continues.
     * Other views that observe the queue will be reconfigured and a message box will be displayed
     * with the stderr if any.
     *
     * @param orig_q   queue to recover
     * @param saved_q  queue to save
     * @param failure  exception thrown
     */
    private void unsetQueue(Queue orig_q, Queue saved_q, Exception failure) {

//      Get the instance of the reference manager and the object manager
        OTViewManager.getOTViewMgr();
        ObjectManager objMgr = ObjectManager.getObjectManager();

//        Update the views with the new queue which is being considered as the original queue as it is not yet stored
        try {
            setQueue(orig_q);
            objMgr.forgetBusObj(Media.DBASE, saved_q.getId(), Queue.class);
            JOptionPane.showMessageDialog(null, new StringBuffer("The following error occured while  saving the Queue: \n ").append(failure.getMessage()).toString(), "Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(failure);
        } catch (SQLException e2) {
            JOptionPane.showMessageDialog(null, "You are into an inconsistent state please close  immediatly the application", "Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(failure);
        }
    }

    /**
     * We cannot recover and we'll message the user accordingly and save the error to the log file
     *
     * @param failure Exception thrown during setQueue
     */
    private void unsetQueue(Exception failure) {

        JOptionPane.showMessageDialog(null, "You are into an inconsistent state please close  immediatly the application", "Error", JOptionPane.ERROR_MESSAGE);
        stdlog_.error(failure);
    }

    /**
     * Returns false when the user cancels or the save fails. Otherwise the manager is deregistered and
     * disposed.
     */
    public boolean closeQueue() {
//      Locate the queue in vector
        int QNmgrIndex = OTViewManager.getOTViewMgr().getQueueViewManagers().indexOf(this);

//      If the queue did not change or if it changed and was not saved, then remove it and dispose of it
//      Confirm changes for if the queue has changed and close the queue if confirmed

        if (QNmgrIndex != -1) {

//          Confirm is queue has changed
            if (toBeUpdated()) {
                int ret = JOptionPane.showConfirmDialog(null, new StringBuffer("Queue ").append(getQueue().getName()).append(" was modified,\nDo you want to save the changes before closing?").toString(), "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);

                ObjectManager objMgr = ObjectManager.getObjectManager();

//              Try to save before closing
                if (ret == JOptionPane.YES_OPTION) try {
// We need to put the queue into the object manager first.
                    objMgr.putBusObj(queue_);
// Update the queue flag to false
                    queue_.setUpdate(false);
//                  Set the isNew flag to false
                    queue_.setIsNew(false);
                    queueItemsView_.setOrderDirtyFlag(false);
                    forgetQueue(QNmgrIndex);
                } catch (ObjectNotFoundException ex) {
                    JOptionPane.showMessageDialog(null, new StringBuffer("The following error occured while  saving the Queue: \n ").append(ex.getMessage()).toString(), "Error", JOptionPane.ERROR_MESSAGE);
                    stdlog_.error(ex);
                    return false;
                } catch (ObjectIOException ex) {
                    JOptionPane.showMessageDialog(null, new StringBuffer("The following error occured while  saving the Queue: \n ").append(ex.getMessage()).toString(), "Error", JOptionPane.ERROR_MESSAGE);
                    stdlog_.error(ex);
                    return false;
                }
                if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
                    return false;

                if (ret == JOptionPane.NO_OPTION) {
                    try {
                        // Discards unsaved edits by reloading from the database before forgetting,
                        // so other holders of the object do not see abandoned changes. A reload
                        // failure is ignored and the close goes ahead.
                        objMgr.refreshBusObj(Media.DBASE, getQueue().getId(), Queue.class);
                        queue_.fireNameEvent();
                        queue_.setSize(queue_.getSize());

                    } catch (ObjectNotFoundException ex1) {
                    } catch (ObjectIOException ex1) {
                    }

                    forgetQueue(QNmgrIndex);
                }
            } else forgetQueue(QNmgrIndex);
        }

        return true;
    }


    /**
     * constant for the border
     */
    private static final int BORDER_WIDTH_ = 30;
    private static final int BORDER_HEIGHT_ = 30;
    JSplitPane splitPane2;
    JSplitPane splitPane;
}
