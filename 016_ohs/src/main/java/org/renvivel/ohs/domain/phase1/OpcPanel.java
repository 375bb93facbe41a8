/*
 * Models a panel as a one-letter panel code plus a numeric subpanel, with an optional id, Cycle
 * and ordered set of referees. Identity, hashing, string form and ordering depend only on panel
 * and subpanel. equals and hashCode ignore id, cycle and referees. toString and getLabel join the
 * two parts, and compareTo orders by getLabel. Two pseudo panels, the chair panel (Z, 0) and the
 * calibration panel (L, 0), are recognised by a case-insensitive letter match.
 */
package org.renvivel.ohs.domain.phase1;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 
 * Java class for an OPC Panel
 * 
 */

public class OpcPanel implements Comparable<OpcPanel>{

	/** 
	 * pseudo panel and subpanel for OPC Chair to show his proposals in OPC
	 */
	
	public static final String OPC_CHAIR_PANEL = "Z";
	/**
	 * With subpanel 0, these letters mark the two pseudo panels tested below. Those tests ignore
	 * case and compare against the literal 0 rather than the subpanel constants.
	 */
	public static final String CALIBRATION_PANEL = "L";

	public static final Integer OPC_CHAIR_SUBPANEL = 0;
	public static final Integer CALIBRATION_SUBPANEL = 0;


	
	public final static String PANEL_DEFAULT = "A";
	public static String SUBPANEL_DEFAULT = "1";

	private Integer id;
	private Integer opcSubpanel = 0;
	private Cycle cycle;
	private String panel;
	
	/**
	 * set of initial referees. Useful
	 * to know which referees assigned to a proposal
	 */
	private Set<Referee> referees = new LinkedHashSet<Referee>();


	
	/**
	 * Reads only the first two characters. "B2" gives panel "B" and subpanel 2, while "A12" gives
	 * subpanel 1. A value shorter than two characters throws StringIndexOutOfBoundsException, and
	 * a non-digit second character throws NumberFormatException. id and cycle stay null.
	 */
	public OpcPanel(String value) {
		//parse
		//first char (A..Z) = panel
		//second char (0,1,2...) = opcSubpanel
		
		panel = value.substring(0,1);
		opcSubpanel = Integer.parseInt(value.substring(1,2));

		
	}
	

	
	public OpcPanel(Integer id, Cycle cycle, String panel, Integer opcSubpanel) {
		super();
		this.id = id;
		this.opcSubpanel = opcSubpanel;
		this.panel = panel;
		this.cycle = cycle;
	}
	
	public OpcPanel() {
		super();
	}
	

	public OpcPanel(String panel, Integer subpanel, Cycle cycle2) {
		super();
		opcSubpanel = subpanel;
		this.panel = panel;
		this.cycle = cycle2;
	}

	public Cycle getCycle() {
		return cycle;
	}

	public void setCycle(Cycle cycle) {
		this.cycle = cycle;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}


	public Integer getSubpanel() {
		return opcSubpanel;
	}



	public void setSubpanel(Integer opc_subpanel) {
		this.opcSubpanel = opc_subpanel;
	}

	public String getPanel() {
		return panel;
	}

	public void setPanel(String panel) {
		this.panel = panel;
	}

	
	public Set<Referee> getReferees() {
		return referees;
	}

	public void setReferees(Set<Referee> referees) {
		this.referees = referees;
	}

	public String toString() {
		return panel + opcSubpanel;
		
	}


	/**
	 * Hashes only opcSubpanel and panel, matching equals. Panels that differ only in id, cycle or
	 * referees are equal and collide.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((opcSubpanel == null) ? 0 : opcSubpanel.hashCode());
		result = prime * result + ((panel == null) ? 0 : panel.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OpcPanel other = (OpcPanel) obj;
		if (opcSubpanel == null) {
			if (other.opcSubpanel != null)
				return false;
		} else if (!opcSubpanel.equals(other.opcSubpanel))
			return false;
		if (panel == null) {
			if (other.panel != null)
				return false;
		} else if (!panel.equals(other.panel))
			return false;
		return true;
	}
	
	public String getLabel() {
		// Returns "chair" for the chair pseudo panel, otherwise the panel followed by the
		// subpanel, such as "C3". A null subpanel throws NullPointerException here.
		return isOpcChairPseudoPanel() ? "chair" : new StringBuilder(String.valueOf(panel)).append(opcSubpanel.toString()).toString();
	}

	public boolean isOpcChairPseudoPanel() {
		// opcSubpanel is unboxed only after the letter matches, so a null subpanel with panel "Z"
		// or "z" throws NullPointerException.
		if (OPC_CHAIR_PANEL.equalsIgnoreCase(panel) && opcSubpanel ==0)  {
			return true;
		} else return false;
	}
	
	public boolean isCalibrationPseudoPanel() {
		if (CALIBRATION_PANEL.equalsIgnoreCase(panel) && opcSubpanel ==0)  {
			return true;
		} else return false;
	}
	
	public int compareTo(OpcPanel o) {
		if (o==null) return -1;
		
		// Compares labels as plain strings, so "A10" comes before "A2". "chair" follows every
		// uppercase label because lowercase letters sort after uppercase ones.
		return this.getLabel().compareTo(o.getLabel());
	}

	
	
}
