/*
 * Builds a Swing form for viewing and editing one ConstraintSet: a name field, a sky-transparency
 * combo box and five numeric text fields, each wrapped in a DocView and laid out as label and
 * field columns in two side-by-side halves. setObject attaches the view to a ConstraintSet, after
 * detaching it from the previous one. It passes the new object and a property name to every field,
 * then registers the view and its fields as property-change listeners on it. Editing is enabled on
 * attach only when the set is non-null and not checked in. After that, every property change
 * re-evaluates editability through isAllowedToModify.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.AirmassModel;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.FliModel;
import org.renvivel.ohs.gui.models.MoonAngularModel;
import org.renvivel.ohs.gui.models.SeeingModel;
import org.renvivel.ohs.gui.models.StrehlRatioModel;
import org.renvivel.ohs.persistence.Config;

/**
 * The view on a ConstraintSet.
 *
 */
public class CSView extends ObjectView implements PropertyChangeListener {

    /**
     * The set now shown, or null when none; it changes only in setObject, which compares against
     * it by identity and uses it to detach listeners.
     */
    private ConstraintSet currentCS_;
    private DocView fieldName_;
    private DocView fieldSkyTransparency_;
    private DocView fieldAirmass_;
    private DocView fieldFLI_;
    private DocView fieldMoonAngularDistance_;
    private DocView fieldSeeing_;
    private DocView fieldTelTemp_;
    private DocView fieldStrehlRatio_;

