package org.renvivel.ohs.gui.docview;

/**
  * The factory responsible for creating <em>ObjectAdaptors</em> bridging
  * the informal map-like communication used by <em>DocViews</em>
  * and the direct object communication of domain objects.<br>
  * DocViewFactory is a Singleton.<br>
  * DocViewFactory creates ObjectAdaptors based on three arguments: <br>
  * - The target object type.<br>
  * - The value type and - <br>
  * - The value name.<br><br>
  * The value type can be determined by reflection.
  * @see DocView
  * @see ObjectAdaptor
  *
  */
public class DocViewFactory
{
  /** the singleton
    */
  protected static DocViewFactory config_ = new DocViewFactory();
  /** creates the DocViewFactory singleton
    */
  protected DocViewFactory()
  {
    // Nothing
  }
  /** returns the DocViewFactory singleton
    *
    * @return the singleton instance
    */
  public static DocViewFactory getCfg()
  {
    return config_;
  }
  /** sets the DocViewFactory singleton
    *
    * @param cfg new singleton
    */
  public static void setCfg(DocViewFactory cfg)
  {
    // Replacing the singleton changes which adaptors every later getAdaptor call creates; a
    // subclass overrides getAdaptorImpl for this.
    config_ = cfg;
  }

  /** Creates an object adaptor omitting the Object argument.
    * The Adaptor's setObject method has to be called before
    * using the adaptor, and consequently the DocViewObject DocView.setObjectProperty
    * method has to be used to explicitly associate object and property.
    * @param c  Class of object to create adaptor for
    * @param prop property of object to create adaptor for
    * @return an adaptor for obj
    */
  public static ObjectAdaptor getAdaptor(Class c, String prop)
  {
    return getCfg().getAdaptorImpl(c, prop);
  }

  /** Creates an object adaptor and associates it with the object and property.
    * @param doco  object to create adaptor for
    * @param prop property of object to create adaptor for
    * @param readWrite read-write status of the adaptor
    * @return an adaptor for obj
    */
  public static ObjectAdaptor getAdaptor(DocViewObject doco, String prop, boolean readWrite)
  {
    // Order matters: read-write is set before the object, so sync looks up the setter with the
    // right mode; each step reruns the reflection lookup whenever it is still possible.
    ObjectAdaptor adaptor = getCfg().getAdaptor(doco.getClass(), prop);
    adaptor.setReadWrite(readWrite);
    adaptor.setObject(doco);
    adaptor.setProperty(prop);
    return adaptor;
  }

  /** Creates a read-write object adaptor for the object arguments
    * declared.
    * @param doco object to create adaptor for
    * @param prop property of object to create adaptor for
    * @return an adaptor for obj
    */
  public static ObjectAdaptor getAdaptor(DocViewObject doco, String prop)
  {
    return getAdaptor(doco, prop, true);
  }

   /** Creates a an object adaptor for the object arguments
    * declared. Should be overridden in singleton subclass
    * @param c  Class of object to create adaptor for
    * @param prop property of object to create adaptor for
    * @return an adaptor for obj
    */
  protected ObjectAdaptor getAdaptorImpl(Class c, String prop)
  {
    ObjectAdaptor oa;
    try {
      // Returns null for getter return types other than String, int, long, float and boolean;
      // callers then fail with NullPointerException.
      oa = org.renvivel.ohs.gui.docview.ObjAdaptor.getAdaptor(c, prop);
    }
    catch(NoSuchMethodException e)
    {
      System.out.println(new StringBuffer("class    = ").append(c).toString());
      System.out.println(new StringBuffer("property = ").append(prop).toString());

      e.printStackTrace();
      // The checked exception is turned into an unchecked one, so callers need not declare it.
      throw new IllegalArgumentException(new StringBuffer("No such property: ").append(c.getName()).append(": ").append(prop).toString());
    }
    return oa;
  }
}
