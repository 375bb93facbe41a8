/*
 * Represents one multi-object mask, tied to an OB id, a time-slot index and a parameter index,
 * with its mask ids, slot number, ADM file and a one-letter status code. Static tables map order
 * labels to numeric ids and status display names to codes. Static helpers pack the three ids into
 * one long and unpack them again. Only the setters for the NAID, mask id, slot number and ADM file
 * fire property-change events, while the status, name and index setters do not.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.AssocList;

/**
 * Handles the multi-object instrument masks.
 *
 */
public class Mask extends BusinessObject {
	
	public static final String MANUFACTURING_ORDER = "Manufacturing Order";
	public static final String INSERTION_ORDER = "Insertion Order";
	public static final String DELETION_ORDER = "Discarding Order";
	
	public static final int MANUFACTURING_ORDER_ID = 0;
	public static final int INSERTION_ORDER_ID = 1;
	public static final int DELETION_ORDER_ID = 2;
	
	// Default mask id and slot number
	public static final String DEFAULT_MASK_ID = "-99";
	public static final int DEFAULT_MASK_SLOT_NUMBER = -99;

	/**
	 * Maps each order label to its numeric id and is filled once by the static block below.
	 */
	public static Hashtable orders = new Hashtable();
	static {
		orders.put(MANUFACTURING_ORDER, new Integer(MANUFACTURING_ORDER_ID));
		orders.put(INSERTION_ORDER, new Integer(INSERTION_ORDER_ID));
		orders.put(DELETION_ORDER, new Integer(DELETION_ORDER_ID));
	}

	private long OBId_;
	private int tsIndex_;
	private int paramIndex_;
	private String maskNAID_;
	private String maskId_;
	private int slotNum_;
	private String admFile_;
	/**
	 * Static fields are set before any instance exists, so a new mask starts with status "Z" even
	 * though NO_MASK is declared below.
	 */
	private String status_ = NO_MASK;

	// Mask status values
	public static String NO_MASK = "Z";
	public static String PENDING_MANUFACTURED = "Q";
	public static String MASK_REMANUFACTURE = "R";
	public static String MASK_MANUFACTURED = "M";
	public static String PENDING_INSERTION = "K";
	public static String MASK_INSERTED = "I";
	public static String PENDING_DISCARDED = "G";
	public static String MASK_DISCARDED = "D";

	// Maximum possible numbers of time slots and parameters
	public static final int MAX_TS_PER_OD = 255;
	/**
	 * Both limits equal the 8-bit masks used by the extract methods, so an index above 255 cannot
	 * be recovered from a combined id.
	 */
	public static final int MAX_PARAM_PER_TS = 255;

	/**
	 * Maps display names to status codes, and the code-to-name lookup and the editable lists are
	 * both read from here.
	 */
	private static final AssocList statusValues_ = new AssocList().add("NoMask", NO_MASK).
	add("PendingManufacturing", PENDING_MANUFACTURED).
	add("MaskStored", MASK_MANUFACTURED).
	add("MaskRemanufacture", MASK_REMANUFACTURE).
	add("PendingInsertion", PENDING_INSERTION).
	add("MaskInserted", MASK_INSERTED).
	add("PendingDiscarding", PENDING_DISCARDED).
	add("MaskDiscarded", MASK_DISCARDED);

	/**
	 * Keyed by display name, and "NoMask" is its only entry, so only that status is left out of
	 * the editable lists.
	 */
	private static final Hashtable maskStatusNotEditable_ = new Hashtable();

	static {
		maskStatusNotEditable_.put("NoMask",NO_MASK);
	}



	public static AssocList getStatusValues() {
		return statusValues_;
	}

	/**
	 * Reverse lookup from code to display name, for example "M" gives "MaskStored".
	 */
	public static String getDisplayStatusValue (String status){
		return (String) statusValues_.getKeyFromObjectAsString(status);
	}

	// OB id in the low 40 bits, time slot index from bit 40, parameter index from bit 48
	public static long combineIds(long obId, int tsIndex, int paramIndex) {
		// Combines by addition, so the parts stay separate only while obId is below 2^40 and each
		// index is below 256. For obId 1000, tsIndex 1 and paramIndex 2 the result is 1000 +
		// 1099511627776 + 562949953421312 = 564049465050088.
		return obId + ((long)tsIndex << 40) + ((long)paramIndex << 48);
	}

	private String maskName_;

	public void setMaskName(String maskName_) {
		this.maskName_ = maskName_;
	}

	public String getMaskName() {
		return maskName_;
	}
	
	/**
	 * Returns every display name except the non-editable ones, in the order keys() yields them.
	 */
	public static String[] getEditableMaskDisplayStatuses() {
		
		String[] displayed = (String[]) getStatusValues().keys();
		Vector retDisplay = new Vector();
		
		for (int i=0; i<displayed.length; i++) {
		    if (!maskStatusNotEditable_.containsKey(displayed[i])) {
			retDisplay.addElement(displayed[i]);
		    }
		}
	    
		displayed = new String[retDisplay.size()];
		retDisplay.copyInto(displayed);
	    
		return displayed;
	}
	
	
	/**
	 * Like the display variant, but maps each kept name to its code, so the result is all codes
	 * but "Z". It prints one line per key to standard output.
	 */
	public static String[] getEditableMaskStatuses() {
		
		String[] displayed = (String[]) getStatusValues().keys();
		Vector retStatus = new Vector();
		
		
		for (int i=0; i<displayed.length; i++) {
		    if (!maskStatusNotEditable_.containsKey(displayed[i])) {
			System.out.println("We will inlude");
			retStatus.addElement((String)statusValues_.get(displayed[i]));
		    } else {
			System.out.println("We wiil exclude "+displayed[i]);
		    }
		}
		
		displayed = new String[retStatus.size()];
		retStatus.copyInto(displayed);
		
		return displayed;
	}

	public static long extractOBId(long combinedId) {
		// Keeps the low 40 bits, which gives 1000 back from 564049465050088.
		return combinedId & 0xFFFFFFFFFFL;
	}

	public static int extractTSIndex(long combinedId) {
		// The cast comes before the mask, but both give the same low 8 bits: 564049465050088 >> 40
		// is 513, and 513 & 0xFF is 1.
		return (int)(combinedId >> 40) & 0xFF;
	}

	public static int extractParamIndex(long combinedId) {
		// 564049465050088 >> 48 is 2, which is the parameter index.
		return (int)((combinedId >> 48) & 0xFF);
	}

	public String getStatus() {
		return status_;
	}

	public void setStatus(String status) {
		status_ = status;
	}

	public void setOBId(long newValue) {
		OBId_ = newValue;
	}

	public long getOBId() {
		return OBId_;
	}

	public void setTSIndex(int newValue) {
		tsIndex_ = newValue;
	}

	public int getTSIndex() {
		return tsIndex_;
	}

	public void setParamIndex(int newValue) {
		paramIndex_ = newValue;
	}

	public int getParamIndex() {
		return paramIndex_;
	}

	/**
	 * Fires a property-change event after storing, as do setMaskId, setSlotNum and setADMFile.
	 */
	public void setMaskNAID(String newValue) {
		maskNAID_ = newValue;
		firePropertyChangeEvent();
	}

	public String getMaskNAID() {
		return maskNAID_;
	}

	public void setMaskId(String newValue) {
		maskId_ = newValue;
		firePropertyChangeEvent();
	}

	public String getMaskId() {
		return maskId_;
	}

	public void setSlotNum(int newValue) {
		slotNum_ = newValue;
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
	 * Returns null for every visitor, so visiting a mask does nothing.
	 */
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

	public void postProecess() {
	}
}
