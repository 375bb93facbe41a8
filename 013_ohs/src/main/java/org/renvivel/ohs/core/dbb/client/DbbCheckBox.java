package org.renvivel.ohs.core.dbb.client;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * The class DbbCheckBox represents a checkbox widget.
 * 
 * Traditionally, a checkbox is associated to a database type <em>Boolean</em>.
 * But, it could be interesting to use a checkbox to switch between 2 different
 * Strings. For this case, we call <code>DbbCheckBox.setDefaultValuesChunk
 * (String selected, String unselected)</code> in order to specify the 2 strings
 * that the checkbox will return depending on its state.
 *
 * <b>API:</b><br>
 * <li> 
 * <b><code>DbbCheckBox (String label, DbbSqlChunk sqlChunk)</code></b>
 *
 *      The most general constructor.<br> 
 *
 * <li>
 * <b><code>void setDefaultValuesIntChunk (int selected, int unselected)</code></b>
 * 
 *    This method to be called when the checkbox is associated to an integer
 *    chunk. It specifies which integers to be used when the checkbox is selected
 *    (first argument), and when the checkbox is unselected (second argument).<br> 
 *
 * <li>
 * <b><code>void setDefaultValueForIntChunk (int selected)</code></b>
 * 
 *    This method to be called when the checkbox is associated to an integer
 *    chunk. It specifies which integers to be used when the checkbox is selected
 *    (first argument).<br> 
 *            
 * <li> 
 * <b><code>public void setDefaultValuesChunk(String select, String unselect)</code></b>
 *
 *    Specifies what the values for <i>selected</i> and <i>unselected</i>
 *    the checkbox represents.
 * 
 * <li> 
 * <b><code>public String get()</code></b>
 *
 *    Gets the current value. If the checkbox has been set for 2 different
 *    strings returns one of these string. Otherwise, very roughly, returns a 
 *    'true' string if the checkbox selected, a 'false' otherwise.<br> 
 *
 * <li> 
 * <b><code>public void set(String v)</code></b>
 *           
 *    Sets the current value.<br>
 *
 * <li>
 * <b><code>public boolean isEmpty()</code></b>
 * 
 *    returns <i>true</i> if the checkbox is <i>not</i> selected.<br>
 * 
 */
public class DbbCheckBox extends DbbWidget implements ActionListener
{
  
  /* --------------- Private Members ------------------- */
  protected String defaultUnselected_ = null; // Value when not selected
  protected String defaultSelected_ = null; // Value when selected


  /**
   *    CVS version tag.
   */
  public static final String cvsID_ = "$Id: DbbCheckBox.java,v 1.2 2004/10/01 09:14:00 jsmith Exp $";


  /* --------------- Integer default values ------------------- */
  int defaultIntSelected_ = 1;   // value to be returned when selected (INTEGERs)
  int defaultIntUnselected_ = 0; // value to be returned when UNselected (INTEGERs)


  /* --------------- Constructors ------------------- */


  /**
   * The most general constructor.
   *
   * @param label   the label in front of the widget.
   * @param dbbSqlChunk  the corresponding database parameters.
   *
   * @see DbbSqlChunk
   */
  public DbbCheckBox(String label, DbbSqlChunk dbbSqlChunk)
  {
     // The superclass constructor runs first, so label_ and sqlChunk_ exist before the widget is
     // built below.
     super(label, dbbSqlChunk);

     // The default is the literal "false", matching the unselected state of a freshly created
     // JCheckBox.
     setDefault("false");

     // The JCheckBox is stored in the inherited widget_ field, so every access below casts it
     // back.
     widget_ = new JCheckBox();
     widget_.setBorder(new EmptyBorder(new Insets(1,1,1,1))); // shrink
     label_.setLabelFor(widget_);

     // Pass any events fired from the widget to this class
     ((JCheckBox)widget_).addActionListener(this);

  }
  

  /**
   * Construct with parent dbb chunk.
   *
   * @param dbbSqlChunk  the corresponding database parameters.
   */
  public DbbCheckBox(DbbSqlChunk dbbSqlChunk)
  {
    this(dbbSqlChunk.getLabel(), dbbSqlChunk);
  }

  /**
   * This method to be called when the CB is associated to an integer
   * chunk. It specifies which integers to be used when the checkbox is 
   * selected (first argument) and when the checkbox is UNselected (second arg.).
   * 
   * @see #setDefaultValueForIntChunk(int)
   */
  public void setDefaultValuesIntChunk(int selected, int unselected) {
    // These integers are used by get() only when no string pair is set and the chunk's data type
    // accepts Integer.
    defaultIntSelected_ = selected;
    defaultIntUnselected_ = unselected;
  }

  /**
   * This method to be called when the CB is associated to an integer
   * chunk. It specifies which integers to be used when the checkbox is
   * selected.
   *
   */
  public void setDefaultValueForIntChunk(int selected) {
    // Only the selected value changes; the unselected value keeps its previous setting, 0 unless
    // changed.
    defaultIntSelected_ = selected;
  }

