package org.renvivel.ohs.domain.phase2;

/**
 * Association between a run and contact information
 */
public class RunContact implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key. */
    private RunContactId id;

    /**
     * No-arg constructor.
     */
    public RunContact() {
    }

    /**
     * @param id primary key.
     */
    public RunContact(RunContactId id) {
        // The whole row is its composite key, and there are no other fields.
        this.id = id;
    }

    /**
     * @return the primary key.
     */
    public RunContactId getId() {
        return this.id;
    }

    /**
     * Set the id.
     *
     * @param id
     */
    public void setId(RunContactId id) {
        this.id = id;
    }

}
