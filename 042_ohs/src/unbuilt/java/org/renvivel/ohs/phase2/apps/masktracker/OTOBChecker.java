/*
 * Runnable that, for a numbered selection held by IcdVcsCfg, loads each selected calibration block
 * from the database, verifies it and queues the ones that are accepted. For each id it resolves
 * the class, refreshes the object recursively first when the offline flag is set, loads it and
 * calls verify(). A non-empty result asks the user whether to send the block anyway, and No or
 * closing the dialog skips it. Accepted blocks get status I, are passed to
 * ObjectManager.queueObject and are collected for getOBs, which works only after run has created
 * the list.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class OTOBChecker implements Runnable {

/* private class members */
// -----------------------

	private Queue queue;

	private CalibrationBlock approvedBO_ = null;

	/**
	 * Created at the start of run; before that, getOBs throws NullPointerException.
	 */
	private Vector approvedBOs = null;

	/**
	 * Selection number passed to IcdVcsCfg.getSelections to choose which ids run checks.
	 */
	private int num;

	/**
	 * When true, each object is refreshed recursively from the database before it is loaded.
	 */
	private boolean offline_ = false;
	private String status_;

	/**
	 * Holds Long ids; getOBIDErrorList unboxes every element, so only Long values may be added.
	 */
	private Vector obIdErrorList_ = new Vector();

/* public member functions */
// -------------------------


	public OTOBChecker(int num)
	{

		this.num = num;

	}

	public OTOBChecker(int num, boolean offline_, String status_)
	{   /* initialize local members */
		this.offline_ = offline_;

		this.num = num;

		this.status_ = status_;
	}

	/**
	 * Copies the Long ids into a long array in the vector's order; an empty vector gives an empty
	 * array.
	 */
	public long[] getOBIDErrorList()
	{
		long[] obIdErrorArray = new long[obIdErrorList_.size()];

		Enumeration errorIds = obIdErrorList_.elements();

		int i = 0;

		while (errorIds.hasMoreElements())
		{
			obIdErrorArray[i] = ((Long) errorIds.nextElement()).longValue();
			i++;
		}

		return obIdErrorArray;
	}

	public CalibrationBlock getOB()
	{
		return approvedBO_;
	}

	public CalibrationBlock[] getOBs()
	{
		CalibrationBlock[] obs = new CalibrationBlock[approvedBOs.size()];

		for (int i = 0; i < approvedBOs.size(); i++)
		{
			obs[i] = (CalibrationBlock) approvedBOs.elementAt(i);
		}

		return obs;
	}

	/**
	 * Returns the live vector rather than a copy, so changes made by a caller show up in
	 * getOBIDErrorList.
	 */
	public Vector getErrorList()
	{
		return obIdErrorList_;
	}

	public void run()
	{
		try
		{
			ObjectManager objMgr = ObjectManager.getObjectManager();

			IcdVcsCfg icdVcsCfg = IcdVcsCfg.getCfg();

			Component container = icdVcsCfg.getContainer();

			approvedBOs = new Vector();

			CalibrationBlock bo = null;

			long[] boFkeyIds = null;

			char[] errMessage = new char[0];

			try
			{
				try
				{
					// A NullPointerException from getSelections is treated as no queue being
					// selected and is reported with a fixed message before run returns.
					boFkeyIds = icdVcsCfg.getSelections(num);
				} catch (NullPointerException e)
				{
					showErrorMsg(e.getMessage());
					return;
				}

				// A null and an empty selection both end with the empty-sequence warning and queue
				// nothing.
				if (boFkeyIds != null && boFkeyIds.length != 0)
				{
					for (int boIndex = 0; boIndex < boFkeyIds.length; boIndex++)
					{
						long boFkey = boFkeyIds[boIndex];

						Class boType = Config.getCfg().getClassFromId(boFkey);

						if (offline_)
						{
							objMgr.refreshBusObjRecursive(Media.DBASE, boFkey,
									boType);
						}

						// The cast requires every selected id to belong to a CalibrationBlock
						// type.
						bo = (CalibrationBlock) objMgr.getBusObj(Media.DBASE,
								boFkey, boType);

						String errorsMessage = bo.verify();

						// An empty string from verify() means no findings; any other text is shown
						// to the user with a yes/no choice.
						if (errorsMessage.length() != 0)
						{
							int answer = showErrorMsg2(errorsMessage);

							// With custom options the dialog returns the chosen index, 0 for Yes
							// and 1 for No, or CLOSED_OPTION; because NO_OPTION is also 1,
							// choosing No matches here.
							if ((answer == JOptionPane.NO_OPTION)
									|| (answer == JOptionPane.CLOSED_OPTION))
							{

								continue;

							}
						}

						if (offline_)
						{
						}
						// The status is set before queueObject, so the object is queued already
						// carrying status I.
						bo.setStatus("I");
						objMgr.queueObject(bo);
						approvedBOs.addElement(bo);

					}
				}
				else
				{

					showWarningMsg1("The Execution Sequence is empty");

					return;
				}

			} catch (ObjectNotFoundException e)
			{
				// A lookup or IO failure ends the whole run at that id; blocks queued earlier stay
				// queued and stay in approvedBOs.
				e.printStackTrace();
				ErrorMessages.announceNoObject(container, e);

				return;

			} catch (ObjectIOException e)
			{
				e.printStackTrace();
				ErrorMessages.announceIOError(container, e);
				return;
			}

		} catch (OutOfMemoryError err)
		{
			// The error is reported and then rethrown, so it still ends the thread.
			err.printStackTrace();
			OutOfMemoryReport.showMessage();
			throw err;
		}

	}

	private void showErrorMsg1(String errMessage)
	{
		JOptionPane.showMessageDialog(null, errMessage, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	private void showWarningMsg1(String errMessage)
	{

		JOptionPane.showMessageDialog(null, errMessage, "Warning",
				JOptionPane.WARNING_MESSAGE);
	}

	private void showErrorMsg(String errMessage)
	{
		JOptionPane
				.showMessageDialog(
						IcdVcsCfg.getCfg().getContainer(),
						new Object[] { "There is no queue selected  You must first select a Queue from the Open Queues Tab Pane" },
						"Nothing selected", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * No is the initially selected option, so accepting the dialog without making a choice skips
	 * the object.
	 */
	private int showErrorMsg2(String errMessage)
	{
		return JOptionPane.showOptionDialog(IcdVcsCfg.getCfg().getContainer(),
				new Object[] { "One or more errors were found:", errMessage,
						" ", "Should the object be sent to the telescope software",
						"despite the errors?" }, "Error",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
				new Object[] { "Yes", "No" }, "No");
	}

	private int showStatusMsg(String errMessage)
	{
		return JOptionPane.showOptionDialog(IcdVcsCfg.getCfg().getContainer(),
				new Object[] { errMessage }, "Error",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
				null, "No");
	}

}
