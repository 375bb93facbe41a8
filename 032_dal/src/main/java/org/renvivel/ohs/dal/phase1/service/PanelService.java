/*
 * Declares lookup, creation, update and removal of review panels, which are found by id, by cycle,
 * panel name and sub-panel number, or by category within a cycle.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;

public interface PanelService {
    String PANEL_SERVICE = "panelService";

    OpcPanel findPanelById(Integer panelId) throws ServiceException;

    void savePanel(OpcPanel panel) throws ServiceException;


    void updatePanel(OpcPanel panel) throws ServiceException;

    OpcPanel findPanelByCycleIdPanelSubPanel(Integer cycleId, String panel, Integer subPanel) throws ServiceException;

    List<OpcPanel> findPanelByCycle(Cycle selectedCycle) throws ServiceException;

    /**
     * The category is a single char and is paired with a cycle.
     */
    List<OpcPanel> findAllPanelsByCategory(char category, Cycle cycle) throws ServiceException;

    void removePanel(OpcPanel panel) throws ServiceException;
}
