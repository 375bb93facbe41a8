/*
 * Describes one mask linked to an observation block, with its NAID, id, slot, ADM file, name and a
 * one-letter status code. The block id, target system index and parameter index can be packed into
 * one long with combineIds and unpacked with the extract methods. Static tables map order names to
 * order ids and status display names to status codes. The editable-status methods filter those
 * display names against a fixed exclusion table.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.AssocList;

public class Mask
    extends BusinessObject {
  private static final long serialVersionUID = 1L;
  public static final String MANUFACTURING_ORDER = "Manufacturing Order";
  public static final String INSERTION_ORDER = "Insertion Order";
  public static final String DELETION_ORDER = "Discarding Order";
  public static final int MANUFACTURING_ORDER_ID = 0;
  public static final int INSERTION_ORDER_ID = 1;
  public static final int DELETION_ORDER_ID = 2;
  public static final String DEFAULT_MASK_ID = "-99";
  public static final int DEFAULT_MASK_SLOT_NUMBER = -99;
  /**
   * Public and mutable, and filled by the static block below from the three order name and id
   * pairs.
   */
  public static Hashtable<String, Integer> orders = new Hashtable<String, Integer>();
  /**
   * Each index gets 8 bits in the combined id, so 255 is the largest value that does not spill
   * into the next field.
   */
  public static final int MAX_TS_PER_OD = 255;
  public static final int MAX_PARAM_PER_TS = 255;
  private long OBId_; //Bits 0-39
  private int tsIndex_; //Bits 40-47 : for OD Order
  private int paramIndex_; //Bits 48-55 : for OD Order
  private String maskNAID_;
  private String maskId_;
  private int slotNum_;
  private String admFile_;
  /**
   * Instance fields are set at construction, after all static fields are set, so a new mask starts
   * with the NO_MASK code.
   */
  private String status_ = NO_MASK;

  static {
    orders.put(MANUFACTURING_ORDER, new Integer(MANUFACTURING_ORDER_ID));
    orders.put(INSERTION_ORDER, new Integer(INSERTION_ORDER_ID));
    orders.put(DELETION_ORDER, new Integer(DELETION_ORDER_ID));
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
   * Keys are display names and values are status codes. This field must stay below the status code
   * fields: static fields are set in textual order, so moving it above them would store null
   * codes.
   */
  private static final AssocList<String, String>
      statusValues_ = new AssocList<String, String>()
      .add("NoMask", NO_MASK)
      .add("PendingManufacturing", PENDING_MANUFACTURED)
      .add("MaskStored", MASK_MANUFACTURED)
      .add("MaskRemanufacture", MASK_REMANUFACTURE)
      .add("PendingInsertion", PENDING_INSERTION)
      .add("MaskInserted", MASK_INSERTED)
      .add("PendingDiscarding", PENDING_DISCARDED)
      .add("MaskDiscarded", MASK_DISCARDED);

  /**
   * Display names listed here are left out of both editable lists; only "NoMask" is in it.
   */
  private static final Hashtable<String, String>
      maskStatusNotEditable_ = new Hashtable<String, String>();

  static {
    maskStatusNotEditable_.put("NoMask", NO_MASK);
  }

  private String maskName_;

  public static AssocList getStatusValues() {
    return statusValues_;
  }

  public static String getDisplayStatusValue(String status) {
    return statusValues_.getKey(status);
  }

  public Mask() {
  }

  /**
   * The parts are added, not masked, so obId must fit in 40 bits and each index in 0..255 or the
   * fields overlap. Example: obId 5, tsIndex 2, paramIndex 3 give 5 + 2·2^40 + 3·2^48, and the
   * extract methods give back 5, 2 and 3.
   */
  public static long combineIds(long obId, int tsIndex, int paramIndex) {
    return (obId + ( (long) tsIndex << 40) +
            ( (long) paramIndex << 48));
  }

  public void setMaskName(String maskName) {
    this.maskName_ = maskName;

  }

  public String getMaskName() {
    return maskName_;
  }

  /**
   * Keeps each display name, in the order keys returns them, unless it is in
   * maskStatusNotEditable_.
   */
  public static String[] getEditableMaskDisplayStatuses() {
    String[] displayed = getStatusValues().keys();
    java.util.Vector<String> retDisplay = new java.util.Vector<String>();
    for (int i = 0; i < displayed.length; i++) {
      if (!maskStatusNotEditable_.containsKey(displayed[i])) {
        retDisplay.addElement(displayed[i]);
      }
    }
    displayed = new String[retDisplay.size()];
    retDisplay.copyInto(displayed);
    return (displayed);
  }

  /**
   * Same filter as the display list, but each kept name is turned into its status code, so both
   * arrays line up index by index.
   */
  public static String[] getEditableMaskStatuses() {
    String[] displayed = getStatusValues().keys();
    java.util.Vector<String> retStatus = new java.util.Vector<String>();
    for (int i = 0; i < displayed.length; i++) {
      if (!maskStatusNotEditable_.containsKey(displayed[i])) {
        retStatus.addElement(statusValues_.get(displayed[i]));
      }
    }
    displayed = new String[retStatus.size()];
    retStatus.copyInto(displayed);
    return (displayed);
  }

  public static long extractOBId(long combinedId) {
    // Keeps the low 40 bits, which drops both index fields.
    return (combinedId & 0x000000ffffffffffl);
  }

  public static int extractTSIndex(long combinedId) {
    // The cast to int happens before the mask, but masking with 0xff still leaves only bits 40 to
    // 47 of the combined id.
    return ( (int) (combinedId >> 40) & 0x0000ff);
  }

  public static int extractParamIndex(long combinedId) {
    return ( (int) ( (combinedId >> 48) & 0x0000ff));
  }

  public Object accept(BusinessVisitor v, Object arg) {
    return null;
  }

  /**
   * @return the status
   */
  public String getStatus() {
    return status_;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(String status) {
    this.status_ = status;
  }

  /**
   * Sets the observation block identifier linked to the mask.
   */
  public void setOBId(long newValue) {
    this.OBId_ = newValue;
  }

  /**
   * Gets the observation block identifier linked to the mask.
   */
  public long getOBId() {
    return OBId_;
  }

  /**
   * Sets the target system index linked to the mask.
   */
  public void setTSIndex(int newValue) {
    this.tsIndex_ = newValue;
  }

  /**
   * Gets the target system index linked to the mask.
   */
  public int getTSIndex() {
    return tsIndex_;
  }

  /**
   * Sets the parameter index inside the target system linked to the mask.
   */
  public void setParamIndex(int newValue) {
    this.paramIndex_ = newValue;
  }

  /**
   * Gets the parameter index inside the target system linked to the mask.
   */
  public int getParamIndex() {
    return paramIndex_;
  }

  /**
   * Sets the mask NAID.
   */
  public void setMaskNAID(String newValue) {
    this.maskNAID_ = newValue;
    // This setter, and those for mask id, slot number and ADM file, fire a property change event.
    // The setters for status, name, block id and indices do not.
    firePropertyChangeEvent();
  }

  /**
   * Gets the mask NAID.
   */
  public String getMaskNAID() {
    return maskNAID_;
  }

  /**
   * Sets the mask identifier.
   */
  public void setMaskId(String newValue) {
    this.maskId_ = newValue;
    firePropertyChangeEvent();
  }

  /**
   * Gets the mask identifier.
   */
  public String getMaskId() {
    return maskId_;
  }

  /**
   * Sets the slot number.
   */
  public void setSlotNum(int newValue) {
    this.slotNum_ = newValue;
    firePropertyChangeEvent();
  }

  public void setADMFile(String admFile) {
    this.admFile_ = admFile;
    firePropertyChangeEvent();
  }

  public String getADMFile() {
    return admFile_;
  }

  /**
   * Gets the slot number.
   */
  public int getSlotNum() {
    return slotNum_;
  }

  public void postProecess() {
  }
}
