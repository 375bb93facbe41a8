package org.renvivel.ohs.dfs;

/**
 * A holder for an OB's comments, status and priority. Every field is null, or 0 for obId, until it
 * is set.
 */
public class CommentDetails
{
  private long obId;
 
  /**
   * Status code
   */
  private String status;

  private String instSpecificComment;

  private String userComment;  

  /**
   * User priority
   */
  private String userPriority;  

  /**
   * Name of the object
   */
  private String name;

  /**
   * get instrument specific comment
   *
   * @return String
   */
  public String getInstSpecificComment()
  {
    // May return null; there is no substitution with "".
    return instSpecificComment;
  }

  public void setInstSpecificComment(String instComment)
  {
    this.instSpecificComment = instComment;
  }

  

  /**
   * get user related comment
   *
   * @return String
   */
  public String getUserComment()
  {
    return userComment;
  }

  /**
   * set the user comment of the observing block.
   * @param obComment String
   */
  public void setUserComment(String obComment)
  {
    this.userComment = obComment;
  }

  /**
   * get ob priority defined by user
   *
   * @return String
   */
  public String getUserPriority()
  {
    return userPriority;
  }

  /**
   * set the ob priority defined by user
   *
   * @param userPriority String
   */
  public void setUserPriority(String userPriority)
  {
    this.userPriority = userPriority;
  }

  public CommentDetails()
  {
  }
  public long getObId() {
    return obId;
  }

  /**
   * Status code
   */
  public String getStatus() {
    return status;
  }

  public void setObId(long obId) {
    this.obId = obId;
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
