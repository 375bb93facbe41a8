package org.renvivel.ohs.utilities;

import java.io.IOException;

/**
 * The ImportPafFile class is a PafFile which does a test
 * on the input file before letting the class return an instance.
 */

public class ImportPafFile extends PafFile {

    public ImportPafFile(String filename) throws IOException, PafFileSyntaxException {
        super(filename);
        if(super.compileError()) {
            throw new PafFileSyntaxException(super.getCompileErrorMsg());
        }
    }
}
