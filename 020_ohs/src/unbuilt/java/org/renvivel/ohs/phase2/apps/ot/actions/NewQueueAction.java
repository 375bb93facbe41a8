package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;

/**
 * The Action that will be invoked in the New Queue button.
 * It creates and registers a new object of the displayed class and shows it.
 */
public class NewQueueAction extends ActionSuperclass {

    private static final long serialVersionUID = 1L;

    OTMainView otMainView_;

    /**
     * The Action that will be invoked in the New Queue button
     * 
     * @param otMainView
     *            The OTMainView that contains the action
     * @param name
     *            The name of the action which will be shown in the actions bar
     */
    public NewQueueAction(OTMainView otMainView, String name) {
        super(otMainView, name);
        this.otMainView_ = otMainView;
    }

    /**
     * Implementation of the action.
     * 
     * @param ev
     *            an <code>ActionEvent</code> object
     */
    @Override
    public void actionPerformedImpl(ActionEvent ev) {
        // The new object takes the class currently displayed, so this action can create more than
        // queues.
        Class<? extends StorableObject> c = otMainView_.getDisplayedObjectClass();
        try {
            Persistence objMgr = Persistence.getInstance();
            BusinessObject busObj = objMgr.createAndRegister(
                    Media.DBASE, objMgr.getRoot(Media.DBASE), c);
            OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
            // Marked as new before it is shown so that the view handles it as unsaved.
            busObj.setIsNew(true);
            otViewMgr.showObject(busObj, c);
        } catch (ObjectIOException e) {
            JOptionPane.showMessageDialog(otMainView_,
                    "An error occured while registering the queue", "Error",
                    JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }
}
