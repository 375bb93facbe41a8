package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;

/**
 * A comment card.
 * 
 */
public class CommentCard extends BusinessObject{
	  /**
	   * Loads the array class name and, with arrayFlag false, takes its component type, which
	   * yields CommentCard itself. The result is cached in commentCardClass.
	   */
	  private static org.apache.log4j.Category stdlog_=
    org.apache.log4j.Category.getInstance((CommentCard.commentCardClass==null)? (CommentCard.commentCardClass=classForName( "[Lorg.renvivel.ohs.dfs.CommentCard;", false)):CommentCard.commentCardClass);
	
    /**
     * Visitors are not dispatched for comment cards; this always returns null.
     */
    public Object accept(BusinessVisitor visitor, Object arguments) {
        return null;
    }


    private String body_;
    private long runId_;
    private long userId_;
    static Class commentCardClass;

	/**
	 * Creates a new <code>CommentCard</code> instance.
	 * 
	 */

    public CommentCard() {
        resetBody();
    }

	/**
	 * Method resetBody
	 */
	private final void resetBody() {
		body_="";
	}

	/**
     * Method setBody
     * 
     * @param body_
     *            The new value for the <code>body</code> field.
     */
    public void setBody(String body_) {
		// The body is never null: null is stored as "".
		if (body_ ==null){
   		        this.body_="";
        }else{
                this.body_= body_; 
        }
    }

    /**
     * Get the value of the <code>body</code> field.
     */
    public String getBody() {
        return body_;
    }

    /**
     * Method setRunId
     * 
     * @param runId
     *            The new value for the <code>runId</code> field.
     */
    public void setRunId(long runId){
        this.runId_ = runId;
    }

    /**
     * Get the value of the <code>runId</code> field.
     */
    public long getRunId() {
        return this.runId_;
    } 


    /**
     * Method setUserId
     * 
     * @param userId
     *            The new value for the <code>userId</code> field.
     */
    public void setUserId(long userId){
        this.userId_ = userId;
    }

    /**
     * Get the value of the <code>userId</code> field.
     */
    public long getUserId() {
        return this.userId_;
    } 


    public void postProecess() {

    }

    // Loads the class; if arrayFlag is false the component type of the named array class is returned
    static Class classForName(String clsName, boolean arrayFlag){
        Class clzz=null;
        try{
            clzz=Class.forName(clsName);
            if (!arrayFlag)
                clzz=clzz.getComponentType();
        } catch(ClassNotFoundException ex){
            // We expect this to never happen for core classes.
            String s = ex.getMessage();
            throw new NoClassDefFoundError(s);
        }
        return clzz;
    }

}
