/*
 * Builds the third wizard step, where the user tunes the constraints used in visibility
 * computation. It shows a title, the OBVisibilityPanel in a left-aligned wrapper and a StatusPanel
 * below. initializePanel registers every tolerance spinner and every active and inactive radio
 * button with listenTo, then clicks the default buttons. isReady and updateModel are handed to the
 * panel, and setInfo goes to the status panel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class OBVisibilityPage extends OHSWizardPage {

    private final static String TITLE_VISIBILITY =
    "Step 3: tune visibility computation constraints";

    private OBVisibilityPanel visibilityPanel;
    private StatusPanel statusPanel;

    private OrangWidgetsData dataWidgets;
    
    public OBVisibilityPage(OHSWizard controller, OrangWidgetsData defaultData) {
	super(controller);
	dataWidgets = defaultData;
	// The panel is created before initializePanel, which lays it out with createPanel and then
	// reads its widgets.
	visibilityPanel = new OBVisibilityPanel();
	initializePanel();
    }

    protected void initializePanel() {
	BorderLayout layout = new BorderLayout();
	setLayout(layout);

	add(OrangGUICommon.getWizardTitlePanel(OBVisibilityPage.TITLE_VISIBILITY), BorderLayout.NORTH);

	// The FlowLayout wrapper keeps the visibility panel at its preferred size instead of letting
	// the BorderLayout centre stretch it.
	JPanel dummyPanel = new JPanel();
	FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	dummyPanel.setLayout(flowLayout);

	JPanel visibilityP = visibilityPanel.createPanel();
	dummyPanel.add(visibilityP);

	add(dummyPanel, BorderLayout.CENTER);

	statusPanel = new StatusPanel();
	add(statusPanel, BorderLayout.SOUTH);

	// add listeners

	listenTo(visibilityPanel.getSpinnerToleranceAirmass());
	listenTo(visibilityPanel.getSpinnerToleranceFLI());
	listenTo(visibilityPanel.getSpinnerToleranceMoonDistance());
	listenTo(visibilityPanel.getSpinnerToleranceMoonAngle());
	listenTo(visibilityPanel.getSpinnerToleranceSunAngle());
	// The sun-angle tolerance starts at -18; the value is set after the page has called listenTo
	// on the spinner.
	visibilityPanel.getSpinnerToleranceSunAngle().setValue(new Integer(-18));

	listenTo(visibilityPanel.getRadioButtonInactiveFLI());
	listenTo(visibilityPanel.getRadioButtonInactiveMoonDistance());
	listenTo(visibilityPanel.getRadioButtonInactiveSunAngle());
	listenTo(visibilityPanel.getRadioButtonInactiveMoonAngle());
	listenTo(visibilityPanel.getRadioButtonInactiveTimeInterval());
	listenTo(visibilityPanel.getRadioButtonInactiveSidTimeInt());
	listenTo(visibilityPanel.getRadioButtonInactiveZenith());
	
	listenTo(visibilityPanel.getRadioButtonActiveFLI());
	listenTo(visibilityPanel.getRadioButtonActiveMoonDistance());
	listenTo(visibilityPanel.getRadioButtonActiveSunAngle());
	listenTo(visibilityPanel.getRadioButtonActiveMoonAngle());
	listenTo(visibilityPanel.getRadioButtonActiveTimeInterval());
	listenTo(visibilityPanel.getRadioButtonActiveSidTimeInt());
	listenTo(visibilityPanel.getRadioButtonActiveZenith());
	
	// initialize panel

	visibilityPanel.getRadioButtonActiveFLI().doClick();
	// Each constraint has an active and an inactive button, and doClick selects one and fires its
	// listeners as a user click would. Together with the FLI click above, these calls make FLI,
	// moon distance, sun angle, moon angle and zenith start active, while TimeInterval and
	// SidTimeInt start inactive.
	visibilityPanel.getRadioButtonActiveMoonDistance().doClick();
	visibilityPanel.getRadioButtonActiveSunAngle().doClick();
	visibilityPanel.getRadioButtonActiveMoonAngle().doClick();
	visibilityPanel.getRadioButtonInactiveTimeInterval().doClick();
	visibilityPanel.getRadioButtonInactiveSidTimeInt().doClick();

	visibilityPanel.getRadioButtonActiveZenith().doClick();
	
    }

    public void updateModel(OrangModel model) {
        visibilityPanel.updateModel(model);
    }
    
    protected boolean isReady() {
      return visibilityPanel.isReady();
    }
    
	/**
	 * Set the status string.
	 *
	 * @param weatherInfo  the status string
	 */
	public void setInfo(String weatherInfo) {
		statusPanel.setInfo(weatherInfo);
	}
}
