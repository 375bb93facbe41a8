package org.renvivel.ohs.phase2.apps.ot.gui;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerCB;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerCS;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerMaskQueue;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerOD;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerTG;
import org.renvivel.ohs.persistence.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.ProcessExtraConstraints;
import org.renvivel.ohs.persistence.dbase.phase2.QueueItemDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.ReadmeFileDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.TemplateSigDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.TimeIntervalDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveFCAction;
import org.renvivel.ohs.visibility.VisicalcOptions;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;

/**
 * Spring Rich Client lifecycle advisor for the Observing Tool: loads the OHS configuration before
 * the first window opens, then initialises the injected OT once the window exists.
 */
public class OTSpringRC extends DefaultApplicationLifecycleAdvisor {

    private OT ot;

    // Log4j logger
    private static Logger LOG = Logger.getLogger(OTSpringRC.class);

    /**
     * This method is invoked right before the first window is opened. It loads
     * the OHS configuration and exits if that fails.
     * 
     * @param configurer
     *            configurer to be used to create and configure window controls
     */
    @Override
    public void onPreWindowOpen(ApplicationWindowConfigurer configurer) {
        try {
            // The configuration must be loaded before super.onPreWindowOpen, because the later
            // hooks read OTAppConfig.getAppConfig() and would fail without it.
            setOHSConfigAndAppsFontSize();
        } catch (final Exception e) {
            ErrorMessages.announceError(null, "Cannot load configuration: exiting \n", e);
            // cannot load the configuration for GUI cannot do anything. Abandon
            // ship

            System.exit(0); // Abort all together
        }
        super.onPreWindowOpen(configurer);
    }

    /**
     * This method is invoked right after the creation of the first page. It is
     * very similar to the onPreWindowOpen hook. We can add some afterpage
     * creation hooks. If you created a set of commands per page, per action
     * handler, or per controller, we might manage those here.
     * 
     * @param window
     */
    @Override
    public void onCommandsCreated(ApplicationWindow window) {
        // nothing for now, for we do not support dock-able views.
    }

    /**
     * Centres and titles the main frame, then initialises the OT with the
     * application configuration. Exits on failure.
     * 
     * @param window
     */
    @Override
    public void onWindowCreated(ApplicationWindow window) {

        if (LOG.isInfoEnabled()) {
            LOG.info("onWindowCreated( windowNumber=" + window.getNumber() + " )");
        }
        final JFrame parentJFrame = window.getControl();

        // Passing null to setLocationRelativeTo centres the frame on the screen.
        parentJFrame.setLocationRelativeTo(null);
        parentJFrame.setTitle(OTAppConfig.getAppConfig().getAppName());

        try {
            // The ot field is injected through setOt; if it is unset this throws
            // NullPointerException, which is caught here and ends the process with status 1.
            ot.init(OTAppConfig.getAppConfig());
        } catch (final Exception e) {
            ErrorMessages.announceError(null, "Fatal error: exiting\n", e);
            System.exit(1);
        }
    }

    /**
     * This method is invoked right after the main window is opened.
     */
    @Override
    public void onWindowOpened(ApplicationWindow window) {
        if (LOG.isInfoEnabled()) {
            LOG.info("onWindowOpened( windowNumber=" + window.getNumber() + " )");
        }

        // Runs only once the window is visible, after ot.init has succeeded in onWindowCreated.
        ot.startTimeFailureThread();
    }

