/*
 * Holds one mask for MOS-like observations, along with static tables that classify masks. Order
 * labels map to numeric ids, and status display names map to one-letter status codes. A further
 * table lists display names that the editable-status methods leave out. combineIds packs an id and
 * two 8-bit indexes into one long, and the extract methods read them back. A new mask starts with
 * status NO_MASK, and only some of its setters notify listeners.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.utilities.AssocList;

/* Class: Mask class which describes a mask for MOS-like observations.
 */

public class Mask extends  BusinessObject  {

  public static  final String MANUFACTURING_ORDER = "Manufacturing Order";
  public static  final String INSERTION_ORDER =  "Insertion Order";
  public static  final String DELETION_ORDER =   "Discarding Order";
  public static final int MANUFACTURING_ORDER_ID = 0;
  public static final int INSERTION_ORDER_ID= 1;
  public static final int DELETION_ORDER_ID= 2;
  public static final String   DEFAULT_MASK_ID =  "-99";
  public static final int   DEFAULT_MASK_SLOT_NUMBER =  -99;
 /**
  * Keyed by the order label, with the numeric id as value, for example "Insertion Order" to 1; the
  * static block below fills it once, when the class loads.
  */
 public static Hashtable orders = new Hashtable();
  // maximum number of target sets per Observation  Block
  public static final int MAX_TS_PER_OD = 255;
  //maximum number of parameters of a target set
  public static final int MAX_PARAM_PER_TS = 255;
    
  static {
      orders.put(MANUFACTURING_ORDER, new Integer(MANUFACTURING_ORDER_ID));
      orders.put(INSERTION_ORDER, new Integer(INSERTION_ORDER_ID));
      orders.put(DELETION_ORDER,  new Integer(DELETION_ORDER_ID));
      
      
  }

    public static String NO_MASK = "Z";
    public static String PENDING_MANUFACTURED = "Q";
    public static String MASK_REMANUFACTURE = "R";
    public static String MASK_MANUFACTURED = "M";
    public static String PENDING_INSERTION = "K";
    public static String MASK_INSERTED = "I";
    public static String PENDING_DISCARDED = "G";
    public static String MASK_DISCARDED = "D";

    /**
     * Pairs each display name with its one-letter code; the "MaskStored" name goes with
     * MASK_MANUFACTURED ("M"), and both editable-status methods walk this list's keys.
     */
    private static final AssocList statusValues_ =
      new AssocList().add("NoMask", NO_MASK)
	  .add("PendingManufacturing", PENDING_MANUFACTURED)
	  .add("MaskStored", MASK_MANUFACTURED)
                  .add("MaskRemanufacture", MASK_REMANUFACTURE)
	  .add("PendingInsertion", PENDING_INSERTION)
	  .add("MaskInserted", MASK_INSERTED)
	  .add("PendingDiscarding", PENDING_DISCARDED)
	  .add("MaskDiscarded", MASK_DISCARDED);
    

    /**
     * Keyed by display name rather than code, because the editable-status methods test
     * statusValues_ keys against it; the second static block puts only "NoMask" in it.
     */
    private static final Hashtable maskStatusNotEditable_ = new Hashtable ();
    
    public static AssocList getStatusValues() {
        return statusValues_;
    }

    public static String getDisplayStatusValue (String statusValue) {
        return statusValues_.getKeyFromObjectAsString(statusValue);
    }

    /**
     * Puts osfId in the low 40 bits, os in bits 40-47 and par in bits 48-55, so osfId 5, os 2, par
     * 3 gives 5 + 2*2^40 + 3*2^48. The extract methods return the inputs only when osfId is below
     * 2^40 and os and par lie in 0..255, which the 255 limits above respect; larger values spill
     * into the next field.
     */
    public static long combineIds (long osfId, int os, int par) {
        return (long) ((long) osfId + ((long) os << 40) + ((long) par << 48));
    }
    
    static {
        maskStatusNotEditable_.put("NoMask", NO_MASK);        
    }
    
    
    /**
     * Name of the mask
     **/
    private String maskName_;    

    public void setMaskName (String name_) {
        this.maskName_ = name_;
    }

    public String getMaskName () {
        return this.maskName_;
    }

