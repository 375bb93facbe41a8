package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

/**
 * This panel is used for the task <b>Report</b>, for the second part of the form
 * where the results for the observing conditions are given if the constraint is met
 * during execution.
 */
public class ConstraintPanel extends JPanel
{
    /**
     * Serialized form is versioned by hand; change this if the field layout stops being
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /* Labels */
    static final String NO_COND = "No";
    
    /**
     * These four labels are shared by the per-row radio buttons and the select-all buttons, so
     * each column's header matches its row buttons.
     */
    static final String ALMOST_COND = "Almost";
    
    static final String YES_COND = "Yes";
    
    static final String NOT_APPLICABLE = "N/A";
    
    /* Internal Classes */
    public class ConditionInfo
    {
        private JRadioButton nAButton;
        private JRadioButton inButton;
        private JRadioButton outButton;
        private JRadioButton almostButton;
        private boolean      isRelevant;
        
        /**
         * When isRelevant is false all four button fields stay null. Callers must check
         * isRelevant() or isIrrelevant() before touching the buttons.
         */
        public ConditionInfo(boolean isRelevant)
        {
            this.isRelevant = isRelevant;
            if(this.isRelevant)
            {
                this.nAButton = new JRadioButton(NOT_APPLICABLE);
                this.inButton = new JRadioButton(YES_COND);
                this.outButton = new JRadioButton(NO_COND);
                this.almostButton = new JRadioButton(ALMOST_COND);
                
                // Grouping makes the four choices exclusive, so selecting one clears the other
                // three in the row.
                ButtonGroup conditionGroup = new ButtonGroup();
                conditionGroup.add(this.inButton);
                conditionGroup.add(this.almostButton);
                conditionGroup.add(this.outButton);
                conditionGroup.add(this.nAButton);
            }
        }
        
        /**
         * The null check on the N/A button stands for all four, because the constructor creates
         * all four or none. This lets the test-name pass run over rows that were never shown.
         */
        public void setNameWidgets(String widgetName)
        {
            if(this.nAButton != null)
            {
                // Example: widgetName "sky" gives the names skyNAButton, skyInButton, skyOutButton
                // and skyAlmostButton.
                this.nAButton.setName(widgetName + "NAButton");
                this.inButton.setName(widgetName + "InButton");
                this.outButton.setName(widgetName + "OutButton");
                this.almostButton.setName(widgetName + "AlmostButton");
            }
        }
        
        public JRadioButton getButtonIn()
        {
            return this.inButton;
        }
        
        public JRadioButton getButtonAlmost()
        {
            return this.almostButton;
        }
        
        public JRadioButton getButtonOut()
        {
            return this.outButton;
        }
        
        public JRadioButton getButtonNA()
        {
            return this.nAButton;
        }
        
        public boolean isIrrelevant()
        {
            return !isRelevant;
        }
        
        public boolean isRelevant()
        {
            return isRelevant;
        }
        
      }
    
    /* Instance variables */
    private ConditionInfo              seeingCondition;
    
    private ConditionInfo              twilightCondition;
    
    private ConditionInfo              airmassCondition;
    
    private ConditionInfo              skyCondition;
    
    private ConditionInfo              fliCondition;
    
    private ConditionInfo              moonInCondition;
    
    private ConditionInfo              pwvCondition;
    
    private ConditionInfo              strehlCondition;
    
    private ConditionInfo              atmCondition;
    
    private ConditionInfo              lstCondition;
    
    private ConditionInfo              fringeQualityCondition;
    
    private ConditionInfo              ellipticityCondition;
    
    private ConditionInfo              iqVariationCondition;
    
    /**
     * Rows that the select-all buttons and the value collection iterate over. Irrelevant rows are
     * also stored here, and every loop over the list skips them through isRelevant().
     */
    private List<ConditionInfo>        conditionList = new ArrayList<ConditionInfo>();
    
    /*
     * buttons used to set radio button of all rows in one click by associating a
     * listener to them
     */
    JButton                            selectAllNAButton;
    
    JButton                            selectAllInButton;
    
    JButton                            selectAllOutButton;
    
    JButton                            selectAllAlmostButton;
    
    /**
     * This class creates and initalizes the panel for entering weather and
     * instrument conditions and results.
     */
    public ConstraintPanel(ObsBlock ob, InstrumentConstraintConfig[] instrConstraintConfig)
    {
        init(ob, instrConstraintConfig);
    }
    
