package org.renvivel.ohs.gui.performer;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

import org.acegisecurity.Authentication;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFolder;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeTimeLink;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.security.ApplicationSecurityManager;

public abstract class SchedJXTreeActionPerformer extends ActionPerformer {
	public static final int SUFFIX_LEN = 6;
	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(SchedJXTreeActionPerformer.class);
	
	// Private data members for the state attributes
	private JXTreeNodeFactory jxTreeNodeFactory;
	private boolean doubleClick;

	// Service fields 
	private ObsBlockService obsBlockService;
	private ObservingRunService localObsRunService;
	private InstrumentService instrumentService;
	private AccountService localAccountService;

	private DbbInteractor dbbInteractor;

	public JXTreeNodeFactory getJxTreeNodeFactory() {
		return jxTreeNodeFactory;
	}

	/**
	 * @param jxTreeNodeFactory The jxTreeNodeFactory to set.
	 */
	public void setJxTreeNodeFactory(JXTreeNodeFactory jxTreeNodeFactory) {
		this.jxTreeNodeFactory = jxTreeNodeFactory;
	}

	public boolean isDoubleClick() {
		return doubleClick;
	}

	public void setDoubleClick(boolean doubleClick) {
		this.doubleClick = doubleClick;
	}

	public ObsBlockService getObsBlockService() {
		return obsBlockService;
	}

	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

    public boolean checkForTimeIntervals(JXTreeNodeSchedNode[] copiedNodes,
            JXTreeNodeSchedNode dest) {
    	boolean timeIntervals = false;
        // Only a paste into a time link, or next to a node inside one, can clash with time
        // constraints. Otherwise the result is always false. dest must not be null.
        if(dest instanceof JXTreeNodeTimeLink ||
                (dest.getParent() != null && dest.getParent() instanceof JXTreeNodeTimeLink)) {
            for(JXTreeNodeSchedNode node : copiedNodes) {
                if(node instanceof JXTreeNodeObsBlock) {
                    JXTreeNodeObsBlock obTreeNode = (JXTreeNodeObsBlock) node ;
                    SummaryObsBlock summary = obTreeNode.getSummaryObsBlock();
                    if(summary.getNumTimeIntervals() > 0 ) {
                    		timeIntervals = true;
                    }
                }
                // also other time constraints may be assigned to the pasted obs.block 
                if(node.getSchedEdge() instanceof TimeLinkEdge) {
                	TimeLinkEdge tle =  (TimeLinkEdge)node.getSchedEdge();
                	// Any non-zero absolute or relative constraint on an edge at index 1 or lower
                	// counts. This check stops the scan, whereas the OB interval check above keeps
                	// looping.
                	if(tle.getIndex() <= 1 && (tle.getAbsEarliest() > 0 || tle.getAbsLatest() > 0 || 
                			tle.getEarliestAfterPrevious() > 0 || 
                			tle.getLatestAfterPrevious() > 0  )) {
                		timeIntervals = true;
                		break;
                	}
                }
            }
        }
        return timeIntervals;
    }
    
    protected boolean hasInvalidTimeConstraints(JXTreeNodeSchedNode  node) throws ServiceException {
       	boolean timeIntervals = false;
        if(node.getSchedEdge().getSchedNode() instanceof TimeLink) {
        	TimeLink timeLink = (TimeLink)node.getSchedEdge().getSchedNode()  ;
    		timeIntervals = getPhase2Service().hasInvalidTimeConstraints(timeLink);
        }
        return timeIntervals;
    }
    
