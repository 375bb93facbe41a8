/*
 * Holds a named string value with an integer order, and sorts by that order so a list of configs
 * can be arranged ascending.
 */
package org.renvivel.ohs.dbb.client;

public class WidgetConfig implements Comparable {

    private int     order_;
    private String  name_;
    private String  value_;


    public int getOrder(){
      return order_;
    }
    public void  setOrder(int order){
      order_ = order;
    }

    public String getName(){
      return name_;
    }

    public String getValue(){
        return value_;
    }

    public void  setValue(String value){
      value_ = value;
    }

    /**
     * Sorts ascending by order: orders 2 and 5 give 2 - 5 = -3, so the first config sorts first;
     * passing an object that is not a WidgetConfig throws ClassCastException.
     */
    public int compareTo(Object object) {
          int i = this.order_;
          WidgetConfig other = (WidgetConfig)object;
          int j = other.getOrder();
          return i - j;
    }


  /**
   * Sets the default field values.
   */
  private final void initialize() {
      order_ = 0;
      name_ = "";
      value_ = "";
  }

  public WidgetConfig(String name, String value, int order) {
      super();
      initialize();
      name_ = name;
      value_ = value;
      order_ = order;
  }

}
