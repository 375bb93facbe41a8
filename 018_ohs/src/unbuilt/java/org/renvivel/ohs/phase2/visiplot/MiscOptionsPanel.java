/*
 * Builds a Swing options panel holding a plot-precision combo box and a free-text printer name
 * field, laid out as label/control pairs in a two-column grid at the top of the panel. Precision
 * values are minutes, but the combo stores only their display labels. So setPrecision,
 * getPrecision and checkEntries all convert between minutes and labels through getLabel, and the
 * two directions must produce identical strings.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Displays the miscellaneous options.
 * Contains plot precision and printer name.
 *
 */
public class MiscOptionsPanel extends javax.swing.JPanel 
{
    // components
    private JPanel           northPanel_;
    private JLabel           precisionLabel_;
    private JComboBox        precisionCombo_;
    
    private JLabel           printerLabel_;
    private JTextArea        printerEdit_;
    
    /**
     * Available precision options, in minutes.
     */
    static private int[] precision = new int[] { 10, 30, 60};
    /**
     * Index into precision, so the default is 60 minutes.
     */
    static private int defaultPrecisionIndex = 2;
	
    
	/** Creates a new instance of MiscOptionsPanel */
    public MiscOptionsPanel() {
        initComponents();
    }
    
    private void initComponents() 
    {
        northPanel_ = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
        precisionLabel_  = new JLabel();
        precisionCombo_  = new JComboBox();
        
        printerLabel_  = new JLabel();
        printerEdit_  = new JTextArea();
        
        setLayout( new BorderLayout() );
        
        precisionLabel_.setText( "Plot precision:" );
        printerLabel_.setText( "Printer:" );
   
        precisionLabel_.setHorizontalAlignment( SwingConstants.RIGHT );
        printerLabel_.setHorizontalAlignment( SwingConstants.RIGHT );
      
        northPanel_.add( precisionLabel_ );
        northPanel_.add( precisionCombo_ );
        northPanel_.add( printerLabel_ );
        northPanel_.add( printerEdit_ );
        
        add( northPanel_, BorderLayout.NORTH );
        
        // Items are added in array order, one label per precision value, so the combo lists 10, 30
        // and 60 minutes in that order.
        for( int index = 0; index < precision.length; index++ ) {
			precisionCombo_.addItem( getLabel( precision[ index ] ) );
        }
    }
    
    /**
     * For example, 30 gives "1 per 30 minutes". Selection is matched by this exact text, so
     * changing the wording here changes both directions consistently.
     */
    private static String getLabel( int precision ) {
        return new StringBuffer().append( "1 per " )
            .append( precision )
            .append( " minutes" )
            .toString();
    }
    
    public void setPrecision( int precision ) {
        precisionCombo_.setSelectedItem( getLabel( precision ) );
    }
    
    public int getPrecision()  {
        // Stays -1 when the selected label matches no precision value, for example when nothing is
        // selected.
        int precisionValue = -1;
        String selected = (String)precisionCombo_.getSelectedItem();
		
        for( int index = 0; index < precision.length; index++ ) {
            if( getLabel( precision[ index ] ).equals( selected ) ) {
				precisionValue = precision[ index ];
				break;
            }
        }
        
        return precisionValue;
    }

    public void setPrinterName( String printerName ) {
        printerEdit_.setText( printerName );
    }

    public String getPrinterName() {
        return printerEdit_.getText();
    }
    
    /**
	 * Checks the entries, resetting the precision to its default if it
	 * is unknown. Always returns an empty message.
	 */
	public String checkEntries() {
		String message = "";

		// Reset to default if unknown value.
		if( getPrecision() == -1 ) {
			// Selects the 60-minute label, so a later getPrecision returns 60.
			setPrecision( precision[ defaultPrecisionIndex ] );
		}
		
		return message;
	}	
}
