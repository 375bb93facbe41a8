package org.renvivel.ohs.gui.widgets;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.gui.models.SubListModel;

/**
 * Class NestedListBox ...
 * A dialog showing a nested list.
 * Nested list examples could be from a card
 * directory ( the main list would be filled with card locations while the
 * sub list would identify all the files contained in the selected location).
 *
 * The user is supposed to handle two instances of the object:
 * OBJ= nestedListBox ( to create the list); and
 * OBJ2= subListModel ( from 
 * org.renvivel.ohs.gui.models.SubListModel),
 *  the same object passed to the NestedListBox constructor as a parameter.
 *
 *  Once this is done the subListModel should be filled by
 * using its updateList method.
 *
 *  In addition the main list should be populated either by calling
 *
 *  setMainModel(Object[]) or setMainModel(Vector)
 *
 * Each time the user selects an element in the main list the call to the
 * method updateList(String) in class SubListModel is performed and the
 * sublist is refreshed.
 *
 */
public class NestedListBox extends JDialog implements ListSelectionListener {

    private static final String rcsid = 
        "$Id: NestedListBox.java,v 1.8 2003/07/03 08:49:49 jdoe Exp $";

    private static Category stdlog_ = 
        Category.getInstance(NestedListBox.class);

   /**
    * Used to send back the Dialog return value.
    */
    private int returnValue_ ;

    /**
     * main list label.
    */	
    private JLabel label1_; 

    /**
     * main list.
    */
	private JList main_ ;
	
    /**
     * Sublist label.
    */	
	private JLabel label2_ ;

    /**
     * Scrollable sub list.
    */
	private JList sub_ ;

    /**
     * Main list model
     */
    private DefaultListModel mainModel_;

    /**
     * Sublist model
     */
	private SubListModel subModel_;

    /**
     * Button to signal saving user's changes.
    */
	private JButton ok_;

    /**
     * Button to signal NOT saving user's changes and to leave the panel.
    */
	private JButton cancel_ ;

    /**
     * Layout constraints.
    */
	private GridBagConstraints c_;
	
    /**
     * Main panel of the GUI.
    */
	private JPanel panel_ ;

	public SubListModel getSubModel() {
		return subModel_;
	}

	public DefaultListModel getMainModel() {
		return mainModel_;
	}

    /**
     * method: getValue ...
     *
     * to retrieve user's choice
     *
     * @return (int) user's choice
     */
    public int getValue() {
        // Stays -1 unless changed; nothing in this class assigns it afterwards.
        return returnValue_;
    }

    /**
     * method: setMainModel ...
     * fills the main model list of the NestedList
     *  
     * @param listModel (Vector) main model list
     */
    public void setMainModel(Vector listModel) {
        // Appends to the existing entries and does not clear the model first, so calling it twice
        // duplicates items.
        for (int i=0; i< listModel.size(); i++) {
		mainModel_.addElement(listModel.elementAt(i));
	}
    }

    /**
     * method: setMainModel ...
     * fills the main model list of the NestedList form an object array
     *  
     * @param listModel (Object[]) main model list
     *
     */
    public void setMainModel(Object[] listModel) {
        for (int i=0; i< listModel.length; i++) {
		mainModel_.addElement(listModel[i]);
	}
    }

    /**
     * method: setSubModel (Vector) ...
     *
     * @param listModel (Vector) sub model list
     */
    public void setSubModel(Vector listModel) {
        for (int i=0; i< listModel.size(); i++) {
		subModel_.addElement(listModel.elementAt(i));
	}
    }

    /**
     * method: setSubModel (Object[]) ...
     *
     * @param listModel (Object[]) sub model list
     */
    public void setSubModel(Object[] listModel) {
        for (int i=0; i< listModel.length; i++) {
		subModel_.addElement(listModel[i]);
	}
    }

    /**
     * method: getSubList ...
     *
     * @return (Object[]) items contained in the sub list
     */
    public Object[] getSubList() {
        return subModel_.toArray();
    }

    /**
     * method: getSelMain ...
     *
     * @return (String) the selected item in the main list
     */
    public String getSelMain() {
        Object o = main_.getSelectedValue();
	return (String) o;
    }

    /**
     * method: getSelSub ...
     *
     * @return (String) the selected item in the sub list
     */
    public String getSelSub() {
	// Selected values are cast to String, so the sub model must hold only Strings.
	return (String) sub_.getSelectedValue();
    }

    /**
     * method: getSelSubValues ...
     *
     * @return (String[]) array of selected values in the sub list
     */
    public String[]  getSelSubValues() {
	// Each selected sub item is cast to String; a non-String element throws ClassCastException.
	Object[]  objs = sub_.getSelectedValues();
	String[] obj = new String[objs.length];
        for (int i=0; i<objs.length; i++) {
		obj[i] = (String) objs[i];
	}
	return obj;
    }

