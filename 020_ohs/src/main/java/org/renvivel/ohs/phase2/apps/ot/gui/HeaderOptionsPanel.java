/*
 * Builds a Swing panel where the user picks how observation reports are ordered and which fields
 * appear in their header text. A combo box at the top holds seven sort-order names taken from
 * VisiplotOptionsHandler. A titled grid below holds twelve check boxes, one per header field. The
 * widgets themselves hold all the state: each set/get pair writes or reads the selected flag of
 * one check box, and the sort order is read and written through the combo box. The constructor
 * runs initComponents before any accessor can be called, so every widget field is non-null
 * afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *
 * GUI for definition of observation report handler options.
 */
public class HeaderOptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private JPanel sortOrderPanel_;
    private JLabel sortOrderLabel_;
    /**
     * Holds the sort-order names as items; setSortOrder and getSortOrder cast items to String, so
     * only strings may be added here.
     */
    private JComboBox sortOrderCombo_;
    private JPanel plotHeaderPanel_;
    private JCheckBox raCheck_;
    private JCheckBox seeingCheck_;
    private JCheckBox decCheck_;
    private JCheckBox fliCheck_;
    private JCheckBox progIdCheck_;
    private JCheckBox moonDistCheck_;
    private JCheckBox obIdCheck_;
    private JCheckBox skyCheck_;
    private JCheckBox rankClassCheck_;
    private JCheckBox execTimeCheck_;
    private JCheckBox startTimeCheck_;
    private JCheckBox airMassCheck_;

    public HeaderOptionsPanel() {
        initComponents();
    }

    private void initComponents() {
        sortOrderPanel_ = new JPanel();
        sortOrderLabel_ = new JLabel();
        sortOrderCombo_ = new JComboBox();
        plotHeaderPanel_ = new JPanel();
        raCheck_ = new JCheckBox();
        seeingCheck_ = new JCheckBox();
        decCheck_ = new JCheckBox();
        fliCheck_ = new JCheckBox();
        airMassCheck_ = new JCheckBox();
        progIdCheck_ = new JCheckBox();
        moonDistCheck_ = new JCheckBox();
        obIdCheck_ = new JCheckBox();
        skyCheck_ = new JCheckBox();
        rankClassCheck_ = new JCheckBox();
        execTimeCheck_ = new JCheckBox();
        startTimeCheck_ = new JCheckBox();

        setLayout(new BorderLayout());


        // Adding the first item to the empty combo model selects it automatically, so the
        // program-id order is the selection if the default below is not found.
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortByProgid);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortByObid);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortByRank);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortBySeeing);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortByFli);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortByMoondist);
        sortOrderCombo_.addItem(VisiplotOptionsHandler.sortBySkytrans);

        // For a non-editable combo box this only changes the selection when the default equals one
        // of the seven items added above; otherwise the first item stays selected.
        sortOrderCombo_.setSelectedItem(VisiplotOptionsHandler.defaultSortOrder);


        sortOrderLabel_.setText("Order reports by:");
        sortOrderPanel_.add(sortOrderLabel_);
        sortOrderPanel_.add(sortOrderCombo_);

        add(sortOrderPanel_, BorderLayout.NORTH);


        // Zero rows with two columns lets the grid grow as needed, filling left to right; the
        // twelve boxes below form six rows, e.g. RA|seeing then DEC|air mass, so reordering the
        // add calls moves boxes between columns.
        plotHeaderPanel_.setLayout(new GridLayout(0, 2, 5, 5));

        plotHeaderPanel_.setBorder(new TitledBorder("Report Header Text:"));
        raCheck_.setText("RA");
        plotHeaderPanel_.add(raCheck_);
        seeingCheck_.setText("seeing");
        plotHeaderPanel_.add(seeingCheck_);
        decCheck_.setText("DEC");
        plotHeaderPanel_.add(decCheck_);
        airMassCheck_.setText("air mass");
        plotHeaderPanel_.add(airMassCheck_);
        progIdCheck_.setText("program id");
        plotHeaderPanel_.add(progIdCheck_);
        fliCheck_.setText("frac. lunar illum.");
        plotHeaderPanel_.add(fliCheck_);
        obIdCheck_.setText("ob id");
        plotHeaderPanel_.add(obIdCheck_);
        moonDistCheck_.setText("moon distance");
        plotHeaderPanel_.add(moonDistCheck_);
        rankClassCheck_.setText("rank class");
        plotHeaderPanel_.add(rankClassCheck_);
        skyCheck_.setText("sky trans.");
        plotHeaderPanel_.add(skyCheck_);
        execTimeCheck_.setText("exec. time");
        plotHeaderPanel_.add(execTimeCheck_);
        startTimeCheck_.setText("start time");
        plotHeaderPanel_.add(startTimeCheck_);

        add(plotHeaderPanel_, BorderLayout.CENTER);

    }
    //accessor methods

    public void setRA(boolean en) {
        // Each accessor below only mirrors one check box's selected flag; nothing else records the
        // choice, so callers must read these getters to keep the options.
        raCheck_.setSelected(en);
    }

    public boolean getRA() {
        return raCheck_.isSelected();
    }

    public void setSeeing(boolean en) {
        seeingCheck_.setSelected(en);
    }

    public boolean getSeeing() {
        return seeingCheck_.isSelected();
    }

    public void setDec(boolean en) {
        decCheck_.setSelected(en);
    }

    public boolean getDec() {
        return decCheck_.isSelected();
    }

    public void setFLI(boolean en) {
        fliCheck_.setSelected(en);
    }

    public boolean getFLI() {
        return fliCheck_.isSelected();
    }

    public void setAirMass(boolean en) {
        airMassCheck_.setSelected(en);
    }

    public boolean getAirMass() {
        return airMassCheck_.isSelected();
    }

    public void setProgId(boolean en) {
        progIdCheck_.setSelected(en);
    }

    public boolean getProgId() {
        return progIdCheck_.isSelected();
    }

    public void setMoonDistance(boolean en) {
        moonDistCheck_.setSelected(en);
    }

    public boolean getMoonDistance() {
        return moonDistCheck_.isSelected();
    }

    public void setOBId(boolean en) {
        obIdCheck_.setSelected(en);
    }

    public boolean getOBId() {
        return obIdCheck_.isSelected();
    }

    public void setSkyTrans(boolean en) {
        skyCheck_.setSelected(en);
    }

    public boolean getSkyTrans() {
        return skyCheck_.isSelected();
    }

    public void setRankClass(boolean en) {
        rankClassCheck_.setSelected(en);
    }

    public boolean getRankClass() {
        return rankClassCheck_.isSelected();
    }

    public void setExecTime(boolean en) {
        execTimeCheck_.setSelected(en);
    }

    public void setStartTime(boolean en) {
        startTimeCheck_.setSelected(en);
    }

    public boolean getExecTime() {
        return execTimeCheck_.isSelected();
    }

    public boolean getStartTime() {
        return startTimeCheck_.isSelected();
    }

    public void setSortOrder(String order) {
        // Only a name equal to an existing item is selected; an unknown or null order leaves the
        // current selection unchanged rather than adding a new item.
        for (int i = 0; i < sortOrderCombo_.getItemCount(); i++) {
            if (((String) sortOrderCombo_.getItemAt(i)).equals(order)) {
                sortOrderCombo_.setSelectedItem(order);
                break;
            }
        }
    }

    public String getSortOrder() {
        return (String) sortOrderCombo_.getSelectedItem();
    }

    public String checkEntries() {

        // Falls back to the default when nothing is selected; the returned string is empty in
        // every case.
        if (getSortOrder() == null || getSortOrder().equals("")) {
            setSortOrder(VisiplotOptionsHandler.defaultSortOrder);
        }
        return "";
    }
}
