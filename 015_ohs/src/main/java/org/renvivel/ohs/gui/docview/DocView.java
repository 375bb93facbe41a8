package org.renvivel.ohs.gui.docview;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** A DocView is a JPanel used to visualize
  * an attribute of a domain object in a GUI component.
  * A DocView should contain only
  * one component - a JTextField, a JSlider,
  * a JCheckBox or the like. Access to domain object
  * attributes is done using <em>Adaptors</em>,
  * which are responsible for transforming values
  * from integer, float and other types to a string format.
  * DocViewFactory controls which Adaptor should be
  * used with objects and attributes.
  * DocViews should always be editable. This means that the
        * associated domain object should not have to be
  * explicitly updated by client objects - since it
  * updates itself once the DocView has lost focus. A DocView
  * is considered to have lost focus when another component
        * is selected or the panel is removed from its container.
  *
  * @see ObjectAdaptor
  * @see Adaptor
  * @see DocViewObject
  *
  */
public class DocView
  extends javax.swing.JPanel
  implements java.awt.event.FocusListener,
                java.beans.PropertyChangeListener
{
  private GuiAdaptor guiAdaptor_;
  private boolean readWrite_ = true;

  private ObjectAdaptor objectAdaptor_;
  private DocViewObject object_;
  private String property_;
  private boolean badValueInGui_;

  /**
   * Constructor for JTextComponent
   */
  public DocView(JTextComponent c)
  {
    // Line wrapping is not set here; only the JTextArea constructor turns it on.
    this(new TextCompAdaptor(c), c);
  }

  /**
   * Constructor for JTextArea
   */
  public DocView(JTextArea area)
  {
    this(new TextCompAdaptor(area), area);
    area.setLineWrap(true);
  }

  /**
   * Constructor for JCheckBox
   */
  public DocView(JCheckBox ckBox)
  {
    this(new CheckBoxAdaptor(ckBox), ckBox);
  }

  /**
   * Constructor for JSlider
   */
  public DocView(JSlider slider)
  {
    this(new SliderAdaptor(slider), slider);
  }

  /**
   * Constructor for JComboBox
   */
  public DocView(JComboBox cBox)
  {
    this(new ComboBoxAdaptor(cBox), cBox);
  }

  /**
   * Constructor. Packages component in a JPanel,
   * and associates it with a Adaptor
   */
  public DocView(GuiAdaptor adaptor, JComponent c)
  {
    guiAdaptor_ = adaptor;
    setLayout(new BorderLayout());
    add(c, BorderLayout.CENTER);
    // Focus is tracked on the wrapped component, not on the panel, because that is what the user
    // edits.
    c.addFocusListener(this);
  }

  public GuiAdaptor getGuiAdaptor()
  {
    return guiAdaptor_;
  }

  /**
  * Associates this DocView with an ObjectAdaptor.
  * Creates the object adaptor using the DocViewFactory.
  * @see DocViewFactory
  * @param object the object to represent
  * @param prop   the object's attribute to represent
  */
    public void setObjectProperty(DocViewObject object, String prop)
    {
      DocViewObject oldObject = object_;
      String oldProp = property_;

      // Unregister from the old object, even if the new object
      // is the same as the old one.
      if (object_ != null)
      {
        // Removing first keeps the listener from being registered twice when the same object is
        // set again.
        object_.removePropertyChangeListener(this);
      }

      object_ = object;
      property_ = prop;

      // With no object or no property the view keeps its last displayed text but is detached, so
      // later edits are not written anywhere.
      if (object_ == null || prop == null)
      {
        objectAdaptor_ = null;
        return;
      }

      object_.addPropertyChangeListener(this);

      // Reuses the adaptor only when the property and object class are unchanged, since its
      // reflected accessors depend on both.
      if (objectAdaptor_ != null &&
          oldObject != null && prop.equals(oldProp) &&
          object.getClass().equals(oldObject.getClass()))
      {
        objectAdaptor_.setObject(object_);
      }
      else
      {
        // Throws IllegalArgumentException when the class has no getter for prop, and
        // NullPointerException when the getter's type has no adaptor.
        objectAdaptor_ = DocViewFactory.getAdaptor(object, prop, readWrite_);
      }
      // Loading the object's value fires change listeners on the GUI component, so the modified
      // flag must be cleared after it, not before.
      guiAdaptor_.setValue(objectAdaptor_.getValue());
      guiAdaptor_.setModified(false);
      markGuiValid(true);
  }

    /**
    * Disables or enables this DocView.
    * <br> Overrides JComponent
    * @param b status
    */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (guiAdaptor_ != null)
        {
          guiAdaptor_.setEnabled(b);
        }
        // readWrite_ follows b, and is only read when a new adaptor is created.
        readWrite_ = b;
        if (objectAdaptor_ != null)
        {
          // Like readWrite_, the current adaptor follows b.
          objectAdaptor_.setReadWrite(b);
        }
    }

    /**
    *  Enables or disables the Gui of this DocView which displays the
    *  value of the target property.
    *
    * @param b status
    */
    public void setGuiEnabled(boolean b)
    {

        super.setEnabled(b);
        if (guiAdaptor_ != null)
        {
          guiAdaptor_.setEnabled(b);
        }
        // Also sets whether later adaptors are read-write, while leaving the current object
        // adaptor untouched.
        readWrite_ = b;

    }

    /**
    *  Enables or disables the ObjectAdaptor of this DocView which
    *  makes a relation between the Gui representation of this DocView
    *  and the target object
    * @param ena  boolean enabling status
    */
    public void setObjAdaptorEnabled(boolean ena)
    {

        if (objectAdaptor_ != null)
        {
          objectAdaptor_.setReadWrite(ena);
        }

    }


  /** Marks the gui as not modified after obtaining focus.
    * <br> Implements java.awt.event.FocusListener
    * @param ev the FocusEvent
    */
  public void focusGained(java.awt.event.FocusEvent ev) {
    // Only edits made after focus arrives count as modifications.
    guiAdaptor_.setModified(false);
  }

  /** Updates the object from the text component.
    * <br> Implements java.awt.event.FocusListener
    * @param ev the FocusEvent
    */
  public void focusLost(java.awt.event.FocusEvent ev) {
    updateObjectFromGui();
  }

  /** Returns whether the object should be updated with the
    * value in the gui.
    */
  private boolean shouldUpdateObject()
  {
    if (objectAdaptor_ != null && guiAdaptor_.isModified()) {
      return true;
    } else
    {
      return false;
    }
  }

  /** Returns whether the gui should be updated with the
    * value in the object.
    * True is returned if the gui did not last update a bad
    * value from the GuiAdaptor to the ObjectAdaptor. This
    * is necessary since an update of the gui
    * would otherwise cause the red bad-value field to
    * be overburned with the old object association, undoing
    * manual corrections.
    */
  private boolean shouldUpdateGui()
  {
    if (badValueInGui_) {
      return false;
    } else {
      return true;
    }
  }

  /** Updates the object from the text component.
    */
  private void updateObjectFromGui()
  {
    if (shouldUpdateObject())
    {
      try
      {
        // Cleared before writing so a failed write is not retried on every focus loss unless the
        // user edits again.
        guiAdaptor_.setModified(false);
        // Text is trimmed, so leading and trailing spaces never reach the domain object.
        String value = guiAdaptor_.getValue().trim();
        objectAdaptor_.setValue(value);
        markGuiValid(true);
      }
      catch (IllegalArgumentException e)
      {
        // The bad text stays in the field and blocks refreshes from the object until a later write
        // succeeds.
        markGuiValid(false);
      }
    }
  }

  private void markGuiValid(boolean isValid)
  {
    if (isValid)
    {
      if (guiAdaptor_ != null)
      {
        guiAdaptor_.setForeground(Color.black);
      }
      badValueInGui_ = false;
    }
    else
    {
      if (guiAdaptor_ != null)
      {
        guiAdaptor_.setForeground(Color.red);
      }
      badValueInGui_ = true;
    }
  }

  public void addNotify()
  {
    // Text loaded before the view was shown does not count as a user edit.
    guiAdaptor_.setModified(false);
    super.addNotify();
  }

  /** Removes DocView from container.
    * Object is updated with its current state - but only
    * after an invocation on Swing's event loop. This is
    * done to ensure that updates to this DocView has taken
    * place after the updateObjectFromGui in focusLost
    * has been executed.
    * <br> Overrides javax.swing.JComponent
    */
  public void removeNotify()
  {
    super.removeNotify();
    // The check runs now, but the write is deferred so that the focusLost handler, which may
    // already be queued, runs first.
    if (shouldUpdateObject()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          updateObjectFromGui();
        }
      });
    }
  }

  /** Called when the object has been modified.
    * <br> Implements java.beans.PropertyChangeListener
    * @param ev the PropertyChangeEvent
    */
  public void propertyChange(java.beans.PropertyChangeEvent ev)
  {
    // While the field holds bad text, object changes are not displayed, so the user's correction
    // is not overwritten.
    if (objectAdaptor_ != null && shouldUpdateGui())
    {
      guiAdaptor_.setValue(objectAdaptor_.getValue());
    }
  }

}
