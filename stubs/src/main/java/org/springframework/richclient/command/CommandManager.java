/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The window's commands: the command beans of the program's context, by id.
 */
public class CommandManager implements ApplicationContextAware {

	/**
	 * Commands are the context's own beans here, unlike Spring Rich Client, where CommandManager
	 * is an interface whose implementations keep their own command registry.
	 */
	private ApplicationContext context;

	/** A command manager declared as a bean of the context: it gets the context when made. */
	public CommandManager() {
	}

	public CommandManager(ApplicationContext context) {
		this.context = context;
	}

	public void setApplicationContext(ApplicationContext context) {
		this.context = context;
	}

	public AbstractCommand getCommand(String commandId) {
		return context.containsBean(commandId) ? (AbstractCommand) context.getBean(commandId) : null;
	}

	public AbstractCommand getCommand(String commandId, Class requiredType) {
		return (AbstractCommand) context.getBean(commandId, requiredType);
	}

	/**
	 * A group of the given members: commands, or the ids of command beans, or "separator".
	 */
	public CommandGroup createCommandGroup(String groupId, Object[] members) {
		java.util.List resolved = new java.util.ArrayList();
		for (Object member : members) {
			if (member instanceof String && !CommandGroup.SEPARATOR.equals(member)) {
				AbstractCommand command = getCommand((String) member);
				if (command != null) {
					resolved.add(command);
				}
			} else {
				resolved.add(member);
			}
		}
		return CommandGroup.createCommandGroup(groupId, resolved.toArray());
	}

	public boolean isTypeMatch(String commandId, Class targetType) {
		return context.containsBean(commandId) && context.isTypeMatch(commandId, targetType);
	}
}
