package org.renvivel.ohs.domain.phase2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

/**
 * Persistent state of one mask: status code, barcode, slot number, ADM file content and the OB
 * links that use it; also holds static helpers that resolve INS.ADM, INS.MASK.ID and INS.MASK.NO
 * parameters against a set of masks.
 */
public class Mask implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Status codes are single letters; the display names mapping to them are kept in statusValues,
     * so a new code must be added there as well.
     */
    public static String NO_MASK = "Z";
    public static String PENDING_MANUFACTURED = "Q";
    public static String MASK_REMANUFACTURE = "R";
    public static String MASK_MANUFACTURED = "M";
    public static String PENDING_INSERTION = "K";
    public static String MASK_INSERTED = "I";
    public static String PENDING_DISCARDED = "G";
    public static String MASK_DISCARDED = "D";
    
    /**
     * -99 and "-99" mark a mask with no slot or barcode assigned yet; INS.MASK<n>.NO and
     * INS.MASK<n>.ID return these strings unchanged.
     */
    public static final int DEFAULT_MASK_SLOT_NUMBER = -99;
    public static final String DEFAULT_BARCODE_NUMBER = "-99";
    public static final String DEFAULT_NAME = "No name";
    public static final String DEFAULT_MASK_STATUS = NO_MASK;
    
    // Parameter name needed for extracting values from the ADMs and
    // ADPs in the set of masks associated with an OB.
    private static final String ADP_PARAMETER_NAME_PATTERN = "INS.ADP(\\d+)";
    private static final String ADM_PARAMETER_NAME_PATTERN = "INS.ADM(\\d+)";
    private static final String MASK_NO_PARAMETER_NAME_PATTERN = "INS.MASK(\\d+).NO";
    private static final String MASK_ID_PARAMETER_NAME_PATTERN = "INS.MASK(\\d+).ID"; 
    /**
     * Unlike the other parameter names this one has no index; getMaskNAID matches it exactly
     * against the PAF identifiers.
     */
    private static final String MASK_NAID_PARAMETER = "INS.MASK.NAID";

    /* Display names of the mask statuses mapped to their stored codes
     */
    private static final AssocList<String, String> statusValues
        = new AssocList<String, String>()
        .add("NoMask", NO_MASK)
        .add("PendingManufacturing", PENDING_MANUFACTURED)
        .add("MaskStored", MASK_MANUFACTURED)
        .add("MaskRemanufacture", MASK_REMANUFACTURE)
        .add("PendingInsertion", PENDING_INSERTION)
        .add("MaskInserted", MASK_INSERTED)
        .add("PendingDiscarding", PENDING_DISCARDED)
        .add("MaskDiscarded", MASK_DISCARDED);
    
    /* Set of mask statuses that cannot be selected by the Phase 2 user,
     * e.g. NoMask
     */
    private static final Hashtable<String, String> maskStatusNotEditable_ 
        = new Hashtable<String, String>();
    
    /* Set of masks that are deemed not to have been manufactured i.e.
     * NoMask, MaskRemanufacture, MaskDiscarded
     */
    public static String[] maskStatusNotManufactured;
    
    static{
        // Keyed by display name, because the editable-status methods test the display names
        // returned by statusValues.keys().
        maskStatusNotEditable_.put("NoMask", NO_MASK);
        // Used by isNotManufacturedStatus; the order has no effect because the match is by
        // equality.
        maskStatusNotManufactured = 
            new String[]{DEFAULT_MASK_STATUS,MASK_REMANUFACTURE,MASK_DISCARDED};
    }
    
    public static AssocList<String, String> getStatusValues(){
        return statusValues;
    }
    
    public static String getDisplayStatusValue(String value){
        // Reverse lookup from stored code to display name, e.g. "M" gives "MaskStored".
        return statusValues.getKey(value);
    }

    private Integer id = null;
    private String maskStatus = Mask.DEFAULT_MASK_STATUS;
    private String maskNaid;
    private String barCode = Mask.DEFAULT_BARCODE_NUMBER;
    private Integer maskSlotNum = Mask.DEFAULT_MASK_SLOT_NUMBER;
    private Integer execCount = 0;
    private String admFile;
    private String maskName;
    private Set<ObsblkMask> obsblkMasks = new HashSet<ObsblkMask>(0);

    public Mask() {
    }

    public Mask(Integer id, String maskStatus, String maskNaid, 
            String barCode, Integer maskSlotNum, Integer execCount) {
        this.id = id;
        this.maskStatus = maskStatus;
        this.maskNaid = maskNaid;
        this.barCode = barCode;
        this.maskSlotNum = maskSlotNum;
        this.execCount = execCount;
    }

    public Mask(Integer id, String maskStatus, String maskNaid,
            String barCode, Integer maskSlotNum, Integer execCount, String admFile,
            String maskName, Set<ObsblkMask> obsblkMaskses) {
        this.id = id;
        this.maskStatus = maskStatus;
        this.maskNaid = maskNaid;
        this.barCode = barCode;
        this.maskSlotNum = maskSlotNum;
        this.execCount = execCount;
        this.admFile = admFile;
        this.maskName = maskName;
        this.obsblkMasks = obsblkMaskses;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }   
    
    public String getMaskStatus() {
        return maskStatus;
    }

    public void setMaskStatus(String maskStatus) {
        this.maskStatus = maskStatus;
    }

    public String getMaskNaid() {
        return maskNaid;
    }

    public void setMaskNaid(String maskNaid) {
        this.maskNaid = maskNaid;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Integer getMaskSlotNum() {
        return maskSlotNum;
    }

    public void setMaskSlotNum(Integer maskSlotNum) {
        this.maskSlotNum = maskSlotNum;
    }

    public Integer getExecCount() {
        return execCount;
    }

    public void setExecCount(Integer execCount) {
        this.execCount = execCount;
    }

    public String getAdmFile() {
        return admFile;
    }

    public void setAdmFile(String admFile) {
        this.admFile = admFile;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public Set<ObsblkMask> getObsblkMasks() {
        return obsblkMasks;
    }

    public void setObsblkMasks(Set<ObsblkMask> obsblkMaskses) {
        this.obsblkMasks = obsblkMaskses;
    }   
    
    
    /**
     * Method to extract values for a parameter name from the ADM/ADP files
     * that define the masks used in an OB
     * @param masks set of masks associated with an OB
     * @param parameterName name of the parameter that will have a value in
     * the ADM or ADP file
     * @return value of the parameter name
     */
    public static String extractValueFromMask(Map<Integer, Mask> masks, String parameterName, String defaultAdm, String vimosDateTime){

        String value = null;
        // Check to see if there are any masks
        if (masks == null || masks.size() == 0){
            return null;
        }

        Integer index = Mask.getADMIndex(parameterName);
        if (index != null){
            // Falls back to defaultAdm when this mask has no ADM file content.
            if (masks.get(index) == null) return value;
            return Mask.getADMParameterValue(index, masks.get(index).getAdmFile(), defaultAdm, vimosDateTime);
        }
            
        index = Mask.getMaskIdIndex(parameterName);
        if (index != null){
            if (masks.get(index) == null) return value;
            return masks.get(index).getBarCode();
        }
        
        index = Mask.getMaskNoIndex(parameterName);
        if (index != null){
            // String.valueOf on a null slot number gives "null" instead of throwing.
            if (masks.get(index) == null) return value;
            return String.valueOf(masks.get(index).getMaskSlotNum());
        }
        
        return value;
    }
    
    /**
     * True when the name matches any of the three shapes that extractValueFromMask resolves; ADP
     * names are not counted.
     */
    public static boolean isMaskParameter(String parameterName){
        if (getADMIndex(parameterName) == null
            && getMaskIdIndex(parameterName) == null
            && getMaskNoIndex(parameterName) == null){
            return false;
        }
        return true;
    }

    /**
     * Get the ADM file content for a parameter name that looks like INS.ADM<n>,
     * with its PAF.NAME set from the date/time and the index
     * @param index the 'n' of the parameter name
     * @param value content of the ADM file
     * @param defaultAdm value used when no ADM file content is given
     * @param vimosDateTime date/time used to build the PAF.NAME
     * @return the ADM file content, or null if there is none, it is
     * 'NODEFAULT' or it cannot be read
     */
    public static String getADMParameterValue(Integer index, String value, String defaultAdm, String vimosDateTime) {
        String adm = null;
        if (value == null){
            value = defaultAdm;
        }

        // "NODEFAULT" means no ADM is produced even if defaultAdm was substituted.
        if (value != null && !"NODEFAULT".equals(value)){
            PafFile pafFile;
            try {
                pafFile = new PafFile(new StringReader(value));
                // With vimosDateTime "T" and index 2 the name becomes "T-101-2.adm".
                pafFile.setKeywordValue("PAF.NAME",vimosDateTime + "-101-" + index + ".adm");
                adm = pafFile.toFileString();
            } catch (IOException e) {
                // A PAF that cannot be parsed or written gives null, the same result as having no
                // ADM at all.
                adm = null;
            }
        }
        return adm;
    }
    
    
    /**
     * Returns null on any parse failure, including a null data string, so callers must check the
     * result.
     */
    public static PafFile getPafFile(String data) {
        
        PafFile paf=null;
        try{
            StringReader rdr = new StringReader(data);
            paf = new PafFile(rdr);
        }
        catch(Exception e){
            paf = null;
        }
        return paf;
    }
    
    /**
     * Returns the INS.MASK.NAID value if the PAF has one, otherwise the PAF's own identifier. paf
     * must not be null.
     */
    public static String getMaskNAID(PafFile paf) {
        
        PafData [] pafData = paf.getIdentifierList();         
        for(int i=0;i<pafData.length;i++){
            if(pafData[i].getIdentifier().equals(MASK_NAID_PARAMETER)) return pafData[i].getValue();            
        }
        return paf.getPafIdentifier();
    }
    
    /**
     * Get the 'n' from an parameter name that looks like <reg expr of name>n, e.g. INS.MASK1.NO
     * @param regex defining the pattern for the number extractor e.g. "INS.MASK(\d+).NO
     * @param paramName Name of the parameter
     * @return the number parsed from the parameter name or null if no group index value was
     * extracted
     */
    private static Integer getIndex(String regex, String paramName) {
        Integer index = null;
        // The pattern is compiled again on every call. Its dots are unescaped, so they match any
        // character.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(paramName);
        // matches() requires the whole name to fit the pattern, so "INS.MASK1.NO.X" is rejected.
        if (m.matches() && m.groupCount() > 0){
            // A digit run too long for an int throws NumberFormatException.
            index = Integer.valueOf(m.group(1));
        }
        return index;
    }

    /**
     * Method to get the index for the 'number on the mask' slot parameter
     * @param paramName Name of the parameter
     * @return the number parsed from the parameter name or null if no group index value was
     * extracted
     */
    public static Integer getMaskNoIndex(String paramName) {
        return getIndex(MASK_NO_PARAMETER_NAME_PATTERN, paramName);
    }

    /**
     * Get the 'n' from an parameter name that looks like INS.MASK(<n>).ID
     * @param paramName Name of the parameter
     * @return the number parsed from the parameter name or null if no group index value was
     * extracted
     */
    public static Integer getMaskIdIndex(String paramName) {
        return getIndex(MASK_ID_PARAMETER_NAME_PATTERN, paramName);
    }

    /**
     * Get the 'n' from an parameter name that looks like INS.ADM(<n>),
     * @param paramName Name of the parameter
     * @return the number parsed from the parameter name or null if no group index value was
     * extracted
     */
    public static Integer getADMIndex(String paramName) {
        return getIndex(ADM_PARAMETER_NAME_PATTERN, paramName);
    }    

    /**
     * Get the 'n' from an parameter name that looks like INS.ADP(<n>),
     * @param paramName Name of the parameter
     * @return the number parsed from the parameter name or null if no group index value was
     * extracted
     */
    public static Integer getADPIndex(String paramName) {
        return getIndex(ADP_PARAMETER_NAME_PATTERN, paramName);
    }    
    
    /**
     * Method to retrieve the displayed status values that are allowed to be set-able 
     * by the Phase 2 user. 
     * @return List of displayed status values the user can select
     */
    public static String[] getEditableMaskDisplayStatuses(){
        // Display names keep their statusValues order, minus those in maskStatusNotEditable_;
        // currently this excludes only "NoMask".
        String[] displayed = getStatusValues().keys();
        Vector<String> retDisplay = new Vector<String>();
        for(int i=0;i<displayed.length;i++){
            if(!maskStatusNotEditable_.containsKey(displayed[i]))
                retDisplay.addElement(displayed[i]);
        }
        displayed = new String[retDisplay.size()];
        retDisplay.copyInto(displayed);
        return displayed;
    }
    
    /**
     * Method to retrieve the status values that are allowed to be set-able 
     * by the Phase 2 user. 
     * @return List of status values the user can select
     */
    public static String[] getEditableMaskStatuses(){
        // Same filter as getEditableMaskDisplayStatuses but returns the codes, so both arrays line
        // up by position.
        String[] displayed = getStatusValues().keys();
        Vector<String> retStatus = new Vector<String>();
        for(int i=0;i<displayed.length;i++){
            if(!maskStatusNotEditable_.containsKey(displayed[i]))
                retStatus.addElement(statusValues.get(displayed[i]));
        }
        displayed = new String[retStatus.size()];
        retStatus.copyInto(displayed);
        return displayed;
    }
    
    /**
     * Test to see if a status implies that the mask has not been
     * manufactured
     * @param status test value
     * @return true if the status implies not manufactured, false otherwise
     */
    public static boolean isNotManufacturedStatus(String status){
        // A null status never matches and gives false.
        boolean result = false;
        for(String currStatus:maskStatusNotManufactured){
            if (currStatus.equals(status)){
                result=true;
                break;
            }
        }
        return result;
    }
}
