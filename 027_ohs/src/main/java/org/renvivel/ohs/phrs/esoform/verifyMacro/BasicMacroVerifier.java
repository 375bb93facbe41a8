package org.renvivel.ohs.phrs.esoform.verifyMacro;

import org.renvivel.ohs.phrs.esoform.EsoformMacro;
import org.renvivel.ohs.phrs.esoform.EsoformProposal;
import org.renvivel.ohs.phrs.esoform.ParameterDescriptor;
import org.renvivel.ohs.phrs.esoform.VerificationReport;

/**
 * A macro verifier class that checks every parameter value of a macro against its parameter descriptor.
 * 
 * @see MacroVerifier
 *
 */
public class BasicMacroVerifier implements MacroVerifier {
    
    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static BasicMacroVerifier instance = null;
    
    private BasicMacroVerifier() {
        
    }
    
    /**
     * Creates the Singleton BasicMacroVerifier
     * 
     * @return the BasicMacroVerifier
     */
    static public BasicMacroVerifier getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if(instance==null) {
            instance = new BasicMacroVerifier();
        }
        return instance;
    }
    /**
     * Check the value of all parameters in an instrument configuration.
     * @param macro the macro to be checked
     * @param proposal the current proposal
     * @param report the verification report
     * @return if the verification is OK
     */
    public boolean verify(EsoformMacro macro, EsoformProposal proposal, 
    VerificationReport report) {
        
        boolean result = true;
        int numParams = macro.getNumParams();
        // Parameters are visited by index from 0 to getNumParams() - 1, so verifyBasic never gets
        // an index outside that range.
        for(int k=0; k < numParams; k++) {
            // every parameter is checked so that all errors get reported
            result = verifyBasic(macro, k, report) && result;
        }
        return result;
    }
    
    

    /**
     * Checks the validity of the value of the parameter number <code>k</code> of the given <code>macro</code>.
     * 
     * @param macro the macro containing the parameter to be checked
     * @param k the index of the parameter
     * @param report the verification report
     * @return true if the check was OK, else false
     * @throws IndexOutOfBoundsException if k is not a valid parameter index.
     */
    private boolean verifyBasic(EsoformMacro macro, int k, VerificationReport report) 
    	throws IndexOutOfBoundsException {
        // The descriptor and value are fetched with the same index, so the check pairs each value
        // with its own descriptor.
        ParameterDescriptor pd = macro.getParameterDescriptor(k);
        String value = macro.getParameterValue(k);
        
        boolean result = true;
        // Filled by the descriptor with the reason for a failure; it is empty and unused when the
        // check passes.
        StringBuffer desc = new StringBuffer();
        // desc is passed for additional free text description
        if(!pd.verifyBasic(value, desc)) {
            result = false;
            // only added to the report in case of problem
            report.addError(macro, desc.toString());
        }
        return result;
    }
    
}
