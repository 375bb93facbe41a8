/*
 * Shows a labelled combo box of ranking algorithm names, fills it from OrangWidgetsData, checks
 * that one is selected and writes the chosen name into an OrangModel. The combo box stays empty
 * until initData runs, so no selection can exist before then. When isReady fails it records a
 * message in valString, and getValidationString returns that message.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class AlgorithmChooserPanel extends JPanel {

    private JLabel labelAlgorithm = new JLabel();
    private JComboBox comboBoxAlgorithm = new JComboBox();

    private String valString;


    public AlgorithmChooserPanel() {
    	super();
    	createPanel();
    }

    /**
     * Places the label and then the combo box using GridBag constraints from OrangGUICommon,
     * assigning new components to both fields, and returns this panel so it can be added directly.
     */
    public JPanel createPanel() {

	GridBagLayout layout = new GridBagLayout();
	setLayout(layout);

	// Selected algorithm

	labelAlgorithm = new JLabel();
	labelAlgorithm.setName("labelAlgorithm");
	labelAlgorithm.setText("Algorithm");
	GridBagConstraints gridBagConstraints =
	         OrangGUICommon.getGridBagConstraints(0, 1, 17, 1, 5, 0, 0);
        add(labelAlgorithm, gridBagConstraints);
	
	comboBoxAlgorithm = new JComboBox();
    	gridBagConstraints =
	         OrangGUICommon.getGridBagConstraints(1, 1, 17, 1, 5, 0, 0);
	comboBoxAlgorithm.setName("comboBoxAlgorithm");
        add(comboBoxAlgorithm, gridBagConstraints);

    	return this;
    }

    protected boolean isReady() {

	boolean result = true;

	// getSelectedIndex returns -1 when nothing is chosen, which is always the case while the list
	// is empty. Only this failure branch writes valString.
	if (comboBoxAlgorithm.getSelectedIndex() < 0) {
	    valString = "\nNo algorithm selected.";
	    result = false;
	}
        return result;
    }

    public JComboBox getComboBoxAlgorithm() {
        return comboBoxAlgorithm;
    }
    
    public void initData(OrangWidgetsData dataWidgets) {
 	// Starting from an empty array means a failed script call, after its error dialog, leaves the
 	// combo box cleared and empty rather than reaching the loop with no array.
 	String[] algoritmList = new String[0];

    	try {
	    algoritmList = dataWidgets.getAlgorithmList();
	}  catch (OrangScriptException e) {
	    MsgManager.errDialog(e);
	}
	
	// Clearing first lets initData be called again without duplicating entries.
	if (getComboBoxAlgorithm().getItemCount() > 0) {
	    getComboBoxAlgorithm().removeAllItems();
	}

	for (int i = 0; i < algoritmList.length; i++) {
	    getComboBoxAlgorithm().addItem(algoritmList[i]);
	}

    }

    public void updateModel(OrangModel model) {
    	// getSelectedItem returns null when nothing is chosen, and that null is passed to the
    	// model unchanged.
    	String algorithm = (String) comboBoxAlgorithm.getSelectedItem();
	model.setRankingAlgorithm(algorithm);
    }

    /**
     * The getValidationString method allows the user to obtain a more detailed
     * message about possible description validation problems.
     */
    public String getValidationString() {
        if (valString != null) {
            return valString;
        }
        return "";
    }
}
