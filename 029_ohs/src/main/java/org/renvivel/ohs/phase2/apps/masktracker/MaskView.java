/*
 * Builds a Swing panel for viewing and editing one Mask object. Each field is a DocView that wraps
 * a text field or combo box and is bound by setObject to a named property of the current mask:
 * MaskNAID, Name, Status, MaskId and SlotNum. The panel has four columns, with labels in the first
 * and third and their fields in the second and fourth. A main method shows the panel bound to a
 * new Mask.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.docview.gui.DocView;

public class MaskView extends JPanel implements PropertyChangeListener  {

    /**
     * The mask the fields are bound to; null until setObject receives a non-null mask.
     */
    private  Mask  currentMask_;
    private DocView fieldMaskNAID_;
    private DocView fieldMaskId_;
    private DocView fieldMaskName_;
    private DocView fieldSlotNum_;
    private DocView fieldMaskStatus_;
    private JButton createButton_;
    private JButton saveButton_;

    public MaskView() {
	// One row with a cell per child, so the four column panels sit side by side; each inner
	// GridLayout(0, 1) stacks its children, so the nth label in x1 lines up with the nth field
	// added to x2, and likewise for x3 and x4.
	setLayout(new GridLayout(1, 0));
	JPanel   p;
	// Four columns: labels and fields, twice
	JPanel x1 = new JPanel(new GridLayout(0, 1));
	JPanel x2 = new JPanel(new GridLayout(0, 1));
	JPanel x3 = new JPanel(new GridLayout(0, 1));
	JPanel x4 = new JPanel(new GridLayout(0, 1));
	add(x1);
	add(x2);
	add(x3); 	
	add(x4);
	// Mask details
	p = x1;
	JLabel l = new JLabel("                        Mask NAID : ");
	l.setHorizontalAlignment(JLabel.RIGHT);
	p.add(l);
	 JTextField txt=new JTextField();
	 txt.setOpaque(false);
	fieldMaskNAID_ = new DocView(txt);
	x2.add(fieldMaskNAID_); 
	
	
	l = new JLabel("                        Mask Name : ");
	l.setHorizontalAlignment(JLabel.RIGHT);
	p.add(l);
	txt=new JTextField();
	txt.setOpaque(false);
	fieldMaskName_ = new DocView(txt);
	x2.add(fieldMaskName_);

	 
 
	l = new JLabel("Mask Status: ");
	l.setHorizontalAlignment(JLabel.RIGHT);
	p.add(l);
	// The status choices are the keys of Mask's status table as it stands when the view is built.
	JComboBox mystatus=new JComboBox(Mask.getStatusValues().keys()) ;
	mystatus.setOpaque(false);
	fieldMaskStatus_ = new DocView(mystatus);
	x2.add(fieldMaskStatus_);

	// Second label column, whose fields go into x4.
	p= x3;
	
	
	l = new JLabel("Mask Id: ");
	l.setHorizontalAlignment(JLabel.RIGHT);
	p.add(l);
	 txt=new JTextField();
	 txt.setOpaque(false);
	fieldMaskId_ = new DocView(txt);
	x4.add(fieldMaskId_);

	l = new JLabel("Slot number: ");
	l.setHorizontalAlignment(JLabel.RIGHT);
	p.add(l);
 
	 txt=new JTextField();
	 txt.setOpaque(false);
	 fieldSlotNum_ = new DocView(txt);
	x4.add(fieldSlotNum_);

 	// currentMask_ is still null here, so this call returns at the identity check and the fields
 	// stay unbound.
 	setObject((Mask)null);
    }

    public MaskView(Mask ob) {
	this();
	setObject(ob);
    }

    public  BusinessObject getObject() {return currentMask_;}
    /**
     * Casts to Mask, so a BusinessObject of another class throws ClassCastException.
     */
    public void  setObject(BusinessObject ob){
	setObject((Mask)ob);
    }

    public void setEnabled(boolean enable) {
	super.setEnabled(enable);
	fieldMaskNAID_.setEnabled(enable);
	fieldMaskId_.setEnabled(enable);
	fieldSlotNum_.setEnabled(enable);
    }

    
    /**
     * Prints a notice when an event arrives while no mask is set; with a mask set, the event is
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent pce){
	if(currentMask_ == null) {
	    System.out.println("@@ ??? Property change for 'null' OB??: " + pce.getSource());  
	    return;
	}
    }

    public void setObject(Mask ob) {
  	// Passing the mask already shown returns at once, without rebinding the fields.
  	if(ob == currentMask_)
  	    return;
  	if(currentMask_ != null) 
  	    currentMask_.removePropertyChangeListener(this);
  	currentMask_ = ob;
  	// A null mask skips this block, so the fields keep whatever binding they had.
  	if(currentMask_ != null) {
     	fieldMaskNAID_.setObjectProperty(currentMask_, "MaskNAID");
      fieldMaskId_.setObjectProperty(currentMask_, "MaskId");
    	 fieldSlotNum_.setObjectProperty(currentMask_, "SlotNum");
	    fieldMaskStatus_.setObjectProperty(currentMask_, "Status");
    	    fieldMaskName_.setObjectProperty(currentMask_, "Name");
  	}
	    
     }
    /// this is just for testing 
    public static void main(String[] args) {
 	// Shows the panel in a 150 by 600 frame at (300, 400), bound to a default-constructed Mask.
 	JFrame f = new JFrame("Mask Test"); 
 	MaskView pv =  new MaskView();
 	f.setContentPane(pv);
 	 pv.setObject(new Mask());
 	 f.setBounds(300, 400, 150, 600);
 	f.setVisible(true);
     }
    
    
    
}
