/*
 * Readme attribute for an e-mail address, stored as plain text and checked with the Commons
 * Validator EmailValidator.
 */
package org.renvivel.ohs.instruments;

import org.apache.commons.validator.EmailValidator;

/**
 * The Attribute for e-mail address.
 */
public class ReadmeEmailaddressAttribute extends ReadmeAttribute {
    private static final long serialVersionUID = -4378250031958100901L;
    public static final String DB_TYPE = "T";

    public ReadmeEmailaddressAttribute(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }

    @Override
    public Object getRawValue(){
        return getValue();
    }

    @Override
    public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        // Returns false only when the configuration requires a value and hasValue reports none.
        if(conf.isCompulsory() && !hasValue() ){
            return false;
        }
        return true;
    }

    @Override
    public String verify(){
        if(!isCompulsory()){
            return "Not Defined";
       }
        String email = getValue();
        // Once the compulsory check has passed, an empty or null address counts as OK, so an
        // optional field may stay blank.
        if(email == null || email.length() == 0){
            return "OK";
        }

        // Only a non-empty address reaches the validator, and its verdict alone decides between
        // INVALID and OK.
        if(!EmailValidator.getInstance().isValid(email)){
            return "INVALID";
        }else{
            return "OK";
        }
    }

   public static String getDBType(){
        return DB_TYPE;
    }

    @Override
    public String getToolTipText(){
        return "Enter e-mail address";
    }
}
