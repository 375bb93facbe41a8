package org.renvivel.ohs.core.dbb.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.GTreeNode;

/**
 * 
 * The DbbPanel displays an <em> n*2 </em> matrix.  We have the constraint
 * that on each column there can be only one kind of widget i.e. of the 
 * odd columns (1,3,5..) contain labels and the even columns (2,4,...)
 * contain widgets.<p>
 * 
 * During the <code>DbbPanel</code> constructor, the number of columns <em>n</em>
 * and an optional title is given: addWidget() will add a <code>DbbWidget</code> to the next free cell of
 * the panel; alternatively it is possible to add a widget to a specified row and columns
 * with the addWidget(w,row,col) method.<p>
 * The class is able to return a list of currently active (i.e. filled) 
 * <code>DbbWidget</code>s via the getActiveWidgets() method.
 * <p>
 * An example: 
 * <p>
 * <pre>
 * //
 * // Creates an empty panel which dispose the components on two columns
 * DbbPanel panel = new DbbPanel(title, 2);
 * 
 * // Create two text field and add them to the panel
 * DbbWidget widget1 = new DbbTextField(labelName, sqlChunk);
 * panel.addWidget(widget1);
 * DbbWidget widget2 = new DbbTextField(labelName, sqlChunk);
 * panel.addWidget(widget2);
 * 
 * // Create a third widget and add it to X panel.
 * DbbWidget widget3 = new DbbTextField(labelName, sqlChunk);
 * panel.addWidget(widget3);
 * 
 * </pre><p>
 */
 
public class DbbPanel extends JPanel implements DbbWidgetListener {


  private final static String rcsid = "$Id: DbbPanel.java,v 1.13 2005/11/29 16:24:56 devuser Exp $";
  
  protected GridBagConstraints gbc_;

  public static final String NAME_KEY     = "name";
  public static final String VALUE_KEY    = "value";
  public static final String ORDER_KEY    = "order";
  public static final String POSITION_KEY = "position";
 
	private int colNumber_ = -1;
	private int adjLabelLength_ = 8;
	private int currentCol_ = 0;
  private int currentRow_ = 0;

  private static Logger stdlog_ = Logger.getLogger( DbbPanel.class );
                
  // Keep a list of all the enclosed widgets
  private String dbbPanelType_;
  private Vector widgetList_ = new Vector();;
  private TitledBorder titled_ = null;

  // Keep a list of currently active widgets
  private Vector activeWidgetList_ = new Vector();

  /**
   *  An empty panel which dispose each widget on its own row
   */
  public DbbPanel(String title) {
    // Column count 0 makes addWidget wrap after every call, since currentCol_ 1 is already >= 0,
    // so each widget starts a new row.
    this(title, 0);
  }
  
  /**
   *  An empty panel which dispose the components on n columns
  */
  public DbbPanel(String title, int col_number) {
    super(true);
  
    colNumber_ = col_number;

    setLayout(new GridBagLayout());
    setOpaque(true);
	     
    // Describe the position and layout of the panel
    gbc_ = new GridBagConstraints();

    gbc_.insets = new Insets(0,0,0,0);
    gbc_.gridx = 0;
    gbc_.gridy = 0;
    gbc_.fill = GridBagConstraints.NONE;

	// Set the label of panel
	displayLabel(title);
	
	// These weights are set after the border and apply to every cell; weightx is overwritten on
	// each addWidget, weighty stays 1.
	gbc_.weightx = 1;
    gbc_.weighty = 1;
  }
  
  // Display the label on the panel. A label is not displayed if null
  // or an empty string is passed as argument
  protected void displayLabel(String label) {
  
  	Border etched = new EtchedBorder();
  	
  	// With no title titled_ stays null, and only the etched border is drawn.
  	if (label == null || label.equals("")) {
		setBorder(etched);
	} else {
		titled_ = 
			new TitledBorder(etched, 
							label,
    						TitledBorder.LEFT, 
    						TitledBorder.TOP);
	    setBorder(titled_);
	}  
	
  }
  
  /**
   * Adds a bordered, centred caption with default grid constraints, preceded by a 10 pixel high
   * rigid spacer.
   */
  public void addCompForBorder(Border border,String description) {
   // Add a panel which dispose the components on one column
    JPanel comp = new JPanel(false);
	JLabel label = new JLabel(description, SwingConstants.CENTER);
	comp.setLayout(new GridLayout(1, 1));
	comp.add(label);
	comp.setBorder(border);
    add(Box.createRigidArea(new Dimension(0,10)));
    add(comp);
   	 
  }
  
  
  
