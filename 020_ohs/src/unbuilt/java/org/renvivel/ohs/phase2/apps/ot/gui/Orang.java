/*
 * Starts the main window of the application: injected data-access services are held in fields and
 * copied onto the shared OB controller from QueueManager, then the engine, model and GUI are
 * initialised in order and the window is shown. The services, engine and GUI must all be set
 * through the setters before showOrangGUIStandard runs. The window reference is static, so every
 * instance works on the same window, and getOrangGUI gives other code access to it without an
 * instance.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Frame;
import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.gui.actions.ChangeFontSizeActionListener;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.MainViewAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenNightReportAction;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModelDefault;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangWidgetsData;

public class Orang {

	/**
	 * Registered as an OB listener and initialised during showOrangGUIStandard, so it must be set
	 * first.
	 */
	private OrangEngine orangEngine = null;

	private OrangModel model = null;

	private static Logger LOG = Logger.getLogger(Orang.class);

	private OrangWidgetsData data = null;

	/**
	 * Static although its setter is an instance method: the last call to setOrangGUI on any
	 * instance decides the window that all instances use.
	 */
	private static OrangGUI orangGUI = null;

	private Phase2Service phase2Service;

	private ObsBlockService obsBlockService;

	private VerificationService verificationService;

	private ImportService exportService;

	private ObservingRunService observingRunService;

	private OBDService obdescService;

	private AccountService accountService;

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}

	/**
	 * The data object is created before the model because the default model is built over it; both
	 * are kept if already present. Log configuration is loaded with watching, so edits to that
	 * file are re-read while running; any failure only logs a warning and leaves the current
	 * logging setup in place.
	 */
	private void init() throws OrangScriptException {
		QueueManager.addOBListener(orangEngine);

		if (data == null) {
			data = new OrangWidgetsData();
		}

		if (model == null) {
			model = new OrangModelDefault(this.data);
		}
		try {
			File value = OTAppConfig.getAppConfig().getLogConfFile();
		    PropertyConfigurator.configureAndWatch(value.getAbsolutePath());
		    LOG.info("loaded   see and watch");
		}
		catch(Exception e) {
			LOG.warn("cannot load configuration file LOG4J.CONF.FILE. Keep default");
		}
	}

	/**
	 * A minimised window is restored first, then raised and given focus; orangGUI must already be
	 * set.
	 */
	public void toFront() {
		if (orangGUI.getState() == Frame.ICONIFIED) {
			orangGUI.setState(Frame.NORMAL);
		}
		orangGUI.toFront();
		orangGUI.requestFocus();
	}

	/**
	 * Every service is copied onto the shared controller before anything else, because the
	 * instrument configuration step reads the Phase 2 service back from that controller.
	 */
	public void showOrangGUIStandard(OpenNightReportAction openNightReportAction,MainViewAction mainViewAction) throws OrangScriptException,
			ServiceException {
		QueueManager.getObController().setVerificationService(
				this.verificationService);
		QueueManager.getObController().setExportService(this.exportService);
		QueueManager.getObController().setPhase2Service(this.phase2Service);
		QueueManager.getObController().setObsBlockService(this.obsBlockService);
		QueueManager.getObController().setObdescService(this.obdescService);
		QueueManager.getObController().setObservingRunService(
				this.observingRunService);
		QueueManager.getObController().setAccountService(this.accountService);

		try {
			QueueManager.getObController().getPhase2Service()
					.initInstrumentConfig();
		} catch (ServiceException e1) {

			// Without instrument configuration nothing can continue, so an error dialog is shown
			// and the process exits with status 1.
			ErrorMessages.announceError(null,
					"Instrument service not initialized", e1);
			System.exit(1);
		}

		// init must run before orangGUI.init, which is passed the model that init creates when
		// none exists.
		this.init();
		orangEngine.init();
		orangGUI.init(model, orangEngine);
		orangGUI.showStandard(openNightReportAction,mainViewAction);
		
		// Registered after the window is shown so that font-size changes also apply to this frame.
		ChangeFontSizeActionListener.registerFrame(orangGUI);
	}

	public OBDService getObdescService() {
		return obdescService;
	}

	public void setObdescService(OBDService obdescService) {
		this.obdescService = obdescService;
	}

	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	public ObservingRunService getObservingRunService() {
		return observingRunService;
	}

	public void setObservingRunService(
			ObservingRunService observingRunService) {
		this.observingRunService = observingRunService;
	}

	public static OrangGUI getOrangGUI() {
		return orangGUI;
	}

	public void setOrangGUI(OrangGUI orangGUI) {
		Orang.orangGUI = orangGUI;
	}

	public VerificationService getVerificationService() {
		return verificationService;
	}

	public void setVerificationService(
			VerificationService verificationService) {
		this.verificationService = verificationService;
	}

	public OrangEngine getOrangEngine() {
		return orangEngine;
	}

	public void setOrangEngine(OrangEngine orangEngine) {
		this.orangEngine = orangEngine;
	}

	public ImportService getExportService() {
		return exportService;
	}

	public void setExportService(ImportService exportService) {
		this.exportService = exportService;
	}

}
