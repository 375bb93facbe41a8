/*
 * Builds the wizard step where the user picks a ranking algorithm, with a title at the top, an
 * AlgorithmChooserPanel in the centre and a StatusPanel at the bottom. Readiness checks and model
 * updates go straight to the chooser panel, and setInfo forwards its text to the status panel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class AlgorithmChooserPage extends OHSWizardPage {

    private final static String RANK_ALGORITHM_TITLE = "Step 4: choose ranking algorithm";

    private AlgorithmChooserPanel chooserPanel;
    private StatusPanel statusPanel;
    
    public AlgorithmChooserPage(OHSWizard controller, 
	                         OrangWidgetsData dataWidgets) {
	super(controller);
	// Both panels are created here, so isReady, updateModel and setInfo depend on the constructor
	// having finished.
	initializePage(dataWidgets);
    }

    protected boolean isReady() {
	return chooserPanel.isReady();
    }

    protected void initializePage(OrangWidgetsData dataWidgets) {
	BorderLayout layout = new BorderLayout();
	setLayout(layout);
 
        add(OrangGUICommon.getWizardTitlePanel(AlgorithmChooserPage.RANK_ALGORITHM_TITLE), BorderLayout.NORTH);

	// The left-aligned FlowLayout wrapper keeps the chooser at its preferred size instead of
	// letting the BorderLayout centre stretch it across the page.
	JPanel dummyPanel = new JPanel();
	FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	dummyPanel.setLayout(flowLayout);

	chooserPanel = new AlgorithmChooserPanel();
	dummyPanel.add(chooserPanel);
	add(dummyPanel, BorderLayout.CENTER);

	statusPanel = new StatusPanel();
	add(statusPanel, BorderLayout.SOUTH);

	// add listeners

	listenTo(chooserPanel.getComboBoxAlgorithm());

	// initialize

	chooserPanel.initData(dataWidgets);
    }

    public void updateModel(OrangModel model) {
        chooserPanel.updateModel(model);
    }

    /**
	 * Set the status string.
	 *
	 * @param visibilityInfo  the status string
	 */
	public void setInfo(String visibilityInfo) {
		statusPanel.setInfo(visibilityInfo);
	}
}
