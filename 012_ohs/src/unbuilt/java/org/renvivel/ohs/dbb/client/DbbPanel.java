package org.renvivel.ohs.dbb.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * This class manages a group of DbbWidget. It groups them together
 * and forms a query from them. 
 * A DbbPanel consists of a set of widgets, each consisting of a label and 
 * a corresponding entry field. The panel laysout the widgets in
 * columns and rows using GridBagLayout. The user 
 * can decide how many columns to display.
 */
public class DbbPanel extends JPanel implements DbbWidgetListener
 {
  /**
   * Layout used in this DbbPanel
   */
  protected GridBagConstraints gbc_;

  /**
   * The number of columns in which to layout the contained DbbWidgets.
   */
  private int colNumber_;

  /**
   * The current set of widgets contained in this panel.
   */
  private Vector widgetList_;

  /**
   * Stays null when the panel has no title.
   */
  private TitledBorder titledBorderObj_;
  
  /**
   * Widgets that currently hold a value, in the order they became non-empty; filled and emptied
   * only through dbbWidgetAction and reset.
   */
  private Vector activeWidgetList_;

  /**
   * Create a DbbPanel containing a titled border.
   * @param title The title used in the border.
   * @param colNumber The number of columns to layout the widgets.
   */
  public DbbPanel(String title, int colNumber)
   {
    super(true);

    colNumber_ = 1;
    widgetList_ = new Vector();
    activeWidgetList_ = new Vector();

    colNumber_ = colNumber;

    setLayout(new GridBagLayout());
    setOpaque(true);
        
    gbc_ = new GridBagConstraints();
    gbc_.insets = new Insets(0, 0, 0, 0);
    gbc_.gridx = 0;
    gbc_.gridy = 0;
    gbc_.fill = GridBagConstraints.HORIZONTAL;

    // Display the border and title label
    displayLabel(title);

    // Applied after the border is set; weighty stays 1 for every widget, while addWidget overrides
    // weightx for each cell.
    gbc_.weightx = 1;
    gbc_.weighty = 1;
   }

  /**
   * Create a DbbPanel with one column and no label.
   */
  public DbbPanel()
   {
    // A null title gives a plain etched border with no text.
    this(null, 1);
   }

  /**
   * Display the border and associated label.
   * @param title The title displayed in the border.
   */
  protected void displayLabel(String title)
   {
    // Add the border to the panel.
    EtchedBorder etched = new EtchedBorder();
    if (title == null || title.equals(""))
     {
      setBorder(etched);
     }
    else
     {
      titledBorderObj_ = new TitledBorder(etched, title,
					TitledBorder.LEFT,
					TitledBorder.TOP);
      setBorder(titledBorderObj_);
     }
   }
   
  /**
   * Add the specified DbbWidget to this panel.
   * @param widget The DbbWidget to add to this panel.
   */
  public void addWidget(DbbWidget widget)
   {
    // Every widget shares gbc_, so its current gridx and gridy decide where the next one goes.
    widgetList_.addElement(widget);
 
    // Registering here is what lets dbbWidgetAction keep activeWidgetList_ in step with this
    // widget.
    widget.addListener(this);

    gbc_.fill = GridBagConstraints.HORIZONTAL;

    // Label and field weights of 0.1 and 5 send nearly all extra width to the entry fields.
    gbc_.weightx = 0.1;
    add(widget.getLabel(), gbc_);
    gbc_.gridx++;

    gbc_.weightx = 5;
    add(widget.getWidget(), gbc_);

    // Each widget takes two grid cells, label then field.
    if (gbc_.gridx < (colNumber_ * 2) - 1)
     {
      gbc_.gridx++;
     }
    else
     {
      gbc_.gridx = 0;
      gbc_.gridy++;
     }
   }

  /**
   * This currently just performs a simple add of the widget to the
   * panel. Therefore, the row and column parameters are not
   * used.
   */
  public void addWidget(DbbWidget widget, int row, int column)
   {
    // Currently just adds the widget.
    addWidget(widget);
   }
  
  /**
   * Add the specified DbbWidget to this panel.
   * @param widget The DbbWidget to add to this panel.
   */
  public void addWidget(DbbWidget widget, boolean newRow)
   {
    // Starts the widget at column 0 of the following row, whatever the current column.
    if (newRow)
     {
      gbc_.gridx = 0;
      gbc_.gridy ++;
     }
     
    // Currently just adds the widget.
    addWidget(widget);
   }

  /**
   * Reset the state of the DbbPanel. This removes all widgets from
   * consideration in the DbbPanel query.
   */
  public void reset()
   {
    // Remove all selected widget references.
    activeWidgetList_.removeAllElements();

    // Now reset each widget.
    int size = widgetList_.size();
    // Resetting each widget does not rebuild the active list, which was emptied just above.
    for (int i = 0; i < size; i++)
     {
      ((DbbWidget) widgetList_.elementAt(i)).reset();
     }
   }
  
  /**
   * Retrieve the current set of DbbWidgets contained in the DbbPanel.
   * @return an array of DbbWidgets.
   */
  public DbbWidget[] getAllWidgets()
   {
    // Returns a new array, so changes to it leave the panel unchanged.
    DbbWidget[] wArray = new DbbWidget[widgetList_.size()];
    widgetList_.copyInto(wArray);
    return wArray;
   }
  
  /**
   * Retrieve the current set of DbbWidgets that are currently
   * taking part in the DbbPanel query.
   * @return an array of DbbWidgets.
   */
  public DbbWidget[] getActiveWidgets()
   {
    DbbWidget[] wArray = new DbbWidget[activeWidgetList_.size()];
    activeWidgetList_.copyInto(wArray);
    return wArray;
   }
  
  /**
   * Retrieve the list of sql chunks for all active widgets with
   * a primary table particular to this DbbPanel query.
   * @return An array of sql chunks.
   */
  public DbbSqlChunk[] getActiveChunks()
   {
    // A widget whose getSqlChunk throws leaves null at its index, so callers must skip null
    // entries.
    DbbSqlChunk[] chunkList = new DbbSqlChunk[activeWidgetList_.size()];

    for (int i = 0; i < activeWidgetList_.size(); i++)
     {
      DbbWidget widget = (DbbWidget) activeWidgetList_.elementAt(i);
      try
       {
	chunkList[i] = widget.getSqlChunk();
       }
      catch (DbbInvalidSqlOperatorType ex)
       {
	ex.printStackTrace();
       }
     }

    return chunkList;
   }

  /**
   * Retrieve the list of additional sql chunks for all active widgets
   * requiring additional tables particular to this query.
   * @return An array of sql chunks.
   */
  public DbbSqlChunk[] getAdditionalChunks()
   {
    // Chunks are flattened in active-widget order; a widget that throws contributes none and the
    // rest are kept.
    Vector chunkList = new Vector();
    
    for (int i = 0; i < activeWidgetList_.size(); i++)
     {
      try
       {
	DbbWidget widget = (DbbWidget) activeWidgetList_.elementAt(i);
	DbbSqlChunk[] additionalChunks = widget.getAdditionalSqlChunks();
	for (int j = 0; j < additionalChunks.length; j++)
	 {
	  chunkList.addElement(additionalChunks[j]);
	 }
       }
      catch (DbbInvalidSqlOperatorType ex)
       {
	ex.printStackTrace();
       }
     }

    DbbSqlChunk[] dbbChunkList = new DbbSqlChunk[chunkList.size()];
    chunkList.copyInto(dbbChunkList);

    return dbbChunkList;
   }

  /**
   * Process the widget selection or deselection.
   * @param event The triggering action event.
   */
  public void dbbWidgetAction(DbbWidgetEvent event)
   {
    // The contains checks keep each widget at most once; emptiness alone decides membership.
    DbbWidget widget = (DbbWidget) event.getSource();
    if (widget.isEmpty())
     {
      if (activeWidgetList_.contains(widget))
       {
	activeWidgetList_.removeElement(widget);
       }
     }
    else
     {
      if (!activeWidgetList_.contains(widget))
       {
	activeWidgetList_.addElement(widget);
       }
     }
   }
 }
