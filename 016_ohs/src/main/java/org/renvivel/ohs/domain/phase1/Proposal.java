/*
 * Holds one proposal's record: period, panel letter, subpanels, type, flag string, cycle, code,
 * category, and its sets of ObsRun and Target. Equality, hashing and ordering all rest on
 * proposalId alone. Panel assignment is read from the panel letter together with opcSubpanel,
 * where '0' and 0 mean unassigned. Single options are read from fixed character positions in the
 * flags string.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Proposal class
 * 
 * 
 */
public class Proposal implements Serializable, Comparable<Proposal> {

	/**
	 * SVUID
	 */
	private static final long serialVersionUID = 3052521351965610233L;

	/**
	 * Panel '0' together with opcSubpanel 0 is the unassigned state that isAssignedToPanel checks.
	 */
	public static final char UNASSIGNED_PANEL = '0';
	public static final int UNASSIGNED_SUBPANEL = 0;
	public static final String UNASSIGNED_SUBPANEL_STR = "0";
	/**
	 * These are indices into the flags string. An index holding FLAG_UP means that flag is set.
	 * Only RRM_FLAG_POS is read here, by isRRM.
	 */
	public static final int XMM_FLAG_POS = 0;
	public static final int OPTICON_FLAG_POS = 1;
	public static final int RRM_FLAG_POS = 2;
	public static final int CHILEAN_FLAG_POS = 3;
	public static final int TIMING_CONSTRAINTS_FLAG_POS = 4;
	public static final int ALTERNATE_RUN_FLAG_POS = 5;
	public static final int CONVERT_LARGE_TO_NORMAL_FLAG_POS = 6;

	public static char FLAG_UP = '1';
	public static char FLAG_DOWN = '0';

	private Integer proposalId;
	private int period;
	private char panel;
	private String title;
	/**
	 * This string is separate from the int opcSubpanel. getAssignedPanel and isAssignedToPanel
	 * read only opcSubpanel.
	 */
	private String subpanel;
	private String proposalId_1;
	private int dateReceived;
	private short printed;
	private short ignored;
	private ProposalType proposalType;
	private int opcSubpanel;
	private String flags;
	private Cycle cycle;
	private String proposalCode;
	private char category;
	private Integer profileId;

	/**
	 * Both sets start empty, so the getters return a non-null set unless a setter stores null.
	 */
	private Set<ObsRun> obsRuns = new HashSet<ObsRun>(0);
	private Set<Target> targets = new HashSet<Target>(0);

	public Integer getProposalId() {
		return this.proposalId;
	}

	public void setProposalId(Integer proposalId) {
		this.proposalId = proposalId;
	}

	public int getPeriod() {
		return this.period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public char getPanel() {
		return this.panel;
	}

	public void setPanel(char panel) {
		this.panel = panel;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubpanel() {
		return this.subpanel;
	}

	public void setSubpanel(String subpanel) {
		this.subpanel = subpanel;
	}

	public String getProposalId_1() {
		return this.proposalId_1;
	}

	public void setProposalId_1(String proposalId_1) {
		this.proposalId_1 = proposalId_1;
	}

	public int getDateReceived() {
		return this.dateReceived;
	}

	public void setDateReceived(int dateReceived) {
		this.dateReceived = dateReceived;
	}

	public short getPrinted() {
		return this.printed;
	}

	public void setPrinted(short printed) {
		this.printed = printed;
	}

	public short getIgnored() {
		return this.ignored;
	}

	public void setIgnored(short ignored) {
		this.ignored = ignored;
	}

	public ProposalType getProposalType() {
		return this.proposalType;
	}

	public void setProposalType(ProposalType proposalType) {
		this.proposalType = proposalType;
	}

	public int getOpcSubpanel() {
		return this.opcSubpanel;
	}

	public void setOpcSubpanel(int opc_subpanel) {
		this.opcSubpanel = opc_subpanel;
	}

	public String getFlags() {
		return this.flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}

	public Cycle getCycle() {
		return this.cycle;
	}

	public void setCycle(Cycle cycle) {
		this.cycle = cycle;
	}

	public String getProposalCode() {
		return this.proposalCode;
	}

	public void setProposalCode(String proposalCode) {
		this.proposalCode = proposalCode;
	}

	public char getCategory() {
		return this.category;
	}

	public void setCategory(char category) {
		this.category = category;
	}

	public Integer getProfileId() {
		return profileId;
	}

	public void setProfileId(Integer value) {
		profileId = value;
	}

	public Set<ObsRun> getObsRuns() {
		return obsRuns;
	}

	public void setObsRuns(Set<ObsRun> obsRuns) {
		this.obsRuns = obsRuns;
	}

	public Set<Target> getTargets() {
		return targets;
	}

	public void setTargets(Set<Target> targets) {
		this.targets = targets;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Period 105, panel 'A', code "X1" and title "T" give "105, A,X1,T". A comma and space
		// follow the period, and bare commas separate the rest.
		stringBuilder.append(new Integer(getPeriod())).append(", ").append(getPanel()).append(",").append(getProposalCode())
				.append(",").append(getTitle());
		return stringBuilder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only proposalId is hashed, matching equals. Two proposals with null ids are equal and
		// both hash to 31.
		result = prime * result + ((proposalId == null) ? 0 : proposalId.hashCode());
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
		Proposal other = (Proposal) obj;
		if (proposalId == null) {
			if (other.proposalId != null)
				return false;
		} else if (!proposalId.equals(other.proposalId))
			return false;
		return true;
	}

	public String getAssignedPanel() {
		// Joins panel and opcSubpanel, so 'B' and 2 give "B2". Unassigned proposals show "--".
		String panelName = isAssignedToPanel() ? new StringBuilder(String.valueOf(panel)).append(String.valueOf(opcSubpanel))
				.toString() : "--";
		return panelName;
	}

	public boolean isAssignedToPanel() {
		// Returns false only when both parts are unassigned. Panel '0' with opcSubpanel 1, or
		// panel 'A' with 0, counts as assigned.
		if (panel == UNASSIGNED_PANEL && opcSubpanel == UNASSIGNED_SUBPANEL) {
			return false;
		} else {
			return true;
		}
	}

	public int compareTo(Proposal o) {
		// A null argument returns -1. A null proposalId on this side, or on the argument's side,
		// throws NullPointerException from Integer.compareTo.
		if (o != null)
			return proposalId.compareTo(o.proposalId);
		else
			return -1;
	}

	/**
	 * Is a ToO proposal?
	 * 
	 * @return
	 */
	public boolean isToO() {
		// Throws NullPointerException when proposalType is null.
		return proposalType.equals(ProposalType.TOO);
	}

	/**
	 * Is the RRM flag set?
	 * 
	 * @return
	 */
	public boolean isRRM() {
		// Null flags, or flags no longer than the index, mean false. "01" gives false, and "0010"
		// gives true because index 2 holds '1'.
		if (flags != null) {
			if (flags.length() > RRM_FLAG_POS) {
				if (flags.charAt(RRM_FLAG_POS) == FLAG_UP) {
					return true;
				}
			}
		}
		return false;
	}

}
