package org.renvivel.ohs.dbb.client;

import java.awt.Color;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * The DbbSpinnerInt is a DbbWidget wrapping an integer JSpinnerInt,
 * optionally with "increment" and "decrement" arrow buttons.
 */
public class DbbSpinnerInt extends DbbWidget {
  
  // -------------------------------------------------------------------------
  // Public: interface methods.
  // -------------------------------------------------------------------------
   
  /**
   * Overloads the implementation of {@link DbbWidget#get}.
   *
   * @return String The selected integer value.
   */
  public String get() {
    // Returns the spinner value in string form. Emptiness is checked separately through isEmpty.
    return String.valueOf( ((JSpinnerInt)this.widget_).getValue() );
  }
  
  /**
   * Overloads the implementation of {@link DbbWidget#set}.
   *
   * @param s The spinner value to be set.
   */
  public void set( String s ) {
    ((JSpinnerInt)this.widget_).setValue( s );
  }
  
  /**
   * Overloads the implementation of {@link DbbWidget#reset}.
   */
  public void reset() {
    ((JSpinnerInt)this.widget_).clear();
    
    // Unlike set, reset notifies listeners so they see the cleared value.
    fireDbbWidgetAction();
  }
  
  /**
   * Overloads the implementation of {@link DbbWidget#isEmpty}.
   */
  public boolean isEmpty() {
    // Delegates to the spinner, which the constructor must already have created.
    return ((JSpinnerInt)this.widget_).isEmpty();
  }
  
  // -------------------------------------------------------------------------
  // setBackground()
  // -------------------------------------------------------------------------
  
  /**
   * Overloads the implementation of Component#setBackground().
   * The colour is passed on to the spinner widget.
   */
  public void setBackground(Color backgroundColor) {
    ((JSpinnerInt)this.widget_).setBackground(backgroundColor);
  }

  // -------------------------------------------------------------------------
  // DbbSpinnerInt() - Constructor.
  // -------------------------------------------------------------------------
  
  /**
   * Constructs a DbbSpinnerInt widget.
   *  
   * @param parent    The parent frame.
   * @param label     When this widget is placed on a GUI, this text
   *                  identifies this widget.
   * @param sqlChunk  The SqlChunk to be used by this widget.
   * @param value     The integer value to which the spinner
   *                  is to be initially set.
   * @param min       The lowest allowable spinner value.
   * @param max       The highest allowable spinner value.
   * @param step      The spinner increment value.
   * @param hasBtns   Indicates whether the increment/decrement 
   *                  buttons are present.
   */
  public DbbSpinnerInt( javax.swing.JFrame parent, 
                        String label, 
                        DbbSqlChunk sqlChunk,
                        int value,
                        int min,
                        int max,
                        int step,
                        boolean hasBtns ) {
    // widget_ stays null until the next line, so nothing here may use it yet.
    super( parent, label, sqlChunk );

    // The initial value, range, step and buttons are all handed to the spinner.
    this.widget_ = new JSpinnerInt( value, min, max, step, hasBtns );
    
    // Must follow widget creation, because the label is linked to the spinner instance.
    this.label_.setLabelFor( this.widget_ );
  }
  
  /**
   * Constructor.
   * 
   * @param label   When this widget is placed on a GUI, this text
   *                identifies this widget.
   * @param sqlChunk  The SqlChunk to be used by this widget.
   * @param value     The integer value to which the spinner
   *                  is to be initially set.
   * @param min       The lowest allowable spinner value.
   * @param max       The highest allowable spinner value.
   * @param step      The spinner increment value.
   * @param hasBtns   Indicates whether the increment/decrement 
   *                  buttons are present.
   */
  public DbbSpinnerInt( String label, 
                        DbbSqlChunk sqlChunk,
                        int value,
                        int min,
                        int max,
                        int step,
                        boolean hasBtns ) {
    // Passes no parent frame and delegates to the main constructor.
    this( (javax.swing.JFrame)null, label, sqlChunk, value, min, max, step, hasBtns );
  }
  
  /**
   * Constructor.
   * 
   * @param sqlChunk  The SqlChunk to be used by this widget.
   * @param value     The integer value to which the spinner
   *                  is to be initially set.
   * @param min       The lowest allowable spinner value.
   * @param max       The highest allowable spinner value.
   * @param step      The spinner increment value.
   * @param hasBtns   Indicates whether the increment/decrement 
   *                  buttons are present.
   */
  public DbbSpinnerInt( DbbSqlChunk sqlChunk,
                        int value,
                        int min,
                        int max,
                        int step,
                        boolean hasBtns ) {
    // The label comes from sqlChunk, so sqlChunk must be non-null before delegation.
    this( (javax.swing.JFrame)null, sqlChunk.getLabel(), sqlChunk, value, min, max, step, hasBtns );
  }
  
  /**
   * Constructor.
   * 
   * @param parent    The parent frame.
   * @param sqlChunk  The SqlChunk to be used by this widget.
   * @param value     The integer value to which the spinner
   *                  is to be initially set.
   * @param min       The lowest allowable spinner value.
   * @param max       The highest allowable spinner value.
   * @param step      The spinner increment value.
   * @param hasBtns   Indicates whether the increment/decrement 
   *                  buttons are present.
   */
  public DbbSpinnerInt( javax.swing.JFrame parent,            
                        DbbSqlChunk sqlChunk,
                        int value,
                        int min,
                        int max,
                        int step,
                        boolean hasBtns ) {
    // Same as the main constructor, with the label taken from sqlChunk, which must be non-null.
    this( parent, sqlChunk.getLabel(), sqlChunk, value, min, max, step, hasBtns );
  }

} // class DbbSpinnerInt
