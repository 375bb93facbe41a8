/*
 * Shows a ConstraintSet as a form whose fields are built from an instrument's constraint
 * configuration. createGUI rebuilds the form for an instrument and version, pairing each integer,
 * float or multi-valued string entry with a label and a DocView keyed by the entry's name.
 * setObject then binds each DocView to the set's property of that name and registers the views and
 * this panel as listeners on the set. Any property change on the set re-runs setEnabled, which
 * keeps keyword-bound entries locked. createGUI has to run before a non-null set is shown, because
 * setObject uses the name field that createGUI creates.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.FloatRangeModel;
import org.renvivel.ohs.core.gui.models.IntRangeModel;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;

/**
 * A class used to display a ConstraintSet
 * 
 */
public class CSView extends ObjectView 
implements PropertyChangeListener {

    /**
     * Holds value of property currentCS_.
     */
    private ConstraintSet currentCS_;

    /** Holds value of property fieldName_. */
    private DocView fieldName_;
    private DocView fieldSkyTransparency_;
    private DocView fieldAirmass_;
    private DocView fieldFLI_;
    private DocView fieldMoonAngularDistance_;
    private DocView fieldSeeing_;
    private DocView fieldTelTemp_;
    private DocView fieldStrehlRatio_;

    private boolean createGUI=false;

    private JPanel leftCol1,
        leftCol2,
        rightCol1,
        rightCol2;

    /**
     * Maps each config entry name to its DocView; the name doubles as the property bound on the
     * ConstraintSet, and each createGUI empties and refills the map.
     */
    private HashMap docViewList = new HashMap();

    /**
     * Instrument and version from the last createGUI, used by setEnabled to find keyword-bound
     * entries; while instrument_ is null no entry is locked there.
     */
    private String instrument_;
    private float ipVersion_=(float)0.0;
    /** Creates a new instance of CSView */
    public CSView() {

        setLayout(new BorderLayout());

        // One row with as many columns as children, so the two halves added below share the width
        // equally.
        GridLayout gl = new GridLayout(1,0);

        JPanel topPanel = new JPanel(gl);
        add(topPanel,BorderLayout.NORTH);       

        JPanel pl = new JPanel();
        JPanel pr = new JPanel();
        pl.setLayout(new BorderLayout());
        pr.setLayout(new BorderLayout());
        topPanel.add(pl);
        topPanel.add(pr);

        leftCol1 = new JPanel();
        leftCol2 = new JPanel();
        // Each half has a single-column label grid on the west and a field grid in the center;
        // rows line up only while each label is matched by one component in the sibling column.
        leftCol1.setLayout(new GridLayout(0,1));
        leftCol2.setLayout(new GridLayout(0,1));
        pl.add(leftCol1,BorderLayout.WEST);
        pl.add(leftCol2,BorderLayout.CENTER);

        rightCol1 = new JPanel();
        rightCol2 = new JPanel();
        rightCol1.setLayout(new GridLayout(0,1));
        rightCol2.setLayout(new GridLayout(0,1));
        pr.add(rightCol1,BorderLayout.WEST);
        pr.add(rightCol2,BorderLayout.CENTER);

        // No name field or set exists yet, so setObject(null) here only stores null and the form
        // starts disabled.
        setEnabled(false);
        setObject((ConstraintSet) null);       
    }

    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        if (fieldName_ != null) fieldName_.setEnabled(enabled
                                                      );
        // first get the instrument configuration for the current instrument
        Instrument instr=null;
        InstrumentConstraintConfig[] confList=null;
        // The lookup is skipped until a set is shown and createGUI has stored an instrument,
        // leaving every field to follow the requested state alone.
        if (InstrumentList.getInstance() != null && currentCS_ != null && instrument_ != null 
            ){
            instr=InstrumentList.getInstance().getInstrument(instrument_,ipVersion_);
            confList= instr.getCsConfList();
        }
        Iterator iter = docViewList.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            DocView val = (DocView)docViewList.get(key);
            // Each field first takes the requested state, so a keyword-bound field is locked again
            // just after.
            val.setEnabled(enabled);
            // constraints bound to a PAF keyword can't be edited; "None", the default when the
            // configuration gives none, and "none" both mean no keyword
            if (instr != null) {
                for (int i=0;i<confList.length;i++) {
                    if (!confList[i].getPafKeyword().equalsIgnoreCase("none") && key.equals(confList[i].getName())) {
                        val.setEnabled(false);
                    }
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent _pce) {
        // Editability is re-derived through isAllowedToModify whenever any property of the bound
        // set changes.
        setEnabled(isAllowedToModify(currentCS_));
    }

    /** Getter for property currentCS_.
     * @return Value of property currentCS_.
     *
     */
    public BusinessObject getObject() {
        return currentCS_;
    }

    /** Setter for property currentCS_.
     * @param newVal New value of property currentCS_.
     *
     */
    public void setObject(BusinessObject newVal) {
        // Any BusinessObject that is not a ConstraintSet throws ClassCastException; null passes
        // through and clears the view.
        setObject((ConstraintSet) newVal);
    }

    /** Setter for property currentCS_, optionally rebuilding the fields first.
     * @param _cs New value of property currentCS_.
     *
     */
    public void setObject(ConstraintSet _cs, 
                          boolean b, String instrument, float version_) {
        // Comparison is by reference: passing the set already shown returns at once, so fields are
        // not rebuilt even when b asks for it or the instrument differs.
        if (_cs == currentCS_) return;
        if (b) {
            // Runs before setObject so the old fields are detached from the old set while
            // docViewList still holds them; once the map is cleared they could no longer be found.
            createGUI(_cs,instrument,version_);
        }
        setObject(_cs);
    }
    
    /** Setter for property currentCS_.
     * @param _cs New value of property currentCS_.
     *
     */
    public void setObject(ConstraintSet _cs) {

        if (currentCS_ != null) {
            currentCS_.removePropertyChangeListener(this);
            removeDocViewListeners();  
        }

        currentCS_ = _cs;

        // State is set before the fields are bound, so a checked-in set opens read-only.
        setEnabled((currentCS_ != null) && (!currentCS_.isCheckedIn()));

        if (currentCS_ != null) {

 
            // fieldName_ is created only by createGUI, so showing a non-null set before any
            // createGUI throws NullPointerException here.
            fieldName_.setObjectProperty(_cs,"Name");
            currentCS_.addPropertyChangeListener(this);
            currentCS_.addPropertyChangeListener(fieldName_);

            Iterator iter = docViewList.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next().toString();
                DocView val = (DocView)docViewList.get(key);
                // The map key, the config entry name, serves as the property name on the set.
                val.setObjectProperty(_cs,key);
                currentCS_.addPropertyChangeListener(val);
            }

            fieldName_.requestFocus();
        }
    }
    
    /**
     * Requires currentCS_ to be non-null, which callers check first; it removes the name field and
     * every mapped field as listeners but leaves this panel registered.
     */
    private void removeDocViewListeners() {
        Iterator iter = docViewList.keySet().iterator();
        currentCS_.removePropertyChangeListener(fieldName_);  
        while (iter.hasNext()){     
           DocView val = (DocView)docViewList.get(iter.next());
            currentCS_.removePropertyChangeListener(val);
        }
    }

   
    public boolean isCreateGUI() {
        return createGUI;
    }

    public void setCreateGUI(boolean createGUI) {
        this.createGUI = createGUI;
    }

    public void createGUI(ConstraintSet _cs, String instrument, float ipVersion){
        // Stored for setEnabled, which repeats this instrument lookup.
        instrument_=instrument;
        ipVersion_=ipVersion;
        // Listeners are detached only when a set is currently shown; old fields are always torn down.
        if (currentCS_ != null) {
            removeDocViewListeners();  
        }
        // All four columns and the map are emptied, so a second call replaces the form instead of
        // adding to it.
        leftCol1.removeAll();
        leftCol2.removeAll();
        rightCol1.removeAll();
        rightCol2.removeAll();
        docViewList.clear();
        // create all fields
        InstrumentConstraintConfig[] confList= InstrumentList.getInstance().getInstrument(instrument,ipVersion).getCsConfList();
     
        // The Name row is always the left half's first row, ahead of any config entry.
        JLabel ln = new JLabel("Name: ");
        ln.setHorizontalAlignment(SwingConstants.RIGHT);
        leftCol1.add(ln);
    
        JTextField fn = new JTextField(Config.getCfg().getMaxNameLength());        
        fn.setDocument(new BoNameModel());
        fieldName_ = new DocView(fn);
        leftCol2.add(fieldName_); 
        // Placement follows the entry's index i, not the number of fields made, so a skipped entry
        // still shifts which half later entries land in.
        for (int i=0;i<confList.length;i++) {
   
            JLabel l = new JLabel(confList[i].getLabel()+": ");
        
            InstrumentConstraintMetaData md = confList[i].getMetaData();
            String dataType = md.getBaseType();
            // Only integer, float and multi-valued string entries get a field, so only they get a
            // label.
            if (dataType.equals("integer") || dataType.equals("float") ||
                (dataType.equals("string") && md.getAllowedValues().length>1))
                placeLabel (l, i);
         
            if (dataType.equals("integer")) {
                JTextField f = new JTextField();
                // The bounds also appear in the tooltip, e.g. bounds 1 and 10 give " Enter value
                // between range : 1..10".
                int min= (int) md.getMinInclusive();
                int max= (int) md.getMaxInclusive();
                        
                f.setDocument(new IntRangeModel(md.getPattern(), min, max));
                    
                f.setToolTipText(" Enter value between range : "+min+".."+max);
                DocView docObject = new DocView(f);  
                // A repeated entry name replaces the earlier view in the map, though that view's
                // component stays in the panel.
                docViewList.put(confList[i].getName(), docObject );
                placeComponent(i,docObject);
                // Keyword-bound fields start disabled; setEnabled applies its own lock each time
                // it runs.
                if (!confList[i].getPafKeyword().equals("none")) 
                    docObject.setEnabled(false);
            }
            if (dataType.equals("float")) {
                JTextField f = new JTextField();
                // Same as the integer case, with float bounds checked by a FloatRangeModel.
                float min= (float) md.getMinInclusive();
                float max= (float) md.getMaxInclusive();
                        
                f.setDocument(new FloatRangeModel(md.getPattern(),min, max
                                                  ));
                f.setToolTipText(" Enter value between range : "+min+".."+max);
                DocView docObject = new DocView(f);  
                docViewList.put(confList[i].getName(), docObject );
                placeComponent(i,docObject);
                if (!confList[i].getPafKeyword().equals("none")) 
                    docObject.setEnabled(false);
            }
            // A string with one or no allowed values gets neither label nor field.
            if (dataType.equals("string") &&
                md.getAllowedValues().length>1) {
                JComboBox combo = new JComboBox(md.getAllowedValues());
                DocView docObject = new DocView(combo);  
                docViewList.put(confList[i].getName(), docObject );  
                if (!confList[i].getPafKeyword().equals("none")) 
                    docObject.setEnabled(false);
                placeComponent(i,docObject);
            
            }
        }
    }
    /**
     * Index 0 and every even index go to the right half, odd ones to the left: entries 0,1,2,3
     * land right, left, right, left. Since Name fills the left half's first row, entry 1 is that
     * half's second row while entry 0 is the right half's first.
     */
    private void placeLabel(JLabel l, int i) {
        if (i == 0) {
            rightCol1.add(l);
        } else {
            if ((i%2) == 0) {
                rightCol1.add(l);
            } else {
                leftCol1.add(l);
            }
            
        }
    }
    
    /**
     * Same index rule as placeLabel; it must be called for exactly the entries that got a label,
     * so each field column stays aligned with its label column.
     */
    private void placeComponent(int i, DocView docObject) {
        if (i ==0 ) {
            rightCol2.add(docObject);
        } else {
            if ((i%2) == 0) {
                rightCol2.add(docObject);
            } else {
                leftCol2.add(docObject);
            }
            
        }
    }
}
