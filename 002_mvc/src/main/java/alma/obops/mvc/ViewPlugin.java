package alma.obops.mvc;

import javax.swing.JComponent;

/**
 * A ViewPlugin teaches a View how to show a value in widgets of one class. Plugins are installed
 * with View.plugin() and looked up by the widget's concrete class.
 */
public interface ViewPlugin {

    /**
     * Get the class of the widget this view plugin uses.
     *
     * @return  the class of the widget.
     */
    public Class getWidgetClass ();

    /**
     * Show the given value in the given widget.
     *
     * @param widget  the widget to update.
     * @param value  the value to show.
     */
    public void set (JComponent widget, Object value);
}
