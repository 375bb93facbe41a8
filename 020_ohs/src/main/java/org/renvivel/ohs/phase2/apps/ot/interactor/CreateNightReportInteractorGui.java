/*
 * Collects a night report for one or more OBs through a modal Swing dialog: grade, public and
 * internal comments and, for executed OBs, constraint values. Callers set the OB ids with
 * setObIdList, create the dialog and store the OB with setSetting, then call askForData, which
 * blocks until OK or Cancel. Afterwards getReportData holds the result or null, and isPropagated
 * holds the checkbox state. Grade changes in ObPropertyPanel reach propertyChange, which re-runs
 * enablePropagatePanel to decide whether the grade may be propagated across a concatenation.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class CreateNightReportInteractorGui implements
		CreateNightReportInteractor, PropertyChangeListener {
	private static Logger LOG = org.apache.log4j.Logger
			.getLogger(CreateNightReportInteractorGui.class);
	private final class CancelActionListener implements ActionListener {

		CreateNightReportInteractorGui gui;

		public void actionPerformed(ActionEvent e) {
			gui.cancel();

		}

		public CancelActionListener(CreateNightReportInteractorGui gui) {
			this.gui = gui;
		}
	}

	private final class OKActionListener implements ActionListener {
		CreateNightReportInteractorGui gui;

		public void actionPerformed(ActionEvent e) {
			gui.okAction();

		}

		public OKActionListener(CreateNightReportInteractorGui gui) {
			this.gui = gui;
		}
	}
	

	protected boolean propagation = false;

	private ObReportData obReportData;

	private JDialog dialog;

	private Performer performer;

	private ObsBlock ob;

	private JTextArea internalComment;
	private JTextArea publicComment;


	private JCheckBox propagateCheckBox;
	private JLabel propagateText;

	/**
	 * Ids of the OBs the report covers; the first one drives the property panel, the propagation
	 * check and the status message.
	 */
	private Integer[] obIdList;

	/**
	 * Enables the propagate label and checkbox only when exactly one OB is selected, a grade is
	 * chosen, the OB's parent is a Concatenation, the grade is A, B or D, and every OB in that
	 * concatenation is executed. Any other parent or grade disables both and clears a tick made
	 * under an earlier grade. A ServiceException from the lookups is only logged.
	 */
	public void enablePropagatePanel() {
		try {
			if (obIdList.length != 1) {
				return;
			}
			Integer obId = obIdList[0];
			String grade = obPropertyPanel.getSelectedGrade();
			if (grade == null) {
				return;
			}
			SchedNode parentNode = QueueManager.getObController().loadParent(obId);

			if (parentNode != null
					&& (Object) parentNode instanceof Concatenation
					&& (grade.equals("A") || grade.equals("B") || grade
							.equals("D"))) {
				boolean areAllExec = QueueManager.areAllConcatenationOBsExec(obId);
				if (areAllExec) {
					propagateText.setEnabled(true);
					propagateCheckBox.setEnabled(true);
				}
			} else {
				propagateText.setEnabled(false);
				propagateCheckBox.setEnabled(false);
				propagateCheckBox.setSelected(false);
			}
		} catch (ServiceException e) {
			LOG.error(e, e);
			
		}
	}

	/**
	 * Builds a fresh ObReportData from the dialog, letting the constraint panel built in
	 * askForData copy its selected values in first. A grade of "?" means none was chosen: the
	 * report is dropped and the dialog stays open so the user can pick one. When the panel yields
	 * no grade at all, the OB's existing grade is kept. Only the accepted paths dispose the
	 * dialog, which returns control from askForData.
	 */
	public void okAction() {
		obReportData = new ObReportData();
		if (constraintPanel != null) {
			constraintPanel.setSelectedValues(obReportData);
		}
		obReportData.setPublicComment(publicComment.getText());
		obReportData.setInternalComment(internalComment.getText());
		obReportData.setOb(ob);

		String grade = obPropertyPanel.getSelectedGrade();
		if (grade != null) {
			if ("?".equals(grade)) {
				obReportData = null;
				warnUser("Please assign a grade to the OB!");
			} else {
				obReportData.setGrade(grade);
				LOG.debug("OK action Report data: " + obReportData.toString());
				resetDialog();
			}
		} else {
			obReportData.setGrade(ob.getObsGrade());
			resetDialog();
		}
	}

	/**
	 * The OB and the comment areas are nulled, so setSetting must run again before the next
	 * askForData. The checkbox is kept, so isPropagated can still be read afterwards.
	 */
	private void resetDialog() {
		dialog.dispose();
		dialog = null;
		internalComment = null;
		publicComment = null;
		ob = null;

	}

	/**
	 * The result is set to null before closing, so getReportData returns null after Cancel.
	 */
	private void cancel() {
		obReportData = null;
		resetDialog();
	}

	public ObReportData getReportData() {
		return obReportData;
	}

	/**
	 * Needs askForData to have built the checkbox first.
	 */
	@Override
	public boolean isPropagated() {
		return propagateCheckBox.isSelected();
	}

	public String[][] getTextDataArray() {
		String[][] dataArray = null;
		return dataArray;
	}

	/**
	 * Starts a new, not yet built dialog and stores the OB. A null OB becomes a placeholder with
	 * id 0, sched rep 0 and EXECUTED status, so askForData still has a status to choose its layout
	 * and grade list from.
	 */
	public void setSetting(ObsBlock ob, AmbientData ambientData) {
		dialog = new JDialog();
		dialog.setName(REPORT_DIALOG);
		if (ob == null) {
			ob = new ObsBlock();
			ob.setObId(0);
			ob.setSchedRepId(0);
			ob.setStatus(Status.EXECUTED);
		}
		this.ob = ob;
		if (ambientData == null) {
			ambientData = new AmbientData();
		}
	}

	private ObPropertyPanel obPropertyPanel;

	private InstrumentConstraintConfig[] instrConstraintConfig;

	private ConstraintPanel constraintPanel;

	/**
	 * Fills the grade combo according to OB status. EXECUTED gets the full list with "(?) Not
	 * Assigned" preselected. COMPLETED gets the completed list, with the current grade's
	 * description preselected when one converts. ABORTED is fixed to X with the combo disabled,
	 * and the OB itself is set to grade X. Any other status gets the full list, disabled, showing
	 * the current grade.
	 */
	public void assignGradeEntries(ObsBlock firstOb, ObPropertyPanel obProperty) {
		if (firstOb.getStatus().equals(Status.EXECUTED)) {
			obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_DESC);
			obProperty.setSelectedGrade("(?) Not Assigned");
		} else if (firstOb.getStatus().equals(Status.COMPLETED)) {
			obProperty
					.setGradeEntries(OBStatus.QC_GRADE_VALUES_COMPLETED_DESC);
			String gradeToDesc = OBStatus.convertGradeToDesc(firstOb
					.getObsGrade());
			if (gradeToDesc != null) {
				obProperty.setSelectedGrade(gradeToDesc);
			}
		}else if (firstOb.getStatus().equals(Status.ABORTED)) {
			obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_ABORTED_DESC);
			obProperty.setSelectedGrade("X");
			obProperty.setEnableGrade(false);
			firstOb.setObsGrade("X");
		} else {
			obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_DESC);
			obProperty.setEnableGrade(false);
			String gradeToDesc = OBStatus.convertGradeToDesc(firstOb
					.getObsGrade());
			if (gradeToDesc != null) {
				obProperty.setSelectedGrade(gradeToDesc);
			}
		}
	}

	/**
	 * Builds and shows the modal dialog. setVisible blocks until OK or Cancel disposes of it.
	 * Before calling, setObIdList must have run with at least one id. A ServiceException is
	 * logged and clears the report, and the dialog is never shown.
	 */
	public void askForData() {

		try {
			// Title
			String obReportTitle = "Report for "
					+ OBStatus.getStatusCodeShortDescription(ob.getStatus()
							.toString()) + " OB";
			String runCode = getRunCode(ob.getSchedRepId());

			// The panel is filled and graded before this object registers as a grade listener. The
			// selection changes made by assignGradeEntries therefore do not reach
			// enablePropagatePanel while the propagate controls are still null.
			obPropertyPanel = new ObPropertyPanel(obIdList, ob, runCode);
			assignGradeEntries(ob, obPropertyPanel);
			obPropertyPanel.addGradeChangeListener(this);
			
			
			// Propagation starts disabled and unticked; enablePropagatePanel turns it on once a
			// qualifying grade is chosen.
			propagateText = new JLabel("<html>Propagate Grade(A)/(B)/(D) <br>to all Concatenation OBs</html>");
			propagateText.setName(LBL_PROPAGATE);
			propagateText.setEnabled(false);

			propagateCheckBox = new JCheckBox("Yes");
			propagateCheckBox.setSelected(false);
			propagateCheckBox.setName(CHBOX_PROPAGATE);
			propagateCheckBox.setEnabled(false);

			obPropertyPanel.add(propagateText);

			obPropertyPanel.add(propagateCheckBox);

			// Constraint configuration is looked up for the OB's instrument and ipversion and
			// shared by the ambient and constraint panels.
			instrConstraintConfig = QueueManager.getObController().getPhase2Service()
					.instrumentConstraints(
							ob.getObsDescription().getInstrument(),
							ob.getObsDescription().getIpversion());
			JPanel upperPanel = null;
			AmbientPanel ambientPanel = null;

			// Executed OBs get the ambient panel with its flag true plus a constraint panel, in
			// three columns. Other statuses get the ambient panel with the flag false, in two
			// columns.
			if (ob.getStatus().equals(Status.EXECUTED)) {

				ambientPanel = new AmbientPanel(ob, instrConstraintConfig, true);
				constraintPanel = new ConstraintPanel(ob,
						instrConstraintConfig);

				// Upper panel with OB properties, ambient and constraint editors
				upperPanel = buildMainPanel(obPropertyPanel, ambientPanel,
						constraintPanel);
			} else {
				ambientPanel = new AmbientPanel(ob, instrConstraintConfig,
						false);

				// Upper panel with OB properties and ambient editor
				upperPanel = buildMainPanel(obPropertyPanel, ambientPanel);

			}
			// Comment area panel
			JPanel commentPanel = new JPanel();
			commentPanel.setLayout(new BoxLayout(commentPanel,
					BoxLayout.PAGE_AXIS));

			// Public comment
			JLabel label = new JLabel("Public comment:");
			commentPanel.add(label);
			publicComment = new JTextArea(5, 10);
			publicComment.setDocument(new LimitedCharsModel(255));
			publicComment.setWrapStyleWord(true);
			// Adds line wrapping to the text area
			publicComment.setLineWrap(true);
			publicComment.setName(TXT_PUBLIC_COMMENT);
			JScrollPane scroll = new JScrollPane(publicComment);
			commentPanel.add(publicComment);

			// Internal comment
			label = new JLabel("Internal comment:");
			commentPanel.add(label);
			internalComment = new JTextArea(5, 10);
			internalComment.setWrapStyleWord(true);
			internalComment.setLineWrap(true);
			internalComment.setDocument(new LimitedCharsModel(255));
			internalComment.setName(TXT_INTERNAL_COMMENT);
			scroll = new JScrollPane(internalComment);
			commentPanel.add(internalComment);
			// Button panel
			// OK and Cancel buttons
			JPanel buttonPanel = new JPanel();
			JButton ok = new JButton("OK");
			ok.setName(BTN_OK);
			ok.addActionListener(new OKActionListener(this));
			buttonPanel.add(ok);
			JButton cancel = new JButton("Cancel");
			cancel.setName(BTN_CANCEL);
			cancel.addActionListener(new CancelActionListener(this));
			buttonPanel.add(cancel);
			// Complete Data panel
			JPanel mainDataPanel = new JPanel();
			mainDataPanel.setLayout(new BoxLayout(mainDataPanel,
					BoxLayout.PAGE_AXIS));
			mainDataPanel.add(upperPanel);

			mainDataPanel.add(commentPanel);
			// Main panel
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			mainPanel.add(Box.createVerticalStrut(5));
			mainPanel.add(mainDataPanel);
			mainPanel.add(buttonPanel);
			mainPanel.setBorder(BorderFactory.createTitledBorder(obReportTitle));
			dialog.setModal(true);
			dialog.add(mainPanel);
			// Restores the last remembered position and size, with 700 by 700 as the default.
			ApplicationUtilities.rememberPositionAndSize(
					CreateNightAbortConcInteractorGui.class, dialog,
					new Dimension(700, 700));
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
		} catch (ServiceException e) {
			obReportData = null;
			LOG.error(e, e);
		}
	}

	/**
	 * Returns the program id of the OB's sched rep, or a fallback text naming the id when none is
	 * found. For id 42 with no rep, that is "No run code. Sched rep:42".
	 */
	private String getRunCode(Integer schedRepId) throws ServiceException {
		SchedRep schedRep = QueueManager.getObController().getPhase2Service()
				.findSchedRepLight(ob.getSchedRepId());
		String runCode = "No run code. Sched rep:" + schedRepId;
		if (schedRep != null) {
			runCode = schedRep.getProgid();
		}
		return runCode;
	}

	static final Insets fInsets = new Insets(20, 2, 2, 2);

	/**
	 * Zero rows in GridLayout means rows are added as needed, so three panels fill one row of
	 * three columns with 20-pixel gaps. The two-panel overload does the same with two columns.
	 */
	static JPanel buildMainPanel(JPanel obPropertyPanel, JPanel ambientPanel,
			JPanel radioButtonPanel) {
		JPanel upperPanel = new JPanel();
		GridLayout infoLayout = new GridLayout(0, 3, 20, 20);
		upperPanel.setLayout(infoLayout);
		upperPanel.add(obPropertyPanel);
		upperPanel.add(ambientPanel);
		upperPanel.add(radioButtonPanel);
		return upperPanel;
	}

	private JPanel buildMainPanel(JPanel obPropertyPanel, JPanel ambientPanel) {
		JPanel upperPanel = new JPanel();
		GridLayout infoLayout = new GridLayout(0, 2, 20, 20);
		upperPanel.setLayout(infoLayout);
		upperPanel.add(obPropertyPanel);
		upperPanel.add(ambientPanel);
		return upperPanel;
	}

	/**
	 * Shows a warning dialog kept above other windows, with the message placed after "Cannot
	 * perform the operation:" and a line break.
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

	public void setPerformer(Performer performer) {
		this.performer = performer;

	}

	public static void main(String[] args) {
		CreateNightReportInteractorGui gui = new CreateNightReportInteractorGui();
		gui.setSetting(null, null);
		gui.askForData();
	}

	public Performer getPerformer() {
		return this.performer;
	}

	public void reloadGui() {
		
	}
	
	/**
	 * Component names, set so the widgets can be found by name.
	 */
	private static final String REPORT_DIALOG = "reportDialog";
	private static final String TXT_INTERNAL_COMMENT = "txtAreaInternalComment";
	private static final String TXT_PUBLIC_COMMENT = "txtAreaPublicComment";
	private static final String BTN_OK = "btnOK";
	private static final String BTN_CANCEL = "btnCancel";
	private static final String CHBOX_PROPAGATE = "chbPropagate";
	private static final String LBL_PROPAGATE = "lblFLIValue";
	/**
	 * Counts the EXECUTED OBs in the concatenation of the first selected OB and puts the result in
	 * the dialog title. With 2 of 5 executed, the title reads "2 of 5 Concatenation OBs are
	 * e(X)ecuted.". When all are executed, including an empty concatenation where 0 equals 0, it
	 * reads "All Concatenation OBs are e(X)ecuted.". Null entries and null statuses count as not
	 * executed. Without an open dialog, only the counting runs.
	 */
	public void updateReportStatusMessage() {
		String message= "";
		try {
			Integer obId = obIdList[0];
			List<ObsBlock> obsConcatenation = QueueManager.getObController().getConcatenationByObId(obId);
			List<ObsBlock> executedOBs = new ArrayList<ObsBlock>();
			for(ObsBlock obs: obsConcatenation){
				if(obs!=null && obs.getStatus()!=null && obs.getStatus().equals(Status.EXECUTED)){
					executedOBs.add(obs);
				}
				
			}
			if(executedOBs.size()==obsConcatenation.size()){
				message = "All Concatenation OBs are e(X)ecuted.";
			}else{
				message = executedOBs.size()+" of "+obsConcatenation.size()+" Concatenation OBs are e(X)ecuted.";
			}
			
			if(dialog!=null){
				dialog.setTitle(message);
			}
		} catch (ServiceException e) {
			LOG.error(e, e);
		}
		
	}
	
	public void setObIdList(Integer[] obIdList) {
		this.obIdList =obIdList;
	
		
	}

	public Integer[] getObIdList(){
		return this.obIdList;
	}

	


	

	
	/**
	 * The event is ignored because ObPropertyPanel fires it as null; any grade change just
	 * re-checks the propagate controls.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		enablePropagatePanel();
		
	}
	/**
	 * Performs the same re-check as propertyChange, for use as an action listener.
	 */
	protected class GradeComboActionListener implements ActionListener {
		CreateNightReportInteractorGui gui;

		public void actionPerformed(ActionEvent ae) {
			gui.enablePropagatePanel();
		}

		public GradeComboActionListener(CreateNightReportInteractorGui gui) {
			this.gui = gui;
		}
	}

	public InstrumentConstraintConfig[] getInstrConstraintConfig() {
		return instrConstraintConfig;
	}

	public void setInstrConstraintConfig(
			InstrumentConstraintConfig[] instrConstraintConfig) {
		this.instrConstraintConfig = instrConstraintConfig;
	}

	public ObPropertyPanel getObPropertyPanel() {
		return obPropertyPanel;
	}

	public void setObPropertyPanel(ObPropertyPanel obPropertyPanel) {
		this.obPropertyPanel = obPropertyPanel;
	}

}
