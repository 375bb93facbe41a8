/*
 * Declares access to transfer requests: save, delete and status update, finders by status and by
 * date with filters for instrument, file type and order, and a bulk delete by status.
 */
package org.renvivel.util.dal;

import java.util.Date;
import java.util.List;

/**
 * Access to the transfer requests, kept in a database table or as files in directories.
 */
public interface TransferRequestDAO
{
    /** The order of a sorted search. */
    enum SortingOrder { ASCENDING, DESCENDING }

    int delete(TransferRequest transferRequest) throws DAOException;

    List<TransferRequest> findByStatus(TransferRequest.Status status) throws DAOException;

    /**
     * Declares no DAOException and returns a boxed Boolean, whose value may be null.
     */
    Boolean isValid(TransferRequest transferRequest);

    int save(TransferRequest transferRequest) throws DAOException;

    int updateStatus(TransferRequest transferRequest, TransferRequest.Status status) throws DAOException;

    /**
     * Takes one status and one sort field, whereas findByDate takes lists of both; instrumentList
     * is a single String in both methods.
     */
    List<TransferRequest> findByDateGreaterThan(Date startDate, String instrumentList, TransferRequest.Status status, TransferRequest.FIELDS orderBy, SortingOrder sortingOrder) throws DAOException;

    List<TransferRequest> findByDate(Date obsDate, String instrumentList, List<TransferRequest.Status> statusList, String fileType, List<TransferRequest.FIELDS> orderByList, SortingOrder sortingOrder) throws DAOException;

    void deleteByStatus(TransferRequest.Status status) throws DAOException;
}
