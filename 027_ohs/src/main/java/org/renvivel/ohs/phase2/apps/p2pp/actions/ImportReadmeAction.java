package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.ImportReadme;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

/**
   * Action class to import Readme in the P2PP
   */
public class ImportReadmeAction extends ActionSuperclass{

    // -----------------------------------------------------------------------
	// constants
	// -----------------------------------------------------------------------

	//  Logger
    private static Logger stdlog_ = Logger.getLogger(ImportBOAction.class);

	// -----------------------------------------------------------------------
	// local variables
	// -----------------------------------------------------------------------

	// parent GUI component
	private HierarchyView hView_ ;

	private ObservingRun obsRun_;

	private String returnValue_;

	private Hashtable warningList_ = new Hashtable();


	//  Display for log file
    private static TextDisplayWidget log_ = new TextDisplayWidget("Import Report");


    //  File chooser for file dialogs
    private static SwingFileChooser chooser = new SwingFileChooser( AppConfig.getAppConfig().getExpDir());

    //  File filter
    private static ExtensionFileFilter rmFilter = new ExtensionFileFilter("rdx", "Readme Import Files" );


    static {
    	//  Set the initial directory
	  	File f = new File(  AppConfig.getAppConfig().getExpDir() );
        chooser.setCurrentDirectory( f );
        chooser.setSelectedFile( f );
    }

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public ImportReadmeAction(HierarchyView hView){
		super(hView, "Import Readme" );

		hView_ = hView;
	}


	// -----------------------------------------------------------------------
	// Methods overridden in base class
	// -----------------------------------------------------------------------

	/**
	 * actionPerformedImpl
	 * @param   ev  Event
	 */
	public void actionPerformedImpl(ActionEvent ev){

		chooser.addChoosableFileFilter( rmFilter );
		chooser.setFileFilter( rmFilter );
		chooser.cancelSelection();
		chooser.setMultiSelectionEnabled(true);
        int response = chooser.showDialog( null, "Select Import File" );
        if(	response != 2 && response != -1 ){

		    File f = chooser.getSelectedFile();
		    if(f!=null)
			    // at the moment we only take one file ..
			    stdlog_.debug("Absolute path  "+ f.getAbsolutePath());

			if(response == JFileChooser.APPROVE_OPTION ){

				// The views are hidden before the checks run, so they stay hidden even when a
				// check rejects the file.
				MainWindow.getView().hideViews();

                try {
					Folder folder = hView_.getSelectedFolder();
					ObservingRun obsRun = 	folder.findObsRun();

					// checkReadme may attach a new empty readme to the run, so doImport always
					// finds one to fill.
					if(checkReadme(f, obsRun)){
	            		doImport(f, obsRun);
					}
                }
                catch(FileNotFoundException e){
					ErrorMessages.announceIOError(hView_, e);
				}
				catch (IOException e){
					ErrorMessages.announceIOError(hView_, e);
				}
				catch (ObjectIOException e){
					ErrorMessages.announceIOError(hView_, e);
				}
			}
		}
	}

	/**
	 * Imports the readme file into the observing run and shows the report
	 */
	public void doImport(File file, ObservingRun obsRun) throws FileNotFoundException, IOException{
		ImportReadme readme = new ImportReadme();
		// The file is parsed again here; the parse done in checkReadme is not reused.
		readme.importReadme(obsRun, new PafFile(file.getAbsolutePath(), false, true));

		// Unlike the Business Object import, the report window opens even when there are no
		// warnings.
		log_.setSize(new Dimension(700, 300));
        log_.clearTextArea();
        log_.setVisible(true);
		if(readme.hasWarning()){
			String buf = "Readme scuccessfully imported with the following warnings \n" +
						 readme.warningReport();
			log_.setTextArea(buf);
		}
		else{
			log_.setTextArea("Readme Imported Without Warning/Errors");
		}
	}

	/**
	 * Checks if selected Readme file can be imported
	 * First check if its file readable, then check if it can be
	 * opened as a PafFile, then check that the instrument package is
	 * installed and has readme configuration, then check that an existing
	 * readme is not checked in and may be overwritten
	 * @param file Readme to be imported
	 * @param obsRun ObservingRun to be imported into
	 * @return boolean true if the readme can be imported, false otherwise.
	 */
	private boolean checkReadme(File file, ObservingRun obsRun)
													throws IOException, FileNotFoundException{
		// Checks run cheapest first, and the first failing one shows its own message and stops the
		// import.
		if(!file.canRead()){
			JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
			"You do not have read permissions on file " +
			file.getName() ,
                          "Read Error", JOptionPane.CANCEL_OPTION);
			return false;
		}

		String filename = file.getAbsolutePath();
		// A file that opens but fails to compile is rejected here, before the run's instrument is
		// looked at.
		PafFile pafFile = new PafFile(filename, false, true);
		if(pafFile.compileError()){
			  JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
					"This file has an invlid format" ,
					 "Invalid file format", JOptionPane.CANCEL_OPTION);
			return false;
		}

	  	// check if the relevant instrument package is installed

		if(!InstrumentList.getInstance().instrumentExists(obsRun.getInstCode())){
			JOptionPane.showMessageDialog(
						hView_.getTopLevelAncestor(),
						"Cannot import into an observing run which" +
						 " has no associated instrument package installed ",
						 "Instrument package not installed",
						 JOptionPane.CANCEL_OPTION);
			return false;
		}
		// The instrument is looked up by code and IP version; instrumentExists above only tests
		// the code.
		Instrument inst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode(),
										obsRun.getIPVersion());
		// check if the instrument has readme configuration available
		if(!inst.hasReadmeData()){
			JOptionPane.showMessageDialog(hView_,
			new Object[] {"There is no readme configuration available for this observing run." ,
						  "Try download refresh observing runs" ,
						  "If this still does not work then contact helpdesk@service.example"},
			"Readme Available", JOptionPane.ERROR_MESSAGE);
			return false;
		}



		// Creating and attaching a readme is the last step, so it happens only after every other
		// check has passed.
		Readme readme = obsRun.getReadme();
		if(readme == null){
			readme = 	Readme.createReadme(inst);
			obsRun.setReadme(readme);
		}
		else{
			// an existing readme must not be checked in and needs confirmation to overwrite
			if(readme.isCheckedIn()){
				JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
					"Readme file not imported. It is already checked-in" ,
					 "Already Checked-in", JOptionPane.CANCEL_OPTION);
				return false;
			}

			int returnValue = JOptionPane.showConfirmDialog( hView_.getTopLevelAncestor(),
	 													"Do you wish to overwrite the current readme file ?");
			// Any answer but YES, including NO, cancel or closing the dialog, leaves the current
			// readme unchanged.
			if (returnValue != JOptionPane.YES_OPTION)
				return false;

		}
		return true;

	}



}
