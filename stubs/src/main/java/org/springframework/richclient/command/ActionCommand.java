/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

/**
 * A command that does something when executed.
 */
public abstract class ActionCommand extends AbstractCommand {

	public ActionCommand() {
	}

	public ActionCommand(String id) {
		super(id);
	}

	public void execute() {
		if (isEnabled()) {
			doExecuteCommand();
		}
	}

	protected abstract void doExecuteCommand();

	protected void onButtonAction() {
		execute();
	}
}