    public void fixParentTimeLinkIntegrity(JXTreeNodeSchedNode[] nodes) throws ServiceException {
        List<JXTreeNodeSchedNode> parentsToCheck = new ArrayList<JXTreeNodeSchedNode>();
        List<JXTreeNodeSchedNode> alreadyCheckedBefore = new ArrayList<JXTreeNodeSchedNode>();
        for(JXTreeNodeSchedNode node : nodes) {
            if(node.getSchedEdge().getParentNode() instanceof TimeLink) {
            	TimeLink parentTimeLink =  (TimeLink) node.getSchedEdge().getParentNode();
            	// Each parent time link is queried only once. Parents with invalid constraints go
            	// to parentsToCheck, and valid ones are remembered so their other children skip
            	// the service call.
            	if(!parentsToCheck.contains(node.getParent()) &&
            			!alreadyCheckedBefore.contains(node.getParent())) {
            			boolean timeIntervals = getPhase2Service().hasInvalidTimeConstraints(parentTimeLink);
                    if(timeIntervals) {
                        parentsToCheck.add(node.getParent());
                    } else {
                    	alreadyCheckedBefore.add(node.getParent());
                    } 
                }
            }
        }
      
        for(JXTreeNodeSchedNode node : parentsToCheck) {
        	// Entries are the parent tree nodes, so their own sched node is the TimeLink whose
        	// intervals are deleted.
        	getPhase2Service().deleteTimeLinkTimeIntervals((TimeLink) node.getSchedEdge().getSchedNode());
        }
        if(parentsToCheck.size() > 0) {
	        SchedJXTreeTableInteractor interactor = 
	            (SchedJXTreeTableInteractor) getInteractor();
	        // find which are expanded before reloading
	        JXTreeNodeSchedNode[] parentsToCheckArray = parentsToCheck.toArray(new JXTreeNodeSchedNode[parentsToCheck.size()]);
	        // Expanded nodes are collected before reloadNodes, because reloading replaces the tree
	        // nodes and loses their expansion state.
	        JXTreeNodeSchedNode[] expandedNodes = interactor.getExpandedNodes(parentsToCheckArray);

	        reloadNodes(parentsToCheckArray);
	        if(expandedNodes != null && expandedNodes.length > 0) {
	        	interactor.expandNodes(expandedNodes);
	        }
        }
    }

	/**
	 * @param nodes
	 * @return true if all the nodes are ObsBlock type
	 */
	protected boolean areObsObsBlockType(JXTreeNodeSchedNode[] nodes) {
		
		// An empty array gives true.
		for (JXTreeNodeSchedNode node : nodes) {
			if(!isTreeNodeAObsBlock(node)) {
				return false;
			}
		}
		return true;
	}

