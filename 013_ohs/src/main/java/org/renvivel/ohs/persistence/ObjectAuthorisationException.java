/*
 * An ObjectIOException that also carries the Media passed to its constructor, which getMedia
 * returns.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;

public class ObjectAuthorisationException extends ObjectIOException {
    private Media device_;

    public ObjectAuthorisationException (Media device, String msg) {
        super(msg);
        device_ = device;
    }
    public Media getMedia() { return device_; }
}
