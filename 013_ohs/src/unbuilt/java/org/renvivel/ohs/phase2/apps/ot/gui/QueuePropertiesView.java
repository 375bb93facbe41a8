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
 *	This is the main (default) queue properties view.
 *
 */

public class QueuePropertiesView extends JPanel
				implements PropertyChangeListener {
	private Queue queue_ ;
	private DocView startDate_ ;
	private DocView duration_ ;
	private DocView queueName_ ;
	private DocView description_ ;
	private DocView telescope_ ;

	public QueuePropertiesView ( Queue newQueue ) {
		// Create and build our new panel
		setLayout ( new BorderLayout() ) ;

		queue_ = newQueue ;
		// Must run before buildLayout and setObject, which both use the DocView fields created
		// here.
		init() ; // Now build the document model for the entry widgets.
		buildLayout() ;
		setObject ( queue_ ) ;
	}

	/** Set the queue in the view.
	 * @param   newQueue       The new queue business object.
	 */
	public void setObject ( Queue newQueue ) {
		// Detaches this view from the queue it showed before.
		if ( queue_ != null ) queue_.removePropertyChangeListener ( this ) ;
		queue_ = newQueue ;
		if ( queue_ != null ) queue_.removePropertyChangeListener ( this ) ;
		// These are DocViews.
		description_.setObjectProperty ( queue_, "Description" ) ;
		duration_.setObjectProperty ( queue_, "Duration" ) ;
		System.out.println ( "duration data Data "+
			((JTextField)duration_.getComponent()).getText() ) ;
		telescope_.setObjectProperty ( queue_, "Telescope" ) ;
		queueName_.setObjectProperty ( queue_, "Name" ) ;
		startDate_.setObjectProperty ( queue_, "StartTime" ) ;
	}

	/**
	 * Initialise the document model.
	 */
	private void init() {
		// Create the document model for the queue name.
		JTextField tf = new JTextField ( Config.getCfg().getMaxNameLength() ) ;
		// Field width follows the configured maximum name length. Input is constrained by
		// BoNameModel.
		tf.setDocument ( new BoNameModel() ) ;
		queueName_ = new DocView ( tf ) ;

		// Create the document model for the start date.
		tf = new JTextField() ;
		tf.setDocument ( new ISODateModel() ) ;
		startDate_ = new DocView ( tf ) ;

		// Create the document model for the duration.
		tf = new JTextField() ;
		tf.setDocument ( new TimeDurationModel() ) ;
		duration_ = new DocView ( tf ) ;

		// Create the document model for the description.
		JTextArea texta = new JTextArea() ;
		texta.setDocument ( new LimitedCharsModel() ) ;
		description_ = new DocView ( texta ) ;

		// Create the document model for the telescope
				final JComboBox telescopeCombo =
                                 new JComboBox (
                        
				new Object[] { "UT1", "UT2", "UT3", "UT4", "VLTI",
						"NTT", "2.2", "3.6" } ) ;
		// UT1 is shown until setObject binds the combo to the queue's Telescope property.
		telescopeCombo.setSelectedIndex ( 0 ) ;
		// Create a new doc view.
		telescope_ = new DocView ( telescopeCombo ) ;
	}

	/**
	 * This method sets up and populates the display area.
	 */
	private void buildLayout() {
		// We wish to split the view into two vertical halves.
		GridLayout outerGrid = new GridLayout ( 1, 0 ) ; // 2 cols
		// Create the panel to hold the grid. It will be added
		//  to this panel.
		JPanel outerPanel = new JPanel ( outerGrid ) ;
		// And add it.
		add ( outerPanel, BorderLayout.NORTH ) ;

		// Make two panels, the left for queue name, start time, duration
		// and telescope, the right for its description.
		JPanel leftPanel = new JPanel() ;
		JPanel rightPanel = new JPanel() ;
		leftPanel.setLayout ( new BorderLayout() ) ;
		rightPanel.setLayout ( new BorderLayout() ) ;
		outerPanel.add ( leftPanel ) ;
		outerPanel.add ( rightPanel ) ;

		// And build two columns in the left.
		JPanel leftCol1 = new JPanel() ;
		JPanel leftCol2 = new JPanel() ;
		// Single-column grids. Labels and widgets are added in the same order, so each label lines
		// up with its field.
		leftCol1.setLayout ( new GridLayout ( 0, 1 ) ) ;
		leftCol2.setLayout ( new GridLayout ( 0, 1 ) ) ;
		leftPanel.add ( leftCol1, BorderLayout.WEST ) ;
		leftPanel.add ( leftCol2, BorderLayout.CENTER ) ;
		// Add the labels for the first column of the form.
		leftCol1.add ( new JLabel ( "Name" ) ) ;
		leftCol1.add ( new JLabel ( "Start Time" ) ) ;
		leftCol1.add ( new JLabel ( "Duration" ) ) ;
		leftCol1.add ( new JLabel ( "Telescope" ) ) ;

		// Add the entry widgets for the second column of the form.
		leftCol2.add ( queueName_ ) ;
		leftCol2.add ( startDate_ ) ;
		leftCol2.add ( duration_ ) ;
		leftCol2.add ( telescope_ ) ;


		// Make the right hand section of the queue properties.
		rightPanel.add ( new JLabel ( "Description" ), BorderLayout.NORTH ) ;
		rightPanel.add ( new JScrollPane ( description_ ), BorderLayout.CENTER );
	}

	/**
	 * This is the callback for property changes of the queue.
	 * It currently does nothing.
	 *
	 * @param   ev  The property change event, gives access to all the values.
	 */
	public void propertyChange ( PropertyChangeEvent ev ) {

		// Only the null check runs, so property events do not change the display.
		if ( queue_ == null ) return ;
	}

	/**
	 * Update the queue from the GUI.
	 */
	public void updateQueue() {
		// These casts match the component types created in init().
		String name = ((JTextField)queueName_.getComponent()).
				getText() ;
		String startDate = ((JTextField)startDate_.getComponent()).
				getText() ;
		String duration = ((JTextField)duration_.getComponent()).
				getText() ;
		String description = ((JTextArea)description_.getComponent()).
				getText() ;
		// The cast holds because the combo holds only strings.
		String telescope = (String) ((JComboBox)telescope_.getComponent()).
				getSelectedItem() ;

		// Set the queue from the form data.
		if ( name != null ) queue_.setName ( name ) ;
		if ( startDate != null ) {
			try {
				// A start date that cannot be parsed leaves the queue's start time unchanged, with
				// no message.
				queue_.setStartTime ( Convert.ISOdateToLong ( startDate ) ) ;
			} catch ( ParseException e ) { /* Ignore this error */ }
		}
		if ( duration != null ) {
			// The duration text goes through the DocView's object adaptor, and the result is used
			// as a Long.
			queue_.setDuration ( (Long) duration_.getObjectAdaptor().
				toMetaLevelObject ( duration ) ) ;
		}
		if ( telescope != null ) queue_.setTelescope ( telescope ) ;
		if ( description != null ) queue_.setDescription ( description ) ;
	}
}
