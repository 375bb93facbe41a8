/*
 * Adds one baseline to a CycleConfiguration. The inherited getNewElem dialog is given the current
 * baselines. If it returns a value, that value is appended after the existing entries and the
 * longer array is stored back with setBaselines.
 */
package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * This class will pop up a window to add a new Baseline.
 *
 */
public class AddBaselineAction extends ModCycleConfigPropAction {
    
    /**
     * Constructor
     */
    public AddBaselineAction(CycleToolDbWin myFrame, DbbView view, String mainText,
            String sideText) {
        super(myFrame, view, mainText, sideText);
        
    }
    
    protected void modifyAction(CycleConfiguration config) {
        String[] current = config.getBaselines();
        String newBaseline = getNewElem(current, new JList(), "Baseline");
        
        // A null answer from the dialog leaves the configuration unchanged.
        if (newBaseline != null) {
            String[] aCurrent = { newBaseline };
            
            config.setBaselines(TextUtils.concatenateStringArrays(current, aCurrent));
        }
    }
}
