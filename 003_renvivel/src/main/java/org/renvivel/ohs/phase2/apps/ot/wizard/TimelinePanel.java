package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.ohs.phase2.orang.OrangModel;

/**
 * Encapsulates UI and methods for choosing the timeline algorithm.
 */
public class TimelinePanel extends JPanel {
	/** GUI elements */
	private JLabel labelAlgorithm = new JLabel();
	/**
	 * Raw type, so getSelectedItem needs a String cast.
	 */
	private JComboBox cbTimelineAlgorithm = new JComboBox<String>();
	
	/**
	 * Null until isReady first fails.
	 */
	private String valString;
	
	/**
	 * Constructor 
	 */
	public TimelinePanel() {
		createPanel();
	}

	/**
	 * Builds panel into screen.
	 * 
	 * @return this panel
	 */
	public JPanel createPanel()  {
		
		GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
		
        labelAlgorithm.setName("labelAlgorithm"); 
        labelAlgorithm.setText("Algorithm");
        GridBagConstraints gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 1,
                GridBagConstraints.WEST, 1, 5, 0, 0);
        add(labelAlgorithm, gridBagConstraints);

        cbTimelineAlgorithm.setName("cbTimelineAlgorithm");
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 1,
                GridBagConstraints.WEST, 1, 5, 0, 0);		
        add(cbTimelineAlgorithm, gridBagConstraints);

		return this;
	}
	

	/** init content of combo */
	public void initData() {
		// Only one entry; the first item added becomes the selection, so an algorithm is chosen
		// from the start.
		String[] algoritmList = { 
				"Early-greedy" };
		for (int i = 0; i < algoritmList.length; i++) {
			getCbTimelineAlgorithm().addItem(algoritmList[i]);
		}
	}

	/**
	 * @return Returns the cbTimelineAlgorithm.
	 */
	public JComboBox getCbTimelineAlgorithm() {
		return cbTimelineAlgorithm;
	}
	
	/**
	 * @param model model receiving the selected timeline algorithm
	 */
	public void updateModel(OrangModel model)
	{
	    // Null when nothing is selected, and that null is passed to the model.
	    String algorithm = (String)cbTimelineAlgorithm.getSelectedItem();
	    model.setTimelineAlgorithm(algorithm);
	}

    protected boolean isReady() {
        // check timeline algorithm
        if (cbTimelineAlgorithm.getSelectedIndex() < 0) {
            // The message starts with a newline. It stays set even after a later check passes.
            valString = "\nNo algorithm selected.";
            return false;
        }
        return true;
    }

    /** returns gui element validation string */
    public String getValidationString() {
    	// Returns an empty string, never null, when isReady has never failed.
    	if (valString != null) {
    		return valString;
    	} else {
    		return "";
    	}
    }

}
