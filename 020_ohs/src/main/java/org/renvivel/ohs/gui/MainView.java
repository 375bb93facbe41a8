/*
 * A Spring Rich Client view whose control is the RunViewPanel passed to setMainPanel. setMainPanel
 * must be called before createControl, otherwise the control is null.
 */
package org.renvivel.ohs.gui;

import javax.swing.JComponent;

import org.springframework.richclient.application.support.AbstractView;

public class MainView extends AbstractView
{

	private RunViewPanel mainPanel;

	protected JComponent createControl()
	{
		return mainPanel;
	}

	public RunViewPanel getMainPanel()
	{
		return mainPanel;
	}

	public void setMainPanel(RunViewPanel mainPanel)
	{
		this.mainPanel = mainPanel;
	}
}
