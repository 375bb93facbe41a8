/*
 * Implements ImportService as a facade. Each operation passes its arguments unchanged to one of
 * five collaborators and returns that collaborator's result. Scheduling-node and OB export goes to
 * impexExport or impexExportDbb. Node import and file inspection go to impexImport, SAD-file calls
 * to sadImport, and tab-separated target lists to targetImport. The collaborators are set through
 * setters and never checked for null, so each must be set before any method that uses it is
 * called. Only importTargets adds logic of its own.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.jdom.Element;

public class ImportServiceImpl implements ImportService {
	
	/**
	 * Receives exportSchedNode, exportOB, exportOBD and getExportSimpleFilenames. If it is unset,
	 * each of these throws NullPointerException.
	 */
	private ImpexExport impexExport;
	
	/**
	 * Receives importSchedNode, getOBType and the three methods that read a node's class or name
	 * from a file.
	 */
	private ImpexImport impexImport;
	
	/**
	 * Receives all five SAD calls, from getSADAreaTiles through getSurveyName.
	 */
	private SADImport sadImport;
	
	private ImportTargets targetImport;
	
	/**
	 * @param targetImport The targetImport to set.
	 */
	public void setTargetImport(ImportTargets targetImport) {
		this.targetImport = targetImport;
	}
	
	/**
	 * A second exporter, set through setImpexExportDbb at the bottom. The two Dbb methods call the
	 * same method names on it that the plain export methods call on impexExport.
	 */
	private ImpexExportDbb impexExportDbb;
	
	public void exportSchedNode(String dir, SchedNode node)
			throws ServiceException {
		impexExport.exportSchedNode(dir, node);
	}
		
	public void exportSchedNodeDbb(String dir, SchedNode node)
			throws ServiceException {
		impexExportDbb.exportSchedNode(dir, node);
	}
	
	public List<Element> getSADAreaTiles(Element area) throws ServiceException {
		return sadImport.getSADAreaTiles(area);
	}
	
	public List<Element> getSurveyAreasFromSADFile(File sadFile) throws ServiceException {
		return sadImport.getSurveyAreasFromSADFile(sadFile);
	}
	
	/**
	 * How overwrite, importReport and currentUserId are applied is decided entirely by
	 * impexImport.
	 */
	public SchedEdge importSchedNode(String dir, String filename, SchedNode parent, SchedNode node, SchedRep schedRep, boolean overwrite, ImportReport importReport, Long currentUserId) throws ServiceException{
		return impexImport.importSchedNode(dir, filename, parent, node, schedRep, overwrite, importReport, currentUserId);
	}

	/**
	 * Maps a SAD tile to a new OB, creating a new edge if possible
	 */
	public SchedEdge mapSADTileToNewSchedNode(String surveyName, Element area, Element tile, SchedNode node, SchedNode parent) throws ServiceException {
		return sadImport.mapSADTileToNewSchedNode(surveyName, area, tile, node, parent);
	}
	
	public String validateSADFile(File sadFile) throws ServiceException {
		return sadImport.validateSADFile(sadFile);
	}
	
	public ImpexExport getImpexExport() {
		return impexExport;
	}

	public void setImpexExport(ImpexExport impexExport) {
		this.impexExport = impexExport;
	}

	public ImpexImport getImpexImport() {
		return impexImport;
	}

	public void setImpexImport(ImpexImport impexImport) {
		this.impexImport = impexImport;
	}

	public SADImport getSadImport() {
		return sadImport;
	}

	public void setSadImport(SADImport sadImport) {
		this.sadImport = sadImport;
	}
	
	public String getOBType(String absolutePath) throws ServiceException {
		return impexImport.getOBType(absolutePath);
	}
	
	public List<String> getExportSimpleFilenames(SchedNode node) throws ServiceException {
		return impexExport.getExportSimpleFilenames(node);
	}

	public List<String> getExportDbbSimpleFilenames(SchedNode node) throws ServiceException {
		return impexExportDbb.getExportSimpleFilenames(node);
	}

	public Class<?> getNodeClassFromFile(String filename) throws ServiceException {
		return impexImport.getNodeClassFromFile(filename);
	}
	
	/**
	 * @param filename	Full path of the filename including the directory 
	 */
	public String validateNodeClassFromFile(String filename) {
		return impexImport.validateNodeClassFromFile(filename);
	}
	
	public String getNodeNameFromFile(PafFile file) throws ServiceException {
		return impexImport.getNodeNameFromFile(file);
	}
	
	public String getSurveyName(File sadFile) throws ServiceException {
		return sadImport.getSurveyName(sadFile);
	}
	
	
	public void exportOB(String dir, ObsBlock ob, Integer userPriority) throws ServiceException {
		impexExport.exportOB(dir, ob, userPriority);
	}

	
	public void exportOBD(String dir, ObsBlock ob, String generatingTool) throws ServiceException {
		impexExport.exportOBD(dir, ob, generatingTool);
	}	
	
	public TargetPackage[] importTargets(File inputFile,  ImportReport importReport) throws ServiceException   {
		try {
			// A bad line inside the file does not throw. ImportTargets records it in importReport
			// and returns the targets read so far. Only its two declared checked exceptions get
			// here, and both are rewrapped as ServiceException.
			return targetImport.importTargets(inputFile, importReport);
		} catch (IOException ioe) {
			throw new ServiceException(ioe);
		} catch (TargetImportException tie) {
			throw new ServiceException(tie);
		}
	}

	public void setImpexExportDbb(ImpexExportDbb impexExportDbb) {
		this.impexExportDbb = impexExportDbb;
	}
	
}
