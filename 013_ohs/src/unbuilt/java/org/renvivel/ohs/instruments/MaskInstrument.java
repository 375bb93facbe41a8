package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

/**
 * Represents an extension to the Instrument class. Class prvides the data
 * that describe the setup of the multi-object spectrograph masks.
 * <p>
 * This class also handles the generation of dummy ADM files as well as 
 * keeping track of information relating to slit masks.
 * <p>
 * The data read from the tsf file is currently:\\
 * 
 *	CABINET.SIZE    Number of masks per cabinet\\
 *
 *  	CABINET.COUNT   Number of cabinets\\
 *  
 *  	DUMMY.ADM       Dummy ADM data\\
 *  
 *  	TEMP.COEFF      Temperature correction coefficient\\
 *  
 */

public class MaskInstrument extends Instrument  {
  
    // Dummy adp data
    private String dummyAdpData_ = "PAF.HDR.START\n" + 
        "PAF.TYPE \"paramfile\" ;\n" +
        "PAF.ID \"3277996668361\" ;\n" +
        "PAF.NAME \"ThisIsADummyAdm.adm\" ;\n" +
        "PAF.DESC \"ADM:\" ;\n" +
        "PAF.CRTE.NAME \"gbr2adm.awk\" ;\n" +
        "PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n" +
        "PAF.LCHG.NAME \" ;\" ;\n" +
        "PAF.LCHG.DAYTIM \" ;\" ;\n" +
        "PAF.CHCK.NAME \" ;\" ;\n" +
        "PAF.CHCK.DAYTIM\" ;\" ;\n" +
        "PAF.CHCK.CHECKSUM \"00000\" ;\n" +
        "PAF.HDR.END\n" +
        "TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n" ;
            
    // Logger object for class
    private static Logger stdlog_ = Logger.getLogger(MaskInstrument.class) ;

    // The number of masks per cabinet
    private int cabinetSize_ = 15;

    // The number of cabinets
    private int cabinetCount_ = 4;

    // The temperature correction coefficient
    private double TEMP_COEFF = 0.00002d ;
    
    /**
     * Constructor.  The constructor takes the path to a tsf directory
     * and a instrument file which allows the location to be established.
     *
     * @param tsfDirectory   The tsf directory,
     * @param instrumentFile The template signature file for this object.
     * <p>
     * @exception IllegalArgumentException  If any arguments are not valid.
     * @exception IOException If there are problems when accessing the files. 
     */ 

    public MaskInstrument( String tsfDirectory, String instrumentFile ) 
        throws IOException, IllegalArgumentException {

        // Create the base instrument object
        super( tsfDirectory, instrumentFile ) ;
       
        // Initialises the data
        initMaskData() ;
        
        return ;
    }

    /**
     * Indicates whether the instrument has one or more masks.
     * @return Method returns false if all masks have been replaced
     * by targets.
     */

    public boolean hasMasks() {
        // A value of -1 in either count or size marks an instrument whose masks were all replaced
        // by targets. Only that exact value is tested.
        if( cabinetCount_ == -1 || cabinetSize_ == -1 )
            return false ;
        return true ;
    }

    /**
     * Gets a dummy adm data.
     *
     * @return String containing an ADP file.
     */

    public String getDummyAdm() {
        // Returns the built-in PAF text unless the tsf file supplied DUMMY.ADM.
        return dummyAdpData_ ;
    }

    /**
     * Gets the identifier of the dummy ADM for this instrument.
     *
     * @return The PAF identifier of the dummy ADM.
     */

    public String getDummyNaid() {
        PafFile f = null ;
        try{
            // Parses whichever dummy text is current, so the identifier follows a DUMMY.ADM
            // override. With the built-in text it is the PAF.ID entry.
            f = new PafFile(new StringReader(dummyAdpData_)) ;       
        }
        catch( IOException e ) {
            stdlog_.error(e) ;
        }

        return( f.getPafIdentifier() ) ;
    }

    /**
     * Sets the cabinet size of the multi-object spectrograph (vimos)
     * instrument.
     *
     * @param cabinetSize Mask cabinet size.
     */

    public void setCabinetSize( int cabinetSize ) { 
        cabinetSize_ = cabinetSize ; 
    }

 
    /**
     * Sets the cabinet count of the multi-object spectrograph (vimos)
     * instrument.
     *
     * @param cabinetCount Mask cabinet count.
     */

    public void setCabinetCount( int cabinetCount ) { 
        cabinetCount_ = cabinetCount ; 
    }

 
    /**
     * Gets the cabinet count of the multi-object spectrograph (vimos)
     * instrument.
     *
     * @return Mask cabinet count.
     */

    public int getCabinetCount() { 
        return( cabinetCount_ ) ; 
    }

    /**
     * Gets the cabinet size of the multi-object spectrograph (vimos)
     * instrument.
     *
     * @return Mask cabinet size.
     */

    public int getCabinetSize() { 
        return( cabinetSize_ ) ; 
    }

 
    /**
     * Gets the temperature correction coefficient for multi-object
     * spectrograph instruments.
     *
     * @return Temperature correction coefficient.
     */

    public double getTempCoeff() { 
        return( TEMP_COEFF ) ; 
    }

   
    /**
     * Returns the maximum number of masks.
     *
     * @return The number of masks. 
     */

    public int getMaxMaskCount() {
        // With the defaults this is 4 * 15 = 60. When either field is -1 the product is not a mask
        // count (e.g. -1 * 15 = -15); hasMasks() is the test for that case.
        return( cabinetCount_*cabinetSize_ ) ;
    }

    /**
     * This protected method is used to initialise the mask data 
     * instance variables.
     */

    protected void initMaskData() {
        PafData [] identifierList;

        stdlog_.debug("Sifetting identifier List for VIMOS") ;
        // pafFile_ is the inherited tsf data and exists only once the Instrument constructor has
        // run. That is why the constructor calls this method after super().
        identifierList = pafFile_.getIdentifierList() ;
        
        // Keys that are absent keep the field defaults (15, 4, 0.00002). A key listed twice ends
        // with its last value.
        for( int i = 0; i < identifierList.length; i++ ) {
            String id =  identifierList[i].getIdentifier();
            String value = identifierList[i].getValue();
            
            if( id.equals( "CABINET.COUNT" )) {
                // A non-integer value throws NumberFormatException, which escapes the constructor
                // as an unchecked exception.
                setCabinetCount( new Integer(value).intValue() ) ;	
            }
            
            if( id.equals( "CABINET.SIZE" )) {
                setCabinetSize( new Integer(identifierList[i].getValue()).intValue() ) ;
            }    
            
            if( id.equals( "DUMMY.ADM" )) {
                // Replaces the whole built-in PAF text, so getDummyNaid() then reads the
                // identifier from this data.
                dummyAdpData_ = new String( identifierList[i].getValue()) ;
            }    
            
            if( id.equals( "TEMP.COEFF" )) {
                // This is a per-instance field despite its constant-style name, and this line
                // overwrites its default.
                TEMP_COEFF= new Double(identifierList[i].getValue()).doubleValue()  ;
            }  
        }
    }  

}
