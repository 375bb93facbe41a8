/*
 * Lays out an OB's identity for the report dialog as label pairs: id (or first id plus a count of
 * selected OBs), name, run code and status, followed by a grade combo. Callers fill and select
 * grades through setGradeEntries and setSelectedGrade, and read back the grade code through
 * getSelectedGrade. Every action on the combo is forwarded to the listeners registered with
 * addGradeChangeListener.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class ObPropertyPanel extends JPanel {

  
	private static final long serialVersionUID = 1L;
	private static final String LBL_OB_NAME = "lblOBName";
	private static final String LBL_OB_NAME_VALUE = "lblOBNameValue";
	private static final String LBL_OB_ID = "lblOBId";
	private static final String LBL_OB_ID_VALUE = "lblOBIdValue";
	private static final String LBL_OB_STATUS = "lblOBStatus";
	private static final String LBL_OB_STATUS_VALUE = "lblOBStatusValue";
	private static final String LBL_RUN_ID = "lblRunId";
	private static final String LBL_RUN_ID_VALUE = "lblRunIdValue";
	private static final String COMBO_GRADES = "comboPossibleGrades";

    private JComboBox gradeBox;
    
	

	private ArrayList<PropertyChangeListener> gradeChangeListener = new ArrayList<>();
    
    /**
     * Leaves the panel empty with no combo. init must run before the grade setters are used; until
     * then getSelectedGrade returns null.
     */
    public ObPropertyPanel(){}
	
	public ObPropertyPanel(Integer[] obIdList, ObsBlock firstOb, String runCode) {
		init(obIdList,firstOb,runCode);
	}
	
   
    

    /**
     * Needs at least one id, as the first is read without a check. With ids {101, 102, 103} the id
     * label reads "101...[Selected 3 OBs]", while name and status come from firstOb only. Ten
     * components fill five rows of the six-by-two grid, leaving one row for the two propagate
     * widgets that askForData adds.
     */
    public void init(Integer[] obIdList, ObsBlock firstOb, String runCode) {
		StringBuffer obIdLabel = new StringBuffer(); 
	    Integer obId = obIdList[0];
		obIdLabel.append(obId);
		if (obIdList.length > 1) {
			obIdLabel.append("...[Selected "+obIdList.length+" OBs]");
		}
    	setBorder(BorderFactory.createTitledBorder("OB property"));
        setLayout(new GridLayout(6, 2, 2, 2));
    	JLabel obIdL;
        JLabel obIdV;
        obIdL = new JLabel("Ob id:");
        obIdL.setName(LBL_OB_ID);
        obIdV = new JLabel(obIdLabel.toString());
        obIdV.setName(LBL_OB_ID_VALUE);

        add(obIdL);
        add(obIdV);

        JLabel obNameL = new JLabel("Ob name:");
        obNameL.setName(LBL_OB_NAME);

        JLabel obNameV = new JLabel(firstOb.getItemName());
        obNameV.setName(LBL_OB_NAME_VALUE);
        add(obNameL);
        add(obNameV);

        JLabel obRunL = new JLabel("Run id:");
        obRunL.setName(LBL_RUN_ID);
        
        JLabel obRunV = new JLabel(runCode);
        obRunV.setName(LBL_RUN_ID_VALUE);
        add(obRunL);
        add(obRunV);


        JLabel obStatusL = new JLabel("Ob status:");
        obStatusL.setName(LBL_OB_STATUS);
        JLabel obStatusV = new JLabel(firstOb.getStatus().toString());
        obStatusV.setName(LBL_OB_STATUS_VALUE);
        add(obStatusL);
        add(obStatusV);
       
        gradeBox = new JComboBox();
        gradeBox.setName(COMBO_GRADES);
        gradeBox.addActionListener(new GradeComboActionListener());
        
        JLabel obGradeL = new JLabel("Grade:");
        add(obGradeL);
        
        
        add(gradeBox);
    }
    
    
	public void addGradeChangeListener(PropertyChangeListener listener) {
		gradeChangeListener.add(listener);
    }
    
    protected class GradeComboActionListener implements ActionListener {
    	
		public GradeComboActionListener() {
		}

		/**
		 * Listeners receive a null event, so they must not read it. Each combo action, including a
		 * programmatic selection, reaches all of them in registration order.
		 */
		public void actionPerformed(ActionEvent ae) {
			for(PropertyChangeListener gradeChange: gradeChangeListener){
				gradeChange.propertyChange(null);				
			}
	    }
	}
    
    /**
     * A new DefaultComboBoxModel selects the first entry of a non-empty array.
     */
    public void setGradeEntries(String[] qcGradeValuesDesc) {
		gradeBox.setModel(new DefaultComboBoxModel(qcGradeValuesDesc));
		
	}

	/**
	 * A description not among the current entries leaves the selection unchanged, since a
	 * non-editable combo only selects listed items.
	 */
	public void setSelectedGrade(String gradeDesc) {
		gradeBox.setSelectedItem(gradeDesc);
		
	}

	public void setEnableGrade(boolean enable) {
		gradeBox.setEnabled(enable);
		
	}

	public JComboBox getGradeBox() {
		return gradeBox;
	}

	/**
	 * Converts the selected description back to a grade code. Returns null when there is no combo
	 * or no selection.
	 */
	public String getSelectedGrade() {
    	String grade = null;
    	if (gradeBox != null && gradeBox.getSelectedItem() != null) {
    		grade = OBStatus.convertGradeDescToGrade((String) gradeBox.getSelectedItem());
    	}
    	return grade;
    }
    
    
}
