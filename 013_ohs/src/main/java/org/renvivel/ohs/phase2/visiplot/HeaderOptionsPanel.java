package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This panel is designed to take the place of the header panel in the VISIPLOT
 * object.
 *
 *
 */
public class HeaderOptionsPanel extends JPanel{
    
    /** Creates new form */
    public HeaderOptionsPanel() {
        // Every component is created here, so the getters and setters never meet null fields.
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
        
        
        
        // The combo holds the VisiPlotOptions sort keys. getSortOrder and setSortOrder cast items
        // to String, so only strings may be added.
        sortOrderCombo_.addItem(VisiPlotOptions.sortByProgid);
        sortOrderCombo_.addItem(VisiPlotOptions.sortByObid);
        sortOrderCombo_.addItem(VisiPlotOptions.sortByRank);
        sortOrderCombo_.addItem(VisiPlotOptions.sortBySeeing);
        sortOrderCombo_.addItem(VisiPlotOptions.sortByFli);
        sortOrderCombo_.addItem(VisiPlotOptions.sortByMoondist);
        sortOrderCombo_.addItem(VisiPlotOptions.sortBySkytrans);
        
        // A non-editable combo ignores an item that is not in its list, so the default must be one
        // of the keys above.
        sortOrderCombo_.setSelectedItem(VisiPlotOptions.defaultSortOrder);
        
        sortOrderLabel_.setText("Order reports by:");
        sortOrderPanel_.add(sortOrderLabel_);
        sortOrderPanel_.add(sortOrderCombo_);
        
        this.add(sortOrderPanel_,BorderLayout.NORTH);
        
        
        // Zero rows lets the row count grow as needed. With two columns, the twelve check boxes
        // fill six rows. They are placed left to right in the order they are added below, not the
        // order they were created.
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
        
        
        
        
        this.add(plotHeaderPanel_,BorderLayout.CENTER);
        
        
    }
    
    
    /**
     * @param en any text written on the left of the visibility 
     * graph shall contain the RA of the pointing.
     */
    public void setRA(boolean en) {
        // Each flag lives only in its check box. The getters and setters read and write the
        // selection directly, so what is shown is always what is returned. As Swing components,
        // they belong on the event dispatch thread.
        raCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left of the visibility
     * graph shall contain the RA of the pointing
     */
    public boolean getRA() {
        return raCheck_.isSelected();
    }
    
    /**
     * @param en seeing flag set. Any text written on the left of the visibility
     * plot will contain the pointing seeing info
     */
    public void setSeeing(boolean en) {
        seeingCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left of the visibility
     * plot will contain the pointing seeing info
     */
    public boolean getSeeing() {
        return seeingCheck_.isSelected();
    }
    
    /**
     * @param en DEC, true if any text written on the left 
     * of the visibility plot will
     * contain the DEC of the pointing
     */
    public void setDec(boolean en) {
        decCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left 
     * of the visibility plot will
     * contain the DEC of the pointing
     */
    
    public boolean getDec() {
        return decCheck_.isSelected();
    }
    
    /**
     * @param en fraction lunar illuminated
     */
    public void setFLI(boolean en) {
        fliCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left 
     * of the visibility plot will
     * contain the fli of the pointing
     */
    public boolean getFLI() {
        return fliCheck_.isSelected();
    }
    
    /**
     * @param en AirMass
     */
    public void setAirMass(boolean en) {
        airMassCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left 
     * of the visibility plot will
     * contain the airmass of the pointing
     */
    public boolean getAirMass() {
        return airMassCheck_.isSelected();
    }
    
    /**
     * @param en progId is set if any text written on the 
     * left of the visibility plot will contain 
     * the progID of the service observation
     */
    public void setProgId(boolean en) {
        progIdCheck_.setSelected(en);
    }
    
    /** 
     * @return true if any text written on the left of the visibility plot 
     * will contain the progID of the service observation
     */
    public boolean getProgId() {
        return progIdCheck_.isSelected();
    }
    
    /**
     * @param en moondist is set if any text written on the 
     * left of the visibility plot will
     * contain the distance of the moon from the pointing
     */
    public void setMoonDistance(boolean en) {
        moonDistCheck_.setSelected(en);
    }
    
    /** 
     * @return    true if any text written on the left of the visibility 
     * plot will contain the distance from the moon to the 
     * pointing.
     */
    public boolean getMoonDistance() {
        return moonDistCheck_.isSelected();
    }
    
    /** 
     * @param en            OBID is set if any text written on the left of the 
     * visibility  plot will contain the OBId of the observation.
     */
    public void setOBId(boolean en) {
        obIdCheck_.setSelected(en);
    }
    
    /**
     * @return true if any text written on the left of 
     * the visibility plot will contain the OBId of the observation.
     */
    public boolean getOBId() {
        return obIdCheck_.isSelected();
    }
    
    /**
     * @param en            sky trans. available
     */
    public void setSkyTrans(boolean en) {
        skyCheck_.setSelected(en);
    }
    
    /**
     * @return            sky trans. available
     */
    public boolean getSkyTrans() {
        return skyCheck_.isSelected();
    }
    
    /**
     * @param en rank class
     */
    public void setRankClass(boolean en) {
        rankClassCheck_.setSelected(en);
    }
    
    /**
     * @return rank class
     */
    public boolean getRankClass() {
        return rankClassCheck_.isSelected();
    }
    
    /**
     * @param en            exec. time
     */
    public void setExecTime(boolean en) {
        execTimeCheck_.setSelected(en);
    }
    
    
    /**
     * @param en start time
     */
    public void setStartTime(boolean en) {
        startTimeCheck_.setSelected(en);
    }
    
    /**
     * @return boolean exec. time
     */
    public boolean getExecTime() {
        return execTimeCheck_.isSelected();
    }
    
    
    /**
     * @return boolean start time
     */
    public boolean getStartTime() {
        return startTimeCheck_.isSelected();
    }
    
    /**
     * Set the constrain to plot in order
     * @param order one of the sort orders in the combo box
     */
    public void setSortOrder(String order) {
        // Only an exact match selects, and the loop stops at the first match. An unknown order, or
        // null, leaves the current selection unchanged.
        for (int i=0;i<sortOrderCombo_.getItemCount();i++){
            if (((String)sortOrderCombo_.getItemAt(i)).equals(order)){
                sortOrderCombo_.setSelectedItem(order);
                break;
            }
        }
        
    }
    
    /**
     * get the constraint fro which the data shall be grouped
     */
    public String getSortOrder() {
        // This returns null when nothing is selected.
        return (String)sortOrderCombo_.getSelectedItem();
    }
    
    /**
     * Resets the sort order to the default if none is selected
     * @return an empty string
     */
    public String checkEntries(){
        // Null is tested first, so equals is never called on null. The default only takes effect
        // if it is one of the combo items.
        if (getSortOrder()==null|| getSortOrder().equals("")){
            setSortOrder(VisiPlotOptions.defaultSortOrder);
        }
        // This is always empty, so no entry is ever reported as invalid.
        return "";
    }
    
    // Variables declaration - do not modify
    private javax.swing.JPanel sortOrderPanel_;
    private javax.swing.JLabel sortOrderLabel_;
    private javax.swing.JComboBox sortOrderCombo_;
    private javax.swing.JPanel plotHeaderPanel_;
    private javax.swing.JCheckBox raCheck_;
    private javax.swing.JCheckBox seeingCheck_;
    private javax.swing.JCheckBox decCheck_;
    private javax.swing.JCheckBox fliCheck_;
    private javax.swing.JCheckBox progIdCheck_;
    private javax.swing.JCheckBox moonDistCheck_;
    private javax.swing.JCheckBox obIdCheck_;
    private javax.swing.JCheckBox skyCheck_;
    private javax.swing.JCheckBox rankClassCheck_;
    private javax.swing.JCheckBox execTimeCheck_;
    private javax.swing.JCheckBox startTimeCheck_;
    private javax.swing.JCheckBox airMassCheck_;
    // End of variables declaration
    
}
