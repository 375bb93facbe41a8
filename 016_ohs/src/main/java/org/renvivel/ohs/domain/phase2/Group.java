/*
 * Scheduling node for a group that carries a score, a length-capped name, an optional user
 * priority and the .grp export extension. Its score helpers take the list of GroupEdges under the
 * group: buildFinalScore sums their contributions, and buildPercentageScore divides the group's
 * score by that sum. Identity rests on the node id, falling back to the name for groups that have
 * no id yet.
 */
package org.renvivel.ohs.domain.phase2;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/*
 * Scheduling node representing a group.
 */
public class Group extends SchedNode {
	private static final long serialVersionUID = 1L;

	private Float score;

	private String name;

	private Integer userPriority;

	private static final int NAME_MAX_LENGTH = 64;
	private static final String EXPORT_FILE_EXT = ".grp";

	public Group() {
		super();
	}

	public Group(Integer runId, float score, String name, Integer userPriority) {
		super(runId);
		this.score = score;
		this.name = name;
		this.userPriority = userPriority;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
        // Names over 64 characters are cut to their first 63, so a 70-character name is stored as
        // 63 characters, while a 64-character name is kept whole; a null name throws
        // NullPointerException.
        if (name.length() > NAME_MAX_LENGTH){
            this.name = name.substring(0,NAME_MAX_LENGTH -1);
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

	/**
	 * Clones the node through SchedNode.clone and copies the Group-specific fields.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Group obj = null;
		obj = (Group) super.clone();
		if (this.score != null) {
			obj.score = this.score;
		}
		if (this.name != null) {
			obj.name = this.name;
		}
		if (this.userPriority != null) {
			obj.userPriority = this.userPriority;
		}
		return obj;
	}

	@Override
	public String toString() {
		final String TAB = "    ";

		String retValue = "";

		retValue = "Group ( " + super.toString() + TAB + "score = "
		           + this.score + TAB + "name = " + this.name + TAB + "userPriority = "
			       + this.userPriority + TAB + " )";
		return retValue;
	}

	/**
	 * Sums every edge's contribution (each must be non-null), rounds the float score to seven
	 * significant digits, and returns score / sum × 100 at two decimals, half-even. Example: a
	 * score of 30 with contributions 40 and 20 gives 30 / 60 = 0.5, then 50.00. A score below 1
	 * fails the longValue test and returns an unscaled 0. A score of 1 or more over an empty list
	 * or a zero sum makes divide throw ArithmeticException.
	 */
	public BigDecimal buildPercentageScore(List<GroupEdge> groupEdgeList) {
		int groupFinalScore = 0;
		for (GroupEdge groupEdge : groupEdgeList) {
			groupFinalScore += groupEdge.getContribution().intValue();
		}
		BigDecimal score  = new BigDecimal(this.getScore().floatValue(), MathContext.DECIMAL32);
		BigDecimal percentageScore = new BigDecimal("0", MathContext.DECIMAL32);
		if(score.longValue() > 0){
		    BigDecimal finalScore = new BigDecimal(groupFinalScore,
                    MathContext.DECIMAL32);
		    percentageScore = score.divide(finalScore, MathContext.DECIMAL32);
        	percentageScore = percentageScore.movePointRight(2);
	        percentageScore = percentageScore.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		}

		return percentageScore;
	}

	public int buildFinalScore(List<GroupEdge> groupEdgeList) {
		int groupFinalScore = 0;
		for (GroupEdge groupEdge : groupEdgeList) {
			groupFinalScore += groupEdge.getContribution().intValue();
		}
		return groupFinalScore;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the node id is hashed, so every group without an id hashes to 31, which keeps
		// hashing consistent with the name fallback in equals.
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
		Group other = (Group) obj;
		// When neither group has a nodeId, groups are compared by name. When this group has an id, the other
		// group's id must be equal to it.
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

	@Override
	public String getFileExtension() {
		return EXPORT_FILE_EXT;
	}
}
