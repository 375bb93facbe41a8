/*
 * Holds one OPC subpanel entry for a cycle, a panel string plus a subpanel number, stored in the
 * joined OPC_PANEL table keyed by PANEL_ID. Fields start at -1 or an empty string, and no setter
 * fires a change event.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * OPC panel class for a OPC refere
 * 
 * @hibernate.joined-subclass table="OPC_PANEL"
 * @hibernate.joined-subclass-key type="long" column="PANEL_ID"
 * @hibernate.class lazy="false"
 */
public class OpcPanel extends BusinessObject{


	private static final long serialVersionUID = 1L;
	private int opcSubpanel_ = -1;
    private String panel_ = "";
    private int cycleId_ = -1;
    
    /**
     * @hibernate.property not-null="false"
     */

    public void setOpcSubpanel(int opcSubpanel){
    	opcSubpanel_ = opcSubpanel;
    }
    
    public int getOpcSubpanel(){
    	return(opcSubpanel_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setPanel(String panel){
    	panel_ = panel;
    }
    
    public String getPanel(){
    	return(panel_);
    }
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setCycleId(int cycleId){
    	cycleId_ = cycleId;
    }
    
    public int getCycleId(){
    	return(cycleId_);
    }
    
    public String getOpcSubpanelName(){
        // Concatenates the panel and the number: panel "B" with subpanel 2 gives "B2", and the
        // defaults give "-1".
        return(new String(panel_ + opcSubpanel_));
    }
    
    public Object accept(BusinessVisitor v, Object arg)
    {
        // Returns null without calling the visitor.
        return(null);
    }

    public void postProecess()
    {
    }


}
