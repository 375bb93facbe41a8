package org.renvivel.ohs.gui.obsblock;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.renvivel.ohs.core.docview.datatrans.StringAdaptor;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.mvc.OHSEditor;
import org.renvivel.ohs.dfs.docviewdatatrans.ExecutionTimeAdaptor;
import org.renvivel.ohs.gui.actions.AddTemplateAction;
import org.renvivel.ohs.gui.actions.CalculateExecTimeAction;
import org.renvivel.ohs.gui.actions.DeleteTemplateAction;
import org.renvivel.ohs.gui.actions.DuplicateTemplateAction;
import org.renvivel.ohs.gui.actions.RefreshTemplateListAction;

/**
 * GUI to edit and visualize the observation description.
 */
public class ObsDescriptionEditor extends OHSEditor
    implements
      TableColumnModelListener {

  /**
   * To enable serialisation of the class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The name of this editor.
   */
  private static final String EDITOR_NAME = "obsDescriptionEditor";

  /**
   * The IDs for the various fields.
   */
  public static final String FID_OD_NAME = new String("odName");
  /**
   * The IDs are set as component names in initMVC and used as keys for registerAdaptor, so each
   * name and its adaptor ID must stay identical.
   */
  public static final String FID_TABLE = new String("table");
  public static final String FID_EXEC_TIME = new String("execTime");
  public static final String FID_USER_COMMENTS = new String("userComments");
  public static final String FID_INSTR_COMMENTS = new String("instrComments");

  /**
   * The panel holding the GUI.
   */
  private ObsDescriptionPanel obsDescriptionPanel;

  /**
   * The action for adding a template to the OB.
   */
  private AddTemplateAction addTemplateAction;

  /**
   * The action for deleting a template from the OB.
   */
  private DeleteTemplateAction deleteTemplateAction;

  /**
   * The action for duplicating a template in the OB.
   */
  private DuplicateTemplateAction duplicateTemplateAction;

  /**
   * The action for calculating the execution time of the OB.
   */
  private CalculateExecTimeAction calculateTemplateAction;

  /**
   * The action for refresh the OB description panel.
   */
  private RefreshTemplateListAction refreshTemplateAction;

  public ObsDescriptionEditor(ObsDescriptionModel model, AddTemplateAction addTemplateAction,
      DeleteTemplateAction deleteTemplateAction, DuplicateTemplateAction duplicateTemplateAction,
      RefreshTemplateListAction refreshTemplateAction,
      CalculateExecTimeAction calculateTemplateAction) {
    super(model);
    this.addTemplateAction = addTemplateAction;
    this.deleteTemplateAction = deleteTemplateAction;
    this.duplicateTemplateAction = duplicateTemplateAction;
    this.refreshTemplateAction = refreshTemplateAction;
    this.calculateTemplateAction = calculateTemplateAction;

    this.setName(EDITOR_NAME);
    this.init();
    // Publish runs only after init() has built and registered every field, so the model can fill
    // them.
    model.publish();
  }

  /**
   * Returns the ObsDescriptionModel.
   * 
   * @return the ObsDescriptionModel.
   */
  private ObsDescriptionModel getObsDescriptionModel() {
    return ((ObsDescriptionModel) this.getModel());
  }

  /**
   * Not used.
   */
  protected void build() {
    // empty method, not used
  }

  /**
   * Initialise the GUI.
   */
  private void initMVC() {
    // Set Max size of ODName TextField
    obsDescriptionPanel.getTextFieldName()
        .setDocument(new LimitedCharsModel(32));
    obsDescriptionPanel.getTextFieldExecutionTime()
        .setDocument(new LimitedCharsModel(255));
    obsDescriptionPanel.getTextFieldUserComments()
        .setDocument(new LimitedCharsModel(255));
    obsDescriptionPanel.getTextFieldInstrComments()
        .setDocument(new LimitedCharsModel(255));
    obsDescriptionPanel.getTextFieldExecutionTime().setToolTipText("Execution time");
    obsDescriptionPanel.getTextFieldUserComments().setToolTipText("User comments");
    obsDescriptionPanel.getTextFieldInstrComments().setToolTipText("Instrument commments");
    obsDescriptionPanel.getTextFieldName().setToolTipText("Name up to 32 characters");

    // setSelectedIndex(0) fails if the model returns no template types.
    this.getTemplateTypeCombo()
        .setModel(new DefaultComboBoxModel<>(this.getObsDescriptionModel().getTemplateTypes()));
    this.getTemplateTypeCombo().setSelectedIndex(0);

    this.getTemplatesList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The list is filled for the type selected just above. Later type changes are handled by
    // refreshTemplateAction.
    this.getTemplatesList().setModel(
        buildListModel((String) this.getTemplateTypeCombo().getSelectedItem()));
    // Selecting index 0 makes the first template ready for Add. On an empty list it selects
    // nothing.
    this.getTemplatesList().setSelectedIndex(0);

    // register fields with model
    obsDescriptionPanel.getTextFieldName().setName(FID_OD_NAME);
    this.register(obsDescriptionPanel.getTextFieldName());

    obsDescriptionPanel.getTemplateTable().setName(FID_TABLE);
    this.register(obsDescriptionPanel.getTemplateTable());

    obsDescriptionPanel.getTextFieldExecutionTime().setName(FID_EXEC_TIME);
    this.register(obsDescriptionPanel.getTextFieldExecutionTime());

    obsDescriptionPanel.getTextFieldUserComments().setName(FID_USER_COMMENTS);
    this.register(obsDescriptionPanel.getTextFieldUserComments());

    obsDescriptionPanel.getTextFieldInstrComments().setName(FID_INSTR_COMMENTS);
    this.register(obsDescriptionPanel.getTextFieldInstrComments());

    /*
     * Adaptors are used to read & write the document for each field.
     */
    this.registerAdaptor(new StringAdaptor(), FID_OD_NAME);
    this.registerAdaptor(new ExecutionTimeAdaptor(), FID_EXEC_TIME);
    this.registerAdaptor(new StringAdaptor(), FID_USER_COMMENTS);
    this.registerAdaptor(new StringAdaptor(), FID_INSTR_COMMENTS);

  }

  /**
   * Builds a list of templates to display in the templates list.
   * 
   * @param type the template type
   * @return the list model with the template names of that type
   */
  private DefaultListModel buildListModel(String type) {
    DefaultListModel model = new DefaultListModel();
    String[] templates = getObsDescriptionModel().getTemplateNamesForType(type);
    for (String template : templates) {
      model.addElement(template);
    }
    return model;
  }

  /**
   * Initialise the GUI.
   */
  protected void init() {
    // initMVC and addActionListeners both reach through obsDescriptionPanel, so the panel must be
    // created first. refreshButtons comes last, once the listeners and the table exist.
    obsDescriptionPanel = new ObsDescriptionPanel(this.getObsDescriptionModel());
    this.initMVC();
    this.addActionListeners();
    this.setLayout(new BorderLayout());
    this.add(obsDescriptionPanel);
    this.refreshButtons();
  }

  /**
   * Add the various action listeners to the buttons.
   */
  private void addActionListeners() {
    this.getTemplateTypeCombo().addActionListener(refreshTemplateAction);
    this.getButtonAdd().addActionListener(this.addTemplateAction);
    this.getButtonDelete().addActionListener(this.deleteTemplateAction);
    this.getButtonDuplicate().addActionListener(this.duplicateTemplateAction);
    this.getButtonCalculateExecutionTime().addActionListener(this.calculateTemplateAction);
    this.getTemplateTable().addColumnModelListener(this);

    // Changing the template type also refreshes the button states.
    this.getTemplateTypeCombo().addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        refreshButtons();
      }
    });

  }

  /**
   * Process {@link TableColumnModelListener} events.
   * <p>
   * All of these events refresh the buttons.
   * <p>
   * 
   * @param e
   */
  @Override
  public void columnAdded(TableColumnModelEvent e) {
    this.refreshButtons();
  }

  @Override
  public void columnMarginChanged(ChangeEvent e) {
    this.refreshButtons();
  }

  @Override
  public void columnMoved(TableColumnModelEvent e) {
    this.refreshButtons();
  }

  @Override
  public void columnRemoved(TableColumnModelEvent e) {
    this.refreshButtons();
  }

  @Override
  public void columnSelectionChanged(ListSelectionEvent e) {
    this.refreshButtons();
    // Repaints the templates panel so the highlighted selected column is redrawn.
    obsDescriptionPanel.getTemplatesPanel().repaint();
  }

  /**
   * Refresh the enable state of the buttons according to the current situation.
   */
  public void refreshButtons() {

    ObsBlockDocument doc = (ObsBlockDocument) this.getObsDescriptionModel().getDocument();
    boolean acquisitionTemplateExists = (doc.getAcqEditedTemplate() != null);

    int selectedColumn = this.getTemplateTable().getSelectedColumn();
    int columnCount = this.getTemplateModel().getColumnCount();

    this.getButtonDelete().setEnabled(false);
    this.getButtonDuplicate().setEnabled(false);

    // A selected column of -1 means no selection. The upper bound guards against a selection left
    // over after columns were removed.
    if (doc.isEditable() && getTemplateTable().isEnabled() && selectedColumn >= 0
        && selectedColumn < columnCount) {
      this.getButtonDelete().setEnabled(true);
      this.getButtonDuplicate().setEnabled(true);
      // Only if there is no ACQUISITION template in the OB we should allow
      // the duplication of the PRE and POST templates.
      if (selectedColumn <= 1) {
        if (acquisitionTemplateExists) {
          this.getButtonDuplicate().setEnabled(false);
        }
      }
    }

    this.getButtonAdd().setEnabled(doc.isEditable());
  }

  /**
   * Returns the add button.
   * 
   * @return the add button.
   */
  public JButton getButtonAdd() {
    return obsDescriptionPanel.getButtonAdd();
  }

  /**
   * Returns the delete button.
   * 
   * @return the delete button.
   */
  public JButton getButtonDelete() {
    return obsDescriptionPanel.getButtonDelete();
  }

  /**
   * Returns the duplicate button.
   * 
   * @return the duplicate button.
   */
  public JButton getButtonDuplicate() {
    return obsDescriptionPanel.getButtonDuplicate();
  }

  /**
   * Returns the calculate execution time button.
   * 
   * @return the calculate execution time button.
   */
  public JButton getButtonCalculateExecutionTime() {
    return obsDescriptionPanel.getButtonCalculateExecutionTime();
  }

  /**
   * Returns the model for the templates table.
   * 
   * @return the model for the templates table.
   */
  public TemplateModel getTemplateModel() {
    return this.getObsDescriptionModel().getTableModel();
  }

  /**
   * Returns the templates table.
   * 
   * @return the templates table.
   */
  public ODTemplateTable getTemplateTable() {
    return obsDescriptionPanel.getTemplateTable();
  }

  /**
   * Returns the list showing the templates available for the selected type.
   * 
   * @return the list showing the templates available.
   */
  public JList getTemplatesList() {
    return obsDescriptionPanel.getListTemplate();
  }

  /**
   * Returns the combo box for the selection of the type of template.
   * 
   * @return the combo box for the selection of the type of template.
   */
  public JComboBox getTemplateTypeCombo() {
    return obsDescriptionPanel.getComboBoxTemplateType();
  }

  /**
   * Sets the execution time for the OB.
   * 
   * @param executionTime the execution time in seconds
   */
  public void setExecutionTime(Integer executionTime) {
    obsDescriptionPanel.setExecutionTime(executionTime);
  }

  @Override
  public void setEnabled(boolean enabled) {

    // The panel enables everything alike, so the buttons are refreshed afterwards to apply the
    // selection rules.
    obsDescriptionPanel.setEnabled(enabled);
    this.refreshButtons();
  }

  /**
   * Enables the execution time calculation button if the related ObsBlock is verified, and
   * disables it whenever the ObsBlock is not editable.
   * 
   * @param verified
   */
  public void setObsBlockVerified(final Boolean verified) {

    // Deferred to the event thread, because it may be called from elsewhere and it touches Swing
    // components. A null verified value would fail when unboxed.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {

        getButtonCalculateExecutionTime().setEnabled(verified);
        ObsBlockDocument obDoc = (ObsBlockDocument) getObsDescriptionModel().getDocument();
        // Non-editable documents always disable the button, even when the block is verified.
        if (!obDoc.isEditable()) {
          getButtonCalculateExecutionTime().setEnabled(false);
        }
      }
    });
  }

  public void enableInstrumentComments(boolean hasInstrumentComments, String labelInstrumentComments) {
    obsDescriptionPanel.getTextFieldInstrComments().setEnabled(hasInstrumentComments);
    obsDescriptionPanel.getLabelInstrumentComments().setEnabled(hasInstrumentComments);

    obsDescriptionPanel.getConfigLabelInstrumentComments().setVisible(hasInstrumentComments);
    // The text is wrapped in HTML so a long label can wrap inside the cell. It is set even when
    // the label is hidden.
    obsDescriptionPanel.getConfigLabelInstrumentComments().setText("<html><p>" + labelInstrumentComments + "</p></html>");
  }
}
