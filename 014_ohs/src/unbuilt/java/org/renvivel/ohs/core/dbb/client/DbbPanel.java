/*
 * Collapsible Swing panel that lays DbbWidgets out on a GridBagLayout grid and keeps track of
 * which of them currently hold a value. Each logical column takes two grid columns, label then
 * editor. The add methods that take no coordinates fill a row from left to right and wrap after
 * colNumber_ columns. The panel registers itself as listener on every widget it tracks, and
 * dbbWidgetAction keeps activeWidgetList_ up to date. For that reason the bulk methods that show,
 * reset or set widgets by label text fire an action afterwards, and getActiveChunks and
 * getAdditionalChunks read only the widgets that hold values.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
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
import org.renvivel.ohs.core.gui.CollassablePanel;
import org.renvivel.ohs.core.utilities.GTreeNode;

public class  DbbPanel extends CollassablePanel implements DbbWidgetListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * One constraints object is reused by every add call, and each call overwrites the fields it
	 * needs; within this class nothing changes weighty after the constructor sets it to 1.
	 */
	protected GridBagConstraints gbc_;

	// keys used for  generic fill panel
	public static final String NAME_KEY = "name";
	public static final String VALUE_KEY = "value";
	public static final String ORDER_KEY= "order";
    public static final String POSITION_KEY= "position";
	
	/**
	 * Number of logical columns before auto-placement wraps; the one-argument constructor passes
	 * 0, and since currentCol_ becomes 1 after an add and 1 >= 0, every auto-placed widget then
	 * starts a new row.
	 */
	private int colNumber_ = -1;
	/**
	 * Pixels taken off when addWidget widens a label to match the width of the border title.
	 */
	private int adjLabelLength_ = 8;
	// The column to put the next Widget in if not specified
	private int currentCol_ = 0;
	// The row to put the next Widget in if not specified
	private int currentRow_ = 0;

	private static Logger stdlog_ = Logger.getLogger(DbbPanel.class);
    
    private String dbbPanelType_;

	/**
	 * Every widget tracked by this panel, in insertion order; reset, getAllWidgets and the bulk
	 * setters iterate it.
	 */
	private Vector<DbbWidget> widgetList_ = new Vector<DbbWidget>();

	private TitledBorder titled_ = null;

    public DbbPanel(String title)
	{
		this(title, 0);
	}
	
	public DbbPanel(String title, int col_number)
	{
		super(true);
		
		colNumber_ = col_number;
		setLayout(new GridBagLayout() );
		setOpaque(true);
	 
        gbc_ = new GridBagConstraints();
		gbc_.insets = new Insets(0, 0, 0, 0);
		gbc_.gridx = 0;
		gbc_.gridy = 0;
		gbc_.fill = GridBagConstraints.NONE;

		displayLabel(title);
		
		// These weights hold for later cells; every add method overwrites weightx, but weighty
		// stays 1.
		gbc_.weightx = 1;
		gbc_.weighty = 1;
			
	}

	protected void displayLabel( String label)
	{
		Border etched = new EtchedBorder();

		// A null or empty title gives a plain etched border and leaves titled_ null, which
		// disables the label widening in addWidget.
		if ((label != null) && (!label.equals("")))
		{
            titled_ = new TitledBorder(etched, label, TitledBorder.LEFT, TitledBorder.TOP);
    
			this.setBorder(titled_);
		}
		else
		{
			this.setBorder(etched);
		}

	}

	public void addCompForBorder( Border border, String description )
	{
		
		// The description sits in a centred label framed by the given border; it and a spacer 10
		// pixels high are added without constraints, so GridBagLayout places them with default
		// constraints.
		JPanel comp = new JPanel( false) ;
		JLabel label = new JLabel( description, SwingConstants.CENTER );
		comp.setLayout(new GridLayout(1,1));
		comp.add( label );
		comp.setBorder( border);
		
		this.add(Box.createRigidArea( new Dimension(0,10)));
		this.add(comp);		
	}
	
	/**
	 * Add a DbbWidget to the panel. The DbbWidget will be
	 * put to the right of the previously added one.
	 * @param w A newly created DbbWidget
	 */
	public void addWidget(DbbWidget w)
	{
		// Places the widget at the cursor, then moves the cursor on; with colNumber_ 2, three
		// calls land at (row 0, col 0), (0, 1) and (1, 0).
		addWidget(w, currentRow_, currentCol_);
		
		currentCol_++;
		if (currentCol_ >= colNumber_) 
		{
			currentCol_ = 0;
			currentRow_++;
		}
	}
	
	public void addComponent(Component c)
	{
		// Shares the placement cursor with addWidget, so widgets and components form one sequence,
		// but the component is not added to widgetList_.
		addComponent(c, currentRow_, currentCol_);
		
		currentCol_++;
		if (currentCol_ >= colNumber_) 
		{
			currentCol_ = 0;
			currentRow_++;
		}
	}
	public void addWidgetWeight(DbbWidget w, int labelWeight, int widgetWeight)
	{
		addWidget(w, currentRow_, currentCol_, labelWeight, widgetWeight);
		
		currentCol_++;
		if (currentCol_ >= colNumber_) 
		{
			currentCol_ = 0;
			currentRow_++;
		}
	}
	
	/**
	 * The widget is tracked and listened to without being placed, so it takes part in reset, the
	 * bulk setters and the active chunks while staying out of the layout.
	 */
	public void addWidgetNoGui(DbbWidget w)
	{
		widgetList_.addElement(w);
		
		w.addListener(this);
	}

	public void addWidget(DbbWidget w, int row, int col)
	{
		addWidget(w, row, col, 1, 1);
	}

	public void addWidget(DbbWidget w, int row, int col, int labelWeight, int widgetWeight)
	{
		widgetList_.addElement(w);
		
		stdlog_.debug("Panel : "+(titled_ != null ? titled_.getTitle() : null)+" the widget: "+w.label.getText());
		
		w.addListener(this);

		// The label goes in the even grid column col*2, aligned east; the editor follows with
		// gridx RELATIVE, which places it next to the label, in column col*2+1.
		gbc_.gridx = col * 2;
		gbc_.gridy = row;
		gbc_.weightx = labelWeight;
		gbc_.fill = GridBagConstraints.RELATIVE;
		gbc_.anchor = GridBagConstraints.EAST;
		gbc_.insets = new Insets(2, 0, 2, 2);
		this.add(w.getLabel(), gbc_);
		
		int width = w.getLabel().getPreferredSize().width + w.getWidget().getPreferredSize().width;
		// This is used to have  text areas of the same size on a panel.
		// The Preffered Size is "reset" to cause to widget to be redisplayed
		int minSize = (titled_ == null) ? 0 : titled_.getMinimumSize(new JLabel(titled_.getTitle())).width;
		// With the title 200 wide, a label 50 wide and an editor 100 wide, the width is 150 < 200,
		// so the label gets 200 - 100 - 8 = 92 pixels when adjLabelLength_ is 8.
		if (minSize > width )
			w.getLabel().setPreferredSize(new Dimension(minSize -w.getWidget().getPreferredSize().width-getAdjLabelLength(), w.getLabel().getPreferredSize().height));
		gbc_.weightx = widgetWeight;
		gbc_.gridx = GridBagConstraints.RELATIVE;
		gbc_.fill = GridBagConstraints.HORIZONTAL;
		gbc_.anchor = GridBagConstraints.WEST;
		gbc_.insets = new Insets(2, 2, 2, 0);
		
		this.add(w.getWidget(), gbc_);
	}
 /**
  * The component fills only the label slot of logical column col, with weight 1 and east
  * alignment; the editor column is left empty.
  */
 public void addComponent(Component c, int row, int col)
	{
		gbc_.gridx = col * 2;
		gbc_.gridy = row;
		gbc_.weightx = 1;
		gbc_.fill = GridBagConstraints.RELATIVE;
		gbc_.anchor = GridBagConstraints.EAST;
		gbc_.insets = new Insets(2, 0, 2, 2);

		this.add(c, gbc_);
	}
