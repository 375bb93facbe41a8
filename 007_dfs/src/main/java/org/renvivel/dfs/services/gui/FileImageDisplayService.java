package org.renvivel.dfs.services.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.dfs.services.ServiceException;

/**
 * This class implements a GUI service that allows other classes to display image files in 
 * a standard fashion, without needing to know how to contact, say, a FITS tool.  It implements the
 * Chain of Responsibility pattern (GoF) to allow plugins to display images 
 * in the correct way, if they know how.
 * 
 */
public class FileImageDisplayService
{
    /** This service's singleton instance */
    private static FileImageDisplayService instance;

    /**  Private constructor; handlers are contained in a chain. */
    private FileImageDisplayService()
    {
    }

    /**
     * Returns the singleton instance of this class.
     * @return instance
     */
    public static synchronized FileImageDisplayService getInstance()
    {
        if (instance == null)
            instance = new FileImageDisplayService();
        return instance;
    }

    /**  Chain of FileImageDisplayHandler instances */
    private List handlerChain = new ArrayList();

    /**
     * Displays a list of image files to the user.  If a handler is able to 
     * display the image in the correct viewer, it will do so.
     * @param fileIds list of file ids to display.
     * @param showImage true if the image viewer is to be started.
     * @throws ServiceException if no handler accepts the images, or if an error occurs while creating the
     * request for / launching the viewer
     */
    public void displayFile(String[] fileIds, boolean showImage) throws ServiceException
    {        
        // Handlers are asked in the order they were added, and the first one returning true ends
        // the search, so later handlers never see those ids.
        boolean handled = false;
        Iterator i = handlerChain.iterator();
        while (!handled && i.hasNext())
        {
            FileImageDisplayHandler h = (FileImageDisplayHandler) i.next();
            // A handler that throws stops the chain at once; the exception reaches the caller and
            // no later handler is tried.
            handled = h.displayFileImages(fileIds, showImage);
        }
        // An empty chain also lands here, so displayFile always throws when no handler has been
        // registered.
        if (!handled)
        {
            throw new ServiceException("No handler found for requested images.");
        }
    }

    /**
     * Displays a list of image files to the user.  If a handler is able to 
     * display the image in the correct viewer, it will do so.
     * Error messages are printed to standard output.
     * @param fileIds list of file ids to display.
     * @param showImage true if the image viewer is to be started.
     * @param parentComponent component requesting the image display.
     */
    public void displayFile(Component parentComponent, String[] fileIds, boolean showImage)
    {
        try {
            // The component is only accepted here and is never used; failures are reported on
            // standard output instead of being thrown.
            displayFile(fileIds, showImage);
        }
        catch(ServiceException e) {            
            System.out.println(e.getMessage());            
        }
    }
    

    /**
     * Adds the given handler to the end of the FileImageDisplay chain.
     * Handlers are asked in FIFO order, so all previously added handlers will have
     * priority.
     */
    public void addFileImageDisplayHandler(FileImageDisplayHandler h)
    {
        // Removing first keeps a handler in the chain at most once, and re-adding it moves it to
        // the end with the lowest priority.
        removeFileImageDisplayHandler(h);
        handlerChain.add(h);
    }
    
    /**
     * Removes a previously-added FileImageDisplay handler, if found.
     */
    public void removeFileImageDisplayHandler(FileImageDisplayHandler h)
    {
        handlerChain.remove(h);
    }
}
