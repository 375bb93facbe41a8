package alma.obops.mvc.v2;

/**
 * AbstractEditorPlugin implements fields and methods common to
 * <code>EditorPlugin</code> implementations.
 */
public abstract class AbstractEditorPlugin extends AbstractViewPlugin
    implements EditorPlugin {

    /**
     * Constructor
     *
     * @param widgetClass the type of widget this class knows how to handle
     */
    public AbstractEditorPlugin(Class widgetClass) {
	// The widget class is stored by AbstractViewPlugin and returned by getWidgetClass().
	super(widgetClass);
    }
}
