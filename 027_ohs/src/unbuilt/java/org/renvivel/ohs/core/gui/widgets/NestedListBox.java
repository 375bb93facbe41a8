/*
 * Shows a modal dialog titled Export with two lists side by side. Picking one entry in the main
 * list passes its text to the SubListModel, which updates the sub list. The Save and Cancel
 * buttons run whatever listeners the caller attaches. The caller fills the models through the
 * setters and reads the selections back through the getters. A single GridBagConstraints object is
 * reused by the layout methods, so the order in which they are called fixes where each widget
 * lands.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.SubListModel;

/**
 * Dialog showing a main list and a sub list; selecting an entry in the
 * main list updates the contents of the sub list.
 */

public class NestedListBox extends JDialog implements ListSelectionListener {

    static final private String rcsid = "$Id: NestedListBox.java,v 1.3 2004-04-08 12:09:51 devuser Exp $";
    private static Logger stdlog_ = Logger.getLogger(NestedListBox.class);

    /**
     * Reported by getValue; starts at -1.
     */
    private int    returnValue_ = -1;
    private JLabel label1_     = new JLabel();
    private JList  main_       = new JList();
    private JLabel label2_     = new JLabel();
    private JList  sub_        = new JList();

    private DefaultListModel mainModel_;
    private SubListModel     subModel_;
    private JButton          ok_       = new JButton();
    private JButton          cancel_   = new JButton();
    /**
     * Shared by init, initOKCancel and the two add-button methods; each relies on the values the
     * previous one left behind.
     */
    private GridBagConstraints c_      = new GridBagConstraints();
    private JPanel           panel_    = new JPanel();

    public NestedListBox(JFrame f,
                         DefaultListModel mainModel,
                         SubListModel subModel) {
        super(f, "Export", true);
        mainModel_ = mainModel;
        subModel_ = subModel;
        main_.setModel(mainModel_);
        main_.addListSelectionListener(this);
        // Only one main entry can be selected, so the sub list follows exactly one main value.
        main_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        main_.setValueIsAdjusting(false);
        sub_.setModel(subModel_);
        init();
        // The buttons go into panel_ after it becomes the content pane; pack then sizes the dialog
        // to include them.
        setContentPane(panel_);
        initOKCancel();
        pack();
    }

    public SubListModel getSubModel() {
        return subModel_;
    }

   public DefaultListModel getMainModel() {
        return mainModel_;
    }

    public int getValue() {
        return returnValue_;
    }

    /**
     * Appends to the existing model without clearing it, so calling this twice with two items
     * leaves four entries.
     */
    public void setMainModel(Vector mainData) {
        for(int i = 0; i < mainData.size(); i++)
            mainModel_.addElement(mainData.elementAt(i));
    }

    public void setMainModel(Object[] mainData) {
        for(int i = 0; i < mainData.length; i++)
            mainModel_.addElement(mainData[i]);
    }

    /**
     * Also appends; how the elements are stored is up to the SubListModel.
     */
    public void setSubModel(Vector subData) {
        for(int i = 0; i < subData.size(); i++)
            subModel_.addElement(subData.elementAt(i));
    }

    public void setSubModel(Object[] subData) {
        for(int i = 0; i < subData.length; i++)
            subModel_.addElement(subData[i]);
    }

    public Object[] getSubList() {
        return subModel_.toArray();
    }

    public String getSelMain() {
        // Entries must be Strings or this cast throws; the result is null when nothing is
        // selected.
        return (String)main_.getSelectedValue();
    }

    public String getSelSub() {
        return (String)sub_.getSelectedValue();
    }

    public String[] getSelSubValues() {
        // The sub list keeps JList's default multiple-interval selection, so several values can
        // come back, or an empty array when none is selected.
        Object[] values = sub_.getSelectedValues();
        String[] stringValues = new String[values.length];
        for (int i = 0; i < values.length; i++)
            stringValues[i] = (String)values[i];
        return stringValues;
    }

    public void setCellRenderers(ListCellRenderer renderer){
        main_.setCellRenderer(renderer);
        sub_.setCellRenderer(renderer);
    }

    public void setMainTitle(String title) {
        label1_.setText(title);
    }

    public void setSubTitle(String title) {
        label2_.setText(title);
    }

    /**
     * Lay out the two lists with their titles.
     */
    private void init() {
        main_.setModel(mainModel_);
        sub_.setModel(subModel_);
        // A prototype value gives every cell the width of that string instead of measuring the
        // contents, so both lists keep a fixed width.
        sub_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        panel_.setLayout(new GridBagLayout());
        c_.gridx = 0; c_.gridy = 0;
        c_.gridwidth = 1;
        c_.gridheight = 1;
        label1_.setText("Main list");
        JScrollPane mainScrollPane = new JScrollPane(main_, 
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        label1_.setHorizontalAlignment(SwingConstants.LEFT);
        panel_.add(label1_,c_);
        // The main list spans rows 1 to 4 under its title in column 0.
        c_.gridheight = 4;
        c_.gridy = 1;
        panel_.add(mainScrollPane,c_);

        c_.gridx = 1; c_.gridy = 1;
        c_.gridheight = 1;

        // second column: title in the first row, list below it
        c_.gridx = 2; c_.gridy = 0;
        // fill stays BOTH for every later widget, including both buttons.
        c_.fill = GridBagConstraints.BOTH;

        label2_.setText("Sub list");
        label2_.setHorizontalAlignment(SwingConstants.LEFT);
        panel_.add(label2_,c_);
        // The sub list spans rows 1 to 4 under its title in column 2.
        c_.gridheight = 4;
        c_.gridy = 1;
        JScrollPane subScrollPane = new JScrollPane(sub_, 
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        panel_.add(subScrollPane,c_);

    }

    public void setOkAction(ActionListener okAction) {
        // Listeners accumulate, one more on each call; nothing here hides the dialog on a click.
        ok_.addActionListener(okAction);
    }

    public void setCancelAction(ActionListener cancelAction) {
         cancel_.addActionListener(cancelAction);
    }

    public void setOkLabel(String okLabel) {
         ok_.setText(okLabel);
    }

    public void setCancelLabel(String cancelLabel) {
         cancel_.setText(cancelLabel);
    }

    private void initOKCancel() {
        // gridheight drops from the 4 left by init, so the buttons take a single row, row 5, below
        // the lists.
        c_.gridheight = 1;

        c_.gridy = 5;
        c_.gridx = 1;
        addOKButton();
        c_.gridx = 2;
        addCancelButton();
    }

   public void addOKButton() {
       // Resets the label to Save, so setOkLabel only takes effect if it is called after this.
       ok_.setText("Save");
       panel_.add(ok_,c_);
       // Moves the shared column to 2, so the following addCancelButton lands to the right of
       // Save.
       c_.gridx = 2;
    } 

  public void addCancelButton() {
       cancel_.setText("Cancel");
        panel_.add(cancel_,c_);
    } 

    public void valueChanged(ListSelectionEvent e) {
	// Events fired while a selection is still changing are skipped, so the sub list is updated
	// once per final selection.
	if (!e.getValueIsAdjusting()){
	    stdlog_.debug(e);
	    String proposalCode = (String) main_.getSelectedValue();
	    // A cleared main selection leaves the sub list as it was.
	    if (proposalCode != null)
		subModel_.updateList(proposalCode);
	    
	}
    }


}// NestedListBox
