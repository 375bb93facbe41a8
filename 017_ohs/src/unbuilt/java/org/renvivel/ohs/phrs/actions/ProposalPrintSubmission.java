package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;

/**
  * Use this class to print a proposal AND also print the submission form
  * (its first page).
  */
public class ProposalPrintSubmission extends ProposalPrintAction 
{
	public ProposalPrintSubmission(JFrame parentFrame, DbbView view, String name)
	{
		super(parentFrame, view, name);
	}

	public void execAction(ProposalFile file) throws ObjectIOException
	{
		try
		{
			// Both commands are built before either one runs, so a missing or empty configuration
			// for either stops the proposal before anything is printed. Each build registers the
			// same "_new" temp files again.
			String[] cmdAllList = getCmdPrintAllList(file, printer_);
		    String[] cmdFirstList = getCmdPrintFirstList(file, printer_);
	
			RunCommand printAllCommand = new RunCommand(cmdAllList);
			RunCommand printFirstPageCommand = new RunCommand(cmdFirstList);
			
			try
			{
				printFirstPageCommand.executeCmd(); //print first page (submission) first!
				// Runs only if the first-page command did not throw; a failure there also skips
				// the full print and the later proposals.
				printAllCommand.executeCmd();
			}
			catch(CommandExecutionException e)
			{
				stdlog_.error(e);
				throw new ObjectIOException(e);
			}
		}
		catch(IOException e)
		{
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
	}

}
