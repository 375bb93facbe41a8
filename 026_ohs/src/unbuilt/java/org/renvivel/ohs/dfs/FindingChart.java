package org.renvivel.ohs.dfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/** The class FindingChart contains the representation of a finding chart image.  */


public class FindingChart extends SimpleStorableObject {
  static final long serialVersionUID = -4182388435966734083L;
  private static Logger stdlog_ = Logger.getLogger( FindingChart.findingChartClass == null ? (findingChartClass = loadClass("org.renvivel.ohs.dfs.FindingChart")): FindingChart.findingChartClass); 
  private byte[] fcData;
  private String fcName;
  private String fcNotes;  
  private String fcType = "jpg";
  private long checkSum;

  private transient ObservingRun obsRun;

  //second part is for the local storage service
  private transient String destDirectory;

  
  /**
   * Constructor
   * @param fc Copies the basic attributes
   */
  public FindingChart(FindingChart fc) {
  	
    this.fcName = fc.getFcName(); 		
    // The data bytes are not copied, so the new chart has no data until set; the checksum is kept
    // for lookups.
    this.obsRun = fc.getObsRun();
		this.checkSum = fc.getCheckSum();	
    this.fcType = fc.getFcType();
    this.fcNotes = fc.getFcNotes();
  };

  /**
   * Constructor
   */
  public FindingChart() {
  }

  /**
   * Constructor
   * @param obsRun The observing run
   * @param fcName Name of the finding chart
   * @param fcData The data
   * @param destDirectory The destination directory
   * @exception IOException Exceptoin while writing or reading the data
   */
  public FindingChart(ObservingRun obsRun,byte fcData[],String fcName,String destDirectory)
      throws java.io.IOException {

   	  this.fcName=fcName;
   	  this.fcData = fcData;
    	this.destDirectory=destDirectory;
    	this.obsRun = obsRun;
 
      ByteArrayInputStream bain = new ByteArrayInputStream(fcData);
      CRC32 crc = new CRC32();
      // The CRC32 of the bytes becomes the checksum used to name the stored file and to compare
      // charts.
      crc.update(fcData);
      checkSum = crc.getValue();
  }

  /** Writes the finding chart to the file sytem
    * @exception IOException - if the file cannot be written
    */
  public void writeFindingChart(long id) throws java.io.IOException {
  	
		// The file is named by getFileName from the checksum, as getFcDataLocal reads it.
		File file = new File(getFileName(destDirectory));
		// An existing file is never overwritten, so a second write with the same checksum keeps
		// the first content.
		if (!file.exists()) {
    	FileOutputStream fos = new FileOutputStream(file);
    	fos.write(fcData);
    	fos.flush();
    	fos.close();
  	}

		// The bytes are dropped after writing, including when the file already existed; later
		// reads go through getFcDataLocal.
		setFcData(null);
		
  }

  /**
   * Gets the fcName
   * @return Returns a String
   */
  public String getFcName() {
    if (fcName == null)
      return ("");
    else
      return (fcName);
  }

  /**
   * Gets the fcType
   * @return Returns a String
   */
  public String getFcType() {
    if (fcType == null)
      return ("");
    else
      return (fcType);
  }

  /**
   * Sets the fcData
   * @param fcData The fcData to set
   */
  public void setFcData(byte[] fcData) {
    this.fcData = fcData;
  }

  /**
   * Sets the fcName
   * @param fcName The fcName to set
   */
  public void setFcName(String fcName) {
    this.fcName = fcName;
  }

  /**
   * Sets the fcType
   * @param fcType The fcType to set
   */
  public void setFcType(String fcType) {
    this.fcType = fcType;
  }

	/**
	 * Returns a debug string containing information about the finding chart
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuffer().append("ID \n").append(getId()).toString());		
		buf.append(new StringBuffer().append("FC Name \n").append(getFcName()).toString());	
		buf.append(new StringBuffer().append("CheckSum \n").append(checkSum).toString());		

		return buf.toString();
	}

 	/**
 	 * Gets the checkSum
 	 * @return Returns a long
 	 */
	public long getCheckSum() {
		return checkSum;
	}
	
 	/**
 	 * Sets the checkSum
 	 * @param checkSum The checkSum to set
 	 */
	public void setCheckSum(long checkSum) {
		this.checkSum = checkSum;
	}	

	/**
	 * Retrieves the finding chart data locally
	 * @param root The root of the local storage
	 * @return The data as byte[]
	 * @exception IOException
	 * @discussion The data is either cache (if committed before) or
	 *             loaded from the local storage
	 */
	public byte[] getFcDataLocal(String root) throws java.io.IOException {
				
		// Null or empty data means the chart has been written out, so the bytes are fetched by
		// checksum from the cache or file.
		if(fcData == null || fcData.length<=0)	
		{
			return FindingChartCache.getFindingChartData(getCheckSum(),getFileName(root));
		}
		else
		{
			return fcData;			
		}	
	}
	
  /**
   * Returns the file name which corresponds to this
   * finding chart. 
   * @return 'rootDir'/checkSum[Long].fcType
   */
  public String getFileName(String rootDir)
  {
  	StringBuffer sb = new StringBuffer();
  	sb.append(rootDir);
  	sb.append(File.separator);
  	// For example, root "/data", checksum 12345 and type jpg give "/data/12345.jpg" on a Unix file
  	// system.
  	sb.append(getCheckSum());
  	sb.append(".");
  	sb.append(fcType);
  	
  	return sb.toString();	
  }
	

	/**
	 * Gets the fcData
	 * @return Returns a byte[]
	 */
	public byte[] getFcData() {
		return fcData;
	}

	/**
	 * Gets the obsRun of the finding chart
	 * @return Returns a ObservingRun
	 */
	public ObservingRun getObsRun() {
		return obsRun;
	}

	/**
	 * Sets the obsRun
	 * @param obsRun The obsRun to set
	 */
	public void setObsRun(ObservingRun obsRun) {
		this.obsRun = obsRun;
	}

	public void postProecess() {};

	/**
	 * Gets the fcNotes
	 * @return Returns a String
	 */
	public String getFcNotes() {
		if (fcNotes == null)
		  return ("");
		else
		  return (fcNotes);
	}

	/**
	 * Sets the fcNotes
	 * @param fcNotes The fcNotes to set
	 */
	public void setFcNotes(String fcNotes) {
		this.fcNotes = fcNotes;
	}
	

	public boolean equals( FindingChart other) { 
		// Charts match on checksum and name; notes, type and data are ignored. This overloads
		// rather than overrides Object.equals.
		if (getCheckSum()== other.getCheckSum()  && getFcName().compareTo(other.getFcName())==0)
			return true;
		 else
		 return false;
	 }


    /**
     * Loads a class by its name.
     *
     * @param className The fully qualified class name
     *
     * @return The loaded class
     */
    static Class loadClass(String className) {
      
    	Class cl;
    	
      try { 
      	cl = Class.forName(className);  
      	return (cl);
     	} catch (ClassNotFoundException e) {
      	cl = null;
      	throw new NoClassDefFoundError(e.getMessage());
      }
    }
  
  static Class findingChartClass;
  
}
