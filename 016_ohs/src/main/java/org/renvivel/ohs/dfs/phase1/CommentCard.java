package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This business object stores the comment cards of the users.
 */
public class CommentCard extends BusinessObject {
  /**
   * The body starts as an empty string while the run and user ids default to 0 until they are set.
   */
  private static final long serialVersionUID = 1L;

  /** Body of the comment card. */
  private String body_ = "";
  
  /** Id of the run to which this comment card belongs **/
  private long runId_;
  
  /** User Id **/
  private long userId_;
  /**
   * Visitor support is not implemented; always returns null.
   */
  public Object accept(BusinessVisitor visitor, Object arg) {
    return null;
  }

  /**
   * Sets the comment body of the user.
   */
  public void setBody(String body) {
    // Null is stored as an empty string, so getBody never returns null.
    if (body == null) {
      body_ = "";
    } else {
      body_ = body;
    }
  }

  /**
   * Get the comment body of the user.
   */
  public String getBody() {
    return body_;
  }
  
  
  /**
   * Set the id of the run to which this comment card belongs to
   */
  public void setRunId(long runId_) {
    // Unlike the body, the run id and user id are stored without a property change event.
    this.runId_ = runId_; 
  }
  /**
   * Returns the run id to which this comment card belongs to
   * @return id of run to which this comment card belongs to
   */
  public long getRunId() {
    return this.runId_;
  }

  /**
   * Set the id of the user to whom this comment card belongs
   */
  public void setUserId(long userId_) {
    this.userId_ = userId_;
  }

  
  /**
   * Returns the user id to which this object belongs to
   * @return id of user to which this comment card belongs
   */
  public long getUserId() {
    return this.userId_;
  }
  
  /**
   * No postprocessing is defined for this business object.
   */
  public void postProecess() {
  }
}
