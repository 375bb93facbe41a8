package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Panel to enabled the selection of a ranking algorithm to be applied in
 * the OB Broker.
 *
 */
public class AlgorithmChooserPanel extends JPanel {

    private String valString;

    private JButton computeButton;

    public AlgorithmChooserPanel() {
        super(new GridBagLayout());

    }

    /**
     * The compute button is stored here, and applyAlgorithmName needs it, so this must run before
     * initData or updateModel.
     */
    public void createPanel(JButton compute) {
        computeButton = compute;

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0, 0, 0, 0);
        // The button spans 8 columns starting at column 3 on row 1.
        gbc.gridwidth = 8;
        gbc.gridx = 3;
        gbc.gridy = 1;
        this.add(compute, gbc);

        // Separator below the compute ranking button; it is not added to the panel.
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 8;
        gbc.gridx = 3;
        gbc.gridy = 2;

        JPopupMenu.Separator separator2 = new JPopupMenu.Separator();
        separator2.setForeground(Color.DARK_GRAY);
        separator2.setBackground(Color.WHITE);
        separator2.setSize(500, 5);
    }

    /**
     * Returns true if the panel has received (or autmatically generated)
     * sufficient and valid information to if it is ready to be used for the
     * desired purpose.
     *
     * @return True of the attribute are found to be valid.
     */
    protected boolean isReady() {

        String telescope = OTAppConfig.getTelescope();
        // Any telescope name that is not blank counts as ready; the name itself is not checked
        // here.
        if (telescope.trim().length() == 0) {
            valString = "\nNo telescope selected.";
            return false;
        }
        return true;
    }

    /**
     * Initialise the panel and all child panels with information required
     * to provide default values to selections.
     */
    public void initData(OrangWidgetsData dataWidgets, Preferences prefs) {
        applyAlgorithmName();
    }

      /**
       * Calling this also updates the compute button's label.
       */
      public void updateModel( OrangModel model) {
        // Sets the algorithm for the current telescope on the model.
        String algorithmName = applyAlgorithmName();
        model.setRankingAlgorithm(algorithmName);
    }

    public String applyAlgorithmName(){
        String algorithmName = "";
        String telescope = OTAppConfig.getTelescope();
        // Matching is exact and case sensitive, and every telescope other than VISTA or VST falls
        // back to VLT.
        if (telescope.equals("VISTA")) {
            algorithmName = "VISTA";
        } else if (telescope.equals("VST")) {
            algorithmName = "VST";
        } else {
            algorithmName = "VLT";
        }
        computeButton.setText("Rank " + algorithmName);
        return algorithmName;
    }

    /**
     * Returns the last failure message; it is never cleared when isReady later succeeds.
     */
    public String getValidationString() {
        if (valString != null) {
            return valString;
        } else {
            return ("");
        }
    }
}
