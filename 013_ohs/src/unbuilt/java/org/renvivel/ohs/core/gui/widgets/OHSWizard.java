/*
 * A wizard base that keeps a shared table of answers, values, which its pages fill, and
 * widgetNames, which maps each registered widget, button group or text document to its key. Pages
 * must be OHSWizardPage instances, because entering and leaving a page casts to that type.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

import uic.widgets.UICWizard;

public abstract class OHSWizard extends UICWizard {

    protected Hashtable values = new Hashtable();

    // This enables to keep track of the widget names ...
    protected Hashtable widgetNames = new Hashtable();

    public void addPage(JComponent page) {
        // Rejecting plain components keeps the casts in enteringPage and leavingPage valid.
        throw new IllegalArgumentException("Use addPage(OHSWizardPage) instead.");
    }

    public void addPage(OHSWizardPage page) {
        super.addPage(page);
    }

    protected void enteringPage(JComponent page, boolean usingNext) {
        OHSWizardPage wpage = (OHSWizardPage)page;

        // The page's verified state comes from its own isReady and is set before the base class
        // enters the page.
        setVerified(page, wpage.isReady());

        super.enteringPage(page, usingNext);
    }

    /**
     * Return an object associated with the given key.
     */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Remove an object identified by the given key.
     */
    public void remove(String key) {
        values.remove(key);
    }

    public Hashtable getWidgetNames() {
        return widgetNames;
    }

    public Enumeration keys() {
        return values.keys();
    }

    protected void leavingPage(JComponent from, boolean usingNext) {
        OHSWizardPage fromPage = (OHSWizardPage)from;
        // The argument's static type selects the OHSWizardPage overload, so this call does not
        // recurse; subclasses override that overload.
        leavingPage(fromPage, usingNext);
    }

    protected void leavingPage(OHSWizardPage from, boolean usingNext) {
    }

    protected void leavingWizard(boolean successful) {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, String[] val) {
        values.put(key, val);
    }

    public String toString() {
        return getClass().getName();
    }

}
