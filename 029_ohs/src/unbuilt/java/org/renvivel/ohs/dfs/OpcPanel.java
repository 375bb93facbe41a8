package org.renvivel.ohs.dfs;

public class OpcPanel extends BusinessObject {

    private int opcSubpanel_;

    private String panel_;

    private int cycleId_;

    
    /**
     * Set attribute opcSubpanel
     */
    public void setOpcSubpanel(int opcSubpanel) {
	opcSubpanel_ = opcSubpanel;
    }
    /**
     * Get the value of opcSubpanel
     * @return a integer
     */
    public int getOpcSubpanel(){
	return opcSubpanel_;
    }


    /**
     * Set attribute panel
     */
    public void setPanel(String panel) {
	panel_ = panel;
    }
    /**
     * Get the value of panel
     * @return a string
     */
    public String getPanel(){
	return panel_;
    }

    /**
     * Set attribute cycleId
     */
    public void setCycleId(int cycleId) {
	cycleId_ = cycleId;
    }
    /**
     * Get the value of cycleId
     * @return a integer
     */
    public int getCycleId(){
	return cycleId_;
    }

    /**
     * Get the name of the Subpanel
     */
    public String getOpcSubpanelName() {
	// Concatenates the panel with the number. For example, "A" and 2 give "A2", and the defaults
	// give "-1".
	return new String(panel_ + opcSubpanel_);
    }

    /**
     * Visitors are not supported by this object
     * @return always null
     */
    public Object accept(BusinessVisitor visitor, Object context) {
	// Callers dispatching through a visitor get null back for this object.
	return null;
    }

    /**
     * Post-process the object after it has been fetched
     */
    public void postProecess() {}

    /**
     * Numbers start at -1 and the panel at empty, so a fresh panel is distinguishable from one set
     * to 0.
     */
    private final void this_() {
	opcSubpanel_ = -1;
	panel_ = "";
	cycleId_ = -1;
    }

    /**
     * Default constructor
     */
    public OpcPanel() {
	this_();
    }
}
