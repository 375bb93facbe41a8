/*
 * Dialogue that shows the tabs of one observation or calibration block, built by OBMainViewMask
 * from an OBMainEditor. setSaveCommand and setCloseCommand must be called before init, because
 * init puts the current values of both fields into its command group. init also computes the
 * title, replaces the dialogue's window listeners and tracks whether a block window is open in the
 * static obMainViewActive flag. setModified and setUnmodified mark the document, enable or disable
 * the save command through enableSave, which runs on the event dispatch thread, and add or remove
 * a " *" suffix on the stored base title.
 */
package org.renvivel.ohs.gui.obsblock;

import alma.obops.perfint.Performer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.interactor.OBMainViewInteractor;
import org.renvivel.ohs.gui.springrc.TabbedButtonApplicationDialog;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.dialog.CloseAction;

/**
 * View class showing the full set of Observation Block attributes.
 */
public class OBMainView extends TabbedButtonApplicationDialog
        implements OBMainViewInteractor {

    private static Logger LOG = Logger.getLogger(OBMainView.class);

    private static final String OB_MAIN_VIEW_TITLE = "obMainView.title";
    private static final String CB_MAIN_VIEW_TITLE = "cbMainView.title";

    private ObsBlockDocument ob;

    private OBMainEditor obEditor;

    private OBMainViewMask obMainViewMask;

    private AbstractCommand saveCommand;

    private AbstractCommand closeCommand;

    private String title;

    private CommandGroup commands;

    /**
     * Shared by all instances: it is set true at the end of init and on window open, and cleared
     * on close, on windowClosing and on windowClosed.
     */
    public static boolean obMainViewActive = false;

    /**
     * Releases the document, the editor and the mask.
     */
    public void cleanUp() {
        ob = null;
        obEditor = null;
        obMainViewMask = null;
    }

    /**
     * Initializes the view component.
     * This is done for all OBs and CBs
     *
     * @param editor
     * @param mask
     */
    public void init(OBMainEditor editor, OBMainViewMask mask, Boolean isVerified) {
        // Drops the previous document, editor and mask before the new ones are set.
        cleanUp();

        obEditor = editor;
        ob = obEditor.getOBMainModel().getDocument();
        setCloseAction(CloseAction.HIDE);

        obMainViewMask = mask;
        // Computed once per init; setModified appends " *" to this stored base, so repeated calls
        // never stack suffixes.
        title = getWindowTitle(ob.getObsBlockName());

        // Applies mask so that fields can be blocked
        JPanel[] panels = obMainViewMask.applyMask(editor);

        if (editor.getObsDescriptionEditor() != null) {
            editor.getObsDescriptionEditor().setObsBlockVerified(isVerified);
        }

        // Any command still null at this point goes into the group as a null entry.
        commands = CommandGroup.createCommandGroup(new Object[] {
                saveCommand, closeCommand});

        init(panels, commands);
        JDialog mainDialog = getDialog();
        mainDialog.setName("mainDialog");
        // Removes every listener installed so far, including the base class's, so that only the
        // adapter below handles window events for this dialogue.
        for (WindowListener nextListener : mainDialog.getWindowListeners()) {
            mainDialog.removeWindowListener(nextListener);
        }
        mainDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        mainDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                obMainViewActive=false;
            }

            @Override
            public void windowOpened(WindowEvent e) {
                obMainViewActive=true;
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                if (LOG.isDebugEnabled()) LOG.debug("-> windowDeactivated");
                // Flushes pending changes when the window loses focus
                if (ob != null) {
                    ob.onChangesFinished();
                }

                if (LOG.isDebugEnabled()) LOG.debug("<- windowDeactivated");
            }

            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                obMainViewActive=false;
                // Also clears the static latest-block state kept by ObsBlockDocument.
                ObsBlockDocument.resetObsBlockLatest();
            }

        });
        // Set here as well, so the flag is true right after init, even before windowOpened fires.
        obMainViewActive=true;
    }

    /**
     * Return window title based on the ObsBlock name
     * @param obName
     * @return the title for an OB or a CB, followed by the name
     */
    private String getWindowTitle(String obName) {
        String title;
        // Reads the ob field, so init must set ob before calling this; a calibration block named
        // "X" gets the cbMainView.title message followed by " - X".
        if (ob.isCalibBlock()) {
            title = getMessage(CB_MAIN_VIEW_TITLE) + " - " + obName;
        }
        else {
            title = getMessage(OB_MAIN_VIEW_TITLE) + " - " + obName;
        }
        return title;
    }

    /**
     * Display the dialog
     */
    public void showDialog() {
        super.showDialog(title);
    }

    /**
     * Close hides the dialog (no window event): the OB window is no longer open.
     */
    public void close() {
        super.close();
        // close hides the dialogue without a window event, so the flag is cleared here directly.
        obMainViewActive = false;
    }

    public Integer getObId() {
        return ob.getObId();
    }

    public void setObsBlockVerified(Boolean verified) {
        if (obEditor != null && obEditor.getObsDescriptionEditor() != null) {
            obEditor.getObsDescriptionEditor().setObsBlockVerified(verified);
        }
    }

    public ObsBlockDocument getObsBlockDocument() {
        return ob;
    }

    public void setObsBlockDocument(ObsBlockDocument ob) {
        this.ob = ob;
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
        //NOOP
    }

    public void setSaveCommand(AbstractCommand saveCommand) {
        this.saveCommand = saveCommand;
    }

    public void setCloseCommand(AbstractCommand closeCommand) {
        this.closeCommand = closeCommand;
    }
    
    public void setModified() {
        // Does nothing when no document is set; otherwise a title "T - X" becomes "T - X *".
        if (getObsBlockDocument()!=null) {
            getObsBlockDocument().markModified(true);
            enableSave(true);
            setTitle(title+" *");
        }
    }

    public void enableSave(final boolean b) {
        // On the event dispatch thread the command is updated directly; from any other thread the
        // change is queued with invokeLater, and a failure there is logged.
        if (EventQueue.isDispatchThread()) {
            saveCommand.setEnabled(b);
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    try {
                        saveCommand.setEnabled(b);
                    }catch (Exception e) {
                        LOG.error("",e);
                        Thread.interrupted();
                    }
                }});
        }
    }

    public void setUnmodified() {
        if (getObsBlockDocument()!=null) {
            // Restores the title without " *" and disables save, reversing setModified.
            getObsBlockDocument().markModified(false);
            enableSave(false);
            setTitle(title);
        }
    }

    public Component getJComponent() {
        // Returns the dialogue itself and names it "jComponent".
        Component mainComponent =getDialog();
        mainComponent.setName("jComponent");
        return mainComponent;
    }
}
