/*
 * Shows modal error dialogs. announceIOError and announceNoObject build message lines and pass
 * them to announceError. announceError adds a close button and, for an ObjectIOException with
 * nested info, a Details button that opens that info in a second dialog.
 */
package org.renvivel.ohs.utilities;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.persistence.ObjectIOException;

public class ErrorMessages
{

	public ErrorMessages()
	{
	}

	public static void announceIOError(Component parent, Exception e)
	{
		String msg[] = {
				"An error occurred while reading/writing data", " ", e.getMessage()
		};
		announceError(parent, msg, e);
	}

	public static void announceNoObject(Component parent, Exception e)
	{
		String msg[] = {
				"An internal consistency check has failed", "The selected object could not be found", " ", e.getMessage()
		};
		announceError(parent, msg, e);
	}

	public static void announceError(Component parent, String msg[], Exception e)
	{
		// Declared final so the Details listener can read it.
		final JTextArea details = new JTextArea();
		Object opt1 = new JButton("");
		Object options[] = {
				opt1
		};
		if(e instanceof ObjectIOException)
		{
			org.renvivel.ohs.persistence.ObjectIOException.NestedInfo info = ((ObjectIOException)e).getExceptionInfo();
			StringBuffer infoText = new StringBuffer();
			// Walks the chain of nested records until next is null, writing one paragraph each.
			// The error code and SQL state are added only for records that have an SQL state.
			for(; info != null; info = info.next)
			{
				infoText.append(info.message);
				if(info.sqlState != null)
				{
					infoText.append("error code = ");
					infoText.append(info.errorCode);
					infoText.append("\n");
					infoText.append("sql state  = ");
					infoText.append(info.sqlState);
				}
				infoText.append("\n\n");
			}

			if(infoText.length() > 0)
			{
				JButton dB = new JButton("Details");
				details.setText(infoText.toString());
				details.setEditable(false);
				details.setOpaque(false);
				options = (new Object[] {
						opt1, dB
				});
				dB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						JComponent comp = (JComponent)e.getSource();
						JOptionPane.showMessageDialog(comp.getTopLevelAncestor(), details, "Error details", 0);
					}

				});
			}
		}
		((JButton)opt1).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The close button is passed as a component option, so the pane does not close by
				// itself; this listener hides and disposes the dialog.
				Window top = (Window)((JComponent)e.getSource()).getTopLevelAncestor();
				top.setVisible(false);
				top.dispose();
			}

		});
		// -1 and 0 are DEFAULT_OPTION and ERROR_MESSAGE. Each msg entry shows as its own line, and
		// " " gives a blank line.
		JOptionPane.showOptionDialog(parent, msg, "Error", -1, 0, null, options, opt1);
	}
}
