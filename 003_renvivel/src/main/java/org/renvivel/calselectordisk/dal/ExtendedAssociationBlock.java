package org.renvivel.calselectordisk.dal;

import java.sql.Timestamp;
import java.util.Map;

import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;

/**
 * Adds stored content, a builder log and an association date to an association block. It rebuilds
 * the block's files from names: the science file and each calibration file become metadata-only
 * file objects with FILENAME set, and calibrations also get DO.CLASS.
 */
public class ExtendedAssociationBlock extends AssociationBlock 
{
	private String ABBuilderLog = null;
	private String ABContent = null;
	private Timestamp associationDate = null;
		
	public void init(String scienceFile, Map<String, String> association) 
	{
		// Exactly one input file, the science file, matching what the DAO's insert reads as
		// inputFiles[0].
		OCAFile[] sciFile = new OCAFile[1];
		sciFile[0] = new OCAFile();
		sciFile[0].setMetaCard("FILENAME", scienceFile);
		setInputFiles(sciFile);

		// Calibration order is the map's key iteration order.
		String[] calibrations = association.keySet().toArray(new String[association.size()]);
		
		OCAFile[] calibsFile = new OCAFile[association.size()];

		for (int i = 0; i < calibrations.length; i++)
		{
			String calibFile = calibrations[i];
			calibsFile[i] = new OCAFile();
			calibsFile[i].setMetaCard("FILENAME", calibFile);
			calibsFile[i].setMetaCard("DO.CLASS", association.get(calibFile));
		}

		setAssociatedFiles(calibsFile);
		
		// A fixed placeholder log; callers that know the real log set it afterwards.
		setABBuilderLog("prova");
	}
	
	public void addCalibFile(String filename, String doClass)
	{
		// Needs getAssociatedFiles() to return an array, as it does after init; each call copies
		// it into a new array one slot longer.
		OCAFile[] calibsFile = getAssociatedFiles();
		OCAFile[] updatedCalibsFile = new OCAFile[calibsFile.length+1];
		
		System.arraycopy(calibsFile, 0, updatedCalibsFile, 0, calibsFile.length);
		
		updatedCalibsFile[calibsFile.length] = new OCAFile();
		updatedCalibsFile[calibsFile.length].setMetaCard("FILENAME", filename);
		updatedCalibsFile[calibsFile.length].setMetaCard("DO.CLASS", doClass);
		
		setAssociatedFiles(updatedCalibsFile);
	}

	public String getABBuilderLog()
	{
		return ABBuilderLog;
	}

	public void setABBuilderLog(String isABBuilderLog)
	{
		this.ABBuilderLog = isABBuilderLog;
	}

	public String getABContent()
	{
		return ABContent;
	}

	public void setABContent(String content)
	{
		ABContent = content;
	}

	@Override
	public String toString()
	{
		return ABContent;
	}

	/**
	 * @return the associationDate
	 */
	public Timestamp getAssociationDate() {
		return associationDate;
	}

	/**
	 * @param associationDate the associationDate to set
	 */
	public void setAssociationDate(Timestamp associationDate) {
		this.associationDate = associationDate;
	}


}