  /**
   * Add a <code>DbbWidget</code> to the next free position of the panel.
   */
  public void addWidget(DbbWidget w) {

     // Place first, then advance the cursor, wrapping to column 0 of the next row once colNumber_
     // is reached. With 2 columns the cells go (0,0), (0,1), (1,0), (1,1).
     addWidget(w, currentRow_, currentCol_);

     currentCol_++;
     if(currentCol_ >= colNumber_) {
       currentCol_ = 0;
       currentRow_++;
     }
  }

  /**
   * Same cursor rule as addWidget(w), but with explicit label and widget weights.
   */
  public void addWidgetWeight(DbbWidget w, int labelWeight, int widgetWeight) {

     addWidget(w, currentRow_, currentCol_, labelWeight, widgetWeight);

     currentCol_++;
     if(currentCol_ >= colNumber_) {
       currentCol_ = 0;
       currentRow_++;
     }
  }

  /**
   * The widget is tracked and listened to, so reset, set-by-name and the active list all cover it,
   * but it is never added to the layout.
   */
  public void addWidgetNoGui(DbbWidget w) {

  	widgetList_.addElement(w);
    w.addListener(this);

  }

  /**
   * Add a <code>DbbWidget</code> to the panel at the desired position.
   */
  public void addWidget(DbbWidget w, int row, int col) {

     addWidget(w, row, col, 1, 1);

  }
  
  /**
   * Each logical column takes two grid columns, the label at 2*col and the widget right after it.
   * For col 1 the label lands in grid column 2 and the widget in column 3.
   */
  public void addWidget(DbbWidget w, int row, int col, int labelWeight, int widgetWeight) {

  	widgetList_.addElement(w);
	//debug
	stdlog_.debug("Panel : " + (titled_ != null ? titled_.getTitle() : null) + " the widget: " + w.label_.getText() ); 

  	 w.addListener(this);

    // gbc_ is shared and reused; GridBagLayout keeps its own copy on add, so changing it
    // afterwards does not move cells already placed.
    gbc_.gridx = 2*col;
    gbc_.gridy = row;
    gbc_.weightx = labelWeight;
    gbc_.fill = GridBagConstraints.RELATIVE;
    gbc_.anchor = GridBagConstraints.EAST;
    gbc_.insets = new Insets(2,0,2,2);
	add(w.getLabel(), gbc_);

	
	// If the width occupied by the combination (Label+WidgetNeeded)
	//  becomes lower (irrespective of the fact it is the best match)
	//  than the one needed to display a longer title without cutting
	//  any character, take the latter option.
	int widgetTotalWidth = w.getLabel().getPreferredSize().width + w.getWidget().getPreferredSize().width;
	// Widens the label so label plus widget reach the title's minimum width, less adjLabelLength_.
	// A 300 pixel title with a 145 pixel widget and the default 8 gives a 147 pixel label.
	int titledMinWidth =  (titled_ == null) ? 0 : (titled_.getMinimumSize(new JLabel(titled_.getTitle()))).width;
    
	if (titledMinWidth > widgetTotalWidth) {
		w.getLabel().setPreferredSize(new Dimension(titledMinWidth - w.getWidget().getPreferredSize().width-getAdjLabelLength(),w.getLabel().getPreferredSize().height));
	}
	
	
    
    gbc_.insets = new Insets(2,2,2,0);
    gbc_.weightx = widgetWeight;
    // RELATIVE puts the widget in the cell right after the label just added on this row.
    gbc_.gridx = GridBagConstraints.RELATIVE;
    gbc_.fill = GridBagConstraints.HORIZONTAL;
	gbc_.anchor = GridBagConstraints.WEST;
	add(w.getWidget(), gbc_);   // add the dialog widget
  }

  /* Add a <code>DbbWidget</code> to the panel at the desired position.
   *	\param new_row Specify if a new row has to be created.
   */
  public void addWidget(DbbWidget w, boolean new_row) {

     // Forces the next widget to column 0 of a new row before normal placement and cursor advance.
     if(new_row == true) {
       currentCol_ = 0;
       currentRow_++;
     }
       
     addWidget(w);
	}
	
  /* Set all the widgets of the panel to theic default value.
   */
  public void reset() {
    // The active list is emptied directly, whether or not the widget resets fire events; a widget
    // whose default is not empty (the execution sequence's hidden "sequence" sort) stays active.
    activeWidgetList_.removeAllElements();
    int len = widgetList_.size();
    for(int i=0; i<len; i++) {
      DbbWidget w = (DbbWidget)widgetList_.elementAt(i);
      w.reset();
      if(!w.isEmpty() && !activeWidgetList_.contains(w)) activeWidgetList_.addElement(w);
    }
  }

