package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

/**
 * Gives the execution time calculation access to the edited observing block and to the table
 * showing the result.
 */
public interface CalculateExecTimeInteractor extends Interactor {

    /**
     * Returns the currently edited observing block.
     * @return ObsBlockDocument
     */
    ObsBlockDocument getCurrentObsBlock();

    /**
     * Updates the display with the given execution time.
     */
    void updateDisplay(Integer minutes);

    /**
     * Triggers the parent interactor to stop editing a cell (if it was being
     * edited.)
     */
    void stopCellEditing();

    /**
     * Gets the column count
     * @return int
     */
    int getColumnCount();

    /**
     * Shows the error message to the user under the given window title.
     */
    void reportError(String windowTitle, String errorMessage);

}
