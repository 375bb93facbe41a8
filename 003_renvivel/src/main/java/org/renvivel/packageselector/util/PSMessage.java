/*
 * Carries a ReplicationRequest through RAMessage, plus a PackageFile and the auxiliary file names.
 * Both stay null until set, and FileRenamerTask reads both when it moves and unpacks.
 */
package org.renvivel.packageselector.util;

import java.util.List;

import org.renvivel.replicationagent.RAMessage;
import org.renvivel.util.dal.PackageFile;
import org.renvivel.util.dal.ReplicationRequest;

public class PSMessage extends RAMessage {

    private PackageFile packageFile = null;
    private List<String> d_auxFiles = null;

    public PSMessage(ReplicationRequest rr) {
        super(rr);
    }

    public PackageFile getPackageFile() {
        return packageFile;
    }

    public void setPackageFile(PackageFile file) {
        packageFile = file;
    }

    public List<String> getAuxFiles() {
        return d_auxFiles;
    }

    public void setAuxFiles(List<String> files) {
        d_auxFiles = files;
    }

}
