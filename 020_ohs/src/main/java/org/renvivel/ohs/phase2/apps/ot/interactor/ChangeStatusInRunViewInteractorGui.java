/*
 * Shows a modal dialog where the user picks a new OB status for OBs selected in a scheduling
 * run-view tree table and writes a public and an internal comment. The choice is packed into an
 * ObReportData for the caller. openDialog blocks until OK or Cancel disposes the dialog, so the
 * caller reads getReportData and getStatus after it returns; the report stays null unless OK
 * completes. OB ids come from the run view's current selection through getObIds and must be
 * fetched or set before openDialog for the id label to show them. After the change, reloadGui
 * groups the selected tree nodes and passes them, with the performer's phase-2 service, to an
 * UpdateGuiRunnable on the Swing event thread.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFolder;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.phase2.apps.ot.actions.ChangeStatusPerformer;

public class ChangeStatusInRunViewInteractorGui implements ChangeStatusInteractor {
    /**
     * One refresh target for reloadGui: the OB id that produced it, the tree node to rebuild, and
     * that node's parent, which is null when the node sits at the top of the tree.
     */
    public class NodeContainer {

        private Integer obId;

        private JXTreeNodeSchedNode updateParent;

        private JXTreeNodeSchedNode updateNode;

        public NodeContainer(Integer obId, JXTreeNodeSchedNode updateNode, JXTreeNodeSchedNode updateParent) {
            super();
            this.obId = obId;
            this.updateParent = updateParent;
            this.updateNode = updateNode;
        }

        public JXTreeNodeSchedNode getUpdateParent() {
            return updateParent;
        }

        public JXTreeNodeSchedNode getUpdateNode() {
            return updateNode;
        }

        public Integer getObId() {
            return obId;
        }
    }

    protected static final Logger LOG = Logger.getLogger(ChangeStatusInteractor.class);

    /**
     * Result of the dialog: openDialog and cancel set it to null, and only okAction fills it.
     */
    private ObReportData obReportData;

    private JDialog dialog;

    /**
     * Source of the selection read by getObIds and reloadGui; it must be set before either is
     * called.
     */
    SchedJXTreeTableContext runView;

    JXTreeNodeFactory jxTreeNodeFactory;

    /**
     * Last status taken from the combo; okAction sets it even when the user then declines the
     * irreversible-status confirmation.
     */
    private OBStatus.Status status;

    /**
     * OB given to openDialog, copied into the report unchanged and possibly null.
     */
    private ObsBlock ob;

    private JTextArea publicComment;

    private JTextArea internalComment;

    private ChangeStatusPerformer changeStatusPerformer;

    private JComboBox changeStatus;

    /**
     * Ids shown in the dialog label; setObId, setObIds and every getObIds call replace them.
     */
    private Integer[] obIds;

    private String title;

    public JXTreeNodeFactory getJxTreeNodeFactory() {
        return jxTreeNodeFactory;
    }

    public void setJxTreeNodeFactory(JXTreeNodeFactory jxTreeNodeFactory) {
        this.jxTreeNodeFactory = jxTreeNodeFactory;
    }

    public SchedJXTreeTableContext getRunView() {
        return runView;
    }

    public void setRunView(SchedJXTreeTableContext runView) {
        this.runView = runView;
    }

    /**
     * Passes the Cancel button to cancel(), which is private to the outer class.
     */
    private final class CancelActionListener implements ActionListener {
        ChangeStatusInRunViewInteractorGui gui;

        public void actionPerformed(ActionEvent e) {
            gui.cancel();
        }

        public CancelActionListener(ChangeStatusInRunViewInteractorGui gui) {
            super();
            this.gui = gui;
        }
    }

    /**
     * Passes the OK button to okAction.
     */
    private final class OKActionListener implements ActionListener {
        ChangeStatusInRunViewInteractorGui gui;

        public void actionPerformed(ActionEvent e) {
            gui.okAction();
        }

        public OKActionListener(ChangeStatusInRunViewInteractorGui gui) {
            super();
            this.gui = gui;
        }

    }

    public OBStatus.Status getStatus() {
        return status;
    }

    /**
     * Wraps one id in a one-element array, so the label reads like a one-item selection.
     */
    public void setObId(Integer obId) {
        obIds = new Integer[] { obId };
    }

    /**
     * The warning has no owner window and stays above other windows, as the status dialog does.
     */
    public void warnUser(String msg) {
        String warnMsg = "Cannot perform the operation: \n" + msg;
        SimpleInputDialog info = new SimpleInputDialog(null, "WARNING", warnMsg);
        info.setAlwaysOnTop(true);
        info.setVisible(true);
    }

    public boolean isGUI() {
        return true;
    }

    /**
     * Only a ChangeStatusPerformer is accepted; any other Performer fails the cast with
     * ClassCastException. reloadGui needs it for getPhase2Service.
     */
    public void setPerformer(Performer performer) {
        this.changeStatusPerformer = (ChangeStatusPerformer)performer;

    }

    /**
     * A null report tells the caller the user backed out. Closing the window with the title-bar
     * button does not come through here, so obReportData keeps the null set when the dialog opened.
     */
    private void cancel() {
        status = null;
        obReportData = null;
        dialog.dispose();
    }

    /**
     * CANCELLED and TERMINATED build the report only after the user confirms; declining leaves the
     * dialog open and the report null, so the user can pick again or cancel. Every other status
     * builds the report at once. Disposing the dialog ends the blocking setVisible call in
     * openDialog.
     */
    public void okAction() {
        status = (OBStatus.Status)changeStatus.getSelectedItem();
        // we ask for confirmation in case the OB is to be terminated/cancelled
        if (OBStatus.Status.CANCELLED.equals(status) || OBStatus.Status.TERMINATED.equals(status)) {
            boolean confirm = askForConfirm();
            if (confirm) {
                obReportData = new ObReportData();
                obReportData.setPublicComment(publicComment.getText());
                obReportData.setInternalComment(internalComment.getText());
                obReportData.setStatus(status);
                obReportData.setOb(ob);
                dialog.dispose();
            }
        } else {
            obReportData = new ObReportData();
            obReportData.setPublicComment(publicComment.getText());
            obReportData.setInternalComment(internalComment.getText());
            obReportData.setStatus(status);
            obReportData.setOb(ob);
            dialog.dispose();
        }
    }

    /**
     * Returns true only for YES; NO, or closing the confirm box, counts as a refusal.
     */
    private boolean askForConfirm() {
        int result = JOptionPane.showConfirmDialog(dialog,
                "Warning: \n Cancelling/terminating an OB is an irreversible action, \n please confirm !", "Confirm",
                JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The title from setTitle becomes the window title; the border text is fixed.
     */
    public void openDialog(ObsBlock ob, OBStatus.Status[] comboList, boolean isRepeatConcatenation) {
        dialog = new JDialog(new JFrame(), title);
        this.ob = ob;
        // Cleared so a report from an earlier opening cannot carry over into this one.
        obReportData = null;
        // The placeholder only feeds the Old Status label below. The assignment replaces the local
        // parameter, so the field set above, and therefore the report, keep the OB that was passed
        // in, even when it is null.
        if (ob == null) {
            ob = new ObsBlock();
            ob.setObId(0);
            ob.setItemName("name");
            ob.setSchedRepId(0);
            ob.setStatus(OBStatus.Status.EXECUTED);
        }

        JPanel obPropertyPanel = new JPanel();

        obPropertyPanel.setBorder(BorderFactory.createEtchedBorder());
        obPropertyPanel.setLayout(new GridLayout(5, 2, 2, 2));
        JLabel obIdL = new JLabel("Ob id:");
        String obIdLabel = "No selection";
        // Shows only the first id followed by an ellipsis, whatever the count: [42] and [42, 43,
        // 44] both read "42...".
        if (obIds != null && obIds.length > 0) {
            obIdLabel = obIds[0] + "...";
        }
        JLabel obIdV = new JLabel(obIdLabel);
        obPropertyPanel.add(obIdL);
        obPropertyPanel.add(obIdV);

        JLabel obOldStatusL = new JLabel("Old Status:");
        JLabel obOldStatusV = new JLabel(OBStatus.getLongStatusValue(ob.getStatus()));
        obPropertyPanel.add(obOldStatusL);
        obPropertyPanel.add(obOldStatusV);

        JLabel obGradeL = new JLabel("New status:");
        // Offers exactly the statuses passed in. An empty array leaves the combo with no
        // selection, so okAction reads a null status and builds a report with it.
        changeStatus = new JComboBox(comboList);
        obPropertyPanel.add(obGradeL);
        obPropertyPanel.add(changeStatus);

        JPanel commentPanel = new JPanel();
        commentPanel.setLayout(new BoxLayout(commentPanel, BoxLayout.PAGE_AXIS));
        commentPanel.setName("panelPublicComment");
        JLabel label = new JLabel("Public comment:");
        commentPanel.add(label);
        label.setName("lblPublicComment");

        publicComment = new JTextArea(10, 20);
        publicComment.setName("txtPublicComment");
        publicComment.setDocument(new LimitedCharsModel(255));
        publicComment.setWrapStyleWord(true);
        publicComment.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(publicComment);
        scrollPane.setName("scrollPane_publicComment");
        commentPanel.add(scrollPane);

        JLabel labelInternal = new JLabel("Internal comment:");
        labelInternal.setName("lblInternalComment");
        commentPanel.add(labelInternal);
        internalComment = new JTextArea(10, 20);
        internalComment.setName("txtInternalComment");
        internalComment.setWrapStyleWord(true);
        internalComment.setLineWrap(true);
        internalComment.setDocument(new LimitedCharsModel(255));
        JScrollPane scrollInternalPane = new JScrollPane(internalComment);
        scrollInternalPane.setName("scrollPane_internalComment");
        commentPanel.add(scrollInternalPane);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setName("buttonDialogPanel");
        JButton ok = new JButton("OK");
        ok.setName("okButton");
        ok.addActionListener(new OKActionListener(this));
        buttonPanel.add(ok);
        JButton cancel = new JButton("Cancel");
        cancel.setName("cancel");
        cancel.addActionListener(new CancelActionListener(this));
        buttonPanel.add(cancel);

        JPanel mainDataPanel = new JPanel();

        mainDataPanel.setLayout(new GridLayout(2, 1, 20, 20));
        mainDataPanel.add(obPropertyPanel);
        mainDataPanel.add(commentPanel);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(mainDataPanel);
        mainPanel.add(buttonPanel);

        mainPanel.setBorder(BorderFactory.createTitledBorder("Change OB status. (USD only)"));

        // Because the dialog is modal, setVisible below blocks the calling thread until okAction
        // or cancel disposes it. The fixed 600x600 window is centred on screen and kept above
        // other windows.
        dialog.setModal(true);
        dialog.setSize(new Dimension(600, 600));
        dialog.add(mainPanel);
        dialog.setLocationRelativeTo(null);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);

    }

    /**
     * Manual demo with no OB and an empty status list; the warning appears only after the modal
     * dialog closes.
     */
    public static void main(String[] args) {
        ChangeStatusInRunViewInteractorGui gui = new ChangeStatusInRunViewInteractorGui();
        gui.openDialog(null, new OBStatus.Status[] {}, false);
        gui.warnUser("test");
    }

    public ObReportData getReportData() {
        return obReportData;
    }

    /**
     * An empty array is ignored and the previous ids stay; a null array throws
     * NullPointerException when its length is read.
     */
    public void setObIds(Integer[] obIds) {
        if (obIds.length > 0) {
            this.obIds = obIds;
        }
    }

    /**
     * Rebuilds obIds from the run view's selection on every call, in the collection's iteration
     * order, overwriting ids from setObId or setObIds. An empty selection gives an empty array.
     */
    public Integer[] getObIds() {
        Collection<ObsBlockNode> selectedNodeList = runView.getSelectedObsBlockNodes();
        obIds = new Integer[selectedNodeList.size()];
        int i = 0;
        for (ObsBlockNode ob : selectedNodeList) {
            obIds[i++] = ob.getObId();
        }
        return obIds;
    }

    public Performer getPerformer() {
        return changeStatusPerformer;
    }

    /**
     * Turns the run-view selection into NodeContainers. An OB directly under the root or a folder
     * is refreshed itself, together with its parent; an OB inside any other node refreshes that
     * enclosing node, together with the grandparent. Each selected node that is not an OB shows a
     * "No Ob selected" warning and is skipped.
     */
    public void reloadGui() {
        List<NodeContainer> nodeContainerList = new ArrayList<ChangeStatusInRunViewInteractorGui.NodeContainer>();
        JXTreeNodeSchedNode[] selectedNodeList = runView.getSelectedNodes();
        List<String> parentList = new ArrayList<String>();
        for (JXTreeNodeSchedNode selectedNode : selectedNodeList) {
            JXTreeNodeSchedNode parent = selectedNode.getParent();
            Integer obId = 0;
            if (selectedNode instanceof JXTreeNodeObsBlock) {
                JXTreeNodeObsBlock obTreeNode = (JXTreeNodeObsBlock)selectedNode;
                ObsBlockNode obNode = (ObsBlockNode)obTreeNode.getSchedEdge().getSchedNode();
                obId = obNode.getObId();
                JXTreeNodeSchedNode updateNode = null;
                JXTreeNodeSchedNode updateParent = null;
                if (parent == null || parent instanceof JXTreeNodeFolder) {
                    updateNode = selectedNode;
                    updateParent = parent;
                } else {
                    updateNode = parent;
                    updateParent = parent.getParent();
                }

                // Enclosing nodes are deduplicated by name. Selecting OBs 5 and 6 inside group G
                // gives one container (5, G, G's parent), and 6 is dropped. Two different
                // enclosing nodes with the same name also collapse into one container.
                if (parent == null || parent instanceof JXTreeNodeFolder) {
                    NodeContainer nodeContainer = new NodeContainer(obId, updateNode, updateParent);
                    nodeContainerList.add(nodeContainer);

                } else {
                    // only one container per parent node
                    if (!parentList.contains(parent.getName())) {
                        NodeContainer nodeContainer = new NodeContainer(obId, updateNode, updateParent);
                        nodeContainerList.add(nodeContainer);
                        parentList.add(parent.getName());
                    }
                }
            } else {
                warnUser("No Ob selected");
            }
        }
        // Runs inline when already on the Swing event thread and otherwise queues with
        // invokeLater, so tree changes happen on that thread. In the queued case reloadGui returns
        // before the refresh is done, and changeStatusPerformer must already be set.
        Runnable runnable = new UpdateGuiRunnable(changeStatusPerformer.getPhase2Service(), nodeContainerList,
                getJxTreeNodeFactory(), runView);
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    public Boolean validate() {
        return true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Example: a calendar time of 1,000,000 ms gives a Date at 1,001,000 ms.
     */
    public Date getTime() {
        long timeInMillis = CalendarWrapper.getCalendarTimeInMilliseconds();
        // add one second to the current time
        Date time = new Date(timeInMillis + 1000);
        return time;
    }

    public void setDbbView(DbbView dbbView) {
    }

    public void updateGui(OBStatus.Status newStatus) {

    }

}
