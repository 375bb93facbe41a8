/*
 * Shows a modal Swing dialog for reporting an abort, either of a single OB or of the whole
 * concatenation it belongs to, and turns the user's input into an ObReportData. The caller calls
 * setSetting, which creates the dialog and stores the OB, and sets the concatenation and OB id. It
 * then calls askForData, which fetches the run code and instrument constraints, builds the
 * property, ambient, constraint, abort-choice and comment panels, and blocks in setVisible until
 * OK or Cancel disposes the dialog. okAction fills a report from the widgets and cancel clears it.
 * getReportData then returns the report, or null when nothing was accepted. The grade is forced to
 * "X" and locked before the dialog opens.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class CreateNightAbortConcInteractorGui implements CreateNightReportInteractor
{

    private static Logger                        LOG     = Logger
                                                                 .getLogger(CreateNightAbortConcInteractorGui.class);
    /**
     * Holds the result of the last dialog. It is non-null only after an accepted OK; Cancel, a
     * refused OK and a service failure each leave it null.
     */
    private ObReportData                         obReportData;

    /**
     * Created by setSetting and nulled by resetDialog, so setSetting must run again before each
     * askForData.
     */
    private JDialog                              dialog;

    /**
     * Only stored and returned; nothing in this class uses it.
     */
    private Performer                            performer;

    private ObsBlock                             ob;

    private JTextArea                            internalComment;

    private JTextArea                            publicComment;

    private Concatenation                        concatenation;

    /**
     * Created in askForData and read by okAction only when a concatenation is set.
     */
    private JRadioButton                         abortOb;

    private JRadioButton                         abortConc;

    /**
     * One-element array built by setObId and passed to the property panel in askForData.
     */
    private Integer[]                            obIdList;

    /* The instrument constraints for the instrument and Ip Version of the OB */
    private InstrumentConstraintConfig[]         instrConstraintConfig;

    /**
     * Null until askForData gets past the service calls; okAction checks for this.
     */
    private ConstraintPanel                      constraintPanel;

    /**
     * Used by okAction without a null check, so okAction depends on askForData having built it.
     */
    private ObPropertyPanel                      obPropertyPanel;

    /* == Inner classes definition */
    /*
     * Listener class for Cancel button
     */
    private final class CancelActionListener implements ActionListener
    {
        CreateNightAbortConcInteractorGui gui;
        
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // Cancel discards any report and closes the dialog.
            gui.cancel();
        }
        
        public CancelActionListener(CreateNightAbortConcInteractorGui gui)
        {
            this.gui = gui;
        }
    }

    /*
     * Listener class for OK button
     */
    private final class OKActionListener implements ActionListener
    {
        CreateNightAbortConcInteractorGui gui;
        
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // OK may leave the dialog open if the grade check fails.
            gui.okAction();
        }
        
        public OKActionListener(CreateNightAbortConcInteractorGui gui)
        {
            this.gui = gui;
        }
    }

    /**
     * @param concatenation The concatenation to set.
     */
    public void setConcatenation(Concatenation concatenation)
    {
        this.concatenation = concatenation;
    }

    static final Insets                          fInsets = new Insets(20, 2, 2, 2);

    /* Components name */
    private static final String                  REPORT_DIALOG         = "reportAbortDialog";

    /**
     * The fixed component names let the text areas, buttons and dialog be found by name.
     */
    private static final String                  TXT_INTERNAL_COMMENT  = "txtAreaInternalComment";

    private static final String                  TXT_PUBLIC_COMMENT    = "txtAreaPublicComment";

    private static final String                  BTN_OK                = "btnOK";

    private static final String                  BTN_CANCEL            = "btnCancel";

    /**
     * Reads every widget, so it must run while the dialog built by askForData is open; after
     * resetDialog the comment areas and ob are null.
     */
    public void okAction()
    {
        // A fresh report object is built on every OK; an OK that is refused for a missing grade
        // clears it again, so closing the dialog then reads as a cancel.
        obReportData = new ObReportData();

        // A null panel leaves the constraint values at whatever ObReportData starts with.
        if(constraintPanel != null)
            constraintPanel.setSelectedValues(obReportData);

        obReportData.setPublicComment(this.publicComment.getText());
        obReportData.setInternalComment(this.internalComment.getText());
        obReportData.setOb(this.ob);
        // abortConcatenation is true only when a concatenation exists and "Abort Concatenation" is
        // chosen, because the two radio buttons form one group. With the default selection,
        // abortOb, it stays false.
        if(this.concatenation != null)
        {
            if(abortOb.isSelected())
            {
                obReportData.setAbortConcatenation(false);
            }
            else
            {
                obReportData.setAbortConcatenation(true);
            }
        }
        else
        {
            // Without a concatenation only the OB can be aborted.
            obReportData.setAbortConcatenation(false);
        }

        // When aborting, a grade different from the existing one can be assigned;
        // without a selected grade the OB keeps its current grade
        String grade = obPropertyPanel.getSelectedGrade();
        if(grade != null)
        {
            // Here the grade selection have not a valid symbolic value
            if("?".equals(grade))
            {
                obReportData = null;
                // The dialog is not reset, so the modal dialog stays open for another try.
                this.warnUser("Please assign a grade to the OB!");
                // let the user in the dialog
            }
            else
            {
                obReportData.setGrade(grade);
                LOG.debug("OK action Report data: " + obReportData.toString());
                // Disposing the dialog ends the modal setVisible call in askForData, which returns
                // control to the caller.
                resetDialog();
            }
        }
        else
        {
            // assignGradeEntries has already set this OB's grade to "X", so this branch reports
            // "X" too.
            obReportData.setGrade(ob.getObsGrade());
            resetDialog();
        }
    }

    /**
     * Keeps obReportData, so getReportData still returns the result after the dialog is gone.
     */
    private void resetDialog()
    {
        // Dispose must come before the field is nulled; otherwise a modal dialog would stay open
        // with no reference to it.
        this.dialog.dispose();
        this.dialog = null;
        this.internalComment = null;
        this.publicComment = null;
        this.ob = null;
    }

    private void cancel()
    {
        obReportData = null;
        resetDialog();
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#getReportData()
     */
    public ObReportData getReportData()
    {
        // Null before any OK, after Cancel, after a refused OK or after a service failure.
        return obReportData;
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#getTextDataArray()
     */
    public String[][] getTextDataArray()
    {
        // This interactor supplies no text data, so callers always get null here.
        return null;
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#setSetting(org.renvivel.ohs.domain.phase2.ObsBlock,
     *      org.renvivel.ohs.phase2.apps.ot.interactor.AmbientData)
     */
    public void setSetting(ObsBlock ob, AmbientData ambientData)
    {
        // A new dialog is made on each call, which replaces the one disposed by resetDialog.
        dialog = new JDialog();
        dialog.setName(REPORT_DIALOG);
        // Without an OB a placeholder is used: id 0, scheduling report 0 and status EXECUTED. main
        // relies on this.
        if(ob == null)
        {
            ob = new ObsBlock();
            ob.setObId(0);
            ob.setSchedRepId(0);
            ob.setStatus(OBStatus.Status.EXECUTED);
        }

        this.ob = ob;

        if(ambientData == null)
        {
            ambientData = new AmbientData();
        }

    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#askForData()
     */
    public void askForData()
    {
        LOG.warn("askForData ************************************");
        
        try
        {
            // Both service calls can throw ServiceException; the catch then skips building and
            // showing the dialog.
            String runCode = getRunCode(ob.getSchedRepId());

            obPropertyPanel = new ObPropertyPanel(obIdList, this.ob, runCode);

            // Must run before the dialog is shown, so the grade list is already restricted and
            // disabled when the user sees it.
            assignGradeEntries(ob, obPropertyPanel);

            // The title reads the concatenation name, so setConcatenation must be called before
            // this.
            String obReportTitle = "Abort Concatenation " + concatenation.getName();

            /* get the instrument and ipVersion parameter to display proper infos */
            instrConstraintConfig = QueueManager
                    .getObController()
                    .getPhase2Service()
                    .instrumentConstraints(
                                           ob.getObsDescription().getInstrument(),
                                           ob.getObsDescription().getIpversion());

            /*
             * Create all the panels for the dialog
             */
            AmbientPanel ambientPanel = new AmbientPanel(ob, instrConstraintConfig, true);
            // Built from the same constraint configuration as the ambient panel, so both show the
            // same set of constraints.
            constraintPanel = new ConstraintPanel(ob, instrConstraintConfig);
            JPanel upperPanel = CreateNightReportInteractorGui.buildMainPanel(
                                                                              obPropertyPanel,
                                                                              ambientPanel,
                                                                              constraintPanel);

            /*
             * Text area panel with pub and int comments
             */
            // First the choice for actually aborting OB or concatenation
            JPanel abortPanel = new JPanel();
            abortPanel.setLayout(new BoxLayout(abortPanel, BoxLayout.X_AXIS));
            abortOb = new JRadioButton("Abort OB           ");
            abortOb.setToolTipText("Abort the current OB and keep in Execution Sequence.");
            abortOb.setName("abortOb");

            abortConc = new JRadioButton("Abort Concatenation");
            abortConc
                    .setToolTipText("Abort the current Concatenation and remove all its OBs from Execution Sequence.");
            abortConc.setName("abortConc");

            // The group makes the two choices exclusive; okAction tests only abortOb and infers
            // the other.
            ButtonGroup group = new ButtonGroup();
            group.add(abortConc);
            group.add(abortOb);

            abortPanel.setBorder(BorderFactory
                    .createTitledBorder("Abort..."));
            abortPanel.add(abortOb);
            abortPanel.add(abortConc);
            // Aborting just the OB is the default choice.
            abortOb.setSelected(true);
            abortPanel.add(Box.createGlue());

            JPanel commentPanel = new JPanel();
            commentPanel.setLayout(new BoxLayout(commentPanel, BoxLayout.PAGE_AXIS));

            commentPanel.add(abortPanel);

            JLabel label = new JLabel("Public comment:");

            commentPanel.add(label);

            publicComment = new JTextArea(5, 20);
            // Each text area gets its own document instance, because two areas sharing one Swing
            // document would show and edit the same text.
            LimitedCharsModel oneTextAreaModel = new LimitedCharsModel(255);
            
            publicComment.setDocument(oneTextAreaModel);
            publicComment.setWrapStyleWord(true);
            publicComment.setLineWrap(true);
            publicComment.setName(TXT_PUBLIC_COMMENT);

            JScrollPane scrollPane = new JScrollPane(publicComment);

            commentPanel.add(scrollPane);

            JLabel labelInternal = new JLabel("Internal comment:");
            commentPanel.add(labelInternal);

            internalComment = new JTextArea(5, 20);
            internalComment.setWrapStyleWord(true);
            internalComment.setLineWrap(true);
            // A new model is needed here so the internal comment does not share the public
            // comment's document.
            oneTextAreaModel = new LimitedCharsModel(255);
            
            internalComment.setDocument(oneTextAreaModel);
            internalComment.setName(TXT_INTERNAL_COMMENT);

            JScrollPane scrollInternalPane = new JScrollPane(internalComment);
            commentPanel.add(scrollInternalPane);

            /* Button panel with OK and Cancel */
            JPanel buttonPanel = new JPanel();

            JButton ok = new JButton("OK");
            ok.setName(BTN_OK);
            ok.addActionListener(new OKActionListener(this));

            buttonPanel.add(ok);

            JButton cancel = new JButton("Cancel");
            cancel.setName(BTN_CANCEL);
            cancel.addActionListener(new CancelActionListener(this));

            buttonPanel.add(cancel);

            JPanel mainDataPanel = new JPanel();

            // Two rows in one column give the upper panel and the comment panel equal height, with
            // 20-pixel gaps.
            mainDataPanel.setLayout(new GridLayout(2, 1, 20, 20));
            mainDataPanel.add(upperPanel);
            mainDataPanel.add(commentPanel);

            /*
             * The main panel used to contain all the other panels.
             */
            JPanel mainPanel = new JPanel();

            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(Box.createVerticalStrut(5));
            mainPanel.add(mainDataPanel);
            mainPanel.add(buttonPanel);
            
            mainPanel.setBorder(BorderFactory
                    .createTitledBorder(obReportTitle));

            /*
             * Putting everything together in a scroll pane
             */
            JScrollPane mainScrollPane = new JScrollPane(mainPanel);

            // Because the dialog is modal, setVisible below blocks until okAction or cancel
            // disposes it.
            dialog.setModal(true);
            dialog.add(mainScrollPane);
            
            ApplicationUtilities.rememberPositionAndSize(CreateNightAbortConcInteractorGui.class, dialog, new Dimension(700,700));            
            // The dialog stays above other windows; warnUser raises its warning the same way so
            // that it is not hidden behind this dialog.
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
        }
        catch(ServiceException e)
        {
            // When the service fails the dialog is never shown and the report is set to null, so
            // the caller sees the same result as Cancel.
            obReportData = null;
            // The ServiceException is logged and swallowed, so askForData returns normally.
            LOG.error(e, e);
        }
    }

    /**
     * @param msg Message
     */
    public void warnUser(String msg)
    {
        // write the warning in a dialog
        String warnMsg = "Cannot perform the operation: \n" + msg;
        
        // The warning has no parent window.
        SimpleInputDialog info = new SimpleInputDialog(null, "WARNING", warnMsg);
        info.setAlwaysOnTop(true);
        info.setVisible(true);
    }

    /**
     * @param schedRepId Schedule Id
     * @return the run code, or a placeholder text if no scheduling report is found
     * @exception ServiceException
     */
    private String getRunCode(Integer schedRepId) throws ServiceException
    {
        String runCode;
        SchedRep rep = QueueManager
                .getObController().getObservingRunService()
                .findSchedRepById(ob.getSchedRepId());
        // The placeholder is kept when no scheduling report is found; for id 0 it reads "No run
        // code. Sched rep:0".
        runCode = "No run code. Sched rep:" + schedRepId;
        if(rep != null)
            runCode = rep.getObsRun().getRunCode();
        return runCode;
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#isGUI()
     */
    public boolean isGUI()
    {
        // Tells callers this interactor asks the user through a dialog.
        return true;
    }

    /**
     * @param performer
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#setPerformer(alma.obops.perfint.Performer)
     */
    public void setPerformer(Performer performer)
    {
        this.performer = performer;
    }

    /**
     * @param obId
     */
    public void setObId(Integer obId)
    {
        // The list always has exactly one entry; a null obId gives a one-element array holding
        // null.
        this.obIdList = new Integer[1];
        this.obIdList[0] = obId;
    }

    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // Runs the dialog on its own, with the placeholder OB from setSetting.
        CreateNightAbortConcInteractorGui gui = new CreateNightAbortConcInteractorGui();
        gui.setSetting(null, null);
        gui.askForData();
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#getPerformer()
     */
    public Performer getPerformer()
    {
        return performer;
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#reloadGui()
     */
    public void reloadGui()
    {
        // Not implemented
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#isPropagated()
     */
    public boolean isPropagated()
    {
        // Not implemented
        return false;
    }

    /**
     * @see org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor#getObIdList()
     */
    public Integer[] getObIdList()
    {
        return obIdList;
    }

    /**
     * Force to (X)=Grade Not Applicable and make the grade not changeable.
     */
    public void assignGradeEntries(ObsBlock firstOb, ObPropertyPanel obProperty)
    {
        // Reset the objects
        obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_ABORTED_DESC);
        // Only the "not applicable" grade is offered and selected, because an aborted OB is not
        // graded.
        obProperty.setSelectedGrade("(X) Grade Not Applicable");

        // Changes the OB object itself, so okAction's fallback to ob.getObsGrade() yields "X".
        firstOb.setObsGrade("X");
        // Set Grade not changeable
        obProperty.setEnableGrade(false);
    }

    /**
     * @return Returns the instrConstraintConfig.
     */
    public InstrumentConstraintConfig[] getInstrConstraintConfig()
    {
        // askForData replaces this with the configuration fetched from the service for the OB's
        // instrument and IP version.
        return instrConstraintConfig;
    }

    /**
     * @param instrConstraintConfig The instrConstraintConfig to set.
     */
    public void setInstrConstraintConfig(InstrumentConstraintConfig[] instrConstraintConfig)
    {
        // A value set here is overwritten the next time askForData fetches the configuration.
        this.instrConstraintConfig = instrConstraintConfig;
    }

}