	protected boolean isTreeNodeAObsBlock(
			JXTreeNodeSchedNode treeNodeSchedNode) {
		if(treeNodeSchedNode instanceof JXTreeNodeObsBlock) {
			JXTreeNodeObsBlock nodeObsBlock = (JXTreeNodeObsBlock)treeNodeSchedNode;
			// Only OBs whose type is OBS_BLOK count, so other OB node types give false.
			if(nodeObsBlock.getSummaryObsBlock().getType().equals(ObsBlock.Type.OBS_BLOK.toString())) {				
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the passed node and its children are in a
	 * status that allows a check out (not new, checked out or
	 * check-in in progress).
	 * @param treeNodeSchedNode
	 * @return true if the node can be checked out
	 */
	protected boolean canCheckOut(
			JXTreeNodeSchedNode treeNodeSchedNode) {
		SchedNode node = treeNodeSchedNode.getSchedEdge().getSchedNode();
		boolean res = true;
		SchedNode.SchedNodeStatus status = node.getStatus();
		
		// Any NEW, CHECKED_OUT or CHECK_IN_PROGRESS node anywhere in the subtree blocks the check
		// out. A leaf in another status gives true.
		if(status.equals(SchedNode.SchedNodeStatus.NEW) || status.equals(SchedNode.SchedNodeStatus.CHECKED_OUT) || status.equals(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS) ) {
        		res = false;
        	} else {
    		List<JXTreeNodeSchedNode> children = treeNodeSchedNode.getChildrenList();
        	for(JXTreeNodeSchedNode child : children) {
        		res = this.canCheckOut(child);
        		if(!res) {
        			break;
        		}
        	}
        }
        
		return res;
	}
	
	protected boolean allLocked(JXTreeNodeSchedNode treeNodeSchedNode) {
		boolean res = true;
		// True only if this node and every descendant are locked.
		if(!treeNodeSchedNode.isLocked()) {
			res = false;
		} else {
			List<JXTreeNodeSchedNode> children = treeNodeSchedNode.getChildrenList();
	    	for(JXTreeNodeSchedNode child : children) {
	    		res =  allLocked(child);
	    		if(!res) {
	    			break;
	    		}
	    	}
		}
		return res;
	}
	
	/**
	 * True as soon as one node and its whole subtree are locked, not when all are. An empty array
	 * gives false.
	 */
	protected boolean areLocked(JXTreeNodeSchedNode[] nodes) {
		for(JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
			if(allLocked(treeNodeSchedNode)) {
				return true;
			}
		}
		return false;
	}
	
	public SchedRep getSelectedSchedRep() throws ServiceException {
		
		// The selected schedRep is that of the selected root nodes (should be only one)
	    SchedJXTreeTableInteractor interactor = 
	        (SchedJXTreeTableInteractor) getInteractor();
		SchedRep schedRep = null;
		JXTreeNodeSchedNode[] selectedRunNodes = interactor.getSelectedRootNodes();
		// Only the first selected root is used, and null is returned when none is selected. An
		// older schedRep is replaced by the latest one of its run.
		if(selectedRunNodes.length > 0) {
			Integer schedRepId = selectedRunNodes[0].getSchedEdge().getSchedNode().getSchedRepId();
			schedRep = this.getSchedRep(schedRepId);
			Integer latestSchedRepId = getPhase2Service().findLatestSchedRepForRun(schedRep.getObsRun()).getId();
			if(!latestSchedRepId.equals(schedRepId)) {
				// replace with the latest version
				schedRep = this.getSchedRep(latestSchedRepId);				
			}
		}
		return schedRep;
	}
	
	public SchedRep getSchedRep(Integer schedRepId) throws ServiceException {
		SchedRep schedRep = localObsRunService.findSchedRepById(schedRepId);
		return schedRep;
	}

    /**
	 * Force refresh the tree nodes
	 * @param nodeIds 
	 * @throws ServiceException
     */
	protected void reloadNodes(final Integer[] nodeIds) throws ServiceException {
	    // only runs when called outside the GUI thread, then executes in the GUI thread
	    if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						for(Integer nodeId : nodeIds) {
							JXTreeNodeSchedNode treeNode = findTreeNode(nodeId);
							if(treeNode != null) {
								reloadNode(treeNode);
							} else {
								// not in the tree yet: insert it into the run folder
								SchedNode node = getPhase2Service().findSchedNode(nodeId);
								SchedRep schedRep = getPhase2Service().findSchedRep(node.getSchedRepId());
								FolderNode folder = findRunFolder(schedRep.getObsRun().getId());
								insertNode(folder, node);
							}
						}
					} catch (Exception e) {
						// just log
						LOG.error(e, e);
					} 
				}
			});
		}		
	}
	
    private FolderNode findRunFolder(Integer runId) throws ServiceException {
    	FolderNode folder = getPhase2Service().findRunFolder(runId);
    	return folder;
		
	}

	/**
     * Returns true if one of the children Obs. Blocks has a status different from
     * defined/rejected/partially defined
     * @param node
     * @return
     */
    protected boolean isPartiallyExecuted(JXTreeNodeSchedNode node) {
        boolean partiallyExecuted = false;
        // Only direct children are inspected. An OB node itself always gives false.
        if (!(node instanceof JXTreeNodeObsBlock)) {
            List<JXTreeNodeSchedNode> children = node.getChildrenList();
            for (JXTreeNodeSchedNode childNode : children) {
                if (childNode instanceof JXTreeNodeObsBlock) {
                    JXTreeNodeObsBlock treeNodeObsBlock = (JXTreeNodeObsBlock) childNode;
                    SummaryObsBlock childOB = treeNodeObsBlock
                            .getSummaryObsBlock();
                    if (!(childOB.getStatusObj().equals(OBStatus.Status.DEFINED)
                            || childOB.getStatusObj().equals(OBStatus.Status.REJECTED)
                            || childOB.getStatusObj().equals(OBStatus.Status.PARTIALLY_DEFINED)
                    		)) {
                        partiallyExecuted = true;
                        break;
                    } 
                }
            }
        }
        return partiallyExecuted;
    }
	
    private JXTreeNodeSchedNode findTreeNode(Integer nodeId) {
        SchedJXTreeTableInteractor interactor = 
            (SchedJXTreeTableInteractor) getInteractor();
        // search from the root node
        JXTreeNodeSchedNode rootNode = interactor.getRootNode();
        JXTreeNodeSchedNode res = findTreeNode(rootNode, nodeId);
        return res;
    }

	private JXTreeNodeSchedNode findTreeNode(JXTreeNodeSchedNode treeNode, Integer nodeId) {
		JXTreeNodeSchedNode res = null;
		List<JXTreeNodeSchedNode> children = treeNode.getChildrenList();
		// Depth-first search: children are searched before the node itself, and the first match
		// wins. Nodes with a null id never match.
		for(JXTreeNodeSchedNode child : children) {
			res = findTreeNode(child, nodeId);
			if(res != null) {
				break;
			}
		}
		
		if(res == null) {
			SchedNode schedNode = treeNode.getSchedEdge().getSchedNode();
			if(schedNode.getNodeId() != null && schedNode.getNodeId().equals(nodeId)) {
				res = treeNode;
			}
		}
		
		return res;
	}


	public JXTreeNodeSchedNode[] reloadNodes(final  JXTreeNodeSchedNode[] nodes) throws ServiceException {
		final JXTreeNodeSchedNode[] newNodes = new JXTreeNodeSchedNode[nodes.length];
		// ensure the method is run in the GUI thread, if not execute in the GUI thread
		if (!EventQueue.isDispatchThread()) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							// Off the GUI thread this only schedules the work and returns at once,
							// so the returned array may still hold nulls when the caller reads it.
							for (int i = 0; i < nodes.length; i++ ) {
								JXTreeNodeSchedNode treeNode = nodes[i];
								JXTreeNodeSchedNode newNode = reloadNode(treeNode);
								newNodes[i] = newNode;		
							}
						} catch (Exception e) {
							// just log
							LOG.error(e, e);
						} 
					}
				});
		} else {  // the method is run in the GUI thread 
			try {
				// On the GUI thread the array is filled synchronously. A ServiceException stops
				// the loop and leaves the remaining entries null.
				for (int i = 0; i < nodes.length; i++ ) {
					JXTreeNodeSchedNode treeNode = nodes[i];
					JXTreeNodeSchedNode newNode = reloadNode(treeNode);
					newNodes[i] = newNode;		
				}
			}  catch (ServiceException e) {
				// just log
				LOG.error(e, e);
			} 
	    }		
		return newNodes;
	}
	
	private JXTreeNodeSchedNode reloadNode(JXTreeNodeSchedNode treeNode) throws ServiceException {
		// Replace the old node with the re-loaded node 
	    SchedJXTreeTableInteractor interactor = 
	        (SchedJXTreeTableInteractor) getInteractor();
   
	    	SchedEdge edge = getPhase2Service().findEdge(treeNode.getSchedEdge().getSchedNode().getNodeId());
	    	SchedTreeModel schedTreeModel = getPhase2Service().buildTreeModel(edge, null , true);
	    	
	    	JXTreeNodeSchedNode parent = treeNode.getParent();
	    	// The index must be taken before removeNodeFromParent so the reloaded node goes back
	    	// into the same position. The node must have a parent, so the root cannot be reloaded.
	    	int index = parent.getIndex(treeNode);
	    	JXTreeNodeSchedNode newNode = getJxTreeNodeFactory().getSchedJXTreeNode(schedTreeModel, parent);
	    	// remove old node and add new node
	    	interactor.removeNodeFromParent(treeNode);
	    	interactor.insertNodeInto(newNode, parent , index);
	    	return newNode;
   		
	}

	private void insertNode(FolderNode folder, SchedNode node) throws ServiceException {
	    SchedJXTreeTableInteractor interactor = 
	        (SchedJXTreeTableInteractor) getInteractor();
	    
	    JXTreeNodeSchedNode folderTreeNode = findTreeNode(folder.getNodeId());
   
    	SchedEdge edge = getPhase2Service().findEdge(node.getNodeId());
    	SchedTreeModel schedTreeModel = getPhase2Service().buildTreeModel(edge, null, true);
    	
    	// The new node is appended after the folder's current children. The folder must already be
    	// present in the tree.
    	int index = folderTreeNode.getChildCount();
    	JXTreeNodeSchedNode newNode = getJxTreeNodeFactory().getSchedJXTreeNode(schedTreeModel, folderTreeNode);
    	// add new node at the end of the folder
    	interactor.insertNodeInto(newNode, folderTreeNode , index);		
	}

	protected Collection<ObsBlock> getObsFromSelectedNodes(JXTreeNodeSchedNode[] selectedNodes) throws ServiceException {
	    Collection<ObsBlock> res = new ArrayList<ObsBlock>();
		ObsBlock obEdit = ObsBlockDocument.getObsBlockLatest();

		for(JXTreeNodeSchedNode treeNode : selectedNodes){
			// Every selected node must be an OB tree node, otherwise the cast fails.
			JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) treeNode;
			ObsBlockNode obsBlockNode = (ObsBlockNode)obNode.getSchedEdge().getSchedNode();
			ObsBlock ob = null;
			// The locally edited OB is used instead of the DB copy so that unsaved edits are
			// included.
			if(obEdit != null && obsBlockNode.getObId().equals(obEdit.getObId())) {
        		// edited locally : use edit version
				ob = obEdit;
			} else { // fetch from DB
                ob = getObsBlockService().findById(obsBlockNode.getObId());        
			}
			// A missing OB aborts the whole collection rather than being skipped.
			if (ob == null) {
		        throw new IllegalStateException(
		                "Ob id: " + obsBlockNode.getObId() + " not found in the DB.");
		    }
			res.add(ob);
		}
		return res;
	}
	
	/**
	 * @param selectedNodes
	 * @return light obs blocks of the selected nodes
	 * @throws ServiceException
	 */
	protected Collection<ObsBlock> getObsLightFromSelectedNodes(JXTreeNodeSchedNode[] selectedNodes) throws ServiceException {
	    Collection<ObsBlock> res = new ArrayList<ObsBlock>();

		for(JXTreeNodeSchedNode treeNode : selectedNodes){
			JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) treeNode;
			ObsBlockNode obsBlockNode = (ObsBlockNode)obNode.getSchedEdge().getSchedNode();
			ObsBlock ob = null;
        	// The light OB is used, and a missing one aborts as in getObsFromSelectedNodes.
        	ob = getObsBlockService().findObsBlockLight(obsBlockNode.getObId());        
			if (ob == null) {
		        throw new IllegalStateException(
		                "Ob id: " + obsBlockNode.getObId() + " not found in the DB.");
		    }
			res.add(ob);
		}
		return res;
	}
	
	protected Instrument getInstrument(SchedRep schedRep) throws ServiceException {
		// The IP version is passed to the instrument lookup as a float.
		float ipVersion = schedRep.getIpversion().floatValue();
		return instrumentService.getInstrument(schedRep.getInst(), ipVersion);		
	}

    protected Instrument getInstrument(String name) throws ServiceException {
        return instrumentService.getInstrument(name);
    }

	/**
	 * @param localObsRunService The localObsRunService to set.
	 */
	public void setLocalObsRunService(ObservingRunService localObsRunService) {
		this.localObsRunService = localObsRunService;
	}

	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

	public InstrumentService getInstrumentService() {
		return instrumentService;
	}
	
	/**
	 * A missing schedRep or a service error gives false.
	 */
	public boolean hasAnInstrument(int schedRepId) {
		boolean has = false;
		try {
			SchedRep schedRep = localObsRunService.findSchedRepById(schedRepId);
			if(schedRep != null) {
				Instrument instrument = getInstrument(schedRep);
				has = (instrument != null);
			}
		} catch (ServiceException e) {
			// just log
			LOG.error(e, e);
		}
			
		return has;
	}
	
	/**
	 * 
	 * @param schedRepId1
	 * @param schedRepId2
	 * @return true if the two schedRep have the same instrument (and therefore template)
	 */
	public boolean hasSameInstrument(int schedRepId1, int schedRepId2) {
		boolean canMove = false;
		try {
			SchedRep run1 = localObsRunService.findSchedRepById(schedRepId1);
			SchedRep run2 = localObsRunService.findSchedRepById(schedRepId2);
			if(run1 != null && run2 != null) {
				String inst1 = run1.getInst();
				String inst2 = run2.getInst();
				// A null instrument on either side, or a service error, gives false.
				if(inst1 != null && inst2 != null) {
					canMove = run1.getInst().equals(run2.getInst());
				}
			}
		} catch (ServiceException e) {
			// just log
			LOG.error(e , e);
		}
			
		return canMove;
	}

	protected String getCurrentUserName() {
		// current user name
		ApplicationSecurityManager sm = (ApplicationSecurityManager) Application
				.services().getService(ApplicationSecurityManager.class);
		Authentication auth = sm.getAuthentication();
		String currentUserName = null;
		// Null when there is no authentication or it is not authenticated.
		if (auth != null && auth.isAuthenticated()) {
			currentUserName = auth.getName();
		}
		return currentUserName;
	}
			
		/**
		 * Selects the row before the first given one if nothing is selected anymore.
		 */
		protected void updateSelectednodes(
				SchedJXTreeTableInteractor interactor, int[] rows) {
			JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
			if(selectedNodes.length == 0) {
				// rows must not be empty. When the first row is 0, nothing is selected.
				int previousRow = rows[0];
				if(previousRow > 0) {
					previousRow--;
					interactor.forceRowSelection(previousRow);
					interactor.refreshTriggerActions();
				}
			}			
		}
			
		public boolean confirmDeleteTimeIntervals() {
	    	String msg = "Absolute Time Intervals are only allowed in the first OB of a Time Link. Earliest/Latest time constraints are only allowed for subsequent OB. " +
	    			"\nThis operation might result in time constraint data loss. Do you wish to proceed?" ;
	    	boolean proceed = ((SchedJXTreeTableInteractor) getInteractor()).confirm(msg);
			return proceed;
		}

		
	    /**
	     * @param copiedNodes
	     * @param dest
	     * @param isCut
	     * @return the names to use for the copied nodes under dest
	     */
	    protected String[] generateUniqueNames(JXTreeNodeSchedNode[] copiedNodes,
	            JXTreeNodeSchedNode dest, boolean isCut) {
	        Integer destSchedRepId = dest.getSchedEdge().getSchedNode().getSchedRepId();
	        Integer destNode = dest.getSchedEdge().getSchedNode().getNodeId();
	        // children's names of destination node
	        List<String> existingNames = getChildrensNames(dest);

	        String[] names = new String[copiedNodes.length];
	        
	        for (int i = 0; i < copiedNodes.length; i++) {
	            // check that the node to be copied/cut/pasted has the same schedrepId/parent of the 
	        	// destination node
	        	JXTreeNodeSchedNode node = copiedNodes[i];
	            Integer origSchedRepId = node.getSchedEdge().getSchedNode().getSchedRepId();
	            // Every copied node must have a parent tree node.
	            Integer origParentNodeId = node.getParent().getSchedEdge().getSchedNode().getNodeId();
	            // A cut pasted back into the same parent of the same schedRep keeps its name.
	            // Every other case gets a unique name.
	            if(isCut && origSchedRepId != null && origParentNodeId != null &&
	            		origSchedRepId.equals(destSchedRepId) && origParentNodeId.equals(destNode)) {
	                names[i] = node.getName();
	            } else {
		            String newName = SchedJXTreeActionPerformer.getUniqueName(node, existingNames);
		            names[i] = newName;
		         // add the name to the list for the generation of the next one
		            existingNames.add(newName);
	            }
	        }
	        return names;
	    }
	    
	    /**
	     * @param newTreeNode
	     * @param newName
	     */
	    protected void assignNewName(JXTreeNodeSchedNode newTreeNode, String newName) throws ServiceException {
	        // The tree name is set before the DB update, so a failing update leaves the tree
	        // showing the new name.
	        newTreeNode.setName(newName);
	        SchedNode clonedNode = newTreeNode.getSchedEdge().getSchedNode();
	        // update the DB
	        if(clonedNode instanceof ObsBlockNode) {
	            ObsBlockNode obNode = (ObsBlockNode) clonedNode;
	            ObsBlock obLight = getObsBlockService().findObsBlockLight(obNode.getObId());
	            obLight.setItemName(newName);
	            getPhase2Service().updateObLight(obLight);
	        } else {
	        	getPhase2Service().saveOrUpdateNode(clonedNode);
	        }
	    }
	    

		// Get a name that can be used both to rename a node
		// and to be used as the name when we end up with
		// multiple pasted items at the same level.
		// This can be used also in other cases.
		public static String getUniqueName(JXTreeNodeSchedNode node, List<String> existingNames) {


			BitSet used = new BitSet();
			RE nbRE = null;
			REMatch nbREM = null;
			REMatch snbREM = null;
			int slen = 0;
			int plen = 0;
			int maxUsed=-1;
			int smatchLen=0;
			int matchLen=0;
			String prefix   = null;
			String sprefix = null;
			String name = node.getName(); 
			
			// Matches a '-' or '_' followed by 1 to SUFFIX_LEN digits at the very end of the name.
			String nb_pattern = "[-_]\\d{1,"+SUFFIX_LEN+"}$";

			try {
				nbRE  = new RE(nb_pattern);
			} catch (REException e) {
				LOG.error(e.getMessage(), e );
			}
			
			if (name.length()<SUFFIX_LEN) {
				matchLen=name.length();
			}
			else {
				matchLen=SUFFIX_LEN;
			}

			// The search starts SUFFIX_LEN characters from the end, so a separator is only
			// recognised with at most SUFFIX_LEN-1 digits after it. E.g. "Field_12" splits into
			// prefix "Field" and number 12, while a name shorter than SUFFIX_LEN is searched from
			// its start.
			nbREM = nbRE.getMatch(name, name.length()-matchLen);

			if (nbREM != null) {
				plen = nbREM.getStartIndex();
				prefix = name.substring(0, plen);

			}
			else {
				plen   = name.length();
				prefix = name;
			}

			// The suffix can be [-_] with an id integer up to SUFFIX_LEN digits,
			// so the max chars available to prefix is 64-SUFFIX_LEN
			if (plen > (64-SUFFIX_LEN))
				prefix = prefix.substring(0,64-SUFFIX_LEN);
		    
			// Go through all the names to fill a bitmap set with "used" bits:
			// This also find the largest used number and used to return that number+1
			// this is to return a name other than the default unique number 2 that
			// might be used already.
			for (int j=0; j<existingNames.size(); j++)
			{
				String sname = existingNames.get(j);

			    if (sname.length()<SUFFIX_LEN)
				smatchLen = sname.length();
			    else
				smatchLen = SUFFIX_LEN;
			    
			    snbREM = nbRE.getMatch (sname, sname.length()-smatchLen);
			        
			    if (snbREM != null) {
				slen = snbREM.getStartIndex();
				sprefix = sname.substring(0, slen);
			    }
			    else {
				slen = sname.length();
				sprefix = sname;
			    }
			        
			    if (slen >= 0) {
			        if (prefix.equals(sprefix)) {
			            int index = 0;
			            if (sname.length()>sprefix.length()) {   // yes there is a digit
			                // Reached only when the name has a numeric suffix and shares the
			                // prefix. The digits after the separator are at most SUFFIX_LEN long,
			                // so they always fit an int. Numbers 0 and 1 are recorded but never
			                // offered, because numbering starts at 2.
			                index = new Integer(sname.substring(slen+1)).intValue();
			                used.set(index);
			            }
			        }
			    }
			    sprefix = null;
			    snbREM = null;
			    slen = 0;
			}

		    // Check if the name is available
			if (!existingNames.contains(name)) {
				return name;
			}
			else {
				// BitSet.size() is the bit capacity, a multiple of 64, not the highest number in
				// use, so maxUsed is at least 63. The loop then returns the lowest free number
				// from 2 upward; e.g. with "Obs" and "Obs_2" taken, "Obs" becomes "Obs_3".
				if (used.size()>0) {
					maxUsed = used.size()-1;
					for (int j=2; j<= maxUsed; j++) {
						// the count starts from 2
						if (!used.get(j))
							return prefix+"_"+j;
					}

					// Fall here if not avail slot found within the set.
					// So we use maxUsed+1 directly.
					return prefix+"_"+(maxUsed+1);
				}
			}

			// Fall here if no free number was found:
			// return the name given.
			return node.getName();
		}    

    public static List<String> getChildrensNames(JXTreeNodeSchedNode dest) {
        List<String> names = new ArrayList<String>();
        // Direct children only.
        for (JXTreeNodeSchedNode child : dest.getChildrenList()) {
            names.add(child.getName());
        }
        return names;
    }
    
    public Integer getUserPriority(SchedNode dest) {
        // Node types without a user priority get the default.
        Integer userPriority = SchedNode.USER_PRIORITY_DEF;
        if(dest instanceof Group) {
            userPriority = ((Group) dest).getUserPriority();
        } else if(dest instanceof TimeLink) {
            userPriority = ((TimeLink) dest).getUserPriority();
        } else if(dest instanceof Concatenation) {
            userPriority = ((Concatenation) dest).getUserPriority();
        }
        return userPriority;
    }

	public List<JXTreeNodeFolder> getAllSubFolderList(JXTreeNodeFolder folderTreeNode) {
		List<JXTreeNodeFolder> subFolderList = new ArrayList<JXTreeNodeFolder>();
		List<JXTreeNodeSchedNode> childrenList = folderTreeNode.getChildrenList();
		// Pre-order list of folders only. Non-folder children are not descended into.
		for(JXTreeNodeSchedNode child : childrenList) {
			if(child instanceof JXTreeNodeFolder) {
				subFolderList.add((JXTreeNodeFolder)child);
				if(child.getChildCount() > 0) {
					subFolderList.addAll(getAllSubFolderList((JXTreeNodeFolder)child));
				}
			}
		}
		return subFolderList;  
	}
	
	/**
	 * Check if there is the same number of incoming parameters expected by the templates
	 * with respect to the ones contained in the ob being transferred.
	 * This is due to the fact that each time the template version/name changes the number of params
	 * may change.
	 * @param obInstName
	 * @param obIpVersion
	 * @param obTemplList
	 * @return
	 * @throws ServiceException
	 */
	protected boolean hasIncompatibleTemplatesParameter( String obInstName, Float obIpVersion,Collection<Template>  obTemplList) throws ServiceException {
		Instrument inst = instrumentService.getInstrument(obInstName, obIpVersion.floatValue());
		for(Template t: obTemplList){
		TemplateSignature ts =  instrumentService.getTemplateSignature(t.getItemName(), inst);
		Parameter[] psArray = ts.getParamList();
		List<TemplateParameter> psList = t.getParameters();
		// Only the number of parameters is compared, not their names or types.
		if(psArray.length != psList.size())
			return true;
		}		
		return false ;
	}
	
	/**
	 * Check whether any of the file names contains a character not allowed in file names.
	 * @param filesToExport
	 * @return
	 */
	protected boolean containsUnsupportedChar(List<String> filesToExport) {	
		// The characters reserved in Windows file names.
		String[] charSeq = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|"}; 
		for(String fileName : filesToExport){
			for(String s :  charSeq)
				if (fileName.contains(s))
					return true;
		}
		return false;
	}	
	
	/**
	 * Returns the item names of the obs blocks, used as export file names
	 * @param obsList
	 * @return
	 */
	protected List<String> getFileToExportName(
			Collection<ObsBlock> obsList) {				
		List<String> names = new ArrayList<String>();
		for(ObsBlock ob : obsList){
			names.add(ob.getItemName());
		}
		return names;
	}
		
	/**
	 * Refreshes the Obs.Block View if it is already shown for the given Obs.Block
	 * @param obId 
	 */
	public void displayObsBlockView(final Integer obId) {		
		 // If the GUI is already shown, make it get the selection in the GUI thread.
			OBMainView obMainView =   (OBMainView) Application.instance().getApplicationContext().getBean("obViewWindow");
    		// Only when the view is showing the same OB is the edit command re-run, and that
    		// happens on the GUI thread.
    		if (obMainView  != null && obMainView.isShowing() && obMainView.getObId().equals(obId)) {

    			EventQueue.invokeLater(new Runnable() {
    				public void run() {
  
    		    		ActionCommand editOBCommand = (ActionCommand) Application.instance().
    		    		getActiveWindow().getCommandManager().getCommand("editOBCommandMenu");
    		    		if (editOBCommand  != null) {
    		    			editOBCommand.execute();
    		    		}										
    				}
    			});
    		}	
	}
	
	/**
	 * Close the Ob. View Window if opened for this node or one of its children
	 **/
	public void closeObViewWindow(JXTreeNodeSchedNode node) {
		
		ApplicationContext ctx =  Application.instance().getApplicationContext();
	    OBMainView obMainView = (OBMainView) ctx.getBean("obViewWindow");
	    		if (obMainView != null && obMainView.isShowing() )
	    		{
	    			 Integer obId = obMainView.getObId();
	    			
		    		// OB nodes are matched by obId. Any other node closes the view if one of its
		    		// descendants matches.
		    		if(node instanceof JXTreeNodeObsBlock) {
		    			ObsBlockNode ob = (ObsBlockNode) (node.getSchedEdge().getSchedNode());
		    			if (obId .equals(ob.getObId()))
		    				obMainView.close();		    			
		 	    	}
		    		else {
		    			List<JXTreeNodeSchedNode> childNodes = node.getChildrenList();
		    			for (JXTreeNodeSchedNode child : childNodes)
		    			{
		    				closeObViewWindow(child);	   				
		    			}		    			
		    		}
	    		}
	} 	
	
	/**
	 * check for opened Ob.View Window (check-out)
	 * @param node
	 * @return
	 */
	public boolean isOBViewWindowOpened(JXTreeNodeSchedNode node) {
		ApplicationContext ctx =  Application.instance().getApplicationContext();
	    OBMainView obMainView = (OBMainView) ctx.getBean("obViewWindow");
	    if (obMainView != null && obMainView.isShowing() )
	    { 
    		// Only the OB node itself is checked, never its children.
    		if(node instanceof JXTreeNodeObsBlock) {
    			if (obMainView.getObId() .equals(((ObsBlockNode) node.getSchedEdge().getSchedNode()).getObId()))
    				// check only if the Ob Id is the same
    				return true;   			    			
 	    	}
		}
		return false;	
	}

	public AccountService getLocalAccountService() {
		return localAccountService;
	}

	public void setLocalAccountService(AccountService localAccountService) {
		this.localAccountService = localAccountService;
	}	
	
	protected long getCurrentUserId() throws ServiceException {
		// current userId	
		ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services().
		getService(ApplicationSecurityManager.class);
		Authentication auth = sm.getAuthentication();
		String currentUserName = null;
		// -1 when there is no authentication at all. The Integer account id is widened to long.
		if(auth != null) {							
			if (auth.isAuthenticated()) {
				currentUserName = auth.getName();
			}
			if ( LOG.isDebugEnabled() ) {
			LOG.debug("current user: " + currentUserName);
			}
			Account currentAccount = getLocalAccountService().findAccount(currentUserName);
			Integer currentUserId = currentAccount.getId();	
			if ( LOG.isDebugEnabled() ) {
				LOG.debug("<- getCurrentUserId: " + currentUserId);
			}
			return currentUserId;
		}
		else return -1;		 		
   }

	protected DbbInteractor getDbbInteractor() {
		
	     Application.instance().getApplicationContext().getBean("jFrameDbb");
	     dbbInteractor =  (DbbInteractor) Application.instance().getApplicationContext().getBean("checkOutDbb");
		return dbbInteractor;
	}
	
	
}
