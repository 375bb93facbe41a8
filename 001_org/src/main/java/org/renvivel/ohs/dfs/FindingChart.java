package org.renvivel.ohs.dfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * Finding chart of an observing run; its data is written to a file
 * named after a run id or its checksum.
 */
public class FindingChart extends SimpleStorableObject
	{
	static final long serialVersionUID = -4182388435966734083L ;

	private static Logger stdlog_ = 
		Logger.getLogger (FindingChart.class) ;

	private byte[] fcData ;

	private String fcName ;

	private String fcNotes ;

	private String fcType = "jpg" ;

	private long checkSum ;

	/**
	 * Observing run this finding chart belongs to.
	 */
	private transient ObservingRun obsRun ;

	/**
	 * Transient fields are not serialized: obsRun and destDirectory are null after
	 * deserialization, and writeFindingChart needs destDirectory.
	 */
	private transient String destDirectory ;

	/**
	 * Creates a new FindingChart object and computes the CRC32 checksum of its data.
	 *
	 * @param obsRun ObservingRun
	 * @param data byte[]
	 * @param fileName name of the finding chart
	 * @param destDirectory directory the data is written to
	 *
	 * @throws IOException
	 */
	public FindingChart (
	    ObservingRun obsRun, byte[] data, String fileName,
	    String destDirectory) throws IOException
		{
		fcName = fileName ;
		fcData = data ;
		this.destDirectory = destDirectory ;
		this.obsRun = obsRun ;

		ByteArrayInputStream bais = new ByteArrayInputStream (data) ;
		// The checksum is the CRC32 of the whole array, 0 to 4294967295, kept as a long. data must
		// not be null.
		CRC32 crc = new CRC32 () ;
		crc.update (data) ;
		checkSum = crc.getValue () ;
		}

	public FindingChart() { }
	
	/**
	 * Copies a finding chart without its data.
	 */
 public FindingChart(FindingChart fc) {
   // The copy leaves fcData and destDirectory null, so getFcDataLocal on the copy always reads
   // through the cache.
   this.fcName = fc.getFcName();
   this.obsRun = fc.getObsRun();
   this.checkSum = fc.getCheckSum(); 
   this.fcType = fc.getFcType();
   this.fcNotes = fc.getFcNotes(); 
 }

	/**
	 * writeFindingChart.
	 *
	 * @param observingRunId observing run id
	 *
	 * @throws IOException
	 */
	public void writeFindingChart (long observingRunId) throws IOException
		{
		/* Write data to secondary storage */
		File fullPath = new File (getFileName (destDirectory)) ;

		// Write only if the file does not exist yet
		if ( ! fullPath.exists () )
			{
			// An existing file is never overwritten. The name here is built by getFileName from the
			// checksum.
			FileOutputStream oStream = new FileOutputStream (fullPath) ;
			oStream.write (fcData) ;
			oStream.flush () ;
			oStream.close () ;
			}

		// The data is dropped from memory even when the file already existed, so getFcData returns
		// null afterwards.
		setFcData (null) ;
		}

	/**
	 * Getter for property fcName.
	 *
	 * @return Value of property fcName.
	 */
	public String getFcName ()
		{
		return fcName ;
		}

	/**
	 * Getter for property fcType.
	 *
	 * @return Value of property fcType.
	 */
	public String getFcType ()
		{
		return fcType ;
		}

	/**
	 * Setter for property fcData.
	 *
	 * @param fcData New value of property fcData.
	 * 
	 */
	public void setFcData (byte[] fcData)
		{
		this.fcData = fcData ;
		}

	/**
	 * Setter for property fcName.
	 *
	 * @param fcName New value of property fcName.
	 * 
	 */
	public void setFcName (String fcName)
		{
		this.fcName = fcName ;
		}

	/**
	 * Setter for property fcType.
	 *
	 * @param fcType New value of property fcType.
	 * 
	 */
	public void setFcType (String fcType)
		{
		this.fcType = fcType ;
		}

	public String toString ()
		{
		StringBuffer sb = new StringBuffer () ;
		sb.append ("ID \n" + getId ()) ;
		sb.append ("FC Name \n" + getFcName ()) ;
		sb.append ("CheckSum \n" + checkSum) ;

		return sb.toString () ;
		}

	/**
	 * Getter for property checkSum.
	 *
	 * @return Value of property checkSum.
	 */
	public long getCheckSum ()
		{
		return checkSum ;
		}

	/**
	 * Setter for property checkSum.
	 *
	 * @param checkSum New value of property checkSum.
	 * 
	 */
	public void setCheckSum (long checkSum)
		{
		this.checkSum = checkSum ;
		}

	/**
	 * Returns the data held in memory, or else the data read through the cache.
	 */
	public byte[] getFcDataLocal (String destDirectory) throws IOException
		{
		// An empty array counts the same as null and falls through to the cache.
		if ( (fcData != null) && (fcData.length > 0))
			{
			return fcData ;
			}
			
		byte[] bb = null ;

		bb = FindingChartCache.getFindingChartData (
			getCheckSum (), getFileName (destDirectory)) ;

		return bb ;
		}

	/**
	 * @param destDireecotry .
	 *
	 * @return File name of finding chart
	 */
	public String getFileName (String destDireecotry)
		{
		StringBuffer performFileNameBuffer = new StringBuffer () ;

		performFileNameBuffer.append (destDireecotry) ;
		performFileNameBuffer.append (File.separator) ;
		// For example, directory /data, checksum 3421780262 and type jpg give /data/3421780262.jpg
		// on a system whose separator is a slash.
		performFileNameBuffer.append (getCheckSum ()) ;
		performFileNameBuffer.append (".") ;
		performFileNameBuffer.append (fcType) ;

		return performFileNameBuffer.toString () ;
		}

	public byte[] getFcData ()
		{
		return fcData ;
		}

	/**
	 * Getter for property obsRun.
	 *
	 * @return Value of property obsRun.
	 */
	public ObservingRun getObsRun ()
		{
		return obsRun ;
		}

	/**
	 * Setter for property obsRun.
	 *
	 * @param obsRun New value of property obsRun.
	 * 
	 */
	public void setObsRun (ObservingRun obsRun)
		{
		this.obsRun = obsRun ;
		}

	public void postProecess ()
		{
		}

	public String getFcNotes ()
		{
		return fcNotes ;
		}

	public void setFcNotes (String string)
		{
		fcNotes = string ;
		}
		
	/**
	 * This overload matches on checksum and name only; type and notes are ignored. A null argument
	 * or null name throws NullPointerException.
	 */
	public boolean equals (FindingChart fc)
		{
		if (  (getCheckSum() == fc.getCheckSum ()) 
				&& (getFcName().compareTo(fc.getFcName()) == 0))
			{
			return true ;
			}
		else
			{
			return false;
			}
		}
	}
