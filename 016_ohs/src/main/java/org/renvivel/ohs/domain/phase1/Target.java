/*
 * Models a serializable target whose identity is the nested composite key Id, made of a Short
 * number and the owning Proposal. Target's equals and hashCode consult only that key, so two
 * instances with the same key are equal however their other properties differ. All other fields,
 * including an optional linked VltiTarget, are plain properties with getters and setters and no
 * checks.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Target entity
 */
public class Target implements Serializable {

    private static final long serialVersionUID = 7001994488982635740L;

    /**
     * Composite key whose equality and hash both combine the Short and the Proposal, so Proposal's
     * own equals and hashCode decide whether two keys match.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = -2730564103491006183L;

        private Short     id;
        private Proposal proposal;

        @Override
        public boolean equals(Object value) {
            if (this == value) {
                return true;
            }

            if (!(value instanceof Id)) {
                return false;
            }

            final Id rhs = (Id) value;
            // EqualsBuilder compares each pair with equals and treats two nulls as equal, so two
            // fresh keys with nothing set compare equal.
            return new EqualsBuilder().append(id, rhs.id)
                                      .append(proposal, rhs.proposal)
                                      .isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields in the same order as equals, so equal keys get equal hash
            // codes; 17 is the start value and 37 the multiplier.
            return new HashCodeBuilder(17, 37).append(id).append(proposal).toHashCode();
        }

        public Short getId() {
            return id;
        }

        public void setId(Short value) {
            this.id = value;
        }

        public Proposal getProposal() {
            return proposal;
        }

        public void setProposal(Proposal proposal) {
            this.proposal = proposal;
        }
    }

    /**
     * The only state used by equals and hashCode, so changing it after the Target is placed in a
     * hash-based collection leaves the entry under its old hash.
     */
    private Id      id;
    private String  itemName;
    private Integer rA;
    private Integer     dec;
    private String  magnitude;
    private String  angularDiam;
    private String  comments;
    private Float      equinox;
    private String  runReferences;
    private Integer timeTargets;
    /**
     * Held by reference: setVltiTarget stores whatever it is given, null included.
     */
    private VltiTarget vltiTarget;
    

    @Override
    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }

        if (!(value instanceof Target)) {
            return false;
        }

        final Target rhs = (Target) value;
        // Two Targets whose ids are both null count as equal here.
        return new EqualsBuilder().append(id, rhs.id).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id).toHashCode();
    }

    public Id getId() {
        return id;
    }

    public void setId(Id value) {
        this.id = value;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String value) {
        this.itemName = value;
    }

    public Integer getrA() {
        return rA;
    }
    
    public VltiTarget getVltiTarget() {
		return vltiTarget;
	}

	public void setVltiTarget(VltiTarget vltiTarget) {
		this.vltiTarget = vltiTarget;
	}

    public void setrA(Integer value) {
        this.rA = value;
    }

    public Integer getDec() {
        return dec;
    }

    public void setDec(Integer value) {
        this.dec = value;
    }

    public String getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(String value) {
        this.magnitude = value;
    }

    public String getAngularDiam() {
        return angularDiam;
    }

    public void setAngularDiam(String value) {
        this.angularDiam = value;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String value) {
        this.comments = value;
    }

    public Float getEquinox() {
        return equinox;
    }

    public void setEquinox(Float value) {
        this.equinox = value;
    }

    public String getRunReferences() {
        return runReferences;
    }

    public void setRunReferences(String value) {
        this.runReferences = value;
    }

    public Integer getTimeTargets() {
        return timeTargets;
    }

    public void setTimeTargets(Integer value) {
        this.timeTargets = value;
    }
}
