/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.splash.ProgressSplashScreen;

/**
 * Starts a rich client program: shows the bean "splashScreen" of the startup context (if any)
 * while the root contexts load, then starts their bean "application".
 */
public class ApplicationLauncher {

	public static final String SPLASH_SCREEN_BEAN_ID = "splashScreen";

	public static final String APPLICATION_BEAN_ID = "application";

	public ApplicationLauncher(String startupContextPath, String[] rootContextPaths) {
		ProgressSplashScreen splash = null;
		if (startupContextPath != null) {
			ApplicationContext startup = new ClassPathXmlApplicationContext(startupContextPath);
			if (startup.containsBean(SPLASH_SCREEN_BEAN_ID)) {
				splash = (ProgressSplashScreen) startup.getBean(SPLASH_SCREEN_BEAN_ID);
				final ProgressSplashScreen shown = splash;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						shown.splash();
					}
				});
			}
		}
		ApplicationContext root = new ClassPathXmlApplicationContext(rootContextPaths);
		if (splash != null) {
			final ProgressSplashScreen shown = splash;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					shown.dispose();
				}
			});
		}
		Application application = (Application) root.getBean(APPLICATION_BEAN_ID, Application.class);
		application.start();
	}
}
