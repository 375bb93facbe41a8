/*
 * Holds the widget class given at construction and returns it unchanged from getWidgetClass.
 */
package alma.obops.mvc.v2;

public abstract class AbstractViewPlugin implements ViewPlugin
{
    private Class widgetClass;

    public AbstractViewPlugin(Class widgetClass)
    {
	this.widgetClass = widgetClass;
    }

    public Class getWidgetClass()
    {
	return widgetClass;
    }
}
