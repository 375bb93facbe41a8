package org.renvivel.ohs.dfs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * The finding chart data object, linked to an observing run.
 * Locally the finding chart data is kept in the file system, in a file
 * named after the checksum of the data and the finding chart type.
 */

public class FindingChart extends SimpleStorableObject {
  static final long serialVersionUID = -4182388435966734083L;
  private byte[] fcData;
  private String fcName;
  private String fcNotes;
  private String fcType = "jpg";
  private long checkSum;
  
  private transient ObservingRun obsRun;
  private transient String destDirectory;
  
  /**
   * Copies only the descriptive fields. The raw data and the destination directory are not copied,
   * so the copy has to read its data through getFcDataLocal.
   */
  public FindingChart(FindingChart findingChart) {
    this.fcName = findingChart.getFcName();
    this.obsRun = findingChart.getObsRun();
    this.checkSum = findingChart.getCheckSum();
    this.fcType = findingChart.getFcType();
    this.fcNotes = findingChart.getFcNotes();
    
  }


  public FindingChart() {
  }

  /**
   *
   * @param obsRun ObservingRun the observing run of the finding chart
   * @param fcData byte[] raw data of the finding chart file
   * @param fcName String name of the finding chart
   * @param destDirectory String directory where the finding chart data is written.
   */
  public FindingChart(ObservingRun obsRun, byte[] fcData, String fcName, String destDirectory) throws
      java.io.IOException {
    this.fcName = fcName;
    this.fcData = fcData;
    this.destDirectory = destDirectory;
    this.obsRun = obsRun;
    
    // the checksum is derived from the file data
    java.util.zip.CRC32 crc32 = new CRC32();
    // fcData must be non-null here. The CRC32 value becomes the file name key used by
    // writeFindingChart and getFileName.
    crc32.update(fcData);
    this.checkSum = crc32.getValue(); 
  };

  /**
   * Write the finding chart to the destination directory for a given checksum,
   * unless a file for that checksum already exists. Finding chart data is released
   * here.
   * @throws java.io.IOException
   */
  public void writeFindingChart(long checksumm) throws java.io.IOException {
    // Named after the checksum passed in, not this.checkSum, e.g. checksum 12345 with type jpg
    // gives "<dir>/12345.jpg".
    File f = new File(destDirectory + File.separator +
                                      checksumm + "." + fcType);

    // An existing file is never overwritten; the same checksum is taken to mean the same content.
    if (!f.exists()) {
      FileOutputStream fout = new FileOutputStream(f);
      fout.write(fcData);
      fout.flush();
      fout.close();
    }
    // Set to void to save space.
    setFcData(null);
 }

  public String getFcName() {
    if(fcName == null){
      return("");      
    }
    return fcName;
  }

  public String getFcType() {
    if(fcType == null){
      return("");      
    }
    return fcType;
  }


   public void setFcData(byte[] fcData) {
    this.fcData = fcData;
  }

  public void setFcName(String fcName) {
    this.fcName = fcName;
  }

  public void setFcType(String fcType) {
    this.fcType = fcType;
  }
  

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ID \n" + getId());
    sb.append("FC Name \n" + getFcName());
    sb.append("CheckSum \n" + checkSum);
    return sb.toString();
  }

  public long getCheckSum() {
    return checkSum;
  }

  public void setCheckSum(long checkSum) {
    this.checkSum = checkSum;
  }

   public byte[] getFcDataLocal(String folderPath) throws IOException {
    // In-memory data wins. A null or empty array falls back to the file named by getFileName.
    if(fcData != null && fcData.length > 0){
      return(fcData);
    }
    return(FindingChartCache.getFindingChartData(this.getCheckSum(), getFileName(folderPath)));
   }

   /**
    * Must build the same name as writeFindingChart, or cached reads will not find the written
    * file.
    */
   public String getFileName(String folderPath){
     StringBuffer buf = new StringBuffer();
     buf.append(folderPath);
     buf.append(File.separator);
     buf.append(getCheckSum());
     buf.append(".");
     buf.append(this.fcType);
     return(buf.toString());   
   }


  public byte[] getFcData() {
    return fcData;
  }


  public ObservingRun getObsRun() {
    return obsRun;
  }


  public void setObsRun(ObservingRun obsRun) {
    this.obsRun = obsRun;
  }

  public void postProecess() {
  }


  public String getFcNotes() {
    if(fcNotes == null){
      return("");
    }
    return fcNotes;
  }


  public void setFcNotes(String fcNotes) {
    this.fcNotes = fcNotes;
  }

  /**
   * Is equals if name and checksumm are the same.
   * @param other FindingChart
   * @return boolean
   */
  public boolean equals(FindingChart other) {
    // Compares checksum and name, where a null name counts as "". This overloads equals and is not
    // called for Object arguments.
    if(this.getCheckSum() != other.getCheckSum()){
      return(false);      
    }

    if(this.getFcName().compareTo(other.getFcName()) != 0){
      return(false);      
    }

    return(true);
  }
}
