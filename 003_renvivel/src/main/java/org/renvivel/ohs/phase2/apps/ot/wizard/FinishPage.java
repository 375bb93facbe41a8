/*
 * Final wizard page with a title bar at the top and a status panel in the center; setInfo forwards
 * text to that panel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

/**
 * Last page of the ranking wizard: shows the ranking and timeline result before the
 * wizard is finished.
 */
public class FinishPage extends OHSWizardPage {
	private static final String FINISH_TITLE = "Step 6: ranking done, press Finish";

	private OrangWidgetsData dataWidgets;

	private StatusPanel statusPanel;

	public FinishPage(OHSWizard controller, OrangWidgetsData defaultData) {
		super (controller);
		dataWidgets = defaultData;
		// Must run in the constructor, because statusPanel is created only here and setInfo would
		// throw a NullPointerException before it exists.
		initializePage();
	}

	protected void initializePage() {
		setLayout (new BorderLayout ());
		add (OrangGUICommon.getWizardTitlePanel(FINISH_TITLE), BorderLayout.NORTH);
		statusPanel = new StatusPanel();
		add (statusPanel, BorderLayout.CENTER);
	}

	@Override
	protected boolean isReady() {
		// Always reports ready, whatever the status panel shows.
		return true;
	}

	/**
	 * delegate info to info panel
	 *
	 * @param info status text to display
	 */
	public void setInfo(String info) {
		statusPanel.setInfo(info);
	}
}
