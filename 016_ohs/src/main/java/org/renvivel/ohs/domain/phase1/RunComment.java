/*
 * Serializable bean for a comment row: its own Integer id, the id of the run it belongs to and the
 * comment text.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A comment on an observing run.
 */
public class RunComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Refers to the run by id only and holds no reference to the run object itself.
     */
    private Integer runId;
    private String comment;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRunId() {
        return runId;
    }

    public void setRunId(Integer runId) {
        this.runId = runId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
