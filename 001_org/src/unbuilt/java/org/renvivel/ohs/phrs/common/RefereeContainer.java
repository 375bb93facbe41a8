package org.renvivel.ohs.phrs.common;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.OpcReferee;

/**
 *  This class is designed as a container for a referee and the associated
 *  "number of assigned variables" for that referee.
 *
 *
 *
*/
public class RefereeContainer implements java.lang.Comparable{

    /**
     * The logger is keyed on the Class object, which is looked up by name once and cached in
     * refereeContainerClass, so later loads reuse the cached value.
     */
    private static Logger stdlog_ = Logger.getLogger( (RefereeContainer.refereeContainerClass==null ? (refereeContainerClass=RefereeContainer.classForName("org.renvivel.ohs.phrs.common.RefereeContainer")):RefereeContainer.refereeContainerClass ));
    private OpcReferee ref_ = null;
    private int    currNumAssignedPrimary_ = 0;
    private int    currNumAssignedLargePrimary_ = 0;
    private int    currNumAssigned_ = 0;
    private int    currNumLargeAssigned_ = 0;


    /**
     *  Create an instance of RefereeContainer.
     *
     *@param  ref  The OpcReferee for this container.
    */
    public RefereeContainer(OpcReferee ref){
        ref_ = ref;
    }

    /**
     *  Return the OpcReferee object.
     *
     *@return    The OpcReferee for this container.
     *
    */
    public OpcReferee getReferee(){
        return ref_;
    }

    /**
     *  Return the CurrNumAssignedPrimary value.
     *
     *@return    The CurrNumAssignedPrimary value.
     *
    */
    public int getCurrNumAssignedPrimary(){
        return currNumAssignedPrimary_;
    }

    /**
     *  Return the CurrNumAssigned value.
     *
     *@return    The CurrNumAssigned value.
     *
    */
    public int getCurrNumAssigned(){
        return currNumAssigned_;
    }

    /**
     *  Return the CurrNumLargeAssigned value.
     *
     *@return    The CurrNumLargeAssigned value.
     *
    */
    public int getCurrNumLargeAssigned(){
        return currNumLargeAssigned_;
    }

    /**
     *  Increment the CurrNumLargeAssigned value.
     *
     */
    public void incrCurrNumLargeAssigned(){
        // The large and general counts are separate; raising one never raises the other, so
        // callers update each one they need.
        currNumLargeAssigned_++;
    }

    /**
     *  Decrement the CurrNumLargeAssigned value.
     *
     */
    public void decrCurrNumLargeAssigned(){
        // Unlike the other decrements, this one has no lower bound and can go below zero.
        currNumLargeAssigned_--;
    }

    /**
     *  Increment the CurrNumAssigned value.
     *
     */
    public void incrCurrNumAssigned(){
        currNumAssigned_++;
    }

    /**
     *  Decrement the CurrNumAssigned value.
     *
     */
    public void decrCurrNumAssigned(){
        // Decrementing stops at zero, so extra calls leave the count at 0 rather than going
        // negative.
        if(currNumAssigned_ > 0)
            currNumAssigned_--;
    }

    /**
     *  Increment the CurrNumAssignedPrimary value.
     *
     */
    public void incrCurrNumAssignedPrimary(){
        currNumAssignedPrimary_++;
    }

    /**
     *  Decrement the CurrNumAssignedPrimary value.
     *  PROTECT AGAINST < 0 values
     */
    public void decrCurrNumAssignedPrimary(){
        if( currNumAssignedPrimary_ > 0)
            currNumAssignedPrimary_--;
    }

    /**
     *  Increment the CurrNumAssignedLargePrimary value.
     *
     */
    public void incrCurrNumAssignedLargePrimary(){
        currNumAssignedLargePrimary_++;
    }

    /**
     *  Decrement the CurrNumAssignedLargePrimary value.
     *
     */
    public void decrCurrNumAssignedLargePrimary(){
        if(currNumAssignedLargePrimary_ > 0)
            currNumAssignedLargePrimary_--;
    }

    /**
     *  Return the CurrNumAssignedLargePrimary value.
     *
     *@return    The CurrNumAssignedLargePrimary value.
     *
    */
    public int getCurrNumAssignedLargePrimary(){
        return currNumAssignedLargePrimary_;
    }

    /**
     * Only another RefereeContainer can be compared; any other type throws ClassCastException. A
     * null referee on either side throws NullPointerException.
     */
    public int compareTo(java.lang.Object o){
        if( o instanceof RefereeContainer){
            RefereeContainer other = (RefereeContainer)o;
            // Orders containers by referee id, so sorting puts them in ascending id order. The
            // difference is cast to int, so ids far apart can wrap and give the wrong sign. For
            // example, ids 7 and 3 give 4, meaning this one sorts after the other.
            return (int)((getReferee()).getId() - (other.getReferee()).getId());
        }
        else
            throw new ClassCastException("Not a RefereeContainer obj");
    }

    static Class refereeContainerClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so callers can use this in field
     * initialisers without a checked exception.
     */
    static Class classForName(String pClassName) {
        try {
            return (java.lang.Class.forName(pClassName));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
