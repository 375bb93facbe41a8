/*
 * Copies a tree of scheduling nodes between the local store and a remote server in both
 * directions, and keeps a table of association ids that pairs each local node or ObsBlock id with
 * its remote id. Check-in walks the local tree depth first and sends each node that is not yet
 * checked in to the server, saving the associations it gets back. It then asks the server to
 * verify the root and sets the root's status from that outcome. Check-out loops, asking the server
 * for one node at a time after the previously received one. Each node either updates its local
 * counterpart or is cloned and attached locally, until the server reports it is finished. Results,
 * errors and warnings are written into report objects passed in by the caller, and the three
 * collaborators are injected through setters, which must all be called before any other method.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.SecurityCheckException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.AssociationIdDAO;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;

public class CheckInOutServiceClientImpl implements CheckInOutServiceClient {

    private static Logger LOG = Logger.getLogger(CheckInOutServiceClientImpl.class);

    /**
     * Remote side of every check-in and check-out call; a RemoteAccessException can surface from
     * any method that uses it.
     */
    private CheckInOutServiceServer server;

    /**
     * Local store used to find children, nodes, edges and ObsBlocks and to save them; the order
     * that findChildren returns is used as the sibling order by findPreviousCheckedOut and when
     * new children are appended.
     */
    private Phase2Service localPhase2Service;

    /**
     * Association table between local and remote ids, queried by local node id, local ObsBlock id,
     * remote node id or remote ObsBlock id.
     */
    private AssociationIdDAO localAssociationIdDAO;

    /**
     * @see CheckInOutServiceClient#checkInSchedNode(CheckInReport,  SchedEdge, ProgressMon)
     */
    @Override
    public void checkInSchedNode(CheckInReport originalReport, SchedEdge edge, ProgressMon progressMon) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("-> checkInSchedNode(").append(edge.getSchedNode().getNodeId()).append(")").toString());
        }
        // Precondition: both the report to merge into and the edge are required.
        if (originalReport == null || edge == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        // A fresh report collects this run only; it is merged into originalReport at the end,
        // after both a normal finish and a caught exception.
        CheckInReport report = new CheckInReport();
        // If an earlier call already recorded a network error, nothing is attempted and the empty
        // report is not merged.
        if (originalReport.isNetworkError()) {
            return;
        }
        SchedNode rootNode = edge.getSchedNode();
        try {
            report.setRootNode(rootNode);
            // checkIn all the ObsBlocks and nodes
            checkIn(edge, report, progressMon);
            // On cancellation or any recorded error the root is left CHECK_IN_PROGRESS, and the
            // final server verification is skipped.
            if (progressMon.isOperationCancelled() || report.hasErrors()) {
                markCheckInInProgress(rootNode, report);
            } else {
                // Every descendant, not just the direct children, must be checked in locally for
                // the root to become CHECKED_IN; the root's own status is not part of this test.
                boolean everythingCheckedIn = areChildrenCheckedIn(edge);
                if (everythingCheckedIn) {
                    rootNode.setStatus(SchedNode.SchedNodeStatus.CHECKED_IN);
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("check in failed. leaving status as IN_PROGRESS");
                    }
                    rootNode.setStatus(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS);
                }
                // The final server step runs even when some descendant is still not checked in;
                // its result can then move the root back to CHECKED_OUT.
                CheckInResult finalCheckInResult = finishCheckIn(edge.getSchedNode(), progressMon);
                // Non-ObsBlock roots are reported by node id here, while copyToReport reports an
                // ObsBlock result node by its ObsBlock id.
                if (!(edge.getSchedNode() instanceof ObsBlockNode)) {
                    report.addSucessfullSchedNodeId(edge.getSchedNode().getNodeId());
                }
                // reset the status if something fails
                if (!finalCheckInResult.isSuccessful()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("check in failed. resetting status to CHECKED_OUT");
                    }
                    // Only the root and its direct children are reset to CHECKED_OUT; deeper
                    // descendants keep whatever status they had.
                    rootNode.setStatus(SchedNode.SchedNodeStatus.CHECKED_OUT);
                    List<SchedEdge> children = localPhase2Service.findChildren(rootNode);
                    for (SchedEdge child : children) {
                        child.getSchedNode().setStatus(SchedNode.SchedNodeStatus.CHECKED_OUT);
                        localPhase2Service.saveOrUpdateNode(child.getSchedNode());
                    }
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("final check in OK");
                    }
                }
                // Associations, the verification report, errors and warnings from the final server
                // step are copied into this run's report.
                copyToReport(report, finalCheckInResult);
            }
            // save the root node regardless of the errors
            localPhase2Service.saveOrUpdateNode(rootNode);
        } catch (RemoteAccessException e) {
            // A remote failure is recorded as a broken connection tagged with the root's remote
            // id, which may be null when the lookup fails; the monitor is cancelled so later
            // cancellation checks see it.
            LOG.error(e, e);
            report.connectionBroken(getRemoteId(rootNode, report));
            progressMon.cancel();
        } catch (Throwable e) {
            // Any other failure is turned into a report error by handleThrowable, and the monitor
            // is cancelled as well.
            LOG.error(e, e);
            handleThrowable(e, report);
            progressMon.cancel();
        }
        originalReport.mergeWith(report);
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- checkInSchedNode");
        }
    }

    /**
     * Errors while looking up the root's remote id are swallowed and give null, so recording a
     * broken connection cannot itself throw a DAOException.
     */
    private AssociationId getRemoteId(SchedNode rootNode, CheckInReport report) {
        try {
            return findAssocIdByLocalNode(rootNode, report.getAssocIds());
        } catch (DAOException e) {
            return null;
        }
    }

    /**
     * A failure while saving the in-progress status is recorded in the report rather than thrown,
     * so checkInSchedNode still goes on to save the root afterwards.
     */
    private void markCheckInInProgress(SchedNode rootNode, CheckInReport report) {
        try {
            rootNode.setStatus(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS);
            localPhase2Service.saveOrUpdateNode(rootNode);
        } catch (Throwable e) {
            LOG.error(e, e);
            handleThrowable(e, report);
        }
    }

    /**
     * Precondition: the root must already have an association in the DAO, because the remote id is
     * taken from that stored association without a null check or any fallback to the report's
     * list.
     */
    private CheckInResult finishCheckIn(SchedNode schedNode, ProgressMon progressMon) throws Throwable {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> finishCheckIn");
        }
        Integer remoteNodeId = null;
        // The monitor shows indeterminate progress while the server verifies, and determinate
        // progress is resumed only after the server call returns normally.
        progressMon.showIndeterminate("Verifying on Server...");
        AssociationId assocId = localAssociationIdDAO.findByLocalSchedNodeId(schedNode.getNodeId());
        remoteNodeId = assocId.getRemoteId();
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("schedNodeId: ").append(schedNode.getNodeId()).toString());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("remoteNodeId: ").append(remoteNodeId).toString());
        }
        // Remote children that no longer have a local ObsBlock are removed before the final
        // checkIn call, which is made with the flag set to true, unlike the per-node calls made
        // during the walk.
        verifyContainerConsistency(schedNode, remoteNodeId);
        CheckInResult finalCheckIn = server.checkIn(remoteNodeId, schedNode, true);
        progressMon.resumeDeterminateProgress();
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- finishCheckIn");
        }
        return finalCheckIn;
    }

    /**
     * Compares only the direct children of the local container and of its remote counterpart. When
     * both lists exist and their sizes differ, each remote ObsBlock child whose remote ObsBlock id
     * has no local association is removed from its remote parent. For example, with 3 remote
     * children and 2 local ones, a remote ObsBlock child with no association is removed.
     * Non-ObsBlock remote children are never removed here.
     */
    protected void verifyContainerConsistency(SchedNode schedNode, Integer remoteNodeId) throws ServiceException, DAOException {
        List<SchedEdge> remoteEdges = server.findChildrenForRemoteId(remoteNodeId);
        List<SchedEdge> localeEdges = localPhase2Service.findChildren(schedNode);

        if (remoteEdges == null || localeEdges == null) {
            return; // Nothing to do
        }
        if (remoteEdges.size() == localeEdges.size()) {
            return;
        }
        for (SchedEdge edge : remoteEdges) {
            if (edge.getSchedNode() instanceof ObsBlockNode) {
                ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
                AssociationId assocId = localAssociationIdDAO.findByRemoteObsBlockId(obNode.getObId());
                if (assocId == null) {
                    server.removeNodeFromParent(edge);
                }
            }
        }
    }

    /**
     * True when every child subtree of the edge's node is fully checked in; a node without
     * children gives true, and the loop stops at the first incomplete child.
     */
    private boolean areChildrenCheckedIn(SchedEdge edge) throws ServiceException {
        boolean res = true;
        SchedNode node = edge.getSchedNode();
        if (res) {
            List<SchedEdge> children = localPhase2Service.findChildren(node);
            for (SchedEdge child : children) {
                res = isCheckInComplete(child);
                if (!res) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Recursive test that a node and all of its descendants are checked in; the children of a node
     * that is not checked in are never fetched.
     */
    private boolean isCheckInComplete(SchedEdge edge) throws ServiceException {
        SchedNode node = edge.getSchedNode();
        boolean res = node.isCheckedIn();
        if (res) {
            List<SchedEdge> children = localPhase2Service.findChildren(node);
            for (SchedEdge child : children) {
                res = isCheckInComplete(child);
                if (!res) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Recurses through the tree and checks in the nodes.
     *
     * @param clientEdge
     * @throws Throwable
     */
    private void checkIn(SchedEdge clientEdge, CheckInReport report, ProgressMon progressMon)
            throws Throwable {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> checkIn");
        }
        // Nodes that are already checked in are not sent again, but their children are still
        // visited, so a partly checked-in tree continues with the nodes still missing.
        SchedNode clientNode = clientEdge.getSchedNode();
        try {
            if (!clientNode.isCheckedIn()) {
                // An ObsBlock node needs three remote ids: its parent node, its ObsBlock and the
                // node itself. Each is passed as null when neither the DAO nor the report's
                // association list knows it.
                if (clientNode instanceof ObsBlockNode) {
                    ObsBlockNode clientOBNode = (ObsBlockNode) clientNode;
                    ObsBlock clientOB = localPhase2Service.findObsBlock(clientOBNode.getObId());
                    // A node whose ObsBlock is missing locally aborts the walk with a
                    // ServiceException, which reaches the caller's Throwable handler.
                    if (clientOB == null) {
                        throw new ServiceException("Illegal state. ObsBlock should not be null");
                    }
                    // find the remote parent id for the Client parent node
                    AssociationId parentNodeId = findAssocIdByLocalNode(clientEdge.getParentNode(), report.getAssocIds());
                    Integer parentRemoteId = null;
                    if (parentNodeId != null) {
                        parentRemoteId = parentNodeId.getRemoteId();
                    }
                    // find the remote obsblock id for the client obsblock id
                    AssociationId obAssocId = findAssocIdByLocalObsBlockId(clientOBNode.getObId(), report.getAssocIds());
                    Integer remoteObId = null;
                    if (obAssocId != null) {
                        remoteObId = obAssocId.getRemoteId();
                    }
                    // find the remote obsblock node id for the client ob node id
                    AssociationId obNodeAssocId = findAssocIdByLocalNode(clientOBNode, report.getAssocIds());
                    Integer remoteNodeId = null;
                    if (obNodeAssocId != null) {
                        remoteNodeId = obNodeAssocId.getRemoteId();
                    }
                    checkInObsBlockNode(remoteNodeId, parentRemoteId, clientEdge, clientOBNode, clientOB, remoteObId, report);
                } else {
                    // find the remote node id for the client node
                    AssociationId remoteNodeId = findAssocIdByLocalNode(clientNode, report.getAssocIds());
                    Integer remoteSchedNodeId = null;
                    if (remoteNodeId != null) {
                        remoteSchedNodeId = remoteNodeId.getRemoteId();
                    }
                    // Containers go through the private overload, which sends the single node to
                    // the server with the final flag false.
                    checkInSchedNode(remoteSchedNodeId, clientNode, report);
                }
            }
            if (progressMon != null) {
                // One notch is added for every visited node, including the ones skipped because
                // they were already checked in.
                progressMon.notchUpProgress(1.0d);
            }
            // The first failure anywhere ends the whole walk, because every level returns as soon
            // as the shared report is no longer successful.
            if (!report.successful()) {
                return;
            }
            if (progressMon.isOperationCancelled()) {
                report.setCancelled();
                return;
            }
            //now do all the children
            List<SchedEdge> children = localPhase2Service.findChildren(clientNode);
            for(SchedEdge child: children) {
                checkIn(child, report, progressMon);
                if (!report.successful()) {
                    return;
                }
                if (progressMon.isOperationCancelled()) {
                    report.setCancelled();
                    return;
                }
            }
        } catch (DAOException e) {
            LOG.error(e);
            // DAO errors are wrapped in a ServiceException, while any other throwable propagates
            // unchanged to checkInSchedNode.
            throw new ServiceException(e);
        }
    }

    /**
     * Looks first in the DAO by local node id. Only when the DAO has no entry does it scan the
     * given list for a SCHED_NODE entry with the same local id, and the first match wins. The list
     * must be non-null in that case, and null is returned when neither source matches. Types are
     * compared through their string form.
     */
    private AssociationId findAssocIdByLocalNode(SchedNode localNode, List<AssociationId> assocIds) throws DAOException {
        AssociationId nodeId = null;
        AssociationId assocId = localAssociationIdDAO.findByLocalSchedNodeId(localNode.getNodeId());
        if(assocId == null) {
            for (AssociationId associationId : assocIds) {
                if (associationId.getType().toString().equals(AssociationId.Type.SCHED_NODE.toString())) {
                    if (associationId.getLocalId().equals(localNode.getNodeId())) {
                        nodeId = associationId;
                        break;
                    }
                }
            }
        } else {
          nodeId = assocId;
        }
        return nodeId;
    }

    /**
     * Same two-step lookup as findAssocIdByLocalNode, but by local ObsBlock id and matching only
     * OBS_BLOCK entries in the list.
     */
    private AssociationId findAssocIdByLocalObsBlockId(Integer localObsBlockId, List<AssociationId> assocIds) throws DAOException {
        AssociationId nodeId = null;
        AssociationId assocId = localAssociationIdDAO.findByLocalObsBlockId(localObsBlockId);
        if(assocId == null) {
            for (AssociationId associationId : assocIds) {
                if (associationId.getType().toString().equals(AssociationId.Type.OBS_BLOCK.toString())) {
                    if (associationId.getLocalId().equals(localObsBlockId)) {
                        nodeId = associationId;
                        break;
                    }
                }
            }
        } else {
          nodeId = assocId;
        }
        return nodeId;
    }

    private void checkInSchedNode(Integer remoteSchedNodeId, SchedNode clientNode, CheckInReport report)
            throws Throwable {
        // The node is saved as CHECK_IN_PROGRESS before the server call, so a call that throws
        // leaves it marked that way locally; this method never sets CHECKED_IN itself.
        clientNode.setStatus(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS);
        localPhase2Service.saveOrUpdateNode(clientNode);
        // CheckInResult contains all the Ids of every check-in element (including OBs)
        CheckInResult checkInResult = server.checkIn(remoteSchedNodeId, clientNode, false);
        if (checkInResult.isSuccessful()) {
            LOG.info(new StringBuilder("Checked-in Container ").append(clientNode.getNodeId()).toString());
            // Only the associations are saved on success; the server result is not copied into the
            // report here, unlike for ObsBlock nodes.
            saveAssocIds(checkInResult.getAssocIds());
        } else {
            LOG.info(new StringBuilder("Failed to check-in Container ").append(clientNode.getNodeId()).toString());
            for (String error : checkInResult.getErrors()) {
                report.addError(error);
            }
            // A failed result that carries no messages still adds one generic error naming the
            // node id, so the failure is never silent.
            if (checkInResult.getErrors().isEmpty()) {
                report.addError(new StringBuilder("Failed to check-in Container ").append(clientNode.getNodeId()).toString());
            }
        }
    }

    /**
     * Translates a known exception into an error entry of the report.
     *
     * @param t
     * @param report
     */
    private void handleThrowable(Throwable t, CheckInReport report) {
        // Types are tested in order, and the first match decides the message. A ServiceException
        // whose message mentions a deadlock becomes an overloaded-service message with no
        // throwable attached. Any other ServiceException or exception becomes "Unexpected Error."
        // with the throwable kept. RemoteConnectFailureException is a subclass of
        // RemoteAccessException, and both give the same text.
        LOG.error(t, t);
        if (t instanceof RemoteConnectFailureException) {
            report.addError(
                    "Server not available. Couldn't connect to server.");
        } else if (t instanceof RemoteAccessException) {
            report.addError(
                    "Server not available. Couldn't connect to server.");
        } else if (t instanceof UnknownHostException) {
            report.addError(
                    "Unknown host. Couldn't connect to server.");
        } else if (t instanceof SecurityCheckException) {
            report.addError(
                    "Security check error. User not authorizated to do this!");
        } else if (t instanceof ServiceException) {
            if (t.getMessage().contains("encountered a deadlock situation")) {
                report.addError(
                        "Sorry, the service is currently overloaded. Please try again later!", null);
            } else {
                report.addError("Unexpected Error.", t);
            }
        } else if (t instanceof Exception) {
            report.addError("Unexpected Error.", t);
        } else if (t instanceof Throwable) {
            report.addError("Unexpected Error.", t);
        } else if (t.getCause() != null) {
            handleThrowable(t.getCause(), report);
        }
    }

    /**
     * Same mapping for check-out reports, but without logging and with one extra case: a
     * ServiceException whose message mentions running out of locks is tested before the deadlock
     * text and gets its own message about too many ObsBlocks.
     */
    private void handleThrowable(Throwable t, CheckOutReport report) {
        if (t instanceof RemoteConnectFailureException) {
            report.addError(
                    "Server not available. Couldn't connect to server.");
        } else if (t instanceof RemoteAccessException) {
            report.addError(
                    "Server not available. Couldn't connect to server.");
        } else if (t instanceof UnknownHostException) {
            report.addError(
                    "Unknown host. Couldn't connect to server.");
        } else if (t instanceof SecurityCheckException) {
            report.addError(
                    "Security check error. User not authorizated to do this!");
        } else if (t instanceof ServiceException) {
            /**
             * If ASE is running out of locks, then the container contains more OBs
             * than the server can handle.
             */
            if (t.getMessage().contains("ASE has run out of LOCKS")) {
                report.addError(
                        "The container contains more OBs than the ESO P2PP server can currently handle. Please contact ESO for help.", null);
            } else if (t.getMessage().contains("encountered a deadlock situation")) {
                report.addError(
                        "Sorry, the service is currently overloaded. Please try again later!", null);
            } else {
                report.addError("Unexpected Error.", t);
            }
        } else if (t instanceof Exception) {
            report.addError("Unexpected Error.", t);
        } else if (t instanceof Throwable) {
            report.addError("Unexpected Error.", t);
        } else if (t.getCause() != null) {
            handleThrowable(t.getCause(), report);
        }
    }

    /**
     * Used both after each ObsBlock node check-in and after the final root check-in. It copies
     * every association, adds the verification report only when present, and records the result
     * node by ObsBlock id for ObsBlock nodes and by node id otherwise. It then appends all errors
     * and warnings.
     */
    private void copyToReport(CheckInReport destReport, CheckInResult checkInResult) {
        for (AssociationId assocId : checkInResult.getAssocIds()) {
            destReport.addAssocId(assocId);
        }
        VerificationReport verificationReport = checkInResult.getVerificationReport();
        if (verificationReport != null) {
            destReport.addVerificationReport(verificationReport);
        }
        SchedNode resultNode = checkInResult.getResultNode();
        if (resultNode != null) {
            if (resultNode instanceof ObsBlockNode) {
                ObsBlockNode obNode = (ObsBlockNode) resultNode;
                destReport.addSucessfullObId(obNode.getObId());
            } else {
                destReport.addSucessfullSchedNodeId(resultNode.getNodeId());
            }
        }
        for (String error : checkInResult.getErrors()) {
            destReport.addError(error);
        }
        for (String warning : checkInResult.getWarnings()) {
            destReport.addWarnings(warning);
        }
    }

    /**
     * Performs checkin on the client node on the server and then applies the result back.
     * If it succeeded, the association ids are saved and the node is marked as checked in.
     *
     * @param parentNodeid
     * @param clientOBNode
     * @param clientOB
     * @throws Throwable
     */
    private void checkInObsBlockNode(Integer remoteNodeId, Integer parentNodeid, SchedEdge localEdge, ObsBlockNode clientOBNode, ObsBlock clientOB, Integer remoteObId, CheckInReport report)
            throws Throwable {
        // Marked and saved as CHECK_IN_PROGRESS before the remote call, so an exception during the
        // call leaves that status stored.
        clientOBNode.setStatus(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS);
        localPhase2Service.saveOrUpdateNode(clientOBNode);
        // CheckInResult contains all the Ids of every check-in element (including OBs)
        CheckInResult checkInResult = server.checkIn(remoteNodeId, parentNodeid, localEdge, clientOB, remoteObId, clientOBNode);
        if (checkInResult.isSuccessful()) {
            LOG.info(new StringBuilder("Checked-in Obs. Block ").append(clientOB.getObId()).toString());
            saveAssocIds(checkInResult.getAssocIds());
            // markCheckedIn runs after saveAssocIds, so the DAO lookup inside it can already find
            // the node's new association.
            markCheckedIn(clientOBNode, checkInResult);
        } else {
            LOG.info(new StringBuilder("Failed to check-in Obs. Block ").append(clientOB.getObId()).toString());
        }
        // The result is copied into the report whether or not it succeeded, so server errors for
        // this ObsBlock end up in the report and stop the walk.
        copyToReport(report, checkInResult);
    }

    /**
     * The node is marked CHECKED_IN only when an association for it exists, either in the DAO or
     * in the result's list. For an ObsBlock node, the ObsBlock's status is then normalised:
     * DEFINED, PARTIALLY_DEFINED and REJECTED all become DEFINED, so for example REJECTED becomes
     * DEFINED, and any other status is left untouched.
     */
    private void markCheckedIn(SchedNode clientNode, CheckInResult block) throws ServiceException, DAOException {
        List<AssociationId> assocIds = block.getAssocIds();
        AssociationId id = findAssocIdByLocalNode(clientNode, assocIds);
        if (id != null) {
            clientNode.setStatus(SchedNode.SchedNodeStatus.CHECKED_IN);
            localPhase2Service.saveOrUpdateNode(clientNode);
            if (clientNode instanceof ObsBlockNode) {
               ObsBlockNode obNode = (ObsBlockNode) clientNode;
               ObsBlock obLight = localPhase2Service.findObsBlockLight(obNode.getObId());
               OBStatus.Status status = obLight.getStatus();
               if (status.equals(OBStatus.Status.DEFINED) || status.equals(OBStatus.Status.PARTIALLY_DEFINED) || status.equals(OBStatus.Status.REJECTED)) {
                   obLight.setStatus(OBStatus.Status.DEFINED);
                   localPhase2Service.updateObLight(obLight);
               }
            }
        }
    }

    /**
     * Existing associations are never overwritten. The lookup is by local id among the associations
     * of the entry's own type (a node and an ObsBlock may have the same local id).
     */
    private void saveAssocIds(List<AssociationId> assocIds) throws DAOException {
        for (AssociationId assocId : assocIds) {
            AssociationId id = assocId.getType() == AssociationId.Type.OBS_BLOCK
                    ? localAssociationIdDAO.findByLocalObsBlockId(assocId.getLocalId())
                    : localAssociationIdDAO.findByLocalSchedNodeId(assocId.getLocalId());
            // Example: if local node 7 is already stored as mapped to remote 40 and the result
            // carries 7 mapped to 41, the stored mapping to 40 is kept.
            if (id == null) {
                localAssociationIdDAO.saveOrUpdate(assocId);
            }
        }
    }

    /**
     * @see CheckInOutServiceClient#checkOutSchedNode(
     *CheckOutReport, SchedEdge, ProgressMon)
     */
    @Override
    public void checkOutSchedNode(CheckOutReport checkOutReport, SchedEdge localEdge,
                                  ProgressMon progressMon) {
        try {
            Integer localNodeId = localEdge.getSchedNode().getNodeId();
            // Check-out from a local edge requires the local root to have a stored association;
            // without one only an error is reported and the server is never called.
            AssociationId id = localAssociationIdDAO.findByLocalSchedNodeId(
                    localNodeId);
            if (id == null) {
                checkOutReport.addError(new StringBuilder("No remote ID found for the node ID= ").append(localNodeId).toString());
            } else {
                // When the monitor is already cancelled the remote check-out is skipped, but the
                // sched rep update for the local node still runs.
                if (!progressMon.isOperationCancelled()) {
                    Integer remoteNodeId = id.getRemoteId();
                    checkOutSchedNode(checkOutReport, remoteNodeId, progressMon);
                }
                if(localNodeId != null) {
                    localPhase2Service.updateSchedRepForNodeId(localNodeId);
                }
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            // Failures here are reported with their raw message rather than through
            // handleThrowable, and the monitor is cancelled.
            checkOutReport.addError(e.getMessage());
            progressMon.cancel();
        }
    }

    /**
     * @see CheckInOutServiceClient#checkOutSchedNode(
     *CheckOutReport, Integer, ProgressMon)
     */
    @Override
    public void checkOutSchedNode(CheckOutReport report, Integer remoteSchedNodeId,
                                  ProgressMon progressMon) {
        // Precondition: a report and a remote root id are required.
        if (report == null || remoteSchedNodeId == null) {
            throw new IllegalArgumentException("Argument should not be null");
        }
        try {
            SchedEdge localSchedEdge = null;
            SchedNode localSchedNode = null;
            Integer totalLocalNodes = 0;
            // Resume point from an earlier, interrupted check-out of the same tree, or null to
            // start from the beginning; it is advanced after every received node.
            Integer previousRemoteId = findPreviousCheckedOut(remoteSchedNodeId);
            // Each pass asks the server for one node, and the loop ends only through a return or
            // an exception: server error, finished, missing folder, check-in in progress, or
            // cancellation.
            while (true) {
                // If already exists the corresponding local node then
                // get it and count the hierarchy nodes.
                // If not exist, then count as 0
                // That is implicit comparison between two structures
                AssociationId associationId = localAssociationIdDAO.findByRemoteSchedNodeId(remoteSchedNodeId);
                // The root's remote id never changes inside the loop, so every pass recounts the
                // local tree under the root's local counterpart; the count stays at its previous
                // value, initially 0, when no counterpart exists.
                if (associationId != null) {
                    Integer localNodeId = associationId.getLocalId();
                    localSchedEdge = localPhase2Service.findEdge(localNodeId);
                    if (localSchedEdge != null) {
                        localSchedNode = localSchedEdge.getSchedNode();
                        totalLocalNodes = localPhase2Service.countNodes(localSchedNode);

                        /**
                         * Checks if one of the hierarchy nodes is in check-in progress
                         */
                        if (!(localSchedNode instanceof ObsBlockNode) &&
                            checkInInProgress(localSchedEdge)) {
                            report.addError(
                                    new StringBuilder("Check-in in progress for: ").append(format(
                                    remoteSchedNodeId, localSchedNode)).append(" ").toString());
                            return;
                        }
                    }  else {
                        LOG.warn(new StringBuilder("There is a remote Id ").append(
                                remoteSchedNodeId).append(" found but the corresponding local Id was not found in the Local DB. Perhaps deleted in the meanwhile?").toString());
                    }
                }
                // The server receives the root, the last node received so far and the local node
                // count.
                CheckOutBlock checkOutBlock = server.checkOut(remoteSchedNodeId, previousRemoteId, totalLocalNodes);
                if (!checkOutBlock.isSuccessful()) {
                    List<String> errors = checkOutBlock.getErrors();
                    for (String err : errors) {
                        report.addError(err);
                    }
                    return;
                }
                List<String> warnings = checkOutBlock.getWarnings();
                for (String warning : warnings) {
                    report.addWarning(warning);
                }
                SchedEdge remoteSchedEdge = checkOutBlock.getSchedEdge();
                if (checkOutBlock.isFinished()) {
                    LOG.info("Check out completed. ");
                    // On finish the root's association is expected to exist, since its local id is
                    // used without a null check. The whole local tree is then marked CHECKED_OUT
                    // and set as the report's root.
                    associationId = localAssociationIdDAO.findByRemoteSchedNodeId(remoteSchedNodeId);
                    localSchedNode = localPhase2Service.findSchedNode(associationId.getLocalId());
                    report.setRootNode(localSchedNode);
                    markCheckedOut(localSchedNode);
                    return;
                }
                SchedNode remoteNode = checkOutBlock.getSchedEdge().getSchedNode();
                SchedRep schedRep = localPhase2Service.findSchedRep(remoteNode.getSchedRepId());
                // The run folder is resolved before any local change in this pass, so a missing
                // folder ends the check-out with nothing saved for this node.
                FolderNode folder = findRunFolder(schedRep.getObsRun().getId());
                if (folder == null) {
                    report.addError(new StringBuilder("Couldn't find a folder for the sched rep id = ").append(remoteNode.getSchedRepId()).toString());
                    return;
                }
                Integer checkedOutNodeId = remoteNode.getNodeId();
                AssociationId assocId = localAssociationIdDAO.findByRemoteSchedNodeId(checkedOutNodeId);
                // The next server call continues after this node, whether it ends up updated or
                // newly created.
                previousRemoteId = checkedOutNodeId;
                if (remoteNode.getStatus().equals(SchedNode.SchedNodeStatus.CHECK_OUT_PROGRESS)) {
                    LOG.info(new StringBuilder("Checked-out ").append(checkOutBlock).toString());
                }
                // A node already known locally is updated in place and reported by ObsBlock id or
                // node id. An unknown node, or one whose local edge has disappeared, is created by
                // saveNewNode.
                if (assocId != null) {
                    ObsBlock remoteOB = checkOutBlock.getObsBlock();
                    localSchedEdge = localPhase2Service.findEdge(assocId.getLocalId());
                    if (localSchedEdge != null) {
                        updateLocal(localSchedEdge, remoteSchedEdge, remoteOB);
                        if (remoteNode instanceof ObsBlockNode) {
                            report.addSucessfullObId(((ObsBlockNode) localSchedEdge.getSchedNode()).getObId());
                        } else {
                            report.addSucessfullSchedNodeId(localSchedEdge.getSchedNode().getNodeId());
                        }
                    } else {
                         // Either unexpected or deleted in meanwhile
                        saveNewNode(report, checkOutBlock);
                     }
                } else {
                    saveNewNode(report, checkOutBlock);
                }
                // One notch is added per received node, and cancellation is checked only after the
                // node has been stored locally.
                if (progressMon != null) {
                    progressMon.notchUpProgress(1.0d);
                    if (progressMon.isOperationCancelled()) {
                        report.setCancelled();
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            handleThrowable(e, report);
        }
    }

    /**
     * True when the node or any of its descendants is CHECK_IN_PROGRESS; the search stops at the
     * first hit, and the children of a node in that state are not visited.
     */
    private boolean checkInInProgress(SchedEdge edge) throws ServiceException {
        SchedNode node = edge.getSchedNode();
        boolean res = false;
        SchedNode.SchedNodeStatus status = node.getStatus();
        if (!status.equals(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS)) {
            List<SchedEdge> children = localPhase2Service.findChildren(node);
            for (SchedEdge child : children) {
                res = checkInInProgress(child);
                if (res) {
                    break;
                }
            }
        }  else {
            res = true;
        }
        return res;
    }

    /**
     * Prefixes the remote id with a label for Group, Concatenation and TimeLink nodes; for
     * example, a Group with remote id 12 gives the group label followed by 12, while any other
     * node type gives just the id.
     */
    private String format(Integer remoteSchedNodeId, SchedNode localSchedNode) {
        StringWriter writer = new StringWriter();
        if (localSchedNode instanceof Group) {
            writer.append("Group ESO id = ");
        } else if (localSchedNode instanceof Concatenation) {
            writer.append("Concatenation ESO id = ");
        } else if (localSchedNode instanceof TimeLink) {
            writer.append("Time Link ESO id = ");
        }
        writer.append(remoteSchedNodeId.toString());
        return writer.toString();
    }

    /**
     * Returns null when the remote root has no association or no local node, and otherwise
     * searches the local tree with the two-argument overload.
     */
    protected Integer findPreviousCheckedOut(Integer remoteSchedNodeId) throws ServiceException, DAOException {
        Integer res = null;
        AssociationId associationId = localAssociationIdDAO.findByRemoteSchedNodeId(remoteSchedNodeId);
        if (associationId != null) {
            SchedNode schedNode = localPhase2Service.findSchedNode(associationId.getLocalId());
             if(schedNode != null) {
                 res = findPreviousCheckedOut(null, schedNode);
             }
        }
        return res;
    }

    /**
     * previous is the parent for a first child and the preceding sibling otherwise. The resume
     * point is the remote id of previous when previous is CHECK_OUT_PROGRESS and the current node
     * is NEW or CHECKED_IN. Example: root CHECK_OUT_PROGRESS with children A (CHECK_OUT_PROGRESS,
     * no children) and B (NEW) gives null for A, then for B the remote id of A.
     */
    protected Integer findPreviousCheckedOut(SchedNode previous, SchedNode schedNode) throws DAOException, ServiceException {
        Integer res = null;
        if (previous == null) {
            SchedNode.SchedNodeStatus status = schedNode.getStatus();
            // A root that is NEW or CHECKED_IN has no partial check-out to resume from, so the
            // search stops at once.
            if (status.equals(SchedNode.SchedNodeStatus.NEW) ||
                status.equals(SchedNode.SchedNodeStatus.CHECKED_IN)) {
                return null;
            }
        }
        if (previous != null) {
            SchedNode.SchedNodeStatus parentStatus = previous.getStatus();
            if (parentStatus.equals(SchedNode.SchedNodeStatus.NEW) ||
                parentStatus.equals(SchedNode.SchedNodeStatus.CHECKED_IN)) {
                res = null;
            } else if (parentStatus.equals(SchedNode.SchedNodeStatus.CHECK_OUT_PROGRESS)) {
                SchedNode.SchedNodeStatus nodeStatus = schedNode.getStatus();
                if (nodeStatus.equals(SchedNode.SchedNodeStatus.NEW) ||
                    nodeStatus.equals(SchedNode.SchedNodeStatus.CHECKED_IN)) {
                    // Requires previous to have a stored association, because its remote id is
                    // read without a null check.
                    AssociationId associationId = localAssociationIdDAO.findByLocalSchedNodeId(previous.getNodeId());
                    res = associationId.getRemoteId();
                }
            }
        }
        // With no hit at this level the children are searched in order, and the first non-null
        // result wins.
        if(res == null) {
            List<SchedEdge> children = localPhase2Service.findChildren(schedNode);
            for(int i = 0; i<children.size(); i++) {
                SchedEdge child = children.get(i);
                SchedNode childNode = child.getSchedNode();
                if (i == 0) {
                    res = findPreviousCheckedOut(schedNode, childNode);
                } else {
                    SchedNode previousNode = children.get(i-1).getSchedNode();
                    res = findPreviousCheckedOut(previousNode, childNode);
                }
                if (res != null) {
                    break;
                }
                // If no child gave a hit and the last child is an ObsBlock node with an
                // association, that child's remote id becomes the resume point.
                if((i == children.size() -1) && childNode instanceof ObsBlockNode) {
                    AssociationId associationId = localAssociationIdDAO.findByLocalSchedNodeId(childNode.getNodeId());
                    if (associationId != null) {
                        res = associationId.getRemoteId();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Post-order: all descendants are marked and saved before the node itself.
     */
    private void markCheckedOut(SchedNode node) throws ServiceException {
        List<SchedEdge> children = localPhase2Service.findChildren(node);
        for (SchedEdge child : children) {
            markCheckedOut(child.getSchedNode());
        }
        node.setStatus(SchedNode.SchedNodeStatus.CHECKED_OUT);
        localPhase2Service.saveOrUpdateNode(node);
    }

    private void saveNewNode(CheckOutReport report, CheckOutBlock checkOutBlock) throws ServiceException, DAOException {
        /**
         * Saves the edge and the node that was not found locally.
         * For non ObsBlock nodes just clones and saves locally
         * ObsBlock nodes are saved in the DB and updates the edge
         * here locally.
         */
        SchedNode newNode = null;
        // The run folder is checked before anything is cloned, so a missing folder leaves no new
        // node or association behind.
        SchedNode remoteNode = checkOutBlock.getSchedEdge().getSchedNode();
        SchedRep remoteSchedRep = localPhase2Service.findSchedRep(remoteNode.getSchedRepId());
        FolderNode runFolder = findRunFolder(remoteSchedRep.getObsRun().getId());
        if (runFolder == null) {
            report.addError(new StringBuilder("Couldn't find a folder for the Sched Rep id = ").append(remoteNode.getSchedRepId()).toString());
            return;
        }
        SchedEdge remoteEdge = checkOutBlock.getSchedEdge();
        // For an ObsBlock node the ObsBlock is cloned together with the node. The new local
        // ObsBlock takes the remote ObsBlock's status, and an OBS_BLOCK association is stored from
        // the new local ObsBlock id to the remote one.
        if (remoteNode instanceof ObsBlockNode) {
            ObsBlockNode remoteOBNode = (ObsBlockNode) remoteNode;
            ObsBlock remoteOB = checkOutBlock.getObsBlock();
            newNode = localPhase2Service.cloneAndSave(remoteOBNode, remoteOB);
            ObsBlock newOB = localPhase2Service.findObsBlockLight(((ObsBlockNode) newNode).getObId());
            newOB.setStatus(remoteOB.getStatus());
            localPhase2Service.updateObLight(newOB);
            AssociationId associationId = new AssociationId();
            associationId.setLocalId(((ObsBlockNode) newNode).getObId());
            associationId.setRemoteId(remoteOB.getObId());
            associationId.setType(AssociationId.Type.OBS_BLOCK);
            localAssociationIdDAO.saveOrUpdate(associationId);
            report.addSucessfullObId(((ObsBlockNode) newNode).getObId());
        } else {
            newNode = localPhase2Service.cloneAndSave(remoteNode);
            report.addSucessfullSchedNodeId(newNode.getNodeId());
        }
        // Every new node, of either kind, also gets a SCHED_NODE association from its new local
        // node id to its remote node id, so later passes find it through findByRemoteSchedNodeId.
        AssociationId associationId = new AssociationId();
        associationId.setLocalId(newNode.getNodeId());
        associationId.setRemoteId(remoteNode.getNodeId());
        associationId.setType(AssociationId.Type.SCHED_NODE);
        localAssociationIdDAO.saveOrUpdate(associationId);
        // a folder edge's parent is the run folder, which is used below
        if (!(remoteEdge instanceof FolderEdge)) {
            // When the remote parent has a local counterpart, the node is appended as its last
            // child (3 existing children give position 3), and the edge fields are copied from the
            // remote edge.
            AssociationId parentAssocId = localAssociationIdDAO.findByRemoteSchedNodeId(remoteEdge.getParentNode().getNodeId());
            if (parentAssocId != null) {
                Integer parentNodeId = parentAssocId.getLocalId();
                SchedNode parentNode = localPhase2Service.findSchedNode(parentNodeId);
                if (parentNode != null) {
                    int numChildren = localPhase2Service.findChildren(parentNode).size();
                    SchedEdge localSchedEdge = localPhase2Service.addChild(newNode, parentNode, numChildren);
                    updateLocal(localSchedEdge, remoteEdge, checkOutBlock.getObsBlock());
                    return;
                }
            }
        }
        // Fallback for folder edges and for parents with no local counterpart: the node is
        // appended as the last child of the run folder, and the edge fields are not copied.
        int numChildren = localPhase2Service.findChildren(runFolder).size();
        localPhase2Service.addChild(newNode, runFolder, numChildren);
    }

    /**
     * The status is copied first for every node type. ObsBlock nodes are then delegated to the
     * local service, whose returned edge is the one updated and saved. Containers copy name and
     * user priority, and groups also copy their score. The casts require the remote node and edge
     * to be of the same type as the local ones. An unsupported node type throws before anything is
     * saved.
     */
    public void updateLocal(SchedEdge localSchedEdge, SchedEdge remoteSchedEdge, ObsBlock remoteOB)
            throws ServiceException {
        SchedNode localNode = localSchedEdge.getSchedNode();
        SchedNode remoteNode = remoteSchedEdge.getSchedNode();
        localNode.setStatus(remoteNode.getStatus());
        if (localNode instanceof ObsBlockNode) {
            localSchedEdge = localPhase2Service.updateLocal(localSchedEdge, remoteSchedEdge, remoteOB);
        } else if (localNode instanceof Group) {
            Group localGroup = (Group) localNode;
            Group remoteGroup = (Group) remoteNode;
            localGroup.setStatus(remoteGroup.getStatus());
            localGroup.setScore(remoteGroup.getScore());
            localGroup.setName(remoteGroup.getName());
            localGroup.setUserPriority(remoteGroup.getUserPriority());
        } else if (localNode instanceof TimeLink) {
            TimeLink localTimeLink = (TimeLink) localNode;
            TimeLink remoteTimeLink = (TimeLink) remoteNode;
            localTimeLink.setStatus(remoteTimeLink.getStatus());
            localTimeLink.setName(remoteTimeLink.getName());
            localTimeLink.setUserPriority(remoteTimeLink.getUserPriority());
        } else if (localNode instanceof Concatenation) {
            Concatenation localConcatenation = (Concatenation) localNode;
            Concatenation remoteConcatenation = (Concatenation) remoteNode;
            localConcatenation.setStatus(remoteConcatenation.getStatus());
            localConcatenation.setName(remoteConcatenation.getName());
            localConcatenation.setUserPriority(remoteConcatenation.getUserPriority());
        } else {
            throw new ServiceException(new StringBuilder("Node type not expected: ").append(localNode.getClass().getName()).toString());
        }

        // update Edges
        if (localSchedEdge instanceof GroupEdge) {
            GroupEdge localGroupEdge = (GroupEdge) localSchedEdge;
            GroupEdge remoteGroupEdge = (GroupEdge) remoteSchedEdge;
            localGroupEdge.setContribution(remoteGroupEdge.getContribution());
        } else if (localSchedEdge instanceof TimeLinkEdge) {
            TimeLinkEdge localTimeLinkEdge = (TimeLinkEdge) localSchedEdge;
            TimeLinkEdge remoteTimeLinkEdge = (TimeLinkEdge) remoteSchedEdge;
            localTimeLinkEdge.setEarliestAfterPrevious(remoteTimeLinkEdge.getEarliestAfterPrevious());
            localTimeLinkEdge.setLatestAfterPrevious(remoteTimeLinkEdge.getLatestAfterPrevious());
            localTimeLinkEdge.setAbsEarliest(remoteTimeLinkEdge.getAbsEarliest());
            localTimeLinkEdge.setAbsLatest(remoteTimeLinkEdge.getAbsLatest());
        } else if (localSchedEdge instanceof ConcatenationEdge) {
            // don't need to update
        }
        // The node and then its edge are saved at the end, after all fields have been copied.
        localPhase2Service.saveOrUpdateNode(localNode);
        localPhase2Service.saveOrUpdateEdge(localSchedEdge);
    }

    /**
     * A null result is passed back unchanged; each caller turns it into a report error.
     */
    private FolderNode findRunFolder(Integer schedRepId) throws ServiceException {
        FolderNode folder = localPhase2Service.findRunFolder(schedRepId);
        return folder;
    }

    /**
     * The setters below inject the collaborators; no method checks for a missing one.
     */
    public void setServer(CheckInOutServiceServer server) {
        this.server = server;
    }

    public void setLocalPhase2Service(Phase2Service localPhase2Service) {
        this.localPhase2Service = localPhase2Service;
    }

    public void setLocalAssociationIdDAO(AssociationIdDAO localAssociationIdDAO) {
        this.localAssociationIdDAO = localAssociationIdDAO;
    }

    /**
     * The readme and run methods below pass straight through to the server, and unlike node
     * check-in and check-out, any failure propagates to the caller instead of being recorded in a
     * report.
     */
    @Override
    public Readme checkInReadme(Readme readme, String applicationId)
            throws Throwable {
        Readme modifiedReadme = server.checkInReadme(readme, applicationId);
        return modifiedReadme;
    }

    @Override
    public Readme checkOutReadme(Integer obsRunId)
            throws Throwable {
        Readme readme = server.checkOutReadme(obsRunId);
        return readme;
    }

    @Override
    public void submitRun(Integer id, String applicationId)
            throws Throwable {
        server.submitRun(id, applicationId);
    }

    @Override
    public boolean hasNewerReadme(Readme readme)
            throws Throwable {
        return server.hasNewerReadme(readme);
    }

}
