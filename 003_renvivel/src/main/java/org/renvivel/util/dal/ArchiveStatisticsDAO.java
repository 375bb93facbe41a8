/*
 * Declares statistics over the archive: per-stage lists of rows, each row a map of column to
 * value, for a given number of days; bandwidth samples; transmission times; and checks of whether
 * a file id is present in each store.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Statistics on the files going through the archive.
 */
public interface ArchiveStatisticsDAO
{
    List<Map<String, String>> fromOLASToDT(int days) throws DAOException;

    List<Map<String, String>> fromDTToPAStage(int days) throws DAOException;

    List<Map<String, String>> fromPAStageToPA(int days) throws DAOException;

    List<Map<String, String>> fromPAToSA(int days) throws DAOException;

    /**
     * Because the result is a SortedMap, the samples come back ordered by timestamp.
     */
    SortedMap<Timestamp, Double> bandwidthUsage(Timestamp start, Timestamp stop, int step) throws DAOException;

    List<Map<String, String>> transmissionTime(Timestamp start, Timestamp stop) throws DAOException;

    String orignameToFileId(String origname) throws DAOException;

    boolean searchInOLAS(String fileId) throws DAOException;

    boolean searchInPA(String fileId) throws DAOException;

    boolean searchInSA(String fileId) throws DAOException;

    boolean searchInStagingGarching(String fileId) throws DAOException;

    boolean searchInStagingChile(String fileId) throws DAOException;

    boolean searchInTable(String fileId, String table) throws DAOException;

    /**
     * Unlike the other searches, it returns a String rather than a boolean.
     */
    String searchInUSBDisks(String fileId) throws DAOException;

    /**
     * Declares no DAOException, so an implementation cannot report a failure to stop through a
     * checked exception.
     */
    void stopAllQueries();
}
