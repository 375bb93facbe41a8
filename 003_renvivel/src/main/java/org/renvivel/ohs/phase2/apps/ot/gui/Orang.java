/*
 * Opens the ORANG ranking tools for a parent frame and shares one engine, one widget data set and
 * one model between the wizard and the ranking window. init creates each of these the first time
 * it is needed. The wizard is built and shown on a new thread. The ranking window is created once
 * and then reused for both the standard and the small display.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Frame;

import javax.swing.JFrame;

import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangWizard;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class Orang {

    private OrangEngine orang = null;
    private OrangModel model = null;
    private OrangWidgetsData data = null;
    private OrangGUI orangGUI = null;
    private OrangWizard wizard = null;
    private JFrame parentFrame = null;

    public Orang(JFrame parent) {
        parentFrame = parent;
    }

    /**
     * Safe to call repeatedly: each part is built only while still null. The model wraps data, so
     * data must exist before the model is created.
     */
    private void init() {

        //  Lazily create the engine, widget data and model

        if (orang == null) {
            orang = new OrangEngine();
            // Registration happens only when the engine is created, so repeated init calls do not
            // add the same listener twice.
            QueueManager.addOBListener(orang);
        }

        if (data == null) {
            data = new OrangWidgetsData();
        }

        if (model == null) {
            model = new OrangModelDefault(data);
        }
    }

    public void showWizard() {

        init();
        // The wizard is built off the calling thread, and the field wizard is assigned from that
        // new thread.
        StartWizardSubThread wizard = new StartWizardSubThread();
        Thread newThread = new Thread(wizard);
        newThread.start();

    }

    public void showOrangGUIStandard() {

        init();
        if (orangGUI == null) {
            orangGUI = new OrangGUI(model, orang);
        }
        orangGUI.showStandard();
    }

    public void showOrangGUISmall() {

        init();
        if (orangGUI == null) {
            orangGUI = new OrangGUI(model, orang);
        }
        orangGUI.showSmall();
    }

    /**
     * Brings the ranking window to the front, restoring it first if iconified (toFront alone does
     * not).
     */
    public void toFront() {
        // orangGUI is created only by the show methods, so one of them must have run before this
        // is called.
        if (orangGUI.getState() == Frame.ICONIFIED) {
            orangGUI.setState(Frame.NORMAL);
        }
        orangGUI.toFront();
        orangGUI.requestFocus();
    }

    private class StartWizardSubThread implements Runnable {

        // ********************************************************************
        // Inner Class: StartWizardSubThread
        // ********************************************************************

        public StartWizardSubThread() {
        }

        public void run() {
            wizard = new OrangWizard(orang);
            wizard.showWizard(parentFrame, "ORANG Wizard", false);
        }
    }

}
