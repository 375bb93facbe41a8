package org.renvivel.ohs.core.gui.widgets;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

import uic.widgets.UICWizard;

/** Wizard scheme for OHS usage.
 *  It only allows <CODE>OHSWizardPage</CODE> pages to be installed, and
 *  maintains a Hashtable for its users to store the wizard results in.<P>
 *  <B>Note:</B> the pages' widgets should be named to a unique
 *  name, since their names will be used as key 
 *  in the hashtable storing the results. The implementation will throw exceptions 
 *  otherwise. */
public abstract class OHSWizard extends UICWizard
{

  // table to store all edited values
  protected Hashtable<String,Object> values = new Hashtable<String,Object>();
  // table mapping user widgets to their names
  protected Hashtable<Object,String> widgetNames = new Hashtable<Object,String>();


  /**
   * Results live in values. widgetNames maps each widget, button group or document to its key.
   */
  public OHSWizard()
  {
    super();
  }

  public void addPage(JComponent page)
  {
     // Forces every page to be an OHSWizardPage, since the page-change hooks below cast to it.
     throw new IllegalArgumentException("Use addPage(OHSWizardPage) instead.");
  }

  public void addPage(OHSWizardPage page)
  {
      super.addPage(page);
  }

  /** method introduced to check if the page is ready, given the contents of 
   *  user interface. */
  protected void enteringPage(JComponent page, boolean usingNext)
  {
    OHSWizardPage wpage = (OHSWizardPage) page;
    // Verification is refreshed on entry, so the Next state reflects data already stored from
    // earlier visits.
    setVerified(page, wpage.isReady());
    
    super.enteringPage(page, usingNext);
  }

  /** Returns the stored value for the given key. */
  public Object get(String key)
  {
     return values.get(key);
  }

  
  public void remove(String key)
  {
      values.remove(key);    
  }

  /** Returns the widget-to-name mapping. */
  public Hashtable<Object,String> getWidgetNames()
  {
      return widgetNames;
  }

  public Enumeration<String> keys()
  {
      return values.keys();
  }


  protected void leavingPage(JComponent from, boolean usingNext)
  {
    OHSWizardPage fromPage = (OHSWizardPage) from;
    
    // The call goes to the OHSWizardPage overload, which subclasses override.
    leavingPage(fromPage, usingNext);
  }

  protected void leavingPage(OHSWizardPage from, boolean usingNext){}

  /** Overridden from UICWizard. */
  protected void leavingWizard(boolean successful) {}

  /**
   * Values are Strings, or String arrays for JList pages. Hashtable rejects null keys and values.
   */
  public void put(String key, String value)
  {
     values.put(key, value);
  }


  public void put(String key, String[] val)
  {
      values.put(key, val);
  }

  public String toString()
  {
     return getClass().getName();
  }


}
