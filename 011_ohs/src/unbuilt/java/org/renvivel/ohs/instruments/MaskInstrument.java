/*
 * Adds cabinet-based mask capacity and a PAF-format dummy ADM text to the parent instrument
 * description. Cabinet count and size start at 2 and 15, and the dummy text starts at a built-in
 * value. setValuesFromIdentifierList runs the parent's version of the hook and then lets
 * CABINET.COUNT, CABINET.SIZE and DUMMY.ADM entries from the identifier list replace those values.
 * hasMasks and getMaxMaskCount work from the two cabinet fields, and getDummyNaid parses the
 * current dummy text to read its PAF identifier.
 */
package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

public class MaskInstrument extends Instrument {
  
  private String dummyAdpData_ = "PAF.HDR.START\nPAF.TYPE \"paramfile\" ;\nPAF.ID "+
	"\"3277996668361\" ;\nPAF.NAME \"ThisIsADummyAdm.adm\" ;\nPAF.DESC \"ADM:\" ;\n" +
	"PAF.CRTE.NAME \"gbr2adm.awk\" ;\nPAF.CRTE.DAYTIM " +
	"\"2001-08-01T14:19:21.000\" ;\nPAF.LCHG.NAME \" ;\" ;\nPAF.LCHG.DAYTIM " +
	"\" ;\" ;\nPAF.CHCK.NAME \" ;\" ;\nPAF.CHCK.DAYTIM\" ;\" ;\n"+
	"PAF.CHCK.CHECKSUM \"00000\" ;\nPAF.HDR.END\nTPL.FILE.DIRNAME "+
	"\"$INS_ROOT/$INS_USER/ADF\" ;\n";
  
  private int cabinetSize_ = 15;
  private int cabinetCount_ = 2;
  
  static Class maskInstrumentClass;

  private static Category stdlog_ = Category.getInstance(maskInstrumentClass ==
      null ?
     (maskInstrumentClass = classForName("org.renvivel.ohs.instruments.MaskInstrument")) :
     maskInstrumentClass);

  /**
   * Creates a MaskInstrument object.
   * @param basePath portion of file name without extension.
   * @param insFileName file name representing instrument info.
   */
  public MaskInstrument(String basePath,String insFileName) throws IOException,IllegalArgumentException {
    super(basePath, insFileName);
  }

  /**
   * A value of -1 in either cabinet field means the instrument has no masks; any other value,
   * including 0, counts as having them.
   */
  public boolean hasMasks() {
    if ((cabinetCount_ == -1) || (cabinetSize_ == -1))
      return false;
    return true;
  }
  
  public String getDummyAdm() {
    return dummyAdpData_;
  }
  
  /**
   * Parses whatever dummy text is current, so a DUMMY.ADM value read from the instrument file
   * changes the identifier returned here.
   */
  public String getDummyNaid() {
    PafFile tempFile=null;
    try {
      tempFile = new PafFile(new StringReader(dummyAdpData_));
    } catch (IOException e) {
    } finally
    {
      return tempFile.getPafIdentifier();
    }
  }
  
  public void setCabinetSize(int csize) {
    cabinetSize_ = csize;
  }
  
  public void setCabinetCount(int ccount) {
    cabinetCount_ = ccount;
  }
  
  public int getCabinetCount() {
    return cabinetCount_;
  }
  
  public int getCabinetSize() {
    return cabinetSize_;
  }
  
  /**
   * Calculated the maximim number of masks possible for this instrument
   * based on the number of cabinets and their size.
   * @return the maximum number of masks
   */
  public int getMaxMaskCount() {
    // With the defaults this is 2 * 15 = 30. If either field is -1 the result is negative, for
    // example 2 * -1 = -2, and hasMasks reports that case as false.
    return (cabinetCount_ * cabinetSize_);
  }
      
 
  protected void setValuesFromIdentifierList() {
    // The parent sets its values first, and the fields below are then set from the same identifier
    // list.
    super.setValuesFromIdentifierList();
    stdlog_.debug("Setting identifier List for VIMOS");
    
    PafData [] identifierList = pafFile_.getIdentifierList();
    String identifier;
    
    for (int i=0; i < identifierList.length;i++) {
      identifier = identifierList[i].getIdentifier();
      String value = identifierList[i].getValue();
      
      // Values are parsed with new Integer, so a non-numeric CABINET.COUNT or CABINET.SIZE throws
      // NumberFormatException out of this method; if an identifier appears twice, the last value
      // is kept.
      if (identifier.equals("CABINET.COUNT"))
	setCabinetCount((new Integer(identifierList[i].getValue())).intValue());
      if (identifier.equals("CABINET.SIZE"))
	setCabinetSize((new Integer(identifierList[i].getValue())).intValue());
      if (identifier.equals("DUMMY.ADM"))
	dummyAdpData_ = (new String(identifierList[i].getValue()));
    }
  }

  static Class classForName(String pClassName){
    try {
      return Class.forName(pClassName);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
