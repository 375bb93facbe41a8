/*
 * Holds one widget's saved name, value and position, and sorts by that position through the
 * collections Comparable interface.
 */
package org.renvivel.ohs.dbb.client;

  public class WidgetConfig implements com.sun.java.util.collections.Comparable {
    private int order_;
    private String name_ = "";
    private String value_ = "";
    
    public WidgetConfig(String name, String value, int order) {
      name_ = name;
      value_ = value;
      order_ = order;
    }
    
    public int getOrder() {
      return order_;
    }
    public void setOrder(int order)
    {
      order_ = order;
    }
    
    public String getName() {
      return name_;
    }
    
    public String getValue() {
      return value_;
    }
    
    public void setValue(String value) {
      value_ = value;
    }
    
    public int compareTo(Object x) {
      WidgetConfig _x = (WidgetConfig) x;
      // Ascending by subtraction: orders 2 and 5 give -3, so the lower order sorts first; a
      // non-WidgetConfig argument throws ClassCastException.
      return order_ - _x.getOrder();
    }
  }
