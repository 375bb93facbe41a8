package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * This class provides the action used when an observation block is selected 
 * in the scheduling container.
 */
public class OBTreeViewDetailAction extends ActionSuperclass {
    
	private static final long serialVersionUID = 1L;
	
	public OBTreeViewDetailAction(JFrame frm,String name) {
		super(frm, name);
	}

	/**
	 * Phase2 service to access the database.
	 */
	Phase2Service phase2Service=null;
	
	private Integer obId;
	private ObservableViewSelectionListener contr;
    protected static final Logger LOG = Logger.getLogger(OBTreeViewDetailAction.class);


    /**
	 * Loads the parent structure of the specified observation block
	 * and returns a <code>SchedInfo</code> object containing the
	 * scheduling info.
	 * 
	 * @param selectedOb Id of the observation block to load the parent
	 * structure for
	 * @return The SchedInfo class containing information of the scheduling
	 * block.
	 * @throws ServiceException If it cannot retrieve the necessary information
	 */
  public SchedInfo loadParentStructure( int selectedOb ) throws ServiceException {
  		LOG.debug("startLoading ob");

  		SchedInfo schedInfo = null;
  		
  		SchedNode parentNode = phase2Service.findParent(selectedOb);
  		
  		if ( parentNode != null ){
  			if ( parentNode instanceof Group ){
  				Group groupNode = (Group) parentNode;
  		  		// Retrieve the edges
  		  		List<GroupEdge> edges = phase2Service.findGroupChildren(groupNode);
  		  		
  		  		// Retrieve the OBs for the child edges
  		  		HashMap<Integer,ObsBlock> obMap = new HashMap<Integer,ObsBlock>();
  		  		Integer obKey;
  		  		ObsBlock ob;
  		  		// Runs one findObsBlock lookup per child edge; each child is assumed to be an
  		  		// ObsBlockNode, otherwise the cast throws ClassCastException.
  		  		for ( int i=0 ; i < edges.size(); i++ ) {
  		  			GroupEdge ge = edges.get(i);
  		  			ObsBlockNode obNode = (ObsBlockNode) ge.getSchedNode();
  		  			obKey = obNode.getObId();
  		  			//retrieves the ob information
  		  			ob = phase2Service.findObsBlock(obKey);
  		  			
  		  			// Keyed by block id; a repeated id keeps the last loaded block.
  		  			obMap.put(obKey,ob);
  		  		}
  		  		schedInfo = new GroupInfo(groupNode, edges, obMap, selectedOb);
  			} else 
  				if ( parentNode instanceof TimeLink ){
  		  			// Retrieve the edges
  		  			TimeLink tlNode = (TimeLink) parentNode;
  		  			List<TimeLinkEdge> edges = phase2Service.findTimeLinkChildren(tlNode);
  
  		  			// Retrieve the OBs for the child edges
  		  			HashMap<Integer,ObsBlock> obMap = new HashMap<Integer,ObsBlock>();
  		  			Integer obKey;
  		  			ObsBlock ob;
  		  			for ( int i=0 ; i < edges.size(); i++ ) {
  		  				TimeLinkEdge ge = edges.get(i);
  		  				ObsBlockNode obNode = (ObsBlockNode) ge.getSchedNode();
  		  				obKey = obNode.getObId();
  		  			//retrieves the ob information
  		  				ob = phase2Service.findObsBlock(obKey);
  		  				obMap.put(obKey,ob);
  		  			}
  		  			schedInfo = new TimeLinkInfo(tlNode, edges, obMap, selectedOb);
  			} else 
  			    if ( (Object) parentNode instanceof Concatenation ){
  					// Retrieve the edges
  			        Concatenation concatenation = (Concatenation) (Object) parentNode;
  					List<ConcatenationEdge> edges = phase2Service.findConcatenationChildren(concatenation);

  					// Retrieve the OBs for the child edges
  					HashMap<Integer,ObsBlock> obMap = new HashMap<Integer,ObsBlock>();
  					Integer obKey;
  					ObsBlock ob;
  					for ( int i=0 ; i < edges.size(); i++ ) {
  						ConcatenationEdge ge = edges.get(i);
  						ObsBlockNode obNode = (ObsBlockNode) ge.getSchedNode();
  						obKey = obNode.getObId();
  		  			//retrieves the ob information
  						ob = phase2Service.findObsBlock(obKey);
  						obMap.put(obKey,ob);
  					}
  					schedInfo = new ConcatenationInfo(concatenation, edges, obMap, selectedOb);
  			}
  		}
    	return schedInfo;
	}

	/**
	 * @return Returns the phase2Service.
	 */
	public Phase2Service getPhase2Service() {
		return phase2Service;
	}
	/**
	 * @param phase2Service The phase2Service to set.
	 */
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}
	
	/** 
	 * Updates the scheduling tab for the current observation block.
	 */
	public void actionPerformedImpl(ActionEvent ev) {
		try {
			contr.updateSchedTab(obId);
		} catch (ServiceException e) {
			LOG.error("cannot update sched container",e);	
		}
	}

	/**
	 * @param obId The obId to set.
	 */
	public void setObId(Integer obId) {
		this.obId = obId;
	}
	/**
	 * @param listener The controller to set.
	 */
	public void setController(ObservableViewSelectionListener listener) {
		this.contr = listener;
	}
    
	
}