    /**
     * Constructor.
     */
    public CSView() {
        super();

        setLayout(new BorderLayout());

        // One row with as many columns as are added, so the left and right panels below sit side
        // by side at equal width.
        GridLayout gridLayout = new GridLayout(1, 0);
        JPanel panelGrid = new JPanel(gridLayout);
        add(panelGrid, BorderLayout.NORTH);

        JPanel panelLeft = new JPanel();
        JPanel panelRight = new JPanel();
        panelLeft.setLayout(new BorderLayout());
        panelRight.setLayout(new BorderLayout());
        panelGrid.add(panelLeft);
        panelGrid.add(panelRight);

        JPanel panellblLeft = new JPanel();
        JPanel panelfldLeft = new JPanel();
        // Single-column grids whose rows grow with each add; a label lines up with its field only
        // because each label and its field are added to their two columns in the same order.
        panellblLeft.setLayout(new GridLayout(0, 1));
        panelfldLeft.setLayout(new GridLayout(0, 1));
        panelLeft.add(panellblLeft, BorderLayout.WEST);
        panelLeft.add(panelfldLeft, BorderLayout.CENTER);

        JPanel panellblRight = new JPanel();
        JPanel panelfldRight = new JPanel();
        panellblRight.setLayout(new GridLayout(0, 1));
        panelfldRight.setLayout(new GridLayout(0, 1));
        panelRight.add(panellblRight, BorderLayout.WEST);
        panelRight.add(panelfldRight, BorderLayout.CENTER);

        // These three locals are reused for every row, since each finished component is kept
        // through its DocView field.
        JLabel lbl;
        JTextField fld;
        JComboBox cmb;
        lbl = new JLabel("Name: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblLeft.add(lbl);
        // The field width in columns comes from the configured maximum name length, and
        // BoNameModel replaces the default document.
        fld = new JTextField(Config.getCfg().getMaxNameLength());
        fld.setDocument(new BoNameModel());
        fieldName_ = new DocView(fld);
        panelfldLeft.add(fieldName_);

        lbl = new JLabel("Sky Transparency: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblLeft.add(lbl);
        cmb = new JComboBox(ConstraintSet.getValidSkyTransparency());
        // The first valid sky-transparency entry is preselected so the box never starts empty.
        cmb.setSelectedIndex(0);
        fieldSkyTransparency_ = new DocView(cmb);
        panelfldLeft.add(fieldSkyTransparency_);

        lbl = new JLabel("Seeing: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblLeft.add(lbl);
        fld = new JTextField();
        // The range appears only as a hint; this class performs no check on the entered value.
        fld.setToolTipText(" Enter value between range : 0.2..2.0");
        fld.setDocument(new SeeingModel());
        fieldSeeing_ = new DocView(fld);
        panelfldLeft.add(fieldSeeing_);

        lbl = new JLabel("Airmass : ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblRight.add(lbl);
        fld = new JTextField();
        fld.setDocument(new AirmassModel());
        fld.setToolTipText(" Enter value between range : 1.0..5.0");
        fieldAirmass_ = new DocView(fld);
        panelfldRight.add(fieldAirmass_);

        lbl = new JLabel("Lunar Illumination : ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblRight.add(lbl);
        fld = new JTextField();
        fld.setDocument(new FliModel());
        fld.setToolTipText(" Enter value between range : 0.0..1.0");
        fieldFLI_ = new DocView(fld);
        panelfldRight.add(fieldFLI_);

        lbl = new JLabel("Moon Angular Distance : ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblRight.add(lbl);
        fld = new JTextField();
        fld.setDocument(new MoonAngularModel());
        fld.setToolTipText(" Enter value between range : 0..180");
        fieldMoonAngularDistance_ = new DocView(fld);
        panelfldRight.add(fieldMoonAngularDistance_);

        // Unlike the rows just above, Strehl goes into the left column after Seeing, giving the
        // left half four rows and the right half three.
        lbl = new JLabel("Strehl R. % (NACO only) : ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        panellblLeft.add(lbl);
        fld = new JTextField();
        fld.setToolTipText(" NACO Only: enter %  0.0 < ratio < 100.0");
        fld.setDocument(new StrehlRatioModel());
        fieldStrehlRatio_ = new DocView(fld);
        panelfldLeft.add(fieldStrehlRatio_);

        // With currentCS_ still null, the setObject(null) call below returns at its identity
        // check, so the fields get no property here.
        setEnabled(false);
        setObject((BusinessObject) null);
    }

    /**
     * Set the state of the object to enable/disable.
     *
     */
    public void setEnabled(boolean status) {
        super.setEnabled(status);
        fieldName_.setEnabled(status);
        fieldSkyTransparency_.setEnabled(status);
        fieldAirmass_.setEnabled(status);
        fieldFLI_.setEnabled(status);
        fieldMoonAngularDistance_.setEnabled(status);
        fieldSeeing_.setEnabled(status);
        fieldStrehlRatio_.setEnabled(status);
    }

    /**
     * Re-evaluates the edit permissions when a property changes.
     *
     * @param evt Event generating the change.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Fires for any property change on the current set, using isAllowedToModify rather than
        // the isCheckedIn test used in setObject.
        setEnabled(isAllowedToModify(currentCS_));
    }

    /**
     * Return the current ConstraintSet being displayed.
     *
     * @return The current ConstraintSet.
     */
    public BusinessObject getObject() {
        return (BusinessObject) currentCS_;
    }

    /**
     * Set the ConstraintSet for this object.
     *
     * @param bo New ConstraintSet
     */
    public void setObject(BusinessObject bo) {
        // A null passes through the cast, while any BusinessObject that is not a ConstraintSet
        // throws ClassCastException.
        setObject((ConstraintSet) bo);
    }

    /**
     * Set the model business object for this view.
     *
     * @param cs The ConstraintSet to be edited.
     */
    public void setObject(ConstraintSet cs) {
        // Setting the same object again, including null twice, returns before touching listeners,
        // so no listener is registered twice.
        if (cs == currentCS_)
            return;

        // The view and each field are detached from the old set so its later changes no longer
        // reach them.
        if (currentCS_ != null) {
            currentCS_.removePropertyChangeListener(this);
            currentCS_.removePropertyChangeListener(fieldName_);
            currentCS_.removePropertyChangeListener(fieldSkyTransparency_);
            currentCS_.removePropertyChangeListener(fieldAirmass_);
            currentCS_.removePropertyChangeListener(fieldFLI_);
            currentCS_.removePropertyChangeListener(fieldMoonAngularDistance_);
            currentCS_.removePropertyChangeListener(fieldSeeing_);
            currentCS_.removePropertyChangeListener(fieldStrehlRatio_);
        }

        currentCS_ = cs;
        // A checked-in set is shown read-only, and null leaves every field disabled.
        setEnabled((cs != null) && !cs.isCheckedIn());

        // These calls also run when cs is null, in which case each field receives null along with
        // its property name.
        fieldName_.setObjectProperty(cs, "Name");
        fieldSkyTransparency_.setObjectProperty(cs, "SkyTransparency");
        fieldAirmass_.setObjectProperty(cs, "Airmass");
        fieldFLI_.setObjectProperty(cs, "FractionalLunarIllumination");
        fieldMoonAngularDistance_.setObjectProperty(cs, "MoonAngularDistance");
        fieldSeeing_.setObjectProperty(cs, "Seeing");
        fieldStrehlRatio_.setObjectProperty(cs, "StrehlRatio");

        // Listeners are added only after every field has its new object and property, with the
        // view itself registered first.
        if (currentCS_ != null) {
            currentCS_.addPropertyChangeListener(this);
            currentCS_.addPropertyChangeListener(fieldName_);
            currentCS_.addPropertyChangeListener(fieldSkyTransparency_);
            currentCS_.addPropertyChangeListener(fieldAirmass_);
            currentCS_.addPropertyChangeListener(fieldFLI_);
            currentCS_.addPropertyChangeListener(fieldMoonAngularDistance_);
            currentCS_.addPropertyChangeListener(fieldSeeing_);
            currentCS_.addPropertyChangeListener(fieldStrehlRatio_);
        }

        // Focus moves to the name field on every change of object, including a change to null.
        fieldName_.requestFocus();
    }
}
