package org.renvivel.ohs.dfs.phase1;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 *  The ReportCard class is a metatdata about the observations defined for a
 *  programme. It includes a body text, a grade, the allocated nights and a
 *  conflicts flag.
 */
public class ReportCard extends BusinessObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Never null. setBody turns null into an empty string.
	 */
	private String body_ = "";
	private long runId_;
	private long userId_;
	private int grade_;
	private int nights_;
	private int pr_flag;
	private Boolean conflicts_;
	private static Logger stdlog_ = Logger.getLogger( ReportCard.class );

	/**
	 *  Constructor for the ReportCard object
	 *
	 *
	 */

	public ReportCard(){
		super();
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dfs.BusinessObject#accept(org.renvivel.ohs.dfs.BusinessVisitor, java.lang.Object)
	 */
	@Override
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

	/**
	 *  Sets the body attribute of the ReportCard object
	 *
	 *@param  body  The new body value
	 */
	public void setBody( String body ) {
		// Null is stored as "", so getBody never returns null.
		if ( body == null ) {

			body_ = "";
		} else {
			body_ = body;
		}
	}

	/**
	 *  Gets the body attribute of the ReportCard object
	 *
	 *@return    The body value
	 */
	public String getBody() {
		return body_;
	}

	public void setRunId( long runId ) {
		this.runId_ = runId;
	}

	public long getRunId() {
		return runId_;
	}

	public void setUserId( long userId ) {
		this.userId_ = userId;
	}

	public long getUserId() {
		return userId_;
	}

	public int getGrade() {
		// Zero is stored as -1 and read back as 0, so setGrade(0) and setGrade(-1) both read as 0.
		if ( grade_ == -1 )
			return 0;
		return grade_;
	}

	public int getNights() {
		stdlog_.debug( "##### \n #############\n nights allocated "+nights_ );
		return nights_;
	}

	public void setGrade( int grade ) {
		// A grade of 0 is kept as -1 internally. getGrade maps it back to 0.
		if ( grade == 0 )
			grade = -1;
		grade_ = grade;
	}

	public void setNights( int nights ) {
		nights_ = nights;
		stdlog_.debug( "##### \n #############\n nights allocated "+nights );
	}

	/**
	 * @return the pr_flag
	 */
	public int getPr_flag() {
		return pr_flag;
	}

	/**
	 * @param pr_flag the pr_flag to set
	 */
	public void setPr_flag(int pr_flag) {
		this.pr_flag = pr_flag;
	}

	public void setConflicts( int conflicts ) {
		// Only 1 means a conflict. Any other number is stored as false.
		if ( conflicts == 1 ) {
			conflicts_ = new Boolean( true );
		} else {
			conflicts_ = new Boolean( false );
		}
	}

	public int getIntConflicts() {
		// conflicts_ starts null; until one of the setConflicts methods is called this gives 0.
		if ( Boolean.TRUE.equals( conflicts_ ) )
			return 1;
		return 0;
	}

	public void setConflicts( Boolean conflicts ) {
		conflicts_ = conflicts;
	}

	public Boolean getConflicts() {
		return conflicts_;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dfs.BusinessObject#postProecess()
	 */
	public void postProecess() {

	}

}
