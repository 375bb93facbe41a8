/*
 * Shows one text label in a padded dialog, centred on its owner frame or, with no owner, on the
 * screen. setMessage stores the text at once for getMessage, then queues the label update on the
 * Swing event thread.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A status dialog can be used for showing messages to the user when time 
 * consuming operations are occurring.
 */
public class StatusDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String currentMessage_ ="";
    private JLabel statusLabel_;

    public StatusDialog(Frame frm, String msg) {
        super(frm);
        JPanel content = (JPanel)getContentPane();
        content.setLayout(new BorderLayout());

        currentMessage_ = msg;

        statusLabel_ = new JLabel(msg);

        content.add(statusLabel_, BorderLayout.CENTER);

        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  
        pack();
        
        if (frm != null) {
			this.setLocationRelativeTo(frm);
		}
		else {
			Dimension screen =Toolkit.getDefaultToolkit().getScreenSize();
					// Example: a 300-wide dialog on a 1920-wide screen gets x = (1920 - 300) / 2 =
					// 810.
					this.setLocation((screen.width-getSize().width) / 2,(screen.height-getSize().height) / 2);
		}        
    }

    /**
     * The field is written on the caller's thread but read later by the queued task, so two quick
     * calls both end up showing the latest text.
     */
    public void setMessage(final String msg) {
    	currentMessage_ = msg;
    	SwingUtilities.invokeLater( new Runnable() {		
			public void run() {		
				try {
				    statusLabel_.setText(currentMessage_);
				} catch (Exception e) {
				  e.printStackTrace();
				  Thread.interrupted();			
				}				
			}
		});
    }

    public String getMessage() {
        return currentMessage_;
    }
}
