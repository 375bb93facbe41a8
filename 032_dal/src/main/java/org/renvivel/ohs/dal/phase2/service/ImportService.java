package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.util.List;

import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.jdom.Element;

/**
 * The interface class for the business functionality available for managing
 * Import / Export operations.
 * 
 */
public interface ImportService {



	/**
	 * Checks a SAD file and returns a String describing the result.
	 */
	public String validateSADFile(File sadFile) throws ServiceException;

	/**
	 * Get every survey area from a SAD file.
	 * 
	 * @param sadFile
	 * @return
	 * @throws ServiceException
	 */
	public List<Element> getSurveyAreasFromSADFile(File sadFile) throws ServiceException;

	/**
	 * Gets all the tiles from the specified area element.
	 * 
	 * @param areaElement
	 * @return A list of JDOM elements where the element name is Tile and
	 *         contains all the tiles for the area.
	 * @throws ServiceException
	 */
	public List<Element> getSADAreaTiles(Element areaElement) throws ServiceException;

	/**
	 * Creates a new sched node for the specified tile of the given area.
	 * 
	 * @param surveyName
	 * @param tile
	 * @param area
	 * @param templateOB
	 * @param parentSchedNode
	 * @return
	 * @throws ServiceException
	 */
	public SchedEdge mapSADTileToNewSchedNode(String surveyName, Element tile, Element area, SchedNode templateOB, SchedNode parentSchedNode) throws ServiceException;

	/**
	 * Reads the survey name from the given SAD file.
	 */
	public String getSurveyName(File sadFile) throws ServiceException;

	/**
	 * Looks up the type of the OB with the given id.
	 */
	public String getOBType(String obId) throws ServiceException;

	/**
	 * Import a paf observation file
	 * 
	 * @param filename
	 * @param directory
	 * @param containerNode
	 * @param node
	 * @param schedRep
	 * @param isOBD
	 * @param report
	 * @param vorderPos
	 * @return
	 * @throws ServiceException
	 */
	public SchedEdge importSchedNode(String filename, String directory, SchedNode containerNode, SchedNode node, SchedRep schedRep, boolean isOBD, ImportReport report, Long vorderPos) throws ServiceException;

	/**
	 * Export SchedNode, recurse all the child nodes.
	 * 
	 * @param dir
	 * @param node
	 * @throws ServiceException
	 */
	public void exportSchedNode(String dir, SchedNode node) throws ServiceException;

	/**
	 * Export SchedNode, recurse all the child obs through DBB.
	 * 
	 * @param dir
	 * @param node
	 * @throws ServiceException
	 */
	public void exportSchedNodeDbb(String dir, SchedNode node) throws ServiceException;

	/**
	 * Get the filenames without path for this export SchedNode such that it
	 * matches the current Pii methods of export and import. This recurses all
	 * the child nodes to get a full list of file names that would be exported
	 * for this node.
	 * 
	 * @param node
	 * @return
	 * @throws ServiceException
	 */
	public List<String> getExportSimpleFilenames(SchedNode node) throws ServiceException;

	/**
	 * Get the filenames without path for this export SchedNode such that it
	 * matches the current Pii methods of export and import. This recurses all the child obs through DBB.
	 * 
	 * @param node
	 * @return
	 * @throws ServiceException
	 */
	public List<String> getExportDbbSimpleFilenames(SchedNode node) throws ServiceException;

	/**
	 * Given a filename determine which class of node to instantiate.
	 * 
	 * @param filename
	 * @return
	 * @throws ServiceException
	 */
	public Class<?> getNodeClassFromFile(String filename) throws ServiceException;

	/**
	 * Get the name of the node from the PAF file.
	 * 
	 * @param filename
	 * @return
	 * @throws ServiceException
	 */
	public String getNodeNameFromFile(PafFile filename) throws ServiceException;

	/**
	 * Export the ob as a paf file. with out containing folder information
	 * 
	 * @param dir
	 * @param ob
	 * @param userPriority
	 * @throws ServiceException
	 */
	public void exportOB(String dir, ObsBlock ob, Integer userPriority) throws ServiceException;

	/**
	 * Export the ob as a obd file
	 * 
	 * @param dir
	 * @param ob
	 * @param sub
	 * @throws ServiceException
	 */
	public void exportOBD(String dir, ObsBlock ob, String sub) throws ServiceException;


    /**
     * Checks if a target file can be parsed and returns a list of Targets
     * 
     * @param file to read in
     * @param report to add any errors / warnings which might happen
     * @return
     * @throws ServiceException if any exceptions occur
     */
	public TargetPackage[] importTargets(File file, ImportReport report) throws ServiceException;

	/**
	 * @param filename
	 * @return  the classname of the of the SchedNodeType it can be instantiated as
	 */
	public String validateNodeClassFromFile(String filename);

}