	/* Returns the list of the <code>DbbWidget</code>s managed by the panel.
  	 * \return The list of the <code>DbbWidget</code>s.
	 */
	public DbbWidget[] getAllWidgets() {
	
      int len = widgetList_.size();
      DbbWidget[] return_array = new DbbWidget[len];
      // A new array each call; changing it does not change the panel's widget list.
      widgetList_.copyInto(return_array);
      return return_array;

	}

	  /**
	   * This function set the widgets of the category to default value.
	   * Then the visible widgets are displayed if they are in the parameter 
	   * array \em e newVisibleWidget and they have the default value in \em is newDefValue.
	   * @param newVisibleWidget	  The list of the visible widget in this category.
	   * @param newDefValue 	The default value of the visible widgets.
	   *
	   */
	public void setVisibleWidgets(String[] newVisibleWidget, String[] newDefValue) {
		
		int i = 0, j=0;
		DbbWidget[] panelWidget = null;
		
		panelWidget = getAllWidgets();
		
		int numVisible = 0;
		if (newVisibleWidget != null) {
			numVisible = newVisibleWidget.length;
		}
		
		// we need to find the current widget
		for (i=0; i < panelWidget.length; i++) {
			panelWidget[i].setVisible(false);
			panelWidget[i].reset();			// reset all the widgets
			
			for (j=0; j < numVisible; j++) { 	// this loop could be not optimal if the number of visible widget is large
				if (panelWidget[i].getLabel().getText().equals(newVisibleWidget[j])) {
					// Defaults are matched to names by index; a null, shorter or null-entry
					// default array just leaves the reset value.
					if(newDefValue != null && newDefValue.length > j && newDefValue[j] != null) {
						panelWidget[i].set(newDefValue[j]);
					}
					panelWidget[i].setVisible(true);
				}
			}
			// Fired for every widget so dbbWidgetAction brings the active list in line with the
			// new values.
			panelWidget[i].fireDbbWidgetAction();
		}
			
		repaint();
	    validate();
	}
	  /**
	   * This function set the widget with the values configured in the xml configuration files. 
	   *
	   */
	public void setValueWidgets(GTreeNode listWidgetNode) {

		/* Transform the GTreeNode in a more usable objects */

		List listWidget = new LinkedList();  

		if (listWidgetNode != null)
		{

			/* There is a list of widget to prefill, get it.*/
			
			Enumeration e = listWidgetNode.getChildren();
			
			while (e.hasMoreElements())
			{
				GTreeNode nextWidget = (GTreeNode) e.nextElement();

				GTreeNode nameNode         = nextWidget.getChild(NAME_KEY);
				GTreeNode valueNode        = nextWidget.getChild(VALUE_KEY);
		      	GTreeNode orderNode        = nextWidget.getChild(ORDER_KEY);
		      	GTreeNode positionNode     = nextWidget.getChild(POSITION_KEY);
				

				// Entries lacking a name or value child are skipped. Order and position fall back
				// to 0 when missing or not decodable. Integer.decode also takes hex and octal, so
				// "010" gives 8.
				if ((nameNode != null)&&(valueNode != null))
				{
					// Put the Widget object in a list. With the value and its order.
		          	
		           	int orderIndex    = 0;
		           	int positionIndex = 0;
		           	
		           	//get order index
		            if (orderNode != null) {
		             	try {
							orderIndex = (Integer.decode(orderNode.getValue())).intValue();
		             	} catch (Exception en) {
		              		stdlog_.warn("error order value "+orderNode.getValue()+"assign default:", en);
		             	}
		            }
	             	//get position index
	            	if (positionNode != null) {
	             		try {
	             			positionIndex = (Integer.decode(positionNode.getValue())).intValue();
	             		} catch (Exception en) {
	              			stdlog_.warn("error position value "+positionNode.getValue()+"assign default:", en);
	             		}
	            	}
				   	WidgetConfig widgetConf = new WidgetConfig(nameNode.getValue(), 
				            								   valueNode.getValue(),
					                                		   orderIndex,
					                                		   positionIndex);
		        	// Collections.sort below relies on WidgetConfig's own ordering, and it is
		        	// stable for equal keys.
		        	listWidget.add(widgetConf);
					
				}
			}
		}
		
		//Sort the widget configurations
		Collections.sort(listWidget);
		
		//Create array of data from the sorted list
	    String [] listWidgetNameArray  = new String[listWidget.size()];
	    String [] listWidgetValueArray = new String[listWidget.size()];
		int    [] listWidgetOrderArray = new int   [listWidget.size()];
		int    [] listWidgetPositionArray = new int   [listWidget.size()];

		//Populate the array with the sorted list
		for (int i=0;i<listWidget.size();i++) {		   	        	
	 		listWidgetNameArray[i]  = ((WidgetConfig)(listWidget.get(i))).getName();
	 		listWidgetValueArray[i] = ((WidgetConfig)(listWidget.get(i))).getValue();
			listWidgetOrderArray[i] = ((WidgetConfig)(listWidget.get(i))).getOrder();
			listWidgetPositionArray[i] = ((WidgetConfig)(listWidget.get(i))).getPosition();
			stdlog_.debug("i) "+ listWidgetNameArray[i]+" = "+listWidgetValueArray[i]+" (Order "+listWidgetOrderArray[i]+")(Position "+listWidgetPositionArray[i] + ")");
		}
		
		//use old setValueWidgets with two arrays parameters
		setValueWidgets(listWidgetNameArray, listWidgetValueArray);
			
	}  
	
