package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * This class will pop up a window to add a new Telescope.
 *
 */

public class AddTelescopeAction extends ModCycleConfigPropAction {
    public AddTelescopeAction(CycleToolDbWin myFrame, DbbView view, String mainText,
            String sideText) {
        super(myFrame, view, mainText, sideText);
        
    }



    /**
     * This method will add the new Telescope to the array
     * @param config (CycleConfiguration)
     */
    protected void modifyAction(CycleConfiguration config) {
        String[] current = config.getTelescopes();
        // getNewElem receives the current telescopes; a null result means nothing is added.
        String newTelescope = getNewElem(current, new JList(), "Telescope");
        
        if (newTelescope != null) {
            String[] aCurrent = { newTelescope };
            
            // Appends the new telescope at the end and stores the combined array in the
            // configuration.
            config.setTelescopes(TextUtils.concatenateStringArrays(current, aCurrent));
        }
    }

}
