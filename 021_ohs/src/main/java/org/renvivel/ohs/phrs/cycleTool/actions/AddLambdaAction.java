package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * This class will pop up a window to add a new lambda.
 *
 */

public class AddLambdaAction extends ModCycleConfigPropAction{

    /**
     * Constructor
     * @param myFrame
     * @param view
     * @param mainText
     * @param sideText
     */
    public AddLambdaAction(CycleToolDbWin myFrame, DbbView view, String mainText, String sideText) {
        super(myFrame, view, mainText, sideText);

    }










    /**
     * This method will concatenate array of lambdas adding the new field
     * @param config (CycleConfiguration)
     */
    protected void modifyAction(CycleConfiguration config) {
        String[] current = config.getLambda();
        // getNewElem receives the current lambdas; a null result means no lambda was entered and
        // nothing changes.
        String newLambda = getNewElem(current, new JList(), "Lambda");
        
        if (newLambda != null) {
            String[] aCurrent = { newLambda };
            
            // Read from getLambda but written through setLambdas; the new lambda is appended after
            // the existing ones.
            config.setLambdas(TextUtils.concatenateStringArrays(current, aCurrent));
        }
    }

}
