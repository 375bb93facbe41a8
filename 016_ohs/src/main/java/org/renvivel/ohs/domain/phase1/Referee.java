/*
 * Models a referee as an account on a panel, with an acronym and a set of Boolean role flags.
 * Identity comes from id alone: equals and hashCode read only id, while compareTo orders by
 * acronym, so sort order and equality rest on different fields. Constructors that take no id leave
 * it null, and any two referees with a null id are equal to each other.
 */
package org.renvivel.ohs.domain.phase1;

public class Referee implements Comparable<Referee> {

	private Integer id;

	private Integer accountId;

	private OpcPanel panel;

	private String acronym;

	private Boolean chair;

	private Boolean opcMember = Boolean.FALSE;

	/**
	 * Stays FALSE under every constructor except the eight-argument one, which copies its argument
	 * and may store null here.
	 */
	private Boolean memberAtLarge = Boolean.FALSE;
	private Boolean largeEvaluation = Boolean.FALSE;

	private Boolean opcChair = Boolean.FALSE;

	/**
	 * Default constructor.
	 */
	public Referee() {
		// nothing
	}

	/**
	 * Stores FALSE in opcChair, while memberAtLarge and largeEvaluation keep their field defaults
	 * of FALSE.
	 */
	public Referee(Integer id, Integer account_id, OpcPanel panel,
			String acronym, Boolean chair, Boolean opc_member) {
		this.id = id;
		this.chair = chair;
		this.opcMember = opc_member;
		this.panel = panel;
		this.accountId = account_id;
		this.acronym = acronym;
		this.opcChair = Boolean.FALSE;

	}

	public Referee(Integer id, Integer account_id, OpcPanel panel,
			String acronym, Boolean chair, Boolean opcMember, Boolean opcChair) {
		// Delegation has to come first in Java, so the opcChair passed here then replaces the
		// FALSE that the six-argument constructor stored.
		this(id, account_id, panel, acronym, chair, opcMember);
		this.opcChair = opcChair;

	}

	/**
	 * Leaves id null, so this referee equals any other referee without an id until setId is
	 * called.
	 */
	public Referee(Integer account_id, OpcPanel panel, String acronym,
			Boolean chair, Boolean opcMember, Boolean opcChair) {

		this.chair = chair;
		this.opcMember = opcMember;
		this.panel = panel;
		this.accountId = account_id;
		this.acronym = acronym;
		this.opcChair = Boolean.FALSE;
		this.opcChair = opcChair;

	}

	/**
	 * Returns the account_id.
	 * 
	 * @return the account_id.
	 */
	public Integer getAccountId() {
		return accountId;
	}

	/**
	 * Copies every flag as given, so a null argument leaves that flag null rather than FALSE, and
	 * the matching isX accessor then returns null.
	 */
	public Referee(Integer accountId, OpcPanel panel, String acronym,
			Boolean chair, Boolean opcMember, Boolean opcChair,
			Boolean memberAtLarge, Boolean largeEvaluation) {
		this.accountId = accountId;
		this.panel = panel;
		this.acronym = acronym;
		this.chair = chair;
		this.opcMember = opcMember;
		this.opcChair = opcChair;
		this.memberAtLarge = memberAtLarge;
		this.largeEvaluation = largeEvaluation;
	}

	public void setAccountId(Integer account_id) {
		this.accountId = account_id;
	}

	/**
	 * Returns the acronym.
	 * 
	 * @return the acronym.
	 */
	public String getAcronym() {
		return acronym;
	}

	/**
	 * Sets the acronym.
	 * 
	 * @param acronym
	 *            The acronym to set.
	 */
	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	/**
	 * Returns the panel.
	 * 
	 * @return the panel.
	 */
	public OpcPanel getPanel() {
		return panel;
	}

	/**
	 * Sets the panel
	 * 
	 * @param panel
	 *            The panel to set.
	 */
	public void setPanel(OpcPanel panel) {
		this.panel = panel;
	}

	/**
	 * Returns the id.
	 * 
	 * @return the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the opcMember.
	 * 
	 * @return the opcMember.
	 */
	public Boolean isOpcMember() {
		return opcMember;
	}

	/**
	 * Sets the opcMember
	 * 
	 * @param opc_member
	 *            The opcMember to set.
	 */
	public void setOpcMember(Boolean opc_member) {
		this.opcMember = opc_member;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// With a null id the result is 31 for every such referee, which agrees with equals
		// treating two null ids as equal.
		result = PRIME * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the classes must match exactly, an instance of a subclass never equals a plain
		// Referee with the same id.
		if (getClass() != obj.getClass())
			return false;
		final Referee other = (Referee) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public String toPropertyString() {
		return "Referee [acronym=" + acronym + ", largeEvaluation="
				+ largeEvaluation + ", memberAtLarge=" + memberAtLarge
				+ ", opcChair=" + opcChair + ", opcMember=" + opcMember + "]";
	}

	@Override
	public String toString() {
		// Joins panel, acronym and id with colons, and any unset value prints as null.
		return panel + ":" + acronym + ":" + id;
	}

	public Boolean isChair() {
		return chair;
	}

	public void setChair(Boolean chair) {
		this.chair = chair;
	}

	public Boolean isOpcChair() {
		return opcChair;
	}

	public void setOpcChair(Boolean newValue) {
		opcChair = newValue;
	}

	public void setMemberAtLarge(Boolean memberAtLarge) {
		this.memberAtLarge = memberAtLarge;
	}

	public Boolean isMemberAtLarge() {
		return memberAtLarge;
	}

	public void setLargeEvaluation(Boolean largeEvaluation) {
		this.largeEvaluation = largeEvaluation;
	}

	public Boolean isLargeEvaluation() {
		return largeEvaluation;
	}

	@Override
	public int compareTo(Referee o) {
		// A null argument returns -1, which places this referee before it. If either acronym is
		// null, the comparison throws NullPointerException.
		if (o == null) {
			return -1;
		}

		return acronym.compareTo(o.acronym);
	}

	public void clone(Referee referee) {
	}

}
