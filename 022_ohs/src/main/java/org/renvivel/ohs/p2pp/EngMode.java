package org.renvivel.ohs.p2pp;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateSignatureMetaData;
import org.renvivel.ohs.instruments.TemplateSignatureSummary;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * Shows .isf or .tsf files as engineering text reports, and refreshes the cached instrument or
 * template summaries when the files come from the configured instrument directory.
 */
public class EngMode {

	private static final TextDisplayWidget displayResults_ = 
		new TextDisplayWidget("Engineering Mode Report");

	/**
	 * The chooser, the filters and the report window are static, so every EngMode shares them and
	 * any earlier filter or selection survives until reset in the constructor.
	 */
	private static SwingFileChooser fileChooser_ = new SwingFileChooser( AppConfig.getAppConfig().getInstrumDir());

	private static ExtensionFileFilter isfFilter = new ExtensionFileFilter("isf", "Instrument Files");
	private static ExtensionFileFilter tsfFilter = new ExtensionFileFilter("tsf", "Template Signature Files");



	/**
	 * Creates an EngineeringMode object which allows the display of OHS files in a textual manner.
	 * It is assumed that file is of .isf or .tsf.	 
	 *
	 * @param obj  Object in the GUI from which EngMode is invoked.
	 */
	public  EngMode(String title,  ObjectContainer obj) {
		displayResults_.setVisible(false);
		fileChooser_.setMultiSelectionEnabled(true);
		fileChooser_.addChoosableFileFilter(isfFilter);
		fileChooser_.addChoosableFileFilter(tsfFilter);
		fileChooser_.setDialogTitle("Engineering Mode : Select .isf/tsf file");
		displayResults_.clearTextArea();

		/* for some reason the filefilter is always remembered even
		 * if you choose a different dir for initial location
		 */
		if ( fileChooser_.getFileFilter().equals(fileChooser_.getAcceptAllFileFilter() )) {
			fileChooser_.setFileFilter(tsfFilter);			
		}

		// The tsf filter is set unconditionally, so the check above never changes the outcome; the
		// dialog always opens on tsf files.
		fileChooser_.setFileFilter(tsfFilter);
		fileChooser_.clearSelection();

		int retVal = fileChooser_.showOpenDialog(null);
		File files[] = fileChooser_.getSelectedFiles();

		// Files are read before the return value is checked, so a cancelled dialog returns here or
		// fails the check below without doing any work.
		if (files ==null)
			return;
		if(retVal==JFileChooser.APPROVE_OPTION)	{

			MainWindow.getView().hideViews();

			// The cast assumes the container's top-level ancestor is a MenuGroups; any other
			// window type throws ClassCastException.
			new IncrementalActionAutomaton(
					new IncrementalEngMode(files), (MenuGroups) obj.getTopLevelAncestor(),
					"Verifying files...");
		}
	}



	/**
	 *  private class used to incrementally report on .isf and .tsf files. 
	 **/
	private class IncrementalEngMode implements IncrementalAction {

		/** handle to the files we are processing */
		File docs[];

		/** handles to directory structure */
		private String instrument_;
		private String rootInstDir_;
		private boolean indexExists = true;
		private boolean instrumentExists = true;

		/**  total tmpl files processed */
		private Vector tmplList_   = new Vector();  

		/**  list of failing tmpl files */
		private Vector tmplErrList_= new Vector();  

		/**  the instrument */
		private Instrument inst_;


		private boolean processTsfs = false;
		private boolean processIsfs = false;

		private boolean updateTsfCache_ = false;
		private boolean updateIsfCache_ = false;


		/** list of TSFs associated with instrument (if exists) */
		TemplateSignatureSummary [] templateSignatureSummary_;


