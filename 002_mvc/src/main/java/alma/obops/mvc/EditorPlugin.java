package alma.obops.mvc;

import javax.swing.JComponent;

/**
 * Editor.register(JComponent, FieldID) accepts a widget only when the plugin found for its class
 * implements this interface; a plain ViewPlugin makes it throw.
 */
public interface EditorPlugin extends ViewPlugin
{
	/**
	 * Get whatever information from the given widget.
	 *
	 * @param widget  the widget from which we want to get information.
	 *
	 * @return  the information obtained from the widget.
	 */
	public Object get (JComponent widget);

	/**
	 * Register the given widget.
	 *
	 * @param editor  the editor to register this widget against.
	 * @param fid  the FieldID of this widget.
	 * @param widget  the widget to register.
	 */
	public void register (Editor editor, FieldID fid, JComponent widget);
}
