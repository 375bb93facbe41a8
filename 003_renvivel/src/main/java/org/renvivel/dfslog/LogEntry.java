/*
 * Form window for writing one message into the log through the shared DFSLogConnectionServer. The
 * user picks a priority and fills in the workstation, component, label and message fields, and
 * Send passes them to addMessage. Quit hides and disposes the window, which otherwise stays open
 * after a send so more entries can be made.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LogEntry
	extends JFrame
	implements ActionListener{

    private DFSLogConnectionServer dbServer;
    private JComboBox prioritySelection;
    /**
     * Shown in this order in the combo box; the selected name itself is passed to the server, and
     * index 6 (Info) is preselected.
     */
    private String[] priorities = {"Emergency", "Alert", "Critical",
	"Error", "Warning", "Notice", "Info", "Debug"};
    private JButton sendButton, quitButton;
    private JTextField workstationEntry, componentEntry,
		labelEntry, dateTimeEntry, messageEntry;

    public LogEntry(String title,
	DFSLogConnectionServer connectionServer) {

	super(title);

	dbServer = connectionServer;

	getContentPane().setLayout(new BorderLayout());

	// Five rows of label/field pairs: priority, workstation, component, label and message.
	GridLayout grid = new GridLayout(5,2);
	grid.setHgap(5); grid.setVgap(5);
	JPanel northPanel = new JPanel(grid);
	northPanel.add(new JLabel("Priority:",SwingConstants.RIGHT));
	prioritySelection = new JComboBox(priorities);
	prioritySelection.setSelectedIndex(6);
	northPanel.add(prioritySelection);
	northPanel.add(new JLabel("Workstation:",SwingConstants.RIGHT));
	workstationEntry = new JTextField(25);
	northPanel.add(workstationEntry);
	northPanel.add(new JLabel("Component:",SwingConstants.RIGHT));
	componentEntry = new JTextField(25);
	componentEntry.setText("DFS Operator");
	northPanel.add(componentEntry);
	northPanel.add(new JLabel("Label:",SwingConstants.RIGHT));
	labelEntry = new JTextField(25);
	northPanel.add(labelEntry);
	getContentPane().add(northPanel,"North");
	JPanel southPanel = new JPanel(new FlowLayout());
	southPanel = new JPanel(new FlowLayout());
	// The message pair is added to the grid after the panel is placed, and it fills the fifth row.
	northPanel.add(new JLabel("Message:",SwingConstants.RIGHT));
	messageEntry = new JTextField(30);
	northPanel.add(messageEntry);

	southPanel = new JPanel(new FlowLayout());
	sendButton = new JButton("Send");
	sendButton.addActionListener(this);
	southPanel.add(sendButton);
	quitButton = new JButton("Quit");
	quitButton.addActionListener(this);
	southPanel.add(quitButton);
	getContentPane().add(southPanel, "South");
   }

    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == quitButton) {
	    setVisible(false);
	    dispose();
	}
	else if (event.getSource() == sendButton) {
	    String labelText = labelEntry.getText();
	    // The label is the only field checked; the others may be empty.
	    if(labelText.length() == 0) {
		JOptionPane.showMessageDialog(this,
		"Error: label field can not be blank");
		return;
	    }
	    sendMessage();
	}
	else if (event.getSource() == prioritySelection) {
	    sendButton.setEnabled(prioritySelection.getSelectedItem() != null);
	}
    }

    /**
     * A success dialog appears only if addMessage returns without an SQLException; on failure the
     * exception text is shown, and the fields keep their text in both cases.
     */
    private void sendMessage() {

	boolean errors = false;

	try {
	    dbServer.addMessage(workstationEntry.getText(),
		componentEntry.getText(), labelEntry.getText(),
		(String)prioritySelection.getSelectedItem(),
		messageEntry.getText(), true);
	    JOptionPane.showMessageDialog(this, "Message Sent Successfully");
	}
	catch (SQLException e) {
	    JOptionPane.showMessageDialog(this,
		"Failed to send message:\n" + e.toString());
	}
    }

}