public void addWidget(DbbWidget w, boolean new_row)
	{
		// The cursor is moved before placing, so if it was already at column 0 of a fresh row,
		// that row stays empty.
		if (new_row)
		{
			currentCol_ = 0;
			currentRow_++;
		}

		addWidget(w);
	}


	public void reset()
	{
		// The list is cleared first so that it ends up empty even for widgets whose reset raises
		// no action.
		activeWidgetList_.removeAllElements();

		int len = widgetList_.size();

		for (int i = 0; i < len; i++)
		{
			DbbWidget w = widgetList_.elementAt(i);
			w.reset();
		}
	}


	public DbbWidget[] getAllWidgets()
	{
		int len = widgetList_.size();
		// Returns a copy, so callers can iterate it while widgets are still being added.
		DbbWidget[] return_array = new DbbWidget[len];
		widgetList_.copyInto(return_array);

		return return_array;

	}

	/**
	 * Hides and resets every widget, then shows each one whose label text matches a listed name
	 * exactly and sets the default at the same index when there is one; names {"A","B"} with
	 * defaults {"1"} show both widgets but set only A.
	 */
	public void setVisibleWidgets(String[] newVisibleWidget, String[] newDefValue)
	{
		DbbWidget[] panelWidget = null;
		panelWidget = getAllWidgets();
        
		int numVisible = 0;
		if (newVisibleWidget != null)
		{
			numVisible = newVisibleWidget.length;
		}

		for (int i = 0; i < panelWidget.length; i++)
		{
			// set visible = false and reset all visible widgets.
			panelWidget[i].setVisible(false);

			// reset all the widgets.
			panelWidget[i].reset();

			// Check if they should be visible.
			for (int j = 0; j < numVisible; j++)
			{
				if (panelWidget[i].getLabel().getText().equals(newVisibleWidget[j]))
				{
					if(newDefValue != null && newDefValue.length> j && newDefValue[j]!= null)
						panelWidget[i].set(newDefValue[j]);
					panelWidget[i].setVisible(true);
				}
				
			}
			// Fired for every widget, shown or not, so activeWidgetList_ drops the widgets that
			// reset emptied and keeps those that got a default.
			panelWidget[i].fireDbbWidgetAction();

		}
		repaint();
		validate();
  	}

    /**
     * (kind of) does the same as setValueWidgets but works on top of a tree
     * so to create a fil panel
     * 
     * @param listWidgetNode is a Tree reflecting a SSU structure such as:
     *        <spw>
     *          <widget>
     *            <name>Overall exposure time</name>
     *            <value>1.000 s</value>
     *            <order>1</order>
     *          </widget>
     *          ...
     *        </spw>
     */
    public void setValueWidgets(GTreeNode listWidgetNode)
    {
        List<WidgetConfig> listWidget = new LinkedList<WidgetConfig>();
        
        // Children without a name or value child are skipped; order and position default to 0, and
        // a value that Integer.decode rejects only logs a warning.
        if (listWidgetNode != null) {
            Enumeration<GTreeNode> e = listWidgetNode.getChildren();
            while (e.hasMoreElements()) {
                GTreeNode nextWidget = e.nextElement();
                GTreeNode nameNode = nextWidget.getChild(NAME_KEY);
                GTreeNode valueNode = nextWidget.getChild(VALUE_KEY);
                GTreeNode orderNode = nextWidget.getChild(ORDER_KEY);
                GTreeNode positionNode = nextWidget.getChild(POSITION_KEY);
                if (nameNode!=null && valueNode!=null) {
                    
                    int orderIndex=0;
                    int positionIndex=0;
                    if (orderNode!=null) {
                        try {
                            // Integer.decode also accepts hex with 0x or # and octal with a
                            // leading 0, so "010" gives 8.
                            orderIndex=Integer.decode(orderNode.getValue());
                        } catch (Exception en) {
                            stdlog_.warn("error order value "+orderNode.getValue()+"assign default:",en);
                        }
                    }
                    if (positionNode!=null) {
                        try {
                            positionIndex=Integer.decode(positionNode.getValue());
                        } catch (Exception en) {
                            stdlog_.warn("error order value "+positionNode.getValue()+"assign default:",en);
                        }
                    }
                    WidgetConfig widgetConf = new WidgetConfig(nameNode.getValue(),
                              valueNode.getValue(),orderIndex,positionIndex);
                    listWidget.add(widgetConf);
                }
            }
        }
        
        // sort elements in listWidget
        Collections.sort(listWidget);
        
        //split the list in two array to use method setValueWidgets like before
        String[] listWidgetNameArray = new String[listWidget.size()];
        String[] listWidgetValueArray = new String[listWidget.size()];
        int[] listWidgetOrderArray = new int[listWidget.size()];
        int[] listWidgetPositionArray = new int[listWidget.size()];
        for (int i=0;i<listWidget.size();i++) {
            listWidgetNameArray[i] = listWidget.get(i).getName();
            listWidgetValueArray[i] = listWidget.get(i).getValue();
            listWidgetOrderArray[i] = listWidget.get(i).getOrder();
            listWidgetPositionArray[i] = listWidget.get(i).getPosition();
            stdlog_.debug("i) "+listWidgetNameArray[i]+" = "+listWidgetValueArray[i]+" (Order "+listWidgetOrderArray[i]+")"+"(Position "+listWidgetPositionArray[i]+")");
        }
        // Values are applied in sorted order, so when two entries share a name, the one sorted
        // later is the value that remains.
        setValueWidgets(listWidgetNameArray, listWidgetValueArray);
    }
    
	
	
	/**
	 * Labels are compared after trimming, unlike the visibility methods, which use the raw text; a
	 * listed name is left untouched when the value array is null or has no entry at its index.
	 */
	public void setValueWidgets(String[] newWidgetNameArray, String[] newWidgetValueArray)
	{
		DbbWidget[] panelWidget = null;
		panelWidget = getAllWidgets();
      
		int numW = 0;
		if (newWidgetNameArray != null)
		{
			numW = newWidgetNameArray.length;
		}

		// check all the widget names
		for (int j = 0; j < numW; j++) {
            String wName = newWidgetNameArray[j];
            
            for (DbbWidget widget : panelWidget) {
                if (widget.getLabel().getText().trim().equals(wName)) {
                    
                    if (newWidgetValueArray!= null && newWidgetValueArray.length>j && wName!=null) {
                        // The reset and first action remove the widget from the active list if
                        // reset empties it; the second action, after set, adds it back if the new
                        // value is non-empty.
                        widget.reset();
                        widget.fireDbbWidgetAction();
                        widget.set(newWidgetValueArray[j]);
                        widget.fireDbbWidgetAction();
                        
                    }
                    
                }
            }
            
		}
	}

	
	/**
	 * Resets and fires every widget whose label is not listed; a null array resets all of them.
	 */
	public void unsetValueWidgets( String[] newWidget)
	{
		DbbWidget[] panelWidget = null;
		panelWidget = getAllWidgets();
      
		int numKeepUnchanged = 0;
		boolean resetWidget = true;
		
		if (newWidget != null)
			numKeepUnchanged = newWidget.length;
		
		for (int i = 0; i < panelWidget.length; i++)
		{
			resetWidget = true;
			
			// check if reset is needed, or the widget value should keep unchanged
			for (int j = 0; j < numKeepUnchanged; j++)
			{
				if (panelWidget[i].getLabel().getText().equals(newWidget[j]))
				{
					resetWidget = false;
					break;
				}
			}
			// if reset is needed, reset the widget and fire action
			if (resetWidget == true)
			{
				panelWidget[i].reset();
				panelWidget[i].fireDbbWidgetAction();
			}

		}
	}
	
	/**
	 * Unlike setVisibleWidgets, this shows every widget; the arrays only supply defaults, matched
	 * by exact label text and index.
	 */
	public void setAllVisibleWidgets(String[] newVisibleWidget, String[] newDefValue)
	{
		DbbWidget[] panelWidget = null;
		panelWidget = getAllWidgets();
		for (int i = 0; i < panelWidget.length; i++)
		{
			// show and reset all the widgets.
			panelWidget[i].setVisible(true);
			panelWidget[i].reset();
		
			if (newVisibleWidget != null)
			{
				// Apply the default values to the listed widgets.
				for (int j = 0; j < newVisibleWidget.length; j++)
				{
					if (panelWidget[i].getLabel().getText().equals(newVisibleWidget[j]))
					{
						if( newDefValue != null && newDefValue.length >j && newDefValue[j]!= null)
							panelWidget[i].set(newDefValue[j]);
					}
				}
			}
			panelWidget[i].fireDbbWidgetAction();

		}
		repaint();
		validate();
  	}
	
	/**
	 * This will contain a list of widgets with non-empty values
	 * 
	 */
	private Vector<DbbWidget> activeWidgetList_ = new Vector<DbbWidget>();

	/**
	 * Snapshot of the widgets whose last action found them non-empty, in the order they most
	 * recently became non-empty.
	 */
	public DbbWidget[] getActiveWidgets()
	{
		int len = activeWidgetList_.size();
		DbbWidget[] return_array = new DbbWidget[len];
		activeWidgetList_.copyInto(return_array);

		return return_array;
	}

	/**
	 * One slot for each active widget, in the same order; a widget whose getSqlChunk throws
	 * DbbInvalidSqlOperatorType leaves its slot null, so callers must skip nulls.
	 */
	public DbbSqlChunk[] getActiveChunks()
	{
		int len = activeWidgetList_.size();
		DbbSqlChunk[] ret = new DbbSqlChunk[len];
		for (int i = 0; i < len; i++)
		{
			try 
			{
				DbbWidget widget = (DbbWidget)activeWidgetList_.elementAt(i);
				ret[i] = widget.getSqlChunk();
			}
			catch (DbbInvalidSqlOperatorType e) 
			{
				stdlog_.warn("",e);
			}
		}
		return ret;
	}

	/**
	 * Flattens the extra chunks of each active widget into one array; a widget that throws adds
	 * nothing, and the remaining widgets are still read.
	 */
	public DbbSqlChunk[] getAdditionalChunks()
	{
		Vector<DbbSqlChunk> chunk_list = new Vector<DbbSqlChunk>();
		for (int i = 0; i < activeWidgetList_.size(); i++)
		{
			try 
			{
				DbbWidget widget = (DbbWidget)activeWidgetList_.elementAt(i);
				DbbSqlChunk[] widget_chunks = widget.getAdditionalSqlChunks();
				for (int k = 0; k < widget_chunks.length; k++)
				{
					chunk_list.addElement(widget_chunks[k]);
				}
			}
			catch (DbbInvalidSqlOperatorType e) 
			{
				stdlog_.warn("",e);
			}
		}
		int len = chunk_list.size();
		DbbSqlChunk[] ret = new DbbSqlChunk[len];
		chunk_list.copyInto(ret);
		return ret;
	}

	/**
	 * The event source is cast to DbbWidget, so only widgets may fire this listener; the contains
	 * checks keep each widget in the list at most once.
	 */
	@Override
	public void dbbWidgetAction(DbbWidgetEvent ev)
	{
		DbbWidget source = (DbbWidget)ev.getSource();

		if (source.isEmpty())
		{
			if (activeWidgetList_.contains(source) == true)
			{
				activeWidgetList_.removeElement(source);
			}
		}
		else
		{
			if (activeWidgetList_.contains(source) == false)
			{
				activeWidgetList_.addElement(source);
			}
		}
	}

	public void setAdjLabelLength(int adjLabelLength_)
	{
		this.adjLabelLength_ = adjLabelLength_;
	}
	
	public int getAdjLabelLength()
	{
		return adjLabelLength_;
	}
	
	/**
	 * Returns the live vector, not a copy, so changes made through it affect reset and the bulk
	 * methods.
	 */
	public Vector<DbbWidget> getWidgetList()
	{
		return widgetList_;
	}
	
	/**
	 * Widgets in a replacement list are not registered as listeners here, so their actions change
	 * activeWidgetList_ only if they were registered by other means.
	 */
	public void setWidgetList(Vector<DbbWidget> widgetList) {
		this.widgetList_ = widgetList;
	}

	public TitledBorder getTitled()
	{
		return titled_;	
	}
	
	public int getColNumber() {
		return colNumber_;
	}
	
	public Vector<DbbWidget> getActiveWidgetList() {
		return activeWidgetList_;
	}
	
	public void setActiveWidgetList(Vector<DbbWidget> activeWidgetList) {
		this.activeWidgetList_ = activeWidgetList;
	}
	
	// set type
    public void setType(String type)
    {
        dbbPanelType_=type;
    }
    // get type
    public String getType()
    {
        return dbbPanelType_;
    }
}
