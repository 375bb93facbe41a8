package org.renvivel.cpl.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter which use just the filename extension to accept
 * and describe files.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String extension_;
    private final String description_;

    /**
     * Constructs a new filter which accepts files with the given extension.
     *
     * @param  extension  file extension, with leading period
     * @param  type   file type description
     */
    public ExtensionFileFilter( String extension, String type ) {
        extension_ = extension;
        // For example ".fits" with type "FITS file" gives "FITS file (*.fits)".
        description_ = type + " (*" + extension + ")";
    }

    public boolean accept( File file ) {
        // Directories always pass so the chooser can still navigate; the match is case-sensitive,
        // so ".fits" rejects "a.FITS".
        return file != null &&
               ( file.isDirectory() || file.getName().endsWith( extension_ ) );
    }

    public String getDescription() {
        return description_;
    }

    public boolean equals( Object o ) {
        // An exact class match, not instanceof, keeps equals symmetric when subclasses are
        // involved.
        if ( o != null && o.getClass().equals( getClass() ) ) {
            ExtensionFileFilter other = (ExtensionFileFilter) o;
            return this.extension_.equals( other.extension_ )
                && this.description_.equals( other.description_ );
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal filters hash alike.
        int code = 23;
        code = code * 17 + this.extension_.hashCode();
        code = code * 17 + this.description_.hashCode();
        return code;
    }
}