		/**  
		 *   Constructor.
		 *
		 *     @param files : files to be processed.  
		 */
		public IncrementalEngMode(File files[]) {
			// The type of the first file decides the mode; later files of the other extension are
			// skipped in performStep because only one of processTsfs or processIsfs is set.
			docs = files;

			if ((docs[0].getName()).endsWith(".tsf")) { 
				processTsfs = true;
				instrument_    = docs[0].getParent();

				File sourceDir = new File(instrument_);
				instrument_    = sourceDir.getName();


				if ( sourceDir.exists() ) {
					File uberDir  = new File(sourceDir.getParent());
					if (uberDir.exists()) {
						try {
							// If the folders do not exist or the canonical path fails,
							// rootInstDir_ stays null and the equals call below throws
							// NullPointerException.
							rootInstDir_ =  uberDir.getCanonicalPath();
						} 
						catch ( IOException e) 
						{  }
					}
				}


				// The cache is updated only when the tsf files sit in an instrument folder
				// directly under the configured instrument directory.
				if (rootInstDir_.equals(AppConfig.getAppConfig().getInstrumDir()))
					updateTsfCache_=true;



				// The instrument name is the tsf file's parent folder name.
				if (!InstrumentList.getInstance().instrumentExists(instrument_)) {
					indexExists=false;
				} 
				else {
					/* could be in cache */
					inst_ = InstrumentList.getInstance().getInstrument(instrument_);
					// The summary list read here is edited in place by doErrorReport and merged
					// again in endOfAction.
					templateSignatureSummary_ = inst_.getTemplateSummaryList();
					displayResults_.clearTextArea();                				
				}

			}

			if ((docs[0].getName()).endsWith(".isf")) { 
				processIsfs = true;
			}

			/** make sure window is clear */
			displayResults_.clearTextArea();
			displayResults_.setVisible(true);
		}



		/**
		 *  report number of steps remaining.
		 **/
		public int getNumStepsRemaining(int currentStep)
		{    
			// Steps are counted from the non-null entries of docs starting at currentStep.
			return ObjUtils.howManyNotNull(docs, currentStep);
		}


		/**
		 *  nothing to do at the start.
		 */
		public void startOfAction() {
		}

		/**
		 *  update the template summary list of the instrument.
		 */
		public void endOfAction()  	{
			// Existing summaries are copied into tmplList_ after the steps have run, except those
			// named in tmplErrList_; new summaries for templates not yet listed were already added
			// in doErrorReport.
			if (processTsfs) {
				if ( templateSignatureSummary_ != null) 
					for (int i=0; i<templateSignatureSummary_.length; i++) {
						boolean skipIt = false;

						for (int j=0; j<tmplErrList_.size();j++) {
							String s = (String) tmplErrList_.elementAt(j);
							if ( s.equals(templateSignatureSummary_[i].getTemplateName()))
								skipIt = true;
						}                			   

						if (!skipIt)  
							tmplList_.addElement(templateSignatureSummary_[i]);
					} 

				// The instrument gets a fresh array built from tmplList_, replacing its previous
				// summary list completely.
				if (updateTsfCache_ && inst_ != null) {
					TemplateSignatureSummary [] summaryList = new TemplateSignatureSummary[tmplList_.size()];   
					tmplList_.copyInto(summaryList);
					inst_.setTemplateSummaryList(summaryList);
				}    			                
			}
		}

		/**
		 *  Update the gui and do the i'th step
		 *
		 *     @param i : step to be performed (processed)  
		 */  
		public void performStep(int i) {
			String tmplName    = "";
			String insName     = "";


			if (docs[i] != null) { 



				// The non-short-circuit & evaluates both sides, which is harmless here because
				// neither side has side effects.
				if ( (docs[i].getName()).endsWith(".tsf")  & processTsfs) {
					insName  =  docs[i].getParent();

					File sourceDir = new File(insName);

					String fileName = docs[i].getName(); 

					// The template name is the text before the first dot, so "a.b.tsf" yields "a".
					int pointOffset = fileName.indexOf(".");

					if ( pointOffset != -1) {
						tmplName = fileName.substring(0,pointOffset);

						doErrorReport(sourceDir.getName(), tmplName);  
					}

					return;
				}

				if ((docs[i].getName()).endsWith(".isf")  & processIsfs) {
					doErrorIsf(docs[i]);
					return;
				}

			}
		}

