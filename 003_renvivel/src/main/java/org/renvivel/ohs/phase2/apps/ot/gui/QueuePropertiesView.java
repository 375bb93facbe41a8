/*
 * Shows a queue's name, start time, duration, telescope and description in an editable form and
 * writes edited values back into the queue. The constructor builds the fields, lays them out, and
 * then binds each field to a queue property with setObject. Values reach the queue only when
 * updateQueue is called; propertyChange takes no action on events.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.ISODateModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.models.TimeDurationModel;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;

/**
 * Panel showing and editing the properties of a Queue.
 */
public class QueuePropertiesView extends JPanel implements PropertyChangeListener {

  private DocView startDate_, duration_, queueName_;
  private DocView description_, telescope_;
  private Queue queue_;

  public QueuePropertiesView(Queue newQueue) {
    super();
    setLayout(new BorderLayout());
    queue_ = newQueue;

    this.init();
    this.buildLayout();

    // do this last since it sets the properties of the sub components based
    // on the object state.
    this.setObject(queue_);
  }

  public void setObject(Queue newQueue) {

    if (queue_ != null) {
      queue_.removePropertyChangeListener(this);
    }

    queue_ = newQueue;

    if (queue_ != null) {
      queue_.removePropertyChangeListener(this);
    }


    // Each DocView is bound to its queue property by name, so the strings must match the Queue
    // property names.
    description_.setObjectProperty(queue_, "Description");


    duration_.setObjectProperty(queue_, "Duration");

    System.out.println("duration data Data "+((JTextField) this.duration_.getComponent()).getText());

    telescope_.setObjectProperty(queue_, "Telescope");
    queueName_.setObjectProperty(queue_, "Name");
    startDate_.setObjectProperty(queue_, "StartTime");
  }


  private void init() {

    // The name field's width comes from the configured maximum name length, and BoNameModel
    // governs what text it accepts.
    JTextField tf = new JTextField(Config.getCfg().getMaxNameLength());
    tf.setDocument(new BoNameModel());
    this.queueName_ = new DocView(tf);

    tf = new JTextField();
    tf.setDocument(new ISODateModel());
    this.startDate_ = new DocView(tf);

    tf = new JTextField();
    tf.setDocument(new TimeDurationModel());
    this.duration_ = new DocView(tf);

    JTextArea texta = new JTextArea();
    texta.setDocument(new LimitedCharsModel());
    this.description_ = new DocView(texta);

    // The telescope choices are a fixed list, and the first entry is preselected before setObject
    // binds the Telescope property.
    JComboBox telescopeCombo = new JComboBox
      <Object>(new Object[] {"UT1", "UT2", "UT3", "UT4", "VLTI", "NTT", "2.2", "3.6"});
    telescopeCombo.setSelectedIndex(0);
    this.telescope_ = new DocView(telescopeCombo);


  }

  private void buildLayout() {

    //  Main panel is split in left and right parts
    GridLayout outerGrid = new GridLayout(1, 0);
    // A single row with any number of columns gives the left and right halves equal width.
    JPanel outerPanel = new JPanel(outerGrid);
    this.add(outerPanel, BorderLayout.NORTH);

    JPanel leftPanel = new JPanel();
    JPanel rightPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout());
    rightPanel.setLayout(new BorderLayout());
    outerPanel.add(leftPanel);
    outerPanel.add(rightPanel);


    // Labels sit in the WEST column at their preferred width and the fields fill the centre. Both
    // columns are single-column grids, so each label lines up with the field added in the same
    // order.
    JPanel leftCol1 = new JPanel();
    JPanel leftCol2 = new JPanel();
    leftCol1.setLayout(new GridLayout(0, 1));
    leftCol2.setLayout(new GridLayout(0, 1));
    leftPanel.add(leftCol1, BorderLayout.WEST);
    leftPanel.add(leftCol2, BorderLayout.CENTER);




    leftCol1.add(new JLabel("Name"));
    leftCol1.add(new JLabel("Start Time"));
    leftCol1.add(new JLabel("Duration"));
    leftCol1.add(new JLabel("Telescope"));


    leftCol2.add(this.queueName_);
    leftCol2.add(this.startDate_);
    leftCol2.add(this.duration_);
    leftCol2.add(this.telescope_);

    rightPanel.add(new JLabel("Description"), BorderLayout.NORTH);
    rightPanel.add(new JScrollPane(this.description_), BorderLayout.CENTER);

  }

  public void propertyChange(PropertyChangeEvent ev) {

    if ( queue_ == null ) {
      return;
    }

  }

  /**
   *  Update the Queue from the user GUI settings
   */
  public void updateQueue() {

    // The casts depend on the component types created in init: text fields for name, start and
    // duration, a text area for the description, and a combo box for the telescope.
    String name = ((JTextField)queueName_.getComponent()).getText();
    String startDate = ((JTextField) this.startDate_.getComponent()).getText();
    String duration = ((JTextField) this.duration_.getComponent()).getText();

    String description = ((JTextArea) this.description_.getComponent()).getText();
    // getSelectedItem returns null when nothing is selected, and in that case the telescope is
    // left as it was.
    String telescope = (String) ((JComboBox) this.telescope_.getComponent()).getSelectedItem();


    if ( name != null ) {
      queue_.setName(name);
    }

    if ( startDate != null ) {
      try {
          // Convert.ISOdateToLong turns the ISO text into a long, and a ParseException skips this
          // setter only, so the other fields are still written.
          queue_.setStartTime(Convert.ISOdateToLong(startDate));
      } catch (ParseException e){
          // an unparsable date leaves the start time unchanged
      }
    }

    if ( duration != null ) {
      // The duration text goes through the field's own object adaptor to become a Long, the same
      // conversion the DocView uses for display.
      queue_.setDuration((Long) duration_.getObjectAdaptor().toMetaLevelObject(duration));
    }

    if ( telescope != null ) {
      queue_.setTelescope(telescope);
    }

    if ( description != null ) {
      queue_.setDescription(description);
    }
  }

}
