package org.renvivel.ohs.dbb.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.utilities.GTreeNode;

/**
 *
 * The <code>DbbPanel</code> is building block for constructing a dynamic
 * panel filled with  dbb widget elements. The <code>DbbPanel</code> provides some methods to handle those dbb elements.
 *
 */

public class DbbPanel extends javax.swing.JPanel implements DbbWidgetListener{
  protected GridBagConstraints gbc_;
  private int colNumber_ = 1;
  private static Category stdlog_ = Category.getInstance(DbbPanel.class);
  private Vector widgetList_ = new Vector ();
  private TitledBorder titled_;
  /**
   * Create a new <code>DbbPanel</code>
   */
  public DbbPanel (String label, int  colsNumber) {
    // The true argument requests a double-buffered panel.
    super(true);
    colNumber_ = colsNumber;
    setLayout(new GridBagLayout ());
    setOpaque(true);
    gbc_ = new GridBagConstraints();
    gbc_.insets = new Insets (0, 0, 0, 0);
    gbc_.gridx = 0; // init col coord
    gbc_.gridy = 0; // init row coord
    gbc_.fill = GridBagConstraints.HORIZONTAL;
    // The border is set before the weights below; the weights only affect widgets added later.
    displayLabel(label);
    gbc_.weightx = 1.0d;
    gbc_.weighty = 1.0d;
  } // End of method "public DbbPanel (String, int)"
  
   /**
   * Create a new <code>DbbPanel</code>
   */
  public DbbPanel () {
   this ((String)null, 1);
  } // End of method "public DbbPanel ()"

  /**
   * Display a label name near the panel.
   * <code>DbbPanel</code>
   * @param label the widget name
   * @see DbbWidget
   */
  protected void displayLabel (String label) {
    EtchedBorder large_ = new EtchedBorder ();
    // A null or empty label gets a plain etched border, and titled_ stays null in that case.
    if(label == null || label.equals ("")) {
      setBorder (large_);
    }
    else {
      titled_ = new TitledBorder (large_, 
				  label,
				  TitledBorder.LEFT,
				  TitledBorder.TOP );
      
      setBorder (titled_);
    }
      
  } // End of method "protected void displayLabel (String)"
  
  /**
   * Adding an empty label pair to the panel, filling
   * the place of one <code>DbbWidget</code>.
   * @see DbbWidget
   */
  public void addWidget() {
    // Fills one widget slot with two empty labels so the next real widget lands in the following
    // cell. The weights match addWidget(DbbWidget) so columns line up.
    gbc_.fill = GridBagConstraints.HORIZONTAL;
    gbc_.weightx = 0.1;
    add (new JLabel ("") , gbc_);
    gbc_.gridx = gbc_.gridx + 1;
    gbc_.weightx = 5.0;
    add (new JLabel ("") , gbc_);
    // Each widget takes two grid columns, label then field. After the field column, gridx moves
    // on to the next label column unless the field was the row's last, so with colNumber_ = 2
    // fields land at gridx 1 and 3, and the row then wraps.
    if (gbc_.gridx < colNumber_*2 - 1)
      gbc_.gridx = gbc_.gridx + 1;
    else {
      gbc_.gridx = 0 ;
      gbc_.gridy++;
    } // End of if/else
  }

  /**
   * Adding a <code>DbbWidget</code> to the panel.
   * The <code>DbbWidget</code> will be displayed
   * <code>DbbPanel</code>
   * @param widget the name of the <code>DbbWidget</code> to add
   * @see DbbWidget
   */
  public void addWidget(DbbWidget widget) {
    // The panel registers as listener so dbbWidgetAction can keep activeWidgetList_ in step with
    // each widget's empty state.
    widgetList_.addElement (widget);
    widget.addListener (this);
    gbc_.fill = GridBagConstraints.HORIZONTAL;
    // The label gets a small weight (0.1) and the field a large one (5.0), so extra width goes to
    // the input component.
    gbc_.weightx = 0.1;
    add (widget.getLabel() , gbc_);
    gbc_.gridx = gbc_.gridx + 1;
    gbc_.weightx = 5.0;
    add (widget.getWidget() , gbc_);
    if (gbc_.gridx < colNumber_*2 - 1)
      gbc_.gridx = gbc_.gridx + 1;
    else {
      gbc_.gridx = 0 ;
      gbc_.gridy++;
    } // End of if/else
    
  } // End of method "public void addWidget(DbbWidget)"

  /**
   * Adding a <code>DbbWidget</code> to the panel.
   * The grid position arguments are ignored.
   * @param widget the name of the <code>DbbWidget</code> to add
   * @param x The grid posiion in x
   *  @param y The grid posiion in y
   * @see DbbWidget
   */
  public void addWidget(DbbWidget widget, int x, int y) {
    addWidget (widget);
  } // End of method "public void addWidget(DbbWidget, int, int)"
  
