/*
 * Offers a modal dialog for the laser collision check mode and sensitivity mode and applies the
 * choice. The dialog is built once, when the performer is created, and perform shows it again each
 * time. Opening it loads both combo boxes from config. OK writes both modes back into config and
 * then either schedules periodic checks at the configured frequency or stops the scheduler. Cancel
 * only hides the dialog. setCfg and setScheduler must be called before perform, because opening
 * the dialog and pressing OK both use config and scheduler.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.core.gui.utilities.SpringUtilities;
import org.renvivel.ohs.lasercollision.LaserCollisionConfiguration;

/**
 * This performer should launch a dialog to set the laser collision checking options of the
 * Performer Scheduler. It lets the user select the check mode and the sensitivity mode,
 * and sends these settings to the Performer Scheduler.
 *
 */
public class SetCollisionCheckOptionsActionPerformer extends ActionPerformer {

  /**
   * Read when the dialog opens and written when OK is pressed.
   */
  private LaserCollisionConfiguration config;
  /**
   * Started with the check frequency or stopped when OK is pressed.
   */
  private PerformerScheduler scheduler;

  /**
   * Sets the PerformerScheduler to be used to schedule the laser collision checks.
   * @param scheduler PerformerScheduler.
   */
  public void setScheduler(PerformerScheduler scheduler) {
    this.scheduler = scheduler;
  }

  /**
   * Sets the configuration object to be used.
   * @param config LaserCollisionConfiguration.
   */
  public void setCfg(LaserCollisionConfiguration config) {
    this.config = config;
  }

  /**{@inheritDoc}*/
  public Object perform() {
    // Goes through the panel's setVisible so the combos are reloaded from config first. On the
    // modal dialog, setVisible(true) blocks until OK or Cancel hides it.
    panel.setVisible(true);
    return null;
  }

  /**
   * Created when the performer is constructed, so the dialog is built once and reused for every
   * perform.
   */
  private CollisionOptionPanel panel = new CollisionOptionPanel();
  
  class CollisionOptionPanel {
    
    /**
     * Created in buildGUI and shown or hidden through setVisible.
     */
    private JDialog dialog;

    /**
     * Lists every enum constant in declaration order; the check mode combo below is built the same
     * way.
     */
    private final JComboBox sensitivityModeComboBox = new JComboBox(LaserCollisionConfiguration.SensitivityMode.values());
    private final JComboBox checkModeComboBox = new JComboBox(LaserCollisionConfiguration.CheckMode.values());
    
    public CollisionOptionPanel() {
      buildGUI();
    }
    
