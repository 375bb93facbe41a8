/*
 * Builds and drives a Swing panel for viewing and editing one observation block. The panel binds
 * the block's name, status, execution time, priority, OD name, comments and calibration
 * requirements through DocView fields, shows its templates in a column grid backed by an
 * AcquisitionModel, and adds tabs for target, constraint set, time intervals and sidereal time.
 * setObject is the central path: it stops listening to the previous block, detects a changed
 * instrument or IP version and converts the block if needed, rebinds every field and child view,
 * and then listens to the new block. Property changes from the block recompute enablement and mark
 * the execution time as stale. Button handlers add, delete and duplicate template columns and
 * write the resulting signatures back into the OD, recalculate execution time, or save the block
 * and log a history event.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ToolTipJList;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateDefinition;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureConstants;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.phase2.obHistory.OBHistory;

/**
 * The GUI view upon a observation block. It consists of child views upon the
 * observation description and describes the execution sequence of the OB.
 */
public class OBView extends ObjectView implements PropertyChangeListener {

	/**
	 * Receives only debug traces from this view.
	 */
	private static Logger stdlog_ = Logger.getLogger(OBView.class);

	/**
	 * Choices for the priority combo box; the entries are the strings "1" to "10" in ascending
	 * order.
	 */
	private static String[] userPriority_ = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10" };

	/**
	 * Static, so each OBView constructed replaces the field held by every other instance; it ends
	 * up referring to the most recently built view's execution time box.
	 */
	public static JTextField executionTextField_;

	/**
	 * Block currently shown, or null when the view is empty; only setObject assigns it, and the
	 * view is registered as its property listener while it is set.
	 */
	private ObservationBlock currentOB_;

	/**
	 * Each DocView field wraps one widget and is bound to a named property of the current block by
	 * setObjectProperty in setObject.
	 */
	private DocView fieldName_;

	private DocView fieldUserPriority_;

	private DocView fieldStatus_;

	private DocView fieldUserComments_;
	
	private DocView fieldCalibrationRequirements_;

	private DocView fieldODName_;

	private DocView fieldExecutionTime_;
	private JButton editTemplates_;

	private JButton save_;

	private JButton execTimeButton_;
	
	private JButton duplicateTemplate_;

	/**
	 * Template names offered for the instrument type selected in instrumentTypes_; a selection
	 * here is what enables the Add button.
	 */
	private ToolTipJList templateNames_;

	private JButton addTemplate_;

	private JTabbedPane tabPane_;

	private JButton removeTemplate_;

	private OBTemplateTable templateTable_;

	/**
	 * Grid model for the current block; null until the first non-null block is set, then replaced
	 * on each such call to setObject.
	 */
	private AcquisitionModel templateModel_;

	private JLabel nameLabel_;

	private JLabel execTimeLabel_;

	/**
	 * Instrument resolved in initLists from the observing run; when a block has no run, initLists
	 * returns early and the previous instrument is kept.
	 */
	private Instrument inst_;

	private TargetView targetView_;

	private CSView csView_;

	private TIView tiView_;
	/**
	 * The sidereal view's tab is at index 3, which setObject enables or disables per instrument.
	 */
	private TIView stView_;	

	private boolean showTarget_ = true;

	private boolean edit_;

	// List of available instrument types. Only a subset
	// apply for every instrument.

	private JList instrumentTypes_ = new JList();

	/**
	 * Base size: the template grid viewport gets 250x300 and the template name list
	 * 250x(300-200)=250x100.
	 */
	private Dimension size = new Dimension(250, 300);

	// Hook for coloured layout borders; intentionally does nothing.
	private void setBorder(JPanel panel, Color color) {}

