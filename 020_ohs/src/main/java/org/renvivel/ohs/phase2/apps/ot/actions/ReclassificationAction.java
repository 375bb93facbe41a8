/*
 * On each action, reads the OB with findObsBlockLight through the phase-2 service of the queue
 * manager's OB controller, gives it to a new reclassification panel and calls askForData on it. If
 * the read fails, an error is announced with the frame as parent instead.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReclassificationPanel;

/**
 * Opens the reclassification dialog of one OB (popup menus of the OT's OB views): the OB is read
 * through the phase-2 service and handed to a {@link ReclassificationPanel}.
 */
public class ReclassificationAction extends ActionSuperclass {

    private static final long serialVersionUID = 1L;

    private final Integer obId;

    private final JFrame frame;

    public ReclassificationAction(String name, Integer obId, JFrame frame) {
        // The frame is also kept in a field, as the parent of the error message.
        super(frame, name);
        this.obId = obId;
        this.frame = frame;
    }

    public void actionPerformedImpl(ActionEvent ev) {
        try {
            ObsBlock ob = QueueManager.getObController().getPhase2Service().findObsBlockLight(obId);
            ReclassificationPanel panel = new ReclassificationPanel();
            panel.setOb(ob);
            panel.askForData();
        } catch (ServiceException e) {
            // Only ServiceException is caught here, and the message names the OB id.
            ErrorMessages.announceError(frame, "Cannot read OB " + obId, e);
        }
    }
}
