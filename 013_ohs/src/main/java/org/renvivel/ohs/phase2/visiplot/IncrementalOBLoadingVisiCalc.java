package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
 *  A class which uses the incremental load mechanism and allows to update the progress bar
 */
public class IncrementalOBLoadingVisiCalc implements IncrementalAction {
    private ObjectManager objMgr = ObjectManager.getObjectManager();

    /**
     * Total step count. It starts as one loading step per id; after the last load it grows by one
     * visibility step plus one chart step per group. For example, 3 ids in 2 groups give 3 + 1 + 2
     * = 6 steps.
     */
    private int upperLimit_ = 0;
    private Vector obVector_ = new Vector();
    private ObservationBlock[] loadedObs_ = null;
    private ObDataContainer[][] groupedObs_ = null;

    /**
     *  options for plotting
     */
    private VisiPlotOptions visiplotOptions_;

    /**
     *  visibilities computed will be returned here
     */
    private OBScheduleInfo[] computedOBs_;

    /**
     *  observatory longitude
     */
    private double observLongit_;

    /**
     *  observatory latitude
     */
    private double observLat_;

    private ChartFrame frame_;
    private Long[] obIds_;
    private boolean obsLoaded_;
    private boolean visibilitiesComputed_;
    private boolean chartBuilt_;
    private int numCalibBlocksFound_ ;

    /**
     *  creates a new incremental action
     *
     * @param  obIds list of ob Ids to use in incremental action
     * @param  options options for plotting
     * @param  frame chart frame
     */
    public IncrementalOBLoadingVisiCalc(VisiPlotOptions options, Long[] obIds, ChartFrame frame) {
        frame_ = frame;
        obIds_ = obIds;
        visiplotOptions_ = options;
        upperLimit_ = obIds_.length;
        observLongit_ = AppConfig.getAppConfig().getLongitude();
        observLat_ = AppConfig.getAppConfig().getLatitude();
    }

    /**
     *  returns the number of steps remaining
     *
     * @param  counter how far we are
     * @return    The NumStepsRemaining value
     */
    public int getNumStepsRemaining(int counter) {
        // upperLimit_ grows once loading ends, so the remaining count can rise between calls.
        return upperLimit_ - counter;
    }

    /**
     *  called at start by incremental load helper
     */
    public void startOfAction() {
        obsLoaded_ = false;
        visibilitiesComputed_ = false;
        chartBuilt_ = false;
        numCalibBlocksFound_ = 0 ;
    }

    /**
     *  called at end of incremental action by incremental load helper
     */
    public void endOfAction() {
        // display the frame
        frame_.displayPlots();
        frame_.pack();
        frame_.setVisible(true);
    }

    /**
     *  performs step of the action with specified step
     *
     * @param  counter how far we are
     */
    public void performStep(int counter) {
        // Steps at or past upperLimit_ are ignored. With zero ids no step passes this guard, so
        // nothing is loaded or computed.
        if (counter < upperLimit_)
            doStep(counter);
    }

    /**
     *  does the step of the incremental action
     *
     * @param  ctr the current number
     */
    void doStep(int ctr) {
        // The flags are tested in order, so each step does exactly one phase: loading for steps 0
        // to n-1, visibilities for step n, then one chart per step.
        if (!obsLoaded_)
            loadOBs(ctr);
        else if (!visibilitiesComputed_) {
            computeVisibilities();
            // The dialog is shown once, on the visibility step. The count includes ids that failed
            // to load, not only calibration blocks.
            if( numCalibBlocksFound_  > 0 ) 
                JOptionPane.showMessageDialog(null, 
                                                    new Object[]{
                                                                 "Visibility Plots does not plot Calibration Blocks.",
                                                                 "These objects will be ignored."
                                                                 }, 
                                                    numCalibBlocksFound_ +
                                                         " Calibration Block(s) selected",
                                                    JOptionPane.ERROR_MESSAGE                                                           
                                                    );
        } else if (!chartBuilt_)
            buildChart(ctr);

    }

