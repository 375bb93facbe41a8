/*
 * Mutable holder filled while a block is read. Setters store scalar constraints, and add methods
 * append to the interval, mask, component, parameter and default-template collections, which are
 * created empty with the object. The getters derive views on each call instead of caching them:
 * time intervals are split by isSiderealTimeInterval into sidereal and absolute lists, and
 * parameters are regrouped by template name. Concatenation state is a shared member list plus a
 * per-instance observable flag and a list of failing member ids, which resetConcatenationInfo
 * returns to true and empty.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /**
     * Sidereal and absolute intervals share this one list in the order added; no getter returns it
     * directly, only the two filtered copies.
     */
    private List<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
    /**
     * LinkedHashSet keeps the order the masks were added. ObsBlockMaskInfo defines no equals or
     * hashCode, so only the very same instance added twice is dropped; two infos with equal values
     * are both kept.
     */
    private Set<ObsBlockMaskInfo> masks = new LinkedHashSet<ObsBlockMaskInfo>();
    /**
     * Keyed by template signature id. As a HashMap it gives the keys no order, and a component
     * added twice for one id appears twice in its list.
     */
    private Map<Integer, List<String>> optComponents = new HashMap<Integer, List<String>>();
    /**
     * Flat list in insertion order; getTemplateMap and getParamList regroup it by template each
     * time they are called.
     */
    private List<ParamKeyValues> params = new ArrayList<ParamKeyValues>();
    private List<String> tplDefaultValues = new ArrayList<String>();
    private String itemName;
    private String instrument;
    private Integer obExecutionTime;
    private Integer userPriority;
    private SchedNode parent;
    private TimeLinkInterval timeLinkInterval;
    private int timeLinkIndex;
    /**
     * Primitive, so false until setFirstTL(true).
     */
    private boolean firstTL;
    private Integer groupScoreMax;
    private Float groupScore;
    private Integer contribution;
    private boolean laserRequired;
    /**
     * Null until addConcatenationList is called, so getConcatenationList can return null and
     * callers must check before iterating.
     */
    private List<ObsBlockTargetConstraintInfo> concatenationList;
    private Float fractionalLunarIllumination;
    private Long creationDate;
    private Float airmass;
    private Integer ra;
    private Integer dec;
    private Double diffRA;
    private Double diffDec;
    private Double propRA;
    private Double propDec;
    private Integer moonAngularDistance;
    private ObsBlock.Type type;
    private Float seeing;
    private String skyTransparency;
    private Integer twilight;
    private Long repeats;
    private Float strehlRatio;
    private String atm;
    private Double pwv;
    /**
     * Starts true and, together with concatenationNotObs, goes back to its start state only
     * through resetConcatenationInfo. setConcObservable changes this instance alone, not the other
     * members sharing the concatenation list.
     */
    private boolean concObservable = true;
    /**
     * Ids of members found not observable, in the order reported; starts empty.
     */
    private List<Integer> concatenationNotObs = new ArrayList<Integer>();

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
        // Keeps the given list itself, not a copy.
        this.ephemeris = ephemeris;
    }

    public void addTimeInterval(TimeInterval interval) {
        // Accepts sidereal and absolute intervals alike; they are told apart only when a getter
        // filters them.
        timeIntervals.add(interval);
    }

    public Set<ObsBlockMaskInfo> getMasks() {
        // Returns the live set, so adding through it has the same effect as addMaskInfo.
        return masks;
    }

    public void addMaskInfo(ObsBlockMaskInfo maskInfo) {
        masks.add(maskInfo);
    }

    /**
     * Adds an optical component the template signature tsId of the block uses.
     */
    public void addOptComponent(Integer tsId, String componentName) {
        // Looks up the list for tsId and creates it on first use: adding (5, "A"), (5, "B") and
        // (7, "C") leaves {5=[A, B], 7=[C]}. A null tsId is accepted, because HashMap allows a
        // null key.
        List<String> components = optComponents.get(tsId);
        if (components == null) {
            components = new ArrayList<String>();
            optComponents.put(tsId, components);
        }
        components.add(componentName);
    }

    public void addParam(ParamKeyValues param) {
        // Stored flat; the parameter's template name, read by getTemplateMap, decides which group
        // it joins.
        params.add(param);
    }

    /**
     * Names a template of the block whose parameters keep their default values.
     */
    public void addTplDefaultValue(String templateName) {
        // No check for duplicates, so naming a template twice lists it twice in
        // getTemplateDefaultFilterList.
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
        // Builds a new list on every call and keeps the stored order. Removing from the result
        // leaves the stored intervals untouched, though the interval objects themselves are
        // shared.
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
        // Replaces any earlier list rather than appending to it, whatever the method name
        // suggests.
        this.concatenationList = concatenationList;
    }

    /** The fractional lunar illumination the block allows. */
    public Float getFractionalLunarIllumination() {
        return fractionalLunarIllumination;
    }

    public void setFractionalLunarIllumination(Float fractionalLunarIllumination) {
        this.fractionalLunarIllumination = fractionalLunarIllumination;
    }

    /** When the block was created (ms since 1970). */
    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    /** The largest airmass the block allows. */
    public Float getAirmass() {
        return airmass;
    }

    public void setAirmass(Float airmass) {
        this.airmass = airmass;
    }

    /** The target's right ascension, in milliarcseconds. */
    public Integer getRa() {
        return ra;
    }

    public void setRa(Integer ra) {
        this.ra = ra;
    }

    /** The target's declination, in milliarcseconds. */
    public Integer getDec() {
        return dec;
    }

    public void setDec(Integer dec) {
        this.dec = dec;
    }

    /** The target's differential tracking rate in right ascension. */
    public Double getDiffRA() {
        return diffRA;
    }

    public void setDiffRA(Double diffRA) {
        this.diffRA = diffRA;
    }

    /** The target's differential tracking rate in declination. */
    public Double getDiffDec() {
        return diffDec;
    }

    public void setDiffDec(Double diffDec) {
        this.diffDec = diffDec;
    }

    /** The target's proper motion in right ascension. */
    public Double getPropRA() {
        return propRA;
    }

    public void setPropRA(Double propRA) {
        this.propRA = propRA;
    }

    /** The target's proper motion in declination. */
    public Double getPropDec() {
        return propDec;
    }

    public void setPropDec(Double propDec) {
        this.propDec = propDec;
    }

    /** The smallest distance to the moon the block allows, in degrees. */
    public Integer getMoonAngularDistance() {
        return moonAngularDistance;
    }

    public void setMoonAngularDistance(Integer moonAngularDistance) {
        this.moonAngularDistance = moonAngularDistance;
    }

    /** The kind of block. */
    public ObsBlock.Type getType() {
        return type;
    }

    public void setType(ObsBlock.Type type) {
        this.type = type;
    }

    /** The seeing the block asks for. */
    public Float getSeeing() {
        return seeing;
    }

    public void setSeeing(Float seeing) {
        this.seeing = seeing;
    }

    /** The sky transparency the block asks for. */
    public String getSkyTransparency() {
        return skyTransparency;
    }

    public void setSkyTransparency(String skyTransparency) {
        this.skyTransparency = skyTransparency;
    }

    /** The twilight constraint of the block. */
    public Integer getTwilight() {
        return twilight;
    }

    public void setTwilight(Integer twilight) {
        this.twilight = twilight;
    }

    /** How often the block is to be executed. */
    public Long getRepeats() {
        return repeats;
    }

    public void setRepeats(Long repeats) {
        this.repeats = repeats;
    }

    /** The Strehl ratio the block asks for. */
    public Float getStrehlRatio() {
        return strehlRatio;
    }

    public void setStrehlRatio(Float strehlRatio) {
        this.strehlRatio = strehlRatio;
    }

    /** The code of the atmospheric condition the block asks for. */
    public String getAtm() {
        return atm;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }

    /** The precipitable water vapour the block allows. */
    public Double getPwv() {
        return pwv;
    }

    public void setPwv(Double pwv) {
        this.pwv = pwv;
    }

    /** The execution time of the block, in seconds. */
    public Integer getExecutionTime() {
        // Second name for the same field as getObExecutionTime; both always return the same value.
        return obExecutionTime;
    }

    /** The absolute time intervals of the block (the sidereal ones apart). */
    public List<TimeInterval> getTimeIntervalConstraint() {
        // Exact complement of getObSiderealTimeIntervals, so each stored interval lands in one of
        // the two lists: stored [S1, A1, S2] with S sidereal gives [A1] here and [S1, S2] there.
        List<TimeInterval> absolute = new ArrayList<TimeInterval>();
        for (TimeInterval interval : timeIntervals) {
            if (!interval.isSiderealTimeInterval()) {
                absolute.add(interval);
            }
        }
        return absolute;
    }

    public List<TimeInterval> getSiderealTimeIntervals() {
        // Delegates, so it also returns a fresh filtered list on each call.
        return getObSiderealTimeIntervals();
    }

    /** The block's template parameter values, by template name. */
    public Map<String, List<ParamKeyValues>> getTemplateMap() {
        // Rebuilds the grouping on each call and keeps param order within a template: params
        // P1(a), P2(b), P3(a) give {a=[P1, P3], b=[P2]}. A null template name becomes a null key,
        // which HashMap allows.
        Map<String, List<ParamKeyValues>> byTemplate = new HashMap<String, List<ParamKeyValues>>();
        for (ParamKeyValues param : params) {
            List<ParamKeyValues> values = byTemplate.get(param.getTemplate());
            if (values == null) {
                values = new ArrayList<ParamKeyValues>();
                byTemplate.put(param.getTemplate(), values);
            }
            values.add(param);
        }
        return byTemplate;
    }

    /** The parameter values of one template of the block, empty if it has none. */
    public List<ParamKeyValues> getParamList(String template) {
        // Because the map is rebuilt on each call, the list returned is never the stored params
        // list. Adding to it does not add a parameter, and an unknown template gets a new empty
        // list rather than null.
        List<ParamKeyValues> values = getTemplateMap().get(template);
        return values == null ? new ArrayList<ParamKeyValues>() : values;
    }

    /** The templates of the block whose default values apply. */
    public List<String> getTemplateDefaultFilterList() {
        // Returns the live list, so changes made through it affect this block.
        return tplDefaultValues;
    }

    public TimeLinkInterval getTimeLinkInterval() {
        return timeLinkInterval;
    }

    /** The node id of the time link holding the block, -1 if it is in none. */
    public Integer getTimeLinkId() {
        // Only a TimeLink parent yields its node id; a null parent fails the instanceof test, and
        // a group or concatenation parent also gives -1.
        return parent instanceof TimeLink ? parent.getNodeId() : Integer.valueOf(-1);
    }

    public Integer getGroupScoreMax() {
        return groupScoreMax;
    }

    public Float getGroupScore() {
        return groupScore;
    }

    public Integer getContribution() {
        return contribution;
    }

    public boolean isLaserRequired() {
        return laserRequired;
    }

    public List<ObsBlockTargetConstraintInfo> getConcatenationList() {
        return concatenationList;
    }

    /** False once a member of the block's concatenation was found not observable. */
    public boolean getConcObservable() {
        return concObservable;
    }

    public void setConcObservable(boolean concObservable) {
        this.concObservable = concObservable;
    }

    /** Records a member of the block's concatenation that is not observable. */
    public void addConcatenationNotObs(Integer obId) {
        // Appends without checking for duplicates and does not change concObservable; callers set
        // that flag separately.
        concatenationNotObs.add(obId);
    }

    public List<Integer> getConcatenationNotObsList() {
        // Returns the live list that resetConcatenationInfo clears.
        return concatenationNotObs;
    }

    /** Observable again, with no member of the concatenation found not observable. */
    public void resetConcatenationInfo() {
        concObservable = true;
        // Clears in place rather than replacing the list, so a list obtained earlier from
        // getConcatenationNotObsList is emptied too.
        concatenationNotObs.clear();
    }
}
