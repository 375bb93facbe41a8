package org.renvivel.ohs.domain.phase2;

/**
 * Id for the PK in the RunContact table.
 * The contact is provided by matching the run
 * and the PI and the contact and the email.
 *  
 */
public class RunContactId implements java.io.Serializable {

    /**
     * Fixed serial version for this serializable key.
     */
    private static final long serialVersionUID = 1L;
    /** run id. */
    private long runId;
    /** contact person. */
    private String contactPerson;
    /** email. */
    private String contactEmail;
    /** PI name. */
    private String runPi;

    /**
     * No-arg constructor.
     */
    public RunContactId() {
    }

    /**
     * Full constructor.
     *
     * @param runId
     * @param contactPerson
     * @param contactEmail
     * @param runPi
     */
    public RunContactId(long runId, String contactPerson, String contactEmail, String runPi) {
        // All four values together form the key. Any of the strings may be null.
        this.runId = runId;
        this.contactPerson = contactPerson;
        this.contactEmail = contactEmail;
        this.runPi = runPi;
    }

    /** 
     * Get the run id.
     *
     * @return run id.
     */
    public long getRunId() {
        return this.runId;
    }

    /**
     * Set the run id.
     *
     * @param runId new id
     */
    public void setRunId(long runId) {
        this.runId = runId;
    }

    /**
     * Get the contact person.
     *
     * @return the contact person.
     */
    public String getContactPerson() {
        return this.contactPerson;
    }

    /**
     * Set the contact person.
     *
     * @param contactPerson the new person.
     */
    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    /**
     * Get the contact email.
     *
     * @return the contact email.
     */
    public String getContactEmail() {
        return this.contactEmail;
    }

    /**
     * Set the contact email.
     *
     * @param contactEmail
     */
    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    /**
     * Get the run PI.
     *
     * @return pi
     */
    public String getRunPi() {
        return this.runPi;
    }

    /**
     * Set the run PI.
     *
     * @param runPi
     */
    public void setRunPi(String runPi) {
        this.runPi = runPi;
    }

    /**
     * Are these ids equal?
     *
     * @return true/false.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof RunContactId)) {
            return false;
        }
        RunContactId castOther = (RunContactId) other;

        // Each string matches if both are null or both are equal. A null and an empty string are
        // not equal.
        return (this.getRunId() == castOther.getRunId()) && ((this.getContactPerson() == castOther.getContactPerson()) || (this.getContactPerson() != null && castOther.getContactPerson() != null && this.getContactPerson().equals(castOther.getContactPerson())))
                && ((this.getContactEmail() == castOther.getContactEmail()) || (this.getContactEmail() != null && castOther.getContactEmail() != null && this.getContactEmail().equals(castOther.getContactEmail())))
                && ((this.getRunPi() == castOther.getRunPi()) || (this.getRunPi() != null && castOther.getRunPi() != null && this.getRunPi().equals(castOther.getRunPi())));
    }

    /** 
     * Get the hash code.
     *
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        int result = 17;

        // Only the low 32 bits of runId contribute. Null strings add 0, which keeps the hash
        // consistent with equals.
        result = 37 * result + (int) this.getRunId();
        result = 37 * result + (getContactPerson() == null ? 0 : this.getContactPerson().hashCode());
        result = 37 * result + (getContactEmail() == null ? 0 : this.getContactEmail().hashCode());
        result = 37 * result + (getRunPi() == null ? 0 : this.getRunPi().hashCode());
        return result;
    }

}