    /**
     * Initialize the gui object
     */
    public void init(ObsBlock ob, InstrumentConstraintConfig[] instrConstraintConfig)
    {
        // Four columns with an open row count, so each group of four added components forms one
        // row: In, Almost, Out, N/A.
        this.setLayout(new GridLayout(0, 4, 2, 2));
        // Order matters. The condition rows must exist in conditionList before
        // createApplyAllButtons reads that list, but they are added to the panel before the
        // select-all row.
        addAllButtonGroups(ob, instrConstraintConfig);
        // Runs before createConditionButtons, so the fringe quality, ellipticity and IQ variation
        // rows are not yet in conditionList. The select-all buttons therefore do not change those
        // three rows.
        createApplyAllButtons();
        // The four select-all buttons are added after the condition rows, so they appear below
        // those rows in the grid.
        this.setBorder(BorderFactory.createTitledBorder("Within Current Conditions"));
        this.add(selectAllInButton);
        this.add(selectAllAlmostButton);
        this.add(selectAllOutButton);
        this.add(selectAllNAButton);
        /*
         * row of separators below the select-all buttons
         */
        this.add(new JSeparator());
        this.add(new JSeparator());
        this.add(new JSeparator());
        this.add(new JSeparator());
        
        // These rows are added after the separators, so they sit at the bottom, and their N/A
        // default is set here.
        createConditionButtons();
        // Must run after every ConditionInfo field is assigned, because it dereferences all
        // thirteen of them.
        assignNameForGuiTest();
    }
    
    /**
     * Create and add all the Buttons Group in vertical declaration
     */
    protected void addAllButtonGroups(ObsBlock ob,
                                      InstrumentConstraintConfig[] instrConstraintConfig)
    {
        /*
         * Vertical Declaration
         */
        // Constraint Name = Seeing
        this.seeingCondition = new ConditionInfo(true);
        // Seeing, airmass, sky, FLI and moon rows are always shown, with Yes selected by default.
        addButtonInSelectedGroup(this, this.seeingCondition);
        // Constraint Name = Airmass
        this.airmassCondition = new ConditionInfo(true);
        addButtonInSelectedGroup(this, this.airmassCondition);
        // Constraint Name = Sky
        this.skyCondition = new ConditionInfo(true);
        addButtonInSelectedGroup(this, this.skyCondition);
        // Constraint Name = FLI
        this.fliCondition = new ConditionInfo(true);
        addButtonInSelectedGroup(this, this.fliCondition);
        // Constraint Name = MoonIn
        this.moonInCondition = new ConditionInfo(true);
        addButtonInSelectedGroup(this, this.moonInCondition);
        // Constraint Name = LSTConstraint
        this.lstCondition = new ConditionInfo(false);
        // The LST row is shown only when the OB has at least one sidereal time interval. A null
        // list and an empty list both leave the row hidden.
        if(ob.getListSTTimeIntervals() != null && ob.getListSTTimeIntervals().size() > 0)
        {
            this.lstCondition = new ConditionInfo(true);
            addButtonInSelectedGroup(this, this.lstCondition);
        }
        /*
         * Note: the following constraints are visible depending on
         * if they have an entry in the table: twilight, pwv, strehl, atm.
         */
        List<String> constraintNameList = new ArrayList<String>();
        // Null entries or a null array are not handled here and would fail while building this
        // list.
        for(InstrumentConstraintConfig constraintConf : instrConstraintConfig)
        {
            constraintNameList.add(constraintConf.getName());
        }
         // Constraint name=Twilight
         this.twilightCondition = new ConditionInfo(false);
         // The name match is exact and case sensitive; "twilight" would not enable the row.
         if(constraintNameList.contains("Twilight"))
         {
             this.twilightCondition = new ConditionInfo(true);
             addButtonInSelectedGroup(this, this.twilightCondition);
         }
         // Constraint name=Watervapour
         this.pwvCondition = new ConditionInfo(false);
         if(constraintNameList.contains("Watervapour"))
         {
             this.pwvCondition = new ConditionInfo(true);
             addButtonInSelectedGroup(this, this.pwvCondition);
         }
         // Constraint name=StrehlRatio
         this.strehlCondition = new ConditionInfo(false);
         if(constraintNameList.contains("StrehlRatio"))
         {
             this.strehlCondition = new ConditionInfo(true);
             addButtonInSelectedGroup(this, this.strehlCondition);
         }
         // Constraint name=Atm
         this.atmCondition = new ConditionInfo(false);
         if(constraintNameList.contains("Atm"))
         {
             this.atmCondition = new ConditionInfo(true);
             addButtonInSelectedGroup(this, this.atmCondition);
         }
        
        /* list of conditions used by the select-all buttons */
        conditionList.add(this.skyCondition);
        conditionList.add(this.seeingCondition);
        conditionList.add(this.airmassCondition);
        conditionList.add(this.fliCondition);
        conditionList.add(this.moonInCondition);
        conditionList.add(this.lstCondition);
        
        conditionList.add(this.twilightCondition);
        conditionList.add(this.pwvCondition);
        conditionList.add(this.strehlCondition);
        conditionList.add(this.atmCondition);
        
    }
    
