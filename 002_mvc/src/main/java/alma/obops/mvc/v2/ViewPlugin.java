package alma.obops.mvc.v2;

import javax.swing.JComponent;

/**
 * A <code>ViewPlugin</code> teaches a <code>View</code> how to show a value
 * in widgets of one class. Plugins are installed with
 * <code>View.plugin()</code> and looked up by the widget's concrete class.
 */
public interface ViewPlugin
{
    /**
     * Returns the class of the widgets this plugin handles.
     */
    public Class getWidgetClass();

    /**
     * Shows <code>value</code> in <code>widget</code>.
     */
    public void set(JComponent widget, Object value);
}
