/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.springframework.richclient.factory.ButtonFactory;

/**
 * An ordered group of commands (and of other groups, and "separator"), shown as a menu bar, menu,
 * tool bar or button bar.
 */
public class CommandGroup extends AbstractCommand {

	public static final String SEPARATOR = "separator";

	private final List members = new ArrayList();

	public CommandGroup() {
	}

	public CommandGroup(String id) {
		super(id);
	}

	public static CommandGroup createCommandGroup(String groupId, Object[] members) {
		CommandGroup group = new CommandGroup(groupId);
		group.setMembers(Arrays.asList(members));
		return group;
	}

	public static CommandGroup createCommandGroup(Object[] members) {
		return createCommandGroup(null, members);
	}

	/** Where the group's commands are found: the active window's command manager. */
	public CommandRegistry getCommandRegistry() {
		final org.springframework.richclient.application.ApplicationWindow window = org.springframework.richclient.application.Application
				.instance().getActiveWindow();
		return new CommandRegistry() {
			public AbstractCommand getCommand(String commandId) {
				return window.getCommandManager().getCommand(commandId);
			}
		};
	}

	public void setMembers(List members) {
		this.members.clear();
		this.members.addAll(members);
	}

	public void add(AbstractCommand command) {
		members.add(command);
	}

	public JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		for (Object member : members) {
			if (member instanceof CommandGroup) {
				bar.add(((CommandGroup) member).createMenuItem());
			}
		}
		return bar;
	}

	public javax.swing.JMenuItem createMenuItem() {
		JMenu menu = new JMenu(getText());
		menu.setName(getId());
		for (Object member : members) {
			if (SEPARATOR.equals(member)) {
				menu.addSeparator();
			} else if (member instanceof AbstractCommand) {
				menu.add(((AbstractCommand) member).createMenuItem());
			}
		}
		return menu;
	}

	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		for (Object member : members) {
			if (SEPARATOR.equals(member)) {
				menu.addSeparator();
			} else if (member instanceof AbstractCommand) {
				menu.add(((AbstractCommand) member).createMenuItem());
			}
		}
		return menu;
	}

	public JComponent createToolBar() {
		return createToolBar(null);
	}

	public JComponent createToolBar(ButtonFactory buttonFactory) {
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		for (Object member : members) {
			if (SEPARATOR.equals(member)) {
				bar.addSeparator();
			} else if (member instanceof AbstractCommand) {
				AbstractCommand command = (AbstractCommand) member;
				javax.swing.AbstractButton button = buttonFactory != null
						? command.attach(buttonFactory.createButton()) : command.createButton();
				if (buttonFactory != null && org.springframework.richclient.application.Application.isLoaded()) {
					CommandServices services = (CommandServices) org.springframework.richclient.application.Application
							.services().getService(CommandServices.class);
					services.getToolBarButtonConfigurer().configure(button, command, command.getFaceDescriptor());
				}
				bar.add(button);
			}
		}
		return bar;
	}

	public JComponent createButtonBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (Object member : members) {
			if (member instanceof AbstractCommand) {
				bar.add(((AbstractCommand) member).createButton());
			}
		}
		return bar;
	}

	protected void onButtonAction() {
	}
}
