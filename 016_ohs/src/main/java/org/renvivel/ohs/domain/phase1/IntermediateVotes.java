/*
 * Bean for one vote: a composite Id (run and position) plus a Float vote. The nested Id defines
 * value equality, so two keys with the same run and position match as one key. The two-argument
 * constructor builds that key in one step, while the no-argument one leaves id null until setId.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A panel member's intermediate vote on an observing run, kept at a slot position of the run's
 * vote table.
 */
public class IntermediateVotes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Composite key made of run id and slot position.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long runId;

        private Integer position;

        public Id() {
        }

        public Id(Long runId, Integer position) {
            this.runId = runId;
            this.position = position;
        }

        public Long getRunId() {
            return runId;
        }

        public void setRunId(Long runId) {
            this.runId = runId;
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        /**
         * EqualsBuilder compares each pair with equals and treats two nulls as equal, so Ids whose
         * fields are both null are equal to each other.
         */
        public boolean equals(Object value) {
            if (!(value instanceof Id)) {
                return false;
            }
            Id rhs = (Id) value;
            return new EqualsBuilder().append(runId, rhs.runId)
                    .append(position, rhs.position).isEquals();
        }

        public int hashCode() {
            // Starts at 17 and multiplies by 37 before adding each field's hash, adding 0 for
            // null: runId 2L and position 3 give (17*37+2)*37+3 = 23350.
            return new HashCodeBuilder(17, 37).append(runId).append(position)
                    .toHashCode();
        }
    }

    private Id id;

    private Float vote;

    public IntermediateVotes() {
    }

    public IntermediateVotes(Long runId, Integer position) {
        this.id = new Id(runId, position);
    }

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public Float getVote() {
        return vote;
    }

    public void setVote(Float vote) {
        this.vote = vote;
    }
}
