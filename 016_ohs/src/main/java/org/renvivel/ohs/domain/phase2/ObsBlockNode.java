/*
 * SchedNode subtype for a leaf that refers to an observation block by id. It adds its own user
 * priority, a name (the id as text) and an export file extension.
 */
package org.renvivel.ohs.domain.phase2;

/*
 * Scheduling node holding one observation block, by its id.
 */
public class ObsBlockNode extends SchedNode {

	private static final long serialVersionUID = 1L;

	private static final String EXPORT_FILE_EXT = ".obx";

	private Integer obId;

	/**
	 * Starts at the inherited default, which only the three-argument constructor or the setter
	 * replaces.
	 */
	private Integer userPriority = USER_PRIORITY_DEF;

	public ObsBlockNode() {
		super();
	}

	public ObsBlockNode(Integer schedRepId, Integer obId) {
		super(schedRepId);
		this.obId = obId;
	}

	public ObsBlockNode(Integer schedRepId, Integer obId, Integer userPriority) {
		this(schedRepId, obId);
		this.userPriority = userPriority;
	}

	public Integer getObId() {
		return obId;
	}

	public void setObId(Integer obId) {
		this.obId = obId;
	}

	@Override
	public Integer getUserPriority() {
		return userPriority;
	}

	public void setUserPriority(Integer userPriority) {
		this.userPriority = userPriority;
	}

	/** An OB node is named after the OB it holds. */
	@Override
	public String getName() {
		// String.valueOf of a null Integer gives the text "null", so a node without an obId is
		// named "null" rather than throwing.
		return String.valueOf(obId);
	}

	@Override
	public String getFileExtension() {
		return EXPORT_FILE_EXT;
	}

	@Override
	public String toString() {
		return "ObsBlockNode ( " + super.toString() + "    obId = " + obId + "    userPriority = " + userPriority + " )";
	}
}
