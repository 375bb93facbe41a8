package org.renvivel.ohs.phrs;

/**
 * A run of an observing programme (a row of obs_runs), as ObsProgramme lists them.
 */
public class ObsRun extends PhrsBusinessObject {

    private long programmeId_;

    public ObsRun(int id) {
        setId(id);
    }

    public long getProgrammeId() {
        return programmeId_;
    }

    public void setProgrammeId(long programmeId) {
        programmeId_ = programmeId;
        firePropertyChangeEvent();
    }
}
