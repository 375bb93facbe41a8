package org.renvivel.ohs.dfs.phase2;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Mask object.
 */
public class Mask extends BusinessObject {

  private static final long serialVersionUID = 1L;

  public final static String MANUFACTURING_ORDER = "Manufacturing Order";

  public final static String INSERTION_ORDER = "Insertion Order";

  public final static String DELETION_ORDER = "Discarding Order";

  public final static int MANUFACTURING_ORDER_ID = 0;

  public final static int INSERTION_ORDER_ID = 1;

  public final static int DELETION_ORDER_ID = 2;

  public final static String DEFAULT_MASK_ID = "-99";

  public final static int DEFAULT_MASK_SLOT_NUMBER = -99;

  /**
   * Maps the order display names to their ids. The name "Discarding Order" maps to
   * DELETION_ORDER_ID.
   */
  public static Hashtable<String, Integer> orders = new Hashtable<String, Integer>();

  /**
   * Max number of TS per OB. Allocated for 8 bits.
   */
  public final static int MAX_TS_PER_OD = 0xff;

  /**
   * Max number of params per TS. Allocated for 8 bits.
   */
  public final static int MAX_PARAM_PER_TS = 0xff;

  static {
    orders.put(MANUFACTURING_ORDER, new Integer(MANUFACTURING_ORDER_ID));
    orders.put(INSERTION_ORDER, new Integer(INSERTION_ORDER_ID));
    orders.put(DELETION_ORDER, new Integer(DELETION_ORDER_ID));
  }

  /**
   * OB ID long. Bits 0-39, unsigned.
   */
  private long OBId_;

  /**
   * TS index. Bits 40-47, unsigned.
   */
  private int tsIndex_;

  /**
   * Parameter index. Bits 48-55, unsigned.
   */
  private int paramIndex_;

  /**
   * Mask unique identifier.
   */
  private String maskNAID_;

  /**
   * MaskId.
   */
  private String maskId_;

  /**
   * Slot number.
   */
  private int slotNum_;

  /**
   * Slit file.
   */
  private String admFile_;

  /**
   * Status of the mask. Defaults to NO_MASK.
   */
  private String status_ = NO_MASK;

  /**
   * String value to identify no a mask.
   */
  public static String NO_MASK = "Z";

  /**
   * Pending mask manufacturing.
   */
  public static String PENDING_MANUFACTURED = "Q";

  /**
   * MASK_REMANUFACTURE: Mask has been remanufactured.
   */
  public static String MASK_REMANUFACTURE = "R";

  /**
   * MASK_STORED: Mask has been produced and is stored.
   */
  public static String MASK_STORED = "M";

  /**
   * PENDING_INSERTION: Mask has been ordered for insertion.
   */
  public static String PENDING_INSERTION = "K";

  /**
   * MASK_INSERTED: Mask is inserted.
   */
  public static String MASK_INSERTED = "I";

  /**
   * PENDING_DISCARDED: Mask has been ordered for removal.
   */
  public static String PENDING_DISCARDED = "G";

  /**
   * MASK_DISCARDED: Mask has been discarded.
   */
  public static String MASK_DISCARDED = "D";

  // -- STATUS VALUES
  // ----------------------------------------------------
  private static final AssocList<String, String> statusValues_ = new AssocList<String, String>()
  // Display value, database value
      .add("NoMask", NO_MASK).add("PendingManufacturing", PENDING_MANUFACTURED)
      .add("MaskStored", MASK_STORED).add("MaskRemanufacture", MASK_REMANUFACTURE).
      add("PendingInsertion", PENDING_INSERTION).add("MaskInserted",MASK_INSERTED)
      .add("PendingDiscarding", PENDING_DISCARDED).add("MaskDiscarded", MASK_DISCARDED);

  /**
   * Keyed by display name; those statuses are left out of the editable lists.
   */
  private static final Hashtable<String, String> maskStatusNotEditable_ = new Hashtable<String, String>();

  static {
    maskStatusNotEditable_.put("NoMask", NO_MASK);
  }

  public static AssocList<String, String> getStatusValues() {
    return statusValues_;
  }

  public static String getDisplayStatusValue(String databaseStatus) {
    // Reverse lookup from database value to display value, so "M" gives "MaskStored".
    return statusValues_.getKey(databaseStatus);
  }

  // --------------------------------------------------------
  /**
   * Combines the OB id, TS index and parameter index into one long.
   * 
   * @param OBId
   *          OB id
   * @param TSIndex
   *          TS index
   * @param ParamIndex
   *          parameter index
   * @returns the combined long
   */
  public static long combineIds(long OBId, int TSIndex, int ParamIndex) {
    // Fields are added, not masked. OBId must be in [0, 2^40) and the indexes in [0, 255], or they
    // overlap and the extract methods return other values. For example, OBId 5, TS 2 and param 3
    // give 5 + 2·2^40 + 3·2^48 = 846623953387525.
    return OBId + ((long) TSIndex << 40) + ((long) ParamIndex << 48);
  }

  private String maskName_;

  /**
   * @param maskName
   *          the maskName to set
   */
  public void setMaskName(String maskName) {
    maskName_ = maskName;
  }

  /**
   * @return the maskName
   */
  public String getMaskName() {
    return maskName_;
  }

  /**
   * Return editable mask display statuses.
   * 
   * @return the display values of the editable statuses
   */
  public static String[] getEditableMaskDisplayStatuses() {
    // Keeps the AssocList order and drops only display names in maskStatusNotEditable_.
    String[] displayed = getStatusValues().keys();
    String[] retStatus;
    Vector<String> retDisplay = new Vector<String>();
    for (int i = 0; i < displayed.length; i++) {
      if (!maskStatusNotEditable_.containsKey(displayed[i])) {
        retDisplay.addElement(displayed[i]);
      }
    }
    retStatus = new String[retDisplay.size()];
    retDisplay.copyInto(retStatus);
    displayed = retStatus;

    return displayed;
  }

