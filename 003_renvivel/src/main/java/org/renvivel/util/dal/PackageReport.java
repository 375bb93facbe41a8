/*
 * Mutable bean that pairs a package id and the location of a report file with the report's bytes;
 * all three start null.
 */
package org.renvivel.util.dal;

/**
 * A report file of a package, kept with its contents.
 */
public class PackageReport
{
    /** The package the report belongs to. */
    private Integer packageId = null;

    /** Where the report file stands. */
    private String fileUrl = null;

    /** The contents of the report. */
    private byte[] report = null;

    public Integer getPackageId()
    {
        return packageId;
    }

    public void setPackageId(final Integer packageId)
    {
        this.packageId = packageId;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(final String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public byte[] getReport()
    {
        // Returns the array this report holds, so changes to it alter the report; setReport
        // likewise keeps the caller's array.
        return report;
    }

    public void setReport(final byte[] report)
    {
        this.report = report;
    }
}
