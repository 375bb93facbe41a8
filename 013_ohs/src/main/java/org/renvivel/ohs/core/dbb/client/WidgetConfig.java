package org.renvivel.ohs.core.dbb.client;

/** 
 * Helper class for managing the attributes and the 
 * order of graphic components in a DBB menu/panel 
 */

public class WidgetConfig implements Comparable {

    //--------------------------------------------------------------------
    // INSTANCE MEMBERS
    //--------------------------------------------------------------------

    /**
     * The order position of the widget in the panel
     */
    private int order_ = 0;

    /**
     * The position of the widget in the panel (left, right)
     */
    private int position_ = -1;

   /**
    * The widget's name (unique ID) in the panel
    */
    private String name_ = "";

    /**
     * The widget's value ({dflt|choice|label|row|...}) depending on
     * widget type
     */
    private String value_ = "";

    /**
     * The Widget Constructor
     * 
     * @param name: the widget's name (primary key) i.e. the graphic label
     * @param value: the widget's value
     * @param order: the order number of the widget in an ordered sequence
     * @param position: the position of the widget
     */
    public WidgetConfig(String name, String value, int order, int position){
	// No null checks are made; name and value are stored as given.
	name_ = name;
	value_ = value;
	order_ = order;
	position_ = position;
    }
	
    /**
     * Get the widget order's position value of the widget
     *
     * @return int an integer representing the widget order's value 
     */
    public int getOrder() { return order_; }
 

    /**
     * Set the widget order's position value of the widget
     *
     * @param order the widget order's position
     */
    public void setOrder(int order) { order_=order; }
 

   /**
     * Get the widget's name (unique ID) in the panel
     *
     * @return String a string containing the widget name
     */
    public String getName() { return name_; }

    /**
     * Get the widget value (dflt|choice|label|row|...)
     *
     * @return String a string containing the widget value
     */
    public String getValue() { return value_; }

    /**
     * Set the widget value (dflt|choice|label|row|...)
     *
     * @param value the widget value
     */
    public void setValue(String value) { value_=value; }



    /**
     * Orders widget configurations by their order value.
     */
    public int compareTo(Object wc){
	// Ascending by order_; equal orders compare as 0 regardless of name. The subtraction is
	// correct only while the difference fits in an int. Passing an object that is not a
	// WidgetConfig throws ClassCastException.
	return order_ - ((WidgetConfig) wc).getOrder();
    }

    /**
     * Get the widget's position in its container  
     * (left, right for panel/menu...)
     *
     * @return the widget's position in the  container
     */
    public int getPosition() { return position_; }

    /**
     * Set the widget's position in its container  
     * (left, right for panel/menu...)
     *
     * @param position the widget's position
     */
    public void setPosition(int position) { position_ = position; } 
}
