/*
 * Demo panel that builds four editable RecallingComboBox instances: one unsorted with capacity 10,
 * one sorted with capacity 5, and two that wrap the same sorted SharedList of capacity 10 through
 * separate SharedListComboBoxModel objects. The panel listens to all four boxes and copies the
 * selected item's text into a bordered result label. main schedules createAndShowGUI on the event
 * dispatch thread, which puts the panel into a frame.
 */
package org.renvivel.dfs.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.renvivel.dfs.util.SharedList;

/**
 * This class provides a test for RecallingComboBox.
 * 
 *
 */

public class RecallingComboBoxDemo extends JPanel implements ActionListener {

    private JLabel result;

    public RecallingComboBoxDemo() {

        super();

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        /* Create the combo box, assign the listener */
        JComboBox comboBox1 = new RecallingComboBox(false, 10);
        JComboBox comboBox2 = new RecallingComboBox(true, 5);
        
        comboBox1.addActionListener(this);
        comboBox2.addActionListener(this);
        
        // The list's capacity and sort flag are set here, before either model wraps it, so both
        // shared boxes work under the same limits.
        SharedList sharedList = new SharedList();
        sharedList.setMaxCapacity(10);
        sharedList.setSortList(true);
        /* Create the combo box, assign the listener */
        JComboBox comboBox3 = new RecallingComboBox(new SharedListComboBoxModel(sharedList));
        JComboBox comboBox4 = new RecallingComboBox(new SharedListComboBoxModel(sharedList));
        
        comboBox3.addActionListener(this);
        comboBox4.addActionListener(this);

        JLabel resultLabel = new JLabel("Current Selection", JLabel.LEADING);
        result = new JLabel(" ");
        result.setForeground(Color.black);
        result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
							    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(new JLabel("Enter something new or select one from the list:"));
        panel.add(new JLabel("         "));
        
        panel.add(new JLabel("Standard RecallingComboBox (max capacity 10):"));
        comboBox1.setAlignmentX(0);
        panel.add(comboBox1);
        panel.add(new JLabel("         "));

        panel.add(new JLabel("Sorted RecallingComboBox (max capacity 5):"));
        comboBox2.setAlignmentX(0);
        panel.add(comboBox2);
        panel.add(new JLabel("         "));

        panel.add(new JLabel("Shared, sorted RecallingComboBox (1 of 2):"));
        comboBox3.setAlignmentX(0);
        panel.add(comboBox3);
        panel.add(new JLabel("         "));

        panel.add(new JLabel("Shared, sorted RecallingComboBox (2 of 2):"));
        comboBox4.setAlignmentX(0);
        panel.add(comboBox4);

        JPanel resultPanel = new JPanel(new GridLayout(0, 1));
        resultPanel.add(resultLabel);
        resultPanel.add(result);
	
        panel.setAlignmentX(0);
        resultPanel.setAlignmentX(0);
        add(panel);
        add(Box.createRigidArea(new Dimension(0,10)));
        add(resultPanel);
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	
        // Sets the label to a single space, the same text it was created with, rather than leaving
        // it empty.
        newEntry(" ");
    }

    public void actionPerformed(final ActionEvent e) {

        JComboBox cb = (JComboBox)e.getSource();

        // getSelectedIndex is -1 when the selected item is not an element of the model, for
        // example typed text the model has not added, or no selection; such events leave the label
        // unchanged and keep toString from running on a null item.
        if (cb.getSelectedIndex() > -1)
        {
            String newSelection = cb.getSelectedItem().toString();

            newEntry(newSelection);
        }
    }

    /**
     * Shows the given text in the result label; used by the constructor and by actionPerformed.
     */
    public void newEntry(final String entry) {

        result.setText(entry);
    }


    /**
     * Create the GUI and show it. For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    private static void createAndShowGUI() {
        // Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame("RecallingComboBoxDemo");
        // Closing the window ends the whole application.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JComponent newContentPane = new RecallingComboBoxDemo();
        frame.setContentPane(newContentPane);

        // Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        // Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
