package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/** Action link for dump the queue to file. **/
public class DumpQueueAction extends ActionSuperclass
{

	/** Standard category for Log4J **/
	private static Category stdlog_ = Category.getInstance(DumpQueueAction.class);

	/** Reference to the queue container **/
	private QueueContainer otMainView_;

	/** The file chooser for dumping to a particular directory **/
	private static SwingFileChooser fileChooser_;

	/////////////////////////////////////////////
	//
	// Class initialisation
	//
	/////////////////////////////////////////////

	static
	{
		// One chooser is shared by all instances, so a directory picked in one dump is offered
		// again in the next.
		fileChooser_ = new SwingFileChooser();
		File initFile = new File(AppConfig.getAppConfig().getDumpDir());
		// The chooser opens in the parent of the configured dump directory with that directory
		// preselected, so accepting at once dumps into the configured directory.
		fileChooser_.setCurrentDirectory(new File(initFile.getParent()));
		fileChooser_.setSelectedFile(initFile);
	}

	/////////////////////////////////////////////
	//
	// Constructor
	//
	/////////////////////////////////////////////

	/**
	* Constructor that constructs the action object with a specific
	* connection to the parent view
	*
	* @param otMainView link to the parent view
	* @param name label associated to the command
	*/
	public DumpQueueAction(QueueContainer otMainView, String name)
	{
		// The container must also be a JFrame, and later a MenuGroups; other containers fail these
		// casts with ClassCastException.
		super((JFrame) otMainView, name);

		otMainView_ = otMainView;
	}

	/////////////////////////////////////////////
	//
	// Public and local methods
	//
	/////////////////////////////////////////////

