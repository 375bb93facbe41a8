package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * This is an extended version of a <code>JComboBox</code>.
 * This class manages the addition and removal of action listeners
 * which is useful when you manipulate the contents of the combo
 * box.
 */
public class JComboBoxExtended extends JComboBox {
    /**
     * Holds the listeners detached by disableActionListeners, and is null when none are held.
     */
    ActionListener[] listeners_ = null;
    /**
     * Create a combo box.
     */
    public JComboBoxExtended() {
        super();
    }
    /**
     * Create the combo box and populate with the items in the
     * specified list.
     * @param items <code>Object[]</code> list of items to add to box.
     */
    public JComboBoxExtended(Object[] items) {
        super(items);
    }
    /**
     * Create the combo box and populate with the items in the
     * specified list.
     * @param items <code>Vector</code> list of items to add to box.
     */
    public JComboBoxExtended(Vector items) {
        super(items);
    }
    /**
     * Create the combo box and populate with the items in the
     * specified list.
     * @param model <code>ComboBoxModel</code> model for the combobox.
     */
    public JComboBoxExtended(ComboBoxModel model) {
        super(model);
    }
    /**
     * Sets the list of items in the combo box.
     * @param objList <code>Object[]</code>.
     */
    public void setItems(Object[] objList){
        // Item changes can fire action events, so listeners are detached while the items are
        // replaced and reattached afterwards.
        disableActionListeners();
        removeAllItems();
        if(objList != null){
            for(int i=0; i<objList.length; i++){
                addItem(objList[i]);
            }
        }
        enableActionListeners();
    }
    /**
     * Test for inclusion of an object.
     * @param obj <code>Object</code>.
     * @return <code>boolean</code> true if the <code>Object</code>
     * is in the box.
     */
    public boolean contains(Object obj){
        int numItems = getItemCount();
        boolean result = false;
        Object currObj;
        for(int i=0; i<numItems; i++){
            currObj = getItemAt(i);
            // Matches by the stored item's equals, so a null item in the box throws.
            if(currObj.equals(obj)){
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Remove any action listeners from this combo component.
     */
    public void disableActionListeners(){
        // A second call before enableActionListeners finds no listeners and overwrites the saved
        // ones, which are then lost. Calls must be paired.
        listeners_ = getActionListeners();
        for(int i=0; i<listeners_.length; i++){
            removeActionListener(listeners_[i]);
        }
    }
    /**
     * Adds previously defined action listeners to this combo component.
     */
    public void enableActionListeners(){
        // Does nothing if no disable call is pending.
        if(listeners_ != null){
            for(int i=0; i<listeners_.length; i++){
                addActionListener(listeners_[i]);
            }
            // Cleared so a repeated call cannot add the same listeners twice.
            listeners_ = null;
        }
    }

}
