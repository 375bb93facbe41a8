package org.renvivel.dfs.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A simple JComboBox subclass which maintains a list of previously used
 * values in the model. Also, it is ensured that no duplicate entries exist
 * and that the list maintains a maximum size.
 * 
 * <p>It is useful to use this component in parts of the user interface which
 * are used to display and modify configuration parameters. Users will
 * appreciate a "recall-list" of recent settings for a certain parameter.
 * 
 * <p>The RecallingComboBox also allows to change the capacity of the model
 * at runtime. It is also possible to change the ComboBoxModel of an existing
 * instance at runtime, e.g. to force a reload of the stored data from
 * some persistency mechanisms. In the latter case, the component is updated
 * to display the stored values after the ComboBoxModel is changed.
 */
public class RecallingComboBox extends JComboBox {

    public RecallingComboBox() {

        super();

        // Editable, so that users can type new values that become part of the history.
        setEditable(true);
        setModel(new RecallingComboBoxModel());
    }

    public RecallingComboBox(final boolean sorted, final int maxCapacity) {

        super();

        this.setEditable(true);

        RecallingComboBoxModel mdl = new RecallingComboBoxModel(sorted);
        mdl.setMaxCapacity(maxCapacity);

        this.setModel(mdl);
    }

    public RecallingComboBox(final RecallingComboBoxModel mdl) {

        super();

        setEditable(true);
        setModel(mdl);
    }

    public void setModel(final ComboBoxModel aModel) {

        // in case of model replacement, make sure that the old one
        // is not registered as an "ActionListener".
        if ((getModel() != null) && (getModel()instanceof RecallingComboBoxModel)) {

            RecallingComboBoxModel mdl = (RecallingComboBoxModel)getModel();
            this.removeActionListener(mdl);
            if (mdl instanceof SharedListComboBoxModel) {
                ((SharedListComboBoxModel)mdl).detach();
            }
        }

        // The parent is set before the new model is registered, so the new model only hears
        // actions made after the swap.
        super.setModel(aModel);

        if ((aModel != null) && (aModel instanceof RecallingComboBoxModel)) {

            RecallingComboBoxModel mdl = (RecallingComboBoxModel)aModel;

            // The model listens to this box's own actions to record each selection in its history.
            this.addActionListener(mdl);
        }
    }

    public String getText() {

        Object val = getSelectedItem();

        // An empty selection is reported as "", never null.
        return (val == null ? "" : val.toString());
    }

    public void setText(final String val) {

        setSelectedItem(val);
    }

    public void removeNotify() {
        // Detach a shared list model, otherwise it stays registered
        // as a listener of the shared list.
        if (getModel() != null) {
            if (getModel() instanceof SharedListComboBoxModel) {
                ((SharedListComboBoxModel)getModel()).detach();
            }
        }
        super.removeNotify();
    }
}
