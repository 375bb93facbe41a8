/*
 * Charts visibility plots in steps. startOfAction builds containers from the ids and computed OBs,
 * groups duplicates when the group-plot option is on, sorts the groups and keeps their count as
 * the step bound. Each step then adds one group's text report and plot to the shared frame, and
 * endOfAction displays, packs and shows that frame. Because groupedObs_ is only filled in
 * startOfAction, it must run before any step.
 */
package org.renvivel.ohs.phase2.actions;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.visiplot.ChartFrame;
import org.renvivel.ohs.phase2.visiplot.OBVisiplotInfo;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;
import org.renvivel.ohs.phase2.visiplot.VisiplotUtils;

/**
 * A visiplot charts incremental Action.
 */
 
public class IncrementalOBVisiplot implements IncrementalAction  {
    /** The array of Object's ids */
    private Long[] idLongs_;
    
    /** An array of grouped OBs to be used to populate the ChartFrame */
    private ObDataContainer[][] groupedObs_;

    /** Execution options */
    private VisiPlotOptions visiplotOptions_;

    /** The list of computed OBs */
    private 	OBScheduleInfo[] computedOBs_;
    
    /** Where the charts and the text reports are added */
    private ChartFrame frame_;
    
    /** The upper limit of the loop */
    private int upperLimit_;
    
    public IncrementalOBVisiplot(Long[] ids,
		       VisiPlotOptions options,
                       OBScheduleInfo[] obs,
		       ChartFrame frame) {

	idLongs_ = ids;
        computedOBs_ = obs;
        frame_ = frame;
        visiplotOptions_ = options;
        // Starts as the id count; startOfAction replaces it with the number of groups.
        upperLimit_ = ids.length;
     }
 
    /**
     * Counted from the ids, not from the groups, so the automaton may run more steps than there
     * are groups.
     */
    public int getNumStepsRemaining(int counter) {
	return ObjUtils.howManyNotNull(idLongs_, counter);
    }
    
    public void startOfAction() {
        upperLimit_ = groupOBs();
    }
    
    public void endOfAction() {
        frame_.displayPlots();
        frame_.pack();
        frame_.setVisible(true);
    } 
    
    private int groupOBs() {
        ObDataContainer[] containers = 
            VisiplotUtils.getOBContainers(idLongs_, computedOBs_,
                                          visiplotOptions_);
        groupedObs_ = VisiplotUtils.groupDuplicates(containers, 
			visiplotOptions_.isEnabled(VisiPlotOptions.groupPlotKey));
        groupedObs_ = VisiplotUtils.sort(groupedObs_, visiplotOptions_);
        return groupedObs_.length;
    }
    
    public void performStep(int counter) {
        // Grouping can leave fewer groups than ids: 5 ids in 3 groups leaves steps 3 and 4 with
        // nothing to do.
        if (counter < upperLimit_)  {
            doStep(counter);
        }
     }
        
    public void doStep(int counter) {
        String[] report = 
            VisiplotUtils.getTextReport(groupedObs_[counter], 
	    				visiplotOptions_);
        OBScheduleInfo obInfo = 
            VisiplotUtils.find(groupedObs_[counter][0].getObInfo().getId(), 
				computedOBs_, visiplotOptions_);
	OBVisiplotInfo visi = new OBVisiplotInfo(obInfo, visiplotOptions_);
        frame_.addReport(report);
	frame_.addVisiplot(visi);
     }    
}
