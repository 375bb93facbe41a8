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
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.SubListModel;

/**
* <tt>NestedListBox</tt> is a dialog that consists of 2 pairs of JList and Jlabels.
* One of the JList is the main list, put in the left
* panel.  The second JList is the sublist, and put in the right panel.
* <br>
* The dialog itself listens to selections in the main list.
* When an item in the main list is selected, the relevant sub-list is updated and shown.
*/
public class NestedListBox extends JDialog implements ListSelectionListener {

   private static final String rcsid = "$Id: NestedListBox.java,v 1.3 2004/04/08 12:09:51 jdoe Exp $";
   private static Logger stdlog_;
   static {stdlog_ = Logger.getLogger(NestedListBox.class);
   }
   
   private int returnValue_ = -1;

   private JLabel label1_ = new JLabel();
   private JList main_ = new JList();
   private JLabel label2_ = new JLabel();
   private JList sub_ = new JList();
   /**
    * Both models are supplied by the caller and shared, so changes made elsewhere show up in the
    * lists.
    */
   private DefaultListModel mainModel_ ;
   private SubListModel subModel_;

   private JButton ok_ = new JButton();
   private JButton cancel_ = new JButton();

   private GridBagConstraints c_ = new GridBagConstraints();
   private JPanel panel_ = new JPanel();

   /**
   * Creates a NestedListBox with the given main and sub models
   */
   public NestedListBox(JFrame parent, DefaultListModel mainModel, SubListModel subModel ) {
      // The dialog is modal, so setVisible(true) blocks until it is hidden.
      super(parent, "Export", true);

      this.mainModel_ = mainModel;
      this.subModel_ = subModel;
      main_.setModel(mainModel_);
      main_.addListSelectionListener(this);
      main_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      main_.setValueIsAdjusting(false);
      sub_.setModel(subModel_);
      // init must run before initOKCancel. It leaves c_ on the sub-list cell, and initOKCancel
      // then moves only the fields it needs onto row 5.
      init();
      setContentPane(panel_);
      initOKCancel();
      pack();
   }

   /**
   * Returns a reference to SubListModel
   */
   public SubListModel getSubModel() {
      return this.subModel_;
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
      // Appends to the current contents. Existing items are kept, and duplicates are not filtered.
      for (int i = 0; i < mainList.size(); i++) {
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
   * Sets <i>subModel</i> with contents of <i>subList</i>
   */
   public void setSubModel(Vector subList) {
      // Appends to the sub model without clearing it. A later selection in the main list may
      // replace these items through updateList.
      for (int i = 0; i < subList.size(); i++) {
         subModel_.addElement(subList.elementAt(i));
      }
   }

   /**
   * Sets <i>subModel</i> with contents of <i>subArray</i>
   */
   public void setSubModel(Object[] subArray) {
      for (int i = 0; i < subArray.length; i++) {
         subModel_.addElement(subArray[i]);
      }
   }

   /**
   * return contents of sub-list as an array
   */
   public Object[] getSubList() {
     return subModel_.toArray();
   }

   /**
   * return selected item in main list box
   */
   public String getSelMain() {
      // Casts to String, so every item in the main list must be a String. Returns null when
      // nothing is selected.
      return (String)main_.getSelectedValue();
   }

   /**
   * return selected item in sub list box
   */
   public String getSelSub() {
      return (String)sub_.getSelectedValue();
   }

   /**
   * return selected items in sub list box
   */
   public String[] getSelSubValues() {
      // An empty selection gives an empty array. Any selected item that is not a String throws
      // ClassCastException.
      Object[] objects = sub_.getSelectedValues();
      String[] str = new String[objects.length];
      for (int i = 0; i < objects.length; i++) {
        str[i] = (String)objects[i];
      }
      return str;
   }


   /**
   * Sets Renderers for both the boxes.
   */
   public void setCellRenderers(ListCellRenderer render) {
      main_.setCellRenderer(render);
      sub_.setCellRenderer(render);
   }

   /**
   * set the title on the left panel
   */
   public void setMainTitle(String title) {
      label1_.setText(title);
   }

   /**
   * set the title on the right panel.
   */
   public void setSubTitle(String title) {
      label2_.setText(title);
   }


   /**
   * Sets the models on both lists and lays out the labels and lists
   */ 
   private void init() {
      main_.setModel(mainModel_);
      sub_.setModel(subModel_);
      // The prototype fixes each cell's width and height from this sample string, so the lists do
      // not size themselves from their items. With the horizontal scrollbar off, longer items are
      // cut off.
      sub_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
      main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
      panel_.setLayout(new GridBagLayout());

      c_.gridx = 0;
      c_.gridy = 0;
      c_.gridwidth = 1;
      c_.gridheight = 1;

      label1_.setText("Main list");
      JScrollPane mainPanel = new JScrollPane(main_,  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      label1_.setHorizontalAlignment(JLabel.LEFT);
      panel_.add(label1_, c_);
      // The lists span rows 1 to 4, which is why the buttons go on row 5.
      c_.gridheight = 4;
      c_.gridy = 1;
      panel_.add(mainPanel, c_);

      c_.gridx = 1;
      c_.gridy = 1;
      c_.gridheight = 1;
      c_.gridx = 2;
      c_.gridy = 0;
      // fill stays BOTH from here on, so the sub list and both buttons fill their cells.
      c_.fill = GridBagConstraints.BOTH;
      label2_.setText("Sub list");
      label2_.setHorizontalAlignment(JLabel.LEFT);
      panel_.add(label2_, c_);
      c_.gridheight = 4;
      c_.gridy = 1;
      JScrollPane subPanel = new JScrollPane(sub_,  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      panel_.add(subPanel, c_);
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
   private void initOKCancel() {
      // Resets the row span left at 4 by init, so each button takes a single row.
      c_.gridheight = 1;
      c_.gridy = 5;
      c_.gridx = 1;
      addOKButton();
      c_.gridx = 2;
      addCancelButton();
   }

   /**
   * add an OK button
   */
   public void addOKButton (){
      ok_.setText("Save");
            // Adds at the current c_ cell. Calling this later places the button wherever c_ was
            // left.
            panel_.add(ok_, c_);
      // Moves to column 2 so a following addCancelButton lands beside the OK button.
      c_.gridx = 2;
   }

   /**
   * add Cancel button
   */
   public void addCancelButton() {
      cancel_.setText("Cancel");
      panel_.add(cancel_, c_);
   }


   /**
   * Called whenever the value of the main selection changes.
   * Updates the relevant subList.
   */
   public void valueChanged(ListSelectionEvent e) {
      // Adjusting events are skipped so the sub list updates once per settled selection. A cleared
      // selection leaves the sub list as it was.
      if (e.getValueIsAdjusting() == false) {
         stdlog_.debug(e);
         String category = (String)main_.getSelectedValue();
         if (category != null) {
            //update the model of sub_ box
            subModel_.updateList(category);
         }
      }
   }
}
