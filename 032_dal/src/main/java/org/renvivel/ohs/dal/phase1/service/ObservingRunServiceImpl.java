/*
 * Answers run, report and permission queries by delegating to four DAOs injected through setters,
 * rewrapping each DAOException as ServiceException. Owned runs are derived from the account's
 * scheduling reports and deduplicated. Delegated-to, revoked and delegated-by runs come from
 * Phase2Access resources, whose names are looked up as run codes. Delegated-to and revoked runs
 * are then kept only if they have at least one report under the publishedOnly filter. All four DAO
 * fields start null, so the setters must run before any query.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.RunDAO;
import org.renvivel.ohs.dal.phase1.dao.SchedRepDAO;
import org.renvivel.ohs.dal.user.PermissionDAO;
import org.renvivel.ohs.dal.user.ResourceDAO;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Resource;

/**
 * Implementation of ObservingRunService.
 */
public class ObservingRunServiceImpl implements ObservingRunService {

    /**
     * Serves most report lookups, and also backs the per-run filter in getPublishedRuns.
     */
    private SchedRepDAO schedRepDao;
    /**
     * Used only to turn a resource name into a run by its run code.
     */
    private RunDAO runDao;
    private ResourceDAO resourceDao;
    private PermissionDAO permissionDao;
    /**
     * Passed to every resource query, so only grants of this permission type count as delegations.
     */
    private static final String PHASE2_ACCESS_PERMISSION_TYPE = "Phase2Access";

