/*
 * Builds the wizard step where the user picks a timeline algorithm, with a title on top, the
 * algorithm combo in the centre and a status line at the bottom. On Next, the wizard calls
 * updateModel to copy the chosen algorithm into the shared model. It calls setInfo beforehand, on
 * leaving the algorithm page, to show the ranked results here.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class TimelinePage extends OHSWizardPage {
	private static final String TIMELINE_ALGORITHM_TITLE = "Step 5: choose timeline algorithm";

	private OrangWidgetsData dataWidgets;

	private TimelinePanel timelinePanel;

	private StatusPanel statusPanel;

	public TimelinePage(OHSWizard controller, OrangWidgetsData defaultData) {
		super (controller);
		dataWidgets     = defaultData;
		// The constructor calls this last, so every widget exists before the page is shown.
		initializePage();
	}

	protected void initializePage() {
		BorderLayout layout = new BorderLayout ();
		setLayout (layout);		
		
		add (OrangGUICommon.getWizardTitlePanel(TIMELINE_ALGORITHM_TITLE), BorderLayout.NORTH);
		
		// lodge chooser (left aligned)
		JPanel dummyPanel = new JPanel();
		dummyPanel.setLayout (new FlowLayout(FlowLayout.LEFT));
		timelinePanel = new TimelinePanel();
		// createPanel returns the TimelinePanel itself, so the combo sits inside the left-aligned
		// wrapper.
		JPanel chooserP = timelinePanel.createPanel();
        dummyPanel.add (chooserP);
        add (dummyPanel, BorderLayout.CENTER);
		
		
		// statusPanel
		statusPanel = new StatusPanel();
		add (statusPanel, BorderLayout.SOUTH);
		
		// wrap up
		timelinePanel.initData();
		
		//listen to changes on this panel
		listenTo(timelinePanel.getCbTimelineAlgorithm());
		
	}

	public void updateModel(OrangModel model) {
		timelinePanel.updateModel(model);				
	}
	
	@Override
	protected boolean isReady() {
		// This always returns true, so the page never holds back Next.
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
