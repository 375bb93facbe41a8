/*
 * Lets the user choose which OBs to consider: all of one telescope's today queues, all of one
 * instrument's today queues, or an explicit set of queues. The user also gives a UT start time, a
 * duration in hours and a step interval in minutes. The constructor builds the widgets with create
 * and wires the Now button and start-time completion with initialize, and the owning page then
 * calls initData to fill the lists. isReady validates the fields and leaves messages in valString
 * for getValidationString. updateModel reads every widget into an OrangModel, converting the
 * start-time text to dates and the step to an int.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.OHSButtonGroup;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

/**
 * This class implements the panel used to select the group of OBs in one or
 * more queues from which UTs/OBs proposals are built.
 */
public class OBSelectPanel extends JPanel {
	
    private static final long serialVersionUID = 1L;
    
    private JComboBox comboBoxInstrument = new JComboBox();
    private JComboBox comboBoxTelescope = new JComboBox();

    private OrangWidgetsData dataWidgets = null;

    private JComboBox durationComboBox = new JComboBox();
    private JLabel durationLabel = new JLabel();
    private JList listBoxQueues = new JList();
    private JButton nowButton = new JButton();

    /**
     * Holds the three mode radio buttons; isReady uses its getSelection to tell whether any mode
     * is chosen.
     */
    private OHSButtonGroup obSelectionGroup = new OHSButtonGroup("obSelectionGroup");

    private JRadioButton radioButtonInstrument = new JRadioButton();
    private JRadioButton radioButtonQueues = new JRadioButton();
    private JRadioButton radioButtonTelescope = new JRadioButton();

    private JLabel startTimeLabel = new JLabel();
    private JTextField startTimeTextField = new JTextField();

    private JComboBox stepComboBox = new JComboBox();
    private JLabel stepIntervalLabel = new JLabel();
    
    /**
     * Validation messages from the most recent isReady call; null until isReady first runs.
     */
    private String valString;

	/**
	 * Both create and initialize run here, but initData is left to the caller, so the lists and
	 * combo boxes stay empty until it is called.
	 */
	public OBSelectPanel(final OrangWidgetsData dataWidgets) {
		super();
		this.dataWidgets = dataWidgets ;
		create() ;
		initialize() ;
	}
	
