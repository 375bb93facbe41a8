/*
 * Compiles the syntax once, at construction, so a bad pattern fails there with
 * PatternSyntaxException rather than during verification. verifyBasic then tests whole values and
 * appends the reason for a failure to the caller's buffer.
 */
package org.renvivel.ohs.phrs.esoform;

import java.util.regex.Pattern;

/**
 * Describes one parameter of a form macro: its name and the syntax its value must have (a regular
 * expression over the whole value).
 */
public class ParameterDescriptor {

    private final String name_;
    private final Pattern syntax_;

    public ParameterDescriptor(String name, String syntax) {
        name_ = name;
        syntax_ = Pattern.compile(syntax);
    }

    public String getName() {
        return name_;
    }

    /**
     * Checks a value against the syntax; when it fails, says why in desc.
     */
    public boolean verifyBasic(String value, StringBuffer desc) {
        if (value == null) {
            desc.append("parameter ").append(name_).append(" is missing");
            return false;
        }
        // matches() needs the whole value to fit, so with syntax "[0-9]+" the value "12a" fails
        // even though it starts with digits.
        if (!syntax_.matcher(value).matches()) {
            desc.append("parameter ").append(name_).append(": \"").append(value)
                .append("\" does not match ").append(syntax_.pattern());
            return false;
        }
        return true;
    }
}
