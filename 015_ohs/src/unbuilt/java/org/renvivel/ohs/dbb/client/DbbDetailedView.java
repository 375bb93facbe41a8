package org.renvivel.ohs.dbb.client;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * DbbDetailedView is a JPanel subclass with a view panel and a row of 
 * buttons at the bottom (title to be specified as a String argument 
 * to the constructor)
 */ 

public abstract /* must override the getObject and SetObject methods */
class DbbDetailedView extends JPanel 
{
    // Brand new attributes (not inherited)
    private TitledBorder titled_;
    /**
     * Buttons are also kept in this list so that subclasses can reach them after adding them to
     * the panel.
     */
    protected Vector buttonList_ = new Vector();
    
    protected JPanel viewPanel_;
    protected JPanel buttonPanel_; // Layout: BoxLayout -> Glue expansion
    

public DbbDetailedView() 
{
    this(null);
}


public DbbDetailedView(String title) 
{
    super(true);
    setOpaque(true);

    // setting the title and the border accordingly
    EtchedBorder e = new EtchedBorder(); 
    // A null or empty title gives a plain etched border, and titled_ then stays null.
    if( title != null && !title.equals("") ) {
	titled_ = new TitledBorder(e, title, TitledBorder.LEFT, 
				             TitledBorder.TOP);
	setBorder(titled_);
    } else
      setBorder(e);
	
    // The panels are built in the constructor, so buttonPanel_ exists before any subclass calls
    // addButton.
    buildInternalPanels();
}


private void buildInternalPanels() 
{
    setLayout( new BorderLayout() );

    viewPanel_ = new JPanel(true);
    add(viewPanel_, BorderLayout.CENTER);

    buttonPanel_ = new JPanel(true);
    add(buttonPanel_, BorderLayout.SOUTH);

    buttonPanel_.setLayout( new BoxLayout(buttonPanel_, BoxLayout.X_AXIS) );
}


protected void addButton(JButton b) 
{
    // With an X_AXIS BoxLayout, the order of addButton calls is the left-to-right order on screen.
    buttonPanel_.add(b); // last = right
    buttonList_.addElement(b);
}


protected void addButtonSpace() 
{
    // Buttons added after this glue are pushed to the right edge.
    buttonPanel_.add( Box.createGlue() ); // Returns a "companion" component 
                                                // expanding up to 32767 pixels
}


/**
 * Should be redefined in the derived class.
 * @return a panel's contents packed as a single Java object
 */
public abstract Object getObject();


/**
 * Should be redefined in the derived class.
 * @param o Java object used to fill in the panel's contents 
 */
public abstract void setObject(Object o);

} // End of class
