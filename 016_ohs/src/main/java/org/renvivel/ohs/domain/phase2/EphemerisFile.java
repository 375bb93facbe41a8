/*
 * Links a named ephemeris file and its text content to an observation block, which it identifies
 * both by obId and by an ObsBlock reference. The constructor and the setters set these fields
 * independently, so nothing here keeps the id and the reference in agreement.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class EphemerisFile implements Cloneable, Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private Integer obId;
	private ObsBlock obsBlock;
	private String fileName;
	private String fileData;
	
	public EphemerisFile() {}

	public EphemerisFile(Integer obId, ObsBlock obsBlock, String fileName,
			String fileData) {
		this.obId = obId;
		this.obsBlock = obsBlock;
		this.fileName = fileName;
		this.fileData = fileData;
	}
	
	public Integer getObId() {
		return obId;
	}
	
	public void setObId(Integer obId) {
		this.obId = obId;
	}
	
	public ObsBlock getObsBlock() {
		return obsBlock;
	}
	
	public void setObsBlock(ObsBlock obsBlock) {
		this.obsBlock = obsBlock;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileData() {
		return fileData;
	}
	
	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
	
	public Object clone ()
   {
	  // Shallow copy in which the ObsBlock is shared with the original. Null fields are skipped,
	  // and they stay null in the copy because the no-arg constructor sets nothing.
	  EphemerisFile obj = null;

      obj = new EphemerisFile();
      if( obId != null )
      {
          obj.obId = obId;
      }
      if( obsBlock != null )
      {
          obj.obsBlock = obsBlock;
      }
      if( fileName != null )
      {
          obj.fileName = fileName;
      }
      if( fileData != null )
      {
          obj.fileData = fileData;
      }

      return obj;
   }
}
