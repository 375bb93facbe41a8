/*
 * Wraps an ObsBlock for verification scripts, together with its parent container, the verification
 * report and the SchedRep of its run. The constructor precomputes adapters over the ordinary and
 * the sidereal time intervals, both null when the block has none. It also splits the templates
 * into an optional leading acquisition template and the rest. Most getters build a new adapter or
 * read straight from the block, its description, target package or SchedRep. The two setters write
 * the new time into the report and then onto the block. Missing parts only cause log warnings at
 * construction; getters that dereference them later throw NullPointerException.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.springframework.beans.BeanUtils;

/**
 * Adapter for the ObsBlock class
 *
 */
public class ObsBlockAdapter implements ObservationBlockAPI {

    private static final Logger LOG = Logger.getLogger(ObsBlockAdapter.class);
    /**
     * Length of a day in seconds, used to recognise sidereal intervals ending at the day boundary.
     */
    private static final int SEC_IN_DAY = 86400;
    private ObsBlock obsBlock;
    /**
     * The first template when its type is ACQUISITION, otherwise null.
     */
    private Template acquisitionTemplate;
    /**
     * Templates after the acquisition template; never null, and empty when there are no
     * signatures.
     */
    private List<Template> odtTemplates;
    private TimeIntervalSetAdapter timeIntervalSetAdapter;
    /**
     * Built from the merged sidereal list returned by retrieveSingleSTTimeInterval, not from the
     * raw list.
     */
    private TimeIntervalSetAdapter stTimeIntervalSetAdapter;
    /**
     * The setters cast this to ExecutionTimeReport, so they need a report of that type.
     */
    private VerificationReport report;
    private ObsBlockContainer parent;
    /**
     * Source of every getRun* value and of the phase 1 targets; it is not null-checked.
     */
    private SchedRep schedRep;


    /**
     * Constructor.
     *
     * @param   obsBlock        the instance that needs to be wrapped
     * @param   parent          parent of the observation block
     * @param   report          the report that need to be updated
     */
    public ObsBlockAdapter(ObsBlock obsBlock, ObsBlockContainer parent, VerificationReport report, SchedRep schedRep) {
        this.report = report;
        this.parent = parent;
        this.obsBlock = obsBlock;
        this.schedRep = schedRep;
        
        // Further initialization
        if (obsBlock.getObsDescription() == null) {
            LOG.warn("ObsBlock has no obs description");
        }
        // The test uses getTimeIntervals(), but the adapters are built from getListTimeIntervals()
        // and getListSTTimeIntervals(). When the test finds null, both adapters stay null:
        // getNumberOfSiderealTimeIntervals then throws, and the interval getters return null.
        List<TimeInterval> timeIntervals = obsBlock.getTimeIntervals();
        if (timeIntervals == null)  {
            LOG.warn("ObsBlock has no time intervals");
            timeIntervalSetAdapter = null;
            stTimeIntervalSetAdapter = null;
        }
        else {
            timeIntervalSetAdapter = new TimeIntervalSetAdapter(obsBlock.getListTimeIntervals());
            stTimeIntervalSetAdapter = new TimeIntervalSetAdapter(retrieveSingleSTTimeInterval(obsBlock.getListSTTimeIntervals()));
        }

        acquisitionTemplate = null;
        // Starts as an empty list so getNumberOfODTemplates works even without signatures.
        odtTemplates = Collections.emptyList();
        // Without an obs description there are no template signatures to read.
        List<Template> templates = obsBlock.getObsDescription() == null ? null : obsBlock.getObsDescription().getTemplateSignatures();
        if (templates != null && !templates.isEmpty()) {
            // A copy, so removing the acquisition template below leaves the description's own list
            // untouched.
            odtTemplates = new ArrayList<Template>(templates);
            // Only index 0 is checked; an acquisition template anywhere else stays among the ODT
            // templates.
            if (templates.get(0).getType() == Template.Type.ACQUISITION) {
                acquisitionTemplate = templates.get(0);
                odtTemplates.remove(0);
            } else {
                acquisitionTemplate = null;
            }
        } else {
            LOG.warn("ObsBlock has no template signatures");
        }

        // These checks only log. The getters fetch the same parts again without guarding against
        // null.
        TargetPackage targetPackage = obsBlock.getTargetPackage();
        if (targetPackage == null) {
            LOG.warn("ObsBlock has no target package");
        }

        Set<FindingChart> findingCharts = obsBlock.getFindingCharts() ;
        if (findingCharts == null) {
            LOG.warn("ObsBlock has no finding charts");
        }

        ConstraintSet constraintSet = obsBlock.getConstraintSet();
        if (constraintSet == null) {
            LOG.warn("ObsBlock has no constraint set");
        }

        EphemerisFile ephemerisFile = obsBlock.getEphemerisFile();
        if (ephemerisFile == null) {
            LOG.warn("ObsBlock has no ephemeris files");
        }
    }


