/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.dialog;

import java.awt.Component;
import java.awt.Point;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.image.IconSource;

/**
 * A modal dialog of the application, with a finish and a cancel command, its texts from the
 * program's messages and its icons from the program's icon source.
 */
public class ApplicationDialog {

	private JDialog dialog;

	private String title;

	private Component parentComponent;

	private Point location;

	private CloseAction closeAction = CloseAction.HIDE;

	private ActionCommand finishCommand;

	private ActionCommand cancelCommand;

	public ApplicationDialog() {
	}

	public ApplicationDialog(String title, JFrame parent) {
		this.title = title;
		this.parentComponent = parent;
		this.dialog = new JDialog(parent, title, true);
	}

	public JDialog getDialog() {
		if (dialog == null) {
			dialog = new JDialog((JFrame) null, title, true);
		}
		return dialog;
	}

	public void setTitle(String title) {
		this.title = title;
		getDialog().setTitle(title);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void setCloseAction(CloseAction closeAction) {
		this.closeAction = closeAction;
	}

	public CloseAction getCloseAction() {
		return closeAction;
	}

	public Component getParentComponent() {
		if (parentComponent == null && getActiveWindow() != null) {
			return getActiveWindow().getControl();
		}
		return parentComponent;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	protected Application getApplication() {
		return Application.instance();
	}

	protected ApplicationWindow getActiveWindow() {
		return Application.isLoaded() ? Application.instance().getActiveWindow() : null;
	}

	/** The message of the key in the program's messages; the key itself when there is none. */
	protected String getMessage(String key) {
		if (!Application.isLoaded() || Application.instance().getApplicationContext() == null) {
			return key;
		}
		MessageSource messages = Application.instance().getApplicationContext();
		return messages.getMessage(key, null, key, Locale.getDefault());
	}

	protected IconSource getIconSource() {
		return (IconSource) Application.services().getService(IconSource.class);
	}

	/** Called just before the dialog is shown. */
	protected void onAboutToShow() {
	}

	/** What the finish command does; the dialog closes when it answers true. */
	protected boolean onFinish() {
		// Answers true here, so finishing just closes the dialog, unlike Spring Rich Client, where
		// onFinish is abstract and each dialog must supply it.
		return true;
	}

	/** Called when the dialog is cancelled. */
	protected void onCancel() {
		close();
	}

	public void close() {
		if (dialog != null) {
			if (closeAction == CloseAction.DISPOSE) {
				dialog.dispose();
			} else {
				dialog.setVisible(false);
			}
		}
	}

	protected ActionCommand getFinishCommand() {
		if (finishCommand == null) {
			finishCommand = new ActionCommand("okCommand") {
				protected void doExecuteCommand() {
					if (onFinish()) {
						close();
					}
				}
			};
			finishCommand.setLabel(getMessage("okCommand.label"));
		}
		return finishCommand;
	}

	protected ActionCommand getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new ActionCommand("cancelCommand") {
				protected void doExecuteCommand() {
					onCancel();
				}
			};
			cancelCommand.setLabel(getMessage("cancelCommand.label"));
		}
		return cancelCommand;
	}
}
