/*
 * Shows a Queue's name, start time, duration, telescope and description in a panel, with each
 * field a DocView bound to one named property of the queue. The constructor has to run init before
 * setObject, because setObject binds every field and would fail on fields that do not exist yet.
 * buildLayout puts label/field pairs in the left half and the description in the right half.
 * setObject also moves this panel's property listener from the previous queue to the new one.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.ISODateModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.gui.models.TimeDurationModel;
import org.renvivel.ohs.persistence.Config;

/**
* View of Queue properties
*/

public class QueuePropertiesView extends JPanel
	implements PropertyChangeListener
{
	/** Queue object edited */
	private Queue queue_;
	/** fields */
	private DocView startDate_,  duration_, queueName_, description_, telescope_ ;
	
	public QueuePropertiesView(Queue queue)
	{
		// Layout manager setting
		setLayout(new BorderLayout());
		
		// Actual entity to display
		queue_ = queue;

		// Build internal GUI elements
		init();
		
		// Build overall layout
		buildLayout();
		
		// Option initialization 
		setObject(queue_);
	}

	/** Define Java Object Model for view */
	public void setObject(Queue avalue)
	{
		// Remove view as listener on old property
		if(queue_ != null)
		{
			// From the constructor, queue_ already holds the same queue, so this remove and the
			// add below keep the panel from being registered twice.
			queue_.removePropertyChangeListener(this);
		}

		// Current value
		queue_ = avalue;

		if(queue_ != null)
		{
			queue_.addPropertyChangeListener(this);
		}

		// Display properties into GUI elements.
		description_.setObjectProperty(queue_, "Description");
		duration_.setObjectProperty(queue_, "Duration");
		telescope_.setObjectProperty(queue_, "Telescope");
		queueName_.setObjectProperty(queue_, "Name");
		startDate_.setObjectProperty(queue_, "StartTime");
	}


	/**Build internal elements*/
	private void init()
	{
		// The field width in columns comes from the configured maximum name length, and
		// BoNameModel governs what text the document accepts.
		JTextComponent textNameComponent = new JTextField( Config.getCfg().getMaxNameLength() );
		textNameComponent.setDocument( new BoNameModel() );
		queueName_ = new DocView(textNameComponent);
				
		JTextComponent sdComponent = new JTextField();
		sdComponent.setDocument( new ISODateModel() );
		startDate_ = new DocView(sdComponent);

		JTextComponent textDurationComponent = new JTextField();
		textDurationComponent.setDocument(new TimeDurationModel());
		duration_ = new DocView(textDurationComponent);
		
		JTextArea textDescriptionComponent = new JTextArea();
		textDescriptionComponent.setDocument( new LimitedCharsModel() );
		description_ = new DocView(textDescriptionComponent);
		
		// A fixed list of seven choices; index 0 is shown until setObject binds the queue's
		// Telescope property.
		String[] telescopeChoices = {"UT1", "UT2", "UT3", "UT4", "NTT", "2.2", "3.6"};
		JComboBox telescopeChoice = new JComboBox(telescopeChoices);
		telescopeChoice.setSelectedIndex(0);
		telescope_ = new DocView(telescopeChoice);
	}


	/**Build internal elements layout*/
	private void buildLayout()
	{
		// Upper container for fields and their titles
		GridLayout gridlay = new GridLayout(1,0);
		// GridLayout(1,0) gives one row with as many columns as are added, so the two column
		// panels get equal widths.
		JPanel twoColumnsPanel = new JPanel(gridlay);
		add(twoColumnsPanel, BorderLayout.NORTH);
		
		JPanel columnPanel1 = new JPanel();
		JPanel columnPanel2 = new JPanel();
		columnPanel1.setLayout(new BorderLayout());
		columnPanel2.setLayout(new BorderLayout());
		twoColumnsPanel.add(columnPanel1);
		twoColumnsPanel.add(columnPanel2);
		
		JPanel leftFields = new JPanel();
		JPanel rightFields = new JPanel();
		// Both sides are single-column grids filled in the same order, so each label lines up with
		// its field on the same row.
		leftFields.setLayout(new GridLayout(0,1));
		rightFields.setLayout(new GridLayout(0,1));
		columnPanel1.add(leftFields, BorderLayout.WEST);
		columnPanel1.add(rightFields, BorderLayout.CENTER);
		
		leftFields.add(new JLabel("Name"));
		leftFields.add(new JLabel("Start Time"));
		leftFields.add(new JLabel("Duration"));
		leftFields.add(new JLabel("Telescope"));
	
		rightFields.add(queueName_);
		rightFields.add(startDate_);
		rightFields.add(duration_);
		rightFields.add(telescope_);

		// Description panel
		columnPanel2.add(new JLabel("Description"),BorderLayout.NORTH);
		// The description area sits in a scroll pane that fills the rest of the right column below
		// its label.
		columnPanel2.add(new JScrollPane(description_), BorderLayout.CENTER);
	}
	
	//#################################################################
	//# PropertyChangeListener methods
	//#################################################################
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Events are ignored while no queue is bound.
		if(queue_ == null)
		{
			return;
		}
   }

}
