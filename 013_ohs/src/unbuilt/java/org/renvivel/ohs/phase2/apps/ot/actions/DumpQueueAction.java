/*
 * Writes a text dump of each calibration block in the first selected open queue into a directory
 * the user chooses, one ".obd" file per block. actionPerformedImpl collects the queue's OB ids,
 * shows the shared directory chooser and checks write permission. It then hands the ids and the
 * path to an IncrementalDumpQueue run by IncrementalActionAutomaton. The automaton drives the
 * inner class one index at a time through performStep, which loads the block with doDump and
 * writes its OBD text. An overwrite choice made in one step is kept for the later steps of the
 * same run.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class DumpQueueAction extends ActionSuperclass {
  
  private static Logger stdlog_ = Logger.getLogger(DumpQueueAction.class);

	private QueueContainer otMainView_;

  /**
   * One chooser is shared by every instance, so the directory picked last is offered next time.
   */
  private static SwingFileChooser fileChooser_ = new SwingFileChooser();
  
	static {
	  // Runs once at class load, so the chooser opens in the parent of the configured dump
	  // directory with that directory preselected.
	  File dumpFile = new File(AppConfig.getAppConfig().getDumpDir());
	  fileChooser_.setCurrentDirectory(new File(dumpFile.getParent()));
	  fileChooser_.setSelectedFile(dumpFile);
	}

	public DumpQueueAction(QueueContainer otMainView,
																final String name) {
		// The container is cast to JFrame here and to MenuGroups when the dump starts, so it must
		// be both.
		super((JFrame)otMainView, name);
		otMainView_ = otMainView;
	}
	



	public void actionPerformedImpl(final ActionEvent ev) {
		stdlog_.debug("!!!!!!!!!!!!!!! Dump Action Event "+ev); 

		ObjectManager om = ObjectManager.getObjectManager();
                            String fileName = "";

		long [] queueIds;

		queueIds = otMainView_.getSelectedOpenQueueIds();
		// With no open queue selected, the action returns before any dialog appears.
		if (queueIds.length == 0) {
			return;
		}
		
		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fileChooser_.showOpenDialog(null);
		
		int returnValueOpt=-1;
		
		long id= Config.getCfg().tableToUniqueId(queueIds[0], Queue.class);
		stdlog_.debug("Ids "+id);
		// Only the first selected queue is dumped, even when several are selected.
		QueueView  manager = OTViewManager.getOTViewMgr().getQueueView(queueIds[0]);
		QueueItemsBView view= manager.getQueueItemsBView();
		long[] obIds = view.getAllOBsId(false);
			
				
		if (returnVal == JFileChooser.APPROVE_OPTION ) {
			File f = fileChooser_.getSelectedFile();

			// An unwritable directory stops the action before any file is created.
			if (!f.canWrite() ) {
				JOptionPane.showMessageDialog(null,
							new Object[] {"No write permissions to dump queue to this directory"},
										"No write permisssions",
										JOptionPane.ERROR_MESSAGE);
				return;
			}
				String path = fileChooser_.getSelectedFile()
										.getAbsolutePath()+java.io.File.separator;

				int result=0;
				switch(result){

					case 0:	

						// The automaton calls performStep once for each index of obIds.
						new IncrementalActionAutomaton(new IncrementalDumpQueue(obIds,
																									  path),
																									  (MenuGroups)otMainView_,
																									 "Dumping....");

					default:
				}
		}
  }

  /**
   * Holds the ids and target directory for one dump run. returnValueOpt_ starts at -1, so the
   * first existing file always triggers a prompt.
   */
  public class IncrementalDumpQueue implements IncrementalAction {

		private	long [] obIds_;
		private	int objCount_;
		private String path_;
		int returnValueOpt_=-1;
		private ObjectManager  objMgr_;

		public IncrementalDumpQueue(final long [] obIds,
															final String path) {
				obIds_ = obIds;
				objCount_ = obIds_.length;
				path_ = path;
				objMgr_= ObjectManager.getObjectManager();
		}

	  /**
	   * Boxes the ids because ObjUtils.howManyNotNull takes an object array, and returns its count
	   * for the given counter.
	   */
	  public int getNumStepsRemaining(final int counter) {
			Long[] obIds = new Long[obIds_.length];
			for ( int i =0; i < obIds_.length; i++) {
						obIds[i] = new Long(obIds_[i]);
			}
				return ObjUtils.howManyNotNull(obIds, counter);
		}

		/**
		 * A failure is logged with the OB id and the run moves on to the next step, so one bad
		 * block does not stop the rest.
		 */
		public void performStep(final int counter) {	
				try {
			  	doDump((long) obIds_[counter]);
				} catch (ObjectNotFoundException objNotFoundEx) {
					stdlog_.error("Could not find OB "+obIds_[counter]+" to dump", objNotFoundEx);
				} catch (ObjectIOException ioEx) {
					stdlog_.error("Could not read OB "+obIds_[counter]+" to dump", ioEx);
				} catch (IOException ioEx) {
					stdlog_.error("Could not write dump file for OB "+obIds_[counter], ioEx);
				}
		}
  
		public void startOfAction() {
		}
  
		public void endOfAction() {
	
		}

		public void doDump(final long obId) throws ObjectIOException, ObjectNotFoundException, IOException {


				stdlog_.debug("@@@@@@@@@@@@@@ OB ID "+obId);
				Class c= Config.getCfg().getClassFromId(obId);
				stdlog_.debug("Class = "+c);

			CalibrationBlock cb = (CalibrationBlock)objMgr_.getBusObj(Media.DBASE, obId, c);
				// For id 42 and name "Dark frame", the file name becomes "42Dark-frame.obd".
				String fileName= String.valueOf(obId)+
												cb.getName().replace(' ', '-')+
												 ".obd";

		File file =new File(path_+fileName);
		// 0 = overwrite this file, 2 = overwrite all without asking again
		if (file.exists() && returnValueOpt_ != 2 ) {
				// Once the user has answered 2, later existing files skip this prompt for the rest
				// of the run.
				OverwriteOptionPane option = new OverwriteOptionPane();
				returnValueOpt_ = option.showOptionDialog(null,
																		"Do you wish to overwrite previously dumped file "+
																		fileName +" ?",
																		"Overwrite files");
		}

		// A new file is always written. An existing one is written only after answer 0 or 2; any
		// other answer leaves it untouched.
		if (!file.exists() ||
			 returnValueOpt_ == 0 	||
			 returnValueOpt_ == 2) {

					stdlog_.debug("file "+path_+fileName);
					FileWriter fw= new FileWriter(path_+fileName);
					String qid = cb.toOBD( true,
																	objMgr_.getDbaseId(cb),
																	OHSApplication.getShortDesc());
					fw.write(qid);
					fw.close();
		}

		}
	}
}
