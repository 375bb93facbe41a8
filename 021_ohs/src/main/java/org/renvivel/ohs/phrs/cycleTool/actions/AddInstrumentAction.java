package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * This class will pop up a window to add a new Instrument.
 *
 */

public class AddInstrumentAction extends ModCycleConfigPropAction{

    /**
     * Constructor
     * @param myFrame
     * @param view
     * @param mainText
     * @param sideText
     */
    public AddInstrumentAction(CycleToolDbWin myFrame, DbbView view, String mainText, String sideText) {
        super(myFrame, view, mainText, sideText);

    }



    /**
     * This method concatenates the array of instruments with the new field. 
     * @param config (CycleConfiguration)
     */
    protected void modifyAction(CycleConfiguration config) {
        String[] current = config.getInstruments();
        // getNewElem receives the current instruments; a null result means the user entered
        // nothing to add.
        String newInstrument = getNewElem(current, new JList(), "Instrument");
        
        if (newInstrument != null) {
            String[] aCurrent = { newInstrument };
            
            // Appends the new instrument after the current ones, keeping their order, and stores
            // the result back into the configuration.
            config.setInstruments(TextUtils.concatenateStringArrays(current, aCurrent));
        }
    }

}