    /**
     * Retrieves the sidereal time intervals from the list passed as input.
     * If the list holds exactly one interval starting at 0 and one ending at the end of
     * the day, these two are collapsed into a single interval.
     * @param   listSTTimeIntervals     list of time intervals
     *
     * @return      a copy of the input list, where the interval starting at 0 and the interval
     *                  ending at the end of the day are replaced by a single interval
     *                  whose length is their sum
     */
    private List<TimeInterval> retrieveSingleSTTimeInterval(List<TimeInterval> listSTTimeIntervals) {
        // Working copy that is returned; the input list itself is never modified.
        List<TimeInterval> stList = new LinkedList<TimeInterval>();
        // Collects every interval that starts at 0 or ends at SEC_IN_DAY; the merge needs exactly
        // two.
        List<TimeInterval> unionList = new LinkedList<TimeInterval>();

        for (TimeInterval ti : listSTTimeIntervals) {
            stList.add(ti);
        }

        // These receive property copies of the boundary intervals, so the merge edits copies
        // rather than the caller's elements.
        TimeInterval ti1= new TimeInterval();
        TimeInterval ti2= new TimeInterval();

        // Visit the list
        for (TimeInterval sti : listSTTimeIntervals) {
            if (sti.getStartInterval() == 0 ||
                    sti.getEndInterval() == SEC_IN_DAY) {
                unionList.add(sti);
            }


            // An interval that both starts at 0 and ends at SEC_IN_DAY is copied into ti1 only,
            // because the branches are exclusive.
            if (sti.getStartInterval() == 0) {
                BeanUtils.copyProperties(sti, ti1);
            } else if (sti.getEndInterval() == SEC_IN_DAY) {
                BeanUtils.copyProperties(sti, ti2);
            }


        }
        // For example, [0,3600] and [82800,86400] both enter unionList, ti1 copies the first and
        // ti2 the second. ti2's end becomes 86400+3600=90000, giving one interval [82800,90000]
        // that runs past the day boundary.
        if (unionList != null && unionList.size() == 2 &&
                ti1.getTiId() != null &&
                ti2.getTiId() != null) {
            ti2.setEndInterval(ti2.getEndInterval() + ti1.getEndInterval());

            // removeAll matches by equals. The merged interval is appended at the end, so list
            // order changes after a merge.
            stList.removeAll(unionList);
            stList.add(ti2);
        }

        return stList;
    }



    public TemplateAPI getAcquisitionTemplate() {
        // Null when no acquisition template was found; otherwise a new adapter on each call.
        return acquisitionTemplate == null ? null : new TemplateAdapter(acquisitionTemplate);
    }

    public ConstraintSetAPI getConstraintSet() {
        // A missing constraint set is wrapped as is, and the adapter's getters then throw.
        return new ConstraintSetAdapter(obsBlock.getConstraintSet());
    }

    public int getExecutionTime() {
        return obsBlock.getExecutionTime();
    }

    public int getExposureTime() {
        return obsBlock.getExposureTime();
    }

    public FindingChartSetAPI getFindingCharts() {
        // A null set is handed on; FindingChartSetAdapter counts it as empty.
        return new FindingChartSetAdapter(obsBlock.getFindingCharts());
    }

    public String getId() {
        return String.valueOf(obsBlock.getObId());
    }

    public String getInstrumentComments() {
        return obsBlock.getInstComments();
    }

    public String getInstrumentName() {
        // Throws NullPointerException when the block has no obs description, a case the
        // constructor only logs.
        return obsBlock.getObsDescription().getInstrument();
    }

    public String getName() {
        return obsBlock.getItemName();
    }

    public int getNumberOfFindingCharts() {
        // Uses the same null-as-zero rule as FindingChartSetAdapter.
        return obsBlock.getFindingCharts() == null ? 0 : obsBlock.getFindingCharts().size();
    }

