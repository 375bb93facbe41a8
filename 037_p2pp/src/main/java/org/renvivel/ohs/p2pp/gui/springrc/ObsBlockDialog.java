/*
 * Builds a dialog with a single tab holding a target form for the given observation block's target
 * package. The form's edits are committed back each time its "itemName" value changes.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.springrc.TabbedButtonApplicationDialog;

public class ObsBlockDialog extends TabbedButtonApplicationDialog implements PropertyChangeListener {
    private TargetForm targetForm;

    public ObsBlockDialog(ObsBlock ob) {
        init(ob);
    }

    public void init(ObsBlock ob) {
        // The form edits the block's target package, so committed values land in that object.
        targetForm = new TargetForm(ob.getTargetPackage());
        JPanel []tabs = new JPanel[] {(JPanel)targetForm.createFormControl()};
        super.init(tabs, null);
        // Registered after super.init so the listener is attached to the form whose control is
        // already placed in the tab.
        targetForm.addFormValueChangeListener("itemName", this);
    }


    /**
     * Fires on every "itemName" change and commits the whole form, not only that field.
     */
    public void propertyChange(PropertyChangeEvent evt){
        targetForm.commit();

    }

}
