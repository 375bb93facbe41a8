package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * This class represents a single Observation Description.
 * This instance provides getter and setter methods to set the following
 * attributes:
 * <ul>
 * <li>User Comments
 * <li>Instrument Package Name
 * <li>Instrument Package Version
 * <li>Observation Modes
 * <li>A list of Template Signature classes, each containing user defined
 *     parameters corresponding to an instrument template.
 * </ul>
 * <p>The <em>Instrument Package Name</em> provides an easy way of identifying
 * the Instrument Package.  The <em>Instrument Package Version</em> attribute
 * identifies which version of the instrument package the Observation
 * Description refers to.
 * <br>The <em>Observation Modes</em> holds the modes which have been
 * selected.
 * <br>The <em>list of Template Signature classes</em> contains user defined
 * parameters corresponding to an instrument template.
 * <p>
 * The <em>readObject</em> method is used refresh the internal state of the
 * Observation Description object with the current definition of the
 * instrument package.  This is achieved by cycling through the TemplateSignature
 * objects maintained  by the Observation Description and refreshing them one
 * by one.  Templates which cannot be refreshed are dropped.  If the instrument
 * package cannot be found an exception is thrown.
 */
public class ObservationDescription extends BusinessObject
{
  /**
   * Class logger; besides the version tracing below, readObject logs here when a deserialized
   * object has no templates.
   */
  private static Logger stdlog_ = Logger.getLogger(ObservationDescription.class);

  static final long serialVersionUID = -1929856469897387244L;

  private String userComments_;
  private String mode_;
  private String instrument_;
  private float ipVersion_;
  private Vector templSigVec_;

  /**
   * An empty instance is created
   */
  ObservationDescription() {

    // A version of -1 marks the instrument package version as not yet set. readObject looks the
    // instrument up with whatever version is stored.
    ipVersion_ = (float) -1.0;
    templSigVec_ = new Vector();
  }

  /**
   * Adds a user comment describing the instance
   *
   * @param newValue
   *            The user comment to be added
   */
  public void
  setUserComments(String newValue)
  {
    userComments_ = newValue;

    firePropertyChangeEvent();
  }

  /**
   * Retrieves any user comment entered by the user
   *
   * @return A string containing the user comments
   */
  public String
  getUserComments()
  {
    // Null is reported as an empty string, so equals and other callers never see null comments.
    if (userComments_ == null) {
      return "";

    } else {
      return userComments_;
    }
  }

  /**
   * Specifies the observing modes chosen for this instance
   *
   * @param newValue
   *            A text string containing the list of observing mode names
   */
  public void
  setMode(String newValue)
  {
    mode_ = newValue;

    firePropertyChangeEvent();
  }

  /**
   * Retrieve the observing modes associated with this object
   *
   * @return A text string containing the observing mode names
   */
  public String
  getMode()
  {
    if (mode_ == null) {
      return "";

    } else {
      return mode_;
    }
  }

  /**
   * Retrieves the instrument package associated with the Observation
   * Description instance.
   */
  public String
  getInstrument()
  {
    // Returns an empty string rather than null. readObject passes this value to the instrument
    // lookup, so an object with no name and no templates is looked up under "".
    if (instrument_ == null) {
      return "";

    } else {
      return instrument_;
    }
  }

  /**
   * Adds the instrument package name to the Observation Description
   * instance
   *
   * @param newValue
   *            The Instrument Package Name
   */
  public void
  setInstrument(String newValue)
  {
    instrument_ = newValue;

    firePropertyChangeEvent();
  }

  /**
   * Adds the Instrument Package Name as well as the Instrument Package
   * Version to the Observation Description instance.
   *
   * @param newValue
   *            The Instrument Package Name
   * @param version
   *            The Instrument Package Version
   */
  public void
  setInstrument(String newValue, float version)
  {
    stdlog_.debug("MIPS OD: setInstrument:" + newValue + " v" + version);
    instrument_ = newValue;
    ipVersion_ = version;

    firePropertyChangeEvent();
  }

  public void
  setIPVersion(float v)
  {
    stdlog_.debug("MIPS OD: setIPVersion: v" + v);
    ipVersion_ = v;

    firePropertyChangeEvent();
  }