	  /**
	   * This function set the widget with the values configured in the xml configuration files. 
	   *
	   */
	public void setValueWidgets(String[] newWidgetNameArray, String[] newWidgetValueArray) {
		int i = 0, j=0;
		DbbWidget[] panelWidget = null;		
		panelWidget = getAllWidgets();
		
		int numW=0;
		if (newWidgetNameArray != null) {
			numW = newWidgetNameArray.length;
		}
		
		// For each name, every widget with that label is updated, so a later duplicate name wins.
		// A null value leaves the widget untouched.
		for (j=0; j < numW; j++) {

		// we need to find the current widget
			for (i=0; i < panelWidget.length; i++) {

				if (panelWidget[i].getLabel().getText().equals(newWidgetNameArray[j])) {
					if(newWidgetValueArray != null && newWidgetValueArray.length > j && newWidgetValueArray[j] != null) {
						// Reset and fire first so the widget leaves the active list, then set and
						// fire again so it rejoins only if the new value is non-empty.
						panelWidget[i].reset();
						panelWidget[i].fireDbbWidgetAction();
						
						panelWidget[i].set(newWidgetValueArray[j]);
						
						panelWidget[i].fireDbbWidgetAction();
					}
				}
			
			}	//for i
		}	//for j
	}
	
	  /**
	   * This function resets the widgets of the category, except the ones
	   * whose label is in the parameter array newWidget.
	   * @param newWidget	  The list of the widgets to keep unchanged.
	   *
	   */
	public void unsetValueWidgets(String[] newWidget) {
		
		int i = 0, j=0;
		DbbWidget[] panelWidget = null;
		
		panelWidget = getAllWidgets();
		
		int numKeepUnchanged = 0;
		boolean resetWidget=true;
		if (newWidget != null) {
			numKeepUnchanged = newWidget.length;
		}
		//Wipe off only widgets not marked to be kept
		for (i=0; i < panelWidget.length; i++) {
			//check if widget should not be wiped of
			resetWidget=true;
			// Widgets whose label is listed keep their value; all others are reset and fired so
			// they drop out of the active list.
			for (j=0; j < numKeepUnchanged; j++) { 		
				if (panelWidget[i].getLabel().getText().equals(newWidget[j])) {
					resetWidget=false; 
					break;
				}
			}
			
			if (resetWidget) {
				panelWidget[i].reset();			// reset the widget							
				panelWidget[i].fireDbbWidgetAction();
			}
		}		
	}	

	
	  /**
	   * This function set the visible widgets in the parameter array \em e newVisibleWidget , 
	   * the visible widgets take the default value in the parameter array \em e newDefValue
	   * @param newVisibleWidget	  The list of the visible widget in this category.
	   * @param newDefValue 	The default value of the visible widgets.
	   *
	   */
	public void setAllVisibleWidgets(String[] newVisibleWidget, String[] newDefValue) {
		
		int i = 0, j=0;
		DbbWidget[] panelWidget = null;
		
		panelWidget = getAllWidgets();
		
		// we need to find the current widget
		for (i=0; i < panelWidget.length; i++) {
			// Unlike setVisibleWidgets, every widget becomes visible; names only pick which ones
			// get a default.
			panelWidget[i].setVisible(true);
			panelWidget[i].reset();
			if (newVisibleWidget != null) {	
				for (j=0; j < newVisibleWidget.length; j++) { 	// this loop could be not optimal if the number of visible widget is large
				
					if (panelWidget[i].getLabel().getText().equals(newVisibleWidget[j])) {

						if(newDefValue != null && newDefValue.length > j &&
							   newDefValue[j] != null) {
							panelWidget[i].set(newDefValue[j]);
						}					
					}
				}
			}
			panelWidget[i].fireDbbWidgetAction();
		}
			
		repaint();
	    validate();
	}
	

