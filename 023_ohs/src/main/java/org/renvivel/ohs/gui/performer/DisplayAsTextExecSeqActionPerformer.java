/*
 * Shows the execution sequence table as plain text in a 600 by 400 display widget. The text is an
 * optional heading line, then the interactor's row count, then its table string.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.Dimension;

import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;

/**
 * Command to display the execution sequence as text
 * 
 */
public class DisplayAsTextExecSeqActionPerformer extends ActionPerformer
{

	
	String heading="Display Text"; 
	String title="Display Execution Sequence As Text ";
	
	public Object perform()
	{

		ExecutionSequenceInteractor interactor = 
			(ExecutionSequenceInteractor) getInteractor();
	    

		
		StringBuffer text = new StringBuffer();
		// A null or empty heading is left out entirely, so the text then starts with the row count
		// line.
		if(heading != null && heading.length()>0)
		    text.append("\n"+heading);
		    
		text.append("\nNumber of Rows: "+interactor.getNumberOfRows()+"\n\n");
		
		text.append(interactor.getTableAsString());
		
		TextDisplayWidget display = new TextDisplayWidget(title, true, false, true);
		display.setCurrentPathAsLast();
		display.setTextArea(text.toString());		
		display.setSize(new Dimension(600, 400)); 
	    display.setVisible(true);

		
		return null;
	}

}