    /**
     * Adds each label, radio button and input in GridBag cells from OrangGUICommon and hooks each
     * radio button to a handler that moves focus to its matching input. It returns this panel so
     * the page can add it.
     */
    public JPanel create() {
		this.setName("jPanel");
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		radioButtonTelescope.setActionCommand("Telescope today queues");
		radioButtonTelescope.setName("radioButtonTelescope");
		radioButtonTelescope.setText("Telescope today queues");
		radioButtonTelescope.setToolTipText("Select all today queues from a telescope");
		radioButtonTelescope.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				radioButtonTelescopeActionPerformed(evt);
			}
		});
		obSelectionGroup.add(radioButtonTelescope);
		GridBagConstraints gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 1, 17, 1, 5, 0, 0);
		add(radioButtonTelescope, gridBagConstraints);
		
		comboBoxTelescope.setName("comboBoxTelescope");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 1, 17, 1, 5, 0, 0);
		add(comboBoxTelescope, gridBagConstraints);
	
		radioButtonInstrument.setActionCommand("Instrument today queues");
		radioButtonInstrument.setName("radioButtonInstrument");
		radioButtonInstrument.setText("Instrument today queues");
		radioButtonInstrument.setToolTipText("Select all today queues from an instrument");
		radioButtonInstrument.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				radioButtonInstrumentActionPerformed(evt);
			}
		});
		obSelectionGroup.add(radioButtonInstrument);
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 2, 17, 1, 5, 0, 0);
		add(radioButtonInstrument, gridBagConstraints);
		
		comboBoxInstrument.setName("comboBoxInstrument");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 2, 17, 1, 5, 0, 0);
		add(comboBoxInstrument, gridBagConstraints);
	
		radioButtonQueues.setActionCommand("Queues");
		radioButtonQueues.setName("radioButtonQueues");
		radioButtonQueues.setText("Queues");
		radioButtonQueues.setToolTipText("Select one ore more queues");
		radioButtonQueues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				radioButtonQueuesActionPerformed(evt);
			}
		});
		obSelectionGroup.add(radioButtonQueues);
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 3, 18, 1, 5, 0, 0);
		add(radioButtonQueues, gridBagConstraints);
		
		listBoxQueues.setName("listBoxQueues");
		// Five visible rows set the preferred height of the list inside its scroll pane.
		listBoxQueues.setVisibleRowCount(5);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(listBoxQueues);
		scrollPane.setVerticalScrollBarPolicy(20);
		scrollPane.setHorizontalScrollBarPolicy(30);
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 3, 17, 1, 5, 0, 0);
		add(scrollPane, gridBagConstraints);
	
		startTimeLabel.setName("startTimeLabel");
		startTimeLabel.setText("UT Start Time:");
		startTimeLabel.setToolTipText("UT time.");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 4, 17, 1, 5, 0, 0);
		add(startTimeLabel, gridBagConstraints);
	
		startTimeTextField.setName("startTimeTextField");
		nowButton.setActionCommand("Now");
		nowButton.setName("nowButton");
		nowButton.setText("Now");
		// The text field and the Now button share a nested panel so together they occupy one grid
		// cell.
		JPanel startTimePanel = new JPanel();
		startTimePanel.add(startTimeTextField);
		startTimePanel.add(nowButton);
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 4, 17, 1, 5, 0, 0);
		add(startTimePanel, gridBagConstraints);
	
		durationLabel.setName("durationLabel");
		durationLabel.setText("Duration(hours):");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 5, 17, 1, 5, 0, 0);
		add(durationLabel, gridBagConstraints);
	
		durationComboBox.setName("durationComboBox");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 5, 17, 1, 5, 0, 0);
		add(durationComboBox, gridBagConstraints);
	
		stepIntervalLabel.setName("stepIntervalLabel");
		stepIntervalLabel.setText("Step  interval(minutes):");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 6, 17, 1, 5, 0, 0);
		add(stepIntervalLabel, gridBagConstraints);

		stepComboBox.setName("stepComboBox");
		gridBagConstraints = OrangGUICommon.getGridBagConstraints(1, 6, 17, 1, 5, 0, 0);
		add(stepComboBox, gridBagConstraints);
		
		// Set the default to Queues
		getRadioButtonQueues().setSelected(true);
		
		return this ;	
    }

	/**
	 * setAction replaces the button's behaviour and also takes its text from the action name.
	 * Clicking the button writes the start date from OrangWidgetsData into the start-time field.
	 */
	protected void initialize() {
		getNowButton().setAction(new AbstractAction("Now") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				OBSelectPanel.this.getStartTimeTextField().setText(dataWidgets.getStartISODate());
			}
		});
	
		startTimeTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
	
			// When focus leaves the field, Convert completes the typed text into a full ISO date
			// string. If the text cannot be parsed, the ParseException branch returns and the text
			// stays as typed.
			public void focusLost(FocusEvent e) {
				String currentISODate = startTimeTextField.getText();
				try {
					String newDate = Convert.completeISODateString(currentISODate);
					startTimeTextField.setText(newDate);
				} catch (ParseException e1) {
					return;
				}
			}
		});
   
   	}

	/**
	 * The initData method reads the queue list and initializes all the
	 * combo boxes with valid values.
	 */
	public void initData() {
		// Get the list of telescopes known to the system.

		Utilities.addItems(getComboBoxTelescope(), dataWidgets.getTelescopes());

		// Get the list of instruments known to the system.

		Utilities.addItems(getComboBoxInstrument(), dataWidgets.getInstruments());

		// Initialize the step and duration combo boxes.

		Utilities.addItems(getStepComboBox(), dataWidgets.getStepRangeList());
		Utilities.addItems(getDurationComboBox(), dataWidgets
				.getDurationRangeList());

		// Initialize the queue list and the start time field.

		String[] queueList = dataWidgets.getQueues();

		// setListData replaces the list's model with the queue names from getQueues.
		getListBoxQueues().setListData(queueList);
		// The start-time field gets the same default that the Now button writes.
		getStartTimeTextField().setText(dataWidgets.getStartISODate());
	}

    /**
     * Returns false when the start time does not parse, when no mode button is selected, or when
     * queue mode is on with no queue picked. Messages for the problems found are collected in
     * valString.
     */
    protected boolean isReady() {

	    // Resetting to empty on each call keeps the += below from appending to messages left by an
	    // earlier call. For example, a bad start time in queue mode with no queue picked leaves
	    // "Start time invalid." followed by a newline and " Please select at least one queue".
	    valString = new String();

	    boolean result = true;

	    /*
	     * check if some queue has been selected in the queue
	     * list.
	     */

	    DefaultButtonModel selectedButton = 
	    	(DefaultButtonModel) obSelectionGroup.getSelection();

	    // check start time

		if (!isISODate(startTimeTextField.getText())) {
		    // This first message has no leading newline, unlike the messages appended after it.
		    valString = "Start time invalid.";
		    result = false;
		}

	   	// Check that the button is not null, does not make sense to test for
		// null only because button group is initialized. If it is not initialized
		// at least one button must be selected.

	    if (selectedButton == null) {
	        // A null selection means no mode button in the group is selected.
	        valString += "\n Invalid queue selection.";
	        result = false;
	    } else if (radioButtonQueues.isSelected() && listBoxQueues.getSelectedIndex() < 0) {
	        valString += "\n Please select at least one queue";
	        result = false;
	    } else if (radioButtonInstrument.isSelected()) {
	    	String instrument = (String) comboBoxInstrument.getSelectedItem();
		    if (instrument == null) {
		        valString += "\n Invalid instrument selection";
		    } else if (instrument.equals("")) {
		        valString += "\n Invalid instrument selection";
		    }
	    } else if (radioButtonTelescope.isSelected()) {
	    	String instrument = (String) comboBoxTelescope.getSelectedItem();
		    if (instrument == null) {
		        valString += "\n Invalid telescope selection";
		    } else if (instrument.equals("")) {
		        valString += "\n Invalid telescope selection";
		    }
	    }
	    
	    String step = (String) stepComboBox.getSelectedItem();
	    if (step == null) {
	        valString += "\n Invalid step interval";
	    } else if (step.equals("")) {
	        valString += "\n Invalid step interval";
	    }
	    
	    String duration = (String) durationComboBox.getSelectedItem();
	    if (duration == null) {
	        valString += "\n Invalid duration";
	    } else if (duration.equals("")) {
	        valString += "\n Invalid duration";
	    }
	    
        return result;
    }

    /**
     * The text counts as valid when Convert.ISOdateToLong parses it without a ParseException; the
     * parsed value itself is discarded.
     */
    private boolean isISODate(String text) {
    	boolean result = true;
 	 	try {
		    Convert.ISOdateToLong(text);
		} catch (ParseException e) {
		    result = false;
		} 	
		return result;
    }
    
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public JComboBox getComboBoxInstrument() {
		return comboBoxInstrument;
	}
	
	public JComboBox getComboBoxTelescope() {
		return comboBoxTelescope;
	}
	
	public OrangWidgetsData getDataWidgets() {
		return dataWidgets;
	}
	
	public JComboBox getDurationComboBox() {
		return durationComboBox;
	}
	
	public JList getListBoxQueues() {
		return listBoxQueues;
	}
	
	public JButton getNowButton() {
		return nowButton;
	}
	
	public JRadioButton getRadioButtonInstrument() {
		return radioButtonInstrument;
	}
	
	public JRadioButton getRadioButtonQueues() {
		return radioButtonQueues;
	}
	
	public JRadioButton getRadioButtonTelescope() {
		return radioButtonTelescope;
	}
	
	public JTextField getStartTimeTextField() {
		return startTimeTextField;
	}
	
	public JComboBox getStepComboBox() {
		return stepComboBox;
	}
    /**
     * Copies every field into the model whatever the mode, so the telescope, instrument and queue
     * selections are all stored alongside the selection type code.
     */
    public void updateModel(OrangModel model) {
    	int selectionType = getSelectionType();
    	model.setObSelectionType(selectionType);
	    String telescope = (String) comboBoxTelescope.getSelectedItem();
	    model.setSelectedTelescope(telescope);
	    String instrument = (String) comboBoxInstrument.getSelectedItem();
	    model.setSelectedInstrument(instrument);
   	    String[] queues = getSelectedQueues();
   	    model.setSelectedQueues(queues);
   	    Date startDate = getStartDate();
   	    model.setStartDate(startDate);
   	    // getEndDate reads the start field again, so both dates are derived from the same text.
   	    Date endDate = getEndDate();
   	    model.setEndDate(endDate);
   	    int interval = getStepInterval();
   	    model.setStepInterval(interval);
    }
    
    public int getStepInterval() {
	    String intervalStr= (String) stepComboBox.getSelectedItem();
	    // new Integer parses the selected text, so "15" gives 15; a null or non-numeric item
	    // throws NumberFormatException.
	    return new Integer(intervalStr).intValue();
    }
    
    public Date getStartDate() {
    	String isoDate = startTimeTextField.getText();
	    Date startDate = OrangWidgetsData.convertGUIisoDate(isoDate);
	    return startDate;
    }

    public Date getEndDate() {
    	String duration = (String) durationComboBox.getSelectedItem();
    	// The end date is first built as an ISO string from the duration text and the start date,
    	// then parsed back into a Date the same way as the start date.
    	String endDateStr = OrangWidgetsData.getISOEndDate(duration, getStartDate());
    	Date endDate = OrangWidgetsData.convertGUIisoDate(endDateStr);
    	return endDate;
    }

    // Selection type codes: 0 telescope, 1 instrument, 2 queues, -1 none.
    private int getSelectionType() {
    	int selectionType;
	    // Instrument is tested before telescope and queues, so if more than one button reported
	    // being selected, the instrument code would win.
	    if (radioButtonInstrument.isSelected()) {
	        selectionType = 1;
	    } else if (radioButtonTelescope.isSelected()) {
	        selectionType = 0;
	    } else if (radioButtonQueues.isSelected()) {
	        selectionType = 2;
	    } else {
	        selectionType = -1;
	    }
	    return selectionType;
    }
    
    private String[] getSelectedQueues() {
	    // Pairs the selection count with getSelectedIndices and reads each name back from the list
	    // model in ascending index order. For example, indices {1, 3} give the names at rows 1 and
	    // 3, and no selection gives an empty array.
	    int numItems = listBoxQueues.getSelectedValues().length;
	    String[] queues = new String[numItems];
	    int[] indices = listBoxQueues.getSelectedIndices();
	    for (int i = 0; i < numItems; i++) {
	        queues[i] = (String) listBoxQueues.getModel().getElementAt(indices[i]);
	    }
	    
	    return queues;
    }
    
    /**
     * Each of the three radio-button handlers only moves keyboard focus to the input that belongs
     * to its mode.
     */
    private void radioButtonTelescopeActionPerformed(ActionEvent evt) {
    	comboBoxTelescope.requestFocus();
    }
    
    private void radioButtonInstrumentActionPerformed(ActionEvent evt) {
    	comboBoxInstrument.requestFocus();
    }
    
    private void radioButtonQueuesActionPerformed(ActionEvent evt) {
    	listBoxQueues.requestFocus();
    }

    /**
     * The getValidationString method allows the user to obtain a more detailed
     * message about possible description validation problems.
     */
    public String getValidationString() {
        // Returns an empty string until isReady has run for the first time.
        if (valString != null) {
            return valString;
        }
        return "";
    }  
   
}