  /**
   * Returns the currently active (i.e. filled) widgets.
   */
	public DbbWidget[] getActiveWidgets() {
	
      // Widgets appear in the order they first became non-empty.
      int len = activeWidgetList_.size();
      DbbWidget[] return_array = new DbbWidget[len];
      activeWidgetList_.copyInto(return_array);
      return return_array;

	}
	

  /**
   * Returns the SQL chunks of the currently active widgets.
   */
  public DbbSqlChunk[] getActiveChunks() {
  
    DbbSqlChunk[] ret;
    DbbWidget widget;
	int len = activeWidgetList_.size();

    ret = new DbbSqlChunk[len];

    for(int i=0; i<len; i++) {
      // A widget whose chunk throws leaves a null slot, so the array always has one entry per
      // active widget.
      try {
        widget = (DbbWidget)activeWidgetList_.elementAt(i);
        ret[i] = widget.getSqlChunk();
      }
      catch(DbbInvalidSqlOperatorType e) {
	      stdlog_.warn("", e);
      }
    }

    return ret;
  }

  // 
  // Returns the additional chunks linked to the active widgets
  // 
  public DbbSqlChunk[] getAdditionalChunks() {
  
    DbbWidget widget;
    Vector chunk_list = new Vector();

    // Chunks are flattened in active-widget order; a widget that throws contributes none.
    for(int i=0; i<activeWidgetList_.size(); i++) {
      try {
        widget = (DbbWidget)activeWidgetList_.elementAt(i);
        DbbSqlChunk[] widget_chunks = widget.getAdditionalSqlChunks();
        for(int k=0; k<widget_chunks.length; k++) {
           chunk_list.addElement(widget_chunks[k]);
        }
      }
      catch(DbbInvalidSqlOperatorType e) {
	      stdlog_.warn("", e);
      }
    }
    int len = chunk_list.size();
    DbbSqlChunk[] ret = new DbbSqlChunk[len];
    chunk_list.copyInto(ret);

    return ret;
  }

  /**
   *  Called when an action in one of the enclosed widgets occurs.
   */
  public void dbbWidgetAction(DbbWidgetEvent ev) {

    DbbWidget source = (DbbWidget)ev.getSource();

    // Keeps the active list equal to the set of non-empty widgets, with no duplicates.
    if(source.isEmpty()==true) {
      if(activeWidgetList_.contains(source) == true) {
        activeWidgetList_.removeElement(source);
      }
      return;
    }

    if(activeWidgetList_.contains(source) == false) {
      activeWidgetList_.addElement(source);
    }

    return;
  }
  
  /**
   * Sets the Loable Length. This is the lenght of the w.getLabel() 
   * to display the Title of the panel correctly in the case of
   * enlarged due to the title or in the case of the numLabel is large and enlarge the panel, we need to adjust the label width.
   * 
   */
  public void setAdjLabelLength(int adjLabelLength) {
  		// Subtracted from the label width when it is widened to fit the title.
  		adjLabelLength_ = adjLabelLength;
  }
  
  /**
   * Gets the Loable Length. This is the lenght of the w.getLabel() 
   * to display the Title of the panel correctly in the case of
   * enlarged due to the title or in the case of the numLabel is large and enlarge the panel, we need to adjust the label width.
   * 
   */
  public int getAdjLabelLength() {
  		return adjLabelLength_;
  }
  
  public Vector getWidgetList() {
    // Returns the live list, not a copy.
    return widgetList_;
  }
  
  public void setWidgetList(Vector widgetList) {
    // Widgets in the new list are not given this panel as listener.
    widgetList_ = widgetList;
  }
  
  public TitledBorder getTitled() {
    return titled_;
  }
  
	public int getColNumber() {
		return colNumber_;
	}
  
  public Vector getActiveWidgetList() {
    // Returns the live list, not a copy.
    return activeWidgetList_;
    
  }
  
  public void setActiveWidgetList(Vector activeWidgetList	) {
	 activeWidgetList_ = activeWidgetList	;
  }
  
  public void setType(String type) {
    dbbPanelType_ = type;
  }
  
  public String getType() {
    return dbbPanelType_;
  }
 
}
