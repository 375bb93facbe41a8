/*
 * A plain serialisable holder, filled through setters by whatever builds the overview rows; most
 * getters return what was set. The rest derive list columns on the fly: the parent's kind and id
 * from the container node, and the observing constraints from the block's ConstraintSet. Each
 * returns null, an empty string or 0 when the node, block or set is missing, instead of throwing.
 */
package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * An observation block as the overview lists show it: the block without its details, its run,
 * the container node holding it, its time intervals, and what a list row shows with it (the
 * PI's last name, when it started, the concatenation it belongs to, its priority, and whether its
 * row switches colour).
 */
public class ObsBlockLightContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constraint getters below read through this block; when it is null they all return null.
     */
    private ObsBlock obLight;
    private SchedRep schedRep;
    private SchedNode obParent;
    /**
     * Starts empty and has no setter, so callers add intervals through the live list the getter
     * returns.
     */
    private List<TimeInterval> timeIntervalsSet = new ArrayList<TimeInterval>();
    private String piLastName;
    private Long startTime;
    private Integer concatenationId;
    /**
     * Primitive, so it is 0 until set, while startTime and concatenationId stay null.
     */
    private int userPriority;
    private boolean switchColor;
    /**
     * Stays 0 until setLastEndInterval is called.
     */
    private long lastEndInterval;

    public ObsBlock getObLight() {
        return obLight;
    }

    public void setObLight(ObsBlock obLight) {
        this.obLight = obLight;
    }

    public SchedRep getSchedRep() {
        return schedRep;
    }

    public void setSchedRep(SchedRep schedRep) {
        this.schedRep = schedRep;
    }

    public SchedNode getObParent() {
        return obParent;
    }

    public void setObParent(SchedNode obParent) {
        this.obParent = obParent;
    }

    public List<TimeInterval> getTimeIntervalsSet() {
        return timeIntervalsSet;
    }

    public String getPiLastName() {
        return piLastName;
    }

    public void setPiLastName(String piLastName) {
        this.piLastName = piLastName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Integer getConcatenationId() {
        return concatenationId;
    }

    public void setConcatenationId(Integer concatenationId) {
        this.concatenationId = concatenationId;
    }

    public int getUserPriority() {
        return userPriority;
    }

    public void setUserPriority(int userPriority) {
        this.userPriority = userPriority;
    }

    public boolean isSwitchColor() {
        return switchColor;
    }

    public void setSwitchColor(boolean switchColor) {
        this.switchColor = switchColor;
    }

    /** The end of the block's last time window (seconds), once it has been worked out. */
    public long getLastEndInterval() {
        return lastEndInterval;
    }

    public void setLastEndInterval(long lastEndInterval) {
        this.lastEndInterval = lastEndInterval;
    }

    /** The container holding the block, null if none (as {@link #getObParent()}). */
    public SchedNode getParentInfo() {
        return obParent;
    }

    /** The kind of container holding the block (e.g. GROUP), empty if it is in none. */
    public String getParent() {
        // Two null cases give an empty string: no parent node, or a node with no container type.
        String code = obParent == null ? null : obParent.getContainerType();
        // A stored code is turned into its constant and shown by name(), which need not equal the
        // code.
        return code == null ? "" : SchedEdge.ContainerType.fromCode(code).name();
    }

    /** The node id of the container holding the block, 0 if it is in none. */
    public Integer getParentId() {
        // Boxed 0 rather than null when there is no parent, so callers can unbox the result.
        return obParent == null ? Integer.valueOf(0) : obParent.getNodeId();
    }

    private ConstraintSet constraints() {
        // Each getter below calls this twice, once to test and once to read, so a null block or a
        // null set makes the value null.
        return obLight == null ? null : obLight.getConstraintSet();
    }

    /** The fractional lunar illumination the block allows, null without constraints. */
    public Float getFli() {
        return constraints() == null ? null : constraints().getFli();
    }

    /**
     * Same null rule as getFli, as for the sky transparency, airmass and seeing getters.
     */
    public Integer getMoonDistance() {
        return constraints() == null ? null : constraints().getMoonDistance();
    }

    public String getSkyTransparency() {
        return constraints() == null ? null : constraints().getSkyTransparency();
    }

    public Float getAirmass() {
        return constraints() == null ? null : constraints().getAirmass();
    }

    public Float getSeeing() {
        return constraints() == null ? null : constraints().getSeeing();
    }
}
