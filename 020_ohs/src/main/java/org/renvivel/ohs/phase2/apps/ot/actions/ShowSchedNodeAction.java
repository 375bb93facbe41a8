/*
 * When fired, the action assembles a sample scheduling structure in local variables. It holds one
 * group and two OBs with ids 111 and 122, kept in a map by id. It adds an OB node for each OB and
 * two edges linking the nodes to the group. It also holds a Phase2Service that callers set and
 * read through a plain getter and setter; the action itself does not call it.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.obreport.ObjectContainer;

public class ShowSchedNodeAction extends ActionSuperclass {
	
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	Phase2Service phase2Service ;
	/**
	 * Constructor
	 */
	public ShowSchedNodeAction(ObjectContainer objectContainer, String name) {
		// The container is cast to JComponent, so a container that is not a Swing component raises
		// a ClassCastException here.
		super( (JComponent) objectContainer, name);
		
	}

	public ShowSchedNodeAction(ObjectContainer objectContainer, JFrame frame, String name) {
		// Neither constructor stores the container argument.
		super( frame, name);
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.gui.baseaction.ActionSuperclass#actionPerformedImpl(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformedImpl(ActionEvent ev) {
		Group groupNode = new Group(1, 3f, "group a", 5) ;
		List<GroupEdge> edges = new ArrayList<GroupEdge>();
		ObsBlock ob1 = new ObsBlock() ;
		ObsBlock ob2 = new ObsBlock() ;
		ob1.setObId(111);
		ob2.setObId(122);
		Map<Integer, ObsBlock> obMap = new HashMap<Integer, ObsBlock>() ;
		obMap.put(ob1.getObId(), ob1) ;
		obMap.put(ob2.getObId(), ob2) ;
		ObsBlockNode obNode = new ObsBlockNode(1, ob1.getObId(), 0);
		ObsBlockNode obNode2 = new ObsBlockNode(1, ob2.getObId(), 0);
		// Both edges point to the same groupNode; their last two arguments differ per edge, 3 and
		// 0 for the first, 2 and 1 for the second.
		GroupEdge ge1 = new GroupEdge(obNode, groupNode, 3, 0) ;
		GroupEdge ge2 = new GroupEdge(obNode2, groupNode, 2, 1) ;
		edges.add(ge1) ;
		edges.add(ge2) ;
	}

	/**
	 * 
	 * @return Phase2Service
	 */
	public Phase2Service getPhase2Service() {
		return phase2Service;
	}
	
	
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}


}
