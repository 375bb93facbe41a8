package org.renvivel.ohs.dfs;

import org.apache.log4j.Logger;

/**
 *
 * Class to define properties and method pertaining
 * to a reportcard applied to an observing run
 *
 */

public class ReportCard extends BusinessObject{


    /**
     * The body of the report.
     * May contain HTML
     */
    private String body_ = "";

    /**
     * runId
     */
    private long runId_;

    /**
     * user hibernate id
     */
    private long userId_;


    /**
     * Grade for the report
     */
    private int grade_;

    /**
     * Nights allocated to this obs run
     */
    private int nights_;


    /**
     * Prioity for the report
     */
    private int pr_flag;


    /**
     * Null until a setConflicts call; getIntConflicts reports null as 0.
     */
    private Boolean conflicts_;


    private static Logger stdlog_ = Logger.getLogger(ReportCard.class);


    /**
     * Method to accept report card object needed for visitor pattern
     */

    public Object accept(BusinessVisitor mapper, Object obj) {

        return null;
    }

    /**
     * Method to set the report body
     */

    public void setBody(String body){

        if(body == null) {
            body_ = "";
        } else {
            body_ = body;
        }
    }
    /**
     * Method to get the report body
     */
    public String getBody(){

        return body_;
    }

    /**
     *
     * @param runId
     */
    public void setRunId(long runId){

        runId_ = runId;
    }
    /**
     * Get runId
     *
     * @return the run id
     */
    public long getRunId(){

        return runId_;
    }

    /**
     *
     * @param user_id
     */
    public void setUserId(long user_id){

        userId_ = user_id;
    }
    /**
     * Get user id
     *
     * @return the user id
     */
    public long getUserId(){

        return userId_;
    }


    /**
     * Get grade
     *
     * @return grade
     */
    public int getGrade(){

        int gradeValue;

        gradeValue = grade_;

        // Stored -1 means no grade and is reported as 0, reversing setGrade.
        if(grade_ == -1)
            gradeValue = 0;

        return gradeValue;
    }


    public int getNights(){
        stdlog_.debug("##### \n #############\n nights allocated " + nights_ );
        return nights_;
    }

    /**
     * Set Grade from form
     *
     * @param grade
     */
    public void setGrade(int grade){

        // 0 from the form is stored as -1, so an unset grade reads back as 0 through getGrade.
        if (grade == 0) grade = -1;

        this.grade_ = grade;
    }

    /**
     * Set Nights from form
     *
     * @param nights
     */
    public void setNights(int nights){

        this.nights_ = nights;
        stdlog_.debug("##### \n #############\n nights allocated " + nights );
    }

    /**
     * Get Priority Flag
     *
     * @return - Priority Flag
     */
    public int getPr_flag() {
        return pr_flag;
    }


    /**
     * Set Priority Flag
     *
     * @param prFlag - Priority Flag
     */
    public void setPr_flag(int prFlag) {
        pr_flag = prFlag;
    }

    /**
     * Set Conflicts
     *
     * @param conflicts - 1 for conflicts, anything else for none
     */
    public void setConflicts(int conflicts) {
        // Only 1 maps to true; any other value, including 2 or -1, maps to false.
        if (conflicts == 1) conflicts_ = new Boolean(true);
        else conflicts_ = new Boolean(false);
    }
    /**
     * Get Conflicts
     *
     * @return the conflict data
     */
    public int getIntConflicts() {
        if(Boolean.TRUE.equals(conflicts_))
            return 1;

        return 0;
    }
     /**
     * Set Conflicts
     *
     * @param conflicts - conflicts
     */
    public void setConflicts(Boolean
                             conflicts) {

        conflicts_ = conflicts;
    }
    /**
       * Get Conflicts
       *
       * @return the conflict data
       */
      public Boolean getConflicts() {

          return conflicts_;
      }


      /**
       * Operate (or do nothing) on the instance immediately after
       * a hibernate load
       */

   public void postProecess(){
   }



}
