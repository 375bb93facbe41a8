package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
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

    private ObsBlock obLight;
    private SchedRep schedRep;
    private SchedNode obParent;
    private List<TimeInterval> timeIntervalsSet = new ArrayList<TimeInterval>();
    private String piLastName;
    private Long startTime;
    private Integer concatenationId;
    private int userPriority;
    private boolean switchColor;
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
}