	/**
	* Called when used
	*
	* @param ev An instance of event class
	*/
	public void actionPerformedImpl(ActionEvent ev)
	{
		stdlog_.debug("!!!!!!!!!!!!!!! Dump Action Event " + ev);

		ObjectManager.getObjectManager();

		// Get the unique ids of the selected open queues

		long[] id = otMainView_.getSelectedOpenQueueIds();

		if (id.length == 0)
		{
			return;
		}

		/*************************************************************/
		// Get the absolute path where the user wants to dump the OBs
		/*************************************************************/

		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int chooserReturnVal = fileChooser_.showOpenDialog(null);

		// Only the first selected queue is used; any further selected queues are ignored.
		stdlog_.debug("Ids " + Config.getCfg().tableToUniqueId(id[0], Queue.class));

		// Collect the ids of all the OBs of the first selected queue

		long[] obIds = OTViewManager
		        .getOTViewMgr()
		        .getQueueViewManager(id[0])
		        .getQueueItemsBView()
		        .getAllOBsId(false);

		// The OB ids are read before this check, so the queue view is queried even when the dialog
		// is cancelled.
		if (chooserReturnVal != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		File file = fileChooser_.getSelectedFile();

		/***************************************/
		// dumping the OBs to a specified path
		/***************************************/

		if (!file.canWrite())
		{
			JOptionPane.showMessageDialog(null,
			    new Object[]
			    {
			        "No write permissions to dump queue to this directory"
			    },
			    "No write permisssions", JOptionPane.ERROR_MESSAGE);

			return;
		}

		// The path ends with a separator so doDump can append a bare file name to it.
		IncrementalAction incrAction = new DumpQueueAction.IncrementalDumpQueue(
		    obIds,
		    (file.getAbsolutePath()
		        + File.separator));

		// Run the dump as an incremental action

		new IncrementalActionAutomaton(incrAction, (MenuGroups) otMainView_, "Dumping....");
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Inner class to perform a load in a separated non-GUI Thread
	// This inner class is an incremental action
	//
	/////////////////////////////////////////////////////////////////////////////
	public class IncrementalDumpQueue
	    implements IncrementalAction
	{
		private long[] obIds_;
		private int objCount_;
		private String path_;

		/** Last answer of the overwrite dialog; 0 overwrites this file, 2 overwrites all files */
		int returnValueOpt_ = -1;

		private ObjectManager objMgr_;

		/****************************************/
		/*	Constructor
		/***************************************/
		public IncrementalDumpQueue(long[] obIds, String path)
		{
			// The array is kept as given, so later changes by the caller show up in the steps
			// still to run.
			obIds_ = obIds;
			objCount_ = obIds_.length;
			path_ = path;
			objMgr_ = ObjectManager.getObjectManager();
		}

		/**
		 * Returns the number of action steps still to perform. performStep() is called once for
		 * each returned step, until this method returns 0.
		 * @param stepsDone Reports the current number of steps already executed. 0 when performStep() has not yet been called.
		 * @return The number of steps still not executed. 0 when no step remains.
		 */
		public int getNumStepsRemaining(int stepsDone)
		{
			// tricky way to avoid cast problem. Probably there's a better way.
			Long ids[] = new Long[obIds_.length];

			// The values are boxed into a new array on every call; each entry comes from a
			// primitive, so none is null.
			for (int i = 0; i < obIds_.length; i++)
			{
				ids[i] = new Long(obIds_[i]);
			}

			return (ObjUtils.howManyNotNull(ids, stepsDone));
		}

		/**
		 * Performs this, a specific action step. This is subroutine is called until
		 * getNumStepsRemaining() returns 0.
		 *
		 * @param stepsDone Reports the current number of steps already executed. 0 when performStep() has not yet been called.
		 */
		public void performStep(int stepsDone)
		{
			try
			{
				// Each step dumps the OB at the index equal to the number of steps already done.
				doDump(obIds_[stepsDone]);
			}
			catch (ObjectNotFoundException ex)
			{
				// A failing OB is logged and skipped, and the remaining OBs are still dumped.
				stdlog_.error("Could not find OB " + obIds_[stepsDone] + " to dump", ex);
				return;
			}
			catch (ObjectIOException ex)
			{
				stdlog_.error("Could not read OB " + obIds_[stepsDone] + " to dump", ex);
				return;
			}
			catch (IOException ex)
			{
				stdlog_.error("Could not write dump file for OB " + obIds_[stepsDone], ex);
				return;
			} // try catch
		}

		/**
		 * Notifies the implementing class that the action steps are about to start. Usually
		 * such method includes public-and-private-data initialization, dialog opening, etc..
		 */
		public void startOfAction()
		{
		}

		/**
		 * Notifies the implementing class that the action steps are over.
		 */
		public void endOfAction()
		{
		}

		public void doDump(long obid)
		    throws ObjectIOException, ObjectNotFoundException, IOException
		{
			stdlog_.debug("@@@@@@@@@@@@@@ OB ID " + obid);

			Class clz = Config.getCfg().getClassFromId(obid);

			stdlog_.debug("Class = " + clz);

			// Every id must belong to a CalibrationBlock or a subclass; anything else throws
			// ClassCastException.
			CalibrationBlock busObj = (CalibrationBlock) objMgr_.getBusObj(Media.DBASE, obid, clz);

			/********************************************************************/
			// get the path specified by the user and create an OBD File if it
			// dosen't exist or overwrite it
			/********************************************************************/

			String fileName = obid + busObj.getName().replace(' ', '-') + ".obd";

			// The name is the id followed by the OB name with spaces turned into hyphens, e.g. id
			// 123 and "My OB" give "123My-OB.obd".
			File f = new File(path_ + fileName);

			// An answer of 2 is kept for the rest of the dump, so no later file asks again. Any
			// other answer applies only to this file, and the next existing file asks again.
			if (f.exists() &&
			    (returnValueOpt_ != 2))
			{
				OverwriteOptionPane overWritePane = new OverwriteOptionPane();

				returnValueOpt_ = overWritePane.showOptionDialog(null,
				        "Do you wish to overwrite previously dumped file " +
				    fileName + " ?",
				        "Overwrite files");
			}

			if ((!f.exists()) ||
			    (returnValueOpt_ == 0) ||
			    (returnValueOpt_ == 2))
			{
				stdlog_.debug("file " + path_ + fileName);

				// FileWriter replaces the old content of an existing file instead of appending to
				// it.
				FileWriter writer = new FileWriter(path_ + fileName);

				// Get the OB to its OBD format and append it to the writer

				writer.write(busObj.toOBDFormat(true));

				// Close the file writer object

				writer.close();

			} // if
		}
	}

}