    /**
     * This method is called before a window is closed. It asks the user to
     * confirm quitting.
     * 
     * @return true if the window may be closed
     */
    @Override
    public boolean onPreWindowClose(ApplicationWindow window) {
        if (LOG.isInfoEnabled()) {
            LOG.info("onPreWindowClose( windowNumber=" + window.getNumber() + " )");
        }

        // Any answer other than Yes, including closing the dialog, keeps the window open.
        int result = JOptionPane.showConfirmDialog(null, "Would you like to quit now ?", "Quit Now?",
                JOptionPane.YES_NO_OPTION);

        if (result != JOptionPane.YES_OPTION) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPostStartup() {
        if (LOG.isInfoEnabled()) {
            LOG.info("onPostStartup()");
        }
    }

    /**
     * Initialises the configuration of OHS
     * 
     * @throws NotASCIIException
     */
    private void setOHSConfigAndAppsFontSize() throws IOException, NotASCIIException {

        String dbOwner = "";
        final OHSApplication ohsApp = OHSApplication.getApplication();

        // A fresh OTAppConfig replaces any earlier one; every later step in this method reads it
        // through getAppConfig().
        OTAppConfig.setAppConfig(new OTAppConfig());

        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();

        // Configuration.init comes after the standard keys are set, so the OT configuration sees
        // them.
        Configuration.init(new OTConfiguration());

        LOG.info("Third site:" + OTAppConfig.getAppConfig().toString());

        // update all the Database names to use
        final String phase1Db = OTAppConfig.getAppConfig().getPhase1DB();
        final String phase2Db = OTAppConfig.getAppConfig().getPhase2DB();
        final String userPortalDb = OTAppConfig.getAppConfig().getUPDB();

        // Each persistence class keeps its own static database name, so all of them must be set
        // before any query runs; a class left out here keeps its old value.
        OTDbaseMgr.setObrepDbName(phase2Db);
        FindingChartsDBIO.setObrepDbName(phase2Db);
        QueueManager.setObrepDbName(phase2Db);
        DbaseHandlerCB.setObrepDbName(phase2Db);
        DbaseHandlerCS.setObrepDbName(phase2Db);
        DbaseHandlerOD.setObrepDbName(phase2Db);
        DbaseHandlerQueue.setObrepDbName(phase2Db);
        DbaseHandlerMaskQueue.setObrepDbName(phase2Db);
        QueueItemDBIO.setObrepDbName(phase2Db);
        ReadmeFileDBIO.setObrepDbName(phase2Db);
        TemplateSigDBIO.setObrepDbName(phase2Db);
        TimeIntervalDBIO.setObrepDbName(phase2Db);
        USDFileDBIO.setObrepDbName(phase2Db);
        OpcDbaseMgr.setObrepDbName(phase2Db);

        // OpcDbaseMgr and FindingChartsDBIO both take the same URL, user and password from the
        // application configuration.
        OpcDbaseMgr.setUrl(OTAppConfig.getAppConfig().getUrl());
        OpcDbaseMgr.setUser(OTAppConfig.getAppConfig().getDbUserName());
        OpcDbaseMgr.setPwd(OTAppConfig.getAppConfig().getDbPassword());

        DbaseHandlerTG.setObrepDbName(phase2Db);
        InstrumentPackageDBIO.setObrepDbName(phase2Db);
        ProcessExtraConstraints.setObrepDbName(phase2Db);
        InstrumentPackageDBIO.setOpcDbName(phase1Db);
        OTDbaseMgr.setOpcDbName(phase1Db);

        // preset the finding chart file chooser to the configured FC location
        final java.io.File fcFile = new java.io.File(OTAppConfig.getAppConfig().getFcDir());
        final SwingFileChooser fileChooser = SaveFCAction.getFileChooser();

        // The chooser opens in the parent folder of the configured finding chart path, with that
        // path preselected.
        fileChooser.setCurrentDirectory(fcFile.getParentFile());
        fileChooser.setSelectedFile(fcFile);

        FindingChartsDBIO.setUrl(OTAppConfig.getAppConfig().getUrl());
        FindingChartsDBIO.setUsername(OTAppConfig.getAppConfig().getDbUserName());
        FindingChartsDBIO.setPasswd(OTAppConfig.getAppConfig().getDbPassword());
        FindingChartsDBIO.setMaxSize(OTAppConfig.getAppConfig().getMaxFindingChartSize());

        // sets the zenith constraint
        VisicalcOptions.setZenithConstraint(OTAppConfig.getAppConfig().getZenithConstr().intValue());

        // dbOwner is always the empty string here, so the table definitions get no owner prefix.
        Phase1SelectStmt.definePhase1TableDb(phase1Db, dbOwner);
        Phase2SelectStmt.definePhase2TableDb(phase2Db, dbOwner);
        Phase1SelectStmt.defineUserPortalDb(userPortalDb, dbOwner);
        // The app name is built from the version here, for example "Observing Tool 3.1";
        // onWindowCreated later uses it as the frame title.
        OTAppConfig.getAppConfig().setAppName("Observing Tool " + OTAppConfig.getAppConfig().getVersion());
        ohsApp.init("Observing Tool", OTAppConfig.getAppConfig().getAppName(), OTAppConfig.getAppConfig().getVersion());

    }

    /**
     * @return Returns the ot.
     */
    public OT getOt() {
        return ot;
    }

    /**
     * @param ot
     *            The ot to set.
     */
    public void setOt(OT ot) {
        this.ot = ot;
    }

}
