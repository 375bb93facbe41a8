package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 * MaskInstrument is a subclass of Instrument that handles
 * a set of masks stored in cabinets.
 */

public class MaskInstrument extends Instrument {

    /**
     * Built-in PAF text used when the instrument file gives no DUMMY.ADM entry;
     * setValuesFromIdentifierList replaces it when that entry is present.
     */
    private String dummyAdpData_ = "PAF.HDR.START\nPAF.TYPE \"paramfile\" ;\nPAF.ID \"3277996668361\" ;\nPAF.NAME \"ThisIsADummyAdm.adm\" ;\nPAF.DESC \"ADM:\" ;\nPAF.CRTE.NAME \"gbr2adm.awk\" ;\nPAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\nPAF.LCHG.NAME \" ;\" ;\nPAF.LCHG.DAYTIM \" ;\" ;\nPAF.CHCK.NAME \" ;\" ;\nPAF.CHCK.DAYTIM\" ;\" ;\nPAF.CHCK.CHECKSUM \"00000\" ;\nPAF.HDR.END\nTPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n";
    
    private static Category stdlog_ =  Category.getInstance(MaskInstrument.class);

    /**
     * Defaults of 15 slots and 2 cabinets make hasMasks true until a setter or the instrument file
     * sets either value to -1.
     */
    private int cabinetSize_ = 15;
    private int cabinetCount_ = 2;

    /**
     * Constructor, constructs MaskInstrument data structure from a file. 
     *
     * @param resourceName is the name of the PAF file describing the instrument.
     * @param fileBuffer is the content of the PAF file.
     */
 
    public MaskInstrument( String resourceName, String fileBuffer ) 
    throws IOException, IllegalArgumentException
    {
        super( resourceName, fileBuffer );
    }

    /**
    * Determines if the instrument uses the mask handling system.
    *
    * @return true if the instrument has cabinet size and count defined, false otherwise.
    */

    public boolean hasMasks()
    {
        // -1 in either field marks the mask handling system as absent; any other value, including
        // zero, counts as present.
        if ( cabinetCount_ != -1 && cabinetSize_ != -1 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
    * returns the String containing th dummy adm to be used with requests for
    * templates for this instrument.
    *
    * @return the string containing the dummy adm.
    */

    public String getDummyAdm()
    {
        return dummyAdpData_;    
    }
 
   /**
    * returns the NAID of the dummy adm to be used with requests for
    * templates for this instrument.
    *
    * @return the NAID of the dummy adm.
    */

    public String getDummyNaid()
    {
        PafFile dummyAdm = null;
        try 
        {
            // The PAF identifier is parsed again from the dummy text on every call, so a DUMMY.ADM
            // value from the instrument file changes the returned NAID.
            dummyAdm = new PafFile( new StringReader( dummyAdpData_) );
        }
        catch( IOException ione) 
        {
            // When parsing fails, dummyAdm is still null here, so this call throws
            // NullPointerException instead of returning a value.
            return dummyAdm.getPafIdentifier();
        }
        catch( Throwable t) 
        {
            return dummyAdm.getPafIdentifier();
        }
        return dummyAdm.getPafIdentifier();
    }

    /**
    * sets the cabinet size for the instrument
    *
    * @param cabinetSize the number of the adp slots in one row. 
    */

    public void setCabinetSize( int cabinetSize )
    {
        cabinetSize_ = cabinetSize;
    }

    /**
    * sets the number of cabinets in the instrument
    *
    * @param cabinetCount the number of cabinets in the instrument
    */

    public void setCabinetCount( int cabinetCount )
    {
        cabinetCount_ = cabinetCount;
    }

    public int getCabinetCount()
    {
        return cabinetCount_;
    }

    public int getCabinetSize()
    {
        return cabinetSize_;
    }

    public int getMaxMaskCount()
    {
        // Product of count and size, 30 with the defaults; with either field at -1 the result is
        // negative or -1 times the other field.
        return cabinetCount_*cabinetSize_;
    }

    /*
    * Sets the instance variables according to the items in the PafFile.
    */
    protected void setValuesFromIdentifierList()
    {
        // The superclass reads its own identifiers first; the loop below only adds the mask
        // entries.
        super.setValuesFromIdentifierList();
        stdlog_.debug("Setting identifier List for VIMOS");
    
        // Setting the values from the identifier list
        PafData[] idList = pafFile_.getIdentifierList();
        for( int index = 0; index < idList.length; ++index) 
        {
            String idName = idList[index].getIdentifier();
            String idValue = idList[index].getValue();
            if( idName.equals("CABINET.COUNT") )
            {
                // A CABINET.COUNT value that is not an integer throws NumberFormatException and
                // ends the loop, so later identifiers are not read.
                setCabinetCount( new Integer( idList[index].getValue()).intValue());
            }
            if( idName.equals( "CABINET.SIZE") )
            {
                setCabinetSize( new Integer( idList[index].getValue()).intValue());
            }
            if( idName.equals("DUMMY.ADM" ) ) 
            {
                // A later DUMMY.ADM entry overwrites an earlier one; the last occurrence wins.
                dummyAdpData_ = new String( idList[index].getValue() ); 
            }
        } // end of for loop over identifiers
    }

}
