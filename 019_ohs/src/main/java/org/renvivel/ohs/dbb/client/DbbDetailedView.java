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
 * Generic detailed view of a Dbb Object.
 * This class describes the behaviour of a graphic user interface able
 * to display and retrieve Dbb information in a detailed form.
 */
public abstract class DbbDetailedView
    extends JPanel
{
  /** Titled border. */
  private TitledBorder titled_;


  /** A list of buttons managed by this detailed view. */
  protected Vector buttonList_;


  /** The main panel containing the edit elements. */
  protected JPanel viewPanel_;

  /** The button panel. */
  protected JPanel buttonPanel_;


  /**
   * Runs at the end of the constructor. Until then viewPanel_ and buttonPanel_ are null.
   */
  private final void buildInternalPanels()
  {
    // The area where the edit elements are displayed
    this.setLayout(new BorderLayout());
    viewPanel_ = new JPanel(true);
    this.add(viewPanel_, BorderLayout.CENTER);
    
    // Add the button panel
    buttonPanel_ = new JPanel(true);
    this.add(buttonPanel_, BorderLayout.SOUTH);
    // The BoxLayout is bound to buttonPanel_ itself and lines buttons up left to right.
    buttonPanel_.setLayout(new BoxLayout(buttonPanel_, BoxLayout.X_AXIS));
  }
  
  
  /**
   * Add a new button on the button panel.
   */
  protected void addButton(JButton aButton) {
  
    // Buttons appear in call order and are also kept in buttonList_ for subclasses.
    buttonPanel_.add(aButton);
    buttonList_.addElement(aButton);
  }
  
  /**
   * Add a button space on the current button panel.
   */
  protected void addButtonSpace() {
  
    // The glue takes spare width, so buttons added after it are pushed to the right.
    buttonPanel_.add(Box.createGlue());
  }
 
 
  /**
   * Get the object displayed by this detailed view.
   */
  public abstract Object getObject();

  /**
   * Set the object that should be displayed by this detailed view.
   */
  public abstract void setObject(Object anyObject);
  
  


  private final void initializeFields()
  {
    titled_ = null;

    buttonList_ = new Vector();


    viewPanel_ = null;
    buttonPanel_ = null;

  }

  public DbbDetailedView()
  {
    // No title gives a plain etched border.
    this(null);
  }


  /**
   * Create a generic detailed view of the given title.
   * 
   * @param description     the view title
   */
  public DbbDetailedView(String description)
  {
    super(true); // Double buffering

    initializeFields();

    this.setOpaque(true);

    // Decide the appropriate border
    EtchedBorder etchedBorder = new EtchedBorder();
    // A null or empty description gives an untitled etched border, and titled_ stays null.
    if (description == null || description.equals(""))
    {
      this.setBorder(etchedBorder);
    }
    else
    {
      titled_ = new TitledBorder(etchedBorder,
                                  description,
                                  TitledBorder.LEFT,
                                  TitledBorder.TOP);
      this.setBorder(titled_);
    }

    // Build the internal structure
    buildInternalPanels();
  }
}
