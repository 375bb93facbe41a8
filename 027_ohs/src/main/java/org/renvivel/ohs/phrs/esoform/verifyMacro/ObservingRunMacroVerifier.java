package org.renvivel.ohs.phrs.esoform.verifyMacro;

import java.math.BigDecimal;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phrs.esoform.EsoformMacro;
import org.renvivel.ohs.phrs.esoform.EsoformProposal;
import org.renvivel.ohs.phrs.esoform.VerificationReport;

/**
 * A ObservingRunMacroVerifier.
 * 
 * It checks the syntax of the time parameter of an observing run macro.
 * 
 */
    
    public class ObservingRunMacroVerifier implements MacroVerifier
    {
    	

    public static final Class[] verifyParamTypes = {EsoformMacro.class, EsoformProposal.class, VerificationReport.class};

    
    /**
     * Check the time parameter of the macro according to its mode; in mode "v" with a breakdown,
     * the sum of the breakdown must correspond to the given time.
     * @param macro the macro to be checked
     * @param proposal the current proposal
     * @param report the verification report
     * @return if the verification is OK
     */
    public boolean verify(EsoformMacro macro, EsoformProposal proposal, VerificationReport report) {
        // Stays false unless a branch fully validates the time, so every error path returns false.
        boolean result = false;
    	String val = macro.getParameterValue("time");
        String mode = macro.getParameterValue("mode");
        // Mode "s" expects "<int>h", e.g. "12h"; the 'h' must not be the first character. A
        // non-numeric prefix throws NumberFormatException out of this method.
        if("s".equals(mode)) {
        	int pos = val.indexOf("h");
        	if(pos >0) {
        		val = val.substring(0,pos);
        		Integer.parseInt(val);
        		result = true;
        	}
        	else
        		report.addError(macro, " missing 'h' in time parameter ");
        } 
        else if("v".equals(mode)) {
        	
        	// Mode "v" expects "<int>n" or "<int>n=<breakdown>", so anything splitting into more
        	// than two parts is rejected below.
        	String[] parameters = TextUtils.stringToStringArray(val, "=", true);
        	if(parameters.length == 1) {
        		int pos = val.indexOf("n");
        		if(pos > 0) {
        			val = parameters[0].substring(0,pos);
        			Integer.parseInt(val);
        			result = true;
        		}
        		else
        			report.addError(macro, " missing 'n' in time parameter ");
        	}
        	else if(parameters.length == 2) {
        		int pos = val.indexOf("n");
        		if(pos > 0) {
        			val = parameters[0].substring(0,pos);
        			int runTime = Integer.parseInt(val);
                    // H1 and H2 stand for half of a unit
                    String arrayTime = (parameters[1].replaceAll("H1", "x0.5")).replaceAll("H2", "x0.5");
                    String[] cycles = null; 
                    String[] times = null;
                    // The breakdown is a "+"-separated list of terms, and each term is an
                    // "x"-separated product. Each factor must parse as a BigDecimal or a
                    // NumberFormatException is thrown.
                    cycles = TextUtils.stringToStringArray(arrayTime, "+", true);
                    // Example: "10n=4x2+2" gives 4*2 + 2 = 10, which matches runTime 10.
                    BigDecimal  sum = new BigDecimal("0");
                    for(int j = 0; j < cycles.length;j++) {
                    	BigDecimal product = new BigDecimal("1");
                        times = TextUtils.stringToStringArray(cycles[j], "x", true);
                        for(int k = 0;k < times.length; k++) {
                    		product = product.multiply(new BigDecimal(times[k]));
                        }
                        sum = sum.add(product);
                        
                    }
                    // intValue drops any fraction, so with H1 or H2 a breakdown of "5+5H1" gives
                    // 7.5, which compares as 7.
                    if(sum.intValue() != runTime) {
                		report.addError(macro, "the sum of the time must correspond");
                		return result;
                    }
                	result = true;
        		}
        		else
        			report.addError(macro, " missing 'n' in time parameter ");
        	}
        	else 
        		report.addError(macro, "time syntax is wrong");
        		
        }
        else
        	report.addError(macro, "Time cannot be validated: Observing Mode is wrong");

        return result;
    }
     
}
