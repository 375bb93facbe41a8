/*
 * Coordinates the operator tool's windows. One shared instance keeps a QueueViewManager for each
 * open queue in queueViewMgrVector and turns the main view's menu items into open, create, close,
 * save, rename, reload, clear, delete, dump and display actions. Queues are loaded and registered
 * through the ObjectManager, and each change to the list of open queues is pushed to otMainView
 * with updateView, so createView must run before any call that touches otMainView. A nested
 * PopupListener lets the repository browser append selected observation blocks to an open queue
 * picked from a popup menu.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

//--------------------------- class OTViewManager --------------------------------
public class OTViewManager implements ActionListener{

    private OTMainView otMainView;
    private RepositoryBrowserView repositoryBrowserView;
    private QueueChooserView queueChooserView;
    /**
     * Order matters: selected rows in otMainView are used directly as indices into this vector.
     */
    private Vector queueViewMgrVector = new Vector(); //Vector of QueueViewManager
    /**
     * Created when the class loads; the private constructor leaves getOTViewMgr as the only way to
     * reach it.
     */
    private static OTViewManager otViewMgr = new OTViewManager();

    //--------------------------- OTViewManager --------------------
    private OTViewManager(){
    }

    //--------------------------- getOTViewMgr --------------------
    public static OTViewManager getOTViewMgr() {
        return otViewMgr;
    }

    //--------------------------- getQueueViewManager --------------------
    public QueueViewManager getQueueViewManager(int id) {
        // Linear search by queue database id; returns null when no open queue has that id.
        for (int i=0; i<queueViewMgrVector.size(); i++) {
            QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(i);
            if (qvMgr.getQueue().getId()==id)
                return qvMgr;
        }
        return null;
    }

    //--------------------------- createView --------------------
    public void createView() {
        otMainView = new OTMainView();
    }

    //--------------------------- closeQueueView ---------------------
    public void closeQueueView(QueueViewManager qvMgr) {
        // A manager that is not in the vector (index -1) is ignored.
        int n = queueViewMgrVector.indexOf(qvMgr);
        if (n!=-1) {
            if (qvMgr.toBeUpdated()) {
                int opt =  JOptionPane.showConfirmDialog(null,
                    "Queue "+qvMgr.getQueue().getName()+" was modified, Do you want to save the changes before closing", "", JOptionPane.YES_NO_CANCEL_OPTION );
                // The view closes only if the save succeeds. When saveQueue returns false the view
                // stays open, and the quit loop in actionPerformed then stops.
                if ((opt==JOptionPane.YES_OPTION) && (qvMgr.saveQueue())) {
                    queueViewMgrVector.removeElementAt(n);
                    otMainView.updateView(queueViewMgrVector);
                    qvMgr.getQueueView().dispose();
                    // Each closing path does the same four steps in this order: remove the
                    // manager, refresh the main view, dispose the window, and forget the queue in
                    // the ObjectManager.
                    ObjectManager.getObjectManager().forgetBusObj(qvMgr.getQueue().getId());
                }
                if (opt==JOptionPane.CANCEL_OPTION) return;
                if (opt==JOptionPane.NO_OPTION) {
                    queueViewMgrVector.removeElementAt(n);
                    otMainView.updateView(queueViewMgrVector);
                    qvMgr.getQueueView().dispose();
                    ObjectManager.getObjectManager().forgetBusObj(qvMgr.getQueue().getId());
                    return;
                }
            }
            else {
                queueViewMgrVector.removeElementAt(n);
                otMainView.updateView(queueViewMgrVector);
                qvMgr.getQueueView().dispose();
                ObjectManager.getObjectManager().forgetBusObj(qvMgr.getQueue().getId());
            }
        }
    }

    //--------------------------- openRepositoryBrowser ---------------
    private void openRepositoryBrowser() {
        try {
            // Any failure while building the browser or attaching the listener is shown as a
            // warning dialog instead of being thrown.
            repositoryBrowserView = new RepositoryBrowserView();
            // The listener reads repositoryBrowserView when it is built, so it must be created
            // after the browser.
            PopupListener popupListener = new PopupListener(this);
            repositoryBrowserView.appendOBsButton.addMouseListener(popupListener);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "An error occured while opening the Repository Browser",
                "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    //--------------------------- openQueueChooser ---------------
    private void openQueueChooser() {
        try {
            queueChooserView = new QueueChooserView();
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, "Db Connection Error", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Cached Class for Queue, filled on first use by openQueueView.
     */
    static Class queueClass;
    //--------------------------- openQueueView --------------------
    public void openQueueView(int dbId) {
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // A queue already in the ObjectManager registry is not loaded a second time; the user gets
        // a warning instead.
        if (!objMgr.isInRegistry(dbId)) {
             try {
                 Queue q = (Queue) objMgr.getBusObj(Media.DBASE, dbId,
                     (queueClass!=null)?queueClass:(queueClass=loadClass("org.renvivel.ohs.dfs.Queue")));
                 q.setUpdate(false);
                 QueueViewManager qvMgr = new QueueViewManager(q);
                 queueViewMgrVector.addElement(qvMgr);
                 otMainView.updateView(queueViewMgrVector);
                 // The chooser is hidden only after the queue has loaded and been added; if
                 // loading fails, the chooser stays up.
                 queueChooserView.setVisible(false);
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(null, " An error occured while loading queue "+dbId+
                    ": "+e.getMessage(), "I/O Error", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }
        }
        else
            JOptionPane.showMessageDialog(null, "Queue "+dbId+" is already open",
                 "WARNING", JOptionPane.WARNING_MESSAGE);
    }

    //--------------------------- saveAsQueueView --------------------
    public void saveAsQueueView(QueueViewManager qvMgr) {
        Queue cq = qvMgr.getQueue();
        String input = JOptionPane.showInputDialog("Please enter a new queue name");
        // Cancelling the name dialog returns without changing anything.
        if (input==null) return;
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // The copy gets the new name and is swapped into the manager before saving, so saveQueue
        // writes the copy, not the original.
        Queue nq = cq.mycopy();
        nq.setName(input);
        qvMgr.setQueue(nq);
        if (qvMgr.saveQueue()) {
            otMainView.updateView(queueViewMgrVector);
            // On success the manager keeps the copy and the original's id is forgotten. On failure
            // the original is put back and the copy's id is forgotten instead.
            objMgr.forgetBusObj(cq.getId());
        }
        else {
            qvMgr.setQueue(cq);
            otMainView.updateView(queueViewMgrVector);
            objMgr.forgetBusObj(nq.getId());
        }

    }

    //--------------------------- newQueue --------------------
    public void newQueue() {
        try {
            Queue q = new Queue();
            ObjectManager objMgr = ObjectManager.getObjectManager();
            // Registers the empty queue under the DBASE root before a view exists for it. If
            // registration fails, a warning is shown and no view is added.
            objMgr.register(Media.DBASE,objMgr.getRoot(Media.DBASE), q);
            QueueViewManager qvMgr = new QueueViewManager(q);
            queueViewMgrVector.addElement(qvMgr);
            otMainView.updateView(queueViewMgrVector);
            QueueView qv = qvMgr.getQueueView();
            // Reload is disabled only for queues created here; queues opened through openQueueView
            // keep it enabled.
            qv.reloadQueueMenuItem.setEnabled(false);
        }
        catch (ObjectIOException e) {
            JOptionPane.showMessageDialog(null, "An error occured while registering the queue",
                "Error", JOptionPane.WARNING_MESSAGE);
        }
    }


    //--------------------------- displayQueueView -------------------------------
    private void displayQueueView() {
        // Each selected row picks the manager at the same index in queueViewMgrVector.
        int n[] = this.otMainView.getSelectedRows();
        for (int i=n.length-1; i>=0; i--) {
            QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
            qvMgr.getQueueView().setVisible(false);
            qvMgr.getQueueView().setVisible(true);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Every source is cast to JMenuItem, so this listener should be attached only to menu
        // items.
        JMenuItem menuItem = (JMenuItem) e.getSource();
        if (menuItem==otMainView.repositoryBrowserMenuItem) {
            openRepositoryBrowser();
            return;
        }
        if (menuItem==otMainView.openMenuItem) {
            openQueueChooser();
            return;
        }
        if (menuItem==otMainView.quitMenuItem) {
            // Closes every open queue, prompting for unsaved ones; a cancelled close stops the quit.
            for (int i=queueViewMgrVector.size()-1; i>=0; i--) {
                closeQueueView((QueueViewManager) queueViewMgrVector.elementAt(i));
                // Closing element i removes it and leaves the size equal to i. If the size is
                // still above i, the close was cancelled or its save failed, so the quit stops.
                // With three open queues, i=2 closes the last one and the size drops to 2, so the
                // loop goes on.
                if (queueViewMgrVector.size()>i) return;
            }
            System.exit(0);
            return;
        }
        if (menuItem==otMainView.viewMenuItem) {
            displayQueueView();
            return;
        }
        // ---------------------- Handling Queue menu...-----------------------------
        if (menuItem==otMainView.closeMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            // Runs backward so that each removal shifts only rows already handled; with rows
            // {1,3}, index 3 closes before index 1.
            for (int i=n.length-1; i>=0; i--) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                closeQueueView(qvMgr);
            }
            return;
        }
        if (menuItem==otMainView.reloadMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.reloadQueue();
            }
            return;
        }
        if (menuItem==otMainView.clearMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.clearQueue();
            }
            return;
        }
        if (menuItem==otMainView.saveMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.saveQueue();
            }
            return;
        }
        if (menuItem==otMainView.renameMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.renameQueue();
            }
            return;
        }

        if (menuItem==otMainView.deleteMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.deleteQueue();
            }
            return;
        }

        if (menuItem==otMainView.saveAsMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                // Save As runs only for managers whose updateQueueProperties returns true.
                if (qvMgr.updateQueueProperties())
                    saveAsQueueView(qvMgr);
            }
            return;
        }
        if (menuItem==otMainView.newMenuItem) {
            newQueue();
            return;
        }
        if (menuItem==otMainView.dumpMenuItem) {
            int n[] = this.otMainView.getSelectedRows();
            for (int i=0; i<n.length; i++) {
                QueueViewManager qvMgr = (QueueViewManager) queueViewMgrVector.elementAt(n[i]);
                qvMgr.dumpQueue();
            }
            return;
        }
    }

    /**
     * Cached Class for ObservationBlock, filled on first use by appendOB.
     */
    static Class observationBlockClass;
    //====================== Class PopupListener ===========================
    static class PopupListener extends MouseAdapter {
        private OTViewManager viewManager;
        private RepositoryBrowserView browserView;
        public void mousePressed(MouseEvent e) {
            if (e.getID()==MouseEvent.MOUSE_PRESSED) {
                // The menu is rebuilt on every press, so it lists the queues that are open at that
                // moment.
                createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        JPopupMenu popup;
        //--------------------------- createPopupMenu --------------------
        private void createPopupMenu() {
            popup = new JPopupMenu();
            for (int i=0; i<viewManager.queueViewMgrVector.size(); i++) {
                // Declared final so that the anonymous listener below can capture this particular
                // manager.
                final QueueViewManager mgr = (QueueViewManager) viewManager.queueViewMgrVector.elementAt(i);
                JMenuItem mi = new JMenuItem(mgr.getQueue().getName());
                popup.add(mi );
                // add an action listener to the menu item
                mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        appendOB(mgr);
                    }
                });
            }
        }

        //--------------------------- appendOB --------------------
        private void appendOB(QueueViewManager mgr) {
            // Reads the selection from the browser that was captured when this listener was built.
            long selOB[] = browserView.getSelectedOBsId();
            Vector vec = new Vector(); // Vector of QueueItem
            ObjectManager objMgr = ObjectManager.getObjectManager();
            for (int i=0; i<selOB.length; i++) {
                try {
                    // Blocks already in the queue are skipped with a warning, and a block that
                    // fails to load is reported; in both cases the loop goes on to the next id.
                    if (!mgr.getQueue().containsQI(selOB[i])) {
                        ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(Media.DBASE,
                           selOB[i], (observationBlockClass!=null)?observationBlockClass:
                                (observationBlockClass=loadClass("org.renvivel.ohs.dfs.ObservationBlock")));
                        vec.addElement(new QueueItem(ob,0,0));
                    }
                    else
                        JOptionPane.showMessageDialog(null, "OB "+selOB[i]+" already inserted into the Queue",
                            "WARNING", JOptionPane.WARNING_MESSAGE);
                }
                catch (ObjectIOException e) {
                     JOptionPane.showMessageDialog(null, "I/O Error while reading OB "+
                         Config.getCfg().uniqueToTableId(selOB[i]), "WARNING", JOptionPane.WARNING_MESSAGE);
                }
                catch (ObjectNotFoundException e) {
                     JOptionPane.showMessageDialog(null, "OB "+Config.getCfg().uniqueToTableId(selOB[i])+
                        "Not found in the DB", "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }
            // All collected items are appended in a single call after the loop; if no block
            // qualified, the vector is empty.
            mgr.getQueue().appendAll(vec);
        }

        //--------------------------- PopupListener --------------------
        PopupListener(OTViewManager viewMgr) {
            this.viewManager = viewMgr;
            // Captures repositoryBrowserView at construction, so a browser opened later is not
            // seen by this listener.
            this.browserView = viewMgr.repositoryBrowserView;
        }
    }//---------------------- End Class PopupListener -----------------------------

    //--------------------------- loadClass --------------------
    static Class loadClass(String cname) {
       Class c = null;
       try {
          c = Class.forName(cname);
       }
       catch (ClassNotFoundException e) {
          // Turns the checked ClassNotFoundException into an Error, so the cached class lookups
          // need no catch clause.
          throw new NoClassDefFoundError(e.getMessage());
       }
       return c;
    }
} // End Class OTViewManager