    private void buildGUI() {
      dialog = new JDialog();
      dialog.setTitle("Laser collision options");
      
      JPanel mainPanel = new JPanel(new BorderLayout());
      JPanel topPanel = new JPanel(new SpringLayout());
      JPanel bottomPanel = new JPanel(new FlowLayout());
      
      JLabel sensitivityModeLabel = new JLabel("For: ");
      JLabel checkModeLabel = new JLabel("Check: ");
      
      // Keeps the sensitivity combo enabled only while the selected check mode is not OFF.
      checkModeComboBox.addItemListener(new ItemListener(){  //disables sensitivity combo when off is selected
      public void itemStateChanged(ItemEvent event){  
       // Only SELECTED events act, so the DESELECTED event for the previous item does not toggle
       // the combo.
       if(event.getStateChange()==ItemEvent.SELECTED){
        LaserCollisionConfiguration.CheckMode mode = (LaserCollisionConfiguration.CheckMode)event.getItem();
        if( mode.equals(LaserCollisionConfiguration.CheckMode.OFF) ){
          sensitivityModeComboBox.setEnabled(false);
        }else{
          sensitivityModeComboBox.setEnabled(true);
        }
       }  
      }  
     });  

    
      topPanel.add(checkModeLabel);
      topPanel.add(checkModeComboBox);
      topPanel.add(sensitivityModeLabel);
      topPanel.add(sensitivityModeComboBox);
      
      topPanel.setBorder(BorderFactory.createCompoundBorder( new EmptyBorder(10, 10, 10, 10), new EtchedBorder(EtchedBorder.LOWERED)));
      
      // Lays the four components out as 2 rows by 2 columns, with check label and combo in the
      // first row and sensitivity label and combo in the second, plus 10-pixel offsets and gaps.
      SpringUtilities.makeCompactGrid(topPanel, 2, 2, 10, 10, 10, 10);
      
      JButton okButton = new JButton("OK");
      okButton.addActionListener(new ActionListener() {
        
        public void actionPerformed(ActionEvent e) {
          
          LaserCollisionConfiguration.CheckMode newCheckMode = (LaserCollisionConfiguration.CheckMode)checkModeComboBox.getSelectedItem();
          // Only FETCH_PERIODIC leads to scheduling; every other check mode stops the scheduler.
          if (newCheckMode.equals(LaserCollisionConfiguration.CheckMode.FETCH_PERIODIC)) {
            int freq = config.getCheckFrequency();
            // A zero frequency shows a warning and changes the stored mode to FETCH.
            // scheduler.schedule is still called below with this same freq.
            if (freq == 0) {
              JOptionPane.showMessageDialog(dialog, "Setting to Fetch Only. \nVerify the collision check frequency on your configuration file!",
                  "Cannot schedule periodic check", JOptionPane.WARNING_MESSAGE);
              newCheckMode = LaserCollisionConfiguration.CheckMode.FETCH;
            }
            
            // Both modes are written to config before the scheduler is touched.
            config.setCheckMode(newCheckMode);
            config.setSensitivityMode((LaserCollisionConfiguration.SensitivityMode)sensitivityModeComboBox.getSelectedItem());

            scheduler.schedule(freq);
          } else {
            // Covers OFF and every other non-periodic mode; the sensitivity choice is stored even
            // when its combo is disabled.
            config.setCheckMode(newCheckMode);
            config.setSensitivityMode((LaserCollisionConfiguration.SensitivityMode)sensitivityModeComboBox.getSelectedItem());

            scheduler.stop();
          }
          // Hiding the modal dialog lets perform return.
          dialog.setVisible(false);
        }
      });
      
      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
        
        public void actionPerformed(ActionEvent e) {
          
          // Calls the panel's setVisible(false), which hides the dialog without touching config;
          // any unsaved choices are replaced when resetValues runs on the next opening.
          setVisible(false);
        }
      });
      
      // Modal, so perform waits on setVisible(true) until the dialog is hidden.
      dialog.setModal(true);
      
      bottomPanel.add(okButton);
      bottomPanel.add(cancelButton);
      bottomPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      
      mainPanel.add(topPanel, BorderLayout.PAGE_START);
      mainPanel.add(bottomPanel, BorderLayout.PAGE_END);
      
      dialog.add(mainPanel);

      dialog.setSize(400, 200);
      dialog.setResizable(false);
      // With a null reference component, Swing centres the dialog on the screen.
      dialog.setLocationRelativeTo(null);
      
    }
    
    /**
     * Copies the current modes from config into the combos. A selection change fires the item
     * listener, which sets the enabled state of the sensitivity combo.
     */
    private void resetValues() {
      LaserCollisionConfiguration.CheckMode currentCheckMode = config.getCheckMode();
      LaserCollisionConfiguration.SensitivityMode currentSensMode = config.getSensitivityMode();
      
      checkModeComboBox.setSelectedItem(currentCheckMode);
      sensitivityModeComboBox.setSelectedItem(currentSensMode);
      
      // setSelectedItem fires no event when the combo already shows OFF, so the combo is disabled
      // here explicitly.
      if(currentCheckMode.equals(LaserCollisionConfiguration.CheckMode.OFF)){
        sensitivityModeComboBox.setEnabled(false);
      }
    }
    
    public void setVisible(boolean visible) {
      
      // Values are reloaded only when the dialog is shown, never when it is hidden.
      if(visible) {
        resetValues();
      }
      
      dialog.setVisible(visible);
    }
  }
}