  /**
   * Return editable mask statuses.
   * 
   * @return the database values of the editable statuses
   */
  public static String[] getEditableMaskStatuses() {

    String[] displayed = getStatusValues().keys();
    String[] retStatus;
    Vector<String> retStatus2 = new Vector<String>();
    for (int i = 0; i < displayed.length; i++) {
      if (!maskStatusNotEditable_.containsKey(displayed[i])) {
        // Same filter as getEditableMaskDisplayStatuses, so index i of both results refers to the
        // same status.
        retStatus2.addElement(statusValues_.get(displayed[i]));
      }
    }
    retStatus = new String[retStatus2.size()];
    retStatus2.copyInto(retStatus);
    return retStatus;
  }


  // --------------------------------------------------------
  /**
   * Extract the OB ID from the the given combined id.
   * 
   * @param combinedId
   *          the combined id.
   * @returns the OB ID.
   */
  public static long extractOBId(long combinedId) {
    // Keeps the low 40 bits, 0xFFFFFFFFFF = 2^40 - 1. The example combined id 846623953387525
    // gives 5.
    return combinedId & 0xFFFFFFFFFFL;
  }

  // --------------------------------------------------------
  /**
   * Extract the TS index from the the given combined id.
   * 
   * @param combinedId
   *          the combined id.
   * @returns the TS index
   */
  public static int extractTSIndex(long combinedId) {
    // Shifts bits 40-47 down and keeps 8 bits; the example combined id gives 2.
    return ((int) (combinedId >> 40)) & MAX_TS_PER_OD;
  }

  // --------------------------------------------------------
  /**
   * Extract the parameter index from the the given combined id.
   * 
   * @param combinedId
   *          the combined id.
   * @returns the parameter index.
   */
  public static int extractParamIndex(long combinedId) {
    // The shift binds tighter than &, so bits 48-55 are shifted down before masking; the example
    // combined id gives 3.
    return ((int) (combinedId >> 48 & 0xFFL));
  }

  /**
   * Get status of a param, telling if a mask is associated.
   * 
   * @return the status
   */
  public String getStatus() {
    return status_;
  }

  /**
   * Set status of a param, telling if a mask is associated.
   * 
   * @param newValue
   *          the new status
   */
  public void setStatus(String newValue) {
    status_ = newValue;
  }

  // --------------------------------------------------------
  /**
   * Sets the OB Id part of the Mask object.
   * 
   * @param newValue
   *          the new OB Id - long attribute.
   */
  public void setOBId(long newValue) {
    OBId_ = newValue;
  }

  /**
   * Gets the OB Id part of the Mask object.
   * 
   * @returns the OB Id - long attribute.
   */
  public long getOBId() {
    return OBId_;
  }

  // --------------------------------------------------------
  /**
   * Sets the TS index part of the Mask object.
   * 
   * @param newValue
   *          the new TS index.
   */
  public void setTSIndex(int newValue) {
    tsIndex_ = newValue;
  }

  /**
   * Gets the TS index part of the Mask object.
   * 
   * @returns the TS index.
   */
  public int getTSIndex() {
    return tsIndex_;
  }

  // --------------------------------------------------------
  /**
   * Sets the parameter index part of the Mask object.
   * 
   * @param newValue
   *          the new parameter index.
   */
  public void setParamIndex(int newValue) {
    paramIndex_ = newValue;
  }

  /**
   * Gets the parameter index part of the Mask object.
   * 
   * @returns the parameter index.
   */
  public int getParamIndex() {
    return paramIndex_;
  }

  // --------------------------------------------------------
  /**
   * Sets the mask NAID part of the Mask object.
   * 
   * @param newValue
   *          the new mask NAID, string attribute.
   */
  public void setMaskNAID(String newValue) {
    maskNAID_ = newValue;
    // NAID, mask id, slot number and ADM file setters fire a property change; status, OB id, index
    // and name setters do not.
    firePropertyChangeEvent();
  }

  /**
   * Gets the mask NAID part of the Mask object.
   * 
   * @returns the mask NAID, string attribute.
   */
  public String getMaskNAID() {
    return maskNAID_;
  }

  /**
   * Sets the mask Id part of the Mask object.
   * 
   * @param newValue
   *          the new mask Id, string attribute.
   */
  public void setMaskId(String newValue) {
    maskId_ = newValue;
    firePropertyChangeEvent();
  }

  /**
   * Gets the mask Id part of the Mask object.
   * 
   * @returns the mask Id, string attribute.
   */
  public String getMaskId() {
    return maskId_;
  }

  public void setSlotNum(int newValue) {
    slotNum_ = newValue;
    firePropertyChangeEvent();
  }

  /**
   * @param admFile
   *          the admFile to set
   */
  public void setADMFile(String admFile) {
    admFile_ = admFile;
    firePropertyChangeEvent();
  }

  /**
   * @return the admFile
   */
  public String getADMFile() {
    return admFile_;
  }

  public int getSlotNum() {
    return slotNum_;
  }

  /**
   * Accepts a visitor. Not implemented.
   * 
   * @param v
   * @param arg
   * @return null
   */
  public Object accept(BusinessVisitor v, Object arg) {
    // Always returns null; visitors get no result from this type.
    return null;
  }

  public void postProecess() {
  }
}
