/*
 * Composite key made of a code, a category character, a cutoff number and an optional subpanel
 * byte. Equality and hashing are value-based, so two instances built from the same values match.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * Composite key of OpcCutoff.
 */
public class OpcCutoffId implements Serializable {

   private static final long serialVersionUID = 1L;
   private String code;
	private char category;
	private short cutoff;
	private Byte opcSubpanel;

	public OpcCutoffId() {
	}

	public OpcCutoffId(String code, char category, short cutoff) {
		this.code = code;
		this.category = category;
		this.cutoff = cutoff;
	}

	public OpcCutoffId(String code, char category, short cutoff, Byte opcSubpanel) {
		this.code = code;
		this.category = category;
		this.cutoff = cutoff;
		this.opcSubpanel = opcSubpanel;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getCategory() {
		return this.category;
	}

	public void setCategory(char category) {
		this.category = category;
	}

	public short getCutoff() {
		return this.cutoff;
	}

	public void setCutoff(short cutoff) {
		this.cutoff = cutoff;
	}

	public Byte getOpcSubpanel() {
		return this.opcSubpanel;
	}

	public void setOpcSubpanel(Byte opcSubpanel) {
		this.opcSubpanel = opcSubpanel;
	}

	/**
	 * Code and subpanel are compared null-safely, with two nulls counting as equal, while category
	 * and cutoff are primitives compared with ==. A key built with the three-argument constructor
	 * has a null subpanel, so it equals only keys whose subpanel is also null.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof OpcCutoffId))
			return false;
		OpcCutoffId castOther = (OpcCutoffId) other;

		return ((this.getCode() == castOther.getCode()) || (this.getCode() != null
				&& castOther.getCode() != null && this.getCode().equals(
				castOther.getCode())))
				&& (this.getCategory() == castOther.getCategory())
				&& (this.getCutoff() == castOther.getCutoff())
				&& ((this.getOpcSubpanel() == castOther.getOpcSubpanel()) || (this
						.getOpcSubpanel() != null
						&& castOther.getOpcSubpanel() != null && this
						.getOpcSubpanel().equals(castOther.getOpcSubpanel())));
	}

	/**
	 * Uses the same four fields as equals, with null fields adding 0. For example, null code,
	 * category 'A' (65), cutoff 10 and null subpanel step through 629, 23338, 863516 and end at
	 * 31950092.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + (getCode() == null ? 0 : this.getCode().hashCode());
		result = 37 * result + this.getCategory();
		result = 37 * result + this.getCutoff();
		result = 37
				* result
				+ (getOpcSubpanel() == null ? 0 : this.getOpcSubpanel()
						.hashCode());
		return result;
	}

}
