package alma.obops.mvc;

import alma.obops.mvc.verifiers.Verifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Each instance is stored in a static registry under its string key. Constructing a second
 * instance with a key already there throws, so a key maps to at most one instance until the
 * registry is cleared.
 */
public class FieldID {

    /** Counts anonymous (not caller-specified) fields -- cheaply-generated, unique keys. */
    private static int counter;

    /** Registry of all instances in this VM. Note that some instances may be unused. */
    private static HashMap<String, FieldID> registry;

    static {
        // The registry must exist before any constructor runs, since every constructor reads from
        // it and writes to it.
        clearRegistry();
    } 


    /**
     * Each FieldID is an anonymous field (no labeling done by this
     * class), and no finder methods are provided other than getters.
     */
    public FieldID() {
        // Create a unique key for the anonymous field.
        this("anonymous-field-ID-" + (counter++));
    }


    /**
     * Create a FieldID guaranteed to be unique, given that field is unique.
     */
    public FieldID(Class clasz, String field) {
        // The key is the class name, a dot, then the field, e.g. class alma.obops.mvc.Model with
        // field "x" gives "alma.obops.mvc.Model.x".
        this(clasz.getName() + "." + field);
    }


    /**
     * Generate a singleton instance associated with the input key.
     *
     * <p>
     * If the instance already exists, an Exception is thrown.
     */
    public FieldID(String newkey) {

        // Each instance is associated with a model. There will be multiple
        // views pointing to each instance, but only one model. Initial
        // bindings of view to model are implicitly done later, as fields are
        // "get"'d.

        if (find(newkey) != null) {
            // The earlier instance stays registered; the new one is never stored.
            throw new RuntimeException("Duplicate key: " + newkey);
        }

        key = newkey;

        this.views = new Vector<View>();
        registry.put(newkey, this);
    }

 
    /**
     * Look up an instance from the canonical instance registry.
     */
    private static FieldID find(String label) {
        return registry.get(label);
    }


    /**
     * Intended to be a method used in special cases only.
     */
    public static void reset() {
        // Unlike clearRegistry, this keeps the anonymous counter, so later anonymous keys continue
        // the existing numbering.
        registry.clear();
    }


    // ------------------------------------------------------------------------
    // Members follow.
    // ------------------------------------------------------------------------

    /** The key to this field, which should be unique to this application. */
    private String key;
    
    /** All Views attached to this field. */
    private Vector<View> views;


    /** Add a view if and only if not present already. */
    public void addView(View view) {
        // Duplicates are judged by View.equals through Vector.contains.
        if (this.views.contains(view)) {
            return;
        }

        this.views.add(view);
    }


    /**
     * Clear any associated view instances (depopulate a virtual editor).
     */
    void clear() {
        this.views.clear();
    }

    

    /**
     * Resets the anonymous field counter and replaces the registry.
     */
    public static void clearRegistry() {
        // After this, the next anonymous field gets key "anonymous-field-ID-0" again.
        counter = 0;
        registry = new HashMap<String, FieldID>();
    }
    

	public boolean equals(FieldID other) {
		if (key == other.getKey()) {
			return true;
		}
		return false;
	}


    @Override
	public boolean equals(Object other) {
		return equals((FieldID) other);
	}

    
	@Override
	public int hashCode() {
		return super.hashCode();
	}


	private String getKey() {
		return key;
	}


	public Model getModel() {

        // The model is taken from the first attached view, so at least one view must be attached;
        // with none, Vector.get throws.
        View v = views.get(0);
        return v.getModel();

    }
    

    public View[] getViews() {

        // The caller gets a separate array, so changes to it do not alter the attached views.
        View[] ret = views.toArray(new View[views.size()]);

        return ret;
    }
    

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("FieldID[");
        sb.append(key).append("]");

        return sb.toString();
    }


    public Object update(Object newvalue) {

        Model m = getModel();

        // The model is updated first, with no editor, and only then are subscribers told. The
        // caller gets the value that the model's update returned.
        Object ret = m.update(null, this, newvalue);
        m.publish(this, newvalue);

        return ret;
    }


    /**
     * Verify all verifiable verifiers in all attached (Source) views. If an
     * Editor has a focus lost verifier associated with this FieldID, then
     * execute it.
     */
    public void verify() {

        View[] vs = getViews();

        for(int i = 0; i < vs.length; i++) {

            View v = vs[i];

            // Only Editor views can hold verifiers; other views are skipped.
            if(v instanceof Editor == false) {
                continue;
            }

            // Only the editor's 'focus lost verifier' is executed, assuming
            // one exists.
            Editor e = (Editor)v;
            // The verifier is looked up per field under this name; null means none is registered
            // for this field.
            Verifier vfy = e.getVerifier(this, "FOCUSLOST_VERIFIER");

            if(vfy == null) {
                continue;
            }

            vfy.verify();
        }
    }

    
    /**
     * For applicable Views (JComboBox), set its item ranges.
     */
    public void setRange(String[] range) {

        Iterator iter = views.iterator();
        while (iter.hasNext()) {
        	View v = (View)iter.next();
        	// A null component also fails the instanceof test below and is skipped.
        	JComponent t = v.retrieve(this);
        	
        	if ( t instanceof JComboBox == false) {
        		continue;
        	}

            JComboBox c = (JComboBox)t;
            // Items are replaced, not merged; an empty range leaves the combo box empty.
            c.removeAllItems();

            for (int i = 0; i < range.length; i++) {
                c.addItem(range[i]);
            }
        }
    } 


    /** Proxy to Model. */
    public Object get() {
        return getModel().get(this);
    }
}
