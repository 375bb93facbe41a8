/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.richclient.application.config.ApplicationLifecycleAdvisor;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;

/**
 * The running rich client: one per program, the bean "application" of its context. start() runs
 * the lifecycle advisor's steps and opens the main window.
 */
public class Application implements ApplicationContextAware {

	private static Application instance;

	private final ApplicationLifecycleAdvisor lifecycleAdvisor;

	private ApplicationDescriptor descriptor;

	private ApplicationContext applicationContext;

	private final WindowManager windowManager = new WindowManager();

	private boolean closing;

	public Application(ApplicationLifecycleAdvisor advisor) {
		this.lifecycleAdvisor = advisor;
		instance = this;
		advisor.setApplication(this);
	}

	public Application(ApplicationDescriptor descriptor, ApplicationLifecycleAdvisor advisor) {
		this(advisor);
		this.descriptor = descriptor;
	}

	public static Application instance() {
		if (instance == null) {
			throw new IllegalStateException("The application is not yet loaded");
		}
		return instance;
	}

	public static boolean isLoaded() {
		return instance != null;
	}

	public static ApplicationServices services() {
		return ApplicationServicesLocator.services();
	}

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.applicationContext = context;
		ApplicationServicesLocator.services().setApplicationContext(context);
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public ApplicationDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(ApplicationDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ApplicationLifecycleAdvisor getLifecycleAdvisor() {
		return lifecycleAdvisor;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	/** The program's icon: that of its active window, if any. */
	public java.awt.Image getImage() {
		ApplicationWindow window = getActiveWindow();
		return window != null && window.getControl() != null ? window.getControl().getIconImage() : null;
	}

	public ApplicationWindow getActiveWindow() {
		return windowManager.getActiveWindow();
	}

	/**
	 * Runs the advisor's pre-startup step, opens the main window on the event thread, then runs the
	 * post-startup step.
	 */
	public void start() {
		lifecycleAdvisor.onPreStartup();
		if (closing) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(lifecycleAdvisor.getRegisterableExceptionHandler());
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					openWindow();
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new ApplicationException("Unable to open the application window", cause);
		}
		if (!closing) {
			lifecycleAdvisor.onPostStartup();
		}
	}

	/** Opens a new main window as the advisor sets it up. */
	public ApplicationWindow openWindow() {
		final ApplicationWindow window = new ApplicationWindow(windowManager.size() + 1);
		windowManager.add(window);
		ApplicationWindowConfigurer configurer = window.getConfigurer();
		if (descriptor != null && descriptor.getDisplayName() != null) {
			configurer.setTitle(descriptor.getDisplayName());
		}
		lifecycleAdvisor.onPreWindowOpen(configurer);
		window.createCommands(applicationContext, lifecycleAdvisor);
		lifecycleAdvisor.onCommandsCreated(window);
		if (closing) {
			return window;
		}
		JFrame frame = window.createControl(applicationContext, lifecycleAdvisor);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (lifecycleAdvisor.onPreWindowClose(window)) {
					window.getControl().dispose();
					windowManager.remove(window);
					if (windowManager.size() == 0) {
						close();
					}
				}
			}
		});
		lifecycleAdvisor.onWindowCreated(window);
		frame.setVisible(true);
		lifecycleAdvisor.onWindowOpened(window);
		return window;
	}

	/** Closes every window and ends the program. */
	public void close() {
		closing = true;
		windowManager.closeAll();
		lifecycleAdvisor.onShutdown();
		instance = null;
		if (!Boolean.getBoolean("richclient.noExit")) {
			System.exit(0);
		}
	}
}
