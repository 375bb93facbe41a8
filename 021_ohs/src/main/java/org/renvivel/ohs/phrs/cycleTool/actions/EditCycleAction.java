package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.JTextAreaLeftAlignWrap;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * <p>
 * Description: Edit information related to a cycle, like :
 * <li> <ul>
 * supported telescopes/instrument couples;
 * <ul>
 * <ul>
 * Assigned interferometric instruments, baselines and wavelengths;
 * <ul>
 * <ul>
 * Supported countries and months;
 * <ul>
 * <ul>
 * Periods for large programmes;
 * <ul>
 * </li>
 * </p>
 */
public class EditCycleAction extends ActionSuperclass {
	private CycleToolDbWin cycleMain_;

	private DbbView view_;

	private String appName_;

	private String title_;

	/**
	 * This action can be assigned to a cycle editing interface
	 * 
	 * @param cycleMain_
	 *            The win activating this action
	 * @param view_
	 *            The dbb view
	 * @param appName_
	 *            The dobase name
	 * @param title_
	 *            The input dialog title
	 */
	public EditCycleAction(final CycleToolDbWin cycleMain_,
			final DbbView view_, final String appName_, final String title_) {
		super(cycleMain_, title_);
		this.cycleMain_ = cycleMain_;
		this.view_ = view_;
		this.appName_ = appName_;
		this.title_ = title_;
	}

