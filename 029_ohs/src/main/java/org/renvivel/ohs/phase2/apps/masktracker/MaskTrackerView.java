package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;

/**
 * Main window for MaskTracker, showing MaskQueue objects in place of the base view's object class.
 */
public class MaskTrackerView extends OTMainView {
    /**
     * The constructor.
     */
    public MaskTrackerView() {
        //-- Set my displayed title.
        String title = "Masktracker V." + OHSApplication.getVersion() +
            " User=" + Config.getCfg().getUserName() + " Server=" +
            AppConfig.getAppConfig().getDbServer();

        setTitle(title);

        // The view manager has to be registered before this view is attached to it.
        MTViewManager.setInstance(MTViewManager.getInstance());
        MTViewManager.getOTViewMgr().setOTMainView(this);
        System.out.println("Afer constructing base class");
    }

    /**
     * Method buildTabPanes
     *
     */
    protected void buildTabPanes() {
                //-- Setup the queue tool bar.
        tablePanel_ = new JPanel(new BorderLayout());
        // The first tab holds the all-queues table with its toolbar underneath.
        final JScrollPane sp = new JScrollPane(queueTable_);
        tablePanel_.add(sp, BorderLayout.CENTER);
        tablePanel_.add(queueToolBar,BorderLayout.SOUTH);
        tabPane_.addTab("All Queues", tablePanel_);


                //-- Setup the open queue tool bar and tabpane.
        final JScrollPane sp2 = new JScrollPane(openQueueTable_);
        // tablePanel_ is reassigned here, so afterwards the field refers only to the open-queues
        // panel.
        tablePanel_=new JPanel(new BorderLayout());
        tablePanel_.add(sp2, BorderLayout.CENTER);
        tablePanel_.add(openQueueToolBar,BorderLayout.SOUTH);
        tabPane_.add("Open Queues", tablePanel_);
    }

    /**
     * Method getDisplayedObjectClass. Overides the OTMainView getDisplayedObjectClass
     * to display MaskQueue objects, which are MT objects only.
     *
     * @return the MaskQueue class
     *
     * @see org.renvivel.ohs.phase2.apps.ot.gui.OTMainView#getDisplayedObjectClass()
     */
    public Class getDisplayedObjectClass() {
        return org.renvivel.ohs.dfs.MaskQueue.class;
    }

    /**
     * Method createObjectListeners.
     * Purpose: Overide the createObjectListeners in OTMainView in order to be
     * able to react on new MaskQueue objects created in storage
     * @see org.renvivel.ohs.phase2.apps.ot.gui.OTMainView#createObjectListeners()
     */
    public void createObjectListeners() {
        // Replaces the base listener so that MaskQueue additions are noticed.
        listener_ = new MaskQueueObjectListener();
    }

 /*
                --------------------------------------------------------------------------
                INNER LISTENER CLASSES
                --------------------------------------------------------------------------
    */

    /**
     * Listens for added storable objects of class MaskQueue
     */
    protected class MaskQueueObjectListener extends OTMainView.QueueObjectListener {
        public MaskQueueObjectListener() {
            super();
        }

        /**
         * Method objectAdded.
         * Purpose: MT has its own ObjectClass (MaskQueue), so added MaskQueue
         * objects are reported to the object table here.
         * @see org.renvivel.ohs.persistence.ObjectListener#objectAdded(ObjectEvent)
         */
        public void objectAdded(ObjectEvent event) {
            // Null events and events for classes other than MaskQueue are ignored.
            if ((event == null) ||
                    (!event.getObjectClass()
                               .equals(org.renvivel.ohs.dfs.MaskQueue.class))) {
                return;
            }
            // The cast relies on MaskQueue objects being Queue instances.
            final Queue q = (Queue)event.getStorableObject();

            final Summary summary = new Summary();
            // The property keys match the MaskQueue column method names "QueueId", "Name" and
            // "Size".
            summary.setPropertyValue("QueueId", new Long(q.getId()));
            summary.setPropertyValue("Name", q.getName());
            summary.setPropertyValue("Size", new Integer(q.getSize()));
            summary.setObjectClass(org.renvivel.ohs.dfs.MaskQueue.class);
            // The value 1 is passed through to fireObjectTableEvent as given.
            MaskTrackerView.this.fireObjectTableEvent(summary, 1);
        }
    }
}
