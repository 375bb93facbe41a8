package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dfs.phase2.EphemerisPoint;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.util.ParamKeyValues;

/**
 * What the scheduling tools need of an observation block to tell whether and when it can be
 * observed: the block, its run and status, and, gathered from the repository, its time intervals,
 * masks, baseline, ephemeris, optical components per template, template parameter values and the
 * templates whose default values apply.
 */
public class ObsBlockTargetConstraintInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obId;
    private Integer schedRepId;
    private OBStatus.Status status;
    private SchedRep sched;
    private String baseline;
    private List<EphemerisPoint> ephemeris;
    private List<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
    private List<ObsBlockMaskInfo> masks = new ArrayList<ObsBlockMaskInfo>();
    private Map<Integer, List<String>> optComponents = new HashMap<Integer, List<String>>();
    private List<ParamKeyValues> params = new ArrayList<ParamKeyValues>();
    private List<String> tplDefaultValues = new ArrayList<String>();
    private String itemName;
    private String instrument;
    private Integer obExecutionTime;
    private Integer userPriority;
    private SchedNode parent;
    private TimeLinkInterval timeLinkInterval;
    private int timeLinkIndex;
    private boolean firstTL;
    private Integer groupScoreMax;
    private Float groupScore;
    private Integer contribution;
    private boolean laserRequired;
    private List<ObsBlockTargetConstraintInfo> concatenationList;

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public Integer getSchedRepId() {
        return schedRepId;
    }

    public void setSchedRepId(Integer schedRepId) {
        this.schedRepId = schedRepId;
    }

    public OBStatus.Status getStatus() {
        return status;
    }

    public void setStatus(OBStatus.Status status) {
        this.status = status;
    }

    public SchedRep getSched() {
        return sched;
    }

    public void setSched(SchedRep sched) {
        this.sched = sched;
    }

    public String getBaseline() {
        return baseline;
    }

    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }

    public void setEphemeris(List<EphemerisPoint> ephemeris) {
        this.ephemeris = ephemeris;
    }

    public void addTimeInterval(TimeInterval interval) {
        timeIntervals.add(interval);
    }

    public List<ObsBlockMaskInfo> getMasks() {
        return masks;
    }

    public void addMaskInfo(ObsBlockMaskInfo maskInfo) {
        masks.add(maskInfo);
    }

    /**
     * Adds an optical component the template signature tsId of the block uses.
     */
    public void addOptComponent(Integer tsId, String componentName) {
        List<String> components = optComponents.get(tsId);
        if (components == null) {
            components = new ArrayList<String>();
            optComponents.put(tsId, components);
        }
        components.add(componentName);
    }

    public void addParam(ParamKeyValues param) {
        params.add(param);
    }

    /**
     * Names a template of the block whose parameters keep their default values.
     */
    public void addTplDefaultValue(String templateName) {
        tplDefaultValues.add(templateName);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    /** The execution time of the block, in seconds. */
    public Integer getObExecutionTime() {
        return obExecutionTime;
    }

    public void setObExecutionTime(Integer obExecutionTime) {
        this.obExecutionTime = obExecutionTime;
    }

    /** The sidereal time intervals among the block's time intervals. */
    public List<TimeInterval> getObSiderealTimeIntervals() {
        List<TimeInterval> sidereal = new ArrayList<TimeInterval>();
        for (TimeInterval interval : timeIntervals) {
            if (interval.isSiderealTimeInterval()) {
                sidereal.add(interval);
            }
        }
        return sidereal;
    }

    /** The user priority of the container (time link, group) holding the block. */
    public Integer getUserPriority() {
        return userPriority;
    }

    public void setUserPriority(Integer userPriority) {
        this.userPriority = userPriority;
    }

    /** The container (time link, group or concatenation) holding the block, null if none. */
    public SchedNode getParent() {
        return parent;
    }

    public void setParent(SchedNode parent) {
        this.parent = parent;
    }

    public void setTimeLinkInterval(TimeLinkInterval timeLinkInterval) {
        this.timeLinkInterval = timeLinkInterval;
    }

    /** The position of the block in its time link, in the order the links were loaded. */
    public void setTimeLinkIndex(int timeLinkIndex) {
        this.timeLinkIndex = timeLinkIndex;
    }

    /** True for the block its time link may have observed next. */
    public boolean isFirstTL() {
        return firstTL;
    }

    public void setFirstTL(boolean firstTL) {
        this.firstTL = firstTL;
    }

    public void setGroupScoreMax(Integer groupScoreMax) {
        this.groupScoreMax = groupScoreMax;
    }

    public void setGroupScore(Float groupScore) {
        this.groupScore = groupScore;
    }

    /** The block's contribution to its group's score. */
    public void setContribution(Integer contribution) {
        this.contribution = contribution;
    }

    public void setLaserRequired(boolean laserRequired) {
        this.laserRequired = laserRequired;
    }

    /**
     * Keeps the members of the block's concatenation: the list given (not a copy), shared by
     * all its members.
     */
    public void addConcatenationList(List<ObsBlockTargetConstraintInfo> concatenationList) {
        this.concatenationList = concatenationList;
    }
}
