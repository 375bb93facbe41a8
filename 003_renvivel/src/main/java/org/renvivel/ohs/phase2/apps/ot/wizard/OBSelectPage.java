/*
 * Builds the first wizard step, which hosts an OBSelectPanel under a title and hands readiness
 * checks and model updates to it. The constructor creates the panel from the supplied data.
 * initialize then lays the panel out, registers its widgets with listenTo, loads its data and
 * finally selects queue mode.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class OBSelectPage extends OHSWizardPage {

    private static final String OB_SELECT_TITLE = "Step 1: select the OBs you want to consider";

    private OBSelectPanel obSelectPanel;
    
    public OBSelectPage(OHSWizard controller, OrangWidgetsData data) {
		super(controller);
		// The panel must exist before initialize runs, because initialize reads its widgets.
		obSelectPanel = new OBSelectPanel(data);
		initialize();
    }
    
    protected void initialize() {
	BorderLayout layout = new BorderLayout();
	setLayout(layout);
	
        // The page title.
        
        add(OrangGUICommon.getWizardTitlePanel(OBSelectPage.OB_SELECT_TITLE), BorderLayout.NORTH);
   
   	// Queue selection panel
        
        add(obSelectPanel.create(),
                BorderLayout.SOUTH);
        
	// handle key triggers
        
        listenTo(obSelectPanel.getListBoxQueues());
        listenTo(obSelectPanel.getComboBoxInstrument());
        listenTo(obSelectPanel.getComboBoxTelescope());
        listenTo(obSelectPanel.getRadioButtonQueues());
        listenTo(obSelectPanel.getRadioButtonTelescope());
        listenTo(obSelectPanel.getRadioButtonInstrument());
        
        listenTo(obSelectPanel.getStepComboBox());
	listenTo(obSelectPanel.getStartTimeTextField());
	listenTo(obSelectPanel.getDurationComboBox());
	
        // Initialize the widgets.

        obSelectPanel.initData();

        // doClick fires the button's action listeners as a real click would, even though the
        // button is already selected. The panel's handler therefore moves keyboard focus to the
        // queue list.
        obSelectPanel.getRadioButtonQueues().setSelected(true);
        obSelectPanel.getRadioButtonQueues().doClick();
    }
    
    public void updateModel(OrangModel model) {
        obSelectPanel.updateModel(model);
    }


    protected boolean isReady() {
        return obSelectPanel.isReady();
    }
}
