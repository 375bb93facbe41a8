package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 * 
 *  Handling of spectroscopic multi slit masks. This class deals with all the masks handling
 *  This class represents all the lists of masks off all the mask instrument 
 *  have a long list of masks that are handled in the same way.<BR>
 * 
 */


public class MaskInstrument extends Instrument {

	/**
	 * Class standard debug logger
	 */
	 private static Category stdlog_ =
         Category.getInstance(MaskInstrument.class);

	/**
	 *  Dummy Mask keywords. <BR>
	  * @undocumented
	 */
	  private String dummyAdpData_;   // the  DUMMY   ADP saves all the dummy mask entries


	  private int cabinetSize_;

	  private int cabinetCount_;

	/**
	 * Temperature coefficent for focus compensation
	  * @undocumented
	 */
	private double TEMP_COEFF ;

	
	
	/**
	 *  has Masks ? <BR>
	 * @return true iff there is a cabinet
	 */
	public boolean hasMasks() {
		// -1 marks an unset value; with the defaults of 15 and 4 this holds unless a setter stores
		// -1.
		if ( (cabinetCount_ != -1 ) && ( cabinetSize_ != -1 ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *  Gets the Dummy mask for this Instrument. Every mask instrument has a dummy mask whose default values are this 
	 *  <BR>
	  * @undocumented
	 */
	public String getDummyAdm() {
		return dummyAdpData_;
	}
	
	/**
	* Gets the Dummy Naid. <P>
	* It is the Paf identifier of the dummy mask data.
	*@undocumented
	*/
	public  String getDummyNaid()
   {
  
	   PafFile paf = null;

		try{
		  // The dummy text is parsed again on every call to read its PAF identifier.
		  paf = new PafFile(new StringReader(dummyAdpData_)) ;
		}catch(IOException e){
		}catch(Throwable e){
	    }

	   return paf.getPafIdentifier();
    }	
	
	
	/**
	 *  Sets the cabinet size. <BR>
	 *
	 * @param  in   The new cabinet size
	 *
	 */
	public void setCabinetSize(int in) {
		cabinetSize_ = in;
	}

	/**
	 *  Sets the cabinet count. <BR>
	 *
	 * @param  in  The new cabinet count
	 */
	public void setCabinetCount(int in) {
		cabinetCount_ = in;
	}

	/**
	 *  UI get the cabinet count
	 *
	 * @return    The cabinet count value
	 */
	public int getCabinetCount() {
		return cabinetCount_;
	}

	/**
	 *  UI.  Gets the cabinet size
	 *
	 * @return    The cabinet size value
	 */
	public int getCabinetSize() {
		return cabinetSize_;
	}

	/**
	 *  UI. Gets the TEMPERATURE COEFF.
	 *
	 * @return    The TEMP COEFF  value
	 */
	public double getTempCoeff() {
		return TEMP_COEFF;
	}
	
	/**
	 *  UI. Gets maximum number of masks
	 *
	 * @return    The maximum number of masks
	 */
	public int getMaxMaskCount() {
		// With the defaults, 4 cabinets of 15 give 60 masks. The product is not checked for
		// overflow.
		return  cabinetCount_*cabinetSize_;
	}
	
	/**
	 *  Gets Mask related Data from the forms file. <BR>
	 *
	  * @undocumented
	 */
	
	protected void initMaskData(){
		stdlog_.debug("Sifetting identifier List for VIMOS");
		// Recognised identifiers override the defaults; others are ignored. A non-numeric
		// CABINET.COUNT, CABINET.SIZE or TEMP.COEFF throws NumberFormatException out of the
		// constructor.
		PafData param[]=pafFile_.getIdentifierList();
		for(int i=0;i<param.length;i++){
			String identifier=param[i].getIdentifier();
			String value =param[i].getValue();
			if(identifier.equals("CABINET.COUNT")) setCabinetCount((new Integer(value)).intValue());
			if(identifier.equals("CABINET.SIZE"))  setCabinetSize(new Integer(param[i].getValue()).intValue());
			if(identifier.equals("DUMMY.ADM")) dummyAdpData_ = new String(param[i].getValue());
			if(identifier.equals("TEMP.COEFF")) TEMP_COEFF = new Double(param[i].getValue()).doubleValue();			
		}
	}
	/**
	 *  Constructor. Constructs the minimum instance of an instrument from the INS_ROOT MasterPAF
	 * 
	 * @param insName_ the name of the instrument
	 * @param uid_  the name of the user ID
	 * @exception IOException If reading or writing fails
 	 */
	public MaskInstrument( String insName_, String uid_)  throws IOException , IllegalArgumentException {
		super(insName_,uid_);
		// Defaults must be set before initMaskData so that values from the file win.
		initDefaults();
		initMaskData();
	}
	
	private final void initDefaults(){
		// A DUMMY.ADM entry in the file replaces this whole text.
		dummyAdpData_ =  "PAF.HDR.START\n"+
        "PAF.TYPE \"paramfile\" ;\n"+ 
		"PAF.ID \"3277996668361\" ;\n"+
		"PAF.NAME \"ThisIsADummyAdm.adm\" ;\n"+
		"PAF.DESC \"ADM:\" ;\n"+
		"PAF.CRTE.NAME \"gbr2adm.awk\" ;\n"+
		"PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n"+
		"PAF.LCHG.NAME \" ;\" ;\n"+
		"PAF.LCHG.DAYTIM \" ;\" ;\n"+
		"PAF.CHCK.NAME \" ;\" ;\n"+
		"PAF.CHCK.DAYTIM\" ;\" ;\n"+
		"PAF.CHCK.CHECKSUM \"00000\" ;\n"+
		"PAF.HDR.END\n"+
		"TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n";
		cabinetSize_ =  15;    // 15 slits
		cabinetCount_ = 4;      // 4 magazins
		TEMP_COEFF = 0.00002; // the fous shift per degree C

		
	}
	
	
	
	}
