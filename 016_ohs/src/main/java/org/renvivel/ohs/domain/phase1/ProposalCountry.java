/*
 * Serializable lookup bean holding a country's Integer id, its code and its name. The accessors
 * pass values through unchanged, and nothing checks that the code or name is set.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A country a proposal can be submitted from: its id, code and name.
 */
public class ProposalCountry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String code;

	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
