/*
 * Stores a report's text body, its run and user ids, a grade, the allocated nights and a pr_flag
 * value. Setters normalise two fields: a null body is stored as an empty string, and a grade of 0
 * is stored as -1, which getGrade turns back into 0. getNights and setNights both log the nights
 * value at debug level through a log4j Category created for this class in the static initialiser.
 */
package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;

public class ReportCard extends BusinessObject {
    private static Category stdlog_;
    private String body_;
    private long runId_;
    private long userId_;
    private int grade_;
    private int nights_;
    private int pr_flag;
    static Class reportCardClass;

    static {
      // With asArray false, lookupClass returns the array's component type, which is ReportCard
      // itself, so the Category is named after this class.
      Class cardClass = reportCardClass;
      if (cardClass == null)
        cardClass = reportCardClass = lookupClass("[Lorg.renvivel.ohs.dfs.ReportCard;", false);
      stdlog_ = Category.getInstance(cardClass);
    }

    /**
     * Returns null without calling the visitor, whereas Queue dispatches to visitor.visit.
     */
    public Object accept(BusinessVisitor visitor, Object obj) {
        return null;
    }

    public void setBody(String body) {
        if(body == null)
            body_ = "";
        else
            body_ = body;
    }

    public String getBody() {
        return body_;
    }

    public void setRunId(long runId) {
        runId_ = runId;
    }

    public long getRunId() {
        return runId_;
    }

    public void setUserId(long userId) {
        userId_ = userId;
    }

    public long getUserId() {
        return userId_;
    }

    /**
     * Because setGrade maps 0 to -1, both setGrade(0) and setGrade(-1) read back as 0.
     */
    public int getGrade() {
        if(grade_ == -1)
            return 0;
        else
            return grade_;
    }

    public int getNights() {
      stdlog_.debug(new StringBuffer().append("##### \n #############\n nights allocated ").append(nights_).toString());
      return nights_;
    }

    public void setGrade(int grade) {
        if(grade == 0)
            grade = -1;
        grade_ = grade;
    }

    public void setNights(int nights) {
      nights_ = nights;
      stdlog_.debug(new StringBuffer().append("##### \n #############\n nights allocated ").append(nights_).toString());
    }

    public int getPr_flag(){
      return pr_flag;
    }

    public void setPr_flag(int pr_flag){
      this.pr_flag = pr_flag;
    }

    public void postProecess() {
    }

    // Resolves the class from its array descriptor; unless asArray is set, the component type is returned
    static Class lookupClass(String name, boolean asArray) {
        try {
            Class result = Class.forName(name);
            if(!asArray)
                result = result.getComponentType();
            return result;
        }
        catch(ClassNotFoundException e) {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    private final void initialiseFields() {
        body_ = "";
    }

    public ReportCard() {
        initialiseFields();
    }
}
