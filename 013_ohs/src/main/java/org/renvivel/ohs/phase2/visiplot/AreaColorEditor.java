/*
 * Gives the visibility plot its own AreaColorEditor name. The constructor accepts this package's
 * ChartColorItem and passes all four arguments unchanged to the OT editor, adding no behaviour.
 */
package org.renvivel.ohs.phase2.visiplot;

import javax.swing.JFrame;

/**
 * The dialog that edits the area colour of a chart of the visibility plot: the OT's
 * {@link org.renvivel.ohs.phase2.apps.ot.gui.AreaColorEditor}.
 */
public class AreaColorEditor extends org.renvivel.ohs.phase2.apps.ot.gui.AreaColorEditor {

    /**
     * @param item the chart color item to edit
     * @param parentFrame the parent frame
     * @param modal the modality flag
     * @param title the title of the dialog
     */
    public AreaColorEditor(ChartColorItem item, JFrame parentFrame, boolean modal, String title) {
        super(item, parentFrame, modal, title);
    }
}
