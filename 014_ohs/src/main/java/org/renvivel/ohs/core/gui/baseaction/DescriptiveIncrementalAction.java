package org.renvivel.ohs.core.gui.baseaction;

/**
 * More detailed description of something that gets updated a little bit
 * at a time, with more detailed status reporting
 */

public interface DescriptiveIncrementalAction extends IncrementalAction {
    
    /**
     * Give a description of what this is about to do
     * @param step the step that has just finished, first one is 0
     * @return a String describing what will be done next
     */
    public String getStatus(int step);

}