  public float
  getIPVersion()
  {
    stdlog_.debug("MIPS  OD: getIPVersion:" + ipVersion_);

    return ipVersion_;
  }

  /**
   * Initialises the template signature definitions supported by the Observation
   * Description object.  All existing definitions (if any) are discarded.
   * The definitions are replaced by the items in the array passed to the
   * method.
   *
   * @param templSigs
   *            An array of template signature definitions
   */
  public void
  setSignatures(TemplateSignature[] templSigs)
  {
    // The old definitions are dropped before the array is read, and one templateEvent_ is fired
    // for the whole replacement rather than one per element.
    templSigVec_.removeAllElements();

    for (int i = 0; i < templSigs.length; i++) {
      templSigVec_.addElement(templSigs[i]);
    }

    stdlog_.debug("Initialising TemplateSigVec_ " + templSigVec_.size());
    firePropertyChangeEvent(templateEvent_);
  }

  public void
  appendSignature(TemplateSignature ts)
  {
    templSigVec_.addElement(ts);
    firePropertyChangeEvent(templateEvent_);
  }

  public void
  insertSignature(TemplateSignature ts, int index)
  {
    // index must lie between 0 and the current size, or Vector throws
    // ArrayIndexOutOfBoundsException.
    templSigVec_.insertElementAt(ts, index);
    firePropertyChangeEvent(templateEvent_);
  }

  public void
  deleteSignature(TemplateSignature ts)
  {
    // Removes only the first element equal to ts. If none matches, nothing changes but the event
    // still fires.
    templSigVec_.removeElement(ts);
    firePropertyChangeEvent(templateEvent_);
  }

  public void
  removeAllSignatures()
  {
    templSigVec_.removeAllElements();
    firePropertyChangeEvent(templateEvent_);
  }

  /**
   * Retrieves the template signature definitions
   *
   * @return An array of template signature definitions
   */
  public TemplateSignature[]
  getSignatures()
  {
    // The result is a fresh array, so resizing or reordering it leaves this object untouched. The
    // TemplateSignature elements themselves are shared.
    int size = templSigVec_.size();
    TemplateSignature[] result = new TemplateSignature[size];
    templSigVec_.copyInto(result);

    return result;
  }

  public static String
  getDisplayName()
  {
    return "ObsDesc";
  }

  public static String
  getSuffix()
  {
    return "od";
  }

  public void
  copyProperty(String propName, BusinessObject destBO)
  throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException
  {
    // A destBO that is not an ObservationDescription fails this cast, even for properties the
    // superclass would handle.
    ObservationDescription od = (ObservationDescription) destBO;

    if (propName.equals("Signatures")) {
      // Each signature is copied with the TemplateSignature copy constructor, so the destination
      // gets its own signature objects rather than sharing this object's.
      TemplateSignature[] tsigs = this.getSignatures();
      TemplateSignature[] newTsigs = new TemplateSignature[tsigs.length];
      // The destination gets a vector of its own before setSignatures clears it, so the clear
      // cannot empty a vector this object still holds.
      od.templSigVec_ = new Vector();

      for (int j = 0; j < tsigs.length; j++) {
        newTsigs[j] = new TemplateSignature(tsigs[j]);
      }

      od.setSignatures(newTsigs);

    } else {
      super.copyProperty(propName, destBO);
    }
  }

  /**
   * Checks the Observation Description object's contents and IF
   * necessary,
   * returns
   * a String object containing any discovered errors.
   *
   * @return A string containing any discovered error
   *         strings otherwise returns an empty string.
   */
  public String
  verify()
  {
    StringBuffer sb = new StringBuffer();
    TemplateSignature[] tsigs = this.getSignatures();
    int numErrs = 0;

    // Having no templates at all is reported on its own, without an error count.
    if (tsigs.length == 0) {
      return "\n There are no Template Signatures in the Observation "
              + "Description.";
    }

    // Every entry other than "OK" counts as one error. For example, two templates returning
    // {"OK","x"} and {"y"} give "There are 2 errors". With no errors the empty string is returned.
    for (int j = 0; j < tsigs.length; j++) {
      String[] errs = tsigs[j].verify();

      for (int k = 0; k < errs.length; k++)
        if (!errs[k].equals("OK")) {
          numErrs++;
        }
    }

    if (numErrs > 0) {
      sb.append("\n");

      if (numErrs == 1) {
        sb.append(" There is 1 error");

      } else {
        sb.append(" There are " + numErrs + " errors");
      }

      sb.append(" in the Observation Description.");
    }

    return sb.toString();
  }

