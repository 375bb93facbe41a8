/*
 * Entity whose whole identity is an OpcCutoffId composite key; the no-argument constructor leaves
 * the key null until setId is called.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * OpcCutoff entity.
 */
public class OpcCutoff implements Serializable {

   private static final long serialVersionUID = 1L;
   private OpcCutoffId id;

	public OpcCutoff() {
	}

	public OpcCutoff(OpcCutoffId id) {
		this.id = id;
	}

	public OpcCutoffId getId() {
		return this.id;
	}

	public void setId(OpcCutoffId id) {
		this.id = id;
	}

}
