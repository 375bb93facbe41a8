package alma.obops.mvc;

/**
 * Base for plugins that can edit a widget class, not only display it.
 */
public abstract class AbstractEditorPlugin extends AbstractViewPlugin
    implements EditorPlugin {

    /**
     * Constructor.
     *
     * @param widgetClass  the class of the widget this view plugin requires to
     *                     work properly.
     */
    public AbstractEditorPlugin (Class widgetClass) {
    	super(widgetClass);
    }
}
