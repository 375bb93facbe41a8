package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;

/**
 * Action that creates a new instance of the class of objects shown in the left
 * panel. The changes are <b>not</b> recorded in the database until the Save
 * button within the newly opened business object view is pressed.</p>
 * 
 *
 */
public class NewQueueAction extends ActionSuperclass {

    OTMainView otMainView_;

    /**
     * Default constructor
     * 
     * @param view
     *            The MainView from which the action is launched (and which
     *            serves as parent for modal dialogs).
     * @param name
     *            Name of the menu item.
     */
    public NewQueueAction(OTMainView view, String name) {

        super(view, name);
        this.otMainView_ = view;

    }

    /**
     * Creates a new instance of a business object.
     * 
     * @param ev
     */
    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        // The class of the new object is whatever type the main view is showing at that moment.
        Class c = otMainView_.getDisplayedObjectClass();

        try {
            Persistence objMgr = Persistence.getInstance();
            BusinessObject busObj = null;

            // The object is registered under the database root right away. It is marked as new so
            // that it is only stored when the user saves it from the view.
            busObj = objMgr.createAndRegister(
                        Media.DBASE, objMgr.getRoot(Media.DBASE), c);

            OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
            busObj.setIsNew(true);
            otViewMgr.showObject(busObj, c);

        } catch (ObjectIOException e) {

             // If registration fails, a warning is shown and no view is opened.
             JOptionPane.showMessageDialog(otMainView_,
             "An error occured while registering the queue", "Error",
             JOptionPane.WARNING_MESSAGE);
             e.printStackTrace();

        }

    }

}