	/**
	 * Constructor for the OBView
	 * 
	 */
	public OBView() {
		// The outer layout is toppanel in NORTH (field columns plus user comments), the template
		// grid in CENTER and the tab pane in SOUTH.
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		this.setLayout(new BorderLayout());

		// ////////////////////////////////
		// Border around the entire panel
		setBorder(toppanel, Color.red);
		this.add(toppanel, BorderLayout.NORTH);

		// //////////////////
		// Two main regions..
		//
		JPanel top = new JPanel(new GridLayout(1, 0));
		toppanel.add(top, BorderLayout.NORTH);
		JPanel c1 = new JPanel(new GridLayout(0, 1));
		JPanel c2 = new JPanel(new BorderLayout());
		top.add(c1);
		top.add(c2);
		setBorder(c1, Color.cyan);
		setBorder(c2, Color.black);

		// /////////////////////
		// Region c1 contains
		JPanel c1a = new JPanel(new BorderLayout());
		c1.add(c1a);

		// /////////////////////
		// Region c2 contains
		JPanel c2a = new JPanel();
		JPanel c2b = new JPanel();

		// //////////////////////////////////
		// c1a contains 2 vertical regions..
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0, 1));

		JPanel c1b = new JPanel();
		c1b.setLayout(new GridLayout(0, 1));
		c1a.add(labelPanel, BorderLayout.WEST);
		c1a.add(c1b, BorderLayout.CENTER);

		// ////////////////////////////
		// Region c2A contains..
		c2a.setLayout(new BorderLayout());
		c2b.setLayout(new BorderLayout());
		c2.add(c2a, BorderLayout.WEST);
		c2.add(c2b, BorderLayout.CENTER);
		setBorder(labelPanel, Color.magenta);
		setBorder(c1b, Color.green);
		setBorder(c1a, Color.yellow);

		// ///////////////////
		// r a c1a region....
		nameLabel_ = new JLabel("Name: ");
		nameLabel_.setHorizontalAlignment(JLabel.RIGHT);
		labelPanel.add(nameLabel_);
		// Width comes from the configured maximum name length; BoNameModel governs what can be
		// typed.
		JTextField tf = new JTextField(Config.getCfg().getMaxNameLength());
		tf.setDocument(new BoNameModel());
		fieldName_ = new DocView(tf);
		c1b.add(fieldName_);

		JLabel lab = new JLabel("Status: ");
		lab.setHorizontalAlignment(JLabel.RIGHT);
		labelPanel.add(lab);
		JTextField tf2 = new JTextField();
		// Status is shown read-only and transparent so it reads like a label.
		tf2.setEditable(false);
		tf2.setOpaque(false);
		fieldStatus_ = new DocView(tf2);
		c1b.add(fieldStatus_);

		execTimeLabel_ = new JLabel("Execution Time");
		execTimeLabel_.setHorizontalAlignment(JLabel.RIGHT);
		labelPanel.add(execTimeLabel_);
		// The shared static field is reassigned here, so it points to this instance's read-only
		// execution time box.
		executionTextField_ = new JTextField();
		executionTextField_.setEditable(false);
		executionTextField_.setOpaque(false);
		fieldExecutionTime_ = new DocView(executionTextField_);
		c1b.add(fieldExecutionTime_);

		JLabel lab2 = new JLabel("User Priority: ");
		lab2.setHorizontalAlignment(JLabel.RIGHT);
		labelPanel.add(lab2);
		// The combo is bound to the UserPriority property of the block.
		fieldUserPriority_ = new DocView(new JComboBox(userPriority_));
		c1b.add(fieldUserPriority_);

		JLabel lab3 = new JLabel("OD Name: ");
		lab3.setHorizontalAlignment(JLabel.RIGHT);
		labelPanel.add(lab3);
		JTextField tf4 = new JTextField(Config.getCfg().getMaxNameLength());
		tf4.setDocument(new BoNameModel());
		fieldODName_ = new DocView(tf4);
		c1b.add(fieldODName_);

		// /////////////////////
		// Header above the template type list
		JPanel c2A = new JPanel(new GridLayout(0, 1));
		JLabel lab4 = new JLabel("Template Type");
		c2A.add(lab4);
		c2a.add(c2A, BorderLayout.NORTH);

		setBorder(c2a, Color.blue);
		setBorder(c2b, Color.white);

		// ///////////////////
		// r a c2a region....

		instrumentTypes_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

		// Template types come from setListData in initLists; the prototype value only fixes the
		// cell width.
		JScrollPane instrScrollPane = new JScrollPane(instrumentTypes_);
		c2a.add(instrScrollPane, BorderLayout.CENTER);

		// ///////////////////
		// r a c2c region....
		JPanel c2c = new JPanel(new GridLayout(0, 1));
		JLabel lab5 = new JLabel("Template");
		c2c.add(lab5);
		c2b.add(c2c, BorderLayout.NORTH);

		// ////////////////
		// List of template names
		//
		// In the top region.

		templateNames_ = new ToolTipJList();
		
		templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
		// Single selection ensures that addTemplate inserts exactly one template.
		templateNames_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane templateNamesPane = new JScrollPane(templateNames_);
		c2b.add(templateNamesPane, BorderLayout.CENTER);
		// The list height is size.height minus 200, which is 100 pixels.
		templateNamesPane.setPreferredSize(new Dimension(size.width, (size.height - 200)));

		// ///////
		// To the right of the lists are buttons 'add','del'..
		//
		initButtons();
		
		// The buttons must already exist here, so initButtons runs first.
		Box buttonBox = Box.createVerticalBox();

		buttonBox.add(addTemplate_);
		buttonBox.add(removeTemplate_);
		buttonBox.add(duplicateTemplate_);
		buttonBox.add(execTimeButton_);
		buttonBox.add(save_);

		buttonBox.add(Box.createVerticalGlue());

		c2.add(buttonBox, BorderLayout.EAST);

		// /////////////////////////////
		// To the left is a label
		toppanel.add(new JLabel("User Comments: "), BorderLayout.WEST);

		// /////////////////////
		// In the center a text area for user comments
		JTextArea userTextArea = new JTextArea(1, 80);
		userTextArea.setLineWrap(true);
		userTextArea.setWrapStyleWord(true);
		// LimitedCharsModel governs the characters entered into the comments area.
		userTextArea.setDocument(new LimitedCharsModel());
		fieldUserComments_ = new DocView(userTextArea);
		JScrollPane scrollPane = new JScrollPane(fieldUserComments_,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Fixes the preferred size at its current value (one row, 80 columns) so that adding text
		// does not enlarge the top panel.
		scrollPane.setPreferredSize(scrollPane.getPreferredSize());
		toppanel.add(scrollPane, BorderLayout.CENTER);
		
		// ////////////////
		//
		// In the Middle is the template table.

		templateTable_ = new OBTemplateTable(this);
		// The template table receives this view in its constructor, so its column selection
		// handler can update this view's buttons.
		templateTable_.setIsInScrollPane(true);
		JScrollPane tsc = new JScrollPane(templateTable_);
		
		// Added without a constraint, so BorderLayout places the grid in CENTER and gives it the
		// space left over.
		this.add(tsc);
		templateTable_.setPreferredScrollableViewportSize(new Dimension(size.width, size.height));

		// //////////////
		//
		// In the lower portion of the window is a panel. Give it a tab view ..
		// with tabs for different things..

		targetView_ = new TargetView();
		csView_ = new CSView();
		// Standard intervals are shown as full ISO-like date-times, and sidereal intervals only as
		// hours and minutes.
		tiView_ = new TIView("yyyy-MM-dd'T'HH:mm:ss", TimeInterval.STANDARD_TI_TYPE);
		stView_ = new TIView("HH:mm", TimeInterval.SIDEREAL_TI_TYPE);

		// Tab order matters: setObject refers to the Sidereal Time tab by its index 3.
		tabPane_ = new JTabbedPane();
		tabPane_.addTab("Target", targetView_);
		tabPane_.addTab("Constraint Set", csView_);
		tabPane_.addTab("Time Intervals", tiView_);
		tabPane_.addTab("Sidereal Time", stView_);
		
		JTextArea calibrationArea = new JTextArea();
		calibrationArea.setDocument (new LimitedCharsModel());
		fieldCalibrationRequirements_ = new DocView(calibrationArea);
		JScrollPane pane = new JScrollPane (fieldCalibrationRequirements_);
        // A small fixed size keeps the calibration tab from making the tab pane taller.
        Dimension dim = new Dimension(40, 20);
        pane.setMaximumSize(dim);
        pane.setPreferredSize(dim);
		tabPane_.addTab("Calibration Requirements", pane);
		
		this.add(tabPane_, BorderLayout.SOUTH);

		// /////////////
		// Listeners.
		//
		addListListeners();
		// Listeners are attached only after every widget exists; the setObject(null) call that
		// follows puts the view into its empty, disabled state.
		addActionListeners();

		// Default init (nothing)
		//
		setObject(null);
	}

	/**
	 * Creates all five template and action buttons; both the button box and addActionListeners
	 * need them to exist already.
	 */
	private void initButtons() {
		addTemplate_ = new JButton("Add");
		removeTemplate_ = new JButton("Delete");
		duplicateTemplate_ = new JButton("Duplicate");		
		execTimeButton_ = new JButton("Recalc ExecTime");
		save_ = new JButton("Save");
	}

	/**
	 * Constructor for the view, but on a particular OB.
	 * 
	 * @param ob
	 *            The OB to view
	 */
	public OBView(ObservationBlock ob) {
		// this() already called setObject(null), so currentOB_ is null here and setObject(ob)
		// treats a non-null ob as an instrument change.
		this();
		setObject(ob);
	}

	/**
	 * Get the OB bound to the view.
	 * 
	 * return The business object.
	 */
	public BusinessObject getObject() {
		return currentOB_;
	}

	/**
	 * Set the business object binding for the View.
	 * 
	 * @param blob
	 *            The OB to show
	 */
	public void setObject(BusinessObject blob) {
		// A non-OB argument fails with a ClassCastException; null passes through and clears the
		// view.
		setObject((ObservationBlock) blob);
	}

	/**
	 * Sets the entire view to operate in edit mode.
	 */
	public void putInEditMode() {
		// setEnabled(true) also enables the template name list, so it is turned off again at the
		// end; in edit mode the fields stay editable but no new template can be picked.
		this.setEnabled(true);

		save_.setEnabled(true);
		save_.setVisible(true);

		fieldODName_.setEnabled(true);
		if (csView_ != null)
			csView_.setEnabled(true);
		if (targetView_ != null)
			targetView_.setEnabled(true);
		if (tiView_ != null)
			tiView_.setEnabled(true);
		if (stView_ != null)
			stView_.setEnabled(true);

		templateNames_.setEnabled(false);

	}

	/**
	 * Also shows the locked_ icon on the name label when disabled and enables the Recalc ExecTime
	 * button only when the block is present and passes verify.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		nameLabel_.setIcon(enabled ? null : locked_);
		fieldName_.setEnabled(enabled);
		fieldUserComments_.setEnabled(enabled);
		fieldCalibrationRequirements_.setEnabled (enabled);
		fieldUserPriority_.setEnabled(enabled);
		templateNames_.setEnabled(enabled);
		fieldODName_.setEnabled(enabled);

		targetView_.setEnabled(enabled);
		tiView_.setEnabled(enabled);
		stView_.setEnabled(enabled);
		csView_.setEnabled(enabled);

		// Delete and Duplicate additionally need at least one grid column; for example, an empty
		// grid keeps both off even when the view is enabled.
		boolean hasColumns = (templateModel_ != null) && (templateModel_.getColumnCount() > 0);
		removeTemplate_.setEnabled(enabled && hasColumns);
		duplicateTemplate_.setEnabled(enabled && hasColumns);

		// verify returns a description of problems; any non-empty text disables execution time
		// recalculation.
		if ((enabled == false) || (currentOB_ == null)
				|| (currentOB_.verify().length() > 0)) {
			execTimeButton_.setEnabled(false);
		} else {
			execTimeButton_.setEnabled(true);
		}

	}

	/**
	 * Called only with a non-null currentOB_; it reloads the type list, selects the first type and
	 * fills the names for that type.
	 */
	private void initLists() {
		// Get the instrument types remembering that not all instruments
		// implement all types.

		ObservingRun orun = currentOB_.getObsRun();
		if (orun == null)
			return;

		inst_ = InstrumentList.getInstance().getInstrument(orun.getInstCode(),
				orun.getIPVersion());

		instrumentTypes_.setListData(TemplateSignatureConstants.allowedTemplateTypes);
		// Selecting index 0 fires the shared list listener, which disables Add and reloads the
		// names for that type.
		instrumentTypes_.setSelectedIndex(0);

		if (inst_ != null) {
			templateNames_.setListData(inst_.getTemplateNames((String) instrumentTypes_.getSelectedValue()));
			// The renderer receives the instrument, so list cells are drawn for that instrument's
			// templates.
			templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
		}
	}

	private void addListListeners() {
		// One listener serves both lists and tells them apart by the event source.
		ListSelectionListener lsl = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while the user is still dragging a selection.
				if (e.getValueIsAdjusting()) {
					return;
				}

				String drivingListValue = null;
				drivingListValue = (String) instrumentTypes_.getSelectedValue();

				if (e.getSource() == instrumentTypes_) {
					drivingListValue = (String) instrumentTypes_.getSelectedValue();
					// A new type replaces the name list, so Add stays off until a name is selected
					// again.
					addTemplate_.setEnabled(false);
				} else if (e.getSource() == templateNames_) {
					if (templateNames_.getSelectedIndex() >= 0) {
						addTemplate_.setEnabled(true);
					} else {
						addTemplate_.setEnabled(false);
					}
					// Acquisition templates get a different tooltip, noting they go into the first
					// grid column.
					if (drivingListValue.equals("acquisition")) {
						addTemplate_.setToolTipText("Add " + drivingListValue + " template to first column of grid");
					} else {
						addTemplate_.setToolTipText("Add " + drivingListValue + " template to the grid");
					}

				} else {
					stdlog_.debug("Unknown target: event = " + e);
				}

				// Later.. replace selection
				if (drivingListValue != null) {
					// Only a type change reloads the name list; selecting a name leaves the list
					// as it is.
					if (e.getSource() != templateNames_) {
						if (inst_ == null) {
							return;
						}
						templateNames_.setListData(inst_.getTemplateNames(drivingListValue));
					}
				}
			}
		};

		instrumentTypes_.addListSelectionListener(lsl);
		templateNames_.addListSelectionListener(lsl);

		// Clicking on a template name shows help for that template
		//
		
		templateNames_.addMouseListener(new MouseAdapter() {
			// Help opens only when the templateinfo configuration attribute is true; it shows the
			// definition of the clicked name for the current instrument.
			public void mouseClicked(MouseEvent e) {
				if (Config.getCfg().getBooleanAttr("templateinfo")) {
					String template = (String) templateNames_.getSelectedValue();
					TemplateSignatureFactory factory = TemplateSignatureFactory.getInstance();
					TemplateDefinition tiDef = factory.getDefinition(inst_, template);
					new TemplateHelp(inst_.getName(), template, tiDef);
				}
			}
		});
	}

	/**
	 * Reacts to property change events from the current OB.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		stdlog_.debug("CLASS OBView - propertyChange: Autsch!!! " + e.getPropertyName());

		// Events that arrive while no block is bound are logged and otherwise ignored.
		if (currentOB_ == null) {
			stdlog_.debug("@@ ??? Property change for 'null' OB??: " + e.getSource());
			return;
		}

		// Outside operations mode, enablement follows modify permission, and Add requires a
		// selected template name; in operations mode the view is forced into edit mode.
		if (!(Config.getCfg().isInOperationsMode())) {
			setEnabled(isAllowedToModify(currentOB_));
			if (isAllowedToModify(currentOB_)) {
				addTemplate_.setEnabled(!(templateNames_.isSelectionEmpty()));
			} else {
				addTemplate_.setEnabled(false);
			}
		} else {
			putInEditMode();
		}

		// Mark the execution time as outdated when the templates change.
		if (e.getPropertyName() != null) {
			// A "Template" change marks the stored execution time stale and prefixes the label
			// with "*"; an "ExecutionTime" change removes the prefix.
			if (e.getPropertyName().equals("Template")) {
				currentOB_.setExecTimeUpToDate(false);
				execTimeLabel_.setText("* Execution Time");
			} else if (e.getPropertyName().equals("ExecutionTime")) {
				execTimeLabel_.setText("Execution Time");
			}
		}
	}

	/**
	 * Inserts the selected template at column 0 when the grid is empty, otherwise at the selected
	 * column, and then mirrors the grid into the OD.
	 */
	final void addTemplate() {
		try {
			// get the selected template and insert it at the selected column

			String template = (String) templateNames_.getSelectedValue();

			// Builds a signature for the selected name and the current instrument; an IOException
			// here is reported in the catch below.
			TemplateSignature ts = TemplateSignatureFactory.getTemplate(inst_, template);

			int col = 0;

			if (templateModel_.getColumnCount() != 0) {
				// Commits any open cell edit before columns shift, so the edit is not applied to
				// the wrong template.
				templateTable_.stopCellEditing();
				col = templateTable_.getSelectedColumn();
			}

			// Shift all to the right and insert
			templateModel_.insertColumn(col, ts);

			// set signature stored in od
			if (templateModel_.getTemplateSignatures() != null) {
				// The OD keeps its own signature array, which must be replaced after each grid
				// change to stay in step.
				currentOB_.getOd().setSignatures(templateModel_.getTemplateSignatures());
			}

			// Selects row 0 of the model's current column so that focus lands on the new template.
			templateTable_.setRowColumn(0, templateModel_.getCurrColumn());

			templateTable_.requestFocus();
		} catch (IOException e) {
			ErrorMessages.announceIOError(templateTable_, e);
		}
	}

	private void addActionListeners() {
		addTemplate_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTemplate();
			}
		});

		removeTemplate_.addActionListener(new ActionListener() {
			// Removes the selected column and writes the remaining signatures into the OD, using
			// an empty array when the grid is empty or the model returns null.
			public void actionPerformed(ActionEvent e) {
				// get current template

				templateTable_.stopCellEditing();
				int col = templateTable_.getSelectedColumn();

				templateModel_.removeColumn(col);

				TemplateSignature[] ts = null;
				if (templateModel_.getColumnCount() > 0) {
					ts = templateModel_.getTemplateSignatures();
				} else {
					ts = new TemplateSignature[0];
				}

				// set signature stored in od
				if (ts == null) {
					ts = new TemplateSignature[0];
				}
				currentOB_.getOd().setSignatures(ts);

				// now refresh the panel
				if (templateModel_.getCurrColumn() == -1) {
					removeTemplate_.setText("Delete");
					duplicateTemplate_.setText("Duplicate");					
					removeTemplate_.setEnabled(false);
					duplicateTemplate_.setEnabled(false);
					
				} else {
					templateTable_.setRowColumn(0, templateModel_.getCurrColumn());

					templateTable_.requestFocus();
				}
			}
		});
		
		duplicateTemplate_.addActionListener(new ActionListener (){
			// Does nothing on an empty grid; otherwise copies the selected signature and inserts
			// the copy at the same index, so the original moves one column to the right.
			public void actionPerformed(ActionEvent e) {
				if ((templateModel_.getColumnCount() == 0)){
					return ;					
				}
				templateTable_.stopCellEditing();
				int selectedColumn = templateTable_.getSelectedColumn();
				Object acqColumn = templateModel_.getDataItem(selectedColumn);
				TemplateSignature newSignature = null;
				int newColumnIndex = selectedColumn;
				if (acqColumn != null) {
					if (acqColumn instanceof TemplateSignature){
						// Acquisition templates are not duplicated, and items that are not
						// TemplateSignature objects are skipped as well.
						if (!(((TemplateSignature)acqColumn).getTemplateType().equalsIgnoreCase("acquisition"))){
							newSignature = new TemplateSignature ((TemplateSignature) acqColumn);
							
							templateModel_.insertColumn(newColumnIndex, newSignature);
							currentOB_.getOd().setSignatures( templateModel_.getTemplateSignatures());
							templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
							templateTable_.requestFocus();
							
						}
					}
				}
				
			}
		});

		save_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Nothing is saved unless the user answers Yes.
				int id = JOptionPane.showConfirmDialog(MainWindow.getPrincipalWindow(), "Are you sure you wish to save the changes?",
						"Confirm Save?", JOptionPane.YES_NO_OPTION);
				if (id == JOptionPane.YES_OPTION) {
					// Save the changed object
					Persistence instance = Persistence.getInstance();
					try {
						// Stores the block, its target, OD and constraint set in that order; an
						// exception stops the remaining writes and the history entry.
						instance.putBusObj(currentOB_);
						instance.putBusObj(currentOB_.getTarget());
						instance.putBusObj(currentOB_.getOd());
						instance.putBusObj(currentOB_.getConstraintSet());
						// If no exception, then record the change event.
						try {
							// A history event is added only after all four writes succeed; the
							// user name is parsed as an integer and the block id is mapped with
							// uniqueToTableId.
							OBHistory.addEvent(Config.getCfg().uniqueToTableId(currentOB_.getId()), null, OHSApplication.getShortDesc(),
									(new Integer(Config.getCfg().getUserName())).toString(), "E");
						} catch (SQLException x) {
							ErrorMessages.announceIOError(templateTable_, x);
						}
					} catch (ObjectIOException x) {
						ErrorMessages.announceIOError(templateTable_, x);
					} catch (ObjectNotFoundException x) {
						ErrorMessages.announceIOError(templateTable_, x);
					}
				}
			}
		});
		execTimeButton_.addActionListener(new ActionListener() {
			// Returns silently when EVM is not configured or not initialized; otherwise, if the
			// instrument has a calculator, it computes, marks the time current and redraws the
			// grid.
			public void actionPerformed(ActionEvent e) {

				if (!P2PPEvmExecutor.evmConfigured())
					return;

				P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();
				if (evm.isInitialized()) {
					try {
						// Without a calculator for the instrument, an error dialog is shown
						// instead.
						if (inst_.hasExecTimeCalc()) {
							evm.calculateETCS(currentOB_);
							currentOB_.setExecTimeUpToDate(true);
							((AcquisitionModel)(templateTable_.getModel())).fireTableDataChanged();
						}
						
						else{
							displayNotFoundError();
						}
					} catch (EVMException err) {
						displayExecError();
					}
				}

			}
		});
	}

	private void displayExecError() {
		JOptionPane.showMessageDialog(this, "Exception in Exectime script", "Exception in Exectime script",
				JOptionPane.ERROR_MESSAGE);
	}

	private void displayNotFoundError() {
		JOptionPane.showMessageDialog(this, "Exec Time Calculator not available for this instrument", "Execution Time Calculatar not found",
				JOptionPane.ERROR_MESSAGE);
	}

	// Sets the underlying OB.
	//
	public void setObject(ObservationBlock ob ) {

		// Passing the block already shown does nothing, except in engineering mode, where it
		// forces a full rebind.
		if ((ob == currentOB_) && (!(Config.getCfg().isInEngineeringMode()))) {
			return;
		}

		
		boolean instrumentChanged = false;
		//        Deregister from the previous OB.
		
		// check for a change of instrument
		if (currentOB_ != null) {
			// Stops listening to the old block first, so its events no longer reach this view.
			currentOB_.removePropertyChangeListener(this);
			
			// the instrument changed if the observing run or the instrument differs
			if ((ob != null) && (obsRunChanged(currentOB_, ob) ||
					( !currentOB_.getOd().getInstrument().equals (ob.getOd().getInstrument())))){
				instrumentChanged = true;	
			}			
		}

		// Showing a block after an empty view also counts as an instrument change, so the
		// constraint set view is rebuilt.
		if (( currentOB_ == null )  && ( ob != null )){
			instrumentChanged = true;
		}
		
		currentOB_ = ob;

		if (currentOB_ != null) {
            // The OD name is bound only when there is a block, because binding it needs the OD.
            ObservationDescription od = currentOB_.getOd();
            fieldODName_.setObjectProperty(od, "Name");
        }

        boolean allowed = isAllowedToModify(currentOB_);
        boolean updatedOB = false;
        // The IP version check and any conversion run only when the user may modify the block.
        if( allowed ) {
            ObservingRun orun = currentOB_.getObsRun();
            
            if( orun != null ) {
                
                float updatedIPVersion;
                
                // In single-IP mode, the target version is that of the instrument resolved from
                // the run, falling back to the run's version when none is found; otherwise the
                // run's version is used directly.
                boolean singleIPMode = OHSConfig.getInstance().getBoolean("INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
                if( singleIPMode ) {
                    Instrument runInst = InstrumentList.getInstance().getInstrument(orun.getInstCode(), orun.getIPVersion());
                    updatedIPVersion = (runInst != null) ? runInst.getVersionNumber() : orun.getIPVersion();
                } else {
                    updatedIPVersion = orun.getIPVersion();
                }
                
                float odVersion = currentOB_.fetchIPVersionFromOd();
                
                // check for a change of instrument package version
                if (updatedIPVersion != odVersion ) {
                	instrumentChanged = true;
                    stdlog_.debug("MIPS This OB is v"+odVersion+" but must be converted to v"+updatedIPVersion);
                    
                    // A failed conversion is logged and reported. updatedOB then stays false,
                    // so AcquisitionModel.getAcqModel receives false.
                    try {
                        convertOB(updatedIPVersion);
                        updatedOB = true;
                    } catch (java.io.IOException ioex) {
                        stdlog_.debug("MIPS OB CONVERSION FAILED");
                        ioex.printStackTrace();
                        ErrorMessages.announceIOError(this, ioex);
                    }
                    
                    // The conversion notice appears only after a successful conversion in
                    // multi-IP mode, and only when P2PP.IPVERSIONING.SHOWCONVERSION is set.
                    if( updatedOB && ! singleIPMode ) {
                        boolean showMessageOnConvert = OHSConfig.getInstance().getBoolean("P2PP.IPVERSIONING.SHOWCONVERSION");
                        if( showMessageOnConvert ) {
                            // tell the user what happened
                            Object[] message = {"This Observation Block has been updated to use", "the Instrument Package specified in the Observing Run."};
                            JOptionPane.showMessageDialog(this, message, "Update to new Instrument Package", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                    
                    stdlog_.debug("MIPS OB CONVERSION EXECUTED");
                }
            }
	        
        }
        
      
        // The Sidereal Time tab (index 3) is usable only when the application config reports
        // sidereal time support for the OD's instrument.
        if (currentOB_ != null){
        	if (AppConfig.getAppConfig().hasSTTime(currentOB_.getOd().getInstrument())){
        		tabPane_.setEnabledAt(3, true);
        	}
        	else{
        		tabPane_.setEnabledAt(3, false);
        	}
        }
        

		// The fields are rebound even when currentOB_ is null, which is how setObject(null) clears
		// the view.
		fieldName_.setObjectProperty(currentOB_, "Name");
		fieldStatus_.setObjectProperty(currentOB_, "Status");
		fieldUserComments_.setObjectProperty(currentOB_, "UserComments");
		fieldCalibrationRequirements_.setObjectProperty(currentOB_, "CalibrationRequirements");
		fieldUserPriority_.setObjectProperty(currentOB_, "UserPriority");
		fieldExecutionTime_.setObjectProperty(currentOB_, "ExecutionTime");

		if (currentOB_ != null)
			initLists();

		// The time interval views also receive null, so they clear together with the fields.
		tiView_.setObject(currentOB_);
		stView_.setObject(currentOB_);

		if (currentOB_ != null) {
			// Set up properties and property listeners of the OB
			
			currentOB_.addPropertyChangeListener(this);
			// The constraint set view receives the instrument change flag together with the OD's
			// instrument and IP version.
			csView_.setObject(currentOB_.getConstraintSet(), instrumentChanged, currentOB_.getOd().getInstrument(), currentOB_
					.getOd().getIPVersion());
			targetView_.setObject(currentOB_.getTarget());

			// updatedOB tells the model whether the block was just converted.
			templateModel_ = AcquisitionModel.getAcqModel(currentOB_, updatedOB );
			
			int cols = templateModel_.getColumnCount();
			
			templateTable_.setModel(templateModel_);

			// Selects row 0 of the last column; for example, with 3 columns, column 2 is selected.
			if (templateModel_.getColumnCount() > 0) {
				templateTable_.setRowColumn(0, templateModel_.getColumnCount() - 1);
			} else {
				removeTemplate_.setText("Delete");
				duplicateTemplate_.setText("Duplicate");				
				removeTemplate_.setEnabled(false);
				duplicateTemplate_.setEnabled(false);
			}

			stdlog_.debug("!!!!!!!!!!!!!!! In set Object");
			// The label drops the "*" only when the time is marked current and is greater than
			// zero.
			if ((currentOB_.isExecTimeUpToDate()) && (currentOB_.getExecutionTime() > 0)) {
				execTimeLabel_.setText("Execution Time");
			} else {
				execTimeLabel_.setText("* Execution Time");
			}

		}

		// Add starts off until a template name is chosen; operations mode then overrides the
		// permission-based enablement and shows Save, and otherwise Save is hidden.
		fieldName_.requestFocus();
		addTemplate_.setEnabled(false);
		setEnabled(allowed);
		if (Config.getCfg().isInOperationsMode()) {
			putInEditMode();
		} else {
			save_.setVisible(false);
			save_.setEnabled(false);
		}
	}

    /**
     * Reports a change when exactly one block has a run, or when the two run ids differ by !=; two
     * blocks without runs count as unchanged.
     */
    private static boolean obsRunChanged(ObservationBlock a, ObservationBlock b) {
        ObservingRun ra = a.getObsRun();
        ObservingRun rb = b.getObsRun();
        if ((ra == null) || (rb == null)) {
            return ra != rb;
        }
        return ra.getId() != rb.getId();
    }

    /**
     * Converts the block to the given IP version and then refreshes its templates; an IOException
     * propagates to setObject, which reports it.
     */
    private void convertOB( float updatedIPVersion ) throws java.io.IOException {
        currentOB_.convertIPVersion( updatedIPVersion );
        currentOB_.refreshTemplates( true, true);
    }

	/**
	 * Template table of the OB view that updates the template buttons when
	 * the column selection changes.
	 */
	private static class OBTemplateTable extends ODTemplateTable {
		/**
		 * Back reference used to reach the enclosing view's private buttons, model and current
		 * block.
		 */
		private final OBView obView;

		/**
		 * Constructor
		 * 
		 * @param tm
		 *            The table model to use
		 */
		OBTemplateTable(OBView panel, TableModel tm) {
			super(tm);
			obView = panel;
		}

		/**
		 * Constructor used by OBView; the model is set later in setObject.
		 */
		OBTemplateTable(OBView panel) {
			obView = panel;
		}

		public void setModel(TableModel tb) {
			super.setModel(tb);
		}

		/**
		 *Enables or disables the delete button depending on the column
		 * selected.
		 * 
		 * @param lse
		 *            The list selection event when a column selection is changed
		 */
		public void columnSelectionChanged(ListSelectionEvent lse) {
			// Skips adjusting events and, in operations mode, leaves the buttons as they are;
			// otherwise it enables or resets Delete and Duplicate for the selected column.
			super.columnSelectionChanged(lse);
			if (lse.getValueIsAdjusting()) {
				return;
			}

			
			boolean allowed = obView.isAllowedToModify(obView.currentOB_);
			int selcol = obView.templateTable_.getSelectedColumn();
			int cols = obView.templateModel_.getColumnCount();

			if (Config.getCfg().isInOperationsMode()) {
				return;
			}
			if ((cols != 0) && (allowed)) {

				if ((selcol < cols) && (selcol >= 0)) {
					obView.removeTemplate_.setEnabled(true);
					obView.duplicateTemplate_.setEnabled(true);
					// When the block reports a template signature, Duplicate is blocked for the
					// first two columns and for grids with two or fewer columns.
					if (obView.currentOB_.getTemplateSignature() != null) {
						if (cols <= 2) {
							obView.duplicateTemplate_.setEnabled(false);
						}
						if (selcol <= 1){
							obView.duplicateTemplate_.setEnabled(false);
						}
					}
					
					// For a label column, Duplicate is disabled and the shown number moves one
					// column to the right; for example, selected column 0 shows "Col : 2".
					if (obView.templateModel_.isLabel(selcol) == true) {
						obView.duplicateTemplate_.setEnabled(false);
						selcol = selcol + 1;
					}
					
					// Column numbers are shown 1-based, so selected index 2 appears as "Delete Col
					// : 3".
					obView.removeTemplate_.setText("Delete Col : " + (selcol + 1));
					obView.duplicateTemplate_.setText("Duplicate Col : " + (selcol + 1));		
				}

			} else {
				// Reached with an empty grid or without permission; the latter also disables Add.
				obView.removeTemplate_.setText("Delete");
				obView.duplicateTemplate_.setText("Duplicate");
				obView.removeTemplate_.setEnabled(false);
				obView.duplicateTemplate_.setEnabled(false);
				if (!allowed) {
					obView.addTemplate_.setEnabled(false);
				}
			}
		}
	}

}
