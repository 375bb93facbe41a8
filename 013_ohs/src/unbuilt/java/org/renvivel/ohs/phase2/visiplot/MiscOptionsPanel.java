package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 *  panel which will edit miscellaneous options -
 *  - plot precision
 *  - printer name
 */
public class MiscOptionsPanel extends JPanel {

    private JPanel northPanel_;
    private JLabel precisionLabel_;
    private JComboBox precisionCombo_;
    private JLabel printerLabel_;
    private JTextArea printerEdit_;

    /**
     * Plot precision choices in minutes. The combo holds labels built from these values, not the
     * numbers themselves.
     */
    private static int[] precision = new int[]{10, 30, 60};
    private static int defaultPrecisionIndex = 0;

    /**
     *  Creates new panel
     */
    public MiscOptionsPanel() {
        initComponents();
    }

    /**
     *  initializes components
     */
    private void initComponents() {
        // Two columns with as many rows as needed, so components must be added as label, field
        // pairs in order.
        northPanel_ = new JPanel( new GridLayout(0, 2 , 5, 5) );

        precisionLabel_ = new JLabel();
        precisionCombo_ = new JComboBox();

        printerLabel_ = new JLabel();
        printerEdit_ = new JTextArea();


        setLayout(new BorderLayout());

        precisionLabel_.setText("Plot precision:");

        printerLabel_.setText("Printer:");
        // align labels to the right
        precisionLabel_.setHorizontalAlignment( SwingConstants.RIGHT) ;
        printerLabel_.setHorizontalAlignment( SwingConstants.RIGHT ) ;

        northPanel_.add(precisionLabel_);
        northPanel_.add(precisionCombo_);
        northPanel_.add(printerLabel_);
        northPanel_.add(printerEdit_);

        add(northPanel_,  BorderLayout.NORTH );

        for (int i=0; i<precision.length ; i++) {
            precisionCombo_.addItem( getLabel(precision[i]) );
        }

    }
    /**
     *  gets label for given precision
     *
     * @param  prec precision (in minutes)
     * @return      The label value
     */
    private static String getLabel(int prec) {
        return "1 per " +prec + " minutes";
    }

    /**
     *  sets precision for plot
     *
     * @param  prec precision to be set (in minutes)
     */
    public void setPrecision(int prec) {
        // Selection is by label text. A value not in precision matches no item, so the
        // non-editable combo keeps its current selection.
        precisionCombo_.setSelectedItem( getLabel(prec) );
    }

    /**
     *  returns precision to be set
     *
     * @return    The precision (in minutes), -1 if none selected
     */
    public int getPrecision() {
        int rc = -1;
        // The label is mapped back to minutes by exact string match, e.g. "1 per 30 minutes" gives
        // 30.
        String precStr = (String) precisionCombo_.getSelectedItem();
        for (int i=0; i< precision.length; i++) {
            if( getLabel(precision[i]).equals(precStr) ) {
                    rc = precision[i];
                    break;
            }
        }
        return rc;
    }

    /**
     *  sets printer name
     *
     * @param  name printer name
     */
    public void setPrinterName(String name) {
        printerEdit_.setText(name);
    }

    /**
     *  returns printer name
     *
     * @return    The printerName value
     */
    public String getPrinterName() {
        return printerEdit_.getText();
    }

    /**
     *  checks entries
     *
     * @return    always an empty string
     */
    public String checkEntries() {
        // This falls back only when the current selection matches none of the known labels.
        if( getPrecision() == -1 ) {
            setPrecision( defaultPrecisionIndex );
        }
        return "";
    }

}