  /**
   * Adding a <code>DbbWidget</code> to the panel.
   * The <code>DbbWidget</code> will be displayed
   * <code>DbbPanel</code>
   * @param widget the name of the <code>DbbWidget</code> to add
   * @param newRow if the new <code>DbbWidget</code> to be
   * displayed in a new row
   * @see DbbWidget
   */
  public void addWidget(DbbWidget widget, boolean newRow) {
    // Starts a fresh row even when the current row is only partly filled; the remaining cells stay
    // empty.
    if (newRow) {
      gbc_.gridx = 0;
      gbc_.gridy++;
    } // End of if (newRow)
    
    addWidget (widget);
  } // End of method "public void addWidget(DbbWidget, boolean)"

   /**
   * Reset all <code>DbbWidget</code>
   * The <code>DbbWidget</code> will be all cleared
   * <code>DbbPanel</code>
   * @see DbbWidget
   */
  public void reset() {
    // Clears the active list before resetting widgets, because a reset that fires no event would
    // otherwise leave stale entries behind.
    activeWidgetList_.removeAllElements();
    int size_ =  widgetList_.size();
    for (int i = 0; i < size_; i++) {
      ((DbbWidget)widgetList_.elementAt(i)).reset();
    } // End of for (int i = 0; i < size_; i++)
  } // End of method "public void reset()"

    
  /**
   * Gets all <code>DbbWidget</code>
   * <code>DbbPanel</code>
   * @return an Array of DbbWidget
   * @see DbbWidget
   */
  public DbbWidget[] getAllWidgets() {
    // Returns a copy, so callers can change the array without touching widgetList_.
    DbbWidget[] wi = new DbbWidget[widgetList_.size ()];
    widgetList_.copyInto (wi);
    return wi;
  } // End of method "public DbbWidget[] getAllWidgets()"

  /**
   * Set the visible <code>DbbWidget</code>
   * The <code>DbbWidget</code> will be hidden and cleared first,
   * those in the list of names are then made visible and their values set.
   * <code>DbbPanel</code>
   * @param names all widgets label's name 
   * @param values all widgets values 
   * @see DbbWidget
   */
  public void setVisibleWidgets(String[] names, String[] values) {
    DbbWidget[] allWidgets;
    int numberOfCells = 0;
    allWidgets = getAllWidgets();
    if(names != null)
	numberOfCells = names.length;
    // Every widget is hidden and reset first. Only widgets whose label text matches a name are
    // shown again, and they are filled when a matching non-null value exists at the same index.
    for(int j = 0; j < allWidgets.length; j++){
	allWidgets[j].setVisible(false);
	allWidgets[j].reset();	
	for (int i = 0; i < numberOfCells; i++){	
	    if(allWidgets[j].getLabel().getText().equals(names[i])){
		if(values!=null && values.length >i && values[i]!=null)
		    allWidgets[j].set(values[i]);
		allWidgets[j].setVisible(true);
	    }//en of if (labSet...)
	}// end of for (int i = 0
        // Fired for every widget, shown or not, so the active list follows the new state.
        allWidgets[j].fireDbbWidgetAction();
    }// end of for

        // Repaint and validate are needed because visibility changes alter the layout.
        this.repaint();
        this.validate();
     
    
  } // End of method "public void setVisibleWidgets(String[] names, String[] values)"
  /**
   * Set the widget values from the "name"/"value" children
   * of the given node.
   * @param node node holding the name/value pairs
   */
   public void setValueWidgets(GTreeNode node) {
       Vector names = new Vector();
       Vector values = new Vector();
       String[] nameString;
        String[] valueString;
        if(node != null){
	    // Children lacking either a "name" or a "value" child are skipped, so the two arrays
	    // always stay the same length.
	    Enumeration en = node.getChildren();
            GTreeNode nameNode ;
            GTreeNode valueNode ;
	    while (en.hasMoreElements()) {
		GTreeNode child = (GTreeNode)en.nextElement();
		nameNode = (GTreeNode)child.getChild("name");
                valueNode = (GTreeNode)child.getChild("value");
		
		if(nameNode!= null && valueNode != null){
		    names.addElement(nameNode.getValue());	    
		    values.addElement(valueNode.getValue());
	    
		}// end of if
	    }// end of while (en.hasMoreElement())
	}// end of if(node != null){
	
        // A null node gives empty arrays, which leaves every widget unchanged apart from the fired
        // actions.
        nameString = new String[names.size()];
	valueString = new String[names.size()];
	
        names.copyInto(nameString);
	values.copyInto(valueString);
	setValueWidgets(nameString, valueString);
   }// end of setValueWidgets
/**
   * Set the values of the <code>DbbWidget</code> whose label
   * is in the list of names; all widgets are then notified.
   * <code>DbbPanel</code>
  
   * @see DbbWidget
   */
    public void setValueWidgets(String[] names, String[] values){
	
	 DbbWidget[] allWidgets;
        allWidgets = getAllWidgets();
	int numberOfCells = 0;
	if(names != null)
	    numberOfCells = names.length;
	
        // Unlike setVisibleWidgets, nothing is reset or hidden here; unmatched widgets keep their
        // current value.
        for(int j = 0; j < allWidgets.length; j++){
	    for (int i = 0; i < numberOfCells; i++){	
		if(allWidgets[j].getLabel().getText().equals(names[i])
		   && values!=null && values.length >i && values[i]!=null){
		stdlog_.debug("Widget name "+allWidgets[j].getLabel().getText());
		stdlog_.debug("Widget value \""+values[i]+"\"");
		    allWidgets[j].set(values[i]);
		}//en of if (labSet...)
	    }// end of for (int i = 0
	    allWidgets[j].fireDbbWidgetAction();
	}// end of for
	
    } // End of method "public void setValueWidgets(String[] names, String[] values)"
   /**
   * All <code>DbbWidget</code> whose label is not in the list of names
   * will be reset.
   * <code>DbbPanel</code>
  
   * @see DbbWidget
   */
    public void unsetValueWidgets(String[] names){
	DbbWidget[] allWidgets;
        allWidgets = getAllWidgets();
	int numberOfCells = 0;
	boolean find = true;
	if(names != null)
	    numberOfCells = names.length;
        // Resets only widgets whose label appears nowhere in names. With a null names array, every
        // widget is reset.
        for(int j = 0; j < allWidgets.length; j++){
	    find = true;
	    for (int i = 0; i < numberOfCells; i++){	
		if(allWidgets[j].getLabel().getText().equals(names[i])){
		    find = false;
		    break;
		}//en of if (labSet...)
	    }// end of for (int i = 0
	    if(find){
		allWidgets[j].reset();
		allWidgets[j].fireDbbWidgetAction();
	    }// end of if(find)
	}// end of for

    }// end of unsetValueWidgets

