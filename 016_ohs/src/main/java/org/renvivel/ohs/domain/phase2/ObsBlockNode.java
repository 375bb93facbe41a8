package org.renvivel.ohs.domain.phase2;

/*
 * Scheduling node holding one observation block, by its id.
 */
public class ObsBlockNode extends SchedNode {

	private static final long serialVersionUID = 1L;

	private static final String EXPORT_FILE_EXT = ".obx";

	private Integer obId;

	public ObsBlockNode() {
		super();
	}

	public ObsBlockNode(Integer schedRepId, Integer obId) {
		super(schedRepId);
		this.obId = obId;
	}

	public Integer getObId() {
		return obId;
	}

	public void setObId(Integer obId) {
		this.obId = obId;
	}

	/** An OB node is named after the OB it holds. */
	@Override
	public String getName() {
		return String.valueOf(obId);
	}

	@Override
	public String getFileExtension() {
		return EXPORT_FILE_EXT;
	}

	@Override
	public String toString() {
		return "ObsBlockNode ( " + super.toString() + "    obId = " + obId + " )";
	}
}
