/*
 * Starts the rich client application entirely from the constructor. An optional startup Spring
 * context supplies a splash screen, shown first so its progress monitor can track the root
 * context's bean creation. The root context gets a decrypting placeholder configurer whose
 * property files come from the config directory or the classpath, plus a post-processor that
 * reports one step per local bean. The "application" bean is then fetched and started. The splash
 * screen field is shared across these steps: it is set when the splash is displayed and cleared on
 * the Swing event thread when it is destroyed.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import java.io.File;

import javax.swing.SwingUtilities;

import org.acegisecurity.Authentication;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationException;
import org.springframework.richclient.progress.ProgressMonitor;
import org.springframework.richclient.security.ApplicationSecurityManager;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class P2PPApplicationLauncher {

    /**
     * Looked up in the startup context, or in the root context when no startup context was loaded.
     */
    public static final String SPLASH_SCREEN_BEAN_ID = "splashScreen";

    /**
     * Fetched from the root context and required to be an Application.
     */
    public static final String APPLICATION_BEAN_ID = "application";

    /**
     * Property files are looked up in this subdirectory first, then on the classpath.
     */
    private static final String CONFIG_DIR = "config/";

    private final Log logger = LogFactory.getLog(getClass());

    /**
     * Null when no path was given or loading failed; launchMyRichClient then shows the splash from
     * the root context instead.
     */
    private ApplicationContext startupContext;

    /**
     * Set only when a splash bean is found; it must already be set before the root context loads,
     * or no progress is reported.
     */
    private P2PPSplashScreen splashScreen;

    private ApplicationContext rootApplicationContext;

    /**
     * Creates a new launcher and starts the application.
     * @param startupContextPath - path to the application context xml file to use for
     *   the startup splash screen bean. May be null to use no splash screen.
     * @param rootContextPaths - IMPORTANT: the first path specifies the path to the "primary"
     *   application context xml file that defines the {@link Application} bean. Additional
     *   applications paths may also be specified to have them included in the same Spring
     *   IOC container.
     * @param propertyFiles - names of the property files used for placeholder replacement.
     */
    public P2PPApplicationLauncher(final String startupContextPath, final String[] rootContextPaths, final String [] propertyFiles) {
        // Throws IllegalArgumentException for a null or empty array before any context or splash
        // is created.
        Assert.notEmpty(rootContextPaths,
                "One or more root rich client application context paths must be provided");

        startupContext = loadStartupContext(startupContextPath);

        if (startupContext != null) {
            // Shown before the root context loads, so the captured progress monitor can follow its
            // bean creation.
            displaySplashScreen(startupContext);
        }
        // The loader either returns a refreshed context or throws ApplicationException, so the
        // null check in the setter is only a guard.
        setRootApplicationContext(loadRootApplicationContext(rootContextPaths, propertyFiles));

        launchMyRichClient();
    }

    /**
     * Builds and refreshes the root context from all given paths. Every property file must exist
     * either on disk under CONFIG_DIR or on the classpath. Any failure closes the splash and is
     * rethrown as ApplicationException.
     */
    private ApplicationContext loadRootApplicationContext(final String[] contextPaths, String [] propertyFiles) {
        try {

            // Load app-context files
            ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext(contextPaths, false);
            // Captured once; when null, the progress post-processor passes every bean through
            // untouched.
            final ProgressMonitor tracker = splashScreen != null ? splashScreen.getProgressMonitor() : null;

            //Add decrypting post-processor
            DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
            Resource [] resources = new Resource[propertyFiles.length];
            for (int i=0;i<propertyFiles.length;i++) {
                String nextProperty = propertyFiles[i];
                // For example, "db.properties" becomes config/db.properties under the working
                // directory, and only if that is absent is "db.properties" tried at the classpath
                // root.
                File propertyFile = new File(CONFIG_DIR, nextProperty);
                Resource res = null;
                if (propertyFile.exists()) {
                    if (logger.isInfoEnabled()) {
                        logger.info("loading properties from "+propertyFile);
                    }
                    res = new FileSystemResource(propertyFile);
                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info("Property file \""+propertyFile.getAbsolutePath()+"\" not found in the filesystem, trying classpath resource \""+propertyFile+"\" instead");
                    }
                    res = new ClassPathResource(nextProperty);
                }
                // A missing file aborts the whole launch; this RuntimeException is caught below
                // and wrapped.
                if (!res.exists()) {
                    throw new RuntimeException("Property file \""+nextProperty+"\" not found");
                }
                resources[i] = res;
            }
            // Placeholders in the bean definitions are replaced from these resources during
            // refresh.
            configurer.setLocations(resources);
            applicationContext.addBeanFactoryPostProcessor(configurer);

            //Add progress post-processor
            applicationContext.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
                public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
                    beanFactory
                            .addBeanPostProcessor(new BeanPostProcessor() {
                                // -1 marks that the total step count has not been computed yet.
                                private int max = -1;

                                public Object postProcessBeforeInitialization(Object bean, String beanName)
                                        throws BeansException {
                                    // no splash screen, so no progress to report
                                    if (tracker == null) {
                                        return bean;
                                    }
                                    // Computed lazily on the first bean, when all definitions are
                                    // registered. Only singleton definitions are counted because
                                    // prototypes are not created during refresh: 5 singletons and
                                    // 2 prototypes give a task of 5 steps.
                                    if (max == -1) {
                                        max = 0;
                                        ConfigurableListableBeanFactory configurableListBeanFactory = applicationContext
                                                .getBeanFactory();
                                        String[] beanNames = applicationContext
                                                .getBeanDefinitionNames();
                                        for (int i = 0; i < beanNames.length; i++) {
                                            logger.debug("Bean: " + beanNames[i]);
                                            if (configurableListBeanFactory.getBeanDefinition(beanNames[i]).isSingleton()) {
                                                max++;
                                            }
                                        }
                                        tracker.taskStarted("Loading Application ...",
                                                max);
                                    }
                                    // Only beans defined in this context advance the monitor by 1,
                                    // so a name with no local definition adds no step.
                                    if (applicationContext
                                            .containsLocalBean(beanName)) {
                                        tracker.subTaskStarted("Loading "
                                                + beanName + " ...");
                                        tracker.worked(1);
                                    }

                                    return bean;
                                }

                                public Object postProcessAfterInitialization(
                                        Object bean, String beanName)
                                        throws BeansException {
                                    return bean;
                                }
                            });
                }
            });
            // Runs the placeholder configurer and then the progress post-processor, and
            // instantiates the singletons.
            applicationContext.refresh();
            return applicationContext;
        } catch (Exception e) {
            logger.warn("Exception occured initializing application startup context.", e);
            destroySplashScreen();
            throw new ApplicationException("Unable to start rich client application", e);
        }
    }

    private void setRootApplicationContext(ApplicationContext context) {
        Assert.notNull(context, "The root rich client application context is required");
        rootApplicationContext = context;
    }

    /**
     * Returns null instead of throwing, so a blank path or a broken startup context only costs the
     * early splash.
     */
    private ApplicationContext loadStartupContext(String startupContextPath) {
        logger.info("Loading startup context...");
        try {
            if (!StringUtils.hasText(startupContextPath)) {
                return null;
            }
            // This constructor refreshes immediately, so the splash bean can be fetched at once.
            return new ClassPathXmlApplicationContext(startupContextPath);
        } catch (Exception e) {
            logger.warn("Exception occured initializing startup context.", e);
            return null;
        }
    }

    private void launchMyRichClient() {
        // Without a startup context the splash comes from the root context, after all beans are
        // loaded, so it reports no progress.
        if (startupContext == null) {
            displaySplashScreen(rootApplicationContext);
        }
        try {
            // The dispose is queued on the event thread before start is called.
            destroySplashScreen();
            Application application = (Application) rootApplicationContext.getBean(APPLICATION_BEAN_ID, Application.class);
            application.start();
        } catch (IllegalStateException e) {
            ApplicationSecurityManager sm = (ApplicationSecurityManager)
                                       Application.services().getService(ApplicationSecurityManager.class);
            Authentication auth = sm.getAuthentication();
            if (auth == null) {
                logger.info("login was cancelled");
                return;
            }
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            logger.error("A single org.springframework.richclient.Application bean definition "
                + "must be defined in the main application context", e);
            throw e;
        } catch (RuntimeException e) {
            logger.error("Exception occured initializing Application bean", e);
            throw new ApplicationException("Unable to start rich client application", e);
        } finally {
            logger.debug("Launcher thread exiting...");
        }
    }



    /**
     * Failures are only logged, so a bad splash bean never stops the launch; splash() runs later
     * on the event thread.
     */
    private void displaySplashScreen(BeanFactory beanFactory) {
        try {
            if (beanFactory.containsBean(SPLASH_SCREEN_BEAN_ID)) {
                splashScreen = (P2PPSplashScreen)beanFactory.getBean(SPLASH_SCREEN_BEAN_ID, P2PPSplashScreen.class);

                logger.info("Displaying application splash screen...");
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        splashScreen.splash();
                    }});
            }
            else {
                logger.info("No splash screen bean found to display--continuing...");
            }
        } catch (Exception e) {
            logger.warn("Unable to load and display startup splash screen.", e);
        }
    }

    /**
     * Does nothing when no splash was shown; the dispose and the clearing of the field both happen
     * on the event thread.
     */
    private void destroySplashScreen() {
        if (splashScreen != null) {
            logger.debug("Closing splash screen...");
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    splashScreen.dispose();
                    splashScreen = null;
                }
            });
        }
    }
}
