/*
 * Declares deletion of metadata file entries by disk name and file id, returning an int.
 */
package org.renvivel.util.dal;

/**
 * Access to the file entries of the archive metadata.
 */
public interface MdFileDAO
{
    int deleteByDiskNameAndFileId(String name, String fileId) throws DAOException;
}
