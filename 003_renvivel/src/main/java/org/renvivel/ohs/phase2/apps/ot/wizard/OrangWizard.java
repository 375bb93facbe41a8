package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;

/**
 * A wizard to run the ORANG OB ranking process. Its pages
 * implement the desired work flow and call the various methods
 * of ORANG engine to perform the required operations.
 * <p>
 * Status information is collected from the different widget panels.
 * It is also communicated among pages.
 */
public class OrangWizard extends OHSWizard {
	/** Logger */
    private static Logger stdlog_ = Logger.getLogger(OrangWizard.class);
	

	/** For serialization */
	final private static long serialVersionUID = 1L;

	/** Page with the select criteria */
	private OBSelectPage selectorPage;
	
	/** Page with the weather criteria */
	private OBWeatherPage weatherPage;
	
	/** Page with OB range information and final set */
	private OBVisibilityPage constrainPage;
	
	/** Page with algorithms to choose from */
	private AlgorithmChooserPage algorithmPage;

	/** ORANG engine performing the wizard's operations */
	private OrangEngine orang;
	
	/* page with timeline algorithms */
	private TimelinePage timelinePage;

	/* page with info about the created timeline */
	private FinishPage finishedPage;

	/* wizard wide accessible default data */
	private OrangWidgetsData defaultData;

	private OrangModel model;

	/**
	 * Constructor
	 * 
	 */
	public OrangWizard (OrangEngine orangEngine) {
		super () ;
		orang = orangEngine;
				
		// One data object is passed to every page and to the model, so all steps read and write
		// the same defaults.
		defaultData = new OrangWidgetsData();
		
		/* create and place the various widget panels */
		selectorPage    = new OBSelectPage(this, defaultData);
		weatherPage     = new OBWeatherPage(this, defaultData);
		constrainPage   = new OBVisibilityPage(this, defaultData);
		algorithmPage   = new AlgorithmChooserPage(this, defaultData);
        timelinePage    = new TimelinePage(this, defaultData);
        finishedPage    = new FinishPage(this, defaultData);
        
        model = new OrangModelDefault(defaultData);
		
		// Pages run in the order they are added; each step in leavingPage fills the status of the
		// page added after it.
		addPage (selectorPage);
		addPage (weatherPage);
		addPage (constrainPage);
		addPage (algorithmPage);	
		addPage (timelinePage);	
		addPage (finishedPage);	
	}
	
	
	// Step through the pages. Call methods from ORANG engine as required.
	@Override
	protected void leavingPage(OHSWizardPage p, boolean next) {
		// The engine runs only on forward moves; going back keeps the results already computed.
		if (next) {
			try {
				// TODO find a better solution than setting variables at each step
				getTopLevelAncestor().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				
				if (p instanceof OBSelectPage) {
					// The model is updated before its change flags are read, so the flags reflect
					// this page's input.
					selectorPage.updateModel(model);
					// A stage reruns only if its own input or an earlier one changed, so a change
					// on the first page makes every later stage recompute.
					if (model.obSelectionChanged()) 
					{
						orang.loadObList(model);
						weatherPage.setInfo(orang.getLoadedInfo());
					}
				} else if (p instanceof OBWeatherPage) {
					weatherPage.updateModel(model);
					if (model.obSelectionChanged() || model.weatherChanged()) 
					{
						orang.filterObByWeather(model);
						constrainPage.setInfo(orang.getWeatherInfo());
					}
				} else if (p instanceof OBVisibilityPage) {
					constrainPage.updateModel(model);
					if (model.obSelectionChanged() || model.weatherChanged() || 
							model.visibilityConstraintChanged() ) {
						orang.filterObByConstraints(model);
						algorithmPage.setInfo(orang.getVisibilityInfo());
					}
				} else if (p instanceof AlgorithmChooserPage) {
					algorithmPage.updateModel(model);
					if (model.obSelectionChanged() 
							|| model.weatherChanged() 
							|| model.visibilityConstraintChanged() 
							|| model.rankAlgorithmChanged()) {
						orang.applyAlgorithm(model);
						orang.showRankedObs(model);
						timelinePage.setInfo(orang.getRankedInfo());
					}
				} else if (p instanceof TimelinePage) {
					// The timeline is always rebuilt, with no change check.
					timelinePage.updateModel(model);
					orang.showTimeline(model);
					finishedPage.setInfo(orang.getRankedInfo());
				}
				
			} catch (ObjectNotFoundException e) {
				// Errors are reported in a dialog and printed; the method still returns normally.
				MsgManager.errDialog("Object I/O Error", e);
				e.printStackTrace();
			} catch (ObjectIOException e) {
				MsgManager.errDialog("Object I/O Error", e);
				e.printStackTrace();
			} catch (PCFPlotterFilter.ValueRejectedException e) {
				MsgManager.errDialog("Unexpected error", e);
				e.printStackTrace();
			} catch (OrangScriptException e) {
				JOptionPane.showMessageDialog(algorithmPage.getTopLevelAncestor(), e.getMessage(),
						"ORANG Script Error", JOptionPane.ERROR_MESSAGE);       
		        e.printStackTrace();
			}
			finally {
				// Runs on success and on error, so the wait cursor never stays on.
				getTopLevelAncestor().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}

	}

	@Override
	protected void leavingWizard(boolean finishing) {
		// clear all workspace entries 
		// and close window
		orang.clear();
		setVisible(false);
		
	}
	


}
