/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.config.ApplicationLifecycleAdvisor;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.application.statusbar.support.DefaultStatusBar;
import org.springframework.richclient.application.support.DefaultViewDescriptor;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandManager;

/**
 * A main window: a frame with the menu bar, tool bar, starting page view and status bar the
 * lifecycle advisor names.
 */
public class ApplicationWindow {

	private final int number;

	private final ApplicationWindowConfigurer configurer = new ApplicationWindowConfigurer();

	private CommandManager commandManager;

	private StatusBar statusBar;

	private JFrame control;

	/**
	 * In Spring Rich Client, ApplicationWindow is an interface, implemented by
	 * DefaultApplicationWindow. This stub is a concrete class, and only code in its own package
	 * can create its windows.
	 */
	ApplicationWindow(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	ApplicationWindowConfigurer getConfigurer() {
		return configurer;
	}

	public CommandManager getCommandManager() {
		return commandManager;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public JFrame getControl() {
		return control;
	}

	/**
	 * Shows the component as the window's page, in place of the one shown before.
	 */
	public void showPage(Component page) {
		java.awt.Container content = control.getContentPane();
		Component old = ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if (old != null) {
			content.remove(old);
		}
		if (page != null) {
			content.add(page, BorderLayout.CENTER);
		}
		content.validate();
		content.repaint();
	}

	void createCommands(ApplicationContext context, ApplicationLifecycleAdvisor advisor) {
		commandManager = new CommandManager(context);
	}

	JFrame createControl(ApplicationContext context, ApplicationLifecycleAdvisor advisor) {
		control = new JFrame(configurer.getTitle());
		if (configurer.getImage() != null) {
			control.setIconImage(configurer.getImage());
		}
		control.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout());
		if (configurer.isShowMenuBar() && advisor.getMenubarBeanName() != null
				&& context.containsBean(advisor.getMenubarBeanName())) {
			CommandGroup menu = (CommandGroup) context.getBean(advisor.getMenubarBeanName());
			control.setJMenuBar(menu.createMenuBar());
		}
		if (configurer.isShowToolBar() && advisor.getToolbarBeanName() != null
				&& context.containsBean(advisor.getToolbarBeanName())) {
			CommandGroup tools = (CommandGroup) context.getBean(advisor.getToolbarBeanName());
			content.add(tools.createToolBar(), BorderLayout.NORTH);
		}
		String pageId = advisor.getStartingPageId();
		if (pageId != null && context.containsBean(pageId)) {
			Object page = context.getBean(pageId);
			Component view = page instanceof DefaultViewDescriptor
					? ((DefaultViewDescriptor) page).createView().getControl()
					: (Component) page;
			content.add(view, BorderLayout.CENTER);
		}
		statusBar = advisor.getStatusBar();
		if (statusBar == null) {
			statusBar = new DefaultStatusBar();
		}
		if (configurer.isShowStatusBar()) {
			JComponent bar = statusBar.getControl();
			content.add(bar, BorderLayout.SOUTH);
		}
		control.setContentPane(content);
		control.setSize(configurer.getInitialSize());
		return control;
	}
}
