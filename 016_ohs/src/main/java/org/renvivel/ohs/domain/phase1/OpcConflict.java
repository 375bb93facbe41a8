/*
 * Holds one referee's conflict record for a proposal: status, reason, rejection text, dates,
 * grade, nights and a collection of rating comments. The comment card and the report card are
 * stored as RatingComment entries tagged by CommentType and are reached through find-or-create
 * accessors. Promotion adds a comment card and demotion removes every one, following the
 * primary-referee flag. Status moves only from a reported state to its accepted or rejected
 * outcome, within either the plain family or the withdrawn-conflict family.
 */
package org.renvivel.ohs.domain.phase1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A OpcConflict is a data object representing a conflict specified by a user.
 */
public class OpcConflict {
    
    /**
     * Class logger. The comment-card accessors log a warning and the status methods log an error,
     * but none of them throw or refuse the call.
     */
    private static final Logger LOG = Logger.getLogger(OpcConflict.class);
    
    public static final String STATUS_REJECT = "rejected";
    public static final String STATUS_REPORTED = "reported";
    public static final String STATUS_ACCEPT = "accepted";
    // withdrawn conflicts (wc)
    public static final String STATUS_REJECT_WC = "wcrejected";
    /**
     * Withdrawn-conflict counterparts. The status methods keep a conflict in this family, so
     * wcreported can become wcaccepted or wcrejected but never a plain status.
     */
    public static final String STATUS_REPORTED_WC = "wcreported";
    public static final String STATUS_ACCEPT_WC = "wcaccepted";
    public static final String STATUS_DUPLICATE_WC = "wcduplicated";
    // multi-proposal duplicate
    public static final String STATUS_DUPLICATE = "duplicated";

    private Integer id;
    private Integer proposalId;
    private String status;
    private String reason;
    private String rejection;

    private Date conflictDate;
    private Date answerDate;
    private Integer refereeUserId;
    private Integer grade;
    private Integer nights;
    private Boolean isPrimaryReferee;
    
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getReason() {
        return reason;
    }
    public void setReason(String conflictReason) {
        this.reason = conflictReason;
    }
    public String getRejection() {
        return rejection;
    }
    public void setRejection(String rejection) {
        this.rejection = rejection;
    }
    public Date getConflictDate() {
        return conflictDate;
    }
    public void setConflictDate(Date conflictDate) {
        this.conflictDate = conflictDate;
    }
    public Date getAnswerDate() {
        return answerDate;
    }
    public void setAnswerDate(Date answerDate) {
        this.answerDate = answerDate;
    }
    public Integer getProposalId() {
        return proposalId;
    }
    public void setProposalId(Integer proposalId) {
        this.proposalId = proposalId;
    }
    
    /**
     * Comments of every type share this one collection. The card accessors find entries by
     * CommentType, so only one entry per type is ever read even if several exist.
     */
    private Collection<RatingComment> comments = new ArrayList<RatingComment>();
    
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getGrade() {
        return grade;
    }
    public void setGrade(Integer grade) {
        this.grade = grade;
    }
    public Integer getNights() {
        return nights;
    }
    public void setNights(Integer nights) {
        this.nights = nights;
    }
    
    /**
     * Linear search that returns the first comment of the given type in iteration order, or null
     * when none matches. The collection must not be null, or the loop throws.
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
     * A missing card and a card with null text both yield an empty string; other text is trimmed,
     * so "  ok " comes back as "ok". For a non-primary referee a warning is logged, but the text
     * is still returned.
     */
    public String getCommentCardComment() {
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
     * Reuses the existing comment card if there is one, otherwise appends a new COMMENT_CARD
     * entry, then stores the text untrimmed. A non-primary referee only triggers a warning.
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
     * Same find-or-create rule as the comment card, without any primary-referee check.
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
    
    public void setComments(Collection<RatingComment> comments) {
        this.comments = comments;
    }
    
    public Collection<RatingComment> getComments() {
        return comments;
    }
    public Integer getRefereeUserId() {
        return refereeUserId;
    }
    public void setRefereeUserId(Integer refereeUserId) {
        this.refereeUserId = refereeUserId;
    }

    public Boolean getIsPrimaryReferee() {
        return isPrimaryReferee;
    }
    
    public void setIsPrimaryReferee(Boolean isPrimaryReferee) {
        this.isPrimaryReferee = isPrimaryReferee;
    }
    
    /**
     * Renders the id and the primary flag, for example "42 (pr = true)"; either part may print as
     * null.
     */
    @Override
    public String toString() {
        return this.id + " (pr = " + this.isPrimaryReferee + ")";
    }
    
    public void demote() {
        this.isPrimaryReferee = false;
        // only primary ref's have commenct cards
        if (this.comments != null) {
        		// Removal goes through the iterator so the collection can change while it is
        		// walked. Every COMMENT_CARD entry is removed, not just the first.
        		Iterator<RatingComment> iter = this.comments.iterator();
            while(iter.hasNext()) {
            		if (iter.next().getCommentType() == CommentType.COMMENT_CARD) {
            			iter.remove();
            		}
            }
        } else
        	return;
    }
    
    public void promote() {
        if ( !Boolean.TRUE.equals(this.isPrimaryReferee) ) {
            this.isPrimaryReferee = true;
            // The flag is set before this call, so no warning is logged; if a card already exists,
            // its text is reset to empty.
            setCommentCardComment("");
        }
    }
    
    /**
     * Status must be non-null, since equals is called on it. Any value other than reported or
     * wcreported is left unchanged and only logged.
     */
    public void setAcceptedStatus() {
        if( this.status.equals(STATUS_REPORTED) ){
            this.status = STATUS_ACCEPT;
        } else if( this.status.equals(STATUS_REPORTED_WC) ){
            this.status = STATUS_ACCEPT_WC;
        } else {
            LOG.error("No status change: expecting wcreported or reported");
        }

    }
    /**
     * Mirrors setAcceptedStatus, mapping reported to rejected and wcreported to wcrejected.
     */
    public void setRejectStatus() {
        if( this.status.equals(STATUS_REPORTED) ){
            this.status = STATUS_REJECT;
        } else if( this.status.equals(STATUS_REPORTED_WC) ){
            this.status = STATUS_REJECT_WC;
        } else {
            LOG.error("No status change: expecting wcreported or reported");
        }
    }
   
}
