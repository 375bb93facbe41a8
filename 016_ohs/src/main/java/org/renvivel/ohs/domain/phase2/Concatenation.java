/*
 * A named schedule node with a user priority, a runtime execution time and a list of sidereal time
 * intervals. Identity comes from the inherited nodeId, falling back to the name only while no
 * nodeId is set, and hashCode follows the same rule.
 */
package org.renvivel.ohs.domain.phase2;

import java.util.ArrayList;
import java.util.List;

public class Concatenation extends SchedNode {

	private static final long serialVersionUID = 1L;

	private String name;
	private Integer userPriority;
	/*
	 * The total execution time which includes the grand total of the contained execution times and the technical overhead
	 * This value is transient because the execution time is calculated at runtime
	 * */
	private transient Integer executionTime = 0;

	/**
	 * Starts empty rather than null; the setter replaces it with whatever list reference it is
	 * given, so later changes to that list show here.
	 */
	private List<TimeInterval> siderealTimeIntervals = new ArrayList<TimeInterval>();
	
	private static final int NAME_MAX_LENGTH = 64; 

	private static final String EXPORT_FILE_EXT = ".con";  

	public Concatenation() {
		super();
	}

	public Concatenation(Integer runId, String name, Integer userPriority) {
		super(runId);
		this.name = name;
		this.userPriority = userPriority;
	}

	public String getName() {
		return name;
	}

	
	public void setName(String name) {
		// Names over 64 characters are truncated, so a 70-character name keeps only its first 64.
		if (name.length() > NAME_MAX_LENGTH) {
			this.name = name.substring(0,NAME_MAX_LENGTH);
		} else {
			this.name = name;
		}
	}

	public Integer getUserPriority() {
		return userPriority;
	}

	public void setUserPriority(Integer userPriority) {
		this.userPriority = userPriority;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only nodeId, which stays consistent with equals: equal nodes either share a
		// nodeId or both lack one, and every node without one hashes to 31.
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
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
		Concatenation other = (Concatenation) obj;
		// Two nodes with no nodeId are compared by name; once a nodeId is set, only the ids count.
		if (nodeId == null) {
			if (other.nodeId != null)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
		} else if (!nodeId.equals(other.nodeId))
			return false;
		return true;
	}

	public Object clone() throws CloneNotSupportedException {

		// The copy comes from super.clone; the name and priority lines below reassign the same
		// references, so the clone shares them with the original.
		Concatenation obj = (Concatenation) super.clone();

		if (name != null)
			obj.name = name;

		if (userPriority != null)
			obj.userPriority = userPriority;

		return obj;
	}

	public String toString() {

		final String TAB = "    ";

		String retValue = "";

		// Lists the SchedNode part first, then name, priority and nodeId, each preceded by four
		// spaces.
		retValue = new StringBuilder("Concatenation ( ").append(super.toString()).append(TAB).append("name = ").append(this.name).append(TAB).append("userPriority = ").append(this.userPriority).append(TAB).append(
				"node id = ").append(this.nodeId).append(TAB).append(" )").toString();

		return retValue;
	}


	public void setExecutionTime(Integer executionTime) {
		this.executionTime = executionTime;
	}


	public Integer getExecutionTime() {
		return executionTime;
	}

	public void setSiderealTimeIntervals(List<TimeInterval> unionTimeIntervalList) {
		this.siderealTimeIntervals = unionTimeIntervalList;
	}
	
	
	public List<TimeInterval> getSiderealTimeIntervals() {
		return siderealTimeIntervals;
	}

	/**
	 * Returns this type's export extension constant.
	 */
	@Override
	public String getFileExtension() {
		return EXPORT_FILE_EXT;
	}
}
