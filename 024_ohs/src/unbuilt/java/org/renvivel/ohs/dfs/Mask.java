/*
 * Describes one mask as a business object: its owning OB id, tsIndex and paramIndex, mask
 * identifiers, slot number, file name, name and a one-letter status code. Static tables map order
 * names to numeric ids and status display names to status codes. Static helpers pack an OB id and
 * two indices into one long and unpack them again. The setters for the NAID, mask id, slot and
 * file fire a property change event, and the other setters only store the value.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.AssocList;

public class Mask
extends BusinessObject {
		
		public static final String MANUFACTURING_ORDER = "Manufacturing Order";
		public static final String INSERTION_ORDER     = "Insertion Order";
		public static final String DELETION_ORDER     = "Discarding Order";

		public static final int MANUFACTURING_ORDER_ID = 0;
		public static final int INSERTION_ORDER_ID     = 1;
		public static final int DELETION_ORDER_ID = 2;
		public static final String DEFAULT_MASK_ID = "-99";
		public static final int DEFAULT_MASK_SLOT_NUMBER = -99;	

		/**
		 * Maps each order display string to its boxed numeric id, for example "Insertion Order" to
		 * 1.
		 */
		public static Hashtable orders = new Hashtable();
		static {
			orders.put(MANUFACTURING_ORDER, new Integer(MANUFACTURING_ORDER_ID));
			orders.put(INSERTION_ORDER, new Integer(INSERTION_ORDER_ID));
			orders.put(DELETION_ORDER, new Integer(DELETION_ORDER_ID));
		}

	/**
	 * Both limits are 255 because the extract methods read each index back from only 8 bits.
	 */
	public static final int MAX_TS_PER_OD = 255; // represent as 1 byte
	public static final int MAX_PARAM_PER_TS = 255; // represent as 1 byte

    private long OBId_;
	private int tsIndex_;
	private int paramIndex_;
	private String maskNAID_;
	private String maskId_;
	private int slotNum_;
	private String admFile_;

	/**
	 * Starts as the NO_MASK code; the status codes below are static, so they are already set
	 * before any instance field is initialised.
	 */
	private String status_ = Mask.NO_MASK;
    public static String NO_MASK = "Z";
    public static String PENDING_MANUFACTURED = "Q";
    public static String MASK_REMANUFACTURE = "R";
    public static String MASK_MANUFACTURED = "M";
	public static String PENDING_INSERTION = "K";
	public static String MASK_INSERTED = "I";
	public static String PENDING_DISCARDED = "G";
	public static String MASK_DISCARDED = "D";

	/**
	 * Display names act as keys and status codes as values; getDisplayStatusValue goes from a code
	 * back to its name.
	 */
	private static final AssocList statusValues_ =
	(new AssocList())
	.add("NoMask", NO_MASK)
	.add("PendingManufacturing", PENDING_MANUFACTURED)
	.add("MaskStored", MASK_MANUFACTURED)
	.add("MaskRemanufacture", MASK_REMANUFACTURE)	
	.add("PendingInsertion", PENDING_INSERTION)	
	.add("MaskInserted", MASK_INSERTED)	
	.add("PendingDiscarding", PENDING_DISCARDED)
	.add("MaskDiscarded", MASK_DISCARDED);


	public static AssocList getStatusValues() {
		return statusValues_;
	}

	public static String getDisplayStatusValue(String name) {
		return statusValues_.getKeyFromObjectAsString(name);
	}

	/**
	 * Keyed by display name; any status listed here is left out of both editable lists, and at
	 * present that is only NoMask.
	 */
	private static final Hashtable maskStatusNotEditable_ = new Hashtable();
	static {
		maskStatusNotEditable_.put("NoMask", Mask.NO_MASK);
	}

	/**
	 * Puts the OB id in the low 40 bits, tsIndex in bits 40 to 47 and paramIndex from bit 48 up.
	 * For example, obId 5, tsIndex 2 and paramIndex 3 give 5 + 2·2^40 + 3·2^48. The parts are
	 * added without masking, so the extract methods only recover them when obId is below 2^40 and
	 * both indices are in 0..255.
	 */
	public static long combineIds(long obId, int tsIndex, int paramIndex) {
		long result = obId;
		result += (long)tsIndex << 40;
		result += (long)paramIndex << 48;
		return result;
	}
    private String maskName_;
    
    public void setMaskName(String maskName){
        maskName_=maskName;
    }
    public String getMaskName(){ return maskName_ ; }
    
	/**
	 * Returns display names in the order AssocList.keys yields them, leaving out those found in
	 * maskStatusNotEditable_.
	 */
	public static  String[] getEditableMaskDisplayStatuses() {
		String[] statusesArr = getStatusValues().keys();
	    Vector toReturn = new Vector();
		// NO_MASK status is  not to be edited, highlighted as read only.
		// The rest could be edited.
		// Remove the NO_MASK from the statusArr.
		// put the rest into the return object.
		for (int i = 0 ; i < statusesArr.length ; i++) {
			if (maskStatusNotEditable_.containsKey(statusesArr[i]) == false) {
				toReturn.addElement(statusesArr[i]);
			}
		}
		String[] retVals = new String[toReturn.size()];
		toReturn.copyInto(retVals);
		return retVals;
	}

	/**
	 * Applies the same filter as getEditableMaskDisplayStatuses but returns the status codes, and
	 * prints each included or excluded key to standard output.
	 */
	public static String[] getEditableMaskStatuses() {
		String[] statusesArr = getStatusValues().keys();
		Vector toReturn = new Vector();
		// NO_MASK status is  not to be edited, highlighted as read only.
		// The rest could be edited.
		for (int i = 0 ; i < statusesArr.length ; i++) {

			if (maskStatusNotEditable_.containsKey(statusesArr[i]) == false) {
				System.out.println("We will inlude");
				toReturn.addElement(statusValues_.get(statusesArr[i]));
			} else {
				System.out.println("We wiil exclude " + statusesArr[i]);
			}
		}
		String[] retVals = new String[toReturn.size()];
		toReturn.copyInto(retVals);
		return retVals;
	}

	public static long extractOBId(long extractee) {
		// Keeps the low 40 bits, which undoes combineIds for the OB id.
		long result = extractee & 0xffffffffffL;
		return result;
	}

	public static int extractTSIndex(long extractee) {
		// The mask with 255 drops any sign bits brought in by the arithmetic shift.
		int result = (int)(extractee >> 40) & 255;
		return result;

	}

	public static int extractParamIndex(long extractee) {
		// Shifts by 48 and keeps 8 bits, so a paramIndex above 255 is not recovered.
		int result = (int)(extractee >> 48 & 255);
		return result;
	}

    public String getStatus() {
        return status_;
    }

    public void setStatus(String s) {
        status_ = s;
    }

	public void setOBId(long v) {
		OBId_ = v;
	}
	public long getOBId() {
		return OBId_;
	}

	public void setTSIndex(int v) {
		tsIndex_ = v;
	}
	public int getTSIndex() {
		return tsIndex_;
	}

	public void setParamIndex(int v) {
		paramIndex_ = v;
	}
	public int getParamIndex() {
		return paramIndex_;
	}

	public void setMaskNAID(String v) {
		maskNAID_ = v;
		firePropertyChangeEvent();
	}
	public String getMaskNAID() {
		return maskNAID_;
	}

	public void setMaskId(String v) {
		maskId_ = v;
		firePropertyChangeEvent();
	}
	public String getMaskId() {
		return maskId_;
	}

	public void setSlotNum(int v) {
		slotNum_ = v;
		firePropertyChangeEvent();
	}

	public void setADMFile(String admFile) {
		admFile_ = admFile;
		firePropertyChangeEvent();
	}
	public String getADMFile() {
		return admFile_;
	}
	public int getSlotNum() {
		return slotNum_;
	}

	/**
	 * Ignores the visitor and the argument and returns null.
	 */
	public Object accept(BusinessVisitor blv, Object arg) {
		return null;
	}
	public void postProecess() {

	}
}