 /**
   * Set the visible <code>DbbWidget</code>
   * The <code>DbbWidget</code> will all visible first
   * are then in the list  Names and values will be set.
   * <code>DbbPanel</code>
   * @param names all widgets label's name 
   * @param values all widgets values 
   * @see DbbWidget
   */
    public void setAllVisibleWidgets(String[] names, String[] values){
        DbbWidget[] allWidgets;
        allWidgets = getAllWidgets();
        // Every widget is made visible and cleared, then the ones that match are refilled.
        for(int j = 0; j < allWidgets.length; j++){
	    allWidgets[j].setVisible(true);
	    allWidgets[j].reset();
	    if(names != null)
		for (int i = 0; i < names.length; i++){	
		if(allWidgets[j].getLabel().getText().equals(names[i])
		   && values!=null && values.length >i && values[i]!=null){
		    allWidgets[j].set(values[i]);
		}//en of if (labSet...)
		}// end of for (int i = 0
	    allWidgets[j].fireDbbWidgetAction();
	}// end of for
     
     
    this.repaint();
    this.validate();
    } // End of method "public void setAllVisibleWidgets(String[] names, String[] values)"

 
   public DbbWidget[] getActiveWidgets (){
    DbbWidget [] wi = new DbbWidget [activeWidgetList_.size()];
    activeWidgetList_.copyInto(wi);
    return wi;
  }// end of getActiveWidget
   private  Vector activeWidgetList_ = new Vector(); 
   /**
    * If a widget throws, its entry in the result stays null, so callers must be ready for null
    * elements.
    */
   public DbbSqlChunk [] getActiveChunks (){
    int count  = activeWidgetList_.size();
    DbbSqlChunk[] cu = new DbbSqlChunk[count];
    for (int i = 0; i<count;i++){
      try{
	cu[i] = ((DbbWidget) activeWidgetList_.elementAt(i)).getSqlChunk();
      }catch(DbbInvalidSqlOperatorType ex){ex.printStackTrace();}
    }// end of for add to parent
    return cu;
  }// end of getActiveChunk
   /**
    * A widget that throws adds none of its extra chunks; the chunks of the other widgets are still
    * collected.
    */
   public DbbSqlChunk [] getAdditionalChunks (){
    Vector addChunks = new Vector();
    for (int i = 0; i<activeWidgetList_.size();i++){
      try{
	DbbSqlChunk[] cu = ((DbbWidget) activeWidgetList_.elementAt(i)).getAdditionalSqlChunks();
	for (int j = 0; j<cu.length;j++){
	    addChunks.addElement(cu[j]);
	}// end of inner for
      }
      catch(DbbInvalidSqlOperatorType ex){ex.printStackTrace();}
    }// end of for add to parent
     DbbSqlChunk[] ret = new DbbSqlChunk[addChunks.size()];
    addChunks.copyInto(ret);
    return ret;
  }// end of getAdditionalChunks

    /**
     * The active list holds each non-empty widget exactly once, in the order it first became
     * non-empty.
     */
    public void dbbWidgetAction(DbbWidgetEvent e){
	DbbWidget w = (DbbWidget)e.getSource();
	if(w.isEmpty()){
	    if(activeWidgetList_.contains(w)){
		activeWidgetList_.removeElement(w);
	    }
	}// end of if empty
	else{
	    if(!activeWidgetList_.contains(w))
		activeWidgetList_.addElement(w); 
	}
  }// end of dbbWidgetAction
}// DbbPanel
