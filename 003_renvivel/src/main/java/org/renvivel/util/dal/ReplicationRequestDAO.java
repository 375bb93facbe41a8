/*
 * Declares insert, update and delete of replication requests, and a finder that returns the
 * requests in a given ReplicationRequest.Status.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Access to the replication requests.
 */
public interface ReplicationRequestDAO
{
    void delete (ReplicationRequest request) throws DAOException;

    List<ReplicationRequest> findByStatus (ReplicationRequest.Status status) throws DAOException;

    void insert (ReplicationRequest request) throws DAOException;

    void update (ReplicationRequest request) throws DAOException;
}