    /**
     * This method creates the buttons with default selection N/A and associates it
     */
    private void createConditionButtons()
    {
        // These three rows are always relevant, and N/A is preselected instead of Yes.
        fringeQualityCondition = new ConditionInfo(true);
        conditionList.add(fringeQualityCondition);
        ellipticityCondition = new ConditionInfo(true);
        conditionList.add(ellipticityCondition);
        iqVariationCondition = new ConditionInfo(true);
        conditionList.add(iqVariationCondition);
        
        addButtonNASelectedGroup(this, fringeQualityCondition);
        addButtonNASelectedGroup(this, ellipticityCondition);
        addButtonNASelectedGroup(this, iqVariationCondition);
    }
    
    /**
     * Add groups of radioButton to check special condition for OB result and set "In" by
     * default.
     */
    static void addButtonInSelectedGroup(JPanel radioButtonPanel, ConditionInfo condition)
    {
        // Adds exactly four components, one full row of the four-column grid. Adding more or fewer
        // would shift every later row.
        radioButtonPanel.add(condition.getButtonIn());
        radioButtonPanel.add(condition.getButtonAlmost());
        radioButtonPanel.add(condition.getButtonOut());
        radioButtonPanel.add(condition.getButtonNA());
        
        // Set default Value
        condition.getButtonIn().setSelected(true);
    }
    
    /**
     * Add groups of radioButton to check special condition for OB result and set N/A by
     * default.
     */
    static void addButtonNASelectedGroup(JPanel radioButtonPanel,
                                         ConditionInfo condition)
    {
        // Must only receive relevant conditions; an irrelevant one has null buttons.
        radioButtonPanel.add(condition.getButtonIn());
        radioButtonPanel.add(condition.getButtonAlmost());
        radioButtonPanel.add(condition.getButtonOut());
        radioButtonPanel.add(condition.getButtonNA());
        
        // Set default Value
        condition.getButtonNA().setSelected(true);
    }
    
    /**
     * this method creates the buttons for setting the value in the selected location of
     * the screen and then associates them to give the method for taking care of the
     * action performed.
     */
    private void createApplyAllButtons()
    {
        this.selectAllNAButton = new JButton(NOT_APPLICABLE);
        this.selectAllInButton = new JButton(YES_COND);
        this.selectAllOutButton = new JButton(NO_COND);
        this.selectAllAlmostButton = new JButton(ALMOST_COND);
        
        /* get all N/A buttons that they have to be updated */
        List<JRadioButton> radioList = new ArrayList<JRadioButton>();
        for(ConditionInfo condition : conditionList)
        {
            if(condition.isRelevant())
                radioList.add(condition.getButtonNA());
        }
        
        assignSelectAllAction(radioList, selectAllNAButton);
        
        /* get all YES buttons that they have to be updated */
        radioList = new ArrayList<JRadioButton>();
        for(ConditionInfo condition : conditionList)
        {
            if(condition.isRelevant())
                radioList.add(condition.getButtonIn());
        }
        assignSelectAllAction(radioList, selectAllInButton);
        
        /* get all Almost buttons that they have to be updated */
        radioList = new ArrayList<JRadioButton>();
        for(ConditionInfo condition : conditionList)
        {
            if(condition.isRelevant())
                radioList.add(condition.getButtonAlmost());
        }
        assignSelectAllAction(radioList, selectAllAlmostButton);
        
        /* get all No buttons that they have to be updated */
        radioList = new ArrayList<JRadioButton>();
        for(ConditionInfo condition : conditionList)
        {
            if(condition.isRelevant())
                radioList.add(condition.getButtonOut());
        }
        assignSelectAllAction(radioList, selectAllOutButton);
        
    }
    
