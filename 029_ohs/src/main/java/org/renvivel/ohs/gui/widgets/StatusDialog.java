/*
 * Shows a dialog with one padded text label that can be retitled later: setMessage stores the text
 * and queues the label update on the Swing event thread, and the constructor places the dialog
 * over its owner frame or centres it on the screen.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusDialog extends JDialog {

    private String currentMessage_;
    private JLabel statusLabel_;

    public void setMessage(String message) {
        currentMessage_ = message;
        
        // The queued task reads currentMessage_ when it runs, so several quick calls may all show
        // only the latest text.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                statusLabel_.setText(currentMessage_);
            }
        });
    }

    public String getMessage() {
        return currentMessage_;
    }

    private final void initFields()
    {
        currentMessage_ = "";
    }

    public StatusDialog(Frame frame, String message)
    {
        super(frame);
        initFields();
        JPanel panel = (JPanel)getContentPane();
	panel.setLayout(new BorderLayout());
	currentMessage_ = message;
	statusLabel_ = new JLabel(message);
	panel.add(statusLabel_, BorderLayout.CENTER);
	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	pack();
	// Without an owner, centre on screen: a 1920x1080 screen and a 200x50 dialog give location
	// (860, 515).
	if(frame != null)
	{
	    setLocationRelativeTo(frame);
	} else
	{
	    Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
	    setLocation((dimension.width - getSize().width) / 2, (dimension.height - getSize().height) / 2);
	}
    }
}
