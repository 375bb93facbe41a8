/*
 * Serializable bean pairing a CommentType with the comment's text; the type tells which kind of
 * comment the text is, and neither field is checked when set.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A comment attached to a rating of a proposal: the comment card or the report card text.
 */
public class RatingComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private CommentType commentType;

	private String text;

	public CommentType getCommentType() {
		return commentType;
	}

	public void setCommentType(CommentType commentType) {
		this.commentType = commentType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
