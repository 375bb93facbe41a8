/*
 * Swing implementation of the status-update interactor. Setters store the target status and block
 * id for the caller to read back. updateDisplay looks the block up through the injected
 * ObsBlockService, sets the new status on it and repaints the trees. Repaints and summary updates
 * run at once on the event thread and are queued with invokeLater from other threads. The service,
 * tree-table context, clone command and status bar are injected by setters and must be set before
 * the methods that use them.
 */
package org.renvivel.ohs.vot.interactor;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.vot.springrc.CheckBoxToggleCommand;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.statusbar.StatusBar;

/**
 * This interactor updates the status of an observation block and the display showing it.
 * 
 * 
 */
public class UpdateObsBlockStatusInteractorImpl
        implements UpdateObsBlockStatusInteractor
{
    private static final Logger LOG = Logger
            .getLogger(UpdateObsBlockStatusInteractorImpl.class);

    // service used to look up observation blocks
    private ObsBlockService obsBlockService;

    /**
     * Shared target for repaints, summary updates, error display and the user-name lookup.
     */
    private SchedJXTreeTableContext treeTableContext;

    /**
     * This field and obsBlockId are only stored and returned; updateDisplay takes its own
     * arguments instead of reading them.
     */
    private OBStatus.Status newStatus;

    private Integer obsBlockId;

    private CheckBoxToggleCommand cloneObsCommand;

    private StatusBar statusBar;

    public UpdateObsBlockStatusInteractorImpl()
    {
        super();
    }

    /**
     * Record the new status for an OB
     */
    @Override
    public void setNewStatus(OBStatus.Status newStatus)
    {
        this.newStatus = newStatus;
    }

    public boolean isGUI()
    {
        return true;
    }

    public void setPerformer(Performer performer)
    {
    }

    /**
     * Get the new status for an OB
     */
    @Override
    public OBStatus.Status getNewStatus()
    {
        return newStatus;
    }

    /**
     * Gets the observation block id.
     */
    public Integer getObdBlockId()
    {
        // Returns the id stored by setObsBlockId, or null until it has been set.
        return obsBlockId;
    }

    /**
     * When an error occurs
     */
    @Override
    public void displayError(Exception ex)
    {
        // Logs the stack trace, then passes the exception to the tree-table context on the calling
        // thread, without switching to the event thread.
        LOG.error(ex, ex);
        treeTableContext.displayErrorMessage(ex);
    }

    /**
     * @param id the observation block id to set
     */
    @Override
    public void setObsBlockId(Integer id)
    {
        this.obsBlockId = id;
    }

    /**
     * Change an individual OB's status in the display
     */
    @Override
    public void updateDisplay(Integer obId, OBStatus.Status newStatus)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("-> updateDisplay");
        try
        {
            // find the obsblock
            ObsBlock obsBlock = obsBlockService.findObsBlockLight(obId);
            obsBlock.setStatus(newStatus);
            refreshDisplay();

        }
        catch (ServiceException e)
        {
            // A failed lookup is only logged: no repaint happens and the caller receives no error.
            LOG.error(e);
        }
        if (LOG.isDebugEnabled())
            LOG.debug("<- updateDisplay");
    }

    private void refreshDisplay()
    {
        // Code on the event thread repaints at once. Other threads queue the repaint; an exception
        // inside it is logged and the interrupt flag is cleared.
        if (EventQueue.isDispatchThread())
        {
            treeTableContext.repaintTrees();
        }
        else
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        treeTableContext.repaintTrees();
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
     * @param treeTableContext the tree table context to use
     */
    public void setTreeTableContext(SchedJXTreeTableContext treeTableContext)
    {
        this.treeTableContext = treeTableContext;
    }

    /**
     * Get the current user's name from the GUI.
     */
    @Override
    public String getCurrentUserName()
    {
        // Needs treeTableContext to be set; the name comes entirely from that context.
        return treeTableContext.getCurrentUserName();
    }

    public void setObsBlockService(ObsBlockService obsBlockService)
    {
        this.obsBlockService = obsBlockService;
    }

    public ObsBlockService getObsBlockService()
    {
        return obsBlockService;
    }

    /**
     * Use the GUI to display the result of the interaction
     */
    @Override
    public void updateSummaryObsBlock(final SummaryObsBlock summary)
    {
        // Same event-thread rule and error handling as refreshDisplay.
        if (EventQueue.isDispatchThread())
        {
            treeTableContext.updateObsBlockSummary(summary);
        }
        else
        {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        treeTableContext.updateObsBlockSummary(summary);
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
     * @param cloneObsCommand the cloneObsCommand to set
     */
    public void setCloneObsCommand(CheckBoxToggleCommand cloneObsCommand)
    {
        this.cloneObsCommand = cloneObsCommand;
    }

    /**
     * @return the cloneObsCommand
     */
    public CheckBoxToggleCommand getCloneObsCommand()
    {
        return cloneObsCommand;
    }

    @Override
    public boolean cloneOBs()
    {
        // cloneObsCommand must have been set; the answer reflects the checkbox at the moment of
        // the call.
        return cloneObsCommand.isSelected();
    }

    @Override
    public void updateStatusBarMessage(String newStatus, Integer obId, boolean notFound)
    {
        // Resolve the status message with the MessageSource
        MessageSource messageSource = (MessageSource) Application.services().getService(
                MessageSource.class);
        String messageKey = "eventMessage";
        // A block that could not be found switches to the key "eventMessage.noOBId"; both keys
        // receive the same two arguments.
        if (notFound)
            messageKey = "eventMessage.noOBId";
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(newStatus);
        NumberFormat formatter = new DecimalFormat("00");
        // Pads the id to at least two digits, so 5 becomes "05".
        paramList.add(formatter.format(obId));
        String messageStr = messageSource.getMessage(messageKey,
                paramList.toArray(new Object[paramList.size()]), Locale.getDefault());
        // statusBar must have been set before this call.
        statusBar.setMessage(messageStr);
    }

    /**
     * @return the statusBar
     */
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /**
     * @param statusBar the statusBar to set
     */
    public void setStatusBar(StatusBar statusBar)
    {
        this.statusBar = statusBar;
    }
}
