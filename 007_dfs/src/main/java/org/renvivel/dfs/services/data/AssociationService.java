package org.renvivel.dfs.services.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.dfs.services.ServiceException;

/**
 * Lazily created singleton that fans each request out to every registered handler in registration
 * order.
 */
public class AssociationService {

    private List handlerChain;
    private static AssociationService instance;
    
    private AssociationService() {
        super();
        handlerChain = new ArrayList();
    }
    
    /**
     * Get hold of a reference to the only association service 
     * 
     * @return the only instance of the service
     */
    public static synchronized AssociationService getInstance() {
        if (instance == null) {
            instance = new AssociationService();
        }
        return instance;
    }

	/**
	 * <p>Passes the nodes to every registered handler. Errors from the handlers are
	 * collected and reported together in a single ServiceException.</p>
	 * 
	 * @see org.renvivel.dfs.services.data.AssociationHandler#processNodes(org.renvivel.dfs.services.data.AssociationNode[])
	 */
	public void processNodes(AssociationNode[] nodes) throws ServiceException {
	    Iterator i = handlerChain.iterator();
	    StringBuffer errorReport = new StringBuffer();
	    // Every handler runs even after one fails; messages are joined by newlines and raised once
	    // at the end.
	    while (i.hasNext()) {
	        AssociationHandler h = (AssociationHandler) i.next();
	        try {
	            h.processNodes(nodes);
	        } catch (ServiceException e) {
	            errorReport.append(e.toString()+"\n");
	        }
	    }
	    if (errorReport.length() > 0) {
	        throw new ServiceException(errorReport.toString());
	    }
	}

	/* (non-Javadoc)
	 * @see org.renvivel.dfs.services.data.AssociationHandler#addFiles(java.io.File[])
	 */
	public void addFiles(File[] files) throws ServiceException {
	    Iterator i = handlerChain.iterator();
	    StringBuffer errorReport = new StringBuffer();
	    while (i.hasNext()) {
	        AssociationHandler h = (AssociationHandler) i.next();
	        try {
	            h.addFiles(files);
	        } catch (ServiceException e) {
	            errorReport.append(e.toString()+"\n");
	        }
	    }
	    // No exception is thrown if every handler succeeds, including when no handlers are
	    // registered.
	    if (errorReport.length() > 0) {
	        throw new ServiceException(errorReport.toString());
	    }
	}

	/* (non-Javadoc)
	 * @see org.renvivel.dfs.services.data.AssociationHandler#removeFiles(java.io.File[])
	 */
	public void removeFiles(File[] files) throws ServiceException {
	    Iterator i = handlerChain.iterator();
	    StringBuffer errorReport = new StringBuffer();
	    while (i.hasNext()) {
	        AssociationHandler h = (AssociationHandler) i.next();
	        // A runtime exception from one handler stops the loop, so later handlers are not
	        // called.
	        h.removeFiles(files);
	    }

	}
    

    /**
     * Register a new AssociationHandler with the core AssociationService. This
     * handler will be added to the existing chain.
     * 
     * @param h
     */
    public void addAssociationHandler(AssociationHandler h) {
        // make sure the handler isn't registered twice
        removeAssociationHandler(h);
        // Removing first keeps each handler at most once and moves a re-added handler to the end
        // of the chain.
        handlerChain.add(h);
    }

    /**
     * Unregister an existing AssociationHandler with the core AssociationService.
     * This handler may no longer be used by the session.
     * 
     * @param h
     */
    public void removeAssociationHandler(AssociationHandler h) {
        // Removal uses equals, so a handler overriding equals may remove an equal but different
        // instance.
        handlerChain.remove(h);
    }
}
