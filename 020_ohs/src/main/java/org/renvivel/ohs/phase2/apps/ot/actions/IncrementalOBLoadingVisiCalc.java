/*
 * Drives the visibility plot as a sequence of numbered steps for an incremental action runner.
 * With n OB ids, steps 0 to n-1 each load one OB, and the last of these groups and sorts the
 * loaded blocks and raises the step limit. Step n computes visibilities for all of them, and each
 * later step adds one group's text report and plot to the ChartFrame, which endOfAction packs and
 * shows. The three phase flags, reset in startOfAction, pick the phase for each step, and loading
 * only finishes on counter n-1, so steps must arrive in increasing counter order.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OBVisiplotInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiplotUtils;
import org.renvivel.ohs.visibility.PCFPlotterFilter;
import org.renvivel.ohs.visibility.VisibilityJCalc;
import org.renvivel.ohs.visibility.VisicalcOptions;

public class IncrementalOBLoadingVisiCalc
    implements IncrementalAction {
    
    protected  static  final Logger LOG = Logger.getLogger(IncrementalOBLoadingVisiCalc.class);

    /**
     * Starts at the number of ids and grows once loading ends; getNumStepsRemaining is measured
     * against it.
     */
    private int upperLimit_ = 0;
    
    private Vector<ObsBlock> obVector_ = new Vector<ObsBlock>();
    private ObsBlock[] loadedObs_ = null;
    /**
     * Each row is one group of containers; buildChart uses the first entry of a row for the
     * plotted OB.
     */
    private ObDataContainer[][] groupedObs_ = null;
    private VisiPlotOptions visiplotOptions_;
    private List<OBScheduleInfo> computedOBs_;
    private double observLongit_;
    private double observLat_;
    private ChartFrame frame_;
    private Long[] obIds_;
    private boolean obsLoaded_;
    private boolean visibilitiesComputed_;
    private boolean chartBuilt_;
	/**
	 * Counts non-null ids for which getOB returned null, whether from a ServiceException or a null
	 * result from loadOB; the dialog after the visibility step reports this count as calibration
	 * blocks.
	 */
	private int numCalibBlocksFound_;
    

    public IncrementalOBLoadingVisiCalc(
            VisiPlotOptions options,
            Long[] obIds,
            ChartFrame frame) {
        
        frame_ = frame;
        obIds_ = obIds;
        visiplotOptions_ = options;
        upperLimit_ = obIds_.length;
        // The observer position is read once here for the visibility calculation; buildChart reads
        // the config again instead.
        observLongit_ = OTAppConfig.getAppConfig().getLongitude();
        observLat_ = OTAppConfig.getAppConfig().getLatitude();
    }

    public int getNumStepsRemaining(int counter)  {
        // With no ids this reports 0 from the start.
        return upperLimit_ - counter ;
    }

    public void startOfAction()  {
        obsLoaded_ = false;
        visibilitiesComputed_ = false;
        chartBuilt_ = false;
        numCalibBlocksFound_ = 0;
    }

    public void endOfAction() {
        frame_.displayPlots();
        frame_.pack();
        frame_.setVisible(true);
    }

    public void performStep(int counter)  {
        
        // Guards against counters past the current limit, which only grows after loading.
        if (counter < upperLimit_) { 
            doStep(counter); 
        } 
    }

    void doStep(int ctr)  {
        
        // The phase comes from the flags, not the counter value; with n ids, counter n is the
        // first call that finds obsLoaded_ true.
        if (!obsLoaded_) {
            loadOBs( ctr );
        } else
        if ( !visibilitiesComputed_ ) {
            computeVisibilities();
            // The dialog is shown once, right after the visibility step, whatever that step's
            // outcome.
            if(numCalibBlocksFound_ > 0) {
            	JOptionPane.showMessageDialog(null,
    		            new Object[] { "Visibility Plots does not plot Calibration Blocks.",
    		            			   "These objects will be ignored."
    		            			},
    		            	numCalibBlocksFound_ + " Calibration Block(s) selected",
    		            JOptionPane.ERROR_MESSAGE);
            }
            
        } else {
            if ( !chartBuilt_ ) {
                buildChart(ctr);
            } 
        }
    }

    private void buildChart(int ctr) {
        
        // Chart steps start one past the visibility step. Example: 3 ids forming 2 groups give
        // steps 0 to 2 for loading, step 3 for visibilities, and steps 4 and 5 for groups 0 and 1.
        int index = ctr - obIds_.length - 1;
        
        // Calls past the last group do nothing.
        if ( index < groupedObs_.length ) {
            
            String[] report = 
                VisiplotUtils.getTextReport( groupedObs_[index], visiplotOptions_ );
    
            
            // The schedule info is looked up in the computed list by the group's first OB id.
            OBScheduleInfo obInfo = 
                VisiplotUtils.find(groupedObs_[index][0].getObId(), computedOBs_, visiplotOptions_, 
                		OTAppConfig.getAppConfig().getLatitude(), OTAppConfig.getAppConfig().getLongitude());
            
            OBVisiplotInfo visi = new OBVisiplotInfo(obInfo, visiplotOptions_); 
            
            frame_.addReport(report);
            frame_.addVisiplot( visi );
            
        }
    }

    private void computeVisibilities() {
        VisibilityJCalc visiCalc = new VisibilityJCalc();
        
        
        VisicalcOptions visicalcOptions = visiplotOptions_.getVisicalcOptions();
       
        int interval = visiplotOptions_.getInterval();
        Date endTime = visiplotOptions_.getEndTime();
        Date startTime = visiplotOptions_.getStartTime();
        
        List<ObDataContainer> obContainers = createContainers(loadedObs_);
        
        try {
        	// Only PCFPlotterFilter.ValueRejectedException is handled; any other exception from
        	// calc propagates out of the step.
        	computedOBs_ = visiCalc.calc(obContainers, 
                    interval, startTime,
                    endTime, 
                    visicalcOptions, observLat_, observLongit_, null);
        	// A rejected value also ends this phase and skips the chart steps, since no
        	// visibilities are available.
        	visibilitiesComputed_ = true;
        } catch (PCFPlotterFilter.ValueRejectedException e) {
            e.printStackTrace();
            visibilitiesComputed_ = true;
            chartBuilt_ = true;
            JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()),
                                          "Visibility calculation failed",
                                          JOptionPane.ERROR_MESSAGE);
        }

    }

    private List<ObDataContainer> createContainers(ObsBlock[] loadedObs) {
        
        List<ObDataContainer> obList = new ArrayList<ObDataContainer>();

        for ( int i=0; i< loadedObs.length; i++) {
            obList.add( new ObDataContainer( loadedObs[i]) );
        }
        
        return obList;
    }


	private void loadOBs(int ctr) {

		// Null ids are skipped without counting them, but their counter still moves loading toward
		// the final step.
		if ( obIds_[ctr] != null ) {
			
			ObsBlock ob = getOB( obIds_[ctr]);
			if ( ob != null ) {
				obVector_.addElement(ob);
			} else {
				numCalibBlocksFound_ ++; // counter for displaying message later if needed;
			}
        }

        // Loading ends on the counter of the last id, however many OBs were found; the vector then
        // becomes the array that all later phases use.
        if(ctr == obIds_.length - 1) {
            loadedObs_ = new ObsBlock[obVector_.size()];
            obVector_.copyInto( loadedObs_ );
            
            int numGroupedOBs = groupOBs();
        
            
            // Adds one step for the visibility calculation plus one per group. Example: 3 ids
            // forming 2 groups raise the limit from 3 to 6.
            upperLimit_ = upperLimit_ + 1 + numGroupedOBs;
            
            obsLoaded_ = true;
        }
    }

    private int groupOBs() {
        
        ObDataContainer[] containers = VisiplotUtils.getOBContainers(loadedObs_);
        
        // Duplicates are merged only when the options ask for it; sorting then sets the plot
        // order.
        groupedObs_ = VisiplotUtils.groupDuplicates(containers, visiplotOptions_.isGroupOBs() );
        groupedObs_ = VisiplotUtils.sort( groupedObs_, visiplotOptions_ );
        return groupedObs_.length;
        
    }

    private ObsBlock getOB(Long id) {
        
        ObsBlock obsBlock = null;
        try {
            // A ServiceException is logged and yields null, which loadOBs adds to
            // numCalibBlocksFound_.
            obsBlock = QueueManager.getObController().loadOB( id );
            
        } catch ( ServiceException e) {
            LOG.error(e);
        }
        return obsBlock;
    }
}
