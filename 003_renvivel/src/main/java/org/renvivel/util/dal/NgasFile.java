/*
 * Mutable bean for one row of the NGAS files table: one version of a file on one disk, with its
 * sizes, checksum, status flags and dates. Every field starts null and changes only through the
 * setters, which store values as given without checks. isValid is the only method with logic, and
 * a caller can use it to reject an entry before handing it to an NgasFileDAO.
 */
package org.renvivel.util.dal;

import java.util.Date;

/**
 * An entry of the NGAS files table: one version of an archive file on one disk.
 */
public class NgasFile
{
    /** The disk holding the file. */
    private String diskId = null;

    /** The path of the file on the disk. */
    private String fileName = null;

    /** The archive file id. */
    private String fileId = null;

    /** The format (mime type) of the file. */
    private String format = null;

    /** The size of the file as stored, in bytes. */
    private Long fileSize = null;

    /** The size of the file uncompressed, in bytes. */
    private Long uncompressedFileSize = null;

    /** The compression command, if any. */
    private String compression = null;

    /** When the file was ingested. */
    private Date ingestionDate = null;

    /** Non-zero if the file is to be ignored. */
    private Integer ignore = null;

    /** The checksum of the file. */
    private String checksum = null;

    /** The plug-in that computed the checksum. */
    private String checksumPlugin = null;

    /** The version of the file. */
    private Integer fileVersion = null;

    /** The status flags of the file. */
    private String fileStatus = null;

    /** When the entry was created. */
    private Date creationDate = null;

    /**
     * @return true if all the columns always written when the entry is saved
     *         (disk id, file name, file id, format, sizes, ingestion date) are set
     */
    public boolean isValid()
    {
        // compression, ignore, checksum, checksumPlugin, fileVersion, fileStatus and creationDate
        // are not checked. For example, an entry with every field set except ingestionDate returns
        // false, while a fileSize of 0 still counts as set.
        return diskId != null && fileName != null && fileId != null && format != null
            && fileSize != null && uncompressedFileSize != null && ingestionDate != null;
    }

    public String getDiskId()
    {
        return diskId;
    }

    public void setDiskId(final String diskId)
    {
        this.diskId = diskId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(final String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(final String fileId)
    {
        this.fileId = fileId;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(final String format)
    {
        this.format = format;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    /**
     * The size is a boxed Long, so passing null clears it and makes isValid false.
     */
    public void setFileSize(final Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public Long getUncompressedFileSize()
    {
        return uncompressedFileSize;
    }

    public void setUncompressedFileSize(final Long uncompressedFileSize)
    {
        this.uncompressedFileSize = uncompressedFileSize;
    }

    public String getCompression()
    {
        return compression;
    }

    public void setCompression(final String compression)
    {
        this.compression = compression;
    }

    public Date getIngestionDate()
    {
        return ingestionDate;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show up in this
     * entry.
     */
    public void setIngestionDate(final Date ingestionDate)
    {
        this.ingestionDate = ingestionDate;
    }

    public Integer getIgnore()
    {
        return ignore;
    }

    /**
     * Null is stored as is, and isValid does not look at this field.
     */
    public void setIgnore(final Integer ignore)
    {
        this.ignore = ignore;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(final String checksum)
    {
        this.checksum = checksum;
    }

    public String getChecksumPlugin()
    {
        return checksumPlugin;
    }

    public void setChecksumPlugin(final String checksumPlugin)
    {
        this.checksumPlugin = checksumPlugin;
    }

    public Integer getFileVersion()
    {
        return fileVersion;
    }

    public void setFileVersion(final Integer fileVersion)
    {
        // isValid does not check the version, so a valid entry may still have a null version.
        this.fileVersion = fileVersion;
    }

    public String getFileStatus()
    {
        return fileStatus;
    }

    public void setFileStatus(final String fileStatus)
    {
        this.fileStatus = fileStatus;
    }

    /**
     * Like getIngestionDate, returns the Date this entry holds rather than a copy.
     */
    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(final Date creationDate)
    {
        this.creationDate = creationDate;
    }
}