  public String
  verifyBO()
  {
    return verify();
  }

  /**
   * Change the Instrument Package Version of this object and of
   * each of its TemplateSignature objects.
   *
   * @param ipv
   *            The IP Version number
   */
  public void
  convertIPVersion(float ipv)
  {
    // Templates are updated first, then setIPVersion fires a single property change event for the
    // whole conversion.
    for (int i = 0; i < templSigVec_.size(); i++) {
      TemplateSignature ts = (TemplateSignature) templSigVec_.elementAt(i);
      ts.setVersion(ipv);
    }

    setIPVersion(ipv);
  }

  public void
  refreshTemplates(boolean firePropChangeEvent)
          throws IOException
  {
    this.refreshTemplates(firePropChangeEvent, false);
  }

  public void
  refreshTemplates(boolean firePropChangeEvent, boolean fullRefresh)
          throws IOException
  {
    // Walks backwards so that removing element j does not shift the indices still to be visited.
    // Templates the factory cannot refresh are dropped.
    for (int j = templSigVec_.size() - 1; j >= 0; j--) {
      TemplateSignature ts = (TemplateSignature) templSigVec_.elementAt(j);

      if (!TemplateSignatureFactory.refreshTemplate(ts, fullRefresh)) {
        templSigVec_.removeElementAt(j);
      }
    }

    if (firePropChangeEvent) {
      firePropertyChangeEvent();
    }
  }

  private void
  readObject(ObjectInputStream in)
          throws IOException, ClassNotFoundException
  {
    // Fields must be read before the checks below, which depend on instrument_, ipVersion_ and
    // templSigVec_.
    in.defaultReadObject();

    TemplateSignature ts0 = null;

    if (!templSigVec_.isEmpty()) {
      ts0 = (TemplateSignature) templSigVec_.elementAt(0);

    } else {
      stdlog_.debug("CLASS ObservationDescription - readObject: No Template");
    }

    // restore a missing instrument name from the first template
    if (instrument_ == null && ts0 != null) {
      instrument_ = ts0.getInstrumentName();
    }

    // Deserialization fails with IOException when no instrument package matches this name and
    // version, so no partly loaded object is returned.
    if (InstrumentList.getInstance().getInstrument(this.getInstrument(),
            this.getIPVersion()) == null) {
      throw new IOException("Object could not be loaded as IP " +
              this.getInstrument() + " v" + this.getIPVersion() +
              " was not found.");
    }

    // Refreshes without firing an event, since the object is still being deserialized.
    refreshTemplates(false);
  }

  public String
  paramString()
  {
    return super.paramString() + ",instrument=" + instrument_ + ", version=" +
            ipVersion_ + ",mode=" + mode_;
  }

  public Object
  accept(BusinessVisitor visitor, Object arg)
  {
    return visitor.visit(this, arg);
  }

  public void
  postProecess()
  {
  }

  /**
   * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
   * static type is ObservationDescription. Mode and IP version are not compared, and templates
   * must match pairwise in the same order.
   */
  public boolean
  equals(ObservationDescription other)
  {
    // Both getters map null to "", so a null field equals an empty one.
    if (getInstrument().compareTo(other.getInstrument()) != 0) {
      return false;
    }

    if (getUserComments().compareTo(other.getUserComments()) != 0) {
      return false;
    }

    Vector templates1 = templSigVec_;
    Vector templates2 = other.templSigVec_;

    if (templates1.size() != templates2.size()) {
      return false;
    }

    for (Iterator iter1 = templates1.iterator(),
         iter2 = templates2.iterator(); iter1.hasNext(); ) {
      TemplateSignature ts1 = (TemplateSignature) iter1.next();
      TemplateSignature ts2 = (TemplateSignature) iter2.next();

      if (!ts1.equals(ts2)) {
        return false;
      }
    }

    return true;
  }

} // end ObservationDescription class
