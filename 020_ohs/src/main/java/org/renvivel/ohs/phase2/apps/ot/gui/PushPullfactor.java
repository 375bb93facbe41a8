/*
 * Swing action that sets one push/pull factor on a group of SchedRep records, given either
 * SchedRep ids or OB ids. When triggered it shows a dialog with a combo of factors, preselected
 * from the first record's current value. On confirm it gathers the distinct SchedReps, saves the
 * new factor on each through the observing run service, writes one audit line per record and then
 * fires a query-started action on the DbbView. Any exception is shown in an error dialog.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public final class PushPullfactor extends AbstractAction {

    static Logger LOG = Logger.getLogger(PushPullfactor.class);

    /**
     * Factors run from -100 to 100 in steps of 10; the combo shows -100 unless setDefaultValue
     * finds a matching current value.
     */
    Integer[] pushPullList= {-100, -90, -80, -70, -60, -50, -40, -30, -20, -10, 0, 10,
                             20, 30, 40, 50, 60, 70, 80, 90, 100};
    private Integer[] obIds;
    private Integer[] schedRepIds = null;
    private DbbView dbbView;

    private static final long serialVersionUID = 1L;

    /**
     * Exactly one of schedRepIds and obIds is set, chosen by isSchedRep, and the other stays null;
     * the null check on schedRepIds is how later methods tell the two modes apart.
     */
    public PushPullfactor(String name, Integer[] intArray, boolean isSchedRep, DbbView view) {
        super(name);
        dbbView = view;

        if (isSchedRep)
            schedRepIds = intArray;
        else
            obIds = intArray;
    }

    private void updatePushPull() throws ServiceException, ObjectIOException {
        // pop-up window

        String[] readmeLabels = { "Run Push/Pull Factor: "};
        JComboBox pushPullValue = new JComboBox<>(pushPullList);
        pushPullValue.setName("Push/Pull Factor");
        pushPullValue.setToolTipText("Correction to the Observability Class. " +
                                     "Negative values INCREASE priority, " +
                                     "positive values DECREASE priority.");

        setDefaultValue(pushPullValue);

        Component[] readmePanels = { pushPullValue};

        SimpleInputDialog pushPullDialog = new SimpleInputDialog(null, "Push/Pull...", " \n", readmeLabels, readmePanels);

        pushPullDialog.setVisible(true);

        // 0 is the dialog's confirm choice
        if (pushPullDialog.getUserChoice() == 0) {
            Map<Integer, SchedRep> schedRepMap = null;

            // Both branches return a map keyed by SchedRep id, so each SchedRep is updated once
            // however many OBs point to it.
            if (schedRepIds != null)
                schedRepMap = retrieveSchedRepFromIds();
            else
                schedRepMap = retrieveSchedRepfromObs();

            Integer pushPull = (Integer) pushPullValue.getSelectedItem();

            updatePushPulltoSchedRepList(pushPull, schedRepMap);
            // Fired only after every update in the loop has been saved; an exception during the
            // loop skips it.
            dbbView.fireDbbQueryStartedAction();
        }
    }

    /**
    * default value for push pull
    * Look for first ob and take the value
    */
    private void setDefaultValue(JComboBox pushPullValue) throws ServiceException {
        SchedRep firstSchedRep = null;

        if ((schedRepIds != null) && (schedRepIds.length > 0)) {
            firstSchedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(
                    schedRepIds[0]);
        } else if ((obIds  != null) && (obIds.length > 0)) {
            ObsBlock obLight = QueueManager.getObController().loadOBLight(obIds[0]);
            firstSchedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(
                    obLight.getSchedRepId());
        }

        // setSelectedItem on a non-editable JComboBox keeps the current selection when the value
        // is not in the list, so a stored factor of 15 leaves -100 selected. Only the first id is
        // examined, so a selection with mixed factors shows the first record's value.
        if (firstSchedRep != null)
            pushPullValue.setSelectedItem(firstSchedRep.getPushPullFactor());
    }

    private Map<Integer, SchedRep> retrieveSchedRepFromIds() throws ServiceException {
        Map<Integer, SchedRep> schedRepList = new HashMap<Integer, SchedRep>();

        // Duplicate ids in the array hit the map, so each distinct id is looked up only once.
        for (Integer schedRepId: schedRepIds) {
            SchedRep schedRep = schedRepList.get(schedRepId);

            if (schedRep == null) {
                schedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(
                        schedRepId);
                schedRepList.put(schedRepId, schedRep);
            }
        }

        return schedRepList;
    }

    private void updatePushPulltoSchedRepList(Integer pushPull, Map<Integer, SchedRep> schedRepList) throws ServiceException {
        // HashMap iteration order is unspecified, so records are updated and audited in no fixed
        // order; a failure partway through leaves the earlier records already saved.
        for (Integer schedRepId : schedRepList.keySet()) {
            SchedRep schedRep = schedRepList.get(schedRepId);

            StringBuffer message = new StringBuffer();
            message.append("Program ");
            message.append(schedRep.getProgid());
            message.append(". P/P factor from '");
            // The old factor is appended before setPushPullFactor replaces it, which is why the
            // message is built in two halves around the update.
            message.append(schedRep.getPushPullFactor());
            schedRep.setPushPullFactor(pushPull);
            QueueManager.getObController().getObservingRunService().updatePushPullFactor(schedRep);
            message.append("'  to  '" + pushPull + "'");

            QueueManager.getAudit().logPushPull(message.toString());
        }

    }

    private Map<Integer, SchedRep> retrieveSchedRepfromObs() throws ServiceException {
        Map<Integer, SchedRep> schedRepList = new HashMap<Integer, SchedRep>();
        List<ObsBlock> obLightList = QueueManager.getObController().loadObLightList(obIds);

        // Example: OBs 5, 6 and 7, where 5 and 7 share SchedRep 2 and 6 has SchedRep 4, produce a
        // two-entry map, two service lookups and later two updates.
        for (ObsBlock obsBlock: obLightList) {
            SchedRep schedRep = schedRepList.get(obsBlock.getSchedRepId());

            if (schedRep == null) {
                // load schedrep
                schedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(
                        obsBlock.getSchedRepId());
                schedRepList.put(obsBlock.getSchedRepId(), schedRep);
            }
        }

        return schedRepList;
    }

    /**
     * Shows the push/pull dialog and applies the chosen factor
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        LOG.debug("-> run");

        // Catching Exception also catches runtime failures, so a failed lookup or save appears in
        // an error dialog instead of escaping the event handler.
        try {
            updatePushPull();
        } catch (Exception e) {
            ErrorMessages.announceError(null, "", e);
        }

        LOG.debug("<- run");
    }
}
