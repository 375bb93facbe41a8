package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.gui.DataProvider;
import org.renvivel.ohs.core.gui.models.IntModel;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Initial data selection panel for the rank wizard.
 */
public class OBSelectPanel extends JPanel implements DataProvider {
    /**
     * The standard font to use for value fields.
     */
    private final Font valueFieldFont = new Font("Verdana", Font.PLAIN, 12);

    /**
     * Minimum width for the list-boxes.
     */
    private static final int MIN_WIDTH = 70;

    /**
     * Log utility.
     */
    private static Logger LOG = Logger.getLogger(OBSelectPanel.class);

    /**
     * The serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Repository for the data widgets.
     */
    private OrangWidgetsData dataWidgets = null;

    /**
     * The combo box for the duration.
     */
    private JComboBox durationComboBox = new JComboBox();

    /**
     * A label for the duration.
     */
    private JLabel durationLabel = new JLabel();

    /**
     * List of queues.
     */
    private JList listBoxQueues = new JList(new DefaultListModel());

    /**
     * The button to set the start-time to now.
     */
    private JButton nowButton;

    /**
     * A radio button to be able to select if the execution test should be taken into account for the ranking.
     */
    private JCheckBox radioButtonActiveExecutable = new JCheckBox();

    /**
     * Label for the start-time.
     */
    private JLabel startTimeLabel = new JLabel();

    /**
     * The text field for the start-time.
     */
    private JTextField startTimeTextField = new JTextField();

    /**
     * The text field for the StepSize.
     */
    private JTextField stepJTextField = new JTextField();

    /**
     * A label for the StepInterval.
     */
    private JLabel stepIntervalLabel = new JLabel();

    /**
     * The string containing the error message if the data is not ready.
     */
    private String valString;

    /**
     * Constructor.
     * 
     * @param dataWidgets
     *            The repository for the data widgets.
     */
    public OBSelectPanel(OrangWidgetsData dataWidgets) {
        // GridBagLayout is required by the constraints used in create.
        super(new GridBagLayout());
        this.dataWidgets = dataWidgets;

        // Components must exist before initialize attaches the focus listener.
        create();
        initialize();
    }

    /**
     * Create the panel structure and set up the components for this panel.
     * 
     * @return this panel
     */
    public JPanel create() {

        // queues
        listBoxQueues.setName("listBoxQueues");
        listBoxQueues.setFont(valueFieldFont);
        // The height of 100 is paired with 5 visible rows; the same size is also applied to the
        // scroll pane so the list keeps its minimum width.
        Dimension listSize = new Dimension(MIN_WIDTH, 100);
        listBoxQueues.setVisibleRowCount(5);
        listBoxQueues.setMinimumSize(listSize);
        listBoxQueues.setSize(listSize);

        listBoxQueues.setSize(listSize);
        listBoxQueues.setToolTipText("Select Queues to be ranked");
        addMenuPopUpToList(listBoxQueues);
        JScrollPane jscrollpane1 = new JScrollPane();
        jscrollpane1.setViewportView(listBoxQueues);
        jscrollpane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jscrollpane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jscrollpane1.setPreferredSize(listSize);
        jscrollpane1.setMinimumSize(listSize);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0, 0, 1, 0); // bottom padding
        // The list spans columns 3 to 10, the same span as the start-time field and Now button
        // together in row 4.
        gbc.gridwidth = 8;
        gbc.gridx = 3;
        gbc.gridy = 2;
        add(jscrollpane1, gbc);