    /**
     * method: setCellRenderers ...
     *
     * sets the cell renderer of both lists
     */
    public void setCellRenderers(ListCellRenderer cellRenderer) {
		main_.setCellRenderer(cellRenderer);
		sub_.setCellRenderer(cellRenderer);
    }

    /**
     * method: setMainTitle ...
     *
     * set the title of the main list
     */
    public void setMainTitle(String title) {
        label1_.setText(title);
    }

    /**
     * method: setSubTitle ...
     *
     * sets the title of subList
     *
     */
    public void setSubTitle(String title) {
        label2_.setText(title);
    }

    private final void init() {

	main_.setModel(mainModel_);
	sub_.setModel(subModel_);
 
        // The prototype value fixes the cell width and height of both lists, so long entries do
        // not widen the dialog and the horizontal scroll bars stay off.
        sub_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

        panel_.setLayout(new GridBagLayout());  
        
        c_.gridx = 0;
        c_.gridy = 0;
        c_.gridwidth = 1;
        c_.gridheight = 1;
        label1_.setText("Main list");
	JScrollPane scrollMain = new JScrollPane(main_,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
    	label1_.setHorizontalAlignment(JLabel.LEFT);
        panel_.add(label1_, c_);
        // The list spans rows 1 to 4, leaving row 5 for the OK and Cancel buttons.
        c_.gridheight = 4;
        c_.gridy = 1;
	panel_.add(scrollMain, c_);

        // These gridx and gridy values are overwritten just below; the sub list is placed at
        // column 2.
        c_.gridx = 1;
        c_.gridy = 1;
        c_.gridheight = 1;
	c_.gridx=2;
	c_.gridy=0;
        // fill is set to BOTH here and stays set for every later component, including the buttons.
        c_.fill = GridBagConstraints.BOTH;
        label2_.setText("Sub list");
    	label2_.setHorizontalAlignment(JLabel.LEFT);
        panel_.add(label2_, c_);
        c_.gridheight = 4;
        c_.gridy = 1;
	JScrollPane scrollSub = new JScrollPane(sub_,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        panel_.add(scrollSub, c_);
   }

    public void setOkAction(ActionListener l) {
    	ok_.addActionListener(l);
    }

    public void setCancelAction(ActionListener l) {
    	cancel_.addActionListener(l);
    }

    public void setOkLabel(String msg) {
    	ok_.setText(msg);
    }

    public void setCancelLabel(String msg) {
    	cancel_.setText(msg);
     }


   /**
    * Puts the buttons on row 5 under the lists: Save in column 1 and Cancel in column 2.
    */
   private final void initOKCancel() {
        c_.gridheight = 1;
        c_.gridy = 5;
        c_.gridx = 1;
        
        addOKButton();

        c_.gridx = 2;
       
        addCancelButton();
   }

   /**
    * Uses and then changes the shared constraints, so calling it outside initOKCancel places the
    * button wherever c_ points at that moment.
    */
   public void addOKButton() {
       ok_.setText("Save");
       panel_.add(ok_, c_);
       c_.gridx = 2;
   }

   public void addCancelButton() {
       cancel_.setText("Cancel");
       panel_.add(cancel_, c_);
   }

    /**
     * Only acts once the selection has settled, so the sub list is refreshed once per user choice
     * rather than during a drag.
     */
    public void valueChanged(ListSelectionEvent l) {
      if (!l.getValueIsAdjusting()) {
         stdlog_.debug(l);
         String selMain = (String) main_.getSelectedValue();

         // A cleared selection leaves the sub list unchanged.
         if (selMain != null) {
             // The selected main item is cast to String, so the main model must hold only Strings.
             subModel_.updateList( selMain );
         }
      }
    }

    private final void initDefaults() {
        returnValue_ = -1;
        label1_ = new JLabel();
	main_ = new JList();
	label2_ = new JLabel();
	sub_ = new JList();
        ok_ = new JButton();
        cancel_ = new JButton();
        c_ = new GridBagConstraints();
        panel_ = new JPanel();
    }

     /** 
      * Constructor: instantiate the panel containing the two scrollable
      * lists.
      *
      * @param parent (JFrame) the owner frame
      * @param dlm (DefaultListModel) tha main list model
      * @param slm (SubListModel) the sublist model
      *
      */
	public NestedListBox(JFrame parent, DefaultListModel dlm , 
                             SubListModel slm) {
		super (parent, "Export", true);
                // The widgets must exist before the models are attached and the layout is built.
                initDefaults();
		mainModel_ = dlm;
		subModel_ = slm;
		main_.setModel(mainModel_);
		main_.addListSelectionListener(this);
		main_.setSelectionMode(ListSelectionModel.
		SINGLE_SELECTION);
                // Registers this dialog as listener, with single selection so getSelMain has at
                // most one value.
                main_.setValueIsAdjusting(false);
                sub_.setModel(subModel_);
		init();
                setContentPane(panel_);
                initOKCancel();
                pack();
	}
}
