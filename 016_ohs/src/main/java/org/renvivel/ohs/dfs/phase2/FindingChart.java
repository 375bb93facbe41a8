package org.renvivel.ohs.dfs.phase2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;

/**
 * Class to hold finding chart data.
 */
public class FindingChart extends SimpleStorableObject {

  /**
   * Fixed so that stored instances remain deserializable.
   */
  static final long serialVersionUID = -4182388435966734083L;

  private byte[] fcData;

  private String fcName;

  /**
   * Finding chart notes.
   */
  private String fcNotes;

  /**
   * Defaults to JPEG.
   */
  private String fcType = "jpg";

  /**
   * CRC32 of the image bytes. It also forms the on-disk file name, so charts with identical bytes
   * share one file.
   */
  private long checkSum;

  /**
   * Transient fields are not serialized and are null after deserialization.
   */
  private transient ObservingRun obsRun;

  private transient String destDirectory;

  /**
   * Constructs a finding chart.
   * 
   * @param findingChart
   *          the finding chart to clone
   */
  public FindingChart(FindingChart findingChart) {
    // Copies name, run, checksum, type and notes only. Bytes and destination directory are not
    // copied, so a copy must load its data through getFcDataLocal.
    fcName = findingChart.getFcName();
    obsRun = findingChart.getObsRun();
    checkSum = findingChart.getCheckSum();
    // getFcType turns a null type into "", so the copy never holds null.
    fcType = findingChart.getFcType();
    fcNotes = findingChart.getFcNotes();
  }

  /** Default constructor for the FC */
  public FindingChart() {
  }

  /**
   * generates Finding Chart and calculates checksum
   * 
   * @param obsRun
   *          the observing run
   * @param fcData
   *          FC file's byte array
   * @param fcName
   *          file name
   * @param destDirectory
   *          directory the FC is written to
   * @throws IOException
   */
  public FindingChart(ObservingRun obsRun, byte[] fcData, String fcName,
      String destDirectory) throws IOException {
    this.fcName = fcName;
    this.fcData = fcData;
    this.destDirectory = destDirectory;
    this.obsRun = obsRun;
    // fcData must not be null; CRC32.update throws NullPointerException on null.
    CRC32 crc32 = new CRC32();
    crc32.update(fcData);
    this.checkSum = crc32.getValue();
  }

  /**
   * Writes Finding chart
   * 
   * @param checkSum
   *          checksum used as the file name
   * @throws IOException
   */
  public void writeFindingChart(long checkSum) throws IOException {
    // The name is built from the checkSum parameter, not the field, and must match getFileName for
    // the data to be found later. For example, checksum 12345 with type jpg gives "12345.jpg".
    File file = new File(destDirectory + File.separator + checkSum + "." + fcType);
    // An existing file with the same checksum name is not rewritten; its content is taken to be
    // the same bytes.
    if (!file.exists()) {
      FileOutputStream fileOutput = new FileOutputStream(file);
      fileOutput.write(fcData);
      fileOutput.flush();
      fileOutput.close();
    }

    // drop the in-memory data once the file is on disk
    setFcData(null);
  }

  /**
   * Returns the name of the finding chart.
   * 
   * @return the name of the finding chart.
   */
  public String getFcName() {
    if (fcName == null) {
      return "";
    }
    return fcName;
  }

  /**
   * Returns data type for DB storage
   * 
   * @return the type of the data
   */
  public String getFcType() {
    if (fcType == null) {
      return "";
    }
    return fcType;
  }

  /**
   * Sets data fo Finding Chart
   * 
   * @param fcData
   *          FC data
   */
  public void setFcData(byte[] fcData) {
    this.fcData = fcData;
  }

  /**
   * sets the finding chart name.
   * 
   * @param newValue
   *          the new finding chart name.
   * 
   */
  public void setFcName(String newValue) {
    fcName = newValue;
  }

  /**
   * Sets data type before storing
   * 
   * @param string
   *          data type
   */
  public void setFcType(String string) {
    fcType = string;
  }

  /**
   * toString method to easier read/write debug messages
   * 
   * @return all needed values.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ID \n" + getId());
    sb.append("FC Name \n" + getFcName());
    sb.append("CheckSum \n" + checkSum);

    return sb.toString();
  }

  /**
   * Returns checksum value
   * 
   * @return FC checksum value
   */
  public long getCheckSum() {
    return checkSum;
  }

  /**
   * Sets checksum value
   * 
   * @param checkSum
   *          checksum value of the FC
   */
  public void setCheckSum(long checkSum) {
    this.checkSum = checkSum;
  }

  /**
   * Returns FC data, reading it from the given folder if it is not held in
   * memory.
   * 
   * @param folderPath -
   *          path where FC is stored
   * @return byte[] of FC data
   * @throws IOException
   */
  public byte[] getFcDataLocal(String folderPath) throws IOException {
    // An empty array is treated like null and falls through to reading from disk.
    if (fcData != null && fcData.length > 0) {
      return fcData;
    } else {
      // Reads the file named after the checksum in folderPath and throws FileNotFoundException if
      // it is absent.
      return FindingChartCache.getFindingChartData(getCheckSum(), getFileName(folderPath));
    }
  }

  /**
   * Returns file name of the FC, which is built from the checksum
   * 
   * @param folder -
   *          path to folder where fc is stored
   * @return FileName
   */
  public String getFileName(String folder) {
    // Same naming as writeFindingChart. For example, folder "/fc", checksum 12345 and type jpg
    // give "/fc/12345.jpg" where the separator is "/".
    StringBuffer buf = new StringBuffer();
    buf.append(folder);
    buf.append(File.separator);
    buf.append(getCheckSum());
    buf.append(".");
    buf.append(fcType);

    return buf.toString();
  }

  /**
   * Returns FC data.
   * 
   * @return FC data
   */
  public byte[] getFcData() {
    return fcData;
  }

  /**
   * @return the obsRun
   */
  public ObservingRun getObsRun() {
    return obsRun;
  }

  /**
   * @param obsRun
   *          the obsRun to set
   */
  public void setObsRun(ObservingRun obsRun) {
    this.obsRun = obsRun;
  }

  public void postProecess() {
  }

  /**
   * Gets the finding chart notes.
   * 
   * @return the finding chart notes,
   */
  public String getFcNotes() {
    if (fcNotes == null) {
      return "";
    }
    return fcNotes;
  }

  /**
   * Sets the finding chart notes.
   * 
   * @param fcNotes
   *          the finding chart notes,
   */
  public void setFcNotes(String fcNotes) {
    this.fcNotes = fcNotes;
  }

  /**
   * Compares two finding charts by checksum and name.
   * 
   * @param other
   *          another finding chart
   */
  public boolean equals(FindingChart other) {
    // Equality uses checksum and name only; notes and type are ignored. A null name equals an
    // empty name.
    if (getCheckSum() == other.getCheckSum() && getFcName().compareTo(other.getFcName()) == 0) {
      return true;
    }
    return false;
  }

}
