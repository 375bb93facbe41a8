package org.renvivel.ohs.dfs;

/**
 * Properties relates to the observing run
 */
public class RunProperties extends BusinessObject {

    private boolean preImaging = false;

    private boolean isChilean = false;

    private boolean isCarryOver = false;

    private int type;

    private boolean timeCritical = false;

    private boolean runStarted;

    /* (non-Javadoc)
     * @see org.renvivel.ohs.dfs.BusinessObject#accept(org.renvivel.ohs.dfs.BusinessVisitor, java.lang.Object)
     */
    public Object accept(BusinessVisitor v, Object obj) {

        return null;
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.dfs.BusinessObject#postProecess()
     */
    public void postProecess() {

    }

    /**
     * @return Returns the isCarryOver.
     */
    public boolean isCarryOver() {
        return isCarryOver;
    }

    /**
     * @param isCarryOver The isCarryOver to set.
     */
    public void setCarryOver(boolean isCarryOver) {
        this.isCarryOver = isCarryOver;
    }

    /**
     * @return Returns the isChilean.
     */
    public boolean isChilean() {
        return isChilean;
    }

    /**
     * @param isChilean The isChilean to set.
     */
    public void setChilean(boolean isChilean) {
        this.isChilean = isChilean;
    }

    /**
     * @return Returns the preImaging.
     */
    public boolean isPreImaging() {
        return preImaging;
    }

    /**
     * @param preImaging The preImaging to set.
     */
    public void setPreImaging(boolean preImaging) {
        this.preImaging = preImaging;
    }

    /**
     * @param programType the program type
     */
    public void setType(int programType) {
        type = programType;
    }

    public boolean isLarge(){

        boolean result = false;
        // A run counts as large only when its type equals the large proposal type code.
        if(ProposalType.LARGE_INT.intValue() == type){

            result = true;
        }

        return result;

    }

    public void setTimeCritical(boolean val){

        timeCritical = val;
    }

    /**
     * @return Returns the timeCritical.
     */
    public boolean isTimeCritical() {
        return timeCritical;
    }

    /**
     * @return Returns the runStarted.
     */
    public boolean isRunStarted() {
        return runStarted;
    }

    /**
     * @param runStarted The runStarted to set.
     */
    public void setRunStarted(boolean runStarted) {

        this.runStarted = runStarted;
    }
}
