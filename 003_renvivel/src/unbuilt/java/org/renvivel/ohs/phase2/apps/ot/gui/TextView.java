/*
 * Shows a string in a scrollable text area inside its own frame, with buttons to close the window
 * or save the text to a file the user picks. The constructor stores the text, builds the
 * components, then packs and shows the frame at once, so callers need nothing more than
 * construction to display it.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;

public class TextView extends JFrame {

    public JButton closeButton;
    public JButton saveButton;
    public JButton printButton;
    private JTextArea textArea;
    private String text;
    /**
     * One chooser per window, so a second save in the same window starts in the folder used last.
     */
    private JFileChooser jfc = new SwingFileChooser();

    /**
     * Constructor for the TextView object
     *
     * @param newText the text to display
     */
    public TextView(String newText) {

        super("Queues holding OB");
        // Kept apart from the text area because the save handler writes this field.
        text = newText;
        init();
        pack();
        setVisible(true);
    }
/**
 * Creates and lays out the components of this TextView object
 *
 */
    private void init() {
        closeButton = new JButton("Close");
        saveButton = new JButton("Save");
        printButton = new JButton("Print");
        textArea = new JTextArea(text);
        JScrollPane scrollPane = new JScrollPane(textArea);
        JPanel content = new JPanel();

        content.setLayout(new GridBagLayout());
        Container c = content;
        GridBagAdder.add(c, scrollPane, 0, 0, 5, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        GridBagAdder.add(c, closeButton, 0, 1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        GridBagAdder.add(c, saveButton, 1, 1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        GridBagAdder.add(c, new JLabel(), 2, 1, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        GridBagAdder.add(c, printButton, 4, 1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        // The GridBagLayout panel holding the scroll pane and buttons becomes the frame's only
        // added content.
        getContentPane().add(c);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null parent centres the dialog on screen; cancel or any other non-approve
                // result writes nothing.
                int returnVal = jfc.showSaveDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        // Writes the string given to the constructor, not the text area's current
                        // content, so edits made in the area are not saved; an existing file is
                        // overwritten.
                        FileWriter fw = new FileWriter(jfc.getSelectedFile());
                        fw.write(text);
                        fw.close();
                    } catch (IOException ex) {
                        // The error dialog names the chosen file and the window stays open for
                        // another attempt.
                        String message = "An error occured while writing file " + jfc.getSelectedFile();
                        JOptionPane.showMessageDialog(null, message, "I/O Error", JOptionPane.ERROR_MESSAGE);
                        ex.printStackTrace();
                    }
                }
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes the frame and releases its window resources.
                dispose();
            }
        });
    }
}
