/*
 * Edge placing a scheduling node at an index inside a group, tagged with the GROUP container type
 * and carrying an integer contribution that Group sums into the group's final score.
 */
package org.renvivel.ohs.domain.phase2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/*
 * Edge whose parent container is a group; carries the node's contribution.
 */
public class GroupEdge extends SchedEdge implements Comparable<GroupEdge> {

	private static final long serialVersionUID = 1L;

	private Integer contribution;

	public GroupEdge() {
		super();
	}

	/**
	 * @param schedNode
	 * @param parentNode
	 * @param contribution
	 * @param index
	 */
	public GroupEdge(SchedNode schedNode, SchedNode parentNode,
			Integer contribution, Integer index) {
		super(schedNode, parentNode, index);
		this.contribution = contribution;
		setParentType(SchedEdge.ContainerType.GROUP);
	}

	public Integer getContribution() {
		return contribution;
	}

	public void setContribution(Integer contribution) {
		this.contribution = contribution;
	}

	/**
	 * Returns contribution × 100 / groupFinalScore at two decimals, half-even, formatted with at
	 * least two integer digits. A contribution of 1 out of a final score of 3 gives 100 / 3 =
	 * "33.33", and 5 out of 100 gives "05.00". A contribution of zero or less gives "00.00", and a
	 * positive one with a zero final score throws ArithmeticException. The decimal separator
	 * follows the default locale.
	 */
	public String buildPercentageContribution(int groupFinalScore) {
		BigDecimal contribution = new BigDecimal(this.getContribution().intValue());
		BigDecimal finalScore = new BigDecimal(groupFinalScore);
		BigDecimal percentageContr = new BigDecimal("0");
		if(contribution.longValue() > 0){
	        percentageContr = contribution.movePointRight(2);
			percentageContr = percentageContr.divide(finalScore,
					2, RoundingMode.HALF_EVEN);
			percentageContr = percentageContr.setScale(2);
		} 
		DecimalFormat format = new DecimalFormat("00.00");
		String contrPercentage = format.format(percentageContr.floatValue());
		return contrPercentage;
	}

	/**
	 * Clones the edge through SchedEdge.clone and copies the contribution.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		GroupEdge obj = null;

		obj = (GroupEdge) super.clone();
		if (this.contribution != null) {
			obj.contribution = this.contribution;
		}

		return obj;
	}

	/**
	 * Orders edges by edge id, so both ids must be set.
	 */
	@Override
	public int compareTo(GroupEdge o) {
		 return this.getEdgeId().compareTo(o.getEdgeId());

	}

}
