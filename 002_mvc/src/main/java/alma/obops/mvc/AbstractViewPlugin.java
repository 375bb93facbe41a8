package alma.obops.mvc;

/**
 * Holds the widget class given at construction; it is never reassigned, so getWidgetClass returns
 * exactly that value, null included.
 */
public abstract class AbstractViewPlugin implements ViewPlugin {

    private Class widgetClass;

    /**
     * Constructor.
     *
     * @param widgetClass  the class of the widget this view plugin requires to
     *                     work properly.
     */
    public AbstractViewPlugin (Class widgetClass) {
    	this.widgetClass = widgetClass;
    }

    /**
     * Get the class of the widget this view plugin uses.
     *
     * @return  the class of the widget.
     */
    public Class getWidgetClass () {
        return widgetClass;
    }
}