  /**
   * Specifies what the values for <i>selected</i> and <i>unselected</i>
   * the checkbox represents.
   */
  public void setDefaultValuesChunk(String select, String unselect) {
    // Both strings must be non-null for the pair to take effect; if either is null, get() and
    // set() fall back to the database rules.
    defaultSelected_ = select;
    defaultUnselected_ = unselect;
  }


  /**
   * Get the current value.
   * <p>
   * In the default implementation, the value is returned as a string.
   *  
   * @return the current value.
   */
  public String get()
  { 
    // In the following, we test whether we have some "flags" set for
    // 'read one String when checkbox on and another if checkbox off'.
    if(defaultSelected_ == null || defaultUnselected_ == null) {
      // There are no "flags" set to be used. Return a 'Database'
      // answer.
      String toret = dbCheckBoxGet();
      return toret;
    }

    // Both default values are set: return the one matching the state.
    return standardDbWidgetGet();
  }

  /**
   *  Generate answer when default values already HAVE been 
   *  set for the CB.
   */
  private String standardDbWidgetGet()
  {
    // The pair is returned as given, so the same string for both makes the state unreadable from
    // get().
    if( ((JCheckBox)widget_).isSelected()) 
      return defaultSelected_;
    else 
      return defaultUnselected_;
  }

  /**
   * Generate answer when no default values have been set:
   * the configured integers for Integer chunks, "null" for Boolean
   * chunks using null or when there is no chunk, otherwise
   * "true"/"false" depending on the checkbox state.
   */
  private String dbCheckBoxGet()
  {
    if (sqlChunk_ != null)
    {
      // Checking Integer first means a chunk typed as Number or Object also yields the integer
      // values, because isAssignableFrom accepts any supertype.
      Class classType = sqlChunk_.getDataType();

      if (classType.isAssignableFrom(Integer.class))  // INTEGER, NOT Boolean
      {
         if (((JCheckBox)widget_).isSelected()) 
            return Integer.toString(defaultIntSelected_);
         else 
            return Integer.toString(defaultIntUnselected_);
      }
      else if (classType.isAssignableFrom(Boolean.class)&&
               sqlChunk_.getUseNull() == true)
      {
         // A Boolean chunk that uses null always yields "null", whatever the checkbox state is.
         return "null";
      }
      else // Not SQL BOOLEAN/INTEGER
      {
         // Returns "true" or "false" through String.valueOf on the selection state.
         return String.valueOf(((JCheckBox)widget_).isSelected());
      }
    }
    else // No chunk
    {
      // Without a chunk the state is ignored and "null" is returned.
      return "null";
    }
  }



  /**
   * Set the current value.
   * <p>
   * 
   *  The following table describes the state we set based on
   *  the database value.
   * <pre>
   *  value    | JCheckBox
   *  _________|_________________
   *  'true'   | selected
   *  'T'      | selected
   *  'yes'    | selected
   *  'y'      | selected
   *  '1'      | selected
   *  'on'     | selected
   *  null     | <un-selected>
   *  'null'   | <un-selected>
   *  'false'  | <un-selected>
   * </pre>
   *
   * @param k  the value to set.
   */
  public void set(String k)
  { 
    // NOTE: The java Boolean class has a toString() and a 
    // constructor called Boolean(String k).
    // Unfortunately, this one doesn't quite do what we want
    // Boolean("yes") -> false
    // Boolean("t") -> false
    // Boolean("1") -> false
    // Boolean("on") -> false
    // Boolean("false") -> false;
    // Boolean("true") -> true
    // so we just make sure that we our API supports
    // Boolean("true" | "yes" | "y" | "t" | "T" | "on" | "1") -> true

    String data = "n";  

    // With a string pair set, only an exact, case-sensitive match with the selected string selects
    // the box; anything else, including the unselected string, clears it.
    if(defaultSelected_ == null || defaultUnselected_ == null){
      // use standard 'Database' values ... if others then it is false
      if (k != null)
        data = k.toLowerCase();
    }else{
      // See if we have one of the defined 'selected' values if so
      // say that it was selected.
      if (k != null  && k.equals(defaultSelected_) )
           data = "y";
    }

    // data starts as "n", so a null input, or a non-matching input in pair mode, always leaves the
    // box unselected. For example, "YES" is lowercased to "yes" and selects the box, while "2"
    // does not.
    boolean value = data.equals("true")  || 
                    data.equals("t")     ||
                    data.equals("yes")   ||
                    data.equals("y")     ||
                    data.equals("1")     ||
                    data.equals("on");
    
    ((JCheckBox)widget_).setSelected(value);
  }

  
  /**
   *  Is widget currently has default (empty) value ?
   */
  public boolean isEmpty()
  {
    // Empty means unselected, so a box whose unselected meaning is significant still counts as
    // empty.
    return !isSelected();
  }
  


  /**
   * Check if dbCheckbox is selected.
   * 
   * @return <i>true</i> if selected.
   */
  public boolean isSelected()
  {
     return ((JCheckBox)widget_).isSelected();
  }
  
  /**
   * Method implemented for java.awt.event.ActionListener.
   */
  public void actionPerformed(ActionEvent e)
  {
    fireDbbWidgetAction();
  }
  

}// DbbCheckBox
