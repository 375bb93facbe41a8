/*
 * Wraps a domain EphemerisFile for scripts and passes name and data through unchanged. Its extra
 * getId, which is not part of the interface, reports a missing id as "-1".
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.renvivel.ohs.domain.phase2.EphemerisFile;

public class EphemerisFileAdapter implements EphemerisFileAPI {



    /**
     * May be null when the block has no ephemeris file; every accessor then throws
     * NullPointerException.
     */
    private EphemerisFile ephemerisFile;


    public EphemerisFileAdapter(EphemerisFile ephemerisFile) {
        this.ephemerisFile = ephemerisFile;
    }


    @Override
    public String getFileName() {
       return  ephemerisFile.getFileName();
    }

    @Override
    public String getFileData() {
        return ephemerisFile.getFileData();
    }

    /**
     * return the id
     * @return the id, or "-1" if there is none
     */
    public String getId() {
        Integer ephFileId = ephemerisFile.getObId();
        if (ephFileId == null ) {
            return "-1";
        }
        return String.valueOf(ephemerisFile.getObId());

    }


}
