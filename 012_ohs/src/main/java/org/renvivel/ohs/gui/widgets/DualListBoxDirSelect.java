/*
 * Extends the two-list transfer dialog with a text field that holds a directory path, initially
 * the user's home directory, and a button that opens a directories-only chooser. The chooser
 * writes the absolute path it returns into that field. The constructor relies on the base
 * constructor having already built the grid panel and made it the content pane, then adds the
 * field and button to that panel below the lists. Callers read the path with getDirName after the
 * modal dialog closes.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DualListBoxDirSelect extends DualListBox {

    private JPanel panel_;
    private GridBagConstraints c_ = new GridBagConstraints();
    private JTextField dirName_ = new JTextField();
    /**
     * Forwards the button's click to selectDirAction on the dialog it was built for.
     */
    class DualListBoxDirSelectAction implements ActionListener {
    	DualListBoxDirSelect adaptee;
    	DualListBoxDirSelectAction(DualListBoxDirSelect adaptee) {
           this.adaptee = adaptee;
    	}
	public void actionPerformed(ActionEvent e) { 
	    adaptee.selectDirAction(e);
	}
    }

    public DualListBoxDirSelect(JFrame f, DefaultListModel dlm1, DefaultListModel dlm2) {
	super(f, dlm1, dlm2);
	// Field initializers run only after super() returns, so dirSelect_ already exists here even
	// though it is declared further down.
	addSelectListener();
	c_ = getGridBagConstraints();
	panel_ = (JPanel)getContentPane();
	c_.fill = GridBagConstraints.HORIZONTAL;
	c_.gridheight = 1;
	c_.gridwidth = 1;
	c_.gridy = 5;
	c_.gridx = 0;
	panel_.add(dirName_, c_);
	c_.gridx = 2;
	panel_.add(dirSelect_, c_);
	dirName_.setText(System.getProperty("user.home"));
 	initOKCancel();
	pack();
    }

    private JButton dirSelect_ = new JButton("Select Directory");

    /**
     * Sets row 6 on this class's own constraints, then calls the inherited button adders.
     */
    private void initOKCancel() {
	c_.gridheight = 1;
	c_.gridy = 6;
	c_.gridx = 0;
	addOKButton();
	c_.gridx = 2;
	addCancelButton();
    }


    public void selectDirAction(ActionEvent e) {
	JFileChooser fc = new JFileChooser();
	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	// The return value is ignored; the field changes only when getSelectedFile yields a file, so
	// cancelling keeps the previous path.
	fc.showDialog(dirSelect_, "Select Directory");
	File f = fc.getSelectedFile();
	if (f != null) {
	    dirName_.setText(f.getAbsolutePath());
  	}
    }

    public GridBagConstraints getGridBagConstraints() {
	return c_;
    }

    public JButton getDirSelect() {
	return dirSelect_;
    }

    public void setDirName(String d) {
	dirName_.setText(d);
    }

    public String getDirName() {
	return dirName_.getText();
    }

    public void addSelectListener() {
	dirSelect_.addActionListener(new DualListBoxDirSelectAction(this));
    }
}
