package org.renvivel.ohs.phrs.cycleTool.common;

import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.collections.CollectionUtils;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;

public class CycleManager
        {
    private Cycle        currentCycle_        = null;
    private JList        countryList_         = null;
    private CycleConfiguration cycleDefaults_       ;

    private static CycleManager cycleManager_ = null ;

    private JTextField  cycleLabelText_ ;
    private JComboBox periodCombo_;
    private JList       monthList_;
    private JList       periodList_;
    private JList       telList_;
    private JList instList_;
    private JButton instButton_    ;
    private JList       interfInstrList_               ;
    private JButton     assBaselineButt_        ;
    private JButton     assLambdaButt_;
    private JList       lambdaList_                     ;
    private JList       baselineList_          ;

  /**
   *
   * @return Returns the singleton
   */
    public static CycleManager getInstance()
    {
        if (cycleManager_ == null)
        {
            // The instance is stored before initCycleManager runs, because that method calls
            // getInstance again; stored first, the inner call returns this object instead of
            // creating another.
            cycleManager_ = new CycleManager() ; 
            cycleManager_.initCycleManager() ;

        }
        return cycleManager_ ;

    }

  /**
   * Loads the cycle defaults from the user configuration directory
   */
    public void initCycleManager()
    {
        // This is the singleton, since getInstance assigns the static field before calling this
        // method.
        CycleManager mgr = CycleManager.getInstance();
        CycleConfiguration config = null;

        OHSConfig ohsConfig = OHSConfig.getInstance();

        try
        {
            // get cycle defaults
            String StringCycleConfigFileContent  = ohsConfig
                    .getFileContent("phrs.cycle.config.xml", OHSApplication.getOhsUserConfigDirPath());
            // Both the file content and the local File come from the same name in the user
            // configuration directory, so the configuration can later be written back to where it
            // was read.
            File configFile = ohsConfig.getFileLocal("phrs.cycle.config.xml",  OHSApplication.getOhsUserConfigDirPath());
            config = new CycleConfiguration( StringCycleConfigFileContent, configFile);

        } catch (ObjectIOException e)
        {
            // On a read failure the error is only printed and config stays null, so null is stored
            // as the cycle defaults below.
            e.printStackTrace();
        }

        // This runs even after a failure, which replaces any earlier defaults with null.
        mgr.setCycleDefaults(config);

    }

  /**
   * Constructor
   */
  protected CycleManager()
  {
    super() ;
  }


  /**
   * Set the cycle that will be managed
   * @param cycle
   */
    public void setCurrentCycle(Cycle cycle)
    {
        currentCycle_ = cycle ;
    }
    
    /**
     * @return the cycle being managed
     */
    public Cycle getCurrentCycle()
    {
        return currentCycle_;

    }
    
    /**
     * Set the ui element to the country list to the cycle
     * @param countryList
     */
    public void setViewCountryList(JList countryList)
    {
        countryList_ =     countryList;
        // setCurrentCycle must have been called first, because the list is filled from
        // currentCycle_ at once.
        countryList_.setListData(currentCycle_.getCountries()) ;

    }

    
    public void setCycleDefaults(CycleConfiguration cycleDefaults)
    {
        cycleDefaults_ =cycleDefaults;

    }
    
    
    /**
     * Set cycle countries
     * @param countryList
     */
    public void setCurrentCycleCountryList( String[] countryList)
    {

        // The view is updated before the model, and setViewCountryList must have been called first
        // so that countryList_ is set.
        countryList_.setListData( countryList) ;
        currentCycle_.setCountries(countryList);

    }

    /**
     * @return This is the country list ui element
     */
    private JList getViewCountryList()
    {
        return countryList_ ;
    }

    /**
     * @return the cycle defaults
     */
    public CycleConfiguration getCycleDefaults()
    {
        return cycleDefaults_ ;

    }  

  /**
   * Set the ui element to the label field
   * @param label
   */
   public void setViewCycleLabel(JTextField label)
    {
        cycleLabelText_= label;
        // The field shows the label of the cycle current at this moment and does not follow later
        // changes of cycle.
        cycleLabelText_.setText(currentCycle_.getLabel());
    }

  
  /**
   * Set the ui element to the period field
   * @param period combobox
   */
   public void setViewPeriod(JComboBox period)
    {
        periodCombo_ = period;
        Integer [] periodList = retrievePeriodList();
        // Items are appended, so calling this twice on the same combo box lists every period
        // twice.
        for (int i = 0; i < periodList.length; i++) 
        {
            periodCombo_.addItem( periodList[i] );    
        }
        // The selection is an Integer so it equals one of the Integer items added above; a period
        // outside the list matches no item.
        periodCombo_.setSelectedItem( new Integer( currentCycle_.getPeriod())); 
    }
    
    /**
    * Set the ui element to the available period
    * Returns the periods P85 down to P61
    * @category GUI methods
    * @return Integer[] 
    */
    private Integer[] retrievePeriodList()
    {
        // There are 25 entries in descending order: index 0 holds 85 and index 24 holds 85 - 24 =
        // 61.
        Integer[] periodTempList = new Integer[ 25 ] ;
        for (int i =0 ;  i < periodTempList.length; i++) 
        {
            periodTempList[ i ] = new Integer( 85-i ) ;
        }
        
        return  periodTempList ;
      }    
    
    
  /**
   * Set the ui element to the month list
   * @param monthList
   */
   public void setViewMonthList(JList monthList)
    {
        monthList_= monthList;
        monthList_.setListData(currentCycle_.getValidMonths()) ;
   }
   
   /**
    * Set cycle validmonths
    * @param monthArray
    */
   public void setCurrentCycleMonthsList(String[] monthArray)
   {
       monthList_.setListData(monthArray) ;
       currentCycle_.setValidMonths(monthArray);
   }   
  
  /**
   * Set the ui element to the Period large list
   * @param periodList
   */
   public void setViewPeriodLargeList(JList periodList)
    {
        periodList_= periodList;
        periodList_.setListData(currentCycle_.getPeriodList());
    }
   
   
   /**
    * Set cycle main handled periods on large List
    * input parameter 
    * @param periodArray
    */
   public void setCurrentCyclePeriodLargeList(Integer[] periodArray)
   {
       periodList_.setListData(periodArray) ;
       currentCycle_.setPeriodList( periodArray );
   }     
  
  
   
   /**
   * Set the ui element to the telescope list
   * @param telList
   */
   public void setViewTelList(JList telList)
    {
        telList_ = telList;
        String[] telescopes = currentCycle_.getAllTelescopes();
        telList_.setListData(telescopes); 
      }
  
  /**
   * Based on the current selections in the telList window, the associated instruments for
   * the selected telescopes will be looked up and these instruments wil be presented in
   * the Instrument blue window    
   * 
   *
   */
  public void setAssignedInstruments()
  {
      // An empty selection gives an empty instrument list and a disabled button.
      Object[] tels = telList_.getSelectedValues();
      String[] foundInstruments = new String[0];
      
      // multiple selected telescopes 
      for (int i = 0; i < tels.length; i++)
      {
          String[] insts = currentCycle_.getInstruments((String)tels[i]);
          // Instruments of each selected telescope are appended in selection order, and duplicates
          // are kept.
          foundInstruments = org.renvivel.ohs.core.utilities.TextUtils.concatenateStringArrays(foundInstruments, insts);
      }
      
      // do not allow instrument select when multiple telescopes
      showViewInstList(foundInstruments);
      // The assign button is enabled only for exactly one selected telescope, because
      // setCurrentCycleInstrList can only store instruments under a single telescope.
      if (tels.length==1)
      {
          instButton_.setEnabled(true);
      }
      else
      {
          instButton_.setEnabled(false);
      }
      
  }
  
  
  /*
   * Based on the current selections in the interfInstrList window, the associated baselines for
   * the selected interferometric instrument(s) will be looked up and these telescope baselines will be presented in
   * the baseline blue window 
   *
   */
  public void setAssignedBaseline()
  {
      Object[] interfInstr = interfInstrList_.getSelectedValues();
      String[] foundBaselines = new String[0];
     
      for (int i = 0; i < interfInstr.length; i++)
      {
          String[] baselines = currentCycle_.getBaselines((String)interfInstr[i]);
          foundBaselines = org.renvivel.ohs.core.utilities.TextUtils.concatenateStringArrays(foundBaselines, baselines);
      }
      
      // do not allow baseline assignment when multiple interf. instruments are selected
      showViewBaselineList(foundBaselines);
      // As with telescopes, assignment needs exactly one instrument, because
      // setCurrentCycleBaselineList writes under the single selection.
      if (interfInstr.length==1)
      {
          assBaselineButt_.setEnabled(true);
      }
      else
      {
          assBaselineButt_.setEnabled(false);
      }
      
  }
  

  /*
   * Based on the current selections in the interfInstrList window, the associated lambdacousples for
   * the selected interferometric instrument(s) will be looked up and these lambdacousples will be presented in
   * the lamda blue window 
   *
   */
  public void setAssignedLambda()
  {
      Object[] interfInstr = interfInstrList_.getSelectedValues();
      String[] foundLambdas = new String[0];
     
      for (int i = 0; i < interfInstr.length; i++)
      {
          String[] lambdas = currentCycle_.getLambdacouples((String)interfInstr[i]);
          foundLambdas = org.renvivel.ohs.core.utilities.TextUtils.concatenateStringArrays(foundLambdas, lambdas);
      }
      
      // do not allow lambdacouples assignment when multiple interf. instruments are selected
      showViewLambdaList(foundLambdas);
      // Lambda couples, like baselines, can only be stored under a single selected instrument.
      if (interfInstr.length==1)
      {
          assLambdaButt_.setEnabled(true);
      }
      else
      {
          assLambdaButt_.setEnabled(false);
      }
      
  }
  

  /**
   * 
   * @param instArray
   */
  private void showViewInstList(String[] instArray)
  {
      instList_.setListData(instArray);
      
  }
 
  /**
   * 
   * @param instArray
   */
  private void showViewBaselineList(String[] instArray)
  {
      baselineList_.setListData(instArray);
      
  }
  
  /**
   * 
   * @param instArray
   */
  private void showViewLambdaList(String[] instArray)
  {
      lambdaList_.setListData(instArray);
      
  }
  
  /**
   * Reads instruments from selected telescopes
   * 
   * @param instList
   */
  public void setViewInstList(JList instList)
  {
      instList_ = instList;
      // telList_ and instButton_ must already be set, because the refresh reads the telescope
      // selection and toggles the button.
      setAssignedInstruments();
  }
  
  /**
   * Sets specified Telescope(s) list in current cycle
   * 
   * @param telArray
   */
  public void setCurrentCycleTelList( String[] telArray )
  {
      telList_.setListData(telArray) ;
      currentCycle_.setTelescopes(telArray) ;
  }  
  
  /**
   * 
   * @param instButton
   */
  public void setInstButton(JButton instButton)
  {
      instButton_ = instButton;
  }
  
  
  
  /**
   * Return the instruments available for the specified telescope in current cycle
   * If telName is null return empty string array
   * @return String[] Array of Strings
   */
  public String[] getCurrentInstruments ( String telName )  
  {
      String[] teleInst = new String[0] ;
      
      if (telName!=null)
      {
          teleInst = currentCycle_.getInstruments(telName)  ;
      }

      return teleInst ;    
  }   
  
    /**
     * Assign the instruments to the currently selected telescope in current cycle
     * @param instArray
     */
    public void setCurrentCycleInstrList(String[] instArray)
    {
        Object[] telSel = telList_.getSelectedValues();

        // Allow to apply change only when exactly one element is selected
        if (telSel.length == 1 )
        {
            instList_.setListData(instArray) ;
            try {
                currentCycle_.setInstruments((String)telSel[0],instArray) ;
            } catch (ObjectIOException e) {
                JOptionPane.showMessageDialog(instList_, e.getMessage(), "Instruments", JOptionPane.ERROR_MESSAGE);
            }
        }
    }  
  
  
    /**
    * Give a list of instruments to be added (to the telescope selected in 
    * telList).
    * If the instrument is not already taken by another telescope it
    * is just returned
    * If instrument is deployed in another telescope
    * a dialog asks whether to move it to the selected telescope
    * @param newTaken
    * @return Object[] instruments added
    */
    public Object[] validateAddingInstruments(Object[] newTaken)
    {
        int option ;
        
       // Actual selected telescope
       String actualTelescope = getSelectedTelescope() ;

        
        //Get a list of ALL available telescope
        String[] allAvailTels = currentCycle_.getAllTelescopes() ;

        // The result starts with all requested instruments, and any the user refuses to move are
        // removed from it.
        Vector selected2Return = new Vector() ;
        CollectionUtils.addAll(selected2Return, newTaken);
        // Loop over new instruments
        for (int i = 0; i < newTaken.length; i++)
        {
            //Loop over available telescope
            for (int j = 0; j < allAvailTels.length; j++)
            {
                String telChecked = allAvailTels[j];
                // The target telescope is skipped, so an instrument already on it is kept without
                // asking.
                if (!telChecked.equals( actualTelescope))
                {
                    String[] instruments  = currentCycle_.getInstruments(telChecked);
                    Vector instVec = new Vector() ;
                    CollectionUtils.addAll(instVec, instruments);
                    //Check if instrument belongs to one telescope
                    if ( instVec.contains(newTaken[i]))
                    {
                        // The user is asked once for each other telescope that holds the
                        // instrument, so an instrument on two telescopes gives two dialogs.
                        option = JOptionPane.showConfirmDialog(instList_,
                                new Object[]{"Instrument " + newTaken[i] + " already assigned to telescope " + telChecked + ".\n"
                                             +  " Do you  want to reassign to telescope "  + actualTelescope + " ?"}, " MOVE INSTRUMENT", JOptionPane.OK_CANCEL_OPTION);
                        
                        // Accepting removes the instrument from the other telescope right away in
                        // the cycle, before the caller assigns it to the selected telescope.
                        if (option == JOptionPane.OK_OPTION) 
                        {
                            // remove instrument from telChecked
                            instVec.remove( newTaken[i] );
                            
                            // reassign the remaining instruments
                            String[] remainingInst = (String[])instVec.toArray(new String[instVec.size()]);
                            try {
                                currentCycle_.setInstruments(telChecked,remainingInst);
                            } catch (ObjectIOException e) {
                                JOptionPane.showMessageDialog(instList_, e.getMessage(), "Instruments", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        else
                        {
                            // Instrument is removed from added list
                            selected2Return.remove(newTaken[i]);
                        }                        
                    }//if
                }//if
            }//loop over available tel
        }//loop over newTaken
        
      // The array is typed String[], so every element of newTaken must be a String or this throws
      // ArrayStoreException.
      return  selected2Return.toArray(new String[selected2Return.size()]);
    }
  
  /**
   * Determine the selected telescope 
   * 
   * @return Return null if more that one (or none) elements are selected
   */
  public String getSelectedTelescope()
  {
      Object[] tels = telList_.getSelectedValues();
      String selectedTel = null ;
      // Both a missing selection and a multiple selection give null here.
      if (tels != null)
      {
          if (tels.length == 1 )
          {
              selectedTel = (String)tels[0];
          }
      }
      return selectedTel ;
  }
  
  
  public void setViewInterfInstrList(JList interfInstrList)
    {
        interfInstrList_ = interfInstrList;
        String[] interferometricInstruments = currentCycle_.getInterferometricInstruments();
        interfInstrList_.setListData(interferometricInstruments); 
      }
  
  public void setCurrentCycleInterfInstrList( String[] interfInstrArray )
  {
      interfInstrList_.setListData(interfInstrArray) ;
      currentCycle_.setInterferometricInstruments(interfInstrArray) ;
  }  
  
  public void setBaselineButton(JButton assButton)
  {
      assBaselineButt_ = assButton;
  }
  
  
  public void setViewBaselineList(JList baselineList)
  {
      baselineList_ = baselineList;
      // interfInstrList_ and assBaselineButt_ must already be set, because the refresh reads the
      // instrument selection and toggles the button.
      setAssignedBaseline();
  }
  
  
  public void setLambdaButton(JButton assButton)
  {
      assLambdaButt_ = assButton;
  }
  
  
  public void setViewLambdaList(JList lambdaList)
  {
      lambdaList_ = lambdaList;
      // interfInstrList_ and assLambdaButt_ must already be set before this is called.
      setAssignedLambda();
  }
  
  /**
   * Determine the selected interferom. instrument
   * 
   * @return Return null if more that one (or none) elements are selected
   */
  public String getSelectedInterfInstr()
  {
      Object[] interfInstrs = interfInstrList_.getSelectedValues();
      String selectedInterfInst = null ;
      if (interfInstrs != null)
      {
          if (interfInstrs.length == 1 )
          {
              selectedInterfInst = (String)interfInstrs[0];
          }
      }
      return selectedInterfInst ;
  }
  
  
  
  public void setCurrentCycleBaselineList( String[] baselineArray )
  {
      Object[] interfInstr = interfInstrList_.getSelectedValues();

      // Allow to apply change only when exactly one element is selected
      if (interfInstr.length == 1 )
      {
          baselineList_.setListData(baselineArray) ;
          currentCycle_.setBaselines((String)interfInstr[0], baselineArray) ;
      }
  }  
  
  
  public void setCurrentCycleLambdaList( String[] lambdaArray )
  {
      Object[] interfInstr = interfInstrList_.getSelectedValues();

      // Allow to apply change only when exactly one element is selected
      if (interfInstr.length == 1 )
      {
          lambdaList_.setListData(lambdaArray) ;
          currentCycle_.setLambdacouples((String)interfInstr[0], lambdaArray) ;
      }
  }  
  
  
}//end of class
