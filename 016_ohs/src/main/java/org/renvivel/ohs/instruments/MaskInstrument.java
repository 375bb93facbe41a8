package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

/**************************************************
 * Define instrument having Slitmasks, and the parameters
 *  required for it.
*
 */

public class MaskInstrument extends Instrument
{
	//  A String object containing a dummy ADP (Alignment Device Parameter)
	//  data used for Alignment requests
    private String dummyAdpData_ =
        "PAF.HDR.START\n" + "PAF.TYPE \"paramfile\" ;\n" +
        "PAF.ID \"3277996668361\" ;\n" +
        "PAF.NAME \"ThisIsADummyAdm.adm\" ;\n" + "PAF.DESC \"ADM:\" ;\n" +
        "PAF.CRTE.NAME \"gbr2adm.awk\" ;\n" +
        "PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n" +
        "PAF.LCHG.NAME \" ;\" ;\n" + "PAF.LCHG.DAYTIM \" ;\" ;\n" +
        "PAF.CHCK.NAME \" ;\" ;\n" + "PAF.CHCK.DAYTIM\" ;\" ;\n" +
        "PAF.CHCK.CHECKSUM \"00000\" ;\n" + "PAF.HDR.END\n" +
        "TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n";



    private static Logger stdlog_ = Logger.getLogger(MaskInstrument.class);


  /**
   * Number of masks per cabinet
   * */
  private int cabinetSize_=10;

  /**
   * Number of cabinets
   * */
  private int cabinetCount_=4;

  /**
   * Cabinet temperature coefficient in m/K
   * */
  private double TEMP_COEFF=0.00002;

        /**
   * @param tsfDirectory
   * @param instrumentFile
   *
   *@throws IOException
   *
   */
  public MaskInstrument(String tsfDirectory,String instrumentFile)
    throws IOException, IllegalArgumentException
  {
    super(tsfDirectory,instrumentFile);

    initMaskData();
  }



      /**
   * Whether this instrument has slitmasks
   * @return boolean true if instrument masks
   *
   */
  public boolean hasMasks()
  {
    // Masks are reported when neither cabinet count nor cabinet size is -1. The defaults are 4 and
    // 10.
    if(cabinetCount_!=-1 && cabinetSize_!=-1)
    {
      return true;
    }
    else {
      return false;
    }
    }
    /**
     * Returns the dummy ADM data used for alignment requests.
     *
     */
    public String getDummyAdm() {
        return dummyAdpData_;
    }

    /**
         * Form a dummy NAID using the dummy ADM Data loaded for VIMOS
         */
        public String getDummyNaid()
        {
            PafFile f = null;

            try {
                f = new org.renvivel.ohs.core.utilities.PafFile(new StringReader (dummyAdpData_ ));
            }
            catch (IOException e) {
                stdlog_.error(e);
            }
            // If parsing the dummy data throws, f stays null and this call throws
            // NullPointerException.
            return f.getPafIdentifier();
        }

    /**
         * Set the size of the cabinet for storing the masks
         */
        public void setCabinetSize(int cabinetSize)
        {
            cabinetSize_ = cabinetSize;
        }
        /**
         * Set the number of cabinets present in the instrument
         */
        public void setCabinetCount(int cabinetCount)
        {
            cabinetCount_ = cabinetCount;
        }
        /**
         * get number of cabinets in the Instrument
         * */
        public int getCabinetCount()
        {
          return cabinetCount_;
        }
        /**
         * get size of each cabinet in the instrument
         * */
        public int getCabinetSize()
        {
          return cabinetSize_;
        }
        /**
         * Get Cabinet Temperature Coefficient
         * in unit m/K
         * */
        public double getTempCoeff()
        {
          return TEMP_COEFF;
        }
        /**
         * get number of allowable slitmasks in the instument
         * */
        public int getMaxMaskCount()
        {
          // With the default 4 cabinets of 10 masks each, this gives 40. There is no overflow
          // check.
          return cabinetCount_ * cabinetSize_;
        }

         /**
          * Only needs pafFile_ from the super constructor, so it must run after super().
          */
         protected void initMaskData()
    {
       stdlog_.debug("Sifetting identifier List for VIMOS");
      PafData[] identifierList =
          pafFile_.getIdentifierList();
      for (int i = 0; i < identifierList.length; i++)
      {
        String id = identifierList[i].getIdentifier();
        String value = identifierList[i].getValue();

        if (id.equals("CABINET.COUNT")) {
          // A value that is not an integer throws NumberFormatException out of the constructor.
          setCabinetCount((new Integer(value)).intValue());
        }
        if (id.equals("CABINET.SIZE")) {
          setCabinetSize( (new Integer(identifierList[i].getValue())).
                                intValue());
        }
         //  initialize the string object containing the dummy ADM data
         if (id.equals("DUMMY.ADM")) {
            dummyAdpData_ = new String(identifierList[i].getValue());
                    }

         if (id.equals("TEMP.COEFF")) {
           // A value that is not a number throws NumberFormatException here.
           TEMP_COEFF = new Double(identifierList[i].getValue()).doubleValue();
         }

      }
    }


}
