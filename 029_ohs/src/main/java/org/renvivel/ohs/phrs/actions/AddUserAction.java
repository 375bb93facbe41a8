package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class AddUserAction extends ActionSuperclass {

  private static Category stdlog_ =
    Category.getInstance(AddUserAction.class);

  private JFrame parentFrame_;
  private JTextField id_;
  private JTextField itemName_;
  private JTextField surname_;
  private JTextField surnameDl_;
  private JTextField password_;
  private JCheckBox ignored_;
  private JTable affTable_;
  private JTable refTable_;
  private String title_;
  private EsoUser user_;

  private MySimpleTableModel affDataModel_ ;
  private MySimpleTableModel refDataModel_ ;

  private Vector affiliationList_;
  private Vector refereeList_;


  public void actionPerformedImpl(ActionEvent event) {

    // Both lists are rebuilt on every invocation, because newUserPanel appends the affiliations
    // and referees it loads. Reusing the old vectors would duplicate entries.
    affiliationList_ = new Vector();
    refereeList_     = new Vector();

    try {
      user_ = getUser();
      // The user is only written when an ID was obtained and the dialog was confirmed with OK.
      if (user_ != null && getUserDataViaDialog()) insertUser();
    } catch (ObjectIOException e) {
      stdlog_.error("ObjectIOException", e);
    } catch (ObjectNotFoundException e) {
      stdlog_.error("ObjectNotFoundException", e);
    }

  }

  protected void insertUser() throws ObjectIOException, ObjectNotFoundException {

    PhrsObjectManager phrsObjMgr = PhrsObjectManager.getObjectManager();

    // The affiliations edited in the dialog replace the user's affiliation array as a whole.
    Affiliation[] affArray = new Affiliation[affiliationList_.size()];
    affiliationList_.copyInto(affArray);
    user_.setAffiliationArray(affArray);
    // Set the role of this user
    user_.setRoles(Phase1SelectStmt.USER_ROLE);
    phrsObjMgr.register(user_);
    phrsObjMgr.putBusObjNoRecursive(user_);

    // Delete the referees already stored for this user before
    // putting the current list
    OpcReferee[] refOriginal = getRefereesfromUserId(Config.getCfg().uniqueToTableId(user_.getId()));
    // Every referee already stored for this user is deleted first, and then the whole local list
    // is registered again. The list holds both the loaded and the newly added referees, so the
    // loaded ones are written back rather than lost.
    for (int i = 0; i < refOriginal.length; i++) {
      long refId = refOriginal[i].getId();
      phrsObjMgr.deleteBusObj(refId, OpcReferee.class); 
    }

    stdlog_.debug("refList to add length : " + refereeList_.size());
    // Each referee is registered with the object manager before it is put, as is done for the user
    // above.
    for (int i = 0; i < refereeList_.size(); i++) {
      OpcReferee ref = (OpcReferee) refereeList_.elementAt(i);
      phrsObjMgr.register(ref);
      phrsObjMgr.putBusObjNoRecursive(ref);
    }
  }

  protected EsoUser getUser() throws ObjectIOException, ObjectNotFoundException {
    /* The initial guess for the new ID is the first registered ID
     * plus the number of IDs read plus one. Then a gap in the
     * sequence of registered IDs is looked for.
     */

    int batchSize = 100;
    int xid [] = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selUsersIds(batchSize));
    // The first guess is the first registered ID plus the batch count plus one. For example, if
    // the first ID is 5 and 100 IDs are read, the guess is 106. It is kept only when no gap is
    // found below.
    int id = xid[0] + xid.length + 1; // +1 error safe

    boolean fittingIdFound = false;
    int[] lastRead = null;
    // This repeats the batch read until a gap is found, a read returns no IDs or no new IDs.
    while(xid.length > 0 && ! fittingIdFound && ! Arrays.equals(xid, lastRead)) {
      lastRead = xid;
      xid = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selUsersIds(batchSize));
      for (int i = 0; i < xid.length; i++) {
        // A gap shows when an ID differs from the first ID plus its position. For IDs 5, 6, 8,
        // position 2 expects 7 but holds 8, so 7 becomes the new ID.
        if(xid[i] != (xid[0] + i) ) {
          fittingIdFound = true;
          id = xid[0] +i;
          break;
        }
      }
    }
    
    /* The above code is to get a new id that fits in the non
     * contiguous range of ids. This should avoid accumulation of 
     * ids for tables like users.
     */ 

    int [] dbUsers = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selUser(id));

    // The chosen ID must not already belong to a user. Otherwise the user is told, and the
    // exception stops actionPerformedImpl before any dialog opens.
    if (dbUsers.length > 0) {
      JOptionPane.showMessageDialog(parentFrame_,
        "User found. It should be new."
      );
      stdlog_.error("Select should return 0 rows: " +
                   Phase1SelectStmt.selUser(id));
      stdlog_.error("The user " + dbUsers[0] + " shouldn't be present ");
      throw new ObjectIOException("The user " + dbUsers[0] + " shouldn't be present ");
    }

    // Create and return the user
    EsoUser esoUser = new EsoUser();
    // The ID is stored in its unique form. newUserPanel turns it back into the table ID with
    // uniqueToTableId for display and for the referee queries.
    esoUser.setId(Config.getCfg().tableToUniqueId(id, EsoUser.class));
    return esoUser;
  }

  protected boolean getUserDataViaDialog() throws ObjectIOException, ObjectNotFoundException {

    JPanel userPanel = newUserPanel(user_);
    SimpleInputDialog sid = new SimpleInputDialog(parentFrame_, 
      title_, "New User : ", null, new Component[]{userPanel});

    sid.show(); // set visible
    // Only OK copies the field values into the user; any other choice leaves it unchanged and
    // skips the insert.
    if (sid.getUserChoice() == JOptionPane.OK_OPTION) { 
      user_.setItemName(itemName_.getText());
      user_.setSurname(surname_.getText());
      user_.setSurnameDL(surnameDl_.getText());
      user_.setPassword(password_.getText());
      user_.setIgnored(ignored_.isSelected());
      return true;
    } else return false;
  }

  protected JPanel newUserPanel(EsoUser user) throws ObjectIOException, ObjectNotFoundException {
    // The ID shown is the table form of the unique ID, and the same value is passed to every
    // referee and affiliation action below.
    long id = Config.getCfg().uniqueToTableId(user.getId());
    id_ = new JTextField();
    id_.setText(String.valueOf(id));
    id_.setEditable(false);
    itemName_ = new JTextField();
    itemName_.setText(user.getItemName());
    surname_ = new JTextField();
    surname_.setText(user.getSurname());
    surnameDl_ = new JTextField();
    surnameDl_.setText(user.getSurnameDL());
    password_ = new JTextField();
    password_.setText(user.getPassword());
    ignored_ = new JCheckBox();
    ignored_.setSelected(user.getIgnored());
    
    JPanel userDataPanel = new JPanel();
    userDataPanel.setLayout(new GridLayout(0, 2));
    userDataPanel.add(new JLabel("ID"));
    userDataPanel.add(id_);
    userDataPanel.add(new JLabel("Item name"));
    userDataPanel.add(itemName_);
    userDataPanel.add(new JLabel("Surname"));
    userDataPanel.add(surname_);
    userDataPanel.add(new JLabel("SurnameDl"));
    userDataPanel.add(surnameDl_);
    userDataPanel.add(new JLabel("Password"));
    userDataPanel.add(password_);
    userDataPanel.add(new JLabel("Ignored"));
    userDataPanel.add(ignored_);


    // The padding spaces are deliberate. createTable sizes each column from its header text, so
    // they make the Institution column wider.
    String[] colH2 = {
      "Cycle","Country",
      "                                        Institution                                        "
    };

    // Get affiliations from retrieved user
    Affiliation [] dbAffs = user.getAffiliationArray();
    Object[][] rowData2 = new Object[dbAffs.length][];
    for (int i = 0; i < dbAffs.length; i++) {
      Affiliation aff = dbAffs[i];
      rowData2[i] 
        = new Object[] {aff.getCycleLabel(), 
            aff.getCountryCode(), aff.getInstitution()};
      // The local vector and the table rows are filled in the same order. Later lookups match them
      // by the Cycle value, not by index.
      affiliationList_.addElement(aff);
    }
    // Buttons instances and JTable
    JButton affAddBtn = new JButton("Add");
    // The add button is always enabled
    JButton affEditBtn = new JButton("Edit");
    JButton affDelBtn = new JButton("Delete");
    // Edit and Delete are passed in to be enabled only while a row is selected. Add is left out so
    // it stays enabled.
    affTable_ = createTable(colH2, rowData2, new JButton[]{affEditBtn, affDelBtn});
    affDataModel_ = (MySimpleTableModel) affTable_.getModel();
    JScrollPane scrollTable2 = new JScrollPane(affTable_);
    JPanel buttonsPanel2 = new JPanel();
    buttonsPanel2.add(affAddBtn);
    buttonsPanel2.add(affEditBtn);
    buttonsPanel2.add(affDelBtn);
    // Affiliation listeners
    affAddBtn.addActionListener(new AddAffiliationAction(
      parentFrame_, "Referee", 
      id, this));
    affEditBtn.addActionListener(new EditAffiliationAction(
      parentFrame_, "Referee", 
      id, this));
    affDelBtn.addActionListener(new ActionDelAffilListener());
    JPanel affPanel = new JPanel();
    affPanel.setBorder(new EtchedBorder());
    affPanel.setLayout(new BoxLayout(affPanel, BoxLayout.Y_AXIS));
    JLabel label = new JLabel("Affiliations");
    affPanel.add(label);

    affPanel.add(scrollTable2);
    affPanel.add(buttonsPanel2);



    // The Email header is padded for the same reason, to widen its column.
    String[] colH3 = {
      "Cycle", "Panel", "OpcSubpanel", "Chair", "Opc member",
      "Acronym",
      "                              Email                              "
    };

    // Get the referees we already have
    OpcReferee [] dbOpcRefs0 = getRefereesfromUserId(id);
    Object[][] rowData3 = new Object[dbOpcRefs0.length][];
    for (int i = 0; i < dbOpcRefs0.length; i++) {

      String refCycleName = dbOpcRefs0[i].getCycleLabel();
      rowData3[i]
        = new Object[] { refCycleName, 
          dbOpcRefs0[i].getPanel(),
          new Integer(dbOpcRefs0[i].getOpcSubpanel()),
          new Boolean(dbOpcRefs0[i].getChair()),
          new Boolean(dbOpcRefs0[i].getOpcMember()),
          dbOpcRefs0[i].getRefereeAcronym(),
          dbOpcRefs0[i].getEmail()
      };
      // Referees already stored are kept in the local list so that insertUser can write them back
      // after deleting the stored copies.
      refereeList_.addElement(dbOpcRefs0[i]);
    }
    JButton refMoveBtn = new JButton("Move Referee");
    // The move and add buttons are always enabled 
    JButton refAddBtn = new JButton("Add Referee");
    JButton refEditBtn = new JButton("Edit Referee");
    JButton refDelBtn = new JButton("Delete Referee");

    // Edit and Delete are gated by selection. Move and Add are not passed in, so they stay
    // enabled.
    refTable_ = createTable(colH3, rowData3, new JButton[]{refEditBtn, refDelBtn});
    refDataModel_ = (MySimpleTableModel) refTable_.getModel();
    refMoveBtn.addActionListener(new MoveRefereeAction(parentFrame_, "Referee", 
                                                             id, this));
    refAddBtn.addActionListener(new AddRefereeAction(parentFrame_, "Add", 
                                                             id, this));
    refEditBtn.addActionListener(new EditRefereeAction(parentFrame_, "Edit", 
                                         id, this));
    refDelBtn.addActionListener(new ActionDelRefereeListener());
    JScrollPane scrollTable3 = new JScrollPane(refTable_);
    JPanel buttonsPanel3 = new JPanel();
    buttonsPanel3.add(refMoveBtn);
    buttonsPanel3.add(refAddBtn);
    buttonsPanel3.add(refEditBtn);
    buttonsPanel3.add(refDelBtn);
    JPanel observersRefs3 = new JPanel();
    observersRefs3.setBorder(new EtchedBorder());
    observersRefs3.setLayout(new BoxLayout(observersRefs3, BoxLayout.Y_AXIS));
    JLabel observersLabel3 = new JLabel("Referee");
    observersRefs3.add(observersLabel3);
    observersRefs3.add(scrollTable3);
    observersRefs3.add(buttonsPanel3);


    // Put panels inside a vertical BoxLayout, separated by fillers
    Dimension minimumSize = new Dimension(7, 7);
    Box.Filler horizontalFiller1 = new Box.Filler(minimumSize, minimumSize, minimumSize);
    Box.Filler horizontalFiller2 = new Box.Filler(minimumSize, minimumSize, minimumSize);
    Box.Filler horizontalFiller3 = new Box.Filler(minimumSize, minimumSize, minimumSize);
    JPanel totalPanel_ = new JPanel();
    totalPanel_.setLayout(new BoxLayout(totalPanel_, BoxLayout.Y_AXIS));
    totalPanel_.add(userDataPanel);
    totalPanel_.add(horizontalFiller1);
    totalPanel_.add(affPanel);
    totalPanel_.add(horizontalFiller2);
    totalPanel_.add(observersRefs3);
    totalPanel_.add(horizontalFiller3);

    return totalPanel_;
  }
  
  
  protected JTable createTable(String [] col, Object[][] rowData, JButton[] controlBtns) {

    MySimpleTableModel dataModel = 
      new MySimpleTableModel(this, col, 0, false);

    /* Get data from the data model */
    dataModel.setDataVector(rowData, col);
    
    JTable mainTable = new JTable();
    mainTable.setModel(dataModel);
    // If not explicitally set to false, the table property
    // autoCcreateColumnsFromModel is true and invoking setModel
    // re-creates the columns. This is a problem because then
    // it is not possible to get the values in the columns in
    // the default integer way.
    // However, if the columns are explicitally added, it is still
    // possible to get the values by getValueAt... But not the names.
    // To get the colum names, invoke setAutoCreateColumnsFromModel(false)
    // and addColumn using a columnModel.
    // The cell values can be obtained using model.getValueAt(int, int)
    // and columnName with getColumnName(int)
    // But there is a problem, because if we do that, we lose the column
    // width and it becomes THAT small. Of course it can be fixed
    // by setting the column's width.
    mainTable.setAutoCreateColumnsFromModel(false);
    mainTable.getTableHeader().setUpdateTableInRealTime(false);
    mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    mainTable.setPreferredScrollableViewportSize(new java.awt.Dimension(500, 100));
    
    // Adjust colum widths
    for (int i = 0; i < col.length; i++ ) {
      // The width comes from the header renderer's preferred size plus 10 pixels. With automatic
      // column creation off, the columns would otherwise shrink.
      TableColumn column = mainTable.getColumnModel().getColumn(i);
      Component comp = mainTable.getTableHeader().getDefaultRenderer().
        getTableCellRendererComponent(mainTable,
          column.getHeaderValue(),
          false, false,
          -1, i
      );
      // Allow some length more
      int width = comp.getPreferredSize().width + 10;
      // Setting the minimum width as well keeps AUTO_RESIZE_OFF tables from narrowing the column
      // below the header text.
      column.setMinWidth(width);
      column.setPreferredWidth(width);
    }

    // Set selection mode to single selection
    mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Events with getValueIsAdjusting set are skipped, so the buttons change state once per
    // completed selection change.
    mainTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public final void valueChanged(ListSelectionEvent e) {
          if (e.getValueIsAdjusting()) {
            return;
          }                  
          ListSelectionModel listSelectionModel = (ListSelectionModel)e.getSource();
          if (listSelectionModel.isSelectionEmpty()) {
             // nothing selected -- disable the button
            setButtons(false);
          } else { 
             // something selected
            setButtons(true);
          }
        }
        final private void setButtons(boolean state) {
          for (int i = 0; i < controlBtns.length; i++) {
            controlBtns[i].setEnabled(state);
          }
        }
      }
    );
    // Disable buttons by default
      for (int i = 0; i < controlBtns.length; i++) {
        // Nothing is selected when the table is first created, so the control buttons start
        // disabled.
        controlBtns[i].setEnabled(false);
      }
    return mainTable;
  }

  protected OpcReferee[] getRefereesfromUserId(long id) 
    throws ObjectIOException, ObjectNotFoundException {
    // Here we get access to the Objects, so we need
    // an object Manager 
    PhrsObjectManager phrsObjMgr = 
                        PhrsObjectManager.getObjectManager();

    OpcDbaseMgr mgr = OpcDbaseMgr.getInstance();
    String where = Phase1SelectStmt.wcReferees(id);
    StorableObject[] storObj = phrsObjMgr.register(
      mgr.getObj(null, where, OpcReferee.class));
    OpcReferee[] sObj = new OpcReferee[storObj.length];
    for (int i = 0; i < storObj.length; i++)
      sObj[i] = (OpcReferee) storObj[i];
    return sObj;
  }
  
  /** Test if a referee with the same cycle has been already
    * stored and return true/false depending on that.
    */ 
  public boolean updateRefData(OpcReferee ref) 
    throws ObjectIOException, ObjectNotFoundException {

    // A null referee means nothing was entered, and it is reported as success without changing
    // anything.
    if (ref == null) return true;

    Object[] rowData = new Object[] { 
      ref.getCycleLabel(), ref.getPanel(),
      new Integer(ref.getOpcSubpanel()),
      new Boolean(ref.getChair()),
      new Boolean(ref.getOpcMember()),
      ref.getRefereeAcronym(),
      ref.getEmail()
    };

    boolean referee_cycle_ok = true;
    // Each cycle may have only one referee. The new referee is checked against the Cycle column of
    // the table, not against the local list.
    int rows = refDataModel_.getRowCount();
    for (int i = 0; i < rows; i++) {
      String cycleName = (String) refDataModel_.getValueAt(i, "Cycle");
      if(ref.getCycleLabel().equals(cycleName)) {
        stdlog_.debug("Referee already stored with Cycle: \"" + ref.getCycleLabel() + 
          "\"" + cycleName + " acronym: " + ref.getRefereeAcronym());
        referee_cycle_ok = false;
        break;
      }
    }
    if(referee_cycle_ok) {
      refDataModel_.addRow(rowData);
      refereeList_.addElement(ref);
    } else {
      // Referee for this cycle exists, can't be used
      JOptionPane.showMessageDialog(parentFrame_, 
        "Referee for this cycle already stored" 
      );
    }
    return referee_cycle_ok;
  }
  
  /** Here we update the data for an existing referee
    * Return true if we update an existing referee
    */ 
  public boolean editRefData(OpcReferee ref) 
    throws ObjectIOException, ObjectNotFoundException {

    if (ref == null) return true;

    boolean isUpdated = false;

    Object[] rowData = new Object[] { 
      ref.getCycleLabel(), ref.getPanel(),
      new Integer(ref.getOpcSubpanel()),
      new Boolean(ref.getChair()),
      new Boolean(ref.getOpcMember()),
      ref.getRefereeAcronym(),
      ref.getEmail()
    };
    // Find the particular row to be edited
    int rows = refDataModel_.getRowCount();
    for (int i = 0; i < rows; i++) {
      String cycleName = (String) refDataModel_.getValueAt(i, "Cycle");
      if(ref.getCycleLabel().equals(cycleName)) {
        // The edited row is removed and appended, so it moves to the end of the table.
        refDataModel_.removeRow(i);
        refDataModel_.addRow(rowData);
        isUpdated = true;
        break;
      }
    }

    // the locally stored referee Vector needs to be updated
    // so that we work with updated data
    for (int i = 0; i < refereeList_.size(); i++) {
      // Matching entries are changed in place, so the objects held in the list keep their
      // identity. The cycle label itself never changes here.
      OpcReferee ori = (OpcReferee) refereeList_.elementAt(i);
      if (ori.getCycleLabel().equals(ref.getCycleLabel())) {
        ori.setOpcSubpanel( ref.getOpcSubpanel() );
        ori.setPanel      ( ref.getPanel() );
        ori.setEmail      ( ref.getEmail() ); 
        ori.setRefereeAcronym ( ref.getRefereeAcronym() );
        ori.setChair      ( ref.getChair() ); 
        ori.setOpcMember  ( ref.getOpcMember() );
      }
    }

    refTable_.repaint();

    return isUpdated;
  }
  
  public boolean editAffData(Affiliation aff) 
    throws ObjectIOException, ObjectNotFoundException {

    // A null affiliation is treated like a null referee: success, no change.
    if (aff == null) return true;

    boolean isUpdated = false;
    Object[] rowData = 
      new Object[] { 
        aff.getCycleLabel(), 
        aff.getCountryCode(), 
        aff.getInstitution()
      };
    int rows = affDataModel_.getRowCount();
    for (int i = 0; i < rows; i++) {
      String cycleName = (String) affDataModel_.getValueAt(i, "Cycle");
      if(aff.getCycleLabel().equals(cycleName)) {
        affDataModel_.removeRow(i);
        affDataModel_.addRow(rowData);
        isUpdated = true;
        break;
      }
    }

    // the locally stored Affiliation Vector needs to be updated
    // so that we work with updated data
    for (int i = 0; i < affiliationList_.size(); i++) {
      // Only the country code, institution and accessed letter are copied. The cycle stays the
      // key.
      Affiliation ori = (Affiliation) affiliationList_.elementAt(i);
      if (ori.getCycleLabel().equals(aff.getCycleLabel())) {
        ori.setCountryCode      ( aff.getCountryCode() );
        ori.setInstitution      ( aff.getInstitution() );
        ori.setAccessedLetter   ( aff.getAccessedLetter() );
      }
    }

    affTable_.repaint();


    return isUpdated;
  }
  
  public boolean updateAffData(Affiliation aff) 
    throws ObjectIOException, ObjectNotFoundException {

    if (aff == null) return true;

    boolean affiliation_cycle_ok = true;
    Object[] rowData = 
      new Object[] { 
        aff.getCycleLabel(), 
        aff.getCountryCode(), 
        aff.getInstitution()
      };
    // Each cycle may have only one affiliation, checked against the table rows.
    int rows = affDataModel_.getRowCount();
    for (int i = 0; i < rows; i++) {
      String cycleName = (String) affDataModel_.getValueAt(i, "Cycle");
      if(aff.getCycleLabel().equals(cycleName)) {
        affiliation_cycle_ok = false;
        break;
      }
    }
    if(affiliation_cycle_ok) {
      affDataModel_.addRow(rowData);
      affiliationList_.addElement(aff);
    } else {
      // Affiliation for this cycle exists, can't be used
      JOptionPane.showMessageDialog(parentFrame_, 
        "Affiliation for this cycle is already stored" 
      );
    }
    return affiliation_cycle_ok;
  }

  public class ActionDelAffilListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int[] selectedRows = affTable_.getSelectedRows();

      if (selectedRows == null || selectedRows.length == 0) {
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
        return;
      }

      // Check if the selected affiliation's cycle is used by a referee

      String selectedAff = 
      (String) affDataModel_.getValueAt(selectedRows[0], "Cycle");
      stdlog_.debug(selectedAff+"**");
      int refRows = refDataModel_.getRowCount();
      for ( int j = 0 ; j < refRows; j++ ) {
        // Get the cycle name
        String refCycle = (String) refDataModel_.getValueAt(j, "Cycle");
        stdlog_.debug(selectedAff+"] ["+refCycle+']');
        // An affiliation cannot be removed while a referee row uses the same cycle.
        if(refCycle.equals(selectedAff)) {
          String upsMessage
           = 
            "This user is a referee in this cycle.\n" +
            "You must delete the referee for this cycle\n" +
            "before you may delete this affiliation.";
          String problemTitle = "Can't Delete Affiliation";
          stdlog_.error("Error: " + upsMessage);

          // Show message dialog
          JOptionPane.showMessageDialog(parentFrame_, 
            upsMessage,
            problemTitle,
            JOptionPane.ERROR_MESSAGE
          );
          return;
        }
      }

      int response = JOptionPane.showConfirmDialog(null, 
        "Confirm removal of affiliation", "Confirm removal of affiliation", 
        JOptionPane.YES_NO_OPTION
      );
      if (response == JOptionPane.YES_OPTION) {
        
        // Remove the selected affiliations from the local list
        for (int i = 0; i < selectedRows.length; i++) {
          String affCycleName = (String) 
            affDataModel_.getValueAt(selectedRows[i], "Cycle");
          for (int j = 0; j < affiliationList_.size(); j++ ) {
            Affiliation aff 
              = (Affiliation) affiliationList_.elementAt(j);
            if(aff.getCycleLabel().equals(affCycleName)) {
              affiliationList_.removeElementAt(j);
            }
          }
        }
        // getSelectedRows returns ascending indexes, which is what removeRows expects.
        affDataModel_.removeRows(selectedRows);
      }
    }
  }

  public class ActionDelRefereeListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int[] selectedRows = refTable_.getSelectedRows();

      if (selectedRows == null || selectedRows.length == 0) {
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
        return;
      }
      int response = JOptionPane.showConfirmDialog(null, 
        "Confirm removal of referee", "Removal Referee", 
          JOptionPane.YES_NO_OPTION
      );

      // Can't remove a referee that still has proposals distributed
      if ((ratingConnection(selectedRows)) || (response != JOptionPane.YES_OPTION))
        return;
      
        // Remove the selected referees from the local list
        for (int i = 0; i < selectedRows.length; i++) {
          String refCycleName = (String) 
                refDataModel_.getValueAt(selectedRows[i], "Cycle");

          for (int j = 0; j < refereeList_.size(); j++ ) {
            OpcReferee ref = (OpcReferee) refereeList_.elementAt(j);
            if(ref.getCycleLabel().equals(refCycleName)) {
              refereeList_.removeElementAt(j);
            }
          }
        }
        // Then remove those rows from the table
          refDataModel_.removeRows(selectedRows);
    }

    boolean ratingConnection(int[] rows) {
      // Check if the number of ratings is 0.
      // Report a possible problem otherwise
      boolean refereeHasRatings = false;
      for (int i = 0; i < rows.length; i++) {
        String refCycleName = 
          (String) refDataModel_.getValueAt(rows[i], "Cycle");
        long uid = 
          Config.getCfg().uniqueToTableId(user_.getId());
        // Check if the number of ratings is 0 
        try {
          int [] countRatedProposals 
            = DBdataHelper.getInstance().readIntArray(
              Phase1SelectStmt.selCountProposals(uid, refCycleName)
            );
          // The count query yields a single value in its first element. Any nonzero count blocks
          // the deletion and stops checking further rows.
          if(countRatedProposals[0] != 0) {
            refereeHasRatings = true;
            JOptionPane.showMessageDialog(parentFrame_, 
              "Referee in cycle \"" + refCycleName + "\" can't be deleted." +
              "\nIt has " + countRatedProposals[0] + " proposals distributed. " +
              "\nShould be 0"
            );
            // Abort !!!
            break;
          }
        } catch (ObjectIOException ex) {
          stdlog_.error("Error retrieving rated proposals", ex);
          // A failed count is treated as having ratings, so a deletion is never done without a
          // confirmed count of zero.
          refereeHasRatings = true;
        }

      }
      return refereeHasRatings;
    }
  }

  /** Gets the referee for the currently selected row
    * of the referee table.
    */ 
  public OpcReferee getSelectedReferee() {

    OpcReferee selectedRef = null;
    // Get data from selected referee (By default only one can be selected)
    int row = refTable_.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, and then null is returned.
    if (row >= 0) {
      String cycle = (String) refDataModel_.getValueAt(row, "Cycle");
      // Get from refereeList_ which is actually a vector of Opc Referees
      for (int i = 0; i < refereeList_.size(); i++) {
        selectedRef = (OpcReferee) refereeList_.elementAt(i);
        if (selectedRef.getCycleLabel().equals(cycle)) return selectedRef;
      }
    }
    return selectedRef;
  }
  
  /** Removes the given referee from the object manager
    * and also from the list of referees local
    * to the Dialog
    */  
  public void forgetReferee(OpcReferee ref) {
    // Here we get access to the Objects, so we need
    // an object Manager 
    PhrsObjectManager phrsObjMgr = PhrsObjectManager.getObjectManager();
    // The referee is dropped from the object manager as well as from the dialog's list and table,
    // so insertUser will neither delete nor re-put it through this dialog.
    phrsObjMgr.forgetBusObj(ref, OpcReferee.class);
    String cycle = ref.getCycleLabel();
    // Remove from refereeList_ which is actually a vector of Opc Referees
    for (int i = 0; i < refereeList_.size(); i++) {
      OpcReferee selectedRef = (OpcReferee) refereeList_.elementAt(i);
      if (selectedRef.getCycleLabel().equals(cycle))  refereeList_.removeElementAt(i);
    }
    int length = refDataModel_.getRowCount();
    // find the row and remove it
    for (int i = 0; i < length; i++) {
      String cycleStr = (String) refDataModel_.getValueAt(i, "Cycle");
      if (ref.getCycleLabel().equals(cycleStr)) {
        // Only the first table row with this cycle is removed, which matches the
        // one-referee-per-cycle rule.
        refDataModel_.removeRow(i);
        break;
      }
    }
  }


  /** Gets the affiliation for the currently selected row
    * of the affiliation table.
    */ 
  public Affiliation getSelectedAffiliation() {

    Affiliation selectedAff = null;
    // Get data from selected affiliation (By default only one can be selected)
    int row = affTable_.getSelectedRow();
    if (row >= 0) {
      String cycle = (String) affDataModel_.getValueAt(row, "Cycle");
      for (int i = 0; i < affiliationList_.size(); i++) {
        selectedAff = (Affiliation) affiliationList_.elementAt(i);
        if (selectedAff.getCycleLabel().equals(cycle)) return selectedAff;
      }
    }
    return selectedAff;
  }
  
  public Vector getAffiliationCycles() {
    Vector cycles = new Vector();
    int length = affDataModel_.getRowCount();
    for (int i = 0; i < length; i++) {
      cycles.addElement(affDataModel_.getValueAt(i, "Cycle"));
    }
    // Cycles are returned in descending order of their string values.
    Collections.sort(cycles, Collections.reverseOrder());
    return cycles;
  }
  

  /** Simple subclass of DefaultTableModel in order to allow the overwriting
    * of isCellEditable() so that the values of the table can't be edited
    */ 
  public static class MySimpleTableModel extends DefaultTableModel {

    private void initialize() {
      isEditable_ = false;
    }

    boolean isEditable_;
    
    public Class getColumnClass(int c) {
      // The column class is taken from row 0, so the model must hold at least one row whenever a
      // renderer asks for it. A null in row 0 gives Object.
      Object v = getValueAt(0, c);
      return v == null ? Object.class : v.getClass();
    }
    
    public boolean isCellEditable(int row, int col) {
      return isEditable_;
    }

    public MySimpleTableModel(
      AddUserAction owner, String titles[], int val, boolean isEditable
    ) { 
      // The second argument is the starting row count. The rows are replaced later by
      // setDataVector.
      super(titles, val);
      this.initialize();
      // This overrides the false set by initialize. createTable always passes false, so cells stay
      // read-only.
      isEditable_ = isEditable;
    }

    /**
    The order of the indexes should be increasing
      */ 
    public void removeRows(int[] rows) {
      // Rows are removed from the highest index down, so earlier removals do not shift the indexes
      // still to be removed. For rows {1, 3}, row 3 goes first and row 1 is still valid.
      for (int i = rows.length-1; i >= 0; i--) {
        removeRow(rows[i]);
      }
    }

    /** Gets the values by column name and not by index
      */ 
    public Object getValueAt(int row, String columnName) {
      // If no column has the given name, index stays 0 and the first column's value is returned.
      int index = 0;
      int colLength = getColumnCount();
      stdlog_.debug("row: " + row + " columnName: " + columnName);
      for (int i = 0; i < colLength; i++) {
        stdlog_.debug("index: " + i + " columnName: " + getColumnName(i));
        if(columnName.equals(getColumnName(i))) {
          index = i;
          break;
        }
      }
      return getValueAt(row, index);
    }
    
  }
  
  // Constructors
  public AddUserAction(JFrame parent, String title) {  
    super(parent, title);
    // The frame is kept for the dialogs, and the title is kept for the input dialog.
    parentFrame_ = parent;
    title_ = title;
  }
}
