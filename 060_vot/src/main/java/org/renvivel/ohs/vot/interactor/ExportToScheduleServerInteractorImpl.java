/*
 * Swing side of the export to the schedule server. It keeps the OBD string and the injected clone
 * checkbox command, and passes repaints, summary updates and error messages to the tree-table
 * interactor on the Swing event thread. askUser lists the blocks that failed verification and
 * shows a modal dialog. The button the user presses is turned into a VerifyOption for the caller.
 * Status-bar messages are built through the application's MessageSource. The tree-table
 * interactor, clone command and status bar are injected by setters and must be set before the
 * methods that use them.
 */
package org.renvivel.ohs.vot.interactor;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.vot.VOT;
import org.renvivel.ohs.vot.springrc.CheckBoxToggleCommand;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.statusbar.StatusBar;

/**
 * GUI implementation of the interactor which exports observation blocks to the schedule server.
 */
public class ExportToScheduleServerInteractorImpl
implements ExportToScheduleServerInteractor
{
    private static final Logger LOG = Logger
            .getLogger(ExportToScheduleServerInteractorImpl.class);

    /**
     * Receives every repaint, summary update and error message, so setTreeTableInteractor must be
     * called before any of those methods.
     */
    private SchedJXTreeTableInteractor treeTableInteractor;

    /**
     * Only stored and returned by getOBD; no other method here reads it.
     */
    private String pafOBD;

    /**
     * Its selected state is what cloneOBs reports; it must be set before cloneOBs is called.
     */
    private CheckBoxToggleCommand cloneObsCommand;

    /**
     * Target of updateStatusBarMessage; it must be set before that method is called.
     */
    private StatusBar statusBar;

    public ExportToScheduleServerInteractorImpl()
    {
        super();
    }

    public CheckBoxToggleCommand getCloneObsCommand()
    {
        return cloneObsCommand;
    }

    public void setCloneObsCommand(CheckBoxToggleCommand cloneObsCommand)
    {
        this.cloneObsCommand = cloneObsCommand;
    }

    /**
     * Get the OBD the VOT was started with.
     */
    public String getOBD()
    {
        return pafOBD;
    }

    public void setOBD(String pafObd)
    {
        this.pafOBD = pafObd;
    }

    public boolean isGUI()
    {
        return true;
    }

    /**
     * Ignores the performer; this class keeps no reference to one.
     */
    public void setPerformer(Performer performer)
    {
    }

    @Override
    public void refreshDisplay()
    {
        // On the event thread the repaint runs at once. From any other thread it is queued with
        // invokeLater, so this call returns before the trees are repainted.
        if (EventQueue.isDispatchThread())
        {
            treeTableInteractor.repaintTrees();
        }
        else
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    treeTableInteractor.repaintTrees();
                }
            });
        }
    }

    /**
     * @param treeTableContext the tree table interactor to use
     */
    public void setTreeTableInteractor(SchedJXTreeTableInteractor treeTableContext)
    {
        this.treeTableInteractor = treeTableContext;
    }

    @Override
    public void displayErrorMessage(final String message, final Exception e)
    {
        // Always queued, even when already on the event thread, so this call never blocks and the
        // message appears after the current event finishes.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                treeTableInteractor.displayErrorMessage(message, e);
            }
        });
    }

    @Override
    public VerifyOption askUser(final Collection<ObsBlock> unverifiedObsBlocks, final int numVerifiedObsBlocks)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("-> askUser");

        // A one-element array lets the anonymous Runnable write the answer back. SEND_NONE remains
        // the result if the wait is interrupted or the dialog code throws.
        final VerifyOption[] decision = { VerifyOption.SEND_NONE };

        final StringWriter failedObsBlocks = new StringWriter();

        // Each failed block becomes one line of the dialog text, indented by five spaces and using
        // the block's toString.
        for (ObsBlock nextUnverifiedObsBlock : unverifiedObsBlocks)
            failedObsBlocks.append("     ").append(nextUnverifiedObsBlock.toString()).append("\n");

        if (java.awt.EventQueue.isDispatchThread())
        {
            decision[0] = showQuestionDialog(failedObsBlocks.toString(), numVerifiedObsBlocks,
                    unverifiedObsBlocks.size());
        }
        else
        {
            try
            {
                // invokeAndWait blocks this worker thread until the modal dialog has been closed,
                // so the caller receives the user's actual choice.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run()
                    {
                        decision[0] = showQuestionDialog(failedObsBlocks.toString(),
                                numVerifiedObsBlocks,
                                unverifiedObsBlocks.size());
                    }
                });
            }
            catch (InterruptedException ex)
            {
                LOG.error(ex, ex);
            }
            catch (InvocationTargetException ex)
            {
                LOG.error(ex, ex);
            }
        }
        if (LOG.isDebugEnabled())
            LOG.debug("<- askUser: " + decision[0]);

        return decision[0];
    }

    /**
     * Builds the question text and button labels from the two counts and shows a modal dialog over
     * the main panel. It then maps the pressed button back to a VerifyOption. Because it shows
     * Swing components, it must run on the event thread.
     */
    private VerifyOption showQuestionDialog(String failedObsBlocks, int numVerified, int numUnverified)
    {
        // Derive the relevant parent of the dialog box from the application context.
        ApplicationContext ctx = Application.instance().getApplicationContext();
        // The dialog's parent is looked up in the Spring context by the bean name "mainPanel" and
        // cast to RunViewPanel.
        RunViewPanel mainPanel = (RunViewPanel) ctx.getBean("mainPanel");

        // Display a dialog asking about obsBLocks which failed verification
        String message = null;
        Object[] possibleValues = null;

        // A single unverified block with none verified gets a yes/no question about that one
        // block.
        if (numVerified == 0 && numUnverified == 1)
        {
            message = new StringBuilder().append("BOB requested the selected observation block: \n\n")
                    .append(failedObsBlocks.toString())
                    .append("\nHowever, it could not be verified.\n\n")
                    .append("Would you like to send it to BOB anyway?").toString();
            possibleValues = new Object[] { "No", "Yes" };
        }
        else
        {
            // For example, 3 verified and 2 unverified give a total of 5 and the "The following
            // could not be verified" wording.
            int totalNumSelectedObsBlocks = numVerified + numUnverified;

            message = "BOB requested the " + totalNumSelectedObsBlocks
                    + " selected observation blocks.\n";
            if (numVerified == 0 && numUnverified == 2)
                message += "Neither of them could be verified:\n\n";
            else if (numVerified == 0)
                message += "None of them could be verified:\n\n";
            else
                message += "The following could not be verified:\n\n";

            message = new StringBuilder().append(message).append(failedObsBlocks.toString())
                    .append("\n")
                    .append("Which of the selected OBs would you like to send to BOB?").toString();
            // Button sets: 1 verified plus 1 unverified gives three buttons; 0 plus 2 gives two; 0
            // plus any other count gives None/All; everything else gives three buttons. The first
            // button is always the refusal.
            if (numVerified == 1 && numUnverified == 1)
                possibleValues = new Object[] { "Neither of them", "Verified OB Only",
                    "Both the Selected OBs" };
            else if (numUnverified == 2 && numVerified == 0)
                possibleValues = new Object[] { "Neither of them", "Both of them" };
            else if (numVerified == 0)
                possibleValues = new Object[] { "None of them", "All of them" };
            else
                possibleValues = new Object[] { "None of them", "Verified OBs Only",
                    "All the Selected OBs" };
        }
        String title = "Verification Failed";

        JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, possibleValues);

        JDialog dialog = pane.createDialog(mainPanel, title);

        dialog.setVisible(true);
        // Holds the label of the pressed button, or a value that matches no label if the dialog
        // was closed without a choice.
        Object selectedValue = pane.getValue();

        // Convert from the selected value to the VerifyOption.
        VerifyOption decision = VerifyOption.SEND_NONE;
        // In two-button dialogs the second button means SEND_ALL. In three-button dialogs the
        // second means SEND_VERIFIED and the third SEND_ALL. The first button or a closed dialog
        // keeps SEND_NONE.
        if (possibleValues.length == 2 && possibleValues[1].equals(selectedValue))
            decision = VerifyOption.SEND_ALL;
        else if (possibleValues[1].equals(selectedValue))
            decision = VerifyOption.SEND_VERIFIED;
        else if (possibleValues.length == 3 && possibleValues[2].equals(selectedValue))
            decision = VerifyOption.SEND_ALL;
        return decision;
    }

    @Override
    public String getShortApplicationDescription()
    {
        return VOT.getShortApplicationDescription();
    }

    @Override
    public void updateSummaryObsBlock(final SummaryObsBlock summary)
    {
        // Same thread rule as refreshDisplay. When the update is queued, an exception inside it is
        // logged and the event thread's interrupt flag is cleared.
        if (EventQueue.isDispatchThread())
        {
            treeTableInteractor.updateObsBlockSummary(summary);
        }
        else
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        treeTableInteractor.updateObsBlockSummary(summary);

                    }
                    catch (Exception e)
                    {
                        LOG.error("", e);
                        Thread.interrupted();
                    }
                }
            });
        }
    }

    /**
     * Checks whether the user has checked the "CloneObs" checkbox. true if the OBs should be
     * cloned, false if they should be overwritten.
     */
    @Override
    public boolean cloneOBs()
    {
        // cloneObsCommand must have been set; the answer reflects the checkbox at the moment of
        // the call.
        return cloneObsCommand.isSelected();
    }

    @Override
    public void updateStatusBarMessage(String newStatus, Integer obId)
    {
        // Resolve the status message with the MessageSource
        MessageSource messageSource = (MessageSource) Application.services().getService(
                MessageSource.class);
        String messageKey = "eventMessage";
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(newStatus);
        // Pads the id to at least two digits: 7 becomes "07", while 123 stays "123".
        NumberFormat formatter = new DecimalFormat("00");
        paramList.add(formatter.format(obId));
        // Resolves the key "eventMessage" with the status text as argument 0 and the padded id as
        // argument 1, in the JVM's default locale.
        String messageStr = messageSource.getMessage(messageKey,
                paramList.toArray(new Object[paramList.size()]), Locale.getDefault());
        statusBar.setMessage(messageStr);
    }

    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    public void setStatusBar(StatusBar statusBar)
    {
        this.statusBar = statusBar;
    }

}
