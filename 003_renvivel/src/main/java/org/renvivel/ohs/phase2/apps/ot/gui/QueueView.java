package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * A Queue Detailed view has three panels:
 * <li> queue properties view is the panel at the top.
 * <li> queue items view is below it.
 * <li> observation block tree view is at the bottom.
 * @see QueuePropertiesView
 * @see QueueItemsBView
 * @see OBTreeView
 */
public class QueueView
        extends JFrame
        implements PropertyChangeListener, QueueContainer, ObjectSelector {
    public final static String cvsID_ = "$Id: QueueView.java,v 1.56.2.1 2007/01/11 14:09:53 jdoe Exp $";
    protected static Logger stdlog_ = Logger.getLogger(QueueView.class);
    protected static final String dirtyString = " ** ";
    /**
     * Status codes for which markStatus first removes the blocks from every queue.
     */
    public static final String[] notQueueableStatus = {"D", "-"};
    /**
     * Set by close(); while true, createImage returns null.
     */
    private boolean m_noRepaint = false;
    private WindowAdapter wl = null;

    ActionSuperclass actionMenuDefault_;
    protected final String DEFAULT = "default";
    protected final String DEFAULT_REQUEST = "Save As Default";
    protected OBTreeView obTreeView_ = null;
    protected QueueItemsBView queueItemsView_ = null;
    protected Queue queue_ = null;
    protected QueuePropertiesView queuePropertiesView_ = null;
    protected CommentDialog commentDialog_ = new CommentDialog();
    protected static final int BORDER_WIDTH_ = 30;
    protected static final int BORDER_HEIGHT_ = 30;
    protected QueueViewMenuItems menuItems;

    /**
     * The title set here is replaced in initQueueView by one that also shows the telescope.
     */
    public QueueView(Queue newQueue) {
        super("Queue View: " + newQueue.getName());
        initQueueView(newQueue);
        setName("Queue View " + newQueue.getName());
    }

    /**
     * A queue view on the items and properties views given, whose window the caller lays out (the
     * older OT's QueueViewManager).
     */
    public QueueView(Queue newQueue, QueueItemsBView queueItemsView, QueuePropertiesView queuePropertiesView) {
        super("Queue View: " + newQueue.getName());
        newQueue(newQueue);
        setQueueItemsView(queueItemsView);
        setQueuePropertiesView(queuePropertiesView);
        setTitle("Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")");
    }

    protected void initQueueView(Queue newQueue) {
        // Order matters: queue_ must be set before the title is built, obTreeView_ must exist
        // before the items view that uses it, and createView needs the items view for the split
        // pane. The menus are built on the table created there.
        newQueue(newQueue);
        setQueuePropertiesView(new QueuePropertiesView(newQueue));
        obTreeView_ = new OBTreeView();
        queueItemsView_ = QueueItemsBView.createNormalQueue(newQueue, obTreeView_);
        buildMenu();
        createView();
        menuItems = new QueueViewMenuItems(this, getQueueItemsView().getView(),
                getQueueItemsView().getView().getJTable(), getQueueItemsView());
        menuItems.buildCompleteMainMenu();
        menuItems.buildMenu(queueItemsView_.getView().getJTable());
        queueItemsView_.getDbbView().sqlStartAction(null);
        setTitle("Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")");

        if (actionMenuDefault_ != null) {
            // If there is a default set up, apply it directly through actionPerformedImpl.
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));
        }
        // Closing the window does nothing by itself; the listener calls closeQueue, so choosing
        // Cancel in its save dialog keeps the frame open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        wl = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeQueue();
            }
        };
        addWindowListener(wl);
    }

    /**
     * The menu items of a view that builds its own file menu (MaskTracker's queue view).
     */
    protected JMenu fileMenu;
    protected JMenuItem reloadQueueMenuItem, closeQueueMenuItem, saveQueueMenuItem, saveAsQueueMenuItem;

    /**
     * Runs before the window is made: a subclass sets up its own items views here (MaskTracker's
     * queue view, its three browsers). The OT's menus are built after the window, by
     * QueueViewMenuItems on the items view then current.
     */
    protected void buildMenu() {
    }

    public QueueItemsBView getQueueItemsBView() {
        return getQueueItemsView();
    }

    public void reinitOBsMenu() {
        menuItems.reinitOBsMenu();
    }

    public void reinitReportsMenu(OTDbbView view) {
        menuItems.reinitReportsMenu(view);
    }

    protected void newQueue(Queue newQueue) {
        // Each call registers this view on the queue, so whoever replaces queue_ must first remove
        // the listener from the old queue, as updateView does.
        queue_ = newQueue;
        queue_.addPropertyChangeListener(this);
    }

    /**
     * No-argument constructor used to enable inheritance.
     */

    public QueueView() {
        ;
    }

    protected void setQueuePropertiesView(QueuePropertiesView view) {
        queuePropertiesView_ = view;
    }

    /**
     * Remove the listeners and removes the reference from the OTViewManager vector.
     */
    protected void forgetQueue(int index) {
        // index must be this view's position in the view manager's list. The view is unregistered
        // and disposed first, then the queue is dropped from the object manager so the next open
        // reads it from the database again.
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        otMgr.getQueueViews().removeElementAt(index);
        disposeNoSave();

        ObjectManager objMgr = ObjectManager.getObjectManager();
        Class c = Config.getCfg().getClassFromQueueId(queue_.getId());
        objMgr.forgetBusObj(Media.DBASE, getQueue().getId(), c);
    }

    protected void createView() {
        System.out.println("Creating Queue View");

        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                getQueueItemsView().getOuterPanel(),
                obTreeView_);

        content.add(getTitlePanel(), BorderLayout.NORTH);
        content.add(splitPane, BorderLayout.CENTER);

        getContentPane().add(content, BorderLayout.CENTER);
        stdlog_.debug("!!!!!!!!!!!!!! >>>>>>>>>>>>> Preferred Size = " + queuePropertiesView_.getMinimumSize());

        // We will set the width of the frame to 2/3 of the screen width, and the height of
        // the window to 7/8 of the screen height.

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        queuePropertiesView_.setMinimumSize(new Dimension(0,10));

        // Integer division happens before multiplying: on a 1920x1200 screen the frame is 1280 by
        // 1050 and the divider sits at 1050 / 4 * 2 = 524.
        int frame_width = (screen.width / 3) * 2;
        int frame_height = (screen.height / 8) * 7;
        Dimension window = new Dimension(frame_width, frame_height);

        splitPane.setDividerLocation(frame_height / 4 * 2);

        setSize(window);

        // Set the location of the window to be between the top and the buttom (1/3) of the screen
        // and between the center and the right of the screen.

        int x = ((5 * screen.width / 7) - (window.width / 2));

        if ((x + window.width) > screen.width) {
            x = screen.width - window.width;
        }

        if (x < BORDER_WIDTH_) {
            x = BORDER_WIDTH_;
        }

        // The same clamping applies vertically around one third of the height: for 1200 high, 400
        // - 525 = -125, raised to BORDER_HEIGHT_ = 30.
        int y = ((screen.height / 3) - (window.height / 2));

        if ((y + window.height) > screen.height) {
            y = screen.height - window.height;
        }

        if (y < BORDER_HEIGHT_) {
            y = BORDER_HEIGHT_;
        }

        stdlog_.debug("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> Minimum devider location "
                + splitPane.getMinimumDividerLocation());


        setLocation(x, y);

        // The frame becomes visible here, during construction.
        setVisible(true);
    }

    protected JPanel getTitlePanel() {
        return getQueuePropertiesView();
    }


    /**
     * Appends all the blocks in selectedOBIDs to the queue.
     */
    public void appendOB(long[] selectedOBIDs) {
        if (getQueueItemsView().appendOBs(selectedOBIDs)) {
        }
    }


    public void updateView(Queue newQueue) {
        // The old queue is detached before the new one is attached, so its events no longer change
        // this title.
        if (queue_ != null) queue_.removePropertyChangeListener(this);

        newQueue(newQueue);

        queuePropertiesView_.setObject(newQueue);

        getQueueItemsView().setQueue(queue_);

        setTitle("Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")");
    }

    public QueuePropertiesView getQueuePropertiesView() {
        return queuePropertiesView_;
    }


    /**
     * Returns the queue being displayed.
     *
     * @return the displayed queue
     */
    public Queue getQueue() {
        return queue_;
    }


    /**
     * Returns the parent frame of this queue view.
     */
    public JFrame getParentFrame() {
        return this;
    }


    /**
     * Switches off repainting to prevent updating operations
     * on closing current frame
     */
    public void close() {
        // The flag is set before the offscreen buffer is requested, so no new images are created
        // while the frame is being disposed.
        m_noRepaint = true;
        Dimension d = getSize();
        RepaintManager.currentManager(this).getOffscreenBuffer(this,
                d.width, d.height);
    }


    /**
     * Switch off repainting if we are in process of disposal
     *
     * @return null if m_noRepaint is true
     */
    public Image createImage(int _width, int _height) {
        if (m_noRepaint) return null;

        return super.createImage(_width, _height);
    }


    /**
     * Disposes the view without saving the queue.
     */


    public void disposeNoSave() {
        getQueueItemsView().makeComponentsAavailableForGC();
        // The listener is removed before disposing, so later changes to the queue do not reach
        // updateTitle on a disposed frame.
        queue_.removePropertyChangeListener(this);
        close();
        super.dispose();
    }

    public void propertyChange(PropertyChangeEvent ev) {
        updateTitle();
    }

    public void updateTitle() {
        // The title is rebuilt from the current name and telescope whenever the queue is dirty or
        // the " ** " marker must be removed; a clean title without the marker is left as it is.
        String title = getTitle();
        boolean dirty = toBeUpdated();

        if ((dirty) && (!title.endsWith(dirtyString))) {
            title = "Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title + dirtyString);
        } else if ((!dirty) && (title.endsWith(dirtyString))) {
            title = "Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title);
        } else if ((dirty) && (title.endsWith(dirtyString))) {
            title = "Queue view: " + queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title + dirtyString);
        }
    }


    /**
     * Returns whether the queue has unsaved changes.
     */
    public boolean toBeUpdated() {
        if (queue_.isUpdate())	{
            return true;
        }
        return false;
    }

    /**
     * Returns the list of open Queue ids (all open queues)
     * In this case just the one the queue view is handling
     */
    public long[] getSelectedOpenQueueIds() {
        // Always exactly one id, that of the displayed queue.
        long[] ids = new long[1];
        ids[0] = queue_.getId();

        return ids;
    }

    public void finalize() throws Throwable {
        System.out.println("FINALIZE - - ot.gui.QueueView - - FINALIZE");
        super.finalize();
    }

    public void setQueue(Queue newQueue) throws SQLException {
        queue_ = newQueue;

        getQueueItemsView().updateView(newQueue);
        getQueuePropertiesView().setObject(newQueue);
    }

    /**
     * Removes the items of the Finding Charts menu.
     */
    public void reinitFCPrintMenu() {
        MenuUtils.removeMenuItems(MenuUtils.getMenu(this, "Finding Charts"));
    }


    /**
     * Creates an action which sets up the config values from a tree.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode menu, String menuName) {
        GTreeNode colWidgets = menu.getChild("cols");
        GTreeNode rowWidgets = menu.getChild("rows");
        GTreeNode sortWidgets = menu.getChild("sort");

        ConfigValuesAction action = new ConfigValuesAction(this, menuName,
                colWidgets, rowWidgets,
                sortWidgets);

        return action;
    }


    public static boolean isNotQueueableStatus(int idx) {
        // idx is turned into a status code and checked against notQueueableStatus.
        String status = CalibrationBlock.getStatusCode(idx);
        return isNotQueueableStatus(status);
    }

    public static boolean isNotQueueableStatus(String label) {
        // label must not be null.
        for (int i = 0; i < notQueueableStatus.length; i++)
            if (label.equals(notQueueableStatus[i])) return true;

        return false;
    }

    /**
     * Cause the queue to be updated from all available GUI fields
     */
    public void updateQueue() {
        getQueuePropertiesView().updateQueue();
    }


    /**
     * This method is used to mark the OB or OBs selected with the status received.
     */
    public static void markStatus(long[] OBIDs, int i) throws ObjectNotFoundException, ObjectIOException {
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // Mark the status is the same as to
        // 1) Update in memory CalibrationBlock in memory.
        // 2) Update the status in the dbase.
        boolean obDequeueRequired = isNotQueueableStatus(i);
        // Blocks leaving the queues are removed from open views and the database before their
        // status is written. Afterwards only blocks already in the object manager registry get the
        // new status in memory; others are not loaded.
        if (obDequeueRequired) deleteQueuesReference(OBIDs);
        QueueManager.updateOBs(OBIDs, CalibrationBlock.getStatusCode(i), null, null);

        for (int j = 0; j < OBIDs.length; j++) {
            if (objMgr.isInRegistry(OBIDs[j])) {
                // The registry id is unique; the class lookup needs it converted to a table id
                // first.
                Class c = Config.getCfg().getClassFromId(Config.getCfg().uniqueToTableId(OBIDs[j]));
                CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, OBIDs[j], c);
                cb.setStatus(CalibrationBlock.getStatusCode(i));
            }
        }
    }

    public static void markReadmeStatus(ObservingRun obsRun, int index) throws ObjectIOException, ObjectNotFoundException, IOException {
        // index selects an entry of Readme.statusValues_. The readme is loaded onto the run and
        // the status stored, then every open queue view is told by the run's table id.
        String status = Readme.statusValues_.get(index);
        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
        // populate the readme field
        Readme readme = persistence.populateReadmeFile(Media.DBASE, obsRun);
        obsRun.setReadme(readme);
        // Update readme status in persistance
        persistence.setReadmeFileStatus(Media.DBASE, status, obsRun.getId());

        Vector queueViews = OTViewManager.getOTViewMgr().getQueueViews();

        // Update the readme status
        for (int i = 0; i < queueViews.size(); i++) {
            QueueView view = (QueueView) queueViews.elementAt(i);
            QueueItemsBView bView = view.getQueueItemsView();
            bView.refreshReadmeStatus(Config.getCfg().uniqueToTableId(obsRun.getId()), status);
        }
    }

    public static void deleteQueuesReference(long[] selectedOBsId) throws ObjectIOException {
        // removed the OB entries from all the entries to all the queues
        Vector queueViewMgrVector = OTViewManager.getOTViewMgr().getQueueViews();
        // Open views are cleaned first, then the database call removes the blocks from every
        // queue, open or not.
        for (int i = 0;i < queueViewMgrVector.size(); i++)	{
            QueueView mgr = (QueueView)queueViewMgrVector.elementAt(i);
            // remove the entry from the view, and remember the dirty flag
            Queue queue = mgr.getQueue();
            boolean update = queue.isUpdate();
            mgr.getQueueItemsView().removeOBs(selectedOBsId);
            // restor the dirty flag to prevent unnecessary chnage signals
            queue.setUpdateAndFire(update);
        }
        QueueManager.removeOBsFromAllQueues(selectedOBsId);

    }

    /**
     * This class is an action which sets up the preferences from a GTree node.
     */
    public class ConfigValuesAction extends ActionSuperclass {
        /**
         * The nodes holding the configuration to be used.
         */
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;


        /**
         * Creates the set up Action with the three items passed as arguments.
         *
         * @param repBrowserView the repBrowserView will handle the actionPerformed event.
         * @param name           name of menu to set up
         * @param colNames       the get node for the column information
         * @param rowNames       and the GTreeNode for the row information with the row information as subnodes
         * @param sortNames      and finally a GTreeNode holding the information for the sort.
         */
        public ConfigValuesAction(JFrame repBrowserView, String name, GTreeNode colNames,
                                  GTreeNode rowNames, GTreeNode sortNames) {
            super(repBrowserView, name);
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
        }

        /**
         * Sets the column and sort widgets from the stored nodes.
         */
        public final void actionPerformedImpl(ActionEvent ev) {
            // Sets the shared static panels of QueueItemsBView, so every queue view sees the
            // change.
            QueueItemsBView.colPanel_.setValueWidgets(colNames_);
            QueueItemsBView.sortPanel_.setValueWidgets(sortNames_);
        }
    }

    public BusinessObject getDisplayedObject() {
        return queue_;
    }



    /**
     * Closes the queue without saving any changes. And removes the reference from the OTViewManager vector.
     */
    public void closeQueueWithoutSaving() {
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        // Expects this view to be registered; otherwise indexOf returns -1 and forgetQueue fails
        // on the removal.
        int index = otMgr.getQueueViews().indexOf(this);
        forgetQueue(index);
    }


    /**
      * Reloads the queue from persistent store - losing any local modifications.
      * Note this operation involves the synchronization of this queue with the OBs
      * list in the DBaseBView
      */
    public Queue reloadQueue() {
        // Do nothing if the view has been removed from the otViewManager
        // query if such object has to be updated and if canceled stops execution to leave the view in update state

        OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
        // Returns null when the user keeps the changes or when a clean queue is unchanged after
        // refreshing; otherwise returns queue_, also after a load error.
        int index = otViewMgr.getQueueViews().indexOf(this);
        boolean reload = toBeUpdated();
        int oldQueueSize_ = 0;
        // If the view is not registered, no question is asked and the old size stays 0, so any
        // non-empty refreshed clean queue is reported as modified.
        if (index != -1) {
            if (reload) {
                String message = "Queue '" + getQueue().getName() + "' was modified. \n" +
                        "All changes will be lost." +
                        " Are you sure?";

                int n = JOptionPane.showConfirmDialog(
                        null,
                        message,
                        "Revert",
                        JOptionPane.YES_NO_OPTION);

                if (n != JOptionPane.YES_OPTION) {
                    return null;
                }
            } else	{	// Determine if  the number of blocks has changed
                // For a clean queue only the block count is compared after the refresh to detect
                // changes by another user.
                oldQueueSize_ = queue_.getSize();
                queue_.setUpdate(false);
            }
        }

        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();

            if (queue_ instanceof MaskQueue) {
                objMgr.refreshBusObj(Media.DBASE, queue_.getId(), MaskQueue.class);
            } else {
                objMgr.refreshBusObj(Media.DBASE, queue_.getId(), Queue.class);
            }
            if ((!reload) && (oldQueueSize_ != queue_.getSize()))	{
                String message = "Queue '" + getQueue().getName() + "' was modified by another user.\n\n" +
                        "The queue will be reverted with those modifications.";
                JOptionPane.showMessageDialog(
                        null,
                        message,
                        "Warning",
                        JOptionPane.WARNING_MESSAGE
                );
            }	else if (!reload)	{
                queue_.setUpdate(false);
                return null;
            }
            queue_.fireNameEvent();
            // Make sure that the size is consistent
            oldQueueSize_ = queue_.getSize();
            queue_.setSize(oldQueueSize_);
            queue_.setUpdate(false);
            // Pushes the refreshed queue into the items and properties views; its SQLException is
            // reported below.
            setQueue(queue_);
        }
        catch (ObjectNotFoundException ex) {
            JOptionPane.showMessageDialog(null,
                    "An error occured while loading the Queue",
                    "I/O Error",
                    JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
        catch (ObjectIOException ex) {
            JOptionPane.showMessageDialog(null,
                    "An error occured while loading the Queue",
                    "I/O Error",
                    JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
        catch (SQLException ex) {
            JOptionPane.showMessageDialog(null,
                    "An error occured while loading the Queue",
                    "I/O Error",
                    JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
        return queue_;
    }


    /**
     * Closes the queue, asking whether to save any changes made on the OB
     * Note this operation involves the synchronization of this queue with the OBs
     * list in the DBaseBView
     */
    public boolean closeQueue() {
        // Do nothing if the view has been removed from the otViewManager
        // query if such object has to be updated and if canceled stops execution to leave the view in update state

        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        // Returns false when the user cancels or the save fails; an unregistered view is left alone
        // and true is returned.
        int index = otMgr.getQueueViews().indexOf(this);

        // Update the queue from the GUI fields before checking for changes.
        updateQueue();

        if (index != -1) {
            if (toBeUpdated()) {
                String message = "Queue " + queue_.getName() + " was modified,\n" +
                        "Do you want to save the changes before closing?";
                int n = JOptionPane.showConfirmDialog(
                        null,
                        message,
                        "Save Changes",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                ObjectManager objMgr = ObjectManager.getObjectManager();
                if (n == JOptionPane.YES_OPTION) {
                    try {
                        // Write the queue to persistant store.
                        objMgr.putBusObj(queue_);
                        // The flags are cleared only after a successful write. If saving fails,
                        // the error is shown and the close is refused; the view stays open.
                        queue_.setUpdate(false);
                        queue_.setIsNew(false);
                        forgetQueue(index);
                    } catch (ObjectNotFoundException e) {
                        JOptionPane.showMessageDialog(this,
                                "An error occured while saving the Queue",
                                "I/O Error",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    } catch (ObjectIOException e1) {
                        JOptionPane.showMessageDialog(this,
                                "An error occured while saving the Queue",
                                "I/O Error",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                if (n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) {
                    return false;
                } else if (n == JOptionPane.NO_OPTION) {
                    forgetQueue(index);
                }
            } else {
                forgetQueue(index);
            }
        } else {
            return true;
        }
        return true;
    }

    protected void setQueueItemsView(QueueItemsBView queueItemsView) {
        queueItemsView_ = queueItemsView;
    }

    public QueueItemsBView getQueueItemsView() {
        return queueItemsView_;
    }

    public ActionSuperclass getActionMenuDefault() {
        return actionMenuDefault_;
    }

    public void setActionMenuDefault_(ActionSuperclass actionMenuDefault) {
        actionMenuDefault_ = actionMenuDefault;
    }

    public WindowAdapter getWl() {
        return wl;
    }

    public void setWl(WindowAdapter wl) {
        this.wl = wl;
    }
}
