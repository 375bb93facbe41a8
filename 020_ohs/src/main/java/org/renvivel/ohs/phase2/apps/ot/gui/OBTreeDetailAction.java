/*
 * Action that, when fired, asks the controller given through setController to rebuild its OB tree
 * model for the stored obId, so setObId and setController are needed first. loadOB separately
 * fetches one ObsBlock through the injected Phase2Service.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class OBTreeDetailAction extends ActionSuperclass {

    private static final long serialVersionUID = 1L;

    public OBTreeDetailAction(JFrame frm, String name) {
        super(frm, name);
    }

    /**
     * This field is package-visible and stays null until setPhase2Service is called, and loadOB
     * depends on it.
     */
    Phase2Service phase2Service = null;

    public Phase2Service getPhase2Service() {
        return phase2Service;
    }

    public void setPhase2Service(Phase2Service phase2Service) {
        this.phase2Service = phase2Service;
    }

    private Integer obId;
    private ObservableViewSelectionListener contr;

    protected final static Logger LOG = Logger.getLogger(OBTreeDetailAction.class);

    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        try {
            // A ServiceException here is only logged, so the user sees no message. Other runtime
            // exceptions pass out of this method.
            contr.updateObTreeModel(obId);
        } catch (ServiceException e) {
            OBTreeDetailAction.LOG.error("cannot update sched container", e);
        }

    }


    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public void setController(ObservableViewSelectionListener controller) {
        contr = controller;
    }

    public ObsBlock loadOB(Integer obId) throws ServiceException {

        return phase2Service.findObsBlock(obId);
    }

}