		/** 
		 * Runs a cross-check on given instrument file.
		 *
		 * @param isfFile represents the isf file.
		 */ 
		public void doErrorIsf(File isfFile) {
			String insFileName = "";
			Instrument instFile = null;
			try {

				String fileName = isfFile.getName();
				int pointOffset = fileName.indexOf(".");

				File sourceDir = new File (isfFile.getParent());
				String uberDir =  sourceDir.getCanonicalPath();

				if (uberDir.equals( AppConfig.getAppConfig().getInstrumDir() )) 
					updateIsfCache_ = true;

				// The name has an extension because the chooser delivered a .isf file; a name with
				// no dot would give pointOffset -1 and throw StringIndexOutOfBoundsException.
				insFileName = fileName.substring(0,pointOffset); 

				instFile = new Instrument(uberDir+File.separatorChar+insFileName, isfFile.getAbsolutePath());

				displayResults_.setTextArea(instFile.toEngString());

				// An instrument with a critical error is reported but never inserted into the
				// InstrumentList cache.
				if ( instFile.getCriticalStatus() ) return;

				// updateIsfCache_ is never reset, so once one file comes from the instrument
				// directory, every later isf in the same run is inserted as well.
				if (updateIsfCache_) {
					InstrumentList.getInstance().insertInstrument(instFile);
				}
			} 
			catch ( IOException e) 
			{ 
				ErrorMessages.announceIOError(null,e);
			} 
			catch ( InstrumentException e) 
			{ 
				ErrorMessages.announceIOError(null,e);
			} 
		}



		/** 
		 * Runs a cross-check on given TSF file.
		 *
		 * @param instrument represents the name of the instrument folder to which this
		 *        object belongs.
		 * @param objName represents the name of the object to report about.
		 */
		public void doErrorReport(String instrument, String objName) {

			try {

				TemplateSignatureMetaData templateMetaData = null;

				// Files from the instrument directory are resolved by instrument name alone; files
				// elsewhere need rootInstDir_ to locate them.
				if (updateTsfCache_)
					templateMetaData = TemplateSignatureFactory.createTemplateMetaData(instrument,objName);
				else 
					templateMetaData = TemplateSignatureFactory.createTemplateMetaData(rootInstDir_,instrument,objName);


				// A template with a critical error is listed so endOfAction leaves out its
				// existing summary.
				if ( templateMetaData.getCriticalStatus()) 
					tmplErrList_.addElement(objName);
				displayResults_.setTextArea(templateMetaData.toEngString());


				// update an existing summary, or add a new one,
				// only if there is no critical error


				if ( templateSignatureSummary_ !=null & updateTsfCache_) 	{

					boolean found = false;
					for (int i=0; i<templateSignatureSummary_.length; i++) {
						if (objName.equals(templateSignatureSummary_[i].getTemplateName())) {
							found=true;
							if ( templateMetaData.getCriticalStatus()) {
								// dont replace
							} else { 
								// The existing summary object is updated in place, so the
								// instrument's current list changes before endOfAction replaces
								// it.
								templateSignatureSummary_[i].setTemplateType(templateMetaData.getTemplateType());
								templateSignatureSummary_[i].setTemplateDesc(templateMetaData.getTemplateDesc());
								templateSignatureSummary_[i].setTemplateMode(templateMetaData.getMode());
							}
						}
					}  // for i


					if (found==false && !templateMetaData.getCriticalStatus()) {
						// add summary to tmplList_ if not error
						TemplateSignatureSummary summ = new TemplateSignatureSummary();
						summ.setTemplateType(templateMetaData.getTemplateType());
						summ.setTemplateDesc(templateMetaData.getTemplateDesc());
						summ.setTemplateMode(templateMetaData.getMode());
						summ.setTemplateName(templateMetaData.getTemplateName()); 
						tmplList_.addElement(summ);   
					}
				}
			} 
			catch ( IOException e) 
			{ 
				ErrorMessages.announceIOError(null,e);
			}			
		}



	}
}
