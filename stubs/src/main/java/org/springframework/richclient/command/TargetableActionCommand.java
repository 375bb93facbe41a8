/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

/**
 * A command that hands its execution to an executor set on it (enabled only while it has one).
 */
public class TargetableActionCommand extends ActionCommand {

	private ActionCommandExecutor commandExecutor;

	public TargetableActionCommand() {
	}

	public TargetableActionCommand(String commandId, ActionCommandExecutor executor) {
		super(commandId);
		setCommandExecutor(executor);
	}

	public void setCommandExecutor(ActionCommandExecutor commandExecutor) {
		// This leaves the enabled state as it is; Spring Rich Client enables the command only
		// while an executor is set.
		this.commandExecutor = commandExecutor;
	}

	protected void doExecuteCommand() {
		if (commandExecutor instanceof ParameterizableActionCommandExecutor) {
			((ParameterizableActionCommandExecutor) commandExecutor).execute(getParameters());
		} else if (commandExecutor != null) {
			commandExecutor.execute();
		}
	}
}