	/**
	 * Open the edit dialog for the selected cycle and save it if confirmed
	 * 
	 * @param event
	 *            The invoking action event
	 */
	public void actionPerformedImpl(final ActionEvent event) {
		// The previous cursor is captured so it can be put back after the wait cursor; it is
		// restored after the try block, so it comes back on both success and failure.
		final Cursor cursor = cycleMain_.getCursor();
		cycleMain_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The selected id is read at click time; a null id would fail on longValue() in
			// retrieveCycleObj and end up in the error dialog below.
			final Cycle cycle = retrieveCycleObj(cycleMain_
					.getSelectedCycleId());
			// The cycle must be registered as current before the panels are built, because the
			// list and button wiring below goes through the same CycleManager singleton.
			CycleManager.getInstance().setCurrentCycle(cycle);

			// The cycle is saved only when the dialog returns choice 0; any other choice leaves
			// the database untouched, although edits made through CycleManager may already be on
			// the in-memory object.
			if (buildCyclePanel(cycle)) {
				saveCycle(cycle);
			}

		} catch (Exception e) {
			stdlog_.error("Error editing cycle", e);
			JOptionPane.showMessageDialog(cycleMain_, e.getMessage());
		}
		cycleMain_.setCursor(cursor);
	}

	/**
	 * Build the panel with a simple dialog
	 * 
	 * @param cycle
	 *            The cycle to modify
	 * @return true if the ok button has been pressed
	 */
	private boolean buildCyclePanel(final Cycle cycle) {
		final JPanel cyclePnl = newCyclePanel(cycle);
		final SimpleInputDialog dialog = new SimpleInputDialog(cycleMain_,
				title_, "New Cycle : ", null, new Component[] { cyclePnl });
		dialog.show();

		// Choice 0 is taken as the confirming button; every other value, including closing the
		// window, counts as cancel.
		if (dialog.getUserChoice() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Build the tabbed panel holding all the cycle information
	 * 
	 * @param cycle
	 *            The cycle to modify
	 * @return The panel containing the tabs
	 */
	private JPanel newCyclePanel(final Cycle cycle) {
		final JPanel topPnl = new JPanel();
		final JTabbedPane tabPnl = new JTabbedPane();
		final JPanel tel_instrPnl = new JPanel();

		// cycle top information
		final JPanel cycleTopInfoPnl = buildCycleTopInfoPanel(cycle);

		// Telescope/Instruments info
		final JPanel cycleTelInstrPnl = buildCycleTelInstrInfo(cycle);

		// Month/Periods info
		final JPanel cycleMonthsPnl = buildCycleMonthsPeriodsCountriesInfo(cycle);

		// Interfereometric info
		final JPanel cycleInterfPnl = buildCycleInterferometricInfo(cycle);

		// Tabs are added in this order, so index 0 is the properties tab shown first.
		tabPnl.addTab("Cycle properties", cycleTopInfoPnl);
		tabPnl.addTab("Telescopes", cycleTelInstrPnl);
		tabPnl.addTab("Months/Periods/Countries", cycleMonthsPnl);
		tabPnl.addTab("Interferometry", cycleInterfPnl);

		topPnl.add(tabPnl);
		return topPnl;
	}

	/**
	 * Build the assigned telescopes/instruments panel
	 * 
	 * @param cycle
	 *            The cycle
	 * @return The JPanel for telescopes/instruments
	 */
	private JPanel buildCycleTelInstrInfo(final Cycle cycle) {
		final CycleManager cycleManager = CycleManager.getInstance();
		final JLabel telLabel = new JLabel("TelescopeList");
		final JList telList = new JList();
		final JButton telAssignBut = new JButton("Edit Telescopes");
		final JPanel telListPnl = buildPanelList(telLabel, telList,
				telAssignBut);
		// The list is handed to CycleManager so the manager can fill it and read its selection;
		// the panel itself never sets its data.
		cycleManager.setViewTelList(telList);

		telAssignBut.addActionListener(new AssignNewTelAction(cycleMain_,
				cycleManager, title_));

		final JLabel instLabel = new JLabel("InstrumentList");
		final JList instList = new JList();
		final JButton instAssignBut = new JButton("Assign Instruments");
		final JPanel instListPnl = buildPanelList(instLabel, instList,
				instAssignBut);
		// The instrument button is registered with the manager as well, which lets the manager
		// control it separately from the list.
		cycleManager.setInstButton(instAssignBut);
		cycleManager.setViewInstList(instList);

		instAssignBut.addActionListener(new AssignNewInstrAction(cycleMain_,
				cycleManager, title_));

		final JPanel telInstListPnl = new JPanel();
		telInstListPnl.setLayout(new BoxLayout(telInstListPnl, BoxLayout.X_AXIS));
		telInstListPnl.add(telListPnl);
		telInstListPnl.add(instListPnl);

		// The listener is added last, after the instrument list and button have been registered,
		// because a telescope selection makes the manager refresh the instrument list.
		telList.addListSelectionListener(new TelSelectedAction(cycleManager));
		return telInstListPnl;
	}

	/**
	 * Build a vertical panel with a label, a scrollable list and a button
	 * 
	 * @param label
	 *            The label on top
	 * @param jList
	 *            The list in the middle
	 * @param button
	 *            The button at the bottom
	 * @return The resulting JPanel
	 */
	private JPanel buildPanelList(final JLabel label, final JList jList,
			final JButton button) {

		final JPanel jPanel = new JPanel();
		final JScrollPane jScrollPane = new JScrollPane(jList);

		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));

		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		jScrollPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);

		jPanel.add(label);
		jPanel.add(jScrollPane);
		jPanel.add(button);
		applyBorder(jPanel);

		return jPanel;

	}

	/**
	 * Build the interferometric information panel
	 * 
	 * @param cycle
	 *            The cycle to edit
	 * @return The JPanel for interferometry editing
	 */
	private JPanel buildCycleInterferometricInfo(final Cycle cycle) {
		final CycleManager cycleManager = CycleManager.getInstance();
		final JLabel interfInstrLabel = new JLabel("Instruments");
		final JList interfInstrList = new JList();
		final JButton assignInterfInstrBut = new JButton("Edit Instruments");
		final JPanel interfInstrListPnl = buildPanelList(interfInstrLabel,
				interfInstrList, assignInterfInstrBut);
		// Each interferometry list and button is registered with CycleManager before the selection
		// listener is attached further down.
		cycleManager.setViewInterfInstrList(interfInstrList);

		assignInterfInstrBut
				.addActionListener(new AssignNewInterferInstrAction(
						cycleMain_, cycleManager, title_));

		final JLabel interfBaseLineLabel = new JLabel("Baselines");
		final JList interfBaseLineList = new JList();
		final JButton assignInterfBaseLineBut = new JButton("Edit Baselines");
		final JPanel interfBaseLineListPnl = buildPanelList(interfBaseLineLabel,
				interfBaseLineList, assignInterfBaseLineBut);
		cycleManager.setBaselineButton(assignInterfBaseLineBut);
		cycleManager.setViewBaselineList(interfBaseLineList);
		assignInterfBaseLineBut.addActionListener(new AssignBaselineAction(
				cycleMain_, cycleManager, title_));

		final JLabel interfWavelengthLabel = new JLabel("Lambda");
		final JList interfWavelengthList = new JList();
		final JButton assignInterfWavelengthBut = new JButton("Assign Lambda");
		final JPanel interfWavelengthListPnl = buildPanelList(
				interfWavelengthLabel, interfWavelengthList,
				assignInterfWavelengthBut);
		cycleManager.setLambdaButton(assignInterfWavelengthBut);
		cycleManager.setViewLambdaList(interfWavelengthList);
		assignInterfWavelengthBut.addActionListener(new AssignLambdaAction(
				cycleMain_, cycleManager, title_));

		// Choosing an interferometric instrument refreshes both the baseline and the lambda lists
		// through the manager.
		interfInstrList
				.addListSelectionListener(new InterfefInstrSelectedAction(
						cycleManager));
		final JPanel interfInstrListInfoPnl = new JPanel();
		interfInstrListInfoPnl.setLayout(new BoxLayout(interfInstrListInfoPnl,
				BoxLayout.X_AXIS));
		interfInstrListInfoPnl.add(interfInstrListPnl);
		interfInstrListInfoPnl.add(interfBaseLineListPnl);
		interfInstrListInfoPnl.add(interfWavelengthListPnl);

		return interfInstrListInfoPnl;
	}

	/**
	 * Build the panel to handle assigned months,periods, countries
	 * 
	 * @param cycle
	 *            The cycle to modify
	 * @return The JPanel for monthes/periods/countries elements
	 */
	private JPanel buildCycleMonthsPeriodsCountriesInfo(final Cycle cycle) {
		final CycleManager cycleManager = CycleManager.getInstance();
		final JLabel monthsLabel = new JLabel("Months");
		final JList monthsList = new JList();
		final JButton assignMonthsBut = new JButton("Edit Months");
		final JPanel monthsListPnl = buildPanelList(monthsLabel, monthsList,
				assignMonthsBut);
		cycleManager.setViewMonthList(monthsList);

		assignMonthsBut.addActionListener(new AssignNewMonthsAction(
				cycleMain_, cycleManager, title_));

		final JLabel periodsLabel = new JLabel("Period for Large");
		final JList periodsList = new JList();
		final JButton periodsAssignBut = new JButton("Assign Periods");
		final JPanel periodsListPnl = buildPanelList(periodsLabel,
				periodsList, periodsAssignBut);
		cycleManager.setViewPeriodLargeList(periodsList);
		periodsAssignBut
				.addActionListener(new AssignNewPeriodLargeAction(cycleMain_,
						cycleManager, title_));

		final JLabel countriesLabel = new JLabel("Countries");
		final JList countriesList = new JList();
		final JButton countriesAssignBut = new JButton("Assign Countries");

		// Unlike the other lists, the countries list and listener are wired before the panel is
		// built; the result is the same because buildPanelList only lays them out.
		cycleManager.setViewCountryList(countriesList);
		countriesAssignBut.addActionListener(new AssignNewCountryAction(
				cycleMain_, cycleManager, title_));
		final JPanel countriesListPnl = buildPanelList(countriesLabel,
				countriesList, countriesAssignBut);

		final JPanel monthsPeriodsCountriesCyclePnl = new JPanel();

		monthsPeriodsCountriesCyclePnl.setLayout(new BoxLayout(
				monthsPeriodsCountriesCyclePnl, BoxLayout.X_AXIS));
		monthsPeriodsCountriesCyclePnl.add(monthsListPnl);
		monthsPeriodsCountriesCyclePnl.add(periodsListPnl);
		monthsPeriodsCountriesCyclePnl.add(countriesListPnl);

		return monthsPeriodsCountriesCyclePnl;

	}

	/**
	 * Apply a simple border type to the panel
	 * 
	 * @param jPanel
	 *            The panel to apply
	 */
	private void applyBorder(final JPanel jPanel) {
		// Empty border of 10 pixels at the top and bottom and 20 pixels on the left and right.
		final int space = 20;
		final int space2 = 10;
		final Border border = BorderFactory.createEmptyBorder(space2, space,
				space2, space);
		jPanel.setBorder(border);

	}

	/**
	 * Builds the top info cycle panel
	 * 
	 * @param cycle
	 *            the cycle to modify
	 * @return JPanel filled in with top info cycle elements
	 */
	private JPanel buildCycleTopInfoPanel(final Cycle cycle) {
		final JPanel textPnl = new JPanel();
		final JPanel panel = new JPanel();

		// First panel
		final JLabel lblLbl = new JLabel("        Label:");
		final JTextField lblTxt = new JTextField();

		// The label field is left empty here and registered with the manager, which fills it in;
		// only status and description are set directly from the cycle.
		CycleManager.getInstance().setViewCycleLabel(lblTxt);

		final JLabel periodLabel = new JLabel("Period:");

		final JComboBox ppp = new JComboBox();

		CycleManager.getInstance().setViewPeriod(ppp);

		final JLabel statusLbl = new JLabel("Status:");

		final JTextField statusTxt = new JTextField();

		// Status comes from the cycle step and is shown read-only.
		statusTxt.setText(cycle.getStepLabel());
		statusTxt.setEditable(false);

		// description section label

		final JLabel descLabel = new JLabel("Description:");

		// description panel middle
		final JTextArea descTxt = new JTextAreaLeftAlignWrap(2, 20);

		final JScrollPane scrollPane6 = new JScrollPane(descTxt);

		scrollPane6.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane6
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The description is displayed and every edit of the text is copied back into the cycle.
		descTxt.setText(cycle.getDescription());
		descTxt.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(final DocumentEvent e) {
				cycle.setDescription(descTxt.getText());
			}

			public void removeUpdate(final DocumentEvent e) {
				cycle.setDescription(descTxt.getText());
			}

			public void changedUpdate(final DocumentEvent e) {
				cycle.setDescription(descTxt.getText());
			}
		});

		final Border border2 = BorderFactory.createEmptyBorder(20, 20, 20, 20);

		// Panel1 adds
		textPnl.add(buildPanel(lblLbl, lblTxt));
		textPnl.add(buildPanel(periodLabel, ppp));
		textPnl.add(buildPanel(statusLbl, statusTxt));

		textPnl.setBorder(border2);

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(textPnl);
		panel.add(buildPanel(descLabel, scrollPane6));

		return panel;

	}

	/**
	 * Save the cycle to the database
	 * 
	 * @param cycle
	 *            The cycle to save
	 * @exception ObjectNotFoundException
	 *                Data cannot be found
	 * @exception ObjectIOException
	 *                Input/output error when retrieving data
	 */
	private void saveCycle(final Cycle cycle)
			throws ObjectNotFoundException, ObjectIOException {
		OpcDbaseMgr.getInstance().updateObj(cycle,
				Cycle.class);
	}

	/**
	 * Build a panel with two components
	 * 
	 * @param comp1
	 *            The first component
	 * @param comp2
	 *            The second component
	 * @return The result JPanel
	 */
	private JPanel buildPanel(final JComponent comp1, final JComponent comp2) {
		final JPanel compsPnl = new JPanel();
		compsPnl.setLayout(new BoxLayout(compsPnl, BoxLayout.X_AXIS));
		compsPnl.add(comp1);
		compsPnl.add(comp2);
		return compsPnl;
	}

	/**
	 * Retrieve a cycle object from its id
	 * 
	 * @param cyclId
	 *            The cycle id
	 * @return The cycle found
	 * @exception ObjectNotFoundException
	 *                Data cannot be found
	 * @exception ObjectIOException
	 *                Input/output error when retrieving data
	 */
	private Cycle retrieveCycleObj(final Integer cyclId)
			throws ObjectNotFoundException, ObjectIOException {
		// The integer id is first mapped to a unique id for the Cycle table and then fetched as a
		// Cycle; ObjectNotFoundException signals that no row exists.
		return (Cycle) OpcDbaseMgr.getInstance().getObj(
				Config.getCfg().tableToUniqueId(cyclId.longValue(),
						Cycle.class),
				Cycle.class);
	}
}
