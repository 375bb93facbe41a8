package alma.obops.mvc.v2;

import javax.swing.JComponent;

/**
 * A <code>ViewPlugin</code> that can read and register editable widgets
 * for an <code>Editor</code>.
 */
public interface EditorPlugin extends ViewPlugin
{
    /**
     * Reads the current value of a widget of the plugin's class.
     */
    public Object get(JComponent w);

    /**
     * Editor.register() calls this with the component's name as key.
     */
    public void   register(
	Editor editor, 
	String key, 
	JComponent component
    );
}
