package org.renvivel.ohs.dfs;

/**
 * A free-text note tied to a run and to the user who wrote it.
 */
public class CommentCard extends BusinessObject 
{
  private static final long serialVersionUID = 1L;
  /**
   * Returns null without calling the visitor, so visitors never see comment cards.
   */
  public Object accept( BusinessVisitor visitor, Object arg )
  {
    return null;
  }
    
    /**
     * comment card's content
     */
    private String body_ = "";
    
    /**
     * Run id of this comment card
     */
    private long runId_ ;
    
    /**
     * User id of the creator of the card
     */
    private long userId_ ;
    
    /**
     * set comment content
     *
     * @param body String
     */
    public void setBody(String body)
    {
      // Null is stored as "", so getBody never returns null.
      if (body == null)
      {
        body_ = "";
      }
      else
      {
        body_ = body;
      }
    }
    
    /**
     * get comment card's content
     *
     * @return String
     */
    public String getBody()
    {
      return body_;
    }
    
    /**
     * set id of the run associated with the comment card
     *
     * @param runId_ long
     */
    public void setRunId(long runId_)
    {
      this.runId_ = runId_;
    }
    
    /**
     * returns id of the run associated with this comment card
     *
     * @return long
     */
    public long getRunId()
    {
      return runId_;
    }
    
    /**
     * set id of the user who created this comment card
     *
     * @param userId_ long
     */
    public void setUserId(long userId_)
    {
      this.userId_ = userId_;
    }
    
    /**
     * returns id of the user that created this comment card
     *
     * @return long
     */
    public long getUserId()
    {
      return userId_;
    }
    public void postProecess()
    {
    }
}
