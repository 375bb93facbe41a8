/*
 * Gives a view in the Spring Rich Client framework an empty JPanel as its control, so the view
 * shows as a blank screen.
 */
package org.renvivel.ohs.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.application.support.AbstractView;

public class InitialView extends AbstractView
{
	protected JComponent createControl()
	{
		return new JPanel();
	}
}
