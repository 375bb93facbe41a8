package org.renvivel.dfs.services.data;

import java.io.File;

import org.renvivel.dfs.services.ServiceException;

/**
 * Implementations are registered with AssociationService, which calls every handler for each
 * request.
 */
public interface AssociationHandler {

	/**
	 * <p>This method takes an array of AssociationNodes as a parameter and 
	 * from these might create some association grouping records in a
	 * data repository or wherever is necessary in order to help the
	 * DFS maintain an association grouping service.</p>
	 * 
	 * <p>See the AssociationNode for details on what an AssociationNode is and
	 * how it can be created.</p>
	 * 
	 * <p>Depending on the implementation, the process of handling nodes might 
	 * require that some other kind of information is on hand such as WCS
	 * or similar.</p>
	 * 
	 * @param nodes an array of AssociationNodes - the information required to help
	 * the handler understand how to add the associations to its I/O source in 
	 * whatever way is appropriate.
	 * @throws ServiceException if the addition failed, for example if the handler 
	 * could not link the node to its data source, etc.
	 */
	public void processNodes(AssociationNode[] nodes) throws ServiceException;

	/**
	 * <p>This method can be used to try and figure out all the necessary data for an
	 * AssociationHandler to create nodes without doing so for the client
	 * application.</p>
	 *
	 * <p>Often the files submitted here are in some implementation specific format 
	 * relative to the detector they emanate from. In this case, as long as 
	 * the AssociationHandler knows about the detector's format, it will probably be 
	 * able to figure out how to associate the data in question.</p>
	 * 
	 * @param files
	 * @throws ServiceException
	 */
	public void addFiles(File[] files) throws ServiceException; 

	
	/**
	 * This method will remove a set of files from the association service.
	 * The files that are submitted here are removed and any remaining parts of the
	 * association are cleaned up.
	 * 
	 * @param files an array of data files.
	 */
	public void removeFiles(File[] files);
}
