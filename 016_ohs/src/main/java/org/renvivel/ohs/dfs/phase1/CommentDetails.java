/*
 * Plain data holder that pairs an obId with its status, name, user comment, user priority and
 * instSpecificComment; each setter stores its value as given and each getter returns it unchanged,
 * with no checks or conversion, so the calls may come in any order.
 */
package org.renvivel.ohs.dfs.phase1;

/**
 * Helper class to handle the comments on the OB
 */
public class CommentDetails {

  /**
   * Stays 0 until setObId is called, while every String field stays null, not empty, until set.
   */
  private long obId;
  private String status;
  private String instSpecificComment;
  private String userComment;
  private String userPriority;
  private String name;

  
  public String getInstSpecificComment() {
    return instSpecificComment;
  }

  public void setInstSpecificComment(String instSpecificComment) {
    this.instSpecificComment = instSpecificComment;
  }

  public String getUserComment() {
    return userComment;
  }

  /**
   * @param obComment comment of the user on the OB.
   */
  public void setUserComment(String obComment) {
    // Stored as-is, so a null argument makes getUserComment return null.
    this.userComment = obComment;
  }

  public String getUserPriority() {
    return userPriority;
  }

  public void setUserPriority(String userPriority) {
    this.userPriority = userPriority;
  }

  public long getObId() {
    return obId;
  }

  public void setObId(long obId) {
    this.obId = obId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
  
}
