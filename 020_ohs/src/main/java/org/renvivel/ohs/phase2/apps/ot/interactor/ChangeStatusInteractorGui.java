/*
 * Collects a new OB status and a public and an internal comment in a modal dialog and returns them
 * to the caller as an ObReportData. openDialog blocks until OK, Cancel or the title-bar close ends
 * the dialog, and each of these sets the report and status fields that getReportData and getStatus
 * then return. Ids set with setObId or setObIds before opening fill the id label. The
 * repeat-concatenation flag passed to openDialog adds a fixed first line to the internal comment.
 * updateGui writes a status back into the selected rows of a DbbView, and validate returns a flag
 * the caller can set.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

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
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class ChangeStatusInteractorGui implements ChangeStatusInteractor {

    protected static final Logger LOG = Logger.getLogger(ChangeStatusInteractor.class);

    /**
     * Null until okAction completes; cancel and the title-bar close set it back to null.
     * openDialog does not clear it.
     */
    private ObReportData obReportData;

    private JDialog dialog;

    private OBStatus.Status status;

    private ObsBlock ob;

    private JTextArea publicComment;

    private JTextArea internalComment;

    private Performer performer;

    private JComboBox changeStatus;

    private Integer[] obIds;
    
    /**
     * Returned by validate(); it stays true unless setValidate(false) is called.
     */
    private boolean validate = true;
    /**
     * Used as the border text around the dialog content, not as the window title, which is always
     * "OB"; null falls back to "Change OB status.".
     */
    private String title;

    /**
     * Copied from openDialog so that okAction can add the fixed first line to the internal
     * comment.
     */
    private boolean isRepeatConcatenation;
    
    /**
     * Table changed by updateGui; while it is null, updateGui does nothing.
     */
    private DbbView dbbView;
    
    

    public void setTitle(String title) {
        this.title = title;
    }
    
    public ChangeStatusInteractorGui() {
    }
    
    public ChangeStatusInteractorGui(String title) {
        this.title=title;
    }
   


    private final class CancelActionListener implements ActionListener {
        ChangeStatusInteractorGui gui;

        public void actionPerformed(ActionEvent e) {
            gui.cancel();
        }

        public CancelActionListener(ChangeStatusInteractorGui gui) {
            super();
            this.gui = gui;
        }
    }

    private final class OKActionListener implements ActionListener {
        ChangeStatusInteractorGui gui;

        public void actionPerformed(ActionEvent e) {
            gui.okAction();
        }

        public OKActionListener(ChangeStatusInteractorGui gui) {
            super();
            this.gui = gui;
        }

    }

    public OBStatus.Status getStatus() {
        return status;
    }

    public void setObId(Integer obId) {
        obIds = new Integer[] { obId };
    }

    /**
     * Unlike the run-view variant, this warning is not forced above other windows.
     */
    public void warnUser(String msg) {
        String warnMsg = "Cannot perform the operation: \n" + msg;
        SimpleInputDialog info = new SimpleInputDialog(null, "WARNING", warnMsg);
        info.setVisible(true);
    }
    
    /**
     * Writes newStatus's toString into the "Status" column of every selected row. With no DbbView
     * set nothing happens; a null newStatus throws NullPointerException.
     */
    public void updateGui(OBStatus.Status newStatus) {
        if (dbbView!=null) {
            int[] selectedRows = dbbView.getSelectedRows();
            dbbView.setValueAt(newStatus.toString(), selectedRows, "Status");        
        }
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
        this.performer = performer;

    }

    /**
     * Clears status and report so the caller sees no choice, then disposes the dialog, which
     * releases openDialog.
     */
    private void cancel() {
        status = null;
        obReportData = null;
        dialog.dispose();
    }

    /**
     * Follows the same flow as the run-view dialog. For a repeat concatenation the internal
     * comment gets a fixed first line: typing "late" gives "Repeat Concatenation triggered OB
     * status change.\nlate". Declining the confirmation leaves the dialog open.
     */
    public void okAction() {
        status = (OBStatus.Status)changeStatus.getSelectedItem();
        // we ask for confirmation in case the OB is to be terminated/cancelled
        if (OBStatus.Status.CANCELLED.equals(status) || OBStatus.Status.TERMINATED.equals(status)) {
            boolean confirm = askForConfirm();
            if (confirm) {
                obReportData = new ObReportData();
                obReportData.setPublicComment(publicComment.getText());
                obReportData.setInternalComment((isRepeatConcatenation ? "Repeat Concatenation triggered OB status change.\n" : "") + internalComment.getText());
                obReportData.setStatus(status);
                obReportData.setOb(ob);
                dialog.dispose();
            }
        } else {
            obReportData = new ObReportData();
            obReportData.setPublicComment(publicComment.getText());
            if (isRepeatConcatenation) {
                obReportData.setInternalComment("Repeat Concatenation triggered OB status change.\n"+internalComment.getText());
            } else {
                obReportData.setInternalComment(internalComment.getText());
            }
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
     * The dialog is modal, so this method blocks in setVisible until the dialog closes.
     */
    public void openDialog(ObsBlock ob, OBStatus.Status[] comboList, boolean isRepeatConcatenation) {
        dialog = new JDialog(new JFrame(), "OB");
        // Closing from the title bar does not go through cancel, so this listener clears the
        // result the same way; without it, a report from an earlier OK would still be returned.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                status = null;
                obReportData = null;
            }

        });
        this.isRepeatConcatenation=isRepeatConcatenation;
        dialog.setName("changeStatusDialog");
        // The placeholder only feeds the Old Status label; the field set above, and so the report,
        // keep the OB that was passed in, even when it is null.
        this.ob = ob;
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
        // Shows at most two ids: [7] reads "7", [7, 8] reads "7, 8", and [7, 8, 9] reads "7, 8,
        // ...".
        if (obIds != null && obIds.length > 0) {
            if (obIds.length==1) {
                obIdLabel = String.valueOf(obIds[0]);
            } else if (obIds.length==2) {
                obIdLabel = obIds[0] + ", " + obIds[1];
            } else {
                obIdLabel = obIds[0] + ", " + obIds[1]+ ", ...";

            }
        }
        JLabel obIdV = new JLabel(obIdLabel);
        obPropertyPanel.add(obIdL);
        obPropertyPanel.add(obIdV);

        JLabel obOldStatusL = new JLabel("Old Status:");
        JLabel obOldStatusV = new JLabel(OBStatus.getLongStatusValue(ob.getStatus()));
        obPropertyPanel.add(obOldStatusL);
        obPropertyPanel.add(obOldStatusV);

        JLabel obGradeL = new JLabel("New status:");
        // An empty status array leaves no selection, so okAction reads a null status.
        changeStatus = new JComboBox(comboList);
        changeStatus.setName("changeStatus");
        obPropertyPanel.add(obGradeL);
        obPropertyPanel.add(changeStatus);

        JPanel commentPanel = new JPanel();
        commentPanel.setLayout(new BoxLayout(commentPanel, BoxLayout.PAGE_AXIS));
        commentPanel.setName("commentPanel");
        JLabel label = new JLabel("Public comment:");
        commentPanel.add(label);

        publicComment = new JTextArea(10, 20);
        publicComment.setName("publicComment");
        publicComment.setDocument(new LimitedCharsModel(255));

        publicComment.setWrapStyleWord(true);
        publicComment.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(publicComment);
        scrollPane.setName("scrollPane_publicComment");
        commentPanel.add(scrollPane);

        JLabel labelInternal = new JLabel("Internal comment:");
        commentPanel.add(labelInternal);
        internalComment = new JTextArea(10, 20);
        internalComment.setName("internalComment");
        internalComment.setWrapStyleWord(true);
        internalComment.setLineWrap(true);
        internalComment.setDocument(new LimitedCharsModel(255));
        JScrollPane scrollInternalPane = new JScrollPane(internalComment);
        commentPanel.add(scrollInternalPane);
        scrollInternalPane.setName("scrollPane_internalComment");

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

        if (title!= null) {
            mainPanel.setBorder(BorderFactory.createTitledBorder(title));
         } else {
             mainPanel.setBorder(BorderFactory.createTitledBorder("Change OB status."));
         }

        dialog.setModal(true);
        dialog.add(mainPanel);
        
        // Placement and size go through ApplicationUtilities.rememberPositionAndSize, keyed by
        // ChangeStatusInRunViewInteractorGui.class, with a 700x700 Dimension. This call must come
        // before setVisible, because setVisible blocks.
        ApplicationUtilities.rememberPositionAndSize(ChangeStatusInRunViewInteractorGui.class, dialog,
                new Dimension(700, 700));
        dialog.setVisible(true);

    }

    /**
     * Manual demo with no OB and an empty status list; the warning appears only after the modal
     * dialog closes.
     */
    public static void main(String[] args) {
        ChangeStatusInteractorGui gui = new ChangeStatusInteractorGui();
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
     * Returns the stored array itself, or null if no ids were ever set; unlike the run-view
     * variant, nothing is read from a selection.
     */
    public Integer[] getObIds() {
        return obIds;
    }

    public Performer getPerformer() {
        return performer;
    }


    public void reloadGui() {

    }

    public Boolean validate() {
       return validate;
    }

    public void setValidate(boolean b) {
        this.validate=b;
    }

    /**
     * Example: a calendar time of 1,000,000 ms gives a Date at 1,001,000 ms.
     */
    public Date getTime() {
        long timeInMillis = CalendarWrapper.getCalendarTimeInMilliseconds();
        // add one second to the current time
        Date time = new Date(timeInMillis+1000);
        return time;
    }

    public void setDbbView(DbbView dbbView) {
        this.dbbView = dbbView;       
    }
    
  

}
