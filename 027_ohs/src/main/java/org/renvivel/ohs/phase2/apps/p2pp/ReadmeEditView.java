/*
 * Shows and edits the readme attributes of a service-mode observing run in one shared window. init
 * reads the run's readme and brings its attributes in line with the run's instrument package when
 * the versions differ or the list is empty. It then rebuilds three grid-bag panels: run summary
 * labels on top, large text attributes as left-side tabs in the center, and one row per other
 * attribute type below. Each editing widget is registered with the main panel as a focus listener
 * and kept in a component list. When a value-carrying widget loses focus, the panel copies its
 * value into the attribute whose config name matches the widget name and stores the readme back on
 * the run. Multi-list attributes are edited in a modal dialog that joins the chosen values with
 * colons.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.FloatRangeModel;
import org.renvivel.ohs.core.gui.models.IntRangeModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.instruments.ReadmeKeywordList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.phase2.apps.p2pp.views.P2PPComponent;

/**
 * One frame shared through getInstance. Closing only hides it, so the same instance and its panels
 * survive between init calls.
 */
public class ReadmeEditView
	extends JFrame
	implements ObjectSelectionListener, PropertyChangeListener, TreeSelectionListener {
	private Logger stdlog_ = Logger.getLogger(ReadmeEditView.class);

	/**
	 * Run being edited. The focus handler and the list button listener read the readme from here
	 * and write it back with setReadme.
	 */
	private ObservingRun obsRun_;
	private JScrollPane pane_;
	private MainPanel mainPanel_ = new MainPanel();
	private JPanel northPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JTabbedPane commentsPane_ = new JTabbedPane();
	/**
	 * Each widget passed to addFocusListenerMPanel is appended here; setEnabled and
	 * removeFocusListenes walk this list.
	 */
	private Vector<JComponent> components_ = new Vector();

	/**
	 * Holder for the single instance handed out by getInstance.
	 */
	private static ReadmeEditView readmeEditView;

	/**
	 * Creates the frame on the first call; every later call returns that same frame.
	 */
	public static ReadmeEditView getInstance() {
		if (readmeEditView == null) {
			readmeEditView = new ReadmeEditView();
		}
		
		return readmeEditView;
	}

	/** Constructor */
	private ReadmeEditView()
		throws HeadlessException {
		// Closing the window hides it instead of disposing it, so the frame returned by
		// getInstance keeps its contents.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				ReadmeEditView.this.setVisible(false);
			}
		});
		mainPanel_.setLayout(new BorderLayout());
		// The main panel sits in a scroll pane so a long attribute form can scroll.
		pane_ = new JScrollPane(mainPanel_);
		getContentPane().add(pane_);
		// Each of the three sub panels gets a 4-pixel empty margin on every side.
		Insets insets = new Insets(4, 4, 4, 4);
		northPanel.setLayout(new GridBagLayout());
		northPanel.setBorder(new EmptyBorder(insets));
		centerPanel.setLayout(new GridBagLayout());
		centerPanel.setBorder(new EmptyBorder(insets));
		southPanel.setLayout(new GridBagLayout());
		southPanel.setBorder(new EmptyBorder(insets));
		// North holds the run summary, Center the tabbed large text areas, South one row per
		// remaining attribute.
		mainPanel_.add("North", northPanel);		
		mainPanel_.add("Center", centerPanel);
		mainPanel_.add("South", southPanel);
		JMenuBar mb = new JMenuBar();
		String menuName = "File";
		JMenu menu = new JMenu(menuName);
		JMenuItem close = new JMenuItem("Close");
		// Ctrl+W triggers the Close item, which hides the frame just as the window close button
		// does.
		close.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReadmeEditView.this.setVisible(false);
			}
		});
		menu.add(close);
		mb.add(menu);
		this.setJMenuBar(mb);
	}

	/**
	 * Initializes the window for the given observing run. If there is no
	 * observing run, the run is not in service mode or it has no readme,
	 * the panels are cleared and nothing else is shown.
	 */
	public void init(ObservingRun obsRun)
		throws IOException, ObjectNotFoundException, ObjectIOException {
		// The field is set before the checks, so even the clearing path leaves it pointing at the
		// argument, which may be null.
		obsRun_ = obsRun;
		Readme readme=null;
		if (obsRun_!=null) {
			readme = obsRun.getReadme();
		}
		// Clearing path: listeners are detached before the widgets are removed, all panels and
		// tabs are emptied, and the method returns without changing visibility.
		if ((obsRun == null) || (!obsRun_.isServiceMode()) || (readme==null)) {
			removeFocusListenes();
			northPanel.removeAll();
			southPanel.removeAll();
			centerPanel.removeAll();
			commentsPane_.removeAll();
			this.repaint();
			return;
		}
		else {
			// A readme built for a different instrument package version gets its attributes
			// refreshed and its version updated before anything is drawn.
			if (obsRun.getIPVersion()!=readme.getIpVersion()) {
				refreshReadme(obsRun, readme);
			}
			// A readme with no attributes gets a fresh set built from the instrument that matches
			// the run's code and package version.
			if (readme.getRedmeAttributes().length==0) {
				Instrument inst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());
				readme.setRedmeAttributes(ReadmeAttributesFactory.createReadmeAttributes(inst));
			}
		}
		
		// Old widgets are detached first so that they no longer write into the readme once the
		// panels are rebuilt.
		removeFocusListenes();
		commentsPane_.removeAll();
		commentsPane_.setTabPlacement(JTabbedPane.LEFT);
		northPanel.removeAll();
		southPanel.removeAll();
		centerPanel.removeAll();
		ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
		int j = 10;
		Dimension d = new Dimension(120, 20);
		GridBagConstraints gbc = new GridBagConstraints();
		
		// addSummaryInfo fills rows 0 to 5 and leaves gbc at gridx 0, gridy 6, weightx 0. Rows in
		// the center and south panels therefore start at y 6.
		addSummaryInfo(obsRun, gbc);
		
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Text areas first; they go into the tabbed comments pane.
		for (int i = 0; i < readmeAttributes.length; i++) {
			InstrumentConstraintMetaData metaData =
				readmeAttributes[i].getReadmeConfig().getMetaData();
			stdlog_.debug("Meta Data Base Type " + metaData.getBaseType());
			InstrumentConstraintConfig config =
				readmeAttributes[i].getReadmeConfig();
			if (config.getSuperType().equals("largetext")) {
				addTextArea(readmeAttributes[i]);
			}
		}
		
		// The tab pane spans five columns and takes all spare horizontal space.
		gbc.gridwidth=5;
		gbc.weightx=1;
		centerPanel.add(commentsPane_, gbc);
		
		// Weight is reset so that label cells added next do not stretch.
		gbc.weightx=0;
		
		// Second pass picks a widget by super type. The type strings differ, so each attribute
		// gets at most one widget; largetext and unknown types get none here.
		for (int i = 0; i < readmeAttributes.length; i++) {
			InstrumentConstraintMetaData metaData =
				readmeAttributes[i].getReadmeConfig().getMetaData();
			InstrumentConstraintConfig config =
				readmeAttributes[i].getReadmeConfig();
			stdlog_.debug("Meta Data Base Type " + config.getSuperType());
			if (config.getSuperType().equals("normaltext")  || 
					config.getSuperType().equals("integer") ||
					config.getSuperType().equals("float")  ||
					config.getSuperType().equals("emailAddressType")) {
				addJTextField(readmeAttributes[i], gbc);
			}
			if (config.getSuperType().equals("BooleanType")) {
				addCheckBox(readmeAttributes[i], gbc);
			}
			if (config.getSuperType().equals("ThreeStateBooleanType")) {
				add3StateRadio(readmeAttributes[i], gbc);
			}
			if (config.getSuperType().equals("FourStateBooleanType")) {
				add4StateRadio(readmeAttributes[i], gbc);
			}
			if (config.getSuperType().equals("multilist")) {
				addMultiListSelect(readmeAttributes[i], gbc);
			}
		}
		// A checked-in readme is shown read-only. setEnabled only touches the registered widgets,
		// not the frame.
		if (readme.isCheckedIn()) {
			setEnabled(false);
		}
		else {
			setEnabled(true);
		}

		this.repaint();
		this.setVisible(true);
		// pack runs after the frame is shown so the window is sized to the rebuilt content.
		pack();
	}
	
	/**
	 * Replaces the readme's attributes with ones refreshed against the run's instrument package,
	 * stamps the run's version on the readme and stores it on obsRun_. Only a metadata difference
	 * produces the information dialog.
	 */
	public void refreshReadme(ObservingRun obsRun, Readme readme) {
		Instrument inst = 
			InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());
		// The comparison must happen before setRedmeAttributes replaces the old attributes.
		boolean isEquals = ReadmeAttributesFactory.isEqualsMeta(inst, readme.getRedmeAttributes());
		ReadmeAttribute[] newReadmeAttributes = 
			ReadmeAttributesFactory.refreshReadmeAttributes(inst, readme.getRedmeAttributes());
		stdlog_.debug("Get Readme Attributes " + readme.getRedmeAttributes().length);
		readme.setRedmeAttributes(newReadmeAttributes);
		stdlog_.debug("New Readme Attributes " + newReadmeAttributes.length);
		stdlog_.debug("Get Readme Attributes " + readme.getRedmeAttributes().length);
		readme.setIpVersion(obsRun.getIPVersion());
		if (!isEquals) {
			JOptionPane.showMessageDialog(this, 
					new Object[] {"This Readme has been updated to use", 
					"the Instrument Package specified in the Observing Run."}, 
					"Update to new Instrument Package", JOptionPane.INFORMATION_MESSAGE);
		}
		// Writes to the field, not the parameter. When called from init, both refer to the same
		// run.
		obsRun_.setReadme(readme);
	}

	/**
	 * Enables or disables all editing components of the readme.
	 *
	 * @param enabled whether the components are editable
	 */
	public void setEnabled(boolean enabled) {
		// Overrides the frame's setEnabled. The frame itself stays enabled and only the listed
		// widgets change state.
		for (int i=0; i<components_.size(); i++) {
			JComponent comp = components_.elementAt(i);
			comp.setEnabled(enabled);
		}
	}
	
	/**
	 * Adds six label and value rows to the north panel. The value column has weight 1 so it takes
	 * the spare width. gbc is left at the next free row with gridx 0 and weightx 0.
	 */
	private void addSummaryInfo(ObservingRun obsRun, GridBagConstraints gbc) {
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST; 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		JLabel label = new JLabel("ESO Programme ID : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		northPanel.add(new JLabel(obsRun.getProgId()), gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0;
		label = new JLabel("Instrument : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		northPanel.add(new JLabel(obsRun.getInstCode()), gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0;
		label = new JLabel("Opc Priority Class : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		String rankClass = obsRun.getRankClass();
		// A null or empty rank class is shown as N/A.
		if ((rankClass==null) || (rankClass.length()<=0) ) {
			rankClass="N/A";
		}
		label = new JLabel(rankClass);
		northPanel.add(label, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0;
		label = new JLabel("Opc Approved Execution Time (Hours) : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		label = new JLabel(String.valueOf(obsRun.getDecimalHours()));
		northPanel.add(label, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0;
		label = new JLabel("Proposal Type : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		label = new JLabel(String.valueOf(obsRun.getProgType()));
		northPanel.add(label, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0;
		label = new JLabel("Principal Investigator Name : ");
		northPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		label = new JLabel(String.valueOf(obsRun.getPIName()));
		northPanel.add(label, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0;
	}
	
	/**
	 * Swaps in a document model chosen by super type: integer and float models bound by the
	 * metadata's inclusive min and max, and a length-limited model for the text types. Other types
	 * keep the default document. Callers set the text afterwards, because a new document starts
	 * empty.
	 */
	private void setModel(ReadmeAttribute readmeAttribute, JTextComponent comp) {
		InstrumentConstraintConfig config =
			readmeAttribute.getReadmeConfig();
		InstrumentConstraintMetaData metaData =
			config.getMetaData();
		
		if (config.getSuperType().equals("integer")) {
			// Bounds are cast from the metadata values, so an integer range of 1.0 to 10.0 becomes
			// 1 to 10.
			comp.setDocument(new IntRangeModel(metaData.getPattern(),
					(int) metaData.getMinInclusive(),
					(int) metaData.getMaxInclusive()));
		}
		
		if (config.getSuperType().equals("float")) {
			comp.setDocument(new FloatRangeModel(metaData.getPattern(),
					(float) metaData.getMinInclusive(),
					(float) metaData.getMaxInclusive()));
		}
		
		// Email fields are limited by maximum length only; the pattern is just logged.
		if ( config.getSuperType().equals("emailAddressType") ) {
			stdlog_.debug("!!!!! Setting pattern " + metaData.getMaxLength() + " " +  metaData.getPattern());
			comp.setDocument(new LimitedCharsModel(metaData.getMaxLength()));
		}
		
		if ( config.getSuperType().equals("normaltext") || 
				config.getSuperType().equals("largetext") ) {
			comp.setDocument(new LimitedCharsModel(metaData.getMaxLength()));
		}
	}
	
	/**
	 * Adds a label cell one column wide, then a field five columns wide with weight 1, and moves
	 * gbc to the start of the next row.
	 */
	private void addJTextField(ReadmeAttribute readmeAttribute, 
			GridBagConstraints gbc) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JLabel label = new JLabel(labelText);
		gbc.gridwidth =1;
		southPanel.add(label, gbc);
		gbc.gridwidth =5;
		gbc.gridx++;
		gbc.weightx = 1;
		JTextField textField = new MyJTextField();
		setModel(readmeAttribute, textField);
		// The config name is the key that focusLost matches to find the attribute this field
		// writes to.
		textField.setName(readmeAttribute.getReadmeConfig().getName());
		String value = readmeAttribute.getValue();
		// A null value leaves the field empty.
		if (value!=null) {
			textField.setText(readmeAttribute.getValue());
		}
		setToolTip(readmeAttribute, textField);
		// The field itself is registered rather than its scroll pane, so focus events come from
		// the MyJTextField.
		JScrollPane pane = new JScrollPane(textField);
		southPanel.add(pane, gbc);
		addFocusListenerMPanel(textField);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0;
	}
	
	/**
	 * Applies the config tooltip only when it is non-empty.
	 */
	private void setToolTip(ReadmeAttribute readmeAttribute, JComponent textField) {
		String toolTip = readmeAttribute.getReadmeConfig().getToolTip();
		if (toolTip.length()>0) {
			textField.setToolTipText(toolTip); 
		}
	}
	
	/**
	 * Builds a wrapping 15-row by 70-column text area as a new tab titled with the attribute's
	 * label.
	 */
	private void addTextArea(ReadmeAttribute readmeAttribute) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JTextArea textArea = new MyJTextArea(15, 70);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setName(readmeAttribute.getReadmeConfig().getName());
		setToolTip(readmeAttribute, textArea);
		JScrollPane pane=new JScrollPane(textArea);
		addFocusListenerMPanel(textArea);
		commentsPane_.add(labelText, pane);
		// The new tab is the last one, so its index is the component count minus one. The tab
		// tooltip comes from the attribute, while the area's tooltip comes from the config.
		commentsPane_.setToolTipTextAt(commentsPane_.getComponentCount()-1, readmeAttribute.getToolTipText()); 
		setModel(readmeAttribute, textArea);
		textArea.setText(readmeAttribute.getValue());
	}
	
	/**
	 * Shows a button carrying the current colon-joined value, or a placeholder when empty, that
	 * opens the list dialog. The attribute is cast to ReadmeKeywordList, so a multilist attribute
	 * of any other class would fail here.
	 */
	private void addMultiListSelect(ReadmeAttribute readmeAttribute,
			GridBagConstraints gbc) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JLabel label = new JLabel(labelText);
		southPanel.add(label, gbc);
		gbc.gridwidth =2;
		gbc.gridx=0;
		southPanel.add(label, gbc);
		gbc.gridx++;
		JTextField textField = new JTextField(30);	
		textField.setEnabled(false);
		JButton btn = new JButton();
		if (!readmeAttribute.hasValue()) {
			btn.setText("Select Values");
		} else {
			btn.setText(readmeAttribute.getValue());
		}
		btn.addActionListener(new EditableListActionListener((ReadmeKeywordList) readmeAttribute, btn));
		gbc.weightx=1;
		southPanel.add(btn, gbc);
		gbc.weightx=0;
		gbc.gridy++;
		gbc.gridx=0;
		// A JButton is not a P2PPComponent, so focusLost ignores it; the action listener stores
		// the value instead.
		addFocusListenerMPanel(btn);
	}
	
	/**
	 * A YES / N/A pair in one button group, so at most one can be selected. Any other stored value
	 * leaves both unselected, and a null value would throw at the equals calls. The buttons sit in
	 * columns 4 and 5.
	 */
	private void add3StateRadio(ReadmeAttribute readmeAttribute, GridBagConstraints gbc) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JLabel label = new JLabel(labelText);
		gbc.gridwidth =3;
		gbc.gridx=0;
		southPanel.add(label, gbc);
		JRadioButton button1 = new MyRadioButton("YES");
		JRadioButton button2 = new MyRadioButton("N/A"); 
		if (readmeAttribute.getValue().equals("YES")) {
			button1.setSelected(true);
		}
		if (readmeAttribute.getValue().equals("N/A")) {
			button2.setSelected(true);
		}
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(button1);
		buttonGroup.add(button2);
		gbc.weightx=1;
		gbc.gridx=4;
		gbc.gridwidth=1;
		southPanel.add(button1, gbc);
		gbc.gridx++;
		southPanel.add(button2, gbc);
		gbc.gridx=0;
		gbc.gridy++;
		gbc.weightx=0;
		// Both buttons share the config name, so focusLost finds the attribute from either one and
		// stores the group's selection.
		button1.setName(readmeAttribute.getReadmeConfig().getName());
		setToolTip(readmeAttribute, button1);
		button2.setName(readmeAttribute.getReadmeConfig().getName());
		setToolTip(readmeAttribute, button2);
		addFocusListenerMPanel(button1);
		addFocusListenerMPanel(button2);
	}
	
	/**
	 * The checkbox starts selected and is cleared only when the value is exactly "false"; "true"
	 * or any other text shows it checked.
	 */
	private void addCheckBox(ReadmeAttribute readmeAttribute, 
			GridBagConstraints gbc) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JLabel label = new JLabel(labelText);
		gbc.gridwidth =3;
		gbc.gridx=0;
		southPanel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		JCheckBox chkBox = new MyJCheckBox(true);
		if (readmeAttribute.getValue().equals("false")) {
			chkBox.setSelected(false);
		}
		addFocusListenerMPanel(chkBox);
		// The name comes from the attribute's getName. focusLost stores the value only when this
		// equals the config name.
		chkBox.setName(readmeAttribute.getName());
		chkBox.setToolTipText(readmeAttribute.getReadmeConfig().getToolTip());
		setToolTip(readmeAttribute, chkBox);
		southPanel.add(chkBox, gbc);
		gbc.gridx=0;
		gbc.gridy++;
		gbc.weightx = 0;
	}
	
	/**
	 * A YES / NO / N/A group in columns 4 to 6, built the same way as the three-state version.
	 */
	private void add4StateRadio(ReadmeAttribute readmeAttribute, GridBagConstraints gbc) {
		String labelText = readmeAttribute.getReadmeConfig().getLabel();
		JLabel label = new JLabel(labelText);
		gbc.gridwidth =4;
		southPanel.add(label, gbc);
		JRadioButton button1 = new MyRadioButton("YES");
		JRadioButton button2 = new MyRadioButton("NO");
		JRadioButton button3 = new MyRadioButton("N/A");
		if (readmeAttribute.getValue().equals("YES")) {
			button1.setSelected(true);
		}
		if (readmeAttribute.getValue().equals("NO")) {
			button2.setSelected(true);
		}
		if (readmeAttribute.getValue().equals("N/A")) {
			button3.setSelected(true);
		}
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(button1);
		buttonGroup.add(button2);
		buttonGroup.add(button3);
		gbc.weightx=1;
		gbc.gridx=4;
		gbc.gridwidth=1;
		southPanel.add(button1, gbc);
		gbc.gridx++;
		southPanel.add(button2, gbc);
		gbc.gridx++;
		southPanel.add(button3, gbc);
		gbc.gridx=0;
		gbc.gridy++;
		button1.setName(readmeAttribute.getReadmeConfig().getName());
		button2.setName(readmeAttribute.getReadmeConfig().getName());
		button3.setName(readmeAttribute.getReadmeConfig().getName());
		setToolTip(readmeAttribute, button1);
		setToolTip(readmeAttribute, button2);
		setToolTip(readmeAttribute, button3);
		addFocusListenerMPanel(button1);
		addFocusListenerMPanel(button2);
		addFocusListenerMPanel(button3);
		gbc.weightx=0;
	}
	
	/**
	 * Registers a widget both for focus-loss updates and for setEnabled.
	 */
	private void addFocusListenerMPanel(JComponent comp) {
		comp.addFocusListener(mainPanel_);
		components_.addElement( comp );
	}
	
	/**
	 * Only detaches the listener; the widgets stay in components_.
	 */
	private void removeFocusListenes() {
		for (int i=0; i<components_.size(); i++) {
			JComponent comp = components_.elementAt(i);
			comp.removeFocusListener(mainPanel_);
		}
	}
			
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.persistence.ObjectSelectionListener#objectSelected(org.renvivel.ohs.persistence.ObjectSelectionEvent)
	 */
	public void objectSelected(ObjectSelectionEvent ev) {
		if (!this.isVisible()) {
			return;
		}
	}

	/**
	 * Only resets the title.
	 */
	public void reinit() {
		this.setTitle("No OB Selected ");
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent ev) {
		// Takes the run of the folder selected in the hierarchy view, but only when no run is held
		// yet. The view is not rebuilt.
		MainWindow mdw = MainWindow.getPrincipalWindow();
		if (mdw==null) return;
		HierarchyView hView = mdw.getHierarchyView();
		try {
			Folder folder = hView.getSelectedFolder();
			if (folder != null) {
				ObservingRun obsRun = folder.findObsRun();
				if (obsRun_==null) {
					obsRun_=obsRun;
				}
				
			}
		} catch (ObjectIOException e) {
			// A read failure while locating the run is reported in a dialog instead of being
			// thrown.
			ErrorMessages.announceIOError(this, e);
		}
	}

	/**
	 * Main panel inner class.
	 */
	private class MainPanel extends JPanel implements FocusListener {
		public MainPanel() {
			super();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent ev) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent ev) {
			stdlog_.debug("Focus Lost "+ev);
			// Only P2PPComponent instances carry a value. The component's name is matched against
			// each attribute's config name, and the value of the component losing focus is stored.
			// For a radio button this value is the label of the selected button in its group.
			if (ev.getComponent() instanceof P2PPComponent) {
				P2PPComponent comp = (P2PPComponent) ev.getComponent();
				// The readme is read from obsRun_ at the moment focus is lost.
				Readme readme= obsRun_.getReadme();
				ReadmeAttribute[] readmeAttribute = readme.getRedmeAttributes();
				for (int i=0; i<readmeAttribute.length; i++) {
					InstrumentConstraintConfig config = readmeAttribute[i].getReadmeConfig();
					String name = config.getName();
					// Every attribute whose config name matches receives the value.
					if (( (JComponent) comp).getName().equals(name)) {
						readmeAttribute[i].setValue(comp.getValue());
					}
				}
				// The readme is stored back even when no attribute matched.
				obsRun_.setReadme(readme);
			}
			
		} 
	}
		
		/**
		 * Opens the keyword dialog for one list attribute, preloaded with its current choices. It
		 * then writes the result back to the attribute, the button label and the run.
		 */
		private class EditableListActionListener implements ActionListener {
			private ReadmeKeywordList keywordList;
			private JButton btn_;
			
			public EditableListActionListener(ReadmeKeywordList keyList, JButton btn) 
			{
				keywordList = keyList;
				btn_ = btn;
			}
			
			public void actionPerformed(ActionEvent e) {
				InstrumentConstraintMetaData instMeta = keywordList.getReadmeConfig().getMetaData();
				String[] strArray = null;
				if (keywordList.hasValue()) {
					// A value of "A:B" becomes {"A","B"}. StringTokenizer drops empty tokens, so
					// "A::B" also gives two entries.
					StringTokenizer tok = new StringTokenizer(keywordList.getValue(), ":");
					strArray = new String[tok.countTokens()];
					int i=0;
					while (tok.hasMoreTokens()) {
						strArray[i] = tok.nextToken();
						i++;
					}
		
				} else {
					strArray = new String[0];
				}
				KeywordListDialog dialog = new KeywordListDialog(ReadmeEditView.this, 
						"List Selection", instMeta.getAllowedValues(), strArray);
				// The dialog is modal, so this call blocks until it is hidden.
				dialog.setVisible(true);
				// Cancel restores the original list before hiding, so getValue then returns the
				// previous selection.
				keywordList.setValue(dialog.getValue());
				// An empty result brings back the placeholder label.
				if (dialog.getValue().length()<=0) {
					btn_.setText("Select Values");
				} else {
					btn_.setText(dialog.getValue());
				}
				// Stores the run's own readme back so the list change is saved through setReadme.
				obsRun_.setReadme(obsRun_.getReadme());
			}
		}

		/**
		 * Modal dialog with the allowed values on the left, the chosen values on the right, and a
		 * column of buttons. Only the right-hand model determines the result.
		 */
		private class KeywordListDialog extends JDialog {
			private JList srcList_;
			
			private JList destList_;
			
			private DefaultListModel srcModel_;
			
			private DefaultListModel destModel_;
			
			private JButton ok_;
			
			private JButton cancel_;
			
			private JButton addItem_;
			
			private JButton removeItem_;
			
			private JPanel panel_ = new JPanel();
			
			private Object[] originalValues_;
			
			GridBagConstraints c;
			
			private String value_;
			
			public KeywordListDialog(Frame f, String title, Object[] srcValues, Object[] destValues) {
				super(f, title, true);
		
				// Now create the GB.
				panel_.setLayout(new GridBagLayout());
				c = new GridBagConstraints();
				c.weightx = 100;
				c.weighty = 100;
				// A gridx of -1 means relative placement, so both lists sit side by side in row 0,
				// each five rows tall.
				c.gridx = -1;
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 5;
				c.fill = GridBagConstraints.BOTH;
		
				initLists(srcValues, destValues);
				
		
				// A prototype cell value fixes the cell size without measuring every item.
				srcList_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
				destList_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
				// Now add the buttons to the GB.
				c.gridheight = 1;
				// Each button ends its row and uses a relative gridy, so the buttons stack
				// vertically in the last column.
				c.gridwidth = GridBagConstraints.REMAINDER; // end row
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.NORTH;
				c.gridy = -1;
				ok_ = new JButton("    OK     ");
				cancel_ = new JButton("   Cancel  ");
				addItem_ = new JButton("    Add    ");
				removeItem_= new JButton("   Delete  ");
		
				panel_.add(ok_, c);
				panel_.add(cancel_, c);
				panel_.add(addItem_, c);
				panel_.add(removeItem_, c);
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 6;
				c.gridx = 0;
				c.gridwidth = 5;
				c.weightx = 100;
				c.weighty = 100;
				c.anchor = GridBagConstraints.SOUTH; 
				setContentPane(panel_);
				addActionListeners();
				pack();
				// Opens at the owner frame's position when there is one.
				if (f != null) {
					this.setLocation(f.getLocation());
				}
			}
		
			/**
			 * A null source array gives an empty left list.
			 */
			private void initLists(Object[] srcValues, Object[] destValues) {
				srcModel_ = new DefaultListModel();
				if (srcValues!=null) {
					for (int i=0; i<srcValues.length; i++) {
						srcModel_.addElement( srcValues[i] );
					}
				}
				srcList_ = new JList(srcModel_);
				
				initDestinationList(destValues);
				
				JScrollPane srcScrollPane = new JScrollPane(srcList_, 
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				panel_.add(srcScrollPane, c);
		
				JScrollPane destScrollPane = new JScrollPane(destList_, 
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				panel_.add(destScrollPane, c);
			}
			
			/**
			 * Builds a new right-hand model and list and keeps a copy of the values for Cancel. A
			 * null array leaves the model empty and the copy unchanged.
			 */
			public void initDestinationList(Object[] destValues) {
				destModel_ = new DefaultListModel();
				if (destValues!=null) {
					originalValues_ = new Object[destValues.length];
					for (int i=0; i<destValues.length; i++) {
						destModel_.addElement( destValues[i] );
						originalValues_[i]=destValues[i];
					}
				}
				destList_= new JList(destModel_);
			}
		
			private void addActionListeners() {
				addItem_.addActionListener(new ActionListener() {
					@SuppressWarnings("unchecked")
					public void actionPerformed(ActionEvent evt) {
						// Adds the selected source item unless it is already chosen, so no value
						// appears twice.
						if (srcList_.getSelectedValue() != null) {
							int srcIndex = srcList_.getSelectedIndex();
							
							Object obj = srcModel_.elementAt(srcIndex);
							if (!destModel_.contains(obj)) {
								destModel_.addElement(srcModel_.elementAt(srcIndex));
							}
						}
					}
				});
		
				removeItem_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Removes the selected chosen item; nothing happens without a selection.
						if (destList_.getSelectedValue() != null) {
							destModel_.removeElementAt(destList_.getSelectedIndex());
						}
					}
				});
		
				// OK only closes the dialog; the chosen values stay in destModel_ for getValue.
				ok_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						KeywordListDialog.this.setVisible(false);
						KeywordListDialog.this.dispose();
						
					}
				});
		
				cancel_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Replaces destModel_ with the original values. The new JList is not
						// placed in the panel, but getValue reads only the model.
						initDestinationList(originalValues_);
						KeywordListDialog.this.setVisible(false);
						KeywordListDialog.this.dispose();
						
					}
				});
			}
			
			/**
			 * Joins the chosen items with colons, for example {"A","B"} gives "A:B". An empty list
			 * gives "". Items are cast to String.
			 */
			public String getValue() {
				StringBuffer value = new StringBuffer();
				for (int i=0; i<destModel_.getSize(); i++) {
					String item = (String) destModel_.getElementAt(i);
					value.append(item);
					if (i<destModel_.getSize()-1) {
						value.append(":");
					}
				}
				return value.toString();
			}
		
			/**
			 * Copies the chosen items into a new array in list order.
			 */
			public String[] getSelectedValues() {
				String[] returnArray = new String[destModel_.size()];
				destModel_.copyInto(returnArray);
				return returnArray;
			}
		}	

		/**
		 * P2PP Components are listened to return focus changes.
		 */
		private class MyJTextArea extends JTextArea implements P2PPComponent {

			/**
			 * Passes the row and column counts straight to JTextArea.
			 */
			public MyJTextArea(int i, int j) {
				super(i,j);
			}

			public String getValue() {
				return this.getText();
			}
		}

		/**
		 * P2PP Components are listened to return focus changes.
		 */
		private class MyJTextField extends JTextField implements P2PPComponent {

			public MyJTextField() {
			}

			public String getValue() {
				return this.getText();
			}
		}

		/**
		 * P2PP Components are listened to return focus changes.
		 */
		private class MyRadioButton extends JRadioButton implements P2PPComponent {

			private String value;

			public MyRadioButton(String value) {
				super(value);
				this.value = value;
			}

			/**
			 * Returns the label of whichever button in the group is selected, not necessarily this
			 * one. If N/A is selected when YES loses focus, the result is "N/A". With no selection
			 * the result is "", and without a group it is the button's own label.
			 */
			public String getValue() {
				if (!(getModel() instanceof DefaultButtonModel)
						|| ((DefaultButtonModel) getModel()).getGroup() == null) {
					return this.value;
				}
				Enumeration<AbstractButton> buttons =
					((DefaultButtonModel) getModel()).getGroup().getElements();
				while (buttons.hasMoreElements()) {
					AbstractButton button = buttons.nextElement();
					if (button.isSelected() && button instanceof MyRadioButton) {
						return ((MyRadioButton) button).value;
					}
				}
				return "";
			}
		}

		/**
		 * P2PP Components are listened to return focus changes.
		 */
		private class MyJCheckBox extends JCheckBox implements P2PPComponent {

			private String value;

			/**
			 * The state passed in becomes the initial selection, with no text and no icon.
			 */
			public MyJCheckBox(boolean state) {
				super(null, null, state);
			}

			/**
			 * Reports the selection as the strings "true" or "false", the same form addCheckBox
			 * reads back.
			 */
			public String getValue() {
				if (isSelected()) {
					return "true";
				}
				else {
					return "false";
				}
			}
		}
}
