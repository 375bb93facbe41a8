/*
 * A modal dialog where the user picks an observation status and an optional QC grade, and edits an
 * observer comment, while user and instrument comments are shown but disabled. The caller fills
 * the widgets through the setters and then shows the dialog, which blocks until OK or Cancel hides
 * it. The caller then calls getUserChoice to learn which button closed it, and reads the values
 * back through the getters.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.dfs.CalibrationBlock;

public class CommentDialog extends JDialog {

    private JLabel qcGradeLabel=null;

    /**
     * Entries follow the order of CalibrationBlock.markLabels, because getStatus turns the
     * selected index, not the label, into a status code.
     */
    private JComboBox statusComboBox=new JComboBox(CalibrationBlock.markLabels);
    private JComboBox qcGradeComboBox;
    private JTextArea obsCommentsTextField =new JTextArea(new LimitedCharsModel(),"",5,10);
    private JTextArea userCommentsTextField =new JTextArea(new LimitedCharsModel(),"",3,10);
    private JTextArea instCommentsTextField =new JTextArea(new LimitedCharsModel(),"",3,10);


    private JButton cancelButton_=new JButton("Cancel");
    private JButton okButton_=new JButton("OK");

    private JPanel contentPanel=new JPanel();

    /**
     * Starts as CANCEL_OPTION, so getUserChoice reports cancel until OK is pressed.
     */
    private int returnValue_=javax.swing.JOptionPane.CANCEL_OPTION;

    public CommentDialog() {
        super((Frame)null,"Set Observer Parameters",true);

        // A blank first entry comes before the grade values, so index 0 means no grade; setQcGrade
        // relies on this for null or empty input.
        Vector vec=new Vector();
        vec.addElement(new String(" "));
        for(int i=0;i<CalibrationBlock.QC_GRADE_VALUES.length;i++) {
            vec.addElement(CalibrationBlock.QC_GRADE_VALUES[i]);
        }
        qcGradeComboBox=new JComboBox(vec);


        JPanel content=new JPanel();
        content.setLayout(new GridBagLayout());
        Container c=content;

        JScrollPane pane = new JScrollPane(obsCommentsTextField);
        JLabel obsCommentsLabel=new JLabel("Observer comments");


        JLabel statusLabel=new JLabel("Status");
        qcGradeLabel=new JLabel("QC grade");

        JLabel userCommentLabel=new JLabel("User comment");
        JLabel instCommentLabel=new JLabel("Instrument comment");


        // Each label shares its start row with its widget; the text areas are given three rows
        // each.
        addComponent(c,statusLabel,statusComboBox, 1, 0);
        addComponent(c,qcGradeLabel,qcGradeComboBox,1, 1);
        addComponent(c,obsCommentsLabel,pane, 3, 2);

        pane = new JScrollPane(userCommentsTextField);
        // Disabled so only setUserComment and setInstComment change this text; the user cannot
        // edit it.
        userCommentsTextField.setEnabled(false);
        userCommentsTextField.setWrapStyleWord(true);
        userCommentsTextField.setLineWrap(true);
        addComponent(c,userCommentLabel,pane, 3, 6);

        pane = new JScrollPane(instCommentsTextField);
        instCommentsTextField.setEnabled(false);
        instCommentsTextField.setLineWrap(true);
        instCommentsTextField.setWrapStyleWord(true);
        addComponent(c,instCommentLabel,pane, 3, 9);




        GridBagAdder.add(c,okButton_,0,16,1,1,0,0,1, 10);
        GridBagAdder.add(c,cancelButton_,3,16,1,1,0,0,3, 13);


        getContentPane().add(c);

        // Add dialog listeners

        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_=javax.swing.JOptionPane.OK_OPTION;
                setVisible(false);
            }
        });
        cancelButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_=javax.swing.JOptionPane.CANCEL_OPTION;
                setVisible(false);
            }
        });

        // Sizes the dialog to the preferred sizes of the grid built above; it must come after all
        // components are added.
        pack();


    }

    private void addComponent(Container c,Component label,Component widget,int numRowsWidget,int startRowPosition) {
        GridBagAdder.add(c,label,0,startRowPosition,2,1,0,0,2, 10);
        GridBagAdder.add(c,widget,2,startRowPosition,2,numRowsWidget,1,0,2, 10);
    }


    /**
     * Holds OK_OPTION or CANCEL_OPTION from the last button pressed.
     */
    public int getUserChoice() {
        return returnValue_;
    }


    /**
     * Hides only the grade row; getQcGrade still returns whatever is selected while it is hidden.
     */
    public void setQCVisible(boolean visible) {
        qcGradeLabel.setVisible(visible);
        qcGradeComboBox.setVisible(visible);
    }


    /**
     * Maps the selected position through CalibrationBlock.getStatusCode, so the result is a code,
     * not the label shown.
     */
    public String getStatus() {
        return CalibrationBlock.getStatusCode(statusComboBox.getSelectedIndex());
    }

    public String getQcGrade() {
        // With the blank entry selected this returns " ".
        return (String) qcGradeComboBox.getSelectedItem();
    }

     public String getObsComment() {
        if (obsCommentsTextField.getText()!= null) {
            return obsCommentsTextField.getText();
        }
        return " ";
    }

    public void setStatus(String status) {
        // Expects a label as listed in the combo box; a string not in the list leaves the current
        // selection unchanged.
        statusComboBox.setSelectedItem(status);
    }

    public void setQcGrade(String grade) {
        // For example, null or "" selects the blank entry at index 0; an unknown grade leaves the
        // selection as it was.
        if (grade != null && grade.length()> 0) {
            qcGradeComboBox.setSelectedItem(grade);
        } else {
            qcGradeComboBox.setSelectedIndex(0);
        }


    }
    public void setObsComment(String comments) {
        obsCommentsTextField.setText(comments);
    }


    public void setUserComment(String comments) {
        userCommentsTextField.setText(comments);
    }
    public void setInstComment(String comments) {
        instCommentsTextField.setText(comments);
    }


}
