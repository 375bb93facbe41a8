/*
 * Checks GroupEdge and Group scoring in the scheduling tree: total contributions, percentage
 * score, member percentages, the edge's parent type and equality before and after a group is
 * saved.
 */
package org.renvivel.ohs.domain.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The score of a group and the share of each member, as the scheduling tree shows them.
 */
public class GroupScoreTest {

	/**
	 * Builds one edge per contribution, linking a new ObsBlockNode(7, 100 + i) to the group with
	 * that contribution and position i.
	 */
	private List<GroupEdge> edges(Group group, int... contributions) {
		GroupEdge[] edges = new GroupEdge[contributions.length];
		for (int i = 0; i < contributions.length; i++) {
			edges[i] = new GroupEdge(new ObsBlockNode(7, 100 + i), group, contributions[i], i);
		}
		return Arrays.asList(edges);
	}

	@Test
	public void scoreIsAPercentageOfTheContributions() {
		Group group = new Group(7, 30f, "g", SchedNode.USER_PRIORITY_DEF);
		List<GroupEdge> edges = edges(group, 40, 60);

		// The final score is the sum of the contributions: 40 + 60 = 100.
		assertEquals(100, group.buildFinalScore(edges));
		// A group score of 30 over contributions totalling 100 gives 30.00 with two decimal
		// places.
		assertEquals(new BigDecimal("30.00"), group.buildPercentageScore(edges));
		// A contribution of 25 out of 100 shows as "25.00".
		assertEquals("25.00", new GroupEdge(null, group, 25, 0).buildPercentageContribution(100));
		assertEquals(SchedEdge.ContainerType.GROUP, edges.get(0).getParentType());
	}

	@Test
	public void noScoreAndNoContributionGiveZero() {
		Group group = new Group(7, 0f, "g", SchedNode.USER_PRIORITY_DEF);

		// A zero score gives BigDecimal "0" with scale 0, and BigDecimal.equals counts scale, so
		// "0.00" would not match.
		assertEquals(new BigDecimal("0"), group.buildPercentageScore(edges(group, 10)));
		// A contribution of 0 out of 0 shows as "00.00" rather than throwing.
		assertEquals("00.00", new GroupEdge(null, group, 0, 0).buildPercentageContribution(0));
	}

	@Test
	public void anUnsavedGroupDiffersFromASavedOneOfTheSameName() {
		Group unsaved = new Group(7, 0f, "g", SchedNode.USER_PRIORITY_DEF);
		Group saved = new Group(7, 0f, "g", SchedNode.USER_PRIORITY_DEF);
		// Only the saved group has a node id. Equality is checked both ways, so neither side
		// treats the other as the same group.
		saved.setNodeId(5);

		assertFalse(saved.equals(unsaved));
		assertFalse(unsaved.equals(saved));
	}

	/**
	 * A contribution of 5 out of a total of 0 must throw ArithmeticException.
	 */
	@Test(expected = ArithmeticException.class)
	public void aContributionOfAnEmptyGroupIsRefused() {
		new GroupEdge(null, new Group(), 5, 0).buildPercentageContribution(0);
	}
}
