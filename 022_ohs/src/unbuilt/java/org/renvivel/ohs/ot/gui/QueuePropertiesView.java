package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.docview.DocView;

public class QueuePropertiesView extends JPanel implements PropertyChangeListener 
{

  // Milliseconds per second
  public static int MILLISECS_PER_SEC=1000;
  // Offsets (in seconds) subtracted from the queue values before they are formatted as dates
  public static long OFFSET=99000;    // subtracted from the duration
  /**
   * Works like OFFSET but for the start time; the shifted seconds are multiplied by
   * MILLISECS_PER_SEC because Date takes milliseconds.
   */
  public static long TIMEOFFSET = 16200;  // subtracted from the start time

  public static final String[]  telescopeCode= 
    {"NTT",
     "UT1",
     "UT2", 
     "UT3", 
     "UT4", 
     "3.6"};

  private Queue queue;
  private JTextField startTextField;
  private JTextField durationTextField;

  public QueuePropertiesView(Queue anQueue) 
  {
    // Non-lenient formatters reject out-of-range fields such as a 13th month when parsing, instead
    // of rolling them over into the next field.
    stFormatter.setLenient(false);
    dFormatter.setLenient(false);

    setLayout(new BorderLayout());      

    this.queue = anQueue;
    init(anQueue);      
  }
  
  /**
   * These formatters are instance fields initialised before the constructor body runs, so the
   * setLenient calls above already see them.
   */
  private SimpleDateFormat      stFormatter=  new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
  /**
   * Only day, hours, minutes and seconds are printed, so a duration is read as a day-of-month plus
   * a time of day; months and years are dropped.
   */
  private SimpleDateFormat        dFormatter= new SimpleDateFormat ("d'T'HH:mm:ss");
  private DocView description;
  private JComboBox  telescope;

  /**
   * Switch the view to another queue and refresh the fields.
   */
  public void updateView(Queue queue) {
     
    // The listener is moved before the field is replaced so the old queue stops notifying this
    // view and the new one starts; the old queue must still be non-null here.
    this.queue.removePropertyChangeListener(this);
    queue.addPropertyChangeListener(this);
    this.queue = queue;
    // 1.Set start time in string format
    startTextField.setText(stFormatter.format(new Date( 
           (queue.getStartTime()-TIMEOFFSET)*MILLISECS_PER_SEC)));
    // 2.Set duration in string format
    durationTextField.setText(dFormatter.format(new Date( 
          (queue.getDuration()-OFFSET)*MILLISECS_PER_SEC )));
    // Selecting a telescope not listed in telescopeCode leaves the combo box selection as it was.
    telescope.setSelectedItem(this.queue.getTelescope());
    description.setObjectProperty( this.queue , "Description");
    System.out.println("Properties view updated");
  
  }

  private void init(Queue anQueue) {

    // The view registers itself once here; updateView moves this registration from queue to queue.
    anQueue.addPropertyChangeListener(this);

    // Create the widgets
    startTextField = new JTextField(  stFormatter.format(new Date( 
        (anQueue.getStartTime()-TIMEOFFSET)*MILLISECS_PER_SEC)));
    durationTextField = new JTextField(dFormatter.format (new Date( 
                 (anQueue.getDuration()-OFFSET)*MILLISECS_PER_SEC )));
    description = new DocView( new JTextArea());
    // The description widget is bound to the queue's "Description" property through DocView, while
    // the other fields are plain text copies.
    description.setObjectProperty( anQueue , "Description");
    telescope=  new JComboBox (telescopeCode);
    telescope.setSelectedItem(anQueue.getTelescope());
  
    // Distribute widgets on the pane
    buildLayout();
  }
            
  private void buildLayout()
  {
      // Set the layout
      Container          queuePropertiesPanel_inset = new JPanel();
      queuePropertiesPanel_inset.setLayout(new GridBagLayout());          
      JPanel aPanel = (JPanel) queuePropertiesPanel_inset;
      GridBagAdder.add( 
        aPanel,            // target panel
        new JLabel("Start Time"), // component to add
        0,0,              // x, y grids
        1,1,              // grids with, height
        0,0,              // weis x, y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,            //panel per aggiungere
        new JLabel("Duration"), // oggetto da aggiungere
        0,1,              // cordinata x,y
        1,1,              // grighliatura x,y
        0,0,              // peso  x,y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,            //panel per aggiungere
        new JLabel("Telescope"), // oggetto da aggiungere
        0,2,              // cordinata x,y
        1,1,              // grighliatura x,y
        0,0,              // peso  x,y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,            //panel per aggiungere
        startTextField,        // oggetto da aggiungere
        1,0,              // cordinata x,y
        1,1,              // grighliatura x,y
        0,0,              // peso  x,y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,            //panel per aggiungere
        durationTextField,       // oggetto da aggiungere
        1,1,              // cordinata x,y
        1,1,              // grighliatura x,y
        0,0,              // peso  x,y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,            //panel per aggiungere
        telescope,              // oggetto da aggiungere
        1,2,              // cordinata x,y
        1,1,              // grighliatura x,y
        0,0,              // peso  x,y
        1,
        10
          );
      GridBagAdder.add( 
        aPanel,                         //panel per aggiungere
        new JLabel("Description"),          // oggetto da aggiungere
        2,0,                                // cordinata x,y
        1,1,                                // grighliatura x,y
        0,0,                                // peso  x,y
        1,
        10
          );
     // The description scroll pane spans two columns and four rows and is the only visible cell
     // with non-zero weights, so it takes the extra space when the panel grows.
     GridBagAdder.add( 
        aPanel,                              //panel per aggiungere
        new JScrollPane(description),
        2,1,                                 //coordinateX,Y
        2,4,                                 // estensoni X,Y
        1,1,                                 //wheights
        1,
        10
          );
      // Add a glue-filler in the botton of the panel
      GridBagAdder.add( 
        aPanel,                              //panel per aggiungere
        new JLabel(""),                      // oggetto da aggiungere
        0,3,                                 // cordinata x,y
        1,2,                                 // grighliatura x,y
        0,1,                                 // peso  x,y
        1,
        10
          ); 
      // The inner grid panel is added to this view's BorderLayout without a constraint, which
      // places it in the centre.
      add(aPanel);  
  }


  public void propertyChange(PropertyChangeEvent e) 
  {

    // Test for the queue properties shown by this view.
    if ( e.getPropertyName() != null && 
         ( e.getPropertyName().equals("description") ||
           e.getPropertyName().equals("duration" )    ||
           e.getPropertyName().equals("telescope" )   ||
           e.getPropertyName().equals("startTime")     )
       ) 
    {
       System.out.println("--QueuePropertiesView:->porpgagation managed");
       return;
    }
    System.out.println("--QueuePropertiesView:->porpgagation ignored");
  }

  /**
   * Always returns null; the description text is held by the DocView widget.
   */
  public String getDescription(){
	return null;
  }

  public String getTelescope() {
    System.out.println ("telescope is"+(String)telescope.getSelectedItem());
    // The combo box is not editable, so the selection is always one of telescopeCode, or null if
    // nothing is selected.
    return (String)telescope.getSelectedItem();
  }

  /**
   * Returns the raw text; nothing here parses it back into seconds, so the TIMEOFFSET shift is not
   * undone.
   */
  public String getStartTime() {
    return startTextField.getText();
  }

  public String getDuration() {
    return durationTextField.getText();
  }
}
