/*
 * Opens the main window's Phase 1 targets viewer, but only after authentication succeeds.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class Phase1TargetsViewerAction extends ActionSuperclass
{
    private static Category stdlog_ = Category.getInstance(Phase1TargetsViewerAction.class);
    private MainWindow mainWdw_;
    
    public Phase1TargetsViewerAction(MainWindow mainWdw)
    {
        super(mainWdw, "View Phase1 Targets");
        mainWdw_ = mainWdw;
    }
    
    public void actionPerformedImpl(ActionEvent e)
    {
        // If authentication is not confirmed, the action returns at once and opens nothing.
        if (!ensureAuthenticated()) return;
        
        try {
            Window targetViewer = mainWdw_.getPhase1TargetsViewer();
            // The window is packed to its preferred size before it is shown.
            targetViewer.pack();
            targetViewer.show();
        } catch(ObjectIOException e1) {
            // An ObjectIOException while getting the viewer is only logged, so the user sees no
            // dialog.
            stdlog_.error(e1);
            return;
        }        
    }
}