    public int getNumberOfODTemplates() {
        // Excludes the acquisition template, so getTemplateAt accepts indices 0 to this count.
        return odtTemplates.size();
    }


    /**
     * Return the number of sidereal time intervals
     *
     * @return  number of items
     */
    public int getNumberOfSiderealTimeIntervals() {
        // Throws when the constructor found no time intervals and left the adapter null.
        return stTimeIntervalSetAdapter.getNumberOfTimeIntervals();
    }

    public String getRunID() {
        // The getRun* methods read the SchedRep given at construction, and for id, flags and sky
        // transparency also its ObsRun.
        return String.valueOf(schedRep.getObsRun().getId());
    }

    public String getRunMode() {
        return obsBlock.getObsDescription().getMode();
    }

    public String getRunNights() {
        return String.valueOf(schedRep.getNights());
    }

    public String getRunFlags() {
        return String.valueOf(schedRep.getObsRun().getFlags());
    }

    public String getRunMoon() {
        return String.valueOf(schedRep.getMoon());
    }

    public String getRunSeeing() {
        return String.valueOf(schedRep.getSeeingFloat());
    }

    public String getRunSkyTransp() {
        return String. valueOf(schedRep.getObsRun().getSkyTransparency());
    }

    public TimeIntervalSetAPI getSTTimeIntervals() {
        return stTimeIntervalSetAdapter;
    }

    public TargetAPI getTarget() {
        // Wraps even a missing target package; getTargetDec, getTargetName and getTargetRa throw
        // in that case.
        return new TargetPackageAdapter(obsBlock.getTargetPackage());
    }

    public int getTargetDec() {
        return obsBlock.getTargetPackage().getDec();
    }

    public String getTargetName() {
        return obsBlock.getTargetPackage().getItemName();
    }

    public int getTargetRa() {
        return obsBlock.getTargetPackage().getRa();
    }

    public TemplateAPI getTemplateAt(int templateIndex) {
        // Index 0 is always the acquisition slot, which holds null when there is none.
        if (templateIndex == 0) {
            return getAcquisitionTemplate();
        } else {
            templateIndex--;
            // Index n>0 maps to odtTemplates[n-1], so 2 gives the second ODT template. An index
            // above getNumberOfODTemplates() throws IndexOutOfBoundsException from the list.
            return new TemplateAdapter(odtTemplates.get(templateIndex));
        }
    }

    public TimeIntervalSetAPI getTimeIntervals() {
        // Null when the block had no time intervals, as set in the constructor.
        return timeIntervalSetAdapter;
    }

    public String getType() {
        // Uses toString of the type; a null type throws.
        return obsBlock.getType().toString();
    }

    public String getUserComments() {
        return obsBlock.getUserComments();
    }

    public void setExecutionTime(int execTime) {
        ((ExecutionTimeReport)report).setExecutionTime(obsBlock, Integer.valueOf(execTime));
        // Written after the report, so when the cast fails with ClassCastException the block keeps
        // its old value.
        obsBlock.setExecutionTime(execTime);
    }

    public void setExposureTime(int expTime) {
        ((ExecutionTimeReport)report).setExposureTime(obsBlock, Integer.valueOf(expTime));
        // Same order as setExecutionTime: report first, then the block.
        obsBlock.setExposureTime(expTime);
    }

    public String toString() {
        return  new StringBuilder().append("ObAdapter[")
                .append(obsBlock.getObId())
                .append(", ").append(obsBlock.getItemName())
                .append("]").toString();
    }

    /**
     * Returns the parent container of this observation block. It can be <code>null</code> if the ob block
     * doesn't belong to anything
     *
     * @return  parent object
     */
    public ContainerAPI getParentContainer() {
        // Null parent gives null; otherwise a new ContainerAdapter that shares this block's
        // report.
        return parent == null ? null : new ContainerAdapter(parent, report);
    }

    @Override
    public EphemerisFileAPI getEphemerisFile() {
        // Wraps even a missing ephemeris file, whose adapter then throws on every accessor.
        return new EphemerisFileAdapter(obsBlock.getEphemerisFile());
    }

    @Override
    public Phase1TargetSetAPI getPhase1Targets() {
        // Follows the SchedRep to its run's proposal and wraps that proposal's targets.
        return new Phase1TargetSetAdapter(schedRep.getObsRun().getProposal().getTargets());
    }
}
