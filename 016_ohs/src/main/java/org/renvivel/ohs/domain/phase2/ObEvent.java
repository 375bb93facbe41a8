/*
 * Records one timestamped event on an OB, identified by an ObEventPK and linked to the
 * ObEventRegister entry that produced it and, optionally, an ObReport. The register id is kept in
 * its own field: the six-argument constructor takes it directly, while setObEventRegister derives
 * it from the register's key. Events order by event time, with ties broken by the key's obEventId,
 * so sorting a collection of events gives chronological order.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class ObEvent implements Serializable, Comparable<ObEvent> {

    private ObEventPK obEventPK;
    private Long eventTime;
    private ObReport obReport;
    private ObEventRegister obEventRegister;
    private Integer obId;
    /**
     * Kept separately from obEventRegister so the id is available without the register object; it
     * is only filled by the six-argument constructor, setObEventRegister or the setter.
     */
    private Integer obEventRegisterId;

    @Override
    public String toString() {
        return "ObEvent [eventTime=" + eventTime + ", obId=" + obId + "]";
    }

    public ObEvent() {
    }

    /**
     * Leaves obReport and obEventRegisterId null, even though a register is passed in.
     */
    public ObEvent(ObEventPK obEventPK, Long eventTime,
            ObEventRegister obEventRegister, Integer obId) {
        this.obEventPK = obEventPK;
        this.eventTime = eventTime;        
        this.obEventRegister = obEventRegister;
        this.obId = obId;
    }

    /**
     * The obReport argument is stored and returned by getObReport.
     */
    public ObEvent(ObEventPK obEventPK, Long eventTime,
            ObReport obReport, ObEventRegister obEventRegister, Integer obId) {
        this.obEventPK = obEventPK;
        this.eventTime = eventTime;
        this.obReport = obReport;
        this.obEventRegister = obEventRegister;
        this.obId = obId;
    }

    public ObEvent(ObEventPK obEventPK, Long eventTime, ObReport obReport,
            ObEventRegister obEventRegister, Integer obId, Integer obEventRegisterId) {
        this.obEventPK = obEventPK;
        this.eventTime = eventTime;
        this.obReport = obReport;
        this.obEventRegister = obEventRegister;
        this.obId = obId;
        setObEventRegisterId(obEventRegisterId);
    }

    public ObEventPK getObEventPK() {
        return this.obEventPK;
    }

    public void setObEventPK(ObEventPK obEventPK) {
        this.obEventPK = obEventPK;
    }

    public Long getEventTime() {
        return this.eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public ObReport getObReport() {
        return this.obReport;
    }

    public void setObReport(ObReport obReport) {
        this.obReport = obReport;
    }

    public ObEventRegister getObEventRegister() {
        return this.obEventRegister;
    }

    public void setObEventRegister(ObEventRegister obEventRegister) {
        this.obEventRegister = obEventRegister;
        // The register and its ObEventRegisterPK must both be non-null here, otherwise a
        // NullPointerException is thrown before the id is copied.
        setObEventRegisterId(obEventRegister.getObEventRegisterPK().getObEventRegisterId());
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public void setObEventRegisterId(Integer obEventRegisterId) {
        this.obEventRegisterId = obEventRegisterId;
    }

    public Integer getObEventRegisterId() {
        return obEventRegisterId;
    }

    /**
     * @param obEvent the object to be compared with this one
     * @return 1 if this event was created after the other else it returns -1 if
     * the event was created before the other If the timings are equal we
     * compare the unique ids in the same way
     */
    @Override
    public int compareTo(ObEvent obEvent) {
        // A null argument makes this event sort after it.
        if (obEvent == null) {
            return 1;
        }

        // Both events must have non-null event times and, on a tie, non-null keys, or this throws
        // a NullPointerException.
        int compareTo = getEventTime().compareTo(obEvent.getEventTime());
        if (compareTo == 0) {
            // Tie-break example: two events both at time 100 with obEventId 5 and 7 give a
            // negative result, so the id-5 event sorts first.
            compareTo = getObEventPK().compareTo(obEvent.getObEventPK());
        }
        return compareTo;
    }
}
