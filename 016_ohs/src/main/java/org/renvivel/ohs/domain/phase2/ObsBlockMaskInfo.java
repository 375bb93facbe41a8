/*
 * Read-only snapshot of one mask use. All five values are set by the full constructor and there
 * are no setters, so an instance built with the no-argument constructor keeps every field null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Date;

import org.renvivel.ohs.core.utilities.OBStatus;

/**
 * A mask an observation block uses, as the constraint info of the block carries it: the block,
 * its status, and the mask's status, id and manufacturing date.
 */
public class ObsBlockMaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obId;
    private OBStatus.Status obStatus;
    private String maskStatus;
    private String maskNaid;
    /**
     * The getter hands out this same Date instance, which is mutable. The class defines no equals
     * or hashCode, so two snapshots with equal values still count as different in a set.
     */
    private Date manufacturedDate;

    public ObsBlockMaskInfo() {
    }

    public ObsBlockMaskInfo(Integer obId, OBStatus.Status obStatus, String maskStatus, String maskNaid,
            Date manufacturedDate) {
        this.obId = obId;
        this.obStatus = obStatus;
        this.maskStatus = maskStatus;
        this.maskNaid = maskNaid;
        this.manufacturedDate = manufacturedDate;
    }

    public Integer getObId() {
        return obId;
    }

    public OBStatus.Status getObStatus() {
        return obStatus;
    }

    public String getMaskStatus() {
        return maskStatus;
    }

    public String getMaskNaid() {
        return maskNaid;
    }

    public Date getManufacturedDate() {
        return manufacturedDate;
    }
}
