/*
 * Mutable bean describing a package: its id, run id, instrument, association data and status. All
 * start null and are set through setters without checks.
 */
package org.renvivel.util.dal;

/**
 * The description of a package: the files of one run of one instrument.
 */
public class PackageInfo
{
    /** The package id. */
    private Integer packageId = null;

    /** The run the package is for. */
    private String runId = null;

    /** The instrument the package is for. */
    private String instrument = null;

    /** The association data of the package. */
    private String assocData = null;

    /** The status of the package. */
    private Status status = null;

    /** The status of a package. */
    public enum Status { OPEN }

    public Integer getPackageId()
    {
        return packageId;
    }

    /**
     * A boxed Integer, so null is accepted and kept.
     */
    public void setPackageId(final Integer packageId)
    {
        this.packageId = packageId;
    }

    public String getRunId()
    {
        return runId;
    }

    public void setRunId(final String runId)
    {
        this.runId = runId;
    }

    public String getInstrument()
    {
        return instrument;
    }

    public void setInstrument(final String instrument)
    {
        this.instrument = instrument;
    }

    public String getAssocData()
    {
        return assocData;
    }

    public void setAssocData(final String assocData)
    {
        this.assocData = assocData;
    }

    /**
     * Status has the single value OPEN, so this returns either OPEN or null.
     */
    public Status getStatus()
    {
        return status;
    }

    public void setStatus(final Status status)
    {
        this.status = status;
    }
}