    /**
     *  Builds a chart
     *
     * @param  ctr current step
     */
    private void buildChart(int ctr) {
        // Chart steps start at n + 1 (n ids), right after the visibility step. So with 3 ids, step
        // 4 maps to group 0 and step 5 to group 1.
        int index = ctr - obIds_.length - 1;
        if (index < groupedObs_.length) {
            String[] report = VisiplotUtils.getTextReport(groupedObs_[index], visiplotOptions_);
            // Schedule info is looked up from the first member of the group only, while the report
            // covers the whole group.
            OBScheduleInfo obInfo = VisiplotUtils.find(groupedObs_[index][0].getObInfo().getId(), computedOBs_, visiplotOptions_);
            OBVisiplotInfo visi = new OBVisiplotInfo(obInfo, visiplotOptions_);

            frame_.addReport(report);
            frame_.addVisiplot(visi);
        }
    }

    /**
     *  computes the visibilities
     */
    private void computeVisibilities() {
        VisibilityJCalc visiCalc = new VisibilityJCalc();
        VisicalcOptions visicalcOptions = new VisicalcOptions(visiplotOptions_);
        int interval = visiplotOptions_.getIntValue(VisiPlotOptions.dataQueryIntKey);
        Date endTime = visiplotOptions_.getISODate(VisiPlotOptions.endTimeKey);
        Date startTime = visiplotOptions_.getISODate(VisiPlotOptions.startTimeKey);
        ObDataContainer[] obContainers = ObDataContainer.createContainers(loadedObs_);

        try {
            computedOBs_ = visiCalc.calc(obContainers, interval, startTime, endTime, visicalcOptions, observLat_, observLongit_);
            // This is set when calc returns. A rejected value also ends this phase and skips the
            // chart steps, since no visibilities are available.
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

    /**
     *  loads the specified OB
     *
     * @param  ctr current count
     */
    private void loadOBs(int ctr) {
        // skip empty ids
        if (obIds_[ctr] != null) {
            // A null id still uses up a step but is neither loaded nor counted.
            ObservationBlock ob = getOB(obIds_[ctr]);
            if (ob != null) {
                obVector_.addElement(ob);
            } else {
            // not an observation block (e.g. a calibration block) or not loadable
                numCalibBlocksFound_ += 1 ;
            }
        }
        // Finalising runs only on the last id's step, even if that id was null; this is where the
        // extra steps get added.
        if (ctr == (obIds_.length - 1)) {
            loadedObs_ = new ObservationBlock[obVector_.size()];
            obVector_.copyInto(loadedObs_);
            int numGroupedOBs = groupOBs();
            // One extra step for computeVisibilities plus one per group for buildChart.
            upperLimit_ = upperLimit_ + 1 + numGroupedOBs;
            obsLoaded_ = true;
        }
    }

    /**
     *  groups the ObservationBlocks which loaded
     *
     * @return    An int value
     */
    private int groupOBs() {
        ObDataContainer[] containers = VisiplotUtils.getOBContainers(loadedObs_);
        // The group option is passed straight through; the order of the sorted array is the order
        // in which buildChart adds charts.
        groupedObs_ = VisiplotUtils.groupDuplicates(containers, visiplotOptions_.isEnabled(VisiPlotOptions.groupPlotKey));
        groupedObs_ = VisiplotUtils.sort(groupedObs_, visiplotOptions_);

        return groupedObs_.length;
    }

    /**
     *  loads the requested ob associated with id
     *
     * @param  id id of ob to load
     * @return    The oB value
     */
    private ObservationBlock getOB(Long id) {
        // Returns null for anything that is not an ObservationBlock, and also after announcing a
        // not-found or I/O error. loadOBs counts every null as a calibration block.
        ObservationBlock rc = null;

        try {
            // get the ob from the object manager
            Media device = Config.getCfg().getMediaFromId(id);
            Class objType = Config.getCfg().getClassFromId(id);
            BusinessObject bo = (BusinessObject) objMgr.getBusObj(device, id, objType);

            if (bo instanceof ObservationBlock) {
                rc = (ObservationBlock) bo;
            }

        } catch (ObjectNotFoundException e) {
            e.printStackTrace();
            ErrorMessages.announceNoObject(null, e);

            return (null);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);

            return (null);
        }

        return (rc);
    }

}
