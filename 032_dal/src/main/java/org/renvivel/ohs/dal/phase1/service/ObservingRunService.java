/*
 * Declares the data-access entry point for observing runs, their scheduling reports and the Phase
 * 2 access that accounts delegate to one another. Callers can fetch reports by account, telescope,
 * date or id. They can fetch runs grouped by how an account relates to them: owned, delegated to
 * it, revoked from it, or delegated by it. They can also read and save the permissions and
 * resources behind those delegations. Most run queries take a publishedOnly flag, and failures
 * surface as ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Resource;

/**
 * Interface for manipulating run services. Implemented by ObservingRunServiceImpl.
 */
public interface ObservingRunService {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * log4j logger.
     */
    Logger stdlog_ = Logger.getLogger(ObservingRunService.class);

    List<SchedRep> findByUser(Account account, boolean publishedOnly)
            throws ServiceException;

    /**
     * In ObservingRunServiceImpl these are the account's owned runs minus the ones it has handed
     * to someone else.
     */
    List<ObsRun> findWithRunsNotDelegatedByUser(Account acc, boolean publishedOnly) throws ServiceException;

    List<ObsRun> findWithRunsDelegatedToUser(Account acc, boolean publishedOnly) throws ServiceException;

    List<ObsRun> findWithRunsRevokedToUser(Account acc, boolean publishedOnly) throws ServiceException;

    List<ObsRun> findWithRunsDelegatedByTheUser(Account acc, boolean publishedOnly) throws ServiceException;

    /**
     * The implementation concatenates four run groups without removing duplicates, so a run may be
     * listed more than once.
     */
    List<ObsRun> findObsRuns(Account acc, boolean publishedOnly) throws ServiceException;

    void save(SchedRep schedRep) throws ServiceException;

    List<SchedRep> findPublishedByTelescope(String telescope) throws ServiceException;

    List<SchedRep> findPublishedByTelescopeGtDate(String telescope, Date date)
            throws ServiceException;

    SchedRep findSchedRepById(Integer id) throws ServiceException;

    SchedRep findSchedRepProposalById(Integer schedRepId) throws ServiceException;

    ObsRun findBySchedRepId(Integer schedRepId) throws ServiceException;

    /**
     * Writes only the push/pull factor of the given report, through the report DAO.
     */
    void updatePushPullFactor(SchedRep schedRep) throws ServiceException;
    List<Permission> findPermissionsForAccount(String username) throws ServiceException;

    List<Permission> findPermissionsByDelegator(String delegator) throws ServiceException;

    List<Resource> findResourcesForAccount(String username) throws ServiceException;

    List<Resource> findResourcesForDelegator(String username) throws ServiceException;

    List<Resource> findRevocatedResourcesForAccount(String username) throws ServiceException;

    void savePermission(Permission perm) throws ServiceException;

    /**
     * Grants access when the account owns a published report of the run with this code, and
     * otherwise defers to the resource check.
     */
    boolean isPemissionForRunValid(String username, String resourcename) throws ServiceException;

    List<ObsRun> findAllOwnedRuns(Account acc, boolean publishedOnly) throws ServiceException;

    List<ObsRun> findObsRunsOwnedAndDelegatedToUser(Account user, boolean publishedOnly) throws ServiceException;

    SchedRep getSchedRepWithPhaseOneTargets(Integer schedRepId) throws ServiceException;

    SchedRep findSchedRepLightById(Integer schedRepId) throws ServiceException;

    List<SchedRep> findSchedRepLightByIdList(List<Integer> schedRepIds) throws ServiceException;
    /**
     * Returns the reports of one run, filtered by publishedOnly; the implementation also uses it
     * to decide which delegated runs to keep.
     */
    List<SchedRep> findSchedRepListByRunId(Integer id, boolean publishedOnly) throws ServiceException;
}
