package org.renvivel.ohs.dfs;

/**
 * A simple free text on a card, with the run and user it belongs to.
 */

public class CommentCard extends BusinessObject {

	private static final long  serialVersionUID = 1L;
	private String body_ = "";
	private long runId_;
	private long userId_;

	public CommentCard() {
	}

	/**
	 * Returns null without calling the visitor, so visitors never receive comment cards.
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
	    return null;
	}
	
	/**
	 * Null is stored as "", so getBody never returns null.
	 */
	public void setBody(String body) {
		if (body == null) {
			body_ = "";
		} else {
			body_ = body;
		}
	}

	public String getBody() {
		return body_;
	}

	public void setRunId(long runId_) {
		this.runId_ = runId_;
	}

	public long getRunId() {
		return runId_;
	}

	public void setUserId(long userId_) {
		this.userId_ = userId_;
	}

	public long getUserId() {
		return userId_;
	}

	public void postProecess() {
		// don't have any  children
	}


}
