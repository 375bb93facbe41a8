/*
 * Adds a read-only OB name to ObsBlockNode; its one constructor leaves userPriority at the
 * default, and getName still returns the id.
 */
package org.renvivel.ohs.domain.phase2;

/*
 * Scheduling node of an observation block that also carries the OB's own name (an OB node
 * alone is named after the OB id).
 */
public class ObsBlockNodeWithProperties extends ObsBlockNode {

	private static final long serialVersionUID = 1L;

	private String obName;

	public ObsBlockNodeWithProperties(Integer schedRepId, Integer obId, String obName) {
		super(schedRepId, obId);
		this.obName = obName;
	}

	public String getObName() {
		return obName;
	}
}
