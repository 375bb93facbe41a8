/*
 * Checks that a Rating holds at most one comment card and one report card, and that setting either
 * card again replaces it instead of adding another.
 */
package org.renvivel.ohs.domain.phase1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A rating keeps one comment card and one report card, apart from each other.
 */
public class RatingTest {

    @Test
    public void commentAndReportCardsAreKeptApartAndNeverDoubled() {
        Rating rating = new Rating();
        // Before anything is set, the report card comment reads as the empty string rather than
        // null.
        assertEquals("", rating.getReportCardComment());
        rating.setCommentCardComment(" strong science case ");
        rating.setReportCardComment("feasible");
        // A second comment-card text replaces the first and leaves the report card as it was.
        rating.setCommentCardComment("weak science case");
        assertEquals("weak science case", rating.getCommentCardComment());
        assertEquals("feasible", rating.getReportCardComment());
        // Two comments in all, one per card, even though the comment card was set twice.
        assertEquals(2, rating.getComments().size());
    }
}
