package org.renvivel.ohs.domain.phase2;

/*
 * Scheduling node representing a time link: OBs to be executed one after the other, each
 * within a time window after the one before (see TimeLinkEdge).
 */
public class TimeLink extends SchedNode {

	private static final long serialVersionUID = 1L;

	private static final int NAME_MAX_LENGTH = 64;

	private static final String EXPORT_FILE_EXT = ".tlk";

	private String name;

	private Integer userPriority;

	public TimeLink() {
		super();
	}

	public TimeLink(Integer runId, String name, Integer userPriority) {
		super(runId);
		this.name = name;
		this.userPriority = userPriority;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Longer names are cut to the first 64 characters.
	 */
	public void setName(String name) {
		if (name.length() > NAME_MAX_LENGTH) {
			this.name = name.substring(0, NAME_MAX_LENGTH);
		} else {
			this.name = name;
		}
	}

	@Override
	public Integer getUserPriority() {
		return userPriority;
	}

	public void setUserPriority(Integer userPriority) {
		this.userPriority = userPriority;
	}

	@Override
	public String getFileExtension() {
		return EXPORT_FILE_EXT;
	}

	@Override
	public String toString() {
		return "TimeLink ( " + super.toString() + "    name = " + name + "    userPriority = "
				+ userPriority + " )";
	}
}