        // start-time label
        startTimeLabel.setName("startTimeLabel");
        startTimeLabel.setText("UT Time");
        startTimeLabel.setToolTipText("UT Start-Time");
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 0, 0, 5); // right
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 4;
        add(startTimeLabel, gbc);

        // start-time
        startTimeTextField.setName("startTimeTextField");
        startTimeTextField.setFont(valueFieldFont);

        ImageIcon timeIcon = OTAppConfig.getAppConfig().getIconTime();

        // now setup
        nowButton = new JButton();
        nowButton.setName("btnCurrentTime");
        // The Now button resets the field to whatever start date the data repository currently
        // reports.
        nowButton.setAction(new AbstractAction("To Now", timeIcon) {

            /**
             * Default serial version UID
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                getStartTimeTextField().setText(dataWidgets.getStartISODate());
            }

        });
        nowButton.setToolTipText("UT Start-Time to Current-Time");
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 4;
        gbc.gridx = 3;
        gbc.gridy = 4;
        add(startTimeTextField, gbc);

        JPanel nowButtonPanel = new JPanel();
        nowButtonPanel.add(nowButton);
        nowButtonPanel.setName("nowButtonPanel");

        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 4;
        gbc.gridx = 7;
        gbc.gridy = 4;
        add(nowButtonPanel, gbc);

        // duration label
        durationLabel.setText("Duration");
        durationLabel.setToolTipText("Duration in Hours");
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 0, 0, 5); // right
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 5;

        add(durationLabel, gbc);

        // Duration
        durationComboBox.setName("durationComboBox");
        durationComboBox.setFont(valueFieldFont);

        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 4;
        gbc.gridx = 3;
        gbc.gridy = 5;
        add(durationComboBox, gbc);

        // Executable selection
        radioButtonActiveExecutable.setActionCommand("Active");
        radioButtonActiveExecutable.setName("radioButtonActiveExecutable");
        radioButtonActiveExecutable.setText("Exec at Start-Time");
        radioButtonActiveExecutable.setToolTipText("Executable at UT start time only");
        JPanel execButtonPanel = new JPanel();
        execButtonPanel.setName("execButtonPanel");
        execButtonPanel.add(radioButtonActiveExecutable);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 4;
        gbc.gridx = 7;
        gbc.gridy = 5;
        add(execButtonPanel, gbc);

        // Observable section
        stepIntervalLabel.setText("Rank Rows");
        stepIntervalLabel.setToolTipText("Number of rows in Observable/Non Observable OB panel.");
        stepIntervalLabel.setName("stepIntervalLabel");
        stepJTextField.setName("stepJTextField");
        // IntModel backs the field's document, so the text passed to getObservableRows comes
        // through that model.
        stepJTextField.setDocument(new IntModel());
        stepJTextField.setFont(valueFieldFont);
        gbc.weightx = (0);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 0, 0, 5); // right
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 6;
        add(stepIntervalLabel, gbc);
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 5, 0); // bottom padding
        gbc.gridwidth = 8;
        gbc.gridx = 3;
        gbc.gridy = 6;
        add(stepJTextField, gbc);

        return this;
    }

    /**
     * Adds a popup menu with a queue refresh entry to the given list.
     * 
     * @param listBoxQueues
     *            the list to attach the popup menu to
     * @return the popup menu
     */
    private JPopupMenu addMenuPopUpToList(JList listBoxQueues) {
        JPopupMenu popup = new JPopupMenu();

        ImageIcon imageLocation = OTAppConfig.getAppConfig().getIconRefresh();

        JMenuItem menuItem = new JMenuItem("Refresh Queues", imageLocation);
        menuItem.addActionListener(new RefreshListQueueActionListener());
        popup.add(menuItem);
        listBoxQueues.addMouseListener(new PopupListener(popup));
        return popup;
    }

    /**
     * List to handle the popup menu.
     */
    class PopupListener extends MouseAdapter {
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Checked on both press and release because which event is the popup trigger depends on
         * the platform.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Action Listener to handle the pop-up menu selection to refresh the queue list.
     */
    public class RefreshListQueueActionListener implements ActionListener {

        /**
         * Refresh the queue list.
         * 
         * @param e
         *            Action Event.
         * 
         */
        public void actionPerformed(ActionEvent e) {
            refreshQueueList();

        }
    }

    /**
     * Initialization of the panel.
     */
    protected void initialize() {

        startTimeTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // On leaving the field, a partial ISO date is completed. Text that cannot be parsed is
            // left as typed, and isReady reports it later.
            public void focusLost(FocusEvent e) {

                String currentISODate = startTimeTextField.getText();
                try {
                    String newDate = Convert.completeISODateString(currentISODate);
                    startTimeTextField.setText(newDate);
                }
                catch (ParseException e1) {
                    // do nothing
                }

            }

        });
    }

    /**
     * Set the default values.
     * 
     * @param prefs
     *            The preferences for this panel.
     */
    public void initData(Preferences prefs) {
        // Duration choices must be added before the preference value below is selected among them.
        Utilities.addItems(getDurationComboBox(), dataWidgets.getDurationRangeList());

        QueueInfo[] queueList = dataWidgets.getQueues();
        setQueueListData(queueList);

        // Observation section
        getStartTimeTextField().setText(dataWidgets.getStartISODate());

        /* Get the default queue list from the preferences and creates the selected list */
        LOG.debug("init data 'OB to consider'");
        // Default queues are stored as a comma-separated preference; a missing key gives an empty
        // list.
        String[] queuesList = TextUtils.stringToStringArray(prefs.get("orang.def.queues", ""), ",", true);
        TreeSet<String> selectedQueueList = TextUtils.stringArrayToTree(queuesList);

        TreeSet<QueueInfo> selectedQueueInfoList = new TreeSet<QueueInfo>();
        // Stays empty when no defaults are set or the database read fails, so no queue is
        // preselected.
        String[][] queueListLocal = new String[0][2];

        try {
            if (selectedQueueList.size() > 0) {
                queueListLocal = DBdataHelper.getInstance().readDoubleStringArray(Phase2SelectStmt.selectQueues(selectedQueueList));
            }
            else {
                LOG.warn("No default queues defined.");
            }
        }
        catch (ObjectIOException e) {
            LOG.error("No queues found ", e);
        }

        for (int i = 0; i < queueListLocal.length; i++) {
            String currentQueue = queueListLocal[i][0];
            // Column 1 of the query result must be an integer string, or Integer.valueOf throws
            // NumberFormatException.
            Integer currentQueueId = Integer.valueOf(queueListLocal[i][1]);

            QueueInfo queueInfo = new QueueInfo(currentQueue, currentQueueId);
            selectedQueueInfoList.add(queueInfo);
        }

        // Default queues are matched against the list entries by QueueInfo equality, so only
        // queues still present in the list get selected.
        selIndexQueueList(selectedQueueInfoList);

        // The default of 200 rows applies only when no preference exists.
        getStepJTextField().setText(prefs.get("orang.def.step", "200"));

        /* Get the duration from the preferences */
        String selectedEl = prefs.get("orang.def.duration", "1");
        // The generic element is expected to equal one combo entry; otherwise setSelectedItem
        // leaves the selection as it was.
        DurationElement el = DurationElement.generateGenericElement(selectedEl);

        LOG.debug(selectedEl);
        getDurationComboBox().setSelectedItem(el);
        Object selectedItem = getDurationComboBox().getSelectedItem();

        /* Executable tick */
        setCheckBoxSelection(radioButtonActiveExecutable, prefs.getBoolean("orang.def.exec.selected", true));

        LOG.debug(selectedItem);
    }

    /**
     * Be able to set  @param jcheckBox and invoke action listener
     * @param jcheckBox Executable/Active CheckBox
     * @param value boolean value, execute the script in the active mode.
     */
    private void setCheckBoxSelection(JCheckBox jcheckBox, boolean value) {
        // setSelected does not fire action events, so the listeners are invoked by hand with a
        // null event; listeners must accept null.
        jcheckBox.setSelected(value);

        ActionListener[] actionListeners = jcheckBox.getActionListeners();

        for (int i = 0; i < actionListeners.length; i++) {
            ActionListener listener = actionListeners[i];
            listener.actionPerformed(null);
        }
    }

    /**
     * Set-up the queue list.
     * @param queueSelList
     */
    private void selIndexQueueList(TreeSet<QueueInfo> queueSelList) {
        ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();

        for (int i = 0; i < listBoxQueues.getModel().getSize(); i++) {
            QueueInfo currentValue = (QueueInfo) listBoxQueues.getModel().getElementAt(i);

            if (queueSelList.contains(currentValue)) {
                selectedIndexes.add(Integer.valueOf(i));
            }
        }
        int[] selectedArray = new int[selectedIndexes.size()];
        // With no matches the current selection is left unchanged and nothing is scrolled.
        if (selectedArray.length > 0) {
            for (int i = 0; i < selectedArray.length; i++) {
                selectedArray[i] = (selectedIndexes.get(i)).intValue();
            }
            listBoxQueues.setSelectedIndices(selectedArray);
            // Scrolls so that the first selected queue is visible.
            listBoxQueues.ensureIndexIsVisible(selectedArray[0]);
        }
    }

    /**
     * Set the data for the queues 
     * @param newQueues
     *            The queue <string,id  > tupels
     */
    private void setQueueListData(QueueInfo[] newQueues) {
        listBoxQueues.setListData(newQueues);
    }

    /**
     * Check if the default values for this panel are ready. (included in update model) 
     * e.g for the  start-date  
     * @return true if the data is ready, false if not.
     */
    protected boolean isReady() {
        valString = new String();
        boolean result = true;

        // Only the date and queue checks set result to false. Step and duration problems only add
        // text to valString.
        if (!isISODate(startTimeTextField.getText())) {
            valString = "Start time invalid.";
            result = false;
        }

        // A negative index means nothing is selected.
        if (listBoxQueues.getSelectedIndex() < 0) {
            valString += "\n Please select at least one queue";
            result = false;
        }

        String step = stepJTextField.getText();

        if (step == null) {
            valString += "\n Invalid step interval";
        }
        else if (step.equals("")) {
            valString += "\n Invalid step interval";
        }
        // Throws NullPointerException if the combo box has no selected item.
        String duration = ((DurationElement) durationComboBox.getSelectedItem()).getValue();
        if (duration == null) {
            valString += "\n Invalid duration";
        }
        else if (duration.equals("")) {
            valString += "\n Invalid duration";
        }
        return result;
    }

    /**
     * A method to check if a String is a ISO date string. 
     * Returns true if the given value is a date string. Returns false if it is not.
     * @param text
     * @return
     */
    private boolean isISODate(String text) {
        boolean result = true;

        try {
            // Only used for its ParseException; the value it returns is discarded.
            Convert.ISOdateToLong(text);
        }
        catch (ParseException e) {
            result = false;
        }
        return result;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public OrangWidgetsData getDataWidgets() {
        return dataWidgets;
    }

    public JComboBox getDurationComboBox() {
        return durationComboBox;
    }

    public JButton getNowButton() {
        return nowButton;
    }

    public JTextField getStartTimeTextField() {
        return startTimeTextField;
    }

    public JTextField getStepJTextField() {
        return stepJTextField;
    }

    /**
     * Returns if the active execution parameter should be taken to decide if the script is executable.
     */
    public boolean getExecutableSelection() {
        return radioButtonActiveExecutable.isSelected();
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.core.dbb.gui.DataProvider#updateModel(java.lang.Object)
     */
    public void updateModel(OrangModel model) {
        // The selection type is fixed at 2 for this panel.
        model.setObSelectionType(2);
        // 1. queue list
        TreeSet<QueueInfo> queues = getSelectedQueues();
        model.setSelectedQueues(queues);

        // 2. start date
        Date startDate = getStartDate();

        // #Note: only will set the system time in test env and not in production!
        if (OTAppConfig.getAppConfig().isTestEnvSetUp()) {
            LOG.warn("Test Setup: System time considered by OT  is:" + startDate);
            CalendarWrapper.setCurrentDate(startDate);
        }

        model.setStartDate(startDate);

        // 3. end date
        Date endDate = getEndDate();
        model.setEndDate(endDate);

        // 4. step interval
        int interval = this.getObservableRows();
        model.setStepInterval(interval);

        // 5. executable
        boolean executableEnabled = this.radioButtonActiveExecutable.isSelected();
        model.setExecutionCheck(executableEnabled);
    }

    /**
     * Returns the rank steps to be applied.
     * 
     * @return the step number.
     */
    public int getObservableRows() {
        String intervalStr = stepJTextField.getText();
        // Any text that is not an integer, including empty text, is replaced by 10 both in the
        // field and in the returned value.
        Integer numRows = Integer.valueOf(10);
        try {
            numRows = Integer.valueOf(intervalStr);
        }
        catch (Exception e) {
            stepJTextField.setText("10");
            LOG.warn("Orang Rows not selected, default to 10", e);
        }
        return numRows.intValue();
    }

    /**
     * Return the start date currently set in the panel. Convert the non valid date string to its proper date representation.
     * @return
     */
    public Date getStartDate() {
        String isoDate = startTimeTextField.getText();
        // Re-reads and converts the field on every call; getEndDate depends on it.
        Date startDate = OrangWidgetsData.convertGUIisoDate(isoDate);
        return startDate;
    }

    /**
     * Set the start date text.
     * @param date the start date as ISO string.
     */
    public void setStartDate(String date) {
        startTimeTextField.setText(date);
    }

    /**
     * Get the end date.
     * @return the end date.
     */
    public Date getEndDate() {
    	String duration = ((DurationElement) durationComboBox.getSelectedItem()).getValue();
        // The end date is the start date plus the selected duration, for example a 1 hour duration
        // from 10:00 gives 11:00.
        String endDateStr = OrangWidgetsData.getISOEndDate(duration, getStartDate());
        Date endDate = OrangWidgetsData.convertGUIisoDate(endDateStr);
        return endDate;
    }

    /**
     * Get the list of queues selected.
     * @return the list of queues selected.
     */
    TreeSet<QueueInfo> getSelectedQueues() {
        // The length of selected values and of selected indices should match; the loop walks the
        // indices through the model.
        int numItems = listBoxQueues.getSelectedValues().length;
        TreeSet<QueueInfo> queues = new TreeSet<QueueInfo>();
        int[] indices = listBoxQueues.getSelectedIndices();
        for (int i = 0; i < numItems; i++) {
            queues.add((QueueInfo) listBoxQueues.getModel().getElementAt(indices[i]));
        }
        return queues;
    }

    /**
     * Returns the validation string. This string contains the error message if the data is not ready.
     * 
     */
    public String getValidationString() {
        if (valString != null) {
            return valString;
        }
        else {
            return "";
        }
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.core.dbb.gui.DataProvider#retrieveSelected(java.lang.String)
     */
    public String retrieveSelected(String retrievedData) {
        StringBuffer ret = new StringBuffer();
        
        // treeset to avoid having duplicates
        TreeSet<QueueInfo> queueList = new TreeSet<QueueInfo>();
        
        // Replaces the empty set created above; the result is sorted by QueueInfo ordering with
        // duplicates removed.
        queueList = getSelectedQueues();

        int len = queueList.size();

        // Builds an SQL-style list such as ('A','B') with each name quoted; when nothing is
        // selected the result is ().
        if (len > 0) {

            Iterator<QueueInfo> iterator = queueList.iterator();
            QueueInfo nextQueue = (QueueInfo) iterator.next();
            String value = TextUtils.quoteSqlString(nextQueue.getQueue());
            ret.append("('").append(value);
            while (iterator.hasNext()) {
                nextQueue = (QueueInfo) iterator.next();
                value = TextUtils.quoteSqlString(nextQueue.getQueue());
             
                ret.append("','").append(value);
            }
            ret.append("')");
        }
        else {
            ret.append("()");
        }
        return ret.toString();
    }

    /**
     * Forces refreshing the queue list.
     */
    public void refreshQueueList() {

        // The repository is reloaded first, so getQueues below returns the fresh data.
        dataWidgets.loadQueues();

        // get reference to user queue selection

        TreeSet<QueueInfo> queueSelList = getSelectedQueues();

        // get new queues from the repository
        QueueInfo[] newQueues = dataWidgets.getQueues();
        // set the list model to new queues
        setQueueListData(newQueues);

        // sel select again list elements
        selIndexQueueList(queueSelList);

        // repaint button and list
        this.repaint();
    }

}
