/*
 * Pairs descriptors with values by index, so descriptor k describes value k. The values array may
 * be shorter than the descriptors, and a missing trailing value reads as null, which
 * ParameterDescriptor.verifyBasic reports as a missing parameter. Both arrays are kept as given,
 * without copying.
 */
package org.renvivel.ohs.phrs.esoform;

/**
 * A macro of an ESO proposal form (e.g. \ObservingRun{...}{...}) with its parameter values in
 * order, each described by a parameter descriptor.
 */
public class EsoformMacro {

    private final String name_;
    private final ParameterDescriptor[] descriptors_;
    private final String[] values_;

    public EsoformMacro(String name, ParameterDescriptor[] descriptors, String[] values) {
        name_ = name;
        descriptors_ = descriptors;
        values_ = values;
    }

    public String getName() {
        return name_;
    }

    public int getNumParams() {
        return descriptors_.length;
    }

    public ParameterDescriptor getParameterDescriptor(int k) {
        return descriptors_[k];
    }

    /** The value of parameter k; null when the form does not give it. */
    public String getParameterValue(int k) {
        // With 3 descriptors and 2 values, k = 2 returns null instead of throwing, while a
        // negative k still throws.
        return k < values_.length ? values_[k] : null;
    }

    /** The value of the parameter with that name; null when there is none. */
    public String getParameterValue(String name) {
        for (int k = 0; k < descriptors_.length; k++) {
            // The first descriptor whose name matches wins, and names are compared exactly,
            // including case.
            if (descriptors_[k].getName().equals(name)) {
                return getParameterValue(k);
            }
        }
        return null;
    }

    public String toString() {
        // Prints as the name with its backslash, such as \ObservingRun, which VerificationReport
        // puts in front of each error.
        return "\\" + name_;
    }
}