    @Override
    public List<SchedRep> findPublishedByTelescope(String telescope) throws ServiceException {
        try {
            return schedRepDao.findByTelescope(telescope);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<SchedRep> findPublishedByTelescopeGtDate(String telescope, Date date) throws ServiceException {
        try {
            return schedRepDao.findByTelescopeGtDate(telescope, date);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<SchedRep> findByUser(Account account, boolean publishedOnly) throws ServiceException {
        List<SchedRep> schedReps =
                schedRepDao.findByAccount(account, publishedOnly);
        return schedReps;
    }

    @Override
    public void save(SchedRep schedRep) throws ServiceException {
        try {
            schedRepDao.saveOrUpdate(schedRep);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void updatePushPullFactor(SchedRep schedRep) throws ServiceException {
        try {
            schedRepDao.updatePushPullFactor(schedRep);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SchedRep findSchedRepProposalById(Integer schedRepId) throws ServiceException {
        try {
            return schedRepDao.findSchedRepProposalById(schedRepId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SchedRep findSchedRepById(Integer schedRepId) throws ServiceException {
        try {
            return schedRepDao.findBySchedRepId(schedRepId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Goes through the full report lookup and returns just the run attached to that report.
     */
    @Override
    public ObsRun findBySchedRepId(Integer schedRepId) throws ServiceException {
        try {
            SchedRep rep = schedRepDao.findBySchedRepId(schedRepId);
            return rep.getObsRun();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsRun> findWithRunsNotDelegatedByUser(Account account, boolean publishedOnly) throws ServiceException {
        // first get all the runs Owned by the user
        List<ObsRun> obsRuns = this.findAllOwnedRuns(account, publishedOnly);
        // get all the runs to which the user has delegated Phase2 access.
        List<ObsRun> delegatedRuns = findWithRunsDelegatedByTheUser(account, publishedOnly);
        // The size guards skip removeAll when either list is empty. removeAll relies on
        // ObsRun.equals and drops every match; for example, owned [A, B, C] with delegated [B]
        // gives [A, C].
        if (obsRuns != null && delegatedRuns != null && obsRuns.size() > 0 && delegatedRuns.size() > 0) {
            obsRuns.removeAll(delegatedRuns);
        }
        return obsRuns;
    }

    /**
     * Each report contributes its run once, and order follows the report order. Reports r1→A,
     * r2→A, r3→B give [A, B], because contains uses ObsRun.equals.
     */
    @Override
    public List<ObsRun> findAllOwnedRuns(Account account, boolean publishedOnly) throws ServiceException {
        List<SchedRep> schedReps =
                schedRepDao.findByAccount(account, publishedOnly);
        List<ObsRun> obsRuns = new ArrayList<ObsRun>();
        for (SchedRep sr : schedReps) {
            if (!obsRuns.contains(sr.getObsRun())) {
                obsRuns.add(sr.getObsRun());
            }
        }
        return obsRuns;
    }

    /**
     * Phase2Access resources granted to the account are mapped to runs by name, then filtered to
     * runs that have a report matching publishedOnly.
     */
    @Override
    public List<ObsRun> findWithRunsDelegatedToUser(Account account, boolean publishedOnly) throws ServiceException {
        List<ObsRun> runs;
        List<Resource> resource = findResourcesForAccount(account.getUsername());
        runs = getRunsByResourceName(resource);
        return getPublishedRuns(runs, publishedOnly);
    }

    /**
     * Same path as the delegated-to lookup, but starting from the resources whose access was
     * revoked for this account.
     */
    @Override
    public List<ObsRun> findWithRunsRevokedToUser(Account account, boolean publishedOnly) throws ServiceException {
        List<ObsRun> runs;
        List<Resource> resource = findRevocatedResourcesForAccount(account.getUsername());
        runs = getRunsByResourceName(resource);
        return getPublishedRuns(runs, publishedOnly);
    }

    /**
     * Starts from the resources this account has granted to others and maps each to its run.
     */
    @Override
    public List<ObsRun> findWithRunsDelegatedByTheUser(Account account, boolean publishedOnly) throws ServiceException {
        List<ObsRun> runs;
        List<Resource> resource = findResourcesForDelegator(account.getUsername());
        runs = getRunsByResourceName(resource);
        return runs;
    }

    /**
     * The groups are appended in a fixed order. A run the user owns and delegated is removed from
     * the first group and re-added by the fourth, so it appears once. A run present in both the
     * delegated-to and revoked groups appears twice.
     */
    @Override
    public List<ObsRun> findObsRuns(Account acc, boolean publishedOnly) throws ServiceException {
        List<ObsRun> obsRuns = new ArrayList<ObsRun>();
        obsRuns.addAll(findWithRunsNotDelegatedByUser(acc, publishedOnly));
        obsRuns.addAll(findWithRunsDelegatedToUser(acc, publishedOnly));
        obsRuns.addAll(findWithRunsRevokedToUser(acc, publishedOnly));
        obsRuns.addAll(findWithRunsDelegatedByTheUser(acc, publishedOnly));
        return obsRuns;
    }

    /**
     * Same concatenation as findObsRuns, but without the revoked group.
     */
    @Override
    public List<ObsRun> findObsRunsOwnedAndDelegatedToUser(Account acc, boolean publishedOnly) throws ServiceException {
        List<ObsRun> obsRuns = new ArrayList<ObsRun>();
        obsRuns.addAll(findWithRunsNotDelegatedByUser(acc, publishedOnly));
        obsRuns.addAll(findWithRunsDelegatedToUser(acc, publishedOnly));
        obsRuns.addAll(findWithRunsDelegatedByTheUser(acc, publishedOnly));
        return obsRuns;
    }

    /**
     * Issues one report query per run and keeps the run only if that query returns a non-empty
     * list; a null or empty input gives an empty list. For example, with publishedOnly true, runs
     * [A, B] where only A has a published report give [A].
     */
    private List<ObsRun> getPublishedRuns(List<ObsRun> runs, boolean publishedOnly) throws ServiceException {
        List<ObsRun> publishedRuns = new ArrayList<ObsRun>();
        if (runs != null && runs.size() > 0) {
            for (ObsRun run : runs) {
                List<SchedRep> srList = findSchedRepListByRunId(run.getId(), publishedOnly);
                if (srList != null && srList.size() > 0) {
                    publishedRuns.add(run);
                }
            }
        }
        return publishedRuns;
    }

    /**
     * Treats each resource name as a run code and makes one DAO lookup per resource, keeping input
     * order. A null or empty list gives an empty result.
     */
    private List<ObsRun> getRunsByResourceName(List<Resource> resources) throws ServiceException {
        List<ObsRun> runs = new ArrayList<ObsRun>();
        try {
            if (resources != null && resources.size() > 0) {
                for (Resource res : resources) {
                    ObsRun run = runDao.findByRunCode(res.getResourceName());
                    runs.add(run);
                }
            }
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return runs;
    }

    @Override
    public List<SchedRep> findSchedRepListByRunId(Integer runId, boolean publishedOnly) throws ServiceException {
        try {
            return schedRepDao.findByRunId(runId, publishedOnly);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Permission> findPermissionsForAccount(String username) throws ServiceException {
        try {
            return permissionDao.getPermissionForAccount(username);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Permission> findPermissionsByDelegator(String delegator) throws ServiceException {
        try {
            return permissionDao.getPermissionByDelegator(delegator);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void savePermission(Permission perm) throws ServiceException {
        try {
            permissionDao.saveOrUpdate(perm);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public boolean isPemissionForRunValid(String username, String resourcename) throws ServiceException {
        try {
            boolean permission = false;
            // This Account is built only to carry the username into findByUser.
            Account account = new Account();
            account.setUsername(username);
            // Passing true limits the ownership check to published reports.
            List<SchedRep> schedRepList = this.findByUser(account, true);
            for (SchedRep schedRep : schedRepList) {
                // Reports with no run or no run code are skipped; the first match stops the scan.
                if (schedRep != null && schedRep.getObsRun() != null && schedRep.getObsRun().getRunCode() != null && schedRep.getObsRun().getRunCode().equals(resourcename)) {
                    permission = true;
                    break;
                }
            }
            // Reached only when no owned published report matched; this fallback call passes no
            // permission type.
            if (!permission)
                permission = resourceDao.isPermissionForRunValid(username, resourcename);
            return permission;
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Resource> findResourcesForAccount(String username) throws ServiceException {
        try {
            return resourceDao.findResourcesForAccount(username, PHASE2_ACCESS_PERMISSION_TYPE);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Resource> findResourcesForDelegator(String username) throws ServiceException {
        try {
            return resourceDao.findResourcesForDelegator(username, PHASE2_ACCESS_PERMISSION_TYPE);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Resource> findRevocatedResourcesForAccount(String username) throws ServiceException {
        try {
            return resourceDao.findRevocatedResourcesForAccount(username, PHASE2_ACCESS_PERMISSION_TYPE);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Each DAO setter is the only way its field gets a value, so wiring must happen before any
     * query runs.
     */
    public void setSchedRepDao(SchedRepDAO schedRepDao) {
        this.schedRepDao = schedRepDao;
    }

    public void setRunDao(RunDAO runDao) {
        this.runDao = runDao;
    }

    public void setPermissionDao(PermissionDAO permissionDao) {
        this.permissionDao = permissionDao;
    }

    public void setResourceDao(ResourceDAO resourceDao) {
        this.resourceDao = resourceDao;
    }

    /**
     * Loads the report first, then fetches targets separately by the run's proposal id. When
     * targets are found, they replace the proposal's target set as a HashSet, which drops
     * duplicates under Target.equals. When none are found, the proposal keeps whatever targets it
     * was loaded with.
     */
    @Override
    public SchedRep getSchedRepWithPhaseOneTargets(Integer schedRepId) throws ServiceException {
        SchedRep schedRep = null;
        try {
            schedRep = findSchedRepById(schedRepId);
            Integer proposalId = schedRep.getObsRun().getProposal().getProposalId();
            List<Target> targets = schedRepDao.findTargetListByProposalId(proposalId);
            if (targets != null && !targets.isEmpty()) {
                Proposal proposal = schedRep.getObsRun().getProposal();
                proposal.setTargets(new HashSet<>(targets));
            }
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return schedRep;
    }

    /**
     * Uses the DAO's light lookup instead of the full findBySchedRepId load.
     */
    @Override
    public SchedRep findSchedRepLightById(Integer schedRepId) throws ServiceException {
        try {
            return schedRepDao.findSchedRepLightBySchedId(schedRepId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Passes the whole id list to the DAO in one call rather than looking up each id separately.
     */
    @Override
    public List<SchedRep> findSchedRepLightByIdList(List<Integer> schedRepIds) throws ServiceException {
        try {
            return schedRepDao.findSchedRepLightBySchedIdList(schedRepIds);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

}
