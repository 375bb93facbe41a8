/*
 * Holds one finding chart image: its bytes, name, notes, type and a CRC32 checksum of the bytes.
 * The checksum serves as the stored file name, so the bytes can be written once to a folder,
 * dropped from memory and later read back through FindingChartCache. The run and the destination
 * folder are transient, so Java serialization skips them.
 */
package org.renvivel.ohs.dfs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class FindingChart extends SimpleStorableObject {

    static final long serialVersionUID = -4182388435966734083L;
    
    private byte[] fcData;
    private String fcName;
    private String fcNotes;
    private String fcType= "jpg";
    private long checkSum;

    private transient ObservingRun obsRun;
    private transient String destDirectory;
    
    /**
     * Copies the name, run, checksum, type and notes, but not the bytes or the destination folder.
     * The copy must therefore get its data through getFcDataLocal.
     */
    public FindingChart(FindingChart findingChart) {
        super();
        fcName= findingChart.getFcName();
        obsRun= findingChart.getObsRun();
        checkSum= findingChart.getCheckSum();
        fcType= findingChart.getFcType();
        fcNotes = findingChart.getFcNotes();
    }

    public FindingChart() {
    }
    
    /**
     * The checksum is computed here from the given bytes. Later calls to setFcData do not update
     * it.
     */
    public FindingChart(ObservingRun obsRun,byte[] fcData, String fcName, String destDirectory) throws IOException {
        super();
        this.fcName = fcName;
        this.fcData = fcData;
        this.destDirectory = destDirectory;
        this.obsRun= obsRun;
        CRC32 crc32= new CRC32();
        crc32.update( fcData );
        checkSum = crc32.getValue();
    }

    /**
     * Builds the path destDirectory, separator, checksumm, ".", fcType; for example, 12345 and jpg
     * give "12345.jpg" inside the folder. If the file already exists it is kept as it is, since
     * the same checksum names the same bytes.
     */
    public void writeFindingChart(long checksumm) throws IOException {
        File file= new File( this.destDirectory+File.separator+ checksumm +"."+fcType );
        if ( !file.exists() ) {
            FileOutputStream fileOutput = new FileOutputStream( file );
            fileOutput.write( this.fcData );
            fileOutput.flush();
            fileOutput.close();
        }
        // The bytes are released whether or not a file was written. Afterwards getFcData returns
        // null and readers must go to disk.
        this.setFcData(null);
        
    }
    /**
     * Finding Chart name
     */
    public String getFcName() {
        if (fcName==null) {
            return ("");
        }
        return fcName;
    }

    /**
     * Finding Chart type
     */
    public String getFcType() {
        if (fcType == null) {
            return ("");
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

    /**
     * Entries are joined without separators, so the output reads like "ID \n7FC Name \n...", with
     * each value running into the next label.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "ID \n" + getId() );
        sb.append( "FC Name \n" + getFcName() );
        sb.append( "CheckSum \n" + checkSum );
        return sb.toString();
    }

    public long getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(long checkSum) {
        this.checkSum = checkSum;
    }
    
    /**
     * Returns the data held in memory, or reads it from the given folder.
     */
    public byte[] getFcDataLocal(String folderPath) throws IOException {
        // An empty array counts as no data, just as null does.
        if (fcData!=null && fcData.length>0) {
            return(fcData);
        } else {
            return (FindingChartCache.getFindingChartData(this.getCheckSum(),getFileName(folderPath)));
        }
    }

    /**
     * Uses the raw fcType field rather than getFcType, which gives the same name that
     * writeFindingChart builds.
     */
    public String getFileName(String folderPath) {
        StringBuffer buf=new StringBuffer();
        buf.append( folderPath );
        buf.append( File.separator );
        buf.append( getCheckSum() );
        buf.append( "." );
        buf.append( fcType );
        return buf.toString();
    }
    
    public byte[] getFcData() {
        return(fcData);
    }

    /**
     * @return the obsRun
     */
    public ObservingRun getObsRun() {
        return obsRun;
    }

    /**
     * @param obsRun the obsRun to set
     */
    public void setObsRun(ObservingRun obsRun) {
        this.obsRun = obsRun;
    }

    public void postProecess() {
    }

	/**
	 * @return the fcNotes
	 */
	public String getFcNotes() {
		if (fcNotes==null) {
		    return ("");
		}
		return fcNotes;
	}

	/**
	 * @param fcNotes the fcNotes to set
	 */
	public void setFcNotes(String fcNotes) {
		this.fcNotes = fcNotes;
	}
	
	/**
	 * Two charts match when both checksum and name are equal; notes and type are ignored. A null
	 * argument throws.
	 */
	public boolean equals( FindingChart other ){
		if ((getCheckSum() == other.getCheckSum()) 
				&& (getFcName().compareTo(other.getFcName()) == 0) ){
			
			return true;
		}
		return false;
	}
}
