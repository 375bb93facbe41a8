package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.gui.widgets.ToolTipJList;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ErrorMessages;

/** The customised viewer for ObservationDesription Objects.

 */
public class ODView extends ObjectView
    implements PropertyChangeListener {

  //  Buttons
  /** The add button */
  private JButton addTemplate_;

  /** The remove button */
  private JButton removeTemplate_;

  /** The duplicate button */
  private JButton duplicateTemplate_;

  //  Simple Fields
  /** The name field */
  private DocView fieldName_;

  /** The user comments field */
  private DocView fieldUserComments_;


  // Lists
  /** The instrument type list */
  private JList instrumentTypes_;

  /** The Template names available */
  private ToolTipJList templateNames_;

  /** The generic instrument object.
        The template needs to know the instrument it belongs to.
    
  */
  private Instrument inst_;

  /** The template table. */
  private ODTemplateTable templateTable_;

  /** The table model. This has to be defined for each ObservationDescription
     */
  private ODGridModel templateModel_;

  /** The current ObservationDescription */
  ObservationDescription currentOD_;

  /** The name label
     */
  private JLabel nameLabel_;

  /** Construct the canonical Observation Description view.
    <p>
    This class is responsible for displaying the ObservationDescription object and the
    associated templates.
    
  */
  public ODView() {
    //-------------------------------------------
    //  Allocate the topPanel. This panel contains all the ObservationDescription
    //  members not recursive.  This has the form
    //  Name___________
    //  User Comments:
    //  ______________

    JPanel topPanel = new JPanel();
    // topPanel gets its own grid; its cells are independent of the outer ODView grid, which the
    // top panel occupies as one cell.
    topPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(new GridBagLayout());

    // Stretch horizontally
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 1;

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    nameLabel_ = new JLabel("Name: ");
    nameLabel_.setHorizontalAlignment(JTextField.RIGHT);
    topPanel.add(nameLabel_, gbc);

    // The name field takes ten times the label's horizontal weight, so extra width goes to the
    // field rather than the label.
    gbc.weightx = 10.0;
    gbc.gridx = 2;
    gbc.gridwidth = 1;

    // Column count sizes the preferred width to the configured maximum name length.
    JTextField nameField = new JTextField(Config.getCfg().getMaxNameLength());

    nameField.setDocument(new BoNameModel());
    fieldName_ = new DocView(nameField);
    topPanel.add(fieldName_, gbc);

    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 2;
    JLabel ucLabel = new JLabel("User Comments: ");
    ucLabel.setHorizontalAlignment(JTextField.RIGHT);
    topPanel.add(ucLabel, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    // The comments area gets almost all of the top panel's spare height, so the name row stays one
    // line high.
    gbc.weighty = 100.0;

    gbc.gridx = 2;
    gbc.gridwidth = 2;
    JTextArea userComments = new JTextArea();
    userComments.setDocument(new LimitedCharsModel());
    fieldUserComments_ = new DocView(userComments);
    topPanel.add(new JScrollPane(fieldUserComments_), gbc);

    topPanel.setBorder(BorderFactory.createEtchedBorder());

    //-------------------------------------------
    //  Finish of the topPanel
    //-------------------------------------------
    //  Place the top panel into the ODView panel
    //-------------------------------------------

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    // The top panel spans columns 1 and 2 of the outer grid, left of the lists at columns 3 to 5,
    // and takes most of the extra width.
    gbc.weightx = 70.0;
    gbc.weighty = 1.0;
    gbc.gridy = 1;
    gbc.gridx = 1;
    add(topPanel, gbc);

    //--------------------------------------------
    // Second part of the ObservationDescription object
    // This is the template lists
    //--------------------------------------------
    //  Initialise the instrument & template lists
    //--------------------------------------------
    gbc.fill = GridBagConstraints.HORIZONTAL;

    //--------------------------------------------
    //  The list headers
    //-------------------------------------------

    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;

    gbc.gridx = 3;
    gbc.gridy = 0;
    add(new JLabel("Template Type"), gbc);

    gbc.gridx++;
    // Added without constraints, so the layout uses default constraints rather than the gbc set
    // above.
    add(new JLabel("Template"));

    //---------------------
    // Instrument types
    //---------------------
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.gridy = 1;
    gbc.gridx = 3;
    instrumentTypes_ = new JList();
    // The prototype value fixes the cell width and height without measuring every entry; the list
    // is sized to fit its own header text.
    instrumentTypes_.setPrototypeCellValue("Template Type");
    // This scroll pane is never added, so the list itself is placed in the grid.
    new JScrollPane(instrumentTypes_);
    add(instrumentTypes_, gbc);

    //---------------------
    // Template names
    //---------------------
    gbc.weightx = 100.0;
    gbc.weighty = 0.;
    gbc.gridx++;
    gbc.fill = GridBagConstraints.BOTH;

    templateNames_ = new ToolTipJList();
    // Prototype fixes the list width to that string's width whatever the template names are.
    templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmMeeeeeeee");
    JScrollPane nScrollPane = new JScrollPane(templateNames_);
    add(nScrollPane, gbc);

    //---------------------
    // Template buttons
    //---------------------
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 10.;
    gbc.weighty = 1.0;
    gbc.gridy = 1;
    gbc.gridx = 5;
    // Buttons must exist before the box adds them and before addActionListeners registers on them.
    initButtons();
    Box bb = Box.createVerticalBox();
    bb.add(addTemplate_);
    // Box ignores the gbc argument beyond passing it as a constraint object; only the order of
    // adding matters.
    bb.add(removeTemplate_, gbc);
    bb.add(duplicateTemplate_, gbc);
    bb.add(Box.createVerticalGlue());
    add(bb, gbc);

    //---------------------
    // Template table
    //---------------------
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 5;
    gbc.gridheight = 1;
    gbc.weightx = 1.;
    gbc.weighty = 1000.0;
    gbc.gridy = 3;
    gbc.gridx = 1;
    // Insets stay set on gbc from here on; any component added later inherits them.
    gbc.insets = new Insets(5, 3, 4, 1);

    templateTable_ = new ODTemplateTable();

    JScrollPane tScrollPane = new JScrollPane(templateTable_);
    add(tScrollPane, gbc);

    // Listeners are attached before setObject so the first list initialisation already drives
    // button state.
    addListListeners();
    addActionListeners();

    // Call setObject on the view to fully initialise the view.
    setObject((ObservationDescription)null);
  }

  /** Initialise the JLists on the view.
    Invokes getInstrument and getTemplate on the Instrument classes.
    
*/
  private void initLists() {
    // Needs currentOD_ non-null; both callers check this. inst_ is null when the instrument is
    // unknown, which empties the template list.
    inst_ =
        InstrumentList.getInstance().getInstrument(currentOD_.getInstrument());

    //---------------------
    // Init the instrument list
    //---------------------
    instrumentTypes_.setListData(Instrument.instrumentTypes);
    // Selecting the first type fires the selection listener, which disables Add and reloads the
    // template names.
    instrumentTypes_.setSelectedIndex(0);

    //---------------------
    // Init the template list
    //---------------------
    if (inst_ != null) {
      // Templates are listed for the first instrument type only, matching the selection made
      // above.
      templateNames_.setListData(inst_.getTemplateNames((String)instrumentTypes_.
          getSelectedValue()));
      templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
    } else {
      templateNames_.setListData(new String[0]);
    }
  }

  /** Initialise the three buttons.
    Sets the strings on the buttons by name.
    
*/
  private void initButtons() {
    addTemplate_ = new JButton("Add");
    removeTemplate_ = new JButton("Delete");
    duplicateTemplate_ = new JButton("Duplicate");
    addTemplate_.setEnabled(false);
    removeTemplate_.setEnabled(false);
    duplicateTemplate_.setEnabled(false);
  }

  /** Handle the instrument type and template type selection.
    Handles button sensitivity too.
    
*/
  private void addListListeners() {
    ListSelectionListener listener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
          // Skips the intermediate events of a drag or multi-step selection so the list is
          // reloaded once per change.
          return; // Have to have this otherwise it gets executed twice
        }
        String type = (String)instrumentTypes_.getSelectedValue();

        if (evt.getSource() == instrumentTypes_) {
          type = (String)instrumentTypes_.getSelectedValue();
          // A new instrument type replaces the template list, so no template stays selected and
          // Add must be off.
          addTemplate_.setEnabled(false);
        }
        else if (evt.getSource() == templateNames_) {
          // Index is -1 when nothing is selected.
          if (templateNames_.getSelectedIndex() >= 0) {
            addTemplate_.setEnabled(true);
          }
          else {
            addTemplate_.setEnabled(false);
          }
        }
        if (null == type) {
          return;
        }

        // Update the template names on templateType change
        if (evt.getSource() != templateNames_) {
          if (inst_ == null) {
            return;
          }
          String[] tnames = inst_.getTemplateNames(type);
          templateNames_.setListData(tnames);
        }

      }
    };

    instrumentTypes_.addListSelectionListener(listener);
    templateNames_.addListSelectionListener(listener);

    // Add the double click support for template selection
    // Adds the selected elements to the template grid
    templateNames_.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          addTemplate();
        }
      }
    });
  }

  /** Adds the currently selected templates to the table model.
    
*/
  final void addTemplate() {
    try {
      Object[] paramList = templateNames_.getSelectedValues();
      for (int i = 0; i < paramList.length; i++) {
        String name = (String)paramList[i];
        TemplateSignature templateSig = TemplateSignatureFactory.getTemplate(
            inst_, name);
        int colnum = 0;
        // On an empty grid there is no column to select, so the insert goes to column 0.
        if (templateModel_.getColumnCount() != 0) {

          //-----------------------------------------------
          // Add each template. If the grid is empty insert at column 0
          // Otherwise insert in front of selected
          templateTable_.stopCellEditing();
          // Each new template is inserted before the selected column, so several selected
          // templates end up in reverse of their selection order.
          colnum = templateTable_.getSelectedColumn();
        }

        templateModel_.insertColumn(colnum, templateSig);
      }
      // The OD is updated once after all inserts; an IOException partway leaves the model ahead of
      // the OD.
      currentOD_.setSignatures(templateModel_.getTemplateSignatures());
    }
    catch (IOException ex) {
      ErrorMessages.announceIOError(templateTable_, ex);
    }
  }

  /** Create the action listeners for the buttons.
    
*/
  private void addActionListeners() {
    addTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        addTemplate();
        duplicateTemplate_.setEnabled(true);
        removeTemplate_.setEnabled(true);
        // Moves the selection to the first row of the model's current column so following actions
        // target it.
        templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
      }
    });

    //----------------------------------------------
    // Add the copy action listener
    //----------------------------------------------
    duplicateTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // No columns means no selected column to copy from.
        if (templateModel_.getColumnCount() == 0) {
          return;
        }
        templateTable_.stopCellEditing();
        int column = templateTable_.getSelectedColumn();

        Object templateSig = templateModel_.getDataItem(column);
        TemplateSignature newTemp = null;
        if (templateSig instanceof TemplateSignature) {
          // The copy constructor makes an independent signature, so editing the duplicate does not
          // change the original.
          newTemp = new TemplateSignature( (TemplateSignature)templateSig);
          templateModel_.insertColumn(column, newTemp);
          currentOD_.setSignatures(templateModel_.getTemplateSignatures());
          templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
        }
      }
    });

    //----------------------------------------------
    // Add the remove action listener
    //----------------------------------------------
    removeTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        templateTable_.stopCellEditing();
        // Assumes a selected column exists; remove is disabled whenever the grid is empty.
        int column = templateTable_.getSelectedColumn();

        templateModel_.removeColumn(column);
        TemplateSignature[] templist = null;
        // Don't bother adding the any currently selected items as I'm losing
        // this one anyway
        if (templateModel_.getColumnCount() > 0) {
          templist = templateModel_.getTemplateSignatures();
        }
        else {
          // An empty array, not null, is handed to the OD when the last template goes.
          templist = new TemplateSignature[0];
          removeTemplate_.setEnabled(false);
          duplicateTemplate_.setEnabled(false);
        }

        currentOD_.setSignatures(templist);
        templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
      }
    });
  }

  //----------------------------------------------
  // Public methods
  //----------------------------------------------

  /** Retrieve the observation description currently being viewed.
    
*/
  public BusinessObject getObject() {
    return currentOD_;
  }

  //---------------------------------------------
  // propertyChange
  //    Re-evaluates whether the view may be modified
  //---------------------------------------------
  /** Called when a property of the current observation description changes.
    Enables or disables the view according to whether the object may be modified.
    
*/
  public void propertyChange(PropertyChangeEvent evt) {
    setEnabled(isAllowedToModify(currentOD_));
  }

  /** All components of this view  need to be enabled.
    If not then the display looks like a dithered display.
    
*/
    public void setEnabled(boolean enabled) {
        super.setEnabled( enabled ) ;
        // The lock icon on the name label marks a read-only object.
        nameLabel_.setIcon( enabled ? null : ObjectView.locked_ ) ;
        fieldName_.setEnabled( enabled ) ;
        fieldUserComments_.setEnabled(enabled)   ;
	    templateNames_.setEnabled(enabled)   ;
        addTemplate_.setEnabled(enabled && templateNames_.getSelectedIndex() >= 0);
        boolean hasColumns = enabled && templateModel_ != null
            && templateModel_.getColumnCount() > 0;
        removeTemplate_.setEnabled(hasColumns);
        duplicateTemplate_.setEnabled(hasColumns);
    }
    

  /** Initialize the form with a new Observation Description.
 *  @param bo The object to view
 */
  public void setObject(BusinessObject bo) {
      setObject( (ObservationDescription) bo ) ;
  }
  
  public void setObject(ObservationDescription od) {
    // Re-setting the same OD is a no-op except in engineering mode, where template info is
    // re-read.
    if (od == currentOD_) {

      // If not in engineering mode then don't bother refreshing the view
      // Otherwise need to be able to do a refresh to get the latest template
      // info !
      if (Config.getCfg().isInEngineeringMode() == false) {
        return;
      }
      if (currentOD_ != null) {
        initLists();
      }
    }

    if (currentOD_ != null) {
      // Detach from the old OD so it stops driving this view's enabled state.
      currentOD_.removePropertyChangeListener(this);
    }

    currentOD_ = od;
    boolean allowToModify = isAllowedToModify(currentOD_);

    fieldName_.setObjectProperty(od, "Name");
    fieldUserComments_.setObjectProperty(od, "UserComments");

    if (currentOD_ != null) {
      currentOD_.addPropertyChangeListener(this);
      // Models are cached per OD so switching back keeps the same column state.
      templateModel_ = ODGridModel.getCachedODModel(this, currentOD_);
      templateTable_.setModel(templateModel_);
      // Enable the duplicate and remove buttons if
      // we have something to work with
      //
      if ( (true == allowToModify) && (templateModel_.getColumnCount() > 0)) {
        removeTemplate_.setEnabled(true);
        duplicateTemplate_.setEnabled(true);
      }
      else {
        removeTemplate_.setEnabled(false);
        duplicateTemplate_.setEnabled(false);
      }
      initLists();

    }
    else {
      removeTemplate_.setEnabled(false);
      duplicateTemplate_.setEnabled(false);
    }
    fieldName_.requestFocus();
    // Runs last so the lock state overrides any button state set above.
    setEnabled(isAllowedToModify(currentOD_));

  }

}
