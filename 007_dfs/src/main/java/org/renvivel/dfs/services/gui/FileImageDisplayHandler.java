package org.renvivel.dfs.services.gui;

import org.renvivel.dfs.services.ServiceException;

/**
 * Handlers implementing this interface can display images on disk in 
 * a standard fashion.
 * Images are defined as a list of entries (filename),
 * since multi-extension files are to be allowed.  In order to simplify
 * implementers' code, entries are given in an array that can be substituted
 * by a single filename for single-extension files.
 */
public interface FileImageDisplayHandler
{
    /**
     * Displays the given image file in the active image-display tool.
     * @param fileIds the ids of the images to display (e.g. path to a single-extension file, or 
     * extension file paths for multi-extension files).
     * @param showImage true if the image viewer is to be started.
     * @return true if the image could be displayed, false if the handler did not recognize it.
     * @throws ServiceException if an error occurs while creating the request for / launching the viewer
     */
    boolean displayFileImages(String[] fileIds, boolean showImage) throws ServiceException;
}
