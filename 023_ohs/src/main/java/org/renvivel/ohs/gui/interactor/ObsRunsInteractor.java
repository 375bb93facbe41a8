package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.acegisecurity.Authentication;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.treetable.ActionCommandInteractor;
import org.renvivel.ohs.gui.treetable.ExtendedSchedJXTreeTableModel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeMover;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.support.DefaultViewDescriptor;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.security.ApplicationSecurityManager;

/**
 * The controller behind the panel.
 */
public class ObsRunsInteractor implements Interactor {

    private static final Logger LOG = Logger.getLogger(ObsRunsInteractor.class);
    private String username;
    private JXTreeNodeFactory jxTreeNodeFactory;
    private DefaultViewDescriptor mainViewDescritor;
    private ExtendedSchedJXTreeTableModel schedModel;
    private ExtendedSchedJXTreeTableModel obSummaryModel;
    private SchedJXTreeTableContext treeTableContext;
    private JXTreeNodeMover nodeMover;
    private RunViewPanel mainPanel;
    private SchedJXTreeTableModel schedJXTreeTableModel;
    private ActionCommandInteractor actionCommandInteractor;


    /**
     * Convenience delegate. NOT intended to perform long running background
     * tasks.
     * @param treeModel
     */
    private void initialiseUi(SchedTreeModel treeModel) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> initialiseUi");
        }

        // This only logs. On the EDT the model below is still built there, blocking the display
        // during the build, and the view setup runs only after the current event.
        if (EventQueue.isDispatchThread()) {
            LOG.error("You're needlessly invokingLater on the EDT.");
        }

        // build the model on the calling thread before redispatching for
        // the presentation layer
        final SchedJXTreeTableModel model =
                buildSchedJXTreeTableModel(
                treeModel, schedJXTreeTableModel, jxTreeNodeFactory);

        // and move the GUI part to the EDT.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("-> initialiseUi::run");
                }

                // Must come before enableTriggerActions, because initMainView disables the trigger
                // actions.
                initView(model);
                // An empty array stands for "nothing selected" in the fresh view.
                treeTableContext.enableTriggerActions(
                        new JXTreeNodeSchedNode[0]);
                ApplicationWindow app =
                        Application.instance().getActiveWindow();
                // Resets the active window to the default cursor once the view is shown.
                app.getControl().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                if (LOG.isDebugEnabled()) {
                    LOG.debug("<- initialiseUi::run");
                }
            }
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- initialiseUi");
        }
    }

    /**
     * Factory method helper to build the model up from a
     * {@link SchedTreeModel} object and the given
     * {@link JXTreeNodeFactory}.
     *
     * <p>Appropriately modifies and returns the given
     * {@link SchedJXTreeTableModel} object.</p>
     * @param treeModel some {@link SchedTreeModel} object.
     * @param treeTableModel some {@link SchedJXTreeTableModel} object.
     * @param factory the factory creating the tree nodes.
     * @return the model to use.
     *
     */
    private static SchedJXTreeTableModel buildSchedJXTreeTableModel(
            SchedTreeModel treeModel, SchedJXTreeTableModel treeTableModel,
            JXTreeNodeFactory factory) {

        JXTreeNodeSchedNode rootNode =
                factory.getSchedJXTreeNode(treeModel, null);
        // TreeMap keeps the entries ordered by OB id.
        Map<Integer, JXTreeNodeObsBlock> obsBlockNodes =
                new TreeMap<Integer, JXTreeNodeObsBlock>();
        buildObsBlockNodesMap(rootNode, obsBlockNodes);
        // The model is initialised with the root and the id map, so that OB nodes can be looked up
        // by id without walking the tree.
        treeTableModel.init(rootNode, obsBlockNodes);

        // This is the same object that was passed in. In initialiseUi that is the injected model,
        // which is changed in place, while refreshModel passes a new one each time.
        return treeTableModel;
    }

    /**
     * Helper to recursively populate observation blocks map for subsequent
     * efficient look-up, keyed by OB id.
     *
     * @param node the current <code>JXTreeNodeSchedNode</code> tree node.
     * @param obsBlockNodes the map to populate.
     */
    private static void buildObsBlockNodesMap(
            JXTreeNodeSchedNode node,
            Map<Integer, JXTreeNodeObsBlock> obsBlockNodes) {

        // An observing block node ends the descent, so nodes below it never enter the map.
        if (node instanceof JXTreeNodeObsBlock) {

            JXTreeNodeObsBlock treeNodeObsBlock = (JXTreeNodeObsBlock) node;
            Integer obId = treeNodeObsBlock.getSummaryObsBlock().getObId();
            // Two nodes with the same id keep only the last one visited. A null id would make
            // TreeMap.put throw NullPointerException.
            obsBlockNodes.put(obId, treeNodeObsBlock);

        } else if (node.getAllowsChildren()) {

            // Nodes that neither are observing blocks nor allow children are skipped.
            for (int i = 0; i < node.getChildCount(); i++) {

                JXTreeNodeSchedNode child =
                        node.getChildAt(i);
                buildObsBlockNodesMap(child, obsBlockNodes);
            }
        }
    }

    /**
     * Helper to set up main view.
     * @param model the tree table model.
     */
    private void initView(SchedJXTreeTableModel model) {

        // retrieves application context
        ApplicationContext ctx = Application.instance().getApplicationContext();

        DefaultViewDescriptor vd = initMainView(ctx, model);

        // Shows the view in the active window; the page component must already be created by
        // initMainView.
        ActionCommand comm = vd.createShowViewCommand(
                Application.instance().getActiveWindow());
        comm.execute();

    }

    /**
     * Initialises main view.
     * @param ctx the application context.
     * @param model the tree table model.
     * @return the main view descriptor
     */
    private DefaultViewDescriptor initMainView(
            ApplicationContext ctx, SchedJXTreeTableModel model) {

        HashMap<String, Object> viewProperties = new HashMap<String, Object>();

        // Trigger actions stay off during setup and are turned back on by the caller.
        treeTableContext.disableTriggerActions();
        mainPanel.init(schedModel, obSummaryModel,
                treeTableContext, nodeMover);
        // Descriptor properties are applied to the view by name, so this key must match a property
        // of the view.
        viewProperties.put("mainPanel", mainPanel);
        mainViewDescritor.setViewProperties(viewProperties);
        // Called after setViewProperties, so the page component is built with the panel already
        // set.
        mainViewDescritor.createPageComponent();

        return mainViewDescritor;
    }
    /**
     * Gets the user.
     * @return The user.
     */
    public String getUser() {
        return username;
    }

    /**
     * Sets the user.
     * @param user The user.
     */
    public void setUser(final String user) {
        this.username = user;
    }

    /** @see RunViewPanel#getPeriodFilter() */
    public int getPeriodFilter() {
        return mainPanel.getPeriodFilter();
    }

    /** @see RunViewPanel#getSortingCriterion() */
    public SchedRepComparator.Criterion getSortingCriterion() {
        return mainPanel.getSortingCriterion();
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
    }

    public void setJxTreeNodeFactory(
            JXTreeNodeFactory jxTreeNodeFactory) {
        this.jxTreeNodeFactory = jxTreeNodeFactory;
    }

    /**
     * Sets model, given <code>SchedTreeModel</code> object that represents
     * current state of the database.
     * @param model the tree model.
     */
    public void setModel(SchedTreeModel model) {
        // initialiseUi only queues the view setup on the EDT, so the panel state that existsModel
        // checks changes later, not when this method returns.
        if (existsModel()) {
            refreshModel(model);
        } else {
            initialiseUi(model);
        }
    }

    /** Tests if we have an existing model. */
    private boolean existsModel() {
        boolean exists = false;
        // A model counts as present only once the panel has a sched tree table and that table has
        // a model.
        SchedJXTreeTable schedTreeTable = mainPanel.getTreeTableSched();
        if (schedTreeTable != null) {
            exists = schedTreeTable.getTreeTableModel() != null;
        }
        return exists;
    }

    /**
     * Convenience delegate. NOT intended to perform long running background
     * tasks.
     * @param treeModel
     */
    private void refreshModel(final SchedTreeModel treeModel) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> refreshModel");
        }

        if (EventQueue.isDispatchThread()) {
            LOG.error("You're needlessly invokingLater on the EDT.");
        }

        // build the model on the calling thread before redispatching for
        // the presentation layer
        final SchedJXTreeTableModel model = buildSchedJXTreeTableModel(
                treeModel, new SchedJXTreeTableModel(), jxTreeNodeFactory);

        // and move the GUI part to the EDT.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("-> refreshModel::run");
                }
                if (!EventQueue.isDispatchThread()) {
                    LOG.error(
                            "You're doing GUI stuff on a thread "
                            + "that isn't the EDT.");
                }

                // Both tables receive the same newly built model through replaceModel, so they
                // always show the same data.
                SchedJXTreeTable obSummaryTreeTable =
                        mainPanel.getTreeTableOBSummary();
                SchedJXTreeTable schedTreeTable =
                        mainPanel.getTreeTableSched();
                ExtendedSchedJXTreeTableModel schedModel =
                        (ExtendedSchedJXTreeTableModel)
                        schedTreeTable.getTreeTableModel();
                ExtendedSchedJXTreeTableModel obSummaryModel =
                        (ExtendedSchedJXTreeTableModel)
                        obSummaryTreeTable.getTreeTableModel();

                // clear the current selection in both tables
                schedTreeTable.getSelectionModel().removeSelectionInterval(
                        schedTreeTable.getSelectionModel().getMinSelectionIndex(),
                        schedTreeTable.getSelectionModel().getMaxSelectionIndex());
                // Removing min..max clears every selected row, even when the selection has gaps.
                // This is done before the data is replaced, so no selection refers to rows of the
                // old model.
                obSummaryTreeTable.getSelectionModel().removeSelectionInterval(
                        obSummaryTreeTable.getSelectionModel().getMinSelectionIndex(),
                        obSummaryTreeTable.getSelectionModel().getMaxSelectionIndex());

                // replace the data held in the internal model
                schedModel.replaceModel(model);
                obSummaryModel.replaceModel(model);

                // force the display up to date
                schedTreeTable.setTreeTableModel(schedModel);
                obSummaryTreeTable.setTreeTableModel(obSummaryModel);
                schedTreeTable.updateUI();
                obSummaryTreeTable.updateUI();

                // deactivate the trigger actions, then activate them again
                // for an empty selection
                treeTableContext.disableTriggerActions();
                treeTableContext.enableTriggerActions(new JXTreeNodeSchedNode[0]);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("<- refreshModel::run");
                }
            }
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- refreshModel");
        }
    }

    public void setMainViewDescritor(DefaultViewDescriptor mainViewDescritor) {
        this.mainViewDescritor = mainViewDescritor;
    }

    public void setObSummaryModel(
            ExtendedSchedJXTreeTableModel obSummaryModel) {
        this.obSummaryModel = obSummaryModel;
    }

    public void setSchedModel(ExtendedSchedJXTreeTableModel schedModel) {
        this.schedModel = schedModel;
    }

    public void setTreeTableContext(
            SchedJXTreeTableContext treeTableContext) {
        this.treeTableContext = treeTableContext;
    }

    public void setNodeMover(JXTreeNodeMover nodeMover) {
        this.nodeMover = nodeMover;
    }

    public void setMainPanel(RunViewPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    public void setSchedJXTreeTableModel(
            SchedJXTreeTableModel schedJXTreeTableModel) {
        this.schedJXTreeTableModel = schedJXTreeTableModel;
    }

    public void setActionCommandInteractor(
            ActionCommandInteractor actionCommandInteractor) {
        this.actionCommandInteractor = actionCommandInteractor;
    }

    /**
     * Disable actions. This method has no prerequisites.
     */
    public void disableActions() {
        // disable actions on EDT
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // setDisabled runs before the trigger actions are disabled, on the EDT and after
                // this method has returned.
                actionCommandInteractor.setDisabled(true);
                actionCommandInteractor.disableTriggerActions();
            }
        });
    }

    /**
     * Updates the action enabled states (to be called after any change in
     * selections).
     */
    public void updateActions() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The selected nodes are read when the task runs on the EDT, not when
                // updateActions is called.
                actionCommandInteractor.enableTriggerActions(
                        treeTableContext.getSelectedNodes());
            }
        });
    }

    public void showError(final String error) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Runs later on the EDT; showError returns before the message appears.
                treeTableContext.displayErrorMessage(error);
            }
        });
    }

    public void showError(ServiceException e) {
        showError(e.getMessage());
    }

    public boolean confirmProceed(final String message) {
        // An array is used because the anonymous Runnable can only capture a final local. Its
        // default false is what the caller gets if the dialog cannot be run.
        final boolean[] proceed = {false};
        try {
            // Must not be called on the EDT: invokeAndWait then throws an Error, which the catch
            // below does not handle.
            EventQueue.invokeAndWait(new Runnable() {

                public void run() {
                    proceed[0] = treeTableContext.confirm(message);
                }
            });
        } catch (Exception e) {
            // Interruption or a failure inside the dialog is only logged, and the caller gets
            // false.
            LOG.error(e, e);
        }
        return proceed[0];
    }

    public void showWarning(String message) {
        // Unlike showError, this is not redispatched and runs on the calling thread.
        treeTableContext.displayWarning(message);
    }

    /**
     * Passes the given error on to the {@link ErrorHandler}.
     */
    public void handleError(Throwable e) {
        ErrorHandler.handleThrowable(e);
    }