    /**
     * Keeps each display name not found in maskStatusNotEditable_, which currently means every
     * name except "NoMask"; each decision is also printed to standard output.
     */
    public static String [] getEditableMaskDisplayStatuses() {
        String [] statuses = getStatusValues().keys();

        Vector result = new Vector ();
        
        for (int i=0;i<statuses.length;i++) {
            if (!(maskStatusNotEditable_.containsKey(statuses[i]))) {
                System.out.println ("We will inlude");
                result.addElement(statuses[i]);
            } else {
                System.out.println ("We wiil exclude " + statuses[i]);
            }
        }

        String [] returnValue = new String [result.size()];
        result.copyInto(returnValue);
        return returnValue;
    }
        

    /**
     * Uses the same filter, but returns the code paired with each kept name, for example "I" for
     * "MaskInserted".
     */
    public static String [] getEditableMaskStatuses() {
        String [] statuses = getStatusValues().keys();
        
        Vector result = new Vector ();
        
        for (int i=0;i<statuses.length;i++) {
            if (!(maskStatusNotEditable_.containsKey(statuses[i]))) {
                System.out.println ("We will inlude");
                result.addElement(statusValues_.get(statuses[i]));
            } else {
                System.out.println ("We wiil exclude " + statuses[i]);
            }
        }
        
        String [] returnValue = new String [result.size()];
        result.copyInto(returnValue);
        return returnValue;
    }        
        
   
    /**
     * Masks off everything above bit 39; for the combineIds example value it returns 5.
     */
    public static long extractOBId (long osfId) {
        long OS = ((1L << 40) - 1);
        return (long) (osfId & OS);
    }

    /**
     * Shifts past the 40-bit id and keeps 8 bits, which gives 2 for the combineIds example.
     */
    public static int extractTSIndex (long osfId) {
        return (int) ((int) ((long) osfId >> 40) & 0xff);
    }

    public static int extractParamIndex (long osfId) {
        return (int) ((int) ((long) osfId >> 48) & 0xff);
    }

    private long OBId_;
    private int tsIndex_;
    private int paramIndex_;
    private String maskNAID_;
    private String maskId_;
    private int slotNum_;
    private String admFile_;
    private String status_;
    
    public String getStatus() {
        return status_;
    }

    public void setStatus(String status_) {
        this.status_ = status_;
    }

    public void setOBId(long OBId_) {
        this.OBId_ = OBId_;
    }
    
    public long getOBId() {
        return OBId_;
    }
    
    public void setTSIndex(int tsIndex_) {
        this.tsIndex_ = tsIndex_;
    }
    
    public int getTSIndex() {
        return tsIndex_;
    }
    
    public void setParamIndex(int paramIndex_) {
        this.paramIndex_ = paramIndex_;
    }
    
    public int getParamIndex() {
        return paramIndex_;
    }
    
    /**
     * This setter, like setMaskId, setSlotNum and setADMFile, fires a property change;
     * setMaskName, setStatus and the id and index setters do not.
     */
    public void setMaskNAID(String maskNAID_) {
        this.maskNAID_ = maskNAID_;
        firePropertyChangeEvent();
    }
    
    public String getMaskNAID() {
        return maskNAID_;
    }
    
    public void setMaskId(String maskId_) {
        this.maskId_ = maskId_;
            firePropertyChangeEvent();
    }
    
    public String getMaskId() {
        return maskId_;
    }
    
    public void setSlotNum(int slotNum_) {
        this.slotNum_ = slotNum_;
            firePropertyChangeEvent();        
    }

    public void setADMFile(String admFile_) {
        this.admFile_ = admFile_;
            firePropertyChangeEvent();        
    }

    public String getADMFile() {
        return admFile_;
    }    
    
    public int getSlotNum() {
        return slotNum_;
    }
    
    public Object accept(BusinessVisitor visitor, Object payLoad) {
        return null;
    }
    
    public void postProecess() {
        
    }


    /**
     * Only the status is given a starting value; every other field keeps its Java default of null
     * or zero.
     */
    private  final void initialize() {        
        status_ = NO_MASK;
    }
    
    public Mask () {
        initialize();
    }
    
}
