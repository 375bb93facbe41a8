package org.renvivel.ohs.phase2.apps.ot.actions;

import java.util.List;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OBVisiplotInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiplotUtils;

/**
 * Each instance of this class is responsible for requesting the computation of
 * the observation of a phase II OB, whose id is not null, and for adding a Visiplot
 * chart corresponding to the observation.
 */
public class IncrementalOBVisiplot implements IncrementalAction {
    
    
    /**
     * The array of OB ids for which a Visiplot chart will be performed. 
     * If contains NULL, then skip to next.
     */
    private Integer[] idLongs;
    
    /**
     * The ObDataContainer objects, grouped and sorted according to the visiplot options
     */
    private ObDataContainer[][] groupedObs_;
    
    /**
     * The visiplot options are used for calculating a Visiplot
     */
    private VisiPlotOptions visiplotOptions_;
    
    
    /**
     * The computed OBs for which the visiplot graph will be created
     */
    private List<OBScheduleInfo> computedOBs_;
    
    /**
     * Where the Visiplot chart will be added to
     */
    private ChartFrame frame_;
    
    /**
     * Stores the number of steps to perform
     */
    private int upperLimit_;
    
    private WeatherConstraint weatherConstraint;
    
    /**
     * Constructor 
     * @param ids The array of Ids of observations that will be plotted, the array may contain Nulls
     * @param options Options indicating whether to refresh the OBs and whether to group them.
     * @param obs The result of the calculation
     * @param frame Where the plots will be added to
     * @param weatherConstraint 
     *
     */
    public IncrementalOBVisiplot(Integer[]ids, VisiPlotOptions options, List<OBScheduleInfo> obs, ChartFrame frame, WeatherConstraint weatherConstraint){
        idLongs = ids;
        computedOBs_ = obs;
        frame_ = frame;
        visiplotOptions_ = options;
        // Holds the raw array length until startOfAction() replaces it with the number of groups,
        // so performStep before that point is bounded by ids rather than groups.
        upperLimit_ = ids.length;
        this.weatherConstraint = weatherConstraint;
    }
    
    /** (non-Javadoc)
     * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#getNumStepsRemaining(int)
     */
    public int  getNumStepsRemaining(int counter){
        // Counts the non-null ids from counter on; nulls in the array are skipped, so the
        // remaining count can be lower than ids.length - counter.
        return ObjUtils.howManyNotNull(idLongs, counter);
    }
    /** (non-Javadoc)
     * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#startOfAction()
     */
    public void startOfAction(){
        // Grouping must run before any step: doStep indexes groupedObs_, which stays null until
        // here, and the step bound becomes the group count, which can be smaller than the id count
        // when duplicates are merged.
        upperLimit_ = groupOBs();
    }
    /** (non-Javadoc)
     * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#endOfAction()
     */
    public void endOfAction(){
        // Plots are shown only once all steps have added their reports and charts; pack() follows
        // so the frame is sized to the added content.
        frame_.displayPlots();
        frame_.pack();
        frame_.setVisible(true);
    }
    /**
     * Groups the ObDataContainer objects and sorts them according to visiplot options
     * @return the number of groups
     */
    private int groupOBs(){
        // Site latitude and longitude come from the application config, so the same OB can produce
        // different containers under a different configuration.
        ObDataContainer[] containers = VisiplotUtils.getOBContainers(  idLongs, 
                                                        computedOBs_, 
                                                        visiplotOptions_,
                                                        OTAppConfig.getAppConfig().getLatitude(),
                                                        OTAppConfig.getAppConfig().getLongitude(), weatherConstraint);
        // With grouping off, each container presumably forms its own group; the returned array
        // length is the step count either way.
        groupedObs_ = VisiplotUtils.groupDuplicates(containers, visiplotOptions_.isGroupOBs());
        // sort the grouped obs
        groupedObs_ = VisiplotUtils.sort(groupedObs_, visiplotOptions_);
        return groupedObs_.length;
    }
    /**
     * Implementation of interface method
     * @param counter
     */
    public void performStep(final int counter)   {
        // Guards against counters beyond the group count, which happen when the automaton drives
        // steps by id count but grouping produced fewer groups.
        if (counter < upperLimit_){
            doStep(counter);
        }
    }
    
    /**
     * Performs the generation of a Visiplot chart of an array of observations with array index = counter
     * @param counter
     */
    public void doStep(final int counter){
        // Each group is reported as a whole, but the chart is built from the first member's id
        // only, so every group must have at least one element.
        String[] report = VisiplotUtils.getTextReport(groupedObs_[counter], visiplotOptions_);
        OBScheduleInfo  obInfo = VisiplotUtils.find( groupedObs_[counter][0].getObId(), 
                                                    computedOBs_, 
                                                    visiplotOptions_,
                                                    OTAppConfig.getAppConfig().getLatitude(),
                                                    OTAppConfig.getAppConfig().getLongitude());
        OBVisiplotInfo visi = new OBVisiplotInfo(obInfo, visiplotOptions_);
        frame_.addReport(report);
        frame_.addVisiplot(visi);
    }

}
