package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * Helper - to isolate retrieval of scripts from the functional scripting box
 * structure.
 *
 */
public interface ScriptFinder {
    /**
     * Returns the scripts of the given type for the OB's instrument, restricted to the given
     * extensions. Throws when the instrument cannot be determined.
     */
    List<File> findScripts(ScriptType scriptType, ObsBlock ob, Collection<String> extensions)
            throws ServiceException;
}
