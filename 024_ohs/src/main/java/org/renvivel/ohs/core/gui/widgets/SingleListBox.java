package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;

/**
* <tt>SingleListBox</tt> is a dialog that consists of a Jlabel, a JList
* and a pair of buttons
*/
public class SingleListBox extends JDialog {

   private static final String rcsid = "$Id: SingleListBox.java,v 1.5 2004/04/08 12:09:51 jdoe Exp $";
   private static Logger stdlog_;
   static {stdlog_ = Logger.getLogger(SingleListBox.class);
   }
   private int returnValue_ = -1;

   private JLabel label1_ = new JLabel();
   private JList main_ = new JList();
   private DefaultListModel mainModel_ ;

   private JButton ok_ = new JButton();
   private JButton cancel_ = new JButton();

   private GridBagConstraints c_ = new GridBagConstraints();
   private JPanel panel_ = new JPanel();

    /**
    * Creates a SingleListBox with the given main model
    */

    public SingleListBox(JFrame parent, DefaultListModel mainModel) {
       // Modal: setVisible(true) blocks until the dialog is hidden.
       super(parent, "Export", true);

       this.mainModel_ = mainModel;
       main_.setModel(mainModel_);
       // No selection mode is set, so JList's default multiple-interval selection applies;
       // getSelMainValues covers that case.
       main_.setValueIsAdjusting(false);

       init(); //defines the layout of all boxes
       ok_.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
             returnValue_ = JOptionPane.OK_OPTION;
          }
       });
       cancel_.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
             returnValue_ = JOptionPane.CANCEL_OPTION;
          }
       });
       setContentPane(panel_); // put the panel_ in the content pane of dialog
       pack();// size the dialog as per the preferredSize

    }

    /**
    * Returns a reference to mainModel_
    */

    public DefaultListModel getMainModel() {
       return this.mainModel_;
    }


    /**
    * Returns int tag with return value from dialog
    */

    public int getValue() {
       return returnValue_;
    }

    /**
    * Sets <i>mainModel</i> with contents of <i>mainList</i>
    */
    public void setMainModel(Vector mainList) {
       for (int i = 0; i < mainList.size(); i++) {
          // Appends without clearing, so items already in the model stay.
          mainModel_.addElement(mainList.elementAt(i));
       }
    }
    
        
      /**
    * Sets <i>mainModel</i> with contents of <i>mainArray</i>
    */
    public void setMainModel(Object[] mainArray) {
       for (int i = 0; i < mainArray.length; i++) {
          mainModel_.addElement(mainArray[i]);
       }
    }


    /**
    * return selected item in main list box
    */

    public String getSelMainValue() {
       // Casts to String, so list items must be Strings. Returns null when nothing is selected.
       return (String)main_.getSelectedValue();
    }

    public String[] getSelMainValues() {
      // Empty selection yields an empty array. Any item that is not a String throws
      // ClassCastException.
      Object[] objects = main_.getSelectedValues();
      String[] str = new String[objects.length];
      for (int i = 0; i < objects.length; i++) {
        str[i] = (String)objects[i];
      }
      return str;
    }

    /**
    * Sets the renderer for the list.
    */

    public void setCellRenderers(ListCellRenderer render) {
       main_.setCellRenderer(render);
    }


    public void setMainTitle(String title) {
       label1_.setText(title);
    }

    /**
    * Sets the model on the list and lays out the label, list and buttons
    */

    private void init() {
       main_.setModel(mainModel_);
       // The prototype sets a fixed cell size. Unlike NestedListBox, both scrollbars appear as
       // needed, so long items can still be reached.
       main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

       panel_.setLayout(new BoxLayout(panel_, BoxLayout.Y_AXIS));

       JPanel listPanel = new JPanel();
       listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));

       JPanel buttonPanel = new JPanel();
       label1_.setText("Main list");
       JScrollPane mainPanel = new JScrollPane(main_,  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
       label1_.setHorizontalAlignment(JLabel.LEFT);
       // Fixes the list area at 450x110 whatever the item count, so pack() does not grow the
       // dialog with the list.
       mainPanel.setPreferredSize(new Dimension(450, 110));
       listPanel.add(label1_);
       listPanel.add(mainPanel);
       panel_.add(listPanel);

       initOKCancel(buttonPanel);
       // buttonPanel keeps JPanel's default FlowLayout, so the buttons sit side by side in the
       // order they were added.
       panel_.add(buttonPanel);

    }


    /**
    * connects an action listener to <code>ok_</code> button
    */
    public void setOkAction(ActionListener listener) {
       ok_.addActionListener(listener);
    }

    /**
    * connects an action listener to <code>cancel_</code> button
    */

    public void setCancelAction(ActionListener listener) {
       cancel_.addActionListener(listener);
    }

    /**
    * Sets label for ok button
    */
    public void setOkLabel(String label) {
       ok_.setText(label);
    }

    /**
     * Sets label for cancel button
    */

    public void setCancelLabel(String label) {
       cancel_.setText(label);
    }

    /**
     * adds OK and Cancel buttons to panel
    */

    private void initOKCancel(JPanel panel) {
       addOKButton(panel);
       addCancelButton(panel);

    }

    /**
    * add an OK button
    */

    public void addOKButton (JPanel panel) {
       ok_.setText("Save");
       // A Swing component has only one parent, so adding ok_ to another panel moves it out of
       // this one.
       panel.add(ok_);
    }


    /**
    * add Cancel button
    */

    public void addCancelButton(JPanel panel) {
       cancel_.setText("Cancel");
       panel.add(cancel_);
    }

}
