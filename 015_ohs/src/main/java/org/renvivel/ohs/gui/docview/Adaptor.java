package org.renvivel.ohs.gui.docview;

/**  This is the basic interface defining all <em>Adaptors</em>.
  * The purpose of an Adaptor is to convert a value from and to
  * string format. This conversion is done when transferring data
  * between a GUI component ,such as a JTextField, or an ObjectAdaptor,
  * and a domain object.
  * DocViewFactory is used to determine the appropriate
  * adaptor for a particular domain object and adaptor pair.
  *
  * @see DocView
  * @see DocViewFactory
  * @see ObjectAdaptor
  *
  */
public interface Adaptor
{
  /** Sets the value held by this Adaptor.
    * The value argument is, after an eventual
    * transformation, accessible in String format by getValue.
    * @see   #getValue
    * @param value  the value to hold
    */
  public void setValue (String value);

  /** Returns the value held by this Adaptor, after a
    * an eventual transformation to String format.
    * @see #setValue
    * @return  the current value held by this Adaptor, after
    *          transformation
    */
  public String getValue();

}