    /**
     * Assign name for jUnit test
     */
    public void assignNameForGuiTest()
    {
        this.twilightCondition.setNameWidgets("twilight");
        this.seeingCondition.setNameWidgets("seeing");
        this.airmassCondition.setNameWidgets("airmass");
        this.skyCondition.setNameWidgets("sky");
        this.fliCondition.setNameWidgets("fli");
        this.moonInCondition.setNameWidgets("moonIn");
        this.pwvCondition.setNameWidgets("pwv");
        this.atmCondition.setNameWidgets("atm");
        this.strehlCondition.setNameWidgets("strehl");
        this.lstCondition.setNameWidgets("lst");
        this.fringeQualityCondition.setNameWidgets("fringeQuality");
        this.ellipticityCondition.setNameWidgets("ellipticity");
        this.iqVariationCondition.setNameWidgets("iqVariation");
        
        this.selectAllNAButton.setName("selectAllNAButton");
        this.selectAllInButton.setName("selectAllInButton");
        this.selectAllOutButton.setName("selectAllOutButton");
        this.selectAllAlmostButton.setName("selectAllAlmostButton");
    }
    
    /**
     * @param buttonList list of buttons that to select
     * @param selectAllButton the button for which we set the action
     */
    private static void assignSelectAllAction(final List<JRadioButton> buttonList,
                                              JButton selectAllButton)
    {
        // The list is captured when the button is built, so rows added to conditionList afterwards
        // are not affected by this button.
        selectAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                for(JRadioButton jRadioButton : buttonList)
                {
                    // Selecting a button clears its siblings through the row's ButtonGroup, so the
                    // whole column switches in one click.
                    jRadioButton.setSelected(true);
                }
            }
            
        });
        
    }
    
    /**
     * @param info [in]
     * @return value of a selected field.
     */
    static int getCondition(ConditionInfo info)
    {
        // IRRELEVANT is reported for rows that were never shown, whatever else is set.
        if(info.isIrrelevant())
            return ObReport.WeatherCondition.IRRELEVANT.getType();
        
        // Starts as NA, so the result is NA either when the N/A button is chosen or when nothing
        // in the row is selected.
        int relevantCondition = ObReport.WeatherCondition.NA.getType();
        // The group allows only one selection, so the order of these checks does not change the
        // result.
        if(info.getButtonIn().isSelected())
        {
            relevantCondition = ObReport.WeatherCondition.YES.getType();
        }
        else if(info.getButtonOut().isSelected())
        {
            relevantCondition = ObReport.WeatherCondition.NO.getType();
        }
        else if(info.getButtonAlmost().isSelected())
        {
            relevantCondition = ObReport.WeatherCondition.ALMOST.getType();
        }
        return relevantCondition;
    }
    
    /**
     * @param obReportData [out]
     */
    public void setSelectedValues(ObReportData obReportData)
    {
        // Constraint Name = Seeing
        obReportData.seeingConstraint(getCondition(this.seeingCondition));
        
        // Constraint Name = Twilight
        obReportData.twilightConstraint(getCondition(this.twilightCondition));
        
        // Constraint Name = Airmass
        obReportData.airmassConstraint(getCondition(this.airmassCondition));
        
        // Constraint Name = Sky
        obReportData.skyConstraint(getCondition(this.skyCondition));
        
        // Constraint Name = FLI
        obReportData.fliConstraint(getCondition(this.fliCondition));
        
        // Constraint Name = MoonIn
        obReportData.moonConstraint(getCondition(this.moonInCondition));
        
        // Constraint Name = PWV
        obReportData.waterVapourConstraint(getCondition(this.pwvCondition));
        
        // Constraint Name = Strehl
        obReportData.strehlConstraint(getCondition(this.strehlCondition));
        
        // Constraint Name = Atm
        obReportData.atmConstraint(getCondition(this.atmCondition));
        
        // Constraint Name = LSTConstraint
        obReportData.lstConstraint(getCondition(this.lstCondition));
        
        // fringeQuality
        obReportData.fringeQualityConstraint(getCondition(this.fringeQualityCondition));
        
        // ellipticity
        obReportData.ellipticityConstraint(getCondition(this.ellipticityCondition));
        
        // iqVariation
        obReportData.iqVariationConstraint(getCondition(this.iqVariationCondition));
    }
}
