package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.ExportReadme;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;

/** 
 * Action used to export the readme information of an observing run
 * into a file in a directory chosen by the user.
 */ 
public class ExportReadmeAction extends ActionSuperclass
{
	private HierarchyView hView_;
	private int returnValue_;  
	/**
	 * A single chooser is shared by every instance, so the last directory chosen is kept between
	 * exports.
	 */
	static private SwingFileChooser fileChooser_ = new SwingFileChooser();
	
	static
	{	
		// Configure the file chooser
		File exportDir = new File(AppConfig.getAppConfig().getExpDir());
		// The chooser starts in the parent of the configured export directory, with that directory
		// preselected. A path without a parent leaves the chooser in its default directory.
		fileChooser_.setCurrentDirectory(exportDir.getParentFile());
		fileChooser_.setSelectedFile(exportDir);
	}
	
	public ExportReadmeAction(HierarchyView hView)
	{
		super(hView, "Export Readme");
		hView_ = hView;
	}
	
	public void actionPerformedImpl(ActionEvent ev)
	{
		File f;
		ObservingRun obsRun = null;  

		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int response = fileChooser_.showDialog(hView_, 
			"Select Export Directory ");
		
		if ((response == JFileChooser.ERROR_OPTION) || 
			(response == JOptionPane.CANCEL_OPTION) )
		{		
			/* Do nothing. */
		}
		else
		{
			try
			{
				// The run is looked up before the approve check. After an IO error, or with no folder
				// selected, it stays null, and the export below is skipped with no further message.
				Folder folder = hView_.getSelectedFolder();
				obsRun = (folder == null) ? null : folder.findObsRun();
			}
			catch (ObjectIOException e2)
			{
				ErrorMessages.announceIOError(hView_, e2);
			}

			if (response == JFileChooser.APPROVE_OPTION)
			{
				f = fileChooser_.getSelectedFile();
			
				// Check write permissions
				if (!f.canWrite())
				{
					JOptionPane.showMessageDialog(null, 
						new Object[] {"No write permissions to export to this directory"}, 
						"No write permisssions", JOptionPane.ERROR_MESSAGE);
				} 
				else
				{
					try
					{						
						// checkExport shows its own message whenever it refuses.
						if (obsRun != null && checkExport(obsRun))
							doExport(obsRun, 
								f.getAbsolutePath());
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						ErrorMessages.announceIOError(hView_, e);
					}
					catch (IOException e)
					{
						ErrorMessages.announceIOError(hView_, e);
					}
				} 
			}
		}
	}
	/**
	 * Writes the readme information of an observing run to a .rdx file
	 * in the given directory, asking before an existing file is overwritten.
	 * @param obsRun observing run to be exported.
	 * @param path directory the file is written to.
	 */
	public void doExport(ObservingRun obsRun, String path) throws FileNotFoundException,IOException 
	{
		Instrument inst = InstrumentList.getInstance().getInstrument(
			obsRun.getInstCode(), obsRun.getIPVersion());
	
		/* Create the readme data if the run has none yet. */
		Readme readme = obsRun.getReadme();
		// A missing readme is created and stored on the run itself, not just used for this export.
		if (readme == null)
		{
			readme = Readme.createReadme(inst);
			obsRun.setReadme(readme);
		}

		String progId = obsRun.getProgId().trim();
		
		/* Replace the ( and ) of the progId by '_',
		 * e.g. 097.C-XXXX(A) gives 097.C-XXXX_A_
		 */
		String replaceFirstBracket = progId.replace('(', '_');
		String replaceSecondBracket = replaceFirstBracket.replace(')', '_');
		
		// For example, "097.C-XXXX(A)" and directory /tmp give /tmp/097.C-XXXX_A_.rdx.
		File file = new File(path + File.separator + replaceSecondBracket + "." + "rdx");
		if (file.exists())
			returnValue_ = JOptionPane.showConfirmDialog(
				hView_.getTopLevelAncestor(),
				("Do you wish to overwrite previously exported file " + 
					replaceSecondBracket + ".rdx file"));

		// returnValue_ is set only when the file exists, so a stale value from an earlier export
		// is never used. Only a Yes answer overwrites; No or Cancel skip the export.
		if ((!file.exists()) || (returnValue_ == JOptionPane.YES_OPTION))
		{
			ExportReadme exportRdm =  
				new ExportReadme();

			exportRdm.export(obsRun, file);
		}
	}

	/**
	 * Returns true only for service-mode runs (obs mode "S", any case) whose instrument has readme
	 * data; each refusal shows its own dialog.
	 */
	public boolean checkExport(ObservingRun obsRun)
	{
		Instrument inst = InstrumentList.getInstance().getInstrument(
			obsRun.getInstCode(), obsRun.getIPVersion());
			
		if (!obsRun.getObsMode().equalsIgnoreCase("S"))
		{
			JOptionPane.showMessageDialog(hView_, 
				new Object[] {"The readme file option only applies to " +
					"Service mode Observing Runs"}, 
					"Readme Available", JOptionPane.ERROR_MESSAGE);
				return false;
		}
		
		if(!inst.hasReadmeData())
		{
			JOptionPane.showMessageDialog(hView_, 
				new Object[] {"There is no readme configuration " +
					"available for this observing run.",
					"Try download refresh observing runs",
					"If this still does not work then contact helpdesk@support.example"}, 
					"Readme Available", JOptionPane.ERROR_MESSAGE);
				return false;
		}
		return true;
	}
}
