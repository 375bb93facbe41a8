package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * This class will pop up a window to add a new InterferometricInstruments 
 *
 */
public class AddInterfInstrumentAction extends ModCycleConfigPropAction{

    /**
     * Constructor
     * @param myFrame
     * @param view
     * @param mainText
     * @param sideText
     */
    public AddInterfInstrumentAction(CycleToolDbWin myFrame, DbbView view, String mainText, String sideText) {
        super(myFrame, view, mainText, sideText);

    }




    /**
     * This method will concatenate the new interferometric instruments to the old ones.
     * @param config (CycleConfiguration)
     */
    protected void modifyAction(CycleConfiguration config) {
        String[] current = config.getInterferometricInstr();
        // getNewElem receives the current interferometric instruments; a null result leaves the
        // configuration unchanged.
        String newInterfInstr = getNewElem(current, new JList(), "Interferometric Instrument");
        
        if (newInterfInstr != null) {
            String[] aCurrent = { newInterfInstr };
            
            // Appends the new interferometric instrument after the existing ones and writes the
            // combined array back to the configuration.
            config.setInterferometricInstr(TextUtils.concatenateStringArrays(current, aCurrent));
        }
    }

}
