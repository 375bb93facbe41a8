/*
 * Holds a mask's id, status code, identifier and manufactured date as a serializable record with
 * plain getters and setters and no other logic; the id stays null until set.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Date;

public class MaskFors2 implements Serializable {

	private static final long serialVersionUID = 1L;
    private Integer id = null;
    private String maskStatus;
    private String maskNaid;
    private Date manufacturedDate;

    public MaskFors2() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMaskStatus() {
        return maskStatus;
    }

    public void setMaskStatus(String maskStatus) {
        this.maskStatus = maskStatus;
    }

    public String getMaskNaid() {
        return maskNaid;
    }

    public void setMaskNaid(String maskNaid) {
        this.maskNaid = maskNaid;
    }

    public Date getManufacturedDate() {
        return manufacturedDate;
    }

    public void setManufacturedDate(Date manufacturedDate) {
        this.manufacturedDate = manufacturedDate;
    }

}
