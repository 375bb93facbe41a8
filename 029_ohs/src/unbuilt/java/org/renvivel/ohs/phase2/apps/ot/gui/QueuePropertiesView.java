/*
 * Shows a queue's name, start time, duration, telescope and description in an editable panel and
 * writes the edited values back to the queue. The constructor creates five DocView editors, lays
 * them out, and then binds them to the queue's properties through setObject. Later, updateQueue
 * reads each editor's component text and sets the matching property on the held queue. The editors
 * and the queue field are shared state, so updateQueue acts on whichever queue setObject last
 * stored.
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

import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.ISODateModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.gui.models.TimeDurationModel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.Convert;

public class QueuePropertiesView
                         extends JPanel
                         implements PropertyChangeListener
{
  /**
   * The queue being edited; updateQueue uses it without a null check, so it must be set before
   * that call.
   */
  private Queue queue_;
  private DocView startDate_;
  private DocView duration_;
  private DocView queueName_;
  private DocView description_;
  private DocView telescope_;
/**
  * Creates the properties view of the given queue.
  * @param Queue object
  */

  public QueuePropertiesView(Queue queue)
  {
      setLayout(new BorderLayout());
      queue_ = queue;

      // init must run before setObject, because setObject calls setObjectProperty on the DocView
      // fields that init creates, and until then they are null.
      init();

      buildLayout();

      setObject(queue_);
  }

  /**
   * Used to set Queue Object with its property.
   * @param Queue object
   */

  public void setObject(Queue queue) {
      if (queue_ != null)
          queue_.removePropertyChangeListener(this);

      queue_ = queue;

      if (queue_ != null)
          queue_.removePropertyChangeListener(this);

      // Prints the queue times only when a queue is set, since the lines above allow null.
      if (queue_ != null) {
          System.out.println(">>> Setting Object Proprty !!!!!!!!!!! "+queue_.getDuration());
          System.out.println(">>>> Setting Object Proprty !!!!!!!!!! "+queue_.getStartTime());
      }

      // Each editor is bound by a property name passed as a string, so a renamed queue property is
      // not caught at compile time.
      description_.setObjectProperty(queue_, "Description");
      duration_.setObjectProperty(queue_, "Duration");
      System.out.println("duration data Data " + ((JTextField)duration_.getComponent()).getText());
      telescope_.setObjectProperty(queue_, "Telescope");
      queueName_.setObjectProperty(queue_, "Name");
      startDate_.setObjectProperty(queue_,"StartTime");
    }

 //Initialise the DocViews.

private void init() {
    // The name field's width comes from the configured maximum name length.
    JTextField name = new JTextField(Config.getCfg().getMaxNameLength());
    name.setDocument(new BoNameModel());
    queueName_ = new DocView(name);

    JTextField startDate = new JTextField();
    startDate.setDocument(new ISODateModel());
    startDate_ = new DocView(startDate);

    JTextField duration = new JTextField();
    duration.setDocument(new TimeDurationModel());
    duration_ = new DocView(duration);

    JTextArea desc = new JTextArea();
    desc.setDocument(new LimitedCharsModel());
    description_ = new DocView(desc);

    // The telescope choices are a fixed list, and the first entry is preselected.
    JComboBox combo = new JComboBox(new Object[] {"UT1", "UT2", "UT3", "UT4", "NTT", "2.2", "3.6"});
    combo.setSelectedIndex(0);
    telescope_ = new DocView(combo);
  }

  /**
    * Arranges the layout of the Queue Properties.
    */
  private void buildLayout() {
      // One row with as many columns as are added, so the left and right panels get equal widths.
      GridLayout gridLayout = new GridLayout(1, 0);
      JPanel panel = new JPanel(gridLayout);
      add(panel, BorderLayout.NORTH);

      JPanel leftPanel = new JPanel();
      JPanel rightPanel = new JPanel();
      leftPanel.setLayout(new BorderLayout());
      rightPanel.setLayout(new BorderLayout());

      panel.add(leftPanel);
      panel.add(rightPanel);

      // Now add the panels within panels.

      JPanel namePanel = new JPanel();
      JPanel nameViewPanel = new JPanel();
      // Both columns are single-column grids, so the Nth label lines up with the Nth editor, and
      // the add order below must match in both panels.
      namePanel.setLayout(new GridLayout(0, 1));
      nameViewPanel.setLayout(new GridLayout(0, 1));
      leftPanel.add(namePanel, BorderLayout.WEST);
      leftPanel.add(nameViewPanel, BorderLayout.CENTER);

      // Left panel.

      namePanel.add(new JLabel("Name"));
      namePanel.add(new JLabel("Start Time"));
      namePanel.add(new JLabel("Duration"));
      namePanel.add(new JLabel("Telescope"));
      nameViewPanel.add(queueName_);
      nameViewPanel.add(startDate_);
      nameViewPanel.add(duration_);
      nameViewPanel.add(telescope_);

      // Right panel.
      rightPanel.add(new JLabel("Description"), BorderLayout.NORTH);
      // The description area sits in a scroll pane that fills the rest of the right panel.
      rightPanel.add(new JScrollPane(description_), BorderLayout.CENTER);
  }

 //Queue property changes need no update of this view.

  public void propertyChange(PropertyChangeEvent e) {
    if (queue_ == null)
        return;
  }

public void updateQueue() {
     // These casts must match the component types created in init.
     String queueName = ((JTextField)queueName_.getComponent()).getText();
     String startDate = ((JTextField)startDate_.getComponent()).getText();
     String duration = ((JTextField)duration_.getComponent()).getText();
     String description = ((JTextArea)description_.getComponent()).getText();
     String telescope = (String)((JComboBox)telescope_.getComponent()).getSelectedItem();

     if (queueName != null)
         queue_.setName(queueName);

     if (startDate != null)
     {
         try
         {
         // If the text does not parse as an ISO date, the exception is swallowed and the start
         // time keeps its old value.
         queue_.setStartTime(Convert.ISOdateToLong(startDate));
         }
         catch(ParseException e1){}
     }

     if (duration != null)
     {
          // The duration text is turned into a Long by the DocView's object adaptor rather than
          // being parsed here.
          queue_.setDuration((Long)duration_.getObjectAdaptor().toMetaLevelObject(duration));
     }

     if (telescope != null)
          queue_.setTelescope(telescope);

     if (description != null)
         queue_.setDescription(description);
}

}
