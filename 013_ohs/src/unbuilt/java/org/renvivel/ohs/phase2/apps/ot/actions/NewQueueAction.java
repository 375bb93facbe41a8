/*
 * Creates a business object of whatever class the main view is displaying, registered under the
 * database root through the Persistence singleton. The object is flagged as new and opened through
 * OTViewManager. If registration throws ObjectIOException, the user gets a warning and nothing is
 * shown.
 */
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

public class NewQueueAction extends ActionSuperclass 
{
    OTMainView otMainView_;
    
    public NewQueueAction(OTMainView view, String name)
    {
        super(view, name);
        otMainView_ = view;
    }

    public void actionPerformedImpl(ActionEvent ev)
    {
        Class c = otMainView_.getDisplayedObjectClass();
        try {
            Persistence objMgr = Persistence.getInstance();
            BusinessObject busObj = objMgr.createAndRegister(Media.DBASE, objMgr.getRoot(Media.DBASE), c);
            OTViewManager otViewMgr = OTViewManager.getOTViewMgr();

            // Flagged before showObject, so the view receives it already marked as new.
            busObj.setIsNew(true);
            otViewMgr.showObject(busObj, c);
        } catch (ObjectIOException e)
        {
            JOptionPane.showMessageDialog(otMainView_, "An error occured while registering the queue", "Error", JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }
}
