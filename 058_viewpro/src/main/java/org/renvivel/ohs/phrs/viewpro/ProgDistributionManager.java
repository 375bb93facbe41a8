package org.renvivel.ohs.phrs.viewpro;

/**
 * 
 * ProgDistributionManager defines the method assigning proposals to referees
 * Every Program Distribution Manager (PDM) class must implement this interface
 *
 */

public interface ProgDistributionManager  {

    /**
     * Distribute all the propsals in a subpanel
     * @param opcSubpanel subpanel to be distributed
     * @param progarr array of proposals that must be distributed to the referees
     */
    public void distributeToReferees(OpcSubpanel opcSubpanel, ObsProgramme[]  progarr);

    /**
     * Distribute all the proposals in a period to referees. 
     * @param  period 
     * It invoques distributeToReferees for every subpanel of a period
     */
    public void distributeAllToReferees(int period);

    /**
     * Distribute all the proposals to subpanels from a list
     * @param  period in which the proposals in the list were submitted. 
     * @param  large selects the Large or the normal proposals
     */
    public void distributeAllToOpcSubpanels(int period, boolean large);
}
