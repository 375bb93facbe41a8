package org.renvivel.ohs.domain.phase1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Rating of one run by one referee, holding its comments as a list with at most one entry per
 * comment type when filled through the setters here.
 */
public class Rating {

	private static final Logger LOG = Logger.getLogger(Rating.class);

	private Integer id;

	private Integer runId;

	private Integer refereeUserId;

	private Integer grade;

	private Integer nights;

	private Boolean isPrimaryReferee;

	private Boolean conflict;

	/**
	 * Starts empty so the comment accessors work on a new instance, but setComments may replace it
	 * with null, which the accessors do not guard against.
	 */
	private List<RatingComment> comments = new ArrayList<RatingComment>();

	/**
	 * Default constructor.
	 */
	public Rating() {
	}

	/**
	 * Returns the id.
	 *
	 * @return the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the run_id.
	 *
	 * @return the run_id.
	 */
	public Integer getRunId() {
		return runId;
	}

	/**
	 * Sets the runId
	 *
	 * @param runId
	 *            The runId to set.
	 */
	public void setRunId(Integer runId) {
		this.runId = runId;
	}

	/**
	 * Returns the grade.
	 *
	 * @return the grade.
	 */
	public Integer getGrade() {
		return grade;
	}

	/**
	 * Sets the grade.
	 *
	 * @param grade
	 *            The grade to set.
	 */
	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	/**
	 * Returns the nights.
	 *
	 * @return the nights.
	 */
	public Integer getNights() {
		return nights;
	}

	/**
	 * Sets the nights.
	 *
	 * @param nights
	 *            The nights to set.
	 */
	public void setNights(Integer nights) {
		this.nights = nights;
	}

	/**
	 * Returns the first comment of the given type, or null if there is none; types are compared by
	 * identity, as enum constants are.
	 */
	private RatingComment getComment(CommentType type) {
		RatingComment comment = null;

		for (RatingComment nectComment : comments) {
			if (nectComment.getCommentType() == type) {
				comment = nectComment;
				break;
			}
		}
		return comment;
	}

	/**
	 * Never returns null: a missing comment or missing text reads as "", and stored text is
	 * returned trimmed.
	 */
	public String getCommentCardComment() {
		// Only logs a warning; a non-primary referee still gets the stored comment card text.
		if (!Boolean.TRUE.equals(isPrimaryReferee)) {
			LOG.warn("only primary referees have comment cards");
		}

		String commentText = null;

		RatingComment comment = getComment(CommentType.COMMENT_CARD);

		if (comment != null) {
			commentText = comment.getText();
		}

		if (commentText == null) {
			commentText = "";
		} else {
			commentText = commentText.trim();
		}

		return commentText;
	}

	/**
	 * Creates the comment card entry on first use and updates it afterwards, so repeated calls
	 * never add a second card; the text is stored untrimmed.
	 */
	public void setCommentCardComment(String text) {

		if (!Boolean.TRUE.equals(isPrimaryReferee)) {
			LOG.warn("only primary referees have comment cards");
		}

		RatingComment comment = getComment(CommentType.COMMENT_CARD);

		if (comment == null) {
			comment = new RatingComment();
			comment.setCommentType(CommentType.COMMENT_CARD);
			comments.add(comment);
		}

		comment.setText(text);
	}

	/**
	 * Same contract as the comment card getter: "" when absent, trimmed otherwise, with no primary
	 * referee check.
	 */
	public String getReportCardComment() {
		String commentText = null;

		RatingComment comment = getComment(CommentType.REPORT_CARD);

		if (comment != null) {
			commentText = comment.getText();
		}

		if (commentText == null) {
			commentText = "";
		} else {
			commentText = commentText.trim();
		}

		return commentText;
	}

	/**
	 * Creates or updates the single report card entry; any referee may have one.
	 */
	public void setReportCardComment(String text) {
		RatingComment comment = getComment(CommentType.REPORT_CARD);

		if (comment == null) {
			comment = new RatingComment();
			comment.setCommentType(CommentType.REPORT_CARD);
			comments.add(comment);
		}

		comment.setText(text);
	}

	/**
	 * Sets the comments.
	 *
	 * @param comments
	 *            The comments to set.
	 */
	public void setComments(List<RatingComment> comments) {
		this.comments = comments;
	}

	/**
	 * Returns the comments.
	 *
	 * @return the comments.
	 */
	public Collection<RatingComment> getComments() {
		return comments;
	}

	/**
	 * Returns the refereeUserId.
	 *
	 * @return the refereeUserId.
	 */
	public Integer getRefereeUserId() {
		return refereeUserId;
	}

	/**
	 * Sets the refereeUserId
	 *
	 * @param refereeUserId
	 *            The refereeUserId to set.
	 */
	public void setRefereeUserId(Integer refereeUserId) {
		this.refereeUserId = refereeUserId;
	}

	/**
	 * Returns the isPrimaryReferee.
	 *
	 * @return the isPrimaryReferee.
	 */
	public Boolean getIsPrimaryReferee() {
		return isPrimaryReferee;
	}

	/**
	 * Sets the isPrimaryReferee
	 *
	 * @param isPrimaryReferee
	 *            The isPrimaryReferee to set.
	 */
	public void setIsPrimaryReferee(Boolean isPrimaryReferee) {
		this.isPrimaryReferee = isPrimaryReferee;
	}

	@Override
	public String toString() {
		return id + " (pr = " + this.isPrimaryReferee + ")";
	}

	/**
	 * Drops primary status and removes the first comment card, losing its text; remove(null) is a
	 * no-op when no card exists.
	 */
	public void demote() {
		this.isPrimaryReferee = false;

		RatingComment comment_card = null;

		if (comments != null) {
			// find the comment card
			for (RatingComment comment : comments) {
				if (comment.getCommentType() == CommentType.COMMENT_CARD) {
					comment_card = comment;
					break;
				}
			}

			comments.remove(comment_card);
		}
	}

	/**
	 * Only acts on a change of status, so promoting a primary referee twice keeps its existing
	 * comment card text instead of blanking it.
	 */
	public void promote() {
		if (!Boolean.TRUE.equals(isPrimaryReferee)) {
			isPrimaryReferee = true;
			setCommentCardComment("");
		}
	}

	/**
	 * Sets the conflict.
	 *
	 * @param conflict
	 *            The conflict to set.
	 */
	public void setConflict(Boolean conflict) {
		this.conflict = conflict;
	}

	/**
	 * Returns the conflict.
	 *
	 * @return the conflict.
	 */
	public Boolean getConflict() {
		return conflict;
	}

}
