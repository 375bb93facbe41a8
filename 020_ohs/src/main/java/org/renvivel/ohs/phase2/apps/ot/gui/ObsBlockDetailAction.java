/*
 * Swing action that, when fired, asks the registered ObservableViewSelectionListener to update its
 * sched tab for the stored observing block id. setController and setObId must be called before the
 * action fires, because actionPerformedImpl uses both fields as they stand.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;

public class ObsBlockDetailAction extends ActionSuperclass {

    public ObsBlockDetailAction(JFrame frm, String name) {
        super(frm, name);
    }

    private static final long serialVersionUID = 1L;

    Phase2Service phase2Service = null;

    /**
     * Stays null until setObId is called, and is passed unchanged to updateSchedTab.
     */
    private Integer obId;

    private ObservableViewSelectionListener contr;

    // Log4j logger
    protected static final Logger LOG = Logger.getLogger(ObsBlockDetailAction.class);

    public Phase2Service getPhase2Service() {
        return phase2Service;
    }

    public void setPhase2Service(Phase2Service phase2Service) {
        this.phase2Service = phase2Service;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {
        // A ServiceException is only logged, so a failed update leaves the tab unchanged and the
        // user gets no dialog.
        try {
            contr.updateSchedTab(obId);
        } catch (final ServiceException e) {
            LOG.error("cannot update sched container", e);
        }

    }

    public void setObId(Integer obId) {
        this.obId = obId;

    }

    public void setController(ObservableViewSelectionListener listener) {
        contr = listener;

    }
}
