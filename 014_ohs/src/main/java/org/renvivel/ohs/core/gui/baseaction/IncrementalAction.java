package org.renvivel.ohs.core.gui.baseaction;

/**
 * The thing that is to be done a little bit at a time. It handles
 * aspects specific to the action itself.
 *
 **/

public interface IncrementalAction {
    
    /**
     * How many steps are (predicted to be) remaining
     *
     * @param step the step that has just finished, first one is 0
     * @return how many steps remaining
     */
    public int getNumStepsRemaining(int step);
    
    /**
     * Actually do the step
     *
     * @param step the number of the step, just completed
     */
    public void performStep(int step);
    
    
    /**
	* do something at the beginning
	*/
	public void startOfAction();
	
	/**
	 * do something to wrap up
	 */
    
    public void endOfAction();
}
