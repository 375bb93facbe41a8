/*
 * Holds one mask's tracking record (observation block id, template and parameter indices, mask
 * identifiers, slot, ADM file and a status letter) as a BusinessObject whose setters for mask id,
 * mask NAID, slot and ADM file announce changes through firePropertyChangeEvent. Static helpers
 * pack the observation block id and the two indices into one long and unpack them again. A static
 * table maps order labels to numeric ids, and an AssocList pairs status names with single-letter
 * codes.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.renvivel.ohs.utilities.AssocList;

/**
 * This class represents a MOS, IFU or other mask including information
 * about tracking and logistics.
  */
public class Mask extends BusinessObject {
    public final static String MANUFACTURING_ORDER="Manufacturing Order";
    public final static String INSERTION_ORDER="Insertion Order";
    public final static String DELETION_ORDER="Discarding Order";

    public final static int MANUFACTURING_ORDER_ID=0;
    public final static int INSERTION_ORDER_ID=1;
    public final static int DELETION_ORDER_ID=2;


    public static final String DEFAULT_MASK_ID = "-99";
    public static final int DEFAULT_MASK_SLOT_NUMBER = -99;

    /**
     * Maps each order label above to its numeric id, filled once when the class loads.
     */
    public static Hashtable orders = new Hashtable();
    static{
      orders.put(MANUFACTURING_ORDER,new Integer(MANUFACTURING_ORDER_ID));
      orders.put(INSERTION_ORDER,new Integer(INSERTION_ORDER_ID));
      orders.put(DELETION_ORDER,new Integer(DELETION_ORDER_ID));
    }

    /**
     * Takes up to 2^8 MOX files per OBId but this condition is not yet
     * enforced.
     */
    public final static int MAX_TS_PER_OD=255;
    /*
     * Takes up to 2^8 parameters per MOX template but this condition is
     * not yet enforced.
     */
    public final static int MAX_PARAM_PER_TS=255;

    private long OBId_;
    private int tsIndex_;
    private int paramIndex_;
    private String maskNAID_;
    private String maskId_;
    private int slotNum_;
    private String admFile_;

    /**
     * setStatus stores any string; the letter codes below are the values statusValues_ names, but
     * nothing here checks them.
     */
    private String status_;

    /**
     * Packs obId into bits 0-39, tsIndex into bits 40-47 and paramIndex into bits 48-55, so obId
     * must fit in 40 bits and each index in 0-255 for the extract methods to recover them; e.g.
     * (5, 2, 3) gives 5 + 2*2^40 + 3*2^48.
     */
    public static long combineIds(long obId, int tsIndex, int paramIndex){
      return obId + ((long) tsIndex << 40) + ((long) paramIndex << 48);
    }
    /**
     * Keeps the low 40 bits; for the example above this returns 5.
     */
    public static long extractOBId(long id){
      return id & 0x000000FFFFFFFFFFL;
    }
    /**
     * Shifts the index bits down and masks off everything above them, so the param index at bits
     * 48 and up is dropped; the example yields 2.
     */
    public static int extractTSIndex(long id){
      return ((int)(id >> 40)) & 0x00000000000000FF;
    }
    /**
     * The example yields 3; bits above 55 are masked off.
     */
    public static int extractParamIndex(long id){
      return (int)((id >> 48) & 0x00000000000000FFL);
    }

    public String getStatus() {
		return status_;
	}
	/**
	 * This setter and the OBId and index setters below assign without firing a property change, so
	 * listeners only hear of changes to the mask ids, slot and ADM file.
	 */
	public void setStatus(String string) {
		status_ = string;
	}
    public void setOBId(long obId) {
			OBId_ = obId;
		}
	public long getOBId() {
			return OBId_;
		}
	public void setTSIndex(int string) {
			tsIndex_ = string;
		}
	public int getTSIndex() {
			return tsIndex_;
		}
	public void setParamIndex(int string) {
			paramIndex_ = string;
		}
	public int getParamIndex() {
			return paramIndex_;
		}
	public void setMaskNAID(String string) {
			maskNAID_ = string;
			firePropertyChangeEvent();
		}
	public String getMaskNAID() {
			return maskNAID_;
		}
	public void setMaskId(String string) {
			maskId_ = string;
			firePropertyChangeEvent();
		}
	public String getMaskId() {
			return maskId_;
		}

     /**
	  * A unique conventional number will be assigned to the mask for its physical position on the
	  * instrument.
	  */
	public void setSlotNum(int num) {
			slotNum_ = num;
			firePropertyChangeEvent();
		}
	public void setADMFile(String adm) {
		admFile_=adm;
		firePropertyChangeEvent();
	}
	public String getADMFile(){
		return admFile_;
	}
	public int getSlotNum() {
			return slotNum_;
		}
	/**
	 * Always returns null and ignores the visitor and argument.
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
			return null; // visitor currently not needed
	}

	 public static AssocList getStatusValues() { return statusValues_; }

	 public static String NO_MASK="Z";
	 public static String PENDING_MANUFACTURED="Q";
	 public static String MASK_MANUFACTURED="M";
	 public static String PENDING_INSERTION="K";
	 public static String MASK_INSERTED="I";
	 public static String PENDING_DISCARDED="G";
	 public static String MASK_DISCARDED="D";

	/**
	 * The letter-code fields are plain static strings initialised in textual order, so this list
	 * must stay below them or each add would pair a name with null.
	 */
	private static final AssocList statusValues_ = new AssocList().
		 add("NoMask", NO_MASK).
		 add("PendingManufacturing", PENDING_MANUFACTURED).
		 add("MaskManufactured", MASK_MANUFACTURED).
		 add("PendingInsertion", PENDING_INSERTION).
		 add("MaskInserted", MASK_INSERTED).
		 add("PendingDiscarding",PENDING_DISCARDED).
		 add("MaskDiscarded",MASK_DISCARDED);



 }
