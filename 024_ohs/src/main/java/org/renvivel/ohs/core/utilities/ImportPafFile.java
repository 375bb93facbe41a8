package org.renvivel.ohs.core.utilities;

import java.io.IOException;

/**
 * This class extends PafFile to add an appropriate error message
 * if a compilation error occurs.
 */

public class ImportPafFile extends PafFile {
    public ImportPafFile(String fileName) throws IOException,
                                                 PafFileSyntaxException {
        super(fileName);
        
        // The syntax check runs after the superclass has finished parsing. A failed compile is
        // never returned as a usable object.
        if (compileError())
            throw new PafFileSyntaxException(super.getCompileErrorMsg());
    }
    
}
