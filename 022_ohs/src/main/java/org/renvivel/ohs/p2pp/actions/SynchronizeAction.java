/*
 * Applies a copied target, constraint set, acquisition template or observation description from
 * the local clipboard to blocks in a folder grid view, either the selected rows or every row.
 * actionPerformedImpl resets shared state, checks the clipboard, the ID list and the instrument,
 * asks for confirmation, and on "Yes" passes an IncrementalSynchronise to a
 * P2PPIncrementalActionAutomaton. Each performStep loads one business object from local media and
 * copies the clipboard data into it, adding failures to a log buffer. endOfAction opens the log
 * window only when errors were counted. The counters, finished flag, log buffer and log window are
 * static, so every instance of the action shares them.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.p2pp.BOSelection;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class represents 'synchronise' operations: the user copies some object
 * then selects one or more objects from a Grid view and synchronises these
 * objects with the clipboard.
 */
public class SynchronizeAction extends ActionSuperclass
	{

	private static Category stdlog_ =
	    Category.getInstance( SynchronizeAction.class.getName() );


	/**
	 * Grid whose selected or complete ID list is synchronised; its top-level ancestor is the
	 * parent of the dialogs.
	 */
	private FolderGridView folderView_ = null;

	/**
	 * When true, every object in the folder is synchronised and the grid selection is ignored.
	 */
	private boolean syncFolder_ = false;

	/**
	 * Class constructor
	 * @param name the name of the action to be associated to the MenuItem
	 */
	public SynchronizeAction( FolderGridView gridView, String name,
	    boolean syncFolder )
		{
		super(gridView, name);
		folderView_ = gridView;
		syncFolder_ = syncFolder;
		}

	/**
	 * Method invoked when the user selects the 'synchronise' menu item.
	 * @param event the action event generated on the Synchronise menu event
	 */
	public void actionPerformedImpl(ActionEvent event)
		{
		// Static state is reset on every invocation, so each run starts with zero errors, an empty
		// log and finished cleared; getNumStepsRemaining and performStep both read finished.
		nb_errs = 0;
		nb_good = 0;
		finished = false;
		sb_log = new StringBuffer();
		// Hides and empties the log window left over from an earlier run before any new error is
		// recorded.
		fileMenu_.clearTextArea();
		fileMenu_.setVisible(false);
		// Get the clipboard
		Transferable clipboard = LocalClipboard.CLIPBOARD.getContents(this);
		// Index 0 ("Yes") is the only answer the switch below acts on; closing the dialog returns
		// -1 and falls into the default branch.
		Object[] options = {"Yes", "No", "Cancel"};
		if (clipboard == null)
			{
			JOptionPane.showMessageDialog(
			    folderView_.getTopLevelAncestor(),
			    new Object[]
			    {
			        "No object was copied to the clipboard",
			        "Select Copy Target,Copy OD,Copy CS or Copy Acquisition ",
			        "from the details view if you want to Synchronise data."
			    },
			    "Clipboard is empty",
			    JOptionPane.ERROR_MESSAGE);
			return; // we cannot synchronise with a null clipboard
			}
		// Get the objects to synchronise
		Class displayedObjectClass = folderView_.getDisplayedObjectClass();
		Long[] IDs;
		if (!syncFolder_)
			{
			IDs = folderView_.getAllSelected();
			                         }
		else
			{
			IDs = folderView_.getAll();
			}
		// The same "no selected" message appears in folder mode when the folder is empty.
		if (IDs.length == 0)
			{
			JOptionPane.showMessageDialog(
			    folderView_.getTopLevelAncestor(),
			    new Object[]
			    {
			        "There are no selected " +
			         SimpleStorableObject.getDisplayName(displayedObjectClass),
			        "Which objects should be Synchronised?"
			    },
			    "No " +
			    SimpleStorableObject.getDisplayName(displayedObjectClass) +
			    " selected",
			    JOptionPane.ERROR_MESSAGE);
			return;
			}
		// Deal with the clipboard object
		DataFlavor selected = ( (BOSelection) clipboard).getSelectedFlavor();
		Object copied = null;
		try
			{
			// If extraction throws, copied stays null: no instanceof test below matches, no
			// instrument check runs and menuSuffixCopied stays null, so the question ends with the
			// text "null".
			copied = clipboard.getTransferData(selected);
			} catch (UnsupportedFlavorException e)
			{
			} catch (IOException e)
			{}
		String menuSuffixCopied = null;
		String copiedName = null;
		if (copied instanceof BusinessObject)
			{
			copiedName = ( (BusinessObject) copied).getName();
			}
		// A template or observation description must belong to the folder's observing run's
		// instrument; for example, a template whose instrument name differs from the run's
		// instrument code stops here before the confirmation dialog.
		if (copied instanceof TemplateSignature ||
		    copied instanceof ObservationDescription)
			{
			String instrument = null;
			if (copied instanceof TemplateSignature)
				{
				instrument = ( (TemplateSignature) copied).getInstrumentName();
				}
			if (copied instanceof ObservationDescription)
				{
				instrument = ( (ObservationDescription) copied).getInstrument();
				}
			if (instrument.equals(folderView_.getFolder().findObsRun().
			    getInstCode()))
				{ // it is ok
				}
			else
				{
				JOptionPane.showMessageDialog(
				    folderView_.getTopLevelAncestor(),
				    new Object[]
				    {
				        "The destination observing run ",
				        "uses a different instrument.", " ",
				        "Synchronisation failed."
				    },
				    "Synchronisation failed",
				    JOptionPane.ERROR_MESSAGE);
				return;
				}
			}

		// --------------------------
		// if it is an OB
		if (displayedObjectClass.equals(ObservationBlock.class))
			{
			if (copied instanceof Target)
				{
				menuSuffixCopied = "Target : " + copiedName;
				}
			if (copied instanceof ConstraintSet)
				{
				menuSuffixCopied = "ConstraintSet : " + copiedName;
				}
			if (copied instanceof TemplateSignature)
				{
				menuSuffixCopied =
				    "Acquisiton Template : " +
				    ( (TemplateSignature) copied).getTemplateName();
				}
			}
		// ------------
		// if it is a CB
		if ( (displayedObjectClass.equals( CalibrationBlock.class) || displayedObjectClass.equals( ObservationBlock.class)) &&
		    (copied instanceof ObservationDescription))
			{
			// Observation descriptions are accepted for both calibration and observation block
			// grids, matching the branch in doSynchronisation.
			menuSuffixCopied = "ObsDesc : " + copiedName;
			}

		// setup the message for the question
		String message = null;
		if (!syncFolder_)
			{
			message = "Do you want to synchronise the " +
			    SimpleStorableObject.getDisplayName
			    (displayedObjectClass) + "(s)" +
			    "\nselected in the grid with " + menuSuffixCopied + "\n";
			}
		else
			{
			message = "Do you want to synchronise the " +
			    SimpleStorableObject.getDisplayName
			    (displayedObjectClass) + "(s)" +
			    "\nin this folder with " + menuSuffixCopied + "\n";
			}

		// The dialog is parented to the grid itself, while the error dialogs above use its
		// top-level ancestor.
		int answer = JOptionPane.showOptionDialog(folderView_,
		    message, "Synchronise",
		    JOptionPane.DEFAULT_OPTION,
		    JOptionPane.INFORMATION_MESSAGE,
		    null,
		    options, options[ 0]);
		switch (answer)
			{
			case 0: // synchronize o.k.
				IncrementalSynchronise incrPaste =
				    new IncrementalSynchronise(displayedObjectClass,
				    Media.LOCAL, IDs, copied);

				// The automaton receives the incremental action, the top-level window cast to
				// MenuGroups and the progress title.
				P2PPIncrementalActionAutomaton pasteManager = new
				    P2PPIncrementalActionAutomaton(incrPaste,
				    ( (MenuGroups) folderView_.getTopLevelAncestor()),
				    "Synchronise....");
				break;
			case 2: // synchronize cancelled
				break;
			default:
				break;
			}
		}

	/**
	 * Inner class synchronising the selected objects, one per step, with the
	 * copied object.
	 */
	public class IncrementalSynchronise implements IncrementalAction
		{
		/**
		 * Each step loads its destination object through this persistence manager.
		 */
		private Persistence mMgr_ = Persistence.getInstance();
		private Long[] idLongs_;
		private Class objType_;
		private Media device_;
		private boolean deepCopy_;
		private DirectoryNode dir_;
		private boolean failedCopy_;
		private Object obj_;
		/**
		 * Number of non-null entries in idLongs_, counted once in the constructor.
		 */
		private int objCount_;

		/**
		 * Constructor: setup the action to synchronise the objects with the
		 * passed IDs with the passed object.
		 */
		public IncrementalSynchronise(Class objType, Media device,
		    Long[] idLongs, Object obj)
			{
			objType_ = objType;
			idLongs_ = idLongs;
			device_ = device;
			obj_ = obj;
			objCount_ = 0;
			for (int i = 0; i < idLongs.length; i++)
				{
				if (idLongs[ i] != null)
					{
					objCount_++;
					}
				}
			}

		public int getNumStepsRemaining(int currentStep)
			{
			if (!finished)
				{
				// Remaining work is the count of non-null IDs from currentStep onward, as returned
				// by ObjUtils.howManyNotNull; once finished is set this is 0.
				return ObjUtils.howManyNotNull(idLongs_, currentStep);
				}
			return 0;
			}

		public void performStep(int step)
			{

			// A null ID still uses up a step index but does nothing; for 3 IDs with the middle one
			// null, steps 0 and 2 synchronise and step 2 sets finished.
			if (!finished && idLongs_[ step] != null)
				{
				doSynchronisation(idLongs_[ step].longValue());
				}
			// mark the action finished once the last ID has been processed
			if (step + 1 == idLongs_.length)
				{
				finished = true;
				}
			}

		public void startOfAction()
			{

			}

		public void endOfAction()
			{

			// Reports only after all steps, so errors from every object are collected into a
			// single log.
			showFinalMsg();
			}

		/**
		 * Synchronises the business object with the given ID with the copied
		 * object.
		 */
		public void doSynchronisation(long destId)
			{

			BusinessObject destBO = null;
			try
			{
			// Destination objects are read from device_, which is Media.LOCAL when created by
			// actionPerformedImpl; a missing ID is reported by announceNoObject.
			destBO = (BusinessObject) mMgr_.getBusObj(device_,
			    destId,
			    objType_);
			// Checked-in objects are skipped, logged by name and counted as errors, and no
			// properties are copied into them.
			if (destBO.isCheckedIn())
				{
				sb_log.append(destBO.getName() +
				    ": Can not paste, Business Object is locked!\n");
				nb_errs++;
				return;
				}

			if (objType_.equals(ObservationBlock.class)
			    )
				{
				ObservationBlock obBlock = (ObservationBlock) destBO;
				if (obj_ instanceof BusinessObject)
					{
					// The source's simple properties are copied onto the OB's own target or
					// constraint set, so those objects are changed in place.
					String[] props = ( (BusinessObject) obj_).simpleProperties();

					if (obj_ instanceof Target)
						{
						( (BusinessObject) obj_).copyProperties(props,
						    obBlock.getTarget());
						}
					if (obj_ instanceof ConstraintSet)
						{
						( (BusinessObject) obj_).copyProperties(props,
						    obBlock.getConstraintSet());
						}
					}
				if (obj_ instanceof TemplateSignature)
					{
					// The OB gets a new TemplateSignature built from the copied one.
					obBlock.setTemplateSignature(new TemplateSignature(
					    (TemplateSignature) obj_));
					// Only acquisition templates push paramfile contents into the OB's target and
					// constraint set.
					if ( ( (TemplateSignature) obj_).getTemplateType().equals(
					    "acquisition"))
						{
						Parameter[] param = ( (TemplateSignature) obj_).
						    getParamList();
						for (int p = 0; p < param.length; p++)
							{
							// Target and constraint set are updated in separate try blocks, so a
							// failure in one still lets the other run; these failures show a
							// dialog but are neither logged nor counted in nb_errs.
							if (param[ p].getType().equals("paramfile"))
								{
								ParamFileParameter pfParam =
								    (ParamFileParameter) param[ p];
								// update Target info from the paramfile
								try
									{
									obBlock.getTarget().
									    updateFromParamFileParameter(pfParam);
									} catch (Exception e)
									{
									// not possible to update Target info!
									String paramName = pfParam.getParameterName();
									String message = "Error while synchronizing paramfile\n" +
									    "attached to parameter " + paramName + ":\n" +
									    e.getMessage() + "\n" +
									    "Target info was not updated.";
									JOptionPane.showMessageDialog(
									    MainWindow.getPrincipalWindow(),
									    message,
									    "Error in paramfile",
									    JOptionPane.ERROR_MESSAGE);

									}
								try
									{
									// to update Constraint set info
									ConstraintSet cs = obBlock.getConstraintSet();
									if (cs != null)
										{ // getConstraintSet may be null
										cs.
										    updateFromParamFileParameter(pfParam);
										} // if
									} catch (Exception e)
									{
									// not possible to update Constraint Set info!
									String paramName = pfParam.getParameterName();
									String message = "Error while synchronizing paramfile\n" +
									    "attached to parameter " + paramName + ":\n" +
									    e.getMessage() + "\n" +
									    "Constraint Set info was not updated.";
									JOptionPane.showMessageDialog(
									    MainWindow.getPrincipalWindow(),
									    message,
									    "Error in paramfile",
									    JOptionPane.ERROR_MESSAGE);

									} // try-catch
								}

							// Runs for each parameter of the acquisition template, paramfile or
							// not, recalculating the execution time for the destination object.
							CalibrationBlock.
							    getCalculateExecutionTime( (
							    CalibrationBlock) destBO);
							}
						}

					}

				}
			// Observation descriptions are copied onto the destination's OD for both block types,
			// after which the execution time is recalculated.
			if (objType_.equals(ObservationBlock.class)
			    || objType_.equals(CalibrationBlock.class)
			    )
				{
				if (obj_ instanceof ObservationDescription)
					{
					String[] props = ( (BusinessObject) obj_).simpleProperties();
					( (BusinessObject) obj_).copyProperties(props,
					    ( (CalibrationBlock) destBO).getOd());
					CalibrationBlock.getCalculateExecutionTime( (
					    CalibrationBlock) destBO);
					}
				}
			} catch (ObjectNotFoundException onfe)
			{
			// Lookup and I/O failures go through the superclass's announce methods and do not
			// change nb_errs.
			announceNoObject(onfe);

			} catch (ObjectIOException ioe)
			{
			announceIOError(ioe);

			} catch (IllegalAccessException iae)
			{
			} catch (NoSuchMethodException iae)
			{
			} catch (InvocationTargetException ite)
			{}
			}

		/** display the final message */
		public void showFinalMsg()
			{
			// With no counted errors the action finishes silently, with no summary dialog.
			if (nb_errs == 0)
				{
				} //no confirmation needed
			else
				{
				fileMenu_.setTextArea(sb_log.toString());

				// The log window is resized to 600 by 400 each time it is shown.
				fileMenu_.setSize(new Dimension(600, 400));
				fileMenu_.setVisible(true);
				JOptionPane.showMessageDialog(
				    folderView_.getTopLevelAncestor(),
				    new Object[]
				    {
				        "Errors have been detected! Please consult\nthe log window for further information.",
				        " ", ""
				    },
				    "Paste action",
				    JOptionPane.ERROR_MESSAGE);
				}

			}

		}

	/**
	 * Static fields shared by every SynchronizeAction and its inner steps, reset at the start of
	 * actionPerformedImpl.
	 */
	private static int nb_errs = 0;
	private static int nb_good = 0;
	private static boolean finished = false;
	private static StringBuffer sb_log = null;
	private static TextDisplayWidget fileMenu_ = null;
	/**
	 * Creates the single log window once, when the class is loaded; all instances reuse it.
	 */
	static
		{
		fileMenu_ = new TextDisplayWidget("Paste Action error log");
		}
	}
