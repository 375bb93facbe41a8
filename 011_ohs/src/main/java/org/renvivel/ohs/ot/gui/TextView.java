/*
 * Shows a given text in a scrollable, editable area inside its own frame, with buttons to close
 * the frame or save the text to a file the user picks. The constructor builds the layout, packs
 * and shows the window in one step, so the frame is visible as soon as it is created. Save writes
 * the string passed to the constructor, not the area's current contents, so edits made in the area
 * are not saved.
 */
package org.renvivel.ohs.ot.gui;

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

public class TextView extends JFrame {
    public JButton closeButton, saveButton, printButton;

    private JTextArea textArea;
    private String text;
    /**
     * One chooser is kept per frame, so a second Save opens in the directory used by the first.
     */
    private JFileChooser jfc = new JFileChooser();

    public TextView(String text) {
        super("Queues holding OB");
        this.text = text;
        init();
        pack();
        setVisible(true);
    }

    private void init() {
        closeButton = new JButton("Close");
        saveButton = new JButton("Save");
        printButton = new JButton("Print");
        textArea = new JTextArea(text);
        JScrollPane jsp = new JScrollPane(textArea);
        JPanel frame = new JPanel();
        frame.setLayout(new GridBagLayout());


        int defaultAnchor = GridBagConstraints.CENTER;
        GridBagAdder.add(frame, jsp, 0, 0, 5, 1, 1, 1, 1, defaultAnchor);

        GridBagAdder.add(frame, closeButton, 0, 1, 1, 1, 0, 0, 1, defaultAnchor);
        GridBagAdder.add(frame, saveButton, 1, 1, 1, 1, 0, 0, 1, defaultAnchor);
        GridBagAdder.add(frame, new JLabel(), 2, 1, 1, 1, 1, 0, 1, defaultAnchor);
        GridBagAdder.add(frame, printButton, 4, 1, 1, 1, 0, 0, 1, defaultAnchor);

        this.getContentPane().add(frame);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A file is written only when the user approves the dialog; cancelling or closing
                // it writes nothing.
                int returnVal = jfc.showSaveDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION)
                    try {
                        // An existing file at the chosen path is overwritten, using the platform
                        // default encoding.
                        FileWriter fw = new FileWriter(jfc.getSelectedFile());
                        fw.write(text);
                        fw.close();
                    } catch (IOException e) {
                        // The message names the chosen file so the user can see which path failed.
                        JOptionPane.showMessageDialog(null, new StringBuffer("An error occured while writing file ").append(jfc.getSelectedFile()).toString(), "I/O Error", JOptionPane.ERROR_MESSAGE);
                        e.printStackTrace();
                    }
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only this frame is disposed; other windows are left open.
                dispose();
            }
        });
    }
}