/** @see SchedJXTreeTableContext#startLongRunningTask(String, int, int) */
public void startLongRunningTask(String title, int max) {
    // Progress always starts at 0, so max is the whole amount of work.
    treeTableContext.startLongRunningTask(title, 0, max);
}

public ProgressMon getProgressMonitor() {
    return treeTableContext.getProgressMonitor();
}

public void setProgressComplete() {
    treeTableContext.setProgressComplete();
}

public void notchUpProgress(double amount) {
    treeTableContext.notchUpProgress(amount);
}

public boolean isOperationCancelled() {
    return treeTableContext.isOperationCancelled();
}

    /**
     * Tries to return the authentication object load in the client.
     * @return the authentication object which holds authorisation information.
     */
    public Authentication getAuthentication() {
        // Looks the security manager up from the application services; the cast assumes the
        // registered service has that type.
        ApplicationSecurityManager sm =
                (ApplicationSecurityManager) Application.services().getService(
                        ApplicationSecurityManager.class);
        return sm.getAuthentication();
    }

    public void displayTitledWarning(String title, String message) {
    }

    /**
     * Shows a message informing the user of a download failure
     * @return int as selected by the user (try again / cancel)
     */
    public int showDownloadFailureErrMsg(Throwable e) {
        String msg = composeDownloadingExceptionMessage();
        // A null frame lets JOptionPane centre the dialog on the default frame.
        int option = ObsRunsInteractor.showDownloadFailureErrMsg(
                null, msg, e);
        return option;
    }
    /** Composes the exception message for a download failure
     * 
     * @return the message text
     */
    public String composeDownloadingExceptionMessage(){
        // Used as the dialog body by showDownloadFailureErrMsg(Throwable).
        String msg =
                " Error downloading the Observing Runs. \n"
                + " Network connection may have been lost and the p2ppserver is temporarily not reachable.\n"
                + " \n Make sure your network settings are correct and your connection with p2ppserver is active, then try again. \n\n"
                + " If the problem persists, then please contact ESO! ";

        return msg;
    }
    
    public static int showDownloadFailureErrMsg(JFrame frame, String msg, Throwable e) {

        Object[] options = {"Try again", "Cancel"};
        // Returns 0 for "Try again", 1 for "Cancel" and JOptionPane.CLOSED_OPTION (-1) when the
        // dialog is closed without a choice.
        int result = JOptionPane.showOptionDialog(frame, msg, "Server not available",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[0]); //default button title
        return result;
    }

}
