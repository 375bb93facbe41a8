/*
 * Swing panel with a "Baseline" check box and four station combo boxes for choosing VLTI baseline
 * stations. init fills every combo with the station names split out of the service's baseline
 * names, and the check box enables or disables the combos through EnableWidgetAction. When a combo
 * changes, its listener records the choice in selectedStation, rewrites the panel's titled border
 * with the joined selection and rebuilds the other three combos so a station chosen elsewhere is
 * not offered again. initData restores the state from Preferences, and updateModel copies it into
 * the OrangModel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.ohs.core.gui.utilities.OvalBorder;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.EnableWidgetAction;
import org.jfree.util.Log;

public class VltiPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final String ACTIVE = "Active";

	private final Font valueFieldFont = new Font("Verdana", Font.PLAIN, 12);

	private static final String CHBOX_ENABLED = "chBoxEnabled";

	private static final String CMB_STATION1 = "cmbStation1";
	private static final String CMB_STATION2 = "cmbStation2";
	private static final String CMB_STATION3 = "cmbStation3";

	private static final String CMB_STATION4 = "cmbStation4";

	/**
	 * A single space marks "no station"; it is the first combo entry and is skipped when building
	 * the baseline and the title.
	 */
	private static final String DEFAULT_STATION_SELECTION = " ";

	private JCheckBox baselineEnabled;

	private JComboBox comboStation1;
	private JComboBox comboStation2;
	private JComboBox comboStation3;
	private JComboBox comboStation4;
	private String[] baselineNames;
	/**
	 * Four slots, one per combo in order: combo n writes slot n-1. They start as empty strings,
	 * not as the blank entry.
	 */
	private List<String> selectedStation;

	/**
	 *
	 * Main panel constructor.
	 *
	 */

	public VltiPanel() {

		super(new GridLayout(1, 2));

		baselineEnabled = new JCheckBox();
		comboStation1 = new JComboBox<String>();
		comboStation2 = new JComboBox<String>();
		comboStation3 = new JComboBox<String>();
		comboStation4 = new JComboBox<String>();

		init();

	}

	/**
	 *
	 * Main initialisation method called by the constructor. Creates all required
	 * components and connects listeners and actions.
	 *
	 */

	public void init() {

		// Must exist before any combo listener fires, since the listeners write into it by index.
		selectedStation = new ArrayList<String>(Arrays.asList(new String[] { "", "", "", "" }));

		// ///////////////
		// Baseline
		baselineEnabled.setActionCommand(ACTIVE);
		baselineEnabled.setName(CHBOX_ENABLED);
		baselineEnabled.setText("Baseline");
		baselineEnabled.setMnemonic(KeyEvent.VK_E);

		// Define the widgets to be enabled
		ArrayList<JComponent> widgetList = new ArrayList<JComponent>();
		widgetList.add(comboStation1);
		widgetList.add(comboStation2);
		widgetList.add(comboStation3);
		widgetList.add(comboStation4);

		// The check box's listener toggles the four combos; setBaselineSelection relies on it
		// being registered here.
		EnableWidgetAction enableWidgetAction = new EnableWidgetAction(widgetList, baselineEnabled);
		baselineEnabled.addActionListener(enableWidgetAction);

		JPanel comboPanel = new JPanel(new GridLayout(1, 5));

		comboStation1.setName(CMB_STATION1);
		comboStation1.setFont(valueFieldFont);
		comboStation1.addActionListener(new StationComboActionListener(1));

		comboStation2.setName(CMB_STATION2);
		comboStation2.setFont(valueFieldFont);
		comboStation2.addActionListener(new StationComboActionListener(2));

		comboStation3.setName(CMB_STATION3);
		comboStation3.setFont(valueFieldFont);
		comboStation3.addActionListener(new StationComboActionListener(3));

		comboStation4.setName(CMB_STATION4);
		comboStation4.setFont(valueFieldFont);
		comboStation4.addActionListener(new StationComboActionListener(4));

		comboPanel.add(baselineEnabled);
		comboPanel.add(comboStation1);
		comboPanel.add(comboStation2);
		comboPanel.add(comboStation3);
		comboPanel.add(comboStation4);
		add(comboPanel);

		// If the baseline service fails, only the blank entry is returned.
		baselineNames = initBaselineComboData();
		// All four combos share one array but get separate models, so each keeps its own
		// selection; later refreshes replace each model with a filtered copy.
		comboStation1.setModel(new DefaultComboBoxModel(baselineNames));
		comboStation2.setModel(new DefaultComboBoxModel(baselineNames));
		comboStation3.setModel(new DefaultComboBoxModel(baselineNames));
		comboStation4.setModel(new DefaultComboBoxModel(baselineNames));

	}

	/**
	 * Initialises the complete form of data.
	 *
	 * @param defaultData
	 */
	public void initData(OrangWidgetsData defaultData, Preferences prefs) {

		// When no preference is stored, the baseline defaults to checked and each station to the
		// blank entry; selecting a station triggers that combo's listener, which updates the title
		// and the other combos.
		setBaselineSelection(prefs.getBoolean("orang.def.baseline.selected", true));
		setStation1(prefs.get("orang.def.stetion1.value", DEFAULT_STATION_SELECTION));
		setStation2(prefs.get("orang.def.stetion2.value", DEFAULT_STATION_SELECTION));
		setStation3(prefs.get("orang.def.stetion3.value", DEFAULT_STATION_SELECTION));
		setStation4(prefs.get("orang.def.stetion4.value", DEFAULT_STATION_SELECTION));

	}

	/**
	 * Add the information taken from the panel to the ModelControle.
	 *
	 * @param model The model of the application ot be set with the information of
	 *              this panel
	 */
	public void updateModel(OrangModel model) {

		// When checked, only the non-blank stations are passed, so the array holds 0 to 4 names;
		// when unchecked, four empty strings are passed.
		boolean isBaselineSelected = baselineEnabled.isSelected();
		model.setBaselineConstraint(isBaselineSelected);
		List<String> stations;
		if (isBaselineSelected) {
			stations = getBaseline();
		} else {
			stations = new ArrayList<String>(Arrays.asList(new String[] { "", "", "", "" }));
			;
		}

		String[] baselineStations = stations.toArray(new String[stations.size()]);
		model.setBaselineStations(baselineStations);
		;

	}

	/**
	 * setSelected does not fire action events, so each listener is called directly with a null
	 * event to bring the combos' enabled state in line; listeners here must accept a null event.
	 */
	private void setBaselineSelection(boolean value) {
		baselineEnabled.setSelected(value);
		// Enable or disable the dependent elements
		ActionListener[] actionListeners = baselineEnabled.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener listener = actionListeners[i];
			listener.actionPerformed(null);
		}
	}

	public void setStation1(String value) {
		comboStation1.setSelectedItem(value);

	}

	public void setStation2(String value) {

		comboStation2.setSelectedItem(value);

	}

	public void setStation3(String value) {

		comboStation3.setSelectedItem(value);

	}

	public void setStation4(String value) {
		comboStation4.setSelectedItem(value);
	}

	public boolean getBaselineSelection() {
		return baselineEnabled.isSelected();

	}

	public String getStation1() {
		String item = (String) comboStation1.getSelectedItem();
		return item;
	}

	public String getStation2() {
		String item = (String) comboStation2.getSelectedItem();
		return item;
	}

	public String getStation3() {
		String item = (String) comboStation3.getSelectedItem();
		return item;
	}

	public String getStation4() {
		String item = (String) comboStation4.getSelectedItem();
		return item;
	}

	/**
	 * Each service name is split on "-" into stations, duplicates are dropped and the blank is
	 * added; e.g. "A0-B2" and "A0-C1" give [" ", "A0", "B2", "C1"] after sorting, since the space
	 * sorts ahead of letters and digits.
	 */
	private String[] initBaselineComboData() {
		String[] baselineData = null;
		List<String> bNameComponent = new ArrayList<String>();
		bNameComponent.add(0, DEFAULT_STATION_SELECTION);
		try {
			List<String> bNameList = QueueManager.getObController().findAllBaselinesName();
			for (String bName : bNameList) {
				String[] bData = TextUtils.stringToStringArray(bName, "-", true);
				for (String b : bData) {
					if (!bNameComponent.contains(b)) {
						bNameComponent.add(b);
					}
				}
			}
			baselineData = bNameComponent.toArray(new String[bNameComponent.size()]);
			Arrays.sort(baselineData);
		} catch (ServiceException e) {
			Log.error(e, e);
			baselineData = new String[] { DEFAULT_STATION_SELECTION };
		}
		return baselineData;
	}

	/**
	 * Collects the non-blank selections in combo order, so a gap such as A0, blank, C1 gives [A0,
	 * C1].
	 */
	private List<String> getBaseline() {

		List<String> baselines = new ArrayList<String>();
		String sel1 = (String) comboStation1.getSelectedItem();
		String sel2 = (String) comboStation2.getSelectedItem();
		String sel3 = (String) comboStation3.getSelectedItem();
		String sel4 = (String) comboStation4.getSelectedItem();

		if (!sel1.equals(DEFAULT_STATION_SELECTION)) {
			baselines.add(sel1);
		}
		if (!sel2.equals(DEFAULT_STATION_SELECTION)) {
			baselines.add(sel2);
		}
		if (!sel3.equals(DEFAULT_STATION_SELECTION)) {
			baselines.add(sel3);
		}
		if (!sel4.equals(DEFAULT_STATION_SELECTION)) {
			baselines.add(sel4);
		}

		return baselines;

	}

	/**
	 * Slots A0, B2, "", "" give "VLTI-Baselines - A0-B2".
	 */
	protected String getVltiTitle() {

		return "VLTI-Baselines - " + displaySelectedText();
	}

	protected boolean isReady() {

		return false;
	}

	/**
	 * index is 1-based and picks which combo's selection to record and which three other combos to
	 * refresh.
	 */
	protected class StationComboActionListener implements ActionListener {
		int index;

		@Override
		public void actionPerformed(ActionEvent ae) {
			{

				switch (index) {
				case 1:
					setBaselineLabel((String) comboStation1.getSelectedItem(), index - 1);
					refreshStationComboBox(comboStation2);
					refreshStationComboBox(comboStation3);
					refreshStationComboBox(comboStation4);

					break;

				case 2:
					setBaselineLabel((String) comboStation2.getSelectedItem(), index - 1);
					refreshStationComboBox(comboStation1);
					refreshStationComboBox(comboStation3);
					refreshStationComboBox(comboStation4);
					break;

				case 3:
					setBaselineLabel((String) comboStation3.getSelectedItem(), index - 1);
					refreshStationComboBox(comboStation1);
					refreshStationComboBox(comboStation2);
					refreshStationComboBox(comboStation4);
					break;

				case 4:
					setBaselineLabel((String) comboStation4.getSelectedItem(), index - 1);
					refreshStationComboBox(comboStation1);
					refreshStationComboBox(comboStation2);
					refreshStationComboBox(comboStation3);
				}
			}
		}

		public StationComboActionListener(int i) {
			index = i;
		}
	}

	/**
	 * Skips empty and blank slots; a dash precedes each kept station except one whose first
	 * occurrence is slot 0.
	 */
	private String displaySelectedText() {
		String displayLabel = new String("");
		for (String s : selectedStation) {
			if (!s.isEmpty() && s != DEFAULT_STATION_SELECTION) {

				if (selectedStation.indexOf(s) == 0) {
					displayLabel += s;
				} else {
					displayLabel += "-" + s;
				}
			}

		}
		return displayLabel;
	}

	/**
	 * Starts from the full station list and removes every station chosen in another slot, keeping
	 * the blank and this combo's own choice. E.g. names [" ", A0, B2, C1], with A0 chosen
	 * elsewhere and this combo on B2, give [" ", B2, C1]; empty slots are not in the list, so they
	 * remove nothing.
	 */
	private String[] filterByBaselineNames(List<String> selectedStation, String mySelection) {

		List<String> baselineList = new LinkedList<String>(Arrays.asList(baselineNames));
		for (String sel : selectedStation) {
			if (!sel.equals(DEFAULT_STATION_SELECTION) && !sel.equals(mySelection)) {
				if (baselineList.contains(sel))
					baselineList.remove(baselineList.indexOf(sel));
			}

		}
		return baselineList.toArray(new String[baselineList.size()]);
	}

	/**
	 * A new DefaultComboBoxModel selects its first entry, so the previous choice is put back
	 * afterwards.
	 */
	protected void refreshStationComboBox(JComboBox comboStation) {
		String item = (String) comboStation.getSelectedItem();
		comboStation.setModel(new DefaultComboBoxModel(filterByBaselineNames(selectedStation, item)));
		comboStation.setSelectedItem(item);
	}

	/**
	 * Records the choice before building the title, so the border shows the new selection.
	 */
	protected void setBaselineLabel(String item, int index) {
		selectedStation.set(index, item);

		TitledBorder title = BorderFactory.createTitledBorder(
				new CompoundBorder(new EmptyBorder(0, 0, 0, 0), new OvalBorder()), getVltiTitle(), 0, 0,
				new Font("Verdana", 0, 12), new Color(55, 96, 170));
		this.setBorder(title);
	}

}
